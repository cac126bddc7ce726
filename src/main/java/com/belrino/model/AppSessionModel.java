/*
 * Holds session state in memory behind a lazily created singleton: two flags that start false and
 * a list of chef entries. The list can be appended to, tested for emptiness and replaced with a
 * fresh empty list.
 */
package com.belrino.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for controlling session checks for the Application.
 */
public class AppSessionModel {

    private static AppSessionModel mInstance = null;

    private boolean hasShownSlideTip;
    private boolean hasCheckedUpdates;
    private List<BritishChefsModel> britishChefsList;

    private AppSessionModel() {
        hasCheckedUpdates = false;
        hasShownSlideTip = false;
        britishChefsList = new ArrayList<BritishChefsModel>();
    }

    public static AppSessionModel getInstance() {
        if (mInstance == null) {
            mInstance = new AppSessionModel();
        }
        return mInstance;
    }

    public boolean hasShownSlideTip() {
        return hasShownSlideTip;
    }

    public void setHasShownSlideTip(final boolean value) {
        hasShownSlideTip = value;
    }

    public boolean hasCheckedUpdates() {
        return hasCheckedUpdates;
    }

    public void setHasCheckedUpdates(final boolean value) {
        hasCheckedUpdates = value;
    }

    /**
     * 
     * @return The list of British chefs held in this session.
     */
    public List<BritishChefsModel> getBritishChefsList() {
        // Returns the live list. After resetBritishChefs runs, a reference returned earlier no
        // longer reflects this model.
        return britishChefsList;
    }

    public void addBritishChef(final BritishChefsModel chef) {
        britishChefsList.add(chef);
    }

    public boolean hasBritishChefs() {
        // True only when at least one entry has been added since construction or the last
        // resetBritishChefs.
        return (britishChefsList != null && britishChefsList.size() > 0);
    }

    /**
     * Assigns a new list instead of clearing the old one, so lists already handed out keep their
     * contents.
     */
    public void resetBritishChefs() {
        britishChefsList = new ArrayList<BritishChefsModel>();
    }

}
