/*
 * Draws a line chart of exactly four columns: a point per column whose height follows the item's
 * value, the formatted value above it, a label from the item's name below, and a segment back to
 * the previous point. A caller passes the list with setDataArray and then calls update, which
 * finds the minimum and range over the whole list, stores the highlighted index and schedules a
 * redraw. Until update runs, valueRange stays 0 and onDraw draws nothing. onMeasure sets
 * chartHeight, which scales every vertical position.
 */
package com.raldefen.onlinefinance.view.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.DateUtil;

import java.text.DecimalFormat;
import java.util.List;

public class LineChartView extends View {
    /**
     * Only the first four items are drawn; getItem pads shorter lists with zero-valued items.
     */
    private final int columnCount = 4;
    private final int lineWidth = 4;
    private final float labelPadding = 12;
    List<ChartItem> dataList;
    Rect textBounds;
    Paint paint;
    /**
     * Index of the highlighted column; -1 highlights none.
     */
    private int currentIndex = -1;
    /**
     * Used as the height for wrap_content; an exact height replaces it in onMeasure.
     */
    private float chartHeight = 200;
    private float textSize;
    private int textColor;
    private float valueTextSize;
    private int normalColor;
    private int highlightColor;
    private int valueRange = 0;
    private double minValue;

    DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");

    public LineChartView(Context context) {
        this(context, null);

    }

    public LineChartView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textBounds = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        // The fallback sizes are in pixels.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.LineChartView);
        textSize = array.getDimension(R.styleable.LineChartView_lcvTextSize, 30);
        textColor = array.getColor(R.styleable.LineChartView_lcvTextColor, 0xff404040);
        valueTextSize = array.getDimension(R.styleable.LineChartView_lcvValueTextSize, 20);
        normalColor = array.getColor(R.styleable.LineChartView_lcvNormalColor, 0xffababab);
        highlightColor = array.getColor(R.styleable.LineChartView_lcvHighlightColor, 0xff1fcb6d);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        /**
         * 处理wrap_content的Height
         */
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.makeMeasureSpec((int) chartHeight, MeasureSpec.AT_MOST));
            //处理指定高度
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            chartHeight = MeasureSpec.getSize(heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList == null || valueRange <= 0) {
            return;
        }
        // Integer division: a width of 400 gives columns of 100, with point centres at 50, 150,
        // 250 and 350.
        int columnWidth = getWidth() / columnCount;
        // Starts one column left of the first centre (-50 in that example) as a virtual previous
        // point. It only feeds the offset maths, since no line is drawn for i = 0.
        float startX = -columnWidth / 2;
        float startY = chartHeight * 0.7f;
        String label;
        String value;
        ChartItem item;
        float x;
        float y;
        for (int i = 0; i < columnCount; i++) {
            item = getItem(i);
            x = (columnWidth * i + columnWidth / 2);
            // Maps minValue to 70% of the height and minValue + valueRange to 20%. Example: height
            // 200, min 0, range 100 and value 50 give y = 140 - 100 * 0.5 = 90.
            y = chartHeight * 0.7f - (chartHeight * 0.5f) * (float)
                    (item.getValue() - minValue) / valueRange;
            // Needed because computeRange truncates the range: values 3.2 to 8.9 use a range of 5,
            // so 8.9 would land at 0.7h - 0.57h = 0.13h and is pulled back to 0.2h.
            if (y < chartHeight * 0.2f) {
                y = chartHeight * 0.2f;
            }
            //draw text
            label = DateUtil.getFmtM(item.getName());
            paint.setTextSize(textSize);
            paint.getTextBounds(label, 0, label.length(), textBounds);
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            // The label is centred on the column by its measured width and drawn at 90% of the
            // height.
            canvas.drawText(label, x - textBounds.width() / 2, chartHeight * 0.9f, paint);

            //draw value
            value = decimalFormat.format(item.getValue());
            paint.setTextSize(valueTextSize);
            paint.getTextBounds(value, 0, value.length(), textBounds);
            paint.setColor(i == currentIndex ? highlightColor : normalColor);
            // The value text sits above the point by labelPadding plus the line width, clear of
            // the circle.
            canvas.drawText(value, x - textBounds.width() / 2, y - labelPadding - lineWidth / 1.0f, paint);

            //draw circle
            paint.setColor(highlightColor);
            paint.setStrokeWidth(lineWidth);
            paint.setStyle(i == currentIndex ? Paint.Style.FILL : Paint.Style.STROKE);
            // The highlighted point is a filled circle of radius 14; the others are outlines of
            // radius 12.
            canvas.drawCircle(x, y, i == currentIndex ? 14 : 12, paint);

            //draw line

            float offsetX = 14 * (float) Math.cos(Math.atan((y - startY) / (x - startX)));
            float offsetY = (float) Math.sin(Math.atan((y - startY) / (x - startX))) * 14;
            if (i > 0) {
                canvas.drawLine(startX + offsetX, startY + offsetY, x - offsetX, y - offsetY, paint);
            }
            startX = x;
            startY = y;
        }
        paint.setColor(normalColor);
    }

    public void setDataArray(List<ChartItem> dataList) {
        this.dataList = dataList;
    }

    /**
     * Stores the minimum in minValue. It returns max - min truncated to an int (at least 1), or 100 when all
     * values are equal, so a flat series lies on the 70% line. Example: values 3.2 to 8.9 give a
     * range of 5.
     */
    private int computeRange(List<ChartItem> list) {
        float max, min;
        max = min = (float) getItem(0).getValue();
        for (ChartItem item : list) {
            if (item.getValue() > max) {
                max = (float) item.getValue();
            }
            if ((min) > item.getValue()) {
                min = (float) item.getValue();
            }
        }
        minValue = min;
        int range = (max - min) < 1E-6f ? 100 : Math.max(1, (int) (max - min));
        return range;
    }

    private ChartItem getItem(int position) {
        // Out-of-range positions get a placeholder item with an empty name and value 0.
        if (dataList != null && dataList.size() >= 1 && position < dataList.size()) {
            return dataList.get(position);
        } else {
            return new ChartItem("", 0, 0);
        }
    }

    /**
     * Call after setDataArray: it synchronizes on the list object, so a null list throws
     * NullPointerException. It recomputes minValue and valueRange so the chart reflects list
     * changes, and postInvalidate lets it run off the UI thread.
     */
    public void update(int currentIndex) {
        synchronized (dataList) {
            valueRange = computeRange(dataList);
            this.currentIndex = currentIndex;
            postInvalidate();
        }
    }
}
