/*
 * Draws a row of equally sized circles centered in the view as a page indicator, with one circle
 * filled in the selected color and the rest in the unselected color. The setters for count, radius
 * and selected index store the value and request a redraw. onLayout records the view size, and
 * each onDraw recomputes the dot positions from that size before painting the circles.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 显示Dots的View
 */
public class DotView extends View {

	private Paint mPaint; // 画笔

	/**
	 * Circle radius in pixels. Dots are spaced five radii apart, center to center: one diameter
	 * plus a gap of three radii.
	 */
	private float radium; // 每个半径

	private int unselectedColor = 0xffe7e5e5; // 未选中的颜色

	private int selectedColor = 0xffb7d9fd;// 选中的颜色

	private float top = -1; // 圆点顶部的y坐标

	private float left = -1; // 第一个圆点的中点的x坐标

	private int mWidth, mHeight; // view的宽,高

	private int countNums; // 显示的dot的个数

	private int index = 0; // 当前选中的圆点索引

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		// Four density-independent pixels converted to screen pixels, e.g. 8 px at density 2.
		this.radium = 4 * metrics.density;

	}

	public DotView(Context context) {
		this(context, null);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mWidth = right - left;
		mHeight = bottom - top;
		postInvalidate();
	}

	/**
	 * 绘制
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// With a count of zero or less nothing is drawn.
		if (countNums >= 1) {
			canvas.save();
			layoutDots();// 层次dot的左上角,圆形的中点
			drawDots(canvas);// 绘制dots
			canvas.restore();
			super.onDraw(canvas);
		}
	}

	/**
	 * 层次dot的左上角,圆形的中点
	 */
	private void layoutDots() {
		// 计算所有点的长度
		float allDotwidth = (countNums * radium * 2) + ((countNums - 1) * 3)
				* radium;
		// With 3 dots of radius 4 in a 100 px wide view, the row spans 3*8 + 2*12 = 48 px, so left
		// = (100 - 48) / 2 + 4 = 30 and the centers fall at 30, 50 and 70; top centers the row
		// vertically the same way.
		top = (mHeight - radium * 2) / 2;
		left = (mWidth - allDotwidth) / 2 + radium;
	}

	/**
	 * 绘制 dots
	 */
	private void drawDots(Canvas canvas) {
		if (mPaint == null) {
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		// Only the dot whose position equals index gets selectedColor, so an index outside
		// 0..countNums-1 leaves every dot unselected.
		for (int i = 0; i < countNums; i++) {
			if (i == index) {
				mPaint.setColor(selectedColor);
			} else {
				mPaint.setColor(unselectedColor);
			}
			canvas.drawCircle(left + i * 5 * radium, (top + radium), radium,
					mPaint);
		}
	}

	/**
	 * 获取 半径
	 */
	public float getRadium() {
		return radium;
	}

	/**
	 * 设置半径
	 */
	public void setRadium(float radium) {
		this.radium = radium;
		postInvalidate();
	}

	/**
	 * 获取 显示dots的个数
	 */
	public int getCountNums() {
		return countNums;
	}

	/**
	 * 显示dots的个数
	 */
	public void setCountNums(int countNums) {
		this.countNums = countNums;
		this.postInvalidate();
	}

	/**
	 * 获取选中的dot所以 0,1,2,3....
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * 设置选中的dot所以 0,1,2,3....
	 */
	public void setIndex(int index) {
		this.index = index;
		postInvalidate();
	}

}
