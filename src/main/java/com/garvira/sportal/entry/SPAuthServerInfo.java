/*
 * Describes one authentication server from the broker and copies its JSON keys onto public fields;
 * the AUTH_TYPE constants name the codes sub_type can hold. A null JSON object yields an instance
 * with the declared defaults.
 */
package com.garvira.sportal.entry;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * server info object from service broker, with id,name,subid,subname,subtype,subqrcode,carry,carryuname,carrypw...<br>
 * <pre> {"auth_name": "ad", "auth_carry": 0, "auth_sub_id": 10, "auth_qrcode_flag": 0, "auth_carry_uname": "", "auth_sub_type": 3, "auth_id": 2, "auth_carry_passw": "", "auth_sub_uname": "", "auth_sub_name": "ad"} </pre>
 */
public class SPAuthServerInfo implements Serializable {
    /**
     * Fixed serialization id; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = -8670277152761796986L;
    //0:local, 1:radius, 2:ldap, 3:ad, 4:ocsp, 5:cert, 6:finger, 7:pop3, 8:smtp, 9:vcsms, 10:http, 11:db, 12:tokenotp, 13:certpassw, 14:vcmail, 15:lanxin, 16:secId, 17:imap, 18:qrcode, 19:certsign
    public static final int AUTH_TYPE_LOCAL   = 0;
    public static final int AUTH_TYPE_RADIUS  = 1;
    public static final int AUTH_TYPE_LDAP    = 2;
    public static final int AUTH_TYPE_AD      = 3;
    public static final int AUTH_TYPE_OCSP    = 4;
    public static final int AUTH_TYPE_CERT    = 5;
    public static final int AUTH_TYPE_FINGER  = 6;
    public static final int AUTH_TYPE_POP3    = 7;
    public static final int AUTH_TYPE_SMTP    = 8;
    public static final int AUTH_TYPE_VCODE_SMS = 9;
    public static final int AUTH_TYPE_HTTP    = 10;
    public static final int AUTH_TYPE_DB      = 11;
    public static final int AUTH_TYPE_TOKEN_OTP = 12;
    public static final int AUTH_TYPE_CERTPASSW = 13;
    public static final int AUTH_TYPE_VCODE_MAIL = 14;
    public static final int AUTH_TYPE_LANXIN  = 15;
    public static final int AUTH_TYPE_SECID   = 16;
    public static final int AUTH_TYPE_IMAP    = 17;
    public static final int AUTH_TYPE_QRCODE  = 18;
    public static final int AUTH_TYPE_CERT_SIGN = 19;

    public int id = 0;
    public String name = "";

    public int sub_id = 0;
    public String sub_name = "";
    /**
     * This default only survives a null input. Otherwise optInt gives 0 for a missing key, which
     * is the same local type.
     */
    public int sub_type = AUTH_TYPE_LOCAL;
    public String sub_uname = "";
    public int sub_qrcode = 0;
    public int sub_token = 0;
    /**
     * fromBrokerJSON does not set these three fields, so they keep their empty defaults after
     * parsing.
     */
    public String sub_key_container = "";
    public String sub_key_app = "";
    public String sub_cert_type = "";

    public int carry = 0;
    public String carry_uname = "";
    public String carry_passw = "";

    public int vcode_option = 0;
    public String vcode_target = "";

    //-------------------------------------------------------------------------------------------------------

    public static SPAuthServerInfo fromBrokerJSON(JSONObject xserver) {
        SPAuthServerInfo svr = new SPAuthServerInfo();
        if (xserver != null) {
            // A missing key reads as 0 or an empty string and overwrites the declared default.
            svr.id = xserver.optInt("auth_id");
            svr.name = xserver.optString("auth_name");
            svr.sub_id = xserver.optInt("auth_sub_id");
            svr.sub_name = xserver.optString("auth_sub_name");
            svr.sub_type = xserver.optInt("auth_sub_type");
            svr.sub_uname = xserver.optString("auth_sub_uname");
            svr.sub_qrcode = xserver.optInt("auth_qrcode_flag");
            // auth_token_flag is read even though the sample in the class comment lacks it; when
            // it is missing the flag becomes 0.
            svr.sub_token = xserver.optInt("auth_token_flag");
            svr.carry = xserver.optInt("auth_carry");
            svr.carry_uname = xserver.optString("auth_carry_uname");
            svr.carry_passw = xserver.optString("auth_carry_passw");
            svr.vcode_option = xserver.optInt("verify_code_option");
            // Only this string is trimmed. optString returns an empty string for a missing key, so
            // trim never sees null.
            svr.vcode_target = xserver.optString("verify_code_target").trim();
        }
        return svr;
    }

}
