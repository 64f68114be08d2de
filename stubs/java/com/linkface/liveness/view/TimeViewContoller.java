// Stand-in for LinkFace liveness (com.linkface.liveness.view.TimeViewContoller): a 10 s countdown shown on a CircleTimeView, calling back when it ends.
package com.linkface.liveness.view;

import android.os.CountDownTimer;
import android.view.View;

public class TimeViewContoller {
    private static final int MAX_SECONDS = 10;

    public interface CallBack {
        void onTimeEnd();
    }

    private final CircleTimeView timeView;
    private CountDownTimer timer;
    private CallBack callBack;

    public TimeViewContoller(CircleTimeView timeView) {
        this.timeView = timeView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public void start() {
        cancel();
        if (timeView != null) {
            timeView.setMaxTime(MAX_SECONDS);
            timeView.setVisibility(View.VISIBLE);
        }
        timer = new CountDownTimer(MAX_SECONDS * 1000L, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (timeView != null) {
                    timeView.setTime(millisUntilFinished / 1000f);
                }
            }

            @Override
            public void onFinish() {
                if (timeView != null) {
                    timeView.setTime(0);
                }
                if (callBack != null) {
                    callBack.onTimeEnd();
                }
            }
        };
        timer.start();
    }

    public void hide() {
        cancel();
        if (timeView != null) {
            timeView.setVisibility(View.GONE);
        }
    }

    private void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
