/*
 * Draws the view's image either as a circle with an optional stroked border or as a rounded
 * rectangle, by painting a bitmap through a BitmapShader in place of ImageView's own drawing. Each
 * of the three image setters turns its input into mBitmap and calls setup. setup builds the shader
 * and paints, derives the outer and inner rectangles and both radii from the current view size,
 * and fits the bitmap with updateShaderMatrix. setup waits through setupPending until init has
 * read the XML attributes, and it runs again on size and border-width changes. onDraw only reads
 * what setup left behind.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldefen.onlinefinance.R;

public class CircleImageView extends ImageView {
    private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

    /**
     * Reported by getScaleType and passed to setScaleType by each constructor; since setScaleType
     * ignores every call, the shader matrix, not the scale type, decides how the image fits.
     */
    private static final ScaleType defaultScaleType = ScaleType.FIT_XY;
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * Area the border width in from each view edge; the bitmap is scaled to cover it and the image
     * circle is inscribed in it.
     */
    private final RectF innerRect = new RectF();
    private final RectF outerRect = new RectF();

    private final Matrix mShaderMatrix = new Matrix();
    private final Paint fillPaint = new Paint();
    private final Paint mBorderPaint = new Paint();
    private int mBorderColor = DEFAULT_BORDER_COLOR;
    private int mBorderWidth = 0;

    private Bitmap mBitmap;
    private BitmapShader mBitmapShader;
    private int mBitmapWidth;
    private int mBitmapHeight;

    private float borderRadius;
    private float circleRadius;

    /**
     * ImageView's constructor can set an image from XML before init runs, so setup then only
     * raises setupPending; having no initializer keeps that true value from being reset when field
     * initializers run after super returns.
     */
    private boolean setupPending;
    private boolean setupReady;

    private RectF roundRect = new RectF();

    private boolean drawRealCircle;

    private Drawable stateDrawable;

    public CircleImageView(Context context) {
        super(context);
        setScaleType(defaultScaleType);
        init(context, null, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(defaultScaleType);
        init(context, attrs, defStyle);
    }

    /**
     * Delegates to the three-argument constructor, which already applies the scale type and calls
     * init, so both steps run a second time for views built with this constructor.
     */
    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setScaleType(defaultScaleType);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        if (!this.isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs,
                    R.styleable.CircleImageView, defStyle, 0);

            stateDrawable = this.getResources().getDrawable(R.drawable.circle_image_view_selector);
            stateDrawable.setCallback(this);

            // Defaults are border width 0 px, white, and rounded rectangle instead of circle.
            mBorderWidth = array.getDimensionPixelSize(R.styleable.CircleImageView_civBorderWidth, 0);
            mBorderColor = array.getColor(R.styleable.CircleImageView_civBorderColor, DEFAULT_BORDER_COLOR);
            drawRealCircle = array.getBoolean(R.styleable.CircleImageView_civRealCircle, false);
            array.recycle();

            setupReady = true;

            // Replays a setup requested during the superclass constructor, now that border width
            // and color are known.
            if (setupPending) {
                setup();
                setupPending = false;
            }
        }
    }

    @Override
    public ScaleType getScaleType() {
        return defaultScaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
    }

    /**
     * Skips super.onDraw, so only the shader-painted shape appears, and nothing at all while there
     * is no drawable; the circle is centered on the view, while rounded-rectangle mode draws no
     * border and uses a fixed 6 px corner radius over the measured size.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            if (drawRealCircle) {
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleRadius,
                        this.fillPaint);

                if (mBorderWidth > 0) {
                    canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                            borderRadius, this.mBorderPaint);
                }
            } else {
                int width = this.getMeasuredWidth();
                int height = this.getMeasuredHeight();

                roundRect.set(0, 0, width, height);
                canvas.drawRoundRect(roundRect, 6, 6, this.fillPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setup();
    }

    public int getBorderColor() {
        return this.mBorderColor;
    }

    public void setBorderColor(int borderColor) {
        if (borderColor != this.mBorderColor) {
            this.mBorderColor = borderColor;
            this.mBorderPaint.setColor(this.mBorderColor);
            invalidate();
        }
    }

    public int getBorderWidth() {
        return this.mBorderWidth;
    }

    /**
     * Border width moves the inner rectangle, both radii and the shader offset, so the full setup
     * must run, not just a redraw.
     */
    public void setBorderWidth(int borderWidth) {
        if (borderWidth != this.mBorderWidth) {
            this.mBorderWidth = borderWidth;
            setup();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.mBitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = drawableToBitmap(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        mBitmap = drawableToBitmap(getDrawable());
        setup();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Check that we're not in Edit Mode
        if (!isInEditMode()) {
            if (stateDrawable.isStateful()) {
                stateDrawable.setState(getDrawableState());
            }
        }
        this.invalidate();
    }

    /**
     * Returns null for a null drawable or when allocation fails, and setup then returns early, so
     * the paints keep the previous shader; a BitmapDrawable yields its own bitmap, and other
     * drawables are drawn onto a new ARGB_8888 bitmap.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            // A single pixel is enough here because the CLAMP shader stretches its color over the
            // whole shape.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0
                    || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                // Drawables without an intrinsic size are rendered to 1x1 above, and only
                // OutOfMemoryError is caught around this call.
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Example: a 100x100 view with a 4 px border gives borderRadius min(96/2, 96/2) = 48, so the 4
     * px stroke spans radii 46 to 50 and ends at the view edge; innerRect is (4, 4, 96, 96), so
     * circleRadius is 46 and the image meets the stroke's inner edge.
     */
    private void setup() {
        if (!setupReady) {
            setupPending = true;
            return;
        }

        if (mBitmap == null) {
            return;
        }

        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        fillPaint.setAntiAlias(true);
        fillPaint.setShader(mBitmapShader);

        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setColor(mBorderColor);
        mBorderPaint.setStrokeWidth(mBorderWidth);

        mBitmapHeight = mBitmap.getHeight();
        mBitmapWidth = mBitmap.getWidth();

        outerRect.set(0, 0, getWidth(), getHeight());
        borderRadius = Math.min((outerRect.height() - mBorderWidth) / 2,
                (outerRect.width() - mBorderWidth) / 2);

        innerRect.set(mBorderWidth, mBorderWidth, outerRect.width()
                - mBorderWidth, outerRect.height() - mBorderWidth);
        circleRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2);

        updateShaderMatrix();
        invalidate();
    }

    /**
     * Scales the bitmap to cover innerRect and centers it, cropping the overflowing axis. For a
     * 200x100 bitmap in a 92x92 inner area, 200*92 > 92*100, so scale is 0.92, the scaled width
     * 184 overhangs, and lWeight = 0.5*(92-184) = -46; the int cast truncates -45.5 to -45, and
     * the 4 px border gives an x offset of -41, while y is 0 + 4.
     */
    private void updateShaderMatrix() {
        float scale;
        float lWeight = 0;
        float lHeight = 0;

        // Resetting first keeps repeated setup calls from stacking scales and translations.
        mShaderMatrix.set(null);

        if (mBitmapWidth * innerRect.height() > innerRect.width()
                * mBitmapHeight) {
            scale = innerRect.height() / (float) mBitmapHeight;
            lWeight = 0.5f * (innerRect.width() - mBitmapWidth * scale);
        } else {
            scale = innerRect.width() / (float) mBitmapWidth;
            lHeight = 0.5f * (innerRect.height() - mBitmapHeight * scale);
        }

        this.mShaderMatrix.setScale(scale, scale);
        this.mShaderMatrix.postTranslate((int) (lWeight + 0.5f) + mBorderWidth,
                (int) (lHeight + 0.5f) + mBorderWidth);

        mBitmapShader.setLocalMatrix(mShaderMatrix);
    }

    /**
     * 设置圆形图片
     *
     * @param useRealCircle 是否绘制真正的圆形图片，true 为真正的圆形，false 为圆角矩形。
     */
    public void setDrawRealCircle(boolean useRealCircle) {
        // Nothing is rebuilt or invalidated here; the shape changes on the next draw, using the
        // geometry setup already computed for both shapes.
        this.drawRealCircle = useRealCircle;
    }
}
