/*
 * Shows "BC" consumption notes in a paged, sortable table, filtered through one of two search
 * tabs. The constructor builds the panels, date pickers, paging model, table and sortable header
 * in that order, then loads the first page. buildQuery turns the selected tab into SQL and also
 * fills the shared queryParams field as a side effect, so it has to run before the rows are read;
 * getQueryResult does exactly that and hands the rows to the paging model. Editing a row's notes
 * cell writes the text to the database and into the cached record. The last column holds a preview
 * button for each row.
 */
package norsatro.frames.reports;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.beans.BonConsum;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.pm.PagingModelBonTransfer;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Report dialog listing consumption notes ("BC" transactions), built like the transfer-note
 * report: a simple and an advanced search tab, paging, inline editing of the notes column and a
 * preview button per row. The rows use the transfer-note model: "Predator" is the gestiune the
 * goods leave and "Primitor" the employee who receives them (swapped for a return).
 */
public class JDialogRaportBonuriConsum extends JDialogRaport {

	/**
	 * Added to the message label by showResults whenever the paging model reports a cancelled
	 * note.
	 */
	public static final String CANCELLED_NOTE_HTML = "<div style=\"font-family:Verdana;font-size:10;color:#FF0000\" align=\"left\">* Bonuri de consum anulate (nu sunt luate in calcul la total)</div>";
	/**
	 * The grey counterpart for suspended notes; when both apply, the two blocks are joined,
	 * cancelled first.
	 */
	public static final String SUSPENDED_NOTE_HTML = "<div style=\"font-family:Verdana;font-size:10;color:#707070\" align=\"center\">* Bonuri de consum suspendate (nu sunt luate in calcul la total)</div>";

	/**
	 * Tab index 0 is the simple search and 1 the advanced one; buildQuery and the export action
	 * both go by this index.
	 */
	private JTabbedPane searchTabs;
	private JPanel simplePanel, advancedPanel;
	private JPanel simpleStartPanel, simpleEndPanel, startDatePanel, endDatePanel;
	/**
	 * Each advanced field is given its simple twin's document in the constructor, so the two
	 * always hold the same text.
	 */
	private SBACPanel simpleGestiuneField, advancedGestiuneField, simpleAngajatField, advancedAngajatField;
	private JComboBox serieCombo;
	private JTextField numberField;
	private SBAutoSuggesterJTextField productField;
	private JButton filterButton, resetButtonBC, exitButtonBC, exportButton;

	/**
	 * A null owner goes to the superclass, and the given parent is kept in ownerWindow and used
	 * only for placing the dialog; the inherited search, exit and reset buttons are set to the
	 * ones buildLayout has just made.
	 */
	public JDialogRaportBonuriConsum(Window parent, boolean modal) {
		super(null, modal);
		this.ownerWindow = parent;
		buildLayout();
		setJBSearchButton(filterButton);
		exitButton = exitButtonBC;
		resetButton = resetButtonBC;

		// The default period starts on the first day of the month of the most recent BC document.
		GregorianCalendar gcs = new GregorianCalendar();
		// Example: if the latest BC activity falls on the 17th of a month, both start pickers show
		// the 1st of that month, while both end pickers show today.
		gcs.setTime(Common.getActivityDate("BC"));
		gcs.set(Calendar.DAY_OF_MONTH, 1);
		defaultStartDate = gcs.getTime();
		startDatePicker = new SBDatePicker(defaultStartDate);
		endDatePicker = new SBDatePicker(new Date());
		startDatePickerSimple = new SBDatePicker(defaultStartDate);
		endDatePickerSimple = new SBDatePicker(new Date());
		// The date panels were created empty by buildLayout, and the pickers can only be added
		// here, once the default start date is known.
		startDatePanel.add(startDatePicker);
		endDatePanel.add(endDatePicker);
		simpleStartPanel.add(startDatePickerSimple);
		simpleEndPanel.add(endDatePickerSimple);

		// The transfer-note paging model also serves consumption notes, since buildQuery names its
		// columns predator and primitor.
		this.pagingModel = new PagingModelBonTransfer();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weighty = 10;
		gbc.insets = new Insets(5, 5, 5, 5);
		// The results panel sits in grid row 2, below the button row (1) placed by buildLayout,
		// and takes most of the extra height (weighty 10 against 0.1).
		getContentPane().add(resultsPanel, gbc);
		// The constraints are cloned, so the no-results panel in row 3 gets its own copy rather
		// than changing the one the results panel already uses.
		gbc = (GridBagConstraints) gbc.clone();
		gbc.gridy = 3;
		gbc.weighty = 0.1;
		noResultsPanel = new JPanelNoResults();
		noResultsPanel.setLabel("Nu exista nici un document care sa corespunda criteriilor de cautare!");
		getContentPane().add(noResultsPanel, gbc);

		// Everything has to be added to the original content pane before this point, because
		// setContentPane swaps in the scroll pane and later getContentPane calls return that
		// instead.
		JPanel main = (JPanel) getContentPane();
		JScrollPane mainJsp = new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setContentPane(mainJsp);

		// initTable needs serieCombo, which buildLayout has already created.
		initTable();
		// The page-size field and the apply button share one listener, so pressing Enter in the
		// field and clicking apply act alike.
		ActionListener pageNumberListener = new PageNumberActionListener();
		pageSizeField.addActionListener(pageNumberListener);
		applyButton.addActionListener(pageNumberListener);

		sortRenderer = new SortButtonRenderer();
		table.getTableHeader().setDefaultRenderer(sortRenderer);
		// The loop stops one column short, so the last column (the preview buttons) keeps the
		// default header renderer.
		for (int i = 0; i < table.getColumnCount() - 1; i++) {
			table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
		}
		headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
		table.getTableHeader().addMouseListener(headerListener);
		// This first load runs before the advanced fields share documents, while every filter
		// field is still empty.
		refresh();

		// the advanced tab fields share their text with the simple tab fields
		advancedGestiuneField.setDocument(simpleGestiuneField.getDocument());
		advancedGestiuneField.init();
		advancedAngajatField.setDocument(simpleAngajatField.getDocument());
		advancedAngajatField.init();

		// The export button sits with the top paging controls rather than with the filter buttons.
		topPagingPanel.add(exportButton);
		setLocationRelativeTo(parent);
	}

	/**
	 * Any SQLException is only printed, which leaves the paging model with whatever it held
	 * before.
	 */
	@Override
	protected void getQueryResult() {
		try {
			sqlQuery = buildQuery();
			// The result set is closed straight after loadRecords, so the model has to copy the
			// rows out during that call.
			ResultSet rset = DBAccess.queryRowsWithParams(sqlQuery, queryParams);
			pagingModel.resultSet = rset;
			pagingModel.loadRecords();
			rset.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected String buildQuery() {
		// The choice of date pickers depends on the tab, but gestiune and angajat are always read
		// from the simple fields, since the advanced ones share their documents.
		boolean simpleSearch = searchTabs.getSelectedIndex() == 0;
		SBDatePicker start = simpleSearch ? startDatePickerSimple : startDatePicker;
		SBDatePicker end = simpleSearch ? endDatePickerSimple : endDatePicker;
		Vector<Object> params = new Vector<Object>();
		// The first two parameters are the dates for the BETWEEN; the others follow in the same
		// order as the clauses appended to where, which keeps each ? matched to its value.
		params.add(Common.isoDateFormat.format(start.getDate()));
		params.add(Common.isoDateFormat.format(end.getDate()));

		// The gestiune is the one the goods leave on a consumption (O) and the one they come back
		// to on a return (R); the employee is the other side.
		String where = "";
		// Text filters are trimmed and wrapped in %, so typing " Dep " matches any name containing
		// "Dep".
		if (!simpleGestiuneField.getText().trim().isEmpty()) {
			where += "AND g.denumire LIKE ? ";
			params.add("%" + simpleGestiuneField.getText().trim() + "%");
		}
		if (!simpleAngajatField.getText().trim().isEmpty()) {
			where += "AND ang.nume LIKE ? ";
			params.add("%" + simpleAngajatField.getText().trim() + "%");
		}
		// Index 0 of the combo is the String "Toate", so that choice fails the instanceof test and
		// adds no series filter.
		if (!simpleSearch && serieCombo.getSelectedItem() instanceof Serie) {
			where += "AND t.serie_id = ? ";
			// The series, number and product filters apply only on the advanced tab, even when
			// those fields hold text.
			params.add(((Serie) serieCombo.getSelectedItem()).getSerieId());
		}
		if (!simpleSearch && !numberField.getText().trim().isEmpty()) {
			where += "AND t.nr_doc LIKE ? ";
			params.add("%" + numberField.getText().trim() + "%");
		}
		if (!simpleSearch && !productField.getText().trim().isEmpty()) {
			// tested in a subquery, so the sums still cover every line of a matching note
			where += "AND t.tranzactie_id IN (SELECT tranzactie_id FROM tranzactii_detalii WHERE articol_denumire LIKE ?) ";
			params.add("%" + productField.getText().trim() + "%");
		}
		// Stored for getQueryResult, which passes these values alongside the SQL this method
		// returns.
		queryParams = params.toArray();

		// One row per note: GROUP BY t.tranzactie_id sums quantity, and quantity times entry
		// price, across all its real detail lines, newest note first; when the note has no linked
		// series row, its own serie text is shown instead.
		return "SELECT t.data AS data, ifnull(s.serie, t.serie) AS serie, t.nr_doc AS nr_doc, "
				+ "ifnull(t.observatii, '') AS observatii, "
				+ "CASE WHEN t.tip_operatie = 'R' THEN ifnull(ang.nume, '') ELSE ifnull(g.denumire, '') END AS predator, "
				+ "CASE WHEN t.tip_operatie = 'R' THEN ifnull(g.denumire, '') ELSE ifnull(ang.nume, '') END AS primitor, "
				+ "SUM(tdr.cantitate) AS cantitate, SUM(tdr.cantitate * tdr.pret_intrare) AS valoare, "
				+ "t.precizie AS precizie, t.status AS status, t.tranzactie_id AS id "
				+ "FROM tranzactii AS t "
				+ "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) "
				+ "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "
				+ "LEFT JOIN serii AS s ON(s.serie_id = t.serie_id) "
				+ "LEFT JOIN gestiuni AS g ON(g.gestiune_id = CASE WHEN t.tip_operatie = 'R' "
				+ "THEN t.primitor_gestiune_id ELSE t.predator_gestiune_id END) "
				+ "LEFT JOIN angajati AS ang ON(ang.angajat_id = t.angajat_id) "
				+ "WHERE t.tip_doc = 'BC' AND t.data BETWEEN ? AND ? " + where
				+ "GROUP BY t.tranzactie_id ORDER BY t.tranzactie_id DESC ";
	}

	/**
	 * Report table whose notes column saves the edited text into tranzactii.observatii.
	 */
	public class RaportBCTable extends RaportTable {

		/**
		 * Only the column the paging model marks as editable gets the multi-line editor; every
		 * other column falls through to the base table's editor.
		 */
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			if (column != pagingModel.editableColumn) {
				return super.getCellEditor(row, column);
			}
			// A fresh editor and listener are made on each call, so a listener never outlives its
			// own edit.
			final MultiLineCellEditor mle = new MultiLineCellEditor(JDialogRaportBonuriConsum.this.table);
			mle.addCellEditorListener(new CellEditorListener() {

				@Override
				public void editingStopped(ChangeEvent e) {
					// The database is updated first; if that fails the method returns and the
					// cached record keeps its old text.
					String text = mle.getCellEditorValue().toString();
					try {
						DBAccess.fetchUidWithParams("update tranzactii set observatii = ? where tranzactie_id = ?",
								new Object[]{text, pagingModel.getId(mle.getRow())});
					} catch (SQLException ex) {
						ex.printStackTrace();
						return;
					}
					// getRealRow converts the editor's row into the index of the records array,
					// which the view row alone does not give.
					pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(pagingModel.getColumnIndex("Observatii"), text);
					// Firing the update only for the edited row lets the table repaint that one
					// row with the saved text.
					pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());
				}

				// Cancelling leaves both the database and the record as they were.
				@Override
				public void editingCanceled(ChangeEvent e) {
				}
			});
			return mle;
		}
	}

	/**
	 * Besides making the table, fills the series combo with "Toate" followed by the series Common
	 * returns for the 'b' kind.
	 */
	@Override
	protected void initTable() {
		table = new RaportBCTable();
		Serie[] serii = Common.getSeries('b');
		// The array is one longer than the series so that "Toate" can sit at index 0, ahead of the
		// copied Serie objects.
		Object[] strSerii = new Object[serii.length + 1];
		strSerii[0] = "Toate";
		System.arraycopy(serii, 0, strSerii, 1, serii.length);
		serieCombo.setModel(new DefaultComboBoxModel(strSerii));
	}

	@Override
	public void updateSummary() {
		// Installs the preview button column on the last model column, the one the header loop in
		// the constructor skipped.
		new ButtonColumnVizualizareBC(table, pagingModel.getColumnCount() - 1, "", new ImageIcon("./images/buttons/preview.gif"));
	}

	/**
	 * Button column that opens a preview of the consumption note on the clicked row.
	 */
	public class ButtonColumnVizualizareBC extends ButtonColumn {

		public ButtonColumnVizualizareBC(SBJTable table, int column, String text, ImageIcon icon) {
			super(table, column, text, icon);
		}

		/**
		 * Opens the preview for the row selected in the table, looking it up by the paging model's
		 * id for that row.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			// Editing is stopped before the lookup, so the button cell is no longer in edit mode
			// when the preview opens.
			fireEditingStopped();
			try {
				Tranzactie t = Tranzactie.get(pagingModel.getId(table.getSelectedRow()));
				// The note is loaded by series id, number and series text; when load returns null,
				// no preview is shown.
				BonConsum bc = BonConsum.load(t.getSerieId(), t.getNrDoc(), t.getSerie());
				if (bc != null) {
					new ReportGenerator(bc).showDocumentStocPreview();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Switches between the results and no-results panels and, when there are rows, fills the
	 * message label with the notes for cancelled and suspended documents.
	 */
	@Override
	public void showResults(boolean areResults) {
		resultsPanel.setVisible(areResults);
		noResultsPanel.setVisible(!areResults);
		if (areResults) {
			messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
			// When there are neither cancelled nor suspended notes the text is empty and the label
			// is hidden.
			String text = (pagingModel.hasCancelled() ? CANCELLED_NOTE_HTML : "")
					+ (pagingModel.hasSuspended() ? SUSPENDED_NOTE_HTML : "");
			messageLabel.setText("<html>" + text + "</html>");
			messageLabel.setVisible(!text.isEmpty());
		}
	}

	/** Adds a label and its field on one row of a two-column grid. */
	private static void addRow(JPanel panel, int row, String label, JComponent field) {
		// Labels go in column 0, anchored top-left; fields go in column 1 and stretch
		// horizontally, starting from a preferred size of 180 by 20.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(5, 5, 5, 5);
		panel.add(new JLabel(label), gbc);
		gbc = (GridBagConstraints) gbc.clone();
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		field.setPreferredSize(new java.awt.Dimension(180, 20));
		panel.add(field, gbc);
	}

	/**
	 * A horizontal box that will hold a single date picker once the constructor adds it.
	 */
	private static JPanel datePanel() {
		JPanel p = new JPanel();
		p.setLayout(new BoxLayout(p, BoxLayout.LINE_AXIS));
		return p;
	}

	/**
	 * Builds the search tabs and the buttons; the table and the date pickers are added later.
	 */
	private void buildLayout() {
		// Closing the dialog disposes it, which the Iesire button also does.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Raport Bonuri Consum");
		getContentPane().setLayout(new GridBagLayout());

		// The two gestiune suggesters and the two angajat suggesters are built the same way; the
		// constructor later links each advanced one to its simple twin.
		simpleGestiuneField = new SBACPanel("gestiuni", "denumire", "gestiune_id", " order by rowid desc");
		advancedGestiuneField = new SBACPanel("gestiuni", "denumire", "gestiune_id", " order by rowid desc");
		simpleAngajatField = new SBACPanel("angajati", "nume", "angajat_id", " order by rowid desc");
		advancedAngajatField = new SBACPanel("angajati", "nume", "angajat_id", " order by rowid desc");
		simpleStartPanel = datePanel();
		simpleEndPanel = datePanel();
		startDatePanel = datePanel();
		endDatePanel = datePanel();
		serieCombo = new JComboBox();
		numberField = new JTextField();
		productField = new SBAutoSuggesterJTextField("articole", "denumire", "articol_id");

		// The simple tab stacks four label and field rows; the advanced tab places two such grids
		// side by side.
		simplePanel = new JPanel(new GridBagLayout());
		addRow(simplePanel, 0, "Gestiune", simpleGestiuneField);
		addRow(simplePanel, 1, "Angajat", simpleAngajatField);
		addRow(simplePanel, 2, "De la data", simpleStartPanel);
		addRow(simplePanel, 3, "Pana la data", simpleEndPanel);

		advancedPanel = new JPanel(new GridBagLayout());
		JPanel left = new JPanel(new GridBagLayout());
		addRow(left, 0, "Data inceput", startDatePanel);
		addRow(left, 1, "Data sfarsit", endDatePanel);
		addRow(left, 2, "Gestiune", advancedGestiuneField);
		addRow(left, 3, "Angajat", advancedAngajatField);
		JPanel right = new JPanel(new GridBagLayout());
		addRow(right, 0, "Serie", serieCombo);
		addRow(right, 1, "Numar:", numberField);
		addRow(right, 2, "Contine Produsul", productField);
		advancedPanel.add(left);
		advancedPanel.add(right);

		searchTabs = new JTabbedPane();
		searchTabs.addTab("Cautare simpla", new ImageIcon("./images/buttons/document_plain.png"), simplePanel);
		searchTabs.addTab("Cautare avansata", new ImageIcon("./images/buttons/documents.gif"), advancedPanel);
		// New constraints leave gridx and gridy at their relative defaults, so the tabs go in
		// ahead of the rows that get explicit indexes.
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.1;
		gbc.insets = new Insets(10, 10, 0, 10);
		getContentPane().add(searchTabs, gbc);

		filterButton = new JButton("Filtreaza", new ImageIcon("./images/buttons/preview.gif"));
		resetButtonBC = new JButton("Reseteaza filtru", new ImageIcon("./images/buttons/document_plain.png"));
		exitButtonBC = new JButton("Iesire", new ImageIcon("./images/buttons/arrow_left.gif"));
		exportButton = new JButton("Export Excel", new ImageIcon("./images/buttons/excel.gif"));
		// Filtreaza reloads using whichever tab is currently selected.
		filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				refresh();
			}
		});
		// Reset empties the fields of both tabs and moves the focus to the reset button.
		resetButtonBC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				Common.clearPanel(simplePanel);
				Common.clearPanel(advancedPanel);
				resetButton.requestFocus();
			}
		});
		exitButtonBC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dispose();
			}
		});
		// The exported file is named after the selected tab's period, with both dates written as
		// dd-MM-yyyy.
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean simple = searchTabs.getSelectedIndex() == 0;
				DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
				exportToExcel("Raport bonuri consum " + df.format((simple ? startDatePickerSimple : startDatePicker).getDate())
						+ " - " + df.format((simple ? endDatePickerSimple : endDatePicker).getDate()));
			}
		});
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(filterButton);
		buttonPanel.add(resetButtonBC);
		buttonPanel.add(exitButtonBC);
		// The button row goes in grid row 1, between the tabs and the results panel the
		// constructor adds in row 2.
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weighty = 0.1;
		getContentPane().add(buttonPanel, gbc);
		// pack runs before the constructor adds the pickers and result panels, so it sizes the
		// dialog from the tabs and buttons alone.
		pack();
	}

	/**
	 * Opens the dialog on the event thread, with no owner window.
	 */
	public static void main(String[] args) {
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				new JDialogRaportBonuriConsum(null, true).setVisible(true);
			}
		});
	}
}
