package com.raldefen.onlinefinance.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 身份证号输入：只保留数字和 X（小写 x 转为大写），最长 18 位。
 */
public class IdentifyFilter implements InputFilter {

    private static final int MAX_LENGTH = 18;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isDigit(c)) {
                kept.append(c);
            } else if (c == 'x' || c == 'X') {
                kept.append('X');
            }
        }
        int room = MAX_LENGTH - (dest.length() - (dend - dstart));
        if (room <= 0) {
            return "";
        }
        if (kept.length() > room) {
            kept.setLength(room);
        }
        String result = kept.toString();
        return result.contentEquals(source.subSequence(start, end)) ? null : result;
    }
}
