package com.raldefen.onlinefinance.view.wheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动，停下后对齐到最近的一项，中间一项为选中项
 */
public class WheelView extends View {

    public interface OnWheelSelectListener {
        void onSelected(int index, WheelItem item);

        void onUnselected(int index, WheelItem item);
    }

    private static final int VISIBLE_COUNT = 5;

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private final int itemHeight;
    private final float textSize;
    private final float selectedTextSize;
    private int selectedColor = Color.parseColor("#FF333333");
    private int normalColor = Color.parseColor("#FFAAAAAA");

    /**
     * 滚动距离：0 时第0项在中间，itemHeight 时第1项在中间
     */
    private int offset;
    private int selectedIndex = -1;
    private float lastY;
    private float downY;
    private boolean dragging;
    private OnWheelSelectListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        itemHeight = (int) (40 * density);
        textSize = 15 * scaledDensity;
        selectedTextSize = 18 * scaledDensity;
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#FFDDDDDD"));
        linePaint.setStrokeWidth(Math.max(1, density));
        scroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setOnSelectListener(OnWheelSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 换一组数据，回到第0项（不回调）
     */
    public void setData(List<WheelItem> data) {
        scroller.forceFinished(true);
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        offset = 0;
        selectedIndex = items.isEmpty() ? -1 : 0;
        invalidate();
    }

    /**
     * 选中第 index 项并回调
     */
    public void setDefault(int index) {
        if (items.isEmpty()) {
            return;
        }
        if (index < 0) {
            index = 0;
        }
        if (index >= items.size()) {
            index = items.size() - 1;
        }
        scroller.forceFinished(true);
        offset = index * itemHeight;
        select(index, true);
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public WheelItem getSelectedItem() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    private void select(int index, boolean force) {
        if (!force && index == selectedIndex) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        if (listener != null) {
            if (old >= 0 && old < items.size() && old != index) {
                listener.onUnselected(old, items.get(old));
            }
            listener.onSelected(index, items.get(index));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultWidth = (int) (80 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultWidth, widthMeasureSpec);
        int height = resolveSize(itemHeight * VISIBLE_COUNT, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        int current = nearestIndex();
        for (int i = 0; i < items.size(); i++) {
            float itemCenter = centerY + i * itemHeight - offset;
            if (itemCenter < -itemHeight || itemCenter > getHeight() + itemHeight) {
                continue;
            }
            boolean selected = i == current;
            textPaint.setTextSize(selected ? selectedTextSize : textSize);
            textPaint.setColor(selected ? selectedColor : normalColor);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            canvas.drawText(items.get(i).getShowText(), centerX, itemCenter - (fm.ascent + fm.descent) / 2, textPaint);
        }
    }

    private int nearestIndex() {
        if (items.isEmpty()) {
            return -1;
        }
        int index = Math.round(offset / (float) itemHeight);
        return Math.max(0, Math.min(items.size() - 1, index));
    }

    private int maxOffset() {
        return Math.max(0, (items.size() - 1) * itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = downY = event.getY();
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset -= (int) (y - lastY);
                    offset = Math.max(-itemHeight, Math.min(maxOffset() + itemHeight, offset));
                    invalidate();
                }
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                if (!dragging) {
                    // 点击上下的项：滚到该项
                    int clicked = offset + Math.round(event.getY() - getHeight() / 2f);
                    int index = Math.max(0, Math.min(items.size() - 1, Math.round(clicked / (float) itemHeight)));
                    scrollToIndex(index);
                } else {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        scroller.fling(0, offset, 0, -velocity, 0, 0, 0, maxOffset());
                        invalidate();
                    } else {
                        scrollToIndex(nearestIndex());
                    }
                }
                recycleTracker();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                scrollToIndex(nearestIndex());
                recycleTracker();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        dragging = false;
    }

    private void scrollToIndex(int index) {
        int target = index * itemHeight;
        if (target == offset) {
            select(index, false);
            invalidate();
            return;
        }
        scroller.startScroll(0, offset, 0, target - offset, 200);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
            if (scroller.isFinished()) {
                settle();
            }
        } else if (!dragging && !items.isEmpty() && offset != nearestIndex() * itemHeight) {
            settle();
        }
    }

    /**
     * 滚动停下后对齐到最近一项并回调
     */
    private void settle() {
        int index = nearestIndex();
        int target = index * itemHeight;
        if (target != offset) {
            scroller.startScroll(0, offset, 0, target - offset, 150);
            invalidate();
        } else {
            select(index, false);
        }
    }
}
