/*
 * Runs a full-screen camera screen that photographs an ID card, either framed inside a card-shaped
 * window or, when the "isShouChi" extra is true, as a full-width hand-held shot. Surface callbacks
 * drive the camera: surfaceCreated calls openCamera, which picks sizes with chooseBestSize and
 * sizes the preview with adjustPreviewLayout. That layout step sets cropHeight and cropRatio,
 * which later place the corner marks and crop the photo. A shutter tap goes through takePicture to
 * PhotoProcessTask, which rotates, crops and scales the photo off the main thread before
 * showCapturedResult swaps the preview for the result. Choosing the result saves it as a JPEG and
 * returns its path to the caller.
 */
package com.raldefen.onlinefinance.ui.activity.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.cache.ImageDiskCache;
import com.raldefen.onlinefinance.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class IdCardCameraActivity extends BelvoRiaBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private Camera.Parameters parameters;
    /**
     * Set by openCamera; adjustPreviewLayout reads previewSize, so it is only valid after a camera
     * has opened.
     */
    private Camera.Size previewSize;
    private Camera.Size pictureSize;
    private int screenWidth;
    private int screenHeight;
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    private ImageView topLeftCorner;
    private ImageView topRightCorner;
    private ImageView bottomLeftCorner;
    private ImageView bottomRightCorner;
    private ImageView flashButton;
    private ImageView switchButton;
    private ImageView resultImage;
    private ImageView cameraButton;
    private TextView leftText;
    private TextView rightText;
    private Bitmap resultBitmap;
    /**
     * Pixels trimmed from both the top and the bottom of the preview so that the remaining window
     * has the card ratio; it stays 0 in hand-held mode and when the preview is already wider than
     * a card.
     */
    private int cropHeight;
    // height to width ratio of an ID card
    private final float cardRatio = 0.63084114f;
    /**
     * Target short-to-long side ratio that chooseBestSize uses in hand-held mode instead of
     * cardRatio.
     */
    private float previewRatio = 3f / 4f;
    /**
     * Width that processPhoto scales framed shots down to; hand-held shots are capped at 15/8 of
     * it, 640 * 15 / 8 = 1200 pixels.
     */
    private final int minPictureWidth = 640;
    /**
     * Sentinel returned by the camera lookups when no camera faces the wanted way; real ids are
     * indices from 0, so this negative value cannot collide with one.
     */
    private final int noCameraId = -911;
    /**
     * True while live preview is shown and false while a captured result is displayed, which is
     * how onClick tells the two screens apart.
     */
    private boolean cameraOpened = false;
    private boolean isFront = false;
    private boolean flashOn = false;
    private boolean handHeld = false;
    /**
     * cropHeight as a fraction of the preview height, reused by processPhoto to trim the same
     * share from each side of the full-size picture.
     */
    private float cropRatio = 0;
    private final int cornerMargin = 8;
    /**
     * Time of the last accepted rotate tap on the result screen, used to ignore taps less than 650
     * ms apart.
     */
    private long lastShutterTime = 0;
    /**
     * Whether the result view currently rests at 180 degrees, so the next animation starts where
     * the last one ended.
     */
    private boolean resultRotated = false;
    /**
     * Blocks further shutter taps after takePicture until PhotoProcessTask's onPostExecute clears
     * it.
     */
    private boolean capturing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idcard_camera_activity);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The mode is read once here; every later layout, size-choice and processing branch
        // depends on it.
        handHeld = getIntent().getBooleanExtra("isShouChi", handHeld);
        initView();
    }
    
    private void initView(){
        topLayout = (RelativeLayout) findViewById(R.id.layTop);
        bottomLayout = (RelativeLayout) findViewById(R.id.layBottom);
        surfaceView = (SurfaceView)findViewById(R.id.surfaceView);
        topLeftCorner = (ImageView) findViewById(R.id.topLeft);
        topRightCorner = (ImageView) findViewById(R.id.topRight);
        bottomLeftCorner = (ImageView) findViewById(R.id.bottomLeft);
        bottomRightCorner = (ImageView) findViewById(R.id.bottomRight);
        flashButton = (ImageView)findViewById(R.id.imgLightBtn);
        switchButton = (ImageView)findViewById(R.id.imgReverseBtn);
        resultImage = (ImageView)findViewById(R.id.imgCameraResult);
        leftText = (TextView) findViewById(R.id.tvLeft);
        cameraButton = (ImageView)findViewById(R.id.imgCameraBtn);
        rightText = (TextView)findViewById(R.id.tvRight);
        surfaceView.setVisibility(View.VISIBLE);
        resultImage.setVisibility(View.GONE);
        surfaceView.setKeepScreenOn(true);
        surfaceView.setFocusable(true);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        flashButton.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        leftText.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        // Cached for adjustPreviewLayout and adjustResultLayout, which size their views as
        // fractions of the screen width.
        int[] screenSize = Utils.getScreenSize(this);
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
    }

    /**
     * Places four copies of one corner image at the corners of the crop window inside the preview.
     * The source bitmap serves as the top-right mark; rotating it by -90, 90 and 180 degrees gives
     * the top-left, bottom-right and bottom-left marks. Each mark sits cornerMargin pixels in from
     * the preview's sides and cropHeight plus cornerMargin from its top or bottom, so the marks
     * frame the card area rather than the whole preview.
     */
    private void setCornersVisible(boolean visible) {
        if (visible) {
            topLeftCorner.setVisibility(View.VISIBLE);
            topRightCorner.setVisibility(View.VISIBLE);
            bottomLeftCorner.setVisibility(View.VISIBLE);
            bottomRightCorner.setVisibility(View.VISIBLE);
            Bitmap corner = BitmapFactory.decodeResource(getResources(), R.drawable.icon_camera_area, null);
            topLeftCorner.setImageBitmap(rotateBitmap(corner, -90));
            setViewMargins(topLeftCorner, surfaceView.getLeft() + cornerMargin, surfaceView.getTop() + cropHeight + cornerMargin);
            topRightCorner.setImageBitmap(corner);
            setViewMargins(topRightCorner, surfaceView.getRight() - cornerMargin - corner.getWidth(),
                    surfaceView.getTop() + cropHeight + cornerMargin);
            bottomRightCorner.setImageBitmap(rotateBitmap(corner, 90));
            setViewMargins(bottomRightCorner, surfaceView.getRight() - cornerMargin - corner.getWidth(),
                    surfaceView.getBottom() - corner.getHeight() - cropHeight - cornerMargin);
            bottomLeftCorner.setImageBitmap(rotateBitmap(corner, 180));
            setViewMargins(bottomLeftCorner, surfaceView.getLeft() + cornerMargin,
                    surfaceView.getBottom() - corner.getHeight() - cropHeight - cornerMargin);
        } else {
            topLeftCorner.setVisibility(View.GONE);
            topRightCorner.setVisibility(View.GONE);
            bottomLeftCorner.setVisibility(View.GONE);
            bottomRightCorner.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new rotated bitmap through Bitmap.createBitmap with filtering enabled.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int rotation) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Requires the view's layout params to be RelativeLayout.LayoutParams, since they are cast;
     * the right and bottom margins are reset to 0.
     */
    public static void setViewMargins(View v, int leftMargin, int topMargin) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
        lp.setMargins(leftMargin, topMargin, 0, 0);
        v.setLayoutParams(lp);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(isFront);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Corner positions depend on the SurfaceView's bounds and on the cropHeight set during
        // openCamera, so they are placed when the surface reports its size.
        if (!handHeld)
            setCornersVisible(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Runs whenever the surface goes away, including when showCapturedResult hides the
        // SurfaceView; clearing cameraOpened keeps openCamera from releasing this camera a second
        // time.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            cameraOpened = false;
        }
    }

    /**
     * Opens the camera facing the requested way and falls back to the other facing when there is
     * none; with no camera at all, nothing changes. A camera that is already open is stopped and
     * released first. After setting sizes, JPEG format, rotation and focus, it starts the preview
     * and resets the controls to capture mode. isFront records the facing actually opened, which
     * may differ from the argument.
     */
    private void openCamera(boolean front) {
        int cameraId;
        if (front) {
            cameraId = findFrontCameraId();
            if (cameraId == noCameraId) {
                cameraId = findBackCameraId();
                front = false;
            }
        } else {
            cameraId = findBackCameraId();
            if (cameraId == noCameraId) {
                cameraId = findFrontCameraId();
                front = true;
            }
        }
        if (cameraId != noCameraId) {
            if (cameraOpened) {
                camera.stopPreview();
                camera.release();
            }
            // If opening or attaching to the surface throws, any half-opened camera is released
            // and the method returns with camera null, leaving the views as they were.
            try {
                camera = Camera.open(cameraId);
                camera.setPreviewDisplay(surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
                if (camera != null)
                    camera.release();
                camera = null;
                cameraOpened = false;
                return;
            }
            parameters = camera.getParameters();
            previewSize = chooseBestSize(true);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            pictureSize = chooseBestSize(false);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setJpegThumbnailQuality(95);
            parameters.setPictureFormat(ImageFormat.JPEG);
            // The front camera asks the driver to rotate the JPEG by 90. The back camera leaves
            // the frame in sensor orientation and uses continuous focus when supported.
            if (front) {
                parameters.setRotation(90);
            } else {
                parameters.remove("rotation");
                List<String> focusModes = parameters.getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            // Turns the preview 90 degrees for the portrait display with either camera; the JPEG
            // rotation set above is a separate setting.
            camera.setDisplayOrientation(90);
            camera.setParameters(parameters);
            camera.startPreview();
            camera.cancelAutoFocus();
            flashButton.setVisibility(View.VISIBLE);
            // The camera switch button is only offered in hand-held mode.
            if (handHeld)
                switchButton.setVisibility(View.VISIBLE);
            resultImage.setVisibility(View.GONE);
            cameraButton.setImageResource(R.drawable.idcard_camera_selector);
            cameraButton.setVisibility(View.VISIBLE);
            leftText.setText("取消");
            leftText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            cameraOpened = true;
            flashOn = false;
            capturing = false;
            isFront = front;
            // Must run after previewSize is chosen, because the view size is derived from it.
            adjustPreviewLayout();
        }
    }

    /**
     * Sizes the SurfaceView to the preview's aspect; because the display is turned 90 degrees, the
     * preview's width drives the view height. Framed example: a 1080-pixel screen gives a
     * 756-pixel-wide view, and a 1920x1080 preview makes it 756*1920/1080 = 1344 tall. Its ratio
     * of 0.5625 is below cardRatio, so cropHeight = (1344 - 756/0.6308)/2 ≈ 72, and cropRatio =
     * 72/1344 ≈ 0.054.
     */
    private void adjustPreviewLayout() {
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        if (handHeld) {
            lp.width = screenWidth;
            lp.height = (int) (1f * (float) screenWidth * (float) previewSize.width / (float) previewSize.height);

        } else {
            float width = screenWidth * 0.7f;
            lp.width = (int) width;
            lp.height = (int)(width * 1f * (float) previewSize.width / (float) previewSize.height);
            if (cardRatio > 1f * (float) lp.width / (float) lp.height) {
                cropHeight = (int) ((lp.height - (float) lp.width / cardRatio) / 2);
                topLayout.setBackgroundColor(Color.BLACK);
                bottomLayout.setBackgroundColor(Color.BLACK);
                // Each black bar covers half the screen height left over beside the preview plus
                // the cropped strip, leaving a card-shaped window.
                topLayout.setMinimumHeight(cropHeight + (screenHeight - lp.height) / 2);
                bottomLayout.setMinimumHeight(cropHeight + (screenHeight - lp.height) / 2);
                cropRatio = (float) cropHeight / lp.height;
            }
        }
        surfaceView.setLayoutParams(lp);
    }

    /**
     * Among sizes at least 640 wide, picks the one whose short-to-long ratio is closest to
     * previewRatio in hand-held mode or cardRatio in framed mode. Example against 0.6308:
     * 1920x1080 gives 0.5625, a distance of 0.068, which beats 1280x960 at 0.75, a distance of
     * 0.119. If no size is wide enough, the first listed size is returned; the result is null when
     * there is no camera or the list is empty.
     */
    private Camera.Size chooseBestSize(boolean preview) {
        final int limit = 640;
        float bestDistance = 0f;
        boolean seeded = false;
        Camera.Size bestSize = null;
        if (null != camera) {
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            if (preview) {
                sizes = parameters.getSupportedPreviewSizes();
            }
            for (int i = 0; i < sizes.size(); i++) {
                if (bestSize == null) {
                    bestSize = sizes.get(i);
                }
                if (sizes.get(i).width < limit) {
                    continue;
                }
                // Dividing the short side by the long side lets portrait and landscape entries be
                // judged alike.
                float ratio = (float)sizes.get(i).height / (float)sizes.get(i).width;
                if (sizes.get(i).height > sizes.get(i).width)
                    ratio = (float)sizes.get(i).width / (float)sizes.get(i).height;
                float curDistance = Math.abs(ratio - (handHeld ? previewRatio : cardRatio));
                // The first qualifying size seeds the distance and the size. seeded is needed because
                // a distance of 0 is also a perfect match.
                if (bestDistance == 0f && !seeded) {
                    seeded = true;
                    bestDistance = curDistance;
                    bestSize = sizes.get(i);
                }
                if (bestDistance < curDistance) {
                    continue;
                }
                // On equal distance, framed mode keeps the narrower size, and hand-held previews
                // keep the current size only if the candidate is narrower and over 2400 wide;
                // otherwise the later entry replaces it.
                if (bestDistance == curDistance) {
                    if (preview && handHeld && sizes.get(i).width < bestSize.width && sizes.get(i).width > 2400) {
                        continue;
                    }
                    if (!handHeld && sizes.get(i).width > bestSize.width) {
                        continue;
                    }
                }
                bestSize = sizes.get(i);
                bestDistance = curDistance;
            }
        }
        return bestSize;
    }
    
    private void turnOnFlash(){
        // Parameters are re-read from the camera so the settings chosen in openCamera carry over;
        // torch mode keeps the light on during preview, not just at capture.
        parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameters);
    }
    
    private void turnOffFlash(){
        parameters = camera.getParameters();
        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        camera.startPreview();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgLightBtn:
                // The flash can only be toggled on the back camera while preview is running.
                if (!isFront && cameraOpened) {
                    if (flashOn) {
                        turnOffFlash();
                    } else {
                        turnOnFlash();
                    }
                    flashOn = !flashOn;
                }
                break;
            case R.id.imgReverseBtn:
                if (cameraOpened) {
                    // openCamera updates isFront to the facing actually opened, so the check below
                    // sees the new camera.
                    openCamera(!isFront);
                    if (isFront)
                        flashOn = false;
                }
                break;
            case R.id.tvLeft:
                if (cameraOpened) {
                    finish();
                } else {
                    // Retake: undoes the rotation animation, hides the result and shows the
                    // SurfaceView again, whose new surface makes surfaceCreated reopen the camera
                    // with the last facing.
                    resultImage.clearAnimation();
                    resultRotated = false;
                    resultImage.invalidate();
                    resultImage.setVisibility(View.GONE);
                    surfaceView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.imgCameraBtn:
                if (cameraOpened) {
                    // Ignores taps while a capture is in flight; otherwise takePicture would be
                    // called again before the previous picture was processed.
                    if (capturing)
                        break;
                    capturing = true;
                    camera.takePicture(shutterCallback, null, pictureCallback);
                    if (!handHeld)
                        setCornersVisible(false);
                } else {
                    // On the result screen this button rotates the image. Taps less than 650 ms
                    // apart are ignored, so a new turn cannot start during the 600 ms animation.
                    // The bitmap itself is rotated 180 degrees so that saveBitmap stores what the
                    // user sees, while the view animates from 0 to 180 or from 180 to 360 and
                    // fillAfter holds the end pose.
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastShutterTime >= 650) {
                        lastShutterTime = currentTime;
                        Matrix matrix = new Matrix();
                        matrix.setRotate(180);
                        resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, resultBitmap.getWidth(),
                                resultBitmap.getHeight(), matrix, true);
                        RotateAnimation rotateAnimation = new RotateAnimation(resultRotated ? 180f : 0f, resultRotated ? 360f : 180f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(600);
                        rotateAnimation.setFillAfter(true);
                        resultImage.startAnimation(rotateAnimation);
                        resultRotated = !resultRotated;
                    }
                }
                break;
            case R.id.tvRight:
                // The launching intent is returned with "cameraPath" added.
                String path = saveBitmap(resultBitmap);
                Intent intent = getIntent();
                intent.putExtra("cameraPath", path);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
    
    /**
     * Clearing cameraOpened makes onClick treat the buttons as retake, rotate and use; only framed
     * mode gets the rotate button.
     */
    private void showCapturedResult(Bitmap bitmap){
        cameraOpened = false;
        camera.stopPreview();
        surfaceView.setVisibility(View.GONE);
        resultImage.setVisibility(View.VISIBLE);
        resultBitmap = adjustResultLayout(bitmap);
        resultImage.setImageBitmap(resultBitmap);
        leftText.setText("重拍");
        rightText.setText("使用照片");
        rightText.setVisibility(View.VISIBLE);
        flashButton.setVisibility(View.GONE);
        switchButton.setVisibility(View.GONE);
        if (handHeld) {
            cameraButton.setVisibility(View.GONE);
        } else {
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setImageResource(R.drawable.idcard_rotate_selector);
        }
    }
    
    /**
     * Sizes the result view to the bitmap's aspect, at full screen width for hand-held shots and
     * 88% of it for framed ones; the bitmap is returned unchanged. Example: a 640x402 bitmap on a
     * 1080-pixel screen gives a 950 x 596 view.
     */
    private Bitmap adjustResultLayout(Bitmap bitmap){
        ViewGroup.LayoutParams lp = resultImage.getLayoutParams();
        if (handHeld) {
            lp.width = screenWidth;
            lp.height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
        } else {
            lp.width = (int) (screenWidth * 0.88f);
            lp.height = (int)(lp.width * (1f * bitmap.getHeight() / bitmap.getWidth()));
        }
        resultImage.setLayoutParams(lp);
        return bitmap;
    }

    private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // Shows progress as soon as the shutter fires, before the JPEG bytes arrive.
            showProgress(null);
        }
    };

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Hands the JPEG bytes to a background task so that decoding and transforming stay off
            // the main thread.
            new PhotoProcessTask().execute(data);
        }
    };

    /**
     * onPostExecute runs on the main thread, so that is where capturing is cleared and the views
     * change; a null bitmap from processPhoto means decoding or transforming failed.
     */
    class PhotoProcessTask extends AsyncTask<byte[], Void, Bitmap>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress(null);
        }

        @Override
        protected Bitmap doInBackground(byte[]... data) {
            return processPhoto(data);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            capturing = false;
            if (bitmap == null) {
                dismissProgress();
                showToast("获取照片失败");
            } else {
                // Front-camera shots are flipped left to right after rotation and scaling.
                if (isFront)
                    bitmap = mirrorBitmap(bitmap);
                showCapturedResult(bitmap);
                dismissProgress();
            }
        }

        /**
         * Builds one matrix and applies it in a single createBitmap call. Hand-held shots are
         * rotated 90 degrees (back camera) or 180 (front) and scaled so that the original width
         * becomes 1200 if it was wider. Framed shots are not rotated but lose cropRatio of their
         * width on each side. Example: 1920 wide at 0.054 starts at x = 102, keeps 1716 columns
         * and scales by 640/1920, to about 572 wide.
         */
        protected Bitmap processPhoto(byte[]... data) {
            Bitmap result = null;
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(data[0], 0, data[0].length);
                Matrix matrix = new Matrix();
                int rotation = 0;
                boolean modified = false;

                if (handHeld) {
                    if (isFront) {
                        rotation = 180;
                        modified = true;
                    } else {
                        rotation = 90;
                        modified = true;
                    }
                }
                matrix.postRotate(rotation);

                float scale;
                if (!handHeld && bitmap.getWidth() > minPictureWidth) {
                    scale = (float) minPictureWidth / bitmap.getWidth();
                } else if (handHeld && bitmap.getWidth() > minPictureWidth * 15 / 8) {
                    scale = (float) (minPictureWidth * 15 / 8) / bitmap.getWidth();
                } else {
                    scale = 0;
                }

                if (scale != 0f) {
                    matrix.postScale(scale, scale);
                    modified = true;
                }
                // modified tracks whether the matrix does anything; an unmodified matrix is
                // dropped and null is passed instead.
                if (!modified)
                    matrix = null;
                if (handHeld) {
                    result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    result = Bitmap.createBitmap(bitmap, (int)((float) bitmap.getWidth() * cropRatio), 0,
                            bitmap.getWidth() - ((int) ((float) bitmap.getWidth() * cropRatio) * 2), bitmap.getHeight(), matrix, true);
                }

                if (!bitmap.isRecycled())
                    bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
    /**
     * Writes the bitmap as a quality-100 JPEG to a timestamp-named file at the path ImageDiskCache
     * gives. Errors are only printed, and the path is returned either way.
     */
    private String saveBitmap(Bitmap bmp){
        FileOutputStream fos = null;
        ImageDiskCache mDiskCache = new ImageDiskCache(this);

        String dir = mDiskCache.getFileDir(System.currentTimeMillis() + ".jpg");
        try {
            File imgFile = new File(dir);
            imgFile.createNewFile();
            fos = new FileOutputStream(imgFile);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos.write(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dir;
    }
    
    /**
     * Returns the lowest-numbered front-facing camera, or noCameraId if there is none.
     */
    private int findFrontCameraId(){
        int CameraId = noCameraId;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                CameraId = i;
                break;
            }
        }
        return CameraId;
    }
    
    /**
     * Returns the lowest-numbered back-facing camera, or noCameraId if there is none.
     */
    private int findBackCameraId(){
        int CameraId = noCameraId;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                CameraId = i;
                break;
            }
        }
        return CameraId;
    }

    /**
     * Scaling x by -1 produces a new left-right mirror image of the bitmap.
     */
    public Bitmap mirrorBitmap(Bitmap bitmap){
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

}
