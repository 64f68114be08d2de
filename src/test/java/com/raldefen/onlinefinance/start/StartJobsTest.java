package com.raldefen.onlinefinance.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.bean_cg.operate.HomePageItem;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.receiver.PushMessageReceiver;
import com.raldefen.onlinefinance.ui.activity.BelvoriaNoticeListActivity;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MyGesturePasswordRecActivity;
import com.raldefen.onlinefinance.ui.activity.SpalshActivity;
import com.raldefen.onlinefinance.ui.activity.login.RegisterNiwoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.TokenInvalidDialogActivity;
import com.raldefen.onlinefinance.ui.fragment.IndexFragmentV2;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.view.base.AbsSuperAppLication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacement.api.ApiState;

/** Jobs A (start, splash, guide, main tabs) through the app's own screens and the replacement API server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private static final String PHONE = "13900139000";

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** From the launcher (first run: guide, go) to MainActivity, whose home tab shows the server's figures and banners. */
    @Test
    public void launcherReachesMainWithServerFiguresAndBanners() {
        assertTrue(StartTestSupport.app() instanceof OnLineApplication);
        Activity splash = StartTestSupport.startLauncher();
        assertTrue(splash instanceof SpalshActivity);
        goThroughGuide(splash);
        MainActivity main = (MainActivity) StartTestSupport.start(nextStarted(MainActivity.class));
        waitFor(() -> !text(main, "tv_register_count").isEmpty());

        assertEquals("129万人", text(main, "tv_register_count"));
        assertEquals("35.68亿", text(main, "tv_borrow_money"));
        assertEquals("极速借款", text(main, "tv_loan_tip_one"));
        List<ActiveBean> banners = shownBanners(main);
        assertEquals(2, banners.size());
        assertEquals("新手专享", banners.get(0).title);
        assertEquals("安全保障", banners.get(1).title);
    }

    /** With the server down the home tab replays the banners and figures it cached. */
    @Test
    public void homeTabFallsBackToCachedRepliesWhenServerIsDown() {
        MainActivity first = StartTestSupport.start(MainActivity.class, null);
        waitFor(() -> !text(first, "tv_register_count").isEmpty() && shownBanners(first).size() == 2);
        servers.stop();

        MainActivity second = StartTestSupport.start(MainActivity.class, null);
        waitFor(() -> !text(second, "tv_register_count").isEmpty());
        assertEquals("129万人", text(second, "tv_register_count"));
        assertEquals(2, shownBanners(second).size());
    }

    /** Once the main screen is closed, the home banner stops paging on its own. */
    @Test
    public void closedMainStopsTheBannerAutoPlay() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor(() -> shownBanners(main).size() == 2);
        ViewPager pager = (ViewPager) StartTestSupport.findById(main, "bannerViewPager");
        StartTestSupport.idleFor(Duration.ofSeconds(5));
        assertEquals("the banner pages on its own while shown", 1, pager.getCurrentItem());

        controller.pause().stop().destroy();
        StartTestSupport.idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
    }

    /** The server's launch image is saved for the next start, shown with a countdown, and opens its page. */
    @Test
    public void splashSavesAndShowsServerLaunchImage() {
        servers.api.state().putFile("launch.png", png(0xFF8E44AD));
        ApiState.LaunchImage image = new ApiState.LaunchImage();
        image.activityId = 7;
        image.title = "春季活动";
        image.activitImgUrl = "http://" + servers.api.hostAndPort() + "/civet/files/launch.png";
        image.activityLinkUrl = "https://www.finance.example/html5/spring";
        image.showTime = 3;
        servers.api.state().setLaunchImage(image);
        AdvancedSP.getInstance().saveBooleanPref(guideKey(), false);

        StartTestSupport.startLauncher();
        StartTestSupport.start(nextStarted(MainActivity.class));
        waitFor(() -> AdvancedSP.getInstance().loadBooleanPref("launch_image_enable", false));
        assertEquals(image.activitImgUrl, AdvancedSP.getInstance().loadStringPref("latest_launch_image", ""));

        Activity splash = StartTestSupport.startLauncher();
        assertNull("the countdown holds the splash", StartTestSupport.nextStarted());
        ImageView launch = (ImageView) StartTestSupport.findById(splash, "ivLaunch");
        assertEquals(View.VISIBLE, launch.getVisibility());
        assertEquals(0xFF8E44AD, ((android.graphics.drawable.BitmapDrawable) launch.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(View.VISIBLE, StartTestSupport.findById(splash, "tv_wait_time").getVisibility());
        StartTestSupport.click(StartTestSupport.findById(splash, "ivLaunch"));
        Intent web = nextStarted(NWWebViewActivity.class);
        assertEquals(image.activityLinkUrl, web.getStringExtra("url"));
        StartTestSupport.idleFor(Duration.ofSeconds(3));
        nextStarted(MainActivity.class);
    }

    /** The guide shows on the first start of a version only, and stays when the app is left and resumed. */
    @Test
    public void guideShowsOncePerVersion() {
        Activity first = StartTestSupport.startLauncher();
        ViewPager pager = (ViewPager) StartTestSupport.findById(first, "vpGuidance");
        assertEquals(3, pager.getAdapter().getCount());
        // the user leaves the app during the guide and comes back to it
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(first);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(first);
        StartTestSupport.settle(200);
        assertNull("the guide is not skipped", StartTestSupport.nextStarted());
        assertNotNull(StartTestSupport.findById(first, "vpGuidance"));
        goThroughGuide(first);
        nextStarted(MainActivity.class);
        assertFalse(AdvancedSP.getInstance().loadBooleanPref(guideKey(), true));

        Activity second = StartTestSupport.startLauncher();
        assertNull("no guide the second time", StartTestSupport.findById(second, "vpGuidance"));
        nextStarted(MainActivity.class);
    }

    /** A user with the gesture lock on goes to the gesture screen; an expired lock time goes to main. */
    @Test
    public void splashRoutesToGestureLockWithinOvertime() {
        AdvancedSP sp = AdvancedSP.getInstance();
        sp.saveBooleanPref(guideKey(), false);
        sp.saveStringPref("lastuserid", "u1");
        sp.saveBooleanPref("IS_GESUTRE_ON" + "u1", true);
        sp.saveStringPref("GESTURE_PSW" + "u1", "01258");
        sp.saveLongPref("gesture_pwd_overtime", 60_000L);
        sp.saveLongPref("operation_timestamp", System.currentTimeMillis());

        StartTestSupport.startLauncher();
        Intent gesture = nextStarted(MyGesturePasswordRecActivity.class);
        assertEquals("JUMP_TO_MAIN", gesture.getStringExtra("USAGE"));
        assertEquals("u1", gesture.getStringExtra("lastuserid"));

        sp.saveLongPref("operation_timestamp", System.currentTimeMillis() - 120_000L);
        StartTestSupport.startLauncher();
        nextStarted(MainActivity.class);
    }

    /** MainActivity's extras pick the tab and open the pushed page. */
    @Test
    public void mainReadsTabAndPushExtras() {
        Intent intent = new Intent();
        intent.putExtra("main_fragment_index", MainActivity.TAB_FIND);
        MainActivity main = StartTestSupport.start(MainActivity.class, intent);
        assertEquals(MainActivity.TAB_FIND, main.getCurrentTab());

        Intent push = new Intent();
        push.putExtra("taskId", 200);
        push.putExtra(PushMessageReceiver.KEY_PUSH_MESSAGE_TYPE, PushMessageReceiver.PushExtra.NOTICE_LIST_PAGE);
        StartTestSupport.start(MainActivity.class, push);
        nextStarted(BelvoriaNoticeListActivity.class);
    }

    /** Logged out, "borrow" and the sign-in gift ask for login; the novice class opens its page. */
    @Test
    public void homeEntriesOpenTheirPagesOrLogin() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "bt_want_borrow"));
        nextStarted(LoginActivity.class);
        StartTestSupport.click(StartTestSupport.findById(main, "il_qiandao"));
        nextStarted(LoginActivity.class);
        StartTestSupport.click(StartTestSupport.findById(main, "rly_newshouketang"));
        assertEquals(OnlineConstant.H5Urls.URL_NOVICE_HELP, nextStarted(NWWebViewActivity.class).getStringExtra("url"));
    }

    /** A logged-in user's sign-in reminder setting comes from the server (18007). */
    @Test
    public void signReminderSettingComesFromServer() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        user.signWarnStatus = 1;
        StartTestSupport.start(MainActivity.class, null);
        waitFor(() -> AdvancedSP.getInstance().loadBooleanPref("warn_sign" + user.userId, false));
    }

    /** A home item opens login or register by its code; a web item without a link only warns. */
    @Test
    public void homeItemRoutesBySkipCode() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        IndexFragmentV2 home = (IndexFragmentV2) main.getSupportFragmentManager().getFragments().get(0);
        HomePageItem item = new HomePageItem();
        item.setSkipType(1);
        item.setSkipCode("REGISTER");
        home.openHomeItem(item);
        nextStarted(RegisterNiwoActivity.class);

        HomePageItem broken = new HomePageItem();
        broken.setSkipType(0);
        home.openHomeItem(broken);
        assertTrue(StartTestSupport.shownToastTexts().contains("后台H5链接跳转配置错误"));
        assertNull(StartTestSupport.nextStarted());
    }

    /** The newest notice id from the server lights the dot; opening the list clears it. */
    @Test
    public void noticeDotUntilTheListIsOpened() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        View dot = StartTestSupport.findById(main, "niiwogonggaoRed");
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        StartTestSupport.click(StartTestSupport.findById(main, "niiwogonggao"));
        assertEquals(View.GONE, dot.getVisibility());
        Activity list = StartTestSupport.start(nextStarted(BelvoriaNoticeListActivity.class));
        waitFor(() -> StartTestSupport.findByText(list.getWindow().getDecorView(), "平台服务升级公告") != null);

        MainActivity again = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.settle(800);
        assertEquals(View.GONE, StartTestSupport.findById(again, "niiwogonggaoRed").getVisibility());
    }

    /** The find tab's 朋友圈 and 附近的人 need login; 青禾社区 opens the BBS page. */
    @Test
    public void findTabEntries() {
        Intent intent = new Intent();
        intent.putExtra("main_fragment_index", MainActivity.TAB_FIND);
        MainActivity main = StartTestSupport.start(MainActivity.class, intent);
        PersonTaps.tap(PersonTaps.screen(main), "朋友圈");
        nextStarted(LoginActivity.class);
        PersonTaps.tap(PersonTaps.screen(main), "附近的人");
        nextStarted(LoginActivity.class);
        PersonTaps.tap(PersonTaps.screen(main), "青禾社区");
        assertNotNull(nextStarted(NWWebViewActivity.class).getStringExtra("url"));
    }

    /** The my tab shows the logged-in user's index from the server (16008), with 注册/登录 hidden. */
    @Test
    public void myTabShowsUserIndex() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        user.nickName = "理财小王";
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_my"));
        waitFor(() -> "理财小王".equals(text(main, "tv_name")));
        List<String> shown = StartTestSupport.visibleTexts(main.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("理财小王") && !shown.contains("注册") && !shown.contains("登录"));
        PersonTaps.tap(PersonTaps.screen(main), "设置");
        assertTrue(StartTestSupport.nextStarted().getComponent().getClassName().endsWith("MySettingActivity"));
    }

    /** A login from another phone (BSC20001) shows the dialog; confirming logs out to the home tab. */
    @Test
    public void kickedOutDialogLogsOut() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        ApiState.Session mine = servers.api.state().login(user, "my-phone");
        OnLineApplication.getContext().setToken(new AccessToken(mine.token, "", user.userId));
        servers.api.state().login(user, "other-phone");
        Intent intent = new Intent();
        intent.putExtra("main_fragment_index", MainActivity.TAB_MY);
        StartTestSupport.start(MainActivity.class, intent);
        Intent dialog = waitForStarted(TokenInvalidDialogActivity.class);

        TokenInvalidDialogActivity activity = (TokenInvalidDialogActivity) StartTestSupport.start(dialog);
        // the dialog says why the user was logged out
        assertTrue(StartTestSupport.visibleTexts(PersonTaps.screen(activity)).toString().contains("您的登录已失效"));
        PersonTaps.tap(PersonTaps.screen(activity), "我知道了");
        assertFalse(OnLineApplication.isBusinessLogin());
        assertEquals(0, nextStarted(MainActivity.class).getIntExtra("main_fragment_index", -1));
        assertTrue(activity.isFinishing());
    }

    /** An expired session (BSC10005) clears the token and opens login over the main screen. */
    @Test
    public void expiredSessionOpensLogin() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        servers.api.state().expireTokensOf(user.userId);
        Intent intent = new Intent();
        intent.putExtra("main_fragment_index", MainActivity.TAB_MY);
        StartTestSupport.start(MainActivity.class, intent);
        waitForStarted(LoginActivity.class);
        assertFalse(OnLineApplication.isBusinessLogin());
    }

    /** A touch on a screen counts as an operation for the gesture lock; the splash does not count. */
    @Test
    public void touchesStampTheOperationTime() {
        AdvancedSP.getInstance().saveLongPref("operation_timestamp", -1L);
        AdvancedSP.getInstance().saveBooleanPref(guideKey(), true);
        Activity splash = StartTestSupport.startLauncher();
        touch(splash);
        assertEquals(-1L, AdvancedSP.getInstance().loadLongPref("operation_timestamp", -1L));

        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        touch(main);
        assertTrue(AdvancedSP.getInstance().loadLongPref("operation_timestamp", -1L) > 0);
    }

    /** FinishAllKeepMain closes every screen but the main one. */
    @Test
    public void finishAllKeepMainKeepsOnlyMain() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        Activity notices = StartTestSupport.start(BelvoriaNoticeListActivity.class, null);
        assertEquals(notices, AbsSuperAppLication.findActivity(BelvoriaNoticeListActivity.class));
        OnLineApplication.finishAllKeepMain();
        assertTrue(notices.isFinishing());
        assertFalse(main.isFinishing());
    }

    // ---- helpers ----

    private static String guideKey() {
        return "isFirstLaunch" + com.raldefen.onlinefinance.util.Tools.getCurrentVersion();
    }

    /** A small one-colour PNG, as a server would hold a picture. */
    private static byte[] png(int argb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(36, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 36; x++) {
                image.setRGB(x, y, argb);
            }
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** What a first-run user does: page to the last guide page and tap its go button. */
    private static void goThroughGuide(Activity splash) {
        ViewPager pager = (ViewPager) StartTestSupport.findById(splash, "vpGuidance");
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        StartTestSupport.settle(200);
        View go = StartTestSupport.findById(splash, "bn_go");
        assertTrue("the last page shows its go button", go.isShown());
        StartTestSupport.click(go);
    }

    /** The banners the home tab's banner strip pages through. */
    private static List<ActiveBean> shownBanners(Activity main) {
        List<ActiveBean> banners = new ArrayList<>();
        ViewPager pager = (ViewPager) StartTestSupport.findById(main, "bannerViewPager");
        LinearLayout indicators = (LinearLayout) StartTestSupport.findById(main, "layIndicator");
        if (pager.getAdapter() == null) {
            return banners;
        }
        for (int i = 0; i < indicators.getChildCount(); i++) {
            ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
            banners.add((ActiveBean) page.getTag());
            pager.getAdapter().destroyItem(pager, i, page);
        }
        return banners;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) StartTestSupport.findById(activity, id)).getText().toString();
    }

    private static void touch(Activity activity) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(down);
        down.recycle();
    }

    /** The next started activity, which must be of the given class. */
    private static Intent nextStarted(Class<? extends Activity> cls) {
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("expected " + cls.getSimpleName() + " to be started", next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits for the server's replies until an activity of that class is started (others are skipped). */
    private static Intent waitForStarted(Class<? extends Activity> cls) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            StartTestSupport.settle(100);
            for (Intent next; (next = StartTestSupport.nextStarted()) != null; ) {
                if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 8 s");
            }
            StartTestSupport.settle(100);
        }
    }
}
