/*
 * Builds the receipt report from resultSet, where one receipt can span several consecutive rows,
 * one per invoice it pays. loadRecords picks headers from filterText, isDontHideMoneda and
 * exporting. It then folds each repeated row into the previous record's invoice column, counting
 * each fold in excludedCount, and builds a Client and an IncasarePlata for every record it keeps.
 * getChitanta and isAnulat reach records through the page offset, and getValueAt numbers rows
 * across pages.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import norsatro.db.beans.Client;
import norsatro.db.beans.IncasarePlata;

/**
 * Clasa PagingModelChitante
 * 
 */
public class PagingModelChitante extends PagingModel
{
	public PagingModelChitante()
	{
		columnIndexes.put("Client", 	new Integer(0) );
		columnIndexes.put("Chitanta", 	new Integer(1) );
		columnIndexes.put("Factura", 	new Integer(2) );
		columnIndexes.put("Data incasarii", 	new Integer(3) );
		columnIndexes.put("Moneda", 	new Integer(4) );
		columnIndexes.put("Valoare totala", 	new Integer(5) );
		columnIndexes.put("Valoare totala (RON)", 	new Integer(6) );
		columnIndexes.put("CIF", 	new Integer(7) );
		columnIndexes.put("Adresa", 	new Integer(8) );
		columnIndexes.put("Nr. crt.", 	new Integer(10) );
		columnIndexes.put("Observatii", new Integer(11) );
	}
	
	
	@Override
	public void loadRecords() {
		// "RON" shows one total. Another currency shows its own total next to the RON one, with a
		// Moneda column only when isDontHideMoneda is true. An empty filter lists all currencies
		// with Moneda.
		if ( "RON".equals( filterText ) ) {
			if ( exporting ) {
				columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Chitanta", "Factura", "Data incasarii", "Valoare totala", "Observatii"};
			}
			else {
				columnNames = new String[] {"Nr. crt.", "Client", "Chitanta", "Factura", "Data incasarii", "Valoare totala", "Observatii", ""};
			}
		}
		else if ( !"".equals( filterText ) ) {
			if (!isDontHideMoneda() ) {
				if ( exporting )
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Chitanta", "Factura", "Data incasarii", "Valoare totala ("+filterText+")", "Valoare totala (RON)", "Observatii"};
				else
					columnNames = new String[] {"Nr. crt.", "Client", "Chitanta", "Factura", "Data incasarii", "Valoare totala ("+filterText+")", "Valoare totala (RON)",  "Observatii", ""};
			}
			else {
				if ( exporting ) {
					columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Chitanta", "Factura", "Data incasarii", "Moneda", "Valoare totala ("+filterText+")", "Valoare totala (RON)", "Observatii"};
				}
				else {
					columnNames = new String[] {"Nr. crt.", "Client", "Chitanta", "Factura", "Data incasarii", "Moneda", "Valoare totala ("+filterText+")", "Valoare totala (RON)", "Observatii", ""};
				}
			}
		}
		else {
			if ( exporting ) {
				columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Chitanta", "Factura", "Data incasarii", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii"};
			}
			else {
				columnNames = new String[] {"Nr. crt.", "Client", "Chitanta", "Factura", "Data incasarii", "Moneda", "Valoare totala", "Valoare totala (RON)", "Observatii", ""};
			}
		}
		defaultSortColumn = 4;
		excludedCount = 0;
		// Sized for every result row, but folded rows and rows skipped during export take no slot,
		// so the last slots stay unfilled.
		records = new RecordChitante[recordCount];
		try {
			int i=0;
			int prevId = -123;
			boolean prevCancelled = false;
			if ( resultSet == null ) return;
			cancelledCount = 0;
			hasCancelled   = false;
			while ( resultSet.next() ) {
				int    id = resultSet.getInt("incasare_id");
				String serieFactura;
				serieFactura = resultSet.getString("fac_serie");
				// wasNull must be read right after the getString it checks; a NULL series or
				// number becomes "".
				serieFactura = (resultSet.wasNull() ? "" : serieFactura);
				String numarFactura;
				numarFactura = resultSet.getString("fac_numar");
				numarFactura = (resultSet.wasNull() ? "" : numarFactura);
				String serieNumarFactura = serieFactura+numarFactura;
				// Folding only works when rows of one receipt arrive next to each other. For
				// example, with rows for one receipt paying A1 and A2, the first row creates a
				// record showing "A1", and the second turns that cell into "A1,A2" and adds 1 to
				// excludedCount.
				if ( prevId == id ) {
					// If the receipt's first row was dropped as cancelled during export,
					// records[i-1] belongs to another receipt, so the later rows are only counted
					// and not appended.
					if ( !prevCancelled ) {
						String factura = records[i-1].getValueAt(2).toString();
						factura += ","+serieNumarFactura;
						records[i-1].setValueAt(2, factura);
					}
					excludedCount++;
					continue;
				}
				prevId = id;
				prevCancelled = false;
				int precizie = resultSet.getInt("precizie_client");
				// Amounts keep at least two decimals, as for the other reports.
				precizie = precizie < 2 ? 2 : precizie;
				BigDecimal fval = BigDecimal.valueOf( resultSet.getDouble("valoare") );
				fval = fval.setScale(precizie, RoundingMode.HALF_UP);
				
				BigDecimal fechivalent = BigDecimal.valueOf( resultSet.getDouble("v_valoare_incasata") );
				fechivalent = fechivalent.setScale(precizie, RoundingMode.HALF_UP);
				
				String client  = resultSet.getString("denumire_client");
				String serie   = resultSet.getString("serie");
				String numar   = resultSet.getString("numar");
				String serieNumarChitanta = serie+numar;
				String dataincasare = "";
				Date dataFR = null;
				double fcurs = resultSet.getDouble("curs");
				try {
					dataincasare = resultSet.getString("data_incasare");
					dataFR = new SimpleDateFormat("yyyy-MM-dd").parse( dataincasare );
				} catch (Exception ex) { }
				String lmoneda = resultSet.getString("moneda");
				// Cancelled receipts are dropped only when exporting; prevCancelled stops their
				// remaining invoice rows from being merged into another record.
				if ( exporting && resultSet.getString("anulata").equals("y") ) {
					cancelledCount++;
					prevCancelled = true;
					continue;
				}
				if ( resultSet.getString("anulata").equals("y") ) hasCancelled = true;
				Client cl = new Client( 
						client, 
						resultSet.getString("adresa_client"), resultSet.getString("localitate_client"), 
						resultSet.getString("judet_client"),
						resultSet.getString("cif_client"), precizie, resultSet.getString("reg_com_client")
						);
				String cif = resultSet.getString("cif_client");
				String adresa = resultSet.getString("adresa_client") + ", " + resultSet.getString("localitate_client") + ", jud. " + resultSet.getString("judet_client");
				String tipIncasPlata = resultSet.getString("tip_incasare_plata");
				// An empty payment type defaults to 'i'.
				IncasarePlata c = new IncasarePlata ( 
						resultSet.getInt("serie_id"),
						dataincasare,
						serie, 
						numar, 
						lmoneda,
						resultSet.getString("cod_limba"),
						resultSet.getString("chitanta").charAt(0),
						resultSet.getString("anulata").charAt(0),
						fval.doubleValue(),
						resultSet.getDouble("v_valoare_incasata"),
						fcurs,
						resultSet.getInt("configuratie_id"),
						resultSet.getInt("flag_id"),
						resultSet.getInt("iban_id"),
						cl, 
						resultSet.getString("text"),
						resultSet.getString("text_tr"), 
						resultSet.getInt("print_id"), 
						resultSet.getString("tip_incasare"), 
						resultSet.getString("observatii"),
						resultSet.getString("client_email"),
						resultSet.getString("client_pers_contact"),
						resultSet.getString("client_telefon"),
						tipIncasPlata.isEmpty() ? 'i' : tipIncasPlata.charAt(0)
						);
				c.setIncasare_id( resultSet.getInt("incasare_id") );
				c.setSerie_numar_factura( resultSet.getString("serie_numar_factura") );
				// Null remarks become "", so the editable cell always holds text.
				String observatii = resultSet.getString("observatii") == null ? "" : resultSet.getString("observatii");
				records[i] = new RecordChitante(client, serieNumarChitanta, serieNumarFactura, dataFR, lmoneda, fval, fechivalent, id, c, cif, adresa, i+1, observatii);
				i++;
			}
			editableColumn = indexOfColumn("Observatii");
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Intoarcere chitanta
	 */
	public IncasarePlata getChitanta(int row) {
		int realRow = row + pageIndex*pageSize;
		return ((RecordChitante)records[realRow]).getChitanta();
	}
	
	@Override
	public boolean isAnulat(int row) {
		int realRow = row + pageIndex*pageSize;
		// Only indexes below records.length - excludedCount are checked; later slots report not
		// cancelled.
		if ( realRow < records.length-excludedCount ) {
			return ((RecordChitante)records[realRow]).getChitanta().getAnulata() == 'y';
		}
		return false;
	}
	
	
	@Override
	public Object getValueAt(int row, int col) {
		int initRowCount = getPageRowCount();
		if ( row + 1 > initRowCount ) {
			return super.getValueAt(row, col);
		}
		int realRow = row + pageIndex*pageSize;
		// Returns the absolute 1-based position across pages.
		if ( col == 0 ) {
			return (realRow+1);
		}
		else {
			return super.getValueAt(row, col);
		}
	}
	
	
}
