/*
 * Turns epoch-millisecond times into display strings for chat lists and message views, in local
 * time from the default Calendar. formatTime(String,long) builds fixed layouts by hand from
 * Calendar fields, and getCurrentTime, getTimeFormat and the relative formatters all use it for
 * their date or clock part. The relative formatters compare a time with now to choose a label for
 * today, yesterday, this week, this year or older. getTodayBegin and getYearBegin supply the
 * midnight and start-of-year bounds used by formatTime(Date) and getDatePattern2. The static
 * calendar field is shared scratch state that several methods overwrite before reading, so nothing
 * carries over between calls.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 时间工具类
 */
public class TimeUtils {

    /**
     * Scratch Calendar reassigned by formatTime(Date), formatTime(long), formatTimeDetail,
     * getCircleData and getCircleTime; each sets it to the time being formatted before reading any
     * field.
     */
    private static Calendar calendar;

    /**
     * 将当前时间按格式转换成字串
     *
     * @param pat format
     * @return String
     */
    public static String getCurrentTime(String pat) {
        // Passes the current clock to formatTime, so the result follows that method's layout for
        // pat; FORMAT6 at 9:05 gives "09:05".
        return formatTime(pat, System.currentTimeMillis());
    }

    /**
     * The FORMAT constants are only keys compared with equals in formatTime(String,long); their
     * letters never reach SimpleDateFormat, so each layout is whatever that method builds for the
     * key.
     */
    public static final String FORMAT1 = "YYYY-MM-DD hh:mm:ss";

    public static final String FORMAT2 = "YY/MM/DD hh:mm:ss";

    public static final String FORMAT3 = "YYYY-MM-DD";

    public static final String FORMAT4 = "YY/MM/DD";

    public static final String FORMAT5 = "hh:mm:ss";

    public static final String FORMAT6 = "hh:mm";

    public static final String FORMAT7 = "YY/MM/DD hh:mm";

    public static final String FORMAT8 = "YYYY-MM-DD hh:mm";

    public static final String FORMAT9 = "MM-DD";

    public static final String FORMAT10 = "MM/DD";

    public static final String FORMAT11 = "MM-DD hh:mm:ss";

    public static final String FORMAT12 = "MM-DD hh:mm";

    public static final String FORMAT13 = "MM/DD hh:mm:ss";

    public static final String FORMAT14 = "MM/DD hh:mm";

    public static final String FORMAT15 = "YYYY/MM/DD hh:mm:ss";

    public static final String FORMAT16 = "YYYYMMDDhhmmss";

    public static final String FORMAT17 = "YYYY.MM.DD";

    /**
     * @param pat  format
     * @param time
     * @return String
     */
    public static String getTimeFormat(String pat, long time) {
        // Same result as formatTime(pat, time); the relative formatters call through this name.
        return formatTime(pat, time);
    }

    /**
     * Reads each field once from a Calendar set to time in the default time zone, zero-pads month,
     * day, hour, minute and second to two digits, then joins them in the order the matched key
     * needs; pat must not be null, because pat.equals is called on it.
     */
    public static String formatTime(String pat, long time) {

        StringBuffer sb = new StringBuffer();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        final int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to print January as 01.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        // Calendar.HOUR_OF_DAY is the 24-hour field with range 0–23, so 13:05 prints "13:05" and
        // 12:30 prints "12:30".
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        // Pads single digits only: 7 becomes "07", while 12 stays "12".
        String smonth = month < 10 ? "0" + month : "" + month;
        String sday = day < 10 ? "0" + day : "" + day;
        String shours = hours < 10 ? "0" + hours : "" + hours;
        String smin = min < 10 ? "0" + min : "" + min;
        String ssec = sec < 10 ? "0" + sec : "" + sec;
        if (pat.equals(FORMAT2)) {
            // The short year is year % 100, so a year ending in 24 prints as 24.
            sb.append(year % 100).append("/").append(smonth).append("/")
                    .append(sday).append(" ").append(shours).append(":")
                    .append(smin).append(":").append(ssec);
        } else if (pat.equals(FORMAT3)) {
            sb.append(year).append("-").append(smonth).append("-").append(sday);
        } else if (pat.equals(FORMAT4)) {
            sb.append(year % 100).append("/").append(smonth).append("/")
                    .append(sday);
        } else if (pat.equals(FORMAT5)) {
            sb.append(shours).append(":").append(smin).append(":").append(ssec);
        } else if (pat.equals(FORMAT6)) {
            // The relative formatters use this layout for their clock part; 9:05 gives "09:05".
            sb.append(shours).append(":").append(smin);
        } else if (pat.equals(FORMAT7)) {
            sb.append(year % 100).append("/").append(smonth).append("/")
                    .append(sday).append(" ").append(shours).append(":")
                    .append(smin);
        } else if (pat.equals(FORMAT8)) {
            sb.append(year).append("-").append(smonth).append("-").append(sday)
                    .append(" ").append(shours).append(":").append(smin);
        } else if (pat.equals(FORMAT9)) {
            sb.append(smonth).append("-").append(sday);
        } else if (pat.equals(FORMAT10)) {
            sb.append(smonth).append("/").append(sday);
        } else if (pat.equals(FORMAT11)) {
            sb.append(smonth).append("-").append(sday).append(" ").append(shours)
                    .append(":").append(smin).append(":").append(ssec);
        } else if (pat.equals(FORMAT12)) {
            sb.append(smonth).append("-").append(sday).append(" ").append(shours)
                    .append(":").append(smin);
        } else if (pat.equals(FORMAT13)) {
            sb.append(smonth).append("/").append(sday).append(" ").append(shours)
                    .append(":").append(smin).append(":").append(ssec);
        } else if (pat.equals(FORMAT14)) {
            sb.append(smonth).append("/").append(sday).append(" ").append(shours)
                    .append(":").append(smin);
        } else if (pat.equals(FORMAT15)) {
            sb.append(year).append("/").append(smonth).append("/")
                    .append(sday).append(" ").append(shours).append(":")
                    .append(smin).append(":").append(ssec);
        }else if (pat.equals(FORMAT17)) {
            sb.append(year).append(".").append(smonth).append(".")
                    .append(sday);
        }else {
            // FORMAT1 and any key with no branch above land here, giving four-digit year, dashes,
            // then hours, minutes and seconds.
            sb.append(year).append("-").append(smonth).append("-").append(sday)
                    .append(" ").append(shours).append(":").append(smin)
                    .append(":").append(ssec);
        }
        return sb.toString();
    }

    /**
     * 格式化短消息显示
     */
    public static String formatTime(Date sDate) {
        // Chooses a label by where the time falls relative to now: today gets a period word plus
        // clock, the 24 hours before midnight get 昨天 plus clock, other days of this week a weekday
        // label plus clock, other days this year MM-DD hh:mm, and older ones the four-digit-year
        // layout; sDate must not be null.
        String valTime = "";
        // Today and yesterday are measured from local midnight.
        long todayBegin = getTodayBegin(Calendar.getInstance());
        // Today is the half-open range from midnight up to but not including midnight + 86400000
        // ms, so later times, tomorrow included, skip this branch and the next.
        if (sDate.getTime() >= todayBegin && sDate.getTime() < todayBegin + 86400000l) {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(sDate.getTime());
            // Hours 7–11 get 上午 with a trailing space, 12–18 下午 and 19–23 晚上 without one, and 0–6
            // 凌晨 with one; 15:20 gives "下午15:20" and 08:05 gives "上午 08:05".
            if (calendar.get(Calendar.HOUR_OF_DAY) < 12
                    && calendar.get(Calendar.HOUR_OF_DAY) > 6) {
                valTime = valTime + "上午 ";
            }
            else if (calendar.get(Calendar.HOUR_OF_DAY) >= 12
                    && calendar.get(Calendar.HOUR_OF_DAY) < 19) {
                valTime = valTime + "下午";
            }
            else if (calendar.get(Calendar.HOUR_OF_DAY) >= 19
                    && calendar.get(Calendar.HOUR_OF_DAY) < 24) {
                valTime = valTime + "晚上";
            }
            else {
                valTime = valTime + "凌晨 ";
            }
            valTime = valTime + getTimeFormat(TimeUtils.FORMAT6, sDate.getTime());

        }
        else if (sDate.getTime() >= todayBegin - 86400000l && sDate.getTime() < todayBegin) {
            // Yesterday is the 86400000 ms before today's midnight, so 23:59 on the previous day
            // gives "昨天 23:59".
            valTime = "昨天 " + getTimeFormat(TimeUtils.FORMAT6, sDate.getTime());
        }
        else {
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(sDate.getTime());
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            // Matching WEEK_OF_YEAR and YEAR means the current week, whose boundaries follow the
            // default locale's first day of week; today and yesterday are already handled, so this
            // catches the other days of the week, later ones included.
            if (calendar.get(Calendar.WEEK_OF_YEAR) == now
                    .get(Calendar.WEEK_OF_YEAR)
                    && calendar.get(Calendar.YEAR) == now
                    .get(Calendar.YEAR)) {
                valTime = getWeek(calendar.get(Calendar.DAY_OF_WEEK))
                        + getTimeFormat(TimeUtils.FORMAT6, sDate.getTime());
            }
            else {
                // Same year but another week gives FORMAT12, such as "03-05 15:20"; any other year
                // adds the four-digit year through FORMAT8.
                if (calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    valTime = getTimeFormat(TimeUtils.FORMAT12, sDate.getTime());
                }
                else {
                    valTime = getTimeFormat(TimeUtils.FORMAT8, sDate.getTime());
                }
            }

        }
        return valTime;
    }

    /**
     * 将星期整型转换成字符串
     */
    private static String getWeek(int param) {
        // Maps Calendar.DAY_OF_WEEK, where 1 is Sunday and 7 is Saturday, to a label with a
        // trailing space so callers can append the clock directly; any other value yields the
        // empty string.
        String week = "";
        switch (param) {
            case 1:
                week = "周日 ";
                break;
            case 2:
                week = "周一 ";
                break;
            case 3:
                week = "周二 ";
                break;
            case 4:
                week = "周三 ";
                break;
            case 5:
                week = "周四 ";
                break;
            case 6:
                week = "周五 ";
                break;
            case 7:
                week = "周六 ";
                break;
            default:
                break;
        }
        return week;
    }

    public static String getCircleData(long time) {
        // Builds a two-digit month and day with Chinese unit suffixes, so month 3 day 5 gives
        // "03月05日"; the result stays null only if the try block throws, since the empty catch
        // swallows it.
        String value = null;
        try {
            StringBuilder sb = new StringBuilder();
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (month <= 9) {
                sb.append("0");
            }
            sb.append(month).append("月");
            if (day <= 9) {
                sb.append("0");
            }
            sb.append(day).append("日");
            value = sb.toString();
        } catch (Exception e) {
        }
        return value;
    }

    public static String getCircleTime(long time) {
        // Same padding for the 24-hour clock, so 9:05 gives "09:05"; null only if the try block
        // throws.
        String value = null;
        try {
            StringBuilder sb = new StringBuilder();
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            if (hour <= 9) sb.append("0");
            sb.append(hour).append(":");
            if (minute <= 9) sb.append("0");
            sb.append(minute);
            value = sb.toString();
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * 格式化短消息显示
     */
    public static String formatTime(long sDate) {
        // Unlike formatTime(Date), this compares calendar year, month and day fields rather than
        // millisecond ranges, and only the same-day branch keeps the period word and clock.
        // Yesterday gives "昨天  " with two spaces, this week a weekday label alone, this year MM/DD
        // and older years YY/MM/DD.
        String valTime = "";
        // This local calendar holds now and shadows the static field, which is why the message
        // time is written through TimeUtils.calendar.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        TimeUtils.calendar = Calendar.getInstance();
        TimeUtils.calendar.setTimeInMillis(sDate);
        // Periods are 7–11 上午, 12–18 下午, 19–23 晚上 and 0–6 凌晨, each followed by one space.
        if (TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) < 12 &&
                TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) > 6) {
            valTime = valTime + "上午 ";
        } else if (TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) >= 12 &&
                TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) < 19) {
            valTime = valTime + "下午 ";
        } else if (TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) >= 19 &&
                TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) < 24) {
            valTime = valTime + "晚上 ";
        } else {
            valTime = valTime + "凌晨 ";
        }

        if (calendar.get(Calendar.YEAR) == TimeUtils.calendar.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == TimeUtils.calendar.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == TimeUtils.calendar.get(Calendar.DAY_OF_MONTH)) {
            valTime = valTime + getTimeFormat(TimeUtils.FORMAT6, sDate);
        } else {
            Calendar yesterday = Calendar.getInstance();
            // Yesterday is taken as now minus 24 hours and matched by its calendar date, so at
            // 10:00 any time on the previous calendar day matches.
            yesterday.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
            if (yesterday.get(Calendar.YEAR) == TimeUtils.calendar.get(Calendar.YEAR) &&
                    yesterday.get(Calendar.MONTH) == TimeUtils.calendar.get(Calendar.MONTH) &&
                    yesterday.get(Calendar.DAY_OF_MONTH) == TimeUtils.calendar.get(Calendar.DAY_OF_MONTH)) {
                // This assignment replaces the period prefix instead of appending to it, so no
                // clock time appears.
                valTime = "昨天  ";
            } else {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                if (TimeUtils.calendar.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR) &&
                        TimeUtils.calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    valTime = getWeek(TimeUtils.calendar.get(Calendar.DAY_OF_WEEK));
                } else {
                    if (TimeUtils.calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        // Same year gives a label such as "03/05"; another year gives the YY/MM/DD
                        // layout.
                        valTime = getTimeFormat(TimeUtils.FORMAT10, sDate);
                    } else {
                        valTime = getTimeFormat(TimeUtils.FORMAT4, sDate);
                    }
                }
            }
        }
        return valTime;
    }

    /**
     * Like formatTime(long), but every branch keeps the period word and time after the day label.
     * Example: "昨天  下午 15:20" or "03/05 下午 15:20".
     */
    public static String formatTimeDetail(long sDate) {
        String valTime = "";
        String valSnippet = "";
        // Shadowing works as in formatTime(long): the local calendar holds now, and the static one
        // holds the message time.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        TimeUtils.calendar = Calendar.getInstance();
        TimeUtils.calendar.setTimeInMillis(sDate);

        // Here 19–23 map to 下午 and 0–6 to 上午, so the only period words are 上午 and 下午; 21:00 gives
        // "下午 21:00" and 05:30 gives "上午 05:30".
        if (TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) < 12 &&
                TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) > 6) {
            valTime = "上午 ";
        } else if (TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) >= 12 &&
                TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) < 19) {
            valTime = "下午 ";
        } else if (TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) >= 19 &&
                TimeUtils.calendar.get(Calendar.HOUR_OF_DAY) < 24) {
            valTime = "下午 ";
        } else {
            valTime = "上午 ";
        }

        if (calendar.get(Calendar.YEAR) == TimeUtils.calendar.get(Calendar.YEAR) &&
                calendar.get(Calendar.MONTH) == TimeUtils.calendar.get(Calendar.MONTH) &&
                calendar.get(Calendar.DAY_OF_MONTH) == TimeUtils.calendar.get(Calendar.DAY_OF_MONTH)) {
            // Today gets only the period and clock, such as "上午 09:05".
            valTime = valTime + getTimeFormat(TimeUtils.FORMAT6, sDate);
        } else {
            Calendar yesterday = Calendar.getInstance();
            yesterday.setTimeInMillis(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
            if (yesterday.get(Calendar.YEAR) == TimeUtils.calendar.get(Calendar.YEAR) &&
                    yesterday.get(Calendar.MONTH) == TimeUtils.calendar.get(Calendar.MONTH) &&
                    yesterday.get(Calendar.DAY_OF_MONTH) == TimeUtils.calendar.get(Calendar.DAY_OF_MONTH)) {
                valSnippet = "昨天  ";
                valTime = valSnippet + valTime + getTimeFormat(TimeUtils.FORMAT6, sDate);

            } else {
                Calendar now = Calendar.getInstance();
                now.setTimeInMillis(System.currentTimeMillis());
                if (TimeUtils.calendar.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR) &&
                        TimeUtils.calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                    // Same week gives weekday label, period and clock, such as "周三 下午 15:20".
                    valTime = getWeek(TimeUtils.calendar.get(Calendar.DAY_OF_WEEK)) + valTime + getTimeFormat(TimeUtils.FORMAT6, sDate);
                } else {
                    if (TimeUtils.calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                        valSnippet = getTimeFormat(TimeUtils.FORMAT10, sDate);
                        valTime = valSnippet + " " + valTime + getTimeFormat(TimeUtils.FORMAT6, sDate);
                    } else {
                        valSnippet = getTimeFormat(TimeUtils.FORMAT4, sDate);
                        // Another year gives the YY/MM/DD prefix, a space, then period and clock.
                        valTime = valSnippet + " " + valTime + getTimeFormat(TimeUtils.FORMAT6, sDate);
                    }
                }
            }
        }
        return valTime;
    }

    /**
     * 得到某日的开始时间
     */
    public static long getTodayBegin(final Calendar cal) {
        // Copies only year, month and day into a new GregorianCalendar, which sets hour, minute,
        // second and millisecond to zero, so the result is midnight of cal's date in the default
        // time zone.
        Calendar calendar = new GregorianCalendar(cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        return calendar.getTimeInMillis();
    }

    /**
     * 得到某年的开始时间
     */
    public static long getYearBegin(final Calendar cal) {
        // Month 0 is January, so this is 00:00 on the first day of cal's year; getDatePattern2
        // treats any time at or after it as this year.
        Calendar calendar = new GregorianCalendar(cal.get(Calendar.YEAR), 0, 1,
                0, 0);

        return calendar.getTimeInMillis();
    }

    //***********************新的信息列表历史时间取值**************************//

    /**
     * 获得时间 HH:mm、昨天 HH:mm、MM-dd HH:mm 或 yyyy-MM-dd HH:mm
     */
    public static String getPrettyDatePattern(final String originalTimeString) {
        // Input is epoch milliseconds as a decimal string; null or empty input skips parsing, and
        // non-numeric input makes Long.valueOf throw into the empty catch, so both return the
        // empty string.
        String timeString = "";
        if (!TextUtils.isEmpty(originalTimeString)) {
            try {
                Date dateOriginal = new Date(Long.valueOf(originalTimeString));
                // SimpleDateFormat treats the Chinese characters as literal text because only
                // ASCII letters are pattern letters, so yesterday at 8:05 gives "昨天 08:05".
                SimpleDateFormat sdf = new SimpleDateFormat(
                        getDatePattern2(dateOriginal.getTime()));
                timeString = sdf.format(dateOriginal);
            } catch (Exception e) {
            }
        }

        return timeString;
    }

    public static String getDatePattern2(long time) {
        // Today's midnight and the start of the year both come from one Calendar snapshot, so both
        // bounds refer to the same moment.
        final Calendar now = Calendar.getInstance();
        final long todayBegin = getTodayBegin(now);
        final long yearBegin = getYearBegin(now);
        return getDatePattern2(yearBegin, todayBegin, time, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.DAY_OF_WEEK));
    }

    public static String getDatePattern2(final long yearBegin, final long todayBegin,
                                         long time, int nowHourOfDay, int nowDayOfWeek) {

        // Checks run from the narrowest range outward: today, the 24 hours before midnight, the
        // rest of this year, then older. Times after today, tomorrow included, land in the
        // this-year branch and get MM-dd HH:mm.
        if (time >= todayBegin && time < todayBegin + 24 * 60 * 60 * 1000) {
            return String.format("HH:mm");
        } else if (time >= todayBegin - 24 * 60 * 60 * 1000 && time < todayBegin) {
            return String.format("昨天 HH:mm");
        } else if (time >= yearBegin) {
            return "MM-dd HH:mm";
        } else {
            return "yyyy-MM-dd HH:mm";
        }
    }
}
