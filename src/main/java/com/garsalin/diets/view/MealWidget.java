package com.garsalin.diets.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.belrino.model.CurrentDietModel;
import com.garsalin.diets.broadcast_receiver.WidgetAlarmReceiver;
import com.garsalin.diets.common.StaticPreferences;

import java.util.Calendar;
import java.util.List;

/**
 * Home-screen widget with the next meal of today's diet, chosen by the meal times of the
 * settings. UpdateService draws it and arms WidgetAlarmReceiver for the meal after that.
 */
public class MealWidget extends AppWidgetProvider {

	private static final String TAG = "MealWidget";

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		// onEnabled runs when the first widget instance is placed. This stores the time of that
		// moment.
		StaticPreferences.saveWidgetEnabled(context, System.currentTimeMillis());
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// UpdateService redraws every widget of this provider at once, so appWidgetIds is not
		// needed here.
		context.startService(new Intent(context, UpdateService.class));
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		// The last widget is gone, so no alarm should keep waking the device.
		UpdateService.cancelAlarm(context);
	}

	public static class UpdateService extends Service {

		private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

		private static final int[] MEAL_NAMES = { R.string.breakfast, R.string.morning_snack, R.string.lunch,
				R.string.afternoon_snack, R.string.dinner };

		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			// finally releases the wake lock and stops the service even if drawing or setting the
			// alarm throws.
			try {
				int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, MealWidget.class));
				if (ids != null && ids.length > 0) {
					long now = System.currentTimeMillis();
					AppWidgetManager.getInstance(this).updateAppWidget(ids, buildUpdate(this, now));
					setAlarm(this, getNextMealTime(this, now));
				} else {
					// No widgets are placed, so the alarm chain ends here.
					cancelAlarm(this);
				}
			} finally {
				WakeLockManagerService.releaseStaticLock();
				stopSelf();
			}
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/** The five meal times of the settings, in minutes of the day, in meal order. */
		static int[] getMealMinutes(Context context) {
			float[] times = { StaticPreferences.getBreakfastTime(context), StaticPreferences.getSnack1Time(context),
					StaticPreferences.getLunchTime(context), StaticPreferences.getSnack2Time(context),
					StaticPreferences.getDinnerTime(context) };
			int[] minutes = new int[times.length];
			for (int i = 0; i < times.length; i++) {
				// hour.minute floats, read as StaticPreferences.getStringTimeFromFloat reads them
				float time = times[i] + .0001f;
				int hour = (int) time;
				minutes[i] = hour * 60 + (int) ((time - hour) * 100);
			}
			return minutes;
		}

		private static int minuteOfDay(long millis) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millis);
			return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
		}

		/** Index of the next meal at or after the given time; 5 means tomorrow's breakfast. */
		static int getNextMeal(int[] mealMinutes, int minute) {
			for (int i = 0; i < mealMinutes.length; i++) {
				// >= keeps a meal showing during its own minute. Past the last meal the loop falls
				// through to length.
				if (mealMinutes[i] >= minute) {
					return i;
				}
			}
			return mealMinutes.length;
		}

		/** Day of the diet week (0 to 6) that the given time falls on. */
		static int getDietDay(Context context, long millis) {
			long started = StaticPreferences.getInstance().getTimestamp(context);
			// This compares local calendar days, not elapsed time divided by 24 hours, so the diet
			// day changes at local midnight.
			int days = localDay(millis) - localDay(started);
			// a diet that starts later shows its first day
			if (days < 0) {
				days = 0;
			}
			// For example, a diet started 9 days ago shows day 2.
			return days % 7;
		}

		private static int localDay(long millis) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(millis);
			// Adding the zone and daylight offsets before dividing puts day boundaries at local
			// midnight.
			long local = millis + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
			// floor, unlike integer division, keeps times before the epoch on the right day.
			return (int) Math.floor(local / (double) DAY_MILLIS);
		}

		static RemoteViews buildUpdate(Context context, long now) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.meal_widget);

			int[] mealMinutes = getMealMinutes(context);
			int meal = getNextMeal(mealMinutes, minuteOfDay(now));
			long day = now;
			// After the last meal, show tomorrow's breakfast, taken from tomorrow's diet day.
			if (meal == mealMinutes.length) {
				meal = 0;
				day = now + DAY_MILLIS;
			}

			views.setTextViewText(R.id.widget_meal_title, context.getString(MEAL_NAMES[meal]));
			views.setTextViewText(R.id.widget_meal_time,
					BaseActivity.pad(mealMinutes[meal] / 60) + ":" + BaseActivity.pad(mealMinutes[meal] % 60));

			CurrentDietModel diet = BaseActivity.getSavedCurrentDietModel(context);
			if (diet != null && diet.hasDays()) {
				int dietDay = getDietDay(context, day);
				// Taking the index modulo the number of diet days makes a shorter diet repeat. For
				// example, with 3 days, week day 5 shows day 2. Each day must hold a list for all
				// five meals, in MEAL_NAMES order.
				List<String[]> meals = diet.getDayDietArray(dietDay % diet.getDaysDiet().size());
				StringBuilder items = new StringBuilder();
				for (String item : meals.get(meal)) {
					if (items.length() > 0) {
						items.append("\n");
					}
					items.append(item);
				}
				views.setTextViewText(R.id.widget_meal_items, items.toString());
			} else {
				views.setTextViewText(R.id.widget_meal_items, context.getString(R.string.widget_no_diet));
			}

			// a tap opens the app
			Intent open = new Intent(context, SplashScreen.class);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across updates.
			PendingIntent pending = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.widget_layout, pending);
			return views;
		}

		/** One minute past the time of the meal shown now, when the widget must show the next one. */
		static long getNextMealTime(Context context, long now) {
			int[] mealMinutes = getMealMinutes(context);
			int minute = minuteOfDay(now);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(now);
			// Seconds are cleared so the alarm lands on a whole minute.
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			int next = getNextMeal(mealMinutes, minute);
			if (next == mealMinutes.length) {
				next = 0;
				// Adding to DAY_OF_YEAR rolls over into the next month or year.
				cal.add(Calendar.DAY_OF_YEAR, 1);
			}
			cal.set(Calendar.HOUR_OF_DAY, mealMinutes[next] / 60);
			cal.set(Calendar.MINUTE, mealMinutes[next] % 60);
			// One minute later, so when the alarm fires, getNextMeal's >= has moved past this
			// meal.
			cal.add(Calendar.MINUTE, 1);
			return cal.getTimeInMillis();
		}

		private static PendingIntent getAlarmIntent(Context context) {
			Intent intent = new Intent(context, WidgetAlarmReceiver.class);
			// The same Intent and request code every time, so setAlarm replaces the pending alarm
			// and cancelAlarm finds it.
			return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		private static void setAlarm(Context context, long time) {
			Log.d(TAG, "next widget update at " + time);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// A one-shot alarm. Each update arms the next one, and RTC_WAKEUP wakes the device at
			// that wall-clock time.
			am.set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context));
		}

		static void cancelAlarm(Context context) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(getAlarmIntent(context));
		}
	}
}
