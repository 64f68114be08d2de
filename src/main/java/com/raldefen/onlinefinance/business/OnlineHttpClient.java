/*
 * Sends form-encoded POST requests to the finance API and turns the JSON envelope of each reply
 * into calls on a ResultListener or a ResultCallback. The versioned request methods all pass into
 * sendRequest. It adds the version, the user token, an encrypted jsonString and a signature, then
 * posts through the shared async client. The postInBackground methods instead run a blocking
 * HttpClient call on the background thread, with no encryption. All instances share one static
 * Handler and HandlerThread, and each constructor call replaces them with a fresh thread.
 */
package com.raldefen.onlinefinance.business;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.net.CryptoUtil;
import com.raldefen.onlinefinance.request.ResultListener;
import com.raldefen.onlinefinance.util.HttpUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.loopj.android.http.LooperTextHttpResponseHandler;
import com.belvoria.frame.controller.http.base.MySSLSocketFactory;
import com.belvoria.util.log.Logs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineHttpClient {
    /**
     * Shared by every instance; it posts Runnables to the background thread started in the
     * constructor, where the blocking postInBackground requests run.
     */
    protected static Handler mHandler;
    /**
     * Form field names: the API version, the user token when it is valid, the jsonString body,
     * and, when encrypted, the app key and signature.
     */
    private static final String TOKEN_PARAM = "userToken";
    private static final String JSON_STRING_PARAM = "jsonString";
    private static final String VERSION_PARAM = "v";
    private static final String APP_KEY_PARAM = "appKey";
    private static final String SIGN_PARAM = "sign";
    /**
     * Keys read from the JSON envelope the server returns. Result decides the branch, Data is
     * handed on as raw text, and ErrorCode is only read when Result is -1.
     */
    private static final String RESULT_KEY = "Result";
    private static final String MESSAGE_KEY = "Message";
    private static final String ERROR_CODE_KEY = "ErrorCode";
    private static final String DATA_KEY = "Data";
    private static final String TOTAL_COUNT_KEY = "TotalCount";

    protected static Gson mGson = new Gson();
    /**
     * Used by every request method without a timeout argument; the background posts ignore it and
     * use their own fixed 60 second socket timeout.
     */
    public static final int DEFAULT_TIMEOUT_MS = 30 * 1000;
    public static final String ERROR_CODE_NEGATIVE_ONE = "-1001";
    /**
     * The blocking posts run on this thread, and the async reply handler is built on its looper,
     * so listener code on these paths should not assume it is on the main thread.
     */
    private static HandlerThread mHandlerThread;

    /**
     * Each value is sent as the v form field and is also an input to the signature, so changing a
     * value changes both the field and the signed text.
     */
    public static final String API_VERSION_1_0 = "1.0";
    public static final String API_VERSION_2_0 = "2.0";
    public static final String API_VERSION_2_5 = "2.5";
    public static final String API_VERSION_4_3_0 = "4.3.0";
    public static final String API_VERSION_4_4_0 = "4.4.0";
    public static final String API_VERSION_4_5_0 = "4.5.0";
    public static final String API_VERSION_2_6 = "2.6";
    public static final String API_VERSION_2_7 = "2.7";
    public static final String API_VERSION_2_7_5 = "2.7.5";
    public static final String API_VERSION_2_8 = "2.8";
    public static final String API_VERSION_2_8_5 = "2.8.5";
    public static final String API_VERSION_2_9 = "2.9";
    public static final String API_VERSION_2_9_2 = "2.9.2";
    public static final String API_VERSION_2_9_5 = "2.9.5";
    public static final String API_VERSION_3_0 = "3.0";
    public static final String API_VERSION_3_2 = "3.2";
    public static final String API_VERSION_3_3 = "3.3";
    public static final String API_VERSION_3_4 = "3.4";
    public static final String API_VERSION_3_5 = "3.5";
    public static final String API_VERSION_3_6 = "3.6";
    public static final String API_VERSION_3_8 = "3.8";
    public static final String API_VERSION_3_9_2 = "3.9.2";
    public static final String API_VERSION_4_0 = "4.0";
    public static final String API_VERSION_4_0_5 = "4.0.5";
    public static final String API_VERSION_4_1 = "4.1";
    public static final String API_VERSION_4_1_2 = "4.1.2";
    public static final String API_VERSION_4_1_4 = "4.1.4";
    public static final String API_VERSION_4_1_5 = "4.1.5";
    public static final String API_VERSION_4_1_8 = "4.1.8";
    public static final String API_VERSION_4_2 = "4.2";
    public static final String API_VERSION_4_2_2 = "4.2.2";
    public static final String API_VERSION_4_2_5 = "4.2.5";

    /**
     * Starts a new thread and overwrites the static handler and thread. After this, every instance
     * posts to the thread of the most recently constructed one, and earlier threads are no longer
     * referenced here.
     */
    public OnlineHttpClient() {
        //针对Handler发送消息后，post Runnable的做法，新建了一个HandlerThread来运行
        mHandlerThread = new HandlerThread("online_thread");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * 是否开启了加密功能
     */
    private boolean isEncryptionEnabled() {
        // Returns a constant true, so every sendRequest call encrypts the jsonString and adds the
        // appKey and sign fields.
        return true;
    }

    /**
     * post请求 超时时间：30000 版本号为1.0
     *
     * @param taskId   请求id
     * @param params   参数集合
     * @param listener 数据监听回调
     * @param apiName  apiName
     * @param callback 回调
     */
    public void requestV1_0(int taskId, List<NameValuePair> params, ResultListener listener, int apiName, ResultCallback callback) {
        // Converts the pairs into a flat JSON object string with buildJsonString, so every value
        // reaches the server as a quoted string; for example pairs a=1 and b=2 become
        // {"a":"1","b":"2"}.
        sendRequest(taskId, buildJsonString(params), listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_1_0);
    }

    /**
     * Same list-based path as requestV1_0, tagged with version 3.8 instead.
     */
    public void requestV3_8(int taskId, List<NameValuePair> params, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, buildJsonString(params), listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_8);
    }

    public void requestV2_9_2(int taskId, List<NameValuePair> params, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, buildJsonString(params), listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_9_2);
    }

    /**
     * post请求 版本号为1.0
     *
     * @param taskId    请求id
     * @param params    参数集合
     * @param listener  数据监听回调
     * @param apiName   apiName
     * @param callback  回调
     * @param delayTime 超时时间
     */
    public void requestV1_0WithTimeout(int taskId, List<NameValuePair> params, ResultListener listener, int apiName, ResultCallback callback, int delayTime) {
        // delayTime is in milliseconds like DEFAULT_TIMEOUT_MS. It is set on the one shared async
        // client, so it holds for this post and is replaced by the value the next sendRequest call
        // sets.
        sendRequest(taskId, buildJsonString(params), listener, apiName, callback, delayTime, API_VERSION_1_0);
    }

    /**
     * post请求 超时时间：30000 版本号为1.0
     *
     * @param taskId   请求id
     * @param jsonStr  jsonString
     * @param listener 数据监听回调
     * @param apiName  apiName
     * @param callback 回调
     */
    protected void requestV1_0Raw(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        // Takes an already built JSON string instead of pairs; it is handed to encryption
        // unchanged, with no quote replacement.
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_1_0);
    }

    /**
     * post 请求 版本号为1.0
     *
     * @param taskId    请求id
     * @param jsonStr   jsonString
     * @param listener  数据监听回调
     * @param apiName   apiName
     * @param callback  回调
     * @param delayTime 超时时间
     */
    protected void requestV1_0RawWithTimeout(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback, int delayTime) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, delayTime, API_VERSION_1_0);
    }

    /**
     * post 请求 版本号为2.0
     *
     * @param taskId   请求id
     * @param jsonStr  jsonString
     * @param listener 数据监听回调
     * @param apiName  apiName
     * @param callback 回调
     */
    public void requestV2_0(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        // The String-based variants from here on differ only in the version tag, and the
        // WithTimeout ones also in the timeout passed on.
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_0);
    }

    public void requestV2_0WithTimeout(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback, int timeOut) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, timeOut, API_VERSION_2_0);
    }

    public void requestV2_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_5);
    }

    public void requestV2_6(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_6);
    }

    public void requestV2_7(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_7);
    }

    public void requestV2_7WithTimeout(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback, int timeOut) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, timeOut, API_VERSION_2_7);
    }

    public void requestV2_7_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_7_5);
    }

    public void requestV2_8(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_8);
    }

    public void requestV2_9(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_9);
    }

    /**
     * Same version as requestV2_9_2, but it takes a prebuilt JSON string instead of a pair list.
     */
    public void requestV2_9_2Raw(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_9_2);
    }

    public void requestV2_8_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_8_5);
    }

    public void requestV2_9_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_2_9_5);
    }

    public void requestV3_0(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_0);
    }

    public void requestV3_2(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_2);
    }

    public void requestV3_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_5);
    }

    public void requestV4_1_2(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_1_2);
    }

    public void requestV4_1_4(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_1_4);
    }

    public void requestV4_1_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_1_5);
    }

    public void requestV4_1_8(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_1_8);
    }

    public void requestV4_2(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_2);
    }

    public void requestV4_2_2(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_2_2);
    }

    public void requestV4_2_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_2_5);
    }

    public void requestV4_3_0(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_3_0);
    }

    public void requestV4_4_0(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_4_0);
    }

    public void requestV4_5_0(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_5_0);
    }

    public void requestV4_3_0WithTimeout(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback, int timeOut) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, timeOut, API_VERSION_4_3_0);
    }

    public void requestV3_6(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_6);
    }

    public void requestV4_0(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_0);
    }

    public void requestV4_0_5(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_0_5);
    }

    public void requestV4_1(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_4_1);
    }

    public void requestV4_1WithTimeout(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback, int delayTime) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, delayTime, API_VERSION_4_1);
    }

    public void requestV3_9_2(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_9_2);
    }

    public void requestV3_3(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_3);
    }

    public void requestV3_0WithTimeout(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback, int timeOut) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, timeOut, API_VERSION_3_0);
    }

    public void requestV2_9_5WithTimeout(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback, int timeOut) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, timeOut, API_VERSION_2_9_5);
    }

    public void requestV3_4(int taskId, String jsonStr, ResultListener listener, int apiName, ResultCallback callback) {
        sendRequest(taskId, jsonStr, listener, apiName, callback, DEFAULT_TIMEOUT_MS, API_VERSION_3_4);
    }

    /**
     * 公共请求
     *
     * @param taskId    请求id
     * @param jsonStr   jsonString
     * @param listener  数据监听回调
     * @param apiName   apiName
     * @param callback  回调
     * @param delayTime 超时时间
     * @param version   版本号
     */
    private void sendRequest(final int taskId, String jsonStr, final ResultListener listener, final int apiName, final ResultCallback callback, int delayTime, String version) {
        // Everything up to the post is inside this try. A failure while building the URL, reading
        // the token, encrypting or encoding the form is reported as net_error through
        // listener.onFailure rather than thrown to the caller.
        try {

            // apiName is a string resource id; its text is the endpoint path appended to the
            // configured base URL.
            final String requestUrl = ServerConfig.getApiBaseUrl() + OnLineApplication.getContext().getString(apiName);
            // The token is read before its validity is checked. If getToken() returned null, this
            // call throws and the catch below reports a network error.
            String token = OnLineApplication.getContext().getToken().getToken();
            final List<NameValuePair> httpPostParams = new ArrayList<NameValuePair>();
            // Fields are added in the order v, userToken, appKey, sign and jsonString.
            if (!TextUtils.isEmpty(version))
                httpPostParams.add(new BasicNameValuePair(VERSION_PARAM, version));
            // An invalid token is left out of the form, but it is still passed to the signature
            // below.
            if (OnLineApplication.getContext().getToken().isValid()) {
                httpPostParams.add(new BasicNameValuePair(TOKEN_PARAM, token));
            }
            Logs.logI("reuqestUrl", "url:" + requestUrl);
            // 日志中不输出用户token
            Logs.logI("Online", "params:" + (TextUtils.isEmpty(token) ? httpPostParams.toString() : httpPostParams.toString().replace(token, "***")));
            // Logged before encryption, so this line shows the plain request body.
            Logs.logI("Online", "jsonString:" + jsonStr);

            //需要加密
            if (isEncryptionEnabled()) {
                // The plain JSON is replaced by its encrypted form, and the signature is then
                // computed over that encrypted text together with the version and token. The
                // signature therefore covers the text actually sent, and swapping these two steps
                // would change the signed input.
                jsonStr = CryptoUtil.encrypt(jsonStr, "YOUR_AES_KEY");
                String sign = CryptoUtil.sign(version, token, jsonStr, "YOUR_APP_KEY", "YOUR_AES_KEY");
                httpPostParams.add(new BasicNameValuePair(APP_KEY_PARAM, "YOUR_APP_KEY"));
                httpPostParams.add(new BasicNameValuePair(SIGN_PARAM, sign));
            }

            // Skipped when StringUtil.isEmpty reports the string empty, which leaves no jsonString
            // field in the form.
            if (!StringUtil.isEmpty(jsonStr))
                httpPostParams.add(new BasicNameValuePair(JSON_STRING_PARAM, jsonStr));

            // Encodes the pairs as UTF-8 form data; an encoding failure here goes to the outer
            // catch.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(httpPostParams, "UTF-8");
            // The timeout is a property of the single shared client, so it applies to whatever
            // that client sends until the next call sets it again.
            HttpUtils.getAsyncHttpClient().setTimeout(delayTime);
            // The reply handler is built on the background thread's looper. Its two callbacks
            // below turn HTTP failures and the JSON envelope into listener and callback calls.
            HttpUtils.post(OnLineApplication.getContext(), requestUrl, entity, "application/x-www-form-urlencoded", new LooperTextHttpResponseHandler(mHandlerThread.getLooper()) {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Logs.logError("HTTP", "请求失败" + "\nURL:" + requestUrl + "\ncode:" + statusCode + "\nreason:" + responseString);
                    String message = responseString;
                    // Replaces the server text with the localized net_error message when it is
                    // empty or null, contains DOCTYPE, or the status is 404, 408, 502, 503, 504 or
                    // 505. For example, status 500 with body " bad " reaches the listener as
                    // "bad", while status 502 with any body becomes net_error.
                    if (TextUtils.isEmpty(responseString) || responseString.contains("DOCTYPE") || statusCode == 404 || statusCode == 408 || statusCode == 502 || statusCode == 503
                            || statusCode == 504 || statusCode == 505) {
                        message = OnLineApplication.getContext().getString(R.string.net_error);
                    }
                    listener.onFailure(taskId, message.trim());
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        Logs.logI("HTTP", requestUrl + "----" + responseString);
                        Logs.logI("NIIWOOHTTP", requestUrl + "----" + responseString);
                        // An empty body on a success status is reported through onFailure, not
                        // passed to the callback.
                        if (TextUtils.isEmpty(responseString)) {
                            listener.onFailure(taskId, OnLineApplication.getContext().getString(R.string.net_error));
                        } else {
                            // A body that is not JSON throws JSONException and ends in onFailure
                            // with the fixed parse error text below.
                            JSONObject jo = new JSONObject(responseString);
                            // Only a body with both Message and Result counts as the standard
                            // envelope; any other JSON object goes to the callback whole, in the
                            // else branch below.
                            if (jo.has(MESSAGE_KEY) && jo.has(RESULT_KEY)) {
                                String message = jo.optString(MESSAGE_KEY);
                                int result = jo.optInt(RESULT_KEY);
                                // Data is taken as raw text: optString gives an empty string when
                                // the key is missing, and nested objects or arrays come back as
                                // their JSON text.
                                String data = jo.optString(DATA_KEY);
                                if (result == 1 || result == 500510)// result=1为正常，result=500510为服务器宕机
                                {
                                    // Besides reaching the callback like result 1, result 500510
                                    // also broadcasts service_error with the server message in the
                                    // service_msg extra.
                                    if (result == 500510) {
                                        Context context = OnLineApplication.getContext();
                                        Intent intent = new Intent("service_error");
                                        intent.putExtra("service_msg", message);
                                        context.sendBroadcast(intent);
                                        Logs.v("service_error", "服务器宕机了~~~");
                                    }
                                    // TotalCount defaults to 0 when absent.
                                    int totalCount = jo.optInt(TOTAL_COUNT_KEY);
                                    ResultInfo info = new ResultInfo();
                                    info.setResult(result);
                                    info.setTotalCount(totalCount);
                                    info.setData(data);
                                    info.setMessage(message);
                                    callback.onResponse(info, data);
                                } else {
                                    // Every non-success result reaches listener.onResult, except
                                    // -1, which goes to onResultWithMessage with the Data text and
                                    // returns early.
                                    ResultInfo info = new ResultInfo();
                                    info.setResult(result);

                                    // Result 0 keeps the server message as it is, even when empty,
                                    // while the catch-all branch below trims it or falls back to
                                    // net_error.
                                    if (result == 0) {
                                        info.setMessage(message);
                                    } else if (result == 2) {//token失效
                                        // For result 2 the server message is discarded. The
                                        // user_login_invalid broadcast is sent, and the localized
                                        // login-invalid tip becomes the message.
                                        Context context = OnLineApplication.getContext();
                                        Logs.v("token_refresh", "请求响应   url:" + requestUrl + "   token失效了");
                                        context.sendBroadcast(new Intent("user_login_invalid"));
                                        info.setMessage(context.getString(R.string.tip_login_invalid));
                                    } else if (result == -1) {

                                        // For -1, a present and non-empty ErrorCode is stored as
                                        // the status; a non-numeric ErrorCode gives status 0,
                                        // because optInt falls back to 0.
                                        info.setMessage(message);
                                        if (!StringUtil.isEmpty(jo.optString(ERROR_CODE_KEY)))
                                            info.setStatus(jo.optInt(ERROR_CODE_KEY));
                                        listener.onResultWithMessage(taskId, info, data);
                                        // Returning here keeps the listener from also receiving
                                        // onResult.
                                        return;
                                    } else if (!TextUtils.isEmpty(message)) {
                                        // Any other result is handled here. For example, result 3
                                        // with message " busy " reaches the listener as "busy";
                                        // with an empty message it becomes net_error.
                                        info.setMessage(message.trim());
                                    } else
                                        info.setMessage(OnLineApplication.getContext().getString(R.string.net_error));
                                    listener.onResult(taskId, info);
                                }
                            } else {
                                // Without the envelope keys, the ResultInfo stays empty and the
                                // callback gets the whole response body as its data string.
                                ResultInfo info = new ResultInfo();
                                callback.onResponse(info, responseString);
                            }
                        }
                    } catch (JsonSyntaxException e) { // json解析异常
                        // Both parse exception types report the same fixed text through onFailure.
                        listener.onFailure(taskId, "数据解析失败");
                    } catch (JSONException e) {
                        listener.onFailure(taskId, "数据解析失败");
                    }
                }
            });

            return;
        } catch (Exception e) {
            // Reached only when building or starting the request throws; problems after the post
            // arrive through the handler callbacks above.
            e.printStackTrace();
            listener.onFailure(taskId, OnLineApplication.getContext().getString(R.string.net_error));
        }
    }

    /**
     * jsonStr is not sent. The body comes from params, and jsonStr is only echoed back as the data
     * of a ResultInfo on the failure paths.
     */
    protected void requestWithParams(int taskId, String jsonStr, List<NameValuePair> params, ResultListener listener,
                                     int apiName, ResultCallback callback) {
        postInBackgroundWithVersion(taskId, jsonStr, params, listener, apiName, callback, OnlineHttpClient.API_VERSION_1_0);
    }

    /**
     * Runs a blocking POST on the background thread and reports through listener or callback. The
     * picture info is not sent, but it is attached to the ResultInfo on every path, so the caller
     * gets it back with the reply.
     */
    protected void postInBackground(final int taskId, final PictureInfo data, final List<NameValuePair> params,
                                    final ResultListener listener, final int apiName, final String version,
                                    final ResultCallback callback) {

        // The body is built and sent inside the Runnable, so the caller returns at once. The
        // params list must not be changed until the Runnable has cleared it.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String requestUrl = ServerConfig.getApiBaseUrl() + OnLineApplication.getContext().getString(apiName);

                // Each call gets a new client, which the finally block shuts down, so no
                // connections outlive this request.
                HttpClient httpClient = new DefaultHttpClient();

                // Registers the scheme returned by MySSLSocketFactory on this client's registry
                // before the request runs.
                httpClient.getConnectionManager().getSchemeRegistry()
                        .register(MySSLSocketFactory.getScheme());
                // Only the socket read timeout is set, to a fixed 60 seconds; the timeout used by
                // sendRequest does not apply here.
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
                HttpPost httpPost = new HttpPost(requestUrl);

                // The jsonString field is built from the pairs already in the list and then
                // appended to it, so each pair is sent both as its own field and inside
                // jsonString. For example, [a=1] sends a=1 and jsonString={"a":"1"}.
                params.add(new BasicNameValuePair(JSON_STRING_PARAM, buildJsonString(params)));

                if (!TextUtils.isEmpty(version)) {
                    params.add(new BasicNameValuePair(VERSION_PARAM, version));
                }

                // Unlike sendRequest, the token object is null-checked here, and no encryption or
                // signature is added.
                if (OnLineApplication.getContext().getToken() != null && OnLineApplication.getContext().getToken().isValid()) {
                    params.add(new BasicNameValuePair(TOKEN_PARAM, OnLineApplication.getContext().getToken().getToken()));
                }

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                    HttpResponse response = httpClient.execute(httpPost);
                    // Any status other than 200 is reported as a net_error result carrying the
                    // picture data, without reading the body.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String content = EntityUtils.toString(response.getEntity());
                        if (TextUtils.isEmpty(content)) {
                            ResultInfo info = new ResultInfo();
                            info.setData(data);
                            info.setMessage(OnLineApplication.getContext().getString(R.string.net_error));
                            listener.onResult(taskId, info);
                        } else {
                            JSONObject jo = new JSONObject(content);
                            String message = jo.optString(MESSAGE_KEY);
                            int result = jo.optInt(RESULT_KEY);
                            // Only result 1 counts as success here; 500510 and -1 get none of the
                            // special handling that sendRequest gives them.
                            if (result == 1) {
                                int totalCount = jo.optInt(TOTAL_COUNT_KEY);
                                String jsonData = jo.optString(DATA_KEY);
                                ResultInfo info = new ResultInfo();
                                info.setTotalCount(totalCount);
                                info.setMessage(message);
                                // The picture info, not the Data text, is stored on the
                                // ResultInfo; the Data text goes to the callback as its second
                                // argument.
                                info.setData(data);
                                callback.onResponse(info, jsonData);
                            } else {
                                ResultInfo info = new ResultInfo();
                                info.setData(data);
                                // A non-empty server message takes priority over the fixed texts
                                // for result 0 or 2.
                                if (!TextUtils.isEmpty(message)) {
                                    info.setMessage(message);
                                } else if (result == 0) {
                                    info.setMessage("系统异常");
                                } else if (result == 2) {
                                    info.setMessage("Token错误");
                                } else {
                                    info.setMessage(OnLineApplication.getContext().getString(R.string.net_error));
                                }

                                listener.onResult(taskId, info);
                            }
                        }
                    } else {
                        listener.onResult(taskId, new ResultInfo(OnLineApplication.getContext().getString(R.string.net_error), data));
                    }
                } catch (UnsupportedEncodingException e) {
                    // Every checked failure gives an empty message with the picture data, so the
                    // message does not tell a network error from a parse error.
                    listener.onResult(taskId, new ResultInfo("", data));
                } catch (ClientProtocolException e) {
                    listener.onResult(taskId, new ResultInfo("", data));
                } catch (IOException e) {
                    listener.onResult(taskId, new ResultInfo("", data));
                } catch (JSONException e) {
                    listener.onResult(taskId, new ResultInfo("", data));
                } finally {
                    // The caller's list is emptied after every attempt, success or failure, so it
                    // must be refilled before it can be sent again.
                    params.clear();
                    params.clear();
                    httpClient.getConnectionManager().shutdown();
                    System.gc();
                }
            }
        });
    }

    /**
     * Same flow as postInBackground, but a String is the value echoed back in each ResultInfo.
     */
    private void postInBackgroundWithVersion(final int taskId, final String data, final List<NameValuePair> params, final ResultListener listener, final int apiName,
                                             final ResultCallback callback, final String version) {

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String requestUrl = ServerConfig.getApiBaseUrl() + OnLineApplication.getContext().getString(apiName);

                HttpClient httpClient = new DefaultHttpClient();

                httpClient.getConnectionManager().getSchemeRegistry()
                        .register(MySSLSocketFactory.getScheme());
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 60000);
                HttpPost httpPost = new HttpPost(requestUrl);

                params.add(new BasicNameValuePair(JSON_STRING_PARAM, buildJsonString(params)));

                if (!TextUtils.isEmpty(version)) {
                    params.add(new BasicNameValuePair(VERSION_PARAM, version));
                }

                if (OnLineApplication.getContext().getToken() != null && OnLineApplication.getContext().getToken().isValid()) {
                    params.add(new BasicNameValuePair(TOKEN_PARAM, OnLineApplication.getContext().getToken().getToken()));
                }

                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

                    HttpResponse response = httpClient.execute(httpPost);
                    if (response.getStatusLine().getStatusCode() == 200) {
                        String content = EntityUtils.toString(response.getEntity());
                        if (TextUtils.isEmpty(content)) {
                            ResultInfo info = new ResultInfo();
                            info.setData(data);
                            info.setMessage(OnLineApplication.getContext().getString(R.string.net_error));
                            listener.onResult(taskId, info);
                        } else {
                            JSONObject jo = new JSONObject(content);
                            String message = jo.optString(MESSAGE_KEY);
                            int result = jo.optInt(RESULT_KEY);
                            if (result == 1) {
                                int totalCount = jo.optInt(TOTAL_COUNT_KEY);
                                String jsonData = jo.optString(DATA_KEY);
                                ResultInfo info = new ResultInfo();
                                info.setTotalCount(totalCount);
                                info.setMessage(message);

                                // On success the data string is not set on the ResultInfo, unlike
                                // the failure paths; the callback only gets the server's Data
                                // text.
                                callback.onResponse(info, jsonData);
                            } else {
                                ResultInfo info = new ResultInfo();
                                info.setData(data);
                                if (!TextUtils.isEmpty(message)) {
                                    info.setMessage(message);
                                } else if (result == 0) {
                                    info.setMessage("系统异常");
                                } else if (result == 2) {
                                    info.setMessage("Token错误");
                                } else {
                                    info.setMessage(OnLineApplication.getContext().getString(R.string.net_error));
                                }

                                listener.onResult(taskId, info);
                            }
                        }
                    } else {
                        listener.onResult(taskId, new ResultInfo(OnLineApplication.getContext().getString(R.string.net_error), data));
                    }
                } catch (UnsupportedEncodingException e) {
                    listener.onResult(taskId, new ResultInfo("", data));
                } catch (ClientProtocolException e) {
                    listener.onResult(taskId, new ResultInfo("", data));
                } catch (IOException e) {
                    listener.onResult(taskId, new ResultInfo("", data));
                } catch (JSONException e) {
                    listener.onResult(taskId, new ResultInfo("", data));
                } finally {
                    params.clear();
                    params.clear();
                    httpClient.getConnectionManager().shutdown();
                    System.gc();
                }
            }
        });
    }

    /**
     * Treats null, empty, "null", "[]" and "{}" as no data. It reports that through
     * listener.onSuccess with the message, or 暂无数据 when the message is empty, and returns true.
     * For example, data "[]" with a null message gives onSuccess carrying 暂无数据, plus true. Strings
     * with surrounding spaces, such as " [] ", do not match.
     */
    protected static boolean checkEmptyAndNotify(int taskId, String data, String message, ResultListener listener) {
        if (TextUtils.isEmpty(data) || data.equals("null") || data.equals("[]") || data.equals("{}")) {
            if (TextUtils.isEmpty(message)) {
                message = "暂无数据";
            }
            ResultInfo info = new ResultInfo();
            info.setMessage(message);
            listener.onSuccess(taskId, info);
            return true;
        }
        return false;
    }

    /**
     * Same emptiness checks and default message, but reported through onDataReceived with the
     * given code.
     */
    public static boolean checkEmptyAndNotifyWithCode(int taskId, int code, String data, String message, ResultListener listener) {
        if (TextUtils.isEmpty(data) || data.equals("null") || data.equals("[]") || data.equals("{}")) {
            if (TextUtils.isEmpty(message)) {
                message = "暂无数据";
            }
            ResultInfo info = new ResultInfo();
            info.setMessage(message);
            listener.onDataReceived(taskId, code, info);
            return true;
        }
        return false;
    }

    /**
     * Builds a flat JSON object in which every value is a quoted string; a null or empty list
     * gives {}.
     */
    public static String buildJsonString(List<NameValuePair> nvps) {
        StringBuilder builder = new StringBuilder("{");
        if (nvps != null && nvps.size() > 0) {
            for (int i = 0; i < nvps.size(); i++) {
                // Names are written without escaping, so a name containing a double quote or
                // backslash produces invalid JSON.
                builder.append("\"" + nvps.get(i).getName() + "\"");
                builder.append(":");
                String value = nvps.get(i).getValue();
                // Double quotes inside a value become single quotes; for example b=x"y gives
                // "b":"x'y". A null value skips this step and is written as the quoted text
                // "null".
                if (!TextUtils.isEmpty(value))
                    value = value.replace("\"", "'");
                builder.append("\"" + value + "\"");
                // A comma follows every entry except the last, so [a=1, b=2] yields
                // {"a":"1","b":"2"}.
                if (i != nvps.size() - 1) {
                    builder.append(",");
                }
            }
        }
        builder.append("}");
        return builder.toString();
    }

}
