/*
 * Horizontally scrolling adapter view that places item views side by side and recycles those that
 * leave the viewport. All movement happens in onLayout: gestures from the GestureDetector and the
 * Scroller only change scrollPosition and request layout, then onLayout clamps it to 0 through
 * maxScrollX, takes dx from the previous mCurrentX, drops children pushed past either edge, fills
 * gaps from the adapter and places children from displayOffset. leftViewIndex and rightViewIndex
 * bracket the adapter positions of the attached children, so child i is adapter position
 * leftViewIndex + 1 + i, which taps and long presses rely on.
 */
package com.raldefen.onlinefinance.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.belvoria.util.log.Logs;

import java.util.LinkedList;
import java.util.Queue;

@SuppressLint("DrawAllocation")
public class HorizontalListView extends AdapterView<ListAdapter>{

	protected ListAdapter mAdapter;
	/**
	 * Adapter position just left of the first child; -1 means item 0 is attached or nothing is.
	 */
	private int leftViewIndex = -1;
	/**
	 * Next adapter position to add on the right, one past the last child.
	 */
	private int rightViewIndex = 0;
	/**
	 * Scroll offset as of the last layout pass; scrollPosition is the target for the next one.
	 */
	protected int mCurrentX;
	protected int scrollPosition;
	protected Scroller mScroller;
	/**
	 * Unknown until the last item is measured, so it stays at MAX_VALUE until then.
	 */
	private int maxScrollX = Integer.MAX_VALUE;
	/**
	 * Left coordinate of the first child, at or below 0 once scrolled.
	 */
	private int displayOffset = 0;
	/**
	 * Detached children, handed back to the adapter as convertView.
	 */
	private Queue<View> recycler = new LinkedList<View>();
	private OnItemSelectedListener onItemSelectedListener;
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	private boolean mDataChanged = false;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Shared by the constructor, reset and data changes; a new Scroller also drops any running
	 * fling.
	 */
	private synchronized void initView() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		mCurrentX = 0;
		scrollPosition = 0;
		maxScrollX = Integer.MAX_VALUE;
		mScroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	@Override
	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener listener) {
		onItemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		onItemLongClickListener = listener;
	}

	private DataSetObserver dataSetObserver = new DataSetObserver() {

		@Override
		public void onChanged() {
			synchronized (HorizontalListView.this) {
				// Only flags the change; onLayout rebuilds the children at the current offset.
				mDataChanged = true;
			}
			// Re-sets the same empty view so AdapterView updates its visibility for the new data.
			setEmptyView(getEmptyView());
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set starts over from offset 0.
			reset();
			invalidate();
			requestLayout();
		}

	};
	private GestureDetector gestureDetector;

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(dataSetObserver);
		reset();
	}

	private synchronized void reset() {
		initView();
		// Views removed here are not offered to the recycler.
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void setSelection(int position) {

	}

	@SuppressWarnings("deprecation")
	private void addAndMeasureChild(final View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		// Adding in layout without requesting layout avoids triggering another pass from inside
		// onLayout.
		addViewInLayout(child, viewPos, params, true);
		child.measure(
				MeasureSpec.makeMeasureSpec(getWidth(),
						MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(),
						MeasureSpec.AT_MOST));
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top,
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}

		// Children are rebuilt from item 0 with the old offset as the target; for example, an old
		// offset of 300 in a 400 px view fills items up to an edge past 700 and places them from
		// -300.
		if (mDataChanged) {
			int oldCurrentX = mCurrentX;
			initView();
			removeAllViewsInLayout();
			scrollPosition = oldCurrentX;
			mDataChanged = false;
		}

		// While a fling or smooth scroll runs, its current x becomes the target.
		if (mScroller.computeScrollOffset()) {
			int scrollx = mScroller.getCurrX();
			scrollPosition = scrollx;
		}

		// The target is clamped to 0 through maxScrollX and the scroller stops at either bound.
		if (scrollPosition <= 0) {
			scrollPosition = 0;
			mScroller.forceFinished(true);
		}
		if (scrollPosition >= maxScrollX) {
			scrollPosition = maxScrollX;
			mScroller.forceFinished(true);
		}

		// Negative when scrolling forward; mCurrentX 100 and scrollPosition 150 give -50, moving
		// children 50 px left.
		int dx = mCurrentX - scrollPosition;

		// Removal comes first so the fill edges come from remaining children, and positioning
		// applies dx once to all of them.
		removeNonVisibleChildren(dx);
		fillList(dx);
		positionChildren(dx);

		mCurrentX = scrollPosition;
		// Requests another layout each frame until the scroller finishes.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void fillList(final int dx) {
		int edge = 0;
		View child = getChildAt(getChildCount() - 1);
		if (child != null) {
			edge = child.getRight();
		}
		fillRight(edge, dx);

		edge = 0;
		child = getChildAt(0);
		if (child != null) {
			edge = child.getLeft();
		}
		fillLeft(edge, dx);
	}

	private void fillRight(int rightEdge, final int dx) {
		// Adds items while the right edge, after the shift, is still inside the width.
		while ((rightEdge + dx) < getWidth()
				&& rightViewIndex < mAdapter.getCount()) {
			View child = this.mAdapter.getView(rightViewIndex,
					recycler.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();

			if (rightViewIndex == (mAdapter.getCount() - 1)) {
				// For example, mCurrentX 0, a last-item edge of 1000 and width 400 give maxScrollX
				// 600.
				maxScrollX = mCurrentX + rightEdge - getWidth();
			}

			if (maxScrollX < 0) {
				// Content narrower than the view cannot scroll.
				maxScrollX = 0;
			}
			rightViewIndex++;
		}
	}

	private void fillLeft(int leftEdge, final int dx) {
		while ((leftEdge + dx) > 0 && leftViewIndex >= 0) {
			View child = this.mAdapter.getView(leftViewIndex,
					recycler.poll(), this);
			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			leftViewIndex--;
			// The first child's left moves left by the added width so positioning starts earlier.
			displayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleChildren(final int dx) {
		View child = getChildAt(0);
		// Children whose right edge would end at or before 0 leave on the left.
		while (child != null && (child.getRight() + dx) <= 0) {
			displayOffset += child.getMeasuredWidth();
			recycler.offer(child);
			removeViewInLayout(child);
			leftViewIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		// Children whose left edge would start at or past the width leave on the right.
		while (child != null && (child.getLeft() + dx) >= getWidth()) {
			recycler.offer(child);
			removeViewInLayout(child);
			rightViewIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionChildren(final int dx) {
		int childCount = getChildCount();
		if (childCount > 0) {
			displayOffset += dx;
			int left = displayOffset;
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth,
						child.getMeasuredHeight());
				left += childWidth;
			}
		}
	}

	public synchronized void smoothScrollToX(int x) {
		// Animates from the current target to x; onLayout then follows the scroller.
		mScroller.startScroll(scrollPosition, 0, x - scrollPosition, 0);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event goes only to the gesture detector, so children get no touch events directly;
		// taps reach them through onSingleTapConfirmed.
		boolean result = gestureDetector.onTouchEvent(ev);
		return result;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		synchronized (HorizontalListView.this) {
			// Velocity is negated because a leftward fling scrolls forward, and the fling is
			// bounded by 0 and maxScrollX.
			mScroller.fling(scrollPosition, 0, (int) -velocityX, 0, 0,
					maxScrollX, 0, 0);
		}
		requestLayout();

		return true;
	}

	protected boolean onDown(MotionEvent e) {
		// Stops any fling on touch; returning true lets the detector go on to detect scrolls and
		// flings.
		mScroller.forceFinished(true);
		return true;
	}

	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return HorizontalListView.this.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return HorizontalListView.this.onFling(e1, e2, velocityX,
					velocityY);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			// Hit-tests each child's bounds; with leftViewIndex 3, child 0 maps to adapter
			// position 4.
			Rect viewRect = new Rect();
			int childCount = HorizontalListView.this.getChildCount();
			for (int i = 0; i < childCount; i++) {
				try {
					View child = HorizontalListView.this.getChildAt(i);
					int left = child.getLeft();
					int right = child.getRight();
					int top = child.getTop();
					int bottom = child.getBottom();
					viewRect.set(left, top, right, bottom);
					if (viewRect.contains((int) e.getX(), (int) e.getY())) {
						if (onItemLongClickListener != null) {
							onItemLongClickListener.onItemLongClick(
									HorizontalListView.this, child, leftViewIndex
											+ 1 + i, mAdapter
											.getItemId(leftViewIndex + 1 + i));
						}
						break;
					}
				} catch (Exception ex) {
					Logs.logError("HeaderViewListAdapter--mOnItemLongClicked：",ex.toString());
				}

			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Keeps the parent from intercepting the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			synchronized (HorizontalListView.this) {
				// distanceX is positive when the finger moves left, which moves the target offset
				// forward.
				scrollPosition += (int) distanceX;
			}
			requestLayout();

			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Rect viewRect = new Rect();
			int childCount = HorizontalListView.this.getChildCount();
			for (int i = 0; i < childCount; i++) {
				try {
					View child = HorizontalListView.this.getChildAt(i);
					int left = child.getLeft();
					int right = child.getRight();
					int top = child.getTop();
					int bottom = child.getBottom();
					viewRect.set(left, top, right, bottom);
					// A hit notifies both the click and the selection listener, then stops at the
					// first matching child.
					if (viewRect.contains((int) e.getX(), (int) e.getY())) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(
									HorizontalListView.this, child, leftViewIndex
											+ 1 + i, mAdapter
											.getItemId(leftViewIndex + 1 + i));
						}
						if (onItemSelectedListener != null) {
							onItemSelectedListener.onItemSelected(
									HorizontalListView.this, child, leftViewIndex
											+ 1 + i, mAdapter
											.getItemId(leftViewIndex + 1 + i));
						}
						break;
					}
				} catch (Exception ex) {
					Logs.logError("HeaderViewListAdapter--mOnItemClicked：",ex.toString());
				}
			}
			// Always consumes the tap, hit or not.
			return true;
		}

	};
}
