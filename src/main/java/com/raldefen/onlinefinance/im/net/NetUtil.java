package com.raldefen.onlinefinance.im.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetUtil {

    public static final int NETWORK_AVAILABLE = 0;
    public static final int NETWORK_NONE = 1;

    /**
     * 当前是否有可用的网络连接
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * @return 0 网络可用，1 无网络
     */
    public static int getNetworkState(Context context) {
        return isNetworkConnected(context) ? NETWORK_AVAILABLE : NETWORK_NONE;
    }
}
