/*
 * Detects companion apps by scanning the installed-applications list for package names read from
 * string resources, and starts their activities by explicit class name. Every detection method
 * fetches the full list and compares names without regard to case. The two launch methods act only
 * when the context is an Activity, and they print any start failure instead of throwing it.
 */
package com.belrino.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.belrino.model.R;

import java.util.List;

public class PackageManagerHelper {

	private static final String TAG = "PackageManagerHelper";

	/**
	 * The first pass looks only for the pro package, so it wins even when both apps are installed
	 * and the basic one comes first in the list. Returns the matched installed name, or null when
	 * neither package is present.
	 */
	public static String getDietAssistantLauncher(Context context) {
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		String packageNameDietAssistant = context.getString(R.string.diet_assistant_package);
		String packageNameDietAssistantPro = context.getString(R.string.diet_assistant_pro_package);
		String packageName = null;
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equalsIgnoreCase(packageNameDietAssistantPro)) {
				packageName = packageInfo.packageName;
				Log.d(TAG, "Diet Assistant installed! " + packageName);
				return packageName;
			}
		}
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equalsIgnoreCase(packageNameDietAssistant)) {
				packageName = packageInfo.packageName;
				Log.d(TAG, "Diet Assistant installed! " + packageName);
				return packageName;
			}
		}
		return null;
	}

	/**
	 * Does nothing for a null package name or a non-Activity context. The target class name is
	 * fixed, so the call fails and is caught when the installed package has no such activity.
	 */
	public static void updateWaterWidget(Context context, String packageName) {
		if (packageName == null)
			return;
		Log.d(TAG, "package name " + packageName);
		if (context instanceof Activity) {
			Intent intent = new Intent();
			intent.setClassName(packageName, "com.telsafen.water.view.ExternalWidgetUpdaterActivity");
			// FLAG_ACTIVITY_NEW_TASK starts the external activity in a task of its own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Stops at the first case-insensitive match of the plugin package name from resources.
	 */
	public static boolean isTwitterPluginInstalled(Context context) {
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		String packageName = context.getString(R.string.diet_assistant_twitter_package);
		boolean installed = false;
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	/**
	 * True when either the basic or the pro package is installed, found with a single pass.
	 */
	public static boolean isDietAssistantInstalled(Context context) {
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		String packageNameDietAssistant = context.getString(R.string.diet_assistant_package);
		String packageNameDietAssistantPro = context.getString(R.string.diet_assistant_pro_package);
		boolean installed = false;
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equalsIgnoreCase(packageNameDietAssistant) || packageInfo.packageName.equalsIgnoreCase(packageNameDietAssistantPro)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	/**
	 * Targets a fixed activity class inside the plugin package named in resources. A missing
	 * plugin raises an exception on start, which is caught and printed.
	 */
	public static void requestTwitterLoginToken(Context context) {
		if (context instanceof Activity) {
			Intent intent = new Intent();
			intent.setClassName(context.getString(R.string.diet_assistant_twitter_package), "com.telsafen.diettwitter.activity.RequestTokenActivity");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Same scan as the specific checks, using the caller's package name.
	 */
	public static boolean isAppInstalled(Context context, String packageName) {
		List<ApplicationInfo> packages = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		boolean installed = false;
		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launcher activity. A thrown
	 * exception also leaves the result null.
	 */
	public static Intent getAppIntent(Context context, String packageName) {
		Intent launchIntent = null;
    	PackageManager manager = context.getPackageManager();
    	try {
    		launchIntent = manager.getLaunchIntentForPackage(packageName);
    	}catch (Exception ex) {
    		ex.printStackTrace();
    	}
		return launchIntent;
	}
}
