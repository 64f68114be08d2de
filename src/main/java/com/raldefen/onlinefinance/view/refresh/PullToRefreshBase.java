package com.raldefen.onlinefinance.view.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新容器：顶部是刷新头，下面是可刷新的控件（由子类创建）。
 * 可刷新控件到顶时继续下拉露出刷新头，拉过刷新头高度松手即开始刷新，
 * 刷新结束由 completeRefresh 收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        /**
         * 下拉刷新
         */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /**
         * 上拉加载
         */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float OFFSET_RADIO = 0.5f;

    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    private final LinearLayout headerLayout;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final int headerHeight;
    private final int touchSlop;
    protected T mRefreshableView;

    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private int state = STATE_RESET;
    private float lastMotionY = -1;
    private boolean isHandledTouchEvent = false;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (50 * getResources().getDisplayMetrics().density);

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        headerText = new TextView(context);
        headerText.setTextColor(Color.parseColor("#FF999999"));
        headerText.setTextSize(13);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        headerText.setPadding(pad, 0, 0, 0);
        headerLayout.addView(headerProgress);
        headerLayout.addView(headerText);
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        setState(STATE_RESET);
        setHeaderOffset(0);
    }

    /**
     * 创建可刷新的控件
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * 可刷新控件是否已滚到顶（可以下拉）
     */
    protected abstract boolean isReadyForPullDown();

    /**
     * 可刷新控件是否已滚到底（可以上拉）
     */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        this.pullRefreshEnabled = pullRefreshEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        this.pullLoadEnabled = pullLoadEnabled;
    }

    public boolean isPullLoadEnabled() {
        return pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        this.scrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    public boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /**
     * 刷新结束，收起刷新头
     *
     * @param hasMoreData false 时不再允许下拉（没有更多数据了）
     */
    public void completeRefresh(boolean hasMoreData) {
        setState(STATE_RESET);
        setHeaderOffset(0);
        pullRefreshEnabled = hasMoreData;
    }

    /**
     * 上拉加载时由子类调用
     */
    protected void startLoading() {
        if (refreshListener != null && state != STATE_REFRESHING) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!pullRefreshEnabled || state == STATE_REFRESHING) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            isHandledTouchEvent = false;
            return false;
        }
        if (action != MotionEvent.ACTION_DOWN && isHandledTouchEvent) {
            return true;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                isHandledTouchEvent = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = event.getY() - lastMotionY;
                if (deltaY > touchSlop && isReadyForPullDown()) {
                    lastMotionY = event.getY();
                    isHandledTouchEvent = true;
                }
                break;
        }
        return isHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = event.getY();
                isHandledTouchEvent = false;
                return isReadyForPullDown() && pullRefreshEnabled;
            case MotionEvent.ACTION_MOVE: {
                if (lastMotionY < 0) {
                    lastMotionY = event.getY();
                }
                float deltaY = event.getY() - lastMotionY;
                lastMotionY = event.getY();
                if (pullRefreshEnabled && state != STATE_REFRESHING) {
                    int offset = (int) Math.max(0, getHeaderOffset() + deltaY * OFFSET_RADIO);
                    setHeaderOffset(offset);
                    setState(offset >= headerHeight ? STATE_RELEASE_TO_REFRESH
                            : offset > 0 ? STATE_PULL_TO_REFRESH : STATE_RESET);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isHandledTouchEvent = false;
                lastMotionY = -1;
                if (state == STATE_RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setState(STATE_REFRESHING);
                    setHeaderOffset(headerHeight);
                    if (refreshListener != null) {
                        refreshListener.onPullDownToRefresh(this);
                    }
                } else if (state != STATE_REFRESHING) {
                    setState(STATE_RESET);
                    setHeaderOffset(0);
                }
                return true;
        }
        return false;
    }

    private int headerOffset;

    private int getHeaderOffset() {
        return headerOffset;
    }

    /**
     * 刷新头露出的高度：0 完全藏起，headerHeight 完全露出
     */
    private void setHeaderOffset(int offset) {
        headerOffset = offset;
        setPadding(getPaddingLeft(), offset - headerHeight, getPaddingRight(), getPaddingBottom());
    }

    private void setState(int newState) {
        state = newState;
        switch (newState) {
            case STATE_PULL_TO_REFRESH:
                headerProgress.setVisibility(GONE);
                headerText.setText("下拉加载更多");
                break;
            case STATE_RELEASE_TO_REFRESH:
                headerProgress.setVisibility(GONE);
                headerText.setText("松开加载更多");
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(VISIBLE);
                headerText.setText("正在加载...");
                break;
            default:
                headerProgress.setVisibility(GONE);
                headerText.setText("下拉加载更多");
                break;
        }
    }
}
