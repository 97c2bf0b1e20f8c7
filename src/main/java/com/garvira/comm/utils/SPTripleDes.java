/*
 * Symmetric string encryption with Triple DES in CBC mode and PKCS5 padding, output as Base64
 * without line breaks; decrypt reverses encrypt. Both derive the same 24-byte key from PASSW and
 * use the fixed IV, so the two methods must stay in step. Empty input or any failure returns the
 * input unchanged.
 */
package com.garvira.comm.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SPTripleDes
{
	// 占位值，需替换为实际的IV与密钥
	private static final byte[] IV = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
	private static final byte[] PASSW = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * 加密方法，IV，PASSW需要对应加密方法
	 */
	@SuppressLint("TrulyRandom")
	public static String encrypt(String str)
	{
		if(!TextUtils.isEmpty(str))
			try
			{
				// MD5 yields 16 bytes. copyOf pads them to 24, and the loop copies bytes 0..7 into
				// 16..23, forming a two-key DESede key laid out K1, K2, K1.
				byte[] key = Arrays.copyOf(MessageDigest.getInstance("md5").digest(PASSW), 24);
				for (int j = 0, k = 16; j < 8;)
				{
					key[k++] = key[j++];
				}

				SecretKeySpec sks = new SecretKeySpec(key, "DESede");
				IvParameterSpec iv = new IvParameterSpec(IV);

				Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, sks, iv);
				// Text is encoded as UTF-8 before encryption, matching the UTF-8 decoding in
				// decrypt.
				byte[] enData = cipher.doFinal(str.getBytes("UTF-8"));
				return Base64.encodeToString(enData, Base64.NO_WRAP);
			}
			catch (Exception excp)
			{
			}
		return str;
	}

	/**
	 * 解密方法，IV，PASSW需要对应解密函数
	 */
	public static String decrypt(String str)
	{
		if(!TextUtils.isEmpty(str))
			try
			{
				byte[] key = Arrays.copyOf(MessageDigest.getInstance("md5").digest(PASSW), 24);
				for (int j = 0, k = 16; j < 8;)
				{
					key[k++] = key[j++];
				}

				SecretKeySpec sks = new SecretKeySpec(key, "DESede");
				IvParameterSpec iv = new IvParameterSpec(IV);

				Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, sks, iv);
				// NO_WRAP matches the encoding from encrypt. Malformed Base64 or a mismatched key
				// makes the call throw, and the ciphertext is returned unchanged.
				byte[] byteMi = Base64.decode(str, Base64.NO_WRAP);
				byte[] plaintext = cipher.doFinal(byteMi);
				return new String(plaintext, "UTF-8");
			}
			catch (Exception excp)
			{
			}
		return str;
	}

}
