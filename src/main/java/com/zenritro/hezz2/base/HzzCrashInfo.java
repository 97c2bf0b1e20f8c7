/*
 * Supplies extra crash-report fields: a new map with the single key account. Its value is read
 * from the user_data preferences and is an empty string when none is stored.
 */
package com.zenritro.hezz2.base;

import android.content.Context;

import com.uhope.androidcrash.log.ICrashInfo;

import java.util.HashMap;

public class HzzCrashInfo implements ICrashInfo {
    @Override
    public HashMap<String, String> otherCarchInfo() {
        HashMap<String,String> hashMap=new HashMap<>();
        String account=ApplicationEx.getInstance().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("account", "");
        hashMap.put("account",account);
        return hashMap;
    }
}
