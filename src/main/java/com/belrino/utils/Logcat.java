/*
 * Wrappers for android.util.Log at four levels. They write only when the compile-time DEBUG flag
 * is true, so with it false every call does nothing.
 */
package com.belrino.utils;

import android.util.Log;

public class Logcat {

	/**
	 * Must be false in release builds.
	 */
	public static final boolean DEBUG = false;

	public static void LogDebug(String tag, String message) {
		if(DEBUG)
			Log.d(tag, message);
	}

	public static void LogInfo(String tag, String message) {
		if(DEBUG)
			Log.i(tag, message);
	}

	public static void LogWarning(String tag, String message) {
		if(DEBUG)
			Log.w(tag, message);
	}

	public static void LogError(String tag, String message) {
		if(DEBUG)
			Log.e(tag, message);
	}
}
