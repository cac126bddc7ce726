/*
 * Runs a small entry screen where the user records either a new body weight or a goal weight, in
 * kilograms, pounds or stones. onCreate builds the unit lookup table, reads the last stored weight
 * record, takes the box type from the intent and the unit from preferences, then shows the
 * previous value converted from kilograms into that unit and sets the date and time to now. The OK
 * button validates the number, rejects times more than two hours ahead and converts the value to
 * kilograms. It then appends a record to the serialized list or saves the goal to preferences and
 * the profile. The unit flags set by setWeightUnit drive both convertToKg and getConvertedWeight,
 * so they must be set before either is used.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.ProfileModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WeightBox extends WeightBaseActivity implements ObserverObject {

	/**
	 * Maps each localized unit name to its short key, which is shown as the subtitle and as the
	 * input hint; loadTable fills it before any lookup, and a null unit simply looks up null.
	 */
	private HashMap<String, String> lookupTable;

	/**
	 * Last weight written by addWeightToDB, in kilograms.
	 */
	private float weight;

	static final String WEIGHT_KEY = "WEIGHT_KEY";

	static final String TIME_KEY = "TIME_KEY";

	static final String GOAL_KEY = "GOAL_KEY";

	static final String WEIGHT_PREF = "WEIGHT_PREF";

	String weightUnit = null;

	private EditText editText;

	private EditText notesBox;

	private TextView weightLeftTxt;

	private TextView weightTxt;

	private TextView weightDate;

	// box type: 1 = weight box, 2 = goal box
	int type = 0;

	private Button ok;

	private Button cancel;

	private Button timeBtn;

	private Button dateBtn;

	private static final String TAG = "WeightBox";

	// for time selection dialog
	private int mYear;
	/**
	 * Zero-based, as Calendar.MONTH returns it; the five fields together are turned into
	 * milliseconds by getTimeInMillis.
	 */
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;
	long time = 0;
	String notes = null;
	/**
	 * Passed to showDialog and switched on in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	// for weight unit parsing
	private boolean inKg = false;
	/**
	 * After setWeightUnit at most one of the three flags is true; all stay false when the unit is
	 * null or unmatched, so input is stored unconverted and displayed weights become 0.
	 */
	private boolean inPounds = false;
	private boolean inStones = false;
	/**
	 * Unit suffix handed to the voice recognizer; stays null when no unit matched.
	 */
	private String mWeightUnit;

	/**
	 * One listener serves all four buttons and dispatches on the view id, closing the keyboard
	 * first.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		public void onClick(View v) {
			animateCloseKeyboard();
			if (v.getId() == R.id.box_ok) {
				if (isValueValid()) {
					// add/update weight/goal
					if (invalidateTime()) {
						showInvalidTimeMessage();
					} else {
						setResult(RESULT_OK);
						if (type == 1) {
							String text = editText.getText().toString();
							// The text is parsed again here, so the stored value is not the
							// one-decimal rounded copy that isValueValid checked; for example 150
							// lbs is saved as 68.038854 kg.
							float value = Float.parseFloat(text);
							float kg = convertToKg(value);
							Log.d(TAG, "adding to DB in kg " + kg);
							addWeightToDB(kg);
						} else if (type == 2) {
							String text = editText.getText().toString();
							float value = Float.parseFloat(text);
							float kgValue = convertToKg(value);
							// The goal is kept in kilograms together with the selected date and
							// time.
							StaticPreferences.getInstance()
									.saveGoalWeightAndTime(WeightBox.this,
											kgValue, getTimeInMillis());
							ProfileModel.getInstance().setGoalWeight(kgValue);
							closeActivity();
						}
					}
				} else {
					Animation shake = AnimationUtils.loadAnimation(WeightBox.this,
							R.anim.shake);
					editText.startAnimation(shake);
					showInvalidValueMessage();
				}
			} else if (v.getId() == R.id.box_cancel) {
				closeActivity();
			} else if (v.getId() == R.id.button_time) {
				showDialog(TIME_DIALOG_ID);
			} else if (v.getId() == R.id.button_date) {
				showDialog(DATE_DIALOG_ID);
			}
		}

	};
	/**
	 * Stores the picked date, with a zero-based month, and refreshes only the date button.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}

	};

	private void updateDateDisplay() {
		long time = getTimeInMillis();
		dateBtn.setText(getFormattedDateShort(time));
	}

	/**
	 * Stores the picked hour and minute and refreshes only the time button.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadTable();
		setContentView(R.layout.weight_box);
		weightLeftTxt = (TextView) findViewById(R.id.last_weight_txt);
		weightTxt = (TextView) findViewById(R.id.last_weight);
		weightDate = (TextView) findViewById(R.id.last_weight_date);
		editText = (EditText) findViewById(R.id.box_edit);
		notesBox = (EditText) findViewById(R.id.notes_box);
		ok = (Button) findViewById(R.id.box_ok);
		cancel = (Button) findViewById(R.id.box_cancel);
		timeBtn = (Button) findViewById(R.id.button_time);
		dateBtn = (Button) findViewById(R.id.button_date);
		// get the saved weight
		float lastWeight = 0.0f;
		long lastTime = 0;
		// With no serialized records, the last weight and time both stay 0.
		WeightRecordListModel records = BaseActivity.getSerializedWeightRecords(this);
		if (records != null && records.hasRecords()) {
			lastWeight = records.getLastWeightRecord().getWeight();
			lastTime = records.getLastWeightRecord().getTime();
		}
		setWeight(lastWeight);
		setTime(lastTime);
		// The unit is read only when the intent carries extras; otherwise the flags stay false and
		// the shown previous value is 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			weightUnit = StaticPreferences.getInstance().getWeightUnit(this);
			type = extras.getInt("BOX_TYPE");
			setWeightUnit();
		}
		if (type == 1) {
			if (weightUnit != null) {
				setViewTitle(getString(R.string.update_weight_in),
						lookupTable.get(weightUnit));
			} else {
				setViewTitle(getString(R.string.update_weight), "");
			}
			Log.d(TAG, lastWeight + " last weight in kg");
			// Stored weights are kilograms, so they are converted for display; for example 70 kg
			// in pounds is 154.32, shown as 154.3, or 154 when pound rounding is on.
			weightTxt.setText("" + getConvertedWeight(lastWeight));
			weightDate.setText(getLastDateTime());
		} else if (type == 2) {
			if (weightUnit != null) {
				setViewTitle(getString(R.string.update_goal_weight_in),
						lookupTable.get(weightUnit));
			} else {
				setViewTitle(getString(R.string.update_goal_weight), "");
			}
			TextView goalExplained = (TextView) findViewById(R.id.goal_explained);
			goalExplained.setVisibility(View.VISIBLE);
			weightLeftTxt.setText(getString(R.string.goal_weight_txt));
			weightTxt.setText(""
					+ getConvertedWeight(StaticPreferences.getInstance()
							.getGoalWeight(this)));
			weightDate.setText(getLastGoalDateTime());
		}
		editText.setHint(lookupTable.get(weightUnit));
		// set some default values for the time the weight was got
		// get the current date
		final Calendar c = Calendar.getInstance();
		// The picker fields default to the current moment, so an untouched entry is dated now.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		// get current time in long for reference
		long time = getTimeInMillis();
		// display the current date in the buttons
		String format = getUserTimeFormat();
		timeBtn.setText(getFormattedTime(time, format));
		dateBtn.setText(getFormattedDateShort(time));
		ok.setOnClickListener(mListener);
		cancel.setOnClickListener(mListener);
		timeBtn.setOnClickListener(mListener);
		dateBtn.setOnClickListener(mListener);
		// voice to text attribute
		if (isVoiceRecognitionPresent()) {
			ImageView voice = (ImageView) findViewById(R.id.speak_button);
			voice.setVisibility(View.VISIBLE);
			voice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					animateCloseKeyboard();
					startVoiceRecognitionActivity(mWeightUnit);
				}

			});
		}
	}

	private void setViewTitle(String title, String subtitle) {
		TextView titleTxt = (TextView) findViewById(R.id.title);
		TextView subTitleTxt = (TextView) findViewById(R.id.subtitle);
		titleTxt.setText(title);
		subTitleTxt.setText(subtitle);
	}

	/**
	 * Only successful results are handled, and the superclass is called only in that case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// voice recognition request
			case VOICE_RECOGNITION_REQUEST_CODE:
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null) {
					processVoiceRecognitionResult(matches);
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Takes the first candidate that parses as a float, so ["seventy", "70.5"] yields 70.5; a
	 * parsed negative such as "-3" also ends the search and then shows the voice error.
	 */
	private void processVoiceRecognitionResult(ArrayList<String> matches) {
		float value = -1;
		for (String match : matches) {
			try {
				value = Float.parseFloat(match.trim());
				break;
			} catch (NumberFormatException e) {
				continue;
			}
		}
		if (value >= 0) {
			editText.setText("" + value);
		} else {
			showVoiceErrorMessage();
		}
	}

	private void showProgressBar() {
		ProgressBar progress = (ProgressBar) findViewById(R.id.progress);
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds each picker from the current fields, so it opens on the date or time chosen so far;
	 * the time picker uses 12-hour mode, and showDialog creates each managed dialog only once and
	 * reuses it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			try {
				return new DatePickerDialog(this, mDateSetListener, mYear,
						mMonth, mDay);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		case TIME_DIALOG_ID:
			// create a new time picker dialog
			try {
				return new TimePickerDialog(this, mTimeSetListener, mHour,
						mMinute, false);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	private void updateTimeDisplay() {
		long time = getTimeInMillis();
		String format = getUserTimeFormat();
		timeBtn.setText(getFormattedTime(time, format));
	}

	/**
	 * Compares case-insensitively against the localized unit names; if none matches, the flags and
	 * suffix keep their earlier values.
	 */
	private void setWeightUnit() {
		// parse the weight unit
		Log.d(TAG, "setting weight unit " + weightUnit);
		if (weightUnit != null) {
			if (weightUnit.equalsIgnoreCase(getString(R.string.kilogram))) {
				inKg = true;
				inPounds = false;
				inStones = false;
				mWeightUnit = " Kg";
			} else if (weightUnit.equalsIgnoreCase(getString(R.string.pound))) {
				inPounds = true;
				inKg = false;
				inStones = false;
				mWeightUnit = " lbs";
			} else if (weightUnit.equalsIgnoreCase(getString(R.string.stone))) {
				inStones = true;
				inKg = false;
				inPounds = false;
				mWeightUnit = " Stones";
			}
		}
	}

	/**
	 * Kilograms and an unknown unit pass through unchanged; 11 stones becomes 11 × 6.350293 ≈
	 * 69.85 kg.
	 */
	private float convertToKg(float value) {
		if (!inKg) {
			if (inPounds) {
				value *= 0.45359236f;
			} else if (inStones) {
				value *= 6.350293f;
			}
		}
		return value;
	}

	/**
	 * Empty text is invalid without a message and zero shows one; otherwise the value is rounded
	 * to one decimal, converted to kilograms and must lie strictly between MIN_WEIGHT and
	 * MAX_WEIGHT.
	 */
	private boolean isValueValid() {
		boolean valid = false;
		String text = editText.getText().toString();
		if (text.length() > 0) {
			try {
				float value = Float.parseFloat(text);
				if (value == 0) {
					showInvalidValueMessage();
				} else {
					// convert the decimal places for weight to 1 dp
					value = StaticPreferences.roundToOneDigit(value);
					float check = convertToKg(value);
					if (check > MIN_WEIGHT && check < MAX_WEIGHT) {
						valid = true;
					}
				}
			} catch (NumberFormatException e) {
				showInvalidValueMessage();
			}
		}
		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Posts the keyboard hide to the UI thread, so it runs after the current click handling.
	 */
	private void animateCloseKeyboard() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				closeKeyboard();
			}
		});
	}

	// hides the keyboard
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides whatever soft keyboard is attached to the window holding the weight field.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private boolean invalidateTime() {
		Calendar c = Calendar.getInstance();
		// set leaves seconds and milliseconds from the current clock; with now at 10:00, a pick of
		// 12:01 is 2 h 1 min ahead and is rejected.
		c.set(mYear, mMonth, mDay, mHour, mMinute);
		// times up to 2 hours ahead of now are still accepted
		if (c.getTimeInMillis() - 2 * 60 * 60 * 1000 > Calendar.getInstance()
				.getTimeInMillis()) {
			return true;
		}
		return false;
	}

	/**
	 * Like invalidateTime, seconds and milliseconds come from the moment of the call, so
	 * successive calls can differ slightly.
	 */
	private long getTimeInMillis() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay, mHour, mMinute);
		return c.getTimeInMillis();
	}

	/**
	 * Appends one record (kilograms, selected time, trimmed notes) to the serialized list, falling
	 * back to the shared list instance when nothing was stored, sorts and saves the list, then
	 * finishes with RESULT_OK.
	 */
	private void addWeightToDB(float newWeight) {
		weight = newWeight;
		time = getTimeInMillis();
		// keep the stored time in sync with the new record
		setTime(time);
		Log.d(TAG, time + "");
		// read the notes so that they are saved with the record
		notes = notesBox.getText().toString();
		if (notes != null) {
			notes = notes.trim();
		}
		WeightRecordListModel records = BaseActivity.getSerializedWeightRecords(this);
		if (records == null) {
			records = WeightRecordListModel.getInstance();
		}
		WeightRecordModel model = new WeightRecordModel();
		model.setNotes(notes);
		model.setTime(time);
		model.setWeight(newWeight);
		records.addWeightRecord(model);
		records.sortWeightRecords();
		BaseActivity.saveSerializedWeightRecords(this, records);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Turns stored kilograms into the display unit: kg and stones are rounded to one decimal,
	 * pounds to one decimal or a whole number depending on the pound-rounding preference; 63.5 kg
	 * is 10.0 stones.
	 */
	private float getConvertedWeight(float kg) {
		float result;
		if (inKg) {
			Log.d(TAG, "in KG");
			result = StaticPreferences.roundToOneDigit(kg);
		} else if (inPounds) {
			float lbs = (float) (kg * 2.20462262);
			boolean roundLbs = StaticPreferences.getInstance()
					.getRoundLbs(this);
			if (roundLbs) {
				result = StaticPreferences.roundToCeroDigit(lbs);
			} else {
				result = StaticPreferences.roundToOneDigit(lbs);
			}
		} else if (inStones) {
			result = StaticPreferences
					.roundToOneDigit((float) (kg * 0.157473044));
		} else {
			result = 0;
		}
		return result;
	}

	private void closeActivity() {
		finish();
	}

	private void showMessageWeightUpdated() {
		Toast toast = Toast.makeText(this, getResources().getString(
				R.string.weight_updated), Toast.LENGTH_SHORT);
		toast.show();
	}

	private void showMessgaeGoalUpdated() {
		Toast toast = Toast.makeText(this, getResources().getString(
				R.string.goal_updated), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Observer callbacks with no work for this screen.
	 */
	@Override
	public void documentParsed() {
	}

	@Override
	public void documentParsedError(Exception ex) {
	}

	@Override
	public void handleInsertError() {
		Toast toast = Toast.makeText(this, getResources().getString(
				R.string.error_message), Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Saves the profile weight to preferences with the selected time, then resets the profile
	 * weight to the database's last record, or to 0 when there is none, and closes.
	 */
	@Override
	public void handleInsertSuccessful() {
		Log.d(TAG, "weight inserted");
		// update profile model with new weight added
		float weightKg = ProfileModel.getInstance().getWeight();
		Log.d(TAG, "saving in prefs kg " + weightKg);
		ProfileModel.getInstance().setWeight(weightKg);
		StaticPreferences.getInstance().saveWeightAndTime(this, weightKg,
				getTimeInMillis());
		WeightRecordModel record = DataBaseHelper.getInstance(this)
				.getLastWeightRecord();
		float lastWeight = 0;
		if (record != null) {
			lastWeight = record.getWeight();
		}
		ProfileModel.getInstance().setWeight(lastWeight);
		closeActivity();
	}

	@Override
	public void handleDeleteError() {
	}

	@Override
	public void handleDeleteSuccessful() {
	}

	/**
	 * Keys are the same localized names that setWeightUnit compares against, but lookups here are
	 * exact-case while that comparison ignores case.
	 */
	private void loadTable() {
		lookupTable = new HashMap<String, String>();
		lookupTable.put(getString(R.string.pound),
				getString(R.string.pound_key));
		lookupTable.put(getString(R.string.kilogram),
				getString(R.string.kilogram_key));
		lookupTable.put(getString(R.string.stone),
				getString(R.string.stone_key));
	}
}
