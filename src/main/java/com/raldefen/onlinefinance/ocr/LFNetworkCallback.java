package com.raldefen.onlinefinance.ocr;

/**
 * 识别结果解析请求的回调
 */
public abstract class LFNetworkCallback {

    /**
     * 请求失败
     */
    public void failed(int statusCode, String errorStr) {
    }

    /**
     * 请求成功，返回解析结果的 JSON
     */
    public abstract void completed(String response);
}
