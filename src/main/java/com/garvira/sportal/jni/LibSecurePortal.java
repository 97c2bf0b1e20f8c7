/*
 * Loads the native "secure_portal" library when the class is initialized and declares its native
 * entry points for VSpace control, tunnel hooks, command execution and port lookup. It also
 * returns device and storage values looked up by a string key, and turns a topic and content pair
 * into a local broadcast with action ACTION_SESSION_NOTIFY.
 */
package com.garvira.sportal.jni;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.garvira.PLog;
import com.garvira.comm.app.SPApplication;
import com.garvira.comm.utils.SPIntentUtil;

import java.io.File;

public class LibSecurePortal {
	public static final String ACTION_SESSION_NOTIFY = "com.garvira.sdk.session.notification";
	private static boolean vspaceHooked = false;
	private static boolean tunnelHooked= false;
	
	/**
	 * Returns "" for an unknown key, for external storage that is neither mounted nor mounted
	 * read-only, and whenever a lookup throws, since every exception is caught. For example,
	 * missing Wi-Fi connection info gives "", and a MAC "aa:bb:cc" comes back as "aa-bb-cc".
	 */
	public static String jniGetValue(Context context, String param) {
		String value = "";
		try {
			if (param.equals("packagename")) {
				value = SPApplication.getPkgName(context);
			} else if (param.equals("android_id")) {
				value = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} else if (param.equals("wifi_mac")) {
				value = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress().replace(':', '-');
			} else if (param.equals("private_dir")) {
				value = context.getFilesDir().getParent();
			} else if (param.equals("sdcard")) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					value = Environment.getExternalStorageDirectory().getAbsolutePath();
				}
			} else if (param.equals("extsdcard")) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
					// Only this fixed path is checked, and it is returned only when it exists.
					File file = new File("/storage/extSdCard/");
					if (file.exists()) {
						value = file.getAbsolutePath();
					}
				}
			}
		}catch(Exception e){
			
		}
		return value;
	}
	public static void jniNotifyCallback(String topic, String content) {
		PLog.v("LibSecurePortal.jniNotifyCallback topic=%s, content=%s", topic, content);
		
		// The do/while(false) lets the break skip the broadcast when there is no application
		// context yet.
		do {
			if (SPApplication.appContext() == null) {
				break;
			}
			
			Bundle extras = new Bundle();
			extras.putString("topic", topic);
			extras.putString("content", content);
			
			SPIntentUtil.sendLocalBroadcast(SPApplication.appContext(), ACTION_SESSION_NOTIFY, extras);
		} while (false);
	}
	
	/**
	 * Catches every Throwable, including UnsatisfiedLinkError, so a missing library is ignored and
	 * nothing is logged.
	 */
	public static void systemLoadLibrary(String lib) {
		try {
			System.loadLibrary(lib);
		} catch (Throwable e) {
		}
	}
    
	/**
	 * Unlike systemLoadLibrary, this prints the stack trace when loading fails.
	 */
	private static synchronized void loadLib() {
		try {
			System.loadLibrary("secure_portal");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public static native void nativeVSpaceControl(String cmd, String json);
	public static native int nativeTunnelHook(int action);
	public static native int nativeExeCmd(String cmd, String json, byte[] buf, int size);
	public static native int nativeGetPort(int mode, String userinfo, int port);
	
	static{
		// Runs once when the class is initialized, so the native methods are bound before any of
		// them is called.
		loadLib();
	}
}
