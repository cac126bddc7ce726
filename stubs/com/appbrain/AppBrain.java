/*
 * Stand-in for the AppBrain ad SDK's com.appbrain.AppBrain (an ad service no registry serves). Own code
 * written from this app's callers: gives the ad service, which has no ads to show.
 */
package com.appbrain;

import android.content.Context;

public class AppBrain {

	private static AdService sAds;

	public static synchronized void init(Context context) {
		if (sAds == null) {
			sAds = new AdService();
		}
	}

	public static synchronized AdService getAds() {
		init(null);
		return sAds;
	}
}
