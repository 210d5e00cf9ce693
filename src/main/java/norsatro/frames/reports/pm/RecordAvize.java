/*
 * Holds one document row whose cells are client, document, issue and due dates, currency, the
 * three value amounts and their v_ forms, then cif, address, running number and remarks.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

import norsatro.swingutils.SBDate;

public class RecordAvize extends Record {

    public RecordAvize(String client, String aviz, Date dataEmiterii, SBDate dataScadentei, String moneda,
            BigDecimal valoare, BigDecimal valoare_tva, BigDecimal valoare_totala,
            BigDecimal v_valoare, BigDecimal v_valoare_tva, BigDecimal v_valoare_totala, String status, int id, String cif, String adresa, int nrcrt, String observatii) {

        values = new Object[]{client, aviz, dataEmiterii,
            dataScadentei, moneda,
            valoare, valoare_tva, valoare_totala,
            v_valoare, v_valoare_tva, v_valoare_totala,
            cif, adresa, nrcrt, observatii};
        this.status = status;
        this.id = id;
        // The id doubles as the extra ascending sort key.
        setExtraSortAsc(id);
    }
}
