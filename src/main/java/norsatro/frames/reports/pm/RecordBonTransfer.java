/*
 * Holds one transfer row of date, series, number, predator, primitor, quantity, value, running
 * number and remarks, with the id reused as the extra ascending sort key.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

public class RecordBonTransfer extends Record {

    public RecordBonTransfer(Date dataDoc, String serie, String nrDoc, String predator, String primitor, BigDecimal cantitate, BigDecimal valoare, int nrcrt, int id, String observatii, String status) {

        values = new Object[]{dataDoc, serie, nrDoc,
            predator, primitor, cantitate, valoare,
             nrcrt, observatii};
        this.id = id;
        this.status = status;
        setExtraSortAsc(id);
    }
}
