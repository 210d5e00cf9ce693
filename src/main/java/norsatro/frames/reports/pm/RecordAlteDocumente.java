package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row for other documents. values covers the visible columns, and the fields keep the data needed
 * to open the document.
 */
public class RecordAlteDocumente extends Record {

    private boolean showViewButton;
    private String tipDoc;
    private String nrDoc;
    private int serieId;
/**
 * @param nrCrt Nr. Crt.
 * @param tipDoc tipul documentului
 * @param serieNr seria si numarul documentului
 * @param dataEmiterii data emiterii
 * @param predator predator
 * @param primitor primitor
 * @param valoare valoarea
 * @param observatii observatii
 * @param id id-ul
 * @param status status
 * @param tip_doc tipul lui
 * @param serieId id-ul seriei
 * @param nrDoc numarul documentului
 * @param showViewButton daca se afiseaza butonul de vizualizare
 */
    public RecordAlteDocumente(String nrCrt, String tipDoc, String serieNr, Date dataEmiterii,
            String predator, String primitor, BigDecimal valoare, String observatii,
            int id, String status, String tip_doc, int serieId, String nrDoc, boolean showViewButton) {

        // The tipDoc cell is the label given as tipDoc. The tipDoc field is set from tip_doc, so
        // the two can differ.
        values = new Object[]{nrCrt, tipDoc, serieNr,
            dataEmiterii, predator, primitor,
            valoare, observatii};
        this.status = status;
        this.id = id;
        this.showViewButton = showViewButton;
        this.tipDoc = tip_doc;
        this.serieId = serieId;
        this.nrDoc = nrDoc;
    }

    public boolean isShowViewButton() {
        return showViewButton;
    }

    public String getTipDoc() {
        return tipDoc;
    }

    public String getNrDoc() {
        return nrDoc;
    }

	public int getSerieId() {
		return serieId;
	}
}
