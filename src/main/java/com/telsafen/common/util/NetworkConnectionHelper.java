package com.telsafen.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Helper class to check whether there is network connectivity. **/
public class NetworkConnectionHelper {

    /**
     * Function to check whether we have network connectivity.
     *
     * @param context The context to use to inspect the {@link Context#CONNECTIVITY_SERVICE}
     * service.
     * @return True if there is an available network that is not roaming, False otherwise.
     */
    public static boolean haveInternet(final Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

        // A missing active network and one that is not available both count as no connectivity.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
            return  false;
        } else if (activeNetworkInfo.isRoaming()) {
            return false;
        }

        return true;
    }
}
