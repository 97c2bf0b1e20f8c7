/*
 * Static logging front end that forwards each call to one shared SPLog tagged "secm" with prefix
 * "[sp]", so every message appears as "[sp] " followed by its text. Each level offers a
 * format-with-arguments form, a throwable-only form and a message-plus-throwable form.
 */
package com.garvira;

import com.garvira.comm.SPLog;

public class PLog {
    /**
     * Built once when the class loads, so tag and prefix stay fixed; output is still filtered by
     * the shared SPLog.level threshold.
     */
    private static SPLog _log = SPLog.getLog("secm").prefix("[sp]");

    public static void v(String format, Object... args) {
        _log.v(format, args);
    }

    /**
     * Passes an empty message, so the entry shows only the prefix and the stack trace.
     */
    public static void v(Throwable tr) {
        _log.v("", tr);
    }

    public static void v(String msg, Throwable tr) {
        _log.v(msg, tr);
    }

    public static void d(String format, Object... args) {
        _log.d(format, args);
    }

    public static void d(Throwable tr) {
        _log.d("", tr);
    }

    public static void d(String msg, Throwable tr) {
        _log.d(msg, tr);
    }

    public static void i(String format, Object... args) {
        _log.i(format, args);
    }

    public static void i(Throwable tr) {
        _log.i("", tr);
    }

    public static void i(String msg, Throwable tr) {
        _log.i(msg, tr);
    }

    public static void w(String format, Object... args) {
        _log.e(format, args);
    }

    public static void w(Throwable tr) {
        _log.e("", tr);
    }

    public static void w(String msg, Throwable tr) {
        _log.e(msg, tr);
    }

    public static void e(String format, Object... args) {
        _log.e(format, args);
    }

    public static void e(Throwable tr) {
        _log.e("", tr);
    }

    public static void e(String msg, Throwable tr) {
        _log.e(msg, tr);
    }
}
