/*
 * Shows three bundled images, one at a time, in a ViewFlipper holding two WebViews, and steps
 * between them with next and previous buttons. Each button changes mCurrentImage, then navigate
 * clamps it to 1..3 and picks the URL and the first/last flags. nextPyramid or prevPyramid then
 * calls updateAnimatedView, which loads that URL into the hidden WebView and sets the header and
 * buttons, and only then flips to that view. onCreate loads the first image straight into the
 * visible view.
 */
package com.garsalin.diets.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class PyramidsActivity extends BaseActivity {
	private static final String TAG = "PyramidsActivity";
	private static final String EATWELL_URL = "file:///android_asset/eatwell_plate.jpg";
	private static final String EATING_URL = "file:///android_asset/healthy_eating.jpg";
	private static final String EXERCISE_URL = "file:///android_asset/exercise_pyramid.jpg";

	/**
	 * Holds two WebViews with ids webview1 and webview2, which swap between shown and hidden on
	 * every flip.
	 */
	private ViewFlipper mWebFlipper;
	private LinearLayout mBottomSection;
	private Button mNextBtn;
	private Button mPrevBtn;
	private TextView mHeaderText;
	private RelativeLayout mAdContainer;

	private GestureDetector mGestureDetector;
	private View.OnTouchListener mGestureListener;
	/**
	 * Set by navigate and read by setButtons to choose which arrow is hidden.
	 */
	private boolean mFirst = true;
	private boolean mLast = false;
	/**
	 * Index 1 to 3: 1 is healthy eating, 2 the eatwell plate, 3 the exercise pyramid.
	 */
	private int mCurrentImage = 1;
	/**
	 * Must be set before updateAnimatedView runs, since that method loads whatever is stored here.
	 */
	private String mCurrentUrl = null;

	/**
	 * Turns a horizontal fling into nextPyramid or prevPyramid, ignoring flings that drift too far
	 * vertically.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 100;
		private static final int SWIPE_MAX_OFF_PATH = 200;
		private static final int SWIPE_THRESHOLD_VELOCITY = 160;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			boolean result = false;

			try {
				// A fling whose vertical travel exceeds 200 px counts as no swipe; e.g. start x
				// 400 and end x 250 with little vertical movement is a 150 px leftward move, over
				// 100, so nextPyramid runs if the speed exceeds 160.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.d(TAG, "right to left");
					nextPyramid();
					result = true;
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					Log.d(TAG, "left to right");
					prevPyramid();
					result = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "error onFling");
			}

			return result;
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.webview1:
				showBottomSection();
				break;
			case R.id.webview2:
				showBottomSection();
				break;
			case R.id.button_prev:
				// Changes the index first, so navigate can clamp it and choose the matching URL
				// before the flip.
				mCurrentImage--;
				navigate(false);
				break;
			case R.id.button_next:
				mCurrentImage++;
				navigate(true);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// setup header title
		setContentView(R.layout.pyramids);
		mWebFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		mBottomSection = (LinearLayout) findViewById(R.id.bottom_section);
		mNextBtn = (Button) findViewById(R.id.button_next);
		mPrevBtn = (Button) findViewById(R.id.button_prev);
		mHeaderText = (TextView) findViewById(R.id.top_bar_txt);
		ImageView logo = (ImageView) findViewById(R.id.title_bar_logo);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showHome();
			}
		});

		mCurrentUrl = EATING_URL;
		updateAnimatedView(true);

		mAdContainer = (RelativeLayout) findViewById(R.id.admob_layout);
		requestAds(mAdContainer, false, true);

		// setup click listeners
		mNextBtn.setOnClickListener(mClickListener);
		mPrevBtn.setOnClickListener(mClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the cache of whichever WebView is shown when the activity is destroyed.
		if (mWebFlipper != null) {
			getCurrentView().clearCache(true);
		}
	}

	private void navigate(boolean next) {
		// Clamps the index to 1..3, so 4 becomes 3 and 0 becomes 1, and the end indexes set the
		// first or last flag.
		if (mCurrentImage >= 3) {
			mCurrentImage = 3;
			mLast = true;
			mFirst = false;
			mCurrentUrl = EXERCISE_URL;
		} else if (mCurrentImage <= 1) {
			mCurrentImage = 1;
			mFirst = true;
			mLast = false;
			mCurrentUrl = EATING_URL;
		} else {
			mFirst = false;
			mLast = false;
			mCurrentUrl = EATWELL_URL;
		}
		// Flip direction follows the button, so the slide animation matches the way the user
		// moved.
		if (next) {
			nextPyramid();
		} else {
			prevPyramid();
		}
	}

	/**
	 * At most one flag is true, because navigate sets them in pairs: the first image hides the
	 * previous button, the last hides the next button, and a middle image shows both.
	 */
	private void setButtons() {
		if (mFirst) {
			mPrevBtn.setVisibility(Button.INVISIBLE);
			mNextBtn.setVisibility(Button.VISIBLE);
		}

		if (mLast) {
			mNextBtn.setVisibility(Button.INVISIBLE);
			mPrevBtn.setVisibility(Button.VISIBLE);
		}

		if ((!mFirst) && (!mLast)) {
			mNextBtn.setVisibility(Button.VISIBLE);
			mPrevBtn.setVisibility(Button.VISIBLE);
		}
	}

	private void showBottomSection() {
		boolean appear = false;
		Animation anim = null;
		// Toggles the section: GONE fades in and becomes VISIBLE, anything else fades out and
		// becomes GONE.
		if (mBottomSection.getVisibility() == LinearLayout.GONE) {
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			appear = true;
		} else {
			anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		}

		mBottomSection.startAnimation(anim);
		if (appear) {
			mBottomSection.setVisibility(LinearLayout.VISIBLE);
		} else {
			mBottomSection.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * Passing true fills the shown view, as onCreate does. Passing false fills the view about to
	 * be flipped in, so the image starts loading before the animation.
	 */
	private void updateAnimatedView(boolean visibleView) {
		WebView webview;
		if (visibleView) {
			webview = getCurrentView();
		} else {
			webview = getHiddenView();
		}

		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		// Starts at 60 percent scale; wide viewport and zoom controls let the user enlarge the
		// image.
		webview.setInitialScale(60);
		webview.setWebViewClient(new WebViewClientHelper());
		webview.loadUrl(mCurrentUrl);

		// Any index other than 1 or 2 gets the exercise title, matching the clamp in navigate.
		if (mCurrentImage == 1) {
			mHeaderText.setText(getString(R.string.food_pyramid) + " ");
		} else if (mCurrentImage == 2) {
			mHeaderText.setText(getString(R.string.eatwell_plate) + " ");
		} else {
			mHeaderText.setText(getString(R.string.exercise_pyramid) + " ");
		}

		setButtons();
	}

	private void setupGestureDetection() {
		mGestureDetector = new GestureDetector(this, new MyGestureDetector());
		mGestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event) ? mGestureDetector
						.onTouchEvent(event) : false;
			}
		};
		mWebFlipper.setOnTouchListener(mGestureListener);
	}

	private WebView getCurrentView() {
		return (WebView) mWebFlipper.getCurrentView();
	}

	/**
	 * Picks the other WebView by comparing the shown view's id, so this relies on the flipper
	 * holding exactly these two views.
	 */
	private WebView getHiddenView() {
		return (getCurrentView().getId() == R.id.webview1) ? (WebView) findViewById(R.id.webview2)
				: (WebView) findViewById(R.id.webview1);
	}

	/**
	 * Loads into the hidden view, then slides it in from the right over 250 ms; exceptions from
	 * the flipper are logged instead of thrown.
	 */
	private void nextPyramid() {
		updateAnimatedView(false);
		try {
			mWebFlipper.setInAnimation(AnimationHelper.inFromRightAnimation(250));
			mWebFlipper.setOutAnimation(AnimationHelper.outToLeftAnimation(250));
			mWebFlipper.showNext();
		} catch (IllegalArgumentException iex) {
			Log.e(TAG, "flipper illegal argument exception");
			iex.printStackTrace();
		} catch (Exception ex) {
			Log.e(TAG, "flipper exception");
			ex.printStackTrace();
		}
	}

	private void prevPyramid() {
		updateAnimatedView(false);
		mWebFlipper.setInAnimation(AnimationHelper.inFromLeftAnimation(250));
		mWebFlipper.setOutAnimation(AnimationHelper.outToRightAnimation(250));
		mWebFlipper.showPrevious();
	}

	/**
	 * Keeps every link inside the same WebView: shouldOverrideUrlLoading loads it there and
	 * returns true so the system browser is not opened.
	 */
	private class WebViewClientHelper extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, "error loading the page " + errorCode);
			Log.e(TAG, description);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}
}
