package com.belvoria.frame.model.request;

/**
 * 请求体的类型，决定 Content-Type 和请求数据的拼装方式
 */
public enum MediaType {
    /** 表单：key=value&key=value */
    TYPE_FORM("application/x-www-form-urlencoded; charset=utf-8"),
    /** JSON：请求数据为 RequestBody 中的 JSON 文本 */
    TYPE_JSON("application/json; charset=utf-8");

    private final String contentType;

    MediaType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
