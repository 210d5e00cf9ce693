/*
 * Represents one line of a transaction, a row of tranzactii_detalii, with the article's name, unit
 * and code copied into the row next to the ids, the quantity and the prices. insertOrReplace
 * writes a line. find, get and the two getTranzactii methods map rows back with the same
 * column-to-constructor mapping. deleteById and updatePretVanzare change rows directly. Writer and
 * readers agree on encodings: is_serviciu is 1 or 0, and cota_tva is written from the VAT id at
 * save time but is never read back into the object.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import norsatro.Common;
import norsatro.db.DBAccess;

public class TranzactieDetaliu {
    int id;
    int tranzactieId;
    int articolId;
    BigDecimal cantitate;
    BigDecimal pret;
    int tvaId;
    int aaId;
    int faId;
    int tdId;
    String articolDenumire;
    String articolUm;
    String articolCod;
    boolean serviciu = false;
    BigDecimal pretVanzare = BigDecimal.ZERO;
    int discountAplicat;

    /**
     * Assigns every field as given, without checks. pretVanzare may arrive null when it is read
     * from a row whose pret_vanzare is NULL.
     */
    public TranzactieDetaliu(int id, int tranzactieId, int articolId, BigDecimal cantitate, BigDecimal pret,
            int tvaId, int aaId,int faId,int tdId, String articolDenumire, String articolUm, String articolCod, boolean isServiciu,
            BigDecimal pretVanzare, int discountAplicat) {
        this.id = id;
        this.tranzactieId = tranzactieId;
        this.articolId = articolId;
        this.cantitate = cantitate;
        this.pret = pret;
        this.tvaId = tvaId;
        this.aaId = aaId;
        this.faId=faId;
        this.tdId=tdId;
        this.articolDenumire = articolDenumire;
        this.articolUm = articolUm;
        this.articolCod = articolCod;
        this.serviciu = isServiciu;
        this.pretVanzare = pretVanzare;
        this.discountAplicat = discountAplicat;
    }

    public int getTdId() {
        return tdId;
    }

    public void setTdId(int tdId) {
        this.tdId = tdId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTranzactieId() {
        return tranzactieId;
    }

    public void setTranzactieId(int tranzactieId) {
        this.tranzactieId = tranzactieId;
    }

    public int getArticolId() {
        return articolId;
    }

    public void setArticolId(int articolId) {
        this.articolId = articolId;
    }

    public BigDecimal getCantitate() {
        return cantitate;
    }

    public void setCantitate(BigDecimal cantitate) {
        this.cantitate = cantitate;
    }

    public BigDecimal getPret() {
        return pret;
    }

    public void setPret(BigDecimal pret) {
        this.pret = pret;
    }

    public int getTvaId() {
        return tvaId;
    }

    public void setTvaId(int tvaId) {
        this.tvaId = tvaId;
    }

    public int getAaId() {
        return aaId;
    }

    public void setAaId(int aaId) {
        this.aaId = aaId;
    }

    public String getArticolDenumire() {
        return articolDenumire;
    }

    public void setArticolDenumire(String articolDenumire) {
        this.articolDenumire = articolDenumire;
    }

    public String getArticolUm() {
        return articolUm;
    }

    public void setArticolUm(String articolUm) {
        this.articolUm = articolUm;
    }

    public boolean isIsServiciu() {
        return serviciu;
    }

    public void setIsServiciu(boolean isServiciu) {
        this.serviciu = isServiciu;
    }

    public String getArticolCod() {
        return articolCod;
    }

    public void setArticolCod(String articolCod) {
        this.articolCod = articolCod;
    }

    public BigDecimal getPretVanzare() {
        return pretVanzare;
    }

    public void setPretVanzare(BigDecimal pretVanzare) {
        this.pretVanzare = pretVanzare;
    }

    public int getDiscountAplicat() {
        return discountAplicat;
    }

    public void setDiscountAplicat(int discountAplicat) {
        this.discountAplicat = discountAplicat;
    }

    /**
     * An id of zero or below is sent as NULL, so the line goes in as a new row. A positive id is
     * written as given, and OR REPLACE then replaces any row that clashes with it on a unique or
     * primary key.
     */
    public static void insertOrReplace(TranzactieDetaliu t) throws SQLException {
        String query
                = "INSERT OR REPLACE INTO tranzactii_detalii"
                + "(tranzactie_detaliu_id,tranzactie_id, articol_id, cantitate, pret, tva_id, aa_id, fa_id, td_id, articol_denumire, "
                + "articol_um, articol_cod, is_serviciu, cota_tva, pret_vanzare, discount_aplicat) "
                + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // cota_tva is looked up from tvaId through Common.getProcentCota at each save, and
        // is_serviciu goes in as the text "1" or "0". The order of values must match the column
        // list above.
        DBAccess.fetchUidWithParams(query, new Object[]{t.getId()<=0?null:t.getId(),t.getTranzactieId(), t.getArticolId(), t.getCantitate(),
            t.getPret(), t.getTvaId(), t.getAaId(),t.getFaId(),t.getTdId(), t.getArticolDenumire(),
            t.getArticolUm(), t.getArticolCod(), t.serviciu ? "1" : "0",Common.getProcentCota(t.getTvaId()), t.getPretVanzare(),
            t.getDiscountAplicat()});
    }

    /**
     * Runs any query the caller gives and maps only its first row, or returns null when there is
     * none. The query must return every column read below, as SELECT * on tranzactii_detalii does.
     */
    public static TranzactieDetaliu find(String query, Object[] params) throws SQLException {
        TranzactieDetaliu t = null;
        String query2 = query;
        ResultSet rs = DBAccess.queryRowsWithParams(query2, params);
        if (rs.next()) {
            // cantitate and pret pass through double via getDouble and BigDecimal.valueOf, so NULL
            // becomes 0 and 2.5 comes back as 2.5 in its shortest decimal form. pret_vanzare is
            // read with getBigDecimal, where NULL stays null.
            t =new TranzactieDetaliu(rs.getInt("tranzactie_detaliu_id"),rs.getInt("tranzactie_id"),
                        rs.getInt("articol_id"), BigDecimal.valueOf(rs.getDouble("cantitate")),
                        BigDecimal.valueOf(rs.getDouble("pret")), rs.getInt("tva_id"),
                        rs.getInt("aa_id"), rs.getInt("fa_id"),rs.getInt("td_id"), rs.getString("articol_denumire"),
                        rs.getString("articol_um"), rs.getString("articol_cod"), rs.getInt("is_serviciu") == 1,
                        rs.getBigDecimal("pret_vanzare"), rs.getInt("discount_aplicat")
                        );
        }
        rs.close();
        return t;
    }

    /**
     * Returns null when no line has this id.
     */
    public static TranzactieDetaliu get(int tranzactieDetaliuId) throws SQLException {
        TranzactieDetaliu t = null;
        String query = "SELECT * FROM tranzactii_detalii WHERE tranzactie_detaliu_id = ? ";
        t=find(query, new Object[]{tranzactieDetaliuId});
        return t;
    }

    /**
     * Collects every line of one transaction in the order the database returns them; the vector
     * may be empty. tranzactie_id comes from the argument rather than from the row.
     */
    public static Vector<TranzactieDetaliu> getTranzactii(int tranzactieId) throws SQLException {
        Vector<TranzactieDetaliu> v = new Vector<TranzactieDetaliu>();
        String query = "SELECT * FROM tranzactii_detalii WHERE tranzactie_id = ? ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{tranzactieId});
        while (rs.next()) {
            v.add(new TranzactieDetaliu(rs.getInt("tranzactie_detaliu_id"),
                    tranzactieId,
                    rs.getInt("articol_id"), BigDecimal.valueOf(rs.getDouble("cantitate")),
                    BigDecimal.valueOf(rs.getDouble("pret")), rs.getInt("tva_id"),
                    rs.getInt("aa_id"),rs.getInt("fa_id"),rs.getInt("td_id"), rs.getString("articol_denumire"),
                    rs.getString("articol_um"), rs.getString("articol_cod"), rs.getInt("is_serviciu") == 1,
                    rs.getBigDecimal("pret_vanzare"), rs.getInt("discount_aplicat")));
        }
        rs.close();
        return v;
    }

    /**
     * Same mapping as getTranzactii, filtered on aa_id instead, with the aaId argument filling
     * that field.
     */
    public static Vector<TranzactieDetaliu> getTranzactiiByAaId(int aaId) throws SQLException {
        Vector<TranzactieDetaliu> v = new Vector<TranzactieDetaliu>();
        String query = "SELECT * FROM tranzactii_detalii WHERE aa_id = ? ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{aaId});
        while (rs.next()) {
            v.add(new TranzactieDetaliu(rs.getInt("tranzactie_detaliu_id"),
                    rs.getInt("tranzactie_id"),
                    rs.getInt("articol_id"), BigDecimal.valueOf(rs.getDouble("cantitate")),
                    BigDecimal.valueOf(rs.getDouble("pret")), rs.getInt("tva_id"),
                    aaId,rs.getInt("fa_id"), rs.getInt("td_id"),rs.getString("articol_denumire"),
                    rs.getString("articol_um"), rs.getString("articol_cod"), rs.getInt("is_serviciu") == 1,
                    rs.getBigDecimal("pret_vanzare"), rs.getInt("discount_aplicat")));

        }
        rs.close();
        return v;
    }

    /**
     * Deleting an id that does not exist changes nothing.
     */
    public static void deleteById(int id) throws SQLException {
        String query = "DELETE FROM tranzactii_detalii WHERE tranzactie_detaliu_id = ?";
        DBAccess.fetchUidWithParams(query, new Object[]{id});
    }

    public int getFaId() {
        return faId;
    }

    public void setFaId(int faId) {
        this.faId = faId;
    }

    /**
     * Sets pret_vanzare on every line of the article in any transaction whose giving or receiving
     * gestiune is gestiuneId. The two correlated subqueries read each line's parent transaction.
     */
    public static void updatePretVanzare(int articolId, BigDecimal pretVanzare, int gestiuneId)
    {
        try {
            DBAccess.fetchUidWithParams("update tranzactii_detalii set pret_vanzare=? where articol_id=? and ((select predator_gestiune_id from tranzactii where tranzactii.tranzactie_id=tranzactii_detalii.tranzactie_id)=? or (select primitor_gestiune_id from tranzactii where tranzactii.tranzactie_id=tranzactii_detalii.tranzactie_id)=?)", new Object[]{pretVanzare, articolId, gestiuneId, gestiuneId});
        } catch (SQLException ex) {
            // Errors are printed, not thrown, so callers get no signal that the update failed.
            ex.printStackTrace();
        }
    }
}
