package com.belvoria.frame.model.response;

/**
 * HttpTask 的回调，在主线程调用
 */
public interface OnHttpListener {

    /**
     * 请求成功；返回 null 表示解析失败
     */
    PageInfo onSuccess(HttpResponse response, PageInfo pageInfo);

    void onFailure(HttpResponse response);

    /**
     * 解析返回数据：[0] 为是否解析成功（Boolean），[1] 为解析结果
     */
    Object[] analysisData(String data, int requestId, PageInfo pageInfo, HttpResponse response);

    void onProgress(int fileSize, int downSize);
}
