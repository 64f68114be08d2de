package com.raldefen.onlinefinance.base;

/**
 * 回调标记接口
 */
public interface CallBackInterface {
}
