/*
 * Shows a dialog that lists validated consumption vouchers (tip_doc 'BC', status 'v') in a date
 * range, narrowed by optional filters, and lets the user pick one of them to return. Each row
 * shows what is left after subtracting the storno transactions linked to that voucher, and rows
 * with nothing left are dropped. Setup runs in a fixed order: the constructor builds the widgets,
 * the table, the filters and first query, then the preview button column. The filter button runs
 * the query again through refreshResults. The Restituie buttons load the checked voucher's
 * returnable articles and close the dialog, after which a modal caller reads getArticole,
 * getTranzactie and getIsRetur.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.BonConsum;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * <p>
 	Dialog for choosing a "bon de consum" to be returned.
	The "bonuri de consum" matching the filters are shown in a table, which is refreshed after the user hits "Filtreaza" button.
	After selecting one, the <tt>articole</tt> that can still be returned and the <tt>tranzactie</tt> (reconstituted from the db) are available to the caller.
	
 * </p>
 * 
 *  @see Tranzactie
 *  @see BCTableModel
 */
public class JDialogAlegeBC extends javax.swing.JDialog
{
	/**
	 * Stored through setGestiune and returned by getGestiune; the query filters by the text of
	 * gestiunePredatorPanel, not by this field.
	 */
	private String gestiune;
	/**
	 * Decimal scale used in restituieSelected to round returnable quantities, their values and the
	 * VAT values.
	 */
	int precision;

	/**
	 * Table and model in use; refreshResults reads the model back from the table before syncing
	 * it.
	 */
	BCTable bcTable;
	BCTableModel bcTableModel;
	
	/**
	 * Created in initFilters and read on every getData call to bound t.data.
	 */
	SBDatePicker startDatePicker;
	SBDatePicker endDatePicker;
	/**
	 * Articole from the selected "bon de consum" for which we can do a "storno". 
	 */
	ArrayList<Articol> articole = new ArrayList<Articol>();
	
	/**
	 * Predator and primitor are copied from columns 4 and 5 of the checked row when the user
	 * presses Restituie.
	 */
	private String predator;
	private String primitor;
	/**
	 * Series text and number joined together, e.g. "BC" and "15" give "BC15"; set in
	 * restituieSelected.
	 */
	private String numarBon;
	/**
	 * Reloaded from the database for the checked row; set even when no article turns out to be
	 * returnable.
	 */
	Tranzactie tranzactie = null;
	
	/**
	 * Set to true only when restituieSelected found at least one returnable article, so callers
	 * should test it before using articole.
	 */
	private boolean isRetur=false;

	/**
	 * Creates the dialog for choosing a "bon de consum"
	 * @param parent
	 * @param modal
	 */
	public JDialogAlegeBC(java.awt.Dialog parent, boolean modal, String gestiune, String primitor, int precizie)
	{
		// Starts non-resizable while the preferred size is set, then is switched to resizable once
		// the size is chosen.
		super(parent,modal);

		setResizable(false);
            
		//make the dialog adapt to low resolution
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// On an 800x600 screen the width drops to 780 so the dialog fits; the height is always 70%
		// of the screen, e.g. 768 px gives 537 px.
		if( dim.width ==800 && dim.height==600)
			setPreferredSize(new Dimension(780, (dim.height*7/10)));
		else
			setPreferredSize(new Dimension(820, (dim.height*7/10)));
		setResizable(true);
		//set minimum size
		Common.setMinimumSize(this);

		// Must run before BCTable is built, because it creates tablePanel, the filter panels and
		// the buttons used below.
		initComponents();
		
		bcTable = new BCTable(tablePanel);
		bcTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
		tablePanel.add(bcTable);
		
		// Prefills the filters with the caller's values so that the first query in initFilters is
		// already narrowed to them.
		gestiunePredatorPanel.setText(gestiune); primitorPanel.setText(primitor);		

		setGestiune(gestiune);
		this.precision = precizie;
		
		// Needs the table and the prefilled panels; it builds bcTableModel and runs the first
		// query.
		initFilters();

		// Runs after initFilters, since the button column index comes from bcTableModel's column
		// count.
		addPreviewColumn();
		// Wraps the whole content pane in a scroll pane so a small screen can still reach every
		// control; each wheel step scrolls 30 px.
		JPanel main = (JPanel)this.getContentPane();
		JScrollPane mainJsp = new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setContentPane(mainJsp);
		setLocationRelativeTo(parent);
	}

	private void initFilters(){
		Date data = new Date();
		// The activity date for "BC" replaces the current date and fixes the month the start
		// filter opens on.
		data = Common.getActivityDate("BC");

		//begin date is the first day of the month
		GregorianCalendar gc = new GregorianCalendar();
		// Moves to the first day of that month, e.g. an activity date of 17 March gives a start of
		// 1 March, while the end stays today.
		gc.setTime(data); gc.set( Calendar.DATE, 1);
		startDatePicker = new SBDatePicker(gc.getTime());

		//end date is the current day
		endDatePicker = new SBDatePicker(new Date());

		//add the date pickers to their panels
		startDatePanel.add(startDatePicker);
		endDatePanel.add(endDatePicker);

		//adaug seriile in combobox
		Serie[] serii = Common.getSeries('b');
		// Builds an array one slot longer and shifts each series up by one, e.g. three series go
		// to slots 1..3, so that "Toate" sits at slot 0.
		Serie[] lista_serii = new Serie[serii.length + 1];
		// The "Toate" entry has id -1; getData adds a series condition only for ids above 0, so
		// this entry turns the filter off.
		Serie s = new Serie("","Toate", -1, "");
		for(int i = serii.length; i >= 1; i--)
			lista_serii[i] = serii[i - 1];
		lista_serii[0] = s;

		serieComboBox.setModel(new DefaultComboBoxModel<Serie>(lista_serii));

		//incarc datele
		bcTableModel = new BCTableModel();
		// Loads the rows before the model is attached, so the widths and the result count below
		// already reflect the data.
		bcTableModel.syncData();
		bcTable.setModel(bcTableModel);
		bcTable.updateColumnWidths();	
		
		
		//set the results panel
		setResultsVisible(bcTable.getRowCount() > 0);

		//if there are 25 or more results, show the button to restitui from this list too
		restituieListButton.setVisible(bcTableModel.getRowCount() >= 25);

	}

	public void setPredator(String predator)
	{
		this.predator = predator;
	}
	public void setPrimitor(String primitor)
	{
		this.primitor= primitor;
	}

	public String getPredator()
	{
		return this.predator;
	}

	public String getPrimitor()
	{
		return this.primitor;
	}
	
	private void setNumarBon(String numarBon)
	{
		this.numarBon = numarBon;
	}

	public String getNumarBon()
	{
		return numarBon;
	}
	
	/**
	 * Table where only the last two columns, the "Alege" checkbox and the preview button, react to
	 * the user.
	 */
	private class BCTable extends SBJTable
	{
		public BCTable(JPanel p)
		{
			super(p);
		}
		
		/**
		 * Column count-2 is the checkbox and count-1 the preview button; all other cells are
		 * read-only.
		 */
		@Override
		public boolean isCellEditable(int r, int c)
		{
			//only the checkbox and button columns can be edited
			return c == this.getColumnCount() - 1 || c == this.getColumnCount() - 2;
		}

		/**
		 * The two active columns keep their installed renderers; every other cell gets a fresh
		 * CellLabel on each call.
		 */
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			//displays all kinds of cells, just like DefaultTableCellRenderer plus button and checkbox where indicated
			if( column == this.getColumnCount()-1 || column == this.getColumnCount()-2){
				return super.getCellRenderer( row, column);
			}else{
				return new CellLabel();
			}
		}


	}

	/**
	 * Model used for data to be inserted in the bonuri de consum table. For each row(bon de consum), build an Object[]
	 * */
	public class BCTableModel extends SBAbstractTableModel
	{
		/**
		 * when the user checks the checkbox
		 * */
		int checkedRow = -1;
		
		/**
		 * The nine column names follow the order of the row arrays built in getData; the last,
		 * unnamed column holds the transaction id and shows the preview button.
		 */
		public BCTableModel()
		{
			//populate data
			this.syncData();
			columnNames = new String [] {"Nr. crt.", "Seria", "Numar", "Data", "Predator", "Primitor", "Valoare", "Alege", ""};
			preferredColumnWidths = new int[] {20,50, 70, 70, 80, 80, 70,30,30};	

		}
		//add the results in a List and show them in the panel
		/**
		 * Data used for each row(bon de consum) from the table
		 * */
		@Override
		public ArrayList<Object[]> getData(){
			
			// Builds one filtered query, then for each voucher subtracts its storno totals and
			// keeps only those with quantity left.
			ArrayList<Object[]> results = new ArrayList<Object[]>();
			String dataInceput;
			String dataSfarsit;

			// If a date picker cannot produce a date, both bounds become empty strings and are
			// still passed to the BETWEEN condition.
			try{
				dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
				dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
			}
			catch(Exception e){
				dataInceput = "";
				dataSfarsit = "";
			}

			// (not) adding the filters
			Vector<Object> params = new Vector<Object>();

			String lquery = "";
			
			try{
				dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
				dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
			}
			catch(Exception e){
				dataInceput = "";
				dataSfarsit = "";
			}

			// The two dates fill the BETWEEN placeholders; each active filter after this adds one
			// condition fragment and one parameter.
			params.add(dataInceput); params.add(dataSfarsit);


			
			// The predator filter applies only when the panel text names an existing gestiune; an
			// unknown or empty name leaves it out.
			Gestiune gestiunePred = Gestiune.findByDenumire(gestiunePredatorPanel.getText());

			int gestiunePredId = -1;

			String wherePredator = "";

			if (gestiunePred != null){
				gestiunePredId = gestiunePred.getId();
				wherePredator = "AND t.predator_gestiune_id = ? ";
				params.add(new Integer(gestiunePredId));
			}
			
		String whereAngajat = "";
		 
			// Matches the employee name exactly; an empty primitor field adds no condition.
			if (!primitorPanel.getText().isEmpty()){ 
				whereAngajat ="AND a.nume = ? ";
				params.add(primitorPanel.getText());
			}
		    
			String wProdus = "";
		
		    String denProdus = produsTextField.getText();
		 
		    boolean simpleSearch = false;

		    // Substring match on the article name, e.g. "lapte" becomes the parameter "%lapte%".
		    if (denProdus.length()!=0 && !simpleSearch) {
		      wProdus = "AND ar.denumire like ? ";
			  params.add("%"+denProdus+"%");
		    }

			String wSerie="";
		
		 Object s = serieComboBox.getSelectedItem();              

		    // Only a real series with id above 0 adds a condition, matched on the series text.
		    if (s instanceof Serie) {
		     if (((Serie)s).getSerieId() > 0) {
		        wSerie="AND s.serie = ? ";
		        params.add(((Serie)s).getSerie());
			 }                
		    }
			
			
         String wNumar = "";
		 
		    String numar = numarTextField.getText();

		    // Exact match on the document number as entered, without trimming.
		    if (numar.length()!=0 && !simpleSearch) {
			  wNumar = "AND t.nr_doc = ? ";
			  params.add(numar);
		    }
		
		
			// Gives one row per transaction, summing quantities and values over its real detail
			// rows, each factor rounded to the transaction's precizie, e.g. 2.346 x 1.234 at
			// precizie 2 counts as 2.35 x 1.23 = 2.8905. With a product filter, the WHERE keeps
			// only matching article rows before grouping, so the sums cover only those articles.
			lquery="SELECT t.tranzactie_id AS tranz_id, t.data AS data, s.serie AS serie, t.nr_doc AS nr_doc, gpred.denumire AS predator, a.nume AS primitor, SUM(tdr.cantitate) AS cantitate, SUM(ROUND(tdr.cantitate, t.precizie) * ROUND(tdr.pret_intrare, t.precizie)) AS valoare, t.precizie AS precizie "+
				"FROM tranzactii AS t " +
			        "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
					"INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
					"INNER JOIN serii as s ON(s.serie_id = t.serie_id) " +
				"INNER JOIN gestiuni as gpred ON(gpred.gestiune_id = t.predator_gestiune_id) " +
				"LEFT JOIN angajati as a ON(a.angajat_id = t.angajat_id) " +
				"LEFT JOIN articole AS ar ON(ar.articol_id = td.articol_id) "+
				"WHERE " +
				" t.tip_doc = 'BC' " +
				"AND t.status = 'v' "+
				"AND t.data BETWEEN ? AND ?" 		+
				wherePredator + whereAngajat+
				wSerie+wNumar+ wProdus+""+				
				"GROUP BY t.tranzactie_id order by t.tranzactie_id desc ";			
			
			try{
				//run the query
					ResultSet rs = DBAccess.queryRowsWithParams( lquery,params.toArray());
					while( rs.next()){
						String serie = rs.getString("Serie");
						String numarDoc = rs.getString("nr_doc");
						String ldata = rs.getString("Data");
						try{
							// Turns the stored ISO date into the display format; a value that
							// cannot be parsed shows as an empty cell.
							ldata = Common.dateFormat.format(Common.isoDateFormat.parse(ldata));
						}
						catch( ParseException ex){
							ldata = "";
						}
						// BigDecimal.valueOf goes through the double's string form, so a sum such
						// as 2.5 stays 2.5 and not a long binary expansion.
						BigDecimal cantitate = BigDecimal.valueOf( rs.getDouble("Cantitate"));
						BigDecimal valoare = BigDecimal.valueOf( rs.getDouble("Valoare"));
						String predator = rs.getString("predator");
						String primitor = rs.getString("primitor");
						int tranzactieId = rs.getInt("tranz_id");
						
						
						// Finds every transaction that reverses this voucher, one row per
						// transaction and detail line, so each row is one line's quantity and
						// value to subtract.
						String queryStorno="SELECT t.tranzactie_id AS tranz_id, s.serie AS 'Serie', t.nr_doc AS 'Nr Doc', "+
						"t.data AS 'Data', SUM(tdr.cantitate) AS 'Cantitate', "+
						"SUM(ROUND(tdr.cantitate, t.precizie) * ROUND(tdr.pret_intrare, t.precizie)) AS 'Valoare' "+
							"FROM tranzactii AS t "+
							" INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) "+
							"INNER JOIN tranzactii_detalii_reale AS tdr ON(tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id) "+
							"INNER JOIN gestiuni AS g ON(g.gestiune_id = t.primitor_gestiune_id) "+
							" INNER JOIN serii AS s ON(s.serie_id = t.serie_id) "+
							" WHERE t.tranzactie_stornata_id = ? "+
							"GROUP BY t.tranzactie_id, td.tranzactie_detaliu_id ORDER BY t.data DESC";
						
						// Runs once for each voucher in the outer result, so a long list issues
						// one extra query per row.
						ResultSet rsStorno=DBAccess.queryRowsWithParams(queryStorno, new Object[] {tranzactieId});
						while (rsStorno.next()){
							// Example: 10 units issued and stornos of 4 and 6 leave 0, so the row
							// is skipped; stornos of 4 alone leave 6.
							cantitate = cantitate.subtract(BigDecimal.valueOf(rsStorno.getDouble("Cantitate")));
                            valoare = valoare.subtract(BigDecimal.valueOf(rsStorno.getDouble("Valoare")));
						}
						
						rsStorno.close();
						// compareTo ignores scale, so 0.00 counts as zero as well.
						if (cantitate.compareTo(BigDecimal.ZERO) == 0)continue;
						
						// The row number is the position among the kept rows, so skipped vouchers
						// leave no gaps; the value shown is the remaining value, the checkbox
						// starts unchecked, and the id goes last.
						Object[] row = {results.size()+1, serie, numarDoc, ldata, predator,primitor, valoare, false, tranzactieId};
						results.add(row);
						
						}
					rs.close();
			}
			catch( SQLException sqlexc){
				// On a database error the trace is printed and the rows gathered so far are
				// returned.
				sqlexc.printStackTrace();
			}

			return results;
		}

		@Override
		public Object getValueAt( int row, int col){
			return data.get(row)[col];
		}

		@Override
		public void setValueAt( Object val, int row, int col){
			// Only the checkbox column is written; edits to the button column change nothing here.
			if( col == this.getColumnCount()-2 ){
				// Flips the clicked cell, then clears the previously checked row, so at most one
				// box is ticked; e.g. clicking row 2 and then row 5 leaves only row 5 checked and
				// checkedRow 5.
				data.get(row)[col] = !((Boolean)data.get(row)[col]);
				//unselect the previous selected row
				if( checkedRow >= 0 && checkedRow != row){
					data.get(checkedRow)[col] = false;
				}
				// Records the last clicked row whether that click ticked or cleared its box;
				// restituieSelected reads this value.
				checkedRow = row;
				fireTableDataChanged();
				//setRowSelectionInterval makes next click work properly
				bcTable.setRowSelectionInterval(checkedRow, checkedRow);
			}
			
		}
		
		public int getCheckedRow(){
			return this.checkedRow;
		}
	}
	
	public String getGestiune()
	{
		return gestiune;
	}

	public void setGestiune( String gestiune)
	{
		this.gestiune = gestiune;
	}

	public void addPreviewColumn()
	{
 		// Puts the preview button over the last column, the one holding the transaction id; the
 		// icon path is relative to the working directory.
 		new ButtonColumnVizualizareBC(
			bcTable,
			bcTableModel.getColumnCount() - 1,
			"",
			new ImageIcon("./images/buttons/preview.gif"));
	}


	/* Buton table only for preview */
	public class ButtonColumnVizualizareBC extends ButtonColumn
	{
		public ButtonColumnVizualizareBC( SBJTable table, int column, String text,    ImageIcon icon)
		{
			super( table, column, text, icon);
		}

		@Override
		public void actionPerformed( ActionEvent e)
		{
			
			// Ends the button edit first so the cell returns to normal rendering before the report
			// window opens.
			fireEditingStopped();
			//previzualizez bonul de consum selectat
			int row = bcTable.getSelectedRow();
			
			TableModel pm = bcTable.getModel();

			Object serie = pm.getValueAt( row, 1);
			Object nrDoc = pm.getValueAt( row, 2);
			java.util.List<Tranzactie> record;
			try{
				// Looks up the voucher by the id of its 'b' series text and its number, restricted
				// to "BC" documents, then uses the first match.
				record = Tranzactie.findBySerieIdNrDoc( Common.getSerieId( 'b', serie.toString()), nrDoc.toString(), "BC");
				
				Tranzactie t = record.get(0);
			
			
					try
					{
						BonConsum bc;
						// A voucher that BonConsum.load cannot build raises an exception that is
						// caught below, so no preview is shown.
						if( (bc =BonConsum.load(t.getSerieId(), t.getNrDoc(), serie.toString())) == null)
						throw new Exception("Documentul nu a fost introdus!");
						ReportGenerator r = new ReportGenerator( bc);
						r.showDocumentStocPreview();
					}
					catch(Exception e1)
					{

						e1.printStackTrace();
					}
				
			}
			catch(SQLException e1){
				e1.printStackTrace();
			}
		}
	}
	
	
	
	

	/**
	 * Creates and lays out the user interface components
	 * */
	private void initComponents() {

		buttonsPanel = new JPanel();
		filterButton = new JButton();
        exitButton = new JButton();
		actionPanel = new JPanel();
		restituieButton = new JButton();
		tablePanel = new JPanel();
		restituieListButton = new JButton();
		noResultsPanel = new JPanelNoResults();
        filterPanel = new JPanel();
        datePanel = new JPanel();
        dataInceputLabel = new JLabel();
        startDatePanel = new JPanel();
        dataSfarsitLabel = new JLabel();
        endDatePanel = new JPanel();
        partiesPanel = new JPanel();
        primitorLabel = new JLabel();
        gestiunePredatoareLabel = new JLabel();
		// Autosuggest panel over gestiuni, showing denumire and keyed by gestiune_id, with an
		// extra SQL condition appended to its lookup.
		gestiunePredatorPanel=new SBACPanel("gestiuni", "denumire", "gestiune_id"," and (gestiuni.tip==2  OR gestiuni.tip == 3) AND gestiuni.gestiune_id != 1 ORDER BY rowid DESC ");
		primitorPanel = new SBACPanel("angajati","nume","angajat_id");
		searchPanel = new JPanel();
        numarLabel = new JLabel();
        numarTextField = new JTextField();
        serieLabel = new JLabel();
        serieComboBox = new JComboBox<Serie>();
        produsLabel = new JLabel();
        // Suggests article names; getData reads only the typed text.
        produsTextField = new SBAutoSuggesterJTextField("articole", "denumire","articol_id");

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alegeti BC-ul pentru retur");
        // Content pane rows: filterPanel first, then the buttons at row 1, the results panel at
        // row 2 and the no-results panel at row 3.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        buttonsPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 21, 5));

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               // Runs the query again with the current filter values.
               refreshResults(evt);
            }
        });

        buttonsPanel.add(filterButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exit(evt);
            }
        });

        buttonsPanel.add(exitButton);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        getContentPane().add(buttonsPanel, gridBagConstraints);

        // Inside actionPanel the list-top Restituie button sits at row 0, the table at row 1 and
        // the bottom Restituie button at row 2; both buttons run the same handler.
        actionPanel.setBorder(BorderFactory.createTitledBorder("Selectati bonul de consum pentru restituire"));
        actionPanel.setLayout(new GridBagLayout());

        //show return button
        restituieButton.setText("Restituie");
        restituieButton.setActionCommand("Alege BC");
        restituieButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
        restituieButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restituieSelected(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5,5,5,15);
        actionPanel.add(restituieButton, gridBagConstraints);

        // Vertical box layout so the table added in the constructor fills the panel.
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new Insets(5,5,5,5);
        actionPanel.add(tablePanel, gridBagConstraints);

        //restituie from list
        restituieListButton.setText("Restituie");
        restituieListButton.setActionCommand("Alege BC");
        restituieListButton.setIcon(new javax.swing.ImageIcon("./images/buttons/documents.gif"));
        restituieListButton.addActionListener(new java.awt.event.ActionListener()
		{
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                restituieFromList(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5,5,5,15);
        actionPanel.add(restituieListButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(actionPanel, gridBagConstraints);

        // Shown in place of actionPanel whenever a query returns no rows.
        noResultsPanel.setLabel("Nu exista nici o factura care sa corespunda criteriilor de cautare!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor =  GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(noResultsPanel, gridBagConstraints);

        filterPanel.setLayout(new GridBagLayout());

        datePanel.setLayout(new GridBagLayout());

        dataInceputLabel.setText("Data inceput");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datePanel.add(dataInceputLabel, gridBagConstraints);

        // Empty holders; initFilters adds the date pickers to them.
        startDatePanel.setMinimumSize(new Dimension(80, 20));
        startDatePanel.setPreferredSize(new Dimension(180, 20));
        startDatePanel.setLayout(new BoxLayout(startDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datePanel.add(startDatePanel, gridBagConstraints);

        dataSfarsitLabel.setText("Data sfarsit");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datePanel.add(dataSfarsitLabel, gridBagConstraints);

        endDatePanel.setMinimumSize(new Dimension(80, 20));
        endDatePanel.setPreferredSize(new Dimension(180, 20));
        endDatePanel.setLayout(new BoxLayout(endDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        datePanel.add(endDatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        // filterPanel holds three side-by-side groups: parties at column 0, dates at column 1 and
        // series/number/product at column 2.
        filterPanel.add(datePanel, gridBagConstraints);

        partiesPanel.setLayout(new GridBagLayout());

        primitorLabel.setText("Primitor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        partiesPanel.add(primitorLabel, gridBagConstraints);

        gestiunePredatoareLabel.setText("Gestiune predatoare");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        partiesPanel.add(gestiunePredatoareLabel, gridBagConstraints);

        gestiunePredatorPanel.setMinimumSize(new Dimension(180, 20));
        gestiunePredatorPanel.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        partiesPanel.add(gestiunePredatorPanel, gridBagConstraints);

        primitorPanel.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        partiesPanel.add(primitorPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        filterPanel.add(partiesPanel, gridBagConstraints);

        searchPanel.setLayout(new GridBagLayout());

        numarLabel.setText("Numar:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(numarLabel, gridBagConstraints);

        numarTextField.setHorizontalAlignment(JTextField.LEFT);
        numarTextField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(numarTextField, gridBagConstraints);

        serieLabel.setText("Serie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(serieLabel, gridBagConstraints);

        serieComboBox.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(serieComboBox, gridBagConstraints);

        produsLabel.setText("Contine Produsul");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(produsLabel, gridBagConstraints);

        produsTextField.setHorizontalAlignment(JTextField.LEFT);
        produsTextField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(produsTextField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor =  GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        filterPanel.add(searchPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor =  GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        getContentPane().add(filterPanel, gridBagConstraints);

        // Sizes the dialog around the preferred size set in the constructor and the new
        // components.
        pack();


	}

	
	//restituie from table
	private void restituieSelected(ActionEvent evt)
	{		
		
		try{
			// Only the row ticked with the checkbox counts; with nothing checked the button does
			// nothing.
			int selRow = bcTableModel.getCheckedRow();
			if (selRow < 0) return;
			
			// Joins series and number, e.g. "BC" and "15" give "BC15", and uses this as the key to
			// look for earlier returns.
			String nrbon=(String)bcTable.getModel().getValueAt(selRow,1)+(String)bcTable.getModel().getValueAt(selRow,2);
			
			// Looks for a 'BT' transaction with tip_operatie 'R' whose serie_factura equals that
			// key; the handler answers true only when the first such row matches exactly.
			boolean existaRestituire=(Boolean)DBAccess.queryWithHandler("select * from tranzactii where tip_doc='BT' and tip_operatie='R' and serie_factura=?", 
					new Object[] {nrbon}, new ResultSetHandler()
					{
						@Override
						public Object handle( ResultSet rs) throws SQLException
						{
							if( rs.next())
							{
								if (rs.getString("serie_factura").equals(nrbon)) return true;
							}
							
							return false;
						}
			});
			if (existaRestituire)
			  {
				  // If the voucher was already returned and the user declines, the dialog stays
				  // open with nothing changed.
				  if (Messages.askYesNo( this, "Acest bon de consum a fost deja restituit, doriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION)
					  return;		
			  }
		
				setPredator((String)bcTable.getModel().getValueAt(selRow,4));
				setPrimitor((String)bcTable.getModel().getValueAt(selRow,5));
				this.setNumarBon(nrbon);
		

			if( selRow != -1 )
			{
			
				 // Reads the transaction id from the last column, the same index as the model's
				 // last element, since the table shows all nine columns.
				 int tranzactieId = (Integer)bcTable.getModel().getValueAt(selRow, bcTable.getColumnCount()-1);
				 
				 String query="SELECT td.tranzactie_detaliu_id, tdr.pret_intrare pret, "+ 
				 	"td.articol_id AS articol_id, td.articol_cod AS cod_produs, td.articol_denumire AS denumireProdus,"+ 
				 	" td.articol_um AS um, tdr.cantitate FROM tranzactii_detalii AS td "+ 
				 " JOIN tranzactii_detalii_reale as tdr on (tdr.tranzactie_detaliu_id=td.tranzactie_detaliu_id)"+ 
				 	"WHERE td.tranzactie_id = ?";
					 // Loads the full transaction for the caller, then reads its real detail rows
					 // one by one.
					 tranzactie=Tranzactie.get(tranzactieId);
					 ResultSet rs=DBAccess.queryRowsWithParams(query, new Object[]{tranzactieId});
					 while (rs.next())
					 {  
						 int stornoId=rs.getInt("tranzactie_detaliu_id");
			        	 
						   String denumireArticol = rs.getString("denumireProdus");
						   int articolId = rs.getInt("articol_id");
						   // Builds the price from its string form so the entry price keeps its
						   // exact decimal digits.
						   BigDecimal pret=new BigDecimal(rs.getString("pret"));
			
						// calculate how many can be returned
						BigDecimal cantMaxStornabil = Tranzactie.getCantitateRamasaPretIntrare(tranzactieId, articolId, pret);
						//if the quantity to be returned is <= 0, we cannot do the storno
						if (cantMaxStornabil.compareTo(BigDecimal.ZERO)<=0)
							continue;
						
						//fix the precision on the cantStornabila
						cantMaxStornabil = cantMaxStornabil.setScale(precision, RoundingMode.HALF_UP);
						// calculate the value (cantitate stornabila(max) x cost unitar)
						BigDecimal valoare = cantMaxStornabil.multiply(pret);
						//fix precision on the returned value
						valoare = valoare.setScale(precision, RoundingMode.HALF_UP);

						// VAT percent is fixed at 0, so valoareTva is always zero at the given
						// scale, e.g. 43.25 x 0 / 100 gives 0.00.
						int procentTVA=0;
						
					    BigDecimal valoareTva = valoare.multiply( BigDecimal.valueOf(procentTVA)).divide( BigDecimal.valueOf(100),new MathContext(20, RoundingMode.HALF_UP));
					    valoareTva = valoareTva.setScale( precision, RoundingMode.HALF_UP);
						// add articol to the list of articole
						
						Articol a = new Articol();
						// Passes the detail id stornoId and the price alongside the rounded
						// returnable quantity and value; the cod and the confirmed quantity are
						// set just after.
						a = new Articol(denumireArticol, rs.getString("um"),"","","","",'n', 0, stornoId, pret, cantMaxStornabil, valoare, valoareTva, 'n',"articol",-1,pret);
						a.setArticol_id(rs.getInt("articol_id"));
					    a.setCod(rs.getString("cod_produs"));
					    a.setCantitateConfDoc(cantMaxStornabil);
						articole.add(a);
					
			        	
					 }
					 rs.close();
			}
	
			
			
			// If nothing is returnable, answering yes keeps the dialog open to choose another
			// voucher; answering no closes it with isRetur still false.
			if( articole.isEmpty()){
				if( Messages.askYesNo( this, "Acest bon a fost returnat in totalitate. Doriti sa alegeti alt bon?", "Atentie") == JOptionPane.YES_OPTION)
				 return;
			}else{
			// return articole, tranzactie to the caller
				isRetur = true;
			}
			
			// Closing a modal dialog hands control back to the caller, which then reads the
			// getters.
			dispose();
			
		}
		catch( SQLException e){
			// Database errors are printed and the dialog stays open.
			e.printStackTrace();
		}

	}

	private void exit(ActionEvent evt)
	{
		dispose();
	}


	//refresh results
	private void refreshResults(ActionEvent evt)
	{
		//this prevent the edit on the buttons wronly made to be active
		if( bcTable.getCellEditor() != null){
			bcTable.getCellEditor().stopCellEditing();
		}
		//reset model and table
		bcTableModel = (BCTableModel)bcTable.getModel();

		//sync the model too
		bcTableModel.syncData();
		// Row indices from the previous result no longer point at the same vouchers, so the
		// checked-row marker is cleared.
		bcTableModel.checkedRow = -1;
        bcTableModel.fireTableDataChanged();

		
		setResultsVisible(bcTable.getRowCount() > 0);

		//if there are 25 or more results, show the button to restitui from this list too
		restituieListButton.setVisible(bcTableModel.getRowCount() >= 25);

		// Queues the table itself as a Runnable on the event thread after the refresh.
		SwingUtilities.invokeLater( bcTable);
	}

	private void restituieFromList(ActionEvent evt)
	{
		//same as restituie from table
		restituieSelected(evt);

	}

	/**
	 * Exactly one of the two panels is visible: the table with its buttons, or the no-results
	 * message.
	 */
	public void setResultsVisible(boolean areResults)
	{
		if( areResults){
			actionPanel.setVisible(true);
			noResultsPanel.setVisible(false);
		}else{
			actionPanel.setVisible(false);
			noResultsPanel.setVisible(true);
		}
	}

	/**
	 * Opens the dialog standalone for the current firm, with no parent, empty predator and
	 * primitor filters and precision 2.
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogAlegeBC(null, true, "","",2).setVisible(true);
			}
		});
	}

	/**
	 * Returns the list itself, so changes made by the caller are seen by this dialog too.
	 */
	public ArrayList<Articol> getArticole()
	{
		return articole;
	}

	public void setArticole(ArrayList<Articol> articole)
	{
		this.articole = articole;
	}

	/**
	 * Can be non-null even when getIsRetur is false, because the transaction is loaded before its
	 * articles are checked.
	 */
	public Tranzactie getTranzactie()
	{
		return tranzactie;
	}

	public boolean getIsRetur()
	{
		return isRetur;
	}

	//panels for table, alternate content (no results), or message
	private JPanel buttonsPanel;

	//buttons
	private JButton filterButton;
	private JButton restituieButton;
    private JButton restituieListButton;
    private JButton exitButton;

	//panels for restituie and no results to show
	private JPanel actionPanel;

	//panel for the table
	private JPanel tablePanel;

	//panel for no results to show
	private JPanelNoResults noResultsPanel;

	//filter components
	
    private JPanel filterPanel;
    private JPanel datePanel;
    private JLabel dataInceputLabel;
    private JPanel startDatePanel;
    private JLabel dataSfarsitLabel;
    private JPanel endDatePanel;
    private JPanel partiesPanel;
    private JLabel gestiunePredatoareLabel;
    private JLabel primitorLabel;
    /**
     * getData reads the text of both panels as the predator gestiune name and the employee name.
     */
    private SBACPanel gestiunePredatorPanel;
    private SBACPanel primitorPanel;   
    private JPanel searchPanel;
    private JLabel numarLabel;
    private JTextField numarTextField;
    private JLabel serieLabel;
    /**
     * Holds Serie items, with the "Toate" entry first as set in initFilters.
     */
    private JComboBox serieComboBox;
    private JLabel produsLabel;
    private JTextField produsTextField;



}
