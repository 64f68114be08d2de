/*
 * Shows one web page in a WebView and gives it a bridge object named "jsInterface". The URL,
 * title, project id and guarantee order id come from intent extras. initView reads the extras,
 * sets the title, configures the WebView, registers the bridge and starts loadData. The installed
 * WebViewClient keeps the app's own URLs inside the view and hands other URLs to an outside app.
 * The loadError flag links the error callback to onPageFinished, which chooses between hiding the
 * reload tips and showing the error state. A reload from the tips view runs loadData again.
 */
package com.raldefen.onlinefinance.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.MyWebView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout must contain the webView, titleView and reloadTipsView ids that the annotated fields
 * below are bound to.
 */
@ELayout(Layout = R.layout.activity_secode_html5)
public class WebHtml5SecondActivity extends NWBlendWebViewActivity implements ReloadTipsView.OnReloadListener {

    @EWidget(id = R.id.webView)
    private MyWebView webView;
    @EWidget(id = R.id.titleView)
    private TitleView titleView;

    @EWidget(id = R.id.reloadTipsView)
    private ReloadTipsView reloadTipsView;
    /**
     * Filled by readIntentExtras, with "" when an extra is missing. readIntentExtras must run
     * before loadData uses serverUrl.
     */
    private String serverUrl;
    private String titleString;
    /**
     * Read by the bridge methods each time they are called, so the bridge always sends the value
     * taken from the intent.
     */
    private String ProjectId;
    private String guaranteeOrderId;
    /**
     * Set only by onReceivedError and cleared by loadData just before each loadUrl. onPageFinished
     * reads it to decide whether the page counts as failed.
     */
    private boolean loadError;

    /**
     * 构造接口需要传递的数据
     */
    class BorrowerJsInterface {
        /**
         * Keys of the JSON that the bridge returns. The key text differs in case from the field
         * names, for example "ProjectId" and "GuaranteeOrderId".
         */
        public static final String METHOD = "method";
        public static final String USER_TOKEN = "userToken";
        public static final String PROJECT_ID = "ProjectId";
        public static final String VERSION_NAME = "versionName";
        public static final String JSON_STRING = "jsonString";
        public static final String ROUTER_URL = "routerUrl";
        public static final String GUARANTEE_ORDER_ID = "GuaranteeOrderId";

        /**
         * Sent as "versionName". This is separate from the "Version" key, which carries
         * Tools.getVersion().
         */
        public static final String VERSION = "2.8";

        /**
         * Both bridge methods overwrite this one field, so it only ever holds the last reply
         * built.
         */
        private JSONObject jsonObject;

        @JavascriptInterface
        public String postMyBorrowerDetial() {
            // Builds {userToken, method:"PostLoanDetail", jsonString:{ProjectId},
            // versionName:"2.8", Version, routerUrl} and returns it as text. On a JSONException
            // the page receives null.
            jsonObject = new JSONObject();
            try {
                jsonObject.put(USER_TOKEN, OnLineApplication.getContext().getToken().getToken());
                JSONObject jsonStringObject = new JSONObject();
                jsonObject.put(METHOD, "PostLoanDetail");
                jsonStringObject.put(PROJECT_ID, ProjectId);
                jsonObject.put(JSON_STRING, jsonStringObject);
                jsonObject.put(VERSION_NAME, VERSION);
                jsonObject.put("Version", Tools.getVersion());
                // routerUrl is the API base URL joined with the loan-detail path taken from string
                // resources.
                jsonObject.put(ROUTER_URL, ServerConfig.getApiBaseUrl() + OnLineApplication.getContext().getString(R.string.url_get_my_loan_detail));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return jsonObject.toString();
        }

        @JavascriptInterface
        public String MyGuaranteeDetial() {
            // Unlike postMyBorrowerDetial, this reply has no method, versionName or Version. Its
            // jsonString carries both ProjectId and GuaranteeOrderId.
            jsonObject = new JSONObject();
            try {
                jsonObject.put(USER_TOKEN, OnLineApplication.getContext().getToken().getToken());
                JSONObject jsonStringObject = new JSONObject();
                jsonStringObject.put(PROJECT_ID, ProjectId);
                jsonStringObject.put(GUARANTEE_ORDER_ID, guaranteeOrderId);
                jsonObject.put(JSON_STRING, jsonStringObject);
                // The route path comes from a different string resource, so the two bridge methods
                // point at different endpoints under the same base URL.
                jsonObject.put(ROUTER_URL, ServerConfig.getApiBaseUrl() + OnLineApplication.getContext().getString(R.string.url_get_my_guarantee_detail));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            return jsonObject.toString();
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Must come before initWebSettings3, because that method calls loadData, which loads
        // serverUrl.
        readIntentExtras();
        titleView.setTitle(titleString);
        initWebSettings3();
    }



    // 初始化webview
    private void initWebSettings3() {
        WebSettings settings = webView.getSettings();
        // JavaScript has to be on for both the page and the jsInterface bridge to work.
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        settings.setBuiltInZoomControls(false);         //设置缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);        //支持通过JS打开新窗口
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // A cached copy is used whenever one exists, even an expired one, and the network is used
        // only when there is no cached copy.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);         //启用缓存，不超时
        settings.setAllowFileAccess(true);              //支持访问文件
        // 使用localStorage则必须打开
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // The bridge is registered before loadData starts the first load, because an interface
        // added to a WebView takes effect from the next page load onward.
        webView.addJavascriptInterface(new BorrowerJsInterface(), "jsInterface");
        webView.setJsCallback(this);
        loadData();
        reloadTipsView.setOnReloadDataListener(this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the app's own URLs itself, so those pages
                // keep the bridge.
                if (ServerConfig.isOwnUrl(url)) {
                    return false;
                }
                // 外站链接交给浏览器打开，不带 JS 桥
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Returning true tells the WebView the navigation was handled here, so the
                // external URL is not loaded in the WebView.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This only records the failure. The visible error state is decided later in
                // onPageFinished.
                loadError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // An empty URL or an earlier error leads to hiding the content and then showing
                // the error view. Otherwise only the loading state is hidden.
                if (!TextUtils.isEmpty(url) && !loadError) {
                    reloadTipsView.hideContent();
                } else {
                    reloadTipsView.hideContent();
                    reloadTipsView.showError();
                }
            }
        });

    }

    private void readIntentExtras() {
        // Each extra falls back to "" when its key is absent.
        serverUrl = getIntent().getExtras().getString("mServelUrl", "");
        titleString = getIntent().getExtras().getString("mTitle", "");
        ProjectId = getIntent().getExtras().getString("ProjectId", "");
        guaranteeOrderId = getIntent().getExtras().getString("GuaranteeOrderId", "");
    }

    @Override
    public JsWebView getWebView() {
        // Returns the bound view, and creates a MyWebView only if the field is still null at the
        // time of the call.
        if (webView == null)
            webView = new MyWebView(this);
        return webView;
    }


    @Override
    public void onReload() {
        loadData();
    }

    private void loadData() {
        // The loading state is shown first in both branches, and the error branch replaces it
        // afterwards.
        reloadTipsView.showLoading();
        if (Tools.isNetWorkAvailable()) {
            // The flag is cleared before each new load so that an old failure does not mark the
            // new page as failed.
            loadError = false;
            webView.loadUrl(serverUrl);
        } else {
            // A Handler made here uses the current thread's looper. The toast and the error view
            // appear 300 ms later on that thread.
            Handler handler = new Handler();
            Runnable runnableError = new Runnable() {
                @Override
                public void run() {
                    showToast("网络连接断开");
                    reloadTipsView.showError();
                }
            };
            handler.postDelayed(runnableError, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown runs after super.onDestroy. It clears the cache and history and then destroys
        // the view, so the WebView must not be used after this point.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.freeMemory();
            webView.removeAllViews();
            webView.destroy();
        }
        // System.gc is only a request to the runtime, and calling it twice does not force a
        // collection.
        System.gc();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded so the WebView pauses and resumes together with the
        // activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public View getWebView2() {
        // This override hands back the title bar and not a web view.
        return titleView;
    }
}
