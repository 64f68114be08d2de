/*
 * Shows an "about us" page by loading a URL, with an optional title, from the intent extras in a
 * progress web view. When there is no network and the URL is not a local file, an error with a
 * reload prompt replaces the page, and reloading runs the same check again. After each load the
 * reload view is hidden, or it shows an error when the base class reports a failure. When a title
 * is missing, the title bar falls back to the page's own title or a title sent through setNavBar.
 * In builds with stats or crash reporting enabled, five quick taps on the title open the IP config
 * screen.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.raldefen.onlinefinance.BuildConfig;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWBlendWebViewActivity;
import com.belvoria.util.log.Logs;

/**
 * 关于我们
 */
public class AboutActivity extends NWBlendWebViewActivity implements ReloadTipsView.OnReloadListener {
    private ProgressWebView webView;
    private TitleView mTitleView;
    private String mTitle, mUrl;
    private ReloadTipsView reloadTipsView;
    private long lastTime = 0;
    private int clickCount = 0;
    private boolean isDebug = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_wap_layout);
        init();
        initWebSettings();
        loadContent();
    }

    private void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mTitle = bundle.getString("title");
            mUrl = bundle.getString("url");
        }
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setTitle(mTitle);
        try {
            // Reads the "LogAble" flag from application meta-data; a missing entry or bundle
            // throws, which is logged, and the flag stays false.
            isDebug = OnLineApplication.getContext().getPackageManager()
                    .getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
        }
        // five quick taps on the title open the IP config screen
        mTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BuildConfig.ENABLE_STATS || BuildConfig.ENABLE_CRASH_REPORT) {
                    // The first tap starts the count at 1. Each later tap within 2000 ms of the
                    // previous one adds 1, and a slower tap resets everything so the next tap
                    // starts over. With taps at 0, 1, 2 and 3 seconds the count reaches 4, so the
                    // fifth tap opens the screen and resets the state.
                    if (lastTime == 0) {
                        lastTime = System.currentTimeMillis();
                        clickCount = 1;
                    } else if (clickCount == 4) {
                        lastTime = 0;
                        clickCount = 0;
                        changeView(IPCfgAct.class);
                    } else if ((System.currentTimeMillis() - lastTime) < 2000) {
                        clickCount++;
                        lastTime = System.currentTimeMillis();
                    } else {
                        lastTime = 0;
                        clickCount = 0;
                    }
                }
            }
        });
        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadTipsView);
        reloadTipsView.setOnReloadDataListener(this);
        reloadTipsView.hideContent();
        webView = (ProgressWebView) findViewById(R.id.web_view);
    }

    private void loadContent() {
        // mUrl must be present, as it is read here without a null check; "file:" URLs load
        // offline.
        if (!Tools.isNetWorkAvailable() && !mUrl.contains("file:")) {
            reloadTipsView.showError();
            webView.setVisibility(View.GONE);
            ToastUtil.showToast(R.string.net_error_message);
        } else {
            webView.loadUrl(mUrl);
        }
    }

    @Override
    public void onReload() {
        // Restores the web view that a failed offline check hid, then repeats that check.
        reloadTipsView.hideContent();
        webView.setVisibility(View.VISIBLE);
        loadContent();
    }

    @Override
    public JsWebView getWebView() {
        // Returns the layout's view once init has run; if called earlier, it creates a standalone
        // view so the caller never receives null.
        if (webView == null) {
            webView = new ProgressWebView(this);
        }
        return webView;
    }

    @Override
    public View getWebView2() {
        return mTitleView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // hasLoadError comes from the base class, and the page's own title is used only when no
        // title was passed in.
        if (!hasLoadError) {
            if (TextUtils.isEmpty(mTitle)) {
                mTitleView.setTitle(view.getTitle());
            }
            reloadTipsView.setVisibility(View.GONE);
        } else {
            reloadTipsView.showError();
        }

        webView.invalidate();
    }

    @Override
    public void setNavBar(boolean showNav, int navType, String navTitle, String navRightStr, String navLeftStr, String navRightJs) {
        super.setNavBar(showNav, navType, navTitle, navRightStr, navLeftStr, navRightJs);
        // An empty nav title falls back to the title from the intent extras.
        if (showNav) {
            mTitleView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(navTitle)) {
                mTitleView.setTitle(navTitle);
            } else {
                mTitleView.setTitle(mTitle);
            }
        } else {
            mTitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isSimpleMode() {
        // The base result is ignored, so this screen always reports false.
        super.isSimpleMode();
        return false;
    }
}
