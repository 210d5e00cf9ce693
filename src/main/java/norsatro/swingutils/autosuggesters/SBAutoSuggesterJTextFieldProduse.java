/*
 * Suggests articles with their summed stock, taken from StocArticol.buildStocQuery filtered by the
 * typed name or code, and joined with articole, gestiuni and a color table. Fields set through the
 * constructor and setters shape the SQL. gestiuneId limits stock to one gestiune, hideIfZero drops
 * totals of exactly 0, and hideIfDeletedAndZero drops zero-quantity rows of deleted articles.
 * unionArticole adds stockless articles when no gestiune is chosen. Each row becomes an HTML label
 * with the first match bolded, an optional font color and the quantity in green or red. The color
 * table name can point at a table filled through SBAutoSuggesterProduseColor.
 */
package norsatro.swingutils.autosuggesters;

import java.awt.Color;
import java.awt.Toolkit;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.UIManager;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;
import norsatro.db.beans.StocArticol;

public class SBAutoSuggesterJTextFieldProduse extends SBAutoSuggesterJTextField {
    /**
     * Gestiunea dupa care se filtreaza stocul; -1 pentru toate gestiunile
     */
    int gestiuneId=-1;

    /**
     * Ascunde produsele care au stoc 0
     */
    boolean hideIfZero=false;

    /**
     * Adauga si articolele nesterse care nu au stoc (doar cand nu este aleasa o gestiune)
     */
    boolean unionArticole=false;


    /**
     * Ascunde produsele sterse care au stoc 0
     */
    boolean hideIfDeletedAndZero=false;

    /**
     * Numele tabelei cu culorile articolelor
     */
    String tableColorArticole="autosuggester_articole_culori";

    /**
     * Passes articole, den and articol_id to the base class. The row loop reads columnName and
     * idColumn, which must name columns of the query below (den and articol_id).
     */
    public SBAutoSuggesterJTextFieldProduse(boolean hideIfZero, boolean unionArticole, boolean hideIfDeletedAndZero) {
        super("articole","den","articol_id");
        this.hideIfZero=hideIfZero;
        this.unionArticole=unionArticole;
        this.hideIfDeletedAndZero=hideIfDeletedAndZero;
    }

    @Override
    protected synchronized Object[] queryItems(String in) {

        ArrayList<Object> newListItems = new ArrayList<>();

        try {
            String whc = "";

            in = in.replace((char)0, '\n');

            // whc filters only the unionArticole branch. The stock subquery gets its own filter
            // below, which for empty input is '%%' and matches every name.
            if (!in.equals("")) {
                whc = " and den  like "+Common.quoteSql("%" + in + "%");
            }
            String wg="";
            // 0 or below means all gestiuni; a positive id also drops stock rows with a null
            // quantity.
            if (gestiuneId>0) wg = " and sav.gestiune_id="+gestiuneId+" and sav.cantitate is not null ";

            // Both settings are read on every query. If either is "true", labels append the code
            // and the search also matches td.articol_cod.
            boolean codProdus = (new Config().getValue("cod_produs").compareTo("true") == 0);
            boolean codBare = (new Config().getValue("cod_bare").compareTo("true") == 0);

            // An empty or null code leaves the plain name; otherwise the code follows in
            // parentheses, bold, inside a font tag.
            String den = (!codProdus && !codBare ? "sav.denumire" : "CASE(sav.cod_produs is null or sav.cod_produs=='') WHEN 1 THEN sav.denumire ELSE sav.denumire||' <font><b> ('||sav.cod_produs||'</b>)</font>' END");

            String codLike = (!codProdus && !codBare ? "" : " OR td.articol_cod like " + Common.quoteSql("%" + in + "%"));

            String having = "";

            if (hideIfZero) {
                // Filters on the summed total, so an article with +5 in one gestiune and -5 in
                // another is hidden.
                having = " HAVING cantitate_g <> 0 ";
            }

            String hideDeleted = "";
            if (hideIfDeletedAndZero) {
                // Applied per stock row before grouping: a zero-quantity row is kept only when its
                // article is not deleted.
                hideDeleted = " AND CASE(sav.cantitate == 0) WHEN 1 THEN a.deleted == 'n' ELSE 1==1 END ";
            }

            String tableColor=tableColorArticole;
            // A null name set through setTableColorArticole falls back to the default table.
            if (tableColorArticole==null) tableColor="autosuggester_articole_culori";

            // Groups the stock rows per article and sums cantitate into cantitate_g. culoare is ''
            // when the article has no color row, which the loop relies on.
            String query = "SELECT sav.articol_id articol_id, " + den + " den, sum(sav.cantitate) AS cantitate_g, sav.um AS um, ifnull(cul.culoare, '') AS culoare  "
                    + "FROM (" + StocArticol.buildStocQuery(" and (td.articol_denumire like " + Common.quoteSql("%" + in + "%") + codLike + " ) ") + " ) AS sav "
                    + "LEFT JOIN articole AS a ON(a.articol_id = sav.articol_id) "
                    + "LEFT JOIN gestiuni AS g on(g.gestiune_id = sav.gestiune_id) "
                    + "LEFT JOIN " + tableColor + " AS cul ON(cul.articol_id = sav.articol_id) "
                    + "WHERE (sav.gestiune_id>0 or sav.gestiune_id is null) " + wg + getGlobalWhereClause() + hideDeleted + " GROUP BY sav.articol_id "
                    + having;

            // Only without a chosen gestiune: non-deleted, non-service articole rows at 0 are
            // merged with the stock rows by id, name and unit. An article in both keeps its stock
            // total, and one without stock appears at 0. Only this form is sorted, by lowercase
            // name, and capped at 2000 rows.
            if (isUnionArticole() && gestiuneId <= 0) {

                String den1=(!codProdus && !codBare ? "a.denumire" : "CASE(a.cod is null or a.cod=='') WHEN 1 THEN a.denumire ELSE a.denumire||' <font><b> ('||a.cod||'</b>)</font>' END");
                query = "SELECT articol_id, den, SUM(cantitate_g) AS cantitate_g, um, culoare FROM ("
                            + query
                        + " UNION "
                        + "SELECT "
                            + "a.articol_id AS articol_id, "
                            + den1 + " AS den, "
                            + "0 AS cantitate_g, "
                            + "a.um AS um, "
                            + "ifnull(cul.culoare, '') AS culoare "
                        + "FROM articole AS a "
                        + "LEFT JOIN " + tableColor + " AS cul ON(cul.articol_id = a.articol_id) "
                        + "WHERE a.deleted='n' " + whc + "AND a.is_serviciu = 0 "
                    + ") AS vt "
                    + "GROUP BY vt.articol_id, vt.den, vt.um "
                    + "order by lower(vt.den) asc limit 2000 ";
            }

            ResultSet rs = DBAccess.queryRows(query);

            if (rs != null) {
                while (rs.next()) {
                    // Rows whose label is null or blank are skipped.
                    if (rs.getString(columnName) == null ||
                            rs.getString(columnName).trim().equals("")) {
                        continue;
                    }

                    String found = rs.getString(columnName);

                    int i = found.toLowerCase().indexOf(in.toLowerCase());

                    if (i >= 0 && !in.equals("")) {
                        // bold found word(s)
                        if (i > 0 && found.substring(i - 1, i + in.length()).startsWith("<")) {
                            continue;
                        }

                        found = found.substring(0, i) + "<b>" + found.substring(i, i + in.length()) + "</b>"
                                + found.substring(i + in.length());
                    }

                    // The ifnull in the query keeps culoare non-null, and its text goes unquoted
                    // into the color attribute.
                    String culoare = rs.getString("culoare");
                    if (culoare.length() != 0) {
                        found = "<font color=" + culoare + ">" + found + "</font>";
                    }

                    // Positive totals show in green and zero or negative ones in red. wasNull is
                    // checked after getDouble, so a null total, which reads as 0, adds no quantity
                    // at all.
                    if (rs.getDouble("cantitate_g") > 0) {
                        found += " <font color=green><b>" + rs.getString("cantitate_g") + "</b> " + rs.getString("um") + "</font>";
                    } else {
                        if (rs.getDouble("cantitate_g") <= 0 && !rs.wasNull()) {
                            found += " <font color=red><b>" + rs.getString("cantitate_g") + "</b> " + rs.getString("um") + "</font>";
                        } else if (found == null) {
                            continue;
                        }
                    }

                    found = "<html>" + found + "</html>";

                    // Items are not deletable, and their id comes from the idColumn column.
                    newListItems.add(newItem(rs.getString(idColumn), found, false));
                }
                rs.close();
            } else {
                System.err.println("rs null!");
            }

            // change textfield bgcolor in case nothing found based on alertIfNoMatch
            if (newListItems.size() == 0 && alertIfNoMatch && in != null && !in.isEmpty()) {
                Toolkit.getDefaultToolkit().beep();
                this.setBackground(UIManager
                        .getColor("TextField.alertColor") != null ? UIManager
                        .getColor("TextField.alertColor") : Color.PINK);
                this.setForeground(UIManager
                        .getColor("TextField.alertForegroundColor") != null ? UIManager
                        .getColor("TextField.alertForegroundColor") : Color.BLACK);
            } else if (newListItems.size() > 0 && alertIfNoMatch) {
                this.setBackground(UIManager
                        .getColor("TextField.background"));
                this.setForeground(UIManager
                        .getColor("TextField.foreground"));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // An empty item keeps the list from being empty.
        if (newListItems.size() == 0) {
            // return an "empty item"
            newListItems.add(newItem("", "", false));
        }

        return newListItems.toArray();
    }

    public int getGestiuneId() {
        return gestiuneId;
    }

    public void setGestiuneId(int gestiuneId) {
        this.gestiuneId = gestiuneId;
    }

    public boolean isHideIfZero() {
        return hideIfZero;
    }

    public void setHideIfZero(boolean hideIfZero) {
        this.hideIfZero = hideIfZero;
    }

    public boolean isUnionArticole() {
        return unionArticole;
    }

    public void setUnionArticole(boolean unionArticole) {
        this.unionArticole = unionArticole;
    }

    public boolean isHideIfDeletedAndZero() {
        return hideIfDeletedAndZero;
    }

    public void setHideIfDeletedAndZero(boolean hideIfDeletedAndZero) {
        this.hideIfDeletedAndZero = hideIfDeletedAndZero;
    }

    public String getTableColorArticole() {
        return tableColorArticole;
    }

    /**
     * Points the color join at another table, such as one made by
     * SBAutoSuggesterProduseColor.createTempTable. The name is placed into the SQL unquoted.
     */
    public void setTableColorArticole(String tableColorArticole) {
        this.tableColorArticole = tableColorArticole;
    }
}
