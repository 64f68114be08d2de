/*
 * Scans a QR code either from the live camera preview or from one image picked in GalleryActivity.
 * It returns the decoded text to the caller under RESULT_KEY with RESULT_OK, then finishes. On the
 * camera path, onResume builds a fresh CameraManager and either opens the camera at once, when the
 * preview surface outlived the pause, or registers for SurfaceHolder callbacks so that
 * surfaceCreated opens it; initCamera2 then creates the CaptureHandler. On the gallery path, the
 * image is decoded on a worker thread and the Result is posted to mHandler, which calls
 * handleDecodeResult on the main thread. onPause quits the handler and closes the camera driver,
 * so every resume starts over, and hasSurface carries the surface state between the surface
 * callbacks and the resume and pause steps.
 */
package com.raldefen.onlinefinance.im.ui.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.im.ui.view.zxing.camera.CameraManager;
import com.raldefen.onlinefinance.im.ui.view.zxing.view.InactivityTimer;
import com.raldefen.onlinefinance.im.ui.view.zxing.view.CaptureHandler;
import com.raldefen.onlinefinance.im.ui.view.zxing.view.ViewfinderView;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.util.QrUtils;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.util.log.Logs;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * 打开相机扫描二维码，也可从相册选取图片识别，识别后返回扫描结果
 */
public final class CaptureActivity extends BelvoRiaBaseActivity implements SurfaceHolder.Callback {
    /**
     * Extra key for the returned text; it holds an empty string when handleDecodeResult gets a
     * null Result.
     */
    public static final String RESULT_KEY = "RESULT";

    /**
     * Lets onNiWooActivityResult pick out the reply from GalleryActivity.
     */
    private static final int REQUEST_CODE_GALLERY = 2;

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private CameraManager cameraManager;
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to decide whether the
     * camera can be opened at once, and onPause reads it to decide whether the callback must be
     * removed.
     */
    private boolean hasSurface;
    private TextView statusView;
    private InactivityTimer inactivityTimer;
    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;
    private String characterSet;

    /**
     * onPause clears it, so the first toggle after a resume always asks for the torch to be on.
     */
    private boolean flashOn = false;

    private TitleView titleView;

    @Override
    protected void setBackText() {
    }

    private void initTitleBar() {
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setTitle(R.string.qr_saomiao);

        Button right = (Button) titleView.findViewById(R.id.right_btn);
        right.setText("相册");
        right.setVisibility(View.VISIBLE);
        // The right button starts GalleryActivity with IS_MANY false and IS_CROP true; its reply
        // comes back to onNiWooActivityResult under REQUEST_CODE_GALLERY.
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CaptureActivity.this, GalleryActivity.class);
                intent.putExtra("IS_MANY", false);
                intent.putExtra("IS_CROP", true);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }
        });

        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnBack.setText("取消");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 保持Activity处于唤醒状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_zxing_capture);
        // Starts with no surface, so the first onResume always waits for surfaceCreated before
        // opening the camera.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        initTitleBar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new CameraManager is built on every resume and handed to the viewfinder; the previous
        // one had its driver closed in onPause.
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);

        statusView = (TextView) findViewById(R.id.status_view);

        // Cleared so that initCamera2 creates a new CaptureHandler for this resume.
        captureHandler = null;

        showScanHint();

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // 当activity暂停但是没有停止的时候，surface仍旧存在；SurfaceCreated（）不会调用，因此在这里初始化camera
            initCamera2(surfaceHolder);
        } else {
            // 重置callback，等待surfaceCreated()来初始化camera
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }

        inactivityTimer.onResume();
    }

    @Override
    protected void onPause() {
        flashOn = false;
        // The capture handler is quit before the camera driver is closed. It is then dropped, so
        // getHandler returns null while paused.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        inactivityTimer.onPause();
        cameraManager.closeDriver();
        // Without a surface, the activity is still registered as the holder's callback from
        // onResume, so it is removed here. With a live surface it stays registered, so
        // surfaceDestroyed can still clear hasSurface.
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The camera key is consumed with no action and never reaches the superclass handler.
            case KeyEvent.KEYCODE_CAMERA:
                // 处理拍照按键
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks for the torch state opposite to flashOn, then flips flashOn to match.
     */
    public void changeLightStatus(View v) {
        if (flashOn) {
            cameraManager.setTorch(false);
        } else {
            cameraManager.setTorch(true);
        }
        flashOn = !flashOn;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; it then reaches initCamera2, which throws
        // IllegalStateException.
        if (holder == null) {
            Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!hasSurface) {
            hasSurface = true;
            initCamera2(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * 处理扫描结果
     *
     * @param result
     */
    public void handleDecodeResult(Result result) {
        // A null result still ends with RESULT_OK, but carries an empty string under RESULT_KEY,
        // so the caller has to read an empty value as nothing decoded.
        if (result == null) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString(RESULT_KEY, "");
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
            return;
        }

        String resultString = result.getText();
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString(RESULT_KEY, resultString);
        Logs.v("--IM--" ,resultString);
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 初始化并打开相机
     *
     * @param surfaceHolder
     */
    private void initCamera2(SurfaceHolder surfaceHolder) {
        // Called from both onResume and surfaceCreated. The isOpen check keeps a late surface
        // callback from opening the camera a second time.
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder, viewfinderView);
            // At most one CaptureHandler exists per resume, because onResume clears the field and
            // onPause quits and clears it.
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            statusView.setText("请确保该应用的拍照权限已开启");
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            statusView.setText("请确保该应用的拍照权限已开启");
        }
    }

    private void showScanHint() {
        statusView.setText("将二维码放于框内即可自动扫描");
        statusView.setVisibility(View.VISIBLE);
        viewfinderView.setVisibility(View.VISIBLE);
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null until initCamera2 succeeds, and again after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }


    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Only a successful gallery reply is handled; its object and base64 extras are both passed
        // to QrUtils.scanningImage.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_GALLERY) {
            final String objectPath = data.getStringExtra("object");
            final String base64Data = data.getStringExtra("base64");
            // Decoding runs on a new thread. Its Result goes back through mHandler, so
            // handleDecodeResult, setResult and finish run on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Result result = QrUtils.scanningImage(objectPath, base64Data);
                    Message result_message = mHandler.obtainMessage();
                    result_message.obj = result;
                    mHandler.sendMessage(result_message);
                }
            }).start();

        }
    }

    /**
     * Created while the activity is being constructed, so it is bound to the main thread's looper.
     * Each message carries a Result to pass to handleDecodeResult.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Result result = (Result) msg.obj;
                    handleDecodeResult(result);
                    return false;
                }
            }

    );


}
