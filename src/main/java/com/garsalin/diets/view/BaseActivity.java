package com.garsalin.diets.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbrain.AppBrainBanner;
import com.belrino.model.CurrentDietModel;
import com.belrino.model.FacesListModel;
import com.belrino.model.PhotosAlbumModel;
import com.belrino.model.PurchaseModel;
import com.belrino.model.SerializedObject;
import com.belrino.model.ShoppingListModel;
import com.belrino.model.SuperModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.utils.Utils;
import com.dorrovio.sps.SpsLib;
import com.dorrovio.sps.SpsListener;
import com.garsalin.common.util.AdHelper;
import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.TelephonyUtils;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.common.StaticPreferences;
import com.socialize.entity.Entity;
import com.telsafen.common.xml.FileParseObserver;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Base activity for the screens without the sliding menu. It keeps the serialized models in
 * private files, and offers the header, dialog, ad, store and tracking helpers that
 * BaseSlideMenuActivity offers to the slide-menu screens.
 */
public class BaseActivity extends Activity implements FileParseObserver {

	private static final String TAG = "BaseActivity";

	// private files of the serialized models
	private static final String WEIGHT_RECORDS_FILE = "WeightRecords";
	private static final String CURRENT_DIET_FILE = "CurrentDiet";
	private static final String BELLY_ALBUM_FILE = "BellyAlbum";
	private static final String FACES_LIST_FILE = "FacesList";
	private static final String SHOPPING_LIST_FILE = "ShoppingList";
	private static final String PURCHASE_FILE = "Purchase";

	// options menu ids shared by the subclasses' menus
	private static final int MENU_PREFERENCES = 1;
	private static final int MENU_WEIGHT_RECORDS = 4;
	private static final int MENU_TODAY = 6;
	private static final int MENU_RESTART = 7;
	private static final int MENU_HOME = 8;
	private static final int MENU_SHOPPING_LIST = 12;

	/** Version of the food database bundled in the assets. */
	private static final int DB_VERSION = 12;

	/**
	 * This is 86,400,000 ms.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** Tab that TabbedView opened: 0 My Diet, 1 Diet Plans, 2 Graph, 3 Profile. */
	public static int CURRENT_TAB = 0;

	/**
	 * The value is static so that the static tracking methods can reach it. It is set in onCreate
	 * and in startGATracker, and until then the tracking calls do nothing.
	 */
	private static Application sApplication;

	private ProgressDialog mProgressDialog;
	private ProgressDialog mWaitDialog;
	private ViewGroup mAdContainer;
	private SpsLib sps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the static tracking helpers need the application
		sApplication = getApplication();
	}

	// ===============================================
	// Serialized models
	// ===============================================

	private static SerializedObject readModel(Context context, String file) {
		try {
			FileInputStream fis = context.openFileInput(file);
			return SerializedObject.read(fis);
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * MODE_PRIVATE replaces the earlier file. Errors are only logged, and the model in memory is
	 * kept.
	 */
	private static void writeModel(Context context, String file, SerializedObject model) {
		try {
			FileOutputStream fos = context.openFileOutput(file, Context.MODE_PRIVATE);
			model.write(fos);
			Logcat.Log(TAG, file + " written");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean hasPurchasedAds(Context context) {
		// This is never null: without a saved file the answer comes from a fresh PurchaseModel.
		return getSavedPurchaseModel(context).hasPurchasedAds();
	}

	public static WeightRecordListModel getSerializedWeightRecords(Context context) {
		WeightRecordListModel model = (WeightRecordListModel) readModel(context, WEIGHT_RECORDS_FILE);
		// SuperModel changes only when a file was read, so null keeps the model already in memory.
		if (model != null) {
			SuperModel.getInstance().setWeightModel(model);
		}
		return model;
	}

	public static void saveSerializedWeightRecords(Context context, WeightRecordListModel model) {
		writeModel(context, WEIGHT_RECORDS_FILE, model);
		// The file and SuperModel are both updated, so readers of either see the same records.
		SuperModel.getInstance().setWeightModel(model);
	}

	public static CurrentDietModel getSavedCurrentDietModel(Context context) {
		// This returns null when nothing was saved, as do the faces and shopping list getters.
		return (CurrentDietModel) readModel(context, CURRENT_DIET_FILE);
	}

	public static void saveCurrentDietModel(Context context, CurrentDietModel model) {
		writeModel(context, CURRENT_DIET_FILE, model);
	}

	public static PhotosAlbumModel getSavedBellyAlbumModel(Context context) {
		PhotosAlbumModel model = (PhotosAlbumModel) readModel(context, BELLY_ALBUM_FILE);
		// Unlike the current diet, faces and shopping list, the album is never null.
		if (model == null) {
			model = new PhotosAlbumModel();
		}
		return model;
	}

	/**
	 * Unlike the other save methods, this takes the model first.
	 */
	public static void saveBellyAlbumModel(PhotosAlbumModel model, Context context) {
		writeModel(context, BELLY_ALBUM_FILE, model);
	}

	public static FacesListModel getSavedFacesList(Context context) {
		return (FacesListModel) readModel(context, FACES_LIST_FILE);
	}

	public static void saveFacesList(Context context, FacesListModel model) {
		writeModel(context, FACES_LIST_FILE, model);
	}

	public static ShoppingListModel getSavedShoppingList(Context context) {
		return (ShoppingListModel) readModel(context, SHOPPING_LIST_FILE);
	}

	public static void saveShoppingList(Context context, ShoppingListModel model) {
		writeModel(context, SHOPPING_LIST_FILE, model);
	}

	public static PurchaseModel getSavedPurchaseModel(Context context) {
		PurchaseModel model = (PurchaseModel) readModel(context, PURCHASE_FILE);
		if (model == null) {
			model = new PurchaseModel();
		}
		return model;
	}

	public static void savePurchaseModel(Context context, PurchaseModel model) {
		writeModel(context, PURCHASE_FILE, model);
	}

	public void clearShoppingListModel() {
		// Both the file and the in-memory list are cleared.
		deleteFile(SHOPPING_LIST_FILE);
		ShoppingListModel.reset();
	}

	// ===============================================
	// Static helpers
	// ===============================================

	public static int convertDpToPx(Context context, int dp) {
		// converts dp to px, as BaseSlideMenuActivity.convertDpToPx
		float density = context.getResources().getDisplayMetrics().density;
		// The +0.5 rounds to the nearest pixel for positive dp. Example: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5 px.
		return (int) (dp * density + 0.5);
	}

	public static String pad(int c) {
		// Values below 10 get a leading zero: 7 gives "07", and -3 gives "0-3".
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	// ===============================================
	// Tracking
	// ===============================================

	public static void startGATracker(Context context) {
		// The activity's application is used first, then an application context. Otherwise
		// sApplication stays as it was.
		if (context instanceof Activity) {
			sApplication = ((Activity) context).getApplication();
		} else if (context.getApplicationContext() instanceof Application) {
			sApplication = (Application) context.getApplicationContext();
		}
		if (sApplication != null) {
			UsageTracker.getInstance(sApplication);
		}
	}

	public static void trackActionSelected(String category, String action, String label, int value) {
		// the tracker takes no value; an instance made without an application would track nothing
		if (sApplication != null) {
			UsageTracker.getInstance(sApplication).trackEventAction(category, action, label);
		}
	}

	public static void trackPageView(String page) {
		if (sApplication != null) {
			UsageTracker.getInstance(sApplication).trackPageView(page);
		}
	}

	// ===============================================
	// FileParseObserver
	// ===============================================

	@Override
	public void handleFileParsed(String file) {
		// to be overridden in subclass
	}

	@Override
	public void handleFileParseError(String file, Exception ex) {
		// to be overridden in subclass
	}

	// ===============================================
	// Header and action bar
	// ===============================================

	public void hideApplicationTitle() {
		// requestWindowFeature must be called before setContentView, or the platform throws
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void hideActionBarHome() {
		View home = findViewById(R.id.dashboard_header_btn);
		if (home != null) {
			home.setVisibility(View.GONE);
		}
	}

	public void setHeaderText(String text) {
		TextView actionTitle = (TextView) this.findViewById(R.id.header_title);
		if (actionTitle != null) {
			actionTitle.setText(text);
		}
	}

	public void setMaterialHeaderText(String text) {
		setHeaderText(text);
	}

	public void setMaterialHeaderSubtext(String text) {
		TextView subtitle = (TextView) this.findViewById(R.id.header_subtitle);
		if (subtitle != null) {
			subtitle.setText(text);
		}
	}

	public void setHeaderArrowBack() {
		ImageView back = (ImageView) this.findViewById(R.id.header_arrow_back);
		if (back != null) {
			back.setVisibility(View.VISIBLE);
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void setupActionBar(int actionImage1, int actionImage2, int actionImage3) {
		setupAction(R.id.action_1_holder, R.id.action_image_1, actionImage1, 1);
		setupAction(R.id.action_2_holder, R.id.action_image_2, actionImage2, 2);
		setupAction(R.id.action_3_holder, R.id.action_image_3, actionImage3, 3);
	}

	private void setupAction(int holderId, int imageId, int actionImage, final int action) {
		// -1 means no action, and the holder keeps the visibility it has in the layout.
		if (actionImage != -1) {
			ImageView actionImageView = (ImageView) this.findViewById(imageId);
			if (actionImageView != null) {
				actionImageView.setImageResource(actionImage);
			}

			View holder = this.findViewById(holderId);
			if (holder != null) {
				holder.setVisibility(View.VISIBLE);
				holder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View click) {
						// Only 1 to 3 are passed here, so any other number goes to action 3.
						if (action == 1) {
							onAction1Pressed();
						} else if (action == 2) {
							onAction2Pressed();
						} else {
							onAction3Pressed();
						}
					}
				});
			}
		}
	}

	protected void onAction1Pressed() {
		// not implemented for this base class
	}

	protected void onAction2Pressed() {
		// not implemented for this base class
	}

	protected void onAction3Pressed() {
		// not implemented for this base class
	}

	// ===============================================
	// Views, typefaces and animations
	// ===============================================

	public void addTypefaceOnView(TextView tv) {
		Typeface mTypeface = Utils.getAppTypeface(this);
		if (mTypeface != null && tv != null) {
			tv.setTypeface(mTypeface);
		}
	}

	public void addTypefaceBoldOnView(TextView tv) {
		Typeface mTypeface = Utils.getAppTypefaceBold(this);
		if (mTypeface != null && tv != null) {
			tv.setTypeface(mTypeface);
		}
	}

	public void fadeOutView(View view) {
		if (view != null) {
			Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			view.startAnimation(fadeOut);
		}
	}

	public void fadeInView(View view) {
		if (view != null) {
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			view.startAnimation(fadeIn);
		}
	}

	public void showViewById(int viewId, boolean fadeInAnimation) {
		final View view = findViewById(viewId);
		if (view != null) {
			if (fadeInAnimation) {
				fadeInView(view);
				// The Handler uses the calling thread's looper, so call this on the UI thread. The
				// view is shown 500 ms after the fade starts.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setVisibility(View.VISIBLE);
					}
				}, 500L);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public void hideViewById(int viewId, boolean fadeOutAnimation) {
		final View view = findViewById(viewId);
		if (view != null) {
			if (fadeOutAnimation) {
				fadeOutView(view);
				// GONE is set 500 ms later so that the fade-out can play first.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setVisibility(View.GONE);
					}
				}, 500L);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	public void showProgressLayout(boolean show) {
		View progress = findViewById(R.id.progress_layout);
		if (progress != null) {
			progress.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public Bitmap getBitmapFromSDCard(String path) {
		return Utils.getBitmapFromSDCard(path, 200, 200, null);
	}

	// ===============================================
	// Toasts and dialogs
	// ===============================================

	public void showToastMessage(String msg, int mode) {
		Toast.makeText(this, msg, mode).show();
	}

	public void showProgressDialog(String text) {
		// This dialog can be cancelled. The wait dialog below cannot, and it lives in its own
		// field, so both can be open at once.
		mProgressDialog = ProgressDialog.show(this, "", text, true, true);
	}

	public void showProgressDialog() {
		mWaitDialog = ProgressDialog.show(this, "", getString(R.string.please_wait), true, false);
	}

	public void dismissProgressDialog() {
		final ProgressDialog dialog = mProgressDialog;
		if (dialog != null) {
			// runOnUiThread lets worker threads dismiss the dialog.
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

	public void dismissDialog() {
		final ProgressDialog dialog = mWaitDialog;
		if (dialog != null) {
			// The field is cleared first, so a second call does nothing.
			mWaitDialog = null;
			runOnUiThread(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * The context value is passed to onDialogYesPressed or onDialogNoPressed so subclasses can
	 * tell which dialog answered.
	 */
	protected void showYesNoDialog(final int context, String title, String message, String yesCaption, String noCaption) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);

		// An outside touch does not close the dialog, so it closes only through a button or back.
		alert.setCanceledOnTouchOutside(false);

		alert.setButton(AlertDialog.BUTTON_POSITIVE, yesCaption, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onDialogYesPressed(context);
			}
		});

		// Without noCaption there is a single button, but back still calls onDialogNoPressed.
		if (noCaption != null) {
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, noCaption, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					onDialogNoPressed(context);
				}
			});
		}

		// back pressed it should emmulate this button press
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean stopSearch = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					onDialogNoPressed(context);
					stopSearch = true;
				}
				return stopSearch;
			}
		});

		alert.show();
	}

	protected void onDialogYesPressed(int context) {
		// to be overridden in subclass
	}

	protected void onDialogNoPressed(int context) {
		// to be overridden in subclass
	}

	public void showShoppingListMessage() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.shopping_list)).setMessage(getString(R.string.shopping_list_message))
				.setPositiveButton(getString(R.string.shopping_list), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showShoppingList();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	public void showSmileysMessage() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.smileys_title)).setMessage(getString(R.string.smileys_message))
				.setPositiveButton(getString(R.string.ok), null).show();
	}

	public void createQuickAction(View anchor, boolean hasAlarm, final boolean allTicked) {
		// These ids are local to this popup.
		final int reminder = 1;
		final int tick = 2;
		final int email = 3;
		PopupMenu popup = new PopupMenu(this, anchor);
		popup.getMenu().add(0, reminder, 0, getString(hasAlarm ? R.string.edit_reminder : R.string.set_reminder));
		popup.getMenu().add(0, tick, 0, getString(allTicked ? R.string.untick_all : R.string.tick_all));
		popup.getMenu().add(0, email, 0, getString(R.string.email_csv_file));
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == reminder) {
					setShoppingReminder();
				} else if (item.getItemId() == tick) {
					checkAllShoppingList(allTicked);
				} else {
					emailShoppingList();
				}
				return true;
			}
		});
		popup.show();
	}

	protected void setShoppingReminder() {
		// to be overridden in subclass
	}

	protected void checkAllShoppingList(boolean areItemsTicked) {
		// to be overridden in subclass
	}

	protected void emailShoppingList() {
		// to be overridden in subclass
	}

	public void checkExportEvent(final String filePath, final int exportEmailId, final String mode) {
		// exporting by e-mail requires the purchase
		if (exportEmailId == 2) {
			showPurchaseDialog();
		}
	}

	// ===============================================
	// Navigation
	// ===============================================

	public void showActivity(Class<?> cls, Bundle data) {
		Intent goActivity = new Intent(this, cls);
		if (data != null) {
			goActivity.putExtras(data);
		}
		startActivity(goActivity);
	}

	public void showActivityForResult(Class<?> cls, int activityIdentifier, Bundle data) {
		Intent goActivity = new Intent(this, cls);
		if (data != null) {
			goActivity.putExtras(data);
		}
		startActivityForResult(goActivity, activityIdentifier);
	}

	protected void showPortions(String food) {
		Intent intent = new Intent(this, PortionsView.class);
		intent.putExtra("EXTRAS_INFO", food);
		startActivity(intent);
	}

	protected void showNutritionInfo(String food) {
		Intent intent = new Intent(this, NutritionInfo.class);
		intent.putExtra("EXTRAS_INFO", food);
		startActivity(intent);
	}

	public void showPurchaseDialog() {
		startActivity(new Intent(this, UpgradePurchaseActivity.class));
	}

	public void launchQuickWeightEntries() {
		Intent intent = new Intent(this, WeightEntriesView.class);
		intent.putExtra("QUICK_WEIGHT", true);
		startActivity(intent);
	}

	/** Opens TabbedView on the given tab; a new diet clears the screens above the old tabs. */
	public void launchTab(int tab, boolean newDiet) {
		Intent intent = new Intent(this, TabbedView.class);
		intent.putExtra("TAB", tab);
		if (newDiet) {
			// CLEAR_TOP finishes the activities above an existing TabbedView, which then receives
			// this intent.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}
		startActivity(intent);
	}

	protected void showShoppingList() {
		startActivity(new Intent(this, ShoppingListView.class));
	}

	public void showHome() {
		finish();
	}

	public void goToToday() {
		// to be overridden in subclass
	}

	public void showChangeDietMessage() {
		// to be overridden in subclass
	}

	public void reStartDiet() {
		// to be overridden in subclass
	}

	public void showSocializeDialog() {
		// to be overridden in subclass
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_HOME:
			showHome();
			return true;
		case MENU_SHOPPING_LIST:
			showShoppingList();
			return true;
		case MENU_TODAY:
			goToToday();
			return true;
		case MENU_RESTART:
			showWarningRescheduleMessage();
			return true;
		case MENU_PREFERENCES:
			// android.provider.Settings is not imported, so Settings here resolves to a class in
			// this package.
			showActivity(Settings.class, null);
			return true;
		case MENU_WEIGHT_RECORDS:
			showActivity(WeightEntriesView.class, null);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showWarningRescheduleMessage() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.reschedule_diet_title)).setMessage(getString(R.string.reschedule_diet_body))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						reStartDiet();
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	// ===============================================
	// Diet
	// ===============================================

	/** Prompts for a change once the current diet week has run for seven days. */
	public void checkDietTime() {
		long dietStarted = StaticPreferences.getInstance().getTimestamp(this);
		// Seven days are counted in elapsed milliseconds since the stored timestamp.
		if (System.currentTimeMillis() - dietStarted >= 7 * DAY_MILLIS) {
			showChangeDietMessage();
		}
	}

	public boolean newDatabase() {
		// This is true only while the stored version is below the bundled one.
		return StaticPreferences.getInstance().getDBVersion(this) < DB_VERSION;
	}

	/** Days since the epoch in local time, so that two values differ by whole calendar days. */
	public static int getDayFromCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// Adding the zone and DST offsets turns UTC millis into local wall-clock time. Example: in
		// UTC+2, local midnight is 22:00 UTC, and the 2 h shift moves it to the start of the next
		// day. floor keeps times before the epoch on the earlier day.
		long local = millis + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		return (int) Math.floor(local / (double) DAY_MILLIS);
	}

	public String getFormattedDateShort(long when) {
		Date date = new Date(when);
		String formattedDate = "";
		// 0 means no date and gives "". Day and month names follow the device locale.
		if (when != 0) {
			try {
				DateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy");
				formattedDate = formatter.format(date);
			} catch (Exception e) {
				e.printStackTrace();
				formattedDate = date.toString();
			}
		}
		return formattedDate;
	}

	public void grantPocketChangeEvent(String event, int amount) {
		// the reward service is not part of this build; the event is only logged
		if (StaticPreferences.isPocketChangeEnabled(this)) {
			Logcat.LogInfo(TAG, "grantPocketChangeEvent " + event + " " + amount);
		}
	}

	// ===============================================
	// Ads
	// ===============================================

	public void requestAds(ViewGroup adContainer, boolean forceDisplayAppBrain, boolean displayBeleader) {
		// same choice as BaseSlideMenuActivity.requestAds
		if (!hasPurchasedAds(this)) {
			mAdContainer = adContainer;
			mAdContainer.setVisibility(View.VISIBLE);

			// Ads of the earlier SpsLib are cleared before the container is reused.
			if (sps != null) {
				sps.cleanAds();
			}

			// This path needs the random draw to miss (5 of the 10 values), no forcing, a listed
			// country and displayBeleader.
			if (!shouldDisplayAppBrainBanner() && !forceDisplayAppBrain && isSpSCountries() && displayBeleader) {
				mAdContainer.removeAllViews();
				sps = new SpsLib(this);
				sps.setAppName("DietAssistant");
				sps.setSpsListener(spslibListener);
				sps.setAdType(3);
				sps.startSps();

				// The container gets a 50 dp empty child.
				View empty = new View(this);
				empty.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, convertDpToPx(this, 50)));
				mAdContainer.addView(empty);
			} else {
				mAdContainer.removeAllViews();
				AppBrainBanner banner = new AppBrainBanner(this);
				mAdContainer.addView(banner);
				banner.requestAd();
			}
		} else {
			adContainer.setVisibility(View.GONE);
		}
	}

	private boolean isSpSCountries() {
		String country = TelephonyUtils.getCountryCode(this);
		return country.equalsIgnoreCase("ES") || country.equalsIgnoreCase("IT") || country.equalsIgnoreCase("GB")
				|| country.equalsIgnoreCase("BR");
	}

	private boolean shouldDisplayAppBrainBanner() {
		int num = new Random().nextInt(10);
		// This is true for 5 of the 10 values, so about half the calls.
		return num == 1 || num == 4 || num == 5 || num == 7 || num == 9;
	}

	SpsListener spslibListener = new SpsListener() {

		// Falls back to an AppBrain banner when SpS is not going to show an ad
		@Override
		public void onIsGoingToShowAd(boolean isGoingToShowAd) {
			super.onIsGoingToShowAd(isGoingToShowAd);
			// The fallback passes displayBeleader false, so it cannot lead back to SpsLib. It
			// touches views, so it runs on the UI thread.
			if (!isGoingToShowAd) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						requestAds(mAdContainer, true, false);
					}
				});
			}
		}
	};

	public void showInterestialAd() {
		AdHelper.getInstance().showAdInterestial(this);
	}

	// ===============================================
	// Store, browser and sharing
	// ===============================================

	private void openMarketUri(String url) {
		try {
			// startActivity throws ActivityNotFoundException when no app handles the URI, and that
			// is only logged here.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void searchMarket() {
		openMarketUri("market://details?id=" + getPackageName());
	}

	public void upgradeProVersion() {
		openMarketUri("market://details?id=" + getString(R.string.diet_assistant_pro_package));
	}

	public void searchMoreApps() {
		openMarketUri("market://search?q=pub:\"Sample Studio\"");
	}

	public void searchTrackerSavvy() {
		openMarketUri("market://details?id=com.example.trackersavvy");
	}

	public void launchBrowser(String url) {
		// A null or empty URL is ignored.
		if (url != null && url.length() > 0) {
			openMarketUri(url);
		}
	}

	public void onPostTwitterShare(String message, Entity entity) {
		// The Twitter share has no subject.
		shareText(null, message);
	}

	public void onPostFacebookShare(String title, String body, Entity entity) {
		shareText(title, body);
	}

	private void shareText(String subject, String text) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		if (subject != null) {
			share.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		share.putExtra(Intent.EXTRA_TEXT, text);
		try {
			startActivity(Intent.createChooser(share, getString(R.string.app_name)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
