/*
 * Checks ID numbers in two shapes. Fifteen digits pass if positions 6–11, with "19" prefixed, form
 * a valid date. Eighteen characters must be 17 digits plus a digit or X, with a valid date at
 * positions 6–13 and a matching check character. isDate is strict and rejects future dates and
 * those before 18000101.
 */
package com.zenritro.hezz2.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 居民身份证号码校验
 */
public class IDCardUtil {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * 18 位：出生日期与校验码；15 位：全数字且出生日期有效
     */
    public static boolean validateCard(String idCard) {
        if (idCard == null) {
            return false;
        }
        // Trimming and upper-casing let a trailing lowercase x match.
        String id = idCard.trim().toUpperCase(Locale.US);
        if (id.matches("\\d{15}")) {
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dX]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The weighted sum of the first 17 digits, modulo 11, indexes CHECK_CODES; a remainder of
        // 0 expects '1' and a remainder of 2 expects 'X'.
        return CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects day 30 in month 02 instead of rolling it into the next month.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // Plain string comparison works because the input is always eight digits.
            return !date.after(new Date()) && yyyyMMdd.compareTo("18000101") >= 0;
        } catch (ParseException e) {
            return false;
        }
    }
}
