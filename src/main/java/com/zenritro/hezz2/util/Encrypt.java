/*
 * Hashes UTF-8 text with the named MessageDigest algorithm and returns lowercase hex, two
 * characters per digest byte.
 */
package com.zenritro.hezz2.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要加密
 */
public class Encrypt {

    /**
     * 以 algorithm（如 "SHA-1"、"MD5"）计算 UTF-8 文本的摘要，返回小写十六进制串
     */
    public static String encrypt(String text, String algorithm) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Splits each byte into its high and low nibbles; masking with 0xF drops sign
                // extension, so byte -85 becomes "ab".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }
}
