/*
 * Holds the result of one request made through SPHttpClient: status code, parsed header values,
 * and the still-open connection for reading the body.
 */
package com.garvira.comm.net;

import java.net.HttpURLConnection;

/**
 * http回应数据封装类
 */
public class SPHttpResponse {
	public int code = 0;
	public String url = "";
	public String charset = "";
	public long contentLength = 0;
	public long lastModified = 0;
	public String filename=null;
	public HttpURLConnection conn = null;
	
	public boolean isOK() {
		// Only 200 counts, so a 206 reply to a Range request is not OK.
		return (code == HttpURLConnection.HTTP_OK);
	}
	
	public void close() {
		if(conn != null) {
			conn.disconnect();
		}
	}
	
	//lastModified返回0，当lastUpdate有有效值时，说明服务器不支持，认为都是需要更新的
	public boolean isModified(long lastUpdate) {
		if(code == HttpURLConnection.HTTP_NOT_MODIFIED) {
			return false;
		}
		
		// With lastModified and lastUpdate both 5000 the result is false; if either is 0, it is
		// true.
		return lastModified == 0 || lastUpdate == 0 || lastModified != lastUpdate;
	}
}
