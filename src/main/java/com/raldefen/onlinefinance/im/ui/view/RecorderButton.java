/*
 * A hold-to-talk button that records through the Speex factory while pressed. A press starts the
 * recorder and shows the alert view. Dragging more than 20 px above the button marks the take as
 * canceled, and returning fully inside clears that mark. Lifting the finger stops the recorder,
 * and the onStopRecorder callback then discards canceled or too-short takes, or passes the file to
 * the listener. Level callbacks meanwhile drive the alert view's volume display, or a countdown in
 * the last ten seconds.
 */
package com.raldefen.onlinefinance.im.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.gauss.inter.OnSpeexListener;
import com.gauss.recorder.ISpeexFactory;
import com.gauss.recorder.SpeexFactory;
import com.raldefen.onlinefinance.R;

import java.io.File;

public class RecorderButton extends LinearLayout implements OnSpeexListener {
	private int mHeight, mWidth;
	public static final int STATE_NORMAL = 1;
	public static final int STATE_CANCEL = 2;
	public static final int STATE_WARNING = 3;
	/** 上滑取消录音的距离 */
	private static final int cancelDistance = 20;
	/** 是否触发cancel */
	private boolean canceled = false;
	private ISpeexFactory speexFactory;
	private OnTouchChangeListener touchChangeListener;
	/**
	 * Optional; every use is null-checked, so the button also works without an alert view.
	 */
	private AlermView alarmView;
	//默认允许录制的最大时长
	private static final int maxDurationMs = 60 * 1000 - 1;

	public RecorderButton(Context context) {
		this(context, null);
	}

	public RecorderButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		// The factory comes from getInstance, and this button registers itself again on each press
		// and release so the callbacks come back here.
		speexFactory = SpeexFactory.getInstance();
		speexFactory.setOnSpeexListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		int x = (int) event.getX();
		// The action is masked, so pointer index bits do not hide DOWN, UP or MOVE.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			setBackgroundResource(R.drawable.button_r4_2_tap);

			// 改变状态， 同时触发回调 是否初始化 //可以说话了
			if (touchChangeListener != null) {
				touchChangeListener.setPressedState(true);
			}
			canceled = false;
			speexFactory.setOnSpeexListener(this);
			speexFactory.startRecorder(getContext());
			if (alarmView != null) {
				alarmView.setVisibility(View.VISIBLE);
			}
			break;
		// y is relative to the button's top, so a move to y = -25 crosses the 20 px line and marks
		// the take canceled. The hints fire on the first crossing; later moves above the line
		// return early.
		case MotionEvent.ACTION_MOVE:
			// 已经开始录音
			// 根据x,y坐标，判断是否想要取消
			if (y < -cancelDistance) {
				// 取消状态
				if (touchChangeListener != null && !canceled) {
					touchChangeListener.showCancelHint();
				} else {
					return true;
				}
				if (alarmView != null && !canceled) {
					alarmView.showCancelHint();
				}
				canceled = true;
			} else {
				// Only a move fully back inside the button clears the cancel mark; the band
				// between the top edge and 20 px above keeps the current state.
				if (x > 0 && x <= mWidth && y > 0 && y <= mHeight) {
					if (touchChangeListener != null) {
						touchChangeListener.setPressedState(true);
					}
					if (alarmView != null && canceled) {
						alarmView.reset();
						alarmView.setVisibility(View.VISIBLE);
					}
					canceled = false;
				}

			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundResource(R.drawable.button_r4_2);
			speexFactory.setOnSpeexListener(this);
			// The outcome is settled later in onStopRecorder, which still reads canceled as it was
			// left by the last move.
			speexFactory.stopRecorder();
			if (alarmView != null) {
				alarmView.reset();
				alarmView.setVisibility(View.GONE);
			}
			break;

		}

		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The size is saved so that ACTION_MOVE can test whether the finger is back inside.
		mHeight = b - t;
		mWidth = r - l;
	}

	public void setOnTouchChangeLisener(OnTouchChangeListener lisener) {
		this.touchChangeListener = lisener;
	}

	/**
	 * The button calls setPressedState(true) on press, showCancelHint on the first drag past the
	 * line, cancel after discarding a file, and onRecordFinished with a kept file.
	 */
	public interface OnTouchChangeListener {
		public boolean isReady();

		public void cancel();

		public void showCancelHint();

		public void setPressedState(boolean isReady);

		public void onRecordFinished(String file, long durationMs);
	}

	public void setAlermView(AlermView v) {
		this.alarmView = v;
	}

	@Override
	public void onStartRecorder(String filePath) {
	}

	private void deleteFile(String filePath) {
		// The return value of delete is ignored, so a file that cannot be removed is left without
		// notice.
		File file = new File(filePath);
		file.delete();
	}

	@Override
	public void onStopRecorder(final String filePath, long durationMs) {
		// 如果cancel了，去除录音文件
		if (canceled) {
			deleteFile(filePath);
			if (touchChangeListener != null) {
				touchChangeListener.cancel();
			}
		} else if (durationMs < 2) {// 过短 显示过短不能发送
			deleteFile(filePath);
			if (touchChangeListener != null) {
				touchChangeListener.cancel();
			}
			if (alarmView != null) {
				alarmView.setVisibility(View.VISIBLE);
				alarmView.showTooShort();
				// The hint is cleared through the main looper 500 ms later.
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						alarmView.reset();
						alarmView.setVisibility(View.GONE);
					}
				}, 500L);
			}
		} else {
			setBackgroundResource(R.drawable.button_r4_2);
			if (alarmView != null) {
				alarmView.reset();
				alarmView.setVisibility(View.GONE);
			}
			if (touchChangeListener != null && !canceled) {
				touchChangeListener.onRecordFinished(filePath, durationMs);
			}
		}
	}

	@Override
	public void onStartPlay(String filePath) {
	}

	@Override
	public void onStopPlay(String filePath) {

	}

	@Override
	public void onLevelChange(int decibels, long durationMs) {
		// 根据分贝计算音量等级
		int level = 0;
		// Each 10 dB step from 40 adds one level, capped at 5. For example, 65 dB gives level 3,
		// and anything under 40 gives 0.
		if (decibels >= 80) {
			level = 5;
		} else if (decibels >= 70) {
			level = 4;
		} else if (decibels >= 60) {
			level = 3;
		} else if (decibels >= 50) {
			level = 2;
		} else if (decibels >= 40) {
			level = 1;
		}

		if (alarmView != null && !canceled) {
			// The remaining seconds are 60 minus the elapsed whole seconds. For example, 52,500 ms
			// leaves 8 and switches to the countdown, and a count at or below 0 is shown as 1.
			int count = (int) (60L - durationMs / 1000L);
			if (count <= 10) {
				if (count <= 0)
					count = 1;
				alarmView.setTimeDownCount(count);
			} else {
				alarmView.setStrength(level);
			}
		}
	}

	/**
	 * Detaches this button from the factory so that no further recorder callbacks reach it.
	 */
	public void finish() {
		if (speexFactory == null) {
			speexFactory = SpeexFactory.getInstance();
		}
		speexFactory.setOnSpeexListener(null);
	}
}
