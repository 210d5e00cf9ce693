/*
 * Builds an invoice report table model by choosing column headers from the VAT-payer setting, the
 * currency filter and the export flag, then reading each result-set row into a RecordGeneral.
 * While reading, it rounds amounts, reformats the due date, maps type codes to labels, and tracks
 * whether every row shares the same type and due date. On screen it then drops uniform columns,
 * while export keeps them and instead drops cancelled and suspended invoices. getValueAt replaces
 * column 0 with a running number across pages.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import norsatro.Common;
import norsatro.swingutils.SBDate;

public class PagingModelGeneral extends PagingModel {

	/**
	 * When true, the "Tip factura" column stays visible even if every loaded invoice has the same
	 * type.
	 */
	boolean dontHideTipFactura = false;

	public PagingModelGeneral() {
		super();
		// Keys are the header strings used in loadRecords, each paired with a numeric column
		// position.
		columnIndexes.put("Client", new Integer(0));
		columnIndexes.put("Factura", new Integer(1));
		columnIndexes.put("Data emiterii", new Integer(2));
		columnIndexes.put("Data scadentei", new Integer(3));
		columnIndexes.put("Tip factura", new Integer(4));
		columnIndexes.put("Moneda", new Integer(5));
		columnIndexes.put("Valoare fara TVA", new Integer(6));
		columnIndexes.put("Valoare TVA", new Integer(7));
		columnIndexes.put("Valoare totala", new Integer(8));
		columnIndexes.put("Valoare totala (RON)", new Integer(11));
		columnIndexes.put("CIF", new Integer(12));
		columnIndexes.put("Adresa", new Integer(13));
		columnIndexes.put("Nr. crt.", new Integer(14));
		columnIndexes.put("Observatii", new Integer(15));
	}

	@Override
	public void loadRecords() {

		// The VAT split columns appear only for a VAT payer with a non-empty currency filter; an
		// empty filter shows a per-row Moneda column instead, and export adds CIF and Adresa but
		// no trailing blank header.
		if (Common.getPlatitorTva() == 'y') {

			if ("RON".equals(filterText)) {
				if (exporting) {
					columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Valoare fara TVA",
							"Valoare TVA", "Valoare totala", "Observatii" };
				} else {
					columnNames = new String[] { "Nr. crt.", "Client", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Valoare fara TVA", "Valoare TVA",
							"Valoare totala", "Observatii", "" };
				}
			} else if (!"".equals(filterText)) {
				if (exporting) {
					columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Valoare fara TVA",
							"Valoare TVA", "Valoare totala (" + filterText + ")", "Valoare totala (RON)", "Observatii" };
				} else {
					columnNames = new String[] { "Nr. crt.", "Client", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Valoare fara TVA", "Valoare TVA",
							"Valoare totala (" + filterText + ")", "Valoare totala (RON)", "Observatii", "" };
				}
			} else {
				if (exporting) {
					columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Moneda",
							"Valoare totala", "Valoare totala (RON)", "Observatii" };
				} else {
					columnNames = new String[] { "Nr. crt.", "Client", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Moneda", "Valoare totala",
							"Valoare totala (RON)", "Observatii", "" };
				}
			}

		} else {

			if ("RON".equals(filterText)) {
				if (exporting) {
					columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Valoare totala",
							"Observatii" };
				} else {
					columnNames = new String[] { "Nr. crt.", "Client", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Valoare totala", "Observatii", "" };
				}
			} else if (!"".equals(filterText)) {
				if (exporting) {
					columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Data emiterii", "Data scadentei", "Tip factura",
							"Valoare totala (" + filterText + ")", "Valoare totala (RON)", "Observatii" };
				} else {
					columnNames = new String[] { "Nr. crt.", "Client", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Valoare totala (" + filterText + ")",
							"Valoare totala (RON)", "Observatii", "" };
				}
			} else {
				if (exporting) {
					columnNames = new String[] { "Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Moneda",
							"Valoare totala", "Valoare totala (RON)", "Observatii" };
				} else {
					columnNames = new String[] { "Nr. crt.", "Client", "Factura", "Data emiterii", "Data scadentei", "Tip factura", "Moneda", "Valoare totala",
							"Valoare totala (RON)", "Observatii", "" };
				}
			}
		}

		// A mutable copy, so columns can be removed once all rows have been scanned; it replaces
		// columnNames only when not exporting.
		ArrayList<String> hl = new ArrayList<String>(Arrays.asList(columnNames));

		defaultSortColumn = 3;

		// i counts only stored rows, so when exporting skips cancelled or suspended invoices, the
		// numbering i + 1 stays consecutive.
		records = new RecordGeneral[recordCount];

		int i = 0;
		// Reset on each load so counts and flags from an earlier load do not carry over.
		cancelledCount = 0;
		suspendedCount = 0;
		hasCancelled = false;
		hasSuspended = false;

		try {

			String tipFacturaAll = null;
			String dataScadentaAll = null;
			String monedaAll = null;

			while (resultSet.next()) {

				int precizie = resultSet.getInt("client_precizie");
				// Precision is floored at 2, so a client precision of 0 still gives two decimals:
				// 12.345 becomes 12.35 with HALF_UP.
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

				int id = resultSet.getInt("factura_id");

				String serie = resultSet.getString("serie");
				String numar = resultSet.getString("numar");
				String factura = serie + numar;
				Date dataEmiterii = null;
				try {
					// An unparseable issue date leaves the record with a null date instead of
					// aborting the load.
					dataEmiterii = new SimpleDateFormat("yyyy-MM-dd").parse(resultSet.getString("data_emiterii"));
				} catch (ParseException ex) {
					dataEmiterii = null;
				}

				String dataScadenteiSql = resultSet.getString("data_scadentei");

				String datascadentei = "-";

				if (dataScadenteiSql != null && !"".equals(dataScadenteiSql)) {

					// Convert from yyyy-MM-dd to dd/MM/yyyy
					datascadentei = dataScadenteiSql.substring(8, 10) + "/" + dataScadenteiSql.substring(5, 7) + "/" + dataScadenteiSql.substring(0, 4);
				}

				// A payment term of "0" shows the due date as "-", even when the database has a
				// value.
				if ("0".equals(resultSet.getString("termen_plata"))) {
					datascadentei = "-";
				}

				// null means no row has been seen yet; "" marks that two rows differed, and once
				// set it never changes back.
				if (dataScadentaAll == null) {
					dataScadentaAll = datascadentei;
				} else if (!dataScadentaAll.equals("") && !dataScadentaAll.equals(datascadentei)) {
					dataScadentaAll = "";
				}

				String tipfactura = resultSet.getString("tip_factura");

				// Codes starting with n, s or a get readable labels; any other code is kept as it
				// stands.
				if (tipfactura.charAt(0) == 'n') {
					tipfactura = "Normala";
				}
				if (tipfactura.charAt(0) == 's') {
					tipfactura = "Storno";
				}
				if (tipfactura.charAt(0) == 'a') {
					tipfactura = "Avans";
				}
				if (tipFacturaAll == null) {
					tipFacturaAll = tipfactura;
				} else if (!tipFacturaAll.equals("") && !tipFacturaAll.equals(tipfactura)) {
					tipFacturaAll = "";
				}

				String lmoneda = resultSet.getString("moneda");

				// "%" marks mixed currencies, in the same way "" does for type and due date.
				if (monedaAll == null) {
					monedaAll = lmoneda;
				} else if (!monedaAll.equals("%") && !monedaAll.equals(lmoneda)) {
					monedaAll = "%";
				}

				String cif = resultSet.getString("client_cif");

				String adresa = resultSet.getString("client_adresa") + ", " + resultSet.getString("client_localitate") + ", jud. " + resultSet.getString("client_judet");

				String status = resultSet.getString("status");

				// This runs after the uniformity tracking above, so skipped invoices still affect
				// which columns get hidden.
				if (status.equals("a") && exporting) {
					cancelledCount++;
					continue;
				}

				if (status.equals("s") && exporting) {
					suspendedCount++;
					continue;
				}

				// When not exporting, cancelled and suspended invoices are kept and only flagged.
				if (status.equals("a")) {
					hasCancelled = true;
				}

				if (status.equals("s")) {
					hasSuspended = true;
				}

				String observatii = resultSet.getString("observatii") == null ? "" : resultSet.getString("observatii");

				// Convert to SBDate
				SBDate dataSc = null;
				try {
					// A "-" due date becomes SBDate(true); otherwise the raw SQL text is parsed. A
					// parse failure leaves dataSc null.
					dataSc = datascadentei.equals("-") ? new SBDate(true) : new SBDate(new SimpleDateFormat("yyyy-MM-dd").parse(dataScadenteiSql));
				} catch (ParseException exception) {
					exception.printStackTrace();
				}

				records[i] = new RecordGeneral(clientDenumire, factura, dataEmiterii, dataSc, tipfactura, lmoneda, valoare, valoare_tva, valoare_totala, v_valoare,
						v_valoare_tva, v_valoare_totala, status, id, cif, adresa, i + 1, observatii);
				i++;
			}

			// Hides the type column when all rows share one type, and also when there were no
			// rows, since tipFacturaAll is then still null.
			if (!"".equals(tipFacturaAll) && !dontHideTipFactura) {
				hl.remove("Tip factura");
			}

			// Hides the due-date column only when every row has "-".
			if ("-".equals(dataScadentaAll)) {
				hl.remove("Data scadentei");
			}

			if (!"%".equals(monedaAll) && !dontHideMoneda) {
			}
			
			if (!exporting) {
				columnNames = hl.toArray(new String[hl.size()]);
			}

			// Recomputed after columns may have been removed, so it points at Observatii's current
			// position.
			editableColumn = indexOfColumn("Observatii");

		} catch (SQLException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Takes effect only on the next loadRecords call.
	 */
	public void setDontHideTipFactura(boolean dontHideTipFactura) {
		this.dontHideTipFactura = dontHideTipFactura;
	}

	@Override
	public Object getValueAt(int row, int col) {

		int initRowCount = getPageRowCount();

		// Rows past the current page's row count are passed straight to the base class.
		if (row + 1 > initRowCount) {
			return super.getValueAt(row, col);
		}

		// Turns the page-relative row into an absolute one: with pageSize 50 and pageIndex 2, row
		// 0 gives realRow 100 and shows 101.
		int realRow = row + pageIndex * pageSize;

		if (col == 0) {
			return realRow + 1;
		}

		return super.getValueAt(row, col);
	}

	/**
	 * row indexes the whole records array directly, with no page offset added.
	 */
	public RecordGeneral getRecord(int row) {
		return (RecordGeneral) records[row];
	}

}
