package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间一行文字（如"还款中"）。颜色参数传颜色资源id。
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor = Color.parseColor("#FFEEEEEE");
    private int circleProgressColor = Color.parseColor("#FFF3DFD6");
    private int textColor = Color.parseColor("#FFCDAC9A");
    private float roundWidth;
    private float textSize;
    private int max = 100;
    private int progress;
    private String text;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        roundWidth = 4 * density;
        textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
    }

    public synchronized void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        this.max = max;
        postInvalidate();
    }

    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > max) {
            progress = max;
        }
        this.progress = progress;
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    public String getText() {
        return text;
    }

    /**
     * @param colorRes 进度圆弧的颜色资源id
     */
    public void setCircleProgressColor(int colorRes) {
        this.circleProgressColor = getResources().getColor(colorRes);
        postInvalidate();
    }

    /**
     * @param colorRes 文字的颜色资源id
     */
    public void setTextColor(int colorRes) {
        this.textColor = getResources().getColor(colorRes);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY) - roundWidth / 2;
        if (radius <= 0) {
            return;
        }
        // 底环
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(centerX, centerY, radius, paint);
        // 进度圆弧，从12点方向顺时针
        if (max > 0 && progress > 0) {
            paint.setColor(circleProgressColor);
            oval.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
        }
        // 中间文字
        if (text != null && text.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, centerX, centerY - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
