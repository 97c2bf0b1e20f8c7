/*
 * Holds one account's server, tokens, OTP settings, extras, app list and password policy, and
 * converts it to and from JSON. fromJSON reads server responses or stored records and accepts most
 * numbers as strings. toJSON writes the subset that SPSecIDSessionBox saves. OTP settings for
 * offline use travel only inside an "__otp_offline__" field, encrypted with sm4 under a key
 * derived from the push ID, so reading it back needs the push ID used when writing.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;
import com.garvira.comm.utils.SPStringUtil;
import com.garvira.sportal.entry.SPLiteBundle;
import com.garvira.sportal.entry.SPPasswordPolicy;
import com.garvira.sportal.jni.SPLibBridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SPSecIDUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String host;

    public int port;

    public String username;

    public String access_token;

    public String refresh_token;

    public int token_timeout = 7200;

    public String password;

    public String secid_uname;

    public boolean gesture;

    public int req_code = 0;

    public String vcode_phone = "";

    public String vcode_email = "";

    public int vcode_timeout = 0;

    public String otp_key = "";

    public String otp_mask = "";

    public long otp_expires = 0;

    public long otp_offset = 0;

    public long otp_step = 30; // seconds

    public long otp_digits = 6;

    public String otp_algo = "sha1";

    public String sid_pubkey = "";

    public int sid_backup = 0;

    public boolean otp_offline = false;

    public String notice_msg = "";

    public int net_type = 0;

    public SPLiteBundle extras = new SPLiteBundle();

    public List<SPSecIDExtAppInfo> apps = new ArrayList<>();

    public SPPasswordPolicy pass_policy;

    public boolean pass_resetable;

    /**
     * Builds a fresh instance so nothing from an earlier parse carries over.
     */
    public static SPSecIDUserInfo parse(JSONObject rsp, String push_id) {
        SPSecIDUserInfo rspinfo = new SPSecIDUserInfo();
        rspinfo.fromJSON(rsp, push_id);
        return rspinfo;
    }

    /**
     * Every field is assigned whether or not its key is present, so defaults such as token_timeout
     * 7200 or otp_step 30 are replaced by whatever the parsers return for a missing key.
     */
    public void fromJSON(JSONObject rsp, String push_id) {
        this.host = rsp.optString("svr_host");
        // 443 is passed as the fallback, with 1 and 65535 as bounds.
        this.port = SPJSONUtil.optInt(rsp, "svr_port", 443, 1, 65535);
        this.username = rsp.optString("username");
        this.access_token = rsp.optString("access_token");
        this.refresh_token = rsp.optString("refresh_token");
        this.token_timeout = SPStringUtil.parseInt(rsp.optString("token_timeout"));
        this.secid_uname = rsp.optString("secid_uname");

        this.gesture = SPStringUtil.parseInt(rsp.optString("gesture")) > 0;

        this.req_code = SPStringUtil.parseInt(rsp.optString("req_code"));
        this.vcode_phone = rsp.optString("vcode_phone");
        this.vcode_email = rsp.optString("vcode_email");
        this.vcode_timeout = rsp.optInt("vcode_timeout", 0);

        this.otp_key = rsp.optString("otp_key");
        this.otp_mask = rsp.optString("otp_mask");
        this.otp_expires = SPStringUtil.parseInt(rsp.optString("otp_expires"));
        this.otp_offset = SPStringUtil.parseLong(rsp.optString("otp_offset"));
        this.otp_step = SPStringUtil.parseLong(rsp.optString("otp_step"));
        this.otp_digits = SPStringUtil.parseInt(rsp.optString("otp_digits"));
        this.otp_algo = rsp.optString("otp_algo");
        this.otp_offline = SPStringUtil.parseInt(rsp.optString("otp_offline")) != 0;

        this.sid_pubkey = rsp.optString("secid_pubkey");
        this.sid_backup = SPStringUtil.parseInt(rsp.optString("secid_backup"));

        this.net_type = SPStringUtil.parseInt(rsp.optString("net_type"));
        {// extras
            this.extras.clear();

            // Keys keep their "extra_" prefix, so toJSON writes them back at the top level under
            // the same names.
            for (Iterator<String> itor = rsp.keys(); itor.hasNext(); ) {
                String key = itor.next();

                if (key.startsWith("extra_")) {
                    String val = rsp.optString(key);
                    this.extras.put(key, val);
                }
            }
        }
        {// apps
            this.apps.clear();

            // A missing "app_list" throws and leaves apps empty. A failure on one element also
            // skips every later element, since the catch sits outside the loop.
            try {
                JSONArray app_list = rsp.getJSONArray("app_list");
                for (int i = 0; i < app_list.length(); i++) {
                    JSONObject app_obj = app_list.getJSONObject(i);
                    SPSecIDExtAppInfo app_info = SPSecIDExtAppInfo.fromJSON(app_obj);

                    if (app_info != null) {
                        this.apps.add(app_info);
                    }
                }
            } catch (Exception e) {}
        }
        {// pass_policy
            this.pass_resetable = SPStringUtil.parseInt(rsp.optString("password_resetable")) > 0;
            this.pass_policy = SPPasswordPolicy.fromBrokerRsp(rsp.optJSONObject("password_policy"));
        }
        {
            this.notice_msg = rsp.optString("notice_msg");
        }

        {// otp_offline
            String obj_str = rsp.optString("__otp_offline__");

            // Only strings longer than 32 characters are decrypted; a shorter or empty value
            // leaves the plain OTP fields read above.
            if (!TextUtils.isEmpty(obj_str) && obj_str.length() > 32) {
                // The key is the first 16 characters of the MD5 hex of the push ID, so 32 hex
                // characters are cut to 16, matching toJSON.
                String push_hex = SPStringUtil.md5(push_id);
                push_hex = push_hex != null && push_hex.length() > 16 ? push_hex.substring(0, 16) : push_hex;
                String otp_obj_str = SPLibBridge.encryptString(false, obj_str, push_hex, "sm4");
                JSONObject otp_obj = SPJSONUtil.parseObject(otp_obj_str);
                // Values from the decrypted block override the plain top-level OTP fields, and
                // otp_offline is set true whatever the block holds.
                this.gesture = SPStringUtil.parseInt(otp_obj.optString("gesture")) > 0;
                this.otp_key = otp_obj.optString("otp_key");
                this.otp_mask = otp_obj.optString("otp_mask");
                this.otp_expires = SPStringUtil.parseInt(otp_obj.optString("otp_expires"));
                this.otp_offset = SPStringUtil.parseLong(otp_obj.optString("otp_offset"));
                this.otp_step = SPStringUtil.parseLong(otp_obj.optString("otp_step"));
                this.otp_digits = SPStringUtil.parseInt(otp_obj.optString("otp_digits"));
                this.otp_algo = otp_obj.optString("otp_algo");
                this.otp_offline = true;
            }
        }

    }

    /**
     * Writes server, username, tokens, secid_uname, extras and apps. Fields such as token_timeout,
     * req_code, the vcode values and the policy are not written, so a stored record read back gets
     * parser results for them.
     */
    public JSONObject toJSON(String push_id) {
        JSONObject objRsp = new JSONObject();
        SPJSONUtil.put(objRsp, "svr_host", this.host);
        // Port is written as a string; fromJSON reads it through SPJSONUtil.optInt.
        SPJSONUtil.put(objRsp, "svr_port", String.valueOf(this.port));
        SPJSONUtil.put(objRsp, "username", this.username);
        SPJSONUtil.put(objRsp, "access_token", this.access_token);
        SPJSONUtil.put(objRsp, "refresh_token", this.refresh_token);
        SPJSONUtil.put(objRsp, "secid_uname", this.secid_uname != null ? this.secid_uname : "");

        try {
            for (Iterator<String> itor = this.extras.keySet().iterator(); itor.hasNext(); ) {
                String key = itor.next();
                String val = this.extras.getStr(key);
                SPJSONUtil.put(objRsp, key, val);
            }
        } catch (Exception e) {}

        try {
            JSONArray apps_json = new JSONArray();
            for (int i = 0; i < this.apps.size(); i++) {
                SPSecIDExtAppInfo app = this.apps.get(i);
                apps_json.put(app.toJSON());
            }
            objRsp.put("app_list", apps_json);
        } catch (Exception e) {}

        // OTP fields are written only inside the encrypted block, so without otp_offline a round
        // trip loses them.
        if (this.otp_offline) {
            JSONObject otp_obj = new JSONObject();
            SPJSONUtil.put(otp_obj, "gesture", this.gesture ? "1" : "0");
            SPJSONUtil.put(otp_obj, "otp_key", this.otp_key);
            SPJSONUtil.put(otp_obj, "otp_mask", this.otp_mask);
            SPJSONUtil.put(otp_obj, "otp_expires", String.valueOf(this.otp_expires));
            SPJSONUtil.put(otp_obj, "otp_offset", String.valueOf(this.otp_offset));
            SPJSONUtil.put(otp_obj, "otp_step", String.valueOf(this.otp_step));
            SPJSONUtil.put(otp_obj, "otp_digits", String.valueOf(this.otp_digits));
            SPJSONUtil.put(otp_obj, "otp_algo", this.otp_algo);
            SPJSONUtil.put(otp_obj, "otp_offline", "1");

            // Same key derivation as in fromJSON; a different push ID at load time yields a
            // different key.
            String push_hex = SPStringUtil.md5(push_id);
            push_hex = push_hex != null && push_hex.length() > 16 ? push_hex.substring(0, 16) : push_hex;

            String enc_obj_str = SPLibBridge.encryptString(true, otp_obj.toString(), push_hex, "sm4");
            SPJSONUtil.put(objRsp, "__otp_offline__", enc_obj_str);
        }

        return objRsp;
    }
}
