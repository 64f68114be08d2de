/*
 * Wraps Activity navigation for the app. One method opens the capability index page in
 * NWWebViewActivity with the user id and token in the query string. The other two launch an
 * Activity class with optional Bundle extras, either plainly or with a request code for a result.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

public class ChangeViewUtil {

    /**
     * 跳转到能力指数页面
     */
    public static void gotoCapabilityIndex(Context activity,String userId) {
        // The token comes from the stored user while the id is passed in, and both are appended as
        // they are, giving e.g. base?UserId=42&UserToken=abc.
        String userToken = OnLineApplication.getUser_2().getToken();
        // The intent is built with the application context but is started through the passed
        // context.
        Intent intent = new Intent(OnLineApplication.getContext(), NWWebViewActivity.class);
        intent.putExtra("title", "能力指数");
        intent.putExtra("url", OnlineConstant.H5Urls.URL_CAPABILITY_INDEX
                + "?UserId=" + userId + "&UserToken=" + userToken);
        activity.startActivity(intent);
    }

    /**
     * 在activity中，跳转到toActivity并且需要返回值
     * @param activity            当前Activity
     * @param toActivity        要启动的Activity
     * @param bundle            传递过去的值
     */
    public static void changeViewForResult(Activity activity, Class<? extends Activity> toActivity, Bundle bundle, int requestCode) {
        // With a null activity nothing is started; otherwise the result comes back to that
        // activity's onActivityResult with requestCode.
        if (activity != null) {
            Intent intent = new Intent(activity, toActivity);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 启动到某个Activity
     * @param activity  当前Activity
     * @param toActivity 要启动的Activity
     * @param bundle    传递至toActivity的参数
     */
    public static void changeView(Activity activity, Class<? extends Activity> toActivity, Bundle bundle) {
        // Both arguments must be non-null, or the call does nothing.
        if (activity != null && toActivity != null) {
            Intent intent = new Intent(activity, toActivity);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
        }
    }
}
