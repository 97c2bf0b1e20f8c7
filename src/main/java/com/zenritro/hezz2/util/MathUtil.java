/*
 * Converts a Number or numeric text to int, falling back to 0 for null or unparseable text.
 */
package com.zenritro.hezz2.util;

import java.math.BigDecimal;

/**
 * 数值转换
 */
public class MathUtil {

    /**
     * 数字或数字文本转为 int（小数截去）；null 或无法转换时为 0
     */
    public static int toInteger(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // BigDecimal accepts "12.9" and "1e3", giving 12 and 1000; intValue truncates toward
            // zero.
            return new BigDecimal(value.toString().trim()).intValue();
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
