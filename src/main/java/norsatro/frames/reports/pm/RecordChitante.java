/*
 * Holds one receipt row of twelve cells, with index 9 an empty placeholder, and keeps the
 * IncasarePlata it was built from.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

import norsatro.db.beans.IncasarePlata;

public class RecordChitante extends Record {

    IncasarePlata incasare;
    
    public RecordChitante(String client, String chitanta, String factura, Date incasare, String moneda,
            BigDecimal valoare, BigDecimal valoareRon, int id, IncasarePlata chit, String cif, String adresa, int nrcrt, String observatii) {


        values = new Object[]{client, chitanta, factura, incasare, moneda,
            valoare, valoareRon,cif, adresa,"", nrcrt, observatii};
        this.id = id;
        this.incasare = chit;
        setExtraSortAsc(id);
    }

    public IncasarePlata getChitanta() {
        return incasare;
    }
    
    /**
     * Annulment comes from the kept IncasarePlata flag 'y' and not from status, which this class
     * never sets.
     */
    @Override
    public boolean isAnulat(){
        return incasare.getAnulata() == 'y';
    }
}
