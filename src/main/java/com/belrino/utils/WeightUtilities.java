/*
 * calculateTrend takes the first ten records of the list, reverses their order, and builds a
 * smoothed weight trend. Each step moves the previous trend toward the new weight by 0.1 times the
 * day gap times the difference. The trend is only logged; nothing is returned and the records are
 * not changed. getDaysBetween supplies the gap from day-of-year values alone.
 */
package com.belrino.utils;

import android.util.Log;

import com.belrino.model.WeightRecordModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class WeightUtilities {

	private static final String TAG = "WeightUtilities";

	public static void calculateTrend(List<WeightRecordModel> weightRecords) {
		int counter = 0;
		if (weightRecords.size() == 0) {
			return;
		}
		List<WeightRecordModel> lastRecords = new ArrayList<WeightRecordModel>();
		List<WeightRecordModel> temp = new ArrayList<WeightRecordModel>();
		for (WeightRecordModel weight : weightRecords) {
			// Only the first ten records in list order are kept; the reversal below then processes
			// them from last to first.
			if (counter < 10) {
				temp.add(weight);
			}
			counter++;
		}
		for (int i = temp.size() - 1; i >= 0; i--) {
			lastRecords.add(temp.get(i));
		}
		Log.d(TAG, "temp " + temp.size() + " last records " + lastRecords.size() + " " + lastRecords.toString());
		List<Float> trend = new ArrayList<Float>();
		float lastWeight = 0;
		float previusTrend = 0;
		long date = 0;
		for (WeightRecordModel weight : lastRecords) {
			// A zero value for lastWeight marks the first record, so a record whose weight is 0 is treated
			// as a fresh start.
			if (lastWeight == 0) {
				lastWeight = weight.getWeight();
				date = weight.getTime();
				previusTrend = lastWeight;
				trend.add(previusTrend);
				continue;
			}
			// Example: a previous trend of 80, a new weight of 78 and a two-day gap give 80 + 0.1
			// × 2 × (−2) = 79.6.
			float newTrend = (float) (previusTrend + 0.1 * getDaysBetween(date, weight.getTime()) * (weight.getWeight() - previusTrend));
			trend.add(newTrend);
			previusTrend = newTrend;
			lastWeight = weight.getWeight();
			date = weight.getTime();
		}
		Log.d(TAG,trend.toString());
	}
	
	/**
	 * Compares only day of year: a same-day gap counts as 0.5, and a negative gap, as when day 365
	 * is followed by day 2, counts as 7. Records exactly a year apart on the same day also give
	 * 0.5.
	 */
	private static double getDaysBetween(long prev, long current) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(prev);
		int dayPrev = calendar.get(Calendar.DAY_OF_YEAR);
		calendar.setTimeInMillis(current);
		int dayCurrent = calendar.get(Calendar.DAY_OF_YEAR);
		double result = dayCurrent - dayPrev;
		Log.d(TAG, "days " + result);
		if (result == 0) {
			result = 0.5;
		}else if (result < 0) {
			result = 7;
		}
		return result;
	}

	/**
	 * Returns 1 to 366 in the default time zone.
	 */
	public static int getDayFromCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.getDefault());
		}
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}
}
