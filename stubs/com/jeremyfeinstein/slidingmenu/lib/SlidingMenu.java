/*
 * Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served by
 * any registry). Own code written from this app's callers: a view that holds a menu ("behind") view under
 * the content view; toggle() slides the content aside to show the menu and back to hide it.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

	private View mMenu;
	private View mContent;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private float mBehindScrollScale;
	private Drawable mShadow;
	private int mShadowWidth;
	private boolean mClosing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts the content view on top, replacing the one before. */
	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content);
	}

	/** Puts the menu view behind the content, replacing the one before; it is hidden until toggled. */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0);
		menu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** Width of the content left in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	/** How far the hidden menu sits shifted left, as a share of its width. */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		requestLayout();
	}

	/** Shows the menu when the content is in sight, else shows the content again. */
	public void toggle() {
		// The menu shows or hides at once here, unlike SlidingMenu, whose toggle() slides the
		// content across in an animation.
		mMenuShowing = !mMenuShowing;
		if (mMenu != null) {
			mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		}
		requestLayout();
		invalidate();
	}

	private int menuWidth(int width) {
		return Math.max(0, width - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int h = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h);
		}
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth(width), MeasureSpec.EXACTLY), h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int menuWidth = menuWidth(width);
		if (mMenu != null) {
			int left = mMenuShowing ? 0 : -(int) (menuWidth * mBehindScrollScale);
			mMenu.layout(left, 0, left + menuWidth, height);
		}
		if (mContent != null) {
			int left = mMenuShowing ? menuWidth : 0;
			mContent.layout(left, 0, left + width, height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mMenuShowing && mShadow != null && mContent != null && mShadowWidth > 0) {
			int left = mContent.getLeft();
			mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadow.draw(canvas);
		}
	}

	// While the menu shows, a tap on the part of the content still in sight closes the menu.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuShowing && mContent != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& ev.getX() >= mContent.getLeft()) {
			mClosing = true;
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mClosing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			mClosing = false;
			if (mMenuShowing) {
				toggle();
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
			mClosing = false;
		}
		return true;
	}
}
