/*
 * Static helpers that read calendar fields from epoch milliseconds, format hours and minutes as
 * zero-padded text, and turn elapsed time into whole years. Each field reader builds a fresh
 * Calendar in the default time zone and locale, so the methods share no mutable state.
 * getTimeInHourMinute reads the wall clock of a timestamp, while getTimeInHourMinuteCalc treats
 * its argument as a duration.
 */
package com.belrino.utils;

import android.util.Log;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CalendarUtils {

	/**
	 * A year of 365.25 days in milliseconds (365.25 × 86,400,000), used as the divisor in
	 * getMillisToAge.
	 */
	public static final long YEAR_MILIS = 31557600000L;

	public static final long HOUR_MILLIS = 60 * 60 * 1000L;

	public static final long DAY_MILLIS = HOUR_MILLIS * 24;

	public static final long WEEK_Millis = DAY_MILLIS * 7 - 15;

	private static SimpleDateFormat SHORT_FORMAT = new SimpleDateFormat("d MMM yyyy");

	/**
	 * Returns 1 to 366, taken in the default time zone.
	 */
	public static int getDayFromCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.getDefault());
		}
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Only DAY_OF_YEAR is replaced, so the current year and the current time of day are kept; day
	 * 1 gives January 1 of this year at the present hour and minute.
	 */
	public static long getMillisFromCalendar(int day) {
		Calendar calendar = Calendar.getInstance();

		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.getDefault());
		}
		calendar.set(Calendar.DAY_OF_YEAR, day);
		Log.d("CALENDAR", calendar.getTimeInMillis() + "");
		return calendar.getTimeInMillis();
	}

	public static int getMonthInt(long millis) {
		Calendar calendar = Calendar.getInstance();
		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.getDefault());
		}
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.MONTH);
	}

	public static int getDayOfMonthInt(long millis) {
		Calendar calendar = Calendar.getInstance();
		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.getDefault());
		}
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static int getYear(long millis) {
		Calendar calendar = Calendar.getInstance();
		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.getDefault());
		}
		calendar.setTimeInMillis(millis);
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * HOUR_OF_DAY gives a 24-hour clock, so 2:05 pm becomes "14:05".
	 */
	public static String getTimeInHourMinute(long timeInMillis) {
		StringBuilder time = new StringBuilder();
		Calendar calendar = Calendar.getInstance();
		if (calendar == null) {
			calendar = Calendar.getInstance(Locale.getDefault());
		}
		calendar.setTimeInMillis(timeInMillis);
		time.append(pad(calendar.get(Calendar.HOUR_OF_DAY))).append(":").append(pad(calendar.get(Calendar.MINUTE)));
		return time.toString();
	}

	/**
	 * The argument is a duration, not a timestamp: 5,400,000 gives hour 1 and minute 30, so
	 * "01:30". Hours are not wrapped at 24, so 90,000,000 gives "25:00".
	 */
	public static String getTimeInHourMinuteCalc(long timeInMillis) {
		int hour = (int) (timeInMillis / HOUR_MILLIS);
		int minute = (int) ((timeInMillis % HOUR_MILLIS) / (60 * 1000L));
		return CalendarUtils.pad(hour) + ":" + CalendarUtils.pad(minute);
	}

	/**
	 * Values below 10 get one leading zero: 7 gives "07", while 12 stays "12".
	 */
	public static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return '0' + String.valueOf(c);
	}

	/**
	 * Whole years from millies to now, truncated toward zero. An elapsed time of two years plus
	 * one day gives 2, and a timestamp in the future gives 0 or a negative count.
	 */
	public static int getMillisToAge(long millies) {
		long now = System.currentTimeMillis();
		now = now - millies;
		BigInteger elapsed = BigInteger.valueOf(now);
		BigInteger year = BigInteger.valueOf(YEAR_MILIS);
		return elapsed.divide(year).intValue();
	}
}
