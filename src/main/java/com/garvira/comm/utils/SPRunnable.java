/*
 * The no-argument constructor leaves mUserObject null, so run must cope with null unless
 * setUserObject was called first.
 */
package com.garvira.comm.utils;

/**
 * Runnable that carries one object for run() to use, set when it is made or just before it runs.
 */
public abstract class SPRunnable<T> implements Runnable {
	protected T mUserObject;

	public SPRunnable() {
		this(null);
	}

	public SPRunnable(T userObject) {
		mUserObject = userObject;
	}

	public void setUserObject(T userObject) {
		mUserObject = userObject;
	}
}
