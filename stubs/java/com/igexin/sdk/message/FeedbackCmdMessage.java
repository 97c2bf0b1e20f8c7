/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a remote push service that no registry
 * serves: own code written from the app's callers. Messages come only from a push server,
 * which the stand-in never reaches, so nothing fills these fields here.
 */
package com.igexin.sdk.message;

/** Result of a message receipt sent with PushManager.sendFeedbackMessage. */
public class FeedbackCmdMessage extends GTCmdMessage {
    String appid, taskId, actionId, result, clientId;
    long timeStamp;

    public String getAppid() {
        return appid;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getResult() {
        return result;
    }

    public String getClientId() {
        return clientId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
