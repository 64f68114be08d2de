/*
 * Runs the home-page banner carousel: a ViewPager that loops through ActiveBean images with an
 * indicator strip and timed auto-advance. The setBanners methods store the list and interval,
 * build one indicator per banner, and install an adapter that reports a very large page count and
 * maps each page to a banner by modulo. With a non-zero interval they also install a fixed-speed
 * scroller and start a Handler message chain that moves one page forward per interval. Touching
 * the pager pauses the chain until the finger lifts, and detaching from the window stops it. A
 * page-change listener moves the indicator highlight from lastIndex to currentIndex.
 */
package com.raldefen.onlinefinance.ui.activity.index.module;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.util.OnItemClickCallback;
import com.raldefen.onlinefinance.util.WebViewHelper;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 首页轮播图类
 */
public class MyImgScroll extends ViewPager {

    /**
     * Assigned only when at least two banners are given; buildIndicators and the adapter both read
     * it.
     */
    private List<ActiveBean> banners;
    /* 轮播时间间隔 毫秒 */
    private int intervalMs = 0;
    private FinalBitmap bitmapLoader;
    /**
     * Both indices are banner positions in the range 0 to size-1, not raw pager positions.
     */
    private int lastIndex = 0;
    private int currentIndex = 0;
    private OnItemClickCallback itemClickCallback;

    public MyImgScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * A list with fewer than two banners returns at once, leaving the adapter, indicators and
     * timer untouched, and a null list throws NullPointerException. An interval of 0 shows the
     * pages with no auto-advance.
     */
    public void setBanners(List<ActiveBean> banners, int intervalMs,
                           final LinearLayout indicators, final int indicatorItemLayout,
                           final int indicatorComponentId,
                           final int leftAnimateDrawable, final int rightAnimateDrawable) {
        if (banners.size() < 2) {
            return;
        }
        // The loader must exist before setAdapter, because instantiateItem uses it for every page.
        bitmapLoader = FinalBitmap.create(getContext());
        this.banners = banners;
        this.intervalMs = intervalMs;
        buildIndicators(indicators, indicatorItemLayout,
                indicatorComponentId, leftAnimateDrawable, rightAnimateDrawable);

        currentIndex = 0;
        lastIndex = 0;
        setAdapter(new BannerPagerAdapter(banners));

        if (intervalMs == 0 || this.banners.size() <= 1) {
            return;
        }

        // Hands this pager and a 700 value to FixedSpeedScroller, which sets how page changes
        // animate.
        FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
        // 设置Scroller参数
        scroller.injectIntoPager(this, 700);

        // 避免手动操作时自动轮播的干扰
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any action other than ACTION_UP cancels the pending advance, and ACTION_UP
                // schedules a new one a full interval later. Returning false lets the ViewPager
                // still handle the swipe.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startAutoPlay();
                } else {
                    stopAutoPlay();
                }
                return false;
            }
        });
        startAutoPlay();
    }

    /**
     * 带点击回调的轮播设置
     */
    public void setBannersWithCallback(List<ActiveBean> banners, int intervalMs,
                                       final LinearLayout indicators, final int indicatorItemLayout,
                                       final int indicatorComponentId,
                                       final int leftAnimateDrawable, final int rightAnimateDrawable, OnItemClickCallback itemClickCallback) {
        // The callback is stored before the size check, so it is kept even when the list is too
        // short to show.
        this.itemClickCallback = itemClickCallback;
        if (banners.size() < 2) {
            return;
        }
        bitmapLoader = FinalBitmap.create(getContext());
        this.banners = banners;
        this.intervalMs = intervalMs;
        buildIndicators(indicators, indicatorItemLayout,
                indicatorComponentId, leftAnimateDrawable, rightAnimateDrawable);

        currentIndex = 0;
        lastIndex = 0;
        setAdapter(new BannerPagerAdapter(banners));

        if (intervalMs == 0 || this.banners.size() <= 1) {
            return;
        }

        FixedSpeedScroller scroller = new FixedSpeedScroller(getContext());
        // 设置Scroller参数
        scroller.injectIntoPager(this, 700);

        // 避免手动操作时自动轮播的干扰
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startAutoPlay();
                } else {
                    stopAutoPlay();
                }
                return false;
            }
        });
        startAutoPlay();
    }


    /* 启动轮播循环 */
    private AtomicBoolean autoPlayScheduled = new AtomicBoolean(false);
    /**
     * Created on the constructing thread's looper. Each message moves the pager one page forward,
     * and since the adapter count is huge, it keeps moving right while the modulo mapping wraps
     * the banners.
     */
    private Handler autoPlayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int bannerCount = getAdapter().getCount();

            if (bannerCount == 2) {
                if (getCurrentItem() == 1) {
                    setCurrentItem(0);
                } else {
                    setCurrentItem(1);
                }
            } else {
                setCurrentItem(getCurrentItem() + 1);
            }

            // The flag must be cleared first, or startAutoPlay would see it set and not schedule
            // the next message, ending the chain.
            autoPlayScheduled.set(false);
            startAutoPlay();
            return true;
        }
    });

    /**
     * The flag prevents stacking: repeated calls, for example several ACTION_UP events, leave only
     * one pending message of what 0.
     */
    private void startAutoPlay() {
        if (!autoPlayScheduled.get()) {
            autoPlayScheduled.set(true);
            autoPlayHandler.sendMessageDelayed(autoPlayHandler.obtainMessage(0), intervalMs);
        }
    }

    /**
     * Clearing the flag and removing pending what-0 messages stops the chain until startAutoPlay
     * is called again.
     */
    private void stopAutoPlay() {
        autoPlayScheduled.set(false);
        autoPlayHandler.removeMessages(0);
    }

    /**
     * Once the pager leaves its window (the hosting screen is gone), the message chain stops, so
     * the handler no longer holds this view and its context.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopAutoPlay();
        super.onDetachedFromWindow();
    }

    private class BannerPagerAdapter extends PagerAdapter {

        final List<ActiveBean> banners;

        public BannerPagerAdapter(List<ActiveBean> banners) {
            this.banners = banners;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public int getCount() {
            // An empty list gives 0 pages and one banner gives 1 page. Two or more give
            // Integer.MAX_VALUE, so swiping right practically never reaches the end.
            if (banners.size() < 1) {
                return 0;
            } else {
                return banners.size() == 1 ? 1 : Integer.MAX_VALUE;
            }

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // For example, with 3 banners, pager position 7 shows banner 7 % 3 = 1.
            int dataPosition = position % banners.size();
            final ActiveBean banner = banners.get(dataPosition);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setAdjustViewBounds(true);
            imageView.setTag(banner);
            // The click reads the banner back from the tag and opens it through WebViewHelper. The
            // callback then gets the raw pager position, such as 7, not the banner index.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActiveBean ac = (ActiveBean) v.getTag();
                    WebViewHelper.activeUrlToView(getContext(), ac, false);
                    if (itemClickCallback != null) {
                        itemClickCallback.onBannerItemClick(position, ac);
                    }
                }
            });
            String url = banner.activitImgUrl;
            BitmapDisplayConfig config = bitmapLoader.loadDefautConfig();
            // Pages get 6 px rounded corners, and the default banner drawable is shown while
            // loading and if loading fails. The final scale type is CENTER_CROP.
            config.setCornerPx(6);
            // 如图加载失败尽量显示默认图
            config.setLoadfailBitmapRes(R.drawable.index_banner);
            config.setLoadingBitmapRes(R.drawable.index_banner);
            bitmapLoader.display(imageView, url, config);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            container.addView(imageView);
            return imageView;
        }
    }


    // 刷新指示器图片
    private void buildIndicators(final LinearLayout indicators, final int indicatorItemLayout,
                                 final int indicatorComponentId,
                                 final int leftAnimateDrawable, final int rightAnimateDrawable) {
        // With no indicator strip, no page-change listener is added either, so lastIndex and
        // currentIndex stay at 0.
        if (indicators == null) {
            return;
        }

        indicators.removeAllViews();
        if (banners.size() < 2) {
            indicators.setVisibility(View.GONE);
            return;
        }

        indicators.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        // One indicator per banner; inflating with a null parent means the item's root layout
        // params from XML are not kept.
        for (int i = 0, c = banners.size(); i < c; ++i) {
            View itemLayout = layoutInflater.inflate(indicatorItemLayout, null);
            indicators.addView(itemLayout);
        }
        // The item's component layout needs at least two children: child 0 is the active mark and
        // child 1 the inactive one. The first indicator starts active.
        View indicatorLayout = indicators.getChildAt(0);
        if (indicatorLayout != null) {
            RelativeLayout rLayoutAnimate = (RelativeLayout) indicatorLayout.findViewById(indicatorComponentId);
            View leftAnimate = rLayoutAnimate.getChildAt(0);
            View rightAnimate = rLayoutAnimate.getChildAt(1);

            rightAnimate.setVisibility(View.GONE);
            leftAnimate.setVisibility(View.VISIBLE);

        }
        // 切换页面时更新指示器
        OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (banners == null || indicators == null) {
                    return;
                }
                try {
                    // For example, with 4 banners, page 9 gives index 1. The previous indicator is
                    // switched to inactive and the new one to active, and any exception is logged
                    // rather than thrown.
                    currentIndex = position % banners.size();

                    RelativeLayout lastIndicatorComponentLayout = (RelativeLayout) indicators.getChildAt(lastIndex).findViewById(indicatorComponentId);
                    RelativeLayout currentIndicatorComponentLayout = (RelativeLayout) indicators.getChildAt(currentIndex).findViewById(indicatorComponentId);
                    View lastLeftAnimate = lastIndicatorComponentLayout.getChildAt(0);
                    View lastRightAnimate = lastIndicatorComponentLayout.getChildAt(1);
                    View currentLeftAnimate = currentIndicatorComponentLayout.getChildAt(0);
                    View currentRightAnimate = currentIndicatorComponentLayout.getChildAt(1);

                    lastLeftAnimate.setVisibility(View.GONE);
                    lastRightAnimate.setVisibility(View.VISIBLE);
                    currentLeftAnimate.setVisibility(View.VISIBLE);
                    currentRightAnimate.setVisibility(View.GONE);

                    lastIndex = currentIndex;

                } catch (Exception e) {
                    Logs.logE(e);
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        };
        // Each call adds another listener; clearing the indicator views does not remove listeners
        // added by earlier calls.
        addOnPageChangeListener(onPageChangeListener);
    }
}
