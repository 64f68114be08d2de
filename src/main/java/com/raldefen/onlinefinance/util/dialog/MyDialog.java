package com.raldefen.onlinefinance.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 以给定布局为内容的通用弹框
 */
public class MyDialog extends Dialog {

    private final View view;

    public MyDialog(Context context, int theme, int layoutResId) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view);
    }

    /**
     * 弹框的内容视图
     */
    public View getView() {
        return view;
    }

    /**
     * 设置弹框宽高，0 表示自适应
     */
    public void setAttribute(int width, int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
