/*
 * On an alarm broadcast, logs a debug line, acquires the static wake lock and starts
 * ShoppingReminderService, in that order.
 */
package com.garsalin.diets.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garsalin.diets.view.ShoppingReminderService;
import com.garsalin.diets.view.WakeLockManagerService;

public class ShoppingAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ShoppingAlarmReceiver", "Alarm is off");
		// Acquiring the lock before startService means it is already held when the service is
		// requested.
		WakeLockManagerService.acquireStaticLock(context);
		context.startService(new Intent(context, ShoppingReminderService.class));
	}
}
