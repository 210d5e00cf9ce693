/*
 * Shows a modal Swing report of non-canceled invoices from the facturi table, with their receipts,
 * filtered by client, issue-date range, series, number, currency, payment status and days until
 * due. The constructor builds every widget first, then hands the filter fields and a
 * PagingModelIncasari to the inherited initReport. buildQuery turns the widget state into one SQL
 * select and, as a side effect, pushes the status index and day limit into the paging model.
 * IncasariRaportTable and ColoredCellLabel choose per-cell renderers, and showResults adds the
 * matching HTML notes. exportToExcel reruns the same query into a separate model and writes it to
 * an .xls file.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.excel.Export;
import norsatro.frames.reports.pm.PagingModelIncasari;
import norsatro.swingutils.ButtonColumnVizualizareIncasari;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.DoubleClickActionListener;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Report dialog whose widgets are created in buildLayout and whose paging, table and message label
 * come from the JDialogRaport base class.
 */
public class JDialogRaportIncasari extends JDialogRaport {
	/**
	 * HTML note that showResults adds only when a loaded record has a non-zero BigDecimal at value
	 * index 17, the same value ColoredCellLabel paints green.
	 */
	public static final String stornoNote = "<div style=\"font-family:Tahoma;font-size:12;color:#128802\" align=\"center\">* Valoarea stornata a facturilor este marcata cu verde pe coloana incasari si nu este luata in calcul la total.</div>" ;
	/**
	 * HTML note that the constructor and every showResults call put back as the starting message
	 * text.
	 */
	public static final String overdueNote = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">* Facturile neincasate a caror scadenta a trecut sunt marcate cu rosu.</div>" ;
	/**
	 * Shared by the status popup listener: popupMenuCanceled sets it just before reopening the
	 * popup, so the nested popupMenuWillBecomeVisible skips a second cancel and the
	 * widen-and-reopen happens only once per opening.
	 */
	boolean popupCanceled = false ;
	private JButton resetButton;
	private JComboBox statusCombo;
	private JPanel clientPanel;
	private JPanel datePanel;
	private JLabel seriesLabel;
	private JLabel numberLabel;
	private JPanel startDatePanel;
	private JPanel endDatePanel;
	private JPanel buttonPanel;
	private JPanel filterPanel;
	private JPanel expiryPanel;
	private JTextField daysField;
	private JButton filterButton;
	private JButton exportButton;
	private JButton exitButton;
	private JComboBox currencyCombo;
	private JComboBox seriesCombo;
	private JLabel cifLabel;
	private JLabel clientCodeLabel;
	private JLabel daysLabel;
	private JLabel expiryLabel;
	private JLabel fromDateLabel;
	private JLabel toDateLabel;
	private JLabel nameLabel;
	private JLabel currencyLabel;
	private JLabel statusLabel;
	private JTextField cifField;
	private JTextField clientCodeField;
	private JTextField numberField;
	private SBACPanel clientNameField;
	
	/**
	 * Order matters here: buildLayout must create the widgets before they are passed to initReport
	 * and before the popup listener is attached to statusCombo.
	 */
	public JDialogRaportIncasari(Frame parent,boolean modal) {
		super(parent,modal);
		
		buildLayout();		
		setJBSearchButton(filterButton);
		// buildQuery, exportToExcel and updateSummary later cast the inherited pagingModel to
		// PagingModelIncasari.
		initReport(clientNameField,cifField,clientCodeField,new PagingModelIncasari(),currencyCombo,currencyLabel);
		noResultsPanel.setLabel("Nu exista nici o factura care sa corespunda criteriilor de cautare!");
		// Starts with the overdue note; showResults may append the storno note.
		messageLabel.setText("<html>"+overdueNote+"</html>");

		setLocationRelativeTo(parent) ;
		// widens the popup and reopens it once so the longer status texts fit
		statusCombo.addPopupMenuListener(new PopupMenuListener() {
			
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {
				// The combo is set to 260 pixels wide while the popup is being prepared, then back
				// to 220, the preferred width given in buildLayout.
				JComboBox cmb = (JComboBox) arg0.getSource();
				cmb.setSize(260, cmb.getHeight());
				// Trace of one opening: flag false, so cancel fires; the cancel handler sets the
				// flag and calls showPopup; the nested call sees the flag true and skips this
				// branch; both calls then clear the flag and restore the width.
				if (!popupCanceled)
					cmb.firePopupMenuCanceled();
				popupCanceled = false ;
				cmb.setSize(220, cmb.getHeight());
			}
			
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {
				// Clearing on hide means the next opening goes through the cancel-and-reopen step
				// again.
				popupCanceled = false ;
			}
			
			@Override
			public void popupMenuCanceled(PopupMenuEvent arg0) {
			    JComboBox cmb = (JComboBox) arg0.getSource();
				popupCanceled = true;
				// Re-enters popupMenuWillBecomeVisible with the flag already true, which ends the
				// cycle after one reopen.
				cmb.showPopup();
			}
		});

	}
	@Override
	public String buildQuery() {
		String whereDenumireClient;
		String whereCifClient;
		String whereCodClient;
		String whereSeria;
		String whereMoneda;
		String whereNumar;
		String dataInceput;
		String dataSfarsit;
		String whereData;
		StringBuilder sb = new StringBuilder();

		if (clientNameField.getText() != null
				&& !"".equals(clientNameField.getText())) {
			whereDenumireClient = " F.client_denumire LIKE "
					+ Common.likePattern(clientNameField.getText());
		} else {
			whereDenumireClient = "1=1";
		}

		if (cifField.getText() != null
				&& !"".equals(cifField.getText())) {
			whereCifClient = " F.client_cif LIKE "
					+ Common.likePattern(cifField.getText());
		} else {
			whereCifClient = " 1=1 ";
		}

		if (clientCodeField.getText() != null
				&& !"".equals(clientCodeField.getText())) {
			whereCodClient = " F.cod_client LIKE "
					+ Common.likePattern(clientCodeField.getText());
		} else {
			whereCodClient = " 1=1 ";
		}
		
		// The same shared ISO format is used by initTable to parse issue dates back from the
		// database.
		SimpleDateFormat sdf = Common.isoDateFormat ;
		try {
			dataInceput = sdf.format(startDatePicker.getDate());
			dataSfarsit = sdf.format(endDatePicker.getDate());
		} catch (Exception t) {
			dataInceput = "";
			dataSfarsit = "";
		}
		
		if (!"".equals(dataInceput) && !"".equals(dataSfarsit)) {
			// Both bounds are inclusive and compared on date() of the issue timestamp, so an
			// invoice issued late on the end day still matches; "2=2" and "3=3" are inert true
			// terms.
			whereData = "2=2 and date(F.data_emiterii) >= date('"
					+ dataInceput
					+ "') AND date(F.data_emiterii) <= date('" + dataSfarsit + "')"+" and 3=3";
		} else {
			whereData = "5=5";
		}
	
		// Only a Serie object filters; the "Toate" string at index 0 of the model built in
		// initTable gives no series condition.
		whereSeria = seriesCombo.getSelectedItem() instanceof Serie ? " F.serie = "
				+ sqlLiteral(((Serie) seriesCombo.getSelectedItem()).getSerie())
				: " 1=1 ";

		// Moneda
		whereMoneda = currencyCombo.getSelectedItem() instanceof Moneda ? " F.moneda ="
				+ sqlLiteral(((Moneda) currencyCombo.getSelectedItem()).getSimbol())
				: "  1=1 ";
		// Passes true only when a concrete Moneda, rather than the "Toate" entry, is selected.
		pagingModel.setDontHideMoneda(currencyCombo.getSelectedItem() instanceof Moneda);
		// Numar
		if (numberField.getText() != null || "".equals(numberField.getText())) {
			whereNumar = " F.numar LIKE "
					+ Common.likePattern(numberField.getText());
		} else {
			whereNumar = "1=1";
		}

		// Canceled invoices (anulata = 'y') are always excluded; factura_id is also exposed under
		// the alias id, and rows are grouped per invoice.
		String sqlQuery = sb.append("select F.*,F.factura_id id from facturi F where anulata!='y' and ")
				.append(whereDenumireClient).append(" and ").append(whereCifClient).append(" and ").append(whereCodClient)
				.append(" and ").append(whereData).append(" and ").append(whereSeria).append(" and ")
				.append(whereNumar).append(" and ").append(whereMoneda).append(" ").append("group by F.factura_id")
				.toString();
		((PagingModelIncasari)pagingModel).setStatusIncasata(statusCombo.getSelectedIndex());
		// An empty or non-numeric days field leaves -1, so "abc" gives -1 and "30" gives 30.
		int t = -1 ;
		try {
			t=Integer.parseInt(daysField.getText()) ;
		} catch (NumberFormatException ne) {}
		// When the field is disabled (statuses 1, 2 and 4), the model is not updated and keeps
		// whatever day limit it had before.
		if (daysField.isEnabled())
			((PagingModelIncasari)pagingModel).setZileScadenta(t);
		return sqlQuery;
		
	}
	@Override
	public void exportToExcel(String numeRaport) {
		PagingModelIncasari pmExport = new PagingModelIncasari() ;
		try {
			String q = buildQuery() ;
			pmExport.resultSet=DBAccess.queryRowsWithParams(q, queryParams);
			// Counts rows by wrapping the full grouped query as a subquery, so the count is per
			// invoice and not per joined row.
			ResultSet rset = DBAccess.queryRowsWithParams("select count(*) row_count from ("+q+")", queryParams);
			if (rset.next())
				pmExport.recordCount = rset.getInt("row_count");
			// Copies the on-screen filter text so the export holds the same rows as the table.
			pmExport.filterText = pagingModel.filterText ;
			pmExport.setStatusIncasata(statusCombo.getSelectedIndex());
			int t = -1 ;
			try {
				t=Integer.parseInt(daysField.getText()) ;
			} catch (NumberFormatException ne) {}
			// Unlike buildQuery, the day limit is passed whether or not daysField is enabled.
			pmExport.setZileScadenta(t);
			pmExport.setExporting(true);
			// With exporting set, the model loads and then shows every record instead of a single
			// page.
			pmExport.loadRecords();
			pmExport.showAllRecords();
			
		} catch (SQLException e1) {
			e1.printStackTrace();
			Messages.showError(this, "Eroare la citirea datelor pentru export!", "Export");
			return;
		}
		
		File file;
		JFileChooser fc;
		try {
			// Suggests numeRaport plus ".xls"; onExportExcel builds that name from the selected
			// date range.
			file = new File(numeRaport+".xls");
			fc = new JFileChooser();
			fc.setSelectedFile(file);
			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			file = fc.getSelectedFile();

			// Overwriting an existing file needs an explicit Yes; any other answer leaves without
			// writing.
			if (file.exists())
				if (Messages.askYesNo(this,
						"Fiserul exista deja! Doriti sa suprascrieti?",
						"Salvare fisier") != JOptionPane.YES_OPTION)
					return;

			new Export(pmExport, file, new Font("Arial",
					Font.PLAIN, 10));
			// The success message appears only if the Export constructor returned without
			// throwing.
			Messages.showSuccess(this,
					"Exportul a fost realizat cu succes!", "Export");
		} catch (Exception ex) {
			Messages.showError(this, "Fisierul nu a fost salvat!",
					"Eroare");
			ex.printStackTrace();
		}
	}
	@Override
	protected void initTable() {
		table = new IncasariRaportTable();
		SimpleDateFormat sdf = Common.isoDateFormat ;
		String today = sdf.format(new Date());
		// Looks up the latest issue date, on or before today, among non-canceled invoices. The
		// handler returns today when no row comes back or the stored text will not parse with the
		// ISO format.
		Date ds = (Date) DBAccess.queryWithHandler("select data_emiterii from facturi " +
				"where date(data_emiterii) = " +
				"(select max(date(data_emiterii)) from facturi where anulata!='y' and date(data_emiterii)<=date(?))", 
				new Object[] {today}, new ResultSetHandler() {

					@Override
					public Object handle(ResultSet rs) throws SQLException {
						if (rs.next()) {
							try {
								return sdf.parse(rs.getString(1)) ;
							} catch (ParseException e) {
								System.out.println("no date found "+e.getMessage()) ;
							}
						}
						return new Date();
					}
		});
		GregorianCalendar gc = new GregorianCalendar() ;
		gc.setTime(ds);
		// Moves the start back to the first day of that month: if the latest invoice was issued on
		// the 17th, the range starts on the 1st of that month; with no invoices, it starts on the
		// 1st of the current month.
		gc.set(Calendar.DAY_OF_MONTH, 1);
		startDatePicker = new SBDatePicker(gc.getTime()) ;
		endDatePicker = new SBDatePicker(new Date()) ;
		startDatePanel.add(startDatePicker);
		endDatePanel.add(endDatePicker) ;
		
		
		
		// Puts "Toate" at index 0, followed by each Moneda. With two currencies the array has
		// length 3 and monede[0] lands at index 1; buildQuery tells the entries apart by
		// instanceof.
		Moneda[] monede=Common.getMonede();
		Object[] strMonede=new Object[monede.length+1];
		int i=0;
		strMonede[i++]="Toate";
		for(;i<monede.length+1;i++){
			strMonede[i]=monede[i-1];
		}
		currencyCombo.setModel(new DefaultComboBoxModel<>(strMonede));
		
		// Same layout as the currency model: "Toate" first, then every Serie returned for 'f'.
		Serie[] serii=Common.getSeries('f');
		Object[] strSerii=new Object[serii.length+1];
		int k=0;
		strSerii[k++]="Toate";
		for(;k<serii.length+1;k++){
			strSerii[k]=serii[k-1];
		}
		seriesCombo.setModel(new DefaultComboBoxModel<>(strSerii));
		// Places the export button in the inherited top paging panel.
		topPagingPanel.add(exportButton);
	}
	@Override
	public void updateSummary() {
		table.clearDoubleClickListeners();
		final ButtonColumnVizualizareIncasari bcvi = new ButtonColumnVizualizareIncasari(
				table, pagingModel.getColumnCount() - 1, new ImageIcon(
						"./images/buttons/previewfact.gif"), new ImageIcon(
						"./images/buttons/previewchit.gif"),(PagingModelIncasari) pagingModel);
		table.addDoubleClickListener(new DoubleClickActionListener(2) { // Edit
			public void actionPerformed(ActionEvent e) {
				// Forwards the double-click as a synthetic event whose source is the column's edit
				// button, so it runs the same action as clicking that button.
				bcvi.actionPerformed(new ActionEvent(bcvi.getEditButton(), 0, ""));
			}
		});
		table.addDoubleClickListener(new DoubleClickActionListener(3) { // Delete
			public void actionPerformed(ActionEvent e) {
				// Same forwarding, with the delete button as the event source.
				bcvi.actionPerformed(new ActionEvent(bcvi.getDeleteButton(), 0, ""));
			}
		});
	
	}
	/**
	 * Table whose renderer choice depends on cell position and column name.
	 */
	public class IncasariRaportTable extends RaportTable{
		
		public IncasariRaportTable() {
			super();
		}
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// The tests run in this order, so the first match wins. Rows past pageRowCount get
			// bold renderers: with 20 page rows, index 20 gives 21 > 20. Column 1 is multiline,
			// and the "Chitanta" and "Data incasarii" columns are multiline even on those extra
			// rows. Every other column but the last uses ColoredCellLabel, and the last falls
			// through to the base renderer.
			if ((column == 1) && (row+1 > pagingModel.getPageRowCount()))
				return new BoldMultiLineCellRenderer(this);
			if (column == 1)
				return new ColoredMultiLineCellRenderer(this) ;
			if (getColumnName(column).equals("Chitanta") || getColumnName(column).equals("Data incasarii"))
				return new ColoredMultiLineCellRenderer(this) ;
			if (row+1 > pagingModel.getPageRowCount())
				return new BoldCellLabel();
			if (column < pagingModel.getColumnCount()-1)
				return new ColoredCellLabel();
			return super.getCellRenderer(row, column);
		}
	}
	/**
	 * Colors text per record. This renderer is used only for rows within pageRowCount, so
	 * records[row] is expected to hold a record.
	 */
	public class ColoredCellLabel extends CellLabel{
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			CellLabel cl =  (CellLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Rows the model reports as canceled are drawn in red.
			if (pagingModel.isAnulat(row)) {
				cl.setForeground(Color.RED) ;
			}
			Object v = pagingModel.records[row].getValueAt(17) ; // Stornata
			// Applied after the red test, so a non-zero BigDecimal at index 17 turns the "Incasat"
			// cell green even on a red row.
			if ((pagingModel.getColumnName(column).compareTo("Incasat")==0) && (v instanceof BigDecimal) && (((BigDecimal) v).compareTo(BigDecimal.ZERO)!=0)) {
				cl.setForeground(Common.greenColor) ;
			}
			return cl ;
		}
		
	}
	@Override
	public void showResults(boolean areResults) {
		messageLabel.setText("<html>"+overdueNote+"</html>");
		super.showResults(areResults);
		// Null slots are skipped. The first record with a non-zero BigDecimal at index 17 decides
		// the message, and the loop then returns.
		for (int i=0;i<pagingModel.records.length;i++) {
			if (pagingModel.records[i]!=null) {
				Object v = pagingModel.records[i].getValueAt(17) ; // Stornata
				if ((v != null) && (v instanceof BigDecimal) && (((BigDecimal) v).compareTo(BigDecimal.ZERO)!=0)) {
					// If the base class left the overdue note visible, both notes are shown;
					// otherwise only the storno note is shown, and the label is then forced
					// visible.
					if (messageLabel.isVisible())
						messageLabel.setText("<html>"+overdueNote+stornoNote+"</html>") ;
					else 
						messageLabel.setText("<html>"+stornoNote+"</html>") ;
					
					messageLabel.setVisible(true);
					return ;
				}
			}
		}
	}
	/**
	 * Creates every widget before setting any layout. The grid puts filterPanel on row 0, holding
	 * clientPanel in column 0, datePanel in column 1 and expiryPanel in column 2, with buttonPanel
	 * on row 1.
	 */
	private void buildLayout() {
		exportButton = new JButton();
		buttonPanel = new JPanel();
		filterButton = new JButton();
		resetButton = new JButton();
		exitButton = new JButton();
		filterPanel = new JPanel();
		datePanel = new JPanel();
		startDatePanel = new JPanel();
		endDatePanel = new JPanel();
		fromDateLabel = new JLabel();
		toDateLabel = new JLabel();
		currencyLabel = new JLabel();
		currencyCombo = new JComboBox<>();
		clientPanel = new JPanel();
		nameLabel = new JLabel();
		cifLabel = new JLabel();
		clientCodeLabel = new JLabel();
		clientNameField = new SBACPanel("clienti","denumire","client_id",true);
		cifField = new JTextField();
		clientCodeField = new JTextField();
		expiryPanel = new JPanel();
		statusLabel = new JLabel();
		statusCombo = new JComboBox<>();
		numberLabel = new JLabel();
		numberField = new JTextField();
		seriesCombo = new JComboBox<>();
		daysLabel = new JLabel();
		daysField = new JTextField();
		seriesLabel = new JLabel();
		expiryLabel = new JLabel();

		exportButton.setText("ExportExcel");
		exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onExportExcel(evt);
			}
		});

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Raport incasari");
		// Forces the dialog modal whatever value was passed to the constructor.
		setModal(true);
		setName("JDialogRaportIncasari");
		getContentPane().setLayout(new GridBagLayout());

		filterButton.setText("Filtreaza");
		filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
		filterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onFilter(evt);
			}
		});

		buttonPanel.add(filterButton);

		resetButton.setText("Reseteaza filtru");
		resetButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
		resetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onReset(evt);
			}
		});

		buttonPanel.add(resetButton);

		exitButton.setText("Iesire");
		exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onExit(evt);
			}
		});

		buttonPanel.add(exitButton);

		GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
		gridBagConstraints_1.gridx = 0;
		gridBagConstraints_1.gridy = 1;
		gridBagConstraints_1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(buttonPanel, gridBagConstraints_1);

		filterPanel
				.setBorder(BorderFactory
						.createTitledBorder("Filtrare incasari"));
		filterPanel.setLayout(new GridBagLayout());

		datePanel.setLayout(new GridBagLayout());

		startDatePanel.setMinimumSize(new Dimension(80, 20));
		startDatePanel.setPreferredSize(new Dimension(180, 20));
		startDatePanel.setLayout(new BoxLayout(startDatePanel, BoxLayout.LINE_AXIS));

		GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
		gridBagConstraints_9.gridx = 1;
		gridBagConstraints_9.gridy = 0;
		gridBagConstraints_9.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_9.insets = new Insets(5, 5, 5, 5);
		datePanel.add(startDatePanel, gridBagConstraints_9);

		endDatePanel.setMinimumSize(new Dimension(80, 20));
		endDatePanel.setPreferredSize(new Dimension(180, 20));
		endDatePanel.setLayout(new BoxLayout(endDatePanel, BoxLayout.LINE_AXIS));

		GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
		gridBagConstraints_8.gridx = 1;
		gridBagConstraints_8.gridy = 1;
		gridBagConstraints_8.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_8.insets = new Insets(5, 5, 5, 5);
		datePanel.add(endDatePanel, gridBagConstraints_8);

		fromDateLabel.setText("De la data");
		GridBagConstraints gridBagConstraints_27 = new GridBagConstraints();
		gridBagConstraints_27.gridx = 0;
		gridBagConstraints_27.gridy = 0;
		gridBagConstraints_27.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_27.insets = new Insets(5, 5, 5, 5);
		datePanel.add(fromDateLabel, gridBagConstraints_27);

		toDateLabel.setText("Pana la data");
		GridBagConstraints gridBagConstraints_24 = new GridBagConstraints();
		gridBagConstraints_24.gridx = 0;
		gridBagConstraints_24.gridy = 1;
		gridBagConstraints_24.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_24.insets = new Insets(5, 5, 5, 5);
		datePanel.add(toDateLabel, gridBagConstraints_24);

		currencyLabel.setText("Moneda");
		GridBagConstraints gridBagConstraints_22 = new GridBagConstraints();
		gridBagConstraints_22.gridx = 0;
		gridBagConstraints_22.gridy = 2;
		gridBagConstraints_22.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_22.insets = new Insets(5, 5, 5, 5);
		datePanel.add(currencyLabel, gridBagConstraints_22);

		// Placeholder items; initTable replaces this model with the currencies it loads.
		currencyCombo.setModel(new javax.swing.DefaultComboBoxModel<>(
				new String[] { "Toate", "RON" }));
		currencyCombo.setPreferredSize(new Dimension(180, 20));
		GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
		gridBagConstraints_20.gridx = 1;
		gridBagConstraints_20.gridy = 2;
		gridBagConstraints_20.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_20.insets = new Insets(5, 5, 5, 5);
		datePanel.add(currencyCombo, gridBagConstraints_20);

		GridBagConstraints gridBagConstraints_21 = new GridBagConstraints();
		gridBagConstraints_21.gridx = 1;
		gridBagConstraints_21.gridy = 0;
		gridBagConstraints_21.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_21.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_21.weightx = 2.0D;
		filterPanel.add(datePanel, gridBagConstraints_21);

		clientPanel.setLayout(new GridBagLayout());

		nameLabel.setText("Denumire");
		GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
		gridBagConstraints_16.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_16.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(nameLabel, gridBagConstraints_16);

		cifLabel.setText("CIF");
		GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
		gridBagConstraints_15.gridx = 0;
		gridBagConstraints_15.gridy = 1;
		gridBagConstraints_15.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_15.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(cifLabel, gridBagConstraints_15);

		clientCodeLabel.setText("Cod client");
		GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
		gridBagConstraints_14.gridx = 0;
		gridBagConstraints_14.gridy = 2;
		gridBagConstraints_14.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_14.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientCodeLabel, gridBagConstraints_14);

		clientNameField.setPreferredSize(new Dimension(180, 20));
		GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
		gridBagConstraints_3.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_3.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientNameField, gridBagConstraints_3);

		cifField.setHorizontalAlignment(SwingConstants.LEFT);
		cifField.setPreferredSize(new Dimension(180, 20));
		GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
		gridBagConstraints_4.gridx = 1;
		gridBagConstraints_4.gridy = 1;
		gridBagConstraints_4.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_4.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(cifField, gridBagConstraints_4);

		clientCodeField.setHorizontalAlignment(SwingConstants.LEFT);
		clientCodeField.setPreferredSize(new Dimension(180, 20));
		GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
		gridBagConstraints_2.gridx = 1;
		gridBagConstraints_2.gridy = 2;
		gridBagConstraints_2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_2.weighty = 0.1D;
		gridBagConstraints_2.insets = new Insets(5, 5, 5, 5);
		clientPanel.add(clientCodeField, gridBagConstraints_2);

		GridBagConstraints gridBagConstraints_26 = new GridBagConstraints();
		gridBagConstraints_26.gridx = 0;
		gridBagConstraints_26.gridy = 0;
		gridBagConstraints_26.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_26.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_26.weightx = 2.0D;
		filterPanel.add(clientPanel, gridBagConstraints_26);
		clientPanel.getAccessibleContext().setAccessibleParent(this);

		expiryPanel.setLayout(new GridBagLayout());

		statusLabel.setText("Alegeti facturile care sunt");
		GridBagConstraints gridBagConstraints_3x = new GridBagConstraints();
		gridBagConstraints_3x.gridx = 0;
		gridBagConstraints_3x.gridy = 0;
		gridBagConstraints_3x.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_3x.insets = new Insets(5, 5, 5, 5);
		expiryPanel.add(statusLabel, gridBagConstraints_3x);

		// The item order is significant: onStatusChanged and the paging model both work from the
		// selected index, not the text.
		statusCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {
				"Neincasate",
				"Incasate",
				"Neincasate cu termen scadent expirat",
				"Neincasate cu termen scadent neexpirat",
				"Fara termen de scadenta", 
				"Oricare"}));
		statusCombo.setPreferredSize(new Dimension(220, 20));
		// itemStateChanged fires for both deselection and selection, but the handler reads only
		// the current index, so both calls leave the same result.
		statusCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onStatusChanged(evt);
			}
		});
		GridBagConstraints gridBagConstraints_3a = new GridBagConstraints();
		gridBagConstraints_3a.gridx = 1;
		gridBagConstraints_3a.gridy = 0;
		gridBagConstraints_3a.gridwidth = 2;
		gridBagConstraints_3a.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_3a.insets = new Insets(5, 5, 5, 0);
		expiryPanel.add(statusCombo, gridBagConstraints_3a);

		numberLabel.setText("Numar:");
		GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
		gridBagConstraints_12.gridx = 0;
		gridBagConstraints_12.gridy = 3;
		gridBagConstraints_12.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_12.insets = new Insets(5, 5, 5, 5);
		expiryPanel.add(numberLabel, gridBagConstraints_12);
		numberLabel.getAccessibleContext().setAccessibleName("jlblNumar");

		numberField.setHorizontalAlignment(SwingConstants.LEFT);
		numberField.setPreferredSize(new Dimension(180, 20));
		GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
		gridBagConstraints_11.gridx = 1;
		gridBagConstraints_11.gridy = 3;
		gridBagConstraints_11.gridwidth = 2;
		gridBagConstraints_11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_11.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_11.insets = new Insets(5, 5, 5, 0);
		expiryPanel.add(numberField, gridBagConstraints_11);

		// Placeholder model; initTable replaces it with the loaded series.
		seriesCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] {
				"(wew)", "Toate" }));
		seriesCombo.setPreferredSize(new Dimension(180, 20));
		GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
		gridBagConstraints_10.gridx = 1;
		gridBagConstraints_10.gridy = 2;
		gridBagConstraints_10.gridwidth = 2;
		gridBagConstraints_10.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_10.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_10.insets = new Insets(5, 5, 5, 0);
		expiryPanel.add(seriesCombo, gridBagConstraints_10);

		daysLabel.setText("zile");
		GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
		gridBagConstraints_6.gridx = 2;
		gridBagConstraints_6.gridy = 1;
		gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_6.insets = new Insets(7, 5, 5, 0);
		expiryPanel.add(daysLabel, gridBagConstraints_6);

		daysField.setHorizontalAlignment(SwingConstants.LEFT);
		daysField.setPreferredSize(new Dimension(50, 20));
		// The days value itself is read only when buildQuery or exportToExcel runs.
		daysField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onDaysEntered(evt);
			}
		});
		GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
		gridBagConstraints_5.gridx = 1;
		gridBagConstraints_5.gridy = 1;
		gridBagConstraints_5.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_5.insets = new Insets(5, 5, 5, 0);
		expiryPanel.add(daysField, gridBagConstraints_5);

		seriesLabel.setText("Seria:");
		GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
		gridBagConstraints_13.gridx = 0;
		gridBagConstraints_13.gridy = 2;
		gridBagConstraints_13.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_13.insets = new Insets(5, 5, 5, 5);
		expiryPanel.add(seriesLabel, gridBagConstraints_13);
		seriesLabel.getAccessibleContext().setAccessibleName("jlblSeria");

		expiryLabel.setText("Scadenta in urmatoarele ");
		GridBagConstraints gridBagConstraints_2x = new GridBagConstraints();
		gridBagConstraints_2x.gridx = 0;
		gridBagConstraints_2x.gridy = 1;
		gridBagConstraints_2x.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_2x.insets = new Insets(5, 5, 5, 5);
		expiryPanel.add(expiryLabel, gridBagConstraints_2x);

		GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
		gridBagConstraints_7.gridx = 2;
		gridBagConstraints_7.gridy = 0;
		gridBagConstraints_7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_7.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints_7.weightx = 2.0D;
		filterPanel.add(expiryPanel, gridBagConstraints_7);

		GridBagConstraints gridBagConstraints_25 = new GridBagConstraints();
		gridBagConstraints_25.gridx = 0;
		gridBagConstraints_25.gridy = 0;
		gridBagConstraints_25.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints_25.weightx = 0.1D;
		getContentPane().add(filterPanel, gridBagConstraints_25);

		pack();
	}

	/**
	 * Wraps the value in single quotes and doubles any embedded quote, so O'Neil becomes
	 * 'O''Neil'; String.valueOf turns null into the text null.
	 */
	private static String sqlLiteral(String value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	private void onExit(ActionEvent evt) {
		dispose();
	}

	private void onExportExcel(ActionEvent evt) {
		// Uses a day-month-year pattern just for the file name, separate from the ISO format used
		// in the SQL.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String perioada = 	 (df.format(startDatePicker.getDate()).toString())+" - "+df.format(endDatePicker.getDate()).toString() ;
		exportToExcel("Raport incasari "+perioada);
	}

	private void onFilter(ActionEvent evt) {
		// Runs the inherited refresh.
		refresh();
	}

	private void onReset(ActionEvent evt) {
		// Clears the widgets of filterPanel through Common.clearPanel.
		Common.clearPanel(filterPanel);
	}

	private void onDaysEntered(ActionEvent evt) {
		
	}

	private void onStatusChanged(ItemEvent evt) {
		// the days filter is disabled for paid, overdue and undated invoices
		switch (statusCombo.getSelectedIndex()) {
		case 1:
		case 2:
		case 4:
			daysField.setEnabled(false);
			break ;
		default:
			daysField.setEnabled(true);		
		}
	}

	/**
	 * Starts the dialog on the event dispatch thread after Common.switchFirma selects the current
	 * firm, since initTable queries the database while the dialog is being built.
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogRaportIncasari(null, true).setVisible(true);

			}
		});
	}
}
