/*
 * Modal dialog in which the user splits a required quantity of one product across that product's
 * stock lots. The constructor builds the widgets, then loadData fills the product name and unit
 * and wraps each lot returned by StocArticol.listStocByDate in an ArticoleStoc with nothing
 * selected yet. The table model reads and writes that same stockItems vector, and each edit of the
 * selected-quantity column updates the remaining-quantity field. The Next button closes the dialog
 * only when FIFO is ticked or the remaining quantity is zero, while Cancel sets the exit flag.
 * After the dialog is disposed the caller reads getArticole, isExit and isFifo.
 */
package norsatro.frames;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.StocArticol;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Because the dialog is application-modal, a caller that makes it visible blocks until
 * onNextProduct or onCancel disposes it, and can then read the selections and flags.
 */
public class JDialogAlegeStocArticol extends javax.swing.JDialog {

	private static final String TITLE = "Selectie Stoc Produs";		// The title of the dialog
	/**
	 * Scale applied with HALF_UP rounding to every quantity typed into column 4; the constructor
	 * replaces the default of 2 with its precizie argument.
	 */
	private int precision = 2;

	Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
	SBDatePicker datePicker = new SBDatePicker(new java.util.Date());

	BigDecimal zeroAmount = BigDecimal.valueOf(0,2);

	JPanelNoResults noResultsPanel = new JPanelNoResults();

	/**
	 * One entry per stock lot, in the order listStocByDate returns them; it is both the row data
	 * of every StocArticolTableModel instance and the result handed out by getArticole.
	 */
	protected Vector<ArticoleStoc> stockItems;

    /**
     * Outcomes: Cancel gives exit true and fifo false, Next with FIFO ticked gives fifo true and
     * exit false, and Next with zero remaining leaves both false.
     */
    private boolean exit;			// set when the dialog is cancelled
    private boolean fifo; 			// set when the FIFO method was chosen

  /** Creates the stock selection dialog for one product */
  public JDialogAlegeStocArticol(java.awt.Window parent,int precizie,BigDecimal cantitate,int gestiuneId,int articolId,java.util.Date data,boolean stocVechi) {
		 // APPLICATION_MODAL blocks input to every other window of the application while this
		 // dialog is shown.
		 super(parent, ModalityType.APPLICATION_MODAL);

		 noResultsPanel.setLabel("Nu a fost gasit niciun produs.");
		 noResultsPanel.setPreferredSize(new Dimension(10,70));
		 noResultsPanel.setIcon(null);
		 exit = false;
		 fifo = false;
		 precision = precizie;

	  Common.dateFormat.setLenient(false);
	  Common.dateFormat.setLenient(false);

	  // Must run before any model is installed, because getRowCount calls stockItems.size() and
	  // would fail on a null vector.
	  initStockItems();

	  setResizable(false);
      setPreferredSize(new Dimension(800,500));
      setResizable(false);
	  setMinimumSize(new Dimension(800,500));

	  initComponents();

	  ((SBJTable)this.stockTable).setModel(new StocArticolTableModel());
	  // tablePanel stacks its children vertically, so this placeholder sits under the table;
	  // showResults(false) keeps it visible until loadData finds at least one lot.
	  this.tablePanel.add(noResultsPanel);
	  this.tablePanel.setMinimumSize(new Dimension(20,415));
	  showResults(false);

	  // The GridBag content pane filled by initComponents is re-parented into a scroll pane so the
	  // fixed 800x500 dialog can scroll; 30 pixels per scroll step.
	  JPanel main = (JPanel)this.getContentPane();
	  JScrollPane mainJsp = new JScrollPane(main);
			mainJsp.getVerticalScrollBar().setUnitIncrement(30);
			mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	  this.setContentPane(mainJsp);

	  this.setLocationRelativeTo(parent);

	  stockTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

	  // Database or lookup failures are only printed, so the dialog still comes back, possibly
	  // with blank fields and no lots.
	  try {
		  loadData(cantitate,gestiuneId,articolId,data,stocVechi);
	  } catch (Exception ex) {
		  ex.printStackTrace();
	  }
  }

  private void initStockItems()
  {
	  stockItems = new Vector<ArticoleStoc>();
  }


  /**
   * Layout inside formPanel: productPanel (name, unit, required quantity, FIFO box) in row 3, the
   * table panel in row 4 and the remaining-quantity panel in row 5, with the buttons below
   * formPanel in the content pane.
   */
  private void initComponents() {
	  formPanel = new javax.swing.JPanel();
	  productPanel = new javax.swing.JPanel();
	  productLabel = new javax.swing.JLabel();
	  unitLabel = new javax.swing.JLabel();
	  unitField = new SBAutoSuggesterJTextField("articole","um",true);
	  quantityLabel = new javax.swing.JLabel();
	  quantityField = new javax.swing.JTextField();
	  nameField = new javax.swing.JTextField();
	  fifoCheckBox = new javax.swing.JCheckBox();
	  remainingPanel = new javax.swing.JPanel();
	  remainingField = new javax.swing.JFormattedTextField();
	  remainingLabel = new javax.swing.JLabel();

	  tablePanel = new javax.swing.JPanel();
	  stockTable = new StocArticolTable(tablePanel);

	  buttonPanel = new javax.swing.JPanel();
	  nextButton = new javax.swing.JButton();
	  cancelButton = new javax.swing.JButton();

	  // The window close button does nothing, so the dialog closes only through Next or Cancel,
	  // and each of those sets the flags first.
	  setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	  setTitle(TITLE);
	  setModal(true);
	  addWindowListener(new java.awt.event.WindowAdapter() {
		  public void windowActivated(java.awt.event.WindowEvent evt) {
			  onWindowActivated(evt);
		  }
		  public void windowOpened(java.awt.event.WindowEvent evt) {
			  onWindowOpened(evt);
		  }
	  });

	  getContentPane().setLayout(new GridBagLayout());

	  formPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
	  formPanel.setLayout(new GridBagLayout());

	  productPanel.setLayout(new GridBagLayout());

	  productLabel.setText("Produs");
	  GridBagConstraints gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 0;
	  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	  gridBagConstraints.ipadx = 2;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 1);
	  productPanel.add(productLabel, gridBagConstraints);

	  unitLabel.setText("U.M.");
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 0;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 6);
	  productPanel.add(unitLabel, gridBagConstraints);

	  unitField.setEnabled(false);
	  unitField.setPreferredSize(new java.awt.Dimension(80, 20));
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 1;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.insets = new java.awt.Insets(0, 1, 0, 6);
	  productPanel.add(unitField, gridBagConstraints);

	  quantityLabel.setText("Cantitate");
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 2;
	  gridBagConstraints.gridy = 0;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
	  productPanel.add(quantityLabel, gridBagConstraints);

	  // The product fields are disabled and serve only for display; loadData fills them.
	  quantityField.setEnabled(false);
	  quantityField.setPreferredSize(new java.awt.Dimension(66, 20));
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 2;
	  gridBagConstraints.gridy = 1;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
	  productPanel.add(quantityField, gridBagConstraints);

	  nameField.setEnabled(false);
	  nameField.setPreferredSize(new java.awt.Dimension(250, 20));
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 1;
	  gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 15);
	  productPanel.add(nameField, gridBagConstraints);

	  fifoCheckBox.setText("Alegeti metoda FIFO");
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 3;
	  gridBagConstraints.gridy = 1;
	  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  productPanel.add(fifoCheckBox, gridBagConstraints);

	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 3;
	  gridBagConstraints.gridwidth = 2;
	  gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	  gridBagConstraints.weightx = 0.1;
	  gridBagConstraints.insets = new java.awt.Insets(5, 3, 4, 10);
	  formPanel.add(productPanel, gridBagConstraints);

	  remainingPanel.setLayout(new GridBagLayout());

	  // Read-only: the remaining quantity changes only through setValueAt in the table model.
	  remainingField.setEditable(false);
	  remainingField.setPreferredSize(new Dimension(86,20));
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.anchor = GridBagConstraints.NORTH;
	  gridBagConstraints.weightx = 0.1;
	  gridBagConstraints.weighty = 0.1;
	  gridBagConstraints.insets = new Insets(2,2,2,2);
	  remainingPanel.add(remainingField, gridBagConstraints);

	  remainingLabel.setText("CANTITATE RAMASA");
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.anchor = GridBagConstraints.NORTH;
	  gridBagConstraints.weightx = 0.1;
	  gridBagConstraints.weighty = 0.1;
	  gridBagConstraints.insets = new Insets(2,2,2,2);
	  remainingPanel.add(remainingLabel, gridBagConstraints);

	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 1;
	  gridBagConstraints.gridy = 5;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
	  gridBagConstraints.insets = new Insets(4,0,4,0);
	  formPanel.add(remainingPanel, gridBagConstraints);

	  tablePanel.setToolTipText("Click dreapta pentru alte optiuni");
	  tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));

	  stockTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

	  tablePanel.add(stockTable);
	    
	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 4;
	  gridBagConstraints.gridwidth = 2;
	  gridBagConstraints.fill = GridBagConstraints.BOTH;
	  gridBagConstraints.weightx = 0.1;
	  gridBagConstraints.weighty = 0.1;
	  gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
	  formPanel.add(tablePanel, gridBagConstraints);

	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 3;
	  gridBagConstraints.fill = GridBagConstraints.BOTH;
	  gridBagConstraints.anchor = GridBagConstraints.NORTH;
	  gridBagConstraints.weightx = 0.1;
	  gridBagConstraints.weighty = 0.1;
	  gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
	  getContentPane().add(formPanel, gridBagConstraints);

	  nextButton.setText("Urmatorul produs");
	  nextButton.setIcon(nextIcon);
	  nextButton.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent evt) {
			  onNextProduct(evt);
		  }
	  });
	  buttonPanel.add(nextButton);
	    
	  cancelButton.setText("Anulare");
	  cancelButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
	  cancelButton.addActionListener(new java.awt.event.ActionListener() {
		  public void actionPerformed(java.awt.event.ActionEvent evt) {
			  onCancel(evt);
		  }
	  });

	  buttonPanel.add(cancelButton);

	  gridBagConstraints = new GridBagConstraints();
	  gridBagConstraints.gridx = 0;
	  gridBagConstraints.gridy = 5;
	  gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
	  gridBagConstraints.weighty = 0.25;
	  gridBagConstraints.insets = new Insets(5, 5, 5, 5);
	  getContentPane().add(buttonPanel, gridBagConstraints);

	  pack();
  }

  /**
   * Ticking FIFO ends the dialog at once without checking the remaining quantity, leaving the lot
   * choice to the caller through isFifo.
   */
  private void onNextProduct(ActionEvent evt)
  {
	  System.gc(); // garbage collect

	  if (fifoCheckBox.isSelected())
	  {
		  fifo = true;
		  exit = false;

		  dispose();
		  return;
	  }

	  // The text was written with BigDecimal.toString by loadData or setValueAt, so it parses
	  // back. compareTo ignores scale, so "0.00" counts as zero; for example, a required 10 split
	  // as 6 and 4 passes.
	  BigDecimal cantitateRamasa = new BigDecimal(remainingField.getText());
	  if (cantitateRamasa.compareTo(BigDecimal.ZERO) != 0)
	  {
		  Messages.showError(this, "Cantitatea ramasa a produsului " + nameField.getText() + " nu este zero!", "Eroare");
		  return;
	  }
	  
	  this.dispose();
  }

  /**
   * Selects row 0, column 4 and opens its editor with the text selected, so the user can type the
   * first lot's quantity straight away and replace the zero.
   */
  private void onWindowOpened(java.awt.event.WindowEvent evt) {
	  stockTable.requestFocus();

	  if (stockTable.getModel().getRowCount() > 0)
	  {
		  stockTable.getSelectionModel().setSelectionInterval(0,0);
		  stockTable.getColumnModel().getSelectionModel().setSelectionInterval(4,4);

		   // Any edit already in progress is ended first so editCellAt starts a fresh editor on
		   // the target cell.
		   if(stockTable.getCellEditor() != null)
                stockTable.getCellEditor().stopCellEditing();

				if (stockTable.editCellAt(0, 4))
				{
					Component editorComp = stockTable.getEditorComponent();
					if (editorComp != null)
					{
						editorComp.requestFocus();
						if (editorComp instanceof JTextField)
						{
							JTextField edt = (JTextField)editorComp;
							edt.selectAll();
						}
					}

				}
	  }
  }


  private void onWindowActivated(java.awt.event.WindowEvent evt) {
	  System.gc();
  }

  // Variables declaration
  protected javax.swing.JButton cancelButton;
  protected javax.swing.JButton nextButton;
  protected javax.swing.JCheckBox fifoCheckBox;
  protected javax.swing.JLabel quantityLabel;
  protected javax.swing.JLabel remainingLabel;
  protected javax.swing.JLabel productLabel;
  protected javax.swing.JLabel unitLabel;
  protected javax.swing.JPanel tablePanel;
  protected javax.swing.JPanel buttonPanel;
  protected javax.swing.JPanel productPanel;
  protected javax.swing.JPanel remainingPanel;
  protected javax.swing.JPanel formPanel;
  protected javax.swing.JTable stockTable;
  protected javax.swing.JTextField quantityField;
  protected javax.swing.JFormattedTextField remainingField;
  protected javax.swing.JTextField nameField;
  protected javax.swing.JTextField unitField;
  // End of variables declaration

  private void onCancel(ActionEvent evt)
  {
	  fifo = false;
	  exit = true;

	  this.dispose();
  }

	/**
	 * Reinstalls a model over stockItems, then shows the required quantity twice: once as the
	 * fixed total and once as the starting remaining amount, since every lot begins with zero
	 * selected.
	 */
	private void loadData(BigDecimal cantitate, int gestiuneId, int articolId,
						  java.util.Date data, boolean stocVechi) throws Exception
	{
		remainingField.setHorizontalAlignment(SwingConstants.RIGHT);
		stockTable.setModel(new StocArticolTableModel());

		quantityField.setText(cantitate.toString());
		remainingField.setText(cantitate.toString());

		String queryArticol = "SELECT denumire, um FROM articole " +
				"WHERE articol_id = ?";

		// The product id is passed as a bound parameter, not concatenated into the SQL.
		ResultSet rsArt = DBAccess.queryRowsWithParams(queryArticol,new Object[]{articolId});

		// When no product row matches, the name and unit fields stay blank while the lots are
		// still loaded.
		if (rsArt.next())
		{
			nameField.setText(rsArt.getString("denumire"));
			unitField.setText(rsArt.getString("um"));
		}

		rsArt.close();

		Vector<StocArticol> v = StocArticol.listStocByDate(gestiuneId,articolId,data,stocVechi);

		Iterator<StocArticol> it = v.iterator();

		while(it.hasNext())
		{
			// Each lot starts with BigDecimal.ZERO selected, so remaining equals the required
			// quantity until the user edits column 4.
			stockItems.add(new ArticoleStoc(it.next(),BigDecimal.ZERO));
		}

		// The model reads stockItems directly, so the lots added above already count here; with no
		// lots the "no product" panel stays shown.
		if (stockTable.getModel().getRowCount() > 0)
		{
			stockTable.getSelectionModel().setSelectionInterval(0,0);
			stockTable.getColumnModel().getSelectionModel().setSelectionInterval(4,4);
			showResults(true);
		}

		// ENTER starts editing the selected quantity of the current row
		stockTable.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode()==KeyEvent.VK_ENTER)
				{
					// Re-selecting the current row and column 4 before editCellAt keeps the
					// selection on the cell being edited.
					int rowSel = stockTable.getSelectedRow();
					stockTable.getSelectionModel().setSelectionInterval(rowSel ,rowSel);
					stockTable.getColumnModel().getSelectionModel().setSelectionInterval(4,4);

					if (stockTable.editCellAt(rowSel, 4))
					{
						Component editorComp = stockTable.getEditorComponent();
						if (editorComp != null)
						{
							editorComp.requestFocus();
							if (editorComp instanceof JTextField)
							{
								JTextField edt = (JTextField)editorComp;
								edt.selectAll();
							}
						}
					}
					// Consuming the event stops JTable's own Enter key binding, which would
					// otherwise move the selection to the next row after the editor opens.
					e.consume();
				}
			}
		});

	}

	/**
	 * Returns the live vector, including lots whose selected quantity was left at zero.
	 */
	public Vector<ArticoleStoc> getArticole()
	{
		return stockItems;
	}

	/**
	 * Every cell gets a new CellLabel renderer, and editors come from the SBJTable default.
	 */
	private  class StocArticolTable extends SBJTable
	{
		public StocArticolTable(JPanel panel)
		{
			super(panel);
			this.getTableHeader().setToolTipText("Apasati ENTER pentru a edita campul 'Cantitate Selectata'");
		}

		public TableCellRenderer getCellRenderer(int row, int column)
		{

			return new CellLabel();

		}

		public TableCellEditor getCellEditor(int row, int column)
		{

		   return super.getCellEditor(row, column);
		}

	  }

	public class StocArticolTableModel extends AbstractTableModel
	{
		protected String[]  columnNames;
		protected int[]     columnWidths;

		public StocArticolTableModel()
		{
			super();
			// Five columns, of which only index 4 ("Cantitate Selectata") is editable.
			columnNames = new String[]{"Nr. crt.","Data Stoc", "Cantitate Stoc","Pret Stoc","Cantitate Selectata"};

			columnWidths = new int[]{20,40,40,40,40,40};
		}

		public boolean isCellEditable(int row, int col)
		{
			if (col == 4)
			{
				return true;
			}
			return false;
		}

		/**
		 * Silently ignores negative values and values above the lot's stock quantity, but the row
		 * is still repainted. Example with required 10: setting a lot from 0 to 6 gives 10+0−6 = 4
		 * remaining, and later changing that lot to 5 gives 4+6−5 = 5.
		 */
		public void setValueAt(Object value, int row, int col)
		{
			if(col != 4)
				return;

			ArticoleStoc articoleStoc = stockItems.get(row);
			BigDecimal cantitateSelectata = articoleStoc.getCantitateSelectata();

			int precizie = precision;

			if (value instanceof BigDecimal)
			{
				if (((BigDecimal)value).compareTo(BigDecimal.ZERO) == -1) // value is negative
					return;
				if (((BigDecimal)value).compareTo(articoleStoc.getStocArticol().getCantitate()) == 1) // cantitate ceruta > cantitate de pe stoc
					return;

				// The lot's previous selection is added back before the new one is subtracted, so
				// editing the same row again does not count it twice.
				BigDecimal totalGeneral = new BigDecimal(remainingField.getText());
				totalGeneral = totalGeneral.add(cantitateSelectata);

				// The value is stored rounded to the dialog precision, and the rounded value is
				// what gets subtracted, so the remaining field matches the stored selections; at
				// precision 2, 3.456 becomes 3.46.
				articoleStoc.setCantitateSelectata(((BigDecimal)value).setScale(precizie,RoundingMode.HALF_UP));
				totalGeneral = totalGeneral.subtract(articoleStoc.getCantitateSelectata());
				// Nothing stops the total selected from exceeding the required amount, so
				// remaining can go negative; onNextProduct then refuses to close.
				remainingField.setText(totalGeneral.toString());
			}

			fireTableRowsUpdated(row, row);
		}

		public Vector<ArticoleStoc> getData()
		{
			return stockItems;
		}

		/**
		 * The class is taken from row 0's value, so column 4 reports BigDecimal; with the standard
		 * JTable editors, that makes setValueAt receive a BigDecimal rather than a String.
		 */
		public Class<?> getColumnClass(int c)
		{
			return getValueAt(0, c).getClass();
		}

		public int getColumnCount()
		{
			return columnNames.length;
		}

		public int getRowCount()
		{
			return getData().size();
		}

		public String getColumnName(int col) {
		    return columnNames[col];
		}

		public void refresh() {
			fireTableDataChanged();
		}

		public int[] getPreferredColumnWidths() {
			return columnWidths;
		}

		public Object getValueAt(int row, int col)
		{
			Vector data = getData();

			if (col==0)
			{
				// Row numbers shown to the user start at 1.
				return new Integer(row+1);
			}
			if (col==1)
			{
				return ((ArticoleStoc)data.get(row)).getStocArticol().getDataIntrarii();
			}
			if (col==2)
			{
				return ((ArticoleStoc)data.get(row)).getStocArticol().getCantitate();
			}
			if (col==3)
			{
				return ((ArticoleStoc)data.get(row)).getStocArticol().getPret();
			}
			if (col==4)
			{
				// Cantitatea selectata
				return ((ArticoleStoc)data.get(row)).getCantitateSelectata();
			}

			// Any column index outside 0–4 yields -1.
			return -1;
		}
	}

	/**
	 * Toggles the placeholder below the table; the hidden case also grows it from 70 to 120 pixels
	 * high.
	 */
	public void showResults(boolean areResults)
	{
		if(areResults)
		{
			noResultsPanel.setVisible(false);
			tablePanel.revalidate();
		}
		else
		{
			noResultsPanel.setPreferredSize(new Dimension(10,120));
			noResultsPanel.setVisible(true);
			tablePanel.repaint();
			tablePanel.revalidate();
		}

	}

	/**
	 * Pairs one stock lot with the quantity the user takes from it; setValueAt changes only the
	 * quantity, and the dialog's result is the vector of these pairs.
	 */
	public class ArticoleStoc
	{
		StocArticol stocArticol;
		BigDecimal cantitateSelectata;

		public ArticoleStoc(StocArticol stocArticol, BigDecimal cantitateSelectata)
		{
			this.stocArticol = stocArticol;
			this.cantitateSelectata = cantitateSelectata;
		}

		public BigDecimal getCantitateSelectata()
		{
			return cantitateSelectata;
		}

		public void setCantitateSelectata(BigDecimal cantitateSelectata)
		{
			this.cantitateSelectata = cantitateSelectata;
		}

		public StocArticol getStocArticol()
		{
			return stocArticol;
		}

		public void setStocArticol(StocArticol stocArticol)
		{
			this.stocArticol = stocArticol;
		}
	}

	/**
	 * True only when the dialog was closed with Cancel.
	 */
	public boolean isExit()
	{
		return this.exit;
	}
	/**
	 * True only when Next was pressed with the FIFO box ticked, in which case the selected
	 * quantities were not checked.
	 */
	public boolean isFifo()
	{
		return this.fifo;
	}
}
