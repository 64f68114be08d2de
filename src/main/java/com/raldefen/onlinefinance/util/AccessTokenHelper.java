package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;

/**
 * 登录令牌的读写（私有偏好文件，进程内缓存一份）。
 */
public class AccessTokenHelper {

    private static final String FILENAME = "access_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_SIGN = "sign";
    private static final String KEY_USER_ID = "userId";

    private static AccessToken cached;
    /** The application the cached token was read for. */
    private static Context cachedApp;

    /**
     * Never null: with nothing saved the token is empty.
     */
    public static synchronized AccessToken getToken() {
        // A new application object (a restarted process) reads its own store.
        if (cached == null || cachedApp != OnLineApplication.getContext()) {
            cachedApp = OnLineApplication.getContext();
            SharedPreferences sp = prefs();
            cached = new AccessToken(sp.getString(KEY_TOKEN, ""), sp.getString(KEY_SIGN, ""),
                    sp.getString(KEY_USER_ID, ""));
        }
        return cached;
    }

    /**
     * A null token clears the saved one.
     */
    public static synchronized void saveToken(AccessToken token) {
        AccessToken value = token == null ? new AccessToken("", "", "") : token;
        prefs().edit()
                .putString(KEY_TOKEN, value.getToken())
                .putString(KEY_SIGN, value.getSign())
                .putString(KEY_USER_ID, value.getUserId())
                .commit();
        cached = value;
        cachedApp = OnLineApplication.getContext();
    }

    private static SharedPreferences prefs() {
        return OnLineApplication.getContext().getSharedPreferences(FILENAME, Context.MODE_PRIVATE);
    }
}
