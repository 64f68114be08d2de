package com.belvoria.frame.model.request;

/**
 * HTTP 请求方式，name() 即 HttpURLConnection 的请求方法
 */
public enum HTTP_TYPE {
    GET, POST, PUT, DELETE
}
