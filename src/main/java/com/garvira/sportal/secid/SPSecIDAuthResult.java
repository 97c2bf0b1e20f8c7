package com.garvira.sportal.secid;

import org.json.JSONObject;

/**
 * Answer to authorising an app: the code that app then logs in with.
 */
public class SPSecIDAuthResult {
    public String app_id = "";
    public String auth_code = "";

    public void parse(JSONObject json) {
        app_id = json.optString("app_id");
        auth_code = json.optString("auth_code");
    }
}
