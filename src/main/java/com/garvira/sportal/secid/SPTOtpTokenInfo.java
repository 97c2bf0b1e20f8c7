/*
 * Carries one one-time-password result: an error code, the token text and a remaining count.
 */
package com.garvira.sportal.secid;

public class SPTOtpTokenInfo {

    public int errcode = 0;

    public String token = "";

    public int left = 30;

    @Override
    public String toString() {
        return "token=" + token + ", left=" + left;
    }
}
