/*
 * Handles a broadcast only by logging an info line under its tag; neither the context nor the
 * intent is used.
 */
package com.garsalin.diets.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsalin.common.util.Logcat;

public class PocketChangeItemReceiver extends BroadcastReceiver {
	static final private String TAG = "PocketChangeItemReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Logcat.LogInfo(TAG, "onReceive");

	}

}
