/*
 * Laid out like RecordAvize, except that tipFactura sits at index 4, so every later cell moves one
 * place; the id also serves as the extra ascending sort key.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

import norsatro.swingutils.SBDate;

public class RecordGeneral extends Record {


    public RecordGeneral(String client, String aviz, Date dataEmiterii, SBDate dataScadentei, String tipFactura, String moneda,
            BigDecimal valoare, BigDecimal valoare_tva, BigDecimal valoare_totala,
            BigDecimal v_valoare, BigDecimal v_valoare_tva, BigDecimal v_valoare_totala, String status, int id, String cif, String adresa, int nrcrt, String observatii) {

        values = new Object[]{client, aviz, dataEmiterii,
            dataScadentei, tipFactura, moneda,
            valoare, valoare_tva, valoare_totala,
            v_valoare, v_valoare_tva, v_valoare_totala, cif, adresa, nrcrt, observatii};
        this.status = status;
        this.id = id;
        setExtraSortAsc(id);
    }
}
