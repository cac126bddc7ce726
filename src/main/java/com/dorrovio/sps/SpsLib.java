package com.dorrovio.sps;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.dorrovio.sps.Classes.AdsMagnament;
import com.dorrovio.sps.Util.SpsGlobalVariables;

/**
 * Entry point of the library: one instance asks the ad server for one ad and shows it over the
 * activity given as context.
 */
public class SpsLib {

    private Context contexto;
    private SpsGlobalVariables variableGlobal = new SpsGlobalVariables();
    private AdsMagnament adsMagnament = new AdsMagnament();

    /**
     * The context must be an Activity: the ad is shown in a dialog over it.
     */
    public SpsLib(Context cont) {
        contexto = cont;
    }

    /**
     * Name of the app sent to the ad server
     */
    public void setAppName(String appName) {
        variableGlobal.setAppIdName(appName);
    }

    public void setSpsListener(SpsListener listener) {
        variableGlobal.setListener(listener);
    }

    /**
     * Type of ad asked for: 1 popup, 2 image popup, 3 banner, 4 video
     */
    public void setAdType(int adType) {
        variableGlobal.setAdType(adType);
    }

    /**
     * Asks the server for an ad and shows it as soon as it arrives
     */
    public void startSps() {
        TelephonyManager telefono = (TelephonyManager) contexto.getSystemService(Context.TELEPHONY_SERVICE);
        if (telefono != null) {
            variableGlobal.setOperatorName(telefono.getNetworkOperatorName());
            variableGlobal.setOperatorCode(telefono.getNetworkOperator());
        }
        variableGlobal.setShowAdAfterLoad(true);
        variableGlobal.setFromLayout(false);
        adsMagnament.setContext(contexto);
        adsMagnament.setGlobalVariables(variableGlobal);
        adsMagnament.getAds();
    }

    /**
     * Closes the ad shown and removes the library's receivers
     */
    public void cleanAds() {
        adsMagnament.cleanAds();
    }
}
