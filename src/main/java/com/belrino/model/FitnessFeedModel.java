/*
 * Holds an ordered list of FitnessAppModel entries that callers fill with addFitnessApp and check
 * with hasFitnessApps. getFitnessApps hands out the live list, so edits made to it change the
 * model, and reset swaps in a fresh empty list.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

public class FitnessFeedModel extends SerializedObject {

    //===============================================
    // STATIC
    //===============================================
    private static final long serialVersionUID = 272073821420510482L;

    public static final String TAG = "FitnessFeedModel";

    //===============================================
    // PRIVATE
    //===============================================
    private List<FitnessAppModel> fitnessApps;

    //===============================================
    // CONSTRUCTOR
    //===============================================
    public FitnessFeedModel() {
        fitnessApps = new ArrayList<FitnessAppModel>();
    }

    //===============================================
    // GETTERS/SETTERS
    //===============================================
    public List<FitnessAppModel> getFitnessApps() {
        return fitnessApps;
    }

    public void addFitnessApp (FitnessAppModel fitnessApp) {
        fitnessApps.add(fitnessApp);
    }

    /**
     * Returns false when the list is null or empty, and true once at least one app has been added.
     */
    public boolean hasFitnessApps() {
        return (fitnessApps != null && fitnessApps.size() > 0);
    }

    /**
     * Lists taken earlier from getFitnessApps keep their old contents, because a new list replaces
     * the field instead of the old one being cleared.
     */
    public void reset() {
        fitnessApps = new ArrayList<FitnessAppModel>();
    }

}
