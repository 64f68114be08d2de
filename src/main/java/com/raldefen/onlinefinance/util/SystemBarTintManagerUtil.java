package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设置状态栏颜色。
 */
public class SystemBarTintManagerUtil {

    private final Window window;
    private final Activity activity;

    public SystemBarTintManagerUtil(Window window, Activity activity) {
        this.window = window;
        this.activity = activity;
    }

    /**
     * colorRes 为颜色资源，透明色时内容延伸到状态栏下。
     */
    @SuppressWarnings("deprecation")
    public void initSystemBar(int colorRes) {
        int color = activity.getResources().getColor(colorRes);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
