/*
 * Stand-in for jsqlite, the SpatiaLite JNI binding, which no registry serves: own code written
 * from the app's callers. The work is handed to sqlite-jdbc with SpatiaLite loaded.
 */
package jsqlite;

/** Checked failure of a database call; carries SQLite's message. */
public class Exception extends java.lang.Exception {

    public Exception(String message) {
        super(message);
    }
}
