/*
 * Plain data holder whose fields stay zero or empty until they are set.
 */
package com.garvira.sportal.entry;

/**
 * One user comment on an app of the gateway's app store; time is in milliseconds.
 */
public class SPAppCommentInfo {
	public int appid = 0;
	public String username = "";
	public int stars = 0;
	public long time = 0;
	public String msg = "";
}
