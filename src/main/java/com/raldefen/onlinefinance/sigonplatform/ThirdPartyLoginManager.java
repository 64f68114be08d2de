/*
 * Singleton that runs third-party sign-in for QQ through the Tencent SDK, for WeChat through the
 * open SDK plus two HTTP calls to WeChat's OAuth endpoints, and for Weibo through UMShareAPI. Each
 * flow ends by passing a user-info object or a failure message, tagged with TYPE_QQ, TYPE_WECHAT
 * or TYPE_WEIBO, to the one LoginThirdCallback given to setLoginCallback. A flow that finishes
 * while the callback is null has its result dropped, so set the callback before starting a login.
 * QQ runs loginQq, then saveQqLogin, then requestQqUserInfo. WeChat needs loginWechat first, then
 * the returned auth code passed to requestWechatAccessToken, which chains into
 * requestWechatUserInfo. Tokens from all platforms go into one SharedPreferences file under
 * separate keys and are read back by the static readers.
 */
package com.raldefen.onlinefinance.sigonplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.login.LoginThirdCallback;
import com.raldefen.onlinefinance.ui.activity.login.QQUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.WeiChatUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.WeiboUserInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.belvoria.frame.controller.http.HttpTask;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.OnHttpListener;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyLoginManager {

    /**
     * Built on the first getInstance call and reused after that, so the login state fields below
     * persist across logins for the life of the process.
     */
    private static ThirdPartyLoginManager instance;

    /**
     * Set by loginQq when the Tencent SDK reports success. The public setter can also replace it.
     */
    private QqLoginBean qqLoginBean;

    public QqLoginBean getQqLoginBean() {
        return qqLoginBean;
    }

    public void setQqLoginBean(QqLoginBean qqLoginBean) {
        this.qqLoginBean = qqLoginBean;
    }

    /**
     * Private, so the only instance is the one handed out by getInstance.
     */
    private ThirdPartyLoginManager() {
    }

    public static ThirdPartyLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdPartyLoginManager();
        }
        return instance;
    }

    // -----------------------------------------------------------------
    // 腾讯接口
    // -----------------------------------------------------------------

    public static final String QQ_LOGIN_SCOPE = "all";

    // -----------------------------------------------------------------
    // 微信接口
    // -----------------------------------------------------------------

    public static final String TYPE = "login_wechat";

    /**
     * Asks WeChat for the user-info scope, which the later call to WECHAT_USER_INFO_URL relies on.
     */
    private static final String SCOPE = "snsapi_userinfo";

    /**
     * Only sends the auth request. Nothing in this class receives WeChat's reply, so whoever
     * handles that reply has to pass its code to requestWechatAccessToken.
     */
    public void loginWechat(IWXAPI api) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        // With a clock reading of 1000 ms this gives "login_wechat1000", so each request carries a
        // different state value.
        req.state = buildTransaction(TYPE);
        api.sendReq(req);
    }


    /**
     * 获取微信AccessToken
     *
     * @param code 授权返回的code
     * @return 请求地址
     */
    public String getWechatAccessTokenUrl(String code) {
        // Joins the parts by plain concatenation with no URL encoding. For example, code "abc"
        // ends in "&code=abc&grant_type=authorization_code" after the fixed appid and secret
        // parameters.
        String url = WECHAT_ACCESS_TOKEN_URL
                + "?appid="
                + "YOUR_WECHAT_APP_ID"
                + "&secret="
                + "YOUR_WECHAT_APP_SECRET"
                + "&"
                + "code="
                + code + "&"
                + "grant_type=authorization_code";
        return url;
    }

    /**
     * 获取微信登录UserInfo
     *
     * @param accessToken 登录AccessToken
     * @param openID      登录OpenID
     * @return 请求地址
     */
    public String getWechatUserInfoUrl(String accessToken, String openID) {
        // With token "T" and openid "O" this gives WECHAT_USER_INFO_URL +
        // "?access_token=T&openid=O".
        String url = WECHAT_USER_INFO_URL
                + "?access_token="
                + accessToken
                + "&"
                + "openid="
                + openID;
        return url;
    }
    /**
     * Called in this order: the access_token endpoint takes the auth code, and userinfo takes the
     * token and openid that it returns.
     */
    public static final String WECHAT_ACCESS_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token";
    public static final String WECHAT_USER_INFO_URL = "https://api.weixin.qq.com/sns/userinfo";

    //获取QQ用户信息接口
    public static final String QQ_USER_INFO_URL = "https://graph.qq.com/user/get_user_info";
    // 第三方类型
    public static final int TYPE_QQ = 1;
    /**
     * These codes are the first argument of every loginCallback call, so one callback can tell
     * which platform a result came from.
     */
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_WEIBO = 3;

    /**
     * qq登录用户信息
     */
    private QQUserInfo qqUserInfo;

    /**
     * 获取qq用户信息请求地址
     *
     * @param bean QQ登录返回信息bean
     * @return 请求地址
     */
    public String getQqUserInfoUrl(QqLoginBean bean) {
        // bean must not be null. The access token and openid come from the QQ login response, and
        // the consumer key is a fixed literal.
        String url = QQ_USER_INFO_URL + "?" + "access_token="
                + bean.getAccess_token() + "&"
                + "oauth_consumer_key=" + "YOUR_QQ_APP_ID" + "&"
                + "openid=" + bean.getOpenid();
        return url;
    }

    //----------------------------------------------------------------
    //友盟第三方登录
    //----------------------------------------------------------------
    /**
     * 判断QQ是否安装
     * @param activity
     * @return 是否已安装
     */
    public boolean isQqInstalled(Activity activity) {
       // Asks UMShareAPI whether the QQ client is installed on the device.
       return UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ);
    }

    /**
     * 判断微信是否安装
     * @param activity
     * @return 是否已安装
     */
    public boolean isWeixinInstalled(Activity activity) {
        return UMShareAPI.get(activity).isInstall(activity,SHARE_MEDIA.WEIXIN);
    }

    /**
     * A null or empty url makes this do nothing, and the callback is not called.
     */
    private void requestQqUserInfo(String url) {
        if (!TextUtils.isEmpty(url)) {
            final HttpRequest request = new HttpRequest(null);
            request.setRequestType(HTTP_TYPE.GET);
            request.setUrl(url);
            HttpTask task = new HttpTask(new OnHttpListener() {

                @Override
                public PageInfo onSuccess(HttpResponse response, PageInfo mPageInfo) {
                    // The parsed result is kept in the qqUserInfo field as well as being passed to
                    // the callback.
                    qqUserInfo = JSON.parseObject(response.getData(),
                            QQUserInfo.class);
                    if (loginCallback != null) {
                        // A ret of 0 counts as success. Any other value is reported as a failure
                        // carrying the message from the response.
                        if (qqUserInfo.getRet() == 0) {
                            loginCallback.onSuccess(TYPE_QQ,qqUserInfo);
                        } else {
                            loginCallback.onFailure(TYPE_QQ,qqUserInfo.getMessage());
                        }
                    }
                    return null;
                }

                @Override
                public void onFailure(HttpResponse response) {
                    // A network failure only shows a toast. loginCallback gets no onFailure here,
                    // so a caller waiting on it is never told.
                    ToastUtil.showToast(response.getData());
                }

                @Override public Object[] analysisData(String datas, int method, PageInfo pageInfo, HttpResponse response) {
                    // Returns nothing. onSuccess reads response.getData() directly instead.
                    return new Object[0];
                }

                @Override
                public void onProgress(int uploadProgress, int totalProgress) {

                }
            });

            task.execute(request);
        }
    }

    /**
     * qq登录
     */
    public void loginQq(Tencent mTencent, final BelvoRiaBaseActivity activity) {
        // If the Tencent session is already valid, the method does nothing: no login runs and no
        // callback fires. logoutQq is the way to end the session.
        if (!mTencent.isSessionValid()) {
            mTencent.login(activity, QQ_LOGIN_SCOPE, new IUiListener() {

                @Override
                public void onCancel() {
                    if (loginCallback != null) {
                        loginCallback.onFailure(TYPE_QQ,"取消授权");
                    }
                }

                @Override
                public void onComplete(Object response) {
                    Logs.v("qq", "--------------------"
                            + response.toString());
                    if (response != null) {
                        try {
                            // The SDK response is parsed into a QqLoginBean and saved before the
                            // user-info request goes out, so the token stays stored even if that
                            // request fails.
                            qqLoginBean = new QqLoginBean(new JSONObject(
                                    response.toString()));
                            saveQqLogin(activity, qqLoginBean);
                            String url = getQqUserInfoUrl(qqLoginBean);
                            requestQqUserInfo(url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(UiError error) {
                    if (loginCallback != null) {
                        loginCallback.onFailure(TYPE_QQ,error.errorMessage);
                    }
                }
            });
        }
    }

    /**
     * qq退出登录
     * @param mTencent
     * @param context
     */
    public void logoutQq(Tencent mTencent, Context context) {
        mTencent.logout(context);
    }

    //----------------------------------------------------------------
    // 新浪微博接口
    //----------------------------------------------------------------

    private SsoHandler mSsoHandler;
    /**
     * Filled from the UMeng auth result in loginWeibo. It is stored whether or not the session is
     * valid.
     */
    private Oauth2AccessToken weiboToken;


    public void loginWeibo(WbShareHandler wbShareHandler, final Activity activity) {
        // Only onComplete does anything. Start, error and cancel are ignored, so a cancelled or
        // failed Weibo authorisation never reaches loginCallback.
        UMShareAPI.get(activity).doOauthVerify(activity, SHARE_MEDIA.SINA, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Copies the uid, access_token, expires_in and refresh_token entries of the UMeng
                // result map into a new token object.
                weiboToken = new Oauth2AccessToken();
                weiboToken.setUid(data.get("uid"));
                weiboToken.setToken(data.get("access_token"));
                weiboToken.setExpiresIn(data.get("expires_in"));
                weiboToken.setRefreshToken(data.get("refresh_token"));
                // The token is saved only when isSessionValid accepts it.
                if (weiboToken != null && weiboToken.isSessionValid()) {
                    saveWeiboToken(activity, weiboToken);
                }
                // Runs even when the token was not saved, so user info is still fetched from the
                // UMeng session.
                requestWeiboUserInfo(activity);

            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });

    }


    /**
     * 获取微博用户信息
     */

    public void requestWeiboUserInfo(Activity activity) {
        // Fetches the Sina profile through UMShareAPI. An error is reported as a generic failure,
        // and a cancel is ignored.
        UMShareAPI.get(activity).getPlatformInfo(activity, SHARE_MEDIA.SINA, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                if (loginCallback != null) {
                    loginCallback.onFailure(TYPE_WEIBO, "登录失败");
                }
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only the "iconurl" and "name" entries of the result map are copied into the user
                // info.
                WeiboUserInfo bean = new WeiboUserInfo();
                bean.setHeadImage(data.get("iconurl"));
                bean.setNickName(data.get("name"));
                if (loginCallback != null) {
                    loginCallback.onSuccess(TYPE_WEIBO, bean);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {

            }
        });
    }


    private void logout(Context context) {

    }

    //----------------------微博-------------------------------------------------------------
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        if (mSsoHandler != null) {
            // Forwards the result only when an SSO handler is set. While mSsoHandler is null this
            // method does nothing.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private String buildTransaction(final String type) {
        // A null type gives just the millisecond clock, for example "1000". Otherwise the type is
        // prefixed, as in "login_wechat1000".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //----------------------------------------------------------------
    // SharedPreference接口
    //----------------------------------------------------------------

    public static void saveWeiboToken(Activity activity, Oauth2AccessToken accessToken) {
        // Does nothing if either argument is null. The return value of commit is ignored, so a
        // failed write goes unnoticed.
        if (activity != null && accessToken != null) {
            SharedPreferences.Editor editor = activity.getSharedPreferences("com.raldefen.online.third",
                    Context.MODE_APPEND).edit();
            editor.putString("uid", accessToken.getUid());
            editor.putString("weibo_access_token", accessToken.getToken());
            // The "expires_in" key holds getExpiresTime, not the relative expires_in value, and
            // readAccessToken restores it with setExpiresTime, so both sides agree.
            editor.putLong("expires_in", accessToken.getExpiresTime());
            editor.commit();
        }
    }

    public static void saveQqLogin(Context context, QqLoginBean qqLoginBean) {
        if (context != null && qqLoginBean != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "com.raldefen.online.third", Context.MODE_APPEND).edit();
            // QQ uses its own "qq_" keys, so saving it leaves the Weibo and WeChat entries in the
            // same file untouched.
            editor.putString("qq_access_token", qqLoginBean.getAccess_token());
            editor.putString("qq_openID", qqLoginBean.getOpenid());
            editor.commit();
        }
    }

    /**
     * Reuses QqLoginBean to hold WeChat's access token and openid. It writes them under the
     * "weichat_" keys, so the QQ entries are not overwritten.
     */
    public static void saveWechatLogin(Context context, QqLoginBean qqLoginBean) {
        if (context != null && qqLoginBean != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(
                    "com.raldefen.online.third", Context.MODE_APPEND).edit();
            editor.putString("weichat_access_token", qqLoginBean.getAccess_token());
            editor.putString("weichat_openID", qqLoginBean.getOpenid());
            editor.commit();
        }
    }


    /**
     * Returns null only for a null context. If nothing was saved, the result is an object with
     * empty strings and an expiry of 0, so callers must check its validity rather than test for
     * null.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        if (null == context) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        SharedPreferences pref = context.getSharedPreferences("com.raldefen.online.third",
                Context.MODE_APPEND);
        accessToken.setUid(pref.getString("uid", ""));
        accessToken.setToken(pref.getString("weibo_access_token", ""));
        accessToken.setExpiresTime(pref.getLong("expires_in", 0));
        return accessToken;
    }


    public Oauth2AccessToken getWeiboToken() {
        return weiboToken;
    }

    /**
     * If nothing was saved, returns a bean with empty access token and openid rather than null.
     */
    public static QqLoginBean readQqLogin(Context context) {
        if (null == context) {
            return null;
        }
        QqLoginBean bean = new QqLoginBean();
        SharedPreferences pref = context.getSharedPreferences("com.raldefen.online.third",
                Context.MODE_APPEND);
        bean.setAccess_token(pref.getString("qq_access_token", ""));
        bean.setOpenid(pref.getString("qq_openID", ""));
        return bean;
    }

    /**
     * Reads the keys written by saveWechatLogin. Missing entries come back as empty strings, as in
     * readQqLogin.
     */
    public static QqLoginBean readWechatLogin(Context context) {
        if (null == context) {
            return null;
        }
        QqLoginBean bean = new QqLoginBean();
        SharedPreferences pref = context.getSharedPreferences("com.raldefen.online.third",
                Context.MODE_APPEND);
        bean.setAccess_token(pref.getString("weichat_access_token", ""));
        bean.setOpenid(pref.getString("weichat_openID", ""));
        return bean;
    }

    /**
     * Wipes the whole shared file, so the QQ, WeChat and Weibo entries are all removed together.
     */
    public static void clear(Context context) {
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com.raldefen.online.third",
                    Context.MODE_APPEND).edit();
            editor.clear();
            editor.commit();
        }
    }
    /**
     * Only one listener is kept. Setting a new one replaces the old one, and every flow checks it
     * for null before calling it.
     */
    private LoginThirdCallback loginCallback;

    public void setLoginCallback(LoginThirdCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * Holds the most recent WeChat token response that was parsed in requestWechatAccessToken.
     */
    private QqLoginBean wechatLoginBean;

    /**
     * 获取accessToken信息
     *
     * @param code
     */
    public void requestWechatAccessToken(String code) {
        // A null or empty code sends no request and fires no callback.
        if (!TextUtils.isEmpty(code)) {
            final HttpRequest request = new HttpRequest(null);
            request.setUrl(getInstance().getWechatAccessTokenUrl(code));
            request.setRequestType(HTTP_TYPE.GET);

            HttpTask task = new HttpTask(new OnHttpListener() {

                @Override
                public PageInfo onSuccess(HttpResponse response, PageInfo mPageInfo) {
                    wechatLoginBean = JSON.parseObject(response.getData(),
                            QqLoginBean.class);
                    // Uses the application context, so saving does not depend on any activity
                    // still being alive. The user-info request is chained only after the token is
                    // stored.
                    ThirdPartyLoginManager.saveWechatLogin(OnLineApplication.getContext(),wechatLoginBean);
                    requestWechatUserInfo(wechatLoginBean);
                    return mPageInfo;
                }

                @Override
                public void onFailure(HttpResponse response) {

                }

                @Override public Object[] analysisData(String datas, int method, PageInfo pageInfo, HttpResponse response) {
                    return new Object[0];
                }

                @Override
                public void onProgress(int uploadProgress, int totalProgress) {

                }
            });

            task.execute(request);
        }
    }

    /**
     * wechatLoginBean must not be null, because its token and openid go straight into the URL.
     */
    private void requestWechatUserInfo(QqLoginBean wechatLoginBean){
        final HttpRequest request = new HttpRequest(null);
        request.setUrl(getInstance().getWechatUserInfoUrl(wechatLoginBean.getAccess_token(),wechatLoginBean.getOpenid()));
        request.setRequestType(HTTP_TYPE.GET);

        HttpTask task = new HttpTask(new OnHttpListener() {

            @Override
            public PageInfo onSuccess(HttpResponse response, PageInfo mPageInfo) {
                // This local is named qqUserInfo but is not the field of that name. Assigning it
                // here does not change the stored QQ user info.
                WeiChatUserInfo qqUserInfo = JSON.parseObject(response.getData(),
                        WeiChatUserInfo.class);
                if(loginCallback!=null){
                    loginCallback.onSuccess(TYPE_WECHAT,qqUserInfo);
                }
                return mPageInfo;
            }

            @Override
            public void onFailure(HttpResponse response) {
                if(loginCallback!=null){
                    // A failed user-info request is reported with a fixed message, not with the
                    // server's response.
                    loginCallback.onFailure(TYPE_WECHAT,"登录失败");
                }
            }

            @Override public Object[] analysisData(String datas, int method, PageInfo pageInfo, HttpResponse response) {
                return new Object[0];
            }

            @Override
            public void onProgress(int uploadProgress, int totalProgress) {

            }
        });

        task.execute(request);
    }
}
