package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 挂在目标视图右上角的小红点：目标视图被包进一个 FrameLayout，红点叠在其上，初始隐藏。
 */
public class RedDotView extends View {

    private static final int DOT_SIZE_DP = 8;

    public RedDotView(Context context, View target) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#FF4040"));
        setBackground(dot);
        setVisibility(View.GONE);
        attach(target);
    }

    private void attach(View target) {
        int size = (int) (DOT_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
        FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END);
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            setLayoutParams(dotParams);
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setId(View.generateViewId());
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        container.addView(this, dotParams);
        parent.addView(container, index, targetParams);
    }

    /**
     * Margins of the dot inside the wrapper, in pixels.
     */
    public void setMargin(int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(left, top, right, bottom);
            setLayoutParams(params);
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
