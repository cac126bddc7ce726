/*
 * Runs the app's four main tabs from one activity: the current diet day by day, the list of diet
 * plans, the charts and tips screen, and the user profile. mCurrentTab picks the branch that each
 * lifecycle method, activity result and ObserverObject callback runs. Each tab has an onCreate…
 * method that finds its views and starts loading, often on a background thread. Results come back
 * through callbacks such as documentParsed, which post view changes with runOnUiThread. My Diet
 * keeps the shown day and today's diet day as 1-based numbers that index the day lists minus one.
 * The Charts tab rotates tips on a timer thread that stops once mTimerThread no longer refers to
 * it.
 */
package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garsalin.common.util.Logcat;
import com.garsalin.diets.R;
import com.garsalin.diets.adapter.DietPlanAdapter;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.AppController;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.DayDietModel;
import com.belrino.model.DietModel;
import com.belrino.model.DietPlanModel;
import com.belrino.model.DietPlansModel;
import com.belrino.model.DietTipsModel;
import com.belrino.model.FacesListModel;
import com.belrino.model.FoodItemModel;
import com.belrino.model.ProfileModel;
import com.belrino.model.ShoppingListModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.io.IOException;
import java.math.BigInteger;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/*
 * Class that holds all PublicMainViews
 */
public class BaseMainTabView extends BaseActivity implements ObserverObject {
	// Logcat tag
	private static final String TAG = "BaseMainTabView";
	// class variable
	public static boolean LAUNCH_DIETS = false;
	// reference of current tab
	private int mCurrentTab = 0;
	// flags to avoid updating/querying views twice
	private boolean isMyDietCreated = false;
	/**
	 * Each tab's flag is set at the end of its onCreate method, except isProfileCreated, which
	 * documentParsed sets once the profile download reports back; onResumeProfile rebuilds the
	 * list only after that.
	 */
	private boolean isDietPlansCreated = false;
	private boolean isChartManagerCreated = false;
	private boolean isProfileCreated = false;
	// MyDiet vars
	private List<DietPlanModel> dietPlans;
	/**
	 * Plan tapped last in the Diet Plans list; its week, name, category and mood are passed to
	 * launchDiet.
	 */
	DietPlanModel dietPlanSelected;
	/**
	 * Diet shown on My Diet; restored from preferences in onCreateMyDiet or taken from the
	 * CurrentDietModel singleton in documentParsed, and saved again after each item replacement.
	 */
	private CurrentDietModel currentDietModel;
	/**
	 * Static, so it outlives one activity instance; reset to 0 in onCreateDietPlans, it limits
	 * updateDietPlan to a single retry after an insert error.
	 */
	private static int tryCounter = 0;
	/**
	 * Set only by handleInsertError on the Diet Plans tab and read in onActivityResult to decide
	 * on the retry.
	 */
	private boolean hasError = false;
	private Button nextDay;
	private Button prevDay;
	private TextView dayTxt;
	private ViewFlipper flipper;
	private ListView mDietList;
	private List<DayDietModel> mDietListData;
	private SectionedAdapter mDietAdapter;
	/**
	 * 1-based diet day being shown; the day lists are indexed with currentDay - 1.
	 */
	private int currentDay = 1;
	// date formatter
	Format formatter = new SimpleDateFormat("dd-MMM-yy");
	/**
	 * Full localized date used in the "your diet starts" toast when the start is more than one day
	 * away; the short dd-MMM-yy pattern above is used for the day header.
	 */
	private DateFormat mLongDateFormatter = DateFormat.getDateInstance(DateFormat.FULL);
	/**
	 * Date shown in the date-of-birth picker, with mMonth zero-based as Calendar and DatePicker
	 * use it; changeAge fills these before the dialog opens and onDateSet overwrites them.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	/**
	 * Request code for ChangeDietMessage, whose result carries the boolean extra CHANGE.
	 */
	private static final int CHANGE_DIET_CODE = 150;
	/**
	 * Number of days until the diet starts when the saved start lies after today, otherwise 0; set
	 * by getCurrentDay and added in setDate so the header shows real calendar dates.
	 */
	private int extraDays;
	/**
	 * Meal index (0 breakfast to 4 dinner) and position inside that meal of the item being
	 * replaced, both found by getSectionClicked.
	 */
	private int sectionClicked = 0;
	private int posInArray = 0;
	/**
	 * Text of the tapped diet row; sent to PickFoodView and later searched for in
	 * getSectionClicked.
	 */
	private String itemToChange;
	/**
	 * Rebuilt for every cursor row in setDiet; prepareList appends one String[] per meal to it.
	 */
	private ArrayList<String[]> dietList; // current diet multi-dimension array
	private String[] breakfast;
	private String[] snack1;
	private String[] lunch;
	private String[] snack2;
	private String[] dinner;
	/**
	 * Pieces of the last meal string split by processQueryResponse; prepareList copies them into
	 * one of the meal arrays.
	 */
	private ArrayList<String> tempList;
	/**
	 * One entry per day, each holding five meal arrays; handed to DietModel at the end of setDiet.
	 */
	private List<List<String[]>> supremeList;
	/**
	 * Wall-clock time at which the timer thread shows the next tip; startTimer pushes it 8 seconds
	 * ahead.
	 */
	private Long mSlideTime;
	/**
	 * The running tip timer; the loops in runTimer end once this field stops referring to their
	 * thread, so nulling or replacing it stops the old one.
	 */
	private Thread mTimerThread;
	/**
	 * Adapter position of the tapped row, with section header rows counted.
	 */
	private int positionClicked = 0;
	/**
	 * Diet day (1 to 7) that matches the current date as computed by getCurrentDay; setDate
	 * highlights the header only on this day.
	 */
	private int today;
	/**
	 * True when the saved start date lies after today, which makes onCreateMyDiet and
	 * finishOnCreateMethod show the start-date toast.
	 */
	private boolean inFuture = false;
	/**
	 * True while the user has no diet yet and My Diet shows only its title; it hides the My Diet
	 * menu items and blocks goToToday and reStartDiet.
	 */
	private boolean initialSetup = false;

	// Diet Plans vars
	static final String SELECT_DIET = "SELECT_DIET";
	/**
	 * Intent extra keys under which launchDiet passes the plan's week id, name, category and mood
	 * to SelectDietView.
	 */
	static final String SELECT_NAME = "SELECT_NAME";
	static final String SELECT_CATEGORY = "SELECT_CATEGORY";
	static final String SELECT_MOOD = "SELECT_MOOD";
	/**
	 * Same value as CAMERA_PIC_REQUEST; the Diet Plans branch of onActivityResult checks only the
	 * result code, and the tab check comes first, so the two do not clash.
	 */
	private static final int SELECT_CODE = 50;
	/**
	 * Counts plan loads started since the last success: findDietPlans increments it,
	 * documentParsed resets it, and documentParsedError retries only while it is below 2.
	 */
	private static int fetchDietsCounter = 0;
	private DietPlanAdapter mDietPlanAdapter;
	private List<String> dietNames;
	private ListView mDietPlanList;
	// chart vars
	private ImageButton lineChart;
	private ImageButton pieChart;
	private ViewFlipper tipFlipper;
	private TextView tipText;
	/**
	 * While true, the timer reaches its deadline without moving to the next tip; set to false when
	 * the Charts tab is created or resumed.
	 */
	private boolean navigating;
	/**
	 * 1-based index of the tip shown, restored from and saved to preferences and wrapped between 1
	 * and totalTips.
	 */
	private int currentTip = 0;
	private int totalTips = 0;
	// profile vars
	private ListView mList;
	private ProfileAdapter mProfileAdapter;
	/**
	 * Separator between food items inside one meal field read from the database.
	 */
	public static final char BREAK = '|';
	/**
	 * Request codes for the profile edit screens; the profile branch of onActivityResult shows a
	 * toast and rebuilds the list for each one.
	 */
	static final int WEIGHT_BOX_ID = 15;
	private static final int HEIGHT_BOX_ID = 5;
	private static final int WEIGHT_GOAL_ID = 25;
	/**
	 * Row labels of the profile list; their order in initFixedList must match the position
	 * switches in ProfileAdapter.getView and in the click listener of onCreateProfile.
	 */
	private static final String AGE = "Age";
	private static final String HEIGHT = "Height";
	private static final String WEIGHT = "Weight";
	private static final String GOAL_WEIGHT = "Goal Weight";
	private static final String GENDER = "Gender";
	private static final String ACTIVITY = "Activity";
	private static final String VEGAN = "Food Preference";
	private static final String BMI = "BMI";
	/**
	 * Photo request codes handled only in the profile branch of onActivityResult.
	 */
	private static final int CAMERA_PIC_REQUEST = 50;
	private static final int GALLERY_REQUEST = 60;
	private ImageView photoProfile;
	/**
	 * Labels behind ProfileAdapter, built by initFixedList before any adapter is made.
	 */
	private List<String> adapterList;
	/**
	 * User preference passed to the weight conversion and formatting calls in ProfileAdapter.
	 */
	private boolean roundLbs = false;
	/**
	 * Dialog built last by showListDialog, kept so the title image's click listener can dismiss
	 * it.
	 */
	private AlertDialog alert;
	/**
	 * Stores the picked date as the date of birth, reads it back and turns it into whole years
	 * with millisToAge before refreshing the list. getTimeInMillis builds the stored value from
	 * mYear, mMonth and mDay, so those fields are assigned first.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			StaticPreferences.getInstance().saveDateOfBirth(BaseMainTabView.this, getTimeInMillis());
			long dob = StaticPreferences.getInstance().getDateOfBirth(BaseMainTabView.this);
			int age = millisToAge(dob);
			ProfileModel.getInstance().setAge(age);
			showToastMessage(getString(R.string.age_updated), Toast.LENGTH_SHORT);
			initProfileAdapter();
		}
	};

	// views for tab navigation
	public static final int MY_DIET_VIEW = 0;
	/**
	 * Values of mCurrentTab; every lifecycle method and callback below branches on them.
	 */
	public static final int DIET_PLANS_VIEW = 1;
	public static final int CHARTS_VIEW = 2;
	public static final int PROFILE_VIEW = 3;

	public int getCurrentTab() {
		return mCurrentTab;
	}

	/**
	 * The callbacks from background loads read this value when they arrive to decide which tab's
	 * data they carry.
	 */
	public void setCurrentTab(int mCurrentTab) {
		this.mCurrentTab = mCurrentTab;
	}

	public boolean isMyDietCreated() {
		return isMyDietCreated;
	}

	public boolean isDietPlansCreated() {
		return isDietPlansCreated;
	}

	public boolean isChartManagerCreated() {
		return isChartManagerCreated;
	}

	public boolean isProfileCreated() {
		return isProfileCreated;
	}

	/**
	 * Closes the database helper only when leaving from My Diet, stops the tip timer by clearing
	 * mTimerThread, and stores the last tip so onCreateChartManager can resume from it; a tip
	 * index of 0 is not stored.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logcat.Log(TAG, "onDestroy");
		if (mCurrentTab == MY_DIET_VIEW) {
			DataBaseHelper.getInstance(this).close();
		} else if (mCurrentTab == DIET_PLANS_VIEW) {
		} else if (mCurrentTab == CHARTS_VIEW) {
		} else if (mCurrentTab == PROFILE_VIEW) {

		}
		mTimerThread = null;
		// stop last diet tip and save the last seen
		if (currentTip > 0) {
			StaticPreferences.getInstance().saveLastTip(this, currentTip);
		}
	}

	/**
	 * Closes the shared database helper when pausing on My Diet; the other tab branches do
	 * nothing.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mCurrentTab == MY_DIET_VIEW) {
			DataBaseHelper.getInstance(this).close();
		} else if (mCurrentTab == DIET_PLANS_VIEW) {
		} else if (mCurrentTab == CHARTS_VIEW) {
		} else if (mCurrentTab == PROFILE_VIEW) {

		}
	}

	// call this method to force the update when going to home screen & back to
	// the app
	@Override
	protected void onResume() {
		super.onResume();
		// Each tab has its own resume hook; of these, the Charts hook restarts the tip timer and
		// the Profile hook rebuilds the list.
		if (mCurrentTab == MY_DIET_VIEW) {
			onResumeMyDiet();
		} else if (mCurrentTab == DIET_PLANS_VIEW) {
			onResumeDietPlans();
		} else if (mCurrentTab == CHARTS_VIEW) {
			onResumeChartManager();
		} else if (mCurrentTab == PROFILE_VIEW) {
			onResumeProfile();
		}
	}

	public void showHome() {
		finish();
	}

	/**
	 * Shows "Day N (date)" for the shown day, with the date at now plus (whichDay - today +
	 * extraDays) days in milliseconds. With today 3, whichDay 5 and no delayed start, the header
	 * reads two days ahead; with a start four days off, day 1 reads four days ahead. The text uses
	 * currentDay, so every caller sets currentDay first; only today's day gets the highlight.
	 */
	private void setDate(int whichDay) {
		// add one day to theCalDate
		Date now = new Date(System.currentTimeMillis() + ((whichDay - today + extraDays) * 86400000L));
		String dFormat = "";
		try {
			// Convert Calendar into String
			dFormat = formatter.format(now);
		} catch (IllegalArgumentException e) {
			// If formatting fails, the date stays empty and the header shows just the day number.
			e.printStackTrace();
		}
		if (whichDay == today) {
			// cool green on background image
			dayTxt.setBackgroundResource(R.drawable.day_highlight_bg);
		} else {
			dayTxt.setBackgroundResource(R.drawable.empty);
		}
		dayTxt.setText(getString(R.string.day_txt) + " " + currentDay + " (" + dFormat + ")");
	}

	/**
	 * Builds the My Diet tab. A saved diet with days is shown at once. On first run, the diet
	 * registration is recorded and only the title shows. Otherwise the week's diet is loaded on a
	 * background thread, and documentParsed completes the screen through finishOnCreateMethod. The
	 * day buttons get their listener in every case.
	 */
	public void onCreateMyDiet() {
		Logcat.Log(TAG, "onCreateMyDiet()");
		showProgressLayout(true);
		dayTxt = (TextView) findViewById(R.id.day_txt);
		nextDay = (Button) findViewById(R.id.next_day);
		prevDay = (Button) findViewById(R.id.prev_day);
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		nextDay.setVisibility(View.VISIBLE);
		prevDay.setVisibility(View.VISIBLE);
		ShoppingListModel.reset();
		// Cleared here and recomputed by getCurrentDay.
		this.extraDays = 0;
		// Create and/or open the database for data processing
		try {
			// Creates or opens the database before any query below; an IOException is only logged.
			DataBaseHelper.getInstance(this).createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// retrieve current diet saved on preferences
		currentDietModel = getSavedCurrentDietModel(this);
		// show current diet
		if (currentDietModel != null && currentDietModel.hasDays()) {
			Logcat.Log(TAG, "current diet available **************************");
			// point of success and getting diet results
			grantPocketChangeEvent("check_your_diet", 1);
			// get daydietModel & show it according day of diet
			mDietListData = currentDietModel.getDaysDiet();
			initialSetup = false;
			// getCurrentDay also sets currentDay, today, extraDays and inFuture and redraws the
			// header.
			int day = getCurrentDay() - 1;
			// prevent crash for current diet with less than 7 days
			if (day >= mDietListData.size()) {
				// A 5-day diet viewed on diet day 7 gives index 6, clamped to 4, so currentDay and
				// today both become 5.
				day = mDietListData.size() - 1;
				currentDay = day + 1;
				today = currentDay;
			}
			// A gap of one day reads as "tomorrow"; larger gaps print the full date that many days
			// from now.
			if (inFuture) {
				String print;
				if (extraDays == 1) {
					print = getString(R.string.tomorrow);
				} else {
					Date date = new Date(System.currentTimeMillis() + (extraDays * 86400000L));
					print = mLongDateFormatter.format(date);
					print = getString(R.string.on) + " " + print;
				}
				showToastMessage(getString(R.string.your_diet_starts) + " " + print, Toast.LENGTH_LONG);
			}
			updateAnimatedListView(true);
			showProgressLayout(false);
		} else {
			if (StaticPreferences.getInstance().isFirstTime(this)) {
				// user doesnt have any current diet, ask for one
				showProgressLayout(false);
				StaticPreferences.getInstance().registerDiet(this);
				initialSetup = true;
				flipper.setVisibility(View.GONE);
				nextDay.setVisibility(View.INVISIBLE);
				prevDay.setVisibility(View.INVISIBLE);
				dayTxt.setText(getString(R.string.my_diet)); // user is doing
				// initial setup
			} else {// no saved diet, load it from the database
				Logcat.Log(TAG, "currentDietModel is NULL or it doesnt have days");
				// Loads in the background; the list is filled when documentParsed runs.
				setCurrentDiet();
			}
		}
		// check the diet time when the my diet tab is shown
		Log.d(TAG, "stop clock");
		// Checks the static CURRENT_TAB from BaseActivity, not mCurrentTab.
		if (BaseActivity.CURRENT_TAB == MY_DIET_VIEW) {
			checkDietTime();
		}
		// set listeners
		nextDay.setOnClickListener(mOnClickListener);
		prevDay.setOnClickListener(mOnClickListener);

		isMyDietCreated = true;
	}

	public void onResumeMyDiet() {

	}

	/*
	 * Click listener of the day navigation buttons
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};

	// long click listener
	private AdapterView.OnItemLongClickListener mOnLongListener = new AdapterView.OnItemLongClickListener() {
		// Records the row text and adapter position, then opens the options dialog; returning true
		// consumes the long press.
		public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
			String itemLongClicked = mDietList.getItemAtPosition(pos).toString();
			Log.d(TAG, itemLongClicked);
			positionClicked = pos;
			itemToChange = itemLongClicked;
			showListDialog(itemLongClicked);
			return true;
		}
	};

	/**
	 * Short and long taps both remember the row and open showListDialog. It is set again after
	 * each rebuild because mDietList is looked up anew inside the flipper page each time.
	 */
	private void setListListener() {
		// short click listener
		mDietList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				String itemLongClicked = mDietList.getItemAtPosition(position).toString();
				Log.d(TAG, itemLongClicked);
				positionClicked = position;
				itemToChange = itemLongClicked;
				showListDialog(itemLongClicked);
			}
		});
		// long click listener
		mDietList.setOnItemLongClickListener(mOnLongListener);
	}

	/*
	 * *********************** STATIC LIST BUILD *******************************
	 */
	private void updateDietListAdapter(int day) {
		// my diet listview adapter
		Log.d(TAG, "updateListAdapter " + day);
		// A day outside the diet's range is ignored, and the list stays as it was.
		if (day < currentDietModel.getDaysDiet().size() && day >= 0) {
			// A new sectioned adapter is made each time so the previous day's sections do not
			// carry over.
			updateMyDietAdapter();
			// Sections are added in the fixed meal order 0 to 4, the same order getSectionClicked
			// counts through to find a row's meal and position.
			mDietAdapter.addSection(getResources().getString(R.string.breakfast), new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1,
					currentDietModel.getDayDietArray(day).get(0)));
			mDietAdapter.addSection(getResources().getString(R.string.morning_snack), new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1,
					currentDietModel.getDayDietArray(day).get(1)));
			mDietAdapter.addSection(getResources().getString(R.string.lunch), new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1,
					currentDietModel.getDayDietArray(day).get(2)));
			mDietAdapter.addSection(getResources().getString(R.string.afternoon_snack), new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1,
					currentDietModel.getDayDietArray(day).get(3)));
			mDietAdapter.addSection(getResources().getString(R.string.dinner), new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1,
					currentDietModel.getDayDietArray(day).get(4)));
			mDietAdapter.notifyDataSetChanged();
			mDietList.setAdapter(mDietAdapter);
			setListListener();
		}
	}

	/*
	 * Customized list adapter that include header setup
	 */
	private void updateMyDietAdapter() {
		// Only the header is customised: each section caption goes into a TextView inflated from
		// list_divider_header, reusing convertView when one is given.
		mDietAdapter = new SectionedAdapter() {
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;
				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(R.layout.list_divider_header, null);
				}
				result.setText(caption);
				return (result);
			}
		};
	}

	/*
	 * @override onActivityResult to get the latest item selected on PickFoodView
	 * activity and update the listarray and database
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on the tab first, then on the request code. My Diet handles a replaced food
		// item (code 10) and the change-diet answer. Diet Plans treats any OK result as a newly
		// chosen plan: it saves it, builds the shopping list and reopens My Diet. Profile handles
		// the photo and edit screens.
		super.onActivityResult(requestCode, resultCode, data);
		Logcat.Log(TAG, "onActivityResult - currentTab: " + mCurrentTab);
		if (mCurrentTab == MY_DIET_VIEW) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "Result OK");
				String result = "";
				if (requestCode == 10) {
					// PickFoodView's choice is read from preferences rather than from the result
					// intent.
					result = StaticPreferences.getInstance().getItemFromPick(this);
					if (result != null && currentDietModel != null) {
						// The item is written back only when the tapped row can be matched to a
						// meal and position, which also shows the "diet updated" toast.
						if (getSectionClicked(result)) {
							// currentDay - 1 turns the 1-based day into the model's index.
							currentDietModel.updateDietItem(result, currentDay - 1, sectionClicked, posInArray);
							saveCurrentDietModel(this, currentDietModel);
							mDietListData = currentDietModel.getDaysDiet();
							updateDietListAdapter(currentDay - 1);
							// Starts MealWidget's update service after the change so it picks up
							// the new item.
							startService(new Intent(this, MealWidget.UpdateService.class));
						}
					}
				} else if (requestCode == CHANGE_DIET_CODE) {
					boolean change = false;
					if (data != null) {
						Bundle extra = data.getExtras();
						// Without result data, change stays false and the current diet is kept.
						change = extra.getBoolean("CHANGE");
					}
					// Reopens the Diet Plans tab and ends this instance.
					if (change) {
						launchTab(DIET_PLANS_VIEW, true);
						finish();
					} else {
						Log.d(TAG, "keep the current diet");
						int currWeek;
						if (StaticPreferences.getInstance().isVegetarian(this)) {
							currWeek = StaticPreferences.getInstance().getVegetarianWeek(this);
						} else {
							currWeek = StaticPreferences.getInstance().getDietWeek(this);
						}
						// Reloads the stored week without advancing it, unlike getDietCurrentWeek.
						setDiet(currWeek);
					}
				}
			}
		} else if (mCurrentTab == DIET_PLANS_VIEW) {
			if (resultCode == RESULT_OK) {
				// here we update diet and shopping information
				Log.d(TAG, "result OK");
				// Clears the plan table and saves the model; an insert error reported meanwhile
				// sets hasError.
				updateDietPlan();
				// At most one retry per tab creation: tryCounter goes from 0 to 1 here and is
				// reset in onCreateDietPlans. A call that retries does not reach the success
				// branch.
				if (hasError && tryCounter < 1) { // Do at least one retry
					tryCounter++;
					updateDietPlan();

				} else {
					LAUNCH_DIETS = true;
					CurrentDietModel currentDiet = CurrentDietModel.getInstance();
					// setup shopping
					setShoppingList(currentDiet);
					// update widget
					startService(new Intent(this, MealWidget.UpdateService.class));
					launchTab(MY_DIET_VIEW, true);
					// kill last intent
					finish();
				}
			} else {
				Log.d(TAG, "action cancelled");
				// check user changed smiley for a last news
				if (SelectDietView.SMILEY_CHANGED) {
					// On cancel, plans are reloaded only if SelectDietView reports that its smiley
					// was changed.
					findDietPlans();
				}
			}
		} else if (mCurrentTab == CHARTS_VIEW) {
		} else if (mCurrentTab == PROFILE_VIEW) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "Result OK");
				switch (requestCode) {
				case CAMERA_PIC_REQUEST:
					Log.d(TAG, "retorned from camera");
					// The camera returns a small bitmap in the "data" extra.
					Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
					setProfilePhoto(thumbnail);
					break;
				case GALLERY_REQUEST:
					Log.d(TAG, "retorned from gallery");
					// Gallery results carry a content Uri, which getPath turns into a file path
					// before decoding.
					Uri selectedImageUri = data.getData();
					String selectedImagePath = getPath(selectedImageUri);
					Log.d(TAG, "path " + selectedImagePath);
					Bitmap bitmap = getBitmapFromSDCard(selectedImagePath);
					setProfilePhoto(bitmap);
					break;

				case WEIGHT_BOX_ID: // editing weight extra
					showToastMessage(getString(R.string.weight_updated), Toast.LENGTH_SHORT);
					// refresh adapter
					initProfileAdapter();
					break;
				case HEIGHT_BOX_ID: // editing height extra
					showToastMessage(getString(R.string.height_updated), Toast.LENGTH_SHORT);
					// refresh adapter
					initProfileAdapter();
					break;
				case WEIGHT_GOAL_ID:
					showToastMessage(getString(R.string.goal_updated), Toast.LENGTH_SHORT);
					initProfileAdapter();
					showInterestialAd();
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Get the current week of diet there are only 8 weeks for omni diet (So, if
	 * user is in the week 9 we reset at week one) But for veggie diet the weeks
	 * go from 201 to 204
	 */
	private int getDietCurrentWeek() {
		boolean vegan = false;
		int currWeek;
		if (!StaticPreferences.getInstance().isVegetarian(this)) {
			vegan = false;
			currWeek = StaticPreferences.getInstance().getDietWeek(this);
		} else {
			vegan = true;
			currWeek = StaticPreferences.getInstance().getVegetarianWeek(this);
		}
		// The stored week is the one last used, so the next is one higher: omnivore week 8 becomes
		// 9 and wraps to 1, and vegetarian week 204 becomes 205 and wraps to 201.
		currWeek++; // ajust diet properly with corresponding week
		// bind week depending of diet
		if (vegan) {
			if (currWeek > 204) { // rotate since the last veggie list is 204
				currWeek = 201;
			}
		} else {
			if (currWeek > 8) { // rotate since there are 8 lists
				currWeek = 1;
			}
		}
		return currWeek;
	}

	/**
	 * Returns true so the menu is shown; its items are added in onPrepareOptionsMenu.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/*
	 * Override onPrepareOptionsMenu() <=> onCreateOptionsMenu() from second
	 * execution cycle
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every open so the items match the current tab. Item ids used: 8 home, 12
		// shopping list, 6 today, 7 restart, 1 preferences, 4 weight records.
		menu.clear();
		MenuItem item = null;
		if (mCurrentTab == BaseMainTabView.MY_DIET_VIEW) {
			// No My Diet items are added while the first-time setup screen is shown.
			if (!initialSetup) {
				item = menu.add(0, 8, 0, getString(R.string.menu_home));
				item.setIcon(R.drawable.ic_menu_home);
				menu.add(0, 12, 0, getString(R.string.shopping_list)).setIcon(R.drawable.ic_menu_shopping);
				menu.add(0, 6, 0, getString(R.string.menu_today)).setIcon(android.R.drawable.ic_menu_today);
				menu.add(0, 7, 0, getString(R.string.menu_restart)).setIcon(android.R.drawable.ic_menu_revert);
			}
		} else if (mCurrentTab == BaseMainTabView.DIET_PLANS_VIEW) {
			item = menu.add(0, 8, 0, getString(R.string.menu_home));
			item.setIcon(R.drawable.ic_menu_home);
			menu.add(0, 1, 0, getString(R.string.menu_preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		} else if (mCurrentTab == BaseMainTabView.CHARTS_VIEW) {
			item = menu.add(0, 8, 0, getString(R.string.menu_home));
			item.setIcon(R.drawable.ic_menu_home);
			menu.add(0, 1, 0, getString(R.string.menu_preferences)).setIcon(android.R.drawable.ic_menu_preferences);
		} else if (mCurrentTab == BaseMainTabView.PROFILE_VIEW) {
			item = menu.add(0, 8, 0, getString(R.string.menu_home));
			item.setIcon(R.drawable.ic_menu_home);
			menu.add(0, 1, 0, getString(R.string.menu_preferences)).setIcon(android.R.drawable.ic_menu_preferences);
			menu.add(0, 4, 0, getString(R.string.menu_weight_records)).setIcon(android.R.drawable.ic_menu_agenda);
		}
		return true;
	}

	/**
	 * Opens PickFoodView with the tapped item's text; request code 10 brings the choice back
	 * through onActivityResult.
	 */
	private void launchEditDiet() {
		Intent editIntent = new Intent(BaseMainTabView.this, PickFoodView.class);
		editIntent.putExtra("EXTRAS_INFO", itemToChange);
		startActivityForResult(editIntent, 10);
	}

	/**
	 * Runs setupDietModel for the given week on a new thread, passing this activity; the My Diet
	 * branch of documentParsed then reads CurrentDietModel and builds the list.
	 */
	private void findCurrentDietOnDB(int id) {
		Log.d(TAG, "setting diet");
		Thread t = new Thread() {
			public void run() {
				DataBaseHelper.getInstance(BaseMainTabView.this).setupDietModel(BaseMainTabView.this, id);
			}
		};
		t.start();
	}

	/**
	 * Loads the week after the stored one, wrapped as getDietCurrentWeek describes.
	 */
	private void setCurrentDiet() {
		Log.d(TAG, "settign current diet");
		findCurrentDietOnDB(getDietCurrentWeek());
	}

	/*
	 * This method get the diet depending to the current week and set all the
	 * data in the dietList Array
	 */
	private void setDiet(int week) {
		// struct the multidimmensional array that will hold the diet
		supremeList = new ArrayList<List<String[]>>();
		// Each cursor row is one day and its first five columns are the meals. A null cursor skips
		// the list work, but the week is still saved and DietModel still receives supremeList.
		Cursor mCursor = DataBaseHelper.getInstance(this).getCursorDiet(week);
		if (mCursor != null) {
			// prepareList splits each of the five columns and appends the result to the dietList
			// made for that row.
			mCursor.moveToFirst();
			// one record per day
			for (int j = 0; j < mCursor.getCount(); j++) {
				// 5 fields per record
				dietList = new ArrayList<String[]>();
				for (int i = 0; i < 5; i++) {
					String meal = mCursor.getString(i);
					prepareList(meal, i);
				}
				// add each record array list to the multi-dimmension array
				supremeList.add(dietList);
				mCursor.moveToNext();
			}
			mCursor.close();
			closeDB();
			// Recomputes the diet day and redraws on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					currentDay = getCurrentDay();
					updateAnimatedListView(true);
				}
			});
		} else {
			Log.e(TAG, "setDiet cursor is null");
		}
		closeDB();
		if (StaticPreferences.getInstance().isVegetarian(this)) {
			StaticPreferences.getInstance().setVegetarianWeek(this, week);
		} else {
			StaticPreferences.getInstance().saveDietWeek(this, week);
		}
		DietModel.getInstance().setDietList(supremeList);
	}

	private void closeDB() {
		DataBaseHelper.getInstance(this).close();
	}

	/*
	 * Parse a meal field of the diet record and add it as a String array to the
	 * current day list
	 */
	private void prepareList(String meal, int index) {
		// processQueryResponse fills tempList, which is copied into a new array for the meal:
		// index 0 breakfast, 1 morning snack, 2 lunch, 3 afternoon snack, any other value dinner.
		// Each call appends one array, so five calls per row give the five meals in order.
		processQueryResponse(meal);
		int size = tempList.size();
		if (index == 0) {
			breakfast = new String[size];
			for (int i = 0; i < size; i++) {
				breakfast[i] = tempList.get(i);
			}
			// adding the new meal
			dietList.add(breakfast);
		} else if (index == 1) {
			snack1 = new String[size];
			for (int i = 0; i < size; i++) {
				snack1[i] = tempList.get(i);
			}
			dietList.add(snack1);
		} else if (index == 2) {
			lunch = new String[size];
			for (int i = 0; i < size; i++) {
				lunch[i] = tempList.get(i);
			}
			dietList.add(lunch);
		} else if (index == 3) {
			snack2 = new String[size];
			for (int i = 0; i < size; i++) {
				snack2[i] = tempList.get(i);
			}
			dietList.add(snack2);
		} else {
			dinner = new String[size];
			for (int i = 0; i < size; i++) {
				dinner[i] = tempList.get(i);
			}
			dietList.add(dinner);
		}
	}

	/*
	 * Update & Override DietList loaded in listview with an updated adapter
	 */
	public void updateAnimatedListView(boolean updateVisible) {
		// Points mDietList at the list inside the flipper's shown page, or the other page when
		// updateVisible is false, fills it for currentDay and updates the header; currentDay must
		// already be set.
		LinearLayout view = (updateVisible == true) ? getCurrentView() : getHiddenView();
		mDietList = (ListView) view.findViewById(R.id.listview);
		updateDietListAdapter(currentDay - 1);
		setDate(currentDay);
	}

	/**
	 * Wraps from the last day back to day 1, so on a 7-day diet 7 goes to 1; the new day is built
	 * into the page that slides in from the right.
	 */
	private void goNext() {
		// update the day here
		currentDay++;
		if (currentDay > mDietListData.size()) {
			currentDay = 1;
		}
		updateAnimatedListView(false);
		// set the required Animation type to ViewFlipper
		// The Next screen will come in form Right and current Screen will go
		// OUT from Left
		flipper.setInAnimation(AnimationHelper.inFromRightAnimation(250));
		flipper.setOutAnimation(AnimationHelper.outToLeftAnimation(250));
		// Show The Next Screen
		flipper.showNext();
	}

	/**
	 * Wraps from day 1 to the last day, so 1 goes to 7 on a 7-day diet, and slides the new page in
	 * from the left.
	 */
	private void goPrevious() {
		// update the day here
		currentDay--;
		if (currentDay < 1) {
			currentDay = mDietListData.size();
		}
		updateAnimatedListView(false);
		// set the required Animation type to ViewFlipper
		// The Next screen will come in form Left and current Screen will go OUT
		// from Right
		flipper.setInAnimation(AnimationHelper.inFromLeftAnimation(250));
		flipper.setOutAnimation(AnimationHelper.outToRightAnimation(250));
		// Show The Previous Screen
		flipper.showPrevious();
	}

	private LinearLayout getCurrentView() {
		return (LinearLayout) flipper.getCurrentView();
	}

	private LinearLayout getHiddenView() {
		return null;
	}

	/**
	 * Compares the calendar day of the saved start timestamp with today's, both from
	 * getDayFromCalendar. If the start is ahead, the diet shows day 1 and extraDays holds the gap.
	 * Otherwise the day is today minus start plus one, folded into 1 to 7: a start on day 10
	 * viewed on day 19 gives 10, then 3. The result is stored in DietModel, currentDay and today.
	 */
	private int getCurrentDay() {
		// get day of showing in order to set the day on the calendar
		long dietStarted = StaticPreferences.getInstance().getTimestamp(this);
		int dayStarted = getDayFromCalendar(dietStarted);
		int dayToday = getDayFromCalendar(System.currentTimeMillis());
		int dietDay;
		extraDays = 0;
		inFuture = false;
		if (dayStarted > dayToday) {
			extraDays = dayStarted - dayToday;
			dietDay = 1;
			inFuture = true;
		} else {
			dietDay = dayToday - dayStarted + 1;
		}
		// Subtracting 7 repeatedly keeps day 14 as 7 and turns day 15 into 1.
		if (dietDay > 7) {
			// the weekly diet is repeated
			while (dietDay > 7) {
				dietDay -= 7;
			}
		}
		Log.d(TAG, "day of diet " + dietDay + " today " + dayToday + " started " + dayStarted);
		DietModel.getInstance().setCurrentDay(dietDay);
		currentDay = dietDay;
		today = dietDay;
		setDate(dietDay);
		return dietDay;
	}

	/**
	 * Jumps to today's diet day, with the animation direction set by where today lies: from a
	 * later day the page slides back, from an earlier day it slides forward, and on today it just
	 * rebuilds the list and header.
	 */
	public void goToToday() {
		if (!initialSetup) { // prevent undesired button feature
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
	}

	// opens the change diet message after a short delay
	public void showChangeDietMessage() {
		// Opens ChangeDietMessage 300 ms later through a Handler on this thread; its answer comes
		// back under CHANGE_DIET_CODE.
		Log.d(TAG, "launch change diet message");
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent message = new Intent(BaseMainTabView.this, ChangeDietMessage.class);
				startActivityForResult(message, CHANGE_DIET_CODE);
			}
		}, 300);
	}

	/* Options dialog for a diet item */
	private void showListDialog(String selected) {
		// Offers three actions for a diet item, with the item text in a custom title row whose
		// image closes the dialog. The chosen option is found by comparing its label with the
		// localized strings, ignoring case.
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
				// item is the pressed option
				if (items[item].equalsIgnoreCase(portions)) {
					showPortions(selected);
				} else if (items[item].equalsIgnoreCase(showNut)) {
					showNutritionInfo(selected);
				} else if (items[item].equalsIgnoreCase(replaceItem)) {
					launchEditDiet();
				}
			}
		});
		// Uses the alert field, which is assigned just below, before the dialog is shown and can
		// be tapped.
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

	// finds the section and position of the clicked item, returns true if found
	private boolean getSectionClicked(String foodItem) {
		// Walks the shown day's meals in order, counting items from 1 and adding one per section
		// header passed, with sectionCounter starting at -1. A match needs equal text and counter
		// + sectionCounter equal to positionClicked, so repeated items are told apart. With 3
		// breakfast items, the first morning snack sits at position 5: counter 4, sectionCounter
		// 1. Returns false when itemToChange is null or nothing matches.
		if (itemToChange != null) {
			int counter = 0;
			int sectionCounter = -1; // we have to check which section we are
			// choosing
			for (int i = 0; i < currentDietModel.getDayDietArray(currentDay - 1).size(); i++) {
				sectionCounter++;
				for (int j = 0; j < currentDietModel.getDayDietArray(currentDay - 1).get(i).length; j++) {
					counter++;
					if (currentDietModel.getDayDietArray(currentDay - 1).get(i)[j].equalsIgnoreCase(itemToChange)) {
						// the list position also counts one header row per
						// section, so the section counter is added
						if (((counter + sectionCounter) == positionClicked)) {
							Log.d(TAG, "found it " + currentDietModel.getDayDietArray(currentDay - 1).get(i)[j]);
							sectionClicked = i; // which meal
							posInArray = j; // which position
							showToastMessage(getString(R.string.diet_updated), Toast.LENGTH_SHORT);
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/*
	 * This method read the string retrieved from SQL querying and parse it to
	 * array
	 */
	private void processQueryResponse(String s) {
		// Splits on BREAK but keeps only the first three pieces that end with a separator; text
		// after the last separator and any fourth piece are dropped. So "a|b|c|d|" gives [a, b,
		// c], "a|b" gives [a] and an empty string gives an empty list.
		int start = 0;
		int index = 0;
		tempList = new ArrayList<String>();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == BREAK) {
				if (index == 0) {
					tempList.add(s.substring(start, i));
					start = i + 1;
				} else if (index == 1) {
					tempList.add(s.substring(start, i));
					start = i + 1;
				} else if (index == 2) {
					tempList.add(s.substring(start, i));
					start = i + 1;
				}
				index++;
			}
		}
	}

	/*
	 * Method designed to reset the start date time
	 */
	public void reStartDiet() {
		// Makes today day 1 by storing now as the start, recomputes the day fields and moves the
		// view to today.
		if (!initialSetup) {
			StaticPreferences.getInstance().setTimestamp(this, System.currentTimeMillis());
			getCurrentDay();
			goToToday();
			Toast.makeText(this, getString(R.string.diet_plan_rescheduled), Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * ObserverObject callback for a successfully parsed document
	 */
	public void documentParsed() {
		// Called when a background load finishes, so view work is posted with runOnUiThread. My
		// Diet takes the diet from CurrentDietModel, saves it and completes setup. Diet Plans
		// collects the plan names in list order and rebuilds the list. Profile marks the tab
		// created and rebuilds its list.
		Log.d(TAG, "DB Parsed");
		if (mCurrentTab == MY_DIET_VIEW) {
			currentDietModel = CurrentDietModel.getInstance();
			saveCurrentDietModel(this, currentDietModel);

			mDietListData = currentDietModel.getDaysDiet();

			runOnUiThread(new Runnable() {
				public void run() {
					finishOnCreateMethod();
					showProgressLayout(false);
				}
			});
		} else if (mCurrentTab == DIET_PLANS_VIEW) {
			// A successful load resets the retry count for plan loads.
			fetchDietsCounter = 0;
			dietNames = new ArrayList<String>();
			dietPlans = DietPlansModel.getInstance().getDietPlans();
			for (DietPlanModel dpm : dietPlans) {
				dietNames.add(dpm.getName());
			}
			Log.d(TAG, dietNames.size() + " diet plans");
			FacesListModel faces = getSavedFacesList(this);
			if (faces != null) {
				if (faces.getFacesList().size() > 0) {
				}
			}

			initDietPlansAdapter();
			runOnUiThread(new Runnable() {
				public void run() {// stop animation and hide pane
					showProgressLayout(false);
				}
			});
		} else if (mCurrentTab == CHARTS_VIEW) {
		} else if (mCurrentTab == PROFILE_VIEW) {
			isProfileCreated = true;
			initProfileAdapter();
			runOnUiThread(new Runnable() {
				public void run() {// stop animation and hide pane
					showProgressLayout(false);
				}
			});
		}
	}

	/*
	 * ObserverObject callback for a document parse error
	 */
	@Override
	public void documentParsedError(Exception ex) {
		Log.d(TAG, "DB ParsedError");
		if (mCurrentTab == MY_DIET_VIEW) {
		} else if (mCurrentTab == DIET_PLANS_VIEW) {
			// retry while fewer than 2 fetches were made
			if (fetchDietsCounter < 2) {
				// findDietPlans increments the counter, so once the first load and one retry both
				// fail, no more loads start.
				findDietPlans();
			}
		} else if (mCurrentTab == CHARTS_VIEW) {
		} else if (mCurrentTab == PROFILE_VIEW) {

		}
	}

	/*
	 * ObserverObject callback for a sqlite insertion error
	 */
	@Override
	public void handleInsertError() {
		Log.d(TAG, "handleInsertError");
		if (mCurrentTab == MY_DIET_VIEW) {
		} else if (mCurrentTab == DIET_PLANS_VIEW) {
			hasError = true; // show a new message with try again
		} else if (mCurrentTab == CHARTS_VIEW) {

		} else if (mCurrentTab == PROFILE_VIEW) {

		}
	}

	/*
	 * ObserverObject callback for a successful sqlite insertion
	 */
	@Override
	public void handleInsertSuccessful() {
		Log.d(TAG, "handleInsertSuccessful");
	}

	/*
	 * ObserverObject callback for a sqlite remove error
	 */
	@Override
	public void handleDeleteError() {
		if (mCurrentTab == MY_DIET_VIEW) {

		} else if (mCurrentTab == DIET_PLANS_VIEW) {

		} else if (mCurrentTab == CHARTS_VIEW) {

		} else if (mCurrentTab == PROFILE_VIEW) {

		}
	}

	/*
	 * ObserverObject callback for a successful sqlite remove
	 */
	@Override
	public void handleDeleteSuccessful() {
		if (mCurrentTab == MY_DIET_VIEW) {

		} else if (mCurrentTab == DIET_PLANS_VIEW) {

		} else if (mCurrentTab == CHARTS_VIEW) {

		} else if (mCurrentTab == PROFILE_VIEW) {

		}
	}

	/**
	 * Adds the named food to the shared shopping list, first mapping two dish names to the names
	 * passed to getFoodItem, and sets the list id to 9 while it is still 0.
	 */
	private void doAutomaticShoppingList(String item) {
		if (StaticPreferences.getInstance().isVegetarian(this)) {
			StaticPreferences.getInstance().getVegetarianWeek(this);
		} else {
			StaticPreferences.getInstance().getDietWeek(this);
		}
		if (item.equals("Grill Lamb Burger")) {
			item = "Lamb Burger";
			Log.d(TAG, "char replaced - " + item);
		} else if (item.equals("Toast with Dairy-Free Cheese")) {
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

	// what to execute after we parsed correctly
	private void finishOnCreateMethod() {
		// Same day clamping and start-date toast as the saved-diet path in onCreateMyDiet, run
		// once a database load has finished.
		int day = getCurrentDay() - 1;
		if (day >= mDietListData.size()) {
			day = mDietListData.size() - 1;
			currentDay = day + 1;
			today = currentDay;
		}
		if (inFuture) {
			String print;
			if (extraDays == 1) {
				print = getString(R.string.tomorrow);
			} else {
				Date date = new Date(System.currentTimeMillis() + (extraDays * 86400000L));
				print = mLongDateFormatter.format(date);
				print = getString(R.string.on) + " " + print;
			}
			Toast.makeText(this, getString(R.string.your_diet_starts) + " " + print, Toast.LENGTH_LONG).show();
		}
		updateAnimatedListView(true);
	}

	public void onCreateDietPlans() {
		Log.d(TAG, "onCreate");
		// Both retry counters start again for this tab.
		tryCounter = 0;
		fetchDietsCounter = 0;
		showProgressLayout(true);

		LinearLayout headerBar = (LinearLayout) findViewById(R.id.weight_entry_header);
		headerBar.setVisibility(LinearLayout.VISIBLE);
		LinearLayout topBar = (LinearLayout) findViewById(R.id.top_bar);
		topBar.setVisibility(LinearLayout.GONE);

		TextView header = (TextView) findViewById(R.id.header_txt);
		header.setText(getString(R.string.tap_diet_plan));

		mDietPlanList = (ListView) findViewById(R.id.weight_entry_list);
		findDietPlans();

		// set up listener for corresponding image
		mDietPlanList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Log.d(TAG, "position clicked " + position);
				int week = 0;
				String name = "";
				String category = "";
				int mood = 0;
				// position indexes dietPlans directly, matching the order in which documentParsed
				// collected the names for the adapter.
				dietPlanSelected = dietPlans.get(position);
				week = dietPlanSelected.getWeek();
				name = dietPlanSelected.getName();
				category = dietPlanSelected.getCategory();
				mood = dietPlanSelected.getMood();
				// set mood (from face pref)
				FacesListModel facesModel = BaseActivity.getSavedFacesList(BaseMainTabView.this);
				// get persisted face
				if (facesModel != null) {
					// A mood saved in the faces list for this week takes precedence over the
					// plan's own; -1 means none was saved.
					mood = facesModel.getMood(dietPlanSelected.getWeek());
					if (mood == -1) { // we don't have a record for given week
						mood = dietPlanSelected.getMood();
					}
				}

				launchDiet(week, name, category, mood);
			}
		});

		Button addBtn = (Button) findViewById(R.id.add_plan_btn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showActivity(AddDietPlanView.class, null);
			}
		});

		isDietPlansCreated = true;
	}

	public void onResumeDietPlans() {
		// do nothing for now
	}

	/**
	 * Opens SelectDietView with the plan's details; an OK result comes back to the Diet Plans
	 * branch of onActivityResult.
	 */
	private void launchDiet(int dietId, String name, String cat, int mood) {
		Log.d(TAG, dietId + "");
		Intent intent = new Intent(this, SelectDietView.class);
		intent.putExtra(SELECT_DIET, dietId);
		intent.putExtra(SELECT_NAME, name);
		intent.putExtra(SELECT_CATEGORY, cat);
		intent.putExtra(SELECT_MOOD, mood);
		startActivityForResult(intent, SELECT_CODE);
	}

	/*
	 * Loads the diet plans from the database in background
	 */
	private void findDietPlans() {
		// Counts the attempt, then loads plans on a new thread, passing this activity so the
		// outcome can arrive through the ObserverObject callbacks.
		fetchDietsCounter++;
		Thread t = new Thread() {
			public void run() {
				DataBaseHelper.getInstance(BaseMainTabView.this).processDietPlanModel(BaseMainTabView.this, true);
			}
		};
		t.start();
	}

	/*
	 * update the diet plan selected
	 */
	private void updateDietPlan() {
		// first clear the diet plan table
		DataBaseHelper.getInstance(this).clearDietPlanTable();
		// update the diet plan here
		CurrentDietModel dietModel = CurrentDietModel.getInstance();
		// Saves the CurrentDietModel singleton as the current diet.
		saveCurrentDietModel(this, dietModel);
	}

	/*
	 * get the food stuff we need to shop and persist that object
	 */
	private void setShoppingList(CurrentDietModel currentDiet) {
		// Takes the week from the model unless its week id is 0, otherwise from the vegetarian or
		// omnivore preference, then builds the shopping list on a background thread. The local
		// observer ends this activity with RESULT_OK and EXTRAS_INFO true whether parsing succeeds
		// or fails; only success saves the list.
		int week = 0;
		if (currentDiet != null && currentDiet.getWeekId() != 0) {
			week = currentDiet.getWeekId();
		} else {
			if (StaticPreferences.getInstance().isVegetarian(this)) {
				week = StaticPreferences.getInstance().getVegetarianWeek(this);
			} else {
				week = StaticPreferences.getInstance().getDietWeek(this);
			}
		}
		Log.d(TAG, "week id " + week);
		// Copied into a final local so the thread's inner class can read it.
		final int fweek = week;
		ObserverObject observer = new ObserverObject() {
			@Override
			public void handleInsertSuccessful() {
			}

			@Override
			public void handleInsertError() {
			}

			@Override
			public void handleDeleteSuccessful() {
			}

			@Override
			public void handleDeleteError() {
			}

			@Override
			public void documentParsedError(Exception ex) {
				// do nothing but update UI and launch this intent returning ok
				// code
				Intent intent = new Intent();
				intent.putExtra("EXTRAS_INFO", true);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void documentParsed() {
				Log.d(TAG, "shopping list setup");
				ShoppingListModel shoppingList = ShoppingListModel.getInstance();
				saveShoppingList(BaseMainTabView.this, shoppingList);

				Intent intent = new Intent();
				intent.putExtra("EXTRAS_INFO", true);
				setResult(RESULT_OK, intent);
				finish();

			}
		};
		Thread t = new Thread() {
			@Override
			public void run() {
				DataBaseHelper.getInstance(BaseMainTabView.this).setupShoppingListModel(observer, fweek);
			}
		};
		t.start();
	}

	/*
	 * Create a custom adapter to fill the listview
	 */
	private void initDietPlansAdapter() {
		// Called from documentParsed, so the adapter swap is posted to the UI thread.
		Log.d(TAG, "initAdapter");
		runOnUiThread(new Runnable() {
			public void run() {
				mDietPlanAdapter = null;
				mDietPlanAdapter = new DietPlanAdapter(BaseMainTabView.this, dietNames, dietPlans);
				mDietPlanList.setAdapter(mDietPlanAdapter);
				mDietPlanAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Wires the two chart buttons, restores the last tip index, counts the tips stored in the
	 * database, shows the current tip and starts the 8-second rotation. Tapping the tip restarts
	 * the countdown and opens it in a popup.
	 */
	public void onCreateChartManager() {
		Log.d(TAG, "onCreate");
		lineChart = (ImageButton) findViewById(R.id.weight_char_button);
		pieChart = (ImageButton) findViewById(R.id.pyramid_button);
		tipFlipper = (ViewFlipper) findViewById(R.id.tip_flipper);
		lineChart.setOnClickListener(mChartListener);
		pieChart.setOnClickListener(mChartListener);

		isChartManagerCreated = true;
		navigating = false;

		// read last tip
		currentTip = StaticPreferences.getInstance().getLastTip(this);

		totalTips = DataBaseHelper.getInstance(this).getTotalTips();
		updateAnimatedView(true);
		initTimer();

		tipFlipper.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startTimer(); // reset the clock
				Log.d(TAG, "flipper tapped");
				DemoPopupWindow bubble = new DemoPopupWindow(v);
				bubble.showLikeQuickAction(0, 10);
			}
		});
	}

	/**
	 * Starts a new timer thread; assigning mTimerThread makes any earlier loop end.
	 */
	public void onResumeChartManager() {
		navigating = false;
		initTimer();
	}

	/**
	 * Text of the tip shown last; static so the popup class can read it when it builds its view.
	 */
	static String currentTxt;

	/**
	 * Popup that puts currentTxt into the TextView in the first cell of the first TableRow of
	 * tip_holder_layout; tapping that row dismisses it.
	 */
	private class DemoPopupWindow extends MyPopupWindow implements View.OnClickListener {

		public DemoPopupWindow(View anchor) {
			super(anchor);

		}

		@Override
		protected void onCreate() {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.tip_holder_layout, null);
			// retrieve textview
			View target = root.getChildAt(0);
			if (target instanceof TableRow) {
				TableRow row = (TableRow) target;
				View item = row.getChildAt(0);
				if (item instanceof TextView) {
					TextView txt = (TextView) item;
					txt.setText(currentTxt);
				}
			}

			target.setOnClickListener(this);

			setContentView(root);
		}

		public void onClick(View v) {
			dismiss();
		}

	}

	/**
	 * Sets the next rotation 8 seconds from now.
	 */
	private void startTimer() {
		mSlideTime = System.currentTimeMillis() + (8 * 1000);
	}

	protected void initTimer() {
		Log.d(TAG, "initTimer");
		// The deadline is set before the thread starts so the first wait does not end at once.
		startTimer();
		mTimerThread = new Thread(new Runnable() {
			public void run() {
				runTimer();
			}
		});
		mTimerThread.start();
	}

	/**
	 * Two waits per cycle, each polling every 100 ms: first until mSlideTime has passed, then,
	 * after posting the switch, until mSlideTime lies ahead again. The second wait keeps one
	 * deadline from posting repeatedly before the UI thread calls startTimer. Every loop checks
	 * that mTimerThread still refers to this thread.
	 */
	private void runTimer() {
		Thread thisThread = Thread.currentThread();
		while (mTimerThread == thisThread) {
			while (mTimerThread == thisThread) {
				Long time = System.currentTimeMillis();
				if (time > mSlideTime) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					// Do nothing
				}
			}
			// When navigating is true, nothing happens and mSlideTime stays in the past, so the
			// second wait idles until something calls startTimer, such as a tap on the tip.
			runOnUiThread(new Runnable() {
				public void run() {
					if (!navigating) {
						nextTip();
						startTimer();
					}
				}
			});
			while (mTimerThread == thisThread) {
				Long time = System.currentTimeMillis();
				if (time < mSlideTime) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					// Do nothing
				}
			}
		}
	}

	/**
	 * Fills the tip TextView of the shown page, or of the other page, with tip currentTip; a null
	 * tip stops the timer thread and hides that page.
	 */
	private void updateAnimatedView(boolean updateVisible) {
		LinearLayout layout;
		if (updateVisible) {
			layout = getTipCurrentView();
		} else {
			layout = getTipHiddenView();
		}
		tipText = (TextView) layout.findViewById(R.id.tip_txt);
		currentTxt = DietTipsModel.getInstance().getTip(currentTip);

		// if any TIP is null for any kind of reason we assumed that Tips are fully loaded
		// we need a better way to manage the turn-on logic here
		if (currentTxt != null) {
			tipText.setText(currentTxt);
		} else {
			mTimerThread = null;
			layout.setVisibility(View.INVISIBLE); // remove any latest tip
		}

	}

	/**
	 * Wraps from totalTips back to 1, so with 20 tips 20 goes to 1, and slides in the other bottom
	 * bar.
	 */
	private void nextTip() {
		currentTip++;
		if (currentTip > totalTips) {
			currentTip = 1;
		}
		updateAnimatedView(false);
		// set the required Animation type to ViewFlipper
		// The Next screen will come in form Right and current Screen will go OUT from Left
		try {
			// Exceptions from the flipper are only logged; currentTip has already moved on.
			tipFlipper.setInAnimation(AnimationHelper.inFromRightAnimation(250));
			tipFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation(250));
			// Show The Next Screen
			tipFlipper.showNext();
		} catch (IllegalArgumentException iex) {
			Log.e(TAG, "flipper illegal argument exception");
			iex.printStackTrace();
		} catch (Exception ex) {
			Log.e(TAG, "flipper exception");
			ex.printStackTrace();
		}
	}

	/**
	 * Wraps below 1 to totalTips.
	 */
	private void prevTip() {
		currentTip--;
		if (currentTip < 1) {
			currentTip = totalTips;
		}
		updateAnimatedView(false);
		// set the required Animation type to ViewFlipper
		// The Next screen will come in form Left and current Screen will go OUT from Right
		tipFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation(250));
		tipFlipper.setOutAnimation(AnimationHelper.outToRightAnimation(250));
		// Show The Previous Screen
		tipFlipper.showPrevious();

	}

	private LinearLayout getTipCurrentView() {
		return (LinearLayout) tipFlipper.getCurrentView();
	}

	private LinearLayout getTipHiddenView() {
		// the hidden view is the bottom bar that is not currently shown
		if (getTipCurrentView().getId() == R.id.bottom_bar1) {
			return (LinearLayout) findViewById(R.id.bottom_bar2);
		} else {
			return (LinearLayout) findViewById(R.id.bottom_bar1);
		}
	}

	/*
	 * Chart Listener
	 */
	private View.OnClickListener mChartListener = new View.OnClickListener() {
		// Opens the weight line chart or the food pyramid screen, depending on the button's id.
		public void onClick(View v) {
			if (v.getId() == R.id.weight_char_button) {
				showActivity(LineChart.class, null);
			} else if (v.getId() == R.id.pyramid_button) {
				showActivity(PyramidsActivity.class, null);
			}
		}
	};

	/**
	 * Sets up the profile labels before starting the background download; the list adapter is
	 * first made when the download reports back in documentParsed. Row positions 0 to 7 map to the
	 * editors in the same order as adapterList.
	 */
	public void onCreateProfile() {
		Logcat.Log(TAG, "onCreate");

		showProgressLayout(true);

		mList = (ListView) findViewById(R.id.profile_list);
		photoProfile = (ImageView) findViewById(R.id.profile_image);
		// get user preference
		roundLbs = StaticPreferences.getInstance().getRoundLbs(this);

		// fill the list with fixed records for now
		initFixedList();
		downloadProfileInBackground(); // runs on background

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				switch (position) {
				case 0:
					changeAge();
					break; // Age

				case 1:
					changeHeight();
					break; // Height

				case 2:
					// change weight
					launchQuickWeightEntries();
					break;
				case 3:
					// goal weight
					changeGoalWeight();
					break;
				case 4:
					// gender
					showGenderDialog();
					break;
				case 5:
					// activity
					showActivityDialog();
					break;
				case 6:
					// vegetarian
					showFoodPrefDialog();
					break;
				case 7:
					// BMI
					showActivity(BMIView.class, null);
					break;
				default:
					break;
				}
			}
		});

		if (StaticPreferences.getInstance().isProfileFirstTime(this)) {
			Toast.makeText(this, getResources().getString(R.string.profile_new_toast), Toast.LENGTH_LONG).show();
		}
	}

	public void onResumeProfile() {
		// Rebuilds only after documentParsed has marked the profile created, so the list is not
		// filled before the download.
		if (isProfileCreated()) {
			initProfileAdapter(); // JUST REINIT ADAPTER
		}
	}

	/**
	 * A null bitmap falls back to the default contact picture.
	 */
	private void setProfilePhoto(Bitmap bitmap) {
		if (bitmap == null) {
			photoProfile.setImageResource(R.drawable.ic_contact_picture);
		} else {
			photoProfile.setImageBitmap(bitmap);
		}
		// click listener
		photoProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	/*
	 * MAIN PROFILE MENU ***********************************************
	 */
	private void initFixedList() {
		// This order defines the row positions used by ProfileAdapter.getView and the click switch
		// in onCreateProfile; adding or moving a label means updating both.
		adapterList = new ArrayList<String>();
		adapterList.add(AGE);
		adapterList.add(HEIGHT);
		adapterList.add(WEIGHT);
		adapterList.add(GOAL_WEIGHT);
		adapterList.add(GENDER);
		adapterList.add(ACTIVITY);
		adapterList.add(VEGAN);
		adapterList.add(BMI);
	}

	/**
	 * Runs downloadUserProfile on a new thread, passing this activity as both of its arguments.
	 */
	private void downloadProfileInBackground() {
		Log.d(TAG, "download profile");
		Thread t = new Thread() {
			public void run() {
				AppController.getController().downloadUserProfile(BaseMainTabView.this, BaseMainTabView.this);
			}
		};
		t.start();
	}

	/**
	 * Replaces the adapter on the UI thread, so it can be called from background callbacks; the
	 * new adapter reloads the weight records in its constructor.
	 */
	private void initProfileAdapter() {
		Log.d(TAG, "refreshAdapter");
		runOnUiThread(new Runnable() {
			public void run() {
				mProfileAdapter = null;
				mProfileAdapter = new ProfileAdapter();
				mList.setAdapter(mProfileAdapter);
				mProfileAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * One row per label in adapterList; each value is read at draw time from ProfileModel, from
	 * preferences or from the weight records loaded once in the constructor.
	 */
	class ProfileAdapter extends ArrayAdapter<String> {
		private TextView rowTxt;
		private TextView rowData;
		private ImageView rowImage;
		private WeightRecordListModel weightRecords;

		ProfileAdapter() {
			super(BaseMainTabView.this, R.layout.profile_row, adapterList);
			weightRecords = BaseActivity.getSerializedWeightRecords(BaseMainTabView.this);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.profile_row, parent, false);
			}

			rowTxt = (TextView) row.findViewById(R.id.row_txt);
			rowData = (TextView) row.findViewById(R.id.row_data);
			rowImage = (ImageView) row.findViewById(R.id.row_image);

			boolean top = false;
			// The first row gets the top gradient and the last row the bottom one; with a single
			// row, the top gradient wins.
			if (position == 0 && getCount() > 0) {
				top = true;
			}
			boolean bottom = false;
			if (position == getCount() - 1 && getCount() > 0) {
				bottom = true;
			}
			RelativeLayout layout = (RelativeLayout) row.findViewById(R.id.profile_row);
			if (top) {
				layout.setBackgroundResource(R.drawable.row_gradient_top_selector);
			} else if (bottom) {
				layout.setBackgroundResource(R.drawable.row_gradient_bottom_selector);
			} else {
				layout.setBackgroundResource(R.drawable.row_gradient_selector);
			}

			switch (position) {
			case 0: // Age
				rowData.setText(ProfileModel.getInstance().getAge() + " " + getResources().getString(R.string.years));
				break;
			case 1: // Height
				rowData.setText(ProfileModel.getInstance().getHeight());
				break;
			case 2: // Weight
				// Shows the latest weight record converted to the profile unit, or "-" when there
				// are no records.
				String unit = ProfileModel.getInstance().getWeightUnit();
				if (weightRecords != null && weightRecords.hasRecords()) {
					float w = weightRecords.getLastWeightRecord().getWeight();
					w = StaticPreferences.convertFromKg(unit, w, BaseMainTabView.this, roundLbs);
					rowData.setText(StaticPreferences.parseCovertedWeight(unit, w, BaseMainTabView.this, roundLbs));
				} else {
					rowData.setText("-");
				}
				break;
			case 3: // Goal weight
				String gunit = ProfileModel.getInstance().getWeightUnit();
				float gw = ProfileModel.getInstance().getGoalWeight();
				gw = StaticPreferences.convertFromKg(gunit, gw, BaseMainTabView.this, roundLbs);
				rowData.setText(StaticPreferences.parseCovertedWeight(gunit, gw, BaseMainTabView.this, roundLbs));
				break;
			case 4: // Gender
				rowData.setText(ProfileModel.getInstance().getGender());
				break;
			case 5: // Activity
				rowData.setText(ProfileModel.getInstance().getActivity());
				break;
			case 6: // vegetarian
				rowData.setText(ProfileModel.getInstance().getFoodPreference());
				break;
			case 7: // BMI
				WeightRecordModel record = null;
				if (weightRecords != null) {
					if (weightRecords.hasRecords()) {
						record = weightRecords.getLastWeightRecord();
					}
				}
				// With no record, the BMI is computed from a weight of 0.
				float lastWeight = 0;
				if (record != null) {
					lastWeight = record.getWeight();
				}
				rowData.setText(StaticPreferences.getBMI(lastWeight, StaticPreferences.getInstance().getHeight(BaseMainTabView.this)) + "");
				break;
			default:
				break;
			}

			rowImage.setImageResource(R.drawable.profile_arrow);
			rowTxt.setText(adapterList.get(position));
			return row;
		}
	}

	/*
	 * ****************************** CUSTOM POPUP WINDOWS **************************
	 */
	// shows a date picker to change the date of birth
	private void changeAge() {
		// Fills the picker fields from the stored date of birth, then opens it through showDialog,
		// which calls onCreateDialog the first time.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(StaticPreferences.getInstance().getDateOfBirth(this));
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		showDialog(DATE_DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Returns null for unknown ids and when the picker rejects the date.
		switch (id) {
		case DATE_DIALOG_ID:
			try {
				return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Builds a time from mYear, mMonth and mDay at 10:00; seconds and milliseconds keep their
	 * current values, since Calendar.set leaves them unchanged.
	 */
	private long getTimeInMillis() {
		Calendar c = Calendar.getInstance();
		c.set(mYear, mMonth, mDay, 10, 0);
		return c.getTimeInMillis();
	}

	private void changeHeight() {
		Intent intent = new Intent(this, HeightBox.class);
		startActivityForResult(intent, HEIGHT_BOX_ID);
	}

	/**
	 * Passes BOX_TYPE 2 to WeightBox; its OK result arrives under WEIGHT_GOAL_ID.
	 */
	private void changeGoalWeight() {
		Bundle extras = new Bundle();
		extras.putInt("BOX_TYPE", 2);
		Intent intent = new Intent(this, WeightBox.class);
		intent.putExtras(extras);
		startActivityForResult(intent, WEIGHT_GOAL_ID);
	}

	/**
	 * Saves the chosen gender in preferences and ProfileModel, then rebuilds the list so the row
	 * shows it.
	 */
	private void showGenderDialog() {
		final String female = getResources().getString(R.string.female);
		final String male = getResources().getString(R.string.male);
		final String[] items = { female, male };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.select_gender));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item is the pressed option
				if (items[item].equalsIgnoreCase(female)) {
					StaticPreferences.getInstance().saveGender(BaseMainTabView.this, female);
					ProfileModel.getInstance().setGender(female);
				} else if (items[item].equalsIgnoreCase(male)) {
					StaticPreferences.getInstance().saveGender(BaseMainTabView.this, male);
					ProfileModel.getInstance().setGender(male);
				}

				showMessage(getResources().getString(R.string.gender_updated));
				// update your model
				initProfileAdapter();
			}
		});
		builder.show();
	}

	/**
	 * Stores the chosen activity text in both preferences and ProfileModel.
	 */
	private void showActivityDialog() {
		final String[] items = getResources().getStringArray(R.array.active);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.select_activity));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item is the pressed option
				StaticPreferences.getInstance().saveLivestyle(BaseMainTabView.this, items[item]);
				ProfileModel.getInstance().setActivity(items[item]);
				showMessage(getResources().getString(R.string.activity_updated));
				initProfileAdapter();
			}
		});
		builder.show();
	}

	private void showFoodPrefDialog() {
		final String[] items = getResources().getStringArray(R.array.vegetarian);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.select_food_preference));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			// Only a label equal to "Vegetarian", ignoring case, turns the vegetarian flag on; any
			// other choice turns it off, which changes which week preference getDietCurrentWeek
			// reads.
			public void onClick(DialogInterface dialog, int item) {
				// item is the pressed option
				if (items[item].equalsIgnoreCase("Vegetarian")) {
					StaticPreferences.getInstance().setIsVegetarian(BaseMainTabView.this, true);
				} else {
					StaticPreferences.getInstance().setIsVegetarian(BaseMainTabView.this, false);
				}

				ProfileModel.getInstance().setFoodPreference(items[item]);
				showMessage(getResources().getString(R.string.food_preference_updated));
				initProfileAdapter();
			}
		});
		builder.show();
	}

	/**
	 * Queries the Uri for its MediaStore DATA column and returns that value from the first row.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	private void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Divides the time since birth by 31,557,600,000 ms; the division rounds down, so 29.9 years
	 * gives 29.
	 */
	private int millisToAge(long millies) {
		Log.d(TAG, millies + "");
		long time = System.currentTimeMillis() - millies;
		BigInteger elapsed = BigInteger.valueOf(time);
		BigInteger averageYear = BigInteger.valueOf(31557600000L); // average year of 365.25 days
		return elapsed.divide(averageYear).intValue();
	}
}
