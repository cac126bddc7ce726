/*
 * Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders (an analytics service no
 * registry serves). Own code written from this app's callers: builders of the hits that Tracker.send
 * takes, as maps of field names to values.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	/** A hit for the screen set by Tracker.setScreenName. */
	public static class AppViewBuilder {

		/**
		 * The field names here are plain words, unlike Google Analytics, whose builders use
		 * parameter keys such as &t.
		 */
		public Map<String, String> build() {
			Map<String, String> hit = new HashMap<String, String>();
			hit.put("type", "screenview");
			return hit;
		}
	}

	/** A hit for an event. */
	public static class EventBuilder {

		private final Map<String, String> mHit = new HashMap<String, String>();

		public EventBuilder() {
			mHit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			mHit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mHit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mHit.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mHit);
		}
	}
}
