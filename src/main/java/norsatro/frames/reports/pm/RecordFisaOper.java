/*
 * Holds one six-cell row of date, document type, number, total, client and currency, with status
 * and id kept outside the cells.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;

public class RecordFisaOper extends Record{
    
    public RecordFisaOper(String dataEmiterii, String tipDocument,
            String numar, BigDecimal valoare_totala, int id, String status, String client, String moneda) {

        values = new Object[]{dataEmiterii, tipDocument, numar,
            valoare_totala, client, moneda};

        this.status = status;
        this.id = id;
    }
}
