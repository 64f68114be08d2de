/*
 * Draws a rounded track and a progress fill that slides toward a target width. A background thread
 * moves the fill one pixel every 5 ms toward the target and requests a redraw, while draw paints
 * both bars inset by a 12 px padding. setPercentage turns a fraction into a target width, using
 * the line width measured in onMeasure. The thread is started in every constructor, ended on
 * detach and started again on attach.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;

public class SeekBarAnimView extends View implements Runnable {
    private final int padding = 12;
    private final int step = 1;
    private int progressWidth;
    private int progressColor;
    private int lineColor;
    private int lineHeight;
    private int targetWidth;
    private int cornerRadius;
    private Paint paint;
    private RectF backgroundRect;
    private RectF progressRect;
    private int viewWidth;
    private int lineWidth;
    /**
     * Once stop clears this flag it is never set back, so any later thread exits at once.
     */
    private volatile boolean isRun = true;
    private volatile Thread animThread;

    public SeekBarAnimView(Context context) {
        super(context);
        init();
    }

    public SeekBarAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarAnimView);
        // Only this constructor reads the attributes; the other two leave the height, colors and
        // radius at 0. It has to run before init, which copies lineHeight into the bottom of both
        // rectangles.
        lineHeight = typedArray.getDimensionPixelSize(R.styleable.SeekBarAnimView_sbavLineHeight, 24);
        lineColor = typedArray.getColor(R.styleable.SeekBarAnimView_sbavLineColor, Color.parseColor("#EAF3F8"));
        progressColor = typedArray.getColor(R.styleable.SeekBarAnimView_sbavProgressColor, Color.parseColor("#1FBA66"));
        cornerRadius = lineHeight / 2;
        typedArray.recycle();
        init();
    }

    public SeekBarAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    /**
     * The target is set 20 ms later on the UI thread, using lineWidth as it is at that moment.
     * Example: 0.5 with a 324 px wide view gives a lineWidth of 300 and a target of 150. A view
     * that has not been measured yet gives a target of 0.
     */
    public void setPercentage(final float percentage) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                targetWidth = (int) (percentage * lineWidth);
            }
        }, 20);
    }

    private void init() {
        paint = new Paint();
        paint.setColor(lineColor);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        backgroundRect = new RectF();
        backgroundRect.left = padding;
        backgroundRect.right = lineWidth + padding;
        backgroundRect.top = padding;
        backgroundRect.bottom = lineHeight + padding;

        progressRect = new RectF();
        progressRect.left = padding;
        progressRect.right = padding;
        progressRect.top = padding;
        progressRect.bottom = lineHeight + padding;

        // Every constructor starts this thread, which loops until stop() is called or the view is
        // detached; attaching again starts a new one.
        animThread = new Thread(this);
        animThread.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (animThread == null) {
            animThread = new Thread(this);
            animThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Thread thread = animThread;
        animThread = null;
        if (thread != null) {
            thread.interrupt();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawColor(Color.WHITE);
        paint.setColor(lineColor);
        // right is recomputed here because lineWidth is known only after measuring.
        backgroundRect.right = lineWidth + padding;
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint);

        paint.setColor(progressColor);
        progressRect.right = progressWidth + padding;
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public void run() {
        try {
            // The identity check ends an old thread once onDetachedFromWindow clears animThread or
            // a new thread replaces it.
            while (isRun && Thread.currentThread() == animThread) {
                // Example: a fill moving from 0 toward 3 goes to 1, then 2, then snaps to 3. At
                // the target the else branch steps one pixel below and the snap puts it back, so
                // the fill holds still while the loop keeps redrawing.
                if (targetWidth > progressWidth) {
                    progressWidth++;
                } else {
                    progressWidth--;
                }
                if (Math.abs(targetWidth - progressWidth) <= step) {
                    progressWidth = targetWidth;
                }
                // An interrupt during sleep throws InterruptedException, which is caught below and
                // ends the thread.
                Thread.sleep(5);
                postInvalidate();
            }
        } catch (Exception e) {
        }
    }

    public void stop() {
        isRun = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero width keeps the previous line width.
        int width = getMeasuredWidth();
        if (width > 0) {
            viewWidth = width;
            lineWidth = viewWidth - padding * 2;
        }
    }
}
