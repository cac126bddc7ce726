/*
 * On a broadcast, acquires the static wake lock and then starts the shopping reminder, weight
 * reminder and meal widget update services.
 */
package com.garsalin.diets.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsalin.diets.view.MealWidget;
import com.garsalin.diets.view.ShoppingReminderService;
import com.garsalin.diets.view.WakeLockManagerService;
import com.garsalin.diets.view.WeightReminderService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The lock is acquired before any of the three services is requested, so it is already
		// held when they are started.
		WakeLockManagerService.acquireStaticLock(context);
		context.startService(new Intent(context, ShoppingReminderService.class));
		context.startService(new Intent(context, WeightReminderService.class));
	    context.startService(new Intent(context, MealWidget.UpdateService.class));
	}

}
