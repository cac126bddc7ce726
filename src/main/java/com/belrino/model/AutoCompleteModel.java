package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This class keeps reference to all the frequently used items for auto-complete
 * of various TextView.
 */
public class AutoCompleteModel extends SerializedObject {

    private static final long serialVersionUID = 3063506067856223467L;

    private static AutoCompleteModel mInstance = null;

    private List<String> mShoppingItems = null;

    /**
     * Creates a new instance of AutoCompleteModel object.
     */
    private AutoCompleteModel() {
        mShoppingItems = new ArrayList<String>();
    }

    /**
     * 
     * @return A singleton instance of the AutoCompleteModel.
     */
    public static AutoCompleteModel getInstance() {
        if (mInstance == null) {
            mInstance = new AutoCompleteModel();
        }
        return mInstance;
    }

    /**
     * 
     * @return All the shopping items stored in this model.
     */
    public List<String> getShoppingItems() {
        // Returns the live list; adding to it directly bypasses the duplicate check in
        // addShoppingItem.
        return mShoppingItems;
    }

    /**
     * Adds a new shopping item to this model.
     * 
     * @param item
     *            The shopping item to be added.
     * @return boolean value for insert success.
     */
    public boolean addShoppingItem(final String item) {
        // Duplicates are found with equals, so the check is case-sensitive: "Milk" and "milk" are
        // both stored. The scan is linear in the item count.
        if (!mShoppingItems.contains(item)) {
            mShoppingItems.add(item);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 
     * @return If this auto-complete model has any data-set.
     */
    public boolean hasShoppingItems() {
        return this.mShoppingItems != null && this.mShoppingItems.size() > 0;
    }

    /**
     * Resets the auto-complete model. All previously stored data will get
     * deleted.
     */
    public static void resetModel() {
        // Only the reference is dropped; the next getInstance call starts with an empty list.
        mInstance = null;
    }

}
