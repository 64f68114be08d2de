package com.raldefen.onlinefinance.util.autocheck;

import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckCallback;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckLogCallback;

/**
 * 一项自动检测：check 执行检测并通过日志回调输出结果。
 */
public abstract class AbsctractAutoCheck {

    protected AutoCheckLogCallback logCallback;

    public AbsctractAutoCheck(AutoCheckLogCallback callback) {
        this.logCallback = callback;
    }

    public abstract void check(AutoCheckCallback callback);

    public abstract void onDestory();

    protected void printLog(String text) {
        if (logCallback != null) {
            logCallback.logCallback(text);
        }
    }

    protected void printWaitLog(String text) {
        if (logCallback != null) {
            logCallback.logWaitCallback(text);
        }
    }
}
