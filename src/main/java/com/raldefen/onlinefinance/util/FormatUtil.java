/*
 * Turns numbers and dates into display strings: amounts with or without thousands separators,
 * distances in 米 or 公里, and dates from year, month and day. Most number formatters use
 * RoundingMode.DOWN, cutting extra digits toward zero instead of rounding. getAmountStr and
 * getAmountStrInt wrap formatNumberSplit and formatNumberSplitNoPoint and show a dash placeholder
 * for negatives.
 */
package com.raldefen.onlinefinance.util;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 数字、距离、日期格式化，小数一律向下截取
 */
public class FormatUtil {

    /**
     * Zero gives "0"; other values keep two decimals, e.g. 1234.567 gives "1,234.56" and -1.239
     * gives "-1.23".
     */
    public static String formatNumberSplit(double value) {
        String result;
        if (value == 0) {
            result = "0";
        } else {
            DecimalFormat df = new DecimalFormat("#,##0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(value);
        }
        return result;
    }

    public static String formatNumSplit2(double value) {
        String result;
        // Unlike formatNumberSplit, zero keeps two decimals.
        if (value == 0) {
            result = "0.00";
        } else {
            DecimalFormat df = new DecimalFormat("#,##0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(value);
        }
        return result;
    }

    public static String formatNumber(double value) {
        DecimalFormat df = new DecimalFormat("###0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        String result = df.format(value);
        return result;
    }


    public static String getAmountStr(double value) {
        return (value < 0) ? "——" : formatMoneySplit(value);
    }

    public static String getAmountStrInt(double value) {
        return (value < 0) ? "——" : formatNumberSplitNoPoint(value);
    }

    public static String formatMoneySplit(double value) {
        return formatNumberSplit(value);
    }

    public static String formatNumberSplitNoPoint(double value) {
        String result;
        if (value == 0) {
            result = "0";
        } else {
            // Drops the fraction: 1234.9 gives "1,234".
            DecimalFormat df = new DecimalFormat("#,###");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(value);
        }
        return result;
    }

    /**
     * 距离显示
     *
     * @param distance
     */
    public static String formatDistance(double distance) {
        String result;
        if (distance == 0) {
            result = "0米";
        } else if (distance < (800 + 100)) {
            long metres = (((long) distance / 100) + 1) * 100;
            result = metres + "米";
        } else {
            long kilometres = (((long) distance / 1000) + 1);
            result = kilometres + "公里";
        }
        return result;
    }

    public static String formatNumberSplitDecimal(double value) {
        String result;
        if (value == 0) {
            result = "0";
        } else {
            DecimalFormat df = new DecimalFormat("#");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(value);
        }
        return result;
    }

    /**
     * 格式化double，保留两位小数并去掉末尾无用的0
     *
     * @param value
     * @return
     */
    public static String formatDoubleDeleteUselessZero(double value) {
        String result = "0";
        // Anything below 0.001, negatives included, gives "0".
        if (value < 0.001) {
            return result;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        df.setRoundingMode(RoundingMode.DOWN);
        result = df.format(value);

        // Strips trailing zeros, then the dot: "2.50" becomes "2.5", "3.00" becomes "3", and
        // 0.0015 formats as "0.00" and ends as "0".
        while (result.length() > 1) {
            int point = result.length() - 1;
            char lastNum = result.charAt(point);
            if (lastNum == '.') {
                return result.substring(0, point);
            } else if (lastNum != '0') {
                return result;
            } else {
                result = result.substring(0, point);
            }
        }
        return "0";
    }

    public static String formatDouble(double value) {
        // Separators follow the device locale; with an English locale 1234.5 gives "1,234.5".
        NumberFormat nf = java.text.NumberFormat.getNumberInstance();
        nf.setMaximumFractionDigits(2);
        nf.setRoundingMode(RoundingMode.DOWN);
        String result = nf.format(value);
        return result;
    }

    public static String formatDoubleDeleteZero(double value) {
        String result;
        if (value == 0) {
            result = "0";
        } else {
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            result = df.format(value);
            // The pattern always yields two decimals, so only whole results lose them: 3.004 gives
            // "3", while 2.5 stays "2.50".
            if (result.endsWith(".0") || result.endsWith(".00")) {
                result = result.substring(0, result.indexOf("."));
            }
        }
        return result;
    }

    public static String formatDate(int year, int month, int day, String format) {
        Calendar c = new GregorianCalendar();

        // Months are zero-based and the calendar is lenient, so day 32 of month 0 becomes February
        // 1; the time of day stays at the current time.
        c.set(year, month, day);
        Date date = c.getTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);

        return simpleDateFormat.format(date);
    }

    public static double formateDouble2(double value) {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        // Grouping size 0 keeps separators out so Double.valueOf can parse: 1234.567 becomes
        // 1234.56; if parsing fails, the input is returned unchanged.
        df.setGroupingSize(0);
        df.setRoundingMode(RoundingMode.DOWN);
        try {
            value = Double.valueOf(df.format(value));
        } catch (NumberFormatException e) {

        }
        return value;
    }

    /**
     * 将传入的值截取为最多五个字符
     *
     * @param value
     * @return
     */
    public static String formateDoubleAsString(double value) {
        // Cuts Double.toString to five characters: 3.14159 gives "3.141".
        String content = "" + value;
        return content.substring(0, Math.min(5, content.length()));
    }
}
