package com.raldefen.onlinefinance.im;

/**
 * 连接状态回调：10 连接成功，11 连接失败，12 连接断开，100 读写一轮结束
 */
public interface ConnectStateListener {

    void onStateChanged(int state);
}
