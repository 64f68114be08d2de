package com.raldefen.onlinefinance.im.service;

/**
 * 对端进程/服务失效时回调
 */
public interface OnDeadListener {

    void dead();
}
