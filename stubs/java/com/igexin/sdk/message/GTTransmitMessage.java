/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a remote push service that no registry
 * serves: own code written from the app's callers. Messages come only from a push server,
 * which the stand-in never reaches, so nothing fills these fields here.
 */
package com.igexin.sdk.message;

/** A message pushed to the app: its ids and payload bytes. */
public class GTTransmitMessage {
    String appid, taskId, messageId, pkgName, clientId;
    byte[] payload;

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getClientId() {
        return clientId;
    }

    public byte[] getPayload() {
        return payload;
    }
}
