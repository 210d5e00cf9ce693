package norsatro.frames;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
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
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import norsatro.swingutils.JTextAreaSb;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener {
	static final String tooltipSerieNumar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Completati Seria si Numarul documentului <br/> Aceasta pot fi modificate si dupa salvarea documentului.</div>";
	static final String TIP_CURS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual.  </div>";
	static final String tooltipMoneda = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti moneda in care a fost emis-o documentul.<br/> Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/> Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. <br/> </div>";
	static final String tooltipInfoSuplimentare = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Informatii suplimentare referitoare la factura.</div>";
	static final String tooltipFurnizorNou = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>";
	static final String tooltipCif = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Codul de Identificare Fiscala al furnizorului (ex: RO12345678) <br/> Atentie la atributul RO in functie de statutul furnizorului: platitor sau neplatitor de TVA</div>";
	static final String tooltipNrRegCom = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";
	static final String TIP_COD_FURNIZOR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional</b> : Codul atribuit de Dvs Furnizorului (daca identificati furnizorii dupa un anumit cod). Acesta Nu va fi afisat pe niciun document. </div>";
	static final String TIP_LOCALITATE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>";
	static final String TIP_JUDET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Judetul furnizorului</div>";
	static final String TIP_ADRESA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa furnizorului fara localitate si judet</div>";
	static final String TIP_TARA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Tara furnizorului </div>";
	static final String TIP_BANCA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>";
	static final String TIP_IBAN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata</div>";
	static final String TIP_EMAIL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>";
	static final String TIP_PERS_CONTACT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Persoana de contact de la furnizorul acestui document. Aceasta informatie este afisata la vizualizarea documentului.</div>";
	static final String TIP_TELEFON = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de telefon al persoanei de contact.Aceasta informatie este afisata la vizualizarea documentului. </div>";
	static final String TIP_COTA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru factura.</div>";
	static final String TIP_METODA_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Alegeti din lista metoda de plata dorita.</div>";
	/**
	 * Unlike the other texts here this one is plain text with no div wrapper, so whatever shows it
	 * gets no Tahoma font or margin.
	 */
	static final String TIP_NEPLATITOR_TVA = "Pentru un furnizor neplatitor de TVA nu puteti selecta o cota TVA.";
	static final String TIP_DEBIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Debifati daca nu mai doriti sa platiti aceasta factura.</div>";
	static final String TIP_BIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Bifati daca doriti sa adaugati o plata pentru factura. Plata poate sa acopere integral sau partial valoarea facturii.<br/> Selectati din lista metoda de plata dorita si completati valoarea.</div>";
	static final String TIP_VALOARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti valoarea platii. In mod normal valoarea platita nu ar trebui sa fie mai mare decat valoarea facturii iar pentru chitante aceasta  nu ar trebui sa depaseasca 5000 lei.</div>";

	static final String TIP_SERIE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Seria si numarul documentului de plata.</div>";
	static final String TIP_DATA_SCADENTA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati data scadentei pentru acest document</div>";

	/**
	 * Starts null and is not created in initComponents, so code that uses it must run only after
	 * it has been assigned.
	 */
	SBDatePicker dataScadentaPicker = null;

	// Builds the dialog's components, their layout and listeners.
	private void initComponents() {
		previewButton = new JButton();
		paymentButtonGroup = new ButtonGroup();
		tabbedPane = new JTabbedPane();
		existingSupplierPanel = new JPanel();
		panelFurnizor = new JPanel();
		cityPanel = new JPanel();
		campDenumire = new JTextField();
		cityLabel = new JLabel();
		fiscalCodeLabel = new JLabel();
		campCif = new JTextField();
		vatRateLabel = new JLabel();
		campAdresa = new JTextField();
		regNumberLabel = new JLabel();
		campCodFurnizor = new JTextField();
		// The trailing clause keeps only rows whose deleted flag is not 'y' and sorts suggestions
		// by lower-cased name, so the order ignores case. It begins with " and", so it reads as an
		// extra condition after one already in place.
		acFurnizor = new SBACPanel("furnizori", "denumire", "furnizor_id", " and deleted!='y' order by lower(denumire) asc");
		addPaymentButton = new JButton();
		previewPanel = new JPanel();
		seriesPanel = new JPanel();
		countyPanel = new JPanel();
		etichetaSecundara = new JLabel();
		notesScroll = new JScrollPane();
		areaAdresa = new JTextAreaSb();
		bankLabel = new JLabel();
		campLocalitate = new JTextField();
		countryLabel = new JLabel();
		paymentMethodLabel = new JLabel();
		campFax = new SBAutoSuggesterJTextField("furnizori", "tara", true);
		// Suggestions come from the general values table, filtered to rows whose key is 'judet'.
		acJudet = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
		countryPanel = new JPanel();
		addressField = new JTextField();
		campBanca2 = new JTextField();
		campBanca = new JTextField();
		campPersoanaContact = new JTextField();
		campTelefon = new JTextField();
		dueDateLabel = new JLabel();
		contactLabel = new JLabel();
		countyLabel = new JLabel();
		supplierCodeLabel = new JLabel();
		addressLabel = new JLabel();
		panelFurnizorNou = new JPanel();
		tabPanel = new JPanel();
		panelIncasare = new JPanel();
		checkPlata = new JCheckBox();
		etichetaChitanta = new JLabel();
		campValoarePlata = new JTextField();
		etichetaNumarIncasare = new JLabel();
		campSerieNumar = new JTextField();
		comboTipIncasare = new JComboBox<>();
		etichetaSeriePlata = new JLabel();
		campNumarFactura = new JTextField();
		invoiceDataPanel = new JPanel();
		emailLabel = new JLabel();
		acIncasari = new SBACPanel();
		phonePanel = new JPanel();
		saveButton = new JButton();
		registrationPanel = new JPanel();
		panelDataDocument = new JPanel();
		etichetaTipPlata = new JLabel();
		contactPanel = new JPanel();
		lblBazaDeductibila = new JLabel();
		campTotalFaraTva = new JFormattedTextField();
		campTotalTva = new JFormattedTextField();
		campTotal = new JFormattedTextField();
		lblTvaDeductibila = new JLabel();
		paymentLabel = new JLabel();
		paymentDetailsPanel = new JPanel();
		helpPanel = new JPanel();
		panelTvaDeductibil = new JPanel();
		totalVatLabel = new JLabel();
		campTotalFaraTvaTI = new JFormattedTextField();
		seriesLabel = new JLabel();
		campTvaTI = new JFormattedTextField();
		addPaymentCheckBox = new JCheckBox();
		nirPanel = new JPanel();
		leftPanel = new JPanel();
		totalLabel = new JLabel();
		campTotalFaraTvaSDD = new JFormattedTextField();
		numberLabel = new JLabel();
		campAltaValoare = new JFormattedTextField();
		checkSDD = new JCheckBox();
		panelAjutor = new JPanel();
		etichetaAjutor = new JLabel();
		editorPaneTaxareInversa = new JEditorPane();
		panelInfoPlati = new JPanel();
		sddScroll = new JScrollPane();
		editorPlati = new JEditorPane();
		panelContinut = new JPanel();
		confirmButton = new JButton();
		addSupplierButton = new JButton();
		checkLegat = new JCheckBox();
		mainContentPanel = new JPanel();
		bankPanel = new JPanel();
		fiscalPanel = new JPanel();
		currencyLabel = new JLabel();
		panelDataEmitere = new JPanel();
		panelDataScadenta = new JPanel();
		nirLabel = new JLabel();
		currencyPanel = new JPanel();
		footerPanel = new JPanel();
		addressPanel = new JPanel();
		paymentDateLabel = new JLabel();
		campNumarDocument = new JTextField();
		comboCotaTva = new JComboBox<>();
		exchangeRateLabel = new JLabel();
		supplierNameField = new JTextField();
		emailPanel = new JPanel();
		infoLabel = new JLabel();
		comboMoneda = new JComboBox<>();
		campCurs = new JTextField();
		labelCurs = new JLabel();
		etichetaPrecizie = new JLabel();
		comboZecimale = new JComboBox<>();
		buttonsPanel = new JPanel();
		helpScroll = new JScrollPane();
		areaExplicatie = new JTextAreaSb();
		headerPanel = new JPanel();
		btnNIR = new JButton();
		scrollNIR = new JScrollPane();
		editorNIR = new JEditorPane();

		previewButton.setMnemonic('a');
		previewButton.setToolTipText("Adauga furnizor");
		previewButton.setPreferredSize(new Dimension(23, 23));
		previewButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		previewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showSupplierNomenclator(evt);
			}
		});

		// Closing through the title bar or Escape is handed to onClose; with DO_NOTHING_ON_CLOSE
		// the window stays open unless that handler hides or disposes it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Introducere factura furnizor");
		// Modal, so the call that shows this dialog blocks its caller until the dialog is hidden;
		// the caller can read the result right after that call returns.
		setModal(true);
		addWindowListener(new WindowAdapter() {
			// windowActivated fires on every activation, not only the first one, so onWindowOpened
			// runs again each time focus comes back from another window or a child dialog.
			public void windowActivated(WindowEvent evt) {
				onWindowOpened(evt);
			}

			public void windowClosing(WindowEvent evt) {
				onClose(evt);
			}

			// windowOpened fires only once, the first time the dialog is shown, so
			// updateConfirmButton runs here only for the initial state.
			public void windowOpened(WindowEvent evt) {
				updateConfirmButton(evt);
			}
		});
		// The content pane stacks its sections by gridy: 2 supplier tabs, 3 invoice, 4 NIR header,
		// 5 document data, 6 notes, 7 action buttons. Rows 0 and 1 hold nothing and take no space,
		// so changing a gridy changes the vertical order.
		getContentPane().setLayout(new GridBagLayout());

		tabbedPane.setBorder(BorderFactory.createTitledBorder("Furnizor"));
		tabbedPane.setName("pFurnizor");
		// Runs on every change of the selected tab, including a change made from code.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onTabSchimbat(evt);
			}
		});

		// Axis 2 is BoxLayout.LINE_AXIS, so the supplier panel lays its children out in a row that
		// follows the component orientation.
		existingSupplierPanel.setLayout(new BoxLayout(existingSupplierPanel, 2));

		panelFurnizor.setLayout(new GridBagLayout());

		cityPanel.setMinimumSize(new Dimension(220, 100));
		cityPanel.setLayout(new GridBagLayout());

		campDenumire.setPreferredSize(new Dimension(200, 20));
		campDenumire.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showSupplierNameHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showInvoiceHelp(evt);
			}
		});

		// A new constraints object for each component resets every field to its default, so
		// nothing from the previous component carries over. GridBagLayout keeps its own copy when
		// add is called, so reusing the variable is allowed.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 16, 3, 0);
		cityPanel.add(campDenumire, gridBagConstraints);

		cityLabel.setText("Denumire");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		cityPanel.add(cityLabel, gridBagConstraints);

		fiscalCodeLabel.setText("CIF/CNP");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		cityPanel.add(fiscalCodeLabel, gridBagConstraints);

		// The fiscal code, trade register, supplier code, address, city, country, IBAN, bank and
		// contact fields all start read-only; on this tab they only show the stored supplier data.
		campCif.setEditable(false);
		campCif.setMinimumSize(new Dimension(110, 20));
		campCif.setName("tfCIF");
		campCif.setPreferredSize(new Dimension(200, 20));
		campCif.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showFiscalCodeHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				checkExistingSupplier(evt);
			}
		});
		campCif.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent evt) {
				// keyTyped runs before the field inserts the character, so inside
				// activeazaPreluare the field text does not yet contain the key just typed.
				activeazaPreluare(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 16, 3, 0);
		cityPanel.add(campCif, gridBagConstraints);

		vatRateLabel.setText("Reg com");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		cityPanel.add(vatRateLabel, gridBagConstraints);

		campAdresa.setEditable(false);
		campAdresa.setMinimumSize(new Dimension(110, 20));
		campAdresa.setName("tfRegCom");
		campAdresa.setPreferredSize(new Dimension(200, 20));
		campAdresa.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showTradeRegisterHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				resetInvoiceHelp(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 16, 3, 0);
		cityPanel.add(campAdresa, gridBagConstraints);

		regNumberLabel.setText("Cod furnizor");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		cityPanel.add(regNumberLabel, gridBagConstraints);

		campCodFurnizor.setEditable(false);
		campCodFurnizor.setMinimumSize(new Dimension(110, 20));
		campCodFurnizor.setName("tfCodFurnizor");
		campCodFurnizor.setPreferredSize(new Dimension(200, 20));
		campCodFurnizor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showSupplierCodeHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				clearInvoiceHelp(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 16, 3, 0);
		cityPanel.add(campCodFurnizor, gridBagConstraints);

		// The suggestion popup stays between 140x50 and 400x500 px, whatever the length of the
		// names listed.
		acFurnizor.setMaximumPopupSize(new Dimension(400, 500));
		acFurnizor.setMinimumPopupSize(new Dimension(140, 50));
		acFurnizor.setPreferredSize(new Dimension(200, 20));
		acFurnizor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				handleBlankFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				loadFurnizor(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 16, 3, 0);
		// No gridx or gridy is set, so both stay RELATIVE and this cell depends on the order of
		// the adds before it; moving this add moves the component.
		cityPanel.add(acFurnizor, gridBagConstraints);

		// This button starts disabled, and nothing in this method enables it. Its enabled state
		// has to be changed by the listeners on the fiscal code field or by later code.
		addPaymentButton.setText("Net");
		addPaymentButton.setToolTipText("Preia datele de pe datefirme.ro");
		addPaymentButton.setEnabled(false);
		addPaymentButton.setIcon(new ImageIcon("./images/buttons/refresh.png"));
		addPaymentButton.setContentAreaFilled(false);
		// With no border and no filled content area, only the icon and text are painted, so the
		// button looks like a link; the hand cursor adds to that.
		addPaymentButton.setBorder(null);
		addPaymentButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		addPaymentButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onMouseClickField(evt);
			}
		});
		addPaymentButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				preluareDateInternet(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 2, 4, 0);
		cityPanel.add(addPaymentButton, gridBagConstraints);

		// The background color is never painted, because the panel is not opaque; the panel only
		// reserves 49x23 px of space next to the fiscal code row.
		previewPanel.setBackground(new Color(204, 255, 0));
		previewPanel.setOpaque(false);
		previewPanel.setPreferredSize(new Dimension(49, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.ipady = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 4, 0);
		cityPanel.add(previewPanel, gridBagConstraints);

		seriesPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 6, 3, 0);
		cityPanel.add(seriesPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 2, 4, 4);
		panelFurnizor.add(cityPanel, gridBagConstraints);

		countyPanel.setLayout(new GridBagLayout());

		etichetaSecundara.setText("Adresa");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.ipady = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		countyPanel.add(etichetaSecundara, gridBagConstraints);

		notesScroll.setPreferredSize(new Dimension(200, 48));
		areaAdresa.setEditable(false);
		areaAdresa.setLineWrap(true);
		areaAdresa.setName("tfAdresa");
		areaAdresa.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showSupplierAddressHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showInvoiceHelpOther(evt);
			}
		});
		areaAdresa.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				onKeyReleased(evt);
			}
		});
		notesScroll.setViewportView(areaAdresa);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		// The address area spans rows 0 and 1, so the next field in this panel starts at row 2.
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 36, 3, 0);
		countyPanel.add(notesScroll, gridBagConstraints);

		bankLabel.setText("Localitate");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		countyPanel.add(bankLabel, gridBagConstraints);

		campLocalitate.setEditable(false);
		campLocalitate.setName("tfLocalitate");
		campLocalitate.setPreferredSize(new Dimension(200, 20));
		campLocalitate.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showSupplierCityHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				restoreInvoiceHelp(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 36, 3, 0);
		countyPanel.add(campLocalitate, gridBagConstraints);

		countryLabel.setText("Judet");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		countyPanel.add(countryLabel, gridBagConstraints);

		paymentMethodLabel.setText("Tara  ");
		paymentMethodLabel.setVerticalAlignment(SwingConstants.TOP);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		countyPanel.add(paymentMethodLabel, gridBagConstraints);

		campFax.setEditable(false);
		campFax.setText("Romania");
		campFax.setMinimumSize(new Dimension(110, 20));
		campFax.setName("tfTara");
		campFax.setPreferredSize(new Dimension(200, 20));
		campFax.setText("Romania");
		campFax.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showSupplierCountryHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showInvoiceHelpPending(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 36, 3, 0);
		countyPanel.add(campFax, gridBagConstraints);

		acJudet.setMaximumPopupSize(new Dimension(400, 500));
		acJudet.setName("sbClient");
		acJudet.setPreferredSize(new Dimension(200, 20));
		acJudet.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				reincarcaJudete(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorFereastraFurnizor(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 36, 3, 0);
		countyPanel.add(acJudet, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		panelFurnizor.add(countyPanel, gridBagConstraints);

		countryPanel.setLayout(new GridBagLayout());

		addressField.setEditable(false);
		addressField.setMinimumSize(new Dimension(110, 20));
		addressField.setName("tfIBAN");
		addressField.setPreferredSize(new Dimension(200, 20));
		addressField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorIban(evt);
			}

			public void focusLost(FocusEvent evt) {
				validezaIban(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		countryPanel.add(addressField, gridBagConstraints);

		campBanca2.setEditable(false);
		campBanca2.setMinimumSize(new Dimension(110, 20));
		campBanca2.setName("tfBanca");
		campBanca2.setPreferredSize(new Dimension(200, 20));
		campBanca2.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorBanca(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorFereastraEmail(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		countryPanel.add(campBanca2, gridBagConstraints);

		campBanca.setEditable(false);
		campBanca.setName("tfEmail");
		campBanca.setPreferredSize(new Dimension(200, 20));
		campBanca.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorEmail(evt);
			}

			public void focusLost(FocusEvent evt) {
				onEmailFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		countryPanel.add(campBanca, gridBagConstraints);

		campPersoanaContact.setEditable(false);
		campPersoanaContact.setName("tfEmail");
		campPersoanaContact.setPreferredSize(new Dimension(200, 20));
		campPersoanaContact.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onCoteMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onCoteMouseExited(evt);
			}
		});
		campPersoanaContact.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showContactPersonHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelp(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		countryPanel.add(campPersoanaContact, gridBagConstraints);

		campTelefon.setEditable(false);
		campTelefon.setName("tfEmail");
		campTelefon.setPreferredSize(new Dimension(200, 20));
		campTelefon.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showContactPhoneHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelpSecond(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		countryPanel.add(campTelefon, gridBagConstraints);

		dueDateLabel.setText("Telefon");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		countryPanel.add(dueDateLabel, gridBagConstraints);

		contactLabel.setText("Pers contact");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipadx = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		countryPanel.add(contactLabel, gridBagConstraints);

		countyLabel.setText("E-mail       ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		countryPanel.add(countyLabel, gridBagConstraints);

		supplierCodeLabel.setText("Banca   ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		countryPanel.add(supplierCodeLabel, gridBagConstraints);

		addressLabel.setText("IBAN");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		countryPanel.add(addressLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 4, 4, 2);
		panelFurnizor.add(countryPanel, gridBagConstraints);

		existingSupplierPanel.add(panelFurnizor);

		// Tab order sets the indexes: "Existent" is 0 and "Nou" is 1, as seen by onTabSchimbat
		// through the selected index.
		tabbedPane.addTab("Existent", existingSupplierPanel);

		panelFurnizorNou.setLayout(new BoxLayout(panelFurnizorNou, 2));
		tabbedPane.addTab("Nou", panelFurnizorNou);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(tabbedPane, gridBagConstraints);

		tabPanel.setBorder(BorderFactory.createTitledBorder("Date documente"));
		tabPanel.setLayout(new GridBagLayout());

		panelIncasare.setPreferredSize(new Dimension(404, 84));
		panelIncasare.setLayout(new GridBagLayout());

		checkPlata.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkPlata.setName("cbIncaseazaAcum");
		checkPlata.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				ajutorPlata(evt);
			}

			public void mouseEntered(MouseEvent evt) {
				ajutorPlataAlternativ(evt);
			}

			public void mouseExited(MouseEvent evt) {
				ajutorCampuriMouse(evt);
			}
		});
		checkPlata.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				recalculeazaTotaluri(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(5, 4, 2, 2);
		panelIncasare.add(checkPlata, gridBagConstraints);

		etichetaChitanta.setText("Valoare platita");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		panelIncasare.add(etichetaChitanta, gridBagConstraints);

		campValoarePlata.setPreferredSize(new Dimension(110, 20));
		campValoarePlata.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorSumaPlata(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorCampuriTotal(evt);
			}
		});
		campValoarePlata.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				// keyReleased runs after the edit, so validezaSumaPlata sees the text including
				// the key just typed. It also fires for keys that change nothing, such as arrows.
				validezaSumaPlata(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 2, 2, 2);
		panelIncasare.add(campValoarePlata, gridBagConstraints);

		etichetaNumarIncasare.setText("Serie nr.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 7, 2, 0);
		panelIncasare.add(etichetaNumarIncasare, gridBagConstraints);

		campSerieNumar.setToolTipText("Nu puteti modifica aceasta valoare!");
		campSerieNumar.setPreferredSize(new Dimension(133, 20));
		campSerieNumar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorSeriaPlata(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorFereastraPlata(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 2, 2, 3);
		panelIncasare.add(campSerieNumar, gridBagConstraints);

		comboTipIncasare.setPreferredSize(new Dimension(110, 20));
		// Runs twice per selection change, once with DESELECTED and once with SELECTED, and also
		// when the selection is set from code.
		comboTipIncasare.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onTipDocumentSchimbat(evt);
			}
		});
		comboTipIncasare.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showPaymentMethodHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelpFifth(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 2, 2, 2);
		panelIncasare.add(comboTipIncasare, gridBagConstraints);

		etichetaSeriePlata.setText("Observatii");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		panelIncasare.add(etichetaSeriePlata, gridBagConstraints);

		campNumarFactura.setPreferredSize(new Dimension(302, 20));
		campNumarFactura.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showPaymentNotesHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelpFourth(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(6, 2, 2, 3);
		panelIncasare.add(campNumarFactura, gridBagConstraints);

		// Not opaque, so the set background is not painted and the parent's background shows
		// through.
		invoiceDataPanel.setBackground(new Color(204, 255, 0));
		invoiceDataPanel.setOpaque(false);
		invoiceDataPanel.setLayout(new GridBagLayout());

		emailLabel.setText("Serie nr.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(3, 7, 0, 0);
		invoiceDataPanel.add(emailLabel, gridBagConstraints);

		acIncasari.setMaximumSize(new Dimension(200, 20));
		acIncasari.setPreferredSize(new Dimension(110, 20));
		acIncasari.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onSaveMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onSaveMouseExited(evt);
			}
		});
		acIncasari.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				// This is the only focus event handled on this panel; gaining focus does nothing.
				onChitantaFocusGained(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		invoiceDataPanel.add(acIncasari, gridBagConstraints);

		phonePanel.setMaximumSize(new Dimension(23, 23));
		phonePanel.setLayout(new GridBagLayout());

		saveButton.setContentAreaFilled(false);
		saveButton.setBorder(null);
		saveButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		saveButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		saveButton.setMnemonic('a');
		saveButton.setToolTipText("Adauga factura furnizor");
		// Not focusable, so clicking it does not take focus from the field being edited and does
		// not run that field's focusLost handler first.
		saveButton.setFocusable(false);
		saveButton.setPreferredSize(new Dimension(20, 23));
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onRefreshAction(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		phonePanel.add(saveButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		invoiceDataPanel.add(phonePanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		panelIncasare.add(invoiceDataPanel, gridBagConstraints);

		registrationPanel.setPreferredSize(new Dimension(190, 28));
		registrationPanel.setLayout(new GridBagLayout());

		panelDataDocument.setMinimumSize(new Dimension(80, 20));
		panelDataDocument.setName("tfData");
		panelDataDocument.setPreferredSize(new Dimension(120, 20));
		panelDataDocument.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 0, 0, 3);
		registrationPanel.add(panelDataDocument, gridBagConstraints);

		etichetaTipPlata.setText("Data");
		etichetaTipPlata.setPreferredSize(new Dimension(40, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 7, 0, 10);
		registrationPanel.add(etichetaTipPlata, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		panelIncasare.add(registrationPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		tabPanel.add(panelIncasare, gridBagConstraints);

		contactPanel.setLayout(new GridBagLayout());

		lblBazaDeductibila.setText("Total fara TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		contactPanel.add(lblBazaDeductibila, gridBagConstraints);

		campTotalFaraTva.setPreferredSize(new Dimension(88, 20));
		// The disabled text color matters only while the field is disabled; the computed totals
		// are shown in that blue then.
		campTotalFaraTva.setDisabledTextColor(new Color(17, 157, 229));
		campTotalFaraTva.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showTotalWithoutVatHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showInvoiceHelpOnMouseExit(evt);
			}
		});
		campTotalFaraTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showTotalWithoutVatHelpOnFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onTotalWithoutVatLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 2, 2, 2);
		contactPanel.add(campTotalFaraTva, gridBagConstraints);

		campTotalTva.setPreferredSize(new Dimension(88, 20));
		// Same disabled color as the net total, so both computed fields look alike when disabled.
		campTotalTva.setDisabledTextColor(new Color(17, 157, 229));
		campTotalTva.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showVatTotalHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showInvoiceHelp2(evt);
			}
		});
		campTotalTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showVatTotalHelpOnFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onVatTotalLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 2, 2, 2);
		contactPanel.add(campTotalTva, gridBagConstraints);

		campTotal.setPreferredSize(new Dimension(88, 20));
		campTotal.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showTotalHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showInvoiceHelp3(evt);
			}
		});
		campTotal.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showTotalHelpOnFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onTotalLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(6, 2, 2, 2);
		contactPanel.add(campTotal, gridBagConstraints);

		lblTvaDeductibila.setText("Total TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		contactPanel.add(lblTvaDeductibila, gridBagConstraints);

		paymentLabel.setText("TOTAL GENERAL");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		contactPanel.add(paymentLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		tabPanel.add(contactPanel, gridBagConstraints);

		paymentDetailsPanel.setLayout(new GridBagLayout());

		helpPanel.setLayout(new GridBagLayout());

		// The minimum width of 543 px stops the reverse charge totals from being squeezed below
		// that when the dialog shrinks.
		panelTvaDeductibil.setMinimumSize(new Dimension(543, 28));
		panelTvaDeductibil.setName("p");
		panelTvaDeductibil.setLayout(new GridBagLayout());

		totalVatLabel.setText("Total fara TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		panelTvaDeductibil.add(totalVatLabel, gridBagConstraints);

		campTotalFaraTvaTI.setPreferredSize(new Dimension(88, 20));
		campTotalFaraTvaTI.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onSupplierAreaMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onSupplierAreaMouseExited(evt);
			}
		});
		campTotalFaraTvaTI.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onNoVatTotalFocusGained(evt);
			}

			public void focusLost(FocusEvent evt) {
				onReverseTotalFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 18, 2, 0);
		panelTvaDeductibil.add(campTotalFaraTvaTI, gridBagConstraints);

		seriesLabel.setText("Total TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		panelTvaDeductibil.add(seriesLabel, gridBagConstraints);

		campTvaTI.setPreferredSize(new Dimension(88, 20));
		campTvaTI.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onVatPanelMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onVatPanelMouseExited(evt);
			}
		});
		campTvaTI.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onVatTotalFocusGained(evt);
			}

			public void focusLost(FocusEvent evt) {
				onVatTotalFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 18, 2, 0);
		panelTvaDeductibil.add(campTvaTI, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 0, 2, 2);
		helpPanel.add(panelTvaDeductibil, gridBagConstraints);

		addPaymentCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		addPaymentCheckBox.setLabel("produse cu taxare inversa");
		addPaymentCheckBox.setName("cbIncaseazaAcum");
		addPaymentCheckBox.setPreferredSize(new Dimension(187, 15));
		addPaymentCheckBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				onPaymentMouseEntered(evt);
			}

			public void mouseEntered(MouseEvent evt) {
				onPaymentMouseExited(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onPaymentBoxMouseEntered(evt);
			}
		});
		addPaymentCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAddPaymentToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		helpPanel.add(addPaymentCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(0, 5, 0, 2);
		paymentDetailsPanel.add(helpPanel, gridBagConstraints);

		nirPanel.setLayout(new GridBagLayout());

		// Same 543 px minimum as the reverse charge panel, so the two blocks keep matching widths.
		leftPanel.setMinimumSize(new Dimension(543, 28));
		leftPanel.setName("p");
		leftPanel.setLayout(new GridBagLayout());

		totalLabel.setText("Total fara TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		leftPanel.add(totalLabel, gridBagConstraints);

		campTotalFaraTvaSDD.setPreferredSize(new Dimension(88, 20));
		campTotalFaraTvaSDD.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onHelpMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onHelpMouseExited(evt);
			}
		});
		campTotalFaraTvaSDD.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onSddTotalFocusGained(evt);
			}

			public void focusLost(FocusEvent evt) {
				onSddTotalFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 18, 2, 0);
		leftPanel.add(campTotalFaraTvaSDD, gridBagConstraints);

		numberLabel.setText("Total TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		leftPanel.add(numberLabel, gridBagConstraints);

		campAltaValoare.setPreferredSize(new Dimension(88, 20));
		campAltaValoare.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onChitantaMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onChitantaMouseExited(evt);
			}
		});
		campAltaValoare.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onVatTotalFocusGainedSelect(evt);
			}

			public void focusLost(FocusEvent evt) {
				onSddVatFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 18, 2, 0);
		leftPanel.add(campAltaValoare, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 0, 2, 2);
		nirPanel.add(leftPanel, gridBagConstraints);

		checkSDD.setText("produse cu SDD/SFDD");
		checkSDD.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkSDD.setName("cbIncaseazaAcum");
		checkSDD.setPreferredSize(new Dimension(187, 15));
		checkSDD.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				onAddPaymentMouseEntered(evt);
			}

			public void mouseEntered(MouseEvent evt) {
				onAddPaymentMouseExited(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onPaymentNumberMouseEntered(evt);
			}
		});
		checkSDD.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onTaxPayerToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		nirPanel.add(checkSDD, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		paymentDetailsPanel.add(nirPanel, gridBagConstraints);

		panelAjutor.setBackground(new Color(241, 245, 251));
		panelAjutor.setBorder(new LineBorder(new Color(223, 235, 249), 1, true));
		panelAjutor.setPreferredSize(new Dimension(385, 35));
		panelAjutor.setLayout(new GridBagLayout());

		etichetaAjutor.setText("?");
		etichetaAjutor.setPreferredSize(new Dimension(23, 25));
		etichetaAjutor.setIcon(new ImageIcon("./images/buttons/ico_info_text.png"));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new Insets(5, 5, 5, 1);
		panelAjutor.add(etichetaAjutor, gridBagConstraints);

		editorPaneTaxareInversa.setBackground(new Color(255, 255, 153));
		editorPaneTaxareInversa.setBorder(null);
		editorPaneTaxareInversa.setContentType("text/html");
		editorPaneTaxareInversa.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		// Not opaque, so the yellow background set above is not painted and panelAjutor's light
		// blue shows through.
		editorPaneTaxareInversa.setOpaque(false);
		editorPaneTaxareInversa.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				onHyperlinkUpdate(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.01;
		panelAjutor.add(editorPaneTaxareInversa, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		// Spans two columns under the reverse charge and SDD blocks, so the help text can run
		// under both.
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		paymentDetailsPanel.add(panelAjutor, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.1;
		// Only vertical fill; paymentDetailsPanel keeps its preferred width and gets most of the
		// extra height (weighty 0.1).
		tabPanel.add(paymentDetailsPanel, gridBagConstraints);

		panelInfoPlati.setBackground(new Color(236, 249, 255));
		panelInfoPlati.setBorder(BorderFactory.createTitledBorder("Detalii plati factura (tip document, serie si numar, data, valoare)"));
		panelInfoPlati.setOpaque(false);
		panelInfoPlati.setPreferredSize(new Dimension(385, 35));
		panelInfoPlati.setLayout(new GridBagLayout());

		sddScroll.setBackground(new Color(236, 249, 255));
		sddScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		editorPlati.setBackground(new Color(241, 245, 251));
		editorPlati.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		editorPlati.setContentType("text/html");
		editorPlati.setEditable(false);
		// The style rule applies only to tables with class bottomBorder; any HTML set here later
		// needs that class on its tables to get the dotted row separators. The empty paragraph is
		// the starting content.
		editorPlati.setText("<html>\r\n  <head>\r\n\r     <style type=\"text/css\">\n        table.bottomBorder td, table.bottomBorder th { border-bottom:1px dotted black; }\n    </style>\n  </head>\r\n  <body>\r\n    <p style=\"margin-top: 0\">\r\n      \r\n    </p>\r\n  </body>\r\n</html>\r\n");
		sddScroll.setViewportView(editorPlati);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		// weighty 0.3 gives the payment details list the extra height inside its panel, so the
		// list grows with the dialog.
		gridBagConstraints.weighty = 0.3;
		panelInfoPlati.add(sddScroll, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		tabPanel.add(panelInfoPlati, gridBagConstraints);
		panelInfoPlati.getAccessibleContext().setAccessibleName("Detalii plati (tip document, serie, numar,data,valoare)");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(tabPanel, gridBagConstraints);

		panelContinut.setLayout(new GridBagLayout());

		confirmButton.setText("Finalizare factura");
		// nextIcon and forwardIcon are fields; they must be assigned before initComponents runs,
		// otherwise the buttons are built without an icon.
		confirmButton.setIcon(nextIcon);
		confirmButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showSaveHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showIntroHelpSixth(evt);
			}
		});
		confirmButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveDocument(evt);
			}
		});
		confirmButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showSaveHelpOnFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelpEighth(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		panelContinut.add(confirmButton, gridBagConstraints);

		addSupplierButton.setText("Previzualizare factura");
		addSupplierButton.setName("bSpreFinalizareNIR");
		addSupplierButton.setIcon(forwardIcon);
		addSupplierButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showPreviewHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showIntroHelpSeventh(evt);
			}
		});
		addSupplierButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Uses the same handler as the confirm button; saveDocument gets the event, whose
				// source is the button that was pressed.
				saveDocument(evt);
			}
		});
		addSupplierButton.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showPreviewHelpOnFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelpNinth(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		panelContinut.add(addSupplierButton, gridBagConstraints);

		checkLegat.setText("Emite NIR dupa finalizare");
		checkLegat.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showNirMouseHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showIntroHelpEleventh(evt);
			}
		});
		checkLegat.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showNirHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelpTenth(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		panelContinut.add(checkLegat, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.25;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		// Anchored NORTHEAST, so the action buttons stay at the right edge when the dialog is
		// wider than they need.
		getContentPane().add(panelContinut, gridBagConstraints);

		mainContentPanel.setBorder(BorderFactory.createTitledBorder("Factura"));
		mainContentPanel.setLayout(new GridBagLayout());

		bankPanel.setLayout(new GridBagLayout());

		fiscalPanel.setLayout(new GridBagLayout());

		currencyLabel.setText("Data emiterii");
		currencyLabel.setPreferredSize(new Dimension(87, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		fiscalPanel.add(currencyLabel, gridBagConstraints);

		panelDataEmitere.setMinimumSize(new Dimension(80, 20));
		panelDataEmitere.setName("tfData");
		panelDataEmitere.setPreferredSize(new Dimension(200, 20));
		// Axis 2 is LINE_AXIS, so the issue date picker that goes into this panel is laid out in a
		// row.
		panelDataEmitere.setLayout(new BoxLayout(panelDataEmitere, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 7, 3, 0);
		fiscalPanel.add(panelDataEmitere, gridBagConstraints);

		// Line axis: the payment term label and whatever is added next to it sit side by side.
		panelDataScadenta.setLayout(new BoxLayout(panelDataScadenta, 2));

		nirLabel.setText("Termen plata (zile)");
		panelDataScadenta.add(nirLabel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		fiscalPanel.add(panelDataScadenta, gridBagConstraints);

		currencyPanel.setPreferredSize(new Dimension(200, 20));
		// Empty here; its 200 px preferred width reserves room next to the payment term label for
		// content added later.
		currencyPanel.setLayout(new BoxLayout(currencyPanel, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 7, 3, 0);
		fiscalPanel.add(currencyPanel, gridBagConstraints);

		// Not opaque, so the color is not shown; the panel only reserves 49x23 px at column 4 of
		// the date grid.
		footerPanel.setBackground(new Color(204, 255, 0));
		footerPanel.setOpaque(false);
		footerPanel.setPreferredSize(new Dimension(49, 23));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.ipady = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 4, 0);
		fiscalPanel.add(footerPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 2, 4, 4);
		bankPanel.add(fiscalPanel, gridBagConstraints);

		addressPanel.setLayout(new GridBagLayout());

		paymentDateLabel.setText("Cota TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		addressPanel.add(paymentDateLabel, gridBagConstraints);

		campNumarDocument.setToolTipText("");
		campNumarDocument.setName("tfNumar");
		campNumarDocument.setPreferredSize(new Dimension(200, 20));
		campNumarDocument.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorSerieNumar(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorFereastraInitial(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 10, 3, 14);
		addressPanel.add(campNumarDocument, gridBagConstraints);

		comboCotaTva.setName("cbCoteTVA");
		comboCotaTva.setPreferredSize(new Dimension(200, 20));
		// itemStateChanged fires once for the deselected item and once for the selected one, so
		// onCotaSelected runs twice per change unless it checks the state change.
		comboCotaTva.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onCotaSelected(evt);
			}
		});
		comboCotaTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorCotaTva(evt);
			}

			public void focusLost(FocusEvent evt) {
				ascundeBalon(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 10, 3, 14);
		addressPanel.add(comboCotaTva, gridBagConstraints);

		exchangeRateLabel.setText("Serie si numar");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		addressPanel.add(exchangeRateLabel, gridBagConstraints);

		supplierNameField.setBackground(new Color(235, 235, 235));
		supplierNameField.setEditable(false);
		supplierNameField.setText(" Furnizor neplatitor TVA");
		supplierNameField.setPreferredSize(new Dimension(201, 21));
		// This field shares cell (1,1) of addressPanel with comboCotaTva. It starts hidden so that
		// only the VAT rate combo shows; if both are made visible they overlap in the same cell.
		supplierNameField.setVisible(false);
		supplierNameField.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showVatRateHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showIntroHelpTwelfth(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 10, 3, 14);
		addressPanel.add(supplierNameField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 15, 4, 4);
		bankPanel.add(addressPanel, gridBagConstraints);

		emailPanel.setLayout(new GridBagLayout());

		infoLabel.setText("Moneda");
		infoLabel.setPreferredSize(new Dimension(67, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		emailPanel.add(infoLabel, gridBagConstraints);

		comboMoneda.setName("cbMoneda");
		comboMoneda.setPreferredSize(new Dimension(200, 20));
		comboMoneda.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onStornoChanged(evt);
			}
		});
		// A selection change here raises both listeners: itemStateChanged runs twice (DESELECTED
		// for the old item, then SELECTED for the new one), and actionPerformed runs once. Setting
		// the selection from code fires them as well, so each handler has to tolerate running more
		// than once for one change.
		comboMoneda.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onMonedaSchimbata(evt);
			}
		});
		comboMoneda.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorMoneda(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorFereastra(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		emailPanel.add(comboMoneda, gridBagConstraints);

		campCurs.setName("tfCurs");
		campCurs.setPreferredSize(new Dimension(200, 20));
		campCurs.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorCurs(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorCampuri(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		emailPanel.add(campCurs, gridBagConstraints);

		labelCurs.setText("Curs");
		labelCurs.setPreferredSize(new Dimension(47, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		emailPanel.add(labelCurs, gridBagConstraints);

		etichetaPrecizie.setText("Nr zecimale");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		emailPanel.add(etichetaPrecizie, gridBagConstraints);

		// The choices are the strings "2", "3" and "4", so the selected item has to be parsed
		// before it can be used as a number of decimals.
		comboZecimale.setModel(new DefaultComboBoxModel<>(new String[] { "2", "3", "4" }));
		comboZecimale.setMinimumSize(new Dimension(120, 20));
		comboZecimale.setName("cbZecimale");
		comboZecimale.setPreferredSize(new Dimension(200, 20));
		// Like the other combos, this listener runs for both the deselected and the selected item.
		comboZecimale.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onZecimaleSchimbate(evt);
			}
		});
		comboZecimale.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorZecimale(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorCampuriGenerale(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		emailPanel.add(comboZecimale, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		bankPanel.add(emailPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		mainContentPanel.add(bankPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(mainContentPanel, gridBagConstraints);

		buttonsPanel.setBorder(BorderFactory.createTitledBorder("Mentiuni"));
		buttonsPanel.setLayout(new GridBagLayout());

		helpScroll.setPreferredSize(new Dimension(527, 40));
		areaExplicatie.setLineWrap(true);
		// Three rows are asked for, but the scroll pane's 40 px preferred height shows less than
		// that; the rest scrolls.
		areaExplicatie.setRows(3);
		areaExplicatie.setName("tfMentiunii");
		areaExplicatie.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showInvoiceInfoHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showIntroHelpThird(evt);
			}
		});
		areaExplicatie.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				// Key listeners run before the text area's own key bindings, so this handler can
				// consume Tab before the area inserts a tab character; if the event is not
				// consumed, Tab is inserted as text.
				handleTabKey(evt);
			}
		});
		helpScroll.setViewportView(areaExplicatie);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(3, 5, 5, 5);
		buttonsPanel.add(helpScroll, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(buttonsPanel, gridBagConstraints);

		headerPanel.setLayout(new GridBagLayout());

		btnNIR.setText("Alege NIR");
		btnNIR.setName("bOptiuni");
		btnNIR.setPreferredSize(new Dimension(120, 23));
		btnNIR.setIcon(new ImageIcon("./images/buttons/ico_alege.png"));
		btnNIR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onRecalculateClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		headerPanel.add(btnNIR, gridBagConstraints);

		scrollNIR.setBackground(new Color(241, 245, 251));
		scrollNIR.setBorder(new LineBorder(new Color(223, 235, 249), 1, true));
		editorNIR.setEditable(false);
		editorNIR.setBackground(new Color(241, 245, 251));
		editorNIR.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		editorNIR.setContentType("text/html");
		// Autoscroll is off, so dragging inside the NIR view does not scroll the viewport.
		editorNIR.setAutoscrolls(false);
		editorNIR.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		scrollNIR.setViewportView(editorNIR);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		// weightx 1.0 hands all the extra width in this row to the NIR view; the button beside it
		// keeps its preferred width.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 5, 2, 7);
		headerPanel.add(scrollNIR, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		getContentPane().add(headerPanel, gridBagConstraints);

		// pack sizes the dialog from the preferred sizes of everything added above, so it has to
		// stay the last step; components added after it are not counted until the next layout.
		pack();
	}

}
