package com.raldefen.onlinefinance.ocr.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

/**
 * 身份证扫描时盖在相机预览上的一层：框外变暗，框角描绿，框上方显示提示文字，
 * 框内画出该面的位置示意（正面为头像，反面为国徽，见 changeEmblemIcon）。
 */
public class IDCardScanView extends View {

    public static final String TAG = IDCardScanView.class.getSimpleName();

    private final Rect cardFrame;
    private final Path backgroundPath = new Path();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private String tipsString = "";
    private boolean emblemSide = false;
    /**
     * 示意图标，第一次绘制时按框的大小画成位图
     */
    private Bitmap iconBitmap;

    public IDCardScanView(Context context, Rect cardFrame) {
        super(context);
        setWillNotDraw(false);
        this.cardFrame = cardFrame;
        strokeWidth = 2 * getResources().getDisplayMetrics().density;

        backgroundPaint.setStyle(Paint.Style.FILL);

        tipsPaint.setStyle(Paint.Style.FILL);
        tipsPaint.setTextAlign(Paint.Align.CENTER);
        tipsPaint.setTextSize(Tools.sp2px(15));
        tipsPaint.setColor(Color.WHITE);
    }

    /**
     * 更新提示文字，可在非UI线程调用
     */
    public void onTextUpdate(String textToShow, int color) {
        tipsString = textToShow == null ? "" : textToShow;
        tipsPaint.setColor(color);
        postInvalidate();
    }

    /**
     * 换成反面（国徽面）的示意，可在非UI线程调用
     */
    public void changeEmblemIcon() {
        synchronized (this) {
            emblemSide = true;
            releaseIcon();
        }
        postInvalidate();
    }

    /**
     * 释放示意图标的位图
     */
    public void recycleBitmap() {
        synchronized (this) {
            releaseIcon();
        }
    }

    private void releaseIcon() {
        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            iconBitmap.recycle();
        }
        iconBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cardFrame == null) {
            return;
        }
        RectF guideRect = new RectF(cardFrame.left - 2, cardFrame.top - 2, cardFrame.right + 2, cardFrame.bottom + 2);

        // 框外变暗：外框顺时针、内框逆时针，内框成为镂空
        backgroundPath.reset();
        backgroundPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        backgroundPath.addRect(guideRect, Path.Direction.CCW);
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setAlpha(200);
        canvas.drawPath(backgroundPath, backgroundPaint);

        // 四个框角
        backgroundPaint.setColor(getResources().getColor(R.color.color_00CE6A));
        backgroundPaint.setAlpha(255);
        float len = guideRect.width() / 8f;
        float l = guideRect.left, t = guideRect.top, r = guideRect.right, b = guideRect.bottom;
        canvas.drawRect(l, t, l + len, t + strokeWidth, backgroundPaint);
        canvas.drawRect(l, t, l + strokeWidth, t + len, backgroundPaint);
        canvas.drawRect(r - len, t, r, t + strokeWidth, backgroundPaint);
        canvas.drawRect(r - strokeWidth, t, r, t + len, backgroundPaint);
        canvas.drawRect(l, b - strokeWidth, l + len, b, backgroundPaint);
        canvas.drawRect(l, b - len, l + strokeWidth, b, backgroundPaint);
        canvas.drawRect(r - len, b - strokeWidth, r, b, backgroundPaint);
        canvas.drawRect(r - strokeWidth, b - len, r, b, backgroundPaint);

        canvas.drawText(tipsString, guideRect.centerX(), guideRect.top - Tools.dip2px(20), tipsPaint);

        // 示意图标：正面头像在右侧，反面国徽在左上
        synchronized (this) {
            RectF iconRect = emblemSide
                    ? new RectF(l + 0.06f * guideRect.width(), t + 0.08f * guideRect.height(),
                    l + 0.26f * guideRect.width(), t + 0.08f * guideRect.height() + 0.2f * guideRect.width())
                    : new RectF(l + 0.62f * guideRect.width(), t + 0.15f * guideRect.height(),
                    l + 0.92f * guideRect.width(), t + 0.75f * guideRect.height());
            int w = Math.max(1, (int) iconRect.width());
            int h = Math.max(1, (int) iconRect.height());
            if (iconBitmap == null) {
                iconBitmap = createIcon(emblemSide ? R.drawable.id_card_scan_view_emblem : R.drawable.id_card_scan_view_portrait, w, h);
            }
            if (iconBitmap != null) {
                canvas.drawBitmap(iconBitmap, iconRect.left, iconRect.top, iconPaint);
            }
        }
    }

    private Bitmap createIcon(int drawableRes, int width, int height) {
        Drawable drawable = getResources().getDrawable(drawableRes);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(c);
        return bitmap;
    }
}
