/*
 * A Scroller whose scrolls always run for a fixed duration, swapped into a ViewPager's private
 * mScroller field by reflection so that page changes animate at that speed.
 */
package com.raldefen.onlinefinance.ui.activity.index.module;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 描述 该类可设置viewpager切换速度
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Duration in milliseconds for every scroll; 500 until changed.
     */
    private int mDuration = 500;
    Context context;

    public FixedSpeedScroller(Context context) {
        super(context);
        this.context = context;
    }

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.context = context;
    }

    /**
     * Sets the duration, then replaces the pager's scroller; if the field lookup or write throws,
     * the exception is swallowed and the pager keeps its own scroller.
     */
    public void injectIntoPager(ViewPager viewPager, int duration) {
        try {
            Field mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            setScrollDuration(duration);
            mScroller.set(viewPager, this);
        }
        catch (Exception e) {
        }
    }

    @Override
    public void startScroll (int startX , int startY , int dx , int dy , int duration){
        // Ignore received duration, use fixed one instead
        super.startScroll(startX,startY,dx,dy,mDuration);
    }

    /**
     * The four-argument form is routed to the same fixed duration.
     */
    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    public void setScrollDuration(int duration) {
        this.mDuration = duration;
    }

    public int getScrollDuration() {
        return this.mDuration;
    }

}
