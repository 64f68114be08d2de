/*
 * Lays out only its first child, centring it on the point given to setCenter by the child's
 * measured size. Other children get no layout call from onLayout, and until setCenter is called
 * the centre is (0, 0).
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 气泡效果布局，第一个子View以指定点为中心摆放
 */
public class BubbleLayout extends FrameLayout {
    private int centerX;
    private int centerY;

    public BubbleLayout(Context context) {
        super(context);
    }


    public void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View view = getChildAt(0);
        if (view != null && view.getVisibility() != View.GONE) {
            int measuredWidth = view.getMeasuredWidth();
            int measuredHeight = view.getMeasuredHeight();
            // For a 51 by 30 child centred on (100, 200): left is (int) 74.5 = 74, right is (int)
            // 125.5 = 125, top is 185 and bottom is 215, so the width stays 51.
            int left = (int) (centerX - measuredWidth / 2f);
            int top = (int) (centerY - measuredHeight / 2f);
            int right = (int) (measuredWidth / 2f + centerX);
            int bottom = (int) (measuredHeight / 2f + centerY);
            view.layout(left, top, right, bottom);
        }
    }
}
