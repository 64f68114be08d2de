/*
 * Holds string constants for third-party login: one name under PREFERENCES_NAME and, per platform,
 * the key names for its access token and its uid, expiry or open id.
 */
package com.raldefen.onlinefinance.ui.activity.login;

public interface ThirdLoginConstants {
    public final static String PREFERENCES_NAME = "com.raldefen.online.third";

    ///***************************** 微博相关 *****************************///
    public static final String WEIBO_ACCESS_TOKEN = "weibo_access_token";
    public static final String KEY_UID = "uid";
    public static final String KEY_EXPIRES_IN = "expires_in";


    ///***************************** QQ相关 *****************************///
    public static final String QQ_ACCESS_TOKEN = "qq_access_token";
    public static final String QQ_OPEN_ID = "qq_openID";


    ///***************************** 微信相关 *****************************///
    public static final String WECHAT_ACCESS_TOKEN = "weichat_access_token";
    public static final String WECHAT_OPEN_ID = "weichat_openID";

}
