/*
 * errcode starts at -1, so a result that was never filled reads as a failure.
 */
package com.garvira.sportal.entry;

import org.json.JSONObject;

/**
 * Result of a request without a typed answer; json holds the raw reply and is never null.
 */
public class SPMsgRspEmpty {
	public int errcode = -1;
	public String errmsg = "";
	public JSONObject json = new JSONObject();
}
