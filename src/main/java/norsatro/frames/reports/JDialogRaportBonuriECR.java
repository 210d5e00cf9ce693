/*
 * Shows fiscal receipts in a filterable, paged report dialog built on the JDialogRaport hooks.
 * buildQuery turns the type combo and the two date pickers into one SQLite query with a row per
 * receipt. getQueryResult counts that query's rows and then loads them into the PagingModelBonECR.
 * showResults switches between the results and no-results panels and adds legend notes for
 * cancelled or suspended receipts. initTable creates the date pickers that buildQuery and
 * exportReport read, and applyFilter copies the checkbox state into the model before each refresh.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Factura;
import norsatro.frames.reports.pm.PagingModelBonECR;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;

public class JDialogRaportBonuriECR extends JDialogRaport {
	/**
	 * HTML fragment that showResults appends to messageLabel when pagingModel.hasCancelled() is
	 * true; suspendedNote below is appended after it when hasSuspended() is true.
	 */
	public static final String cancelledNote = "<div style=\"font-family:Verdana;font-size:10;color:#FF0000\" align=\"left\">"
			+ "* Bonurile fiscale Anulate</div>";
	public static final String suspendedNote = "<div style=\"font-family:Verdana;font-size:10;color:#707070\" align=\"center\">"
			+ "* Bonurile Fiscale Suspendate</div>";

	/** Creates new form JDialogRaportBonuriECR */
	public JDialogRaportBonuriECR(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// Must run before the following lines, since filterButton, extraPanel2 and the other
		// components are only created inside buildLayout and are null until then.
		buildLayout();
		setJBSearchButton(filterButton);
		initReport(null, null, null, new PagingModelBonECR(), null, null);
		extraPanel2.setVisible(false);
		noResultsPanel.setLabel("Nu exista niciun bon care sa corespunda criteriilor de cautare!");
		messageLabel.setText("");
		setLocationRelativeTo(parent);

	}

	@Override
	protected String buildQuery() {
		// Depends on the combo's item order in buildLayout. Index 0 ("Toate") adds nothing. Index
		// 1 keeps receipts joined to a non-cancelled invoice with a positive id. Index 2 keeps
		// receipts with no joined invoice or with a cancelled one.
		String whereTip = typeComboBox.getSelectedIndex() > 0
				? (typeComboBox.getSelectedIndex() == 1
						? " AND fact.anulata != 'y' " + "AND fact.factura_id>0  "
						: " AND (fact.factura_id IS NULL OR fact.anulata == 'y')")
				: "";

		String dataInceput = "";
		String dataSfarsit = "";
		// If either picker has no date, or the pickers are not built yet, the exception lands here
		// and both bounds are cleared, so the range is dropped entirely rather than applied on one
		// side.
		try {
			dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
			dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
		} catch (Exception e) {
			dataInceput = "";
			dataSfarsit = "";
		}

		// Each output row is one receipt. factura_id falls back to 0 and serienumar to an empty
		// string when no invoice joins. valoare uses SQLite TOTAL, which gives 0.0 rather than
		// NULL when no incasari row matches. status comes from the joined BF transaction when
		// there is one, otherwise 'a' for a cancelled receipt and 'v' for any other. WHERE 1=1
		// lets every later filter start with AND.
		String sqlQuery = "select b.bon_id AS id, b.bon_id AS bon_id, b.incasare_id AS incasare_id, "
				+ "b.config_id AS config_id, b.data_emitere AS data_emitere, b.anulata AS anulata, "
				+ "tplati.nume AS tip_plata, IFNULL(fact.factura_id, 0) AS factura_id, "
				// formeaza seria si numarul ca sa numere cu prefix (serie) daca
				// este cazul
				+ "IFNULL(fact.serie||' '||fact.numar, '') AS serienumar, TOTAL(inc.valoare) AS valoare,"
				+ " (case when t.tip_doc == 'BF' then t.status else "
				+ "(case when b.anulata=='y' then 'a' else 'v' end ) end) AS status,"
				+ "b.numar AS numar, b.cif_client AS cif_client "
				+ "FROM bonuri AS b LEFT JOIN incasari_facturi AS incf ON (b.incasare_id = incf.incasare_id) "
				+ "LEFT JOIN facturi AS fact ON (fact.factura_id = incf.factura_id) "
				+ "LEFT JOIN incasari AS inc ON ( b.incasare_id = inc.incasare_id )"
				+ "LEFT JOIN tipuri_plati_incasari AS tplati ON(b.tip_plata_incasare_id = tplati.tip_plata_incasare_id) "
				+ "LEFT JOIN tranzactii AS t ON (t.nr_doc = b.bon_id AND t.tip_doc = 'BF'"
				+ " AND t.tip_operatie != 'D')" + "WHERE 1=1 ";

		if (!whereTip.equals("")) {
			sqlQuery += whereTip;
		}
		if (!(dataInceput.equals(""))) {
			// The 2=2 / 3=3 pairs are always true and do not change the result. date() drops the
			// time of day, so a receipt issued late on the end day still passes the upper bound
			// below.
			sqlQuery += " and 2=2 and date(data_emitere) >= date('" + dataInceput + "') and 3=3 ";

		}

		if (!(dataSfarsit.equals(""))) {
			sqlQuery += " and 22=22 and date(data_emitere) <= date('" + dataSfarsit + "') and 33=33 ";

		}

		// The joins can give one row per matching incasari or invoice row. Grouping by bon_id
		// folds them back into one row per receipt, and TOTAL sums their values.
		sqlQuery += " GROUP BY b.bon_id ";

		return sqlQuery;
	}

	@Override
	protected void initTable() {
		// The table is created before the pickers. The pickers are placed into the date panels
		// that buildLayout left empty.
		table = new BonuriECRRaportTable();
		String today = Common.isoDateFormat.format(new Date());

		// find the latest moment of the last day up to today that has a non-cancelled receipt
		Date ds = (Date) DBAccess.queryWithHandler(
				"select max(data) from "
						+ "(select data_emitere data from bonuri where date(data_emitere) = "
						+ "(select max(date(data_emitere)) from bonuri "
						+ "   where anulata!='y' and date(data_emitere)<=date(?)))",
				new Object[] { today }, new ResultSetHandler() {
					@Override
					public Object handle(ResultSet rs) throws SQLException {
						// When no receipt qualifies, max() returns NULL and parse throws. The
						// catch logs this and the handler falls back to the current moment, so ds
						// is never null.
						if (rs.next()) {
							try {
								return Common.isoDateFormat.parse(rs.getString(1));
							} catch (Exception ex) {
								System.out.println("no date found " + ex.getMessage());
							}
						}
						return (new Date());
					}
				});

		// start date is set to the first day of the month that ds belongs to
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(ds);
		gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
		startDatePicker = new SBDatePicker(gc.getTime());
		// The end picker always starts at today, not at ds. The default range therefore runs from
		// the first of ds's month up to the current day.
		endDatePicker = new SBDatePicker(new Date());

		// prepare the date filtering components
		fromDatePanel.add(startDatePicker);
		toDatePanel.add(endDatePicker);

		// prepare the user filtering components
		ArrayList<norsatro.db.beans.User> users = norsatro.db.beans.User.getUsers();
		DefaultComboBoxModel usersCmbModel = new DefaultComboBoxModel(users.toArray());
		usersCmbModel.insertElementAt("Oricare", 0);
	}

	@Override
	protected void fillClientFields(FocusEvent evt) {
	}

	@Override
	protected void getQueryResult() {
		ResultSet rset = null;
		try {
			sqlQuery = buildQuery();

			// This is a plain substring test, so the descending date order is added only when the
			// text "order" appears nowhere in the built query.
			if (sqlQuery.indexOf("order") < 0)
				sqlQuery += "  order by data_emitere desc";

			// Counting over the query wrapped as a subquery gives the number of grouped receipts,
			// which matches the rows loadRecords will read. The next line clamps the count at
			// zero.
			rset = DBAccess.queryRows("select count(*) row_count from (" + sqlQuery + ")");
			if (rset.next()) {
				pagingModel.recordCount = rset.getInt("row_count");
				pagingModel.recordCount = pagingModel.recordCount > 0 ? pagingModel.recordCount : 0;
				rset.close();
			}
			rset.close();
			rset = DBAccess.queryRows(sqlQuery);
			// loadRecords has to read everything it needs from the result set during this call,
			// because the set is closed right after.
			pagingModel.resultSet = rset;
			pagingModel.loadRecords();
			rset.close();
		} catch (SQLException ex) {
			// Errors are printed and not rethrown, so the dialog keeps running when a query fails.
			ex.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Table with row-only selection, a sort-button header renderer and a fixed 30-pixel header
	 * height. Column reordering is off, so columns keep the model's order, which the preview
	 * button column in updateSummary depends on.
	 */
	public class BonuriECRRaportTable extends RaportTable {
		public BonuriECRRaportTable() {
			super();
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);
			JTableHeader nheader = getTableHeader();
			nheader.setDefaultRenderer(new SortButtonRenderer());
			nheader.setPreferredSize(new Dimension(10, 30));
			nheader.setMinimumSize(new Dimension(10, 30));
			nheader.setReorderingAllowed(false);
			setBorder(new LineBorder(Color.BLACK));
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// A row whose first model value is null gets bold rendering. Row 1 uses the multi-line
			// bold renderer and any other such row uses a bold label. A new renderer is created on
			// each call.
			if (pagingModel.getValueAt(row, 0) == null) {
				if (row == 1)
					return new BoldMultiLineCellRenderer(this);
				else
					return new BoldCellLabel();
			} else
				return super.getCellRenderer(row, column);
		}
	}

	/**
	 * Button column that opens a preview of the invoice linked to the clicked row. The button is
	 * drawn only for rows where the model has a document.
	 */
	public class ButtonColumnVizualizareBonuriECR extends ButtonColumn {
		public ButtonColumnVizualizareBonuriECR(SBJTable table, int column, String text, ImageIcon icon) {
			super(table, column, text, icon, 2);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// Hiding renderButton before delegating to super lets the superclass paint an empty
			// cell for rows that have no document.
			boolean isViewable = ((PagingModelBonECR) table.getModel()).getDocument(row) != null;
			renderButton.setVisible(isViewable);

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Editing is stopped first so the table leaves its editing state before the preview
			// window opens. The row is then taken from the table selection, not from the event.
			fireEditingStopped();

			int current = table.getSelectedRow();
			// The model's documents must be Factura instances for this cast. A null document does
			// nothing.
			Factura f = (Factura) ((PagingModelBonECR) table.getModel()).getDocument(current);
			if (f == null)
				return;

			ReportGenerator r = new ReportGenerator(f);
			r.showPreview();
		}
	}

	@Override
	public void showResults(boolean areResults) {
		// Legend text is built from the two notes in order. If the model reports neither case, the
		// label is hidden instead of showing an empty box. The no-results branch leaves
		// messageLabel as it was.
		if (areResults) {
			messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
			resultsPanel.setVisible(true);
			noResultsPanel.setVisible(false);
			String text = "";
			if (pagingModel.hasCancelled())
				text += cancelledNote;
			if (pagingModel.hasSuspended())
				text += suspendedNote;

			if (text.isEmpty())
				messageLabel.setVisible(false);
			else {
				messageLabel.setText("<html>" + text + "</html>");
				messageLabel.setVisible(true);
			}

		} else {
			resultsPanel.setVisible(false);
			noResultsPanel.setVisible(true);
		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void buildLayout() {

		filterPanel = new JPanel();
		filterFieldsPanel = new JPanel();
		fromDateLabel = new JLabel();
		toDateLabel = new JLabel();
		fromDatePanel = new JPanel();
		toDatePanel = new JPanel();
		typeLabel = new JLabel();
		typeComboBox = new JComboBox();
		includeCancelledCheckBox = new JCheckBox();
		extraPanel2 = new JPanel();
		buttonPanel = new JPanel();
		filterButton = new JButton();
		resetFilterButton = new JButton();
		exportButton = new JButton();
		exitButton5 = new JButton();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Raport bonuri");
		getContentPane().setLayout(new GridBagLayout());

		filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare"));
		filterPanel.setLayout(new GridBagLayout());

		filterFieldsPanel.setLayout(new GridBagLayout());

		fromDateLabel.setText("De la data");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		filterFieldsPanel.add(fromDateLabel, gridBagConstraints);

		toDateLabel.setText("Pana la data");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		filterFieldsPanel.add(toDateLabel, gridBagConstraints);

		// The two date panels stay empty here; initTable adds the SBDatePicker instances to them
		// with a horizontal BoxLayout.
		fromDatePanel.setMinimumSize(new Dimension(80, 20));
		fromDatePanel.setPreferredSize(new Dimension(180, 20));
		fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		filterFieldsPanel.add(fromDatePanel, gridBagConstraints);

		toDatePanel.setMinimumSize(new Dimension(80, 20));
		toDatePanel.setPreferredSize(new Dimension(180, 20));
		toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		filterFieldsPanel.add(toDatePanel, gridBagConstraints);

		typeLabel.setText("Tip");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		filterFieldsPanel.add(typeLabel, gridBagConstraints);

		typeComboBox.setForeground(new Color(0, 102, 255));
		// buildQuery reads this combo by index, so reordering or inserting items changes which
		// filter each choice applies.
		typeComboBox.setModel(new DefaultComboBoxModel(new String[] { "Toate", "Cu factura", "Fara factura" }));
		typeComboBox.setPreferredSize(new Dimension(180, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		filterFieldsPanel.add(typeComboBox, gridBagConstraints);

		// Starts selected. Its state only reaches the paging model when applyFilter runs, so
		// toggling it has no effect until Filtreaza is pressed.
		includeCancelledCheckBox.setSelected(true);
		includeCancelledCheckBox.setText("Totalul include bonurile anulate / suspendate");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(2, 3, 2, 3);
		filterFieldsPanel.add(includeCancelledCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 2.0;
		gridBagConstraints.insets = new Insets(0, 0, 20, 0);
		filterPanel.add(filterFieldsPanel, gridBagConstraints);

		// extraPanel2 gets no children here and the constructor hides it.
		extraPanel2.setLayout(new GridBagLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		filterPanel.add(extraPanel2, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(filterPanel, gridBagConstraints);

		filterButton.setText("Filtreaza");
		// Icons are loaded from paths relative to the working directory. ImageIcon does not throw
		// for a missing file; it just has no image.
		filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
		filterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				applyFilter(evt);
			}
		});

		buttonPanel.add(filterButton);

		resetFilterButton.setText("Reseteaza filtru");
		resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
		resetFilterButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				resetFilter(evt);
			}
		});

		buttonPanel.add(resetFilterButton);

		exportButton.setText("Export");
		exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				exportReport(evt);
			}
		});

		buttonPanel.add(exportButton);

		exitButton5.setText("Iesire");
		exitButton5.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
		exitButton5.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				exitDialog(evt);
			}
		});

		buttonPanel.add(exitButton5);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(buttonPanel, gridBagConstraints);

		pack();
	}

	private void exportReport(ActionEvent evt) {
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		// Builds the export title from both picker dates in day-month-year form, joined by " - ".
		String perioada = df.format(startDatePicker.getDate()).toString() + " - "
				+ df.format(endDatePicker.getDate()).toString();
		exportToExcel("Raport jurnal bonuri " + perioada);
	}

	private void exitDialog(ActionEvent evt)
	{
		dispose();
	}

	/**
	 * Sets includeCancelled on the model before refresh(), so the reload already uses the checkbox
	 * value.
	 */
	private void applyFilter(ActionEvent evt)
	{
		// refresh results taking into account the filter criteria

		if (includeCancelledCheckBox.isSelected()) {
			((PagingModelBonECR) pagingModel).includeCancelled = true;
		} else {
			((PagingModelBonECR) pagingModel).includeCancelled = false;
		}
		refresh();
	}

	private void resetFilter(ActionEvent evt)
	{
		// Clears the components of both panels through Common.clearPanel and does not rerun the
		// query. Results stay as they are until Filtreaza is pressed again. Focus ends on the
		// reset button.
		Common.clearPanel(filterPanel);
		Common.clearPanel(buttonPanel);
		fromDatePanel.requestFocus();
		resetFilterButton.requestFocus();
	}

	@Override
	public void updateSummary() {
		// Puts the preview button on the model's last column. The object is kept only in a local
		// variable, not in a field.
		ButtonColumnVizualizareBonuriECR buttonColumn = new ButtonColumnVizualizareBonuriECR(table,
				pagingModel.getColumnCount() - 1, "", new ImageIcon("./images/buttons/preview.gif"));
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Runs on the event dispatch thread. It switches to Common.getCurrentFirma() and then
		// shows a modal dialog with no parent window.
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogRaportBonuriECR(null, true).setVisible(true);
			}
		});
	}

	// Variables declaration
	protected JButton resetFilterButton;
	/**
	 * Item index is read by buildQuery: 0 = all, 1 = with invoice, 2 = without invoice.
	 */
	protected JComboBox typeComboBox;
	protected JCheckBox includeCancelledCheckBox;
	protected JPanel extraPanel2;
	protected JLabel toDateLabel;
	protected JLabel fromDateLabel;
	protected JPanel fromDatePanel;
	protected JPanel toDatePanel;
	protected JPanel buttonPanel;
	protected JPanel filterFieldsPanel;
	protected JPanel filterPanel;
	protected JButton filterButton;
	protected JButton exportButton;
	protected JButton exitButton5;
	protected JLabel typeLabel;
}
