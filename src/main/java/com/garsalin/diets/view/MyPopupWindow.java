package com.garsalin.diets.view;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A bubble anchored on a view. Subclasses build the content in onCreate; a touch outside closes
 * it.
 */
public class MyPopupWindow {

	protected final View anchor;
	private final PopupWindow window;
	private View root;
	private final WindowManager windowManager;

	public MyPopupWindow(View anchor) {
		this.anchor = anchor;
		// The popup uses the anchor's context; the window manager gives the screen width.
		this.window = new PopupWindow(anchor.getContext());
		this.windowManager = (WindowManager) anchor.getContext().getSystemService(android.content.Context.WINDOW_SERVICE);

		// A background drawable is set so outside touches dismiss the window. Transparent keeps
		// the content's own look.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);

		// Called from the constructor, so subclass field initialisers have not yet run when
		// onCreate executes.
		onCreate();
	}

	protected void onCreate() {
		// to be overridden in subclass
	}

	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	/** Shows the bubble centred on the anchor, above it, or below it when there is no room above. */
	public void showLikeQuickAction(int xOffset, int yOffset) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		// setContentView must have been called first. The unspecified measure gives the content's
		// natural size.
		root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();

		// Example: anchor centre 300, width 200, screen 480 gives min(200, 280) = 200. The offset
		// is added after clamping and can push the popup off screen.
		int xPos = Math.max(0, Math.min(anchorRect.centerX() - rootWidth / 2, screenWidth - rootWidth)) + xOffset;
		int yPos = anchorRect.top - rootHeight + yOffset;

		// When the popup is taller than the space above the anchor, it goes below.
		if (rootHeight > anchorRect.top) {
			yPos = anchorRect.bottom + yOffset;
		}

		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void dismiss() {
		window.dismiss();
	}
}
