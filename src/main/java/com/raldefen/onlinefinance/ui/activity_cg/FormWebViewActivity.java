/*
 * Hosts a WebView that POSTs form parameters to a URL taken from the intent and lets the page
 * report its outcome back to the app. initData reads the URL, parameters and page type and sets
 * the title. It must run before the WebView is built, because postUrl uses those values. The page
 * calls CallbackHandler.postMessage with JSON. On response code "0000" the handler triggers a user
 * data refresh and finishes with RESULT_OK. The result carries a parsed bank response, an invest
 * order id or no data, depending on the page type. The WebView is destroyed in onDestroy.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.bankcard.HostBankResponse;
import com.raldefen.onlinefinance.bean_cg.common.CommonResponse;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.belvoria.util.log.Logs;

@ELayout(Layout = R.layout.activity_host_bank)
public class FormWebViewActivity extends BelvoRiaBaseActivity {


    /**
     * Intent extra holding one of the page-type constants below; it chooses the title in initData
     * and the result shape in postMessage.
     */
    public static final String KEY_TYPE = "key_type";
    /**
     * Intent extra with the URL the form is POSTed to.
     */
    public static final String KEY_URL = "key_url";
    /**
     * Read into postParams; getBytes is called on it, so the caller must supply it.
     */
    public static final String KEY_PARAMS = "key_params"; // postUrl params
    /**
     * Result extra: a HostBankResponse for the bank types, or a long order id for KEY_INVEST.
     */
    public static final String KEY_RESPONSE = "key_response";
    //=============== page type ==============

    /**
     * 银行绑卡
     */
    public static final String KEY_BANK = "key_bank";
    /**
     * 换绑银行卡
     */
    public static final String KEY_BANK_CHANGE = "key_bank_change";
    /**
     * Titled "输入交易密码" in initData and answered with a HostBankResponse like the other bank types.
     */
    public static final String KEY_BANK_DRAW = "key_bank_draw";
    /**
     * 投资
     */
    public static final String KEY_INVEST = "key_invest";
    /**
     * 修改交易密码
     */
    public static final String KEY_MODIFY_PASSWORD = "key_modify_password";
    /**
     * 免密投资授权
     */
    public static final String KEY_NO_PASSWORD = "key_no_password";
    /**
     * 自动还款授权
     */
    public static final String KEY_AUTO_REPAY = "key_auto_repay";
    /**
     * 预留信息更新
     */
    public static final String KEY_MODIFY_DEPOSIT_MOBILE = "key_modify_deposit_mobile";

    /**
     * Container the WebView is added to at runtime, since the layout does not declare one.
     */
    @EWidget(id = R.id.ll_container)
    private LinearLayout containerLayout;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    /**
     * Created in initView; onDestroy checks for null in case it was never built.
     */
    private WebView mWebView;

    private String loadUrl;
    private String postParams;
    private String type;

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // Fills loadUrl and postParams before postUrl uses them.
        initData();

        mWebView = new WebView(this);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        containerLayout.addView(mWebView);

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true); //设置WebView属性,能够执行Javascript脚本
        // Wide viewport plus overview mode lays the page out at its own viewport width and zooms
        // out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAppCacheEnabled(false);
        // LOAD_NO_CACHE fetches every load from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
        settings.setAllowFileAccess(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowContentAccess(true); // "content://"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some HTTP content load inside HTTPS pages; the setting
            // exists only from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        // 添加 event 的监听处理
        mWebView.addJavascriptInterface(new JsCallbackHandler(), "CallbackHandler");

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default returns false, so the WebView follows links itself instead of
                // handing them to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        // POSTs the parameters as the request body, encoded with the platform default charset.
        mWebView.postUrl(loadUrl, postParams.getBytes());

    }

    private void initData() {
        Intent intent = getIntent();
        loadUrl = intent.getStringExtra(KEY_URL);
        postParams = intent.getStringExtra(KEY_PARAMS);
        type = intent.getStringExtra(KEY_TYPE);

        // equals on the constant is false for a null type. KEY_BANK, KEY_INVEST and unknown types
        // keep the layout's title.
        if (KEY_MODIFY_DEPOSIT_MOBILE.equals(type)) {
            mTitleView.setTitle("预留信息更新");
        } else if (!TextUtils.isEmpty(type) && KEY_AUTO_REPAY.equals(type)) {
            mTitleView.setTitle("自动还款授权");
        } else if (!TextUtils.isEmpty(type) && KEY_NO_PASSWORD.equals(type)) {
            mTitleView.setTitle("免密投资授权");
        } else if (!TextUtils.isEmpty(type) && KEY_MODIFY_PASSWORD.equals(type)) {
            mTitleView.setTitle("修改交易密码");
        } else if (!TextUtils.isEmpty(type) && KEY_BANK_CHANGE.equals(type)) {
            mTitleView.setTitle("银行换绑卡");
        } else if (!TextUtils.isEmpty(type) && KEY_BANK_DRAW.equals(type)) {
            mTitleView.setTitle("输入交易密码");
        }
    }

    /**
     * A malformed payload makes fastjson throw JSONException, which postMessage's catch turns into
     * a toast of the raw message.
     */
    private void finishWithBankResponse(String data) {
        HostBankResponse response = JSON.parseObject(data, HostBankResponse.class);
        Intent intent = new Intent();
        intent.putExtra(KEY_RESPONSE, response);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithInvestOrderId(String data) {
        try {
            JSONObject object = JSONObject.parseObject(data);
            // getLongValue yields 0 when the key is absent.
            long orderId = object.getLongValue("investOrderId");
            Intent intent = new Intent();
            intent.putExtra(KEY_RESPONSE, orderId);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            Logs.logError("jsonException: ", e.toString());
            showToast("失败");
        }
    }

    /**
     * 可操作的 js callback
     */
    public class JsCallbackHandler {
        /**
         * Called from page JavaScript; JavascriptInterface methods run on a WebView background
         * thread, not the UI thread.
         */
        @JavascriptInterface
        public void postMessage(String jsonMessage) {
            try {
                CommonResponse commonResponse = JSON.parseObject(jsonMessage, CommonResponse.class);
                // Only "0000" acts; any other code is silently ignored and the page stays open.
                if ("0000".equals(commonResponse.getRespCode())) {

                    // Starts a user-data refresh through a fresh controller on this mediatorName
                    // before the result is returned.
                    new UserBasicController(mediatorName).getMyselfIndex(); // 刷新数据

                    String data = commonResponse.getData();
                    // Password, authorization and deposit-mobile pages fall to default and return
                    // RESULT_OK with no data, which is all DepositInfoActivity checks.
                    switch (type) {
                        case KEY_BANK:
                        case KEY_BANK_CHANGE:
                        case KEY_BANK_DRAW:
                            finishWithBankResponse(data);
                            break;
                        case KEY_INVEST:
                            finishWithInvestOrderId(data);
                            break;
                        default:
                            setResult(RESULT_OK);
                            finish();
                            break;
                    }
                }
            } catch (JSONException e) {
                // Only fastjson parse errors are caught; the toast shows the raw message text.
                Logs.logError("jsonException: ", e.toString());
                showToast(jsonMessage);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Hidden, emptied and destroyed before super.onDestroy.
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
