/*
 * Shows a cash-register report of cash operations in a paged table, filtered by a date range or a
 * single date and by currency. On construction, configureTable builds the widgets, buildLayout
 * creates the date pickers and restores the saved date mode, and initReport hands the paging model
 * and currency combo to the parent report class. Filtering calls refresh, which reaches buildQuery
 * and getQueryResult. These set the shared amountColumn that every cell renderer reads to colour
 * rows. Row buttons open previews or edit dialogs and then refresh. Printing builds a separate
 * paging model and fills three Jasper reports in a modal viewer.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Factura;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Operatiune;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereAchizitii;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.JDialogOperatiuniCasa;
import norsatro.frames.reports.pm.PagingModelOperatiuni;
import norsatro.jasper.JRViewerPlus;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.MultiButtonCell;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.utils.Ajutor;

/**
 * Report dialog for cash operations. Its inner renderer and button classes are non-static, so they
 * read this dialog's pagingModel and amountColumn directly.
 */
public class JDialogRaportOperatiuni extends JDialogRaport
{

	/**
	 * Header labels that updateHeaderText joins, in checkbox order, to describe what the
	 * explanation column will contain.
	 */
	private static final String COLUMN_CLIENT_NAME = "Denumirea clientului";
	private static final String COLUMN_OPERATION_TYPE = "Tip operatiune";
	private static final String COLUMN_INVOICE_NUMBER = "Nr. si serie fact.";
	private static final String COLUMN_EXPLANATION_TEXT = "Text explicatie";

	/**
	 * Picker used only in single-date mode. buildLayout creates it after startDatePicker and
	 * endDatePicker, so it is null until buildLayout has run.
	 */
	private SBDatePicker singleDatePicker;

	/**
	 * Captured from config when the field is initialised, before any constructor body runs. onBack
	 * writes it back, which undoes the period mode that the dated constructor forces and saves
	 * through onDateModeChanged.
	 */
	private boolean periodSelected = "true".equals(
			new Config().getValue("rap_reg_casa_perioada"));
	/**
	 * Model column index holding the amount that decides row colouring. It is 6 when the shown
	 * currency is RON and 8 otherwise. getQueryResult and onCurrencyChanged reassign it, and all
	 * four renderers read it.
	 */
	private int amountColumn=6;

	/** Creates new form JDialogRaportOperatiuni */
	public JDialogRaportOperatiuni(Frame parent, boolean modal)
	{
		// The parent constructor runs first. configureTable must come next, because buildLayout
		// adds pickers to panels that configureTable creates, and initReport receives the currency
		// combo and label built there.
		super(parent, modal);

		configureTable();

		buildLayout();

		// The first three null arguments and the paging model go to the parent class's initReport.
		// The combo and label passed here must already exist, which is why this call comes after
		// configureTable.
		initReport(
				null, null, null, new PagingModelOperatiuni(), currencyComboBox,
				currencyLabel);

		this.noResultsPanel.setLabel("Nu exista nici o operatiune care sa corespunda criteriilor de cautare!");

		this.messageLabel.setText("");

		setLocationRelativeTo(parent);

		// The standalone dialog offers a way into cash operations. The dated constructor instead
		// shows a back button, because it is opened with explicit dates.
		cashOperationsButton.setVisible(true);
		backButton.setVisible(false);

		updateHeaderText();
	}

	/**
	 * Opens the report for the given period. The pickers are created before buildLayout, so
	 * buildLayout's null check skips the month-start defaults and keeps these dates.
	 */
	public JDialogRaportOperatiuni(Frame parent, boolean modal,
			Date inceput, Date sfarsit)
	{
		super(parent, modal);

		configureTable();

		startDatePicker = new SBDatePicker(inceput);
		// A reset restores this start date into the single-date picker.
		defaultStartDate = inceput;
		endDatePicker = new SBDatePicker(sfarsit);

		this.startDatePanel.add(startDatePicker);
		this.endDatePanel.add(endDatePicker);

		buildLayout();

		// Forces period mode over whatever buildLayout restored from config. onDateModeChanged
		// then saves "true" for the period setting, and onBack later restores the captured
		// periodSelected.
		periodRadio.setSelected(true);
		singleDateRadio.setSelected(false);

		onDateModeChanged(null);

		this.periodRadio.requestFocus();

		initReport(
				null, null, null, new PagingModelOperatiuni(), currencyComboBox,
				currencyLabel);

		this.noResultsPanel.setLabel("Nu exista nici o operatiune care sa corespunda criteriilor de cautare!");

		this.messageLabel.setText("");

		setLocationRelativeTo(parent);

		cashOperationsButton.setVisible(false);
		backButton.setVisible(true);

		updateHeaderText();
	}

	/**
	 * Creates the date pickers and restores the saved date mode. It must run after configureTable,
	 * because it adds pickers into panels that configureTable builds.
	 */
	private void buildLayout()
	{
		boolean rbPerioda = "true".equals(new Config().getValue("rap_reg_casa_perioada"));

		final String today = Common.isoDateFormat.format(new Date());

		// Users without issue rights cannot open cash-operation entry from here. The row edit
		// button has its own check in updateSummary.
		if(!Common.getLoggedUser().isDreptEmitere()) {
			this.cashOperationsButton.setEnabled(false);
		}
		
		// Finds the timestamp of the latest non-deleted cash operation dated today or earlier,
		// comparing whole dates. When there is no such row, the subquery yields null and the outer
		// query returns nothing, so the handler falls back to the current time.
		Date ds = (Date)DBAccess.queryWithHandler("select data from operatiuni_casa where date(data) = (select max(date(data)) from operatiuni_casa where deleted!='y' AND date(data)<=date(?))", new Object[]{today}, new ResultSetHandler() {
			
			@Override
			public Object handle(ResultSet rs) throws SQLException {
				if(rs.next()) {
					try {
						// The stored text is parsed with the shared ISO format. A parse failure is
						// printed and also falls through to the current date.
						return Common.isoDateFormat.parse(rs.getString(1));
					} catch (ParseException e) {
						System.out.println("no date found "+e.getMessage());
					}
				}
				return new Date();
			}
		});
		GregorianCalendar gc=new GregorianCalendar();
		gc.setTime(ds);
		// The single-date picker starts on the day of the latest operation, not on today.
		singleDatePicker = new SBDatePicker(gc.getTime());

		// Only the no-date constructor reaches this branch. The start becomes the first day of the
		// month of the latest operation, so an operation on the 17th gives a start on the 1st of
		// that month. The end is today.
		if(this.startDatePicker == null)
		{
			gc.set(GregorianCalendar.DATE, 1);
			defaultStartDate = gc.getTime();
			startDatePicker = new SBDatePicker(gc.getTime());
			endDatePicker = new SBDatePicker(new Date());

			this.startDatePanel.add(startDatePicker);
			this.endDatePanel.add(endDatePicker);
		}

		this.singleDatePanel.add(singleDatePicker);
		this.periodRadio.setSelected(rbPerioda);
		this.singleDateRadio.setSelected(!rbPerioda);

		// Enables the pickers that match the restored radio and writes the mode back to config.
		onDateModeChanged(null);

		if(rbPerioda) {
			this.periodRadio.requestFocus();
		}
		else {
			this.singleDateRadio.requestFocus();
		}
	}

	/**
	 * Builds the SQL for the grid from the pickers and the currency combo. Values are embedded as
	 * literals, and no parameters are added.
	 */
	@Override
	protected String buildQuery()
	{
		String dataInceput = "";
		String dataSfarsit = "";

		try
		{
			// In single-date mode, the start string is replaced below with the single date and the
			// end string is ignored.
			dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
			dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());

			if(singleDateRadio.isSelected())
			{
				dataInceput = Common.isoDateFormat.format(singleDatePicker.getDate());
			}
		}
		catch(Exception e)
		{
			dataInceput = "";
			dataSfarsit = "";
		}

		// The "Toate" entry is a String, not a Moneda, so choosing it leaves the currency
		// unfiltered.
		String whereMoneda =
				currencyComboBox.getSelectedItem() instanceof Moneda
				? ((Moneda) currencyComboBox.getSelectedItem()).getSimbol()
				: "";

		// Opening-balance rows and rows not marked 'n' as deleted are excluded. When the linked
		// incasari row has type 'i' and the operation value is negative, the row is reported as
		// 'plata' and both valoare and v_valoare are negated. For example, such a row with valoare
		// -50 shows as a payment of 50.
		String sqlQuery = "SELECT operatiune_id id, operatiune_id, angajat_id, nume_operatiune, data, nume_angajat, functie_angajat, cnp_angajat, numar_document, fk_id, descriere, oper.moneda AS moneda, nr_anexa, oper.curs AS curs, deleted, CASE WHEN ifnull(inc.tip_incasare_plata, '') =='i' AND oper.valoare < 0 THEN 'plata' ELSE tip_operatiune END AS tip_operatiune, CASE WHEN ifnull(inc.tip_incasare_plata, '') =='i' AND oper.valoare < 0 THEN -1 ELSE 1 END * oper.valoare AS valoare, CASE WHEN ifnull(inc.tip_incasare_plata, '') =='i' AND oper.valoare < 0 THEN -1 ELSE 1 END * oper.v_valoare AS v_valoare FROM operatiuni_casa AS oper LEFT JOIN incasari AS inc ON(inc.incasare_id = oper.fk_id) WHERE oper.nume_operatiune!=\'Sold initial\' AND oper.deleted='n' ";

		if(singleDateRadio.isSelected())
		{
			if(!dataInceput.equals(""))
			{
				// The 2=2 and 3=3 terms are always true, so they do not change which rows match.
				// The date() calls compare calendar days and ignore the time part.
				sqlQuery += " and 2=2 and date(oper.data) = date('" + dataInceput +
						"') and 3=3 ";
			}
		}
		else
		{
			if(!dataInceput.equals(""))
			{
				sqlQuery += " and 2=2 and date(oper.data) >= date('" + dataInceput +
						"') and 3=3 ";
			}

			if(!dataSfarsit.equals(""))
			{
				// Both range bounds are inclusive. A start after the end simply returns no rows.
				sqlQuery += " and 22=22 and date(oper.data) <= date('" + dataSfarsit +
						"') and 33=33 ";
			}
		}

		if(!whereMoneda.equals(""))
		{
			sqlQuery +=
					" and oper.moneda = " + Common.quoteSql(whereMoneda);
		}

		// The check is case-sensitive and looks at the whole text. Any query without the lowercase
		// word gets ascending date order, which the per-day grouping relies on.
		if(sqlQuery.indexOf("order") < 0)
		{
			sqlQuery += "  order by oper.data asc";
		}

		return sqlQuery;
	}

	/**
	 * Called by the parent report setup. It installs the custom table, fills the currency combo,
	 * moves the print button into the paging bar and restores the explanation options from config.
	 */
	@Override
	protected void initTable()
	{
		table = new OperatiuniRaportTable();
		invoicesCheckBox.setVisible(false);

		Moneda[] monede = Common.getMonede();

		final DefaultComboBoxModel monedeCmbModel =
				new DefaultComboBoxModel<>(monede);
		// Index 0 is the "Toate" string, and the currencies follow it. Selecting index 1 therefore
		// picks the first currency.
		monedeCmbModel.insertElementAt("Toate", 0);

		currencyComboBox.setModel(monedeCmbModel);
		
		try {
			// JComboBox throws IllegalArgumentException for an index past the end. With no
			// currencies defined, the selection falls back to "Toate".
			currencyComboBox.setSelectedIndex(1);
		} catch (Exception e) {
			currencyComboBox.setSelectedIndex(0);
		}

		printButton.setText("Registru casa");

		topPagingPanel.add(
				printButton,
				new GridBagConstraints(
						4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
						new Insets(10, 5, 10, 5),
						0, 0));
		topPagingPanel.add(exportExcelButton);

		// The parent class drives its search, reset and exit behaviour through these fields, so
		// they are pointed at this dialog's buttons.
		searchButton = filterButton;
		resetButton = resetFilterButton;
		exitButton = closeButton;

		clientNameCheckBox.setSelected(
				"true".equals(new Config().getValue("raport_op_client_explicatie")));

		operationTypeCheckBox.setSelected(
				"true".equals(new Config().getValue("raport_op_tip_op_explicatie")));

		invoicesCheckBox.setSelected(
				"true".equals(new Config().getValue("raport_op_facturi_explicatie")));

		reportZCheckBox.setSelected(
				"true".equals(new Config().getValue("raport_op_raport_z")));
	}
/**
 * Counts the matching rows, then loads them into the paging model. The count query also reports
 * how many currencies appear, and that number decides the currency filter text and the amount
 * column.
 */
@Override
protected void getQueryResult()
{
	ResultSet rset = null;

	try
	{
		sqlQuery = buildQuery();

		// Wraps the report query as a subquery. It returns the number of distinct currencies, one
		// currency value, the row count and the number of distinct timestamps.
		rset = DBAccess.queryRows("select count(distinct(moneda)) count_types,moneda,count(*) row_count,count(distinct(data)) zile_count from (" + sqlQuery + ")");

		if(rset.next())
		{
			
			// With exactly one currency, the model's filterText becomes that currency and
			// colouring uses column 6 for RON or column 8 otherwise. Mixed currencies clear
			// filterText and use column 8.
			if(rset.getInt("count_types")==1)
			{
				this.pagingModel.filterText=rset.getString("moneda");
				amountColumn=this.pagingModel.filterText.equals("RON")?6:8;
			}
			else
			{
				this.pagingModel.filterText="";
				amountColumn=8;
			}
			// Reserves three extra rows per distinct date value, less one, on top of the data
			// rows. For example, 10 operations on 2 dates give 10 + 2*3 - 1 = 15. With no rows the
			// result is -1, and the next line clamps it to 0.
			this.pagingModel.recordCount = rset.getInt("row_count")+(rset.getInt("zile_count")*3-1);

			this.pagingModel.recordCount = this.pagingModel.recordCount > 0
														 ? this.pagingModel.recordCount : 0;

			rset.close();
		}
		
		rset.close();

		// Runs the report query itself. The paging model reads the open result set inside
		// loadRecords, so the set is closed only after loading.
		rset = DBAccess.queryRows(sqlQuery);

		this.pagingModel.resultSet = rset;

		this.pagingModel.loadRecords();

		rset.close();
	}
	catch(SQLException ex)
	{
		ex.printStackTrace();
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
}

	

/**
 * Table that chooses a renderer per cell. Rows with an empty first column are treated as extra
 * rows, apart from operation rows.
 */
public class OperatiuniRaportTable extends RaportTable
{
	public OperatiuniRaportTable()
	{
		super();

		setRowSelectionAllowed(true);
		setColumnSelectionAllowed(false);

		JTableHeader nheader = this.getTableHeader();
		// A fixed 30-pixel header with sort-button rendering. Column reordering is disabled
		// because the renderers and the button column address columns by fixed index.
		nheader.setDefaultRenderer(new SortButtonRenderer());

		nheader.setPreferredSize(new Dimension(10, 30));
		nheader.setMinimumSize(new Dimension(10, 30));
		nheader.setReorderingAllowed(false);
		this.setBorder(new LineBorder(Color.BLACK));
	}

	/**
	 * A new renderer is created on every call. In extra rows, column 1 is bold when it has text
	 * and every other cell is a coloured label. In operation rows, column 1 is multi-line, the
	 * last column keeps the parent renderer (the button column), and the rest are coloured labels.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		if(pagingModel.getValueAt(row, 0) == null)
		{
			if(pagingModel.getValueAt(row, 1) != null && column == 1)
			{
				return new BoldMultiLineCellRenderer(this);
			}
			else
			{
				return new ColoredCellLabel();
			}
		}
		else if(column < getColumnCount() - 1 && column != 1)
		{
			return new ColoredCellLabel();
		}
		else if(column == 1)
		{
			return new ColoredMultiLineCellRenderer(this);
		}
		else
		{
			return super.getCellRenderer(row, column);
		}
	}
}

/**
 * Multi-line renderer for the explanation column of operation rows. Its colours follow the row's
 * amount.
 */
public class ColoredMultiLineCellRenderer extends MultiLineCellRenderer
{
	public ColoredMultiLineCellRenderer(SBJTable t)
	{
		super(t);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value,
			boolean isSelected, boolean hasFocus, int r, int c)
	{
		JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, r, c);

		// If we're displaying the selected line, show it with the selected
		// background and foreground indiscriminately of the cell contents.
		if(isSelected)
		{
			mcr.setForeground(table.getSelectionForeground());
			mcr.setBackground(table.getSelectionBackground());
		}
		else
		{
			// Unselected rows start on the even-row colour. A zero amount turns the text green,
			// dark green when column 4 starts with the cumulated-receipts label. A non-zero amount
			// turns the background pink.
			mcr.setBackground(
					(Color) UIManager.get("Table.evenRowColor"));

			// Colours go both to the pane's "selected" style and to the pane, and the style is
			// applied to the first paragraph so the styled text picks up the foreground.
			Style style = mcr.getStyle("selected");

			if(pagingModel.getValueAt(r, amountColumn) != null)
			{
				BigDecimal val_plati = new BigDecimal(
						pagingModel.getValueAt(r, amountColumn).toString());

				if(val_plati.compareTo(BigDecimal.ZERO) == 0)
				{
					if(pagingModel.getValueAt(r, 4) != null &&
						 pagingModel.getValueAt(r, 4).toString().startsWith(Common.cumulatedReceiptsLabel))
					{
						StyleConstants.setForeground(style, Common.darkGreenColor);
						mcr.setForeground(Common.darkGreenColor);

						mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
					}
					else
					{
						StyleConstants.setForeground(style, Common.greenColor);
						mcr.setForeground(Common.greenColor);

						mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
					}
				}
				else
				{
					StyleConstants.setBackground(style, Common.pinkBackground);
					mcr.setBackground(Common.pinkBackground);
				}
			}
		}

		return mcr;
	}
}

/**
 * Renderer for the bold column-1 text in extra rows. It keeps the operation-row colouring in case
 * it is used elsewhere.
 */
public class BoldMultiLineCellRenderer extends MultiLineCellRenderer
{
	public BoldMultiLineCellRenderer(SBJTable t)
	{
		super(t);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value,
			boolean isSelected, boolean hasFocus, int r, int c)
	{
		JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, r, c);

		// Sets bold, 12-point text on the pane's "selected" style and applies it before the colour
		// logic runs. Selected rows therefore stay bold too.
		Style style = mcr.getStyle("selected");
		StyleConstants.setBold(style, true);
		StyleConstants.setFontSize(style, 12);

		mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);

		// If we're displaying the selected line, show it with the selected
		// background and foreground indiscriminately of the cell contents.
		if(isSelected)
		{
			mcr.setForeground(table.getSelectionForeground());
			mcr.setBackground(table.getSelectionBackground());
		}
		else
		{
			// An extra row with text in column 1 gets the odd-row colour, and an extra row without
			// text gets the even-row colour. This matches ColoredCellLabel, so these rows stand
			// out as a band.
			if(pagingModel.getValueAt(r, 0) == null)
			{
				if(pagingModel.getValueAt(r, 1) != null &&
						!pagingModel.getValueAt(r, 1).toString().isEmpty())
				{
					mcr.setBackground(
							(Color) UIManager.get("Table.oddRowColor"));
				}
				else
				{
					mcr.setBackground(
							(Color) UIManager.get("Table.evenRowColor"));
				}
			}
			else
			{
				mcr.setBackground(
						(Color) UIManager.get("Table.evenRowColor"));

				if(pagingModel.getValueAt(r, amountColumn) != null)
				{
					BigDecimal val_plati = new BigDecimal(
							pagingModel.getValueAt(r, amountColumn).toString());

					if(val_plati.compareTo(BigDecimal.ZERO) == 0)
					{
						if(pagingModel.getValueAt(r, 4) != null &&
							pagingModel.getValueAt(r, 4).toString().startsWith(Common.cumulatedReceiptsLabel))
						{
							StyleConstants.setForeground(style, Common.darkGreenColor);
							mcr.setForeground(Common.darkGreenColor);
						}
						else
						{
							StyleConstants.setForeground(style, Common.greenColor);
							mcr.setForeground(Common.greenColor);
						}
					}
					else
					{
						StyleConstants.setBackground(style, Common.pinkBackground);
						mcr.setBackground(Common.pinkBackground);
					}
				}
			}
		}

		return mcr;
	}
}

/**
 * Single-line renderer used for most cells. It applies the same band and amount colouring as the
 * multi-line renderers.
 */
public class ColoredCellLabel extends CellLabel
{
	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value,
			boolean isSelected, boolean hasFocus, int r, int c)
	{
		CellLabel cl = (CellLabel) super.getTableCellRendererComponent(
				table, value, isSelected, hasFocus, r, c);

		if(isSelected)
		{
			cl.setForeground(table.getSelectionForeground());
			cl.setBackground(table.getSelectionBackground());
		}
		else
		{
			if(pagingModel.getValueAt(r, 0) == null)
			{
				if(pagingModel.getValueAt(r, 1) != null &&
						!pagingModel.getValueAt(r, 1).toString().isEmpty())
				{
					cl.setBackground((Color) UIManager.get("Table.oddRowColor"));
				}
				else
				{
					cl.setBackground((Color) UIManager.get("Table.evenRowColor"));
				}
			}
			else
			{
				cl.setBackground((Color) UIManager.get("Table.evenRowColor"));

				if(pagingModel.getValueAt(r, amountColumn) != null)
				{
					// The cell value is parsed through its string form. BigDecimal.compareTo
					// treats 0 and 0.00 as equal, so either scale counts as zero.
					BigDecimal val_plati = new BigDecimal(
							pagingModel.getValueAt(r, amountColumn).toString());

					if(val_plati.compareTo(BigDecimal.ZERO) == 0)
					{
						if(pagingModel.getValueAt(r, 4) != null &&
							 pagingModel.getValueAt(r, 4).toString().startsWith(Common.cumulatedReceiptsLabel)) {
							cl.setForeground(Common.darkGreenColor);
						}
						else
						{
							cl.setForeground(Common.greenColor);
						}
					}
					else
					{
						cl.setBackground(Common.pinkBackground);
					}
				}
			}
		}

		// Checked after the selection branch, so a cancelled operation keeps red text even when
		// its row is selected.
		if(pagingModel.isAnulat(r))
		{
			cl.setForeground(Color.RED);
		}

		return cl;
	}
}

/**
 * Last-column cell holding a view button and an edit button. Each button is enabled per row from
 * the row's operation.
 */
public class ButtonColumnVizualizareOperatiuni extends MultiButtonCell
{

	public ButtonColumnVizualizareOperatiuni(
			SBJTable table, ArrayList<JButton> renderButtons,
			ArrayList<JButton> editButtons, int column)
	{
		super(table, renderButtons, editButtons, column);
	}

	/**
	 * Index 0 is view and index 1 is edit, and any other index is enabled. View is refused for a
	 * fiscal receipt whose linked receipt has no invoice, for rows without a linked receipt unless
	 * they are dispositions, and for payments unless they are dispositions. Both buttons are
	 * otherwise refused for the row whose operation id equals Common.dateOffsetDays, except that a
	 * fiscal-receipt row with that id can still be viewed.
	 */
	@Override
	public boolean isButtonEnabled(int row, int index)
	{
		PagingModelOperatiuni tmp =
				(PagingModelOperatiuni) JDialogRaportOperatiuni.this.table.getModel();

		Operatiune op = tmp.getOperatiune(row);

		op.getOperatiune_id();
		int incasareId = op.getFkId();
		boolean disp = op.getNume_operatiune().startsWith("Dispozitie");
		boolean bon = op.getNume_operatiune().startsWith("Bon fiscal");

		switch(index)
		{
			case 0:     // vizualizare button

				if(bon) {
					// One query per render for fiscal-receipt rows, which finds the invoice linked
					// to the receipt.
					int facturaId = (Integer) DBAccess.queryWithHandler("select factura_id from incasari_facturi where incasare_id=?", new Object[] {incasareId}, new OneIntegerResultSetHandler());
					if(incasareId > 0 && facturaId <=0)
						return false;
					if(op.getOperatiune_id() == Common.dateOffsetDays)
						return true;
				}
				if(incasareId <= 0 && !disp)
				{
					return false;
				}
				else if(op.getTip_operatiune().equals("plata") && !disp)
				{
					return false;
				}
				break;
			case 1:
				break;
			default:
				return true;
		}

		// Reached by view after its checks and by edit directly.
		return !(op.getOperatiune_id() == Common.dateOffsetDays);
	}

	@Override
	public Component getTableCellRendererComponent(
			JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// The view button is hidden on rows without an operation, such as the extra rows.
		PagingModelOperatiuni pm = (PagingModelOperatiuni) table.getModel();
		boolean isViewable = pm.getOperatiune(row) != null;

		renderButtons.get(0).setVisible(isViewable);

		if(isSelected)
		{
			renderPanel.setForeground(table.getSelectionForeground());
			renderPanel.setBackground(table.getSelectionBackground());
		}
		else
		{
			if(pm.getValueAt(row, 0) == null)
			{
				if(pm.getValueAt(row, 1) != null)
				{
					renderPanel.setBackground(
							(Color) UIManager.get("Table.oddRowColor"));
				}
			}
			else
			{
				renderPanel.setBackground(
						(Color) UIManager.get("Table.evenRowColor"));

				if(pm.getValueAt(row, amountColumn) != null)
				{
					BigDecimal val_plati = new BigDecimal(
							pm.getValueAt(row, amountColumn).toString());

					if(val_plati.compareTo(BigDecimal.ZERO) == 0)
					{
						if(pm.getValueAt(row, 4) != null &&
								pm.getValueAt(row, 4).toString().startsWith(Common.cumulatedReceiptsLabel)) {
							renderPanel.setForeground(Common.darkGreenColor);
						}
						else
						{
							renderPanel.setForeground(Common.greenColor);
						}
					}
					else
					{
						renderPanel.setBackground(Common.pinkBackground);
					}
				}
			}
		}

		// indexOf gives each button's position, which matches the index used by isButtonEnabled
		// and by the push listener in updateSummary.
		for(JButton rb : renderButtons)
		{
			if(isButtonEnabled(row, renderButtons.indexOf(rb)))
			{
				rb.setEnabled(true);
			}
			else
			{
				rb.setEnabled(false);
			}
		}

		return renderPanel;
	}
}

/**
 * Starts labelled for printing. initTable relabels it and places it in the top paging panel, and
 * it opens the cash-register viewer through loadInBackground.
 */
protected JButton printButton;

protected JButton exportExcelButton;
protected JButton closeButton;

protected JButton helpButton;
protected JButton resetFilterButton;
protected JButton filterButton;

protected ButtonGroup dateModeGroup;

protected JPanel buttonPanel;
protected JPanel startDatePanel;
protected JPanel singleDatePanel;
protected JPanel filterPanel;

protected JCheckBox invoicesCheckBox;

protected JCheckBox operationTypeCheckBox;
protected JCheckBox clientNameCheckBox;
protected JPanel criteriaPanel;

protected JCheckBox reportZCheckBox;

/**
 * Holds the "Toate" string at index 0 followed by Moneda objects, so readers check the item type
 * before casting.
 */
protected JComboBox currencyComboBox;
protected JEditorPane headerPane;

protected JPanel optionsPanel;

protected JButton cashOperationsButton;

protected JButton backButton;
protected JLabel currencyLabel;
protected JPanel endDatePanel;
protected JLabel endDateLabel;
protected JLabel startDateLabel;
protected JRadioButton periodRadio;
protected JRadioButton singleDateRadio;
/**
 * Creates every widget, wires its listener and lays it out. It must run before buildLayout and
 * initReport, which use these components.
 */
private void configureTable()
{

printButton = new JButton();
exportExcelButton = new JButton();

dateModeGroup = new ButtonGroup();
criteriaPanel = new JPanel();
filterPanel = new JPanel();
startDateLabel = new JLabel();
endDateLabel = new JLabel();
startDatePanel = new JPanel();
endDatePanel = new JPanel();
singleDateRadio = new JRadioButton();
periodRadio = new JRadioButton();
singleDatePanel = new JPanel();
currencyLabel = new JLabel();
currencyComboBox = new JComboBox<Moneda>();
optionsPanel = new JPanel();
operationTypeCheckBox = new JCheckBox();
invoicesCheckBox = new JCheckBox();
clientNameCheckBox = new JCheckBox();
headerPane = new JEditorPane();
reportZCheckBox = new JCheckBox();
buttonPanel = new JPanel();
filterButton = new JButton();
resetFilterButton = new JButton();
cashOperationsButton = new JButton();
backButton = new JButton();
helpButton = new JButton();
closeButton = new JButton();

printButton.setText("Tipareste");
printButton.setIcon(new ImageIcon("./images/buttons/printer.gif"));
printButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onPrint(evt);
	}
});

exportExcelButton.setText("Export excel");
exportExcelButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
exportExcelButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onExportExcel(evt);
	}
});

// Each time the window is activated it may offer, once, to open cash-operation entry. See
// onWindowActivated.
setDefaultCloseOperation(DISPOSE_ON_CLOSE);
setTitle("Vizualizare Registru de casa - Raport operatiuni");
addWindowListener(
		new WindowAdapter()
{
	@Override
	public void windowActivated(
			WindowEvent evt)
	{
		onWindowActivated(evt);
	}
});
getContentPane().setLayout(new GridBagLayout());

criteriaPanel.setLayout(new GridBagLayout());

filterPanel.setBorder(BorderFactory.createTitledBorder(""));
filterPanel.setLayout(new GridBagLayout());

// Filter grid: the period radio is at row 0, column 0, the range labels are in column 1 and the
// pickers in column 2. The single-date radio and its picker are on row 2, and the currency is on
// row 3.
startDateLabel.setText("Data Inceput");
GridBagConstraints gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 1;
gridBagConstraints.gridy = 0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(4, 10, 0, 11);
filterPanel.add(startDateLabel, gridBagConstraints);

endDateLabel.setText("Data Sfarsit");
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 1;
gridBagConstraints.gridy = 1;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(7, 10, 0, 11);
filterPanel.add(endDateLabel, gridBagConstraints);

startDatePanel.setMinimumSize(new Dimension(80, 20));
startDatePanel.setPreferredSize(new Dimension(140, 20));
startDatePanel.setLayout(new BoxLayout(startDatePanel, BoxLayout.LINE_AXIS));
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 2;
gridBagConstraints.gridy = 0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(5, 10, 0, 11);
filterPanel.add(startDatePanel, gridBagConstraints);

endDatePanel.setMinimumSize(new Dimension(80, 20));
endDatePanel.setPreferredSize(new Dimension(140, 20));
endDatePanel.setLayout(new BoxLayout(endDatePanel, BoxLayout.LINE_AXIS));
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 2;
gridBagConstraints.gridy = 1;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(7, 10, 0, 11);
filterPanel.add(endDatePanel, gridBagConstraints);

// Only this radio has a listener. Because both radios share the group, selecting the period radio
// deselects this one, which fires the same handler.
dateModeGroup.add(singleDateRadio);
singleDateRadio.setText("La data");
singleDateRadio.addItemListener(
		new ItemListener()
{
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		onDateModeChanged(evt);
	}
});
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 2;
gridBagConstraints.gridwidth = 2;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(10, 10, 5, 11);
filterPanel.add(singleDateRadio, gridBagConstraints);

dateModeGroup.add(periodRadio);
periodRadio.setText("Pentru o perioda");
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 0;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(4, 10, 0, 11);
filterPanel.add(periodRadio, gridBagConstraints);

singleDatePanel.setMinimumSize(new Dimension(80, 20));
singleDatePanel.setPreferredSize(new Dimension(140, 20));
singleDatePanel.setLayout(new BoxLayout(singleDatePanel, BoxLayout.LINE_AXIS));
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 2;
gridBagConstraints.gridy = 2;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(10, 10, 5, 11);
filterPanel.add(singleDatePanel, gridBagConstraints);

currencyLabel.setText("Moneda");
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 1;
gridBagConstraints.gridy = 3;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(7, 10, 7, 11);
filterPanel.add(currencyLabel, gridBagConstraints);

currencyComboBox.setForeground(new Color(0, 102, 255));
currencyComboBox.setPreferredSize(new Dimension(140, 20));
// Reassigns amountColumn on each change, so renderers switch columns before the next filter.
currencyComboBox.addItemListener(
		new ItemListener()
{
	@Override
	public void itemStateChanged(ItemEvent evt)
	{
		onCurrencyChanged(evt);
	}
});
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 2;
gridBagConstraints.gridy = 3;
gridBagConstraints.anchor = GridBagConstraints.WEST;
gridBagConstraints.insets = new Insets(5, 10, 7, 11);
filterPanel.add(currencyComboBox, gridBagConstraints);

gridBagConstraints = new GridBagConstraints();
gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
gridBagConstraints.weightx = 0.1;
gridBagConstraints.insets = new Insets(5, 5, 5, 5);
criteriaPanel.add(filterPanel, gridBagConstraints);

optionsPanel.setBorder(BorderFactory.createTitledBorder(""));
optionsPanel.setLayout(new GridBagLayout());

// The option checkboxes save their state on mouse click. Their rows in the options panel are 1 for
// the Z report, then 2 to 4, with the header preview on row 5.
operationTypeCheckBox.setText(
		"Afiseaza tipul operatiunii pe coloana de explicatie.");
operationTypeCheckBox.addMouseListener(
		new MouseAdapter()
{
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		onOperationTypeToggled(evt);
	}
});
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 2;
gridBagConstraints.gridwidth = 2;
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
gridBagConstraints.insets = new Insets(9, 5, 0, 11);
optionsPanel.add(operationTypeCheckBox, gridBagConstraints);

// The invoices option is hidden by initTable, but it is still laid out and its saved value is
// restored.
invoicesCheckBox.setBackground(new Color(204, 255, 204));
invoicesCheckBox.setText(
		"Afiseaza facturile aferente pe coloana de explicatie.");
invoicesCheckBox.setPreferredSize(new Dimension(275, 10));
invoicesCheckBox.addMouseListener(
		new MouseAdapter()
{
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		onInvoicesToggled(evt);
	}
});
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 4;
gridBagConstraints.gridwidth = 2;
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
gridBagConstraints.insets = new Insets(2, 5, 0, 11);
optionsPanel.add(invoicesCheckBox, gridBagConstraints);

clientNameCheckBox.setText(
		"Afiseaza denumirea clientului pe coloana de explicatie.");
clientNameCheckBox.addMouseListener(
		new MouseAdapter()
{
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		onClientNameToggled(evt);
	}
});
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 3;
gridBagConstraints.gridwidth = 2;
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
gridBagConstraints.insets = new Insets(4, 5, 0, 11);
optionsPanel.add(clientNameCheckBox, gridBagConstraints);

headerPane.setBackground(new Color(255, 255, 204));
headerPane.setEditable(false);
headerPane.setFont(new Font("Tahoma", Font.PLAIN, 10));
headerPane.setText(
		"Denumirea clientului  Tip operatiune  Nr. si serie fact.  Text explicatie");
headerPane.setDisabledTextColor(new Color(255, 255, 204));
headerPane.setMinimumSize(new Dimension(106, 18));
headerPane.setOpaque(false);
headerPane.setPreferredSize(new Dimension(98, 22));
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 5;
gridBagConstraints.gridwidth = 2;
gridBagConstraints.fill = GridBagConstraints.BOTH;
gridBagConstraints.insets = new Insets(5, 5, 7, 11);
optionsPanel.add(headerPane, gridBagConstraints);

reportZCheckBox.setText(
		"Afiseaza cumulat valoarea bonurilor fiscale(Raport Z).");
reportZCheckBox.addMouseListener(
		new MouseAdapter()
{
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		onReportZToggled(evt);
	}
});
gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 1;
gridBagConstraints.gridwidth = 2;
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
gridBagConstraints.insets = new Insets(7, 5, 0, 11);
optionsPanel.add(reportZCheckBox, gridBagConstraints);

gridBagConstraints = new GridBagConstraints();
gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
gridBagConstraints.weightx = 0.1;
gridBagConstraints.insets = new Insets(5, 5, 5, 5);
criteriaPanel.add(optionsPanel, gridBagConstraints);

gridBagConstraints = new GridBagConstraints();
gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
gridBagConstraints.anchor = GridBagConstraints.NORTH;
gridBagConstraints.weightx = 0.1;
gridBagConstraints.insets = new Insets(5, 5, 5, 5);
getContentPane().add(criteriaPanel, gridBagConstraints);

filterButton.setText("Filtreaza");
filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
filterButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onFilter(evt);
	}
});
buttonPanel.add(filterButton);

resetFilterButton.setText("Reseteaza filtru");
resetFilterButton.setIcon(
		new ImageIcon("./images/buttons/document_plain.png"));
resetFilterButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onResetFilter(evt);
	}
});
buttonPanel.add(resetFilterButton);

cashOperationsButton.setText("Operatiuni casa");
cashOperationsButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
cashOperationsButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onCashOperations(evt);
	}
});
buttonPanel.add(cashOperationsButton);

backButton.setText("Inapoi la Operatiuni casa");
backButton.setIcon(new ImageIcon("./images/buttons/arrowNavLeft.png"));
backButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onBack(evt);
	}
});
buttonPanel.add(backButton);

helpButton.setText("Ajutor raport");
helpButton.setIcon(new ImageIcon("./images/buttons/help.png"));
helpButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onHelp(evt);
	}
});
buttonPanel.add(helpButton);

closeButton.setText("Iesire");
closeButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
closeButton.addActionListener(
		new ActionListener()
{
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		onExit(evt);
	}
});
buttonPanel.add(closeButton);

gridBagConstraints = new GridBagConstraints();
gridBagConstraints.gridx = 0;
gridBagConstraints.gridy = 1;
gridBagConstraints.anchor = GridBagConstraints.NORTH;
gridBagConstraints.insets = new Insets(5, 5, 5, 5);
getContentPane().add(buttonPanel, gridBagConstraints);

// Sizes the dialog to the preferred sizes of the components added so far. The table is placed
// later by the parent report setup.
pack();
	}

	private void onExportExcel(
			ActionEvent evt)
	{
		// The file name gets the period text from getNumefisier.
		exportToExcel("Raport operatiuni casa " + getNumefisier());

	}

	private void onExit(ActionEvent evt)
	{
		dispose();
	}

	private void onFilter(ActionEvent evt)
	{
		refresh();
	}

	/**
	 * Clears the criteria panel, then the parent resets the range. The single date goes back to
	 * the start default, and the currency goes back to the first currency. If there is no first
	 * currency, the combo is left as it is.
	 */
	private void onResetFilter(ActionEvent evt)
	{
		Common.clearPanel(this.criteriaPanel);
		resetDates();
		try {
			singleDatePicker.setDate(defaultStartDate);
		} catch (PropertyVetoException ex) {
			Logger.getLogger(JDialogRaportOperatiuni.class.getName()).log(Level.SEVERE, null, ex);
		}
		try {
			currencyComboBox.setSelectedIndex(1);
		} catch (Exception e) {}
	}

	private void onPrint(ActionEvent evt)
	{
		loadInBackground();
	}

	private void onCashOperations(ActionEvent evt)
	{
		openCashOperations();
	}

	private void onHelp(ActionEvent evt)
	{
		try
		{
			Ajutor.showHelp("Operatiuni_casa.htm");
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Saves the option to config and refreshes the header preview. The table is not reloaded until
	 * the next filter.
	 */
	private void onClientNameToggled(MouseEvent evt)
	{
		Config config = new Config(true);

		config.setValue(
				"raport_op_client_explicatie",
				this.clientNameCheckBox.isSelected() ? "true" : "false");


		updateHeaderText();
	}

	private void onOperationTypeToggled(MouseEvent evt)
	{
		Config config = new Config(true);

		config.setValue(
				"raport_op_tip_op_explicatie",
				this.operationTypeCheckBox.isSelected() ? "true" : "false");


		updateHeaderText();
	}

	private void onInvoicesToggled(MouseEvent evt)
	{
		Config config = new Config(true);

		config.setValue(
				"raport_op_facturi_explicatie",
				this.invoicesCheckBox.isSelected() ? "true" : "false");


		updateHeaderText();
	}

	/**
	 * Writes back the date-mode setting captured at construction, so a mode forced by the dated
	 * constructor is not kept.
	 */
	private void onBack(ActionEvent evt)
	{
		new Config().setValue("rap_reg_casa_perioada", periodSelected ? "true" : "false");
		
		this.dispose();
	}

	/**
	 * The prompt appears only when the flag reads "false". The flag is set to "true" before
	 * asking, so later activations do not ask again whatever the answer is. invokeLater keeps the
	 * modal question out of the activation event itself.
	 */
	private void onWindowActivated(WindowEvent evt)
	{
		if(new Config().getValue("hide_popup_initial_Reg_casa").equals("false"))
		{
			SwingUtilities.invokeLater(
					new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						new Config().setValue("hide_popup_initial_Reg_casa", "true");

						if(Messages.askYesNo(
										JDialogRaportOperatiuni.this,
										"Accesand sectiunea \"Operatiuni casa\" din meniul programului puteti\n" +
										"introduce in Registrul de casa operatiunile cu numerar: incasari si plati. \n" +
										"Doriti sa incepeti acum introducerea operatiunilor de casa?",
										"Atentie") == JOptionPane.YES_OPTION)
						{
							openCashOperations();
						}
					}
					catch(Exception e)
					{
						;
					}
				}
			});
		}
	}

	/**
	 * Also called directly with null from the constructors. It enables either the range pickers or
	 * the single picker and saves "true" for period mode or "false" for single-date mode.
	 */
	private void onDateModeChanged(ItemEvent evt)
	{
		startDatePicker.setEnabled(!singleDateRadio.isSelected());
		endDatePicker.setEnabled(!singleDateRadio.isSelected());
		singleDatePicker.setEnabled(singleDateRadio.isSelected());
		new Config().setValue("rap_reg_casa_perioada",
				!singleDateRadio.isSelected() ? "true" : "false");
	}

	/**
	 * Only saves the Z-report option. Unlike the other options, it does not touch the header
	 * preview.
	 */
	private void onReportZToggled(MouseEvent evt)
	{
		Config config = new Config(true);

		config.setValue(
				"raport_op_raport_z",
				reportZCheckBox.isSelected() ? "true" : "false");

	}

	/**
	 * RON selects column 6. "Toate", any other currency, or a failure reading the selection
	 * selects column 8.
	 */
	private void onCurrencyChanged(ItemEvent evt)
	{
		try{
			if("Toate".equalsIgnoreCase(currencyComboBox.getSelectedItem().toString())) {
				amountColumn = 8;
			} else {
				Moneda mon = (Moneda) this.currencyComboBox.getItemAt(this.currencyComboBox.getSelectedIndex());
				if(mon != null  && mon.getSimbol().equals("RON"))
					amountColumn = 6;
				else amountColumn = 8;
			}
		}catch (Exception e) { amountColumn = 8; }

	}

	/**
	 * Runs on the calling thread with a wait cursor. It builds a separate paging model with every
	 * matching row, fills three Jasper templates from it and shows them in one modal viewer.
	 */
	private void loadInBackground()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		PagingModelOperatiuni pmExport = null;

		try
		{
			// A new instance of the same paging model class, so the on-screen model and its paging
			// are left untouched.
			pmExport = (PagingModelOperatiuni) pagingModel.getClass().newInstance();

			// The load uses "RON" as the filter text. After loading, filterText is set to the
			// selected currency before the opening balance is read for the report.
			pmExport.filterText = "RON";

			String q = buildQuery();

			// queryParams comes from the parent class, and buildQuery adds none.
			pmExport.resultSet = DBAccess.queryRowsWithParams(q, queryParams);

			ResultSet rset = DBAccess.queryRowsWithParams("select count(*) row_count from ("+q+")", queryParams);

			if(rset.next())
			{
				pmExport.recordCount = rset.getInt("row_count");
			}

			// Exporting and Jasper mode are set before loading, and showAllRecords keeps every row
			// for the data sources below.
			pmExport.setExporting(true);
			pmExport.setToJasper(true);

			pmExport.loadRecords();
			pmExport.showAllRecords();
		}
		catch(InstantiationException ex)
		{
			ex.printStackTrace();
		}
		catch(IllegalAccessException ex)
		{
			ex.printStackTrace();
		}
		catch(SQLException ex)
		{
			ex.printStackTrace();
		}

		try
		{
			final Date data = endDatePicker.getDate();
			final DateFormat df = new SimpleDateFormat("dd-MM-yyyy");

			String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(data).toString();
			File file= new File("Registru casa pe perioada "+getNumefisier()+".xls");
			final JFileChooser fc = new JFileChooser();	
			fc.setSelectedFile(file);
			
			HashMap<String, Object> hm = new HashMap<String, Object>();
			String denumire = Common.getDenumireFirma();

			String mon = currencyComboBox.getSelectedItem() instanceof Moneda
						 ? ((Moneda) currencyComboBox.getSelectedItem()).getSimbol()
						 : "";
			
			pmExport.filterText = mon;
			
			hm.put("nume_firma", denumire);
			hm.put("perioada", perioada);
			hm.put("sold_initial", pmExport.getSoldInitial());
			hm.put("casier", "");
			hm.put("comp_financiar_contabil", "");
			hm.put("data_sold_initial", "  ");

			// The cash account passed to the templates depends on whether the selected currency is
			// RON.
			if("RON".equals(mon))
			{
				hm.put("contul_casa", "5311");
			}
			else
			{
				hm.put("contul_casa", "5314");
			}

			JasperPrint jasperPrintBAGrup = null;

            // Each report gets its own table-model data source over the same export model and the
            // same parameters.
            JasperPrint jasperPrintA = JasperFillManager.fillReport("./template/14_4_7A.jasper", hm, new JRTableModelDataSource(pmExport));
            jasperPrintBAGrup = JasperFillManager.fillReport("./template/14_4_7BA.jasper", hm, new JRTableModelDataSource(pmExport));
            JasperPrint jasperPrintBA = JasperFillManager.fillReport("./template/EX 14_4_7BA.jasper", hm, new JRTableModelDataSource(pmExport));
			
			JDialog viewer = new JDialog(Common.getMainFrame(), "Registru casa", true);
			perioada = getNumefisier();
			perioada=perioada.replace("-", "_");
			String[] title_pdf = new String[]{ 
					"Registru casa" + Common.sanitizeFileName(perioada),
					"Registru casa" + Common.sanitizeFileName(perioada),
					"Registru casa" + Common.sanitizeFileName(perioada)
			};
			// The viewer opens on the template index saved in config under
			// "ultim_jarper_registru_casa_folosit".
			JRViewerPlus jasperViewer = new JRViewerPlus(new JasperPrint[] { jasperPrintA, jasperPrintBAGrup, jasperPrintBA}, viewer, title_pdf,Integer.parseInt(new Config().getValue("ultim_jarper_registru_casa_folosit")));
			Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension viewer_dim = new Dimension(dim.width * 7 /10, dim.height * 9 / 10);
			viewer.getContentPane().add(jasperViewer);
			// The first size is replaced here by 95% width and 90% height, capped at 1400 by 900.
			// A 1920 by 1080 screen gives 1824 by 972, which is capped to 1400 by 900.
			viewer_dim.height = dim.height * 90 / 100;
			viewer_dim.width = dim.width * 95 / 100;
			int maxWidth=1400;
			int maxHeight=900;
			viewer_dim.width=viewer_dim.width>maxWidth?maxWidth:viewer_dim.width;
			viewer_dim.height=viewer_dim.height>maxHeight?maxHeight:viewer_dim.height;
			jasperViewer.fitPage();

			viewer.pack();

			viewer.setSize(viewer_dim);
			viewer.setPreferredSize(viewer_dim);
			viewer.setLocationRelativeTo(Common.getMainFrame());
			viewer.setVisible(true);
		}
		catch(JRException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// The cursor is restored even when filling a report fails.
			this.setCursor(null);
		}
	}

	/**
	 * Opens cash-operation entry for the single date, or for the whole range, if the register
	 * activation prompt allows it. The grid is refreshed afterwards even when the entry dialog was
	 * not opened.
	 */
	private void openCashOperations()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Date di = singleDateRadio.isSelected()
							? singleDatePicker.getDate()
							: startDatePicker.getDate();

		Date df = singleDateRadio.isSelected()
							? singleDatePicker.getDate()
							: endDatePicker.getDate();

		if(Operatiune.askActivateRegistru(this))
		{
			new JDialogOperatiuniCasa(
					Common.getMainFrame(), true, di, df,
					-1, "", "", "").setVisible(true);
		}

		refresh();

		this.setCursor(null);
	}

	/**
	 * Opens the entry dialog on one day for an existing operation identified by id, name, type and
	 * document number.
	 */
	private void openOperationDialog(
			Date inceput, int id, String numeOp,
			String tipOp, String nr)
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if(Operatiune.askActivateRegistru(this))
		{
			new JDialogOperatiuniCasa(
					Common.getMainFrame(), true, inceput, inceput,
					id, numeOp, tipOp, nr).setVisible(true);
		}

		this.setCursor(null);
	}

	/**
	 * Opens the entry dialog for the row keyed by Common.dateOffsetDays, with an empty document
	 * number.
	 */
	private void openIncomeDialog(
			Date inceput, Date sfarsit, String numeOp,
			String tipOp)
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		if(Operatiune.askActivateRegistru(this))
		{
			new JDialogOperatiuniCasa(
					Common.getMainFrame(), true, inceput, sfarsit,
					Common.dateOffsetDays, numeOp, tipOp, "").setVisible(true);
		}

		this.setCursor(null);
	}
	
	/**
	 * Rebuilds the last-column buttons and the push handler. The render list and the editor list
	 * must keep the same order, view then edit.
	 */
	@Override
	public void updateSummary()
	{
		ArrayList<JButton> rb = new ArrayList<JButton>();
		ArrayList<JButton> eb = new ArrayList<JButton>();

		JButton prb = new JButton(new ImageIcon("./images/buttons/preview.gif"));
		prb.setOpaque(false);
		prb.setBorder(null);
		prb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		prb.setContentAreaFilled(false);
		prb.setToolTipText("vizualizeaza");
		rb.add(prb);

		JButton erb = new JButton(new ImageIcon("./images/buttons/edit.gif"));
		erb.setOpaque(false);
		erb.setBorder(null);
		erb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		erb.setContentAreaFilled(false);
		erb.setToolTipText("editeaza");
		rb.add(erb);

		JButton peb = new JButton(new ImageIcon("./images/buttons/preview.gif"));
		peb.setBorder(null);
		peb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		peb.setContentAreaFilled(false);
		eb.add(peb);

		JButton eeb = new JButton(new ImageIcon("./images/buttons/edit.gif"));
		eeb.setBorder(null);
		eeb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		eeb.setContentAreaFilled(false);
		eb.add(eeb);
		
		// The instance is not kept. Its constructor receives the table and the index of the last
		// column.
		new ButtonColumnVizualizareOperatiuni(table, rb, eb, pagingModel.getColumnCount() - 1);

		table.setSBButtonActionListener(new SBJTable.SBButtonActionListener() {
			@Override
			public void onButtonPushed(int buttonIndex, int row) {
				// Handles a push on a row button, then refreshes the grid, except on the early
				// returns.
				PagingModelOperatiuni tmp = (PagingModelOperatiuni) table.getModel();

				Operatiune op = tmp.getOperatiune(row);

				int incasareId = op.getFkId(); // id in incasari
				boolean chitanta = op.getNume_operatiune().startsWith("Chitanta");
				boolean bon = op.getNume_operatiune().startsWith("Bon fiscal");
				boolean plata = op.getNume_operatiune().contains("plata");
				boolean disp = op.getNume_operatiune().startsWith("Dispozitie");
				// Looked up on every push, because both the view and the edit dispatch depend on
				// whether the linked receipt has an invoice.
				int facturaId = (Integer) DBAccess.queryWithHandler("select factura_id from incasari_facturi where incasare_id=?", new Object[] {incasareId}, new OneIntegerResultSetHandler());

				switch(buttonIndex) {

					case 0:
						// View order is first match wins: a receipt document, then a linked
						// invoice, a fiscal receipt without an invoice (nothing to show, no
						// refresh), a payment document, a disposition, and finally the row keyed
						// by Common.dateOffsetDays. Rows matching none of these only refresh.
						if(incasareId > 0 && chitanta)
						{
							IncasarePlata chit = IncasarePlata.get(incasareId);

							ReportGenerator r = new ReportGenerator(chit);
							r.showIncasarePreview();
						}
						else if(incasareId > 0 && facturaId>0)
						{	
							Factura factura = Factura.getFactura(facturaId);
							ReportGenerator r = new ReportGenerator(factura);
							r.showPreview();
						}
						else if(incasareId > 0 && facturaId<=0 && bon)
						{	
							return;
						}
						else if(incasareId > 0 && facturaId<=0 && plata)
						{
							try{
								DocumentAchizitie doc = DocumentAchizitie.getDocumentAchizitie(incasareId);
								ReportGenerator r = new ReportGenerator(doc);
								r.showFacturaFurnizor(false);
							}catch(Exception ex) {
								ex.printStackTrace();
							}
						}
						else if(disp)
						{
							ReportGenerator r = new ReportGenerator(op);
							r.showDispozitie(false);
						}
						else if(op.getOperatiune_id() == Common.dateOffsetDays)
						{
							openIncomeDialog(
								op.getData(), op.getData(), op.getNume_operatiune(),
									"incasare");
						}
						break;

					// editare
						case 1:
							// Edit needs issue rights. A refused user sees an error and the grid
							// is not refreshed.
							if(!Common.getLoggedUser().isDreptEmitere()) {
								Messages.showError(JDialogRaportOperatiuni.this, "Nu aveti drept de editare!", "Atentie!");
								return;
							}
							// Edit order is: payments with a linked receipt go to the acquisitions
							// dialog, and receipt documents go to the issues dialog. Fiscal
							// receipts without a document number, and all remaining rows, open the
							// operation dialog. The row keyed by Common.dateOffsetDays opens the
							// income dialog.
							if(op.getTip_operatiune().equals("plata") && incasareId > 0)
							{
								new JDialogAnulareEditareStergereAchizitii(
										JDialogRaportOperatiuni.this, true,
										IncasarePlata.get(incasareId), false).setVisible(true);
							}
							else if(incasareId > 0 && chitanta)
							{
								new JDialogAnulareEditareStergereEmiteri(
										JDialogRaportOperatiuni.this, true,
										IncasarePlata.get(incasareId), false).setVisible(true);
							}
							else if(bon && op.getNumar_document().isEmpty()) {
								openOperationDialog(
												op.getData(), op.getOperatiune_id(), op.getNume_operatiune(),
												op.getTip_operatiune(), op.getNumar_document());
							}
							else if(op.getOperatiune_id() == Common.dateOffsetDays)
							{
								openIncomeDialog(
										op.getData(), op.getData(), op.getNume_operatiune(),
										"incasare");
							}
							else
							{
								openOperationDialog(
										op.getData(), op.getOperatiune_id(), op.getNume_operatiune(),
										op.getTip_operatiune(), op.getNumar_document());
							}
							break;
				}

				refresh();
			}
		});
	}

	/**
	 * Shows which parts the explanation column will include. With both options checked, the text
	 * is "Tip operatiune; Denumirea clientului; Text explicatie". The explanation text is always
	 * last.
	 */
	private void updateHeaderText()
	{
	  this.headerPane.setOpaque(true);

	  try
	  {
		this.headerPane.setText(
				(operationTypeCheckBox.isSelected()
		 ? COLUMN_OPERATION_TYPE + "; "
		 : "") +
		(clientNameCheckBox.isSelected()
		 ? COLUMN_CLIENT_NAME + "; "
		 : "") +
		COLUMN_EXPLANATION_TEXT);
	  }
	  catch(Exception e)
	  {
		;
	  }
	}
    /**
     * Builds the period text used in file names and viewer titles. It starts with a space and has
     * the form " dd-MM-yyyy" for one day or " dd-MM-yyyy - dd-MM-yyyy" for a range.
     */
    private String getNumefisier()
    {
        final DateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        
        String perioada = singleDateRadio.isSelected()
                          ? " " + df.format(singleDatePicker.getDate()).toString()
                          : " " + df.format(startDatePicker.getDate()).toString() + " - "
                                + df.format(endDatePicker.getDate()).toString();
        return perioada;
                                
    
    }
   
	/** @param args the command line arguments */
	public static void main(String args[])
	{
		// Test entry point. It selects the current company before building the dialog, because the
		// constructor reads the database and config straight away.
		EventQueue.invokeLater(
				new Runnable()
		{
			@Override
			public void run()
			{
				Common.switchFirma(Common.getCurrentFirma());

				new JDialogRaportOperatiuni(null, true).setVisible(true);
			}
		});
	}
}
