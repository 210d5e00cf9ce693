/*
 * Holds one stock-price row of six cells and also keeps the running number as a field;
 * PagingModelStocPret gives title rows -1 and reads it through getNrCrt.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

public class RecordStocPret extends Record{

	int nrCrt = 0;
	
	public RecordStocPret(String produs,BigDecimal cantitate, BigDecimal pret, BigDecimal pretVanzare, Date dataIntrarii, int nrcrt){

		values = new Object[]{produs, cantitate,
					pret, pretVanzare, dataIntrarii, nrcrt};
		id = 0;
		this.nrCrt = nrcrt; 
	}
	
	public int getNrCrt(){
		return nrCrt;
	}
}
