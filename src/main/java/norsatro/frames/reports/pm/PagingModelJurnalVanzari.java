/*
 * Turns each row of the loaded result set into a RecordJurnalVanzari holding an issue date,
 * document type, client, CIF, number and three money amounts, for a paged table model. The
 * constructor maps header names to record field positions. loadRecords fills the records array,
 * which getRowCount, getValueAt and isViewable then read through the inherited pageIndex and
 * pageSize. So resultSet must be positioned before loadRecords runs.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Vector;

import norsatro.Config;
import norsatro.SBConstants;

public class PagingModelJurnalVanzari extends PagingModel {
	public PagingModelJurnalVanzari() {
		// Record field positions 0 to 7, keyed by the header text shown in columnNames.
		columnIndexes.put("Data emiterii", new Integer(0));
		columnIndexes.put("Tip document", new Integer(1));
		columnIndexes.put("Client", new Integer(2));
		columnIndexes.put("CIF", new Integer(3));
		columnIndexes.put("Numar", new Integer(4));
		columnIndexes.put("Total document", new Integer(5));
		columnIndexes.put("Baza", new Integer(6));
		columnIndexes.put("TVA", new Integer(7));
	}

	@Override
	public void loadRecords() {
		if (exporting) {
			columnNames = new String[] { "Data emiterii", "Tip document", "Client",
					"CIF", "Numar", "Total document", "Baza", "TVA" };
		} else {
			// When not exporting, an extra unnamed trailing header is added.
			columnNames = new String[] { "Data emiterii", "Tip document", "Client",
					"CIF", "Numar", "Total document", "Baza", "TVA", "" };
		}
		Vector<RecordJurnalVanzari> vdata = new Vector<RecordJurnalVanzari>();
		// counters
		int i = 0;
		int linesPerPage = Integer.parseInt(new Config().getValue("rez_pagina"));
		try {
			int cotaTVA = -1;
			while (resultSet.next()) {
				cotaTVA = resultSet.getInt("cota_tva");
				int id = resultSet.getInt("id");
				String dataEmiterii = "";
				// If the stored date can't be parsed, the error is printed and the date cell stays
				// an empty string.
				try {
					dataEmiterii = SBConstants.dateFormat
							.format(SBConstants.isoDateFormat.parse(resultSet
									.getString("data_emiterii")));
				} catch (ParseException ex) {
					System.err.println(ex.getMessage());
				}
				String tipDocument = resultSet.getString("tip_document");
				String client = resultSet.getString("client");
				String cif = resultSet.getString("cif");
				String numar = resultSet.getString("numar");
				int precizie = 2;
				// BigDecimal.valueOf goes through the double's decimal string, so 12.345 becomes
				// 12.345 and HALF_UP at scale 2 gives 12.35.
				BigDecimal valoare_totala = BigDecimal.valueOf(resultSet
						.getDouble("val_tot"));
				valoare_totala = valoare_totala.setScale(precizie,
						RoundingMode.HALF_UP);
				BigDecimal baza = BigDecimal.valueOf(resultSet.getDouble("baza"));
				baza = baza.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal tva = BigDecimal.valueOf(resultSet.getDouble("tva"));
				tva = tva.setScale(precizie, RoundingMode.HALF_UP);
								
				// Add data to vectors
				vdata.add(new RecordJurnalVanzari(dataEmiterii, tipDocument,
						client, cif, numar, valoare_totala, baza, tva, id));

				i++;
			}
			// Runs only when the whole loop succeeds; on SQLException, records keeps its value
			// from before this call.
			records = vdata.toArray(new RecordJurnalVanzari[0]);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public int getRowCount() {
		// Example with 25 records and pageSize 10: pageIndex 1 leaves 15 (at least 10), so it
		// returns 10; pageIndex 2 leaves 5, so the last page has 5 rows.
		if (getDataLength() == 0) {
			return 0;
		} else if (getDataLength() <= pageSize) {
			return getDataLength();
		} else if ((getDataLength() - pageSize * pageIndex) >= pageSize) {
			return pageSize;
		} else { // Last page
			return (getDataLength() - pageSize * pageIndex);
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// row is relative to the current page; adding pageIndex * pageSize gives the index into
		// records.
		int realRow = row + pageIndex * pageSize;
		int realCol = getRecordIndex(col);
		return records[realRow].getValueAt(realCol);
	}

	@Override
	public boolean isViewable(int row) {
		int realRow = row + pageIndex * pageSize;
		// A row counts as viewable only when its Numar value is not blank after trimming.
		return !records[realRow].getValueAt(
				columnIndexes.get("Numar").intValue()).toString()
				.trim().equals("");
	}

}
