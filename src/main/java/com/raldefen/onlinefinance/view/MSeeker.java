/*
 * Draws a horizontal rounded score bar, filled with a three-colour gradient up to the current
 * score, with a rounded label box above it that shows the score and a small arrow pointing at the
 * fill edge. Size and background colour come from styled attributes. The first layout records the
 * view size, and the first draw builds the bar rectangle from it and keeps it. setScore jumps
 * straight to a value; setScoreWithAnimation runs an ObjectAnimator that drives offsetScore
 * through setOffsetScore and redraws on each frame. onDraw renders offsetScore rather than score,
 * and maxScore is the divisor in every position and colour calculation.
 */
package com.raldefen.onlinefinance.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;

/**
 * 水平的分数进度条，可以以动画形式进行进度
 */
public class MSeeker extends View {

    /**
     * 最大分数
     */
    private float maxScore = 1f;
    /**
     * 当前的分数
     */
    private float score;

    /**
     * mPaint fills the bar and its gradient, strokePaint outlines the label box and draws the
     * arrow, and mTextPaint draws the score text.
     */
    private Paint mPaint;
    private Paint strokePaint;
    private Paint mTextPaint;

    /**
     * The base length unit: the bar is one unit thick, and the label box and arrow are sized in
     * multiples of it.
     */
    private float unitSize;
    /**
     * 提示框的宽度
     */
    private float thumbWidth;

    private int backgroundColor;
    private int progressColor;

    /**
     * Set only at the first layout. initBarRect reads them once, so later size changes do not move
     * the bar.
     */
    private int mWidth;
    private int mHeight;

    private RectF thumbRect;
    private RectF barRect;

    /**
     * The value actually drawn. It runs from 0 up to score during an animation and equals score
     * right after setScore.
     */
    private float offsetScore;

    private float textBaseline;
    private Paint.FontMetricsInt fontMetrics;

    private String scoreText;

    public MSeeker(Context context) {
        this(context, null);
    }

    public MSeeker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MSeeker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs);
        initData();
    }

    private void initData() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dip2px(getContext(), 1));
        strokePaint.setColor(0xffffff00);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        thumbRect = new RectF(0, 0, 0, 0);
        maxScore = 1;
    }

    protected void initAttrs(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MSeeker);
            // Without attrs, unitSize stays 0 and backgroundColor stays 0 (transparent).
            unitSize = typedArray.getDimension(R.styleable.MSeeker_mseekerUnitSize, dip2px(context, 10));
            backgroundColor = typedArray.getColor(R.styleable.MSeeker_mseekerBackgroundColor, 0xff888888);

            typedArray.recycle();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mWidth == 0 && mHeight == 0) {
            mWidth = right - left;
            mHeight = bottom - top;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int width;
        int height;

        // Width follows its spec: EXACTLY takes the given size, AT_MOST caps the desired width,
        // and UNSPECIFIED gives 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            int desired = computeDesiredWidth();
            width = Math.min(desired, widthSize);
        } else {
            width = Math.round(0);
        }
        height = width / 2;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST and UNSPECIFIED both use the desired height, capped only when the spec size is
        // positive.
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            int desired = computeDesiredHeight();
            if (heightSize > 0) {
                height = Math.min(desired, heightSize);
            } else {
                height = desired;
            }
        }

        setMeasuredDimension(width, height);
    }

    /**
     * 计算真实需要到的宽度，包括paddingLeft和paddingRight
     */
    protected int computeDesiredWidth() {
        // Space for ten spans of 2.6 units; with unitSize 10 px that is 260 px plus horizontal
        // padding.
        return Math.round(getPaddingLeft() + getPaddingRight() + unitSize * 2.6f * 2 * 5);
    }

    /**
     * 计算真实需要的高度，包括paddingTop和paddingBottom
     */
    protected int computeDesiredHeight() {
        // Four units covers the label box top, 2.6 units above the bar, plus the one-unit bar.
        // With unitSize 10 px that is 40 px plus padding.
        return Math.round(getPaddingBottom() + getPaddingTop() + unitSize * 4);
    }

    protected int dip2px(Context context, float dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel; at density 2.75, 1 dip gives
        // 3.25, which becomes 3.
        return (int) (dip * scale + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // The bar is built on the first draw because it needs the size recorded at layout, and it
        // is then reused.
        initBarRect();
        // The colour is recomputed from offsetScore on each draw, so the outline, arrow and text
        // change colour as the animation runs.
        progressColor = getColorForScore(offsetScore);
        strokePaint.setColor(progressColor);
        // 画底色
        mPaint.setColor(backgroundColor);
        mPaint.setShader(null);
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, mPaint);

        // 画已完成的渐变色
        canvas.save();
        // 已完成区域的右边界
        float countX;
        // At the maximum the fill reaches the full right edge, including the rounded cap.
        // Otherwise the edge runs between the two cap centres; for a bar 200 wide and 20 high at
        // half score it lies at left + 10 + 90 = left + 100.
        if (offsetScore == maxScore) {
            countX = barRect.left + barRect.width();
        } else {
            countX = barRect.left + barRect.height() / 2 + (barRect.width() - barRect.height()) * offsetScore / maxScore;
        }

        // Clipping limits the full-width gradient to the finished part, so the colour at any x
        // stays the same whatever the progress.
        canvas.clipRect(barRect.left, barRect.top, countX, barRect.bottom);
        Shader shader = new LinearGradient(barRect.left, 0, barRect.right, 0, new int[]{0xffff9c00, 0xffffe300, 0xff61d74d}, null, Shader.TileMode.CLAMP);
        mPaint.setShader(shader);
        canvas.drawRoundRect(barRect, barRect.height() / 2, barRect.height() / 2, mPaint);
        canvas.restore();

        // 画提示PopView
        float xDrawPoint = getThumbX(offsetScore);
        // The label box is two units tall, sits 0.6 unit above the bar, and is thumbWidth wide,
        // starting at getThumbX so it is centred over the fill edge.
        thumbRect.set(xDrawPoint, barRect.top - unitSize * 2.6f, xDrawPoint + thumbWidth, barRect.top - unitSize * 0.6f);
        strokePaint.setStrokeWidth(dip2px(getContext(), 1));
        canvas.drawRoundRect(thumbRect, thumbRect.height() / 3, thumbRect.height() / 3, strokePaint);
        // 画指向的箭头
        Path upArrow = new Path();
        float left = thumbRect.left + thumbRect.width() / 2 - unitSize * 0.5f;
        float right = thumbRect.left + thumbRect.width() / 2 + unitSize * 0.5f;
        // A 3dp white stroke one unit wide paints over the box's bottom border where the arrow
        // meets it, before the thin V is drawn in the progress colour.
        strokePaint.setStrokeWidth(dip2px(getContext(), 3));
        strokePaint.setColor(Color.WHITE);
        upArrow.moveTo(left, thumbRect.bottom);
        upArrow.lineTo(right, thumbRect.bottom);
        canvas.drawPath(upArrow, strokePaint);
        strokePaint.setStrokeWidth(dip2px(getContext(), 1));
        upArrow = new Path();
        strokePaint.setColor(progressColor);
        upArrow.moveTo(left, thumbRect.bottom);
        // The V tip sits 0.3 units below the box, because right - left equals unitSize.
        upArrow.lineTo(left + (right - left) / 2, thumbRect.bottom + (right - left) * 0.3f);
        upArrow.lineTo(right, thumbRect.bottom);
        canvas.drawPath(upArrow, strokePaint);
        // 画文字

        mTextPaint.setTextSize(thumbRect.height() / 2);
        mTextPaint.setColor(progressColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = mTextPaint.getFontMetricsInt();
        // Moves the baseline so the text's ascent-to-descent box is centred vertically in the
        // label box.
        textBaseline = thumbRect.top + (thumbRect.bottom - thumbRect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        scoreText = String.valueOf(offsetScore);
        // Keeps three characters of the float text, so 0.75 is shown as 0.7 and 1.0 as 1.0.
        if (scoreText.length() > 3) {
            scoreText = scoreText.substring(0, 3);
        }
        canvas.drawText(scoreText + "分", thumbRect.left + thumbRect.width() / 2, textBaseline, mTextPaint);
        canvas.restore();
    }

    /**
     * 根据进度获取对应的颜色
     *
     * @param score
     */
    private int getColorForScore(float score) {

        // Up to half of maxScore only green rises; with maxScore 1 and score 0.25 that is 155 + 73
        // * 0.5 = 191, giving rgb(255,191,0). At score 1 the upper branch gives rgb(96,215,77).
        if (score / maxScore <= 0.5f) {
            // 橙色到黄色
            return Color.rgb(255, (int) (155 + 73 * score / (maxScore / 2)), 0);
        } else {
            // 黄色到绿色
            return Color.rgb((int) (255 - 159 * ((score - maxScore / 2) / (maxScore / 2))), (int) (228 - 13 * ((score - maxScore / 2) / (maxScore / 2))), (int) (77 * ((score - maxScore / 2) / (maxScore / 2))));
        }
    }

    private void initBarRect() {
        if (barRect == null) {
            // The bar is inset by half a label width on each side, so a label centred on either
            // end stays inside the view.
            thumbWidth = unitSize * 3.5f;

            float l = getPaddingLeft() + thumbWidth / 2;
            float b = mHeight - getPaddingBottom();
            float r = (mWidth - getPaddingRight() - thumbWidth / 2);
            float t = b - unitSize;
            barRect = new RectF(l, t, r, b);
        }
    }

    private float getThumbX(float offsetScore) {
        // Takes the fill edge position used in onDraw and shifts it left by half the label width,
        // which centres the label over that edge.
        return barRect.left + barRect.height() / 2 + (barRect.width() - barRect.height()) * offsetScore / maxScore - thumbWidth / 2;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        // 不需要动画的显示数据，直接移动到指定的目标点
        this.score = score;

        // Only values above maxScore are capped.
        if (this.score > maxScore) {
            this.score = maxScore;
        }
        this.offsetScore = this.score;
        postInvalidate();
    }

    public void setScoreWithAnimation(float score) {
        this.score = score;

        if (this.score > maxScore) {
            this.score = maxScore;
        }
        startScoreAnimation();

    }

    private void startScoreAnimation() {
        // Duration grows with the target: a score of 1 animates over 400 ms and 0.5 over 200 ms.
        long duration = (long) (score * 400);
        ObjectAnimator offsetYAnimator = new ObjectAnimator();
        // 设定动画属性offsetScore-从0-score
        offsetYAnimator = ObjectAnimator.ofFloat(MSeeker.this, "offsetScore", 0, score);
        offsetYAnimator.setDuration(duration);
        offsetYAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0.0f, 0.2f, 1.0f));
        offsetYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once the value is within 0.1 of the target it is set to the target exactly, so
                // the last frames show the final score.
                if (offsetScore + 0.1 >= score) {
                    offsetScore = score;
                }
                invalidate();
            }
        });
        offsetYAnimator.start();
    }

    /**
     * Called only through the animator's property lookup.
     */
    @SuppressWarnings("unused")
    public void setOffsetScore(float offsetScore) {
        this.offsetScore = offsetScore;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(float maxScore) {
        this.maxScore = maxScore;
        // Zero would be a divisor in every draw and colour calculation, so it is replaced with 1.
        if (this.maxScore == 0) {
            this.maxScore = 1;
        }
    }
}
