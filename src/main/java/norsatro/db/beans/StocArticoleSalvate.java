/*
 * Stores and reads stock snapshots in stoc_articole_salvate, one row per article, gestiune and
 * date, with quantity and value. insertStocAt computes a whole snapshot from the transaction
 * tables in one INSERT ... SELECT, while insert and insertForMonthEnd add single rows. Dates go to
 * SQL as yyyy-mm-dd strings. insertForMonthEnd, deleteByDate and existsForDate let SQLite move the
 * given date to the last day of its month, while insert and insertStocAt store it unchanged. A
 * snapshot must therefore be stored under a month-end date for deleteByDate and existsForDate to
 * find it.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.db.DBAccess;

public class StocArticoleSalvate {
    int id;
    int articolId;
    int gestiuneId;
    Date data;
    BigDecimal cantitate;
    BigDecimal valoare;

    public StocArticoleSalvate(int id, int articolId, int gestiuneId, Date data, BigDecimal cantitate, BigDecimal valoare) {
        this.id = id;
        this.articolId = articolId;
        this.gestiuneId = gestiuneId;
        this.data = data;
        this.cantitate = cantitate;
        this.valoare = valoare;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArticolId() {
        return articolId;
    }

    public void setArticolId(int articolId) {
        this.articolId = articolId;
    }

    public int getGestiuneId() {
        return gestiuneId;
    }

    public void setGestiuneId(int gestiuneId) {
        this.gestiuneId = gestiuneId;
    }

    public Date getData() {
        return data;
    }

    public void setData(Date data) {
        this.data = data;
    }

    public BigDecimal getCantitate() {
        return cantitate;
    }

    public void setCantitate(BigDecimal cantitate) {
        this.cantitate = cantitate;
    }

    public BigDecimal getValoare() {
        return valoare;
    }

    public void setValoare(BigDecimal valoare) {
        this.valoare = valoare;
    }

    /**
     * The id field is not written, and the date is stored exactly as given, with no move to the
     * month end.
     */
    public static void insert(StocArticoleSalvate sas) throws SQLException {
        String query = "INSERT INTO stoc_articole_salvate (articol_id, gestiune_id, data, cantitate, valoare) VALUES(?, ?, ?, ?, ?)";
        DBAccess.fetchUidWithParams(query, new Object[]{sas.getArticolId(),
                sas.getGestiuneId(), sas.getData().toString(), sas.getCantitate(),
                sas.getValoare()});
    }

    public static void insertForMonthEnd(int articolId, int gestiuneId, Date data, BigDecimal cantitate, BigDecimal valoare) throws SQLException {
        // The SQLite modifiers apply start of month, then +1 month, then -1 day, so any day of a
        // month becomes that month's last day, leap years included.
        String query = "INSERT INTO stoc_articole_salvate (articol_id, gestiune_id, data, cantitate, valoare) VALUES(?, ?, date(?, 'start of month', '+1 month', '-1 day'), ?, ?)";
        DBAccess.fetchUidWithParams(query, new Object[]{articolId,
                gestiuneId, data.toString(), cantitate,
                valoare});
    }

    /**
     * Saves the stock of every article in every gestiune at monthEnd (the movements dated up to
     * that day), in quantity and entry value, the way the gestiune report reads it. When nothing
     * is on stock an empty row (article 0, gestiune 0) is saved, so the month still counts as
     * closed.
     */
    public static void insertStocAt(Date monthEnd) throws SQLException {
        String d = monthEnd.toString();
        // Receipts count positive into primitor_gestiune_id and deliveries count negative out of
        // predator_gestiune_id. Each line's value is quantity times entry price. So a transfer
        // removes stock from one gestiune and adds it to the other. HAVING keeps only pairs whose
        // rounded quantity or value is non-zero.
        String query = "INSERT INTO stoc_articole_salvate (articol_id, gestiune_id, data, cantitate, valoare) "
                + "SELECT articol_id, gestiune_id, ?, ROUND(SUM(c), 4), ROUND(SUM(v), 4) FROM ("
                + "SELECT td.articol_id AS articol_id, t.primitor_gestiune_id AS gestiune_id, tdr.cantitate AS c, tdr.cantitate * tdr.pret_intrare AS v "
                + "FROM tranzactii t JOIN tranzactii_detalii td ON td.tranzactie_id = t.tranzactie_id "
                + "JOIN tranzactii_detalii_reale tdr ON tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id "
                + "WHERE t.data <= ? AND t.primitor_gestiune_id > 0 AND td.articol_id > 0 "
                + "UNION ALL "
                + "SELECT td.articol_id, t.predator_gestiune_id, -tdr.cantitate, -tdr.cantitate * tdr.pret_intrare "
                + "FROM tranzactii t JOIN tranzactii_detalii td ON td.tranzactie_id = t.tranzactie_id "
                + "JOIN tranzactii_detalii_reale tdr ON tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id "
                + "WHERE t.data <= ? AND t.predator_gestiune_id > 0 AND td.articol_id > 0"
                + ") GROUP BY articol_id, gestiune_id HAVING ROUND(SUM(c), 4) <> 0 OR ROUND(SUM(v), 4) <> 0";
        // Three parameters: the stored date, then the cutoff for each branch of the union.
        DBAccess.fetchUidWithParams(query, new Object[]{d, d, d});
        // The count matches the exact string d, so this fallback row is added only when the select
        // above wrote nothing for that date.
        if (DBAccess.queryInt("SELECT count(*) FROM stoc_articole_salvate WHERE data = ?", new Object[]{d}) == 0) {
            insert(new StocArticoleSalvate(0, 0, 0, monthEnd, BigDecimal.ZERO, BigDecimal.ZERO));
        }
    }

    public static void deleteByDate(Date data) throws SQLException {
        // Deletes the whole snapshot of the month that contains data, whichever day of it is
        // passed.
        String query = "DELETE FROM stoc_articole_salvate WHERE data = date(?, 'start of month', '+1 month', '-1 day') ";
        DBAccess.fetchUidWithParams(query, new Object[]{data.toString()});
    }

    public static boolean existsForDate(Date data) throws SQLException {
        boolean found = false;
        String query = "SELECT * FROM stoc_articole_salvate WHERE data = date(?, 'start of month', '+1 month', '-1 day') ";
        // The date is passed in the string form the other methods use.
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{data.toString()});
        // A single row is enough; only the first is read.
        if (rs.next()) {
            found = true;
        }
        rs.close();
        return found;
    }

    public static Date getMaxData() throws SQLException {
        Date data = null;
        String query = "SELECT MAX(data) AS max_data FROM stoc_articole_salvate ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{});
        // MAX over no rows gives one row holding NULL, and in that case the method returns null.
        if (rs.next() && rs.getString("max_data") != null) {
            // Date.valueOf expects yyyy-mm-dd text; a stored value in another format throws
            // IllegalArgumentException.
            data = Date.valueOf(rs.getString("max_data"));
        }
        rs.close();
        return data;
    }

    public static Date getMaxDataBefore(Date maxData) throws SQLException {
        Date data = null;
        // The cutoff is not moved to the month end. With no earlier snapshot, IFNULL yields the
        // epoch start, so that date comes back rather than null.
        String query = "SELECT IFNULL(MAX(data), '1970-01-01') AS max_data FROM stoc_articole_salvate WHERE data < ?";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{maxData.toString()});
        if (rs.next()) {
            data = Date.valueOf(rs.getString("max_data"));
        }
        rs.close();
        return data;
    }
}
