/*
 * Stand-in for the AppBrain ad SDK's ad service (com.appbrain.AdService; an ad service no registry
 * serves). Own code written from this app's callers: an interstitial request finds no ad.
 */
package com.appbrain;

import android.content.Context;
import android.util.Log;

public class AdService {

	/** Returns whether an interstitial was shown: the stand-in has no ad, so it never is. */
	public boolean showInterstitial(Context context) {
		Log.i("AppBrain", "no interstitial ad");
		return false;
	}
}
