/*
 * Stores and reads user profile data, one-shot flags, meal times and unit choices through Android
 * SharedPreferences. It also converts and formats weights, heights, BMI values and clock times for
 * display. Each accessor opens its preferences from the Context it is handed, either a named file
 * or the app's default preferences, and reads the value afresh, so nothing is cached between
 * calls. Several keys share one file, such as PROFILE_PREFS for weight, goal, height and settings,
 * so the file name and key must both match when adding a pair of methods. Weight helpers compare a
 * unit key against the localized kilogram and pound strings and treat any other key as stones, so
 * the string saved by saveUnitWeight decides which conversion branch runs. Every write uses
 * commit, which writes synchronously on the calling thread.
 */
package com.garsalin.diets.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garsalin.common.util.TelephonyUtils;
import com.garsalin.diets.view.BaseActivity;
import com.garsalin.diets.view.R;
import com.belrino.utils.Logcat;

import java.text.DecimalFormat;

/**
 * Methods that work with per-user state are instance methods, reached through getInstance. The
 * pure conversion and formatting helpers and many flag accessors are static.
 */
public class StaticPreferences {

    public static final String CLIENT_DETAILS = "CLIENT_DIETS";
    /**
     * Key in the default preferences that holds the chosen weight unit string. The conversion
     * helpers compare that value against R.string.kilogram and R.string.pound.
     */
    public static final String UNIT_PREFS = "unitPref";
    private static final String WEIGHT_KEY = "WEIGHT_KEY";
    private static final String HEIGHT_KEY = "HEIGHT_KEY";
    private static final String GENDER_KEY = "GENDER_KEY";
    private static final String LIVESTYLE_KEY = "LIVESTYLE_KEY";
    /**
     * Names the preferences file that holds only TIMESTAMP_KEY.
     */
    private static final String TIME_PREFS = "TIME_PREFS"; //PRIVATE
    private static final String TIMESTAMP_KEY = "TIMESTAMP_KEY";//PRIVATE
    /**
     * These suffixes start with a space so they can be appended straight after a number. For
     * example, 70.0f + KG gives "70.0 Kg".
     */
    public static final String LBS = " lbs";
    public static final String KG = " Kg";
    public static final String STONES = " Stones";
    /**
     * Names the file that holds the first-time flags: FIRST_TIME_KEY, the literal "PROFILE",
     * NEW_SMILEYS and NEW_SHOPPING_LIST.
     */
    private static final String CALORIES_PREFS = "CALORIES_PREFS"; //PRIVATE
    private static final String FIRST_TIME_KEY = "FIRST_KEY"; //PRIVATE
    private static final String CALORIES_KEY = "CALORIES_KEY"; //PRIVATE
    private static final String WEEK_KEY = "WEEK_KEY"; //PRIVATE
    private static final String TIP_KEY = "TIP_KEY"; //PRIVATE
    private static final String GOAL_WEIGHT_KEY = "GOAL_WEIGHT_KEY"; //PRIVATE
    private static final String ACCEPTED = "ACCEPTED"; //PRIVATE
    private static final String TC = "TC"; //PRIVATE
    /**
     * Stored in the TC file next to ACCEPTED, not in PROFILE_PREFS.
     */
    private static final String DB_VERSION = "DB_VERSION"; //PRIVATE
    private static final String POSITION_KEY = "POSITION_KEY"; //PRIVATE
    private static final String PROFILE_PREFS = "PROFILE_PREFS"; //PRIVATE
    private static final String GOAL_PREFS = "goalPref"; //PRIVATE
    /**
     * File name under which saveDateOfBirth and getDateOfBirth keep the date of birth, using
     * DOB_PREFS as the key inside it.
     */
    private static final String WEIGHT_PREFS = "weightPref"; //PRIVATE
    public static final String ACTIVITY_ITEM = "ACTIVITY_ITEM";
    public static final String ACTIVITY_ITEM_KEY = "ACTIVITY_ITEM_KEY";
    /**
     * VEGETARIAN_KEY holds the vegetarian week number and VEGETARIAN_TRUE holds the on/off flag.
     * Both live in PROFILE_PREFS.
     */
    private static final String VEGETARIAN_KEY = "VEGETARIAN_KEY";//PRIVATE
    private static final String VEGETARIAN_TRUE = "VEGETARIAN_TRUE";//PRIVATE
    private static final String TRACKER_SAVVY_PROMO = "TRACKER_SAVVY";//PRIVATE
    private static final String TIP_SLIDE = "TIP_SLIDE";//PRIVATE
    /**
     * Despite its name, this key stores the count written by setTotalWeightRecords. The rated flag
     * is kept under APP_RATING_DONE.
     */
    private static final String APP_RATING = "APP_RATING";//PRIVATE
    private static final String APP_RATING_DONE = "APP_RATING_DONE";//PRIVATE
    /**
     * Names the file that holds the active-diet flag and the promotion and social popup one-shot
     * flags.
     */
    private static final String DIET_PREFS = "DIET_PREFS"; //PRIVATE
    private static final String DOB_PREFS = "DOB_PREFS"; //PRIVATE
    private static final String DIET_KEY = "DIET_KEY";//PRIVATE
    private static final String RUN_SERVICE = "RUN_SERVICE";//PRIVATE
    private static final String TIME_KEY = "TIME_KEY";//PRIVATE
    private static final String GOAL_TIME_KEY = "GOAL_TIME_KEY";//PRIVATE
    private static final String TIME_PREFS_KEY = "TIME_PREFS_KEY";
    public static final String APP_LAUNCH = "APP_LAUNCH";
    public static final String BEELEADER_FIRST = "BEELEADER_FIRST";
    public static final String BEELEADER_STANDARD1 = "BEELEADER_STANDARD1";
    public static final String BEELEADER_STANDARD2 = "BEELEADER_STANDARD2";
    private static final String NEW_SMILEYS = "NEW_SMILEYS";
    private static final String NEW_SHOPPING_LIST = "NEW_SHOPPING_LIST";
    /**
     * The meal keys store floats that encode the hour before the point and the minutes as the two
     * digits after it. For example, 13.0 means 13:00 and 10.30 means 10:30, which is how
     * getStringTimeFromFloat reads them back.
     */
    public static final String BREAKFAST_KEY = "BREAKFAST_KEY";
    public static final String SNACK1_KEY = "SNACK1_KEY";
    public static final String LUNCH_KEY = "LUNCH_KEY";
    public static final String SNACK2_KEY = "SNACK2_KEY";
    public static final String DINNER_KEY = "DINNER_KEY";
    public static final String HOUR_24_KEY = "HOUR_24_KEY";
    /**
     * Mood levels are plain ints from 0 for very happy to 4 for sad.
     */
    public static final int MOOD_VERY_HAPPY = 0;
    public static final int MOOD_HAPPY = 1;
    public static final int MOOD_DONT_KNOW = 2;
    public static final int MOOD_INDIFERENT = 3;
    public static final int MOOD_SAD = 4;
    public static final String TWITTER_KEY = "TWITTER_KEY";
    public static final String TWITTER_POPUP_KEY = "TWITTER_POPUP_KEY";
    private static final String SOCIALIZED_POPUP = "SOCIALIZED_POPUP";
    public static final String ROUNDING_KEY = "ROUNDING_KEY";
    public static final String HEIGHT_UNIT = "HEIGHT_UNIT";
    private static final String TRIMIRROR = "TRIMIRROR";
    /**
     * Counter that addPageCount raises by one on each call.
     */
    private static final String PREFS_PAGE_COUNTER = "PREFS_PAGE_COUNTER";
    /**
     * This key indicates when the user downloaded and first launch the app.
     */
    private static final String PREFS_APPBRAIN_TIMESTAMP = "PREFS_APPBRAIN_TIMESTAMP";
    /**
     * This key indicates if the user accepted the policy and terms of the app.
     */
    private static final String USER_AGREEMENT = "USER_AGREEMENT";
    /**
     * Holds the millis of the first widget enable, where 0 means none has been stored.
     * saveWidgetEnabled relies on that 0.
     */
    public static final String WIDGET_ENABLED = "WIDGET_ENABLED";
    /**
     * These patterns use grouping separators and the default locale, so output such as "1,234.5",
     * or a decimal comma, cannot be parsed by Float.valueOf. The rounding helpers catch that
     * NumberFormatException and round arithmetically instead. DecimalFormat rounds HALF_EVEN by
     * default.
     */
    private static final DecimalFormat ceroDigit = new DecimalFormat("#,##0");
    private static final DecimalFormat oneDigit = new DecimalFormat("#,##0.0");
    private static final DecimalFormat twoDigits = new DecimalFormat("#,##0.00");
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static StaticPreferences mInstance;
    /**
     * Each method that uses one of these fields assigns it before reading it, so no value carries
     * over from one call to the next.
     */
    private SharedPreferences firstTime;
    private SharedPreferences caloriesNeedsPrefs;
    private SharedPreferences timestampPrefs;
    private SharedPreferences fromPickFood;
    private SharedPreferences weightPrefs;
    private SharedPreferences changeDiet;

    /**
     * The first call creates the instance and later calls return the same object. The private
     * constructor does nothing, so there is no setup a caller must run first.
     */
    public static StaticPreferences getInstance() {
        if (mInstance == null)
            mInstance = new StaticPreferences();
        return mInstance;
    }

    private StaticPreferences() {

    }

    /**
     * Returns true only after registerDiet has stored the flag. A missing key reads as false.
     * registerDiet writes the literal "DIET_KEY", which equals this constant, so both methods
     * reach the same entry.
     */
    public boolean hasActiveDiet(Context context) {
        SharedPreferences changeDiet = context.getSharedPreferences(DIET_PREFS, Context.MODE_PRIVATE);
        return changeDiet.getBoolean(DIET_KEY, false);
    }

    /**
     * One-shot check: the first call returns false and stores true, and every later call returns
     * true. This lets a caller show the promotion exactly once per install.
     */
    public boolean hasShownPromotion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DIET_PREFS, Context.MODE_PRIVATE);
        boolean promo = prefs.getBoolean("PROMO", false);
        if (!promo) {
            Editor edit = prefs.edit();
            edit.putBoolean("PROMO", true);
            edit.commit();
        }
        return promo;
    }

    /**
     * Same one-shot pattern as hasShownPromotion, but with its own key and as a static method.
     */
    public static boolean hasShownTrackerSavvyPromo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DIET_PREFS, Context.MODE_PRIVATE);
        boolean promo = prefs.getBoolean(TRACKER_SAVVY_PROMO, false);
        if (!promo) {
            Editor edit = prefs.edit();
            edit.putBoolean(TRACKER_SAVVY_PROMO, true);
            edit.commit();
        }
        return promo;
    }

    /**
     * Inverse one-shot: the first call returns true and flips the stored flag to false, and later
     * calls return false. setProfileFirstTime clears the same flag without reading it.
     */
    public boolean isProfileFirstTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CALORIES_PREFS, Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean("PROFILE", true);
        if (first) {
            Editor edit = prefs.edit();
            edit.putBoolean("PROFILE", false);
            edit.commit();
        }
        return first;
    }

    /**
     * Writes the same "PROFILE" flag that isProfileFirstTime reads, so after this call that method
     * returns false.
     */
    public void setProfileFirstTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CALORIES_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putBoolean("PROFILE", false);
        edit.commit();
    }

    /**
     * Read-only: it stays true until setIsFirstTime is called. Unlike the other first-time checks,
     * it does not clear itself.
     */
    public boolean isFirstTime(Context context) {
        firstTime = context.getSharedPreferences(CALORIES_PREFS, Context.MODE_PRIVATE);
        return firstTime.getBoolean(FIRST_TIME_KEY, true);
    }

    /**
     * One-shot: returns true once, then false from then on.
     */
    public boolean isFirstTimeSmileys(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CALORIES_PREFS, Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean(NEW_SMILEYS, true);
        if (first) {
            Editor editor = prefs.edit();
            editor.putBoolean(NEW_SMILEYS, false);
            editor.commit();
        }
        return first;
    }

    /**
     * One-shot under NEW_SHOPPING_LIST: true on the first call only.
     */
    public boolean isFirstTimeShoppingMessage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CALORIES_PREFS, Context.MODE_PRIVATE);
        boolean first = prefs.getBoolean(NEW_SHOPPING_LIST, true);
        if (first) {
            Editor editor = prefs.edit();
            editor.putBoolean(NEW_SHOPPING_LIST, false);
            editor.commit();
        }
        return first;
    }

    public void setIsFirstTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(CALORIES_PREFS, Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(FIRST_TIME_KEY, false);
        editor.commit();
    }

    /**
     * Overwrites any earlier value. Only getTimestamp reads this key.
     */
    public void setTimestamp(Context context, long time) {
        timestampPrefs = context.getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE);
        Editor editor = timestampPrefs.edit();
        editor.putLong(TIMESTAMP_KEY, time);
        editor.commit();
    }

    /**
     * The default is the current time, so when nothing was saved the caller gets "now". An elapsed
     * time measured from it comes out near zero rather than huge.
     */
    public long getTimestamp(Context context) {
        timestampPrefs = context.getSharedPreferences(TIME_PREFS, Context.MODE_PRIVATE);
        return timestampPrefs.getLong(TIMESTAMP_KEY, System.currentTimeMillis());
    }

    /**
     * The localized not_available string serves as the default. A missing key, or a stored value
     * equal to that text, both return null, so callers need only a null check.
     */
    public String getItemFromPick(Context context) {
        String returnStr = null;
        String na = context.getString(R.string.not_available);
        fromPickFood = context.getSharedPreferences(ACTIVITY_ITEM, Context.MODE_PRIVATE);
        returnStr = fromPickFood.getString(ACTIVITY_ITEM_KEY, na);
        if (returnStr.equals(na)) {
            return null;
        }
        return returnStr;
    }

    /**
     * Overwrites the previous selection. Passing null removes the key through Editor.putString,
     * after which getItemFromPick returns null.
     */
    public void saveItemSelected(Context context, String save) {
        SharedPreferences infoActivities = context.getSharedPreferences(ACTIVITY_ITEM, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = infoActivities.edit();
        prefsEditor.putString(ACTIVITY_ITEM_KEY, save);
        prefsEditor.commit();
    }

    /**
     * The value should be one of the localized kilogram or pound strings. The weight helpers treat
     * anything else as stones.
     */
    public void saveUnitWeight(Context context, String weight) {
        weightPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = weightPrefs.edit();
        editor.putString(UNIT_PREFS, weight);
        editor.commit();
    }

    /**
     * A stored unit always wins. The country default is used only when none is saved: pound for GB
     * or US, and kilogram for any other code. The default is computed on every call, even when a
     * stored value will be returned.
     */
    public String getWeightUnit(Context context) {
        weightPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultUnit = null;
        final String countryCode = TelephonyUtils.getCountryCode(context);
        if (countryCode.equalsIgnoreCase("GB")) {//Great britain(united kingdom)
            defaultUnit = context.getString(R.string.pound);
        } else if (countryCode.equalsIgnoreCase("US")) {
            defaultUnit = context.getString(R.string.pound);
        } else {
            defaultUnit = context.getString(R.string.kilogram);
        }
        return weightPrefs.getString(UNIT_PREFS, defaultUnit);
    }

    /**
     * Same storage scheme as saveUnitWeight, under HEIGHT_UNIT in the default preferences.
     */
    public void saveUnitHeight(Context context, String heightUnit) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putString(HEIGHT_UNIT, heightUnit);
        editor.commit();
    }

    /**
     * Falls back to feet for GB or US and to meters otherwise. It logs the computed default before
     * returning the stored value or that default.
     */
    public String getHeightUnit(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String defaultUnit = null;
        final String countryCode = TelephonyUtils.getCountryCode(context);
        if (countryCode.equalsIgnoreCase("GB")) {//Great britain(united kingdom)
            defaultUnit = context.getString(R.string.feet);
        } else if (countryCode.equalsIgnoreCase("US")) {
            defaultUnit = context.getString(R.string.feet);
        } else {
            defaultUnit = context.getString(R.string.meters);
        }
        Logcat.LogInfo("Preferences", "defaultUnit: " + defaultUnit);
        return prefs.getString(HEIGHT_UNIT, defaultUnit);
    }

    /**
     * The default is the round_to_decimal string, so this returns false until the stored choice
     * equals round_number, compared ignoring case.
     */
    public boolean getRoundLbs(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String round = prefs.getString(ROUNDING_KEY, context.getString(R.string.round_to_decimal));
        return round.equalsIgnoreCase(context.getString(R.string.round_number));
    }

    /**
     * Sets the flag that hasActiveDiet reads. No method in this class clears it.
     */
    public void registerDiet(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DIET_PREFS, Context.MODE_PRIVATE);
        Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("DIET_KEY", true);
        prefsEditor.commit();
    }


	public void saveDateOfBirth(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(WEIGHT_PREFS, Context.MODE_PRIVATE);
		Editor prefsEditor = prefs.edit();
		prefsEditor.putLong(DOB_PREFS, time);
		prefsEditor.commit();
	}
	
	/**
	 * When no date has been saved, this fixed fallback is returned.
	 */
	public long getDateOfBirth(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(WEIGHT_PREFS, Context.MODE_PRIVATE);
		long defaultDateOfBirth = 339393600000L;
		return prefs.getLong(DOB_PREFS, defaultDateOfBirth);
	}

    /**
     * Time and weight go in one commit, so they are written together. getLastWeight and
     * getLastWeightTime read them back.
     */
    public void saveWeightAndTime(Context context, float weight, long time) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putLong(TIME_KEY, time);
        edit.putFloat(WEIGHT_KEY, weight);
        edit.commit();
    }

    /**
     * Returns 0 when nothing is saved. getBMI then gives 0, since 0 divided by any nonzero height
     * is 0.
     */
    public float getLastWeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getFloat(WEIGHT_KEY, 0);
    }

    public long getLastWeightTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(TIME_KEY, 0);
    }

    /**
     * Goal weight and its time are written together in PROFILE_PREFS, separately from the current
     * weight pair.
     */
    public void saveGoalWeightAndTime(Context context, float weight, long time) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putLong(GOAL_TIME_KEY, time);
        edit.putFloat(GOAL_WEIGHT_KEY, weight);
        edit.commit();
    }

    public float getGoalWeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getFloat(GOAL_WEIGHT_KEY, 0);
    }

    public long getGoalWeightTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getLong(GOAL_TIME_KEY, 0);
    }

    public void saveHeight(Context context, float height) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putFloat(HEIGHT_KEY, height);
        edit.commit();
    }

    /**
     * Returns 0 when unset. Both BMI methods treat a 0 height as "no BMI" and return 0.
     */
    public float getHeight(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getFloat(HEIGHT_KEY, 0);
    }

    public void saveGender(Context context, String gender) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(GENDER_KEY, gender);
        edit.commit();
    }

    /**
     * The default is the literal "Female", not a resource string. Callers that compare against
     * localized text would not match it.
     */
    public String getGender(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(GENDER_KEY, "Female");
    }

    public void saveLivestyle(Context context, String livestyle) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(LIVESTYLE_KEY, livestyle);
        edit.commit();
    }

    /**
     * The default is the literal "Sedentary", used the same way as the gender default.
     */
    public String getLivestyle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(LIVESTYLE_KEY, "Sedentary");
    }

    /**
     * Only ever sets the flag to true. No method here sets it back.
     */
    public void saveTermsConditions(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TC, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putBoolean(ACCEPTED, true);
        edit.commit();
    }

    public boolean hasAcceptedTC(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TC, Context.MODE_PRIVATE);
        return prefs.getBoolean(ACCEPTED, false);
    }

    public void saveLastTip(Context context, int index) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putInt(TIP_KEY, index);
        edit.commit();
    }

    /**
     * Defaults to 1 when no tip index was saved.
     */
    public int getLastTip(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(TIP_KEY, 1);
    }

    /**
     * Divides the stored weight by the stored height squared and rounds to one decimal. For
     * example, 70 and 1.75 give 22.857, then 22.9. A zero height returns 0 instead of the Infinity
     * or NaN that float division by zero yields.
     */
    public float getBMI(Context context) {
        float bmi = 0;
        float w = getLastWeight(context);
        float h = getHeight(context);
        if (h != 0) {
            bmi = w / (h * h);
            return roundToOneDigit(bmi);
        } else {
            return bmi;
        }
    }

    /**
     * Same formula as getBMI, but with a caller-supplied weight and the stored height. For
     * example, 80 with a height of 1.75 gives 26.1.
     */
    public float getCalculatedBMI(Context context, float weight) {
        float bmi = 0;
        float h = getHeight(context);
        if (h != 0) {
            bmi = weight / (h * h);
            return roundToOneDigit(bmi);
        }
        return bmi;
    }

    public void saveDietWeek(Context context, int week) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putInt(WEEK_KEY, week);
        edit.commit();
    }

    /**
     * Defaults to week 1 when nothing was saved.
     */
    public int getDietWeek(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(WEEK_KEY, 1);
    }


    public void saveSpinnerPosition(Context context, int pos) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putInt(POSITION_KEY, pos);
        edit.commit();
    }

    /**
     * Defaults to position 0 when unset.
     */
    public int getSpinnerPosition(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(POSITION_KEY, 0);
    }

    /**
     * Read from the TC file. Defaults to 1 when setDBVersion has never run.
     */
    public int getDBVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TC, Context.MODE_PRIVATE);
        return prefs.getInt(DB_VERSION, 1);
    }


    public void setDBVersion(Context context, int version) {
        SharedPreferences prefs = context.getSharedPreferences(TC, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putInt(DB_VERSION, version);
        edit.commit();
    }

    public void setIsVegetarian(Context context, boolean isVeg) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putBoolean(VEGETARIAN_TRUE, isVeg);
        edit.commit();
    }

    /**
     * Reads VEGETARIAN_TRUE, which is the flag, not VEGETARIAN_KEY. Defaults to false.
     */
    public boolean isVegetarian(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(VEGETARIAN_TRUE, false);
    }

    /**
     * The week number is kept under VEGETARIAN_KEY, with 201 returned when none is saved.
     */
    public int getVegetarianWeek(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(VEGETARIAN_KEY, 201);
    }

    public void setVegetarianWeek(Context context, int number) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putInt(VEGETARIAN_KEY, number);
        edit.commit();
    }

    /**
     * Kept in the default preferences, unlike most profile values. The caller supplies the new
     * count.
     */
    public static void saveSlideTipLaunches(Context context, int number) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putInt(TIP_SLIDE, number);
        editor.commit();
    }

    public static int getSlideTipLaunches(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(TIP_SLIDE, 0);
    }

    /**
     * Stored under the APP_RATING key, which getTotalWeightRecords reads back.
     */
    public void setTotalWeightRecords(Context context, int number) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putInt(APP_RATING, number);
        edit.commit();
    }

    public int getTotalWeightRecords(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getInt(APP_RATING, 0);
    }

    /**
     * Writes APP_RATING_DONE, which hasRatedApp reads back.
     */
    public void setHasRated(Context context, boolean rated) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putBoolean(APP_RATING_DONE, rated);
        edit.commit();
    }

    public boolean hasRatedApp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(APP_RATING_DONE, false);
    }

    /**
     * One-shot: the first call returns false and records true, so a caller can start its work only
     * once per install.
     */
    public boolean hasRunService(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE);
        boolean hasRun = prefs.getBoolean(RUN_SERVICE, false);
        if (!hasRun) {
            Editor editor = prefs.edit();
            editor.putBoolean(RUN_SERVICE, true);
            editor.commit();
        }
        return hasRun;
    }

    /**
     * Helper method to save breakfast time in SharedPreferences.
     *
     * @param context
     * @param time    time selected by the user.
     */
    public static void saveBreakfastTime(Context context, float time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        // Stored using the hour-point-minutes encoding described at BREAKFAST_KEY.
        editor.putFloat(BREAKFAST_KEY, time);
        editor.commit();
    }

    /**
     * Helper method to get breakfast time in SharedPreferences
     *
     * @param context
     * @return time, if there's any time stored in SharedPreferences, otherwise default time(7:00).
     */
    public static float getBreakfastTime(Context context) {
        // 7.0 decodes as hour 7 and minute 0.
        final float defaultTime = 7.0f;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(BREAKFAST_KEY, defaultTime);
    }

    /**
     * Helper method to save the first snack time in SharedPreferences.
     *
     * @param context
     * @param time    time selected by the user.
     */
    public static void saveSnack1Time(Context context, float time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putFloat(SNACK1_KEY, time);
        editor.commit();
    }

    /**
     * Get the first snack time stored in SharedPreferences.
     *
     * @param context
     * @return time, if there's any time in SharedPreferences, otherwise, default time(10:30)
     */
    public static float getSnack1Time(Context context) {
        // 10.30f is read as 10:30 by getStringTimeFromFloat, not as 10.3 hours. The digits after
        // the point are minutes.
        final float defaultTime = 10.30f;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(SNACK1_KEY, defaultTime);
    }

    /**
     * Helper method to save the time for having lunch in SharedPreferences.
     *
     * @param context
     * @param time    time selected by the user.
     */
    public static void saveLunchTime(Context context, float time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putFloat(LUNCH_KEY, time);
        editor.commit();
    }

    /**
     * Return the time for having lunch that's stored in SharedPreferences, or default
     * time if there's none.
     *
     * @param context
     * @return time, if there's any, otherwise, the default time(13:00).
     */
    public static float getLunchTime(Context context) {
        // 13.0 decodes as 13:00.
        final float defaultTime = 13.0f;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(LUNCH_KEY, defaultTime);
    }

    /**
     * Save the second snack time in SharedPreferences.
     *
     * @param context
     * @param time    time selected by the user.
     */
    public static void saveSnack2Time(Context context, float time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putFloat(SNACK2_KEY, time);
        editor.commit();
    }

    /**
     * Get the second snack time from SharedPreferences.
     *
     * @param context
     * @return time, if there's any time stored in SharedPreferences, otherwise, the default
     *         time(16:00).
     */
    public static float getSnack2Time(Context context) {
        // 16 decodes as 16:00.
        final float defaultTime = 16f;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(SNACK2_KEY, defaultTime);
    }

    /**
     * Save the time to have dinner in SharedPreferences.
     *
     * @param context
     * @param time    time, selected by the user.
     */
    public static void saveDinnerTime(Context context, float time) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putFloat(DINNER_KEY, time);
        editor.commit();
    }

    /**
     * Get the dinner time from SharedPreferences.
     *
     * @param context
     * @return time, if there's any stored in the SharedPreferences, otherwise, the default time
     *(20:00)
     */
    public static float getDinnerTime(Context context) {
        // 20 decodes as 20:00.
        final float defaultTime = 20f;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getFloat(DINNER_KEY, defaultTime);
    }

    /**
     * Helper method to save the number of launches of every activities in SharedPreferences.
     *
     * @param context
     */
    public static void saveAppLaunches(Context context, int number) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        // Overwrites the stored value with the given number. Any counting is done by the caller.
        editor.putInt(APP_LAUNCH, number);
        editor.commit();
    }

    /**
     * Helper method to get the number of times that a resource of the app was launched.
     *
     * @param context
     * @return the number of launches of the activity.
     */
    public static int getAppLaunches(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(APP_LAUNCH, 0);
    }

    /**
     * Helper method to check whether the user chose 24 hours setting for the app.
     *
     * @param context
     * @return the status of the setting, true if 24 hours was chosen, false if the
     * user chose AM/PM setting.
     */
    public static boolean is24HoursSetting(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the user has never stored a choice.
        return prefs.getBoolean(HOUR_24_KEY, true);
    }

    /**
     * Helper method to save a timestamp when the user enables widget feature.
     *
     * @param context
     */
    public static void saveWidgetEnabled(Context context, long millis) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long timestamp = prefs.getLong(WIDGET_ENABLED, 0);
        // Writes only while the stored value is 0, so the first enable time is kept and later
        // calls change nothing.
        if (timestamp == 0) {
            Editor editor = prefs.edit();
            editor.putLong(WIDGET_ENABLED, millis);
            editor.commit();
        }
    }

    /**
     * Get the timestamp indicating when the widget was enabled for the first time.
     *
     * @param context
     * @return timestamp, if there is one, or current time in milliseconds.
     */
    public static long getWidgetTimestamp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the current time when no enable time is stored.
        return prefs.getLong(WIDGET_ENABLED, System.currentTimeMillis());
    }

    /**
     * Helper method to know whether Twitter is enabled.
     *
     * @param context
     * @return the status of the Twitter setting.
     */
    public static boolean isTwitterEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until setTwitterEnable stores true.
        return prefs.getBoolean(TWITTER_KEY, false);
    }

    /**
     * Helper method to enable Twitter by user's demand.
     *
     * @param context
     * @param enabled, if the user chose to enable Twitter on posts that the app sends to Twitter.
     */
    public static void setTwitterEnable(Context context, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean(TWITTER_KEY, enabled);
        editor.commit();
    }

    /**
     * Helper method to know whether Twitter popup was shown.
     *
     * @param context
     * @return the status of the confirmation for Twitter.
     */
    public static boolean isTwitterPopupShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until setTwitterPopup stores a value.
        return prefs.getBoolean(TWITTER_POPUP_KEY, false);
    }

    /**
     * Helper method to set that the Twitter popup was accepted or rejected by the user.
     *
     * @param context
     * @param enabled, if user accepted this setting, false if the user rejected this setting.
     */
    public static void setTwitterPopup(Context context, boolean enabled) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean(TWITTER_POPUP_KEY, enabled);
        editor.commit();
    }

    /**
     * Helper method to know whether the social media popup was shown to the user.
     *
     * @param context
     * @return the status of showing the social media popup to the user.
     */
    public static boolean hasShownSocializedPopup(Context context) {
        // One-shot in DIET_PREFS: the first call returns false and records true, and every later
        // call returns true.
        SharedPreferences prefs = context.getSharedPreferences(DIET_PREFS, Context.MODE_PRIVATE);
        boolean shown = prefs.getBoolean(SOCIALIZED_POPUP, false);
        if (!shown) {
            Editor edit = prefs.edit();
            edit.putBoolean(SOCIALIZED_POPUP, true);
            edit.commit();
        }
        return shown;
    }

    /**
     * Helper method to get a string of time from a float value.
     *
     * @param time, to be converted into string
     * @return the time.
     */
    public static String getStringTimeFromFloat(float time) {
        String timeStr = null;
        // Floats such as 10.30f are held only approximately. Adding .0001 before truncating keeps
        // a value stored just under its minutes from losing one. For example, 10.30f becomes about
        // 10.3001, giving hour 10 and minute 30.
        time += .0001;
        int hour = (int) time;
        // The minutes are the fraction times 100, truncated. So 10.3001 gives (int)(30.01) = 30,
        // and 13.0 gives 0.
        int minute = (int) ((time - hour) * 100);
        // The hour and minute each pass through BaseActivity.pad and are joined with a colon.
        timeStr = BaseActivity.pad(hour) + ":" + BaseActivity.pad(minute);
        return timeStr;
    }

    /**
     * Helper method to round a number into ceros decimal.
     *
     * @param f, number to be rounded.
     * @return the number rounded.
     */
    public static int roundToCeroDigit(float f) {
        int r;
        try {
            // DecimalFormat rounds HALF_EVEN, so 154.32 becomes "154" and then 154, while 2.5
            // becomes "2".
            r = (int) (float) Float.valueOf(ceroDigit.format(f));
        } catch (NumberFormatException e) {
            // Reached when the formatted text will not parse, such as "1,235" for 1234.6. This
            // path rounds half up: 1234.6 + 0.5 truncates to 1235.
            r = (int) (f + 0.5);
        }
        return r;
    }

    /**
     * Helper method to round a number in one decimal.
     *
     * @param f, number to be rounded.
     * @return the number rounded.
     */
    public static float roundToOneDigit(float f) {
        float r;
        try {
            // For example, 22.857 formats as "22.9" and parses to 22.9f.
            r = Float.valueOf(oneDigit.format(f));
        } catch (NumberFormatException e) {
            // Reached for grouped or comma-decimal text. For example, 1234.56 becomes (int)12346.1
            // / 10 = 1234.6.
            r = ((int) (float) (f * 10 + 0.5)) / 10f;
        }
        return r;
    }

    /**
     * Helper method to round a number in two decimals.
     *
     * @param f, number to be rounded.
     * @return the number rounded.
     */
    public static float roundToTwoDigits(float f) {
        float r;
        try {
            // For example, 154.328 formats as "154.33" and parses to 154.33f.
            r = Float.valueOf(twoDigits.format(f));
        } catch (NumberFormatException e) {
            // Same fallback as roundToOneDigit, scaled by 100. For example, 1234.567 gives 123457
            // / 100 = 1234.57.
            r = ((int) (float) (f * 100 + 0.5)) / 100f;
        }
        return r;
    }

    public static String convertMeterToFeetInches(float value) {
        // Multiplies by inches per metre. Feet and leftover inches are then both truncated. For
        // example, 1.75 gives 68.9 inches, so 5 feet and 8 inches, and the result is "5'8". Only
        // the log line adds a second mark.
        float inches = (float) (value * 39.370078740157474);
        int ft = (int) (inches / 12);
        int in = (int) (inches % 12);
        Log.d("HEIGHT", ft + "'" + in + "''");
        return ft + "'" + in;
    }

    public static float convertFeetInchesToMeter(int feet, int inches) {
        // Uses 0.3048 m per foot and 0.0254 m per inch. For example, 5 and 8 give 1.524 + 0.2032 =
        // 1.7272. Converting 1.75 to "5'8" and back therefore returns 1.7272, because the fraction
        // of an inch was dropped.
        return (float) (feet * 0.3048 + inches * (.0254));
    }

    /**
     * Helper method to convert from kg to lbs.
     *
     * @param weight, weight in kilograms.
     * @param roundLbs , with user's preference was set to round up.
     * @return the converted weight
     */
    public static float convertFromKg(String key, float weight, Context context, boolean roundLbs) {
        float result = 0;
        // The unit key is matched ignoring case against the localized kilogram and pound strings.
        // Any other key falls through to the stones branch.
        if (key.equalsIgnoreCase(context.getString(R.string.kilogram))) {
            result = roundToOneDigit(weight);
        } else if (key.equalsIgnoreCase(context.getString(R.string.pound))) {
            // Pounds are kg times 2.2046225, then rounded to a whole number or one decimal. For
            // example, 70 kg gives 154.32, which becomes 154 or 154.3.
            result = weight * 2.2046225f;
            if (roundLbs) {
                result = roundToCeroDigit(result);
            } else {
                result = roundToOneDigit(result);
            }
        } else {
            // Stones are kg times 0.15747304, rounded to one decimal. For example, 70 kg gives
            // 11.02, which becomes 11.0.
            result = roundToOneDigit(weight * 0.15747304f);
        }
        return result;
    }

    /**
     * Helper method to convert from lbs to kg.
     *
     * @param weight
     * @return
     */
    public static float convertToKg(String weightKey, float weight, Context context) {
        // Kilogram input is returned unchanged and no result is rounded. For example, 154 lb times
        // 0.45359236 gives 69.85, and 11 st times 6.350293 gives 69.85.
        if (!weightKey.equalsIgnoreCase(context.getString(R.string.kilogram))) {
            if (weightKey.equalsIgnoreCase(context.getString(R.string.pound))) {
                weight *= 0.45359236f;
            } else {
                weight *= 6.350293f;
            }
        }
        return weight;
    }

    public static String parseCovertedWeight(String key, float weight, Context context,
            boolean roundLbs) {
        String convertedWeight = null;
        // Appends a suffix without rounding the number. For example, 70.25 kg becomes "70.25 Kg".
        if (key.equalsIgnoreCase(context.getString(R.string.kilogram))) {
            convertedWeight = weight + KG;
        } else if (key.equalsIgnoreCase(context.getString(R.string.pound))) {
            if (roundLbs) {
                // The cast truncates rather than rounds, so 154.7 becomes "154 lbs".
                int temp = (int) weight;
                convertedWeight = temp + LBS;
            } else {
                convertedWeight = weight + LBS;
            }
        } else {
            // The stones suffix comes from the R.string.stone resource, not the STONES constant,
            // so any spacing depends on that resource.
            convertedWeight = weight + context.getString(R.string.stone);
        }
        return convertedWeight;
    }

    public static String parseCovertedWeightChart(String key, float weight, Context context) {
        String convertedWeight = null;
        if (key.equalsIgnoreCase(context.getString(R.string.kilogram))) {
            convertedWeight = weight + KG;
        } else if (key.equalsIgnoreCase(context.getString(R.string.pound))) {
            // In the chart label, pounds are always truncated to whole numbers, whatever the
            // rounding setting.
            int temp = (int) weight;
            convertedWeight = temp + LBS;
        } else {
            // Stones use the short " St" suffix here, unlike the other label helpers.
            convertedWeight = weight + " St";
        }
        return convertedWeight;
    }

    /**
     * Returns only the suffix for a unit key. Any key that is neither kilogram nor pound gives
     * STONES.
     */
    public static String matchWeightKey(String key, Context context) {
        String convertedWeight = null;
        if (key.equalsIgnoreCase(context.getString(R.string.kilogram))) {
            convertedWeight = KG;
        } else if (key.equalsIgnoreCase(context.getString(R.string.pound))) {
            convertedWeight = LBS;
        } else {
            convertedWeight = STONES;
        }
        return convertedWeight;
    }

    /**
     * Static form of the BMI formula with explicit values. For example, 70 and 1.75 give 22.9, and
     * a zero height returns 0.
     */
    public static float getBMI(float w, float h) {
        float bmi = 0;
        if (h != 0) {
            bmi = w / (h * h);
            return roundToOneDigit(bmi);
        } else
            return bmi;
    }

    public static void saveHasShownTrimirror(Context context, boolean shown) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor edit = prefs.edit();
        edit.putBoolean(TRIMIRROR, shown);
        edit.commit();
    }

    /**
     * Defaults to false until saveHasShownTrimirror stores true.
     */
    public static boolean hasShownTrimirror(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(TRIMIRROR, false);
    }

    public static String roundFromWeightKey(String key, float weight, boolean roundLbs,
            Context context) {
        String roundedWeight = null;
        // Rounds before labelling: kilograms and stones to one decimal, and pounds to two decimals
        // or a truncated whole number. For example, 154.328 gives "154.33 lbs", or "154 lbs" when
        // roundLbs is set.
        if (key.equalsIgnoreCase(context.getString(R.string.kilogram))) {
            roundedWeight = roundToOneDigit(weight) + KG;
        } else if (key.equalsIgnoreCase(context.getString(R.string.pound))) {
            if (roundLbs) {
                int temp = (int) weight;
                roundedWeight = temp + LBS;
            } else {
                roundedWeight = roundToTwoDigits(weight) + LBS;
            }
        } else {
            roundedWeight = roundToOneDigit(weight) + STONES;
        }
        return roundedWeight;
    }

    /**
     * Overwrites any earlier value with the given timestamp. No check keeps the first one.
     */
    public static void setAppBrainTimestamp(Context context, long timestamp) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(PREFS_APPBRAIN_TIMESTAMP, timestamp);
        prefsEditor.commit();
    }

    public static long getAppBrainTimestamp(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no timestamp was ever saved.
        return prefs.getLong(PREFS_APPBRAIN_TIMESTAMP, 0);
    }

    public static boolean isPocketChangeEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The stored preference is an opt-out whose key comes from a string resource. The feature
        // therefore counts as enabled unless that value is true.
        boolean isOptout = prefs.getBoolean(context.getString(R.string.prefs_pocket_change), false);
        return !isOptout;
    }

    public static boolean hasAcceptedUserAgreement(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until setAcceptedUserAgreement stores true.
        final boolean hasAccepted = prefs.getBoolean(USER_AGREEMENT, false);
        return hasAccepted;
    }

    public static void setAcceptedUserAgreement(Context context, boolean accepted) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = prefs.edit();
        editor.putBoolean(StaticPreferences.USER_AGREEMENT, accepted);
        editor.commit();
    }

    /**
     * One-shot per key: returns true on the first call for a given key and then stores false. Each
     * BEELEADER_* constant, or any other key, therefore gets its own single true.
     */
    public static boolean isBeeleaderFirstTime(Context context, String beeleaderKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isFirstTime = prefs.getBoolean(beeleaderKey, true);
        if (isFirstTime) {
            Editor editor = prefs.edit() ;
            editor.putBoolean(beeleaderKey, false);
            editor.commit();
        }
        return isFirstTime;
    }

    public static void addPageCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the count, adds one and writes it back. Starting from the default 0, the first
        // call stores 1.
        final int currentCount = prefs.getInt(PREFS_PAGE_COUNTER, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putInt(PREFS_PAGE_COUNTER, currentCount + 1);
        prefsEditor.commit();
    }

    /**
     * Returns 0 when addPageCount has never run.
     */
    public static int getPageCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(PREFS_PAGE_COUNTER, 0);
    }
}
