/*
 * On a broadcast, acquires the static wake lock and then starts the meal widget's update service,
 * so the lock is held first.
 */
package com.garsalin.diets.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsalin.diets.view.MealWidget;
import com.garsalin.diets.view.WakeLockManagerService;

public class WidgetAlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakeLockManagerService.acquireStaticLock(context);
		context.startService(new Intent(context, MealWidget.UpdateService.class));

	}

}
