package norsatro.frames.reports.pm;

import java.math.BigDecimal;

public class RecordRaportGestiune extends Record {

    boolean showViewButton=false;

    /**
     * Constructor pentru raportul de gestiune
     * @param date data
     * @param document documentul
     * @param explicatii explicatii
     * @param intrari intrari
     * @param iesiri iesiri
     * @param sold soldul
     * @param nrcrt numarul curent
     * @param id id-ul
     * @param showViewButton daca e TRUE atunci se va afisa butonul de vizualizare
     */
    public RecordRaportGestiune(String date, String document, String explicatii,
            BigDecimal intrari, BigDecimal iesiri, BigDecimal sold, String nrcrt, int id, boolean showViewButton) {

        values = new Object[]{nrcrt, date, document, explicatii, intrari, iesiri, sold};
        this.id = id;
        this.showViewButton = showViewButton;
    }

    public boolean isShowViewButton() {
        return showViewButton;
    }
}
