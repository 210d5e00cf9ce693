/*
 * Turns each row of the loaded result set into a RecordNIR for a paged table and builds the column
 * headers. The header set depends on Common.getPlatitorTva() and on the exporting flag. Rows with
 * status "a" or "s" are counted and dropped while exporting. Otherwise they are kept and only
 * raise hasCancelled or hasSuspended. getValueAt puts a one-based absolute row number in column 0.
 * isSummable and getRecord read the same page-shifted records array.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Vector;

import norsatro.Common;

public class PagingModelNIR extends PagingModel {
	public PagingModelNIR() {
		columnIndexes.put("Furnizor", new Integer(0));
		columnIndexes.put("Doc insotitor", new Integer(1));
		columnIndexes.put("NIR", new Integer(2));
		columnIndexes.put("Data", new Integer(3));
		columnIndexes.put("Primitor", new Integer(4));
		columnIndexes.put("Valoare fara TVA", new Integer(5));
		columnIndexes.put("Valoare TVA", new Integer(6));
		columnIndexes.put("Valoare totala", new Integer(7));
		columnIndexes.put("Nr. crt.", new Integer(8));
		columnIndexes.put("Observatii", new Integer(9));
	}

	@Override
	public void loadRecords() {
		if (Common.getPlatitorTva() == 'y') {
			if (exporting)
				columnNames = new String[] { "Nr. crt.", "Furnizor",
						"Doc insotitor", "NIR", "Data", "Primitor",
						"Valoare fara TVA", "Valoare TVA", "Valoare totala",
						"Observatii" };
			else
				columnNames = new String[] { "Nr. crt.", "Furnizor",
						"Doc insotitor", "NIR", "Data", "Primitor",
						"Valoare fara TVA", "Valoare TVA", "Valoare totala",
						"Observatii", "" };
		} else {
			// This branch ignores exporting: it leaves out the two separate value columns and
			// always ends with the unnamed column.
			columnNames = new String[] { "Nr. crt.", "Furnizor",
					"Doc insotitor", "NIR", "Data", "Primitor",
					"Valoare totala", "Observatii", "" };
		}

		// Counters and flags are reset so that repeated loads don't add onto earlier totals.
		hasCancelled = false;
		hasSuspended = false;
		cancelledCount = 0;
		suspendedCount = 0;

		Vector<RecordNIR> vector = new Vector<RecordNIR>();

		records = new RecordNIR[0];
		// i counts only the rows that are kept, so rows skipped during export leave no gaps in the
		// numbering.
		int i = 1; // line number in the table
		try {
			while (resultSet.next()) {
				String furnizor = resultSet.getString("furnizor");
				String factura = resultSet.getString("factura");
				String serie_nir = resultSet.getString("serie_nir");
				String numar_nir = resultSet.getString("numar_nir");
				String nir = serie_nir + numar_nir;
				int id = resultSet.getInt("id");
				// "-" stays in the cell when the date can't be read or parsed.
				String dataDoc = "-";
				try {
					dataDoc = Common.dateFormat.format(Common.isoDateFormat
							.parse(resultSet.getString("data")));
				} catch (Exception ex) {
					System.err.println("" + ex.getMessage());
				}
				String primitor = resultSet.getString("primitor");
				int precizie = resultSet.getInt("precizie");
				// Precision is at least 2: a stored 0 becomes 2, while 3 stays 3.
				precizie = precizie < 2 ? 2 : precizie;
				String tipOperatie = resultSet.getString("tip_operatie");
				BigDecimal valoare = BigDecimal.valueOf(resultSet
						.getDouble("valoare"));
				valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal valoare_tva = BigDecimal.valueOf(resultSet
						.getDouble("valoare_tva"));
				valoare_tva = valoare_tva.setScale(precizie,
						RoundingMode.HALF_UP);
				// The total adds the values after rounding: 10.004 and 1.9 at precision 2 give
				// 10.00 + 1.90 = 11.90.
				BigDecimal valoare_totala = valoare.add(valoare_tva);
				valoare_totala = valoare_totala.setScale(precizie,
						RoundingMode.HALF_UP);
				// Operation type "Z" flips the sign of all three amounts after rounding.
				if ("Z".equals(tipOperatie)) {
					valoare = valoare.negate();
					valoare_tva = valoare_tva.negate();
					valoare_totala = valoare_totala.negate();
				}
				String observatii = resultSet.getString("observatii_nir");
				int facturaAchizitieId = resultSet.getInt("factura_achizitie_id");
				String status = resultSet.getString("status");
				if (status.equals("a") && exporting) {
					cancelledCount++;
					continue;
				} else if (status.equals("s") && exporting) {
					suspendedCount++;
					continue;
				}

				if (status.equals("a"))
					hasCancelled = true;
				if (status.equals("s"))
					hasSuspended = true;

				// Add data to vectors
				vector
						.add(new RecordNIR(furnizor, factura, nir,
								dataDoc, primitor, valoare, valoare_tva,
								valoare_totala, i, observatii, serie_nir, numar_nir,
								id, facturaAchizitieId, status));
				i++;
			}
			// Set only when the loop ends without an SQLException.
			editableColumn = indexOfColumn("Observatii");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		records = vector.toArray(records);
		recordCount = vector.size();
	}

	@Override
	public boolean isSummable(int col) {
		// Decides from the first row of the current page; column 0 returns an Integer from
		// getValueAt, so it is never summable.
		if (!(getValueAt(0, col) instanceof BigDecimal))
			return false;
		else
			return true;
	}

	public RecordNIR getRecord(int row) {
		// row is relative to the page and is turned into an absolute index into records.
		int realRow = row + pageIndex * pageSize;
		return (RecordNIR) records[realRow];
	}

	@Override
	public Object getValueAt(int row, int col) {
		int initRowCount = getPageRowCount();
		// Rows past the page's row count skip numbering and go straight to the superclass.
		if ((row + 1) > initRowCount)
			return super.getValueAt(row, col);
		int realRow = row + pageIndex * pageSize;
		// Example: pageSize 20, pageIndex 2 and row 4 give realRow 44, so the cell shows 45.
		if (col == 0)
			return realRow + 1;
		return super.getValueAt(row, col);
	}

}
