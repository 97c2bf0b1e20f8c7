/*
 * Contract for reporting an integer status once an operation completes.
 */
package com.zenritro.hezz2.callback;

public interface ICallBack {
	public void onCompleted(int status);
}
