package com.belvoria.util.log.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一条日志：时间、标签、内容、类型
 */
public class LogBean {

    /** 与 Logs.LOG_TYPE_COMMON 相同 */
    public static final int TYPE_COMMON = 0x0101;

    private final long time;
    private final String tag;
    private final String message;
    private final int type;

    public LogBean(String tag, String message) {
        this(tag, message, TYPE_COMMON);
    }

    public LogBean(String tag, String message, int type) {
        this.time = System.currentTimeMillis();
        this.tag = tag;
        this.message = message;
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public String getTag() {
        return tag;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date(time));
        return date + " [" + Integer.toHexString(type) + "] " + tag + ": " + message;
    }
}
