package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Service;
import android.widget.TextView;

import com.belrino.model.ShoppingListModel;
import com.belrino.model.WeightRecordListModel;
import com.garsalin.diets.TestModels;
import com.garsalin.diets.broadcast_receiver.ShoppingAlarmReceiver;
import com.garsalin.diets.broadcast_receiver.WeightAlarmReceiver;
import com.garsalin.diets.broadcast_receiver.WidgetAlarmReceiver;
import com.garsalin.diets.common.StaticPreferences;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetBootTest {

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        TestModels.reset();
        // The widget needs saved meals before it has a next meal to show.
        TestModels.saveWeekOfMeals(app);
        StaticPreferences.getInstance().setTimestamp(app, System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    /** Runs the service the app started last, as the host would. */
    private void runStartedService(Class<? extends Service> type) {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /**
     * Gives the first alarm whose intent targets the receiver, or null, so a missing alarm fails
     * the test with a NullPointerException.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    private String shown(int widgetId, int id) {
        return ((TextView) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId)
                .findViewById(id)).getText().toString();
    }

    @Test
    public void aPlacedWidgetShowsTheNextMealAndIsRefreshedAtItsTime() {
        // the host calls onUpdate for a new widget, which starts the update
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MealWidget.class, R.layout.meal_widget);
        runStartedService(MealWidget.UpdateService.class);
        String time = shown(widgetId, R.id.widget_meal_time);
        assertTrue(shown(widgetId, R.id.widget_meal_items).length() > 0);

        // WidgetAlarmReceiver is armed for one minute past the meal shown and refreshes the widget
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(WidgetAlarmReceiver.class);
        Calendar at = Calendar.getInstance();
        // The alarm is set one minute (60,000 ms) past the meal, so subtracting it gives the
        // meal's own time.
        at.setTimeInMillis(alarm.getTriggerAtMs() - 60000L);
        // Assumes the widget shows a 24-hour time with leading zeros, e.g. "07:05".
        assertEquals(time, String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
        // Calls the receiver directly with the alarm's own intent, as a firing alarm would.
        new WidgetAlarmReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
        runStartedService(MealWidget.UpdateService.class);
        // The same meal is still shown because its time has not yet passed.
        assertEquals(time, shown(widgetId, R.id.widget_meal_time));
    }

    @Test
    public void afterABootTheRemindersAndTheWidgetAreArmedAgain() {
        // Three hours (10,800,000 ms) ahead, so both reminders are still in the future at boot.
        long later = System.currentTimeMillis() + 3 * 3600000L;
        ShoppingListModel shopping = ShoppingListModel.getInstance();
        shopping.setAlarmTime(later);
        BaseActivity.saveShoppingList(app, shopping);
        WeightRecordListModel weights = WeightRecordListModel.getInstance();
        weights.setAlarmTime(later);
        BaseActivity.saveSerializedWeightRecords(app, weights);
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(MealWidget.class, R.layout.meal_widget);
        // Drops the start that createWidget queued, so only boot's starts remain.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // runStartedService checks each start in turn, so BootReceiver must start shopping, weight
        // and widget in exactly this order.
        runStartedService(ShoppingReminderService.class);
        runStartedService(WeightReminderService.class);
        runStartedService(MealWidget.UpdateService.class);

        // Both reminders come back at exactly their saved time.
        assertEquals(later, alarmFor(ShoppingAlarmReceiver.class).getTriggerAtMs());
        assertEquals(later, alarmFor(WeightAlarmReceiver.class).getTriggerAtMs());
        assertTrue(alarmFor(WidgetAlarmReceiver.class).getTriggerAtMs() > System.currentTimeMillis());
    }
}
