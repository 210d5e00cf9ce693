/*
 * A payment or collection type, looked up by exact name in tipuri_plati_incasari, with the names
 * of the cash and card types kept as constants.
 */
package norsatro.db.beans;

import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.db.DBAccess;

public class TipPlataIncasare {

    public static final String CASH = "Numerar";
    public static final String CARD = "Card";
    int id;
    String nume;

    public TipPlataIncasare(int id, String nume) {
        this.id = id;
        this.nume = nume;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNume() {
        return nume;
    }

    public void setNume(String nume) {
        this.nume = nume;
    }

    /**
     * Returns an object with the row's id and the name as passed. When no row has that name it
     * throws TipPlataIncasareException instead of returning null. Only the first match is used.
     */
    public static TipPlataIncasare findByNume(String nume) throws TipPlataIncasareException, SQLException
    {
        String query = "SELECT tip_plata_incasare_id FROM tipuri_plati_incasari WHERE nume = ? ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{nume});
        if (rs.next()) {
            return new TipPlataIncasare(rs.getInt("tip_plata_incasare_id"), nume);
        }
        else
            throw new TipPlataIncasareException("Tipul de plata nu a fost gasit in nomenclator");
    }
}
