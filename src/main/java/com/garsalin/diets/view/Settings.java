/*
 * Builds and runs a settings screen entirely in code: weight and height units, a pound rounding
 * list, a 24-hour toggle, a store link, five meal times used by the meal widget, and two email
 * actions. createPreferenceHierarchy returns a fresh preference tree, and the screen is replaced
 * with a new tree after unit changes, the 24-hour click and each saved meal time, so summaries are
 * recomputed from stored values rather than patched in place. Meal times travel as hour.minute
 * floats. A click loads one into mHour and mMinute and raises an isEditing flag. The shared time
 * picker listener writes the picked values back, and updateTimeDisplay saves the float for the
 * flagged meal, refreshes the widget and rebuilds the screen. Unit changes are written to default
 * shared preferences and mirrored into the ProfileModel singleton.
 */
package com.garsalin.diets.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garsalin.common.app_store.StaticConfig;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.common.StaticPreferences;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.ProfileModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Settings extends PreferenceActivity {

  static final String BOX_EXTRA = "BOX_EXTRA";
  static final String BOX_TYPE = "BOX_TYPE";
  static final int TYPE_WEIGHT = 1;
  static final int TYPE_GOAL = 2;
  /**
   * Reassigned to the default shared preferences on each unit commit; it holds nothing else
   * between calls.
   */
  SharedPreferences customPref;
  boolean CheckboxPreference;
  String ListPreference, editTextPreference, ringtonePreference,secondEditTextPreference;
  private static final String TAG = "Settings";
  /**
   * Display name of each weight unit mapped to its key string; filled by loadTable during
   * onCreate.
   */
  private HashMap<String, String> lookupTable;
  /**
   * Kilograms per one unit of each weight unit, keyed by display name; filled by loadWeightTable
   * during onCreate.
   */
  private HashMap<String, Double> weightUnitsMap;

  /**
   * Hour and minute shared by setMinuteHourValues, the time picker dialogs, mTimeSetListener and
   * getConvertedFloat; together they carry one meal's time from the click to the save.
   */
  private int mHour;
  private int mMinute;

  /**
   * Marks which meal the open picker belongs to. Each meal click clears the flags that
   * updateTimeDisplay checks before its own and sets its own. The clicked meal is then the first
   * true flag in that chain, even if a canceled dialog left a later flag set. updateTimeDisplay
   * clears the flag it acts on.
   */
  private boolean isEditingBreakfast = false;
  private boolean isEditingSnack1 = false;
  private boolean isEditingLunch = false;
  private boolean isEditingSnack2 = false;
  private boolean isEditingDinner = false;

  /**
   * Ids passed to showDialog; onCreateDialog builds the same picker for each, so the meal that
   * gets saved is decided by the flags, not by the id.
   */
  private static final int TIME_DIALOG_BREAKFAST_ID = 1;
  private static final int TIME_DIALOG_SNACK1_ID = 2;
  private static final int TIME_DIALOG_LUNCH_ID = 3;
  private static final int TIME_DIALOG_SNACK2_ID = 4;
  private static final int TIME_DIALOG_DINNER_ID = 5;

  /**
   * Line separator used when building the email bodies.
   */
  private static final String NL = "\n";

  /**
   * Both lookup tables are filled before the preference tree is built, then the visit is tracked
   * as the settings page and the new tree becomes the screen.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    loadTable();
    loadWeightTable();
    UsageTracker.getInstance(this.getApplication()).trackPageView("settings");
    setPreferenceScreen(createPreferenceHierarchy());
  }

  /**
   * Stores the weight unit under unitPref with a synchronous commit, so the value is on disk
   * before the listener goes on to rebuild the screen.
   */
  private void commitUnitChange(String toSave) {
    customPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = customPref.edit();

    editor.putString("unitPref", toSave);
    editor.commit();
  }

  /**
   * Same as commitUnitChange, but for the HEIGHT_UNIT key.
   */
  private void commitHeightUnitChanged(String toSave) {
    customPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    SharedPreferences.Editor editor = customPref.edit();

    editor.putString("HEIGHT_UNIT", toSave);
    editor.commit();
  }

  /**
   * Creates a new root screen with every category and listener on each call. Callers replace the
   * whole screen with the result instead of updating single items, which is how summaries such as
   * meal times show saved changes.
   */
  private PreferenceScreen createPreferenceHierarchy() {
    // Root
    PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

    // Unit preferences
    PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
    inlinePrefCat.setTitle(R.string.units);
    root.addPreference(inlinePrefCat);

    // Weight unit preference
    ListPreference listPref = new ListPreference(this);
    listPref.setTitle(getResources().getString(R.string.weight_unit));
    listPref.setDialogTitle(getResources().getString(R.string.prefered_weight_unit));
    listPref.setSummary(getResources().getString(R.string.choose_prefered_weight_unit));
    // The key matches the one commitUnitChange writes, and entries and values come from the same
    // array, so the stored value is the displayed unit name.
    listPref.setKey("unitPref");
    listPref.setEntries(R.array.weight_spinner);
    listPref.setEntryValues(R.array.weight_spinner);

    listPref
            .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

              // A ListPreference stores its own value only after this listener returns true, so
              // the unit is committed here first. The rebuild that follows runs against the
              // committed unit, which decides whether the rounding category appears.
              // updateWeightRecord runs last with the same string.
              @Override
              public boolean onPreferenceChange(Preference preference, Object newValue) {
                Log.d(TAG, "weight unit preferences changed");
                commitUnitChange(newValue.toString());
                ProfileModel.getInstance().setWeightUnit(newValue.toString());
                setPreferenceScreen(createPreferenceHierarchy());
                updateWeightRecord(newValue.toString());
                return true;
              }

            });

    inlinePrefCat.addPreference(listPref);

    ListPreference prefs = new ListPreference(this);
    prefs.setTitle(getResources().getString(R.string.height_unit));
    prefs.setDialogTitle(getResources().getString(R.string.prefered_height_unit));
    prefs.setSummary(getResources().getString(R.string.choose_prefered_height_unit));
    prefs.setKey("HEIGHT_UNIT");
    prefs.setEntries(R.array.height_spinner);
    prefs.setEntryValues(R.array.height_spinner);
    prefs.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

      // Follows the weight listener's order: persist, update the profile, rebuild, then recompute
      // the profile's height text through updateHeightRecord.
      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
        commitHeightUnitChanged(newValue.toString());
        ProfileModel.getInstance().setHeightUnit(newValue.toString());
        setPreferenceScreen(createPreferenceHierarchy());
        updateHeightRecord(newValue.toString());
        return true;
      }

    });

    inlinePrefCat.addPreference(prefs);

    // The rounding category is added only when the current weight unit equals the pound string,
    // compared without regard to case; for any other unit it is absent from the tree.
    String weightUnit = StaticPreferences.getInstance().getWeightUnit(this);
    if (weightUnit.equalsIgnoreCase(getString(R.string.pound))) {
      PreferenceCategory roundingPreferenceCat = new PreferenceCategory(this);
      roundingPreferenceCat.setTitle(getResources().getString(R.string.rounding_options));
      root.addPreference(roundingPreferenceCat);

      ListPreference preference = new ListPreference(this);
      preference.setTitle(getResources().getString(R.string.lbs_rounding));
      preference.setDialogTitle(getResources().getString(R.string.preferred_lbs_rounding));
      preference.setSummary(getResources().getString(R.string.choose_lbs_rounding));
      preference.setKey("ROUNDING_KEY");
      // This default applies under ROUNDING_KEY until the user picks another rounding entry.
      preference.setDefaultValue(getResources().getString(R.string.round_to_decimal));
      preference.setEntries(R.array.rounding_spinner);
      preference.setEntryValues(R.array.rounding_spinner);
      roundingPreferenceCat.addPreference(preference);
    }

    PreferenceCategory displayPreferenceCat = new PreferenceCategory(this);
    displayPreferenceCat.setTitle(getString(R.string.display_settings));
    root.addPreference(displayPreferenceCat);

    CheckBoxPreference use24HourFormatCbPreference = new CheckBoxPreference(this);
    use24HourFormatCbPreference.setTitle(getString(R.string.use_24_hour));
    use24HourFormatCbPreference.setSummary(getString(R.string.preferred_time_format));
    use24HourFormatCbPreference.setKey("HOUR_24_KEY");
    use24HourFormatCbPreference.setDefaultValue(true);
    use24HourFormatCbPreference
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              // A checkbox preference toggles and stores its new value before its click listener
              // runs, so rebuilding here formats the meal summaries again with the new setting.
              // Returning false lets normal click handling continue.
              @Override
              public boolean onPreferenceClick(Preference preference) {
                setPreferenceScreen(createPreferenceHierarchy());
                return false;
              }
            });

    displayPreferenceCat.addPreference(use24HourFormatCbPreference);

    // The store category and its link are built only when StaticConfig.isAmazon is false.
    if (StaticConfig.isAmazon == false) {
      PreferenceCategory moreApps = new PreferenceCategory(this);
      moreApps.setTitle(getString(R.string.more_apps));
      root.addPreference(moreApps);

      PreferenceScreen trackersavvyPreference = getPreferenceManager().createPreferenceScreen(this);
      trackersavvyPreference.setTitle(getString(R.string.more_apps_short));
      trackersavvyPreference.setSummary(getString(R.string.checkout_all_our_apps));

      trackersavvyPreference
              .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                  searchMoreApps();
                  return true;
                }
              });
      moreApps.addPreference(trackersavvyPreference);
    }

    // widgets
    PreferenceCategory inlineWidgetPrefCat = new PreferenceCategory(this);
    inlineWidgetPrefCat.setTitle(getString(R.string.widget_configuration));

    root.addPreference(inlineWidgetPrefCat);

    // Each meal item follows one pattern. Its summary is the stored time formatted by
    // getWidgetTimeFormatted. Its click loads that time into mHour and mMinute, raises its flag
    // and shows its own dialog id.
    PreferenceScreen breakfastPreference = getPreferenceManager().createPreferenceScreen(this);
    breakfastPreference.setTitle(getString(R.string.breakfast));
    breakfastPreference.setKey("BREAKFAST_KEY");
    breakfastPreference.setSummary(getWidgetTimeFormatted(StaticPreferences.getBreakfastTime(this)));
    breakfastPreference
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {

                // Breakfast is first in updateTimeDisplay's check order, so setting its own flag
                // is enough for it to win.
                isEditingBreakfast = true;
                setMinuteHourValues(StaticPreferences.getBreakfastTime(Settings.this));
                showDialog(TIME_DIALOG_BREAKFAST_ID);
                return true;
              }
            });

    inlineWidgetPrefCat.addPreference(breakfastPreference);

    PreferenceScreen snack1Preference = getPreferenceManager().createPreferenceScreen(this);
    snack1Preference.setTitle(getString(R.string.morning_snack));
    snack1Preference.setKey("SNACK1_KEY");
    snack1Preference.setSummary(getWidgetTimeFormatted(StaticPreferences.getSnack1Time(this)));
    snack1Preference
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                isEditingBreakfast = false;
                isEditingSnack1 = true;
                setMinuteHourValues(StaticPreferences.getSnack1Time(Settings.this));
                showDialog(TIME_DIALOG_SNACK1_ID);
                return true;
              }
            });

    inlineWidgetPrefCat.addPreference(snack1Preference);

    PreferenceScreen lunchPreference = getPreferenceManager().createPreferenceScreen(this);
    lunchPreference.setTitle(getString(R.string.lunch));
    lunchPreference.setKey("LUNCH_KEY");
    lunchPreference.setSummary(getWidgetTimeFormatted(StaticPreferences.getLunchTime(this)));
    lunchPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        isEditingBreakfast = false;
        isEditingSnack1 = false;
        isEditingLunch = true;
        setMinuteHourValues(StaticPreferences.getLunchTime(Settings.this));
        showDialog(TIME_DIALOG_LUNCH_ID);
        return true;
      }
    });
    inlineWidgetPrefCat.addPreference(lunchPreference);

    PreferenceScreen snack2Preference = getPreferenceManager().createPreferenceScreen(this);
    snack2Preference.setTitle(getString(R.string.afternoon_snack));
    snack2Preference.setKey("SNACK2_KEY");
    snack2Preference.setSummary(getWidgetTimeFormatted(StaticPreferences.getSnack2Time(this)));
    snack2Preference
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              @Override
              public boolean onPreferenceClick(Preference preference) {
                isEditingBreakfast = false;
                isEditingSnack1 = false;
                isEditingLunch = false;
                isEditingSnack2 = true;
                setMinuteHourValues(StaticPreferences.getSnack2Time(Settings.this));
                showDialog(TIME_DIALOG_SNACK2_ID);
                return true;
              }
            });

    inlineWidgetPrefCat.addPreference(snack2Preference);

    PreferenceScreen dinnerPreference = getPreferenceManager().createPreferenceScreen(this);
    dinnerPreference.setTitle(getString(R.string.dinner));
    dinnerPreference.setKey("DINNER_KEY");
    dinnerPreference.setSummary(getWidgetTimeFormatted(StaticPreferences.getDinnerTime(this)));
    dinnerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Dinner is last in the check order, so it clears all four earlier flags before setting
        // its own.
        isEditingBreakfast = false;
        isEditingSnack1 = false;
        isEditingLunch = false;
        isEditingSnack2 = false;
        isEditingDinner = true;
        setMinuteHourValues(StaticPreferences.getDinnerTime(Settings.this));
        showDialog(TIME_DIALOG_DINNER_ID);
        return true;
      }
    });
    inlineWidgetPrefCat.addPreference(dinnerPreference);

    PreferenceCategory emailPreferenceCat = new PreferenceCategory(this);
    emailPreferenceCat.setTitle("Email");
    root.addPreference(emailPreferenceCat);

    // Built here but added to the category after the diet plan item, so the contact item is listed
    // second.
    PreferenceScreen emailPreference = getPreferenceManager().createPreferenceScreen(this);
    emailPreference.setKey("email_preference");
    emailPreference.setTitle(getResources().getString(R.string.contact_developer));
    emailPreference
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              public boolean onPreferenceClick(Preference preference) {
                // ACTION_SEND with a text/plain type lets any app that accepts plain text handle
                // the message; the recipient comes from a string resource.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_EMAIL,
                        new String[]{getString(R.string.feedback_email)});
                i.putExtra(android.content.Intent.EXTRA_SUBJECT,
                        "Diet Assistant Free Feedback " + getResources().getString(R.string.version));
                // Five line separators open the body ahead of the store line, and the store name
                // follows StaticConfig.isAmazon.
                StringBuffer strBuff = new StringBuffer();
                for (int y = 0; y < 5; y++) {
                  strBuff.append(NL);
                }
                strBuff.append("App Store:").append(" ");
                if (StaticConfig.isAmazon) {
                  strBuff.append("Amazon");
                } else {
                  strBuff.append("Android Market");
                }
                i.putExtra(android.content.Intent.EXTRA_TEXT, strBuff.toString());
                startActivity(i);
                return true;
              }
            });

    PreferenceScreen emailDietPreference = getPreferenceManager().createPreferenceScreen(this);
    emailDietPreference.setKey("email_diet_preference");
    emailDietPreference.setTitle(getResources().getString(R.string.diet_plan_email));
    emailDietPreference.setSummary(getResources().getString(R.string.diet_plan_send_email));
    emailDietPreference
            .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
              public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Diet Assistant - Diet Plan");
                // The body is the whole plan text from getDietPlan, or its error sentence when no
                // diet is saved.
                i.putExtra(android.content.Intent.EXTRA_TEXT, getDietPlan());
                startActivity(i);
                return true;
              }
            });

    // The diet plan item is added first, so it appears above the contact item.
    emailPreferenceCat.addPreference(emailDietPreference);
    emailPreferenceCat.addPreference(emailPreference);

    return root;
  }

  /**
   * Opens a market search URI for one publisher with ACTION_VIEW. Any exception, such as no app
   * handling the market scheme, is caught and only its stack trace is printed.
   */
  public void searchMoreApps() {
    try {
      String url = "market://search?q=pub:\"Sample Studio\"";
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);
      startActivity(intent);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  // Times are stored as hour.minute floats (e.g. 13.30 for 13:30)
  private void setMinuteHourValues(float value) {
    // Splits an hour.minute float into mHour and mMinute. Callers run it right before showDialog,
    // which reads those fields when it builds a dialog.
    Log.d(TAG, "" + value);
    // The small addition protects values stored just under their decimal. 8.45f is about
    // 8.4499998, so without it the minute would be (int) 44.99 = 44. With it, the hour is 8 and
    // 0.4501 * 100 = 45.01 gives 45.
    value += 0.0001;
    mHour = (int) value;
    value = value % 1.0f;
    mMinute = (int) (value * 100.0f);
  }

  /**
   * Every known id yields the same picker built from the current mHour and mMinute, with the
   * 24-hour view turned off; an unknown id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    switch (id) {
      case TIME_DIALOG_BREAKFAST_ID:
        return new TimePickerDialog(this,
                mTimeSetListener, mHour, mMinute, false);
      case TIME_DIALOG_SNACK1_ID:
        return new TimePickerDialog(this,
                mTimeSetListener, mHour, mMinute, false);
      case TIME_DIALOG_LUNCH_ID:
        return new TimePickerDialog(this,
                mTimeSetListener, mHour, mMinute, false);
      case TIME_DIALOG_SNACK2_ID:
        return new TimePickerDialog(this,
                mTimeSetListener, mHour, mMinute, false);
      case TIME_DIALOG_DINNER_ID:
        return new TimePickerDialog(this,
                mTimeSetListener, mHour, mMinute, false);

    }
    return null;
  }

  /**
   * One listener serves all five pickers. It stores only the picked values and leaves the choice
   * of meal to the flags read in updateTimeDisplay.
   */
  private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
      mHour = hourOfDay;
      mMinute = minute;
      updateTimeDisplay();
    }
  };

  /**
   * Converts mHour and mMinute to the stored float, saves it for the first set flag in breakfast,
   * snack1, lunch, snack2, dinner order, and clears that flag. If no flag is set nothing is saved,
   * but the widget refresh and rebuild still run.
   */
  private void updateTimeDisplay() {
    float time = getConvertedFloat();
    Log.d(TAG, "time: " + time);
    if (isEditingBreakfast) {
      isEditingBreakfast = false;

      StaticPreferences.saveBreakfastTime(this, time);

    } else if (isEditingSnack1) {
      isEditingSnack1 = false;

      StaticPreferences.saveSnack1Time(this, time);

    } else if (isEditingLunch) {
      isEditingLunch = false;

      StaticPreferences.saveLunchTime(this, time);

    } else if (isEditingSnack2) {
      isEditingSnack2 = false;

      StaticPreferences.saveSnack2Time(this, time);

    } else if (isEditingDinner) {
      isEditingDinner = false;

      StaticPreferences.saveDinnerTime(this, time);
    }
    // The widget service is started so the meal widget can show the new time, then the tree is
    // rebuilt so the item's summary shows it too.
    updateMealWidget();
    setPreferenceScreen(createPreferenceHierarchy());
  }

  /**
   * Starts MealWidget.UpdateService with an explicit intent; the widget refresh itself happens in
   * that service.
   */
  private void updateMealWidget() {
    Intent updateServiceIntent = new Intent(this,
            com.garsalin.diets.view.MealWidget.UpdateService.class);
    this.startService(updateServiceIntent);
  }

  /**
   * Reverses setMinuteHourValues: hour 13 and minute 30 give 13 + 0.30 = 13.3. Minutes must stay
   * below 100 for the float to read back the same, and the picker's 0 to 59 range keeps them
   * there.
   */
  private float getConvertedFloat() {
    double minutes = mMinute * .01;

    return (float) (mHour + minutes);
  }

  /**
   * Builds a plain-text plan: a heading, then for each day a Day n line and five meal sections in
   * breakfast, morning snack, lunch, afternoon snack, dinner order. Each item goes on its own
   * line, and two closing notes from resources follow.
   */
  private String getDietPlan() {
    StringBuilder string = new StringBuilder();

    CurrentDietModel currentDietModel = BaseActivity.getSavedCurrentDietModel(this);

    string.append("Diet Plan" + NL + NL);

    // With no saved diet, the heading built above is dropped and only this sentence is returned.
    if (currentDietModel == null) {
      return "Sorry, an error has occurred";
    }

    // Days are numbered from 1 in the text while the loop index starts at 0; each meal list is
    // read again from getDayModel on every pass.
    for (int dayLoop = 0; dayLoop < currentDietModel.getDaysDiet().size(); dayLoop++) {
      string.append("Day " + (dayLoop + 1) + NL + NL);
      string.append("< " + getResources().getString(R.string.breakfast) + " >" + NL);
      for (int y = 0; y < currentDietModel.getDayModel(dayLoop).getBreakfast().size(); y++) {
        string.append(currentDietModel.getDayModel(dayLoop).getBreakfast().get(y) + NL);
      }
      string.append(NL);
      string.append("< " + getResources().getString(R.string.morning_snack) + " >" + NL);
      for (int y = 0; y < currentDietModel.getDayModel(dayLoop).getSnack1().size(); y++) {
        string.append(currentDietModel.getDayModel(dayLoop).getSnack1().get(y) + NL);
      }
      string.append(NL);
      string.append("< " + getResources().getString(R.string.lunch) + " >" + NL);
      for (int y = 0; y < currentDietModel.getDayModel(dayLoop).getLunch().size(); y++) {
        string.append(currentDietModel.getDayModel(dayLoop).getLunch().get(y) + NL);
      }
      string.append(NL);
      string.append("< " + getResources().getString(R.string.afternoon_snack) + " >" + NL);
      for (int y = 0; y < currentDietModel.getDayModel(dayLoop).getSnack2().size(); y++) {
        string.append(currentDietModel.getDayModel(dayLoop).getSnack2().get(y) + NL);
      }
      string.append(NL);
      string.append("< " + getResources().getString(R.string.dinner) + " >" + NL);
      for (int y = 0; y < currentDietModel.getDayModel(dayLoop).getDinner().size(); y++) {
        string.append(currentDietModel.getDayModel(dayLoop).getDinner().get(y) + NL);
      }
      string.append(NL + NL);
    }

    string.append(getResources().getString(R.string.feel_hungry) + NL + NL);
    string.append(getResources().getString(R.string.note_advise));

    return string.toString();
  }

  // The converted values are computed but not stored anywhere
  private void updateWeightRecord(String unit) {
    // The weight stays 0 when there is no record list or it is empty, so the conversion then works
    // on 0; the goal weight comes from StaticPreferences in every case.
    float weight = 0.0f;

    WeightRecordListModel weightRecords = BaseActivity.getSerializedWeightRecords(this);
    WeightRecordModel lastRecord = null;
    if (weightRecords != null && weightRecords.hasRecords()) {
      lastRecord = weightRecords.getLastWeightRecord();
    }

    if (lastRecord != null) {
      weight = lastRecord.getWeight();
    }
    float goalWeight = StaticPreferences.getInstance().getGoalWeight(this);

    // The factors treat both values as kilograms. Kilograms are only rounded to one decimal,
    // pounds use 2.2046225 per kilogram rounded to a whole number, and any other unit uses
    // 0.15747304 stone per kilogram rounded to one decimal. For example, 70 kg gives 154.32,
    // rounded to 154 lb, or 11.02 stone, rounded to one decimal.
    if (unit.equalsIgnoreCase(getResources().getString(R.string.kilogram))) {
      weight = StaticPreferences.roundToOneDigit(weight);
      goalWeight = StaticPreferences.roundToOneDigit(goalWeight);
    } else if (unit.equalsIgnoreCase(getResources().getString(R.string.pound))) {
      weight = StaticPreferences.roundToCeroDigit(weight * 2.2046225f);
      goalWeight = StaticPreferences.roundToCeroDigit(goalWeight * 2.2046225f);
    } else {
      weight = weight * 0.15747304f;
      goalWeight = goalWeight * 0.15747304f;

      weight = StaticPreferences.roundToOneDigit(weight);
      goalWeight = StaticPreferences.roundToOneDigit(goalWeight);
    }
  }

  private void updateHeightRecord(String unit) {
    // The height is read as meters and turned into display text for the profile. For 1.75, meters
    // give roundToTwoDigits of 1.75 followed by m, and centimeters give 175 after multiplying by
    // 100 and cutting the fraction. Any other unit goes to convertMeterToFeetInches.
    float height = StaticPreferences.getInstance().getHeight(this);
    String text = null;

    if (unit.equalsIgnoreCase(getResources().getString(R.string.meters))) {

      text = StaticPreferences.roundToTwoDigits(height) + " m";
    } else if (unit.equalsIgnoreCase(getResources().getString(R.string.centimeter))) {

      height = height * 100;
      text = (int) height + " cm";
    } else {

      text = StaticPreferences.convertMeterToFeetInches(height);
    }

    ProfileModel.getInstance().setHeight(text);
  }

  /**
   * Formats an hour.minute float for a summary, splitting it with the same small addition as
   * setMinuteHourValues. In 24-hour mode the two parts are joined through BaseActivity.pad.
   * Otherwise a Calendar set to today at that hour and minute is formatted, so 13.30 becomes 1:30
   * PM under h:mm a in an English locale.
   */
  private String getWidgetTimeFormatted(float hour) {
    boolean is24 = StaticPreferences.is24HoursSetting(this);
    String timeHour = "";

    hour += 0.0001;
    int hourT = (int) hour;
    float minutes = hour % 1.0f;
    int minute = (int) (minutes * 100.0f);

    if (is24) {
      timeHour = BaseActivity.pad(hourT) + ":" + BaseActivity.pad(minute);
    } else {
      Log.d(TAG, "hour " + hourT + " minute " + minute);

      Calendar time = Calendar.getInstance();
      time.set(Calendar.HOUR_OF_DAY, hourT);
      time.set(Calendar.MINUTE, minute);

      // getUserTimeFormat reads the 24-hour setting again; on this branch that setting was false,
      // giving h:mm a.
      String timeFormat = getUserTimeFormat();

      timeHour = getFormattedTime(time.getTimeInMillis(), timeFormat);
    }

    return timeHour;
  }

  /**
   * Formats a millisecond timestamp with the given SimpleDateFormat pattern. A timestamp of 0
   * gives an empty string, and an exception from the pattern falls back to Date.toString.
   */
  public String getFormattedTime(long timestamp, String timeFormat) {
    Date date = new Date(timestamp);

    if (timestamp != 0) {
      try {
        DateFormat dateFormat = new SimpleDateFormat(timeFormat);
        return dateFormat.format(date);
      } catch (Exception ex) {
        ex.printStackTrace();
        return date.toString();
      }
    } else {
      return "";
    }
  }

  /**
   * Maps the 24-hour setting to the HH:mm pattern, or to h:mm a when it is off.
   */
  private String getUserTimeFormat() {
    String timeFormat = "";
    boolean is24 = StaticPreferences.is24HoursSetting(this);

    if (is24) {
      timeFormat = "HH:mm";
    } else {
      timeFormat = "h:mm a";
    }

    return timeFormat;
  }

  /**
   * Keys are the localized unit names, so lookups have to use the same resource strings that the
   * unit lists display.
   */
  private void loadTable() {
    lookupTable = new HashMap<>();

    lookupTable.put(getString(R.string.pound), getString(R.string.pound_key));
    lookupTable.put(getString(R.string.kilogram), getString(R.string.kilogram_key));
    lookupTable.put(getString(R.string.stone), getString(R.string.stone_key));

  }

  /**
   * Values are kilograms per unit: one pound is 0.45359237 kg and one stone 6.35029318 kg, so 10
   * stone corresponds to about 63.5 kg.
   */
  private void loadWeightTable() {
    weightUnitsMap = new HashMap<>();
    weightUnitsMap.put(getString(R.string.pound), 0.45359237);
    weightUnitsMap.put(getString(R.string.kilogram), 1.0);
    weightUnitsMap.put(getString(R.string.stone), 6.35029318);
  }

  /**
   * Opens the given URI with ACTION_VIEW; a failure, such as no app for the scheme, is caught and
   * its stack trace is printed.
   */
  private void launchMarket(String url) {
    try {
      Uri uri = Uri.parse(url);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(uri);
      startActivity(intent);
    } catch (Exception ex) {
      ex.printStackTrace();
      Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_SHORT);
    }
  }
}
