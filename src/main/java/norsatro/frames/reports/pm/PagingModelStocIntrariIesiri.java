/*
 * Builds the table model for a per-product stock report. The constructor reads two Config flags
 * that decide whether product codes prefix the names. loadRecords turns each resultSet row into a
 * RecordStocIntrariIesiri, with quantities and values padded to at least two decimals. getValueAt
 * numbers rows across pages, and isSummable accepts a column whose first-row value is a
 * BigDecimal.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Vector;

import norsatro.Config;

public class PagingModelStocIntrariIesiri extends PagingModel {
    
	boolean useProductCode;
	boolean useBarcode;
	
	public PagingModelStocIntrariIesiri() {
		// Config is read once, at construction, so a change to cod_produs or cod_bare takes effect
		// only in a new model.
		this.useProductCode = new Config().getValue("cod_produs").equals("true");
		this.useBarcode = new Config().getValue("cod_bare").equals("true");
    	this.columnIndexes.put("Produs", new Integer(0));
    	this.columnIndexes.put("Stoc initial", new Integer(1));
    	this.columnIndexes.put("Intrari", new Integer(2));
    	this.columnIndexes.put("Iesiri", new Integer(3));
    	this.columnIndexes.put("Stoc final", new Integer(4));
    	this.columnIndexes.put("Stoc initial valoric", new Integer(5));
    	this.columnIndexes.put("Intrari valoric", new Integer(6));
    	this.columnIndexes.put("Iesiri valoric", new Integer(7));
    	this.columnIndexes.put("Profit iesiri", new Integer(8));
    	this.columnIndexes.put("Stoc final valoric", new Integer(9));
    	// Nr. crt. sits at position 10 although it is the first column shown.
    	this.columnIndexes.put("Nr. crt.", new Integer(10));
	}
	
	@Override
	public void loadRecords() {
    	if (exporting) this.columnNames = new String[] { "Nr. crt.", "Produs", "Stoc initial", "Intrari", "Iesiri", "Stoc final", "Stoc initial valoric", "Intrari valoric", "Iesiri valoric", "Profit iesiri", "Stoc final valoric" };
    	else this.columnNames = new String[] { "Nr. crt.", "Produs", "Stoc initial", "Intrari", "Iesiri", "Stoc final", "Stoc initial valoric", "Intrari valoric", "Iesiri valoric", "Profit iesiri", "Stoc final valoric", "" };

		Vector<RecordStocIntrariIesiri> vector = new Vector<RecordStocIntrariIesiri>();
		// Rows are collected in a Vector and copied into the array at the end, so recordCount
		// matches the rows actually read.
		records = new RecordStocIntrariIesiri[0];
		int i = 0;
		try {
			while (resultSet.next()) {
				
				String articol = resultSet.getString("articol");
				String cod = resultSet.getString("cod_produs");
				
				BigDecimal stocIni = resultSet.getBigDecimal("stoc_initial");
				// Amounts with fewer than two decimals are padded, so 5 becomes 5.00. 1.2345 keeps
				// its scale, so decimals can vary from row to row.
				stocIni = stocIni.scale() < 2 ? stocIni.setScale(2, RoundingMode.HALF_UP) : stocIni;
				BigDecimal intrari = resultSet.getBigDecimal("intrari");
				intrari = intrari.scale() < 2 ? intrari.setScale(2, RoundingMode.HALF_UP) : intrari;
				BigDecimal iesiri = resultSet.getBigDecimal("iesiri");
				iesiri = iesiri.scale() < 2 ? iesiri.setScale(2, RoundingMode.HALF_UP) : iesiri;
				BigDecimal stocFin = resultSet.getBigDecimal("stoc_final");
				stocFin = stocFin.scale() < 2 ? stocFin.setScale(2, RoundingMode.HALF_UP) : stocFin;
				BigDecimal stocIniV = resultSet.getBigDecimal("stoc_initial_valoric");
				stocIniV = stocIniV.scale() < 2 ? stocIniV.setScale(2, RoundingMode.HALF_UP) : stocIniV;
				BigDecimal intrariV = resultSet.getBigDecimal("intrari_valoric");
				intrariV = intrariV.scale() < 2 ? intrariV.setScale(2, RoundingMode.HALF_UP) : intrariV;
				BigDecimal iesiriV = resultSet.getBigDecimal("iesiri_valoric");
				iesiriV = iesiriV.scale() < 2 ? iesiriV.setScale(2, RoundingMode.HALF_UP) : iesiriV;
				BigDecimal profitIesiriV = resultSet.getBigDecimal("profit_iesiri_valoric");
				profitIesiriV = profitIesiriV.scale() < 2 ? profitIesiriV.setScale(2, RoundingMode.HALF_UP) : profitIesiriV;
				BigDecimal stocFinV = resultSet.getBigDecimal("stoc_final_valoric");
				stocFinV = stocFinV.scale() < 2 ? stocFinV.setScale(2, RoundingMode.HALF_UP) : stocFinV;
				int articolId = resultSet.getInt("articol_id");
				
				// The code prefix is added whenever product codes are enabled, or when barcodes
				// are enabled and the code is non-empty. For example, cod A12 and articol Surub
				// give (A12) Surub.
				vector.add(new RecordStocIntrariIesiri(
						(useProductCode || (useBarcode && !cod.isEmpty()) ? "(" + cod + ") " : "") + articol, 
						stocIni, intrari, iesiri, stocFin, stocIniV, intrariV, iesiriV, profitIesiriV, stocFinV, (i + 1), articolId));
				i++;
			}
		} catch (SQLException s) {
			s.printStackTrace();
		}
		
		// transfer vector to array
		records = vector.toArray(records);		
		recordCount = vector.size();
	}

	
	@Override
	public boolean isSummable(int col) {
		// Only columns whose first visible value is a BigDecimal are summed. The row number in
		// column 0 is an Integer, so it is not summed.
		if (! (this.getValueAt(0, col) instanceof BigDecimal)) return false;
		return true;
	}
	
	@Override
	public Object getValueAt(int row, int col){
		// A page row's column 0 is replaced by its absolute number. For example, row 3 with
		// pageIndex 1 and pageSize 20 gives 1 * 20 + 3 + 1 = 24. Rows past the page's data rows go
		// to the base class.
		int initRowCount = getPageRowCount();
		if (row + 1 > initRowCount) {
			return super.getValueAt(row, col);
		}
		int realRow = row + pageIndex * pageSize;
		if (col == 0) {
			return realRow + 1;
		}
		return super.getValueAt(row, col);
	}

}
