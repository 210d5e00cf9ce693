/*
 * Builds a ledger of entries and exits. loadRecords starts from the balance that
 * Common.getSoldGestiune returns for the first row's date and gid. It then keeps a running Sold by
 * adding each intrare and subtracting each iesire. For the Jasper export it emits one flat row per
 * movement. Otherwise it inserts an opening-balance row, plus a Total zi row and a blank row at
 * every date change and at the end, and it flags which documents can be viewed. The page and grand
 * totals skip the Total rows and derive Sold as Intrari minus Iesiri.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import norsatro.Common;

public class PagingModelRaportGestiune extends PagingModel {

	/**
	 * Balance before the first movement, returned by getSoldInitial.
	 */
	BigDecimal soldInitial = BigDecimal.ZERO;

	public PagingModelRaportGestiune() {

		this.columnIndexes.put("Nr. crt.", new Integer(0));
		this.columnIndexes.put("Data", new Integer(1));
		this.columnIndexes.put("Document", new Integer(2));
		this.columnIndexes.put("Explicatii", new Integer(3));
		this.columnIndexes.put("Intrari", new Integer(4));
		this.columnIndexes.put("Iesiri", new Integer(5));
		this.columnIndexes.put("Sold", new Integer(6));
		
		// These upper-case aliases for the Jasper layout point at the same positions. Sold has no
		// alias because that layout has no balance column.
		this.columnIndexes.put("NR_CRT", new Integer(0));
		this.columnIndexes.put("DATA", new Integer(1));
		this.columnIndexes.put("DOCUMENT", new Integer(2));
		this.columnIndexes.put("EXPLICATII", new Integer(3));
		this.columnIndexes.put("INTRARE", new Integer(4));
		this.columnIndexes.put("IESIRE", new Integer(5));

	}
	
	@Override
	public void loadRecords() {

		// Three layouts: the Jasper export without Sold, the plain export with Sold, and the
		// on-screen list with a trailing untitled column.
		columnNames = exporting ? ( this.toJasper ? new String[] { "NR_CRT", "DATA", "DOCUMENT", "EXPLICATII", "INTRARE", "IESIRE" } : new String[] { "Nr. crt.", "Data", "Document", "Explicatii", "Intrari", "Iesiri", "Sold" }  ) : new String[] { "Nr. crt.", "Data", "Document", "Explicatii", "Intrari", "Iesiri", "Sold", "" };	

		Vector<RecordRaportGestiune> vector = new Vector<RecordRaportGestiune>(); // vector necesar ca atunci cand se afiseaza totalurile pe zi
		records = new RecordRaportGestiune[0];
		int i = 1;
		try {
			Date date = null;
			BigDecimal sold = BigDecimal.ZERO;
			BigDecimal totalIntrari = BigDecimal.ZERO;
			BigDecimal totalIesiri = BigDecimal.ZERO;

			// Precision starts at 2 and only grows, taking the largest row precizie and
			// initial-balance scale seen so far. Earlier rows can therefore be rounded to fewer
			// decimals than later ones; for example, an initial balance of 10.125 raises precision
			// to 3.
			int precizie = 2;
			// special code for exporting to jasper reports
			if (toJasper && exporting) {
				while (resultSet.next()) {
					Date newDate = null;
					try {
						newDate = Common.isoDateFormat.parse(resultSet.getString("data_io"));
					} catch (ParseException pe) {
						pe.printStackTrace();
					}
					int gid = resultSet.getInt("gid"); 
					precizie = Math.max(precizie, resultSet.getInt("precizie"));
					// The vector is empty only on the first row, so the initial balance is fetched
					// once, for that row's date and gid.
					if (vector.size() == 0) {
						sold = Common.getSoldGestiune(newDate, gid);
						precizie = Math.max(precizie, sold.scale());
						soldInitial = sold;
					}
					String dateStr = Common.dateFormat.format(newDate);
					String document = resultSet.getString("nr_doc") == null ? "" : resultSet.getString("nr_doc"); 
					String explicatii = resultSet.getString("explicatie");
					BigDecimal intrari = resultSet.getBigDecimal("intrare");
					BigDecimal iesiri = resultSet.getBigDecimal("iesire");
					int tid = resultSet.getInt("id");
					// Sold is updated before rounding, so each row shows the balance after its own
					// movement: 100 + 30 - 10 gives 120. Daily totals accumulate here but are not
					// emitted in this layout.
					sold = sold.add(intrari); sold = sold.subtract(iesiri);
					totalIntrari = totalIntrari.add(intrari); totalIesiri = totalIesiri.add(iesiri);
					sold = sold.setScale(precizie, RoundingMode.HALF_UP);
					iesiri = iesiri.setScale(precizie, RoundingMode.HALF_UP);
					intrari = intrari.setScale(precizie, RoundingMode.HALF_UP);
					totalIntrari = totalIntrari.setScale(precizie, RoundingMode.HALF_UP);
					totalIesiri = totalIesiri.setScale(precizie, RoundingMode.HALF_UP);
					vector.add(new RecordRaportGestiune(dateStr, document, explicatii, intrari, iesiri, sold, (i) + "", tid, false));
					i++;
				}
			} else {
				while (resultSet.next()) {
					precizie = Math.max(precizie, resultSet.getInt("precizie"));
					Date newDate = null;
					try {
						newDate = Common.isoDateFormat.parse(resultSet.getString("data_io"));
					} catch (ParseException pe) {
						pe.printStackTrace();
					}
					int gid = resultSet.getInt("gid"); 
					if (vector.size() == 0) {
						sold = Common.getSoldGestiune(newDate, gid);
						precizie = Math.max(precizie, sold.scale());
						soldInitial = sold;
					}
					String dateStr = Common.dateFormat.format(newDate);
					// On the first row, an opening row holding only the initial balance is added
					// before any movement.
					if (date == null) {
						vector.add(new RecordRaportGestiune("", "", "", null, null, sold, "", 0, false));
						if (vector.size() > 1) {
						}
						date = newDate;
					}
					// A new date closes the previous day. Its Total zi row shows that day's sums
					// and the balance before the current row, followed by a blank separator, and
					// then the day sums restart from zero.
					if ((date != null) && (!date.equals(newDate))) {
						vector.add(new RecordRaportGestiune("", "", "Total zi:", totalIntrari, totalIesiri, sold, "", 0, false));
						vector.add(new RecordRaportGestiune("", "", "", null, null, null, "", 0, false));
						totalIntrari = BigDecimal.ZERO; totalIesiri = BigDecimal.ZERO;
						date = newDate;
					}
					String document = resultSet.getString("nr_doc") == null ? "" : resultSet.getString("nr_doc"); 
					String explicatii = resultSet.getString("explicatie");
					BigDecimal intrari = resultSet.getBigDecimal("intrare");
					BigDecimal iesiri = resultSet.getBigDecimal("iesire");
					int tid = resultSet.getInt("id");
					sold = sold.add(intrari); sold = sold.subtract(iesiri);
					totalIntrari = totalIntrari.add(intrari); totalIesiri = totalIesiri.add(iesiri);
					sold = sold.setScale(precizie, RoundingMode.HALF_UP);
					iesiri = iesiri.setScale(precizie, RoundingMode.HALF_UP);
					intrari = intrari.setScale(precizie, RoundingMode.HALF_UP);
					totalIntrari = totalIntrari.setScale(precizie, RoundingMode.HALF_UP);
					totalIesiri = totalIesiri.setScale(precizie, RoundingMode.HALF_UP);
					
					// Only these document types get a view button. PVMP gets one only when
					// sum_art_ids is nonzero, and any other type gets none.
					boolean showViewButton = false;
					String tipDocument = resultSet.getString("tip_doc");
					if ("BT".equals(tipDocument) || "BC".equals(tipDocument) || "NIR".equals(tipDocument) || "AV".equals(tipDocument) || "FCT".equals(tipDocument) || "INV".equals(tipDocument)) {
						showViewButton = true;
					} else if ("PVMP".equals(tipDocument)) {
						int sumArtIds = resultSet.getInt("sum_art_ids");
						if (sumArtIds == 0) showViewButton = false;
						else showViewButton = true;
					}
					
					// Zero amounts are stored as null so those cells show empty. i numbers
					// movement rows only, starting at 1, while total and blank rows get an empty
					// number.
					vector.add(new RecordRaportGestiune(dateStr, document, explicatii, intrari.compareTo(BigDecimal.ZERO) == 0 ? null : intrari, iesiri.compareTo(BigDecimal.ZERO) == 0 ? null : iesiri, sold, (i) + "", tid, showViewButton));
					i++;
					date = newDate;
				}
			}

			// adding the last one, did not make it into the cycle
			if ((vector.size() > 0) && (!exporting || !toJasper)) {
				// This condition matches exactly the non-Jasper path, so only that layout gets the
				// closing Total zi for the last day.
				vector.add(new RecordRaportGestiune("", "", "Total zi:", totalIntrari, totalIesiri, sold, "", 0, false));
				vector.add(new RecordRaportGestiune("", "", "", null, null, null, "", 0, false));
			}

		} catch (SQLException s) {
			s.printStackTrace();
		}
		
		// transfer vector (with the total value rows) to the array
		records = vector.toArray(records);		
		// recordCount includes the opening, total and blank rows, not just the movements.
		recordCount = vector.size();
		
	}

	@Override
	public boolean isSummable(int col) {
		
		// Only Intrari, Iesiri and Sold are summed, and nothing is summed for the Jasper export.
		if (exporting && toJasper) return false;
		
		if (col != 4 && col != 5 && col != 6) return false;
		
		return true;
	}
	
	/**
	 * Total of a column over the current page.
	 */
	@Override
	public Object getPageTotalValue(int col) {
		if (col == 1) {
			return "Totaluri pagina";
		}
		int pgsize = getPageSize();
		BigDecimal ptotal = BigDecimal.ZERO;
		// The page starts at pageIndex * pageSize and spans getPageSize() entries, cut at the data
		// length. With pageIndex 1 and a size of 50, that is records 50 to 99.
		int realFirstRow = 0 + pageIndex * pageSize;
		if (! isSummable(col)) return "";
		int columnIndex = getRecordIndex(col);
		// A page's Sold is its Intrari total minus its Iesiri total, for example 500 - 120 = 380.
		// This is a net movement rather than a closing balance.
		if (col == 6) {
			ptotal = ((BigDecimal)getPageTotalValue(4)).subtract((BigDecimal)getPageTotalValue(5));
			return ptotal;
		}
		for (int i = realFirstRow; i < realFirstRow + pgsize; i++) {
			if (i >= getDataLength()) break;
			// Total rows are skipped so daily sums are not counted twice. Opening and blank rows
			// add nothing because their amounts are null.
			if (records[i] == null) continue;
			if (records[i].isAnulat()) continue;
			if (records[i].getValueAt(3).toString().startsWith("Total")) continue;
			BigDecimal toAdd = (BigDecimal)records[i].getValueAt(columnIndex);
			ptotal = ptotal.add(toAdd != null ? toAdd : BigDecimal.ZERO);
		}
		return ptotal;
	}
	
	/**
	 * Total of a column over all records.
	 */
	@Override
	public Object getTotalValue(int col) {
		if (col == 1) {
			return "Totaluri generale";
		}
		if (! isSummable(col)) return "";
		int columnIndex = getRecordIndex(col);
		BigDecimal val = BigDecimal.ZERO;
		// The grand Sold is likewise all Intrari minus all Iesiri, over every record rather than
		// only the current page.
		if (col == 6) {
			val = ((BigDecimal)getTotalValue(4)).subtract((BigDecimal)getTotalValue(5));
			return val;
		}
		for (int i = 0; i < getDataLength(); i++) {
			if (records[i].isAnulat()) continue;
			if (records[i].getValueAt(3).toString().startsWith("Total")) continue; // cele cu doc = "Total zi:" nu se iau in considerare 
			BigDecimal toAdd = (BigDecimal)records[i].getValueAt(columnIndex);
			toAdd = toAdd == null ? BigDecimal.ZERO : toAdd;
			val = val.add(toAdd);
		}
		return val;
	}

	/**
	 * Set only when a load reads at least one row.
	 */
	public BigDecimal getSoldInitial() {
		return soldInitial;
	}
	
	/**
	 * row indexes the whole records array, including total and blank rows, not a row of the
	 * current page.
	 */
	public RecordRaportGestiune getRecord(int row) {
		return (RecordRaportGestiune)records[row];
	}

}
