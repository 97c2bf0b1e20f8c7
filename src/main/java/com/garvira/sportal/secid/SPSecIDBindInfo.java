package com.garvira.sportal.secid;

import com.garvira.comm.utils.SPJSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An app account bound to a 360ID user; the backup is the JSON array of them, kept encrypted on
 * the server.
 */
public class SPSecIDBindInfo {
    public String app_id = "";
    public String uname = "";
    public String passw = "";

    public static String buildBackup(List<SPSecIDBindInfo> bindinfos) {
        JSONArray array = new JSONArray();
        for (SPSecIDBindInfo info : bindinfos) {
            JSONObject item = new JSONObject();
            SPJSONUtil.put(item, "app_id", info.app_id);
            SPJSONUtil.put(item, "uname", info.uname);
            SPJSONUtil.put(item, "passw", info.passw);
            array.put(item);
        }
        return array.toString();
    }

    public static List<SPSecIDBindInfo> parseBackup(String backup) {
        List<SPSecIDBindInfo> list = new ArrayList<>();
        JSONArray array = SPJSONUtil.parseArray(backup);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                SPSecIDBindInfo info = new SPSecIDBindInfo();
                info.app_id = item.optString("app_id");
                info.uname = item.optString("uname");
                info.passw = item.optString("passw");
                list.add(info);
            }
        }
        return list;
    }
}
