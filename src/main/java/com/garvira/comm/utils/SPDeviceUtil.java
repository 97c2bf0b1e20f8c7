/*
 * Gathers device facts for reporting. The device id is cached in a static field after the first
 * call that passes a context, the OS and model values come from Build, and the root check looks
 * for an su binary at fixed paths.
 */
package com.garvira.comm.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SPDeviceUtil
{
	private static String mDevID = null;

	/**
	 * devid, os, os_version, model and product, as a fresh map each call. The devid is worked out
	 * from the Android id once a context is given; before that it is "".
	 */
	public static Map<String, String> getDeviceInfo(Context context)
	{
		// The id is computed at most once per process from the Android id, manufacturer and model,
		// so contexts passed later never change it.
		if (mDevID == null && context != null)
		{
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			mDevID = SPStringUtil.md5(SPStringUtil.opt(androidId) + Build.MANUFACTURER + Build.MODEL);
		}
		Map<String, String> info = new HashMap<String, String>();
		info.put("devid", SPStringUtil.opt(mDevID));
		info.put("os", "Android");
		info.put("os_version", Build.VERSION.RELEASE);
		info.put("model", Build.MODEL);
		info.put("product", Build.PRODUCT);
		return info;
	}

	public static boolean isRooted()
	{
		for (String su : new String[] {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su"})
		{
			if (new File(su).exists()) return true;
		}
		return false;
	}
}
