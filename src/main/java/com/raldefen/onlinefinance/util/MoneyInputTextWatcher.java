package com.raldefen.onlinefinance.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入：最多两位小数；以“.”开头时补成“0.”；整数部分去掉多余的前导 0。
 */
public class MoneyInputTextWatcher implements TextWatcher {

    private static final int DECIMALS = 2;

    private final EditText editText;
    private boolean formatting;

    public MoneyInputTextWatcher(EditText editText) {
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
        String result = text;
        if (result.startsWith(".")) {
            result = "0" + result;
        }
        int dot = result.indexOf('.');
        if (dot >= 0) {
            // a second dot and anything past two decimals are dropped
            String decimals = result.substring(dot + 1).replace(".", "");
            if (decimals.length() > DECIMALS) {
                decimals = decimals.substring(0, DECIMALS);
            }
            result = result.substring(0, dot + 1) + decimals;
        }
        String integer = dot >= 0 ? result.substring(0, result.indexOf('.')) : result;
        String rest = dot >= 0 ? result.substring(result.indexOf('.')) : "";
        while (integer.length() > 1 && integer.startsWith("0")) {
            integer = integer.substring(1);
        }
        result = integer + rest;
        if (!result.equals(text)) {
            formatting = true;
            s.replace(0, s.length(), result);
            formatting = false;
            editText.setSelection(editText.getText().length());
        }
    }
}
