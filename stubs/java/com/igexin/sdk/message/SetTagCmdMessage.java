/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a remote push service that no registry
 * serves: own code written from the app's callers. Messages come only from a push server,
 * which the stand-in never reaches, so nothing fills these fields here.
 */
package com.igexin.sdk.message;

/** Result of a set-tag command: its serial number and result code. */
public class SetTagCmdMessage extends GTCmdMessage {
    String sn, code;

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
