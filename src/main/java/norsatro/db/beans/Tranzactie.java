package norsatro.db.beans;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import norsatro.db.DBAccess;

/**
 * One row of the tranzactii table; field names match the column names used in the queries below,
 * and the id fields hold foreign keys as plain ints.
 */
public class Tranzactie implements Serializable {

	public static final char TIP_NRFACT_F = 'f'; // valoarea 'f' a campului tip_nrfact
	public static final char TIP_NRFACT_A = 'a'; // valoarea 'a' a campului tip_nrfact

	int id; // id-ul (PK) tranzactiei - select tranzactie_id from tranzactii
	int serie_id; // id-ul (FK) seriei tranzactiei - select serie_id from serii
	String nr_doc; // numarul documentului
	String tip_doc; // tipul documentului
	String tip_operatie; // tipul operatiei
	Date data; // data tranzactiei
	int client_id; // id-ul clientului
	int furnizor_id; // id-ul furnizorului
	int predator_gestiune_id; // id-ul gestiunii predatoare
	int primitor_gestiune_id; // id-ul gestiunii primitoare
	String serie_factura; // seria facturii
	String numar_factura; // numarul facturii
	int precizie; // precizia zecimala a documentului
	int angajat_id; // id-ul angajatului
	int tranzactie_stornata_id; // id-ul tranzactiei stornate - select tranzactie_id from tranzactii
	String delegat; // numele delegatului
	String auto; // auto
	String comisie_receptie; // comisie de recepție
	String mentiuni; // mentiuni
	String gestionar; // gestionarul
	String serie; // seria documentului
	char tip_nrfact; // tipul de asociere număr factură
	String status; // statusul documentului
	String observatii; // observatii

	public Tranzactie() {

	}

	public Tranzactie(int id, int serie_id, String nr_doc, String tip_doc, String tip_operatie, Date data,
			int client_id, int furnizor_id, int predator_gestiune_id, int primitor_gestiune_id, String serie_factura,
			String numar_factura, int precizie, int angajat_id, int tranzactie_stornata_id, String delegat, String auto,
			String comisie_receptie, String mentiuni, String gestionar, String serie, char tip_nrfact, String status) {
		this.id = id;
		this.serie_id = serie_id;
		this.nr_doc = nr_doc;
		this.tip_doc = tip_doc;
		this.tip_operatie = tip_operatie;
		this.data = data;
		this.client_id = client_id;
		this.furnizor_id = furnizor_id;
		this.predator_gestiune_id = predator_gestiune_id;
		this.primitor_gestiune_id = primitor_gestiune_id;
		this.serie_factura = serie_factura;
		this.numar_factura = numar_factura;
		this.precizie = precizie;
		this.angajat_id = angajat_id;
		this.tranzactie_stornata_id = tranzactie_stornata_id;
		this.delegat = delegat;
		this.auto = auto;
		this.comisie_receptie = comisie_receptie;
		this.mentiuni = mentiuni;
		this.gestionar = gestionar;
		this.serie = serie;
		this.tip_nrfact = tip_nrfact;
		this.status = status;
	}
	
	/**
	 * Full constructor; the shorter one leaves observatii null.
	 */
	public Tranzactie(int id, int serie_id, String nr_doc, String tip_doc, String tip_operatie, Date data,
			int client_id, int furnizor_id, int predator_gestiune_id, int primitor_gestiune_id, String serie_factura,
			String numar_factura, int precizie, int angajat_id, int tranzactie_stornata_id, String delegat, String auto,
			String comisie_receptie, String mentiuni, String gestionar, String serie, char tip_nrfact, String status,
			String observatii) {
		
		// The other fields are set by the 23-argument constructor first, then observatii, which
		// that constructor does not take.
		this(id, serie_id, nr_doc, tip_doc, tip_operatie, data, client_id, furnizor_id, predator_gestiune_id, primitor_gestiune_id, serie_factura,
				numar_factura, precizie, angajat_id, tranzactie_stornata_id,delegat,auto,comisie_receptie, mentiuni, gestionar, serie, tip_nrfact, status);
		
		this.observatii = observatii;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNrDoc() {
		return nr_doc;
	}

	public void setNrDoc(String nr_doc) {
		this.nr_doc = nr_doc;
	}

	public String getTipDoc() {
		return tip_doc;
	}

	public void setTipDoc(String tip_doc) {
		this.tip_doc = tip_doc;
	}

	public String getTipOperatie() {
		return this.tip_operatie;
	}

	public void setTipOperatie(String tip_operatie) {
		this.tip_operatie = tip_operatie;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public int getClientId() {
		return client_id;
	}

	public void setClientId(int client_id) {
		this.client_id = client_id;
	}

	public int getFurnizorId() {
		return furnizor_id;
	}

	public void setFurnizorId(int furnizor_id) {
		this.furnizor_id = furnizor_id;
	}

	public int getPredatorGestiuneId() {
		return predator_gestiune_id;
	}

	public void setPredatorGestiuneId(int predator_gestiune_id) {
		this.predator_gestiune_id = predator_gestiune_id;
	}

	public int getPrimitorGestiuneId() {
		return primitor_gestiune_id;
	}

	public void setPrimitorGestiuneId(int primitor_gestiune_id) {
		this.primitor_gestiune_id = primitor_gestiune_id;
	}

	public int getSerieId() {
		return serie_id;
	}

	public void setSerieId(int serie_id) {
		this.serie_id = serie_id;
	}

	public char getTipNrFact() {
		return tip_nrfact;
	}

	public void setTipNrFact(char tip_nrfact) {
		this.tip_nrfact = tip_nrfact;
	}

	public String getSerieFactura() {
		return serie_factura;
	}

	public void setSerieFactura(String serie_factura) {
		this.serie_factura = serie_factura;
	}

	public String getNumarFactura() {
		return numar_factura;
	}

	public void setNumarFactura(String numar_factura) {
		this.numar_factura = numar_factura;
	}

	public int getPrecizie() {
		return precizie;
	}

	public void setPrecizie(int precizie) {
		this.precizie = precizie;
	}

	public int getAngajatId() {
		return angajat_id;
	}

	public void setAngajatId(int angajat_id) {
		this.angajat_id = angajat_id;
	}

	public int getTranzactieStornataId() {
		return tranzactie_stornata_id;
	}

	public void setTranzactieStornataId(int tranzactie_stornata_id) {
		this.tranzactie_stornata_id = tranzactie_stornata_id;
	}

	public String getAuto() {
		return auto;
	}

	public void setAuto(String auto) {
		this.auto = auto;
	}

	public String getComisie_receptie() {
		return comisie_receptie;
	}

	public void setComisie_receptie(String comisie_receptie) {
		this.comisie_receptie = comisie_receptie;
	}

	public String getDelegat() {
		return delegat;
	}

	public void setDelegat(String delegat) {
		this.delegat = delegat;
	}

	public String getMentiuni() {
		return mentiuni;
	}

	public void setMentiuni(String mentiuni) {
		this.mentiuni = mentiuni;
	}

	public String getGestionar() {
		return gestionar;
	}

	public void setGestionar(String gestionar) {
		this.gestionar = gestionar;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getObservatii() {
		return observatii;
	}

	public void setObservatii(String observatii) {
		this.observatii = observatii;
	}

	/**
	 * Builds the text shown when an item's sale price differs from the price on the document.
	 * Example: "Articolul X are alt pret la vanzare (10.50). Pretul pe document este 9.99."
	 * followed by a new line asking for the document to be redone. BigDecimal values are shown
	 * through their toString.
	 */
	private static String buildPriceMismatchMessage(String articolDenumire,
                                                    BigDecimal pretVanzare,
                                                    BigDecimal pretAdaos) {
        StringBuilder builder = new StringBuilder()
                .append("Articolul ")
                .append(articolDenumire)
                .append(" are alt pret la vanzare (")
                .append(pretVanzare)
                .append("). ")
                .append("Pretul pe document este ")
                .append(pretAdaos)
                .append(".\nVa rugam refaceti documentul!");
        return builder.toString();
    }

    public static void saveTranzactie(Tranzactie tranz) throws SQLException {
        DBAccess.c(
                "INSERT OR REPLACE INTO tranzactii(tranzactie_id, serie_id, nr_doc, tip_doc, tip_operatie, data, "
                        + "client_id,furnizor_id, predator_gestiune_id, primitor_gestiune_id, serie_factura, numar_factura, "
                        + "precizie, angajat_id, tranzactie_stornata_id,delegat,auto,comisie_receptie,mentiuni,gestionar,serie, tip_nrfact, status, observatii) "
                        + "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?, ?, ?, ?)",
                new Object[] { tranz.getId() < 1 ? null : tranz.getId(), tranz.getSerieId(), tranz.getNrDoc(),
                        tranz.getTipDoc(), tranz.getTipOperatie(), tranz.getData().toString(), tranz.getClientId(),
                        tranz.getFurnizorId(), tranz.getPredatorGestiuneId(), tranz.getPrimitorGestiuneId(),
                        tranz.getSerieFactura(), tranz.getNumarFactura(), tranz.getPrecizie(),
                        tranz.getAngajatId(), tranz.getTranzactieStornataId(),tranz.getDelegat(),tranz.getAuto(),tranz.getComisie_receptie(), tranz.getMentiuni(), tranz.getGestionar(), tranz.getSerie(),
                        tranz.getTipNrFact(), tranz.getStatus(), tranz.getObservatii() });
    }

    public static List<Tranzactie> findBySerieNumar(String serieNumar, String tipDocument)
            throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        String query = "SELECT t.* FROM tranzactii t "
                + "LEFT JOIN serii s ON s.serie_id=t.serie_id "
                + "WHERE ifnull(s.serie, '')||t.nr_doc = ? AND t.tip_doc = ? "
				+" order by t.tranzactie_id desc";
        ResultSet rs = DBAccess.a(query, new Object[] { serieNumar, tipDocument });
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    public static List<Tranzactie> findBySerieIdNrDoc(int serieId, String nrDocument, String tipDocument)
            throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        String query = "SELECT * FROM tranzactii WHERE serie_id = ? AND nr_doc = ? AND tip_doc = ? "
				+" order by tranzactie_id desc";
        ResultSet rs = DBAccess.a(query, new Object[] { serieId, nrDocument, tipDocument });
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    public static List<Tranzactie> findBySerieIdNrDocAsc(int serieId, String nrDocument, String tipDocument)
            throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        String query = "SELECT * FROM tranzactii WHERE serie_id = ? AND nr_doc = ? AND tip_doc = ? "
				+" order by tranzactie_id ASC";
        ResultSet rs = DBAccess.a(query, new Object[] { serieId, nrDocument, tipDocument });
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    /**
     * The query must return every column fromResultSet reads, in practice SELECT * or t.* from
     * tranzactii; a missing column turns that row into null in the list.
     */
    public static List<Tranzactie> findByQuery(String query, Object[] args) throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        ResultSet rs = DBAccess.a(query, args);
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    private static Tranzactie fromResultSet(ResultSet rs) {
                        try {
                                char tip_nrfact = Tranzactie.TIP_NRFACT_A; // implicit, cand tip_nrfact e gol
                                // A null tip_nrfact column makes getString return null and
                                // length() throw; in fromResultSet that is caught and the row
                                // becomes null, while in get the exception reaches the caller.
                                // Only the first character is kept, so "fx" is read as 'f'.
                                if (rs.getString("tip_nrfact").length() > 0)
                                        tip_nrfact = rs.getString("tip_nrfact").charAt(0);

                                Tranzactie tranzactie = new Tranzactie(rs.getInt("tranzactie_id"), rs.getInt("serie_id"),
                                                rs.getString("nr_doc"), rs.getString("tip_doc"), rs.getString("tip_operatie"),
                                                Date.valueOf(rs.getString("data")), rs.getInt("client_id"), rs.getInt("furnizor_id"),
                                                rs.getInt("predator_gestiune_id"), rs.getInt("primitor_gestiune_id"),
                                                rs.getString("serie_factura"), rs.getString("numar_factura"), rs.getInt("precizie"),
                                                rs.getInt("angajat_id"), rs.getInt("tranzactie_stornata_id"),
                                                rs.getString("delegat"),rs.getString("auto"),rs.getString("comisie_receptie"),rs.getString("mentiuni"), rs.getString("gestionar"), rs.getString("serie"),
                                                tip_nrfact, rs.getString("status"), rs.getString("observatii"));

                                return tranzactie;
                        } catch (Exception e) {
                                // Any read or parse error is only printed; the row is returned as
                                // null and the finders add that null to their lists.
                                e.printStackTrace();
                        }

                        return null;
                }

    /**
     * Returns null when no row has this id.
     */
    public static Tranzactie get(int id) throws SQLException {
        Tranzactie result = null;
        String query = "SELECT * FROM tranzactii WHERE tranzactie_id = ?";
        ResultSet rs = DBAccess.a(query, new Object[] { id });
        if (rs.next()) {
            // Same default and same first-character rule as fromResultSet, kept in step by hand.
            char tip_nrfact = Tranzactie.TIP_NRFACT_A; // implicit, cand tip_nrfact e gol
            if (rs.getString("tip_nrfact").length() > 0)
                tip_nrfact = rs.getString("tip_nrfact").charAt(0);
            result = new Tranzactie(rs.getInt("tranzactie_id"), rs.getInt("serie_id"), rs.getString("nr_doc"),
                    rs.getString("tip_doc"), rs.getString("tip_operatie"), Date.valueOf(rs.getString("data")),
                    rs.getInt("client_id"), rs.getInt("furnizor_id"), rs.getInt("predator_gestiune_id"),
                    rs.getInt("primitor_gestiune_id"), rs.getString("serie_factura"), rs.getString("numar_factura"),
                    rs.getInt("precizie"), rs.getInt("angajat_id"), rs.getInt("tranzactie_stornata_id"),
						rs.getString("delegat"),rs.getString("auto"),rs.getString("comisie_receptie"),rs.getString("mentiuni"), rs.getString("gestionar"), rs.getString("serie"),
                    tip_nrfact, rs.getString("status"), rs.getString("observatii"));
        }
        rs.close();
        return result;
    }

    public static void deleteById(int id) throws SQLException {
        String query = "DELETE FROM tranzactii WHERE tranzactie_id = ?";
        DBAccess.c(query, new Object[] { id });
    }

    public static boolean existsForFurnizor(int furnizorId) throws SQLException {
        boolean result = false;
        // Stops at the first row, so any single transaction for the supplier makes this true.
        String query = "SELECT * FROM tranzactii WHERE furnizor_id = ? ";
        ResultSet rs = DBAccess.a(query, new Object[] { furnizorId });
        if (rs.next()) {
            result = true;
        }
        rs.close();
        return result;
    }

    public static Date getMaxDate() throws SQLException {
        GregorianCalendar cal = new GregorianCalendar();
        // The month is zero-based, so this is February 1st of 1900. MAX with IFNULL always yields
        // one row, so the value returned comes from the query, and an empty table gives
        // 1970-01-01.
        cal.set(1900, 1, 1);
        Date maxDate = new Date(cal.getTimeInMillis());
        // MAX compares the stored text; this matches date order only because every date is saved
        // as yyyy-mm-dd.
        String query = "SELECT IFNULL(MAX(data), '1970-01-01') AS max_data FROM tranzactii ";
        ResultSet rs = DBAccess.a(query, new Object[] {});
        if (rs.next()) {
            maxDate = Date.valueOf(rs.getString("max_data"));
        }
        rs.close();
        return maxDate;
    }

    public static Date getMaxDateForTip(String tipDocument) throws SQLException {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(1900, 1, 1);
        Date maxDate = new Date(cal.getTimeInMillis());
        // Same as getMaxDate but limited to one document type; a type with no rows gives
        // 1970-01-01.
        String query = "SELECT IFNULL(MAX(data), '1970-01-01') AS max_data FROM tranzactii WHERE tip_doc = ? ";
        ResultSet rs = DBAccess.a(query, new Object[] { tipDocument });
        if (rs.next()) {
            maxDate = Date.valueOf(rs.getString("max_data"));
        }
        rs.close();
        return maxDate;
    }


}
