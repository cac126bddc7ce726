/*
 * Shows the shopping list as tick-off rows. It restores a saved list, or builds one from the
 * database for the current diet week on a background thread. Each tap toggles an item's checked
 * state, saves the list at once and redraws it through the adapter. Reminder editing keeps the
 * chosen date and time in fields shared by the picker dialogs and getTimeInMillis, then saves the
 * alarm time and starts ShoppingReminderService to schedule or cancel it. Exports write the list
 * as CSV, and for the email event the written file is shared once onCSVSuccess reports it.
 */
package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telsafen.common.csv.CSVObserver;
import com.telsafen.common.csv.CSVUtils;
import com.garsalin.common.util.AdHelper;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.BackupData;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.ShoppingListModel;
import com.belrino.model.ShoppingModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ShoppingListView extends BaseActivity implements ObserverObject, CSVObserver {

	private static final String TAG = "ShoppingListView";

	private ShoppingListModel shoppingList;
	private ShoppingListAdapter adapter;

	private ListView mListView;
	private List<String> adapterList;
	private ProgressBar progress;
	/**
	 * True for any weight unit other than the kilogram string; it selects imperial or metric text
	 * for both rows and exports.
	 */
	private boolean isImperial;
	private RelativeLayout actionMenuBtn;
	private RelativeLayout mAdContainer;

	private Button dateBtn;
	private Button timeBtn;
	/**
	 * Reminder date and time being edited: seeded by showReminderDialog, changed by the picker
	 * listeners and combined by getTimeInMillis. mMonth is zero-based, as in Calendar.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mHour;
	private int mMinute;

	private static final int TIME_DIALOG_ID = 0;
	private static final int DATE_DIALOG_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		// Call to remove the name of the app from the top of the screen
		hideApplicationTitle();
        setContentView(R.layout.shopping_list);
		mListView = (ListView) findViewById(R.id.list);
		actionMenuBtn = (RelativeLayout) findViewById(R.id.action_menu_holder);

		progress = (ProgressBar) findViewById(R.id.progress_bar);
		TextView top_text = (TextView) findViewById(R.id.top_bar_txt);
		addTypefaceOnView(top_text);
		mAdContainer = (RelativeLayout) findViewById(R.id.admob_layout);

		// adjust to prefs
		String unit = StaticPreferences.getInstance().getWeightUnit(this);
		if (unit.equalsIgnoreCase(getString(R.string.kilogram))) {
			isImperial = false;
		} else {
			isImperial = true;
		}

		// A saved list is used as it is; only when none exists is one built from the database.
		shoppingList = getSavedShoppingList(this);
		if (shoppingList != null) {
			prepareAdapterData();
			initAdapter();
		} else {
			CurrentDietModel currentDiet = getSavedCurrentDietModel(this);
			int week;
			// A week id of 0 counts as unset, and then the preferences decide: the vegetarian week
			// if that option is on, else the regular diet week.
			if (currentDiet != null && currentDiet.getWeekId() != 0) {
				week = currentDiet.getWeekId();
			} else {
				if (StaticPreferences.getInstance().isVegetarian(this)) {
					week = StaticPreferences.getInstance()
							.getVegetarianWeek(this);
				} else {
					week = StaticPreferences.getInstance().getDietWeek(this);
				}
			}
			Log.d(TAG, "week id " + week);
			fetchData(week);
		}

		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the model list directly, which lines up with the rows
				// because adapterList is built from that list in the same order.
				ShoppingModel shop = shoppingList.getShoppingList().get(
						position);
				// reverse the checked status
				if (shop.isChecked()) {
					shop.setChecked(false);
				} else {
					shop.setChecked(true);
				}
				// Saved on every toggle so the ticks survive leaving the screen; the redraw then
				// applies or removes the grey strike-through.
				saveShoppingList(ShoppingListView.this, shoppingList);
				adapter.notifyDataSetChanged();
			}
		});

		actionMenuBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG, "action menu clicked");
				// Taps are ignored until a list exists, for example while fetchData is still
				// loading.
				if (shoppingList != null) {
					boolean itemsTicked = shoppingList.areAllItemsTicked();
					createQuickAction(v, shoppingList.hasAlarmActive(),
							itemsTicked);
				}
			}
		});

		AdHelper.getInstance().showAdInterestial(this);
		UsageTracker.getInstance(this.getApplication()).trackPageView("shopping_list");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem home = menu.add(0, 8, 0, getString(R.string.menu_home));
		home.setIcon(R.drawable.ic_menu_home);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		requestAds(mAdContainer, false, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Writes ShoppingList.csv into the exports folder and does nothing if that folder is
	 * unavailable. The event code is handed to CSVUtils and comes back in onCSVSuccess, where 2
	 * triggers sharing.
	 */
	private void doExport(int event) {
		File dir = BackupData.ensureExportsFile();
		if (dir != null) {

			showProgressDialog(getString(R.string.please_wait));
			String filename = dir.getAbsolutePath() + "/ShoppingList.csv";
			List<List<String>> list = getExportData();
			// The header row is always present, so a size of 1 means there are no items. The
			// progress dialog is closed here because no CSV callback will follow.
			if (list.size() > 1) {
				CSVUtils.exportData(this, filename, list, event);
			} else {
				showToastMessage(getString(R.string.records_export_empty),
						Toast.LENGTH_LONG);
				dismissProgressDialog();
			}
		}
	}

	protected void emailShoppingList() {
		doExport(2);
	}

	/**
	 * Sets every item to the opposite of areItemsTicked. With everything ticked it unticks all;
	 * otherwise it ticks all, including items already ticked.
	 */
	protected void checkAllShoppingList(boolean areItemsTicked) {
		for (ShoppingModel shop : shoppingList.getShoppingList()) {
			shop.setChecked(!areItemsTicked);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		saveShoppingList(this, shoppingList);
	}

	protected void setShoppingReminder() {
		showReminderDialog(shoppingList.hasAlarmActive());
	}

	/**
	 * Shows the spinner and runs setupShoppingListModel off the UI thread. The spinner is hidden
	 * again only by initAdapter or documentParsedError.
	 */
	private void fetchData(final int week) {
		progress.setVisibility(View.VISIBLE);
		Thread t = new Thread() {
			public void run() {
				DataBaseHelper.getInstance(ShoppingListView.this)
						.setupShoppingListModel(ShoppingListView.this, week);
			}
		};
		t.start();
	}

	@Override
	public void documentParsed() {
		Log.d(TAG, "DB parsed");
		// Takes the model from the ShoppingListModel singleton and saves it, so the next onCreate
		// finds a saved list and skips fetchData.
		shoppingList = ShoppingListModel.getInstance();
		saveShoppingList(this, shoppingList);
		prepareAdapterData();
		initAdapter();
	}

	@Override
	public void documentParsedError(Exception ex) {
		// The UI work is posted to the main thread, so this callback need not be called on it.
		runOnUiThread(new Runnable() {
			public void run() {
				progress.setVisibility(View.GONE);
				showToastMessage(getString(R.string.failed_load), Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void handleDeleteError() {
	}

	@Override
	public void handleDeleteSuccessful() {
	}

	@Override
	public void handleInsertError() {
	}

	@Override
	public void handleInsertSuccessful() {
	}

	/**
	 * Rebuilds the name list that gives the adapter its row count. It must run before initAdapter,
	 * whose adapter is constructed over adapterList.
	 */
	private void prepareAdapterData() {
		adapterList = new ArrayList<String>();
		for (ShoppingModel sm : shoppingList.getShoppingList()) {
			adapterList.add(sm.getName());
		}
	}

	private void initAdapter() {
		Log.d(TAG, "initAdapter");
		// Posted to the UI thread so callers such as documentParsed need not run there.
		runOnUiThread(new Runnable() {
			public void run() {
				progress.setVisibility(View.GONE);
				adapter = new ShoppingListAdapter();
				mListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Combines the edited fields into epoch milliseconds in the default time zone. Seconds and
	 * milliseconds are not set and keep the current clock's values, so 14:30 picked at 09:12:45
	 * gives 14:30:45.
	 */
	private long getTimeInMillis() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay, mHour, mMinute);
		return c.getTimeInMillis();
	}

	/**
	 * Seeds the shared fields from the saved alarm when one is active and otherwise from now, then
	 * shows them on the date and time buttons.
	 */
	private void showReminderDialog(boolean hasActiveAlarm) {

		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.reminder_dialog);
		if (hasActiveAlarm) {
			dialog.setTitle(getResources().getString(R.string.edit_reminder));
		} else {
			dialog.setTitle(getResources().getString(R.string.set_reminder));
		}
		Calendar c = Calendar.getInstance();

		if (hasActiveAlarm) {
			c.setTimeInMillis(shoppingList.getAlarmTime());
		}

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);

		dateBtn = (Button) dialog.findViewById(R.id.button_date);
		timeBtn = (Button) dialog.findViewById(R.id.button_time);
		Button cancelReminder = (Button) dialog.findViewById(R.id.reminder_delete);
		updateDateDisplay();
		updateTimeDisplay();
		Button ok = (Button) dialog.findViewById(R.id.box_ok);
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				long time = getTimeInMillis();
				Log.d(TAG, time + " millis");
				// The alarm time is saved before setAlarm starts ShoppingReminderService, which
				// reads it from the saved list. The service schedules it, or notifies at once if
				// the time has already passed.
				shoppingList.setAlarmTime(time);
				saveShoppingList(ShoppingListView.this, shoppingList);
				setAlarm(false);
				dialog.dismiss();
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.box_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dateBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				removeDialog(DATE_DIALOG_ID);
				showDialog(DATE_DIALOG_ID);
			}
		});

		timeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				removeDialog(TIME_DIALOG_ID);
				showDialog(TIME_DIALOG_ID);
			}
		});

		// The delete button appears only for an active alarm. Setting the time to 0 makes the
		// service find nothing registered, so it cancels the scheduled alarm.
		if (hasActiveAlarm) {
			cancelReminder.setVisibility(View.VISIBLE);
			cancelReminder.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					shoppingList.setAlarmTime(0);
					saveShoppingList(ShoppingListView.this, shoppingList);
					setAlarm(true);
					dialog.dismiss();
				}
			});
		}

		dialog.show();
	}

	/**
	 * The service is started in both cases, and the saved alarm time, not this flag, decides
	 * whether it schedules or cancels. The flag only picks the toast.
	 */
	private void setAlarm(boolean cancelled) {
		Intent service = new Intent(this, ShoppingReminderService.class);
		startService(service);
		if (cancelled) {
			Toast.makeText(this, getString(R.string.reminder_cancelled),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, getString(R.string.reminder_set),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Picker results update the shared fields and the button text; nothing is saved until OK is
	 * pressed.
	 */
	private OnTimeSetListener mTimeSetListener = new OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMinute = minute;
			updateTimeDisplay();
		}
	};

	private OnDateSetListener mDateSetListener = new OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Date and time pickers are created from the fields; the buttons remove the cached one first,
	 * since showDialog caches dialogs by id.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, false);
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
			break;
		}
		return dialog;
	}

	private void updateDateDisplay() {
		// Shown as day/month/year, so day 5 with mMonth 0 gives "05/01/" followed by the year.
		dateBtn.setText(new StringBuilder()
		// Month is 0 based so add 1
				.append(pad(mDay)).append("/").append(pad(mMonth + 1))
				.append("/").append(mYear));
	}

	private void updateTimeDisplay() {
		timeBtn.setText(new StringBuilder().append(pad(mHour)).append(":")
				.append(pad(mMinute)));
	}

	/**
	 * Pads single-digit values to two digits: pad(7) is "07" and pad(12) is "12".
	 */
	public static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	/**
	 * Produces a header row, then one row per item holding its unit-formatted text and the bought
	 * mark. The rows come from a reversed copy, so the file lists items in the opposite order to
	 * the screen and the model list is left unchanged.
	 */
	private List<List<String>> getExportData() {
		List<List<String>> list = new ArrayList<List<String>>();
		// add the header row
		List<String> header = new ArrayList<String>();
		header.add(getString(R.string.item));
		header.add(getString(R.string.bought));
		list.add(header);
		// tick for true, empty for false
		String yes = "V";
		String no = "";
		List<ShoppingModel> records = new ArrayList<ShoppingModel>(shoppingList.getShoppingList());
		Collections.reverse(records);
		for (ShoppingModel shop : records) {
			List<String> temp = new ArrayList<String>();
			if (isImperial) {
				temp.add(shop.toStringImperial());
			} else {
				temp.add(shop.toStringMetric());
			}
			if (shop.isChecked()) {
				temp.add(yes);
			} else {
				temp.add(no);
			}
			list.add(temp);
		}
		return list;
	}

	/**
	 * Uses adapterList only for its row count. Each row's text and tick state are read from the
	 * model item at the same position, in imperial or metric form.
	 */
	class ShoppingListAdapter extends ArrayAdapter<String> {

		private final static String HTML_GREY = "<font color=#828282>";
		private final static String HTML_BLACK = "<font color=#000000>";
		private final static String HTML_CLOSE = "</font>";

		TextView item;
		ImageView icon;
		ShoppingModel currentItem;
		String itemName;

		ShoppingListAdapter() {
			super(ShoppingListView.this, R.layout.shopping_list_row,
					adapterList);
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View row;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.shopping_list_row, parent,
						false);
			} else {
				row = convertView;
			}
			icon = (ImageView) row.findViewById(R.id.shopping_icon);
			item = (TextView) row.findViewById(R.id.shopping_item);

			currentItem = shoppingList.getShoppingList().get(position);

			if (isImperial) {
				itemName = currentItem.toStringImperial();
			} else {
				itemName = currentItem.toStringMetric();
			}

			boolean checked = currentItem.isChecked();
			addTypefaceOnView(item);
			// The strike-through flag is set and cleared explicitly because recycled rows keep the
			// paint flags of the item they showed before.
			if (checked) {
				item.setText(Html.fromHtml(HTML_GREY + itemName + HTML_CLOSE));
				item.setPaintFlags(item.getPaintFlags()
						| Paint.STRIKE_THRU_TEXT_FLAG);
				icon.setImageResource(R.drawable.tick_icon);
			} else {
				item.setText(Html.fromHtml(HTML_BLACK + itemName + HTML_CLOSE));
				item.setPaintFlags(item.getPaintFlags()
						& (~Paint.STRIKE_THRU_TEXT_FLAG));
				icon.setImageResource(R.drawable.shopping_icon);
			}
			return (row);
		}
	}

	@Override
	public void onCSVFailed(String filename, Exception ex) {
		Log.e(TAG, "onCSVFailed - path: " + filename + "\n" + ex);
		dismissProgressDialog();
	}

	@Override
	public void onCSVSuccess(final String filename, final int event) {

		Log.d(TAG, "onCSVSuccess " + filename);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgressDialog();
				String message = getString(R.string.export_confirmation);
				// The confirmation string may carry a --filename-- placeholder, which is replaced
				// with the written path.
				if (message.contains("--filename--")) {
					message = message.replace("--filename--", filename);
				}
				showToastMessage(message, Toast.LENGTH_LONG);
				checkExportEvent(filename, event,
						getString(R.string.shopping_list));
			}
		});
	}

	/**
	 * Only event 2, which emailShoppingList uses, sends anything. It attaches the file as a URI
	 * stream in an ACTION_SEND whose subject joins the app name and recordsName.
	 */
	public void checkExportEvent(String filename, int event, String recordsName) {

		if (event == 2) {
			File file = new File(filename);
			Uri uri = Uri.fromFile(file);
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + recordsName);
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
			sendIntent.setType("text/html");
			startActivity(sendIntent);
		}
	}
}
