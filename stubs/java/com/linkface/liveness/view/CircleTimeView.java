// Stand-in for LinkFace liveness (com.linkface.liveness.view.CircleTimeView): a ring that empties as the seconds left run down, with the count in the middle.
package com.linkface.liveness.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleTimeView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int maxSeconds = 10;
    private float secondsLeft = 10;

    public CircleTimeView(Context context) {
        this(context, null);
    }

    public CircleTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxTime(int seconds) {
        maxSeconds = seconds;
        setTime(seconds);
    }

    public void setTime(float seconds) {
        secondsLeft = seconds;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ringPaint.setStrokeWidth(stroke);
        bounds.set(stroke, stroke, size - stroke, size - stroke);
        canvas.drawArc(bounds, -90, 360f * secondsLeft / maxSeconds, false, ringPaint);
        textPaint.setTextSize(size / 3f);
        canvas.drawText(String.valueOf((int) Math.ceil(secondsLeft)), size / 2f,
                size / 2f - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
    }
}
