/*
 * Runs a Swing dialog that moves products from one store of tip 1 to another. The user picks a
 * source and a destination store and adds product lines, each checked against stock in the source
 * store. Finalization builds an Aviz from avizArticles and a NIR from articles, then opens both in
 * one ReportGenerator preview. Every added line creates two Articol objects at the same index: the
 * NIR one in articles, priced from the purchase price, and the Aviz one in avizArticles, priced
 * from the marked-up price; deleting, editing and the table all depend on that pairing. The Config
 * key cod_bare_mode_transfer_magazin_magazin is set by the barcode handler and cleared by the
 * product-name handler, and addArticle reads it to decide where focus goes next.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.Client;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Delegat;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Intocmitor;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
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
import norsatro.swingutils.balloons.SBBalloonTip;

public class JDialogTransferMagazinMagazin extends JDialog {
	/**
	 * These help snippets are HTML fragments that the focus and mouse handlers below write into
	 * mainPane's help area. Every focus-lost handler puts helpDefault back, so it shows whenever
	 * no field with its own help has focus. Each fragment carries its own inline font and margin
	 * style, so the help area needs no stylesheet.
	 */
	final static String helpDefault = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza "
			+ "aici informatii ajutatoare despre respectivul camp.<br/>Atentie! La finalizare se va crea un AVIZ prin care ies produsele din gestiunea de tip magazin predatoare si un NIR prin care intra<br/>in gestiunea de tip magazin primitoare.</div>";
	final static String helpQuantityReceived = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea pe care ati receptionat-o fizic din noul produs.</div>";
	final static String helpQuantityDoc = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea conform documentelor insotitoare.</div>";
	final static String helpSourceStore = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea predatoare de tip MAGAZIN din care doriti sa transferati produse.</div>";
	final static String helpDestStore = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea primitoare de tip MAGAZIN in care doriti sa transferati produse.</div>";
	final static String helpAvizSeries = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria Avizului. Atentie, aceasta nu poate fi modificata dupa salvarea documentului.</div>";
	final static String helpNirSeries = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria NIR-ului. Atentie, aceasta nu poate fi modificata dupa salvarea documentului.</div>";
	final static String helpDocuments = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti date despre documentele insotitoare(factura, aviz)</div>";
	final static String helpNirSeriesOptional = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria pentru NIR. Aceasta Nu este obligatorie prin lege, dar exista in program pentru o mai buna evidenta. <br/> Astfel, aveti creata implicit in program seria NIR. Puteti crea alte serii de la 'Configurare -> Emitere Documente -> Serii'.</div>";
	final static String helpDocNumber = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul Documentului. <br/> Este incrementat si completat automat.</div>";
	final static String helpDecimals = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate produsele pe Aviz si pe NIR <br/> Cu cat numarul de zecimale "
			+ "este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. <br/>Recomandat pentru situatii de preturi mici si cantitati mari.</div>";
	final static String helpProductName = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in "
			+ "nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, unitatea de masura si cota TVA ale acestuia.</div>";
	final static String helpNewProductName = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. La finalizarea NIR-ului, noul produs va fi introdus "
			+ "in nomenclatorul de produse! <br/>  </div>";
	final static String helpProductCode = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Optional : Codul produsului. Daca utilizati un sistem de coduri pentru produsele Dvs. </div>";
	final static String helpNewProductUm = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Unitatea de Masura a noului produs.</div>";
	final static String helpNewProductVat = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru noul produs.</div>";
	final static String helpPurchasePrice = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este Fara TVA!</div>";
	final static String helpMarkup = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Adaosul Dvs. Acesta va fi calculat in procente (%). De ex: pentru 20% introduceti 20 </div>";
	final static String helpMarkupValue = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea Adaosului in RON per unitate de masura (per bucata).</div>";
	final static String helpVatValue = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea TVA-ului in RON per unitate de masura (per bucata) pentru pretul noului produs cu tot cu ados.<br/> Calculat astfel : (pret achizitie + adaos)* cota TVA.</div>";
	final static String helpSalePrice = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare cu TVA inclus per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos +TVA).<br/> "
			+ "Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs pretul de raft si nu un adaos anume.   </div>";
	final static String helpDelegateName = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea delegatului.</div>";
	final static String helpDelegateCar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele autoturismului delegatului.</div>";
	final static String helpManager = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>";
	final static String helpMentions = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la aceste documente(NIR si Aviz).</div>";
	final static String helpReceptionCommittee = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele membrilor comisiei de receptie.</div>";
	final static String helpTotalNoVat = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>";
	final static String helpTotalVat = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total  (TVA unitar * cantitate).</div>";
	final static String helpTotal = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total).</div>";
	final static String helpTotalNoVatRow = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>";
	final static String helpProductNameShort = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> "
			+ "Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in "
			+ "nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea si unitatea de masura ale acestuia.</div>";
	final static String helpTotalShort = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>";
	final static String helpPurchasePriceVat = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este cu TVA!</div>";
	final static String helpSalePriceNoVat = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos).<br/> Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs pretul de raft si nu un adaos anume.   </div>";
	/**
	 * Wraps the content pane together with buttonPanel and hosts the help area. It is assigned in
	 * the constructor after initComponents, and every focus and mouse handler writes help HTML
	 * into it through setText.
	 */
	JPMainPane mainPane;
	private javax.swing.JButton addButton;
	private javax.swing.JButton finalizeButton;
	private javax.swing.JComboBox vatCombo;
	private javax.swing.JComboBox decimalsCombo;
	private javax.swing.JComboBox avizSeriesCombo;
	private javax.swing.JComboBox nirSeriesCombo;
	private javax.swing.JFormattedTextField totalNoVatField;
	private javax.swing.JFormattedTextField totalField;
	private javax.swing.JFormattedTextField totalVatField;
	private javax.swing.JLabel quantityReceivedLabel;
	private javax.swing.JLabel committeeLabel;
	private javax.swing.JLabel productCodeLabel;
	private javax.swing.JLabel vatLabel;
	private javax.swing.JLabel dateLabel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JLabel sourceStoreLabel;
	private javax.swing.JLabel destStoreLabel;
	private javax.swing.JLabel mentionsLabel;
	private javax.swing.JLabel avizNumberLabel;
	private javax.swing.JLabel nirNumberLabel;
	private javax.swing.JLabel decimalsLabel;
	private javax.swing.JLabel docQuantityLabel;
	private javax.swing.JLabel salePriceLabel;
	private javax.swing.JLabel avizSeriesLabel;
	private javax.swing.JLabel nirSeriesLabel;
	private javax.swing.JLabel totalNoVatLabel;
	private javax.swing.JLabel grandTotalLabel;
	private javax.swing.JLabel totalVatLabel;
	private javax.swing.JLabel umLabel;
	private javax.swing.JLabel spacerLabel;
	private javax.swing.JLabel carLabel;
	private javax.swing.JLabel managerLabel;
	private javax.swing.JLabel delegateLabel;
	private javax.swing.JPanel tablePanel;
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JPanel datePanel;
	private javax.swing.JPanel avizPanel;
	private javax.swing.JPanel productsInnerPanel;
	private javax.swing.JPanel productFieldsPanel;
	private javax.swing.JPanel totalsPanel;
	private javax.swing.JPanel delegatePanel;
	private javax.swing.JPanel committeePanel;
	private javax.swing.JPanel mentionsInnerPanel;
	private javax.swing.JPanel productsPanel;
	private javax.swing.JPanel nirPanel;
	private javax.swing.JPanel notesPanel;
	private javax.swing.JPanel settingsPanel;
	private javax.swing.JPanel headerPanel;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JScrollPane committeeScroll;
	private javax.swing.JScrollPane mentionsScroll;
	private javax.swing.JTextArea committeeArea;
	private javax.swing.JTextArea mentionsArea;
	private javax.swing.JTable articlesTable;
	private javax.swing.JTextField carField;
	private javax.swing.JTextField docQuantityField;
	private javax.swing.JTextField quantityField;
	private javax.swing.JTextField productCodeField;
	private norsatro.swingutils.autosuggesters.SBACPanel delegateField;
	private norsatro.swingutils.autosuggesters.SBACPanel productField;
	private norsatro.swingutils.autosuggesters.SBACPanel managerField;
	private norsatro.swingutils.autosuggesters.SBACPanel sourceStoreField;
	private norsatro.swingutils.autosuggesters.SBACPanel destStoreField;
	private javax.swing.JTextField avizNumberField;
	private javax.swing.JTextField nirNumberField;
	private javax.swing.JTextField salePriceField;
	private javax.swing.JTextField umField;
	/**
	 * Icon for the finalize button. The path is relative, so it resolves against the directory the
	 * application was started from.
	 */
	Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
	/**
	 * Holds the issue date, which defaults to the moment the dialog is created. loadLookups places
	 * it in datePanel and finalizeDocuments reads it back.
	 */
	SBDatePicker datePicker = new SBDatePicker(new Date());
	/**
	 * Read once from Config when the dialog is built. Only the exact string "true" turns the
	 * option on; any other value leaves it off. With this or useBarcode on, product lookups also
	 * match on the text of productCodeField.
	 */
	boolean useProductCode = new Config().getValue("cod_produs").equals("true");
	/**
	 * Barcode mode shows the code field relabelled for barcodes, makes Enter in it run
	 * onBarcodeKey and adds a code column to the table.
	 */
	boolean useBarcode = new Config().getValue("cod_bare").equals("true");
	/**
	 * Scale applied, always with HALF_UP, to every quantity, price and value in this dialog. It
	 * stays 2 unless decimalsCombo is visible. In that case addArticle, onDecimalsChanged,
	 * onProductFocusLost, onBarcodeKey and finalizeDocuments reload it from the combo as 2, 3 or
	 * 4.
	 */
	protected int decimals = 2;
	boolean variablePrecision = new Config().getValue("precizie").equals("true");
	/**
	 * NIR-side lines, which are also the rows the table shows. avizArticles holds the Aviz-side
	 * line for the same product at the same index, so both lists must always grow and shrink
	 * together.
	 */
	protected ArrayList<Articol> articles = new ArrayList<Articol>();
	protected ArrayList<Articol> avizArticles = new ArrayList<Articol>();
	/**
	 * Running totals of the NIR side. addArticle adds each new line to them and recalculateTotals
	 * rebuilds them from articles. BigDecimal.valueOf(0, 2) starts each one at 0.00 with scale 2.
	 */
	protected BigDecimal totalNoVat = BigDecimal.valueOf(0, 2);
	protected BigDecimal totalVat = BigDecimal.valueOf(0, 2);
	protected BigDecimal total = BigDecimal.valueOf(0, 2);
	/**
	 * Running totals of the Aviz side, fed by avizArticles and passed to the Aviz constructor on
	 * finalization. No totals field displays them.
	 */
	protected BigDecimal avizTotalNoVat = BigDecimal.valueOf(0, 2);
	protected BigDecimal avizTotalVat = BigDecimal.valueOf(0, 2);
	protected BigDecimal avizTotal = BigDecimal.valueOf(0, 2);
	/**
	 * Country and currency codes passed to every Articol built for a VAT payer.
	 */
	private String countryCode = "RO";
	private String currencyCode = "RON";
	/**
	 * Print layout variant handed to the Aviz constructor.
	 */
	int printVariant = 3;
	/**
	 * Tip shown when a reverse-charge VAT rate is chosen. It is kept here so that onVatFocusLost
	 * can hide it.
	 */
	private SBBalloonTip balloonTip = null;
	/**
	 * Placeholder shown in tablePanel while no line has been added; setHasResults switches it on
	 * and off.
	 */
	JPanelNoResults noResultsPanel = new JPanelNoResults();

	/**
	 * Creates new form JDialogTransferMagazinMagazin
	 */
	public JDialogTransferMagazinMagazin(java.awt.Frame parent, boolean modal) {
		super(parent, modal);
		// The placeholder is configured here but added to tablePanel only after initComponents,
		// because tablePanel does not exist yet at this point.
		noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
		noResultsPanel.setPreferredSize(new Dimension(10, 70));
		noResultsPanel.setIcon(null);
		setResizable(false);
		// The preferred size follows the screen. Up to 1024 pixels wide the dialog takes the full
		// width, above 1600 it is fixed at 1500, and in between it takes 90 percent; the height is
		// always 95 percent. Example: a 1280x1024 screen gives 1152x972, since 1024 * 95 / 100 is
		// 972 in integer arithmetic.
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (dim.width <= 1024) {
			setPreferredSize(new Dimension(100 * dim.width / 100, dim.height * 95 / 100));
		} else if (dim.width > 1600) {
			setPreferredSize(new Dimension(1500, dim.height * 95 / 100));
		} else {
			setPreferredSize(new Dimension(90 * dim.width / 100, dim.height * 95 / 100));
		}
		setResizable(true);
		// Builds every component. All later steps here, and every handler, assume these fields
		// exist. initComponents creates productField as an SBACPanelProduse, which is what makes
		// the cast on the next line valid.
		initComponents();
		((SBACPanelProduse) productField).setHideIfZero(true);
		noResultsPanel.setBorder(BorderFactory.createTitledBorder(""));
		tablePanel.add(noResultsPanel);
		// The list starts empty, so the placeholder is shown.
		setHasResults(false);
		// The decimals selector is hidden when Versiuni allows PRECIZIE_VARIABILA or when the
		// precizie setting is not "true". While it is hidden, decimals keeps its default of 2,
		// because every reader checks isVisible first.
		if (Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || variablePrecision == false) {
			decimalsLabel.setVisible(false);
			decimalsCombo.setVisible(false);
		}
		if (!useProductCode) {
			productCodeLabel.setVisible(false);
			productCodeField.setVisible(false);
		}
		// Barcode mode overrides the product code setting: even when cod_produs is off, the field
		// is shown again, enabled and given the barcode label.
		if (useBarcode) {
			productCodeLabel.setVisible(true);
			productCodeField.setVisible(true);
			productCodeField.setEnabled(true);
			productCodeLabel.setText("Cod de bare");
		}
		JPanel main = (JPanel) getContentPane();
		// Swaps the plain content pane for a JPMainPane, which places the existing content next to
		// a help area and buttonPanel. On a 1024x768 screen the help area gets a fixed, smaller
		// size.
		mainPane = new JPMainPane(main, buttonPanel);
		if (dim.width == 1024 && dim.height == 768) {
			mainPane.setHelpSize(new Dimension(490, 100));
		}
		mainPane.stretchHelpPane();
		setContentPane(mainPane);
		setLocationRelativeTo(parent);
		// If loading the lookups fails, an error dialog is shown but the dialog is still built.
		// The combos that would have been filled stay empty, and finalizeDocuments then stops at
		// the series check.
		try {
			loadLookups();
		} catch (Exception ex) {
			new JDialogError(parent, ex).setVisible(true);
		}
		// Selecting the whole text on focus lets a typed value replace the previous one instead of
		// being added to it.
		Common.installSelectAllOnFocus(productCodeField);
		Common.installSelectAllOnFocus(quantityField);
		Common.installSelectAllOnFocus(docQuantityField);
		Common.installSelectAllOnFocus(salePriceField);
	}

	/**
	 * Fills the widgets that depend on stored data: VAT rates, the table model with its
	 * edit/delete column, the date picker, and both document series with their next numbers. Runs
	 * once from the constructor, after initComponents.
	 */
	private void loadLookups() throws Exception {
		// A VAT payer keeps all three totals, right-aligned at 0.00. For a non-payer the VAT combo
		// and the net and VAT totals are removed from their panels, leaving only the grand total
		// and a sale price label without the VAT mention. The removed widgets still exist, so
		// later setText calls on them still work; the results are just not displayed.
		if (Common.isPlatitorTva()) {
			CotaTva[] cote = Common.getCoteTva();
			vatCombo.setModel(new DefaultComboBoxModel<CotaTva>(cote));
			totalField.setText("0.00");
			totalField.setHorizontalAlignment(JTextField.RIGHT);
			totalNoVatField.setText("0.00");
			totalNoVatField.setHorizontalAlignment(JTextField.RIGHT);
			totalVatField.setText("0.00");
			totalVatField.setHorizontalAlignment(JTextField.RIGHT);
		} else {
			productFieldsPanel.remove(vatCombo);
			productFieldsPanel.remove(vatLabel);
			totalsPanel.remove(totalNoVatField);
			totalsPanel.remove(totalVatField);
			totalsPanel.remove(totalNoVatLabel);
			totalsPanel.remove(totalVatLabel);
			totalField.setText("0.00");
			salePriceLabel.setText("Pret vanzare");
			totalField.setHorizontalAlignment(JTextField.RIGHT);
		}
		// The model must be set before the EditDeleteButtonCell is attached, because that cell is
		// bound to the last column index, and that index depends on the column names the model
		// chose.
		articlesTable.setModel(new ArticoleTableModel());
		new norsatro.swingutils.EditDeleteButtonCell((SBJTable) articlesTable, articlesTable.getColumnCount() - 1, 1);
		datePanel.add(datePicker);
		// VAT rates are loaded here for payers and non-payers alike, so vatCombo always holds a
		// model even after it was removed from its panel.
		CotaTva[] cote = Common.getCoteTva();
		vatCombo.setModel(new DefaultComboBoxModel<CotaTva>(cote));

		// 'n' asks for NIR series and 'a' for Aviz series. A new DefaultComboBoxModel with items
		// selects its first item, so index 0 is read, and Common.getNrFactura supplies that
		// series' next number. Without any series the number field is left empty and
		// finalizeDocuments stops at its series check.
		Serie[] seriiNir = Common.getSeries('n');
		nirSeriesCombo.setModel(new DefaultComboBoxModel<Serie>(seriiNir));
		if (nirSeriesCombo.getItemCount() > 0) {
			int index = nirSeriesCombo.getSelectedIndex();
			int serie_id = seriiNir[index].getSerieId();
			String no = Common.getNrFactura(serie_id);
			nirNumberField.setText(no);
		} else {
			nirNumberField.setText("");
		}
		Serie[] seriiAviz = Common.getSeries('a');
		avizSeriesCombo.setModel(new DefaultComboBoxModel<Serie>(seriiAviz));
		if (avizSeriesCombo.getItemCount() > 0) {
			int index = avizSeriesCombo.getSelectedIndex();
			int serie_id = seriiAviz[index].getSerieId();
			String no = Common.getNrFactura(serie_id);
			avizNumberField.setText(no);
		} else {
			avizNumberField.setText("");
		}
	}

	/**
	 * Shows the placeholder only while there are no lines. revalidate makes tablePanel lay itself
	 * out again after the visibility change.
	 */
	public void setHasResults(boolean areResults) {
		if (areResults) {
			noResultsPanel.setVisible(false);
			tablePanel.revalidate();
		} else {
			noResultsPanel.setPreferredSize(new Dimension(10, 55));
			noResultsPanel.setVisible(true);
			tablePanel.repaint();
			tablePanel.revalidate();
		}
	}

	/**
	 * Called by ArticoleTable.onRowChanged from the delete column. The same index is removed from
	 * both lists so the NIR and Aviz lines stay paired. The model is refreshed only after both
	 * removals, so both calls read the same selected row. Totals are then rebuilt from the
	 * remaining lines rather than reduced by the removed ones.
	 */
	public void removeSelectedArticle() {
		ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
		// With no row selected there is nothing to delete.
		if (articlesTable.getSelectedRow() == -1) {
			return;
		}
		articles.remove(articlesTable.getSelectedRow());
		avizArticles.remove(articlesTable.getSelectedRow());
		atm.refreshData();
		recalculateTotals();
	}

	/**
	 * Called by ArticoleTable.onAfterLoad with the selected row. Opens JDialogEditareArticolNir on
	 * the NIR line. It then recomputes that line's value and VAT and copies the edited fields onto
	 * the paired Aviz line, then recalculates both sets of totals.
	 */
	public void editArticleRow(int index) {
		BigDecimal valoareFaraTvaAviz = BigDecimal.ZERO;
		BigDecimal valoareTvaAviz = BigDecimal.ZERO;
		BigDecimal valoareAviz = BigDecimal.ZERO;
		BigDecimal valoareFaraTva = BigDecimal.ZERO;
		BigDecimal valoareTva = BigDecimal.ZERO;
		BigDecimal valoare = BigDecimal.ZERO;
		// The warning is only shown; the edit goes on even without a destination store.
		if (destStoreField.getText().isEmpty()) {
			Messages.showError(this,
					"Trebuie sa introduceti gestiunea de tip magazin in care doriti\n"
							+ "sa transferati produsul pentru a-l putea modifica!",
					"Atentie!");
		}
		ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
		Articol art = articles.get(index);
		Articol artAviz = avizArticles.get(index);
		// The source store name is placed on the article for the edit dialog and cleared again
		// afterwards, while the destination name stays set. The recalculation below reads art once
		// setVisible has returned.
		String denGestiune = destStoreField.getText();
		art.setGestiunePredatoare(sourceStoreField.getText());
		new JDialogEditareArticolNir(this, art, decimals, true).setVisible(true);
		art.setGestiunePrimitoare(denGestiune);
		art.setGestiunePredatoare(null);
		// The gross line value is sale price times quantity, computed with 10 significant digits
		// and then rescaled. Example: sale price 119.00 and quantity 3 give 357.00.
		valoare = art.getPretCuAdaos().multiply(art.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
		valoare = valoare.setScale(decimals, RoundingMode.HALF_UP);
		// VAT is computed per unit on getPret plus the markup value, then multiplied by the
		// quantity. Example: 80.00 plus 20.00 gives 100.00. At rate 19 that is 100.00 * 19 / 100 =
		// 19.00 per unit, and times 3 it is 57.00.
		BigDecimal pret = art.getPret().add(art.getAdaosValoric(), MathContext.DECIMAL32);
		pret = pret.setScale(decimals, RoundingMode.HALF_UP);
		valoareTva = pret.multiply(BigDecimal.valueOf(art.getCota_tva()))
				.divide(BigDecimal.valueOf(100), new MathContext(10, RoundingMode.HALF_UP));
		valoareTva = valoareTva.multiply(art.getCantitate(), MathContext.DECIMAL32);
		valoareTva = valoareTva.setScale(decimals, RoundingMode.HALF_UP);
		art.setValoareTva(valoareTva);
		art.setValoare(valoare);
		// Any price change recorded by the edit moves to the Aviz line and is cleared from the NIR
		// line, so afterwards only the Aviz side carries it.
		artAviz.setModificarePret(art.getModificarePret());
		art.setModificarePret(null);
		// The edited fields are copied one by one, so the Aviz line matches the NIR line in name,
		// unit, both quantities, VAT, unit price and markup.
		artAviz.setDenumire(art.getDenumire());
		artAviz.setUM(art.getUM());
		artAviz.setCantitateConfDoc(art.getCantitateConfDoc());
		artAviz.setCantitate(art.getCantitate());
		artAviz.setValoareTva(art.getValoareTva());
		artAviz.setPret_unitar(art.getPret_unitar());
		artAviz.setAdaosProcent(art.getAdaosProcent());
		artAviz.setPretCuAdaos(art.getPretCuAdaos());
		artAviz.setAdaosValoric(art.getAdaosValoric());
		// The Aviz line's price becomes the NIR line's getPret plus the markup value, at the
		// current scale.
		BigDecimal pr = art.getPret().add(artAviz.getAdaosValoric(), MathContext.DECIMAL32);
		pr = pr.setScale(decimals, RoundingMode.HALF_UP);
		artAviz.setPret(pr);
		// The Aviz gross uses the same formula as the NIR line, and its net is gross minus VAT.
		// With the figures above, the net is 357.00 - 57.00 = 300.00.
		valoareAviz = artAviz.getPretCuAdaos().multiply(artAviz.getCantitate(),
				new MathContext(10, RoundingMode.HALF_UP));
		valoareAviz = valoareAviz.setScale(decimals, RoundingMode.HALF_UP);
		valoareTvaAviz = pr.multiply(BigDecimal.valueOf(artAviz.getCota_tva()))
				.divide(BigDecimal.valueOf(100), new MathContext(10, RoundingMode.HALF_UP));
		valoareTvaAviz = valoareTvaAviz.multiply(artAviz.getCantitate(), MathContext.DECIMAL32);
		valoareTvaAviz = valoareTvaAviz.setScale(decimals, RoundingMode.HALF_UP);
		valoareFaraTvaAviz = valoareAviz.subtract(valoareTvaAviz);
		valoareFaraTvaAviz = valoareFaraTvaAviz.setScale(decimals, RoundingMode.HALF_UP);
		artAviz.setValoare(valoareFaraTvaAviz);
		artAviz.setValoareTva(valoareTvaAviz);
		// Totals are rebuilt from both lists before the table is refreshed to show the edited
		// values.
		recalculateTotals();
		atm.refreshData();
		setHasResults(!articles.isEmpty());
	}

	/**
	 * Rebuilds all six totals from the two lists. With VAT, the gross comes from sale price *
	 * quantity and the net is gross minus the summed VAT; without VAT, the AVIZ gross and net are
	 * both accumulated from each line's stored value.
	 */
	public void recalculateTotals() {
		// All six totals restart from zero, so repeated calls give the same result.
		total = BigDecimal.ZERO;
		totalNoVat = BigDecimal.ZERO;
		totalVat = BigDecimal.ZERO;
		avizTotal = BigDecimal.ZERO;
		avizTotalNoVat = BigDecimal.ZERO;
		avizTotalVat = BigDecimal.ZERO;
		for (Articol art : articles) {
			if (Common.isPlatitorTva()) {
				// Example for a VAT payer: lines with gross/VAT of 357.00/57.00 and 119.00/19.00
				// give a gross of 476.00, VAT of 76.00 and a net of 400.00. The net is reassigned
				// on every pass from the running sums, so only its last value counts.
				total = total.add(art.getPretCuAdaos().multiply(art.getCantitate(), MathContext.DECIMAL32));
				totalVat = totalVat.add(art.getValoareTva());
				totalNoVat = total.subtract(totalVat);
			} else {
				// Without VAT the NIR VAT and net totals stay at zero.
				total = total.add(art.getValoare());
			}
		}
		for (Articol art : avizArticles) {
			if (Common.isPlatitorTva()) {
				avizTotal = avizTotal.add(art.getPretCuAdaos().multiply(art.getCantitate(), MathContext.DECIMAL32));
				avizTotalVat = avizTotalVat.add(art.getValoareTva());
				avizTotalNoVat = avizTotal.subtract(avizTotalVat);
			} else {
				avizTotal = avizTotal.add(art.getValoare());
				avizTotalNoVat = avizTotalNoVat.add(art.getValoare());
			}
		}
		// Rounding happens once, after all lines are summed, not on each line's contribution.
		avizTotal = avizTotal.setScale(decimals, RoundingMode.HALF_UP);
		avizTotalNoVat = avizTotalNoVat.setScale(decimals, RoundingMode.HALF_UP);
		avizTotalVat = avizTotalVat.setScale(decimals, RoundingMode.HALF_UP);
		total = total.setScale(decimals, RoundingMode.HALF_UP);
		totalNoVat = totalNoVat.setScale(decimals, RoundingMode.HALF_UP);
		totalVat = totalVat.setScale(decimals, RoundingMode.HALF_UP);
		// Only the NIR-side totals are shown; the Aviz totals are kept for finalizeDocuments.
		totalField.setText(total.toString());
		totalNoVatField.setText(totalNoVat.toString());
		totalVatField.setText(totalVat.toString());
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		// Every component is created before any is configured, so the listeners and layout code
		// below can refer to any field.
		contentPanel = new javax.swing.JPanel();
		headerPanel = new javax.swing.JPanel();
		avizPanel = new javax.swing.JPanel();
		sourceStoreLabel = new javax.swing.JLabel();
		// SBACPanel suggests names from the denumire column of gestiuni, with gestiune_id as the
		// id. The source list filters with tip==1, excludes gestiune_id 1 and lists the newest
		// rows first. The destination list below filters only on tip==1.
		sourceStoreField = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and gestiune_id!=1 and tip==1 order by rowid desc ");
		avizSeriesLabel = new javax.swing.JLabel();
		avizSeriesCombo = new javax.swing.JComboBox<Serie>();
		avizNumberLabel = new javax.swing.JLabel();
		avizNumberField = new javax.swing.JTextField();
		nirPanel = new javax.swing.JPanel();
		nirSeriesLabel = new javax.swing.JLabel();
		nirNumberField = new javax.swing.JTextField();
		nirNumberLabel = new javax.swing.JLabel();
		nirSeriesCombo = new javax.swing.JComboBox<Serie>();
		destStoreLabel = new javax.swing.JLabel();
		destStoreField = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip==1");
		settingsPanel = new javax.swing.JPanel();
		decimalsCombo = new javax.swing.JComboBox();
		datePanel = new javax.swing.JPanel();
		decimalsLabel = new javax.swing.JLabel();
		dateLabel = new javax.swing.JLabel();
		spacerLabel = new javax.swing.JLabel();
		productsPanel = new javax.swing.JPanel();
		productsInnerPanel = new javax.swing.JPanel();
		productFieldsPanel = new javax.swing.JPanel();
		nameLabel = new javax.swing.JLabel();
		umLabel = new javax.swing.JLabel();
		// The unit field suggests values from the um column of articole. It starts disabled, so
		// the unit is filled in by the product and barcode lookups.
		umField = new SBAutoSuggesterJTextField("articole", "um", true);
		quantityReceivedLabel = new javax.swing.JLabel();
		quantityField = new javax.swing.JTextField();
		addButton = new javax.swing.JButton();
		// Product suggestions use the same store filter as the source list. onSourceStoreFocusLost
		// narrows them further with setGestiuneId.
		productField = new SBACPanelProduse(" and g.gestiune_id!=1 and g.tip==1");
		vatCombo = new javax.swing.JComboBox<CotaTva>();
		vatLabel = new javax.swing.JLabel();
		salePriceLabel = new javax.swing.JLabel();
		salePriceField = new javax.swing.JFormattedTextField();
		productCodeLabel = new javax.swing.JLabel();
		productCodeField = new javax.swing.JTextField();
		docQuantityField = new javax.swing.JTextField();
		docQuantityLabel = new javax.swing.JLabel();
		totalsPanel = new javax.swing.JPanel();
		totalNoVatLabel = new javax.swing.JLabel();
		totalNoVatField = new javax.swing.JFormattedTextField();
		totalVatField = new javax.swing.JFormattedTextField();
		totalField = new javax.swing.JFormattedTextField();
		totalVatLabel = new javax.swing.JLabel();
		grandTotalLabel = new javax.swing.JLabel();
		tablePanel = new javax.swing.JPanel();
		// ArticoleTable receives tablePanel as its container; the constructor later adds the
		// placeholder to the same panel.
		articlesTable = new ArticoleTable(tablePanel);
		notesPanel = new javax.swing.JPanel();
		mentionsInnerPanel = new javax.swing.JPanel();
		mentionsLabel = new javax.swing.JLabel();
		mentionsScroll = new javax.swing.JScrollPane();
		// The mentions area suggests earlier mentiuni values from tranzactii.
		mentionsArea = new SBAutoSuggesterJTextArea("tranzactii", "mentiuni", "tranzactie_id", true, false);
		Common.enableTabNavigation(mentionsArea);
		delegatePanel = new javax.swing.JPanel();
		delegateField = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "delegat", "tranzactie_id", true, " "));
		managerLabel = new javax.swing.JLabel();
		carLabel = new javax.swing.JLabel();
		carField = new javax.swing.JTextField();
		delegateLabel = new javax.swing.JLabel();
		// Manager suggestions leave out stored gestionar values that contain the text ~##~.
		managerField = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id", true,
				" AND gestionar NOT LIKE '%~##~%'"));
		committeePanel = new javax.swing.JPanel();
		committeeScroll = new javax.swing.JScrollPane();
		committeeArea = new javax.swing.JTextArea();
		Common.enableTabNavigation(committeeArea);
		committeeLabel = new javax.swing.JLabel();
		buttonPanel = new javax.swing.JPanel();
		finalizeButton = new javax.swing.JButton();

		// Closing only disposes the dialog, and the lines held in articles and avizArticles are
		// discarded with it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Transfer Magazin Magazin");
		getContentPane().setLayout(new java.awt.GridBagLayout());

		contentPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Transfer"));
		contentPanel.setLayout(new java.awt.GridBagLayout());

		headerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		headerPanel.setLayout(new java.awt.GridLayout(1, 0));

		avizPanel.setLayout(new java.awt.GridBagLayout());

		// HTML lets the label wrap onto two lines.
		sourceStoreLabel.setText("<html>Gestiune magazin<br>predatoare</html>\n");
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		avizPanel.add(sourceStoreLabel, gridBagConstraints);

		sourceStoreField.setFocusable(false);
		sourceStoreField.setPreferredSize(new java.awt.Dimension(200, 20));
		sourceStoreField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onSourceStoreFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onSourceStoreFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
		avizPanel.add(sourceStoreField, gridBagConstraints);

		avizSeriesLabel.setText("Serie Aviz");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		avizPanel.add(avizSeriesLabel, gridBagConstraints);

		avizSeriesCombo.setPreferredSize(new java.awt.Dimension(200, 20));
		// Choosing another Aviz series reloads the next number for that series.
		avizSeriesCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onAvizSeriesChanged(evt);
			}
		});
		avizSeriesCombo.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onAvizSeriesFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onAvizSeriesFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
		avizPanel.add(avizSeriesCombo, gridBagConstraints);

		avizNumberLabel.setText("Numar Aviz");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		avizPanel.add(avizNumberLabel, gridBagConstraints);

		// Document numbers are disabled, so they only change through the series combos.
		avizNumberField.setToolTipText("Nu puteti modifica aceasta valoare!");
		avizNumberField.setEnabled(false);
		avizNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
		avizPanel.add(avizNumberField, gridBagConstraints);

		headerPanel.add(avizPanel);

		nirPanel.setLayout(new java.awt.GridBagLayout());

		nirSeriesLabel.setText("Serie NIR            ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		nirPanel.add(nirSeriesLabel, gridBagConstraints);

		nirNumberField.setToolTipText("Nu puteti modifica aceasta valoare!");
		nirNumberField.setEnabled(false);
		nirNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
		nirPanel.add(nirNumberField, gridBagConstraints);

		nirNumberLabel.setText("Numar NIR         ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		nirPanel.add(nirNumberLabel, gridBagConstraints);

		nirSeriesCombo.setPreferredSize(new java.awt.Dimension(200, 20));
		nirSeriesCombo.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onNirSeriesChanged(evt);
			}
		});
		nirSeriesCombo.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onNirSeriesFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onNirSeriesFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
		nirPanel.add(nirSeriesCombo, gridBagConstraints);

		destStoreLabel.setText("<html>Gestiune magazin<br>primitoare</html>\n");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		nirPanel.add(destStoreLabel, gridBagConstraints);

		destStoreField.setFocusable(false);
		destStoreField.setPreferredSize(new java.awt.Dimension(200, 20));
		destStoreField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onDestStoreFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onDestStoreFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
		nirPanel.add(destStoreField, gridBagConstraints);

		headerPanel.add(nirPanel);

		settingsPanel.setMinimumSize(new java.awt.Dimension(0, 52));
		settingsPanel.setLayout(new java.awt.GridBagLayout());

		// The decimal choices are 2, 3 and 4. The first one is selected at the start, which
		// matches the default value of decimals.
		decimalsCombo.setModel(
				new javax.swing.DefaultComboBoxModel(new String[] { "2", "3", "4" }));
		decimalsCombo.setMinimumSize(new java.awt.Dimension(200, 20));
		decimalsCombo.setPreferredSize(new java.awt.Dimension(200, 20));
		// An ItemListener fires for both the deselected and the selected item on each change.
		// onDecimalsChanged acts only on the SELECTED event.
		decimalsCombo.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onDecimalsChanged(evt);
			}
		});
		decimalsCombo.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onDecimalsFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onDecimalsFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		settingsPanel.add(decimalsCombo, gridBagConstraints);

		datePanel.setMaximumSize(new java.awt.Dimension(200, 20));
		datePanel.setMinimumSize(new java.awt.Dimension(180, 20));
		datePanel.setPreferredSize(new java.awt.Dimension(200, 20));
		datePanel.setLayout(new javax.swing.BoxLayout(datePanel, javax.swing.BoxLayout.Y_AXIS));
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		settingsPanel.add(datePanel, gridBagConstraints);

		decimalsLabel.setText("Nr zecimale  ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		settingsPanel.add(decimalsLabel, gridBagConstraints);

		dateLabel.setText("Data            ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		settingsPanel.add(dateLabel, gridBagConstraints);

		spacerLabel.setText(" ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
		settingsPanel.add(spacerLabel, gridBagConstraints);

		headerPanel.add(settingsPanel);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		contentPanel.add(headerPanel, gridBagConstraints);

		productsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Produse "));
		productsPanel.setLayout(new java.awt.GridBagLayout());

		productsInnerPanel.setLayout(new javax.swing.BoxLayout(productsInnerPanel,
				javax.swing.BoxLayout.LINE_AXIS));

		productFieldsPanel.setFocusable(false);
		productFieldsPanel.setLayout(new java.awt.GridBagLayout());

		// Product entry row: labels are on grid row 0 and inputs on row 1. The columns are 0 name,
		// 1 code, 2 unit, 3 received quantity, 4 document quantity, 5 VAT rate, 6 sale price and 7
		// the add button.
		nameLabel.setText("Denumire");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 1);
		productFieldsPanel.add(nameLabel, gridBagConstraints);

		umLabel.setText("U.M.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 12, 0, 6);
		productFieldsPanel.add(umLabel, gridBagConstraints);

		umField.setEnabled(false);
		umField.setPreferredSize(new java.awt.Dimension(90, 20));
		umField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onUmFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onUmFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 11, 0, 6);
		productFieldsPanel.add(umField, gridBagConstraints);

		quantityReceivedLabel.setText("Cant. receptionata");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 9, 0, 0);
		productFieldsPanel.add(quantityReceivedLabel, gridBagConstraints);

		quantityField.setName("tfCantitate");
		quantityField.setPreferredSize(new java.awt.Dimension(90, 20));
		// Pressing Enter in the quantity field does nothing; leaving the field copies its value
		// into the document quantity.
		quantityField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onQuantityAction(evt);
			}
		});
		quantityField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onQuantityFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onQuantityFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(quantityField, gridBagConstraints);

		addButton.setMnemonic('a');
		addButton.setText("Adauga");
		addButton.setName("bAdauga");
		addButton.setPreferredSize(new java.awt.Dimension(100, 23));
		addButton.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif"));
		// The add button runs addArticle, which validates the entry row and appends a line to both
		// lists.
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addArticle(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(addButton, gridBagConstraints);

		productField.setMaximumPopupSize(new java.awt.Dimension(600, 600));
		productField.setMinimumPopupSize(new java.awt.Dimension(100, 50));
		productField.setPreferredSize(new java.awt.Dimension(50, 20));
		productField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onProductFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onProductFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		// productField is the only input with horizontal weight and fill, so it takes the row's
		// spare width.
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 2);
		productFieldsPanel.add(productField, gridBagConstraints);

		vatCombo.setOpaque(false);
		vatCombo.setPreferredSize(new java.awt.Dimension(90, 20));
		vatCombo.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				onVatChanged(evt);
			}
		});
		vatCombo.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onVatFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onVatFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(vatCombo, gridBagConstraints);

		vatLabel.setText("Cota TVA");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(vatLabel, gridBagConstraints);

		salePriceLabel.setText("Pret vanzare (cu TVA)");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(salePriceLabel, gridBagConstraints);

		salePriceField.setName("tfPretVanzare");
		salePriceField.setPreferredSize(new java.awt.Dimension(90, 20));
		salePriceField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onSalePriceAction(evt);
			}
		});
		salePriceField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onSalePriceFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onSalePriceFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(salePriceField, gridBagConstraints);

		productCodeLabel.setText("Cod produs");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(productCodeLabel, gridBagConstraints);

		productCodeField.setEnabled(false);
		productCodeField.setPreferredSize(new java.awt.Dimension(100, 20));
		productCodeField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onProductCodeFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onProductCodeFocusLost(evt);
			}
		});
		// Key presses in the code field go to onBarcodeKey, which acts only on Enter in barcode
		// mode.
		productCodeField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				onBarcodeKey(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 3);
		productFieldsPanel.add(productCodeField, gridBagConstraints);

		docQuantityField.setPreferredSize(new java.awt.Dimension(90, 20));
		// Pressing Enter in the document quantity moves focus to the add button, the next step in
		// entering a line.
		docQuantityField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onDocQuantityAction(evt);
			}
		});
		docQuantityField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onDocQuantityFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onDocQuantityFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(docQuantityField, gridBagConstraints);

		docQuantityLabel.setText("Cant. conform doc.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
		productFieldsPanel.add(docQuantityLabel, gridBagConstraints);

		productsInnerPanel.add(productFieldsPanel);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productsPanel.add(productsInnerPanel, gridBagConstraints);

		totalsPanel.setLayout(new java.awt.GridBagLayout());

		totalNoVatLabel.setText("Total fara TVA");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(totalNoVatLabel, gridBagConstraints);

		// The totals are read-only and show help on hover and on focus. They change only through
		// addArticle, recalculateTotals and onDecimalsChanged.
		totalNoVatField.setEditable(false);
		totalNoVatField.setPreferredSize(new java.awt.Dimension(86, 20));
		totalNoVatField.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				onTotalNoVatEnter(evt);
			}

			public void mouseExited(java.awt.event.MouseEvent evt) {
				onTotalNoVatExit(evt);
			}
		});
		totalNoVatField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onTotalNoVatFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onTotalNoVatFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(totalNoVatField, gridBagConstraints);

		totalVatField.setEditable(false);
		totalVatField.setPreferredSize(new java.awt.Dimension(86, 20));
		totalVatField.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				onTotalVatEnter(evt);
			}

			public void mouseExited(java.awt.event.MouseEvent evt) {
				onTotalVatExit(evt);
			}
		});
		totalVatField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onTotalVatFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onTotalVatFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(totalVatField, gridBagConstraints);

		totalField.setEditable(false);
		totalField.setPreferredSize(new java.awt.Dimension(86, 20));
		totalField.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseEntered(java.awt.event.MouseEvent evt) {
				onTotalEnter(evt);
			}

			public void mouseExited(java.awt.event.MouseEvent evt) {
				onTotalExit(evt);
			}
		});
		totalField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onTotalFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onTotalFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(totalField, gridBagConstraints);

		totalVatLabel.setText("Total TVA");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(totalVatLabel, gridBagConstraints);

		grandTotalLabel.setText("TOTAL GENERAL");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
		totalsPanel.add(grandTotalLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 5);
		productsPanel.add(totalsPanel, gridBagConstraints);

		tablePanel.setToolTipText("");
		tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.Y_AXIS));

		articlesTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
		tablePanel.add(articlesTable);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		productsPanel.add(tablePanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		contentPanel.add(productsPanel, gridBagConstraints);

		notesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		notesPanel.setLayout(new java.awt.GridLayout(1, 0));

		mentionsInnerPanel.setLayout(new java.awt.GridBagLayout());

		mentionsLabel.setText("Mentiuni          ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(5, 2, 0, 0);
		mentionsInnerPanel.add(mentionsLabel, gridBagConstraints);

		mentionsScroll.setHorizontalScrollBarPolicy(
				javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		mentionsScroll.setPreferredSize(new java.awt.Dimension(200, 60));

		mentionsArea.setRows(3);
		// Default mentions text. The user can edit it, and finalization passes it to both the Aviz
		// and the NIR.
		mentionsArea.setText("In baza transferului de produse dintr-o gestiune de tip magazin in alta gestiune de tip magazin\n");
		mentionsArea.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onMentionsFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onMentionsFocusLost(evt);
			}
		});
		mentionsScroll.setViewportView(mentionsArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		mentionsInnerPanel.add(mentionsScroll, gridBagConstraints);

		notesPanel.add(mentionsInnerPanel);

		delegatePanel.setLayout(new java.awt.GridBagLayout());

		delegateField.setPreferredSize(new java.awt.Dimension(200, 20));
		delegateField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onDelegateFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onDelegateFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 2);
		delegatePanel.add(delegateField, gridBagConstraints);

		managerLabel.setText("Gestionar         ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
		delegatePanel.add(managerLabel, gridBagConstraints);

		carLabel.setText("Auto       ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
		delegatePanel.add(carLabel, gridBagConstraints);

		carField.setMinimumSize(new java.awt.Dimension(110, 20));
		carField.setPreferredSize(new java.awt.Dimension(200, 20));
		carField.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				onCarAction(evt);
			}
		});
		carField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onCarFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onCarFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 2);
		delegatePanel.add(carField, gridBagConstraints);

		delegateLabel.setText("Delegat  ");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 4, 0, 0);
		delegatePanel.add(delegateLabel, gridBagConstraints);

		managerField.setPreferredSize(new java.awt.Dimension(200, 20));
		managerField.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onManagerFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onManagerFocusLost(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 2, 2);
		delegatePanel.add(managerField, gridBagConstraints);

		notesPanel.add(delegatePanel);

		committeePanel.setLayout(new java.awt.GridBagLayout());

		committeeScroll.setHorizontalScrollBarPolicy(
				javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		committeeScroll.setPreferredSize(new java.awt.Dimension(200, 60));

		committeeArea.setRows(3);
		committeeArea.setPreferredSize(new java.awt.Dimension(200, 48));
		committeeArea.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(java.awt.event.FocusEvent evt) {
				onCommitteeFocus(evt);
			}

			public void focusLost(java.awt.event.FocusEvent evt) {
				onCommitteeFocusLost(evt);
			}
		});
		committeeScroll.setViewportView(committeeArea);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		committeePanel.add(committeeScroll, gridBagConstraints);

		committeeLabel.setText("Comisie receptie");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		committeePanel.add(committeeLabel, gridBagConstraints);

		notesPanel.add(committeePanel);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		contentPanel.add(notesPanel, gridBagConstraints);

		buttonPanel.setLayout(new java.awt.GridBagLayout());

		// The button runs finalizeDocuments; it is placed in buttonPanel, which the constructor
		// hands to JPMainPane.
		finalizeButton.setText("Spre Finalizare");
		finalizeButton.setName("bSpreFinalizareNIR");
		finalizeButton.setIcon(nextIcon);
		finalizeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				finalizeDocuments(evt);
			}
		});
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		buttonPanel.add(finalizeButton, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.25;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		contentPanel.add(buttonPanel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.25;
		gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
		getContentPane().add(contentPanel, gridBagConstraints);

		// pack sizes the dialog from the preferred size set in the constructor.
		pack();
	}

	private void onSourceStoreFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpSourceStore);
	}

	/**
	 * Keeps the product suggester in step with the chosen source store. A suggestion picked from
	 * the list gives its id directly, typed text is looked up by name, and an emptied field resets
	 * the filter to 0. When evt is null, as in the calls from onProductFocusLost and onBarcodeKey,
	 * the suggestion list is not refreshed.
	 */
	private void onSourceStoreFocusLost(java.awt.event.FocusEvent evt) {
		String id = sourceStoreField.getIdOfSelectedItem();
		Gestiune sg = null;
		if (!id.equals("")) {
			// user has selected something
			((SBACPanelProduse) productField).setGestiuneId(Integer.parseInt(id));
			sg = Gestiune.findByDenumire(sourceStoreField.getText());
		} else if (!sourceStoreField.getText().isEmpty()) {
			if ((sg = Gestiune.findByDenumire(sourceStoreField.getText())) != null) {
				((SBACPanelProduse) productField).setGestiuneId(sg.getId());
			}
		} else {// source store field might have been emptied
			((SBACPanelProduse) productField).setGestiuneId(0);
		}
		if (evt != null) {
			((SBACPanelProduse) productField).refreshSuggestions();
		}
		mainPane.setText(helpDefault);
	}

	/**
	 * Reads the next number for the newly chosen Aviz series; the number field itself cannot be
	 * edited.
	 */
	private void onAvizSeriesChanged(java.awt.event.ActionEvent evt) {
		// Gets the number for the selected avize serie
		Serie serie = (Serie) avizSeriesCombo.getSelectedItem();
		avizNumberField.setText(Common.getNrFactura(serie.getSerieId()));
	}

	/**
	 * Focus on a series combo shows its help and losing focus restores the default, the same
	 * pattern as the other fields.
	 */
	private void onAvizSeriesFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpAvizSeries);
	}

	private void onAvizSeriesFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onNirSeriesChanged(java.awt.event.ActionEvent evt) {
		// Gets the number for the selected NIR serie
		Serie serie = (Serie) nirSeriesCombo.getSelectedItem();
		nirNumberField.setText(Common.getNrFactura(serie.getSerieId()));
	}

	private void onNirSeriesFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpNirSeries);
	}

	private void onNirSeriesFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onDestStoreFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDestStore);
	}

	private void onDestStoreFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	/**
	 * Rescales every NIR line to the newly chosen number of decimals with HALF_UP. Example: going
	 * from 3 to 2 turns 12.345 into 12.35, and going up only appends zeros. Only articles is
	 * rescaled here; the Aviz lines keep their current scale.
	 */
	private void onDecimalsChanged(java.awt.event.ItemEvent evt) {
		// The deselect event for the old item is ignored, so the work runs once per change.
		if (evt.getStateChange() != java.awt.event.ItemEvent.SELECTED) {
			return;
		}
		// Rescales the articles to the new number of decimals
		if (decimalsCombo.isVisible()) {
			decimals = Integer
					.parseInt(decimalsCombo.getSelectedItem().toString());
		}
		for (Articol art : articles) {
			if (art.getPret() != null) {
				art.setPret(art.getPret().setScale(decimals, RoundingMode.HALF_UP));
			}
			if (art.getCantitate() != null) {
				art.setCantitate(art.getCantitate().setScale(decimals, RoundingMode.HALF_UP));
			}
			if (art.getValoare() != null) {
				art.setValoare(art.getValoare().setScale(decimals, RoundingMode.HALF_UP));
			}
			if (art.getValoareTva() != null) {
				art.setValoareTva(art.getValoareTva().setScale(decimals, RoundingMode.HALF_UP));
			}
			if (art.getPret_unitar() != null) {
				art.setPret_unitar(art.getPret_unitar().setScale(decimals, RoundingMode.HALF_UP));
			}
			if (art.getCantitateConfDoc() != null) {
				art.setCantitateConfDoc(art.getCantitateConfDoc().setScale(decimals, RoundingMode.HALF_UP));
			}
			if (art.getAdaosProcent() != null) {
				art.setAdaosProcent(art.getAdaosProcent().setScale(decimals, RoundingMode.HALF_UP));
			}
			if (art.getPretCuAdaos() != null) {
				art.setPretCuAdaos(art.getPretCuAdaos().setScale(decimals, RoundingMode.HALF_UP));
			}
			art.getPretFaraTVA();
		}
		ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
		atm.refreshData();
		// The totals are rescaled in place, not recomputed. The net and VAT fields are written
		// only when Common.getPlatitorTva() returns 'y'.
		total = total.setScale(decimals, RoundingMode.HALF_UP);
		totalNoVat = totalNoVat.setScale(decimals, RoundingMode.HALF_UP);
		totalVat = totalVat.setScale(decimals, RoundingMode.HALF_UP);
		totalField.setText(total.toString());
		if (Common.getPlatitorTva() == 'y') {
			totalNoVatField.setText(totalNoVat.toString());
			totalVatField.setText(totalVat.toString());
		}
	}

	private void onDecimalsFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDecimals);
	}

	private void onDecimalsFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	// =========== Products Methods ================//
	private void onUmFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onUmFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onQuantityAction(java.awt.event.ActionEvent evt) {
	}

	private void onQuantityFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpQuantityReceived);
	}

	/**
	 * Leaving the received quantity copies it into the document quantity and overwrites whatever
	 * was there. The user can then change the document quantity on its own.
	 */
	private void onQuantityFocusLost(java.awt.event.FocusEvent evt) {
		docQuantityField.setText(quantityField.getText());
		mainPane.setText(helpDefault);
	}

	/**
	 * Validates the entry row, checks stock and price changes, then builds two Articol objects for
	 * the same product at the current scale. The NIR one, at the latest purchase price, goes to
	 * articles; the Aviz one, at the marked-up price, goes to avizArticles. Every check that fails
	 * shows a message and returns before either list changes, so the lists stay paired.
	 */
	private void addArticle(java.awt.event.ActionEvent evt) {
		Config conf = new Config();
		String den = productField.getText();
		// Required fields are checked in screen order, and the first empty one gets focus.
		if (den.trim().length() == 0) {
			Messages.showError(this,
					"Introduceti denumirea articolului!", "Atentie");
			productField.requestFocus();
			return;
		}
		String um = umField.getText();
		if (um.trim().length() == 0) {
			Messages.showError(this,
					"Introduceti unitatea de masura a articolului!", "Atentie");
			umField.requestFocus();
			return;
		}
		String cant = quantityField.getText();
		if (cant.trim().length() == 0) {
			Messages.showError(this,
					"Introduceti cantitatea!", "Atentie!");
			quantityField.requestFocus();
			return;
		}
		String cantDoc = docQuantityField.getText();
		if (cantDoc.trim().length() == 0) {
			Messages.showError(this,
					"Introduceti cantitatea conform documentelor!", "Atentie!");
			docQuantityField.requestFocus();
			return;
		}
		String pretText = salePriceField.getText();
		if (pretText.trim().length() == 0) {
			Messages.showError(this,
					"Introduceti pretul de vanzare!", "Atentie!");
			salePriceField.requestFocus();
			return;
		}
		// The rate check applies only when the combo is shown, which is the VAT payer case.
		if (vatCombo.isVisible() && vatCombo.getSelectedIndex() < 0) {
			Messages.showError(this,
					"Trebuie sa selectati cota articolului!", "Atentie");
			vatCombo.requestFocus();
			return;
		}
		// Fetch number of decimals from combo box
		if (decimalsCombo.isVisible()) {
			try {
				this.decimals = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
			} catch (NumberFormatException e) {
			}
		}
		// Verify quantity
		BigDecimal cantitate = BigDecimal.ZERO;
		try {
			// A comma is accepted as the decimal separator: "2,5" becomes 2.5, then 2.50 at two
			// decimals.
			cantitate = new BigDecimal(quantityField.getText().replaceAll(",", "."));
			cantitate = cantitate.setScale(decimals, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			Messages.showError(this,
					"Introduceti un numar valid pentru cantitate!", "Atentie");
			return;
		}
		// Verify document quantity
		BigDecimal cantitateDoc = BigDecimal.ZERO;
		try {
			cantitateDoc = new BigDecimal(docQuantityField.getText().replaceAll(",", "."));
			cantitateDoc = cantitateDoc.setScale(decimals, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			Messages.showError(this,
					"Introduceti un numar valid pentru cantitatea conform"
							+ " documentelor!", "Atentie");
			return;
		}
		// Verify sale price
		BigDecimal pretVanzare = BigDecimal.ZERO;
		try {
			pretVanzare = new BigDecimal(salePriceField.getText().replaceAll(",", "."));
			pretVanzare = pretVanzare.setScale(decimals, RoundingMode.HALF_UP);
		} catch (NumberFormatException e) {
			Messages.showError(this,
					"Introduceti un numar valid pentru pret!", "Atentie");
			return;
		}
		// Sale price cannot be negative
		if (pretVanzare.compareTo(BigDecimal.ZERO) < 0) {
			Messages.showError(this,
					"Pretul nu poate fi negativ!", "Atentie");
			return;
		}
		// Verify if the same article was added
		int articolId = Articol.findIdByDenumire(den, (!useProductCode && !useBarcode) ? null : productCodeField
				.getText());
		for (Articol art : articles) {
			if (art.getArticol_id() == articolId && articolId > 0) {
				Messages.showError(this,
						"Nu puteti adauga acelasi produs de doua ori!",
						"Eroare");
				return;
			}
		}
		// The source store must match an existing store by name, because stock and prices are
		// looked up in it.
		Gestiune gestiune = Gestiune.findByDenumire(sourceStoreField.getText());
		if (gestiune == null) {
			Messages.showError(this, "Introduceti gestiunea predatoare de tip magazin!", "Atentie!");
			return;
		}
		try {
			// The id is looked up again within the source store and replaces the one found above.
			articolId = StocArticol.findArticolIdInGestiune(den, (!useProductCode && !useBarcode) ? null : productCodeField
					.getText(), gestiune.getId());
			BigDecimal cantitateStoc = StocArticol.sumCantitate(gestiune.getId(), articolId);
			cantitateStoc = cantitateStoc.setScale(decimals, RoundingMode.HALF_UP);
			// Zero stock after rounding stops the addition and sets the quantity to 0. Focus goes
			// back to the product, or to the code field when the barcode flow has set
			// cod_bare_mode_transfer_magazin_magazin.
			if (cantitateStoc.compareTo(BigDecimal.ZERO) == 0) {
				Messages.showError(this,
						"Produsul nu exista pe stoc!", "Atentie");
				quantityField.setText(BigDecimal.ZERO.toString());
				productField.requestFocus();
				if (conf.getValue("cod_bare_mode_transfer_magazin_magazin").compareTo("true") == 0) {
					productCodeField.requestFocus();
				}
				return;
			}
			// Asking for more than the stock holds stops the addition and fills both quantity
			// fields with the available stock, so clicking Adauga again adds exactly that amount.
			// Example: stock 4.00 and quantity 6 put 4.00 in both fields.
			if (cantitateStoc.compareTo(cantitate) == -1) {
				Messages.showError(this,
						"Cantitatea de pe stoc este mai mica decat cantitatea "
								+ "introdusa!", "Atentie");
				quantityField.setText(cantitateStoc.toString());
				docQuantityField.setText(cantitateStoc.toString());
				return;
			}
		} catch (SQLException e) {
			new JDialogError(null, e).setVisible(true);
			return;
		}
		// Verify if sale price has been modified from the sale price in the source store
		BigDecimal pretAdaos = new BigDecimal(pretText.replaceAll(",", "."));
		ModificarePret modificarePretPredatoare = null;
		Gestiune gestiunePredatoare = Gestiune.findByDenumire(sourceStoreField.getText());
		// When the source store has a price for the product and the typed one differs, the user
		// must confirm. A change record for the Aviz line is then built, with the percentage
		// relative to the old price. Example: old 100.00 and new 110.00 give 110 * 100 / 100 - 100
		// = 10.00.
		BigDecimal pretCuAdaosI = Common.getPretArticolInGestiune(articolId + "",
				gestiunePredatoare.getDenumire());
		if (pretCuAdaosI != null) {
			if (pretAdaos.compareTo(pretCuAdaosI) != 0) {
				if (Messages
						.askYesNo(this,
								"Ati modificat pretul de vanzare al produsului " + den + "."
										+ "\nAceasta modificare trebuie insotita de un proces verbal de modificare pret."
										+ "\nDoriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
					return;
				}
				int tvaIdArt = -1;
				try {
					// If the VAT id lookup fails, -1 is kept and passed into the change record.
					tvaIdArt = Articol.getTvaId(articolId);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				// Compute procent modification
				try {
					BigDecimal procent = pretAdaos.multiply(BigDecimal.valueOf(100)).divide(pretCuAdaosI,
							MathContext.DECIMAL32);
					procent = procent.setScale(decimals, RoundingMode.HALF_UP);
					procent = procent.subtract(BigDecimal.valueOf(100));
					modificarePretPredatoare = new ModificarePret(articolId, cantitate, procent, pretCuAdaosI,
							pretAdaos, -1, tvaIdArt, tvaIdArt);
				} catch (Exception e) {
					e.printStackTrace();
					modificarePretPredatoare = new ModificarePret(articolId, cantitate,
							BigDecimal.valueOf(100), pretCuAdaosI, pretAdaos, -1, tvaIdArt, tvaIdArt);
				}
			}
		}
		// Verify if the destination store holds the product in stock at another sale price
		ModificarePret modificarePretPrimitoare = null;
		// This check applies only when the destination store already holds the product in stock at
		// a different price. Declining clears the whole entry row. The resulting record goes with
		// the NIR line.
		Gestiune gestiunePrimitoare = Gestiune.findByDenumire(destStoreField.getText());
		if (gestiunePrimitoare != null) {
			try {
				BigDecimal pretCuAdaosInitial = Common.getPretArticolInGestiune(articolId + "",
						gestiunePrimitoare.getDenumire());
				if (pretCuAdaosInitial != null) {
					if (pretAdaos.compareTo(pretCuAdaosInitial) != 0 &&
							StocArticol.sumCantitate(gestiunePrimitoare.getId(), articolId).compareTo(
									BigDecimal.ZERO) > 0) {
						if (Messages
								.askYesNo(this,
										"Produsul " + den + " exista in gestiunea "
												+ gestiunePrimitoare.getDenumire() + " cu alt pret de vanzare. "
												+ "\nAceasta modificare trebuie insotita de un"
												+ " proces verbal de modificare pret." +
												"\nDoriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
							productField.setText("");
							productCodeField.setText("");
							umField.setText("");
							docQuantityField.setText("");
							quantityField.setText("");
							salePriceField.setText("");
							return;
						}
						BigDecimal proc = pretAdaos.multiply(BigDecimal.valueOf(100)).divide(pretCuAdaosInitial,
								MathContext.DECIMAL32);
						proc = proc.setScale(decimals, RoundingMode.HALF_UP);
						proc = proc.subtract(BigDecimal.valueOf(100));
						int tvaIdArt = Articol.getTvaId(articolId);
						modificarePretPrimitoare = new ModificarePret(articolId, cantitate, proc,
								pretCuAdaosInitial, pretAdaos, -1, tvaIdArt, tvaIdArt);
					}
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
		Articol articol = null;
		BigDecimal valoare = BigDecimal.valueOf(0, 2);
		BigDecimal valoareTva = BigDecimal.valueOf(0, 2);
		BigDecimal valoareFaraTva = BigDecimal.valueOf(0, 2);
		BigDecimal pretAchizitie = BigDecimal.valueOf(0, 2);
		// The purchase price comes from the newest stock entry with a positive quantity for this
		// product in any store of tip 1, not only the source store. With no such entry it stays
		// 0.00.
		String query = "SELECT sa.pret FROM (" + StocArticol.buildStocQuery(" AND articol_id = " + articolId) + ") AS sa "
				+ "LEFT JOIN gestiuni g ON sa.gestiune_id = g.gestiune_id "
				+ "WHERE g.tip = 1 AND sa.cantitate >0 "
				+ "ORDER BY sa.data_intrarii DESC LIMIT 1 ";
		try {
			ResultSet rs = DBAccess.queryRows(query);
			if (rs.next()) {
				pretAchizitie = rs.getBigDecimal("pret");
				pretAchizitie = pretAchizitie.setScale(decimals, RoundingMode.HALF_UP);
			}
			rs.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		// insert 'n', cuTva 'n' and stornoId -1 are passed unchanged into every Articol built
		// here.
		char insert = 'n';
		char cuTva = 'n';
		int stornoId = -1;
		int procent = 0;
		// For a VAT payer the sale price includes VAT. The markup value is the sale price with VAT
		// removed, minus the purchase price; the percentage is relative to the purchase price.
		// Example: a sale price of 119.00 at rate 19 gives 119 / 1.19 = 100.00. Minus a purchase
		// price of 80.00 that is a 20.00 markup, and 20.00 * 100 / 80.00 = 25.00 percent.
		if (Common.isPlatitorTva()) {
			CotaTva cota = (CotaTva) vatCombo.getItemAt(vatCombo.getSelectedIndex());
			int tvaId = cota.getTvaId();
			procent = cota.getProcent();
			BigDecimal adaosProcentual = BigDecimal.valueOf(0, 2);
			BigDecimal adaosValoric = BigDecimal.valueOf(0, 2);
			BigDecimal pretCuAdaos = BigDecimal.valueOf(0, 2);
			// compute markup value
			adaosValoric = pretVanzare.divide(
					(new BigDecimal(procent).divide(BigDecimal.valueOf(100),
							MathContext.DECIMAL32)).add(BigDecimal.ONE), new MathContext(10)).subtract(pretAchizitie);
			// compute procent markup
			adaosProcentual = (adaosValoric.multiply(BigDecimal.valueOf(100))).divide(
					pretAchizitie, new MathContext(10));
			adaosProcentual = adaosProcentual.setScale(decimals, RoundingMode.HALF_UP);
			// compute price with markup included
			pretCuAdaos = pretAchizitie.add(adaosValoric, MathContext.DECIMAL32);
			pretCuAdaos = pretCuAdaos.setScale(decimals, RoundingMode.HALF_UP);
			// The NIR line receives pretAchizitie in its price arguments, while the sale price the
			// user typed is stored as its price with markup.
			articol = new Articol(den, um, "", "", this.countryCode,
					this.currencyCode, cuTva, tvaId, stornoId,
					pretAchizitie, cantitate, valoare,
					valoareTva, insert, "articol", -1, pretAchizitie);
			if (useProductCode || useBarcode) {
				articol.setCod(productCodeField.getText());
			}
			articol.setAdaosProcent(adaosProcentual);
			articol.setPretCuAdaos(pretVanzare);
			adaosValoric = adaosValoric.setScale(decimals, RoundingMode.HALF_UP);
			articol.setAdaosValoric(adaosValoric);
		} else {
			BigDecimal adaosProcentual = BigDecimal.valueOf(0, 2);
			BigDecimal adaosValoric = BigDecimal.valueOf(0, 2);
			BigDecimal pretCuAdaos = BigDecimal.valueOf(0, 2);
			adaosValoric = pretVanzare.subtract(pretAchizitie);
			adaosValoric = adaosValoric.setScale(decimals, RoundingMode.HALF_UP);
			adaosProcentual = adaosValoric.multiply(BigDecimal.valueOf(100)).divide(
					pretAchizitie, new MathContext(10));
			adaosProcentual = adaosProcentual.setScale(decimals, RoundingMode.HALF_UP);
			pretCuAdaos = pretAchizitie.add(adaosValoric, MathContext.DECIMAL32);
			pretCuAdaos = pretCuAdaos.setScale(decimals, RoundingMode.HALF_UP);
			valoare = cantitate.multiply(pretAchizitie);
			valoare = valoare.setScale(decimals, RoundingMode.HALF_UP);
			articol = new Articol(den, um, "", "", this.countryCode,
					"", 'n', 0,
					stornoId, pretAchizitie, cantitate, valoare,
					BigDecimal.valueOf(0), insert, "articol", -1, pretAchizitie);
			if (useProductCode || useBarcode) {
				articol.setCod(productCodeField.getText());
			}
			articol.setAdaosProcent(adaosProcentual);
			articol.setPretCuAdaos(pretVanzare);
			articol.setAdaosValoric(adaosValoric);
		}
		// The id found in the source store, the purchase price as unit price and the destination
		// change record are attached to the NIR line.
		articol.setArticol_id(articolId);
		articol.setPret_unitar(pretAchizitie);
		articol.setModificarePret(modificarePretPrimitoare);
		// The document quantity is parsed again. If that fails, the method returns before the line
		// is added to either list.
		try {
			articol.setCantitateConfDoc(new BigDecimal(docQuantityField.getText().replaceAll(",", "."))
					.setScale(decimals, RoundingMode.HALF_UP));
		} catch (NumberFormatException e) {
			Messages.showError(this,
					"Introduceti o valoare valida ca si cantitate conform documente!",
					"Atentie");
			return; // break the addition of an article
		}
		// compute valoare and valoareTva for the gestiune primitoare article
		valoare = articol.getPretCuAdaos().multiply(articol.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
		valoare = valoare.setScale(decimals, RoundingMode.HALF_UP);
		BigDecimal pret = articol.getPret().add(articol.getAdaosValoric(), MathContext.DECIMAL32);
		pret = pret.setScale(decimals, RoundingMode.HALF_UP);
		valoareTva = pret.multiply(BigDecimal.valueOf(procent)).divide(BigDecimal.valueOf(100), new MathContext(10,
				RoundingMode.HALF_UP));
		valoareTva = valoareTva.multiply(articol.getCantitate(), MathContext.DECIMAL32);
		valoareTva = valoareTva.setScale(decimals, RoundingMode.HALF_UP);
		articol.setValoareTva(valoareTva);
		articol.setValoare(valoare);
		articol.setCota_tva(procent);
		// The NIR line is added here, and the Aviz line follows in the same call, keeping both
		// lists the same length.
		articles.add(articol);
		// add new article to avize articles
		BigDecimal valoareAviz = BigDecimal.valueOf(0, 2);
		BigDecimal valoareTvaAviz = BigDecimal.valueOf(0, 2);
		BigDecimal valoareFaraTvaAviz = BigDecimal.valueOf(0, 2);
		Articol articolAviz;
		// The Aviz line repeats the markup calculation, receives the price with markup in its
		// price arguments, and stores the user's sale price as its price with markup.
		if (Common.isPlatitorTva()) {
			CotaTva cota = (CotaTva) vatCombo.getItemAt(vatCombo.getSelectedIndex());
			int tvaId = cota.getTvaId();
			procent = cota.getProcent();
			BigDecimal adaosProcentual = BigDecimal.valueOf(0, 2);
			BigDecimal adaosValoric = BigDecimal.valueOf(0, 2);
			BigDecimal pretCuAdaos = BigDecimal.valueOf(0, 2);
			// compute markup value
			adaosValoric = pretVanzare.divide(
					(new BigDecimal(procent).divide(BigDecimal.valueOf(100),
							MathContext.DECIMAL32)).add(BigDecimal.ONE), new MathContext(10)).subtract(pretAchizitie);
			// compute procent markup
			adaosProcentual = (adaosValoric.multiply(BigDecimal.valueOf(100))).divide(
					pretAchizitie, new MathContext(10));
			adaosProcentual = adaosProcentual.setScale(decimals, RoundingMode.HALF_UP);
			// compute price with markup included
			pretCuAdaos = pretAchizitie.add(adaosValoric, MathContext.DECIMAL32);
			pretCuAdaos = pretCuAdaos.setScale(decimals, RoundingMode.HALF_UP);
			articolAviz = new Articol(den, um, "", "", this.countryCode,
					this.currencyCode, cuTva, tvaId, stornoId,
					pretCuAdaos, cantitate, valoareFaraTvaAviz,
					valoareTvaAviz, insert, "articol", -1, pretCuAdaos);
			articolAviz.setCota_tva(procent);
			articolAviz.setPretCuAdaos(pretVanzare);
			adaosValoric = adaosValoric.setScale(decimals, RoundingMode.HALF_UP);
			articol.setAdaosValoric(adaosValoric);
			if (useProductCode || useBarcode) {
				articolAviz.setCod(productCodeField.getText());
			}
		} else {
			BigDecimal adaosProcentual = BigDecimal.valueOf(0, 2);
			BigDecimal adaosValoric = BigDecimal.valueOf(0, 2);
			BigDecimal pretCuAdaos = BigDecimal.valueOf(0, 2);
			adaosValoric = pretVanzare.subtract(pretAchizitie);
			adaosValoric = adaosValoric.setScale(decimals, RoundingMode.HALF_UP);
			adaosProcentual = adaosValoric.multiply(BigDecimal.valueOf(100)).divide(
					pretAchizitie, new MathContext(10));
			adaosProcentual = adaosProcentual.setScale(decimals, RoundingMode.HALF_UP);
			pretCuAdaos = pretAchizitie.add(adaosValoric, MathContext.DECIMAL32);
			pretCuAdaos = pretCuAdaos.setScale(decimals, RoundingMode.HALF_UP);
			// Without VAT the Aviz value is quantity times price with markup: 3 * 50.00 = 150.00.
			// This value is also the one added to the totals below.
			valoare = cantitate.multiply(pretCuAdaos);
			valoare = valoare.setScale(decimals, RoundingMode.HALF_UP);
			articolAviz = new Articol(den, um, "", "", this.countryCode,
					"", 'n', 0, stornoId,
					pretCuAdaos, cantitate, valoare,
					BigDecimal.valueOf(0), insert, "articol", -1, pretCuAdaos);
			if (useProductCode || useBarcode) {
				articolAviz.setCod(productCodeField.getText());
			}
			articolAviz.setAdaosProcent(adaosProcentual);
			articolAviz.setPretCuAdaos(pretVanzare);
			articol.setAdaosValoric(adaosValoric);
		}
		// The source store's change record belongs to the Aviz line.
		articolAviz.setArticol_id(articolId);
		articolAviz.setModificarePret(modificarePretPredatoare);
		// The Aviz net is gross minus VAT, as in editArticleRow.
		valoareAviz = articolAviz.getPretCuAdaos().multiply(articolAviz.getCantitate(), new MathContext(10,
				RoundingMode.HALF_UP));
		valoareAviz = valoareAviz.setScale(decimals, RoundingMode.HALF_UP);
		BigDecimal pr = articolAviz.getPret().add(articolAviz.getAdaosValoric(), MathContext.DECIMAL32);
		pr = pr.setScale(decimals, RoundingMode.HALF_UP);
		valoareTvaAviz = pr.multiply(BigDecimal.valueOf(procent)).divide(
				BigDecimal.valueOf(100), new MathContext(10, RoundingMode.HALF_UP));
		valoareTvaAviz = valoareTvaAviz.multiply(articolAviz.getCantitate(), MathContext.DECIMAL32);
		valoareTvaAviz = valoareTvaAviz.setScale(decimals, RoundingMode.HALF_UP);
		valoareFaraTvaAviz = valoareAviz.subtract(valoareTvaAviz);
		valoareFaraTvaAviz = valoareFaraTvaAviz.setScale(decimals, RoundingMode.HALF_UP);
		articolAviz.setValoareTva(valoareTvaAviz);
		articolAviz.setValoare(valoareFaraTvaAviz);
		articolAviz.setCota_tva(procent);
		avizArticles.add(articolAviz);
		// refresh table
		ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
		// The entry fields are cleared after the table refresh, so the next product starts from an
		// empty row.
		atm.refreshData();
		// clear fields and focus on search field
		productField.setText("");
		umField.setText("");
		quantityField.setText("");
		docQuantityField.setText("");
		salePriceField.setText("");
		productCodeField.setText("");
		// Add valoare to totalGeneral
		if (Common.isPlatitorTva()) {
			totalNoVat = totalNoVat.add(valoare.subtract(valoareTva));
			totalVat = totalVat.add(valoareTva);
			total = total.add(valoare);
			totalField.setText(total.toPlainString());
			totalNoVatField.setText(totalNoVat.toPlainString());
			totalVatField.setText(totalVat.toPlainString());
			avizTotalNoVat = avizTotalNoVat.add(valoareFaraTvaAviz);
			avizTotalVat = avizTotalVat.add(valoareTvaAviz);
			avizTotal = avizTotal.add(valoareAviz);
		} else {
			// Without VAT, the value from the Aviz calculation is added to both the NIR and the
			// Aviz grand totals, and the Aviz net grows by the Aviz net value.
			avizTotalNoVat = avizTotalNoVat.add(valoareFaraTvaAviz);
			total = total.add(valoare);
			avizTotal = avizTotal.add(valoare);
			System.err.println("totalGeneral = " + total);
			totalField.setText(total.toString());
		}
		// Focus returns to the product text field, or to the code field when barcode mode is on
		// and the barcode flow flag is "true".
		productField.requestFocus();
		setHasResults(!articles.isEmpty());
		productField.getSbTextField().requestFocus();
		if (useBarcode && conf.getValue("cod_bare_mode_transfer_magazin_magazin").compareTo("true") == 0) {
			productCodeField.requestFocus();
		}
	}

	private void onProductFocus(java.awt.event.FocusEvent evt) {
		// pickByPlatitor chooses between the two help texts; the short one does not mention the
		// VAT rate.
		mainPane
				.setText(Common
						.pickByPlatitor(
								helpProductName,
								helpProductNameShort));
	}

	// Occurs whenever focus is leaved off from product name field
	private void onProductFocusLost(java.awt.event.FocusEvent evt) {
		// Only a product picked from the suggestions has an id; typed text alone leaves the row
		// untouched. A picked product resets the row and, if the source store is empty, fills it
		// with the store that most recently received stock of that product. It then loads the
		// code, unit, VAT rate and sale price from that store's newest stock entry.
		String id = productField.getIdOfSelectedItem();
		if (id.length() != 0) {
			// an actual product name had been selected
			// reset fields
			productCodeField.setText("");
			umField.setText("");
			quantityField.setText("");
			docQuantityField.setText("");
			salePriceField.setText("");
			if (Common.getPlatitorTva() == 'y') {
				vatCombo.setSelectedIndex(0);
			}
			salePriceField.setText("");
			// Fill fields
			BigDecimal pret = BigDecimal.ZERO;
			// Fetch decimals
			if (decimalsCombo.isVisible()) {
				try {
					this.decimals = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
				} catch (NumberFormatException ex) {
					this.decimals = 2;
				}
			}
			// Only an empty, visible source store field is filled in; a store already chosen is
			// kept even when it holds none of the product. After filling,
			// onSourceStoreFocusLost(null) updates the suggester filter without refreshing the
			// suggestions.
			if (sourceStoreField.isShowing() && sourceStoreField.getText().isEmpty()) {
				try {
					String gestiuniQuery = "SELECT sa.gestiune_id, g.denumire FROM (" +
							StocArticol.buildStocQuery(" AND articol_id =? ") + ") AS sa " +
							"LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id " +
							"WHERE g.tip=1 AND sa.cantitate >0 " +
							"ORDER BY sa.data_intrarii DESC LIMIT 1";
					ResultSet rs = DBAccess.queryRowsWithParams(gestiuniQuery, new Object[] { id });
					if (rs.next()) {
						sourceStoreField.setText(rs.getString("denumire"));
					} else {
						Messages.showError(this, "Introduceti gestiunea predatoare de tip magazin din care" +
								" face parte produsul!", "Atentie!");
					}
					onSourceStoreFocusLost(null);
				} catch (SQLException ex) {
					ex.printStackTrace();
					new JDialogError(this, ex).setVisible(true);
				}
			}
			Gestiune gestiunePredatoare = Gestiune.findByDenumire(sourceStoreField.getText());
			// With no valid source store nothing is filled in, and the barcode flow flag is turned
			// off.
			if (gestiunePredatoare == null) {
				new Config().setValue("cod_bare_mode_transfer_magazin_magazin", "false");
				mainPane.setText(helpDefault);
				return;
			}
			String query = "SELECT * FROM (" +
					StocArticol.buildStocQuery(" AND articol_id =? ") + ") AS sa " +
					"LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id " +
					"WHERE g.tip=1 AND sa.gestiune_id = ? AND sa.cantitate >0 " +
					"ORDER BY sa.data_intrarii DESC LIMIT 1";
			try {
				ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { id,
						Integer.valueOf(gestiunePredatoare.getId()) });
				if (rs.next()) {
					productCodeField.setText(rs.getString("cod_produs"));
					umField.setText(rs.getString("um"));
					((SBAutoSuggesterJTextField) umField).hidePopup();
					if (Common.getPlatitorTva() == 'y') {
						// The VAT percentage of the stock row is turned into a rate id, and the
						// matching combo item is selected. With no match, the index 0 chosen
						// during the reset stays selected.
						int tvaId = CotaTva.getIdByProcent(new BigDecimal(rs.getInt("cota_tva")));
						for (int i = 0; i < vatCombo.getItemCount(); i++) {
							if (((CotaTva) vatCombo.getItemAt(i)).getTvaId() == tvaId) {
								vatCombo.setSelectedItem((CotaTva) vatCombo.getItemAt(i));
							}
						}
					}
					// The stored sale price is shown at the current scale, and focus moves to the
					// quantity, the next field to fill.
					BigDecimal pretVanzare = rs.getBigDecimal("pret_cu_adaos");
					pretVanzare = pretVanzare.setScale(decimals, RoundingMode.HALF_UP);
					salePriceField.setText(pretVanzare + "");
					quantityField.requestFocus();
				}
				rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// Choosing a product by name ends the barcode flow, so addArticle will send focus back
			// to the product field.
			Config config = new Config();
			config.setValue("cod_bare_mode_transfer_magazin_magazin", "false");
		}
		mainPane.setText(helpDefault);
	}

	private void onVatFocus(java.awt.event.FocusEvent evt) {
	}

	/**
	 * Hides the reverse-charge tip as soon as the VAT combo loses focus.
	 */
	private void onVatFocusLost(java.awt.event.FocusEvent evt) {
		if (balloonTip != null) {
			balloonTip.setVisible(false);
		}
	}

	private void onSalePriceAction(java.awt.event.ActionEvent evt) {
	}

	private void onSalePriceFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(Common.pickByPlatitor(helpSalePrice,
				helpSalePriceNoVat));
	}

	private void onSalePriceFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onProductCodeFocus(java.awt.event.FocusEvent evt) {
	}

	private void onProductCodeFocusLost(java.awt.event.FocusEvent evt) {
	}

	private void onDocQuantityAction(java.awt.event.ActionEvent evt) {
		addButton.requestFocus();
	}

	private void onDocQuantityFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpQuantityDoc);
	}

	private void onDocQuantityFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	/**
	 * The totals show their help while hovered or focused and restore the default text when left.
	 */
	private void onTotalNoVatEnter(java.awt.event.MouseEvent evt) {
		mainPane.setText(helpTotalNoVat);
	}

	private void onTotalNoVatExit(java.awt.event.MouseEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onTotalNoVatFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpTotalNoVatRow);
	}

	private void onTotalNoVatFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onTotalVatEnter(java.awt.event.MouseEvent evt) {
		mainPane.setText(helpTotalVat);
	}

	private void onTotalVatExit(java.awt.event.MouseEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onTotalVatFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpTotalVat);
	}

	private void onTotalVatFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onTotalEnter(java.awt.event.MouseEvent evt) {
		mainPane.setText(Common.pickByPlatitor(helpTotal,
				helpTotalShort));
	}

	private void onTotalExit(java.awt.event.MouseEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onTotalFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(Common.pickByPlatitor(helpTotal,
				helpTotalShort));
	}

	private void onTotalFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	// =============== Notes and Signatures Methods ===================//
	private void onMentionsFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpMentions);
	}

	private void onMentionsFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onDelegateFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDelegateName);
	}

	private void onDelegateFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onCarAction(java.awt.event.ActionEvent evt) {
	}

	private void onCarFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDelegateCar);
	}

	private void onCarFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onManagerFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpManager);
	}

	private void onManagerFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	private void onCommitteeFocus(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpReceptionCommittee);
	}

	private void onCommitteeFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(helpDefault);
	}

	// =============== Finalization Methods =====================//
	private void finalizeDocuments(java.awt.event.ActionEvent evt) {
		// Get issue date
		String dataText;
		// An unreadable date becomes an empty string. java.sql.Date.valueOf rejects that with
		// IllegalArgumentException, which the next block catches to show the date error.
		try {
			dataText = Common.isoDateFormat.format(datePicker.getDate());
		} catch (Exception e) {
			dataText = "";
		}
		java.sql.Date data = null;
		try {
			data = java.sql.Date.valueOf(dataText);
		} catch (IllegalArgumentException ex) {
			Messages.showError(this, "Va rog sa introduceti o data valida!", "Atentie");
			return;
		}
		// Dates that Common.isDateNearInstall does not accept are refused.
		if (!Common.isDateNearInstall(datePicker.getDate())) {
			Messages.showError(this, "Pentru a putea emite documente la distanta mai mare de 45 zile de la instalare trebuie cumparata o licenta!",
					"Atentie");
			return;
		}
		// Each missing header value stops finalization before any document is built.
		if (sourceStoreField.getText().isEmpty() || sourceStoreField.getText() == null) {
			Messages.showError(this, "Introduceti gestiunea predatoare de tip magazin!", "Atentie!");
			return;
		}
		if (destStoreField.getText().isEmpty() || destStoreField.getText() == null) {
			Messages.showError(this, "Introduceti gestiunea primitoare de tip magazin!", "Atentie!");
			return;
		}
		// Source and destination are compared by name, exactly as entered.
		if (sourceStoreField.getText().equals(destStoreField.getText())) {
			Messages.showError(this, "Gestiune primitoare selectata de dumneavoastra corespunde\n" +
					"cu gestiunea predatoare. Va rugam verificati!", "Atentie!");
			destStoreField.requestFocus();
			return;
		}
		if (avizSeriesCombo.getSelectedIndex() == -1) {
			Messages.showError(this, "Va rugam sa selectati o serie pentru aviz !", "Atentie");
			return;
		}
		if (avizNumberField.getText().length() == 0) {
			Messages.showError(this, "Numarul Avizului nu este introdus!\nVa rugam sa introduceti un numar!",
					"Atentie");
			return;
		}
		if (nirSeriesCombo.getSelectedIndex() == -1) {
			Messages.showError(this, "Va rugam sa selectati o serie pentru aviz !", "Atentie");
			return;
		}
		if (nirNumberField.getText().length() == 0) {
			Messages.showError(this, "Numarul Avizului nu este introdus!\nVa rugam sa introduceti un numar!",
					"Atentie");
			return;
		}
		if (articles.isEmpty()) {
			Messages.showError(this, "Va rugam sa introduceti cel putin un produs!", "Atentie");
			return;
		}
		// decimals is reloaded so the documents use the scale chosen now.
		if (decimalsCombo.isVisible()) {
			decimals = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
		}
		// The destination name goes on the NIR lines and the source name on the Aviz lines.
		for (Articol art : articles) {
			art.setGestiunePrimitoare(destStoreField.getText());
		}
		for (Articol art : avizArticles) {
			art.setGestiunePredatoare(sourceStoreField.getText());
		}
		// Set Aviz data
		String data_emiterii = Common.isoDateFormat.format(datePicker.getDate());
		int id_serieAviz = ((Serie) avizSeriesCombo.getItemAt(avizSeriesCombo.getSelectedIndex())).getSerieId();
		String numarAviz = avizNumberField.getText();
		String serieAviz = ((Serie) avizSeriesCombo.getSelectedItem()).getSerie();
		// The company's own data from the latest configuration serves both as the Aviz client and,
		// further down, as the NIR supplier.
		Map<String, String> maps = Common.getDateFirma(Common.getLastConfiguratieId());
		Client client = new Client(maps.get("denumire"),
				maps.get("cif"), maps.get("reg_com"), "", maps.get("adresa"), maps.get("oras"), maps.get("judet"), "Romania",
				maps.get("banca"), maps.get("IBAN"), "RO", "RON", id_serieAviz, 'i', 'n', decimals,
				maps.get("email"), maps.get("pers_contact"), maps.get("telefon"));
		// The exchange rate is fixed at 1, so each v_ value equals its total at the current scale;
		// a total of 476.00 gives 476.00.
		BigDecimal curs_schimb = BigDecimal.ONE;
		BigDecimal v_valoare = curs_schimb.multiply(totalNoVat);
		BigDecimal v_valoare_tva = curs_schimb.multiply(totalVat);
		BigDecimal v_valoare_totala = curs_schimb.multiply(total);
		v_valoare = v_valoare.setScale(decimals, RoundingMode.HALF_UP);
		v_valoare_tva = v_valoare_tva.setScale(decimals, RoundingMode.HALF_UP);
		v_valoare_totala = v_valoare_totala.setScale(decimals, RoundingMode.HALF_UP);
		BigDecimal v_valoare_aviz = curs_schimb.multiply(avizTotalNoVat);
		BigDecimal v_valoare_tva_aviz = curs_schimb.multiply(avizTotalVat);
		BigDecimal v_valoare_totala_aviz = curs_schimb.multiply(avizTotal);
		v_valoare_aviz = v_valoare_aviz.setScale(decimals, RoundingMode.HALF_UP);
		v_valoare_tva_aviz = v_valoare_tva_aviz.setScale(decimals, RoundingMode.HALF_UP);
		v_valoare_totala_aviz = v_valoare_totala_aviz.setScale(decimals, RoundingMode.HALF_UP);
		int user_id = Common.getLoggedUser().getId();
		// The first four entries of Common.getIbans are passed to the Aviz as separate arguments.
		int[] ibans = Common.getIbans();
		String mentiuni = mentionsArea.getText();
		Delegat delegat = new Delegat(client, carField.getText(), "", delegateField.getText());
		Intocmitor intocmitor = new Intocmitor("", "");
		// Verify date and number according to last documents emitted
		try {
			// Backdating is questioned only when the date is before the last NIR's date and the
			// number is past the series' first number, so the first document of a series may take
			// any date. The user can confirm to continue.
			java.sql.Date maxData = Tranzactie.getMaxDateForTip("NIR");
			int primulNrSerie = Serie.findBySerieAndTip(((Serie) nirSeriesCombo.getItemAt(nirSeriesCombo
					.getSelectedIndex())).getSerie(), "n").getPrimulNumar();
			if (data.compareTo(maxData) < 0 && Integer.parseInt(nirNumberField.getText()) > primulNrSerie) {
				if (Messages.askYesNo(this,
						"Incercati sa emiteti un NIR cu o data anterioara datei cu care a fost" +
								" emis ultimul NIR.\nDoriti totusi sa continuati?", "Atentie") == JOptionPane.YES_OPTION) {
				} else {
					return;
				}
			}
			// Asks for confirmation when avize with a later date exist in the chosen Aviz series.
			if (data != null && (Serie) avizSeriesCombo.getItemAt(avizSeriesCombo.getSelectedIndex()) != null) {
				if (Common.hasLaterDocuments("avize", data, (Serie) avizSeriesCombo
						.getItemAt(avizSeriesCombo.getSelectedIndex()), -1)) {
					if (Messages.askYesNo(this, "Exista avize emise ulterior acestei date." +
							"\nDoriti totusi sa continuati?", "Atentie") == JOptionPane.YES_OPTION) {
					} else {
						return;
					}
				}
			}
			// Pass data collected to a new aviz
			for (Articol art : avizArticles) {
				art.getPretCuAdaos();
			}
			total = total;
			totalVat = totalVat;
			totalNoVat = totalNoVat;
			// The Aviz receives the Aviz-side totals as doubles, the same values after the
			// exchange rate, and the client, delegate and Aviz lines.
			Aviz aviz = new Aviz(Common.getLastConfiguratieId(),
					id_serieAviz, Common.getLastFlagId(),
					Common.getLayoutSerie(id_serieAviz), printVariant,
					user_id, ibans[0], ibans[1], ibans[2], ibans[3], numarAviz, serieAviz,
					"RON", "RO", mentiuni,
					avizTotalNoVat.doubleValue(),
					avizTotalVat.doubleValue(),
					avizTotal.doubleValue(), v_valoare_aviz.doubleValue(),
					v_valoare_tva_aviz.doubleValue(), v_valoare_totala_aviz.doubleValue(),
					curs_schimb.doubleValue(), -1, 'n',
					'n', 'n', 'n', 'i', 'n', data_emiterii, "", client, delegat,
					intocmitor, avizArticles, "", client.getPers_contact(), client.getTelefon());
			// The Aviz is flagged as a transfer, and the NIR below is flagged the same way.
			aviz.setTransfer(true);
			// Pass data collected to new nir
			int id_serieNir = ((Serie) nirSeriesCombo.getItemAt(nirSeriesCombo.getSelectedIndex())).getSerieId();
			String numarNir = nirNumberField.getText();
			String serieNir = ((Serie) nirSeriesCombo.getSelectedItem()).getSerie();
			// The destination store is looked up by name. The NIR's source store and employee are
			// empty placeholder objects.
			Gestiune gestPrimitoare = Gestiune.findByDenumire(destStoreField.getText());
			Gestiune gestPredatoare = new Gestiune(0, "", "y", -1);
			Angajat angajat = new Angajat(0, "", "", "");
			Furnizor furnizor = new Furnizor(user_id, client.getDenumire(),
					client.getCif(), client.getReg_com(), "", client.getAdresa(),
					client.getLocalitate(), client.getJudet(), client.getTara(),
					client.getBanca(), client.getIBAN(), client.getEmail(), client.getPers_contact(),
					client.getTelefon(), "n");
			// The transaction refers back to the Aviz by its series followed by its number: series
			// "AB" and number "12" give "AB12". It also carries the delegate, car, committee,
			// mentions and manager texts.
			Tranzactie t = new Tranzactie(-1, id_serieNir, numarNir, "NIR", "I", data, 0, 0, -1,
					gestPrimitoare.getId(), "", serieAviz + numarAviz, decimals,
					0, 0, delegateField.getText(), carField.getText(),
					committeeArea.getText(), mentionsArea.getText(), managerField.getText(),
					serieNir, 'a', "v");
			// The NIR receives the NIR-side lines both as its data and for printing, together with
			// the NIR-side grand total.
			NIR nir = new NIR(t, articles, null,
					serieNir, numarNir, gestPredatoare, gestPrimitoare,
					angajat, furnizor, 3, total, decimals, -1);
			nir.setArticoleForPrint(articles);
			nir.setTransfer(true);
			ReportGenerator report = new ReportGenerator(aviz, true, nir);
			report.openPreview();
			if (report.isFinalized()) {
				dispose();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			new JDialogError(this, e).setVisible(true);
		}
	}

	/**
	 * In barcode mode, Enter in the code field finds the product by code and fills the row much as
	 * onProductFocusLost does. It picks a source store if none is set, loads the name, unit and
	 * VAT rate from the product, and loads the sale price from the source store's newest stock
	 * entry. It then sets the barcode flow flag to "true", so addArticle sends focus back to the
	 * code field.
	 */
	private void onBarcodeKey(java.awt.event.KeyEvent evt) {
		if (!useBarcode || evt.getKeyCode() != KeyEvent.VK_ENTER) {
			return;
		}
		String cb = productCodeField.getText();
		int articolId = Articol.findIdByCod(cb);
		// An id below 1 means no product has this code.
		if (articolId < 1) {
			Messages.showError(this, "Produsul cu codul de bare " +
					cb + " nu a fost gasit in baza de date!", "Eroare");
			productCodeField.requestFocus();
			return;
		}
		umField.setText("");
		quantityField.setText("");
		docQuantityField.setText("");
		salePriceField.setText("");
		if (Common.getPlatitorTva() == 'y') {
			vatCombo.setSelectedIndex(0);
		}
		salePriceField.setText("");
		// Fill fields
		BigDecimal pret = BigDecimal.ZERO;
		// Fetch decimals
		if (decimalsCombo.isVisible()) {
			try {
				this.decimals = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
			} catch (NumberFormatException ex) {
				this.decimals = 2;
			}
		}
		// Get articol gestiune predatoare
		int gestiuneId = 0;
		// With an empty source field, the store that most recently received stock of the product
		// is chosen, and its id is kept for the price lookup.
		if (sourceStoreField.isShowing() && sourceStoreField.getText().isEmpty()) {
			try {
				String gestiuniQuery = "SELECT sa.gestiune_id, g.denumire FROM (" +
						StocArticol.buildStocQuery(" AND articol_id = ? ") +
						") AS sa LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id " +
						"WHERE g.tip=1 AND sa.cantitate >0 " +
						"ORDER BY sa.data_intrarii DESC LIMIT 1";
				ResultSet rs = DBAccess.queryRowsWithParams(gestiuniQuery, new Object[] { articolId });
				if (rs.next()) {
					sourceStoreField.setText(rs.getString("denumire"));
					gestiuneId = rs.getInt("gestiune_id");
				} else {
					Messages.showError(this, "Introduceti gestiunea predatoare de tip magazin din care" +
							" face parte produsul!", "Atentie!");
				}
				onSourceStoreFocusLost(null);
			} catch (SQLException ex) {
				ex.printStackTrace();
				new JDialogError(this, ex).setVisible(true);
			}
		} else {
			// With a source store already chosen, an unknown name leaves gestiuneId 0.
			Gestiune gestiunePredatoare = Gestiune.findByDenumire(sourceStoreField.getText());
			gestiuneId = gestiunePredatoare == null ? 0 : gestiunePredatoare.getId();
		}
		Articol art = Articol.get(articolId);
		productField.setText(art.getDenumire());
		umField.setText(art.getUM());
		// Selects the combo item whose VAT id matches the product's; the loop stops at the first
		// match.
		for (int i = 0; i < vatCombo.getItemCount(); i++) {
			if (((CotaTva) vatCombo.getItemAt(i)).getTvaId() == art.getTva_id()) {
				vatCombo.setSelectedItem((CotaTva) vatCombo.getItemAt(i));
				break;
			}
		}
		String query = " SELECT * FROM (" +
				StocArticol.buildStocQuery(" AND articol_id = ? ") + ") AS sa " +
				"LEFT JOIN gestiuni g ON sa.gestiune_id=g.gestiune_id " +
				"WHERE g.tip=1 AND sa.gestiune_id = ? AND sa.cantitate >0 " +
				"ORDER BY sa.data_intrarii DESC LIMIT 1";
		try {
			ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { articolId, gestiuneId });
			if (rs.next()) {
				BigDecimal pretVanzare = rs.getBigDecimal("pret_cu_adaos");
				// The newest stock row's sale price is shown at the current scale; with no row the
				// field stays empty after the reset above.
				pretVanzare = pretVanzare.setScale(decimals, RoundingMode.HALF_UP);
				salePriceField.setText(pretVanzare + "");
			}
			rs.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		Config conf = new Config();
		// Marks the barcode flow as active for the next addArticle call.
		conf.setValue("cod_bare_mode_transfer_magazin_magazin", "true");
		quantityField.requestFocus();
	}

	/**
	 * Choosing a reverse-charge rate shows a tip, sets use_taxare_inversa to "true", reloads the
	 * rates and reopens the list. invokeLater opens the popup only after the current selection
	 * event has finished.
	 */
	private void onVatChanged(java.awt.event.ItemEvent evt) {
		CotaTva cota = (CotaTva) vatCombo.getSelectedItem();
		if (CotaTva.isReverseChargeRate(cota)) {
			this.balloonTip = SBBalloonTip.showTip(
					vatCombo, "Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
			new Config().setValue("use_taxare_inversa", "true");
			CotaTva[] cote = Common.getCoteTva();
			vatCombo.setModel(new DefaultComboBoxModel<CotaTva>(cote));
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					vatCombo.showPopup();
				}
			});
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {
		/* Create and display the dialog */
		java.awt.EventQueue.invokeLater(new Runnable() {
			// Standalone launch with a throwaway parent frame; closing the window ends the JVM.
			public void run() {
				JDialogTransferMagazinMagazin dialog = new JDialogTransferMagazinMagazin(
						new javax.swing.JFrame(), true);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Inner class for articole table model implementation
	 */
	public class ArticoleTableModel extends SBArticoleTableModel {

		/**
		 * The column names decide what each column shows. The code column appears only when
		 * product codes or barcodes are in use, and it gets the barcode label when both are on.
		 * Payers get an extra TVA column, and non-payers list Cantitate before Cantitate doc.
		 */
		public ArticoleTableModel() {
			String textCodColumn = "";
			if (useProductCode) {
				textCodColumn = "Cod produs";
			}
			if (useBarcode) {
				textCodColumn = "Cod de bare";
			}
			if (Common.isPlatitorTva()) {
				if (!useProductCode && !useBarcode) {
					columnNames = new String[] { "Nr. crt.", "Denumire produs",
							"U.M.", "Cantitate doc.", "Cantitate", "Pret",
							"Adaos %", "TVA", "Pret vanzare", "Valoare", "Sterge" };
					preferredColumnWidths = new int[] { 20, 50, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
				} else {
					// codbare and codprodus
					columnNames = new String[] { "Nr. crt.", "Denumire produs", textCodColumn,
							"U.M.", "Cantitate doc.", "Cantitate", "Pret", "Adaos %", "TVA", "Pret vanzare",
							"Valoare", "Sterge" };
					preferredColumnWidths = new int[] { 15, 50, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30 };
				}
			} else { // !isPlatitorTva
				if (!useProductCode && !useBarcode) {
					columnNames = new String[] { "Nr. crt.", "Denumire produs",
							"U.M.", "Cantitate", "Cantitate doc.", "Pret", "Adaos %", "Pret vanzare", "Valoare", "Sterge" };
					preferredColumnWidths = new int[] { 20, 160, 30, 40, 40, 40, 40, 40 };
				} else {
					// codbare and codprodus
					columnNames = new String[] { "Nr. crt.", "Denumire produs", textCodColumn, "U.M.",
							"Cantitate", "Cantitate doc.", "Pret", "Adaos %", "Pret vanzare", "Valoare", "Sterge" };
					preferredColumnWidths = new int[] { 20, 150, 50, 30, 50, 50, 40, 40, 40 };
				}
			}
		}

		/**
		 * Only the last column, Sterge, is editable, so the button cell there can receive clicks;
		 * every other cell is display-only.
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			if (col == this.getColumnCount() - 1) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Edits are not written back; lines change only through addArticle, editArticleRow and
		 * removeSelectedArticle.
		 */
		@Override
		public void setValueAt(Object value, int row, int col) {
		}

		@Override
		public Object getValueAt(int row, int col) {
			// Columns are matched by name prefix, so order matters: "Cantitate doc." must be
			// tested before "Cantitate" and "Pret vanzare" before "Pret", or the shorter prefix
			// would catch them. Every column reads from the NIR line. Sterge matches no prefix and
			// gets an empty string.
			String cn = columnNames[col];
			if (cn.startsWith("Nr. crt.")) {

				// Row numbers start at 1.
				return (row + 1) + "";
			} else if (cn.startsWith("Denumire")) {
				return articles.get(row).getDenumire();
			} else if (cn.startsWith("Cod produs") || cn.startsWith("Cod de bare")) {
				return articles.get(row).getCod();
			} else if (cn.startsWith("U.M")) {
				return articles.get(row).getUM();
			} else if (cn.startsWith("Cantitate doc.")) {
				return articles.get(row).getCantitateConfDoc();
			} else if (cn.startsWith("Cantitate")) {
				return articles.get(row).getCantitate();
			} else if (cn.startsWith("Pret vanzare")) {
				return articles.get(row).getPretCuAdaos();
			} else if (cn.startsWith("Pret")) {
				return articles.get(row).getPret();
			} else if (cn.startsWith("Valoare")) {
				return articles.get(row).getValoare();
			} else if (cn.startsWith("Adaos")) {
				return articles.get(row).getAdaosProcent();
			} else if (cn.startsWith("TVA")) {
				return articles.get(row).getValoareTva();
			}
			return "";

		}

		@Override
		public ArrayList<Articol> getData() {
			// Hands the base class the dialog's own list, so refreshData sees every addition and
			// removal.
			return JDialogTransferMagazinMagazin.this.articles;
		}
	}

	/**
	 * A table tied to tablePanel that sends delete and edit actions from its button column back to
	 * the dialog.
	 */
	public class ArticoleTable extends SBJTable {

		public ArticoleTable(JPanel panel) {
			super(panel);
			getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");
		}

		/**
		 * Returns the renderer that will be used to render each cell in the table
		 */
		public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
			// A new renderer is created for each call. The name column wraps over several lines,
			// the last column uses the base renderer of the button cell, and all others use
			// CellLabel.
			if (column == 1) {
				return new MultiLineCellRenderer(this);
			}
			if (column == this.getColumnCount() - 1) {
				return super.getCellRenderer(row, column);
			}
			return new CellLabel();
		}

		/**
		 * Returns an appropriate editor for the cell specified by this row and column.
		 */
		public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
			if (column == 1) {
				return new MultiLineCellEditor(this);
			}
			return super.getCellEditor(row, column);
		}

		/**
		 * onRowChanged is the delete hook, while onAfterLoad is the edit hook and needs a selected
		 * row.
		 */
		@Override
		public void onRowChanged() {
			// delete
			removeSelectedArticle();
		}

		@Override
		public void onAfterLoad() {
			// edit
			if (getSelectedRow() == -1) {
				return;
			}
			editArticleRow(getSelectedRow());
		}
	}
}
