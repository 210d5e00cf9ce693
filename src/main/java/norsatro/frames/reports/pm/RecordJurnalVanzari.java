/*
 * Holds one sales-journal row of date, document type, client, cif, number, document total, base
 * and tva, keyed by id.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;

public class RecordJurnalVanzari extends Record{

	public RecordJurnalVanzari(String dataEmiterii, String tipDocument, String client,
			String cif, String numar, BigDecimal total_document, BigDecimal baza,
			BigDecimal tva, int id){

		values = new Object[]{dataEmiterii, tipDocument, client, cif, numar,
							  total_document, baza, tva};

		this.id = id;
	}
}
