/*
 * Holds one collections-and-payments row, using the same eighteen-cell order as RecordIncasari but
 * with a Date issue date and an SBDate due date. Besides the cells, it keeps the receipt ids,
 * operation sign, currency, client and cif for direct access. It also derives a reversal flag and
 * a fully-collected flag while it is built.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

import norsatro.swingutils.SBDate;

public class RecordIncasariPlati extends Record {

    String[] idsIncasari = new String[0];
    int semnOperatie = 1;
    boolean storno = false;
    String moneda = "";
    boolean incasataTotal = true;
    String client = "";
    String cif="";

    public RecordIncasariPlati(String client, String factura, String iSerieNumar, Date dataEmiterii, String dataIncasarii, String moneda,
            BigDecimal valoareFactura, BigDecimal valoareIncasata, BigDecimal valoareDeIncasat, BigDecimal vValoareFactura,
            BigDecimal vValoareIncasata, BigDecimal vValoareDeIncasat, int id, String cif, String adresa,
            String status, String[] idsIncasari, int nrcrt, SBDate dataScadentei, String tipIncasare, BigDecimal valStornata,
            int semnOperatie, String tipDoc) {

        values = new Object[]{client, factura, iSerieNumar, dataEmiterii, dataIncasarii, moneda,
            valoareFactura, valoareIncasata, valoareDeIncasat, vValoareFactura, vValoareIncasata, vValoareDeIncasat,
            cif, adresa, nrcrt, dataScadentei, tipIncasare, valStornata};
        this.client = client;
        this.cif = cif;
        this.status = status;
        this.id = id;
        this.idsIncasari = idsIncasari;
        this.semnOperatie = semnOperatie;
        // Only tipDoc "s" marks a reversal, and tipDoc must not be null.
        storno = tipDoc.equals("s");
        this.moneda = moneda;
        // compareTo ignores scale, so 0.00 counts as zero. Both remaining amounts at zero leave
        // the row fully collected, while 12.50 in either clears the flag. Both amounts must be
        // non-null.
        if (valoareDeIncasat.compareTo(BigDecimal.ZERO) != 0 || vValoareDeIncasat.compareTo(BigDecimal.ZERO) != 0) {
            incasataTotal = false;
        }
    }

    public String[] getIdsIncasari() {
        return idsIncasari;
    }

    public int getSemnOperatie() {
        return semnOperatie;
    }

    public boolean isStorno() {
        return storno;
    }

    public String getMoneda() {
        return moneda;
    }

    public boolean isIncasataTotal() {
        return incasataTotal;
    }

    public String getClient() {
        return client;
    }

    public String getCif() {
        return cif;
    }
}
