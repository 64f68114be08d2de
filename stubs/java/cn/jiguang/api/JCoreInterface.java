// Stand-in for JCore (cn.jiguang.api.JCoreInterface): init keeps the context and refuses while push is stopped.
package cn.jiguang.api;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

public class JCoreInterface {
    private static Context appContext;

    public static boolean init(Context context, boolean fromApp) {
        if (context == null) {
            return false;
        }
        appContext = context.getApplicationContext();
        if (JPushInterface.isPushStopped(appContext)) {
            return false;
        }
        cn.jiguang.b.a_2.c_3 = true;
        return true;
    }

    public static Context getContext() {
        return appContext;
    }
}
