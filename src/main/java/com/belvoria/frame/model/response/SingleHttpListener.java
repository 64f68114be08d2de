package com.belvoria.frame.model.response;

/**
 * 单个请求（SingleHttpTask / Facede.sendHttpRequest）的回调，在主线程调用
 */
public interface SingleHttpListener {

    void onSuccess(String data, int requestId, PageInfo pageInfo, HttpResponse response);

    /**
     * 上传时的进度：总字节数、已发送字节数
     */
    void onProgress(int total, int current);

    void onFailure(int requestId, int code, String reason, HttpResponse response);
}
