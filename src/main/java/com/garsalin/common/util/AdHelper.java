/*
 * Shows Appnext bubble ads to users who have not bought ad removal, at most once every five
 * minutes, and lets the back key dismiss a visible bubble. getInstance hands out one lazily
 * created helper, so every caller shares the last-shown time. Each shown ad replaces mAppnext, and
 * the back handling acts on that latest object.
 */
package com.garsalin.common.util;

import android.app.Activity;
import android.content.Context;

import com.garsalin.diets.view.BaseActivity;
import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;

public class AdHelper {
    private static final long ELAPSED_TIME_INTERESTIAL = 300000;
    /**
     * Appnext
     */
    private static final String APP_NEXT_ID = "YOUR_APPNEXT_APP_ID";
    private Appnext mAppnext;
    private Activity mContext;
    private long mLastInterestialShown = 0;

    private static AdHelper mInstance = null;

    private static final String TAG = "AdHelper";

    public static AdHelper getInstance() {
        if (mInstance == null) {
            mInstance = new AdHelper();
        }
        return mInstance;
    }

    public void onDestroy() {
    }

    /**
     * Returns true only when a bubble was visible and has just been hidden, so the caller can skip
     * its own back handling. Before any ad it returns false.
     */
    public boolean onBackPressComsumed() {
        boolean ret = false;
        if (mAppnext != null) {
            if (mAppnext.isBubbleVisible()) {
                mAppnext.hideBubble();
                ret = true;
            }
        }
        return ret;
    }

    private NoAdsInterface appNextCallback = new NoAdsInterface() {
        @Override
        public void noAds() {
            Logcat.LogError(TAG, "Appnext NoAds");
        }
    };

    public void showAdInterestial(Context context) {
        if (!BaseActivity.hasPurchasedAds(context)) {
            Logcat.LogInfo(TAG, "showAdInterestial");
            // mLastInterestialShown starts at 0, so the first call passes. A call 120000 ms after
            // a shown ad fails, since 120000 is below 300000.
            if (System.currentTimeMillis() - mLastInterestialShown >= ELAPSED_TIME_INTERESTIAL) {
                mLastInterestialShown = System.currentTimeMillis();
                mAppnext = new Appnext(context);
                mAppnext.setAppID(APP_NEXT_ID);
                mAppnext.setNoAdsInterface(appNextCallback);
                mAppnext.cacheAd();
                mAppnext.showBubble();
            }
        } else {
            Logcat.LogInfo(TAG, "User is premium");
        }
    }

}
