/*
 * Stand-in for the Appnext ad SDK's com.appnext.appnextsdk.Appnext (an ad service no registry serves). Own
 * code written from this app's callers: the ad service has no ad, so asking for the bubble (an
 * interstitial) tells the NoAdsInterface, on the main thread, and no bubble shows.
 */
package com.appnext.appnextsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Appnext {

	private final Context mContext;
	private String mAppId;
	private NoAdsInterface mNoAds;
	private boolean mBubbleVisible;

	public Appnext(Context context) {
		mContext = context;
	}

	public void setAppID(String appId) {
		mAppId = appId;
	}

	public void setNoAdsInterface(NoAdsInterface noAds) {
		mNoAds = noAds;
	}

	/** Asks for an ad ahead of showing it; the stand-in's service has none. */
	public void cacheAd() {
	}

	public void showBubble() {
		Log.i("Appnext", "no ad for " + mAppId);
		mBubbleVisible = false;
		final NoAdsInterface noAds = mNoAds;
		if (noAds != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					noAds.noAds();
				}
			});
		}
	}

	public boolean isBubbleVisible() {
		return mBubbleVisible;
	}

	public void hideBubble() {
		mBubbleVisible = false;
	}
}
