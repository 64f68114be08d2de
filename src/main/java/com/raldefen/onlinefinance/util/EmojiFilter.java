package com.raldefen.onlinefinance.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 过滤输入中的表情符号（emoji 及其修饰符）。
 */
public class EmojiFilter implements InputFilter {

    /**
     * Appends the filter to those the field already has.
     */
    public static void addEmojiFilter(EditText editText) {
        if (editText == null) {
            return;
        }
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = new EmojiFilter();
        editText.setFilters(filters);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(source, i);
            int count = Character.charCount(codePoint);
            if (isEmoji(codePoint)) {
                if (kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                }
            } else if (kept != null) {
                kept.appendCodePoint(codePoint);
            }
            i += count;
        }
        // null keeps the source unchanged
        return kept == null ? null : kept.toString();
    }

    static boolean isEmoji(int codePoint) {
        return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)   // 表情、符号、旗帜等
                || (codePoint >= 0x2600 && codePoint <= 0x27BF)  // 杂项符号与装饰符号
                || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                || (codePoint >= 0xFE00 && codePoint <= 0xFE0F)  // 变体选择符
                || codePoint == 0x200D                           // 零宽连接符
                || codePoint == 0x20E3
                || (codePoint >= 0xE0000 && codePoint <= 0xE007F);
    }
}
