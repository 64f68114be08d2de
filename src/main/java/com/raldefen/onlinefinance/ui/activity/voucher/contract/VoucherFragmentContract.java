/*
 * Hooks a voucher fragment gives its host for closing, submitting and the title bar.
 */
package com.raldefen.onlinefinance.ui.activity.voucher.contract;

public interface VoucherFragmentContract {
	public boolean onClose();
	//处理标题上提交按钮点击事件
	public void submit();
	//是否有提交按钮
	public boolean hasSubmitButton();
	public String getTitleText();
}
