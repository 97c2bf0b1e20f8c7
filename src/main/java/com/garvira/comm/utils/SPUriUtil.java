package com.garvira.comm.utils;

import android.text.TextUtils;

import java.net.URL;

public class SPUriUtil
{
	/**
	 * Text without a scheme is read as https, so "vpn.example:4433" gives host and port; null when
	 * it is no URL at all.
	 */
	public static URL parseURL(String text)
	{
		if (TextUtils.isEmpty(text)) return null;
		text = text.trim();
		try
		{
			return new URL(text.contains("://") ? text : "https://" + text);
		}
		catch (Exception excp)
		{
			return null;
		}
	}
}
