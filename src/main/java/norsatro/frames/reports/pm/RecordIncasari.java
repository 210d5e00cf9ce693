/*
 * Holds one collection row of eighteen cells: client, invoice, receipt, text dates, currency, and
 * invoiced, collected and remaining amounts in two forms. These are followed by cif, address,
 * running number, due date, collection type and reversed value.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.ArrayList;

import norsatro.db.beans.IncasarePlata;

public class RecordIncasari extends Record {

    ArrayList<IncasarePlata> chitante;

    public RecordIncasari(String client, String factura, String chitanta, String dataEmiterii, String dataIncasarii, String moneda,
            BigDecimal valoareFactura, BigDecimal valoareIncasata, BigDecimal valoareDeIncasat, BigDecimal v_valoareFactura,
            BigDecimal v_valoareIncasata, BigDecimal v_valoareDeIncasat, int id, String cif, String adresa,
            boolean neincasata, ArrayList<IncasarePlata> cl, int nrcrt, String dataScadentei, String tipIncasare, BigDecimal valStornata) {

        values = new Object[]{client, factura, chitanta, dataEmiterii, dataIncasarii, moneda,
            valoareFactura, valoareIncasata, valoareDeIncasat, v_valoareFactura, v_valoareIncasata, v_valoareDeIncasat,
            cif, adresa, nrcrt, dataScadentei, tipIncasare, valStornata};
        // status is not set here, so it stays empty and isAnulat, isSuspendat and isActiv all
        // return false.
        this.id = id;
        // The list passed in is stored as is, so later changes to it show through getChitante.
        chitante = cl;
    }

    public ArrayList<IncasarePlata> getChitante() {
        return chitante;
    }
}
