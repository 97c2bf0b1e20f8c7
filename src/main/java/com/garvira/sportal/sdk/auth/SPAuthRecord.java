/*
 * Mirrors one set of login fields to private shared preferences. load reads every key with the
 * same defaults as the field initializers, and store writes them all back in a single apply. Every
 * key carries the rec_ prefix, and the password passes through SPTripleDes in both directions.
 */
package com.garvira.sportal.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvira.comm.utils.SPTripleDes;

/**
 * The last login, kept in the "sportal" preferences (which the notification screen's "clear"
 * empties); the password is stored only in Triple DES form.
 */
public class SPAuthRecord {
    private static final String PREFS = "sportal";

    public String vpn_host = "";
    /**
     * Defaults to 443, the HTTPS port, both here and when the key is missing.
     */
    public int vpn_port = 443;
    public String auth_server = "";
    public boolean auto_login = false;
    public int qrcode_flag = 0;
    public String username = "";
    public String password = "";
    public String second_authname = "";
    public String second_uname = "";

    public void load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        vpn_host = sp.getString("rec_vpn_host", "");
        vpn_port = sp.getInt("rec_vpn_port", 443);
        auth_server = sp.getString("rec_auth_server", "");
        auto_login = sp.getBoolean("rec_auto_login", false);
        qrcode_flag = sp.getInt("rec_qrcode_flag", 0);
        username = sp.getString("rec_username", "");
        password = SPTripleDes.decrypt(sp.getString("rec_password", ""));
        second_authname = sp.getString("rec_second_authname", "");
        second_uname = sp.getString("rec_second_uname", "");
    }

    public void store(Context context) {
        // apply writes to disk asynchronously, so store returns before the data is persisted,
        // though a load in the same process sees the new values at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("rec_vpn_host", vpn_host)
                .putInt("rec_vpn_port", vpn_port)
                .putString("rec_auth_server", auth_server)
                .putBoolean("rec_auto_login", auto_login)
                .putInt("rec_qrcode_flag", qrcode_flag)
                .putString("rec_username", username)
                .putString("rec_password", SPTripleDes.encrypt(password))
                .putString("rec_second_authname", second_authname)
                .putString("rec_second_uname", second_uname)
                .apply();
    }
}
