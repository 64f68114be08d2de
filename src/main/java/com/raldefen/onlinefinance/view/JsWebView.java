/*
 * Turns a WebView into a two-way message bridge. JavaScript calls callHandler on the injected
 * object with an event code, a payload, and the name or source of a JS callback. The callback is
 * stored per event code, and the event is forwarded to the registered JsCallback on the main
 * thread. Later, dispatchEvent or sendToJs looks up the stored callback for that code and runs it
 * through a javascript: URL, with the JSON payload as a quoted string; callJsHandler runs a
 * callback passed in directly. init also enables JavaScript, DOM storage, database storage and
 * geolocation, fixes text zoom at 100 and appends a suffix to the user agent.
 */
package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.util.log.Logs;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsWebView extends WebView {

    private JsCallback callback;
    private Handler mHandler;
    /**
     * Maps each event code to the last callback registered for it; the map is synchronized because
     * bridge calls write it off the main thread while native code reads it on the main thread.
     */
    private Map<String, String> callbackIds;
    public interface JsCallback {
        public void onEvent(String e, String data);
    }

    public JsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JsWebView(Context context) {
        super(context);
        init();
    }

    private void init(){
        mHandler = new Handler(Looper.getMainLooper());
        callbackIds = Collections.synchronizedMap(new HashMap<String, String>());
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A zoom of 100 keeps page text at its CSS size regardless of the system font scale.
        webSettings.setTextZoom(100);
        String ua = webSettings.getUserAgentString();

        webSettings.setUserAgentString(ua + " " + Tools.getUserAgentString());
        //设置编码
        webSettings.setDefaultTextEncodingName("UTF-8");
        //设置数据库开启
        webSettings.setDatabaseEnabled(true);
        String dir = OnLineApplication.getContext().getDir("database", 0).getPath();
        //设置定位 的开启
        webSettings.setGeolocationEnabled(true);
        //设置定义的数据可以存储在默认的目录
        webSettings.setGeolocationDatabasePath(dir);
        //开启DOM存储
        webSettings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        // The page sees this object as window.WebViewJavascriptBridge, and only methods annotated
        // @JavascriptInterface can be called from it.
        addJavascriptInterface(new JavascriptBridge(), "WebViewJavascriptBridge");
    }

    //供JS调用的接口
    public class JavascriptBridge {
        @JavascriptInterface
        public void callHandler(final String eventCode, final String data, final String callbackId) {
            //callbackId = JS方法名
            callbackIds.put(eventCode, callbackId);
            // JavascriptInterface methods run on a background thread, so the event is posted to
            // the main looper; callback is read when the runnable runs, not when the call arrives.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        Log.d("callHandler:", eventCode + "  " + data + "  " + callbackId);
                        callback.onEvent(eventCode, data);
                    }
                }
            });
        }
    }

    //以 "callHandler" 注入的接口，同 JavascriptBridge
    public class JsBridge extends JavascriptBridge {
    }

    public void setJsCallback(JsCallback callback) {
        this.callback = callback;
    }

    /**
     * 转义为JS单引号字符串的内容
     */
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped so the added backslashes are not
        // doubled again: it's becomes it\'s and a\b becomes a\\b, both valid inside '...'.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    public void dispatchEvent(String eventCode, JSONObject object) {
        // Nothing happens unless the page registered a callback for this event code.
        String method = callbackIds.get(eventCode);
        if (method == null || "".equals(method)) {
            return;
        }

        // A callback containing "{" is treated as a function expression, wrapped in parentheses
        // and invoked, so function(d){...} runs as (function(d){...}('...')); otherwise it is
        // called as a global function name.
        if (method.contains("{")) {
            if (object == null) {
                loadUrl("javascript:" + "(" + method + "()" + ")");
            } else {
                loadUrl("javascript:" + "(" + method + "('" + escapeJs(object.toString()) + "'))");
            }
        } else {
            Logs.logV("JsWebView", "eventCode:" + eventCode + "   method:" +
                    method + "  param:" +object);

            try {
                if (object == null) {
                    loadUrl("javascript:" + method + "()");
                } else {
                    loadUrl("javascript:" + method + "(" + "'" +  escapeJs(object.toString()) + "'" + ")");
                }
            }catch (Exception e){}
        }
    }

    /**
     * 发送消息给js handler
     * eventCode 跟后台注册的JS 方法名 相对应才能收到消息
     */
    public void sendToJs(String eventCode, com.alibaba.fastjson.JSONObject jsonObject) {
        // Uses the same lookup and the same two calling forms as dispatchEvent, but takes a
        // fastjson payload.
        String callbackId = callbackIds.get(eventCode);
        if (callbackId == null || "".equals(callbackId)) {
            return;
        }
        Logs.logV("callHandler:", "eventCode:" + eventCode + "   callbackId:" + callbackId + "  param:" + jsonObject);
        if (callbackId.contains("{")) {
            //JS 语法
            if (jsonObject == null) {
                loadUrl("javascript:" + "(" + callbackId + "()" + ")");
            } else {
                loadUrl("javascript:" + "(" + callbackId + "('" + escapeJs(jsonObject.toString()) + "'))");
            }
        } else {
            try {
                if (jsonObject == null) {
                    loadUrl("javascript:" + callbackId + "()");
                } else {
                    loadUrl("javascript:" + callbackId + "(" + "'" + escapeJs(jsonObject.toString()) + "'" + ")");
                }
            } catch (Exception e) {
            }
        }
    }

    public void callJsHandler(String eventCode, String callbackId, com.alibaba.fastjson.JSONObject jsonObject) {
        // Unlike sendToJs, the callback comes from the caller rather than the stored map, and
        // eventCode is only logged.
        if (callbackId == null || "".equals(callbackId)) {
            return;
        }
        Logs.logV("callHandler:", "eventCode:" + eventCode + "   callbackId:" + callbackId + "  param:" + jsonObject);
        if (callbackId.contains("{")) {
            //JS 语法
            if (jsonObject == null) {
                loadUrl("javascript:" + "(" + callbackId + "()" + ")");
            } else {
                loadUrl("javascript:" + "(" + callbackId + "('" + escapeJs(jsonObject.toString()) + "'))");
            }
        } else {
            try {
                if (jsonObject == null) {
                    loadUrl("javascript:" + callbackId + "()");
                } else {
                    loadUrl("javascript:" + callbackId + "(" + "'" + escapeJs(jsonObject.toString()) + "'" + ")");
                }
            } catch (Exception e) {
            }
        }
    }
}
