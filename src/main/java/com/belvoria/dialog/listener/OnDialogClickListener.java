package com.belvoria.dialog.listener;

import com.belvoria.dialog.ExtendsCDialog;

/**
 * ExtendsCDialog 按钮回调；返回 true 时关闭对话框
 */
public abstract class OnDialogClickListener {

    public boolean okBtnClick(ExtendsCDialog dialog) {
        return true;
    }

    public boolean cancelBtnClick(ExtendsCDialog dialog) {
        return true;
    }
}
