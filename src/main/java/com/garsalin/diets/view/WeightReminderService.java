/*
 * Runs when the weight reminder alarm fires and uses the alarm time stored in the serialized
 * record list to decide whether to notify now, re-arm the alarm or cancel it. When the stored time
 * is due, it posts a notification that opens the weight entries view in quick-weight mode. It then
 * moves the alarm time forward by the period in the list's alarm code, saves the list, copies the
 * time into the shared weight model and arms the next alarm. The list is read from and written to
 * the private "WeightRecords" file, and each path through onStart ends in stopSelf.
 */
package com.garsalin.diets.view;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garsalin.diets.broadcast_receiver.WeightAlarmReceiver;
import com.belrino.model.SerializedObject;
import com.belrino.model.SuperModel;
import com.belrino.model.WeightRecordListModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Service that is called when an alarm is launched
 */

public class WeightReminderService extends WakeLockManagerService {
    public static final String ALARM_TAG = "ALARM_TAG";

    /**
     * Repeat codes stored in the list; ONE_TIME, like any code that scheduleNextAlarm does not
     * list, ends the reminder once it has fired.
     */
    public static final int ONE_TIME = 5;

    public static final int EVERY_DAY = 10;

    public static final int EVERY_2_DAYS = 20;

    public static final int EVERY_3_DAYS = 30;

    public static final int EVERY_WEEK = 70;

    /**
     * With a fixed id, each new reminder replaces a previous one still on screen.
     */
    private static final int NOTIFICATION_ID = 10;

    /**
     * One day, 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY_MILLIS = 86400000;

    private static final String TAG = "WeightReminderService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    /**
     * A stored time of 0 means no reminder, and a missing or unreadable file gives null; both
     * cancel the pending alarm. A time still in the future is armed again and the service stops
     * without notifying.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        Log.d(TAG, "onStart");

        WeightRecordListModel weightList = getSerializedWeightRecords();

        if (weightList != null && weightList.getAlarmTime() != 0) {
            long alamTime = weightList.getAlarmTime();
            long now = System.currentTimeMillis();

            if (alamTime <= now) {
                launchNotification();
            } else {
                startAlarm(this, alamTime);
                stopSelf();
            }

        } else {
            // Nothing registered - cancel further alarms
            Log.d(TAG, "nothing registered - cancel further alarms");
            cancelScheduledAlarms(this);
            stopSelf();
        }
    }

    /**
     * RTC_WAKEUP wakes the device at the wall-clock time; because request code 0 and the same
     * receiver intent are used each time, with FLAG_UPDATE_CURRENT, there is only one pending
     * alarm, and each call replaces it.
     */
    private void startAlarm(Context context, long alarmTime) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, WeightAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.set(AlarmManager.RTC_WAKEUP, alarmTime, pi);
    }

    /**
     * Builds a PendingIntent that matches the one in startAlarm (same receiver, request code 0),
     * so AlarmManager.cancel removes that alarm.
     */
    private void cancelScheduledAlarms(Context context) {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, WeightAlarmReceiver.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        mgr.cancel(pi);
    }

    // Launch an android system wide notification
    private void launchNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence contentTicker = getString(R.string.weight_updates_reminder);
        CharSequence contentTitle = getString(R.string.app_name) + " " + getString(R.string.reminder);
        CharSequence contentText = getString(R.string.time_weight_update);

        Notification notification = new Notification(R.drawable.notifications_icon, contentTicker, System
                .currentTimeMillis());

        // The notification goes away when tapped and plays the default sound.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;

        // Tapping opens WeightEntriesView in a new task, clears activities above it and passes
        // "QUICK_WEIGHT" as true.
        Intent notificationIntent = new Intent(this, WeightEntriesView.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("QUICK_WEIGHT", true);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID, notification);

        Log.i(TAG, "notification sent");

        // The next alarm is scheduled only after the notification has been posted.
        scheduleNextAlarm();

        stopSelf();

    }

    /**
     * Reads the list from the file again; for an unknown code, days stays 0, so the alarm is
     * cancelled and the else branch clears the reminder in the list and in the shared model.
     */
    private void scheduleNextAlarm() {
        WeightRecordListModel weightList = getSerializedWeightRecords();
        if (weightList != null) {
            int days = 0;
            switch (weightList.getAlarmCode()) {
                case EVERY_DAY:
                    days = 1;
                    break;

                case EVERY_2_DAYS:
                    days = 2;
                    break;

                case EVERY_3_DAYS:
                    days = 3;
                    break;

                case EVERY_WEEK:
                    days = 7;
                    break;

                default:
                    cancelScheduledAlarms(this);
            }

            if (days != 0) {
                Log.d(TAG, "set every " + days + " days");
                long currentAlarm = weightList.getAlarmTime();

                // The next alarm is counted from the previous alarm time, not from now, so the
                // time of day stays fixed; for example, every 3 days adds 3 × 86400000 = 259200000
                // ms. Periods missed while the device was off are skipped, so it is not in the past.
                long nextAlarm = currentAlarm + (days * DAY_MILLIS);
                while (nextAlarm <= System.currentTimeMillis()) {
                    nextAlarm += days * DAY_MILLIS;
                }
                weightList.setAlarmTime(nextAlarm);

                this.saveSerializedWeightRecords(weightList);

                // The in-memory weight model gets the same alarm time as the file, but only when
                // the model is valid.
                if (SuperModel.getInstance().isWeightModelValid()) {
                    SuperModel.getInstance().getWeightModel().setAlarmTime(nextAlarm);
                }

                this.startAlarm(this, nextAlarm);
            } else {
                // Cancel all alarms
                weightList.cancelReminderAlarms();
                this.saveSerializedWeightRecords(weightList);

                if (SuperModel.getInstance().isWeightModelValid()) {
                    SuperModel.getInstance().getWeightModel().setAlarmTime(0L);
                }
            }
        }
    }

    /**
     * Writes the list to the private "WeightRecords" file, replacing its contents; errors are only
     * printed.
     */
    public void saveSerializedWeightRecords(WeightRecordListModel recordList) {
        try {
            FileOutputStream fos = openFileOutput("WeightRecords", Context.MODE_PRIVATE);
            recordList.write(fos);
            Log.d(TAG, "WeightModel written");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing or cannot be read or cast, and onStart treats that as
     * no reminder being registered.
     */
    public WeightRecordListModel getSerializedWeightRecords() {
        WeightRecordListModel model = null;
        try {
            FileInputStream fis = openFileInput("WeightRecords");
            model = (WeightRecordListModel) SerializedObject.read(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return model;
    }
}
