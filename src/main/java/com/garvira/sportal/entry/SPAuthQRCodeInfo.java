/*
 * Holds one QR-code authentication reply and fills itself from JSON through parse.
 */
package com.garvira.sportal.entry;

import org.json.JSONObject;

/**
 * 360ID扫码认证的二维码及其状态：status 200成功，405等待确认
 */
public class SPAuthQRCodeInfo {
	public int status = 0;
	public String message = "";
	public String sid = "";
	public String token = "";
	public String uid = "";
	public String qrcode_data = "";
	public String qrcode_url = "";

	public void parse(JSONObject json) {
		// The opt getters never throw on a missing key, so missing fields become 0 or an empty
		// string and overwrite any earlier values.
		status = json.optInt("status");
		message = json.optString("message");
		sid = json.optString("sid");
		token = json.optString("token");
		uid = json.optString("uid");
		qrcode_data = json.optString("qrcode_data");
		qrcode_url = json.optString("qrcode_url");
	}
}
