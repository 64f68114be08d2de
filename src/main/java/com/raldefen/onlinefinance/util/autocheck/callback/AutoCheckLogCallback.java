package com.raldefen.onlinefinance.util.autocheck.callback;

/**
 * 检测日志输出：logCallback 为一行日志，logWaitCallback 为等待中的一行（页面在其后追加省略号）。
 */
public interface AutoCheckLogCallback {

    void logCallback(String text);

    void logWaitCallback(String text);
}
