/*
 * Subclasses pass the title to the constructor and implement run with the action.
 */
package com.garvira.sportal.sdk.auth;

/**
 * Extra button of SPAuthViewKit's message box: mText is its title, run() what it does.
 */
public abstract class SPAuthPositiveTask implements Runnable {
    public String mText;

    public SPAuthPositiveTask(String text) {
        mText = text;
    }
}
