/*
 * Models a purchase document and stores it in the documente_achizitii table, keeping each amount
 * both in the document currency and as a RON value. The document carries a copy of its supplier's
 * fields, an optional details row and a list of payments. Callers usually build one with the full
 * constructor, or load it with getDocument. saveWithPayments then writes the document, its
 * details, a journal entry, at most one payment with its links and cash operation, and its NIR
 * links, in that order. The static helpers read single columns, supplier data, NIR links and
 * recomputed totals by document id.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.DefaultTableModel;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

public class DocumentAchizitie {

    /**
     * Database key of the document; zero or negative means not yet stored, which makes save insert
     * a new row instead of updating.
     */
    private int documentId;
    private int termenPlata;
    private int cotaTVA;
    private int cotaTVAId;
    /**
     * Number of decimals used when rounding the RON values and the loaded amounts; it defaults to
     * 2 for instances made with the empty constructor.
     */
    private int precizie = 2;
    private String serieNumar;
    private String moneda;
    private String codLimba;
    private String explicatie;
    private String operatiune;
    private String tipPlati;
    /**
     * The three plain amounts are in the document currency (moneda); the three v-prefixed amounts
     * below hold the same values in RON.
     */
    private BigDecimal valoareTotala;
    private BigDecimal valoare;
    private BigDecimal valoareTVA;
    private BigDecimal vValoareTotala;
    private BigDecimal vValoare;
    private BigDecimal vValoareTVA;
    /**
     * Rate used to turn document-currency amounts into RON; it is ignored when moneda is "RON".
     */
    private BigDecimal cursSchimb;
    private char anulata;
    private char platita;
    /**
     * Read as a single character; saveWithPayments gives 's' its own sign handling when it caps
     * the payment amount.
     */
    private char tipDocument;
    private String dataEmiterii;
    private String dataScadentei;
    private Furnizor furnizor;
    private DocumentAchizitieDetaliu docDetalii;
    /**
     * Starts as an empty list, so addPlata works on a new object; getDocument replaces it with the
     * stored payments.
     */
    private ArrayList<IncasarePlata> plati = new ArrayList<>();
    ArrayList<Integer> nirIds = new ArrayList<>();

    public DocumentAchizitie() {
    }

    /**
     * Builds a new, unsaved document (id 0) and derives the three RON values from the given
     * amounts and the exchange rate.
     */
    public DocumentAchizitie(String numar, BigDecimal val_totala, BigDecimal val, BigDecimal val_TVA, int cota, int cota_id,
            String mon, Furnizor f, char anulat, String data, String data_scadent, String mentiuni, String nume_operatiune, String tip_plati, char tip_doc, BigDecimal curs,
            int precizie) {

        documentId = 0;

        termenPlata = 0;
        cursSchimb = curs;
        this.precizie = precizie;
        serieNumar = numar;
        moneda = mon;
        valoareTotala = val_totala;
        valoare = val;
        valoareTVA = val_TVA;
        // Must follow the assignments of cursSchimb, precizie and moneda above, since convertToRon
        // reads all three; moneda must not be null at this point.
        vValoareTotala = convertToRon(valoareTotala);
        vValoare = convertToRon(valoare);
        vValoareTVA = convertToRon(valoareTVA);
        cotaTVA = cota;
        cotaTVAId = cota_id;
        anulata = anulat;
        dataEmiterii = data;
        dataScadentei = data_scadent;
        furnizor = f;
        explicatie = mentiuni;
        operatiune = nume_operatiune;
        tipPlati = tip_plati;
        tipDocument = tip_doc;
    }

    /**
     * Returns the value unchanged for RON; otherwise multiplies by the rate and rounds half-up to
     * precizie, e.g. 10.00 EUR at 4.9765 with precizie 2 gives 49.7650, which rounds to 49.77.
     */
    public BigDecimal convertToRon(BigDecimal val) {
        return moneda.equals("RON") ? val
                : val.multiply(cursSchimb).setScale(precizie, RoundingMode.HALF_UP);
    }

    /**
     * Inserts the document when it has no id yet and otherwise updates it by id, then syncs the
     * details row. After an insert, documentId holds the new key, so a second call updates the
     * same row.
     */
    public void save() throws SQLException {
        String query = "";
        int r = 1;
        if (r == 1) {
            // The supplier is saved before the document row, because both statements below copy
            // the supplier's id and fields into the document.
            Furnizor.save(furnizor);
            if (documentId <= 0) {
                // The 31 placeholders follow the column list in order; the parameter array below
                // must keep that same order.
                query = "INSERT INTO documente_achizitii "
                        + "(data, data_scadenta, serie_numar, explicatie, "
                        + " precizie, tva_id, nume_operatiune, tip_plati, tip_document, "
                        + " furnizor_id, "
                        + " furnizor_denumire, furnizor_cif, furnizor_reg_com, furnizor_cod, furnizor_adresa, "
                        + "furnizor_localitate, furnizor_judet, furnizor_tara, furnizor_banca, furnizor_iban, "
                        + "furnizor_email, furnizor_telefon, furnizor_contact, "
                        + "valoare, v_valoare, "
                        + "valoare_tva, v_valoare_tva, valoare_totala, v_valoare_totala, moneda, curs) "
                        + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
                DBAccess.fetchUidWithParams(query, new Object[]{dataEmiterii, dataScadentei, serieNumar, explicatie,
                    precizie, cotaTVAId, operatiune,
                    tipPlati, tipDocument, furnizor.getId(), furnizor.getDenumire(), furnizor.getCif(), furnizor.getRegCom(),
                    furnizor.getCodFunizor(), furnizor.getAdresa(), furnizor.getLocalitate(), furnizor.getJudet(), furnizor.getTara(),
                    furnizor.getBanca(), furnizor.getIban(), furnizor.getEmail(), furnizor.getTelefon(),
                    furnizor.getPers_contact(), valoare, vValoare, valoareTVA, vValoareTVA, valoareTotala, vValoareTotala, moneda, cursSchimb});
                // The generated key is read back right after the insert so that the details row
                // below, and callers, can use it.
                documentId = Common.getLastInsertId();
            } else {
                // Same 31 values as the insert, plus the document id as the 32nd parameter for the
                // WHERE clause.
                query = "UPDATE documente_achizitii SET "
                        + "data=?, data_scadenta=?, serie_numar=?, explicatie=?, "
                        + " precizie=?, tva_id=?, nume_operatiune=?, "
                        + "tip_plati=?, tip_document=?, "
                        + "furnizor_id=?, "
                        + " furnizor_denumire=?, furnizor_cif=?, furnizor_reg_com=?, furnizor_cod=?, furnizor_adresa=?, "
                        + "furnizor_localitate=?, furnizor_judet=?, furnizor_tara=?, furnizor_banca=?, furnizor_iban=?, "
                        + "furnizor_email=?, furnizor_telefon=?, furnizor_contact=?, "
                        + "valoare=?, v_valoare=?, "
                        + "valoare_tva=?, v_valoare_tva=?, "
                        + "valoare_totala=?, v_valoare_totala=?, "
                        + "moneda=?, curs=? "
                        + " WHERE document_achizitie_id=?";
                DBAccess.fetchUidWithParams(query, new Object[]{dataEmiterii, dataScadentei, serieNumar, explicatie,
                    precizie, cotaTVAId, operatiune,
                    tipPlati, tipDocument, furnizor.getId(), furnizor.getDenumire(), furnizor.getCif(), furnizor.getRegCom(),
                    furnizor.getCodFunizor(), furnizor.getAdresa(), furnizor.getLocalitate(), furnizor.getJudet(), furnizor.getTara(),
                    furnizor.getBanca(), furnizor.getIban(), furnizor.getEmail(), furnizor.getTelefon(),
                    furnizor.getPers_contact(), valoare, vValoare, valoareTVA, vValoareTVA, valoareTotala, vValoareTotala, moneda, cursSchimb, documentId});
            }
        }

        // With details present, they are linked to this document id and saved; without them, any
        // stored details for the document are deleted.
        if (docDetalii != null) {
            docDetalii.setDocumentAchiziteId(documentId);
            docDetalii.save();
        } else {
            DocumentAchizitieDetaliu.deleteByDocumentId(documentId);
        }
    }

    /**
     * Removes only the document row; details, payments and NIR links are not touched here.
     */
    public static void deleteDocument(int documentId) throws SQLException {
        DBAccess.fetchUidWithParams("DELETE FROM documente_achizitii WHERE "
                + "document_achizitie_id = ?", new Object[]{documentId});
    }

    /**
     * Looks up, through the incasari_facturi link table, the document a payment was recorded
     * against and loads it in full. Returns null when the payment has no link; when several rows
     * match, only the first is used.
     */
    public static DocumentAchizitie getDocumentAchizitie(int plataId) throws Exception {

        String query = "SELECT document_achizitie_id FROM incasari_facturi "
                + "WHERE incasare_id=?";

        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{plataId});

        if (rs.next()) {
            return getDocument(rs.getInt("document_achizitie_id"));
        }
        return null;
    }

    /**
     * Returns the first document whose serie_numar matches exactly, loaded in full, or null when
     * none matches.
     */
    public static DocumentAchizitie findBySerieNumar(String serieNumar) throws Exception {
        String query = "SELECT document_achizitie_id FROM documente_achizitii WHERE serie_numar=?";

        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{serieNumar});

        if (rs.next()) {
            return getDocument(rs.getInt("document_achizitie_id"));
        }
        return null;
    }

    /**
     * Loads one document with its VAT percentage, optional details and payments, using a single
     * query that left-joins the VAT rate and the details table. Throws an Exception when no
     * document has that id.
     */
    public static DocumentAchizitie getDocument(int documentAchizitieId) throws Exception {
        String query = "SELECT documente_achizitii.*, "
                + "IFNULL(cote_tva.procent, 0) AS proc_tva, "
                + "IFNULL(dpd.detaliu_id, 0) AS detaliu_id, "
                + "IFNULL(dpd.document_achizitie_id, 0) AS document_achizitie_id, "
                + "IFNULL(dpd.total_tva_t_inversa, 0) AS total_tva_t_inversa, "
                + "IFNULL(dpd.v_total_tva_t_inversa, 0) AS v_total_tva_t_inversa, "
                + "IFNULL(dpd.total_f_tva_t_inversa, 0) AS total_f_tva_t_inversa, "
                + "IFNULL(dpd.v_total_f_tva_t_inversa, 0) AS v_total_f_tva_t_inversa, "
                + "IFNULL(dpd.total_tva_SDD, 0) AS total_tva_SDD, "
                + "IFNULL(dpd.v_total_tva_SDD, 0) AS v_total_tva_SDD, "
                + "IFNULL(dpd.total_f_tva_SDD, 0) AS total_f_tva_SDD, "
                + "IFNULL(dpd.v_total_f_tva_SDD, 0) AS v_total_f_tva_SDD "
                + "FROM documente_achizitii "
                + "LEFT JOIN cote_tva ON(documente_achizitii.tva_id = cote_tva.tva_id) "
                + "LEFT JOIN documente_achizitii_detalii AS dpd ON(documente_achizitii.document_achizitie_id = dpd.document_achizitie_id) "
                + "WHERE documente_achizitii.document_achizitie_id=?";

        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{documentAchizitieId});

        if (rs.next()) {
            // Read first because every amount below is rounded half-up to this precision.
            int precizie = rs.getInt("precizie");

            DocumentAchizitie doc = new DocumentAchizitie();
            doc.setDocumentId(rs.getInt("document_achizitie_id"));
            doc.setSerieNumar(rs.getString("serie_numar"));
            doc.setDataEmiterii(rs.getString("data"));
            doc.setDataScadentei(rs.getString("data_scadenta"));
            doc.setPrecizie(precizie);
            doc.setCotaTVAId(rs.getInt("tva_id"));
            doc.setCotaTVA(rs.getInt("proc_tva"));
            doc.setOperatiune(rs.getString("nume_operatiune"));
            doc.setExplicatie(rs.getString("explicatie"));
            doc.setTipPlati(rs.getString("tip_plati"));
            // Only the first character of tip_document is kept, matching the char field.
            doc.setTipDocument(rs.getString("tip_document").charAt(0));
            // If any of these columns is SQL NULL, setScale throws and the catch leaves that
            // amount and every later amount in this block unset (null).
            try {
                doc.setValoare(rs.getBigDecimal("valoare").setScale(precizie, RoundingMode.HALF_UP));
                doc.setVValoare(rs.getBigDecimal("v_valoare").setScale(precizie, RoundingMode.HALF_UP));
                doc.setValoareTVA(rs.getBigDecimal("valoare_tva").setScale(precizie, RoundingMode.HALF_UP));
                doc.setVValoareTVA(rs.getBigDecimal("v_valoare_tva").setScale(precizie, RoundingMode.HALF_UP));
                doc.setValoareTotala(rs.getBigDecimal("valoare_totala").setScale(precizie, RoundingMode.HALF_UP));
                doc.setVValoareTotala(rs.getBigDecimal("v_valoare_totala").setScale(precizie, RoundingMode.HALF_UP));
            } catch (Exception e) {
            }

            doc.setMoneda(rs.getString("moneda"));
            doc.setCursSchimb(rs.getBigDecimal("curs"));

            doc.setFurnizor(new Furnizor(rs.getInt("furnizor_id"), rs.getString("furnizor_denumire"), rs.getString("furnizor_cif"),
                    rs.getString("furnizor_reg_com"), rs.getString("furnizor_cod"), rs.getString("furnizor_adresa"),
                    rs.getString("furnizor_localitate"), rs.getString("furnizor_judet"), rs.getString("furnizor_tara"),
                    rs.getString("furnizor_banca"), rs.getString("furnizor_iban"), rs.getString("furnizor_email"),
                    rs.getString("furnizor_contact"), rs.getString("furnizor_telefon"), ""));

            // A detaliu_id of 0 comes from the IFNULL default, meaning no details row was joined,
            // and docDetalii then stays null.
            if (rs.getInt("detaliu_id") > 0) {
                DocumentAchizitieDetaliu docDetalii = new DocumentAchizitieDetaliu();
                docDetalii.setId(rs.getInt("detaliu_id"));
                docDetalii.setDocumentAchiziteId(rs.getInt("document_achizitie_id"));

                // As with the amounts above, a NULL column stops the remaining detail totals from
                // being set.
                try {
                    docDetalii.setTotalTvaSDD(rs.getBigDecimal("total_tva_sdd").setScale(precizie, RoundingMode.HALF_UP));
                    docDetalii.setVTotalTvaSDD(rs.getBigDecimal("v_total_tva_sdd").setScale(precizie, RoundingMode.HALF_UP));
                    docDetalii.setTotalFaraTvaSDD(rs.getBigDecimal("total_f_tva_sdd").setScale(precizie, RoundingMode.HALF_UP));
                    docDetalii.setVTotalFaraTvaSDD(rs.getBigDecimal("v_total_f_tva_sdd").setScale(precizie, RoundingMode.HALF_UP));
                    docDetalii.setTotalTvaTInversa(rs.getBigDecimal("total_tva_t_inversa").setScale(precizie, RoundingMode.HALF_UP));
                    docDetalii.setVTotalTvaTInversa(rs.getBigDecimal("v_total_tva_t_inversa").setScale(precizie, RoundingMode.HALF_UP));
                    docDetalii.setTotalFaraTvaTInversa(rs.getBigDecimal("total_f_tva_t_inversa").setScale(precizie, RoundingMode.HALF_UP));
                    docDetalii.setVTotalFaraTvaTInversa(rs.getBigDecimal("v_total_f_tva_t_inversa").setScale(precizie, RoundingMode.HALF_UP));
                } catch (Exception e) {
                }
                doc.setDocDetalii(docDetalii);
            }
            // Payments are loaded by the requested id, not by the id read from the row.
            doc.setPlati(IncasarePlata.getPlati(documentAchizitieId));
            return doc;
        }

        throw new Exception("Documentul nu a fost gasit");
    }

    /**
     * Saves the document and its related records in a fixed order: document and details, a journal
     * entry, the payment according to how many payments are attached, then any missing NIR links.
     */
    public static void saveWithPayments(DocumentAchizitie dp) throws SQLException, OperatiuneException, Exception {
        int docId = -1;
        // Must be computed before save, because save gives a new document an id and would make
        // every call look like an edit.
        boolean edit = dp.getDocumentId() > 0;

        dp.save();
        docId = dp.getDocumentId();

        String nr = dp.getSerieNumar();
        String td = dp.getOperatiune();
        // The value returned here is not used.
        dp.getTipPlati();

        String msj = "";
        if (edit) {
            msj = "Editare ";
        } else {
            msj = "Emitere ";
        }

        // Records the edit or issue of the document under the logged-in user, with the message
        // prefix chosen above.
        OperatiuneJurnal o = new OperatiuneJurnal(msj + td,
                dp.getSerieNumar(), td, new java.util.Date(),
                Common.getLoggedUser().getUserName(),
                DBAccess.getCurrentLock(DBAccess.getFirmakey()));
        OperatiuneJurnal.insert(o);

        norsatro.db.beans.Operatiune op = null;

        int idPlata = -1;
        int op_id = -1;
        BigDecimal valDocument = BigDecimal.ZERO;

        if (dp.getPlati() != null) {
            ArrayList<IncasarePlata> plati = dp.getPlati();
            // Zero payments removes every payment stored for the document, and exactly one payment
            // replaces the stored ones. With two or more there is no matching case, so stored
            // payments and links stay as they are.
            switch (plati.size()) {
                case 0:
                    IncasarePlata.deletePlatiForDocument(docId);
                    break;
                case 1:
                    IncasarePlata plata = plati.get(0);
                    // For type 's' the payment is negated and the result is raised to the total
                    // when it falls below it. For example, payment 150 with total -100 gives -150,
                    // which becomes -100, while payment 50 gives -50 and stays.
                    if (dp.getTipDocument() == 's') {
                        valDocument = BigDecimal.valueOf(plata.getValoare()).negate();
                        if (valDocument.compareTo(dp.getValoareTotala()) == -1) {
                            valDocument = dp.getValoareTotala();
                        }
                    } else {
                        // For other types the linked amount is capped at the document total, e.g.
                        // payment 150 on total 100 links 100, and payment 60 links 60.
                        valDocument = BigDecimal.valueOf(plata.getValoare());
                        if (dp.getValoareTotala().compareTo(valDocument) == -1) {
                            valDocument = dp.getValoareTotala();
                        }
                    }
                    // Type 'i' reuses an existing payment by its id and only relinks it. Any other
                    // type is first saved as a new or updated payment, and its id comes back from
                    // saveAndGetId.
                    if (plata.getTipIncasarePlata() == 'i') {
                        // sterg toate platile pentru factura
                        IncasarePlata.deletePlatiForDocument(dp.getDocumentId());
                        // sterg link-ul general al facturii cu plata
                        IncasarePlata.deleteDocumentFacturaLinks(docId);
                        // The payment id is taken from the object and not re-saved, so no cash
                        // operation or payment journal entry is written on this branch.
                        idPlata = plata.getIncasare_id();
                        // creez un nou link intre factura-plata actuala
                        IncasarePlata.replaceFacturaLink(0, docId, idPlata, valDocument);
                    } else {
                        // salvez plata legata de factura
                        idPlata = IncasarePlata.saveAndGetId(plata);

                        // sterg platile existente pe document pentru a fi inlocuita cu urmatoarea
                        IncasarePlata.deletePlatiForDocument(dp.getDocumentId());
                        // dupa ce am sters platile pentru document, sterg legaturile facturii
                        IncasarePlata.deleteDocumentFacturaLinks(docId);
                        // The old links are removed before this call, so the document ends with a
                        // single link to this payment for valDocument.
                        IncasarePlata.replaceFacturaLink(0, docId, idPlata, valDocument);
                        //inserez operatiunea pentru plata
                        if ("Chitanta".equals(plata.getTipIncasare()) || "Bon".equals(plata.getTipIncasare())) {
                            // Looks for a cash operation already tied to this payment through
                            // fk_id, so a re-save updates that operation instead of adding a
                            // second one.
                            ResultSet rs = DBAccess.queryRowsWithParams("SELECT * FROM operatiuni_casa WHERE fk_id=? ", new Object[]{idPlata});
                            if (rs.next()) {
                                op_id = rs.getInt("operatiune_id");
                            }
                            rs.close();

                            // An id of 0 is passed when no operation was found; the date comes
                            // from parsing the payment's date in ISO format and throws
                            // ParseException if that format does not match.
                            op = new Operatiune(op_id == -1 ? 0 : op_id, 0, "", "", "", dp.getTipPlati(), plata.getTipIncasare(),
                                    plata.getNumar(), plata.getObservatii(), dp.getMoneda(), BigDecimal.valueOf(plata.getValoare()),
                                    BigDecimal.valueOf(plata.getV_valoare_incasata()), dp.getCursSchimb(),
                                    Common.isoDateFormat.parse(plata.getData_incasare()), idPlata, "");
                            if (op_id == -1) { // id-ul lipseste - operatiunea nu exista in casa
                                Operatiune.insert(op);
                            } else {
                                Operatiune.update(op);
                            }
                        }
                        nr = dp.getSerieNumar();
                        td = plata.getTipIncasare(); // tip plata, chitanta sau bon
                        dp.getOperatiune();
                        // Logs the payment separately, with the payment's own number and type, and
                        // ties the entry to the payment through the draft id.
                        o = new OperatiuneJurnal(msj + "plata (" + dp.getSerieNumar() + ") ",
                                plata.getNumar(), td, new java.util.Date(),
                                Common.getLoggedUser().getUserName(),
                                DBAccess.getCurrentLock(DBAccess.getFirmakey()));
                        // logging
                        o.setDraftId(idPlata);
                        OperatiuneJurnal.insert(o);
                    }
                    break;
            }
        }
        // Only links that are not stored yet are inserted, so repeated saves never duplicate a
        // document-NIR pair. Links missing from the list are not removed.
        ArrayList<Integer> nirIds = dp.getNirIds();
        if (nirIds != null) {
            for (Integer nirId : nirIds) {
                ResultSet rs = DBAccess.queryRowsWithParams("SELECT * FROM legaturi_nir_documente_achizitii_plati WHERE document_achizitie_id=? AND nir_id=?", new Object[]{docId, nirId});
                if (!rs.next()) {
                    DBAccess.fetchUidWithParams("INSERT INTO legaturi_nir_documente_achizitii_plati (document_achizitie_id, nir_id) VALUES (?, ?)",
                            new Object[]{docId, nirId});
                }
                rs.close();
            }
        }
    }

    /**
     * Returns the series and number for a document id, or an empty string when no row matches or
     * the query fails.
     */
    public static String getSerieNumar(int documentAchizitieId) {
        try {
            String query = "SELECT serie_numar FROM documente_achizitii WHERE document_achizitie_id = ?";
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{documentAchizitieId});
            if (!rs.next()) {
                return "";
            }
            return rs.getString("serie_numar");
        } catch (SQLException e) {
            return "";
        }
    }

    /**
     * Returns the supplier id stored on the document, throwing an Exception both when the row is
     * missing and when the query fails.
     */
    public static int getFurnizorId(int documentAchizitieId) throws Exception {
        try {
            String query = "SELECT furnizor_id FROM documente_achizitii WHERE "
                    + "document_achizitie_id = ?";
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{documentAchizitieId});
            if (rs.next()) {
                return rs.getInt("furnizor_id");
            }
        } catch (SQLException e) {
            // Ignore
        }
        throw new Exception("Factura nu a fost gasita");
    }

    /**
     * Rebuilds the supplier from the copy stored on the document row, not from the supplier table,
     * so it reflects the supplier data as of the last save. Throws when the row is missing or the
     * query fails.
     */
    public static Furnizor getFurnizor(int documentAchizitieId) throws Exception {
        try {
            String query = "SELECT * FROM documente_achizitii WHERE "
                    + "document_achizitie_id = ?";
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{documentAchizitieId});
            if (rs.next()) {
                return new Furnizor(rs.getInt("furnizor_id"), rs.getString("furnizor_denumire"), rs.getString("furnizor_cif"),
                        rs.getString("furnizor_reg_com"), rs.getString("furnizor_cod"), rs.getString("furnizor_adresa"),
                        rs.getString("furnizor_localitate"), rs.getString("furnizor_judet"), rs.getString("furnizor_tara"),
                        rs.getString("furnizor_banca"), rs.getString("furnizor_iban"), rs.getString("furnizor_email"),
                        rs.getString("furnizor_contact"), rs.getString("furnizor_telefon"), "n", "", 'n', "", 0, "", "");
            }
        } catch (SQLException e) {
            // Ignore
        }
        throw new Exception("Factura nu a fost gasita");
    }

    /**
     * Returns two RON amounts: first the document's stored total, then a recomputed total from the
     * linked NIR lines. The second is the sum of quantity times entry price plus VAT, e.g. 2 units
     * at 10 with 19% VAT gives 20 + 3.8 = 23.8.
     */
    public static BigDecimal[] getValoari(int documentAchizitieId) {
        try {
            // The chain of left joins keeps the document row even with no NIR links, in which case
            // the sums are NULL.
            String query = "SELECT da.v_valoare_totala AS v_valoare_totala, "
                    + "SUM(tdr.cantitate * tdr.pret_intrare) AS valoare, "
                    + "SUM(tdr.cantitate * tdr.pret_intrare * (0.0000 + ifnull(tva.procent, 0)) / 100) AS valoare_tva "
                    + "FROM documente_achizitii AS da "
                    + "LEFT JOIN legaturi_nir_documente_achizitii_plati AS leg ON (da.document_achizitie_id = leg.document_achizitie_id) "
                    + "LEFT JOIN tranzactii AS t ON(t.tranzactie_id = leg.nir_id) "
                    + "LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) "
                    + "LEFT JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "
                    + "LEFT JOIN cote_tva AS tva ON(td.tva_id = tva.tva_id) "
                    + "WHERE da.document_achizitie_id = ?";
            ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{documentAchizitieId});
            if (rs.next()) {
                // getDouble yields 0 for SQL NULL, so a document without linked lines returns a
                // second value of 0.
                BigDecimal valoareFact = BigDecimal.valueOf(rs.getDouble("v_valoare_totala"));
                BigDecimal valoare = BigDecimal.valueOf(rs.getDouble("valoare"));
                BigDecimal valoareTva = BigDecimal.valueOf(rs.getDouble("valoare_tva"));
                return new BigDecimal[]{valoareFact, valoare.add(valoareTva)};
            }
        } catch (SQLException e) {
            // Ignore
        }
        // Reached when no row matches or the query fails, so callers always get a two-element
        // array.
        return new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO};
    }

    /**
     * Builds a five-column table of the payments (date, type, number, amount, remarks) as strings.
     * With a null or empty list it returns a model with the column names and no rows.
     */
    public DefaultTableModel getPlatiTable() {
        ArrayList lrow = new ArrayList();
        ArrayList<ArrayList> table = new ArrayList<ArrayList>();
        // A null list gives -1, so the loop below does not run.
        int size = plati != null ? plati.size() : -1;

        for (int i = 0; i < size; i++) {
            IncasarePlata p = plati.get(i);
            if (p != null) {
                lrow = new ArrayList();
                try {
                    lrow.add(Common.dateFormat.format(Common.isoDateFormat.parse(p.getData_incasare())));
                } catch (ParseException ex) {
                    Logger.getLogger(DocumentAchizitie.class.getName()).log(Level.SEVERE, null, ex);
                }
                lrow.add(p.getTipIncasare());
                // For type 'i' with chitanta 'y', the series is prefixed to the number; otherwise
                // the number is shown alone.
                lrow.add((p.getTipIncasarePlata() == 'i') && (p.getChitanta() == 'y') ? p.getSerie() + p.getNumar() : p.getNumar());
                BigDecimal val = BigDecimal.valueOf(p.getValoare());
                // The RON equivalent uses each payment's own rate, not the document's, and is
                // rounded to the document's precision, e.g. 12.35 at 4.97 gives 61.3795, which
                // rounds to 61.38.
                BigDecimal valoareRon = val.multiply(BigDecimal.valueOf(p.getCurs()));
                // rotunjire la precizia documentului
                valoareRon = valoareRon.setScale(precizie, RoundingMode.HALF_UP);

                // Non-RON amounts carry an inline style tag with the currency and the RON value on
                // a new line, for the report that renders this table; RON amounts are plain text.
                lrow.add(moneda.equals("RON") ? val.toString() : val + "<style pdfFontName='arial.ttf' size='7'> " + moneda + "\n(" + valoareRon + " RON)</style>");
                lrow.add(p.getObservatii() != null ? p.getObservatii() : "");
                table.add(lrow);
            }
        }

        // The column count comes from the first row, and each row is copied cell by cell into the
        // string array the model needs.
        int cols = table.size() > 0 ? table.get(0).size() : 0;
        int rows = table.size();
        String[] columnNames = {"DATA", "TIP_PLATA", "SERIE_NUMAR", "VALOARE", "OBSERVATII"};
        String[][] data = new String[rows][cols];

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                data[i][j] = String.valueOf(table.get(i).get(j));
            }
        }

        return new DefaultTableModel(data, columnNames);
    }

    /**
     * Builds the VAT label for reports from the two-element result for cotaTVAId. A second element
     * containing "Inversa" is shown alone, a first element of "0" gives "0%  " followed by the
     * second, and any other gives the first followed by "%". Any exception yields an empty string.
     */
    public String getDenumireCotaJasper() {
        try {
            String[] lcota = Common.getDenumireProcentCotaTva(cotaTVAId);
            String textCota = lcota[1].contains("Inversa") ? lcota[1] : lcota[0].equals("0") ? lcota[0] + "%  " + lcota[1] : lcota[0] + "%";
            return textCota;
        } catch (Exception e) {
            return "";
        }
    }

    public int getDocumentId() {
        return documentId;
    }

    public void setDocumentId(int documentAchizitieId) {
        this.documentId = documentAchizitieId;
    }

    public String getSerieNumar() {
        return serieNumar;
    }

    public void setSerieNumar(String numar) {
        this.serieNumar = numar;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getCodLimba() {
        return codLimba;
    }

    public void setCodLimba(String codLimba) {
        this.codLimba = codLimba;
    }

    public String getExplicatie() {
        return explicatie;
    }

    public void setExplicatie(String mentiuni) {
        this.explicatie = mentiuni;
    }

    public String getOperatiune() {
        return operatiune;
    }

    public void setOperatiune(String operatiune) {
        this.operatiune = operatiune;
    }

    public String getTipPlati() {
        return tipPlati;
    }

    public void setTipPlati(String tipPlati) {
        this.tipPlati = tipPlati;
    }

    public BigDecimal getValoareTotala() {
        return valoareTotala;
    }

    public void setValoareTotala(BigDecimal valoareTotala) {
        this.valoareTotala = valoareTotala;
    }

    public BigDecimal getValoare() {
        return valoare;
    }

    public void setValoare(BigDecimal valoare) {
        this.valoare = valoare;
    }

    public BigDecimal getValoareTVA() {
        return valoareTVA;
    }

    public void setValoareTVA(BigDecimal valoareTVA) {
        this.valoareTVA = valoareTVA;
    }

    public BigDecimal getVValoareTotala() {
        return vValoareTotala;
    }

    public void setVValoareTotala(BigDecimal valoare) {
        this.vValoareTotala = valoare;
    }

    public BigDecimal getVValoare() {
        return vValoare;
    }

    public void setVValoare(BigDecimal valoare) {
        this.vValoare = valoare;
    }

    public BigDecimal getVValoareTVA() {
        return vValoareTVA;
    }

    public void setVValoareTVA(BigDecimal valoare) {
        this.vValoareTVA = valoare;
    }

    public BigDecimal getCursSchimb() {
        return cursSchimb;
    }

    public void setCursSchimb(BigDecimal cursSchimb) {
        this.cursSchimb = cursSchimb;
    }

    public int getCotaTVA() {
        return cotaTVA;
    }

    public void setCotaTVA(int cotaTVA) {
        this.cotaTVA = cotaTVA;
    }

    public int getCotaTVAId() {
        return cotaTVAId;
    }

    public void setCotaTVAId(int cotaId) {
        this.cotaTVAId = cotaId;
    }

    public int getTermenPlata() {
        return termenPlata;
    }

    public void setTermenPlata(int termenPlata) {
        this.termenPlata = termenPlata;
    }

    public char getPlatita() {
        return platita;
    }

    public void setPlatita(char platita) {
        this.platita = platita;
    }

    public char getAnulata() {
        return anulata;
    }

    public void setAnulata(char anulata) {
        this.anulata = anulata;
    }

    public String getDataEmiterii() {
        return dataEmiterii;
    }

    public void setDataEmiterii(String data_emiterii) {
        this.dataEmiterii = data_emiterii;
    }

    public String getDataScadentei() {
        return dataScadentei;
    }

    public void setDataScadentei(String data_scadentei) {
        this.dataScadentei = data_scadentei;
    }

    public Furnizor getFurnizor() {
        return furnizor;
    }

    public void setFurnizor(Furnizor fur) {
        this.furnizor = fur;
    }

    public DocumentAchizitieDetaliu getDocDetalii() {
        return docDetalii;
    }

    public void setDocDetalii(DocumentAchizitieDetaliu docDetalii) {
        this.docDetalii = docDetalii;
    }

    /**
     * Returns the details row id, or -1 when no details are attached.
     */
    public int getDetaluiId() {
        return docDetalii != null ? docDetalii.getId() : -1;
    }

    public ArrayList<IncasarePlata> getPlati() {
        return plati;
    }

    public void setPlati(ArrayList<IncasarePlata> plati) {
        this.plati = plati;
    }

    /**
     * Works on the current list, so it throws NullPointerException if setPlati was given null.
     */
    public void addPlata(IncasarePlata plata) {
        this.plati.add(plata);
    }

    public void removePlata(IncasarePlata plata) {
        this.plati.remove(plata);
    }

    public int getPrecizie() {
        return precizie;
    }

    public void setPrecizie(int precizie) {
        this.precizie = precizie;
    }

    public ArrayList<Integer> getNirIds() {
        return nirIds;
    }

    public void setNirIds(ArrayList<Integer> nirIds) {
        this.nirIds = nirIds;
    }

    public char getTipDocument() {
        return tipDocument;
    }

    public void setTipDocument(char tipDocument) {
        this.tipDocument = tipDocument;
    }

    /**
     * Returns the ids of all NIR transactions linked to a document, in the order the query returns
     * them; the handler closes the result set after reading it.
     */
    public static ArrayList<Integer> getListaIdsNIRuri(int documentAchizitieId) {
        return (ArrayList<Integer>) DBAccess.queryWithHandler("SELECT nir_id FROM legaturi_nir_documente_achizitii_plati "
                + "WHERE document_achizitie_id = ?", new Object[]{documentAchizitieId}, new ResultSetHandler() {
                    @Override
                    public Object handle(java.sql.ResultSet rs) throws SQLException {
                        ArrayList<Integer> list = new ArrayList<Integer>();
                        while (rs.next()) {
                            list.add(rs.getInt("nir_id"));
                        }
                        rs.close();
                        return list;
                    }
                });
    }

    /**
     * Returns id, number (series plus document number) and date for every NIR linked to the given
     * document id; the argument is matched against document_achizitie_id. The total, VAT and value
     * entries are fixed "0.00" strings.
     */
    public ArrayList<HashMap> getListaBasicInfoNIR(int tranzactieId) {

        ArrayList<HashMap> listaNir = new ArrayList();

        // The WHERE conditions on the link table's document id and on tip_doc = 'NIR' keep only
        // transactions that are linked NIR documents.
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT tranzactie_id AS id, "
                + " data, "
                + " serie, "
                + " nr_doc "
                + " FROM tranzactii "
                + " LEFT JOIN legaturi_nir_documente_achizitii_plati "
                + " ON tranzactie_id = nir_id "
                + " WHERE document_achizitie_id = ? "
                + " AND  tip_doc = 'NIR'; ", new Object[]{tranzactieId});

        try {
            while (rs.next()) {
                HashMap nir = new HashMap();
                nir.put("id", rs.getString("id"));
                nir.put("numar", rs.getString("serie") + rs.getString("nr_doc"));
                nir.put("total", "0.00");
                nir.put("tva", "0.00");
                nir.put("valoare", "0.00");

                try {
                    // The ISO date is reformatted for display; an unparsable date leaves an empty
                    // string instead of skipping the row.
                    nir.put("data", Common.dateFormat.format(Common.isoDateFormat.parse(rs.getString("data"))));
                } catch (ParseException ex) {
                    nir.put("data", "");
                }
                listaNir.add(nir);
            }
            rs.close();
        } catch (SQLException ex) {
            // A SQL error stops reading and returns the rows collected so far.
            ex.printStackTrace();
        }
        return listaNir;
    }
}
