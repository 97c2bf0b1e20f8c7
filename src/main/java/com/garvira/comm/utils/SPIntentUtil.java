/*
 * Wraps three things: a lazily created main-looper Handler for posting and cancelling tasks,
 * LocalBroadcastManager for in-process broadcasts, and startActivity for opening files and
 * launching apps. Both launch paths go through startNewTask, which adds the new-task flag and
 * turns any start failure into false.
 */
package com.garvira.comm.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Main-thread posting, in-process (local) broadcasts and starting other apps.
 */
public class SPIntentUtil
{
	private static Handler mMainHandler = null;

	private static synchronized Handler mainHandler()
	{
		// Created on first use under the class lock; the looper check rebuilds the handler if the
		// field holds one bound to another looper.
		if (mMainHandler == null || mMainHandler.getLooper() != Looper.getMainLooper())
			mMainHandler = new Handler(Looper.getMainLooper());
		return mMainHandler;
	}

	public static void runOnMainThread(Runnable task, long delayMillis)
	{
		// Negative delays are clamped to 0, so the task runs as soon as the main queue reaches it.
		mainHandler().postDelayed(task, Math.max(0, delayMillis));
	}

	public static void removeMainCallbacks(Runnable task)
	{
		if (task != null) mainHandler().removeCallbacks(task);
	}

	public static void registLocalReceiver(Context context, String action, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
	}

	public static void unregistLocalReceiver(Context context, BroadcastReceiver receiver)
	{
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	public static void sendLocalBroadcast(Context context, String action, Bundle extras)
	{
		Intent intent = new Intent(action);
		if (extras != null) intent.putExtras(extras);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * Opens the file with the app that handles its type; false when none does.
	 */
	public static boolean openFile(Context context, String path)
	{
		String ext = MimeTypeMap.getFileExtensionFromUrl(path);
		String mime = "apk".equalsIgnoreCase(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), TextUtils.isEmpty(mime) ? "*/*" : mime);
		return startNewTask(context, intent);
	}

	/**
	 * Starts an installed app by package, at the given activity or else at its launcher entry.
	 */
	public static boolean loadApp(Context context, String pkgname, String clsname, Bundle extras)
	{
		Intent intent;
		// The launcher intent is null when the package is missing or has no launcher activity; an
		// explicit class name is not checked until startActivity.
		if (TextUtils.isEmpty(clsname))
			intent = context.getPackageManager().getLaunchIntentForPackage(pkgname);
		else
			intent = new Intent().setClassName(pkgname, clsname);
		if (intent == null) return false;
		if (extras != null) intent.putExtras(extras);
		return startNewTask(context, intent);
	}

	private static boolean startNewTask(Context context, Intent intent)
	{
		try
		{
			// The new-task flag lets a context that is not an activity, such as a service, start
			// the activity.
			context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return true;
		}
		catch (Exception excp)
		{
			return false;
		}
	}
}
