/*
 * Base for web pages that need little native chrome. Most bridge callbacks from the parent web
 * activity are left empty, and simple mode is reported as on. A nav-bar request only shows or
 * hides the view that getWebView2 returns, and destruction tears down the web view.
 */
package com.raldefen.onlinefinance.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

public abstract class NWBlendWebViewActivity extends NWWebBaseActivity {

    @Override
    public void onPageReady() {

    }

    @Override
    public void handleExtraAction(String action, JSONObject data) {

    }

    @Override
    public void onNativeAction(String action, JSONObject data) {

    }

    /**
     * 设置导航栏
     *
     * @param showNavBar      是否显示导航
     * @param navBarRightType 导航右边按钮类型  0不显示 1文字  2图片
     * @param navBarTitle     导航栏标题
     * @param navBarRightText 导航栏文字
     * @param navBarRightImg  导航栏图片
     * @param callBackName    右侧按钮点击时回调的js方法名
     */
    @Override
    public void setNavBar(boolean showNavBar, int navBarRightType, String navBarTitle, String navBarRightText, String navBarRightImg, final String callBackName) {
        // Title and right-button arguments are ignored here: only showNavBar matters, and nothing
        // happens when getWebView2 returns null.
        if (getWebView2() != null) {
            if (showNavBar) {
                getWebView2().setVisibility(View.VISIBLE);
            } else {
                getWebView2().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean isSimpleMode() {
        // This is fixed at true, so any code in the hierarchy that branches on isSimpleMode takes
        // its simple path.
        return true;
    }

    @Override
    public void fetchAppData(String action) {

    }

    @Override
    public void setNativeViewVisible(boolean visible) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The parent's teardown runs first. Clients and JavaScript are switched off before
        // history, cache and child views are dropped, and the view leaves its parent before
        // destroy.
        if (null != getWebView()) {
            //释放webview资源
            getWebView().setWebChromeClient(null);
            getWebView().setWebViewClient(null);
            getWebView().getSettings().setJavaScriptEnabled(false);
            getWebView().clearHistory();
            getWebView().clearCache(true);
            getWebView().freeMemory();
            getWebView().removeAllViews();
            ((ViewGroup) getWebView().getParent()).removeView(getWebView());
            getWebView().destroy();
        }

    }
}
