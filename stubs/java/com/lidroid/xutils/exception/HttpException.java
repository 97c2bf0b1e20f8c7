/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.exception;

/** Failure of an HttpUtils request: the HTTP status of a non-2xx reply, or 0 for an I/O error. */
public class HttpException extends Exception {
    private final int exceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
