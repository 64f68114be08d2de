/*
 * Collects helpers used by the pointing code: session id generation, string joining, a network
 * check, time formatting, stream reading, and a blank test that also counts the text "null" as
 * empty.
 */
package com.raldefen.onlinefinance.data_point.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raldefen.onlinefinance.data_point.bean.PointingBatch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Random;

/**
 * 该类为常用的工具类
 */

public class CommonUtil {


    /**
     * 生成一个Session的ID
     */
    public static String generateSessionId() {
        // The id is the current millisecond count followed by six random digits, so a 13-digit
        // time gives a 19-character id.
        long currentTimeMillis = System.currentTimeMillis();
        String randomDigits = randomDigits(6);
        return currentTimeMillis + randomDigits;
    }

    /**
     * 返回长度是len的随机数字字符串.
     *
     * @param len 字符串的长度
     */
    public static String randomDigits(int len) {
        // Each step appends one digit from 0 to 9; a len of 0 or less returns "".
        Random random = new Random();
        String result = "";
        for (int i = 0; i < len; i++) {
            result = result + random.nextInt(10);
        }
        return result;
    }


    /**
     * Concatenate a collection of string.
     */
    public static String joinStrings(Collection<String> datas,
                                     String seperator) {
        // The separator goes only between items: ["a","b","c"] with "," gives "a,b,c". Null or
        // empty input gives "".
        StringBuilder sb = new StringBuilder();
        if (null != datas && datas.size() > 0) {
            int i = 0;
            for (String item : datas) {
                sb.append(item);
                ++i;
                if (i < datas.size()) {
                    sb.append(seperator);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Uses the same joining rule as joinStrings, applied to each batch's name.
     */
    public static String joinBatchNames(Collection<PointingBatch> datas, String seperator) {
        StringBuilder sb = new StringBuilder();
        if (null != datas && datas.size() > 0) {
            int i = 0;
            for (PointingBatch item : datas) {
                sb.append(item.getBatchName());
                ++i;
                if (i < datas.size()) {
                    sb.append(seperator);
                }
            }
        }
        return sb.toString();
    }

    /**
     * 检测是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns false when no ConnectivityManager is available or there is no active network;
        // otherwise the active network's isAvailable decides.
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            result = false;
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                result = info.isAvailable();
            }
        }
        return result;
    }

    /**
     * 将时间戳转为字符串
     *
     * @param format 格式化字符串
     * @return 字符串
     */
    public static String formatTime(long time, String format) {
        // Creates a new SimpleDateFormat on each call, using the default locale and time zone.
        return new SimpleDateFormat(format).format(new Date(time));
    }

    /**
     * readLine drops line terminators, so lines are joined with nothing between them. The stream
     * is closed in every case. A read error is printed and rethrown, while a close error is only
     * printed.
     */
    public static String readStream(InputStream stream) throws IOException {
        InputStreamReader reader = new InputStreamReader(stream);
        StringBuilder sb = new StringBuilder();
        BufferedReader bReader = new BufferedReader(reader);
        String line = "";
        try {
            while ((line = bReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 判断字符串是否为空字符串（包括"null"）
     */
    public static boolean isEmpty(String str) {
        // Whitespace-only text and "null" with any surrounding whitespace, such as " null ", count
        // as empty; "NULL" does not.
        return str == null || str.trim().equals("") || str.trim().equals("null");
    }
}
