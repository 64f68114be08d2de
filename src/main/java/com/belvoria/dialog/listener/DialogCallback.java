/*
 * Callback base for CommonDialog with a no-op dismissal hook and two button handlers that return
 * true by default.
 */
package com.belvoria.dialog.listener;

import com.belvoria.dialog.CommonDialog;

/**
 * 对话框回调;<br/>
 */
public abstract class DialogCallback {

    public void dismissed(CommonDialog dialog) {
    }

    public boolean okBtnClick(CommonDialog dialog) {
        return true;
    }

    public boolean cancelBtnClick(CommonDialog dialog) {
        return true;
    }

}
