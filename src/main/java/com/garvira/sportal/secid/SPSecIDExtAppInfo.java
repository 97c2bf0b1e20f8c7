package com.garvira.sportal.secid;

import android.text.TextUtils;

import com.garvira.comm.utils.SPJSONUtil;

import org.json.JSONObject;

/**
 * An app listed in the user's 360ID account ("app_list").
 */
public class SPSecIDExtAppInfo {
    public String app_id = "";
    public String app_name = "";
    public String package_name = "";

    /**
     * Null for an entry without an app id.
     */
    public static SPSecIDExtAppInfo fromJSON(JSONObject json) {
        if (TextUtils.isEmpty(json.optString("app_id"))) {
            return null;
        }
        SPSecIDExtAppInfo info = new SPSecIDExtAppInfo();
        info.app_id = json.optString("app_id");
        info.app_name = json.optString("app_name");
        info.package_name = json.optString("package_name");
        return info;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        SPJSONUtil.put(json, "app_id", app_id);
        SPJSONUtil.put(json, "app_name", app_name);
        SPJSONUtil.put(json, "package_name", package_name);
        return json;
    }
}
