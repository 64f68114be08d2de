package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.constant.OnlineConstant;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** E-sign: the authorisation page, manual signing on the e-sign page, auto signing. */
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

    /** The screen on its authorisation page, as BidCreditConfirmAlterBorrowerInfoActivity.onAuthorize starts it. */
    private SignatureActivity authorisation() {
        return StartTestSupport.start(SignatureActivity.class, new Intent()
                .putExtra("keyboolean", true).putExtra("projectid", "880001")
                .putExtra("type", SignatureActivity.TYPE_SIGN).putExtra("amount", "5000.0"));
    }

    /** The authorisation page, then the e-sign provider's page, where the user signs; its result closes the screen. */
    @Test
    public void manualSigningOnTheSigningPage() {
        SignatureActivity sign = authorisation();
        Browser.Page authorization = Browser.load(webView(sign));
        assertTrue(authorization.url, authorization.url.endsWith("/civet/contract/" + user.userId + "/getAuthorization.do"));
        assertEquals("电子签章授权书", authorization.title());

        PersonTaps.tap(PersonTaps.screen(sign), "手动签约");
        Browser.Page page = Browser.load(webView(sign));
        assertEquals("电子签约", page.title());
        // not agreed: the page asks again
        assertTrue(page.submit().text().contains("请阅读并同意签署"));
        assertTrue(state.signatures.isEmpty());

        page.submit("agree", "1");
        String transaction = state.signatures.get(user.userId + ":880001:1");
        assertTrue(String.valueOf(state.signatures), transaction != null);
        assertTrue(sign.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sign).getResultCode());
        assertEquals(transaction, Shadows.shadowOf(sign).getResultIntent().getStringExtra("COMMON_KEY"));
    }

    /** A link on the authorisation page to another site opens in the phone's browser; a link to the app's own page stays in the view. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        SignatureActivity sign = authorisation();
        WebView webView = webView(sign);
        String authorization = Browser.load(webView).url;
        WebViewClient engine = Shadows.shadowOf(webView).getWebViewClient();

        engine.shouldOverrideUrlLoading(webView, "https://www.example.org/news.html");
        Intent browser = StartTestSupport.nextStarted();
        assertNotNull("the link opens outside the app", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news.html", browser.getDataString());
        assertEquals(authorization, Shadows.shadowOf(webView).getLastLoadedUrl());

        engine.shouldOverrideUrlLoading(webView, OnlineConstant.H5Urls.URL_NOVICE_HELP);
        assertEquals("新手课堂", Browser.load(webView).title());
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
