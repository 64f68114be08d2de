/*
 * Draws a ring chart: a light grey track, then one arc per item sized by its share of the total,
 * going clockwise from the top. Each arc can have an optional icon at its middle and an optional
 * leader line to its value and name near the view's left or right edge. setDataList stores the
 * list, and update sums the values into total and schedules a redraw. With no list or a near-zero
 * total, only the grey track is drawn.
 */
package com.raldefen.onlinefinance.view.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;

import java.text.DecimalFormat;
import java.util.List;

public class PieChartView extends View {
    private float ringStartWidth;
    private float ringEndWidth;
    private float iconSize;
    private boolean showLabels;
    private int textColor;
    private float textSize;
    private int labelColor;
    private float labelTextSize;
    private RectF outerRect = new RectF();
    private RectF iconRect = new RectF();
    private Rect textBounds = new Rect();
    private DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
    private float total = 0;
    private Paint paint = new Paint();
    private List<ChartItem> dataList;


    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PieChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PieChartView);
        ringStartWidth = array.getDimension(R.styleable.PieChartView_pcvRingStartWidth, 0);
        ringEndWidth = array.getDimension(R.styleable.PieChartView_pcvRingEndWidth, 0);
        iconSize = array.getDimension(R.styleable.PieChartView_pcvIconSize, 0);
        showLabels = array.getBoolean(R.styleable.PieChartView_pcvShowLabels, true);
        textColor = array.getColor(R.styleable.PieChartView_pcvTextColor, 0xff000000);
        textSize = array.getDimension(R.styleable.PieChartView_pcvTextSize, 30);
        labelColor = array.getColor(R.styleable.PieChartView_pcvLabelColor, 0xff333333);
        labelTextSize = array.getDimension(R.styleable.PieChartView_pcvLabelTextSize, 20);
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The two width attributes act as inner and outer radii, with the stroke centred on their
        // midpoint. Example: 100 and 140 give radius 120 and a stroke of 40 covering 100 to 140
        // from the centre.
        float radius = ringEndWidth / 2f + ringStartWidth / 2f;

        // Square around the ring's centre line, used as the oval for drawArc.
        outerRect.left = (getWidth() / 2f) - radius;
        outerRect.right = (getWidth() / 2f) + radius;
        outerRect.top = (getHeight() / 2f) - radius;
        outerRect.bottom = (getHeight() / 2f) + radius;
        paint.setColor(0xFFE5E5E5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringEndWidth - ringStartWidth);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);

        // Also keeps the sweep division below from using a zero total.
        if (dataList == null || total < 1E-6) {
            return;
        }
        paint.setAntiAlias(true);
        // Canvas angles run clockwise from 3 o'clock, so -89.9 is a tenth of a degree past 12
        // o'clock.
        float currentAngle = -89.9f;
        float sweepAngle = 0;
        ChartItem item = null;
        String label = null;
        for (int i = 0; i < dataList.size(); i++) {
            item = dataList.get(i);
            paint.setColor(item.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringEndWidth - ringStartWidth);
            if (i != dataList.size() - 1) {
                sweepAngle = (float) (360 * item.getValue() / total);
            } else {
                // The last arc runs to 270 (the top again), so the ring closes despite rounding.
                // Example: values 30 and 10 give a first sweep of 270, then currentAngle 180.1 and
                // a last sweep of 89.9.
                sweepAngle = 270 - currentAngle;
            }
            if (sweepAngle > 0.1f) {
                // Arcs under 0.1 degrees are skipped. Drawn arcs start one degree early and run
                // one degree longer, overlapping the previous arc to hide the seam.
                canvas.drawArc(outerRect, currentAngle - 1, sweepAngle + 1, false, paint);
            }
            if (iconSize > 0f) {
                // The icon is centred on the ring's centre line at the arc's middle angle.
                float x = getWidth() / 2f + (float) Math.cos(Math.PI / 180 * (currentAngle + sweepAngle / 2f)) * radius;
                float y = getHeight() / 2f + (float) Math.sin(Math.PI / 180 * (currentAngle + sweepAngle / 2f)) * radius;
                iconRect.left = x - iconSize / 2;
                iconRect.right = x + iconSize / 2;
                iconRect.top = y - iconSize / 2;
                iconRect.bottom = y + iconSize / 2;
                canvas.drawBitmap(item.getBitmap(), null, iconRect, null);
            }
            if (showLabels) {
                int lineLength = 40;
                int xOffset = 20;
                int yOffset = 20;
                // ringEndWidth is the outer radius, so the dot sits 12 px outside the ring.
                float rdius = ringEndWidth + 12;
                float x1 = getWidth() / 2f + (float) Math.cos(Math.PI / 180 * (currentAngle + sweepAngle / 2f)) * rdius;
                float y1 = getHeight() / 2f + (float) Math.sin(Math.PI / 180 * (currentAngle + sweepAngle / 2f)) * rdius;
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x1, y1, 6, paint);
                // The leader line leaves the dot diagonally toward the dot's side of the centre,
                // about 28 px across and 14 px up or down. It then runs level to 20 px from the
                // view edge, and both lines keep the item's color.
                float x2 = x1 + (x1 < getWidth() / 2f ? -lineLength : lineLength) * (float) Math.cos(Math.PI / 4);
                float y2 = y1 + (y1 < getHeight() / 2f ? -yOffset : yOffset) * (float) Math.cos(Math.PI / 4);
                paint.setStrokeWidth(1);
                canvas.drawLine(x1, y1, x2, y2, paint);
                canvas.drawLine(x2, y2, x1 < getWidth() / 2f ? xOffset : getWidth() - xOffset, y2, paint);
                paint.setColor(labelColor);
                paint.setTextSize(labelTextSize);
                paint.setTextAlign(Paint.Align.LEFT);
                label = decimalFormat.format(item.getValue());
                paint.getTextBounds(label, 0, label.length(), textBounds);
                // Right-side text is shifted left by its measured width so it ends 20 px from the
                // edge. The value sits just above the level line and the name below it.
                canvas.drawText(label, (x1 < getWidth() / 2f ? xOffset : getWidth() - xOffset - textBounds.width()), y2 - labelTextSize / 6f, paint);
                paint.setColor(textColor);
                paint.setTextSize(textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.getTextBounds(item.getName(), 0, item.getName().length(), textBounds);
                canvas.drawText(item.getName(), (x1 < getWidth() / 2f ? xOffset : getWidth() - xOffset - textBounds.width()), textBounds.height() + y2, paint);
            }
            currentAngle += sweepAngle;
        }
    }

    public void setDataList(List<ChartItem> dataList) {
        this.dataList = dataList;
    }

    /**
     * Call after setDataList: it synchronizes on the list object, so a null list throws
     * NullPointerException. total is rebuilt from zero each time, so repeated calls do not
     * accumulate.
     */
    public void update() {
        synchronized (dataList) {
            total = 0;
            for (ChartItem item : dataList) {
                total += item.getValue();
            }
            postInvalidate();
        }
    }
}
