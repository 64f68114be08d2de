package com.raldefen.onlinefinance.new_im.util;

import okio.ByteString;

/**
 * 协议字段取值工具：未设置(null)的字段按空串或0取值
 */
public class ByteStrUtil {

    /**
     * bytes字段按UTF-8转成字符串，null时返回""
     */
    public static String avoidNull(ByteString value) {
        return value == null ? "" : value.utf8();
    }

    public static String avoidNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * 整型字段，null时返回0
     */
    public static int intValue(Integer value) {
        return value == null ? 0 : value;
    }

    public static long longValue(Long value) {
        return value == null ? 0L : value;
    }

    public static double doubleValue(Double value) {
        return value == null ? 0D : value;
    }
}
