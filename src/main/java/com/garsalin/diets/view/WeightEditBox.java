/*
 * Edits or deletes one stored weight record, found in the serialized record list by the long
 * "DATA" intent extra. onCreate loads the list and the record, and then documentParsed converts
 * the stored kilogram weight into the user's unit and fills the form through setupViews. The
 * record's date and time are held split across the mYear…mMinute fields: the picker dialogs write
 * them, and getTimeInMillis rebuilds a timestamp from them. OK checks the number and the date,
 * writes weight, time and notes into the record, then sorts and saves the list. Delete removes the
 * record by its time and saves; both paths end with RESULT_OK and finish.
 */
package com.garsalin.diets.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Activity in charge of editing the chosen weight entry
 */
public class WeightEditBox extends WeightBaseActivity implements ObserverObject {

    /**
     * boxEdit holds the weight, typed or spoken, in the user's unit; notesBox holds free-text
     * notes for the record.
     */
    private EditText boxEdit, notesBox;

    private Button timeBtn, dateBtn, deleteBtn, okBtn, cancelBtn;

    /**
     * Parts of the record's date and time as Calendar fields: mMonth is zero-based like
     * Calendar.MONTH, and mHour runs from 0 to 23.
     */
    private int mYear, mMonth, mDay, mHour, mMinute;

    /**
     * The record's weight converted from kilograms into the user's unit, set in documentParsed and
     * shown in the weight box.
     */
    private float mWeight;

    /**
     * The whole list read from storage in onCreate; the OK and delete paths write this same object
     * back.
     */
    private WeightRecordListModel mRecords;

    /**
     * The record matching mTimeId, or null when the list has none; the OK and delete buttons get a
     * listener only when it is non-null.
     */
    private WeightRecordModel mRecord;

    private TextView unitTxt;

    private long lastTime = 0;

    /**
     * Set to true when the record being edited or deleted has the same time as the list's last
     * record.
     */
    private boolean lastWeightItem;

    /**
     * Key of the record to edit, taken from the "DATA" extra; 0 means no record was passed.
     */
    private long mTimeId = 0;

    /**
     * weightUnit is the preference text compared with the kilogram and pound resources;
     * mWeightUnit is the display suffix (" Kg", " lbs" or " Stones") that setupViews picks from
     * it.
     */
    private String weightUnit, mWeightUnit;

    private static final String TAG = "WeightEditBox";

    /**
     * Sets up the form for the record named by the intent extra and wires the buttons; the unit
     * must be read before documentParsed, because the conversion and setupViews both use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.weight_edit);

        unitTxt = (TextView) findViewById(R.id.weight_unit);
        boxEdit = (EditText) findViewById(R.id.box_edit);
        notesBox = (EditText) findViewById(R.id.notes_box);
        timeBtn = (Button) findViewById(R.id.button_time);
        dateBtn = (Button) findViewById(R.id.button_date);
        deleteBtn = (Button) findViewById(R.id.weight_delete);
        okBtn = (Button) findViewById(R.id.box_ok);
        cancelBtn = (Button) findViewById(R.id.box_cancel);

        mTimeId = this.getIntent().getLongExtra("DATA", 0);

        // if the passed id extra is 0, return empty activity
        if (mTimeId == 0) {
            // Returning here leaves every button without a listener, so the screen shows the
            // layout but does nothing.
            return;
        }

        lastWeightItem = false;

        weightUnit = StaticPreferences.getInstance().getWeightUnit(this);

        mRecords = BaseActivity.getSerializedWeightRecords(this);
        mRecord = mRecords.getWeightRecord(mTimeId);

        // Fill needed values into the UI
        documentParsed();

        // mWeightUnit stays null when the unit preference is null or no record was found, because
        // setupViews then never sets it; the blank makes the subtitle read "()" instead of
        // "(null)".
        if (mWeightUnit == null) {
            mWeightUnit = "";
        }

        // The subtitle shows the unit in brackets, for example "( Kg)".
        setViewTitle(getString(R.string.edit_weight_in), "(" + mWeightUnit + ")");

        // The speak button appears only when voice recognition is available; the recognised text
        // comes back through onActivityResult.
        if (isVoiceRecognitionPresent()) {
            ImageView voice = (ImageView) findViewById(R.id.speak_button);
            voice.setVisibility(View.VISIBLE);

            voice.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    closeKeyboard();
                    startVoiceRecognitionActivity(mWeightUnit);
                }
            });
        }

        // Add listeners
        timeBtn.setOnClickListener(mlistener);
        dateBtn.setOnClickListener(mlistener);
        // with no record for the id, only cancel works
        if (mRecord != null) {
            deleteBtn.setOnClickListener(mlistener);
            okBtn.setOnClickListener(mlistener);
        }
        cancelBtn.setOnClickListener(mlistener);
    }

    private void setViewTitle(String title, String subtitle) {
        TextView titleTxt = (TextView) this.findViewById(R.id.title);
        TextView subTitleTxt = (TextView) this.findViewById(R.id.subtitle);

        titleTxt.setText(title);
        subTitleTxt.setText(subtitle);
    }

    /**
     * Only successful results are handled: for the voice request the candidate strings go to
     * processVoiceRecognitionResult, which fills the weight box.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // voice recognition request
                case VOICE_RECOGNITION_REQUEST_CODE:
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

                    if (matches != null) {
                        processVoiceRecognitionResult(matches);
                    }
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Fill needed values into the UI
    private void setupViews() {
        // Any unit that matches neither the kilogram nor the pound text is shown as stones; with a
        // null unit, the hint and suffix stay blank.
        String hint = "";
        if (weightUnit != null) {
            if (weightUnit.equalsIgnoreCase(this.getResources().getString(R.string.kilogram))) {
                unitTxt.setText(" Kg");
                hint = " Kg";
                mWeightUnit = " Kg";
            } else if (weightUnit.equalsIgnoreCase(this.getResources().getString(R.string.pound))) {
                unitTxt.setText(" lbs");
                hint = " lbs";
                mWeightUnit = " lbs";
            } else {
                unitTxt.setText(this.getResources().getString(R.string.stone));
                hint = " Stones";
                mWeightUnit = " Stones";
            }
        }

        // mWeight + "" uses Float's text form, so 70.5 is shown as "70.5".
        boxEdit.setText(mWeight + "");
        boxEdit.setHint(hint);

        // processTime must run first, since getTimeInMillis reads the fields that it fills from
        // the record.
        this.processTime();
        long time = this.getTimeInMillis();

        String format = getUserTimeFormat();
        timeBtn.setText(getFormattedTime(time, format));

        dateBtn.setText(getFormattedDateShort(time));

        String notes = mRecord.getNotes();

        // A stored literal "null" string is treated like missing notes and left out of the box.
        if (notes != null && !notes.equals("null") && notes.length() > 0) {
            notesBox.setText(notes);
        }
    }

    /**
     * Splits the record's timestamp into the date and time fields in the device's default time
     * zone; seconds and milliseconds are dropped.
     */
    private void processTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mRecord.getTime());

        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
    }

    // check if the passed date is in the future
    private boolean invalidateTime() {
        // Calendar.set changes only the fields passed, so the seconds and milliseconds come from
        // the current instant.
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay, mHour, mMinute);

        // add two hours of tolerance
        long milis = c.getTimeInMillis() - 7200000;

        // True only when the chosen moment is more than two hours ahead of now: at 10:00, a time
        // of 12:00 passes and 12:01 is rejected.
        long currentMillis = Calendar.getInstance().getTimeInMillis();

        return milis > currentMillis;
    }

    /**
     * Uses the first candidate that parses as a float after trimming and ignores the rest; when
     * none parses, value stays -1 and the voice error is shown, and a negative number is rejected
     * the same way. A spoken "0" is accepted here but turned down later by isValueValid.
     */
    private void processVoiceRecognitionResult(ArrayList<String> matches) {
        float value = -1;

        for (String result : matches) {
            try {
                value = Float.parseFloat(result.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            break;
        }

        if (value >= 0) {
            boxEdit.setText(value + "");
        } else {
            showVoiceErrorMessage();
        }
    }

    /**
     * Id 0 is the date picker and id 1 the time picker, matching the showDialog calls in
     * mlistener; both open on the current field values, and any other id gives null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            // date dialog; falls through to the time dialog if it can't be created
            case 0:
                try {
                    return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }

            // time dialog
            case 1:
                try {
                    return new TimePickerDialog(this, mTimeSetListener, mHour, mMinute, false);
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                }
                break;
        }
        return null;
    }

    /**
     * The date listener calls this so the button shows the newly picked date.
     */
    private void updateDateDisplay() {
        long time = this.getTimeInMillis();

        dateBtn.setText(getFormattedDateShort(time));
    }

    /**
     * The time listener calls this so the button shows the newly picked time in the user's time
     * format.
     */
    private void updateTimeDisplay() {
        long time = this.getTimeInMillis();

        String format = getUserTimeFormat();
        timeBtn.setText(getFormattedTime(time, format));
    }

    /**
     * Parses the box text in the user's unit, rejects zero, converts the value to kilograms, and
     * accepts it only when it lies strictly between MIN_WEIGHT and MAX_WEIGHT. On success it also
     * writes the kilogram value into mRecord, so the OK path must call it before saving. Empty
     * text, non-numbers and values out of range all show the invalid-value message and return
     * false.
     */
    private boolean isValueValid() {
        String text = boxEdit.getText().toString();
        if (text.length() > 0) {
            try {
                float value = Float.parseFloat(text);
                if (value == 0) {
                    showInvalidValueMessage();
                    return false;
                }

                value = StaticPreferences.convertToKg(weightUnit, value, this);

                // A value out of range drops through to the shared message below.
                if (value > MIN_WEIGHT && value < MAX_WEIGHT) {
                    mRecord.setWeight(value);
                    return true;
                }
            } catch (NumberFormatException e) {
                showInvalidValueMessage();
                return false;
            }
        }
        showInvalidValueMessage();
        return false;
    }

    /**
     * Turns the date and time fields back into epoch milliseconds in the default time zone.
     */
    private long getTimeInMillis() {
        Calendar c = Calendar.getInstance();
        c.set(mYear, mMonth, mDay, mHour, mMinute);
        return c.getTimeInMillis();
    }

    // Listener for buttons being clicked
    private View.OnClickListener mlistener = new View.OnClickListener() {

        public void onClick(View v) {
            // Buttons are told apart by view id; time and date open the matching picker dialog.
            if (v.getId() == R.id.button_time) {
                showDialog(1);
            } else if (v.getId() == R.id.button_date) {
                showDialog(0);
            } else if (v.getId() == R.id.weight_delete) {
                // Check if last weight item is being deleted
                if (mRecords.hasRecords() && mRecord.getTime() == mRecords.getLastWeightRecord().getTime()) {
                    lastWeightItem = true;
                }

                // Records are keyed by their time, so the record is deleted through its timestamp.
                mRecords.deleteRecord(mRecord.getTime());
                handleDeleteSuccessful();
            } else if (v.getId() == R.id.box_ok) {
                // A bad number shakes the box and a time too far ahead shows a message; the record
                // changes only when both checks pass.
                if (!isValueValid()) {
                    Animation shake = AnimationUtils.loadAnimation(WeightEditBox.this, R.anim.shake);
                    boxEdit.startAnimation(shake);
                } else if (invalidateTime()) {
                    showInvalidTimeMessage();
                } else {
                    // The check against the newest record must use the old time, before setTime
                    // replaces it.
                    long oldTime = mRecord.getTime();
                    if (oldTime == mRecords.getLastWeightRecord().getTime()) {
                        lastTime = oldTime;
                        lastWeightItem = true;
                    }

                    mRecord.setTime(getTimeInMillis());

                    // Notes are stored trimmed, and an empty string is allowed.
                    String notes = notesBox.getText().toString();
                    if (notes != null) {
                        notes = notes.trim();
                    }

                    mRecord.setNotes(notes);
                    // a new date may move the record: keep the newest first, as WeightBox does
                    mRecords.sortWeightRecords();

                    // handleInsertSuccessful saves the same list again before finishing.
                    BaseActivity.saveSerializedWeightRecords(WeightEditBox.this, mRecords);

                    handleInsertSuccessful();
                }
            } else if (v.getId() == R.id.box_cancel) {
                // Cancel leaves the record list in storage unchanged.
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    };

    // Listener for date being picked
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // monthOfYear is zero-based, matching what the fields and Calendar.set expect.
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    // Listener for time being set
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            mHour = hourOfDay;
            mMinute = minute;
            updateTimeDisplay();
        }
    };

    /**
     * Hides the soft keyboard attached to the weight box's window before voice input starts.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(boxEdit.getWindowToken(), 0);
    }

    /**
     * Callback that is called when the database has been parsed successfully
     */
    public void documentParsed() {
        // onCreate calls this straight after looking up the record; nothing is filled when the
        // record is missing, and roundLbs controls rounding when converting to pounds.
        Log.d(TAG, "DB parsed");

        if (mRecord != null) {
            // Retrieve weight values from the app classes
            boolean roundLbs = StaticPreferences.getInstance().getRoundLbs(this);
            mWeight = StaticPreferences.convertFromKg(weightUnit, mRecord.getWeight(), this, roundLbs);
            // runOnUiThread runs the task at once when it is already on the UI thread, as it is
            // from onCreate, and posts it otherwise.
            runOnUiThread(new Runnable() {

                public void run() {
                    // Fill needed values
                    setupViews();
                }
            });
        }

    }

    /**
     * Callback that is called when the database couldn't be parsed successfully
     */
    public void documentParsedError(Exception ex) {
        // Only logs; the form is left as it is.
        Log.e(TAG, "DB ParseError");
    }

    /**
     * Callback that is called when an error occurs inserting a record into DB
     */
    public void handleInsertError() {
        // Only logs; no message is shown and the screen stays open.
        Log.e(TAG, "insert error");
    }

    /**
     * Callback that is called when the insertion of a new record into DB was successful
     */
    public void handleInsertSuccessful() {
        // Shows the "updated" toast, saves the list and returns RESULT_OK to the caller.
        Log.d(TAG, "insert successful");

        showToastMessage(this.getResources().getString(R.string.weight_record_updated), Toast.LENGTH_SHORT);

        BaseActivity.saveSerializedWeightRecords(this, mRecords);

        setResult(RESULT_OK);
        finish();
    }

    public void handleDeleteError() {
        // Shows a generic error toast and returns RESULT_CANCELED.
        Log.e(TAG, "delete from DB error");
        Toast.makeText(this, this.getResources().getString(R.string.error_message), Toast.LENGTH_SHORT).show();

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Callback indicating a record (from DB) has been deleted successfully
     */
    public void handleDeleteSuccessful() {
        // Shows the "deleted" toast, saves the list without the record and returns RESULT_OK.
        Log.d(TAG, "weight record deleted");
        showToastMessage(this.getResources().getString(R.string.weight_delete), Toast.LENGTH_SHORT);

        BaseActivity.saveSerializedWeightRecords(this, mRecords);

        setResult(RESULT_OK);
        finish();
    }

}
