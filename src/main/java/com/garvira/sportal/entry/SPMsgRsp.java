/*
 * errcode starts at -1, so a response left unfilled reads as a failure, and data stays null until
 * setData is called.
 */
package com.garvira.sportal.entry;

/**
 * Result of a request: errcode 0 means success and then data holds the answer.
 */
public class SPMsgRsp<T> {
	public int errcode = -1;
	public String errmsg = "";
	private T mData = null;

	public T data() {
		return mData;
	}

	public void setData(T data) {
		mData = data;
	}
}
