/*
 * Identifies an account by username, server host and port, giving a string key for maps and an
 * ordering by host, then username, then port.
 */
package com.garvira.sportal.secid;

import android.text.TextUtils;

import java.io.Serializable;

public class SPSecIDUID implements Comparable<SPSecIDUID>, Serializable {

    private static final long serialVersionUID = -3921280537275948407L;

    public String svr_host = "";

    public int svr_port = 443;

    public String username = "";

    public String upass = "";

    public boolean otp_offline = false;

    public boolean gesture_enable = false;

    public SPSecIDUID(String _username, String _svr_host, int _svr_port) {
        username = _username;
        svr_host = _svr_host;
        svr_port = _svr_port;
    }

    public SPSecIDUID() {
        this("", "", 443);
    }

    /**
     * Returns "" unless username and host are non-empty and port is at least 1; for example user1,
     * hostA and 443 give "user1@hostA:443".
     */
    public String key() {
        String key = "";

        if (TextUtils.isEmpty(username)) return key;

        if (TextUtils.isEmpty(svr_host)) return key;

        if (svr_port < 1) return key;

        key = username + "@" + svr_host + ":" + svr_port;

        return key;
    }

    /**
     * Copies only username, host and port; upass, otp_offline and gesture_enable fall back to
     * their defaults.
     */
    @Override
    public SPSecIDUID clone() {
        return new SPSecIDUID(this.username, this.svr_host, this.svr_port);
    }

    @Override
    public int compareTo(SPSecIDUID o) {
        // A null host or username on either side makes the result -1, whichever object is compared
        // first.
        if (this.svr_host == null || this.username == null || o.svr_host == null || o.username == null) {
            return -1;
        }

        int ret = this.svr_host.compareTo(o.svr_host);
        if (ret == 0) {
            ret = this.username.compareTo(o.username);

            if (ret == 0) {
                if (this.svr_port < o.svr_port) {
                    ret = -1;
                } else if (this.svr_port == o.svr_port) {
                    ret = 0;
                } else {
                    ret = 1;
                }
            }
        }
        return ret;
    }
}
