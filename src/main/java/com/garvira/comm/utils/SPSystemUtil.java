/*
 * Android process and thread helpers. Covers main-thread detection, quiet sleeping and thread
 * shutdown, permission checks, and foreground-task and process-name lookups. killProcess makes
 * several independent attempts to end a process by pid or by name. The APK build time is read from
 * its classes.dex entry. Almost every call swallows exceptions and returns a neutral default.
 */
package com.garvira.comm.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.garvira.comm.app.SPApplication;

import java.io.DataOutputStream;
import java.util.List;
import java.util.zip.ZipFile;

public class SPSystemUtil
{
	public static boolean isRunInMainThread()
	{
		// Compares the current thread id with the main Looper's thread;
		// SPNetUtil.networkOnMainThreadException relies on this.
		return Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId();
	}

	public static void sleepEx(long mills)
	{
		try
		{
			Thread.sleep(mills);
		}
		catch (Exception excp)
		{
		}
	}

	public static void stopAndWaitThread(Thread th, long timeouts)
	{
		try
		{
			th.interrupt();
			// Interrupts first, so a sleeping or waiting thread wakes, then waits at most timeouts
			// ms; it returns whether or not the thread ended.
			th.join(timeouts);
		}
		catch (Exception excp)
		{
		}
	}

	public static boolean hasPermission(Context context, String perm)
	{
		return (context.checkCallingOrSelfPermission(perm) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean hasPermissions(Context context, String... perm)
	{
		boolean res = true;
		// Checks every permission without stopping early; the result is true only if all are
		// granted, and true for an empty list.
		for (String pm : perm)
			if (!hasPermission(context, pm))
				res = false;
		return res;
	}

	/**
	 * 判断程序是否在后台运行
	 */
	public static boolean isApplicationBroughtToBackground(final Context context)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Looks only at the single top task; returns false when the list is empty.
		return (!tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(SPApplication.getPkgName(context)));
	}

	//@formatter:off
	public static String getProcessName(Context context)
	{
		try
		{
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Finds this process's pid in the running list; returns "" if it is absent or the
			// lookup fails.
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses())
				if (appProcess.pid == pid)
					return appProcess.processName;
		}
		catch (Exception e)
		{}
		return "";
	}
	//@formatter:on

	public static void killProcess(Context context, int pid, String pName)
	{
		// Each termination step runs independently, so a failure in one does not stop the next.
		// pid <= 0 skips the pid-based steps, and an empty pName skips the name-based ones.
		if (pid > 0)
		{
			try
			{
				android.os.Process.killProcess(pid);
			}
			catch (Throwable th)
			{
			}
			try
			{
				Runtime.getRuntime().exec("su adb shell kill -9 " + pid);
			}
			catch (Throwable th)
			{
			}
		}

		if (!TextUtils.isEmpty(pName))
		{
			try
			{
				((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(pName);
			}
			catch (Throwable th)
			{
			}
			try
			{
				Runtime.getRuntime().exec("su adb shell killall " + pName);
			}
			catch (Throwable th)
			{
			}
			try
			{
				Process process = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(process.getOutputStream());
				os.writeBytes("adb shell\n");
				os.flush();
				os.writeBytes("am force-stop " + pName + "\n");
				os.flush();
				os.close();
				// Blocks until the spawned shell exits.
				process.waitFor();
			}
			catch (Throwable th)
			{
			}
		}
	}

	/**
	 * 获得应用包的PACK时间
	 */
	public static long getAppPackTime(Context context)
	{
		long apt = 0;
		try
		{
			// Resolves this app's own APK path and delegates to the file-based reader.
			apt = getAppPackTimeOfApkFile(context.getPackageManager().getApplicationInfo(SPApplication.getPkgName(context), 0).sourceDir);
		}
		catch (Exception excp)
		{}
		return apt;
	}

	public static long getAppPackTimeOfApkFile(String apkFile)
	{
		long apt = 0;
		try
		{
			ZipFile zf = new ZipFile(apkFile);
			// Takes the classes.dex entry timestamp rounded down to whole seconds, e.g. 1234567
			// becomes 1234000; a missing entry throws and 0 is returned.
			apt = zf.getEntry("classes.dex").getTime();
			apt = apt - (apt % 1000L);
			zf.close();
		}
		catch (Exception excp)
		{}
		return apt;
	}
}
