/*
 * Shows one diet plan day by day and lets the user schedule it as the current diet from a chosen
 * start date. onCreate reads the plan id, name and category from the intent and wraps the layout
 * in a Socialize action bar. For a nonzero id it loads the plan on a background thread, and
 * documentParsed then takes the shared CurrentDietModel and fills the visible list on the UI
 * thread. The day arrows move currentDay with wrap-around, fill the hidden one of two ListViews in
 * a ViewFlipper with five meal sections, and flip to it. The pick-diet button opens a dialog whose
 * date starts at tomorrow; on OK, 6am of that date is saved as the start time and the activity
 * finishes with RESULT_OK.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.adapter.DietListItemAdapter;
import com.garsalin.diets.common.ObserverObject;
import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.controller.DataBaseHelper;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.FacesListModel;
import com.socialize.ActionBarUtils;
import com.socialize.ShareUtils;
import com.socialize.Socialize;
import com.socialize.api.action.share.SocialNetworkDialogListener;
import com.socialize.auth.AuthProviderType;
import com.socialize.entity.Entity;
import com.socialize.entity.Like;
import com.socialize.entity.Share;
import com.socialize.networks.SocialNetwork;
import com.socialize.ui.actionbar.ActionBarListener;
import com.socialize.ui.actionbar.ActionBarOptions;
import com.socialize.ui.actionbar.ActionBarView;
import com.socialize.ui.actionbar.OnActionBarEventListener;

import java.util.Arrays;
import java.util.Calendar;

public class SelectDietView extends BaseActivity implements ObserverObject {
	private static final String TAG = "SelectDietView";
	/**
	 * Exists only while the schedule dialog is built; updateDateDisplay writes the chosen date
	 * onto it.
	 */
	Button dateButton;
	private ListView mListview;
	/**
	 * Start date being picked, shared by the schedule dialog, the date picker and getTimeInMillis;
	 * mMonth is zero-based like Calendar.MONTH.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Passed to showDialog and removeDialog, and matched in onCreateDialog.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private RelativeLayout mAdContainer;
	private TextView dayTxt;
	private ImageView nextDay, prevDay, faceView;
	private int currentMood;
	/**
	 * Null until documentParsed runs, so every reader before the load must check it.
	 */
	private CurrentDietModel dietModel;
	/**
	 * Read from the "SELECT_DIET" extra; 0 means no plan was passed, and nothing is loaded.
	 */
	int mDietId;
	String mDietName;
	private ViewFlipper flipper;
	/**
	 * One-based day shown on screen; updateListAdapter receives currentDay - 1.
	 */
	private int currentDay = 1;
	/**
	 * Static, so the flag is shared by every instance and outlives this activity.
	 */
	static boolean SMILEY_CHANGED = false;
	private SectionedAdapter adapter;
	private Button pickDiet;

	/**
	 * Replaces the adapter with an empty one so the next day's five sections are not added on top
	 * of the previous day's. Headers are TextViews inflated from list_divider_header; a recycled
	 * header keeps its view and only gets new text.
	 */
	void renewAdapter() {
		adapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {
				TextView result = (TextView) convertView;

				// The typeface is applied only when a header is first inflated, because a recycled
				// one already has it.
				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(
							R.layout.list_divider_header, null);
					addTypefaceOnView(result);
				}

				result.setText(caption);

				return (result);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		hideApplicationTitle();
		// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	            getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));
	        }

		// A missing extra yields 0, which skips the loading branch below.
		mDietId = getIntent().getIntExtra("SELECT_DIET", 0); // get diet Id
		mDietName = getIntent().getStringExtra("SELECT_NAME");

		// Must run before the findViewById calls below, because it is what sets the content view
		// that they search.
		setupSocializedActionBar(savedInstanceState);

		dayTxt = (TextView) findViewById(R.id.diet_day_title_text);
		nextDay = (ImageView) findViewById(R.id.diet_btn_next);
		prevDay = (ImageView) findViewById(R.id.diet_btn_prev);
		flipper = (ViewFlipper) findViewById(R.id.view_flipper);
		setHeaderArrowBack();

		
		TextView btnChoosePlan = (TextView) findViewById(R.id.header_btn_pick_diet);
		addTypefaceBoldOnView(btnChoosePlan);
		btnChoosePlan.setVisibility(View.VISIBLE);
		btnChoosePlan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartDietDialog();
			}
		});		
		
		addTypefaceOnView((TextView) findViewById(R.id.header_title));
		addTypefaceOnView((TextView) findViewById(R.id.header_subtitle));
		addTypefaceOnView(dayTxt);

		mAdContainer = (RelativeLayout) findViewById(R.id.admob_layout);
		requestAds(mAdContainer, false, false);


		if (mDietName != null) {
			setMaterialHeaderText(mDietName);
		}

		String cat = getIntent().getStringExtra("SELECT_CATEGORY");
		if (cat != null) {
			setMaterialHeaderSubtext(cat);
		}

		// With id 0 the arrows get no listeners and no list is ever filled.
		if (mDietId != 0) { // we got diet plan id in intent, proceed
			setDiet(mDietId);
			showProgressLayout(false);

			nextDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goNext();
				}
			});

			prevDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goPrevious();
				}
			});
			LinearLayout catImage = (LinearLayout) findViewById(R.id.diet_picker_category_image);
			// The category text read above chooses the banner image.
			catImage.setBackgroundResource(getCategoryImage(cat));
			// For id 12 the tracked page is "diet_plans:12".
			UsageTracker.getInstance(this.getApplication()).trackPageView("diet_plans:" + mDietId);	

		}
	}

	/**
	 * Compares case-insensitively with the localized category names. Any text that matches none,
	 * such as a misspelled category, keeps the healthy image.
	 */
	private int getCategoryImage(String category){
		int resource = R.drawable.diet_plans_land_healthy;
		if (category.equalsIgnoreCase(getString(R.string.diet_plan_category_vegetarian))) {
			resource = R.drawable.diet_plans_land_vegetarian;
		} else if (category.equalsIgnoreCase(getString(R.string.diet_plan_category_pescetarian))) {
			resource = R.drawable.diet_plans_land_pescetarian;
		} else if (category.equalsIgnoreCase(getString(R.string.diet_plan_category_high_protein))) {
			resource = R.drawable.diet_plans_land_protein;
		}
		return resource;
	}
	
	private MyActionBarListener mActionBarListener;

	/**
	 * Plan 7 gives "diet_plan_7"; the action bar and the share dialog both build their entity with
	 * this key, so they refer to the same item.
	 */
	private String getEntityKey() {
		return "diet_plan_" + mDietId;
	}

	/**
	 * Concatenating with "" turns a null name into the text "null".
	 */
	private String getEntityName() {
		return "" + mDietName;
	}

	/**
	 * Socialize.onCreate runs before the bar is built. showActionBar inflates material_diet_picker
	 * and returns it wrapped with the bar, and that wrapper becomes the whole content view.
	 */
	private void setupSocializedActionBar(Bundle savedInstanceState) {

		Socialize.onCreate(this, savedInstanceState);
		String entityKey = getEntityKey();

		Entity entity = Entity.newInstance(entityKey, getEntityName());
		ActionBarOptions options = new ActionBarOptions();
		options.setAddScrollView(false);
		options.setAccentColor(getResources().getColor(R.color.app_theme));

		mActionBarListener = new MyActionBarListener();
		View actionBarWrapped = ActionBarUtils.showActionBar(this,
				R.layout.material_diet_picker, entity, options,
				mActionBarListener);

		setContentView(actionBarWrapped);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Keeps the ActionBarView handed over on creation and reacts only to click events; every other
	 * callback is empty.
	 */
	public class MyActionBarListener implements ActionBarListener {

		private ActionBarView actionBarView;

		@Override
		public void onCreate(ActionBarView actionBar) {
			this.actionBarView = actionBar;

			actionBar.setOnActionBarEventListener(new OnActionBarEventListener() {
				@Override
				public void onUpdate(ActionBarView actionBar) {
				}
				@Override
				public void onPostUnlike(ActionBarView actionBar) {
				}
				@Override
				public void onPostShare(ActionBarView actionBar, Share share) {
				}
				@Override
				public void onPostLike(ActionBarView actionBar, Like like) {
				}
				@Override
				public void onLoad(ActionBarView actionBar) {
				}
				@Override
				public void onGetLike(ActionBarView actionBar, Like like) {
				}
				@Override
				public void onGetEntity(ActionBarView actionBar, Entity entity) {
				}
				// A click whose event name contains "SHARE" opens this activity's own share dialog
				// and returns true to mark it consumed; all other clicks return false.
				@Override
				public boolean onClick(ActionBarView actionBar, ActionBarEvent evt) {
							String action = evt.name();
							Logcat.LogInfo(TAG, "Action Bar clicked: " + action);
							boolean consume = false;
							if (action != null && action.contains("SHARE")) {
								showSocializeDialog();
								consume = true;
							}
							return consume;
				}});
		}
		public ActionBarView getActionBarView() {
			return actionBarView;
		}

	}

	/**
	 * The load runs off the UI thread and returns nothing here; the model is picked up in
	 * documentParsed.
	 */
	private void setDiet(final int id) {
		Log.d(TAG, "setting diet");
		Thread t = new Thread() {
			@Override
			public void run() {
				DataBaseHelper.getInstance(SelectDietView.this)
						.setupDietModel(SelectDietView.this, id);
			}
		};
		t.start();
	}

	/**
	 * day is zero-based: day 2 of a 7-day plan is index 2, which passes 2 < 7. Out-of-range values
	 * change nothing. Entries 0 to 4 of the day's array become breakfast, morning snack, lunch,
	 * afternoon snack and dinner, shown in mListview, which updateAnimatedListView must pick
	 * first.
	 */
	private void updateListAdapter(int day) {
		Log.d(TAG, "updateListAdapter " + day);
		if (day < dietModel.getDaysDiet().size() && day >= 0) {
			renewAdapter();
			adapter.addSection(getResources().getString(R.string.breakfast),
					new DietListItemAdapter(SelectDietView.this, dietModel
							.getDayDietArray(day).get(0)));

			adapter.addSection(
					getResources().getString(R.string.morning_snack),
					new DietListItemAdapter(SelectDietView.this, dietModel
							.getDayDietArray(day).get(1)));

			adapter.addSection(getResources().getString(R.string.lunch),
					new DietListItemAdapter(SelectDietView.this, dietModel
							.getDayDietArray(day).get(2)));

			adapter.addSection(
					getResources().getString(R.string.afternoon_snack),
					new DietListItemAdapter(SelectDietView.this, dietModel
							.getDayDietArray(day).get(3)));

			adapter.addSection(getResources().getString(R.string.dinner),
					new DietListItemAdapter(SelectDietView.this, dietModel
							.getDayDietArray(day).get(4)));

			adapter.notifyDataSetChanged();
			mListview.setAdapter(adapter);
			// Reattached on each fill because mListview may now be the other list.
			setListListener();
		}
	}

	private void setListListener() {
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The item's toString text is what showPortions receives.
				final String itemClicked = mListview.getItemAtPosition(
						position).toString();
				Log.d(TAG, itemClicked);
				showPortions(itemClicked);
			}
		});

	}

	private long getTimeInMillis() {
		Calendar c = Calendar.getInstance();
		// Only year to minute are set, so seconds and milliseconds keep their values from the
		// moment of the call.
		c.set(mYear, mMonth, mDay, 6, 0); // set time of 6am
		return c.getTimeInMillis();
	}

	// updates the date we display on the date button
	private void updateDateDisplay() {
		String dateString = getFormattedDateShort(getTimeInMillis());
		if (dateString != null && dateString.length() > 0) {
			dateButton.setText(dateString);
		} else {
			dateButton.setText(new StringBuilder().append(WeightBaseActivity.pad(mDay)).append("/")
					.append(WeightBaseActivity.pad(mMonth + 1)).append("/").append(mYear));
		}
	}

	/**
	 * Each opening resets the start date to tomorrow, dropping any date picked in an earlier
	 * opening. OK saves the start time, marks first-time state, clears the shopping list and ends
	 * the activity with RESULT_OK. Cancel only closes the dialog.
	 */
	private void showStartDietDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.schedule_diet_dialog);
		dialog.setTitle(getResources().getString(R.string.select_diet_title));

		// set date box to tomorrow's date
		Calendar c = Calendar.getInstance();
		// 24 * 60 * 60 * 1000 is 86,400,000, which fits in an int before it is added to the long
		// time.
		long time = c.getTimeInMillis() + 24 * 60 * 60 * 1000;
		c.setTimeInMillis(time);

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		dateButton = (Button) dialog.findViewById(R.id.dialog_button);
		updateDateDisplay();

		Button ok = (Button) dialog.findViewById(R.id.box_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressLayout(true);
				clearShoppingListModel();

				// start time of the diet: 6am of the picked day
				long time = getTimeInMillis();

				Log.d(TAG, "" + time);

				StaticPreferences.getInstance().setTimestamp(
						SelectDietView.this, time);
				StaticPreferences.getInstance().setIsFirstTime(
						SelectDietView.this);

				Toast.makeText(
						SelectDietView.this,
						getResources().getString(R.string.new_diet_set),
						Toast.LENGTH_SHORT).show();

				dialog.dismiss();
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.box_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// a new picker each time, so it opens on the date this dialog shows
				removeDialog(DATE_DIALOG_ID);
				showDialog(DATE_DIALOG_ID);
			}
		});
		dialog.show();
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			Log.d(TAG, "onCreateDialog");
			return new DatePickerDialog(this,
					mDateSetListener, mYear, // open picker with the chosen date
					mMonth, mDay);
		}
		return null;
	}

	/**
	 * The hidden list is filled before showNext so the incoming view already has content. With 7
	 * days, day 7 becomes 8, which is over 7, so it wraps to 1. Both animations last 250 ms.
	 */
	private void goNext() {
		// The arrows wait for the diet load; documentParsed sets dietModel.
		if (dietModel == null)
			return;
		currentDay = currentDay + 1;
		if (currentDay > dietModel.getDaysDiet().size())
			currentDay = 1;
		updateAnimatedListView(false);
		flipper.setInAnimation(AnimationHelper.inFromRightAnimation(250));
		flipper.setOutAnimation(AnimationHelper.outToLeftAnimation(250));
		flipper.showNext();
	}

	/**
	 * Mirrors goNext: from day 1 it wraps to the last day, here size.
	 */
	private void goPrevious() {
		if (dietModel == null)
			return;
		currentDay = currentDay - 1;
		if (currentDay < 1)
			currentDay = dietModel.getDaysDiet().size();

		updateAnimatedListView(false);
		flipper.setInAnimation(AnimationHelper.inFromLeftAnimation(250));
		flipper.setOutAnimation(AnimationHelper.outToRightAnimation(250));
		flipper.showPrevious();
	}

	/**
	 * true fills the list on screen, as on the first load; false fills the off-screen list just
	 * before a flip.
	 */
	public void updateAnimatedListView(boolean updateVisible) {
		mListview = updateVisible ? getCurrentView() : getHiddenView();
		updateListAdapter(currentDay - 1);
		updateNavigationBtns();
		setDate(currentDay);
	}

	/**
	 * With a one-day plan the first branch wins, so prev is hidden and next stays visible.
	 */
	private void updateNavigationBtns() {

		nextDay.setVisibility(View.VISIBLE);
		prevDay.setVisibility(View.VISIBLE);

		if (currentDay == 1) { // we are not going back
			prevDay.setVisibility(View.INVISIBLE);
		} else if (currentDay == dietModel.getDaysDiet().size()) { // we are not
																	// going
																	// next
			nextDay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The flipper holds listview1 and listview2, and this returns whichever one is not on screen.
	 */
	private ListView getHiddenView() {
		return getCurrentView().getId() == R.id.listview1 ? (ListView) findViewById(R.id.listview2)
				: (ListView) findViewById(R.id.listview1);
	}

	private ListView getCurrentView() {
		return (ListView) flipper.getCurrentView();
	}

	@Override
	public void documentParsed() {
		Log.d(TAG, "DB parsed");
		dietModel = CurrentDietModel.getInstance();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateAnimatedListView(true);
			}
		});
	}

	@Override
	public void documentParsedError(Exception ex) {
		Log.e(TAG, "DB parsedError");
	}

	@Override
	public void handleDeleteError() {

	}

	@Override
	public void handleDeleteSuccessful() {

	}

	@Override
	public void handleInsertError() {
		Log.d(TAG, "insert error");
	}

	/**
	 * Sets the shared flag and shows a confirmation toast.
	 */
	@Override
	public void handleInsertSuccessful() {
		Log.d(TAG, "insert succesful");
		SMILEY_CHANGED = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		Toast.makeText(this, getResources().getString(R.string.smiley_updated),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The title shows the day label followed by the one-based day number, such as day 3.
	 */
	private void setDate(int whichDay) {
		dayTxt.setText(getString(R.string.day_txt) + " " + currentDay);
	}

	/** Don't load the menu at all */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Updates the saved faces list only when one exists; the database write runs in either case.
	 */
	public void updateMood(int mood) {
		currentMood = mood;

		FacesListModel faces = getSavedFacesList(this);
		if (faces != null) {
			faces.updateMood(mDietId, mood);
			saveFacesList(this, faces);
		}
		DataBaseHelper.getInstance(this).updateDietMood(this, mDietId, mood);
	}

	@Override
	public void showSocializeDialog() {
		String entityKey = getEntityKey();

		final Entity entity = Entity.newInstance(entityKey, getEntityName());
		ShareUtils.showShareDialog(SelectDietView.this, entity,
				new SocialNetworkDialogListener() {
					@Override
					public void onCancel(Dialog dialog) {
						super.onCancel(dialog);
						Logcat.LogInfo(TAG, "ShareDialog: onCancel");
					}

					@Override
					public boolean onContinue(Dialog dialog, boolean remember,
							SocialNetwork... networks) {
						Logcat.LogInfo(TAG, "ShareDialog: onContinue ");

						/** same flow when either chosen network is logged */
						boolean isFacebookLog = Socialize.getSocialize()
								.isAuthenticated(AuthProviderType.FACEBOOK)
								&& Arrays.asList(networks).contains(SocialNetwork.FACEBOOK);
						boolean isTwitterLog = Socialize.getSocialize()
								.isAuthenticated(AuthProviderType.TWITTER)
								&& Arrays.asList(networks).contains(SocialNetwork.TWITTER);
						// The post goes to each network that is chosen in the dialog and authenticated.
						if (isTwitterLog) {
							String message = getString(R.string.check_out_app);
							onPostTwitterShare(message, entity);
						}
						if (isFacebookLog) {
							String title = getString(R.string.share_facebook_title);
							String body = getString(R.string.share_facebook_message);
							onPostFacebookShare(title, body, entity);
						}

						// When a chosen network is already authenticated, posting is handled here and the
						// dialog is closed. A short progress dialog is shown for 1200 ms.
						// Otherwise the default flow is used.
						if (isTwitterLog || isFacebookLog) {
							showProgressDialog(getString(R.string.updating));
							// new Handler() binds to the looper of the calling thread, which then
							// runs the dismissal after 1200 ms.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
								}
							}, 1200);
							dialog.dismiss();
							return true;
						} else {
							return super.onContinue(dialog, remember, networks);
						}
					}


					@Override
				    public void onCreate(Share entity) {
				        super.onCreate(entity);
				        Logcat.LogInfo(TAG, "ShareDialog: onCreate" );
				    }
				});
	}

}
