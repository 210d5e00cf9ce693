/*
 * Dialog that lists transfer notes (documents of type 'BT') with their summed quantity and value,
 * filtered by date range, giving and receiving warehouse, and, on the advanced tab, product and
 * document number. The constructor needs initComponents to build the panels and tabs first;
 * setPagingModel then adds the date pickers, the results panel, the table and the listeners, and
 * finally calls refresh. buildQuery returns the SQL and stores its positional parameters in
 * queryParams as a side effect, and getQueryResult runs that pair and feeds the rows into the
 * paging model. The table writes edits of the observations column straight back to the database
 * and its cached record, and a button column opens a print preview of the note on that row.
 * showResults switches between the results panel and the no-results panel.
 */
package norsatro.frames.reports;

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

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.beans.BonTransfer;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelBonTransfer;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogRaportBonuriTransfer extends JDialogRaport {

	/**
	 * HTML note appended to messageLabel by showResults when the loaded page model reports
	 * cancelled notes; SUSPENDED_NOTE_HTML is the matching note for suspended ones, and both may
	 * appear together.
	 */
	public static final String CANCELLED_NOTE_HTML = "<div style=\"font-family:Verdana;font-size:10;color:#FF0000\" align=\"left\">* Bonuri de transfer anulate (nu sunt luate in calcul la total)</div>";
	public static final String SUSPENDED_NOTE_HTML = "<div style=\"font-family:Verdana;font-size:10;color:#707070\" align=\"center\">* Bonuri de transfer suspendate (nu sunt luate in calcul la total)</div>";
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton filterButton;
	private javax.swing.JButton exitButton6;
	private javax.swing.JButton resetButton3;
	private javax.swing.JPanel warehousePanel;
	private javax.swing.JLabel numberLabel;
	private javax.swing.JLabel serieLabel;
	private javax.swing.JPanel advancedDatePanel;
	private javax.swing.JPanel advancedPanel;
	private javax.swing.JPanel startDatePanel;
	/**
	 * Despite its name, this panel holds the simple tab's start date picker, placed on the "De la
	 * data" row.
	 */
	private javax.swing.JPanel simplePredatorPanel;
	private javax.swing.JPanel endDatePanel;
	/**
	 * Despite its name, this panel holds the simple tab's end date picker, placed on the "Pana la
	 * data" row.
	 */
	private javax.swing.JPanel simplePrimitorPanel;
	private javax.swing.JPanel simplePanel;
	private javax.swing.JPanel simpleSearchPanel;
	private javax.swing.JPanel advancedGridPanel;
	private javax.swing.JPanel advancedFieldsPanel;
	/**
	 * Its text document is later given to advancedPredatorField, so buildQuery reads only this
	 * field and still sees text typed on either tab; simplePrimitorField is shared the same way.
	 */
	private norsatro.swingutils.autosuggesters.SBACPanel simplePredatorField;
	private norsatro.swingutils.autosuggesters.SBACPanel simplePrimitorField;
	private norsatro.swingutils.autosuggesters.SBACPanel advancedPredatorField;
	private norsatro.swingutils.autosuggesters.SBACPanel advancedPrimitorField;
	private javax.swing.JTabbedPane searchTabs;
	private javax.swing.JButton exportButton;
	private javax.swing.JComboBox serieCombo;
	private javax.swing.JLabel productLabel;
	private javax.swing.JLabel startDateLabel;
	private javax.swing.JLabel fromDateLabel;
	private javax.swing.JLabel endDateLabel;
	private javax.swing.JLabel toDateLabel;
	private javax.swing.JLabel advancedPredatorLabel;
	private javax.swing.JLabel simplePredatorLabel;
	private javax.swing.JLabel advancedPrimitorLabel;
	private javax.swing.JLabel simplePrimitorLabel;
	private javax.swing.JTextField productField;
	private javax.swing.JTextField numberField;

	/**
	 * The superclass receives no owner; the parent is kept in ownerWindow and used only to
	 * position the dialog, and a null parent centres it on the screen.
	 */
	public JDialogRaportBonuriTransfer(Window parent, boolean modal) {
		super(null, modal);

		this.ownerWindow = parent;
		// Must run before setPagingModel, which adds date pickers and the results panel into
		// panels and tabs created by initComponents.
		initComponents();
		setJBSearchButton(filterButton);
		setPagingModel(new PagingModelBonTransfer());
		noResultsPanel.setLabel("Nu exista nici un document care sa corespunda criteriilor de cautare!");

		// The export button is created in initComponents but shown in the paging bar, not in the
		// button panel.
		topPagingPanel.add(exportButton);
		setLocationRelativeTo(parent);
	}

	/**
	 * Builds the date pickers, places the results and no-results panels, wraps the content in a
	 * scroll pane, creates the table and its listeners, and finally calls refresh; every panel it
	 * fills must already exist from initComponents.
	 */
	public void setPagingModel(PagingModel pm) {
		this.pagingModel = pm;

		GregorianCalendar gcs = new GregorianCalendar();

		Date ds = Common.getActivityDate("BT");
		gcs.setTime(ds);
		// The default start is the first day of the month of the BT activity date: an activity
		// date on day 17 becomes day 1 of the same month and year, while the end date defaults to
		// now.
		gcs.set(Calendar.DAY_OF_MONTH, 1);

		startDatePicker = new SBDatePicker(gcs.getTime());
		defaultStartDate = gcs.getTime();
		endDatePicker = new SBDatePicker(new Date());

		startDatePanel.add(startDatePicker);
		endDatePanel.add(endDatePicker);

		defaultStartDate = gcs.getTime();

		// The simple tab gets its own pickers with the same defaults. buildQuery reads them when
		// the simple tab is selected.
		startDatePickerSimple = new SBDatePicker(gcs.getTime());
		endDatePickerSimple = new SBDatePicker(new Date());

		simplePredatorPanel.add(startDatePickerSimple);
		simplePrimitorPanel.add(endDatePickerSimple);

		// Tab index 0 is the simple search and index 1 the advanced one, matching the order in
		// which initComponents adds them; buildQuery depends on the same index 0.
		searchTabs.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
		searchTabs.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));

		// The superclass works through exitButton and resetButton, so they are pointed at the
		// buttons created in initComponents.
		exitButton = exitButton6;
		resetButton = resetButton3;

		java.awt.GridBagConstraints gridBagConstraints;

		// Results sit in row 2 below the button panel (row 1) with a large vertical weight, so
		// they take almost all extra height, while the no-results panel in row 3 gets only a small
		// share.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 10;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(resultsPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		noResultsPanel = new JPanelNoResults();
		getContentPane().add(noResultsPanel, gridBagConstraints);

		// The filled content pane is moved inside a scroll pane that becomes the new content pane,
		// so a small window scrolls instead of squeezing the form; each wheel step moves 30
		// pixels.
		JPanel main = (JPanel) getContentPane();
		JScrollPane mainJsp = new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setContentPane(mainJsp);

		// initTable must run before the header renderers are installed below, since it creates the
		// table they attach to.
		initTable();
		// Shared by the page-size field (on Enter) and the apply button: it stores the new size as
		// the user preference, resizes the paging model and recomputes the page count and
		// navigation buttons.
		ActionListener pageNumberListener = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				// A size of 0 is ignored, leaving the current page size and controls as they were.
				if (Integer.parseInt(pageSizeField.getText()) == 0) {
					return;
				}

				int ps;

				try {
					ps = Integer.parseInt(pageSizeField.getText());
					Common.setRezPePagina(ps);
				} catch (NumberFormatException ex) {
					return;
				}

				// pm is the parameter captured by this listener, the same object stored in
				// pagingModel above.
				pm.setPageSize(ps);

				// For example 120 records at a size of 50 give 3 pages, so both buttons are
				// enabled; at a size of 200 there is 1 page and both are disabled.
				pageCount = pm.getPageCount();
				pageCountLabel.setText(pageCount.toString());

				if (pm.getPageCount() <= 1) {
					nextButton.setEnabled(false);
					prevButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
					prevButton.setEnabled(true);
				}

				if (pm.getPageCount() > 1) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}

				updatePagingControls();
			}
		};
		pageSizeField.addActionListener(pageNumberListener);
		applyButton.addActionListener(pageNumberListener);

		sortRenderer = new SortButtonRenderer();
		table.getTableHeader().setDefaultRenderer(sortRenderer);
		// A per-column sort renderer goes on every column except the last, the one updateSummary
		// fills with preview buttons; the default renderer set just above still covers the header
		// as a whole.
		for (int i = 0; i < table.getColumnCount() - 1; i++) {
			table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
		}
		// Clicks on the header are routed to HeaderListener, which uses the same renderer instance
		// that draws the columns.
		headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
		table.getTableHeader().addMouseListener(headerListener);
		refresh();

		// the advanced tab fields share their text with the simple tab fields
		advancedPredatorField.setDocument(simplePredatorField.getDocument());
		advancedPredatorField.init();

		advancedPrimitorField.setDocument(simplePrimitorField.getDocument());
		advancedPrimitorField.init();
	}

	@Override
	protected void getQueryResult() {
		ResultSet rset = null;

		try {
			sqlQuery = buildQuery();
			rset = DBAccess.queryRowsWithParams(sqlQuery, queryParams);
			pagingModel.resultSet = rset;
			pagingModel.loadRecords();
			rset.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Puts the message panel, header and table into tablePanel and wires the previous and next
	 * buttons to the paging model, starting on the first page.
	 */
	private void buildLayout() {
		tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.Y_AXIS));

		// The page size defaults to 50 and is replaced by the stored preference only when that is
		// positive: a stored 0 keeps 50, a stored 20 gives 20 and shows "20" in the field.
		pagingModel.setPageSize(50);
		int r = Common.getRezPerPagina();

		if (r > 0) {
			pagingModel.setPageSize(r);
			pageSizeField.setText(r + "");
		}

		table.setModel(pagingModel);

		tablePanel.add(messagePanel);
		tablePanel.add(table.getTableHeader());
		tablePanel.add(table);

		pageCount = pagingModel.getPageCount();
		pageCountLabel.setText(pageCount.toString());
		// The model counts pages from offset 0, so the label shows offset + 1: offset 0 is page 1.
		currentPage = pagingModel.getPageOffset() + 1;
		spareLabel.setText(currentPage.toString());

		// At the first page there is nothing before it, so previous starts disabled; next is
		// disabled too when everything fits on one page.
		prevButton.setEnabled(false);
		if (pagingModel.getPageCount() <= 1) {
			nextButton.setEnabled(false);
		}

		prevButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				pagingModel.previousPage();
				currentPage = pagingModel.getPageOffset() + 1;
				spareLabel.setText(currentPage.toString());

				// Going back to offset 0 disables previous; next is re-enabled because a later
				// page always exists after stepping back.
				if (pagingModel.getPageOffset() == 0) {
					prevButton.setEnabled(false);
				}

				nextButton.setEnabled(true);
			}
		});

		nextButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent ae) {
				pagingModel.nextPage();
				currentPage = pagingModel.getPageOffset() + 1;
				spareLabel.setText(currentPage.toString());

				// With 3 pages the offsets are 0, 1 and 2, so moving from offset 1 to 2 reaches
				// count - 1 and disables next.
				if (pagingModel.getPageOffset() == pagingModel.getPageCount() - 1) {
					nextButton.setEnabled(false);
				}

				prevButton.setEnabled(true);
			}
		});
	}

	@Override
	public String buildQuery() {

		String lquery = "";

		// Index 0 is the simple tab, which uses its own date pickers and ignores the product and
		// number filters.
		boolean simpleSearch = (searchTabs.getSelectedIndex() == 0);

		String dataInceput;
		String dataSfarsit;

		try {
			if (simpleSearch) {
				dataInceput = Common.isoDateFormat.format(startDatePickerSimple.getDate());
				dataSfarsit = Common.isoDateFormat.format(endDatePickerSimple.getDate());
			} else {
				dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
				dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
			}
		} catch (Exception e) {
			dataInceput = "";
			dataSfarsit = "";
		}

		Vector<Object> params = new Vector<Object>();
		params.add(dataInceput);
		params.add(dataSfarsit);

		String wherePredator = "";
		Gestiune gestiunePred;

		// The warehouse is found by its exact name; text that matches no warehouse, or empty text,
		// adds no condition, so it does not narrow the results.
		gestiunePred = Gestiune.findByDenumire(simplePredatorField.getText());
		int gestiunePredId = -1;

		if (gestiunePred != null) {
			gestiunePredId = gestiunePred.getId();
			wherePredator = "AND predator_id = ? ";
			params.add(new Integer(gestiunePredId));
		}

		String wherePrimitor = "";
		Gestiune gestiunePrim;

		gestiunePrim = Gestiune.findByDenumire(simplePrimitorField.getText());
		int gestiunePrimId = -1;

		if (gestiunePrim != null) {
			gestiunePrimId = gestiunePrim.getId();
			wherePrimitor = "AND primitor_id = ? ";
			params.add(new Integer(gestiunePrimId));
		}

		String wProdus = "";
		String denProdus = productField.getText();
		// Product and number filters apply only on the advanced tab; their text is wrapped in % on
		// both sides, so "sur" becomes "%sur%" and matches any name or number containing it.
		if (denProdus.length() != 0 && simpleSearch == false) {
			// Tested in a subquery, so the sums still cover every line of a matching note.
			wProdus = "AND t.tranzactie_id IN (SELECT td2.tranzactie_id FROM tranzactii_detalii AS td2 "
					+ "INNER JOIN articole AS a2 ON(a2.articol_id = td2.articol_id) WHERE a2.denumire like ?) ";
			params.add("%" + denProdus + "%");
		}

		String wSerie = "";
		Object s = serieCombo.getSelectedItem();
		// The first combo entry is the plain string "Toate", not a Serie, so choosing it adds no
		// series condition.
		if (s instanceof Serie) {
			wSerie = "AND s.serie = ? ";
			params.add(((Serie) s).getSerie());
		}

		String wNumar = "";
		String numar = numberField.getText();
		if (numar.length() != 0 && simpleSearch == false) {
			wNumar = "AND t.nr_doc like ? ";
			params.add("%" + numar + "%");
		}

		// the conditions follow the order in which their parameters were added
		lquery = "SELECT t.data AS data, s.serie AS serie, t.nr_doc AS nr_doc,"
				+ " ifnull(t.observatii, '') AS observatii,"
				+ " gpred.denumire AS predator, gprim.denumire AS primitor,"
				+ " ifnull(gpred.gestiune_id, -1) AS predator_id,"
				+ "ifnull(gprim.gestiune_id, -1) AS primitor_id,"
				+ "SUM(tdr.cantitate) AS cantitate,"
				+ " SUM(tdr.cantitate * tdr.pret_intrare) AS valoare, "
				+ "t.precizie AS precizie, t.status AS status,"
				+ " t.tranzactie_id AS id "
				+ "FROM tranzactii AS t "
				+ "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) "
				+ "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "
				+ "INNER JOIN serii as s ON(s.serie_id = t.serie_id) "
				+ "LEFT JOIN  (SELECT t.serie_id, t.nr_doc, gpred.denumire, t.predator_gestiune_id as gestiune_id  "
				+ "FROM tranzactii AS t  "
				+ "INNER JOIN gestiuni as gpred ON(gpred.gestiune_id = t.predator_gestiune_id)   "
				+ "WHERE  t.tip_doc = 'BT' "
				+ "\t AND t.tip_operatie='O'  ) as gpred"
				+ " ON(gpred.serie_id = t.serie_id AND gpred.nr_doc = t.nr_doc) "
				+ "INNER JOIN gestiuni as gprim ON(gprim.gestiune_id = t.primitor_gestiune_id) "
				+ "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) "
				+ "WHERE  t.tip_doc = 'BT' "
				+ "AND t.data BETWEEN ? AND ? "
				+ wherePredator + wherePrimitor + wProdus + wSerie + wNumar
				+ "GROUP BY t.tranzactie_id order by t.tranzactie_id desc ";

		queryParams = params.toArray();

		return lquery;
	}

	/**
	 * Table whose observations column is edited with a multi-line editor that saves each finished
	 * edit to the database.
	 */
	public class RaportBTTable extends RaportTable {

		public RaportBTTable() {
			super();
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			final MultiLineCellEditor mle = new MultiLineCellEditor(JDialogRaportBonuriTransfer.this.table);
			mle.addCellEditorListener(new javax.swing.event.CellEditorListener() {

				@Override
				public void editingStopped(ChangeEvent e) {
					System.out.println("source: " + e.getSource());
					MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();

					// The row is mapped to a transaction id through the BT paging model, which the
					// constructor installs; another model type would make this cast fail.
					int tranzactieBTId = ((PagingModelBonTransfer) pagingModel).getId(mle.getRow());
					System.out.println("bon transfer id" + tranzactieBTId);

					// The new text and id are bound as parameters of the update; if it fails the
					// trace is printed and the cached record is left unchanged, so the table keeps
					// showing the old value.
					try {
						DBAccess.fetchUidWithParams(
								"update tranzactii set observatii = ?"
								+ " where tranzactie_id = ?",
								new Object[]{mle.getCellEditorValue().toString(),
									tranzactieBTId});
					} catch (SQLException ex) {
						ex.printStackTrace();
						return;
					}

					// The cached record is updated through its real index so the table shows the
					// new text without running the query again.
					pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(pagingModel.getColumnIndex("Observatii"), mle.getCellEditorValue().toString());
					pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());
				}

				@Override
				public void editingCanceled(ChangeEvent e) {
				}

			});

			if (column == pagingModel.editableColumn) {
				return mle;
			}
			return super.getCellEditor(row, column);
		}
	}

	/**
	 * Creates the report table and fills the series combo with "Toate" followed by every transfer
	 * series from Common.getSeries('t').
	 */
	@Override
	protected void initTable() {
		table = new RaportBTTable();
		Serie[] serii = Common.getSeries('t');

		Object[] strSerii = new Object[serii.length + 1];

		// the first entry selects all series
		int slimit = serii.length + 1;
		// The array is one longer than the series list: with 2 series, index 0 holds "Toate" and
		// indexes 1 and 2 hold series 0 and 1.
		for (int k = 0; k < slimit; k++) {
			if (k == 0) {
				strSerii[k] = "Toate";
			} else {
				strSerii[k] = serii[k - 1];
			}
		}
		serieCombo.setModel(new javax.swing.DefaultComboBoxModel(strSerii));
	}

	@Override
	public void updateSummary() {
		new ButtonColumnVizualizareBT(table, pagingModel.getColumnCount() - 1,
				"", new ImageIcon("./images/buttons/preview.gif"));
	}

	/**
	 * Button column that opens the print preview of the transfer note on the clicked row.
	 */
	public class ButtonColumnVizualizareBT extends ButtonColumn {

		public ButtonColumnVizualizareBT(SBJTable table, int column, String text,
				ImageIcon icon) {
			super(table, column, text, icon);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Editing is stopped first so the selected row reflects the click before its values
			// are read.
			fireEditingStopped();
			int row = table.getSelectedRow();

			PagingModel pm = (PagingModel) table.getModel();
			// The series and document number are read from model columns 2 and 3 and used to find
			// the note's transaction by series id, number and type "BT", taking the first match.
			Object serie = pm.getValueAt(row, 2);
			Object nrDoc = pm.getValueAt(row, 3);
			Tranzactie t;

			try {
				t = Tranzactie.findBySerieIdNrDoc(
						Common.getSerieId('t', serie.toString()),
						nrDoc.toString(), "BT").get(0);
				BonTransfer bt;
				ReportGenerator r;
				try {
					// A note that loads as null throws inside the inner try, so it is printed and
					// no preview opens; database lookup errors are caught by the outer try.
					if ((bt = BonTransfer.load(t.getSerieId(),
							t.getNrDoc(), serie.toString())) != null) {
						r = new ReportGenerator(bt);
					} else {
						throw new Exception("Documentul nu a fost introdus!");
					}
					r.showDocumentStocPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	public void showResults(boolean areResults) {
		if (areResults) {
			messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
			resultsPanel.setVisible(true);
			noResultsPanel.setVisible(false);
			String text = "";

			if (pagingModel.hasCancelled()) {
				text += CANCELLED_NOTE_HTML;
			}
			if (pagingModel.hasSuspended()) {
				text += SUSPENDED_NOTE_HTML;
			}

			if (text.isEmpty()) {
				messageLabel.setVisible(false);
			} else {
				messageLabel.setText("<html>" + text + "</html>");
				messageLabel.setVisible(true);
			}

		} else {
			resultsPanel.setVisible(false);
			noResultsPanel.setVisible(true);
		}
	}

	/**
	 * Builds all components and the search tabs; the table is created later in initTable.
	 */
	private void initComponents() {
		exportButton = new javax.swing.JButton();
		buttonPanel = new javax.swing.JPanel();
		filterButton = new javax.swing.JButton();
		resetButton3 = new javax.swing.JButton();
		exitButton6 = new javax.swing.JButton();
		searchTabs = new javax.swing.JTabbedPane();
		simpleSearchPanel = new javax.swing.JPanel();
		simplePanel = new javax.swing.JPanel();
		fromDateLabel = new javax.swing.JLabel();
		toDateLabel = new javax.swing.JLabel();
		simplePrimitorPanel = new javax.swing.JPanel();
		simplePredatorPanel = new javax.swing.JPanel();
		simplePredatorLabel = new javax.swing.JLabel();
		simplePrimitorLabel = new javax.swing.JLabel();
		// Each warehouse field suggests names from the gestiuni table, shows denumire, keys on
		// gestiune_id and adds the extra clause " and tip==2 order by rowid desc" to its lookup.
		simplePrimitorField = new norsatro.swingutils.autosuggesters.SBACPanel(
				"gestiuni", "denumire", "gestiune_id",
				" and tip==2 order by rowid desc");
		simplePredatorField = new norsatro.swingutils.autosuggesters.SBACPanel(
				"gestiuni", "denumire", "gestiune_id",
				" and tip==2 order by rowid desc ");
		advancedPanel = new javax.swing.JPanel();
		advancedGridPanel = new javax.swing.JPanel();
		advancedDatePanel = new javax.swing.JPanel();
		startDateLabel = new javax.swing.JLabel();
		startDatePanel = new javax.swing.JPanel();
		endDateLabel = new javax.swing.JLabel();
		endDatePanel = new javax.swing.JPanel();
		warehousePanel = new javax.swing.JPanel();
		advancedPrimitorLabel = new javax.swing.JLabel();
		advancedPrimitorField = new norsatro.swingutils.autosuggesters.SBACPanel(
				"gestiuni", "denumire", "gestiune_id",
				" and tip==2 order by rowid desc ");
		advancedPredatorLabel = new javax.swing.JLabel();
		advancedPredatorField = new norsatro.swingutils.autosuggesters.SBACPanel(
				"gestiuni", "denumire", "gestiune_id",
				" and tip==2 order by rowid desc ");
		advancedFieldsPanel = new javax.swing.JPanel();
		numberLabel = new javax.swing.JLabel();
		numberField = new javax.swing.JTextField();
		serieLabel = new javax.swing.JLabel();
		serieCombo = new javax.swing.JComboBox();
		productLabel = new javax.swing.JLabel();
		// The product field suggests article names from the articole table keyed on articol_id;
		// buildQuery reads only its text.
		productField = new SBAutoSuggesterJTextField("articole", "denumire", "articol_id");

		exportButton.setText("Export Excel");
		exportButton.setIcon(new javax.swing.ImageIcon("./images/buttons/excel.gif"));
		exportButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exportExcel(evt);
			}
		});

		// Closing the window disposes the dialog instead of hiding it, the same effect as the exit
		// button.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Raport Bonuri Transfer");
		getContentPane().setLayout(new java.awt.GridBagLayout());

		filterButton.setText("Filtreaza");
		filterButton.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif"));
		filterButton.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				filter(evt);
			}
		});

		buttonPanel.add(filterButton);

		resetButton3.setText("Reseteaza filtru");
		resetButton3.setIcon(new javax.swing.ImageIcon("./images/buttons/document_plain.png"));
		resetButton3.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				resetFilter(evt);
			}
		});

		buttonPanel.add(resetButton3);

		exitButton6.setText("Iesire");
		exitButton6.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
		exitButton6.addActionListener(new java.awt.event.ActionListener() {

			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exit(evt);
			}
		});

		buttonPanel.add(exitButton6);

		java.awt.GridBagConstraints gridBagConstraints;
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(buttonPanel, gridBagConstraints);

		// Simple tab: the warehouse labels occupy rows 0 and 1 and the date labels rows 2 and 3 in
		// column 0, with their inputs in column 1.
		simplePanel.setLayout(new java.awt.GridBagLayout());

		simpleSearchPanel.setLayout(new java.awt.GridBagLayout());

		fromDateLabel.setText("De la data");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(fromDateLabel, gridBagConstraints);

		toDateLabel.setText("Pana la data");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(toDateLabel, gridBagConstraints);

		simplePrimitorPanel.setPreferredSize(new java.awt.Dimension(180, 20));
		simplePrimitorPanel.setLayout(new javax.swing.BoxLayout(simplePrimitorPanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(simplePrimitorPanel, gridBagConstraints);

		simplePredatorPanel.setMinimumSize(new java.awt.Dimension(80, 20));
		simplePredatorPanel.setPreferredSize(new java.awt.Dimension(180, 20));
		simplePredatorPanel.setLayout(new javax.swing.BoxLayout(simplePredatorPanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(simplePredatorPanel, gridBagConstraints);

		simplePredatorLabel.setText("Gestiune predatoare");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(simplePredatorLabel, gridBagConstraints);

		simplePrimitorLabel.setText("Gestiune primitoare");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(simplePrimitorLabel, gridBagConstraints);

		simplePrimitorField.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(simplePrimitorField, gridBagConstraints);

		// No gridx or gridy is set here, so the grid bag places this field at its relative default
		// position.
		simplePredatorField.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		simpleSearchPanel.add(simplePredatorField, gridBagConstraints);

		simplePanel.add(simpleSearchPanel, new java.awt.GridBagConstraints());

		searchTabs.addTab("Cautare simpla", simplePanel);

		advancedPanel.setLayout(new java.awt.GridBagLayout());

		advancedGridPanel.setLayout(new java.awt.GridBagLayout());

		// Advanced tab: dates in the middle column, warehouses on the left and series, number and
		// product on the right of advancedGridPanel.
		advancedDatePanel.setLayout(new java.awt.GridBagLayout());

		startDateLabel.setText("Data inceput");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedDatePanel.add(startDateLabel, gridBagConstraints);

		startDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
		startDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
		startDatePanel.setLayout(new javax.swing.BoxLayout(startDatePanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedDatePanel.add(startDatePanel, gridBagConstraints);

		endDateLabel.setText("Data sfarsit");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedDatePanel.add(endDateLabel, gridBagConstraints);

		endDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
		endDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
		endDatePanel.setLayout(new javax.swing.BoxLayout(endDatePanel, javax.swing.BoxLayout.LINE_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedDatePanel.add(endDatePanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedGridPanel.add(advancedDatePanel, gridBagConstraints);

		warehousePanel.setLayout(new java.awt.GridBagLayout());

		advancedPrimitorLabel.setText("Gestiune primitoare");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		warehousePanel.add(advancedPrimitorLabel, gridBagConstraints);

		advancedPrimitorField.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		warehousePanel.add(advancedPrimitorField, gridBagConstraints);

		advancedPredatorLabel.setText("Gestiune predatoare");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		warehousePanel.add(advancedPredatorLabel, gridBagConstraints);

		advancedPredatorField.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		warehousePanel.add(advancedPredatorField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedGridPanel.add(warehousePanel, gridBagConstraints);

		advancedFieldsPanel.setLayout(new java.awt.GridBagLayout());

		numberLabel.setText("Numar:");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedFieldsPanel.add(numberLabel, gridBagConstraints);

		numberField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
		numberField.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedFieldsPanel.add(numberField, gridBagConstraints);

		serieLabel.setText("Serie");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedFieldsPanel.add(serieLabel, gridBagConstraints);

		serieCombo.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedFieldsPanel.add(serieCombo, gridBagConstraints);

		productLabel.setText("Contine Produsul");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedFieldsPanel.add(productLabel, gridBagConstraints);

		productField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
		productField.setPreferredSize(new java.awt.Dimension(180, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedFieldsPanel.add(productField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		advancedGridPanel.add(advancedFieldsPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		advancedPanel.add(advancedGridPanel, gridBagConstraints);

		searchTabs.addTab("Cautare avansata", advancedPanel);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
		getContentPane().add(searchTabs, gridBagConstraints);

		// pack sizes the dialog to this initial content; setPagingModel later adds the results and
		// swaps in a scroll pane.
		pack();
	}

	/**
	 * Clears the inputs of both tabs; because the warehouse fields share documents, clearing
	 * either tab also empties the other tab's warehouse text.
	 */
	private void resetFilter(java.awt.event.ActionEvent evt) {
		Common.clearPanel(simplePanel);
		Common.clearPanel(advancedPanel);

		// Focus passes through the receiving warehouse field and ends on the reset button.
		simplePrimitorField.requestFocus();
		resetButton.requestFocus();
	}

	/**
	 * The export title always uses the advanced tab's pickers, formatted dd-MM-yyyy, so day 1 of
	 * month 3 shows as "01-03-" followed by the four-digit year.
	 */
	private void exportExcel(java.awt.event.ActionEvent evt) {
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String perioada = df.format(startDatePicker.getDate()).toString() + " - "
				+ df.format(endDatePicker.getDate()).toString();
		exportToExcel("Raport bonuri transfer " + perioada);
	}

	private void exit(java.awt.event.ActionEvent evt) {
		dispose();
	}

	/**
	 * The filter button just reruns refresh with the current inputs.
	 */
	private void filter(java.awt.event.ActionEvent evt) {
		refresh();
	}

	/**
	 * Opens the dialog on its own as a modal window without a parent, created on the Swing event
	 * thread.
	 */
	public static void main(String[] args) {
		java.awt.EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				new JDialogRaportBonuriTransfer(null, true).setVisible(true);
			}
		});
	}
}
