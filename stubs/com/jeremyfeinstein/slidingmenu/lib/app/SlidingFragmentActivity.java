/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity
 * (not served by any registry), on support-v4's FragmentActivity. Own code written from this app's
 * callers: the activity's content and the menu set by setBehindContentView share one SlidingMenu view,
 * so findViewById finds the views of both.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	// The SlidingMenu becomes the window's content at the first content or menu view, so window
	// features can still be requested before that.
	private void attachSlidingMenu() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(getSlidingMenu());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
		attachSlidingMenu();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		view.setLayoutParams(params);
		setContentView(view);
	}

	/**
	 * A missing menu view goes unchecked here, unlike SlidingMenu's activity, which throws once
	 * onCreate ends without one.
	 */
	public void setBehindContentView(int layoutResID) {
		setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		attachSlidingMenu();
	}

	@Override
	public <T extends View> T findViewById(int id) {
		T view = super.findViewById(id);
		if (view == null && mSlidingMenu != null) {
			view = mSlidingMenu.findViewById(id);
		}
		return view;
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
