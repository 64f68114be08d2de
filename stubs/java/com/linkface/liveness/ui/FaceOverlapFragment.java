// Stand-in for LinkFace liveness (com.linkface.liveness.ui.FaceOverlapFragment): front-camera preview; each run checks the SDK licence, which refuses, and reports the detection as failed.
package com.linkface.liveness.ui;

import android.app.Activity;
import android.app.Fragment;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.linkface.liveness.LFLivenessSDK;

public class FaceOverlapFragment extends Fragment implements SurfaceHolder.Callback {
    public static final int STATUS_SUCCESS = -2044447951;
    public static final int STATUS_FAILED = -2044447950;
    public static final int STATUS_TIMEOUT = -2044447949;
    public static final int STATUS_WAIT = 5000;
    public static final int STATUS_START_FIRST_MOTION = 5001;
    public static final int ERROR_CAMERA_DENIED = 2;

    public interface OnLivenessCallBack {
        void onLivenessDetect(int motion, int currentIndex, byte[] bestImage, byte[] resultData,
                              LFLivenessSDK.LFLivenessImageResult[] livenessImageResults);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLivenessCallBack callback;
    private Camera camera;
    private boolean running;
    private int sensorReadings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        return preview;
    }

    public void registerLivenessDetectCallback(OnLivenessCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        startLiveness();
    }

    @Override
    public void onPause() {
        stopLiveness();
        super.onPause();
    }

    public void startLiveness() {
        if (running) {
            return;
        }
        running = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!running || getActivity() == null) {
                    return;
                }
                if (new LFLivenessSDK(getActivity()).checkLicense()) {
                    report(STATUS_START_FIRST_MOTION);
                } else {
                    running = false;
                    report(STATUS_FAILED);
                }
            }
        });
    }

    public void stopLiveness() {
        running = false;
    }

    public void resetStatus(boolean keepRunning) {
        running = false;
        sensorReadings = 0;
        if (keepRunning) {
            startLiveness();
        }
    }

    // 倒计时结束: a run still going has timed out.
    public void onTimeEnd() {
        if (running) {
            running = false;
            report(STATUS_TIMEOUT);
        }
    }

    /** Sensor readings go into the detection's sequential info; without detection only their count is kept. */
    public void addSequentialInfo(int sensorType, float[] values) {
        if (running) {
            sensorReadings++;
        }
    }

    private void report(int status) {
        if (callback != null) {
            callback.onLivenessDetect(status, 0, null, null, null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(frontCameraId());
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            running = false;
            notifyCameraError();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private static int frontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    // The hosting screen's onErrorHappen(int), as the SDK's own liveness screen has it.
    private void notifyCameraError() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        try {
            activity.getClass().getMethod("onErrorHappen", int.class).invoke(activity, ERROR_CAMERA_DENIED);
        } catch (Exception e) {
            activity.finish();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
