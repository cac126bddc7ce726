/*
 * Keeps the user's custom diets and a counter used to propose new ids. generateDietId returns
 * ID_START plus the counter, and both addDiet and incrementInternalCounter raise the counter.
 * removeDiet never lowers it. Callers can use validateGeneratedId to confirm a proposed id is not
 * already in use.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

public class CustomDietsModel extends SerializedObject {

    public static final String TAG = "CustomDietsModel";

    private static final long serialVersionUID = 4382408579330123400L;

    /**
     * For example, after three addDiet calls the counter is 3 and the next proposed id is 503.
     */
    private int mInternalCounter;

    private List<CustomDietModel> mDiets;

    public static final int ID_START = 500;

    public CustomDietsModel() {
        mInternalCounter = 0;
        mDiets = new ArrayList<CustomDietModel>();
    }

    public List<CustomDietModel> getDiets() {
        return mDiets;
    }

    public void addDiet(final CustomDietModel model) {
        mDiets.add(model);
        mInternalCounter++;
    }

    /**
     * Matches by id rather than by object identity, and removes only the first match.
     */
    public boolean removeDiet(final CustomDietModel model) {
        for (int i = 0; i < mDiets.size(); i++) {
            CustomDietModel temp = mDiets.get(i);
            if (temp.getId() == model.getId()) {
                mDiets.remove(i);
                return true;
            }
        }
        return false;
    }

    public boolean hasDiets() {
        return (mDiets != null && mDiets.size() > 0);
    }

    public CustomDietModel getDiet(final int id) {
        for (CustomDietModel model : mDiets) {
            if (model.getId() == id) {
                return model;
            }
        }
        return null;
    }

    public int getInternalCounter() {
        return mInternalCounter;
    }

    public void incrementInternalCounter() {
        mInternalCounter++;
    }

    /**
     * 
     * @return The Id Database Id for the next Diet item.
     */
    public int generateDietId() {
        // Repeated calls without an add or an increment in between return the same id, for example
        // 502 while the counter stays at 2.
        return ID_START + mInternalCounter;
    }

    /**
     * Returns false if any stored diet already uses this id, and true for an empty list.
     */
    public boolean validateGeneratedId(final int id) {
        for (CustomDietModel diet : mDiets) {
            if (diet.getId() == id) {
                return false;
            }
        }
        return true;
    }

}
