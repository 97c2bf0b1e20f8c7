package com.garvira.sportal.secid;

import org.json.JSONObject;

/**
 * An app that asks to be authorised through 360ID: bind_uname / bind_passw say where its user
 * name and password come from (1 the 360ID account, 2 typed for the app, 0 not sent).
 */
public class SPSecIDAppInfo {
    public String sid = "";
    public String appid = "";
    public String name = "";
    public int bind_uname = 0;
    public int bind_passw = 0;

    public static SPSecIDAppInfo parse(JSONObject json) {
        SPSecIDAppInfo info = new SPSecIDAppInfo();
        info.sid = json.optString("sid");
        info.appid = json.optString("app_id");
        info.name = json.optString("app_name");
        info.bind_uname = json.optInt("bind_uname");
        info.bind_passw = json.optInt("bind_passw");
        return info;
    }
}
