/*
 * Lists ECR receipts from resultSet as RecordBonECR rows, each holding the BonECR bean, its
 * number, its linked invoice id and its value. Row accessors add the page offset to reach a
 * record. The last column is editable only when a linked invoice can be fetched. The page and
 * grand totals sum BigDecimal columns and leave out cancelled and suspended receipts when
 * includeCancelled is false.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.sql.SQLException;

import norsatro.db.beans.BonECR;
import norsatro.db.beans.Factura;

public class PagingModelBonECR extends PagingModel{

    public String searchText = "";
    /**
     * Read by both total methods; when false, they skip rows whose record reports cancelled or
     * suspended.
     */
    public boolean includeCancelled = true;
	
	public PagingModelBonECR()
	{
		columnIndexes.put("Nr. crt.", 	new Integer(0));
		columnIndexes.put("Numar", 		new Integer(1));
		columnIndexes.put("Factura", 	new Integer(2));
		columnIndexes.put("Valoare", 	new Integer(3));
		columnIndexes.put("Data", 		new Integer(4));
		columnIndexes.put("Tip incasare", new Integer(5));
	}
	
	@Override
	public void loadRecords() {
		// The display order here differs from the field positions set in the constructor.
		columnNames = new String[] {"Nr. crt.", "Numar", "Data", "Factura", "Tip incasare", "Valoare",""};
		excludedCount = 0;
		records = new RecordBonECR[recordCount];
		// filterText is forced to "RON" on every load, replacing any currency chosen before.
		filterText = "RON";	
		try {
			int i = 0;

			// With no result set, records stays as recordCount empty slots and the status flags
			// keep their previous values.
			if ( resultSet == null ) return;
			cancelledCount = 0;
			suspendedCount = 0;
			hasCancelled   = false;
			hasSuspended   = false;
			while ( resultSet.next() ) {
				BonECR bon = BonECR.fromResultSet(resultSet);
				String status   = resultSet.getString("status");
				if ( status.equals("a") ) {
					hasCancelled = true;
				}
				if ( status.equals("s") ) {
					hasSuspended = true;
				}
				String nume = resultSet.getString("serienumar");
				int facturaId = resultSet.getInt("factura_id");
				// Building the value from its text keeps the exact stored digits, with no pass
				// through double.
				BigDecimal val = new BigDecimal( resultSet.getString("valoare") );
				records[i] = new RecordBonECR(i+1, nume, facturaId, val, bon, status);
				i++;
			}
		}
		catch ( SQLException e ) {
			e.printStackTrace();
		}
	}
	
	public BonECR getBon(int row) {
		int realRow = row + pageIndex*pageSize;
		return ((RecordBonECR)records[realRow]).getBon();
	}
	
	public Object getDocument(int row) {
		int realRow = row + pageIndex*pageSize;
		int fid  = ((RecordBonECR)records[realRow]).getFacturaID();
		// A non-positive id, including the 0 that JDBC returns for a NULL factura_id, means the
		// receipt has no invoice.
		if ( fid > 0 )
			return Factura.getFactura(fid);
		return null;
	}
	
	public int getCurrentPageRowCount() {
		if ( getDataLength() == 0 )    return 0;
		if ( getDataLength() <= pageSize ) 
								   		 return getDataLength();
		// Example: with 120 records and a page size of 50, page index 2 leaves 120 - 100 = 20
		// rows, while page index 0 or 1 gives a full 50.
		if ( getDataLength()-pageSize*pageIndex >= pageSize ) { // pagina complet
			return pageSize;
		}
		return getDataLength()-pageSize*pageIndex;
		
	}
	
	public Object getRecordValue(int row, int col) {
		int realRow = row + pageIndex*pageSize;
		int realCol = getRecordIndex(col);
		return records[realRow].getValueAt(realCol);
	}
	
	
	@Override
	public boolean isCellEditable(int row, int col) {
		if ( col == (getColumnCount()-1) ) {
			// Calls getDocument, and so Factura.getFactura, every time the cell's editability is
			// checked.
			boolean isViewable = getDocument(row) != null;
			return isViewable;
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
		if ( col == 0 ) {
			return (realRow+1);
		}
		else {
			return super.getValueAt(row, col);
		}
	}
	
	@Override
	public Object getPageTotalValue( int col ) {
		if ( col == 1 ) {
			return "Totaluri pagina";
		}

		int pgsize = getPageSize();
		BigDecimal ptotal = BigDecimal.ZERO;
		// Sums a window of getPageSize() rows starting at the page's first absolute row, skipping
		// slots past the data or holding null.
		int realFirstRow = 0 + pageIndex*pageSize;
		if ( !isSummable(col) ) {
			return "";
		}
		int columnIndex = getRecordIndex(col);
		for ( int i=realFirstRow; i < realFirstRow+pgsize; i++ ) {
			if ( i < getDataLength() && records[i] != null
					&& (includeCancelled || !records[i].isAnulat() && !records[i].isSuspendat()) ) {
				// The cast relies on isSummable having accepted the column; a null cell counts as
				// zero.
				BigDecimal toAdd = (BigDecimal) records[i].getValueAt(columnIndex);
				ptotal = ptotal.add( (toAdd!=null?toAdd:BigDecimal.ZERO) );
			}
		}
		return ptotal;
	}
	
	@Override
	public Object getTotalValue(int col)  {
		if ( col == 1 )  return "Totaluri generale";
		if ( !isSummable(col) ) return "";
		int columnIndex = getRecordIndex(col);
		BigDecimal val = BigDecimal.ZERO;
		for ( int i=0; i < getDataLength(); i++ ) {
			// As in the page total, null records are skipped.
			if ( records[i] == null ) continue;
			// Applies the same exclusion as the page total, across every loaded record.
			if ( !includeCancelled && (records[i].isAnulat() || records[i].isSuspendat()) ) continue;
			BigDecimal toAdd = (BigDecimal) records[i].getValueAt(columnIndex);
			toAdd = (toAdd == null ? BigDecimal.ZERO : toAdd);
			val = val.add(toAdd);
		}
		return val;
	}

	
}
