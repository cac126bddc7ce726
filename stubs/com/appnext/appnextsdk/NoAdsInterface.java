/*
 * Stand-in for the Appnext ad SDK's com.appnext.appnextsdk.NoAdsInterface (an ad service no registry
 * serves). Own code written from this app's callers: told when there is no ad to show.
 */
package com.appnext.appnextsdk;

public interface NoAdsInterface {

	void noAds();
}
