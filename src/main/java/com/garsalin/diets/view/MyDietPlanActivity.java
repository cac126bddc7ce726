package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garsalin.common.util.ActivityHelper;
import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DietModel;
import com.belrino.model.ShoppingListModel;

import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * My Diet, the main screen of the slide-menu UI (menu id 1): the current diet day by day with its
 * five meals, the item menu (portions, nutrition, replace), today, the shopping list, restart and
 * the weekly change-diet check. It is to DietListView what DietPlansActivity is to DietPlansView.
 */
public class MyDietPlanActivity extends BaseSlideMenuActivity implements ObserverObject {

	/**
	 * Logcat tag for this screen.
	 */
	private static final String TAG = "MyDietPlanActivity";
	private static final int PICK_FOOD_CODE = 10;
	private static final int CHANGE_DIET_CODE = 150;
	/**
	 * 24 * 60 * 60 * 1000 ms. It is a long, so products such as 7 * DAY_MILLIS are computed in
	 * long arithmetic.
	 */
	private static final long DAY_MILLIS = 86400000L;

	private CurrentDietModel currentDietModel;
	private SectionedAdapter adapter;

	private TextView dayTxt;
	private Button nextDay;
	private Button prevDay;
	private ViewFlipper flipper;
	private ListView mList;
	private AlertDialog alert;

	/**
	 * Day, short month name and two-digit year, used only in the day header next to the day
	 * number.
	 */
	Format formatter = new SimpleDateFormat("dd-MMM-yy");
	private DateFormat mLongDateFormatter = DateFormat.getDateInstance(DateFormat.FULL);

	// one-based day of the diet that is shown, and the one that is today
	private int currentDay = 1;
	private int today = 1;
	// days until a diet that starts in the future begins
	private int extraDays = 0;
	/**
	 * True only on the first run, while the diet plans are offered. It keeps hasDiet() false and
	 * suppresses the action bar.
	 */
	private boolean initialSetup = false;

	private String itemToChange;
	private int positionClicked = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logcat.Log(TAG, "onCreate");
		disableTitleBar();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));
		}
		setContentView(R.layout.material_my_diet);
		setBehindContentView(R.layout.slide_menu_layout);
		setSlideListView((ListView) findViewById(R.id.slide_menu_list));
		initialiseSlideMenu(ActivityHelper.ACTIVITY_MY_DIET);
		setHeaderText(getString(R.string.my_diet));
		addTypefaceOnView((TextView) findViewById(R.id.header_title));

		dayTxt = (TextView) findViewById(R.id.day_txt);
		nextDay = (Button) findViewById(R.id.next_day);
		prevDay = (Button) findViewById(R.id.prev_day);
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);

		ShoppingListModel.reset();

		// A failure here is only printed, and the screen carries on.
		try {
			DataBaseHelper.getInstance(this).createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		currentDietModel = BaseActivity.getSavedCurrentDietModel(this);

		// A saved diet with no days counts as no diet.
		if (currentDietModel != null && currentDietModel.hasDays()) {
			showCurrentDiet();
		} else if (StaticPreferences.getInstance().isFirstTime(this)) {
			// no diet chosen yet: offer the diet plans
			StaticPreferences.getInstance().registerDiet(this);
			// This makes hasDiet() false, so the day buttons, today and restart do nothing until a
			// plan is chosen.
			initialSetup = true;

			RelativeLayout container = (RelativeLayout) findViewById(R.id.choose_diet_container);
			container.setVisibility(View.VISIBLE);
			flipper.setVisibility(View.GONE);
			nextDay.setVisibility(View.INVISIBLE);
			prevDay.setVisibility(View.INVISIBLE);
			dayTxt.setText(getString(R.string.my_diet));

			Button chooseDiet = (Button) findViewById(R.id.plan_button);
			chooseDiet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showActivity(DietPlansActivity.class, null);
					// Finished so that this empty screen is not left under the plans.
					finish();
				}
			});
		} else {
			// the saved diet is gone: load the next week of the default diets
			findCurrentDietOnDB(getDietCurrentWeek());
		}

		if (!initialSetup) {
			setupActionBar(android.R.drawable.ic_menu_today, R.drawable.ic_menu_shopping,
					android.R.drawable.ic_menu_revert);
		}

		nextDay.setOnClickListener(mOnClickListener);
		prevDay.setOnClickListener(mOnClickListener);

		// Runs on every path, including the first run and while the diet is still loading.
		checkDietTime();
		// Its dialog comes back through onDialogYesPressed and onDialogNoPressed with context 2.
		checkUserAgreement();

		UsageTracker.getInstance(getApplication()).trackPageView("my_diet");
	}

	@Override
	public void onResume() {
		super.onResume();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.ad_layout);
		requestAds(adLayout, false, false);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The database helper is closed each time the screen leaves the foreground.
		DataBaseHelper.getInstance(this).close();
	}

	@Override
	protected void onDialogYesPressed(int context) {
		// Context 2 is the user agreement. Accepting it is stored, and the launch checks follow.
		if (context == 2) {
			StaticPreferences.setAcceptedUserAgreement(this, true);
			checkAppLaunches();
		}
	}

	@Override
	protected void onDialogNoPressed(int context) {
		// Declining the user agreement closes the screen.
		if (context == 2) {
			finish();
		}
	}

	@Override
	protected void onAction1Pressed() {
		goToToday();
	}

	@Override
	protected void onAction2Pressed() {
		showActivity(ShoppingListView.class, null);
	}

	@Override
	protected void onAction3Pressed() {
		showWarningRescheduleMessage();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (!hasDiet()) {
				return;
			}
			if (v.getId() == R.id.next_day) {
				goNext();
			} else if (v.getId() == R.id.prev_day) {
				goPrevious();
			}
		}
	};

	/**
	 * Shows the diet held in currentDietModel on today's day, telling when it starts later.
	 */
	private void showCurrentDiet() {
		// Resets currentDay and today to today's diet day and recomputes extraDays.
		getCurrentDay();
		// a diet shorter than a week stays on its last day
		if (today > currentDietModel.getDaysDiet().size()) {
			today = currentDietModel.getDaysDiet().size();
			currentDay = today;
		}

		// The toast appears only when the diet start is after today. One day says "tomorrow"; more
		// days give the full date.
		if (extraDays > 0) {
			String print;
			if (extraDays == 1) {
				print = getString(R.string.tomorrow);
			} else {
				// Example: extraDays 3 gives now + 259200000 ms.
				Date date = new Date(System.currentTimeMillis() + (extraDays * DAY_MILLIS));
				print = getString(R.string.on) + " " + mLongDateFormatter.format(date);
			}
			showToastMessage(getString(R.string.your_diet_starts) + " " + print, Toast.LENGTH_LONG);
		}

		// Fills the visible list in place, without a flip.
		updateAnimatedListView(true);
	}

	/**
	 * The diet week runs out 7 days after its start: then the user is asked whether to change it.
	 */
	private void checkDietTime() {
		long started = StaticPreferences.getInstance().getTimestamp(this);
		// 7 * DAY_MILLIS = 604800000 ms. A start in the future gives a negative difference and no
		// message.
		if (System.currentTimeMillis() - started >= 7 * DAY_MILLIS) {
			showChangeDietMessage();
		}
	}

	public void showChangeDietMessage() {
		// The message activity starts 300 ms later on this thread's looper, after onCreate has
		// returned.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent message = new Intent(MyDietPlanActivity.this, ChangeDietMessage.class);
				startActivityForResult(message, CHANGE_DIET_CODE);
			}
		}, 300);
	}

	@Override
	public void reStartDiet() {
		if (hasDiet()) {
			StaticPreferences.getInstance().setTimestamp(this, System.currentTimeMillis());
			// The timestamp is now, so getCurrentDay() yields day 1. The shown day is put back so
			// goToToday() slides from it to day 1.
			int shown = currentDay;
			getCurrentDay();
			currentDay = shown;
			goToToday();
			showToastMessage(getString(R.string.diet_plan_rescheduled), Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for both requests.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PICK_FOOD_CODE) {
			// The picked food is read from the preferences, not from the result intent.
			String result = StaticPreferences.getInstance().getItemFromPick(this);
			if (result != null && currentDietModel != null) {
				// Null when the shown day no longer holds the clicked item where it was; nothing
				// is then changed.
				int[] found = findClickedItem();
				if (found != null) {
					// The replacement goes into the day shown now (zero-based), at the meal and
					// index of the clicked row.
					currentDietModel.updateDietItem(result, currentDay - 1, found[0], found[1]);
					BaseActivity.saveCurrentDietModel(this, currentDietModel);
					showToastMessage(getString(R.string.diet_updated), Toast.LENGTH_SHORT);
					updateDietListAdapter(currentDay - 1);
					startService(new Intent(this, MealWidget.UpdateService.class));
				}
			}
		} else if (requestCode == CHANGE_DIET_CODE) {
			// A missing CHANGE extra counts as keeping the diet.
			boolean change = data != null && data.getBooleanExtra("CHANGE", false);
			if (change) {
				showActivity(DietPlansActivity.class, null);
				finish();
			} else if (hasDiet()) {
				// the diet is kept: ChangeDietMessage started its week again today
				showCurrentDiet();
			}
		}
	}

	/**
	 * Week after the stored one: default diets cycle 1..8, vegetarian ones 201..204.
	 */
	private int getDietCurrentWeek() {
		StaticPreferences prefs = StaticPreferences.getInstance();
		if (prefs.isVegetarian(this)) {
			// Example: stored 204 gives 205, which wraps to 201. For default diets, stored 8 gives
			// 9, which wraps to 1.
			int week = prefs.getVegetarianWeek(this) + 1;
			return week > 204 ? 201 : week;
		}
		int week = prefs.getDietWeek(this) + 1;
		return week > 8 ? 1 : week;
	}

	private void findCurrentDietOnDB(final int week) {
		Logcat.Log(TAG, "loading diet week " + week);
		// Loads off the UI thread. Results arrive through documentParsed or documentParsedError,
		// which post their work to the UI thread.
		Thread t = new Thread() {
			@Override
			public void run() {
				DataBaseHelper.getInstance(MyDietPlanActivity.this).setupDietModel(MyDietPlanActivity.this, week);
			}
		};
		t.start();
	}

	/**
	 * Works out today's day of the diet (1..7, the week repeats) from the diet start, and sets
	 * currentDay, today and extraDays.
	 */
	private int getCurrentDay() {
		long dietStarted = StaticPreferences.getInstance().getTimestamp(this);
		// Both values are day numbers from getDayFromCalendar, compared directly.
		int dayStarted = BaseActivity.getDayFromCalendar(dietStarted);
		int dayToday = BaseActivity.getDayFromCalendar(System.currentTimeMillis());
		int dietDay;
		extraDays = 0;
		if (dayStarted > dayToday) {
			// Example: start day 12, today 10 gives extraDays 2, and the diet is shown on its day
			// 1.
			extraDays = dayStarted - dayToday;
			dietDay = 1;
		} else {
			// Example: start day 10, today 19 gives 9 % 7 + 1 = day 3. Day 8 wraps back to day 1.
			dietDay = (dayToday - dayStarted) % 7 + 1;
		}
		// The shared DietModel gets the same day as this screen.
		DietModel.getInstance().setCurrentDay(dietDay);
		currentDay = dietDay;
		today = dietDay;
		return dietDay;
	}

	private void setDate(int whichDay) {
		// The date is today plus (whichDay - today + extraDays) days. Example: today 3, whichDay
		// 5, extraDays 0 gives two days ahead.
		Date shown = new Date(System.currentTimeMillis() + ((whichDay - today) + extraDays) * DAY_MILLIS);
		// Only today's diet day gets the date background.
		if (whichDay == today) {
			dayTxt.setBackgroundResource(R.drawable.date_bg);
		} else {
			dayTxt.setBackgroundResource(R.drawable.empty);
		}
		dayTxt.setText(getString(R.string.day_txt) + " " + whichDay + " (" + formatter.format(shown) + ")");
	}

	private void updateAnimatedListView(boolean updateVisible) {
		LinearLayout view = (LinearLayout) flipper.getCurrentView();
		if (!updateVisible) {
			// the flipper holds list1 and list2: the hidden one is about to be shown
			view = (LinearLayout) findViewById(view.getId() == R.id.list1 ? R.id.list2 : R.id.list1);
		}
		// mList always points at the list last filled. After a flip, that is the shown one, which
		// item clicks read from.
		mList = (ListView) view.findViewById(R.id.listview);
		updateDietListAdapter(currentDay - 1);
		setDate(currentDay);
	}

	/**
	 * Fills the list with the five meals of a zero-based day, one section each.
	 */
	private void updateDietListAdapter(int day) {
		// An out-of-range day, such as on an empty diet, leaves the list as it is.
		if (day < 0 || day >= currentDietModel.getDaysDiet().size()) {
			return;
		}
		adapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;
				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(R.layout.header, null);
				}
				result.setText(caption);
				return result;
			}
		};
		// getDayDietArray must return at least five arrays, one per caption, in caption order.
		List<String[]> meals = currentDietModel.getDayDietArray(day);
		int[] captions = { R.string.breakfast, R.string.morning_snack, R.string.lunch,
				R.string.afternoon_snack, R.string.dinner };
		for (int i = 0; i < captions.length; i++) {
			adapter.addSection(getString(captions[i]), new ArrayAdapter<Object>(this,
					android.R.layout.simple_list_item_1, meals.get(i)));
		}
		mList.setAdapter(adapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onDietItemClicked(position);
			}
		});
		// A long press does the same as a click and consumes the event.
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				onDietItemClicked(position);
				return true;
			}
		});
	}

	private void onDietItemClicked(int position) {
		// The position counts the header rows; row 0 is the breakfast header.
		positionClicked = position;
		itemToChange = mList.getItemAtPosition(position).toString();
		showListDialog(itemToChange);
	}

	/**
	 * Meal index and index in the meal of the clicked row, counting one header row per meal before
	 * its items; null when the day no longer holds that item there.
	 */
	private int[] findClickedItem() {
		List<String[]> meals = currentDietModel.getDayDietArray(currentDay - 1);
		int pos = positionClicked;
		for (int i = 0; i < meals.size(); i++) {
			pos--; // the meal's header row
			// Example: meals of 2, 1 and 3 items with position 4. Step 1: 4 - 1 = 3, which is not
			// less than 2, so 3 - 2 = 1. Step 2: 1 - 1 = 0, which is less than 1, giving meal 1,
			// item 0.
			if (pos < meals.get(i).length) {
				// A negative pos means the row was a header. A text mismatch means the day changed
				// since the click.
				if (pos >= 0 && meals.get(i)[pos].equalsIgnoreCase(itemToChange)) {
					return new int[] { i, pos };
				}
				return null;
			}
			pos -= meals.get(i).length;
		}
		return null;
	}

	private void showListDialog(final String selected) {
		final String portions = getString(R.string.portions_details);
		final String showNut = getString(R.string.show_nutrition);
		final String replaceItem = getString(R.string.replace_item);
		final String[] items = { portions, showNut, replaceItem };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View mv = View.inflate(getApplicationContext(), R.layout.row, null);
		ImageView iv = (ImageView) mv.findViewById(R.id.image_cell);
		TextView tx = (TextView) mv.findViewById(R.id.txt_cell);
		tx.setText(selected);
		builder.setCustomTitle(mv);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Indexes follow the order of items: portions, nutrition, replace.
				if (item == 0) {
					showPortions(selected);
				} else if (item == 1) {
					showNutritionInfo(selected);
				} else {
					launchEditDiet();
				}
			}
		});
		// Tapping the image in the title closes the dialog. This is why the dialog is kept in
		// alert.
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (alert != null) {
					alert.dismiss();
				}
			}
		});
		alert = builder.create();
		alert.show();
	}

	private void launchEditDiet() {
		Intent editIntent = new Intent(this, PickFoodView.class);
		// The item to replace. The choice comes back through onActivityResult with PICK_FOOD_CODE.
		editIntent.putExtra("EXTRAS_INFO", itemToChange);
		startActivityForResult(editIntent, PICK_FOOD_CODE);
	}

	/**
	 * False on the first run and while the diet is still loading.
	 */
	private boolean hasDiet() {
		return !initialSetup && currentDietModel != null && currentDietModel.hasDays();
	}

	private void goNext() {
		currentDay++;
		// The day wraps from last to first; goPrevious wraps the other way.
		if (currentDay > currentDietModel.getDaysDiet().size()) {
			currentDay = 1;
		}
		flipTo(true);
	}

	private void goPrevious() {
		currentDay--;
		if (currentDay < 1) {
			currentDay = currentDietModel.getDaysDiet().size();
		}
		flipTo(false);
	}

	/**
	 * Fills the hidden list with currentDay and slides it in, from the right when forward.
	 */
	private void flipTo(boolean forward) {
		// The hidden list is filled before the flip so it slides in with the new day.
		updateAnimatedListView(false);
		if (forward) {
			flipper.setInAnimation(AnimationHelper.inFromRightAnimation(250));
			flipper.setOutAnimation(AnimationHelper.outToLeftAnimation(250));
			flipper.showNext();
		} else {
			flipper.setInAnimation(AnimationHelper.inFromLeftAnimation(250));
			flipper.setOutAnimation(AnimationHelper.outToRightAnimation(250));
			flipper.showPrevious();
		}
	}

	public void goToToday() {
		if (!hasDiet()) {
			return;
		}
		if (currentDay == today) {
			updateAnimatedListView(true);
		} else {
			// Moving up to today counts as forward and slides in from the right.
			boolean forward = currentDay < today;
			currentDay = today;
			flipTo(forward);
		}
	}

	public void documentParsed() {
		Logcat.Log(TAG, "diet loaded");
		// Taken from the model the loader filled, and saved so the next onCreate finds it.
		currentDietModel = CurrentDietModel.getInstance();
		BaseActivity.saveCurrentDietModel(this, currentDietModel);
		runOnUiThread(new Runnable() {
			public void run() {
				showCurrentDiet();
			}
		});
	}

	public void documentParsedError(Exception ex) {
		Logcat.LogError(TAG, "diet could not be loaded");
		runOnUiThread(new Runnable() {
			public void run() {
				showToastMessage(getString(R.string.failed_load), Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Insert and delete events need no action on this screen.
	 */
	public void handleInsertSuccessful() {
	}

	public void handleInsertError() {
	}

	public void handleDeleteSuccessful() {
	}

	public void handleDeleteError() {
	}
}
