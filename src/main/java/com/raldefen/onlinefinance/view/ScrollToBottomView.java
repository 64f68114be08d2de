/*
 * A ScrollView that reports every scroll change and, after the finger lifts, whether scrolling is
 * still going on or has stopped. On ACTION_UP it records scrollY and polls every 10 ms. Each poll
 * that sees a new position reports onScrolling and polls again, and the first poll that sees no
 * change reports onScrollIdle and stops. It also offers checks for the top, the bottom and whether
 * a child is visible.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollToBottomView extends ScrollView {
    private static final long CHECK_DELAY_MS = 10;
    private int lastScrollY;
    private Runnable scrollCheckRunnable;
    private ScrollListener mListener;

    public interface ScrollListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);

        public void onScrollIdle();

        public void onScrolling();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public ScrollToBottomView(Context context) {
        super(context);
        init();
    }

    public ScrollToBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor turns off the vertical fading edge.
        setVerticalFadingEdgeEnabled(false);
        init();
    }

    public ScrollToBottomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scrollCheckRunnable = new Runnable() {
            @Override
            public void run() {
                int scrollY = getScrollY();
                // Example: the finger lifts at scrollY 300 and a fling reaches 340 after 10 ms, so
                // onScrolling is reported and another poll is posted. A later poll still at 340
                // reports onScrollIdle and ends the chain. If nothing moved, the first poll
                // reports idle.
                if (lastScrollY == scrollY) {
                    if (mListener != null) {
                        mListener.onScrollIdle();
                    }
                } else {
                    if (mListener != null) {
                        mListener.onScrolling();
                    }
                    lastScrollY = getScrollY();
                    postDelayed(scrollCheckRunnable, CHECK_DELAY_MS);
                }
            }
        };
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to ScrollView, so normal scrolling still works;
                // each lift starts its own poll chain.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastScrollY = getScrollY();
                    postDelayed(scrollCheckRunnable, CHECK_DELAY_MS);
                }
                return false;
            }
        });
    }

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.mListener = scrollListener;
    }

    public boolean isViewVisible(View view) {
        boolean visible;
        if (view == null)
            visible = false;
        else {
            Rect hitRect = new Rect();
            // getLocalVisibleRect overwrites hitRect, so the result is true whenever any part of
            // the view is not clipped away.
            getHitRect(hitRect);
            visible = view.getLocalVisibleRect(hitRect);
        }
        return visible;
    }

    public boolean isAtTop() {
        // The comparison also counts negative overscroll positions as the top.
        return getScrollY() <= 0;
    }

    public boolean isAtBottom() {
        // Needs at least one child. Example: with a last child whose bottom is 2000, no bottom
        // padding and a height of 800, this is true only at scrollY 1200.
        return getChildAt(getChildCount() - 1).getBottom()
                + getPaddingBottom() == getHeight() + getScrollY();
    }
}
