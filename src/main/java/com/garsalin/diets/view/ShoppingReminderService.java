/*
 * Schedules, fires or clears the shopping reminder using the alarm time stored in the saved
 * ShoppingList file. Each start reads that file. A due time is reset to 0, saved and turned into a
 * notification; a future time is passed to AlarmManager as a broadcast to ShoppingAlarmReceiver. A
 * missing list or a time of 0 cancels that broadcast, and every path ends with stopSelf.
 */
package com.garsalin.diets.view;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garsalin.diets.broadcast_receiver.ShoppingAlarmReceiver;
import com.belrino.model.SerializedObject;
import com.belrino.model.ShoppingListModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ShoppingReminderService extends WakeLockManagerService {
	
	private static final int NOTIFICATION_ID=10;
	private static final String TAG = "ShoppingReminderService";
	public static final String ALARM_TAG = "ALARM_TAG";
	private long mAlamTime;

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		ShoppingListModel shoppingList = getSavedShoppingList();
		if (shoppingList != null && shoppingList.getAlarmTime() != 0) {

			mAlamTime = shoppingList.getAlarmTime();
			long now = System.currentTimeMillis();
			Log.d(TAG, "alarm " + mAlamTime + " now " + now);
			// A time at or before now is due. Clearing it to 0 before notifying makes the next
			// start treat the reminder as done.
			if (mAlamTime <= now) {
				shoppingList.setAlarmTime(0);
				saveShoppingList(shoppingList);
				launchNotification();
			} else {
				startAlarm(this, mAlamTime);
				stopSelf();
			}

		} else {
			Log.d(TAG, "nothing registered - cancel further alarms");
			cancelScheduledAlarms(this);
			stopSelf();
		}
	}

	private void startAlarm(Context context, long alarmTime) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context, ShoppingAlarmReceiver.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so setting a new time
		// replaces any earlier alarm for this receiver.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		mgr.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);

	}
	
	private void cancelScheduledAlarms(Context context) {
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent i = new Intent(context,ShoppingAlarmReceiver.class);
		// Built with the same receiver and request code so it matches the PendingIntent from
		// startAlarm; flags do not affect that match.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
		mgr.cancel(pi);
	}
	
	private void launchNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence contentTicker = getString(R.string.shopping_reminder);
		CharSequence contentTitle = getString(R.string.app_name)+" "+getString(R.string.reminder);
		CharSequence contentText = "Tap to see your shopping list";
		Notification notification = new Notification(R.drawable.notifications_icon, contentTicker, System.currentTimeMillis());
		
		// dismiss the notification once it is clicked
	    notification.flags = Notification.FLAG_AUTO_CANCEL;

		// Play the default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		Intent notificationIntent = new Intent(this, ShoppingListView.class);
		// NEW_TASK lets the activity start from a service context, and CLEAR_TOP brings an
		// existing list screen forward by finishing the activities above it.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText,contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, notification);
        Log.i(TAG, "notification sent");
        
        // cancel all other alarms, this is for all and not just this one.
     	cancelScheduledAlarms(this);
        stopSelf();
	}

	private ShoppingListModel getSavedShoppingList() {
		try {
			FileInputStream fis = openFileInput("ShoppingList");
			return (ShoppingListModel) SerializedObject
					.read(fis);
		} catch (FileNotFoundException e) {
			// A missing file means no list was saved, and any other read failure also returns
			// null; onStart treats both as nothing registered.
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	private void saveShoppingList(ShoppingListModel shoppingList) {
		try {
			FileOutputStream fos = openFileOutput("ShoppingList",
					Context.MODE_PRIVATE);
			shoppingList.write(fos);
			Log.d(TAG, "ShoppingList written");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
