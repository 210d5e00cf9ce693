/*
 * Drives a modal dialog for entering a goods-received note (NIR). The user picks a receiving
 * warehouse (gestiune), then a supplier, either existing or typed as new, then the accompanying
 * invoice or other document. Received lines go into the shared list articole. The constructor
 * reads config flags, builds the Swing tree in initComponents, fills combos and the table model in
 * initForm, and ends in initNirDocument, which may recover a draft or preload storno lines.
 * addArticle validates one line, prices it at precizie decimals and appends it, and updateTotals
 * rebuilds the totals from articole. finalizeNir validates the form, saves and reloads inside a
 * client transaction, rolls that back, and passes the resulting NIR to a report preview that
 * decides whether the dialog closes.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Client;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.db.beans.TranzactieDetaliu;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.EditDeleteNirButtonCell;
import norsatro.swingutils.JDialogMessageWithCheck;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.JTextAreaSb;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBArticoleTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextArea;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldFacturaFurnizor;
import norsatro.swingutils.balloons.SBBalloonTip;
import norsatro.utils.SBComboBoxUtils;
import norsatro.utils.SBStringUtils;

/**
 * Dialog for entering a goods received note (NIR). It holds the supplier (existing or new), the
 * receiving warehouse, the accompanying document, the received articles with purchase and sale
 * prices, and the running totals. The flags isRetur, draft and initialStockMode, set by the
 * constructors, select the kind of note being entered.
 */
@SuppressWarnings("unchecked")
public class JDialogNIR extends JDialog {
	/**
	 * Set as the window title by initComponents; initNirDocument replaces it with the draft emit
	 * message when the user recovers a draft.
	 */
	private static final String TITLE = "Introducere Nota de Intrare Receptie";
	/**
	 * The icon path is relative to the process working directory, so it resolves only when the
	 * program starts from its install folder; the icon is used on finalizeButton.
	 */
	Icon forwardIcon = new ImageIcon("./images/buttons/inainte.gif");
	/**
	 * The date picker for the receipt date
	 */
	SBDatePicker datePicker = new SBDatePicker(new Date());
	BigDecimal zeroAmount=BigDecimal.valueOf(0L,2);
	/**
	 * Placeholder panel that sits under the table in headerPanel while articole is empty;
	 * setResultsVisible shows or hides it together with the totals panel.
	 */
	JPanelNoResults noResultsPanel = new JPanelNoResults();
	BigDecimal subtotal;
	BigDecimal grandTotal;
	boolean editing=false;
	/**
	 * Holds whether the company pays VAT, taken from Common.getPlatitorTva()=='y' in the
	 * constructor and returned by isPlatitorTVA(). Several methods ask Common.isPlatitorTva()
	 * directly instead, so setPlatitorTVA only changes the branches that go through
	 * isPlatitorTVA(): table columns, line VAT in addArticle, totals and decimal rescaling.
	 */
	boolean isLocked=false;
	/**
	 * The lines of the note. The table model, the delete-button cell and the discount dialog are
	 * all handed this same list, so later code clears and refills it in place; only initFields
	 * assigns a new list, and it runs before any of them exist.
	 */
	protected ArrayList<Articol> articole;
	/**
	 * Running totals at scale 2. addArticle adds each new line to them, updateTotals rebuilds them
	 * from articole after edits, removals and discounts, and onDecimalsChanged rescales them to
	 * the new precizie.
	 */
	protected BigDecimal totalFaraTva=BigDecimal.valueOf(0,2),
			totalVat=BigDecimal.valueOf(0,2),
			totalGeneral=BigDecimal.valueOf(0,2);
	/**
	 * Receiving warehouse currently selected. Its tip drives the layout: tip 2 hides the markup
	 * and sale-price fields, while tip 1 enables sale-price lookup and live price recalculation.
	 * Many methods dereference it without a null check, so the constructor fills it with the
	 * current warehouse or, failing that, the warehouse with id 1.
	 */
	Gestiune gestiune=null;
	/**
	 * True when the config key cod_produs is "true". It shows the product code column and field,
	 * and makes the code editable only for a product that has no code yet.
	 */
	boolean allowEmptyCod=false;
	/**
	 * True when the config key cod_bare is "true" (barcode mode). The code field is always
	 * editable, its label becomes "Cod de bare", and Enter in it looks up the product by code.
	 */
	boolean alwaysEditableCod=false;
	/**
	 * Fixed to "RO" here; every other value makes loadArticleById use a narrower column list and
	 * look for a row in traduceri_articole. Both this and moneda are passed into each new Articol.
	 */
	private String codLimba="RO";
	private String moneda="RON";
	/**
	 * The number of decimals applied to prices, quantities and totals,
	 * as read from decimalsCombo.
	 */
	protected int precizie=2;
	/**
	 * Storno-note mode. Adding lines and discounts are disabled, initNirDocument opens the picker
	 * for the base NIR to reverse, and saveDraft writes nothing.
	 */
	boolean isRetur=false;
	/**
	 * Id of the transaction being reversed, -1 when there is none. initNirDocument or
	 * fillFormFromNir write it; finalizeNir and buildNirFromForm read it only when the first line
	 * has tip_pozitie "baza_nir".
	 */
	int tranzactieStornataId=-1;
	/**
	 * Wraps the dialog content with a help pane. Nearly every focus and mouse handler writes an
	 * HTML hint through mainPane.setText, so it must exist before any handler can fire, including
	 * the direct onGestiuneFocusLost call in the constructor.
	 */
	JPMainPane mainPane;
	/**
	 * Set by loadArticleById when the chosen existing product has an empty code. addArticle reads
	 * it to offer storing the newly typed code on that product and its past transaction lines.
	 */
	boolean codeWasEmpty=false;
	/**
	 * Stashes for the three product tabs (existing, new, service). itemPanel is shared by all
	 * three, so each tab's hide listener saves its typed values into one of these and its show
	 * listener restores them.
	 */
	Articol articleTemplate;
	Articol articleTemplateCopy;
	Articol lastArticleC;
	/**
	 * The current editted Furnizor
	 */
	Furnizor furnizor;
	/**
	 * Stash for the new-supplier tab, filled when furnizorNouPanel hides and restored when it
	 * shows again; furnizor is the counterpart for the existing-supplier tab.
	 */
	Furnizor furnizorNou;
	/**
	 * Set after the user saves a draft with the button; onWindowClosing then skips the save-draft
	 * question.
	 */
	boolean closing=false;
	/**
	 * True while a recovered draft is being edited. It stops initNirDocument from offering
	 * recovery again or opening the storno pickers, and onWindowClosing from asking to save a
	 * draft.
	 */
	boolean draft=false;
	/**
	 * The NIR built by buildNirFromForm or loaded from a draft. Its draftId survives from one
	 * saveDraft call to the next, so each save can delete the previous draft before writing the
	 * new one.
	 */
	protected NIR nir=null;
	/**
	 * Set once onDelegatFocusLost has filled the car from a delegate. From then on, loading a
	 * supplier neither clears nor overwrites the delegate and car fields.
	 */
	boolean cleared=false;
	/**
	 * Storno of an initial stock; initialStockId is the value passed on to
	 * JDialogNirStornoStocInitial by initNirDocument.
	 */
	boolean initialStockMode=false;
	int initialStockId;
	/**
	 * Holds supplier data fetched by CIF that has no field on the form (VAT status, postal code,
	 * company state, turnover, staff, activity). onFetchCifClicked replaces it, and finalizeNir,
	 * buildNirFromForm and readFurnizorFromPanel copy these values into the supplier they build.
	 */
	Furnizor supplier=new Furnizor();
	/**
	 * Balloon opened when a reverse-charge VAT rate is chosen; hidden when the product code field
	 * loses focus.
	 */
	private SBBalloonTip balloonTip2=null;
	SBBalloonTip balloonTip=null;
	/**
	 * Id of the linked purchase invoice, -1 when there is none. It comes from the invoice
	 * autosuggest selection, from the invoice dialog, or from the constructor that takes a
	 * DocumentAchizitie. finalizeNir compares totals against it and passes it to the NIR only
	 * while facturaRadio is selected.
	 */
	protected int documentId=-1;
	/**
	 * Set when the dialog is opened from a purchase document; finalizeNir passes it to the report
	 * to show the next-document button for supplier invoices.
	 */
	boolean autoSave=false;

	/**
	 * HTML hints shown in the help pane through mainPane.setText. Some handlers use these
	 * constants; others build the same text inline.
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
	static final String HELP_VAT_VALUE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea TVA-ului in RON per unitate de masura (per bucata) pentru pretul noului produs cu tot cu ados.<br/> Calculat astfel : (pret achizitie + adaos)* cota TVA.</div>";
	static final String HELP_SALE_PRICE_GROSS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare cu TVA inclus per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos +TVA).<br/> Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs pretul de raft si nu un adaos anume.   </div>";
	static final String HELP_DELEGATE_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea delegatului.</div>";
	static final String HELP_DELEGATE_CAR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele autoturismului delegatului.</div>";
	static final String HELP_MANAGER_NAME = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>";
	static final String HELP_REMARKS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la acest NIR</div>";
	static final String HELP_COMMISSION_MEMBERS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele membrilor comisiei de receptie.</div>";
	static final String HELP_TOTAL_NET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>";
	static final String HELP_TOTAL_VAT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total  (TVA unitar * cantitate).</div>";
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
	static final String HELP_DOCUMENT_TYPE = "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Bifati <b>optiunea potrivita</b> (Factura sau Alt document) si apoi in campul <b>Serie Numar</b> puteti completa detalii referitoare la <b>documentul insotitor</b>!<br/><b>Optional</b>. Bifati <b>Factura</b> si apasati <b>butonul \"Plus\" verde</b> daca doriti <b>sa introduceti acum</b> factura de la furnizor in baza de date.<br/> (este recomandata adaugarea facturii daca doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)</div></html>";
	static final String HELP_DOCUMENT_TYPE_SHORT = "<div style=\"font-family:Tahoma;font-size:11;margin:3px;\">Alegeti <b>Factura sau Alt document</b>. In campul <b>Serie Numar</b> puteti completa detalii referitoare la <b>documentul insotitor</b>!<br/>Daca exista deja facturi de la furnizor introduse in baza de date puteti selecta din lista factura dorita<br/><b>Optional</b>. Bifati <b>Factura</b> si apasati <b>butonul \"Plus\"</b> verde daca doriti <b>sa introduceti acum</b> factura de la furnizor in baza de date (este recomandata adaugarea facturii daca doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)</div>";

	protected ButtonGroup buttonGroup;
	protected JButton addArticleButton;
	protected JButton addSupplierInvoiceButton;
	protected JButton addSupplierButton;
	protected JButton addGestiuneButton;
	protected JButton chooseReturnNirButton;
	protected JButton btnSaveDraft;
	protected JButton applyDiscountButton;
	protected JButton btnFurnizorNou;
	protected JButton finalizeButton;
	protected JComboBox vatRateCombo;
	/**
	 * Controls whether the finalized NIR also generates a consumption voucher. It is shown only
	 * for the warehouse with id 1 outside storno mode, and only read in finalizeNir when visible
	 * and selected.
	 */
	protected JCheckBox bcobCheckBox;
	protected JComboBox decimalsCombo;
	protected JComboBox serieCombo;
	/**
	 * Label says the draft is deleted at finalize; its action handler copies the checked state
	 * into Common.enabled. setResultsVisible keeps it hidden.
	 */
	protected JCheckBox chkDraft;
	protected JFormattedTextField baseTotalField;
	protected JFormattedTextField fieldTotalValoare;
	protected JFormattedTextField totalVatField;
	protected JLabel addressLabel;
	protected JLabel bankLabel;
	protected JLabel fiscalCodeLabel;
	protected JLabel quantityLabel;
	protected JLabel commissionLabel;
	protected JLabel remarksLabel;
	protected JLabel productCodeLabel;
	protected JLabel supplierCodeLabel;
	protected JLabel vatRateLabel;
	protected JLabel dateLabel;
	protected JLabel supplierNameLabel;
	protected JLabel productNameLabel;
	protected JLabel emailLabel;
	protected JLabel warehouseLabel;
	protected JLabel ibanLabel;
	protected JLabel countyLabel;
	protected JLabel cityLabel;
	protected JLabel numberLabel;
	protected JLabel serialNumberLabel;
	protected JLabel contactLabel;
	protected JLabel precisionLabel;
	protected JLabel purchasePriceLabel;
	protected JLabel salePriceLabel;
	protected JLabel tradeRegisterLabel;
	protected JLabel seriesLabel;
	protected JLabel countryLabel;
	protected JLabel phoneLabel;
	protected JLabel baseTotalLabel;
	protected JLabel lblTotal;
	protected JLabel totalVatLabel;
	protected JLabel unitLabel;
	protected JLabel accompanyingDocLabel;
	protected JLabel carLabel;
	protected JLabel managerLabel;
	protected JLabel delegateLabel;
	/**
	 * labelA's visibility doubles as the record of whether the sale-price fields are currently
	 * shown; applyTypeLayout and onGestiuneFocusLost test it instead of keeping a separate flag.
	 */
	protected JLabel labelA;
	protected JLabel labelB;
	protected JLabel labelC;
	protected JLabel labelF;
	protected JPanel headerPanel;
	protected JPanel contentPanel;
	protected JPanel datePanel;
	protected JPanel docInsotitorPanel;
	protected JPanel documentTabPanel;
	/**
	 * Moved between documentTabPanel and furnizorNouPanel by setFurnizorMode. Several focus
	 * handlers compare its parent to tell whether a new supplier is being typed.
	 */
	protected JPanel furnizorPanel;
	protected JPanel gestiuneDataPanel;
	protected JPanel articolPanel;
	protected JPanel articolNouPanel;
	protected JPanel articolPanelThree;
	protected JPanel furnizorNouPanel;
	/**
	 * The single product entry panel. showArticolTab moves it into whichever product tab is
	 * selected, and handlers compare its parent to tell which tab is active.
	 */
	protected JPanel itemPanel;
	protected JPanel serieNumarPanel;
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
	protected JPanel addInvoiceButtonPanel;
	protected JPanel serieNumarLabelsPanel;
	protected JRadioButton avizRadio;
	protected JRadioButton facturaRadio;
	protected JScrollPane itemsScrollPane;
	protected JScrollPane remarksScrollPane;
	protected JScrollPane tableScrollPane;
	protected JTextArea adresaArea;
	protected JTextArea comisieArea;
	protected JTextArea mentiuniArea;
	protected JTable articlesTable;
	protected JTextField adaosProcentField;
	protected JTextField adaosUnitarField;
	protected JTextField autoField;
	protected JTextField bancaField;
	protected JTextField cifField;
	protected JTextField cantitateDocField;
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
	/**
	 * Disabled so the user cannot edit it; it always shows the next number of the selected series
	 * from Common.getNrFactura.
	 */
	protected JTextField documentSerialNumber;
	protected JTextField persContactField;
	protected JTextField priceField;
	protected JTextField fieldPretCuAdaos;
	protected JTextField productNameField;
	protected JTextField regComField;
	protected JTextField avizNrField;
	protected JTextField tvaUnitarField;
	protected JTextField taraField;
	protected JTextField telefonField;
	protected JTextField umField;
	protected JTabbedPane mainTabs;
	protected JTabbedPane tabbedPane;

	/**
	 * Regular NIR: not a storno, not a draft, not an initial-stock storno.
	 */
	public JDialogNIR(Window parent) {
		this(parent, false, false, false);
	}

	/**
	 * Builds the whole dialog. The order matters: config flags and articole come first, then
	 * components, then the help wrapper, then the warehouse refresh that writes to the help pane,
	 * then listeners, form data and draft or storno loading.
	 */
	public JDialogNIR(Window p, boolean isRetur, boolean isDraft, boolean isNIRStornoStocInitial){
		
		super(p, ModalityType.APPLICATION_MODAL);

		// Placeholder text and size shown while no line has been added.
		noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
		noResultsPanel.setPreferredSize( new Dimension( 10, 70));
		noResultsPanel.setIcon( (Icon)null);

		// Runs before the cod_produs and cod_bare keys below are read.
		Common.promptCodeConfiguration();
		
		// Both code modes can be on together; later code checks allowEmptyCod first and lets
		// alwaysEditableCod override the label and editability.
		allowEmptyCod = new Config().getValue("cod_produs").equals("true");
		alwaysEditableCod = new Config().getValue("cod_bare").equals("true");

		// The three flags must be set before initNirDocument runs at the end of the constructor,
		// which branches on all of them.
		this.draft=isDraft;
		this.isRetur=isRetur;
		this.initialStockMode=isNIRStornoStocInitial;
		
		// Starts true, matching chkDraft, which initComponents creates selected and whose handler
		// copies its state into this flag.
		Common.enabled=true;
		// Fixes the VAT-payer state once for the dialog's lifetime; isPlatitorTVA() returns it.
		isLocked=Common.getPlatitorTva()=='y';
		
		Common.getMaxTranzactieId(1, "NIR");
		
		// Non-lenient parsing rejects out-of-range dates such as a 31st of February instead of
		// rolling them into the next month.
		Common.dateFormat.setLenient(false);
		Common.dateTimeFormat.setLenient(false);
		
		// articole must exist before any listener, table model or layout method touches it.
		initFields();
		
		setResizable(false);
		
		 // Preferred size by screen: a 1024x768 screen gets the full width and 729 pixels of
		 // height (768*95/100 in integer math). Anything wider than 1280 gets 1300 pixels wide.
		 // Otherwise, a 1280x1024 screen for example gets 1152x972.
		 Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
		 if(dim.width==1024 && dim.height==768){
			 
			 setPreferredSize( new Dimension(100*dim.width/100, dim.height*95/100));
		 }
		 else if(dim.width>1280){
			 
			 setPreferredSize( new Dimension(1300, dim.height*95/100));
		 }
		 else  {
			 setPreferredSize( new Dimension(dim.width*90/100, dim.height*95/100));
			 
		 }
		 
		 setResizable(true);

		// Creates and lays out every component; the field references used below are null until
		// this runs.
		initComponents();

		// County stays disabled until a supplier is loaded or the new-supplier mode enables it.
		judetField.setEnabled(false);
		
		gestiunePanel.getSbTextField().setName("tbGestiune");
		acFurnizor.getSbTextField().setName("tbFurnizorExistent");
		acProdus.getSbTextField().setName("tbProdusExistent");
		
		chkDraft.setVisible(isDraft);
		
		// A VAT payer enters the purchase price without VAT and sees the sale price with VAT; a
		// non-payer enters the purchase price with VAT.
		if( Common.isPlatitorTva() ) {
			
			purchasePriceLabel.setText( "Pret achizitie (fara TVA)");
			salePriceLabel.setText("Pret vanzare (cu TVA)");
		}
		else{
			
			purchasePriceLabel.setText( "Pret achizitie (cu TVA)");
			salePriceLabel.setText("Pret vanzare");
		}

		// Focusing the date picker shows its hint in the help pane.
		datePicker.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
            	onDataEmitereFocus(evt);
            }
		});
		
		// headerPanel stacks its children vertically and already holds the table, so the
		// placeholder sits under it.
		noResultsPanel.setBorder( BorderFactory.createTitledBorder( ""));
		headerPanel.add(noResultsPanel);
		
		// Starts in the empty state: placeholder shown, totals and draft button hidden.
		setResultsVisible(false);
		
		// The fetch-by-CIF button belongs to the new-supplier mode only; setFurnizorMode shows it
		// there.
		btnFurnizorNou.setVisible(false);
		
		// The decimals combo stays visible only when the version check returns false and the
		// precizie key is "true". When it is hidden, precizie keeps its default of 2, because
		// every reader checks decimalsCombo.isVisible() before parsing it.
		boolean sP=new Config().getValue("precizie").equals("true");
		if(  Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || !sP ) {
			
			precisionLabel.setVisible(false);
			decimalsCombo.setVisible(false);
		}
		
		// facturaRadio starts selected, so this shows the invoice autosuggest, hides the free-text
		// document field and sets documentId to -1, as nothing is selected yet.
		updateInvoiceSource();

	    // The code label and field start hidden and reappear for either code mode; barcode mode
	    // also relabels the field and makes it editable and wider.
	    productCodeLabel.setVisible(false);
	    barcodeField.setVisible(false);
	    
	    if( allowEmptyCod ) {
	    	
	    	productCodeLabel.setVisible(true);
	    	barcodeField.setVisible(true);
	    }
	    
	    if( alwaysEditableCod ) {
	    	
	    	productCodeLabel.setVisible(true);
	    	productCodeLabel.setText("Cod de bare");
	    	barcodeField.setVisible(true);
	    	barcodeField.setEditable( true );
			barcodeField.setPreferredSize( new Dimension( 110, 20) );
	    }
		    
		// mainPane takes over the existing content pane and adds contentPanel and the help pane;
		// it must wrap a fully built tree, so it comes after initComponents.
		JPanel main=(JPanel)this.getContentPane();

		mainPane=new JPMainPane(main, contentPanel);
		
		// On 1024x768 screens the help pane gets a smaller fixed size.
		if(dim.width==1024 && dim.height==768 ) {
			mainPane.setHelpSize(new Dimension( 490, 100));
		}
		
		mainPane.stretchHelpPane();
		
		this.setContentPane(mainPane);
		
		setLocationRelativeTo(p);
		
		adresaArea.setFont(new java.awt.Font("Tahoma", 0, 11));
		
        denumireFurnizorNouField.setVisible(false);
        
        acFurnizor.requestFocus();
        
		// Without an NIR series ('n') the user is asked to define one now. If none exists when the
		// window opens, onWindowCloseCheck disposes the dialog.
		if( !Common.isSerieDefinita('n')){
			
			if(Messages.askYesNo(this, "Trebuie sa definiti o serie pentru NIR-uri inainte de a le introduce.\nDoriti sa definiti"
                  +" una acum?", "Atentie ")==JOptionPane.YES_OPTION){
				
				new JDialogConfigurare(p, true, 1, 'n');
				
			}
			
		}
		
		// Picks the starting warehouse: the current one from Common, or the one with id 1.
		// onGestiuneFocusLost dereferences gestiune as its previous value, so this must not be
		// left null.
		try{
			
			gestiune=Gestiune.get(Common.getGestiuneCurenta(true));
			
			if(gestiune==null) {
				
				gestiune=Gestiune.get(1);
			}
			
			gestiunePanel.setText(gestiune.getDenumire());
			
			// The consumption-voucher option applies only to the warehouse with id 1 outside
			// storno mode.
			if(!isRetur && gestiune.getId()==1) {
				
				bcobCheckBox.setVisible(true);
			}
			else{
				
				bcobCheckBox.setVisible(false);
			}
			
			// Runs the warehouse-changed path with a null event to load the manager name and last
			// commission text and to set the layout for the warehouse tip. It writes to mainPane,
			// so it has to come after the wrapper is built.
			onGestiuneFocusLost((FocusEvent)null);
			
			gestiunePanel.getSbTextField().selectAll();
			
			gestiunePanel.requestFocus();
			
		}catch(SQLException ex){ex.printStackTrace();}
		
	    // The existing-product tab starts selected, so the new-product name field stays hidden.
	    productNameField.setVisible(false);
    
	    // initComponents already registered onTabChanged on this pane, so showArticolTab runs
	    // twice per tab change; its parent checks make the second call return early.
	    tabbedPane.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent e) {
	        	
	        	showArticolTab( tabbedPane.getSelectedIndex());
	        }
	      });
	    
		// Because itemPanel is shared, leaving a product tab saves its typed values into a stash
		// and clears the panel, and returning restores them. This is how a half-typed line
		// survives switching tabs.
		articolPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	articleTemplate=readArticolFromPanel(articolPanel);
            	
            	Common.clearPanel(articolPanel);
			}
			/* Procesare aparitie componenta.
			 * Se si completeaza campurile cu date.
			 */
            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( articleTemplate!=null ) {
            		
            		setArticolFields(articleTemplate);
            	}
            	else{
            		
            		Common.clearPanel(articolPanel);
            	}
			}
		});
		
		// Places itemPanel and sets field modes for the tab selected at start, which initForm may
		// already have moved to the new-product tab.
		showArticolTab( tabbedPane.getSelectedIndex());
		
		// Same stash-and-restore for the new-product tab using articleTemplateCopy. Restoring only
		// when the panel is showing avoids refilling fields after the tab has already been left
		// again.
		articolNouPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	articleTemplateCopy=readArticolFromPanel(articolNouPanel);
            	Common.clearPanel(articolNouPanel);
			}

            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( articleTemplateCopy!=null && articolNouPanel.isShowing() ){
            	
            		setArticolFields(articleTemplateCopy);
            	}
            	else{
            		Common.clearPanel(articolNouPanel);
            	}
            	
			}
		});
		
		// Stash-and-restore for the service tab using lastArticleC.
		articolPanelThree.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	lastArticleC=readArticolFromPanel(articolPanelThree);
            	Common.clearPanel(articolNouPanel);
			}

            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( lastArticleC!=null && articolPanelThree.isShowing() ){
            	
            		setArticolFields(lastArticleC);
            	}
            	else{
            		Common.clearPanel(articolPanelThree);
            	}
            	
			}
		});
		
		// Duplicates the onTabSelected wiring from initComponents; setFurnizorMode returns early
		// when furnizorPanel is already in the target tab, so the repeat call is harmless.
		mainTabs.addChangeListener(new ChangeListener() {
	        public void stateChanged(ChangeEvent e) {
	        	
	        	setFurnizorMode( mainTabs.getSelectedIndex());
	        }
	      });
		
		// Stash-and-restore for the existing-supplier tab: leaving it saves the fields into
		// furnizor, returning puts them back.
		documentTabPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	furnizor=readFurnizorFromPanel(furnizorPanel);
            	Common.clearPanel(furnizorPanel);
			}
			/* Procesare aparitie componenta.
			 * Se si completeaza campurile cu date.
			 */
            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( furnizor!=null ) {
            		
            		setFurnizorFields(furnizor);
            	}
            	else{
            		
            		Common.clearPanel(furnizorPanel);
            	}
			}
		});
		
		// Stash-and-restore for the new-supplier tab using furnizorNou.
		furnizorNouPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
            	
            	furnizorNou=readFurnizorFromPanel(furnizorNouPanel);
            	Common.clearPanel(furnizorNouPanel);
			}

            public void componentShown(java.awt.event.ComponentEvent evt) {
				
            	if( furnizorNou!=null && furnizorNouPanel.isShowing() ){
            	
            		setFurnizorFields(furnizorNou);
            	}
            	else{
            		Common.clearPanel(furnizorNouPanel);
            	}
            	
			}
		});

		// Loads series, VAT rates, the table model and price listeners. Failures are only printed,
		// so the dialog still opens with whatever loaded.
		try{
			
			initForm();
			
		} catch (Exception ex) {
			
			ex.printStackTrace();
		}

		Common.configureTextArea(adresaArea);
		
		// A storno note takes its lines from the base NIR, so manual adding and discounts are off.
		if(isRetur){
			
			addArticleButton.setEnabled(false);
			applyDiscountButton.setEnabled(false);
		}
		
		// Each autosuggest field except the invoice one warns when the typed text matches no row;
		// the invoice field accepts free text.
		facturaSeriePanel.setAlertIfNoMatch( false);
		acFurnizor.setAlertIfNoMatch( true);
		acProdus.setAlertIfNoMatch( true);
		gestiunePanel.setAlertIfNoMatch( true);
		
		// Puts the supplier panel in existing-supplier mode; it already sits there, so this call
		// returns at once.
		setFurnizorMode(0);
		
        // With no suppliers in the database, only the new-supplier tab can be used: it is
        // selected, the existing tab is disabled, and focus moves from the invoice field to the
        // CIF field.
        if(!Common.hasFurnizori()){
            
            mainTabs.setSelectedIndex(1);
			setFurnizorMode(1);
			
			btnFurnizorNou.setVisible(true);
			mainTabs.setEnabledAt(0, false);
			
			facturaSeriePanel.setNextFocusableComponent( cifField);
        }	
        
		acFurnizor.getSbTextField().setName("tbFurnizorExistent");
		acProdus.getSbTextField().setName("tbProdusExistent");
		gestiunePanel.getSbTextField().setName("tbGestiune");
		
		// Recovers a draft or starts the storno pickers; it runs last because it fills or reads
		// the whole form.
		initNirDocument();
		
		// Renders VAT rate entries, greying the 19% rate.
		vatRateCombo.setRenderer(new CoteListCellRenderer());
		
        // applyDiscountButton starts disabled in every mode, whatever the return-note setting above
        // did.
        applyDiscountButton.setEnabled(false);
        
        // Packs again now that the help wrapper and all visibility changes are in place.
        pack();
        
        // Applies Common's standard text-field setup to the code, unit and quantity fields.
        Common.configureTextField( barcodeField );
        Common.configureTextField( umField );
        Common.configureTextField( cantitateField );
        
	}

	/**
	 * initialStockId is assigned only after the chained constructor returns. initNirDocument reads
	 * it from a task posted to the event queue, which runs after this assignment.
	 */
	public JDialogNIR(Window parent, boolean isRetur, boolean isDraft, boolean isNIRStornoStocInitial, int gestStornoStocInitialId) {
		this(parent, isRetur, isDraft, isNIRStornoStocInitial);
		initialStockId = gestStornoStocInitialId;
	}

	// Opens the dialog for an existing purchase document, prefilling its series/number and supplier
	public JDialogNIR(Window parent, DocumentAchizitie docAchizitie, boolean isRetur) {
		this(parent, isRetur, false, false);
		// With a purchase document the invoice field, linked id and supplier are prefilled from
		// it, and the existing-supplier tab is selected.
		if (docAchizitie != null) {
			facturaSeriePanel.setText(docAchizitie.getSerieNumar());
			acProdus.requestFocus();
			this.mainTabs.setSelectedComponent(this.documentTabPanel);
			// Links the note to this invoice, so finalizeNir checks the received value against the
			// invoice total.
			documentId = docAchizitie.getDocumentId();
			setFurnizorFields(docAchizitie.getFurnizor());
			// Makes the report show its button for entering the next supplier invoice.
			autoSave = true;
		}

	}

	/**
	 * Switches the product entry and totals between warehouse tips. Tip 2 hides the VAT split of
	 * the totals and all sale-price fields and moves the purchase price to column 6, rows 0 and 1,
	 * with the add button on row 1. Any other tip puts the purchase price back at column 2, rows 2
	 * and 3, with the button on row 3. The totals visibility is always applied; the rest is
	 * skipped when labelA already matches the requested mode.
	 */
	protected void applyTypeLayout(int tip){
    	
		boolean depMode=tip==2;
		boolean servMode=tabbedPane.getSelectedIndex()==2;
		
		GridBagConstraints gc;
		
		baseTotalField.setVisible( !depMode );
		totalVatField.setVisible( !depMode );
		baseTotalLabel.setVisible( !depMode );
		totalVatLabel.setVisible( !depMode );
		
		// the sale price fields already match the requested mode
		if( labelA.isVisible() && !depMode ) {
			
			return;
		}
		else if( !labelA.isVisible() && depMode ) {
			
			return;
		}
		
		// From here the mode really changes, so the markup, unit markup, sale price and unit VAT
		// controls follow it.
		labelA.setVisible( !depMode );
		labelB.setVisible( !depMode );
		salePriceLabel.setVisible( !depMode );
		labelF.setVisible( !depMode );
		fieldPretCuAdaos.setVisible( !depMode );

		adaosProcentField.setVisible( !depMode );
		adaosUnitarField.setVisible( !depMode );
		tvaUnitarField.setVisible( !depMode );

		// GridBagLayout.getConstraints returns a copy, so the changed constraints only take effect
		// when the component is removed and added again with them.
		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(purchasePriceLabel);
		gc.gridy = depMode ? 0 : 2;
		gc.gridx = depMode ? 6 : 2;
		
		// Non-payers see a purchase-price label that says the price includes VAT.
		if(!Common.isPlatitorTva()){
			
			purchasePriceLabel.setText( "Pret achizitie (cu TVA)");
		}
		
		itemPanel.remove(purchasePriceLabel);
		itemPanel.add(purchasePriceLabel, gc);

		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(priceField);
		gc.gridy = depMode ? 1 : 3;
		gc.gridx = depMode ? 6 : 2;
		
		itemPanel.remove(priceField);
		itemPanel.add(priceField, gc);

		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(addArticleButton);
		gc.gridy = depMode ? 1 : 3;
		
		itemPanel.remove(addArticleButton);
		itemPanel.add(addArticleButton, gc);

		// A new model is needed because its column set is chosen in its constructor from the
		// warehouse tip, the VAT status and the code modes.
		articlesTable.setModel(new ArticoleTableModel());
		
		// Reattaches the edit and delete button cell to the last column of the new model, over the
		// same articole list.
		new EditDeleteNirButtonCell((SBJTable)articlesTable, articlesTable.getColumnCount()-1, articole);
		setResultsVisible(articole.size()>0);

		// On the service tab the service layout is put back, since this method has just moved the
		// price controls for a product layout.
		if( tabbedPane.getSelectedIndex()==2 ) {
			
			setServMode(true);
		}
    }

	/**
	 * Moves itemPanel into the product tab at selectedIndex and sets which name control shows and
	 * which fields are editable. Tab 0 picks an existing product, tab 1 types a new one, tab 2
	 * picks a service name from past lines.
	 */
	private void showArticolTab(int selectedIndex) {

		switch(selectedIndex){
		
		// Existing product: name from the product autosuggest, code and unit read-only because
		// they come from the product row, except that barcode mode keeps the code editable.
		case 0:
			
			setServMode(false);
			
	        // A Swing component has one parent, so adding itemPanel here removes it from the tab
	        // it was in. The early exit also needs isShowing, so the panel is re-added when it is
	        // attached but not visible.
	        if(itemPanel.getParent()==articolPanel && itemPanel.isShowing())break;
			
			articolPanel.add(itemPanel);
	        acProdus.setVisible(true);
	        acProdus.repaint();
	        productNameField.setVisible(false);
	        barcodeField.setEditable(false);
	        if( alwaysEditableCod ) {
	        	barcodeField.setEditable(true);
	        }
	        umField.setEditable(false);
	        articolDenumirePanelThree.setVisible(false);
			
			break;
			
		// New product: free-text name, editable code and unit, and a VAT rate the user chooses.
		case 1:

			setServMode(false);
			
	        if(itemPanel.getParent()==articolNouPanel)break;
			
			articolNouPanel.add(itemPanel);
	        acProdus.setVisible(false);
	        productNameField.setVisible(true);
	        barcodeField.setEditable(true);
	        umField.setEditable(true);
	        vatRateCombo.setEnabled(true);
	        articolDenumirePanelThree.setVisible(false);
	        // In barcode mode focus goes straight to the new product's name.
	        if( alwaysEditableCod ) {
				
	        	productNameField.requestFocus();
			}
	        
			break;
			
		// Service: the name comes from past service lines, and the service layout hides the
		// sale-price, code and document-quantity fields.
		case 2:

			if(itemPanel.getParent()==articolPanelThree)break;
			
			articolPanelThree.add(itemPanel);
	        acProdus.setVisible(false);
	        productNameField.setVisible(false);
	        barcodeField.setEditable(true);
	        umField.setEditable(true);
	        vatRateCombo.setEnabled(true);
	        articolDenumirePanelThree.setVisible(true);

	        setServMode(true);
			
			break;
		}
		
		// Revalidates so the moved panel is laid out in its new tab.
		tabbedPane.revalidate();
	}

	/**
	 * Starts with an empty line list and zero totals at scale 2.
	 */
	private void initFields() {
		
		articole=new ArrayList<Articol>();
		
		totalFaraTva=BigDecimal.valueOf(0,2);
		totalVat=BigDecimal.valueOf(0,2);
		totalGeneral=BigDecimal.valueOf(0,2);
		
	}

	/**
	 * Hides or shows the fields that do not apply to services: sale price, markup, VAT value, code
	 * and document quantity. In service mode the purchase price moves to column 6. Leaving service
	 * mode with a known warehouse hands over to applyTypeLayout, mapping only tip 2 to the depozit
	 * layout.
	 */
	public void setServMode(boolean serviciuMode) {
		
		// With no warehouse the depozit layout is assumed; the call to applyTypeLayout below is
		// skipped in that case anyway.
		boolean depozitMode=gestiune!=null?gestiune.getTip()==2:true;
		
		GridBagConstraints gc;
		
		baseTotalField.setVisible( !serviciuMode );
		totalVatField.setVisible( !serviciuMode );
		baseTotalLabel.setVisible( !serviciuMode );
		totalVatLabel.setVisible( !serviciuMode );
		
		labelA.setVisible( !serviciuMode );
		labelB.setVisible( !serviciuMode );
		salePriceLabel.setVisible( !serviciuMode );
		labelF.setVisible( !serviciuMode );
		fieldPretCuAdaos.setVisible( !serviciuMode );
		
		adaosProcentField.setVisible( !serviciuMode );
		adaosUnitarField.setVisible( !serviciuMode );
		tvaUnitarField.setVisible( !serviciuMode );
		
		// The code field shows only outside service mode and only when a code mode is on.
		productCodeLabel.setVisible( !serviciuMode && ( allowEmptyCod || alwaysEditableCod ) );
		barcodeField.setVisible( !serviciuMode && ( allowEmptyCod || alwaysEditableCod) );
		labelC.setVisible( !serviciuMode );
		cantitateDocField.setVisible( !serviciuMode );
		
		// Same copy-modify-re-add sequence as in applyTypeLayout, since getConstraints returns a
		// copy.
		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(purchasePriceLabel);
		gc.gridy = serviciuMode ? 0 : 2;
		gc.gridx = serviciuMode ? 6 : 2;
		if(!Common.isPlatitorTva()){
			
			purchasePriceLabel.setText( "Pret achizitie (cu TVA)");
		}
		
		itemPanel.remove(purchasePriceLabel);
		itemPanel.add(purchasePriceLabel, gc);

		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(priceField);
		gc.gridy = serviciuMode ? 1 : 3;
		gc.gridx = serviciuMode ? 6 : 2;
		
		itemPanel.remove(priceField);
		itemPanel.add(priceField, gc);		
		
		gc = ((GridBagLayout)itemPanel.getLayout()).getConstraints(addArticleButton);
		gc.gridy = serviciuMode ? 1 : 3;
		
		itemPanel.remove(addArticleButton);
		itemPanel.add(addArticleButton, gc);

		// Every line above has just made labelA visible, so applyTypeLayout(1) returns at once and
		// only a depozit warehouse (tip 2) goes on to hide the sale-price fields again.
		if(!serviciuMode && gestiune!=null){
			
			applyTypeLayout( depozitMode ? 2 : 1 );
		}
	}

	/**
	 * Creates the dialog's components, wires their listeners and lays them out.
	 */
	private void initComponents() {
		chooseReturnNirButton = new JButton();
		addSupplierButton = new JButton();
		buttonGroup = new ButtonGroup();
		optionsPanel = new JPanel();
		gestiuneDataPanel = new JPanel();
		addGestiuneButton = new JButton();
		warehouseLabel = new JLabel();
		// Suggests warehouses that are not deleted and have tip 1 or 2, newest rows first.
		gestiunePanel = new SBACPanel(new SBAutoSuggesterJTextField("gestiuni", "denumire", "gestiune_id", false,
				" and deleted!='y' and tip IN (1,2) order by rowid desc "));
		dateLabel = new JLabel();
		datePanel = new JPanel();
		docInsotitorPanel = new JPanel();
		serialNumberLabel = new JLabel();
		facturaRadio = new JRadioButton();
		avizRadio = new JRadioButton();
		avizNrField = new JTextField();
		// Autosuggest of supplier invoices; loadFurnizorById and the storno path narrow it to one
		// supplier.
		facturaSeriePanel = new SBACPanel(new SBAutoSuggesterJTextFieldFacturaFurnizor());
		addInvoiceButtonPanel = new JPanel();
		addSupplierInvoiceButton = new JButton();
		accompanyingDocLabel = new JLabel();
		serieNumarPanel = new JPanel();
		serieCombo = new JComboBox<String>();
		documentSerialNumber = new JTextField();
		decimalsCombo = new JComboBox<String>();
		serieNumarLabelsPanel = new JPanel();
		precisionLabel = new JLabel();
		numberLabel = new JLabel();
		seriesLabel = new JLabel();
		mainTabs = new JTabbedPane();
		documentTabPanel = new JPanel();
		furnizorPanel = new JPanel();
		editPanel = new JPanel();
		denumireFurnizorNouField = new JTextField();
		supplierNameLabel = new JLabel();
		fiscalCodeLabel = new JLabel();
		cifField = new JTextField();
		tradeRegisterLabel = new JLabel();
		regComField = new JTextField();
		supplierCodeLabel = new JLabel();
		codFurnizorField = new JTextField();
		// Existing suppliers that are not deleted, in alphabetical order ignoring case; the id
		// column lets getIdOfSelectedItem return furnizor_id.
		acFurnizor = new SBACPanel("furnizori", "denumire","furnizor_id", " and deleted!='y' order by lower(denumire) asc",true);
		btnFurnizorNou = new JButton();
		tablePanel = new JPanel();
		addressLabel = new JLabel();
		itemsScrollPane = new JScrollPane();
		adresaArea = new JTextAreaSb();
		cityLabel = new JLabel();
		localitateField = new JTextField();
		countyLabel = new JLabel();
		countryLabel = new JLabel();
		// Country suggestions come from values already stored on suppliers.
		taraField = new SBAutoSuggesterJTextField("furnizori", "tara", true);
		// County values come from valori_generale rows whose key is "judet".
		judetField = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
		buttonPanel = new JPanel();
		detailPanel = new JPanel();
		ibanField = new JTextField();
		bancaField = new JTextField();
		emailField = new JTextField();
		persContactField = new JTextField();
		telefonField = new JTextField();
		consumptionPanel = new JPanel();
		phoneLabel = new JLabel();
		contactLabel = new JLabel();
		emailLabel = new JLabel();
		bankLabel = new JLabel();
		ibanLabel = new JLabel();
		furnizorNouPanel = new JPanel();
		summaryPanel = new JPanel();
		tabbedPane = new JTabbedPane();
		articolPanel = new JPanel();
		itemPanel = new JPanel();
		productNameLabel = new JLabel();
		unitLabel = new JLabel();
		// Unit suggestions come from the units already stored on products.
		umField = new SBAutoSuggesterJTextField("articole", "um", true);
		quantityLabel = new JLabel();
		cantitateField = new JTextField();
		labelC = new JLabel();
		cantitateDocField = new JTextField();
		addArticleButton = new JButton();
		// Without code modes the suggestion shows just the product name. With a code mode, the SQL
		// CASE appends the code in bold HTML when the product has one, and shows the name alone
		// when cod is null or empty.
		acProdus = !allowEmptyCod && !alwaysEditableCod ? new SBACPanel("articole", "denumire", "articol_id",
				" and is_serviciu=0 and deleted!='y' order by lower(denumire) asc") : new SBACPanel("articole",
				"CASE(cod is null or cod=='') WHEN 1 THEN denumire ELSE denumire||' <font><b> '||cod||'</font>' END",
				"articol_id", " and is_serviciu=0  and deleted!='y' order by lower(denumire) asc");
		productNameField = new JTextField();
		vatRateCombo = new JComboBox<String>();
		vatRateLabel = new JLabel();
		labelA = new JLabel();
		adaosProcentField = new JFormattedTextField();
		purchasePriceLabel = new JLabel();
		priceField = new JTextField();
		labelB = new JLabel();
		adaosUnitarField = new JFormattedTextField();
		salePriceLabel = new JLabel();
		fieldPretCuAdaos = new JFormattedTextField();
		tvaUnitarField = new JFormattedTextField();
		labelF = new JLabel();
		productCodeLabel = new JLabel();
		barcodeField = new JTextField();
		// Service names come from past transaction lines with is_serviciu above zero.
		articolDenumirePanelThree = new SBACPanel("tranzactii_detalii", "articol_denumire", "tranzactie_id", true,
				" and is_serviciu>0 ");
		articolNouPanel = new JPanel();
		articolPanelThree = new JPanel();
		panelTotaluri = new JPanel();
		baseTotalLabel = new JLabel();
		baseTotalField = new JFormattedTextField();
		totalVatField = new JFormattedTextField();
		fieldTotalValoare = new JFormattedTextField();
		totalVatLabel = new JLabel();
		lblTotal = new JLabel();
		headerPanel = new JPanel();
		// The table is given headerPanel; it is added to that panel further down.
		articlesTable = new ArticoleTable(headerPanel);
		applyDiscountButton = new JButton();
		contentPanel = new JPanel();
		btnSaveDraft = new JButton();
		finalizeButton = new JButton();
		chkDraft = new JCheckBox();
		bcobCheckBox = new JCheckBox();
		helpPanel = new JPanel();
		itemsPanel = new JPanel();
		remarksLabel = new JLabel();
		remarksScrollPane = new JScrollPane();
		// Remarks are suggested from earlier transactions. Common.enableTabNavigation is applied
		// to this area and to comisieArea.
		mentiuniArea = new SBAutoSuggesterJTextArea("tranzactii", "mentiuni", "tranzactie_id", true, false);
		Common.enableTabNavigation(mentiuniArea);
		filterPanel = new JPanel();
		delegatField = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "delegat", "tranzactie_id", true, " "));
		managerLabel = new JLabel();
		carLabel = new JLabel();
		autoField = new JTextField();
		delegateLabel = new JLabel();
		// Manager suggestions skip stored values that contain the "~##~" marker.
		acGestionar = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id",
				true, " AND gestionar NOT LIKE '%~##~%'"));
		footerPanel = new JPanel();
		tableScrollPane = new JScrollPane();
		comisieArea = new JTextArea();
		Common.enableTabNavigation(comisieArea);
		commissionLabel = new JLabel();

		chooseReturnNirButton.setText("Alegeti NIR Retur");
		chooseReturnNirButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				loadExistingNIR(evt);
			}
		});

		addSupplierButton.setMnemonic('a');
		addSupplierButton.setToolTipText("Adauga furnizor");
		addSupplierButton.setPreferredSize(new Dimension(23, 23));
		addSupplierButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		addSupplierButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openFurnizoriNomenclator(evt);
			}
		});

		// Closing does nothing by itself; onWindowClosing decides whether to ask about unsaved
		// lines or a draft and whether to dispose.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle(TITLE);
		setModal(true);
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent evt) {
				onWindowActivated(evt);
			}

			public void windowClosing(WindowEvent evt) {
				onWindowClosing(evt);
			}

			// When the window opens it closes again if no NIR series exists, which covers a user
			// who declined to define one in the constructor.
			public void windowOpened(WindowEvent evt) {
				onWindowCloseCheck(evt);
			}
		});
		getContentPane().setLayout(new GridBagLayout());

		optionsPanel.setBorder(BorderFactory.createTitledBorder("Nota Intrare Receptie"));
		optionsPanel.setLayout(new GridBagLayout());

		gestiuneDataPanel.setLayout(new GridBagLayout());

		addGestiuneButton.setPreferredSize(new Dimension(23, 23));
		addGestiuneButton.setContentAreaFilled(false);
		addGestiuneButton.setBorder(null);
		addGestiuneButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addGestiuneButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		addGestiuneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onGestiuneAdded(evt);
			}
		});

		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gestiuneDataPanel.add(addGestiuneButton, gridBagConstraints1);

		warehouseLabel.setText("Gest. primitoare");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		gestiuneDataPanel.add(warehouseLabel, gridBagConstraints1);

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
		gestiuneDataPanel.add(gestiunePanel, gridBagConstraints1);

		dateLabel.setText("Data            ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		gestiuneDataPanel.add(dateLabel, gridBagConstraints1);

		datePanel.setMaximumSize(new Dimension(200, 20));
		datePanel.setMinimumSize(new Dimension(200, 20));
		datePanel.setPreferredSize(new Dimension(200, 20));
		datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.Y_AXIS));

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		gestiuneDataPanel.add(datePanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(gestiuneDataPanel, gridBagConstraints1);

		docInsotitorPanel.setLayout(new GridBagLayout());

		serialNumberLabel.setText("Serie Numar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		docInsotitorPanel.add(serialNumberLabel, gridBagConstraints1);

		// Both radios are in one group, so selecting one clears the other.
		buttonGroup.add(facturaRadio);
		facturaRadio.setSelected(true);
		facturaRadio.setText("Factura");
		facturaRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onFacturaSelected(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.EAST;
		gridBagConstraints1.insets = new Insets(0, 10, 5, 5);
		docInsotitorPanel.add(facturaRadio, gridBagConstraints1);

		buttonGroup.add(avizRadio);
		avizRadio.setText("Alt document");
		avizRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onAvizSelected(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 5);
		docInsotitorPanel.add(avizRadio, gridBagConstraints1);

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

		// avizNrField and facturaSeriePanel share cell (1,1); updateInvoiceSource shows only the
		// one that matches the selected radio.
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridwidth = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 3, 0);
		docInsotitorPanel.add(avizNrField, gridBagConstraints1);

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
		// Leaving the invoice field runs onGestiuneFocus, which, despite its name, loads the
		// supplier of the selected invoice.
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
		docInsotitorPanel.add(facturaSeriePanel, gridBagConstraints1);

		addInvoiceButtonPanel.setMaximumSize(new Dimension(23, 23));
		addInvoiceButtonPanel.setPreferredSize(new Dimension(23, 23));
		addInvoiceButtonPanel.setLayout(new GridBagLayout());

		addSupplierInvoiceButton.setMnemonic('a');
		addSupplierInvoiceButton.setToolTipText("Adauga factura furnizor");
		addSupplierInvoiceButton.setFocusable(false);
		addSupplierInvoiceButton.setContentAreaFilled(false);
		addSupplierInvoiceButton.setBorder(null);
		addSupplierInvoiceButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addSupplierInvoiceButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		addSupplierInvoiceButton.setPreferredSize(new Dimension(23, 23));
		addSupplierInvoiceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onInvoiceButton(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		addInvoiceButtonPanel.add(addSupplierInvoiceButton, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 17);
		docInsotitorPanel.add(addInvoiceButtonPanel, gridBagConstraints1);

		accompanyingDocLabel.setText("Doc insotitor");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.insets = new Insets(0, 0, 5, 0);
		docInsotitorPanel.add(accompanyingDocLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(docInsotitorPanel, gridBagConstraints1);

		serieNumarPanel.setLayout(new GridBagLayout());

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
				onSeriesHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.001;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
		serieNumarPanel.add(serieCombo, gridBagConstraints1);

		// The number field is greyed and disabled; it only reflects the next number of the chosen
		// series.
		documentSerialNumber.setBackground(new Color(235, 235, 235));
		documentSerialNumber.setToolTipText("Nu puteti modifica aceasta valoare!");
		documentSerialNumber.setEnabled(false);
		documentSerialNumber.setName("tfNumar");
		documentSerialNumber.setPreferredSize(new Dimension(200, 20));
		documentSerialNumber.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleNoopB(evt);
			}
		});
		documentSerialNumber.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onNumarDocFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onDocumentNumberHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
		serieNumarPanel.add(documentSerialNumber, gridBagConstraints1);

		// The combo holds strings, so selection by value must use strings such as "3".
		// loadFurnizor, initNirDocument and fillFormFromNir pass the precision as a string for
		// that reason.
		decimalsCombo.setModel(new DefaultComboBoxModel<String>(new String[] { "2", "3", "4" }));
		decimalsCombo.setMinimumSize(new Dimension(200, 20));
		decimalsCombo.setName("cbZecimale");
		decimalsCombo.setPreferredSize(new Dimension(200, 20));
		// Item events fire for both deselect and select; onDecimalsChanged ignores everything but
		// SELECTED.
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
				onDecimalsHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 5, 5, 0);
		serieNumarPanel.add(decimalsCombo, gridBagConstraints1);

		serieNumarLabelsPanel.setLayout(new GridBagLayout());

		precisionLabel.setText("Nr zecimale  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.insets = new Insets(5, 3, 5, 5);
		serieNumarLabelsPanel.add(precisionLabel, gridBagConstraints1);

		numberLabel.setText("Numar     ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 3, 5, 5);
		serieNumarLabelsPanel.add(numberLabel, gridBagConstraints1);

		seriesLabel.setText("Serie");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 3, 5, 5);
		serieNumarLabelsPanel.add(seriesLabel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 3;
		gridBagConstraints1.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		serieNumarPanel.add(serieNumarLabelsPanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		optionsPanel.add(serieNumarPanel, gridBagConstraints1);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(optionsPanel, gridBagConstraints1);

		// The supplier tabs: index 0 is the existing supplier and index 1 the new one; several
		// methods rely on these indexes.
		mainTabs.setBorder(BorderFactory.createTitledBorder("Furnizor"));
		mainTabs.setName("pFurnizor");
		mainTabs.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onTabSelected(evt);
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
				showDefaultHelpO(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(denumireFurnizorNouField, gridBagConstraints1);

		supplierNameLabel.setText("Denumire");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(supplierNameLabel, gridBagConstraints1);

		fiscalCodeLabel.setText("CIF/CNP");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(fiscalCodeLabel, gridBagConstraints1);

		// Supplier detail fields start read-only and become editable when a supplier is loaded or
		// the new-supplier mode is chosen.
		cifField.setEditable(false);
		cifField.setMinimumSize(new Dimension(110, 20));
		cifField.setName("tfCIF");
		cifField.setPreferredSize(new Dimension(200, 20));
		cifField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onCifFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onSupplierCifFocus(evt);
			}
		});
		// Any key typed in the CIF field enables the fetch button.
		cifField.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent evt) {
				onFetchButtonKey(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(cifField, gridBagConstraints1);

		tradeRegisterLabel.setText("Reg com");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(tradeRegisterLabel, gridBagConstraints1);

		regComField.setEditable(false);
		regComField.setMinimumSize(new Dimension(110, 20));
		regComField.setName("tfRegCom");
		regComField.setPreferredSize(new Dimension(200, 20));
		regComField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onRegComFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				showDefaultHelpR(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(regComField, gridBagConstraints1);

		supplierCodeLabel.setText("Cod furnizor     ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.ipadx = 5;
		gridBagConstraints1.ipady = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(supplierCodeLabel, gridBagConstraints1);

		codFurnizorField.setEditable(false);
		codFurnizorField.setMinimumSize(new Dimension(110, 20));
		codFurnizorField.setName("tfCodFurnizor");
		codFurnizorField.setPreferredSize(new Dimension(200, 20));
		codFurnizorField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onSupplierCodeFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onCodFurnizorHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.00001;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(codFurnizorField, gridBagConstraints1);

		acFurnizor.setPreferredSize(new Dimension(200, 20));
		// Losing focus on the supplier autosuggest loads the chosen supplier into the detail
		// fields.
		acFurnizor.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onSupplierNameFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				loadFurnizorById(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		editPanel.add(acFurnizor, gridBagConstraints1);

		// The fetch-by-CIF button stays disabled until something is typed in the CIF field.
		btnFurnizorNou.setText("Net");
		btnFurnizorNou.setToolTipText("Preia datele de pe datefirme.ro");
		btnFurnizorNou.setEnabled(false);
		btnFurnizorNou.setIcon(new ImageIcon("./images/buttons/refresh.png"));
		btnFurnizorNou.setContentAreaFilled(false);
		btnFurnizorNou.setBorder(null);
		btnFurnizorNou.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		btnFurnizorNou.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onSourceMouse(evt);
			}
		});
		btnFurnizorNou.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onFetchCifClicked(evt);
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

		addressLabel.setText("Adresa");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.ipadx = 2;
		gridBagConstraints1.ipady = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 20);
		tablePanel.add(addressLabel, gridBagConstraints1);

		itemsScrollPane.setPreferredSize(new Dimension(200, 48));

		adresaArea.setEditable(false);
		adresaArea.setLineWrap(true);
		adresaArea.setName("tfAdresa");
		adresaArea.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onAddressFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onAdresaHelpFocus(evt);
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

		cityLabel.setText("Localitate");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.ipadx = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 17);
		tablePanel.add(cityLabel, gridBagConstraints1);

		localitateField.setEditable(false);
		localitateField.setName("tfLocalitate");
		localitateField.setPreferredSize(new Dimension(200, 20));
		localitateField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onLocalityFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onLocalitateHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(localitateField, gridBagConstraints1);

		countyLabel.setText("Judet");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.ipadx = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(countyLabel, gridBagConstraints1);

		countryLabel.setText("Tara  ");
		countryLabel.setVerticalAlignment(SwingConstants.TOP);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(countryLabel, gridBagConstraints1);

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
				onTaraHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(0, 4, 3, 0);
		tablePanel.add(taraField, gridBagConstraints1);

		judetField.setMaximumPopupSize(new Dimension(400, 500));
		judetField.setName("sbClient");
		judetField.setPreferredSize(new Dimension(200, 20));
		judetField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onJudetFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onJudetHelpFocus(evt);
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
				onBancaHelpFocus(evt);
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
				onEmailHelpFocus(evt);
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
				onPersContactHelpFocus(evt);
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
				onTelefonHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 0, 3, 0);
		detailPanel.add(telefonField, gridBagConstraints1);

		consumptionPanel.setLayout(new GridBagLayout());

		phoneLabel.setText("Telefon");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 4;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(phoneLabel, gridBagConstraints1);

		contactLabel.setText("Pers contact");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.ipadx = 7;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(contactLabel, gridBagConstraints1);

		emailLabel.setText("E-mail       ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(emailLabel, gridBagConstraints1);

		bankLabel.setText("Banca   ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(bankLabel, gridBagConstraints1);

		ibanLabel.setText("IBAN");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(5, 0, 3, 0);
		consumptionPanel.add(ibanLabel, gridBagConstraints1);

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

		// furnizorPanel starts in the existing-supplier tab; setFurnizorMode moves it.
		documentTabPanel.add(furnizorPanel);

		mainTabs.addTab("Existent", documentTabPanel);

		furnizorNouPanel.setLayout(new BoxLayout(furnizorNouPanel, BoxLayout.LINE_AXIS));

		// The new-supplier tab starts empty and receives furnizorPanel when selected.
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

		productNameLabel.setText("Denumire");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 1);
		itemPanel.add(productNameLabel, gridBagConstraints1);

		unitLabel.setText("U.M.");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 12, 0, 6);
		itemPanel.add(unitLabel, gridBagConstraints1);

		umField.setEditable(false);
		umField.setName("tfUM");
		umField.setPreferredSize(new Dimension(90, 20));
		umField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onUnitMeasureFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onUmHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 6);
		itemPanel.add(umField, gridBagConstraints1);

		quantityLabel.setText("Cant. receptionata");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 9, 0, 0);
		itemPanel.add(quantityLabel, gridBagConstraints1);

		// Enter in the quantity field jumps to the document quantity, and leaving it copies its
		// text there, so the document quantity defaults to the received quantity.
		cantitateField.setName("tfCantitate");
		cantitateField.setNextFocusableComponent(priceField);
		cantitateField.setPreferredSize(new Dimension(90, 20));
		cantitateField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				focusCantitateDoc(evt);
			}
		});
		cantitateField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onQuantityFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				copyCantitateToDoc(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(cantitateField, gridBagConstraints1);

		labelC.setText("Cant. conform doc.");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(labelC, gridBagConstraints1);

		cantitateDocField.setPreferredSize(new Dimension(90, 20));
		// Enter in the document quantity field moves focus to the add button, which completes the
		// keyboard entry path.
		cantitateDocField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				focusNextButton(evt);
			}
		});
		cantitateDocField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onCantitateDocFocusGained(evt);
			}

			public void focusLost(FocusEvent evt) {
				onDocQuantityHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(cantitateDocField, gridBagConstraints1);

		addArticleButton.setMnemonic('a');
		addArticleButton.setText("Adauga");
		addArticleButton.setName("bAdauga");
		addArticleButton.setPreferredSize(new Dimension(100, 23));
		addArticleButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		// Adds the current line from itemPanel's fields.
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

		acProdus.setMaximumPopupSize(new Dimension(600, 600));
		acProdus.setMinimumPopupSize(new Dimension(100, 50));
		acProdus.setPreferredSize(new Dimension(50, 20));
		// Leaving the product autosuggest loads the chosen product's code, unit, VAT rate and, for
		// tip 1 warehouses, its current sale price.
		acProdus.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onProdusFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				loadArticleById(evt);
			}
		});

		// acProdus, productNameField and articolDenumirePanelThree all share cell (0,1) of itemPanel.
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
		// Reacts to a reverse-charge rate; initForm adds a second listener that recalculates
		// prices.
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
				onNewProductVatHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(vatRateCombo, gridBagConstraints1);

		vatRateLabel.setText("Cota TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(vatRateLabel, gridBagConstraints1);

		labelA.setText("Adaos (%)");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(labelA, gridBagConstraints1);

		adaosProcentField.setName("tfAdaos");
		adaosProcentField.setPreferredSize(new Dimension(90, 20));
		adaosProcentField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleNoopG(evt);
			}
		});
		// Leaving the markup field selects the sale-price text so it can be typed over.
		adaosProcentField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onMarkupFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				selectPretCuAdaos(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 3;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(adaosProcentField, gridBagConstraints1);

		purchasePriceLabel.setFont(new Font("Tahoma", 0, 10));
		purchasePriceLabel.setText("Pret achizitie (fara TVA)");
		purchasePriceLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 0);
		itemPanel.add(purchasePriceLabel, gridBagConstraints1);

		priceField.setName("tfPretAchizitie");
		priceField.setPreferredSize(new Dimension(90, 20));
		priceField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleNoopH(evt);
			}
		});
		// Leaving the purchase price field turns commas into dots in its text.
		priceField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onPurchasePriceFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onPriceFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 2;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 11, 0, 0);
		itemPanel.add(priceField, gridBagConstraints1);

		labelB.setText("Adaos unitar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(labelB, gridBagConstraints1);

		// Unit markup and unit VAT are computed by recalculatePrices, so their fields are
		// disabled.
		adaosUnitarField.setBackground(new Color(232, 232, 232));
		adaosUnitarField.setEnabled(false);
		adaosUnitarField.setPreferredSize(new Dimension(90, 20));
		adaosUnitarField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleNoopI(evt);
			}
		});
		adaosUnitarField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onMarkupValueFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onMarkupValueHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 4;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(adaosUnitarField, gridBagConstraints1);

		salePriceLabel.setText("Pret vanzare (cu TVA)");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 6;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(salePriceLabel, gridBagConstraints1);

		fieldPretCuAdaos.setName("tfPretVanzare");
		fieldPretCuAdaos.setPreferredSize(new Dimension(90, 20));
		fieldPretCuAdaos.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleNoopJ(evt);
			}
		});
		fieldPretCuAdaos.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onPretVanzareFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onMarkupHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 6;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(fieldPretCuAdaos, gridBagConstraints1);

		tvaUnitarField.setBackground(new Color(232, 232, 232));
		tvaUnitarField.setEnabled(false);
		tvaUnitarField.setPreferredSize(new Dimension(90, 20));
		tvaUnitarField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleNoopK(evt);
			}
		});
		tvaUnitarField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onVatValueFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onVatValueHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 3;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(tvaUnitarField, gridBagConstraints1);

		labelF.setText("TVA unitar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 5;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(labelF, gridBagConstraints1);

		productCodeLabel.setText("Cod produs");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 10, 0, 0);
		itemPanel.add(productCodeLabel, gridBagConstraints1);

		barcodeField.setEditable(false);
		barcodeField.setName("tfCodProdus");
		barcodeField.setPreferredSize(new Dimension(90, 20));
		barcodeField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onProductCodeFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onProductCodeHelpFocus(evt);
			}
		});
		// Enter in the code field runs the barcode lookup.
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

		articolDenumirePanelThree.setMaximumPopupSize(new Dimension(600, 600));
		articolDenumirePanelThree.setMinimumPopupSize(new Dimension(350, 30));
		articolDenumirePanelThree.addFocusListener(new FocusAdapter() {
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
		itemPanel.add(articolDenumirePanelThree, gridBagConstraints1);

		// itemPanel starts in the existing-product tab.
		articolPanel.add(itemPanel);

		// Tab order matters: showArticolTab and the service checks treat index 0 as existing
		// product, 1 as new product and 2 as service.
		tabbedPane.addTab("Produs existent", articolPanel);

		articolNouPanel.setLayout(new BoxLayout(articolNouPanel, BoxLayout.LINE_AXIS));

		tabbedPane.addTab("Produs nou", articolNouPanel);

		articolPanelThree.setLayout(new BoxLayout(articolPanelThree, BoxLayout.LINE_AXIS));

		tabbedPane.addTab("Serviciu", articolPanelThree);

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
				onTotalFaraTvaMouse(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onInfoHelpMouse(evt);
			}
		});
		baseTotalField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onTotalFaraTvaFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onTotalFaraTvaHelpFocus(evt);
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
				onTvaTotalMouse(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onEmptyHelpMouse(evt);
			}
		});
		totalVatField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onTotalVatFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onTotalVatHelpFocus(evt);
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
				onGestiuneTotalsMouse(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onPlaceholderMouse(evt);
			}
		});
		fieldTotalValoare.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onGestiuneTotalsFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				showDefaultHelpP2(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(fieldTotalValoare, gridBagConstraints1);

		totalVatLabel.setText("Total TVA");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.insets = new Insets(2, 2, 2, 2);
		panelTotaluri.add(totalVatLabel, gridBagConstraints1);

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

		// The table sits directly in headerPanel together with the placeholder panel.
		headerPanel.setToolTipText("Click dreapta pentru alte optiuni");
		headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));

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

		// Opens the discount dialog; the constructor leaves it disabled until a line is added.
		applyDiscountButton.setText("Aplica discount");
		applyDiscountButton.setMargin(new Insets(0, 0, 0, 0));
		applyDiscountButton.setPreferredSize(new Dimension(105, 19));
		applyDiscountButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				applyDiscount(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
		summaryPanel.add(applyDiscountButton, gridBagConstraints1);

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

		// Saves a draft of the current form without finalizing.
		btnSaveDraft.setIcon(new ImageIcon("./images/buttons/disks.gif"));
		btnSaveDraft.setText("Salveaza ciorna");
		finalizeButton.setIcon(forwardIcon);
		btnSaveDraft.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showCiornaHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onHelpMouseH(evt);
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

		finalizeButton.setText("Spre finalizare NIR");
		finalizeButton.setName("bSpreFinalizareNIR");
		finalizeButton.setIcon(forwardIcon);
		// Runs the full validation, save and preview sequence.
		finalizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				finalizeNir(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		contentPanel.add(finalizeButton, gridBagConstraints1);

		// Starts checked, matching Common.enabled as the constructor sets it.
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

		// Starts checked; when the series for consumption vouchers is missing,
		// ensureBonConsumSeries may clear it.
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
		// The item listener also fires on programmatic setSelected, while the action listener
		// fires only on user clicks, so the one-time warning appears only when the user unchecks
		// the box.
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

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 6;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		gridBagConstraints1.weighty = 0.25;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(contentPanel, gridBagConstraints1);

		helpPanel.setBorder(BorderFactory.createTitledBorder(""));
		helpPanel.setLayout(new GridLayout(1, 0));

		itemsPanel.setLayout(new GridBagLayout());

		remarksLabel.setText("Mentiuni              ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints1.insets = new Insets(0, 2, 0, 0);
		itemsPanel.add(remarksLabel, gridBagConstraints1);

		remarksScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		remarksScrollPane.setPreferredSize(new Dimension(200, 60));

		mentiuniArea.setRows(3);
		mentiuniArea.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onMentionsFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onRemarksHelpFocus(evt);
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
				onDelegatFocusLost(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 5, 2, 2);
		filterPanel.add(delegatField, gridBagConstraints1);

		managerLabel.setText("Gestionar");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 2;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(5, 4, 0, 0);
		filterPanel.add(managerLabel, gridBagConstraints1);

		carLabel.setText("Auto       ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(5, 4, 0, 0);
		filterPanel.add(carLabel, gridBagConstraints1);

		autoField.setMinimumSize(new Dimension(110, 20));
		autoField.setPreferredSize(new Dimension(200, 20));
		autoField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				handleNoopL(evt);
			}
		});
		autoField.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onCarFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onAutoHelpFocus(evt);
			}
		});

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 5, 2, 2);
		filterPanel.add(autoField, gridBagConstraints1);

		delegateLabel.setText("Delegat  ");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTH;
		gridBagConstraints1.insets = new Insets(0, 4, 0, 0);
		filterPanel.add(delegateLabel, gridBagConstraints1);

		acGestionar.setPreferredSize(new Dimension(200, 20));
		acGestionar.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onGestionarFocus(evt);
			}

			public void focusLost(FocusEvent evt) {
				onManagerHelpFocus(evt);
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
				onCommissionHelpFocus(evt);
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

		commissionLabel.setText("Comisie receptie");
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints1.weightx = 0.1;
		footerPanel.add(commissionLabel, gridBagConstraints1);

		helpPanel.add(footerPanel);

		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 5;
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(helpPanel, gridBagConstraints1);

		// Packs to the natural size; the constructor packs again once the help wrapper is in
		// place.
		pack();
	}

    /**
     * Resolves the warehouse from the autosuggest selection or the typed name and reacts to the
     * change. It loads the manager name and the last commission text. When the tip changes while
     * lines exist, the user confirms before the lines are dropped, and the layout is updated for
     * the new tip. The constructor and the storno paths call it with a null event.
     */
    private void onGestiuneFocusLost(FocusEvent evt)
    {
        // Kept so a declined change can be rolled back; it must not be null, as its tip is read
        // below.
        Gestiune oldGest = gestiune;
        String id = gestiunePanel.getIdOfSelectedItem();
        bcobCheckBox.setVisible(false);
        // An empty id means nothing was picked from the list, so the typed text is looked up by
        // name instead.
        if (!id.equals("")) {
            try {
                gestiune = Gestiune.get(Integer.valueOf(id));
                gestiunePanel.setText(gestiune.getDenumire());
                String gest = Common.getGestionar(gestiune.getId());
                acGestionar.setText(gest);
                if (!isRetur && gestiune.getId() == 1) {
                    bcobCheckBox.setVisible(true);
                    // For the warehouse with id 1 the voucher option needs a consumption-voucher
                    // series, so the user may be asked to define one.
                    ensureBonConsumSeries();
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            Gestiune tg = null;
            if ((tg = Gestiune.findByDenumire(this.gestiunePanel.getText())) != null) {
                gestiune = tg;
                String gest = Common.getGestionar(gestiune.getId());
                acGestionar.setText(gest);
                if (!isRetur && gestiune.getId() == 1) {
                    bcobCheckBox.setVisible(true);
                    ensureBonConsumSeries();
                }
            } else {
                // The typed name matches no warehouse, so the field reverts to the current
                // warehouse's name.
                gestiunePanel.setText(gestiune.getDenumire());
            }
        }
        boolean depozitMode = gestiune.getTip() == 2;
        // Changing to a warehouse of another tip invalidates the existing lines, whose values were
        // priced for the old layout. A nonzero answer (JOptionPane.YES_OPTION is 0) restores the
        // old warehouse; yes clears the lines and totals.
        if (oldGest.getTip() != gestiune.getTip() && articole.size() > 0) {
            if (Messages.askYesNo(this, "Schimband tipul de gestiune veti pierde toate articolele introduse deja.\nDoriti sa continuati?", "Atentie")
                    != 0) {
                gestiune = oldGest;
                gestiunePanel.setText(gestiune == null ? "" : gestiune.getDenumire());
                // On refusal the voucher box is shown only when the restored name is exactly
                // "Obiecte inventar".
                bcobCheckBox.setVisible(gestiunePanel.getText().equals("Obiecte inventar"));
                return;
            }
            articole.clear();
            setResultsVisible(false);
            updateTotals();
        } else if (!labelA.isVisible() && !depozitMode && articole.size() > 0
                   && tabbedPane.getSelectedIndex() != 2) {
            // The sale-price fields are hidden although the new warehouse is not a depozit, and
            // lines exist outside the service tab: the same confirmation applies.
            if (Messages.askYesNo(this, "Schimband tipul de gestiune veti pierde toate articolele introduse deja.\nDoriti sa continuati?", "Atentie")
                    != 0) {
                gestiune = oldGest;
                gestiunePanel.setText(gestiune == null ? "" : gestiune.getDenumire());
                return;
            }
            articole.clear();
            setResultsVisible(false);
            updateTotals();
        }
        if (gestiune != null) {
            // The commission text defaults to the newest one used for this warehouse; if that is
            // empty, to the newest non-empty one of any transaction.
            comisieArea.setText((String) DBAccess.queryWithHandler("select comisie_receptie from tranzactii where primitor_gestiune_id=? order by rowid desc limit 1",
                    new Object[]{gestiune.getId()}, new ResultSetHandler() {

                @Override
                public Object handle(ResultSet rs) throws SQLException {
                    if (rs.next()) {
                        return rs.getString(1);
                    } else {
                        return "";
                    }
                }
            }));
            if (comisieArea.getText().isEmpty()) {
                comisieArea.setText((String) DBAccess.queryWithHandler("select comisie_receptie from tranzactii where comisie_receptie!='' order by rowid desc limit 1",
                        new Object[]{}, new ResultSetHandler() {

                    @Override
                    public Object handle(ResultSet rs) throws SQLException {
                        if (rs.next()) {
                            return rs.getString(1);
                        } else {
                            return "";
                        }
                    }
                }));
            }
        }
        // Shows or hides the sale-price fields for the new tip; the total label reads TOTAL for a
        // depozit and TOTAL GENERAL otherwise.
        applyTypeLayout(gestiune.getTip());
        if (gestiune.getTip() == 2)  // tip depozit
        {
            lblTotal.setText("TOTAL");
        } else {
            lblTotal.setText("TOTAL GENERAL");
        }
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza"
                         + " aici informatii ajutatoare despre respectivul camp.</div>");
    }

    private void handleNoopB(ActionEvent evt)
    {
    }

    /**
     * Shows the next number of the newly selected series.
     */
    private void onSerieChanged(ActionEvent evt)
    {
        Serie s = (Serie) serieCombo.getSelectedItem();
        documentSerialNumber.setText(Common.getNrFactura(s.getSerieId()));
    }

    /**
     * Enter in the received quantity field moves focus to the document quantity field.
     */
    private void focusCantitateDoc(ActionEvent evt)
    {
        cantitateDocField.requestFocus();
    }

    /**
     * Enter in the document quantity field moves focus to the add button.
     */
    private void focusNextButton(ActionEvent evt)
    {
        addArticleButton.requestFocus();
    }

    private void onCantitateDocFocusGained(FocusEvent evt)
    {
        cantitateDocField.selectAll();
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea conform documentelor insotitoare.</div>");
    }

    /**
     * Opens the supplier list dialog cast to a Frame parent.
     */
    private void openFurnizoriNomenclator(ActionEvent evt)
    {
        new JDialogNomenclatorFurnizori((Frame) getParent(), true).setVisible(true);
    }

    private void handleNoopG(ActionEvent evt)
    {
    }

    private void handleNoopH(ActionEvent evt)
    {
    }

    private void handleNoopI(ActionEvent evt)
    {
    }

    private void handleNoopJ(ActionEvent evt)
    {
    }

    private void handleNoopK(ActionEvent evt)
    {
    }

    private void handleNoopL(ActionEvent evt)
    {
    }

    /**
     * cantitateDocField takes its value from cantitateField each time focus is lost.
     */
    private void copyCantitateToDoc(FocusEvent evt)
    {
        cantitateDocField.setText(cantitateField.getText());
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii "
                         + "ajutatoare despre respectivul camp.</div>");
    }

    /**
     * Common.pickByPlatitor chooses between two hints, the first describing a sale price with VAT
     * and the second one without.
     */
    private void onPretVanzareFocus(FocusEvent evt)
    {
        mainPane.setText(Common.
                pickByPlatitor(
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare cu TVA inclus per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos +TVA).<br/> "
                        + "Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs "
                        + "pretul de raft si nu un adaos anume.   </div>",
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pretul de vanzare per unitate de masura (per bucata). Calculat astfel: (pret achizitie + adaos).<br/> "
                        + "Puteti modifica pretul total, caz in care se calculeaza invers restul valorilor pornind de la acesta. <br/>Util cand doriti sa stabiliti Dvs "
                        + "pretul de raft si nu un adaos anume.   </div>"));
    }

    private void onDataEmitereFocus(FocusEvent evt)
    {
        mainPane.setText("Data emiterii NIR-ului");
    }

    /**
     * Leaving the markup field selects the sale price text and restores the default hint.
     */
    private void selectPretCuAdaos(FocusEvent evt)
    {
        fieldPretCuAdaos.selectAll();
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii "
                         + "ajutatoare despre respectivul camp.</div>");
    }

    private void onTabChanged(ChangeEvent evt)
    {
        showArticolTab(tabbedPane.getSelectedIndex());
    }

    /**
     * Closing with no lines disposes at once. With lines, and with drafts active outside storno
     * mode, the user is asked about the draft unless one is being edited or was just saved: an
     * answer of 1 saves it, -1 cancels the close. With drafts inactive, or in storno mode, a plain
     * confirmation is asked, and any answer but yes cancels.
     */
    private void onWindowClosing(WindowEvent evt)
    {
        String numeDoc = "";
        boolean mesajAfisat = new Config().getValue("show_fereastra_save_draft").equals("true");
        if (articole.size() > 0) {
            if (Common.isDraftActiv() == true && isRetur == false)  // optiunea pentru draft este activa si nu e NIR storno
            {
                if (isRetur) {
                    dispose();
                    numeDoc = "NIR storno";
                } else {
                    numeDoc = "NIR";
                }
                if (!draft && !closing) {
                    int r = DocumentDraft.askSaveDraft(this, numeDoc, nir.getDraftId());

                    if (r == 1) {
                        if (isRetur && !mesajAfisat) {
                            DocumentDraft.deleteDraft(nir.getDraftId());
                        } else {
                            saveDraft();
                        }
                    }
                    if (r == -1) {
                        return;
                    }
                }
            } else {
                // DocumentDraft builds the warning text for either "NIR" or "NIR storno".
                if (Messages.askYesNo(this, DocumentDraft.buildCloseWarning(isRetur ? "NIR storno" : "NIR", false), "Atentie ")
                        != 0) {
                    return;
                }
            } // draft inactiv
        } // are articole
        dispose();
    }

    private void onGestiuneFocusLostHelp(FocusEvent evt)
    {
        SBACPanel sp = acFurnizor;
        if (!sp.getSbTextField().isWorking() && sp.getText().isEmpty()) {
            sp.getSbTextField().showSuggestions();
        }
    }

    /**
     * The hint depends on whether itemPanel sits in the existing-product tab.
     */
    private void onProdusFocus(FocusEvent evt)
    {
        SBACPanel sp = acProdus;
        if (itemPanel.getParent() == articolPanel) { // doar in cazul in care nu adaugam produs nou
            mainPane.setText(Common.
                    pickByPlatitor(
                            "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> "
                            + "Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume "
                            + "se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, unitatea"
                            + " de masura si cota TVA ale acestuia.</div>",
                            "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> "
                            + "Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror nume "
                            + "se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea si unitatea"
                            + " de masura ale acestuia.</div>"));
        } else {
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. La finalizarea NIR-ului, noul produs"
                             + " va fi introdus in nomenclatorul de produse! <br/>  </div>");
        }
    }

    /**
     * The existing-supplier hint applies while furnizorPanel is in the existing tab; otherwise the
     * new-supplier hint is shown.
     */
    private void onSupplierNameFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == documentTabPanel) {  // ne aflam in introducere furnizor existent
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea furnizorului existent. <br/> "
                             + "Pe masura ce introduceti denumirea, vi se sugereaza toti furnizorii a caror nume se potriveste cu ce scrieti. <br/>"
                             + "Dupa selectarea unui furnizor, programul <b>completeaza automat<b/> toate datele acestuia. <br/> "
                             + "Veti fi avertizat sonor daca niciun furnizor nu se potriveste cu ce introduceti Dvs.</div>");
        } else {
            mainPane.setText(HELP_FURNIZOR_NOU);
        }
    }

    /**
     * In new-supplier mode, focusing a non-empty CIF field enables the fetch button.
     */
    private void onCifFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            if (!cifField.getText().isEmpty()) {
                btnFurnizorNou.setEnabled(true);
            }
            mainPane.setText(HELP_CIF);
        }
    }

    private void onRegComFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText(HELP_NR_REG);
        }
    }

    private void onSupplierCodeFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText(HELP_COD_FURNIZOR);
        }
    }

    private void onLocalityFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Localitatea furnizorului</div>");
        }
    }

    /**
     * Focusing the county field opens its suggestion list at once.
     */
    private void onJudetFocus(FocusEvent evt)
    {
        SBAutoSuggesterJTextField jJudet = judetField.getSbTextField();
        jJudet.showSuggestions();
    }

    private void onCodFurnizorHelpFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza "
                         + "aici informatii ajutatoare despre respectivul camp.</div>");
    }

    private void showDefaultHelpO(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici"
                         + " informatii ajutatoare despre respectivul camp.</div>");
    }

    private void onPhoneFocus(FocusEvent evt)
    {

        mainPane.setText(
                "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul de telefon al persoanei de contact. Aceasta informatie nu apare pe documentul emis, are caracter informativ.</div>");
    }

    private void showDefaultHelpR(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza "
                         + "aici informatii ajutatoare despre respectivul camp.</div>");
    }

    private void onContactPersonFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Persoana de contact de la furnizorul acestui document. Aceasta"
                         + " informatie nu apare pe documentul emis, are caracter informativ.</div>");
    }

    private void onAddressFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Adresa furnizorului fara localitate si judet</div>");
        }
    }

    private void onCountryFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Tara furnizorului </div>");
        }
    }

    private void onIbanFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : "
                             + "Contul IBAN al furnizorului la Banca mai jos mentionata</div>");
        }
    }

    private void onBankFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>");
        }
    }

    private void onEmailFocus(FocusEvent evt)
    {
        if (furnizorPanel.getParent() == furnizorNouPanel) {  // ne aflam in introducere furnizor nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>");
        }
    }

    private void onGestiuneHelpFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Gestiunea primitoare. Daca aceasta nu exista "
                         + "in lista, apasati pe butonul cu semnul plus si veti fi dus in nomenclatorul de gestiuni unde o puteti adauga. <br/> "
                         + "Dupa adaugarea noii gestiuni veti reveni automat in aceasta fereastra. "
                         + "<br/> Atentie: Dupa crearea unei noi gestiuni aveti "
                         + "posibilitatea sa Importati un Stoc initial dintr-un fisier excel.</div>");
    }

    private void onSerieFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Seria pentru NIR. Aceasta Nu este obligatorie prin lege, dar "
                         + "exista in program pentru o mai buna evidenta. <br/> Astfel, aveti creata implicit in program seria NIR. Puteti crea "
                         + "alte serii de la 'Configurare -> Emitere Documente -> Serii'."
                         + "</div>");
    }

    private void onNumarDocFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Numarul Documentului. <br/> Este incrementat si completat automat.</div>");
    }

    private void onDecimalsFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate produsele pe "
                         + "NIR <br/> Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. <br/>Recomandat pentru"
                         + " situatii de preturi mici si cantitati mari.</div>");
    }

    private void onDelegateFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti denumirea delegatului.</div>");
    }

    private void onCarFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele autoturismului delegatului.</div>");
    }

    private void onGestionarFocus(FocusEvent evt)
    {

        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti numele Gestionarului</div>");

    }

    private void onMentionsFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti mentiunile referitoare la acest NIR</div>");
    }

    private void onComisieFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti datele membrilor comisiei de receptie.</div>");
    }

    private void onProductCodeFocus(FocusEvent evt)
    {
        if (itemPanel.getParent() == articolNouPanel) {  // ne aflam in introducere produs nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Daca nu doriti sa folositi coduri "
                             + "pentru produse trebuie sa debifati optiunea \"Foloseste cod produs\" din sectiunea Configurare "
                             + "program - Configurari generale</div>");
        }
    }

    private void onUnitMeasureFocus(FocusEvent evt)
    {
        if (itemPanel.getParent() == articolNouPanel) {  // ne aflam in introducere produs nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Unitatea de Masura a noului produs.</div>");
        }
    }

    private void onQuantityFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea pe care ati receptionat-o fizic din noul produs.</div>");
    }

    private void onVatFocus(FocusEvent evt)
    {
        if (itemPanel.getParent() == articolNouPanel) {  // ne aflam in introducere produs nou
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru noul produs.</div>");
        } else {
            mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru produsul ales.</div>");
        }
    }

    private void onPurchasePriceFocus(FocusEvent evt)
    {
        mainPane.setText(Common.
                pickByPlatitor(
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este Fara TVA!</div>",
                        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti pretul de achizitie. Atentie: Este cu TVA!</div>"));
    }

    /**
     * Besides the hint, shows a one-time message that the sale price can be typed directly; the
     * config key mesaj_pret_adaos_nir goes from "0" to "1" after it is shown.
     */
    private void onMarkupFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti Adaosul Dvs. Acesta va fi calculat in procente (%). "
                         + "De ex: pentru 20% introduceti 20 </div>");

        if (new Config().getValue("mesaj_pret_adaos_nir").equals("0")) {
            Messages.showSuccess(this, "Puteti completa direct pretul de vanzare caz in care adaosul va fi"
                                       + " calculat automat.", "Atentie");
            new Config().setValue("mesaj_pret_adaos_nir", "1");
        }
    }

    private void onMarkupValueFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea Adaosului in RON per unitate de "
                         + "masura (per bucata).</div>");
    }

    private void onVatValueFocus(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Aici vi se afiseaza valoarea TVA-ului in RON per unitate de "
                         + "masura (per bucata) pentru pretul noului produs cu tot cu ados.<br/> Calculat astfel : (pret achizitie + adaos)* cota TVA.</div>");
    }

    private void showDefaultHelpP2(FocusEvent evt)
    {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra"
                         + " vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
    }

	/**
	 * Deferred with invokeLater so the check runs after the current focus event has been handled.
	 * In the new-supplier tab, when Common.existsFurnizor finds the typed CIF, name and address,
	 * the user is warned, the matching supplier is stored in furnizor and the existing tab is
	 * selected with it.
	 */
	private void onSupplierCifFocus(FocusEvent evt) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (mainTabs.getSelectedIndex() == 1
						&& Common.existsFurnizor(cifField.getText(),
								denumireFurnizorNouField
										.getText(), adresaArea.getText())) {
					Messages
							.showWarning(
									JDialogNIR.this,
									"Furnizorul cu CIF-ul acesta exista deja. Datele se vor completa automat.",
									"Atentie");
					String den = Common.findSupplierDenumire(cifField.getText(),
							denumireFurnizorNouField.getText(), adresaArea.getText());
					// A null from the lookup leaves furnizor as it was; the autosuggest still
					// selects the matching name.
					Furnizor f = Furnizor.findByDenumire(den);
					if (f != null) {
						furnizor = f;
					}
					mainTabs.setSelectedComponent(documentTabPanel);
					acFurnizor.getSbTextField().setSelectedItem(den);
				}
			}
		});
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");

	}

	private void onJudetHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onAdresaHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTaraHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onBancaHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onLocalitateHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	/**
	 * The IBAN is checked without spaces and only when not empty; an invalid one only produces a
	 * warning.
	 */
	private void onIbanFocusLost(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
		String iban = ibanField.getText();
		iban = iban.replace(" ", "");
		if (!iban.isEmpty() && !Common.isValidIban(iban)) {
			Messages.showWarning(this,
					"IBAN-ul introdus nu pare a fi valid!", "Atentie!");
		}
	}

	private void onEmailHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTelefonHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onPersContactHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onSeriesHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onDocumentNumberHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onDecimalsHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTotalVatFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onUmHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onProductCodeHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
		if (balloonTip2 != null) {
			balloonTip2.setVisible(false);
		}
	}

	private void onPriceFocusLost(FocusEvent evt) {
		priceField.setText(priceField.getText().replaceAll(",", "."));
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTotalVatHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onDocQuantityHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onNewProductVatHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onDelegatFocusLost(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
		// fills in the car last used by this delegate
		String delegat = delegatField.getText();
		// Takes the car of the newest transaction that used this delegate.
		String query = "SELECT auto FROM tranzactii WHERE delegat=? ORDER BY rowid DESC LIMIT 1";
		if (!delegat.isEmpty()) {
			try {
				ResultSet rs = DBAccess.queryRowsWithParams(query,
						new Object[] { delegat });
				while (rs.next()) {
					autoField.setText(rs.getString("auto"));
					rs.close();
				}
				// After any lookup that did not throw, supplier loads stop overwriting the
				// delegate and car fields.
				cleared = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void onAutoHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onMarkupHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onMarkupValueHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onVatValueHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTotalFaraTvaFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
	}

	private void onTotalFaraTvaHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
	}

	/**
	 * The hint depends on the tip of the warehouse named in the field; an unknown name leaves the
	 * hint unchanged.
	 */
	private void onGestiuneTotalsFocus(FocusEvent evt) {
		Gestiune gestiunePrim = Gestiune.findByDenumire(gestiunePanel.getText());
		if (gestiunePrim == null) {
			return;
		}
		if (gestiunePrim.getTip() == 2) {
			mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
		} else {
			mainPane.setText(
					Common.pickByPlatitor(
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total). Aceste valori totale sunt calculate in functie de pretul de vanzare introdus pentru produsele receptionate. Valoarea serviciilor nu este luata in considerare in calculul valorii totale a NIR-ului.</div>",
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));
		}
	}

	private void onManagerHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onRemarksHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onCommissionHelpFocus(FocusEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	/**
	 * Closes the dialog when no NIR series is defined.
	 */
	private void onWindowCloseCheck(WindowEvent evt) {
		if (!Common.isSerieDefinita('n')) {
			this.dispose();
			return;
		}
	}

	private void onTotalFaraTvaMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
	}

	private void onInfoHelpMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onTvaTotalMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total  (TVA unitar * cantitate).</div>");
	}

	private void onEmptyHelpMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	private void onGestiuneTotalsMouse(MouseEvent evt) {
		Gestiune gestiunePrim = Gestiune.findByDenumire(gestiunePanel.getText());
		if (gestiunePrim == null) {
			return;
		}
		if (gestiunePrim.getTip() == 2) {
			mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA (pretul unitar fara tva * cantitate).</div>");
		} else {
			mainPane.setText(
					Common.pickByPlatitor(
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total). Aceste valori totale sunt calculate in functie de pretul de vanzare introdus pentru produsele receptionate. Valoarea serviciilor nu este luata in considerare in calculul valorii totale a NIR-ului.</div>",
							"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));
		}
	}

	private void onPlaceholderMouse(MouseEvent evt) {
		mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>");
	}

	/**
	 * Shows the button's tooltip through Common.postTooltip as soon as the mouse enters.
	 */
	private void onSourceMouse(MouseEvent evt) {
		Common.postTooltip((JComponent) evt.getSource());
	}

	/**
	 * Fetches company data for the typed CIF and fills the new-supplier fields. Data with no field
	 * on the form goes into supplier. For provider "2" the VAT-payer flag is cross-checked against
	 * the "RO" prefix of the CIF. Focus then goes to the first empty of address and locality, else
	 * to the product field.
	 */
	private void onFetchCifClicked(ActionEvent evt) {
		// Replaced on every attempt, so data from an earlier CIF never leaks into this supplier.
		this.supplier = new Furnizor();
		String cif = cifField.getText();
		if (!Common.isValidCif(cif)) {
			Messages.showWarning(this, "CIF-ul nu pare a fi valid.", "Atentie");
			return;
		}
		try {
			// The wait cursor is restored in the finally block, including on the early returns.
			btnFurnizorNou.setCursor(Cursor
					.getPredefinedCursor(Cursor.WAIT_CURSOR));
			Client c = Common.fetchClientByCif2(cif);
			// An empty company name means the fetch failed. Every supplier field except the CIF is
			// cleared so stale data does not stay.
			if (c.getDenumire() == null || c.getDenumire().isEmpty()) {
				ArrayList<Component> list = new ArrayList<Component>();
				list.add(cifField);
				Common.clearPanelExcept(furnizorPanel, list);
				Messages.showWarning(this,
						"Preluarea datelor de pe internet nu a reusit!",
						"Atentie");
				return;
			}

			denumireFurnizorNouField.setText(c.getDenumire());
			localitateField.setText(c.getLocalitate());
			judetField.setText(c.getJudet());
			regComField.setText(c.getReg_com());
			adresaArea.setText(c.getAdresa());
			telefonField.setText(c.getTelefon());
			supplier.setPlatitorTVA(c.getPlatitorTVA());
			supplier.setStareSocietate(c.getStareSocietate());
			supplier.setCodPostal(c.getCodPostal());
			supplier.setCifraAfaceriNeta(c.getCifraAfaceriNeta());
			supplier.setNrAngajati(c.getNrAngajati());
			supplier.setTipActivitate(c.getTipActivitate());

			if (c.getProvider().equals("2")) {
				// A VAT payer whose CIF lacks "RO" is offered the prefixed form; for example
				// "12345678" becomes "RO12345678".
				if (c.getPlatitorTVA() == 'y' &&
						!cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this,
							"Furnizorul " + c.getDenumire()
									+ " figureaza ca platitor de TVA, \n"
									+ "iar CIF-ul introdus de d-voastra nu contine atributul fiscal 'RO'!\n"
									+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						cifField.setText("RO" + cifField.getText().trim());
					}
				}

				// A non-payer whose CIF starts with "RO" is offered the CIF with every case
				// variant of "RO" removed and trimmed; for example "RO 12345678" becomes
				// "12345678".
				if (c.getPlatitorTVA() == 'n' && cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this,
							"Furnizorul " + c.getDenumire()
									+ " nu figureaza ca platitor de TVA, \n"
									+ "iar CIF-ul introdus de d-voastra contine atributul fiscal 'RO'!\n"
									+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						cifField.setText(cifField.getText()
								.replaceAll("RO", "")
								.replaceAll("ro", "")
								.replaceAll("Ro", "")
								.replaceAll("rO", "").trim());
					}
				}
			} else {
				// For other providers, when show_unknown_tva is "true" and
				// Common.getRemainingDaysNow() is -1, a notice says the VAT status is unknown; its
				// check box turns the key off for good.
				Config config = new Config();
				if ("true".equals(config.getValue("show_unknown_tva"))) {
					if (Common.getRemainingDaysNow() == -1) {
						String textQuestion = "Pentru furnizorul " + c.getDenumire()
								+ " nu s-a putut determina daca este platitor de TVA sau nu."
								+ " Va recomandam sa verificati si sa completati atributul fiscal 'RO' la CIF daca e cazul.";
						String textCombo = "Bifati daca doriti sa nu se mai afiseze acest dialog";
						JDialogMessageWithCheck dlg = new JDialogMessageWithCheck(this,
								true, "Atentionare aducere date", textQuestion,
								textCombo);
						dlg.setVisible(true);
						if (dlg.isCheck()) {
							config.setValue("show_unknown_tva", "false");
						}
					}
				}
			}

			if (adresaArea.getText().equals("")) {
				adresaArea.requestFocus();
				return;
			}
			if (localitateField.getText().equals("")) {
				localitateField.requestFocus();
				return;
			}
			acProdus.requestFocus();
		} finally {
			btnFurnizorNou.setCursor(Cursor
					.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	/**
	 * Any key typed in the CIF field enables the fetch button.
	 */
	private void onFetchButtonKey(KeyEvent evt) {
		btnFurnizorNou.setEnabled(true);
	}

	private void onTabSelected(ChangeEvent evt) {
		setFurnizorMode(mainTabs.getSelectedIndex());
	}

	/**
	 * Shows the save result and sets closing, so the close handler does not ask about the draft
	 * again.
	 */
	private void onSaveDraftClicked(ActionEvent evt) {
		DocumentDraft.showSaveResult(this, saveDraft(), "NIR-ul");
		closing = true;
	}

	private void onHelpMouseH(MouseEvent evt) {
		String text = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp.</div>";
		mainPane.setText(text);
	}

    private void showCiornaHelp(MouseEvent evt) {
        mainPane.setText(HELP_DRAFT);
    }

    /**
     * Copies the checkbox into the shared flag Common.enabled.
     */
    private void saveKeepOpenSetting(ActionEvent evt) {
       Common.enabled = chkDraft.isSelected();
    }

    private void showNewProductHelp(FocusEvent evt) {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Noului produs. "
                + "La finalizarea NIR-ului, noul produs va fi introdus in nomenclatorul de produse! <br/> "
                + " </div>");
    }

    private void showServicesHelp(FocusEvent evt) {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Pe NIR pot fi adaugate diverse servicii(de exemplu costuri de transport, ambalare etc). "
                + "Aceste servicii nu sunt considerate intrari in stoc. Ele pot avea doar un pret de achizitie conform facturii furnizorului. "
                + "In coloanele destinate stabilirii pretului de vanzare programul afiseaza automat 0." + "</div>");
    }

    /**
     * Leaving the service name looks up a past line with that name through SQL LIKE, so % or _ in
     * the name act as wildcards. The unit and unit price are taken from it and, for VAT payers,
     * the matching rate is selected, before focus moves to quantity.
     */
    private void loadTransactionDetails(FocusEvent evt) {
        mainPane.setText(HELP_FIELD_INFO);
        TranzactieDetaliu td = null;

        try {
            td = TranzactieDetaliu.find("select * from tranzactii_detalii where articol_denumire like ?",
                    new Object[]{articolDenumirePanelThree.getText()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (td != null) {
            umField.setText(td.getArticolUm());
            priceField.setText(td.getPret().toPlainString());
            if (Common.isPlatitorTva()) {
                int tvaId = td.getTvaId();

                // Selects the combo entry whose rate id matches the found line; with no match the
                // selection stays.
                for (int i = 0; i < vatRateCombo.getItemCount(); i++) {
                    if (((CotaTva) vatRateCombo.getItemAt(i)).getTvaId() == tvaId) {
                        vatRateCombo.setSelectedItem((CotaTva) vatRateCombo.getItemAt(i));
                    }
                }
            }
            cantitateField.requestFocusInWindow();

        }
    }

    /**
     * Applies a discount to the purchase prices of the lines. A one-time notice says so (config
     * key mesaj_discount_nir). The discount dialog receives articole itself, and afterwards the
     * table and totals are rebuilt from that list.
     */
    private void applyDiscount(ActionEvent evt) {
         if(new Config().getValue("mesaj_discount_nir").equals("0")) {
            Messages.showSuccess(this, "Discountul aplicat aici se va aplica preturilor de achizitie. \n"
                    + "Daca doriti ca discountul sa apara ca o pozitie suplimentara in tabel atunci trebuie adaugat ca serviciu.", "Atentie");
            new Config().setValue("mesaj_discount_nir", "1");
        }
        
        // Reads the current precision, falling back to 2 when the combo text is not a number.
        if (decimalsCombo.isVisible()) { 
            try {
                precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());

            } catch (NumberFormatException ex) {
                precizie = 2;
            }
        }
        
        if (articole.size() == 0) {
            Messages.showError(this, "Pentru a aplica un discount trebuie sa adaugati intai produse!", "Atentie");
            return;
        }
        // The rate percent passed to the dialog is the one selected in the combo, or 0 when
        // nothing is selected.
        int cota = ((CotaTva) vatRateCombo.getSelectedItem() != null) ? ((CotaTva) vatRateCombo.getSelectedItem()).getProcent() : 0;
        JDialogAplicaDiscountNIR jdad = new JDialogAplicaDiscountNIR(this, "RO", "RON", cota, precizie, null, articole, false);
        jdad.setVisible(true);
        ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
        atm.refreshData();

        updateTotals();


    }

    private void resetHelpText(FocusEvent evt) {
        mainPane.setText(HELP_FIELD_INFO);
    }

    // Enter in the barcode field: fills the existing product by code, or switches to the new-product tab.
    private void handleBarcodeEnter(KeyEvent evt) {
        
         // Existing-product tab, barcode mode, Enter, empty product name: look the product up by
         // code. The key cod_bare_mode_nir is set to "true", and addArticle reads it to return
         // focus to the code field.
         if (evt.getKeyCode() == KeyEvent.VK_ENTER && alwaysEditableCod && articolPanel.isShowing() && acProdus.getText().isEmpty()) {
             Config c = new Config();
             c.setValue("cod_bare_mode_nir", "true");
             
             String cb = barcodeField.getText();
             if (cb.length() == 0) {
                 return;
             }
             // An id below 1 means no product has this code. The current fields go into
             // articleTemplateCopy and the new-product tab is selected; its show listener refills
             // the fields from that stash, so the scanned code carries over.
             int articolId = Articol.findIdByCod(cb);
             
             
             if(articolId < 1) {
                 articleTemplate = new Articol();
                 articleTemplateCopy = readArticolFromPanel(articolPanel);
                tabbedPane.setSelectedComponent(articolNouPanel);
                 return;
             }
             
             // Clears the previous line's values before the found product is filled in.
             umField.setText("");
            cantitateDocField.setText("");
            cantitateField.setText("");
            priceField.setText("");
            adaosProcentField.setText("");
            adaosUnitarField.setText("");
            if (Common.isPlatitorTva()) {
                tvaUnitarField.setText("");
                vatRateCombo.setSelectedIndex(0);
            }

            fieldPretCuAdaos.setText("");
            // Reads the precision, falling back to 2.
            if (decimalsCombo.isVisible()) {
                try {
                    precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());

                } catch (NumberFormatException ex) {
                    precizie = 2;
                }
            }
             Articol art = Articol.get(articolId);
             acProdus.setText(art.getDenumire());
             umField.setText(art.getUM());
             if (Common.isPlatitorTva()) {
                            int tvaId = art.getTva_id();

                            for (int i = 0; i < vatRateCombo.getItemCount(); i++) {
                                if (((CotaTva) vatRateCombo.getItemAt(i)).getTvaId() == tvaId) {
                                    vatRateCombo.setSelectedItem((CotaTva) vatRateCombo.getItemAt(i));
                                    break;
                                }
                            }
                        }
             // For a tip 1 warehouse the product's current sale price there is prefilled when
             // positive.
             if (gestiune != null) {
            if (gestiune.getTip() == 1) {
                BigDecimal pretVanzare = Common.getPretCuAdaosArticol(String.valueOf(articolId), gestiune.getId());
                if (pretVanzare != null && pretVanzare.compareTo(BigDecimal.ZERO) > 0) {
                    fieldPretCuAdaos.setText(pretVanzare.toPlainString());
                }
            }
        }
             // The product already has a code, so addArticle will not offer to store one.
             codeWasEmpty = false;
             cantitateField.requestFocus();
        }
         
          // New-product tab, barcode mode, Enter: a code that already exists switches back to the
          // existing-product tab and calls this method again, so the first branch fills that
          // product.
          if (evt.getKeyCode() == KeyEvent.VK_ENTER && alwaysEditableCod && articolNouPanel.isShowing()) {
             Config c = new Config();
             c.setValue("cod_bare_mode_nir", "true");
             
             String cb = barcodeField.getText();
             if (cb.length() == 0) {
                 return;
             }
             int articolId = Articol.findIdByCod(cb);
             
             
             if(articolId > 0) {
                 articleTemplateCopy = new Articol();
                 tabbedPane.setSelectedComponent(articolPanel);
                 handleBarcodeEnter(evt);
                 articleTemplate = readArticolFromPanel(articolPanel);
             }
         }
    }

    private void onTaxareInversaSelected(ItemEvent evt) {
        CotaTva cota = (CotaTva)vatRateCombo.getSelectedItem();
        // Choosing a reverse-charge rate turns on the config key use_taxare_inversa and reloads
        // the rate list, which then includes the predefined reverse-charge rates. The popup
        // reopens after the model swap so the user can pick from the new list.
        if (CotaTva.isReverseChargeRate(cota)) {
            balloonTip2 = SBBalloonTip.showTip(vatRateCombo, "Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
            new Config().setValue("use_taxare_inversa", "true");
            CotaTva[] cote = Common.getCoteTva();
        vatRateCombo.setModel(new DefaultComboBoxModel<CotaTva>(cote));
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    vatRateCombo.showPopup();
                }
            });
        }
    }

    private void onInvoiceButton(ActionEvent evt) {
        openInvoiceDialog();
    }

    /**
     * Opens the purchase-invoice dialog for the current supplier, prefilled with the totals of the
     * lines. When the user confirms, the new invoice is linked through documentId, and its
     * supplier is put into the existing-supplier tab.
     */
    protected void openInvoiceDialog() {
        Furnizor f;
        // Reads the supplier fields through whichever panel is visible; the name is then taken
        // from the control of the selected supplier tab.
        if(furnizorPanel.isVisible()) {
        f = readFurnizorFromPanel(furnizorPanel);
        }else {
         f = readFurnizorFromPanel(furnizorNouPanel);
        }
        
        f.setDenumire((mainTabs.getSelectedIndex() == 0) ? acFurnizor.getText() : denumireFurnizorNouField.getText());
        // Invoice type 's' is used for a storno note and 'n' otherwise.
        JDialogFacturaAchizitie jdfp = new JDialogFacturaAchizitie(this, null, f, (isRetur) ? 's' : 'n');
        setTotalFactura(jdfp);
        jdfp.setFromNIR(true);
        jdfp.setVisible(true);
        if (jdfp.confirmed) {
            facturaSeriePanel.setText(jdfp.documentRezultat.getSerieNumar());
            // The dialog's closeOption carries the id of the created invoice.
            documentId = jdfp.closeOption;
            acProdus.requestFocus();
            furnizor = jdfp.documentRezultat.getFurnizor();
            mainTabs.setSelectedIndex(0);
            setFurnizorMode(0);
            setFurnizorFields(furnizor);
        }

    }

    /**
     * Sums the purchase value and VAT of the lines for the invoice dialog. Each line is quantity
     * times price without VAT, rounded to precizie, plus VAT at its rate, also rounded. For
     * example 2 × 12.345 = 24.69 at 2 decimals, 19% VAT of 4.6911 becomes 4.69, and the line total
     * is 29.38.
     */
    protected void setTotalFactura(JDialogFacturaAchizitie jdfp) {
        BigDecimal valoare = BigDecimal.ZERO;
        BigDecimal valoareTva = BigDecimal.ZERO;
        BigDecimal tValoare = BigDecimal.ZERO;
        BigDecimal tValoareTva = BigDecimal.ZERO;
        BigDecimal tTotal = BigDecimal.ZERO;

        for (Articol articol : articole) {
            int procent = 0;
            try {
                // A rate that cannot be loaded leaves the percent at 0, so that line adds no VAT.
                procent = CotaTva.get(articol.getTva_id()).getProcent();
            } catch (SQLException ex) {

            } catch (Exception ex) {

            }

            valoare = articol.getCantitate().multiply(articol.getPretFaraTVA());
            valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

            // VAT is counted only when the supplier CIF field is not blank.
            if (!SBStringUtils.isBlank(cifField.getText())) {
                valoareTva = valoare.multiply(BigDecimal.valueOf(procent)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
            } else {
                valoareTva = BigDecimal.ZERO;
            }
            valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

            tValoare = tValoare.add(valoare);
            tValoareTva = tValoareTva.add(valoareTva);
            tTotal = tTotal.add(valoare.add(valoareTva));

        }
        jdfp.setValori(tTotal.toString(), tValoareTva.toString(), tValoare.toString());
        
    }

    /**
     * Runs when the invoice field loses focus. It reads the selected invoice id and, when one is
     * linked, loads that invoice's supplier.
     */
    private void onGestiuneFocus(FocusEvent evt) {

      // Temporary focus losses, such as to a popup, are ignored so the supplier is not reloaded
      // mid-selection.
      if (evt.isTemporary()) {
            return;
        }

        hideBalloon();
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati "
                + "Gestiunea primitoare. Daca aceasta nu exista in lista, apasati pe butonul cu semnul plus si veti fi dus in nomenclatorul de "
                + "gestiuni unde o puteti adauga. <br/> Dupa adaugarea noii gestiuni "
                + "veti reveni automat in aceasta fereastra. <br/> Atentie: "
                + "Dupa crearea unei noi gestiuni aveti posibilitatea sa "
                + "Importati un Stoc initial dintr-un fisier excel.</div>");
        updateSelectedInvoiceId();

        // A lookup failure is shown as an error message; the form stays as it was.
        if (documentId != -1) {
            int invId = documentId;
            try {
                int furizorId = DocumentAchizitie.getFurnizorId(invId);
                loadFurnizor(furizorId);
            } catch (Exception e) {
                Messages.showError(JDialogNIR.this, e.getMessage(), "Eroare");
            }
        }
    }

    private void onMouseEntered(MouseEvent evt) {
        
    }

    private void onMouseExited(MouseEvent evt) {
    }

    /**
     * Both radios run updateInvoiceSource, which shows the matching document field.
     */
    private void onFacturaSelected(ActionEvent evt) {
        updateInvoiceSource();

    }

    private void onAvizSelected(ActionEvent evt) {
        updateInvoiceSource();
    }

    /**
     * Opens the warehouse configuration page, then takes the last inserted id as the new
     * warehouse. Its name goes into the field unless its tip is 3 or 4, which the warehouse
     * autosuggest does not offer.
     */
    private void onGestiuneAdded(ActionEvent evt) {
        new JDialogConfigurare(this, 5).setVisible(true);
        int gid = Common.getLastInsertId();
        Gestiune g = null;

        try {
            g = Gestiune.get(gid);
        } catch (SQLException s) {
            s.printStackTrace();
        }
        if (g != null) {
            if (!(g.getTip() == 3 || g.getTip() == 4)) {
                gestiunePanel.setText(g.getDenumire());
            }

        }

        gestiunePanel.requestFocus();
    }

    /**
     * Shows a one-time balloon on the invoice field and the document-type hint.
     */
    private void showInvoiceHelp(FocusEvent evt) {
       showInvoiceBalloon((JComponent) facturaSeriePanel);

        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:3px;\">Alegeti <b>Factura sau Alt document</b>. "
                + "In campul <b>Serie Numar</b> puteti completa detalii referitoare "
                + "la <b>documentul insotitor</b>!" + "<br/>" + "Daca exista deja facturi de la furnizor introduse in baza de date puteti selecta din lista"
                + " factura dorita<br/>"
                + "<b>Optional</b>. Bifati <b>Factura</b> si apasati <b>"
                + "butonul \"Plus\"</b> verde daca doriti <b>sa introduceti "
                + "acum</b> factura de la furnizor in baza de date (este recomandata adaugarea facturii daca "
                + "doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)"
                + "</div>");
    }

    private void showDocumentHelp(FocusEvent evt) {
       showInvoiceBalloon(avizNrField);

        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:3px;\">Alegeti <b>Factura sau Alt document</b>. "
                + "In campul <b>Serie Numar</b> puteti completa detalii referitoare "
                + "la <b>documentul insotitor</b>!" + "<br/>" + "Daca exista deja facturi de la furnizor introduse in baza de date puteti selecta din lista"
                + " factura dorita<br/>"
                + "<b>Optional</b>. Bifati <b>Factura</b> si apasati <b>"
                + "butonul \"Plus\"</b> verde daca doriti <b>sa introduceti "
                + "acum</b> factura de la furnizor in baza de date (este recomandata adaugarea facturii daca "
                + "doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)"
                + "</div>");
    }

    private void showGestiuneHelp(FocusEvent evt) {
         hideBalloon();
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati "
                + "Gestiunea primitoare. Daca aceasta nu exista in lista, apasati pe butonul cu semnul plus si veti fi dus in nomenclatorul de "
                + "gestiuni unde o puteti adauga. <br/> Dupa adaugarea noii gestiuni "
                + "veti reveni automat in aceasta fereastra. <br/> Atentie: "
                + "Dupa crearea unei noi gestiuni aveti posibilitatea sa "
                + "Importati un Stoc initial dintr-un fisier excel.</div>");
    }

    /**
     * Unchecking the voucher box shows a one-time warning about transferring the items later; the
     * config key show_mesaj_bc_pe_nir goes to "false".
     */
    private void showBonConsumWarning(ActionEvent evt) {
        if(bcobCheckBox.isSelected() == false && new Config().getValue("show_mesaj_bc_pe_nir").equals("true")) {
            Messages.showWarning(this, "<html>Puteti sa transferati ulterior produsele din gestiunea <b>Obiecte inventar</b> in <b>Obiecte inventar in folosinta</b> accesand <br>"
                + "din meniu <b>Intrari->Transfer produse->Proces Verbal Predare Primire</b>.</html>", "Atentie!");
            new Config().setValue("show_mesaj_bc_pe_nir", "false");
        }
        
    }

    /**
     * Checking the box makes sure a consumption-voucher series exists.
     */
    private void onCheckStateChanged(ItemEvent evt) {
        if(evt.getStateChange() == ItemEvent.SELECTED) {
            ensureBonConsumSeries();
        }
    }

    private void showBonConsumHelp(MouseEvent evt) {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Bifati pentru a genera"
                + " automat un Bon Consum si trecerea obiectelor de inventar in "
                + "gestiunea 'Obiecte inventar in folosinta' dupa finalizarea NIR-ului."
                + " Bonul de consum poate fi vizualiat in sectiunea 'Alte rapoarte' din meniu."
                + "</div>");
    }

    private void resetHelpOnMouse(MouseEvent evt) {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp."
                + "</div>");
    }

    /**
     * Leaving the product autosuggest with a selection clears the line fields and reloads them
     * from the products table: code, unit and, for payers, the VAT rate. It then moves focus and
     * prefills the tip 1 sale price. Without a selection nothing changes.
     */
    private void loadArticleById(FocusEvent evt) {
        mainPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp."
                + "</div>");
        String id = acProdus.getIdOfSelectedItem();
       
        if (id.length() != 0) {

            umField.setText("");
            cantitateDocField.setText("");
            cantitateField.setText("");
            barcodeField.setText("");
            priceField.setText("");
            adaosProcentField.setText("");
            adaosUnitarField.setText("");
            if (Common.isPlatitorTva()) {
                tvaUnitarField.setText("");
                vatRateCombo.setSelectedIndex(0);
            }

            fieldPretCuAdaos.setText("");
            BigDecimal pret = BigDecimal.ZERO;
            if (decimalsCombo.isVisible()) {
                try {
                    precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());

                } catch (NumberFormatException ex) {
                    precizie = 2;
                }
            }

            String query;

            // For any language other than "RO" only the listed columns are read.
            if (!codLimba.equals("RO")) {
                query
                        = "SELECT articole.denumire as denumire,articole.um as um,articole.pret as pret,articole.cod as cod,moneda,tva_id,cu_tva FROM articole "
                        + " WHERE articole.articol_id = ?";
            } else {
                query
                        = "SELECT * FROM articole WHERE articol_id = ?";
            }

            Vector params = new Vector();
            params.add(new Integer(id));


            try {
                ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
                if (rs.next()) {
                   
                    barcodeField.setText(rs.getString("cod"));

                    // Remembers whether the product had no code, for the offer to store one in
                    // addArticle.
                    if (barcodeField.getText().equals("")) {
                        codeWasEmpty = true;
                    } else {
                        codeWasEmpty = false;
                    }

                    umField.setText(rs.getString("um"));
                    ((SBAutoSuggesterJTextField) umField).hidePopup();
                    
                    rs.getString("moneda");
                    
                    // Selects the combo rate whose id equals the product's tva_id.
                    if (Common.isPlatitorTva()) {
                        int tvaId = rs.getInt("tva_id");

                        for (int i = 0; i < vatRateCombo.getItemCount(); i++) {
                            if (((CotaTva) vatRateCombo.getItemAt(i)).getTvaId() == tvaId) {
                                vatRateCombo.setSelectedItem((CotaTva) vatRateCombo.getItemAt(i));
                                break;
                            }
                        }
                    }
                    
                    
                    if (!codLimba.equals("RO")) {
                        query = "SELECT * FROM traduceri_articole WHERE articol_id = ? AND cod_limba = ?";
                        try {
                            ResultSet rs2 = DBAccess.queryRowsWithParams(query, new Object[]{new Integer(id), codLimba});
                            if (rs2.next()) {
                            }
                            rs2.close();

                        } catch (SQLException ex) {
                            ex.printStackTrace();
                        }
                    }

                   
                        // With a code mode on and an empty code, focus goes to the code field so
                        // one can be typed; otherwise it goes to quantity.
                        if (allowEmptyCod && barcodeField.getText().equals("") && articolPanel.isVisible()) {
                            barcodeField.requestFocus();
                        } else if (alwaysEditableCod && barcodeField.getText().equals("") && articolPanel.isVisible()) {
                                barcodeField.requestFocus();
                            } else {
                                cantitateField.requestFocus();
                            }
                        
                    
                }
                
                // For a tip 1 warehouse the product's current sale price there is prefilled when
                // positive.
                if (gestiune != null) {
            if (gestiune.getTip() == 1) {
                BigDecimal pretVanzare = Common.getPretCuAdaosArticol(id, gestiune.getId());
                if (pretVanzare != null && pretVanzare.compareTo(BigDecimal.ZERO) > 0) {
                    fieldPretCuAdaos.setText(pretVanzare.toPlainString());
                }
            }
        }
                rs.close();

            } catch (SQLException ex) {
                ex.printStackTrace();
            }

            // Outside barcode mode, the code field is editable only when the product has no code.
            // Barcode mode always keeps it editable and sets cod_bare_mode_nir to "false".
            if (allowEmptyCod && barcodeField.getText().equals("")) {
                barcodeField.setEditable(true);
            } else {
                barcodeField.setEditable(false);
            }
        
             if (alwaysEditableCod) {
                barcodeField.setEditable(true);
            
                    Config c = new Config();
                    c.setValue("cod_bare_mode_nir", "false");
                
            }

        }

    }

    private void loadFurnizorById(FocusEvent evt) {

        // Unless cleared is set, the car and delegate fields are cleared before the
        // new supplier is loaded.
        if (cleared == false) {
            autoField.setText("");
            delegatField.setText("");
        }
        // An empty id or a pressed delete button leaves the fields as they are.
        String id = acFurnizor.getIdOfSelectedItem();
        boolean deletePressed = acFurnizor.isDeleteButtonPressed();
        if (id.equals("") || deletePressed == true) {
        } else {
            int fId = -1;
            try {
                // A non-numeric id becomes -1, which matches no supplier row.
                fId = Integer.parseInt(id);
            } catch (Exception ex) {
                fId = -1;
            }
            loadFurnizor(fId);
            // Limits the invoice suggestions to this supplier.
            facturaSeriePanel.setFurnizorId(fId);
        }
    }

    /**
     * Fills the supplier panel from the furnizori row with this id and makes its fields editable.
     * If no row matches, it returns before switching tabs or updating furnizor.
     */
    protected void loadFurnizor(int furnizorId) {
        String query = "SELECT * FROM furnizori WHERE furnizor_id = ? ";
        try {
            Vector<Object> params = new Vector<>();
            params.add(new Integer(furnizorId));
            ResultSet set = DBAccess.queryRowsWithParams(query, params.toArray());
            // With no matching row the method returns before switching tabs or updating furnizor.
            if (set.next() == false) {
                return;
            }
            acFurnizor.setText(set.getString("denumire"));
            cifField.setText(set.getString("cif"));
            regComField.setText(set.getString("reg_com"));
            codFurnizorField.setText(set.getString("cod_furnizor"));
            adresaArea.setText(set.getString("adresa"));
            localitateField.setText(set.getString("localitate"));
            judetField.setText(set.getString("judet"));
            taraField.setText(set.getString("tara"));
            bancaField.setText(set.getString("banca"));
            ibanField.setText(set.getString("IBAN"));
            emailField.setText(set.getString("email"));
            persContactField.setText(set.getString("pers_contact"));
            telefonField.setText(set.getString("telefon"));

            // Se activeaza posibilitatea de editare
            cifField.setEditable(true);
            // A loaded supplier can be corrected in place, so its detail fields become editable.
            regComField.setEditable(true);
            codFurnizorField.setEditable(true);
            localitateField.setEditable(true);
            judetField.setEnabled(true);
            adresaArea.setEditable(true);
            taraField.setEditable(true);
            ibanField.setEditable(true);
            emailField.setEditable(true);
            bancaField.setEditable(true);
            persContactField.setEditable(true);
            telefonField.setEditable(true);

            acProdus.requestFocus();
            // Syncs the decimals combo with precizie. The combo items are compared by their
            // string form.
            decimalsCombo.setSelectedItem(new Integer(precizie).toString());
            set.close();
            // The delegate and car are taken from the supplier's newest transaction, unless a
            // delegate lookup has already filled them.
            if (!cleared) {
                query = "SELECT auto,delegat FROM tranzactii WHERE furnizor_id=? ORDER BY rowid DESC LIMIT 1";
                set = DBAccess.queryRowsWithParams(query, new Object[]{furnizorId});
                while (set.next()) {
                    autoField.setText(set.getString("auto"));
                    delegatField.setText(set.getString("delegat"));
                }
                set.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The existing-supplier tab is selected and its fields are captured in furnizor;
        // readFurnizorFromPanel always sets id 0.
        mainTabs.setSelectedComponent(documentTabPanel);
        furnizor = readFurnizorFromPanel(furnizorPanel);
    }

    /**
     * Rescales every stored amount of every line to the newly selected precision with HALF_UP,
     * refreshes the table and rescales the totals. Going from 3 to 2 decimals turns 1.005 into
     * 1.01. Going from 2 to 4 turns 1.01 into 1.0100 without regaining the lost digits.
     */
    private void onDecimalsChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        if (decimalsCombo.isVisible()) {
            precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
        }

        // Each amount is rescaled only when set, so lines without a sale price or markup keep null
        // there.
        for (Articol p : articole) {
            if (p.getPret() != null) {
                p.setPret(p.getPret().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (p.getCantitate() != null) {
                p.setCantitate(p.getCantitate().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (p.getValoare() != null) {
                p.setValoare(p.getValoare().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (p.getValoareTva() != null) {
                p.setValoareTva(p.getValoareTva().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (p.getPret_unitar() != null) {
                p.setPret_unitar(p.getPret_unitar().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (p.getCantitateConfDoc() != null) {
                p.setCantitateConfDoc(p.getCantitateConfDoc().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (p.getAdaosProcent() != null) {
                p.setAdaosProcent(p.getAdaosProcent().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (p.getPretCuAdaos() != null) {
                p.setPretCuAdaos(p.getPretCuAdaos().setScale(precizie, RoundingMode.HALF_UP));
            }
            p.getPretFaraTVA();
        }
        ArticoleTableModel model = (ArticoleTableModel) articlesTable.getModel();
        model.refreshData();

        // The totals are rescaled, not recomputed from the lines.
        totalGeneral = totalGeneral.setScale(precizie, RoundingMode.HALF_UP);
        totalFaraTva = totalFaraTva.setScale(precizie, RoundingMode.HALF_UP);
        totalVat = totalVat.setScale(precizie, RoundingMode.HALF_UP);

        // The without-VAT and VAT totals are written only for VAT payers, whose layout has those
        // fields.
        fieldTotalValoare.setText(totalGeneral.toString());
        if (isPlatitorTVA()) {
            baseTotalField.setText(totalFaraTva.toString());
            totalVatField.setText(totalVat.toString());
        }
    }

    private void onWindowActivated(java.awt.event.WindowEvent evt) {
    }

    /**
     * Opens the picker of existing NIRs for the chosen supplier and then rebuilds totals and the
     * table from whatever it added to articole. It needs an empty line list and a supplier name and
     * CIF.
     */
    private void loadExistingNIR(java.awt.event.ActionEvent evt) {
        // Lines cannot be mixed with ones brought from an existing NIR, so the list must be empty.
        if (articole.size() > 0) {
            Messages.showError(this, "Nu trebuie sa aveti produse selectate!", "Eroare");
            return;
        }
        if (acFurnizor.getText().length() == 0) {
            Messages.showError(this, "Alegeti intai furnizorul!", "Atentie");
            acFurnizor.requestFocusInWindow();
            return;
        }
        if (cifField.getText().length() == 0) {
            Messages.showError(this, "Introduceti CIF-ul furnizorului!", "Atentie");
            return;
        }
        if (decimalsCombo.isVisible()) {
            precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
        }
        // The picker gets this dialog plus supplier, currency, language, precision and VAT status.
        JDialogAlegeNIR alegeNIR = new JDialogAlegeNIR(this, true, acFurnizor.getText(), cifField.getText(), moneda, codLimba, precizie, isPlatitorTVA());
        alegeNIR.setLocationRelativeTo(this);
        alegeNIR.setVisible(true);
        updateTotals();
        ArticoleTableModel model = (ArticoleTableModel) articlesTable.getModel();
        model.refreshData();
        setResultsVisible(!articole.isEmpty());
    }

    private void onKeyAction(java.awt.event.KeyEvent evt) {
    }

    /* Validates the form, saves the NIR and shows its preview */
    protected void finalizeNir(java.awt.event.ActionEvent evt) {
        String date;
        try {
            // An unreadable date becomes "", which Date.valueOf rejects, so the user sees the
            // invalid-date error.
            date = Common.isoDateFormat.format(datePicker.getDate());
        } catch (Exception e) {
            date = "";
        }
        java.sql.Date databd = null;
        try {
            databd = java.sql.Date.valueOf(date);
        } catch (IllegalArgumentException e) {
            Messages.showError(this, "Va rog sa introduceti o data valida!", "Atentie");
            return;
        }
        // Dates outside the range allowed for the installation are refused with a licence message.
        boolean dateNearInstall = Common.isDateNearInstall(databd);
        if (!dateNearInstall) {
            Messages.showWarning(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
            return;
        }

        Furnizor dbProducer = null;

        // Tab 1 holds the data of a new supplier
        boolean furnizorNou = mainTabs.getSelectedIndex() == 1;

        // The name comes from the control of the selected supplier tab, trimmed.
        String furnizorName = furnizorNou ? denumireFurnizorNouField.getText() : acFurnizor.getText();
        furnizorName = furnizorName.trim();

        if (furnizorName.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea furnizorului!", "Atentie");
            return;
        }

        String cif = cifField.getText().trim();
        if (cif.length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al furnizorului !", "Eroare date furnizor");
            return;
        }

        // An existing supplier must be found by CIF. A new supplier whose CIF already exists is
        // also found, and its id is reused in producator below.
        if ((dbProducer = Furnizor.findByCif(cif)) == null && !furnizorNou) {
            Messages.showError(this, "Furnizorul nu exista!\nVa rog sa introduceti un furnizor nou din tabul alaturat!", "Atentie");
            return;
        }
        if (furnizorNou && denumireFurnizorNouField.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti numele furnizorului !", "Eroare date furnizor");
            return;
        }
        // Locality and county are required in both supplier modes.
        if (localitateField.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti localitatea furnizorului !", "Eroare date furnizor");
            return;
        }
        if (judetField.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti judetul furnizorului !", "Eroare date furnizor");
            return;
        }

        // The CIF loses spaces and dashes and the phone keeps only digits; for example "RO 123-45"
        // becomes "RO12345" and "0721-123 456" becomes "0721123456".
        cif = cif.replace(" ", "");
        cif = cif.replace("-", "");
        String telefon = telefonField.getText();
        telefon = telefon.replaceAll("[^\\d]", "");

        // Id 0 marks a supplier not yet in the database; otherwise the found supplier's id is
        // used.
        Furnizor producator = new Furnizor(dbProducer == null
                ? 0
                : dbProducer.getId(), furnizorName, cif, regComField.getText(), codFurnizorField.getText(), adresaArea.getText(), localitateField.getText(), judetField.getText(), taraField.getText(), bancaField.getText(), ibanField.getText(), emailField.getText(), persContactField.getText(), telefon, "n");

        // For a new supplier, the fields that have no input on this form are copied from
        // supplier, which must be set before this point.
        if (furnizorNou) {
            producator.setPlatitorTVA(supplier.getPlatitorTVA());
            producator.setCodPostal(supplier.getCodPostal());
            producator.setStareSocietate(supplier.getStareSocietate());
            producator.setCifraAfaceriNeta(supplier.getCifraAfaceriNeta());
            producator.setNrAngajati(supplier.getNrAngajati());
            producator.setTipActivitate(supplier.getTipActivitate());
        }
        // An empty accompanying document number only asks for confirmation; refusing puts focus
        // back on that field.
        if (facturaRadio.isSelected() && facturaSeriePanel.getText().trim().isEmpty()) {
            int option = Messages.askYesNo(this, "Nu ati introdus seria si numarul facturii insotitoare!\nDoriti sa continuati?",
                    "Atentie");
            if (option != 0) {
                facturaSeriePanel.requestFocus();
                return;
            }
        } else if (avizRadio.isSelected() && avizNrField.getText().trim().isEmpty()) {
            int option = Messages.askYesNo(this, "Nu ati introdus seria si numarul avizului insotitor!\nDoriti sa continuati?",
                    "Atentie");
            if (option != 0) {
                avizNrField.requestFocus();
                return;
            }
        }

        // With a code mode on, products without a code only produce a warning. The list "A, B, "
        // gets "." appended and ", ." replaced, so it reads "A, B.".
        if (allowEmptyCod || alwaysEditableCod) {
            String mes1 = "Urmatorul produs nu are codul setat: ";
            String mes2 = "Urmatoarele produse nu au codurile setate:\n";
            String mes = "";
            int count = 0;
            for (Articol p : articole) {
                if (!p.isServiciu()) {
                    if (p.getCod().equals("")) {
                        mes += p.getDenumire() + ", ";
                        count++;
                    }
                }
            }
            mes += ".";
            mes = mes.replace(", .", ".");
            if (count > 0) {
                Messages.showWarning(this, count == 1
                        ? mes1 + mes
                        : mes2 + mes, "Atentie!");
            }
        }

        Gestiune destinationManagement;
        String facturaNir = "";
        // Free-text document number for the "other document" choice; the invoice branches below
        // may overwrite it.
        if (avizRadio.isSelected()) {
            facturaNir = avizNrField.getText().trim();
        }

        String destinationManagementName = gestiunePanel.getText();
        if (destinationManagementName.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea gestiunii!", "Atentie");
            return;
        }

        if ((destinationManagement = Gestiune.findByDenumire(destinationManagementName)) == null) {
            Messages.showError(this, "Gestiunea nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
            return;
        }
        // A tip 1 warehouse needs the sale-price field on screen unless the service tab is active;
        // otherwise finalize stops without a message.
        if (destinationManagement.getTip() == 1 && !fieldPretCuAdaos.isShowing() && tabbedPane.getSelectedIndex() != 2) {
            return;
        }

        if (serieCombo.getSelectedIndex() == -1) {
            Messages.showError(this, "Va rog sa selectati o serie pentru NIR!", "Atentie");
            return;
        }
        Serie s = (Serie) serieCombo.getSelectedItem();

        String nr = documentSerialNumber.getText();
        if (nr.length() == 0) {
            Messages.showError(this, "Numarul NIR-ului nu este introdus!", "Atentie");
            return;
        }

        if (articole.size() == 0) {
            Messages.showError(this, "Va rog sa introduceti cel putin un produs!", "Atentie");
            return;
        }

        // Reads the precision used for the invoice comparison and the transaction.
        if (decimalsCombo.isVisible()) {
            precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
        }

        // A note made only of services and discounts is refused.
        boolean docIsOnlyComposedOfServices = true;
        for (Articol p : articole) {
            if (!p.isServiciu() && !p.isDiscount()) {
                docIsOnlyComposedOfServices = false;
            }
        }
        if (docIsOnlyComposedOfServices) {
            Messages.showError(this, "Nu puteti adauga doar servicii pe un NIR!", "Eroare");
            return;
        }

        // When the NIR is tied to a purchase invoice (documentId not -1), this NIR's value plus the
        // NIRs already on that invoice (valori[1]) is compared with the invoice total (valori[0]),
        // and the user is only warned.
        if (facturaRadio.isSelected() && documentId != -1) {
            // A note linked to an invoice record stores no free-text invoice number.
            facturaNir = "";
            BigDecimal[] valori = DocumentAchizitie.getValoari(documentId);
            BigDecimal valoareTax1 = valori[0];
            BigDecimal valoare = BigDecimal.ZERO;
            BigDecimal totalTvaNir = BigDecimal.ZERO;
            BigDecimal totalAchizitieNirCur = BigDecimal.ZERO;
            for (Articol p : articole) {
                int TVA = p.getCota_tva();
                // Each line value and its VAT are rounded to precizie decimals before summing.
                // For example, 3 × 10.005 = 30.015 becomes 30.02, and at 19% the VAT of 3.7038
                // becomes 3.70.
                valoare = p.getCantitate().multiply(p.getPretFaraTVA());
                valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                if (!SBStringUtils.isEmpty(cifField.getText())) {
                    totalTvaNir = valoare.multiply(BigDecimal.valueOf(TVA)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    totalTvaNir = valoare.multiply(BigDecimal.valueOf(TVA)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                } else {
                    totalTvaNir = BigDecimal.ZERO;
                }
                totalTvaNir = totalTvaNir.setScale(precizie, RoundingMode.HALF_UP);
                totalAchizitieNirCur = totalAchizitieNirCur.add(valoare.add(totalTvaNir));
            }

            BigDecimal valoareNirCur = totalAchizitieNirCur;
            BigDecimal nirsTotal = valori[1];
            BigDecimal valoareTotNirs = nirsTotal.add(valoareNirCur);
            // Exceeding the invoice total only warns; finalize continues.
            if (valoareTotNirs.compareTo(valoareTax1) > 0) {
                String mesaj = "Valoarea de achizitie a produselor adaugate pe NIR (" + valoareTotNirs.toString() + " Lei) este cu " +
                        valoareTotNirs.subtract(valoareTax1).toString() + " Lei mai mare decat totalul introdus pe factura de la furnizor (" +
                        valoareTax1.toString() + " Lei)!";
                Messages.showWarning(this, mesaj, "Atentie!");
            }
        }

        // An invoice typed by hand, with no record linked, is stored as text.
        if (facturaRadio.isSelected() && documentId == -1) {
            facturaNir = facturaSeriePanel.getText().trim();
        }

        // Marks whether the document number refers to an invoice (F) or another document (A).
        char tipNrFact = Tranzactie.TIP_NRFACT_A;
        if (facturaRadio.isSelected()) {
            tipNrFact = Tranzactie.TIP_NRFACT_F;
        }

        NIR nir = null;

        try {
            // Everything from here to the rollback runs inside one client transaction.
            DBAccess.beginClientTransaction();

            java.sql.Date maxDate = Tranzactie.getMaxDateForTip("NIR");
            String serie1 = ((Serie) serieCombo.getItemAt(serieCombo.getSelectedIndex())).getSerie();
            Serie selSerie = Serie.findBySerieAndTip(serie1, "n");
            int firstNr = selSerie.getPrimulNumar();
            // A date earlier than the newest NIR date asks for confirmation, but only when the
            // number is past the series' first number.
            if (databd.compareTo(maxDate) < 0 && Integer.parseInt(documentSerialNumber.getText()) > firstNr) {
                /* data mai mica decat ultima data inserata in baza de date */
                int option = Messages.askYesNo(this, "Incercati sa emiteti un NIR cu o data anterioara datei cu care a fost emis ultimul NIR.\nDoriti totusi sa continuati?","Atentie");
                if (option != 0) {
                    DBAccess.rollbackClientTransaction();
                    return;
                }
            }

            // Placeholder for the delivering warehouse, since goods arrive from a supplier and not
            // from another warehouse.
            Gestiune spaceManagement = new Gestiune(0, "", "y", -1);

            int spaceId = spaceManagement.getId();
            int destinationSpaceId = destinationManagement.getId();

            // Every line takes the receiving warehouse name.
            for (Articol p : articole) {
                p.setGestiunePrimitoare(destinationManagement.getDenumire());
            }

            // Lines of type baza_nir switch the operation to "Z" and link the transaction to
            // tranzactieStornataId. Only the first line is checked.
            String op = "I";
            if (articole.get(0).getTip_pozitie().equals("baza_nir")) {
                op = "Z";
            }

            int tranzactieReturId = -1;
            if (articole.get(0).getTip_pozitie().equals("baza_nir")) {
                tranzactieReturId = tranzactieStornataId;
            }

            Tranzactie dbtranzactie = new Tranzactie(-1, s.getSerieId(), nr, "NIR", op, databd, 0, producator.getId(), spaceId, destinationSpaceId, "", facturaNir, precizie, 0, tranzactieReturId, delegatField.getText(), autoField.getText(), comisieArea.getText(), mentiuniArea.getText(), acGestionar.getText(), s.getSerie(), tipNrFact, "v");

            Angajat ang = new Angajat(0, "", "", "");
            // Before the first NIR exists, for a tip 1 warehouse, the user learns that a detailed
            // and a compact layout exist.
            if (destinationManagement.getTip() == 1 && Common.getMaxTranzactieId(1, "NIR") == 0) {
                Messages.showSuccess(this, "Pentru NIR-ul de tip magazin aveti atat o varianta detaliata cat si una compacta! \nPuteti schimba intre cele 2 variante la fereastra de vizualizare a NIR-ului in partea de sus.", "NIR magazin");
            }
            nir = new NIR(dbtranzactie, articole, null, s.getSerie(), nr, spaceManagement, destinationManagement, ang, producator, 3, totalGeneral, precizie, facturaRadio.isSelected()
                    ? documentId
                    : -1);
            nir.setArticoleForPrint(articole);
            // The save runs against the open transaction; the reload by series id and number
            // checks that it went through.
            nir.save(dbtranzactie);

            nir = NIR.load(s.getSerieId(), nir.getNumar(), s.getSerie());
            if (nir == null) {
                throw new StocException("Documentul nu a fost introdus!");
            }

            nir.getTotal();

            nir.setArticoleForSave(articole);
            
            // The data written above is undone; only the in-memory object keeps the values filled
            // by save and reload.
            DBAccess.rollbackClientTransaction();

            // Snapshots the form as a draft. The local nir shadows the field: this.nir is the
            // draft holder, and its draftId is copied onto the object sent to preview.
            saveDraft();
            if (this.nir != null) {
                nir.setDraftId(this.nir.getDraftId());
            }
            // Id -1 marks the object as not yet stored for the report.
            nir.setId(-1);

            nir.setArticoleForPrint(articole);
            nir.setFacturaFurnizorIdN(facturaRadio.isSelected()
                    ? documentId
                    : -1);
            // The voucher flag is set only when the box is visible, checked and the note is not a
            // storno.
            if (!isRetur && bcobCheckBox.isVisible() && bcobCheckBox.isSelected()) {
                nir.setGenereazaBCOB(true);
            }
            ReportGenerator r = new ReportGenerator(nir);
            r.setShowNextDocButtonFacturaFurnizor(autoSave);
            r.showDocumentStocPreview();
            // Only a finalized preview closes this dialog; the report's buttons may then open a
            // new NIR or a new supplier invoice.
            if (r.isFinalized()) {
                dispose();
                if (r.isNextDocPressed()) {
                    new JDialogNIR((Window) getParent(), isRetur, false, false).setVisible(true);
                }
                if (r.isNextDocButtonFacturaFurnizorPressed()) {
                    new JDialogFacturaAchizitie(Common.getMainFrame(), true).setVisible(true);
                }
            }
        } catch (StocException stocEx) {
            // On failure the transaction is rolled back, the error shown, and the form saved as a
            // draft so the input is not lost.
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, stocEx.getMessage(), "Eroare finalizare");
            stocEx.printStackTrace();
            if (this.nir != null && nir != null) {
                nir.setDraftId(this.nir.getDraftId());
            }
            saveDraft();
        } catch (SQLException sqlEx) {
            DBAccess.rollbackClientTransaction();
            sqlEx.printStackTrace();
            new JDialogError(this, sqlEx).setVisible(true);
            if (this.nir != null && nir != null) {
                nir.setDraftId(this.nir.getDraftId());
            }
            saveDraft();
        }
    }

	/**
	 * Validates the fields of the shared entry panel, prices the line and appends it to articole,
	 * then refreshes the table and saves a draft. The checks run in order: name, unit, quantity,
	 * price, VAT rate, markup and sale price, duplicates, product existence, code rules,
	 * warehouse, FIFO order, stock for negative quantities, and sale-price changes. Any failure
	 * shows a message and adds nothing.
	 */
	@SuppressWarnings("unchecked")
	private void addArticle(ActionEvent evt) {
		// The tab is read from what is showing: the product autosuggest means existing product,
		// the service autosuggest means service.
		boolean existProd = acProdus.isShowing();
		boolean isServiciu = articolDenumirePanelThree.isShowing();		
		String den = existProd ? acProdus.getText() : productNameField.getText();
		
		if (isServiciu) {
			den = articolDenumirePanelThree.getText();
		}
		den = den.trim();
		if(den.trim().length() == 0) {
			Messages.showError(this, "Introduceti denumirea articolului!", "Atentie");
			acProdus.requestFocus();
			return;
		}
		String um = umField.getText();
		if(um.trim().length() == 0) {
			Messages.showError(this, "Introduceti unitatea de masura a articolului!", "Atentie");
			umField.requestFocus();
			return;
		}
		
		String cod = barcodeField.getText().trim();

		if(cantitateField.getText().trim().length() == 0) {
			Messages.showError(this, "Introduceti cantitatea!", "Atentie");
			cantitateField.requestFocus();
			return;
		}
		if(priceField.getText().length() == 0) {
			Messages.showError(this, "Introduceti pretul articolului!", "Atentie");
			priceField.requestFocus();
			return;
		}
		
		// Relies on the gestiune field being set, as the constructor ensures.
		boolean depozitMode = gestiune.getTip()==2;
		
		BigDecimal pretCuAdaos = BigDecimal.ZERO;
		
		// A VAT payer must pick a rate whenever the rate combo is visible.
		if((Common.isPlatitorTva() && vatRateCombo.isVisible()) && vatRateCombo.getSelectedIndex() < 0) {
			Messages.showError(this, "Trebuie sa selectati cota articolului!", "Atentie");
			vatRateCombo.requestFocus();
			return;
		}
		// Products received into a non-depozit warehouse need a markup and a parseable sale price.
		if(!depozitMode && !isServiciu) {
			if(adaosProcentField.getText().length() == 0) {
				Messages.showError(this, "Introduceti adaosul articolului!", "Atentie");
				adaosProcentField.requestFocus();
				return;
			}
			if(fieldPretCuAdaos.getText().length() == 0) {
				Messages.showError(this, "Introduceti pretul de vanzare al articolului!", "Atentie");
				fieldPretCuAdaos.requestFocus();
				return;
			}
			try {
				pretCuAdaos = new BigDecimal(fieldPretCuAdaos.getText());
			} catch(NumberFormatException nfe) {
				Messages.showError(this, "Introduceti pretul de vanzare al articolului!", "Atentie");
				fieldPretCuAdaos.requestFocus();
				return;
			}
		}
		// stop if the document already holds storno lines
		boolean doarServicii = articole.stream().anyMatch(a -> a.getStorno_id() > 0);
		// A document that already holds storno lines accepts no new line.
		if (doarServicii) 
			return;
		if(decimalsCombo.isVisible()) {	
			try {
				// precizie is the decimal scale for every amount below; a non-numeric
				// selection keeps the previous scale instead of failing.
				precizie = Integer.parseInt(decimalsCombo.getSelectedItem().toString());
			} catch(NumberFormatException nfe) {
			}
		}
		BigDecimal cantitate = BigDecimal.ZERO;
		try {
			// Commas are turned into dots because BigDecimal only parses a dot as the decimal
			// separator, so "2,5" becomes 2.5; the value is then rounded HALF_UP to precizie
			// decimals.
			cantitate = new BigDecimal(cantitateField.getText().replaceAll(",", "."));
			cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
		}catch(NumberFormatException nfe) {
			Messages.showError(this, "Introduceti un numar valid pentru cantitate!","Atentie");
			return;
		}
		// Same comma-to-dot handling and HALF_UP rounding as the quantity; "10,005" becomes 10.01
		// at 2 decimals.
		BigDecimal pret = BigDecimal.ZERO;
		try {
			pret = new BigDecimal(priceField.getText().replaceAll(",", "."));
			pret = pret.setScale(precizie, RoundingMode.HALF_UP);
		}catch(NumberFormatException nfe) {
			Messages.showError(this, "Introduceti un numar valid pentru pret!","Atentie");
			return;
		}
		
		// A negative price is refused except for services and for the warehouse with id 1.
		if(pret.compareTo(BigDecimal.ZERO)<0 && gestiune != null && gestiune.getId() != 1 && !isServiciu) {
			Messages.showError(this, "Pretul nu poate fi negativ!", "Atentie");
			priceField.requestFocusInWindow();
			return;
		}
		
		
		BigDecimal valoare = BigDecimal.valueOf(0,2);
		BigDecimal valoareTva = BigDecimal.valueOf(0,2);
		char insert = 'n';
		
		// Id of a product with this name and an empty code, used to store a newly typed code on
		// it.
		int articolIdFaraCod = Articol.findIdByDenumire(den, "");
		
		// The chosen existing product had no code and one has been typed. After confirmation the
		// code is written to the product row and to its past transaction lines, unless another
		// product already has that code.
		if((allowEmptyCod || alwaysEditableCod) && codeWasEmpty && articolPanel.isShowing() && !cod.isEmpty() && !isServiciu && articolIdFaraCod > 0) {
			if (Messages.askYesNo(this, "Ati introdus un cod pentru un produs care nu avea cod inainte.\n" +
					"Daca veti continua, se va pastra pentru acest produs codul ales acum.\n" +
					"Modificarile vor fi facute retroactiv! Doriti sa continuati?", "Atentie")!=JOptionPane.OK_OPTION) {
				barcodeField.setText("");
				return;
			} else {
				if(!cod.isEmpty()) {
					if(Common.hasArticolWithCod(barcodeField.getText())) {
						Messages.showError(this, "Exista deja un produs cu acest cod. Va rugam introduceti un alt cod.", "Atentie");
						barcodeField.requestFocus();
						return;
					}
				}	
				
				try {
					String queryCod = "UPDATE articole SET cod = " + Common.quoteSql(cod) + " WHERE articol_id = " + articolIdFaraCod + " AND deleted != 'y'";
					DBAccess.fetchUidWithParams("update tranzactii_detalii set articol_cod=? where articol_id=?", new Object[] {cod, articolIdFaraCod});
					DBAccess.fetchUid(queryCod);
					
				} catch (SQLException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// With no code mode the product is matched by name alone; otherwise by name and code.
		int articolId = Articol.findIdByDenumire(den, !allowEmptyCod && !alwaysEditableCod ? null : cod);

		// articolul nu poate fi adaugat de 2 ori. 
		for(final Articol item : articole) {
			if(item.getArticol_id() == articolId && articolId>0) {
				Messages.showError(this, "Nu puteti adauga acelasi produs de doua ori!", "Eroare");
				return;
			}
		}

		// Existing-product tab: an unknown product is an error. New-product tab: code checks
		// follow, and the line is marked 'y' for a product that has no row yet.
		if (articolId<1 && !isServiciu) {
			if (articolId < 1 && existProd) {
				Messages.showError(this, "Acest produs/serviciu nu exista in nomenclator. Adaugati din panoul alaturat 'Produs nou'.", "Eroare");
				return;
			}
			if (articolId < 1 && !existProd) {

				// For a new product the code may be left empty after confirmation, but it must not
				// belong to another product.
				if(barcodeField.isVisible()) {
					if(cod.isEmpty()){
						String message = "";
						if(allowEmptyCod) {
							message = "Ati ales sa folositi coduri pentru produse, iar pentru produsul ales nu ati completat codul.\n" +
									"Daca veti continua, nu se va pune cod pentru acest produs.\n" +
									"Doriti sa continuati?";
						} else {
							message = "Ati ales sa folositi coduri de bare pentru produse, iar pentru produsul ales nu ati completat codul.\n" +
									"Daca veti continua, nu se va pune cod de bare pentru acest produs.\n" +
									"Doriti sa continuati?";
						}
						if (Messages.askYesNo(this, message, "Atentie")!=JOptionPane.OK_OPTION) {
							barcodeField.setText("");	
							return;
						}
					}
					if(!cod.isEmpty()) {
						if(Common.hasArticolWithCod(cod)) {
							String message = "Exista deja un produs cu acest cod. Va rugam introduceti un alt cod produs.";
							if(alwaysEditableCod)
								message = "Exista deja un produs cu acest cod de bare. Va rugam introduceti un alt cod de bare.";
							Messages.showError(this, message, "Atentie");				
							barcodeField.requestFocus();
							return;
						}
					}
				}
				insert = 'y';	
			}
		} else {
			// A known product with the code field visible: an empty code needs confirmation, and a
			// product already stored as a service is refused.
			if(!isServiciu && barcodeField.isVisible()) {
				if(cod.isEmpty() && Messages.askYesNo(this, "" +
						"Ati ales sa folositi coduri pentru produse, iar pentru produsul ales nu ati completat codul.\n" +
						"Daca veti continua, nu se va pune cod pentru acest produs.\n" +
						"Doriti sa continuati?", "Atentie")!=JOptionPane.OK_OPTION) {
					barcodeField.requestFocus();
					return;
				}
				
				if(((Integer) DBAccess.queryWithHandler("select articol_id from articole where articol_id=? and is_serviciu=1", new Object[] { articolId }, new OneIntegerResultSetHandler())).intValue() > 0) {
					Messages.showError(this, "Acest articol exista deja adaugat ca serviciu!", "Atentie");
					return;
				}				
			}
		}
		
		// Warns, without stopping, when invoices hold this product not yet taken out of stock.
		if(!isServiciu && articolId > 0) {
			int facturaId = Common.findFacturaIdForArticle(articolId);
			if (facturaId > 0) {
				Messages.showWarning(this, 
						"Exista facturi care contin acest articol nedescarcat din gestiune." +
								"\nPuteti sa-l descarcati dupa finalizarea acestui NIR editand factura (din meniu Operatiuni/Modificare documente) " +
								"\nbifand \"Descarca gestiunea la finalizare\"!", 
						"Atentie");
			}
		}
		
		String denGest = gestiunePanel.getText();
		if(denGest.length() == 0){
			Messages.showError(this, "Va rog sa introduceti denumirea gestiunii!", "Atentie");
			return;
		}
		// This local warehouse, looked up from the typed name, shadows the field for the rest of
		// the method; the price-change block below still reads the field.
		Gestiune gestiune;
		if ((gestiune = Gestiune.findByDenumire(denGest)) == null) {
			Messages.showError(this, "Gestiunea nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
			return;
		}

		// A product cannot share its name with an existing service.
		Articol artDb = Articol.get(Articol.findIdByDenumire(den, cod.isEmpty() ? null : cod));
		if (artDb != null && artDb.isServiciu() && !isServiciu) {
			Messages.showError(this, "Acest articol exista deja ca serviciu. Nu poate fi adaugat si "
					+ "ca produs cu aceeasi denumire.", "Eroare");
			return;
		}
		// Sales of this product after the chosen date in this warehouse could break FIFO order;
		// the user decides.
		if (Common.hasSalesAfterDate(articolId, gestiune.getId(), datePicker.getDate())) {
			if (Messages.askYesNo(this, "Acest articol ar putea strica ordinea FIFO a gestiunii.\n" +
					"Doriti sa continuati?", "Atentie")!=JOptionPane.OK_OPTION)
				return;			
		}

		try {
			// A negative quantity must be covered by stock. For example -5 with 3 in stock is
			// refused, and the field is set to -3.
			if (cantitate.compareTo(BigDecimal.ZERO)==-1) {
				BigDecimal cantitateStoc = StocArticol.sumCantitate(gestiune.getId(), articolId);
				cantitateStoc = cantitateStoc.setScale(precizie, RoundingMode.HALF_UP);
				if(cantitateStoc.compareTo(cantitate.multiply(BigDecimal.valueOf(-1)))==-1) {
					Messages.showError(this, "Cantitatea de pe stoc este mai mica decat cantitatea introdusa!", "Atentie");
					cantitateField.setText(cantitateStoc.multiply(BigDecimal.valueOf(-1)).toString());
					return;
				}
			}	
		} catch (SQLException e1) {
			new JDialogError(null, e1).setVisible(true);
			return;
		}
		
		ModificarePret modificarePret = null;
        // For an existing product in a tip 1 warehouse, a sale price different from the stored one
        // needs confirmation when stock is positive. It then records a price change whose percent
        // is new price × 100 / old price - 100: old 10.00 and new 12.00 give 20.00.
        if(gestiune.getTip()==1 && existProd && !isServiciu) {
        	try{
        		BigDecimal pretCuAdaosInit = Common.getPretArticolInGestiune(articolId+"", this.gestiune.getDenumire());
	        	if(pretCuAdaosInit!=null) {
	        		if(pretCuAdaos.compareTo(pretCuAdaosInit) != 0) {
	        			if(StocArticol.sumCantitate(this.gestiune.getId(), articolId).compareTo(BigDecimal.ZERO)>0) {
	        				if(Messages.askYesNo(this, 
	    							"Ati modificat pretul de vanzare al produsului "+den+"."+
	    							"\nAceasta modificare trebuie insotita de un proces verbal de modificare pret."+
	    							"\nDoriti sa continuati?", "Atentie")==JOptionPane.OK_OPTION) {
	        					BigDecimal proc = pretCuAdaosInit.compareTo(BigDecimal.ZERO)!=0 ? pretCuAdaos.multiply(BigDecimal.valueOf(100)).divide(pretCuAdaosInit, MathContext.DECIMAL32) : BigDecimal.ZERO;
	        					proc = proc.setScale(precizie, RoundingMode.HALF_UP); 
	        					proc = proc.subtract(BigDecimal.valueOf(100));
	        					int tvaIdArt = Articol.getTvaId(articolId);
	        					modificarePret = new ModificarePret(articolId, cantitate, proc, pretCuAdaosInit, pretCuAdaos, -1, tvaIdArt, tvaIdArt);
	        				}
	        				else
	        					return;
	        			}
	        		}
	        	}
	        		
        	} catch(SQLException sqle) {
        		sqle.printStackTrace();
        	}
        }
		
        Articol articol = null;
        char cuTva = 'n';
        int stornoId = -1;
        int procent = 0;
		
		// articolul
		if(isPlatitorTVA()) {
			// VAT payer: the line value is quantity × net price at precizie and VAT is added on
			// top; for example 4 × 2.50 = 10.00 with 19% gives VAT 1.90.
			CotaTva cota = (CotaTva)vatRateCombo.getItemAt(vatRateCombo.getSelectedIndex());
			int tvaId = cota.getTvaId();
			procent = cota.getProcent();
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
			valoareTva = valoare.multiply(BigDecimal.valueOf(procent)).
					divide(BigDecimal.valueOf(100), new MathContext(20,RoundingMode.HALF_UP));
			valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
			
			// Services in a non-depozit warehouse are stored with zero value and VAT.
			if(isServiciu && !depozitMode) {
				valoareTva = BigDecimal.ZERO;
				valoare = BigDecimal.ZERO;
			}
			
			articol = new Articol(den, 
					um, 
					"", 
					"", 
					codLimba, 
					moneda, 
					cuTva, 
					tvaId, 
					stornoId, 
					pret, 
					cantitate, 
					valoare, 
					valoareTva, 
					insert, "articol", -1, pret);
			
			// The code is stored on the line only when a code mode is on.
			if(allowEmptyCod || alwaysEditableCod) {
				articol.setCod(cod);
			}		
			// Services keep their rate percent on the line.
			if(isServiciu) {
				articol.setCota_tva(procent);
			}
		} else {
			valoare = cantitate.multiply(pret);
			valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
			if(isServiciu && !depozitMode) {
				valoareTva = BigDecimal.ZERO;
				valoare = BigDecimal.ZERO;
			}
			articol = new Articol(den, 
					um, 
					"", 
					"", 
					codLimba, 
					moneda, 
					'n', 
					0, 
					stornoId, 
					pret, 
					cantitate, 
					valoare, 
					BigDecimal.valueOf(0), 
					insert, "articol", -1, pret);
			
			if(allowEmptyCod || alwaysEditableCod) {
				articol.setCod(cod);
			}
			System.err.println("pret fara tva = " + pret);
		}
		// Links the line to the product row; a new product keeps the id below 1 found above.
		articol.setArticol_id(articolId);
		articol.setModificarePret(modificarePret);
		// The document quantity is rounded to precizie like the others; an unparseable value stops
		// the add.
		try {
			articol.setCantitateConfDoc(new BigDecimal(cantitateDocField.getText()).setScale(precizie, RoundingMode.HALF_UP));
		} catch(NumberFormatException nfe) {
			Messages.showError(this, "Introduceti o valoare valida ca si cantitate conform documente!", "Atentie");
			return;
		}
		
		// Products in a non-depozit warehouse are valued at the sale price: value = sale price ×
		// quantity, and VAT is extracted as price × rate / (100 + rate). For example 14.88 at 19%
		// gives 2.38 per unit; for 2 units the VAT is 4.76 and the value 29.76.
		if(!isServiciu && !depozitMode) {
			try {
				articol.setAdaosProcent(new BigDecimal(adaosProcentField.getText()).setScale(precizie, RoundingMode.HALF_UP));
			} catch(NumberFormatException nfe) {
				Messages.showError(this, "Introduceti o valoare valida ca si adaos procent!", "Atentie");
				return;
			}
			try {
				articol.setPretCuAdaos(new BigDecimal(fieldPretCuAdaos.getText()).setScale(precizie, RoundingMode.HALF_UP));
			} catch(NumberFormatException nfe) {
				Messages.showError(this, "Introduceti o valoare valida ca si pret cu adaos!", "Atentie");
				return;
			}
			valoare = articol.getPretCuAdaos().multiply(articol.getCantitate(), new MathContext(10,RoundingMode.HALF_UP));
			valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
			valoareTva = articol.getPretCuAdaos().multiply(BigDecimal.valueOf(procent)).
					divide(BigDecimal.valueOf(100).add(BigDecimal.valueOf(procent)),new MathContext(10,RoundingMode.HALF_UP));
			valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
			valoareTva = valoareTva.multiply(articol.getCantitate(), MathContext.DECIMAL32);
			valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);
			articol.setValoareTva(valoareTva);
			articol.setValoare(valoare);
			articol.setCota_tva(procent);
		}
		articol.setIsServiciu(isServiciu);
		// The table model reads articole directly, so the refresh shows the new line at once; the
		// draft is then saved with it.
		articole.add(articol);
		ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
		atm.refreshData();
		saveDraft();
		// Every entry field is cleared for the next line.
		acProdus.setText("");
		umField.setText("");
		cantitateField.setText("");
		cantitateDocField.setText("");
		adaosUnitarField.setText("");
		fieldPretCuAdaos.setText("");
		tvaUnitarField.setText("");
		adaosProcentField.setText("");
		priceField.setText("");
		barcodeField.setText("");
		productNameField.setText("");	
		articolDenumirePanelThree.setText("");
		
		// Totals are updated here by adding this line only, while edits, removals and discounts
		// rebuild them through updateTotals.
		if(isPlatitorTVA()) {
			totalFaraTva = totalFaraTva.add(valoare.subtract(valoareTva));
			totalVat = totalVat.add(valoareTva);
			totalGeneral = totalGeneral.add(valoare);
			fieldTotalValoare.setText(totalGeneral.toPlainString());
			baseTotalField.setText(totalFaraTva.toPlainString());
			totalVatField.setText(totalVat.toPlainString());
		} else {
			// Non-payers keep only the general total.
			totalGeneral = totalGeneral.add(valoare);
			System.err.println("totalGeneral = " + totalGeneral);
			fieldTotalValoare.setText(totalGeneral.toString());
		}

		acProdus.requestFocus();
		// Enabled now that at least one line exists.
		applyDiscountButton.setEnabled(true);
		
		if(getContentPane() instanceof JScrollPane) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
				}
			});
		}
		setResultsVisible(!articole.isEmpty());
		acProdus.getSbTextField().requestFocus();
		if(articolNouPanel.isShowing())
			productNameField.requestFocus();
		// In barcode mode, while cod_bare_mode_nir is "true", focus returns to the code field for
		// the next scan.
		if(alwaysEditableCod) {
			Config config = new Config();
			boolean modCB = Boolean.valueOf(config.getValue("cod_bare_mode_nir"));
			if(modCB) {
				barcodeField.requestFocus();
			}
		}
		// Fresh stashes keep the next tab switch from bringing back the values of the line just
		// added.
		articleTemplate = new Articol();
		articleTemplateCopy = new Articol();		
	}

	/**
	 * Adds the date picker and loads the series and VAT rate lists. It builds the table model and
	 * wires live price recalculation and bank-name lookup. It must run after initComponents and
	 * after gestiune is set, as the table model reads the warehouse tip.
	 */
	private void initForm() throws Exception {
		datePanel.add(datePicker);
		
		// verific in db limbile cu care lucrez
		Common.getLimbi();
		// With no products in the database only the new-product tab can be used.
		if(Common.getNumberOfArticles() <= 0) {
			tabbedPane.setEnabledAt(0, false);
			tabbedPane.setSelectedIndex(1);
		}
		
		// load data in combo boxes
        Serie serii[] = Common.getSeries('n');
        // The first series is selected after the model is set, so its next number fills the number
        // field.
        serieCombo.setModel(new DefaultComboBoxModel(serii));
        if(serieCombo.getItemCount() > 0) {
        	int index = serieCombo.getSelectedIndex();
			int serie_id = serii[index].getSerieId();
			String no = Common.getNrFactura(serie_id);
			documentSerialNumber.setText(no);
        } else {
        	documentSerialNumber.setText("");
        }
        
        // VAT payers get the rate list and the without-VAT and VAT totals; for non-payers those
        // components are removed from their panels entirely.
        if(isPlatitorTVA()){
			CotaTva cote[] = Common.getCoteTva();
			vatRateCombo.setModel(new DefaultComboBoxModel(cote));
	        fieldTotalValoare.setText("0.00");
	        fieldTotalValoare.setHorizontalAlignment(JTextField.RIGHT);
	        baseTotalField.setText("0.00");
	        baseTotalField.setHorizontalAlignment(JTextField.RIGHT);
	        totalVatField.setText("0.00");
	        totalVatField.setHorizontalAlignment(JTextField.RIGHT);
        } else {
        	itemPanel.remove(vatRateCombo);
        	itemPanel.remove(vatRateLabel);
        	panelTotaluri.remove(baseTotalField);
        	panelTotaluri.remove(totalVatField);
        	panelTotaluri.remove(baseTotalLabel);
        	panelTotaluri.remove(totalVatLabel);
	        fieldTotalValoare.setText("0.00");
	        fieldTotalValoare.setHorizontalAlignment(JTextField.RIGHT);
	        itemPanel.remove(labelF);
	        itemPanel.remove(tvaUnitarField);	        
        }
        // Any newly selected rate recalculates the sale price fields; a null source leaves the
        // recalculation to choose which direction to compute.
        vatRateCombo.addItemListener(new ItemListener() {
        	@Override
        	public void itemStateChanged(ItemEvent e) {
        		if(e.getStateChange() == ItemEvent.SELECTED) {
        			recalculatePrices(null);
        		}
        	}
        });
        
        // Widens the rate popup to 120 pixels.
        SBComboBoxUtils.setPopupWidth(vatRateCombo, 120);
        
        // articles table
        articlesTable.setModel(new ArticoleTableModel());
        // The last column holds the edit and delete buttons over articole.
        new EditDeleteNirButtonCell((SBJTable)articlesTable, articlesTable.getColumnCount() - 1, articole);
        
        // keyTyped fires before the typed character reaches the field, so the recalculation is
        // deferred with invokeLater to read the updated text. It only runs for tip 1 warehouses.
        KeyListener kl = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						if(gestiune!=null && gestiune.getTip()==1)
							recalculatePrices(e.getSource());
					}
				});
			}        	
        };
        adaosProcentField.addKeyListener(kl);
        fieldPretCuAdaos.addKeyListener(kl);
        priceField.addKeyListener(kl);
       
		// iban: se cauta banca dupa cod_banca si se preia denumirea bancii
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						lookupBankName(e.getSource());						
					}
				});
			}
		};
		// Typing in either the IBAN or the bank field triggers the lookup, but lookupBankName acts
		// only for the IBAN field.
		ibanField.addKeyListener(keyListener);
		bancaField.addKeyListener(keyListener);

	}

	/**
	 * Fills the bank name from the bank code inside the IBAN. Spaces are removed and letters
	 * upper-cased, and characters 5 to 8 give the code; for example "RO12ABCD0000..." gives
	 * "ABCD". A code that matches no row, or a query that fails, empties the bank field.
	 */
	public void lookupBankName(Object source) {
		String iban = ibanField.getText().replace(" ","");
		iban = iban.toUpperCase();
		if(source == ibanField && iban.length() > 7) {
			String banca = "";
			String swift = "";
			iban = iban.substring(4, 8);
			String query = "SELECT * FROM banci where cod = ?";
			try {
				ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] { iban });
				if (rs.next()) {
					banca = rs.getString("denumire");
					swift = rs.getString("swift");
				}
				rs.close();	
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			bancaField.setText(banca);
		}
	}

	/**
	 * Keeps purchase price, markup percent, unit markup, unit VAT and sale price consistent. A
	 * source of the markup field computes the sale price; a source of the sale-price field
	 * computes the markup. For any other source the method picks a direction from what is filled
	 * and calls itself with that field as source. The field that triggered the call keeps the text
	 * the user typed.
	 */
	private void recalculatePrices(Object source)
	{
		// An unreadable precision keeps the previous value.
		if(decimalsCombo.isVisible())
			try{
				precizie=Integer.parseInt(decimalsCombo.getSelectedItem().toString());
			} catch(NumberFormatException ex) {};
		
		MathContext mc = new MathContext(10, RoundingMode.HALF_UP);
		
		// Null when no rate is selected; Common.getProcentCota returns the percent for the rate
		// id.
		BigDecimal cota = (vatRateCombo.getSelectedIndex()<0 ? null : Common.getProcentCota(((CotaTva)vatRateCombo.getSelectedItem()).getTvaId())); // e.g. 19.00
		BigDecimal pret=null;
		// Each parse failure leaves its value null, and null values decide which branch can run.
		try {
			pret=new BigDecimal(priceField.getText());
		} catch(Exception ex) {}
		
		BigDecimal adaosProcent=null;
		try {
			adaosProcent=new BigDecimal(adaosProcentField.getText());
		} catch(Exception ex) {}
			
		BigDecimal adaosUnitar=null;
		BigDecimal tvaUnitar=null;
		BigDecimal pretCuAdaos=null;
		try {
			pretCuAdaos=new BigDecimal(fieldPretCuAdaos.getText());
		} catch(Exception ex) {}
			
		if(source==adaosProcentField)
		{
			// VAT payer: purchase price plus markup, then VAT on that sum.
			if(adaosProcent!=null && pret!=null && cota!=null && Common.isPlatitorTva())// retail price
			{
				adaosProcent=adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
				// Markup is a percentage of the purchase price, rounded to precizie decimals.
				// Example: price 10.00, 25% gives 2.50, then VAT 19% on 12.50 adds 2.38 for a sale
				// price of 14.88.
				adaosUnitar=pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc); //adaos
				adaosUnitar=adaosUnitar.setScale(precizie, RoundingMode.HALF_UP);
				
				pretCuAdaos=pret.add(adaosUnitar); // pret cu adaos
				
				tvaUnitar=pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100), mc); //valoare tva
				tvaUnitar=tvaUnitar.setScale(precizie, RoundingMode.HALF_UP);
				
				pretCuAdaos=pretCuAdaos.add(tvaUnitar); //pret cu adaos inclusa tva
			}
			else if(adaosProcent!=null && pret!=null && Common.isPlatitorTva()==false)// retail price
			{
				adaosProcent=adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
				adaosUnitar=pret.multiply(adaosProcent).divide(BigDecimal.valueOf(100), mc); //adaos
				adaosUnitar=adaosUnitar.setScale(precizie, RoundingMode.HALF_UP);
				
				pretCuAdaos=pret.add(adaosUnitar); // pret cu adaos
			}
		}
		else if(source==fieldPretCuAdaos)
		{
			// Reverse direction for a payer: VAT is extracted from the sale price, then the markup
			// is what remains above the purchase price. For example 14.88 at 19% gives VAT 2.38,
			// unit markup 14.88 - 2.38 - 10.00 = 2.50, and 25.00%.
			if(pretCuAdaos!=null && pret!=null && cota!=null && Common.isPlatitorTva()) // adaos % 
			{
				pretCuAdaos.setScale(precizie, RoundingMode.HALF_UP);
				
				tvaUnitar=pretCuAdaos.multiply(cota).divide(BigDecimal.valueOf(100).add(cota), mc); // tva
				tvaUnitar=tvaUnitar.setScale(precizie, RoundingMode.HALF_UP);
				
				adaosUnitar=pretCuAdaos.subtract(tvaUnitar).subtract(pret); // adaos unitar
				// A zero purchase price gives a 0% markup instead of dividing by zero.
				if(pret.compareTo(BigDecimal.ZERO)!=0)
				{
					adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc); // adaos %
					adaosProcent=adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
				}
				else
					adaosProcent=BigDecimal.ZERO;
			}
			else if(pretCuAdaos!=null && pret!=null && Common.isPlatitorTva()==false) // adaos % 
			{
				pretCuAdaos.setScale(precizie, RoundingMode.HALF_UP);

				// Non-payer reverse: the markup is sale price minus purchase price; for example
				// 12.50 - 10.00 = 2.50, which is 25.00%.
				adaosUnitar=pretCuAdaos.subtract(pret); // adaos unitar
				if(pret.compareTo(BigDecimal.ZERO)!=0)
				{
					adaosProcent=adaosUnitar.multiply(BigDecimal.valueOf(100)).divide(pret, mc); // adaos %
					adaosProcent=adaosProcent.setScale(precizie, RoundingMode.HALF_UP);
				}
				else
					adaosProcent=BigDecimal.ZERO;
			}
		}
		
		// A negative markup clears the markup fields and the VAT, so a sale price below cost shows
		// empty derived fields.
		if(adaosUnitar!=null && adaosUnitar.compareTo(BigDecimal.ZERO)<0)
		{
			adaosUnitar=null;
			tvaUnitar=null;
			adaosProcent=null;
		}
		
		if(Common.isPlatitorTva())
		{
			// A VAT payer with no rate selected cannot price anything, so all derived values are
			// cleared.
			if(cota==null)
			{
				pretCuAdaos=null;
				adaosProcent=null;

				tvaUnitar=null;
				adaosUnitar=null;
			}
			
			// A derived value is missing while the inputs for one direction exist, so the method
			// calls itself with that field as source. The check excludes the field the current
			// call came from, so the call never repeats its own source directly.
			if(pret!=null && cota!=null && pretCuAdaos!=null && (tvaUnitar==null || adaosUnitar==null) && source!=fieldPretCuAdaos)
			{
				recalculatePrices(fieldPretCuAdaos);
				return;
			}
			else if(pret!=null && cota!=null && adaosProcent!=null && (tvaUnitar==null || adaosUnitar==null) && source!=adaosProcentField)
			{
				recalculatePrices(adaosProcentField);
				return;
			}
		}
		else
		{
			// Same choice for non-payers, based only on whether the unit markup was computed.
			if(pret!=null && pretCuAdaos!=null && adaosUnitar==null && source!=fieldPretCuAdaos)
			{
				recalculatePrices(fieldPretCuAdaos);
				return;
			}
			else if(pret!=null && adaosProcent!=null && adaosUnitar==null && source!=adaosProcentField)
			{
				recalculatePrices(adaosProcentField);
				return;
			}
		}
			
		// the field that triggered the recalculation keeps the text typed by the user
		if(source!=adaosProcentField)
			adaosProcentField.setText(adaosProcent==null ? "" : adaosProcent.toPlainString());
		// Unit markup and unit VAT are always rewritten, as the user cannot type in them.
		adaosUnitarField.setText(adaosUnitar==null ? "" : adaosUnitar.toPlainString());
		tvaUnitarField.setText(tvaUnitar==null ? "" : tvaUnitar.toPlainString());
		if(source!=fieldPretCuAdaos)
			fieldPretCuAdaos.setText(pretCuAdaos==null ? "" : pretCuAdaos.toPlainString());
	
	}

	/**
	 * Returns the live list, so callers that change it change the dialog's lines.
	 */
	public ArrayList<Articol> getArticole() {
		return articole;
	}

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Selects the current company before the dialog reads its settings and data.
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogNIR(null, false, false, false).setVisible(true);
			}
		});
	}

	/**
	 * Moves furnizorPanel into the supplier tab at selectedIndex, unless it is already there. Each
	 * real move swaps the grid cells of the name and CIF fields and of their labels, so the
	 * new-supplier tab shows CIF first and switching back restores the order.
	 */
	private void setFurnizorMode(int selectedIndex)
	{
		// Index 1 is the new-supplier tab.
		boolean furnizorNou=(selectedIndex==1);
		GridBagConstraints gbc1;
		GridBagConstraints gbc2;
		
		switch(selectedIndex)
		{
			case 0: // old supplier
			{
				// Already in the existing tab, so nothing is swapped again.
				if(furnizorPanel.getParent()==documentTabPanel)
					return;
				documentTabPanel.add(furnizorPanel);
				btnFurnizorNou.setVisible(false);
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(denumireFurnizorNouField);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(cifField);
				((GridBagLayout)editPanel.getLayout()).setConstraints(cifField,gbc1);
				((GridBagLayout)editPanel.getLayout()).setConstraints(denumireFurnizorNouField,gbc2);
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(supplierNameLabel);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(fiscalCodeLabel);
				((GridBagLayout)editPanel.getLayout()).setConstraints(fiscalCodeLabel,gbc1);
				((GridBagLayout)editPanel.getLayout()).setConstraints(supplierNameLabel,gbc2);
				// The detail fields stay locked until furnizor holds a supplier with both a name
				// and a CIF.
				if(furnizor==null || furnizor.getDenumire().isEmpty() || furnizor.getCif().isEmpty()) {
					cifField.setEditable(false);
					regComField.setEditable(false);
					codFurnizorField.setEditable(false);
					localitateField.setEditable(false);
					judetField.setEnabled(false);
					adresaArea.setEditable(false);
					taraField.setEditable(false);
					ibanField.setEditable(false);
					emailField.setEditable(false);
					bancaField.setEditable(false);
					persContactField.setEditable(false);
					telefonField.setEditable(false);			
				}
				break;
			}
			case 1: // new supplier
			{
				// Already in the new tab, so nothing is swapped again.
				if(furnizorPanel.getParent()==furnizorNouPanel)
					return;
				// The fetch button waits until a CIF is typed or focused non-empty.
				btnFurnizorNou.setEnabled(false);
				furnizorNouPanel.add(furnizorPanel);
				btnFurnizorNou.setVisible(true);
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(denumireFurnizorNouField);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(cifField);
				((GridBagLayout)editPanel.getLayout()).setConstraints(cifField,gbc1);
				((GridBagLayout)editPanel.getLayout()).setConstraints(denumireFurnizorNouField,gbc2);
				gbc1=((GridBagLayout)editPanel.getLayout()).getConstraints(supplierNameLabel);
				gbc2=((GridBagLayout)editPanel.getLayout()).getConstraints(fiscalCodeLabel);
				((GridBagLayout)editPanel.getLayout()).setConstraints(fiscalCodeLabel,gbc1);
		        ((GridBagLayout)editPanel.getLayout()).setConstraints(supplierNameLabel,gbc2);
		        editPanel.revalidate();
				// Every detail field is editable while a new supplier is being typed.
				cifField.setEditable(furnizorNou);
				regComField.setEditable(furnizorNou);
				codFurnizorField.setEditable(furnizorNou);
				localitateField.setEditable(furnizorNou);
				judetField.setEnabled(furnizorNou);
				adresaArea.setEditable(furnizorNou);
				taraField.setEditable(furnizorNou);
				ibanField.setEditable(furnizorNou);
				emailField.setEditable(furnizorNou);
				bancaField.setEditable(furnizorNou);
				persContactField.setEditable(furnizorNou);
				telefonField.setEditable(furnizorNou);			
			}
		}
		// Exactly one name control shows: the autosuggest for an existing supplier, the text field
		// for a new one.
		acFurnizor.setVisible(!furnizorNou);
		denumireFurnizorNouField.setVisible(furnizorNou);
	}

	/**
	 * Opens the line editor on the line at index, which changes it in place, then rebuilds the
	 * totals and the table. The line first receives the receiving warehouse name from the field.
	 */
	public void editArticol(int index){
		ArticoleTableModel atm=(ArticoleTableModel)articlesTable.getModel();
		Articol art = articole.get(index);
		String denGestiune = gestiunePanel.getText();
		art.setGestiunePrimitoare(denGestiune);
		JDialogEditareArticolNir dialog = new JDialogEditareArticolNir(this,art,precizie,false);
		dialog.setVisible(true);
		updateTotals();
		atm.refreshData();
		setResultsVisible(!articole.isEmpty());
	}

	/**
	 * Removes the selected row, relying on row i of the table being articole.get(i), since the
	 * model reads the list in order. Without a selection nothing happens.
	 */
	public void removeArticol()
	{
		ArticoleTableModel atm=(ArticoleTableModel)articlesTable.getModel();	

		if(articlesTable.getSelectedRow()==-1)
			return;

		articole.remove(articlesTable.getSelectedRow());
		if(articole.isEmpty())
		{
			// The discount button is disabled again when no line is left.
			applyDiscountButton.setEnabled(false);
		}
		atm.refreshData();
		updateTotals();
		setResultsVisible(!articole.isEmpty());
	}

	/**
	 * Switches between the empty placeholder and the totals panel. With drafts active, the draft
	 * button shows only when lines exist outside storno mode; chkDraft is hidden in both branches.
	 */
	public void setResultsVisible(boolean areResults)
	{
		if(areResults)
		{
			noResultsPanel.setVisible(false);
			headerPanel.revalidate();
			panelTotaluri.setVisible(true);	
		}
		else
		{
			noResultsPanel.setPreferredSize(new Dimension(10, 55));
			noResultsPanel.setVisible(true);
			headerPanel.repaint();
			headerPanel.revalidate();
			panelTotaluri.setVisible(false);
		}
		
		if(Common.isDraftActiv())
		{
			btnSaveDraft.setVisible(areResults);
			btnSaveDraft.setVisible(areResults && !isRetur);
			chkDraft.setVisible(false);
		}
		else
		{
			btnSaveDraft.setVisible(false);
			chkDraft.setVisible(false);
		}
	}

	/**
	 * Returns the VAT-payer state fixed in the constructor, or set through setPlatitorTVA.
	 */
	public boolean isPlatitorTVA() {
		return isLocked;
	}

	public void setPlatitorTVA(boolean platitorTVA) {
		this.isLocked = platitorTVA;
	}

	/**
	 * Calculeaza totalul facturii
	 */
	public void updateTotals() {
		// Recomputes the three totals from articole, so they can always be rebuilt after any
		// change to the list.
		totalGeneral=BigDecimal.ZERO;
		totalFaraTva=BigDecimal.ZERO;
		totalVat=BigDecimal.ZERO;
		for (Articol articol : articole) {
			// VAT payer in a non-depozit warehouse: the total is the sum of sale price × quantity
			// (7 significant digits), VAT is the sum of stored line VAT, and the net is their
			// difference. For example 14.88 × 2 with VAT 4.76 plus 5.95 × 1 with VAT 0.95 gives
			// 35.71, VAT 5.71, net 30.00.
			if(isPlatitorTVA() && gestiune.getTip()!=2)//depozit
			{
				totalGeneral=totalGeneral.add(articol.getPretCuAdaos().multiply(articol.getCantitate(),MathContext.DECIMAL32));
				totalVat=totalVat.add(articol.getValoareTva());
				totalFaraTva=totalGeneral.subtract(totalVat);
			} else {
				// Otherwise the total is the sum of the stored line values, and the net and VAT
				// totals stay zero.
				totalGeneral=totalGeneral.add(articol.getValoare());
			}
		}
	
		// Totals are rounded to the same precizie decimals as the unit prices.
		totalGeneral = totalGeneral.setScale(precizie, RoundingMode.HALF_UP);
		totalFaraTva = totalFaraTva.setScale(precizie, RoundingMode.HALF_UP);
		totalVat = totalVat.setScale(precizie, RoundingMode.HALF_UP);

		// All three fields are written, even where the non-payer layout has removed two of them.
		fieldTotalValoare.setText(totalGeneral.toString());
		baseTotalField.setText(totalFaraTva.toString());
		totalVatField.setText(totalVat.toString());
	}

	/**
	 * Saves the form as a new draft when drafts are active, outside storno mode. The previous
	 * draft of this dialog is deleted first, so only one draft per dialog exists. Returns true
	 * only when the new draft id is positive; any exception is printed and yields false.
	 */
	protected boolean saveDraft()
	{
		int id=-1;
		try{
			if(Common.isDraftActiv()){
				if(isRetur) return false;
				this.buildNirFromForm();
				// buildNirFromForm carries the old draft id over, which is what makes this
				// deletion possible.
				if(nir.getDraftId()>0)
					DocumentDraft.deleteDraft(nir.getDraftId());

				HashMap MFac = nir.toHeaderMap();
				ArrayList<HashMap> MArt = nir.toArticoleMaps();

				// The new id is stored on nir for the next save and for finalizeNir.
				nir.setDraftId(DocumentDraft.saveDraft(MFac, MArt));
				id=nir.getDraftId();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	
		return id>0;
	}

    /**
     * All fields from the form are stored into the <code>nir</code> variable. 
     * 
     * <BR><BR>
     * 
     * Nothing is inserted into the database here; only a new instance of the 
     * Java object which stores data for the Nir Document is created.
     */
    protected void buildNirFromForm() {
        String dataNIR = "";
        
        int draftId = -1;
        
        // An unreadable date leaves dataNIR empty, so the transaction date below stays null.
        try {
            dataNIR = Common.isoDateFormat.format( datePicker.getDate() );
            
        }   catch( Exception ex ) {
            
            // do nothing
            
        }

        java.sql.Date data = null;
        try {
            data = java.sql.Date.valueOf(dataNIR);
        } catch (IllegalArgumentException e) {
            // data stays null
        }
        
        String denumireFurnizor, numarFactura, gestiunePrimitoare;
        String numar, tipOper;
        int gestiunePredId, gestiunePrimId; 
        int tranzactieStornoId;
        
        // Index 1 is the new-supplier tab.
        boolean furnizorNou = mainTabs.getSelectedIndex() == 1 ? true : false;
        
        denumireFurnizor = furnizorNou ? denumireFurnizorNouField.getText() : acFurnizor.getText();
        
        gestiunePrimitoare = gestiunePanel.getText();
        
        // The free-text document number is always taken, even when an invoice is selected.
        numarFactura = avizNrField.getText().trim();
        
        String cif = cifField.getText().trim();
        cif = cif.replace(" ", "");
        cif = cif.replace("-", "");

        tipOper = "";
        tranzactieStornoId = -1;

        Angajat ang = new Angajat(0, "", "", "");

        numar = documentSerialNumber.getText();

        Serie serie = (Serie) serieCombo.getSelectedItem();

        // The receiving warehouse is looked up by the typed name.
        Gestiune gestiunePrim = Gestiune.findByDenumire(gestiunePrimitoare);
        Gestiune gestiunePred = new Gestiune(0, "", "y", -1);

        gestiunePredId = gestiunePred.getId();
        gestiunePrimId = gestiunePrim.getId();

        String telefon = telefonField.getText();

        // regex to allow only digits in phone string
        String phoneRegex = "[^\\d]";
        telefon = telefon.replaceAll(phoneRegex, "");
        // The supplier always gets id 0 here, with the phone reduced to digits.
        Furnizor furnizor = new Furnizor(0, 
                                         denumireFurnizor, 
                                         cif, 
                                         regComField.getText(), 
                                         codFurnizorField.getText(), 
                                         adresaArea.getText(), 
                                         localitateField.getText(), 
                                         judetField.getText(), 
                                         taraField.getText(), 
                                         bancaField.getText(), 
                                         ibanField.getText(), 
                                         emailField.getText(), 
                                         persContactField.getText(), 
                                         telefon, 
                                         "n");

        // For a new supplier the fetched data in supplier is copied in, as in finalizeNir.
        if (furnizorNou) {
            furnizor.setPlatitorTVA(supplier.getPlatitorTVA());
            furnizor.setCodPostal(supplier.getCodPostal());
            furnizor.setStareSocietate(supplier.getStareSocietate());
            furnizor.setCifraAfaceriNeta(supplier.getCifraAfaceriNeta());
            furnizor.setNrAngajati(supplier.getNrAngajati());
            furnizor.setTipActivitate(supplier.getTipActivitate());
        }

        // Every line takes the receiving warehouse name.
        for (Articol a : articole) {
            a.setGestiunePrimitoare(gestiunePrim.getDenumire());
        }

        // Only the first article decides the operation type. "baza_nir" lines make the whole
        // document a "Z" storno linked to tranzactieStornataId; otherwise it is a normal "I" entry with no
        // storno id.
        if (!articole.isEmpty()) {
            tipOper = articole.get(0).getTip_pozitie().equals("baza_nir") ? "Z" : "I";
            tranzactieStornoId = articole.get(0).getTip_pozitie().equals("baza_nir") ? tranzactieStornataId : -1;
        }

        char tipNrFact = Tranzactie.TIP_NRFACT_A;

        if (facturaRadio.isSelected()) {
            tipNrFact = Tranzactie.TIP_NRFACT_F;
        }

        // Same transaction layout as in finalizeNir, built from the current fields.
        Tranzactie tranzactie = new Tranzactie(-1, 
                                               serie.getSerieId(),
                                               numar,
                                               "NIR",
                                               tipOper,
                                               data,
                                               0,
                                               furnizor.getId(),
                                               gestiunePredId, 
                                               gestiunePrimId, "",
                                               numarFactura,
                                               precizie, 
                                               0, 
                                               tranzactieStornoId,
                                               delegatField.getText(),
                                               autoField.getText(),
                                               comisieArea.getText(),
                                               mentiuniArea.getText(),
                                               acGestionar.getText(),
                                               serie.getSerie(),
                                               tipNrFact, "v");
        
        // The previous draft id is kept so saveDraft can delete that draft.
        if (nir != null) {
            
            draftId = nir.getDraftId();
            
        }

        // The invoice id is passed only while facturaRadio is selected; -1 otherwise.
        nir = new NIR(tranzactie,
                articole,
                articole,
                serie.getSerie(),
                numar,
                gestiunePred,
                gestiunePrim,
                ang,
                furnizor,
                3,
                totalGeneral,
                precizie,
                facturaRadio.isSelected() ? documentId : -1);

        nir.setDraftId(draftId);
        
        // Lets the draft and preview know this is a storno note.
        nir.setIsRetur(isRetur);

    }

    /**
     * Shows the document-type balloon on the given field only once; the config key
     * show_ballon_fact_nir is set to "false" afterwards.
     */
    private void showInvoiceBalloon(JComponent invoicePanel) {
        
        Config conf = new Config();
        
        if (conf.getValue("show_ballon_fact_nir").equals("true")) {
        
            balloonTip = SBBalloonTip.showTip(invoicePanel, "<html><div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
                                                                "Bifati <b>optiunea potrivita</b> (Factura sau Alt document) si apoi in campul <b>Serie Numar</b> puteti completa detalii referitoare la <b>documentul insotitor</b>!<br/>" +
                                                                "" +
                                                                "<b>Optional</b>. Bifati <b>Factura</b> si apasati <b>butonul \"Plus\" verde</b> daca doriti <b>sa introduceti acum</b> factura de la furnizor in baza de date.<br/> (este recomandata adaugarea facturii daca doriti sa aveti si o evidenta a facturilor de la furnizor si a platilor corespunzatoare)" +
                                                            "</div></html>");



            conf.setValue("show_ballon_fact_nir", "false");
        
        }
                
    }

    /**
     * Hides the balloon if one was shown.
     */
    private void hideBalloon() {
        
        Config conf = new Config();
        
        if (balloonTip != null) {
            
            balloonTip.setVisible(false);
            
        }
        
    }

    /**
     * With drafts active, outside draft editing, offers to recover the last draft of this note
     * type. It then posts a task that opens the storno picker for a storno note, or the
     * initial-stock picker, and loads their lines.
     */
    protected void initNirDocument() {
        
        String tip_document = "";
        String numeDoc = "";

        // Draft type and title differ for storno and regular notes.
        if (isRetur) {
            tip_document = "NIR storno";
            numeDoc = DocumentDraft.getEmitMessage('R');
        } else {
            tip_document = "NIR";
            numeDoc = DocumentDraft.getEmitMessage('L');
        }

        if (norsatro.Common.isDraftActiv() && !draft) {
            int idDraft = DocumentDraft.getLastDraftId(tip_document);

            if (idDraft > 0) {

                Config conf = new Config();

                String valueAutoFillDraft = conf.getValue("show_autocomplet_draft");

                // The recovery dialog appears only while show_autocomplet_draft is "true".
                if (valueAutoFillDraft.equals("true")) {
                    JDialogRecupereazaDraft jdrd = new JDialogRecupereazaDraft(null, true);

                    jdrd.setDocument(tip_document);

                    jdrd.setLocationRelativeTo(this);
                    jdrd.setVisible(true);

                    // Answer 1 means recover: the dialog switches to draft mode, takes the draft's
                    // title, loads the draft into nir and fills the form from it.
                    if (jdrd.getRaspuns() == 1) {

                        chkDraft.setVisible(true);

                        setTitle(numeDoc);
                        draft = true;

                        DocumentDraft dd = new DocumentDraft();
                        nir = dd.loadNir(idDraft);

                        fillFormFromNir();

                        dd = null;

                    }

                }

            }

        }

        // The task is posted to the event queue, so it runs only after the constructors have
        // finished, including the assignment of initialStockId.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {

                if (isRetur && !draft) {

                    JDialogCreareBazaNir jdcbn = new JDialogCreareBazaNir(JDialogNIR.this, true);

                    jdcbn.setVisible(true);

                    // Continues only when the picker returned at least one transaction.
                    if (jdcbn.getTranzactie().size() > 0) {

                        // Lines already present, for example from a recovered draft, block the
                        // storno.
                        if (articole.size() > 0) {

                            Messages.showWarning(JDialogNIR.this, "Nu puteti avea articole adaugate pentru a crea nir de retur!", "Atentie");
                            
                            jdcbn.setVisible(false);

                            return;

                        }  else {
                        
                            if (!jdcbn.isConfirmed()) {
                            
                                return;
                            }
                        }
                        
                        // Only the first selected transaction is reversed. Its id goes into
                        // tranzactieStornataId, which later becomes the storno link.
                        Tranzactie tr = jdcbn.getTranzactie().get(0);

                        // Every storno line links to this transaction through
                        // tranzactieStornataId.
                        tranzactieStornataId = tr.getId();

                        Furnizor f;
                        try {
                            f = Furnizor.get(tr.getFurnizorId());
                        } catch (SQLException ex) {
                            ex.printStackTrace();
            
                            return;
                        }

                        // The base note's supplier fills the existing-supplier tab.
                        mainTabs.setSelectedIndex(0);
                        acFurnizor.setText(f.getDenumire());
                        cifField.setText(f.getCif());
                        regComField.setText(f.getRegCom());
                        adresaArea.setText(f.getAdresa());
                        localitateField.setText(f.getLocalitate());
                        judetField.setText(f.getJudet());
                        taraField.setText(f.getTara());
                        ibanField.setText(f.getIban());
                        bancaField.setText(f.getBanca());
                        emailField.setText(f.getEmail());
                        persContactField.setText(f.getPers_contact());
                        telefonField.setText(f.getTelefon());

                        // The invoice suggestions are limited to this supplier, with storno
                        // invoices listed first.
                        facturaSeriePanel.setFurnizorId(tr.getFurnizorId());
                        ((SBAutoSuggesterJTextFieldFacturaFurnizor)facturaSeriePanel.getSbTextField()).setShowStornoFirst(true);

                        NIR receiptNote = null;
                        try {
                            // The base note is loaded by series id and number; a failure stops the
                            // storno setup.
                            receiptNote = NIR.load(tr.getSerieId(), tr.getNrDoc(), null);
                        } catch (Exception ex) {
                            ex.printStackTrace();

                            return;
                        }

                        // The warehouse is locked to the base note's receiving warehouse.
                        gestiunePanel.setEnabled(false);
                        addGestiuneButton.setEnabled(false);

                        List<Articol> alist = receiptNote.getArticoleForPrint();

                        for (Articol a : alist) {


                            a.setGestiunePrimitoare(receiptNote.getPrimitor().getDenumire());

                            Gestiune gestiune = Gestiune.findByDenumire(receiptNote.getPrimitor().getDenumire());

                            // For a tip 1 warehouse the line takes the product's current sale
                            // price there.
                            if (gestiune.getTip() == 1 ) {

                                a.setPretCuAdaos(norsatro.Common.getPretArticolInGestiune(a.getId() + "", gestiune.getDenumire()));

                            }

                            // The warehouse field follows the base note and the warehouse refresh
                            // runs once it differs, with a null event.
                            if ( !gestiunePanel.getText().equals(receiptNote.getPrimitor().getDenumire()) ) {

                                gestiunePanel.setText( receiptNote.getPrimitor().getDenumire() );
                                onGestiuneFocusLost((FocusEvent) null);

                            }

                            BigDecimal cantMaxStornabil;

                            // The reversible quantity is the stock still left from this note at
                            // this price. If that query fails, the remaining quantity recorded for
                            // the transaction is used instead.
                            try {
                                int serieId = Serie.findBySerieAndTip(receiptNote.getSerie(), "n").getSerieId();
                                cantMaxStornabil = StocArticol.sumCantitatePretDoc(tr.getPrimitorGestiuneId(), a.getArticol_id(), tr.getData(), a.getPret(), receiptNote.getNumar(), serieId);

                            } catch (SQLException ex) {
                                ex.printStackTrace();
                                cantMaxStornabil = Tranzactie.getCantitateRamasa(receiptNote.getId(), a.getArticol_id());
                            }

                                // Products with nothing left to reverse are skipped; services are
                                // kept.
                                if (cantMaxStornabil.compareTo(BigDecimal.ZERO) <= 0 && !a.isServiciu()) { continue; }

                                // The reversible quantity is stored negated, as is the document
                                // quantity.
                                a.setCantitate(cantMaxStornabil);
                                a.setCantitate(a.getCantitate().negate());

                                a.setCantitateConfDoc(cantMaxStornabil);
                                if ( a.getCantitateConfDoc() != null ) {

                                    a.setCantitateConfDoc(a.getCantitateConfDoc().negate());

                                }

                                // "baza_nir" is what later makes finalizeNir and buildNirFromForm
                                // use operation "Z".
                                a.setTip_pozitie("baza_nir");
                                a.setTranzactieId(receiptNote.getId());

                            // Precision follows the base transaction and is applied to each line.
                            decimalsCombo.setSelectedItem( tr.getPrecizie() + "");
                            precizie = tr.getPrecizie();

                            if (a.getPretCuAdaos() != null) {
                                a.setPretCuAdaos(a.getPretCuAdaos().setScale(precizie, RoundingMode.HALF_UP));
                            }

                            BigDecimal valoare;
                            BigDecimal valoareTva;

                            // Tip 1 warehouse lines are valued at the sale price, with VAT
                            // extracted as price × rate / (100 + rate), as in addArticle.
                            if (receiptNote.getPrimitor().getTip() == 1) {
                                int procent = a.getCota_tva();

                                // A line with no sale price in this warehouse is skipped.
                                if (a.getPretCuAdaos() == null) {

                                    continue;

                                }

                                valoare = a.getPretCuAdaos().multiply(a.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
                                valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                                valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                                valoareTva = valoareTva.multiply(a.getCantitate(), MathContext.DECIMAL32);
                                valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                                a.setValoareTva(valoareTva);
                                a.setValoare(valoare);

                                // The markup percent is computed back from the unit price. For
                                // example sale price 14.88 at 19% gives VAT 2.38 and 12.50 without
                                // VAT; against a unit price of 10.00 that is (12.50 - 10.00) × 100
                                // / 10.00 = 25.00%.
                                valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                                BigDecimal pretCuAdaosFaraTVA = BigDecimal.ZERO, procentAdaos = BigDecimal.ZERO;

                                pretCuAdaosFaraTVA = a.getPretCuAdaos().subtract(valoareTva, new MathContext(10, RoundingMode.HALF_UP));

                                pretCuAdaosFaraTVA = pretCuAdaosFaraTVA.setScale(precizie, RoundingMode.HALF_UP);

                                // A zero unit price gives a 0% markup.
                                if (a.getPret_unitar().compareTo(BigDecimal.ZERO) != 0) {
                                    procentAdaos = pretCuAdaosFaraTVA.subtract(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.multiply(BigDecimal.valueOf(100L));

                                    procentAdaos = procentAdaos.divide(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.setScale(precizie, RoundingMode.HALF_UP);
                                } else {

                                    procentAdaos = BigDecimal.ZERO;

                                }

                                a.setAdaosProcent(procentAdaos);

                            } else {

                                // Other warehouses: value is quantity × price, with VAT on top for
                                // payers.
                                valoareTva = BigDecimal.ZERO;

                                if (isPlatitorTVA()) {

                                    int procent = a.getCota_tva();
                                    valoare = a.getCantitate().multiply(a.getPret());
                                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                                    valoareTva = valoare.multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
                                    valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                                } else {

                                    valoare = a.getCantitate().multiply(a.getPret());
                                    valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                                }

                                a.setValoareTva(valoareTva);
                                a.setValoare(valoare);

                            }

                            articole.add(a);

                        }

                        // Warns when every line of the base note has already been reversed.
                        if (articole.size() == 0) {
                            
                            Messages.showWarning(JDialogNIR.this, "Nu mai exista articole pe stoc pe NIR-ul selectat pentru stornare.", "Atentie");

                        }
                        
                        // Refreshes the table and the totals, then saves a draft with the storno
                        // lines.
                        ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
                        
                        atm.refreshData();
                        setResultsVisible(!articole.isEmpty());
                        updateTotals();

                        saveDraft();

                    }

                }
                
                // storno of an initial stock NIR
                if (initialStockMode && !draft) {
                    
                    // The picker receives initialStockId, the warehouse whose initial stock is
                    // reversed.
                    JDialogNirStornoStocInitial jdnssi = new JDialogNirStornoStocInitial(JDialogNIR.this, true, initialStockId);

                    jdnssi.setVisible(true);
                    
                    // In this mode lines and warehouse come only from the picker.
                    addArticleButton.setEnabled(false);
                    applyDiscountButton.setEnabled(false);
                    gestiunePanel.setEnabled(false);
                    addGestiuneButton.setEnabled(false);

                    
                    // Lines already present block this storno.
                    if (articole.size() > 0) {

                            Messages.showWarning(JDialogNIR.this, "Nu puteti avea articole adaugate pentru a crea nir de stoc initial!", "Atentie");
                            
                            jdnssi.setVisible(false);

                            return;
                    }  

                    // articles selected in the initial stock dialog
                    ArrayList<Articol> articoleNir = jdnssi.getListaArticoleSelectate();
                    
                    for (Articol a : articoleNir) {
                        
                        
                        // The warehouse field follows each selected line and the warehouse refresh
                        // runs once it differs, with a null event.
                        if ( !gestiunePanel.getText().equals(a.getGestiunePrimitoare()) ) {

                                gestiunePanel.setText(a.getGestiunePrimitoare());
                                onGestiuneFocusLost((FocusEvent) null);

                        }
                        
                        // tranzactieStornataId ends up holding the transaction id of the last selected article,
                        // and the storno is linked to that one.
                        tranzactieStornataId = a.getTranzactieId();
                        
                        int articolId = a.getArticol_id();
                        int gestiuneId = Gestiune.findByDenumire(a.getGestiunePrimitoare()).getId(); 
                    
                        // Quantities are negated and the lines marked "baza_nir", as for a regular
                        // storno.
                        a.setCantitate(a.getCantitate().negate());
                        a.setCantitateConfDoc(a.getCantitateConfDoc().negate());
                        a.setTip_pozitie("baza_nir");
                        
                        
                 
                        // For a tip 1 warehouse the VAT rate and sale price come from the
                        // product's non-zero stock rows, ordered by name and entry date. When
                        // several rows match, the last one read wins.
                        if (Gestiune.findByDenumire(a.getGestiunePrimitoare()).getTip() == 1) {
                            
                        
                            try {

                                String query = "select * from (";
                                query += StocArticol.buildStocQuery(" and articol_id = " + articolId + " and primitor_gestiune_id = " + gestiuneId );
                                query += ") as sa where sa.cantitate <> 0 ";
                                query += "order by sa.denumire, sa.data_intrarii";

                                ResultSet rs = DBAccess.queryRows(query);

                                while (rs.next()) {

                                    a.setCota_tva(rs.getInt("cota_tva"));

                                    BigDecimal pretCuAdaos = rs.getBigDecimal("pret_cu_adaos");
                                    pretCuAdaos = pretCuAdaos.setScale(precizie, RoundingMode.HALF_UP);
                                    a.setPretCuAdaos(pretCuAdaos);

                                }

                                // Values and markup percent are then computed the same way as for
                                // a regular storno.
                                int procent = a.getCota_tva();

                                BigDecimal valoare = a.getPretCuAdaos().multiply(a.getCantitate(), new MathContext(10, RoundingMode.HALF_UP));
                                valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                                BigDecimal valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                                valoareTva = valoareTva.multiply(a.getCantitate(), MathContext.DECIMAL32);
                                valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                                a.setValoareTva(valoareTva);
                                a.setValoare(valoare);

                                valoareTva = a.getPretCuAdaos().multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf((long) procent)), new MathContext(10, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                                BigDecimal pretCuAdaosFaraTVA = BigDecimal.ZERO, procentAdaos = BigDecimal.ZERO;

                                pretCuAdaosFaraTVA = a.getPretCuAdaos().subtract(valoareTva, new MathContext(10, RoundingMode.HALF_UP));

                                pretCuAdaosFaraTVA = pretCuAdaosFaraTVA.setScale(precizie, RoundingMode.HALF_UP);

                                if (a.getPret_unitar().compareTo(BigDecimal.ZERO) != 0) {
                                    procentAdaos = pretCuAdaosFaraTVA.subtract(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.multiply(BigDecimal.valueOf(100L));

                                    procentAdaos = procentAdaos.divide(a.getPret_unitar(), new MathContext(10, RoundingMode.HALF_UP));
                                    procentAdaos = procentAdaos.setScale(precizie, RoundingMode.HALF_UP);
                                } else {

                                    procentAdaos = BigDecimal.ZERO;

                                }

                                a.setAdaosProcent(procentAdaos);

                            } catch (SQLException ex) {
                                // Query failures are logged and the line is still added.
                                Logger.getLogger(JDialogNIR.class.getName()).log(Level.SEVERE, null, ex);
                            }
                            
                        } else {
                            
                            // Other warehouses: value is quantity × price, with VAT on top for
                            // payers.
                            BigDecimal valoare;
                            BigDecimal valoareTva;
                            valoareTva = BigDecimal.ZERO;

                            if (isPlatitorTVA()) {

                                int procent = a.getCota_tva();
                                valoare = a.getCantitate().multiply(a.getPret());
                                valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                                valoareTva = valoare.multiply(BigDecimal.valueOf((long) procent)).divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
                                valoareTva = valoareTva.setScale(precizie, RoundingMode.HALF_UP);

                            } else {

                                valoare = a.getCantitate().multiply(a.getPret());
                                valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);

                            }

                            a.setValoareTva(valoareTva);
                            a.setValoare(valoare);
                            
                        }
                  
                        // Every selected line is added, whether or not its stock query succeeded.
                        articole.add(a);
                        
                    }

                    
                    ArticoleTableModel atm = (ArticoleTableModel)articlesTable.getModel();
                     
                    atm.refreshData();
                    setResultsVisible(!articole.isEmpty());
                    
                    updateTotals();
                    
                    // Saves a draft with the initial-stock storno lines.
                    saveDraft();
                    
                } 
                
            }

        });
        
    }

	/**
	 * Puts a recovered draft back into the form: warehouse and layout, document type, series,
	 * precision, supplier, transaction extras and lines. The date picker is left on today, so
	 * checkEmissionDate warns when the draft carried another date.
	 */
	protected void fillFormFromNir(){
		if (nir == null) return;
		
		//update GESTIUNEA PREDATOARE
		try {
		    // Sets the warehouse first, because the layout and the table model depend on its tip.
		    gestiune = Gestiune.get(nir.getTranzactie().getPrimitorGestiuneId());
		    gestiunePanel.setText(gestiune.getDenumire());
		    applyTypeLayout(gestiune.getTip());
		} catch (SQLException ex) {
			ex.printStackTrace();
		}

		// update TIP FACTURA (factura sau aviz);
		if (nir.getFacturaFurnizorIdV()!= -1) {
			facturaRadio.setSelected(true);
			updateInvoiceSource();
			facturaSeriePanel.setText(DocumentAchizitie.getSerieNumar(nir.getFacturaFurnizorIdV()));
		} else{
			avizRadio.setSelected(true);
			updateInvoiceSource();
			avizNrField.setText(nir.getTranzactie().getNumarFactura());
		}
		
		// update SERIA CURENTA;
		for (int i=0; i< serieCombo.getModel().getSize();i++){
			// Selects the series whose name matches the draft's series.
			Serie s = (Serie)serieCombo.getModel().getElementAt(i);
			if (nir.getSerie().equals(s.getSerie()))  {
				serieCombo.setSelectedIndex(i);
				break;
			}
		}
		
		// update precizia pretului;
		decimalsCombo.setSelectedItem(nir.getPrecizie()+"");
		
		// update furnizor;
		Furnizor fu = nir.getFurnizor();
		// A supplier not found by CIF, name and address goes into the new-supplier tab; a known
		// one goes into the existing tab.
		if (fu!=null){
			//Verific daca furnizorul existent este deja in baza de date
			
			if (Common.findSupplierDenumire(fu.getCif(), fu.getDenumire(), fu.getAdresa()) == null) {
				furnizorNou = fu;
				mainTabs.setSelectedIndex(1);
				setFurnizorMode(1);
				furnizor = null;
			    denumireFurnizorNouField.setText(fu.getDenumire());
			}
			else {
				mainTabs.setSelectedIndex(0);
			    acFurnizor.setText(fu.getDenumire());
			    furnizor = fu;
			    furnizorNou = null;
		  	}	
			// The detail fields are filled the same way in both cases.
			cifField.setText(fu.getCif());
			regComField.setText(fu.getRegCom());
			codFurnizorField.setText(fu.getCodFunizor());
			localitateField.setText(fu.getLocalitate());
			judetField.setText(fu.getJudet());
			adresaArea.setText(fu.getAdresa());
			taraField.setText(fu.getTara());
			ibanField.setText(fu.getIban());
			bancaField.setText(fu.getBanca());
			emailField.setText(fu.getEmail());
			persContactField.setText(fu.getPers_contact());
			telefonField.setText(fu.getTelefon());

			fu = null;
		}
	
		// update GESTIONAR
		Tranzactie tra = nir.getTranzactie(); 
		// Delegate, car, manager, remarks, commission and the storno link come back from the
		// draft's transaction.
		if (tra!= null){
			delegatField.setText(tra.getDelegat());
			autoField.setText(tra.getAuto());
			acGestionar.setText(tra.getGestionar());
			mentiuniArea.setText(tra.getMentiuni());
			comisieArea.setText(tra.getComisie_receptie());
			tranzactieStornataId = tra.getTranzactieStornataId();
			
			tra = null;
		}
		
		checkEmissionDate();		
		//update articole;
		
		for (Articol articol:nir.getArticoleForSave()) 
			articole.add(articol);	
		//fill invoice fields and table
		applyDiscountButton.setEnabled(true);
		// Lines are appended, not replacing anything, then the table, totals and visibility are
		// refreshed.
		ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
		atm.refreshData();
		updateTotals();
		setResultsVisible(!articole.isEmpty()); 
	
	}

	/**
	 * Warns when the draft's date is not today's date. The difference is whole days by integer
	 * division of milliseconds, so a draft dated midnight today gives 0 and no warning, while
	 * midnight yesterday viewed at 09:00 gives 1.
	 */
	protected void checkEmissionDate(){
		Date dataEmitere = new Date ();
		Calendar dec = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
		try {
			// When the draft has no readable date, today's date is kept and no warning follows.
			dataEmitere = nir.getTranzactie().getData();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		
		try{
			dec.setTime(dataEmitere);
			Date dddd = new Date();
			long dif = (dddd.getTime() - dataEmitere.getTime()) / (1000*60*60*24);

			if (dif!=0) {
				Messages.showWarning(this,
					"Data emiterii NIR-ului a fost schimbata de la cea de pe ciorna ( "+ Common.dateFormat.format(dataEmitere) +" ) "+
					"la ziua curenta ( "+ Common.dateFormat.format(dddd)+" )."
					,"Atentie");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Captures the shared entry fields into a new Articol for a tab stash. The name is taken from
	 * the control that belongs to fromPanel. Unparseable quantity or price become null. Any other
	 * exception returns null.
	 */
	public Articol readArticolFromPanel(JPanel fromPanel) {
		
		try {
			BigDecimal cantitate;
			try {
				cantitate = new BigDecimal(cantitateField.getText());
			} catch (NumberFormatException nfe) { cantitate = null;}
			BigDecimal pret;
			try {
				pret = new BigDecimal(priceField.getText());
			} catch (NumberFormatException nfe) { pret = null;}
			Articol articol = new Articol("", umField.getText(), "", "", "", "",
		                                  ' ', 0, 0, pret, cantitate, BigDecimal.ZERO,
						                  BigDecimal.ZERO, ' ', "", 0, "", null, null);
			String den = "";
			if (fromPanel==articolPanel) den = acProdus.getText();
			if (fromPanel==articolNouPanel) den = productNameField.getText();
			if (fromPanel==articolPanelThree) den = articolDenumirePanelThree.getText();
			articol.setDenumire(den);
			articol.setCod(barcodeField.getText());
			// The combo's selected index is stored in tva_id, not a rate id. setArticolFields
			// gives it back to setSelectedIndex, so the value only means something for the same
			// combo model.
			articol.setTva_id(vatRateCombo.getSelectedIndex());
		    // The warehouse text goes into the predatoare field of the stash.
		    articol.setGestiunePredatoare(gestiunePanel.getText());
			return articol;
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Restores a stash into the entry fields. The name goes into whichever name control is
	 * visible, and the code field becomes editable when a code mode allows it. Any exception is
	 * printed and stops the rest of the restore.
	 */
	public void setArticolFields(Articol articol) {
		try {
			if (acProdus.isVisible())
				acProdus.setText(articol.getDenumire());
			else if (productNameField.isVisible())
				productNameField.setText(articol.getDenumire());
			else if (articolDenumirePanelThree.isVisible())
				articolDenumirePanelThree.setText(articol.getDenumire());
				
			umField.setText(articol.getUM());
		    cantitateField.setText(articol.getCantitate()!=null?articol.getCantitate().toPlainString():"");
		    priceField.setText(articol.getPret()!=null?articol.getPret().toPlainString():"");
			if (allowEmptyCod && articol.getCod().equals("")) 
				barcodeField.setEditable(true);
			if (alwaysEditableCod) 
			    barcodeField.setEditable(true);
			barcodeField.setText(articol.getCod());
			// Uses tva_id as a combo index, matching readArticolFromPanel.
			vatRateCombo.setSelectedIndex(articol.getTva_id());
		} catch (Exception e) {
			e.printStackTrace();
		}	        	
	}

	/**
	 * Captures the supplier fields into a new Furnizor with id 0 and the extra data held in
	 * supplier. The name is taken from the control that belongs to fromPanel; any other panel
	 * gives an empty name.
	 */
	public Furnizor readFurnizorFromPanel(JPanel fromPanel) {
		try {
			Furnizor newFurnizor = new Furnizor(0,"",
					cifField.getText(),
					regComField.getText(),
					codFurnizorField.getText(),
					adresaArea.getText(),
					localitateField.getText(),
					judetField.getText(),
					taraField.getText(),
					bancaField.getText(),
					ibanField.getText(),
					emailField.getText(),
					persContactField.getText(),
					telefonField.getText(),""
					);				
			newFurnizor.setPlatitorTVA(supplier.getPlatitorTVA());
			newFurnizor.setCodPostal(supplier.getCodPostal());
			newFurnizor.setStareSocietate(supplier.getStareSocietate());
			newFurnizor.setCifraAfaceriNeta(supplier.getCifraAfaceriNeta());
			newFurnizor.setNrAngajati(supplier.getNrAngajati());
			newFurnizor.setTipActivitate(supplier.getTipActivitate());
			String den = "";
			int furnizor_id = 0;
			if (fromPanel==furnizorPanel) den = acFurnizor.getText();
			if (fromPanel==furnizorNouPanel) den = denumireFurnizorNouField.getText();
			newFurnizor.setDenumire(den);
			newFurnizor.setId(furnizor_id);
			return newFurnizor;
	    } catch (Exception e) {
		    e.printStackTrace();
		    return null;
	    }
	}

	/**
	 * Writes a supplier into the detail fields. The name goes into the autosuggest when it is
	 * visible, otherwise into the new-supplier name field.
	 */
	public void setFurnizorFields(Furnizor furnizor){
		try {
			if (acFurnizor.isVisible())
				acFurnizor.setText(furnizor.getDenumire());
			else 
				denumireFurnizorNouField.setText(furnizor.getDenumire());
		} catch (Exception e){
			e.printStackTrace();
		}
		cifField.setText(furnizor.getCif());
		regComField.setText(furnizor.getRegCom());
		codFurnizorField.setText(furnizor.getCodFunizor());
		adresaArea.setText(furnizor.getAdresa());
		localitateField.setText(furnizor.getLocalitate());
		judetField.setText(furnizor.getJudet());
		taraField.setText(furnizor.getTara());
		bancaField.setText(furnizor.getBanca());
		ibanField.setText(furnizor.getIban());
		emailField.setText(furnizor.getEmail());
		persContactField.setText(furnizor.getPers_contact());
		telefonField.setText(furnizor.getTelefon());
	}

	/**
	 * Shows the control for the selected document type. For an invoice, documentId becomes the id
	 * of the selected suggestion, or -1. For another document documentId is left alone;
	 * finalizeNir and buildNirFromForm pass -1 when avizRadio is selected.
	 */
	public void updateInvoiceSource(){
		if (facturaRadio.isSelected()) {
			try {
				documentId = Integer.parseInt(facturaSeriePanel.getIdOfSelectedItem());
			} catch(Exception e) {
				documentId = -1;
			}
			facturaSeriePanel.setVisible(true);
			addSupplierInvoiceButton.setVisible(true);
			avizNrField.setVisible(false);
		}
		else if (avizRadio.isSelected()) {
			facturaSeriePanel.setVisible(false);
			addSupplierInvoiceButton.setVisible(false);
			avizNrField.setVisible(true);
		}
	}

	/**
	 * Makes sure a consumption-voucher series ('b') exists. If none does, the user may define one
	 * now; the box stays checked only when a series exists afterwards.
	 */
	private void ensureBonConsumSeries() {
		if (!Common.isSerieDefinita('b')) {
			if (Messages.askYesNo(this,
					"Trebuie sa definiti o serie pentru Bonuri Consum pentru a genera automat un bon de consum pentru produsele "+
					"introduse pe NIR.\n"+
					"Doriti sa definiti una acum?",
					"Atentie ") == JOptionPane.YES_OPTION) {
				new JDialogConfigurare(this, true, 1, 'b');
				if (!Common.isSerieDefinita('b'))
					bcobCheckBox.setSelected(false);
				else
					bcobCheckBox.setSelected(true);
			}
			else
				bcobCheckBox.setSelected(false);
		}
	}

	/**
	 * Reads the selected invoice's id, or -1 when nothing valid is selected.
	 */
	public void updateSelectedInvoiceId(){
		try {
			documentId = Integer.parseInt(facturaSeriePanel.getIdOfSelectedItem());
		} catch (Exception e) {
			documentId = -1;
		}
	}

	/**
	 * Greys the 19% entry in the VAT rate list; other entries keep the default look.
	 */
	public class CoteListCellRenderer extends DefaultListCellRenderer{

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			
			Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus );  
			
			if( value != null && value instanceof CotaTva && ((CotaTva)value).getProcent() == 19 ){
				
				Color fc = c.getForeground();		
				
				try{
					fc = Color.GRAY;
				}
				catch(Exception e){
					e.printStackTrace();
					fc = Color.GRAY;
				}

				c.setForeground( fc);
			}
			
			return c;
			
		}
	}

	/**
	 * Table for the lines. Column 1 renders and edits multi-line text, the last column keeps the
	 * base class handling for its buttons, and the other columns use CellLabel. The two SBJTable
	 * hooks remove or edit the selected line and then save a draft.
	 */
	public class ArticoleTable extends SBJTable
	{
		public ArticoleTable(JPanel panel)
		{
			super(panel);
			getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");

		}
		
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			if(column==1)
				return new MultiLineCellRenderer(this);
			else if (column==getColumnCount()-1)
				return super.getCellRenderer(row, column);
			else
				return new CellLabel();
		}
		
		@Override
		public TableCellEditor getCellEditor(int row, int column)
		{
			if(column==1)
				return new MultiLineCellEditor(this);
			else
				return super.getCellEditor(row, column);
		}

		/**
		 * Removes the selected line and saves the draft without it.
		 */
		@Override
		public void onRowChanged()
		{
			removeArticol();
			saveDraft();
		}
		
		/**
		 * Edits the selected line, if there is one, and saves the draft afterwards.
		 */
		@Override
		public void onAfterLoad()
		{
			if(getSelectedRow()==-1)
				return;
			editArticol(getSelectedRow());
			saveDraft();
		}
	}

	/**
	 * Table model over articole whose column set depends on the VAT status, the warehouse tip and
	 * the code modes. Values are looked up by column name, so the same getValueAt serves every
	 * layout.
	 */
	public class ArticoleTableModel extends SBArticoleTableModel
	{
		public ArticoleTableModel()
		{	
			// Reads the warehouse tip when built, so gestiune must be set and a new model is
			// needed after a tip change.
			boolean depozitMode=(gestiune.getTip()==2);
			String textCodColumn="";
			
			// pentru pretVanzare calculat, pret unitar, valoare tva pentru fiecare articol
			if(allowEmptyCod) textCodColumn = "Cod produs";
			// With both code modes on, barcode mode names the column.
			if(alwaysEditableCod) textCodColumn = "Cod de bare";
			// Payer layouts list "Cantitate doc." before "Cantitate", and non-payer layouts list
			// them the other way round. getValueAt looks up by name, so both orders work.
			if(isPlatitorTVA()){
				// articole cu tva
				if(depozitMode){
					if(allowEmptyCod == false && alwaysEditableCod == false){
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate doc.","Cantitate","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,80,20,30,30,30,30,30};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate doc.","Cantitate","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,70,30,20,30,40,30,30,30};			
					}
				}else{
					if(allowEmptyCod == false && alwaysEditableCod == false){
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate doc.","Cantitate","Pret","Adaos %","TVA","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,50,30,30,30,30,30,30,30,30,30};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate doc.","Cantitate","Pret","Adaos %","TVA","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{15,50,30,30,30,30,30,30,30,30,30,30};
					}
				}
			}
			else{//articole fara tva
				if(depozitMode){
					// articole fara tva, gestiune de tip depozit
					if(allowEmptyCod == false && alwaysEditableCod == false){
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate","Cantitate doc.","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,190,30,40,40,40,40,50};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate","Cantitate doc.","Pret","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,160,40,30,40,50,40,40,50};
					}
				}else{
					// pentru articole fara TVA cu adaos, etc, NIR normala
					if(allowEmptyCod == false && alwaysEditableCod == false){
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu","U.M.","Cantitate","Cantitate doc.","Pret","Adaos %","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{20,190,30,40,40,40,40,40,40,40};
					}else{
						columnNames=new String[]{"Nr. crt.","Denumire produs/serviciu",textCodColumn,"U.M.","Cantitate","Cantitate doc.","Pret","Adaos %","Pret vanzare","Valoare","Sterge"};
						preferredColumnWidths=new int[]{15,180,40,30,40,40,40,40,40,40,40};		
					}
				}
			}
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			// Only the button column is editable; lines change through the edit dialog.
			if(col==getColumnCount()-1)
				return true;
			return false;
		}

		/**
		 * Ignores edits, since cells other than the buttons are not editable.
		 */
		@Override
		public void setValueAt(Object value, int row, int col)
		{
			
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			// The checks use startsWith, so order matters: "Cantitate doc." is tested before
			// "Cantitate" and "Pret vanzare" before "Pret". Reversing either pair would return the
			// wrong value.
			String columnName=columnNames[col];
			if(columnName.startsWith("Nr. crt."))
				return row+1+"";
			else if(columnName.startsWith("Denumire"))
				return articole.get(row).getDenumire();
			else if(columnName.startsWith("Cod produs") || columnName.startsWith("Cod de bare"))
				return articole.get(row).getCod();
			else if(columnName.startsWith("U.M"))
				return articole.get(row).getUM();
			else if(columnName.startsWith("Cantitate doc."))
				return articole.get(row).getCantitateConfDoc();
			else if(columnName.startsWith("Cantitate"))
				return articole.get(row).getCantitate();
			else if(columnName.startsWith("Pret vanzare"))
				return articole.get(row).getPretCuAdaos();
			else if(columnName.startsWith("Pret"))
				return articole.get(row).getPret();
			else if(columnName.startsWith("Valoare"))
				return articole.get(row).getValoare();
			else if(columnName.startsWith("Adaos"))
				return articole.get(row).getAdaosProcent();
			else if(columnName.startsWith("TVA"))
				return articole.get(row).getValoareTva();
			else// delete column
				return "";
		}
		
		/**
		 * Returns the live list, the same one the dialog edits.
		 */
		@Override
		public ArrayList<Articol> getData()
		{
			return articole;
		}
	}
}
