package com.raldefen.onlinefinance.im;

/**
 * IM 请求结果回调
 */
public interface IMCallBack {

    void successFul(Object obj);

    void fail(int errorCode, String errorMsg, String detail);
}
