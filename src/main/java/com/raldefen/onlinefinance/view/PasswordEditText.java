package com.raldefen.onlinefinance.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 用自带数字键盘输入的6位支付密码框（格子和圆点的画法同 PasswordInputView），不弹系统键盘
 */
public class PasswordEditText extends PasswordInputView {

    public PasswordEditText(Context context) {
        super(context);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setShowSoftInputOnFocus(false);
    }

    /**
     * 绑定数字键盘：最多输入6位，不显示小数点，键盘的整串输入交给 listener
     */
    public void bindKeyboard(NumberKeyboardView keyboardView, NumberKeyboardView.KeyboardClickListener listener) {
        keyboardView.setShowPoint(false);
        keyboardView.setInputMaxLength(PASSWORD_LENGTH);
        keyboardView.setOnItemClickListener(listener);
    }
}
