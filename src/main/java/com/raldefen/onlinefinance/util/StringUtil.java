package com.raldefen.onlinefinance.util;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 字符串工具。
 */
public class StringUtil {

    /** 搜索关键字高亮色 */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#1FBA66");

    /**
     * Null, "" and text made only of whitespace count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean notEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean empty(String str) {
        return isEmpty(str);
    }

    /**
     * Any value (an Editable, a number) is judged by its text; null counts as empty.
     */
    public static boolean empty(Object obj) {
        return obj == null || isEmpty(obj.toString());
    }

    public static boolean notEmpty(Object obj) {
        return !empty(obj);
    }

    /**
     * The value itself, or defValue when the value is empty.
     */
    public static String doEmpty(String str, String defValue) {
        return isEmpty(str) ? defValue : str;
    }

    public static String doEmpty(String str) {
        return doEmpty(str, "");
    }

    /**
     * 以英文字符计的长度：中文（及其他非 ASCII 字符）算 2，其余算 1。
     */
    public static int engCharactorLength(String str) {
        if (str == null) {
            return 0;
        }
        int len = 0;
        for (int i = 0; i < str.length(); i++) {
            len += str.charAt(i) > 0x7F ? 2 : 1;
        }
        return len;
    }

    /**
     * 省市区之间用 separator 连接，null 时用一个空格；空的部分跳过。
     */
    public static String getAddress(String province, String city, String area, String separator) {
        String sep = separator == null ? " " : separator;
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{province, city, area}) {
            if (!isEmpty(part)) {
                if (builder.length() > 0) {
                    builder.append(sep);
                }
                builder.append(part);
            }
        }
        return builder.toString();
    }

    /**
     * 省市区直接相连，空的部分跳过。
     */
    public static String getAddress2(String province, String city, String area) {
        return getAddress(province, city, area, "");
    }

    /**
     * 缩略图地址：在 .jpg 前加 _s，与 PictureLoader 的缩略图规则一致；其他地址原样返回。
     */
    public static String getThumbPicturUrls(String url) {
        if (isEmpty(url)) {
            return url;
        }
        if (url.endsWith(".jpg") && !url.endsWith("_s.jpg")) {
            return url.substring(0, url.length() - 4) + "_s.jpg";
        }
        return url;
    }

    /**
     * 将 text 中所有出现的 keyword（忽略大小写）标为高亮色。
     */
    public static SpannableStringBuilder highlight(String text, String keyword) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || TextUtils.isEmpty(keyword)) {
            return builder;
        }
        String lowerText = text.toLowerCase();
        String lowerKey = keyword.toLowerCase();
        int index = lowerText.indexOf(lowerKey);
        while (index >= 0) {
            builder.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), index, index + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerKey, index + lowerKey.length());
        }
        return builder;
    }
}
