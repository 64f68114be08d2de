package com.raldefen.onlinefinance.util;

import android.os.Handler;
import android.text.InputFilter;
import android.view.View;

/**
 * 视图小工具。
 */
public class ViewUtil {

    /**
     * 防止重复点击：view 先禁用，millis 毫秒后经 handler 恢复。
     */
    public static void disableViewForAWhile(Handler handler, final View view, long millis) {
        if (view == null) {
            return;
        }
        view.setEnabled(false);
        Runnable enable = new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        };
        if (handler != null) {
            handler.postDelayed(enable, millis);
        } else {
            view.postDelayed(enable, millis);
        }
    }

    /**
     * 身份证号输入框的过滤器：数字和 X，最长 18 位。
     */
    public static InputFilter[] IdcardEditView() {
        return new InputFilter[]{new IdentifyFilter()};
    }
}
