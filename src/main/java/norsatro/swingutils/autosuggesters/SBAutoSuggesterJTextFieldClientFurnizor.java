/*
 * Offers name suggestions for a text field from the denumire column of the clienti table, the
 * furnizori table, or the union of both. queryType picks the source and is set through
 * setTipQuery. The constructor sets the column names, then calls init. Each queryItems call builds
 * a query sorted by name and capped at maxListSize rows. It wraps each non-blank name in HTML,
 * with the first match of the typed text in bold, and recolours the field when alertIfNoMatch is
 * on.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.UIManager;

import norsatro.Common;
import norsatro.db.DBAccess;

public class SBAutoSuggesterJTextFieldClientFurnizor extends SBAutoSuggesterJTextField {

    /**
     * Holds the query last built by queryItems. A queryType outside 0 to 2 matches no case, so the
     * previous text is run again, or an empty string before any query was built.
     */
    String selectQuery = "";
    int queryType = 0;

    public SBAutoSuggesterJTextFieldClientFurnizor(String query, boolean includeDeleted) {
        // denumire serves as both display column and id column, so the id each item carries is the
        // name itself.
        tableName = tableName;
        columnName = "denumire";
        idColumn = "denumire";

        if (!includeDeleted) {
            deletedFilter = "";
        }

        init();
    }

    @Override
    protected synchronized Object[] queryItems(String in) {

        ArrayList<Object> newListItems = new ArrayList<Object>();
        try {
            // Stays empty for empty input, so every row with deleted other than 'y' is listed, up
            // to the row limit.
            String whc = "";
            in = in.replace('\0', '\n');

            if (!in.equals("")) {
                whc = " and " + columnName + " like " + Common.likePattern(in);
            }
            // 0 = clienti si furnizori, 1 = doar clienti, 2 = doar furnizori
            switch (queryType) {
                case 0:
                    // The same filter is added to both halves. UNION drops a name found in both
                    // tables, so it is listed once.
                    selectQuery = "SELECT denumire FROM (SELECT denumire AS denumire FROM clienti WHERE deleted!='y'  " + whc + "UNION SELECT denumire AS denumire FROM furnizori WHERE deleted !='y' " + whc + "  ) ORDER BY denumire ASC";
                    break;
                case 1:
                    selectQuery = "SELECT denumire AS denumire FROM clienti WHERE deleted!='y'  " + whc + "  ORDER BY denumire ASC";
                    break;
                case 2:
                    selectQuery = "SELECT denumire AS denumire FROM furnizori WHERE deleted !='y' " + whc + "  ORDER BY denumire ASC";
                    break;
            }
            // The limit is appended to whichever query the switch built, so no source returns more
            // than maxListSize rows.
            ResultSet rs = DBAccess.queryRows(selectQuery + " limit " + this.maxListSize);

            if (rs != null) {
                while (rs.next()) {
                    if (rs.getString(columnName) != null && !rs.getString(columnName).trim().equals("")) {

                        String found = rs.getString(columnName);

                        // Matching ignores case. For example, "Alfa SRL" with input "fa" gives i =
                        // 2 and the label "<html>Al<b>fa</b> SRL</html>".
                        int i = found.toLowerCase().indexOf(in.toLowerCase());

                        if (i >= 0 && !in.equals("")) {
                            found = "<html>"
                                    + found.substring(0, i)
                                    + "<b>"
                                    + found.substring(i, i + in.length())
                                    + "</b>"
                                    + found.substring(i + in.length())
                                    + "</html>";
                        } else {
                            found = "<html>" + found + "</html>";
                        }
                        newListItems.add(newItem(rs.getString(idColumn), found, false));
                    }
                }
                rs.close();
            } else {
                System.err.println("rs null!");
            }

            // A non-empty search with no rows beeps and uses the alert colours, falling back to
            // pink on black when the look and feel defines none. Any result restores the normal
            // field colours.
            if (newListItems.size() == 0 && alertIfNoMatch && in != null && !in.isEmpty()) {
                Toolkit.getDefaultToolkit().beep();
                this.setBackground(UIManager.getColor("TextField.alertColor") != null ? UIManager.getColor("TextField.alertColor") : Color.PINK);
                this.setForeground(UIManager.getColor("TextField.alertForegroundColor") != null ? UIManager.getColor("TextField.alertForegroundColor") : Color.BLACK);
            } else if (newListItems.size() > 0 && alertIfNoMatch) {
                this.setBackground(UIManager.getColor("TextField.background"));
                this.setForeground(UIManager.getColor("TextField.foreground"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return newListItems.toArray();
    }

    /**
     * Takes effect from the next queryItems call.
     */
    public void setTipQuery(int _value) {
        queryType = _value;

    }
}
