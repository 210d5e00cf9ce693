package norsatro.db.beans;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.jasper.FType;

/**
 * Goods received note (tip_doc NIR): goods enter the primitor gestiune from a supplier, with an
 * accompanying invoice or other document. In a shop gestiune (tip 1) each line also carries the
 * markup and the sale price with VAT, and its value is the sale value; in a depot the value is
 * the purchase value. Saved, loaded and printed like BonTransfer.
 */
public class NIR extends BonTransfer {

    public static final String TIP_DOC = "NIR";
    /** Cells of one printed row (see row), in this order. */
    static final String[] COLUMN_NAMES_NIR = {"NR_CRT", "ARTICOL", "COD_PRODUS", "UM", "CANTITATE_DOC", "CANTITATE", "PRET",
        "VALOARE", "TVA", "ADAOS_PROCENT", "PRET_VANZARE", "VALOARE_VANZARE", "TVA_VANZARE"};

    /**
     * getTotal returns this as set by the constructor, read or a draft; it is never recomputed
     * from the lines.
     */
    BigDecimal total = BigDecimal.ZERO;
    /** Purchase invoice (documente_achizitii) linked now; -1 for none. */
    int facturaFurnizorIdN = -1;
    /** Purchase invoice the stored NIR was linked to (or the one kept in its draft); -1 for none. */
    int facturaFurnizorIdV = -1;
    boolean transfer;
    boolean genereazaBCOB;
    /**
     * Chooses the draft type written by toHeaderMap: nirStorno or nir.
     */
    boolean isRetur;

    public NIR() {
        // The default print id differs from BonTransfer's 4.
        printId = 3;
    }

    public NIR(Tranzactie tranzactie, ArrayList<Articol> articoleForSave, ArrayList<Articol> articoleForPrint, String serie, String numar,
            Gestiune predator, Gestiune primitor, Angajat angajat, Furnizor furnizor, int printId, BigDecimal total, int precizie,
            int facturaFurnizorId) {
        super(tranzactie, articoleForSave, articoleForPrint, serie, numar, predator, primitor, angajat, furnizor, printId);
        this.total = total;
        // Replaces the transaction precision set by the super constructor.
        this.precizie = precizie;
        this.facturaFurnizorIdN = facturaFurnizorId;
    }

    @Override
    String tipDoc() {
        return TIP_DOC;
    }

    /** The stored NIR with the series id and number, or null. */
    public static NIR load(int serieId, String nrDoc, String serie) throws SQLException {
        NIR nir = new NIR();
        return nir.read(serieId, nrDoc, serie) ? nir : null;
    }

    /** Besides the stored data, reads the linked purchase invoice and totals the lines. */
    @Override
    boolean read(int serieId, String nrDoc, String serie) throws SQLException {
        if (!super.read(serieId, nrDoc, serie)) {
            return false;
        }
        // With several linked invoices, max keeps the highest id; ifnull gives -1 when none is
        // linked.
        int facturaId = DBAccess.queryInt("SELECT ifnull(max(document_achizitie_id), -1) FROM legaturi_nir_documente_achizitii_plati WHERE nir_id = ?",
                new Object[]{tranzactie.getId()});
        facturaFurnizorIdN = facturaId;
        // N and V start equal; they differ only after N is set to another invoice.
        facturaFurnizorIdV = facturaId;
        total = BigDecimal.ZERO;
        // Sums the values setValori computed: the sale value in a shop, the purchase value in a
        // depot. BonTransfer.getTotal always uses the entry price instead.
        for (Articol a : articoleForPrint) {
            total = total.add(a.getValoare());
        }
        return true;
    }

    boolean isMagazin() {
        // A null primitor counts as a depot.
        return primitor != null && primitor.getTip() == 1;
    }

    /**
     * Line values as the NIR form computes them: in a depot the purchase value and the VAT added
     * on it; in a shop the sale value and the VAT it contains (nothing for services).
     */
    @Override
    void setValori(Articol a) {
        // In read, primitor is set before the lines, so the shop or depot choice is already known
        // here.
        if (!isMagazin()) {
            super.setValori(a);
        } else if (a.isServiciu()) {
            // In a shop a service carries no value and no VAT.
            a.setValoare(BigDecimal.ZERO);
            a.setValoareTva(BigDecimal.ZERO);
        } else {
            BigDecimal cota = BigDecimal.valueOf(a.getCota_tva());
            a.setValoare(scale(a.getPretCuAdaos().multiply(a.getCantitate())));
            // VAT contained in a price with VAT is price x rate / (100 + rate); DECIMAL64 is
            // needed because e.g. 100 + 9 gives a non-terminating quotient. Example: 119.00 at 19%
            // gives 19.00 per unit, times 3 gives 57.00. The unit VAT is rounded before
            // multiplying by the quantity.
            BigDecimal tvaUnitar = scale(a.getPretCuAdaos().multiply(cota).divide(cota.add(BigDecimal.valueOf(100)), MathContext.DECIMAL64));
            a.setValoareTva(scale(tvaUnitar.multiply(a.getCantitate())));
        }
    }

    @Override
    public String getReportTitle() {
        return "Nota de intrare receptie";
    }

    @Override
    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    @Override
    public String[] getColumnsNames() {
        return COLUMN_NAMES_NIR;
    }

    /**
     * Purchase price, value and VAT (added on the purchase value), then the markup, the sale
     * price with VAT, the sale value and the VAT it contains.
     */
    @Override
    Object[] row(int nrCrt, Articol a) {
        BigDecimal cantitate = a.getCantitate();
        // Comes from procent, so a firm that is not a VAT payer prints zero VAT unless the line
        // carries a percent.
        BigDecimal cota = BigDecimal.valueOf(procent(a));
        BigDecimal valoare = cantitate.multiply(a.getPret());
        BigDecimal valoareVanzare = cantitate.multiply(a.getPretCuAdaos());
        // Purchase VAT is added on top: 37.50 at 19% prints 7.13. Sale VAT is contained and taken
        // from the line value: 357.00 at 19% prints 57.00. This can differ by a rounding step from
        // setValori, which rounds the unit VAT first.
        return new Object[]{String.valueOf(nrCrt), a.getDenumire(), a.getCod(), a.getUM(), scale(a.getCantitateConfDoc()), scale(cantitate),
            scale(a.getPret()), scale(valoare), scale(valoare.multiply(cota).divide(BigDecimal.valueOf(100))),
            scale(a.getAdaosProcent()), scale(a.getPretCuAdaos()), scale(valoareVanzare),
            scale(valoareVanzare.multiply(cota).divide(cota.add(BigDecimal.valueOf(100)), MathContext.DECIMAL64))};
    }

    /** Depot NIR; in a shop the detailed model, with or without the VAT columns. */
    @Override
    public FType getTemplate() {
        if (!isMagazin()) {
            return FType.NIR;
        }
        // The shop templates depend on whether the firm is a VAT payer.
        return Common.isPlatitorTva() ? FType.NIRMAG : FType.NIRMAG_NO_VAT;
    }

    /** The compact model, offered only for a shop NIR. */
    @Override
    public FType getAltTemplate() {
        if (!isMagazin()) {
            return null;
        }
        return Common.isPlatitorTva() ? FType.NIR_STOCK : FType.NIR_STOCK_NO_VAT;
    }

    /** The shop NIR has more columns and is printed on the wide page. */
    @Override
    public FType getMainTemplate() {
        return isMagazin() ? FType.STOCK_DOCUMENT_LIST : FType.STOCK_DOCUMENT;
    }

    public int getFacturaFurnizorIdN() {
        return facturaFurnizorIdN;
    }

    public void setFacturaFurnizorIdN(int facturaFurnizorIdN) {
        this.facturaFurnizorIdN = facturaFurnizorIdN;
    }

    public int getFacturaFurnizorIdV() {
        return facturaFurnizorIdV;
    }

    public void setFacturaFurnizorIdV(int facturaFurnizorIdV) {
        this.facturaFurnizorIdV = facturaFurnizorIdV;
    }

    public void setTransfer(boolean transfer) {
        this.transfer = transfer;
    }

    public boolean isGenereazaBCOB() {
        return genereazaBCOB;
    }

    public void setGenereazaBCOB(boolean genereazaBCOB) {
        this.genereazaBCOB = genereazaBCOB;
    }

    public void setIsRetur(boolean isRetur) {
        this.isRetur = isRetur;
    }

    /**
     * Header of the NIR as a document_draft map; fillFromDraft reads the same keys back. The
     * linked invoice is kept under factura_furnizor_id.
     */
    public HashMap toHeaderMap() {
        // These keys, including their spaces and slashes, must match the ones fillFromDraft reads.
        HashMap map = new HashMap();
        if (furnizor != null) {
            map.put("Furnizor_id", furnizor.getId());
            map.put("Furnizor_denumire", furnizor.getDenumire());
            map.put("CIF/CNP", furnizor.getCif());
            map.put("Reg con", furnizor.getRegCom());
            map.put("Cod Furnizor", furnizor.getCodFunizor());
            map.put("Adresa", furnizor.getAdresa());
            map.put("Localitate", furnizor.getLocalitate());
            map.put("Judet", furnizor.getJudet());
            map.put("Tara", furnizor.getTara());
            map.put("Banca", furnizor.getBanca());
            map.put("IBAN", furnizor.getIban());
            map.put("E-mail", furnizor.getEmail());
            map.put("Pers Contact", furnizor.getPers_contact());
            map.put("Telefon", furnizor.getTelefon());
        }
        if (tranzactie != null) {
            if (tranzactie.getData() != null) {
                map.put("t_data", Common.isoDateFormat.format(tranzactie.getData()));
            }
            map.put("t_id", tranzactie.getId());
            map.put("t_SerieId", tranzactie.getSerieId());
            map.put("t_NrDoc", tranzactie.getNrDoc());
            map.put("t_TipDoc", tranzactie.getTipDoc());
            map.put("t_TipOperatie", tranzactie.getTipOperatie());
            map.put("t_FurnizorId", tranzactie.getFurnizorId());
            map.put("t_PredatorGestiuneId", tranzactie.getPredatorGestiuneId());
            map.put("t_PrimitorGestiuneId", tranzactie.getPrimitorGestiuneId());
            map.put("t_NumarFactura", tranzactie.getNumarFactura());
            map.put("t_Precizie", tranzactie.getPrecizie());
            map.put("t_TranzactieStornataId", tranzactie.getTranzactieStornataId());
            map.put("t_Delegat", tranzactie.getDelegat());
            map.put("t_Auto", tranzactie.getAuto());
            map.put("t_Comisie_receptie", tranzactie.getComisie_receptie());
            map.put("t_Mentiuni", tranzactie.getMentiuni());
            map.put("t_Gestionar", tranzactie.getGestionar());
            map.put("t_Serie", tranzactie.getSerie());
            // Stored as a String; fillFromDraft reads it back with getChar.
            map.put("t_tipNrDoc", String.valueOf(tranzactie.getTipNrFact()));
            map.put("t_Status", tranzactie.getStatus());
        }
        map.put("Serie", serie);
        map.put("Numar", numar);
        map.put("Precizie", precizie);
        map.put("PrintId", printId);
        map.put("Total", total);
        // The current link (N) is saved; fillFromDraft restores it into V.
        map.put("factura_furnizor_id", facturaFurnizorIdN);
        map.put("tip_document", isRetur ? DocumentDraft.nirStorno : DocumentDraft.nir);
        if (predator != null) {
            map.put("Predator_Id", predator.getId());
            map.put("Predator_Denumire", predator.getDenumire());
            map.put("Predator_Tip", predator.getTip());
        }
        if (primitor != null) {
            map.put("Primitor_Id", primitor.getId());
            map.put("Primitor_Denumire", primitor.getDenumire());
            map.put("Primitor_Tip", primitor.getTip());
        }
        return map;
    }

    /**
     * Restores the header from a draft map made by toHeaderMap; the draft's invoice goes to the
     * V field. A missing or bad date leaves the transaction date null. A failure stops the restore
     * where it happened.
     */
    public void fillFromDraft(HashMap draft) {
        // An empty map leaves the document unchanged.
        if (draft.isEmpty()) {
            return;
        }
        try {
            draftId = DocumentDraft.getInt(draft, "id");
            java.sql.Date data = null;
            try {
                data = java.sql.Date.valueOf(DocumentDraft.getString(draft, "t_data"));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
            furnizor = new Furnizor(DocumentDraft.getInt(draft, "Furnizor_id"), DocumentDraft.getString(draft, "Furnizor_denumire"),
                    DocumentDraft.getString(draft, "CIF/CNP"), DocumentDraft.getString(draft, "Reg con"),
                    DocumentDraft.getString(draft, "Cod Furnizor"), DocumentDraft.getString(draft, "Adresa"),
                    DocumentDraft.getString(draft, "Localitate"), DocumentDraft.getString(draft, "Judet"),
                    DocumentDraft.getString(draft, "Tara"), DocumentDraft.getString(draft, "Banca"), DocumentDraft.getString(draft, "IBAN"),
                    DocumentDraft.getString(draft, "E-mail"), DocumentDraft.getString(draft, "Pers Contact"),
                    DocumentDraft.getString(draft, "Telefon"), "n");
            // Fields not kept in the draft are passed as 0 or an empty string.
            tranzactie = new Tranzactie(DocumentDraft.getInt(draft, "t_id"), DocumentDraft.getInt(draft, "t_SerieId"),
                    DocumentDraft.getString(draft, "t_NrDoc"), DocumentDraft.getString(draft, "t_TipDoc"),
                    DocumentDraft.getString(draft, "t_TipOperatie"), data, 0, DocumentDraft.getInt(draft, "t_FurnizorId"),
                    DocumentDraft.getInt(draft, "t_PredatorGestiuneId"), DocumentDraft.getInt(draft, "t_PrimitorGestiuneId"), "",
                    DocumentDraft.getString(draft, "t_NumarFactura"), DocumentDraft.getInt(draft, "t_Precizie"), 0,
                    DocumentDraft.getInt(draft, "t_TranzactieStornataId"), DocumentDraft.getString(draft, "t_Delegat"),
                    DocumentDraft.getString(draft, "t_Auto"), DocumentDraft.getString(draft, "t_Comisie_receptie"),
                    DocumentDraft.getString(draft, "t_Mentiuni"), DocumentDraft.getString(draft, "t_Gestionar"),
                    DocumentDraft.getString(draft, "t_Serie"), DocumentDraft.getChar(draft, "t_tipNrDoc"),
                    DocumentDraft.getString(draft, "t_Status"));
            serie = DocumentDraft.getString(draft, "Serie");
            numar = DocumentDraft.getString(draft, "Numar");
            precizie = DocumentDraft.getInt(draft, "Precizie");
            printId = DocumentDraft.getInt(draft, "PrintId");
            total = DocumentDraft.getBigDecimal(draft, "Total");
            // Only V is restored; N keeps its current value.
            facturaFurnizorIdV = DocumentDraft.getIntOrNegative(draft, "factura_furnizor_id");
            isRetur = DocumentDraft.nirStorno.equals(DocumentDraft.getString(draft, "tip_document"));
            // The employee is not kept in the draft, so an empty one is set.
            angajat = new Angajat();
            // A side missing from the draft becomes null, not the id 0 Gestiune that read uses;
            // isMagazin treats a null primitor as a depot.
            predator = draft.containsKey("Predator_Id") ? new Gestiune(DocumentDraft.getInt(draft, "Predator_Id"),
                    DocumentDraft.getString(draft, "Predator_Denumire"), "n", DocumentDraft.getInt(draft, "Predator_Tip")) : null;
            primitor = draft.containsKey("Primitor_Id") ? new Gestiune(DocumentDraft.getInt(draft, "Primitor_Id"),
                    DocumentDraft.getString(draft, "Primitor_Denumire"), "n", DocumentDraft.getInt(draft, "Primitor_Tip")) : null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
