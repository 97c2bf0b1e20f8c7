/*
 * Two null-tolerant string helpers: one maps null to "", the other treats null, empty and
 * whitespace-only text as empty.
 */
package com.zenritro.hezz2.util;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * null 转为空串
     */
    public static String fixNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * null、空串或全是空白
     */
    public static boolean isEmptyString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
