/*
 * Maps rows of the tranzactii table to a bean and holds the static routines that write, undo,
 * suspend and re-activate the stock effect of a document. The saving routines group the given
 * Articol list by gestiune name into one Tranzactie per gestiune. Each row is inserted with
 * saveTranzactie, then one tranzactii_detalii row is written per article and one or more
 * tranzactii_detalii_reale rows per stock lot. Deleting, suspending and activating walk the same
 * three tables back in reverse. Almost every writer collects the touched detail rows in a map and
 * finishes with checkNegativeStock, which throws a StocException naming each article left below
 * zero. No method here commits or rolls back.
 */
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
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import norsatro.Common;
import norsatro.db.ResultSetHandler;
import norsatro.frames.JDialogAlegeStocArticol;
import norsatro.db.OneIntegerResultSetHandler;
import java.text.ParseException;
import norsatro.utils.SBStringUtils;

/**
 * One instance mirrors one tranzactii row, and every column has a plain getter and setter. A
 * single document (same serie_id, nr_doc and tip_doc) is normally stored as several rows, one per
 * gestiune. Tranzactie does not override equals or hashCode, so the many HashMaps keyed by
 * Tranzactie in this class compare keys by object identity. Their keySet order is unspecified, so
 * the order in which per-gestiune rows get their ids is not fixed either.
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
	String descriere;

	public Tranzactie() {

	}

	/**
	 * Copies every column except observatii, which stays null and is written as NULL by
	 * saveTranzactie. The saving routines build their per-gestiune rows with this form, so
	 * observatii is carried over only where the 24-argument form is used.
	 */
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
	 * Delegates all shared columns to the 23-argument constructor and then sets observatii.
	 * fromResultSet and the first saveArticole use it so that the observatii column survives a
	 * read-and-save round trip.
	 */
	public Tranzactie(int id, int serie_id, String nr_doc, String tip_doc, String tip_operatie, Date data,
			int client_id, int furnizor_id, int predator_gestiune_id, int primitor_gestiune_id, String serie_factura,
			String numar_factura, int precizie, int angajat_id, int tranzactie_stornata_id, String delegat, String auto,
			String comisie_receptie, String mentiuni, String gestionar, String serie, char tip_nrfact, String status,
			String observatii) {
		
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
	 * Builds the text thrown by activate when the pret_cu_adaos stored on a suspended row differs
	 * from the current selling price of the article in its gestiune. For article X with current
	 * price 12.50 and document price 11.90, the message gives 12.50 as the selling price and 11.90
	 * as the document price, then asks the user to redo the document.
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

    /**
     * Writes every column with a single SQLite INSERT OR REPLACE. An id below 1 is bound as NULL,
     * so SQLite assigns a fresh key and the caller reads it back through Common.getLastInsertId.
     * An existing id replaces the row with that key in place, which the two-argument saveArticole
     * relies on when it re-saves an edited document under its old ids. The date is stored through
     * java.sql.Date.toString, which gives yyyy-mm-dd text, so getData must not be null. tip_nrfact
     * is bound as a char.
     */
    public static void saveTranzactie(Tranzactie tranz) throws SQLException {
        DBAccess.fetchUidWithParams(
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

    /**
     * Matches the text a user typed as series plus number against the concatenation of the series
     * code and nr_doc. With series code AB and nr_doc 12, the input AB12 matches. The LEFT JOIN
     * with ifnull makes a row whose serie_id has no series compare on nr_doc alone. Rows come
     * newest first, by descending id.
     */
    public static List<Tranzactie> findBySerieNumar(String serieNumar, String tipDocument)
            throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        String query = "SELECT t.* FROM tranzactii t "
                + "LEFT JOIN serii s ON s.serie_id=t.serie_id "
                + "WHERE ifnull(s.serie, '')||t.nr_doc = ? AND t.tip_doc = ? "
				+" order by t.tranzactie_id desc";
        // Each row goes through fromResultSet, which returns null when a row cannot be mapped. The
        // list can therefore contain null entries, and callers that iterate it check for them.
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { serieNumar, tipDocument });
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    /**
     * Returns every per-gestiune row of one document, newest id first. The saving routines use it
     * to refuse a document number that is already taken. reverseStock, suspendById and the other
     * undo routines use it to find all rows that must be reversed together.
     */
    public static List<Tranzactie> findBySerieIdNrDoc(int serieId, String nrDocument, String tipDocument)
            throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        String query = "SELECT * FROM tranzactii WHERE serie_id = ? AND nr_doc = ? AND tip_doc = ? "
				+" order by tranzactie_id desc";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { serieId, nrDocument, tipDocument });
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    /**
     * Same lookup as findBySerieIdNrDoc but oldest id first. activate depends on this order: it
     * rebuilds rows in the order they were first saved and keeps the id of the last one it meets
     * as oldTrId when it re-points references.
     */
    public static List<Tranzactie> findBySerieIdNrDocAsc(int serieId, String nrDocument, String tipDocument)
            throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        String query = "SELECT * FROM tranzactii WHERE serie_id = ? AND nr_doc = ? AND tip_doc = ? "
				+" order by tranzactie_id ASC";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { serieId, nrDocument, tipDocument });
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    /**
     * Runs caller-supplied SQL with bound arguments. The query must return every column
     * fromResultSet reads, such as tip_nrfact, data and observatii. A row that cannot be mapped
     * shows up as a null element instead of an exception.
     */
    public static List<Tranzactie> findByQuery(String query, Object[] args) throws SQLException {
        List<Tranzactie> results = new ArrayList<Tranzactie>();
        ResultSet rs = DBAccess.queryRowsWithParams(query, args);
        while (rs.next()) {
            Tranzactie tranz = Tranzactie.fromResultSet(rs);
            results.add(tranz);
        }
        return results;
    }

    /**
     * Converts the current row without advancing the cursor. Any exception is printed and
     * swallowed, and null is returned. That covers a NULL tip_nrfact, whose length() call throws,
     * and a data value that java.sql.Date.valueOf cannot parse. An empty tip_nrfact string falls
     * back to TIP_NRFACT_A, while a non-empty one keeps only its first character.
     */
    private static Tranzactie fromResultSet(ResultSet rs) {
                        try {
                                char tip_nrfact = Tranzactie.TIP_NRFACT_A; // implicit, cand tip_nrfact e gol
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
                                e.printStackTrace();
                        }

                        return null;
                }

    /**
     * Reads one row by primary key and returns null when none exists. Unlike fromResultSet, it
     * lets mapping errors such as a NULL tip_nrfact or a malformed date propagate to the caller.
     * The ResultSet is closed only when the method reaches its end normally.
     */
    public static Tranzactie get(int id) throws SQLException {
        Tranzactie result = null;
        String query = "SELECT * FROM tranzactii WHERE tranzactie_id = ?";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { id });
        if (rs.next()) {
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

    /**
     * Deletes only the header row. Every routine here that removes a document first deletes its
     * tranzactii_detalii_reale rows and then its tranzactii_detalii rows, because nothing in this
     * method touches them.
     */
    public static void deleteById(int id) throws SQLException {
        String query = "DELETE FROM tranzactii WHERE tranzactie_id = ?";
        DBAccess.fetchUidWithParams(query, new Object[] { id });
    }

    /**
     * Stops at the first matching row, so the answer is true as soon as any transaction of any
     * type or status references the supplier.
     */
    public static boolean existsForFurnizor(int furnizorId) throws SQLException {
        boolean result = false;
        String query = "SELECT * FROM tranzactii WHERE furnizor_id = ? ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { furnizorId });
        if (rs.next()) {
            result = true;
        }
        rs.close();
        return result;
    }

    /**
     * MAX over an empty table yields NULL, which IFNULL turns into 1970-01-01. The aggregate
     * SELECT always returns exactly one row, so that is the date returned when there are no
     * transactions. The string must be in yyyy-[m]m-[d]d form for Date.valueOf to accept it.
     */
    public static Date getMaxDate() throws SQLException {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(1900, 1, 1);
        Date maxDate = new Date(cal.getTimeInMillis());
        String query = "SELECT IFNULL(MAX(data), '1970-01-01') AS max_data FROM tranzactii ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {});
        if (rs.next()) {
            maxDate = Date.valueOf(rs.getString("max_data"));
        }
        rs.close();
        return maxDate;
    }

    /**
     * Same as getMaxDate but restricted to one tip_doc. A type with no rows yields 1970-01-01
     * through IFNULL.
     */
    public static Date getMaxDateForTip(String tipDocument) throws SQLException {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(1900, 1, 1);
        Date maxDate = new Date(cal.getTimeInMillis());
        String query = "SELECT IFNULL(MAX(data), '1970-01-01') AS max_data FROM tranzactii WHERE tip_doc = ? ";
        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { tipDocument });
        if (rs.next()) {
            maxDate = Date.valueOf(rs.getString("max_data"));
        }
        rs.close();
        return maxDate;
    }

    /**
     * Salveaza articolele documentului, cate o tranzactie pentru fiecare gestiune.
     *
     * @param articole articolele documentului
     * @param modelTranz tranzactia model
     * @param roundCantitate rotunjeste cantitatea la precizia documentului
     * @throws SQLException in caz de eroare
     */
    public static void saveArticole(List<Articol> articole, Tranzactie modelTranz, boolean roundCantitate) throws SQLException, StocException {
        //creeaza tranzactii intermediare, indexate dupa denumirea gestiunii
        HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();//indexat pe denumirea gestiunii
        // The two maps turn the flat article list into per-gestiune rows. gestiuniTranzactii finds
        // the row already built for a gestiune name, and tranzactiiArticole holds the articles
        // that row must carry. Articles without either gestiune name are never added, so they are
        // silently left out of stock.
        HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();//mapare intre tranzactiile create si articolele corespunzatoare lor

        // Collects every detail row inserted below, keyed by its transaction, so that
        // checkNegativeStock can check those articles in those gestiuni once everything is
        // written.
        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();

        // Declared outside the loop, so it keeps the last non-empty name seen. When an article
        // names both gestiuni, the primitoare name overwrites the predatoare one and becomes the
        // grouping key.
        String denGest = "";
        for (Articol a : articole) {

            // -1 and 0 mark "no gestiune on this side". A name that Gestiune.findByDenumire cannot
            // resolve becomes 0 instead, so an unknown name still creates a row, with that side
            // set to 0.
            int gestiunePredId = -1;
            int gestiunePrimId = 0;

            if (a.getGestiunePredatoare() != null && !a.getGestiunePredatoare().isEmpty()) {
                denGest = a.getGestiunePredatoare();
                Gestiune gest = Gestiune.findByDenumire(denGest);
                gestiunePredId = gest != null ? gest.getId() : 0;
            }
            if (a.getGestiunePrimitoare() != null && !a.getGestiunePrimitoare().isEmpty()) {
                denGest = a.getGestiunePrimitoare();
                Gestiune gest2 = Gestiune.findByDenumire(denGest);
                gestiunePrimId = gest2 != null ? gest2.getId() : 0;
            }

            // Only checked when the JVM runs with assertions enabled; otherwise an article naming
            // both gestiuni is grouped under its primitoare name as described above.
            assert (a.getGestiunePredatoare() == null) || (a.getGestiunePrimitoare() == null) : "primitor and predator != null";

            if ((a.getGestiunePredatoare() != null && !a.getGestiunePredatoare().isEmpty())
                    || (a.getGestiunePrimitoare() != null && !a.getGestiunePrimitoare().isEmpty())) {
                // Articles naming the same gestiune share one Tranzactie. For example, three lines
                // from a gestiune called Magazin and one from Depozit produce two rows under the
                // same document number.
                Tranzactie gestiuneTranz = gestiuniTranzactii.get(denGest);
                if (gestiuneTranz == null) {
                    // Id -1 makes saveTranzactie bind NULL, so each per-gestiune row gets a new
                    // key. All other header fields are copied from the model, including
                    // observatii.
                    gestiuneTranz = new Tranzactie(-1, modelTranz.getSerieId(), modelTranz.getNrDoc(),
                            modelTranz.getTipDoc(), modelTranz.getTipOperatie(), modelTranz.getData(), modelTranz.getClientId(),
                            modelTranz.getFurnizorId(), gestiunePredId, gestiunePrimId,
                            modelTranz.getSerieFactura(), modelTranz.getNumarFactura(), modelTranz.getPrecizie(), modelTranz.getAngajatId(),
                            modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(), modelTranz.getAuto(), modelTranz.getComisie_receptie(),
                            modelTranz.getMentiuni(), modelTranz.getGestionar(), modelTranz.getSerie(), modelTranz.getTipNrFact(), modelTranz.getStatus(),
                            modelTranz.getObservatii());
                    gestiuniTranzactii.put(denGest, gestiuneTranz);
                    tranzactiiArticole.put(gestiuneTranz, new ArrayList<Articol>(Arrays.asList(a)));
                } else {
                    tranzactiiArticole.get(gestiuneTranz).add(a);
                }
            }
        }

        ///
        ///salveaza tranzactii
        ///
        int precizie = modelTranz.getPrecizie();

        // Any other type is refused when a row with the same serie_id, nr_doc and tip_doc already
        // exists. BT, BCOB and PVPP skip the check, which lets such a document own more than one
        // saving under one number. suspendTranzactie looks for that partner row, and activate
        // saves those rows one at a time.
        if (!modelTranz.getTipDoc().equals("BT")
                && !modelTranz.getTipDoc().equals("BCOB")
                && !modelTranz.getTipDoc().equals("PVPP")) {
            List<Tranzactie> tranz = findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc());
            if (tranz.size() > 0) {
                throw new StocException("Documentul exista!\nIncercati o noua salvare!");
            }
        }

        boolean doFifo = true;

        // Processes one gestiune row at a time, in unspecified HashMap order. Each pass inserts
        // the header and then all of its articles.
        for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
            // Refuses to write into a gestiune that has an inventory dated after this document.
            // The predator gestiune is tested when it is set, otherwise the primitor. An inventory
            // fixes quantities that a back-dated movement would change.
            if (Inventar.existsInventarAfter(tranzactie.getData(), (tranzactie.getPredatorGestiuneId() > 0 ? tranzactie.getPredatorGestiuneId() : tranzactie.getPrimitorGestiuneId()))) {
                throw new StocException("Aveti un inventar emis ulterior acestui document.");
            }
            // The header is inserted before any detail, because details need its id as their
            // foreign key.
            Tranzactie.saveTranzactie(tranzactie);
            int tranzactieId = Common.getLastInsertId();
            if (tranzactieId == 0) {
                throw new StocException("Eroare la introducerea documentului!");
            }
            tranzactie.setId(tranzactieId);
            // Each pass overwrites modelTranz's id, so after the loop the caller's model carries
            // the id of the last gestiune row inserted. activate then reads related rows through
            // that id.
            modelTranz.setId(tranzactieId);

            Date ldata = tranzactie.getData();

            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

            // Common.isStockDateAllowed decides whether the document's month is still open. The
            // error message names the month and year, formatted from the row's date.
            if (!Common.isStockDateAllowed(ldata)) {
                throw new StocException("Luna " + lunaFormat.format(ldata) + " a anului " + anFormat.format(ldata) + " a fost inchisa!\nSchimbati data documentului!");
            }

            for (Articol articol : tranzactiiArticole.get(tranzactie)) {
                // Discount lines carry no stock, so they get neither a detail row nor reale rows
                // here. createDiscountTransactions writes them.
                if (articol.isDiscount()) {
                    continue;
                }
                // A non-service article must reference a catalogue article. Id 0 would produce a
                // detail that no stock query could attribute to an article.
                if (articol.getArticol_id() == 0
                        && !articol.isServiciu()) {
                    throw new StocException("Articolul " + articol.getDenumire() + " nu va fi introdus corect!");
                }

                // With roundCantitate, the quantity is rounded HALF_UP to the document precision
                // before any check. With precizie 2, 2.345 becomes 2.35 and 0.004 becomes 0.00,
                // which the positive-quantity check below then rejects.
                BigDecimal cantitate = articol.getCantitate();
                if (roundCantitate) {
                    cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
                }

                BigDecimal pretUnitar;

                //pretul cu TVA se aduce la pret fara TVA
                if (articol.getCuTva() == 'y') {
                    // A price entered with VAT is reduced to its net value: price × 100 / (100 +
                    // rate). The quotient is taken to 20 significant digits and the result is
                    // brought back to the price's own scale. A price of 119.00 with a 19 percent
                    // rate gives 119 × 0.8403… = 99.999…, which rounds to 100.00.
                    BigDecimal procent = Common.getProcentCota(articol.getTva_id());
                    int scale = articol.getPret().scale();
                    pretUnitar = articol.getPret().multiply(
                            BigDecimal.valueOf(100).divide(
                                    procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                    pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                } else {
                    pretUnitar = articol.getPret();
                }
                BigDecimal pretVanzareFaraTva = pretUnitar;

                // The net selling price stored on each reale row is rounded to the document
                // precision, separately from the scale kept above. 100.004 with precizie 2 becomes
                // 100.00.
                pretVanzareFaraTva = pretVanzareFaraTva.setScale(precizie, RoundingMode.HALF_UP);

                BigDecimal pretVanzareCuTva = articol.getPretCuAdaos();
                BigDecimal adaosProcent = articol.getAdaosProcent();

                // Zero or negative quantities are refused for every kind of document passed here.
                // Returns and stornos go through saveWithStock, which requires negative quantities
                // instead.
                if (cantitate.compareTo(BigDecimal.ZERO) <= 0) {
                    throw new StocException("Nu puteti introduce o cantitate negativa sau egala cu zero pentru produsul " + articol.getDenumire() + "!");
                }

                //introduce fiecare articol din tranzactie
                int articolId = articol.getId();
                int tvaId = articol.getTva_id();

                // The detail row keeps a price only for services. For goods it stores zero, and
                // the prices per stock lot live in the reale rows written below. The aviz line id,
                // invoice line id and the article's pretCuAdaos are stored as links back to the
                // source document.
                TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articolId,
                        cantitate, articol.isServiciu() ? articol.getPret() : BigDecimal.ZERO, tvaId, articol.getAvizArticolId(),
                        articol.getFaId(), 0, articol.getDenumire(), articol.getUM(), articol.getCod(), articol.isServiciu(),
                        articol.getPretCuAdaos(), articol.getDiscountAplicatPeNir());
                // insertOrReplace with id -1 creates a new row, and its id is read back at once. A
                // zero id is treated as a failed insert and aborts the save.
                TranzactieDetaliu.insertOrReplace(td);
                int tranzactieDetaliuId = Common.getLastInsertId();
                if (tranzactieDetaliuId == 0) {
                    throw new StocException("Eroare la introducerea articolului " + articol.getDenumire() + "!");
                }
                td.setId(tranzactieDetaliuId);
                if (checkArticole.get(tranzactie) == null) {
                    ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                    al.add(td);
                    checkArticole.put(tranzactie, al);
                } else {
                    checkArticole.get(tranzactie).add(td);
                }
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                JDialogAlegeStocArticol dlg = null;
                if (!doFifo) {
                    dlg.setVisible(true);
                    if (dlg.isExit()) {
                        throw new StocException("Salvarea a fost intrerupta de utilizator!");
                    }
                    doFifo = (dlg.isFifo());
                }
                // Services end here, after their detail row: they consume no stock lots and get no
                // reale rows.
                if (articol.isServiciu()) {
                    continue;
                }

                // Lists the lots available in the issuing gestiune on the document date, in the
                // order the loop below consumes them. When the article has no issuing gestiune,
                // gestiunePredId is -1 and the loop only runs if that call returns lots.
                Vector<StocArticol> stoc = StocArticol.listStocByDate(gestiunePredId, articolId, ldata, true);

                //o gestiune de tip 2 nu poate preda un articol cu pret de magazin
                if (gestiunePredId > 0
                        && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                        && Gestiune.get(gestiunePredId).getTip() == 2) {
                    throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                }
                //cantitatea ramasa
                BigDecimal cantitateRamasa = cantitate;
                // Walks the lots, taking whole lots until the last one covers what remains.
                // cantStoc adds up the positive lot quantities visited, so the shortage message
                // reports the stock actually seen.
                Iterator<StocArticol> it = stoc.iterator();
                BigDecimal cantStoc = BigDecimal.ZERO;
                while (it.hasNext()
                        && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                    StocArticol stocArticol = it.next();
                    BigDecimal cantitateStoc = stocArticol.getCantitate();
                    // Lot quantities are compared at four decimals, the same scale used for
                    // cantitateRamasa, so tiny floating remainders from earlier rounding do not
                    // leave phantom stock.
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    if (cantitateStoc.compareTo(BigDecimal.ZERO) <= 0) {
                        continue;
                    } else {
                        cantStoc = cantStoc.add(cantitateStoc);
                    }
                    BigDecimal pretStoc = stocArticol.getPret();

                    // When the document carries a shop price, each lot must carry the same
                    // pretCuAdaos, otherwise one sale would mix two shelf prices. A zero or null
                    // document price skips the test.
                    if (articol.getPretCuAdaos() != null
                            && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                            && articol.getPretCuAdaos().compareTo(stocArticol.getPretCuAdaos()) != 0) {
                        //pretul de vanzare trebuie sa coincida
                        throw new StocException("Produsul " + articol.getDenumire() + " are alt pret de vanzare (" + stocArticol.getPretCuAdaos() + ") in stoc!\n"
                                + "Preturile de vanzare trebuie sa coincida.");
                    }
                    // For tip_doc BC the exit price becomes the lot's purchase price, so the
                    // movement records no margin.
                    if (modelTranz.getTipDoc().compareToIgnoreCase("BC") == 0) {
                        pretVanzareFaraTva = pretStoc;
                    }

                    // The lot is smaller than what is still needed, so it is consumed whole. The
                    // line discount is split in proportion to quantity: a discount of 6 on 3 units
                    // gives a lot of 2 units a share of 6 × 2 / 3 = 4. The divisor is the article
                    // quantity before rounding.
                    if (cantitateStoc.compareTo(cantitateRamasa) < 0) {
                        //lotul din stoc se consuma integral
                        BigDecimal valoareDiscount = cantitateStoc.multiply(articol.getValoareDiscount())
                                .divide(articol.getCantitate(), MathContext.DECIMAL64);
                        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateStoc,
                                pretStoc, pretVanzareFaraTva, stocArticol.getDataIntrarii(), BigDecimal.ZERO, BigDecimal.ZERO, adaosProcent, pretVanzareCuTva, valoareDiscount);
                        TranzactieDetaliuReala.insert(tdr);

                        // Rescaled to four decimals after each subtraction, so the loop's "greater
                        // than zero" test is not defeated by trailing digits.
                        cantitateRamasa = cantitateRamasa.subtract(cantitateStoc);
                        cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);

                    } else {
                        //cantitate de articol suficienta in acest lot
                        BigDecimal valoareDiscount = cantitateRamasa.multiply(articol.getValoareDiscount())
                                .divide(articol.getCantitate(), MathContext.DECIMAL64);
                        // The final lot covers the remainder. Only this last slice records the
                        // article's cantitateConfDoc, so a quantity spread over several lots
                        // stores it once.
                        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateRamasa,
                                pretStoc, pretVanzareFaraTva, stocArticol.getDataIntrarii(), BigDecimal.ZERO, articol.getCantitateConfDoc(), adaosProcent, pretVanzareCuTva, valoareDiscount);
                        TranzactieDetaliuReala.insert(tdr);
                        cantitateRamasa = BigDecimal.ZERO;
                    }

                } //~while
                //daca mai exista ceva nerezolvat, atunci nu exista suficient stoc; se anuleaza totul
                if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {

                    // A shortage is fatal only for an issuing gestiune. For a pure entry (predator
                    // ≤ 0) the remainder is kept and becomes the received quantity below.
                    if (gestiunePredId > 0) {
                        throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire()
                                + ".\nIn stoc exista " + cantStoc + " bucati!");
                    }

                }

                //primitor
                if (gestiunePrimId > 0) {

                    //verificare pret: acel produs sa nu existe cu un alt pret de vanzare!
                    if (articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0) {
                        // A gestiune of type 2 cannot receive an article with a shop price. The
                        // query that follows reads the first stock row of this article in the
                        // receiving gestiune with positive quantity. If that row shows a different
                        // pretCuAdaos, the save is refused, so one gestiune never holds the same
                        // article at two shelf prices.
                        if (Gestiune.get(gestiunePrimId).getTip() == 2) {
                            throw new StocException("Pretul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                        }
                        BigDecimal pretExistent = (BigDecimal) DBAccess.queryWithHandler("SELECT pret_cu_adaos FROM ("
                                + StocArticol.buildStocQuery(" AND articol_id = ? ") + ")"
                                + "WHERE gestiune_id=? and cantitate>0",
                                new Object[]{articolId, gestiunePrimId},
                                new ResultSetHandler() {

                                    @Override
                                    public Object handle(ResultSet rs) throws SQLException {
                                        return rs.next() ? rs.getBigDecimal(1) : null;
                                    }
                                });
                        if (pretExistent != null && articol.getPretCuAdaos().compareTo(pretExistent) != 0) {
                            throw new StocException("Pe stoc exista deja un articol " + articol.getDenumire()
                                    + " cu alt pret de vanzare.\nDocumentul trebuie refacut!");
                        }
                    }

                    // A pure entry has no issuing side, so the remaining quantity arrives as one
                    // reale row. That row takes the article's own price as purchase price and the
                    // document date as entry date, so it forms a new lot. With no lots listed
                    // above, the remainder is the whole quantity.
                    if (gestiunePredId < 1) {
                        BigDecimal valoareDiscount = articol.getValoareDiscount();
                        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateRamasa,
                                articol.getPret(), pretVanzareFaraTva, tranzactie.getData(), BigDecimal.ZERO, articol.getCantitateConfDoc(), adaosProcent, pretVanzareCuTva, valoareDiscount);
                        TranzactieDetaliuReala.insert(tdr);
                        cantitateRamasa = BigDecimal.ZERO;

                    } else {
                        cantitateRamasa = cantitate;
                        StocArticol sa = StocArticol.findStoc(gestiunePrimId, articolId, tranzactie.getData(), articol.getPret());
                        if (sa == null) {
                            cantitateRamasa = BigDecimal.ZERO;

                        } else {
                            cantitateRamasa = BigDecimal.ZERO;

                        }
                    }
                }
                // Any quantity still unassigned at this point means the issuing gestiune did not
                // cover the line, and the whole save is aborted with the stock that was seen.
                if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {
                    throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire()
                            + ".\nIn stoc exista " + cantStoc + " bucati!");
                }

            }

        }
        // Runs once after every gestiune row is written, so a shortfall is reported for all
        // articles together rather than stopping at the first.
        checkNegativeStock(checkArticole);

    }

    /**
     * Saves reversal documents (tip_operatie S, Z or R) by consuming the reale rows of the
     * original transaction instead of current lots. Each original row's cantitate_stornata is
     * raised so the same units cannot be reversed twice. Articles are grouped by gestiune as in
     * saveArticole, with the side chosen by the operation. The rows are saved with predator and
     * primitor swapped relative to how they were built. Other operations skip every article.
     */
    public static void saveWithStock(final List<Articol> articole, final Tranzactie modelTranz) throws SQLException, StocException {
        final HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
        final HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
        final HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();
        String denGestPred = "";
        String denGestPrim = "";
        Tranzactie t;
        int precizie = modelTranz.getPrecizie();
        int tid = -1;
        int gestiunePredId;
        int gestiunePrimId;

        for (Articol articol : articole) {
            t = null;
            gestiunePredId = -1;
            gestiunePrimId = 0;

            // For S the issuing gestiune name is required; an article without one gets no row at
            // all. The name must resolve through Gestiune.findByDenumire, because the result is
            // used without a null check.
            if (modelTranz.getTipOperatie().equals("S")) {
                if (articol.getGestiunePredatoare() == null || articol.getGestiunePredatoare().isEmpty()) {
                    continue;
                }

                denGestPred = articol.getGestiunePredatoare();
                t = gestiuniTranzactii.get(denGestPred);
                Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGestPred);
                gestiunePredId = gestiunePredatoare.getId();
                // When the model already names the reversed transaction, that id is used for every
                // article. Otherwise each article looks up the transaction behind the line it
                // reverses, and the handler returns 0 when nothing is found.
                tid = modelTranz.getTranzactieStornataId();
                if (tid <= 0) { // cautam tranzactia originala pentru articol
                    // For AV the reversed aviz line id arrives in the article's faStornataId
                    // field, and the original transaction is reached through that aviz line's
                    // detail row.
                    if (modelTranz.getTipDoc().equals("AV")) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "SELECT t.tranzactie_id "
                                + "FROM avize_articole aa "
                                + "LEFT JOIN tranzactii_detalii AS td ON (td.aa_id = aa.aa_id) "
                                + "LEFT JOIN tranzactii AS t ON (t.tranzactie_id = td.tranzactie_id) "
                                + "WHERE aa.aa_id = ?",
                                new Object[]{articol.getFaStornataId()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                    return rs.getInt(1);
                                }
                                return 0;
                            }
                        });
                    } else if (articol.getFaStornataId() > 0 && articol.getAvizArticolId() < 1) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "SELECT t.tranzactie_id "
                                + "FROM facturi_articole fa "
                                + "LEFT JOIN tranzactii_detalii AS td ON (td.fa_id = fa.fa_id) "
                                + "LEFT JOIN tranzactii AS t ON (t.tranzactie_id = td.tranzactie_id) "
                                + "WHERE fa.fa_id = ?",
                                new Object[]{articol.getFaStornataId()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                    return rs.getInt(1);
                                }
                                return 0;
                            }
                        });
                    } else if (articol.getAvizArticolId() > 0) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "select t.tranzactie_id "
                                + "from avize_articole aa "
                                + "left join tranzactii_detalii td on td.aa_id=aa.aa_id "
                                + "left join tranzactii t on td.tranzactie_id=t.tranzactie_id "
                                + "where t.predator_gestiune_id>0 and aa.aa_id=?",
                                new Object[]{articol.getAvizArticolId()}, new OneIntegerResultSetHandler());
                    }
                }
            } else if (modelTranz.getTipOperatie().equals("Z")) {
                if (articol.getGestiunePrimitoare() == null || articol.getGestiunePrimitoare().isEmpty()) {
                    continue;
                }

                denGestPrim = articol.getGestiunePrimitoare();
                t = gestiuniTranzactii.get(denGestPrim);
                Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGestPrim);
                gestiunePrimId = gestiunePrimitoare.getId();
                tid = modelTranz.getTranzactieStornataId();
                if (tid <= 0) { // cautam tranzactia originala pentru articol
                    if (articol.getFaStornataId() > 0 && articol.getAvizArticolId() < 1) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "select t.tranzactie_id "
                                + "from facturi_articole fa "
                                + "left join facturi f on fa.factura_id=f.factura_id "
                                + "left join tranzactii t on f.serie_id||f.numar=t.serie_id||t.nr_doc "
                                + "where fa.fa_id=?",
                                new Object[]{articol.getFaStornataId()}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                    return rs.getInt(1);
                                }
                                return 0;
                            }
                        });
                    } else if (articol.getAvizArticolId() > 0) {
                        tid = (Integer) DBAccess.queryWithHandler(""
                                + "select t.tranzactie_id "
                                + "from avize_articole aa "
                                + "left join tranzactii_detalii td on td.aa_id=aa.aa_id "
                                + "left join tranzactii t on td.tranzactie_id=t.tranzactie_id "
                                + "where t.predator_gestiune_id>0 and aa.aa_id=?",
                                new Object[]{articol.getAvizArticolId()}, new OneIntegerResultSetHandler());
                    }
                }
            } else if (modelTranz.getTipOperatie().equals("R") ) {
                if (articol.getGestiunePredatoare() == null || articol.getGestiunePredatoare().isEmpty()) {
                    continue;
                }

                denGestPred = articol.getGestiunePredatoare();
                t = gestiuniTranzactii.get(denGestPred);
                Gestiune gestiunePred = Gestiune.findByDenumire(denGestPred);
                gestiunePredId = gestiunePred.getId();
                tid = modelTranz.getTranzactieStornataId();
            } else {
                continue;
            }

            // Only the first article of each gestiune builds the row, so only its tid is stored as
            // tranzactie_stornata_id. Later articles of the same gestiune join that row and their
            // own looked-up tid is not stored. Id 0 makes saveTranzactie bind NULL.
            if (t == null) {
                t = new Tranzactie(
                    0,
                    modelTranz.getSerieId(),
                    modelTranz.getNrDoc(),
                    modelTranz.getTipDoc(),
                    modelTranz.getTipOperatie(),
                    modelTranz.getData(),
                    modelTranz.getClientId(),
                    modelTranz.getFurnizorId(),
                    gestiunePredId,
                    gestiunePrimId,
                    modelTranz.getSerieFactura(),
                    modelTranz.getNumarFactura(),
                    modelTranz.getPrecizie(),
                    modelTranz.getAngajatId(),
                    tid,
                    modelTranz.getDelegat(),
                    modelTranz.getAuto(),
                    modelTranz.getComisie_receptie(),
                    modelTranz.getMentiuni(),
                    modelTranz.getGestionar(),
                    modelTranz.getSerie(),
                    modelTranz.getTipNrFact(),
                    modelTranz.getStatus()
                );
                // S and R rows are indexed under the issuing name and Z rows under the receiving
                // name, matching the key used to look them up above.
                if (modelTranz.getTipOperatie().equals("S") 
                        || modelTranz.getTipOperatie().equals("R")) {
                    gestiuniTranzactii.put(denGestPred, t);
                } else { // tip operatie "Z"
                    gestiuniTranzactii.put(denGestPrim, t);
                }
                tranzactiiArticole.put(t, new ArrayList<Articol>(Arrays.asList(articol)));
            } else {
                tranzactiiArticole.get(t).add(articol);
            }
        }
        // salveaza tranzactiile pentru fiecare gestiune:
        if (findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc()).size() > 0) {
            throw new StocException("Documentul exista!\nIncercati o noua salvare!");
        }
        int tranzactieId, tranzactieDetaliuId = 0, articolId;
        BigDecimal pretIntrare;
        java.util.Date dataIntrarii;
        for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
            // gestiunile se inverseaza fata de tranzactia stornata
            gestiunePrimId = tranzactie.getPrimitorGestiuneId();
            // The local ids keep the roles the row had before the swap below. After saving, an S
            // row (built with predator G and primitor 0) holds primitor G, so the returned goods
            // enter G. The stock checks further down subtract from the pre-swap primitor and add
            // to the pre-swap predator, which is where the reversal moves goods.
            gestiunePredId = tranzactie.getPredatorGestiuneId();
            tranzactie.setPredatorGestiuneId(gestiunePrimId);
            tranzactie.setPrimitorGestiuneId(gestiunePredId);
            tid = tranzactie.getTranzactieStornataId();
            // A reversal must point at an original transaction. tid 0 means no lookup found one,
            // which the message reports as an invoice not yet discharged.
            if (tid == 0) {
                throw new StocException("Factura nedescarcata");
            }

            // Saved after the swap, so the stored row already has its final direction. Its new id
            // is copied into the model as well, so the caller ends up holding the last row's id.
            Tranzactie.saveTranzactie(tranzactie);
            tranzactie.setId(Common.getLastInsertId());
            tranzactieId = tranzactie.getId();
            modelTranz.setId(tranzactieId);
            if (tranzactieId <= 0) {
                throw new StocException("Eroare la introducerea documentului!");
            }
            tranzactie.setId(tranzactieId);
            java.sql.Date ldata = tranzactie.getData();
            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
            if(!Common.isStockDateAllowed(ldata)) {
                throw new StocException("Luna "+lunaFormat.format(ldata) + " a anului " + anFormat.format(ldata) + " a fost inchisa!\nSchimbati data documentului!");
            }

            for (Articol articol : tranzactiiArticole.get(tranzactie)) {
                // Discounts and services are skipped here: they took no lots on the original, so
                // there is nothing to give back. createDiscountTransactions handles discounts
                // separately.
                if (articol.isDiscount()) {
                    continue;
                } else if (articol.isServiciu()) {
                   continue;
                }

                if (articol.getArticol_id() == 0 && !articol.isServiciu()) {
                    throw new StocException("Articolul " + articol.getDenumire() + " nu va fi introdus corect!");
                }

                BigDecimal cantitate = articol.getCantitate();
                // NIR reversals are entered with positive quantities and negated here, so every
                // reversal reaches the checks below as a negative number.
                if (tranzactie.getTipDoc().equals("NIR")) {
                    cantitate = cantitate.negate();
                }

                cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);

                // verific aici daca articolul a fost deja stornat
                BigDecimal cantMaxStornabila = getCantitateRamasa(tid, articol.getArticol_id());
                // getCantitateRamasa returns the original quantity minus what valid reversals have
                // already taken. The check compares the absolute request with it: 10 received and
                // 7 already reversed leave 3, so -4 is refused. A positive quantity never trips
                // this test.
                cantMaxStornabila = cantMaxStornabila.setScale(4, RoundingMode.HALF_UP);
                if (cantitate.negate().compareTo(cantMaxStornabila) > 0) {
                    throw new StocException("Pentru produsul " + articol.getDenumire() + " nu puteti storna o cantitate mai mare decat " + cantMaxStornabila.toPlainString() + "!");
                }

                BigDecimal pretUnitar;
                if (articol.getCuTva() == 'y') {
                    BigDecimal procent = Common.getProcentCota(articol.getTva_id());
                    int scale = articol.getPret().scale();
                    // pretUnitar = pret * 100 / (100 + procent)
                    pretUnitar = articol.getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                    pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                } else {
                    pretUnitar = articol.getPret();
                }

                BigDecimal pretVanzare = pretUnitar;
                pretVanzare = pretVanzare.setScale(precizie, RoundingMode.HALF_UP);
                // An S reversal must carry a negative quantity. Zero is refused as well, since it
                // would write an empty reversal.
                if (tranzactie.getTipOperatie().equals("S") && cantitate.compareTo(BigDecimal.ZERO) >= 0) {
                    throw new StocException("Cantitatea trebuie sa fie negativa pentru produsul " + articol.getDenumire() + "!");
                }

                articolId = articol.getId();

                // The detail's selling price is the new price of a pending price change when the
                // article has one, otherwise its pretCuAdaos.
                TranzactieDetaliu td = new TranzactieDetaliu(
                    -1,
                    tranzactieId,
                    articolId,
                    cantitate,
                    articol.isServiciu() ? articol.getPret() : BigDecimal.ZERO,
                    articol.getTva_id(),
                    articol.getAvizArticolId(),
                    articol.getFaId(),
                    0,
                    articol.getDenumire(),
                    articol.getUM(),
                    articol.getCod(),
                    articol.isServiciu(),
                    articol.getModificarePret()!=null ? articol.getModificarePret().getPretNou() : articol.getPretCuAdaos(),
                    articol.getDiscountAplicatPeNir()
                );

                TranzactieDetaliu.insertOrReplace(td);
                tranzactieDetaliuId = Common.getLastInsertId();
                if (tranzactieDetaliuId == 0) {
                    throw new StocException("Eroare la introducerea articolului " + articol.getDenumire() + "!");
                }
                td.setId(tranzactieDetaliuId);
                // add the current TranzactieDetaliu to the list tranzactii-articole
                if (checkArticole.get(tranzactie) == null) {
                    ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                    al.add(td);
                    checkArticole.put(tranzactie, al);
                } else {
                    checkArticole.get(tranzactie).add(td);
                }

                // Lot matching works on the absolute quantity, while the detail row above keeps
                // the sign.
                BigDecimal cantitateRamasa = cantitate.compareTo(BigDecimal.ZERO) < 0 ? cantitate.negate() : cantitate;
                Vector<TranzactieDetaliuReala> tdrs = null;
                // The source rows are the original reale rows: for S they are found through the
                // reversed aviz or invoice line, for Z and R through the original transaction and
                // article.
                if (tranzactie.getTipOperatie().equals("S")) {
                    if (modelTranz.getTipDoc().equals("AV")) {
                        tdrs = TranzactieDetaliuReala.getTranzactiiByAaId(articol.getFaStornataId());
                    } else {
                        tdrs = TranzactieDetaliuReala.getTranzactiiByFaId(articol.getFaStornataId());
                    }
                } else {
                    tdrs = TranzactieDetaliuReala.getByTranzactieAndArticol(tid, articol.getArticol_id());
                }
                // An FCT reversal whose invoice line took no stock itself falls back to the reale
                // rows of the aviz line it came from.
                if (modelTranz.getTipDoc().equals("FCT") && tdrs.size() == 0 && tranzactie.getTipOperatie().equals("S") && articol.getAvizArticolId()>0) {
                    // fara tranzactii pe factura, se cauta dupa articolul de aviz
                    tdrs = TranzactieDetaliuReala.getTranzactiiByAaId(articol.getAvizArticolId());
                }
                // R narrows the source rows to those with the article's price as purchase price,
                // so a partial return hits only the matching lots.
                if (tranzactie.getTipOperatie().equals("R")) {
                    // cauta in tranzactia stornata dupa articol si pret
                    tdrs = TranzactieDetaliuReala.getByTranzactieArticolPretIntrare(tid, articol.getArticol_id(), articol.getPret());
                }

                Iterator<TranzactieDetaliuReala> itr = tdrs.iterator();

                // Each source row can still give back its quantity minus what was already reversed
                // from it. A row of 5 with 2 reversed offers 3; a remaining request of 4 takes 3
                // and leaves 1 for the next row.
                while (itr.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                    TranzactieDetaliuReala tdr = itr.next();
                    BigDecimal cantitateTr = tdr.getCantitate();
                    cantitateTr = cantitateTr.subtract(tdr.getCantitateStornata());

                    BigDecimal cantitateTrDeStornat = cantitateTr;
                    if (cantitateRamasa.compareTo(cantitateTr) <= 0) {
                        cantitateTrDeStornat = cantitateRamasa;
                    }
                    // Scaled to four decimals so it adds cleanly to cantitate_stornata later.
                    cantitateTrDeStornat = cantitateTrDeStornat.setScale(4, RoundingMode.HALF_UP);

                    // The reversal keeps the original lot's purchase price and entry date, so the
                    // goods return to, or leave, exactly that lot.
                    pretIntrare = tdr.getPretIntrare();
                    dataIntrarii = tdr.getDataIntrarii();
                    
                    // stocul gestiunii primitoare cu dataIntrarii si pretIntrare
                    StocArticol stocArticolPrimitor = StocArticol.findStoc(gestiunePrimId, td.getArticolId(), dataIntrarii, pretIntrare);
                    /*
                    Verificare pentru gestiunea primitoare (gestiunePrimId>0) cand articolul are pret cu adaos:
                    o gestiune de tip 2 nu accepta pret de magazin, iar pretul cu adaos
                    trebuie sa fie acelasi cu cel existent pe stoc
                    */
                    if( gestiunePrimId>0 && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO)>0 ) {
                        // Same shop-price rules as in saveArticole: a type 2 receiving gestiune
                        // cannot take a shop price, and any existing stock row there must carry
                        // the same pretCuAdaos. Unlike saveArticole, the stock query here does not
                        // filter on positive quantity.
                        if(Gestiune.get(gestiunePrimId).getTip()==2) {
                            throw new StocException("Un articol de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                        }

                        BigDecimal pretExistent = (BigDecimal) DBAccess.queryWithHandler(""+
                        "SELECT pret_cu_adaos "+
                        "FROM ("+
                            StocArticol.buildStocQuery(" AND articol_id = ? ")+
                        ")"+
                        "WHERE gestiune_id=? ",
                        new Object[]{articolId,gestiunePrimId}, new ResultSetHandler() {
                            @Override
                            public Object handle(ResultSet rs) throws SQLException {
                                if (rs.next()) {
                                     return rs.getBigDecimal(1);
                                }
                                return null;
                            }
                       });
                       
                       if(pretExistent != null && articol.getPretCuAdaos().compareTo(pretExistent) != 0){
                            throw new StocException("Pe stoc exista deja un articol " + articol.getDenumire() +
                                    " cu alt pret de vanzare." +
                                    "\nDocumentul trebuie refacut!");
                       }
                    }

                    BigDecimal cantitateStoc = null;
                    BigDecimal cantTmp = null;

                    // The pre-swap receiver gives these units back, so its matching lot must not
                    // go negative. A lot of 4 reversed by 3 leaves 1 and is allowed; reversed by 5
                    // it is refused.
                    if (stocArticolPrimitor != null) {
                        cantitateStoc = stocArticolPrimitor.getCantitate();
                        cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                        cantTmp = cantitateStoc.subtract(cantitateTrDeStornat);
                        cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                        if (cantTmp.compareTo(BigDecimal.ZERO) < 0) {
                            throw new StocException("Cantitatea produsului " + articol.getDenumire()
                                    + ((articol.getCod() != null && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "")
                                    + " nu este suficienta pentru aceasta operatie!");
                        }
                    }

                    // stocul gestiunii predatoare cu dataIntrarii si pretIntrare
                    StocArticol stocArticolPredator = StocArticol.findStoc(gestiunePredId, td.getArticolId(), dataIntrarii, pretIntrare);
                    // The pre-swap issuer takes the units back. Adding can only leave a negative
                    // result when the lot was already more negative than the slice.
                    if (stocArticolPredator != null) {
                        cantitateStoc = stocArticolPredator.getCantitate();
                        cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                        cantTmp = cantitateStoc.add(cantitateTrDeStornat);
                        cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                        if (cantTmp.compareTo(BigDecimal.ZERO) < 0) {
                            throw new StocException("Primitorul nu poate avea cantitate negativa pentru produsul " + 
                                    articol.getDenumire() + (articol.getCod() != null && !"".equals(articol.getCod()) ? " (" + articol.getCod() + ")" : "")+"!");
                        }
                    }

                    // When the original row stored no markup percentage, it is derived as
                    // (pretCuAdaos − pretIntrare) / pretIntrare × 100. 11.50 over 10.00 gives 15.
                    // MathContext(precizie) limits significant digits rather than decimals, so
                    // with precizie 2 a markup of 123.4 becomes 1.2E+2.
                    BigDecimal adaos = tdr.getAdaosProcent() == null ?
                            tdr.getPretCuAdaos().subtract(tdr.getPretIntrare()).
                            divide(tdr.getPretIntrare(), MathContext.DECIMAL32).
                            multiply(BigDecimal.valueOf(100), new MathContext(precizie, RoundingMode.HALF_UP)) :
                            tdr.getAdaosProcent();

                    BigDecimal pretCuAdaos = tdr.getPretCuAdaos();

                    /*
                    se pune pretul cu adaos al articolului pentru gestiune de tip 1 daca documentul este NIR
                    */
                    Gestiune gest = Gestiune.get(gestiunePrimId);
                    // A NIR reversal into a gestiune of type 1 takes the shop price from the
                    // article as entered, not from the original row.
                    if(gest != null && gest.getTip()==1 && tranzactie.getTipDoc().equals("NIR")){
                       pretCuAdaos = articol.getPretCuAdaos();
                    }
                    
                    /*
                     Jurnal aviz
                     */
                    if(tranzactie.getTipOperatie().equals("Z") && "AV".equals(tranzactie.getTipDoc())) {
                        // A Z reversal of an aviz sells at cost. The exit price equals the
                        // purchase price, pretCuAdaos is that price plus the unit VAT and the
                        // markup is zero. VAT 19.00 over 10 units gives 1.90, so a cost of 10
                        // yields 11.90.
                        pretVanzare = pretIntrare;
                        // se calculeaza un pret unitar cu TVA
                        BigDecimal tvaUnitar = articol.getValoareTva().divide(articol.getCantitate(), MathContext.DECIMAL32);
                        tvaUnitar = tvaUnitar.setScale(precizie, RoundingMode.HALF_UP);
                        pretCuAdaos = pretIntrare.add(tvaUnitar);
                        adaos = BigDecimal.ZERO;
                    }

                    // The line discount is split by quantity as in saveArticole and stored
                    // negated, since a reversal gives the discount back.
                    BigDecimal valoareDiscount = cantitateTrDeStornat.multiply(articol.getValoareDiscount())
                            .divide(articol.getCantitate(), MathContext.DECIMAL64);

                    TranzactieDetaliuReala newTdr = new TranzactieDetaliuReala(
                            -1,
                            tranzactieDetaliuId,
                            cantitateTrDeStornat,
                            pretIntrare,
                            pretVanzare, dataIntrarii,
                            BigDecimal.ZERO,
                            articol.getCantitateConfDoc(),
                            adaos,
                            pretCuAdaos,
                            valoareDiscount.negate()
                            );
                    TranzactieDetaliuReala.insert(newTdr);

                    // The remaining request shrinks by the slice, and the source row's
                    // cantitate_stornata grows by it. Already 2, plus a slice of 3, it is written
                    // back as 5, so a later reversal sees only what is left.
                    cantitateRamasa = cantitateRamasa.subtract(cantitateTrDeStornat);
                    cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
                    cantitateTrDeStornat = cantitateTrDeStornat.add(tdr.getCantitateStornata());
                    cantitateTrDeStornat = cantitateTrDeStornat.setScale(4, RoundingMode.HALF_UP);
                    TranzactieDetaliuReala.updateCantitateStornata(cantitateTrDeStornat, tdr.getId());
                }

                // Quantity left after all source rows are used up means the original did not have
                // that much left to reverse, usually because an earlier reversal took it.
                if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {
                    throw new StocException("Stocul nu poate fi incarcat cu cantitatea introdusa a produsului " + articol.getDenumire()
                            + (articol.getCod() != null && !"".equals(articol.getCod()) ? " (" + articol.getCod() + ")" : "") + "! \n"
                            + " Produsul a fost probabil stornat deja!");
                }
            }
        } // tranzactii for
        checkNegativeStock(checkArticole);
    }

    /**
     * Undoes a normal (non-reversal) document by deleting each of its per-gestiune rows through
     * deleteTranzactie2. A null entry comes from a row fromResultSet could not map and aborts the
     * loop.
     */
    public static void reverseStock(Tranzactie modelTranz) throws SQLException, StocException {

        for (Tranzactie t : findBySerieIdNrDoc(modelTranz.getSerieId(),
                                               modelTranz.getNrDoc(),
                                               modelTranz.getTipDoc())) {
            if (t == null) {
                throw new StocException("Documentul pentru stoc nu a fost gasit!");
            }

            deleteTranzactie2(t);
        }
    }

    /**
     * Deletes one transaction after checking that the stock it moved can be put back: the receiver
     * loses the units, the issuer regains them. It refuses closed months, a transaction that is
     * not the last one on its gestiune per Common.isLastTranzactieIdPerGestiune, and reversal
     * rows, which must go through revertTranzactieStock. Checks and deletions alternate row by
     * row, so rows deleted before a failing check are already gone.
     */
    private static void deleteTranzactie2(Tranzactie tranzactie) throws SQLException, StocException {
        Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
        SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();

        if (!Common.isStockDateAllowed(data))
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " + anFormat.format(data) + " a fost inchisa!\nNu puteti sterge acest document!");

        if (!Common.isLastTranzactieIdPerGestiune(tranzactie.getId()))
            throw new StocException("Nu puteti sterge decat ultima tranzactie efectuata pe gestiune!");

        int gestiunePredId = tranzactie.getPredatorGestiuneId();
        int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

        if (tranzactie.getTranzactieStornataId() > 0)
            throw new StocException("Operatie interzisa");
        tranzactie.getPrecizie();
        // se reconstituie stocul. In final se sterge tranzactia
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
        // For every detail, each reale row is checked and deleted first. The detail row follows,
        // and the header goes last.
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();
            Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
            for (Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); itr.hasNext(); ) {
                TranzactieDetaliuReala tdr = itr.next();
                BigDecimal cantitate = tdr.getCantitate();
                cantitate = cantitate.setScale(4, RoundingMode.HALF_UP);
                BigDecimal pretIntrare = tdr.getPretIntrare();
                java.util.Date dataIntrarii = tdr.getDataIntrarii();

                // se verifica daca se poate scadea cantitatea din gestiunea primitorului
                BigDecimal cantitateStoc = BigDecimal.ZERO;
                // BT rows look up the receiver's lot by the document date rather than the reale
                // row's entry date, since a transfer enters the receiver on the document date.
                // When the receiver is a real gestiune, such a lot must exist.
                BigDecimal cantTmp = BigDecimal.ZERO;
                StocArticol stocArticolPrimitor = StocArticol.findStoc(gestiunePrimId, td.getArticolId(),
                        tranzactie.tip_doc.equals("BT")?tranzactie.data:dataIntrarii, pretIntrare);
                if(gestiunePrimId > 0 && stocArticolPrimitor == null) {
                    throw new StocException("Eroare stergere document!");
                }
                // Taking the units back out of the receiver must leave the lot at zero or above. A
                // lot of 5 holding 3 units from this document drops to 2; if 4 of those 5 were
                // already sold the lot holds 1, and 1 − 3 is refused.
                if(stocArticolPrimitor != null) {
                    cantitateStoc = stocArticolPrimitor.getCantitate();
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    // se face diferenta
                    cantTmp = cantitateStoc.subtract(cantitate);
                    cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                    if(cantTmp.compareTo(BigDecimal.ZERO) < 0)
                        throw new StocException("In urma operatiei, cantitatea de pe stoc a produsului " +
                                td.getArticolDenumire() + " va fi negativa." +
                                "\nEroare stergere tranzactie!");
                }
                // se verifica daca se poate mari cantitatea in gestiunea predatorului
                StocArticol stocArticolPredator = StocArticol.findStoc(gestiunePredId, td.getArticolId(), dataIntrarii, pretIntrare);
                // Returning the units to the issuer adds to its lot. Only a lot already negative
                // by more than the quantity fails here.
                if(stocArticolPredator != null) {
                    cantitateStoc = stocArticolPredator.getCantitate();
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    // se face suma
                    cantTmp = cantitateStoc.add(cantitate);
                    cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                    if(cantTmp.compareTo(BigDecimal.ZERO) < 0)
                        throw new StocException("Predatorul nu poate avea cantitate negativa pentru produsul " +
                                td.getArticolDenumire() + "!");
                }

                // se sterge detaliul real
                TranzactieDetaliuReala.deleteById(tdr.getId());
            }
            TranzactieDetaliu.deleteById(td.getId());
            if (checkArticole.get(tranzactie) == null) {
                ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                al.add(td);
                checkArticole.put(tranzactie, al);
            } else {
                checkArticole.get(tranzactie).add(td);
            }

        }
        // The header goes last, after all its detail rows. The final negative-stock check covers
        // every article the transaction touched.
        deleteById(tranzactie.getId());
        checkNegativeStock(checkArticole);
    }

    /**
     * Undoes a reversal document (saved by saveWithStock) row by row through
     * revertTranzactieStock. Null entries from unmappable rows abort the loop.
     */
    public static void revertDocumentsForModel(Tranzactie modelTranz) throws SQLException, StocException {
        List<Tranzactie> tranzactii = findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc());
        for (Tranzactie tranzactie : tranzactii) {
            if (tranzactie == null) {
                throw new StocException("Documentul pentru stoc nu a fost gasit!");
            }
            revertTranzactieStock(tranzactie);
        }
    }

    /**
     * Reverses a saveWithStock row. The units are taken back from where the reversal put them,
     * returned to where they came from, and the original reale row's cantitate_stornata is lowered
     * so the units can be reversed again. The reversed detail is found through the aviz or invoice
     * line links when possible, otherwise through tranzactie_stornata_id.
     */
    private static void revertTranzactieStock(Tranzactie tranzactie) throws SQLException, StocException {
        if (tranzactie == null) {
            throw new StocException("Documentul pentru stoc nu a fost gasit!");
        }
        Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
        SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();

        if (!Common.isStockDateAllowed(data)) {
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " + anFormat.format(data) + " a fost inchisa!\nNu puteti sterge acest document!");

        }
        // Roles are read swapped on purpose. saveWithStock swapped predator and primitor when
        // saving, so reading them crosswise restores the roles the reversal was built with.
        int gestiunePrimId = tranzactie.getPredatorGestiuneId();
        int gestiunePredId = tranzactie.getPrimitorGestiuneId();

        tranzactie.getPrecizie();
        // se reconstituie stocul. In final se sterge tranzactia
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();
            int trDetaliuStornataId = -1;

            // aflu id-ul tranzactiei stornate
            if (tranzactie.getTipDoc().equals("AV")) {
                String query = "SELECT aa_stornat_id FROM avize_articole WHERE aa_id = ?";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getAaId()});
                if (rs.next()) {
                    int faStornataId = rs.getInt("aa_stornat_id");
                    String queryTd = "SELECT tranzactie_detaliu_id FROM tranzactii_detalii WHERE aa_id = ?";
                    ResultSet rsTd = DBAccess.queryRowsWithParams(queryTd, new Object[]{faStornataId});
                    if (rsTd.next()) {
                        trDetaliuStornataId = rsTd.getInt("tranzactie_detaliu_id");
                    }
                    if (trDetaliuStornataId < 1) {
                        throw new StocException("Produsul " + td.getArticolDenumire() + " nu a fost gasit in aviz!");
                    }
                    rsTd.close();
                }
            } else {
                // For invoices, the reversed invoice line leads to the original detail through
                // fa_id. If no detail has that fa_id, the newest positive-quantity detail of the
                // same article on an aviz invoiced by that invoice is used.
                String query = "SELECT fa_stornata_id FROM facturi_articole WHERE fa_id = ?";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getFaId()});
                if (rs.next()) {
                    int faStornataId = rs.getInt("fa_stornata_id");
                    String queryTd = "SELECT tranzactie_detaliu_id FROM tranzactii_detalii WHERE fa_id = ?";
                    ResultSet rsTd = DBAccess.queryRowsWithParams(queryTd, new Object[]{faStornataId});
                    if(rsTd.next()) {
                        trDetaliuStornataId = rsTd.getInt("tranzactie_detaliu_id");
                    } else {
                        trDetaliuStornataId = (Integer) DBAccess.queryWithHandler(
                                "select td.tranzactie_detaliu_id " +
                                        "from facturi_articole fa " +
                                        "left join facturi f on fa.factura_id=f.factura_id " +
                                        " left join avize_facturate af on af.factura_id=f.factura_id" +
                                        " left join avize_articole aa on af.aviz_id = aa.aviz_id" +
                                        " left join tranzactii_detalii td on td.aa_id=aa.aa_id " +
                                        " where fa.fa_id=? and aa.articol_id=fa.articol_id and " +
                                        "td.cantitate>0 order by td.rowid desc",
                                new Object[]{faStornataId}, new OneIntegerResultSetHandler());
                        rsTd.close();
                        if(trDetaliuStornataId < 1) {
                            throw new StocException("Produsul " + td.getArticolDenumire() + " nu a fost gasit in factura!");
                        }
                    }
                    rsTd.close();
                }
                else if (!tranzactie.getTipOperatie().equals("Z") && !tranzactie.getTipOperatie().equals("R")) {
                    rs.close();
                    throw new StocException("Produsul " + td.getArticolDenumire() + " nu a fost gasit in factura!");
                }
                rs.close();
            }

            Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
            for (Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); itr.hasNext(); ) {
                // Rows with operation D only drop their first reale row and skip every stock and
                // cantitate_stornata step.
                if(tranzactie.getTipOperatie().equals("D")) {
                    if(itr.hasNext()) {
                        TranzactieDetaliuReala.deleteById(itr.next().getId());
                    }
                    break;
                }

                TranzactieDetaliuReala tdr = itr.next();

                BigDecimal cantitate = tdr.getCantitate();
                cantitate = cantitate.setScale(4, RoundingMode.HALF_UP);
                BigDecimal pretIntrare = tdr.getPretIntrare();
                java.util.Date dataIntrarii = tdr.getDataIntrarii();

                // se verifica daca se poate restaura cantitatea in gestiunea primitorului
                StocArticol stocArticolPrimitor = StocArticol.findStoc(gestiunePrimId, td.getArticolId(), dataIntrarii, pretIntrare);
                // The pre-swap receiver gets the units back. A missing lot counts as zero, so the
                // sum cannot go negative for a positive quantity.
                BigDecimal cantitateStoc = stocArticolPrimitor != null?stocArticolPrimitor.getCantitate():BigDecimal.ZERO;
                cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                // se face suma
                BigDecimal cantTmp = cantitateStoc.add(cantitate);
                cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                if (cantTmp.compareTo(BigDecimal.ZERO) < 0) {
                    throw new StocException("Cantitatea produsului " + td.getArticolDenumire() +
                            " nu poate fi restaurata!");
                }
                // se verifica daca se poate scadea cantitatea din gestiunea predatorului
                StocArticol stocArticolPredator = StocArticol.findStoc(gestiunePredId, td.getArticolId(),
                        dataIntrarii, pretIntrare);
                // The pre-swap issuer gives the units up again. Its matching lot must still hold
                // at least that many, otherwise the units were already moved on.
                if(stocArticolPredator != null) {
                    // se obtine cantitatea anterioara
                    cantitateStoc = stocArticolPredator.getCantitate();
                    cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                    // se face diferenta
                    cantTmp = cantitateStoc.subtract(cantitate);
                    cantTmp = cantTmp.setScale(4, RoundingMode.HALF_UP);
                    if (cantTmp.compareTo(BigDecimal.ZERO) < 0)
                        throw new StocException("Predatorul nu poate avea cantitate negativa pentru produsul "
                                + td.getArticolDenumire() + "!");
                }
                // se sterge detaliul real
                TranzactieDetaliuReala.deleteById(tdr.getId());

                // When the links above found nothing, the original detail is taken from the
                // reversed transaction by article, and for R also by purchase price.
                if (trDetaliuStornataId < 1) {
                    if (tranzactie.getTipOperatie().equals("R")) {
                        trDetaliuStornataId = (Integer) DBAccess.queryWithHandler(
                                "select td.rowid from tranzactii_detalii td " +
                                        "left join tranzactii_detalii_reale tdr on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                                        " where td.tranzactie_id=? and td.articol_id=? and tdr.pret_intrare=? ",
                                new Object[]{tranzactie.getTranzactieStornataId(), td.getArticolId(), pretIntrare},
                                new OneIntegerResultSetHandler());
                    } else {
                        trDetaliuStornataId = (Integer) DBAccess.queryWithHandler(
                                "select td.rowid from tranzactii_detalii td " +
                                        "left join tranzactii_detalii_reale tdr on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                                        " where td.tranzactie_id=? and td.articol_id=?",
                                new Object[]{tranzactie.getTranzactieStornataId(), td.getArticolId()},
                                new OneIntegerResultSetHandler());
                    }

                }
                // The original reale row is the one on that detail with the same purchase price
                // and entry date as the row being undone. Without it cantitate_stornata cannot be
                // lowered, so the method stops.
                TranzactieDetaliuReala trStornata = TranzactieDetaliuReala.findByDetaliuPretIntrareData(trDetaliuStornataId, pretIntrare, dataIntrarii);
                if(trStornata == null) {
                    throw new StocException("Tranzactia stornata nu a fost gasita!");
                }

                // The original row's transaction is looked up again so getCantitateRamasa can be
                // asked what remains of the article there. That value must be at least this row's
                // quantity before cantitate_stornata is lowered.
                int tstornatId = (Integer) DBAccess.queryWithHandler(
                        "select t.tranzactie_id from tranzactii_detalii_reale tdr " +
                                "left join tranzactii_detalii td on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                                " where tdr.rowid=?",
                        new Object[]{trStornata.getId()},
                        new OneIntegerResultSetHandler());
                BigDecimal cantMaxStornabil = getCantitateRamasa(tstornatId, td.getArticolId());
                if (cantMaxStornabil.subtract(cantitate).compareTo(BigDecimal.ZERO) < 0) {
                    throw new StocException("Cantitatea stornata nu este suficienta!");
                }
                // Lowering cantitate_stornata frees the units for a later reversal. A value of 5
                // minus 3 is written back as 2.
                BigDecimal cantStornata = trStornata.getCantitateStornata();
                cantStornata = cantStornata.subtract(cantitate);
                cantStornata = cantStornata.setScale(4, RoundingMode.HALF_UP);
                TranzactieDetaliuReala.updateCantitateStornata(cantStornata, trStornata.getId());
            }
            TranzactieDetaliu.deleteById(td.getId());
            if (checkArticole.get(tranzactie) == null) {
                ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                al.add(td);
                checkArticole.put(tranzactie, al);
            } else {
                checkArticole.get(tranzactie).add(td);
            }

        }
        deleteById(tranzactie.getId());
        checkNegativeStock(checkArticole);
    }

    /**
     * Deletes a PVMP price change and puts the previous selling prices back. It refuses when any
     * article was sold at the new price after the change, since those sales would then carry a
     * price that no longer exists. The old price of each article comes from modificari_pret for
     * this transaction and is written back to the receiving gestiune.
     */
    public static void deletePriceChange(Tranzactie tranzactie) throws SQLException, StocException {
        Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
        SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");

        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();

        if (!Common.isStockDateAllowed(data))
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " + anFormat.format(data) + " a fost inchisa!\nNu puteti sterge acest document!");

        // getArticoleVanduteDupaModificarePret returns the names of articles sold at the new price
        // later. They are joined with commas into the refusal message.
        ArrayList<String> list = getArticoleVanduteDupaModificarePret(tranzactie.getId());
        if(list.size() > 0) {
            StringBuilder text = new StringBuilder();
            text.append(list.get(0));
            for (int i = 1; i < list.size(); i++) {
                text.append(", " + list.get(i));
            }
            throw new StocException("Urmatoarele produse au fost vandute dupa schimbarea de pret: " + text.toString() + ".\n" +
                    "Schimbarea de pret nu poate fi stearsa!");
        }

        tranzactie.getPredatorGestiuneId();
        tranzactie.getPrimitorGestiuneId();

        if (tranzactie.getTranzactieStornataId() > 0)
            throw new StocException("Operatie interzisa");
        // A price-change row has no stock to put back, so its reale rows are deleted without any
        // quantity check.
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();

            Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
            for (Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); itr.hasNext(); ) {
                TranzactieDetaliuReala tdr = itr.next();

                // se sterge detaliul real
                TranzactieDetaliuReala.deleteById(tdr.getId());
            }
            TranzactieDetaliu.deleteById(td.getId());
            // aflu pretul anterior
            ResultSet rs = DBAccess.queryRowsWithParams(
                    "SELECT pret_vechi FROM modificari_pret WHERE tranzactie_id=? AND articol_id=?",
                    new Object[] {tranzactie.getId(), td.getArticolId()});
            // The old price is written back through TranzactieDetaliu.updatePretVanzare for the
            // receiving gestiune. A missing modificari_pret row aborts the deletion after this
            // detail's rows are already gone.
            if(rs.next()) {
                BigDecimal pretVechi = rs.getBigDecimal("pret_vechi");
                TranzactieDetaliu.updatePretVanzare(td.getArticolId(), pretVechi, tranzactie.getPrimitorGestiuneId());
            }
            else {
                throw new StocException("Nu s-a gasit pretul anterior pentru articolul " + td.getArticolDenumire() + ".\n" +
                        "Stergerea nu poate fi efectuata.");
            }
            rs.close();

            if (checkArticole.get(tranzactie) == null) {
                ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
                al.add(td);
                checkArticole.put(tranzactie, al);
            } else {
                checkArticole.get(tranzactie).add(td);
            }

        }
        // The header goes last, and the negative-stock check covers every article the price change
        // touched.
        deleteById(tranzactie.getId());
        checkNegativeStock(checkArticole);
    }

    /**
     * Total quantity entered on a transaction minus everything its reversals took, across all
     * articles and regardless of status. SQLite's total() returns 0.0 when there are no rows, so
     * 10 entered with 4 reversed gives 6 and a transaction with no rows gives 0.
     */
    public static BigDecimal getMaxCantitateStornabila(int tid) {
        String query = "select total(total_intrat) - total(total_stornat) from " +
                "(select total(tdr.cantitate) total_intrat,0 total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id " +
                "where  t.tranzactie_id=?  union  " +
                "select 0 total_intrat,total(tdr.cantitate) total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                " where  t.tranzactie_stornata_id=?  )";
        return (BigDecimal) DBAccess.queryWithHandler(query, new Object[]{tid, tid}, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    return rs.getBigDecimal(1);
                }
                return BigDecimal.ZERO;
            }
		});
	}

	/**
	 * Per-article form of the remaining quantity, counting only rows whose transaction has status
	 * 'v' on both sides. A suspended original or a suspended reversal therefore does not count.
	 * saveWithStock uses it as the upper limit of a new reversal.
	 */
	public static BigDecimal getCantitateRamasa(int tid, int aid) {
        String query = "select total(total_intrat) - total(total_stornat) from " +
                "(select total(tdr.cantitate) total_intrat,0 total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id " +
                "where  t.tranzactie_id=? and td.articol_id=?  AND t.status = 'v' union  " +
                "select 0 total_intrat,total(tdr.cantitate) total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                " where  t.tranzactie_stornata_id=? and td.articol_id=?  AND t.status = 'v' " +
                " )";
        return (BigDecimal) DBAccess.queryWithHandler(query, new Object[]{tid, aid, tid, aid},
                new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getBigDecimal(1);
                        }
                        return BigDecimal.ZERO;
                    }
                });
    }

    /**
     * Same remaining quantity, restricted to one article and one purchase price and with no status
     * filter, so lots bought at other prices do not count.
     */
    public static BigDecimal getCantitateRamasaPretIntrare(int tid, int aid, BigDecimal pretIntrare) {
        String query = "select total(total_intrat) - total(total_stornat) from " +
                "(select total(tdr.cantitate) total_intrat,0 total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id " +
                "where  t.tranzactie_id=? and td.articol_id=? and tdr.pret_intrare=?  union  " +
                "select 0 total_intrat,total(tdr.cantitate) total_stornat from tranzactii_detalii_reale tdr " +
                "left join tranzactii_detalii td  on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id" +
                " left join tranzactii t on t.tranzactie_id=td.tranzactie_id" +
                " where  t.tranzactie_stornata_id=? and td.articol_id=? and tdr.pret_intrare=?  )";
        return (BigDecimal) DBAccess.queryWithHandler(query,
                new Object[]{tid, aid, pretIntrare, tid, aid, pretIntrare},
                new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getBigDecimal(1);
                        }
                        return BigDecimal.ZERO;
                    }
                });
    }

	/**
	 * Writes PVMP price-change documents, one per gestiune, for every article carrying a
	 * ModificarePret, and returns the document numbers used. Each detail has quantity 1 and one
	 * reale row whose pretCuAdaos holds the value change (new − old) × stock quantity. The change
	 * is recorded in modificari_pret, and the gestiune's selling price is updated unless the line
	 * is a storno.
	 */
	public static ArrayList<String> createPriceChangeDocuments(List<Articol> articole, String serie, String numar, Tranzactie model) throws SQLException, StocException {
		ArrayList<String> ret = new ArrayList<String>();
		HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
		HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
		String denGest = "";

		java.util.Date dt = model.getData(); 
		// The template fixes tip_doc PVMP, tip_operatie M, precision 2 and status 'v'. It uses the
		// formatted date as a provisional nr_doc and copies only mentiuni and gestionar from the
		// caller's model.
		Tranzactie modelTranz = new Tranzactie(0, 0, Common.dateFormat.format(dt), "PVMP", "M", new java.sql.Date(dt.getTime()), 0, 0, 0, 0,
			"", "", 2, 0, 0, "", "",	"", model.getMentiuni(), model.getGestionar(), "", 'a', "v");
		for(Articol articol:articole) {
			int gestiunePredId = -1;
			int gestiunePrimId = 0;
			// Articles without a pending price change are skipped entirely.
			if(articol.getModificarePret()==null)
				continue;
			if(articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) {
				denGest = articol.getGestiunePredatoare();
				Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
				gestiunePredId=gestiunePredatoare!=null?gestiunePredatoare.getId():0;									    		
			}
			if(articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty()) {
				denGest = articol.getGestiunePrimitoare();
				Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
				gestiunePrimId=gestiunePrimitoare!=null?gestiunePrimitoare.getId():0;									    						    		
			}
			if((articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) || (articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty())) {
				Tranzactie tranz = gestiuniTranzactii.get(denGest);
				if(tranz == null) {
					// The price change is recorded against one gestiune, stored as primitor. The
					// issuing side is used when it is set, otherwise the receiving one.
					int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId; 				    	
					// nr_doc "1" is only a placeholder. The loop below replaces it with the next
					// PVMP number before saving.
					tranz = new Tranzactie(-1, modelTranz.getSerieId(), "1", modelTranz.getTipDoc(), modelTranz.getTipOperatie(), 
							modelTranz.getData(), modelTranz.getClientId(), modelTranz.getFurnizorId(), 0, gid,
							serie, numar, modelTranz.getPrecizie(), modelTranz.getAngajatId(),
							modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(), 
							modelTranz.getAuto(), 
							modelTranz.getComisie_receptie(), modelTranz.getMentiuni(), 
							modelTranz.getGestionar(), modelTranz.getSerie(), modelTranz.getTipNrFact(), 
							modelTranz.getStatus());
					gestiuniTranzactii.put(denGest, tranz);
					tranzactiiArticole.put(tranz, new ArrayList<Articol>(Arrays.asList(articol)));
				} else {
					tranzactiiArticole.get(tranz).add(articol);
				}
			}
		}
		int precizie = modelTranz.getPrecizie();
		for(Tranzactie tranzactie : tranzactiiArticole.keySet()) {
			
			try {
				// The number is added to the result before saving.
				String nrDoc = ModificarePret.getMaxNumar();
				tranzactie.setNrDoc(nrDoc);
				ret.add(nrDoc);
				Tranzactie.saveTranzactie(tranzactie);
				int tranzactieId = Common.getLastInsertId();
				if(tranzactieId == 0)
					throw new StocException("Eroare la introducerea documentului!");
				tranzactie.setId(tranzactieId);
				for(Articol articol:tranzactiiArticole.get(tranzactie)) {
					
					// A price change is refused when any valid transaction dated after it touches
					// the same article in that gestiune, because those movements were priced
					// before the change. The date is compared as ISO text.
					String query = "SELECT * FROM tranzactii INNER JOIN tranzactii_detalii USING(tranzactie_id) WHERE data > ? AND status = 'v' " +
							   		"\t\tAND (predator_gestiune_id = ? " +
							   		"OR primitor_gestiune_id = ?)  " +
							   		"\tAND articol_id = ? ";
					ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {Common.isoDateFormat.format(tranzactie.getData()),
							tranzactie.getPrimitorGestiuneId(), tranzactie.getPrimitorGestiuneId(),
							articol.getId() });
					if(rs.next()) {
			        	rs.close();
			        	throw new StocException("Aveti documente emise ulterior acestui document. Modificarea de pret nu poate fi efectuata!");
					}else
						rs.close();
					// Quantity 1 and price 0: the detail marks the article, and the value of the
					// change lives in the reale row.
					TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articol.getId(), BigDecimal.valueOf(1), BigDecimal.ZERO, 
							  0, 
							  0,
							  0,
							  0,
							  articol.getDenumire(), articol.getUM(), articol.getCod(),
							  false,
							  BigDecimal.ZERO, 0);
			        TranzactieDetaliu.insertOrReplace(td);
					int tranzactieDetaliuId = Common.getLastInsertId();
			        if(tranzactieDetaliuId == 0)
			        	throw new StocException("Eroare la introducerea articolului "+
 			                    articol.getDenumire()+(articol.getCod()!=null && !"".equals(articol.getCod())?" ("+articol.getCod()+")":"")+"!");
			        td.setId(tranzactieDetaliuId);
			        
		    		int gestiunePredId = tranzactie.getPredatorGestiuneId();
		    		int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
			        ModificarePret mP = articol.getModificarePret();
		    		int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId;  
		    		// Storno positions use the quantity recorded on the price change itself; other
		    		// lines take the current stock of the article in the gestiune from
		    		// StocArticol.sumCantitate.
		    		BigDecimal cantInStoc = articol.getTip_pozitie().startsWith("storno")?articol.getModificarePret().getCantitate():StocArticol.sumCantitate(gid, articol.getArticol_id());
		    		// The value of the change is the price difference times the quantity, rounded
		    		// to the document precision. Raising a price from 10.00 to 12.00 on 5 units
		    		// gives 10.00.
		    		BigDecimal valModPret = mP.getPretNou().subtract(mP.getPretVechi()).multiply(cantInStoc, MathContext.DECIMAL32); 
		    		valModPret = valModPret.setScale(precizie, RoundingMode.HALF_UP);
		    			    		
		    		mP.setCantitate(cantInStoc);
		    		mP.setTranzactieDetaliuId(tranzactieDetaliuId);
		    		TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
		    				BigDecimal.ONE, 
		    				BigDecimal.ZERO, 
		    				BigDecimal.ZERO, 
		    				tranzactie.getData(), 
		    				BigDecimal.ONE, 
		    				BigDecimal.ZERO, 
		    				BigDecimal.ZERO, 
		    				valModPret,		    				
		    				BigDecimal.ZERO); 
		    		TranzactieDetaliuReala.insert(tdr);
		    		// The reale row is already inserted when a row with neither gestiune is
		    		// refused.
		    		if(gestiunePredId == 0 && gestiunePrimId == 0){
		    			throw new StocException("Eroare modificare pret");		    			
		    		} else if(gid>0){
		    			// The change is stored with this transaction's id so deletePriceChange and
		    			// suspendTranzactie can find the old price later. Storno lines keep the
		    			// gestiune's current selling price.
		    			mP.setTranzactieId(tranzactieId);
		    			mP.insertModificare();
	    				if(!articol.getTip_pozitie().startsWith("storno")) {
			                TranzactieDetaliu.updatePretVanzare(articol.getArticol_id(), mP.getPretNou(), gid);
	    				}
		    		}    		  
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
		return ret;
	}

	/**
	 * Writes an INV document per gestiune. For every article it compares the counted quantity with
	 * book stock on the inventory date, then stores one reale row per lot. Each reale row records
	 * the lot's book quantity in its conform-document column and the adjustment in its quantity.
	 * activate later rebuilds counted quantities from those two columns.
	 */
	public static void createInventoryDocuments(List<Articol> articole, Tranzactie model) throws SQLException, StocException {
		HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
		HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
		HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();
		String denGest = "";

		// Refuses when a suspended or otherwise pending document sits between the previous
		// inventory of this gestiune and the new one, since its stock effect would be missing from
		// the count.
		java.util.Date d = Inventar.getLastInventarDate(model.getPrimitorGestiuneId(), 0);
		if(Inventar.hasOtherTransactions(d, model.getData(), model.getPrimitorGestiuneId(), model.getId())) {
			throw new StocException("Exista documente suspendate emise anterior acestui inventar!");
		}
	   	Tranzactie modelTranz = new Tranzactie(model.getId(), 0, model.getNrDoc(), "INV", "I", model.getData(), 0, 0, 0, 0,
					"", "", model.getPrecizie(), 0, 0, "", "",	model.getComisie_receptie(), 
					model.getMentiuni(), model.getGestionar(), "", 'a', "v");
		for(Articol articol:articole){
			int gestiunePredId = -1;
			int gestiunePrimId = 0;
			if(articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) {
				denGest = articol.getGestiunePredatoare();
				Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
				gestiunePredId=gestiunePredatoare!=null?gestiunePredatoare.getId():0;									    		
			}
			if(articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty()) {
				denGest = articol.getGestiunePrimitoare();
				Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
				gestiunePrimId=gestiunePrimitoare!=null?gestiunePrimitoare.getId():0;									    						    		
			}
			if((articol.getGestiunePredatoare()!=null && !articol.getGestiunePredatoare().isEmpty()) || (articol.getGestiunePrimitoare()!=null && !articol.getGestiunePrimitoare().isEmpty())) {
				Tranzactie tranz = gestiuniTranzactii.get(denGest);
				if(tranz == null) {
					int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId; 				    	
					tranz = new Tranzactie(-1, modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc(), modelTranz.getTipOperatie(), 
							modelTranz.getData(), modelTranz.getClientId(), modelTranz.getFurnizorId(), 
							0, gid,
							"", "",
							modelTranz.getPrecizie(), modelTranz.getAngajatId(),
							modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(), 
							modelTranz.getAuto(), 
							modelTranz.getComisie_receptie(), modelTranz.getMentiuni(), 
							modelTranz.getGestionar(), modelTranz.getSerie(), modelTranz.getTipNrFact(), 
							modelTranz.getStatus());
					gestiuniTranzactii.put(denGest, tranz);
					tranzactiiArticole.put(tranz, new ArrayList<Articol>(Arrays.asList(articol)));
				} else {
					tranzactiiArticole.get(tranz).add(articol);
				}
			}
		}
		int precizie = modelTranz.getPrecizie();
		for(Tranzactie tranzactie : tranzactiiArticole.keySet()) {
			
			try {
				// A later inventory on the same gestiune blocks this one, as in saveArticole.
				if(Inventar.existsInventarAfter(tranzactie.getData(), tranzactie.getPredatorGestiuneId()>0?tranzactie.getPredatorGestiuneId():tranzactie.getPrimitorGestiuneId())){
					throw new StocException("Aveti un inventar emis ulterior acestui document.");
				}
				
				Tranzactie.saveTranzactie(tranzactie);
				int tranzactieId = Common.getLastInsertId();
				if(tranzactieId == 0)
					throw new StocException("Eroare la introducerea documentului!");
				tranzactie.setId(tranzactieId);
				for(Articol articol:tranzactiiArticole.get(tranzactie)) {
			
			    	// The counted quantity is rounded to the document precision before comparing,
			    	// so 9.996 counted with precizie 2 compares as 10.00.
			    	BigDecimal cantInventar = articol.getCantitateInventar();
			    	cantInventar = cantInventar.setScale(precizie, RoundingMode.HALF_UP);
			    	int tvaId = articol.getTva_id();
			    	int articolId = articol.getId();
			    	BigDecimal pretCuAdaos = articol.getPretCuAdaos();
			    	if(pretCuAdaos == null)
			    		pretCuAdaos = BigDecimal.ZERO;
		    		int gestiunePredId = tranzactie.getPredatorGestiuneId();
		    		int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
		    		if(gestiunePredId == 0 && gestiunePrimId == 0)
		    			throw new StocException("Eroare inventar");
		    		// A gestiune of type 2 cannot hold a shop price, even on an inventory.
		    		if(pretCuAdaos.compareTo(BigDecimal.ZERO)>0 && Gestiune.get(gestiunePrimId).getTip()==2) {
		    			throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
		    		}
			        TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articolId, cantInventar, BigDecimal.ZERO, 
		    				  tvaId, 
		    				  0,
		    				  0,
		    				  0,
		    				  articol.getDenumire(), articol.getUM(), articol.getCod(),
		    				  articol.isServiciu(),
		    				  pretCuAdaos, 0);
		            TranzactieDetaliu.insertOrReplace(td);
					int tranzactieDetaliuId = Common.getLastInsertId();
		            if(tranzactieDetaliuId == 0)
		            	throw new StocException("Eroare la introducerea articolului "+
 			                    articol.getDenumire()+(articol.getCod()!=null && !"".equals(articol.getCod())?" ("+articol.getCod()+")":"")+"!");
		            td.setId(tranzactieDetaliuId);
		    		int gid = (gestiunePredId>0)?gestiunePredId:gestiunePrimId;  
		    		java.sql.Date dataDoc = tranzactie.getData();
		    		// Book stock on the inventory date, ignoring any rows this very transaction
		    		// may already have, decides which of the three cases applies.
		    		BigDecimal cantStoc = StocArticol.sumCantitateExcludingTranzactie(gid, articolId, dataDoc, tranzactieId);
		    		// Count equals book: every lot gets a zero-quantity row whose conform-document
		    		// quantity is the lot's book quantity. The document thus still records the
		    		// book stock per lot.
		    		if(cantInventar.compareTo(cantStoc)==0){
		        		// nu mai trebuie facuta nici o actiune pe stoc
		    			Vector<StocArticol> stoc = StocArticol.listStocByDateTranzactii(gid, articolId, dataDoc, true);
	        			Iterator<StocArticol> it = stoc.iterator();
	        			while(it.hasNext()) {
	        				StocArticol stocArticol = it.next();
	        				BigDecimal cantitateStoc = stocArticol.getCantitate();
	        				cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
		        		        		BigDecimal.ZERO, 
		        		        		pretStoc, 
		        		        		pretStoc, 
		        		        		stocArticol.getDataIntrarii(), 
		        		        		BigDecimal.ZERO, 
		        		        		cantitateStoc, 
		        		        		BigDecimal.ZERO, 
		        		        		pretCuAdaos, 
		        		        		BigDecimal.ZERO); 
		        		        TranzactieDetaliuReala.insert(tdr);	        				
	        			}
		    		} else if(cantInventar.compareTo(cantStoc)>0){
	        			Vector<StocArticol> stoc = StocArticol.listStocByDateTranzactii(gid, articolId, dataDoc, true);
	        			Iterator<StocArticol> it = stoc.iterator();
	        			BigDecimal cantitateRamasa = cantStoc.subtract(cantInventar);	
	        			cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
	        			while(it.hasNext()) {	
	        				StocArticol stocArticol = it.next();
	        				BigDecimal cantitateStoc = stocArticol.getCantitate();
	        				cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
		        		        		BigDecimal.ZERO, 
		        		        		pretStoc, 
		        		        		pretStoc, 
		        		        		stocArticol.getDataIntrarii(), 
		        		        		BigDecimal.ZERO, 
		        		        		cantitateStoc, 
		        		        		BigDecimal.ZERO, 
		        		        		pretCuAdaos, 
		        		        		BigDecimal.ZERO); 
		        		        TranzactieDetaliuReala.insert(tdr);	        				
	        			}
	        			stoc = StocArticol.listStocUpToDate(gid, articolId, dataDoc, false);
	    	    		it = stoc.iterator();			
	    	    		if(it.hasNext()) {
	        				StocArticol stocArticol = it.next();
    	    				BigDecimal diff = cantInventar.subtract(cantStoc);
    	    				diff = diff.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	    	    			TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
	    	    					diff,
	    	    					pretStoc,
	    	    					pretStoc,
	    	    					dataDoc, 
	    	    					BigDecimal.ONE, 
	    	    					BigDecimal.ZERO, 
	    	    					BigDecimal.ZERO, 
	        		        		pretCuAdaos, 
	        		        		BigDecimal.ZERO); 
	    	    			TranzactieDetaliuReala.insert(tdr);
	    	    		} else 
	    	    			throw new StocException("Eroare gasire intrare pentru determinare pret la articolul: "+articol.getDenumire());
		    		} else {
	        			Vector<StocArticol> stoc = StocArticol.listStocByDateTranzactii(gid, articolId, dataDoc, true);
	        			Iterator<StocArticol> it = stoc.iterator();
	        			BigDecimal cantitateRamasa = cantStoc.subtract(cantInventar);
	        			cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
	        			while(it.hasNext()) {	
	        				StocArticol stocArticol = it.next();
	        				BigDecimal cantitateStoc = stocArticol.getCantitate();
	        				cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
	        				BigDecimal pretStoc = stocArticol.getPret();
	        				if(cantitateRamasa.compareTo(BigDecimal.ZERO)==0) {
		        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, 
				        		        		BigDecimal.ZERO,
				        		        		pretStoc,
				        		        		pretStoc,
				        		        		stocArticol.getDataIntrarii(), 
				        		        		BigDecimal.ZERO, 
				        		        		cantitateStoc, 
				        		        		BigDecimal.ZERO, 
				        		        		pretCuAdaos, 
				        		        		BigDecimal.ZERO); 
				        		        TranzactieDetaliuReala.insert(tdr);	        				
	        				} else if(cantitateStoc.compareTo(cantitateRamasa)<0){
		        		        TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, 
				        		        		cantitateStoc.negate(),
				        		        		pretStoc,
				        		        		pretStoc,
				        		        		stocArticol.getDataIntrarii(), 
				        		        		BigDecimal.ZERO, 
				        		        		cantitateStoc, 
				        		        		BigDecimal.ZERO, 
				        		        		pretCuAdaos, 
				        		        		BigDecimal.ZERO); 
				        		        TranzactieDetaliuReala.insert(tdr);
				        		        cantitateRamasa = cantitateRamasa.subtract(cantitateStoc);
				        		        cantitateRamasa = cantitateRamasa.setScale(4, RoundingMode.HALF_UP);
	        				} else {
		            			TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, 
		        		        		cantitateRamasa.negate(),
		        		        		pretStoc,
		        		        		pretStoc,
		        		        		stocArticol.getDataIntrarii(), 
		        		        		BigDecimal.ZERO, 
		        		        		cantitateStoc, 
		        		        		BigDecimal.ZERO, 
		        		        		pretCuAdaos, 
		        		        		BigDecimal.ZERO); 
		            			TranzactieDetaliuReala.insert(tdr);
		            			cantitateRamasa = BigDecimal.ZERO;
	        				}
	        			}
		    		}
		    		if(checkArticole.get(tranzactie)==null){
		    			ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
		    			al.add(td);
		    			checkArticole.put(tranzactie, al);
		    		} else 
		    			checkArticole.get(tranzactie).add(td);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
		// Checked once after all gestiuni, so a surplus or shortage that would drive any lot
		// negative is reported together.
		checkNegativeStock(checkArticole);
	}

	/**
	 * Deletes a normal transaction's reale rows, detail rows and header without any per-lot check.
	 * Closed months and reversal rows are refused up front. checkNegativeStock then runs after the
	 * deletion and throws when the removal left an article negative.
	 */
	public static void delete(Tranzactie tranzactie) throws SQLException, StocException {
		java.sql.Date data = tranzactie.getData();
        SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
		SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
		HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();

		if(!Common.isStockDateAllowed(data))
				throw new StocException("Luna "+lunaFormat.format(data)+" a anului "+anFormat.format(data)+" a fost inchisa!\nNu puteti " +
						"sterge acest document!");
		if(tranzactie.getTranzactieStornataId()>0)
				throw new StocException("Operatie interzisa");
		Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactie.getId());
		Iterator<TranzactieDetaliu> it = tds.iterator();
		while(it.hasNext()) {
			TranzactieDetaliu td = it.next();
			Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
			Iterator<TranzactieDetaliuReala> itr = tdrs.iterator(); 
			while(itr.hasNext()) {
				TranzactieDetaliuReala tdr = itr.next();
				TranzactieDetaliuReala.deleteById(tdr.getId());
			}
			TranzactieDetaliu.deleteById(td.getId());
    		if(checkArticole.get(tranzactie)==null){
    			ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
    			al.add(td);
    			checkArticole.put(tranzactie, al);
    		} else 
    			checkArticole.get(tranzactie).add(td);
		}
		Tranzactie.deleteById(tranzactie.getId());

		checkNegativeStock(checkArticole);
	}

    /**
     * Re-saves an edited document in place. Current per-gestiune rows are matched to the stored
     * ones by gestiune pair and operation, and reuse their ids. Stored rows and articles missing
     * from the edit are carried along at quantity zero so their old stock is released. Old details
     * and reale rows are then rebuilt, reusing ids where the article and lot match, under many
     * rules that protect sales already made from the stock.
     */
    public static void saveArticole(List<Articol> articole, Tranzactie tranz) throws SQLException, StocException {
        // formez lista de tranzactii pe gestiuni
        HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
        HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();
        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<Tranzactie, List<TranzactieDetaliu>>();
        String denGest = "";
        for (Articol articol : articole) {
            int gestiunePredId = -1;
            int gestiunePrimId = 0;
            // Discount lines are not grouped here; they are handled through their existing detail
            // rows below.
            if (articol.isDiscount()) continue;
            if (articol.getGestiunePredatoare() != null && !articol.getGestiunePredatoare().isEmpty()) {
                denGest = articol.getGestiunePredatoare();
                Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
                gestiunePredId = (gestiunePredatoare != null) ? gestiunePredatoare.getId() : 0;
            }
            if (articol.getGestiunePrimitoare() != null && !articol.getGestiunePrimitoare().isEmpty()) {
                denGest = articol.getGestiunePrimitoare();
                Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
                gestiunePrimId = (gestiunePrimitoare != null) ? gestiunePrimitoare.getId() : 0;
            }
            if ((articol.getGestiunePredatoare() != null && !articol.getGestiunePredatoare().isEmpty()) || (articol.getGestiunePrimitoare() != null && !articol.getGestiunePrimitoare().isEmpty())) {
                Tranzactie gestiuneTranz = gestiuniTranzactii.get(denGest);
                if (gestiuneTranz == null) {
                    // Building the first gestiune row changes the caller's model from operation D
                    // to O, so every row of the edited document is saved as O.
                    if ("D".equals(tranz.getTipOperatie())) {
                        tranz.setTipOperatie("O");
                    }
                    gestiuneTranz = new Tranzactie(-1, tranz.getSerieId(), tranz.getNrDoc(), tranz.getTipDoc(), tranz.getTipOperatie(), tranz.getData(), tranz.getClientId(), tranz.getFurnizorId(), gestiunePredId,
                            gestiunePrimId, tranz.getSerieFactura(), tranz.getNumarFactura(), tranz.getPrecizie(), tranz.getAngajatId(), tranz.getTranzactieStornataId(), tranz.getDelegat(), tranz.getAuto(),
                            tranz.getComisie_receptie(), tranz.getMentiuni(), tranz.getGestionar(), tranz.getSerie(),tranz.getTipNrFact(), tranz.getStatus());
                    gestiuniTranzactii.put(denGest, gestiuneTranz);
                    tranzactiiArticole.put(gestiuneTranz, new ArrayList(Arrays.asList(articol)));
                } else {
                    ((List) tranzactiiArticole.get(gestiuneTranz)).add(articol);
                }
            }
        }
        int precizie = tranz.getPrecizie();
        int tranzactieId = tranz.getId();
        boolean doFifo = true;
        // The stored rows of this document are matched to the new ones by receiving gestiune,
        // issuing gestiune and operation. A match gives the new row the old id, and a suspended
        // row becomes 'v'.
        List<Tranzactie> savedTranz = findBySerieIdNrDoc(tranz.getSerieId(), tranz.getNrDoc(), tranz.getTipDoc());
        List<Tranzactie> toDeleteTranz = new ArrayList<Tranzactie>();
        for (Tranzactie savedT : savedTranz) {
            boolean found = false;
            for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
                if ((savedT.getPrimitorGestiuneId() == tranzactie.getPrimitorGestiuneId()) && (savedT.getPredatorGestiuneId() == tranzactie.getPredatorGestiuneId()) && (savedT.getTipOperatie().equals(tranzactie.getTipOperatie()))) {
                    tranzactie.setId(savedT.getId());
                    if(tranzactie.getStatus().equals("s")){
                        tranzactie.setStatus("v");
                    }
                    found = true;
                    break;
                }
            }
            // A stored row with no counterpart in the edit is carried along with all its articles
            // at quantity zero, so the steps below remove its stock effect rather than leaving it
            // behind.
            if (!found) {
                toDeleteTranz.add(savedT);
            }
        }
        for (Tranzactie toDelTr : toDeleteTranz) {
            ArrayList<Articol> artDel = new ArrayList();
            for (TranzactieDetaliu tdToDel : TranzactieDetaliu.getTranzactii(toDelTr.getId())) {
                Articol art = Articol.get(tdToDel.getArticolId());
                if (art == null) {
                    if ("D".equals(toDelTr.getTipOperatie())) {
                        art = new Articol();
                        art.setDiscount(true);
                    }
                }
                TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(tdToDel.getId());
                art.setPret(tdToDel.getPret());
                art.setPretCuAdaos(tdr.getPretCuAdaos()); // Pretul cu adaos din Stoc
                art.setCantitate(BigDecimal.ZERO);
                art.setCantitateConfDoc(tdr.getCantitateConformDoc());
                artDel.add(art);
            }
            tranzactiiArticole.put(toDelTr, artDel);
        }
        // stergere documente vechi
        for (Tranzactie saved : savedTranz) {
            deleteById(saved.getId());
        }
        // inlocuire articole care nu mai exista in lista de articole
        for (Tranzactie tranzKey : tranzactiiArticole.keySet()) {
            if (tranzKey.getId() > 0) {
                ArrayList<Articol> arts = (ArrayList) tranzactiiArticole.get(tranzKey);
                for (TranzactieDetaliu td : TranzactieDetaliu.getTranzactii(tranzKey.getId())) {
                    Articol art = Articol.get(td.getArticolId());
                    boolean found = false;
                    if (art == null && "D".equals(tranzKey.getTipOperatie())) {
                        art = new Articol();
                        art.setDiscount(true);
                    } else if (art == null) {
                        continue;
                    }
                    for (Articol artExistent : arts) {
                        if (art.getArticol_id() > 0 && artExistent.getArticol_id() == art.getArticol_id()) {
                            found = true;
                            break;
                        } else if (art.isDiscount()) {
                            found = true;
                        }
                    }
                    if (!found) {
                        TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(td.getId());
                        if (tdr != null) {
                            art.setPret(tdr.getPretIntrare());
                            art.setPretCuAdaos(tdr.getPretCuAdaos()); // Pretul cu adaos din Stoc
                            art.setCantitate(BigDecimal.ZERO);
                            art.setCantitateConfDoc(tdr.getCantitateConformDoc());
                            art.setCu_tva('n');
                            arts.add(art);
                        }
                    }
                }
            }
        }
        for (Tranzactie tranzactie : tranzactiiArticole.keySet()) {
            int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
            int gestiunePredId = tranzactie.getPredatorGestiuneId();
            tranzactie.setPredatorGestiuneId(gestiunePredId);
            tranzactie.setPrimitorGestiuneId(gestiunePrimId);
            // A row whose quantities add up to zero or less is not re-inserted. That is the case
            // for rows carried only to release old stock, which then keep their old id.
            BigDecimal sumaCant = BigDecimal.ZERO;
            for (Articol articol : tranzactiiArticole.get(tranzactie)) {
                sumaCant = sumaCant.add(articol.getCantitate());
            }
            if (sumaCant.compareTo(BigDecimal.ZERO) > 0) {
                saveTranzactie(tranzactie);
            }
            tranzactieId = tranzactie.getId();
            if (tranzactieId <= 0) {
                tranzactieId = Common.getLastInsertId();
            }
            // A row that was neither matched nor inserted has no usable id, and the edit stops
            // here.
            if (tranzactieId <= 0) {
                throw new StocException("Eroare la introducerea documentului!");
            }
            tranzactie.setId(tranzactieId);
            java.sql.Date ldata = tranzactie.getData();
            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
            if (!Common.isStockDateAllowed(ldata)) {
                throw new StocException("Luna " + lunaFormat.format(ldata) + " a anului " + anFormat.format(ldata) + " a fost inchisa!\nSchimbati data documentului sau redeschideti luna!");
            }
            /* stergem tranzactiile detaliu vechi */
            Vector<TranzactieDetaliu> savedTDs = TranzactieDetaliu.getTranzactii(tranzactieId);
            // Each stored detail is removed before the rebuild, except lines already invoiced or
            // reversed. Those must appear in the edit with the same quantity and are dropped from
            // the list so they are not written again.
            for (TranzactieDetaliu td : savedTDs) {
                if (isAlreadyInvoiced(td, tranzactie)) {
                    Articol artStornat = null;
                    for (Articol art : tranzactiiArticole.get(tranzactie)) {
                        if (art.getArticol_id() == td.getArticolId()) {
                            artStornat = art;
                            break;
                        }
                    }
                    if (artStornat == null || artStornat.getCantitate().compareTo(td.getCantitate()) != 0) {
                        throw new StocException("Articolul " + td.getArticolDenumire() + " a fost stornat si nu poate fi editat sau sters!");
                    }
                    tranzactiiArticole.get(tranzactie).remove(artStornat);
                    continue;
                }
                // Deleting the detail does not touch its reale rows. For normal articles they are
                // kept so the rebuild can find them through the reused detail id; for discount
                // lines they are removed at once.
                TranzactieDetaliu.deleteById(td.getId());
                ResultSet rs;
                boolean isDiscount = false;
                String query = "SELECT fa.isDiscount FROM facturi_articole AS fa WHERE fa.fa_id = ?";
                rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getFaId()});
                if (rs.next()) {
                    if (rs.getString("isDiscount").compareTo("d") == 0) {
                        isDiscount = true;
                    }
                }
                if (!isDiscount) {
                    query = "SELECT aa.isDiscount FROM avize_articole AS aa WHERE aa.aa_id = ?";
                    rs = DBAccess.queryRowsWithParams(query, new Object[]{td.getAaId()});
                    if (rs.next()) {
                        if (rs.getString("isDiscount").compareTo("d") == 0) {
                            isDiscount = true;
                        }
                    }
                }
                if (isDiscount) {
                    // Discount - stergere Tranzactii Detaliu Reale
                    ArrayList<TranzactieDetaliuReala> savedTdrs = new ArrayList(Arrays.asList(TranzactieDetaliuReala.get(td.getId()).toArray(new TranzactieDetaliuReala[0])));
                    for (TranzactieDetaliuReala tdrs : savedTdrs) {
                        TranzactieDetaliuReala.deleteById(tdrs.getId());
                    }
                }
                if (checkArticole.get(tranzactie) == null) {
                    ArrayList al = new ArrayList();
                    al.add(td);
                    checkArticole.put(tranzactie, al);
                } else {
                    ((List) checkArticole.get(tranzactie)).add(td);
                }
            }
            for (Iterator articolIt = ((List) tranzactiiArticole.get(tranzactie)).iterator(); articolIt.hasNext();) {
                Articol articol = (Articol) articolIt.next();
                //* Discount */
                if (articol.isDiscount()) {
                    // A discount article has no stock. Its leftover reale rows on this transaction
                    // (article 0) are cleared and nothing is rebuilt for it.
                    List<TranzactieDetaliuReala> savedTdrs = Arrays.asList(TranzactieDetaliuReala.getByTranzactieAndArticol(tranzactie.getId(), 0).toArray(new TranzactieDetaliuReala[0]));
                    for (TranzactieDetaliuReala tdrs : savedTdrs) {
                        TranzactieDetaliuReala.deleteById(tdrs.getId());
                    }
                    continue;
                } else {
                    /* add articol nou */
                    if(articol.getArticol_id() == 0 && !articol.isServiciu()) {
                        throw new StocException("Articolul " + articol.getDenumire() + " nu va fi introdus corect!");
                    }
                }
                BigDecimal cantitate = articol.getCantitate();
                cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal pretUnitar;
                if (articol.getCuTva() == 'y') {
                    BigDecimal procent = Common.getProcentCota(articol.getTva_id());
                    int scale = articol.getPret().scale();
                    pretUnitar = articol.getPret().multiply(BigDecimal.valueOf(100).divide(procent.add(BigDecimal.valueOf(100)), new MathContext(20, RoundingMode.HALF_UP)));
                    pretUnitar = pretUnitar.setScale(scale, RoundingMode.HALF_UP);
                } else {
                    pretUnitar = articol.getPret();
                }
                int articolId = articol.getId();
                int faId = -1;
                // Aviz documents store -1 as invoice line id, since their lines link through the
                // aviz line id instead.
                if (!tranz.getTipDoc().equalsIgnoreCase("AV")) {
                    faId = articol.getFaId();
                }
                TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, articolId, cantitate, articol.isServiciu() ? articol.getPret() : BigDecimal.ZERO, articol.getTva_id(), articol.getAvizArticolId(), faId, 0, articol.getDenumire(), articol.getUM(), articol.getCod(), articol.isServiciu(), articol.getPretCuAdaos(), articol.getDiscountAplicatPeNir());
                // A stored detail for the same article gives the new one its id, so
                // insertOrReplace overwrites the old row in place and reale rows looked up by that
                // id are the old ones.
                for (TranzactieDetaliu savedTD : savedTDs) {
                    if (savedTD.getArticolId() == articolId && articolId > 0) {
                        td.setId(savedTD.getId());
                        break;
                    }
                }
                // A zero quantity is not written as a detail. A non-service row also needs a real
                // article id.
                if ((cantitate.compareTo(BigDecimal.ZERO) != 0) && ((articolId > 0) || articol.isServiciu())) {
                    TranzactieDetaliu.insertOrReplace(td);
                    if (checkArticole.get(tranzactie) == null) {
                        ArrayList al = new ArrayList();
                        al.add(td);
                        checkArticole.put(tranzactie, al);
                    } else {
                        ((List) checkArticole.get(tranzactie)).add(td);
                    }
                }
                // A reused id is kept; otherwise the id comes from the insert just made, and zero
                // aborts.
                int tranzactieDetaliuId = td.getId();
                if (tranzactieDetaliuId < 1) {
                    tranzactieDetaliuId = Common.getLastInsertId();
                    if (tranzactieDetaliuId == 0) {
                        throw new StocException("Eroare la introducerea articolului " + articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + "!");
                    }
                }
                td.setId(tranzactieDetaliuId);
                BigDecimal pretVanzareFaraTva = pretUnitar;
                pretVanzareFaraTva = pretVanzareFaraTva.setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal pretVanzareCuTva = articol.getPretCuAdaos();
                BigDecimal adaosProcent = articol.getAdaosProcent();
                if (!articol.isServiciu()) {
                    // daca exista deja articolul cu per tranzactie_id, se sterg tranzactii detaliu reale
                    if ((gestiunePredId > 0) && (articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0)
                            && Gestiune.get(gestiunePredId).getTip() == 2) {
                        // A type 2 issuing gestiune cannot carry a shop price, as in saveArticole.
                        throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                    }
                    {
                        // The old reale rows of this detail are copied aside and then deleted, so
                        // the lots listed next include the quantity this document used to take.
                        // The copy is used to recognise lots the document already had.
                        ArrayList<TranzactieDetaliuReala> savedTdrs = new ArrayList(Arrays.asList(TranzactieDetaliuReala.get(tranzactieDetaliuId).toArray(new TranzactieDetaliuReala[0])));
                        for (TranzactieDetaliuReala tdrs : savedTdrs) {
                            TranzactieDetaliuReala.deleteById(tdrs.getId());
                        }
                        /* predator */
                        BigDecimal cantitateRamasa = cantitate;
                        BigDecimal cantitateStoc;
                        BigDecimal cantStoc = BigDecimal.ZERO;
                        // Lots of the issuing gestiune up to the document date, consumed in
                        // listing order.
                        Vector<StocArticol> stoc = StocArticol.listStocUpToDate(gestiunePredId, articolId, ldata, true);
                        for (Iterator it = stoc.iterator(); it.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0;) {
                            StocArticol stocArticol = (StocArticol) it.next();
                            cantitateStoc = stocArticol.getCantitate();
                            cantitateStoc = cantitateStoc.setScale(4, RoundingMode.HALF_UP);
                            cantStoc = cantStoc.add(cantitateStoc);
                            BigDecimal pretStoc = stocArticol.getPret();
                            if (cantitateStoc.compareTo(BigDecimal.ZERO) == 0) {
                                continue;
                            }
                            TranzactieDetaliuReala tdrSaved = null;
                            // A lot with the same purchase price and entry date as an old reale
                            // row is the lot this document already used. The old row is removed
                            // from the copy, so what remains afterwards are lots the document no
                            // longer takes from.
                            for (TranzactieDetaliuReala tdrs : savedTdrs) {
                                if (tdrs.getPretIntrare().compareTo(stocArticol.getPret()) == 0
                                        && tdrs.getDataIntrarii().equals(stocArticol.getDataIntrarii())) {
                                    tdrSaved = tdrs;
                                    savedTdrs.remove(tdrSaved);
                                    break;
                                }
                            }
                            // verificare pret vanzare
                            if (articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) != 0) {
                                if (articol.getPretCuAdaos().compareTo(stocArticol.getPretCuAdaos()) != 0
                                    && tdrSaved == null) {
                                    throw new StocException(articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + " are un pret diferit de vanzare pe stoc (" + stocArticol.getPretCuAdaos() + ") !"
                                            + "\nPreturile de vanzare trebuie sa coincida pentru a putea edita documentul!");
                                } else if (tdrSaved != null && tdrSaved.getPretCuAdaos().compareTo(articol.getPretCuAdaos()) != 0) {
                                    throw new StocException(articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + " avea un pret diferit de vanzare pe stoc (" + tdrSaved.getPretCuAdaos() + ") !"
                                            + "\nPreturile de vanzare trebuie sa coincida pentru a putea edita documentul!");
                                }
                            }
                            // Changing the quantity taken from a lot is refused when the article's
                            // price in the gestiune has since moved away from the document's
                            // price. That would mean a price change happened after the sale.
                            if (articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                                    && tdrSaved != null
                                    && (gestiunePredId > 0)
                                    && (articol.getCantitate().compareTo(tdrSaved.getCantitate()) != 0)) {
                                Gestiune g = Gestiune.get(gestiunePredId);
                                if(articol.getPretCuAdaos().compareTo(Common.getPretArticolInGestiune(""+articol.getId(), g.getDenumire())) != 0) {
                                    throw new StocException("A fost efectuata o modificare de pret pentru articolul " + articol.getDenumire() + ". "
                                            + "Cantitatea nu poate fi modificata!");
                                }
                            }
                            // Takes the smaller of the lot and what is still needed: a lot of 4
                            // against a need of 6 gives 4 and leaves 2. The discount share is
                            // split by quantity, and an old lot keeps its reale id and entry date.
                            BigDecimal cantDeOperat = (cantitateStoc.compareTo(cantitateRamasa) < 0) ? cantitateStoc : cantitateRamasa;
                            BigDecimal valoareDiscount = cantDeOperat.multiply(articol.getValoareDiscount()).divide(articol.getCantitate(), MathContext.DECIMAL64);
                            // Salvare Tranzactie Detaliu Reala
                            TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(tdrSaved != null ? tdrSaved.getId() : -1, tranzactieDetaliuId, cantDeOperat,
                                    pretStoc, pretVanzareFaraTva,
                                    (tdrSaved != null) ? tdrSaved.getDataIntrarii() : stocArticol.getDataIntrarii(),
                                    BigDecimal.ZERO, BigDecimal.ZERO, adaosProcent, pretVanzareCuTva, valoareDiscount);
                            if (cantDeOperat.compareTo(BigDecimal.ZERO) > 0) {
                                TranzactieDetaliuReala.insert(tdr);
                            }
                            cantitateRamasa = cantitateRamasa.subtract(cantDeOperat);
                        }
                        // A shortage on the issuing side is fatal. Deleting a line (quantity 0) is
                        // also refused when the price on its old lot differs from the article's
                        // current shop price in the gestiune.
                        if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0 && gestiunePredId > 0) {
                            throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire() + (((articol.getCod() != null) && !"".equals(articol.getCod())) ? " (" + articol.getCod() + ")" : "") + "."
                                    );
                        } else if (articol.getCantitate().compareTo(BigDecimal.ZERO) == 0
                                && articol.getPretCuAdaos() != null && articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0
                                && savedTdrs.size() > 0 && (gestiunePredId > 0)
                                && savedTdrs.get(0).getPretCuAdaos().compareTo(Common.getPretCuAdaosArticol("" + articol.getId(), gestiunePredId)) != 0) {
                            throw new StocException("Articolul " + articol.getDenumire() + " nu poate fi sters avand un pret de vanzare diferit pe stoc!");
                        }
                        /* primitor */
                        if (gestiunePrimId > 0) {
                            StocArticol stocArticolOld = null;
                            TranzactieDetaliuReala tdrSaved = null;
                            // The first old reale row and the receiver's current lot with the same
                            // entry date and price describe what this line received before. Both
                            // stay null for a line new to the document.
                            if (savedTdrs.size() > 0) {
                                stocArticolOld = StocArticol.findStoc(gestiunePrimId, articolId, savedTdrs.get(0).getDataIntrarii(), savedTdrs.get(0).getPretIntrare());
                                tdrSaved = savedTdrs.get(0);
                            }
                            BigDecimal pretExistent;
                            // For a positive shop-priced line the existing price on stock is read
                            // first. When no stock row exists, the newest valid price change
                            // (operation M) into this gestiune is used instead. A different price
                            // is refused.
                            if (articol.getPretCuAdaos().compareTo(BigDecimal.ZERO) > 0 && cantitate.compareTo(BigDecimal.ZERO) > 0) {
                                if (Gestiune.get(gestiunePrimId).getTip() == 2) {
                                    throw new StocException("Pretul de depozit nu poate avea un pret de magazin.\nVa rugam refaceti documentul!");
                                }
                                pretExistent = (BigDecimal) DBAccess.queryWithHandler(
                                        "SELECT pret_cu_adaos FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ")"
                                        + "WHERE gestiune_id=? and cantitate IS NOT NULL ",
                                        new Object[]{articolId, gestiunePrimId}, new ResultSetHandler() {
                                            @Override
                                            public Object handle(ResultSet rs) throws SQLException {
                                                if (rs.next()) {
                                                    return rs.getBigDecimal(1);
                                                }
                                                return null;
                                            }
                                        });
                                if (pretExistent == null) {
                                    pretExistent = (BigDecimal) DBAccess.queryWithHandler("SELECT td.pret_vanzare "
                                            + "FROM tranzactii AS t "
                                            + "LEFT JOIN tranzactii_detalii AS td ON ( td.tranzactie_id = t.tranzactie_id ) "
                                            + "LEFT JOIN tranzactii_detalii_reale AS tdr ON ( td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id ) "
                                            + "WHERE articol_id = ? AND primitor_gestiune_id = ? AND tip_operatie='M'" + "AND status = 'v' ", new Object[]{articolId, gestiunePrimId}, new ResultSetHandler() {
                                                @Override
                                                public Object handle(ResultSet rs) throws SQLException {
                                                    if (rs.next()) {
                                                        return rs.getBigDecimal(1);
                                                    }
                                                    return null;
                                                }
                                            });
                                }
                                if (pretExistent != null && articol.getPretCuAdaos().compareTo(pretExistent) != 0) {
                                    throw new StocException("Pe stoc exista deja un articol " + articol.getDenumire() + " cu alt pret de vanzare."
                                            + "\nDocumentul trebuie refacut!");
                                } else if (pretExistent == null && tdrSaved != null
                                        && articol.getPretCuAdaos().compareTo(tdrSaved.getPretCuAdaos()) != 0
                                        && stocArticolOld != null && tdrSaved.getCantitate().compareTo(stocArticolOld.getCantitate()) != 0) {
                                    // With no existing price to compare against, changing the shop
                                    // price is still refused when part of the old lot has left.
                                    // The old reale quantity no longer equals what the lot holds.
                                    throw new StocException("Nu puteti modifica pretul articolului " + articol.getDenumire() + " fiindca a fost vandut deja cu vechiul pret!");
                                }
                                // The accepted shop price becomes the article's selling price in
                                // the receiving gestiune.
                                TranzactieDetaliu.updatePretVanzare(td.getArticolId(), articol.getPretCuAdaos(), gestiunePrimId);
                            }
                            if (stocArticolOld != null) {
                                // After the old reale row was deleted, the lot holds minus
                                // whatever has already left it. Received 10 and sold 6 leave -6; a
                                // new quantity of 5 would give -1 and is refused, with 6 shown as
                                // already invoiced.
                                if (cantitate.add(stocArticolOld.getCantitate()).compareTo(BigDecimal.ZERO) < 0) {
                                    throw new StocException("Cantitatea modificata pe NIR pentru produsul " + articol.getDenumire() + " nu poate fi mai mica decat cantitatea pe care ati facturat-o deja (" + stocArticolOld.getCantitate().negate() + ") !");
                                } else if (tdrSaved.getCantitate().subtract(stocArticolOld.getCantitate()).compareTo(BigDecimal.ZERO) > 0
                                        && stocArticolOld.getDataIntrarii().compareTo(ldata) != 0) {
                                    throw new StocException("Fiindca exista iesiri ale articolului " + articol.getDenumire() + "\n" + "schimbarea datei ar putea afecta ordinea FIFO!");
                                }
                                // Finds the earliest transaction that took from this lot. A
                                // positive entry dated after that exit would have goods leaving
                                // before they arrived.
                                java.util.Date dateOut = (java.util.Date) DBAccess.queryWithHandler("select t.data,tdr.rowid from TRANZACTII_DETALII_REALE tdr "
                                        + "left join tranzactii_detalii td on tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id "
                                        + "left join tranzactii t on t.tranzactie_id=td.tranzactie_id "
                                        + "where td.articol_id=? and tdr.pret_intrare=? and date(tdr.data_intrarii)=? order by t.data asc", new Object[]{articolId, stocArticolOld.getPret(), Common.isoDateFormat.format(stocArticolOld.getDataIntrarii())}, new ResultSetHandler() {
                                            @Override
                                            public Object handle(ResultSet rs) throws SQLException {
                                                if (rs.next()) {
                                                    try {
                                                        return Common.isoDateFormat.parse(rs.getString(1));
                                                    } catch (ParseException ex) {
                                                        ex.printStackTrace();
                                                        return null;
                                                    }
                                                }
                                                return null;
                                            }
                                        });
                                if (dateOut != null && ldata.compareTo(dateOut) > 0 && cantitate.compareTo(BigDecimal.ZERO) > 0) {
                                    throw new StocException("Exista iesiri ale articolului " + articol.getDenumire() + " ulterioare datei intrarii!");
                                }
                                // Changing the purchase price is refused when goods already left
                                // the lot at the old price. A shop price that was changed later
                                // blocks any edit of quantity or price on the line.
                                if (tdrSaved.getCantitate().add(stocArticolOld.getCantitate()).compareTo(BigDecimal.ZERO) >= 0
                                        && tdrSaved.getPretIntrare().compareTo(articol.getPret()) != 0) {
                                    throw new StocException("Pretul de achizitie nu poate fi modificat pentru articolul " + articol.getDenumire() + " deoarece a iesit din gestiune avand pretul original!");
                                } else if (stocArticolOld.getPretCuAdaos() != null
                                        && tdrSaved.getPretCuAdaos().compareTo(stocArticolOld.getPretCuAdaos()) != 0
                                        && (tdrSaved.getCantitate().compareTo(articol.getCantitate()) != 0
                                        || tdrSaved.getPretCuAdaos().compareTo(articol.getPretCuAdaos()) != 0)) {
                                    throw new StocException("Articolul " + articol.getDenumire() + " nu poate fi modificat deoarece pretul acestuia a fost modificat ulterior!");
                                }
                            }
                            java.util.Date dataIntrarii;
                            if (stocArticolOld != null) {
                                dataIntrarii = tranz.getData();
                                BigDecimal cantitateNoua = cantitate.add(stocArticolOld.getCantitate());
                                if (tdrSaved.getCantitate().compareTo(BigDecimal.ZERO) != 0 && cantitateNoua.compareTo(BigDecimal.ZERO) < 0) {
                                    throw new StocException("Editarea nu a reusit pentru articolul " + articol.getDenumire());
                                }
                            } else {
                                dataIntrarii = tranzactie.getData();
                            }
                            // Creare Tranzactie Detaliu Reala
                            TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(-1, tranzactieDetaliuId, cantitateRamasa, articol.getPret(), pretVanzareFaraTva,
                                    dataIntrarii,
                                    BigDecimal.ZERO, articol.getCantitateConfDoc(), adaosProcent, pretVanzareCuTva, articol.getValoareDiscount());
                            if (cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                                TranzactieDetaliuReala.insert(tdr);
                            }
                            cantitateRamasa = BigDecimal.ZERO;
                        }
                        if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0) {
                            throw new StocException("La data de " + Common.dateFormat.format(ldata) + " nu aveti in stoc o cantitate suficienta din produsul " + articol.getDenumire()
                                    + ".\nIn stoc exista " + cantStoc + " bucati!");
                        }
                    }
                }
            }
            // Runs inside the per-row loop on the shared map, so it checks everything written so
            // far after each gestiune row.
            checkNegativeStock(checkArticole);
        }
    }

	/**Creeaza cate o tranzactie pe gestiune pentru articolele de tip discount*/
	public static void createDiscountTransactions(List<Articol> articole, Tranzactie tranz) throws SQLException, StocException {
		//gestiuni de la care se iau articole pentru discount/existenta
		HashMap<String, Tranzactie> gestiuniTranzactii = new HashMap<String, Tranzactie>();
		// Maps each per-gestiune discount row to the discount articles it carries.
		HashMap<Tranzactie, List<Articol>> tranzactiiArticole = new HashMap<Tranzactie, List<Articol>>();


		//cream modelul de tranzactie
		String denGest = "";
		java.util.Date dt = tranz.getData();
		// This is only a template. Its date is turned into java.sql.Date, and each per-gestiune
		// transaction below copies its fields, taking the serie from Serie.getSerieCodById.
		Tranzactie modelTranz = new Tranzactie(0, tranz.getSerieId(), tranz.getNrDoc(), tranz.getTipDoc(), "D",
				new java.sql.Date(dt.getTime()), 0, 0, 0, 0, "", "", tranz.getPrecizie(), 0, 0, "", "",
				"", "", "", "",Tranzactie.TIP_NRFACT_A, "v");


		// Only discount articles are looked at. The rest of the list was already saved by the
		// caller.
		for (final Articol articolCurent : articole) {
			int gestiunePredId = -1;
			int gestiunePrimId = 0;

			//sarim peste articolele care nu sunt discount
			if(articolCurent.isDiscount()==false) continue;

			//luam gestiunea corespunzatoare articolului
			if(articolCurent.getGestiunePredatoare()!=null && articolCurent.getGestiunePredatoare().isEmpty()==false) {
				denGest = articolCurent.getGestiunePredatoare();
				Gestiune gestiunePredatoare = Gestiune.findByDenumire(denGest);
				gestiunePredId = gestiunePredatoare != null? gestiunePredatoare.getId() :0;
			}
			if(articolCurent.getGestiunePrimitoare()!=null && articolCurent.getGestiunePrimitoare().isEmpty()==false) {
				denGest = articolCurent.getGestiunePrimitoare();
				Gestiune gestiunePrimitoare = Gestiune.findByDenumire(denGest);
				gestiunePrimId = gestiunePrimitoare != null? gestiunePrimitoare.getId() : 0;
			}

			//daca gestiunea predatoare (gestiunea de pe care se scade cantitatea) este diferita de 0,
			//luam gestiunea predatoare, altfel, cea primitoare
			if((articolCurent.getGestiunePredatoare()!=null && articolCurent.getGestiunePredatoare().isEmpty()==false) ||
					(articolCurent.getGestiunePrimitoare()!=null && articolCurent.getGestiunePrimitoare().isEmpty()==false)) {
				//cautam o tranzactie pentru gestiunea curenta in gestiuni
				Tranzactie gestTranz = gestiuniTranzactii.get(denGest);

				//nu exista tranzactia, o cream
				if(gestTranz==null) {

					// A discount row names a single gestiune, stored as predator: the issuing one
					// when set, else the receiving one. Its primitor stays 0.
					int gid = gestiunePredId>0 ? gestiunePredId : gestiunePrimId;
					gestTranz = new Tranzactie(-1,
							modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc(), modelTranz.getTipOperatie(),
							modelTranz.getData(), modelTranz.getClientId(), modelTranz.getFurnizorId(), gid,
							0, Serie.getSerieCodById(tranz.getSerieId()), tranz.getNrDoc(), modelTranz.getPrecizie(),
							modelTranz.getAngajatId(), modelTranz.getTranzactieStornataId(), modelTranz.getDelegat(),
							modelTranz.getAuto(), modelTranz.getComisie_receptie(), modelTranz.getMentiuni(), modelTranz.getGestionar(),
							modelTranz.getSerie(), modelTranz.getTipNrFact(), modelTranz.getStatus());

					gestiuniTranzactii.put(denGest, gestTranz);
					tranzactiiArticole.put(gestTranz, new ArrayList<Articol>(Arrays.asList(articolCurent)));
				}
				//exista tranzactia, doar adaugam articolul
				else {
					tranzactiiArticole.get(gestTranz).add(articolCurent);
				}

				continue;
			}

			//un discount fara gestiune nu poate avea articole cu gestiune predatoare
			if(articolCurent.getArticoleDiscount()!=null) {
				// A discount without a gestiune may not cover lines that come from an issuing
				// gestiune, because it would then need a discount row there.
				for(final Articol artDisc : articolCurent.getArticoleDiscount()) {
					if(artDisc.getGestiunePredatoare()!=null && artDisc.getGestiunePredatoare().isEmpty()==false) {
						throw new StocException("Discountul " + articolCurent.getDenumire()+" trebuie modificat sau sters si readaugat!");
					}
				}
			}
		}

		//avem tranzactiile pregatite, acum inseram cate o tranzactie, iar apoi detaliile acesteia
		for(Tranzactie tranzactie : tranzactiiArticole.keySet()) {
			// An SQLException or a StocException leaves the loop, and transactions that were
			// already inserted stay in place.
			try {
				//salvare tranzactie cap de pod
				saveTranzactie(tranzactie);
				// A zero id means the header insert failed, and the method stops.
				int tranzactieId = Common.getLastInsertId();
				if(tranzactieId==0) {
					throw new StocException("Eroare la introducerea documentului!");
				}
				tranzactie.setId(tranzactieId);

				//salvare articole
				for(Articol articol : tranzactiiArticole.get(tranzactie)) {
					//salvare detaliu
					TranzactieDetaliu td = new TranzactieDetaliu(-1, tranzactieId, 0, BigDecimal.valueOf(1), BigDecimal.ZERO, 0, articol.getAvizArticolId(),
							articol.getFaId(), 0, articol.getDenumire(), articol.getUM(), articol.getCod(), articol.isServiciu(), articol.getPretCuAdaos(),
							articol.getDiscountAplicatPeNir());
					// The detail has article 0, quantity 1 and price 0. Later code finds discount
					// rows on a transaction by article 0.
					TranzactieDetaliu.insertOrReplace(td);
					int tranzactieDetaliuId = Common.getLastInsertId();
					if(tranzactieDetaliuId==0) {
						throw new StocException("Eroare la introducerea articolului "+articol.getDenumire()+"!");
					}
					td.setId(tranzactieDetaliuId);

					// The reale row stores the discount's gross value, net plus VAT and rounded to
					// the document precision, negated as its pretCuAdaos. A discount of 10.00 with
					// 1.90 VAT is stored as -11.90, and its discount value is negated as well.
					BigDecimal valDiscPret = articol.getValoare().add(articol.getValoare_tva(), MathContext.DECIMAL32);
					valDiscPret = valDiscPret.setScale(tranz.getPrecizie(),RoundingMode.HALF_UP);
					TranzactieDetaliuReala tdr = new TranzactieDetaliuReala(0, tranzactieDetaliuId, BigDecimal.ONE, BigDecimal.ZERO,
							BigDecimal.ZERO, tranzactie.getData(), BigDecimal.ONE, BigDecimal.ZERO, BigDecimal.ZERO, valDiscPret.negate(),articol.getValoareDiscount().negate());
					TranzactieDetaliuReala.insert(tdr);
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
				throw ex;
			}
		}
	}

	/**
	 * Verifica daca articolele ajung in stoc negativ. Daca da, se arunca o exceptie cu mesajul aferent
	 * @throws StocException
	 */
	public static void checkNegativeStock(HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole) throws SQLException, StocException {
		// Collects every message before throwing, so one StocException lists all articles that are
		// negative.
		String errMsg = "";

		for(final Tranzactie tranzactie : checkArticole.keySet()) {
			int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
			int gestiunePredId = tranzactie.getPredatorGestiuneId();
			// Stock is checked in the issuing gestiune when the row has one, otherwise in the
			// receiving one.
			int gestiuneId = gestiunePredId > 0? gestiunePredId : gestiunePrimId;
			ArrayList<Integer> params = new ArrayList<Integer>();

			ArrayList<String> q4in = new ArrayList<String>();
			int count = 0;
			for(final TranzactieDetaliu td : checkArticole.get(tranzactie)) {
				params.add(new Integer(td.getArticolId()));
				q4in.add("?");

				//interogam stocul in loturi de articole
				++count;
				// Article ids are sent in batches: after the 101st id the batch runs and starts
				// over, and the gestiune id is bound last. A document with 250 lines therefore
				// runs batches of 101, 101 and 48. Any negative row in that gestiune for those
				// articles is reported, whatever caused it.
				if(count>100) {
					count = 0;

					String s4in = SBStringUtils.join(q4in.toArray(new String[0]), ",");
					String query =
							"SELECT g.denumire AS gestiune, sa.denumire AS den_articol FROM (" +
									StocArticol.buildStocQuery(" AND articol_id IN (" + s4in + ") ") +
									") AS sa " +
									"LEFT JOIN gestiuni AS g ON(g.gestiune_id = sa.gestiune_id) " +
									"WHERE sa.gestiune_id = ? " +
									"AND sa.cantitate < 0";

					params.add(new Integer(gestiuneId));
					ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
					while(rs.next()) {
						errMsg+="Cantitatea articolului '"+ rs.getString("den_articol")+"' va fi negativa pe " +
								"gestiunea '" + rs.getString("gestiune")+"'\n";
					}
					q4in.clear();
					params.clear();
				}
			}
			// Leftover ids below the batch size run here. An empty map or list runs no query and
			// nothing is thrown.
			if(q4in.size()>0) {
				String s4in = SBStringUtils.join(q4in.toArray(new String[0]), ",");
				q4in.clear();

				String query =
						"SELECT g.denumire AS gestiune, sa.denumire AS den_articol FROM (" +
								StocArticol.buildStocQuery(" AND articol_id IN (" + s4in + ") ") +
								") AS sa " +
								"LEFT JOIN gestiuni AS g ON(g.gestiune_id = sa.gestiune_id) " +
								"WHERE sa.gestiune_id = ? " +
								"AND sa.cantitate < 0";

				params.add(new Integer(gestiuneId));
				ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
				while(rs.next()) {
					errMsg+="Cantitatea articolului '"+ rs.getString("den_articol")+"' va fi negativa pe " +
							"gestiunea '" + rs.getString("gestiune")+"'\n";
				}
			}
		}

		if(errMsg.length()!=0) {
			throw new StocException(errMsg);
		}
	}

	/**
	 * Verifica daca detaliul de tranzactie a fost deja stornat sau facturat
	 * printr-un document valid sau fara tranzactie.
	 */
	public static boolean isAlreadyInvoiced(TranzactieDetaliu detaliu, Tranzactie tranz) {
		// For non-aviz documents the invoice line to test is the detail's own fa_id.
		int facturiArticoleId = detaliu.getFaId();//id articol factura

		//NIR-urile nu se verifica
		if(tranz.getTipDoc().compareTo("NIR")==0) return false;

		//Daca este vorba despre un aviz, atunci mai este de facut si urmatoarea verificare!
		if(tranz.getTipDoc().compareTo("AV")==0) {
			//se verifica daca articolul de aviz a fost deja stornat
			Integer count = (Integer) DBAccess.queryWithHandler("SELECT count(*) " +
																		"FROM avize_articole " +
																		"INNER JOIN avize a USING(aviz_id) " +
																		"LEFT JOIN tranzactii t ON (a.serie_id = t.serie_id AND a.numar = t.nr_doc) "+
																		"WHERE aa_stornat_id=?" +
																		"AND (t.status ISNULL OR t.status = 'v')",
					new Object[]{detaliu.getAaId()},
					new OneIntegerResultSetHandler());
			// An aviz line counts as invoiced once another aviz line in a valid document reverses
			// it. A status of NULL, meaning no transaction exists, also counts.
			if(count>0) {
				return true;
			}

			//se cauta articolul de factura in care a fost facturat avizul
			facturiArticoleId = (Integer) DBAccess.queryWithHandler("select fa.fa_id from avize_articole as aa " +
																			"left join avize as a on(aa.aviz_id = a.aviz_id) "+
																			"left join avize_facturate as af on(a.aviz_id = af.aviz_id) " +
																			"left join facturi_articole as fa on(fa.factura_id = af.factura_id) " +
																			"left join facturi as f on(fa.factura_id = f.factura_id) " +
																			"left join tranzactii as t on(f.serie_id = t.serie_id and f.numar = t.nr_doc) " +
																			"where aa.aa_id = ? " +
																			"and fa.articol_id = ? " +
																			"and (t.status ISNULL OR t.status = 'v')",
					new Object[]{detaliu.getAaId(), detaliu.getArticolId()},
					new OneIntegerResultSetHandler());
			// Otherwise the invoice line that billed this aviz line is looked up. An aviz that was
			// never invoiced is free to edit.
			if(facturiArticoleId==0) return false;
		}

		//se verifica daca articolul de factura a fost deja stornat
		Integer count = (Integer) DBAccess.queryWithHandler("SELECT count(*) " +
																	"FROM facturi_articole " +
																	"INNER JOIN facturi f USING(factura_id) " +
																	"LEFT JOIN tranzactii t ON (f.serie_id = t.serie_id AND f.numar = t.nr_doc) "+
																	"WHERE fa_stornata_id=? " +
																	"AND (t.status ISNULL OR t.status = 'v')",
				new Object[]{facturiArticoleId},
				new OneIntegerResultSetHandler());

		// The line is locked once any invoice line reversing it belongs to a valid document or one
		// without a transaction.
		return count > 0 ? true : false;
	}

	/**
	 * Builds the profit report SQL. Only valid rows that move stock on either side are kept, and a
	 * non-empty whereClause is appended with AND, so it must not start with WHERE. Rows are
	 * grouped per article, transaction, purchase price, entry date and shop price. Incoming and
	 * outgoing quantities and values are split by which gestiune the row has. Profit counts exits
	 * positive and S or Z returns negative: 3 sold at 12 bought at 10 give 6, one returned gives
	 * -2.
	 */
	public static String buildProfitQuery(String whereClause) {
		String whc = " WHERE (t.primitor_gestiune_id >0 OR t.predator_gestiune_id >0) and t.status = 'v' ";
		
		if (whereClause.isEmpty()==false) {
			whc += " and " + whereClause;
		}
		
		// @formatter:off
		String query =
		"SELECT t.tranzactie_id AS tr_id, t.tranzactie_id AS tranzactie_id, t.primitor_gestiune_id AS primitor_gestiune_id, t.predator_gestiune_id AS predator_gestiune_id, " +
			"td.articol_denumire AS articol, td.articol_cod AS cod_produs, td.articol_um AS um, td.articol_id AS articol_id, td.cota_tva AS cota_tva, tdr.pret_cu_adaos pret_cu_adaos, " +
			"tdr.adaos_procent adaos_procent, td.pret_vanzare pret_vanzare, " +
			"t.data data, t.serie AS serie, t.nr_doc nr_doc, t.tip_operatie tip_operatie, " +
			"tdr.pret_intrare pret_intrare, " +
			"tdr.pret_iesire pret_iesire, " +
			"tdr.valoare_discount valoare_discount, " +
			"date(tdr.data_intrarii) data_intrarii, " +
			"t.precizie precizie, "+

			"ROUND(SUM( CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"tdr.cantitate" +
			"),4) AS intrari, "+
			
			"ROUND(SUM( CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"tdr.cantitate " +
			"),4) AS iesiri, "+

			"ROUND(SUM( CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"(tdr.cantitate * tdr.pret_intrare) " +
			"),4) AS intrari_valoric, "+
			"ROUND(SUM( CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END * " +
			"(tdr.cantitate * tdr.pret_intrare) " +
			"),4) AS iesiri_valoric, "+

			"ROUND(SUM( CASE(t.predator_gestiune_id >0 or (t.primitor_gestiune_id>0 and (t.tip_operatie='Z' or t.tip_operatie='S'))) WHEN 1 THEN 1 ELSE 0 END * " +
			"(tdr.cantitate * tdr.pret_iesire - tdr.cantitate * tdr.pret_intrare + tdr.valoare_discount) * " +
			"CASE(t.tip_operatie='Z' or t.tip_operatie='S') WHEN 1 THEN -1 ELSE 1 END),2" +
			")  AS profit_iesiri_valoric, " +
			"tip_doc AS tip_doc "+
			
			"FROM tranzactii_detalii_reale AS tdr "+
			"LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "+
			"LEFT JOIN tranzactii AS t ON(td.tranzactie_id = t.tranzactie_id)"+

			
			whc +
			" GROUP BY td.articol_id,t.tranzactie_id,tdr.pret_intrare, data_intrarii, tdr.pret_cu_adaos "+
			" ORDER BY lower(articol) asc, pret_intrare,data asc,intrari desc,tr_id asc";
// @formatter:on
		
		return query;
	}

	/**
	 * Same report, but the discount is recomputed from discount_articole instead of taken from the
	 * stored reale value. Its percentage is procent_discount when set, else |100 × discount value
	 * / sum of covered lines|; -20 on 200 gives 10 percent, so 2 units at 15 carry 3. Inventory
	 * rows count as entries or exits by the sign of their quantity, and their series shows as INV.
	 */
	public static String buildProfitWithDiscountQuery(String whereClause) {
		String whc = " WHERE (t.primitor_gestiune_id >0 OR t.predator_gestiune_id >0) and t.status = 'v' ";
		
		if (whereClause.isEmpty() == false) {
			whc += " and " + whereClause;
		}
		
		// @formatter:off
		String query =
		"SELECT t.tranzactie_id AS tr_id, t.tranzactie_id AS tranzactie_id, t.primitor_gestiune_id AS primitor_gestiune_id, t.predator_gestiune_id AS predator_gestiune_id, " +
			"td.articol_denumire AS articol, td.articol_cod AS cod_produs, td.articol_um AS um, td.articol_id AS articol_id, td.cota_tva AS cota_tva, tdr.pret_cu_adaos pret_cu_adaos, " +
			"tdr.adaos_procent adaos_procent, td.pret_vanzare pret_vanzare, " +
			"t.data data, CASE t.tip_doc='INV' WHEN 1 THEN 'INV' ELSE t.serie END AS serie,  t.nr_doc nr_doc, t.tip_operatie tip_operatie, " +
			"tdr.pret_intrare pret_intrare, " +
			"tdr.pret_iesire pret_iesire, " +

			"ROUND(ifnull( CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN (((CASE WHEN fa_disc.procent_discount<>0 THEN fa_disc.procent_discount ELSE abs(round((100*fa_disc.valoare/tab1.suma_articole),2)) END) * tdr.pret_iesire*1.000000000/100)*tdr.cantitate * CASE WHEN (t.tip_operatie='Z' or t.tip_operatie='S') THEN 1 ELSE -1 END) "+
			"ELSE (((CASE WHEN aa_disc.procent_discount<>0 THEN aa_disc.procent_discount ELSE abs(round((100*aa_disc.valoare/tab1.suma_articole),2)) END)  * tdr.pret_iesire*1.000000000/100)*tdr.cantitate * CASE WHEN (t.tip_operatie='Z' or t.tip_operatie='S') THEN 1 ELSE -1 END)  END , 0), 4)  AS valoare_discount, "+

			"date(tdr.data_intrarii) data_intrarii, " +
			"t.precizie precizie,"+

			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate>0 WHEN 1 THEN 1 ELSE 0 END) ELSE (CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * tdr.cantitate ) " +
			",4) AS intrari, "+
			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate<0 WHEN 1 THEN -1 ELSE 0 END) ELSE (CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * tdr.cantitate) " +
			",4) AS iesiri, "+
			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate>0 WHEN 1 THEN 1 ELSE 0 END) ELSE (CASE(t.primitor_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * (tdr.cantitate * tdr.pret_intrare)) " +
			",4) AS intrari_valoric, "+
			"ROUND(SUM( CASE (t.tip_doc='INV') WHEN 1 THEN (CASE tdr.cantitate<0 WHEN 1 THEN -1 ELSE 0 END) ELSE (CASE(t.predator_gestiune_id >0) WHEN 1 THEN 1 ELSE 0 END) END * (tdr.cantitate * tdr.pret_intrare)) " +
			",4) AS iesiri_valoric, " + 

			" ROUND(SUM( CASE(t.predator_gestiune_id >0 or (t.primitor_gestiune_id>0 and (t.tip_operatie='Z' or t.tip_operatie='S'))) WHEN 1 THEN 1 ELSE 0 END * "+
			"\t(tdr.cantitate * tdr.pret_iesire - tdr.cantitate * tdr.pret_intrare -  ROUND(ifnull( CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN (((CASE WHEN fa_disc.procent_discount<>0 THEN fa_disc.procent_discount ELSE abs(round((100*fa_disc.valoare/tab1.suma_articole),2)) END) * tdr.pret_iesire*1.000000000/100)*tdr.cantitate ) "+
			" ELSE (((CASE WHEN aa_disc.procent_discount<>0 THEN aa_disc.procent_discount ELSE abs(round((100*aa_disc.valoare/tab1.suma_articole),2)) END) * tdr.pret_iesire*1.000000000/100)*tdr.cantitate ) END , 0) ,4)) * "+
			"(CASE(t.tip_operatie='Z' or t.tip_operatie='S') WHEN 1 THEN -1 ELSE 1 END) " +
			"), 2)  AS profit_iesiri_valoric, " +
			"t.tip_doc AS tip_doc "+
			
			"FROM tranzactii_detalii_reale AS tdr "+
			"LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "+
			"LEFT JOIN tranzactii AS t ON(td.tranzactie_id = t.tranzactie_id) "+

			
			"LEFT JOIN discount_articole da "+
			" \tON ( da.pt_xa_id = CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN td.fa_id ELSE td.aa_id END "+
			" AND da.tip_doc =  CASE WHEN (t.tip_doc = 'FCT' AND t.tip_operatie = 'O' ) OR t.tip_doc = 'BF' THEN 'n' "+
			" \tWHEN (t.tip_doc = 'FCT' AND t.tip_operatie = 'S' ) THEN 's' "+
			" \tWHEN (t.tip_doc = 'AV' AND t.tip_operatie = 'O' ) THEN 'z' "+
			" \tWHEN (t.tip_doc = 'AV' AND t.tip_operatie = 'S' ) THEN 'y' "+
			" \tELSE ''  END)  "+

			"LEFT JOIN facturi_articole fa_disc ON (fa_disc.fa_id = da.xa_id_discount) "+
			"LEFT JOIN avize_articole aa_disc ON ( aa_disc.aa_id = da.xa_id_discount )  "+
			"LEFT JOIN ( SELECT discount_articole.xa_id_discount AS id_disc,  "+
			"ROUND(SUM(facturi_articole.valoare),4) AS suma_articole  "+
			"FROM discount_articole LEFT JOIN facturi_articole ON (discount_articole.pt_xa_id = facturi_articole.fa_id) GROUP BY discount_articole.xa_id_discount) AS tab1 ON ( tab1.id_disc = CASE WHEN (t.tip_doc = 'FCT' OR t.tip_doc = 'BF') THEN fa_disc.fa_id ELSE aa_disc.aa_id END ) "+
			whc + " GROUP BY td.articol_id,t.tranzactie_id,tdr.pret_intrare, data_intrarii, tdr.pret_cu_adaos "+
			" ORDER BY lower(articol) asc, pret_intrare,data asc,intrari desc,tr_id asc";
// @formatter:on
		
		return query;
	}

	/**
	 * Lists articles whose shop price set by this price change was used by a later valid
	 * transaction (higher id) in the same gestiune, one name per article. The gestiune of the
	 * later row is its issuing side when set, otherwise its receiving side. deletePriceChange and
	 * suspendTranzactie refuse when the list is not empty.
	 */
	public static final ArrayList<String> getArticoleVanduteDupaModificarePret(int shimbarePretTranzactieId)	throws SQLException
	{		
		String query = "SELECT td.tranzactie_detaliu_id, " +
							  "td.articol_id, " +
							  "td.articol_denumire AS denumire, " +
							  "td.pret_vanzare " +
						"FROM tranzactii AS t " +						
						" INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
						"INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
						"INNER JOIN ( " +
						"\tSELECT td.articol_id, td.pret_vanzare, t.primitor_gestiune_id " +
						"\tFROM tranzactii AS t  " +
						"\tINNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
						"\tWHERE t.tranzactie_id = ? " +
						") as vt on(td.articol_id = vt.articol_id AND tdr.pret_cu_adaos = vt.pret_vanzare " +
						"\t\tAND vt.primitor_gestiune_id = (CASE WHEN t.predator_gestiune_id <=0 THEN t.primitor_gestiune_id ELSE t.predator_gestiune_id END)) " +
						"WHERE t.tranzactie_id > ?  AND t.status = 'v' GROUP BY td.articol_id";
		
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{shimbarePretTranzactieId, shimbarePretTranzactieId});
		
		ArrayList<String> list = new ArrayList<>();
		
		while (rs.next())		
			list.add(rs.getString("denumire"));						
		
		rs.close();	
		
		return list;
	}

	/**
	 * Suspends every per-gestiune row of the document the given transaction belongs to. A null
	 * entry from an unmappable row aborts the loop.
	 */
	public static final void suspendById(int tranzactieId) throws SQLException, StocException
	{
		Tranzactie modelTranz = Tranzactie.get(tranzactieId);
		
		for(Tranzactie t : findBySerieIdNrDoc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc()))
		{
			if(t == null)
				throw new StocException("Documentul pentru stoc nu a fost gasit!");
			else
				suspendTranzactie(t);
		}
	}

	/**
	 * Marks one transaction as suspended (status 's'), after checks that depend on its type. Only
	 * the newest valid transaction of its gestiune may be suspended. Price changes put back the
	 * old prices, transfers suspend their partner row too, and reversals give back the
	 * cantitate_stornata they took. A final negative-stock check runs over the touched articles.
	 */
	private static final void suspendTranzactie(Tranzactie tranzactie) throws SQLException, StocException
	{							
		int tranzactieId = tranzactie.getId();
		Date data = tranzactie.getData();
		
		HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole = new HashMap<>();
		
		if(!Common.isStockDateAllowed(data))
		{
			SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");  
    		SimpleDateFormat anFormat = new SimpleDateFormat("yyyy"); 
    		throw new StocException("Luna "+lunaFormat.format(data)+" a anului "+anFormat.format(data)+
    							   " a fost inchisa!\n" +
    							   "Nu puteti suspenda acest document!");
		}
		
		int gestiunePredId = tranzactie.getPredatorGestiuneId();
		int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
			
		int gestId = gestiunePredId;
		if(gestId <= 0)
			gestId = gestiunePrimId;
		
		Gestiune g = Gestiune.get(gestId);
		
		// Any valid transaction with a higher id on the same gestiune blocks suspension, since it
		// may depend on this one's stock.
		String query = "SELECT * FROM tranzactii WHERE tranzactie_id > ? AND status = 'v' " +
						"\t\tAND (predator_gestiune_id = ? OR primitor_gestiune_id = ?)";
		
		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{tranzactieId, gestId, gestId});
		
		if(rs.next())
			throw new StocException("Documentul "+tranzactie.getSerie()+tranzactie.getNrDoc()+
					" nu este ultimul document in gestiunea "+g.getDenumire()+". Documentul nu poate fi suspendat!");
		
		rs.close();		
		
		String tipDoc = tranzactie.getTipDoc();
		String tipOperatie = tranzactie.getTipOperatie();		
			
		//daca documentul e efectul unei modificari de pret
		//se modifica pretul articolelor care au fost in acel document.
		//se verifica si daca s-a vandut dupa schimbarea de pret.
		//daca s-a vandut se arata un mesaj cu articolele respective si nu se suspenda documentul.
		//daca NU s-a vandut se reseteaza pr vanzarile articolelor la cele de dinainte de
		//modificarea de pret (preturile salvate in tabela modificari_pret), se verifica daca se permite suspendarea
		//si daca da, se salveaza in baza de date.
		if(tipDoc.equals("PVMP"))
		{		
			// Same rule as deletePriceChange: a price that was already used cannot be withdrawn.
			// Otherwise each article's old price is read from modificari_pret and written back to
			// the receiving gestiune.
			ArrayList<String> list = getArticoleVanduteDupaModificarePret(tranzactieId);			
				
			//s-au efectuat vanzari sau operatii
			//cu articolele care au fost modificate la pret
			if(list.size() > 0)
			{
				StringBuilder text = new StringBuilder();
				text.append(list.get(0));
					
				for(int i=1;i<list.size();i++)				
					text.append(", "+list.get(i));
					
				throw new StocException("Urmatoarele produse au fost vandute sau receptionate dupa schimbarea de pret: "+text.toString()+".\n"+
						                "Suspendarea nu poate fi efectuata!");
			}
			
			Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);						
				
			for(TranzactieDetaliu td : tds)
			{	
				rs = DBAccess.queryRowsWithParams("SELECT pret_vechi FROM modificari_pret WHERE tranzactie_id=? AND articol_id=?", 
													  new Object[]{tranzactieId, td.getArticolId()});
				
				if(rs.next())
				{
					TranzactieDetaliu.updatePretVanzare(td.getArticolId(), rs.getBigDecimal("pret_vechi"), tranzactie.getPrimitorGestiuneId());
				}
				else
					throw new StocException("Nu s-a gasit pretul anterior pentru articolul "+td.getArticolDenumire()+".\n"+
							                "Suspendarea nu poate fi efectuata.");

				rs.close();
				
				if(checkArticole.get(tranzactie) == null)
				{
					ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
					al.add(td);
					checkArticole.put(tranzactie, al);
				}
				else
					checkArticole.get(tranzactie).add(td);
			}
		}		
		//daca documentul e transfer, factura in consignatie sau doc de intrare
		//se face verificarea ca acesta sa fie ultimul doc din gestiunea primitoare.
		//daca da, se suspenda, altfel nu.
		else if((tipDoc.equals("BT") && tipOperatie.equals("O")) ||
				(tipDoc.equals("BCOB") && tipOperatie.equals("O")) ||
				(tipDoc.equals("PVPP") && tipOperatie.equals("O")))
		{
			// BT, BCOB and PVPP with operation O have a partner row under the same number, taken
			// newest first. That partner must be the newest valid transaction in its receiving
			// gestiune, and it is suspended here together with this one.
			query = "SELECT tranzactie_id, primitor_gestiune_id FROM tranzactii WHERE serie_id = ? AND nr_doc = ? AND tip_doc = ? AND tranzactie_id <> ? ORDER BY tranzactie_id DESC";
			ResultSet rs1 = DBAccess.queryRowsWithParams(query, new Object[]{tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getTipDoc(), tranzactie.getId()});
							
			if(rs1.next())															
			{
				int docTransfId = rs1.getInt("tranzactie_id");
				int primId = rs1.getInt("primitor_gestiune_id");
				
				query = "SELECT * FROM tranzactii WHERE tranzactie_id > ? AND status = 'v' AND (predator_gestiune_id = ? OR primitor_gestiune_id = ?)";
				ResultSet rs2 = DBAccess.queryRowsWithParams(query, new Object[]{docTransfId, primId, primId});
				
				if(rs2.next())				
					throw new StocException("Nota de transfer nu este utimul document in gestiunea primitoare. Documentul nu poate fi suspendat!");
				
				rs2.close();				
				
				DBAccess.fetchUidWithParams("UPDATE tranzactii SET status = ? WHERE tranzactie_id = ? ", new Object[]{"s", docTransfId});
				
				rs1.close();
				
				Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);
				
				for(TranzactieDetaliu td : tds)
				{									
					if(checkArticole.get(tranzactie) == null)
					{
						ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
						al.add(td);
						checkArticole.put(tranzactie, al);
					}
					else
						checkArticole.get(tranzactie).add(td);
				}
			}
			else
				throw new StocException("Transferul nu a putut fi suspendat!");				
		}
		else if(tipOperatie.equals("S") || tipOperatie.equals("Z") || tipOperatie.equals("R"))
		{
			// Each reale row of a reversal matches the original row by article, entry date and
			// purchase price. Its quantity is subtracted from the original's cantitate_stornata,
			// rounded to the document precision: 5 minus 3 leaves 2. A result below zero or a
			// missing original aborts.
			Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);			
				
			for(TranzactieDetaliu td : tds)
			{									
				Vector<TranzactieDetaliuReala> tdrs = TranzactieDetaliuReala.get(td.getId());
				
				for(TranzactieDetaliuReala tdr : tdrs)
				{
					//se cauta, in tranzactia stornata (tranzactie_stornata_id)
					//cantitatea care s-a stornat.
					//se scade din cantitatea stornata cantitatea
					//la care se face storno.
					query = "SELECT tdr.* " +
										   "FROM tranzactii AS t " +
										   "INNER JOIN tranzactii_detalii AS td ON ( td.tranzactie_id = t.tranzactie_id ) " +
										   "INNER JOIN tranzactii_detalii_reale AS tdr ON ( td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id ) " +
										   "WHERE t.tranzactie_id = ? AND td.articol_id = ? AND date(tdr.data_intrarii) = ? AND tdr.pret_intrare = ?";					
					
					ResultSet rsS = DBAccess.queryRowsWithParams(query, new Object[]{tranzactie.getTranzactieStornataId(), td.getArticolId(),
																				 	 Common.isoDateFormat.format(tdr.getDataIntrarii()), tdr.getPretIntrare()});
					
					if(rsS.next())
					{
						BigDecimal cantStornata = rsS.getBigDecimal("cantitate_stornata");
						cantStornata = cantStornata.subtract(tdr.getCantitate());
						cantStornata = cantStornata.setScale(tranzactie.getPrecizie(), RoundingMode.HALF_UP);
						
						if(cantStornata.compareTo(BigDecimal.ZERO) < 0)
							throw new StocException("Cantitatea stornata este mai mare decat cea de pe factura stornata!");
						else
							DBAccess.fetchUidWithParams("UPDATE tranzactii_detalii_reale SET cantitate_stornata = ? WHERE tranzactie_detaliu_r_id = ?", 
															new Object[] {cantStornata, rsS.getInt("tranzactie_detaliu_r_id")});
						
						rsS.close();
					}
					else
						throw new StocException("Factura stornata nu a fost gasita!");
				}									
				
				if(checkArticole.get(tranzactie) == null)
				{
					ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
					al.add(td);
					checkArticole.put(tranzactie, al);
				}
				else
					checkArticole.get(tranzactie).add(td);
			}									
		}
		else		
		{
			Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);
			
			for(TranzactieDetaliu td : tds)
			{				
				if(checkArticole.get(tranzactie) == null)
				{
					ArrayList<TranzactieDetaliu> al = new ArrayList<TranzactieDetaliu>();
					al.add(td);
					checkArticole.put(tranzactie, al);
				}
				else
					checkArticole.get(tranzactie).add(td);								
			}
		}
		
		// The status change comes after all type-specific work, so a refused suspension leaves the
		// row at 'v'.
		DBAccess.fetchUidWithParams("UPDATE tranzactii SET status = ? WHERE tranzactie_id = ? ", new Object[]{"s", tranzactieId});
		
		checkNegativeStock(checkArticole);				
	}

	/**
	 * Loads the transaction and hands it to activate. isStornoRelated disables the shop-price
	 * check for reversal rows and swaps the old and new price when a PVMP is rebuilt.
	 */
	public static final void storno(int tranzactieId, boolean isStornoRelated) throws SQLException, StocException, Exception
	{
		Tranzactie modelTranz = Tranzactie.get(tranzactieId);
		
		activate(modelTranz, isStornoRelated);		
	}

    /**
     * Re-activates a suspended document by rebuilding it. The stored details are read back into
     * Articol objects, and the old rows are deleted. The document is saved again through
     * saveArticole, saveWithStock or createInventoryDocuments, so every stock rule is checked
     * anew. References that pointed at the old transaction id are moved to the new one, and the
     * activation is logged in doc_activate with the old id.
     */
    public final static void activate(Tranzactie modelTranz, boolean isStornoRelated) throws SQLException, StocException, Exception {
        HashMap<Tranzactie, List<TranzactieDetaliu>> checkArticole =
                new HashMap<Tranzactie, List<TranzactieDetaliu>>();
        Date data = modelTranz.getData();
        int oldId = modelTranz.getId();

        if ( !Common.isStockDateAllowed(data) ) {
            SimpleDateFormat lunaFormat = new SimpleDateFormat("MM");
            SimpleDateFormat anFormat = new SimpleDateFormat("yyyy");
            throw new StocException("Luna " + lunaFormat.format(data) + " a anului " +
                                    anFormat.format(data) + " a fost inchisa!\n" +
                                    "Nu puteti activa acest document!");
        }

        String tipDoc = modelTranz.getTipDoc();
        String tipOperatie = modelTranz.getTipOperatie();

        if (tipDoc.equals("BF") && tipOperatie.equals("S")) {
            throw new StocException("Un bon fiscal anulat nu se poate activa!");
        }
        else if (tipDoc.equals("NIR") && tipOperatie.equals("I")) {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            int oldTrId = 0;
            // Ascending order makes the last row met the one whose id is kept as oldTrId for
            // re-pointing references.
            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConfDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal adaosProcent = BigDecimal.ZERO;
                    int tdrId = 0;

                    // Services keep quantity and price on the detail row itself; goods read them
                    // from the single reale row looked up through the detail id.
                    if ( td.serviciu ) {
                        cantitate = td.getCantitate();
                        pret = td.getPret();
                    }
                    else {
                        TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(td.getId());
                        cantitate = tdr.getCantitate();
                        pret = tdr.getPretIesire();
                        cantitateConfDoc = tdr.getCantitateConformDoc();
                        pretCuAdaos = tdr.getPretCuAdaos();
                        adaosProcent = tdr.getAdaosProcent();
                        tdrId = tdr.getId();
                    }

                    Gestiune gestPrim = Gestiune.get(gestiunePrimId);
                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPrim.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    // For this branch VAT is added on top of the net value: quantity 10 at 5.00
                    // with 19 percent gives 50.00, VAT 9.50 and value 40.50. Services outside a
                    // type 2 gestiune are carried at zero value.
                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                        BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                    boolean depozitMode = gestPrim.getTip() == 2;
                    if ( td.isIsServiciu() && !depozitMode ) {
                        valoareTva = BigDecimal.ZERO;
                        valoare = BigDecimal.ZERO;
                    }
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", 'n', td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setGestiunePrimitoare(gestPrim.getDenumire());
                    art.setCod(td.getArticolCod());

                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConfDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    // A type 2 gestiune cannot hold a shop price, the same rule saveArticole
                    // applies.
                    if (depozitMode && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                        throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                                "Va rugam refaceti documentul!");
                    }

                    if ( !td.isIsServiciu() && !depozitMode ) {
                        art.setAdaosProcent(adaosProcent);

                        // The stored shop price must still be the article's current price in the
                        // gestiune; otherwise buildPriceMismatchMessage produces the error text.
                        // For shop-priced goods the value becomes shop price × quantity, and VAT
                        // is extracted from it: 11.90 at 19 percent gives 1.90 per unit, 19.00 on
                        // 10 units.
                        if (pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                 new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    // Each old row is removed only after its Articol is built, so nothing is lost
                    // if building fails earlier.
                    if ( tdrId > 0 )
                        TranzactieDetaliuReala.deleteById(tdrId);

                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
                oldTrId = tranzactieId;
            }

            modelTranz.setStatus("v");
            // Saves the rebuilt articles as a fresh document with quantity rounding; the resulting
            // ids differ from the old ones.
            saveArticole(lista, modelTranz, true);

            int newTrId;
            int count = 0;
            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                newTrId = tranzactie.getId();
                count++;

                String sql;

                // Every table that pointed at the old NIR id is moved to the new one: Z reversals
                // of this NIR, aviz links, payment links and transfer links. A NIR activated into
                // more than one row is refused after these updates run.
                sql = "UPDATE tranzactii SET " +
                      "   tranzactie_stornata_id = ? " +
                      "WHERE tranzactie_stornata_id = ? AND tip_doc='NIR' AND tip_operatie='Z'";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

                sql = "UPDATE avize_nir SET " +
                      "   tranzactie_id = ? " +
                      "WHERE tranzactie_id = ? ";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

                sql = "UPDATE legaturi_nir_documente_achizitii_plati SET " +
                      "   nir_id = ? " +
                      "WHERE nir_id = ? ";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

                sql = "UPDATE transfer_aviz_nir SET " +
                      "   tranzactie_id = ? " +
                      "WHERE tranzactie_id = ? ";
                DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});
            }

            if ( count > 1 ) {
                throw new StocException("Nirul nu poate fi activat.\n" +
                                        "Va rugam refaceti documentul!");
            }
        }
        else if ((tipDoc.equals("BF") && tipOperatie.equals("O")) ||
                 (tipDoc.equals("FCT") && tipOperatie.equals("O")) ||
                 (tipDoc.equals("AV") && tipOperatie.equals("O")) ||
                 (tipDoc.equals("BC") && tipOperatie.equals("O"))) {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            int oldTrId = 0;
            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConformDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal procentAdaos = BigDecimal.ZERO;

                    // The reale rows of a detail are grouped by exit price, markup and shop price.
                    // Exactly one group is required, so an article that left several lots at
                    // different shop prices cannot be activated.
                    String sql =
                            "SELECT " +
                            "   sum(cantitate) AS cantitate, " +
                            "   pret_iesire, " +
                            "   adaos_procent, " +
                            "   pret_cu_adaos, " +
                            "   sum(cantitate_conform_doc) AS cantitate_conform_doc " +
                            "FROM tranzactii_detalii_reale " +
                            "WHERE tranzactie_detaliu_id = ? " +
                            "GROUP BY pret_iesire, adaos_procent, pret_cu_adaos ";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[] {Integer.valueOf(td.getId())});
                    int count = 0;
                    while (rs.next()) {
                        cantitate = rs.getBigDecimal("cantitate");
                        pret = rs.getBigDecimal("pret_iesire");
                        cantitateConformDoc = rs.getBigDecimal("cantitate_conform_doc");
                        pretCuAdaos = rs.getBigDecimal("pret_cu_adaos");
                        procentAdaos = rs.getBigDecimal("adaos_procent");
                        count++;
                    }

                    if ( count != 1 ) {
                        throw new StocException("Articolul " + td.getArticolDenumire() +
                                                " are mai multe preturi de vanzare!");
                    }
                    else {
                        rs.close();
                    }

                    boolean isDiscount = false;
                    BigDecimal valoareDiscount = BigDecimal.ZERO;
                    BigDecimal valoareTvaDiscount = BigDecimal.ZERO;

                    // Discount status, value and VAT come from the aviz or invoice line, because
                    // the reale rows do not carry them.
                    if ( modelTranz.getTipDoc().equals("AV") ) {
                        String qf = "SELECT isDiscount, valoare, tva FROM avize_articole WHERE aa_id=? ";
                        ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getAaId()});
                        if ( rsQF.next() ) {
                            isDiscount = rsQF.getString("isDiscount").equals("d");
                            valoareDiscount = rsQF.getBigDecimal("valoare");
                            valoareTvaDiscount = rsQF.getBigDecimal("tva");
                        }
                    }
                    else
                        if ( modelTranz.getTipDoc().equals("FCT") || modelTranz.getTipDoc().equals("BF") ) {
                            String qf = "SELECT isDiscount, valoare, tva FROM facturi_articole WHERE fa_id=? ";
                            ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getFaId()});
                            if ( rsQF.next() ) {
                                isDiscount = rsQF.getString("isDiscount").equals("d");
                                valoareDiscount = rsQF.getBigDecimal("valoare");
                                valoareTvaDiscount = rsQF.getBigDecimal("tva");
                            }
                        }

                    Gestiune gestPred = Gestiune.get(gestiunePredId);
                    boolean depozitMode = gestPred.getTip() == 2;
                    if ( !isDiscount ) {
                        if ( depozitMode ) {
                            if (pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                                throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                        "Va rugam refaceti documentul!");
                            }
                        }
                    }

                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPred.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    // Prices are treated as VAT-inclusive except in a type 2 gestiune or at a zero
                    // rate. In this branch VAT is extracted from the gross: 119.00 at 19 percent
                    // gives 19.00 VAT and 100.00 net.
                    char cuTva = 'n';
                    if ( depozitMode ) {
                        cuTva = 'n';
                    }
                    else {
                        cuTva = 'y';
                    }

                    if ( cotaTva.compareTo(BigDecimal.ZERO) == 0 ) {
                        cuTva = 'n';
                    }

                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                        BigDecimal.valueOf(100).add(cotaTva), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                    
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", cuTva, td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setAvizArticolId(td.getAaId());
                    art.setFaId(td.getFaId());
                    art.setGestiunePredatoare(gestPred.getDenumire());
                    art.setCod(td.getArticolCod());


                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConformDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    art.setDiscount(isDiscount);
                    if ( isDiscount ) {
                        art.setValoare(valoareDiscount);
                        art.setValoare_tva(valoareTvaDiscount);
                    }

                    // For shop goods the article's price becomes its shop price, which
                    // saveArticole then reduces to net because cuTva is 'y'. The original exit
                    // price is kept as pret_unitar.
                    if ( !td.isIsServiciu() && !depozitMode && !isDiscount ) {
                        art.setAdaosProcent(procentAdaos);

                        if (pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                                                     new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                        art.setPret_unitar(pret);

                        // The stored price is rounded HALF_UP to the document precision.
                        pretCuAdaos = pretCuAdaos.setScale(tranzactie.getPrecizie(), RoundingMode.HALF_UP);
                        art.setPret(pretCuAdaos);
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    // All reale rows of the detail go, not only one, since a sale can span several
                    // lots.
                    TranzactieDetaliuReala.deleteByTranzactieDetaliuId(td.getId());
                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
                // Discount rows (operation D) are never used as oldTrId, so references move from
                // the goods row.
                if ( !tranzactie.getTipOperatie().equals("D") ) {
                    oldTrId = tranzactieId;
                }
            }

            modelTranz.setStatus("v");
            // Goods are saved first, then createDiscountTransactions rebuilds the discount rows
            // from the same list.
            saveArticole(lista, modelTranz, true);
            createDiscountTransactions(lista, modelTranz);

            if ( tipDoc.equals("BC") && tipOperatie.equals("O") ) {
                int count = 0;
                for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                    if ( tranzactie == null ) {
                        throw new StocException("Documentul pentru stoc nu a fost gasit!");
                    }

                    count++;

                    String sql = "UPDATE tranzactii SET " +
                                  "   tranzactie_stornata_id = ? " +
                                  "WHERE tranzactie_stornata_id = ? AND tip_doc='BC' AND tip_operatie='R'";
                    // BC reversals (operation R) pointing at the old id are moved to the new row.
                    // A BC activated into more than one row is refused.
                    DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(tranzactie.getId()), Integer.valueOf(oldTrId)});

                }

                if ( count > 1 ) {
                    throw new StocException("Bonul de conum nu poate fi activat.\n" +
                                            "Va rugam refaceti documentul!");
                }
            }
            else
                for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                    if ( tranzactie == null ) {
                        throw new StocException("Documentul pentru stoc nu a fost gasit!");
                    }

                    String sql = "UPDATE tranzactii SET " +
                                  "   tranzactie_stornata_id = ? " +
                                  "WHERE tranzactie_stornata_id = ? AND tip_operatie='S'";
                    // Every S reversal that pointed at the old id is moved. The first pass moves
                    // them all to the first new row, so later passes find none.
                    DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(tranzactie.getId()), Integer.valueOf(oldTrId)});
                }
        }
        else if (!tipDoc.equals("NIR") &&
                 (tipOperatie.equals("S") || tipOperatie.equals("Z") ||
                        tipOperatie.equals("R"))) {
            // Reversal documents other than NIR are read back with their quantities negated.
            // saveWithStock can then treat them as a fresh reversal and take from the originals
            // again.
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();
                boolean hasModPret = isStornoRelated;

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConformDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal procentAdaos = BigDecimal.ZERO;

                    String sql =
                            "SELECT " +
                            "   sum(cantitate) AS cantitate, " +
                            "   pret_iesire, " +
                            "   adaos_procent, " +
                            "   pret_cu_adaos, " +
                            "   sum(cantitate_conform_doc) AS cantitate_conform_doc " +
                            "FROM tranzactii_detalii_reale " +
                            "WHERE tranzactie_detaliu_id = ? " +
                            "GROUP BY pret_iesire, adaos_procent, pret_cu_adaos ";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[] {Integer.valueOf(td.getId())});
                    int count = 0;
                    while (rs.next()) {
                        // Reale rows of a reversal hold positive quantities, so negating gives
                        // back the negative quantity saveWithStock requires for S.
                        cantitate = rs.getBigDecimal("cantitate").negate();
                        pret = rs.getBigDecimal("pret_iesire");
                        cantitateConformDoc = rs.getBigDecimal("cantitate_conform_doc");
                        pretCuAdaos = rs.getBigDecimal("pret_cu_adaos");
                        procentAdaos = rs.getBigDecimal("adaos_procent");
                        count++;
                    }

                    if ( count != 1 ) {
                        throw new StocException("Articolul " + td.getArticolDenumire() +
                                                " are mai multe preturi de vanzare!");
                    }
                    else {
                        rs.close();
                    }

                    boolean isDiscount = false;
                    BigDecimal valoareDiscount = BigDecimal.ZERO;
                    BigDecimal valoareTvaDiscount = BigDecimal.ZERO;
                    // The reversed aviz or invoice line id is read back so saveWithStock can find
                    // the original transaction for each article.
                    int faOrAaStornataId = -1;

                    if ( modelTranz.getTipDoc().equals("AV") ) {
                        String qf = "SELECT isDiscount, valoare, tva, aa_stornat_id FROM avize_articole WHERE aa_id=? ";
                        ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getAaId()});
                        if ( rsQF.next() ) {
                            isDiscount = rsQF.getString("isDiscount").equals("d");
                            valoareDiscount = rsQF.getBigDecimal("valoare");
                            valoareTvaDiscount = rsQF.getBigDecimal("tva");
                            faOrAaStornataId = rsQF.getInt("aa_stornat_id");
                        }
                    }
                    else
                        if ( modelTranz.getTipDoc().equals("FCT") || modelTranz.getTipDoc().equals("BF") ) {
                            String qf = "SELECT isDiscount, valoare, tva, fa_stornata_id FROM facturi_articole WHERE fa_id=? ";
                            ResultSet rsQF = DBAccess.queryRowsWithParams(qf, new Object[] {td.getFaId()});
                            if ( rsQF.next() ) {
                                isDiscount = rsQF.getString("isDiscount").equals("d");
                                valoareDiscount = rsQF.getBigDecimal("valoare");
                                valoareTvaDiscount = rsQF.getBigDecimal("tva");
                                faOrAaStornataId = rsQF.getInt("fa_stornata_id");
                            }
                        }

                    Gestiune gestPrim = Gestiune.get(gestiunePrimId);
                    // For operations "D" and "Z" the issuing gestiune is used for the warehouse
                    // test and the price lookup.
                    if (tipOperatie.equals("D") || tipOperatie.equals("Z")) {
                        gestPrim = Gestiune.get(gestiunePredId);
                    }

                    boolean depozitMode = gestPrim.getTip() == 2;
                    if ( !isDiscount ) {
                        if ( depozitMode ) {
                            if (pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                                throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                        "Va rugam refaceti documentul!");
                            }
                        }
                    }

                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPrim.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    char cuTva = 'n';
                    if ( depozitMode ) {
                        cuTva = 'n';
                    }
                    else {
                        cuTva = 'y';
                    }

                    if ( cotaTva.compareTo(BigDecimal.ZERO) == 0 ) {
                        cuTva = 'n';
                    }

                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                            BigDecimal.valueOf(100).add(cotaTva), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", cuTva, td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setAvizArticolId(td.getAaId());
                    art.setFaId(td.getFaId());
                    art.setGestiunePredatoare(gestPrim.getDenumire());
                    // For Z the gestiune becomes the receiving one, which is what saveWithStock
                    // groups Z articles by.
                    if (tipOperatie.equals("Z")) {
                        art.setGestiunePredatoare(null);
                        art.setGestiunePrimitoare(gestPrim.getDenumire());
                    }
                    art.setCod(td.getArticolCod());

                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConformDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    art.setDiscount(isDiscount);
                    art.setFaStornataId(faOrAaStornataId);
                    if ( isDiscount ) {
                        art.setValoare(valoareDiscount);
                        art.setValoare_tva(valoareTvaDiscount);
                        art.setPretCuAdaos(pretCuAdaos.negate());
                    }

                    if ( !td.isIsServiciu() && !depozitMode && !isDiscount ) {
                        art.setAdaosProcent(procentAdaos);
                        // A reversal tied to a price change (isStornoRelated) skips the check that
                        // the shop price still equals the current one.
                        if (!hasModPret && pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                                                     new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                        art.setPret_unitar(pret);

                        pretCuAdaos = pretCuAdaos.setScale(tranzactie.getPrecizie(), RoundingMode.HALF_UP);
                        art.setPret(pretCuAdaos);
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    TranzactieDetaliuReala.deleteByTranzactieDetaliuId(td.getId());
                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
            }

            modelTranz.setStatus("v");
            // S and Z forget the stored original so saveWithStock looks it up per article again; R
            // keeps the id from the model.
            if ( tipOperatie.equals("S") || tipOperatie.equals("Z") ) {
                modelTranz.setTranzactieStornataId(0);
            }
            else
                if ( tipOperatie.equals("R") ) {
                }

            saveWithStock(lista, modelTranz);
            createDiscountTransactions(lista, modelTranz);
        }
        else if (tipDoc.equals("NIR") && tipOperatie.equals("Z")) {
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConfDoc = BigDecimal.ZERO;
                    BigDecimal pretCuAdaos = BigDecimal.ZERO;
                    BigDecimal adaosProcent = BigDecimal.ZERO;
                    int tdrId = 0;

                    if ( td.serviciu ) {
                        cantitate = td.getCantitate();
                        pret = td.getPret();
                    }
                    else {
                        // NIR reversals store positive reale quantities. They are negated here and
                        // then negated again by saveWithStock for NIR, so the rebuilt reversal
                        // ends up with the original sign.
                        TranzactieDetaliuReala tdr = TranzactieDetaliuReala.getById(td.getId());
                        cantitate = tdr.getCantitate().negate();
                        pret = tdr.getPretIesire();
                        cantitateConfDoc = tdr.getCantitateConformDoc();
                        pretCuAdaos = tdr.getPretCuAdaos();
                        adaosProcent = tdr.getAdaosProcent();
                        tdrId = tdr.getId();
                    }

                    Gestiune gestPred = Gestiune.get(gestiunePredId);
                    BigDecimal pretVanzare = Common.getPretArticolInGestiune(td.getArticolId() + "", gestPred.getDenumire());

                    int stornoId = -1;
                    char insert = 'n';
                    BigDecimal cotaTva = Common.getProcentCota(td.getTvaId());
                    if ( cotaTva.compareTo(BigDecimal.valueOf(-1)) == 0 ) {
                        cotaTva = BigDecimal.ZERO;
                    }

                    BigDecimal valTot = cantitate.multiply(pret);
                    valTot = valTot.setScale(precizie, RoundingMode.HALF_UP);
                    BigDecimal valoareTva = valTot.multiply(cotaTva).divide(
                        BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                    BigDecimal valoare = valTot.subtract(valoareTva);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                    boolean depozitMode = gestPred.getTip() == 2;
                    if ( td.isIsServiciu() && !depozitMode ) {
                        valoareTva = BigDecimal.ZERO;
                        valoare = BigDecimal.ZERO;
                    }
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "", "", 'n', td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, pret);

                    art.setGestiunePrimitoare(gestPred.getDenumire());
                    art.setCod(td.getArticolCod());

                    if (td.isIsServiciu() && cotaTva.compareTo(BigDecimal.ZERO) > 0) {
                        art.setCota_tva(cotaTva.intValue());
                    }

                    art.setCantitateConfDoc(cantitateConfDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    if (depozitMode && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0) {
                        throw new StocException("Articolul de depozit nu poate avea un pret de magazin.\n" +
                                                "Va rugam refaceti documentul!");
                    }

                    if ( !td.isIsServiciu() && !depozitMode ) {
                        art.setAdaosProcent(adaosProcent);

                        if (pretCuAdaos != null && pretVanzare != null
                                && pretCuAdaos.compareTo(BigDecimal.ZERO) > 0 && pretCuAdaos.compareTo(pretVanzare) != 0) {
                            throw new StocException(buildPriceMismatchMessage(art.getDenumire(), pretVanzare,
                                    pretCuAdaos));
                        }
                        art.setPretCuAdaos(pretCuAdaos);
                        valoare = pretCuAdaos.multiply(cantitate, new MathContext(10, RoundingMode.HALF_UP));
                        valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva =
                                pretCuAdaos.multiply(cotaTva).divide(BigDecimal.valueOf(100).add(cotaTva),
                                                                     new MathContext(10, RoundingMode.HALF_UP));
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        valoareTva = valoareTva.multiply(cantitate, MathContext.DECIMAL32);
                        valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
                        art.setValoareTva(valoareTva);
                        art.setValoare(valoare);
                        art.setCota_tva(cotaTva.intValue());
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    if ( tdrId > 0 )
                        TranzactieDetaliuReala.deleteById(tdrId);

                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
            }

            modelTranz.setStatus("v");
            int oldTrId = modelTranz.getId();
            saveWithStock(lista, modelTranz);

            // The new reversal's id is taken as the largest rowid in tranzactii, which is the row
            // saveWithStock inserted last.
            int newTrId = getLastTranzactieId();

            String sql;

            sql = "UPDATE avize_nir SET " +
                  "   tranzactie_id = ? " +
                  "WHERE tranzactie_id = ? ";
            DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

            sql = "UPDATE legaturi_nir_documente_achizitii_plati SET " +
                  "   nir_id = ? " +
                  "WHERE nir_id = ? ";
            DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});

            sql = "UPDATE transfer_aviz_nir SET " +
                  "   tranzactie_id = ? " +
                  "WHERE tranzactie_id = ? ";
            DBAccess.fetchUidWithParams(sql, new Object[] {Integer.valueOf(newTrId), Integer.valueOf(oldTrId)});
        }
        else if ( !tipDoc.equals("BT") &&
                  !tipDoc.equals("BCOB") &&
                  !tipDoc.equals("PVPP") ) {
            // A PVMP is rebuilt in place: the same price changes are written again under a new
            // header.
            if (tipDoc.equals("PVMP")) {
                Tranzactie tranzactie = modelTranz;
                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                if ( gestiunePredId == 0 && gestiunePrimId == 0 )
                    throw new StocException("Eroare gestiune modificare pret");

                String query = "SELECT " +
                               "   td.tranzactie_detaliu_id, " +
                               "   tdr.tranzactie_detaliu_r_id, " +
                               "   td.articol_id, " +
                               "   td.articol_denumire, " +
                               "   td.articol_um, " +
                               "   td.articol_cod, " +
                               "   td.pret_vanzare, " +
                               "   mp.pret_vechi, " +
                               "   mp.pret_nou, " +
                               "   mp.tva_id_vechi, " +
                               "   mp.tva_id_nou, " +
                               "   mp.cantitate AS cant " +
                               "FROM tranzactii AS t " +
                               "INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                               "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
                               "LEFT JOIN modificari_pret AS mp ON(mp.tranzactie_detaliu_id = td.tranzactie_detaliu_id) " +
                               "WHERE t.tranzactie_id = ? ";
                // The query is opened before the header is deleted, and rows are read from it
                // afterwards.
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {Integer.valueOf(tranzactieId)});

                // sterge tranzactie
                deleteById(tranzactieId);

                // insereaza o noua tranzactie in care se copiaza articolele documentului original
                tranzactie.setStatus("v");
                // Id -1 makes saveTranzactie insert a new header row, and its key is read back
                // with Common.getLastInsertId.
                tranzactie.setId(-1);
                saveTranzactie(tranzactie);
                int newTranzactieId = Common.getLastInsertId();

                int articolId;
                BigDecimal pretCurent;
                BigDecimal pretNou;
                while (rs.next()) {
                    TranzactieDetaliu.deleteById(rs.getInt("tranzactie_detaliu_id"));
                    TranzactieDetaliuReala.deleteById(rs.getInt("tranzactie_detaliu_r_id"));

                    String articolDenumire = rs.getString("articol_denumire");
                    String articolCod = rs.getString("articol_cod");
                    articolId = rs.getInt("articol_id");
                    boolean isForStorno = isStornoRelated;
                    BigDecimal cantitate = rs.getBigDecimal("cant");
                    TranzactieDetaliu td = new TranzactieDetaliu(-1, newTranzactieId, articolId,
                            BigDecimal.valueOf(1), BigDecimal.ZERO, 0, 0, 0, 0, articolDenumire,
                            rs.getString("articol_um"), articolCod, false,
                            BigDecimal.ZERO, 0);
                    TranzactieDetaliu.insertOrReplace(td);
                    int newTranzactieDetaliuId = Common.getLastInsertId();
                    if (newTranzactieDetaliuId == 0) {
                        throw new StocException("Eroare la introducerea articolului " + articolDenumire +
                                                (articolCod != null && !"".equals(articolCod) ? " (" +
                                                 articolCod + ")" : "") + "!");
                    }
                    td.setId(newTranzactieDetaliuId);

                    pretCurent = rs.getBigDecimal("pret_vanzare");
                    pretNou = rs.getBigDecimal("pret_nou");
                    int gid = gestiunePredId > 0 ? gestiunePredId : gestiunePrimId;
                    // For a storno-related activation the old and new price swap roles: the stored
                    // old price becomes the current one and the stored selling price becomes the
                    // new one.
                    if ( isForStorno ) {
                        pretCurent = rs.getBigDecimal("pret_vechi");
                        pretNou = rs.getBigDecimal("pret_vanzare");
                    }

                    // The change percentage is new × 100 / current − 100, rounded to the precision
                    // first. Going from 10.00 to 12.00 gives 120.00 − 100 = 20.00.
                    BigDecimal procent = pretNou.multiply(BigDecimal.valueOf(100)).divide(pretCurent,
                        MathContext.DECIMAL32);
                    procent = procent.setScale(precizie, RoundingMode.HALF_UP);
                    procent = procent.subtract(BigDecimal.valueOf(100));

                    int tvaIdVechi = rs.getInt("tva_id_vechi");
                    int tvaIdNou = rs.getInt("tva_id_nou");
                    ModificarePret mP = new ModificarePret(articolId, BigDecimal.ZERO, procent,
                            pretCurent, pretNou, -1, tvaIdVechi, tvaIdNou);

                    // Storno-related lines use the quantity stored with the change; others use
                    // current stock, and the reale row again holds (new − old) × quantity.
                    BigDecimal cantInStoc = isForStorno ? cantitate : StocArticol.sumCantitate(gid, articolId);
                    BigDecimal valModPret = mP.getPretNou().subtract(mP.getPretVechi()).multiply(cantInStoc,
                        MathContext.DECIMAL32);
                    valModPret = valModPret.setScale(precizie, RoundingMode.HALF_UP);
                    mP.setCantitate(cantInStoc);
                    mP.setTranzactieDetaliuId(newTranzactieDetaliuId);
                    TranzactieDetaliuReala tdr =
                            new TranzactieDetaliuReala(0, newTranzactieDetaliuId,
                                                       BigDecimal.ONE,
                                                       BigDecimal.ZERO,
                                                       BigDecimal.ZERO,
                                                       tranzactie.getData(),
                                                       BigDecimal.ONE,
                                                       BigDecimal.ZERO,
                                                       BigDecimal.ZERO,
                                                       valModPret,
                                                       BigDecimal.ZERO);
                    TranzactieDetaliuReala.insert(tdr);

                    if (gid > 0) {
                        mP.setTranzactieId(newTranzactieId);
                        mP.insertModificare();
                        TranzactieDetaliu.updatePretVanzare(articolId, mP.getPretNou(), gid);
                    }
                }

                rs.close();
            }
            else if (tipDoc.equals("INV")) {
                // An inventory is activated only if its stored book quantities still equal book
                // stock on its date. Otherwise movements in between would be counted twice.
                int tranzactieId = modelTranz.getId();
                int precizie = modelTranz.getPrecizie();
                int gPrimId = modelTranz.getPrimitorGestiuneId();

                java.util.Date inventarDate = Inventar.getLastInventarDate(gPrimId, tranzactieId);
                if ( Inventar.hasOtherTransactions(inventarDate, data, gPrimId, tranzactieId) ) {
                    throw new StocException("Exista documente suspendate emise anterior acestui inventar!");
                }

                HashMap<Integer, BigDecimal> newCants = new HashMap<Integer, BigDecimal> ();

                // Book stock per article in this gestiune up to the inventory date, used as the
                // reference for the stored quantities.
                String query = "SELECT vt.articol_id, vt.articol, vt.cod_produs, vt.um, IFNULL(SUM(cantitate), 0) AS cantitate, vt.pret_cu_adaos AS pret_cu_adaos " +
                               "FROM (" +
                               StocArticol.buildStocQuery(" AND (t.predator_gestiune_id = ? OR t.primitor_gestiune_id = ?) and date(t.data) <= ?") + ") AS vt " +
                               "GROUP BY vt.articol_id " +
                               "ORDER BY vt.articol asc";
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {Integer.valueOf(gPrimId), Integer.valueOf(gPrimId), Common.isoDateFormat.format(data)});
                while (rs.next()) {
                    int articolId = rs.getInt("articol_id");
                    BigDecimal cantScripticaLaData = rs.getBigDecimal("cantitate");
                    newCants.put(Integer.valueOf(articolId), cantScripticaLaData);
                }
                rs.close();

                ArrayList<Articol> lista = new ArrayList<Articol> ();

                query = "SELECT " +
                        "   td.articol_id, " +
                        "   sum(tdr.cantitate_conform_doc) AS cant_scriptica, " +
                        "   sum(tdr.cantitate) AS cant_faptica, " +
                        "   td.articol_denumire, " +
                        "   td.articol_cod, " +
                        "   td.articol_um, " +
                        "   g.denumire AS gestiune, " +
                        "   a.tva_id, " +
                        "   ctva.procent AS proc_tva, " +
                        "   td.pret_vanzare " +
                        "FROM tranzactii AS t " +
                        "LEFT JOIN tranzactii_detalii AS td ON ( td.tranzactie_id = t.tranzactie_id ) " +
                        "LEFT JOIN tranzactii_detalii_reale AS tdr ON ( td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id ) " +
                        "LEFT JOIN gestiuni AS g ON(g.gestiune_id = t.primitor_gestiune_id) " +
                        "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) " +
                        "LEFT JOIN cote_tva AS ctva ON(ctva.tva_id = td.tva_id) " +
                        "WHERE t.tranzactie_id = ? " +
                        "GROUP BY td.articol_id ";
                rs = DBAccess.queryRowsWithParams(query, new Object[] {Integer.valueOf(tranzactieId)});

                while (rs.next()) {
                    int articolId = rs.getInt("articol_id");
                    BigDecimal cantScriptica = rs.getBigDecimal("cant_scriptica");
                    cantScriptica = cantScriptica.setScale(precizie, RoundingMode.HALF_UP);

                    // verifica ca cantitatea scriptica sa fie corecta
                    // daca nu, atunci nu se poate activa doc, trebuie reeditat
                    BigDecimal cantScripticaCrt = newCants.get(articolId);
                    // An article with no stock row counts as zero book stock, so any non-zero
                    // stored book quantity for it blocks activation.
                    if (cantScripticaCrt == null) {
                        cantScripticaCrt = BigDecimal.ZERO;
                    }
                    if (cantScriptica.compareTo(cantScripticaCrt) != 0) {
                        rs.close();
                        throw new StocException("Cantitatea scriptica este diferita fata de cea de pe document.\n" +
                                                "Documentul poate fi activat doar prin editare.");
                    }

                    // The counted quantity is rebuilt as the sum of adjustments plus book stock:
                    // book 10 with adjustments of -3 gives a count of 7.
                    BigDecimal cantFaptica = rs.getBigDecimal("cant_faptica");
                    cantFaptica = cantFaptica.add(cantScriptica);
                    cantFaptica = cantFaptica.setScale(precizie, RoundingMode.HALF_UP);
                    Articol art = new Articol(articolId, rs.getString("articol_denumire"), rs.getString("articol_cod"),
                                              rs.getString("articol_um"), cantScriptica, cantFaptica);
                    art.setGestiunePrimitoare(rs.getString("gestiune"));
                    art.setTva_id(rs.getInt("tva_id"));
                    art.setCota_tva(rs.getInt("proc_tva"));
                    BigDecimal pretVanzare = rs.getBigDecimal("pret_vanzare");
                    pretVanzare = pretVanzare.setScale(precizie, RoundingMode.HALF_UP);
                    art.setPretCuAdaos(pretVanzare);
                    lista.add(art);
                }
                rs.close();

                // sterge inventar curent
                delete(modelTranz);

                // The old inventory is removed by delete, and createInventoryDocuments writes it
                // again from the rebuilt counts, re-running its checks.
                createInventoryDocuments(lista, modelTranz);
            }
            else {
                throw new StocException("Documentul nu poate fi activat.");
            }
        }
        else {
            // BT, BCOB, PVPP and any other remaining types: each stored row is rebuilt and saved
            // on its own. This works because saveArticole skips the duplicate check for BT, BCOB
            // and PVPP.
            ArrayList<Articol> lista = new ArrayList<Articol> ();

            for (Tranzactie tranzactie : findBySerieIdNrDocAsc(modelTranz.getSerieId(), modelTranz.getNrDoc(), modelTranz.getTipDoc())) {
                if ( tranzactie == null ) {
                    throw new StocException("Documentul pentru stoc nu a fost gasit!");
                }

                int tranzactieId = tranzactie.getId();
                int precizie = tranzactie.getPrecizie();
                data = tranzactie.getData();
                tipDoc = tranzactie.getTipDoc();
                tipOperatie = tranzactie.getTipOperatie();
                int gestiunePredId = tranzactie.getPredatorGestiuneId();
                int gestiunePrimId = tranzactie.getPrimitorGestiuneId();

                Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(tranzactieId);

                for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
                    TranzactieDetaliu td = it.next();

                    BigDecimal cantitate = BigDecimal.ZERO;
                    BigDecimal pret = BigDecimal.ZERO;
                    BigDecimal cantitateConformDoc = BigDecimal.ZERO;

                    String sql =
                            "SELECT " +
                            "   sum(cantitate) AS cantitate, " +
                            "   pret_iesire, " +
                            "   adaos_procent, " +
                            "   pret_cu_adaos, " +
                            "   sum(cantitate_conform_doc) AS cantitate_conform_doc " +
                            "FROM tranzactii_detalii_reale " +
                            "WHERE tranzactie_detaliu_id = ? " +
                            "GROUP BY pret_iesire, adaos_procent, pret_cu_adaos ";
                    ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[] {Integer.valueOf(td.getId())});
                    int count = 0;
                    while (rs.next()) {
                        cantitate = rs.getBigDecimal("cantitate");
                        pret = rs.getBigDecimal("pret_iesire");
                        cantitateConformDoc = rs.getBigDecimal("cantitate_conform_doc");
                        count++;
                    }

                    if ( count != 1 ) {
                        throw new StocException("Articolul " + td.getArticolDenumire() +
                                                " are mai multe preturi de vanzare!");
                    }
                    else {
                        rs.close();
                    }

                    int stornoId = -1;
                    char insert = 'n';
                    char cuTva = 'n';
                    BigDecimal valoareTva = BigDecimal.ZERO;

                    // No VAT is computed here; the value is quantity × exit price.
                    BigDecimal valoare = cantitate.multiply(pret);
                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                    Articol art = new Articol(td.getArticolDenumire(), td.getArticolUm(), "", "",
                                              "RO", "RON", cuTva, td.getTvaId(), stornoId,
                                              pret, cantitate, valoare, valoareTva, insert, "articol",
                                              -1, BigDecimal.ZERO);

                    art.setAvizArticolId(td.getAaId());
                    art.setFaId(td.getFaId());
                    art.setCod(td.getArticolCod());
                    art.setCantitateConfDoc(cantitateConformDoc);

                    art.setDontSave(true);
                    art.setIsServiciu(td.isIsServiciu());

                    int articolId = td.getArticolId();
                    art.setArticol_id(articolId);

                    if (tipOperatie.equals("I")) {
                        Gestiune gestPrim = Gestiune.get(gestiunePrimId);
                        art.setGestiunePredatoare(null);
                        art.setGestiunePrimitoare(gestPrim.getDenumire());
                    }
                    else {
                        Gestiune gestPred = Gestiune.get(gestiunePredId);
                        art.setGestiunePredatoare(gestPred.getDenumire());
                        art.setGestiunePrimitoare(null);
                    }

                    lista.add(art);

                    if ( checkArticole.get(tranzactie) == null ) {
                        ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                        tdList.add(td);
                        checkArticole.put(tranzactie, tdList);
                    }
                    else
                        checkArticole.get(tranzactie).add(td);

                    TranzactieDetaliuReala.deleteByTranzactieDetaliuId(td.getId());
                    TranzactieDetaliu.deleteById(td.getId());
                }

                deleteById(tranzactieId);
                // The other side is cleared so the saved row moves stock in one direction only.
                if (tipOperatie.equals("I")) {
                    tranzactie.setPredatorGestiuneId(0);
                }
                else {
                    tranzactie.setPrimitorGestiuneId(0);
                }
                tranzactie.setStatus("v");
                // Each row gets its own saveArticole call, and the list is emptied before the next
                // row.
                saveArticole(lista, tranzactie, true);
                lista.clear();
            }
        }

        // Details still found under the model's id are added to the final check, together with all
        // rows read above.
        Vector<TranzactieDetaliu> tds = TranzactieDetaliu.getTranzactii(modelTranz.getId());
        for (Iterator<TranzactieDetaliu> it = tds.iterator(); it.hasNext(); ) {
            TranzactieDetaliu td = it.next();
            if ( checkArticole.get(modelTranz) == null ) {
                ArrayList<TranzactieDetaliu> tdList = new ArrayList<TranzactieDetaliu>();
                tdList.add(td);
                checkArticole.put(modelTranz, tdList);
            }
            else
                checkArticole.get(modelTranz).add(td);
        }

        checkNegativeStock(checkArticole);

        // inregistreaza acest tranzactie ca fiind activata
        String sql = "INSERT OR IGNORE INTO doc_activate" +
                       "(tip_doc, serie_id, numar, old_tr_id) " +
                        "VALUES (?, ?, ?, ?)";
        // INSERT OR IGNORE records each document and old id only once, even when it is activated
        // again.
        DBAccess.fetchUidWithParams(sql, new Object[] {modelTranz.getTipDoc(), Integer.valueOf(modelTranz.getSerieId()), modelTranz.getNrDoc(),
                Integer.valueOf(oldId)});
    }

    /*
     * Această metodă nu face validare, ci doar efectiv șterge tranzactiile cu aceeasi serie, tip si numar de document,
     * impreuna cu detaliile lor, fără să refacă stocurile. ATENTIE!
     */
    public static final void deleteTranzactie(Tranzactie modelTranz) throws SQLException, StocException {

        // Reale rows are deleted first, then details, then headers. The first two deletions find
        // their rows through the headers, so removing the headers earlier would leave orphans.
        DBAccess.fetchUidWithParams("DELETE FROM tranzactii_detalii_reale WHERE tranzactie_detaliu_id IN (SELECT tranzactie_detaliu_id FROM tranzactii_detalii WHERE tranzactie_id IN (SELECT tranzactie_id FROM tranzactii WHERE serie_id = ? AND tip_doc = ? AND nr_doc = ? ) )", new Object[] {modelTranz.getSerieId(), modelTranz.getTipDoc(), modelTranz.getNrDoc()});
        DBAccess.fetchUidWithParams("DELETE FROM tranzactii_detalii WHERE tranzactie_id IN (SELECT tranzactie_id FROM tranzactii WHERE serie_id = ? AND tip_doc = ? AND nr_doc = ? ) ", new Object[] {modelTranz.getSerieId(), modelTranz.getTipDoc(), modelTranz.getNrDoc()});
        DBAccess.fetchUidWithParams("DELETE FROM tranzactii WHERE serie_id = ? AND tip_doc = ? AND nr_doc = ? ", new Object[] {modelTranz.getSerieId(), modelTranz.getTipDoc(), modelTranz.getNrDoc()});
    }

    /**
     * Looks up the row to learn its document and then deletes every row of that document, not only
     * this one.
     */
    public static final void deleteTranzactieById(int tranzactieId) throws SQLException, StocException {
        deleteTranzactie(get(tranzactieId));
    }

    /**
     * Returns true only for status 's'; a missing row gives false.
     */
    public static boolean isTranzactieSuspendata(int tranzactieId) throws SQLException, StocException{

        boolean res = false;

        ResultSet rs =
                DBAccess.queryRowsWithParams("SELECT status FROM tranzactii WHERE tranzactie_id = ?", new Object[] { tranzactieId } );

        if ( rs.next() ) {
            res = rs.getString("status").equals("s");
        }

        rs.close();

        return res;
    }

    /**
     * Returns the id of the row with the largest rowid, or -1 when the table is empty.
     */
    public static int getLastTranzactieId() {

        return (Integer) DBAccess.queryWithHandler("SELECT tranzactie_id AS id FROM tranzactii ORDER BY rowid DESC LIMIT 1", new Object[] {}, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet rs) throws SQLException {
                int id = -1;
                if (rs.next()) {
                    id = rs.getInt("id");
                }
                rs.close();
                return id;
            }
        } );

    }

    /**
     * Returns series plus number of the suspended document with the lowest id that touches the
     * gestiune on either side, or an empty string when there is none. A NULL series makes SQLite's
     * || yield NULL, and null is then returned.
     */
    public static String getNextSuspendedDoc(int gestiuneId) throws SQLException {

        String q = "SELECT serie || nr_doc AS document FROM tranzactii WHERE (predator_gestiune_id = ? OR primitor_gestiune_id = ?) AND status='s' ORDER BY tranzactie_id LIMIT 1 ";

        ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] { gestiuneId, gestiuneId } );

        String nextDoc = "";

        if ( rs.next() ) {
            nextDoc = rs.getString("document");
        }

        rs.close();

        return nextDoc;
    }

}
