package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.EditDeleteButtonCell;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBArticoleTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextArea;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterProduseColor;
import norsatro.swingutils.sbarticolpaging.ArticolePMJPanel;
import norsatro.utils.SBComboBoxUtils;

/**
 * Fereastra pentru adaugare de modificare de pret
 */
public class JDialogModificarePret extends JDialog {

	private static final String dialogTitle = "Introducere Modificare Pret";

	/**
	 * Close operation that onWindowClosing puts back when closing is confirmed or the list is
	 * empty, undoing the DO_NOTHING_ON_CLOSE it sets after a refused close.
	 */
	private static final int disposeOnClose = JDialog.DISPOSE_ON_CLOSE;

	/**
	 * HTML shown in mainPane's help area; the focus listeners wired in initComponents put the
	 * matching text in on focus gain and helpGeneral back on focus loss.
	 */
	static final String helpGeneral = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>";

	static final String helpGestiune = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea pentru care doriti sa faceti modificare de pret. Sunt disponibile doar gestiunile de tip magazin.</div>";

	static final String helpProdus = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, unitatea de masura, cantitatea si pretul curent ale acestuia.</div>";

	static final String helpAdaos = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati procentul cu care doriti sa mariti sau micsorati pretul.</div>";

	static final String helpPretNou = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti noul pret de vanzare pentru produsul selectat. </div>";

	static final String helpGestionar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>";

	static final String helpMentiuni = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la aceasta modificare de pret</div>";

	/**
	 * Warnings shared by addAllArticole, addIndividualProdus and finalizeModificare: the first
	 * when the gestiune text is blank, the second when Gestiune.findByDenumire returns null for
	 * it.
	 */
	static final String msgSelectGestiune = "Va rog sa selectati o gestiune!";
	static final String msgInvalidGestiune = "Gestiunea nu este corecta!\nVa rog sa introduceti o gestiune valida!";


	Icon forwardIcon = new ImageIcon("./images/buttons/inainte.gif");
	/**
	 * Starts at the current date. setupDefaults places it in datePanel, and updateButtonStates
	 * disables it while the list holds any article, so the date used by the later-documents check
	 * in addIndividualProdus is the date finalizeModificare reads.
	 */
	SBDatePicker datePicker = new SBDatePicker(new Date());

	BigDecimal zeroValue = BigDecimal.valueOf(0, 2);
	JPanelNoResults noResultsPanel = new JPanelNoResults();

	/**
	 * The one list of articles being repriced. setupCoteTva creates it, ArticoleTableModel reads
	 * it directly, and every path that adds, edits, removes or clears articles refreshes the
	 * totals and the table afterwards.
	 */
	protected ArrayList<Articol> articole;

	/**
	 * Read from Config in the constructor, each true only when its setting is exactly "true". If
	 * either is on, the table gets a code column (13 columns instead of 12) and product lookups
	 * pass codField's text instead of null.
	 */
	boolean codProdusEnabled;
	boolean codBareEnabled;

	/**
	 * Decimal places for prices, values and percents; set to 2 in the constructor and passed to
	 * computeNewPrice, computeAdaos and the article edit dialog.
	 */
	protected int precision;

	/**
	 * Model over articole; it is refreshed after each change to the list so that rows and derived
	 * values are recomputed.
	 */
	ArticoleTableModel articoleTableModel;
	/**
	 * Paging panel around articoleTable. getRealRow turns a visible row into an index in articole,
	 * and goToLastPage brings newly added rows into view.
	 */
	PMJPanelModificarePret pmPanel;

	JButton optiuniButton;

	/**
	 * Owns the temporary table named in the constructor. Each added article gets insertColor,
	 * removing a row calls deleteColor, clearing calls clearTable and confirmed closing calls
	 * dropTable.
	 */
	SBAutoSuggesterProduseColor colorSuggester;
	/**
	 * Value passed to insertColor for every added article.
	 */
	String highlightColor;

	JPMainPane mainPane; // panel-ul principal care contine
												// atat fereastra cat si panel-ul de ajutor
												// contextual



    protected ButtonGroup addModeGroup;
    protected JButton addIndividualButton;
    protected JButton addWithAdaosButton;
    protected JButton finalizeButton;
    protected JButton applyTvaButton;
    protected JComboBox cotaFromCombo;
    protected JComboBox cotaToCombo;
    protected JCheckBox modifyTvaCheckBox;
    protected JFormattedTextField totalDiferentaField;
    protected JFormattedTextField valCurentaField;
    protected JFormattedTextField valNouaField;
    protected JLabel adaosProcentLabel;
    protected JLabel cantitateLabel;
    protected JLabel mentiuniLabel;
    protected JLabel codProdusLabel;
    protected JLabel dataLabel;
    protected JLabel produsLabel;
    protected JLabel gestiuneLabel;
    protected JLabel numarLabel;
    protected JLabel pretCurentLabel;
    protected JLabel pretNouLabel;
    protected JLabel adaosLabel;
    protected JLabel totalDiferentaLabel;
    protected JLabel valoareCurentaLabel;
    protected JLabel umLabel;
    protected JLabel valoareNouaLabel;
    protected JLabel deLaLabel;
    protected JLabel laLabel;
    protected JLabel gestionarLabel;
    protected JMenuItem modificaProcentItem;
    protected JMenuItem stergeToateItem;
    protected JPanel tablePanel;
    protected JPanel finalizePanel;
    protected JPanel datePanel;
    protected JPopupMenu optiuniMenu;
    protected JPanel produsPanel;
    protected JPanel separatorPanel;
    protected JPanel addPanel;
    protected JPanel totalsPanel;
    protected JPanel numarRowPanel;
    protected JPanel gestionarRowPanel;
    protected JPanel emptyPanel;
    protected JPanel mentiuniRowPanel;
    protected JPanel spacerPanel;
    protected JPanel produseInnerPanel;
    protected JPanel gestionarMentiuniPanel;
    protected JPanel dataRowPanel;
    protected JPanel tvaPanel;
    protected JPanel gestiuneRowPanel;
    protected JPanel modificarePanel;
    protected JPanel produseGroupPanel;
    protected JRadioButton individualRadio;
    protected JRadioButton allRadio;
    protected JScrollPane mentiuniScroll;
    protected JSeparator separator;
    protected JTextArea mentiuniArea;
    protected JTable articoleTable;
    protected JTextField adaosField;
    protected JTextField cantitateField;
    protected JTextField codField;
    protected SBACPanel produsSuggester;
    protected SBACPanel gestionarSuggester;
    protected SBACPanel gestiuneSuggester;
    protected JTextField numarField;
    protected JTextField pretCurentField;
    protected JTextField pretNouField;
    protected JTextField adaosAllField;
    protected JTextField umField;




	/**
	 * Builds the dialog in a set order: components first, then setupCoteTva, which also creates
	 * articole, then the table model, the paging panel and the help pane that replaces the content
	 * pane. Config flags, defaults, the temporary color table and the first add mode come after
	 * that.
	 */
	public JDialogModificarePret(Window parent) {
		super(parent, ModalityType.APPLICATION_MODAL);

		noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
		noResultsPanel.setPreferredSize(new Dimension(10, 70));
		noResultsPanel.setIcon(null);

		// Each flag is true only for the exact config value "true"; any other text turns it off.
		codProdusEnabled = (new Config()).getValue("cod_produs").equals("true");
		codBareEnabled = (new Config()).getValue("cod_bare").equals("true");

		precision = 2;

		colorSuggester = new SBAutoSuggesterProduseColor();
		highlightColor = "FC0E37";

		Common.dateFormat.setLenient(false);
		Common.isoDateFormat.setLenient(false);

		setResizable(false);

		// Preferred size by screen: exactly 1024x768 gets 95% of both sides (972x729); any width
		// above 1280 gets 1088 wide by 55% of the height (1920x1080 gives 1088x594); anything else
		// gets 95% width by 55% height (1280x1024 gives 1216x563).
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (dim.width == 1024 && dim.height == 768)
			setPreferredSize(new Dimension(95 * dim.width / 100,
					95 * dim.height / 100));
		else if (dim.width > 1280)
			setPreferredSize(new Dimension(1088, 55 * dim.height / 100));
		else
			setPreferredSize(new Dimension(95 * dim.width / 100,
					55 * dim.height / 100));
		setResizable(true);
		Common.setMinimumSize(this);

		// Has to come first, since every later step uses components created there.
		initComponents();

		// Creates articole as well as the rate combos, so it has to run before the model's first
		// refreshData, whose getData returns that list.
		setupCoteTva();

		articoleTableModel = new ArticoleTableModel();
		articoleTableModel.refreshData();
		tablePanel.setMinimumSize(new Dimension(20, 415));

		setHasResults(false);

		((SBACPanelProduse) produsSuggester).setHideIfZero(true);
		// Built after the model's first refresh; fireTableChanged skips forwarding to pmPanel
		// while this field is still null.
		pmPanel = new PMJPanelModificarePret(articoleTableModel,
				

				(SBJTable) articoleTable

		);
		pmPanel.setVisible(true);
		tablePanel.add(pmPanel);
		// Moves the TVA controls, the pager's upper controls and the Optiuni button into pmPanel's
		// header row.
		addOptiuniPanel(pmPanel);
		// articole is still empty here, so this keeps the no-results panel shown and the TVA
		// checkbox disabled.
		setHasResults(!articole.isEmpty());

		JPanel main = (JPanel) getContentPane();
		// Wraps the built content pane together with finalizePanel and the help area; the help
		// methods write to it through mainPane.setText.
		mainPane = new JPMainPane(main, finalizePanel);

		// Help area size: 490x100 at exactly 1024x768, 620x100 at exactly 1280x800, 620x85 at any
		// other resolution.
		if (dim.width == 1024 && dim.height == 768) {
			mainPane.setHelpSize(new Dimension(490, 100));
		} else if (dim.width == 1280 && dim.height == 800) {
			mainPane.setHelpSize(new Dimension(620, 100));
		} else {
			mainPane.setHelpSize(new Dimension(620, 85));
		}

		mainPane.stretchHelpPane();
		setContentPane(mainPane);
		setLocationRelativeTo(parent);

		codField.setVisible(codProdusEnabled);
		codProdusLabel.setVisible(codProdusEnabled);

		gestiuneSuggester.setAlertIfNoMatch(true);

		// With barcodes on, the same label and field are reused for the barcode and shown even
		// when product codes are off; codField is enabled only here, since initComponents creates
		// it disabled.
		if (codBareEnabled) {
			codProdusLabel.setVisible(true);
			codProdusLabel.setText("Cod de bare");
			codField.setVisible(true);
			codField.setEnabled(true);
		}

		// Exceptions from setupDefaults are printed and construction goes on.
		try {
			setupDefaults();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Common.installSelectAllOnFocus(codField);
		Common.installSelectAllOnFocus(cantitateField);
		Common.installSelectAllOnFocus(pretNouField);


		articoleTableModel.refreshData();
		// The table name ends in the current time in milliseconds, so dialogs opened at different
		// moments get different tables; the product suggester is told the same name. If creation
		// fails, the error is printed and the suggester is not given the name.
		String tableColorArticole="autosuggester_articole_culori"+new Date().getTime();
		try {
			colorSuggester.createTempTable(tableColorArticole);
			((SBACPanelProduse) produsSuggester).setTableColorArticole(tableColorArticole);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		// doClick fires the radio's action listener, so setIndividualMode or setAllMode decides
		// which inputs start enabled; finalizeModificare writes the mode chosen back under the
		// same key.
		if ((new norsatro.Config()).getValue("adaugare_individuala_inventar").equals(
				"true")) {
			individualRadio.doClick();
		} else
			allRadio.doClick();
		gestiuneSuggester.getSbTextField().requestFocus();

	}

	/**
	 * For a TVA payer, both rate combos get the rates from Common.getCoteTva() plus an empty
	 * string at index 0, selected first; applyTvaChange reads anything that is not a CotaTva as id
	 * 0 and refuses it. The rate controls start hidden until modifyTvaCheckBox is ticked, and the
	 * checkbox stays disabled until setHasResults(true). For a non-payer the whole tvaPanel is
	 * hidden.
	 */
	private void setupCoteTva() {
		articole = new ArrayList<Articol>();
		if (Common.isPlatitorTva()) {
			cotaFromCombo.setRenderer(new CoteListCellRenderer());
			cotaToCombo.setRenderer(new CoteListCellRenderer());

			CotaTva[] cote = Common.getCoteTva();
			DefaultComboBoxModel model1 = new DefaultComboBoxModel(cote);
			cotaFromCombo.setModel(model1);
			String ct1 = new String();
			model1.insertElementAt(ct1, 0);
			cotaFromCombo.setSelectedItem(ct1);
			SBComboBoxUtils.setPopupWidth(cotaFromCombo, 120);
		
			cote = Common.getCoteTva();
			DefaultComboBoxModel model2 = new DefaultComboBoxModel(cote);
			cotaToCombo.setModel(model2);
			String ct2 = new String();
			model2.insertElementAt(ct2, 0);
			cotaToCombo.setSelectedItem(ct2);
			SBComboBoxUtils.setPopupWidth(cotaToCombo, 120);
			
			deLaLabel.setVisible(false);
			laLabel.setVisible(false);
			cotaFromCombo.setVisible(false);
			cotaToCombo.setVisible(false);
			applyTvaButton.setVisible(false);
			modifyTvaCheckBox.setEnabled(false);
			
			
		} else {
			tvaPanel.setVisible(false);
		}
	}

	/**
	 * Creeaza si aranjeaza componentele ferestrei.
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		addModeGroup = new javax.swing.ButtonGroup();
		optiuniMenu = new javax.swing.JPopupMenu();
		modificaProcentItem = new javax.swing.JMenuItem();
		stergeToateItem = new javax.swing.JMenuItem();
		modificarePanel = new javax.swing.JPanel();
		gestiuneRowPanel = new javax.swing.JPanel();
		gestiuneLabel = new javax.swing.JLabel();
		// Suggests names from the gestiuni table, limited by the extra SQL to rows with tip=1 and
		// listed newest rowid first.
		gestiuneSuggester = new norsatro.swingutils.autosuggesters.SBACPanel(
				new SBAutoSuggesterJTextField("gestiuni", "denumire",
						"gestiune_id", false,
						" and gestiuni.tip=1 order by rowid desc "));
		dataRowPanel = new javax.swing.JPanel();
		dataLabel = new javax.swing.JLabel();
		datePanel = new javax.swing.JPanel();
		numarRowPanel = new javax.swing.JPanel();
		numarLabel = new javax.swing.JLabel();
		numarField = new javax.swing.JTextField();
		produseGroupPanel = new javax.swing.JPanel();
		produseInnerPanel = new javax.swing.JPanel();
		addPanel = new javax.swing.JPanel();
		allRadio = new javax.swing.JRadioButton();
		adaosLabel = new javax.swing.JLabel();
		adaosAllField = new javax.swing.JTextField();
		addWithAdaosButton = new javax.swing.JButton();
		separatorPanel = new javax.swing.JPanel();
		separator = new javax.swing.JSeparator();
		produsPanel = new javax.swing.JPanel();
		individualRadio = new javax.swing.JRadioButton();
		produsLabel = new javax.swing.JLabel();
		// Product suggester limited to tip=1 gestiuni; onGestiuneFocusLost ties it to the chosen
		// gestiune, and the constructor gives it the name of the color table.
		produsSuggester = new SBACPanelProduse(
				" and g.tip=1");
		codProdusLabel = new javax.swing.JLabel();
		codField = new javax.swing.JTextField();
		umLabel = new javax.swing.JLabel();
		umField = new javax.swing.JTextField();
		cantitateLabel = new javax.swing.JLabel();
		cantitateField = new javax.swing.JTextField();
		pretCurentLabel = new javax.swing.JLabel();
		pretCurentField = new javax.swing.JTextField();
		adaosProcentLabel = new javax.swing.JLabel();
		adaosField = new javax.swing.JTextField();
		pretNouLabel = new javax.swing.JLabel();
		pretNouField = new javax.swing.JTextField();
		addIndividualButton = new javax.swing.JButton();
		tvaPanel = new javax.swing.JPanel();
		cotaFromCombo = new javax.swing.JComboBox();
		cotaToCombo = new javax.swing.JComboBox();
		deLaLabel = new javax.swing.JLabel();
		laLabel = new javax.swing.JLabel();		
		modifyTvaCheckBox = new javax.swing.JCheckBox();		
		applyTvaButton = new javax.swing.JButton();
		tablePanel = new javax.swing.JPanel();
		// Table whose subclass picks renderers per column and whose onAfterLoad and onRowChanged
		// hooks edit and remove articles.
		articoleTable = new ArticoleTable (tablePanel
		);
		totalsPanel = new javax.swing.JPanel();
		valoareCurentaLabel = new javax.swing.JLabel();
		valCurentaField = new javax.swing.JFormattedTextField();
		valoareNouaLabel = new javax.swing.JLabel();
		valNouaField = new javax.swing.JFormattedTextField();
		totalDiferentaLabel = new javax.swing.JLabel();
		totalDiferentaField = new javax.swing.JFormattedTextField();
		gestionarMentiuniPanel = new javax.swing.JPanel();
		gestionarRowPanel = new javax.swing.JPanel();
		gestionarLabel = new javax.swing.JLabel();
		// Suggests gestionar names already used in tranzactii, leaving out values that match the
		// NOT LIKE pattern.
		gestionarSuggester = new norsatro.swingutils.autosuggesters.SBACPanel(
				new SBAutoSuggesterJTextField("tranzactii", "gestionar",
						"tranzactie_id", true,
						" AND gestionar NOT LIKE '%~##~%'"));
		mentiuniRowPanel = new javax.swing.JPanel();
		mentiuniLabel = new javax.swing.JLabel();
		mentiuniScroll = new javax.swing.JScrollPane();
		// Mentions text area with suggestions from earlier tranzactii mentions.
		mentiuniArea = new SBAutoSuggesterJTextArea(
				"tranzactii", "mentiuni", "tranzactie_id", true, false);
		Common.enableTabNavigation(mentiuniArea);
		spacerPanel = new javax.swing.JPanel();
		emptyPanel = new javax.swing.JPanel();
		finalizePanel = new javax.swing.JPanel();
		finalizeButton = new javax.swing.JButton();


		modificaProcentItem.setText("Modifica procent articole");
		modificaProcentItem.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif"));
		// Both menu items start disabled in setupDefaults and are turned on by updateButtonStates
		// once the list has an article.
		modificaProcentItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onModificaProcent(evt);
			}
		});
		optiuniMenu.add(modificaProcentItem);
	
		stergeToateItem.setText("Sterge toate articolele");
		stergeToateItem.setIcon(new javax.swing.ImageIcon("./images/buttons/delete.gif"));
		stergeToateItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onStergeToate(evt);
			}
		});
		optiuniMenu.add(stergeToateItem);


		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle("Introducere Modificare Pret");
		setModal(true);
		// Closing asks for confirmation and drops the color table; opening fills the document
		// number.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent evt) {
				onWindowClosing(evt);
			}

			public void windowOpened(java.awt.event.WindowEvent evt) {
				onWindowOpened(evt);
			}
		});
		getContentPane().setLayout(
				new java.awt.GridBagLayout());

		modificarePanel
				.setBorder(javax.swing.BorderFactory.createTitledBorder(" Modificare pret "));
		modificarePanel
				.setLayout(new java.awt.GridBagLayout());

		gestiuneRowPanel.setPreferredSize(new java.awt.Dimension(270, 25));
		gestiuneRowPanel.setLayout(new java.awt.GridBagLayout());

		gestiuneLabel.setText("Gestiune");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
		gestiuneRowPanel.add(gestiuneLabel, gridBagConstraints);

		gestiuneSuggester.setPreferredSize(new java.awt.Dimension(200, 20));
		// Losing focus binds the product suggester to the chosen gestiune and moves focus to the
		// input of the active add mode.
		gestiuneSuggester
				.addFocusListener(new java.awt.event.FocusAdapter() {
					public void focusGained(java.awt.event.FocusEvent evt) {
						showHelpGestiune(evt);
					}

					public void focusLost(java.awt.event.FocusEvent evt) {
						onGestiuneFocusLost(evt);
					}
				});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
		gestiuneRowPanel.add(gestiuneSuggester, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.weightx = 0.01;
		modificarePanel.add(gestiuneRowPanel, gridBagConstraints);

		dataRowPanel.setMinimumSize(new java.awt.Dimension(0, 52));
		dataRowPanel.setPreferredSize(new java.awt.Dimension(270, 30));
		dataRowPanel.setLayout(new java.awt.GridBagLayout());

		dataLabel.setText("Data   ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
		dataRowPanel.add(dataLabel, gridBagConstraints);

		datePanel.setMinimumSize(new java.awt.Dimension(80, 20));
		datePanel.setPreferredSize(new java.awt.Dimension(200, 20));
		datePanel.setLayout(new javax.swing.BoxLayout(datePanel,
				javax.swing.BoxLayout.LINE_AXIS));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
		dataRowPanel.add(datePanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.weightx = 0.01;
		modificarePanel.add(dataRowPanel, gridBagConstraints);

		numarRowPanel.setPreferredSize(new java.awt.Dimension(270, 30));
		numarRowPanel.setLayout(new java.awt.GridBagLayout());

		numarLabel.setText("Numar");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
		numarRowPanel.add(numarLabel, gridBagConstraints);

		numarField.setToolTipText("Nu puteti modifica aceasta valoare!");
		numarField.setEnabled(false);
		numarField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
		numarRowPanel.add(numarField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_END;
		gridBagConstraints.weightx = 0.01;
		modificarePanel.add(numarRowPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(modificarePanel, gridBagConstraints);

		produseGroupPanel
				.setBorder(javax.swing.BorderFactory.createTitledBorder(" Produse "));
		produseGroupPanel
				.setMinimumSize(new java.awt.Dimension(401, 243));
		produseGroupPanel.setLayout(new java.awt.GridBagLayout());

		produseInnerPanel.setLayout(new java.awt.GridBagLayout());

		addPanel.setLayout(new java.awt.GridBagLayout());

		// allRadio and individualRadio share addModeGroup, so only one can be selected; each
		// listener enables the inputs of its own mode and disables the other's.
		addModeGroup.add(allRadio);
		allRadio.setText("Adauga toate produsele");
		allRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setAllMode(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 0);
		addPanel.add(allRadio, gridBagConstraints);

		adaosLabel.setText("Adaos (%)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addPanel.add(adaosLabel, gridBagConstraints);

		adaosAllField.setPreferredSize(new java.awt.Dimension(60, 20));
		adaosAllField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				showHelpAdaos(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				showHelpFallback(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addPanel.add(adaosAllField, gridBagConstraints);

		addWithAdaosButton.setMnemonic('a');
		addWithAdaosButton.setText("Adauga");
		addWithAdaosButton
				.setPreferredSize(new java.awt.Dimension(100, 23));
		addWithAdaosButton.setIcon(new javax.swing.ImageIcon(
				"./images/buttons/ico_adauga_all.png"));
		addWithAdaosButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addAllArticole(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.05;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		addPanel.add(addWithAdaosButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(5, 3, 4, 10);
		produseInnerPanel.add(addPanel, gridBagConstraints);

		separatorPanel.setLayout(new java.awt.GridBagLayout());

		separator.setOrientation(javax.swing.SwingConstants.VERTICAL);
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.weighty = 0.01;
		separatorPanel.add(separator, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
		produseInnerPanel.add(separatorPanel, gridBagConstraints);

		produsPanel.setLayout(new java.awt.GridBagLayout());

		addModeGroup.add(individualRadio);
		// Selected here only for display; the constructor's doClick sets the real mode from
		// config.
		individualRadio.setSelected(true);
		individualRadio.setText("Adauga produsele individual");
		individualRadio.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				setIndividualMode(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		produsPanel.add(individualRadio, gridBagConstraints);

		produsLabel.setText("Produs");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 1);
		produsPanel.add(produsLabel, gridBagConstraints);

		produsSuggester.setMaximumPopupSize(new Dimension(600, 600));
		produsSuggester.setMinimumPopupSize(new Dimension(140, 50));


		// Losing focus fills code, unit, stock quantity and current price for the chosen product
		// through onProdusFocusLost.
		produsSuggester.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				showHelpProdus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onProdusFocusLost(evt);
			}
		});

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 15);
		produsPanel.add(produsSuggester, gridBagConstraints);

		codProdusLabel.setText("Cod produs");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(codProdusLabel, gridBagConstraints);

		// Code, unit, quantity and current price fields are disabled; onProdusFocusLost fills
		// them, and codField is enabled again only in the barcode case.
		codField.setEnabled(false);
		codField.setPreferredSize(new java.awt.Dimension(70, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 3);
		produsPanel.add(codField, gridBagConstraints);

		umLabel.setText("U.M.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 6);
		produsPanel.add(umLabel, gridBagConstraints);

		umField.setEnabled(false);
		umField.setPreferredSize(new java.awt.Dimension(70, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 6);
		produsPanel.add(umField, gridBagConstraints);

		cantitateLabel.setText("Cantitate");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(cantitateLabel, gridBagConstraints);

		cantitateField.setEnabled(false);
		cantitateField.setPreferredSize(new java.awt.Dimension(70, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(cantitateField, gridBagConstraints);

		pretCurentLabel.setText("Pret curent");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(pretCurentLabel, gridBagConstraints);

		pretCurentField.setEnabled(false);
		pretCurentField.setPreferredSize(new java.awt.Dimension(70, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(pretCurentField, gridBagConstraints);

		adaosProcentLabel.setText("Adaos (%)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(adaosProcentLabel, gridBagConstraints);

		adaosField.setPreferredSize(new java.awt.Dimension(70, 20));
		adaosField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				showHelpProcent(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				showHelpDefaultCurent(evt);
			}
		});
		// Typing a percent recomputes the new price, and typing a new price recomputes the
		// percent, so the two fields follow each other around the read-only current price.
		adaosField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				updatePretNou(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(adaosField, gridBagConstraints);

		pretNouLabel.setText("Pret nou");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(pretNouLabel, gridBagConstraints);

		pretNouField.setPreferredSize(new java.awt.Dimension(70, 20));
		pretNouField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				showHelpPretNou(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				showHelpDefaultPretNou(evt);
			}
		});
		pretNouField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				updateAdaos(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(pretNouField, gridBagConstraints);

		addIndividualButton.setMnemonic('a');
		addIndividualButton.setText("Adauga");
		addIndividualButton
				.setPreferredSize(new java.awt.Dimension(100, 23));
		addIndividualButton.setIcon(new javax.swing.ImageIcon(
				"./images/buttons/add.gif"));
		addIndividualButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						addIndividualProdus(evt);
					}
				});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		produsPanel.add(addIndividualButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.2;
		gridBagConstraints.insets = new java.awt.Insets(5, 3, 4, 10);
		produseInnerPanel.add(produsPanel, gridBagConstraints);

		// Built inside produseInnerPanel, but addOptiuniPanel later adds it to a panel inside
		// pmPanel, and a Swing component can have only one parent, so it ends up there.
		tvaPanel.setLayout(new java.awt.GridBagLayout());

		cotaFromCombo.setName("cbCoteTVA");
		cotaFromCombo.setPreferredSize(new java.awt.Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		tvaPanel.add(cotaFromCombo, gridBagConstraints);

		cotaToCombo.setName("cbCoteTVA");
		cotaToCombo.setPreferredSize(new java.awt.Dimension(80, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		tvaPanel.add(cotaToCombo, gridBagConstraints);

		deLaLabel.setText("de la");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		tvaPanel.add(deLaLabel, gridBagConstraints);

		laLabel.setText("la");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		tvaPanel.add(laLabel, gridBagConstraints);

		modifyTvaCheckBox.setText("Modificare cota TVA");
		// Also fires when setHasResults unticks the box, which hides the rate controls again.
		modifyTvaCheckBox
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent evt) {
						onModificareTvaToggled(evt);
					}
				});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		tvaPanel.add(modifyTvaCheckBox, gridBagConstraints);

		applyTvaButton.setText("Aplica");
		applyTvaButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				applyTvaChange(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		tvaPanel.add(applyTvaButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
		produseInnerPanel.add(tvaPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		produseGroupPanel.add(produseInnerPanel, gridBagConstraints);

		tablePanel.setToolTipText("");
		tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel,
				javax.swing.BoxLayout.Y_AXIS));

		// The constructor later adds pmPanel to the same panel.
		articoleTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		tablePanel.add(articoleTable);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		produseGroupPanel.add(tablePanel, gridBagConstraints);

		totalsPanel.setLayout(new java.awt.GridBagLayout());

		valoareCurentaLabel.setText("Valoare curenta");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(valoareCurentaLabel, gridBagConstraints);

		// Read-only total fields; setupDefaults sets them to 0.00 and refreshTotals rewrites them
		// after every change.
		valCurentaField.setEditable(false);
		valCurentaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		valCurentaField.setPreferredSize(new java.awt.Dimension(86, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(valCurentaField, gridBagConstraints);

		valoareNouaLabel.setText("Valoare noua");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(valoareNouaLabel, gridBagConstraints);

		valNouaField.setEditable(false);
		valNouaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		valNouaField.setPreferredSize(new java.awt.Dimension(86, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(valNouaField, gridBagConstraints);

		totalDiferentaLabel.setText("Total diferenta");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(totalDiferentaLabel, gridBagConstraints);

		totalDiferentaField.setEditable(false);
		totalDiferentaField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
		totalDiferentaField.setPreferredSize(new java.awt.Dimension(86, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(totalDiferentaField, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 8;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
		produseGroupPanel.add(totalsPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.25;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(produseGroupPanel, gridBagConstraints);

		gestionarMentiuniPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder(""));
		gestionarMentiuniPanel
				.setLayout(new java.awt.GridBagLayout());

		gestionarRowPanel.setPreferredSize(new java.awt.Dimension(270,
				25));
		gestionarRowPanel.setLayout(new java.awt.GridBagLayout());

		gestionarLabel.setText("Gestionar");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 4, 0, 0);
		gestionarRowPanel.add(gestionarLabel, gridBagConstraints);

		gestionarSuggester
				.setPreferredSize(new java.awt.Dimension(200, 20));
		gestionarSuggester
				.addFocusListener(new java.awt.event.FocusAdapter() {
					public void focusGained(java.awt.event.FocusEvent evt) {
						showHelpGestionar(evt);
					}

					public void focusLost(java.awt.event.FocusEvent evt) {
						showHelpGeneral(evt);
					}
				});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 2, 2);
		gestionarRowPanel.add(gestionarSuggester, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.weightx = 0.1;
		gestionarMentiuniPanel.add(gestionarRowPanel,
				gridBagConstraints);

		mentiuniRowPanel
				.setPreferredSize(new java.awt.Dimension(270, 25));
		mentiuniRowPanel.setLayout(new java.awt.GridBagLayout());

		mentiuniLabel.setText("Mentiuni ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 4, 0, 0);
		mentiuniRowPanel.add(mentiuniLabel, gridBagConstraints);

		mentiuniScroll
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		mentiuniScroll.setPreferredSize(new java.awt.Dimension(2, 20));
		mentiuniArea.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				showHelpMentiuni(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				showHelpDefaultMentiuni(evt);
			}
		});

		mentiuniScroll.setViewportView(mentiuniArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
		mentiuniRowPanel.add(mentiuniScroll, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 30, 0, 0);
		gestionarMentiuniPanel.add(mentiuniRowPanel,
				gridBagConstraints);

		spacerPanel.setPreferredSize(new java.awt.Dimension(270, 25));

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.PAGE_START;
		gridBagConstraints.weightx = 0.1;
		gestionarMentiuniPanel.add(spacerPanel, gridBagConstraints);

		emptyPanel.setPreferredSize(new java.awt.Dimension(270, 25));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.FIRST_LINE_START;
		gridBagConstraints.weightx = 0.1;
		gestionarMentiuniPanel.add(emptyPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(gestionarMentiuniPanel, gridBagConstraints);

		// Runs the validations and opens the print preview of the document.
		finalizeButton.setText("Spre finalizare Modificare pret");
		finalizeButton.setIcon(forwardIcon);
		finalizeButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						finalizeModificare(evt);
					}
				});
		finalizePanel.add(finalizeButton);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weighty = 0.25;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		// The constructor also hands this panel to JPMainPane.
		getContentPane().add(finalizePanel, gridBagConstraints);

		// Sizes the window before the constructor sets the preferred size and installs mainPane.
		pack();
	}

	/**
	 * Accepts a comma as the decimal mark; text that does not parse, empty included, counts as
	 * zero with no warning. Example: current "12,5" and percent "20" give 12.50 and 20.00, so
	 * computeNewPrice returns 15.00, shown as "15". toPlainString after stripTrailingZeros shows
	 * 100.00 as "100" rather than "1E+2".
	 */
	private void updatePretNou(KeyEvent evt) {
		BigDecimal pretCrt = BigDecimal.ZERO;
		try {
			pretCrt = new BigDecimal(pretCurentField
					.getText().replaceAll(",", "."));
			pretCrt = pretCrt.setScale(precision, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
		}
		BigDecimal adaos = BigDecimal.ZERO;
		try {
			adaos = new BigDecimal(adaosField.getText().replaceAll(",",
					"."));
			adaos = adaos.setScale(precision, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
		}

		pretNouField
				.setText(computeNewPrice(pretCrt, adaos, precision)
						.stripTrailingZeros().toPlainString());
	}

	/**
	 * Recomputes the adaos from the typed new price. With no current price (none chosen yet, or a
	 * price of 0) there is no percent to work out, so the adaos field is left as it is.
	 */
	private void updateAdaos(KeyEvent evt) {
		BigDecimal pretCrt = BigDecimal.ZERO;
		try {
			pretCrt = new BigDecimal(pretCurentField
					.getText().replaceAll(",", "."));
			pretCrt = pretCrt.setScale(precision, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
		}
		BigDecimal pretNou = BigDecimal.ZERO;
		try {
			pretNou = new BigDecimal(pretNouField.getText().replaceAll(",",
					"."));
			pretNou = pretNou.setScale(precision, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
		}

		// Example: a current price of 10.00 and a typed 8 give computeAdaos -20.00, shown as
		// "-20".
		if (pretCrt.signum() != 0)
			adaosField
					.setText(computeAdaos(pretCrt, pretNou, precision)
							.stripTrailingZeros().toPlainString());
	}

	/**
	 * Adds every product with positive stock in the chosen gestiune, each repriced by the same
	 * percent from adaosAllField. Products already in articole are skipped, so pressing it after
	 * some individual adds only fills in the rest. A failed check warns and returns before
	 * anything is added, while an SQLException is printed, keeping the rows added before it, and
	 * the refresh steps after the try still run.
	 */
	private void addAllArticole(ActionEvent evt) {
		try {

			String denGestPrim = gestiuneSuggester.getText();
			Gestiune gestiunePrim;

			if (denGestPrim.length() == 0) {
				Messages.showWarning(
						this,
						msgSelectGestiune,
						"Atentie");
				return;
			}
			if ((gestiunePrim = Gestiune.findByDenumire(denGestPrim))
					== null) {
				Messages.showWarning(
						this,
						msgInvalidGestiune,
						"Atentie");
				return;
			}

			BigDecimal adaos = BigDecimal.ZERO;
			try {
				// Unlike the individual path, a percent that does not parse is refused here; an
				// empty field is refused too, since new BigDecimal("") throws
				// NumberFormatException.
				adaos = new BigDecimal(adaosAllField.getText().replaceAll(",",
						"."));
				adaos = adaos.setScale(precision, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				Messages.showWarning(
						this,
						"Adaosul nu este valid!",
						"Atentie");
				return;
			}

			// citesc din baza de date
			boolean platitor = (Common.getPlatitorTva() == 'y');
			char cuTva = 'n';
			char insert = 'n';

			if (platitor) {
				cuTva = 'y';
			}
			// Sums the stock quantity per article from the stock query, limited to transactions
			// where the gestiune is predator or primitor, which is why its id is bound twice. Only
			// positive totals are kept, ordered by product code and then name; the LEFT JOINs keep
			// articles with no rate row, which read as tva_id 0 and percent 0.
			String query = "SELECT ifnull(a.tva_id, 0) AS tva_id, ifnull(c.procent, 0) AS proc, IFNULL("
					+ "SUM(cantitate), 0) AS cantitate_g, vt.denumire, vt.um, vt.cod_produs, a.articol_id, vt.pret_cu_adaos AS pret_cu_adaos "
					+ "FROM ("
					+ StocArticol
							.buildStocQuery(" AND (t.predator_gestiune_id"
									+ " = ? OR t.primitor_gestiune_id = ?)")
					+ ") AS vt "
					+ "LEFT JOIN articole AS a ON (vt.articol_id = a.articol_id) "
					+ "LEFT JOIN cote_tva AS c ON(a.tva_id = c.tva_id) "
					+ "WHERE IFNULL(cantitate, 0) > 0 "
					+ "GROUP BY vt.articol_id "
					+ "ORDER BY vt.cod_produs, vt.denumire ";
			ResultSet rs;
			rs = DBAccess
					.queryRowsWithParams(
							query,
							new Object[] { gestiunePrim.getId(),
									gestiunePrim.getId() });

			while (rs.next()) {

				int articolId = rs.getInt("articol_id");

				boolean found = false;
				// verificare: articol dublura
				for (Articol existing : articole) {
					if (existing.getArticol_id() == articolId) {
						found = true;
						break;
					}
				}
				if (!found) {
					String den = rs.getString("denumire");
					String um = rs.getString("um");
					int tvaId = 0;
					int cotaTva = 0;
					if (platitor) {
						tvaId = rs.getInt("tva_id");
						cotaTva = rs.getInt("proc");
					}
					BigDecimal cantitateStoc = rs.getBigDecimal("cantitate_g");
					String cod = rs.getString("cod_produs");
					BigDecimal pretCrt = rs.getBigDecimal("pret_cu_adaos");
					// A price stored with fewer decimals is widened to precision, for example 5.5
					// to 5.50; a price with more decimals keeps them.
					if (pretCrt.scale() < precision )  {
						pretCrt = pretCrt
						.setScale(precision, RoundingMode.HALF_UP);
					}	
					// Example: 5.50 with a percent of 10.00 gives 5.50 + 0.55 = 6.05.
					BigDecimal pretNou = computeNewPrice(pretCrt, adaos,
							precision);

					// The article takes the new price, the full stock quantity and a value of new
					// price times stock rounded to precision, for example 6.05 x 3 = 18.15.
					Articol articol = new Articol(den, um, "", "", "RO", "RON",
							cuTva, tvaId, -1, pretNou, cantitateStoc, pretNou
									.multiply(cantitateStoc).setScale(
											precision, RoundingMode.HALF_UP),
							BigDecimal.valueOf(0), insert, "articol", -1,
							BigDecimal.valueOf(0));

					articol.setArticol_id(articolId);
					articol.setCod(cod);
					articol.setCota_tva(cotaTva);
					articol.setGestiunePrimitoare(denGestPrim);

					// tvaId fills both of the last two arguments; applyTvaChange later matches on
					// getTvaIdVechi and changes only getTvaIdNou.
					ModificarePret modificarePret = new ModificarePret(
							articolId, cantitateStoc, adaos, pretCrt, pretNou,
							-1, tvaId, tvaId);
					articol.setModificarePret(modificarePret);

					articole.add(articol);
					colorSuggester.insertColor(articolId, highlightColor);
				}
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}


		// Runs after a full pass or after a printed SQLException.
		refreshTotals();

		SBArticoleTableModel atm = (SBArticoleTableModel) articoleTable
				.getModel();

		atm.refreshData();
		pmPanel.goToLastPage();
		setHasResults(!articole.isEmpty());

		// Focus goes back to the percent field for another run; updateButtonStates locks the
		// gestiune and date if anything is in the list.
		adaosAllField.requestFocus();
		updateButtonStates();

	}

	private void onModificaProcent(ActionEvent evt) {
		modificaProcentArticole();
	}

	private void onStergeToate(ActionEvent evt) {
		clearArticole();
	}

	/**
	 * initializeaza modul in care se vor adauga produsele din stoc - toate deodata
	 * cu un anumit adaos
	 * 
	 * @param evt
	 */
	private void setAllMode(ActionEvent evt) {
		// Enables only the bulk inputs and disables the individual ones; the article list is left
		// as it is.
		adaosAllField.setEnabled(true);
		addWithAdaosButton.setEnabled(true);
		produsSuggester.setEnabled(false);
		pretNouField.setEnabled(false);
		adaosField.setEnabled(false);
		addIndividualButton.setEnabled(false);
		adaosAllField.requestFocus();
	}

	/**
	 * initializeaza modul in care se vor adauga produsele din stoc - individual
	 * 
	 * @param evt
	 */
	private void setIndividualMode(ActionEvent evt) {
		// Mirror of setAllMode: only the individual inputs are enabled, and focus goes to the
		// product suggester's text field.
		adaosAllField.setEnabled(false);
		addWithAdaosButton.setEnabled(false);
		produsSuggester.setEnabled(true);
		pretNouField.setEnabled(true);
		adaosField.setEnabled(true);
		addIndividualButton.setEnabled(true);
		produsSuggester.getSbTextField().requestFocus();
	}

	/* functii pentru afisare ajutor contextual */

	private void showHelpGestiune(FocusEvent evt) {
		mainPane.setText(helpGestiune);
	}

	private void showHelpProdus(FocusEvent evt) {
		mainPane.setText(helpProdus);
	}

	private void showHelpGestionar(FocusEvent evt) {
		mainPane.setText(helpGestionar);
	}

	private void showHelpGeneral(FocusEvent evt) {
		mainPane.setText(helpGeneral);
	}

	private void showHelpAdaos(FocusEvent evt) {
		mainPane.setText(helpAdaos);
	}

	private void showHelpFallback(FocusEvent evt) {
		mainPane.setText(helpGeneral);

	}

	private void showHelpMentiuni(FocusEvent evt) {
		mainPane.setText(helpMentiuni);
	}

	private void showHelpDefaultMentiuni(FocusEvent evt) {
		mainPane.setText(helpGeneral);

	}

	private void showHelpProcent(FocusEvent evt) {
		mainPane.setText(helpAdaos);
	}

	private void showHelpDefaultCurent(FocusEvent evt) {
		mainPane.setText(helpGeneral);

	}

	private void showHelpPretNou(FocusEvent evt) {
		mainPane.setText(helpPretNou);
	}

	private void showHelpDefaultPretNou(FocusEvent evt) {
		mainPane.setText(helpGeneral);

	}

	/* functii pentru TVA */

	private void onModificareTvaToggled(ItemEvent evt) {
		// Shows the rate combos, labels and apply button only while the box is ticked.
		if (modifyTvaCheckBox.isSelected()) {
			deLaLabel.setVisible(true);
			laLabel.setVisible(true);
			cotaFromCombo.setVisible(true);
			cotaToCombo.setVisible(true);
			applyTvaButton.setVisible(true);
		} else {
			deLaLabel.setVisible(false);
			laLabel.setVisible(false);
			cotaFromCombo.setVisible(false);
			cotaToCombo.setVisible(false);
			applyTvaButton.setVisible(false);
		
		}
	}

	/**
	 * Moves every article whose old TVA id equals the 'from' rate to the 'to' rate, leaving prices
	 * as they are. Leaving either combo on its empty first entry keeps that id at 0, which warns,
	 * as does picking the same rate twice. Example: articles with old ids 1, 1 and 2 with 1
	 * applied to 3 get new id 3 on the first two only; applying 1 to 4 afterwards turns those into
	 * 4, since the match is on the old id.
	 */
	private void applyTvaChange(ActionEvent evt) {
		int tvaIdFrom = 0;
		int tvaIdTo = 0;

		// modificarea TVA-ului

		Object selectedFrom = cotaFromCombo.getSelectedItem();
		if (selectedFrom instanceof CotaTva) {
			tvaIdFrom = ((CotaTva) selectedFrom).getTvaId();
		}

		Object selectedTo = cotaToCombo.getSelectedItem();
		if (selectedTo instanceof CotaTva) {
			tvaIdTo = ((CotaTva) selectedTo).getTvaId();
		}

		if (tvaIdFrom == 0 || tvaIdTo == 0 || tvaIdFrom == tvaIdTo) {
			Messages.showWarning(this,
					"Trebuie sa alegeti doua cote diferite", "Eroare");
			return;
		}

		for (Articol articol : articole) {
			ModificarePret modificarePret = articol.getModificarePret();

			if (modificarePret.getTvaIdVechi() == tvaIdFrom) {
				modificarePret.setTvaIdNou(tvaIdTo);
			}

		}
		// refreshTotals does not use TVA; the table refresh makes getValueAt recompute the new TVA
		// column from the changed id.
		refreshTotals();

		SBArticoleTableModel atm = (SBArticoleTableModel) articoleTable
				.getModel();

		atm.refreshData();
	
		articoleTableModel.refreshData();

	}

	/**
	 * Temporary focus losses are ignored, so only a real move away binds the suggester. When no
	 * suggestion id is selected, the product suggester keeps the gestiune it had.
	 */
	private void onGestiuneFocusLost(FocusEvent evt) {
		if (evt.isTemporary()) {
			return;
		}
		showHelpGeneral(evt);
		String id = gestiuneSuggester.getIdOfSelectedItem();

		if (!id.equals("")) {
			((SBACPanelProduse) produsSuggester)
					.setGestiuneId(Integer.parseInt(id));
			if (individualRadio.isSelected()) {
				produsSuggester.requestFocus();
			} else {
				adaosAllField.requestFocus();
			}

		}
	}

	/**
	 * Checks date, the install window, gestiune, number and a non-empty list in that order,
	 * stopping at the first failure with a warning. It then builds the document inside a client
	 * transaction, rolls it back and opens the preview. Only if the preview reports it finalized
	 * is the add mode saved to Config and the dialog disposed; if its next-document action was
	 * used, a new dialog opens on the same parent.
	 */
	private void finalizeModificare(ActionEvent evt) {
		String dataStr;
		try {
			// A null date or a format failure becomes an empty string, which java.sql.Date.valueOf
			// rejects with IllegalArgumentException, so both end in the same warning.
			dataStr = Common.isoDateFormat.format(datePicker
					.getDate());
		} catch (Exception e) {
			dataStr = "";
		}
		java.sql.Date data = null;
		try{
			data = java.sql.Date.valueOf(dataStr);
		} catch(IllegalArgumentException ex){
			Messages.showWarning(this,
					"Va rog sa introduceti o data valida!", "Atentie");
			return;
		}
		// A false result from Common.isDateNearInstall blocks the document with the licence
		// warning.
		if( !Common.isDateNearInstall(data)){
			Messages.showWarning(this,
					"Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!",
					"Atentie");
			return;
		}
		String denGestPrim = gestiuneSuggester.getText();
		Gestiune gestiunePrim;
		if (denGestPrim.length() == 0) {
			Messages.showWarning(
					this,
					msgSelectGestiune,
					"Atentie");
			return;
		}
		if ((gestiunePrim = Gestiune.findByDenumire(denGestPrim))
				== null) {
			Messages.showWarning(
					this,
					msgInvalidGestiune,
					"Atentie");
			return;
		}
		// Predator built from fixed constructor values rather than read from the database; its id
		// is compared with the primitor's below.
		Gestiune gestiunePred = new Gestiune(0,"","y",0);

		// Filled by onWindowOpened; the field is disabled, so the user cannot type a number.
		String numar = numarField.getText();
		if (numar.length() == 0) {
			Messages.showWarning(
					this,
					"Numarul Modificarii de pret nu este introdus!",
					"Atentie");
			return;
		}

		if (articole.size() == 0) {
			Messages.showWarning(
					this,
					"Va rog sa introduceti cel putin un produs!",
					"Atentie");
			return;
		}

		try {
			// The rows are written only to be printed, then rolled back: the preview's Finalizare
			// saves the document.
			DBAccess.beginClientTransaction();
			java.sql.Date maxData = Tranzactie.getMaxDate();
			// A document dated before the newest existing one is allowed only after confirmation.
			// askYesNo returns 0 for yes.
			if ((data.compareTo(maxData) < 0)) {
				int dialogResult = Messages
						.askYesNo(this,
								"Data documentului este mai veche decat a ultimului document introdus!\nDoriti sa continuati?",
								"Atentie");

				// A 'no' ends the transaction opened above before returning; nothing has been
				// written at this point.
				if (dialogResult != 0) {
					DBAccess.commitClientTransaction();
					return;
				}
			}

			int gestiunePredId = gestiunePred.getId();
			int gestiunePrimId = gestiunePrim.getId();

			// The StocException falls into the catch below, which rolls back and shows its
			// message.
			if (gestiunePredId == gestiunePrimId) {
				throw new StocException(
						"Gestiune primitoare trebuie sa fie diferita de gestiune predatoare!");
			}
			Tranzactie tranzactie = new Tranzactie(-1, 0, numar, "PVMP" , "M",
					data, 0, 0, gestiunePred.getId(), gestiunePrim.getId(), "", "", precision, 0, 0, "", "", "", mentiuniArea.getText(), 
					gestionarSuggester.getText(), "", 'a', "v");

			ModificarePret mdp = new ModificarePret(-1, BigDecimal.valueOf(-1),
					BigDecimal.valueOf(-1), BigDecimal.valueOf(-1),
					BigDecimal.valueOf(-1), -1, -1, -1);
			// The same list is handed over twice, for printing and for saving, and
			// getRowsForTranzactie builds the rows while the transaction is still open.
			mdp.setTranzactieId(tranzactie.getId());
			mdp.setArticoleForPrint(articole);
			mdp.setTranzactie(tranzactie);
			mdp.setPrimitor(gestiunePrim);
			mdp.setArticoleForSave(articole);
			mdp.getRowsForTranzactie(tranzactie);

			DBAccess.rollbackClientTransaction();
			// The ids are reset to -1 so the report preview works on an unsaved document.
			mdp.setTranzactieId(-1);
			mdp.getTranzactie().setId(-1);
			ReportGenerator reportGenerator = new ReportGenerator(mdp);
			reportGenerator.showDocumentStocPreview();

			// The mode is stored only on finalization, so the next dialog starts in the mode last
			// used for a finished document.
			if (reportGenerator.isFinalized()) {
				if (individualRadio.isSelected()) {
					(new norsatro.Config()).setValue(
							"adaugare_individuala_inventar", "true");
				} else {
					(new norsatro.Config()).setValue(
							"adaugare_individuala_inventar", "false");
				}
				this.dispose();
				// getParent still returns the owner after dispose, so the new dialog opens on the
				// same window.
				if (reportGenerator.isNextDocPressed()) {
					(new JDialogModificarePret((Window) getParent()))
							.setVisible(true);
				}
			}
		} catch (StocException e) {
			DBAccess.rollbackClientTransaction();
			Messages.showWarning(this, e.getMessage(),
					"Eroare finalizare");
		} catch (SQLException e) {
			DBAccess.rollbackClientTransaction();
			e.printStackTrace();

			(new JDialogError(this, e)).setVisible(true);
		}
	}

	public void refreshTotals() {
		BigDecimal totalValCrt = BigDecimal.ZERO;
		BigDecimal totalValNoua = BigDecimal.ZERO;
		BigDecimal totalDiferenta = BigDecimal.ZERO;
		for (Articol articol : articole) {
			ModificarePret modificarePret = articol.getModificarePret();
			BigDecimal valCrt = modificarePret.getCantitate().multiply(
					modificarePret.getPretVechi());
			valCrt = valCrt.setScale(precision, RoundingMode.HALF_UP);
			totalValCrt = totalValCrt.add(valCrt);
			BigDecimal valNoua = modificarePret.getCantitate().multiply(
					modificarePret.getPretNou());
			valNoua = valNoua.setScale(precision, RoundingMode.HALF_UP);
			totalValNoua = totalValNoua.add(valNoua);
			totalDiferenta = totalDiferenta.add(valNoua.subtract(valCrt));
		}
		totalValCrt = totalValCrt.setScale(precision, RoundingMode.HALF_UP);
		totalValNoua = totalValNoua.setScale(precision, RoundingMode.HALF_UP);
		totalDiferenta = totalDiferenta.setScale(precision,
				RoundingMode.HALF_UP);

		valCurentaField.setText(totalValCrt.toString());
		valNouaField.setText(totalValNoua.toString());
		totalDiferentaField.setText(totalDiferenta.toString());
	}

	/**
	 * Finds the gestiune id from the selected suggestion, or failing that by name; a missing
	 * gestiune or an id that does not parse warns and leaves the product fields as they were.
	 */
	private void onProdusFocusLost(FocusEvent evt) {
		if (evt.isTemporary()) {
			return;
		}
		showHelpGeneral(evt);
		int idGest = 0;
		String gestId = gestiuneSuggester.getIdOfSelectedItem();

		if (gestId.length() == 0) {
			Gestiune g = Gestiune.findByDenumire(gestiuneSuggester
					.getText());
			if (g == null) {
				Messages.showWarning(
						this,
						"Va rog sa introduceti o gestiune valida!", "Atentie");
				return;
			} else {
				idGest = g.getId();
			}
		} else {
			try {
				idGest = Integer.valueOf(gestId);
			} catch (NumberFormatException e) {
				Messages.showWarning(
						this,
						"Va rog sa introduceti o gestiune valida!", "Atentie");
				return;
			}
		}

		String id = produsSuggester.getIdOfSelectedItem();
		ResultSet rs;
		// Fields are reset before the query, so a product with no positive stock here ends with
		// quantity and prices at 0.
		if (!id.equals("")) {
			umField.setText("");
			codField.setText("");
			cantitateField.setText("0");
			pretCurentField.setText("0");
			pretNouField.setText("0");

			// Binds the product id, then the gestiune id twice. With an aggregate and no GROUP BY
			// the query yields a single row, and the quantity is rounded to 4 decimals.
			String query = "SELECT vt.cod_produs, vt.um, vt.pret_cu_adaos, round(total(vt.cantitate), 4) AS cant FROM ("
					+ StocArticol
							.buildStocQuery(" AND articol_id = ? "
									+ " AND (t.primitor_gestiune_id = ? OR t.predator_gestiune_id = ? ) ")
					+ ") as vt " + "where IFNULL(vt.cantitate, 0) > 0";
			try {
				rs = DBAccess
						.queryRowsWithParams(
								query,
								new Object[] { id, idGest, idGest });

				if (rs.next()) {
					codField.setText(rs.getString("cod_produs"));
					umField.setText(rs.getString("um"));
					cantitateField.setText(rs.getString("cant"));
					pretCurentField.setText(rs.getString("pret_cu_adaos"));

				}

				// pret curent
				BigDecimal pretCrt = BigDecimal.ZERO;
				try {
					pretCrt = new BigDecimal(pretCurentField.getText().replaceAll(
							",", "."));
					pretCrt = pretCrt
							.setScale(precision, RoundingMode.HALF_UP);
				} catch (NumberFormatException e) {
				}
				BigDecimal adaos = BigDecimal.ZERO;
				try {
					adaos = new BigDecimal(adaosField.getText().replaceAll(
							",", "."));
					adaos = adaos.setScale(precision, RoundingMode.HALF_UP);
				} catch (NumberFormatException e) {
				}

				// Uses the percent already in adaosField, so with the default "0" the new price
				// equals the current one; focus then goes to the new price with its text selected
				// for overtyping.
				pretNouField.setText(computeNewPrice(pretCrt, adaos, precision)
						.stripTrailingZeros().toPlainString());

				pretNouField.selectAll();
				pretNouField.requestFocus();

				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * With articles in the list, any answer other than yes (0) switches to DO_NOTHING_ON_CLOSE so
	 * the window stays open. Otherwise the dispose operation is put back, since an earlier refusal
	 * may have left DO_NOTHING set, and the color table is dropped.
	 */
	private void onWindowClosing(WindowEvent evt) {
		if (articole.size() > 0
				&& Messages
						.askYesNo(this,
								"Ati introdus deja produse pe modificarea de pret. Daca inchideti fereastra datele \n"
										+ "introduse nu vor fi salvate.\n"
										+ "Sunteti sigur ca vreti sa inchideti fereastra?",
								"Atentie ") != 0) {
			this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
			return;
		}

		this.setDefaultCloseOperation(disposeOnClose);
		try {
			colorSuggester.dropTable();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the document number from ModificarePret.getMaxNumar; on failure the error is printed
	 * and the field stays empty, which finalizeModificare then refuses.
	 */
	private void onWindowOpened(WindowEvent evt) {
		try {
			String nrDoc = ModificarePret.getMaxNumar();

			numarField.setText(nrDoc);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void onCancel(ActionEvent evt) {
		this.dispose();
	}

	/**
	 * Adds the product named in the suggester after a chain of checks, each warning and returning
	 * on failure: valid gestiune, no later validated documents (first article only), a name, a
	 * quantity, parsable prices and percent, the product existing and not listed yet, and enough
	 * stock. The stored article covers the whole stock quantity in the gestiune, not the typed
	 * one.
	 */
	private void addIndividualProdus(ActionEvent evt) {

		try {
			Date data = datePicker.getDate();
			String denGestPrim = gestiuneSuggester.getText();
			Gestiune gestiunePrim;
			if (denGestPrim.length() == 0) {
				Messages.showWarning(
						this,
						msgSelectGestiune,
						"Atentie");
				return;
			}
			if ((gestiunePrim = Gestiune.findByDenumire(denGestPrim))
					== null) {
				Messages.showWarning(
						this,
						msgInvalidGestiune,
						"Atentie");
				return;
			}

			// Runs only for the first article: validated transactions in this gestiune dated after
			// the chosen date block the change. Later articles skip it because updateButtonStates
			// has locked the gestiune and date by then.
			if (articole.size() == 0) {
				String query = "SELECT * FROM tranzactii WHERE data > ? AND status = 'v' "
						+ "\t\tAND (predator_gestiune_id = ? OR primitor_gestiune_id = ?)";
				ResultSet rs = DBAccess
						.queryRowsWithParams(
								query,
								new Object[] {
										Common.isoDateFormat.format(data),
										gestiunePrim.getId(),
										gestiunePrim.getId() });
				if (rs.next()) {
					rs.close();

					Messages.showWarning(this,
							"Documentul nu este ultimul document in gestiunea "
									+ gestiunePrim.getDenumire()
									+ ". Modificarea de pret nu poate fi efectuata!",
							"Atentie");
					return;
				}
				rs.close();
			}
			String den = produsSuggester.getText();
			if (den.trim().length() == 0) {

				Messages.showWarning(this, "Introduceti denumirea articolului!",
						"Atentie");
				return;
			}
			String um = umField.getText();
			if (cantitateField.getText().trim().length() == 0) {
				Messages.showWarning(this, "Introduceti cantitatea!", "Atentie");
				return;
			}
			// Quantity and prices here are rounded to two decimals with this local value, not with
			// precision.
			int precizie = 2;
			BigDecimal cantitate = BigDecimal.ZERO;
			try {
				cantitate = new BigDecimal(cantitateField.getText().replaceAll(
						",", "."));
				cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				Messages.showWarning(this, "Introduceti un numar valid pentru cantitate!",
						"Atentie");
				return;
			}

			BigDecimal pretCrt = BigDecimal.ZERO;
			try {
				pretCrt = new BigDecimal(pretCurentField.getText().replaceAll(
						",", "."));
				pretCrt = pretCrt.setScale(precizie, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				Messages.showWarning(this, "Pretul nou nu este valid!",
						"Atentie");
				return;
			}

			BigDecimal procent = BigDecimal.ZERO;
			try {
				procent = new BigDecimal(adaosField.getText().replaceAll(",",
						"."));
				procent = procent.setScale(precizie, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				Messages.showWarning(this, "Adaosul nu este valid!", "Atentie");
				return;
			}

			BigDecimal pretNou = BigDecimal.ZERO;
			try {
				pretNou = new BigDecimal(pretNouField.getText().replaceAll(",",
						"."));
				pretNou = pretNou.setScale(precizie, RoundingMode.HALF_UP);
			} catch (NumberFormatException e) {
				Messages.showWarning(this, "Pretul nou nu este valid!",
						"Atentie");
				return;
			}

			int cotaTva = 0;
			char insert = 'n';

			// cautare in nomenclator
			int articolId = StocArticol
					.findArticolId(den,
							(codProdusEnabled ? codField.getText() : (codBareEnabled ? codField
									.getText() : null)));

			// Duplicates are found by the nomenclator id before it is replaced by the
			// gestiune-scoped one below.
			for (Articol existing : articole) {
				if (existing.getArticol_id() == articolId) {
					Messages.showWarning(this,
							"Nu puteti adauga acelasi produs de doua ori!",
							"Eroare");

					return;
				}
			}

			if (articolId == -1) {
				Messages.showWarning(
						this,
						"Produsul nu exista in nomenclator!",
						"Atentie");
				produsSuggester.getSbTextField().requestFocus();
				return;
			}

			BigDecimal cantitateStoc;
			try {
				// The id is looked up again within the gestiune, and the stock is summed for that
				// id.
				articolId = StocArticol
						.findArticolIdInGestiune(den,
								(codProdusEnabled ? codField.getText()
										: (codBareEnabled ? codField.getText()
												: null)), gestiunePrim.getId());

				cantitateStoc = StocArticol.sumCantitate(
						gestiunePrim.getId(), articolId);
				cantitateStoc = cantitateStoc.setScale(precizie,
						RoundingMode.HALF_UP);

				if (cantitateStoc.compareTo(BigDecimal.ZERO) == 0) {
					Messages.showWarning(this,
							"Produsul nu exista pe stoc!", "Atentie");
					cantitateField.setText(BigDecimal.ZERO.toString());
					produsSuggester

					.requestFocus();
					return;
				}
				// Example: with stock 5.00, typing 7 warns and puts 5.00 in the field; typing 3
				// passes, and the article records all 5.00.
				if (cantitateStoc.compareTo(cantitate) == -1) {
					Messages.showWarning(
							this,
							"Cantitatea de pe stoc este mai mica decat cantitatea introdusa!",
							"Atentie");
					cantitateField.setText(cantitateStoc.toString());
					cantitateField.requestFocus();
					return;
				}

			} catch (SQLException e) {
				(new JDialogError(null, e)).setVisible(true);
				return;
			}

			boolean platitor = (Common.getPlatitorTva() == 'y');
			char cuTva = 'n';
			int tvaId = 0;
			if (platitor) {
				cuTva = 'y';
				// INNER JOIN: an article with no matching rate row keeps tvaId and the rate at 0.
				String queryTva = "SELECT a.tva_id AS tva_id, c.procent AS proc FROM "
						+ "articole AS a "
						+ "INNER JOIN cote_tva AS c ON(a.tva_id = c.tva_id) "
						+ "WHERE articol_id=? "
						;
				ResultSet rs = DBAccess.queryRowsWithParams(queryTva,
						new Object[] { articolId });
				if (rs.next()) {
					tvaId = rs.getInt("tva_id");
					cotaTva = rs.getInt("proc");
				}
				rs.close();

			}
			// Same shape as in addAllArticole: new price, whole stock quantity, and a value of
			// their product rounded to two decimals.
			Articol articol = new Articol(den, um, "", "", "RO", "RON", cuTva,
					tvaId, -1, pretNou, cantitateStoc, pretNou
							.multiply(cantitateStoc).setScale(precizie,
									RoundingMode.HALF_UP), BigDecimal.valueOf(0),
					insert, "articol", -1, BigDecimal.valueOf(0));

			articol.setArticol_id(articolId);
			articol.setCod(codField.getText());
			articol.setCota_tva(cotaTva);
			articol.setGestiunePrimitoare(denGestPrim);

			ModificarePret modificarePret = new ModificarePret(articolId,
					cantitateStoc, procent, pretCrt, pretNou, -1, tvaId, tvaId);
			articol.setModificarePret(modificarePret);

			articole.add(articol);
			colorSuggester.insertColor(articolId, highlightColor);

			refreshTotals();
			// refresh articole table

			SBArticoleTableModel atm = (SBArticoleTableModel) articoleTable
					.getModel();

			atm.refreshData();
			pmPanel.goToLastPage();

			
			articoleTableModel.refreshData();

			// reset text boxes
		
			produsSuggester.setText("");
			codField.setText("");
			umField.setText("");
			cantitateField.setText("");
			pretCurentField.setText("");
			pretNouField.setText("");

			setHasResults(!articole.isEmpty());
			produsSuggester.getSbTextField().requestFocus();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// Reached after a successful add or a printed SQLException; the warning returns skip it.
		updateButtonStates();

	}

	private void setupDefaults() throws Exception {

		// Default percent "0" makes the first computed new price equal the current price.
		adaosField.setText("0");
		valCurentaField.setText("0.00");
		valNouaField.setText("0.00");
		totalDiferentaField.setText("0.00");
		((SBACPanelProduse) produsSuggester).setGestiuneId(100000000);
		// Attaches the button cell to the last column, the only one ArticoleTableModel makes
		// editable.
		new EditDeleteButtonCell(
				(SBJTable) articoleTable, articoleTable
						.getColumnCount() - 1, 1);
		datePanel.add(datePicker);
		adaosAllField.setEnabled(false);
		addWithAdaosButton.setEnabled(false);
		modificaProcentItem.setEnabled(false);
		stergeToateItem.setEnabled(false);
	}

	/**
	 * Fills pmPanel's header row: the TVA panel in column 0, the pager's upper controls in column
	 * 1 and the Optiuni button in column 2.
	 */
	private void addOptiuniPanel(ArticolePMJPanel panel) {
		JPanel editPanel = new JPanel();
		editPanel.setLayout(new GridBagLayout());

		optiuniButton = new JButton("Optiuni", new ImageIcon(
				"./images/buttons/property.png"));
		optiuniButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Opens the menu right below the button.
				optiuniMenu.show(optiuniButton, 0, optiuniButton.getHeight());
			}
		});

		editPanel.add(optiuniButton, new GridBagConstraints(0, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));

		pmPanel.addToMainPanel(editPanel, new GridBagConstraints(2, 0, 1, 1,
				0.1, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		JPanel jpUp = pmPanel.getjPControlsUp();
		// jpUp is removed from the layout and added again so it takes the new constraints in
		// column 1.
		pmPanel.getLayout().removeLayoutComponent(jpUp);
		pmPanel.addToMainPanel(jpUp, new GridBagConstraints(1, 0, 1, 1, 0.0,
				0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

		JPanel editTvaPanel = new JPanel();
		editTvaPanel.setLayout(new GridBagLayout());

		editTvaPanel.add(tvaPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
						0, 0, 0), 0, 0));


		pmPanel.addToMainPanel(editTvaPanel, new GridBagConstraints(0, 0, 1, 1,
				0.1, 0.0, GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

	}

	/**
	 * Asks for confirmation only when the list is non-empty, then empties the list, zeroes the
	 * totals, refreshes the table, clears the color table and unlocks the gestiune and date.
	 */
	private void clearArticole() {
		if (articole.size() > 0) {
			int dialogResult = Messages
					.askYesNo(this,
							"Sunteti sigur ca doriti stergerea tuturor articolelor adaugate in tabel?",
							"Atentie!");
			// askYesNo returns 0 for yes. Any other result, including closing the confirm box,
			// keeps the list.
			if (dialogResult != 0) {
				return;
			}
		}
		articole.clear();
		refreshTotals();

		SBArticoleTableModel atm = (SBArticoleTableModel) articoleTable
				.getModel();

		atm.refreshData();
		articoleTableModel.refreshData();

		try {
			colorSuggester.clearTable();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		updateButtonStates();

	}

	/**
	 * Reprices every article with the percent from the edit dialog, always starting from the old
	 * price, so percents do not build on each other. Example: old 10.00 that was raised 15% to
	 * 11.50, then given 5%, becomes 10.50, not 12.08. Values use each Articol's own quantity.
	 */
	private void modificaProcentArticole() {
		JDialogEditareProcentModificarePret dlg = new JDialogEditareProcentModificarePret(
				this);

		dlg.setVisible(true);
		if (dlg.isFinalized()) {
			BigDecimal adaos = dlg.getAdaos();
			for (Articol art : articole) {
				ModificarePret modificarePret = art.getModificarePret();
				BigDecimal cantitateStoc = art.getCantitate();

				BigDecimal pretCrt = modificarePret.getPretVechi();

				adaos = adaos.setScale(precision, RoundingMode.HALF_UP);

				BigDecimal pretNou = computeNewPrice(pretCrt, adaos, precision);

				art.setPret(pretNou);

				art.setValoare(pretNou.multiply(cantitateStoc).setScale(
						precision, RoundingMode.HALF_UP));
				modificarePret.setProcent(adaos);
				modificarePret.setPretNou(pretNou);

			}
			refreshTotals();
			SBArticoleTableModel atm = (SBArticoleTableModel) articoleTable
					.getModel();

			atm.refreshData();
			pmPanel.goToLastPage();
			setHasResults(!articole.isEmpty());
		}
	}

	/**
	 * activeaza / dezactiveaza butoanele si campurile in functie de prezenta si
	 * absenta articolelor adaugate
	 */
	public void updateButtonStates() {
		// Gestiune and date lock once the list has any article and unlock when it is empty again;
		// the two bulk menu items follow the opposite state.
		if (articole.size() == 0) {
			gestiuneSuggester.setEnabled(true);
			datePicker.setEnabled(true);
			modificaProcentItem.setEnabled(false);
			stergeToateItem.setEnabled(false);
		} else {
			gestiuneSuggester.setEnabled(false);
			datePicker.setEnabled(false);
			modificaProcentItem.setEnabled(true);
			stergeToateItem.setEnabled(true);
		}

	}

	/**
	 * Returns the live list itself, so changes made through it show up in the table after the next
	 * refresh.
	 */
	public ArrayList<Articol> getArticole() {
		return articole;
	}
	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		// Standalone launch on the event thread with no parent window, after Common.switchFirma is
		// called with the current value.
		java.awt.EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogModificarePret(null).setVisible(true);
			}
		});
	}

	public class ArticoleTableModel extends SBArticoleTableModel {

		boolean editable = true;

		public ArticoleTableModel() {
			// Without code columns there are 12 columns, with them 13, where "Cod" comes after the
			// name and shifts the rest by one; the width arrays match those counts.
			if (!(codProdusEnabled || codBareEnabled)) {
				columnNames = new String[] { "Nr. crt.", "Denumire produs",
						"U.M.", "Cantitate", "Pret curent", "Valoare", "TVA", "Pret nou",
						"Valoare" , "TVA" , "Diferenta", "Sterge" };
				preferredColumnWidths = new int[] { 20, 160, 10, 50,
						50, 40, 40, 50, 50, 50, 50, 50 };
			} else {
				columnNames = new String[] { "Nr. crt.", "Denumire produs",
						"Cod", "U.M.", "Cantitate", "Pret curent" , "Valoare","TVA", "Pret nou",
						"Valoare" , "TVA", "Diferenta", "Sterge" };
				preferredColumnWidths = new int[] { 20, 160, 40, 10,
						50, 50, 40, 40, 50, 50, 50, 50, 50 };
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the last column, the delete button column, is editable.
			if (col == getColumnCount() - 1) {
				return true;
			}
			return false;
		}

		/**
		 * populeaza lista de articole care stau la baza modelului de date
		 */
		@Override
		public ArrayList<Articol> getData() {
			// Returns the dialog's own list, so the model never holds a separate copy.
			return articole;
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean isEditable) {
			editable = isEditable;
		}

		@Override
		public Object getValueAt(int row, int col) {

			// Every call works out all derived values of the row, whichever column is asked for.
			Articol art = articole.get(row);
			ModificarePret modificarePret = art.getModificarePret();
			if (modificarePret == null) {
				// Rows without a ModificarePret show 0 in every column.
				return 0;
			}

			BigDecimal hundred = BigDecimal.valueOf(100);
			
			BigDecimal cant = art.getCantitate();
			
            BigDecimal pretCrt = modificarePret.getPretVechi();
            
			BigDecimal pretNou = modificarePret.getPretNou();

			BigDecimal valCrt = cant.multiply(pretCrt);
			// Values are rounded to the old price's scale rather than to precision.
			valCrt = valCrt.setScale(pretCrt.scale(), RoundingMode.HALF_UP);

			// TVA taken out of a value that includes it: value minus value x 100 / (100 + rate).
			// Example: 119.00 at 19% gives 11900 / 119 = 100.00, so TVA 19.00.
			BigDecimal tvaCrt = valCrt.subtract(valCrt.multiply(hundred).divide(
					hundred.add(BigDecimal.valueOf(art.getCota_tva())), precision, RoundingMode.HALF_UP));
			tvaCrt = tvaCrt.setScale(pretCrt.scale(), RoundingMode.HALF_UP);
			
			BigDecimal valNoua = cant.multiply(pretNou);
			valNoua = valNoua
					.setScale(pretCrt.scale(), RoundingMode.HALF_UP);

			
			// The new rate comes from CotaTva.get on the new TVA id; if that returns null or
			// throws, the article's current rate is used.
			int cotaIdTvaNoua = art.getModificarePret().getTvaIdNou();
			int cotaNoua = art.getCota_tva();
			try {
				CotaTva ctnou = CotaTva.get(cotaIdTvaNoua);
				if (ctnou != null) {
				    cotaNoua = ctnou.getProcent();
				}
			} catch (Exception e) {
			}
			
			
			
			BigDecimal tvaNou = valNoua.subtract(valNoua.multiply(hundred).divide(
					hundred.add(BigDecimal.valueOf(cotaNoua)), precision, RoundingMode.HALF_UP));
			tvaNou = tvaNou.setScale(pretCrt.scale(), RoundingMode.HALF_UP);
			
			
			// Example: quantity 2, old 10.00, new 11.50 at 19% gives 20.00 and 23.00, TVA 3.19 and
			// 3.67, difference 3.00.
			BigDecimal dif = valNoua.subtract(valCrt);
			dif = dif.setScale(pretCrt.scale(), RoundingMode.HALF_UP);

			if (codProdusEnabled || codBareEnabled) {
				switch (col) {
				case 0:
					return (row + 1) + "";
				case 1:
					return art.getDenumire();
				case 2:
					return art.getCod();
				case 3:
					return art.getUM();
				case 4:
					return art.getCantitate();
				case 5:
					return pretCrt;
				case 6:
					return valCrt;
				case 7:
					return tvaCrt;
				case 8:
					return pretNou;
				case 9:
					return valNoua;
				case 10:
					return tvaNou;
				case 11:
					return dif;
				case 12:
					return "";
				}

			} else {
				switch (col) {
				case 0:
					return (row + 1) + "";
				case 1:
					return art.getDenumire();
				case 2:
					return art.getUM();
				case 3:
					return art.getCantitate();
				case 4:
					return pretCrt;
				case 5:
					return valCrt;
				case 6:
					return tvaCrt;
				case 7:
					return pretNou;
				case 8:
					return valNoua;
				case 9:
					return tvaNou;
				case 10:
					return dif;
				case 11:
					return "";
				}
			}

			// Columns outside the ranges above return null.
			return null;
		}

		@Override
		public void fireTableChanged(TableModelEvent e) {
			// pmPanel is null during the model's first refresh in the constructor, so the event is
			// forwarded only after it exists.
			if (pmPanel != null) {
				pmPanel.onTableModelChanged(e);
			}
			super.fireTableChanged(e);
		}

	}

	/**
	 * Shows the no-results panel when the list is empty, and also unticks and disables the TVA
	 * checkbox, whose listener then hides the rate controls.
	 */
	public void setHasResults(boolean areResults) {
		if (areResults) {
			noResultsPanel.setVisible(false);
			tablePanel.revalidate();
			modifyTvaCheckBox.setEnabled(true);
		} else {
			noResultsPanel.setPreferredSize(new Dimension(10, 120));
			noResultsPanel.setVisible(true);
			tablePanel.repaint();
			tablePanel.revalidate();
			modifyTvaCheckBox.setSelected(false);
			modifyTvaCheckBox.setEnabled(false);
		}
	}

	private class ArticoleTable extends SBJTable {
		public ArticoleTable(JPanel panel
		) {
			super(panel);
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			// Column 1, the name, uses a multi-line renderer, the last column keeps the base
			// renderer for its button cell, and every other column gets a CellLabel; a new
			// renderer is made on every call.
			if (column == 1) {
				return new MultiLineCellRenderer(this);
			} else if (column == this.getColumnCount() - 1) {
				return super.getCellRenderer(row, column);
			} else {
				return new CellLabel();
			}
		}

		@Override
		public TableCellEditor getCellEditor(int row, int column) {
			if (column == 1) {
				return new MultiLineCellEditor(this);
			} else {
				return super.getCellEditor(row, column);
			}
		}

		@Override
		public void onAfterLoad() {
			SBArticoleTableModel atm = (SBArticoleTableModel) getModel();

			Articol art = articole.get(pmPanel.getRealRow(getSelectedRow()));
			JDialogEditareArticolModificarePret dlg = new JDialogEditareArticolModificarePret(
					JDialogModificarePret.this, art, precision);
			dlg.setVisible(true);
			refreshTotals();
			atm.refreshData();
			articoleTableModel.refreshData();
			setHasResults(!articole.isEmpty());
		}

		@Override
		public void onRowChanged() {
			// With no row selected nothing happens; otherwise the article at the selected row is
			// removed from the list and the color table, and totals, table and locked inputs are
			// updated.
			if (getSelectedRow() == -1)
				return;

			SBArticoleTableModel atm = (SBArticoleTableModel) getModel();

			int row = pmPanel.getRealRow(getSelectedRow());

			Articol art = articole.get(row);
			articole.remove(row);

			try {
				colorSuggester.deleteColor(art.getArticol_id());
			} catch (SQLException e) {
				e.printStackTrace();
			}
			refreshTotals();

			atm.refreshData();

			articoleTableModel.refreshData();
			setHasResults(!articole.isEmpty());
			updateButtonStates();

		}

	}

	/**
	 * Paging panel type used for articoleTable; it adds nothing to ArticolePMJPanel.
	 */
	public class PMJPanelModificarePret extends ArticolePMJPanel {
		public PMJPanelModificarePret() {
			super();
		}

		public PMJPanelModificarePret(SBArticoleTableModel sbtm, SBJTable jt) {
			super(sbtm, jt);
		}
	}

	/**
	 * New price = current + current x percent / 100, rounded to the given decimals. Example: 10.00
	 * at 15.00 gives 10.00 + 1.50 = 11.50; at -10.00 it gives 9.00. Dividing by 100 always
	 * terminates, so the exact divide does not throw.
	 */
	public static BigDecimal computeNewPrice(BigDecimal pretCrt, BigDecimal adaos,
			int precizie) {

		BigDecimal pretNou = pretCrt;
		pretNou = pretNou.add(pretNou.multiply(adaos).divide(BigDecimal.valueOf(100)));
		pretNou = pretNou.setScale(precizie, RoundingMode.HALF_UP);
		return pretNou;

	}

	/**
	 * Inverse of computeNewPrice: the percent that takes pretCrt to pretNou. Example: 10.00 to
	 * 11.50 gives 1150/10 = 115, minus 100 = 15.00. A zero pretCrt makes divide throw
	 * ArithmeticException, so callers skip it for a zero current price.
	 */
	public static BigDecimal computeAdaos(BigDecimal pretCrt, BigDecimal pretNou,
			int precizie) {

		BigDecimal adaos = BigDecimal.ZERO;

		// DECIMAL32 keeps 7 significant digits so results that do not terminate still divide.
		// Example: 3.00 to 1.00 gives 33.33333, minus 100 = -66.66667, rounded to -66.67.
		adaos = pretNou.multiply(BigDecimal.valueOf(100)).divide(pretCrt,
				MathContext.DECIMAL32);
		adaos = adaos.subtract(BigDecimal.valueOf(100));
		adaos = adaos.setScale(precizie, RoundingMode.HALF_UP);
		return adaos;

	}
	
	
    /**
     * Draws rate entries in the combos; when config is_vatcode20_default is "true", a CotaTva with
     * percent 24 is drawn in gray, and every other entry keeps the default look.
     */
    public class CoteListCellRenderer extends DefaultListCellRenderer {
    	@Override
    public Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
        
        Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        
       
       	if (new Config().getValue("is_vatcode20_default").equals("true")) {
			if (value != null && value instanceof CotaTva) {
				if (((CotaTva)value).getProcent() == 24) {
            Color fc = component.getForeground();
		
       	try {
        
        		fc = Color.GRAY;
        	} catch (Exception e) {
        		e.printStackTrace();
        		fc = Color.GRAY;
        	}	
        	
        	component.setForeground(fc);
        	}
        }
        }
        return component;
    }
}




}
