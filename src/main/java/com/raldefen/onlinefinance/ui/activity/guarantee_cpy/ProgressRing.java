/*
 * Draws a ring of colored arcs, one per item, each spanning that item's share of the summed
 * values, over a background ring in the fill color. setData sums the values, picks a start angle,
 * and writes each item's start angle and fill fraction into the item objects themselves. It then
 * starts an animation that drives executeFilled from 0 to 500 and invalidates on every frame.
 * onDraw sweeps each arc by executeFilled times its fraction, so all arcs grow together until they
 * close the circle. Measuring uses the radius attribute, while the drawing rectangle comes from
 * the first laid-out size.
 */
package com.raldefen.onlinefinance.ui.activity.guarantee_cpy;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.guarantee_cpy.InvestigateStatisticsBean;

import java.util.ArrayList;
import java.util.List;

public class ProgressRing extends View {

	private int mWidth;
	private int mHeight;
	/**
	 * totalValue is the sum of item values computed by setData. It is the divisor for every item's
	 * share.
	 */
	private int fillColor, totalValue;
	private float radius, strokeWidth, startAngle;
	private Paint mPaint;
	private RectF mRectF;
	private boolean hasStartAngle;
	/**
	 * Animated sweep scale from 0 to 500. 500 times an item's fill fraction equals its full angle
	 * in degrees.
	 */
	private float executeFilled;
	private float centerX;
	private float centerY;
	private List<InvestigateStatisticsBean.InvestigateItemBean> items;
	private static final int ANIMATION_DURATION = 500;

	public ProgressRing(Context context) {
		this(context, null);
	}

	public ProgressRing(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressRing(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Attributes are read before initData because the paint takes strokeWidth from them.
		// Without attributes, strokeWidth stays 0, which Android draws as a hairline.
		readAttributes(context, attrs);
		initData();
	}

	private void initData() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(strokeWidth);
	}

	protected void readAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray arr = context.obtainStyledAttributes(attrs,
					R.styleable.GRing);
			strokeWidth = arr.getDimension(R.styleable.GRing_gRingStrokeWidth, 0);
			radius = arr.getDimension(R.styleable.GRing_gRingRadius, 0);
			// The default 0xffffff has a zero alpha byte, so the background ring is transparent
			// unless the attribute is set.
			fillColor = arr.getColor(R.styleable.GRing_gRingFillColor, 0xffffff);
			// -1000 marks a missing start angle. While it stays, setData picks a new random start
			// angle on each call.
			startAngle = arr.getInt(R.styleable.GRing_gRingStartAngle, -1000);
			if (startAngle != -1000f) {
				hasStartAngle = true;
			}
			arr.recycle();
		}
	}

	/**
	 * ObjectAnimator finds this setter through the property name executeFilled, so renaming it
	 * stops the animation.
	 */
	public void setExecuteFilled(float executeFilled) {
		this.executeFilled = executeFilled;
	}

	private void startAnimation() {
		ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(ProgressRing.this, "executeFilled", 0, 500);
		objectAnimator.setDuration(ANIMATION_DURATION);
		objectAnimator.setInterpolator(PathInterpolatorCompat.create(0.4f, 0, 0.2f, 1));
		objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Values within 0.1 of the end are set to 500 so that the frame sweeps every arc
				// fully.
				if (executeFilled + 0.1d >= 500) {
					executeFilled = 500f;
				}
				invalidate();
			}
		});
		objectAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The center and rectangle are computed on the first draw, after onLayout has recorded the
		// size.
		initRect();
		if (items != null) {

			canvas.save();
			mPaint.setColor(fillColor);
			// With the STROKE paint, this draws a band strokeWidth wide whose outer edge lies at
			// radius: the track behind the arcs.
			canvas.drawCircle(centerX, centerY, radius - strokeWidth / 2, mPaint);
			drawArcs(canvas);
			canvas.restore();
		}
	}

	private void drawArcs(Canvas canvas) {
		for (int i = 0; i < items.size(); i++) {
			InvestigateStatisticsBean.InvestigateItemBean itemBean = items.get(i);
			mPaint.setColor(itemBean.getColor());
			// The sweep is executeFilled times the fill fraction. At the end of the animation it
			// equals the item's share of 360 degrees.
			canvas.drawArc(mRectF, (itemBean.getStartAngle()), executeFilled * itemBean.getFillPercent(), false, mPaint);
		}

	}

	/**
	 * Runs only once, so later size changes do not move the center or the rectangle. The rectangle
	 * is inset by half the stroke so the stroked arcs stay inside the padding.
	 */
	private void initRect() {
		if (mRectF == null) {
			centerX = getPaddingLeft() + (mWidth - getPaddingRight() - getPaddingLeft()) / 2f;
			centerY = getPaddingTop() + (mHeight - getPaddingBottom() - getPaddingTop()) / 2f;
			mRectF = new RectF(getPaddingLeft() + strokeWidth / 2, getPaddingTop() + strokeWidth / 2,
					mWidth - getPaddingRight() - strokeWidth / 2, mHeight - getPaddingBottom() - strokeWidth / 2);
		}
	}

	public void setData(List<InvestigateStatisticsBean.InvestigateItemBean> list) {
		// Null becomes an empty list, so onDraw then draws only the background ring.
		items = list != null ? list : new ArrayList<InvestigateStatisticsBean.InvestigateItemBean>();
		synchronized (items) {
			totalValue = 0;
			if (!hasStartAngle) {
				startAngle = (float) Math.random() * 360;
			}
			for (int i = 0; i < items.size(); i++) {
				totalValue += items.get(i).getValue();
			}
			distributeAngles(startAngle);
			startAnimation();
		}
	}

	/**
	 * 从 startAngle 开始按数值依次设置每项的起始角度和填充比例
	 */
	private void distributeAngles(float startAngle) {
		// Example: values 3 and 1 give a total of 4. The first item starts at startAngle and gets
		// 270 degrees, fraction 0.54. The second starts 270 degrees later with 90 degrees,
		// fraction 0.18.
		float nextStartAngle = startAngle;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setStartAngle(nextStartAngle);
			float currentAngel = 360f * (items.get(i).getValue() / (totalValue * 1f));
			items.get(i).setFillPercent(currentAngel / 500);
			nextStartAngle = nextStartAngle + currentAngel;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The size is recorded only once, from the first layout pass that reports a non-zero width
		// and height.
		if (mWidth == 0 || mHeight == 0) {
			mWidth = right - left;
			mHeight = bottom - top;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int desiredWidth = Math.round(2 * radius);
		int width;
		switch (widthMode) {
		case MeasureSpec.EXACTLY:
			width = widthSize;
			break;
		case MeasureSpec.AT_MOST:
			// AT_MOST asks for the diameter plus padding, capped by the parent's limit.
			// UNSPECIFIED uses the bare diameter without padding.
			width = Math.min(getPaddingLeft() + getPaddingRight() + getDesiredWidth(), widthSize);
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			width = desiredWidth;
			break;
		}
		int halfWidth = width / 2;

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height;
		switch (heightMode) {
		case MeasureSpec.EXACTLY:
			height = heightSize;
			break;
		case MeasureSpec.AT_MOST:
			height = Math.min(getPaddingTop() + getPaddingBottom() + getDesiredHeight(), heightSize);
			break;
		case MeasureSpec.UNSPECIFIED:
		default:
			// With no height limit, the height is half the width. For example, radius 60px gives a
			// width of 120 and a height of 60.
			height = halfWidth;
			break;
		}

		setMeasuredDimension(width, height);
	}

	protected int getDesiredWidth() {
		return Math.round(2 * radius);
	}

	protected int getDesiredHeight() {
		return Math.round(2 * radius);
	}

}
