/*
 * Maps numeric screen identifiers to activity classes and queries the package manager about other
 * installed apps. getClass turns one of the ACTIVITY_ constants into a Class that a caller can use
 * for an explicit intent. isAppInstalled reports whether a package is present, and getAppIntent
 * returns its launch intent. The static methods share no state.
 */
package com.garsalin.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.garsalin.diets.view.DietPlansActivity;
import com.garsalin.diets.view.ForumActivity;
import com.garsalin.diets.view.MyDietPlanActivity;
import com.garsalin.diets.view.PhotosAlbumActivity;
import com.garsalin.diets.view.ProfileActivity;
import com.garsalin.diets.view.Settings;
import com.garsalin.diets.view.ShareCustomDialog;
import com.garsalin.diets.view.WeightEntriesView;

import java.util.List;

public class ActivityHelper
{
	public static final int ACTIVITY_MY_DIET = 1;
	public static final int ACTIVITY_DIET_PLANS = 2;
	public static final int ACTIVITY_WEIGHT = 3;
	public static final int ACTIVITY_WEIGHT_ADD = 4;
	public static final int ACTIVITY_FORUM = 5;
	public static final int ACTIVITY_PHOTO_ALBUM = 6;
	public static final int ACTIVITY_SETTINGS = 7;
	public static final int ACTIVITY_UPGRADE_PREMIUM = 8;
	public static final int ACTIVITY_PROFILE = 9;
	public static final int ACTIVITY_RATE_US = 10;
	public static final int ACTIVITY_SHARE = 11;
	public static final int ACTIVITY_PHOTO_VIEWER = 12;
	public static final int ACTIVITY_PREGNANCY_ASSISTANT = 13;
    public static final int ACTIVITY_REMOVE_ADS = 14;
	
	/**
	 * Only eight of the fourteen ids have a case. ACTIVITY_WEIGHT_ADD, ACTIVITY_UPGRADE_PREMIUM,
	 * ACTIVITY_RATE_US, ACTIVITY_PHOTO_VIEWER, ACTIVITY_PREGNANCY_ASSISTANT, ACTIVITY_REMOVE_ADS
	 * and any other number return null, so callers must check the result. For example, 9 gives
	 * ProfileActivity.class and 4 gives null.
	 */
	public static Class<?> getClass(int classId){
		Class<?> myClass = null; 
		
		switch (classId) {
		   case ACTIVITY_MY_DIET: 
			   myClass = MyDietPlanActivity.class;
	           break;
	       case ACTIVITY_DIET_PLANS: 
	    	   myClass = DietPlansActivity.class;
	           break;
	       case ACTIVITY_WEIGHT: 
	    	   myClass = WeightEntriesView.class;
	           break;
	       case ACTIVITY_FORUM: 
	    	   myClass = ForumActivity.class;
	           break;
	       case ACTIVITY_PHOTO_ALBUM: 
	    	   myClass = PhotosAlbumActivity.class;
	           break;
	       case ACTIVITY_SETTINGS: 
	    	   myClass = Settings.class;
	           break;
	       case ACTIVITY_PROFILE: 
	    	   myClass = ProfileActivity.class;
	           break;
	       case ACTIVITY_SHARE: 
	    	   myClass = ShareCustomDialog.class;
	           break;
		}
		return myClass;
	}

    /**
     * Walks the whole installed-application list and compares package names ignoring case,
     * returning true at the first match.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        List<ApplicationInfo> packages;
        PackageManager pm;
        pm = context.getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if(packageInfo.packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the package has no launch intent or when the lookup throws, because the
     * exception is only printed.
     */
    public static Intent getAppIntent(Context context, String packageName) {
        Intent intent = null;
        PackageManager pm =  context.getPackageManager();
        try {
            intent = pm.getLaunchIntentForPackage(packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return intent;
    }
}
