package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.garsalin.common.util.ActivityHelper;
import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.BackupData;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;
import com.telsafen.common.csv.CSVObserver;
import com.telsafen.common.csv.CSVUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The weight log of the slide-menu UI (menu id 3): the saved weight records, adding one through
 * WeightBox, editing one through WeightEditBox, the weight-in reminder and the CSV export. The
 * extra QUICK_WEIGHT opens WeightBox at once.
 */
public class WeightEntriesView extends BaseSlideMenuActivity implements CSVObserver {

	private static final String TAG = "WeightEntriesView";
	private static final int WEIGHT_BOX_ID = 15;
	private static final int WEIGHT_EDIT_ID = 16;

	private static final String ROW_WEIGHT = "weight";
	private static final String ROW_DATE = "date";

	// reminder frequencies offered, in the order of R.array.weight_reminder_options
	private static final int[] ALARM_CODES = { WeightReminderService.ONE_TIME, WeightReminderService.EVERY_DAY,
			WeightReminderService.EVERY_2_DAYS, WeightReminderService.EVERY_3_DAYS, WeightReminderService.EVERY_WEEK };

	private ListView mListview;
	private WeightRecordListModel mRecords;
	private List<WeightRecordModel> mShownRecords = new ArrayList<WeightRecordModel>();

	private Calendar mReminderTime;
	private Button mDateBtn;
	private Button mTimeBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logcat.Log(TAG, "onCreate");
		disableTitleBar();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));
		}
		setContentView(R.layout.material_weight_entries);
		setBehindContentView(R.layout.slide_menu_layout);
		setSlideListView((ListView) findViewById(R.id.slide_menu_list));
		initialiseSlideMenu(ActivityHelper.ACTIVITY_WEIGHT);
		setHeaderText(getString(R.string.weight_entries));
		addTypefaceOnView((TextView) findViewById(R.id.header_title));
		setupActionBar(android.R.drawable.ic_menu_add, android.R.drawable.ic_lock_idle_alarm,
				android.R.drawable.ic_menu_save);

		mListview = (ListView) findViewById(R.id.listview);
		mListview.setEmptyView(findViewById(R.id.weight_entries_empty));
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// mShownRecords is in row order, since the rows are built from it in loadRecords.
				editWeight(mShownRecords.get(position));
			}
		});

		// The quick-weight extra opens WeightBox at once.
		if (getIntent().getBooleanExtra("QUICK_WEIGHT", false)) {
			addWeight();
		}

		StaticPreferences.addPageCount(this);
		UsageTracker.getInstance(getApplication()).trackPageView("weight_entries");
	}

	@Override
	public void onResume() {
		super.onResume();
		loadRecords();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		requestAds(adLayout, false, false);
	}

	@Override
	protected void onAction1Pressed() {
		addWeight();
	}

	@Override
	protected void onAction2Pressed() {
		showReminderOptions();
	}

	@Override
	protected void onAction3Pressed() {
		showExportListDialog();
	}

	private void addWeight() {
		Intent intent = new Intent(this, WeightBox.class);
		intent.putExtra("BOX_TYPE", 1);
		startActivityForResult(intent, WEIGHT_BOX_ID);
	}

	private void editWeight(WeightRecordModel record) {
		long time = record.getTime();
		Intent intent = new Intent(this, WeightEditBox.class);
		// The record is identified by its time in ms.
		intent.putExtra("DATA", time);
		startActivityForResult(intent, WEIGHT_EDIT_ID);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only adding gets a toast; edits show up through the reload in onResume.
		if (requestCode == WEIGHT_BOX_ID && resultCode == RESULT_OK) {
			showToastMessage(getString(R.string.weight_updated), Toast.LENGTH_SHORT);
		}
		// the list itself is read again in onResume
	}

	/**
	 * Reads the saved weight log and shows one row per record: the weight in the user's unit, then
	 * its date and notes.
	 */
	private void loadRecords() {
		mRecords = BaseActivity.getSerializedWeightRecords(this);
		// The list is rebuilt on every load, so clicks and export follow the rows shown.
		mShownRecords = new ArrayList<WeightRecordModel>();
		if (mRecords != null && mRecords.hasRecords()) {
			mShownRecords.addAll(mRecords.getWeightRecords());
		}

		String unit = StaticPreferences.getInstance().getWeightUnit(this);
		boolean roundLbs = StaticPreferences.getInstance().getRoundLbs(this);
		String timeFormat = getUserTimeFormat();

		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (WeightRecordModel record : mShownRecords) {
			Map<String, String> row = new HashMap<String, String>();
			row.put(ROW_WEIGHT, formatWeight(unit, record.getWeight(), roundLbs));
			String line = getFormattedDate(record.getTime(), timeFormat);
			String notes = record.getNotes();
			// Notes holding the text "null" count as no notes.
			if (notes != null && notes.length() > 0 && !notes.equals("null")) {
				line += " - " + notes;
			}
			row.put(ROW_DATE, line);
			rows.add(row);
		}
		mListview.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { ROW_WEIGHT, ROW_DATE }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	private String formatWeight(String unit, float kg, boolean roundLbs) {
		// Weights are stored in kg and shown in the user's unit, rounded when roundLbs is set.
		float value = StaticPreferences.convertFromKg(unit, kg, this, roundLbs);
		return StaticPreferences.parseCovertedWeight(unit, value, this, roundLbs);
	}

	/*
	 * WEIGHT REMINDER
	 */

	/**
	 * Lets the user pick how often to be reminded, then when.
	 */
	private void showReminderOptions() {
		// Read afresh from storage, or a new model when nothing is saved.
		final WeightRecordListModel records = getRecordsForUpdate();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The title says "edit" when a reminder is already active.
		builder.setTitle(getString(records.hasAlarmActive() ? R.string.edit_reminder : R.string.set_reminder));
		builder.setItems(R.array.weight_reminder_options, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// The index into ALARM_CODES requires the array to match the option list in length
				// and order.
				showReminderTimeDialog(records, ALARM_CODES[item]);
			}
		});
		builder.show();
	}

	private WeightRecordListModel getRecordsForUpdate() {
		WeightRecordListModel records = BaseActivity.getSerializedWeightRecords(this);
		if (records == null) {
			records = WeightRecordListModel.getInstance();
		}
		return records;
	}

	/**
	 * Date and time of the first reminder: the saved one when a reminder is active, else now. An
	 * active reminder can also be cancelled here.
	 */
	private void showReminderTimeDialog(final WeightRecordListModel records, final int alarmCode) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.reminder_dialog);
		dialog.setTitle(getString(R.string.reminder));

		mReminderTime = Calendar.getInstance();
		if (records.hasAlarmActive()) {
			mReminderTime.setTimeInMillis(records.getAlarmTime());
		}
		// Seconds and milliseconds are zeroed so the reminder falls on the minute.
		mReminderTime.set(Calendar.SECOND, 0);
		mReminderTime.set(Calendar.MILLISECOND, 0);

		mDateBtn = (Button) dialog.findViewById(R.id.button_date);
		mTimeBtn = (Button) dialog.findViewById(R.id.button_time);
		updateReminderButtons();

		mDateBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new DatePickerDialog(WeightEntriesView.this, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// Keeps the chosen hour and minute. The month is zero-based, as the picker
						// passes it.
						mReminderTime.set(year, month, day);
						updateReminderButtons();
					}
				}, mReminderTime.get(Calendar.YEAR), mReminderTime.get(Calendar.MONTH),
						mReminderTime.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		mTimeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new TimePickerDialog(WeightEntriesView.this, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hour, int minute) {
						mReminderTime.set(Calendar.HOUR_OF_DAY, hour);
						mReminderTime.set(Calendar.MINUTE, minute);
						updateReminderButtons();
					}
				}, mReminderTime.get(Calendar.HOUR_OF_DAY), mReminderTime.get(Calendar.MINUTE),
						StaticPreferences.is24HoursSetting(WeightEntriesView.this)).show();
			}
		});

		Button ok = (Button) dialog.findViewById(R.id.box_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long time = mReminderTime.getTimeInMillis();
				records.setAlarmCode(alarmCode);
				records.setAlarmTime(time);
				// The first reminder and the start of the schedule are both the chosen moment.
				records.setAlarmStart(time);
				saveReminder(records, false);
				dialog.dismiss();
			}
		});
		// The cancel option is offered only while a reminder is active.
		if (records.hasAlarmActive()) {
			Button cancelReminder = (Button) dialog.findViewById(R.id.reminder_delete);
			cancelReminder.setVisibility(View.VISIBLE);
			cancelReminder.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					records.cancelReminderAlarms();
					saveReminder(records, true);
					dialog.dismiss();
				}
			});
		}
		Button cancel = (Button) dialog.findViewById(R.id.box_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void updateReminderButtons() {
		long time = mReminderTime.getTimeInMillis();
		mDateBtn.setText(getFormattedDateShort(time));
		mTimeBtn.setText(getFormattedTime(time, getUserTimeFormat()));
	}

	/**
	 * Saves the reminder with the weight log, which WeightReminderService reads: the service then
	 * sets the alarm, or cancels it when no alarm time is left.
	 */
	private void saveReminder(WeightRecordListModel records, boolean cancelled) {
		// Saved before the service starts so it reads the new values.
		BaseActivity.saveSerializedWeightRecords(this, records);
		startService(new Intent(this, WeightReminderService.class));
		showToastMessage(getString(cancelled ? R.string.reminder_cancelled : R.string.reminder_set),
				Toast.LENGTH_SHORT);
	}

	/*
	 * CSV EXPORT
	 */

	@Override
	protected void onExportModeChosen(int exportEmailId) {
		// Without an exports directory, nothing is written.
		File dir = BackupData.ensureExportsFile();
		if (dir == null) {
			showToastMessage(getString(R.string.error_message), Toast.LENGTH_LONG);
			return;
		}
		List<List<String>> data = new ArrayList<List<String>>();
		List<String> header = new ArrayList<String>();
		header.add(getString(R.string.weight_csv_date));
		header.add(getString(R.string.weight));
		header.add(getString(R.string.weight_csv_notes));
		// The header row comes first, so size() > 1 below means at least one record.
		data.add(header);

		String unit = StaticPreferences.getInstance().getWeightUnit(this);
		boolean roundLbs = StaticPreferences.getInstance().getRoundLbs(this);
		String timeFormat = getUserTimeFormat();
		// Exports the records last loaded in onResume.
		for (WeightRecordModel record : mShownRecords) {
			List<String> row = new ArrayList<String>();
			row.add(getFormattedDate(record.getTime(), timeFormat));
			row.add(formatWeight(unit, record.getWeight(), roundLbs));
			String notes = record.getNotes();
			// Missing notes give an empty cell.
			row.add(notes == null || notes.equals("null") ? "" : notes);
			data.add(row);
		}
		if (data.size() > 1) {
			// Closed again in onCSVSuccess or onCSVFailed.
			showProgressDialog(getString(R.string.please_wait));
			CSVUtils.exportData(this, dir.getAbsolutePath() + "/WeightRecords.csv", data, exportEmailId);
		} else {
			showToastMessage(getString(R.string.records_export_empty), Toast.LENGTH_LONG);
		}
	}

	@Override
	public void onCSVSuccess(final String filename, final int event) {
		// The export callbacks may arrive off the UI thread, so their UI work is posted to it.
		runOnUiThread(new Runnable() {
			public void run() {
				dismissProgressDialog();
				// "--filename--" in the text is replaced with the file written.
				showToastMessage(getString(R.string.export_confirmation).replace("--filename--", filename),
						Toast.LENGTH_LONG);
				checkExportEvent(filename, event, getString(R.string.weight_entries));
			}
		});
	}

	@Override
	public void onCSVFailed(String filename, Exception e) {
		Logcat.LogError(TAG, "export failed: " + filename);
		runOnUiThread(new Runnable() {
			public void run() {
				dismissProgressDialog();
				showToastMessage(getString(R.string.error_message), Toast.LENGTH_LONG);
			}
		});
	}
}
