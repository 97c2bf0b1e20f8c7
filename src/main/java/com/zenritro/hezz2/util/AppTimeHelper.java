/*
 * Keeps app time aligned with the server. A process-wide singleton stores one offset between the
 * server clock and the device clock. setTime records that offset, and every later read adds it to
 * the device clock.
 */
package com.zenritro.hezz2.util;

import java.util.Date;
import java.util.Locale;

/**
 * 应用时间：以服务器时间为准，保存服务器时间与本机时间之差
 */
public class AppTimeHelper {

    private static final AppTimeHelper instance = new AppTimeHelper();

    /**
     * volatile so that a setTime on one thread is seen by readers on others. Before any setTime it
     * is 0, and app time equals device time.
     */
    private volatile long offset;

    public static AppTimeHelper get() {
        return instance;
    }

    /**
     * 设定服务器时间（毫秒）
     */
    public void setTime(long serverTime) {
        // For example, a server time of 1,000,500 while the device reads 1,000,000 gives an offset
        // of 500, so later reads run 500 ms ahead of the device clock.
        offset = serverTime - System.currentTimeMillis();
    }

    public long nowInMillis() {
        return System.currentTimeMillis() + offset;
    }

    public Date now() {
        return new Date(nowInMillis());
    }

    /**
     * 毫秒时长转为 mm:ss
     */
    public static String long2String(long time) {
        // Integer division drops the sub-second part: 125,999 ms becomes 125 s, shown as "02:05".
        // Minutes are not capped at 59, so 3,600,000 ms shows "60:00"; Locale.US keeps the digits
        // ASCII.
        long seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
