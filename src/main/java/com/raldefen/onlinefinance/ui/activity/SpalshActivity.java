/*
 * Launch screen that decides where the app goes first. onCreate wires the views, starts the IM
 * service, runs a child-thread task that clears IMSingleHttpTask and copies the database, and
 * requests the location. Each onResume asks the server for a fresh launch image, unless the
 * guidance pages are already inflated. If the launch image is enabled, it shows the stored image
 * with a countdown and posts skipTask. Otherwise it proceeds at once. Proceeding means either
 * inflating the first-launch guidance pager or calling skip, which marks the first launch done and
 * opens the main screen or the gesture-password screen. isPaused keeps delayed callbacks from
 * navigating while another screen is in front, and gestureEnabled is computed in onResume for skip
 * to use.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.controller_cg.HomeController;
import com.raldefen.onlinefinance.im.controller.http.IMSingleHttpTask;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.new_im.NewIMServer;
import com.raldefen.onlinefinance.request.LaunchAdManager;
import com.raldefen.onlinefinance.ui.activity.spalsh.GuidancePagerAdapter;
import com.raldefen.onlinefinance.ui.activity.spalsh.GuideFragment;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.FileUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.ValuesUtil;
import com.raldefen.onlinefinance.view.CircleProgressView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.util.ThreadUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SpalshActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ViewSwitcher.ViewFactory {

    /**
     * The key includes the current version, so after every version change the new key is absent
     * and defaults to true, which shows the guidance pages again.
     */
    private static final String FIRST_LAUNCH_KEY = "isFirstLaunch" + Tools.getCurrentVersion();

    /**
     * Request code for the web page opened by tapping the launch image, matched in
     * onNiWooActivityResult.
     */
    private static final int REQUEST_WEB = 1;
    private RelativeLayout launchImageLayout;
    private GifImageView launchImageView;
    private CircleProgressView progressView;
    private Handler mHandler = new Handler();
    private String lastUserId;
    private long showTime;
    /**
     * Set true by onPause. skipTask checks it, so a countdown that fires while the web page is in
     * front does nothing.
     */
    private boolean isPaused = false;
    private Bitmap launchBitmap;
    /**
     * Computed from the stored user in every onResume and read by skip to choose the
     * gesture-password screen.
     */
    boolean gestureEnabled = false;

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spalsh_layout);
        AdvancedSP.getInstance().saveBooleanPref("is_welcome", true);
        progressView = (CircleProgressView) findViewById(R.id.tv_wait_time);
        launchImageLayout = (RelativeLayout) findViewById(R.id.layLoadImg);
        launchImageView = (GifImageView) findViewById(R.id.ivLaunch);
        // Kept invisible until loadLaunchImage assigns an image.
        launchImageView.setVisibility(View.INVISIBLE);
        launchImageView.setOnClickListener(this);
        progressView.setOnClickListener(this);
        initBackgroundTasks();
        // 启动获取位置
        LocationManager2.loadLocation(getApplicationContext(), null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so the gesture decision uses the latest stored user and
        // timestamps.
        lastUserId = AdvancedSP.getInstance().loadStringPref("lastuserid", "");
        gestureEnabled = isGestureLockEnabled(lastUserId);
        isPaused = false;
        if (findViewById(R.id.stubGuidance) == null) {
            // Guidance pages are already shown; leave them in place.
            return;
        }
        // Runs asynchronously; the response comes back through onHandBack with cmdId 18001 and is
        // handed to LaunchAdManager. loadLaunchImage below only reads files that are already on
        // disk.
        requestLaunchImage();
        if (AdvancedSP.getInstance().loadBooleanPref("launch_image_enable", false)) {
            // showTime is in seconds and defaults to 3; zero or negative stored values are forced
            // back to 3.
            showTime = AdvancedSP.getInstance().loadLongPref("launch_image_showTime", 3L);
            if (showTime <= 0) {
                showTime = 3;
            }
            loadLaunchImage();
            progressView.setVisibility(View.VISIBLE);
            // The countdown and the skip delay are both one second shorter than showTime: 3 gives
            // 2000 ms, and 1 gives 0 ms.
            progressView.startProgress((showTime - 1) * 1000);
            // Removing any pending skipTask first stops repeated resumes from stacking several
            // navigations.
            mHandler.removeCallbacks(skipTask);
            mHandler.postDelayed(skipTask, (showTime - 1) * 1000);
        } else {
            showTime = 0;
            progressView.setVisibility(View.GONE);
            progressView.startProgress(0);
            if (!isPaused) {
                if (isGuidanceNeeded()) {
                    showGuidance();
                } else {
                    skip(null);
                }
            }
        }
    }

    private void loadLaunchImage() {
        // The stored image is only tried when the base directory exists and the server image is
        // enabled; every other path uses the bundled bg_start_launch.
        File file = new File(FileUtil.BASE_FILE_PATH);
        boolean isEnableServerLaunch = AdvancedSP.getInstance().loadBooleanPref("launch_image_enable", false);
        Log.i("HT_TP:", "isEnableServerLaunch:" + isEnableServerLaunch);
        if (file.exists() && isEnableServerLaunch) {
            boolean setSuccess = true;
            try {
                String url = AdvancedSP.getInstance().loadStringPref("latest_launch_image", "");
                // The file to load is picked from the stored URL's extension: ".gif" loads
                // start.gif as an animated GifDrawable, ".png" loads start.png, and anything else
                // loads start.jpg.
                if (url.endsWith(".gif")) {
                    GifDrawable drawable = new GifDrawable(FileUtil.BASE_FILE_PATH + "start.gif");
                    launchImageView.setVisibility(View.VISIBLE);
                    launchImageView.setImageDrawable(drawable);
                } else {
                    String fileName = "";
                    if (url.endsWith(".png")) {
                        fileName = "start" + ".png";
                    } else {
                        fileName = "start" + ".jpg";
                    }
                    launchBitmap = BitmapFactory.decodeFile(FileUtil.BASE_FILE_PATH + fileName);
                    // decodeFile returns null for a missing or undecodable file; that clears
                    // setSuccess and triggers the bundled fallback below.
                    setSuccess = launchBitmap != null;
                    launchImageView.setVisibility(View.VISIBLE);
                    launchImageView.setImageBitmap(launchBitmap);
                }
                Log.i("HT_TP:", "url:" + url);
                Log.i("HT_TP:", "showTime:" + showTime);
            } catch (Exception e) {
                // Any failure, such as the GIF file failing to open, falls back to the bundled
                // image.
                setSuccess = false;
            }
            if (!setSuccess) {
                launchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_start_launch);
                launchImageView.setVisibility(View.VISIBLE);
                launchImageView.setImageBitmap(launchBitmap);
            }
        } else {
            launchBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_start_launch);
            launchImageView.setVisibility(View.VISIBLE);
            launchImageView.setImageBitmap(launchBitmap);
            Log.i("HT_TP:", "默认");
        }

    }

    private void requestLaunchImage() {
        // Builds the size as pixel width and height joined by "_", e.g. "1080_1920".
        String size = getResources().getDimensionPixelSize(R.dimen.launch_image_width) + "_" +
                getResources().getDimensionPixelSize(R.dimen.launch_image_height);
        new HomeController(mediatorName).queryFirstPageImg(size);

    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLaunch:
                // A tap opens the campaign URL only when the launch image is enabled and a URL is
                // stored. While the page is open, onPause sets isPaused, so the pending skipTask
                // becomes a no-op.
                if (AdvancedSP.getInstance().loadBooleanPref("launch_image_enable",
                        false)) {
                    String activeUrl = AdvancedSP.getInstance().loadStringPref("latest_launch_active_url", "");
                    String title = AdvancedSP.getInstance().loadStringPref("latest_launch_active_title", "");
                    if (!TextUtils.isEmpty(activeUrl)) {
                        Intent intent = new Intent(OnLineApplication.getContext(),
                                NWWebViewActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", activeUrl);
                        startActivityForResult(intent, REQUEST_WEB);
                    }
                }
                break;
            case R.id.tv_wait_time:
                // Cancels the countdown so a manual skip is not followed by a second navigation
                // when the timer fires.
                mHandler.removeCallbacks(skipTask);
                if (isGuidanceNeeded()) {
                    showGuidance();
                } else {
                    skip(null);
                }
                break;
            default:
                break;
        }
    }

    private Runnable skipTask = new Runnable() {
        @Override
        public void run() {
            if (!isPaused) {
                if (isGuidanceNeeded()) {
                    showGuidance();
                } else {
                    skip(null);
                }
            }
        }
    };

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Coming back from the web page cancels any pending countdown and proceeds right away.
        if (requestCode == REQUEST_WEB) {
            mHandler.removeCallbacks(skipTask);
            if (isGuidanceNeeded()) {
                showGuidance();
            } else {
                skip(null);
            }
        }
    }

    /**
     * The lock is on only if three things hold: the per-user flag is set, a non-empty gesture
     * password is stored for that user, and, when an operation timestamp exists, no more than
     * gesture_pwd_overtime ms have passed since it. Example: with timestamp T, overtime 300000 and
     * now T+240000, 240000 <= 300000 keeps the flag. With no timestamp (-1) the time check is
     * skipped, and with no stored overtime the limit is Long.MAX_VALUE.
     */
    private boolean isGestureLockEnabled(String userId) {
        boolean flagResult = AdvancedSP.getInstance().loadBooleanPref("IS_GESUTRE_ON" + userId, false);
        long operationTimstamp = AdvancedSP.getInstance().loadLongPref("operation_timestamp", -1L);
        long gestureOvertime = AdvancedSP.getInstance().loadLongPref("gesture_pwd_overtime", Long.MAX_VALUE);
        if (operationTimstamp != -1) {
            flagResult &= System.currentTimeMillis() - operationTimstamp <= gestureOvertime;
        }
        return flagResult & !TextUtils.isEmpty(AdvancedSP.getInstance().loadStringPref("GESTURE_PSW" + userId, ""));
    }

    @Override
    protected boolean canUpdateOperationTimestamp() {
        return false;
    }

    private boolean isGuidanceNeeded() {
        // After the stub is inflated, this lookup returns null, so guidance is never shown twice
        // in one activity instance.
        ViewStub stubGuidance = (ViewStub) findViewById(R.id.stubGuidance);
        if (stubGuidance == null) {
            return false;
        }
        // Absent the key, this is a first launch for this version and defaults to true.
        return AdvancedSP.getInstance().loadBooleanPref(FIRST_LAUNCH_KEY, true);
    }

    @Override
    public View makeView() {
        // ViewFactory callback: each view it creates fills its parent and stretches its image with
        // FIT_XY.
        ImageView imageV = new ImageView(this);
        imageV.setScaleType(ImageView.ScaleType.FIT_XY);
        imageV.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return imageV;
    }

    private void showGuidance() {
        // The launch image area is hidden before the guidance stub is inflated in its place.
        launchImageLayout.setVisibility(View.GONE);
        ViewStub stubGuidance = (ViewStub) findViewById(R.id.stubGuidance);
        if (stubGuidance == null) {
            return;
        }
        View view = stubGuidance.inflate();
        if (view == null) {
            return;
        }

        // The pager is looked up in the activity by viewPager2 rather than taken from the view
        // that inflate returned.
        view = findViewById(R.id.viewPager2);
        int[] icons = ValuesUtil.getArrayDrawable(context, R.array.guidance_icon);
        ViewPager vpGuidance = (ViewPager) view.findViewById(R.id.vpGuidance);
        CirclePageIndicator indicatorGuidance = (CirclePageIndicator) view
                .findViewById(R.id.indicatorGuidance);
        GuidancePagerAdapter pagerAdapter = new GuidancePagerAdapter(getSupportFragmentManager());
        // Every icon gets a page, and only the last one is built with the extra true flag.
        // Example: 4 icons give pages 0 to 2 plain and page 3 flagged.
        for (int i = 0; i < icons.length; i++) {
            pagerAdapter
                    .addFragment(i < icons.length - 1 ? GuideFragment.newInstance(icons[i])
                            : GuideFragment.newInstance(icons[i], true));
        }
        vpGuidance.setAdapter(pagerAdapter);
        indicatorGuidance.setViewPager(vpGuidance);
    }

    // 跳转
    public void skip(View v) {
        // Clearing the key here stops guidance from appearing again until the next version change.
        AdvancedSP.getInstance().saveBooleanPref(FIRST_LAUNCH_KEY, false);
        // Read again because onHandBack 16004 may have stored a user since onResume.
        lastUserId = AdvancedSP.getInstance().loadStringPref("lastuserid", "");
        if (TextUtils.isEmpty(lastUserId)) {
            changeView(MainActivity.class, null);
        } else if (gestureEnabled) {
            Intent intent = new Intent(SpalshActivity.this, MyGesturePasswordRecActivity.class);
            intent.putExtra("USAGE", "JUMP_TO_MAIN");
            intent.putExtra("lastuserid", lastUserId);
            startActivity(intent);
        } else {
            changeView(MainActivity.class, null);
        }
        // Finishes in every branch, so back from the next screen never returns to the splash.
        finish();

    }

    @Override
    public void onHandBack(Object obj, int cmdId) {
        super.onHandBack(obj, cmdId);
        // Null payloads and callbacks that arrive after finishing are ignored.
        if (obj != null && !isFinishing()) {
            switch (cmdId) {
                case 18001:
                    ActiveBean launchImageBean = (ActiveBean) obj;
                    LaunchAdManager.newInstance(SpalshActivity.this).setLaunchImage(
                            launchImageBean);
                    break;
                case 16004:
                    // Caches the user profile on the application and in preferences, keyed by user
                    // id. latest_account holds the mobile number.
                    UserBasicInfoResponseBean userbasicInfoBean = (UserBasicInfoResponseBean) obj;
                    if (userbasicInfoBean != null) {
                        OnLineApplication.getContext().setUserBasicInfo(userbasicInfoBean);
                        AdvancedSP.getInstance().saveStringPref("lastuserid", userbasicInfoBean.getUserId());
                        AdvancedSP.getInstance().saveStringPref("nickname" + userbasicInfoBean.getUserId(), userbasicInfoBean.getNickName());
                        AdvancedSP.getInstance().saveStringPref("headimage" + userbasicInfoBean.getUserId(), userbasicInfoBean.getHeadImage());
                        AdvancedSP.getInstance().saveStringPref("mobileNo" + userbasicInfoBean.getUserId(), userbasicInfoBean.getMobileNo());
                        AdvancedSP.getInstance().saveStringPref("latest_account", userbasicInfoBean.getMobileNo());
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onException(int cmdId, int errorType, String message,
                            String baseOtherBean, String cmd) {
        switch (cmdId) {
            // Errors from the 16004 request are swallowed; every other command gets the base
            // class's handling.
            case 16004:
                break;

            default:
                super.onException(cmdId, errorType, message, baseOtherBean, cmd);
                break;
        }
    }

    public void initBackgroundTasks() {
        startService(new Intent(this, NewIMServer.class));
        ThreadUtils.getInstance().runChildThread(new ThreadCallBack<Object>() {

            @Override
            public void prepareTask(Object i) {

            }

            @Override
            public void doTask(Object i) {
                // doTask runs on the child thread; prepareTask and endTask are empty.
                IMSingleHttpTask.getInstance().clear();
                FileUtil.copyDatabase(getApplicationContext());
            }

            @Override
            public void endTask(Object i) {

            }
        }, null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles whichever bitmap was last decoded, whether the stored file or the bundled
        // fallback, and clears the field so it cannot be recycled twice.
        if (launchBitmap != null && !launchBitmap.isRecycled()) {
            launchBitmap.recycle();
            launchBitmap = null;
        }
        System.gc();
    }
}
