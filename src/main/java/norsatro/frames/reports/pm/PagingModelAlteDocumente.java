/*
 * Paging model for a list of documents read from resultSet, with eight data columns plus, on
 * screen only, a trailing blank-named column. loadRecords turns each row into a
 * RecordAlteDocumente; while exporting, rows with status "a" or "s" are counted instead of kept.
 * Separator and total rows appear only when showTotals is set, and column 0 displays the absolute
 * row number rather than the stored one.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Date;
import java.util.Vector;

import norsatro.Common;

public class PagingModelAlteDocumente extends PagingModel {

	/**
	 * When false, getRowCount adds no extra rows and both total methods return "".
	 */
	public boolean showTotals = false;

	public PagingModelAlteDocumente() {
		// Positions 0 to 7 of the record values; the trailing blank header resolves to 0 through
		// getRecordIndex.
		columnIndexes.put("Nr. crt.", new Integer(0)); // unordered!!!
		columnIndexes.put("Tip document", new Integer(1));
		columnIndexes.put("Serie Nr", new Integer(2));
		columnIndexes.put("Data", new Integer(3));
		columnIndexes.put("Predator", new Integer(4));
		columnIndexes.put("Primitor", new Integer(5));
		columnIndexes.put("Valoare", new Integer(6));
		columnIndexes.put("Observatii", new Integer(7));
	}

	@Override
	public void loadRecords() {
		// The export omits the trailing blank column.
		if (exporting)
			columnNames = new String[] { "Nr. crt.", "Tip document", "Serie Nr", "Data", "Predator", "Primitor", "Valoare", "Observatii" };
		else {
			columnNames = new String[] { "Nr. crt.", "Tip document", "Serie Nr", "Data", "Predator", "Primitor", "Valoare", "Observatii", "" };
		}
		defaultSortColumn = 4;
		hasCancelled = false;
		hasSuspended = false;
		cancelledCount = 0;
		suspendedCount = 0;
		
		Vector<RecordAlteDocumente> vector = new Vector<RecordAlteDocumente>();
		//set default empty array
		records = new RecordAlteDocumente[0];
		RecordAlteDocumente ad;

		// Row number stored in the record; rows skipped by continue do not advance it, so kept
		// rows are numbered consecutively from 1.
		int i = 1;
		try {
			while (resultSet.next()) {
				String tip_doc = resultSet.getString("tip_doc");
				String nrDoc = resultSet.getString("nrDoc");
				int serieId = resultSet.getInt("serieId");
				String document = resultSet.getString("document");
				String serieNr = resultSet.getString("serieNumar");
				String gPrim = resultSet.getString("gestiune_primitoare");
				String gPred = resultSet.getString("gestiune_predatoare");
				
				Date dataDoc = null;
				try {
					// A date that fails to parse leaves dataDoc null; only the message is printed.
					dataDoc = Common.isoDateFormat.parse(resultSet.getString("data"));
				} catch (Exception ex) {
					System.err.println(ex.getMessage() + "");
				}
				String observatii = resultSet.getString("observatii");
				int id = resultSet.getInt("tranzactie_id");
				int precizie = resultSet.getInt("precizie");
				// At least two decimals, rounded half up: 12.345 with precizie 0 becomes 12.35.
				precizie = precizie < 2 ? 2 : precizie;
				BigDecimal valoare = BigDecimal.valueOf(resultSet.getDouble("valoare"));
				valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
				String status = resultSet.getString("status");

				if (status.equals("a") && exporting) {
					cancelledCount++;
					continue;
				} else if (status.equals("s") && exporting) {
					suspendedCount++;
					continue;
				} else {
					if (status.equals("a"))
						hasCancelled = true;
					if (status.equals("s"))
						hasSuspended = true;
					boolean showViewButton = true;
					// For PVMP documents the view button is shown only when sum_art_ids is
					// nonzero.
					if ("PVMP".equals(tip_doc)) {
						int sumArtIds = resultSet.getInt("sum_art_ids");
						if (sumArtIds == 0) {
							showViewButton = false;
						} else {
							showViewButton = true;
						}
					}
					ad = new RecordAlteDocumente(i + "", document, serieNr,
							dataDoc, gPred, gPrim, valoare, observatii, id, status, tip_doc, serieId, nrDoc, showViewButton);
					vector.add(ad);
				}
				i++;
			} // end while
		    // Resolved from the current columnNames, which gives 7 in both layouts.
		    editableColumn = indexOfColumn("Observatii");
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// The zero-length typed array makes toArray allocate a RecordAlteDocumente array of the
		// vector's size.
		records = (RecordAlteDocumente[]) vector.toArray(records);
		recordCount = vector.size();
	}

	@Override
	public boolean isSummable(int col) {
		if (!showTotals)
			return false;
		if (!(getValueAt(0, col) instanceof BigDecimal))
			return false;
		return true;
	}

	public RecordAlteDocumente getRecord(int row) {
		return (RecordAlteDocumente) records[row + pageIndex * pageSize];
	}
	
	public Object getValueAt(int row, int col) {
		int initRowCount = getPageRowCount();
		if (row+1 > initRowCount)
			return super.getValueAt(row, col);
		int realRow = row + pageIndex * pageSize;
		if (col == 0)
			return realRow+1;
		return super.getValueAt(row, col);
	}
	
	public Object getPageTotalValue(int col) {
		if (showTotals)
			return super.getPageTotalValue(col);
		else return "";
	}

	public Object getTotalValue(int col) {
		if (showTotals)
			return super.getTotalValue(col);
		else return "";
	}

	public int getRowCount() {
		if (getDataLength() == 0)
			return 0;
		
		if (toJasper && exporting)
			return getDataLength();
		
		if (getDataLength() <= pageSize) {
			// With showTotals false, each case returns only the data rows, e.g. 30 records give 30
			// rows.
			return showTotals ? getDataLength()+2 : getDataLength();
		} else {
			// we have more records than would fit into a single page
			if ((getDataLength() - pageSize * pageIndex) >= pageSize) {
				// returning all *other* pages which are always completely full
				// takes into account the totals row
				return showTotals ? pageSize+3 : pageSize;
			} else {
				// and here's the last page with residue records (not filling
				// page size
				// takes into account the totals row
				return showTotals ? getDataLength() - pageSize * pageIndex+3 : getDataLength() - pageSize * pageIndex;
			}
		}
	}
}
