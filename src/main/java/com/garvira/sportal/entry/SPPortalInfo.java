package com.garvira.sportal.entry;

import com.garvira.comm.utils.SPStringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * portal info from service broker, antivirus/showauthen/retrievable/registable/certpolicy
 */
public class SPPortalInfo implements Serializable {
    private static final long serialVersionUID = 9063181632020214895L;

    //with authen server list
    public List<SPAuthServerInfo> authList = new ArrayList<SPAuthServerInfo>();

    //port or network settings
    public boolean antivirus = false;
    public int showAuthen;
    public int certPolicy;
    public boolean canUserRegist = false;
    public boolean retrievePassw = false;

    public SPPasswordPolicy passwPolicy = new SPPasswordPolicy();

    public int smxAlgID = 0;
    public String smxAlgCipher = "";
    public String smxContainer = "";
    public String smxApp = "";
    public boolean smxCertEnable = false;

    public int carrierTypes = 0;

    //-------------------------------------------------------------------------------------------------------

    /**
     * @param xportal
     * @return
     * <pre>
		"antivirus": 1,
		"show_authen": 1,
		"cert_policy": 1,
		"registable": 0,
		"retrievable": 1,
		"password_policy": {
			"min_len": 6,
			"max_len": 30,
			"digit": 1,
			"lower": 0,
			"upper": 0,
			"special": 0,
			"expire_days": 0,
			"alert_days": 10,
			"reset_1st_logon": 0,
			"same_to_old": 0
			},

		"authsvrs": [
			{"auth_id": 1, "auth_name": "db", "auth_carry": 0, "auth_sub_id": 6,
			"auth_qrcode_flag": 0, "auth_carry_uname": "", 
			"auth_sub_type": 11, "auth_carry_passw": "", 
			"auth_sub_uname": "", 
			"auth_sub_name": "db"},
		</pre>
		 */
    public static SPPortalInfo fromBrokerJSON(JSONObject xportal) {
        SPPortalInfo portal = new SPPortalInfo();

        //port or network settings
        portal.antivirus = xportal.optInt("antivirus") > 0;
        portal.showAuthen = xportal.optInt("show_authen");
        portal.certPolicy = xportal.optInt("cert_policy");
        portal.carrierTypes = xportal.optInt("carrier_option");
        portal.canUserRegist = xportal.optInt("registable") > 0;
        portal.retrievePassw = xportal.optInt("retrievable") > 0;

        // A missing policy object gives the default policy with min 6 and max 32.
        portal.passwPolicy = SPPasswordPolicy.fromBrokerRsp(xportal.optJSONObject("password_policy"));

        portal.smxAlgID  = xportal.optInt("sslsmx_alg_id");
        portal.smxAlgCipher = xportal.optString("sslsmx_alg_cipher");
        portal.smxContainer = xportal.optString("sslsmx_container");
        portal.smxApp = xportal.optString("sslsmx_app");
        portal.smxCertEnable = xportal.optInt("sslsmx_cert_enable") > 0;

        //authsvrs
        JSONArray xserverlist = xportal.optJSONArray("authsvrs");
        if (xserverlist != null) {
            for (int i=0; i<xserverlist.length(); i++) {
                // A non-object element gives a server entry that has only default values.
                portal.authList.add(SPAuthServerInfo.fromBrokerJSON(xserverlist.optJSONObject(i)));
            }
        }

        return portal;
    }

    /**
     * @param id
     * @return get the find server info, or null for not find
     */
    public SPAuthServerInfo getAuthServerByID(int id) {
        for (SPAuthServerInfo server:this.authList) {
            // The first server with a matching id wins.
            if (server.id == id) return server;
        }
        return null;
    }
	
	/**
	 * @param name
	 * @return the server with this name, or null for empty name or not found
	 */
	public SPAuthServerInfo getAuthServerByName(String name) {
	    // SPStringUtil.opt is applied before the check, and the name is compared exactly, with
	    // case counting.
	    name = SPStringUtil.opt(name);
	    if (name.length() > 0) {
		    for (SPAuthServerInfo server : this.authList) {
		        if (name.equals(server.name)) return server;
		    }
	    }
	    return null;
	}

    /**
     * Map the authen mask bits to a terminal mask; 0 means all terminals (0xFFFF)
     * @param authenMask
     * @return
     */
    public static int terminalMask(int authenMask) {
        if (0 == authenMask) return 0xFFFF;

        int terminalMask = 0;
        // Bits 0 to 3 map to 1, 8, 4 and 2, so for example mask 0x3 gives 1|8 = 9.
        if (1 == (authenMask & 0x1)) terminalMask |= 1;
        if (1 == ((authenMask >> 1) & 0x1)) terminalMask |= 8;
        if (1 == ((authenMask >> 2) & 0x1)) terminalMask |= 4;
        if (1 == ((authenMask >> 3) & 0x1)) terminalMask |= 2;
        // Any bit among bits 4 to 7 sets 256, and bits above 7 are ignored, so 0x10 gives 256.
        if (((authenMask >> 4) & 0xF) > 0) terminalMask |= 256;
        return terminalMask;
    }

}
