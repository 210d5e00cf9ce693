/*
 * Builds the rows of a delivery-note report from a query result already held in resultSet, on top
 * of the paging, sorting and totals logic of PagingModel. The constructor maps each header to a
 * field position in RecordAvize. loadRecords then picks the visible headers from the VAT-payer
 * flag, filterText and exporting, reads every row into a RecordAvize, and may drop the due-date
 * column. getValueAt numbers rows across pages. loadRecords must run after resultSet and
 * recordCount are set, because it sizes records from recordCount.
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

/**
 * Clasa PagingModelAvize
 * 
 */
public class PagingModelAvize extends PagingModel
{
	public PagingModelAvize()
	{
		// Keys are header texts and values are field positions inside RecordAvize, so a header can
		// move within columnNames without changing this map; positions 8 and 9 have no header
		// here.
		columnIndexes.put("Client", new Integer(0) );
		columnIndexes.put("Aviz", new Integer(1) );
		columnIndexes.put("Data emiterii", new Integer(2) );
		columnIndexes.put("Data scadentei", new Integer(3) );
		columnIndexes.put("Moneda", new Integer(4) );
		columnIndexes.put("Valoare fara TVA", new Integer(5) );
		columnIndexes.put("Valoare TVA", new Integer(6) );
		columnIndexes.put("Valoare totala", new Integer(7) );
		columnIndexes.put("Valoare totala (RON)", new Integer(10) );
		columnIndexes.put("CIF", new Integer(11) );
		columnIndexes.put("Adresa", new Integer(12) );
		columnIndexes.put("Nr. crt.", new Integer(13) );
		columnIndexes.put("Observatii", new Integer(14) );
	}
	
	
	@Override
	public void loadRecords() {
		// Headers depend on three inputs. VAT payers also see the net and VAT amounts. For
		// filterText, "RON" shows a single total, any other non-empty currency adds its own total
		// beside the RON one, and an empty filter lists every currency with a Moneda column.
		// Exporting adds CIF and Adresa and drops the trailing unnamed column.
		if ( Common.getPlatitorTva() == 'y' ) {
			if ( "RON".equals( filterText ) ) {
				if ( exporting ) {
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Aviz", "Data emiterii", "Data scadentei", "Valoare fara TVA", "Valoare TVA", "Valoare totala", "Observatii"};
				}
				else {
					columnNames = new String[] {"Nr. crt.", "Client", "Aviz", "Data emiterii", "Data scadentei", "Valoare fara TVA", "Valoare TVA", "Valoare totala", "Observatii", ""};
				}
			}
			else if ( !"".equals( filterText ) ) {
				if ( exporting )
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Aviz", "Data emiterii", "Data scadentei", "Valoare fara TVA", "Valoare TVA", "Valoare totala ("+filterText+")", "Valoare totala (RON)", "Observatii"};
				else
					columnNames = new String[] {"Nr. crt.", "Client", "Aviz", "Data emiterii", "Data scadentei", "Valoare fara TVA", "Valoare TVA", "Valoare totala ("+filterText+")", "Valoare totala (RON)", "Observatii", ""};
			}
			else {
				if ( exporting ) {
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Aviz", "Data emiterii", "Data scadentei", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii"};
				}
				else {
					columnNames = new String[] {"Nr. crt.", "Client", "Aviz", "Data emiterii", "Data scadentei", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii", ""};
				}
			}
				
		} else {
			if ( "RON".equals( filterText ) ) {
				if ( exporting ) {
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Aviz", "Data emiterii", "Data scadentei", "Valoare totala", "Observatii"};
				}
				else {
					columnNames = new String[] {"Nr. crt.", "Client", "Aviz", "Data emiterii", "Data scadentei", "Valoare totala", "Observatii", ""};
				}
			}
			else if ( !"".equals( filterText ) ) {
				if ( exporting )
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Aviz", "Data emiterii", "Data scadentei", "Valoare totala ("+filterText+")", "Valoare totala (RON)",  "Observatii"};
				else
					columnNames = new String[] {"Nr. crt.", "Client", "Aviz", "Data emiterii", "Data scadentei", "Valoare totala ("+filterText+")", "Valoare totala (RON)", "Observatii", ""};
			}
			else {
				if ( exporting ) {
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Aviz", "Data emiterii", "Data scadentei", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii"};
				}
				else {
					columnNames = new String[] {"Nr. crt.", "Client", "Aviz", "Data emiterii", "Data scadentei", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii", ""};
				}
			}
		}
		defaultSortColumn = 3;
		records = new RecordAvize[ recordCount ];
		int i=0;
		cancelledCount = 0;
		suspendedCount = 0;
		hasCancelled   = false;
		hasSuspended   = false;
		// Working copy of the chosen headers, from which the due-date header may be removed once
		// all rows are read.
		ArrayList<String> hl = new ArrayList<String>( Arrays.asList(columnNames) );
		try {
			String dataScadentaAll = null;
			while ( resultSet.next() ) {
				int precizie = resultSet.getInt("client_precizie");
				// Amounts keep at least two decimals: a client precision of 0 or 1 becomes 2,
				// while 3 stays 3, so 12.3456 is stored as 12.346.
				precizie = precizie < 2 ? 2 : precizie;
				BigDecimal valoare = BigDecimal.valueOf( resultSet.getDouble("valoare") );
				valoare = valoare.setScale( precizie, RoundingMode.HALF_UP );
				BigDecimal valoare_tva = BigDecimal.valueOf( resultSet.getDouble("valoare_TVA") );
				valoare_tva = valoare_tva.setScale( precizie, RoundingMode.HALF_UP );
				BigDecimal valoare_totala = BigDecimal.valueOf( resultSet.getDouble("valoare_totala") );
				valoare_totala = valoare_totala.setScale( precizie, RoundingMode.HALF_UP );
				BigDecimal v_valoare = BigDecimal.valueOf( resultSet.getDouble("v_valoare") );
				v_valoare = v_valoare.setScale( precizie, RoundingMode.HALF_UP );
				BigDecimal v_valoare_tva = BigDecimal.valueOf( resultSet.getDouble("v_valoare_TVA") );
				v_valoare_tva = v_valoare_tva.setScale( precizie, RoundingMode.HALF_UP );
				BigDecimal v_valoare_totala = BigDecimal.valueOf( resultSet.getDouble("v_valoare_totala") );
				v_valoare_totala = v_valoare_totala.setScale( precizie, RoundingMode.HALF_UP );
				String clientDenumire = resultSet.getString("client_denumire");
				String cif = resultSet.getString("client_cif");
				String adresa = resultSet.getString("client_adresa") + ", " + resultSet.getString("client_localitate") + ", jud. " + resultSet.getString("client_judet");
				int id = resultSet.getInt("aviz_id");
				String serie = resultSet.getString("serie");
				String numar = resultSet.getString("numar");
				String aviz = serie+numar;
				String dataScadenteiSql = resultSet.getString("data_scadentei");
				Date dataEmiterii = null;
				try {
					dataEmiterii = new SimpleDateFormat("yyyy-MM-dd").parse( resultSet.getString("data_emiterii"));
				} catch (ParseException e) { dataEmiterii = null; }
				String datascadentei = "-";
				if ( dataScadenteiSql != null && !"".equals(dataScadenteiSql) ) {
					// Reorders the SQL date text by character position, turning year-month-day
					// into day/month/year.
					datascadentei = dataScadenteiSql.substring(8, 10)+"/"+dataScadenteiSql.substring(5, 7)+"/"+dataScadenteiSql.substring(0,4);
				}
				// Tracks whether all rows share one due date. It holds the first row's formatted
				// date and switches to "%" as soon as a different one appears, after which it
				// stays fixed. It is updated before the zero-term override below and before
				// cancelled rows are skipped.
				if ( dataScadentaAll == null ) {
					dataScadentaAll = datascadentei;
				}
				else if ( !dataScadentaAll.equals("%") && !dataScadentaAll.equals(datascadentei) ) {
					dataScadentaAll = "%";
				}
				// A zero payment term hides the due date and makes dataSc below take the
				// SBDate(true) form, even when a date is stored.
				if ( "0".equals(resultSet.getString("termen_plata")) ) { 
					datascadentei = "-";
				}
				String lmoneda = resultSet.getString("moneda");
				String status   = resultSet.getString("status");
				// When exporting, cancelled ("a") and suspended ("s") notes are only counted and
				// get no record. On screen they stay in the list and only raise the flags.
				if ( status.equals("a") && exporting ) {
					cancelledCount++;
					continue;
				} 
				else if ( status.equals("s") && exporting ) {
					suspendedCount++;
					continue;
				}
				if ( status.equals("a") ) {
					hasCancelled = true;
				}
				if ( status.equals("s") ) {
					hasSuspended = true;
				}
				String observatii = resultSet.getString("observatii") == null ? "" : resultSet.getString("observatii");
				SBDate dataSc = null;
				try {
					dataSc = datascadentei.equals("-")?new SBDate(true):new SBDate( new SimpleDateFormat("yyyy-MM-dd").parse(dataScadenteiSql) );
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The running index i is both the array slot and the 1-based row number, so
				// skipped rows leave no gap in the numbering.
				records[i] = new RecordAvize(clientDenumire, aviz, dataEmiterii, dataSc, lmoneda, valoare, valoare_tva, 
							  				 valoare_totala, v_valoare, v_valoare_tva, v_valoare_totala, status, id, cif, adresa, i+1, observatii);
				i++;
			}
			// The column goes away only when every row had no due date; an empty result leaves
			// dataScadentaAll null and keeps the column.
			if ( "-".equals(dataScadentaAll) ) {
				hl.remove("Data scadentei");
			}
			if ( !exporting ) {
				this.columnNames = hl.toArray(new String[hl.size()]);	
			}
			// Looked up after the possible removal, so the index matches the headers actually
			// shown.
			editableColumn = indexOfColumn("Observatii");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object getValueAt(int row, int col) {
		// Rows past the current page's data rows go to the parent unchanged.
		int initRowCount = getPageRowCount();
		if ( row + 1 > initRowCount ) {
			return super.getValueAt(row, col);
		}
		// Column 0 shows the absolute 1-based position; for example, row 3 on page index 2 with a
		// page size of 50 gives 104.
		int realRow = row + pageIndex*pageSize;
		if ( col == 0 ) {
			return (realRow+1);
		}
		else {
			return super.getValueAt(row, col);
		}
	}
	
	/**
	 * Intoarcere inregistrare
	 */
	public RecordAvize getRecord(int row) {
		// row is used as the record index directly, with no page offset added.
		return ((RecordAvize)records[row]);
	}
	
	
}
