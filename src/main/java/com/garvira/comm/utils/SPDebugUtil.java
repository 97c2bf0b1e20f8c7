/*
 * Appends timestamped debug messages and stack traces to debug_msg.txt under the external storage
 * root, and swallows any failure. Both public methods are synchronized. Each gets a fresh
 * appending writer from getOutput, which has already written a separator and a time header, and
 * closes it after writing.
 */
package com.garvira.comm.utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SPDebugUtil {
	private static final SimpleDateFormat FMT_DATETIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
	private static String _errorFile = null;

	public static synchronized void dumpError(Throwable e) {
		try {
			PrintWriter pw = getOutput();
			e.printStackTrace(pw);
			if (e.getCause() != null) {
				pw.println("\n---\n");
				e.getCause().printStackTrace(pw);
			}
			pw.close();
		} catch (Exception ex) {
		}
	}

	public static synchronized void dumpMsg(String msg) {
		try {
			PrintWriter pw = getOutput();
			pw.println(msg);
			pw.close();
		} catch (Exception ex) {
		}
	}

	private static PrintWriter getOutput() throws IOException {
		if (_errorFile == null) {
			_errorFile = SPFileUtil.getSdCardPath() + "/debug_msg.txt";
		}
		File f = new File(_errorFile);
		// Once the log passes 10,000,000 bytes it is deleted, so the append below starts a new
		// file.
		if (f.length() > 10000000)
			f.delete();
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(_errorFile, true)));
		out.println("\n\n -------------------------------- \n");
		out.println(FMT_DATETIME.format(new Date()));
		return out;
	}
}
