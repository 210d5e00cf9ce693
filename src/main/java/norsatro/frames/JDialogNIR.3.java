package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import norsatro.Common;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.JTextAreaSb;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextArea;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldFacturaFurnizor;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * Modal dialog for entering a goods receipt note (NIR). It covers the receiving warehouse, date,
 * accompanying document, series and number, supplier (existing or new), the received products,
 * totals and the receipt committee.
 */
public class JDialogNIR extends JDialog {
	private static final String TITLE = "Introducere Nota de Intrare Receptie";
	Icon forwardIcon = new ImageIcon("./images/buttons/inainte.gif");
	SBDatePicker datePicker = new SBDatePicker(new Date());

	/**
	 * Scale 2 makes this zero print as 0.00 rather than 0, which matches the default of two
	 * decimals in decimalsCombo.
	 */
	BigDecimal zeroAmount = BigDecimal.valueOf(0, 2);
	JPanelNoResults noResultsPanel = new JPanelNoResults();
	BigDecimal subtotal;
	BigDecimal grandTotal;
	boolean editing;
	boolean isLocked;
	protected ArrayList<Articol> articole;
	protected BigDecimal totalFaraTva;
	protected BigDecimal totalVat;
	protected BigDecimal totalGeneral;
	Gestiune gestiune;
	boolean allowEmptyCod;
	boolean alwaysEditableCod;
	private String documentNumber;
	private String columnNames;
	protected int currentTab;
	boolean isRetur;
	int counter;
	JPMainPane mainPane;
	boolean codeWasEmpty;
	Articol articleTemplate;
	Articol articleTemplateCopy;
	Articol lastArticle;
	Furnizor furnizor;
	Furnizor furnizorNou;
	boolean closing;
	boolean draft;

	protected NIR nir;

	boolean cleared;

	boolean initialStockMode;

	int initialStockId;
	Furnizor supplier;
	SBBalloonTip balloonTip;
	protected int documentId;
	boolean autoSave;

	static final String HELP_FURNIZOR_NOU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa "
			+ "a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> "
			+ "Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>";

	static final String HELP_CIF = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Codul de Identificare Fiscala al furnizorului (ex: RO12345678)</div>";

	static final String HELP_NR_REG = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului "
			+ "</div>";

	static final String HELP_COD_FURNIZOR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "<b>Optional</b> : Codul atribuit de Dvs Furnizorului (daca identificati furnizorii dupa un anumit cod). "
			+ "Acesta Nu va fi afisat pe niciun document."
			+ " </div>";

	static final String HELP_SUPPLIER_CITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Localitatea furnizorului"
			+ "</div>";

	static final String HELP_SUPPLIER_COUNTY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Judetul furnizorului"
			+ "</div>";

	static final String HELP_SUPPLIER_ADDRESS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Adresa furnizorului fara localitate si judet"
			+ "</div>";

	static final String HELP_SUPPLIER_COUNTRY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Tara furnizorului "
			+ "</div>";

	static final String HELP_SUPPLIER_BANK = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "<b>Optional </b> : Numele bancii furnizorului"
			+ "</div>";

	static final String HELP_SUPPLIER_IBAN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "<b>Optional </b> : Contul IBAN al furnizorului la Banca "
			+ "mai jos mentionata"
			+ "</div>";

	static final String HELP_SUPPLIER_EMAIL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "<b>Optional </b> : Adresa e-mail a furnizorului"
			+ "</div>";

	static final String HELP_ACCOMPANYING_DOCUMENTS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Introduceti date despre documentele insotitoare(factura, aviz)"
			+ "</div>";

	static final String HELP_DOCUMENT_NUMBER = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Numarul Documentului. <br/> Este incrementat si completat automat."
			+ "</div>";

	static final String HELP_NEW_PRODUCT_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Denumirea Noului produs. "
			+ "La finalizarea NIR-ului, noul produs va fi introdus "
			+ "in nomenclatorul de produse! <br/> " + " </div>";

	static final String HELP_PRODUCT_CODE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Daca nu doriti sa folositi coduri pentru produse trebuie sa debifati optiunea \"Foloseste cod produs\" din"
			+ " sectiunea Configurare program - Configurari generale"
			+ "</div>";

	static final String HELP_NEW_PRODUCT_UNIT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Introduceti Unitatea de Masura a noului produs."
			+ "</div>";

	static final String HELP_RECEIVED_QUANTITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Introduceti cantitatea pe care ati receptionat-o fizic din noul produs."
			+ "</div>";

	static final String HELP_DOCUMENT_QUANTITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Introduceti cantitatea conform documentelor insotitoare."
			+ "</div>";

	static final String HELP_NEW_PRODUCT_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Selectati cota TVA pentru noul produs."
			+ "</div>";

	static final String HELP_PRODUCT_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Selectati cota TVA pentru produsul ales."
			+ "</div>";

	static final String HELP_PURCHASE_PRICE_NET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Introduceti pretul de achizitie. Atentie: Este Fara TVA!"
			+ "</div>";

	static final String HELP_TOTAL_SHORT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
			+ "Totalul."
			+ "</div>";

	/**
	 * Creates the dialog's components, wires their listeners and lays them out.
	 */
	private void initComponents() {
		// Every component is created before any of them is configured, because later listeners and
		// layout calls refer to fields created further down.
		printButton = new JButton();
		saveButton = new JButton();
		buttonGroup = new ButtonGroup();
		optionsPanel = new JPanel();
		markupPanel = new JPanel();
		cancelButton = new JButton();
		unitLabel = new JLabel();
		// The extra SQL is appended to the suggester query. It drops deleted warehouses, keeps
		// only types 1 and 2, and lists the newest rows first.
		gestiunePanel = new SBACPanel(new SBAutoSuggesterJTextField("gestiuni", "denumire", "gestiune_id", false,
				" and deleted!='y' and tip IN (1,2) order by rowid desc "));
		ibanLabel = new JLabel();
		datePanel = new JPanel();
		productPanel = new JPanel();
		markupValueLabel = new JLabel();
		facturaRadio = new JRadioButton();
		avizRadio = new JRadioButton();
		avizNrField = new JTextField();
		facturaSeriePanel = new SBACPanel(new SBAutoSuggesterJTextFieldFacturaFurnizor());
		statusPanel = new JPanel();
		deleteButton = new JButton();
		consumptionLabel = new JLabel();
		contactPanel = new JPanel();
		serieCombo = new JComboBox<String>();
		documentSerialNumber = new JTextField();
		decimalsCombo = new JComboBox<String>();
		bottomPanel = new JPanel();
		precisionLabel = new JLabel();
		markupLabel = new JLabel();
		remarksLabel = new JLabel();
		mainTabs = new JTabbedPane();
		documentTabPanel = new JPanel();
		furnizorPanel = new JPanel();
		editPanel = new JPanel();
		denumireFurnizorNouField = new JTextField();
		emailLabel = new JLabel();
		fiscalCodeLabel = new JLabel();
		cifField = new JTextField();
		managerLabel = new JLabel();
		regComField = new JTextField();
		countryLabel = new JLabel();
		codFurnizorField = new JTextField();
		// Suppliers are offered case-insensitively by name, and deleted ones are left out.
		acFurnizor = new SBACPanel("furnizori", "denumire","furnizor_id", " and deleted!='y' order by lower(denumire) asc",true);
		btnFurnizorNou = new JButton();
		tablePanel = new JPanel();
		dateLabel = new JLabel();
		itemsScrollPane = new JScrollPane();
		adresaArea = new JTextAreaSb();
		purchasePriceLabel = new JLabel();
		localitateField = new JTextField();
		vatRateLabel = new JLabel();
		commissionLabel = new JLabel();
		taraField = new SBAutoSuggesterJTextField("furnizori", "tara", true);
		// Counties come from the general values table, filtered to rows whose key is judet.
		judetField = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
		buttonPanel = new JPanel();
		detailPanel = new JPanel();
		ibanField = new JTextField();
		bancaField = new JTextField();
		emailField = new JTextField();
		persContactField = new JTextField();
		telefonField = new JTextField();
		consumptionPanel = new JPanel();
		totalNetLabel = new JLabel();
		vatValueLabel = new JLabel();
		productLabel = new JLabel();
		supplierLabel = new JLabel();
		quantityLabel = new JLabel();
		furnizorNouPanel = new JPanel();
		summaryPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		articolPanel = new JPanel();
		itemPanel = new JPanel();
		warehouseLabel = new JLabel();
		servicesLabel = new JLabel();
		umField = new SBAutoSuggesterJTextField("articole", "um", true);
		supplierCodeLabel = new JLabel();
		cantitateField = new JTextField();
		cantitateDocLabel = new JLabel();
		cityField = new JTextField();
		addArticleButton = new JButton();
		// This query is chosen once, when the component is built. allowEmptyCod and
		// alwaysEditableCod must already hold their final values before initComponents runs,
		// because changing them later does not rebuild the product suggester. When either flag is
		// set, each suggestion shows the product code in bold after the name. A null or empty code
		// falls back to the name alone.
		acProdus = !allowEmptyCod && !alwaysEditableCod ? new SBACPanel("articole", "denumire", "articol_id",
				" and is_serviciu=0 and deleted!='y' order by lower(denumire) asc") : new SBACPanel("articole",
				"CASE(cod is null or cod=='') WHEN 1 THEN denumire ELSE denumire||' <font><b> '||cod||'</font>' END",
				"articol_id", " and is_serviciu=0  and deleted!='y' order by lower(denumire) asc");
		productNameField = new JTextField();
		vatRateCombo = new JComboBox<String>();
		bankLabel = new JLabel();
		adaosProcentLabel = new JLabel();
		documentNumberField = new JFormattedTextField();
		delegateLabel = new JLabel();
		priceField = new JTextField();
		adaosUnitarLabel = new JLabel();
		extraField = new JFormattedTextField();
		carLabel = new JLabel();
		fieldPretCuAdaos = new JFormattedTextField();
		cotaTvaField = new JFormattedTextField();
		tvaUnitarLabel = new JLabel();
		addressLabel = new JLabel();
		barcodeField = new JTextField();
		// Service names are suggested from earlier transaction lines flagged as services
		// (is_serviciu > 0).
		serviciuDenumirePanel = new SBACPanel("tranzactii_detalii", "articol_denumire", "tranzactie_id", true,
				" and is_serviciu>0 ");
		articolNouPanel = new JPanel();
		serviciuPanel = new JPanel();
		panelTotaluri = new JPanel();
		baseTotalLabel = new JLabel();
		baseTotalField = new JFormattedTextField();
		totalVatField = new JFormattedTextField();
		fieldTotalValoare = new JFormattedTextField();
		contactLabel = new JLabel();
		lblTotal = new JLabel();
		headerPanel = new JPanel();
		// ArticoleTable receives headerPanel in its constructor, so headerPanel must be created on
		// the line above. Swapping these two lines would pass null.
		articlesTable = new ArticoleTable(headerPanel);
		addArticolButton = new JButton();
		contentPanel = new JPanel();
		btnSaveDraft = new JButton();
		openWarehouseButton = new JButton();
		chkDraft = new JCheckBox();
		bcobCheckBox = new JCheckBox();
		helpPanel = new JPanel();
		itemsPanel = new JPanel();
		countyLabel = new JLabel();
		remarksScrollPane = new JScrollPane();
		mentiuniArea = new SBAutoSuggesterJTextArea("tranzactii", "mentiuni", "tranzactie_id", true, false);
		Common.enableTabNavigation(mentiuniArea);
		filterPanel = new JPanel();
		delegatField = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "delegat", "tranzactie_id", true, " "));
		infoLabel = new JLabel();
		documentTypeLabel = new JLabel();
		autoField = new JTextField();
		statusLabel = new JLabel();
		acGestionar = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id",
				true, " AND gestionar NOT LIKE '%~##~%'"));
		footerPanel = new JPanel();
		tableScrollPane = new JScrollPane();
		comisieArea = new JTextArea();
		Common.enableTabNavigation(comisieArea);
		cityLabel = new JLabel();

		printButton.setText("Alegeti NIR Retur");
		printButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				chooseNir(evt);
			}
		});

		saveButton.setMnemonic('a');
		saveButton.setToolTipText("Adauga furnizor");
		saveButton.setPreferredSize(new Dimension(23, 23));
		saveButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openFurnizoriNomenclator(evt);
			}
		});

		// Closing the window does nothing by itself. Every close attempt goes through
		// onWindowClosing, and the dialog stays open unless that handler disposes it.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(TITLE);
		// Being modal, setVisible(true) blocks the caller until the dialog is closed.
		setModal(true);
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent evt) {
				onWindowAction(evt);
			}

			public void windowClosing(WindowEvent evt) {
				onWindowClosing(evt);
			}

			public void windowOpened(WindowEvent evt) {
				onWindowOpened(evt);
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		optionsPanel.setBorder(BorderFactory.createTitledBorder("Nota Intrare Receptie"));
		optionsPanel.setLayout(new GridBagLayout());

		markupPanel.setLayout(new GridBagLayout());

		cancelButton.setPreferredSize(new Dimension(23, 23));
		cancelButton.setContentAreaFilled(false);
		cancelButton.setBorder(null);
		cancelButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		cancelButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onGestiuneAdded(evt);
			}
		});

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		markupPanel.add(cancelButton, gridBagConstraints1);

		unitLabel.setText("Gest. primitoare");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		markupPanel.add(unitLabel, gridBagConstraints1);

		gestiunePanel.setPreferredSize(new Dimension(200, 20));
		gestiunePanel.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onGestiuneHelpFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onGestiuneFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		markupPanel.add(gestiunePanel, gridBagConstraints1);

		ibanLabel.setText("Data            ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		markupPanel.add(ibanLabel, gridBagConstraints1);

		datePanel.setMaximumSize(new Dimension(200, 20));
		datePanel.setMinimumSize(new Dimension(200, 20));
		datePanel.setPreferredSize(new Dimension(200, 20));
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.Y_AXIS));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		markupPanel.add(datePanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(markupPanel, gridBagConstraints1);

		productPanel.setLayout(new GridBagLayout());

		markupValueLabel.setText("Serie Numar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		productPanel.add(markupValueLabel, gridBagConstraints1);

		// Both radios belong to one group, so selecting one clears the other. Factura is the
		// initial selection.
		buttonGroup.add(facturaRadio);
		facturaRadio.setSelected(true);
		facturaRadio.setText("Factura");
		facturaRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onRefreshClicked(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.insets = new Insets(0, 10, 5, 5);
		productPanel.add(facturaRadio, gridBagConstraints1);

		buttonGroup.add(avizRadio);
		avizRadio.setText("Alt document");
		avizRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onReloadClicked(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		productPanel.add(avizRadio, gridBagConstraints1);

		avizNrField.setMaximumSize(new Dimension(200, 20));
		avizNrField.setPreferredSize(new Dimension(200, 20));
		avizNrField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showDocumentHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showGestiuneHelp(evt);
			}
		});

		// avizNrField and facturaSeriePanel occupy the same grid cell (1,1) with identical
		// constraints. They overlap unless only one of them is visible at a time.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 3, 0);
		productPanel.add(avizNrField, gridBagConstraints1);

		facturaSeriePanel.setMaximumSize(new Dimension(200, 20));
		facturaSeriePanel.setPreferredSize(new Dimension(200, 20));
		facturaSeriePanel.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onMouseExited(evt);
			}
		});
		facturaSeriePanel.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showInvoiceHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				onGestiuneFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 3, 0);
		productPanel.add(facturaSeriePanel, gridBagConstraints1);

		statusPanel.setMaximumSize(new Dimension(23, 23));
		statusPanel.setPreferredSize(new Dimension(23, 23));
		statusPanel.setLayout(new GridBagLayout());

		deleteButton.setMnemonic('a');
		deleteButton.setToolTipText("Adauga factura furnizor");
		deleteButton.setFocusable(false);
		deleteButton.setContentAreaFilled(false);
		deleteButton.setBorder(null);
		deleteButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		deleteButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		deleteButton.setPreferredSize(new Dimension(23, 23));
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onInvoiceButton(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		statusPanel.add(deleteButton, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 17);
		productPanel.add(statusPanel, gridBagConstraints1);

		consumptionLabel.setText("Doc insotitor");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
		productPanel.add(consumptionLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(productPanel, gridBagConstraints1);

		contactPanel.setLayout(new GridBagLayout());

		serieCombo.setName("cbSerie");
		serieCombo.setPreferredSize(new Dimension(200, 20));
		serieCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSerieChanged(evt);
			}
		});
		serieCombo.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onSerieFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onSerieFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.001;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
		contactPanel.add(serieCombo, gridBagConstraints1);

		// The document number cannot be typed. It is disabled and greyed out because the number is
		// filled in automatically.
		documentSerialNumber.setBackground(new Color(235, 235, 235));
		documentSerialNumber.setToolTipText("Nu puteti modifica aceasta valoare!");
		documentSerialNumber.setEnabled(false);
		documentSerialNumber.setName("tfNumar");
		documentSerialNumber.setPreferredSize(new Dimension(200, 20));
		documentSerialNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onNumarAction(evt);
			}
		});
		documentSerialNumber.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onNumarDocFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onNumarDocFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
		contactPanel.add(documentSerialNumber, gridBagConstraints1);

		// Precision choices are the strings 2, 3 and 4. Code reading this combo has to parse the
		// selected text.
		decimalsCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "2", "3", "4" }));
		decimalsCombo.setMinimumSize(new Dimension(200, 20));
		decimalsCombo.setName("cbZecimale");
		decimalsCombo.setPreferredSize(new Dimension(200, 20));
		decimalsCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onDecimalsChanged(evt);
			}
		});
		decimalsCombo.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onDecimalsFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onDecimalsFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
		contactPanel.add(decimalsCombo, gridBagConstraints1);

		bottomPanel.setLayout(new GridBagLayout());

		precisionLabel.setText("Nr zecimale  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.insets = new Insets(5, 3, 5, 5);
		bottomPanel.add(precisionLabel, gridBagConstraints1);

		markupLabel.setText("Numar     ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 3, 5, 5);
		bottomPanel.add(markupLabel, gridBagConstraints1);

		remarksLabel.setText("Serie");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 3, 5, 5);
		bottomPanel.add(remarksLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		// The Serie, Numar and Nr zecimale labels sit in one panel spanning the three rows of
		// combos and fields to its right. fill VERTICAL keeps that panel level with them.
		gridBagConstraints1.gridheight = 3;
		gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		contactPanel.add(bottomPanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(contactPanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(optionsPanel, gridBagConstraints1);

		mainTabs.setBorder(BorderFactory.createTitledBorder("Furnizor"));
		mainTabs.setName("pFurnizor");
		mainTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onFurnizorTabChanged(evt);
			}
		});

		documentTabPanel.setName("pFurnizorExistent");
		documentTabPanel.setLayout(new BoxLayout(documentTabPanel, BoxLayout.LINE_AXIS));

		furnizorPanel.setLayout(new GridBagLayout());

		editPanel.setMinimumSize(new Dimension(220, 100));
		editPanel.setLayout(new GridBagLayout());

		denumireFurnizorNouField.setPreferredSize(new Dimension(200, 20));
		denumireFurnizorNouField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onSupplierNameFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onSupplierNameFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(denumireFurnizorNouField, gridBagConstraints1);

		emailLabel.setText("Denumire");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(emailLabel, gridBagConstraints1);

		fiscalCodeLabel.setText("CIF/CNP");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(fiscalCodeLabel, gridBagConstraints1);

		// Supplier detail fields start read-only. In the Existent tab they only display data for
		// the chosen supplier.
		cifField.setEditable(false);
		cifField.setMinimumSize(new Dimension(110, 20));
		cifField.setName("tfCIF");
		cifField.setPreferredSize(new Dimension(200, 20));
		cifField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFiscalCodeFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onCifFocusLost(evt);
			}
		});
		cifField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent evt) {
				onCifKeyTyped(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(cifField, gridBagConstraints1);

		managerLabel.setText("Reg com");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(managerLabel, gridBagConstraints1);

		regComField.setEditable(false);
		regComField.setMinimumSize(new Dimension(110, 20));
		regComField.setName("tfRegCom");
		regComField.setPreferredSize(new Dimension(200, 20));
		regComField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onRegComertFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onRegComFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(regComField, gridBagConstraints1);

		countryLabel.setText("Cod furnizor     ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(countryLabel, gridBagConstraints1);

		codFurnizorField.setEditable(false);
		codFurnizorField.setMinimumSize(new Dimension(110, 20));
		codFurnizorField.setName("tfCodFurnizor");
		codFurnizorField.setPreferredSize(new Dimension(200, 20));
		codFurnizorField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onSupplierCodeFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onSupplierCodeFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		// A near-zero weight lets this column absorb almost none of the spare width, leaving it to
		// the column holding the Net button.
		gridBagConstraints1.weightx = 0.00001;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(codFurnizorField, gridBagConstraints1);

		acFurnizor.setPreferredSize(new Dimension(200, 20));
		acFurnizor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onFurnizorSearchFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				loadFurnizorById(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(acFurnizor, gridBagConstraints1);

		btnFurnizorNou.setText("Net");
		btnFurnizorNou.setToolTipText("Preia datele de pe datefirme.ro");
		// Fetching supplier data from the net starts disabled and has to be enabled elsewhere
		// before it can be clicked.
		btnFurnizorNou.setEnabled(false);
		btnFurnizorNou.setIcon(new ImageIcon("./images/buttons/refresh.png"));
		btnFurnizorNou.setContentAreaFilled(false);
		btnFurnizorNou.setBorder(null);
		btnFurnizorNou.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnFurnizorNou.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showNetHelp(evt);
			}
		});
		btnFurnizorNou.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onNetClicked(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(0, 2, 4, 0);
		editPanel.add(btnFurnizorNou, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		furnizorPanel.add(editPanel, gridBagConstraints1);

		tablePanel.setLayout(new GridBagLayout());

		dateLabel.setText("Adresa");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.ipadx = 2;
		gridBagConstraints1.ipady = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 20);
		tablePanel.add(dateLabel, gridBagConstraints1);

		itemsScrollPane.setPreferredSize(new Dimension(200, 48));

		adresaArea.setEditable(false);
		adresaArea.setLineWrap(true);
		adresaArea.setName("tfAdresa");
		adresaArea.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onAddressFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onAddressFocusLost(evt);
			}
		});
		adresaArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				onKeyAction(evt);
			}
		});
		itemsScrollPane.setViewportView(adresaArea);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(itemsScrollPane, gridBagConstraints1);

		purchasePriceLabel.setText("Localitate");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.ipadx = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 17);
		tablePanel.add(purchasePriceLabel, gridBagConstraints1);

		localitateField.setEditable(false);
		localitateField.setName("tfLocalitate");
		localitateField.setPreferredSize(new Dimension(200, 20));
		localitateField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onLocalityFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onLocalityFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(localitateField, gridBagConstraints1);

		vatRateLabel.setText("Judet");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.ipadx = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(vatRateLabel, gridBagConstraints1);

		commissionLabel.setText("Tara  ");
		commissionLabel.setVerticalAlignment(SwingConstants.TOP);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(commissionLabel, gridBagConstraints1);

		taraField.setEditable(false);
		taraField.setText("Romania");
		taraField.setMinimumSize(new Dimension(110, 20));
		taraField.setName("tfTara");
		taraField.setPreferredSize(new Dimension(200, 20));
		taraField.setText("Romania");
		taraField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onCountryFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onCountryFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(taraField, gridBagConstraints1);

		// The county popup may grow up to 400x500 pixels, wider than the 200 pixel field.
		judetField.setMaximumPopupSize(new Dimension(400, 500));
		judetField.setName("sbClient");
		judetField.setPreferredSize(new Dimension(200, 20));
		judetField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onCountyFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onCountyFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(judetField, gridBagConstraints1);

		buttonPanel.setMaximumSize(new Dimension(23, 23));
		buttonPanel.setMinimumSize(new Dimension(23, 23));
		buttonPanel.setPreferredSize(new Dimension(23, 23));
		buttonPanel.setLayout(new GridBagLayout());

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		tablePanel.add(buttonPanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		furnizorPanel.add(tablePanel, gridBagConstraints1);

		detailPanel.setLayout(new GridBagLayout());

		ibanField.setEditable(false);
		ibanField.setMinimumSize(new Dimension(110, 20));
		ibanField.setName("tfIBAN");
		ibanField.setPreferredSize(new Dimension(200, 20));
		ibanField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onIbanFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onIbanFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.001;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		detailPanel.add(ibanField, gridBagConstraints1);

		bancaField.setEditable(false);
		bancaField.setMinimumSize(new Dimension(110, 20));
		bancaField.setName("tfBanca");
		bancaField.setPreferredSize(new Dimension(200, 20));
		bancaField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onBankFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onBankFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		detailPanel.add(bancaField, gridBagConstraints1);

		emailField.setEditable(false);
		emailField.setName("tfEmail");
		emailField.setPreferredSize(new Dimension(200, 20));
		emailField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onEmailFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onEmailFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		detailPanel.add(emailField, gridBagConstraints1);

		persContactField.setEditable(false);
		persContactField.setName("tfEmail");
		persContactField.setPreferredSize(new Dimension(200, 20));
		persContactField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onContactPersonFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onContactPersonFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		detailPanel.add(persContactField, gridBagConstraints1);

		telefonField.setEditable(false);
		telefonField.setName("tfEmail");
		telefonField.setPreferredSize(new Dimension(200, 20));
		telefonField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onPhoneFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onPhoneFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		detailPanel.add(telefonField, gridBagConstraints1);

		consumptionPanel.setLayout(new GridBagLayout());

		totalNetLabel.setText("Telefon");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(totalNetLabel, gridBagConstraints1);

		vatValueLabel.setText("Pers contact");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.ipadx = 7;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(vatValueLabel, gridBagConstraints1);

		productLabel.setText("E-mail       ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(productLabel, gridBagConstraints1);

		supplierLabel.setText("Banca   ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(supplierLabel, gridBagConstraints1);

		quantityLabel.setText("IBAN");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(quantityLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 5;
		gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		detailPanel.add(consumptionPanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		furnizorPanel.add(detailPanel, gridBagConstraints1);

		documentTabPanel.add(furnizorPanel);

		// Tab indexes follow the order of addTab: Existent is 0 and Nou is 1.
		mainTabs.addTab("Existent", documentTabPanel);

		furnizorNouPanel.setLayout(new BoxLayout(furnizorNouPanel, BoxLayout.LINE_AXIS));

		mainTabs.addTab("Nou", furnizorNouPanel);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(mainTabs, gridBagConstraints1);

		summaryPanel.setBorder(BorderFactory.createTitledBorder("Produse"));
		summaryPanel.setLayout(new GridBagLayout());

		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onTabChanged(evt);
			}
		});

		articolPanel.setLayout(new BoxLayout(articolPanel, BoxLayout.LINE_AXIS));

		itemPanel.setFocusable(false);
		itemPanel.setLayout(new GridBagLayout());

		warehouseLabel.setText("Denumire");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 1);
		itemPanel.add(warehouseLabel, gridBagConstraints1);

		servicesLabel.setText("U.M.");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 12, 0, 6);
		itemPanel.add(servicesLabel, gridBagConstraints1);

		umField.setEditable(false);
		umField.setName("tfUM");
		umField.setPreferredSize(new Dimension(90, 20));
		umField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onUnitMeasureFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onUnitMeasureFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 6);
		itemPanel.add(umField, gridBagConstraints1);

		supplierCodeLabel.setText("Cant. receptionata");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 9, 0, 0);
		itemPanel.add(supplierCodeLabel, gridBagConstraints1);

		cantitateField.setName("tfCantitate");
		// Tab from the received quantity jumps straight to the purchase price field instead of
		// following layout order.
		cantitateField.setNextFocusableComponent(priceField);
		cantitateField.setPreferredSize(new Dimension(90, 20));
		cantitateField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				focusCantitate(evt);
			}
		});
		cantitateField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onQuantityFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				copyCantitateFromDoc(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(cantitateField, gridBagConstraints1);

		cantitateDocLabel.setText("Cant. conform doc.");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(cantitateDocLabel, gridBagConstraints1);

		cityField.setPreferredSize(new Dimension(90, 20));
		cityField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCantitateDocAction(evt);
			}
		});
		cityField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onCantitateDocFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onCantitateFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(cityField, gridBagConstraints1);

		addArticleButton.setMnemonic('a');
		addArticleButton.setText("Adauga");
		addArticleButton.setName("bAdauga");
		addArticleButton.setPreferredSize(new Dimension(100, 23));
		addArticleButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		addArticleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addArticle(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 7;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(addArticleButton, gridBagConstraints1);

		// The product popup may grow to 600x600 pixels, far wider than the field's 50 pixel
		// preferred width.
		acProdus.setMaximumPopupSize(new Dimension(600, 600));
		acProdus.setMinimumPopupSize(new Dimension(100, 50));
		acProdus.setPreferredSize(new Dimension(50, 20));
		acProdus.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onProductNameFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				loadArticleById(evt);
			}
		});

		// acProdus, productNameField and serviciuDenumirePanel all share cell (0,1) of itemPanel.
		// Only the one matching the current product tab should be visible, or they draw on top of
		// each other.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 2);
		itemPanel.add(acProdus, gridBagConstraints1);

		productNameField.setMargin(new Insets(0, 0, 0, 0));
		productNameField.setPreferredSize(new Dimension(50, 20));
		productNameField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showNewProductHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				resetHelpText(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.2;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 2);
		itemPanel.add(productNameField, gridBagConstraints1);

		vatRateCombo.setName("cbCoteTVA");
		vatRateCombo.setOpaque(false);
		vatRateCombo.setPreferredSize(new Dimension(90, 20));
		vatRateCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onTaxareInversaSelected(evt);
			}
		});
		vatRateCombo.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onVatFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onVatFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(vatRateCombo, gridBagConstraints1);

		bankLabel.setText("Cota TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(bankLabel, gridBagConstraints1);

		adaosProcentLabel.setText("Adaos (%)");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(adaosProcentLabel, gridBagConstraints1);

		documentNumberField.setName("tfAdaos");
		documentNumberField.setPreferredSize(new Dimension(90, 20));
		documentNumberField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAdaosAction(evt);
			}
		});
		documentNumberField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onMarkupFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onNumarSelectFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(documentNumberField, gridBagConstraints1);

		delegateLabel.setFont(new Font("Tahoma", 0, 10));
		delegateLabel.setText("Pret achizitie (fara TVA)");
		delegateLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 0);
		itemPanel.add(delegateLabel, gridBagConstraints1);

		priceField.setName("tfPretAchizitie");
		priceField.setPreferredSize(new Dimension(90, 20));
		priceField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onPretAchizitieAction(evt);
			}
		});
		priceField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onPurchasePriceFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onPurchasePriceFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 0);
		itemPanel.add(priceField, gridBagConstraints1);

		adaosUnitarLabel.setText("Adaos unitar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(adaosUnitarLabel, gridBagConstraints1);

		// The unit markup is computed, not entered, so the field is disabled and shown in grey.
		extraField.setBackground(new Color(232, 232, 232));
		extraField.setEnabled(false);
		extraField.setPreferredSize(new Dimension(90, 20));
		extraField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAdaosUnitarAction(evt);
			}
		});
		extraField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onMarkupValueFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onMarkupValueFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(extraField, gridBagConstraints1);

		carLabel.setText("Pret vanzare (cu TVA)");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 6;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(carLabel, gridBagConstraints1);

		fieldPretCuAdaos.setName("tfPretVanzare");
		fieldPretCuAdaos.setPreferredSize(new Dimension(90, 20));
		fieldPretCuAdaos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onPretVanzareAction(evt);
			}
		});
		fieldPretCuAdaos.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onPretVanzareFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onPretVanzareFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 6;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(fieldPretCuAdaos, gridBagConstraints1);

		// The unit VAT is derived from the price and VAT rate, so the field is disabled like the
		// unit markup.
		cotaTvaField.setBackground(new Color(232, 232, 232));
		cotaTvaField.setEnabled(false);
		cotaTvaField.setPreferredSize(new Dimension(90, 20));
		cotaTvaField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onTvaUnitarAction(evt);
			}
		});
		cotaTvaField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onVatValueFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onVatValueFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(cotaTvaField, gridBagConstraints1);

		tvaUnitarLabel.setText("TVA unitar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(tvaUnitarLabel, gridBagConstraints1);

		addressLabel.setText("Cod produs");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(addressLabel, gridBagConstraints1);

		barcodeField.setEditable(false);
		barcodeField.setName("tfCodProdus");
		barcodeField.setPreferredSize(new Dimension(90, 20));
		barcodeField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onProductCodeFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onProductCodeFocusLost(evt);
			}
		});
		barcodeField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				handleBarcodeEnter(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 3);
		itemPanel.add(barcodeField, gridBagConstraints1);

		serviciuDenumirePanel.setMaximumPopupSize(new Dimension(600, 600));
		serviciuDenumirePanel.setMinimumPopupSize(new Dimension(350, 30));
		serviciuDenumirePanel.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showServicesHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				loadTransactionDetails(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 15);
		itemPanel.add(serviciuDenumirePanel, gridBagConstraints1);

		articolPanel.add(itemPanel);

		// Product tabs are indexed in add order: Produs existent 0, Produs nou 1, Serviciu 2.
		tabbedPane.addTab("Produs existent", articolPanel);

		articolNouPanel.setLayout(new BoxLayout(articolNouPanel, BoxLayout.LINE_AXIS));

		tabbedPane.addTab("Produs nou", articolNouPanel);

		serviciuPanel.setLayout(new BoxLayout(serviciuPanel, BoxLayout.LINE_AXIS));

		tabbedPane.addTab("Serviciu", serviciuPanel);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		summaryPanel.add(tabbedPane, gridBagConstraints1);

		panelTotaluri.setLayout(new GridBagLayout());

		baseTotalLabel.setText("Total fara TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(baseTotalLabel, gridBagConstraints1);

		baseTotalField.setEditable(false);
		baseTotalField.setPreferredSize(new Dimension(86, 20));
		baseTotalField.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onTotalNetMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onTotalNetMouseExited(evt);
			}
		});
		baseTotalField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onTotalNetFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onTotalNetFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(baseTotalField, gridBagConstraints1);

		totalVatField.setEditable(false);
		totalVatField.setPreferredSize(new Dimension(86, 20));
		totalVatField.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onTotalVatMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onTotalVatMouseExited(evt);
			}
		});
		totalVatField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onTotalVatFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onTotalVatFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(totalVatField, gridBagConstraints1);

		fieldTotalValoare.setEditable(false);
		fieldTotalValoare.setPreferredSize(new Dimension(86, 20));
		fieldTotalValoare.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onTotalMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onTotalMouseExited(evt);
			}
		});
		fieldTotalValoare.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onTotalFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onTotalFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(fieldTotalValoare, gridBagConstraints1);

		contactLabel.setText("Total TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(contactLabel, gridBagConstraints1);

		lblTotal.setText("TOTAL GENERAL");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(lblTotal, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(4, 0, 4, 5);
		summaryPanel.add(panelTotaluri, gridBagConstraints1);

		headerPanel.setToolTipText("Click dreapta pentru alte optiuni");
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));

		// All columns are resized together so the table always fills the width of headerPanel.
		articlesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		headerPanel.add(articlesTable);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.01;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		summaryPanel.add(headerPanel, gridBagConstraints1);

		addArticolButton.setText("Aplica discount");
		addArticolButton.setMargin(new Insets(0, 0, 0, 0));
		addArticolButton.setPreferredSize(new Dimension(105, 19));
		addArticolButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applyDiscount(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
		summaryPanel.add(addArticolButton, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(summaryPanel, gridBagConstraints1);

		summaryPanel.getAccessibleContext().setAccessibleName("Nota Intrare Receptie");

		contentPanel.setLayout(new GridBagLayout());

		btnSaveDraft.setIcon(new ImageIcon("./images/buttons/disks.gif"));
		btnSaveDraft.setText("Salveaza ciorna");
		openWarehouseButton.setIcon(forwardIcon);
		btnSaveDraft.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showCiornaHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				hideCiornaHelp(evt);
			}
		});
		btnSaveDraft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSaveDraftClicked(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 15);
		contentPanel.add(btnSaveDraft, gridBagConstraints1);

		openWarehouseButton.setText("Spre finalizare NIR");
		openWarehouseButton.setName("bSpreFinalizareNIR");
		openWarehouseButton.setIcon(forwardIcon);
		openWarehouseButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				finalizeNir(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		contentPanel.add(openWarehouseButton, gridBagConstraints1);

		// The draft is deleted on finalization by default. The user must untick this box to keep
		// it.
		chkDraft.setSelected(true);
		chkDraft.setText("Sterge ciorna la finalizare");
		chkDraft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveKeepOpenSetting(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.insets = new Insets(2, 0, 5, 0);
		contentPanel.add(chkDraft, gridBagConstraints1);

		// A consumption voucher is generated by default alongside the NIR.
		bcobCheckBox.setSelected(true);
		bcobCheckBox.setText("Genereaza Bon Consum");
		bcobCheckBox.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showBonConsumHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				resetHelpOnMouse(evt);
			}
		});
		bcobCheckBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onCheckStateChanged(evt);
			}
		});
		bcobCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showBonConsumWarning(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.SOUTHWEST;
		gridBagConstraints1.insets = new Insets(2, 0, 5, 0);
		contentPanel.add(bcobCheckBox, gridBagConstraints1);

		// Row 6 comes after row 5, which holds helpPanel. Unused row numbers in between take no
		// space.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.25;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(contentPanel, gridBagConstraints1);

		helpPanel.setBorder(BorderFactory.createTitledBorder(""));
		// GridLayout(1, 0) puts all children in a single row with one column each. Mentions,
		// delegate/car/gestionar and the committee panels therefore get equal widths.
		helpPanel.setLayout(new GridLayout(1, 0));

		itemsPanel.setLayout(new GridBagLayout());

		countyLabel.setText("Mentiuni              ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 2, 0, 0);
		itemsPanel.add(countyLabel, gridBagConstraints1);

		remarksScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		remarksScrollPane.setPreferredSize(new Dimension(200, 60));

		mentiuniArea.setRows(3);
		mentiuniArea.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onMentionsFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onMentionsFocusLost(evt);
			}
		});
		remarksScrollPane.setViewportView(mentiuniArea);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(0, 2, 0, 0);
		itemsPanel.add(remarksScrollPane, gridBagConstraints1);

		helpPanel.add(itemsPanel);

		filterPanel.setLayout(new GridBagLayout());

		delegatField.setPreferredSize(new Dimension(200, 20));
		delegatField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onDelegateFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onDelegateFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 5, 2, 2);
		filterPanel.add(delegatField, gridBagConstraints1);

		infoLabel.setText("Gestionar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(5, 4, 0, 0);
		filterPanel.add(infoLabel, gridBagConstraints1);

		documentTypeLabel.setText("Auto       ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(5, 4, 0, 0);
		filterPanel.add(documentTypeLabel, gridBagConstraints1);

		autoField.setMinimumSize(new Dimension(110, 20));
		autoField.setPreferredSize(new Dimension(200, 20));
		autoField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAutoAction(evt);
			}
		});
		autoField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onCarFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onCarFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 5, 2, 2);
		filterPanel.add(autoField, gridBagConstraints1);

		statusLabel.setText("Delegat  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
		filterPanel.add(statusLabel, gridBagConstraints1);

		acGestionar.setPreferredSize(new Dimension(200, 20));
		acGestionar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onGestionarFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onGestionarFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 5, 2, 2);
		filterPanel.add(acGestionar, gridBagConstraints1);

		helpPanel.add(filterPanel);

		footerPanel.setLayout(new GridBagLayout());

		tableScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		tableScrollPane.setPreferredSize(new Dimension(200, 60));

		comisieArea.setRows(3);
		comisieArea.setPreferredSize(new Dimension(200, 48));
		comisieArea.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onComisieFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onComisieFocusLost(evt);
			}
		});
		tableScrollPane.setViewportView(comisieArea);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
		footerPanel.add(tableScrollPane, gridBagConstraints1);

		cityLabel.setText("Comisie receptie");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		footerPanel.add(cityLabel, gridBagConstraints1);

		helpPanel.add(footerPanel);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(helpPanel, gridBagConstraints1);

		// pack runs last so the dialog is sized from the preferred sizes of every component added
		// above.
		pack();
	}
}
