package com.raldefen.onlinefinance.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebViewClient;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Jobs N: the generic web page, its JavaScript bridge and its file input. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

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

    /** The home's sign-in page, opened from its entry. */
    private NWWebViewActivity openSignInPage() {
        StartTestSupport.signedInAs(servers, "13800138004");
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "il_qiandao"));
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !NWWebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertNotNull("the sign-in entry opens its page", next);
        return (NWWebViewActivity) StartTestSupport.start(next);
    }

    /** The home's sign-in page names itself, copies its link and gets the device info through the bridge. */
    @Test
    public void webPageLoadsItsUrlAndAnswersTheJsBridge() {
        NWWebViewActivity page = openSignInPage();
        JsWebView webView = page.getWebView();

        // as it loads, the page sets the title bar
        Browser.Page shown = Browser.load(webView);
        assertEquals(200, shown.status);
        assertNotNull(StartTestSupport.findByText(page.getWindow().getDecorView(), "签到有礼"));

        shown.click("复制活动链接");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown.url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制信息到剪切板", StartTestSupport.toastText());

        // the page asks for the device info: the answer goes to the callback the page named
        shown.click("领取礼包");
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onGift('"));
        assertTrue(answer, answer.contains("success") && answer.contains("Android/mobile"));
        assertTrue(answer, answer.contains("\"cityName\":") && answer.contains("\"provinceName\":"));
    }

    /** A link on the sign-in page to another site opens in the phone's browser; a link to another of the app's pages stays in the page. */
    @Test
    public void aLinkToAnotherSiteOpensInTheBrowser() {
        NWWebViewActivity page = openSignInPage();
        JsWebView webView = page.getWebView();
        String signIn = Browser.load(webView).url;
        WebViewClient engine = shadowOf(webView).getWebViewClient();

        engine.shouldOverrideUrlLoading(webView, "https://www.example.org/news.html");
        Intent browser = StartTestSupport.nextStarted();
        assertNotNull("the link opens outside the app", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news.html", browser.getDataString());
        assertEquals(signIn, shadowOf(webView).getLastLoadedUrl());

        engine.shouldOverrideUrlLoading(webView, OnlineConstant.H5Urls.URL_NOVICE_HELP);
        assertEquals("新手课堂", Browser.load(webView).title());
    }

    /** Opens the upload page and taps its file input; the page's chooser is the next started activity. */
    private NWWebViewActivity openFileInput(List<Uri[]> answers) {
        NWWebViewActivity page = StartTestSupport.start(NWWebViewActivity.class,
                new Intent().putExtra("url", "http://" + servers.api.hostAndPort() + "/html5/upload"));
        JsWebView webView = page.getWebView();
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null));
        return page;
    }

    /** A camera that writes to the given file and answers OK with an empty intent: the page gets that photo. */
    @Test
    public void fileInputOfAPageGetsTheTakenPhoto() {
        StartTestSupport.installCameraApp();
        final List<Uri[]> answers = new ArrayList<>();
        NWWebViewActivity page = openFileInput(answers);

        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        Intent takePicture = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri output = takePicture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, answers.size());
        assertNotNull("the taken photo is not treated as cancelled", answers.get(0));
        assertEquals(output.getPath(), answers.get(0)[0].getPath());
    }

    @Test
    public void fileInputOfAPageGetsThePickedImage() {
        final List<Uri[]> answers = new ArrayList<>();
        NWWebViewActivity page = openFileInput(answers);

        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);
    }
}
