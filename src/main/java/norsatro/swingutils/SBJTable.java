/*
 * Table base class with a sorting header, a fixed 23-pixel row height, hand cursors over button
 * and double-click cells, and dispatch of double clicks and cell-button presses to registered
 * listeners. On each model event it reads SBAbstractTableModel's busy flag and republishes it as
 * the tableBusyLoading property, and it applies a model's preferred column widths whenever a model
 * is set. Per-row heights requested by columns are kept in two maps keyed by row.
 */
package norsatro.swingutils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public abstract class SBJTable extends JTable implements Runnable{

	public void run(){
		// getCellRect for a row equal to the row count gives the strip just below the last row, so
		// this scrolls to the table's bottom.
		this.scrollRectToVisible(getCellRect(this.getRowCount(), 0, true));
	}

	public void tableChanged(TableModelEvent e){
            super.tableChanged(e);
            if(this.getModel() instanceof SBAbstractTableModel){
                SBAbstractTableModel tableModel = (SBAbstractTableModel) this.getModel();
                if(tableModel.isBusyLoading()){
                        // Old and new values always differ, so the property fires on every model
                        // event, reporting false after ordinary edits too, not only after a load.
                        this.firePropertyChange("tableBusyLoading", false, true); // fire event for onLoading
                }
                else{
                        this.firePropertyChange("tableBusyLoading", true, false); // fire event for onLoadingEnd
                }
            }
	}

	public void updateColumnWidths(){
            
            if(this.getModel() instanceof SBAbstractTableModel){
                SBAbstractTableModel tableModel = (SBAbstractTableModel) this.getModel();

                if(tableModel == null) return; // if there's no class, do nothing;
                // Widths are applied only when the array has exactly one entry per column;
                // otherwise the current widths stay.
                if (tableModel.getPreferredColumnWidths() == null || tableModel.getPreferredColumnWidths().length != this.getColumnCount()) return;
                
                for(int i=0;i<this.getColumnCount();i++){
                        this.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
                }
            }
            else if(this.getModel() instanceof SBArticoleTableModel){
                SBArticoleTableModel tableModel = (SBArticoleTableModel) this.getModel();

                if(tableModel == null) return; // if there's no class, do nothing;
                if (tableModel.getPreferredColumnWidths() == null || tableModel.getPreferredColumnWidths().length != this.getColumnCount()) return;
                
                for(int i=0;i<this.getColumnCount();i++){
                        this.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
                }
            }

	} 

	public void setModel(TableModel dataModel) {
            // super.setModel runs first because, with autoCreateColumnsFromModel on, it rebuilds
            // the columns from the new model, so the count check in updateColumnWidths sees the
            // new columns.
            super.setModel(dataModel);
            updateColumnWidths();
	}

	public void onAfterLoad(){

	}

	public void onRowChanged(){

	}

	public void onBeforeLoad(){

	}

	public void onAddRow(){
		
	}

	public void onRefresh(){
		
	}

	/**
	 * Both callbacks do nothing by default, so a subclass overrides only the ones it needs.
	 */
	abstract public static class SBButtonActionListener{	
		public void onButtonPushedAt(int buttonIndex, int row, int x, int y){

		}
		public void onButtonPushed(int buttonIndex, int row){

		}
	}

	/**
	 * For each row, the column that last set its height, and that height in pixels.
	 */
	Map<Integer,Integer> rowHeightColumns = new HashMap<Integer,Integer>();
	Map<Integer,Integer> rowHeights = new HashMap<Integer,Integer>();
	int defaultRowHeight = 23;

	ArrayList <DoubleClickActionListener> doubleClickListeners = new ArrayList<DoubleClickActionListener>();
	SBButtonActionListener buttonListener;

	
	/**
	 * Create a SBJTable and attach it to your JPanel
	 * @param panel
	 */
	public SBJTable(JPanel panel){
		this();
		// Puts the header into the given panel itself, so it shows even when no JScrollPane holds
		// the table.
		panel.add(getTableHeader());
		getTableHeader().setMinimumSize(new Dimension(10,30));
		getTableHeader().setPreferredSize(new Dimension(10,25));
		getTableHeader().setMaximumSize(new Dimension(10000,30));
	}

	/**
	 * Create standalone SBJTable 
	 */
	public SBJTable(){

		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);
	
		JTableHeader nheader = getTableHeader();
		nheader.setDefaultRenderer(new SortButtonRenderer());
		nheader.setPreferredSize(new Dimension(10,30));
		nheader.setMinimumSize(new Dimension(10,30));
		nheader.setReorderingAllowed(false);
		setBorder(new LineBorder(Color.LIGHT_GRAY));
		setRowHeight(23);
		
		this.addMouseMotionListener(
				new MouseMotionListener(){
					public void mouseDragged(MouseEvent e) {

					}
					public void mouseMoved(MouseEvent e) {
						int r = rowAtPoint(e.getPoint());
						int c = columnAtPoint(e.getPoint());
						if (r != -1 && c != -1){

							if (getCellRenderer(r,c) instanceof MultiButtonCell ||
									getCellRenderer(r,c) instanceof EditDeleteCancelButtonCell || 
									getCellRenderer(r,c) instanceof ButtonColumn || 
									getCellRenderer(r,c) instanceof EditDeleteButtonCell || 
									getCellRenderer(r,c) instanceof ButtonColumnVizualizareIncasariPlati){
							SBJTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)); 
							} else {
								// Outside button cells the hand shows only over a non-empty value
								// in a double-click listener's column; the loop returns on the
								// first match and otherwise leaves the default cursor.
								if (doubleClickListeners.size() > 0){
									for (DoubleClickActionListener dcal: doubleClickListeners){
									int doubleClickCol= dcal.getColumn();
										if (c == doubleClickCol
												&&!"".equals(getValueAt(r,c)) && getValueAt(r,c) != null) {
											SBJTable.this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
											return;
										} else
											SBJTable.this.setCursor(Cursor.getDefaultCursor());
									} 
								} else 
									SBJTable.this.setCursor(Cursor.getDefaultCursor());
							}
						}
					}
				}
		);

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e){
				JTable table = SBJTable.this;
				Point p = e.getPoint();
				if (e.getClickCount() != 2) {
					return;
				}
				int row = table.rowAtPoint(p);
				int col = table.columnAtPoint(p);
				// Double clicks on editable cells are left to the cell editor.
				if (table.isCellEditable(row, col))
					return;
				if (doubleClickListeners.size() > 0){
					for (DoubleClickActionListener dcal: doubleClickListeners){
						int doubleClickCol = dcal.getColumn();
						// A listener with a negative column hears double clicks anywhere; every
						// listener gets a null event.
						if (col == doubleClickCol && getValueAt(row,col) != null
								&& !"".equals(getValueAt(row,col))){
							dcal.actionPerformed(null);
						} else if (doubleClickCol < 0) {
							dcal.actionPerformed(null);
						}
					}
				}    
			}
		});
	}

	/**
	 * Heights are looked up by row only; col is ignored, and rows without a request get 23.
	 */
	public int getRowHeight(int row, int col){
		if (rowHeightColumns.get(row) != null)
			return rowHeights.get(row); 
		else
			return defaultRowHeight;
	}

	public void setRowHeightForColumn(int min, int row, int col){
		// Example for one row: column 1 asks 40 and is stored; column 3 asking 30 is ignored,
		// asking 50 takes over; then column 3 asking 20 shrinks it to 20, since the owning column
		// may always set its own height.
		if (rowHeightColumns.get(row) == null){
			rowHeightColumns.put(row,col);
			rowHeights.put(row,min);
		} else if (rowHeightColumns.get(row) != col && min > rowHeights.get(row) ){
			rowHeightColumns.put(row,col);
			rowHeights.put(row,min);
		} if (rowHeightColumns.get(row) == col){
			rowHeights.put(row,min);
		}


	}

	public void addDoubleClickListener(DoubleClickActionListener doubleClickActionListener){
		doubleClickListeners.add(doubleClickActionListener);

	}

	public void clearDoubleClickListeners(){
		// Removing the list's contents from itself empties it.
		doubleClickListeners.removeAll(doubleClickListeners);
	}

	public void setSBButtonActionListener(SBButtonActionListener bal){
		buttonListener = bal;
	}

	/**
	 * Whether the button on the given row is enabled.
	 */
	public boolean isButtonEnabled(int row){
		// Default is every row's button enabled; subclasses override to disable some.
		return true;
	}

	/**
	 * Whether the given row is cancelled (anulat).
	 */
	public boolean isAnulat(int row){
		return false;
	}

	public void fireButtonPushedAt(int buttonIndex, int row, int x, int y){
		// Without a listener, the press is only printed to standard output.
		if(buttonListener != null)
			buttonListener.onButtonPushedAt(buttonIndex, row, x, y);
		else
			System.out.println("button "+buttonIndex+" pushed on row "+row);
	}

	public void fireButtonPushed(int buttonIndex, int row){
		if(buttonListener != null)
			buttonListener.onButtonPushed(buttonIndex, row);
		else
			System.out.println("button "+buttonIndex+" pushed on row "+row);
	}


}
