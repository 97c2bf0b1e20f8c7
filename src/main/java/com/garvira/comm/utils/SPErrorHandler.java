/*
 * Records uncaught exceptions to sp_error.txt under the external storage root. It then passes each
 * one on to the handler that was the default when the singleton was first built. On each crash, a
 * missing file or one over 2 MB is recreated with a header of device build fields. A separator, a
 * timestamp and the stack trace are then appended. Any failure while writing is swallowed, so the
 * chained handler still runs.
 */
package com.garvira.comm.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPErrorHandler implements Thread.UncaughtExceptionHandler {
	private static SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private Thread.UncaughtExceptionHandler mPrevExpHdr;
	private String mErrorFile;
	private static SPErrorHandler _instance = null;

	/**
	 * Creates the instance on the first call only, without locking; this method does not register
	 * it as a handler.
	 */
	public static SPErrorHandler instance() {
		if (_instance == null) {
			_instance = new SPErrorHandler();
		}
		return _instance;
	}

	private SPErrorHandler() {
		mPrevExpHdr = Thread.getDefaultUncaughtExceptionHandler();
		this.mErrorFile = SPFileUtil.getSdCardPath() + "/sp_error.txt";
		System.out.println(mErrorFile);
	}

	public static void commitError(Context ctx, String title, String content) {
		String mErrorFile = SPFileUtil.getSdCardPath() + "/sp_error.txt";
		File f = new File(mErrorFile);
		f.exists();
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			File f = new File(mErrorFile);
			// Checking the size here keeps the file near 2 MB plus one report. The device header
			// is written only when the file is started anew.
			if (!f.exists() || f.length() > 1024 * 1024 * 2) {
				f.delete();
				f.getParentFile().mkdirs();
				f.createNewFile();

				String DISPLAY = Build.DISPLAY;
				String PRODUCT = Build.PRODUCT;
				String MODEL = Build.MODEL;
				String DEVICE = Build.DEVICE;
				String MANUFACTURER = Build.MANUFACTURER;
				int VERSION = Build.VERSION.SDK_INT;
				FileWriter fout = new FileWriter(f);
				fout.write("\nDISPLAY=" + DISPLAY + "\nPRODUCT=" + PRODUCT + "\nMODEL=" + MODEL + "\nDEVICE=" + DEVICE
						+ "\nMANUFACTURER=" + MANUFACTURER + "\nVERSION=" + VERSION);
				fout.close();
			}
			PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(mErrorFile, true)));
			pw.println("\n\n  ----===================----- ");
			pw.println(FMT_DATETIME.format(new Date()));
			e.printStackTrace(pw);
			if (e.getCause() != null) {
				e.getCause().printStackTrace(pw);
			}
			pw.close();
		} catch (Throwable ex) {
		}
		// Delegating lets the previously installed handler, if there is one, still handle the
		// crash after the report is saved.
		if (mPrevExpHdr != null) {
			mPrevExpHdr.uncaughtException(t, e);
		}
	}
}
