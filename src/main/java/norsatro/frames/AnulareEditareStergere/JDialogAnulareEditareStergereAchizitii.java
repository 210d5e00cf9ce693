/*
 * Lists supplier purchase invoices and supplier payments from the database in a paged table,
 * filtered by series/number text, a date range and a document type, and lets the user open a row
 * for editing or delete it. The constructor builds the per-table SQL queries and WHERE fragments,
 * lays out the form, then calls applyFilter, whose refresh makes AchizitiiTableModel.getData
 * rebuild the rows from the current filter widgets. AchizitiiTable turns button-cell callbacks
 * into actions: onAfterLoad opens the matching edit dialog and onRowChanged calls deleteDocument.
 * deleteDocument asks confirmDeletion first, then removes the document and its linked rows inside
 * one client transaction and writes journal entries. The two renderer classes paint a row red when
 * the table reports it as cancelled.
 */
package norsatro.frames.AnulareEditareStergere;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.DocumentAchizitieDetaliu;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.Serie;
import norsatro.frames.JDialogError;
import norsatro.frames.JDialogFacturaAchizitie;
import norsatro.frames.JDialogPlatesteAcum;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.EditDeleteCancelButtonCell;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.PMJPanel;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.utils.Ajutor;
import norsatro.utils.SBStringUtils;

/**
 * Dialog state is shared by the nested table, model and renderer classes through the outer
 * instance, so those classes only work as inner classes of a live dialog.
 */
public class JDialogAnulareEditareStergereAchizitii extends JDialog
{
	SimpleDateFormat dateFormat = Common.isoDateFormat;
	SimpleDateFormat displayDateFormat = Common.dateFormat;
	AchizitiiTable table;
	
	/**
	 * Eight titles against seven data keys: title 0 is the computed row number and the last title
	 * is the button column, so the id key is loaded but never displayed. The value header is
	 * chosen once, when the dialog is built, from the VAT payer setting.
	 */
	List<String> columnTitles = Arrays.asList(new String[]{
		"Nr. crt.", "Denumire furnizor", "Cif", "Tip doc.", "Doc.", "Data", Common.isPlatitorTva() ? "Valoare cu TVA (RON)":"Valoare (RON)", ""});
	
	List<String> columnKeys = Arrays.asList(new String[]{
		"furnizor", "cif", "tip_document", "serie_nr", "data_emiterii", "valoare", "id"});
	
	/**
	 * One width per title; updateColumnWidths applies them only while the visible column count is
	 * also eight.
	 */
	private static int[] columnWidths =
	{20, 150, 40, 40, 40, 70, 40, 30};
	
	/**
	 * Foreground used by both renderers for rows the table reports as cancelled.
	 */
	private Color highlightColor = Color.RED;
	/**
	 * Set by applyFilter from the type combo; stays null for "Toate", which getData treats as a
	 * request for all tables.
	 */
	private String tableName = "";
	
	PMJPanel tablePanel;
	AchizitiiTableModel tableModel;
	
	SBDatePicker startDatePicker;
	SBDatePicker endDatePicker;
	
	TreeSet<Integer> ignoredColumns = new TreeSet<Integer>();
	/**
	 * Copied into the model's own hidden set on every load, so columns added here stay hidden
	 * after each refresh.
	 */
	TreeSet<Integer> hiddenColumns = new TreeSet<Integer>();
	private boolean fromCashRegister = false;
	
	/**
	 * Keys must match the combo labels exactly; "Toate" has no entry, so its lookup yields null.
	 */
	HashMap<String, String> typeLabelToTable = new HashMap<String, String>();
	/**
	 * Keys are the two values getTipDocument can return, mapping a row back to the table it came
	 * from.
	 */
	HashMap<String, String> docTypeToTable;
	/**
	 * Each query exposes the same column aliases so the queries can be joined with UNION ALL, and
	 * each ends inside an open WHERE clause so fragments starting with " and " can be appended.
	 */
	HashMap<String, String> tableQueries;
	/**
	 * Keys are "<table>_w_serie", "<table>_w_data1" and "<table>_w_data2"; the column names differ
	 * per table, and each fragment expects a quoted value or a date() call appended after it.
	 */
	HashMap<String, String> whereClauseFragments;
	HashMap<String, Serie> series = new HashMap<String, Serie>();
	
	/**
	 * Cleared in deleteDocument's finally block whatever the outcome of the deletion.
	 */
	boolean deleting = false;
	
	private JButton helpButton;
	private JButton filterButton;
	private JButton exitButton;
	private JButton resetButton;
	private JComboBox documentTypeCombo;
	private JLabel typeLabel;
	private JLabel serieLabel;
	private JLabel fromDateLabel;
	private JLabel toDateLabel;
	private JPanel fromDatePanel;
	private JPanel toDatePanel;
	private JPanel contentPanel;
	private JPanel tableHolderPanel;
	private JPanel filterPanel;
	private JPanel buttonPanel;
	private JPanel datePanel;
	private JPanel typePanel;
	private JPanelNoResults noResultsPanel;
	private JPanel documentsPanel;
	private JTextField serieField;
	
	
	/**
	 * Opens the dialog with no preselected document.
	 */
	public JDialogAnulareEditareStergereAchizitii(Window parent, boolean modal)
	{
		this(parent, modal, null, false);
	}
	
	/**
	 * When doc is an IncasarePlata the filter is preset to that payment before the first load; any
	 * other doc, including null, gets the default filter.
	 */
	public JDialogAnulareEditareStergereAchizitii(Window parent, boolean modal, Object doc, boolean dinRegCasa)
	{
		super(parent, ModalityType.APPLICATION_MODAL);
		
		typeLabelToTable.put("Factura furnizor", "documente_achizitii");
		typeLabelToTable.put("Plati", "plati");
		
		this.docTypeToTable = new HashMap<String, String>();
		this.docTypeToTable.put("factura", "documente_achizitii");
		this.docTypeToTable.put("plata", "plati");
		
		this.tableQueries = new HashMap<String,String>();
		// Storno invoices are those whose tip_document is not 'n'. The literal 'p' in
		// tip_incasare_plata marks every invoice row as editable in getData.
		this.tableQueries.put("documente_achizitii", "SELECT doc.furnizor_denumire AS furnizor, doc.furnizor_cif AS cif, doc.serie_numar AS serie_nr, doc.data AS data_emiterii, doc.data_scadenta AS data_scadentei, doc.v_valoare_totala AS valoare, doc.document_achizitie_id AS id,(CASE WHEN tip_document = 'n' THEN 'factura' ELSE 'factura storno' END) AS tip_document,doc.anulata AS anulat, 'p' AS tip_incasare_plata FROM documente_achizitii doc WHERE 1=1 ");
		// Lists payments with non-negative value and receipts with negative value. Receipts take
		// client name and CIF, payments take them from the linked invoice, and an empty number
		// falls back to the receipt id. Receipt values are multiplied by -1 so both kinds show
		// positive, e.g. a receipt of -50 shows 50. A payment linked to several invoices joins
		// once per invoice; the GROUP BY id added in getData folds these into one row.
		this.tableQueries.put("plati", "SELECT CASE WHEN p.tip_incasare_plata = 'i' THEN p.denumire_client ELSE d.furnizor_denumire END AS furnizor," +
																 "CASE WHEN p.tip_incasare_plata = 'i' THEN p.cif_client ELSE d.furnizor_cif END AS cif, " +
																 "CASE WHEN p.numar!='' THEN p.numar ELSE b.bon_id END AS serie_nr, " +
																 "p.data_incasare AS data_emiterii, '' AS data_scadentei, " +
																 "CASE WHEN p.tip_incasare_plata = 'i' THEN -1 ELSE 1 END * p.valoare AS valoare, " +
																 "p.incasare_id AS id, p.tip_incasare AS tip_document, p.anulata AS anulata, p.tip_incasare_plata AS tip_incasare_plata " +
																 "FROM incasari p " +
																 "LEFT JOIN bonuri AS b ON(b.incasare_id=p.incasare_id) " +
																 "LEFT JOIN incasari_facturi dp ON (p.incasare_id = dp.incasare_id) " +
																 "LEFT JOIN documente_achizitii d ON (dp.document_achizitie_id = d.document_achizitie_id) WHERE ((p.tip_incasare_plata='p' AND p.valoare >= 0) OR (p.tip_incasare_plata = 'i' AND p.valoare < 0))");
		
		this.whereClauseFragments = new HashMap<String,String>();
		this.whereClauseFragments.put("documente_achizitii_w_serie", " and doc.serie_numar like ");
		this.whereClauseFragments.put("documente_achizitii_w_data1", " and doc.data >= ");
		this.whereClauseFragments.put("documente_achizitii_w_data2", " and doc.data <= ");
		
		this.whereClauseFragments.put("plati_w_serie", " and p.numar like ");
		this.whereClauseFragments.put("plati_w_data1", " and p.data_incasare >= ");
		this.whereClauseFragments.put("plati_w_data2", " and p.data_incasare <= ");
		
		fromCashRegister = dinRegCasa;
		
		// Exactly 1024x768 screens get 90% of each side (921x691); any other size gets 80%, e.g.
		// 1920x1080 gives 1536x864.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if(dim.width == 1024 && dim.height == 768)
		{
			setPreferredSize(new Dimension(90*dim.width/100, dim.height*90/100));
		}
		else
		{
			setPreferredSize(new Dimension(8*dim.width/10, dim.height*8/10));
		}
		initComponents();
		
		setLocationRelativeTo(parent);
		
		
		
		// Default range runs from the first day of the month of the "FCT" activity date up to
		// today; for example the 17th of a month becomes the 1st of that same month.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(Common.getActivityDate("FCT"));
		gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
		startDatePicker = new SBDatePicker(gc.getTime());
		endDatePicker = new SBDatePicker(new Date());
		fromDatePanel.add(startDatePicker);
		toDatePanel.add(endDatePicker);
		
		// The table is created before the model, and updateColumnWidths returns without effect
		// while tableModel is null, so widths are applied only at the explicit call after the
		// model exists.
		table = new AchizitiiTable();
		
		tableModel = new AchizitiiTableModel(columnKeys, columnTitles, columnWidths);
		tablePanel = new PMJPanel(tableModel, table);
		tableHolderPanel.add(tablePanel);
		table.updateColumnWidths();
		
		// Wraps the already-built content pane in a scroll pane so the form can scroll when the
		// window is smaller than its layout; this must come after initComponents, which fills the
		// original pane.
		JPanel main = (JPanel)getContentPane();
  JScrollPane mainJsp = new JScrollPane(main);
  mainJsp.getVerticalScrollBar().setUnitIncrement(30);
  setContentPane(mainJsp);
		// Selects "Plati" (combo index 2), the payment number and the first day of the payment's
		// month; a parse or veto failure is only printed and leaves the default start date.
		if(doc instanceof IncasarePlata)
		{
			try
			{
				IncasarePlata incasare = (IncasarePlata)doc;
				documentTypeCombo.setSelectedIndex(2);
				serieField.setText(incasare.getNumar());
				
				Date ds = Common.isoDateFormat.parse(incasare.getData_incasare());
				GregorianCalendar tmpgc = new GregorianCalendar();
				tmpgc.setTime(ds);
				tmpgc.set(GregorianCalendar.DAY_OF_MONTH, 1);
				startDatePicker.setDate(tmpgc.getTime());
			}
			catch(PropertyVetoException ex)
			{
				ex.printStackTrace();
			}
			catch(ParseException ex)
			{
				ex.printStackTrace();
			}
		}
		// Runs last so the first load sees any preset filter values.
		applyFilter();
	}
	
	/**
	 * Builds the form: filter panel in the first grid row, buttons below it, the documents panel
	 * and the no-results panel after that, then packs. The date pickers are added later by the
	 * constructor into fromDatePanel and toDatePanel.
	 */
	private void initComponents()
	{
		contentPanel = new JPanel();
		filterPanel = new JPanel();
		datePanel = new JPanel();
		fromDateLabel = new JLabel();
		fromDatePanel = new JPanel();
		toDateLabel = new JLabel();
		toDatePanel = new JPanel();
		typePanel = new JPanel();
		typeLabel = new JLabel();
		documentTypeCombo = new JComboBox();
		serieLabel = new JLabel();
		serieField = new JTextField();
		buttonPanel = new JPanel();
		filterButton = new JButton();
		resetButton = new JButton();
  helpButton = new JButton();
		exitButton = new JButton();
		documentsPanel = new JPanel();
		tableHolderPanel = new JPanel();
		noResultsPanel = new JPanelNoResults();
		
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Editare, stergere, anulare documente");
		setMinimumSize(new java.awt.Dimension(780, 600));
		// The edit-rights check runs once the window is shown, not during construction.
		addWindowListener(new WindowAdapter()
		{
			public void windowOpened(WindowEvent evt)
			{
				onWindowOpened(evt);
			}
		});
		
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));
		
		contentPanel.setLayout(new GridBagLayout());
		
		filterPanel.setBorder(BorderFactory.createTitledBorder(""));
		filterPanel.setPreferredSize(new Dimension(659, 80));
		filterPanel.setLayout(new GridBagLayout());
		
		datePanel.setLayout(new GridBagLayout());
		
		fromDateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		fromDateLabel.setText("De la data");
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		datePanel.add(fromDateLabel, gridBagConstraints1);
		
		fromDatePanel.setMinimumSize(new Dimension(150, 20));
		fromDatePanel.setPreferredSize(new Dimension(150, 20));
		fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		datePanel.add(fromDatePanel, gridBagConstraints1);
		
		toDateLabel.setHorizontalAlignment(SwingConstants.CENTER);
		toDateLabel.setText("Pana la data");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		datePanel.add(toDateLabel, gridBagConstraints1);
		
		toDatePanel.setMinimumSize(new Dimension(150, 20));
		toDatePanel.setPreferredSize(new Dimension(150, 20));
		toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		datePanel.add(toDatePanel, gridBagConstraints1);
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 30, 5, 5);
		filterPanel.add(datePanel, gridBagConstraints1);
		
		typePanel.setLayout(new GridBagLayout());
		
		typeLabel.setText("Tip document");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		typePanel.add(typeLabel, gridBagConstraints1);
		
		// Order matters: the constructor selects index 2 and resetFilter selects index 0, and the
		// labels must match the keys of typeLabelToTable.
		documentTypeCombo.setModel(new DefaultComboBoxModel<String>(new String[]
        {
          "Toate", "Factura furnizor", "Plati"
        }));
		documentTypeCombo.setMinimumSize(new Dimension(150, 20));
		documentTypeCombo.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		typePanel.add(documentTypeCombo, gridBagConstraints1);
		
		serieLabel.setText("Serie Nr. document  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		typePanel.add(serieLabel, gridBagConstraints1);
		
		serieField.setMinimumSize(new Dimension(150, 20));
		serieField.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		typePanel.add(serieField, gridBagConstraints1);
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 30);
		filterPanel.add(typePanel, gridBagConstraints1);
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		contentPanel.add(filterPanel, gridBagConstraints1);
		
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		
		filterButton.setText("Filtreaza");
		filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
		filterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onFilter(evt);
			}
		});
		
		buttonPanel.add(filterButton);
		
		resetButton.setText("Reseteaza filtru");
		resetButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
		resetButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onReset(evt);
			}
		});
		
		buttonPanel.add(resetButton);
		
		helpButton.setText("Ajutor Modificare documente");
		helpButton.setIcon(new ImageIcon("./images/buttons/help.png"));
		helpButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onHelp(evt);
			}
		});
		
		buttonPanel.add(helpButton);
		
		exitButton.setText("Iesire");
		exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
		exitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onExit(evt);
			}
		});
		
		buttonPanel.add(exitButton);
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.weightx = 0.1D;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		contentPanel.add(buttonPanel, gridBagConstraints1);
		
		documentsPanel.setBorder(BorderFactory.createTitledBorder("Documente"));
		documentsPanel.setLayout(new GridBagLayout());
		
		tableHolderPanel.setLayout(new BoxLayout(tableHolderPanel, BoxLayout.Y_AXIS));
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 0.1D;
		gridBagConstraints1.weighty = 0.1D;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		documentsPanel.add(tableHolderPanel, gridBagConstraints1);
		
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1D;
		gridBagConstraints1.weighty = 0.5D;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		contentPanel.add(documentsPanel, gridBagConstraints1);
		
		// showResults shows this panel in place of the documents panel when a load returns no
		// rows.
		noResultsPanel.setLabel("Nu exista nici un document care sa corespunda criteriilor de cautare!");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1D;
		gridBagConstraints1.weighty = 0.1D;
		gridBagConstraints1.insets = new Insets(10, 10, 10, 10);
		contentPanel.add(noResultsPanel, gridBagConstraints1);
		
		getContentPane().add(contentPanel);
		
		// Packs to the preferred size set by the constructor before this method was called.
		pack();
	}
	private void onFilter(ActionEvent evt)
	{
		applyFilter();
	}
	
	private void onReset(ActionEvent evt)
	{
		resetFilter();
	}
	
	private void onExit(ActionEvent evt)
	{
		this.dispose();
	}
 /**
  * Help failures are only printed; the dialog keeps working.
  */
 private void onHelp(ActionEvent evt)
 {
		try
		{
			Ajutor.showHelp("Modificare_documente.htm");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
 }
	
	/**
	 * Users without the edit right see an error and the dialog closes right after opening.
	 */
	private void onWindowOpened(WindowEvent evt)
	{
		if(!Common.getLoggedUser().isDreptEditare())
		{
			Messages.showError(this, "Nu aveti dreptul de a edita documente!", "Atentie");
			dispose();
		}
	}
	
	
	
	/**
	 * Starts the dialog alone, after switching to the current company so database access is set
	 * up.
	 */
	public static void main(String args[])
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogAnulareEditareStergereAchizitii(null, true).setVisible(true);
			}
		});
	}
	
	/**
	 * Table that supplies coloured renderers and the edit/delete button editor, and maps the
	 * button callbacks onto this dialog's model.
	 */
	public class AchizitiiTable extends SBJTable implements AnulareTable
	{
		/**
		 * Column 1 (supplier name) gets a multi-line renderer so long names wrap; other columns
		 * except the last get a single-line label, and the last keeps the default renderer.
		 */
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if(column == 1)
			{
				return new ColoredMultiLineCellRenderer(this);
			}
			if(column != getColumnCount() - 1)
			{
				return new ColoredCellLabel();
			}
			return super.getCellRenderer(row, column);
		}
		
		/**
		 * Only the last column gets the button editor, with its cancel and suspend buttons hidden.
		 */
		@Override
		public TableCellEditor getCellEditor(int row, int column)
		{
			if(column == getColumnCount() - 1)
			{
				EditDeleteCancelButtonCell cell = new EditDeleteCancelButtonCell(JDialogAnulareEditareStergereAchizitii.this.table);
				cell.setCancelButtonsVisible(false);
				cell.setSuspendButtonsVisible(false);
				return cell;
			}
			return super.getCellEditor(row, column);
		}
		
		/**
		 * The view row is turned into a model row through the panel before the model is asked; the
		 * same holds in isEditable.
		 */
		@Override
		public synchronized boolean isDeleteable(int row)
		{
			row = tablePanel.getRealRow(row);
			return tableModel.isDeleteable(row);
		}
		
		/**
		 * Cancel, activate, suspend and uncancel are reported as never available for any row.
		 */
		@Override
		public boolean isCancelable(int row)
		{
			return false;
		}
		
		@Override
		public boolean isActivated(int row)
		{
			return false;
		}
		
		@Override
		public boolean isActivatable(int row)
		{
			return false;
		}
		
		@Override
		public boolean isSuspended(int row)
		{
			return false;
		}
		
		@Override
		public boolean isSuspendable(int row)
		{
			return false;
		}
		
		@Override
		public boolean isUnCancelable(int row)
		{
			return false;
		}
		
		/**
		 * True only for rows whose tip_incasare_plata was 'p', which covers every invoice and
		 * payment but no receipt.
		 */
		@Override
		public boolean isEditable(int row)
		{
			row = tablePanel.getRealRow(row);
			return tableModel.isEditable(row);
		}
		
		@Override
		public void onBeforeLoad()
		{
		}
		
		/**
		 * Deletes the document of the selected row; deleteDocument receives the model row, since
		 * it indexes the model data directly.
		 */
		@Override
		public synchronized void onRowChanged()
		{
			int row = tablePanel.getRealRow(getSelectedRow());
			deleteDocument(row);
		}
		
		/**
		 * Opens the editor for the selected row: invoices are loaded by id into
		 * JDialogFacturaAchizitie, payments are opened by id in JDialogPlatesteAcum. A load
		 * failure is shown as an error message.
		 */
		@Override
		public void onAfterLoad()
		{
			int realRow = tablePanel.getRealRow(getSelectedRow());
			int id = tableModel.getId(realRow);
			String tipDoc = tableModel.getTipDocument(realRow);
			String table = docTypeToTable.get(tipDoc);
			
			if("documente_achizitii".equals(table))
			{
				try
				{
					new JDialogFacturaAchizitie(JDialogAnulareEditareStergereAchizitii.this, DocumentAchizitie.getDocument(id)).setVisible(true);
				}
				catch(Exception ex)
				{
					Messages.showError(this, ex.getMessage(), "Eroare");
				}
			}
			else if("plati".equals(table))
			{
				new JDialogPlatesteAcum(JDialogAnulareEditareStergereAchizitii.this, true, id, true).setVisible(true);
			}
			// Reloads the model after the editor's setVisible call returns, whichever branch ran.
			tableModel.refreshData();
		}
		
		/**
		 * Skips silently when the model's width array is missing or its length differs from the
		 * visible column count, for instance after a column is hidden.
		 */
		@Override
		public void updateColumnWidths()
		{
			SBAbstractTableModel tableModel = (SBAbstractTableModel)JDialogAnulareEditareStergereAchizitii.this.tableModel;
			if(tableModel == null)
				return;
			if(tableModel.getPreferredColumnWidths() == null || tableModel.getPreferredColumnWidths().length != getColumnCount())
				return;
			
			for(int i = 0; i < getColumnCount(); i++)
			{
				getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
			}
		}
		
	}
	
	/**
	 *
	 * Implementarea modelului pentru structura de date care sta la baza tabelului
	 *
	 */
	public class AchizitiiTableModel extends SBAbstractTableModel
	{
		/**
		 * Stored by setWhereClause; getData builds its WHERE clause from the filter widgets
		 * instead.
		 */
		public String whereClause = "";
		/**
		 * Shadows the dialog field of the same name; each getData copies the dialog value in.
		 */
		String tableName = "";
		private List<String> dbColumns;
		private List<String> columnNames2;
		public String searchWhereClause = "";
		/**
		 * Model row indexes (positions in data) that may be edited; rebuilt on every getData call.
		 */
		HashSet<Integer> editableRows = new HashSet<Integer>();
		
		/**
		 * Model column indexes hidden from the view; getColumnCount and getRealCol both depend on
		 * it.
		 */
		TreeSet<Integer> hiddenColumns = new TreeSet<Integer>();
		TreeSet<Integer> extraColumns = new TreeSet<Integer>();
		
		/**
		 * Kept between calls; each getData resets it from tableQueries before building a new
		 * query.
		 */
		private String query = null;
		
		/**
		 * Titles become the model's column names; dbColumns are the result-set aliases read for
		 * each row.
		 */
		public AchizitiiTableModel(List<String> dbColumns, List<String> columnTitles, int[] preferredColumnWidths)
		{
			this.dbColumns = dbColumns;
			this.columnNames2 = columnTitles;
			
			columnNames = columnNames2.toArray(new String[]
			{
			});
			this.preferredColumnWidths = preferredColumnWidths;
		}
		
		/**
		 * Translates a visible column index into the model column index, skipping hidden columns
		 */
		public int getRealCol(int col)
		{
			// Walks the hidden set to shift the index. Example with hidden {2}: col 3 starts as
			// n=3, index 2 is hidden so n becomes 4, the loop ends, and 4 is not hidden, so 3 maps
			// to 4. The final while skips runs of hidden columns at n itself.
			int n = col;
			int i = 0;
			do
			{
				if(hiddenColumns.contains(new Integer(i)))
					n++;
			}
			while(++i < n);
			while(hiddenColumns.contains(new Integer(n)))
				n++;
			return n;
		}
		
		/**
		 * Only the button column takes clicks; every data cell is read-only.
		 */
		@Override
		public boolean isCellEditable(int row, int col)
		{	
			if(col == this.getColumnCount() - 1) return true;
			return false;
		}
		
		/**
		 * The button column shows nothing and column 0 shows the row number counted from 1. Other
		 * columns read data at col - 1, because data rows have no row-number slot; e.g. column 4
		 * ("Doc.") reads data[3], the serie_nr value.
		 */
		@Override
		public Object getValueAt(int row, int col)
		{
			if(col == this.getColumnCount()-1) return "";
			col = getRealCol(col);
			if(col == 0)
			{
				return row + 1;
			}
			
			return data.get(row)[col - 1];
		}
		
		/**
		 * Extragerea datelor uilizate de tabel
		 *
		 */
		@Override
		public synchronized ArrayList<Object[]> getData()
		{
			// An empty or null dialog table name is turned into null, which makes the lookup below
			// return no query and selects the all-tables branch.
			tableName = JDialogAnulareEditareStergereAchizitii.this.tableName;
			if(tableName == null || tableName.equals("")) tableName = null;
			
			// Filters are read directly from the widgets, so a refresh reflects their current
			// values.
			String serieNrW = serieField.getText().trim();
			
			String dataInceputW = null;
			String dataSfarsitW = null;
			// A picker failure drops both date bounds together, so the query then has no date
			// limit at all.
			try{
				dataInceputW = Common.isoDateFormat.format(startDatePicker.getDate());
				dataSfarsitW = Common.isoDateFormat.format(endDatePicker.getDate());
			}catch(Exception e)
			{
				dataInceputW = null;
				dataSfarsitW = null;
			}
			
			ArrayList<Object[]> results = new ArrayList<Object[]>();
			try
			{
				editableRows.clear();
				// tableQueries is a HashMap, so a null tableName is a valid lookup that returns
				// null.
				query = tableQueries.get(tableName);
				ResultSet rs = null;
				if(query != null)
				{
					// Each filter adds a " and ..." fragment for this table; the series text is
					// matched anywhere in the number, e.g. "12" becomes '%12%'.
					String whc = "";
					if(!serieNrW.equals(""))
						whc += whereClauseFragments.get(tableName + "_w_serie") + Common.quoteSql("%"+serieNrW+"%");
					if(dataInceputW != null)
						whc += whereClauseFragments.get(tableName + "_w_data1") + "date('"+dataInceputW+"')";
					if(dataSfarsitW != null)
						whc += whereClauseFragments.get(tableName + "_w_data2") + "date('"+dataSfarsitW+"')";
					
					// A single table is sorted by id, newest first.
					rs = DBAccess.queryRows(query + whc + " GROUP BY id ORDER BY id DESC");
				}
				else
				{
					// All tables: each query gets its own fragments, since column names differ per
					// table, and is grouped by id before being joined with UNION ALL.
					for (String key : tableQueries.keySet())
					{
						String tableQuery = tableQueries.get(key);
						
						String whc = "";
						if(!serieNrW.equals(""))
							whc += whereClauseFragments.get(key + "_w_serie") + Common.quoteSql("%"+serieNrW+"%");
						if(dataInceputW != null)
							whc += whereClauseFragments.get(key + "_w_data1") + "date('"+dataInceputW+"')";
						if(dataSfarsitW != null)
							whc += whereClauseFragments.get(key + "_w_data2") + "date('"+dataSfarsitW+"')";
						
						
						query = (query == null ? tableQuery + whc + " GROUP BY id " : query + " UNION ALL " + tableQuery + whc + " GROUP BY id ");
					}
					// The union is wrapped so one ORDER BY can sort rows from both tables by date,
					// newest first; HashMap key order then does not affect the result.
					query = "select * from ("+query+") order by data_emiterii desc";
					rs = DBAccess.queryRows(query);
				}
				
				// Each row has one slot per key plus one extra slot that getData leaves null.
				int cols = getDBColumnCount();
				HashMap<Integer,String> commonColumnValue = new HashMap<Integer,String>();
				while(rs.next())
				{
					Object[] row = new Object[cols + 1];
					
					for(int i = 0 ; i < cols; i++)
					{
						// Values are rounded to two decimals HALF_UP, e.g. 10.125 becomes 10.13. A
						// null value would make the BigDecimal constructor throw.
						if(dbColumns.get(i).equals("valoare"))
						{
							BigDecimal val = new BigDecimal(rs.getString(dbColumns.get(i)));
							val = val.setScale(2, RoundingMode.HALF_UP);
							row[i] = val;
						}
						else if(dbColumns.get(i).equals("data_emiterii"))
						{
							try
							{
								row[i] = Common.dateFormat.format(Common.isoDateFormat.parse(rs.getString(dbColumns.get(i))));
								
							}
							catch(ParseException ex)
							{
								row[i] = "";
							}
						}
						else if(dbColumns.get(i).equals("tip_document"))
						{
							row[i] = rs.getString(dbColumns.get(i)).toLowerCase();
						}
						else
						{
							// Nulls become empty strings so sorting and rendering never meet a
							// null in these columns.
							row[i] = rs.getString(dbColumns.get(i));
							row[i] = row[i] == null ? "" : row[i];
						}
					}
					
					// Index recorded before the add, so it equals the new row's position in
					// results.
					if(rs.getString("tip_incasare_plata").equals("p"))
					{
						editableRows.add(results.size());
					}
					
					results.add(row);
					
				}
				rs.close();
				// The hidden set is rebuilt from scratch on each load, then merged with the
				// dialog-level set.
				hiddenColumns.clear();
				for(Integer k : commonColumnValue.keySet())
				{
					if(commonColumnValue.get(k).equals(""))
					{
						hiddenColumns.add(k);
					}
				}
				hiddenColumns.addAll(JDialogAnulareEditareStergereAchizitii.this.hiddenColumns);
				// The structure event lets the view rebuild its columns; the panel is reset and
				// widths reapplied afterwards, because rebuilt columns lose their preferred
				// widths.
				fireTableStructureChanged();
				if(tablePanel != null) tablePanel.resetStructure();
				
				if(tableModel != null && tableModel.getColumnCount() > 0)
				{
					EditDeleteCancelButtonCell cell = new EditDeleteCancelButtonCell(JDialogAnulareEditareStergereAchizitii.this.table, tableModel.getColumnCount() - 1);
					cell.setCancelButtonsVisible(false);
					cell.setSuspendButtonsVisible(false);
				}
				if(this != null)
				{
					for(int i = 0; i < this.getColumnCount() - 1; i++)
					{
					}
					table.updateColumnWidths();
				}
				
			}
			catch(SQLException sqlexc)
			{
				sqlexc.printStackTrace();
			}
			return results;
		}
		
		/**
		 * Hidden columns are subtracted, so every visible index must go through getRealCol.
		 */
		@Override
		public int getColumnCount()
		{
			return super.getColumnCount() - hiddenColumns.size();
		}
		
		/**
		 * Visible index is mapped to the model index first so titles stay aligned with values.
		 */
		@Override
		public String getColumnName(int col)
		{
			col = getRealCol(col);
			return super.getColumnName(col);
		}
		
		/**
		 * Row Id is always the last element in database row
		 */
		public int getRowId(Object[] row)
		{
			return ((Integer)row[getDBColumnCount()]).intValue();
		}
		
		public String getTableName()
		{
			return tableName;
		}
		
		
		
		/**
		 * Returns the display titles given to the constructor.
		 */
		public String[] getDBColumnNames()
		{
			return columnNames2.toArray(new String[]
			{
			});
		}
		
		
		public void setSearchWhereClause(String wc)
		{
			this.searchWhereClause = wc;
		}
		
		public String getWhereClause()
		{
			return this.searchWhereClause;
		}
		
		public int getDBColumnCount()
		{
			return dbColumns.size();
		}
		
		/**
		 * Ids are kept as strings from the result set and parsed here; a non-numeric id throws
		 * NumberFormatException.
		 */
		@Override
		public int getId(int row)
		{
			return Integer.valueOf((String)data.get(row)[dbColumns.indexOf("id")]);
		}
		
		public String getIdName()
		{
			return "id";
		}
		
		public void setWhereClause(String wc)
		{
			this.whereClause = wc;
		}
		
		public Object[] getRow(int index)
		{
			return data.get(index);
		}
		
		
		/**
		 * Compares the text of the data-array column case-insensitively, with null as empty;
		 * descending order just negates the result. The index is a data index, not a visible
		 * column.
		 */
		public void sortByColumn(final int column, final boolean isAscent)
		{
			Collections.sort(data, new Comparator<Object[]>()
			{
				public int compareRows(Object[] row1, Object[] row2)
				{
					String s1 = row1[column] == null ? "" : row1[column].toString();
					String s2 = row2[column] == null ? "" : row2[column].toString();
					return isAscent ? s1.compareToIgnoreCase(s2) : -s1.compareToIgnoreCase(s2);
				}
				
				@Override
				public int compare(Object[] x0, Object[] x1)
				{
					return compareRows(x0, x1);
				}
			});
		}
		
		public int getIndex(int id)
		{
			for(int i = 0; i < data.size(); i++)
			{
				Object[] row = data.get(i);
				if(((Integer)row[0]).intValue() == id)
				{
					return i;
				}
			}
			return -1;
		}
		
		public String getTable()
		{
			return tableName;
		}
		
		/**
		 * Writes a data slot directly and fires an update for that row only.
		 */
		public void setCellValue(int row, int col, Object value)
		{
			data.get(row)[col] = value;
			fireTableRowsUpdated(row,row);
		}
		
		/**
		 * Every row can be deleted; confirmDeletion decides whether a deletion actually goes
		 * ahead.
		 */
		public boolean isDeleteable(int row)
		{
			return true;
		}
		
		public boolean isEditable(int row)
		{
			return editableRows.contains(row);
		}
		/**
		 * Both "factura" and "factura storno" start with "factura"; any other type, from either
		 * receipts or payments, counts as "plata".
		 */
		public String getTipDocument(int row)
		{
			String tip_doc = (String)data.get(row)[dbColumns.indexOf("tip_document")];
			if(tip_doc.startsWith("factura"))
				return "factura";
			else return "plata";
		}
		
		
		/**
		 * The paging panel sees each model event before the normal listeners.
		 */
		@Override
		public void fireTableChanged(TableModelEvent e)
		{
			if(tablePanel != null)
				tablePanel.tableModelChanged(e);
			super.fireTableChanged(e);
		}
		
		
		
		
	}
	
	/**
	 * Resets only the type and the number; the dates and the table stay as they are until the next
	 * filter run.
	 */
	public void resetFilter()
	{
		documentTypeCombo.setSelectedIndex(0);
		serieField.setText("");
		
	}
	
	/**
	 * Efectueaza filtrarea documentelor in functie de filtrul selectat de utilizator
	 */
	public synchronized void applyFilter()
	{
		String serieNr = serieField.getText().trim();
		String dataInceput = null;
		String dataSfarsit = null;
		// The selected label picks the table below; "Toate" maps to null and loads every table.
		String tipDocument = documentTypeCombo.getSelectedItem().toString();
		
		try{
			dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
			dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
		}catch(Exception e)
		{
			dataInceput = null;
			dataSfarsit = null;
		}
		
		String whc = " and 1=1 ";
		tableName = typeLabelToTable.get(tipDocument);
		
		
		if(!serieNr.equals(""))
			whc += " and serie_nr like " + Common.quoteSql("%"+serieNr+"%");
		if(dataInceput != null)
			whc += " and data_emiterii >= " + "date('"+dataInceput+"')";
		if(dataSfarsit != null)
			whc += " and data_emiterii <= " + "date('"+dataSfarsit+"')";
		
		
		tableModel.setWhereClause(whc);
		// refreshData reloads the rows through getData, then the view returns to the first page
		// and the table or the no-results panel is shown by row count.
		tableModel.refreshData();
		tablePanel.resetToFirstPage();
		showResults(tableModel.getRowCount() > 0);
	}
	
	/**
	 * Cere utilizatorului confirmarea la stergere si verifica daca exista vreo plata asociata documentului ce se doreste a fi sters
	 */
	public synchronized boolean confirmDeletion(int id, int row)
	{
		// row is a model row; its type decides whether linked payments must be counted.
		String tipDoc = tableModel.getTipDocument(row);
		String table = docTypeToTable.get(tipDoc);
		
		if("documente_achizitii".equals(table))
		{
			// Counts payment rows linked to this invoice through incasari_facturi.
			String query = "SELECT count(*) AS count FROM incasari pl LEFT JOIN incasari_facturi AS dp ON (pl.incasare_id = dp.incasare_id) WHERE dp.document_achizitie_id = ?";
			ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {id});
			try
			{
				if(rs.next())
				{
					int count = rs.getInt("count");
					// One linked payment and more than one get different warnings; a Yes returns
					// at once and skips the generic question below.
					if(count == 1)
					{
						if(Messages.askYesNo(this, "Exista o plata efectuata pentru aceasta factura. Odata cu factura va\nfi stearsa si plata aferenta. Doriti sa continuati?", "Atentie!") == JOptionPane.YES_OPTION)
						{
							rs.close();
							return true;
						}
						rs.close();
						return false;
					}
					else if(count >= 1)
					{
						if(Messages.askYesNo(this, "Exista mai multe plati efectuate pentru aceasta factura. Odata cu factura \nvor fi sterse si platile aferente. Doriti sa continuati?", "Atentie!") == JOptionPane.YES_OPTION)
						{
							rs.close();
							return true;
						}
						rs.close();
						return false;
					}
				}
			}
			catch(SQLException ex)
			{
				ex.printStackTrace();
			}
		}
		
		// Reached for payments, for invoices without linked payments and after a count query
		// error.
		if(Messages.askYesNo(this, "Sunteti sigur ca doriti stergerea acestui document?", "Atentie ") != JOptionPane.YES_OPTION)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Cere utilizatorului confirmarea la stergere si daca e cazul sterge si platile asociate documentului
	 */
	public synchronized void deleteDocument(int row)
	{
		// row must be a model row, as passed by onRowChanged.
		String table = null;
		int id = tableModel.getId(row);
		// Nothing is touched when the user declines.
		if(!confirmDeletion(id, row)) return;
		try
		{
			table = docTypeToTable.get(tableModel.getTipDocument(row));
			// Every delete and journal insert below belongs to one client transaction, committed
			// only at the end.
			DBAccess.beginClientTransaction();
			String numeDoc = "";
			// Visible column 4 holds the series/number, read before any row is removed so the
			// journal entry can use it.
			String serieNumar = "" + tableModel.getValueAt(row, columnKeys.indexOf("serie_nr")+1);
			if("documente_achizitii".equals(table))
			{
				numeDoc = "factura furnizor";
				
				// Deletes the invoice, its NIR links and its detail lines before its payments.
				DocumentAchizitie.deleteDocument(id);
				DBAccess.fetchUid("delete from legaturi_nir_documente_achizitii_plati where document_achizitie_id = "+id);
				DocumentAchizitieDetaliu.deleteByDocumentId(id);
				// Collects the payment ids, "number~@~type" pairs and cash-operation ids as
				// '~`~'-separated lists. IFNULL turns a missing cash operation into 0 so that list
				// keeps one entry per joined row.
				String query = "SELECT GROUP_CONCAT(pl.incasare_id, '~`~') AS plati_ids, GROUP_CONCAT(pl.numar || '~@~' || pl.tip_incasare, '~`~') AS plati_info, GROUP_CONCAT(IFNULL(op.operatiune_id, 0), '~`~') AS operatiuni_ids FROM incasari AS pl LEFT JOIN incasari_facturi AS dp ON (pl.incasare_id = dp.incasare_id) LEFT JOIN operatiuni_casa AS op ON (pl.incasare_id = op.fk_id) WHERE dp.document_achizitie_id = ? AND pl.tip_incasare_plata = 'p'";
				ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{id});
				String[] platiIds = null;
				String[] platiInfo = null;
				String[] operatiuniIds = null;
				// A single aggregate row comes back; when nothing matched, the lists are null and
				// the related deletes are skipped.
				if(rs.next())
				{
					String s = rs.getString("plati_ids");
					if(s != null)
						platiIds = s.split("~`~");
					s = rs.getString("plati_info");
					if(s != null)
						platiInfo = s.split("~`~");
					s = rs.getString("operatiuni_ids");
					if(s != null)
						operatiuniIds = s.split("~`~");
				}
				rs.close();
				// Must follow the select above, since that query finds payments through these link
				// rows.
				DBAccess.fetchUid("DELETE FROM incasari_facturi WHERE document_achizitie_id = "+id);
				if(platiIds != null)
				{
					// Ids are joined into an IN list, e.g. ids 4 and 9 give "4,9".
					String s4in = SBStringUtils.join(platiIds, ",");
					DBAccess.fetchUid("delete from incasari where incasare_id IN ("+s4in+")");
				}
				if(operatiuniIds != null)
				{
					String s4in = SBStringUtils.join(operatiuniIds, ",");
					DBAccess.fetchUid("delete from operatiuni_casa where operatiune_id IN ("+s4in+")");
				}
				if(platiInfo != null)
				{
					for(String serieTip : platiInfo)
					{
						// Each entry splits into number (arr[0]) and payment type (arr[1]), and
						// one "Stergere plata" journal entry is written per payment.
						String[] arr = serieTip.split("~@~");
						OperatiuneJurnal o = new OperatiuneJurnal(
											"Stergere plata",
											arr[0],
											arr[1],
											Common.getServerDate(),
											Common.getLoggedUser().getUserName(),
											DBAccess.getCurrentLock(DBAccess.getFirmakey()));
						OperatiuneJurnal.insert(o);
					}
				}
			}
			else if("plati".equals(table))
			{
				numeDoc = "plata";
				// Removes the payment, its invoice links and the first cash operation found for
				// it.
				DBAccess.fetchUid("delete from incasari where incasare_id ="+id);
				DBAccess.fetchUid("delete from incasari_facturi where incasare_id ="+id);
				List o = Operatiune.findOperatiuni("select * from operatiuni_casa where fk_id = ? ", new Object[]{id});
				if(o.size() > 0)
					Operatiune.delete((Operatiune)o.get(0));
				
			}
			// Payments log their type from visible column 3 (the tip_document value); invoices log
			// "factura furnizor".
			OperatiuneJurnal o = new OperatiuneJurnal(
								"Stergere "+numeDoc+" ",
								serieNumar,
								numeDoc.equals("plata") ? (String)tableModel.getValueAt(row, 3) : numeDoc,
								Common.getServerDate(),
								Common.getLoggedUser().getUserName(),
								DBAccess.getCurrentLock(DBAccess.getFirmakey()));
			OperatiuneJurnal.insert(o);
			
			// Commit happens only when every step above succeeded; each catch below rolls back.
			DBAccess.commitClientTransaction();
			
			
			Messages.showSuccess(this, "Stergerea a fost efectuata cu succes!", "Stergere documente");
		}
		catch(SQLException ex)
		{
			// SQL errors are only printed after rollback, with no message to the user.
			DBAccess.rollbackClientTransaction();
			ex.printStackTrace();
		}
		catch(OperatiuneException e)
		{
			DBAccess.rollbackClientTransaction();
			e.printStackTrace();
			Messages.showError(this, e.getMessage(), "Eroare");
		}
		catch(Exception e)
		{
			DBAccess.rollbackClientTransaction();
			e.printStackTrace();
			new JDialogError(null, e).setVisible(true);
		}
		finally
		{
			deleting = false;
		}
		// The view is re-synced whether the deletion succeeded, failed or rolled back.
		tableModel.syncData();
		tablePanel.resetToFirstPage();
		
		showResults(tableModel.getRowCount() > 0);
	}
	
	/**
	 * Single-line cell renderer that turns the text red when the table reports the row as
	 * cancelled.
	 */
	public class ColoredCellLabel extends CellLabel
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			CellLabel cl = (CellLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if(JDialogAnulareEditareStergereAchizitii.this.table.isAnulat(row))
			{
				cl.setForeground(highlightColor);
			}
			return cl;
		}
	}
	
	/**
	 * Multi-line renderer for the supplier column, coloured the same way through the text pane's
	 * "selected" style.
	 */
	public class ColoredMultiLineCellRenderer extends MultiLineCellRenderer
	{
		public ColoredMultiLineCellRenderer(SBJTable t)
		{
			super(t);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c)
		{
			JTextPane mcr = (JTextPane)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
			if(JDialogAnulareEditareStergereAchizitii.this.table.isAnulat(r))
			{
				// Changes the shared "selected" style object and applies it as paragraph
				// attributes.
				Style style = mcr.getStyle("selected");
				StyleConstants.setForeground(style, highlightColor);
				mcr.getStyledDocument().setParagraphAttributes(0,0,style, true);
			}
			return mcr;
		}
	}
	
	/**
	 * Toggles between the table with its documents panel and the no-results panel.
	 */
	public void showResults(boolean areResults)
	{
		if(areResults)
		{
			tablePanel.setVisible(true);
			documentsPanel.setVisible(true);
			noResultsPanel.setVisible(false);
		}
		else
		{
			tablePanel.setVisible(false);
			documentsPanel.setVisible(false);
			noResultsPanel.setVisible(true);
		}
	}
	
	/**
	 * Returns the inner form panel, not the scroll pane installed as the dialog's content pane.
	 */
	public Container getTabContentPane()
	{
		return contentPanel;
	}
	
	/**
	 * Gives outside code access to the exit button.
	 */
	public JButton getButtonIesire()
	{
		return exitButton;
	}
	
}
