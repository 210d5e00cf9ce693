package norsatro.db.beans;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

/**
 * Fiscal receipt printed on the cash register (table bonuri). The payment type is kept by name
 * (tipuri_plati_incasari.nume) and stored by id.
 */
public class BonECR implements Serializable {

    /** Select of a receipt with its payment type name, as read by fromResultSet. */
    private static final String SELECT = "SELECT b.*, tp.nume AS tip_plata FROM bonuri AS b "
            + "LEFT JOIN tipuri_plati_incasari AS tp ON (tp.tip_plata_incasare_id = b.tip_plata_incasare_id) ";

    int bonId;
    int facturaId;
    int incasareId;
    int configId;
    Date dataEmitere;
    /** anulata flag: 'y' cancelled, 'n' valid */
    char status;
    String tipPlata;
    String cifClient;

    public BonECR() {
    }

    public BonECR(int bonId, int facturaId, int incasareId, int configId, Date dataEmitere, char status, String tipPlata, String cifClient) {
        this.bonId = bonId;
        this.facturaId = facturaId;
        this.incasareId = incasareId;
        this.configId = configId;
        this.dataEmitere = dataEmitere;
        this.status = status;
        this.tipPlata = tipPlata;
        this.cifClient = cifClient;
    }

    public int getBon_id() {
        return bonId;
    }

    public int getIncasare_id() {
        return incasareId;
    }

    public Date getDataEmitere() {
        return dataEmitere;
    }

    public String getTipPlata() {
        return tipPlata;
    }

    public String getCifClient() {
        return cifClient;
    }

    /**
     * Reads the current row: the bonuri columns plus the payment type name in column tip_plata.
     */
    public static BonECR fromResultSet(ResultSet rs) throws SQLException {
        String data = rs.getString("data_emitere");
        Date dataEmitere;
        try {
            // A value of up to 10 characters is a plain date and a longer one also carries the
            // time. A parse failure becomes an SQLException naming the bon_id.
            dataEmitere = data.length() > 10 ? Common.isoDateTimeFormat.parse(data) : Common.isoDateFormat.parse(data);
        } catch (ParseException e) {
            throw new SQLException("Data bonului " + rs.getInt("bon_id") + " nu este valida: " + data);
        }
        // A null or empty anulata is read as 'n' (valid). facturaId is always 0 on a receipt read
        // here.
        String anulata = rs.getString("anulata");
        return new BonECR(rs.getInt("bon_id"), 0, rs.getInt("incasare_id"), rs.getInt("config_id"), dataEmitere,
                anulata != null && !anulata.isEmpty() ? anulata.charAt(0) : 'n', rs.getString("tip_plata"), rs.getString("cif_client"));
    }

    /** Runs a query whose rows fromResultSet can read and returns one BonECR per row. */
    public static ArrayList<BonECR> findBonuri(String query, Object[] params) throws SQLException {
        ArrayList<BonECR> bonuri = new ArrayList<BonECR>();
        // The query must select every column fromResultSet reads, including tip_plata; SELECT
        // shows the expected shape.
        ResultSet rs = DBAccess.queryRowsWithParams(query, params);
        while (rs.next()) {
            bonuri.add(fromResultSet(rs));
        }
        rs.close();
        return bonuri;
    }

    private static BonECR first(String where, Object[] params) {
        return (BonECR) DBAccess.queryWithHandler(SELECT + where, params, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                // Only the first row is read; null when the query returns none.
                return rs.next() ? fromResultSet(rs) : null;
            }
        });
    }

    /**
     * The receipt of an invoice: the one its lines point to (facturi_articole.bon_id) or the one
     * of a payment of the invoice; null when the invoice has none.
     */
    public static BonECR getBonECR(int facturaId) {
        // The two links can point to different receipts; ORDER BY with LIMIT 1 keeps the highest
        // bon_id. The id is passed twice, once for each placeholder.
        return first("WHERE b.bon_id IN (SELECT bon_id FROM facturi_articole WHERE factura_id = ?) "
                + "OR b.incasare_id IN (SELECT incasare_id FROM incasari_facturi WHERE factura_id = ?) ORDER BY b.bon_id DESC LIMIT 1",
                new Object[]{facturaId, facturaId});
    }

    public static BonECR getBonECRById(int bonId) {
        return first("WHERE b.bon_id = ?", new Object[]{bonId});
    }

    /** Stores the receipt in bonuri and sets its new bon_id. */
    public static void insert(BonECR bon) throws SQLException, TipPlataIncasareException {
        // The name is resolved before anything is written, so if the lookup throws, no row is
        // inserted. The row stores the id, not the name.
        int tipPlataId = TipPlataIncasare.findByNume(bon.tipPlata).getId();
        if (bon.dataEmitere == null) {
            // The current time is stored on the bean too, so the caller sees the date that was
            // written.
            bon.dataEmitere = new Date();
        }
        // Any status other than 'y' is stored as 'n'.
        DBAccess.fetchUidWithParams("INSERT INTO bonuri (incasare_id, config_id, data_emitere, anulata, tip_plata_incasare_id, cif_client) "
                + "VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{bon.incasareId, bon.configId, Common.isoDateTimeFormat.format(bon.dataEmitere),
                    String.valueOf(bon.status == 'y' ? 'y' : 'n'), tipPlataId, bon.cifClient});
        bon.bonId = Common.getLastInsertId();
    }

    /**
     * Makes the receipt ready for the cash register: a receipt not stored yet is inserted, and
     * the payment type of a stored one must still be a known one.
     */
    public static void prepare(BonECR bon) throws SQLException, TipPlataIncasareException {
        if (bon.bonId > 0) {
            // Only checks that the name still resolves; the result is not used and the stored row
            // is not touched.
            TipPlataIncasare.findByNume(bon.tipPlata);
        } else {
            insert(bon);
        }
    }
}
