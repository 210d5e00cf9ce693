/*
 * Holds one stock in/out row of eleven cells: quantities, then values with profitIesiriV among
 * them, then the running number.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;

public class RecordStocIntrariIesiri extends Record{

	public RecordStocIntrariIesiri(String produs,
			BigDecimal stocInitial, BigDecimal intrari, BigDecimal iesiri, BigDecimal stocFinal,
			BigDecimal stocInitialV, BigDecimal intrariV, BigDecimal iesiriV, BigDecimal profitIesiriV,
			BigDecimal stocFinalV, int nrcrt, int articolId){

		values = new Object[]{produs,
									stocInitial,
									intrari, iesiri, stocFinal,
									stocInitialV,
									intrariV, iesiriV, profitIesiriV,
									stocFinalV,
									nrcrt};
                // getId returns the article id.
                id = articolId;
	}
}
