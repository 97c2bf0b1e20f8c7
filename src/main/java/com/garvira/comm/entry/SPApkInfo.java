/*
 * Plain holder whose text fields start empty and whose icon stays null until filled in.
 */
package com.garvira.comm.entry;

import android.graphics.drawable.Drawable;

/**
 * Label, icon and package of an apk file, read by SPFileUtil.loadApkInfo.
 */
public class SPApkInfo {
	public String apkpath = "";
	public String pkgname = "";
	public String appname = "";
	public Drawable icon = null;
	public CharSequence desc = "";
}
