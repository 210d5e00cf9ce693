package norsatro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import norsatro.db.DBAccess;
import norsatro.db.DBConnection;
import norsatro.frames.JDialogError;
import norsatro.xmlrpc.Client;
import norsatro.xmlrpc.Handlers;

/**
 * Creates a company database from the script norsatro/db/schema.sql when it is absent and brings
 * an existing one up to date: missing tables and columns are added and the rows the program
 * expects are inserted when they are missing. A new test company (_FIRMATEST_) also gets the demo
 * data of norsatro/db/test.sql.
 */
public class Updates {

    /**
     * Brings the database of the active company key up to date. A network client asks the server
     * to do it, since the databases live there.
     */
    public static void apply() {
        if (Common.isClient()) {
            try {
                Handlers hs = (Handlers) Client.getFactory().newInstance(Handlers.class);
                hs.updateDB(DBAccess.getFirmakey());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            updateDB(DBAccess.getFirmakey());
        }
    }

    /**
     * Run by the server at start: updates every company database under ./firme and the database
     * of the default key.
     */
    public static void applyUpdatesToDefault() {
        // listFiles gives null when the path is not a readable folder.
        File[] dirs = new File(SBConstants.companiesPath).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                // Only folders that already hold a database are updated; no new company is created
                // here.
                if (new File(dir, "dbfile/facturi.db").exists()) {
                    updateDB(dir.getName());
                }
            }
        }
        updateDB(DBConnection.DEFAULT_FIRMA);
    }

    /**
     * Creates (folders included) or updates the database of the given company key, in one
     * transaction on a connection of its own.
     */
    public static synchronized void updateDB(String fkey) {
        File db = new File(getDbPath(fkey));
        // Absolute first, so a bare file name still has a parent folder; SQLite creates the file
        // but not its folders.
        db.getAbsoluteFile().getParentFile().mkdirs();
        Connection con = null;
        try {
            Class.forName("org.sqlite.JDBC");
            con = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
            // Everything below commits together or is rolled back together, so a failed update
            // leaves the database as it was.
            con.setAutoCommit(false);
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery("SELECT count(*) FROM sqlite_master");
            // Read before the script runs, which fills sqlite_master; an empty catalogue marks a
            // brand-new database.
            boolean nou = rs.next() && rs.getInt(1) == 0;
            rs.close();

            List<String> creates = new ArrayList<String>();
            List<String> rows = new ArrayList<String>();
            // Both lists run on every update, so the CREATE statements must tolerate existing
            // objects and the other statements existing rows. Otherwise the statement throws and
            // the whole update is rolled back.
            for (String sql : readScript("schema.sql")) {
                (sql.toUpperCase().startsWith("CREATE") ? creates : rows).add(sql);
            }
            for (String sql : creates) {
                st.executeUpdate(sql);
            }
            // Before the rows, so statements naming newly added columns work on older databases.
            addMissingColumns(con, creates);
            for (String sql : rows) {
                st.executeUpdate(sql);
            }
            // Demo data goes only into a test company created in this call, never into an existing
            // one.
            if (nou && "_FIRMATEST_".equals(fkey)) {
                for (String sql : readScript("test.sql")) {
                    st.executeUpdate(sql);
                }
            }
            st.close();
            con.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                if (con != null) con.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            new JDialogError(null, ex).setVisible(true);
        } finally {
            try {
                if (con != null) con.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The database file of a key, as DBConnection.openConnection opens it.
     */
    private static String getDbPath(String fkey) {
        if ("_FIRMATEST_".equals(fkey)) return Common.testDbPath;
        if ("_FIRMATEMP_".equals(fkey)) return Common.pendingText;
        if (DBConnection.DEFAULT_FIRMA.equals(fkey)) return Common.dbFilePath;
        return Common.getFirmaDbPath(fkey);
    }

    /**
     * Builds the tables of the script in an empty in-memory database and adds to the company
     * database every column it lacks, with the script's type and default.
     */
    private static void addMissingColumns(Connection con, List<String> creates) throws SQLException {
        // CREATE statements that tolerate existing tables leave old tables untouched, so the
        // script's real column list is read from a fresh in-memory copy.
        Connection ref = DriverManager.getConnection("jdbc:sqlite::memory:");
        Statement rst = ref.createStatement();
        Statement st = con.createStatement();
        for (String sql : creates) {
            rst.executeUpdate(sql);
        }
        ResultSet tables = rst.executeQuery("SELECT name FROM sqlite_master WHERE type='table'");
        List<String> names = new ArrayList<String>();
        while (tables.next()) names.add(tables.getString(1));
        tables.close();
        for (String table : names) {
            Set<String> existing = new HashSet<String>();
            ResultSet rs = st.executeQuery("PRAGMA table_info(" + table + ")");
            while (rs.next()) existing.add(rs.getString("name").toLowerCase());
            rs.close();
            rs = rst.executeQuery("PRAGMA table_info(" + table + ")");
            List<String> alters = new ArrayList<String>();
            while (rs.next()) {
                if (!existing.contains(rs.getString("name").toLowerCase())) {
                    String dflt = rs.getString("dflt_value");
                    // dflt_value is the default's SQL text, so it can follow DEFAULT as is. Only
                    // type and default are copied. A table lacking gestiune_id INTEGER gets "ALTER
                    // TABLE angajati ADD COLUMN gestiune_id INTEGER".
                    alters.add("ALTER TABLE " + table + " ADD COLUMN " + rs.getString("name") + " " + rs.getString("type")
                        + (dflt != null ? " DEFAULT " + dflt : ""));
                }
            }
            rs.close();
            for (String alter : alters) st.executeUpdate(alter);
        }
        st.close();
        ref.close();
    }

    /**
     * The statements of a script shipped in norsatro/db/: "--" lines are comments and each
     * statement ends with ";" at the end of a line.
     */
    private static List<String> readScript(String name) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                Updates.class.getResourceAsStream("/norsatro/db/" + name), "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                // Only whole-line comments are dropped; "--" after code stays in the statement.
                if (!line.trim().startsWith("--")) sb.append(line).append('\n');
            }
        }
        List<String> statements = new ArrayList<String>();
        // Splits only at ";" ending a line, so a ";" inside a line stays. "A;\n\nB;\n" gives "A"
        // and "B".
        for (String sql : sb.toString().split(";\\s*\n")) {
            if (!sql.trim().isEmpty()) statements.add(sql.trim());
        }
        return statements;
    }
}
