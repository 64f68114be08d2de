package com.belvoria.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belvoria.dialog.R;

/**
 * 对话框基类：setInnerView 加载内容布局（可在显示前往里添加 View），
 * 第一次显示时把它放进 dialog_root 作为内容，并调用 initView；
 * 宽高、显示位置、进出动画在显示时应用到窗口。
 */
public abstract class IDialog extends Dialog {

    private static final int UNSET = Integer.MIN_VALUE;

    protected Context mContext;
    private View innerView;
    private final ViewGroup rootView;
    private boolean created;
    private int width = UNSET;
    private int height = UNSET;
    private int showGravity = UNSET;
    private int animation = 0;

    public IDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        // 先装好窗口的 DecorView，之后对窗口大小的设置不会被浮动主题的默认值覆盖
        getWindow().getDecorView();
        rootView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_root, null);
    }

    /**
     * 加载内容布局；已经显示过时直接替换内容
     */
    public void setInnerView(int layoutRes) {
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, rootView, false);
        if (created) {
            rootView.removeAllViews();
            rootView.addView(view);
            innerView = view;
            initView(view);
        } else {
            innerView = view;
        }
    }

    public View getInnerView() {
        return innerView;
    }

    /**
     * 内容第一次显示前调用，子类在此查找控件
     */
    public void initView(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (innerView != null) {
            if (innerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) innerView.getParent()).removeView(innerView);
            }
            rootView.addView(innerView);
        }
        setContentView(rootView);
        created = true;
        if (innerView != null) {
            initView(innerView);
        }
        applyWindowAttributes();
    }

    /**
     * 释放内容 View（关闭后调用；之后不能再显示此对话框的内容）
     */
    protected void clearCacheView() {
        if (isShowing()) {
            return;
        }
        if (innerView != null) {
            rootView.removeView(innerView);
        }
        innerView = null;
    }

    public void setWidth(int width) {
        this.width = width;
        applyWindowAttributes();
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        applyWindowAttributes();
    }

    /**
     * 窗口进出动画（style 资源）
     */
    public void setAnimation(int animation) {
        this.animation = animation;
        applyWindowAttributes();
    }

    /**
     * 显示位置，Gravity 值
     */
    public void setShowGravity(int gravity) {
        this.showGravity = gravity;
        applyWindowAttributes();
    }

    private void applyWindowAttributes() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        if (width != UNSET) {
            params.width = width;
        }
        if (height != UNSET) {
            params.height = height;
        } else if (width != UNSET) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        if (showGravity != UNSET) {
            params.gravity = showGravity;
        }
        window.setAttributes(params);
        if (animation != 0) {
            window.setWindowAnimations(animation);
        }
    }
}
