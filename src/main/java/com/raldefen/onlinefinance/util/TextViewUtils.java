package com.raldefen.onlinefinance.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * 文本中的关键词高亮。
 */
public class TextViewUtils {

    /**
     * 把 textView 当前文字中 words 的每一次出现设为 color；style 非 0（如 Typeface.BOLD）时同时加该字形。
     */
    public static void highLight(TextView textView, int color, int style, String... words) {
        if (textView == null || words == null) {
            return;
        }
        CharSequence text = textView.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        String plain = text.toString();
        for (String word : words) {
            if (TextUtils.isEmpty(word)) {
                continue;
            }
            int index = plain.indexOf(word);
            while (index >= 0) {
                spannable.setSpan(new ForegroundColorSpan(color), index, index + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (style != 0) {
                    spannable.setSpan(new StyleSpan(style), index, index + word.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                index = plain.indexOf(word, index + word.length());
            }
        }
        textView.setText(spannable);
    }
}
