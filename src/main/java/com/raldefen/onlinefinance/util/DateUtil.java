package com.raldefen.onlinefinance.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与比较（默认时区）。
 */
public class DateUtil {

    public static final String PATTERN_YMD = "yyyy-MM-dd";
    public static final String PATTERN_YM = "yyyy-MM";

    /** Patterns tried, in order, when a date string arrives without its own pattern. */
    private static final String[] KNOWN_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm", "yyyy/MM/dd", "yyyy.MM.dd", "yyyyMMddHHmmss", "yyyyMMdd", "yyyy-MM"};

    private static final String[] CHINESE_MONTHS = {"一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
            "九月", "十月", "十一月", "十二月"};

    /* ---------------- 格式化 ---------------- */

    public static String date2Str(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // a null pattern means the full date and time
        return new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.getDefault()).format(date);
    }

    /**
     * Null when the text is empty or does not match the pattern.
     */
    public static Date str2Date(String text, String pattern) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** 毫秒时间按 pattern 格式化 */
    public static String formatStr(long time, String pattern) {
        return date2Str(new Date(time), pattern);
    }

    /**
     * 时间文本按 pattern 格式化。The text may be epoch milliseconds or a date in a common
     * pattern; text that cannot be read is returned unchanged, null as "".
     */
    public static String formatStr(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = parseAny(time);
        return date == null ? time : date2Str(date, pattern);
    }

    /** 格式化为 yyyy-MM-dd */
    public static String formatStr(String time) {
        return formatStr(time, PATTERN_YMD);
    }

    public static String formatStr(long time) {
        return formatStr(time, PATTERN_YMD);
    }

    /**
     * 从 srcPattern 转换为 destPattern。例：("20240305", "yyyyMMdd", "yyyy-MM-dd") → "2024-03-05"。
     * Text that does not match srcPattern is returned unchanged.
     */
    public static String formatStr(String time, String srcPattern, String destPattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = str2Date(time, srcPattern);
        if (date == null) {
            date = parseAny(time);
        }
        return date == null ? time : date2Str(date, destPattern);
    }

    public static String formtYMD(Date date) {
        return date2Str(date, PATTERN_YMD);
    }

    /**
     * yyyy-MM-dd 文本当天零点的毫秒数，无法解析时为 0。
     */
    public static long getCurStringToDateLong(String ymd) {
        Date date = str2Date(ymd, PATTERN_YMD);
        return date == null ? 0L : date.getTime();
    }

    /** 当前年月，yyyy-MM */
    public static String getNowDateYM() {
        return date2Str(new Date(), PATTERN_YM);
    }

    /**
     * month（yyyy-MM）之前 count 个月，yyyy-MM。例：("2024-02", 3) → "2023-11"。
     */
    public static String getLastMonthYM(String month, int count) {
        Calendar calendar = monthCalendar(month);
        calendar.add(Calendar.MONTH, -count);
        return date2Str(calendar.getTime(), PATTERN_YM);
    }

    /**
     * 同 getLastMonthYM，以“yyyy年M月”显示。
     */
    public static String getLastMonthYMChinese(String month, int count) {
        Calendar calendar = monthCalendar(month);
        calendar.add(Calendar.MONTH, -count);
        return date2Str(calendar.getTime(), "yyyy年M月");
    }

    /**
     * yyyy-MM 文本的月份，显示为“M月”；无法解析时原样返回。
     */
    public static String getFmtM(String month) {
        Date date = str2Date(month, PATTERN_YM);
        if (date == null) {
            date = parseAny(month);
        }
        return date == null ? (month == null ? "" : month) : date2Str(date, "M月");
    }

    private static Calendar monthCalendar(String month) {
        Calendar calendar = Calendar.getInstance();
        Date date = str2Date(month, PATTERN_YM);
        if (date != null) {
            calendar.setTime(date);
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar;
    }

    /** 日期中的日（1-31），无法解析时为 0 */
    public static int getDay(String time) {
        Date date = parseAny(time);
        return date == null ? 0 : getDayOfMonth(date.getTime());
    }

    public static int getDay(long time) {
        return getDayOfMonth(time);
    }

    public static int getDayOfMonth(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** 月份的中文写法，例“三月” */
    public static String getMonthInChinese(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return CHINESE_MONTHS[calendar.get(Calendar.MONTH)];
    }

    /** 小于 10 时补 0，例 3 → "03" */
    public static String getDoubleNumberString(int number) {
        return number < 10 && number >= 0 ? "0" + number : String.valueOf(number);
    }

    /** month 为 1-12 */
    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 相对时间：刚刚、x分钟前、x小时前（当天）、昨天 HH:mm、M月d日 HH:mm（同年）、yyyy年M月d日。
     */
    public static String getStandardDate(long time) {
        long now = System.currentTimeMillis();
        long diff = now - time;
        Date date = new Date(time);
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        if (isToday(date) && diff >= 0) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        if (isSameDay(date, yesterday.getTime())) {
            return "昨天 " + date2Str(date, "HH:mm");
        }
        if (isSameYear(date, new Date())) {
            return date2Str(date, "M月d日 HH:mm");
        }
        return date2Str(date, "yyyy年M月d日");
    }

    /* ---------------- 比较 ---------------- */

    public static boolean isToday(Date date) {
        return isSameDay(date, new Date());
    }

    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) && ca.get(Calendar.MONTH) == cb.get(Calendar.MONTH);
    }

    public static boolean isSameYear(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR);
    }

    /**
     * Epoch milliseconds (or seconds, when 10 digits), or the first matching known pattern.
     */
    private static Date parseAny(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String value = text.trim();
        if (value.matches("\\d{12,}") && (value.length() != 14 || str2Date(value, "yyyyMMddHHmmss") == null)) {
            return new Date(Long.parseLong(value));
        }
        if (value.matches("\\d{10}")) {
            return new Date(Long.parseLong(value) * 1000L);
        }
        for (String pattern : KNOWN_PATTERNS) {
            Date date = str2Date(value, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }
}
