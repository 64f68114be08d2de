package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.guarantee_cpy.SignatureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** E-sign (JOBS I18): the authorisation page, manual signing through the page's JS, auto signing. */
@RunWith(RobolectricTestRunner.class)
public class LoanSignJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = StartTestSupport.signedInAs(servers, "13800138041");
        state.setPayPassword(user, "135790");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private SignatureActivity signature(String payPwd) {
        return StartTestSupport.start(SignatureActivity.class, new Intent()
                .putExtra("projectid", "880001").putExtra("type", SignatureActivity.TYPE_INVEST)
                .putExtra("amount", "1000").putExtra("payPwd", payPwd));
    }

    private WebView webView(Activity activity) {
        return (WebView) StartTestSupport.findById(activity, "webView");
    }

    @Test
    public void manualSigningOpensTheSigningPageAndItsResultClosesTheScreen() {
        SignatureActivity sign = signature("135790");
        String first = Shadows.shadowOf(webView(sign)).getLastLoadedUrl();
        assertTrue(first, first.endsWith("/civet/contract/" + user.userId + "/getAuthorization.do"));

        PersonTaps.tap(PersonTaps.screen(sign), "手动签约");
        String page = Shadows.shadowOf(webView(sign)).getLastLoadedUrl();
        assertTrue(page, page.endsWith("/civet/h5/fadada/sign?userId=" + user.userId + "&projectId=880001&type=2"));

        // the signing page reports its transaction through MyHandler.onHandler
        ((SignatureActivity.JsBridge) Shadows.shadowOf(webView(sign)).getJavascriptInterface("MyHandler")).onHandler("T20261216");
        StartTestSupport.settle(100);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sign).getResultCode());
        assertEquals("T20261216", Shadows.shadowOf(sign).getResultIntent().getStringExtra("COMMON_KEY"));
    }

    @Test
    public void autoSigningSignsWithThePayPassword() {
        SignatureActivity sign = signature("135790");
        PersonTaps.tap(PersonTaps.screen(sign), "自动签约");
        String transaction = state.signatures.get(user.userId + ":880001:2");
        assertTrue(String.valueOf(state.signatures), transaction != null);
        assertTrue(sign.isFinishing());
        assertEquals(transaction, Shadows.shadowOf(sign).getResultIntent().getStringExtra("COMMON_KEY"));
    }

    @Test
    public void autoSigningWithAWrongPayPasswordIsRefused() {
        SignatureActivity sign = signature("000000");
        PersonTaps.tap(PersonTaps.screen(sign), "自动签约");
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("交易密码错误"));
        assertFalse(sign.isFinishing());
        assertTrue(state.signatures.isEmpty());
    }
}
