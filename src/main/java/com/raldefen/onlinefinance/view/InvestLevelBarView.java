/*
 * Draws a row of icons for a two-part level string. The first number becomes full and half diamond
 * icons, and the second becomes full and half star icons, each sized to the height of a glyph at
 * the configured text size. setData parses the string into tenths, counts the icon slots and
 * requests layout. onMeasure sizes the view from that slot count. onDraw loads and scales the four
 * bitmaps when any is missing, then lays out diamonds followed by stars in one shared row of
 * slots. When both numbers are zero, a single placeholder icon is drawn instead.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.util.log.Logs;

public class InvestLevelBarView extends View {

    public InvestLevelBarView(Context context) {
        this(context, null);
    }

    public InvestLevelBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InvestLevelBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        int itemWidth = readDimensionAttr(context, attrs);
        init(itemWidth);
    }

    /**
     * 读取文字大小，默认 16dp
     */
    protected int readDimensionAttr(Context context, AttributeSet attrs) {
        // Returns a pixel text size: 16dp when the view is built without attributes, otherwise the
        // ilbTextSize attribute with the same 16dp fallback; init turns it into the icon
        // dimensions.
        int textSize = 0;
        if (attrs == null) {
            textSize = dip2px(getContext(), 16);
        } else {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ILevelBarView);
            textSize = a.getDimensionPixelSize(R.styleable.ILevelBarView_ilbTextSize, dip2px(context, 16));

            // Recycling hands the TypedArray back to the framework, so it must not be read after
            // this line.
            a.recycle();
        }
        return textSize;
    }

    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     */
    protected int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest: 4dp at density 2.625 is 10.5, which
        // becomes 11 rather than 10.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 等级条目文字高度，宽度
     */
    private int textHeight;
    private int barWidth;

    /**
     * 钻石、星星资源
     */
    private Bitmap diamondBitmap;
    private Bitmap diamondHalfBitmap;
    private Bitmap starBitmap;
    private Bitmap starHalfBitmap;

    /**
     * 资源文字画刷
     */
    private Paint mPaint;

    /**
     * 等级数字，钻石，星星
     */
    private int firstLevel;
    private int secondLevel;
    /**
     * unitCount is the number of icon slots in the row, each full or half, and feeds
     * getContentWidth; empty switches onDraw to the placeholder.
     */
    private int unitCount = 0;
    private boolean empty = false;

    private void init(int itemWidth) {
        Rect textRect = new Rect();
        Paint textPain = new Paint();
        textPain.setTextSize(itemWidth);
        // The bounds of one CJK glyph at the given size set the icon height used by every bitmap
        // in this view.
        textPain.getTextBounds("月", 0, "月".length(), textRect);
        textHeight = textRect.height();
        // Icons are 1.25 times as wide as high, so a 40px glyph height gives 50px wide icons; each
        // bitmap is scaled to exactly barWidth by textHeight.
        barWidth = (int) (textHeight * 1.25f);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setData(String levelText) {

        empty = false;

        float secondTemp;
        float firstTemp;


        String[] sp;

        // Only a non-empty string with exactly two comma-separated parts is parsed; anything else,
        // such as "3" or "1,2,3", counts as 0,0. A part that is not a number makes
        // Float.parseFloat throw NumberFormatException out of this method.
        if (!StringUtil.isEmpty(levelText) && (sp = levelText.split(",")).length == 2) {
            firstTemp = Float.parseFloat(sp[0]);
            secondTemp = Float.parseFloat(sp[1]);
        } else {
            secondTemp = 0f;
            firstTemp = 0f;
        }
        unitCount = 0;
        // Levels are kept in tenths and truncated, so 2.5 becomes 25, meaning two full icons and
        // one half icon.
        firstLevel = (int) (firstTemp * 10);
        secondLevel = (int) (secondTemp * 10);

        // A nonzero remainder adds one slot for the half icon, so firstLevel 25 gives 3 slots and
        // 20 gives 2.
        if (firstLevel % 10 == 0) {
            unitCount += firstLevel / 10;
        } else {
            unitCount += firstLevel / 10 + 1;
        }

        if (secondLevel % 10 == 0) {
            unitCount += secondLevel / 10;
        } else {
            unitCount += secondLevel / 10 + 1;
        }

        // For "0,0" or unparsable input, the row still reserves one slot so the placeholder has
        // width.
        if (firstTemp == 0f && secondTemp == 0f) {
            unitCount = 1;
            empty = true;
        }

        // The slot count drives the measured width, so a layout pass is needed and not just a
        // redraw.
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (empty) {
            drawEmpty(canvas);
        } else {
            // Bitmaps are scaled to barWidth and textHeight here; if an earlier load failed and
            // left one null, loading is tried again on this draw.
            if (diamondBitmap == null || diamondHalfBitmap == null || starHalfBitmap == null || starBitmap == null)
                loadBitmaps();

            drawBars(canvas);
        }
    }

    private void drawEmpty(Canvas canvas) {
        Bitmap emptyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xinxin_null);
        // The placeholder is decoded and scaled to the same icon size on every draw.
        emptyBitmap = Bitmap.createScaledBitmap(emptyBitmap, barWidth, textHeight, false);
        canvas.save();
        canvas.drawBitmap(emptyBitmap, getPaddingLeft(), 0, mPaint);
        canvas.restore();
    }

    private void drawBars(Canvas canvas) {
        try {
            float left = getPaddingLeft();
            canvas.save();
            //画钻石
            float padding = dip2px(getContext(), 4);
            // Slots are spaced barWidth plus 4dp apart, matching the per-slot width that
            // getContentWidth reserves.
            float preLeft = 0;
            if (firstLevel > 0) {
                int diamondAllCount = firstLevel / 10;
                if (diamondAllCount > 0) {
                    for (int i = 0; i < diamondAllCount; i++) {
                        preLeft = left + i * (barWidth + padding);
                        canvas.drawBitmap(diamondBitmap, preLeft, 0, mPaint);
                    }
                    // After the loop, left holds the x of the last full diamond, not the next free
                    // slot.
                    left = preLeft;
                }

                if (firstLevel % 10 != 0) {
                    // The half diamond goes in the slot after the full ones; for firstLevel 25
                    // that is slot 2, at paddingLeft + 2 × (barWidth + padding).
                    left = getPaddingLeft() + diamondAllCount * (barWidth + padding);
                    canvas.drawBitmap(diamondHalfBitmap, left, 0, mPaint);
                }
                // preLeft becomes the slot after the last drawn diamond, where stars begin: slot 3
                // for 25, slot 2 for 20 and slot 1 for 5.
                preLeft = left + barWidth + padding;
            } else {
                // With no diamonds, the stars start at the left padding.
                preLeft = left;
            }
            canvas.restore();

            //画星星
            canvas.save();

            if (secondLevel > 0) {
                int starAllCount = secondLevel / 10;
                if (starAllCount > 0) {
                    for (int i = 0; i < starAllCount; i++) {
                        left = preLeft + i * (barWidth + padding);
                        canvas.drawBitmap(starBitmap, left, 0, mPaint);
                    }
                }

                if (secondLevel % 10 != 0) {
                    // The half star follows the full stars, so secondLevel 15 draws a full star at
                    // preLeft and the half one in the next slot.
                    left = preLeft + starAllCount * (barWidth + padding);
                    canvas.drawBitmap(starHalfBitmap, left, 0, mPaint);
                }
            }
            canvas.restore();
        } catch (Exception ex) {
            // A drawing error, such as a null bitmap after a failed load, is logged and another
            // draw is scheduled, which also retries loading the bitmaps.
            Logs.logE(ex);
            postInvalidate();
        }
    }

    private void loadBitmaps() {
        try {
            diamondBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diamond_all);
            diamondBitmap = Bitmap.createScaledBitmap(diamondBitmap, barWidth, textHeight, false);

            //画钻石半
            diamondHalfBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.diamond_half);
            diamondHalfBitmap = Bitmap.createScaledBitmap(diamondHalfBitmap, barWidth, textHeight, false);

            starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xingxing_all);
            starBitmap = Bitmap.createScaledBitmap(starBitmap, barWidth, textHeight, false);
            starHalfBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.xingxing_half);
            starHalfBitmap = Bitmap.createScaledBitmap(starHalfBitmap, barWidth, textHeight, false);
        } catch (Exception ex) {
            // A failed decode or scale leaves the bitmaps not yet assigned as null, and onDraw
            // then calls this method again.
            ex.printStackTrace();
        }
    }

    /**
     * 测量显示大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthResult = Math.round(0);

        // EXACTLY takes the given width, AT_MOST uses padding plus content width capped by the
        // limit, and with UNSPECIFIED the width stays 0.
        if (widthMode == MeasureSpec.EXACTLY) {
            widthResult = widthSize;
        } else {
            if (widthMode == MeasureSpec.AT_MOST) {
                widthResult = Math.min(getPaddingLeft() + getPaddingRight() + getContentWidth(), widthSize);
            }
        }

        int heightResult = widthResult / 2;

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode == MeasureSpec.EXACTLY) {
            heightResult = heightSize;
        } else {
            if (heightMode == MeasureSpec.AT_MOST || heightMode == 0) {
                // The height is padding plus one icon height, capped by the spec size when that is
                // positive; mode 0 is MeasureSpec.UNSPECIFIED.
                int desiredHeight = getPaddingTop() + getPaddingBottom() + getContentHeight();

                if (heightSize > 0) {
                    heightResult = Math.min(desiredHeight, heightSize);
                } else {
                    heightResult = Math.min(desiredHeight, desiredHeight);
                }
            }
        }
        setMeasuredDimension(widthResult, heightResult);
        postInvalidate();
    }

    /**
     * 获取绘画对象的宽度
     */
    protected int getContentWidth() {

        // Each slot counts as barWidth plus 4dp, so barWidth 50 and 4dp = 12px with unitCount 4
        // gives 248px, including a trailing gap after the last icon.
        return Math.round((barWidth + dip2px(getContext(), 4)) * unitCount);
    }

    protected int getContentHeight() {
        return Math.round(textHeight);
    }
}
