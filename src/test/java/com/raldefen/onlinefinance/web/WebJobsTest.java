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

import com.raldefen.onlinefinance.StartTestSupport;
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

    @Test
    public void webPageLoadsItsUrlAndAnswersTheJsBridge() {
        String url = "http://" + servers.api.hostAndPort() + "/html5/help";
        NWWebViewActivity page = StartTestSupport.start(NWWebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "帮助中心"));
        JsWebView webView = page.getWebView();
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());

        JsWebView.JavascriptBridge bridge =
                (JsWebView.JavascriptBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
        assertNotNull(bridge);

        bridge.callHandler("copy", "{\"text\":\"INVITE2024\",\"isShow\":true}", "onCopied");
        StartTestSupport.settle(0);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制信息到剪切板", StartTestSupport.toastText());

        bridge.callHandler("setNav", "{\"isShow\":true,\"title\":\"我的邀请\"}", "onNav");
        StartTestSupport.settle(0);
        assertNotNull(StartTestSupport.findByText(page.getWindow().getDecorView(), "我的邀请"));

        // the page asks for the device info: the answer goes to the callback the page named
        bridge.callHandler("getSystemInfo", "{}", "onSystemInfo");
        StartTestSupport.settle(0);
        String answer = shadowOf(webView).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:onSystemInfo('"));
        assertTrue(answer, answer.contains("success"));

        // data the page sends that is no JSON: the screen says so and stays
        bridge.callHandler("setNav", "not json", "onNav");
        StartTestSupport.settle(0);
        assertTrue(StartTestSupport.toastText(), StartTestSupport.toastText().startsWith("Html解析数据异常"));
        assertTrue(!page.isFinishing());
    }

    @Test
    public void fileInputOfAPageGetsThePickedImage() {
        NWWebViewActivity page = StartTestSupport.start(NWWebViewActivity.class,
                new Intent().putExtra("url", "http://" + servers.api.hostAndPort() + "/html5/upload"));
        JsWebView webView = page.getWebView();
        final List<Uri[]> answers = new ArrayList<>();
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, null));

        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, answers.size());
        assertEquals(picked, answers.get(0)[0]);
    }
}
