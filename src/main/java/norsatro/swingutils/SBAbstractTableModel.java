/*
 * Base table model holding rows as Object arrays, which subclasses supply through getData and
 * describe through columnNames and preferredColumnWidths. loadData fetches rows on a SwingWorker
 * thread and keeps the model flagged busy until it finishes, firing data-changed at both ends so
 * views such as SBJTable can follow the state. refreshData and syncData fetch on the calling
 * thread instead.
 */
package norsatro.swingutils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;

public abstract class SBAbstractTableModel extends AbstractTableModel{
	
	protected String columnNames[];
	
	protected int preferredColumnWidths[];
	
	protected ArrayList<Object[]> data = new ArrayList<Object[]>();
	
	private boolean busyLoading = false;
	
	public abstract ArrayList<Object[]> getData();
	
	public SBAbstractTableModel(){
	}
	
	public int getColumnCount(){
		// columnNames must be assigned by the subclass before any table queries the model.
		return columnNames.length;
	}
	
	public int getRowCount(){
		return data.size();
	}
	
	public String getColumnName(int col){
		return columnNames[col];
	}
	
	public Object getValueAt(int row, int col){
		// Column 0 shows the 1-based row position, not the stored value; element 0 of each row is
		// read by getId instead.
		if (col==0){
			return new Integer(row+1);
		} else{
			return data.get(row)[col];
		}
	}
	
	public Class getColumnClass(int c) {
		// Needs at least one row for columns other than 0, because it inspects row 0's value.
		return getValueAt(0, c).getClass();
	}
	
	/**
	 * Loads the data using a swing worker so the EDT dispatcher thread doesn't block.
	 */
	public void loadData(){
		busyLoading = true;
		fireTableDataChanged();
		SwingWorker<ArrayList<Object[]>,Void> worker = new SwingWorker<ArrayList<Object[]>,Void>(){
			
			public ArrayList<Object[]> fetchData(){
				return getData();
			}
			
			@Override
			public void done(){
				try {
					// On failure data keeps its previous rows, and only the error is printed.
					data = get();
				} catch (InterruptedException ignore) {
					System.err.println("Error loading table: "+ignore.getMessage());
				} catch (ExecutionException e) {
					String why = null;
					Throwable cause = e.getCause();
					if(cause != null){
						why = cause.getMessage();
						cause.printStackTrace();
					}
					else why = e.getMessage();                
					System.err.println("Error loading table: "+why);
				}
				
				// onDataLoaded runs before the busy flag clears, so subclass work finishes before
				// views see the load end.
				onDataLoaded();
				busyLoading = false;
				fireTableDataChanged();
			}
 
			@Override
			public ArrayList<Object[]> doInBackground() throws Exception{
				return fetchData();
			}
		};
		worker.execute();
	}
	
	public int getId(int row){
		return (Integer)data.get(row)[0];
	}
	
	public void syncData(){
		// Replaces the rows without firing an event, so views stay stale until the next
		// notification.
		data = getData();
	}
	
	public void refreshData(){
		data = getData();
		fireTableDataChanged();
	}
	
	/**
	 * This method is to be overriden by subclasses to do some additional work when the data is finished loading
	 */
	public void onDataLoaded(){
		
	}
	
	public void removeRow(int row){
		data.remove(row);
		fireTableRowsDeleted(row, row);
	}
	
	public void updateRow(Object[] values, int row){
		data.remove(row);
		data.add(row,values);
		fireTableRowsUpdated(row,row);
	}
	
	public boolean isBusyLoading(){
		return busyLoading;
	}

	public int[] getPreferredColumnWidths() {
		return preferredColumnWidths;
	}

}
