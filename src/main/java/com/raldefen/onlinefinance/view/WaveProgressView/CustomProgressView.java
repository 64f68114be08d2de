package com.raldefen.onlinefinance.view.WaveProgressView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 圆形水波进度：圆框里是按进度升起的水面（DynamicWave），中间两行文字；
 * 非投资状态时改为显示状态图标和文字（showStatus）。颜色参数传颜色资源id。
 */
public class CustomProgressView extends FrameLayout {

    private static final int DEFAULT_SIZE_DP = 110;
    /**
     * 圆框颜色，下标为 frameType（0 投资，1 担保）
     */
    private static final int[] FRAME_COLORS = {0xFFEBB100, 0xFFADB993};

    private final DynamicWave waveView;
    private final ImageView statusImage;
    private final TextView mTextView1;
    private final TextView mTextView2;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int frameType = 0;
    private boolean statusMode = false;

    public CustomProgressView(Context context) {
        this(context, null);
    }

    public CustomProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;

        waveView = new DynamicWave(context, null);
        addView(waveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        statusImage = new ImageView(context);
        statusImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        statusImage.setVisibility(GONE);
        addView(statusImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER);
        mTextView1 = new TextView(context);
        mTextView1.setTextSize(18);
        mTextView1.setGravity(Gravity.CENTER);
        mTextView2 = new TextView(context);
        mTextView2.setTextSize(12);
        mTextView2.setGravity(Gravity.CENTER);
        textLayout.addView(mTextView1, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textLayout.addView(mTextView2, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(FRAME_COLORS[0]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec) : resolveSize(defaultSize, widthMeasureSpec);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f - framePaint.getStrokeWidth(), Path.Direction.CW);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (child != waveView) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // 水面只画在圆框里
        canvas.save();
        canvas.clipPath(clipPath);
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!statusMode) {
            float half = framePaint.getStrokeWidth() / 2;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - half, framePaint);
        }
    }

    /**
     * 水的颜色
     */
    public void setWaterColor(int colorRes) {
        waveView.setWaterColor(getResources().getColor(colorRes));
    }

    public void setContentTextColor1(int colorRes) {
        mTextView1.setTextColor(getResources().getColor(colorRes));
    }

    public void setContentTextColor2(int colorRes) {
        mTextView2.setTextColor(getResources().getColor(colorRes));
    }

    public void setContentText1(String text) {
        mTextView1.setText(text);
    }

    public void setContentText2(String text) {
        mTextView2.setText(text);
        mTextView2.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public TextView getmTextView1() {
        return mTextView1;
    }

    /**
     * 圆框样式：0 投资，1 担保
     */
    public void setFrameType(int frameType) {
        if (frameType < 0 || frameType >= FRAME_COLORS.length) {
            frameType = 0;
        }
        this.frameType = frameType;
        framePaint.setColor(FRAME_COLORS[frameType]);
        invalidate();
    }

    /**
     * 进度 0-100，回到水波显示
     */
    public void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 100) {
            progress = 100;
        }
        showWave();
        // DynamicWave 的水位以高度的十分之一为单位
        waveView.setLevel(Math.round(progress / 10f));
    }

    /**
     * 停止水面升起的动画
     */
    public void stopAnim() {
        waveView.stopAnimation();
    }

    /**
     * 显示状态（还款中、已流标等）：隐藏水波，显示状态图标和文字
     *
     * @param iconRes    状态图标
     * @param text1      第一行文字
     * @param colorRes1  第一行颜色资源，0 不变
     * @param text2      第二行文字，null 不显示
     * @param colorRes2  第二行颜色资源，0 不变
     */
    public void showStatus(int iconRes, String text1, int colorRes1, String text2, int colorRes2) {
        statusMode = true;
        waveView.stopAnimation();
        waveView.setVisibility(GONE);
        statusImage.setVisibility(VISIBLE);
        statusImage.setImageResource(iconRes);
        mTextView1.setText(text1);
        if (colorRes1 != 0) {
            mTextView1.setTextColor(getResources().getColor(colorRes1));
        }
        setContentText2(text2);
        if (colorRes2 != 0) {
            mTextView2.setTextColor(getResources().getColor(colorRes2));
        }
        invalidate();
    }

    private void showWave() {
        if (statusMode) {
            statusMode = false;
            statusImage.setVisibility(GONE);
            waveView.setVisibility(VISIBLE);
            invalidate();
        }
    }
}
