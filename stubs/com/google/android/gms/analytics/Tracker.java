/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (an analytics service no
 * registry serves). Own code written from this app's callers: accepts hits and drops them; nothing
 * leaves this machine.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	private String mScreenName;

	/** The screen that later hits belong to. */
	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	/** Accepts a hit and drops it. */
	public void send(Map<String, String> hit) {
	}
}
