/*
 * Holds one SecID user's identity and login tokens, plus a cached user info and access token that
 * setUserinfo discards whenever the user info is replaced.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

public class SPSecIDSession {
	public SPSecIDUID			userid = new SPSecIDUID();
	public SPSecIDUserInfo			userinfo = new SPSecIDUserInfo();
	public SPSecIDUserInfo			cahcedUserInfo = null;
	public String				cachedAccessToken = null;
	
	public SPSecIDSession(){
		this("", "", 443);
	}
	public SPSecIDSession(String username, String host, int port){
		this.userid = new SPSecIDUID(username, host, port);
	}
	public SPSecIDSession(SPSecIDUID id){
		// Clones the given id so later changes to it do not alter this session.
		this.userid = id.clone();
	}
	public SPSecIDSession(SPSecIDUserInfo info){
		this(info.username, info.host, info.port);
		this.userinfo = info;
	}
	
	public String key(){
		// A null userid gives an empty key.
		return userid != null ? userid.key() : "";
	}
	
	public boolean isOnline(){
		// Online requires both a refresh token and an access token.
		return userinfo != null && !TextUtils.isEmpty(userinfo.refresh_token) && !TextUtils.isEmpty(userinfo.access_token);
	}
	
	public void setUserinfo(SPSecIDUserInfo userinfo){
		this.userinfo = userinfo;
		// Cached values belong to the previous user info, so they are cleared.
		this.cahcedUserInfo = null;
		this.cachedAccessToken = null;
	}
}
