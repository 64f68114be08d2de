package com.raldefen.onlinefinance.im.service;

/**
 * 网络变化回调，status 0 为网络可用，1 为无网络
 */
public interface NetChangeListener {

    void netChanged(int status);
}
