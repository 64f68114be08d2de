package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向进度条（下载进度等），画法见 GressView
 */
public class RateView extends GressView {

    public RateView(Context context) {
        super(context);
    }

    public RateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 背景颜色
     */
    public void setBackColor(int color) {
        backColor = color;
        backPaint.setColor(color);
        postInvalidate();
    }

    /**
     * 进度条的起止颜色
     */
    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        updateGradient();
        postInvalidate();
    }

    /**
     * @param maxValue 最大值
     * @param value    当前值
     */
    public void setRate(float maxValue, float value) {
        this.maxValue = maxValue;
        this.value = value;
        getRate();
    }
}
