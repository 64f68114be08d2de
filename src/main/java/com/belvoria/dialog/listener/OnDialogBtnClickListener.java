package com.belvoria.dialog.listener;

import com.belvoria.dialog.CDialog;

/**
 * CDialog 按钮回调；返回 true 时关闭对话框
 */
public abstract class OnDialogBtnClickListener {

    public boolean okBtnClick(CDialog dialog) {
        return true;
    }

    public boolean cancelBtnClick(CDialog dialog) {
        return true;
    }
}
