/*
 * Animates a clockwise ring that fills from the top over a given duration, on a translucent dark
 * disc, with the fixed label "跳过" centered inside. startProgress records the start time and
 * duration; onDraw derives the sweep from the elapsed time and keeps requesting redraws until a
 * full turn is reached.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * @Description: 自定义圆弧进度条
 */
public class CircleProgressView extends View {
	private static final String TAG = "CircleProgressBar";
	private RectF mRectF;
	private final int ringWidth = 6;// 圆环宽度
	private final int thinStrokeWidth = 2;// 文字描边宽度
	private final Paint mPaint;
	private final Context mContext;
	private String mTxtHint1;
	private String mTxtHint2;
	private float durationMs = 5000;
	private long startTime = 0;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cw = getWidth();
		int ch = getHeight();
		int w, h;
		// Both sides use the shorter one, so in a non-square view the drawing sits in the top-left
		// square.
		if (cw != ch) {
			w = h = Math.min(cw, ch);
		} else {
			w = cw;
			h = ch;
		}
		// 绘制整个圆环
		Paint p = new Paint();
		// This paint keeps the default fill style, so the full-turn arc below is drawn as a filled
		// disc, not a ring.
		p.setColor(Color.argb(0x55, 0x00, 0x00, 0x00));
		p.setStrokeJoin(Paint.Join.ROUND); // 设置圆环的形状
		p.setStrokeCap(Paint.Cap.ROUND); // 设置圆环的形状
		p.setStrokeWidth(ringWidth); // 设置圆环的宽度
		mRectF = new RectF();
		mRectF.left = 0;
		mRectF.top = 0;
		mRectF.right = w;
		mRectF.bottom = h;
		canvas.drawArc(mRectF, -90, 360, false, p);

		// 根据进度绘制圆弧
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.argb(0xff, 0x7C, 0xC0, 0x9B));
		mPaint.setStrokeWidth(ringWidth);

		mRectF = new RectF();
		// Inset by half the 6 px stroke so the ring stays inside the drawn square.
		mRectF.left = 3;
		mRectF.top = 3;
		mRectF.right = w - 3;
		mRectF.bottom = h - 3;

		// Example: with a 3000 ms duration, 1500 ms after startProgress the scale is 0.5 and the
		// arc sweeps 180 degrees; before startProgress, startTime is 0, so the ring draws full and
		// no redraw loop starts.
		float deltForMonitor = (float) (System.currentTimeMillis() - startTime);
		float intervalScale = deltForMonitor / durationMs;

		canvas.drawArc(mRectF, -90, intervalScale * 360, false, mPaint);
		if (intervalScale <= 1) {
			postInvalidate();
		}
		mPaint.setStrokeWidth(thinStrokeWidth);
		int textSize = h / 3;
		mPaint.setTextSize(textSize);
		mPaint.setColor(0xffffffff);
		String verify = "跳过";
		int textWidth = (int) mPaint.measureText(verify, 0, verify.length());
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawText(verify, (w / 2 - textWidth / 2),
				(h / 2 + textSize / 2), mPaint);
	}

	public void startProgress(long durationMs) {
		this.durationMs = durationMs;
		startTime = System.currentTimeMillis();
		postInvalidate();

	}

	public String getmTxtHint1() {
		return mTxtHint1;
	}

	public void setmTxtHint1(String mTxtHint1) {
		this.mTxtHint1 = mTxtHint1;
	}

	public String getmTxtHint2() {
		return mTxtHint2;
	}

	public void setmTxtHint2(String mTxtHint2) {
		this.mTxtHint2 = mTxtHint2;
	}

}
