/*
 * Stores every value as a String in the private "sp_config" preferences, using toString on write.
 * Reads return that String, or defaultValue's text, typed as Object.
 */
package com.zenritro.hezz2.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置存取（SharedPreferences "sp_config"）
 */
public class SP {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sp_config", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        // apply() writes asynchronously; putting a null value removes the key.
        prefs(context).edit().putString(key, value == null ? null : value.toString()).apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        return prefs(context).getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
