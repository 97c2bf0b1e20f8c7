/*
 * Describes single sign-on settings attached to a service, parsed from JSON records that carry the
 * service id, target URL, account fields and flags. parseList walks an array and builds each entry
 * with parseItem, which fills every field from an optional key with 0 or "" as default.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPServiceSSOInfo implements Serializable {

	private static final long serialVersionUID = -1776178410128671082L;

	public int 		ssoid;
	public int 		type;
	public int 		svcid;
	public String 	url;
	public String 	username;
	public String 	domain;
	public String 	password;
	public String 	code;
	public String 	submit;
	public int		source;
    public int		lock;

	public static List<SPServiceSSOInfo> parseList(JSONArray array) {
		List<SPServiceSSOInfo> result = new ArrayList<SPServiceSSOInfo>();
		if (array != null) {
			for (int i=0,n=array.length(); i<n; i++) {
				try {
					// An element that is not a JSON object makes getJSONObject throw; the catch
					// drops that element and the loop goes on, so the result can be shorter than
					// the array.
					result.add(parseItem(array.getJSONObject(i)));
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

	public static SPServiceSSOInfo parseItem(JSONObject jsonRec) {
		SPServiceSSOInfo ssoitem = new SPServiceSSOInfo();
		// The record's "id" becomes ssoid, and "serviceid" becomes svcid.
		ssoitem.ssoid = jsonRec.optInt("id", 0);
		ssoitem.type = jsonRec.optInt("type", 0);
		ssoitem.svcid = jsonRec.optInt("serviceid", 0);
		ssoitem.url = jsonRec.optString("url", "");
		ssoitem.username = jsonRec.optString("username", "");
		ssoitem.domain = jsonRec.optString("domain", "");
		ssoitem.password = jsonRec.optString("password", "");
		ssoitem.code = jsonRec.optString("code", "");
		ssoitem.submit = jsonRec.optString("submit", "");
		ssoitem.source = jsonRec.optInt("source", 0);
        // The flag comes from the key "lock_yn", not "lock".
        ssoitem.lock = jsonRec.optInt("lock_yn", 0);
		return ssoitem;
	}
}
