/*
 * Holds the logged-in user's identity and session ticket as returned by the broker, together with
 * the next authentication server step and extra login data. fromBrokerJSON builds a fresh record
 * from a JSON response, and copyFrom moves the session fields of one record into an existing one.
 */
package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPStringUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class SPUserInfo implements Serializable {

	private static final long serialVersionUID = -7432749441911851916L;


	/**
	 * ticket is allocated at this size, and copyFrom copies exactly this many bytes.
	 */
	public final static int TICKET_LEN = 32;

	public SPAuthServerInfo authsvr = new SPAuthServerInfo();
	public byte[] 	ticket = new byte[TICKET_LEN];
	public String 	ticketstr = "";
	public int		uid = 0;
	public String   username = "";
    public String   password = "";
	public int      eid = 0;
	public boolean  isLoginRepeat = false;//是否已经有用户登录
	public int		authType = 0;
	public boolean  passwResetable = true;
	public JSONObject 	extra = null;
	public String	authJStr = "";

    public static SPUserInfo fromBrokerJSON(JSONObject jsonRec) {
        SPUserInfo userInfo = new SPUserInfo();
        userInfo.uid = jsonRec.optInt("uid");
        userInfo.eid = jsonRec.optInt("eid");
        userInfo.username = jsonRec.optString("username");
        userInfo.ticketstr = jsonRec.optString("ticket");
        // The byte form is derived from the string form, so both describe the same ticket.
        userInfo.ticket = SPStringUtil.ticketToBytes(userInfo.ticketstr);
        // Init user extra
        userInfo.extra = jsonRec.optJSONObject("extra");
        // Init authsvr info
        userInfo.authsvr = SPAuthServerInfo.fromBrokerJSON(jsonRec.optJSONObject("next_auth"));
        // authType mirrors the sub_type of the server record parsed from "next_auth" just above,
        // so it must be set after authsvr.
        userInfo.authType = userInfo.authsvr.sub_type;
        // Init login_json info
        userInfo.authJStr = jsonRec.optString("login_json");
        userInfo.passwResetable = jsonRec.optInt("pass_resetable") > 0;
        return userInfo;
    }

    public void copyFrom(SPUserInfo source) {
		this.authsvr = source.authsvr;
		// The count comes from this record's own array, so the source array must be at least that
		// long or arraycopy throws IndexOutOfBoundsException; authsvr and extra are shared by
		// reference, not copied.
		System.arraycopy(source.ticket, 0, this.ticket, 0, this.ticket.length);
		this.ticketstr = source.ticketstr;
		this.uid = source.uid;
		this.username = source.username;
		this.eid = source.eid;
		this.isLoginRepeat = source.isLoginRepeat;
        this.extra = source.extra;
	}
}
