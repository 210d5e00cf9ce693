/*
 * Keeps the article lists of a document together with its draft id and its state flags.
 * toArticoleMaps turns the articles into one map per article, keyed by document_draft_row column
 * names, and fillRowsFromDraft turns such maps back into Articol objects using the same keys, so a
 * change to one key has to be made in both. clearDirty ends the draft's life: it clears the dirty
 * flag and removes the draft row the document was started from. The fields are protected so that
 * subclasses can fill and read them directly.
 */
package norsatro.db.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Common base of the beans: the article lists of a document, the link to its draft
 * (document_draft id) and the flags that tell the viewers and savers what to do with it.
 */
public abstract class SBBase implements Serializable {

    /**
     * Preferred source of toArticoleMaps; when it is null, articoleForSave is used instead.
     */
    protected ArrayList<Articol> listaArticole;
    protected ArrayList<Articol> articoleForSave;
    protected ArrayList<Articol> articoleForPrint;
    /**
     * Id of the document_draft row, or 0 when there is none; clearDirty deletes the draft only
     * when this is positive.
     */
    protected int draftId;
    protected char deleted;
    /** When set, save() of the bean returns without writing. */
    protected boolean skipSave;
    protected boolean dirty;
    protected boolean toDelete;

    public ArrayList<Articol> getLista_articole() {
        return listaArticole;
    }

    public void setLista_articole(ArrayList<Articol> listaArticole) {
        this.listaArticole = listaArticole;
    }

    public ArrayList<Articol> getArticoleForSave() {
        return articoleForSave;
    }

    public void setArticoleForSave(ArrayList<Articol> articoleForSave) {
        this.articoleForSave = articoleForSave;
    }

    public ArrayList<Articol> getArticoleForPrint() {
        return articoleForPrint;
    }

    public void setArticoleForPrint(ArrayList<Articol> articoleForPrint) {
        this.articoleForPrint = articoleForPrint;
    }

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }

    public char getDeleted() {
        return deleted;
    }

    public void setDeleted(char deleted) {
        this.deleted = deleted;
    }

    /**
     * Writes skipSave despite the different name.
     */
    public void setDontSave(boolean dontSave) {
        this.skipSave = dontSave;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    /** True while the document has changes that were not finalized. */
    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Called once the document is finalized: it is no longer dirty and the draft it was
     * started from is deleted.
     */
    public void clearDirty() {
        dirty = false;
        // The id is reset to 0 after the delete, so a second call to clearDirty does not try to
        // delete the same draft again.
        if (draftId > 0) {
            DocumentDraft.deleteDraft(draftId);
            draftId = 0;
        }
    }

    /**
     * The articles as document_draft_row maps (one map per article); fillRowsFromDraft reads
     * the same keys back.
     */
    public ArrayList<HashMap> toArticoleMaps() {
        ArrayList<HashMap> rows = new ArrayList<HashMap>();
        // With listaArticole null, for example on a bean built for saving only, the rows come from
        // articoleForSave.
        for (Articol a : listaArticole != null ? listaArticole : articoleForSave) {
            // Values are stored as the getters return them (numbers, chars, booleans);
            // fillRowsFromDraft converts them back through the DocumentDraft helpers.
            HashMap m = new HashMap();
            m.put("articol_id", a.getArticol_id());
            m.put("denumire", a.getDenumire());
            m.put("um", a.getUM());
            m.put("cod", a.getCod());
            m.put("cantitate", a.getCantitate());
            m.put("cantitate_doc", a.getCantitateConfDoc());
            m.put("cantitate_inventar", a.getCantitateInventar());
            m.put("pret", a.getPret());
            m.put("pret_unitar", a.getPret_unitar());
            m.put("valoare", a.getValoare());
            m.put("valoare_tva", a.getValoareTva());
            m.put("tva_id", a.getTva_id());
            m.put("cota_tva", a.getCota_tva());
            m.put("cu_tva", a.getCuTva());
            m.put("adaos_procent", a.getAdaosProcent());
            m.put("adaos_valoric", a.getAdaosValoric());
            m.put("pret_cu_adaos", a.getPretCuAdaos());
            m.put("serviciu", a.isServiciu());
            m.put("tip_pozitie", a.getTip_pozitie());
            m.put("storno_id", a.getStorno_id());
            m.put("tranzactie_id", a.getTranzactieId());
            m.put("gestiune_predatoare", a.getGestiunePredatoare());
            m.put("gestiune_primitoare", a.getGestiunePrimitoare());
            rows.add(m);
        }
        return rows;
    }

    /**
     * Rebuilds the articles from the document_draft_row maps written by toArticoleMaps; the
     * list becomes the article list of the document for saving and for printing.
     */
    public void fillRowsFromDraft(ArrayList<HashMap> rows) {
        ArrayList<Articol> articole = new ArrayList<Articol>();
        for (HashMap m : rows) {
            Articol a = new Articol();
            a.setArticol_id(DocumentDraft.getInt(m, "articol_id"));
            a.setDenumire(DocumentDraft.getString(m, "denumire"));
            a.setUM(DocumentDraft.getString(m, "um"));
            a.setCod(DocumentDraft.getString(m, "cod"));
            a.setCantitate(DocumentDraft.getBigDecimal(m, "cantitate"));
            a.setCantitateConfDoc(DocumentDraft.getBigDecimal(m, "cantitate_doc"));
            a.setCantitateInventar(DocumentDraft.getBigDecimal(m, "cantitate_inventar"));
            a.setPret(DocumentDraft.getBigDecimal(m, "pret"));
            a.setPret_unitar(DocumentDraft.getBigDecimal(m, "pret_unitar"));
            a.setValoare(DocumentDraft.getBigDecimal(m, "valoare"));
            a.setValoareTva(DocumentDraft.getBigDecimal(m, "valoare_tva"));
            a.setTva_id(DocumentDraft.getInt(m, "tva_id"));
            a.setCota_tva(DocumentDraft.getInt(m, "cota_tva"));
            // Rows without these keys get defaults: cu_tva 'n', tip_pozitie "articol", storno_id
            // -1 and tranzactie_id -1.
            a.setCu_tva(m.containsKey("cu_tva") ? DocumentDraft.getChar(m, "cu_tva") : 'n');
            a.setAdaosProcent(DocumentDraft.getBigDecimal(m, "adaos_procent"));
            a.setAdaosValoric(DocumentDraft.getBigDecimal(m, "adaos_valoric"));
            a.setPretCuAdaos(DocumentDraft.getBigDecimal(m, "pret_cu_adaos"));
            a.setIsServiciu(DocumentDraft.getBoolean(m, "serviciu"));
            a.setTip_pozitie(m.containsKey("tip_pozitie") ? DocumentDraft.getString(m, "tip_pozitie") : "articol");
            a.setStorno_id(m.containsKey("storno_id") ? DocumentDraft.getInt(m, "storno_id") : -1);
            a.setTranzactieId(m.containsKey("tranzactie_id") ? DocumentDraft.getInt(m, "tranzactie_id") : -1);
            // When either gestiune key is missing, the setter is not called and the Articol keeps
            // its own default.
            if (m.containsKey("gestiune_predatoare")) {
                a.setGestiunePredatoare(DocumentDraft.getString(m, "gestiune_predatoare"));
            }
            if (m.containsKey("gestiune_primitoare")) {
                a.setGestiunePrimitoare(DocumentDraft.getString(m, "gestiune_primitoare"));
            }
            articole.add(a);
        }
        // All three fields end up pointing to the same list, so a change made through one of them
        // is seen through the others.
        listaArticole = articole;
        articoleForSave = articole;
        articoleForPrint = articole;
    }
}
