/*
 * Holds one stock-movement row of twenty cells: initial, in, out and final quantities, their value
 * forms, then running number, document type, kind, series-number, um, price and product code.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

public class RecordEvolutieStoc extends Record{

	public RecordEvolutieStoc(String produs, Date dataDoc,
			String serie, String nrDoc, String tipDoc, BigDecimal stocInitial, BigDecimal intrari,
			BigDecimal iesiri, BigDecimal stocFinal, BigDecimal stocInitialV,
			BigDecimal intrariV, BigDecimal iesiriV,
			BigDecimal profitIesiriV, BigDecimal stocFinalV, int nrcrt, String felDoc, String serieNumar, String um, BigDecimal pret, String codProdus){

		values = new Object[]{produs, dataDoc,
				serie, nrDoc, stocInitial,
				intrari, iesiri,
				stocFinal, stocInitialV,
				intrariV, iesiriV,
				profitIesiriV, stocFinalV,
				nrcrt, tipDoc,felDoc,serieNumar,um,pret,codProdus};
                // Every row gets id 0, so getId does not tell rows apart.
                id = 0;
	}
}
