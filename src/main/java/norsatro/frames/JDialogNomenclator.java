/*
 * Provides a base dialog for a paged, sortable list of database records, such as clients,
 * suppliers, articles or employees, with add, edit, soft-delete, search, Excel import and Excel
 * export. A subclass sets tablePanel and then calls setupTable once; setupTable builds the
 * NomencTableModel, the NomencTable and the paging panel, and starts the first load. The model's
 * getData reads the rows and decides which columns are hidden, and the table reports loading
 * through a "tableBusyLoading" property that propertyChange uses to switch between the busy panel
 * and the results. insertRow, updateRow and deleteRow write SQL first and then mirror the change
 * into the model's row list, unless an Excel import is running.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.User;
import norsatro.excel.Export;
import norsatro.excel.Import;
import norsatro.swingutils.ButtonColumnVizualizareDateClientiFurnizori;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.DoubleClickActionListener;
import norsatro.swingutils.EditDeleteButtonCell;
import norsatro.swingutils.JPanelBusyTable;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.PMJPanel;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;

/**
 * Subclasses supply the form panels and override the onRowView, onRowEdit and onRowDoubleClick
 * hooks; the model, the renderers and the header sorting all read the shared fields below through
 * the outer instance.
 */
public abstract class JDialogNomenclator extends JDialog implements PropertyChangeListener
{
	// The table to view data
    protected NomencTable nomencTable;
    /**
     * Each data row is an Object[] holding one slot per DB column followed by the record id in the
     * last slot; model column 0 is a computed row number, and the last model column holds the
     * action buttons.
     */
    protected NomencTableModel nomencTableModel;
    protected JDialog dialog;
    protected static String msgClientAdded = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Clientul a fost adaugat cu succes in baza de date.</div>";
    protected static String msgClientNotAdded = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Clientul nu a fost adaugat in baza de date!</div>";
    protected static String msgClientModified = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Datele clientului au fost modificate</div>";
    protected static String msgClientDeleted = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Clientul a fost sters din baza de date!</div>";
    protected static String msgProductAdded = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Produsul/serviciul a fost adaugat cu succes in baza de date.</div>";
    protected static String msgProductNotAdded = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Produsul/serviciul nu a fost adaugat in baza de date!</div>";
    protected static String msgProductModified = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Datele produsului/serviciului au fost modificate</div>";
    protected static String msgProductDeleted = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Produsul/serviciul a fost sters din baza de date!</div>";
    protected static String msgEmployeeAdded = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Angajatul a fost adaugat cu succes in baza de date.</div>";
    protected static String msgEmployeeNotAdded = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Angajatul nu a fost adaugat in baza de date!</div>";
    protected static String msgEmployeeModified = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Datele angajatului au fost modificate</div>";
    protected static String msgEmployeeDeleted = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Angajatul a fost sters din baza de date!</div>";
    protected static String msgInvalidPriceLimits = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Limitele pretului trebuie sa fie numere valide!</div>";
    /**
     * Filled from Common in setupTable; getData, findTvaRate, getCota and findCurrency all search
     * these arrays in their order.
     */
    protected CotaTva[] coteTva;
    protected Moneda[] monede;
    /**
     * Keyed by the id or symbol turned into a String, so a lookup must also pass a String, e.g.
     * "3" rather than the Integer 3.
     */
    protected Map<String, CotaTva> coteTvaById;
    protected Map<String, Moneda> monedeBySimbol;
    protected SortButtonRenderer sortRenderer;
    protected JPanel tablePanel;
    protected JPanelBusyTable busyPanel;
    protected JPanel resultsPanel;
    protected JPanelNoResults noResultsPanel;
    protected PMJPanel pagingPanel;
    protected HeaderListener headerListener;
    /**
     * While true, insertRow, updateRow and the insert variants write only to the database;
     * importFromExcel sets it and reloads the whole model at the end.
     */
    boolean importing;
    protected String nomenclatorTable;
    /**
     * Indices are model column indices, where column 0 is the row number; DB column i is therefore
     * tracked as i+1.
     */
    TreeSet<Integer> hideIfEmptyColumns;
    /**
     * Added to the hidden set on every normal load, and on an export of the articole table.
     */
    TreeSet<Integer> alwaysHiddenColumns;
    /**
     * Appended after the search clause in the default query only; a custom query never sees it.
     */
    protected String extraWhereClause;
	
    public JDialogNomenclator(Frame parent, boolean isModal) 
    {
		// The fields below are set before setupTable runs, because getData reads
		// hideIfEmptyColumns and extraWhereClause during the first load.
		super(parent, isModal);
		importing = false;
		nomenclatorTable = null;
		busyPanel = new JPanelBusyTable();
		hideIfEmptyColumns = new TreeSet<Integer>();
		alwaysHiddenColumns = new TreeSet<Integer>();
		extraWhereClause = "";
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Width follows the screen: exactly 1024 gives 1000, wider than 1280 gives a fixed 1088,
		// and anything else gives 80%. A 1280x1024 screen gives 1024x972, because 1024*95/100 =
		// 972.
		if(dim.width == 1024) {
			this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
		}
		else if(dim.width > 1280) {
			this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));			
		}
		else {
			this.setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
		}
	}
	
	/**
	 * Same as the full overload with no custom query, so the model builds its default select on
	 * the table.
	 */
	public void setupTable(String[] columnNames, String[] columns, int[] preferredColumnWidths, String table, String id, JPanel jpresults, JPanelNoResults jpnoresults)
	{
		setupTable(columnNames, columns, preferredColumnWidths, table, id, jpresults, jpnoresults, null);
	}
	
	/**
	 * Must run once, after tablePanel is set: tablePanel receives the paging and busy panels, and
	 * the content pane is then replaced by a JScrollPane, so a second call would fail at the
	 * JPanel cast.
	 */
	public void setupTable(String[] columnNames, String[] columns, int[] preferredColumnWidths, String table, String id, JPanel jpresults, JPanelNoResults jpnoresults, String query)
	{
		coteTva = Common.getCoteTva();
		monede = Common.getMonede();
		coteTvaById = new HashMap<String, CotaTva>();
		monedeBySimbol = new HashMap<String, Moneda>();
		indexTvaRates();
		// Currencies are indexed by symbol, while indexTvaRates indexes the VAT rates by id.
		for(int i = 0; i < monede.length; i++){
			monedeBySimbol.put(monede[i].getSimbol() + "", monede[i]);
		}
		
		// The model must exist before the table is built, because the table's tableChanged and
		// updateColumnWidths read nomencTableModel.
		nomencTableModel = new NomencTableModel(columnNames, columns, preferredColumnWidths, table, id, query);
        nomencTable = new NomencTable(tablePanel);
        pagingPanel = new PMJPanel(nomencTableModel, nomencTable);
                
        nomencTableModel.loadData();
		// A double click goes through onAfterLoad, which NomencTable forwards to onRowDoubleClick
		// with the selected row.
		nomencTable.addDoubleClickListener(new DoubleClickActionListener(-1){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				nomencTable.onAfterLoad();
			}
		});
        
        tablePanel.add(pagingPanel);
        tablePanel.add(busyPanel);
        // Receives the tableBusyLoading events that NomencTable fires from tableChanged.
        nomencTable.addPropertyChangeListener(this);
        
        nomencTable.updateColumnWidths();
        sortRenderer = new SortButtonRenderer();
        // The last view column is the action column, so it gets no sort header; getData repeats
        // this after every structure change.
        for(int i = 0; i < nomencTable.getColumnCount()-1; i++){
        	nomencTable.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
        }
        headerListener = new HeaderListener(nomencTable.getTableHeader(), sortRenderer);
        nomencTable.getTableHeader().addMouseListener(headerListener);
        
        resultsPanel = jpresults;
        noResultsPanel = jpnoresults;
        nomenclatorTable = table;
        
        // The list starts in the busy state; propertyChange reveals the header and paging panel
        // when a true-to-false busy transition arrives.
        busyPanel.setVisible(true);        
        pagingPanel.revalidate();
        pagingPanel.setVisible(false);
        nomencTable.getTableHeader().setVisible(false);        	
        setResultsVisible(nomencTableModel.getRowCount()>0);
        
		/* De aici stabilesc un scroll orizontal */
		JPanel main = (JPanel) this.getContentPane();
		// The dialog's old content panel becomes the view of the scroll pane, which adds a
		// horizontal scroll bar when the dialog is narrower than the form.
		JScrollPane mainJsp = new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		/* Apoi adaug scrollpane-ul in content pane */
		setContentPane(mainJsp);
    }
	
	/**
	 * Protected so that a subclass can rebuild the id map after changing coteTva; the map is not
	 * cleared, so equal ids are overwritten.
	 */
	protected void indexTvaRates()
	{
		for(int i = 0; i < coteTva.length; i++){
			coteTvaById.put(coteTva[i].getTvaId() + "", coteTva[i]);
		}
	}
		
	/**
	 * Recurses through nested JPanels; text fields are blanked, and combo boxes go back to their
	 * first item only when they have one. A JTextArea wrapped in a JScrollPane is reached through
	 * the viewport, because it is not a direct child. Any other component, such as a check box, is
	 * left as it is.
	 */
	public void clearFields(JPanel jp)
	{
		for(int i = 0; i < jp.getComponents().length; i++){
			Component c = jp.getComponent(i); 
				
			if(c instanceof JPanel) {
				clearFields((JPanel)c);
			}
			else if(c instanceof JTextComponent) {
				((JTextComponent)c).setText("");				
			}
			else if(c instanceof JComboBox) {				
				if(((JComboBox)c).getItemCount()>0){
					((JComboBox)c).setSelectedIndex(0);
				}
			}									
			else if(c instanceof JScrollPane && ((JScrollPane)c).getViewport().getView() instanceof JTextArea) {				
				((JTextArea)((JScrollPane)c).getViewport().getView()).setText("");
			}
		}
	}
	
	/**
	 * A JTable subclass that picks renderers by column and forwards the SBJTable hooks to the
	 * dialog's overridable methods.
	 */
	protected class NomencTable extends SBJTable
	{
		public NomencTable(JPanel p)
		{
			super(p);
		}  
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			// A new renderer is returned on each call, so renderers keep no state between cells.
			if(column == 1){
				return new MultiLineCellRenderer(nomencTable);
			}else if(column == 5 && nomencTableModel.getColumnName(4).startsWith("Cod") && nomencTableModel.getColumnName(5).startsWith("Adresa")) {
				return new AdresaMultiLineCellRenderer(nomencTable);
			}else if(column == 4 && !nomencTableModel.getColumnName(4).startsWith("Cod") && nomencTableModel.getColumnName(4).startsWith("Adresa")) {
				return new AdresaMultiLineCellRenderer(nomencTable);
			}else{
				// Only the trailing action column keeps the renderer chosen by the superclass.
				if(column != getModel().getColumnCount()-1){
					return new CellLabel();
				}
				else{
					return super.getCellRenderer(row, column);
				}
			}
		}
		
		@Override
		public void onRowChanged()
		{
			onRowView(getSelectedRow());
		}
		
		@Override
		public void onAfterLoad()
		{			
			onRowDoubleClick(getSelectedRow());
		}
		
		@Override
		public void onRefresh()
		{
			onRowEdit(getSelectedRow());
		}
		
		@Override
		public void tableChanged(TableModelEvent e)
		{
			// The superclass update runs first, so the table is consistent before listeners react
			// to the busy flag.
			super.tableChanged(e);
			SBAbstractTableModel tableModel = nomencTableModel;
			
			// Returns quietly if no model has been created yet.
			if(nomencTableModel == null){
				return;
			}
	        // Exactly one of the two values is fired: true when a load is in progress, false
	        // otherwise. propertyChange reacts only to these exact old/new pairs.
	        if (tableModel.isBusyLoading()) {
    			firePropertyChange("tableBusyLoading", false, true);
	        } else {
        		firePropertyChange("tableBusyLoading", true, false);
	        }
		}
		
		@Override
		public void updateColumnWidths()
		{
			SBAbstractTableModel tableModel = nomencTableModel;
			int[] prefColW;
			
			if(tableModel == null){
				return;
			}
			prefColW = tableModel.getPreferredColumnWidths();
			// The widths array needs one entry for the row-number column, one per DB column and
			// one for the action column; for 5 DB columns that is 7 entries. Any other length
			// leaves the widths unchanged.
			if(prefColW == null || prefColW.length != (nomencTableModel.getDBColumnCount()+2)){
				return;
			}
			for(int i = 0; i < this.getColumnCount(); i++){
				int j = nomencTableModel.getRealCol(i);
				// Widths are looked up by model column, so hiding a column does not shift the
				// widths of the others. The loader may be changing the hidden columns meanwhile: a
				// column past the widths waits for the next pass.
				if (j < prefColW.length) getColumnModel().getColumn(i).setPreferredWidth(prefColW[j]);
			}
		}
	}
	
	/**
	 * Builds a single address line from the address cell and the next two data slots of the same
	 * row, the locality and then the county.
	 */
	public class AdresaMultiLineCellRenderer extends MultiLineCellRenderer
	{	
		public AdresaMultiLineCellRenderer(SBJTable t)
		{
			super(t);
		}
		
		@Override
	    public Component getTableCellRendererComponent(
					JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column)
		{			
			// A fixed data index: the locality and county are always read from slots 5 and 6 of
			// the data row, whichever view column is being drawn.
			int colAdr = 4;
			String text = (value == null)?"":value.toString();
			// The view row is a row on the current page, so it is mapped through the paging panel
			// to the index in the model's data list.
			String localitate = (nomencTableModel.getRow(pagingPanel.getRealRow(row))[colAdr + 1] == null)?"":nomencTableModel.getRow(pagingPanel.getRealRow(row))[colAdr + 1].toString();
			String judet = (nomencTableModel.getRow(pagingPanel.getRealRow(row))[colAdr + 2] == null)?"":nomencTableModel.getRow(pagingPanel.getRealRow(row))[colAdr + 2].toString();
			// Empty parts are left out together with their separators. For example "Str. Mare 3",
			// "Sibiu", "Sibiu" gives "Str. Mare 3, Sibiu, Sibiu", while an empty address with the
			// same locality and county gives "Sibiu, Sibiu".
			text = (text.equals("")?"":text + ", ") + (localitate.equals("")?"":localitate) + (judet.equals("")?"":", " + judet);
			textPane.setText(text);            
			textPane.setFont(UIManager.getFont("Table.font"));
            // The tooltip shows the whole line when the cell is too narrow for it.
            textPane.setToolTipText(text);
			currentRow = row;
			currentColumn = column;
			
        	if (isSelected) 
        	{
    			textPane.getStyledDocument().setParagraphAttributes(0, 0, textPane.getStyle("selected"), true);
    			textPane.setBackground(table.getSelectionBackground());
        	} 
        	else if ((UIManager.get("Table.evenRowColor") instanceof Color) 
					&& (UIManager.get("Table.evenRowColor") instanceof Color))
			{
				// When the look and feel defines row colors, even rows use Table.evenRowColor and
				// odd rows use Table.oddRowColor.
				Color rc = (row%2==0 ? (Color)UIManager.get("Table.evenRowColor") : (Color)UIManager.get("Table.oddRowColor"));
				textPane.getStyledDocument().setParagraphAttributes(0, 0, textPane.getStyle("notselected"), true);
				textPane.setBackground(rc);
            }
            else
            {
            	textPane.getStyledDocument().setParagraphAttributes(0, 0, textPane.getStyle("notselected"), true);
            	textPane.setBackground(table.getBackground());		
         	}   
            
            return textPane;
		}
	}
		
	/**
	 * Holds the loaded rows, maps view columns to model columns around the hidden set, builds the
	 * load query, and sorts the data in place.
	 */
	protected class NomencTableModel extends SBAbstractTableModel
    {
		private String tableName;
		private String idName;
		private String[] dbColumnNames;
        /**
         * A search clause in the form " and col like ..."; it is placed inside the default query,
         * or replaces the " and 1=1 " marker in a custom query.
         */
        public String whereClause = "";
		/**
		 * Starts as {4, 8} until the first getData, which clears it and rebuilds it from the
		 * empty-column scan and alwaysHiddenColumns.
		 */
		TreeSet<Integer> hiddenColumns = new TreeSet<Integer>();
		private String customQuery = null;
		boolean sortPushed;
		boolean exporting;

        public NomencTableModel(String[] columnNames, String[] columns, int[] preferredColumnWidths, String table, String id)
        {
            // These defaults decide the column count and names before any data has been loaded.
            hiddenColumns.add(new Integer(4));
            hiddenColumns.add(new Integer(8));
            sortPushed = false;
            exporting = false;
        	this.columnNames = columnNames;
        	this.dbColumnNames = columns;
        	tableName = table;
        	idName = id;
        	this.preferredColumnWidths = preferredColumnWidths;
		}
		
		public NomencTableModel(String[] columnNames, String[] columns, int[] preferredColumnWidths, String table, String id, String query)        
		{
			this(columnNames, columns, preferredColumnWidths, table, id);
			customQuery = query;
		}
		
		/**
		 * Maps a visible column to its model column by stepping past hidden indices. With hidden
		 * {4, 8}: view 3 stays 3; view 4 hits 4 and becomes 5; view 7 passes hidden 4 on the way
		 * (n becomes 8), and the final loop skips 8, so it returns 9.
		 */
		public int getRealCol(int col)
		{
			int n = col;
			int i = 0;
			do{
				if(hiddenColumns.contains(new Integer(i))){
					n++;
				}
			}while(++i < n);
			// Walks on past a run of hidden columns sitting exactly at the target, such as a
			// hidden 4 when 4 is asked for.
			for( ; hiddenColumns.contains(new Integer(n)); n++);
			return n;
		}
		
		@Override
		public boolean isCellEditable(int row, int col)
		{
			// Only the last (action) column is editable; all data cells are read-only.
			if(col==getColumnCount()-1){
				return true;
			}
			return false;
		}
			
		@Override
		public Object getValueAt(int row, int col)
		{
			// The action column carries no data, so its value is an empty string.
			if(col == getColumnCount()-1){
				return "";
			}
			col = getRealCol(col);
			// Model column 0 is a 1-based counter by data position, not a stored value; data slots
			// start at model column 1, hence col-1 below.
			if(col == 0){
				return row+1;
			}
			return data.get(row)[col-1];
		}
		
		@Override
		public ArrayList<Object[]> getData()
		{
			// Returns null instead of an empty list when no table name was given.
			if(tableName == null || tableName.equals("")){
				return null;
			}
		
			ArrayList<Object[]> results = new ArrayList<Object[]>();
			try{
				ResultSet rs = null;
				if(customQuery != null){	
					String sQuery = customQuery;
					
					// Custom queries must contain the literal " and 1=1 " with spaces around it;
					// that marker is replaced by the search clause, and without the marker the
					// search has no effect.
					if(whereClause != null && !whereClause.isEmpty()) {
						sQuery = customQuery.replace(" and 1=1 ", whereClause);
					}
					
					rs = DBAccess.queryRows(sQuery);
				}
				else{
					// Soft-deleted rows are excluded, and the newest ids come first.
					rs = DBAccess.queryRows("select * from " + tableName + " where deleted!='y' " + whereClause + extraWhereClause + " order by " + idName + " desc ");
				}
				int cols = getDBColumnCount();
				// For each tracked column, holds the first value seen, or "%" once any later row
				// differs from it. For example "", "", "" stays "" and the column is hidden, while
				// "", "A" becomes "%" and the column is shown.
				HashMap<Integer, String> commonColumnValue = new HashMap<Integer, String>();
				while(rs.next()){
					Object[] row = new Object[cols+1];
					// The id goes into the extra slot after the DB columns, which getRowId and
					// getIndex rely on.
					row[cols] = rs.getInt(idName);
					for(int i = 0; i < cols; i++){
						if(dbColumnNames[i].equals("tva_id")){
							try{
								// A tva_id with no matching rate stores null in the cell; only a
								// failed read stores an empty CotaTva.
								row[i] = coteTvaById.get(rs.getInt("tva_id")+"");
							}catch(SQLException exc){
								row[i] = new CotaTva();
							}
						}
						else if(dbColumnNames[i].equals("pret")){
							// The price is read as a double and wrapped, so its scale comes from
							// the double, e.g. 12.5 becomes 12.5, not 12.50.
							row[i] = BigDecimal.valueOf(rs.getDouble("pret"));
						}
						else if(dbColumnNames[i].equals("cu_tva")){
							// Any value other than 'y', including NULL, is shown as "Nu".
							row[i] = "y".equals(rs.getString("cu_tva"))?"Da":"Nu";
						}
						else{
							row[i] = rs.getString(dbColumnNames[i]);
							// Text nulls become "", so the scan below never sees null and a NULL
							// counts as empty.
							row[i] = (row[i]==null)?"":row[i];
							if(hideIfEmptyColumns.contains(new Integer(i+1))){
								Integer k = new Integer(i+1);
								if(commonColumnValue.get(k) == null){
									commonColumnValue.put(k, row[i]!=null?row[i].toString():null);
								}
								else if(!commonColumnValue.get(k).equals("%") && !commonColumnValue.get(k).equals((row[i]!=null?row[i].toString():null))){
									commonColumnValue.put(k, "%");
								}
							}
						}
					}
					results.add(row);
				}

				rs.close();
				// The set is rebuilt on each load; an empty result leaves only
				// alwaysHiddenColumns, because no column was scanned.
				hiddenColumns.clear();
				// Columns that are empty on every row are hidden
				for(Integer k : commonColumnValue.keySet()){
					if(commonColumnValue.get(k).equals("")){
						hiddenColumns.add(k);
					}
				}
				// A normal view hides empty and always-hidden columns. An export shows every
				// column, except for the articole table, which keeps the normal hiding.
				if(!exporting){
					hiddenColumns.addAll(alwaysHiddenColumns);
				}
				else if(!"articole".equals(tableName)){
					hiddenColumns.clear();
				}
				else{
					hiddenColumns.addAll(alwaysHiddenColumns);
				}
				// Changing the hidden set changes the column count, and a structure change makes
				// the table rebuild its columns; the button column, sort headers and widths are
				// therefore installed again below.
				fireTableStructureChanged();
				
				if(pagingPanel != null){
					pagingPanel.resetStructure();
				}
				
				if(nomencTable != null && nomencTable.getColumnCount() > 0){
					// Clients and suppliers get a view-details button in the last column; every
					// other table gets edit/delete buttons.
					if(tableName.equals("clienti") || tableName.equals("furnizori")){
						final int MC_PPW = nomencTable.getColumnCount()-1;				
						//Set the button column
						new ButtonColumnVizualizareDateClientiFurnizori(nomencTable, MC_PPW);
					}
					else{
						final int MC_PPW = nomencTable.getColumnCount()-1;				
						//Set the button column
						new EditDeleteButtonCell(nomencTable, MC_PPW);
					}
				}
				
				if(nomencTable != null){
					for(int i = 0; i < nomencTable.getColumnCount()-1; i++){
			        	nomencTable.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
			        }
					nomencTable.updateColumnWidths();
				}
			}catch(SQLException sqlexc){
				// A database error is only printed, and the rows read so far are still returned.
				sqlexc.printStackTrace();
			}
			return results;
		}
		
		@Override
		public int getColumnCount()
		{
			// With 9 column names and hidden {4, 8}, the table sees 7 columns.
			return super.getColumnCount() - hiddenColumns.size();
		}
		
		@Override
		public String getColumnName(int col)
		{
			col = getRealCol(col);
			return super.getColumnName(col);
		}

        public int getRowId(Object[] row)
        {
            // Expects a row in the model's layout, with an Integer id right after the DB columns.
            return ((Integer)row[getDBColumnCount()]).intValue();
        }

		public String getTableName()
		{
			return tableName;
		}
		
		public String getIdName()
		{
			return idName;
		}
		
		public String[] getDBColumnNames()   
		{
			return dbColumnNames;
		}

		/**
		 * The index refers to the data list, not to a view row on the current page.
		 */
		public void removeRow2(int row)
		{
			data.remove(row);
			nomencTableModel.refreshData();
		}
		
		/**
		 * The new row is appended at the end of the list, even though loads order rows by
		 * descending id; the view then returns to the first page.
		 */
		public void addRow(Object[] row)
		{
			data.add(row);
			nomencTableModel.refreshData();
			pagingPanel.resetToFirstPage();
		}
		
		public void setSearchWhereClause(String wc)
		{
			whereClause = wc;
		}
		
		public String getWhereClause()
		{
			return whereClause;
		}

        public int getDBColumnCount()
        {
            return dbColumnNames.length;
        }

        public Object[] getRow(int index)
		{
			return data.get(index);
		}

		@Override
		public void updateRow(Object[] row, int index)
		{
			// -1 is what getIndex returns for an unknown id, so a missing row is ignored.
			if(index == -1){
				return;
			}
			// Remove-then-add keeps the row at the same position and notifies only that row.
			data.remove(index);
			data.add(index, row);
			fireTableRowsUpdated( index, index );
		}
		
		/**
		 * A positive view column is mapped through getRealCol and compared as text on its data
		 * slot (col-1). A negative column sorts numerically on the id slot instead.
		 */
		public void sortByColumn(final int column, final boolean isAscent)
		{
			sortPushed = true;
			final int col = column > 0 ? getRealCol(column) : getDBColumnCount();
			
			if(col == 0){
				return;
			}
			if(column < 0)
				Collections.sort(data, new Comparator<Object[]>() {
	            @Override
	            public int compare(Object[] r1, Object[] r2) {
	                return compareRows(r1, r2);
	            }
 
				    public int compareRows(Object[] row1, Object[] row2) {
				    	// Id values are parsed from their text, so this branch needs the numeric
				    	// id slot.
				    	Integer s1 = row1[col]==null?0:Integer.parseInt(row1[col].toString());
	                    Integer s2 = row2[col]==null?0:Integer.parseInt(row2[col].toString());
	                    return isAscent ? s1.compareTo(s2) : -s1.compareTo(s2);
	                }
				});
			else
				Collections.sort(data, new Comparator<Object[]>() {
                    @Override
                    public int compare(Object[] r1, Object[] r2) {
                        return compareRows(r1, r2);
                    }
     
                    public int compareRows(Object[] row1, Object[] row2) {
                        String s1 = row1[col-1]==null?"":row1[col-1].toString();
                        String s2 = row2[col-1]==null?"":row2[col-1].toString();
                        // Text comparison ignores case but not number order: "10" sorts before "9"
                        // in ascending order.
                        return isAscent ? s1.compareToIgnoreCase(s2) : -s1.compareToIgnoreCase(s2);
                    }
                });
		}
		
		public int getIndex(int id)
		{
			for(int i = 0; i < data.size(); i++){
				Object[] row = data.get(i);
				if(((Integer)row[getDBColumnCount()]).intValue() == id){
					return i;
				}
			}
			return -1;
		}
		
		@Override
		public void onDataLoaded()
        {
		    // Before setupTable creates the renderer, there is no sort state to restore.
		    if(sortRenderer == null){
			    return;
			}
			for(int i = 0; i < getColumnCount(); i++)
			{
			    // Reapplies only the first column with a sort state; state 1 means ascending, and
			    // any other non-zero state means descending.
			    if(sortRenderer.getState(i) != 0){
				    boolean isAscent = (sortRenderer.getState(i) == 1);
					sortByColumn(i, isAscent);
					break;
				}
			}
		}	
		
		@Override
		public void fireTableChanged(TableModelEvent e)
		{
			// The paging panel is told first, so its page view is current before the table's own
			// listeners repaint.
			if(pagingPanel != null){
				pagingPanel.tableModelChanged(e);
			}
			super.fireTableChanged(e);
		}
		
		public boolean isSortPushed(){
		    return sortPushed;
		}
		
		public void setSortPushed(boolean value){
		    sortPushed = value;
		}
		
		public void setExporting(boolean value){
		    exporting = value;
		}
	}
	
	/**
	 * values must hold one entry per DB column plus a trailing slot, which receives the new id; a
	 * wrong length returns false without touching the database.
	 */
	public boolean insertRow(Object[] values)
	{
		if(values.length != nomencTableModel.getDBColumnCount()+1){
			return false;
		}
		int colCount = nomencTableModel.getDBColumnCount();
		Config cfg = new Config();
		String k = cfg.getValue("cod_produs");
		boolean usingCodProduse = k.equals("true");
		String query = "insert into " + nomencTableModel.getTableName() + "(";		
		
		for(int i = 0; i < colCount; i++){
			// Columns whose name contains a dot are skipped in both lists, so the column and value
			// lists stay aligned.
			if(nomencTableModel.getDBColumnNames()[i].contains(".")){
				continue;
			}
			// The separator depends on the loop index, not on how many names were written so far.
			query += (i>0?",":"") + nomencTableModel.getDBColumnNames()[i];
		}
		query += ") values(";
		for(int i = 0; i < colCount; i++){
			if(nomencTableModel.dbColumnNames[i].contains(".")){
				continue;
			}
			
			// When the firm is not a VAT payer, cu_tva is always stored as 'y', whatever the form
			// says.
			if(nomencTableModel.dbColumnNames[i].equals("cu_tva")){
				if(Common.isPlatitorTva()){
					query += (i>0?",":"") + "'" + ("Da".equals(values[i])?"y":"n") + "'";
				}
				else{
					query += (i>0?",":"") + "'y'";
				}
			}
			else if(nomencTableModel.dbColumnNames[i].equals("cod")) {
				if(!values[i].equals("")){
					query += (i>0?",":"") + Common.quoteSql((String)values[i]);
				}					
				else{
					query += (i>0?",":"") + "''";
				}
			}
			else{
				// A value whose type is not listed here (or null) adds nothing to the values list.
				if(values[i] instanceof String){
					query += (i>0?",":"") + Common.quoteSql((String)values[i]);
				}
				else if(values[i] instanceof Integer){
					query += (i>0?",":"") + (Integer)values[i];
				}
				else if(values[i] instanceof BigDecimal){
					query += (i>0?",":"") + (BigDecimal)values[i];
				}
				else if(values[i] instanceof CotaTva){
					query += (i>0?",":"") + ((CotaTva)values[i]).getTvaId();
				}
				else if(values[i] instanceof Moneda){
					query += (i>0?",":"") + "'" + ((Moneda)values[i]).getSimbol() + "'";
				}
			}
		}
		query += ")";
		try{
			if(!usingCodProduse){
				DBAccess.fetchUid(query);
			}					
			else{
				DBAccess.fetchUid(query);
			}					
			// last_insert_rowid() is the SQLite function that gives the rowid of the latest
			// insert; it is stored in the id slot so the new model row can later be found by
			// getIndex.
			ResultSet rs = DBAccess.queryRows("select last_insert_rowid() as lir");					
			if(rs.next()){
				values[nomencTableModel.getDBColumnCount()] = rs.getInt(1);
			}
			rs.close();
		}catch(SQLException sexc){
			sexc.printStackTrace();
			return false;
		}
		// During an import, rows are only written to the database; the reload in importFromExcel
		// shows them afterwards.
		if(!importing){
			nomencTableModel.addRow(values);
		}
		return true;
	}
	/*
	 * pentru configurarea automata a campului platitor_TVA
	 */
	public boolean insertRowWithPlatitorTva(Object[] values)
	{
		// Same layout rules as insertRow, plus a platitor_TVA value worked out by
		// Common.vatPayerFlag from the second DB value, values[1].
		if(values.length != nomencTableModel.getDBColumnCount()+1){
			return false;
		}
		int colCount = nomencTableModel.getDBColumnCount();
		Config cfg = new Config();
		String k = cfg.getValue("cod_produs");
		boolean usingCodProduse = k.equals("true");
		String query = "insert into " + nomencTableModel.getTableName() + "(";		
		
		for(int i = 0; i < colCount; i++){
			if(nomencTableModel.getDBColumnNames()[i].contains(".")){
				continue;
			}
			query += (i>0?",":"") + nomencTableModel.getDBColumnNames()[i];
		}
		
		//column: platitor_TVA
		query += ", platitor_TVA";
		
		query += ") values(";
		for(int i = 0; i < colCount; i++){
			if(nomencTableModel.dbColumnNames[i].contains(".")){
				continue;
			}
			
			if(nomencTableModel.dbColumnNames[i].equals("cu_tva")){
				if(Common.isPlatitorTva()){
					query += (i>0?",":"") + "'" + ("Da".equals(values[i])?"y":"n") + "'";
				}
				else{
					query += (i>0?",":"") + "'y'";
				}
			}
			else if(nomencTableModel.dbColumnNames[i].equals("cod")) {
				if(!values[i].equals("")){
					query += (i>0?",":"") + Common.quoteSql((String)values[i]);
				}					
				else{
					query += (i>0?",":"") + "''";
				}
			}
			else{
				if(values[i] instanceof String){
					query += (i>0?",":"") + Common.quoteSql((String)values[i]);
				}
				else if(values[i] instanceof Integer){
					query += (i>0?",":"") + (Integer)values[i];
				}
				else if(values[i] instanceof BigDecimal){
					query += (i>0?",":"") + (BigDecimal)values[i];
				}
				else if(values[i] instanceof CotaTva){
					query += (i>0?",":"") + ((CotaTva)values[i]).getTvaId();
				}
				else if(values[i] instanceof Moneda){
					query += (i>0?",":"") + "'" + ((Moneda)values[i]).getSimbol() + "'";
				}
			}
		}
		
		// valoarea pentru platitor_TVA
		query += ",'" + Common.vatPayerFlag(values[1].toString()) + "'";
		
		query += ")";
		try{
			if(!usingCodProduse){
				DBAccess.fetchUid(query);
			}					
			else{
				DBAccess.fetchUid(query);
			}					
			ResultSet rs = DBAccess.queryRows("select last_insert_rowid() as lir");					
			if(rs.next()){
				values[nomencTableModel.getDBColumnCount()] = rs.getInt(1);
			}
			rs.close();
		}catch(SQLException sexc){
			sexc.printStackTrace();
			return false;
		}
		if(!importing){
			nomencTableModel.addRow(values);
		}
		return true;
	}
	
	/**
	 * There is no length check: values needs DB columns, the id slot, and six more entries at
	 * colCount+1 through colCount+6, in the order of the extra column list below.
	 */
	public boolean insertCompanyRow(Object[] values) {

		int colCount = nomencTableModel.getDBColumnCount();
		String query = "insert into "+nomencTableModel.getTableName() + "(";

		for(int i = 0; i<colCount;i++) {
			if(nomencTableModel.getDBColumnNames()[i].contains(".")){
				continue;
			}
			query += (i>0?",":"") + nomencTableModel.getDBColumnNames()[i];
			
		}	
		// adaug coloanele suplimentare
		query+= ", platitor_TVA, cod_postal, stare_societate, cifra_afaceri_neta, tip_activitate, nr_angajati";
		
		query +=") values(";
		for(int i = 0; i<colCount;i++) {
			if(nomencTableModel.dbColumnNames[i].contains(".")){
				continue;
			}
			
			if(nomencTableModel.dbColumnNames[i].equals("cu_tva")){
				if(Common.isPlatitorTva()){
					query += (i>0?",":"") + "'" + ("Da".equals(values[i])?"y":"n") + "'";
				}
				else{
					query += (i>0?",":"") + "'y'";
				}
			}
			else if(nomencTableModel.dbColumnNames[i].equals("cod")) {
				if(!values[i].equals("")){
					query += (i>0?",":"") + Common.quoteSql((String)values[i]);
				}					
				else{
					query += (i>0?",":"") + "''";
				}
			}
			else{
				if(values[i] instanceof String){
					query += (i>0?",":"") + Common.quoteSql((String)values[i]);
				}
				else if(values[i] instanceof Integer){
					query += (i>0?",":"") + (Integer)values[i];
				}
				else if(values[i] instanceof BigDecimal){
					query += (i>0?",":"") + (BigDecimal)values[i];
				}
				else if(values[i] instanceof CotaTva){
					query += (i>0?",":"") + ((CotaTva)values[i]).getTvaId();
				}
				else if(values[i] instanceof Moneda){
					query += (i>0?",":"") + "'" + ((Moneda)values[i]).getSimbol() + "'";
				}
			}
		}
		
		// The first five extras are quoted as text through String.valueOf, so a null becomes the
		// text "null"; nr_angajati is inserted unquoted, as written.
		query +="," + Common.quoteSql(String.valueOf(values[colCount+1])) + "," + Common.quoteSql(String.valueOf(values[colCount+2])) + "," + Common.quoteSql(String.valueOf(values[colCount+3]))
				 + "," + Common.quoteSql(String.valueOf(values[colCount+4])) + ","+ Common.quoteSql(String.valueOf(values[colCount+5])) + "," + values[colCount+6];
		
		query +=")";
		try {
			
			DBAccess.fetchUid(query);
			ResultSet rs = DBAccess.queryRows("select last_insert_rowid() as lir");					
			if(rs.next()){
				values[nomencTableModel.getDBColumnCount()] = rs.getInt(1);
			}
			rs.close();
		
			
		}catch(SQLException sexc){
			sexc.printStackTrace();
			return false;
			
		}
		if(!importing){
			nomencTableModel.addRow(values);
		}
		return true;
		
	}
	
	public boolean deleteRow(int id, int row)
	{
		try{

			// Records are never removed here, only flagged; every load filters out deleted='y'.
			DBAccess.fetchUid("update " + nomencTableModel.getTableName() + " set deleted='y' where " + nomencTableModel.getIdName() + "=" + id);
			// Only an employee can have a linked user (table angajat_user).
			User user = "angajati".equals(nomencTableModel.getTableName()) ? Angajat.getUser(id) : null;
			if(user != null) {
				// The employee-user link is removed without asking; only flagging the user itself
				// as deleted needs confirmation.
				DBAccess.fetchUidWithParams("DELETE FROM angajat_user WHERE user_id=?", new Object[] {user.getId()});
				if (Messages.askYesNo(this, "Doriti sa stergeti si userul aferent acestui angajat?", "Atentie") == JOptionPane.YES_OPTION) {
					try {
						DBAccess.fetchUidWithParams("UPDATE users SET deleted=? WHERE user_id=?", new Object[]{'y', user.getId()});
					} catch (SQLException ex) {
						ex.printStackTrace();
						Messages.showError(this, "Utilizatorul nu a fost sters!", "Eroare!");
					}
					Messages.showSuccess(this, "Utilizatorul a fost sters!", "Atentie!");
				}
			}

		}catch(SQLException sexc){
			sexc.printStackTrace();
			return false;
		}
		// The model row is removed by data index only after the database calls succeed; on
		// SQLException the method returns false and the list is unchanged.
		nomencTableModel.removeRow2(row);
		return true;
	}
	
	/**
	 * Each non-empty argument adds an " and field like '%value%'" condition; all empty gives "",
	 * which clears the filter. All arguments must be non-null.
	 */
	public void applySearchFilter(String denumire, String cif, String cod, String email, String persContact, String telefon)
	{
		String whc = "";
		if(!denumire.equals("") || !cif.equals("") || !cod.equals("") || !email.equals("") || !persContact.equals("") || !telefon.equals("")){
			if(!denumire.equals("")){
				whc += " and denumire like " + Common.quoteSql("%" + denumire + "%");
			}
			if(!cif.equals("")){
				whc += " and cif like " + Common.quoteSql("%" + cif + "%");
			}
			if(!cod.equals("")){
				// The code column depends on the table: cod_furnizor for furnizori, cod_client for
				// everything else.
				whc += " and " + ("furnizori".equals(nomencTableModel.getTableName()) ? "cod_furnizor" : "cod_client") + " like " + Common.quoteSql("%" + cod + "%");
			}
			if(!email.equals("")){
				whc += " and email like " + Common.quoteSql("%" + email + "%");
			}
			if(!persContact.equals("")){
				whc += " and pers_contact like " + Common.quoteSql("%" + persContact + "%");
			}
			if(!telefon.equals("")){
				whc += " and telefon like " + Common.quoteSql("%" + telefon + "%");
			}
		}
		nomencTableModel.setSearchWhereClause(whc);
		
		// The page is reset before loading, so a narrower result is not shown from a page that no
		// longer exists.
		pagingPanel.resetToFirstPage();
		nomencTableModel.loadData();
	}
	
	/**
	 * Empty defaults; subclasses override them to open the view, edit or double-click forms for a
	 * view row.
	 */
	public void onRowDoubleClick(int row){}
	public void onRowView(int row){}
	public void onRowEdit(int row) {}
	
	public Object[] getRow(int row)
	{
		return nomencTableModel.getRow(row);
	}

	public int getRowId(Object[] row)
	{
		return nomencTableModel.getRowId(row);
	}
	
	public void updateRow(Object[] row, int index)
	{
		try{
			String cod = "";
			String query = "update " + nomencTableModel.getTableName() + " set ";
			for(int i = 0; i < nomencTableModel.getDBColumnCount(); i++){
				// The value of the last column whose name starts with "cod" is captured, dotted or
				// not, for the transaction-detail update below.
				if(nomencTableModel.dbColumnNames[i].toLowerCase().startsWith("cod")) {
					cod = row[i].toString();
				}

				if(nomencTableModel.dbColumnNames[i].contains(".")){
					continue;
				}
				if("cu_tva".equals(nomencTableModel.dbColumnNames[i])){
					if(Common.isPlatitorTva()){
						query += nomencTableModel.dbColumnNames[i] + "=" + ("Da".equals(row[i])?"'y'":"'n'");
					}
					else{
						query += nomencTableModel.dbColumnNames[i] + "='y'";
					}
				}
				else if(row[i] instanceof String){
					query += nomencTableModel.dbColumnNames[i] + "=" + Common.quoteSql((String)row[i]);
				}
				else if(row[i] instanceof CotaTva){
					query += nomencTableModel.dbColumnNames[i] + "=" + ((CotaTva)row[i]).getTvaId();
				}
				else if(row[i] instanceof BigDecimal){
					query += nomencTableModel.dbColumnNames[i] + "=" + row[i];
				}
				else if(row[i] instanceof Moneda){
					query += nomencTableModel.dbColumnNames[i] + "='" + ((Moneda)row[i]).getSimbol() + "'";
				}
				// A comma follows every non-dotted column except the last DB column, which can
				// leave trailing commas; e.g. denumire, pret, t.x gives "denumire='A',pret=5,"
				// before trimming.
				if(i < nomencTableModel.getDBColumnCount()-1){
					query += ",";
				}
			}
			// Up to two trailing commas are trimmed before the where clause is added.
			if(query.endsWith(",")){
				query = query.substring(0, query.length()-1);
			}
			if(query.endsWith(",")){
				query = query.substring(0, query.length()-1);
			}
			query += " where " + nomencTableModel.getIdName() + "=" + getRowId(row);
			DBAccess.fetchUid(query);

			// Pentru articolele cu stoc, actualizez codul si in detaliile tranzactiilor
			if(nomencTableModel.getTableName().compareTo("articole") == 0 && !cod.isEmpty()) {

				int artId = getRowId(row);
				// TOTAL returns 0.0 instead of NULL when no rows match, so an article with no
				// stock movements gives zero and not a null BigDecimal.
				String q = "SELECT TOTAL(cantitate) cantitate FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ") WHERE primitor_gestiune_id>-1";
				ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] {artId});

				BigDecimal cantitateStoc = BigDecimal.ZERO;
				try {
					if(rs.next()) {
						cantitateStoc = rs.getBigDecimal("cantitate");
					}
				} catch (SQLException ex) {
					ex.printStackTrace();
				}

				// Transaction details carry the article code only when the stock is positive; with
				// zero or negative stock, past details keep their old code.
				if(cantitateStoc.compareTo(BigDecimal.ZERO) > 0) {
					q = "UPDATE tranzactii_detalii SET articol_cod = ? WHERE articol_id = ?";
					try {
						DBAccess.fetchUidWithParams(q, new Object[] {cod, artId});
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				}
			}

		}catch(SQLException e){
			e.printStackTrace();
			return;
		}
		if(!importing){
			nomencTableModel.updateRow( row, index);
		}
	}
	
	/**
	 * Turns header clicks into in-place sorts of the model data, with the sort state shown by the
	 * SortButtonRenderer.
	 */
	public class HeaderListener extends MouseAdapter
    {
        JTableHeader header;
        SortButtonRenderer renderer;

        HeaderListener(JTableHeader header, SortButtonRenderer renderer)
        {
            this.header = header;
            this.renderer = renderer;
        }

        @Override
        public void mouseClicked(MouseEvent e)
        {
        	int col = header.columnAtPoint(e.getPoint());
            sortColumn(col);
		}
		
		public void sortColumn(int col)
		{
            // Maps the clicked view column to its model column, which may differ when columns have
            // been reordered; the renderer keeps working with view indices.
            int sortCol = header.getTable().convertColumnIndexToModel(col);        	
        	// Clicks on the action column are ignored.
        	if(col == nomencTableModel.getColumnCount()-1){
        		return;
        	}
        			
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();
            // An open cell editor is stopped before sorting, so it does not keep an editor bound
            // to a row that is about to move.
            if(header.getTable().isEditing())
            {
                header.getTable().getCellEditor().stopCellEditing();
            }
            boolean isAscent;
            // Renderer state 1 means ascending; any other state sorts descending.
            if(1 == renderer.getState(col))
			{
				isAscent = true;
			}
			else
			{
				isAscent = false;
			}
            nomencTableModel.sortByColumn(sortCol, isAscent);
            // The data is sorted in place, so a data-changed event is enough; the column structure
            // stays the same.
            nomencTableModel.fireTableDataChanged();
            renderer.setPressedColumn(-1);
            header.repaint();	
		}

        public void clearPressedState()
        {
            renderer.setPressedColumn(-1);
            renderer.setSelectedColumn(-1);
            header.revalidate();
            header.repaint();
        }
    }
	
	public void exportToExcel()
	{
		// Suggests "<table>.xls" in the current directory; an existing file is overwritten only
		// after a yes.
		File file = new File(nomencTableModel.getTableName() + ".xls");
		JFileChooser fc = new JFileChooser();
		fc.setSelectedFile(file);
		
		if(fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION){
			file = fc.getSelectedFile();
			if(file.exists()){
				if(Messages.askYesNo(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier")!=JOptionPane.YES_OPTION){
					return;
				}
			}
			try{
			    // getData reads the exporting flag to decide which columns to hide, so it is true
			    // only around the export; the finally block and the second syncData go back to the
			    // normal view.
			    nomencTableModel.setExporting(true);
			    nomencTableModel.syncData();
				new Export(nomencTableModel, file, new Font("Arial", Font.PLAIN, 10), 1, nomencTableModel.getColumnCount());
			}finally{
			    nomencTableModel.setExporting(false);
			}
			nomencTableModel.syncData();
			Messages.showSuccess(this, "Exportul a fost realizat cu succes!", "Export");
		}
	}
	
	public void importFromExcel()
	{
		try{
			// Set first so that rows written by Import skip the model; the finally block clears it
			// and reloads everything from the database.
			importing = true;
			File f = null;
			JDialogImportExcelEx ie = null;
			
			// The number passed to the import dialog is chosen by table: 1 for clients, 6 or 2 for
			// articles depending on serviceMode, 5 for employees.
			if("clienti".equals(nomenclatorTable)){
				ie = new JDialogImportExcelEx(this, 1);			
			}
			else if("articole".equals(nomenclatorTable)){
				// Only a JDialogNomenclatorProduse may use the articole table here, because of
				// this cast.
				if(((JDialogNomenclatorProduse)this).serviceMode){
					ie = new JDialogImportExcelEx(this, 6);										
				}
				else{
					ie = new JDialogImportExcelEx(this, 2);					
				}				
			}
			else if("angajati".equals(nomenclatorTable)){
				ie = new JDialogImportExcelEx(this, 5);			
			}
			
			ie.setVisible(true);
			f = ie.getFile();

			// A confirmed dialog without a file is an error, and a cancelled one returns silently;
			// either way the finally block still reloads.
			if(ie.isConfirmed() && f == null){
				Messages.showError(this, "Va rugam sa introduceti un fisier excel valid!", "Eroare import fisier");
				return;
			}
			
			if(!ie.isConfirmed()){
				return;
			}
			
			try{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));			
				Import im = new Import(f, this);
				Messages.showSuccess(this, "Au fost modificate/suprascrise " + im.getCountRowsUpdated() + " inregistrari si au fost adaugate " + im.getCountRowsAdded() + " inregistrari.", "Import fisier excel");
				
				if(im.getCountRowsAdded() > 0){
					SwingUtilities.invokeLater(nomencTable);				
				}			
			}catch(IOException e){
				Messages.showError(this, "Va rugam sa alegeti un fisier excel valid!", "Eroare import fisier");
			}catch(Exception e){
				// Falls back to a generic text when the exception has no message or an empty one.
				String m = (e.getMessage()!=null?(e.getMessage().equals("")?"Fisierul nu este valid!":e.getMessage()):"Eroare import fisier"); 
				Messages.showError(this, m, "Eroare import fisier");
			}
			
		}finally{
			importing = false;
			setCursor(null);
			nomencTableModel.loadData();
		}			
	}

	/**
	 * Matches the name with LIKE as given, without adding % around it, and returns the first
	 * non-deleted id, or -1 when there is no match or an error.
	 */
	public int findIdByName(String denumire)
	{
		ResultSet rs = null;
		try{
			rs = DBAccess.queryRows("select " + nomencTableModel.getIdName() + " from " + nomencTableModel.getTableName() + " where denumire like " + Common.quoteSql(denumire) + " and deleted!='y' limit 1");
			if(!rs.next()){
				return -1;
			}
			int r = rs.getInt(nomencTableModel.getIdName());
			rs.close();
			return r;
		}catch(SQLException e){
			e.printStackTrace();
			return -1;
		}
	}
	
	public String[] getColumns(){
		return nomencTableModel.getDBColumnNames();
	}
	
	public String[] getImportColumns(){
		return nomencTableModel.getDBColumnNames();
	}
	
	// s -> 'procent' si 'denumire'
	public CotaTva findTvaRate(String s)
	{
		for(int i=0; i<coteTva.length;i++){
			String dc = coteTva[i].toString().toLowerCase();
			String pc = coteTva[i].getProcent() + "";
			s = s.toLowerCase();
			if(dc.equals(s) || (dc.contains(s) && s.length()>=3) || pc.equals(s)){
				return coteTva[i];
			}
		}
		return null;
	}
	
	public CotaTva getCota(int p){
		// Zero percent is checked first against the rate marked implicit, since several rates can
		// share 0%; with no such rate, the first 0% rate in the array is used.
		if(p == 0){
			for(int i=0;i<coteTva.length;i++){
				if(coteTva[i].getProcent() == p && coteTva[i].getImplicit()=='y'){
					return coteTva[i];
				}
			}
		}
		for(int i=0;i<coteTva.length;i++){
			int prc = coteTva[i].getProcent();
			if(prc == p){
				return coteTva[i];
			}
		}
		return null;
	}
	
	public Moneda findCurrency(String s)
	{
		// Uses the same rule as findTvaRate, but without the percent test: exact text, or
		// containment for inputs of 3 or more characters.
		for(int i=0; i<monede.length; i++){
			String dc = monede[i].toString().toLowerCase();
			s = s.toLowerCase();
			if(dc.equals(s) || (dc.contains(s) && s.length()>=3)){
				return monede[i];
			}
		}
		return null;
	}
	
	public int getIndex(int id)
	{
		return nomencTableModel.getIndex(id);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Busy events that arrive before setupTable has a panel to update are ignored.
		if(tablePanel == null){
			return;
		}
		if("tableBusyLoading".equals(evt.getPropertyName())) {
			// The boolean firePropertyChange boxes its values with Boolean.valueOf, which returns
			// the shared TRUE/FALSE objects, so comparing them by identity works.
			if(evt.getOldValue() == Boolean.FALSE && evt.getNewValue() == Boolean.TRUE) {				
				busyPanel.setVisible(true);        					
        		pagingPanel.setVisible(false);
        		nomencTable.getTableHeader().setVisible(false);        		
        	} else if(evt.getOldValue() == Boolean.TRUE && evt.getNewValue() == Boolean.FALSE) {
    			busyPanel.setVisible(false);
        		pagingPanel.setVisible(true);
        		nomencTable.getTableHeader().setVisible(true);          					
        		// The results or the "no results" panel is chosen once loading has finished and
        		// the row count is final.
        		setResultsVisible(getRowCount()>0);
            }
        }		
	}
	
	public int getRowCount()
	{
		return nomencTableModel.getRowCount();
	}
	
	public void setResultsVisible(boolean areResults)
	{
		// Dialogs that pass no results panels in setupTable keep their layout unchanged.
		if(resultsPanel == null || noResultsPanel == null){
			return;
		}
		if(areResults){
			resultsPanel.setVisible(true);
			noResultsPanel.setVisible(false);
		}
		else{
			resultsPanel.setVisible(false);
			noResultsPanel.setVisible(true);
		}		
	}
    
    public static void main(String args[])
    {
    	EventQueue.invokeLater(new Runnable(){
    		@Override
    		public void run()
    		{
    			// Selects the current firm through Common before the employee dialog reads its
    			// data on the event thread.
    			Common.switchFirma(Common.getCurrentFirma());
    			JDialogNomenclatorAngajati jd = new JDialogNomenclatorAngajati(null, true);
                jd.setVisible(true);
    		}
    	});
    }
}
