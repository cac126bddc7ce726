/*
 * Builds a sliding side menu for its screens and offers shared helpers for header views, action
 * buttons, fonts, animations, dialogs, date formatting and ads. A subclass must hand its list view
 * to setSlideListView before calling initialiseSlideMenu, because that method installs the menu
 * adapter on it. Taps on the header row come back through onItemClicked, and taps on other rows go
 * through processSlideMenuSelection, which opens another screen, a market page or another app.
 * requestAds picks an ad source from a random draw and the country unless ad removal was bought,
 * and the SpS listener calls it again to fall back to AppBrain. Hooks such as onAction1Pressed,
 * onDialogYesPressed and onExportModeChosen do nothing here and only take effect when overridden.
 */
package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalin.common.app_store.StaticConfig;
import com.garsalin.common.util.ActivityHelper;
import com.garsalin.common.util.AdHelper;
import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.TelephonyUtils;
import com.garsalin.diets.adapter.SlideMenuAdapter;
import com.garsalin.diets.common.StaticPreferences;
import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.belrino.model.PhotoModel;
import com.belrino.model.PhotosAlbumModel;
import com.belrino.model.SlideMenuModel;
import com.belrino.model.UserModel;
import com.belrino.observer.ListviewItemObserver;
import com.belrino.utils.Utils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorrovio.sps.SpsLib;
import com.dorrovio.sps.SpsListener;
import com.socialize.Socialize;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Implements ListviewItemObserver because the SlideMenuAdapter receives this activity as its last
 * constructor argument and reports header-row taps to onItemClicked.
 */
public class BaseSlideMenuActivity extends SlidingFragmentActivity implements
		ListviewItemObserver {

	private static final String TAG = "BaseSlideMenuActivity";
	private SlideMenuAdapter mSlideAdapter;
	private List<SlideMenuModel> mSlideMenuContent;
	private LinearLayout mLoveCounterBtn;
	private ImageView mLoveCounterIcon;
	private LinearLayout mCommentsCounterBtn;
	private LinearLayout mShareCounterBtn;
	private ListView mSlideListView;
	private TextView mLoveCounterText;
	private TextView mCommentsCounterText;
	private TextView mShareCounterText;
	/**
	 * Counts back presses since initialiseSlideMenu last reset it. At 0 the next back press only
	 * shows the exit hint, and any other value lets onBackPressed exit.
	 */
	private int mBackCounter = 0;
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the container most recently passed to requestAds for a non-premium user, so the SpS
	 * listener can put an AppBrain banner in the same place.
	 */
	private ViewGroup mAdContainer;
	/**
	 * Holds the SpsLib from the latest SpS request; it is replaced on each such request, and
	 * cleanAds is called on it before the next ad source is chosen.
	 */
	private SpsLib sps;

	/**
	 * Fills AdContainer with one ad, or hides it for users who bought ad removal. SpS is used only
	 * when the random draw misses, forceDisplayAppBrain is false, the country is one of the four
	 * listed and displayBeleader is true. Every other path shows an AppBrain banner. For example,
	 * a draw of 2 in Italy with displayBeleader true starts SpS, while a draw of 4 shows AppBrain
	 * in any country.
	 */
	public void requestAds(ViewGroup AdContainer, boolean forceDisplayAppBrain, boolean displayBeleader) {
		com.belrino.utils.Logcat.LogInfo(TAG, "requestAd " + forceDisplayAppBrain);

		if (!BaseActivity.hasPurchasedAds(this)) {
			mAdContainer = AdContainer;
			mAdContainer.setVisibility(View.VISIBLE);

			// Calls cleanAds on the SpsLib from an earlier request before the container is
			// refilled, whichever source wins this time.
			if (sps != null) {
				sps.cleanAds();
			}

			if (!shouldDisplayAppBrainBanner() && !forceDisplayAppBrain) {
				if (isSpSCountries() && displayBeleader) {
					// Removes earlier children first, so repeated calls leave only one ad view in
					// the container.
					mAdContainer.removeAllViews();
					sps = new SpsLib(this);
					sps.setAppName("DietAssistant");
					sps.setSpsListener(spslibListener);
					sps.setAdType(3);
					sps.startSps();

					// Adds a blank view 50 dp tall, converted to pixels for this screen, so the
					// container reserves a banner's height while SpS runs.
					View empty = new View(this);

					empty.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BaseActivity.convertDpToPx(this, 50)));
					mAdContainer.addView(empty);

					Logcat.LogInfo(TAG, "requestAd: " + "SpS");
				} else {
					// appbrain show banner
					mAdContainer.removeAllViews();
					AppBrainBanner banner = new AppBrainBanner(this);
					mAdContainer.addView(banner);
					banner.requestAd();
					com.belrino.utils.Logcat.LogInfo(TAG, "requestAd: " + "AppBrain");
				}

			} else {
				// appbrain show banner
				mAdContainer.removeAllViews();
				AppBrainBanner banner = new AppBrainBanner(this);
				mAdContainer.addView(banner);
				banner.requestAd();
				com.belrino.utils.Logcat.LogInfo(TAG, "requestAd: " + "AppBrain");
			}
		} else {
			com.belrino.utils.Logcat.LogInfo(TAG, "PremiumUser");
			// Uses GONE rather than INVISIBLE, so a premium user's layout reserves no space for
			// ads.
			AdContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares the country code from TelephonyUtils, ignoring case, with GB, ES, IT and BR. For
	 * example, "it" matches and "FR" does not.
	 */
	private boolean isSpSCountries() {
		String UK = "GB";
		String ES = "ES";
		String IT = "IT";
		String BR = "BR";

		String country = TelephonyUtils.getCountryCode(this);

		Logcat.LogInfo(TAG, country);

		// return true if country is in Spain or Italy or UK or Brazil
		return country.equalsIgnoreCase(ES) || country.equalsIgnoreCase(IT) || country.equalsIgnoreCase(UK)
				|| country.equalsIgnoreCase(BR);

	}

	/**
	 * Draws a number from 0 to 9 and returns true for 1, 4, 5, 7 or 9. Five of the ten values pick
	 * AppBrain, so about half of the calls do.
	 */
	private boolean shouldDisplayAppBrainBanner() {
		Random rand = new Random();
		// throw a random number ranging from 0 to 9
		int num = rand.nextInt(10);
		Logcat.Log(TAG, "Random Number: " + num);

		return num == 1 || num == 4 || num == 5 || num == 7 || num == 9;

	}

	/**
	 * Passed to every SpsLib this activity creates. The fallback calls requestAds with
	 * forceDisplayAppBrain true and displayBeleader false, so the retry can never start SpS again.
	 */
	SpsListener spslibListener = new SpsListener() {

		// Falls back to an AppBrain banner when SpS is not going to show an ad
		@Override
		public void onIsGoingToShowAd(boolean isGoingToShowAd) {

			super.onIsGoingToShowAd(isGoingToShowAd);

			Logcat.LogInfo(TAG, "onIsGoingToShowAd: " + isGoingToShowAd);

			if (!isGoingToShowAd) {

				// Posts the retry with runOnUiThread because requestAds changes views, which
				// Android allows only on the UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						requestAds(mAdContainer, true, false);
					}
				});

			}
		}

	};

	/**
	 * Handles header-row taps reported by the adapter: the image opens the photo album and the
	 * rest of the header opens the profile. If that screen is already the adapter's selection, the
	 * menu is only toggled. Otherwise AdHelper's onDestroy runs, the screen starts, and this
	 * activity finishes so it leaves the back stack.
	 */
	@Override
	public void onItemClicked(int clickedViewId, int clickedViewPosition) {
		if (clickedViewId == R.id.slide_menu_row_top_page_image) {
			// belly album
			if (mSlideAdapter != null && mSlideAdapter.getSelectionId() == ActivityHelper.ACTIVITY_PHOTO_ALBUM) {
				toggle();
			} else {
				AdHelper.getInstance().onDestroy();
				showActivity(ActivityHelper.getClass(ActivityHelper.ACTIVITY_PHOTO_ALBUM), null);
				finish();
			}

		}

		else if (clickedViewId == R.id.slide_menu_row_top_page_layout) {

			// profile
			if (mSlideAdapter != null && mSlideAdapter.getSelectionId() == ActivityHelper.ACTIVITY_PROFILE) {
				toggle();
			} else {
				AdHelper.getInstance().onDestroy();
				showActivity(ActivityHelper.getClass(ActivityHelper.ACTIVITY_PROFILE), null);
				finish();
			}

		}

	}

	/**
	 * Must run before setContentView, because Android throws if a window feature is requested
	 * after content has been added.
	 */
	public void disableTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

	}

	public ListView getSlideListView() {
		return mSlideListView;
	}

	public void setSlideListView(ListView liveListView) {
		this.mSlideListView = liveListView;
	}

	/**
	 * AppBrain is initialised here so that requestAds and the exit interstitial in onBackPressed
	 * can use it later. Socialize gets the saved state it needs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Init AppBrain helper
		AppBrain.init(this);

		// Sharing Library
		Socialize.onCreate(this, savedInstanceState);

	}

	/**
	 * Layouts without header_title are skipped, so screens lacking the header can still call this.
	 */
	public void setHeaderText(String text) {
		TextView actionTitle = (TextView) this.findViewById(R.id.header_title);
		if (actionTitle != null) {
			actionTitle.setText(text);
		}
	}

	/**
	 * Hides the bar with GONE so it takes no space; layouts without header_progress are ignored.
	 */
	public void showHeaderProgress(boolean show) {
		ProgressBar headerProgress = (ProgressBar) this.findViewById(R.id.header_progress);
		if (headerProgress != null) {
			if (show) {
				headerProgress.setVisibility(View.VISIBLE);
			} else {
				headerProgress.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * The empty listener makes the header clickable, so it consumes taps instead of letting them
	 * reach views beneath it.
	 */
	private void avoidClicksThroughOnHeader() {
		LinearLayout header = (LinearLayout) this.findViewById(R.id.header);
		if (header != null) {
			header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// no implementation
				}
			});
		}
	}

	/**
	 * Shows the header menu button and wires it to toggle the sliding menu. mSlideListView must
	 * already be set, because the click handler uses it.
	 */
	private void initialiseHeaderSlideMenuButton() {
		LinearLayout btnSlideMenu = (LinearLayout) this.findViewById(R.id.header_slide_menu_btn);
		if (btnSlideMenu != null) {
			btnSlideMenu.setVisibility(View.VISIBLE);
			btnSlideMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					mSlideListView.setClickable(false);
					// Delay the toggle, keeping the list unclickable meanwhile
					new Handler().postDelayed(new Runnable() {
						public void run() {
							toggle();
							mSlideListView.setClickable(true);
						}
					}, 250L);

				}
			});
		}

	}

	/**
	 * Builds the menu rows and installs them on mSlideListView, so setSlideListView must be called
	 * first or setAdapter throws a NullPointerException. selectedClass is the ActivityHelper id of
	 * the current screen. It goes to the adapter, whose getSelectionId is compared with each
	 * tapped row's class id, so tapping the current screen's row does nothing. Calling this again
	 * replaces all rows.
	 */
	public void initialiseSlideMenu(int selectedClass) {

		avoidClicksThroughOnHeader();

		// A freshly built menu starts the exit sequence over, so the next back press only shows
		// the hint.
		mBackCounter = 0;

		SlidingMenu sm = getSlidingMenu();

		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.slide_menu_shadow);

		sm.setBehindOffsetRes(R.dimen.actionbar_home_width);

		// Makes the menu behind scroll at a quarter of the content's speed while the menu slides.
		sm.setBehindScrollScale(0.25f);

		String lastComment = "";

		// The header row shows the newest photo of the saved album; with no photo, the path stays
		// an empty string.
		PhotosAlbumModel belly = BaseActivity.getSavedBellyAlbumModel(this);
		PhotoModel pm = belly.getLatestPhoto();

		String photoPath = "";
		if (pm != null) {
			photoPath = pm.getPath();
		}

		mSlideMenuContent = new ArrayList<SlideMenuModel>();

		// get from UserModel

		UserModel um = new UserModel();

		com.belrino.utils.Logcat.LogError(TAG, "displayName: " + um.getName() + ", lastcomment " + lastComment);

		// Falls back to the profile label when the user name is null or empty.
		String headerName = getString(R.string.profile);

		if (um.getName() != null && um.getName().length() > 0) {
			headerName = um.getName();
		}

		// Slide menu header: the profile (tap) and the latest album photo (image tap)
		mSlideMenuContent.add(new SlideMenuModel(headerName, photoPath, 0, 0, false, false, lastComment, true));

		// Slide menu health + info
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.my_diet), "", R.drawable.menu_icon_my_diet, ActivityHelper.ACTIVITY_MY_DIET, true, true, null, false));
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.diet_plans), "", R.drawable.menu_icon_diet_plans, ActivityHelper.ACTIVITY_DIET_PLANS, true, true, null, false));
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.weight_entries), "", R.drawable.menu_icon_weight, ActivityHelper.ACTIVITY_WEIGHT, true, true, null, false));
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.forum), "", R.drawable.menu_icon_forum, ActivityHelper.ACTIVITY_FORUM, true, true, null, false));
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.profile), "", R.drawable.menu_icon_profile, ActivityHelper.ACTIVITY_PROFILE, true, true, null, false));
		// The album row exists only on devices with a camera, so rows after it shift by one. The
		// item listener therefore looks rows up in the adapter's list by position rather than by
		// any fixed index.
		boolean hasCamera = Utils.hasCameraFeature(this);
		if (hasCamera) {
			mSlideMenuContent.add(new SlideMenuModel(getString(R.string.photos_album), "", R.drawable.menu_icon_belly_album, ActivityHelper.ACTIVITY_PHOTO_ALBUM, true, true, null, false));
		}

		// Slide menu upgrade
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.upgrade_to_pro_version), "", R.drawable.menu_icon_premium, ActivityHelper.ACTIVITY_UPGRADE_PREMIUM, true, false, null, false));

		// Slide menu options
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.menu_preferences), "", R.drawable.menu_icon_settings, ActivityHelper.ACTIVITY_SETTINGS, true, false, null, false));

		// Share
		// button
		// and
		// Rate
		// button

		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.share_with_friends), "", R.drawable.menu_icon_share, ActivityHelper.ACTIVITY_SHARE, true, false, null, false));

		// only after 8 interaction with the app, display the rate button.
		if (StaticPreferences.getPageCount(this) >= 8) {
			mSlideMenuContent.add(new SlideMenuModel(getString(R.string.rate_us), "", R.drawable.menu_icon_star, ActivityHelper.ACTIVITY_RATE_US, true, false, null, false));
		}

		// Ad removal is offered only while it hasn't been bought; requestAds and onBackPressed
		// check the same flag.
		if (!BaseActivity.hasPurchasedAds(this)) {
			// Remove advertising
			mSlideMenuContent.add(new SlideMenuModel(getString(R.string.remove_ads), "", R.drawable.menu_icon_remove_ads, ActivityHelper.ACTIVITY_REMOVE_ADS, true, false, null, false));
		}

		// Pregnancy
		// Assistant
		// App
		mSlideMenuContent.add(new SlideMenuModel(getString(R.string.pregnancy_assistant), "", R.drawable.pregnancy_app_icon, ActivityHelper.ACTIVITY_PREGNANCY_ASSISTANT, true, false, null, false));

		// Because this activity is passed as the observer, header taps reach onItemClicked, while
		// other rows go through the item listener set below.
		mSlideAdapter = new SlideMenuAdapter(this, mSlideMenuContent, selectedClass, this);
		mSlideListView.setAdapter(mSlideAdapter);

		/** Menu Item Pressed */

		mSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				List<SlideMenuModel> current = mSlideAdapter.getListData();

				// Skips positions at or past the end of the list, which would otherwise throw
				// IndexOutOfBoundsException.
				if (current.size() > position) {

					SlideMenuModel crntSMM = current.get(position);
					// Rows matching the current selection are ignored, as are rows whose isContent
					// is false.
					if (crntSMM.getClassId() != mSlideAdapter.getSelectionId()) {

						if (crntSMM.isContent()) {
							processSlideMenuSelection(crntSMM);
						}
					}
				}
			}
		});

		initialiseHeaderSlideMenuButton();
	}

	/**
	 * Acts on a tapped row by its class id. The rate, pregnancy app, upgrade and remove-ads rows
	 * open a market page, another app or a screen, then close the menu while this activity stays.
	 * Any other row starts its activity, with settings started for a result using request code 7.
	 * After that, a row whose isTopLayer is true finishes this activity and any other row only
	 * closes the menu. AdHelper's onDestroy runs for every top-layer row, including those in the
	 * special branches.
	 */
	private void processSlideMenuSelection(SlideMenuModel crntSMM) {
		if (!crntSMM.isSliderHeader()) {
			boolean finish = false;

			if (crntSMM.isTopLayer()) {
				AdHelper.getInstance().onDestroy();

				finish = true;
			}

			if (crntSMM.getClassId() == ActivityHelper.ACTIVITY_RATE_US) {
				searchAppOnPlayStore();
				toggle();
			} else if (crntSMM.getClassId() == ActivityHelper.ACTIVITY_PREGNANCY_ASSISTANT) {
				this.checkTelsafenApp(getString(R.string.pregnancy_assistant_package));
				toggle();
			} else if (crntSMM.getClassId() == ActivityHelper.ACTIVITY_UPGRADE_PREMIUM) {
				this.searchMarket(this.getString(R.string.diet_assistant_pro_package));
				toggle();
			} else if (crntSMM.getClassId() == ActivityHelper.ACTIVITY_REMOVE_ADS) {
				Bundle extra = new Bundle();
				extra.putBoolean("EXTRA_DATA", true);
				this.showActivity(UpgradeRemoveAdsActivity.class, extra);
				toggle();
			} else {
				if (crntSMM.getClassId() == ActivityHelper.ACTIVITY_SETTINGS) {
					this.showActivityForResult(ActivityHelper.getClass(crntSMM.getClassId()), 7, null);
				} else {
					this.showActivity(ActivityHelper.getClass(crntSMM.getClassId()), null);
				}
				if (finish) {
					finish();
				} else {
					toggle();
				}
			}

		}
	}

	/**
	 * Starts BackupService with an explicit intent; onBackPressed calls it just before the
	 * activity finishes on exit.
	 */
	protected void launchBackupService() {
		com.belrino.utils.Logcat.LogInfo(TAG, "launchBackupService");
		// backup service
		Intent backupService = new Intent(this, BackupService.class);
		startService(backupService);

	}

	/**
	 * Each argument is a drawable id for one of three header action slots, or -1 to leave that
	 * slot's visibility and listener as the layout has them. A filled slot becomes visible and
	 * forwards taps to onAction1Pressed, onAction2Pressed or onAction3Pressed. For example,
	 * passing -1 for the second and third arguments sets up only the first slot.
	 */
	public void setupActionBar(int actionImage1, int actionImage2, int actionImage3) {

		RelativeLayout action1 = (RelativeLayout) this.findViewById(R.id.action_1_holder);
		RelativeLayout action2 = (RelativeLayout) this.findViewById(R.id.action_2_holder);
		RelativeLayout action3 = (RelativeLayout) this.findViewById(R.id.action_3_holder);

		if (actionImage1 != -1) {
			ImageView action1Image = (ImageView) this.findViewById(R.id.action_image_1);
			if (action1Image != null) {
				action1Image.setImageResource(actionImage1);
			}

			if (action1 != null) {
				action1.setVisibility(View.VISIBLE);
				action1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View click) {
						onAction1Pressed();
					}
				});
			}

		}

		if (actionImage2 != -1) {
			ImageView action2Image = (ImageView) this.findViewById(R.id.action_image_2);
			if (action2Image != null) {
				action2Image.setImageResource(actionImage2);
			}

			if (action2 != null) {
				action2.setVisibility(View.VISIBLE);
				action2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View click) {
						onAction2Pressed();
					}
				});
			}
		}

		if (actionImage3 != -1) {

			ImageView action3Image = (ImageView) this.findViewById(R.id.action_image_3);
			if (action3Image != null) {
				action3Image.setImageResource(actionImage3);
			}

			if (action3 != null) {
				action3.setVisibility(View.VISIBLE);
				action3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View click) {
						onAction3Pressed();
					}
				});
			}
		}

	}

	/**
	 * Runs when the first action slot is tapped and does nothing here; the same holds for the
	 * second and third hooks.
	 */
	protected void onAction1Pressed() {
		// not implemented for this base class
	}

	protected void onAction2Pressed() {
		// not implemented for this base class
	}

	protected void onAction3Pressed() {
		// not implemented for this base class
	}

	private void updateSlideMenuDynamicValues() {
		for (SlideMenuModel sm : mSlideMenuContent) {
			if (sm.getClassId() == ActivityHelper.ACTIVITY_WEIGHT) {
				sm.setRightLabel(getLastWeightString());
			}
		}
	}

	private String getLastWeightString() {
		return null;
	}

	/**
	 * Opens this app's own market details page, built from its package name. If no app can handle
	 * the market URI, startActivity throws, and the catch logs the exception instead of crashing.
	 */
	public void searchAppOnPlayStore() {
		String part = "market://details?id=" + getPackageName();
		Uri uri = Uri.parse(part);
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(myAppLinkToMarket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * AdHelper gets the first chance to consume the press. Otherwise the first press only shows
	 * the exit hint and the next one exits. For users without ad removal, an AppBrain interstitial
	 * shows at most once per 12 hours, then the backup service starts and the activity finishes.
	 * For example, a last interstitial 13 hours ago gives 46800000 ms, which is above 43200000, so
	 * it shows and the stored timestamp becomes now.
	 */
	@Override
	public void onBackPressed() {
		if (!AdHelper.getInstance().onBackPressComsumed()) {
			if (mBackCounter == 0) {
				mBackCounter++;
				String msg = this.getString(R.string.press_back_exit);
				showToastMessage(msg, Toast.LENGTH_LONG);
			} else {
				if (!BaseActivity.hasPurchasedAds(this)) {
					long timestamp = StaticPreferences.getAppBrainTimestamp(this);
					long now = System.currentTimeMillis();

					// 12 hours = 1000 * 60 * 60 * 12 = 43200000
					if (now - timestamp > 43200000L) {
						AppBrain.getAds().showInterstitial(this);
						com.belrino.utils.Logcat.LogInfo(TAG, "show interstitial");
						StaticPreferences.setAppBrainTimestamp(this, System.currentTimeMillis());
					}
				}
				this.launchBackupService();
				// exit
				this.finish();
			}
		}

	}

	/**
	 * Applies the app typeface only when Utils returns one; otherwise the view keeps its default
	 * font. tv must not be null, whereas the EditText, CheckBox and Chronometer overloads skip a
	 * null view.
	 */
	public void addTypefaceOnView(TextView tv) {
		Typeface mTypeface = Utils.getAppTypeface(this);
		if (mTypeface != null) {
			tv.setTypeface(mTypeface);
		}
	}
	
	/**
	 * Same as addTypefaceOnView but with the bold typeface; tv must not be null.
	 */
	public void addTypefaceBoldOnView(TextView tv) {
		Typeface mTypeface = Utils.getAppTypefaceBold(this);
		if (mTypeface != null) {
			tv.setTypeface(mTypeface);
		}
	}

	public void addTypefaceOnView(Button btn) {
		Typeface mTypeface = Utils.getAppTypeface(this);
		if (mTypeface != null) {
			btn.setTypeface(mTypeface);
		}
	}

	public void addTypefaceOnView(EditText et) {
		Typeface mTypeface = Utils.getAppTypeface(this);
		if (mTypeface != null && et != null) {
			et.setTypeface(mTypeface);
		}
	}

	public void addTypefaceOnView(CheckBox cb) {
		Typeface mTypeface = Utils.getAppTypeface(this);
		if (mTypeface != null && cb != null) {
			cb.setTypeface(mTypeface);
		}
	}

	public void addTypefaceOnView(Chronometer cm) {
		Typeface mTypeface = Utils.getAppTypeface(this);
		if (mTypeface != null && cm != null) {
			cm.setTypeface(mTypeface);
		}
	}

	/**
	 * Starts cls with an explicit intent and adds data's extras when data isn't null. The caller
	 * stays open unless it finishes itself, as onItemClicked and processSlideMenuSelection do.
	 */
	public void showActivity(Class<?> cls, Bundle data) {

		Intent goActivity = new Intent(this, cls);
		if (data != null) {
			goActivity.putExtras(data);
		}

		startActivity(goActivity);

	}

	/**
	 * The result comes back through onActivityResult with activityIdentifier as the request code;
	 * the settings row uses 7.
	 */
	public void showActivityForResult(Class<?> cls, int activityIdentifier, Bundle data) {
		Intent goActivity = new Intent(this, cls);
		if (data != null) {
			goActivity.putExtras(data);
		}
		startActivityForResult(goActivity, activityIdentifier);
	}

	/**
	 * With fadeInAnimation, the fade starts at once and a Handler makes the view visible 500 ms
	 * later. An id with no matching view is ignored.
	 */
	public void showViewById(int viewId, boolean fadeInAnimation) {
		final View view = findViewById(viewId);
		if (view != null) {
			if (fadeInAnimation) {
				fadeInView(view);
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

	/**
	 * With fadeOutAnimation, the view is set to GONE 500 ms after the fade starts, so it stays
	 * laid out during the fade and then takes no space.
	 */
	public void hideViewById(int viewId, boolean fadeOutAnimation) {
		final View view = findViewById(viewId);
		if (view != null) {
			if (fadeOutAnimation) {
				fadeOutView(view);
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

	public void shakeView(View view) {
		if (view != null) {
			Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
			view.startAnimation(animShake);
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

	public void showToastMessage(String msg, int mode) {
		Toast.makeText(this, msg, mode).show();
	}

	/**
	 * Shows an indeterminate progress dialog with an empty title that the user can cancel. The
	 * reference is kept so dismissProgressDialog can close it.
	 */
	public void showProgressDialog(String text) {
		mProgressDialog = ProgressDialog.show(this, "", text, true, true);
	}

	/**
	 * Does nothing if showProgressDialog was never called.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Reports the answer through onDialogYesPressed or onDialogNoPressed with the caller's context
	 * code, so one override can tell several dialogs apart; checkUserAgreement uses code 2. A null
	 * noCaption leaves only the yes button, but the back key still reports no. Touching outside
	 * the dialog does not cancel it.
	 */
	protected void showYesNoDialog(final int context, String title, String message, String yesCaption, String noCaption) {
		AlertDialog alert = new AlertDialog.Builder(this).create();
		alert.setTitle(title);
		alert.setMessage(message);

		alert.setCanceledOnTouchOutside(false);

		// Add the buttons
		alert.setButton(AlertDialog.BUTTON_POSITIVE, yesCaption, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// positive button was clicked
				dialog.dismiss();
				onDialogYesPressed(context);
			}
		});

		if (noCaption != null) {
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, noCaption, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// negative button was clicked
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
				// Returning true consumes the back key, so the dialog's default cancel handling
				// does not also run.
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

	/**
	 * Receives the context code given to showYesNoDialog and does nothing here.
	 */
	protected void onDialogYesPressed(int context) {
		// to be overridden in subclass
	}

	protected void onDialogNoPressed(int context) {
		// TO be overridden in subclass
	}

	public static int convertDpToPx(float density, int dp) {
		// This multiplies by density and rounds half up. For example, 50 at density 1.5 gives
		// 75.
		return (int) (dp * density + 0.5);
	}

	/**
	 * Returns the screen's density factor, which convertDpToPx takes as its first argument. For
	 * example, 2.0 with 50 dp gives 100 px.
	 */
	public static float getDisplayDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Passes the food name under EXTRAS_INFO; showPortions sends it the same way to PortionsView.
	 */
	protected void showNutritionInfo(String food) {
		Intent intent = new Intent(this, NutritionInfo.class);
		intent.putExtra("EXTRAS_INFO", food);
		startActivity(intent);
	}

	protected void showPortions(String food) {
		Intent intent = new Intent(this, PortionsView.class);
		intent.putExtra("EXTRAS_INFO", food);
		startActivity(intent);
	}

	/*
	 * EXPORT CSV OF WEIGHT/MEASUREMENTS/FOOD JOURNAL
	 */

	// Export list dialog
	// Option 1: Save on SDCard
	// Option 2: email file

	public void showExportListDialog() {
		// The tapped item is matched by its text, so the two labels must differ. Saving to the SD
		// card maps to export mode 1 and email maps to mode 2, and the mode is passed to
		// onExportModeChosen.
		final String saveSd = this.getString(R.string.save_on_sdcard);
		final String emailFile = this.getString(R.string.email_csv_file);
		final String[] items = new String[] { saveSd, emailFile };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getString(R.string.choose_export_options));
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (items[item].equalsIgnoreCase(saveSd)) {
					onExportModeChosen(1);
				} else if (items[item].equalsIgnoreCase(emailFile)) {
					onExportModeChosen(2);
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Receives 1 for saving to the SD card or 2 for email, and does nothing here.
	 */
	protected void onExportModeChosen(int exportEmailId) {
		// override this one in subclass
	}

	/**
	 * Only exportEmailId 2, email, has an effect: it opens the purchase screen. Any other value
	 * does nothing.
	 */
	public void checkExportEvent(final String filePath, final int exportEmailId, final String mode) {

		// exporting by e-mail requires the purchase
		if (exportEmailId == 2) {
			showPurchaseDialog();

		}
	}

	public void showPurchaseDialog() {
		final Intent i = new Intent(this, UpgradePurchaseActivity.class);
		this.startActivity(i);
	}

	/**
	 * Builds the pattern "EEE d MMM yyyy, " followed by AMPM, such as the time pattern from
	 * getUserTimeFormat. A when of 0 gives an empty string, and a pattern SimpleDateFormat rejects
	 * falls back to Date.toString().
	 */
	public String getFormattedDate(long when, String AMPM) {
		Date date = new Date(when);

		StringBuilder formatBuilder = new StringBuilder();
		formatBuilder.append("EEE d MMM yyyy, ").append(AMPM);

		String formattedDate = "";

		if (when != 0) {
			try {
				DateFormat formatter = new SimpleDateFormat(formatBuilder.toString());
				formattedDate = formatter.format(date);
			} catch (Exception e) {
				e.printStackTrace();
				formattedDate = date.toString();
			}

		}

		return formattedDate;
	}
	
	/**
	 * Same as getFormattedDate but with no time part, using "EEE, d MMM yyyy"; a when of 0 still
	 * yields an empty string.
	 */
	public String getFormattedDateShort(long when) {
		Date date = new Date(when);

		String formattedDate = "";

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

	/**
	 * Here AMPM is the whole pattern, normally taken from getUserTimeFormat. A when of 0 yields an
	 * empty string, so the epoch instant itself is never shown.
	 */
	public String getFormattedTime(long when, String AMPM) {
		Date date = new Date(when);

		String formattedDate = "";

		if (when != 0) {
			try {
				DateFormat formatter = new SimpleDateFormat(AMPM);
				formattedDate = formatter.format(date);
			} catch (Exception e) {
				e.printStackTrace();
				formattedDate = date.toString();
			}

		}

		return formattedDate;
	}

	/**
	 * Returns HH:mm when the 24-hour setting is on, otherwise h:mm a. For example, half past six
	 * in the evening prints as 18:30 or, in an English locale, 6:30 PM.
	 */
	public String getUserTimeFormat() {
		// get preferences 24h or 12h mode
		boolean is24hours = StaticPreferences.is24HoursSetting(this);
		String AMPM = null;
		if (is24hours) {
			AMPM = "HH:mm";
		} else {
			AMPM = "h:mm a";
		}

		return AMPM;
	}

	/**
	 * Showing also fades in tracker_goal_text, while hiding uses GONE with no animation. Layouts
	 * without tracker_goal are ignored.
	 */
	public void showGoalHeaderText(boolean show) {
		LinearLayout goal = (LinearLayout) this.findViewById(R.id.tracker_goal);
		if (goal != null) {

			if (show) {
				goal.setVisibility(View.VISIBLE);
				TextView goalText = (TextView) this.findViewById(R.id.tracker_goal_text);
				fadeInView(goalText);
			} else {
				goal.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Yes calls reStartDiet and Cancel only closes the dialog.
	 */
	public void showWarningRescheduleMessage() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(this.getString(R.string.reschedule_diet_title)).setMessage(this.getString(R.string.reschedule_diet_body)).setPositiveButton(this.getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				reStartDiet();

			}
		}).setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// do nothing
			}
		});

		alert.show();

	}

	/**
	 * Runs when the user confirms the reschedule warning, and does nothing here.
	 */
	public void reStartDiet() {

	}

	/**
	 * Counts launches in preferences. Once at least 5 are counted and the user hasn't rated, it
	 * opens the rate promo. Each call below the threshold adds one, so starting from 0 the calls
	 * see 0 to 4 and store 1 to 5, and the sixth call pops up. Nothing happens when
	 * StaticConfig.isAmazon is set. Returns whether the promo was opened.
	 */
	public boolean checkAppLaunches() {
		boolean popUp = false;

		if (!StaticConfig.isAmazon) {

			int counter = StaticPreferences.getAppLaunches(this);

			com.belrino.utils.Logcat.LogDebug(TAG, "App launches " + counter);

			boolean hasRated = StaticPreferences.getInstance().hasRatedApp(this);

			if (counter >= 5 && !hasRated) {

				// The rated flag is set as soon as the promo opens, so the promo is never shown
				// again whatever the user does there.
				StaticPreferences.getInstance().setHasRated(this, true);

				launchPromoMessage(this.getString(R.string.rate_market), this.getString(R.string.rate_app_message));

				popUp = true;

			} else {

				counter++;

				StaticPreferences.saveAppLaunches(this, counter);
			}

		}
		return popUp;
	}

	public void launchPromoMessage(String title, String content) {
		Intent intent = new Intent(this, PromoMessageActivity.class);
		intent.putExtra("EXTRA_TITLE", title);
		intent.putExtra("EXTRA_BODY", content);
		intent.putExtra("EXTRA_TRIMIRROR", false);
		intent.putExtra("EXTRA_SAVVY", false);
		startActivity(intent);
	}

	/**
	 * Until the agreement is stored as accepted, this shows the yes/no dialog with context code 2,
	 * which reaches onDialogYesPressed and onDialogNoPressed. Only after acceptance does it run
	 * checkAppLaunches, so from here the rate promo never opens over the agreement.
	 */
	public void checkUserAgreement() {

		if (!StaticPreferences.hasAcceptedUserAgreement(this)) {
			showYesNoDialog(2, this.getString(R.string.user_agreement), this.getString(R.string.user_agreement_body), this.getString(R.string.i_agree_terms), this.getString(R.string.decline_terms));
		} else {
			checkAppLaunches();
		}

	}

	/**
	 * Opens the installed app with package APP, or its market page when showTelsafenApp could not
	 * start it.
	 */
	public void checkTelsafenApp(String APP) {

		com.belrino.utils.Logcat.LogError(TAG, "checkTelsafenApp: " + APP);

		boolean show = showTelsafenApp(APP);

		if (!show) {
			searchMarket(APP);
		}

	}

	/**
	 * Returns true only when ActivityHelper returns a launch intent and startActivity does not
	 * throw ActivityNotFoundException.
	 */
	public boolean showTelsafenApp(String APP) {
		Intent crntActivity = ActivityHelper.getAppIntent(this, APP);
		boolean show = false;

		if (crntActivity != null) {
			try {
				startActivity(crntActivity);
				show = true;
			} catch (ActivityNotFoundException e) {
				show = false;
			}

		}

		return show;
	}

	/**
	 * Builds a market details URI for package app. The catch logs the exception so a device with
	 * no market handler does not crash.
	 */
	public void searchMarket(String app) {

		String app_package = "market://details?id=" + app;

		try {
			Uri MyUri = Uri.parse(app_package);
			Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, MyUri);
			startActivity(myAppLinkToMarket);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
