/*
 * Opens NWWebViewActivity for an ActiveBean's link and adds the session token as a userToken query
 * parameter when a business login is active. activeUrlToView prepares the URL, and toHelperWebView
 * packs the URL, title, flag and bean into a bundle before starting the activity.
 */
package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

/**
 * 弹出Webview 帮助类
 */
public class WebViewHelper {

    /**
     * 跳转到webview
     *
     * @param activity
     * @param bean
     * @param isFromActive
     */
    public static void activeUrlToView(final android.content.Context activity, ActiveBean bean, boolean isFromActive) {
        String url = bean.activityLinkUrl;
        String title = bean.title;
        if (!TextUtils.isEmpty(url)) {
            if(url.startsWith("http")) {
                if (url.contains("?")) {
                    url += OnLineApplication.isBusinessLogin() ? ("&userToken=" + OnLineApplication.getContext().getToken().getToken()) : "";
                } else {
                    url += OnLineApplication.isBusinessLogin() ? ("?userToken=" + OnLineApplication.getContext().getToken().getToken()) : "";
                }
            }
            // Nothing opens when the link is null or empty.
            toHelperWebView(activity, url, title, bean, isFromActive);
        }
    }

    private static void toHelperWebView(final android.content.Context context, String
            url, String title, ActiveBean bean, boolean isFromActive) {

        Intent intent = new Intent(context, NWWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("is_from_activie", isFromActive);
        bundle.putSerializable("active_bean", bean);
        // The banner page index extra is added only for non-active launches.
        if (!isFromActive) {
            intent.putExtra("SAYING_PAGE_NO",context.getString(R.string.sd_page_index_banner));
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 链接真实的地址;加用户token后所展示的页面
     *
     * @param context
     * @param urlValue
     * @param title
     */
    private static void showInWebView(Context context, String urlValue, String title) {
        // Appends "?userToken=<token>" only when logged in, without checking for an existing
        // query. The URL and title go as plain extras rather than in a bundle.
        urlValue += ((OnLineApplication.isBusinessLogin()) ? "?userToken=" + OnLineApplication.getContext().getToken().getToken() : "");
        Intent intent = new Intent(context, NWWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", urlValue);
        context.startActivity(intent);
    }

}
