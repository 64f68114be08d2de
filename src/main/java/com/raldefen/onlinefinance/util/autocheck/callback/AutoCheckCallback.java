package com.raldefen.onlinefinance.util.autocheck.callback;

/**
 * 一项自动检测的开始与结束。
 */
public interface AutoCheckCallback {

    void onCheckStart();

    void onCheckEnd();
}
