package com.raldefen.onlinefinance.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 电话（手机或座机）输入：只保留数字和“-”，最长 20 个字符。
 */
public class PhoneSimpleTextWatcher implements TextWatcher {

    private static final int MAX_LENGTH = 20;

    private final EditText editText;
    private boolean formatting;

    public PhoneSimpleTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) {
            return;
        }
        String text = s.toString();
        StringBuilder kept = new StringBuilder();
        for (int i = 0; i < text.length() && kept.length() < MAX_LENGTH; i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c) || c == '-') {
                kept.append(c);
            }
        }
        if (!kept.toString().equals(text)) {
            formatting = true;
            s.replace(0, s.length(), kept.toString());
            formatting = false;
            editText.setSelection(editText.getText().length());
        }
    }
}
