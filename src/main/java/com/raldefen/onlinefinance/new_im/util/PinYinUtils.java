package com.raldefen.onlinefinance.new_im.util;

import java.nio.charset.Charset;

/**
 * 汉字拼音首字母：按GB2312一级汉字(按拼音排序)的区位码范围取首字母
 */
public class PinYinUtils {

    // 一级汉字各声母起始的区位码(高字节<<8|低字节)，与 LETTERS 对应
    private static final int[] BOUNDS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 名字第一个字的首字母(大写)；英文字母原样大写；其他字符和取不到的汉字返回'#'
     */
    public static char getFirstLetter(String name) {
        if (name == null || name.trim().length() == 0) {
            return '#';
        }
        char first = name.trim().charAt(0);
        if ((first >= 'a' && first <= 'z') || (first >= 'A' && first <= 'Z')) {
            return Character.toUpperCase(first);
        }
        try {
            byte[] bytes = String.valueOf(first).getBytes(Charset.forName("GB2312"));
            if (bytes.length == 2) {
                int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
                for (int i = 0; i < LETTERS.length; i++) {
                    if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                        return LETTERS[i];
                    }
                }
            }
        } catch (Exception e) {
            // 没有GB2312编码时按其他字符处理
        }
        return '#';
    }
}
