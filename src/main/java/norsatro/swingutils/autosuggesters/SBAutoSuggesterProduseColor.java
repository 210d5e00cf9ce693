/*
 * Manages a per-article color table whose name the Produse suggester can use for its color join.
 * createTempTable creates a temporary table and switches this object to it. The write methods and
 * dropTable act only while the name differs from DEFAULT_TABLE_COLOR, so the default table is
 * never changed.
 */
package norsatro.swingutils.autosuggesters;

import java.sql.SQLException;

import norsatro.db.DBAccess;

public class SBAutoSuggesterProduseColor {
    /**
     * Tabela implicita cu culorile articolelor; nu este modificata de aceasta clasa
     */
    public static final String DEFAULT_TABLE_COLOR="autosuggester_articole_culori";

    String tableColorArticole=DEFAULT_TABLE_COLOR;

    public void createTempTable(String name) throws SQLException{
        // IF NOT EXISTS keeps an existing table of that name with its rows. The name goes into the
        // SQL unquoted, so it must be a valid identifier.
        String query =  "CREATE TEMPORARY TABLE IF NOT EXISTS " + name + " ( "
                        + "id         INTEGER PRIMARY KEY NOT NULL, "
                        + "articol_id INTEGER NOT NULL UNIQUE, "
                        + "culoare    VARCHAR  "
                        + ");";

        DBAccess.fetchUid(query);
        tableColorArticole=name;
    }

    /**
     * The name stays set after the drop.
     */
    public void dropTable() throws SQLException{
        if (!tableColorArticole.equals(DEFAULT_TABLE_COLOR)){
            String query = "DROP TABLE IF EXISTS " + tableColorArticole + ";";
            DBAccess.fetchUid(query);
        }
    }

    public void insertColor(int articolId, String color)throws SQLException{
        if (!tableColorArticole.equals(DEFAULT_TABLE_COLOR)){
            // articol_id is UNIQUE, so a second color for the same article replaces the first row.
            String query =  "INSERT OR REPLACE INTO " + tableColorArticole + " "
                            + "(articol_id, culoare) "
                            + "VALUES (?, ?)";
            DBAccess.fetchUidWithParams(query, new Object [] {articolId, color});
        }
    }

    public void deleteColor(int articolId)throws SQLException{
        if (!tableColorArticole.equals(DEFAULT_TABLE_COLOR)){
            String query =  "DELETE FROM " + tableColorArticole + " "
                            + "WHERE articol_id = ?";
            DBAccess.fetchUidWithParams(query, new Object [] {articolId});
        }
    }

    public void clearTable()throws SQLException{
        if (!tableColorArticole.equals(DEFAULT_TABLE_COLOR)){
            String query = "DELETE FROM " + tableColorArticole;
            DBAccess.fetchUid(query);
        }
    }

    public String getTableColorArticole() {
        return tableColorArticole;
    }

    /**
     * Setting the default name makes every write method a no-op again.
     */
    public void setTableColorArticole(String tableColorArticole) {
        this.tableColorArticole = tableColorArticole;
    }

}
