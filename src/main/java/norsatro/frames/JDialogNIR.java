package norsatro.frames;
import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import javax.swing.ButtonGroup;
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
import norsatro.db.beans.Articol;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.NIR;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.balloons.SBBalloonTip;

/**
 * Dialog for entering a goods received note (NIR). It holds the supplier (existing or new), the
 * receiving warehouse, the accompanying document, the received articles with purchase and sale
 * prices, and the running totals. The flags retur, draft and stornoStocInitial, set by the
 * constructors, select the kind of note being entered.
 */
public class JDialogNIR extends JDialog {

	private static final String TITLE = "Introducere Nota de Intrare Receptie";

	Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
	SBDatePicker datePicker = new SBDatePicker(new Date());
	/**
	 * Zero with scale 2, so it prints as 0.00 where a two-decimal amount is expected;
	 * BigDecimal.ZERO has scale 0 and would print as 0.
	 */
	BigDecimal zero = BigDecimal.valueOf(0L, 2);
	JPanelNoResults noResultsPanel = new JPanelNoResults();
	BigDecimal purchaseValue;
	BigDecimal saleValue;
	boolean modified;
	boolean loadingData;
	protected ArrayList<Articol> articles;
	protected BigDecimal totalNet;
	protected BigDecimal totalVat;
	protected BigDecimal total;
	Gestiune gestiune;
	boolean newSupplier;
	boolean newProduct;
	private String serie;
	private String numar;
	/**
	 * Number of decimals the user picks for computing and showing article values on the NIR.
	 */
	protected int decimals;
	boolean pricesWithVat;
	/**
	 * Table row being edited; it is only meaningful together with editingRow.
	 */
	int editedRow;
	JPMainPane mainPane;
	boolean editingRow;
	Articol selectedArticol;
	Articol editedArticol;
	Articol newArticol;
	Furnizor selectedFurnizor;
	Furnizor newFurnizor;
	boolean retur;
	boolean draft;
	protected NIR nir;
	boolean stornoStocInitial;
	boolean closing;
	/**
	 * Warehouse id for an initial-stock reversal, set only by the five-argument constructor.
	 */
	int initialStockId;
	Furnizor initialFurnizor;
	private SBBalloonTip balloonTip;
	SBBalloonTip helpBalloonTip;
	protected int documentId;
	boolean autoSave;

	/**
	 * HTML help texts shown to the user in a balloon or help area when the matching field is
	 * focused; they are user-facing text, so changing them changes what the user reads.
	 */
	static final String HELP_FURNIZOR_NOU = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/> Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>";
	static final String HELP_CIF = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Codul de Identificare Fiscala al furnizorului (ex: RO12345678)</div>";
	static final String HELP_NR_REG = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului </div>";
	static final String HELP_COD_FURNIZOR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional</b> : Codul atribuit de Dvs Furnizorului (daca identificati furnizorii dupa un anumit cod). Acesta Nu va fi afisat pe niciun document. </div>";
	static final String HELP_SUPPLIER_CITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>";
	static final String HELP_SUPPLIER_COUNTY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Judetul furnizorului</div>";
	static final String HELP_SUPPLIER_ADDRESS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa furnizorului fara localitate si judet</div>";
	static final String HELP_SUPPLIER_COUNTRY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Tara furnizorului </div>";
	static final String HELP_SUPPLIER_BANK = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>";
	static final String HELP_SUPPLIER_IBAN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata</div>";
	static final String HELP_SUPPLIER_EMAIL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>";
	static final String HELP_EXISTING_SUPPLIER = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea furnizorului existent. <br/> Pe masura ce introduceti denumirea, vi se sugereaza toti furnizorii a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui furnizor, programul <b>completeaza automat<b/> toate datele acestuia. <br/> Veti fi avertizat sonor daca niciun furnizor nu se potriveste cu ce introduceti Dvs.</div>";
	static final String HELP_WAREHOUSE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea primitoare. Daca aceasta nu exista in lista, apasati pe butonul cu semnul plus si veti fi dus in nomenclatorul de gestiuni unde o puteti adauga. <br/> Dupa adaugarea noii gestiuni veti reveni automat in aceasta fereastra. <br/> Atentie: Dupa crearea unei noi gestiuni aveti posibilitatea sa Importati un Stoc initial dintr-un fisier excel.</div>";
	static final String HELP_ACCOMPANYING_DOCUMENTS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti date despre documentele insotitoare(factura, aviz)</div>";
	static final String HELP_SERIES = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria pentru NIR. Aceasta Nu este obligatorie prin lege, dar exista in program pentru o mai buna evidenta. <br/> Astfel, aveti creata implicit in program seria NIR. Puteti crea alte serii de la 'Configurare -> Emitere Documente -> Serii'.</div>";
	static final String HELP_DOCUMENT_NUMBER = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul Documentului. <br/> Este incrementat si completat automat.</div>";
	static final String HELP_DECIMALS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate produsele pe NIR <br/> Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. <br/>Recomandat pentru situatii de preturi mici si cantitati mari.</div>";
	static final String HELP_EXISTING_PRODUCT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, unitatea de masura si cota TVA ale acestuia.</div>";
	static final String HELP_NEW_PRODUCT_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. La finalizarea NIR-ului, noul produs va fi introdus in nomenclatorul de produse! <br/>  </div>";
	static final String HELP_PRODUCT_CODE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Daca nu doriti sa folositi coduri pentru produse trebuie sa debifati optiunea \"Foloseste cod produs\" din sectiunea Configurare program - Configurari generale</div>";
	static final String HELP_NEW_PRODUCT_UNIT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Unitatea de Masura a noului produs.</div>";
	static final String HELP_RECEIVED_QUANTITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea pe care ati receptionat-o fizic din noul produs.</div>";
	static final String HELP_DOCUMENT_QUANTITY = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea conform documentelor insotitoare.</div>";
	static final String HELP_NEW_PRODUCT_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru noul produs.</div>";
	static final String HELP_PRODUCT_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru produsul ales.</div>";
	static final String HELP_PURCHASE_PRICE_NET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este Fara TVA!</div>";
	static final String HELP_MARKUP = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Adaosul Dvs. Acesta va fi calculat in procente (%). De ex: pentru 20% introduceti 20 </div>";
	static final String HELP_MARKUP_VALUE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea Adaosului in RON per unitate de masura (per bucata).</div>";
	/**
	 * This text states the VAT value as (purchase price + markup) * VAT rate, for example (10.00 +
	 * 2.00) * 19% = 2.28.
	 */
	static final String HELP_VAT_VALUE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea TVA-ului in RON per unitate de masura (per bucata) pentru pretul noului produs cu tot cu ados.<br/> Calculat astfel : (pret achizitie + adaos)* cota TVA.</div>";
	/**
	 * This text states the gross sale price as purchase price + markup + VAT, for example 10.00 +
	 * 2.00 + 2.28 = 14.28, and says the other values are worked back from this price when it is
	 * edited.
	 */
	static final String HELP_SALE_PRICE_GROSS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare cu TVA inclus per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos +TVA).<br/> Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs pretul de raft si nu un adaos anume.   </div>";
	static final String HELP_DELEGATE_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea delegatului.</div>";
	static final String HELP_DELEGATE_CAR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele autoturismului delegatului.</div>";
	static final String HELP_MANAGER_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>";
	static final String HELP_REMARKS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la acest NIR</div>";
	static final String HELP_COMMISSION_MEMBERS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele membrilor comisiei de receptie.</div>";
	static final String HELP_TOTAL_NET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>";
	static final String HELP_TOTAL_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total  (TVA unitar * cantitate).</div>";
	/**
	 * This text says service lines are left out of the NIR total, so only received products add to
	 * totalNet, totalVat and total.
	 */
	static final String HELP_TOTAL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total). Aceste valori totale sunt calculate in functie de pretul de vanzare introdus pentru produsele receptionate. Valoarea serviciilor nu este luata in considerare in calculul valorii totale a NIR-ului.</div>";
	static final String HELP_TOTAL_NET_LINE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>";
	static final String HELP_FIELD_INFO = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>";
	static final String HELP_DRAFT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Datele introduse pe document pot fi salvate temporar pe o ciorna fara a fi nevoie sa finalizati documentul. <br/> Puteti reveni ulterior la datele salvate accesand Rapoarte -> Alte rapoarte -> Ciorne. </div>";
	static final String HELP_PURCHASE_PRICE_GROSS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este cu TVA!</div>";
	static final String HELP_EXISTING_PRODUCT_UNIT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea si unitatea de masura ale acestuia.</div>";
	static final String HELP_SALE_PRICE_UNIT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos).<br/> Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs pretul de raft si nu un adaos anume.   </div>";
	static final String HELP_TOTAL_SHORT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>";
	static final String HELP_LINE_TOTAL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (pretul unitar * cantitate).</div>";
	static final String HELP_CONTACT_PERSON = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Persoana de contact de la furnizorul acestui document. Aceasta informatie nu apare pe documentul emis, are caracter informativ.</div>";
	static final String HELP_CONTACT_PHONE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de telefon al persoanei de contact. Aceasta informatie nu apare pe documentul emis, are caracter informativ.</div>";
	static final String HELP_SERVICES = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pe NIR pot fi adaugate diverse servicii(de exemplu costuri de transport, ambalare etc). Aceste servicii nu sunt considerate intrari in stoc. Ele pot avea doar un pret de achizitie conform facturii furnizorului. In coloanele destinate stabilirii pretului de vanzare programul afiseaza automat 0.</div>";
	static final String HELP_CONSUMPTION_VOUCHER = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Bifati pentru a genera automat un Bon Consum si trecerea obiectelor de inventar in gestiunea 'Obiecte inventar in folosinta' dupa finalizarea NIR-ului. Bonul de consum poate fi vizualiat in sectiunea 'Alte rapoarte' din meniu.</div>";
	/**
	 * Unlike the other help texts, this one is wrapped in an <html> tag.
	 */
	static final String HELP_DOCUMENT_TYPE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Bifati <b>optiunea potrivita</b> (Factura sau Alt document) si apoi in campul <b>Serie Numar</b> puteti completa detalii referitoare la <b>documentul insotitor</b>!<br/><b>Optional</b>. Bifati <b>Factura</b> si apasati <b>butonul \"Plus\" verde</b> daca doriti <b>sa introduceti acum</b> factura de la furnizor in baza de date.<br/> (este recomandata adaugarea facturii daca doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)</div></html>";
	static final String HELP_DOCUMENT_TYPE_SHORT = "<div style=\"font-family:Tahoma;font-size:11;margin:3px;\">Alegeti <b>Factura sau Alt document</b>. In campul <b>Serie Numar</b> puteti completa detalii referitoare la <b>documentul insotitor</b>!<br/>Daca exista deja facturi de la furnizor introduse in baza de date puteti selecta din lista factura dorita<br/><b>Optional</b>. Bifati <b>Factura</b> si apasati <b>butonul \"Plus\"</b> verde daca doriti <b>sa introduceti acum</b> factura de la furnizor in baza de date (este recomandata adaugarea facturii daca doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)</div>";

	protected ButtonGroup buttonGroup;

	protected JButton addArticleButton;
	protected JButton deleteButton;
	protected JButton saveButton;
	protected JButton cancelButton;
	protected JButton printButton;
	protected JButton btnSaveDraft;
	protected JButton addArticolButton;
	protected JButton btnFurnizorNou;
	protected JButton openWarehouseButton;

	protected JComboBox vatRateCombo;
	protected JCheckBox bcobCheckBox;

	protected JComboBox decimalsCombo;
	protected JComboBox serieCombo;
	protected JCheckBox chkDraft;
	protected JFormattedTextField baseTotalField;
	protected JFormattedTextField fieldTotalValoare;
	protected JFormattedTextField totalVatField;
	protected JLabel titleLabel;
	protected JLabel seriesLabel;
	protected JLabel dateLabel;
	protected JLabel supplierLabel;
	protected JLabel fiscalCodeLabel;
	protected JLabel regComLabel;
	protected JLabel supplierCodeLabel;
	protected JLabel cityLabel;
	protected JLabel countyLabel;
	protected JLabel addressLabel;
	protected JLabel countryLabel;
	protected JLabel bankLabel;
	protected JLabel ibanLabel;
	protected JLabel emailLabel;
	protected JLabel warehouseLabel;
	protected JLabel productLabel;
	protected JLabel unitLabel;
	protected JLabel quantityLabel;
	protected JLabel vatRateLabel;
	protected JLabel purchasePriceLabel;
	protected JLabel markupLabel;
	protected JLabel markupValueLabel;
	protected JLabel vatValueLabel;
	protected JLabel precisionLabel;
	protected JLabel delegateLabel;
	protected JLabel carLabel;
	protected JLabel managerLabel;
	protected JLabel remarksLabel;
	protected JLabel commissionLabel;
	protected JLabel totalNetLabel;
	protected JLabel baseTotalLabel;
	protected JLabel lblTotal;
	protected JLabel contactLabel;
	protected JLabel phoneLabel;
	protected JLabel servicesLabel;
	protected JLabel consumptionLabel;
	protected JLabel documentTypeLabel;
	protected JLabel infoLabel;
	protected JLabel statusLabel;

	protected JPanel headerPanel;
	protected JPanel contentPanel;
	protected JPanel datePanel;
	protected JPanel productPanel;
	protected JPanel documentTabPanel;
	protected JPanel furnizorPanel;
	protected JPanel markupPanel;
	protected JPanel articolPanel;
	protected JPanel articolNouPanel;
	protected JPanel articolPanelThree;
	protected JPanel furnizorNouPanel;
	protected JPanel itemPanel;
	protected JPanel contactPanel;
	protected JPanel panelTotaluri;
	protected JPanel consumptionPanel;
	protected JPanel buttonPanel;
	protected JPanel filterPanel;
	protected JPanel footerPanel;
	protected JPanel itemsPanel;
	protected JPanel summaryPanel;
	protected JPanel editPanel;
	protected JPanel tablePanel;
	protected JPanel detailPanel;
	protected JPanel optionsPanel;
	protected JPanel helpPanel;
	protected JPanel statusPanel;
	protected JPanel bottomPanel;

	protected JRadioButton avizRadio;
	protected JRadioButton facturaRadio;

	protected JScrollPane itemsScrollPane;
	protected JScrollPane remarksScrollPane;
	protected JScrollPane tableScrollPane;
	protected JTextArea adresaArea;
	protected JTextArea comisieArea;
	protected JTextArea mentiuniArea;
	protected JTable articlesTable;
	protected JTextField documentNumberField;
	protected JTextField extraField;
	protected JTextField autoField;
	protected JTextField bancaField;
	protected JTextField cifField;
	protected JTextField cityField;
	protected JTextField cantitateField;
	protected JTextField codFurnizorField;
	protected JTextField barcodeField;
	protected SBACPanel delegatField;
	protected SBACPanel acFurnizor;
	protected SBACPanel acProdus;
	protected SBACPanel articolDenumirePanelThree;
	protected JTextField emailField;
	protected SBACPanel facturaSeriePanel;
	protected JTextField denumireFurnizorNouField;
	protected SBACPanel acGestionar;
	protected SBACPanel gestiunePanel;
	protected JTextField ibanField;
	protected SBACPanel judetField;
	protected JTextField localitateField;
	protected JTextField documentSerialNumber;
	protected JTextField persContactField;
	protected JTextField priceField;
	protected JTextField fieldPretCuAdaos;
	protected JTextField productNameField;
	protected JTextField regComField;
	protected JTextField avizNrField;
	protected JTextField cotaTvaField;
	protected JTextField taraField;
	protected JTextField telefonField;
	protected JTextField umField;

	protected JTabbedPane mainTabs;
	protected JTabbedPane tabbedPane;

	public JDialogNIR(Window parent) {
		// A plain dialog: not a return, not a draft and not an initial-stock reversal.
		this(parent, false, false, false);
	}

	public JDialogNIR(Window parent, boolean isRetur, boolean isDraft, boolean isNIRStornoStocInitial, int gestStornoStocInitialId) {
		// Runs the four-argument constructor first and only then stores the warehouse id, so the
		// id is never set before the dialog is built; with the shorter constructors initialStockId
		// keeps its default of 0.
		this(parent, isRetur, isDraft, isNIRStornoStocInitial);
		initialStockId = gestStornoStocInitialId;
	}

	// Opens the dialog for an existing purchase document, prefilling its series/number and supplier
	public JDialogNIR(Window parent, DocumentAchizitie docAchizitie, boolean isRetur) {
		// Delegates first so every field and component exists before the purchase document's data
		// is written into them; the prefill below relies on that.
		this(parent, isRetur, false, false);
		// A null document leaves the dialog exactly as the plain constructor built it: no document
		// id, no supplier, and autoSave stays false.
		if (docAchizitie != null) {
			facturaSeriePanel.setText(docAchizitie.getSerieNumar());
			acProdus.requestFocus();
			// The document tab is selected after focus is requested on the product field, so the
			// tab shown is the document tab even though focus was aimed at the product entry.
			this.mainTabs.setSelectedComponent(this.documentTabPanel);
			// Keeps the id of the purchase document this NIR is opened from; it stays 0 when no
			// document is given.
			documentId = docAchizitie.getDocumentId();
			setFurnizorFields(docAchizitie.getFurnizor());
			// Set last, only after the series/number and supplier fields are filled, so autoSave
			// is true only when a purchase document was supplied.
			autoSave = true;
		}

	}
}
