package norsatro.db.beans;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import norsatro.db.DBAccess;

/**
 * One row of avize_facturate: a delivery note (aviz) that was invoiced by a factura. The row is
 * addressed by its rowid.
 */
public class AvizFacturat implements Serializable {

    int id;
    int avizId;
    int facturaId;

    public AvizFacturat(int id, int avizId, int facturaId) {
        this.id = id;
        this.avizId = avizId;
        this.facturaId = facturaId;
    }

    public int getId() {
        return id;
    }

    public int getAvizId() {
        return avizId;
    }

    public int getFacturaId() {
        return facturaId;
    }

    private static ArrayList<AvizFacturat> find(String where, int value) throws SQLException {
        ArrayList<AvizFacturat> list = new ArrayList<AvizFacturat>();
        // where is spliced into the SQL as a column name; only the two fixed names below are
        // passed. rowid order makes getByAviz return the oldest link.
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT rowid AS id, aviz_id, factura_id FROM avize_facturate WHERE " + where + " = ? ORDER BY rowid",
                new Object[]{value});
        while (rs.next()) {
            list.add(new AvizFacturat(rs.getInt("id"), rs.getInt("aviz_id"), rs.getInt("factura_id")));
        }
        rs.close();
        return list;
    }

    /** The invoice link of the delivery note, null when it was not invoiced. */
    public static AvizFacturat getByAviz(int avizId) throws SQLException {
        ArrayList<AvizFacturat> list = find("aviz_id", avizId);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The delivery notes invoiced by the invoice (empty list when none). */
    public static ArrayList<AvizFacturat> getByFactura(int facturaId) throws SQLException {
        return find("factura_id", facturaId);
    }

    public static void delete(int id, int avizId, int facturaId) throws SQLException {
        // All three values must match, so a bean whose ids no longer fit its row deletes nothing.
        DBAccess.fetchUidWithParams("DELETE FROM avize_facturate WHERE rowid = ? AND aviz_id = ? AND factura_id = ?",
                new Object[]{id, avizId, facturaId});
    }
}
