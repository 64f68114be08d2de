package com.belvoria.frame.model.request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 请求体
 */
public class RequestBody {

    private Object body;

    private RequestBody() {
    }

    public static RequestBody build() {
        return new RequestBody();
    }

    public RequestBody addJSONBody(JSONObject object) {
        this.body = object;
        return this;
    }

    /**
     * 已是 JSON 文本的请求体
     */
    public RequestBody addJSONBody(String json) {
        this.body = json;
        return this;
    }

    public RequestBody addJSONBody(JSONArray array) {
        this.body = array;
        return this;
    }

    public boolean isEmpty() {
        return body == null;
    }

    /**
     * 请求体文本，未设置时为 ""
     */
    public String getContent() {
        return body == null ? "" : body.toString();
    }

    @Override
    public String toString() {
        return getContent();
    }
}
