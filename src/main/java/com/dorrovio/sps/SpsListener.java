package com.dorrovio.sps;

import org.json.JSONObject;

/**
 * Listener of the library. Every method is empty, so callers override only the callbacks they
 * need (and may call super). The library calls it on the main thread.
 */
public class SpsListener {

    /**
     * A request, the location or the ad could not be handled
     */
    public void onError(String error) {
    }

    /**
     * The server has no ad to show, or its answer could not be read
     */
    public void onAdNotShow() {
    }

    /**
     * The server has no ad to show and sent the reasons in "erroresAds"
     */
    public void onAdNotShow(JSONObject erroresAds) {
    }

    /**
     * Tells whether an ad is going to be shown after the ad request
     */
    public void onIsGoingToShowAd(boolean isGoingToShowAd) {
    }

    /**
     * An ad has been received and is going to be shown
     */
    public void onAdShow() {
    }

    /**
     * The ad is ready; type 1 popup, 2 image popup, 3 banner, 4 video
     */
    public void onAdReadyToShow(int type, int subType) {
    }

    /**
     * The library was closed with the back key
     */
    public void onLibClose() {
    }

    /**
     * The user opened the ad's URL
     */
    public void onActionUrlOpen(String url) {
    }

    /**
     * The user closed the ad with its close button
     */
    public void onActionCloseButton() {
    }

    /**
     * The user pressed the accept button of a popup
     */
    public void onActionAcceptButton() {
    }

    /**
     * The user pressed the cancel button of a popup
     */
    public void onActionCancelButton() {
    }

    /**
     * The popup's data were accepted and sent
     */
    public void onActionAcceptAllOkButton() {
    }
}
