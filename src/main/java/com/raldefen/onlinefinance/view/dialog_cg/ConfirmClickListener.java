package com.raldefen.onlinefinance.view.dialog_cg;

/**
 * 确认/取消弹框的按钮回调，默认不做事，子类按需覆盖
 */
public abstract class ConfirmClickListener {

    public void onConfirmBtnClick() {
    }

    public void onCancelBtnClick() {
    }
}
