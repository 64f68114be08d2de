/*
 * Draws a badge: a filled circle with the count for 1 to 99, a pill shape reading "99+" above
 * that, or a small dot when the count is below 1 and the dot flag is set. init reads colors,
 * radius and text size from XML, and the constructor copies them into two Paints once. onMeasure
 * sizes the view from the radius, and onLayout stores the laid-out size and drawing rectangle.
 * onDraw draws nothing until that rectangle exists. setNumberAndDot changes what is shown and asks
 * for a redraw.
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
import com.raldefen.onlinefinance.util.Tools;

public class NumberRedView extends View {

    private static final int DEFAULT_SIZE = Tools.dip2px(12);
    /**
     * Used only for the dot case, independent of the radius attribute.
     */
    private static final int DOT_RADIUS = Tools.dip2px(4);
    private Paint backgroundPaint;
    private Paint textPaint;

    /**
     * 背景颜色
     */
    private int backgroundColor = Color.RED;

    /**
     * 文字大小
     */
    private int textSize = Tools.dip2px(10);

    /**
     * 半径
     */
    private int radius = DEFAULT_SIZE;

    /**
     * 文字颜色
     */
    private int textColor = Color.WHITE;

    /**
     * 绘制范围
     */
    private RectF mRectF;
    /**
     * mWidth and mHeight are set in onLayout and stay 0 until the first non-empty layout.
     */
    private int mWidth;
    private int mHeight;

    /**
     * 数字
     */
    private int number;

    /**
     * The dot is drawn only when number is below 1. A positive number always wins.
     */
    private boolean showDot = false;

    public NumberRedView(Context context) {
        this(context, null);
    }

    public NumberRedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberRedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before initPaint, because the paints copy the colors and size read there.
        // Later changes to those fields do not reach the paints.
        init(context, attrs);
        initPaint();
    }

    public void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberRedView);
            // Only attributes actually set are visited.
            int N = typedArray.length();
            for (int i = 0; i < N; ++i) {
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    case R.styleable.NumberRedView_nrvRadius:
                        radius = typedArray.getDimensionPixelOffset(attr, DEFAULT_SIZE);
                        break;
                    case R.styleable.NumberRedView_nrvBackgroundColor:
                        backgroundColor = typedArray.getColor(attr, Color.RED);
                        break;
                    case R.styleable.NumberRedView_nrvTextColor:
                        textColor = typedArray.getColor(attr, Color.WHITE);
                        break;
                    case R.styleable.NumberRedView_nrvTextSize:
                        textSize = typedArray.getDimensionPixelSize(attr, Tools.dip2px(10));
                        break;
                    default:
                        break;
                }
            }
            typedArray.recycle();
        }
    }

    private void initPaint() {
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skips drawing when there is nothing to show (count below 1 and no dot) or before the
        // first layout has created mRectF.
        if (number < 1 && !showDot || mRectF == null) {
            return;
        }
        canvas.save();
        drawBackground(canvas);
        drawText(canvas);
        canvas.restore();
        super.onDraw(canvas);
    }

    private void drawBackground(Canvas canvas) {
        // A count of 5 draws a circle of the given radius at the center. A count of 150 draws a
        // rounded rectangle over the whole view whose corner radius is half its height, giving
        // round ends. A count of 0 with showDot draws the small dot.
        if (number > 0 && number < 100) {
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, radius, backgroundPaint);
        } else if (number > 99) {
            canvas.drawRoundRect(mRectF, mHeight / 2f, mHeight / 2f, backgroundPaint);
        } else if (showDot) {
            canvas.drawCircle(mWidth / 2f, mHeight / 2f, DOT_RADIUS, backgroundPaint);
        }
    }

    private void drawText(Canvas canvas) {
        if (number <= 0) return;
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centers the text vertically in mRectF. For a height of 24 with font top -10 and bottom
        // 3, the baseline is 0 + (24 - 13) / 2 + 10 = 15.5.
        float baseline = mRectF.top + (mRectF.bottom - mRectF.top - fontMetrics.bottom + fontMetrics.top) / 2f - fontMetrics.top;
        if (number < 100) {
            canvas.drawText(String.valueOf(number), mWidth / 2f, baseline, textPaint);
        } else {
            canvas.drawText("99+", mWidth / 2f, baseline, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // A zero-height layout is ignored, which keeps the previous size and rectangle.
        if (bottom - top > 0) {
            mWidth = right - left;
            mHeight = bottom - top;
            mRectF = new RectF(0, 0, mWidth, mHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize;
        int heightSize;
        int widthSpecModel = MeasureSpec.getMode(widthMeasureSpec);
        widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // EXACTLY keeps the parent's size. AT_MOST takes the smaller of content plus padding and
        // the parent's limit, and any other mode takes content plus padding.
        if (widthSpecModel != MeasureSpec.EXACTLY) {
            if (widthSpecModel == MeasureSpec.AT_MOST) {
                widthSize = Math.min(getPaddingLeft() + getPaddingRight() + getContentWidth(), widthSize);
            } else {
                // Unspecified width and height take the full content size plus padding.
                widthSize = getPaddingLeft() + getPaddingRight() + getContentWidth();
            }
        }

        int heightSpecModel = MeasureSpec.getMode(heightMeasureSpec);
        heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightSpecModel != MeasureSpec.EXACTLY) {
            if (heightSpecModel == MeasureSpec.AT_MOST) {
                heightSize = Math.min(getContentHeight() + getPaddingTop() + getPaddingBottom(), heightSize);
            } else {
                heightSize = getContentHeight() + getPaddingTop() + getPaddingBottom();
            }
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * 获取内容的宽度（按半径计算）
     */
    private int getContentWidth() {
        // The content is three radii wide and two radii tall. For example, a radius of 12px gives
        // 36×24px before padding.
        return radius * 2 + radius;
    }

    /**
     * 获取内容的高度（按半径计算）
     */
    private int getContentHeight() {
        return radius * 2;
    }

    /**
     * 设置数字和是否显示小点
     */
    public void setNumberAndDot(int number, boolean showDot) {
        this.number = number;
        this.showDot = showDot;
        // postInvalidate schedules a redraw and can be called from a thread other than the UI
        // thread.
        postInvalidate();
    }

    /**
     * 获得数字
     */
    public int getNumber() {
        return number;
    }
}
