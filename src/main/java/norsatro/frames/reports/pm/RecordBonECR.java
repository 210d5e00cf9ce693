/*
 * Wraps one BonECR as a seven-cell row: running number, bon id, invoice series and number, amount,
 * issue date already formatted as text, payment type and an empty cell.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;

import norsatro.Common;
import norsatro.db.beans.BonECR;

public class RecordBonECR extends Record {

    BonECR bon;
    Object bonRef;
    int facturaId;
    
    /**
     * bon must not be null, since its getters are called while the cells are built.
     */
    public RecordBonECR(int nrCrt, String snFact, int facturaId, BigDecimal val, BonECR bon, String status) {

        values = new Object[]{nrCrt, bon.getBon_id(), snFact,
            val, Common.dateFormat.format(bon.getDataEmitere()), bon.getTipPlata(),""};
        this.bon = bon;
        this.bonRef = bon;
        this.status = status;
        this.facturaId = facturaId;
        setExtraSortAsc(id);
    }

    public BonECR getBon() {
        return bon;
    }

    public void setBon(BonECR bon) {
        this.bon = bon;
    }

	public int getFacturaID() {
		return facturaId;
	}
}
