// Stand-in for LinkFace OCR (com.linkface.card.CardActivity): the camera scan screen under the caller's overlay. No recognition model ships with the stand-in, so no card is ever detected: the screen ends by back (0), a camera it cannot open (2) or the scan time-out (4).
package com.linkface.card;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.linkface.ocr.card.Card;

public abstract class CardActivity extends Activity implements SurfaceHolder.Callback {
    public static final int RESULT_CANCELED_SCAN = 0;
    public static final int RESULT_CARD_INFO = 1;
    public static final int RESULT_CAMERA_NOT_AVAILABLE = 2;
    public static final int RESULT_SCAN_FAILED = 4;

    public static final String EXTRA_ORIENTATION = "com.linkface.card.orientation";
    public static final String EXTRA_VERTICAL = "com.linkface.card.vertical";
    public static final String EXTRA_SCAN_RECT_OFFSET = "com.linkface.card.scanRectOffset";
    public static final String EXTRA_SCAN_TIME_OUT = "com.linkface.card.scan.time.out";

    // 身份证/银行卡 85.6mm x 54mm
    private static final float CARD_RATIO = 85.6f / 54f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean scanning = true;

    private final Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            setResult(RESULT_SCAN_FAILED);
            finish();
        }
    };

    protected abstract View createOverlayView();

    public abstract void onCardDetected(Card card, Bitmap image, Bitmap rectifiedImage);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getIntent().getIntExtra(EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        FrameLayout root = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View overlay = createOverlayView();
        if (overlay != null) {
            root.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        setContentView(root);
        setResult(RESULT_CANCELED_SCAN);
        int seconds = getIntent().getIntExtra(EXTRA_SCAN_TIME_OUT, 0);
        if (seconds > 0) {
            handler.postDelayed(timeOut, seconds * 1000L);
        }
    }

    /**
     * The card-shaped frame in the middle of the screen, 90% of the shorter side wide, moved down by the
     * scanRectOffset extra; upright for a vertical card.
     */
    public Rect getCardScanFrame() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenW = metrics.widthPixels;
        int screenH = metrics.heightPixels;
        boolean vertical = getIntent().getBooleanExtra(EXTRA_VERTICAL, false);
        int longSide = (int) (Math.min(screenW, screenH) * 0.9f);
        int shortSide = (int) (longSide / CARD_RATIO);
        int w = vertical ? shortSide : longSide;
        int h = vertical ? longSide : shortSide;
        int left = (screenW - w) / 2;
        int top = (screenH - h) / 2 + getIntent().getIntExtra(EXTRA_SCAN_RECT_OFFSET, 0);
        return new Rect(left, top, left + w, top + h);
    }

    public void pauseScanning() {
        scanning = false;
    }

    public void resumeScanning() {
        scanning = true;
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_PORTRAIT ? 90 : 0);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            releaseCamera();
            setResult(RESULT_CAMERA_NOT_AVAILABLE);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(timeOut);
        releaseCamera();
        super.onDestroy();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
