/*
 * Shows a modal report of client operations. It turns the filter controls into one SQL query that
 * unions facturi, proforme, avize and incasari rows into a shared column layout, counts the
 * result, and loads it into a PagingModelFisaOper for display or Excel export. The constructor
 * builds every widget first, then hands the client fields and a fresh paging model to the
 * inherited report setup. The Filtreaza button checks that a document type is chosen and then
 * calls refresh. getQueryResult and exportToExcel both call buildQuery, so both reflect the
 * current filters. The inner renderers read the shared pagingModel for each row to pick bold text,
 * background and cancelled or suspended colours.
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
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.excel.Export;
import norsatro.frames.reports.pm.PagingModelFisaOper;
import norsatro.swingutils.ButtonColumnVizualizareFisaOper;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Fills in the hooks of JDialogRaport. table, pagingModel, both date pickers, topPagingPanel,
 * messageLabel, resultsPanel, noResultsPanel and sqlQuery are inherited, not declared here.
 */
public class JDialogRaportFisaOper extends JDialogRaport
{
	private JPanel buttonPanel;
	private JCheckBox avizeCheckBox;
	private JLabel avizeLabel;
	private JPanel clientFilterPanel;
	private JTextField clientCodeField;
	private JLabel clientCodeLabel;
	private JButton exportExcelButton;
	private JCheckBox facturiCheckBox;
	private JLabel facturiLabel;
	private JPanel filterPanel;
	private JPanel fromDatePanel;
	private JLabel fromDateLabel;
	private JButton exitButton10;
	private JButton filterButton;
	private JCheckBox groupClientsCheckBox;
	private JLabel groupClientsLabel;
	private JPanel datePanel;
	private JCheckBox proformeCheckBox;
	private JPanel toDatePanel;
	private JLabel toDateLabel;
	private JCheckBox incasariCheckBox;
	private JLabel incasariLabel;
	private JLabel clientNameLabel;
	private JLabel cifLabel;
	private JLabel proformeLabel;
	private JPanel docTypePanel;
	private JLabel showOnlyLabel;
	private JButton resetFilterButton;
	private JTextField cifField4;
	private SBACPanel clientNameField;
	
	/**
	 * HTML note shown above the results whenever the paging model reports suspended documents. Its
	 * blue matches the foreground ColoredCellLabel gives suspended rows.
	 */
	public static final String SUSPENDED_DOCS_HTML = "<div style=\"font-family:Verdana;font-size:10;color:#0000FF\" align=\"center\">* Documente Suspendate</div>";
	
	public JDialogRaportFisaOper(Frame parent, boolean modal)
	{
		super(parent, modal);
		// The widgets must exist before the next two lines run: setJBSearchButton receives
		// filterButton, and the paging model reads groupClientsCheckBox, which is null until
		// buildLayout runs.
		buildLayout();
		setJBSearchButton(filterButton);
		// The paging model is built with the grouping flag as it stands at construction, which is
		// checked by default. getQueryResult updates the flag on each run through
		// setGroupByClients.
		initReport(clientNameField, cifField4, clientCodeField, new PagingModelFisaOper(groupClientsCheckBox.isSelected()), null, null);
		noResultsPanel.setLabel("Nu exista nici un document care sa corespunda criteriilor de cautare!");
		setLocationRelativeTo(parent);
	}
	
	/**
	 * Joins one SELECT per checked document type with UNION. Each SELECT returns the same twelve
	 * columns in the same order: id, status, a type label, then the p1 or ip1 list. One ORDER BY
	 * is appended for the whole union. At least one type must be checked; onFilter refuses to
	 * refresh otherwise.
	 */
	@Override
	public String buildQuery()
	{
		// build query here
		final String whereDenumireClient = clientNameField.getText() == null || "".equals(clientNameField.getText())
				? "1=1" : " A.client_denumire LIKE" + Common.likePattern(clientNameField.getText());
		// An empty name or CIF filter becomes an always-true term such as 1=1, so p2 and ip2 can
		// join every part with and, without any conditions.
		final String whereCifClient = cifField4.getText() == null || "".equals(cifField4.getText())
				? " 1=1 " : " A.client_cif LIKE" + Common.likePattern(cifField4.getText());
		
		String dataInceput = null;
		String dataSfarsit = null;
		// If formatting either picker's date throws, both bounds become empty strings, and the
		// date condition below is dropped entirely.
		try
		{
			dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
			dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
		}
		catch (final Exception e1)
		{
			dataInceput = "";
			dataSfarsit = "";
		}
		// The bounds are inclusive and compared through date(), so a document issued late on the
		// end day still matches. If either bound is empty, the always-true 5=5 takes the place of
		// the whole date condition.
		final String whereData = "".equals(dataInceput) || "".equals(dataSfarsit) ? "5=5" : "2=2"
				+ " and date(A.data_emiterii) >= date('" + dataInceput + "') AND date(A.data_emiterii) <= date('"
				+ dataSfarsit + "')" + " and 3=3";
		
		// A fixed always-true term that keeps a slot in p2 and ip2.
		final String whereTipFactura = "1=1";
		
		String p1 = null;
		String s1 = null;
		String p2 = null;
		String s2 = null;
		String s3 = null;
		String sqlQuery = null;
		
		// Column list shared by the facturi, proforme and avize SELECTs. It must keep the same
		// order as ip1, or the UNION columns would no longer line up.
		p1 = " as tip_document,client_cif,client_denumire,data_emiterii,A.serie as serie,numar,client_precizie,valoare_totala,moneda,A.anulata FROM ";
		// Filter tail shared by the document types: rows with anulata 'y' are excluded everywhere.
		p2 = "WHERE  anulata!='y' and " + whereDenumireClient + " and " + whereCifClient + " and " + whereData + " and "
				+ whereTipFactura + " ";
		// Incasari keep client and date under other column names. ip1 renames them to the p1 names
		// so their rows can union with the others.
		final String ip1 = " as tip_document,A.cif_client as client_cif,denumire_client as client_denumire,data_incasare as data_emiterii,A.serie as serie,A.numar,precizie_client as client_precizie,valoare as valoare_totala,moneda,A.anulata FROM ";
		// Applied outside the incasari subquery, where A is the derived table, so the renamed
		// columns such as client_denumire and data_emiterii are visible to the filters.
		final String ip2 = "WHERE  anulata!='y' and " + whereDenumireClient + " and " + whereCifClient + " and " + whereData + " and "
				+ whereTipFactura + " ";
		
		if (facturiCheckBox.isSelected())
		{
			// Status comes from a matching tranzactii row, matched on the same serie_id, numar and
			// calendar day. Without a match, status is 'v' when anulata is 'n' and 'a' otherwise.
			s1 = "SELECT A.factura_id id,ifnull(t.status, (case when A.anulata = 'n' then 'v' else 'a' end)) as status, 'Factura' " + p1
					+ " facturi A " + "LEFT JOIN tranzactii t ON (A.serie_id = t.serie_id and A.numar = t.nr_doc and date(A.data_emiterii) = date(t.data)) "
					+ p2;
			sqlQuery = s1;
		}
		
		if (proformeCheckBox.isSelected())
		{
			// Proforme have no tranzactii join; their status depends on anulata alone.
			s2 = "SELECT A.proforma_id id,(case when A.anulata='y' then 'a' else 'v' end) as status, 'Proforma' " + p1 + " proforme A " + p2;
			// Each later block is appended with UNION, which also drops rows that are identical in
			// every column.
			sqlQuery = sqlQuery != null ? sqlQuery + " UNION " + s2 : s2;
		}
		
		if (avizeCheckBox.isSelected())
		{
			// Avize use the same tranzactii match and status fallback as facturi.
			s3 = "SELECT A.aviz_id id,ifnull(t.status, (case when A.anulata = 'n' then 'v' else 'a' end)) as status, 'Aviz' " + p1 + " avize A "
					+ "LEFT JOIN tranzactii t ON (A.serie_id = t.serie_id and A.numar = t.nr_doc and date(A.data_emiterii) = date(t.data)) "
					+ p2;
			sqlQuery = sqlQuery != null ? sqlQuery + " UNION " + s3 : s3;
		}
		
		if (incasariCheckBox.isSelected())
		{
			// Incasari reach tranzactii through bonuri, matching bon_id to nr_doc. Only rows with
			// a non-empty client_cif and tip_incasare_plata 'i' are kept, and a missing status
			// defaults to 'v'.
			s3 = "SELECT * FROM (SELECT A.incasare_id id, ifnull(t.status, 'v') AS status, 'Incasare' " + ip1 + " incasari A "
					+ "LEFT JOIN bonuri AS b ON (A.incasare_id = b.incasare_id) "
					+ "LEFT JOIN tranzactii AS t ON (t.nr_doc = b.bon_id) " + "where client_cif!='' and tip_incasare_plata = 'i') A " + ip2;
			sqlQuery = sqlQuery != null ? sqlQuery + " UNION " + s3 : s3;
		}
		
		// With grouping on, rows are sorted by CIF first, so each client's documents sit together,
		// newest first within each client. With grouping off, all documents are simply newest
		// first.
		final String ob = groupClientsCheckBox.isSelected() ? " order by client_cif asc,data_emiterii desc " : " order by data_emiterii desc ";
		
		return sqlQuery + ob;
	}
	
	/**
	 * Creates the table and both date pickers, then adds the export button to the paging bar. It
	 * relies on fromDatePanel, toDatePanel and exportExcelButton already existing from
	 * buildLayout.
	 */
	@Override
	protected void initTable()
	{
		table = new FisaOperRaportTable();
		
		// The start date defaults to the first day of the month that holds the latest
		// non-cancelled facturi or incasari issue date not later than today.
		final String today = Common.isoDateFormat.format(new Date());
		final Date ds = (Date) DBAccess
				.queryWithHandler(
						"select max(data) from (select data_emiterii data from facturi where date(data_emiterii) = (select max(date(data_emiterii)) from facturi"
								+ "    where anulata!='y' and date(data_emiterii)<=date(?)) UNION select data_incasare data from incasari where date(data_incasare) = (select max(date(data_incasare)) from incasari"
								+ "   where anulata!='y' and date(data_incasare)<=date(?)))", new Object[]
						{ today, today }, new ResultSetHandler()
				{
					@Override
					public Object handle(final ResultSet rs) throws SQLException
					{
						// If there is no row, or reading or parsing the value throws, the handler
						// returns today's date, so it never returns null.
						if (rs.next())
							try
							{
								return Common.isoDateFormat.parse(rs.getString(1));
							}
							catch (final Exception ex)
							{
								System.out.println("no date found " + ex.getMessage());
							}
						return new Date();
					}
				});
		
		final GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(ds);
		// For example, if the latest document falls on the 17th, gc moves to the 1st of that same
		// month and year. The end picker starts at today.
		gc.set(Calendar.DAY_OF_MONTH, 1);
		
		startDatePicker = new SBDatePicker(gc.getTime());
		endDatePicker = new SBDatePicker(new Date());
		
		fromDatePanel.add(startDatePicker);
		toDatePanel.add(endDatePicker);
		
		// Index 0 holds "Toate" and the currencies follow, shifted by one place; the loop guarded
		// by i == 0 runs exactly once. For example, 3 currencies give an array of length 4.
		Moneda[] monede = Common.getMonede();
		Object[] strMonede = new Object[monede.length + 1];
		for (int i = 0; i == 0; i++)
		{
			strMonede[i] = "Toate";
		}
		for (int i = 1, limit = monede.length + 1; i < limit; i++)
			strMonede[i] = monede[i - 1];
		
		// Same layout for the series fetched with 'f': index k holds serii[k - 1], after "Toate"
		// at index 0.
		final Serie[] serii = Common.getSeries('f');
		final Object[] strSerii = new Object[serii.length + 1];
		for (int k = 0; k == 0; k++)
		{
			strSerii[k] = "Toate";
		}
		for (int k = 1, slimit = serii.length + 1; k < slimit; k++)
			strSerii[k] = serii[k - 1];
		
		topPagingPanel.add(exportExcelButton);
	}
	
	/**
	 * Runs the report in two passes over the same SQL. An aggregate wrapper first sizes the paging
	 * model, then the plain query feeds loadRecords. Exceptions are only printed, so nothing is
	 * shown to the user from here.
	 */
	@Override
	protected void getQueryResult()
	{
		ResultSet rset = null;
		try
		{
			boolean groupByClients = groupClientsCheckBox.isSelected();
			sqlQuery = buildQuery();
			if (sqlQuery.indexOf("order") < 0)
			{
				sqlQuery += "  order by id desc";
			}
			
			// The aggregate wraps the full query as a subquery and returns the number of distinct
			// currencies, one moneda value, the row count and the number of distinct client CIFs.
			rset = DBAccess
					.queryRows("select count(distinct(moneda)) count_types,moneda,count(*) row_count,count(distinct(client_cif)) firme_count from ("
							+ sqlQuery + ")");
			if (rset.next())
			{
				// When every row uses a single currency, that currency goes into filterText; mixed
				// currencies leave filterText empty.
				if (rset.getInt("count_types") == 1)
				{
					pagingModel.filterText = rset.getString("moneda");
				}
				else
				{
					pagingModel.filterText = "";
				}
				
				// Grouping adds two rows per client, minus one. For example, 10 documents for 3
				// clients give 10 + 3*2 - 1 = 15. With no documents the formula gives 0 + 0 - 1 =
				// -1, which the next line clamps to 0.
				pagingModel.recordCount = rset.getInt("row_count") + (groupByClients ? rset.getInt("firme_count") * 2 - 1 : 0);
				pagingModel.recordCount = pagingModel.recordCount > 0 ? pagingModel.recordCount : 0;
				
				rset.close();
				
				((PagingModelFisaOper) pagingModel).setGroupByClients(groupByClients);
			}
			rset.close();
			
			// The grouping flag is set on the model before loadRecords reads this result set, and
			// the set is closed only after loading finishes.
			rset = DBAccess.queryRows(sqlQuery);
			pagingModel.resultSet = rset;
			pagingModel.loadRecords();
			rset.close();
		}
		catch (final SQLException ex)
		{
			ex.printStackTrace();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Installs a new ButtonColumnVizualizareFisaOper on the last model column on each call, with
	 * the preview icon and the current grouping state.
	 */
	@Override
	public void updateSummary()
	{
		new ButtonColumnVizualizareFisaOper(table, pagingModel.getColumnCount() - 1, "", new ImageIcon("./images/buttons/preview.gif"),
				groupClientsCheckBox.isSelected());
	}
	
	/**
	 * Table that picks a renderer for each row from the paging model. Rows with column 0 null and
	 * column 1 set get the bold renderer in every column, including the last.
	 */
	public class FisaOperRaportTable extends RaportTable
	{
		public FisaOperRaportTable()
		{
			super();
			this.setRowSelectionAllowed(true);
			this.setColumnSelectionAllowed(false);
			
			JTableHeader nheader = this.getTableHeader();
			nheader.setDefaultRenderer(new SortButtonRenderer());
			nheader.setPreferredSize(new Dimension(10, 30));
			nheader.setMinimumSize(new Dimension(10, 30));
			// Column dragging is off, so view columns stay equal to model columns. The renderers
			// and the last-column button depend on that.
			nheader.setReorderingAllowed(false);
			this.setBorder(new LineBorder(Color.BLACK));
		}
		
		@Override
		public TableCellRenderer getCellRenderer(final int row, final int column)
		{
			// A new renderer is created on each call. For other rows, every column but the last
			// gets ColoredCellLabel, and the last column keeps the table's own renderer.
			if (pagingModel.getValueAt(row, 0) == null && pagingModel.getValueAt(row, 1) != null)
				return new BoldMultiLineCellRenderer(this);
			else if (column < this.getColumnCount() - 1)
				return new ColoredCellLabel();
			else
				return super.getCellRenderer(row, column);
		}
	}
	
	/**
	 * Selected cells take the table's selection colours. Otherwise, rows with column 0 null and
	 * column 1 set get Table.oddRowColor, rows with column 0 set get Table.evenRowColor, and rows
	 * with both null keep the background from CellLabel.
	 */
	public class ColoredCellLabel extends CellLabel
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c)
		{
			CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
			if (isSelected)
			{
				cl.setForeground(table.getSelectionForeground());
				cl.setBackground(table.getSelectionBackground());
			}
			else
				if (pagingModel.getValueAt(r, 0) == null)
				{
					if (pagingModel.getValueAt(r, 1) != null)
						cl.setBackground((Color) UIManager.get("Table.oddRowColor"));
				}
				else
					cl.setBackground((Color) UIManager.get("Table.evenRowColor"));
			
			// The status colours are applied after the selection branch, so they override the
			// selection foreground. A row that is both cancelled and suspended ends up blue,
			// because that check runs last.
			if (pagingModel.isAnulat(r))
				cl.setForeground(Color.RED);
			if (pagingModel.isSuspendat(r))
				cl.setForeground(Color.BLUE);
			
			return cl;
		}
	}
	
	/**
	 * Loads every row of the current query into a separate PagingModelFisaOper, leaving the
	 * on-screen model and its paging untouched. recordCount here is the plain row count, without
	 * the grouping rows; the grouping flag goes into the constructor instead.
	 */
	@Override
	public void exportToExcel(String numeRaport)
	{
		PagingModelFisaOper pmExport = null;
		try
		{
			pmExport = new PagingModelFisaOper(groupClientsCheckBox.isSelected());
			String q = buildQuery();
			pmExport.resultSet = DBAccess.queryRows(q);
			
			ResultSet rset = DBAccess.queryRows("select count(*) row_count from (" + q + ")");
			
			if (rset.next())
			{
				pmExport.recordCount = rset.getInt("row_count");
			}
			
			// The calls run in this order: setExporting, loadRecords, showAllRecords. If reading
			// fails, an error is shown and the method returns before any file dialog opens.
			pmExport.setExporting(true);
			pmExport.loadRecords();
			
			pmExport.showAllRecords();
		}
		catch (SQLException ex)
		{
			ex.printStackTrace();
			Messages.showError(this, "Eroare la citirea datelor pentru export!", "Export");
			return;
		}
		
		try
		{
			Date data = new Date();
			DateFormat zi = new SimpleDateFormat("dd");
			DateFormat luna = new SimpleDateFormat("MM");
			DateFormat an = new SimpleDateFormat("yyyy");
			// The default file name is numeRaport followed directly by today's date as dd-MM-yyyy,
			// then .xls. When called from onExportExcel, numeRaport already holds the report title
			// and the picker period.
			File file = new File(numeRaport + zi.format(data).toString() + "-" + luna.format(data).toString() + "-" + an.format(data).toString()
					+ ".xls");
			JFileChooser fc = new JFileChooser();
			fc.setSelectedFile(file);
			// Cancelling the chooser abandons the export, and so does any answer to the overwrite
			// question other than 0.
			if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION)
				return;
			file = fc.getSelectedFile();
			if (file.exists())
				if (Messages.askYesNo(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier") != 0)
					return;
			
			// The Export constructor receives the loaded model, the target file and a 10 pt Arial
			// font. The success message follows as soon as the constructor returns.
			Export ex = new Export(pmExport, file, new Font("Arial", Font.PLAIN, 10));
			Messages.showSuccess(this, "Exportul a fost realizat cu succes!", "Export");
		}
		finally
		{
			
		}
	}
	
	/**
	 * Multi-line variant of the row colouring. Cancelled rows turn red through the pane's
	 * "selected" style, which is applied to the paragraph at offset 0 and replaces its attributes.
	 * There is no selection branch, so the background rules also apply to selected rows.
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
			JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
			
			if (pagingModel.isAnulat(r))
			{
				Style style = mcr.getStyle("selected");
				StyleConstants.setForeground(style, Color.RED);
				mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
			}
			
			if (pagingModel.getValueAt(r, 0) == null)
			{
				if (pagingModel.getValueAt(r, 1) != null)
					mcr.setBackground((Color) UIManager.get("Table.oddRowColor"));
			}
			else
				mcr.setBackground((Color) UIManager.get("Table.evenRowColor"));
			
			return mcr;
		}
	}
	
	/**
	 * Renderer for the rows that FisaOperRaportTable marks as column 0 null and column 1 set. It
	 * makes the "selected" style bold at 12 pt and applies it to the first paragraph, then colours
	 * the cell like ColoredCellLabel.
	 */
	public class BoldMultiLineCellRenderer extends MultiLineCellRenderer
	{
		public BoldMultiLineCellRenderer(SBJTable t)
		{
			super(t);
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c)
		{
			JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
			
			Style style = mcr.getStyle("selected");
			StyleConstants.setBold(style, true);
			StyleConstants.setFontSize(style, 12);
			
			mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
			
			if (isSelected)
			{
				mcr.setForeground(table.getSelectionForeground());
				mcr.setBackground(table.getSelectionBackground());
			}
			else
				if (pagingModel.getValueAt(r, 0) == null)
				{
					if (pagingModel.getValueAt(r, 1) != null)
						mcr.setBackground((Color) UIManager.get("Table.oddRowColor"));
				}
				else
					mcr.setBackground((Color) UIManager.get("Table.evenRowColor"));
			
			return mcr;
		}
	}
	
	/**
	 * Switches between the results panel and the no-results panel. messageLabel is shown only when
	 * the model reports suspended documents, and its text is wrapped in html tags so the label
	 * renders the div.
	 */
	@Override
	public void showResults(final boolean areResults)
	{
		if (areResults)
		{
			messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
			resultsPanel.setVisible(true);
			noResultsPanel.setVisible(false);
			
			String text = "";
			if (pagingModel.hasSuspended())
			{
				text += SUSPENDED_DOCS_HTML;
			}
			if (text.isEmpty())
			{
				messageLabel.setVisible(false);
			}
			else
			{
				messageLabel.setText("<html>" + text + "</html>");
				messageLabel.setVisible(true);
			}
		}
		else
		{
			resultsPanel.setVisible(false);
			noResultsPanel.setVisible(true);
		}
	}
	
	/**
	 * Creates every component before configuring any of them. The filter panel holds client, date
	 * and document-type sub-panels in columns 0, 1 and 2 of its first row, and the button row goes
	 * to gridy 1 of the content pane.
	 */
	private void buildLayout()
	{
		exportExcelButton = new JButton();
		buttonPanel = new JPanel();
		filterButton = new JButton();
		resetFilterButton = new JButton();
		exitButton10 = new JButton();
		filterPanel = new JPanel();
		clientFilterPanel = new JPanel();
		clientCodeLabel = new JLabel();
		clientCodeField = new JTextField();
		cifLabel = new JLabel();
		cifField4 = new JTextField();
		clientNameLabel = new JLabel();
		groupClientsLabel = new JLabel();
		groupClientsCheckBox = new JCheckBox();
		clientNameField = new SBACPanel("clienti", "denumire", "client_id", true);
		datePanel = new JPanel();
		fromDateLabel = new JLabel();
		fromDatePanel = new JPanel();
		toDateLabel = new JLabel();
		toDatePanel = new JPanel();
		docTypePanel = new JPanel();
		facturiLabel = new JLabel();
		proformeLabel = new JLabel();
		incasariLabel = new JLabel();
		facturiCheckBox = new JCheckBox();
		avizeCheckBox = new JCheckBox();
		proformeCheckBox = new JCheckBox();
		avizeLabel = new JLabel();
		incasariCheckBox = new JCheckBox();
		showOnlyLabel = new JLabel();
		
		exportExcelButton.setText("ExportExcel");
		exportExcelButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
		exportExcelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onExportExcel(evt);
			}
		});
		
		// The setModal(true) below makes the dialog modal whatever value the constructor received
		// for modal.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Raport fisa operatiuni");
		setModal(true);
		getContentPane().setLayout(new GridBagLayout());
		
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
		
		resetFilterButton.setText("Reseteaza filtru");
		resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
		resetFilterButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onResetFilter(evt);
			}
		});
		
		buttonPanel.add(resetFilterButton);
		
		exitButton10.setText("Iesire");
		exitButton10.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
		exitButton10.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				onExit(evt);
			}
		});
		
		buttonPanel.add(exitButton10);
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		getContentPane().add(buttonPanel, gridBagConstraints);
		
		filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare operatiuni clienti"));
		filterPanel.setLayout(new GridBagLayout());
		
		clientFilterPanel.setLayout(new GridBagLayout());
		
		clientCodeLabel.setText("Cod client");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(clientCodeLabel, gridBagConstraints);
		
		clientCodeField.setHorizontalAlignment(SwingConstants.LEFT);
		clientCodeField.setPreferredSize(new Dimension(180, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(clientCodeField, gridBagConstraints);
		
		cifLabel.setText("CIF");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(cifLabel, gridBagConstraints);
		
		cifField4.setHorizontalAlignment(SwingConstants.LEFT);
		cifField4.setPreferredSize(new Dimension(180, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(cifField4, gridBagConstraints);
		
		clientNameLabel.setText("Denumire client");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(clientNameLabel, gridBagConstraints);
		
		groupClientsLabel.setText("Grupeaza clientii");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(groupClientsLabel, gridBagConstraints);
		
		// Grouping and all four document-type boxes start checked, so the default filter covers
		// every type, grouped by client.
		groupClientsCheckBox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(groupClientsCheckBox, gridBagConstraints);
		
		clientNameField.setPreferredSize(new Dimension(180, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		clientFilterPanel.add(clientNameField, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.5;
		filterPanel.add(clientFilterPanel, gridBagConstraints);
		clientFilterPanel.getAccessibleContext().setAccessibleParent(this);
		
		datePanel.setLayout(new GridBagLayout());
		
		fromDateLabel.setText("De la data");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 0, 4, 5);
		datePanel.add(fromDateLabel, gridBagConstraints);
		
		// fromDatePanel and toDatePanel are empty placeholders at this point; initTable later adds
		// the date pickers into them.
		fromDatePanel.setMinimumSize(new Dimension(80, 20));
		fromDatePanel.setPreferredSize(new Dimension(150, 20));
		fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 5, 4, 0);
		datePanel.add(fromDatePanel, gridBagConstraints);
		
		toDateLabel.setText("Pana la data");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 0, 4, 5);
		datePanel.add(toDateLabel, gridBagConstraints);
		
		toDatePanel.setMinimumSize(new Dimension(80, 20));
		toDatePanel.setPreferredSize(new Dimension(150, 20));
		toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(4, 5, 4, 0);
		datePanel.add(toDatePanel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 2.0;
		filterPanel.add(datePanel, gridBagConstraints);
		
		docTypePanel.setLayout(new GridBagLayout());
		
		facturiLabel.setText("Facturi");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(facturiLabel, gridBagConstraints);
		
		proformeLabel.setText("Proforme");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(proformeLabel, gridBagConstraints);
		
		incasariLabel.setText("Incasari");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(incasariLabel, gridBagConstraints);
		incasariLabel.getAccessibleContext().setAccessibleName("jlblSeria");
		
		facturiCheckBox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(facturiCheckBox, gridBagConstraints);
		
		avizeCheckBox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(avizeCheckBox, gridBagConstraints);
		
		proformeCheckBox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(proformeCheckBox, gridBagConstraints);
		
		avizeLabel.setText("Avize");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(avizeLabel, gridBagConstraints);
		
		incasariCheckBox.setSelected(true);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(incasariCheckBox, gridBagConstraints);
		
		showOnlyLabel.setText("Afiseaza doar:");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 5, 2, 5);
		docTypePanel.add(showOnlyLabel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 2.0;
		filterPanel.add(docTypePanel, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		getContentPane().add(filterPanel, gridBagConstraints);
		
		pack();
	}
		
	private void onExit(ActionEvent evt)
	{
		dispose();
	}
		
	private void onExportExcel(final ActionEvent evt)
	{
		// The report title carries the picker period in dd-MM-yyyy form. exportToExcel then
		// appends today's date to build the file name.
		DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();
		exportToExcel("Raport fisa operatiuni " + perioada);
	}
		
	private void onFilter(ActionEvent evt)
	{
		// With no type checked, buildQuery would have no SELECT to return, so filtering stops here
		// with an error message.
		if (!facturiCheckBox.isSelected() && !avizeCheckBox.isSelected() && !proformeCheckBox.isSelected() && !incasariCheckBox.isSelected())
		{
			Messages.showError(this, "Trebuie sa alegeti cel putin un tip de document!", "Atentie");
			return;
		}
		
		refresh();
	}
		
	private void onResetFilter(ActionEvent evt)
	{
		Common.clearPanel(filterPanel);
		clientNameField.requestFocus();
		resetFilterButton.requestFocus();
	}
		
	/**
	 * Standalone launch on the event dispatch thread: Common.switchFirma runs first, then the
	 * dialog opens with no parent.
	 */
	public static void main(final String args[])
	{
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				Common.switchFirma("de test");
				new JDialogRaportFisaOper(null, true).setVisible(true);
			}
		});
	}
}
