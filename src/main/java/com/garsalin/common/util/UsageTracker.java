/*
 * Sends screen views and events to a Google Analytics tracker off the main thread. getInstance
 * builds one shared instance from the first Application it is given and stores that app's tracker
 * in a static field. Later calls return the same instance and ignore their argument. Each track
 * method does nothing when no tracker was obtained. Otherwise it starts an AsyncTask that sends
 * one hit and prints any exception instead of throwing.
 */
package com.garsalin.common.util;

import android.app.Application;
import android.os.AsyncTask;

import com.garsalin.diets.view.DietAssistantApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class UsageTracker {
	private static final String TAG = "UsageTracker";

    private static Tracker mAnalyticsTracker;

    private static UsageTracker mInstance = null;

    private UsageTracker() {

    }

    private UsageTracker(Application application) {
        if (application != null) {
            // The cast throws ClassCastException for any other Application subclass. A null
            // application leaves the tracker null, which silences every later track call.
            mAnalyticsTracker = ((DietAssistantApplication) application).getTracker(
                    DietAssistantApplication.TrackerName.APP_TRACKER);
        }
    }

    public static UsageTracker getInstance(Application application) {
        if (mInstance == null) {
            mInstance = new UsageTracker(application);
        }
        return mInstance;
    }


    public void trackPageView(final String pageview) {
        if (mAnalyticsTracker != null) {
            Logcat.LogInfo(TAG, "GA view tracked: " + pageview);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // The screen name is set on the shared tracker before the hit, so the view
                        // is reported under that name.
                        mAnalyticsTracker.setScreenName(pageview);
                        mAnalyticsTracker.send(new HitBuilders.AppViewBuilder().build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }


            }.execute();
        }
    }

    public void trackEventAction(final String category, final String action, final String label) {
        if (mAnalyticsTracker != null) {
            Logcat.LogInfo(TAG, "GA action tracked: " + category + ":" + action + ":" + label);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        mAnalyticsTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(category)
                                .setAction(action)
                                .setLabel(label)
                                .build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.execute();
        }
    }
}
