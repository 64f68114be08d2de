package com.belvoria.frame.model.request;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求 Cookie，以 "k1=v1; k2=v2" 的形式放入 Cookie 请求头
 */
public class HttpCookie {

    private final Map<String, Object> cookies = new LinkedHashMap<String, Object>();

    public HttpCookie addCookie(String key, Object value) {
        cookies.put(key, value);
        return this;
    }

    public Object getCookie(String key) {
        return cookies.get(key);
    }

    public boolean isEmpty() {
        return cookies.isEmpty();
    }

    /**
     * Cookie 请求头的值
     */
    public String getCookieString() {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, Object>> it = cookies.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            sb.append(entry.getKey()).append('=').append(entry.getValue());
            if (it.hasNext()) {
                sb.append("; ");
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return getCookieString();
    }
}
