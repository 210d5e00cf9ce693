/*
 * Loads transfer notes from resultSet into RecordBonTransfer rows gathered in a Vector. It then
 * sets records and recordCount from the rows kept, so rows skipped during export leave no gaps. A
 * column is summable when the first visible row holds a BigDecimal in it. getValueAt numbers rows
 * across pages.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class PagingModelBonTransfer extends PagingModel
{
	public PagingModelBonTransfer()
	{
		columnIndexes.put("Data", 		new Integer(0) );
		columnIndexes.put("Serie", 		new Integer(1) );
		columnIndexes.put("Nr. Document", 		new Integer(2) );
		columnIndexes.put("Predator", 			new Integer(3) );
		columnIndexes.put("Primitor", 			new Integer(4) );
		
		
		// Cantitate is mapped here although neither header set below shows it.
		columnIndexes.put("Cantitate", 		new Integer(5) );
		columnIndexes.put("Valoare", 		new Integer(6) );
		
		columnIndexes.put("Nr. crt.", 	new Integer(7) );
		columnIndexes.put("Observatii", new Integer(8) );
	}
	
	
	@Override
	public void loadRecords() {
		if ( exporting ) {
			columnNames = new String[] {"Nr. crt.", "Data", "Serie", "Nr. Document", "Predator", "Primitor", "Valoare","Observatii"};
		}
		else {
			columnNames = new String[] {"Nr. crt.", "Data", "Serie", "Nr. Document", "Predator", "Primitor", "Valoare", "Observatii", ""};
		}
		Vector<RecordBonTransfer> vector = new Vector<RecordBonTransfer>();
		defaultSortColumn = 1;
		// Empty typed array that toArray below uses for its element type.
		records = new RecordBonTransfer[0];
		int i=0;
		hasCancelled = false;
		hasSuspended = false;
		cancelledCount = 0;
		suspendedCount = 0;
		try {
			while ( resultSet.next() ) {
				Date dataDoc = null;
				try {
					// An unparsable date is only logged and stored as null.
					dataDoc = new SimpleDateFormat("yyyy-MM-dd").parse( resultSet.getString("data") );
				} catch (ParseException ex) {
					System.err.println(""+ex.getMessage());
				}
				String serie = resultSet.getString("serie");
				String nrDoc = resultSet.getString("nr_doc");
				
				String predator = resultSet.getString("predator");
				String primitor = resultSet.getString("primitor");
				// Unlike the other reports, quantity precision is used as is, with no minimum of two.
				int precizie = resultSet.getInt("precizie");
				int id = resultSet.getInt("id");
				BigDecimal cantitate = resultSet.getBigDecimal("cantitate");
				cantitate = cantitate.setScale( precizie, RoundingMode.HALF_UP );
				BigDecimal valoare = resultSet.getBigDecimal("valoare");
				// The value keeps at least two decimals: precision 0 gives 2, and precision 4
				// gives 4.
				valoare = valoare.setScale( Math.max( precizie, 2 ), RoundingMode.HALF_UP );
				String observatii = resultSet.getString("observatii");
				
				String status   = resultSet.getString("status");
				// During export, cancelled and suspended notes are counted and dropped; on screen
				// they are kept and only flagged.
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
				vector.add(new RecordBonTransfer(dataDoc, serie, nrDoc, predator, primitor, cantitate, valoare, i+1, id, observatii, status));
				i++;
			}
			editableColumn = indexOfColumn("Observatii");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Runs after the try block, so rows read before an SQLException are still kept, and
		// recordCount becomes the number kept.
		records = vector.toArray( records );
		recordCount = vector.size();
		
	}

	@Override
	public boolean isSummable(int col) {
		// Decides from row 0 of the current page only; a column whose first cell is null or not a
		// BigDecimal is not summable.
		if ( !( getValueAt(0, col) instanceof BigDecimal ) )
			return false;
		return true;
	}
	
	
	@Override
	public Object getValueAt(int row, int col) {
		int initRowCount = getPageRowCount();
		if ( row + 1 > initRowCount ) {
			return super.getValueAt(row, col);
		}
		int realRow = row + pageIndex*pageSize;
		// Returns the absolute 1-based row number across pages.
		if ( col == 0 ) {
			return (realRow+1);
		}
		else {
			return super.getValueAt(row, col);
		}
	}
}
