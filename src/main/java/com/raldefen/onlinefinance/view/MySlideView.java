/*
 * A View subclass whose onDraw only calls View's own drawing, so it shows nothing beyond the
 * default View content.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class MySlideView extends View{
    private Paint sliderPaint,thumbPaint;
    private double valueOne,valueTwo,valueThree,valueFour,valueFive,valueSix;
    private boolean enabled;
    private Color startColor,endColor;

    /**
     * The one- and two-argument constructors call View directly rather than the three-argument
     * one, so only the latter runs initPaint.
     */
    public MySlideView(Context context) {
        super(context,null);
    }

    public MySlideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs,0);
    }

    public MySlideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }
}
