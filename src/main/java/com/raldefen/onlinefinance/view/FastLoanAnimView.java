/*
 * Draws a circular progress gauge: a grey track circle, a gradient arc that grows toward the set
 * progress, an optional thin ring at baseRadius and an optional dot that travels around that ring.
 * Two background threads drive it through postInvalidate, one every 4 ms and one that also moves
 * the dot one degree per step, and each draw pass adds 4 degrees to the arc until it reaches its
 * target. The threads start in init, stop when the view leaves the window and start again when it
 * returns; stop() ends them so they do not restart. The view's size is fixed at twice baseRadius
 * plus padding on each side.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

/**
 * 一键借款动画
 *
 */
public class FastLoanAnimView extends View implements Runnable {

    /** 自定义属性，圆环半径 */
    private int baseRadius = 0;

    /** 内环最外线是否显示 */
    private boolean showRing = true;

    /** 当前转动角度 */
    private int currentSweep;

    /** 目标转动角度 */
    private int targetSweep;

    /** 进度 */
    private float progress = 0;

    /**
     * Both drawing threads loop while this is true. They start from the constructor, and stop()
     * or detaching from the window ends them.
     */
    private volatile boolean isRun = false;

    /** Set when detaching ended the threads, so attaching starts them again. */
    private boolean pausedByDetach = false;

    private Thread dotThread;
    private Thread repaintThread;

    /** 圆弧圆心x坐标 */
    private float centerX = 0;
    /** 圆弧圆心y坐标 */
    private float centerY = 0;
    /** 圆弧半径 */
    private int arcRadius = 0;

    /**
     * Margin around the ring inside the view; both the centre and the measured size include it.
     */
    private int padding = 20;
    /** 圆弧绘制区域 */
    private RectF arcRect;
    /** 圆弧画笔 */
    private Paint arcPaint;
    private Paint trackPaint;

    /** 圆点画笔 */
    private Paint dotPaint;

    /** 内环画笔 */
    private Paint innerRingPaint;

    /** 圆弧渐变色 */
    private LinearGradient arcGradient;

    /** 圆点坐标 */
    private float[] centerPoint;

    /** 旋转角度步调 */
    private float angle = 0;

    /** 是否显示圆点 */
    private boolean showDot = true;

    /**
     * Used for a left-to-right gradient across the arc's bounding box, going from the first colour
     * to the second.
     */
    int[] gradientColors = {Color.parseColor("#85FCD2"),
            Color.parseColor("#61D4EA")};

    private int ringColor = Color.parseColor("#EFF6F8");

    public FastLoanAnimView(Context context) {
        super(context);
        init();
    }

    public FastLoanAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.FastLoanAnimView);

        // Without the attribute the radius is a third of the screen width, so the view spans about
        // two thirds of the screen plus padding.
        baseRadius = ta.getDimensionPixelSize(
                R.styleable.FastLoanAnimView_flaBaseRadius,
                Tools.getScreenPixelsWidth(getContext()) / 3);
        ta.recycle();
        init();
    }

    /**
     * Attributes are not read here, so baseRadius stays 0.
     */
    public FastLoanAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 设置进度
     *
     * @param showRing 显示内环
     * @param showDot  显示圆点
     * @param progress 进度
     */
    public void setProgress(boolean showRing, boolean showDot, float progress) {
        this.showRing = showRing;
        this.showDot = showDot;
        this.progress = progress;
        // Progress is a fraction, so 0.5 gives a target sweep of 180 degrees; the arc is drawn
        // only when progress is above 0.
        this.targetSweep = (int) (360 * progress);
    }

    private void init() {

        // The circle's centre sits baseRadius plus padding from the top-left corner, the middle of
        // the measured square.
        centerX = baseRadius + padding;
        centerY = baseRadius + padding;

        // The progress arc runs 60 pixels inside the ring and the dot's path.
        arcRadius = baseRadius - 60;

        arcPaint = new Paint();
        arcPaint.setColor(ringColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(28);

        trackPaint = new Paint();
        trackPaint.setColor(Color.parseColor("#EEF5F7"));
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(28);

        innerRingPaint = new Paint();
        innerRingPaint.setColor(ringColor);
        innerRingPaint.setAntiAlias(true);
        innerRingPaint.setStyle(Paint.Style.STROKE);
        innerRingPaint.setStrokeWidth(4);

        dotPaint = new Paint();
        dotPaint.setColor(Color.GREEN);
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);
        // Set before the threads start so their loops do not exit at once.
        isRun = true;
        arcRect = new RectF(centerX - arcRadius, centerY - arcRadius, centerX
                + arcRadius, centerY + arcRadius);
        arcGradient = new LinearGradient(centerX - arcRadius, centerY,
                centerX + arcRadius, centerY, gradientColors, null,
                Shader.TileMode.CLAMP);
        dotThread = new Thread(this);
        dotThread.start();
        repaintThread = new Thread(runnable);
        repaintThread.start();

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The white fill covers the whole canvas on each frame before the circles are drawn.
        canvas.drawColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, arcRadius, trackPaint);

        // 绘制圆弧
        if (progress > 0) {
            arcPaint.setShader(arcGradient);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            // The arc grows 4 degrees per draw and is clamped at the target, so a target of 180 is
            // reached after 45 draws; a lower target takes effect at once through the clamp.
            currentSweep += 4;
            if (currentSweep >= targetSweep) {
                currentSweep = targetSweep;
            }
            // A start angle of 270 degrees puts the arc's start at the top of the circle, and it
            // sweeps clockwise.
            canvas.drawArc(arcRect, 270, currentSweep, false,
                    arcPaint);
        }

        // 绘制内环
        if (showRing) {
            canvas.drawCircle(centerX, centerY, baseRadius, innerRingPaint);
        }

        // centerPoint is set by the dot thread; the dot is drawn at that position with a radial
        // gradient of radius 14.
        if (showDot) {
            int centerColor = Color.parseColor("#54FDA8");
            RadialGradient rg = new RadialGradient(
                    centerPoint[0], centerPoint[1],
                    14,
                    Color.GREEN,
                    centerColor, Shader.TileMode.CLAMP);
            dotPaint.setShader(rg);
            canvas.drawCircle(centerPoint[0],
                    centerPoint[1],
                    14, dotPaint);
        }
    }

    @Override
    public void run() {
        while (isRun) {
            // The dot moves one degree per step; angle is never reset, and sine and cosine repeat
            // every 360 degrees.
            angle += 1;
            int sleepTime =10;
            try {
                if (showDot) {

                    centerPoint = getCirclePoint();
                    // The delay grows as the dot rises: y minus padding runs from 0 at the top to
                    // 2 × baseRadius at the bottom, so with baseRadius 300 the delay is 14 ms at
                    // the top and 0 at the bottom, raised to 1. The dot therefore moves faster
                    // near the bottom.
                    sleepTime = (int) ((baseRadius * 2.0f - (centerPoint[1] - padding)) * 0.024f);
                    if (sleepTime <= 0) {
                        sleepTime = 1;
                    }

                }
                Thread.sleep(sleepTime);
                postInvalidate();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This loop only redraws, every 4 ms, so the arc keeps growing smoothly whatever delay the dot
     * thread uses.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                while (isRun) {

                    Thread.sleep(4);
                    postInvalidate();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Clearing pausedByDetach means a later attach will not restart the threads.
     */
    public void stop() {
        this.isRun = false;
        this.pausedByDetach = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only if detaching stopped the threads; a thread still alive, for example still
        // in its sleep, is kept and sees isRun true again.
        if (pausedByDetach) {
            pausedByDetach = false;
            isRun = true;
            if (!dotThread.isAlive()) {
                dotThread = new Thread(this);
                dotThread.start();
            }
            if (!repaintThread.isAlive()) {
                repaintThread = new Thread(runnable);
                repaintThread.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only a running animation is marked as paused, so a view stopped with stop() stays
        // stopped.
        if (isRun) {
            isRun = false;
            pausedByDetach = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the parent's constraints: the view is always a square of 2 × (baseRadius +
        // padding), which is 640 pixels for baseRadius 300.
        setMeasuredDimension(baseRadius * 2 + padding * 2, baseRadius * 2
                + padding * 2);
    }

    private float[] getCirclePoint() {
        float[] positions = new float[2];
        double currentSpeed = Math.toRadians(angle);
        // Angle 0 puts the dot at the left edge and 90 at the top, so as angle grows the dot moves
        // clockwise on screen.
        float x = centerX - (float) (Math.cos(currentSpeed) * baseRadius);
        float y = centerY - (float) (Math.sin(currentSpeed) * baseRadius);
        positions[0] = x;
        positions[1] = y;

        return positions;
    }

}
