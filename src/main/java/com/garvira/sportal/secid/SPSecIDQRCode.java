/*
 * Parses a scanned URL into a host, port and code taken from its "d" query parameter, with
 * optional host and port hints overriding the URL; it returns null when there is no "d" parameter
 * or parsing throws.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import java.net.URL;
import java.net.URLDecoder;

public class SPSecIDQRCode {

public String host = "";
public int  port = 443;
public String code = "";

public static SPSecIDQRCode recognize(String url, String hintHost, int hintPort){
	try{
		URL  parser = new URL(url);
		String query = parser.getQuery();
		// A URL without a query, or a parameter without "=", throws here and the method returns
		// null.
		String[] params = query.split("&");
		for(String param : params){
			int idx = param.indexOf("=");
			String name = URLDecoder.decode(param.substring(0, idx), "UTF-8");
			if(name.equals("d")){
				SPSecIDQRCode qrcode = new SPSecIDQRCode();
				qrcode.host = TextUtils.isEmpty(hintHost) ? parser.getHost() : hintHost;
				if(hintPort <= 1){
					hintPort = parser.getPort() < 2 ? 443 : parser.getPort();
				}
				qrcode.port = hintPort;
				qrcode.code = URLDecoder.decode(param.substring(idx+1), "UTF-8");
				return qrcode;
			}
		}
	}
	catch(Exception e){
		e.printStackTrace();
	}
	return null;
}


}
