/*
 * Shows a mobile-carrier authorization web page inside this screen and reports back when the page
 * signals completion. setupWebView configures the WebView and then requests the page URL through
 * LoanAuthController; the reply in onHandBack loads that URL. Events posted by the page's script
 * arrive in onEvent, where one type ends the screen with RESULT_OK. Back presses walk the web
 * history first, and a help popup is built on every resume and from the help button.
 */
package com.raldefen.onlinefinance.ui.activity.creditloan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.auth.AuthUrlBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.fragment.guide.PopupGuide;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.instance.TextDisplayInstance;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWBlendWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 手机运营商
 */

@ELayout(Layout = R.layout.activity_mobile_operator)
public class MobileOperatorActivity extends NWBlendWebViewActivity implements View.OnClickListener,
        PopupGuide.OnDismissListener, TitleView.BackInterceptor {

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.phone_number)
    private ProgressWebView webView;

    /**
     * Set in initView and used as the popup anchor; onResume skips the popup while it is still
     * null.
     */
    private View rootView;

    @EWidget(id = R.id.right_img_1)
    private ImageView rightImageButton;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        this.rootView = view;
        setupWebView();
        rightImageButton.setVisibility(View.VISIBLE);
        rightImageButton.setImageResource(R.drawable.icon_button_help);
        rightImageButton.setOnClickListener(this);
    }

    /**
     * All settings are applied before any URL loads, and the URL request is sent last, so the page
     * loads only after its reply arrives.
     */
    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setTextZoom(100);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);
        settings.setDisplayZoomControls(false);
        settings.setAllowFileAccess(true);
        titleView.setOnBackCall(this);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer instead of loading; every other link is loaded in
                // this WebView, and returning true stops WebView from handing the link elsewhere.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Page titles replace the title bar text; an empty title keeps the previous one.
                if (!StringUtil.isEmpty(view.getTitle())) {
                    titleView.setTitle(view.getTitle());
                }
            }
        });
        // Registers this activity for events from the page's script, which reach onEvent.
        webView.setJsCallback(this);
        LoanAuthController loanAuthController = new LoanAuthController(mediatorName);
        showProgress(null);
        loanAuthController.requestOperatorAuth();
    }

    @Override
    public void onHandBack(Object json, int requestId) {
        super.onHandBack(json, requestId);
        dismissProgress();
        switch (requestId) {
            case LoanAuthController.operatorAuthRequestId:
                ResponseInfo response = (ResponseInfo) json;
                // A reply without data leaves the page unloaded, with only the progress dismissed.
                if (response != null && response.getData() != null) {
                    AuthUrlBean urlBean = (AuthUrlBean) response.getData();
                    webView.loadUrl(urlBean.url);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public JsWebView getWebView() {
        return webView;
    }

    @Override
    public void onEvent(String eventType, String message) {
        super.onEvent(eventType, message);
        switch (eventType) {
            // This event reports success to the caller and closes the screen; 10011 is handled by
            // tozhici, and other types do nothing here.
            case "10010":
                setResult(RESULT_OK);
                finish();
                break;
            case "10011":
                tozhici();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        // rootView is null until initView runs, so the popup waits; false is passed here, while
        // the help button passes true.
        if (rootView != null) {
            showHelpPopup(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache and history and destroys the WebView so it releases its resources when
        // the screen goes away.
        if (webView != null) {
            webView.clearCache(true);
            webView.clearHistory();
            webView.freeMemory();
            webView.removeAllViews();
            webView.destroy();
        }
        System.gc();
    }

    @Override
    public boolean interceptBack() {
        setResult(RESULT_OK);
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Steps back through pages loaded in the WebView before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Does not call super, so no view state is saved for this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_img_1:
                showHelpPopup(true);
                break;
            default:
                break;
        }
    }

    /**
     * Each call inflates a new popup. Texts from TextDisplayInstance replace the layout defaults
     * only when they are non-empty. The MobileOperator tag and the jumpGuide flag go to
     * PopupGuide.
     */
    private void showHelpPopup(boolean jumpGuide) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.operator_certification_pupwindow, null);
        TextView tv1 = (TextView) contentView.findViewById(R.id.operator_certification_pupwindow_text_1);
        TextView tv2 = (TextView) contentView.findViewById(R.id.operator_certification_pupwindow_text_2);
        TextView tv3 = (TextView) contentView.findViewById(R.id.operator_certification_pupwindow_text_3);
        String helpText1 = TextDisplayInstance.getInstance().getValue("JSJ_MOBILE_AUTH_ALTER_1");
        String helpText2 = TextDisplayInstance.getInstance().getValue("JSJ_MOBILE_AUTH_ALTER_2");
        String helpText3 = TextDisplayInstance.getInstance().getValue("JSJ_MOBILE_AUTH_ALTER_3");
        if (!TextUtils.isEmpty(helpText1)) {
            tv1.setText(helpText1);
        }
        if (!TextUtils.isEmpty(helpText2)) {
            tv2.setText(helpText2);
        }
        if (!TextUtils.isEmpty(helpText3)) {
            tv3.setText(helpText3);
        }
        PopupGuide popupGuide = new PopupGuide("MobileOperator", rootView, contentView, this, this);
        popupGuide.show(jumpGuide);
    }

    @Override
    public void onDismiss(String tag, boolean isAlreadyKnow) {
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_fast_loan_mobile_carrier_operator);
    }

    @Override
    public View getWebView2() {
        return titleView;
    }
}
