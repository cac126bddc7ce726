/*
 * Stand-in for the Socialize SDK's com.socialize.ui.actionbar.ActionBarOptions (a social and sign-in
 * service no registry serves). Own code written from this app's callers: how ActionBarUtils wraps a layout.
 */
package com.socialize.ui.actionbar;

import android.graphics.Color;

public class ActionBarOptions {

	private boolean mAddScrollView = true;
	private int mAccentColor = Color.DKGRAY;

	/** Whether the wrapped layout goes in a ScrollView. */
	public void setAddScrollView(boolean addScrollView) {
		mAddScrollView = addScrollView;
	}

	public boolean isAddScrollView() {
		return mAddScrollView;
	}

	/** Background colour of the bar. */
	public void setAccentColor(int color) {
		mAccentColor = color;
	}

	public int getAccentColor() {
		return mAccentColor;
	}
}
