/*
 * Holds SimpleDateFormat pattern constants and a formatter that builds a new SimpleDateFormat on
 * each call, using the default locale and time zone.
 */
package com.raldefen.onlinefinance.data_point.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil2 {
    public final static String FORMAT_DATE = "yyyy-MM-dd";

    public static final String FORMAT_DATE_COMPACT = "yyyyMMdd";
    public static final String FORMAT_YEAR_MONTH_COMPACT = "yyyyMM";

    public final static String FORMAT_YEAR_MONTH = "yyyy-MM";
    public final static String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 将时间戳转为字符串
     *
     * @param format 格式化字符串
     * @return 字符串
     */
    public static String formatTime(long time, String format) {
        return new SimpleDateFormat(format).format(new Date(time));
    }
}
