/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (an analytics service no
 * registry serves). Own code written from this app's callers: accepts hits and writes them to the log
 * (tag "Tracker"); nothing leaves this machine.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private String mScreenName;

	/** The screen that later hits belong to. */
	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/** Accepts a hit: logs it with the screen it belongs to. */
	public void send(Map<String, String> hit) {
		Log.i("Tracker", mScreenName + " " + hit);
	}
}
