/*
 * Builds a request whose URL is a string resource appended to a server base URL and whose
 * parameters are repacked when getParams is read. getParams turns the caller's parameters into one
 * JSON text. Unless files are attached or skipSign is set, it encrypts that text and adds appKey
 * and a signature. It also adds the user token when valid and the v version when set.
 * buildJsonString and toJsonStructure do the JSON assembly, and the remaining members store
 * paging, version and skip settings or add a header.
 */
package com.raldefen.onlinefinance.net.base;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.net.CryptoUtil;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.util.log.Logs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.HashMap;
import java.util.Map;

public class SignedHttpRequest extends HttpRequest {

    public static final String KEY_VERSION = "v";                            //版本号
    public static final String KEY_APPKEY = "appKey";
    protected static final String KEY_USER_TOKEN = "userToken";
    protected static final String KEY_JSON_STRING = "jsonString";
    public static final String KEY_SIGN = "sign";                            //用户请求sig

    protected int pageNo = 0;

    /**
     * Null or empty means no v parameter is sent and the signature falls back to 1.0.
     */
    private String apiVersion = null;

    private boolean skipSign = false;


    public SignedHttpRequest(String mediatorName, int requestCode, int messageId) {
        super(mediatorName, null, requestCode);

        // messageId names a string resource holding the URL path, such as
        // R.string.url_post_fadada_auto_signature, which is appended to the API base.
        String url = BaseApplication.getInstance().getResources().getString(messageId);
        setUrl(ServerConfig.getApiBaseUrl() + url);
        Logs.v("http", "------------------------" + getUrl() + "---------------------");
        addHeader("Content-Type", "application/json");
        addHeader("charset", "utf-8");
    }

    public SignedHttpRequest(String mediatorName, int requestCode, int messageId, boolean isSimpleActivity) {
        super(mediatorName, null, requestCode);

        String url = BaseApplication.getInstance().getResources().getString(messageId);
        // isSimpleActivity switches only the base URL to the activity server; the path and headers
        // are built as in the other constructor.
        setUrl((isSimpleActivity ? ServerConfig.getActivityUrl() : ServerConfig.getApiBaseUrl())  + url);
        Logs.v("http", "------------------------" + getUrl() + "---------------------");
        addHeader("Content-Type", "application/json");
        addHeader("charset", "utf-8");
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setApiVersion(String v) {
        apiVersion = v;
    }

    /*
     * 无文件参数且未跳过签名时，参数需要加密并签名
     */
    private boolean needsEncryption() {
        boolean result = (this.getFileList() == null || this.getFileList().isEmpty());
        return result && !getSkipSign();
    }

    @Override
    public Map<String, String> getParams() {

        // After the JSON is built, this map of the caller's addParams values is emptied and
        // refilled, so only jsonString, appKey, userToken, v and sign are sent.
        Map<String, String> paramsBase = super.getParams();
        if (paramsBase == null) {
            paramsBase = new HashMap<String, String>();
        }

        String json = SignedHttpRequest.buildJsonString(paramsBase);

        paramsBase.clear();
        if (!TextUtils.isEmpty(json)) {
            if (needsEncryption()) {
                // appKey 00001 is added only when encrypting, so requests with files or with
                // skipSign set carry none.
                json = CryptoUtil.encrypt(json, "A1B2C3D4E5F60708");

                paramsBase.put(KEY_APPKEY, "00001");
            }

            // Only the sent value has '+' replaced by %2B; json itself is unchanged, so the
            // signature below covers the text without that replacement.
            paramsBase.put(SignedHttpRequest.KEY_JSON_STRING, json.replace("+", "%2B"));
        }

        if (OnLineApplication.getContext().getToken().isValid()) {
            Logs.v("token_refresh", "发送请求   url:" + getUrl() + "  ");
            paramsBase.put(SignedHttpRequest.KEY_USER_TOKEN, OnLineApplication.getContext().getToken().getToken());
        }

        if (!TextUtils.isEmpty(this.apiVersion)) {
            paramsBase.put(SignedHttpRequest.KEY_VERSION, this.apiVersion);
        }

        // The signature covers the version (1.0 when unset), the token (null when not valid), json
        // and the appKey. With no parameters json is null and jsonString is omitted, but a
        // signature is still added.
        if (needsEncryption()) {
            paramsBase.put(KEY_SIGN
                    , CryptoUtil.sign(paramsBase.get(KEY_VERSION) == null ? "1.0" : paramsBase.get(KEY_VERSION),
                            paramsBase.get(KEY_USER_TOKEN), json, "00001", "A1B2C3D4E5F60708"));

        }
        return paramsBase;
    }

    /**
     * Returns null for a null or empty map, and keys are written unescaped in map iteration order.
     * Example: {Amount=100, Items=[1,2], Note=a"b} gives
     * {"Amount":"100","Items":[1,2],"Note":"a'b"} in the map's order, and a null value becomes the
     * quoted text "null".
     */
    public static String buildJsonString(Map<String, String> params) {
        String result = null;
        if (params != null && params.size() > 0) {
            StringBuilder stringBuffer = new StringBuilder().append("{");

            int index = 0;
            for (String key : params.keySet()) {
                stringBuffer.append("\"");
                stringBuffer.append(key);
                stringBuffer.append("\"");
                stringBuffer.append(":");
                String param = params.get(key);
                String structure = null;
                if (!TextUtils.isEmpty(param)
                        && (param.startsWith("{")
                        || param.startsWith("[{")
                        || param.startsWith("["))) {
                    structure = toJsonStructure(param);
                }

                if (!TextUtils.isEmpty(param)) {
                    // Backslashes are dropped and double quotes become single ones so quotes
                    // inside a plain value do not end the JSON string early; structured values
                    // skip this and use the reparsed text.
                    param = param.replace("\\", "").replace("\"", "'");
                }
                if (structure != null) {
                    stringBuffer.append(structure);
                } else {
                    stringBuffer.append("\"" + param + "\"");
                }
                // A comma follows every entry except the last, counted against the map size.
                if (index != (params.size() - 1)) {
                    stringBuffer.append(",");
                }
                index++;
            }
            result = stringBuffer.append("}").toString();
        }

        return result;
    }

    /*
     * 参数值恰好是一个完整的 JSON 对象或数组时，返回其 JSON 文本，否则返回 null
     */
    private static String toJsonStructure(String value) {
        try {
            JSONTokener tokener = new JSONTokener(value);
            Object parsed = tokener.nextValue();
            // nextClean returning 0 means only whitespace follows, so [1,2] qualifies, but "[1,2]
            // x" or "{}{}" falls back to being treated as a quoted string.
            if ((parsed instanceof JSONObject || parsed instanceof JSONArray) && tokener.nextClean() == 0) {
                return parsed.toString();
            }
        } catch (JSONException e) {
            // 非 JSON 结构，按普通字符串处理
        }
        return null;
    }

    public boolean getSkipSign() {
        return skipSign;
    }

    public void setSkipSign(boolean skip) {
        skipSign = skip;
    }

    /**
     * Sends the value as a localTest header; parameters and signing are not affected.
     */
    public void setLocalTest(int value) {
        addHeader("localTest", String.valueOf(value));
    }
}
