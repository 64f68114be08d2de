package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 文字里的小图标：按所在行文字的高度缩放，并与文字垂直居中
 */
public class BitmapIconSpan extends ImageSpan {

    public BitmapIconSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getIconDrawable(paint);
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            fm.ascent = pfm.ascent;
            fm.descent = pfm.descent;
            fm.top = pfm.top;
            fm.bottom = pfm.bottom;
        }
        return d.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getIconDrawable(paint);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 图标中线对齐文字中线
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().bottom / 2;
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }

    private Drawable getIconDrawable(Paint paint) {
        Drawable d = getDrawable();
        int size = (int) (paint.getTextSize() * 1.2f);
        int width = size;
        if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null) {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            if (bitmap.getHeight() > 0) {
                width = size * bitmap.getWidth() / bitmap.getHeight();
            }
        }
        d.setBounds(0, 0, width, size);
        return d;
    }
}
