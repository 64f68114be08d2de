/*
 * Abstract horizontal progress bar: a backColor rectangle with a gradient-filled rectangle over it
 * whose width is rate times the content width. Subclasses set value and maxValue and call getRate,
 * which recomputes rate and schedules a redraw. onLayout records the padded content size, and
 * onDraw rebuilds the rectangles and gradient for the current size before drawing. updateGradient
 * rebuilds the gradient from the current colours once a usable width is known.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;

/**
 * 功能描述： 进度条view
 */
public abstract class GressView extends View {

    /**
     * Fraction of the bar to fill; 0.5 matches the 50 of 100 defaults, and it is not clamped, so
     * value 150 with maxValue 100 gives 1.5.
     */
    protected float rate = 0.5f;//存储进度值比例
    protected float maxValue = 100f;//最大值
    protected float value = 50f;//当前值
    protected Paint backPaint;
    /**
     * 起始颜色，结束颜色，背景颜色
     */
    protected int startColor, endColor, backColor;

    private int mWidth, mHeight;
    private float mRadius;
    private Paint mPaint;
    private RectF backRect;
    private RectF progressRect;

    private LinearGradient gradient;

    public GressView(Context context) {
        this(context, null, 0);
    }

    public GressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GressView(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is not passed to super; it is only the defStyleAttr for reading the attributes.
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GressView, defStyle, 0);
        startColor = typedArray.getColor(R.styleable.GressView_gressStartColor, Color.GRAY);//灰色
        endColor = typedArray.getColor(R.styleable.GressView_gressEndColor, Color.WHITE);//白色
        backColor = typedArray.getColor(R.styleable.GressView_gressBackColor, Color.GRAY);//默认是灰色
        typedArray.recycle();

        initPaint();

    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The background colour is copied into backPaint here, so a later change to backColor does
        // not alter backPaint's colour.
        backPaint.setColor(backColor);
        mPaint.setAntiAlias(true);
        backPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The rect and gradient are built on the first draw that has a positive width; after that
        // they are rebuilt whenever the size changes.
        initRects();

        // Runs on each draw, so a new rate takes effect at the next frame; for example, width 200
        // and rate 0.3 give a fill from 0 to 60.
        updateProgressRect();

        canvas.save();

        if (gradient == null || mPaint == null ||
                backRect == null || backPaint == null) {
            return;
        }

        mPaint.setShader(gradient);
        canvas.drawRect(backRect, backPaint);
        canvas.drawRect(progressRect, mPaint);

        canvas.restore();
    }

    private void initRects() {
        if (backRect == null || !(backRect.width() > 0)
                || backRect.width() != mWidth || backRect.height() != mHeight) {
            backRect = new RectF(0, 0, mWidth, mHeight);
            mRadius = backRect.height() / 2;
            // The gradient spans the full content width rather than the filled part, so at rate
            // 0.5 the fill ends at the colour halfway between startColor and endColor.
            gradient = new LinearGradient(0, 0, mWidth, 0, startColor, endColor, Shader.TileMode.MIRROR);
        }
    }

    protected void updateGradient(){
        // 界面未布局（宽度过小）时不更新
        if (mWidth > 10){
            // Only widths above 10 px rebuild the gradient, so calls made before layout leave it
            // unchanged.
            gradient = new LinearGradient(0, 0, mWidth, 0, startColor, endColor, Shader.TileMode.MIRROR);
        }
    }

    private void updateProgressRect() {
        if (progressRect == null) {
            progressRect = new RectF(0, 0, rate * mWidth, mHeight);
        } else {
            progressRect.set(0, 0, rate * mWidth, mHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Content size excludes padding on each side.
        mWidth = right - left - getPaddingLeft() - getPaddingRight();
        mHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        // Schedules a redraw so onDraw sees the new size.
        postInvalidate();
    }

    protected final void getRate(){

        // maxValue must be positive; 0 gives an infinite or NaN rate.
        rate = value * 1.0f / maxValue;

        postInvalidate();
    }
}
