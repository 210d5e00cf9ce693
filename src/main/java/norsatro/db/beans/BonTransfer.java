package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.jasper.FType;

/**
 * Transfer voucher (tip_doc BT): goods move from the predator gestiune to the primitor one.
 * It is also the base of the other series-numbered stock documents (BonConsum, BonConsumOB,
 * ProcesVerbalPredarePrimire and NIR), which differ in document type, templates and printed
 * columns but are saved, loaded and printed the same way. The document id is the id of its
 * tranzactie.
 */
public class BonTransfer extends SBBase implements DocumentStoc {

    public static final String TIP_DOC = "BT";
    /** Cells of one row of getDataForPrintFiltered, in this order. */
    static final String[] COLUMN_NAMES = {"NR_CRT", "ARTICOL", "COD_PRODUS", "UM", "CANTITATE", "PRET", "VALOARE",
        "PRET_VANZARE", "VALOARE_VANZARE"};

    Tranzactie tranzactie;
    String serie;
    String numar;
    Gestiune predator;
    Gestiune primitor;
    Angajat angajat;
    Furnizor furnizor;
    /**
     * Defaults until the constructor or read sets them; NIR's no-arg constructor sets printId to
     * 3.
     */
    int printId = 4;
    int precizie = 2;

    public BonTransfer() {
    }

    /**
     * A null print list means the document prints the articles it saves. The precision is the
     * one of the transaction.
     */
    public BonTransfer(Tranzactie tranzactie, ArrayList<Articol> articoleForSave, ArrayList<Articol> articoleForPrint, String serie,
            String numar, Gestiune predator, Gestiune primitor, Angajat angajat, Furnizor furnizor, int printId) {
        this.tranzactie = tranzactie;
        this.articoleForSave = articoleForSave;
        this.articoleForPrint = articoleForPrint != null ? articoleForPrint : articoleForSave;
        this.serie = serie;
        this.numar = numar;
        this.predator = predator;
        this.primitor = primitor;
        this.angajat = angajat;
        this.furnizor = furnizor;
        this.printId = printId;
        // tranzactie must not be null here.
        this.precizie = tranzactie.getPrecizie();
    }

    /** tip_doc of the document's transactions */
    String tipDoc() {
        return TIP_DOC;
    }

    /**
     * The stored document of this type with the series id and number, or null. A null serie is
     * looked up by its id.
     */
    public static BonTransfer load(int serieId, String nrDoc, String serie) throws SQLException {
        BonTransfer bt = new BonTransfer();
        return bt.read(serieId, nrDoc, serie) ? bt : null;
    }

    /**
     * Fills this document from its newest stored transaction and the detail rows of all its
     * transactions (of a transfer, those of the out side); false when nothing is stored under the
     * type, series id and number.
     */
    boolean read(int serieId, String nrDoc, String serie) throws SQLException {
        List<Tranzactie> tranzactii = Tranzactie.findBySerieIdNrDoc(serieId, nrDoc, tipDoc());
        // Both an empty list and a null first element mean nothing is stored.
        if (tranzactii.isEmpty() || tranzactii.get(0) == null) {
            return false;
        }
        // Employee, supplier and operation come from this first transaction only; the gestiuni are
        // collected from all of them.
        tranzactie = tranzactii.get(0);
        this.serie = serie != null ? serie : Serie.getSerieCodById(serieId);
        numar = nrDoc;
        precizie = tranzactie.getPrecizie();
        // a transfer is stored as two transactions, one out of the predator and one into the primitor
        int predatorId = 0, primitorId = 0;
        for (Tranzactie t : tranzactii) {
            // Ids of 0 or below are skipped, so a side named on only one of the two transactions
            // of a transfer is still found. A later positive id replaces an earlier one.
            predatorId = t.getPredatorGestiuneId() > 0 ? t.getPredatorGestiuneId() : predatorId;
            primitorId = t.getPrimitorGestiuneId() > 0 ? t.getPrimitorGestiuneId() : primitorId;
        }
        // An unused side becomes an empty Gestiune with id 0 rather than null; later code tests
        // getId() > 0.
        predator = gestiune(predatorId);
        primitor = gestiune(primitorId);
        Angajat a = tranzactie.getAngajatId() > 0 ? Angajat.get(tranzactie.getAngajatId()) : null;
        angajat = a != null ? a : new Angajat();
        Furnizor f = tranzactie.getFurnizorId() > 0 ? Furnizor.get(tranzactie.getFurnizorId()) : null;
        // A supplier with id -1 stands for "none linked", so getFurnizor does not return null
        // after read.
        furnizor = f != null ? f : new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");

        // One row per detail line and entry price: a line drawn from lots bought at two prices
        // gives two rows. Services have no lots, so they keep the quantity and price of the line.
        ResultSet rs = DBAccess.queryRowsWithParams("SELECT td.articol_id, td.articol_denumire, td.articol_um, td.articol_cod, "
                + "td.is_serviciu, td.tva_id, IFNULL(SUM(tdr.cantitate), td.cantitate) AS cantitate, "
                + "IFNULL(SUM(tdr.cantitate_conform_doc), 0) AS cantitate_doc, IFNULL(tdr.pret_intrare, td.pret) AS pret, "
                + "IFNULL(tdr.pret_cu_adaos, IFNULL(td.pret_vanzare, 0)) AS pret_cu_adaos, IFNULL(tdr.adaos_procent, 0) AS adaos_procent "
                + "FROM tranzactii AS t "
                + "INNER JOIN tranzactii_detalii AS td ON (td.tranzactie_id = t.tranzactie_id) "
                + "LEFT JOIN tranzactii_detalii_reale AS tdr ON (tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) "
                + "WHERE t.serie_id = ? AND t.nr_doc = ? AND t.tip_doc = ? " + (predatorId > 0 && primitorId > 0 ? "AND t.predator_gestiune_id > 0 " : "")
                + "GROUP BY td.tranzactie_detaliu_id, tdr.pret_intrare "
                + "ORDER BY td.tranzactie_detaliu_id",
                new Object[]{serieId, nrDoc, tipDoc()});
        ArrayList<Articol> articole = new ArrayList<Articol>();
        while (rs.next()) {
            Articol a2 = new Articol();
            a2.setArticol_id(rs.getInt("articol_id"));
            a2.setDenumire(rs.getString("articol_denumire"));
            a2.setUM(rs.getString("articol_um"));
            a2.setCod(rs.getString("articol_cod") != null ? rs.getString("articol_cod") : "");
            a2.setIsServiciu(rs.getInt("is_serviciu") == 1);
            a2.setTva_id(rs.getInt("tva_id"));
            // Prices read back are treated as without VAT.
            a2.setCu_tva('n');
            // Quantities and sale prices are rounded HALF_UP to the document precision, e.g. 2.345
            // at precision 2 becomes 2.35. The entry price on the next line is not rounded, so
            // values use the full price.
            a2.setCantitate(rs.getBigDecimal("cantitate").setScale(precizie, RoundingMode.HALF_UP));
            a2.setCantitateConfDoc(rs.getBigDecimal("cantitate_doc").setScale(precizie, RoundingMode.HALF_UP));
            a2.setPret(rs.getBigDecimal("pret"));
            a2.setPret_unitar(a2.getPret());
            a2.setPretCuAdaos(rs.getBigDecimal("pret_cu_adaos").setScale(precizie, RoundingMode.HALF_UP));
            a2.setAdaosProcent(rs.getBigDecimal("adaos_procent").setScale(precizie, RoundingMode.HALF_UP));
            // Must come before setValori, which reads the VAT percent.
            a2.setCota_tva(procent(a2));
            // Lines of a Z operation are marked baza_nir, all others articol.
            a2.setTip_pozitie("Z".equals(tranzactie.getTipOperatie()) ? "baza_nir" : "articol");
            a2.setStorno_id(-1);
            // A side with id 0 gives a null name, which getRowsForTranzactie treats as "not set".
            a2.setGestiunePredatoare(predator.getId() > 0 ? predator.getDenumire() : null);
            a2.setGestiunePrimitoare(primitor.getId() > 0 ? primitor.getDenumire() : null);
            // Overridden by NIR, which values shop lines at the sale price.
            setValori(a2);
            articole.add(a2);
        }
        rs.close();
        // Both fields refer to the same list, so a loaded document saves exactly what it prints.
        articoleForPrint = articole;
        articoleForSave = articole;
        return true;
    }

    /** The stored gestiune, or an empty one (id 0) when the side is not used. */
    static Gestiune gestiune(int id) throws SQLException {
        Gestiune g = id > 0 ? Gestiune.get(id) : null;
        // Id 0 marks an unused side; callers test getId() > 0 rather than null.
        return g != null ? g : new Gestiune(0, "", "y", -1);
    }

    /** VAT percent of the line: the one set on it, else the one of its VAT rate for a VAT payer. */
    static int procent(Articol a) {
        // A percent already on the line takes precedence over the rate.
        if (a.getCota_tva() > 0) {
            return a.getCota_tva();
        }
        // A firm that is not a VAT payer gets 0 even when the line has a VAT rate.
        return Common.isPlatitorTva() && a.getTva_id() > 0 ? Common.getProcentCota(a.getTva_id()).intValue() : 0;
    }

    BigDecimal scale(BigDecimal value) {
        // HALF_UP on an exact BigDecimal, e.g. 1.005 at precision 2 gives 1.01.
        return value.setScale(precizie, RoundingMode.HALF_UP);
    }

    /** Value (quantity x entry price) and VAT of a line read from the database. */
    void setValori(Articol a) {
        BigDecimal valoare = scale(a.getCantitate().multiply(a.getPret()));
        a.setValoare(valoare);
        // Dividing by 100 always terminates, so no MathContext is needed. Example: 3 x 12.50 =
        // 37.50; at 19% the VAT 7.125 rounds to 7.13.
        a.setValoareTva(scale(valoare.multiply(BigDecimal.valueOf(a.getCota_tva())).divide(BigDecimal.valueOf(100))));
    }

    /**
     * Saves the document under the transaction (see getRowsForTranzactie); a new document takes
     * the next number of its series.
     */
    public void save(Tranzactie t) throws SQLException, StocException {
        tranzactie = t;
        // getId and the number depend on tranzactie, so it is set before the rows are written.
        getRowsForTranzactie(t);
    }

    /**
     * Writes the articles for save as stock transactions modelled on tr and returns the document
     * number. A new document (id below 1) takes the next number of its series and moves the
     * series counter on; a suspended one is written again and recorded in doc_activate; a stored
     * one is rewritten in place. Storno operations (S, R, Z) tied to a stornated transaction go
     * through the storno stock path. Lines that name no gestiune take the ones of the document.
     * A new product of a line (insert 'y') is first saved into the catalogue, which gives the line its id.
     * Sale price changes carried by the articles are issued first, as price-change documents.
     */
    @Override
    public ArrayList<String> getRowsForTranzactie(Tranzactie tr) throws SQLException, StocException {
        String op = tr.getTipOperatie();
        // S, R and Z count as storno only with a stornated transaction; without one they are saved
        // like any other operation.
        boolean storno = ("S".equals(op) || "R".equals(op) || "Z".equals(op)) && tr.getTranzactieStornataId() > 0;
        for (Articol a : articoleForSave) {
            if (a.getInsert() == 'y') {
                // The catalogue save runs first so the line has an id before its stock rows are
                // written.
                a.save();
            }
            // Only lines with neither side set take the document's sides; a line with one side
            // keeps it. This must precede isTransfer, which reads the line sides.
            if (isEmpty(a.getGestiunePredatoare()) && isEmpty(a.getGestiunePrimitoare())) {
                a.setGestiunePredatoare(predator != null && predator.getId() > 0 ? predator.getDenumire() : null);
                a.setGestiunePrimitoare(primitor != null && primitor.getId() > 0 ? primitor.getDenumire() : null);
            }
        }
        if (tr.getId() < 1) {
            // The number is taken before anything is written, because issuePriceChanges and the
            // stock rows both use it.
            numar = Common.getNrFactura(tr.getSerieId());
            tr.setNrDoc(numar);
            issuePriceChanges(tr);
            saveNew(tr, storno);
            // The counter moves only after the rows are saved, so if saving throws, the number is
            // not consumed.
            DBAccess.fetchUidWithParams("UPDATE serii SET increment = increment + 1 WHERE serie_id = ?", new Object[]{tr.getSerieId()});
        } else if (Tranzactie.isTranzactieSuspendata(tr.getId())) {
            // Kept before setId(-1) so doc_activate can record which transaction was replaced.
            int oldId = tr.getId();
            Tranzactie.deleteTranzactie(tr);
            tr.setId(-1);
            issuePriceChanges(tr);
            saveNew(tr, storno);
            // OR IGNORE leaves an existing conflicting row as it is instead of failing.
            DBAccess.fetchUidWithParams("INSERT OR IGNORE INTO doc_activate(tip_doc, serie_id, numar, old_tr_id) VALUES (?, ?, ?, ?)",
                    new Object[]{tr.getTipDoc(), tr.getSerieId(), tr.getNrDoc(), oldId});
        } else if (!storno && isTransfer()) {
            // a stored transfer is written again under its number
            Tranzactie.deleteTranzactie(tr);
            tr.setId(-1);
            issuePriceChanges(tr);
            saveNew(tr, false);
        } else {
            issuePriceChanges(tr);
            if (storno) {
                Tranzactie.revertDocumentsForModel(tr);
                Tranzactie.saveWithStock(articoleForSave, tr);
            } else {
                Tranzactie.saveArticole(articoleForSave, tr);
            }
        }
        // A single number; both transactions of a transfer share it.
        return new ArrayList<String>(Arrays.asList(tr.getNrDoc()));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private void saveNew(Tranzactie tr, boolean storno) throws SQLException, StocException {
        if (storno) {
            Tranzactie.saveWithStock(articoleForSave, tr);
        } else if (isTransfer()) {
            saveTransfer(tr);
        } else {
            Tranzactie.saveArticole(articoleForSave, tr, true);
        }
    }

    /** Whether a line names both gestiuni: the goods move from one to the other. */
    private boolean isTransfer() {
        // One line with both sides is enough for the whole document to be saved as a transfer.
        for (Articol a : articoleForSave) {
            if (!isEmpty(a.getGestiunePredatoare()) && !isEmpty(a.getGestiunePrimitoare())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stock transactions name one gestiune each, so a transfer is saved as two: the lines go out
     * of the predator gestiune (operation O), then into the primitor one (operation I).
     */
    private void saveTransfer(Tranzactie tr) throws SQLException, StocException {
        // The sides are saved per line so they can be put back after the two passes.
        String[] primitoare = new String[articoleForSave.size()];
        String[] predatoare = new String[articoleForSave.size()];
        for (int i = 0; i < primitoare.length; i++) {
            primitoare[i] = articoleForSave.get(i).getGestiunePrimitoare();
            predatoare[i] = articoleForSave.get(i).getGestiunePredatoare();
        }
        try {
            for (Articol a : articoleForSave) {
                // Out pass: each line keeps only its predator side.
                a.setGestiunePrimitoare(null);
            }
            tr.setTipOperatie("O");
            Tranzactie.saveArticole(articoleForSave, tr, true);
            for (int i = 0; i < primitoare.length; i++) {
                // In pass: each line keeps only its primitor side.
                articoleForSave.get(i).setGestiunePredatoare(null);
                articoleForSave.get(i).setGestiunePrimitoare(primitoare[i]);
            }
            tr.setTipOperatie("I");
            Tranzactie.saveArticole(articoleForSave, tr, true);
        } finally {
            // Runs even if a save throws, so the articles always get their original sides back.
            for (int i = 0; i < primitoare.length; i++) {
                articoleForSave.get(i).setGestiunePredatoare(predatoare[i]);
                articoleForSave.get(i).setGestiunePrimitoare(primitoare[i]);
            }
        }
    }

    private void issuePriceChanges(Tranzactie tr) throws SQLException, StocException {
        // Reads the serie and numar fields, so for a new document numar must already be set. Each
        // created price-change document gets one journal entry.
        for (String nrDoc : Tranzactie.createPriceChangeDocuments(articoleForSave, serie, numar, tr)) {
            OperatiuneJurnal.insert(new OperatiuneJurnal("Emitere modificare pret", nrDoc, "modificare pret", new Date(),
                    Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey())));
        }
    }

    @Override
    public String getReportTitle() {
        return "Bon de transfer";
    }

    @Override
    public String getSerie() {
        return serie;
    }

    @Override
    public String getNumar() {
        return numar;
    }

    @Override
    public int getId() {
        // Needs a transaction, set by the constructor, read or save.
        return tranzactie.getId();
    }

    public void setId(int id) {
        tranzactie.setId(id);
    }

    @Override
    public Tranzactie getTranzactie() {
        return tranzactie;
    }

    public void setTranzactie(Tranzactie tranzactie) {
        this.tranzactie = tranzactie;
    }

    @Override
    public Gestiune getPredator() {
        return predator;
    }

    @Override
    public Gestiune getPrimitor() {
        return primitor;
    }

    @Override
    public Angajat getAngajat() {
        return angajat;
    }

    @Override
    public Furnizor getFurnizor() {
        return furnizor;
    }

    /** Sum of the printed lines at entry price. */
    @Override
    public BigDecimal getTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (Articol a : articoleForPrint) {
            // Products are summed unrounded and the total is rounded once: two lines of 1 x 0.005
            // total 0.01, while rounding each line would give 0.02.
            total = total.add(a.getCantitate().multiply(a.getPret()));
        }
        return scale(total);
    }

    @Override
    public int getPrintId() {
        return printId;
    }

    @Override
    public void setPrintId(int printId) {
        this.printId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        return COLUMN_NAMES;
    }

    /** The cells of one printed line, matching getColumnsNames. */
    Object[] row(int nrCrt, Articol a) {
        BigDecimal cantitate = a.getCantitate();
        // Each cell is rounded on its own, so the printed values can differ from getTotal by a
        // rounding step.
        return new Object[]{String.valueOf(nrCrt), a.getDenumire(), a.getCod(), a.getUM(), scale(cantitate), scale(a.getPret()),
            scale(cantitate.multiply(a.getPret())), scale(a.getPretCuAdaos()), scale(cantitate.multiply(a.getPretCuAdaos()))};
    }

    @Override
    public Object[][] getDataForPrint() {
        return getDataForPrintFiltered(true);
    }

    /** The printed lines; services are left out unless includeServicii. */
    @Override
    public Object[][] getDataForPrintFiltered(boolean includeServicii) {
        ArrayList<Object[]> rows = new ArrayList<Object[]>();
        for (Articol a : articoleForPrint) {
            if (includeServicii || !a.isServiciu()) {
                // Numbering counts printed rows only, so skipped services leave no gaps.
                rows.add(row(rows.size() + 1, a));
            }
        }
        return rows.toArray(new Object[rows.size()][]);
    }

    /** Blank lines (one per article) for a form filled in by hand. */
    @Override
    public Object[][] getDataForPrintAlb() {
        // Same row count and width as the filled print, all cells empty.
        Object[][] data = new Object[articoleForPrint.size()][getColumnsNames().length];
        for (Object[] row : data) {
            Arrays.fill(row, "");
        }
        return data;
    }

    @Override
    public FType getTemplate() {
        return FType.TRANSFER_VOUCHER;
    }

    @Override
    public FType getMainTemplate() {
        return FType.STOCK_DOCUMENT;
    }

    @Override
    public FType getAltTemplate() {
        return null;
    }

    /** VAT percent shared by all lines, -1 when the lines have different VAT rates. */
    @Override
    public int getCotaTva() {
        int cota = 0;
        for (int i = 0; i < articoleForPrint.size(); i++) {
            Articol a = articoleForPrint.get(i);
            // tva_id is compared, not the percent, so two rates with the same percent still give
            // -1. An empty list gives 0.
            if (i > 0 && a.getTva_id() != articoleForPrint.get(i - 1).getTva_id()) {
                return -1;
            }
            cota = procent(a);
        }
        return cota;
    }

    @Override
    public int getPrecizie() {
        return precizie;
    }
}
