package com.raldefen.onlinefinance.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 限制输入长度（以英文字符计，汉字算 2）：超出时从末尾删去多出的字符。
 */
public class TxtLenWatcher implements TextWatcher {

    private final int maxLength;
    private boolean trimming;

    public TxtLenWatcher(int maxLength) {
        this.maxLength = maxLength;
    }

    /** 以英文字符计的长度，汉字算 2 */
    public int String_length(String value) {
        return StringUtil.engCharactorLength(value);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (trimming) {
            return;
        }
        if (String_length(s.toString()) <= maxLength) {
            return;
        }
        trimming = true;
        while (s.length() > 0 && String_length(s.toString()) > maxLength) {
            s.delete(s.length() - 1, s.length());
        }
        trimming = false;
    }
}
