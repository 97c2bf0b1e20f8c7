/*
 * Message.what codes for the unzip stages: start, progress, done, error.
 */
package com.zenritro.hezz2.business.offlinemap;

public class CompressStatus {
	public static final int START = 3;
	public static final int HANDLING = 4;
	public static final int COMPLETED = 5;
	public static final int ERROR = 6;
}
