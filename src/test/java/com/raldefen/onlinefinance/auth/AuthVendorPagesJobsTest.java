package com.raldefen.onlinefinance.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.auth.AuthSesameActivity;
import com.raldefen.onlinefinance.ui.activity_cg.AuthInfoActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The identity vendors' pages: social security, Sesame credit and credit card authorised on their pages. */
@RunWith(RobolectricTestRunner.class)
public class AuthVendorPagesJobsTest {

    private static final String ID_CARD = "110101199003071234";

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        ApiState.User created = servers.api.state().createUser("13800138141", StartTestSupport.PASSWORD);
        servers.api.openDepositAccount(created.userId, "李四", ID_CARD, "6222021234567894", "13800138141");
        StartTestSupport.signedInAs(servers, "13800138141");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The web screen that the entry opens, with its page. */
    private NWWebViewActivity openPage(Activity screen, String entry) {
        StartTestSupport.click(StartTestSupport.findById(screen, entry));
        StartTestSupport.settle(300);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), next);
        assertEquals(NWWebViewActivity.class.getName(), next.getComponent().getClassName());
        return (NWWebViewActivity) StartTestSupport.start(next);
    }

    /** The vendor's result closes the web screen with RESULT_OK. */
    private static void assertDone(NWWebViewActivity web) {
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(web).getResultCode());
    }

    /** The centre, opened again, answers the entry's tap with that toast. */
    private static void assertCentreSays(String entry, String toast) {
        Activity centre = StartTestSupport.start(AuthInfoActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(centre, entry));
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains(toast));
    }

    /** Social security, authorised with the holder's account (the ID number) on the vendor's page. */
    @Test
    public void socialSecurityAuthorisedOnItsPage() {
        NWWebViewActivity web = openPage(StartTestSupport.start(AuthInfoActivity.class, null), "cicv_auth_social");
        Browser.Page page = Browser.load(web.getWebView());
        String refused = page.submit("city", "上海", "account", "310101199001010000", "password", "8888").text();
        assertTrue(refused, refused.contains("社保账号或密码错误"));
        assertFalse(web.isFinishing());

        page.submit("city", "上海", "account", ID_CARD, "password", "8888");
        assertDone(web);
        assertCentreSays("cicv_auth_social", "社保已授权");
    }

    /** The credit card, the holder's own, authorised on the vendor's page. */
    @Test
    public void creditCardAuthorisedOnItsPage() {
        NWWebViewActivity web = openPage(StartTestSupport.start(AuthInfoActivity.class, null), "cicv_auth_credit_card");
        Browser.Page page = Browser.load(web.getWebView());
        String refused = page.submit("holder", "李四", "cardNo", "4111111111111112").text();
        assertTrue(refused, refused.contains("信用卡卡号有误"));

        page.submit("holder", "李四", "cardNo", "4111 1111 1111 1111");
        assertDone(web);
        assertCentreSays("cicv_auth_credit_card", "信用卡已授权");
    }

    /** Sesame credit, authorised on its page: the screen shows the score. */
    @Test
    public void sesameAuthorisedOnItsPage() {
        Activity sesame = StartTestSupport.start(AuthSesameActivity.class, null);
        NWWebViewActivity web = openPage(sesame, "tvSubmit");
        Browser.load(web.getWebView()).submit("agree", "1");
        assertDone(web);

        Activity again = StartTestSupport.start(AuthSesameActivity.class, null);
        assertEquals(View.VISIBLE, StartTestSupport.findById(again, "laySesameSuccess").getVisibility());
        assertEquals("更新芝麻信用", ((TextView) StartTestSupport.findById(again, "tvSubmit")).getText().toString());
    }
}
