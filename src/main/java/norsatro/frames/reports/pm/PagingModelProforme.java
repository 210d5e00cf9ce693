/*
 * Builds the table model for the proforma report. loadRecords reads the rows already held in
 * resultSet and rounds each amount to the client's precision. It looks up how much of each
 * proforma has been collected and turns every kept row into a RecordProforme. The VAT-payer
 * setting, the currency filter and the exporting flag choose the columns. The collected filter and
 * cancelled status decide which rows are skipped and counted. getValueAt then numbers the visible
 * rows across pages.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import norsatro.Common;
import norsatro.db.DBAccess;

public class PagingModelProforme extends PagingModel {
	
    public PagingModelProforme() {
        // Maps column titles to positions in a record's values. Positions 8 and 9 get no title
        // here, and the currency-labelled total built in loadRecords is not a key.
        columnIndexes.put("Client", new Integer(0));
        columnIndexes.put("Proforma", new Integer(1));
        columnIndexes.put("Data emiterii", new Integer(2));
        columnIndexes.put("Incasata", new Integer(3));
        columnIndexes.put("Moneda", new Integer(4));
        columnIndexes.put("Valoare fara TVA", new Integer(5));
        columnIndexes.put("Valoare TVA", new Integer(6));
        columnIndexes.put("Valoare totala", new Integer(7));
        columnIndexes.put("Valoare totala (RON)", new Integer(10));
        columnIndexes.put("CIF", new Integer(11));
        columnIndexes.put("Adresa", new Integer(12));
        columnIndexes.put("Nr. crt.", new Integer(13));
        columnIndexes.put("Observatii", new Integer(14));
    	
    }

	@Override
	public void loadRecords() {

		// VAT payers also get the columns for the value without VAT and for VAT. The filter text
		// picks the currency layout: RON shows one total, another currency shows its own total
		// plus the RON total, and an empty filter adds a Moneda column. Exporting adds CIF and
		// Adresa, while the on-screen layouts end with an untitled column.
		boolean platitorTva = Common.getPlatitorTva() == 'y';
		if (platitorTva) {	
			if ("RON".equals(filterText)) {
	    		if (exporting) 
	    			columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Proforma", "Data emiterii", "Incasata", "Valoare fara TVA", "Valoare TVA", "Valoare totala", "Observatii" };
	    		else 
	    			columnNames = new String[] { "Nr. crt.", "Client", "Proforma", "Data emiterii", "Incasata", "Valoare fara TVA", "Valoare TVA", "Valoare totala", "Observatii", "" };
	    	} else if (!"".equals(filterText)) {
	    		if (exporting) 
	    			columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Proforma", "Data emiterii", "Incasata", "Valoare fara TVA", "Valoare TVA", "Valoare totala (" + filterText + ")", "Valoare totala (RON)", "Observatii" };
	    		else 
	    			columnNames = new String[] { "Nr. crt.", "Client", "Proforma", "Data emiterii", "Incasata", "Valoare fara TVA", "Valoare TVA", "Valoare totala (" + filterText + ")", "Valoare totala (RON)", "Observatii", "" };
	    	} else {
	    		if (exporting)
	    			columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Proforma", "Data emiterii", "Incasata", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii" };
	    		else 
	    			columnNames = new String[] { "Nr. crt.", "Client", "Proforma", "Data emiterii", "Incasata", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii", "" };
	    	}
		} else {
			if ("RON".equals(filterText)) {
	    		if (exporting) {
	    			columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Proforma", "Data emiterii", "Incasata", "Valoare totala", "Observatii" };
	    		} else {
	    			columnNames = new String[] { "Nr. crt.", "Client", "Proforma", "Data emiterii", "Incasata", "Valoare totala", "Observatii", "" };
	    		}
	    	} else if (!"".equals(filterText)) {
	    		if (exporting) {
	    			columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Proforma", "Data emiterii", "Incasata", "Valoare totala (" + filterText + ")", "Valoare totala (RON)", "Observatii" };
	    		} else {
	    			columnNames = new String[] { "Nr. crt.", "Client", "Proforma", "Data emiterii", "Incasata", "Valoare totala (" + filterText + ")", "Valoare totala (RON)", "Observatii", "" };
	    		}
	    	} else {
	    		if (exporting) 
	    			columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Proforma", "Data emiterii", "Incasata", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii" };
	    		else 
	    			columnNames = new String[] { "Nr. crt.", "Client", "Proforma", "Data emiterii", "Incasata", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii", "" };
	    	}
		}
		defaultSortColumn = 3;

		// The array is sized from recordCount before filtering, and i advances only for kept rows.
		// Excluded or cancelled rows therefore leave null slots at the end, and recordCount is not
		// changed here.
		records = new RecordProforme[recordCount];
		int i = 0;
		cancelledCount = 0;
		hasCancelled = false;
		excludedCount = 0;

		try {
			while (resultSet.next()) {

				int precizie = resultSet.getInt("client_precizie");
				// Precision comes from the client but is never below 2. A stored 0 becomes 2, so
				// 12.345 is rounded HALF_UP to 12.35, while a precision of 3 keeps 12.345.
				precizie = precizie < 2 ? 2 : precizie;
				BigDecimal valoare = BigDecimal.valueOf(resultSet.getDouble("valoare"));
				valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal valoare_tva = BigDecimal.valueOf(resultSet.getDouble("valoare_TVA")); 
				valoare_tva = valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal valoare_totala = BigDecimal.valueOf(resultSet.getDouble("valoare_totala"));
				valoare_totala = valoare_totala.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal v_valoare = BigDecimal.valueOf(resultSet.getDouble("v_valoare"));
				v_valoare = v_valoare.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal v_valoare_tva = BigDecimal.valueOf(resultSet.getDouble("v_valoare_TVA")); 
				v_valoare_tva = v_valoare_tva.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal v_valoare_totala = BigDecimal.valueOf(resultSet.getDouble("v_valoare_totala"));
				v_valoare_totala = v_valoare_totala.setScale(precizie, RoundingMode.HALF_UP);
				String clientDenumire = resultSet.getString("client_denumire");
				int id = resultSet.getInt("proforma_id");
				String serie = resultSet.getString("serie");
				String numar = resultSet.getString("numar");
				String proforma = serie + numar;
				Date dataEmiterii = null;
				try {
					// A date string that does not parse leaves the date null instead of dropping
					// the row.
					dataEmiterii = new SimpleDateFormat("yyyy-MM-dd").parse(resultSet.getString("data_emiterii"));
				} catch (ParseException pe) {
					dataEmiterii = null;
				}
				String inc;
				BigDecimal incasat = BigDecimal.ZERO;
				BigDecimal tva = BigDecimal.ZERO;
				// One extra query per proforma sums its payments. The aggregate returns a single
				// row, so a proforma with no payments gets sums of zero.
				ResultSet rsincasat = DBAccess.queryRows("select total(valoare_fara_tva) valoare, total(valoare_tva) tva from incasari_proforme where proforma_id =" + id + " limit 1");
				if (rsincasat.next()) {
					incasat = BigDecimal.valueOf(rsincasat.getDouble("valoare"));
					tva = BigDecimal.valueOf(rsincasat.getDouble("tva"));
				}
				rsincasat.close();
				// Only the amount without VAT is compared with the collected sum. Collected 1
				// keeps only settled proformas and collected 2 only outstanding ones. For example,
				// valoare 100.00 with 60 collected leaves 40, so the row is skipped under 1, kept
				// under 2, and marked Nu.
				if ((collected == 1) && (valoare.subtract(incasat).compareTo(BigDecimal.ZERO) > 0)) { excludedCount++; continue; }
				if ((collected == 2) && (valoare.subtract(incasat).compareTo(BigDecimal.ZERO) <= 0)) { excludedCount++; continue; }
				if (valoare.subtract(incasat).compareTo(BigDecimal.ZERO) > 0) inc = "Nu"; else inc = "Da";
				String mon = resultSet.getString("moneda");
				String cif = resultSet.getString("client_cif");
				String adresa = resultSet.getString("client_adresa") + ", " + resultSet.getString("client_localitate") + ", jud. " + resultSet.getString("client_judet"); 
				String status = resultSet.getString("status"); 
				// Status is checked after the collected filter, so a cancelled row that is already
				// excluded counts in excludedCount, not cancelledCount. Cancelled rows are dropped
				// only when exporting; on screen they stay and set hasCancelled.
				if (status.equals("a") && exporting) {cancelledCount++; continue;}
				if (status.equals("a")) hasCancelled = true;
				if (status.equals("s")) hasSuspended = true;
				String observatii = resultSet.getString("observatii") == null ? "" : resultSet.getString("observatii");
				// The number i + 1 counts kept rows only.
				records[i] = new RecordProforme(clientDenumire, proforma, dataEmiterii, inc, mon, valoare, valoare_tva, valoare_totala, v_valoare, v_valoare_tva, v_valoare_totala, status, id, cif, adresa, i + 1, observatii);
				i++;
			}
			// Observatii is looked up in the layout just chosen, because its position differs
			// between the exported and on-screen lists.
			editableColumn = indexOfColumn("Observatii");
		} catch (SQLException s) {
			s.printStackTrace();
		}
	}

	/**
	 * Returneaza valoarea dintr-o celula aleasa.
	 */
	@Override
	public Object getValueAt(int row, int col){
		// A page row's column 0 shows its absolute number. With pageSize 50 and pageIndex 2, row 0
		// becomes 2 * 50 + 0 + 1 = 101. Rows beyond the page's data rows go to the base class
		// unchanged.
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
