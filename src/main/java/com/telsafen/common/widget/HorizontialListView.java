package com.telsafen.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list whose items sit side by side and scroll horizontally (drag or fling). Tapping an item
 * reports it to the OnItemClickListener.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = false;
	// How far the row is scrolled to the left, in pixels.
	private int mOffset = 0;
	private int mMaxOffset = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			// A full invalidation returns to the start. onChanged keeps the offset, which the next
			// layout clamps.
			mOffset = 0;
			requestLayout();
		}
	};

	public HorizontialListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontialListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mOffset = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		requestLayout();
	}

	/**
	 * No item is kept selected in this list.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * Scrolls the item at the position to the left edge, as far as the row allows.
	 */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			mScroller.forceFinished(true);
			// Turns the child's on-screen left into its position in the row. With padding 10,
			// offset 50 and the child's left at 110, the new offset is 150, which onLayout then
			// clamps. Before the first layout there are no children, so the call is ignored.
			mOffset = getChildAt(position).getLeft() + mOffset - getPaddingLeft();
			requestLayout();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Children are rebuilt only when the data or size changed. Scrolling alone just moves
		// them.
		if (mDataChanged || changed) {
			fillList();
			mDataChanged = false;
		}
		// A running fling advances one step per layout pass.
		if (mScroller.computeScrollOffset()) {
			mOffset = mScroller.getCurrX();
		}
		// Keeps drags and flings within the row: 0 up to mMaxOffset.
		mOffset = Math.max(0, Math.min(mOffset, mMaxOffset));

		int x = getPaddingLeft() - mOffset;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}

		// Posts another layout while the fling runs, which animates it. This stops once the
		// scroller finishes.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/**
	 * Builds and measures one child per adapter item and works out how far the row can scroll.
	 */
	private void fillList() {
		// One view per adapter item, built without recycling, so child index equals adapter
		// position.
		removeAllViewsInLayout();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		int total = 0;
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					// Without params, an item takes its own width and the full height.
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, params.width),
						getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, params.height));
				total += child.getMeasuredWidth();
			}
		}
		// Items totalling 900 px in a 600 px wide row give 300. A row narrower than the view gives
		// 0, so it doesn't scroll.
		mMaxOffset = Math.max(0, total - width);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children get the event first. The detector still sees every event, even ones a child
		// handled.
		return mGesture.onTouchEvent(ev) || handled;
	}

	private final GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops a running fling.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which grows the offset and moves
			// the items left.
			mOffset += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Velocity is negated because the offset grows opposite to the finger's direction. The
			// bounds keep the fling within 0..mMaxOffset.
			mScroller.fling(mOffset, 0, (int) -velocityX, 0, 0, mMaxOffset, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// Child index i is the adapter position, since fillList adds every item in
					// order.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
