/*
 * Base activity with shared helpers for weight screens: in-memory weight and time values, date and
 * time formatting, input-error messages and voice input. Timestamps are epoch milliseconds, and 0
 * means no date, which each date formatter here turns into an empty string. Callers check for
 * voice input with isVoiceRecognitionPresent and start it with startVoiceRecognitionActivity; the
 * result comes back through onActivityResult under VOICE_RECOGNITION_REQUEST_CODE. The 12-hour or
 * 24-hour choice comes from StaticPreferences.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.widget.Toast;

import com.garsalin.diets.common.StaticPreferences;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class WeightBaseActivity extends Activity {

    private static final String TAG = "WeightBaseActivity";

    static final String WEIGHT_PREF = "WEIGHT_PREF";
    static final String WEIGHT_KEY = "WEIGHT_KEY";
    static final String TIME_KEY = "TIME_KEY";
    static final String GOAL_KEY = "GOAL_KEY";
    static final String GOAL_TIME_KEY = "GOAL_TIME_KEY";

    private float weight;
    static final int MIN_WEIGHT = 10;
    static final int MAX_WEIGHT = 500;
    private long time;

    static final double MIN_HEIGHT = 0.6;
    static final double MAX_HEIGHT = 2.6;

    /**
     * Request code that the speech recognition result carries when it returns to onActivityResult.
     */
    public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Formats the in-memory time field as day/month/four-digit year; a time of 0 gives "".
     */
    protected String getLastDateTime() {
        String time = "";
        long value = getTime();
        Log.d(TAG, "" + value);
        if (value != 0) {
            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = new Date(value);
            time = formatter.format(date);
        }
        return time;
    }

    protected String getLastGoalDateTime() {
        String time = "";
        // Unlike getLastDateTime, this timestamp comes from the saved goal-time preference and not
        // from a field.
        long value = StaticPreferences.getInstance().getGoalWeightTime(this);
        if (value != 0) {

            DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            Date date = new Date(value);
            time = formatter.format(date);
        }
        return time;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Adds one leading zero to numbers below 10: 7 becomes "07", while 12 stays "12".
     */
    public static String pad(int c) {
        if (c >= 10) {
            return String.valueOf(c);
        } else {
            return "0" + String.valueOf(c);
        }
    }

    protected void showInvalidValueMessage() {
        Toast.makeText(WeightBaseActivity.this, getResources().getString(R.string.invalid_value),
                Toast.LENGTH_SHORT).show();

    }

    protected void showVoiceErrorMessage() {
        Toast.makeText(WeightBaseActivity.this, getResources().getString(R.string.sorry_understand),
                Toast.LENGTH_SHORT).show();

    }

    /**
     * The OK handler is empty, so pressing the button only closes the dialog, which AlertDialog
     * buttons do by default.
     */
    protected void showInvalidTimeMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Oops");
        builder.setMessage(getString(R.string.invalid_time)).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();

    }

    public boolean isVoiceRecognitionPresent() {
        boolean isPresent = true;
        // Check if voice recognition is present

        PackageManager pm = getPackageManager();
        // Asks the package manager for activities that can handle the speech recognition action;
        // an empty list means voice input cannot be offered.
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        if (activities.size() == 0) {
            isPresent = false;
            Log.d(TAG, "Recognizer not present");
        }
        return isPresent;
    }

    public void startVoiceRecognitionActivity(String unit) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // The prompt is the localized phrase followed by a space and the unit passed in.
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getString(R.string.say_weight_in) + " " + unit);
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);

    }

    public String getFormattedDateShort(long time) {
        Date startDate = new Date(time);
        String text = null;
        if (time != 0) {
            try {

                // The pattern gives the abbreviated weekday, the day without a leading zero, the
                // abbreviated month name and a four-digit year, in the default locale.
                DateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy");
                text = formatter.format(startDate);
            } catch (Exception e) {

                // If formatting fails for any reason, the Date's own toString text is returned
                // instead.
                e.printStackTrace();
                return startDate.toString();
            }

        } else {
            text = "";
        }
        return text;
    }

    /**
     * Works like getFormattedDateShort but takes the pattern from the caller. An invalid or null
     * pattern makes SimpleDateFormat throw, and the catch then returns Date.toString().
     */
    public String getFormattedTime(long time, String dateformat) {
        Date startDate = new Date(time);
        String text = null;
        if (time != 0) {
            try {

                DateFormat formatter = new SimpleDateFormat(dateformat);
                text = formatter.format(startDate);
            } catch (Exception e) {

                e.printStackTrace();
                return startDate.toString();
            }
        } else {
            text = "";
        }
        return text;
    }

    /**
     * Returns "HH:mm" (14:05) when the 24-hour setting is on, and "h:mm a" (2:05 PM) otherwise,
     * for use with getFormattedTime.
     */
    public String getUserTimeFormat() {
        boolean is24 = StaticPreferences.is24HoursSetting(this);
        String timeFormat = "";
        if (is24) {
            timeFormat = "HH:mm";
        } else {
            timeFormat = "h:mm a";
        }
        return timeFormat;
    }

    /**
     * Groups thousands and always keeps one decimal: 1234.56 gives "1,234.6" with English locale
     * symbols.
     */
    private static final DecimalFormat oneDigit = new DecimalFormat("#,##0.0");

    public void showToastMessage(String message, int duration) {
        Toast.makeText(this, message, duration).show();
    }

}
