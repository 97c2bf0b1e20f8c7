/*
 * Stand-in for jsqlite, the SpatiaLite JNI binding, which no registry serves: own code written
 * from the app's callers. The work is handed to sqlite-jdbc, with the SpatiaLite extension
 * (Debian's libsqlite3-mod-spatialite) loaded into every connection.
 */
package jsqlite;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteConnection;
import org.sqlite.SQLiteOpenMode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Pattern;

/** One SQLite connection with the SpatiaLite functions available. */
public class Database {
    private static final int OPEN_READWRITE = 0x00000002;
    private static final int OPEN_CREATE = 0x00000004;

    /** The R*Tree test of older SpatiaLite releases, which SpatiaLite 5 no longer has. */
    private static final Pattern DIST_WITHIN = Pattern.compile(
            "\\w+\\s+MATCH\\s+RTreeDistWithin\\s*\\(([^,()]+),([^,()]+),([^,()]+)\\)",
            Pattern.CASE_INSENSITIVE);

    private SQLiteConnection conn;

    /** Opens the file; without the create flag a missing file fails, without read-write it is read-only. */
    public void open(String path, int mode) throws Exception {
        close();
        SQLiteConfig config = new SQLiteConfig();
        config.enableLoadExtension(true);
        if ((mode & OPEN_CREATE) == 0) config.resetOpenMode(SQLiteOpenMode.CREATE);
        if ((mode & OPEN_READWRITE) == 0) config.setReadOnly(true);
        try {
            conn = (SQLiteConnection) config.createConnection("jdbc:sqlite:" + path);
            try (Statement st = conn.createStatement()) {
                st.execute("SELECT load_extension('mod_spatialite')");
            }
        } catch (SQLException e) {
            close();
            throw new Exception(e.getMessage());
        }
    }

    /** Creates the SpatiaLite metadata tables (reference systems, geometry columns) in one transaction. */
    public void spatialite_create() throws Exception {
        Object ok = scalar("SELECT InitSpatialMetadata(1)");
        if (!(ok instanceof Number) || ((Number) ok).intValue() != 1) {
            throw new Exception("InitSpatialMetadata failed");
        }
    }

    /**
     * Runs one or more statements. With args, %q, %Q and %s in sql take the args in order, as
     * sqlite3_mprintf fills them (%q doubles quotes, %Q also quotes, %% is a percent sign).
     * Rows are not reported; callers pass no callback.
     */
    public void exec(String sql, Object callback, String[] args) throws Exception {
        try (Statement st = connection().createStatement()) {
            st.executeUpdate(args == null ? sql : format(sql, args));
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Rows changed by the last INSERT, UPDATE or DELETE. */
    public long changes() throws Exception {
        try {
            return connection().getDatabase().changes();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    public TableResult get_table(String sql) throws Exception {
        TableResult result = new TableResult();
        try (Statement st = connection().createStatement()) {
            if (st.execute(rtree(sql))) {
                ResultSet rs = st.getResultSet();
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++) row[i] = rs.getString(i + 1);
                    result.rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
        return result;
    }

    public Stmt prepare(String sql) throws Exception {
        try {
            return new Stmt(connection().prepareStatement(rtree(sql)));
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        }
    }

    /** Closes the connection and any statement still open on it. */
    public void close() throws Exception {
        if (conn == null) return;
        try {
            conn.close();
        } catch (SQLException e) {
            throw new Exception(e.getMessage());
        } finally {
            conn = null;
        }
    }

    private SQLiteConnection connection() throws Exception {
        if (conn == null) throw new Exception("database not open");
        return conn;
    }

    private Object scalar(String sql) throws Exception {
        Stmt st = prepare(sql);
        try {
            return st.step() ? st.column(0) : null;
        } finally {
            st.close();
        }
    }

    /**
     * Writes "pkid MATCH RTreeDistWithin(x, y, r)" on a SpatiaLite index table as the same test
     * on its MBR columns: the boxes that reach into the square of half-side r around (x, y).
     */
    static String rtree(String sql) {
        return DIST_WITHIN.matcher(sql).replaceAll("(xmin <= ($1) + ($3) AND xmax >= ($1) - ($3)"
                + " AND ymin <= ($2) + ($3) AND ymax >= ($2) - ($3))");
    }

    static String format(String sql, String[] args) {
        StringBuilder out = new StringBuilder(sql.length() + 32);
        int next = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            char f = i + 1 < sql.length() ? sql.charAt(i + 1) : 0;
            if (c != '%' || (f != 'q' && f != 'Q' && f != 's' && f != '%')) {
                out.append(c);
                continue;
            }
            i++;
            if (f == '%') {
                out.append('%');
                continue;
            }
            String arg = next < args.length ? args[next] : null;
            next++;
            if (f == 's') out.append(arg == null ? "" : arg);
            else if (arg == null) out.append(f == 'Q' ? "NULL" : "(NULL)");
            else if (f == 'Q') out.append('\'').append(arg.replace("'", "''")).append('\'');
            else out.append(arg.replace("'", "''"));
        }
        return out.toString();
    }
}
