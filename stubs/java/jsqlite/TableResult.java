/*
 * Stand-in for jsqlite, the SpatiaLite JNI binding, which no registry serves: own code written
 * from the app's callers. The work is handed to sqlite-jdbc with SpatiaLite loaded.
 */
package jsqlite;

import java.util.Vector;

/** All rows of a query, each value as text (null for SQL NULL). */
public class TableResult {

    public Vector<String[]> rows = new Vector<String[]>();
}
