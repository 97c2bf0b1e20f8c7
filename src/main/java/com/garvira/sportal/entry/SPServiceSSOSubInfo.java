/*
 * Holds one sub-account, an account name and password linked to a single sign-on entry by ssoid,
 * parsed from a JSON array the same way as the sign-on entries: parseList converts each element
 * with parseItem.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPServiceSSOSubInfo implements Serializable {

	private static final long serialVersionUID = -6547345532103328081L;

	public int subid;
	public int ssoid;
	public String account;
	public String password;

	public static List<SPServiceSSOSubInfo> parseList(JSONArray array) {
		List<SPServiceSSOSubInfo> result = new ArrayList<SPServiceSSOSubInfo>();
		if (array != null) {
			for (int i=0,n=array.length(); i<n; i++) {
				try {
					// Elements that are not JSON objects are skipped without a trace, so a null
					// array or one holding only such elements yields an empty list.
					result.add(parseItem(array.getJSONObject(i)));
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

	public static SPServiceSSOSubInfo parseItem(JSONObject jsonRec) {
		SPServiceSSOSubInfo subsso = new SPServiceSSOSubInfo();
		subsso.subid = jsonRec.optInt("id", 0);
		subsso.ssoid = jsonRec.optInt("ssoid", 0);
		// The account name is read from the key "subaccount".
		subsso.account = jsonRec.optString("subaccount", "");
		subsso.password = jsonRec.optString("password", "");
		return subsso;
	}	
}
