/*
 * Stand-in for jsqlite, the SpatiaLite JNI binding, which no registry serves: own code written
 * from the app's callers. The work is handed to sqlite-jdbc with SpatiaLite loaded.
 */
package jsqlite;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** A prepared statement that is stepped row by row. */
public class Stmt {
    private final PreparedStatement ps;
    private ResultSet rs;

    Stmt(PreparedStatement ps) {
        this.ps = ps;
    }

    /** Runs the statement on the first call; true while a row is available. */
    public boolean step() throws Exception {
        try {
            if (rs == null) {
                if (!ps.execute()) return false;
                rs = ps.getResultSet();
            }
            return rs.next();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Value of the 0-based column of the current row: Long, Double, String, byte[] or null. */
    public Object column(int col) throws Exception {
        try {
            Object value = rs.getObject(col + 1);
            return value instanceof Integer ? Long.valueOf((Integer) value) : value;
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public void close() throws Exception {
        try {
            ps.close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }
}
