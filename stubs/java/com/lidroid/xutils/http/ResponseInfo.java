/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.http;

/** A successful reply: the body as a String for send, the saved File for download. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
