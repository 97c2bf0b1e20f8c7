/*
 * Bundle keys for the unzip progress percentage and error text.
 */
package com.zenritro.hezz2.business.offlinemap;

public class CompressKeys {
	// 进度
	public static final String PERCENT = "PERCENT";
	public static final String ERROR = "ERROR";
}
