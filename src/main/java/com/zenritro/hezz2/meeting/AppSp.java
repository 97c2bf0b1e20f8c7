/*
 * Thin wrapper over one private SharedPreferences file named by the caller, exposing boolean and
 * string reads and writes that take a default for missing keys.
 */
package com.zenritro.hezz2.meeting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 会议设置的存储（SharedPreferences）
 */
public class AppSp {

    private final SharedPreferences sp;

    public AppSp(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply() makes the new value visible to the next read at once, but writes it to disk
        // asynchronously, so a process crash right after can lose it.
        sp.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
