package com.belvoria.frame.model.request;

import android.text.TextUtils;

import org.json.JSONArray;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次 HTTP 请求：地址、方式、请求头、参数或 JSON 请求体、文件，
 * 以及发起者（mediatorName）、请求码和随请求带回的 pipeData。
 */
public class HttpRequest {

    public static final int DEFAULT_TIME_OUT = 30000;

    private String mediatorName;
    private String url;
    private int requestID;
    private Object pipeData;
    private HTTP_TYPE requestType = HTTP_TYPE.POST;
    private MediaType mediaType = MediaType.TYPE_FORM;
    private RequestBody requestBody;
    private HttpCookie cookie;
    private int timeOut = DEFAULT_TIME_OUT;
    private boolean cache = false;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public HttpRequest(String mediatorName) {
        this.mediatorName = mediatorName;
    }

    public HttpRequest(String mediatorName, String url, int requestID) {
        this.mediatorName = mediatorName;
        this.url = url;
        this.requestID = requestID;
    }

    public String getMediatorName() {
        return mediatorName;
    }

    public void setMediatorName(String mediatorName) {
        this.mediatorName = mediatorName;
    }

    /**
     * GET 请求的参数拼在地址后面
     */
    public String getUrl() {
        if (url != null && requestType == HTTP_TYPE.GET) {
            String query = buildParamString(getParams());
            if (!TextUtils.isEmpty(query)) {
                return url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
            }
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRequestID() {
        return requestID;
    }

    public void setRequestID(int requestID) {
        this.requestID = requestID;
    }

    public Object getPipeData() {
        return pipeData;
    }

    public void setPipeData(Object pipeData) {
        this.pipeData = pipeData;
    }

    public HTTP_TYPE getRequestType() {
        return requestType;
    }

    public void setRequestType(HTTP_TYPE requestType) {
        this.requestType = requestType;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public RequestBody getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
    }

    public HttpCookie getCookie() {
        return cookie;
    }

    public void setCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    /**
     * 是否使用请求缓存：先交回上次成功的返回数据（PageInfo.isCachePage() 为 true），再发送请求
     */
    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * 发送用的请求头：调用者加的头，再加 Cookie 和（未指定时）Content-Type
     */
    public Map<String, String> getHeaders() {
        Map<String, String> result = new LinkedHashMap<String, String>(headers);
        if (cookie != null && !cookie.isEmpty()) {
            result.put("Cookie", cookie.getCookieString());
        }
        if (!containsKeyIgnoreCase(result, "Content-Type") && requestType != HTTP_TYPE.GET) {
            result.put("Content-Type", mediaType.getContentType());
        }
        return result;
    }

    public void addParams(String key, String value) {
        params.put(key, value);
    }

    public void addParams(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void addParams(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public void addParams(String key, double value) {
        params.put(key, String.valueOf(value));
    }

    public void addParams(String key, boolean value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * JSON 数组以其文本作为一个参数值
     */
    public void addParams(String key, JSONArray value) {
        params.put(key, value == null ? null : value.toString());
    }

    /**
     * 参数的副本，子类可以改写返回值而不影响已加入的参数
     */
    public Map<String, String> getParams() {
        return new LinkedHashMap<String, String>(params);
    }

    public void addFile(String name, File file) {
        files.put(name, file);
    }

    public Map<String, File> getFileList() {
        return files;
    }

    public boolean hasFile() {
        return !files.isEmpty();
    }

    /**
     * GET 不带请求体，其他方式有数据时才写出
     */
    public boolean hasData() {
        return requestType != HTTP_TYPE.GET && !TextUtils.isEmpty(getData());
    }

    /**
     * 请求体文本：JSON 类型或设置了 RequestBody 时为它的内容，否则为 key=value&key=value
     */
    public String getData() {
        // Several callers set a JSON RequestBody without setMediaType(TYPE_JSON); the body is still sent.
        if (requestBody != null && (mediaType == MediaType.TYPE_JSON || !requestBody.isEmpty())) {
            return requestBody.getContent();
        }
        if (requestType == HTTP_TYPE.GET) {
            return "";
        }
        return buildParamString(getParams());
    }

    /**
     * 值按原样拼接，不做 URL 编码（调用者自行转义，例如 '+' 转成 %2B）
     */
    protected static String buildParamString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
            if (it.hasNext()) {
                sb.append('&');
            }
        }
        return sb.toString();
    }

    private static boolean containsKeyIgnoreCase(Map<String, String> map, String key) {
        for (String k : map.keySet()) {
            if (key.equalsIgnoreCase(k)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("url:").append(url).append('\n');
        sb.append("type:").append(requestType).append(" mediaType:").append(mediaType).append('\n');
        sb.append("requestId:").append(requestID).append(" mediator:").append(mediatorName).append('\n');
        sb.append("headers:").append(headers).append('\n');
        if (mediaType == MediaType.TYPE_JSON && requestBody != null) {
            sb.append("body:").append(requestBody.getContent());
        } else {
            sb.append("params:").append(params);
        }
        if (!files.isEmpty()) {
            sb.append('\n').append("files:").append(files.keySet());
        }
        return sb.toString();
    }
}
