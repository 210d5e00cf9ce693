/*
 * Laid out like RecordAvize, except that index 3 holds the incasata text where RecordAvize has the
 * due date.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

public class RecordProforme extends Record {

    public RecordProforme(String client, String aviz, Date dataEmiterii, String incasata, String moneda,
            BigDecimal valoare, BigDecimal valoare_tva, BigDecimal valoare_totala,
            BigDecimal v_valoare, BigDecimal v_valoare_tva, BigDecimal v_valoare_totala, String status, int id, String cif, String adresa, int nrcrt, String observatii) {

        values = new Object[]{client, aviz, dataEmiterii,
            incasata, moneda,
            valoare, valoare_tva, valoare_totala,
            v_valoare, v_valoare_tva, v_valoare_totala,
            cif, adresa, nrcrt, observatii};
        this.status = status;
        this.id = id;
        // The id doubles as the extra ascending sort key.
        setExtraSortAsc(id);
    }
}
