/*
 * Holds one flag that records whether ads have been purchased, read with hasPurchasedAds and set
 * with setHasPurchasedAds.
 */
package com.belrino.model;

public class PurchaseModel extends SerializedObject {

    //===============================================
    // STATIC
    //===============================================
    private static final long serialVersionUID = 5671226659735442929L;
    public static final String TAG             = "PurchaseModel";

    //===============================================
    // CONSTRUCTOR
    //===============================================
    public PurchaseModel() {

    }

    //===============================================
    // GETTERS/SETTERS
    //===============================================

    public boolean hasPurchasedAds() {
        return hasPurchasedAds;
    }

    public void setHasPurchasedAds(boolean hasPurchasedAds) {
        this.hasPurchasedAds = hasPurchasedAds;
    }

    /**
     * Starts false, so a new model reports no purchase until the setter is called.
     */
    private boolean hasPurchasedAds = false;
}
