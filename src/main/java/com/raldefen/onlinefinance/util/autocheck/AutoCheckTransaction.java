package com.raldefen.onlinefinance.util.autocheck;

import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckCallback;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckLogCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次执行各项自动检测（基本信息、定位），前一项结束后才开始下一项；全部结束后回调 onCheckEnd。
 */
public class AutoCheckTransaction {

    private final AutoCheckLogCallback logCallback;
    private final List<AbsctractAutoCheck> checks = new ArrayList<AbsctractAutoCheck>();

    public AutoCheckTransaction(AutoCheckLogCallback logCallback) {
        this.logCallback = logCallback;
        checks.add(new AutoCheckBasic(logCallback));
        checks.add(new AutoCheckLocation(logCallback));
    }

    public void check(final AutoCheckCallback callback) {
        if (callback != null) {
            callback.onCheckStart();
        }
        runFrom(0, callback);
    }

    private void runFrom(final int index, final AutoCheckCallback callback) {
        if (index >= checks.size()) {
            if (logCallback != null) {
                logCallback.logCallback("检测完成");
            }
            if (callback != null) {
                callback.onCheckEnd();
            }
            return;
        }
        checks.get(index).check(new AutoCheckCallback() {
            @Override
            public void onCheckStart() {
            }

            @Override
            public void onCheckEnd() {
                runFrom(index + 1, callback);
            }
        });
    }

    public void onDestory() {
        for (AbsctractAutoCheck check : checks) {
            check.onDestory();
        }
    }
}
