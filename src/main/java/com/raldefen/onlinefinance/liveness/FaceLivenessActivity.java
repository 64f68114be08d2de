package com.raldefen.onlinefinance.liveness;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.liveness.LivenessManager.PortraitWay;
import com.raldefen.onlinefinance.liveness.bean.FaceVerificationRequest;
import com.raldefen.onlinefinance.liveness.callback.LivenessRestarter;
import com.raldefen.onlinefinance.view.TitleView;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

/**
 * FACE（旷视）活体采集：先校验活体授权（未授权则提示并以 RESULT_CANCELED 结束），
 * 再用前置摄像头拍下人像，交给 {@link LivenessBaseActivity#goFaceVerification} 提交肖像认证。
 */
@ELayout(Layout = R.layout.face_liveness_activity)
public class FaceLivenessActivity extends LivenessBaseActivity implements SurfaceHolder.Callback,
        View.OnClickListener, LivenessRestarter {

    private static final String TAG = "FaceLivenessActivity";
    /** 旷视通道的认证渠道类型 */
    private static final String FACE_CHANNEL_TYPE = "1";

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.sv_face_preview)
    private SurfaceView previewView;
    @EWidget(id = R.id.tv_face_tip)
    private TextView tipText;
    @EWidget(id = R.id.btn_face_capture)
    private Button captureButton;

    private Camera camera;
    private boolean capturing = false;

    @Override
    protected PortraitWay getSelfPortraitWay() {
        return PortraitWay.FACE;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.face_liveness_title));
        // 授权检查保持有效：没有可用授权就不采集
        if (new LivenessLicenseManager(this).checkCachedLicense() <= 0) {
            showToast(getString(R.string.face_liveness_license_fail));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        tipText.setText(R.string.face_liveness_tip);
        previewView.getHolder().addCallback(this);
        captureButton.setOnClickListener(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(findFrontCamera());
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            Logs.logE(e);
            releaseCamera();
            showFailDialog(getString(R.string.face_liveness_camera_fail), this);
        }
    }

    private int findFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_face_capture && camera != null && !capturing) {
            capturing = true;
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    capturing = false;
                    if (data == null || data.length == 0) {
                        showFailDialog(null, FaceLivenessActivity.this);
                        return;
                    }
                    String image = Base64.encodeToString(data, Base64.NO_WRAP);
                    FaceVerificationRequest request = new FaceVerificationRequest();
                    request.setImageBest(image);
                    request.setImageEnv(image);
                    request.setDelta("");
                    request.setFaceVerifyChannelType(FACE_CHANNEL_TYPE);
                    goFaceVerification(request);
                }
            });
        }
    }

    @Override
    public void restartLiveness() {
        if (camera == null) {
            surfaceCreated(previewView.getHolder());
        } else {
            camera.startPreview();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
