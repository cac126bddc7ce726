/*
 * Grab-bag of static helpers: external-storage directories, app typefaces, screen and service
 * state, reading a stream into a string, date formatting with a check for today, sampled bitmap
 * loading, camera detection and random numbers. The date formatters are static fields created once
 * with the default locale and shared by every caller. Bitmap loading reads the image bounds first,
 * gets a power-of-two sample size from calculateInSampleSize, then decodes. When the file is
 * missing, it notifies a PhotoStatusObserver.
 */
package com.belrino.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.belrino.model.R;
import com.belrino.observer.PhotoStatusObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Utils {

	public static final long YEAR_MILIS = 31557600000L;

	public static final long HOUR_MILLIS = 60 * 60 * 1000;

	public static final long DAY_MILLIS = HOUR_MILLIS * 24;

	public static final long WEEK_Millis = DAY_MILLIS * 7 - 15;

	public static final long MINUTE_MILLIS = 60 * 1000;

	public static final String DIRECTORY_PATH_CAMERA = "com.example_personal_dietitian/photos/";

	private static final String TAG = "Utils";

	/** Time formatter. */
	public static DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);

	/** Short date formatter (single line). */
	public static DateFormat shortDateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

	/** Medium date formatter (single line). */
	public static DateFormat mediumDateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);

	/** Long date formatter (single line). */
	public static DateFormat longDateFormatter = DateFormat.getDateInstance(DateFormat.LONG);

	/**
	 * Formats day name, day, month and year in the default locale, used by
	 * getStringFormatShortDate.
	 */
	private static SimpleDateFormat shortDateFormat = new SimpleDateFormat("EEE, d MMM yyyy");

	/**
	 * Returns a directory under the external storage root, creating it and any missing parents
	 * first.
	 */
	public static File getSecureFileDirectory(String path) throws IOException {
		File file = getFileDirectory(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	public static File getFileDirectory(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public static Typeface getAppTypeface(Context context) {
		return Typefaces.get(context, "roboto_thin.ttf");
	}

	public static Typeface getAppTypefaceBold(Context context) {
		return Typefaces.get(context, "roboto_regular.ttf");
	}

	@TargetApi(7)
	public static boolean isScreenOn(Context context) {
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Logged through this class's Log helper, which always writes at error level.
		Log(TAG, "SCREEEN IS ON:" + powerManager.isScreenOn());
		return powerManager.isScreenOn();
	}

	/**
	 * Matches only when name equals the running service's full class name exactly.
	 * Integer.MAX_VALUE asks for every running service.
	 */
	public static boolean isServiceRunning(Context context, String name) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (name.compareTo(service.service.getClassName()) == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads one char at a time until -1. An IOException stops the read, and the text gathered so
	 * far is still returned. The text is encoded with the given charset and decoded with the
	 * platform default. An unknown charset name throws UnsupportedEncodingException.
	 */
	public static String input2String(BufferedReader input, String encoding)
			throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		int c;
		try {
			while ((c = input.read()) != -1) {
				sb.append((char) c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e("Response", "{-> " + sb.toString() + " <-}");
		return new String(sb.toString().getBytes(encoding));
	}

	/**
	 * Writes at error level whatever the value of Logcat.DEBUG.
	 */
	public static void Log(String tag, String text) {
		Log.e(tag, text);
	}

	/**
	 * YEAR*366 + DAY_OF_YEAR is equal only for the same year and day, because DAY_OF_YEAR never
	 * exceeds 366. Both values use the default time zone.
	 */
	public static boolean isToday(Date dateToBeTested)
	{
		Calendar today = Calendar.getInstance();
		int todayDate = today.get(Calendar.YEAR) * 366 + today.get(Calendar.DAY_OF_YEAR);

		// The same Calendar is reused, so todayDate must be computed before it is overwritten
		// here.
		today.setTime(dateToBeTested);
		int checkDate = today.get(Calendar.YEAR) * 366 + today.get(Calendar.DAY_OF_YEAR);

		return todayDate == checkDate;
	}

	/**
	 * For a date today, returns the "today" resource string followed by the short time; otherwise
	 * returns only the medium date.
	 */
	public static String getFormattedTimeString(Context context, Date date) {
		if (isToday(date)) {
			return context.getString(R.string.today) + ", " + Utils.timeFormatter.format(date);
		} else {
			return mediumDateFormatter.format(date);
		}
	}

	/**
	 * Returns null when the file is missing, when decoding fails, or when any exception is thrown.
	 * The observer is told only about a missing file, not about a failed decode.
	 */
	public static Bitmap getBitmapFromSDCard(String filename, int reqWidth, int reqHeight, PhotoStatusObserver photoObserver) {
		Bitmap bitmap = null;
		try {
			File file = new File(filename);
			if (file.exists()) {
			    // The bounds are read first, so the sample size comes from the real image size.
			    BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
				// Without resetting this flag, the second decode would again return no bitmap.
				options.inJustDecodeBounds = false;
				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				bitmap = BitmapFactory.decodeFile(filename, options);
			} else {
				Logcat.LogError(TAG, "Photo is missing!");
				if (photoObserver != null) {
					photoObserver.onPhotoFileNotFound();
				}
			}
		} catch (Exception ex) {
			Logcat.LogError(TAG, "Error getting image from sdcard - " + filename);
			ex.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Example: a 4000×3000 image with a 400×300 request halves to 2000×1500. The loop doubles the
	 * sample size from 1 to 2, 4 and 8, and stops when 1500/8 = 187 is no longer above 300. Width
	 * 400 is at least 250, so 8 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			// Half of the height and width
			final int heightRatio = height / 2;
			final int widthRatio = width / 2;

			// Largest power of two that keeps both halved dimensions larger
			// than the requested ones.
			while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		Logcat.LogInfo(TAG, "InSampleSize: " + inSampleSize);
		// Small requested widths take at least a fixed sample size
		if (reqWidth < 150) {
			inSampleSize = Math.max(inSampleSize, 4);
		} else if (reqWidth < 250) {
			inSampleSize = Math.max(inSampleSize, 2);
		} else {
			inSampleSize = Math.max(inSampleSize, 1);
		}
		Logcat.LogInfo(TAG, "inSampleSize: " + inSampleSize);
		return inSampleSize;
	}

	public static boolean hasCameraFeature(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * A new Random on each call. The result lies in 0 to i−1, and i must be positive or nextInt
	 * throws.
	 */
	public static int randInt(int i) {
		Random rand = new Random();
		return rand.nextInt(i);
	}

	/**
	 * The argument is epoch milliseconds.
	 */
	public static String getStringFormatShortDate(long date) {
		return shortDateFormat.format(new Date(date));
	}
}
