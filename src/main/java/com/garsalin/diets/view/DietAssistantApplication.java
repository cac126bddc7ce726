package com.garsalin.diets.view;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: owner of the analytics trackers that UsageTracker sends its hits through.
 */
public class DietAssistantApplication extends Application {

	/** The trackers of the app; only the app tracker is used. */
	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Creates a tracker the first time it is asked for, then returns that same one. synchronized
	 * so two threads asking at once never create two.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		Tracker tracker = mTrackers.get(trackerId);
		if (tracker == null) {
			tracker = new Tracker();
			mTrackers.put(trackerId, tracker);
		}
		return tracker;
	}
}
