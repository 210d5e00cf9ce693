/*
 * Modal Swing dialog that lists issued invoices still open to crediting, lets the user tick one,
 * and turns that choice into negative invoice lines (Articol) for a credit invoice. The search
 * fields feed loadFacturi, which runs one parameterised SQL query and returns row arrays that
 * FacturiAvansTableModel shows; the row layout differs for VAT payers and non-payers, and the col*
 * fields must match it. Ticking a row runs the confirmations and client update in
 * CheckBoxTextFieldCell before the edit is committed through setValueAt, which keeps a single row
 * checked and, for VAT payers, derives the VAT to credit. storneaza then builds either one amount
 * line or per-position lines into listaArticole, sets confirmed and disposes the dialog, after
 * which the caller reads the lines, the client flags and the advance-payment totals through the
 * getters.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.AvizFacturat;
import norsatro.db.beans.Client;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.groupableheaderx.ColumnGroup;
import norsatro.swingutils.groupableheaderx.GroupableTableColumnModel;
import norsatro.swingutils.groupableheaderx.GroupableTableHeader;

/**
 * Modal used for selecting the invoices which are to be credited.
 */
public class JDialogAdaugaStornare extends JDialog {

	/**
	 * Client name taken from a Client in setClient, from the name field in loadFacturi or after
	 * the name field loses focus; setClient(null) empties it.
	 */
	private String denumireClient;
	private String cif;
	/**
	 * Currency symbol and, below, language code: the constructor values only preselect cbMoneda
	 * and cbLimba, after which initData, onFiltreaza and storneaza overwrite both from the combos'
	 * current selection.
	 */
	private String simbol;
	private String codLimba;
	/**
	 * Credit lines built by storneaza for the caller to read through getLista_articole; discount
	 * lines whose discounted articles are all fully credited are dropped from it at the end of
	 * storneaza.
	 */
	private ArrayList<Articol> listaArticole;

	/**
	 * Set by CheckBoxTextFieldCell.getCellEditorValue when a typed amount is refused; storneaza
	 * clears it, stops the pending edit and returns if it came back set, which keeps the dialog
	 * open for correction.
	 */
	boolean stornoErrorFlag = false;
	/**
	 * Table displaying the invoices that can be credited.
	 */
	FacturiAvansTable table;

	/**
	 * Model providing the data for the table.
	 */
	FacturiAvansTableModel tableModel;

	/**
	 * Precision used for calculations
	 */
	int precision;

	/**
	 * First date from which the search will start
	 */
	SBDatePicker startDatePicker;
	/**
	 * Last date where the search ends.
	 */
	SBDatePicker endDatePicker;

	/**
	 * Stornare pe pozitii
	 */
	boolean stornoPePozitii = Common.isStornoPePozitii();

	/**
	 * Currently selected client
	 */
	private Client client = null;

	/**
	 * Client the dialog was opened with. Used to detect a change of client.
	 */
	private Client clientInitial = null;

	/**
	 * Client of the invoice most recently checked while a client was already
	 * selected.
	 */
	private Client clientAlternativ = null;

	/**
	 * Set to true when the selected client differs from the initial one
	 */
	boolean clientNou = false;

	/**
	 * Set to true if changing invoices is cancelled
	 */
	boolean cancelat = false;

	/**
	 * Set to true when the clientInitial is changed
	 */
	boolean schimbareClientInitial = false;

	/**
	 * Set to true when the credit invoice is confirmed
	 */
	boolean confirmed = false;

	/**
	 * Series and number of the last checked invoice
	 */
	String numarFacturaCurenta = "";

	/**
	 * Series and number of the invoice checked for another client
	 */
	String numarFacturaClientNou = "";

	/**
	 * Defines the column index inside the table for checkbox
	 */
	int colCheckbox = 7;

	/**
	 * Defines the column holding the VAT to be credited
	 */
	int colValoareStornata = 8;

	/**
	 * Column holding the invoice id
	 */
	int colCotaTva = 10;

	/**
	 * This column contains the id of the tax
	 */
	int colTvaId = 11;

	/**
	 * Columns holding the client CIF and, below, the client address, read when a row is ticked to
	 * look the client up; these are the VAT-payer positions, and initData moves them to 10 and 11
	 * for non-payers.
	 */
	int colCif = 15;

	int colAdresa = 16;

	/**
	 * Used to remove the check from the credit checkbox
	 */
	boolean checkRejected = false;

	/**
	 * Limits the number of invoices shown on the first search
	 */
	boolean primaCautare = true;

	/**
	 * Number of invoices to be displayed during the initial search
	 */
	int limitRezultate = 100;

	/**
	 * Extra condition appended to the invoice query
	 */
	String whereFactura = "";

	/**
	 * Total of the cash receipts (Chitanta, Bon) of the credited advance
	 * invoices
	 */
	BigDecimal valoareCashIncasariAvans = BigDecimal.ZERO;

	/**
	 * Earliest issue date of the credited advance invoices
	 */
	Date dataIncasariiAvans = null;

	private JButton bFiltreaza;
	private JButton bIesire;

	/**
	 * Two buttons with the same action and component name; the one above the table is made visible
	 * only when the results have at least 25 rows, in initData and onFiltreaza.
	 */
	private JButton bStorneazaJos;
	private JButton bStorneazaSus;

	/**
	 * Combos whose selection feeds simbol, codLimba, the series filter and the invoice-type
	 * filter; cbSerie index 0 is the added 'Toate' entry, and cbTipFactura indexes 0, 1 and 2
	 * select both types, normal only and advance only.
	 */
	private JComboBox cbLimba;
	private JComboBox cbMoneda;
	private JComboBox cbSerie;
	private JComboBox cbTipFactura;
	private JPanel panelClient;
	private JPanel panelTip;
	/**
	 * Red label that loadFacturi fills only when the limited first search returned a full page of
	 * results.
	 */
	private JLabel lblAvertisment;
	private JLabel lblDeLaData;
	private JLabel lblLimba;
	private JLabel lblSerie;
	private JLabel lblPanaLaData;
	private JLabel lblTipFactura;
	private JLabel lblNumar;
	private JLabel lblMoneda;
	private JPanel panelDeLaData;
	private JPanel panelPanaLaData;
	private JPanel panelTabel;
	private JPanel panelCautare;
	private JPanel panelButoane;
	/**
	 * Shown instead of panelSelectie when a search returns no rows, through setResultsVisible.
	 */
	private JPanelNoResults panelFaraRezultate;
	private JPanel panelSelectie;
	private JTextField tfNumar;
	private JPanel panelFiltre;
	private JLabel lblCif;
	private JLabel lblCodClient;
	private JLabel lblClient;
	private JTextField tfCif;
	private JTextField tfCodClient;
	/**
	 * Autocomplete field for the client name; onClientFocusLost turns its selected id into a
	 * clienti row and a Client.
	 */
	private SBACPanel sbClient;

	/**
	 * Builds the dialog for a known client: the name, CIF and address preselect the client through
	 * updateClient, and that client is kept as clientInitial so confirmSchimbareClient can detect
	 * a later switch. whereFacturaId is spliced verbatim into the outer WHERE of loadFacturi just
	 * before its GROUP BY, so it must be empty or a condition fragment that starts with a
	 * connector such as AND and ends in a space. precizie is the rounding scale until storneaza
	 * replaces it with each processed row's client precision.
	 */
	public JDialogAdaugaStornare(Dialog parent, boolean modal,
			String _denumire_client, String _cif, String _simbol,
			String _cod_limba, int precizie, String adresa, String whereFacturaId) {
		super(parent, modal);
		whereFactura = whereFacturaId;

		setResizable(false);
		// Preferred size is 98% of the width on a 1024x768 screen and 80% elsewhere, with 80% of
		// the height either way; on 1920x1080 that gives 1536x864, and on 1024x768 integer
		// division gives 1003x614.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (dim.width == 1024 && dim.height == 768)
			setPreferredSize(new Dimension(98 * dim.width / 100,
					(dim.height * 8) / 10));
		else
			setPreferredSize(new Dimension((8 * dim.width) / 10,
					(dim.height * 8) / 10));
		setResizable(true);

		// initComponents has to run first: it creates panelTabel and every combo and field that
		// the following lines and initData use.
		initComponents();

		// The table sits directly in panelTabel rather than in a scroll pane, so the
		// FacturiAvansTable constructor adds the header to that panel first, placing it above the
		// table in the vertical box.
		table = new FacturiAvansTable(panelTabel);
		panelTabel.add(table);

		// The language and currency filters are hidden when these facilities are allowed; their
		// combos still hold a selection, which initData, onFiltreaza and storneaza keep reading.
		if (Versiuni.isAllowed(Facilitate.FACTURI_EXTERNE)) {
			lblLimba.setVisible(false);
			cbLimba.setVisible(false);
		}
		if (Versiuni
				.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
			lblMoneda.setVisible(false);
			cbMoneda.setVisible(false);
		}
		setCif(_cif);
		setSimbol(_simbol);
		setCod_limba(_cod_limba);
		precision = precizie;
		// Setting the client also fills the name, CIF and client code fields, so the first search
		// inside initData is already filtered to this client; clientInitial can only be copied
		// after this call.
		updateClient(true, _denumire_client, _cif, adresa);
		clientInitial = getClient();

		listaArticole = new ArrayList<Articol>();
		initData();

		// Wrapping the filled content pane in a scroll pane lets the whole dialog scroll when its
		// preferred size does not fit the screen; it has to happen after every component was added
		// to that pane.
		JPanel main = (JPanel) getContentPane();
		JScrollPane mainJsp = new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setContentPane(mainJsp);

		table.setName("tableRezultate");

		setLocationRelativeTo(parent);
	}

	/**
	 * Builds the dialog without a preselected client, so client and clientInitial stay null and
	 * whereFactura stays empty; with no initial client, confirmSchimbareClient leaves clientNou
	 * and cancelat untouched. The setup order otherwise matches the first constructor.
	 */
	public JDialogAdaugaStornare(Dialog parent, boolean modal, String _simbol,
			String _cod_limba, int precizie) {
		super(parent, modal);

		setResizable(false);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (dim.width == 1024 && dim.height == 768)
			setPreferredSize(new Dimension(98 * dim.width / 100,
					(dim.height * 8) / 10));
		else
			setPreferredSize(new Dimension((8 * dim.width) / 10,
					(dim.height * 8) / 10));
		setResizable(true);

		initComponents();

		table = new FacturiAvansTable(panelTabel);
		panelTabel.add(table);

		table.setName("tableRezultate");
		if (Versiuni.isAllowed(Facilitate.FACTURI_EXTERNE)) {
			lblLimba.setVisible(false);
			cbLimba.setVisible(false);
		}
		if (Versiuni
				.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
			lblMoneda.setVisible(false);
			cbMoneda.setVisible(false);
		}

		setSimbol(_simbol);
		setCod_limba(_cod_limba);
		precision = precizie;

		listaArticole = new ArrayList<Articol>();
		initData();
		JPanel main = (JPanel) getContentPane();
		JScrollPane mainJsp = new JScrollPane(main);
		mainJsp.getVerticalScrollBar().setUnitIncrement(30);
		mainJsp.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		setContentPane(mainJsp);

		table.setName("tableRezultate");
		setLocationRelativeTo(parent);
	}

	/**
	 * Fills the filters and runs the first search: the start date is the first day of the month of
	 * the 'FCT' activity date and the end date is today. The table model is created only after
	 * simbol and codLimba have been read back from the combos, because loadFacturi filters on
	 * them. The column indices are switched to the non-payer layout at the very end.
	 */
	private void initData() {
		Date ds = Common.getActivityDate("FCT");
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(ds);
		gc.set(GregorianCalendar.DAY_OF_MONTH, 1);

		startDatePicker = new SBDatePicker(gc.getTime());
		endDatePicker = new SBDatePicker(new Date());

		panelDeLaData.add(startDatePicker);
		panelPanaLaData.add(endDatePicker);

		// Prepends a 'Toate' series with id -1 by shifting the 'f' series one slot up, so combo
		// index 0 means no series filter; with three series, slots 1 to 3 receive series 0 to 2.
		Serie serii[] = Common.getSeries('f');
		Serie lista_serii[] = new Serie[serii.length + 1];
		Serie s = new Serie("", "Toate", -1,"");
		for (int i = serii.length; i >= 1; i--)
			lista_serii[i] = serii[i - 1];
		lista_serii[0] = s;
		cbSerie.setModel(new DefaultComboBoxModel<Serie>(lista_serii));

		Moneda monede[] = Common.getMonede();
		cbMoneda.setModel(new DefaultComboBoxModel<Moneda>(monede));
		// Preselects the currency whose symbol equals the one passed in; when none matches, the
		// model's initial selection, its first entry, stays, and the lines below copy whichever
		// currency and language are selected back into simbol and codLimba.
		for (int i = 0; i < cbMoneda.getItemCount(); i++)
			if (((Moneda) cbMoneda.getItemAt(i)).getSimbol().equals(
					getSimbol())) {
				cbMoneda.setSelectedItem((Moneda) cbMoneda.getItemAt(i));
			}
		Limba limbi[] = Common.getLimbi();
		cbLimba.setModel(new DefaultComboBoxModel<Limba>(limbi));
		for (int i = 0; i < cbLimba.getItemCount(); i++)
			if (((Limba) cbLimba.getItemAt(i)).getCodLimba().equals(
					getCod_limba()))
				cbLimba.setSelectedItem((Limba) cbLimba.getItemAt(i));

		setSimbol(((Moneda) cbMoneda.getItemAt(cbMoneda.getSelectedIndex()))
				.getSimbol());
		setCod_limba(((Limba) cbLimba.getItemAt(cbLimba.getSelectedIndex()))
				.getCodLimba());
		tableModel = new FacturiAvansTableModel();
		table.setModel(tableModel);
		tableModel.refreshData();
		table.updateColumnWidths();
		// Hides the selection section and shows the no-results panel when the first search found
		// nothing.
		setResultsVisible(table.getRowCount() > 0);
		sbClient.getSbTextField().setName("tfDenumireClient");

		try {
			// With 24 rows or fewer only the Storneaza button below the table is visible.
			bStorneazaSus.setVisible(tableModel.getRowCount() >= 25);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The indices follow the row arrays built in loadFacturi: for VAT payers the checkbox
		// value is at 7, the VAT to credit at 8, the invoice id at 10, the rate at 11, CIF and
		// address at 15 and 16; non-payer rows have no VAT, VAT-to-credit or total columns, so the
		// indices shrink accordingly.
		if (Common.getPlatitorTva() == 'y') {
			colCheckbox = 7;
			colValoareStornata = 8;
			colCotaTva = 10;
			colTvaId = 11;
			colCif = 15;
			colAdresa = 16;
		} else {
			colCheckbox = 6;
			colCotaTva = 7;
			colTvaId = 8;
			colCif = 10;
			colAdresa = 11;
		}
	}

	/**
	 * Table whose header can group columns: GroupableTableColumnModel lets refreshData put titles
	 * over 'Valori Factura' and 'Valori de stornat', drawn through a SortButtonRenderer with a
	 * 60-pixel header. Because the table is not in a scroll pane, the header is added to the given
	 * panel explicitly, and reordering is off so the fixed column indices used below keep matching
	 * the view.
	 */
	private class FacturiAvansTable extends SBJTable {
		public FacturiAvansTable(JPanel p) {
			setRowSelectionAllowed(true);
			setColumnSelectionAllowed(false);

			GroupableTableColumnModel columnModel = new GroupableTableColumnModel();
			setColumnModel(columnModel);

			GroupableTableHeader tableHeader = new GroupableTableHeader(
					columnModel, Color.LIGHT_GRAY);
			SortButtonRenderer renderer = new SortButtonRenderer();
			renderer.setBorder(new LineBorder(Color.BLACK));
			tableHeader.setDefaultRenderer(renderer);
			tableHeader.setPreferredSize(new Dimension(10, 60));
			tableHeader.setMinimumSize(new Dimension(10, 60));
			tableHeader.setReorderingAllowed(false);
			p.add(tableHeader);
			setTableHeader(tableHeader);

		}

		/**
		 * Determines the custom cell renderers.
		 */
		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// A new renderer is created on every call; the checkbox column gets a
			// CheckBoxTextFieldCell bound to this row, and for VAT payers the VAT-to-credit column
			// gets a ColoredCellLabel that highlights checked rows.
			if (column == 0)
				return new MultiLineCellRenderer(this);
			if (Common.getPlatitorTva() == 'y') {
				if (column == colCheckbox)
					return new CheckBoxTextFieldCell(row, column);
				else if (column == colValoareStornata)
					return new ColoredCellLabel();
			} else {
				if (column == colCheckbox)
					return new CheckBoxTextFieldCell(row, column);
			}
			return new CellLabel();
		}

		/**
		 * Determines the custom cell editors.
		 */
		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			// A fresh editor per call matters: each CheckBoxTextFieldCell remembers the row it was
			// created for, and its checkbox listener works on that row. For VAT payers the
			// VAT-to-credit column gets an editor that turns the typed text back into a
			// BigDecimal.
			if (Common.getPlatitorTva() == 'y') {
				if (column == colCheckbox)
					return new CheckBoxTextFieldCell(row, column);
				else if (column == colValoareStornata)
					return new SBDefaultCellEditor(new JTextField());
			} else {
				if (column == colCheckbox)
					return new CheckBoxTextFieldCell(row, column);
			}

			return super.getCellEditor(row, column);
		}
	}

	/**
	 * Holds the search rows as Object arrays whose layout depends on whether the company is a VAT
	 * payer, so every hard-coded index in this file has to match the arrays built in loadFacturi.
	 */
	public class FacturiAvansTableModel extends SBAbstractTableModel {
		public FacturiAvansTableModel() {
			super();
			// Only ten headers are given for VAT payers while their rows hold seventeen values;
			// the trailing values (id, rate, caps, precision, CIF, address) are read by index
			// elsewhere in this file.
			if (Common.getPlatitorTva() == 'y') {
				columnNames = new String[] { "Client", "Serie", "Numar", "Data",
						"Tip", "Valoare fara TVA", "TVA", "Valoare fara TVA",
						"TVA", "Total" };
				preferredColumnWidths = new int[] { 140, 60, 60, 70, 55, 70,
						80, 100, 70, 80 };

			} else {
				columnNames = new String[] { "Client", "Serie", "Numar", "Data",
						"Tip", "Valoare", "Valoare de stornat" };
				preferredColumnWidths = new int[] { 150, 70, 70, 80, 50, 75,
						100 };
			}

		}

		/**
		 * For VAT payers the checkbox is always editable and the VAT-to-credit amount only when
		 * the row's StorneazaCellValue is editable, which loadFacturi sets only for normal
		 * invoices when crediting by amount; non-payers can only edit the checkbox.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (Common.getPlatitorTva() == 'y') {
				if (col == colCheckbox)
					return true;
				else if (col == colValoareStornata)
					return ((StorneazaCellValue) getValueAt(row, colCheckbox))
							.isEditable();
				else
					return false;
			} else {
				if (col == colCheckbox)
					return true;
				return false;
			}

		}

		/**
		 * For the checkbox column, and unless the listener marked the click as rejected, every
		 * row's value is first unchecked and the stored value is then negated. The editor returns
		 * the instance it was handed from this model, so after the clearing pass it reads false
		 * and ends up true, leaving the edited row as the only checked one. With checkRejected
		 * set, the value is stored unchanged, which keeps an unticked or refused row unchecked.
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {
			// Only the last checked row stays checked
			if (col == colCheckbox)
				for (int i = 0; i < getRowCount(); i++) {
					if (!checkRejected)
						((StorneazaCellValue) getValueAt(i, colCheckbox))
								.setChecked(false);
				}

			data.get(row)[col] = value;
			if (!checkRejected)
				if (col == colCheckbox) {
					((StorneazaCellValue) getValueAt(row, colCheckbox))
							.setChecked(!((StorneazaCellValue) value)
									.isChecked());
				}
			fireTableCellUpdated(row, col);

			// For VAT payers a checkbox commit also derives the VAT and total to credit, then
			// opens the VAT cell for editing; index 11 is the rate in the payer layout.
			if (col == colCheckbox && Common.getPlatitorTva() == 'y') {
				/* for the platitori tva determine the TVA as well */
				int tva_id = (Integer) getValueAt(row, 11);
				BigDecimal cota_tva = Common.getProcentCota(tva_id);

				// VAT is derived only for checked rows of normal invoices when crediting by
				// amount; advance invoices and per-position crediting leave columns 8 and 9 as
				// loaded.
				if (this.isRowEditable(row)) {
					/* For platitori TVA setup the VAT */
					if (!stornoPePozitii
							&& !((String) table.getModel().getValueAt(row, 4))
									.equals("Avans")) {
						// A negative rate gives no percentage to apply: when the entered amount
						// differs from the full remaining value in column 13, the VAT cell is
						// blanked so the user has to type it, and SBDefaultCellEditor then shows
						// it empty.
						if (cota_tva.compareTo(BigDecimal.ZERO) < 0) {
							BigDecimal oldValue = (BigDecimal) data.get(row)[13];
							
							if (!(oldValue
									.compareTo(((StorneazaCellValue) getValueAt(
											row, colCheckbox)).getValue()) == 0)){
								data.get(row)[8] = "";
							}
							fireTableCellUpdated(row, 8);
						} else {
							// Worked example: an entered amount of 250.00 at rate 19 gives 47.50
							// after rounding to precision 2; if only 40.00 VAT remains in column
							// 12 the cap applies, column 8 becomes 40.00 and the total in column 9
							// becomes 290.00.
							BigDecimal val_tva = ((StorneazaCellValue) getValueAt(
									row, colCheckbox)).getValue();
							val_tva = cota_tva.multiply(val_tva).movePointLeft(
									2);
							val_tva = val_tva.setScale(precision,
									RoundingMode.HALF_UP);
							BigDecimal val_max_tva = (BigDecimal) data
									.get(row)[12];
							if (val_tva.compareTo(val_max_tva) > 0)
								val_tva = val_max_tva;
							data.get(row)[8] = val_tva;
							fireTableCellUpdated(row, 8);

							BigDecimal val_totala = ((BigDecimal) getValueAt(
									row, 8)).add(
									((StorneazaCellValue) getValueAt(row,
											colCheckbox)).getValue());
							data.get(row)[9] = val_totala;
							fireTableCellUpdated(row, 9);
						}
					}
				}
				// editCellAt is queued on the event thread so it runs after this commit and the
				// data-changed event below have been handled, leaving the VAT cell in edit mode.
				final int r = row;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						table.editCellAt(r, 8);
					}
				});
				this.fireTableDataChanged();
			}

		}

		/**
		 * Builds the same kind of rows as loadFacturi from a query with the filter values
		 * concatenated into it, then runs separate queries per invoice for the credited sums. An
		 * invoice is dropped once its value is fully credited, and kept only while both the
		 * remaining value and the remaining value with VAT stay positive. For non-payers it
		 * appends a thirteenth value, the remaining total, after the address.
		 */
		@SuppressWarnings("unchecked")
		public ArrayList<Object[]> queryFacturiStornabile() {
			ArrayList<Object[]> results = new ArrayList<Object[]>();

			String whereDenumireClient;

			String dataInceput, dataSfarsit;

			// If either picker has no usable date, both bounds fall back to empty strings.
			try {
				dataInceput = Common.isoDateFormat.format(startDatePicker
						.getDate());
				dataSfarsit = Common.isoDateFormat.format(endDatePicker
						.getDate());
			} catch (Exception e) {
				dataInceput = "";
				dataSfarsit = "";
			}

			if (!"".equals(sbClient.getText()))
				whereDenumireClient = " client_denumire LIKE "
						+ Common.likePattern(sbClient.getText());
			else
				whereDenumireClient = "1=1";

			String whereCifClient = "";

			// The CIF is lowercased and every 'ro' substring removed before matching, so a CIF
			// typed with or without that prefix finds the same invoices.
			if (!"".equals(tfCif.getText()))
				whereCifClient = " client_cif LIKE "
						+ Common.likePattern(tfCif
                                                                .getText()
                                                                .toLowerCase()
                                                                .replace("ro",
                                                                                "")
                                                                .trim());
			else
				whereCifClient = " 1=1 ";

			String whereCodClient = "";
			if (!"".equals(tfCodClient.getText()))
				whereCodClient = " cod_client LIKE "
						+ Common.likePattern(tfCodClient.getText());
			else
				whereCodClient = " 1=1 ";

			// Index 0 of cbTipFactura accepts both normal ('n') and advance ('a') invoices, 1 only
			// normal and 2 only advance.
			String tipFactura = null;
			switch (cbTipFactura.getSelectedIndex()) {
			case 0:
				tipFactura = "(tip_factura = 'n' OR tip_factura='a')";
				break;
			case 1:
				tipFactura = "tip_factura='n'";
				break;
			case 2:
				tipFactura = "tip_factura='a'";
				break;
			default:
				break;
			}

			/* Moneda */
			String whereSimbol = (getSimbol() == null) ? " 1=1"
					: " moneda = '" + getSimbol() + "' ";
			/* Cod limba */
			String whereCodLimba = (getCod_limba() == null) ? " 1=1 "
					: "cod_limba = '" + getCod_limba() + "' ";

			String query = "SELECT client_denumire,serie,numar,strftime('%d/%m/%Y',data_emiterii) as data,moneda,valoare_TVA,valoare,valoare_totala,cota_TVA,factura_id,tip_factura,client_precizie,client_cif,client_adresa "
					+ "  FROM facturi WHERE "
					+ whereDenumireClient
					+ "  AND "
					+ whereCifClient
					+ "  AND "
					+ whereCodClient
					+ "  AND "
					+ tipFactura
					+ " AND anulata = 'n' "
					+ "AND "
					+ whereSimbol
					+ " AND "
					+ whereCodLimba
					+ "  AND data_emiterii>=date('"
					+ dataInceput
					+ "') AND data_emiterii<=date('" + dataSfarsit + "')";

			// Index 0 is the 'Toate' entry and -1 means nothing selected; neither adds a series
			// condition.
			if (cbSerie.getSelectedIndex() != 0
					&& cbSerie.getSelectedIndex() != -1) {

				int serie_id = ((Serie) cbSerie.getItemAt(cbSerie
						.getSelectedIndex())).getSerieId();
				query += " AND serie_id = " + serie_id;
			}

			if (!tfNumar.getText().equals(""))
				query += " AND numar LIKE "
						+ Common.likePattern(tfNumar.getText());
			query += " ORDER BY factura_id DESC";

			try {
				ResultSet rs = DBAccess.queryRows(query);

				String query_sume_stornate = "";
				while (rs.next()) {

					BigDecimal val_stornata = BigDecimal.ZERO, tva_stornat = BigDecimal.ZERO;
					boolean stornoPartialOriginal = false;
					boolean stornoPartialPozitii = false;

					int fid = rs.getInt("factura_id");

					BigDecimal valf = rs.getBigDecimal("valoare");
					BigDecimal valtva = rs.getBigDecimal("valoare_tva");

					// Only credits whose credit invoice is not cancelled are counted
					query = "SELECT COUNT(*) as nr FROM stornari WHERE factura_id = "
							+ fid
							+ " and ( (select anulata from facturi where factura_id = factura_storno_id) = 'n')";
					ResultSet rs2 = DBAccess.queryRows(query);
					rs2.next();

					int numar_randuri = rs2.getInt("nr");

					// The credited sums are multiplied by -1 in SQL, so the invoice counts as
					// fully credited when its value equals the negation of that sum; for example a
					// sum of -1000 against a value of 1000 skips the row, and any non-zero sum
					// marks an earlier credit by amount.
					if (numar_randuri != 0) {
						query_sume_stornate = "SELECT SUM(valoare_stornata)*-1 AS valoare_storno,SUM(tva_stornat)*-1 AS valoare_tva_storno"
								+ " FROM stornari WHERE factura_id="
								+ rs.getInt("factura_id");
						rs2 = DBAccess.queryRows(query_sume_stornate);

						if (rs2.next()) {
							val_stornata = BigDecimal.valueOf(rs2
									.getDouble("valoare_storno"));
							tva_stornat = BigDecimal.valueOf(rs2
									.getDouble("valoare_tva_storno"));
						}
						rs2.close();
					}

					// Daca a fost deja stornat integral nu se mai afiseaza.
					if (valf.compareTo(val_stornata.negate()) == 0) {
						continue;
					}
					if (val_stornata.compareTo(BigDecimal.ZERO) != 0)
						stornoPartialOriginal = true;

					// Valoarea stornata pe pozitii
					query = "select sum(fa.valoare) as valoare_storno, sum(fa.tva) as valoare_tva_storno from facturi_articole fa "
							+ " left join facturi f on fa.factura_id = f.factura_id where fa.storno_pt_factura_id = ? and f.anulata!='y'";
					rs2 = DBAccess.queryRowsWithParams(query,
							new Object[] { fid });
					if (rs2.next()) {
						BigDecimal val_stornata_poz = BigDecimal.valueOf(rs2
								.getDouble("valoare_storno"));
						BigDecimal tva_stornat_poz = BigDecimal.valueOf(rs2
								.getDouble("valoare_tva_storno"));
						if (val_stornata_poz.compareTo(BigDecimal.ZERO) != 0) {
							stornoPartialPozitii = true;
						}
						val_stornata = val_stornata.add(val_stornata_poz);
						tva_stornat = tva_stornat.add(tva_stornat_poz);
					}
					rs2.close();

					valtva = valtva != null ? valtva : BigDecimal.ZERO;
					tva_stornat = tva_stornat != null ? tva_stornat
							: BigDecimal.ZERO;

					// Worked example: value 1000 with VAT 190, of which 400 and 76 were already
					// credited (sums -400 and -76): 1000 > 400 and 1190 > 476, so the row is kept
					// with 600 left to credit.
					if (valf.compareTo(val_stornata.negate()) > 0
							&& valf.add(valtva).compareTo(
									val_stornata.add(tva_stornat).negate()) > 0) {

						// A row is flagged when earlier credits used the other method than the
						// current setting; getCellEditorValue later refuses an amount for such a
						// row.
						boolean areStornoPartialDiferit = false;
						if (stornoPePozitii && stornoPartialOriginal)
							areStornoPartialDiferit = true;
						else if (!stornoPePozitii && stornoPartialPozitii)
							areStornoPartialDiferit = true;

						Object[] row;
						if (Common.getPlatitorTva() == 'y') {
							BigDecimal tvaMaxim = BigDecimal.valueOf(
									rs.getDouble("valoare_TVA")).add(tva_stornat);
							BigDecimal valMaximaStorno = BigDecimal.valueOf(
									rs.getDouble("valoare")).add(val_stornata);
							row = new Object[] {
									rs.getString("client_denumire"),
									rs.getString("serie"),
									rs.getString("numar"),
									rs.getString("data"),
									rs.getString("tip_factura").equals("n") ? "Normala"
											: "Avans",
									BigDecimal.valueOf(rs.getDouble("valoare")),
									BigDecimal.valueOf(rs
											.getDouble("valoare_TVA")),
									new StorneazaCellValue(
											false,
											BigDecimal.valueOf(rs
													.getDouble("valoare"))
													.add(val_stornata),

											rs.getString("tip_factura")
													.equals("n")
													&& !stornoPePozitii,
											areStornoPartialDiferit),
									BigDecimal.valueOf(
											rs.getDouble("valoare_TVA")).add(
											tva_stornat),
									BigDecimal.valueOf(
											rs.getDouble("valoare_totala")).add(
											val_stornata.add(tva_stornat)),
									rs.getInt("factura_id"),
									rs.getInt("cota_TVA"), tvaMaxim,
									valMaximaStorno,
									rs.getInt("client_precizie"),
									rs.getString("client_cif"),
									rs.getString("client_adresa")
							};
						} else {
							row = new Object[] {
									rs.getString("client_denumire"),
									rs.getString("serie"),
									rs.getString("numar"),
									rs.getString("data"),
									rs.getString("tip_factura").equals("n") ? "Normala"
											: "Avans",
									BigDecimal.valueOf(rs.getDouble("valoare")),
									new StorneazaCellValue(
											false,
											BigDecimal.valueOf(
													rs.getDouble("valoare_totala"))
													.add(val_stornata),
											rs.getString("tip_factura")
													.equals("n")
													&& !stornoPePozitii,
											areStornoPartialDiferit),
									rs.getInt("factura_id"),
									BigDecimal.valueOf(rs.getDouble("cota_TVA")),
									rs.getInt("client_precizie"),
									rs.getString("client_cif"),
									rs.getString("client_adresa"),
									BigDecimal.valueOf(rs.getDouble("valoare_totala")).add(val_stornata)
							};
						}
						results.add(row);

					}
				}
				rs.close();
			} catch (SQLException sqlexc) {
				sqlexc.printStackTrace();
			}

			return results;

		}

		/**
		 * Every refresh of the model reloads through loadFacturi, so the filter fields are read at
		 * that moment.
		 */
		@Override
		public ArrayList<Object[]> getData() {

			return loadFacturi();
		}

		@Override
		public Object getValueAt(int row, int col) {
			return data.get(row)[col];
		}

		/**
		 * A row counts as selected only when its checkbox cell holds a StorneazaCellValue whose
		 * checked flag is set; storneaza, updateClient and ColoredCellLabel all rely on this test.
		 */
		public boolean isRowEditable(int row) {
			if (Common.getPlatitorTva() == 'y') {
				if (!(data.get(row)[colCheckbox] instanceof StorneazaCellValue))
					return false;

				return ((StorneazaCellValue) data.get(row)[colCheckbox])
						.isChecked();
			} else {
				if (!(data.get(row)[colCheckbox] instanceof StorneazaCellValue))
					return false;

				return ((StorneazaCellValue) data.get(row)[colCheckbox])
						.isChecked();
			}

		}

		/**
		 * After the base refresh, non-payers get a 30-pixel header with no groups; for VAT payers
		 * the groups are cleared and rebuilt each time, with columns 5-6 under the invoice values
		 * and 7-9 under the values to credit.
		 */
		@Override
		public void refreshData() {
			super.refreshData();
			if (Common.getPlatitorTva() == 'n') {
				SortButtonRenderer renderer = (SortButtonRenderer) table
						.getTableHeader().getDefaultRenderer();
				renderer.setPreferredSize(new Dimension(10, 30));
				renderer.setMinimumSize(new Dimension(10, 30));
				return;
			}

			GroupableTableColumnModel gh = (GroupableTableColumnModel) table
					.getColumnModel();
			gh.clearColumnGroups();

			SortButtonRenderer renderer = (SortButtonRenderer) table
					.getTableHeader().getDefaultRenderer();
			renderer.setPreferredSize(new Dimension(10, 60));
			renderer.setMinimumSize(new Dimension(10, 60));

			ColumnGroup g_doc = new ColumnGroup("Valori Factura");
			g_doc.add(gh.getColumn(5));
			g_doc.add(gh.getColumn(6));
			ColumnGroup g_inc = new ColumnGroup("Valori de stornat");
			g_inc.add(gh.getColumn(7));
			g_inc.add(gh.getColumn(8));
			g_inc.add(gh.getColumn(9));

			gh.addColumnGroup(g_doc);
			gh.addColumnGroup(g_inc);
		}
	}

	public String getDenumire_client() {
		return denumireClient;
	}

	public void setDenumire_client(String denumire_client) {
		this.denumireClient = denumire_client;
	}

	public String getCif() {
		return cif;
	}

	public void setCif(String cif) {
		this.cif = cif;
	}

	public String getSimbol() {
		return simbol;
	}

	public void setSimbol(String simbol) {
		this.simbol = simbol;
	}

	public String getCod_limba() {
		return codLimba;
	}

	public void setCod_limba(String cod_limba) {
		this.codLimba = cod_limba;
	}

	public ArrayList<Articol> getLista_articole() {
		return listaArticole;
	}

	public void setLista_articole(ArrayList<Articol> lista_articole) {
		this.listaArticole = lista_articole;
	}

	/**
	 * With flag true, fills the name field from the given name and looks the Client up by CIF,
	 * name and address. With flag false it scans the table and repeats that for every checked row,
	 * so the last checked row wins, and it clears the client when no row is checked.
	 */
	private void updateClient(boolean flag, String den_cli, String cif_cli, String adresa) {
		if(flag)
		{
			sbClient.setText(den_cli);
			sbClient.getSbTextField().setSelectedItem(sbClient.getText());
			setClient(Client.findClientOrInvoice(cif_cli,den_cli, adresa));
		}
		else
		{
			int countSel = 0;
			for(int i = 0 ;i<table.getRowCount(); i++)
				if(this.tableModel.isRowEditable(i))
				{
					updateClient(true, 
							(String)this.tableModel.getValueAt(i, 0), 
							(String)this.tableModel.getValueAt(i, colCif), 
							(String)this.tableModel.getValueAt(i, colAdresa));	
					countSel ++;
				}
			if(countSel == 0)
			{
				sbClient.setText("");
				sbClient.getSbTextField().clearSelection();
				setClient(null);
			}
		}
	}

	/**
	 * Sets the client in the modal and displays its information.
	 */
	public void setClient(Client cli) {
		// Besides storing the client, copies its CIF and client code into the search fields, so
		// the next search is filtered by them; null empties both fields and the stored name.
		client = cli;
		if (cli != null) {
			setDenumire_client(cli.getDenumire());
			
			tfCif.setText(cli.getCif());
			tfCodClient.setText(cli.getCod_client());
		} else {
			setDenumire_client("");
			tfCif.setText("");
			tfCodClient.setText("");
		}

	}

	/**
	 * Returns the selected client information
	 */
	public Client getClient() {
		return client;
	}

	/**
	 * Compares the current client's id with that of the client the dialog opened with. On a
	 * difference the user is asked: agreement (a result of 0) sets clientNou and
	 * schimbareClientInitial and returns true, refusal sets cancelat and clientNou and returns
	 * false. A matching or absent current client clears clientNou, and without an initial client
	 * only schimbareClientInitial is touched, being set to false.
	 */
	private boolean confirmSchimbareClient() {
		if (clientInitial != null) {
			if (getClient() != null
					&& clientInitial.getClient_id() != getClient().getClient_id()) {
				if (Messages.askYesNo(
						this,
						"Ati ales deja sa stornati o factura pentru clientul "
								+ clientInitial.getDenumire()
								+ ".\nDoriti sa renuntati la aceasta factura si sa stornati factura "
								+ numarFacturaCurenta + " pentru clientul "
								+ client.getDenumire() + " ?", "Atentie") == 0) {
					clientNou = true;
					cancelat = false;
					schimbareClientInitial = true;
					return true;
				} else {
					cancelat = true;
					clientNou = true;
				}
			} else
				clientNou = false;
		}
		schimbareClientInitial = false;
		return false;
	}

	/**
	 * This method is used for confirming whether the user wishes to change the
	 * reference client with an alternative one
	 */
	@Deprecated
	private boolean confirmStornoAltClient() {
		// Returns true only when a client was recorded in clientAlternativ, its name differs from
		// the current client's name and the user agrees; names, not ids, are compared here.
		if(		clientAlternativ != null &&
				!clientAlternativ.getDenumire().equals(getClient().getDenumire()))
		{
			if (Messages
					.askYesNo(
							this,
							"Ati ales deja sa stornati o factura pentru clientul "
							+ client.getDenumire()
							+ ".\nDoriti sa renuntati la aceasta factura si sa stornati factura "
							+ numarFacturaClientNou + " pentru clientul "
							+ clientAlternativ.getDenumire() + " ?",
							"Atentie") == 0) {
				return true;
			}				
		}

		return false;
	}

	public boolean getSchimbareClientInitial() {
		return schimbareClientInitial;
	}

	public int getPrecizie() {
		return precision;
	}

	public void setPrecizie(int preci) {
		precision = preci;
	}

	public boolean isClientNou() {
		return clientNou;
	}

	/**
	 * @return the cancelat
	 */
	public boolean isCancelat() {
		return cancelat;
	}

	/**
	 * Loads the invoices that can still be credited, based on the search
	 * criteria.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList<Object[]> loadFacturi() {
		// Reads every filter at call time and wraps the text filters in % wildcards for LIKE, so
		// partial names, CIFs, codes and numbers match anywhere in the column; results come back
		// grouped per invoice, newest id first.
		ArrayList<Object[]> results = new ArrayList<Object[]>();

		String dataInceput, dataSfarsit;

		try {
			dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
			dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
		} catch (Exception e) {
			dataInceput = "";
			dataSfarsit = "";
		}

		// The typed name also becomes denumireClient, even when no Client has been resolved from
		// it.
		setDenumire_client(sbClient.getText());
		String denClient = "%" + sbClient.getText() + "%";
		String cifClient = "%"
				+ tfCif.getText().toLowerCase().replace("ro", "").trim() + "%";
		String codClient = "%" + tfCodClient.getText() + "%";

		String wTipFactura = "";
		switch (cbTipFactura.getSelectedIndex()) {
		case 0:
			wTipFactura = "AND (f.tip_factura = 'n' OR f.tip_factura='a') ";
			break;
		case 1:
			wTipFactura = "AND f.tip_factura='n' ";
			break;
		case 2:
			wTipFactura = "AND f.tip_factura='a' ";
			break;
		default:
			break;
		}

		// Currency and language are matched with LIKE and wildcards too, so a code contained in a
		// longer one also matches.
		String moneda = "%" + getSimbol() + "%";
		String codLimba = "%" + getCod_limba() + "%";
		String numarFact = "%" + tfNumar.getText() + "%";

		String wSerie = "";
		// Only a real series adds a condition; its id is an int, so it is concatenated directly
		// into the query.
		if (cbSerie.getSelectedIndex() > 0) {
			int serie_id = ((Serie) cbSerie.getItemAt(cbSerie
					.getSelectedIndex())).getSerieId();
			wSerie += " AND f.serie_id = " + serie_id + " ";
		}

		// Searching by number drops the chosen start date: the lower bound becomes a fixed instant
		// built from a constant millisecond count, while the end date still applies.
		if (!tfNumar.getText().equals(""))
			dataInceput = Common.isoDateFormat.format(new Date(Long
					.parseLong("1199180300390")));

		// Only the first search after the dialog opens is limited; primaCautare is cleared here,
		// so every later search, including the one from Filtreaza, returns all matching rows.
		String wLimit = "";
		if (primaCautare) {
			primaCautare = false;
			wLimit = "LIMIT " + limitRezultate;
		}
		int count = 0;
		try {
			// Three branches are stacked with UNION ALL and summed per invoice: the first gives
			// one zero row per matching invoice, the second the credits by amount from stornari
			// whose credit invoice is not cancelled, the third the positions credited on
			// non-cancelled credit invoices. Only invoices with no linked transaction or one with
			// status 'v' are taken. The outer HAVING keeps invoices whose value plus VAT, rounded
			// to 4 decimals, still differs from the negated credited sums, or that have no credit
			// at all.
			String query = "SELECT vt.factura_id, "
					+ "f.client_denumire AS client_denumire, f.serie AS serie, f.numar AS numar, strftime('%d/%m/%Y', f.data_emiterii) as data, "
					+ "f.moneda AS moneda, f.valoare_TVA AS valoare_TVA, f.valoare AS valoare, f.valoare_totala AS valoare_totala, f.cota_TVA AS cota_TVA, f.factura_id AS factura_id, "
					+ "f.tip_factura AS tip_factura, f.client_precizie AS client_precizie, f.client_cif AS client_cif, f.client_adresa AS client_adresa, "
					+ "TOTAL(vt.valoare_stornata_valoric) AS valoare_stornata_valoric_h, "
					+ "TOTAL(vt.tva_stornat_valoric) AS tva_stornat_valoric_h, "
					+ "TOTAL(vt.valoare_stornata_pozitii) AS valoare_stornata_pozitii_h, "
					+ "TOTAL(vt.tva_stornat_pozitii) AS tva_stornat_pozitii_h, "
					+ "TOTAL( vt.is_storno_present ) AS is_storno_present_h "
					+

					"FROM ( "
					+

					"SELECT f.factura_id AS factura_id, 0 AS valoare_stornata_valoric, 0 AS tva_stornat_valoric, 0 AS valoare_stornata_pozitii, "
					+ "0 AS tva_stornat_pozitii, 0 AS is_storno_present "
					+ "FROM facturi AS f "
					+ "LEFT JOIN tranzactii t ON "
					+ "(f.serie_id = t.serie_id and f.numar = t.nr_doc and date(f.data_emiterii) = date(t.data)) "
					+ "WHERE f.anulata = 'n' "
					+ "AND (t.status isnull OR t.status = 'v') "
					+ "AND f.client_denumire LIKE ? "
					+ "AND f.client_cif LIKE ? "
					+ "AND f.cod_client LIKE ? "
					+ wTipFactura
					+ "AND f.moneda LIKE ? "
					+ "AND f.cod_limba LIKE ? "
					+ "AND f.numar LIKE ? "
					+ wSerie
					+ "AND f.data_emiterii BETWEEN date(?) AND date(?) "
					+ "GROUP BY f.factura_id "
					+ "UNION ALL "
					+

					"SELECT f.factura_id, TOTAL(s.valoare_stornata * -1) AS valoare_stornata_valoric, TOTAL(s.tva_stornat * -1) AS tva_stornat_valoric, "
					+ "0 AS valoare_stornata_pozitii, 0 AS tva_stornat_pozitii, "
					+ "1 AS is_storno_present "
					+ "FROM facturi AS f "
					+ "LEFT JOIN tranzactii t ON "
					+ "(f.serie_id = t.serie_id and f.numar = t.nr_doc and date(f.data_emiterii) = date(t.data)) "
					+ "INNER JOIN stornari AS s ON(s.factura_id = f.factura_id) "
					+ "INNER JOIN facturi AS f_storno ON(s.factura_storno_id = f_storno.factura_id) "
					+ "WHERE f_storno.anulata = 'n' "
					+ "AND (t.status isnull OR t.status = 'v') "
					+ "AND f.anulata = 'n' "
					+ "AND f.client_denumire LIKE ? "
					+ "AND f.client_cif LIKE ? "
					+ "AND f.cod_client LIKE ? "
					+ wTipFactura
					+ "AND f.moneda LIKE ? "
					+ "AND f.cod_limba LIKE ? "
					+ "AND f.numar LIKE ? "
					+ wSerie
					+ "AND f.data_emiterii BETWEEN date(?) AND date(?) "
					+ "GROUP BY f.factura_id "
					+ "UNION ALL "
					+

					"SELECT f.factura_id, 0 AS valoare_stornata_valoric, 0 AS tva_stornat_valoric, "
					+ "TOTAL(fa.valoare) AS valoare_stornata_pozitii, TOTAL(fa.tva) AS tva_stornat_pozitii, "
					+ "1 AS is_storno_present "
					+ "FROM facturi AS f "
					+ "INNER JOIN facturi_articole AS fa ON(fa.storno_pt_factura_id = f.factura_id) "
					+ "INNER JOIN facturi AS f_storno ON(fa.factura_id = f_storno.factura_id) "
					+ "LEFT JOIN "
					+ "("
					+ "SELECT status, serie_id, nr_doc "
					+ "FROM tranzactii "
					+ "WHERE tip_doc = 'FCT' AND date(data) BETWEEN date(?) AND date(?) "
					+ "GROUP BY serie_id, nr_doc, tip_doc"
					+ ") AS tr ON (tr.serie_id = f_storno.serie_id AND tr.nr_doc = f_storno.numar) "
					+ "WHERE f_storno.anulata = 'n' "
					+ "AND (tr.status isnull OR tr.status = 'v') "
					+ "AND f.anulata = 'n' "
					+ "AND f.client_denumire LIKE ? "
					+ "AND f.client_cif LIKE ? "
					+ "AND f.cod_client LIKE ? "
					+ wTipFactura
					+ "AND f.moneda LIKE ? "
					+ "AND f.cod_limba LIKE ? "
					+ "AND f.numar LIKE ? "
					+ wSerie
					+ "AND f.data_emiterii BETWEEN date(?) AND date(?) "
					+ "GROUP BY f.factura_id "
					+ ") AS vt "
					+ "INNER JOIN facturi AS f ON(f.factura_id = vt.factura_id) "
					+ "WHERE vt.factura_id IS NOT NULL " + whereFactura
					+ "group by vt.factura_id "
					+ "HAVING ( round(valoare+valoare_TVA, 4) <> "
					+ "round(valoare_stornata_valoric_h * -1 + valoare_stornata_pozitii_h * -1 + tva_stornat_valoric_h*-1 + tva_stornat_pozitii_h*-1, 4) ) "
					+ "OR is_storno_present_h = 0 " + "ORDER BY vt.factura_id DESC "
					+ wLimit;

			// The 26 parameters follow the placeholders in order: eight filter values for the
			// first branch, the same eight for the second, then the two dates of the transaction
			// sub-select and the eight filters again for the third; a filter added to one branch
			// needs its value inserted at that branch's position here.
			ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {
					denClient, cifClient, codClient, moneda, codLimba,
					numarFact, dataInceput, dataSfarsit, denClient, cifClient,
					codClient, moneda, codLimba, numarFact, dataInceput,
					dataSfarsit, dataInceput, dataSfarsit, denClient,
					cifClient, codClient, moneda, codLimba, numarFact,
					dataInceput, dataSfarsit });
			// count drives the truncation warning shown after the loop.
			while (rs.next()) {
				count++;
				BigDecimal val_stornata_valoric = rs
						.getBigDecimal("valoare_stornata_valoric_h");
				BigDecimal val_stornata_pozitii = rs
						.getBigDecimal("valoare_stornata_pozitii_h");

				// areStornoPartialDiferit is true when crediting by position while an amount
				// credit exists, or when crediting by amount while a position credit exists.
				boolean areStornoPartialDiferit = false;
				if (stornoPePozitii
						&& val_stornata_valoric.compareTo(BigDecimal.ZERO) != 0)
					areStornoPartialDiferit = true;
				else if (!stornoPePozitii
						&& val_stornata_pozitii.compareTo(BigDecimal.ZERO) != 0)
					areStornoPartialDiferit = true;

				// Per the HAVING clause a fully credited invoice has sums equal to minus its
				// value, so adding the sums yields what is left: for value 1000 with 400 credited
				// by amount and 100 by position the sums are -400 and -100, and the checkbox cell
				// starts at 500.
				BigDecimal val_stornata = val_stornata_valoric
						.add(val_stornata_pozitii);

				BigDecimal tva_stornat_valoric = rs
						.getBigDecimal("tva_stornat_valoric_h");
				BigDecimal tva_stornat_pozitii = rs
						.getBigDecimal("tva_stornat_pozitii_h");

				BigDecimal tva_stornat = tva_stornat_valoric
						.add(tva_stornat_pozitii);
				Object[] row;
				// VAT-payer row: 0-4 display fields, 5-6 invoice value and VAT, 7 checkbox with
				// the value left, 8 VAT left, 9 total left, 10 invoice id, 11 rate, 12 VAT left as
				// the cap for derived VAT, 13 value left as the cap for a typed amount, 14 client
				// precision, 15 CIF, 16 address.
				if (Common.getPlatitorTva() == 'y') {
					BigDecimal tvaMaxim = BigDecimal.valueOf(
							rs.getDouble("valoare_TVA")).add(tva_stornat);
					BigDecimal valMaximaStorno = BigDecimal.valueOf(
							rs.getDouble("valoare")).add(val_stornata);
					row = new Object[] {
							rs.getString("client_denumire"),
							rs.getString("serie"),
							rs.getString("numar"),
							rs.getString("data"),
							rs.getString("tip_factura").equals("n") ? "Normala"
									: "Avans",
							BigDecimal.valueOf(rs.getDouble("valoare")),
							BigDecimal.valueOf(rs.getDouble("valoare_TVA")),
							new StorneazaCellValue(
									false,
									BigDecimal.valueOf(rs.getDouble("valoare"))
											.add(val_stornata),
									rs.getString("tip_factura").equals("n")
											&& !stornoPePozitii,
									areStornoPartialDiferit),
							BigDecimal.valueOf(rs.getDouble("valoare_TVA"))
									.add(tva_stornat),
							BigDecimal.valueOf(rs.getDouble("valoare_totala"))
									.add(val_stornata.add(tva_stornat)),
							rs.getInt("factura_id"), rs.getInt("cota_TVA"),
							tvaMaxim, valMaximaStorno,
							rs.getInt("client_precizie"),
							rs.getString("client_cif"),
							rs.getString("client_adresa") };
				} else {
					// Non-payer row: the checkbox starts at the invoice total plus the credited
					// sums, followed by 7 invoice id, 8 rate, 9 client precision, 10 CIF and 11
					// address.
					row = new Object[] {
							rs.getString("client_denumire"),
							rs.getString("serie"),
							rs.getString("numar"),
							rs.getString("data"),
							rs.getString("tip_factura").equals("n") ? "Normala"
									: "Avans",
							BigDecimal.valueOf(rs.getDouble("valoare")),
							new StorneazaCellValue(
									false,
									BigDecimal.valueOf(
											rs.getDouble("valoare_totala"))
											.add(val_stornata),
									rs.getString("tip_factura").equals("n")
											&& !stornoPePozitii,
									areStornoPartialDiferit),
							rs.getInt("factura_id"),
							BigDecimal.valueOf(rs.getDouble("cota_TVA")),
							rs.getInt("client_precizie"),
							rs.getString("client_cif"),
							rs.getString("client_adresa") };
				}
				results.add(row);
			}

			rs.close();
		} catch (SQLException sqlexc) {
			sqlexc.printStackTrace();
		}
		// The warning is shown only for the limited first search and only when it returned a full
		// page of limitRezultate rows, because more may exist.
		lblAvertisment.setText("");
		if (!wLimit.isEmpty()) {
			if (count >= limitRezultate)
				lblAvertisment.setText("* Sunt afisate primele "
						+ limitRezultate + " rezultate");
		}

		return results;
	}

	/**
	 * Creates and lays out every component; the content pane is a four-row grid holding the search
	 * panel, the Filtreaza and Iesire buttons, the selection panel and the no-results panel, the
	 * last two being toggled by setResultsVisible.
	 */
	private void initComponents() {
		GridBagConstraints gridBagConstraints;

		panelCautare = new JPanel();
		panelClient = new JPanel();
		lblCodClient = new JLabel();
		lblCif = new JLabel();
		tfCif = new JTextField();
		lblClient = new JLabel();
		tfCodClient = new JTextField();
		sbClient = new SBACPanel("clienti", "denumire", "client_id");
		panelFiltre = new JPanel();
		panelDeLaData = new JPanel();
		lblDeLaData = new JLabel();
		lblPanaLaData = new JLabel();
		panelPanaLaData = new JPanel();
		lblMoneda = new JLabel();
		cbMoneda = new JComboBox();
		panelTip = new JPanel();
		lblTipFactura = new JLabel();
		cbTipFactura = new JComboBox();
		lblSerie = new JLabel();
		cbSerie = new JComboBox();
		lblNumar = new JLabel();
		tfNumar = new JTextField();
		lblLimba = new JLabel();
		cbLimba = new JComboBox();
		panelButoane = new JPanel();
		bFiltreaza = new JButton();
		bIesire = new JButton();
		panelSelectie = new JPanel();
		bStorneazaJos = new JButton();
		panelTabel = new JPanel();
		bStorneazaSus = new JButton();
		lblAvertisment = new JLabel();
		panelFaraRezultate = new JPanelNoResults();

		// Disposing on close leaves confirmed false, so closing the window counts as cancelling,
		// as Iesire does.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Alegeti factura/facturile de stornat");
		getContentPane().setLayout(new GridBagLayout());

		panelCautare.setBorder(BorderFactory
				.createTitledBorder("Cautati facturile de stornat"));
		panelCautare.setLayout(new GridBagLayout());

		panelClient.setLayout(new GridBagLayout());

		// Rows of the client panel come from gridy (Client 0, CIF 1, code 2), not from the order
		// in which components are added.
		lblCodClient.setText("Cod client");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelClient.add(lblCodClient, gridBagConstraints);

		lblCif.setText("CIF");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelClient.add(lblCif, gridBagConstraints);

		tfCif.setHorizontalAlignment(SwingConstants.LEFT);
		tfCif.setName("tfCIF");
		tfCif.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelClient.add(tfCif, gridBagConstraints);

		lblClient.setText("Client");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelClient.add(lblClient, gridBagConstraints);

		tfCodClient.setHorizontalAlignment(SwingConstants.LEFT);
		tfCodClient.setName("tfCodClient");
		tfCodClient.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelClient.add(tfCodClient, gridBagConstraints);

		sbClient.setName("sbClient");
		sbClient.setPreferredSize(new Dimension(150, 20));
		// Leaving the name field resolves the typed or chosen name into a Client and fills the CIF
		// and code fields.
		sbClient.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent evt) {
				onClientFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);

		panelClient.add(sbClient, gridBagConstraints);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		panelCautare.add(panelClient, gridBagConstraints);

		panelFiltre.setLayout(new GridBagLayout());

		panelDeLaData.setMinimumSize(new Dimension(80, 20));
		panelDeLaData.setPreferredSize(new Dimension(150, 20));
		panelDeLaData.setLayout(new BoxLayout(panelDeLaData, BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		panelFiltre.add(panelDeLaData, gridBagConstraints);

		lblDeLaData.setText("De la data");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelFiltre.add(lblDeLaData, gridBagConstraints);

		lblPanaLaData.setText("Pana la data");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelFiltre.add(lblPanaLaData, gridBagConstraints);

		panelPanaLaData.setMinimumSize(new Dimension(80, 20));
		panelPanaLaData.setPreferredSize(new Dimension(150, 20));
		panelPanaLaData.setLayout(new BoxLayout(panelPanaLaData,
				BoxLayout.LINE_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		panelFiltre.add(panelPanaLaData, gridBagConstraints);
		lblMoneda.setText("Moneda");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelFiltre.add(lblMoneda, gridBagConstraints);

		cbMoneda.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		panelFiltre.add(cbMoneda, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		panelCautare.add(panelFiltre, gridBagConstraints);

		panelTip.setLayout(new GridBagLayout());

		lblTipFactura.setText("Tip factura");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelTip.add(lblTipFactura, gridBagConstraints);

		cbTipFactura.setModel(new DefaultComboBoxModel(new String[] { "Oricare",
				"Normala", "Avans" }));
		cbTipFactura.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelTip.add(cbTipFactura, gridBagConstraints);

		lblSerie.setText("Seria");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelTip.add(lblSerie, gridBagConstraints);

		cbSerie.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelTip.add(cbSerie, gridBagConstraints);

		lblNumar.setText("Numar");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelTip.add(lblNumar, gridBagConstraints);

		tfNumar.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelTip.add(tfNumar, gridBagConstraints);

		lblLimba.setText("Limba");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 15);
		panelTip.add(lblLimba, gridBagConstraints);

		cbLimba.setPreferredSize(new Dimension(150, 20));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelTip.add(cbLimba, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		panelCautare.add(panelTip, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		getContentPane().add(panelCautare, gridBagConstraints);

		panelButoane.setLayout(new FlowLayout(FlowLayout.CENTER, 21, 5));

		bFiltreaza.setText("Filtreaza");
		// Icons are loaded from paths relative to the working directory; a missing file leaves the
		// button without a visible image.
		bFiltreaza.setIcon(new ImageIcon("./images/buttons/preview.gif"));
		bFiltreaza.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onFiltreaza(evt);
			}
		});
		panelButoane.add(bFiltreaza);

		bIesire.setText("Iesire");
		bIesire.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
		bIesire.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onIesire(evt);
			}
		});

		panelButoane.add(bIesire);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new Insets(0, 10, 0, 10);
		getContentPane().add(panelButoane, gridBagConstraints);

		panelSelectie.setBorder(BorderFactory
				.createTitledBorder("Selectati facturile de stornat"));
		panelSelectie.setLayout(new GridBagLayout());

		bStorneazaJos.setText("Storneaza");
		bStorneazaJos.setName("bStorneaza");
		bStorneazaJos
				.setIcon(new ImageIcon("./images/buttons/documents.gif"));
		bStorneazaJos.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onStorneazaJos(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelSelectie.add(bStorneazaJos, gridBagConstraints);

		panelTabel.setLayout(new BoxLayout(panelTabel, BoxLayout.Y_AXIS));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.5;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		panelSelectie.add(panelTabel, gridBagConstraints);

		// Same action and name as the lower button; it shares the top row of panelSelectie with
		// the warning label, anchored to the opposite corner.
		bStorneazaSus.setText("Storneaza");
		bStorneazaSus.setName("bStorneaza");
		bStorneazaSus
				.setIcon(new ImageIcon("./images/buttons/documents.gif"));
		bStorneazaSus.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onStorneazaSus(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 15);
		panelSelectie.add(bStorneazaSus, gridBagConstraints);

		lblAvertisment.setForeground(new Color(255, 0, 0));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 15, 5, 5);
		panelSelectie.add(lblAvertisment, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		getContentPane().add(panelSelectie, gridBagConstraints);

		panelFaraRezultate
				.setLabel("Nu exista nici o factura care sa corespunda criteriilor de cautare!");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(10, 10, 10, 10);
		getContentPane().add(panelFaraRezultate, gridBagConstraints);

		pack();
	}

	/**
	 * Both Storneaza buttons call storneaza(false), so only checked rows are processed.
	 */
	private void onStorneazaJos(ActionEvent evt) {
		storneaza(false);
	}

	/**
	 * Leaving through Iesire keeps confirmed false.
	 */
	private void onIesire(ActionEvent evt) {
		confirmed = false;
		dispose();
	}

	/**
	 * A pending cell edit is stopped first so it is committed before the rows are replaced; then
	 * currency and language are re-read from the combos, the model reloads with the current
	 * filters and the visibility of the upper button and of the no-results panel is recomputed.
	 */
	private void onFiltreaza(ActionEvent evt) {
		if (table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();

		setSimbol(((Moneda) cbMoneda.getItemAt(cbMoneda.getSelectedIndex()))
				.getSimbol());
		setCod_limba(((Limba) cbLimba.getItemAt(cbLimba.getSelectedIndex()))
				.getCodLimba());

		tableModel = (FacturiAvansTableModel) table.getModel();
		tableModel.refreshData();
		tableModel.fireTableDataChanged();
		try {
			bStorneazaSus.setVisible(tableModel.getRowCount() >= 25);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setResultsVisible(table.getRowCount() > 0);

		// The table is queued as a Runnable, so its run method executes on the event thread after
		// this handler returns.
		SwingUtilities.invokeLater(table);

	}

	/**
	 * Resolution order: an id picked from the suggestions wins and fills CIF, code and client from
	 * the clienti row; an empty name clears the client; any other text goes to
	 * Client.findClientOrInvoice with the current CIF field and no address.
	 */
	private void onClientFocusLost(FocusEvent evt) {
		sbClient.getSbTextField().setSelectedItem(sbClient.getText());
		String id = sbClient.getIdOfSelectedItem();

		if (!id.equals("")) {
			String sql = "SELECT * FROM clienti WHERE client_id = " + id;
			try {
				ResultSet rs = DBAccess.queryRows(sql);
				if (rs.next()) {
					tfCif.setText(rs.getString("cif"));
					tfCodClient.setText(rs.getString("cod_client"));
					setDenumire_client(sbClient.getText());
					setClient(Client.findClientById(id));
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Focus is placed on the code field and then passed on, so it lands on whatever
			// component follows that field.
			tfCodClient.requestFocus();
			tfCodClient.transferFocus();
		} else if(sbClient.getText().equals(""))
			setClient(null);
		else
			setClient(Client.findClientOrInvoice(tfCif.getText(), sbClient.getText(), null));
	}

	private void onStorneazaSus(ActionEvent evt) {
		storneaza(false);
	}

	/**
	 * Turns the checked rows into credit lines in listaArticole, then sets confirmed and closes
	 * the dialog. It returns early, leaving the dialog open, when the pending edit was refused,
	 * when stock mode has more than one row checked, or when a VAT-payer row fails a check.
	 * facturaSelectata true processes every row whether checked or not.
	 */
	public void storneaza(boolean facturaSelectata) {
		// The flag has to be cleared before the edit is stopped, because getCellEditorValue, run
		// while the edit stops, is what sets it.
		stornoErrorFlag = false;
		if (table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
		if(stornoErrorFlag)
			return;
		// In stock mode only one checked row is accepted.
		if(Common.isStocMode())
		{
			int countSel = 0;
			for(int i = 0 ;i<table.getRowCount(); i++)
				if(this.tableModel.isRowEditable(i))
					countSel ++;
			if(countSel > 1)
			{
				Messages.showError(this, "Trebuie sa selectati doar un document!","Eroare");
				return;
			}
		}
		
		// The answer is not used here; the outcome stays in clientNou, cancelat and
		// schimbareClientInitial for the caller to read.
		confirmSchimbareClient();
		ArrayList<Articol> listaIdArtStornate = new ArrayList<Articol>();
		for (int i = 0; i < table.getRowCount(); i++) {
			if (Common.getPlatitorTva() == 'y') {
				if (tableModel.isRowEditable(i) || facturaSelectata) {
					// Currency and language are re-read for each processed row so the lines carry
					// the combos' current selection.
					setSimbol(((Moneda) cbMoneda.getItemAt(cbMoneda
							.getSelectedIndex())).getSimbol());
					setCod_limba(((Limba) cbLimba.getItemAt(cbLimba
							.getSelectedIndex())).getCodLimba());

					String serie = (String) table.getModel().getValueAt(i, 1);
					String numar = (String) table.getModel().getValueAt(i, 2);
					String data = (String) table.getModel().getValueAt(i, 3);

					BigDecimal valoare = (BigDecimal) table.getModel()
							.getValueAt(i, 5);
					BigDecimal valoare_tva = (BigDecimal) table.getModel()
							.getValueAt(i, 6);
					BigDecimal valoare_stornata = ((StorneazaCellValue) table
							.getModel().getValueAt(i, 7)).getValue();
					BigDecimal valoare_tva_stornat = (BigDecimal) table
							.getModel().getValueAt(i, 8);
					int tva_id = (Integer) table.getModel().getValueAt(i, 11);
					BigDecimal cota_tva = Common.getProcentCota(tva_id);
					// The row's client precision replaces precision, so the rounding below, and
					// for later rows until replaced again, uses it.
					setPrecizie((Integer) table.getModel().getValueAt(i, 14));

					// A null VAT arrives here when the blanked VAT cell of a negative-rate row was
					// left empty: SBDefaultCellEditor cannot parse empty text and falls back to
					// its oldValue, which a freshly created editor does not have.
					if (valoare_tva_stornat == null) {
						Messages.showError(
								this,
								"Deoarece factura pe care doriti sa o stornati a fost emisa cu mai multe cote TREBUIE sa completati Dvs. valoarea TVA-ului stornat!\n"
										+ "("
										+ "pentru stornari partiale ale facturilor cu mai multe cote TVA va recomandam sa NU folositi stornarea pe sume ci stornarea pe pozitii"
										+ ")", "Eroare");
						return;
					}
					BigDecimal valoare_tva_stornat_maxim = (BigDecimal) table
							.getModel().getValueAt(i, 12);
					// The cap on the VAT to credit is enforced here only for negative-rate rows.
					if (valoare_tva_stornat_maxim.compareTo(valoare_tva_stornat) < 0
							&& cota_tva.compareTo(BigDecimal.ZERO) < 0) {
						Messages.showError(this,
								"Nu puteti storna mai mult TVA decat a fost facturat.",
								"Eroare");
						return;
					}
					BigDecimal valoare_totala_stornat = (BigDecimal) table
							.getModel().getValueAt(i, 9);

					Integer factura_id = (Integer) table.getModel().getValueAt(
							i, 10);
					String tipFactura = (String) table.getModel().getValueAt(i,
							4);
					// Rejects invoices issued under a configuration that was not a VAT payer,
					// found through the configuration linked to the invoice.
					if (!Common.getEraPlatitor(Common
							.getConfiguratieIdForDocument(factura_id, 'f'))) {
						Messages.showError(this,
								"Nu puteti storna o factura emisa ca neplatitor de TVA.",
								"Eroare");
						return;
					}

					// Per-position crediting copies every line of the original invoice; advance
					// invoices always take the amount branch below.
					if (stornoPePozitii && !"Avans".equals(tipFactura)) {
						// selecteaza pozitiile facturii
						String query = "select * from facturi_articole where factura_id=?";
						ArrayList<Articol> articole = Articol
								.queryArticole(query,
										new Object[] { factura_id });

						for (Articol a : articole) {
							BigDecimal val = BigDecimal.ZERO;
							BigDecimal val_tva = BigDecimal.ZERO;
							// Each copied line is negated in value, VAT and quantity, tagged
							// storno_articol and linked back to the original invoice and line, and
							// its factura_id is cleared to 0.
							a.setValoare(a.getValoare().negate());

							BigDecimal valTvaFact = a.getValoareTva();
							a.setValoareTva(a.getValoareTva().negate());

							a.setTip_pozitie("storno_articol");
							a.setCantitate(a.getCantitate().negate());
							a.setStorno_pt_factura_id(factura_id);
							a.setFaStornataId(a.getFaId());
							a.setFactura_id(0);

							// Uses the codLimba field just set from the language combo.
							a.setCod_limba(codLimba);

							// cantitatea
							BigDecimal cantStornata = Articol
									.getCantitateStornataFactura(
											a.getArticol_id(), a.getPret(),
											a.getStorno_pt_factura_id());

							// TVA
							cota_tva = Common.getProcentCota(a.getTva_id());
							// Detects a gross price: when quantity times price plus the VAT
							// computed on it differs from the stored value plus VAT, the line is
							// marked cu_tva and the price becomes the gross unit price. Example at
							// rate 19: quantity -2, price 59.50, value -100.00, VAT -19.00 gives
							// -119.00 plus -22.61, which differs from -119.00, so the price
							// becomes -119.00 / -2 = 59.50 with cu_tva 'y'.
							val = a.getCantitate().multiply(a.getPret());
							val = val.setScale(precision, RoundingMode.HALF_UP);
							// With a negative rate val_tva stays zero.
							if (cota_tva.compareTo(BigDecimal.ZERO) >= 0)
								val_tva = val.multiply(cota_tva).divide(
										BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
							val_tva = val_tva.setScale(precision, RoundingMode.HALF_UP);

							if (a.getCantitate().multiply(a.getPret())
									.add(val_tva)
									.compareTo(a.getValoare().add(a.getValoareTva())) != 0) {
								a.setCu_tva('y');
								a.setPret(a
										.getValoare()
										.add(a.getValoareTva())
										.divide(a.getCantitate(),
												new MathContext(20, RoundingMode.HALF_UP)));
								a.setPret(a.getPret().setScale(precision,
										RoundingMode.HALF_UP));
							}
							// Looks up the pretCuAdaos recorded for the transaction detail tied to
							// the original line; null when there is none.
							BigDecimal pretCuAdaos = (BigDecimal) DBAccess
									.queryWithHandler(
											"select tdr.pret_cu_adaos from tranzactii_detalii_reale tdr left join tranzactii_detalii td on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id where td.fa_id=?",
											new Object[]{a.getFaId()},
											new ResultSetHandler() {
										@Override
										public Object handle(ResultSet rs)
														throws SQLException {
											if (rs.next())
												return rs.getBigDecimal(1);
											return null;
										}
									});
							a.setPretCuAdaos(pretCuAdaos);
							// cantStornata is compared with the already negated quantity: when
							// they are equal the line is fully credited and only goes to
							// listaIdArtStornate for the discount clean-up, otherwise only the
							// remaining quantity is credited. Example: 10 sold with an already
							// credited -4 gives -10 against -4, so -6 remains.
							if (cantStornata.compareTo(a.getCantitate()) == 0) {
								listaIdArtStornate.add(a);
								continue;
							} else
								a.setCantitate(a.getCantitate().subtract(
										cantStornata));
							// Value and VAT are recomputed on the remaining quantity: a net price
							// gets VAT as value times rate over 100, a gross price is split with
							// VAT equal to gross times rate over (100 + rate). Example: -1 at a
							// gross 59.50 and rate 19 gives VAT -9.50 and value -50.00.
							if (a.getCu_tva() == 'n') {
								val = a.getCantitate().multiply(a.getPret());
								val = val.setScale(precision,
										RoundingMode.HALF_UP);
								if (cota_tva.compareTo(BigDecimal.ZERO) >= 0)
									val_tva = val.multiply(cota_tva).divide(
											BigDecimal.valueOf(100),
											new MathContext(20, RoundingMode.HALF_UP));
								val_tva = val_tva.setScale(precision,
										RoundingMode.HALF_UP);
							} else {
								BigDecimal val_tot_emp = a.getCantitate()
										.multiply(a.getPret());
								val_tot_emp = val_tot_emp.setScale(precision,
										RoundingMode.HALF_UP);
								if (cota_tva.compareTo(BigDecimal.ZERO) >= 0)
									val_tva = val_tot_emp
											.multiply(cota_tva)
											.divide(BigDecimal.valueOf(100)
													.add(cota_tva),
													new MathContext(20, RoundingMode.HALF_UP));
								val_tva = val_tva.setScale(precision,
										RoundingMode.HALF_UP);
								val = val_tot_emp.subtract(val_tva);
								val = val.setScale(precision,
										RoundingMode.HALF_UP);
							}

							BigDecimal val_tva_stornat = Articol
									.getTvaStornataFactura(a.getArticol_id(), a.getPret(),
											a.getStorno_pt_factura_id());

							// Warns when the VAT already credited plus this line's VAT would
							// exceed the line's original VAT. Example: original 19.00, already
							// credited -9.50, now -9.51: the negated sum 19.01 minus 19.00 is
							// 0.01, so a warning is shown; the line is still added.
							BigDecimal difTva = (val_tva.add(val_tva_stornat))
									.negate().subtract(valTvaFact);
							if (difTva.compareTo(new BigDecimal("0.0")) > 0) {
								Messages.showWarning(this, "Exista o diferenta de " + difTva
										+ " intre totalul tva de pe stornari si totalul tva de pe factura emisa pentru produsul "
										+ a.getDenumire() + "!", "Atentie");
							}

							a.setValoare(val);
							a.setValoareTva(val_tva);
							listaArticole.add(a);
						}

					} else {
						// Amount crediting adds a single line for the typed amount; earlier
						// credits by amount are summed first to tell a partial credit from a total
						// one.
						String query = "SELECT COUNT(*) as nr FROM stornari WHERE factura_id = "
								+ factura_id;

						BigDecimal val_stornata = BigDecimal.ZERO, tva_stornat = BigDecimal.ZERO;

						try {
							ResultSet rs2 = DBAccess.queryRows(query);
							int numar_randuri = 0;
							if (rs2.next()) {
								numar_randuri = rs2.getInt("nr");
							}
							rs2.close();

							if (!(numar_randuri == 0)) {
								String query_sume_stornate = "SELECT SUM(valoare_stornata)*-1 AS valoare_storno,SUM(tva_stornat)*-1"
										+ " AS valoare_tva_storno FROM stornari WHERE factura_id="
										+ factura_id;

								rs2 = DBAccess.queryRows(query_sume_stornate);

								if (rs2.next()) {
									val_stornata = BigDecimal.valueOf(rs2
											.getDouble("valoare_storno"));
									tva_stornat = BigDecimal.valueOf(rs2
											.getDouble("valoare_tva_storno"));
								}
								rs2.close();
							}

						} catch (SQLException ex) {
							ex.printStackTrace();
						}

						String articol_tradus = "";
						String denumire;
						// The line text depends on the typed amount: advance invoices get their
						// own text, an amount below the invoice value is called partial and
						// anything else a full credit; a translated text is added when the
						// language is not RO.
						if (tipFactura.equals("Avans")) {
							denumire = "Storno factura avans seria " + serie
									+ " nr " + numar + " din data " + data;
						} else if (valoare_stornata.compareTo(valoare) < 0) {
							denumire = "Storno partial factura seria " + serie
									+ " nr " + numar + " din data " + data;

							if (!codLimba.equals("RO")) {
								articol_tradus = Common.translate(
										"Storno partial factura nr",
										getCod_limba())
										+ " "
										+ serie
										+ " "
										+ numar
										+ " / " + data;
							}
						} else {
							denumire = "Storno factura seria " + serie
									+ " nr " + numar + " din data " + data;
							if (!codLimba.equals("RO")) {
								articol_tradus = Common.translate("Storno factura nr",
										getCod_limba()) + " " + serie + " "
										+ numar + " / " + data;
							}
						}

						String tip_stornare;
						// The type combines earlier credits with this amount: with no earlier
						// credit, 300 on a 1000 invoice gives storno_partial and 1000 gives
						// storno_total, while advance invoices are always storno_avans.
						if (tipFactura.equals("Avans"))
							tip_stornare = "storno_avans";
						else if (val_stornata.add(valoare_stornata).compareTo(
								valoare) != 0)
							tip_stornare = "storno_partial";
						else
							tip_stornare = "storno_total";

						// VAT rate of the original invoice
						int cotaStornoValoric = 0;
						String queryIdTVAStornoValoric = "select cota_TVA from facturi where factura_id = "
								+ factura_id;

						try {
							ResultSet rsStornoValoric = DBAccess
									.queryRows(queryIdTVAStornoValoric);
							if (rsStornoValoric.next())
								cotaStornoValoric = rsStornoValoric
										.getInt("cota_TVA");
						} catch (SQLException ex) {
							ex.printStackTrace();
						}

						// Builds one line carrying the invoice's own VAT rate, with the typed
						// amount and its VAT passed negated; articol_id -1 and
						// storno_pt_factura_id then tie it to the credited invoice.
						Articol art = new Articol(denumire, "buc",
								articol_tradus, "", getCod_limba(),
								getSimbol(), 'n', cotaStornoValoric, -1,
								valoare_stornata, BigDecimal.valueOf(-1),
								valoare_stornata.negate(),
								valoare_tva_stornat.negate(), 'n', tip_stornare,
								factura_id);
						// Tipul de articol realizat prin stornare
						art.setArticol_id(-1);
						art.setStorno_pt_factura_id(factura_id);
						listaArticole.add(art);
						// For advance invoices the non-cancelled cash receipts (Chitanta, Bon)
						// linked to them are summed into valoareCashIncasariAvans, and the
						// earliest issue date among the processed advance invoices is kept; both
						// add up across every row processed in this dialog.
						if (tipFactura.equals("Avans")) {
							ArrayList<IncasarePlata> incasariFactura = IncasarePlata
									.queryList(
											"select * from incasari i left join incasari_facturi AS ifact on (i.incasare_id = ifact.incasare_id) where i.tip_incasare IN ('Chitanta', 'Bon') AND i.anulata!='y' and ifact.factura_id =? ",
											new Object[] { factura_id });
							for (IncasarePlata incasare : incasariFactura) {
								valoareCashIncasariAvans = valoareCashIncasariAvans
										.add(BigDecimal
												.valueOf(incasare.getValoare()));
							}
							Date d = null;
							try {
								// The date string came from strftime('%d/%m/%Y') in loadFacturi,
								// so Common.dateFormat has to accept that layout; a date that
								// fails to parse is skipped without changing dataIncasariiAvans.
								d = Common.dateFormat.parse(data);
								if (dataIncasariiAvans == null) {
									dataIncasariiAvans = d;
								} else if (dataIncasariiAvans.compareTo(d) > 0) {
									dataIncasariiAvans = d;
								}
							} catch (ParseException e) {
							}

						}

					}
				}
			}
			else { // pentru neplatitori de TVA
				// Non-payer rows use their own indices (amount at 6, invoice id at 7, precision at
				// 9) and carry no VAT work: per-position lines keep their negated VAT and only
				// their value is recomputed, and an amount credit gets rate -1 and zero VAT.
				if (tableModel.isRowEditable(i) || facturaSelectata) {
					setSimbol(((Moneda) cbMoneda.getItemAt(cbMoneda
							.getSelectedIndex())).getSimbol());
					setCod_limba(((Limba) cbLimba.getItemAt(cbLimba
							.getSelectedIndex())).getCodLimba());

					String serie = (String) table.getModel().getValueAt(i, 1);
					String numar = (String) table.getModel().getValueAt(i, 2);
					String data = (String) table.getModel().getValueAt(i, 3);

					BigDecimal valoare = (BigDecimal) table.getModel()
							.getValueAt(i, 5);
					BigDecimal valoare_stornata = ((StorneazaCellValue) table
							.getModel().getValueAt(i, 6)).getValue();
					Integer factura_id = (Integer) table.getModel().getValueAt(
							i, 7);
					String tipFactura = (String) table.getModel().getValueAt(i,
							4);

					setPrecizie((Integer) table.getModel().getValueAt(i, 9));
					if (stornoPePozitii && !"Avans".equals(tipFactura)) {
						// selecteaza pozitiile facturii
						String query = "select * from facturi_articole where factura_id=?";
						ArrayList<Articol> articole = Articol
								.queryArticole(query,
										new Object[] { factura_id });

						for (Articol a : articole) {
							a.setValoare(a.getValoare().negate());
							a.setValoareTva(a.getValoareTva().negate());
							a.setTip_pozitie("storno_articol");
							a.setCantitate(a.getCantitate().negate());
							a.setStorno_pt_factura_id(factura_id);
							a.setFaStornataId(a.getFaId());
							a.setFactura_id(0);

							// cantitatea
							BigDecimal cantStornata = Articol
									.getCantitateStornataFactura(
											a.getArticol_id(), a.getPret(),
											a.getStorno_pt_factura_id());
							// Same full-credit test as for VAT payers: a line whose credited
							// quantity equals its negated quantity goes only to
							// listaIdArtStornate.
							if (cantStornata.compareTo(a.getCantitate()) == 0) {
								listaIdArtStornate.add(a);
								continue;
							} else
								a.setCantitate(a.getCantitate().subtract(
										cantStornata));

							// Only the value follows the remaining quantity here, rounded to
							// precision; the VAT keeps the negated original.
							a.setValoare(a.getCantitate()
									.multiply(a.getPret())
									.setScale(precision, RoundingMode.HALF_UP));
							a.setCod_limba(codLimba);
							listaArticole.add(a);
						}
					} else {
						String query = "SELECT COUNT(*) as nr FROM stornari WHERE factura_id = "
								+ factura_id;
						BigDecimal val_stornata = BigDecimal.ZERO, tva_stornat = BigDecimal.ZERO;
						try {
							ResultSet rs2 = DBAccess.queryRows(query);
							int numar_randuri = 0;
							if (rs2.next()) {
								numar_randuri = rs2.getInt("nr");
							}
							rs2.close();

							if (!(numar_randuri == 0)) {
								String query_sume_stornate = "SELECT SUM(valoare_stornata)*-1 AS valoare_storno,SUM(tva_stornat)*-1"
										+ " AS valoare_tva_storno FROM stornari WHERE factura_id="
										+ factura_id;

								rs2 = DBAccess.queryRows(query_sume_stornate);

								if (rs2.next()) {
									val_stornata = BigDecimal.valueOf(rs2
											.getDouble("valoare_storno"));
								}
								rs2.close();
							}

						} catch (SQLException ex) {
							ex.printStackTrace();
						}

						String articol_tradus = "";
						String denumire;
						if (tipFactura.equals("Avans")) {
							denumire = "Storno factura avans seria " + serie
									+ " nr " + numar + " din data " + data;
						} else if (valoare_stornata.compareTo(valoare) < 0) {
							denumire = "Storno partial factura seria " + serie
									+ " nr " + numar + " din data " + data;

							if (!codLimba.equals("RO")) {
								articol_tradus = Common.translate(
										"Storno partial factura nr",
										getCod_limba())
										+ " "
										+ serie
										+ " "
										+ numar
										+ " / " + data;
							}
						} else {
							denumire = "Storno factura seria " + serie
									+ " nr " + numar + " din data " + data;
							if (!codLimba.equals("RO")) {
								articol_tradus = Common.translate("Storno factura nr",
										getCod_limba()) + " " + serie + " "
										+ numar + " / " + data;
							}
						}

						String tip_stornare;
						if (tipFactura.equals("Avans"))
							tip_stornare = "storno_avans";
						else if (val_stornata.add(valoare_stornata).compareTo(
								valoare) != 0)
							tip_stornare = "storno_partial";
						else
							tip_stornare = "storno_total";

						Articol art = new Articol(denumire, "buc",
								articol_tradus, "", getCod_limba(),
								getSimbol(), 'n', -1, -1, valoare_stornata,
								BigDecimal.valueOf(-1),
								valoare_stornata.negate(), BigDecimal.ZERO,
								'n', tip_stornare, factura_id);

						art.setArticol_id(-1);
						art.setStorno_pt_factura_id(factura_id);
						listaArticole.add(art);
					}
				}
			}
		}
		// Discount lines list the articles they apply to; fully credited articles are removed from
		// those lists and a discount left with none is dropped. The removals use List contains and
		// remove, so they rely on Articol's equals, and discounts are collected first and removed
		// afterwards so listaArticole is not changed while it is being iterated.
		ArrayList<Articol> discounturiToBeRemoved = new ArrayList<Articol>();
		for (Articol a : listaArticole) {
			if (a.isDiscount()) {
				ArrayList<Articol> l = a.getArticoleDiscount();
				for (Articol asf : listaIdArtStornate) {
					if (l.contains(asf)) {
						l.remove(asf);
						if (l.size() > 0)
							a.setArticoleDiscount(l);
						else
							discounturiToBeRemoved.add(a);
					}
				}
			}
		}
		for (Articol disc : discounturiToBeRemoved) {
			if (listaArticole.contains(disc))
				listaArticole.remove(disc);
		}
		// Only this path sets confirmed; closing the window or Iesire leaves it false.
		confirmed = true;
		dispose();
	}

	/**
	 * Value of the checkbox column: whether the row is checked, the amount to credit (the
	 * remaining value until the user types another), whether that amount may be typed, and whether
	 * earlier credits used the other crediting method. The same instance passes between the model,
	 * the renderer and the editor, which setValueAt relies on.
	 */
	public class StorneazaCellValue {
		private boolean checked;
		private BigDecimal value;
		private boolean editable;
		private boolean stornoPartialDiferit;

		public StorneazaCellValue(boolean checked, BigDecimal value,
				boolean editable, boolean stornoPartialDiferit) {
			setChecked(checked);
			setValue(value);
			setEditable(editable);
			setStornoPartialDiferit(stornoPartialDiferit);
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

		public BigDecimal getValue() {
			return value;
		}

		public void setValue(BigDecimal value) {
			this.value = value;
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		public boolean isStornoPartialDiferit() {
			return stornoPartialDiferit;
		}

		public void setStornoPartialDiferit(boolean stornoPartialDiferit) {
			this.stornoPartialDiferit = stornoPartialDiferit;
		}
	}

	/**
	 * Used for the custom cell checkbox and text field. Will return a
	 * StorneazaCellValue object and the table will update the values.
	 */
	@SuppressWarnings("serial")
	public class CheckBoxTextFieldCell extends AbstractCellEditor implements
			TableCellEditor, TableCellRenderer {

		/**
		 * Bound to one row at creation; the checkBox field is initialised before this body runs,
		 * so the listener can be attached first, while textField is created afterwards and only
		 * read once an event fires.
		 */
		public CheckBoxTextFieldCell(int row, int column) {
			super();
			checkBox.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// checkRejected is reset on every click and set again by any refusal below;
					// the finally block and setValueAt read it.
					checkRejected = false;
					try {// Updates the main client field
						String ciful="";
						// The click flips the stored value; the checks below run only when it is
						// now checked.
						cellValue.setChecked(!cellValue.isChecked());
						tableModel
								.fireTableRowsUpdated(rowIndex, rowIndex);

						if (cellValue.isChecked()) {

							// The invoice id sits at column 10 for VAT payers and at 7 otherwise.
							int fid;
							if(Common.getPlatitorTva() == 'y')
								fid = (Integer) tableModel
									.getValueAt(rowIndex, 10);
							else
								fid = (Integer) tableModel
									.getValueAt(rowIndex, 7);
							ciful= (String) tableModel
									.getValueAt(rowIndex, 
											colCif);
							String adresa= (String) tableModel
									.getValueAt(rowIndex, 
											colAdresa);
							// Any non-cancelled receipt linked to the invoice triggers a
							// confirmation; refusing unchecks the row and returns, and the finally
							// block still commits the unchecked state.
							int r = 0;
							try {
								r = (Integer) DBAccess
										.queryWithHandler(
												"select count(*) from incasari left join incasari_facturi on incasari.incasare_id = incasari_facturi.incasare_id where incasari_facturi.factura_id =? and incasari.anulata != ?",
												new Object[] {
														fid,
														'y' },
												new OneIntegerResultSetHandler());
							} catch (Exception ex) {
								ex.printStackTrace();

							}
							if (r > 0) {
								if (Messages
										.askYesNo(
												JDialogAdaugaStornare.this,
												"Atentie! Exista incasari efectuate pentru aceasta factura.\nSunteti sigur ca doriti sa stornati aceasta factura?",
												"Stornare factura") != 0) {
									cellValue.setChecked(false);
									checkBox.setSelected(false);
									checkRejected = true;
									return;
								}
							}

							// When AvizFacturat.getByFactura returns entries a confirmation is
							// asked, and bazaAviz then skips the stock warning below.
							boolean bazaAviz = false;
							try {
								ArrayList list = AvizFacturat
										.getByFactura(fid);
								if (list != null && !list.isEmpty()) {
									bazaAviz = true;
									if (Messages
											.askYesNo(
													JDialogAdaugaStornare.this,
													"Ati ales sa stornati o factura creata pe baza unui aviz.\nDoriti sa continuati?",
													"Atentie") != 0) {
										cellValue
												.setChecked(false);
										checkBox.setSelected(false);
										checkRejected = true;
										return;
									}
								}
							} catch (SQLException ex) {
								ex.printStackTrace();
							}
							// An invoice with no 'FCT' transaction found for its series and
							// number, joined without a separator, gets a warning unless it is an
							// advance invoice or has AvizFacturat entries.
							boolean descarcataDinGestiune = true;
							String serieNr = (String) tableModel
									.getValueAt(rowIndex, 1)
									+ (String) tableModel
											.getValueAt(rowIndex, 2);
							try {
								if (Tranzactie.findBySerieNumar(serieNr, "FCT")
										.isEmpty()) {
									descarcataDinGestiune = false;
									if (!descarcataDinGestiune
											&& !((String) tableModel
													.getValueAt(rowIndex, 4))
													.contains("Avans")
											&& !bazaAviz
											&& Messages
													.askYesNo(
															JDialogAdaugaStornare.this,
															"Atentie! Aceasta factura nu a fost descarcata din gestiune.\nPrin stornare produsele nu vor intra in gestiune.\nSunteti sigur ca doriti sa continuati?",
															"Stornare factura") != 0) {
										cellValue
												.setChecked(false);
										checkBox.setSelected(false);
										checkRejected = true;
										return;
									}
								}
							} catch (SQLException ex) {
								ex.printStackTrace();
							}

							// With a client already set, the invoice's own client is first
							// recorded as clientAlternativ; either way updateClient then switches
							// the current client to the ticked row's client and
							// numarFacturaCurenta takes its series and number.
							if (getClient() != null) {
								clientAlternativ = Client.findClientOrInvoice(ciful,
										(String) table.getModel().getValueAt(
												rowIndex, 0), adresa);
								numarFacturaClientNou = (String) tableModel
										.getValueAt(rowIndex, 1)
										+ tableModel.getValueAt(rowIndex, 2);
								
								updateClient(cellValue.isChecked(),
										(String) table.getModel()
										.getValueAt(rowIndex, 0), 
										ciful, adresa);
								numarFacturaCurenta = (String) tableModel
										.getValueAt(rowIndex, 1)
										+ tableModel.getValueAt(rowIndex, 2);
							} else {
								updateClient(cellValue.isChecked(),
										(String) table.getModel()
												.getValueAt(rowIndex, 0), 
										(String)tableModel.getValueAt(rowIndex, 
												colCif),
										(String)tableModel.getValueAt(rowIndex, 
												colAdresa));
								numarFacturaCurenta = (String) tableModel
										.getValueAt(rowIndex, 1)
										+ tableModel.getValueAt(rowIndex, 2);
							}

							// The amount field is enabled and focused; the caret move that selects
							// its text happens only when the amount may be typed.
							textField.setEnabled(true);
							textField.requestFocus();
							if (!cellValue.isEditable())
								return;

							textField.moveCaretPosition(0);
						} else {
							textField.setEnabled(false);
							cellValue.setChecked(false);
							checkBox.setSelected(false);
							checkRejected = true;
						}
					} finally {
						// Stopping the edit pushes cellValue into the model through setValueAt, so
						// the checked state and checkRejected have to be final before this point.
						if (checkRejected) {
							cellValue.setChecked(false);
							checkBox.setSelected(false);
						}
						if (table.getCellEditor() != null)
							table.getCellEditor().stopCellEditing();
						tableModel.fireTableDataChanged();
					}

				}
			});

			textField = new JTextField();
			textField.setPreferredSize(new Dimension(80, 20));
			textField.setMaximumSize(new Dimension(120, 20));
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(checkBox);
			panel.add(textField);
			cellValue = null;

			rowIndex = row;
			colIndex = column;
		}

		/**
		 * Components shared by rendering and editing; cellValue is whichever value was last
		 * rendered or edited, and rowIndex and colIndex keep the row and column given at
		 * construction.
		 */
		JCheckBox checkBox = new JCheckBox();
		JTextField textField;
		JPanel panel;
		StorneazaCellValue cellValue;
		int rowIndex, colIndex;

		@Override
		public Object getCellEditorValue() {
			// An unchecked row is committed untouched. For a checked row the text has to parse, be
			// at least zero and not exceed the cap at column 13 for VAT payers or 12 otherwise;
			// each failure shows an error, sets stornoErrorFlag and keeps the previous amount.
			// Example: with 700.00 left, 650 is accepted and 800 refused.
			if (!checkBox.isSelected())
				return cellValue;

			BigDecimal storneaza;
			try {
				storneaza = new BigDecimal(textField.getText());
			} catch (NumberFormatException ex) {
				Messages.showError(JDialogAdaugaStornare.this,
						"Nu ati introdus o valoare valida!", "Atentie");
				stornoErrorFlag = true;
				return cellValue;
			}

			if (storneaza.compareTo(BigDecimal.ZERO) < 0) {
				Messages.showError(JDialogAdaugaStornare.this,
						"Valoarea introdusa trebuie sa fie mai mare ca 0!",
						"Atentie");
				stornoErrorFlag = true;
				return cellValue;
			}

			if (storneaza.compareTo((BigDecimal) tableModel.getValueAt(
					rowIndex, Common.getPlatitorTva() == 'y' ? 13 : 12)) > 0) {
				Messages.showError(JDialogAdaugaStornare.this,
						"Valoarea introdusa depaseste valoarea\n maxima ce poate fi stornata !", "Atentie");
				stornoErrorFlag = true;
				return cellValue;
			}
			// A row already partly credited by the other method is refused even with a valid
			// amount, and it is unchecked as well.
			if (cellValue.isStornoPartialDiferit()) {
				Messages.showWarning(
						JDialogAdaugaStornare.this,
						"Aceasta factura a fost stornata partial prin alta metoda.\n"
								+ "Pentru a putea storna aceasta factura "
								+ "va trebui sa schimbati modul de stornare sau sa stergeti "
								+ "stornarea respectiva.", "Atentie");
				stornoErrorFlag = true;
				cellValue.setChecked(false);
				return cellValue;
			}
			stornoErrorFlag = false;
			cellValue.setValue(storneaza);
			return cellValue;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			// Loads the cell state the same way as the renderer, but always paints with the
			// selection colour.
			cellValue = (StorneazaCellValue) value;
			checkBox.setSelected(cellValue.isChecked());
			textField.setText(cellValue.getValue().toString());
			textField.setEnabled(cellValue.isChecked());
			textField.setEditable(cellValue.isEditable());
			checkBox.setBackground(table.getSelectionBackground());
			panel.setBackground(table.getSelectionBackground());
			return panel;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			cellValue = (StorneazaCellValue) value;
			checkBox.setSelected(cellValue.isChecked());
			textField.setText(cellValue.getValue().toString());
			textField.setEnabled(cellValue.isChecked());
			textField.setEditable(cellValue.isEditable());

			// Unselected rows take alternating colours from Table.evenRowColor and
			// Table.oddRowColor when the look and feel defines the even colour, otherwise the
			// table background.
			if (isSelected) {
				checkBox.setBackground(table.getSelectionBackground());
				panel.setBackground(table.getSelectionBackground());
			} else if (UIManager.get("Table.evenRowColor") instanceof Color
					&& UIManager.get("Table.evenRowColor") instanceof Color) {
				Color rc = row % 2 == 0 ? (Color) UIManager
						.get("Table.evenRowColor") : (Color) UIManager
						.get("Table.oddRowColor");
				checkBox.setBackground(rc);
				panel.setBackground(rc);
			} else {
				checkBox.setBackground(table.getBackground());
				panel.setBackground(table.getBackground());
			}
			return panel;
		}

	}

	/**
	 * Text editor for the VAT-to-credit column that hands back a BigDecimal. A non-numeric cell
	 * value, such as the blank set by setValueAt, is shown empty; text that does not parse returns
	 * oldValue, which stays null unless this editor showed a BigDecimal.
	 */
	@SuppressWarnings("serial")
	class SBDefaultCellEditor extends DefaultCellEditor {

		SBDefaultCellEditor(JTextField textField) {
			super(textField);
		}

		/**
		 * editorField is the field returned by the last getTableCellEditorComponent call and
		 * oldValue the BigDecimal it showed.
		 */
		JTextField editorField;
		BigDecimal oldValue;

		@Override
		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			JTextField tf = (JTextField) super.getTableCellEditorComponent(
					table, value, isSelected, row, column);
			editorField = tf;
			if (!(value instanceof BigDecimal)) {
				tf.setText("");
				return tf;
			}
			oldValue = (BigDecimal) value;

			// If Common.decimalFormat writes characters BigDecimal cannot parse, such as grouping
			// separators, an unchanged value falls back to oldValue on commit.
			tf.setText(Common.decimalFormat.format(value));

			// Selects back to the start of the text when the field gains focus; a listener is
			// added to the field on every call.
			tf.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
					tf.moveCaretPosition(0);
				}

				@Override
				public void focusLost(FocusEvent e) {

				}
			});

			return tf;

		}

		@Override
		public Object getCellEditorValue() {

			try {
				BigDecimal value = new BigDecimal(editorField.getText());
				return value;
			} catch (NumberFormatException ex) {
				return oldValue;
			}
		}
	}

	/**
	 * Label cell that uses the text field colours on checked rows
	 */
	@SuppressWarnings("serial")
	public class ColoredCellLabel extends CellLabel {
		/**
		 * Checked rows get the text-field colours from UIManager; other rows keep the colours
		 * CellLabel gives them.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int r, int c) {
			CellLabel cl = (CellLabel) super.getTableCellRendererComponent(
					table, value, isSelected, hasFocus, r, c);
			if (tableModel.isRowEditable(r)) {
				cl.setBackground((Color) UIManager
						.get("TextField.Background"));
				cl.setForeground((Color) UIManager
						.get("TextField.Foreground"));

			}
			return cl;
		}
	}

	/**
	 * Shows either the selection panel or the no-results panel, never both.
	 */
	public void setResultsVisible(boolean areResults) {
		if (areResults) {
			panelSelectie.setVisible(true);
			panelFaraRezultate.setVisible(false);
		} else {
			panelSelectie.setVisible(false);
			panelFaraRezultate.setVisible(true);
		}
	}

	/**
	 * Opens the dialog on the event thread with no parent, fixed client arguments, precision 2 and
	 * no extra invoice condition, so the dialog can be run on its own.
	 */
	public static void main(String args[]) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				new JDialogAdaugaStornare(null, true, "Exemplu Client SRL",
						"RO12345678", "", "", 2, null,"").setVisible(true);
			}
		});
	}

	/**
	 * Cash receipts summed by storneaza over the advance invoices it processed; zero until then.
	 */
	public BigDecimal getValoareCashIncasariAvans() {
		return valoareCashIncasariAvans;
	}

	/**
	 * Earliest issue date of the processed advance invoices, or null when none was processed or no
	 * date parsed.
	 */
	public Date getDataIncasariiAvans() {
		return dataIncasariiAvans;
	}

}
