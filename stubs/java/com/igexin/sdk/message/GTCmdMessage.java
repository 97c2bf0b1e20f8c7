/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), a remote push service that no registry
 * serves: own code written from the app's callers. Messages come only from a push server,
 * which the stand-in never reaches, so nothing fills these fields here.
 */
package com.igexin.sdk.message;

/** Result of a command sent to the push server; the action code tells the subclass. */
public class GTCmdMessage {
    int action;

    public int getAction() {
        return action;
    }
}
