/*
 * An HTTP request that builds its URL from a server base plus a string resource and stamps shared
 * headers and login cookies. Each constructor resolves urlResId, prefixes ServerConfig.getImUrl()
 * or getImUrlPlain(), may append formatUrlParams, then calls applyCommonHeaders. The requestUrl
 * passed to the parent is overwritten at once by setUrl. The gzip and test headers are added only
 * when a caller asks for them.
 */
package com.raldefen.onlinefinance.net.request;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.belvoria.frame.model.request.HttpCookie;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.util.log.Logs;

/**
 * 处理统一的 登录token cookie信息的，以及gzip 头的添加
 */
public class ApiRequest extends HttpRequest {
    /**
     * Header name under which PROTOCOL_VERSION is sent on every request.
     */
    public static final String VERSION = "v";//API版本号请求头
    /**
     * 存储token的名称
     */
    protected static final String IM_TOKEN_KEY = "im_token";
    public static final String APP_VERSION_KEY = "appVersion";
    /**
     * 当前API版本号
     */
    public static final String PROTOCOL_VERSION = "2.0";


    /**
     * Also checked by ResponseAnalyzer.unGzipData, which unzips a response only when this header
     * carries GZIP_VALUE.
     */
    public static final String GZIP_HEADER_NAME = "c";
    public static final String GZIP_VALUE = "gzip";

    /**
     * Only stored and returned; addLocalTestHeader uses its own argument, not this field.
     */
    protected int testMode = 0;
    /**
     * Only stored and returned.
     */
    private long timeStamp;

    public ApiRequest(String requestUrl, int requestId, int urlResId) {
        // The requestUrl given to the parent is replaced by the setUrl call below.
        super(requestUrl, null, requestId);
        String url = BaseApplication.getInstance().getResources().getString(urlResId);
        this.setUrl(ServerConfig.getImUrl() + url);
        applyCommonHeaders();
    }

    public ApiRequest(String requestUrl, int requestId, int urlResId, Object formatUrlParams) {
        super(requestUrl, null, requestId);
        String url = BaseApplication.getInstance().getResources().getString(urlResId);
        // formatUrlParams is joined by string concatenation, so its toString is used and a null
        // argument appends the text "null".
        this.setUrl(ServerConfig.getImUrl() + url + formatUrlParams);
        applyCommonHeaders();
    }

    public ApiRequest(String requestUrl, int requestId, int urlResId, Object formatUrlParams, boolean bool) {
        super(requestUrl, null, requestId);
        String url = BaseApplication.getInstance().getResources().getString(urlResId);
        // true picks the plain base URL, false the default one; the same choice as plainHttp
        // below.
        if (bool) {//为true时使用明文地址
            this.setUrl(ServerConfig.getImUrlPlain() + url + formatUrlParams);
        } else {
            this.setUrl(ServerConfig.getImUrl() + url + formatUrlParams);
        }
        applyCommonHeaders();
    }

    public ApiRequest(String requestUrl, int requestId, int urlResId, boolean plainHttp) {
        super(requestUrl, null, requestId);
        String url = BaseApplication.getInstance().getResources().getString(urlResId);
        if (plainHttp) {//为true时使用明文地址
            this.setUrl(ServerConfig.getImUrlPlain() + url);
        } else {
            this.setUrl(ServerConfig.getImUrl() + url);
        }
        applyCommonHeaders();
    }

    private void applyCommonHeaders() {
        // Cookies are sent only when account config exists and a token is non-empty; otherwise no
        // cookie is set, but the version headers below are still added.
        if (AccountUtil.getInstance().getCfgBean() != null && !TextUtils.isEmpty(AccessTokenHelper.getToken().getToken())) {//拼接token
            HttpCookie cookie = new HttpCookie();
            cookie.addCookie(IM_TOKEN_KEY, AccessTokenHelper.getToken().getToken());
            Logs.v("token_refresh", "发送请求1   url:" + getUrl() + "  ");
            IMUser user = AccountUtil.getInstance().getUser();
            // Without a valid user the imid cookie is -1.
            if (user != null && user.isValid()) {
                cookie.addCookie("imid", Integer.valueOf(user.getAccountId()));
                Logs.v("接受好友返回的东西", "自己的imid--" + user.getAccountId());
            } else {
                cookie.addCookie("imid", Integer.valueOf(-1));
            }
            setCookie(cookie);
        }
        // Added on every request, whether or not cookies were set.
        addHeader(VERSION, ApiRequest.PROTOCOL_VERSION);
        addHeader(APP_VERSION_KEY, OnLineApplication.getContext().getAppVersion());

    }

    public void addGzipHeader() {
        addHeader(ApiRequest.GZIP_HEADER_NAME, ApiRequest.GZIP_VALUE);//gzip header
    }

    /**
     * The mode number is sent as a decimal string.
     */
    public void addLocalTestHeader(int testMode) {
        addHeader("localTest", String.valueOf(testMode));
    }

    public int getTestMode() {
        return testMode;
    }

    public void setTestMode(int testMode) {
        this.testMode = testMode;
    }


    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
