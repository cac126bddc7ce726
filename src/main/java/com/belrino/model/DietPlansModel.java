package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents all the Diet Plans stored in the database. It is a singleton
 * object.
 */
public class DietPlansModel {

    static DietPlansModel mInstance;

    List<DietPlanModel> dietPlans;

    /**
     * Creates a new instance of DietPlansModel object.
     */
    private DietPlansModel() {
        dietPlans = new ArrayList<DietPlanModel>();
    }

    /**
     * @return A singleton object for this class.
     */
    public static DietPlansModel getInstance() {
        if (mInstance == null) {
            mInstance = new DietPlansModel();
        }
        return mInstance;
    }

    /**
     * Adds a new DietPlan to this class object.
     * 
     * @param model
     *            The DietPlanModel object to add.
     */
    public void addDietPlan(final DietPlanModel model) {
        // The list can be null only if it was cleared elsewhere; this check recreates it on
        // demand.
        if (dietPlans == null) {
            dietPlans = new ArrayList<DietPlanModel>();
        }
        dietPlans.add(model);
    }

    /**
     * @return A List of DietPlan objects stored in this model.
     */
    public List<DietPlanModel> getDietPlans() {
        // Returns the live list, and duplicates are allowed.
        return dietPlans;
    }

    /**
     * Reset the singleton model instance.
     */
    public static void reset() {
        mInstance = null;
    }

}
