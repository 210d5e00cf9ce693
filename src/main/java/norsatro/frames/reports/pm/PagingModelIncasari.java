/*
 * Loads and pages a table of invoices with their collections. loadRecords walks the inherited
 * resultSet of invoices. For each one it runs one query for the storno amounts that reverse it and
 * one for its non-cancelled collections, then works out the amounts collected and still due, in
 * the invoice currency and in RON. Rows are dropped by the status, collected and due-date
 * settings, and the kept rows are stored as RecordIncasari. The page and grand totals sum
 * BigDecimal columns, using getRecordIndexForTotals to map a column caption to a record field
 * index. The setters must be called before loadRecords, because it reads their fields.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.IncasarePlata;

public class PagingModelIncasari extends PagingModel {

	/**
	 * -1 means no due-date window. A value above 0 keeps only invoices due between now and that
	 * many days ahead. Any value above -1 also forces the due-date column to stay visible.
	 */
	int zileScadenta = -1;
	/**
	 * When true, "Data scadentei" stays in the headers even if every kept row has an empty due
	 * date.
	 */
	boolean dontHideScadenta = false;
	/**
	 * Chooses the filter in the switch in loadRecords. Any value up to 4, including the default
	 * -1, also skips storno and fully reversed invoices and folds the storno sums into the
	 * amounts.
	 */
	int statusIncasata = -1;
	
	/**
	 * Maps column captions to record field indexes. The keys ending in " (" share indexes 6 to 8
	 * with the bare captions.
	 */
	public PagingModelIncasari() {
		super();
		columnIndexes.put("Client", new Integer(0));
		columnIndexes.put("Factura", new Integer(1));
		columnIndexes.put("Chitanta", new Integer(2));
		columnIndexes.put("Data emiterii", new Integer(3));
		columnIndexes.put("Data incasarii", new Integer(4));
		columnIndexes.put("Moneda", new Integer(5));
		columnIndexes.put("Valoare", new Integer(6));
		columnIndexes.put("Incasat", new Integer(7));
		columnIndexes.put("De incasat", new Integer(8));
		columnIndexes.put("Valoare (RON)", new Integer(9));
		columnIndexes.put("Incasat (RON)", new Integer(10));
		columnIndexes.put("De incasat (RON)", new Integer(11));
		columnIndexes.put("Valoare (", new Integer(6));
		columnIndexes.put("Incasat (", new Integer(7));
		columnIndexes.put("De incasat (", new Integer(8));		
		columnIndexes.put("CIF", new Integer(12));
		columnIndexes.put("Adresa", new Integer(13));
		columnIndexes.put("Nr. crt.", new Integer(14));
		columnIndexes.put("Data scadentei", new Integer(15));
		columnIndexes.put("Tip incasare", new Integer(16));
	}

	/**
	 * Picks the header set from filterText and exporting, then builds one record per invoice that
	 * passes every filter and counts each skipped invoice in excludedCount.
	 */
	@Override
	public void loadRecords() {
		// The "RON" filter has a single set of value columns and no Moneda column. Non-export
		// views end with an empty-named column.
		if("RON".equals(filterText)) {
			if(exporting)
				columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Chitanta", "Data emiterii", "Data incasarii",
					"Data scadentei", "Valoare", "Incasat", "De incasat", "Tip incasare"}; 
			else
				columnNames = new String[] {"Nr. crt.", "Client", "Factura", "Chitanta", "Data emiterii", "Data incasarii",
					"Data scadentei", "Valoare", "Incasat", "De incasat", "Tip incasare", ""}; 
		}
		else if(!"".equals(filterText)) { 
			// A currency filter such as EUR exports both sets of values, e.g. "Valoare (EUR)" next
			// to "Valoare (RON)".
			if(exporting)
				columnNames = new String[] {"Nr. crt.", "Client", "CIF", "Adresa", "Factura", "Chitanta", "Data emiterii", "Data incasarii",
					"Data scadentei", "Valoare ("+filterText+")", "Incasat ("+filterText+")", "De incasat ("+filterText+")", 
					"Valoare (RON)", "Incasat (RON)", "De incasat (RON)", "Tip incasare"};
			else			
				columnNames = new String[] {"Nr. crt.", "Client", "Factura", "Chitanta", "Data emiterii", "Data incasarii",
					"Valoare", "Incasat", "De incasat", "Tip incasare", ""};
		}
		else {
			if(exporting)
				columnNames = new String[] {"Nr. crt.", "Client", "Factura", "Chitanta", "Data emiterii", "Data incasarii",
					"Data scadentei", "Moneda", "Valoare", "Incasat", "De incasat", "Tip incasare"}; 
			else
				columnNames = new String[] {"Nr. crt.", "Client", "Factura", "Chitanta", "Data emiterii", "Data incasarii",
					"Data scadentei", "Moneda", "Valoare", "Incasat", "De incasat", "Tip incasare", ""}; 
		}
		// A mutable copy, so that "Data scadentei" can be removed after the loop.
		ArrayList<String> hl = new ArrayList<String>(Arrays.asList(columnNames));	
		// Sized to the full result count. Skipped invoices leave null slots at the end, which the
		// totals loops check for.
		records = new RecordIncasari[recordCount];
		int i = 0;
		cancelledCount = 0;
		hasCancelled = false;
		excludedCount = 0;
		if(zileScadenta>-1) dontHideScadenta = true;
		try {
			// Null until the first kept row, then that row's formatted due date, then "%" once two
			// kept rows differ. Only "" (all kept rows lacking a due date) can hide the column.
			String dataScadentaAll = null;
			while(resultSet.next()) {
				BigDecimal val_stornata=BigDecimal.ZERO;
				BigDecimal tva_stornat=BigDecimal.ZERO;
				boolean stornoPartial=false;
				boolean stornoTotal=false;
				
				int fid = resultSet.getInt("factura_id");
				BigDecimal valf = resultSet.getBigDecimal("valoare");
				// Storno invoices themselves are counted as excluded before any extra query is
				// run.
				if(statusIncasata<=4 && resultSet.getString("tip_factura").compareTo("s")==0) {
					excludedCount++;
					continue;
				}
				// Sums the value and VAT of articles on non-cancelled invoices that reverse this
				// one. When no rows match, getDouble turns the null sums into 0.
				String query = "select sum(fa.valoare) as valoare_storno, "
						+ "sum(fa.tva) as valoare_tva_storno from facturi_articole fa  left join facturi f on "
						+ "fa.factura_id = f.factura_id where "
						+ "fa.storno_pt_factura_id = ? "
						+ "and f.anulata!='y' and fa.factura_id>0";
				ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {fid});
				if (rs.next()) {
					BigDecimal val_stornata_poz = BigDecimal.valueOf(rs.getDouble("valoare_storno"));
					BigDecimal tva_stornat_poz = BigDecimal.valueOf(rs.getDouble("valoare_tva_storno"));
					val_stornata=val_stornata.add(val_stornata_poz);
					tva_stornat=tva_stornat.add(tva_stornat_poz);
				}
				rs.close();
				// The test reads valf <= -val_stornata. With valf 100, a storno sum of -100 gives
				// 100 <= 100, so the invoice is fully reversed. A sum of -30 gives 100 > 30, so it
				// counts as partial.
				if(statusIncasata<=4 && valf.compareTo(val_stornata.negate())<=0) {
					excludedCount++;
					continue;	
				} 
				if(valf.compareTo(val_stornata.negate())<=0) {
					stornoTotal=true;
				}
				// Exactly one of the two flags is set. stornoPartial is also true when there is no
				// storno at all, and then it adds only zeros below.
				if(valf.compareTo(val_stornata.negate())>0) {
					stornoPartial=true;
				}
				String chitante = "";
				String dates = "";
				int precizie = resultSet.getInt("client_precizie");
				// Amounts get at least 2 decimals, rounded half-up: 10.005 becomes 10.01.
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
				
				BigDecimal v_valoare_incasata = BigDecimal.ZERO;
				BigDecimal valoare_incasata = BigDecimal.ZERO;
				int id = resultSet.getInt("factura_id");
				ArrayList<IncasarePlata> chitList = new ArrayList<IncasarePlata>();
				String tipIncasare = "";
				// Every non-cancelled collection linked to the invoice counts toward the sums and
				// the dates. tipIncasare ends up holding the last row's type.
				try {
					ResultSet rsi = DBAccess.queryRows("select valoare,v_valoare_incasata,serie||' '||numar "
							+ "serienumar,* from incasari where anulata!='y' and incasare_id in "
							+ "(select incasare_id from incasari_facturi where factura_id ="+id+")");
					while(rsi.next()) {
						valoare_incasata = valoare_incasata.add(BigDecimal.valueOf(rsi.getDouble(1)));
						v_valoare_incasata = v_valoare_incasata.add(BigDecimal.valueOf(rsi.getDouble(2)));
						tipIncasare = rsi.getString("tip_incasare");
						// Only receipts (chitanta 'y') add their number to chitante and an
						// IncasarePlata to chitList.
						if("y".equals(rsi.getString("chitanta"))) {
							chitante = chitante.equals("")?
									rsi.getString("serienumar") : chitante+"\n"+rsi.getString("serienumar");
									BigDecimal fval = BigDecimal.valueOf(rsi.getDouble("valoare"));
									fval = fval.setScale(precizie, RoundingMode.HALF_UP);
									BigDecimal fechivalent = BigDecimal.valueOf(rsi.getDouble("v_valoare_incasata"));
									fechivalent = fechivalent.setScale(precizie, RoundingMode.HALF_UP);
									String client = rsi.getString("denumire_client");
									String serie = rsi.getString("serie");
									String numar = rsi.getString("numar");
									String dataincasare = "";
									String regcom = rsi.getString("reg_com_client");									
									try{
										dataincasare = rsi.getString("data_incasare");
									}
									catch(NullPointerException npe){
									}
									double fcurs = rsi.getDouble("curs");
									if(rsi.getString("anulata").equals("y")) hasCancelled = true;
									Client cl = new Client(client, rsi.getString("adresa_client"), 
											rsi.getString("localitate_client"), rsi.getString("judet_client"),
											rsi.getString("cif_client"), precizie, regcom);
									// An empty tip_incasare_plata defaults to 'i'.
									String tipIncasPlata = rsi.getString("tip_incasare_plata");
									IncasarePlata c = new IncasarePlata(
											rsi.getInt("serie_id"), 
											dataincasare, 
											serie, 
											numar, 
											rsi.getString("moneda"), 
											rsi.getString("cod_limba"), 
											rsi.getString("chitanta").charAt(0), 
											rsi.getString("anulata").charAt(0), 											
											fval.doubleValue(), 
											rsi.getDouble("v_valoare_incasata"), 											
											fcurs, 
											rsi.getInt("configuratie_id"), 
											rsi.getInt("flag_id"), 
											rsi.getInt("iban_id"), cl, 
											rsi.getString("text"), 
											rsi.getString("text_tr"), 
											rsi.getInt("print_id"),
											rsi.getString("tip_incasare"),
											rsi.getString("observatii"),
											rsi.getString("client_email"),
											rsi.getString("client_pers_contact"),
											rsi.getString("client_telefon"),
											tipIncasPlata.isEmpty()?'i':tipIncasPlata.charAt(0));									
									c.setIncasare_id(rsi.getInt("incasare_id"));		
									c.setSerie_numar_factura(rsi.getString("serie_numar_factura"));
									c.setTipIncasare(tipIncasare);
									chitList.add(c);
						}
						// Each collection date is converted from ISO to display format and joined
						// with newlines. A date that fails to parse is left out.
						try{
							String dt = Common.dateFormat.format(
									Common.isoDateFormat.parse(rsi.getString("data_incasare")));
							dates = "".equals(dates)?(dates=dt): dates+"\n"+dt;
						}
						catch (ParseException e){
						}
					}
					rsi.close();					
				}
				catch(SQLException ex) {
					ex.printStackTrace();
				}
				// Rounding happens once, after all collections are summed.
				v_valoare_incasata = v_valoare_incasata.setScale(precizie, RoundingMode.HALF_UP);
				valoare_incasata = valoare_incasata.setScale(precizie, RoundingMode.HALF_UP);
				BigDecimal deIncasatRON = v_valoare_totala.subtract(v_valoare_incasata);
				// The storno sums are at most zero when they reverse, so adding them lowers the
				// amount due. With a total of 119, nothing collected and storno -50 plus VAT -9.5,
				// the amount due is 59.5.
				if(statusIncasata<=4 && statusIncasata!=11) deIncasatRON = stornoPartial ? deIncasatRON.add(val_stornata).add(tva_stornat) : deIncasatRON;
				BigDecimal deIncasat = valoare_totala.subtract(valoare_incasata);
				if(statusIncasata<=4 && statusIncasata!=11) deIncasat = stornoPartial ? deIncasat.add(val_stornata).add(tva_stornat) : deIncasat;
				// Overpayment is clamped: a total of 100 with 105 collected shows 100 collected
				// and 0 due.
				if(valoare_incasata.compareTo(BigDecimal.ZERO)>0 && valoare_incasata.compareTo(valoare_totala)>0) {
					deIncasat = BigDecimal.ZERO;
					deIncasatRON = BigDecimal.ZERO;
					valoare_incasata = valoare_totala;
				}
				// collected 1 keeps only fully paid invoices, and collected 2 keeps only those
				// with an amount still due.
				if(collected==1 && deIncasat.compareTo(BigDecimal.ZERO)!=0) {
					excludedCount++;
					continue;
				}
				if(collected==2 && deIncasat.compareTo(BigDecimal.ZERO)==0) {
					excludedCount++;
					continue;
				}
				String clientDenumire = resultSet.getString("client_denumire");
				String serie = resultSet.getString("serie");
				String numar = resultSet.getString("numar");
				String factura = serie+numar;
				String dataEmiterii = resultSet.getString("data_emiterii");
				String dataScadentei = resultSet.getString("data_scadentei");
				GregorianCalendar gcs = new GregorianCalendar();
				GregorianCalendar gce = new GregorianCalendar();
		    	// gcs is now and gce is now plus zileScadenta days. With a window set, a missing
		    	// due date or a due date outside [gcs, gce] drops the row.
		    	gce.add(GregorianCalendar.DAY_OF_YEAR, zileScadenta);
				java.util.Date de = null;
				java.util.Date ds = null;
				try {
					ds = Common.isoDateFormat.parse(dataScadentei);
				} catch (ParseException ex) {
					System.out.println(""+ex.getMessage());
				}
				try {
					de = Common.isoDateFormat.parse(dataEmiterii);
				} catch (ParseException ex) {
					System.out.println(""+ex.getMessage());
				}
				if(zileScadenta>0) {
					if(ds==null) {
						excludedCount++;
						continue;
					}
					if(ds.compareTo(gcs.getTime())<0){
						excludedCount++;
						continue;
					}
					if(ds.compareTo(gce.getTime())>0){
						excludedCount++;
						continue;
					}
				}
				boolean termenScadentaExpirat = false;
				if(ds!=null && ds.compareTo(new java.util.Date())<0) termenScadentaExpirat=true;
				boolean neincasatasiexpirata = false;
				boolean neincasata = deIncasat.compareTo(BigDecimal.ZERO)!=0;
				// Uses the collected amount before the storno adjustment below: the invoice is
				// overdue and its total exceeds what was collected.
				if(ds!=null && ds.compareTo(gcs.getTime())<0 && valoare_totala.compareTo(valoare_incasata)>0) neincasatasiexpirata=true;
				String dataemiterii = de!=null?Common.dateFormat.format(de):"";
				String datascadentei = ds!=null?Common.dateFormat.format(ds):"";
				// 0 keeps rows with an amount due, 1 keeps rows with any collection, 2 keeps rows
				// due and overdue, 3 keeps rows due but not yet overdue, and 4 keeps rows without
				// a due date. Other values keep everything.
				switch(statusIncasata) {
				case 0: if(!neincasata) { 
							excludedCount++;
							continue; 
						}
						break;
				case 1: if(valoare_incasata.compareTo(BigDecimal.ZERO)==0) {
							excludedCount++;
							continue;
						}
						break;
				case 2: if(neincasata && termenScadentaExpirat) {
						}
						else {
			    			excludedCount++;
							continue;
						}
				    	break;
				case 3: if(neincasata && !termenScadentaExpirat) {
						}
						else {
			    			excludedCount++;
							continue;
						}
						break;
				case 4: if(ds!=null){
			    			excludedCount++;
							continue;
						}
				}
				// This runs only for kept rows, so excluded invoices never affect whether the
				// column is hidden.
				if(dataScadentaAll==null) dataScadentaAll = datascadentei;
				else {
					if(!dataScadentaAll.equals("%") && !dataScadentaAll.equals(datascadentei)) {
						dataScadentaAll = "%";
					}
				}
				String tipfactura = resultSet.getString("tip_factura");
				if(tipfactura.charAt(0)=='n') tipfactura = "Normala";
				if(tipfactura.charAt(0)=='s') tipfactura = "Storno";
				if(tipfactura.charAt(0)=='a') tipfactura = "Avans";
				String mon = resultSet.getString("moneda");
				String cif = resultSet.getString("client_cif");
				// Builds the address as "address, town, jud. county".
				String adresa = resultSet.getString("client_adresa")+
						", "+resultSet.getString("client_localitate")+
						", jud. "+resultSet.getString("client_judet");
				// hasCancelled is also set by any overdue row that is not fully collected.
				if(neincasatasiexpirata) hasCancelled = true;
				BigDecimal valStornata = BigDecimal.ZERO;
									
				// Except for status 1, the reversed amount (value plus VAT, negated to a positive
				// number) is added to the collected amounts. A storno of -59.5 shows as 59.5
				// collected.
				if (statusIncasata<=4 && statusIncasata!=1) { 
					valStornata = val_stornata.add(tva_stornat).negate(); 
					v_valoare_incasata = v_valoare_incasata.add(valStornata);
					valoare_incasata = valoare_incasata.add(valStornata);
				}
				
				// Clears the overdue flag when the invoice is fully reversed or at most 0.1 is
				// left. With valf 100, 40 collected and storno -59.95, 100 - (40 + 59.95) = 0.05.
				if(stornoTotal || valf.subtract(valoare_incasata.add(val_stornata.negate())).compareTo(BigDecimal.valueOf(0.1))<=0)
					neincasatasiexpirata = false;
				
				// i+1 is the running number, so it counts only kept rows.
				records[i] = new RecordIncasari(clientDenumire, factura, chitante, 
						dataemiterii , dates, mon, 
						valoare_totala, valoare_incasata, deIncasat,
						v_valoare_totala, v_valoare_incasata, deIncasatRON, 
						id,cif, adresa, neincasatasiexpirata, chitList, i+1, 
						datascadentei, tipIncasare, valStornata);
				i++;
			}
			// If no row was kept, dataScadentaAll is still null and the column stays.
			if("".equals(dataScadentaAll) && !dontHideScadenta) 
				hl.remove("Data scadentei");
			// Exports keep the full header list.
			if(!exporting) columnNames = hl.toArray(new String[hl.size()]);

		}
		catch(SQLException ex) {
			ex.printStackTrace();
		}			
				
	}

	
	/**
	 * Column 1 returns a caption instead of a sum. Only columns whose first row holds a BigDecimal
	 * are summed. In the "Incasat" column, rows whose record field 17 is a non-zero BigDecimal are
	 * left out.
	 */
	@Override
	public Object getPageTotalValue(int col) {
		if(col==1 && "".equals(filterText)) return "Totaluri pagina (RON)";
		if(col==1) return "Totaluri pagina";
		int pgsize = this.getPageSize();
		BigDecimal ptotal = BigDecimal.ZERO;
		// Page 2 with a size of 50 starts at row 100 and covers rows 100 to 149, as far as the
		// data and non-null slots reach.
		int realFirstRow = 0 + pageIndex * pageSize;
		if(!(getValueAt(0,col) instanceof BigDecimal)) return "";
		int columnIndex = getRecordIndexForTotals(col);
		for(int i=realFirstRow; i<realFirstRow+pgsize; i++) {
			if(i<getDataLength() && records[i]!=null) {
				Object v = records[i].getValueAt(17);
				if(getColumnName(col).compareTo("Incasat")!=0 || !(v instanceof BigDecimal) || 
						((BigDecimal)v).compareTo(BigDecimal.ZERO)==0) {
					ptotal = ptotal.add((BigDecimal)records[i].getValueAt(columnIndex));
				}
			}
		}
		return ptotal;
	}

	/**
	 * Same rules as the page total, applied to every loaded record.
	 */
	@Override
	public Object getTotalValue(int col) {
		if(col==1 && "".equals(filterText)) return "Totaluri generale (RON)";
		if(col==1) return "Totaluri generale";
		if(!(getValueAt(0,col) instanceof BigDecimal)) return "";
		int columnIndex = getRecordIndexForTotals(col);
		BigDecimal val = BigDecimal.ZERO;
		for(int i=0; i<getDataLength(); i++)
			if (records[i]!=null) {
				Object v = records[i].getValueAt(17);
				if(getColumnName(col).compareTo("Incasat")!=0 || !(v instanceof BigDecimal) || 
						((BigDecimal)v).compareTo(BigDecimal.ZERO)==0) {
					val = val.add((BigDecimal)records[i].getValueAt(columnIndex));
				}
			}
		return val;
	}	

	/**
	 * Maps a visible column to a record field index. An empty caption gives 0.
	 */
	public int getRecordIndexForTotals(int col) {
		if("".equals(getColumnName(col))) return 0;
		
		String colName = getColumnName(col);
		// With no currency filter, the value columns are totalled from the RON fields,
		// matching the "(RON)" caption set at col 1.
		if("".equals(filterText) && ("Valoare".equals(colName) || "Incasat".equals(colName) || "De incasat".equals(colName))) colName += " (RON)";
		
		if(columnIndexes.get(colName) instanceof Integer) 
			return columnIndexes.get(colName).intValue();

		// Removes the " (...)" suffix: "Valoare (EUR)" becomes "Valoare", which maps to 6.
		colName = colName.substring(0, colName.indexOf("(")-1);
		if(columnIndexes.get(colName)!=null)
			return columnIndexes.get(colName).intValue();
		return 0;
	}
	
	/**
	 * row is an absolute index into records, not a position within the page.
	 */
	public RecordIncasari getRecord(int row){
		return (RecordIncasari) records[row];
	}
	
	/**
	 * row is relative to the page. Rows past the page's row count return false, and otherwise the
	 * result is true when the record has at least one receipt.
	 */
	public boolean isIncasatCuChitanta(int row) {
		int initRowCount = getPageRowCount();
		if (row+1 > initRowCount)
			{
				return false;
			}
		int realRow = 0 + row + (pageIndex * pageSize);
		return (((RecordIncasari) records[realRow]).chitante.size()>0);
	}


	public void setDontHideScadenta(boolean dontHideScadenta) {
		this.dontHideScadenta = dontHideScadenta;
	}

	public int getStatusIncasata() {
		return statusIncasata;
	}

	public void setStatusIncasata(int statusIncasata) {
		this.statusIncasata = statusIncasata;
	}

	/**
	 * Read by loadRecords, so it must be set before loading.
	 */
	public void setZileScadenta(int zileScadenta) {
		this.zileScadenta = zileScadenta;
	}

}
