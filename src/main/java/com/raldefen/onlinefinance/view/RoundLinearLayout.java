/*
 * Clips a LinearLayout and all its children to a rounded rectangle the size of the view. The
 * radius comes from the rllCornerRadius attribute, with a default of 10 px, or from
 * setRoundLayoutRadius. The clip path is rebuilt whenever the radius or the layout changes and is
 * applied in draw.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.raldefen.onlinefinance.R;

public class RoundLinearLayout extends LinearLayout {
    private float cornerRadius = 10;
    private Path clipPath;
    private RectF bounds;

    public RoundLinearLayout(Context context) {
        this(context, null);
    }

    public RoundLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout);
        // getDimensionPixelSize rounds to whole pixels, so a radius read from XML is always
        // integral.
        cornerRadius = attributes.getDimensionPixelSize(R.styleable.RoundLinearLayout_rllCornerRadius, (int) cornerRadius);
        attributes.recycle();

        init();
    }

    private void init(){
        // Without this, a ViewGroup skips its own draw() and goes straight to drawing its
        // children, so the clip in draw would never be applied.
        setWillNotDraw(false);
        clipPath = new Path();
        bounds = new RectF();
    }

    private void updateClipPath(){
        // rebuild instead of accumulating shapes from earlier sizes and radii
        clipPath.reset();
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    public void setRoundLayoutRadius(float radius){
        cornerRadius = radius;
        updateClipPath();
        // postInvalidate lets this setter be called from any thread.
        postInvalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The bounds start at 0,0 because the canvas passed to draw uses the view's own
        // coordinates.
        bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        updateClipPath();
    }

    @Override
    public void draw(Canvas canvas) {
        // A radius of 0 or less draws without clipping.
        if (cornerRadius > 0) {
            canvas.clipPath(clipPath);
        }
        super.draw(canvas);
    }
}
