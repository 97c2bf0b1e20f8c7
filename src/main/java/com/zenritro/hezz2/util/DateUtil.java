/*
 * Thin wrappers over SimpleDateFormat with Locale.CHINA, each building a fresh formatter per call,
 * plus a process-wide double-click throttle kept in lastClickTime.
 */
package com.zenritro.hezz2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化与解析
 */
public class DateUtil {

    /**
     * Time of the last accepted click, shared by every caller and guarded by the class lock.
     */
    private static long lastClickTime;

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // A new formatter on each call means no formatter instance is shared between threads.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(long millis, String pattern) {
        return formatDate(new Date(millis), pattern);
    }

    /**
     * 解析失败或为空时返回 null
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static long stringToLong(String text, String pattern) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        // Unlike parseDate, a failure surfaces as ParseException instead of null.
        return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
    }

    /**
     * 防重复点击：距上次点击不足 500 毫秒时返回 true
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // time >= lastClickTime makes a clock set backwards count as a new click. With last at
        // 1000, a click at 1300 returns true and leaves last unchanged; a click at 1600 returns
        // false and becomes the new last.
        if (time - lastClickTime < 500 && time >= lastClickTime) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
