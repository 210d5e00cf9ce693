/*
 * Builds a paged, read-only stock report in which each row shows a product with its quantity,
 * purchase price, sale price and entry date. loadRecords reads the inherited result set once. It
 * turns each row into a RecordStocPret and, when the query asks for it, inserts a title row with
 * the gestiune name. getRowCount and getValueAt then expose one page of these records at a time,
 * mapping a page row to an index into records through pageSize and pageIndex.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.Vector;

import norsatro.Config;
import norsatro.SBConstants;
import norsatro.db.beans.Gestiune;
import norsatro.swingutils.cellspan.CellSpan;
import norsatro.swingutils.cellspan.DefaultCellAttribute;

public class PagingModelStocPret extends PagingModel {
	private int gestiuneId = -1;
	/**
	 * Both flags are read from Config once, when the model is built, and are true only for the
	 * exact text "true".
	 */
	boolean codProdusEnabled=new Config().getValue("cod_produs").equals("true");
	boolean codBareEnabled=new Config().getValue("cod_bare").equals("true");

	public PagingModelStocPret() {
		// Positions follow the order of values in RecordStocPret, so "Nr. crt." points at index 5,
		// where the running number is kept.
		columnIndexes.put("Produs", new Integer(0));
		columnIndexes.put("Cantitate", new Integer(1));
		columnIndexes.put("Pret achizitie", new Integer(2));
		columnIndexes.put("Pret vanzare", new Integer(3));
		columnIndexes.put("Data intrarii", new Integer(4));
		columnIndexes.put("Nr. crt.", new Integer(5));

	}

	@Override
	public void loadRecords() {
		defaultSortColumn = 1;
		columnNames = new String[] { "Nr. crt.", "Produs", "Cantitate", "Pret achizitie", "Pret vanzare", "Data intrarii" };
		cellAttribute = new DefaultCellAttribute(1, 7);

		Vector<RecordStocPret> vector = new Vector<RecordStocPret>();
		records = new RecordStocPret[0];
		int i = 0;
		int row = 0;
		// A sentinel that no ordinary name is expected to match, so the first row asking for names
		// gets a title row.
		String oldGestName = "~#~#~";
		try {
			// Every result row adds one record and one cell-attribute row. The row counter also
			// counts title rows, while i counts only product rows and so gives the running number.
			while (resultSet.next()) {
				String gestName = resultSet.getString("den_destiune");
				boolean showGestName = resultSet.getString("showGestName").equals("1");
				if (showGestName) {
					if (!oldGestName.equals(gestName)) {
						// rand de titlu cu numele gestiunii, unit pe toate coloanele
						vector.add(new RecordStocPret(gestName, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, new Date(), -1));
						// The title record carries nrCrt -1 so getValueAt shows the name, and its
						// cells are merged over columns 0 to 5 at its own row index.
						cellAttribute.addRow();
						((CellSpan) cellAttribute).combine(new int[] { row }, new int[] { 0, 1, 2, 3, 4, 5 });
						row++;
						oldGestName = gestName;
					}
				}
				BigDecimal pretVanzare = BigDecimal.ZERO;
				gestiuneId = resultSet.getInt("gestiune_id");
				BigDecimal procentCota = BigDecimal.ZERO;
				try {
					procentCota = resultSet.getBigDecimal("cota_tva");
					if (procentCota == null) {
						procentCota = BigDecimal.ZERO;
					}
				} catch (Exception eITva) {
					eITva.printStackTrace();
				}
				String articol = resultSet.getString("denumire");
				String cod = resultSet.getString("cod_produs");
				BigDecimal cantitate = resultSet.getBigDecimal("cantitate");
				BigDecimal pret = resultSet.getBigDecimal("pret");
				if (Gestiune.get(gestiuneId).getTip() == 1) {
					pretVanzare = resultSet.getBigDecimal("pret_cu_adaos");
				} else {
					pretVanzare = resultSet.getBigDecimal("pret_iesire");
				}
				// For a type 2 gestiune other than id 1, a cota of -1 adds no VAT. Otherwise VAT
				// is added, e.g. 10.00 with cota 19 gives 10.00 * 119 / 100 = 11.90. Dividing by
				// 100 always terminates, so the exact divide cannot throw.
				if (Gestiune.get(gestiuneId).getTip() == 2 && gestiuneId != 1 && procentCota.compareTo(BigDecimal.valueOf(-1)) != 0) {
					pretVanzare = pretVanzare.multiply(procentCota.add(BigDecimal.valueOf(100))).divide(BigDecimal.valueOf(100));
					pretVanzare = pretVanzare.setScale(2, RoundingMode.HALF_UP);
				}
				Date d;
				try {
					d = SBConstants.isoDateFormat.parse(resultSet.getString("data_intrarii"));
				} catch (ParseException ex) {
					d = null;
				}
				// The header is reset on every row, so the last row read decides whether "Pret
				// vanzare" is shown, and gestiune 1 leaves it out.
				if (gestiuneId == 1) {
					columnNames = new String[] { "Nr. crt.", "Produs", "Cantitate", "Pret achizitie", "Data intrarii" };
				} else {
					columnNames = new String[] { "Nr. crt.", "Produs", "Cantitate", "Pret achizitie", "Pret vanzare", "Data intrarii" };
				}
				// Scales below two are padded, e.g. 5 becomes 5.00, while longer scales such as
				// 1.234 are kept.
				pretVanzare = pretVanzare.scale() < 2 ? pretVanzare.setScale(2, RoundingMode.HALF_UP) : pretVanzare;
				pret = pret.scale() < 2 ? pret.setScale(2, RoundingMode.HALF_UP) : pret;
				cantitate = cantitate.scale() < 2 ? cantitate.setScale(2, RoundingMode.HALF_UP) : cantitate;
				// The code is shown in front of the name only when cod_produs is on, or when
				// cod_bare is on and the code is not empty, e.g. "(A1) Paine".
				vector.add(new RecordStocPret(!codProdusEnabled && (!codBareEnabled || cod.isEmpty()) ? articol + "": "(" + cod + ") " + articol, cantitate, pret, pretVanzare, d, i + 1));
				cellAttribute.addRow();
				row++;
				i++;
			}
		} catch (SQLException e) {
			// A database error ends the loop, and rows read before it are still kept.
			e.printStackTrace();
		}
		records = vector.toArray(records);
		recordCount = vector.size();
	}

	@Override
	public boolean isSummable(int col) {
		if (!(getValueAt(0, col) instanceof BigDecimal)) {
			return false;
		}
		return true;
	}

	@Override
	public int getRowCount() {
		// With pageSize 50 and 120 records, pages 0 and 1 show 50 rows each and page 2 shows 120 -
		// 100 = 20.
		if (getDataLength() <= pageSize) {
			return getDataLength();
		}
		if (getDataLength() - (pageSize * pageIndex) >= pageSize) {
			return pageSize;
		}
		return getDataLength() - (pageSize * pageIndex);
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}

	@Override
	public Object getValueAt(int row, int col) {
		int initRowCount = getPageRowCount();
		if (row + 1 > initRowCount) {
			return super.getValueAt(row, col);
		}

		// For example, row 3 on page 1 with pageSize 50 reads records[53].
		int realRow = (row + (pageIndex * pageSize));
		if (col == 0) {
			RecordStocPret r = ((RecordStocPret) records[realRow]);
			if (r.getNrCrt() <= 0) {
				return r.values[0];
			} else {
				return r.getNrCrt();
			}
		}
		return super.getValueAt(row, col);
	}
}
