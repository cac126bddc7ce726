/*
 * Singleton map from tip index to tip text, with a total count set separately. The shown code
 * never derives totalTips from the map's size.
 */
package com.belrino.model;

import java.util.HashMap;

public class DietTipsModel {

    private static DietTipsModel mInstance;

    private int totalTips;
    private HashMap<Integer, String> mTips;

    private DietTipsModel() {
        mTips = new HashMap<Integer, String>();
    }

    public static DietTipsModel getInstance() {
        if (mInstance == null) {
            mInstance = new DietTipsModel();
        }
        return mInstance;
    }

    /**
     * Returns an empty string rather than null for an index that is not stored.
     */
    public String getTip(final Integer index) {
        if (mTips != null && mTips.containsKey(index)) {
            return mTips.get(index);
        } else {
            return "";
        }
    }

    /**
     * A duplicate index replaces the earlier text.
     */
    public void addTip(final Integer index, final String tip) {
        mTips.put(index, tip);
    }

    public int getTotalTips() {
        return totalTips;
    }

    public void setTotalTips(final int value) {
        totalTips = value;
    }

    public static void reset() {
        mInstance = null;
    }

}
