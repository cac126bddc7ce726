/*
 * Receives a broadcast and starts BackupService in response, without reading anything from the
 * intent.
 */
package com.garsalin.diets.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsalin.diets.view.BackupService;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, BackupService.class));

	}

}
