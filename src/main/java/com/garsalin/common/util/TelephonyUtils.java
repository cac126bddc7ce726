package com.garsalin.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    /**
     * Returns the upper-case ISO country code taken from the SIM, then the network,
     * then the configured locale; empty if none is known.
     */
    public static String getCountryCode(Context context) {
        String ret = "";
        String code = null;
        // Order of sources: SIM country, then network country, then locale country. The first
        // non-empty one wins.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        code = tm.getSimCountryIso();
        if (code != null && code.length() > 0) {
            ret = code.toUpperCase();
        } else {
            code = tm.getNetworkCountryIso();
            if (code != null && code.length() > 0) {
                ret = code.toUpperCase();
            } else {
                // fall back to the configured locale's country
                code = context.getResources().getConfiguration().locale.getCountry();
                if (code != null && code.length() > 0) {
                    ret = code.toUpperCase();
                }
            }
        }
        return ret;
    }
}
