/*
 * Emptiness checks; isNullOrEmptyOrZero also counts blank text and any text that parses to numeric
 * zero.
 */
package com.zenritro.hezz2.util;

/**
 * 字符串判空
 */
public class Strings {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * 为空，或是数值 0（如 "0"、"0.0"）
     */
    public static boolean isNullOrEmptyOrZero(String s) {
        if (isNullOrEmpty(s) || s.trim().length() == 0) {
            return true;
        }
        try {
            // Accepts "0", "0.00" and "-0"; non-numeric text such as "abc" returns false.
            return Double.parseDouble(s.trim()) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
