package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belrino.model.WeightRecordListModel;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.broadcast_receiver.WeightAlarmReceiver;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/**
 * The weight reminder: set in the weight log, rung by WeightAlarmReceiver through
 * WeightReminderService, whose notification opens the log with QUICK_WEIGHT; re-armed at boot; and
 * the next reminder time each alarm code gives.
 */
@RunWith(RobolectricTestRunner.class)
public class WeightReminderTest {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 86400000L;

    private Application app;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Resets the saved models before each test, so nothing an earlier test saved carries over.
        TestModels.reset();
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    /** Runs the reminder service the way the system runs a started service. */
    private void runStartedService() {
        // getNextStartedService gives null when nothing was started, so a missing start fails here
        // with a NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeightReminderService.class.getName(), started.getComponent().getClassName());
        // Runs the whole lifecycle (create, one start with flags 0 and start id 1, destroy), as
        // one alarm ring would.
        Robolectric.buildService(WeightReminderService.class, started).create().startCommand(0, 1).destroy();
    }

    @Test
    public void aWeeklyReminderSetInTheLogNotifiesOpensTheQuickWeightBoxAndIsReArmedAtBoot() {
        WeightEntriesView log = Robolectric.buildActivity(WeightEntriesView.class).setup().get();
        log.findViewById(R.id.action_2_holder).performClick();
        // the fifth frequency: every week; date and time left at now, so it is due at once
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
        Dialog when = ShadowDialog.getLatestDialog();
        when.findViewById(R.id.box_ok).performClick();
        // Read before the service runs, so this is the time the reminder was set for; the next
        // alarm must be exactly a week after it.
        long time = BaseActivity.getSerializedWeightRecords(app).getAlarmTime();
        runStartedService();

        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.time_weight_update), shadowOf(shown.get(0)).getContentText());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(WeightEntriesView.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("QUICK_WEIGHT", false));
        ScheduledAlarm next = shadowOf(alarms).getNextScheduledAlarm();
        // A week later: time + 604,800,000 ms, counted from the set time, not from when the
        // service ran.
        assertEquals(time + 7 * DAY, next.triggerAtTime);
        assertEquals(WeightAlarmReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());

        // the user taps the notification: the log opens on a new weight
        WeightEntriesView quick = Robolectric.buildActivity(WeightEntriesView.class, open).setup().get();
        assertEquals(WeightBox.class.getName(),
                shadowOf(quick).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // a restart loses the alarm; BootReceiver arms it again
        alarms.cancel(next.operation);
        // With the list empty, any alarm seen below can only come from the boot re-arm.
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches BootReceiver only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Boot starts other services too, so the queue is drained and only WeightReminderService
        // is run.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(WeightReminderService.class.getName())) {
                Robolectric.buildService(WeightReminderService.class, started).create().startCommand(0, 1).destroy();
            }
        }
        // Re-arming keeps the saved time; it does not move the reminder on another week.
        assertEquals(time + 7 * DAY, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void theAlarmNotifiesAndEachCodeSetsTheNextReminderFromTheLastOneWhileOnceEndsIt() {
        int[] codes = { WeightReminderService.EVERY_DAY, WeightReminderService.EVERY_2_DAYS,
                WeightReminderService.EVERY_3_DAYS, WeightReminderService.EVERY_WEEK };
        int[] days = { 1, 2, 3, 7 };
        // One minute in the past, so the reminder is already due when the alarm rings.
        long due = System.currentTimeMillis() - 60000L;
        for (int i = 0; i < codes.length; i++) {
            // Each code is saved with the same due time, so each round is independent of the one
            // before.
            saveReminder(codes[i], due);
            ringAlarm();
            // Counted from the last due time, e.g. EVERY_3_DAYS gives due + 259,200,000 ms.
            long next = due + days[i] * DAY;
            assertEquals(next, BaseActivity.getSerializedWeightRecords(app).getAlarmTime());
            assertEquals(next, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
            // Clears this round's notification, so the next round's count of 1 is its own.
            notifications.cancelAll();
        }

        saveReminder(WeightReminderService.ONE_TIME, due);
        ringAlarm();
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // ONE_TIME still notifies, but then turns the reminder off and arms no further alarm.
        assertFalse(BaseActivity.getSerializedWeightRecords(app).hasAlarmActive());
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    private void saveReminder(int code, long time) {
        WeightRecordListModel records = WeightRecordListModel.getInstance();
        records.setAlarmCode(code);
        records.setAlarmTime(time);
        records.setAlarmStart(time);
        BaseActivity.saveSerializedWeightRecords(app, records);
    }

    /** The alarm goes off: WeightAlarmReceiver starts the service, which runs. */
    private void ringAlarm() {
        app.sendBroadcast(new Intent(app, WeightAlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }
}
