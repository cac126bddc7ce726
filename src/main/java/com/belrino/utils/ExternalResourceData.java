/*
 * Builds paths under the external storage root for a backup directory and an export directory, and
 * checks for a serialized preferences file in the backup directory. ensureExportsFile creates the
 * export directory on demand and reports any failure as null.
 */
package com.belrino.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class ExternalResourceData {

	public static final String CSV_EXTENSION = ".csv";

	private static String TAG = "BackupData";

	private static String DIRECTORY_PATH = "com.example_personal_dietitian/backup";

	private static final String DIRECTORY_PATH_EXPORT = "com.example_personal_dietitian/export";

	private static final String SOCIAL_FILENAME = "social_preferences.ser";

	/**
	 * Returns the export directory, creating it with any missing parents. Returns null when mkdirs
	 * fails or any exception is thrown, so callers must check for null.
	 */
	public static File ensureExportsFile() {
		File file = null;
		try {
			file = getDirectory(DIRECTORY_PATH_EXPORT);
			if (!file.exists()) {
				if (file.mkdirs()) {
					Log.d(TAG, "dir created!");
				} else {
					Log.e(TAG, "could not create dir");
					file = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			file = null;
		}
		return file;
	}

	public static File getDirectory(String path) {
		return new File(Environment.getExternalStorageDirectory(), path);
	}

	public static File getCacheDirectory() {
		return new File(Environment.getExternalStorageDirectory(), DIRECTORY_PATH);
	}

	/**
	 * Creates the backup directory and any missing parents when it is absent, then returns it.
	 */
	private static File ensureFile() throws IOException {
		File file = getCacheDirectory();
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Returns false both when the file is absent and when any exception is thrown during the
	 * check.
	 */
	public static boolean backupExitsSocial() {
		boolean exists = false;
		try {
			File file = getCacheDirectory();
			file = new File(file, SOCIAL_FILENAME);
			exists = file.exists();
		} catch (Exception ex) {

		}
		return exists;
	}

}
