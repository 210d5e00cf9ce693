/*
 * Holds one NIR row of twelve cells, from supplier and invoice through values, running number,
 * remarks, series and number, linked to a purchase invoice id.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;

public class RecordNIR  extends Record{

	private int facturaAchizitieId = -1;

	public RecordNIR(String furnizor, String factura, String nir, String dataDoc, String primitor,
			BigDecimal val, BigDecimal valTva, BigDecimal valTot, int nrcrt, String observatii, String serie, String numar, int id, int facturaAchizitieId, String status) {

		values = new Object[]{furnizor, factura, nir,
							  dataDoc, primitor, val,
							  valTva, valTot, nrcrt, observatii, serie, numar};
		 this.status = status;
		 this.id = id;
		 // The -1 default is always replaced here by the id passed in.
		 this.facturaAchizitieId = facturaAchizitieId;
	}

	public int getFacturaAchizitieId() {
		return facturaAchizitieId;
	}

}
