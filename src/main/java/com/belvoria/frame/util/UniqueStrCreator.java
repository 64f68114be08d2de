package com.belvoria.frame.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成不重复的字符串（文件名等）
 */
public class UniqueStrCreator {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private UniqueStrCreator() {
    }

    /**
     * 前缀 + 时间 + 序号，例如 T20240101120000123_7
     */
    public static String createUniqueString(String prefix) {
        return (prefix == null ? "" : prefix) + createTimeStr();
    }

    public static String createUniqueString(char prefix) {
        return createUniqueString(String.valueOf(prefix));
    }

    /**
     * 时间到毫秒 + 进程内序号
     */
    public static String createTimeStr() {
        String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
        return time + "_" + (SEQUENCE.incrementAndGet() & 0xffff);
    }
}
