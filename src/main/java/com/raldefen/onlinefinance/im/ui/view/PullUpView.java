/*
 * A pull-down panel that stacks a loading view (child 0, added in code) above a ListView (child 1,
 * from XML) and moves both together. Touches go through a GestureDetector. While the list is
 * scrolled to its top, a downward drag shifts both children by 0.6 of the finger distance through
 * moveBy. On release, a header pulled below the top edge is animated by FlingRunnable back to
 * offset 0, which switches state to REFRESHING and calls onRefresh. Otherwise, or after closeView,
 * it is animated up until hidden. currentOffset, targetOffset and state are shared between the
 * touch path and the animation frames.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.im.controller.listener.RefreshListener;

/**
 * Relies on child 0 being the inflated loading view and child 1 being the ListView; most methods
 * index children directly and never check the count.
 */
public class PullUpView extends LinearLayout {

    /**
     * 头部视图的高度
     */
    public static int headerHeight = 0;
    /**
     * 拖动距离的缩放比例
     */
    public static final double dragRatio = 0.6;
    /*
     * 向上刷新view锁定保留的高度
     */
    public static int refreshPosition = 0;
    /**
     * Length in milliseconds handed to Scroller.startScroll, for both the settle-to-refresh and
     * the collapse animations.
     */
    private static final int animDuration = 800;
    /**
     * 容器的刷新状态
     */
    private STATE state;
    /**
     * 头部视图当前的顶部位置
     */
    private int currentOffset;
    private boolean touchHandled = false;
    /**
     * 是否可以拖拽
     */
    private boolean canScroll = true;
    /**
     * 拖动停靠到某个位置后，继续到指定位置所需要的偏移，当前是为了实施回弹效果
     */
    private int targetOffset;
    /**
     * One runner is reused, so starting a new fling cancels the frames still pending from the
     * previous one.
     */
    private FlingRunnable flingRunner;
    /**
     * Light gray paint for the vertical line drawn in dispatchDraw.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 实现顶部滑动的关键类
     */
    private GestureDetector mDetector;
    /**
     * 上拉加载数据监听回调事件
     */
    private RefreshListener refreshListener;
    /**
     * Set only in onFinishInflate, so it stays null for a view built in code; onLayout checks for
     * null but the touch paths do not.
     */
    private ListView mListView;
    /**
     * 是否自动下拉加载
     */
    private boolean autoLoading;

    public PullUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor neither setup nor the loading view runs, so the preview shows only
        // the XML children.
        if (!isInEditMode()) {
            init();
            addLoadingView(context);
        }
    }

    public PullUpView(Context context) {
        super(context);
        init();
        addLoadingView(context);
    }

    private void init() {
        headerHeight = getResources().getDimensionPixelSize(R.dimen.dip60);
        setDrawingCacheEnabled(false);
        setClipChildren(false);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        mDetector = new GestureDetector(getContext(), new ScrollGestureListener());
        mDetector.setIsLongpressEnabled(true);
        flingRunner = new FlingRunnable(getContext());
        state = STATE.CLOSE;
        // The header starts one full height above the top edge, with the list at 0. moveBy's snap
        // branch and the UP check in dispatchTouchEvent both compare against this position.
        currentOffset = -headerHeight;

        autoLoading = true;

        mPaint.setColor(0xffdadadd);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() > 0) {
            canvas.save();
            // The line runs from the top centre down to the header's top edge, so it is visible
            // only while the header is pulled below 0.
            canvas.drawLine(getWidth() / 2 - 1, 0, 1 + getWidth() / 2, getChildAt(0).getTop(), mPaint);
            canvas.restore();
        }
    }

    /**
     * 添加加载视图
     *
     * @param context
     */
    private void addLoadingView(Context context) {
        // With a null root the layout's own root parameters are dropped, but onLayout places this
        // view explicitly anyway.
        View footView = LayoutInflater.from(context).inflate(R.layout.ui_pull_up_layout, null);
        ImageView iv = (ImageView) footView.findViewById(R.id.imageView);
        AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
        if (ad != null) {
            // The frame animation starts at construction, not when the header is revealed.
            ad.start();
        }
        // The constructor runs before any XML children are added, so this view becomes child 0 and
        // the first XML child becomes child 1.
        addView(footView);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The first XML child must be a ListView, or this cast throws.
        mListView = (ListView) getChildAt(1);
    }

    public boolean getAutoLoading() {
        return this.autoLoading;
    }

    public void setAutoLoading(boolean autoLoading) {
        this.autoLoading = autoLoading;
    }

    /**
     * Positions set by LinearLayout are replaced so a relayout keeps the dragged offset. With
     * headerHeight 60 and currentOffset -60, the header spans -60..0 and the list starts at 0.
     * With currentOffset 30, the header spans 30..90 and the list starts at 90.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int childTop = currentOffset;
        int childW = getMeasuredWidth();
        getChildAt(0).layout(0, childTop, childW, childTop + headerHeight);
        int childH = getMeasuredHeight() + currentOffset + headerHeight;
        if (mListView != null) {
            // childH - childTop - headerHeight reduces to the measured height, so the list is
            // always as tall as the container and only its top is shifted.
            mListView.layout(0, 0, childW, childH - childTop - headerHeight);
            mListView.offsetTopAndBottom(childTop + headerHeight);
        }
    }

    /**
     * A positive disY moves both children up and a negative one moves them down; currentOffset
     * follows child 0's top after each move. When isSmoth is true, the move is clamped so it stops
     * at targetOffset.
     */
    private boolean moveBy(float disY, boolean isSmoth) {
        if (disY != 0) {
            // An upward step while the header is already fully hidden pins it there and marks the
            // panel CLOSE. The offset applied is top + headerHeight, which is 0 here.
            if (disY > 0 && getChildAt(0).getTop() == -headerHeight) {
                currentOffset = -headerHeight;
                float toPosition = getChildAt(0).getTop() + headerHeight;
                getChildAt(0).offsetTopAndBottom((int) -toPosition);
                getChildAt(1).offsetTopAndBottom((int) -toPosition);
                state = STATE.CLOSE;
            } else {
                if (isSmoth) {
                    if (disY > 0) {
                        // For example, with top 20, targetOffset 0 and disY 30, the step is cut to
                        // 20, so the header lands exactly on 0.
                        if (getChildAt(0).getTop() - disY <= targetOffset) {// 不超过目标位置
                            disY = getChildAt(0).getTop() - targetOffset;
                        }
                        getChildAt(0).offsetTopAndBottom((int) -disY);
                        getChildAt(1).offsetTopAndBottom((int) -disY);
                        currentOffset = getChildAt(0).getTop();
                        // Landing exactly on refreshPosition during SCROLL_TO_REFRESH is what
                        // starts the refresh.
                        if (currentOffset == 0 && targetOffset == refreshPosition &&
                                state == STATE.SCROLL_TO_REFRESH) {
                            startRefreshing();
                        }
                        invalidate();
                    } else {
                        if (getChildAt(0).getTop() - disY >= targetOffset) {// 不超过目标位置
                            disY = getChildAt(0).getTop() - targetOffset;
                        }
                        getChildAt(0).offsetTopAndBottom((int) -disY);
                        getChildAt(1).offsetTopAndBottom((int) -disY);
                        currentOffset = getChildAt(0).getTop();
                        // In the INIT state, arriving at refreshPosition from above calls
                        // onLoadMore instead of onRefresh.
                        if (currentOffset == 0 && targetOffset == refreshPosition && state == STATE.INIT) {
                            if (refreshListener != null) {
                                refreshListener.onLoadMore();
                            }
                        }
                        invalidate();
                    }
                } else {
                    // Finger drags are not clamped; dragRatio has already scaled them in onScroll.
                    getChildAt(0).offsetTopAndBottom((int) -disY);
                    getChildAt(1).offsetTopAndBottom((int) -disY);
                    currentOffset = getChildAt(0).getTop();
                    if (disY < 0 && getChildAt(0).getTop() <= 0 && getChildAt(0).getTop() - disY >= 0) {
                        float disY2 = getChildAt(0).getTop() - disY;

                    }
                    invalidate();
                }
            }
        }
        return true;
    }

    /**
     * Drives moveBy frame by frame from a Scroller running from 0 to deltaY, posting itself on
     * this view until the scroll ends.
     */
    class FlingRunnable implements Runnable {
        private Scroller mScroller;
        private int mLastFlingY;

        public FlingRunnable(Context context) {
            mScroller = new Scroller(context);
        }

        @Override
        public void run() {
            boolean more = mScroller.computeScrollOffset();
            int y = mScroller.getCurrY();
            // The step is the previous position minus the current one. For a scroll from 0 to -90
            // that passes y = -30, the step is 0 - (-30) = 30, so moveBy lifts the children by 30.
            int delta = mLastFlingY - y;
            if (more) {
                moveBy(delta, true);
                mLastFlingY = y;
                post(this);
            } else {
                removeCallbacks(this);
                // Once the collapse animation ends, SCROLL_TO_CLOSE settles into CLOSE.
                if (state == STATE.SCROLL_TO_CLOSE) {
                    state = STATE.CLOSE;
                }
            }
        }

        public void startFling(int deltaY, int duration) {
            // A zero distance becomes -1, so moveBy still receives a nonzero step and runs its
            // arrival checks.
            if (deltaY == 0) deltaY = deltaY - 1;
            // Pending frames are removed and mLastFlingY is reset so that deltas match the new
            // scroll, which starts at 0.
            removeCallbacks(this);
            mLastFlingY = 0;
            mScroller.startScroll(0, 0, 0, deltaY, duration);
            post(this);
        }
    }


    /**
     * 释放面板，如果超出某个高度，则停留至此高度
     */
    private boolean release() {
        // A header top below the container's top edge settles at the refresh position; any smaller
        // pull collapses.
        if (getChildAt(0).getTop() > 0) {
            scrollToRefresh();
        } else {
            scrollToHeader();
        }
        invalidate();
        return true;
    }

    /**
     * 手指抬起且滑动超出某个高度，让视图沉淀到刷新位置
     */
    private void scrollToRefresh() {
        state = STATE.SCROLL_TO_REFRESH;
        targetOffset = refreshPosition;
        // The distance -top lifts the header from its current top to 0, e.g. -90 for a top of 90.
        flingRunner.startFling(-getChildAt(0).getTop(), animDuration);
    }

    /**
     * 开始刷新
     */
    public void startRefreshing() {
        // Public, so callers can also enter REFRESHING directly; the next touch in this state
        // starts a collapse.
        state = STATE.REFRESHING;
        if (refreshListener != null) {
            refreshListener.onRefresh();//下拉刷新
        }
    }

    /**
     * 回到初始状态
     */
    public void closeView() {
        // Collapses the header and hides footer dividers when the list has no items of its own.
        state = STATE.SCROLL_TO_CLOSE;
        hideFooterDividers();
        /** 收缩隐藏view*/
        scrollToHeader();
    }

    public void hideFooterDividers() {
        // Equal counts mean the adapter holds nothing beyond header and footer views.
        if (mListView.getCount() == mListView.getHeaderViewsCount() + mListView
                .getFooterViewsCount()) {
            mListView.setFooterDividersEnabled(false);
        }
    }

    /**
     * 收起头部视图，回到初始位置
     */
    public void scrollToHeader() {
        targetOffset = -headerHeight;
        // Moves up by one header height, and the clamp stops it at -headerHeight; this covers any
        // start between -headerHeight and 0.
        flingRunner.startFling(-headerHeight, animDuration);
    }

    /**
     * 是否允许滚动
     *
     * @param b
     */
    public void setCanScroll(boolean b) {
        // When false, onScroll reports the gesture as consumed without moving anything.
        canScroll = b;
    }

    /**
     * 下拉刷新事件监听
     *
     * @param listener
     */
    public void setRefreshListioner(RefreshListener listener) {
        this.refreshListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (state == STATE.REFRESHING) {// 如果正在刷新状态，则返回起始位置
            // The state stays REFRESHING until the collapse reaches the top and moveBy sets CLOSE,
            // so each event in between restarts the fling.
            scrollToHeader();
            handled = super.dispatchTouchEvent(event);
        } else if (state == STATE.INIT) {
            // INIT sends events straight to the children, bypassing the gesture detector.
            handled = super.dispatchTouchEvent(event);
        } else {
            boolean result = mDetector.onTouchEvent(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // This is negative for any touch below this view's top, so the check below is
                    // true for almost every move.
                    float disY = 0 - event.getY();
                    if (result && getChildAt(1).getTop() > 0 && disY < 0) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                        // While the header is pulled and the detector consumed the move, the list
                        // receives a CANCEL and drops its own scroll or press handling.
                        event.setAction(MotionEvent.ACTION_CANCEL);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Checks whether the finger lifted inside the list's current vertical bounds.
                    boolean isInner = getChildAt(1).getTop() <= event.getY() && event.getY() <=
                            getChildAt(1)
                                    .getBottom();//是否位于内部ListView区域
                    // If the lift was outside the list, or the header is displaced, the UP is
                    // consumed by release and never reaches the children.
                    if (!isInner || getChildAt(0).getTop() != -headerHeight) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return release();
                    } else {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return super.dispatchTouchEvent(event);
                    }
            }
            handled = super.dispatchTouchEvent(event);
        }
        return handled;
    }


    public enum STATE {REFRESHING, SCROLL_TO_REFRESH, SCROLL_TO_CLOSE, INIT, MORE, CLOSE}

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float disX, float disY) {
            if (canScroll) {
                // GestureDetector reports the previous y minus the current y. A finger moving down
                // 10 px gives -10, which scales to -6, and the header moves down 6.
                float scrollY = (float) (dragRatio * disY);
                // The list counts as at its top when it is empty, or when its first item is
                // visible with its top edge at 0.
                boolean legalView = mListView.getCount() == 0 || mListView.getFirstVisiblePosition() == 0 && (mListView.getChildAt(0)) != null && mListView
                        .getChildAt(0).getTop() == 0;
                // Since && binds tighter than ||, this moves on a downward drag at the list top,
                // or in any direction once the header is out.
                if (scrollY < 0 && legalView || getChildAt(0).getTop() > -headerHeight) {
                    moveBy(scrollY, false);
                    return true;
                }

                return false;
            } else {
                return true;
            }
        }
    }
}
