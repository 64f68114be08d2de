package com.raldefen.onlinefinance.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.ui.activity.CustomerServiceActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Customer service, sharing from the web and the web page's location: the
 * Sobot and Umeng stand-ins refuse, the AMap client locates the device's GPS fix; the test
 * follows what the app does with each answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceShareLocationJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        StartTestSupport.forgetCachedLocation();
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        StartTestSupport.signedInAs(servers, "13800138003");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void customerServiceOnlineChatEndsAtSobotAndPhoneCallsTheServiceLine() {
        Activity service = StartTestSupport.start(CustomerServiceActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(service), "在线客服");
        assertTrue(StartTestSupport.shownToastTexts().contains("在线客服暂不可用"));

        PersonTaps.tap(PersonTaps.screen(service), "客服电话");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        PersonTaps.tap(PersonTaps.screen(dialog), "客服热线");
        Intent call = StartTestSupport.nextStarted();
        assertNotNull(call);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + service.getString(id(service, "server_phone2", "string")).replace("-", ""),
                call.getData().toString());
    }

    /** The home's sign-in page, as its entry opens it. */
    private NWWebViewActivity openSignPage() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "il_qiandao"));
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !NWWebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertNotNull("the sign-in entry opens its page", next);
        return (NWWebViewActivity) StartTestSupport.start(next);
    }

    @Test
    public void webShareToQqEndsInTheShareErrorAndTellsThePage() {
        NWWebViewActivity web = openSignPage();
        Browser.load(web.getWebView()).click("分享给好友");
        StartTestSupport.settle(300);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("the page's share opens the platform picker", dialog);
        PersonTaps.tap(PersonTaps.screen(dialog), "QQ");
        StartTestSupport.settle(1500);

        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("分享失败"));
        String js = shadowOf(web.getWebView()).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:onShare(") && js.contains("AppOtherErrors") && js.contains("分享失败"));
    }

    /** The app locates the device as it starts (splash); a page that asks for the position gets that fix. */
    @Test
    public void thePageGetsTheDevicesPosition() {
        StartTestSupport.forgetCachedLocation();
        StartTestSupport.startLauncher();
        // the AMap client waits a moment of the phone's time for the GPS
        StartTestSupport.waitFor(() -> {
            StartTestSupport.idleFor(java.time.Duration.ofSeconds(1));
            return com.raldefen.onlinefinance.util.SharedPreference.getInstance().getLatitude() != 0;
        });
        NWWebViewActivity web = openSignPage();
        // signing in on the page asks the device's position
        Browser.load(web.getWebView()).click("签到");
        StartTestSupport.waitFor(() -> shadowOf(web.getWebView()).getLastLoadedUrl().startsWith("javascript:onSign("));
        String js = shadowOf(web.getWebView()).getLastLoadedUrl();
        assertTrue(js, js.contains("0000") && js.contains("\"latitude\":31.2"));
        // AMap answers the GPS fix in its own (GCJ-02) coordinates, a few hundred metres off
        assertEquals(StartTestSupport.GPS_LATITUDE, LocationManager2.getLocationInfo().getLatitude(), 0.01);
        assertEquals(StartTestSupport.GPS_LONGITUDE, LocationManager2.getLocationInfo().getLongitude(), 0.01);
    }

    private static int id(Activity activity, String name, String type) {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
