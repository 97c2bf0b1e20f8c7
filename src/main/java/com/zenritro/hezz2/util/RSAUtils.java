/*
 * Loads an RSA public key from PEM text and encrypts strings with it. readKey drops the dashed
 * marker lines, joins the remaining Base64 lines, decodes them as an X.509 encoded key and builds
 * a PublicKey. encrypt pads the UTF-8 bytes with PKCS#1 v1.5 and returns single-line Base64.
 */
package com.zenritro.hezz2.util;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密（RSA/ECB/PKCS1Padding，结果为不换行的 Base64）
 */
public class RSAUtils {

    /**
     * 读取 PEM 格式（-----BEGIN PUBLIC KEY-----，X.509）的公钥
     */
    public static PublicKey readKey(InputStream in) throws Exception {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Any line starting with dashes is skipped, so the BEGIN and END markers are
                // dropped while body lines are trimmed and joined.
                if (!line.startsWith("-----")) {
                    sb.append(line.trim());
                }
            }
        } finally {
            // Closes the reader, and with it the caller's stream, even on failure.
            reader.close();
        }
        byte[] der = Base64.decode(sb.toString(), Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static String encrypt(PublicKey key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // The plaintext must fit in one RSA block; with a 2048-bit key and this padding that is
        // 256 - 11 = 245 bytes, and longer input makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
