/*
 * Runs a motion-based liveness check screen: onCreate reads the motion order, sound flag and
 * output type from the intent extras, builds a row of step icons and binds a callback on the
 * FaceOverlapFragment from the layout. Every callback result is posted to the UI thread by
 * handleLivenessResult. From there it either advances to the next motion step (prompt text,
 * animation, countdown, icon highlight, looping audio prompt) or handles a fixed status code. On
 * the code treated as success, it wraps two Base64 images in a FaceVerificationRequest for
 * goFaceVerification; on failure or timeout it opens a dialog whose restart callback re-registers
 * the callback and calls resetLiveness. Sensor readings reach the fragment only between onResume
 * and onPause, and one shared mediaPlayer field serves every sound path.
 */
package com.raldefen.onlinefinance.liveness;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.liveness.bean.FaceVerificationRequest;
import com.raldefen.onlinefinance.liveness.callback.LivenessRestarter;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.linkface.liveness.LFLivenessSDK;
import com.linkface.liveness.ui.FaceOverlapFragment;
import com.linkface.liveness.util.LFSensorManager;
import com.linkface.liveness.util.LivenessUtils;
import com.linkface.liveness.view.CircleTimeView;
import com.linkface.liveness.view.TimeViewContoller;
import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.dialog.base.CDialogType;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用户活体检测界面
 * 商汤活体检测
 */
@SuppressLint("NewApi")
public class TangLivenessActivity extends LivenessBaseActivity {

    /**
     * 调用活体检测时，必须传输的一些参数的KEY的常量
     */
    public static final String OUTTYPE = "outType";//输出类型的key
    /**
     * onCreate parses the string stored under this key twice: once into motion names, which are
     * compared against string resources to pick audio, and once into SDK motion values, which are
     * used to start the first motion.
     */
    public static final String MOTION_SEQUENCE_KEY = "com.linkface.liveness.motionSequence";//动作顺序序列的key

    //是否需要进行声音引导: true表示进行声音指导，false表示不进行声音指导
    public static final String SOUND_NOTICE_KEY = "soundNotice";

    //图片质量要求的key
    public static final String COMPLEXITY_KEY = "complexity";

    //检测图片质量的结果的key
    public static final String DETECT_IMAGE_RESULT_KEY = "key_detect_image_result";

    /**
     * 活体检测的请求的code
     */
    public static final int REQUEST_CODE_LIVENESS = 1001;

    /**
     * Static, so it holds whatever OUTTYPE extra the most recent onCreate read, shared by all
     * instances rather than kept per activity.
     */
    public static String outTypeValue = "";// 外部传入的输出类型
    /**
     * 相机服务接口不可用
     */
    public static final int ERROR_CODE_CAMERA_DENIED = 0x2;

    public static final int ERROR_CODE_4 = 4;

    public static final int ERROR_CODE_5 = 5;

    /**
     * Sentinel for showNoticeAnimation: keep the current image and skip the dialog check, so the
     * countdown restarts whatever is showing.
     */
    private static final int NO_RESOURCE = -1;

    /**
     * Looked up from the layout in initView; onDestroy unregisters the callback and drops the
     * reference, after which setLivenessPaused becomes a no-op.
     */
    private FaceOverlapFragment livenessFragment;

    private LFSensorManager sensorManager;

    private CircleTimeView circleTimeView;// 倒数器控件
    private TimeViewContoller timeViewController;// 倒数器
    private ImageView mImageView;// 动作图片
    private RelativeLayout waitTimeNotice;
    private View animFrame;
    private TextView noteText;

    /**
     * Set to true by showWaitNotice; while it is true, each onResume calls showDialog, which
     * returns early if the fail dialog is already up.
     */
    private boolean showDialogOnResume = false;

    private ViewGroup stepContainer;

    /**
     * onCreate overwrites this from the intent, and Bundle.getBoolean returns false for a missing
     * key, so the default of true only lasts until onCreate.
     */
    private boolean soundNoticeOrNot = true;// 根据外部设置进行声音提醒,默认为true
    private ImageButton soundPlayBtn;// 播放声音的按钮

    /**
     * The single player for the current prompt. playNoticeSound creates it, and releaseMediaPlayer
     * or the sound button releases it and sets it back to null; null means nothing can be stopped
     * or restarted.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Motion names indexed by step, e.g. index 0 is the first motion; playStepSound and
     * restartStepSound index it with the step number, so that number must stay below its length.
     */
    private String[] detectActionOrder = null;// 检测时动作的顺序
    private Bundle bundle;
    /**
     * The same sequence as SDK motion values; startFirstMotion reads element 0, so the sequence
     * must not be empty when the start code arrives.
     */
    private LFLivenessSDK.LFLivenessMotion[] mMotionList = null;// 检测时动作的顺序

    /**
     * Last step index reported by the fragment; when the user turns sound back on, it selects
     * which prompt to replay. resetLiveness sets it back to 0.
     */
    private int currentStepIndex = 0;// 当前动作阶段
    /**
     * 活体检测状态之间的回调
     */
    private FaceOverlapFragment.OnLivenessCallBack livenessCallback = new FaceOverlapFragment.OnLivenessCallBack() {
        @Override
        public void onLivenessDetect(int motion, int currentIndex, byte[] bestImage, byte[] resultData, LFLivenessSDK.LFLivenessImageResult[] livenessImageResults) {
            handleLivenessResult(motion, currentIndex, bestImage, resultData, livenessImageResults);
        }
    };

    //点击确定关闭此界面
    private DialogUtil.OnConfirmListener finishListener = new DialogUtil.OnConfirmListener() {
        @Override
        public void confirm(String message) {
            TangLivenessActivity.this.finish();
        }
    };

    //点击确定后重新开始检测
    private DialogUtil.OnConfirmListener restartListener = new DialogUtil.OnConfirmListener() {
        @Override
        public void confirm(String message) {
            // The callback is registered again before the reset so that results from the new run
            // reach handleLivenessResult.
            livenessFragment.registerLivenessDetectCallback(livenessCallback);
            resetLiveness();
        }
    };
    /**
     * 通过Sensor获取设备信息
     */
    SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            livenessFragment.addSequentialInfo(event.sensor.getType(), event.values);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linkface_activity_liveness);
        //初始化传感器
        sensorManager = new LFSensorManager(this);
        // The caller must supply extras containing MOTION_SEQUENCE_KEY, because everything that
        // follows dereferences the bundle and the two arrays parsed from it.
        bundle = getIntent().getExtras();
        //获取设置的动作顺序
        detectActionOrder = LivenessUtils.getDetectActionOrder(bundle.getString(MOTION_SEQUENCE_KEY));
        mMotionList = LivenessUtils.getMctionOrder(bundle.getString(MOTION_SEQUENCE_KEY));
        outTypeValue = bundle.getString(OUTTYPE);
        soundNoticeOrNot = bundle.getBoolean(SOUND_NOTICE_KEY);
        soundPlayBtn = (ImageButton) findViewById(R.id.linkface_sound_play_btn);
        //获取声音是否播放标识
        soundNoticeOrNot = bundle.getBoolean(SOUND_NOTICE_KEY);

        //初始化声音播放按钮的背景
        if (soundNoticeOrNot) {
            soundPlayBtn.setBackgroundResource(R.drawable.linkface_icon_voice);
        } else {
            soundPlayBtn.setBackgroundResource(R.drawable.linkface_icon_novoice);
        }

        // Turning sound off fully releases the player; turning it on replays the prompt for
        // currentStepIndex through the non-restart path, which stops at once if the fail dialog is
        // showing.
        soundPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当前开启声音则关闭，否则开启
                if (soundNoticeOrNot) {
                    //关闭声音
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    //切换背景
                    soundPlayBtn.setBackgroundResource(R.drawable.linkface_icon_novoice);
                    soundNoticeOrNot = false;
                } else {
                    //切换显示声音图标
                    soundPlayBtn.setBackgroundResource(R.drawable.linkface_icon_voice);
                    soundNoticeOrNot = true;
                    playStepSound(currentStepIndex);

                }
            }
        });

        ImageButton backBtn = (ImageButton) findViewById(R.id.linkface_return_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TangLivenessActivity.this.finish();
            }
        });

        stepContainer = (ViewGroup) findViewById(R.id.viewGroup);

        // Builds one icon per motion, capped at the number of icon resources. For example, 3
        // motions with 4 resources give 3 icons, 6 motions give 4 icons, and an empty sequence
        // matches neither branch and gives none.
        if (detectActionOrder.length >= 1 && detectActionOrder.length <= imageResource.length) {
            for (int i = 0; i < detectActionOrder.length; i++) {
                ImageView imageView = new ImageView(this);
                //动态添加的不能用setContentView()
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(imageResource[i]);
                stepContainer.addView(imageView);
            }
        } else if (detectActionOrder.length > imageResource.length) {
            for (int i = 0; i < imageResource.length; i++) {
                ImageView imageView = new ImageView(this);
                //动态添加的不能用setContentView()
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(lp);
                imageView.setImageResource(imageResource[i]);
                stepContainer.addView(imageView);
            }
        }

        // Hidden until startFirstMotion makes it visible when the first motion begins.
        animFrame = findViewById(R.id.anim_frame);
        animFrame.setVisibility(View.INVISIBLE);

        initView();

        // The wait notice starts visible and is hidden only when the start code is handled in
        // startFirstMotion.
        waitTimeNotice = (RelativeLayout) findViewById(R.id.wait_time_notice);
        waitTimeNotice.setVisibility(View.VISIBLE);

        //高亮第一步
        highlightStep(0);
    }

    /**
     * 暂停方法
     */
    @Override
    protected void onPause() {
        // The sensor manager is recreated if missing so the unregister call always has an object.
        // The player is stopped but kept, so a later releaseMediaPlayer still resets and releases
        // it.
        super.onPause();
        if (sensorManager == null) {
            sensorManager = new LFSensorManager(this);
        }
        //注销传感器
        sensorManager.unregisterListener(sensorListener);
        // 停止播放声音
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    //全屏显示
    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * 恢复方法
     */
    @Override
    protected void onResume() {
        super.onResume();

        //失败对话框显示时停止播放声音
        if (isFailNotifyDialogShowing() && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (sensorManager == null) {
            sensorManager = new LFSensorManager(this);
        }
        //注册传感器
        sensorManager.registerListener(sensorListener);

        //是否需要显示失败对话框
        if (showDialogOnResume) {
            showDialog();
        }
    }

    @Override
    protected void onDestroy() {
        // Both the detection callback and the countdown callback are set to null before the
        // references are dropped; any exception from releasing the player is only logged.
        super.onDestroy();
        if (livenessFragment != null) {
            livenessFragment.registerLivenessDetectCallback(null);
            livenessFragment = null;
        }
        if (timeViewController != null) {
            timeViewController.setCallBack(null);
            timeViewController = null;
        }
        try {
            releaseMediaPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化视图，例如播放声音的步骤提示，动画播放
     */
    private void initView() {
        // 获取UI控件
        mImageView = (ImageView) findViewById(R.id.image);
        // The controller drives the circular countdown view; showNoticeAnimation starts it and
        // hideTimer hides it.
        noteText = (TextView) findViewById(R.id.noteText);
        circleTimeView = (CircleTimeView) findViewById(R.id.time_view);
        timeViewController = new TimeViewContoller(circleTimeView);
        // 获取活检控件
        livenessFragment = (FaceOverlapFragment) getFragmentManager().findFragmentById(R.id.overlapFragment);
        //绑定回调
        livenessFragment.registerLivenessDetectCallback(livenessCallback);
        //显示静态图片
        ((ImageView) findViewById(R.id.image_mask)).setImageBitmap(decodeRawBitmap(this, R.drawable.linkface_mask_background));//mask
    }

    /**
     * 解析资源文件
     *
     * @param context 上下文
     * @param resId   资源id
     * @return 解析得到的图片
     */
    public static Bitmap decodeRawBitmap(Context context, int resId) {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888; a 1080x1920 image takes
        // 4,147,200 bytes instead of about 8.3 MB. The purgeable and input-shareable flags are
        // ignored from API 21 on.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is, null, options);
        } finally {
            try {
                // The finally block closes the stream even if decoding throws; a failure to close
                // is only logged.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示动画引导动作
     *
     * @param resId 动作动画资源id，为NO_RESOURCE时不更换动画
     */
    private void showNoticeAnimation(int resId) {
        // With a real resource, the image is swapped first, and if the fail dialog is showing the
        // method returns before the countdown starts. With NO_RESOURCE, the image is kept and the
        // countdown starts whatever is on screen.
        if (resId != NO_RESOURCE) {
            mImageView.setImageResource(resId);// 设置动画
            if (isFailNotifyDialogShowing()) {
                return;
            }
        }

        if (timeViewController != null) {
            // The callback is set after the countdown starts, so the fragment's onTimeEnd is
            // called when the countdown ends; showWaitNotice clears this callback while detection
            // is paused.
            timeViewController.start();
            //倒计时结束时通知检测控件
            timeViewController.setCallBack(new TimeViewContoller.CallBack() {
                @Override
                public void onTimeEnd() {
                    livenessFragment.onTimeEnd();
                }
            });
            // The animation runs only if the current drawable is an AnimationDrawable; a static
            // image is simply shown.
            if (mImageView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) mImageView.getDrawable()).start();
            }
        }
    }

    /**
     * 暂停或继续活体检测
     *
     * @param paused true为暂停，false为继续
     */
    private void setLivenessPaused(boolean paused) {
        // Does nothing once onDestroy has cleared the fragment, so a late call after destruction
        // has no effect.
        if (livenessFragment != null) {
            if (paused) {
                livenessFragment.stopLiveness();
            } else {
                livenessFragment.startLiveness();
            }
        }
    }

    /**
     * 活体检测的动作和动作之间的结果回调:从库中返回的动作
     *
     * @param motion                当前动作或状态码
     * @param currentIndex          当前动作序号
     * @param data                  最好的一个检测结果图片
     * @param result_data           未使用
     * @param livenessImageResults  所有动作的检测结果图片
     */
    private void handleLivenessResult(final int motion, final int currentIndex, final byte[] data, final byte[] result_data, final LFLivenessSDK.LFLivenessImageResult[] livenessImageResults) {
        // All branches run inside one posted Runnable, so step changes, dialogs and audio never
        // touch views off the main thread.
        runOnUiThread(new Runnable() { // UI显示操作
            @Override
            public void run() {
                // Updated for every code, including status codes, before the branch is chosen.
                currentStepIndex = currentIndex;
                // Each of the four motion values maps to a prompt string and an animation
                // resource; any other value falls through to the status codes below.
                if (motion == LFLivenessSDK.LFLivenessMotion.BLINK.getValue()) {
                    showMotionStep(R.string.note_blink, R.drawable.linkface_blink, currentIndex);
                } else if (motion == LFLivenessSDK.LFLivenessMotion.MOUTH.getValue()) {
                    showMotionStep(R.string.note_mouth, R.drawable.linkface_mouth, currentIndex);
                } else if (motion == LFLivenessSDK.LFLivenessMotion.NOD.getValue()) {
                    showMotionStep(R.string.note_nod, R.drawable.linkface_nod, currentIndex);
                } else if (motion == LFLivenessSDK.LFLivenessMotion.YAW.getValue()) {
                    showMotionStep(R.string.note_yaw, R.drawable.linkface_yaw, currentIndex);
                } else {
                    // This branch hides the countdown, releases audio, marks and highlights the
                    // last icon, then submits the images.
                    if (motion == -2044447951) {
                        //成功
                        hideTimer();
                        // 真人照片获取动作完成后就停止播放音频
                        releaseMediaPlayer();
                        //显示完成打钩
                        markCurrentStepDone(stepContainer);
                        highlightStep(detectActionOrder.length - 1);
                        //选取眨眼动作的图片，没有则取第一张
                        LFLivenessSDK.LFLivenessImageResult result = null;
                        // Picks the first result whose motion is BLINK, otherwise element 0. For
                        // example, results [NOD, BLINK, MOUTH] yield the BLINK entry, and [NOD,
                        // MOUTH] yield the NOD entry.
                        for (LFLivenessSDK.LFLivenessImageResult liveImage : livenessImageResults) {
                            if (liveImage.motion == LFLivenessSDK.LFLivenessMotion.BLINK.getValue()) {
                                result = liveImage;
                                break;
                            }
                        }
                        byte[] transferImage = (result != null ? result : livenessImageResults[0]).image;

                        //转图片
                        String imageEnvBase64 = Base64.encodeToString(transferImage, 0);
                        // The best image passed in as data becomes imageBest, and the chosen
                        // per-motion image becomes imageEnv.
                        String imageBestBase64 = Base64.encodeToString(data, 0);
                        final FaceVerificationRequest model = new FaceVerificationRequest();
                        model.setImageBest(imageBestBase64);
                        model.setImageEnv(imageEnvBase64);
                        model.setFaceVerifyChannelType("0");
                        goFaceVerification(model);
                    } else if (motion == -2044447950) {//检测失败
                        showDialog();
                    } else if (motion == -2044447949) {
                        //超时，提示后重新识别
                        releaseMediaPlayer();
                        // Audio is released before the timeout dialog opens; its restart callback
                        // re-registers the callback, then resets to step 0.
                        showTimeOutDialog(new LivenessRestarter() {
                            @Override
                            public void restartLiveness() {
                                livenessFragment.registerLivenessDetectCallback(livenessCallback);
                                resetLiveness();
                            }
                        });
                    } else if (motion == 5000) {//显示等待提示并暂停检测
                        showWaitNotice();
                    } else if (motion == 5001) {//开始第一个动作
                        startFirstMotion();
                    }
                }

            }
        });
    }

    /**
     * Clearing the countdown callback means that a countdown ending while detection is paused is
     * no longer passed to the fragment.
     */
    private void showWaitNotice() {
        waitTimeNotice.setVisibility(View.VISIBLE);
        showDialogOnResume = true;
        setLivenessPaused(true);
        if (timeViewController != null) {
            timeViewController.setCallBack(null);
        }
    }

    private void startFirstMotion() {
        waitTimeNotice.setVisibility(View.GONE);
        setLivenessPaused(false);
        animFrame.setVisibility(View.VISIBLE);
        // Only the four motion branches can run here, and they never read the image arguments, so
        // the nulls are not dereferenced.
        handleLivenessResult(mMotionList[0].getValue(), 0, null, null, null);//从第一个动作开始
    }

    /**
     * Swaps the icon at the last position to its solid resource; the position is the smaller of
     * the motion count and the resource count, minus one. For example, 3 motions with 4 resources
     * gives index 2, and 6 motions gives index 3.
     */
    private void markCurrentStepDone(ViewGroup stepContainer) {
        if (detectActionOrder.length >= 1 && detectActionOrder.length <= imageResource.length) {
            imageResource[detectActionOrder.length - 1] = imageResourceSolid[detectActionOrder.length - 1];
            //刷新界面上显示图片
            stepContainer.removeViewAt(detectActionOrder.length - 1);
            ImageView img = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(lp);
            img.setImageResource(imageResource[detectActionOrder.length - 1]);
            stepContainer.addView(img, detectActionOrder.length - 1);
        } else if (detectActionOrder.length > imageResource.length) {
            imageResource[imageResource.length - 1] = imageResourceSolid[imageResource.length - 1];
            //刷新界面上显示图片
            stepContainer.removeViewAt(imageResource.length - 1);
            ImageView img = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(lp);
            img.setImageResource(imageResource[imageResource.length - 1]);
            stepContainer.addView(img, imageResource.length - 1);
        }
    }

    /**
     * 销毁声音资源
     */
    public void releaseMediaPlayer() {
        // Runs stop, reset and release in that order; when the field is already null, the call
        // does nothing.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void showMotionStep(int textId, int motionRes, int currentIndex) {
        noteText.setText(getStringWithID(textId));
        // A resource value of 0 skips the animation and countdown and only updates text, icons and
        // audio.
        if (motionRes != 0) {
            showNoticeAnimation(motionRes);
        }
        // Greys the icon one place behind the reported index. For example, currentIndex 3 greys
        // child 2 and currentIndex 0 greys nothing.
        if (currentIndex - 1 >= 0 && currentIndex - 1 < stepContainer.getChildCount()) {
            //将上一个动作的图片置为灰色,完成所有动作后currentIndex-1为最后一索引,此处判断是用来防止越坐标
            stepContainer.getChildAt(currentIndex - 1).setEnabled(false);
        }
        // Runs after the disable step, so the current icon is drawn solid while the previous one
        // stays disabled.
        highlightStep(currentIndex);

        // 此步骤需要进行语音提醒,播放语音.
        playStepSound(currentIndex);
    }

    /**
     * Resets every entry of imageResource to its default, then makes only the given step solid,
     * and pushes the result into each child. For example, step 1 with 3 icons gives [default0,
     * solid1, default2]; a step outside the range leaves all icons at their default.
     */
    private void highlightStep(int step) {

        for (int i = 0; i < imageResource.length; i++) {
            imageResource[i] = defaultImageResource[i];
            if (i == step) {
                imageResource[i] = imageResourceSolid[i];
            }
        }

        final int count = stepContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            ((ImageView) (stepContainer.getChildAt(i))).setImageResource(imageResource[i]);
        }
    }

    /**
     * Prepare failures are only logged. Playback then starts without checking the fail dialog,
     * unlike prepareAndPlay; this is the path resetLiveness uses after a restart.
     */
    private void restartPrepareAndPlay() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.prepare();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);//设置循环播放声音
        }
    }

    /**
     * Relies on playNoticeSound having just created the player. If the fail dialog is showing, the
     * prepared player is stopped instead of started.
     */
    private void prepareAndPlay() {
        try {
            mediaPlayer.prepare();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (isFailNotifyDialogShowing()) {
            mediaPlayer.stop();
            return;
        }
        mediaPlayer.start();
        mediaPlayer.setLooping(true);
    }

    private void playNoticeSound(String fileName, boolean isRestart) {
        AssetManager am = getAssets();
        AssetFileDescriptor afd = null;
        try {
            // openFd throws an IOException for an asset that is not stored uncompressed or does
            // not exist; the exception is logged and no player is created.
            afd = am.openFd(fileName);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            if (isRestart) {
                restartPrepareAndPlay();
            } else {
                prepareAndPlay();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // MediaPlayer keeps its own handle once setDataSource returns, so closing the
            // descriptor here after preparation does not stop playback.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 播放音频
     *
     * @param currentIndex 当前动作序号
     */
    private void playStepSound(int currentIndex) {
        // Matches the motion name at this index case-insensitively against string resources and
        // always releases the previous player first. With sound off, the call only silences the
        // old prompt; a name that matches no resource leaves the current player untouched.
        if (currentIndex >= 0) {
            //眨眨眼
            if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.blink))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_blink.mp3", false);
                }
            } else if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.nod))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_nod.mp3", false);
                }
            } else if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.mouth))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_mouth.mp3", false);
                }
            } else if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.yaw))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_yaw.mp3", false);
                }
            }
        }
    }

    /**
     * Returns early if the fail dialog is already showing, so repeated failure codes or resumes
     * open only one dialog.
     */
    private void showDialog() {
        // 检测到对话框正在显示，就停止显示
        if (isFailNotifyDialogShowing()) return;
        if (detectActionOrder.length >= 1) {
            // Re-enables every icon that showMotionStep disabled, so the row looks fresh when the
            // user restarts.
            for (int i = 0; i < detectActionOrder.length; i++) {
                View view = stepContainer.getChildAt(i);
                if (view != null) {
                    view.setEnabled(true);
                }
            }
        }

        hideTimer();
        hideContent();
        // The restart callback shows the hidden content again, re-registers the callback and
        // resets; the prompt audio is released after the dialog is requested.
        showFailDialog(null, new LivenessRestarter() {
            @Override
            public void restartLiveness() {
                showContent();
                livenessFragment.registerLivenessDetectCallback(livenessCallback);
                resetLiveness();
            }
        });
        //停止播放提示音
        releaseMediaPlayer();
    }

    private void hideContent() {
        if (stepContainer != null) {
            stepContainer.setVisibility(View.GONE);
        }
        if (noteText != null) {
            noteText.setVisibility(View.GONE);
        }
    }

    private void showContent() {
        if (stepContainer != null) {
            stepContainer.setVisibility(View.VISIBLE);
        }
        if (noteText != null) {
            noteText.setVisibility(View.VISIBLE);
        }
    }

    private void hideTimer() {
        if (timeViewController != null) {
            timeViewController.hide();
        }
    }

    /**
     * The order matters. The index is zeroed, then the fragment is reset and resumed, then the
     * first icon is rebuilt as solid. After that, showNoticeAnimation with NO_RESOURCE restarts
     * the countdown without the dialog check, and finally the first prompt plays through the
     * restart path.
     */
    private void resetLiveness() {
        currentStepIndex = 0;
        //重新开始活体检测
        livenessFragment.resetStatus(false);
        setLivenessPaused(false);
        //将第一个动作图标置为高亮
        if (detectActionOrder.length >= 1) {
            imageResource[0] = imageResourceSolid[0];
            stepContainer.removeViewAt(0);
            ImageView img = new ImageView(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            img.setLayoutParams(lp);
            img.setImageResource(imageResource[0]);
            stepContainer.addView(img, 0);
        }

        showNoticeAnimation(NO_RESOURCE);
        releaseMediaPlayer();
        highlightStep(0);

        // 此步骤需要进行语音提醒,播放语音
        restartStepSound(currentStepIndex);
    }

    /**
     * Same name-to-asset mapping as playStepSound, but it uses restartPrepareAndPlay, so playback
     * starts even if the fail dialog state is still set.
     */
    private void restartStepSound(int currentIndex) {
        if (currentIndex >= 0) {
            //眨眨眼
            if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.blink))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_blink.mp3", true);
                }
            } else if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.nod))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_nod.mp3", true);
                }
            } else if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.mouth))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_mouth.mp3", true);
                }
            } else if (detectActionOrder[currentIndex].equalsIgnoreCase(getString(R.string.yaw))) {
                releaseMediaPlayer();
                if (soundNoticeOrNot) {
                    playNoticeSound("linkface_notice_yaw.mp3", true);
                }
            }
        }
    }

    /**
     * 出错处理，相机不可用时提示打开相机权限
     *
     * @param error 错误码
     */
    public void onErrorHappen(int error) {
        // Only the camera-denied code shows a dialog that cannot be dismissed by touching outside
        // it; its OK button closes the activity. Any other code closes the activity immediately.
        if (error == ERROR_CODE_CAMERA_DENIED) {
            CommonDialog.create(TangLivenessActivity.this, CDialogType.C_TYPE_TEXT)
                    .setDialogWidth(getResources().getDimensionPixelSize(R.dimen.dip300)) //300dp
                    .setTouchOutsideCancelable(false)
                    .setListener(new DialogCallback() {
                        @Override
                        public boolean okBtnClick(CommonDialog dialog) {
                            TangLivenessActivity.this.finish();
                            return true;
                        }
                    }).showWithText("提示", "请到“安全中心->权限管理->隐私->相机->”中打开相机服务，并允许星河理财访问您的相机。",
                    "知道了", "");
        } else {
            finish();
        }
    }

    /**
     * Supplies the SHANG_TANG value through this overridden hook.
     */
    @Override
    protected LivenessManager.PortraitWay getSelfPortraitWay() {
        return LivenessManager.PortraitWay.SHANG_TANG;
    }
}
