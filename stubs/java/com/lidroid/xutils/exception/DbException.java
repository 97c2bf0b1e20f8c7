/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: own code written from
 * the app's callers, with only the members they use.
 */
package com.lidroid.xutils.exception;

/** Checked failure of a DbUtils call (SQL error, unmappable entity). */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}
