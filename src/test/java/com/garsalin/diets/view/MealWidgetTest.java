package com.garsalin.diets.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.garsalin.diets.TestModels;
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
public class MealWidgetTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestModels.reset();
        // Times are hour.minute floats: 10.30 is shown as 10:30 and 19.45 means 19:45.
        StaticPreferences.saveBreakfastTime(app, 7.0f);
        StaticPreferences.saveSnack1Time(app, 10.30f);
        StaticPreferences.saveLunchTime(app, 13.0f);
        StaticPreferences.saveSnack2Time(app, 16.0f);
        StaticPreferences.saveDinnerTime(app, 19.45f);
    }

    @After
    public void tearDown() {
        TestModels.reset();
    }

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds so the times compare exactly.
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal.getTimeInMillis();
    }

    /** A week whose day n has the snack "Snack n" and the breakfast "Breakfast n". */
    private void saveWeek(long started) {
        CurrentDietModel diet = CurrentDietModel.getInstance();
        for (int n = 1; n <= 7; n++) {
            DayDietModel day = new DayDietModel();
            day.addBreakfast("Breakfast " + n);
            day.addSnack1("Snack " + n);
            day.addLunch("Lunch " + n);
            day.addSnack2("Fruit");
            day.addDinner("Dinner " + n);
            diet.addDayDiet(day);
        }
        BaseActivity.saveCurrentDietModel(app, diet);
        // Reset so the widget reads the saved diet, not the model held in memory.
        CurrentDietModel.reset();
        StaticPreferences.getInstance().setTimestamp(app, started);
    }

    private String shown(RemoteViews views, int id) {
        View root = views.apply(app, new FrameLayout(app));
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNextMealOfTodaysDietDay() {
        // the diet started on 30 December: 2 January is its fourth day
        saveWeek(at(2026, Calendar.DECEMBER, 30, 6, 0));

        RemoteViews morning = MealWidget.UpdateService.buildUpdate(app, at(2027, Calendar.JANUARY, 2, 8, 0));
        assertEquals(app.getString(R.string.morning_snack), shown(morning, R.id.widget_meal_title));
        assertEquals("10:30", shown(morning, R.id.widget_meal_time));
        assertEquals("Snack 4", shown(morning, R.id.widget_meal_items));

        // after dinner the widget shows tomorrow's breakfast
        RemoteViews night = MealWidget.UpdateService.buildUpdate(app, at(2027, Calendar.JANUARY, 2, 21, 0));
        assertEquals(app.getString(R.string.breakfast), shown(night, R.id.widget_meal_title));
        assertEquals("Breakfast 5", shown(night, R.id.widget_meal_items));

        // the widget changes one minute after the meal it shows
        assertEquals(at(2027, Calendar.JANUARY, 2, 10, 31),
                MealWidget.UpdateService.getNextMealTime(app, at(2027, Calendar.JANUARY, 2, 8, 0)));
        // Next day's 7:00 breakfast plus one minute.
        assertEquals(at(2027, Calendar.JANUARY, 3, 7, 1),
                MealWidget.UpdateService.getNextMealTime(app, at(2027, Calendar.JANUARY, 2, 21, 0)));
    }

    @Test
    public void updateServiceDrawsThePlacedWidgetAndArmsTheAlarm() {
        saveWeek(System.currentTimeMillis());
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(MealWidget.class, R.layout.meal_widget);

        Robolectric.buildService(MealWidget.UpdateService.class, new Intent(app, MealWidget.UpdateService.class))
                .create().startCommand(0, 1);

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        String items = ((TextView) widget.findViewById(R.id.widget_meal_items)).getText().toString();
        // Which meal is next depends on the real clock: a day 1 meal, day 2's breakfast after
        // dinner, or "Fruit", the afternoon snack on every day.
        assertTrue(items, items.endsWith(" 1") || items.endsWith(" 2") || items.equals("Fruit"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(WidgetAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }
}
