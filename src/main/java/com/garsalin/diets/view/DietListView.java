/*
 * Shows a diet plan one day at a time, with five meal sections per day, in a two-page ViewFlipper
 * that slides between days. At creation it either restores a saved CurrentDietModel, shows a
 * choose-diet prompt on first run, or starts a background database load whose results come back
 * through the ObserverObject callbacks, where documentParsed finishes setup on the UI thread.
 * getCurrentDay derives the diet day from a stored start timestamp and sets the shared fields
 * currentDay, today, extraDays and inFuture, which setDate, the navigation methods and goToToday
 * then read. Tapping a food opens a dialog whose replace option starts a picker. Its result is
 * mapped back from list position to meal and item index, then saved and redisplayed.
 */
package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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

import com.garsalin.common.util.Logcat;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.belrino.model.DietModel;
import com.belrino.model.FoodItemModel;
import com.belrino.model.ShoppingListModel;
import com.belrino.model.WeightUpdatesModel;

import java.io.IOException;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DietListView extends BaseActivity implements ObserverObject {

	// tags and codes
	private static final int CHANGE_DIET_CODE = 150;
	private static final String TAG = "DietListView";
	/**
	 * Intent extra key under which launchEditDiet passes the tapped food text to PickFoodView.
	 */
	public static final String EXTRAS_INFO = "EXTRAS_INFO";

	// count
	private int currentDay = 1;

	// strings
	private String itemToChange;
	/**
	 * Two-digit day, abbreviated month name and two-digit year, used inside the parentheses of the
	 * day header.
	 */
	Format formatter = new SimpleDateFormat("dd-MMM-yy");
	/**
	 * Locale full-style date, used only in the toast announcing a diet that starts more than one
	 * day ahead.
	 */
	private DateFormat mLongDateFormatter = DateFormat.getDateInstance(DateFormat.FULL);
	/**
	 * One millisecond short of 24 hours (86,400,000 - 1), so an offset of n days comes out n
	 * milliseconds short of n full days.
	 */
	private static final long DAY_TIME = 86399999;

	private static final long WEEK_TIME = 604799985;

	/**
	 * Meal index 0..4 of the last replaced item, set by getSectionClicked and passed to
	 * updateDietItem.
	 */
	private int sectionClicked = 0;
	/**
	 * Index of the replaced item inside its meal array, set together with sectionClicked.
	 */
	private int posInArray = 0;
	/**
	 * Raw ListView position of the last tapped row, counting section header rows as well as food
	 * rows.
	 */
	private int positionClicked = 0;

	/**
	 * Days until the diet starts when the stored start lies in the future, otherwise 0. It is
	 * added to the date offset in setDate.
	 */
	private int extraDays;

	private boolean timeToChangeDiet;

	/**
	 * Meal indices in the order of the five cursor columns read in setDiet and of the five
	 * sections built in updateDietListAdapter.
	 */
	public static final int BREAKFAST = 0;
	public static final int SNACK1 = 1;
	public static final int LUNCH = 2;
	public static final int SNACK2 = 3;
	public static final int DINNER = 4;

	/**
	 * Separator between foods inside one meal string from the database.
	 */
	public static final char BREAK = '|';
	/**
	 * True when the stored start day is after today. getCurrentDay resets it on every call.
	 */
	private boolean inFuture = false;

	// dialogs
	AlertDialog alert;

	// initialize lists
	private String[] breakfast;
	/**
	 * prepareList allocates a new array for each call, so every day in dietList holds its own
	 * arrays and not a shared one.
	 */
	private String[] snack1;
	private String[] lunch;
	private String[] snack2;
	private String[] dinner;

	/**
	 * Output of processQueryResponse, which replaces it on each call. prepareList reads it right
	 * after.
	 */
	private ArrayList<String> tempList;

	/**
	 * The five meal arrays of the cursor row being read. supremeList collects one such list per
	 * row, that is, per day.
	 */
	private ArrayList<String[]> dietList;
	private List<List<String[]>> supremeList;
	/**
	 * Rebuilt for every displayed day by renewAdapter, so no sections carry over between days.
	 */
	SectionedAdapter adapter;

	private Date now;

	private CurrentDietModel currentDietModel;
	/**
	 * Days of the current diet. It stays null until a saved model is found or documentParsed runs,
	 * and the day buttons check it before moving.
	 */
	private List<DayDietModel> mListData;

	private TextView dayTxt;
	private Button nextDay;
	private Button prevDay;
	private ViewFlipper flipper;
	private ListView mList;
	/**
	 * Diet day number that matches the real current date. currentDay is the day being shown and
	 * can differ from it.
	 */
	private int today;
	/**
	 * Set when the choose-diet prompt is shown, which leaves the options menu without items.
	 */
	private boolean initialSetup = false;

	/**
	 * The anonymous SectionedAdapter only supplies header rows. It reuses convertView when given,
	 * otherwise it inflates R.layout.header, and in both cases casts to TextView, so that layout's
	 * root must be a TextView.
	 */
	private void renewAdapter() {
		// generate list adapter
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
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DataBaseHelper.getInstance(this).close();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The shared helper is closed whenever the activity leaves the foreground, not only on
		// destroy.
		DataBaseHelper.getInstance(this).close();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void showHome() {
		finish();
	}

	/**
	 * The header date is now plus (whichDay - today + extraDays) days. For example, today 3 and
	 * whichDay 5 give +2 days, and a diet starting in 2 days (today 1, extraDays 2) shows +2 days
	 * on day 1.
	 */
	private void setDate(int whichDay) {
		now = new Date(System.currentTimeMillis() + ((whichDay - today) + extraDays) * DAY_TIME);

		String dFormat = "";

		try {
			dFormat = formatter.format(now);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		// Only the day that matches the real date gets the highlighted background.
		if (whichDay == today) {
			dayTxt.setBackgroundResource(R.drawable.date_bg);
		} else {
			dayTxt.setBackgroundResource(R.drawable.empty);
		}

		dayTxt.setText(getString(R.string.day_txt) + " " + currentDay + " (" + dFormat + ")");

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");
		setContentView(R.layout.diet_info);

		dayTxt = (TextView) findViewById(R.id.day_txt);
		nextDay = (Button) findViewById(R.id.next_day);
		prevDay = (Button) findViewById(R.id.prev_day);
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);

		ShoppingListModel.reset();

		timeToChangeDiet = false;
		extraDays = 0;

		// set and open database
		try {
			// The database must exist before any read below. An IOException is only printed, and
			// creation continues.
			DataBaseHelper.getInstance(this).createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// try retrieve saved details
		currentDietModel = getSavedCurrentDietModel(this);

		// Three cases: a saved diet with days is shown at once, a first run shows the choose-diet
		// prompt, and anything else loads from the database in the background.
		if (currentDietModel != null && currentDietModel.hasDays()) {

			Logcat.Log(TAG, "current diet available **************************");

			mListData = currentDietModel.getDaysDiet();

			// start logic here
			int day = getCurrentDay() - 1;

			if (day >= mListData.size()) {
				day = mListData.size() - 1;
				currentDay = day + 1;
				today = currentDay;
			}

			// check for future dates
			if (inFuture) {
				String print;

				// A start one day ahead reads as the tomorrow string. Larger gaps show the full
				// date extraDays days ahead.
				if (extraDays == 1) {
					print = getString(R.string.tomorrow);
				} else {
					Date date = new Date(System.currentTimeMillis() + (extraDays * DAY_TIME));
					print = mLongDateFormatter.format(date);
					print = getString(R.string.on) + " " + print;
				}

				showToastMessage(getString(R.string.your_diet_starts) + " " + print, Toast.LENGTH_LONG);
			}

			// true fills the page already on screen, since no flip animation follows here.
			updateAnimatedListView(true);
		}
		else if (StaticPreferences.getInstance().isFirstTime(this)) {
			// Marks the diet as registered before the prompt is shown.
			StaticPreferences.getInstance().registerDiet(this);
			initialSetup = true;

			RelativeLayout container = (RelativeLayout) findViewById(R.id.choose_diet_container);
			container.setVisibility(View.VISIBLE);
			flipper.setVisibility(View.GONE);
			nextDay.setVisibility(View.INVISIBLE);
			prevDay.setVisibility(View.INVISIBLE);
			dayTxt.setText(getString(R.string.my_diet));

			// logic for plan_button goes after this
			Button chooseDiet = (Button) findViewById(R.id.plan_button);

			chooseDiet.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.d(TAG, "click");

					launchTab(BaseMainTabView.DIET_PLANS_VIEW, false);

					// The activity closes once the plans tab has been launched.
					finish();
				}

			});
		}// end initial setup check
		else {
			Logcat.Log(TAG, "currentDietModel is NULL or it doesnt have days");
			// mListData stays null until documentParsed runs, so the day buttons do nothing
			// meanwhile.
			setCurrentDiet();
		}

		Log.d(TAG, "stop clock");

		// Attached in every branch, which is why the listener checks mListData before moving.
		nextDay.setOnClickListener(mOnClickListener);
		prevDay.setOnClickListener(mOnClickListener);

		// Diet-time and shopping-list checks run only when this activity is shown in the my-diet
		// tab.
		if (CURRENT_TAB == BaseMainTabView.MY_DIET_VIEW) {
			// check for dietResults
			checkDietTime();

			// show shoppinglist message
			if (StaticPreferences.getInstance().isFirstTimeShoppingMessage(this)) {
				showShoppingListMessage();
			}
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {

			// no diet before the background load has finished, or after it failed
			if (mListData == null) {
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
	 * Tap and long press share the same handling. Both store the position and text of the row and
	 * open the options dialog. getSectionClicked later relies on that position.
	 */
	private void setListListener() {

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				String itemLongClicked = mList.getItemAtPosition(position).toString();

				Log.d(TAG, itemLongClicked);

				positionClicked = position;
				itemToChange = itemLongClicked;

				showListDialog(itemLongClicked);
			}
		});

		mList.setOnItemLongClickListener(mOnLongListener);
	}

	// OnItemLongClick
	private AdapterView.OnItemLongClickListener mOnLongListener = new AdapterView.OnItemLongClickListener() {

		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {

			String itemLongClicked = mList.getItemAtPosition(pos).toString();

			Log.d(TAG, itemLongClicked);

			positionClicked = pos;
			itemToChange = itemLongClicked;

			showListDialog(itemLongClicked);
			// Returning true consumes the long press, so the tap listener does not fire for the
			// same gesture.
			return true;
		}
	};

	/**
	 * Takes a 0-based day. Out-of-range values leave the list unchanged. mList must already point
	 * at the target page, which updateAnimatedListView sets.
	 */
	private void updateDietListAdapter(int day) {

		Log.d(TAG, "updateListAdapter " + day);

		if (day < currentDietModel.getDaysDiet().size() && day >= 0) {

			renewAdapter();

			// Section order and the indexes 0..4 must match the meal constants, because
			// getSectionClicked maps positions back through getDayDietArray in this same order.
			adapter.addSection(getResources().getString(R.string.breakfast), new ArrayAdapter<Object>(this,
					android.R.layout.simple_list_item_1, currentDietModel.getDayDietArray(day).get(0)));

			adapter.addSection(getResources().getString(R.string.morning_snack), new ArrayAdapter<Object>(this,
					android.R.layout.simple_list_item_1, currentDietModel.getDayDietArray(day).get(1)));

			adapter.addSection(getResources().getString(R.string.lunch), new ArrayAdapter<Object>(this,
					android.R.layout.simple_list_item_1, currentDietModel.getDayDietArray(day).get(2)));

			adapter.addSection(getResources().getString(R.string.afternoon_snack), new ArrayAdapter<Object>(this,
					android.R.layout.simple_list_item_1, currentDietModel.getDayDietArray(day).get(3)));

			adapter.addSection(getResources().getString(R.string.dinner), new ArrayAdapter<Object>(this,
					android.R.layout.simple_list_item_1, currentDietModel.getDayDietArray(day).get(4)));

			adapter.notifyDataSetChanged();
			// finally attach the adapter
			mList.setAdapter(adapter);

			// now setup listener
			setListListener();

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			Log.d(TAG, "Result OK");
			// Code 10 is the request code used by launchEditDiet.
			if (requestCode == 10) {
				// The picked food is read from preferences, not from the result intent.
				String result = StaticPreferences.getInstance().getItemFromPick(this);
				// The model is updated only when the stored tap position resolves to a matching
				// food. Then it is saved, the current day is redrawn and the widget service is
				// started so the widget shows the new item.
				if (result != null && currentDietModel != null && getSectionClicked(result)) {
					currentDietModel.updateDietItem(result, (currentDay - 1), sectionClicked, posInArray);
					saveCurrentDietModel(this, currentDietModel);
					mListData = currentDietModel.getDaysDiet();
					updateDietListAdapter(currentDay - 1);

					startService(new Intent(this, MealWidget.UpdateService.class));
				}

			} else if (requestCode == CHANGE_DIET_CODE) {
				boolean change = false;
				// With no result intent, the current diet is kept.
				if (data != null) {
					change = data.getExtras().getBoolean("CHANGE");
				}

				if (change) {
					launchTab(BaseMainTabView.DIET_PLANS_VIEW, true);
					finish();
				} else {
					Log.d(TAG, "keep the current diet");
					// Keeping the diet reloads the stored week unchanged, without advancing it.
					int currWeek;

					if (StaticPreferences.getInstance().isVegetarian(this)) {
						currWeek = StaticPreferences.getInstance().getVegetarianWeek(this);
					} else {
						currWeek = StaticPreferences.getInstance().getDietWeek(this);
					}
					timeToChangeDiet = true;
					setDiet(currWeek);
				}
			}
		}

	}

	/**
	 * Returns the stored week plus one, wrapped. Regular weeks run 1..8 and vegetarian weeks
	 * 201..204, so 8 becomes 1 and 204 becomes 201.
	 */
	private int getDietCurrentWeek() {
		boolean vegan;
		int currWeek;

		if (StaticPreferences.getInstance().isVegetarian(this)) {
			vegan = true;
			currWeek = StaticPreferences.getInstance().getVegetarianWeek(this);
		} else {
			vegan = false;
			currWeek = StaticPreferences.getInstance().getDietWeek(this);
		}

		currWeek++;

		if (vegan) {
			if (currWeek > 204) {
				currWeek = 201;
			}
		} else {
			if (currWeek > 8) {
				currWeek = 1;
			}
		}

		return currWeek;
	}

	private void proccessDietChange() {
		Log.d(TAG, "change the diet");

		boolean vegan;
		int currWeek;

		if (!StaticPreferences.getInstance().isVegetarian(this)) {
			vegan = false;
			currWeek = StaticPreferences.getInstance().getDietWeek(this);
		} else {
			vegan = true;
			currWeek = StaticPreferences.getInstance().getVegetarianWeek(this);
		}

		currWeek++; // add a week
		if (vegan) {
			if (currWeek > 204) {
				currWeek = 201;
			}
		} else {
			if (currWeek > 8) {
				currWeek = 1;
			}
		}

		timeToChangeDiet = true;

		setDiet(currWeek);

		dismissDialog();
	}

	// inflater menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// While the first-run prompt is shown the menu stays empty. Returning true still lets it
		// be shown.
		if (!initialSetup) {
			menu.add(0, 8, 0, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_home);
			menu.add(0, 12, 0, getString(R.string.shopping_list)).setIcon(R.drawable.ic_menu_shopping);
			menu.add(0, 6, 0, getString(R.string.menu_today)).setIcon(android.R.drawable.ic_menu_today);

			menu.add(0, 7, 0, getString(R.string.menu_restart)).setIcon(android.R.drawable.ic_menu_revert);
		}

		return true;
	}

	@Override
	protected void showShoppingList() {
		Intent intent = new Intent(this, ShoppingListView.class);
		startActivity(intent);
	}

	private void launchEditDiet() {
		Intent editIntent = new Intent(this, PickFoodView.class);
		editIntent.putExtra(EXTRAS_INFO, itemToChange);
		// startForResult
		startActivityForResult(editIntent, 10);

	}

	// ------ codes for DataBase controller ------- //

	private void findCurrentDietOnDB(int id) {
		Log.d(TAG, "setting diet");

		// The database lookup runs off the UI thread. Results come back through documentParsed or
		// documentParsedError, which post their view work with runOnUiThread.
		Thread t = new Thread() {
			@Override
			public void run() {
				DataBaseHelper.getInstance(DietListView.this).setupDietModel(DietListView.this, id);
			}
		};
		t.start();
	}

	private void setCurrentDiet() {
		Log.d(TAG, "settign current diet");
		// Loads the week after the stored one, following the wrap in getDietCurrentWeek.
		findCurrentDietOnDB(getDietCurrentWeek());
	}

	// close the database
	private void closeDB() {
		DataBaseHelper.getInstance(this).close();
	}

	/**
	 * Each cursor row becomes one day, and its first five columns are the meal strings in
	 * meal-constant order. The week is then saved under the vegetarian or regular key, and the day
	 * list is published to DietModel, as an empty list when the cursor is null.
	 */
	private void setDiet(int week) {
		supremeList = new ArrayList<List<String[]>>();

		Cursor mCursor = DataBaseHelper.getInstance(this).getCursorDiet(week);

		if (mCursor != null) {
			// The loop runs getCount times from the first row, advancing one row per pass.
			mCursor.moveToFirst();
			for (int j = 0; j < mCursor.getCount(); j++) {

				dietList = new ArrayList<String[]>();
				// loop until 5 columns (breakfast, lunch, snack, etc.)
				for (int i = 0; i < 5; i++) {

					// Column i holds the meal with constant i, which prepareList uses to choose
					// the array.
					String dietString = mCursor.getString(i);

					prepareList(dietString, i);
				}
				supremeList.add(dietList);
				mCursor.moveToNext();
			}
			mCursor.close();

			// close the dB so it can be used later from another class
			closeDB();

			runOnUiThread(new Runnable() {
				public void run() {
					// getCurrentDay also resets today, extraDays and inFuture before the visible
					// page is refilled.
					currentDay = getCurrentDay();
					updateAnimatedListView(true);
				}
			});

		} else {
			Log.e(TAG, "setDiet cursor is null");
		}

		closeDB();

		// Saved under the same key that getDietCurrentWeek reads for the current mode.
		if (StaticPreferences.getInstance().isVegetarian(this)) {
			StaticPreferences.getInstance().setVegetarianWeek(this, week);
		} else {
			StaticPreferences.getInstance().saveDietWeek(this, week);
		}

		DietModel.getInstance().setDietList(supremeList);
	}

	/***
	 * get the found text and place in on a temp list for now, will be added to a supreme list after st the items
	 */
	private void prepareList(String text, int index) {

		processQueryResponse(text);

		int size = tempList.size();

		if (index == BREAKFAST) {

			breakfast = new String[size];

			for (int i = 0; i < size; i++) {
				breakfast[i] = tempList.get(i);
			}

			// breakfast now contains breakfast items
			dietList.add(breakfast);

		} else if (index == SNACK1) {

			snack1 = new String[size];

			for (int i = 0; i < size; i++) {
				snack1[i] = tempList.get(i);
			}
			// similar for breakfast
			dietList.add(snack1);

		} else if (index == LUNCH) {
			lunch = new String[size];

			for (int i = 0; i < size; i++) {
				lunch[i] = tempList.get(i);
			}
			// similar for breakfast
			dietList.add(lunch);

		} else if (index == SNACK2) {
			snack2 = new String[size];

			for (int i = 0; i < size; i++) {
				snack2[i] = tempList.get(i);
			}
			// similar for breakfast
			dietList.add(snack2);

		} else {
			dinner = new String[size];

			for (int i = 0; i < size; i++) {
				dinner[i] = tempList.get(i);
			}
			// similar for breakfast
			dietList.add(dinner);
		}

	}

	/* Updates the animated listview, view to retrieve from animation shifting views */
	public void updateAnimatedListView(boolean updateVisible) {

		LinearLayout currentView = getCurrentView();

		if (!updateVisible) {
			currentView = getHiddenView();
		}

		mList = (ListView) currentView.findViewById(R.id.listview);

		updateDietListAdapter(currentDay - 1);
		setDate(currentDay);
	}

	private void goNext() {

		// Wraps past the last day. With 7 days, 7 goes to 8 and then back to 1.
		currentDay++;

		if (currentDay > mListData.size()) {
			currentDay = 1;
		}

		updateAnimatedListView(false);

		flipper.setInAnimation(AnimationHelper.inFromRightAnimation(250));
		flipper.setOutAnimation(AnimationHelper.outToLeftAnimation(250));
		// With two pages, showNext reveals the page just filled by updateAnimatedListView(false).
		flipper.showNext();
	}

	private void goPrevious() {

		// Wraps below day 1. With 7 days, 1 goes to 0 and then to 7.
		currentDay--;

		if (currentDay < 1) {
			currentDay = mListData.size();
		}

		updateAnimatedListView(false);

		flipper.setInAnimation(AnimationHelper.inFromLeftAnimation(250));
		flipper.setOutAnimation(AnimationHelper.outToRightAnimation(250));
		flipper.showPrevious();
	}

	private LinearLayout getCurrentView() {
		return (LinearLayout) flipper.getCurrentView();
	}

	/**
	 * Assumes the flipper holds exactly the two pages list1 and list2 and returns whichever is not
	 * on screen.
	 */
	private LinearLayout getHiddenView() {

		LinearLayout layout = getCurrentView();

		if (layout.getId() == R.id.list1)
			return (LinearLayout) findViewById(R.id.list2);
		else
			return (LinearLayout) findViewById(R.id.list1);
	}

	/*** Finds the current day on which the user is */
	private int getCurrentDay() {

		// Local days since the epoch, so that a diet goes on across the turn of a year.
		long dietStarted = StaticPreferences.getInstance().getTimestamp(this);
		int dayStarted = getDayFromCalendar(dietStarted);

		int dayToday = getDayFromCalendar(System.currentTimeMillis());

		int dietDay;
		extraDays = 0;
		inFuture = false;

		// A future start shows day 1. For example, starting 3 days ahead gives extraDays 3 and
		// inFuture true.
		if (dayStarted > dayToday) {
			dietDay = 1;
			extraDays = dayStarted - dayToday;
			inFuture = true;
		} else {
			// Days are counted from 1, so the start day itself is day 1.
			dietDay = (dayToday - dayStarted) + 1;
		}

		// Folds into 1..7. For example, 10 days after the start gives 11, which becomes 4.
		if (dietDay > 7) {
			while (dietDay > 7) {
				dietDay -= 7;
			}
		}

		Log.d(TAG, "day of diet " + dietDay + " today " + dayToday + " started " + dayStarted);

		// Sets both currentDay and today, so calling this moves the shown day back to today
		// without flipping any page.
		DietModel.getInstance().setCurrentDay(dietDay);
		currentDay = dietDay;
		today = dietDay;

		// Needs dayTxt, so it can only run after onCreate has looked up the views.
		setDate(dietDay);

		return dietDay;
	}

	// Method to jump directly to today
	@Override
	public void goToToday() {
		// The slide direction depends on whether the shown day is after or before today. If they
		// are equal, only the visible list and header are refreshed, with no animation.
		if (currentDay > today) {

			currentDay = today;

			updateAnimatedListView(false);

			flipper.setInAnimation(AnimationHelper.inFromLeftAnimation(250));
			flipper.setOutAnimation(AnimationHelper.outToRightAnimation(250));
			flipper.showPrevious();

		} else if (currentDay < today) {

			currentDay = today;

			updateAnimatedListView(false);

			flipper.setInAnimation(AnimationHelper.inFromRightAnimation(250));
			flipper.setOutAnimation(AnimationHelper.outToLeftAnimation(250));
			flipper.showNext();

		} else {

			currentDay = today;

			updateDietListAdapter(today - 1);

			setDate(today);
		}
	}

	@Override
	public void showChangeDietMessage() {
		Log.d(TAG, "launch change diet message");
		// handle activity forResult
		new Handler().postDelayed(new Runnable() {

			public void run() {
				Intent message = new Intent(DietListView.this, ChangeDietMessage.class);
				startActivityForResult(message, CHANGE_DIET_CODE);
			}
		}, 300);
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

		// The choice is matched by comparing label text, so the three resource strings must differ
		// for each option to reach its own branch.
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				if (items[item].equalsIgnoreCase(portions)) {
					showPortions(selected);
				} else if (items[item].equalsIgnoreCase(showNut)) {
					showNutritionInfo(selected);
				} else if (items[item].equalsIgnoreCase(replaceItem)) {
					launchEditDiet();
				}
			}
		});

		// The image in the custom title closes the dialog through the alert field, which is
		// assigned below before any click can happen.
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				closeDialog(alert);
			}

		});

		alert = builder.create();
		alert.show();

	}

	private void closeDialog(AlertDialog al) {
		if (al != null) {
			al.dismiss();
		}
	}

	/**
	 * Finds the meal i and index j whose list position equals positionClicked. Each section adds
	 * one header row before its items. For example, with two breakfast foods and one morning
	 * snack, the headers sit at 0 and 3, breakfast at 1 and 2, and the snack at 4, which the loop
	 * reaches as counter 3 plus sectionCounter 1. A text match is also required, so identical
	 * foods in other sections are told apart by position.
	 */
	private boolean getSectionClicked(String foodItem) {

		if (itemToChange != null) {

			int counter = 0;
			int sectionCounter = -1; // start from 0, counting etc.

			// step by step loop because the list does not hold all of the totals at once
			for (int i = 0; i < currentDietModel.getDayDietArray(currentDay - 1).size(); i++) {

				// each section adds one header row to the list positions
				sectionCounter++;
				// section
				for (int j = 0; j < currentDietModel.getDayDietArray(currentDay - 1).get(i).length; j++) {

					// then we assign a number to the item in that section
					counter++;

					// section item
					if (currentDietModel.getDayDietArray(currentDay - 1).get(i)[j]
							.equalsIgnoreCase(itemToChange)) {

						// positionClicked
						if ((counter + sectionCounter) == positionClicked) {
							Log.d(TAG, "found it "
									+ currentDietModel.getDayDietArray(currentDay - 1).get(i)[j]);

							sectionClicked = i;
							posInArray = j;

							// The success toast is shown here, before the caller saves the change.
							showToastMessage(getString(R.string.diet_updated), Toast.LENGTH_SHORT);

							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/*** splits a database row on the BREAK character into tempList */
	private void processQueryResponse(String message) {

		int count = 0;
		int start = 0;
		int end = 0;

		tempList = new ArrayList<String>();

		// extract the different foods from string
		for (int i = 0; i < message.length(); i++) {
			if (message.charAt(i) == BREAK) {
				end = i;

				// determine amount per meal
				if (count == 0) {
					tempList.add(message.substring(start, end));

					// after substracting current amount make the start after the current position
					start = i + 1;

				} else if (count == 1) {
					tempList.add(message.substring(start, end));
					start = i + 1;
				} else if (count == 2) {
					tempList.add(message.substring(start, end));
					start = i + 1;
				}

				count++;
			}
		}
	}

	private void checkDatabase() {
		if (newDatabase()) {
			Log.d(TAG, "new database available, get ready!");
			showProgressDialog();

			Thread t = new Thread() {
				@Override
				public void run() {
					reconstructDatabase();
				}
			};
			t.start();
		}
	}

	// delete an existing database
	private void reconstructDatabase() {

		if (DataBaseHelper.getInstance(this).populateWeightUpdates()) {

			Log.d(TAG, "deleting Database");

			if (DataBaseHelper.getInstance(this).deleteDatabase()) {

				try {
					DataBaseHelper.getInstance(this).createDataBase();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				DataBaseHelper.getInstance(this).openDataBase();

				for (int i = 0; i < supremeList.size(); i++) {
					DataBaseHelper.getInstance(this).insertIntoDietPlan(this, supremeList.get(i), (i + 1));
				}

				DataBaseHelper.getInstance(this).close();

				if (DataBaseHelper.getInstance(this).insertIntoWeightUpdates(
						WeightUpdatesModel.getInstance().getWeightUpdates())) {
					StaticPreferences.getInstance().setDBVersion(this, 12);
				}
			}
		}

		DataBaseHelper.getInstance(this).close();

		dismissDialog();

		Log.d(TAG, "done");
	}

	@Override
	public void reStartDiet() {

		// Restarting sets the start to now, so getCurrentDay makes day 1 both currentDay and
		// today, and goToToday then takes its equal branch, which just refreshes the visible list.
		StaticPreferences.getInstance().setTimestamp(this, System.currentTimeMillis());
		getCurrentDay();
		goToToday();

		Toast.makeText(this, getString(R.string.diet_plan_rescheduled), Toast.LENGTH_SHORT).show();

	}

	/**
	 * The model is saved and mListData set on the calling thread. Only the view work is posted to
	 * the UI thread.
	 */
	@Override
	public void documentParsed() {
		Log.d(TAG, "DB Parsed");
		currentDietModel = CurrentDietModel.getInstance();

		// save to local preferences
		saveCurrentDietModel(this, currentDietModel);
		mListData = currentDietModel.getDaysDiet();
		runOnUiThread(new Runnable() {
			public void run() {

				finishOnCreateMethod();
			}
		});
	}

	@Override
	public void documentParsedError(Exception ex) {
		Log.d(TAG, "DB ParsedError");
		runOnUiThread(new Runnable() {
			public void run() {
				showToastMessage(getString(R.string.failed_load), Toast.LENGTH_LONG);
			}
		});
	}

	@Override
	public void handleInsertError() {
		Log.d(TAG, "handleInsertError");

	}

	@Override
	public void handleInsertSuccessful() {
		Log.d(TAG, "handleInsertSuccessful");
	}

	@Override
	public void handleDeleteError() {
	}

	@Override
	public void handleDeleteSuccessful() {
	}

	private void doAutomaticShoppingList(String item) {

		if (StaticPreferences.getInstance().isVegetarian(this)) {
			StaticPreferences.getInstance().getVegetarianWeek(this);
		} else {
			StaticPreferences.getInstance().getDietWeek(this);
		}

		if (item.equals("Grill Lamb Burger")) {
			item = "Lamb Burger";
			Log.d(TAG, "char replaced - " + item);
		}
		if (item.equals("Toast with Dairy-Free Cheese")) {
			item = "Wholemeal Toast with Dairy-Free Cheese";
			Log.d(TAG, "char replaced - " + item);
		}

		ShoppingListModel shopping = ShoppingListModel.getInstance();
		FoodItemModel temp = DataBaseHelper.getInstance(this).getFoodItem(item);
		shopping.addShoppingItem(temp);

		if (shopping.getId() == 0) {
			shopping.setId(9);
		}

	}

	/**
	 * Repeats the saved-model steps of onCreate once a background load has finished: find and
	 * clamp the day, announce a future start, then fill the visible page.
	 */
	private void finishOnCreateMethod() {

		int day = getCurrentDay() - 1;

		if (day >= mListData.size()) {
			day = mListData.size() - 1;
			currentDay = day + 1;
			today = currentDay;
		}

		// check for future dates
		if (inFuture) {
			String print;

			if (extraDays == 1) {
				print = getString(R.string.tomorrow);
			} else {
				Date date = new Date(System.currentTimeMillis() + (extraDays * DAY_TIME));
				print = mLongDateFormatter.format(date);
				print = getString(R.string.on) + " " + print;
			}

			Toast.makeText(this, getString(R.string.your_diet_starts) + " " + print, Toast.LENGTH_LONG).show();

		}

		updateAnimatedListView(true);
	}

}
