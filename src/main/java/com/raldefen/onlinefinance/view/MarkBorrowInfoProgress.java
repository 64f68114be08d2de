/*
 * Draws an animated ring chart around a count label: a grey track circle with three coloured arcs
 * laid end to end clockwise from twelve o'clock, a large number in the middle, a caption below it
 * and a unit character to its right. setBorrowData turns three amounts into whole-number
 * percentages, stores the text and zeroes the counters; onDraw then draws each arc from its
 * counter and, while any counter is below its target, raises it and schedules another draw. Radius
 * and stroke width are fixed in the constructor from the screen density, and onMeasure and
 * ensureArcBounds place the ring from them.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;

public class MarkBorrowInfoProgress extends View {
    private float mStrokeWidth = 40; // 进度线的宽度
    private float mRadius = 200; // 半径
    private int mProgress = 0; // 当前进度
    /**
     * Share of the first amount in percent; target of mProgress for the green arc and the point
     * where the blue arc begins.
     */
    private int percentA = 60;
    /**
     * Animated sweep of the red arc, counted up toward percentB.
     */
    private int animatedA = 0;
    private int percentB = 60;
    /**
     * Animated sweep of the blue arc, counted up toward percentC.
     */
    private int animatedB = 0;
    private int percentC = 60;
    /**
     * Turns a counter into degrees: 25 against 100 gives a 90 degree sweep.
     */
    private int maxTotal = 100;
    private Paint progressPaint; // 进度画笔
    private Paint redArcPaint; // 进度画笔
    private Paint blueArcPaint; // 进度画笔
    private Paint trackPaint; // 背景画笔
    private Paint mTextPaint; // 文字画笔
    private RectF arcBounds;
    private String scoreText = "";
    private String labelText = "";
    private Context mContext = null;
    private int color = 0;

    private int mWidth;// 控件宽度
    private int mHeight;

    public MarkBorrowInfoProgress(Context context) {
        this(context, null, 0);
    }

    public MarkBorrowInfoProgress(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public MarkBorrowInfoProgress(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        mContext = context;
        float density = getResources().getDisplayMetrics().density;
        // The radius uses the initial 40 px stroke before the stroke is replaced by a sixth of the
        // radius; at density 2 the diameter is 400 px, the radius 200 - 80 = 120 and the stroke
        // 20.
        int circle_diameter = (int) (200 * density);
        mRadius = circle_diameter / 2 - mStrokeWidth * 2;
        mStrokeWidth = (float) (mRadius / 6.0);

        color = mContext.getResources().getColor(R.color.color_ABABAB);
        // init reads mStrokeWidth and mRadius, so it must run after both are set.
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // arc
        trackPaint = new Paint();
        trackPaint.setColor(mContext.getResources().getColor(R.color.color_E9E9E9)); // E9E9E9
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(mStrokeWidth);
        // progress
        progressPaint = new Paint();
        progressPaint.setColor(mContext.getResources().getColor(R.color.color_33E2CC));
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(mStrokeWidth);
        // text
        mTextPaint = new Paint();
        mTextPaint.setColor(mContext.getResources().getColor(R.color.color_828282));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mRadius / 5 + 20);
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        // arc
        redArcPaint = new Paint();
        redArcPaint.setColor(mContext.getResources().getColor(R.color.color_FF9191));
        redArcPaint.setAntiAlias(true);
        redArcPaint.setStyle(Paint.Style.STROKE);
        redArcPaint.setStrokeWidth(mStrokeWidth);
        // progress
        blueArcPaint = new Paint();
        blueArcPaint.setColor(mContext.getResources().getColor(R.color.color_73C1FF));
        blueArcPaint.setAntiAlias(true);
        blueArcPaint.setStyle(Paint.Style.STROKE);
        blueArcPaint.setStrokeWidth(mStrokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 获取测量模式
        mWidth = measureDimension(widthMeasureSpec);
        mHeight = measureDimension(heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * 测量尺寸
     * @param measureSpec
     * @return
     */
    private int measureDimension(int measureSpec) {
        int result = 0;
        // 获取测量模式
        int mode = MeasureSpec.getMode(measureSpec);
        // 获取测量的宽度
        result = MeasureSpec.getSize(measureSpec);
        // Under EXACTLY the parent's size is kept; otherwise the view asks for the diameter plus
        // one stroke, e.g. 2 * 120 + 20 = 260, leaving half a stroke of room on each side.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) { // 测量输入的宽度没有指定
            result = (int) (mRadius * 2 + mStrokeWidth);
        }
        return result;
    }

    /**
     * 对View的边界进行初始化
     */
    private void ensureArcBounds() {
        // Set on each draw from the size measured last, so a size change moves the arcs too.
        if (arcBounds == null) {
            arcBounds = new RectF();
        }
        final int diameter = (int) (mRadius * 2);
        // Centres a square of the ring's diameter in the measured area; 260 px measured and a 240
        // px diameter give a square from 10 to 250 on each axis.
        int offset_x = (mWidth - diameter) / 2;
        int offset_y = (mHeight - diameter) / 2;
        arcBounds.set(offset_x, offset_y, offset_x + diameter, offset_y + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ensureArcBounds();
        // In drawArc, 0 is three o'clock and positive sweeps run clockwise, so -90 starts the
        // green arc at twelve o'clock.
        float sweep = (((float)mProgress / (float)maxTotal) * 360f);
        canvas.drawCircle(mWidth / 2, mHeight / 2, mRadius, trackPaint);
        canvas.drawArc(arcBounds, -90f, sweep, false, progressPaint);

        // The blue arc starts where percentA ends: 50 percent gives bgl 180, begin_angle 270 and
        // start -270, six o'clock; 20 percent gives bgl 72 and start -18. Both branches land on
        // -90 + bgl, one shifted by a full turn.
        float bgl = percentA * 3.6f;
        float begin_angle = 0f;
        if (bgl > 90f)
        {
            begin_angle =  360f - (bgl - 90f);
        }
        else
        {
            begin_angle =  90f - bgl;
        }
        sweep = (((float)(animatedB) / (float)maxTotal) * 360f);
        if (begin_angle == 0f)
        {
            canvas.drawArc(arcBounds,  0f, sweep, false, blueArcPaint);
        }
        else {
            canvas.drawArc(arcBounds, -begin_angle, sweep, false, blueArcPaint);
        }

        // The red arc takes animatedA, whose target is percentB, and starts after percentA and
        // percentC together, so from the top the order is green, blue, red.
        sweep = (((float)animatedA / (float)maxTotal) * 360f);
        bgl = (percentA + percentC) * 3.6f;
        begin_angle = 0f;
        if (bgl > 90f)
        {
            begin_angle =  360f - (bgl - 90f);
        }
        else
        {
            begin_angle =  90f - bgl;
        }
        if (begin_angle == 0f)
        {
            canvas.drawArc(arcBounds, 0f, sweep, false, redArcPaint);
        }
        else {
            canvas.drawArc(arcBounds, -begin_angle, sweep, false, redArcPaint);
        }

        canvas.drawText(scoreText, (mWidth ) / 2 , (mHeight ) / 2 ,  mTextPaint);

        // The footer paint is rebuilt each frame, sized at a sixth of the radius.
        Paint textPaintFooter = new Paint();
        textPaintFooter.setAntiAlias(true);
        textPaintFooter.setTextAlign(Paint.Align.CENTER);
        textPaintFooter.setColor(color);

        textPaintFooter.setTextSize(mRadius / 6);
        canvas.drawText(labelText , (mWidth ) / 2 , (mHeight ) / 2 + (mRadius / 4 ), textPaintFooter);

        if (((float)(scoreText.length()) / 2f) < 1.5)
        {
        }

        // The count is centred, so placing the unit at the centre plus the count's full width
        // leaves half that width between the count's right edge and the unit.
        canvas.drawText("笔", (mWidth ) / 2 + mTextPaint.measureText(scoreText), (mHeight ) / 2 ,  textPaintFooter);

        // Counters rise by 2, so an odd target ends one above it, e.g. 61 stops at 62. They are
        // reset to 0 by setBorrowData, so new data animates from the start.
        if (mProgress < percentA || animatedA < percentB || animatedB < percentC) {
            if (mProgress < percentA)
             mProgress+=2;
            if (animatedA < percentB)
                animatedA+=2;
            if (animatedB < percentC)
                animatedB+=2;
            // Redraws every 100 ms until each counter reaches its target; a 60 percent target
            // takes 30 frames, about three seconds.
            postInvalidateDelayed(100);
        }
    }

    public void setBorrowData(int jkcs, double yue, double zhichu, double shouru)
    {
        scoreText = String.valueOf(jkcs);
        labelText = "成功借款";

        // Each share is truncated by the int cast; a zero sum sets all three to 0 instead of
        // dividing.
        double sum = yue + zhichu + shouru;
        if(sum == 0)
        {
            percentA = 0;
        }else {
            percentA = (int) (yue / sum * 100);
        }

        if(sum == 0)
        {
            percentB = 0;
        }else {
            percentB = (int) (zhichu / sum * 100);
        }

        if(sum == 0)
        {
            percentC = 0;
        }else {
            percentC = (int) (shouru / sum * 100);
        }

        // When all three are positive, percentC absorbs the truncation so the ring closes: amounts
        // 1, 1, 1 give 33, 33, 34. With a zero share there is no correction, so 1, 2, 0 gives 33,
        // 66, 0.
        if( (percentA > 0) && (percentB > 0) && (percentC > 0))
        {
            percentC =  100 - percentA - percentB;
        }

        maxTotal = 100;
        mProgress = 0;
        animatedA = 0;
        animatedB = 0;

        invalidate();
    }
}
