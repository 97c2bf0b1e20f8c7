/*
 * Stores the gesture password in the private SharedPreferences file "sportal_gesture" as
 * SPStringUtil.md5 applied twice. The last-background timestamp is kept only in a static field, so
 * it starts at 0 in each new process. Setting and validating hash in the same way, so a check can
 * only match a value that went through setPassword.
 */
package com.garvira.sportal.sdk.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvira.comm.utils.SPStringUtil;

public class SPGestureData {
    private static final String DATA_NAME = "sportal_gesture";
    private static final String KEY_PASSW = "password";

    /*** 判断是否有数据
     * @param context 上下文
     * @return 是否有数据。true有数据，false没数据
     */
    public static boolean hasPassword(Context context) {
        // A missing key reads as "", and whitespace-only values also count as no password.
        return context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE).getString(KEY_PASSW, "").trim().length() > 0;
    }

    /*** 校验数据
     * @param context 上下文
     * @param code 需要校验的数据
     * @return 是否校验成功。true验证成功，false验证失败
     */
    public static boolean validatePassword(Context context, String code) {
        if (!TextUtils.isEmpty(code)) {
            String storemd5 = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE).getString(KEY_PASSW, "");
            // Hashes the input exactly as setPassword does before comparing the strings; null or
            // empty input returns false without reading.
            String codemd5 = SPStringUtil.md5(SPStringUtil.md5(code));
            return codemd5.equals(storemd5);
        }

        return false;
    }

    /*** 设置数据
     * @param code 需要设置的数据
     */
    public static void setPassword(Context context, String code) {
        SharedPreferences.Editor editor = context.getSharedPreferences(DATA_NAME, Context.MODE_PRIVATE).edit();
        // Null or empty code removes the key rather than storing a hash.
        if (!TextUtils.isEmpty(code)) {
            editor.putString(KEY_PASSW, SPStringUtil.md5(SPStringUtil.md5(code)));
        } else {
            editor.remove(KEY_PASSW);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /*** 设置最后时间
     * @param millis 毫秒数
     */
    public static void setLastTime(long millis) {
        SPGestureData.lasttime = millis;
    }

    /*** 获取最后时间
     * @return 毫秒数
     */
    public static long getLastTime() {
        return SPGestureData.lasttime;
    }

    /**
     * In memory only; 0 means no time is recorded.
     */
    private static long lasttime = 0;
}
