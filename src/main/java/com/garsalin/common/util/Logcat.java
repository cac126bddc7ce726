/*
 * Wraps Android Log at debug, info and error levels. Each method writes only when DEBUG is true,
 * so with DEBUG false nothing is logged.
 */
package com.garsalin.common.util;

import android.util.Log;

public class Logcat {
    public static final boolean DEBUG = false;

    public static void Log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void LogInfo(String tag, String message) {
        if (DEBUG) {
            Log.i(tag, message);
        }
    }

    public static void LogError(String tag, String message) {
        if (DEBUG) {
            Log.e(tag, message);
        }
    }
}
