package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

public class CustomFoodItemsModel extends SerializedObject {

    public static final String TAG = "CustomFoodItemsModel";

    private static final long serialVersionUID = 3423670703787569005L;

    private int mInternalCounter;

    private List<FoodItemModel> mFoodItems;

    public static final int ID_START = 5000;

    public CustomFoodItemsModel() {
        mInternalCounter = 0;
        mFoodItems = new ArrayList<FoodItemModel>();
    }

    public List<FoodItemModel> getFoodItems() {
        return mFoodItems;
    }

    /**
     * Every add bumps the counter, even when the item is not unique; removals are not possible
     * here.
     */
    public void addFoodItem(final FoodItemModel model) {
        mFoodItems.add(model);
        mInternalCounter++;
    }

    public boolean hasFoodItems() {
        return (mFoodItems != null && mFoodItems.size() > 0);
    }

    /**
     * A categoryId of -1 matches every item.
     */
    public List<FoodItemModel> getFoodItems(final int categoryId) {
        List<FoodItemModel> data = new ArrayList<FoodItemModel>();
        for (FoodItemModel model : mFoodItems) {
            if (model.getCategoryId() == categoryId || categoryId == -1) {
                data.add(model);
            }
        }
        return data;
    }

    /**
     * 
     * @param model
     *            The model to validate against all the previous entries.
     * @return If the FoodItemModel provided is valid and can be added (is
     *         unique).
     */
    public boolean validateItem(final FoodItemModel model) {
        // Names are compared ignoring case. An item with a null name in the list throws; a null
        // name in the argument makes equalsIgnoreCase return false, so it passes.
        if (hasFoodItems()) {
            for (FoodItemModel temp : mFoodItems) {
                if (temp.getName().equalsIgnoreCase(model.getName())) {
                    return false;
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * 
     * @param name
     *            The Item Name for the Food Item
     * @return The FoodItemModel for the given Item Name.
     */
    public FoodItemModel getFoodItem(final String name) {
        // Returns the first item whose name matches ignoring case, or null when there is none.
        if (hasFoodItems()) {
            for (FoodItemModel model : mFoodItems) {
                if (model.getName().equalsIgnoreCase(name)) {
                    return model;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public int getInternalCounter() {
        return mInternalCounter;
    }

    public void incrementInternalCounter() {
        mInternalCounter++;
    }

    /**
     * 
     * @return The Meal Id (Database Id) for the next Meal.
     */
    public int generateMealId() {
        // Example: with a counter of 2 the next meal id is 5002. Ids start well above the custom
        // diet range, which begins at 500.
        return ID_START + mInternalCounter;
    }

}
