/*
 * Draws a camera overlay: a translucent black layer with a clear window around the camera
 * aperture, green corner brackets, a tip line above the window, a sample card picture inside it,
 * and a small icon at the top right. The icon's tap box is checked in onTouchEvent and reported
 * through the listener. The caller must call setCameraApertureRect and onTextUpdate before the
 * first draw, because onDraw reads the aperture edges and draws the tip string. onTextUpdate asks
 * for a redraw itself through postInvalidate, which works from any thread. setIsVerifity and
 * setCameraApertureRect do not ask for one, so their changes show at the next draw.
 */
package com.raldefen.onlinefinance.ocr.ui.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.util.Tools;

public class BankCardScanView extends View {

    public static final String TAG = BankCardScanView.class.getSimpleName();

    private Path mBackgroundPath;
    private Paint mBackgroundPaint;
    /**
     * Aperture in view pixels, kept by reference as passed in; onDraw rebuilds guideRect from it
     * on every draw.
     */
    private Rect mCameraApertureRect;
    /**
     * Display size taken once in the constructor; it bounds the dark layer and places the
     * top-right icon and its tap box.
     */
    private Point screenSize;
    private RectF screenRect;
    private RectF guideRect;
    /**
     * Scale relative to a density of 1.5; for example, density 3.0 gives 2.0, so guideStrokeRect
     * pads by 4 px.
     */
    private float scale;
    private Paint tipsPaint;
    private String tipsString;
    /**
     * Overwritten in onDraw from isVerifity before use, so the initial value is never what gets
     * drawn.
     */
    private int tipsIcon = R.drawable.icon_sacn_bankcard_horizontal;
    private int checkIcon = R.drawable.icon_check_verifity;
    private onBankCardCheckClickListener onBankCardCheckClickListener;
    /**
     * Chooses the sample picture, its vertical offset and the top-right icon.
     */
    private boolean isVerifity;

    public BankCardScanView(Context context, onBankCardCheckClickListener onBankCardCheckClickListener) {
        this(context, onBankCardCheckClickListener, null);
    }

    public BankCardScanView(Context context, onBankCardCheckClickListener onBankCardCheckClickListener, AttributeSet attrs) {
        super(context, attrs);
        // Clears the will-not-draw flag so that onDraw is called.
        setWillNotDraw(false);
        this.onBankCardCheckClickListener = onBankCardCheckClickListener;

        // The context is cast to Activity to read the display size, so it must be an Activity or
        // construction throws ClassCastException.
        screenSize = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(screenSize);
        screenRect = new RectF(0, 0, screenSize.x, screenSize.y);
        scale = getResources().getDisplayMetrics().density / 1.5f;

        tipsPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tipsPaint.setAntiAlias(true);
        tipsPaint.setStyle(Paint.Style.FILL);
        tipsPaint.setTextAlign(Paint.Align.CENTER);
        tipsPaint.setTextSize(Tools.sp2px(15));
        tipsPaint.setColor(Color.WHITE);

        mBackgroundPath = new Path();
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setStyle(Paint.Style.FILL);
        mBackgroundPaint.setColor(Color.BLACK);
        mBackgroundPaint.setAlpha(200);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Grows the aperture by 2 px on each side, so the clear window and its brackets sit just
        // outside the camera area.
        guideRect = new RectF(mCameraApertureRect.left - 2, mCameraApertureRect.top - 2, mCameraApertureRect.right + 2, mCameraApertureRect.bottom + 2);
        mBackgroundPath.reset();
        mBackgroundPath.addRect(screenRect, Path.Direction.CW);
        // The outer rect is wound clockwise and this one counter-clockwise, so under the default
        // winding fill the inner area has zero winding and stays clear; only the area outside the
        // window is darkened.
        mBackgroundPath.addRect(guideRect, Path.Direction.CCW);

        mBackgroundPaint.clearShadowLayer();
        mBackgroundPaint.setColor(Color.BLACK);
        // The same paint is later set to green at full alpha for the brackets, so black at alpha
        // 200 must be restored on every draw.
        mBackgroundPaint.setAlpha(200);
        canvas.drawPath(mBackgroundPath, mBackgroundPaint);

        mBackgroundPaint.setColor(getResources().getColor(R.color.color_00CE6A));
        mBackgroundPaint.setAlpha(255);
        // Each bracket arm is one eighth of the window width; a width of 800 px gives 100 px arms.
        int pixLength = (int) ((guideRect.right - guideRect.left) / 8f);
        // 左上角
        canvas.drawRect(guideStrokeRect((int) guideRect.left, (int) guideRect.top, (int) guideRect.left + pixLength, (int) guideRect.top), mBackgroundPaint);
        // Each corner takes two calls, a horizontal arm and a vertical arm; guideStrokeRect turns
        // each zero-width line into a filled bar.
        canvas.drawRect(guideStrokeRect((int) guideRect.left, (int) guideRect.top, (int) guideRect.left, (int) guideRect.top + pixLength), mBackgroundPaint);
        // 右上角
        canvas.drawRect(guideStrokeRect((int) guideRect.right, (int) guideRect.top, (int) guideRect.right - pixLength, (int) guideRect.top), mBackgroundPaint);
        canvas.drawRect(guideStrokeRect((int) guideRect.right, (int) guideRect.top, (int) guideRect.right, (int) guideRect.top + pixLength), mBackgroundPaint);
        // 左下角
        canvas.drawRect(guideStrokeRect((int) guideRect.left, (int) guideRect.bottom, (int) guideRect.left + pixLength, (int) guideRect.bottom), mBackgroundPaint);
        canvas.drawRect(guideStrokeRect((int) guideRect.left, (int) guideRect.bottom, (int) guideRect.left, (int) guideRect.bottom - pixLength), mBackgroundPaint);
        // 右下角
        canvas.drawRect(guideStrokeRect((int) guideRect.right, (int) guideRect.bottom, (int) guideRect.right - pixLength, (int) guideRect.bottom), mBackgroundPaint);
        canvas.drawRect(guideStrokeRect((int) guideRect.right, (int) guideRect.bottom, (int) guideRect.right, (int) guideRect.bottom - pixLength), mBackgroundPaint);

        // The text paint centres the tip horizontally on the screen, with its baseline 20 dp above
        // the top edge of the window.
        canvas.drawText(tipsString, screenRect.centerX(), guideRect.top - Tools.dip2px(20), tipsPaint);

        tipsIcon = isVerifity ? R.drawable.icon_sacn_bankcard_verifity : R.drawable.icon_sacn_bankcard_horizontal;

        // The picture is decoded and scaled on every draw, and the scaled copy is recycled at the
        // end of onDraw.
        Bitmap demoIcon = reSizeBitmap(BitmapFactory.decodeResource(getResources(), tipsIcon));
        // reSizeBitmap makes the picture 0.95862 of the window width, so a left offset of 0.02069
        // of the width leaves equal margins on both sides.
        canvas.drawBitmap(demoIcon, guideRect.left + 0.02069f * guideRect.width(), guideRect.top + (isVerifity ? 0.5178f : 0.48264f) * guideRect.height(), tipsPaint);

        // The icon shows the orientation opposite to the current mode.
        checkIcon = isVerifity ? R.drawable.icon_check_horizontal : R.drawable.icon_check_verifity;

        Bitmap checkIcon = reSizeCheckBitmap(BitmapFactory.decodeResource(getResources(), this.checkIcon));
        // Drawn as a 30 dp square at (screen width − 50 dp, 20 dp), which matches the tap box
        // tested in onTouchEvent.
        canvas.drawBitmap(checkIcon, screenSize.x - Tools.dip2px(50), Tools.dip2px(20), tipsPaint);

        demoIcon.recycle();
        checkIcon.recycle();
    }

    /**
     * Called when an ACTION_UP lands inside the top-right icon box.
     */
    public interface onBankCardCheckClickListener {
        void onCheckClick();
    }

    public void onTextUpdate(String textToShow, int color) {
        tipsString = textToShow;
        tipsPaint.setColor(color);
        postInvalidate();
    }

    /**
     * Stored only; no redraw is requested, and the rect must be set before the view first draws.
     */
    public void setCameraApertureRect(Rect mCameraApertureRect) {
        this.mCameraApertureRect = mCameraApertureRect;
    }

    /**
     * Stored only; the new icons appear at the next redraw.
     */
    public void setIsVerifity(boolean isVerifity) {
        this.isVerifity = isVerifity;
    }

    private Bitmap reSizeBitmap(Bitmap source) {
        Matrix matrix = new Matrix();

        // Picks the scale so the picture width becomes 95.862% of the window width: with a 1000 px
        // window and a 500 px source, proportion is 1.91724, giving about 958.6 px.
        float proportion = (guideRect.width() - 0.04138f * guideRect.width()) / source.getWidth();

        // The height is scaled by only a 2.5th of the width factor, so the picture is squashed
        // vertically to fit the card window.
        matrix.postScale(proportion, proportion / 2.5f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    private Bitmap reSizeCheckBitmap(Bitmap source) {
        // Scales the source to a fixed 30 dp square, whatever its size.
        return Bitmap.createScaledBitmap(source, Tools.dip2px(30), Tools.dip2px(30), true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a plain ACTION_UP is compared; getAction() is not masked, and nothing happens
        // without a listener.
        if (MotionEvent.ACTION_UP == event.getAction() && onBankCardCheckClickListener != null) {
            float x = event.getX();
            float y = event.getY();
            // The box spans 50 dp to 20 dp from the right edge and 20 dp to 50 dp from the top,
            // the same square as the drawn icon.
            float startX = screenSize.x - Tools.dip2px(50);
            float endX = screenSize.x - Tools.dip2px(20);
            float startY = Tools.dip2px(20);
            float endY = Tools.dip2px(50);
            if (x >= startX && x <= endX && y >= startY && y <= endY) {
                onBankCardCheckClickListener.onCheckClick();
            }
        }
        // Returning true for every event keeps the whole gesture in this view; without it the
        // ACTION_UP after ACTION_DOWN would not arrive here.
        return true;
    }

    private Rect guideStrokeRect(int point1X, int point1Y, int point2X, int point2Y) {
        // Half the bar thickness: (int)(2 × scale), so 2 px at density 1.5 and 4 px at density
        // 3.0.
        int strokeWidth = (int) (2 * scale);

        Rect rect = new Rect();
        // The two points are ordered and padded on every side, so a horizontal line from (100, 50)
        // to (200, 50) with a stroke of 4 becomes the rect from (96, 46) to (204, 54).
        rect.left = Math.min(point1X, point2X) - strokeWidth;
        rect.right = Math.max(point1X, point2X) + strokeWidth;
        rect.top = Math.min(point1Y, point2Y) - strokeWidth;
        rect.bottom = Math.max(point1Y, point2Y) + strokeWidth;

        return rect;
    }

}
