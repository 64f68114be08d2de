/*
 * Draws a vertical touch index strip whose height is split evenly among the LETTERS entries. A
 * search icon fills the first cell, and each other entry is drawn as centered bold text. Touching
 * or dragging maps the finger's y position to an entry, reports it to the LetterSelectListener and
 * tints the background. Any other action reports the release and clears the tint.
 */
package com.raldefen.onlinefinance.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

/**
 * 字母索引列表
 */
public class LetterIndexView extends View {

    /**
     * The first entry is drawn as an icon rather than text, but it is still reported as "search"
     * when touched.
     */
    public static final String[] LETTERS = {"search", "A", "B", "C", "F", "G", "H", "J", "L", "N", "Q", "S", "T", "X", "Y", "Z"};

    private LetterSelectListener listener;

    private Paint paint;

    private float height;//每个字母的高度

    private int width;//整个View的宽度

    /**
     * The text color and the touch highlight color can be overridden through myIndexColor
     * attributes in the constructors that take an AttributeSet.
     */
    private int color = 0xFF29CA88;

    private int selectedColor = 0x44CCCCCC;

    public LetterIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myIndexColor);
        color = a.getColor(R.styleable.myIndexColor_normal_color, color);
        selectedColor = a.getColor(R.styleable.myIndexColor_selected_color, selectedColor);

        a.recycle();
        init();
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.myIndexColor);
        color = a.getColor(R.styleable.myIndexColor_normal_color, color);
        selectedColor = a.getColor(R.styleable.myIndexColor_selected_color, selectedColor);
        a.recycle();
        init();
    }

    public LetterIndexView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setFocusable(true);
        setFocusableInTouchMode(true);

        int textSize = Tools.dip2px(300) - 4;

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFakeBoldText(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size comes from one fixed base value: for 900, the integer 900/15 is 60, then
        // 60 × 0.8 − 4 gives 44.
        paint.setTextSize((float) ((textSize / 15) * 0.8 - 4));
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches get default View handling and no highlight.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // The cell index is y divided by cell height: with h 800 and 16 entries each cell is
            // 50px, so y 130 gives index 2, "B". A y outside the strip is clamped to the first or
            // last entry.
            int moveIndex = (int) (event.getY() / height);
            if (moveIndex < 0) moveIndex = 0;
            if (moveIndex > LETTERS.length - 1) moveIndex = LETTERS.length - 1;
            listener.onLetterSelected(LETTERS[moveIndex]);
            setBackgroundColor(selectedColor);
            invalidate();
            // Returning true claims the gesture so that later ACTION_MOVE events keep arriving.
            return true;
        } else {
            // Up, cancel and every other action end the selection.
            listener.onSelectionReleased();

            setBackgroundColor(Color.TRANSPARENT);
            invalidate();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        // Touch mapping and drawing both depend on this cell height, and it is 0 until the first
        // size change.
        height = (float) h / LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < LETTERS.length; i++) {

            if (LETTERS[i].equals("search")) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_search);
                // Centers the icon in the first cell, shifted 4px down.
                canvas.drawBitmap(bitmap, (width - bitmap.getWidth()) / 2, (height - bitmap.getHeight()) / 2 + 4, paint);
                continue;
            }

            paint.setColor(color);
            // The baseline sits 4px above the bottom of cell i, and the text is centered
            // horizontally because the paint aligns it at its center.
            canvas.drawText(LETTERS[i], width / 2, height * (i + 1) - 4, paint);
        }
    }

    public void setCallBack(LetterSelectListener callBack) {
        this.listener = callBack;
    }

    /**
     * 字母选择监听器
     */
    public interface LetterSelectListener {
        /**
         * 某个字母被选中
         */
        void onLetterSelected(String letter);

        /**
         * 字母选择被释放
         */
        void onSelectionReleased();
    }

}
