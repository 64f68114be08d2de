package com.raldefen.onlinefinance.im;

/**
 * 发送 IM 请求时携带的回调，收到对应 seq 的回复时执行
 */
public interface RequestCallback extends IMCallBack {
}
