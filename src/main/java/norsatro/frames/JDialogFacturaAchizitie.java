package norsatro.frames;
import java.awt.Frame;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingWorker;
import javax.swing.event.HyperlinkListener;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.IncasarePlata;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.balloons.SBBalloonTip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Versiuni;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.DocumentAchizitieDetaliu;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Moneda;
import norsatro.utils.SBStringUtils;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.HyperlinkEvent;
import norsatro.swingutils.JTextAreaSb;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import norsatro.Messages;
import norsatro.db.beans.Client;
import norsatro.swingutils.JDialogMessageWithCheck;
import java.awt.Desktop;
import java.beans.PropertyVetoException;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import norsatro.db.DBAccess;
import norsatro.utils.Ajutor;
import java.awt.Rectangle;
import java.text.SimpleDateFormat;
import norsatro.db.beans.OperatiuneException;
import norsatro.jasper.ReportGenerator;
import java.awt.EventQueue;
import java.awt.event.KeyListener;
import java.util.Arrays;

/**
 * The dialog is its own HyperlinkListener so configureDialog can register it on
 * editorPaneTaxareInversa. Activated links in that pane go to hyperlinkUpdate, which opens a local
 * help topic.
 */
public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener {

    /**
     * HTML fragments for the help pane, all with the same Tahoma div wrapper. Focus and mouse
     * handlers pass them to helpPane.setText, and several handlers build the same text inline
     * instead of using the constant.
     */
    static final String tipDecimals = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate totalurile pe factura " +
            "<br/> Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. " +
            "<br/>Recomandat pentru situatii de preturi mici si cantitati mari. </div>";
    static final String tooltipSerieNumar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Completati Seria si Numarul documentului " +
            "<br/> Aceasta pot fi modificate si dupa salvarea documentului.</div>";
    static final String TIP_CURS = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Cursul Valutei selectate. Acesta este preluat automat de pe Internet la pornirea programului si poate fi modificat manual.  </div>";
    static final String tooltipMoneda = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Alegeti moneda in care a fost emis-o documentul.<br/> " +
            "Pentru a adauga alte monede in lista accesati 'Configurare -> Configurari Program -> Monede'.<br/> " +
            "Pentru valute totalurile vor fi afisate atat in moneda aleasa cat si in RON. " +
            "<br/> </div>";
    static final String tooltipInfoSuplimentare = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Informatii suplimentare referitoare la factura.</div>";
    static final String tipSupplierName = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Denumirea furnizorului existent. <br/> Pe masura ce introduceti denumirea, vi se sugereaza toti furnizorii " +
            "a caror nume se potriveste cu ceea ce scrieti. " +
            "<br/>Dupa selectarea unui furnizor, programul <b>completeaza automat<b/> toate datele acestuia. " +
            "<br/> Veti fi avertizat sonor daca niciun furnizor nu se potriveste cu ceea ce introduceti Dvs.</div>";
    static final String tooltipFurnizorNou = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). " +
            "<br/> Dupa finalizarea documentului, toate datele referitoare la acest " +
            "furnizor vor fi memorate in nomenclatorul de furnizori.</div>";
    static final String tooltipCif = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Codul de Identificare Fiscala al furnizorului (ex: RO12345678) " +
            "<br/> Atentie la atributul RO in functie de statutul furnizorului: platitor sau neplatitor de TVA</div>";
    static final String tooltipNrRegCom = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Numarul de Inregistrare la Registrul Comertului ( J ) al furnizorului " +
            "</div>";
    static final String TIP_COD_FURNIZOR = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "<b>Optional</b> : Codul atribuit de Dvs Furnizorului (daca identificati furnizorii dupa un anumit cod). " +
            "Acesta Nu va fi afisat pe niciun document. </div>";
    static final String TIP_LOCALITATE = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Localitatea furnizorului</div>";
    static final String TIP_JUDET = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Judetul furnizorului</div>";
    static final String TIP_ADRESA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Adresa furnizorului fara localitate si judet</div>";
    static final String TIP_TARA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Tara furnizorului </div>";
    static final String TIP_BANCA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "<b>Optional </b> : Numele bancii furnizorului</div>";
    static final String TIP_IBAN = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "<b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata</div>";
    static final String TIP_EMAIL = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "<b>Optional </b> : Adresa e-mail a furnizorului</div>";
    static final String TIP_PERS_CONTACT = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Persoana de contact de la furnizorul acestui document. Aceasta informatie este afisata la vizualizarea documentului.</div>";
    static final String TIP_TELEFON = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Numarul de telefon al persoanei de contact." +
            "Aceasta informatie este afisata la vizualizarea documentului. </div>";
    static final String TIP_COTA_TVA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Selectati cota TVA pentru factura.</div>";
    static final String TIP_METODA_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Alegeti din lista metoda de plata dorita.</div>";
    /**
     * Plain text rather than HTML because it is used as a tooltip. configurePlatitorTva sets the
     * same sentence on neplatitorTvaField as a literal.
     */
    static final String TIP_NEPLATITOR_TVA = "Pentru un furnizor neplatitor de TVA nu puteti selecta o cota TVA.";
    static final String TIP_DEBIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Debifati daca nu mai doriti sa platiti aceasta factura.</div>";
    static final String TIP_BIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Bifati daca doriti sa adaugati o plata pentru factura. Plata poate sa acopere integral sau partial valoarea facturii." +
            "<br/> Selectati din lista metoda de plata dorita si completati valoarea.</div>";
    static final String TIP_VALOARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Introduceti valoarea platii. In mod normal valoarea platita nu ar trebui sa fie mai mare decat valoarea facturii " +
            "iar pentru chitante aceasta  nu ar trebui sa depaseasca 5000 lei.</div>";
    static final String TIP_SERIE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Seria si numarul documentului de plata.</div>";
    static final String TIP_DATA_SCADENTA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Selectati data scadentei pentru acest document" +
            "</div>";
    static final String hintTotalFaraTva = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul fara TVA." +
            "<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa." +
            "</div>";
    static final String hintTvaTotal = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "TVA-ul total." +
            "<br/> Odata completata aceasta valoare programul poate calcula automat Total fara TVA si Totalul general, in functie de cota de TVA aleasa." +
            "</div>";
    static final String hintTotalGeneral = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul (Total fara TVA + TVA Total)." +
            "<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Total fara TVA , in functie de cota de TVA aleasa." +
            "</div>";
    static final String hintBazaTotal = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul fara TVA." +
            "<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa." +
            "</div>";
    static final String hintFereastra = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            " In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. " +
            "Facturile rezultate nu reprezinta documente contabile. " +
            "Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp." +
            "</div>";
    static final String tipPaymentNotes = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Introduceti observatii/explicatii suplimentare referitoare la plata efectuata." +
            "</div>";
    static final String tipEmitNir = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Bifati pentru a emite NIR dupa finalizarea facturii. Se va deschide automat fereastra de emitere NIR in care trebuie adaugate produsele receptionate." +
            "</div>";

    static final String tipTotal = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul." +
            "</div>";
    static final String tipTotalAlt = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul." +
            "</div>";
    static final String tipTotalNoVatB = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul fara TVA." +
            "</div>";
    static final String tipTotalVatB = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "TVA-ul total." +
            "</div>";
    static final String tipTotalNoVatC = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Totalul fara TVA." +
            "</div>";
    static final String tipTotalVatC = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "TVA-ul total." +
            "</div>";
    static final String tipReverseCharge = "<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">" +
            "Bifati si completati valorile corecte pentru produsele carora le-a fost aplicata taxarea inversa pe factura furnizorului. " +
            "Detalii referitoare la taxarea inversa gasiti <a href=\"http://www.help-site.example/ajutor/taxare-inversa-SDD_SFDD/?s=5a11/\">aici</a>." +
            "</div>";
    static final String tipSddNotes = "<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">" +
            "Bifati si completati valorile corecte pentru produsele de pe factura furnizorului carora le corespund cotele SDD/SFDD." +
            " Aceste valori nu sunt luate in considerare in Declaratia D394" +
            "</div>";
    static final String tipSaveNoPreview = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Salvati factura fara previzualizare. Aceasta poate fi ulterior vizualizata in Raport plati." +
            "</div>";
    static final String hintPreviza = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Veti putea previzualiza datele introduse pe factura si apoi o puteti salva in baza de date." +
            "</div>";
    /**
     * Error texts for invalid numeric input. validateNumeric receives invalidReverseChargeMessage
     * or invalidSddTotalMessage, and saveDocument shows the same wording as literals.
     */
    static final String invalidPaymentMessage = "Valoarea introdusa pentru plata trebuie sa fie un numar valid mai mare decat 0!";
    static final String invalidTotalMessage = "Valoarea introdusa pentru total trebuie sa fie un numar valid mai mare decat 0!";
    static final String invalidSddTotalMessage = "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor marcate ca fiind SDD/SFDD!";
    static final String invalidReverseChargeMessage = "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor cu taxare inversa!";
    /**
     * Window titles. The constructors call setTitle with literal strings that match these values.
     */
    private static final String titleNewInvoice = "Introducere factura furnizor";
    private static final String titleEditInvoice = "Editare factura furnizor";
    protected static final String stornoInvoiceTitle = "Introducere factura storno furnizor";
    private static final String titleEditStornoInvoice = "Editare factura storno furnizor";

    /**
     * Paths are relative, so they resolve against the process working directory. ImageIcon does
     * not throw for a missing file; the button just shows no image.
     */
    Icon forwardIcon = new ImageIcon("./images/buttons/document_letter_forward_green.png");
    Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
    /**
     * Both pickers start at the current date. initDialogData adds them to panelDataDocument and
     * panelDataIncasare; until then they are not on screen.
     */
    SBDatePicker dataDocumentPicker = new SBDatePicker(new Date());
    SBDatePicker dataIncasarePicker = new SBDatePicker(new Date());
    /**
     * Stays null until initDialogData creates it with no initial date. Every later use
     * (saveDocument, setModeVizualizare, onTipDocumentSchimbat) relies on that having run, which
     * the constructor guarantees.
     */
    SBDatePicker dataScadentaPicker = null;
    /**
     * Holds the parsed payment amount. saveDocument parses campValoarePlata into it before calling
     * validateDocumentHeader, which reads it for the 5000 RON receipt check. An empty payment
     * field leaves the previous value in place.
     */
    BigDecimal emptyAmount = BigDecimal.valueOf(0, 2);
    JPanelNoResults noResultsPanel = new JPanelNoResults();
    /**
     * -1 means no existing supplier has been loaded. loadFurnizor and the constructors set the
     * real id, and alegeNIR refuses to open while it is -1 on the existing-supplier tab.
     */
    int furnizorId = -1;
    /**
     * VAT-payer status of the current supplier. Every place that sets it derives it from a
     * non-empty CIF, and configurePlatitorTva, recalcAmounts, recalcFromMode and saveDocument
     * branch on it.
     */
    boolean platitorTva = true;
    /**
     * The three totals are the model behind campTotalFaraTva, campTotalTva and campTotal. Handlers
     * parse one field into its value, and recalcAmounts writes all three back. They start at zero
     * with two decimals.
     */
    protected BigDecimal totalWithoutVat = BigDecimal.valueOf(0, 2);
    protected BigDecimal totalVat = BigDecimal.valueOf(0, 2);
    protected BigDecimal valoareTotala = BigDecimal.valueOf(0, 2);
    /**
     * Reverse-charge (deductible) and SDD (non-exigible) base and VAT. recalcTvaDeductibila
     * computes them and recalcBazeTva rounds and shows them. saveDocument reads the shown fields,
     * not these values.
     */
    protected BigDecimal bazaTvaDeductibila = BigDecimal.valueOf(0, 2);
    protected BigDecimal tvaDeductibila = BigDecimal.valueOf(0, 2);
    protected BigDecimal bazaTvaNeexigibila = BigDecimal.valueOf(0, 2);
    protected BigDecimal tvaNeexigibila = BigDecimal.valueOf(0, 2);
    private String currencyCode = "RON";
    /**
     * Decimal places for every setScale in the dialog, from 2 to 4 as offered by comboZecimale. It
     * is forced back to 2 when the combo is hidden.
     */
    protected int numarZecimale = 2;
    /**
     * Set from taxareInversaCheckBox in onReverseChargeToggled, or on load when the stored
     * reverse-charge base is non-zero. It decides whether saveDocument reads the reverse-charge
     * fields.
     */
    private boolean areTaxareInversa = false;
    /**
     * Set by updateNedeductibilPanel when called with clicked true, or on load when the stored SDD
     * base is non-zero. saveDocument reads the SDD fields only while it is true.
     */
    private boolean areSDD = false;
    /**
     * Set through setFromNIR. saveDocument passes it to ReportGenerator.setShowNextDocButton in
     * the preview path.
     */
    private boolean closing = false;
    /**
     * Created in configureDialog around the original content pane. Every help handler writes its
     * HTML into it.
     */
    JPMainPane helpPane;
    /**
     * Snapshot of the existing-supplier fields, taken when that tab is hidden and written back
     * when it is shown. checkExistingSupplier and emiteChitanta also assign it.
     */
    Furnizor furnizor;
    /**
     * Snapshot of the new-supplier fields, used the same way for the "Nou" tab. The four-argument
     * constructor presets it when the given supplier is not found by name.
     */
    Furnizor furnizorNou;
    /**
     * Id of the receipt tied to the single payment of an edited document, or of a receipt chosen
     * for a storno. rebuildIncasariPanel adds it to the suggester query so that receipt stays
     * selectable.
     */
    int idIncasare = -1;
    /**
     * -1 until the document is saved or finalized, then the document id. onMonedaSchimbata and
     * onZecimaleSchimbate refresh the rate and the payment only while it is 0 or below.
     */
    public int closeOption = -1;
    public boolean confirmed = false;
    /**
     * The document passed in for editing, or null for a new one. saveDocument uses it to tell edit
     * from insert and to reuse the document and detail ids.
     */
    DocumentAchizitie documentAchizitie = null;
    /**
     * 's' marks a storno document. Every branch in the dialog compares with 's' only, so any other
     * value behaves as a normal invoice; 'n' is the default.
     */
    char tipDocument = 'n';
    /**
     * Filled only when an edited document has more than one payment. The payment editor is then
     * disabled and saveDocument passes this list on unchanged.
     */
    ArrayList<IncasarePlata> listaPlati;
    /**
     * One map per linked NIR, read through the keys "id", "numar" and "data". Loaded for edited
     * documents and extended by alegeNIR.
     */
    private ArrayList<HashMap> listaNIRuri;
    /**
     * Receives the extra company data (VAT status, state, postal code, turnover, staff, activity)
     * fetched by preluareDateInternet. A fresh instance is created on every fetch.
     */
    Furnizor emptySupplier = new Furnizor();
    SwingWorker worker;
    /**
     * The document built by a successful save or finalized preview, for the caller to read after
     * the dialog closes.
     */
    DocumentAchizitie documentRezultat = null;
    /**
     * True only when the dialog was opened with an existing document. rebuildIncasariPanel then
     * adds the already-linked receipt to its query.
     */
    boolean documentEditat = false;
    /**
     * The balloon shown by onCotaSelected. ascundeBalon hides it when the rate combo loses focus.
     */
    private SBBalloonTip balloonTip = null;
    protected ButtonGroup paymentButtonGroup;
    protected JButton addSupplierButton;
    protected JButton emiteChitantaButton;
    protected JLabel regComLabel;
    protected JLabel codFurnizorLabel;
    protected JLabel localitateLabel;
    protected JLabel judetLabel;
    protected JLabel taraLabel;
    protected JLabel telefonLabel;
    protected JLabel contactLabel;
    protected JLabel emailLabel;
    protected JLabel bancaLabel;
    protected JLabel ibanLabel;
    protected JLabel serieNrLabel;
    protected JLabel totalGeneralLabel;
    protected JLabel totalFaraTvaTILabel;
    protected JLabel totalTvaTILabel;
    protected JLabel totalFaraTvaSDDLabel;
    protected JLabel totalTvaSDDLabel;
    protected JLabel dataEmiteriiLabel;
    protected JLabel termenPlataLabel;
    protected JLabel cotaTvaLabel;
    protected JLabel serieNumarLabel;
    protected JLabel monedaLabel;
    protected JTextField neplatitorTvaField;
    protected JPanel previewPanel;
    protected JPanel seriesPanel;
    protected JPanel supplierAddressPanel;
    protected JPanel supplierContactPanel;
    protected JPanel tabPanel;
    protected JPanel emiteChitantaPanel;
    protected JPanel dataPlataPanel;
    protected JPanel taxareInversaSddPanel;
    protected JPanel mainContentPanel;
    protected JPanel invoiceFieldsPanel;
    protected JPanel invoiceDatesPanel;
    protected JPanel footerPanel;
    protected JPanel serieNumarCotaPanel;
    protected JPanel monedaPanel;
    protected JPanel mentiuniPanel;
    protected JScrollPane adresaScroll;
    protected JScrollPane platiScroll;
    protected JScrollPane mentiuniScroll;
    protected JButton netButton;
    protected JComboBox comboCotaTva;
    protected JCheckBox checkLegat;
    protected JComboBox comboMoneda;
    protected JComboBox comboZecimale;
    protected JComboBox comboTipIncasare;
    protected JCheckBox checkPlata;
    protected JCheckBox checkSDD;
    protected JCheckBox taxareInversaCheckBox;
    protected JEditorPane editorPaneTaxareInversa;
    protected JEditorPane editorNIR;
    protected JFormattedTextField campTotalFaraTva;
    protected JFormattedTextField campTotal;
    protected JFormattedTextField campTotalTvaSDD;
    protected JLabel etichetaAdresa;
    protected JLabel etichetaPrecizie;
    protected JLabel etichetaAjutor;
    protected JLabel etichetaNumarIncasare;
    protected JPanel alegeNirPanel;
    protected JPanel panelButoane;
    protected JPanel serieNrIncasarePanel;
    protected JPanel existingSupplierPanel;
    protected JPanel panelFurnizor;
    protected JPanel panelIncasare;
    protected JPanel panelFurnizorNou;
    protected JPanel panelInfoPlati;
    protected JPanel panelAjutor;
    protected JScrollPane scrollNIR;
    protected JTextArea areaAdresa;
    protected JTextArea areaExplicatie;
    protected JTextField campCurs;
    protected SBACPanel acFurnizor;
    protected JTextField campDenumire;
    protected JTextField observatiiField;
    protected JTextField campSerieNumar;
    protected JTextField campValoarePlata;
    protected JTabbedPane tabbedPane;
  protected JButton			btnNIR;
  protected JFormattedTextField campTotalTva;
  protected JTextField			campCif;
	protected JLabel labelCurs;
	protected SBACPanel acJudet;
	protected JTextField campLocalitate;
	protected JTextField campNumarFactura, campTelefon;
	protected JButton confirmButton;
	protected JFormattedTextField campTotalFaraTvaSDD;
	protected JFormattedTextField campTotalFaraTvaTI;
	protected JFormattedTextField campTvaTI;
    protected javax.swing.JEditorPane editorPlati;
    protected javax.swing.JLabel etichetaObservatii;
    protected javax.swing.JLabel etichetaValoarePlata;
    protected javax.swing.JLabel etichetaDataPlata;
    protected javax.swing.JPanel panelDataIncasare;
    protected javax.swing.JPanel sddPanel;
    protected javax.swing.JPanel taxareInversaPanel;
    protected javax.swing.JTextField campBanca;
    /**
     * rebuildIncasariPanel replaces this component with a new instance, so code must read the
     * field again instead of keeping an old reference.
     */
    protected SBACPanel acIncasari;
    protected javax.swing.JTextField campCodFurnizor;
    protected javax.swing.JTextField campEmail;
    protected javax.swing.JTextField campIban;
    protected javax.swing.JTextField campPersoanaContact;
    protected javax.swing.JTextField campRegCom;
    protected javax.swing.JTextField campTara;
    protected JButton previewButton;
	protected JLabel fiscalCodeLabel;
	protected JLabel denumireLabel;
	protected JLabel lblBazaDeductibila;
	protected JLabel lblTvaDeductibila;
	protected JPanel panelDataDocument;
	protected JPanel panelDataScadenta;
	protected JPanel dataScadentaPickerPanel;
	protected JPanel totaluriPanel;
	protected JPanel supplierIdentityPanel;
	protected JPanel sddTotalsPanel;
	protected JPanel panelTvaDeductibil;

    /**
     * The modal flag is not used, because the delegated constructor always opens the dialog
     * application-modal.
     */
    public JDialogFacturaAchizitie(java.awt.Frame parent, boolean modal) {
        this(parent, null);
    }

    /**
     * Builds the widgets, wires the tab listeners, loads the combos, then either fills everything
     * from doc (edit mode) or leaves a blank form. The order matters: the fill code needs the
     * models and pickers that initDialogData sets up.
     */
    public JDialogFacturaAchizitie(java.awt.Window parent, DocumentAchizitie doc)
    {
        // APPLICATION_MODAL blocks every other window of the application while the dialog is
        // shown.
        super(parent, ModalityType.APPLICATION_MODAL);

        // configureDialog runs initComponents, so every component field is non-null after this
        // call.
        configureDialog(parent);

        // Each tab change moves panelFurnizor to the newly selected tab. initComponents registers
        // onTabSchimbat, which makes the same call, but the second call returns early because the
        // panel has already moved.
        tabbedPane.addChangeListener(new javax.swing.event.ChangeListener()
        {

            @Override
            public void stateChanged(javax.swing.event.ChangeEvent e)
            {
                setModFurnizor(tabbedPane.getSelectedIndex());
            }
        });

        // salvam furnizorul introdus manual sau cel selectat
        existingSupplierPanel.addComponentListener(new java.awt.event.ComponentAdapter()
        {

            @Override
            public void componentHidden(java.awt.event.ComponentEvent e)
            {
                // Both tabs share one set of supplier fields, so the current values are saved into
                // furnizor and the fields cleared before the panel is shown under the other tab.
                furnizor = readFurnizor(panelFurnizor);
                Common.clearPanel(panelFurnizor);
            }

            @Override
            public void componentShown(java.awt.event.ComponentEvent e)
            {
                // Restores the snapshot taken when this tab was last hidden, or leaves empty
                // fields if none was taken.
                if (furnizor != null)
                {
                    fillFurnizor(furnizor);
                } else
                {
                    Common.clearPanel(panelFurnizor);
                }
            }
        });

        // Same snapshot and restore logic for the "Nou" tab, kept in furnizorNou.
        panelFurnizorNou.addComponentListener(new java.awt.event.ComponentAdapter()
        {

            @Override
            public void componentHidden(java.awt.event.ComponentEvent e)
            {
                furnizorNou = readFurnizor(panelFurnizorNou);
                Common.clearPanel(panelFurnizorNou);
            }

            @Override
            public void componentShown(java.awt.event.ComponentEvent e)
            {
                // The isShowing test means the snapshot is restored only while the panel is
                // actually on screen.
                if (furnizorNou != null && panelFurnizorNou.isShowing())
                {
                    fillFurnizor(furnizorNou);
                } else
                {
                    Common.clearPanel(panelFurnizorNou);
                }
            }
        });

        // A failure while loading combos or pickers is only printed, and construction continues
        // with whatever was loaded.
        try
        {
            initDialogData();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // The NIR list, the multi-payment table and the receipt selector stay hidden until the
        // loaded document or a user action needs them.
        scrollNIR.setVisible(false);
        panelInfoPlati.setVisible(false);
        serieNrIncasarePanel.setVisible(false);

        if (doc != null)
        {
            // The "emit NIR after finalizing" option is offered only for new documents, so it is
            // hidden when editing.
            documentEditat = true;
            checkLegat.setVisible(false);
            tipDocument = doc.getTipDocument();
            documentAchizitie = doc;

            // Storno documents get their own edit title. Any other type uses the normal one.
            if (tipDocument != 's')
            {
                setTitle("Editare factura furnizor");
            } else
            {
                setTitle("Editare factura storno furnizor");
            }

            fillFurnizor(doc.getFurnizor());
            // VAT-payer status is derived from whether the stored CIF is empty, not from a stored
            // flag, and configurePlatitorTva then shows or hides the rate controls to match.
            platitorTva = !SBStringUtils.isEmpty(doc.getFurnizor().getCif());
            furnizorId = doc.getFurnizor().getId();
            configurePlatitorTva(platitorTva);

            try
            {
                // Dates are stored as ISO strings. A value that fails to parse is only printed,
                // and the picker keeps the current date.
                dataDocumentPicker.setDate(Common.isoDateFormat.parse(doc.getDataEmiterii()));
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // The due date is optional. An empty string leaves the picker with no date, which
            // saveDocument saves as an empty string.
            if (!doc.getDataScadentei().isEmpty())
            {
                try
                {
                    dataScadentaPicker.setDate(Common.isoDateFormat.parse(doc.getDataScadentei()));
                } catch (Exception ex)
                {
                    Logger.getLogger(JDialogFacturaAchizitie.class.getName()).log(Level.SEVERE, null, ex);
                }
            }

            areaExplicatie.setText(doc.getExplicatie());
            String _moneda = doc.getMoneda();

            // Drops the item listener at index 1 of the combo before the stored rate is selected
            // in code, so that listener does not react to this selection.
            comboCotaTva.removeItemListener(comboCotaTva.getItemListeners()[1]);

            // Looks up the stored rate by id. If no entry matches, the combo keeps its current
            // selection.
            int tva_id = doc.getCotaTVAId();
            for (int i = 0; i < comboCotaTva.getItemCount(); i++)
            {
                if (((CotaTva) comboCotaTva.getItemAt(i)).getTvaId() == tva_id)
                {
                    comboCotaTva.setSelectedItem((CotaTva) comboCotaTva.getItemAt(i));
                    break;
                }
            }

            // Looks up the stored currency by symbol. Selecting it fires onMonedaSchimbata, and
            // the next line then overwrites the fetched rate with the stored one.
            for (int i = 0; i < comboMoneda.getItemCount(); i++)
            {
                if (((Moneda) comboMoneda.getItemAt(i)).getSimbol().equals(_moneda))
                {
                    comboMoneda.setSelectedItem((Moneda) comboMoneda.getItemAt(i));
                    break;
                }
            }

            campCurs.setText(doc.getCursSchimb().toString());

            // The decimal choices are the strings "2", "3" and "4", so the stored precision is
            // compared as text. A value outside that set leaves the combo as it was.
            String precizie = String.valueOf(doc.getPrecizie());
            for (int i = 0; i < comboZecimale.getItemCount(); i++)
            {
                if (comboZecimale.getItemAt(i).toString().equals(precizie))
                {
                    comboZecimale.setSelectedIndex(i);
                    break;
                }
            }

            areaExplicatie.setText(doc.getExplicatie());
            campNumarFactura.setText(doc.getSerieNumar());

            // The stored totals are taken as they are, without deriving one from another, and
            // updateCotaTva(true) then shows the reverse-charge or SDD panels that fit the chosen
            // rate.
            totalWithoutVat = doc.getValoare();
            valoareTotala = doc.getValoareTotala();
            totalVat = doc.getValoareTVA();
            campTotal.setText(valoareTotala.toString());
            updateCotaTva(true);

            // citim detaliile de taxare inversa si SDD
            DocumentAchizitieDetaliu d = doc.getDocDetalii();

            // Details exist only for documents saved with reverse-charge or SDD values. A non-zero
            // base turns the matching flag and panel on.
            if (d != null)
            {
                bazaTvaDeductibila = d.getTotalFaraTvaTInversa();
                tvaDeductibila = d.getTotalTvaTInversa();
                bazaTvaNeexigibila = d.getTotalFaraTvaSDD();
                tvaNeexigibila = d.getTotalTvaSDD();

                if (bazaTvaDeductibila.compareTo(BigDecimal.ZERO) != 0)
                {
                    taxareInversaCheckBox.setSelected(true);
                    areTaxareInversa = true;
                    updateTvaDeductibilPanel(false);
                }

                if (bazaTvaNeexigibila.compareTo(BigDecimal.ZERO) != 0)
                {
                    checkSDD.setSelected(true);
                    areSDD = true;
                    updateNedeductibilPanel(false);
                }
            }  // end tva deductibil+ tva nedeductibil

            // Rounds the loaded totals to the chosen precision and writes them, and the detail
            // bases, into the fields.
            recalcAmounts();

            // citim platile documentului
            ArrayList<IncasarePlata> list = doc.getPlati();
            // Exactly one payment is loaded into the editable payment panel. More than one is
            // shown read-only through buildPlatiInfo, and none leaves the payment checkbox clear.
            if (list.size() == 1)
            {
                IncasarePlata plata = list.get(0);

                idIncasare = plata.getIncasare_id();
                comboTipIncasare.setSelectedItem(plata.getTipIncasare());
                checkPlata.setSelected(true);
                // Called after the checkbox is selected so the payment fields become visible. With
                // false, the payment type and amount are not replaced by defaults.
                updatePlata(false);

                observatiiField.setText(plata.getObservatii());
                campSerieNumar.setText(plata.getNumar());

                try
                {
                    dataIncasarePicker.setDate(Common.isoDateFormat.parse(plata.getData_incasare()));
                } catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // The amount is written after updatePlata so nothing reset there overwrites it.
                campValoarePlata.setText(plata.getValoare() + "");
                // For a storno paid by receipt, the stored receipt is put back into the rebuilt
                // receipt selector and its amount and date fields are locked.
                if (isStornoChitanta())
                {
                    setChitantaSelectata(plata.getSerie() + plata.getNumar(), plata.getValoare() + "", plata.getData_incasare(),
                            plata.getIncasare_id(), plata.getMoneda());
                }

            } // daca exista mai multe plati pe documentul respectiv
            else if (list.size() > 1)
            {
                // With several payments, the payment checkbox and editor are disabled.
                // saveDocument keeps listaPlati as it is because the checkbox stays clear.
                listaPlati = list;
                checkPlata.setSelected(false);
                checkPlata.setEnabled(false);
                panelInfoPlati.setVisible(true);
                panelIncasare.setVisible(false);
                buildPlatiInfo();
            }

            // citim informatiile daca exista sau nu NIR-ul
            ArrayList<Integer> listaIdsNiruri = DocumentAchizitie.getListaIdsNIRuri(doc.getDocumentId());
            if (listaIdsNiruri.size() > 0)
            {
                scrollNIR.setVisible(true);
                listaNIRuri = doc.getListaBasicInfoNIR(doc.getDocumentId());
                editorNIR.setText(buildNIRInfo(listaNIRuri));
            }

            // Supplier fields become editable in edit mode.
            setEditMode(true);
        } else
        {
            // New documents hide the NIR chooser. The checkLegat option is used instead after
            // finalizing.
            alegeNirPanel.setVisible(false);
            setEditMode(false);
        }

        // textul bifei de plata depinde de tipul documentului
        checkPlata.setText(tipDocument == 's' ? "Incaseaza cu" : "Plateste cu");

        // Applies the shared text-area setup to the address field.
        Common.configureTextArea(areaAdresa);

        acFurnizor.setAlertIfNoMatch(true);

        // While panelFurnizor is still under the "Existent" tab this call returns at once. It
        // changes nothing here.
        setModFurnizor(0);

        // mod simplificat
        if (!Common.isModComplet())
        {
            // In the simplified mode only new suppliers can be entered: the "Nou" tab is forced,
            // the internet lookup button is shown and the "Existent" tab is disabled.
            tabbedPane.setSelectedIndex(1);
            setModFurnizor(1);

            netButton.setVisible(true);

            // modulul furnizor
            tabbedPane.setEnabledAt(0, false);

        }

        // Draws the 19% rate in grey in the rate list.
        comboCotaTva.setRenderer(new CoteListCellRenderer());

        // The deprecated focus hint is wrapped so an unsupported call cannot stop construction.
        try
        {
            campNumarFactura.setNextFocusableComponent(campTotalFaraTva);
        } catch (Exception e)
        {
        }

        // Rate changes made after construction go through onCotaSelected, which updates panels and
        // totals.
        comboCotaTva.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent evt)
            {
                onCotaSelected(evt);
            }
        });

        // pack sizes the dialog from preferred sizes after all visibility changes above.
        acFurnizor.requestFocusInWindow();
        this.pack();

    }

    /**
     * Used when the caller already knows the document type (for example 's' for storno) and
     * possibly the supplier.
     */
    public JDialogFacturaAchizitie(java.awt.Window parent, DocumentAchizitie doc, Furnizor furnizor, char storno)
    {
        // Everything in the main constructor ran while tipDocument was still 'n' or the doc's
        // type, so the type-dependent texts are set again below.
        this(parent, doc);

        // The supplier fields are made editable whatever the main constructor decided.
        setEditMode(true);
        tipDocument = storno;
        checkPlata.setText(tipDocument == 's' ? "Incaseaza cu" : "Plateste cu");
        if (doc == null)
        {
            setTitle(tipDocument == 's' ? "Introducere factura storno furnizor" : "Introducere factura furnizor");
        }

        if (furnizor != null)
        {
            // A supplier whose name is already in the database fills the existing-supplier fields.
            // Otherwise it becomes the new-supplier snapshot, and switching to tab 1 restores it
            // through the component listener.
            if (Furnizor.findByDenumire(furnizor.getDenumire()) != null)
            {
                fillFurnizor(furnizor);
            } else
            {
                furnizorNou = furnizor;
                tabbedPane.setSelectedIndex(1);
                setModFurnizor(1);
            }

            // VAT-payer status follows the given supplier's CIF, as elsewhere.
            platitorTva = !SBStringUtils.isEmpty(furnizor.getCif());
            furnizorId = furnizor.getId();
            configurePlatitorTva(platitorTva);
            campNumarFactura.requestFocus();
        } else
        {
            acFurnizor.requestFocus();
        }

        this.pack();
    }

    /**
     * Must run before anything else touches the widgets: it creates them through initComponents
     * and then wraps the content pane into the help pane.
     */
    private void configureDialog(java.awt.Window parent)
    {
        // Strict date parsing makes out-of-range dates such as 31.02 fail instead of rolling over.
        Common.dateFormat.setLenient(false);
        Common.dateFormat.setLenient(false);
        // Resets the three totals to zero with two decimals.
        resetValori();
        // Resizability is turned off while the preferred size is set and turned back on before the
        // components are built.
        this.setResizable(false);

        java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        setDimensions(dim);
        this.setResizable(true);
        initComponents();

        acFurnizor.getSbTextField().setName("tbFurnizorExistent");
        dataDocumentPicker.addFocusListener(new java.awt.event.FocusAdapter()
        {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showNirDateHelp(evt);
            }
        });

        noResultsPanel.setBorder(BorderFactory.createTitledBorder(""));
        // Marks the no-results panel as hidden, with its small preferred height applied by
        // setResultsVisible.
        setResultsVisible(false);

        // The internet lookup button is shown only on the new-supplier tab or in simplified mode.
        netButton.setVisible(false);

        // The decimals combo and its label are hidden when the PRECIZIE_VARIABILA facility is
        // allowed or when the "precizie" setting is not "true". With the combo hidden,
        // onZecimaleSchimbate and saveDocument keep two decimals.
        boolean sP = new Config().getValue("precizie").equals("true");
        if (Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || !sP)
        {
            etichetaPrecizie.setVisible(false);
            comboZecimale.setVisible(false);
        }

        // The content pane built by initComponents is wrapped by JPMainPane together with the
        // button panel and then replaced by it.
        JPanel main = (JPanel) getContentPane();

        this.helpPane = new JPMainPane(main, this.panelButoane);
        // A 1024x768 screen gets a smaller help area of 490x100.
        if (dim.width == 1024 && dim.height == 768)
        {
            helpPane.setHelpSize(new java.awt.Dimension(490, 100));
        }

        helpPane.stretchHelpPane();

        this.setContentPane(helpPane);

        this.setLocationRelativeTo(parent);
        areaAdresa.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N

        // The free-text name field is used only on the new-supplier tab, so it starts hidden.
        campDenumire.setVisible(false);

        // The help pane starts with the general explanation of the window.
        helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce "
                + "facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. "
                + "Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
        etichetaAjutor.setText("");

        editorPaneTaxareInversa.setText("<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">Bifati si completati valorile "
                + "corecte pentru produsele carora le-a fost aplicata taxarea inversa pe factura furnizorului. Detalii "
                + "referitoare la taxarea inversa gasiti <a href=\"http://help.example/ajutor/taxare-inversa-SDD_SFDD/?s=5a11/\">aici</a>.</div>");
        editorPaneTaxareInversa.setEditable(false);
        // Link clicks in this pane reach both this dialog's hyperlinkUpdate and the listener added
        // in initComponents.
        editorPaneTaxareInversa.addHyperlinkListener(this);

        // The help strip under the reverse-charge/SDD panels stays hidden until updateCotaTva
        // shows it for a matching rate.
        panelAjutor.setVisible(false);
        if (tabbedPane.getParent() == panelFurnizorNou)
        {
            setEditMode(true);

        } else
        {
            setEditMode(false);
        }

    }

    /**
     * The height is a percentage of the screen height picked from the table below, for example 900
     * px gives 85%, or 765 px. The width is the full 1024 px on a 1024 px screen, 1200 px on
     * screens wider than 1280 px, and 95% otherwise.
     */
    private void setDimensions(Dimension dim)
    {
        // setam inaltimea
        int inaltime = 0;
        int procent = 95;

        // Exact heights map to fixed percentages, and larger screens get a smaller share so the
        // dialog does not grow too tall.
        switch (dim.height)
        {
            case 800:
                procent = 95;
                break;
            case 864:
                procent = 90;
                break;
            case 900:
                procent = 85;
                break;
            case 960:
                procent = 80;
                break;
            case 1024:
                procent = 75;
                break;
            case 1050:
                procent = 72;
                break;
            default:
                // Heights not listed keep 95% when 768 px or less and drop to 70% otherwise, so
                // 1080 px gives 756 px.
                procent = dim.height <= 768 ? procent : 70;
        }

        // Integer arithmetic truncates, so 864 px at 90% gives exactly 777 px.
        inaltime = (dim.height * procent) / 100;

        // setam latimea
        int latime = dim.width == 1024 ? (dim.width * 100) / 100 : (dim.width > 1280 ? 1200 : (dim.width * 95) / 100);

        // For example, a 1280 px wide screen gives 1216 px, and a 1920 px one gives 1200 px.
        setPreferredSize(new java.awt.Dimension(latime, inaltime));
    }

    /**
     * Lets a caller set the totals from strings. The total is always taken. Net and VAT are taken
     * only for a VAT payer and only when not empty, and a non-payer gets zeros. Any parse error,
     * for example an empty total, is printed and leaves the fields as they were before the failing
     * step.
     */
    public void setValori(String tGeneral, String tTVA, String tFaraTVA)
    {
        try
        {
            // ROUND_HALF_UP is the legacy constant for RoundingMode.HALF_UP. With 2 decimals,
            // "10.005" becomes 10.01.
            valoareTotala = new BigDecimal(tGeneral).setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);

            if (isFurnizorPlatitorTVA())
            {
                if (!tFaraTVA.isEmpty())
                {
                    totalWithoutVat = new BigDecimal(tFaraTVA).setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
                }
                if (!tTVA.isEmpty())
                {
                    totalVat = new BigDecimal(tTVA).setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
                }
            } else
            {
                // A non-payer invoice has no separate net or VAT, so both are zero at the current
                // precision.
                totalWithoutVat = BigDecimal.ZERO.setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
                totalVat = BigDecimal.ZERO.setScale(numarZecimale, BigDecimal.ROUND_HALF_UP);
            }

            campTotal.setText(valoareTotala.toString());
            campTotalFaraTva.setText(totalWithoutVat.toString());
            campTotalTva.setText(totalVat.toString());
            // Copies the new total into the payment amount for normal documents, or for a storno
            // with no receipt chosen.
            setValoarePlatita(true);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns the whole form read-only. It removes the "Nou" tab and disables the header, totals and
     * reverse-charge inputs. It relies on initDialogData having created dataScadentaPicker.
     */
    private void setModeVizualizare()
    {
        etichetaNumarIncasare.setVisible(true);
        campSerieNumar.setVisible(true);
        checkPlata.setEnabled(false);
        comboTipIncasare.setEnabled(false);
        setEditMode(false);
        acFurnizor.setEnabled(false);
        campDenumire.setEditable(false);
        panelFurnizorNou.setEnabled(false);
        // Removing tab 1 leaves only the existing-supplier tab.
        tabbedPane.remove(1);

        setEditModeAntet(false);
        dataDocumentPicker.setEnabled(false);
        dataScadentaPicker.setEnabled(false);

        comboCotaTva.setEnabled(false);
        comboZecimale.setEnabled(false);
        comboMoneda.setEnabled(false);

        campCurs.setEnabled(false);
        campTotalFaraTva.setEnabled(false);
        campTotalTva.setEnabled(false);

        campTotal.setEnabled(false);
        campTotalFaraTvaTI.setEditable(false);

        campTvaTI.setEditable(false);
        taxareInversaCheckBox.setEnabled(false);

    }

    /**
     * Toggles editing of the supplier detail fields. The name fields (suggester or free text) are
     * not affected.
     */
    private void setEditMode(boolean edit)
    {
        campCif.setEditable(edit);
        campRegCom.setEditable(edit);
        campCodFurnizor.setEditable(edit);

        campLocalitate.setEditable(edit);
        acJudet.setEnabled(edit);

        areaAdresa.setEditable(edit);
        campTara.setEditable(edit);
        campIban.setEditable(edit);
        campEmail.setEditable(edit);
        campBanca.setEditable(edit);
        campPersoanaContact.setEditable(edit);
        campTelefon.setEditable(edit);
    }

    /**
     * setEditable on the combos only controls free typing in the combo editor, not whether an item
     * can be picked.
     */
    private void setEditModeAntet(boolean edit)
    {
        panelDataDocument.setEnabled(edit);
        dataScadentaPickerPanel.setEnabled(edit);

        campNumarFactura.setEditable(edit);
        comboCotaTva.setEditable(edit);
        comboMoneda.setEditable(edit);
        campCurs.setEditable(edit);
        comboZecimale.setEditable(edit);

    }

    /**
     * Shows the rate combo and enables the net and VAT totals for a VAT payer. A non-payer gets
     * the read-only notice in the same grid cell and greyed total fields. The reverse-charge and
     * SDD checkboxes are enabled only for payers.
     */
    private void configurePlatitorTva(boolean platitor)
    {
        this.neplatitorTvaField.setVisible(!platitor);
        comboCotaTva.setEnabled(platitor);
        comboCotaTva.setVisible(platitor);

        campTotalFaraTva.setEnabled(platitor);
        campTotalTva.setEnabled(platitor);

        // The grey background marks net and VAT as not applicable for a non-payer.
        if (!platitor)
        {
            campTotalFaraTva.setBackground(new java.awt.Color(235, 235, 235));
            campTotalTva.setBackground(new java.awt.Color(235, 235, 235));
        } else
        {
            campTotalFaraTva.setBackground(new java.awt.Color(255, 255, 255));
            campTotalTva.setBackground(new java.awt.Color(255, 255, 255));

        }

        taxareInversaCheckBox.setEnabled(platitor);
        checkSDD.setEnabled(platitor);

        campTotalFaraTvaTI.setEnabled(platitor);
        campTvaTI.setEnabled(platitor);
        // Selecting the first rate fires the combo's item listeners, so the totals are recomputed
        // for that rate.
        if (platitor)
        {
            comboCotaTva.setSelectedIndex(0);
        }
        neplatitorTvaField.setToolTipText("Pentru un furnizor neplatitor de TVA nu puteti selecta o cota TVA.");
    }

    /**
     * Returns the dialog's own list, not a copy, so changes by the caller show up here.
     */
    public ArrayList<HashMap> getListaNIRuri()
    {
        return listaNIRuri;
    }

    /**
     * Collects the "id" entry of each NIR map as an Integer through
     * DocumentDraft.getIntOrNegative. A null or empty list gives an empty result.
     */
    public ArrayList<Integer> getListaIdNIRuri()
    {
        ArrayList<Integer> idNIRuri = new ArrayList<>();

        if (listaNIRuri != null && listaNIRuri.size() > 0)
        {
            for (int i = 0; i < listaNIRuri.size(); i++)
            {
                HashMap nir = listaNIRuri.get(i);
                idNIRuri.add(DocumentDraft.getIntOrNegative(nir, "id"));
            }
        }

        return idNIRuri;
    }

    /**
     * Same as getListaIdNIRuri but keeps each id as the string returned by
     * DocumentDraft.getString.
     */
    @Deprecated
    public ArrayList<String> getStringListaIdNIRuri()
    {
        ArrayList<String> idNIRuri = new ArrayList<>();

        if (listaNIRuri != null && listaNIRuri.size() > 0)
        {
            for (int i = 0; i < listaNIRuri.size(); i++)
            {
                HashMap nir = listaNIRuri.get(i);
                idNIRuri.add(DocumentDraft.getString(nir, "id"));
            }
        }

        return idNIRuri;
    }

   /**
    * Joins the ids with ", " and ends with a single space, so ids 3 and 7 give "3, 7 ". A null or
    * empty list gives "".
    */
   @Deprecated
    public String getListaIdNIR()
    {
        String idNIRuri = "";

        if (listaNIRuri != null && listaNIRuri.size() > 0)
        {
            for (int i = 0; i < listaNIRuri.size(); i++)
            {
                HashMap nir = listaNIRuri.get(i);
                // The separator depends on whether another entry follows: ", " between entries, "
                // " after the last.
                idNIRuri += DocumentDraft.getString(nir, "id") + (i + 1 < listaNIRuri.size() ? ", " : " ");
            }
        }

        return idNIRuri;
    }

    /**
     * Replaces the list reference. alegeNIR uses it when no NIRs were linked before.
     */
    public void setListaNIRuri(ArrayList<HashMap> listaNIRuri)
    {
        this.listaNIRuri = listaNIRuri;
    }

    /**
     * Puts the three totals back to zero with two decimals. Detail bases and flags are not
     * touched.
     */
    private void resetValori()
    {
        totalWithoutVat = BigDecimal.valueOf(0, 2);
        totalVat = BigDecimal.valueOf(0, 2);
        valoareTotala = BigDecimal.valueOf(0, 2);

    }

	// Builds the dialog's components, their layout and listeners.
	private void initComponents() {
		addSupplierButton = new JButton();
		paymentButtonGroup = new ButtonGroup();
		tabbedPane = new JTabbedPane();
		existingSupplierPanel = new JPanel();
		panelFurnizor = new JPanel();
		supplierIdentityPanel = new JPanel();
		campDenumire = new JTextField();
		denumireLabel = new JLabel();
		fiscalCodeLabel = new JLabel();
		campCif = new JTextField();
		regComLabel = new JLabel();
		campRegCom = new JTextField();
		codFurnizorLabel = new JLabel();
		campCodFurnizor = new JTextField();
		// The suggester reads supplier names from the furnizori table together with their
		// furnizor_id. The SQL tail leaves out rows marked deleted and sorts names
		// case-insensitively.
		acFurnizor = new SBACPanel("furnizori", "denumire", "furnizor_id", " and deleted!='y' order by lower(denumire) asc");
		netButton = new JButton();
		previewPanel = new JPanel();
		seriesPanel = new JPanel();
		supplierAddressPanel = new JPanel();
		etichetaAdresa = new JLabel();
		adresaScroll = new JScrollPane();
		areaAdresa = new JTextAreaSb();
		localitateLabel = new JLabel();
		campLocalitate = new JTextField();
		judetLabel = new JLabel();
		taraLabel = new JLabel();
		// Country suggestions come from the tara values already stored for suppliers.
		campTara = new SBAutoSuggesterJTextField("furnizori", "tara", true);
		// County suggestions come from valori_generale rows whose key is 'judet'.
		acJudet = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
		supplierContactPanel = new JPanel();
		campIban = new JTextField();
		campBanca = new JTextField();
		campEmail = new JTextField();
		campPersoanaContact = new JTextField();
		campTelefon = new JTextField();
		telefonLabel = new JLabel();
		contactLabel = new JLabel();
		emailLabel = new JLabel();
		bancaLabel = new JLabel();
		ibanLabel = new JLabel();
		panelFurnizorNou = new JPanel();
		tabPanel = new JPanel();
		panelIncasare = new JPanel();
		checkPlata = new JCheckBox();
		etichetaValoarePlata = new JLabel();
		campValoarePlata = new JTextField();
		etichetaNumarIncasare = new JLabel();
		campSerieNumar = new JTextField();
		comboTipIncasare = new JComboBox<>();
		etichetaObservatii = new JLabel();
		observatiiField = new JTextField();
		serieNrIncasarePanel = new JPanel();
		serieNrLabel = new JLabel();
		// Placeholder receipt selector. rebuildIncasariPanel swaps in one filtered for the current
		// supplier and currency.
		acIncasari = new SBACPanel();
		emiteChitantaPanel = new JPanel();
		emiteChitantaButton = new JButton();
		dataPlataPanel = new JPanel();
		panelDataIncasare = new JPanel();
		etichetaDataPlata = new JLabel();
		totaluriPanel = new JPanel();
		lblBazaDeductibila = new JLabel();
		campTotalFaraTva = new JFormattedTextField();
		campTotalTva = new JFormattedTextField();
		campTotal = new JFormattedTextField();
		lblTvaDeductibila = new JLabel();
		totalGeneralLabel = new JLabel();
		taxareInversaSddPanel = new JPanel();
		taxareInversaPanel = new JPanel();
		panelTvaDeductibil = new JPanel();
		totalFaraTvaTILabel = new JLabel();
		campTotalFaraTvaTI = new JFormattedTextField();
		totalTvaTILabel = new JLabel();
		campTvaTI = new JFormattedTextField();
		taxareInversaCheckBox = new JCheckBox();
		sddPanel = new JPanel();
		sddTotalsPanel = new JPanel();
		totalFaraTvaSDDLabel = new JLabel();
		campTotalFaraTvaSDD = new JFormattedTextField();
		totalTvaSDDLabel = new JLabel();
		campTotalTvaSDD = new JFormattedTextField();
		checkSDD = new JCheckBox();
		panelAjutor = new JPanel();
		etichetaAjutor = new JLabel();
		editorPaneTaxareInversa = new JEditorPane();
		panelInfoPlati = new JPanel();
		platiScroll = new JScrollPane();
		editorPlati = new JEditorPane();
		panelButoane = new JPanel();
		confirmButton = new JButton();
		previewButton = new JButton();
		checkLegat = new JCheckBox();
		mainContentPanel = new JPanel();
		invoiceFieldsPanel = new JPanel();
		invoiceDatesPanel = new JPanel();
		dataEmiteriiLabel = new JLabel();
		panelDataDocument = new JPanel();
		panelDataScadenta = new JPanel();
		termenPlataLabel = new JLabel();
		dataScadentaPickerPanel = new JPanel();
		footerPanel = new JPanel();
		serieNumarCotaPanel = new JPanel();
		cotaTvaLabel = new JLabel();
		campNumarFactura = new JTextField();
		comboCotaTva = new JComboBox<>();
		serieNumarLabel = new JLabel();
		neplatitorTvaField = new JTextField();
		monedaPanel = new JPanel();
		monedaLabel = new JLabel();
		comboMoneda = new JComboBox<>();
		campCurs = new JTextField();
		labelCurs = new JLabel();
		etichetaPrecizie = new JLabel();
		comboZecimale = new JComboBox<>();
		mentiuniPanel = new JPanel();
		mentiuniScroll = new JScrollPane();
		areaExplicatie = new JTextAreaSb();
		alegeNirPanel = new JPanel();
		btnNIR = new JButton();
		scrollNIR = new JScrollPane();
		editorNIR = new JEditorPane();

		// Opens the supplier list dialog. This button is created here but not placed in any panel.
		addSupplierButton.setMnemonic('a');
		addSupplierButton.setToolTipText("Adauga furnizor");
		addSupplierButton.setPreferredSize(new Dimension(23, 23));
		addSupplierButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		addSupplierButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showSupplierNomenclator(evt);
			}
		});

		// Closing is handled by the windowClosing listener below, which disposes the dialog
		// without setting confirmed.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		setTitle("Introducere factura furnizor");
		setModal(true);
		// Window events route to onClose, onWindowActivated and updateNirButton.
		addWindowListener(new WindowAdapter() {
			// windowActivated fires on every activation, not only the first one, so onWindowActivated
			// runs again each time focus comes back from another window or a child dialog.
			public void windowActivated(WindowEvent evt) {
				onWindowActivated(evt);
			}

			public void windowClosing(WindowEvent evt) {
				onClose(evt);
			}

			// windowOpened fires only once, the first time the dialog is shown, so
			// updateNirButton runs here only for the initial state.
			public void windowOpened(WindowEvent evt) {
				updateNirButton(evt);
			}
		});
		// The content pane uses GridBag rows: 2 supplier tabs, 3 invoice header, 4 NIR chooser, 5
		// document data, 6 notes, 7 buttons.
		getContentPane().setLayout(new GridBagLayout());

		tabbedPane.setBorder(BorderFactory.createTitledBorder("Furnizor"));
		tabbedPane.setName("pFurnizor");
		// Second tab-change listener. Together with the constructor's listener, each switch calls
		// setModFurnizor twice, and the second call returns early.
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				onTabSchimbat(evt);
			}
		});

		// Axis value 2 is BoxLayout.LINE_AXIS, so the child panel is laid out left to right.
		existingSupplierPanel.setLayout(new BoxLayout(existingSupplierPanel, 2));

		panelFurnizor.setLayout(new GridBagLayout());

		supplierIdentityPanel.setMinimumSize(new Dimension(220, 100));
		supplierIdentityPanel.setLayout(new GridBagLayout());

		campDenumire.setPreferredSize(new Dimension(200, 20));
		campDenumire.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showSupplierNameHelp(evt);
			}

			public void focusLost(FocusEvent evt) {
				showInvoiceHelp(evt);
			}
		});

		// The name field starts in row 0 and the CIF in row 1. setModFurnizor swaps these two
		// rows, and their labels, when the panel changes tab.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 16, 3, 0);
		supplierIdentityPanel.add(campDenumire, gridBagConstraints);

		denumireLabel.setText("Denumire");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		supplierIdentityPanel.add(denumireLabel, gridBagConstraints);

		fiscalCodeLabel.setText("CIF/CNP");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		supplierIdentityPanel.add(fiscalCodeLabel, gridBagConstraints);

		// Supplier detail fields start read-only. setEditMode unlocks them for new suppliers and
		// loaded records.
		campCif.setEditable(false);
		campCif.setMinimumSize(new Dimension(110, 20));
		campCif.setName("tfCIF");
		campCif.setPreferredSize(new Dimension(200, 20));
		campCif.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showFiscalCodeHelp(evt);
			}

			// When the CIF field loses focus on the new-supplier tab, checkExistingSupplier looks
			// for a matching stored supplier.
			public void focusLost(FocusEvent evt) {
				checkExistingSupplier(evt);
			}
		});
		// Any typed character in the CIF enables the internet lookup button.
		campCif.addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent evt) {
				onCifTastat(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 16, 3, 0);
		supplierIdentityPanel.add(campCif, gridBagConstraints);

		regComLabel.setText("Reg com");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		supplierIdentityPanel.add(regComLabel, gridBagConstraints);

		campRegCom.setEditable(false);
		campRegCom.setMinimumSize(new Dimension(110, 20));
		campRegCom.setName("tfRegCom");
		campRegCom.setPreferredSize(new Dimension(200, 20));
		campRegCom.addFocusListener(new FocusAdapter() {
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
		supplierIdentityPanel.add(campRegCom, gridBagConstraints);

		codFurnizorLabel.setText("Cod furnizor");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipadx = 5;
		gridBagConstraints.ipady = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 2, 3, 0);
		supplierIdentityPanel.add(codFurnizorLabel, gridBagConstraints);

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
		supplierIdentityPanel.add(campCodFurnizor, gridBagConstraints);

		acFurnizor.setMaximumPopupSize(new Dimension(400, 500));
		acFurnizor.setMinimumPopupSize(new Dimension(140, 50));
		acFurnizor.setPreferredSize(new Dimension(200, 20));
		// Loading the selected supplier's data happens when the suggester loses focus, not on each
		// keystroke.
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
		supplierIdentityPanel.add(acFurnizor, gridBagConstraints);

		netButton.setText("Net");
		netButton.setToolTipText("Preia datele de pe datefirme.ro");
		// Disabled until a CIF is typed (onCifTastat) or the CIF field gains focus on the new tab
		// with text in it.
		netButton.setEnabled(false);
		netButton.setIcon(new ImageIcon("./images/buttons/refresh.png"));
		netButton.setContentAreaFilled(false);
		netButton.setBorder(null);
		netButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		// Hovering re-posts the tooltip so it shows again for this button.
		netButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onNetButtonMouseEntered(evt);
			}
		});
		netButton.addActionListener(new ActionListener() {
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
		supplierIdentityPanel.add(netButton, gridBagConstraints);

		// Transparent spacer that reserves 49x23 px next to the CIF field.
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
		supplierIdentityPanel.add(previewPanel, gridBagConstraints);

		seriesPanel.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 6, 3, 0);
		supplierIdentityPanel.add(seriesPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 2, 4, 4);
		panelFurnizor.add(supplierIdentityPanel, gridBagConstraints);

		supplierAddressPanel.setLayout(new GridBagLayout());

		etichetaAdresa.setText("Adresa");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.ipady = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		supplierAddressPanel.add(etichetaAdresa, gridBagConstraints);

		// The address area is scrollable and wraps long lines.
		adresaScroll.setPreferredSize(new Dimension(200, 48));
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
				onAdresaKeyPressed(evt);
			}
		});
		adresaScroll.setViewportView(areaAdresa);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 36, 3, 0);
		supplierAddressPanel.add(adresaScroll, gridBagConstraints);

		localitateLabel.setText("Localitate");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		supplierAddressPanel.add(localitateLabel, gridBagConstraints);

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
		supplierAddressPanel.add(campLocalitate, gridBagConstraints);

		judetLabel.setText("Judet");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.ipadx = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		supplierAddressPanel.add(judetLabel, gridBagConstraints);

		taraLabel.setText("Tara  ");
		taraLabel.setVerticalAlignment(SwingConstants.TOP);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		supplierAddressPanel.add(taraLabel, gridBagConstraints);

		// New suppliers default to "Romania". Loading a stored supplier overwrites it.
		campTara.setEditable(false);
		campTara.setText("Romania");
		campTara.setMinimumSize(new Dimension(110, 20));
		campTara.setName("tfTara");
		campTara.setPreferredSize(new Dimension(200, 20));
		campTara.setText("Romania");
		campTara.addFocusListener(new FocusAdapter() {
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
		supplierAddressPanel.add(campTara, gridBagConstraints);

		acJudet.setMaximumPopupSize(new Dimension(400, 500));
		acJudet.setName("sbClient");
		acJudet.setPreferredSize(new Dimension(200, 20));
		acJudet.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				// Focusing the county field opens its suggestion list at once.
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
		supplierAddressPanel.add(acJudet, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		panelFurnizor.add(supplierAddressPanel, gridBagConstraints);

		supplierContactPanel.setLayout(new GridBagLayout());

		campIban.setEditable(false);
		campIban.setMinimumSize(new Dimension(110, 20));
		campIban.setName("tfIBAN");
		campIban.setPreferredSize(new Dimension(200, 20));
		// The IBAN is checked when the field loses focus. The bank name is filled from it by the
		// key listener added in initDialogData.
		campIban.addFocusListener(new FocusAdapter() {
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
		supplierContactPanel.add(campIban, gridBagConstraints);

		campBanca.setEditable(false);
		campBanca.setMinimumSize(new Dimension(110, 20));
		campBanca.setName("tfBanca");
		campBanca.setPreferredSize(new Dimension(200, 20));
		campBanca.addFocusListener(new FocusAdapter() {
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
		supplierContactPanel.add(campBanca, gridBagConstraints);

		campEmail.setEditable(false);
		campEmail.setName("tfEmail");
		campEmail.setPreferredSize(new Dimension(200, 20));
		campEmail.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorEmail(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorFereastraDupaEmail(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		supplierContactPanel.add(campEmail, gridBagConstraints);

		campPersoanaContact.setEditable(false);
		campPersoanaContact.setName("tfEmail");
		campPersoanaContact.setPreferredSize(new Dimension(200, 20));
		campPersoanaContact.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onContactPersonMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onContactPersonMouseExited(evt);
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
		supplierContactPanel.add(campPersoanaContact, gridBagConstraints);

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
		supplierContactPanel.add(campTelefon, gridBagConstraints);

		telefonLabel.setText("Telefon");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		supplierContactPanel.add(telefonLabel, gridBagConstraints);

		contactLabel.setText("Pers contact");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.ipadx = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		supplierContactPanel.add(contactLabel, gridBagConstraints);

		emailLabel.setText("E-mail       ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		supplierContactPanel.add(emailLabel, gridBagConstraints);

		bancaLabel.setText("Banca   ");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		supplierContactPanel.add(bancaLabel, gridBagConstraints);

		ibanLabel.setText("IBAN");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		supplierContactPanel.add(ibanLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 4, 4, 2);
		panelFurnizor.add(supplierContactPanel, gridBagConstraints);

		existingSupplierPanel.add(panelFurnizor);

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

		// Fixed preferred size for the payment area, so showing and hiding its fields does not
		// resize its grid cell.
		panelIncasare.setPreferredSize(new Dimension(404, 84));
		panelIncasare.setLayout(new GridBagLayout());

		checkPlata.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkPlata.setName("cbIncaseazaAcum");
		// Hovering or clicking the payment checkbox shows help that depends on whether it is
		// checked.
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
		// Toggling the checkbox shows or hides the payment fields through updatePlata(true).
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

		etichetaValoarePlata.setText("Valoare platita");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		panelIncasare.add(etichetaValoarePlata, gridBagConstraints);

		campValoarePlata.setPreferredSize(new Dimension(110, 20));
		campValoarePlata.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				ajutorSumaPlata(evt);
			}

			public void focusLost(FocusEvent evt) {
				ajutorCampuriTotal(evt);
			}
		});
		// The amount is checked on each key release, so a warning can appear while typing.
		campValoarePlata.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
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
		// ItemListener fires for both the deselected and the selected entry, so
		// onTipDocumentSchimbat runs twice for each change of payment type.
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

		etichetaObservatii.setText("Observatii");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		panelIncasare.add(etichetaObservatii, gridBagConstraints);

		observatiiField.setPreferredSize(new Dimension(302, 20));
		observatiiField.addFocusListener(new FocusAdapter() {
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
		panelIncasare.add(observatiiField, gridBagConstraints);

		serieNrIncasarePanel.setBackground(new Color(204, 255, 0));
		serieNrIncasarePanel.setOpaque(false);
		serieNrIncasarePanel.setLayout(new GridBagLayout());

		serieNrLabel.setText("Serie nr.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(3, 7, 0, 0);
		serieNrIncasarePanel.add(serieNrLabel, gridBagConstraints);

		acIncasari.setMaximumSize(new Dimension(200, 20));
		acIncasari.setPreferredSize(new Dimension(110, 20));
		// These listeners must be added again whenever rebuildIncasariPanel replaces the
		// component.
		acIncasari.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onIncasariMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onIncasariMouseExited(evt);
			}
		});
		// Leaving the receipt selector fills or clears the amount, date and currency from the
		// chosen receipt.
		acIncasari.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent evt) {
				onChitantaFocusLost(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		serieNrIncasarePanel.add(acIncasari, gridBagConstraints);

		// Holds the add-receipt button to the right of the receipt selector.
		emiteChitantaPanel.setMaximumSize(new Dimension(23, 23));
		emiteChitantaPanel.setLayout(new GridBagLayout());

		emiteChitantaButton.setContentAreaFilled(false);
		emiteChitantaButton.setBorder(null);
		emiteChitantaButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
		emiteChitantaButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
		emiteChitantaButton.setMnemonic('a');
		emiteChitantaButton.setToolTipText("Adauga factura furnizor");
		emiteChitantaButton.setFocusable(false);
		emiteChitantaButton.setPreferredSize(new Dimension(20, 23));
		// Opens the receipt dialog prefilled from the supplier and payment fields.
		emiteChitantaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onEmiteChitanta(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		emiteChitantaPanel.add(emiteChitantaButton, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(4, 0, 0, 0);
		serieNrIncasarePanel.add(emiteChitantaPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		panelIncasare.add(serieNrIncasarePanel, gridBagConstraints);

		// Holds the "Data" label and the panel into which initDialogData adds the payment date
		// picker.
		dataPlataPanel.setPreferredSize(new Dimension(190, 28));
		dataPlataPanel.setLayout(new GridBagLayout());

		panelDataIncasare.setMinimumSize(new Dimension(80, 20));
		panelDataIncasare.setName("tfData");
		panelDataIncasare.setPreferredSize(new Dimension(120, 20));
		panelDataIncasare.setLayout(new GridBagLayout());

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 0, 0, 3);
		dataPlataPanel.add(panelDataIncasare, gridBagConstraints);

		etichetaDataPlata.setText("Data");
		etichetaDataPlata.setPreferredSize(new Dimension(40, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 7, 0, 10);
		dataPlataPanel.add(etichetaDataPlata, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		panelIncasare.add(dataPlataPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		tabPanel.add(panelIncasare, gridBagConstraints);

		// Grid of the three total fields. initDialogData removes the net and VAT rows for
		// non-payers.
		totaluriPanel.setLayout(new GridBagLayout());

		lblBazaDeductibila.setText("Total fara TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		totaluriPanel.add(lblBazaDeductibila, gridBagConstraints);

		campTotalFaraTva.setPreferredSize(new Dimension(88, 20));
		// The blue disabled text color keeps values readable when configurePlatitorTva disables
		// these fields.
		campTotalFaraTva.setDisabledTextColor(new Color(17, 157, 229));
		campTotalFaraTva.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showTotalWithoutVatHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showInvoiceHelp(evt);
			}
		});
		// Focus gained clears a zero value for typing; focus lost parses the value and recomputes
		// the other totals.
		campTotalFaraTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showTotalWithoutVatHelp(evt);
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
		totaluriPanel.add(campTotalFaraTva, gridBagConstraints);

		campTotalTva.setPreferredSize(new Dimension(88, 20));
		campTotalTva.setDisabledTextColor(new Color(17, 157, 229));
		campTotalTva.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showVatTotalHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showInvoiceHelp2(evt);
			}
		});
		// The VAT field follows the same focus cycle, with recalcFromMode mode 2.
		campTotalTva.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showVatTotalHelp(evt);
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
		totaluriPanel.add(campTotalTva, gridBagConstraints);

		campTotal.setPreferredSize(new Dimension(88, 20));
		campTotal.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showTotalHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showInvoiceHelp3(evt);
			}
		});
		// The total field follows the same focus cycle, with recalcFromMode mode 3.
		campTotal.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				showTotalHelp(evt);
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
		totaluriPanel.add(campTotal, gridBagConstraints);

		lblTvaDeductibila.setText("Total TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		totaluriPanel.add(lblTvaDeductibila, gridBagConstraints);

		totalGeneralLabel.setText("TOTAL GENERAL");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(6, 4, 2, 2);
		totaluriPanel.add(totalGeneralLabel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		tabPanel.add(totaluriPanel, gridBagConstraints);

		taxareInversaSddPanel.setLayout(new GridBagLayout());

		taxareInversaPanel.setLayout(new GridBagLayout());

		panelTvaDeductibil.setMinimumSize(new Dimension(543, 28));
		panelTvaDeductibil.setName("p");
		panelTvaDeductibil.setLayout(new GridBagLayout());

		totalFaraTvaTILabel.setText("Total fara TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		panelTvaDeductibil.add(totalFaraTvaTILabel, gridBagConstraints);

		// Reverse-charge base field. Its value is only checked as a number on focus loss and read
		// by saveDocument.
		campTotalFaraTvaTI.setPreferredSize(new Dimension(88, 20));
		campTotalFaraTvaTI.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onReverseChargeBaseMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onReverseChargeBaseMouseExited(evt);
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

		totalTvaTILabel.setText("Total TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		panelTvaDeductibil.add(totalTvaTILabel, gridBagConstraints);

		campTvaTI.setPreferredSize(new Dimension(88, 20));
		campTvaTI.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onReverseChargeVatMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onReverseChargeVatMouseExited(evt);
			}
		});
		campTvaTI.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onReverseChargeVatFocusGained(evt);
			}

			public void focusLost(FocusEvent evt) {
				onReverseChargeVatFocusLost(evt);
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
		taxareInversaPanel.add(panelTvaDeductibil, gridBagConstraints);

		taxareInversaCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		// setLabel is the deprecated AWT name for setText.
		taxareInversaCheckBox.setLabel("produse cu taxare inversa");
		taxareInversaCheckBox.setName("cbIncaseazaAcum");
		taxareInversaCheckBox.setPreferredSize(new Dimension(187, 15));
		taxareInversaCheckBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				onReverseChargeCheckMouseClicked(evt);
			}

			public void mouseEntered(MouseEvent evt) {
				onReverseChargeCheckMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onReverseChargeCheckMouseExited(evt);
			}
		});
		// Toggling updates areTaxareInversa, shows its totals panel and recomputes the
		// reverse-charge base and VAT.
		taxareInversaCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onReverseChargeToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		taxareInversaPanel.add(taxareInversaCheckBox, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(0, 5, 0, 2);
		taxareInversaSddPanel.add(taxareInversaPanel, gridBagConstraints);

		sddPanel.setLayout(new GridBagLayout());

		sddTotalsPanel.setMinimumSize(new Dimension(543, 28));
		sddTotalsPanel.setName("p");
		sddTotalsPanel.setLayout(new GridBagLayout());

		totalFaraTvaSDDLabel.setText("Total fara TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		sddTotalsPanel.add(totalFaraTvaSDDLabel, gridBagConstraints);

		campTotalFaraTvaSDD.setPreferredSize(new Dimension(88, 20));
		campTotalFaraTvaSDD.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onSddBaseMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onSddBaseMouseExited(evt);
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
		sddTotalsPanel.add(campTotalFaraTvaSDD, gridBagConstraints);

		totalTvaSDDLabel.setText("Total TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(6, 0, 2, 2);
		sddTotalsPanel.add(totalTvaSDDLabel, gridBagConstraints);

		campTotalTvaSDD.setPreferredSize(new Dimension(88, 20));
		campTotalTvaSDD.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				onSddVatMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onSddVatMouseExited(evt);
			}
		});
		campTotalTvaSDD.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent evt) {
				onSddVatFocusGained(evt);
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
		sddTotalsPanel.add(campTotalTvaSDD, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(2, 0, 2, 2);
		sddPanel.add(sddTotalsPanel, gridBagConstraints);

		checkSDD.setText("produse cu SDD/SFDD");
		checkSDD.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkSDD.setName("cbIncaseazaAcum");
		checkSDD.setPreferredSize(new Dimension(187, 15));
		checkSDD.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				onSddCheckMouseClicked(evt);
			}

			public void mouseEntered(MouseEvent evt) {
				onSddCheckMouseEntered(evt);
			}

			public void mouseExited(MouseEvent evt) {
				onSddCheckMouseExited(evt);
			}
		});
		// Toggling updates areSDD through updateNedeductibilPanel and recomputes the SDD base.
		checkSDD.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onSddToggled(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 0, 5, 5);
		sddPanel.add(checkSDD, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.01;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		taxareInversaSddPanel.add(sddPanel, gridBagConstraints);

		// Light help strip for the reverse-charge and SDD explanation. updateCotaTva sets its text
		// and height.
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
		editorPaneTaxareInversa.setOpaque(false);
		// This listener's handler does nothing. Link activation is handled by the dialog's own
		// hyperlinkUpdate.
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
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		taxareInversaSddPanel.add(panelAjutor, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.1;
		// Only vertical fill; taxareInversaSddPanel keeps its preferred width and gets most of the
		// extra height (weighty 0.1).
		tabPanel.add(taxareInversaSddPanel, gridBagConstraints);

		// Table of several existing payments, shown by buildPlatiInfo for documents with more than
		// one payment.
		panelInfoPlati.setBackground(new Color(236, 249, 255));
		panelInfoPlati.setBorder(BorderFactory.createTitledBorder("Detalii plati factura (tip document, serie si numar, data, valoare)"));
		panelInfoPlati.setOpaque(false);
		panelInfoPlati.setPreferredSize(new Dimension(385, 35));
		panelInfoPlati.setLayout(new GridBagLayout());

		platiScroll.setBackground(new Color(236, 249, 255));
		platiScroll.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));

		editorPlati.setBackground(new Color(241, 245, 251));
		editorPlati.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		editorPlati.setContentType("text/html");
		editorPlati.setEditable(false);
		// Placeholder HTML shown until buildPlatiInfo replaces the whole text with its table.
		editorPlati.setText("<html>\r\n  <head>\r\n\r     <style type=\"text/css\">\n        table.bottomBorder td, table.bottomBorder th { border-bottom:1px dotted black; }\n    </style>\n  </head>\r\n  <body>\r\n    <p style=\"margin-top: 0\">\r\n      \r\n    </p>\r\n  </body>\r\n</html>\r\n");
		platiScroll.setViewportView(editorPlati);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.weighty = 0.3;
		panelInfoPlati.add(platiScroll, gridBagConstraints);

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

		panelButoane.setLayout(new GridBagLayout());

		// Saves directly; the same handler serves the preview button and tells them apart by event
		// source.
		confirmButton.setText("Finalizare factura");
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
		panelButoane.add(confirmButton, gridBagConstraints);

		previewButton.setText("Previzualizare factura");
		previewButton.setName("bSpreFinalizareNIR");
		previewButton.setIcon(forwardIcon);
		previewButton.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				showPreviewHelp(evt);
			}

			public void mouseExited(MouseEvent evt) {
				showIntroHelpSeventh(evt);
			}
		});
		previewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Same handler as the save button. saveDocument takes the preview path because the
				// source is previewButton.
				saveDocument(evt);
			}
		});
		previewButton.addFocusListener(new FocusAdapter() {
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
		panelButoane.add(previewButton, gridBagConstraints);

		// When checked and visible, a NIR dialog opens for the saved document after a successful
		// save or finalized preview.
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
		panelButoane.add(checkLegat, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 7;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.25;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(panelButoane, gridBagConstraints);

		mainContentPanel.setBorder(BorderFactory.createTitledBorder("Factura"));
		mainContentPanel.setLayout(new GridBagLayout());

		invoiceFieldsPanel.setLayout(new GridBagLayout());

		invoiceDatesPanel.setLayout(new GridBagLayout());

		dataEmiteriiLabel.setText("Data emiterii");
		dataEmiteriiLabel.setPreferredSize(new Dimension(87, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		invoiceDatesPanel.add(dataEmiteriiLabel, gridBagConstraints);

		panelDataDocument.setMinimumSize(new Dimension(80, 20));
		panelDataDocument.setName("tfData");
		panelDataDocument.setPreferredSize(new Dimension(200, 20));
		panelDataDocument.setLayout(new BoxLayout(panelDataDocument, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 7, 3, 0);
		invoiceDatesPanel.add(panelDataDocument, gridBagConstraints);

		panelDataScadenta.setLayout(new BoxLayout(panelDataScadenta, 2));

		// Temporary label. initDialogData clears this panel and puts a "Data scadentei" label
		// there instead.
		termenPlataLabel.setText("Termen plata (zile)");
		panelDataScadenta.add(termenPlataLabel);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 0, 3, 0);
		invoiceDatesPanel.add(panelDataScadenta, gridBagConstraints);

		dataScadentaPickerPanel.setPreferredSize(new Dimension(200, 20));
		dataScadentaPickerPanel.setLayout(new BoxLayout(dataScadentaPickerPanel, 2));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 7, 3, 0);
		invoiceDatesPanel.add(dataScadentaPickerPanel, gridBagConstraints);

		// Transparent spacer reserving room to the right of the date pickers.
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
		invoiceDatesPanel.add(footerPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 2, 4, 4);
		invoiceFieldsPanel.add(invoiceDatesPanel, gridBagConstraints);

		serieNumarCotaPanel.setLayout(new GridBagLayout());

		cotaTvaLabel.setText("Cota TVA");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		serieNumarCotaPanel.add(cotaTvaLabel, gridBagConstraints);

		campNumarFactura.setToolTipText("");
		campNumarFactura.setName("tfNumar");
		campNumarFactura.setPreferredSize(new Dimension(200, 20));
		campNumarFactura.addFocusListener(new FocusAdapter() {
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
		serieNumarCotaPanel.add(campNumarFactura, gridBagConstraints);

		comboCotaTva.setName("cbCoteTVA");
		comboCotaTva.setPreferredSize(new Dimension(200, 20));
		// Rate selections go to onCotaSelected, which updates the panels and recomputes the
		// totals.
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
		serieNumarCotaPanel.add(comboCotaTva, gridBagConstraints);

		serieNumarLabel.setText("Serie si numar");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		serieNumarCotaPanel.add(serieNumarLabel, gridBagConstraints);

		neplatitorTvaField.setBackground(new Color(235, 235, 235));
		neplatitorTvaField.setEditable(false);
		neplatitorTvaField.setText(" Furnizor neplatitor TVA");
		neplatitorTvaField.setPreferredSize(new Dimension(201, 21));
		// This field shares cell (1,1) of serieNumarCotaPanel with comboCotaTva. It starts hidden so that
		// only the VAT rate combo shows; if both are made visible they overlap in the same cell.
		neplatitorTvaField.setVisible(false);
		neplatitorTvaField.addMouseListener(new MouseAdapter() {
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
		serieNumarCotaPanel.add(neplatitorTvaField, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 15, 4, 4);
		invoiceFieldsPanel.add(serieNumarCotaPanel, gridBagConstraints);

		monedaPanel.setLayout(new GridBagLayout());

		monedaLabel.setText("Moneda");
		monedaLabel.setPreferredSize(new Dimension(67, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		monedaPanel.add(monedaLabel, gridBagConstraints);

		comboMoneda.setName("cbMoneda");
		comboMoneda.setPreferredSize(new Dimension(200, 20));
		// Item changes rebuild the receipt list for storno receipts, and action events refresh the
		// exchange-rate field.
		comboMoneda.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				onMonedaItemChanged(evt);
			}
		});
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
		monedaPanel.add(comboMoneda, gridBagConstraints);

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
		monedaPanel.add(campCurs, gridBagConstraints);

		labelCurs.setText("Curs");
		labelCurs.setPreferredSize(new Dimension(47, 14));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		monedaPanel.add(labelCurs, gridBagConstraints);

		etichetaPrecizie.setText("Nr zecimale");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 4, 3, 0);
		monedaPanel.add(etichetaPrecizie, gridBagConstraints);

		// Only 2, 3 or 4 decimals can be chosen. The strings are parsed with Integer.parseInt
		// wherever the precision is read.
		comboZecimale.setModel(new DefaultComboBoxModel<>(new String[] { "2", "3", "4" }));
		comboZecimale.setMinimumSize(new Dimension(120, 20));
		comboZecimale.setName("cbZecimale");
		comboZecimale.setPreferredSize(new Dimension(200, 20));
		// Selecting a precision re-rounds the stored totals.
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
		monedaPanel.add(comboZecimale, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(4, 4, 4, 4);
		invoiceFieldsPanel.add(monedaPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		mainContentPanel.add(invoiceFieldsPanel, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(mainContentPanel, gridBagConstraints);

		mentiuniPanel.setBorder(BorderFactory.createTitledBorder("Mentiuni"));
		mentiuniPanel.setLayout(new GridBagLayout());

		mentiuniScroll.setPreferredSize(new Dimension(527, 40));
		// Three visible rows, with long lines wrapped.
		areaExplicatie.setLineWrap(true);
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
		// Tab would insert a tab character in a text area, so this handler consumes it and moves
		// focus to the save button.
		areaExplicatie.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				handleTabKey(evt);
			}
		});
		mentiuniScroll.setViewportView(areaExplicatie);
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(3, 5, 5, 5);
		mentiuniPanel.add(mentiuniScroll, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.weighty = 0.1;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(mentiuniPanel, gridBagConstraints);

		alegeNirPanel.setLayout(new GridBagLayout());

		// Lets the user link existing NIRs to the invoice. updateNirButton hides it when no NIR
		// series is defined.
		btnNIR.setText("Alege NIR");
		btnNIR.setName("bOptiuni");
		btnNIR.setPreferredSize(new Dimension(120, 23));
		btnNIR.setIcon(new ImageIcon("./images/buttons/ico_alege.png"));
		btnNIR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onNirClicked(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.ipadx = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 0.01;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		alegeNirPanel.add(btnNIR, gridBagConstraints);

		scrollNIR.setBackground(new Color(241, 245, 251));
		scrollNIR.setBorder(new LineBorder(new Color(223, 235, 249), 1, true));
		editorNIR.setEditable(false);
		editorNIR.setBackground(new Color(241, 245, 251));
		editorNIR.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		// HTML summary of the linked NIRs, filled by buildNIRInfo.
		editorNIR.setContentType("text/html");
		editorNIR.setAutoscrolls(false);
		editorNIR.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		scrollNIR.setViewportView(editorNIR);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(2, 5, 2, 7);
		alegeNirPanel.add(scrollNIR, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		getContentPane().add(alegeNirPanel, gridBagConstraints);

		// Sizes the content from preferred sizes. configureDialog later re-parents it into the
		// help pane.
		pack();
	}

  /**
   * Opens the supplier list as a modal child. The cast requires the dialog's parent to be a Frame.
   */
  private void showSupplierNomenclator(ActionEvent evt)
  {
    new JDialogNomenclatorFurnizori((Frame) getParent(), true).setVisible(true);
  }

  /**
   * Plain text without the HTML wrapper used by the other help texts.
   */
  private void showNirDateHelp(FocusEvent evt)
  {
    helpPane.setText("Data emiterii NIR-ului");
  }

  /**
   * Closing through the window frame only disposes. confirmed stays false and closeOption stays
   * -1.
   */
  private void onClose(WindowEvent evt)
  {
    dispose();
  }

  private void handleBlankFocus(FocusEvent evt)
  {
  }

  /**
   * The text depends on which tab currently holds panelFurnizor: lookup help for the existing tab,
   * full-name help for the new one.
   */
  private void showSupplierNameHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == existingSupplierPanel)
    {
      helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea furnizorului existent. <br/>"
          + " Pe masura ce introduceti denumirea, vi se sugereaza"
          + " toti furnizorii a caror nume se potriveste cu ceea ce scrieti. <br/>"
          + "Dupa selectarea unui furnizor, programul <b>completeaza automat<b/> toate datele acestuia. <br/>"
          + " Veti fi avertizat sonor daca niciun furnizor nu se potriveste cu ceea ce introduceti Dvs.</div>");

    }
    else
    {
      helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea completa a noului furnizor (inclusiv SC / PF etc si s.r.l. /s.a etc). <br/>"
          + " Dupa finalizarea documentului, toate datele referitoare la acest furnizor vor fi memorate in nomenclatorul de furnizori.</div>");
    }

  }

  /**
   * Help appears only on the new-supplier tab. The lookup button is enabled when the CIF already
   * has text.
   */
  private void showFiscalCodeHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      if (!campCif.getText().isEmpty())
        netButton.setEnabled(true);
      helpPane.setText(tooltipCif);

    }
  }

  private void showTradeRegisterHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(tooltipNrRegCom);
    }
  }

  private void showSupplierCodeHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_COD_FURNIZOR);

    }
  }

  private void showSupplierCityHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_LOCALITATE);

    }
  }

  private void showSupplierAddressHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_ADRESA);

    }
  }

  private void showSupplierCountryHelp(FocusEvent evt)
  {
    if (panelFurnizor.getParent() == panelFurnizorNou)
    {
      helpPane.setText(TIP_TARA);

    }
  }

  /**
   * Restores the general window help when the name field loses focus.
   */
  private void showInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  /**
   * Verific daca mai exista alt furnizor in baza de date cu datele scrise in campurile furnizorului nou.
   */
  private void checkExistingSupplier(FocusEvent evt)
  {
    // Deferred so the focus change that triggered it finishes before dialogs appear or tabs
    // switch.
    SwingUtilities.invokeLater(new Runnable()
    {

      @Override
      public void run()
      {
        // Only on the "Nou" tab: a stored supplier with this CIF, name or address means the user
        // is warned and moved to the existing supplier instead.
        if (tabbedPane.getSelectedIndex() == 1
            && Common.existsFurnizor(campCif.getText(), campDenumire.getText(), areaAdresa.getText()))
        {

          Messages.showWarning(JDialogFacturaAchizitie.this, "Furnizorul cu CIF-ul acesta exista deja. Datele se vor completa automat.",
              "Atentie");

          String den = Common.findSupplierDenumire(campCif.getText(), campDenumire.getText(), areaAdresa.getText());

          // If the name lookup finds nothing, furnizor keeps its previous snapshot.
          Furnizor f = Furnizor.findByDenumire(den);

          if (f != null)
            furnizor = f;

          // furnizor is set before switching because showing the existing tab runs its component
          // listener, which fills the fields from furnizor.
          tabbedPane.setSelectedComponent(existingSupplierPanel);

          acFurnizor.getSbTextField().setSelectedItem(den);
        }
        else
        {
          if (tabbedPane.getSelectedIndex() == 1)
          {
            // No match: the typed CIF decides VAT-payer status, so a blank CIF turns the rate
            // controls off.
            platitorTva = SBStringUtils.isBlank(campCif.getText()) ? false : true;
            configurePlatitorTva(platitorTva);
          }
        }
      }
    });

    // Runs right away, before the deferred check.
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void resetInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void clearInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void restoreInvoiceHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showInvoiceHelpOther(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showInvoiceHelpPending(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showTotalWithoutVatHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA.<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa.</div>");
    // Clears a zero value so the user can type a new number straight away.
    curataCampZero(campTotalFaraTva);
  }

  private void showVatTotalHelp(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total.<br/> Odata completata aceasta valoare programul poate calcula automat Total fara TVA si Totalul general, in functie de cota de TVA aleasa.</div>");

    curataCampZero(campTotalTva);
  }

  /**
   * Picks one of two texts through Common.pickByPlatitor: the long one explains the total as net
   * plus VAT, the short one only names it.
   */
  private void showTotalHelp(FocusEvent evt)
  {
    helpPane.setText(Common.pickByPlatitor("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total).<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Total fara TVA , in functie de cota de TVA aleasa.</div>",
        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));

    curataCampZero(campTotal);
  }

  /**
   * A typed net total drives the calculation. With a 21% rate, 100 gives VAT 21.00 and a total of
   * 121.00. An empty field is reset to zero at the current precision, and the other totals are
   * left as they were.
   */
  private void onTotalWithoutVatLost(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");

    if (!campTotalFaraTva.getText().isEmpty())
    {
      // parseAmount turns a non-negative entry negative for storno documents and gives zero for
      // text that is not a number.
      totalWithoutVat = parseAmount(campTotalFaraTva);

      recalcFromMode(1);

      recalcAmounts();

    }
    else
    {
      campTotalFaraTva.setText(BigDecimal.ZERO.setScale(numarZecimale).toString());
    }

  }

  /**
   * A typed VAT total drives the calculation through recalcFromMode mode 2. An empty field is
   * reset to zero.
   */
  private void onVatTotalLost(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");

    if (!campTotalTva.getText().isEmpty())
    {
      totalVat = parseAmount(campTotalTva);

      recalcFromMode(2);

      recalcAmounts();

    }
    else
    {
      campTotalTva.setText(BigDecimal.ZERO.setScale(numarZecimale).toString());
    }
  }

  /**
   * A typed gross total drives the calculation. With a 21% rate, 121.00 gives VAT 21.00 and net
   * 100.00. An empty field is reset to zero.
   */
  private void onTotalLost(FocusEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");

    if (!campTotal.getText().isEmpty())
    {
      valoareTotala = parseAmount(campTotal);

      recalcFromMode(3);

      recalcAmounts();

    }
    else
    {
      campTotal.setText(BigDecimal.ZERO.setScale(numarZecimale).toString());
    }
  }

  /**
   * La storno, valorile nenegative introduse sunt trecute pe negativ.
   */
  private BigDecimal parseAmount(JFormattedTextField control)
  {
    try
    {
      BigDecimal val = new BigDecimal(control.getText().replaceAll(",", "."));

      if (tipDocument == 's' && val.compareTo(BigDecimal.ZERO) >= 0)
      {
        control.setText(val.negate().toString());

        return val.negate();
      }

      return val;
    } catch (Exception e)
    {
      return BigDecimal.ZERO;
    }
  }

  /**
   * Runs once when the window first opens: without a defined NIR series ('n') the NIR chooser
   * button is hidden.
   */
  private void updateNirButton(WindowEvent evt)
  {
    if (!Common.isSerieDefinita('n'))
    {
      btnNIR.setVisible(false);
      return;
    }

  }

  private void showTotalWithoutVatHelp(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul fara TVA.<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Totalul general, in functie de cota de TVA aleasa.</div>");
  }

  private void showInvoiceHelp(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showVatTotalHelp(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">TVA-ul total.<br/> Odata completata aceasta valoare programul poate calcula automat Total fara TVA si Totalul general, in functie de cota de TVA aleasa.</div>");
  }

  private void showInvoiceHelp2(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  private void showTotalHelp(MouseEvent evt)
  {
    helpPane.setText(Common.pickByPlatitor("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul (Total fara TVA + TVA Total).<br/> Odata completata aceasta valoare programul poate calcula automat Total TVA si Total fara TVA , in functie de cota de TVA aleasa.</div>",
        "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Totalul.</div>"));
  }

  private void showInvoiceHelp3(MouseEvent evt)
  {
    helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"> In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. Facturile rezultate nu reprezinta documente contabile. Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp.</div>");
  }

  /**
   * Forteaza reafisarea tooltip-ului componentei pe care s-a dat click.
   */
  private void onNetButtonMouseEntered(MouseEvent evt)
  {
    // force tooltip again for this component only
    Common.postTooltip((JComponent) evt.getSource());
  }

	/**
	 * Import data from the internet using the supplier's cif.
	 * 
	 * @param evt
	 *            ActionPerformed
	 */
	private void preluareDateInternet(ActionEvent evt) {
		String cif;
		Client c;
		String textQuestion, textCombo;
		emptySupplier = new Furnizor();
		cif = campCif.getText();

		if (!Common.isValidCif(cif)) {
			Messages.showWarning(this, "CIF-ul nu pare a fi valid.", "Atentie");
			return;
		}

		try {
			netButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			// The lookup result is a Client. An empty name means nothing was found.
			c = Common.fetchClientByCif2(cif);

			// unable to fetch data
			if (c.getDenumire() == null || c.getDenumire().isEmpty()) {
				// Clears every supplier field except the CIF, so the user can correct it and try
				// again.
				ArrayList<Component> list = new ArrayList<>();
				list.add(campCif);
				Common.clearPanelExcept(panelFurnizor, list);
				Messages.showWarning(this, "Preluarea datelor de pe internet nu a reusit!", "Atentie");
				return;
			}

			// set in editing mode
			setEditMode(true);

			campDenumire.setText(c.getDenumire());
			campLocalitate.setText(c.getLocalitate());
			acJudet.setText(c.getJudet());
			campRegCom.setText(c.getReg_com());
			areaAdresa.setText(c.getAdresa());
			campTelefon.setText(c.getTelefon());

			// Details with no visible field are kept on emptySupplier.
			emptySupplier.setPlatitorTVA(c.getPlatitorTVA());
			emptySupplier.setStareSocietate(c.getStareSocietate());
			emptySupplier.setCodPostal(c.getCodPostal());
			emptySupplier.setCifraAfaceriNeta(c.getCifraAfaceriNeta());
			emptySupplier.setNrAngajati(c.getNrAngajati());
			emptySupplier.setTipActivitate(c.getTipActivitate());

			// Only results whose provider code is "2" carry a reliable VAT status. Then the "RO"
			// prefix is checked against it. substring(0, 2) needs a CIF of at least two
			// characters.
			if (c.getProvider().equals("2")) {
				// Check if the supplier is VAT payer and has the fiscal attribute RO in the CIF
				if (c.getPlatitorTVA() == 'y' && !cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this, "Furnizorul " + c.getDenumire()
							+ " figureaza ca platitor de TVA, \n"
							+ "iar CIF-ul introdus de d-voastra nu contine atributul fiscal 'RO'!\n"
							+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						// Prepends "RO" to the trimmed CIF, so "12345678" becomes "RO12345678".
						campCif.setText("RO" + campCif.getText().trim());
					}
				}

				// Check if the supplier is not VAT payer but has RO attribute into CIF code.
				if (c.getPlatitorTVA() == 'n' && cif.substring(0, 2).equalsIgnoreCase("RO")) {
					if (Messages.askYesNo(this, "Furnizorul " + c.getDenumire()
							+ " nu figureaza ca platitor de TVA, \n"
							+ "iar CIF-ul introdus de d-voastra contine atributul fiscal 'RO'!\n"
							+ "Doriti sa corectati CIF-ul?", "Atentie") == 0) {
						// Removes every "RO" in any letter case anywhere in the CIF, not only at
						// the start: "RO12345678" becomes "12345678".
						campCif.setText(campCif.getText().replaceAll("RO", "").replaceAll("ro", "")
								.replaceAll("Ro", "").replaceAll("rO", "").trim());
					}
				}
			} else {
				Config config = new Config();
				// see if the user wants notifications about unknown TVA payer status
				if ("true".equals(config.getValue("show_unknown_tva")) && Common.getRemainingDaysNow() == -1) {
					// show popup
					textQuestion = "Pentru furnizorul " + c.getDenumire() + " nu s-a putut determina daca "
							+ "este platitor de TVA sau nu. Va recomandam sa verificati si sa completati atributul fiscal 'RO' la CIF daca e cazul.";
					textCombo = "Bifati daca doriti sa nu se mai afiseze acest dialog";
					JDialogMessageWithCheck dlg = new JDialogMessageWithCheck(this, true, "Atentionare aducere date",
							textQuestion, textCombo);
					dlg.setVisible(true);
					if (dlg.isCheck()) {
						config.setValue("show_unknown_tva", "false");
					}
				}
			}

			// Focus moves to the first required address field left empty, or else to the invoice
			// number.
			if (areaAdresa.getText().equals("")) {
				areaAdresa.requestFocus();
				return;
			}

			if (campLocalitate.getText().equals("")) {
				campLocalitate.requestFocus();
				return;
			}

			campNumarFactura.requestFocus();
		} finally {
			netButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}

	/**
	 * The lookup needs a CIF, so typing one enables the button.
	 */
	private void onCifTastat(KeyEvent evt) {
		netButton.setEnabled(true);
	}

	/**
	 * Change current used supplier
	 * 
	 * @param evt
	 *            ChangeEvent
	 */
	private void onTabSchimbat(ChangeEvent evt) {
		setModFurnizor(tabbedPane.getSelectedIndex());
	}

	/**
	 * ItemCHanged event on comboMoneda
	 * 
	 * @param evt
	 *            ActionEvent
	 */

	private void onMonedaSchimbata(ActionEvent evt) {
		Moneda mon = (Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex());
		if (mon.getSimbol().equals("RON")) {
			campCurs.setText("");
			labelCurs.setVisible(false);
			campCurs.setVisible(false);
		} else {
			labelCurs.setVisible(true);
			campCurs.setVisible(true);
			if (closeOption <= 0) {
				campCurs.setText(Common.getExchangeRate(mon.getSimbol()));
			}
		}
	}

	private void ajutorMoneda(FocusEvent evt) {
		helpPane.setText(tooltipMoneda);
	}

	private void ajutorFereastra(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorCurs(FocusEvent evt) {
		helpPane.setText(TIP_CURS);
	}

	private void ajutorCampuri(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * Reacts only to the newly selected entry. The hidden-combo case falls back to 2. Raising
	 * precision later cannot restore digits already rounded away: 10.125 at 3 decimals becomes
	 * 10.13 at 2 and then 10.130.
	 */
	private void onZecimaleSchimbate(ItemEvent evt) {
		if (evt.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		numarZecimale = 2;
		if (comboZecimale.isVisible()) {
			numarZecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
		}
		int i = 0;
		recalcAmounts();
		if (closeOption <= 0) {
			// After saving (closeOption > 0) the payment fields are left alone.
			updatePlata(true);
		}
	}

	private void ajutorZecimale(FocusEvent evt) {
		helpPane.setText(
				"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate totalurile pe factura <br/> Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica. <br/>Recomandat pentru situatii de preturi mici si cantitati mari. </div>");
	}

	private void ajutorCampuriGenerale(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorCotaTva(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati cota TVA pentru factura.</div>");
	}

	/**
	 * Hides the reverse-charge balloon shown by onCotaSelected, if any, and restores the general
	 * help.
	 */
	private void ascundeBalon(FocusEvent evt) {
		if (balloonTip != null) {
			balloonTip.setVisible(false);
		}
		helpPane.setText(hintFereastra);
	}

	private void ajutorSerieNumar(FocusEvent evt) {
		helpPane.setText(tooltipSerieNumar);
	}

	private void ajutorFereastraInitial(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * Shows the uncheck help while the box is checked and the check help otherwise.
	 */
	private void ajutorPlata(MouseEvent evt) {
		if (checkPlata.isSelected()) {
			helpPane.setText(TIP_DEBIFARE_PLATA);
		} else {
			helpPane.setText(TIP_BIFARE_PLATA);
		}
	}

	private void ajutorPlataAlternativ(MouseEvent evt) {
		if (checkPlata.isSelected()) {
			helpPane.setText(TIP_DEBIFARE_PLATA);
		} else {
			helpPane.setText(TIP_BIFARE_PLATA);
		}
	}

	private void ajutorCampuriMouse(MouseEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * Clicking the payment checkbox counts as a user action, so the last payment type used for
	 * this supplier is preselected.
	 */
	private void recalculeazaTotaluri(ActionEvent evt) {
		updatePlata(true);
	}

	private void ajutorSumaPlata(FocusEvent evt) {
		helpPane.setText(TIP_VALOARE_PLATA);
		curataCampZero(campValoarePlata);
	}

	/**
	 * Selects the whole text, and clears it when it is a numeric zero such as "0.00", so typing
	 * starts fresh. Text that is not a number is left unchanged.
	 */
	private void curataCampZero(JTextField textField) {
		try {
			textField.select(0, textField.getText().length());
			if (!textField.getText().isEmpty() && new BigDecimal(textField.getText()).compareTo(BigDecimal.ZERO) == 0) {
				textField.setText("");
			}
		} catch (Exception e) {
			// not a number: the text is left as it is
		}
	}

	private void ajutorCampuriTotal(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * For normal documents, a payment larger than the total warns and resets the field to the
	 * total. With a total of 100.00, typing 150 brings back 100.00. Storno payments are not
	 * checked.
	 */
	private void validezaSumaPlata(KeyEvent evt) {
		BigDecimal val;

		if (checkPlata.isSelected() && !campValoarePlata.getText().equals("")) {
			try {
				if (tipDocument == 's') {
					return;
				}
				val = new BigDecimal(campValoarePlata.getText().replaceAll(",", "."));
				if (val.compareTo(valoareTotala) > 0) {
					Messages.showWarning(this, "Suma platita este mai mare decat suma totala" + " a facturii!",
							"Atentie");
					setValoarePlatita(true);
				}
			} catch (NumberFormatException e) {
				// Text that is not a number, such as "12a", shows this error on every key release
				// until it is fixed.
				Messages.showError(this,
						"Valoarea introdusa pentru plata trebuie sa fie un numar valid mai mare decat 0!",
						"Eroare");
			}
		}
	}

	private void ajutorSeriaPlata(FocusEvent evt) {
		helpPane.setText(TIP_SERIE_PLATA);
	}

	private void ajutorFereastraPlata(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	/**
	 * Reacts to a change of payment method. The first time "Chitanta" is picked, the user is asked
	 * once whether to enable the cash register. The payment fields are then refreshed and focus
	 * moves to the next field to fill.
	 */
	private void onTipDocumentSchimbat(ItemEvent evt) {
		Config config = new Config();
		// getValue must return a value for "ask_registru_casa" here; a missing key would make
		// equals throw.
		boolean askRegistru = config.getValue("ask_registru_casa").equals("true");
		if (askRegistru) {
			if (comboTipIncasare.getSelectedItem().toString().equals("Chitanta")) {
				// asked only once
				config.setValue("ask_registru_casa", "false");
				if (Messages.askYesNo(this,
						"<html>Doriti ca operatiunile efectuate cu numerar sa fie introduse automat intr-un <b>Registru de casa </b> generat de program? <br><br>"
								+ "Bifati <b>DA</b> pentru a activa Registrul de casa si a adauga <b>soldul initial</b>.</html>\n"
								+ "<html>Ulterior veti putea modifica starea Registrului de casa accesand in meniu <b>Configurari generale</b></html>",
						"Atentie") == 0) {
					config.setValue("enable_registru_casa", "true");
					// Accepting enables the register and opens the cash operations dialog so an
					// initial balance can be entered.
					new JDialogOperatiuniCasa(Common.getMainFrame(), true).setVisible(true);
				} else {
					config.setValue("enable_registru_casa", "false");
				}
			}
		}

		// false keeps the payment type and amount already set.
		updatePlata(false);
		// A due date in the future sends focus to the amount. Otherwise focus goes to the receipt
		// selector when shown, or to the series field.
		if (dataScadentaPicker.getDate()!= null && dataScadentaPicker.getDate().after(new Date())) {
			campValoarePlata.requestFocus();
		} else if (serieNrIncasarePanel.isVisible()) {
			acIncasari.requestFocus();
		} else {
			campSerieNumar.requestFocus();
		}
	}

	/**
	 * Shows all county suggestions as soon as the field gains focus.
	 */
	private void reincarcaJudete(FocusEvent evt) {
		SBAutoSuggesterJTextField jJudet = acJudet.getSbTextField();
		jJudet.showSuggestions();

	}

	private void ajutorFereastraFurnizor(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorIban(FocusEvent evt) {
		if (panelFurnizor.getParent() == panelFurnizorNou) {
			helpPane.setText(
					"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Contul IBAN al furnizorului la Banca mai jos mentionata</div>");
		}
	}

	/**
	 * Validate iban field if not empty
	 * 
	 * @param evt
	 */
	private void validezaIban(FocusEvent evt) {
		helpPane.setText(hintFereastra);
		String iban = campIban.getText();
		iban = iban.replace(" ", "");

		// if iban field is not empty check if valid iban
		if (!iban.isEmpty()) {
			if (!Common.isValidIban(iban)) {
				Messages.showWarning(this, "IBAN-ul introdus nu pare a fi valid!", "Atentie!");
			}
		}
	}

	private void ajutorBanca(FocusEvent evt) {
		if (panelFurnizor.getParent() == panelFurnizorNou) {
			helpPane.setText(
					"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Numele bancii furnizorului</div>");
		}
	}

	private void ajutorFereastraEmail(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void ajutorEmail(FocusEvent evt) {
		if (panelFurnizor.getParent() == panelFurnizorNou) {
			helpPane.setText(
					"<div style=\"font-family:Tahoma;font-size:11;margin:5px;\"><b>Optional </b> : Adresa e-mail a furnizorului</div>");
		}
	}

	private void ajutorFereastraDupaEmail(FocusEvent evt) {
		helpPane.setText(hintFereastra);
	}

	private void showContactPersonHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Persoana de contact de la furnizorul acestui document. Aceasta informatie este afisata la vizualizarea documentului."
				+ "</div>");
	}

	private void showIntroHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showContactPhoneHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Numarul de telefon al persoanei de contact." +
				"Aceasta informatie este afisata la vizualizarea documentului. "
				+ "</div>");
	}

	private void showIntroHelpSecond(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showInvoiceInfoHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Informatii suplimentare referitoare la factura."
				+ "</div>");
	}

	private void showIntroHelpThird(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	/**
	 * Only the Tab key is intercepted. Other keys reach the text area as usual.
	 */
	private void handleTabKey(KeyEvent evt) {
		switch (evt.getKeyCode()) {
		case KeyEvent.VK_TAB:
			evt.consume();
			confirmButton.requestFocus();
			break;
		}
	}

	private void showPaymentNotesHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Introduceti observatii/explicatii suplimentare referitoare la plata efectuata."
				+ "</div>");
	}

	private void showIntroHelpFourth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void onReverseChargeBaseMouseEntered(MouseEvent evt) {
	}

	private void onReverseChargeBaseMouseExited(MouseEvent evt) {
	}

	/**
	 * Help for the reverse-charge base, clearing a zero value for typing.
	 */
	private void onNoVatTotalFocusGained(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Totalul fara TVA."
				+ "</div>");
		curataCampZero(campTotalFaraTvaTI);
	}

	/**
	 * Checks that the reverse-charge base is a number. Invalid text is cleared and focus returns
	 * to the field.
	 */
	private void onReverseTotalFocusLost(FocusEvent evt) {

		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		validateNumeric(campTotalFaraTvaTI, invalidReverseChargeMessage);
	}

	private void onReverseChargeVatMouseEntered(MouseEvent evt) {
	}

	private void onReverseChargeVatMouseExited(MouseEvent evt) {
	}

	private void onReverseChargeVatFocusGained(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "TVA-ul total."
				+ "</div>");
		curataCampZero(campTvaTI);
	}

	private void onReverseChargeVatFocusLost(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		// Same numeric check for the reverse-charge VAT field.
		validateNumeric(campTvaTI, invalidReverseChargeMessage);
	}

	private void onReverseChargeCheckMouseClicked(MouseEvent evt) {
	}

	private void onReverseChargeCheckMouseEntered(MouseEvent evt) {
	}

	private void onReverseChargeCheckMouseExited(MouseEvent evt) {
	}

	private void onReverseChargeToggled(ActionEvent evt) {
		// The checkbox sets the reverse-charge flag here. Every recalculation
		// below reads this flag, so it must be assigned before them.
		areTaxareInversa = taxareInversaCheckBox.isSelected();
		updateTvaDeductibilPanel(true);
		// Passing null makes recalcTvaDeductibila use the selected rate.
		recalcTvaDeductibila((CotaTva) null);
		recalcBazeTva(areTaxareInversa, areSDD);
	}

	private void onContactPersonMouseEntered(MouseEvent evt) {
	}

	private void onContactPersonMouseExited(MouseEvent evt) {
	}

	private void showPaymentMethodHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Alegeti din lista metoda de plata dorita." +
				"</div>");
	}

	private void showIntroHelpFifth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void onHyperlinkUpdate(HyperlinkEvent evt) {
	}

	private void onSddBaseMouseEntered(MouseEvent evt) {
	}

	private void onSddBaseMouseExited(MouseEvent evt) {
	}

	private void onSddTotalFocusGained(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Totalul fara TVA."
				+ "</div>");
		curataCampZero(campTotalFaraTvaSDD);
	}

	private void onSddTotalFocusLost(FocusEvent evt) {

		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		// Same numeric check for the SDD base field.
		validateNumeric(campTotalFaraTvaSDD, invalidSddTotalMessage);
	}

	private void onSddVatMouseEntered(MouseEvent evt) {
	}

	private void onSddVatMouseExited(MouseEvent evt) {
	}

	private void onSddVatFocusGained(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "TVA-ul total."
				+ "</div>");
		try {
			// Unlike the other total fields, a zero here is only selected, not cleared.
			campTotalTvaSDD.select(0, campTotalTvaSDD.getText().length());
		} catch (Exception ex) {
		}
	}

	private void onSddVatFocusLost(FocusEvent evt) {

		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
		// Same numeric check for the SDD VAT field.
		validateNumeric(campTotalTvaSDD, invalidSddTotalMessage);
	}

	private void onSddCheckMouseClicked(MouseEvent evt) {
	}

	private void onSddCheckMouseEntered(MouseEvent evt) {
	}

	private void onSddCheckMouseExited(MouseEvent evt) {
	}

	/**
	 * The SDD flag and its totals panel are refreshed first. The deductible VAT and the bases are
	 * then recomputed with the current reverse-charge and SDD flags.
	 */
	private void onSddToggled(ActionEvent evt) {
		updateNedeductibilPanel(true);
		recalcTvaDeductibila((CotaTva) null);
		recalcBazeTva(areTaxareInversa, areSDD);
	}

	/**
	 * Runs for both the deselected and the selected event, and both read the current selection, so
	 * the second pass repeats the same result. Picking a rate keeps the gross total fixed: 121.00
	 * moved from 21% to 9% gives VAT 9.99 (121 x 9 / 109 rounded) and net 111.01.
	 */
	private void onCotaSelected(ItemEvent evt) {
		CotaTva cota = (CotaTva) comboCotaTva.getSelectedItem();
		// this entry turns on the predefined reverse-charge rates and reopens the list
		if (CotaTva.isReverseChargeRate(cota)) {
			// The reverse-charge marker entry is not a real rate. It enables the predefined
			// reverse-charge rates in the settings, reloads the list and reopens it so the user
			// picks again. The totals are not recomputed.
			balloonTip = SBBalloonTip.showTip(
					comboCotaTva,
					"Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");

			(new Config()).setValue("use_taxare_inversa", "true");
			// The new model comes straight from Common.getCoteTva, so it has no "cote diferite"
			// entry, unlike this class's getCoteTva.
			CotaTva[] cote = Common.getCoteTva();
			comboCotaTva.setModel(new javax.swing.DefaultComboBoxModel<>(
					cote));
			// The popup is reopened later so the list has taken the new model first.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					comboCotaTva.showPopup();
				}
			});
			return;
		}
		// Shows the panels that fit the rate before the totals are derived from it.
		updateCotaTva(true);
		recalcFromMode(3);

		recalcAmounts();

		recalcBazeTva(areTaxareInversa, areSDD);
	}

	private void onNirClicked(ActionEvent evt) {
		alegeNIR();
	}

	private void onIncasariMouseEntered(MouseEvent evt) {

	}

	private void onIncasariMouseExited(MouseEvent evt) {
	}

	/**
	 * With a stored receipt selected, its series and number, amount, date and currency fill the
	 * payment and those inputs are locked. Without one, the fields are reset to empty, today and
	 * RON and unlocked.
	 */
	private void onChitantaFocusLost(FocusEvent evt) {
		IncasarePlata chitanta = getChitantaAleasa();
		final boolean value = (chitanta != null);
		if (value) {
			fillChitanta(
					chitanta.getSerie()
							+ chitanta.getNumar(),
					chitanta.getValoare() + "",
					chitanta.getData_incasare(),
					chitanta.getMoneda());
		} else {
			fillChitanta(
					"",
					"",
					Common.dateFormat
							.format(new java.util.Date())
							.toString(),
					"RON");
		}

		campValoarePlata.setEnabled(!value);
		dataIncasarePicker.setEnabled(!value);
		comboMoneda.setEnabled(!value);
	}

	/**
	 * An empty or non-numeric selection gives id -1, and IncasarePlata.get's result for that id is
	 * returned as it is.
	 */
	private IncasarePlata getChitantaAleasa() {
		int id = -1;
		try {
			id = Integer.parseInt(acIncasari
					.getIdOfSelectedItem());
		} catch (Exception ex) {
		}
		IncasarePlata chitanta = IncasarePlata.get(id);
		return chitanta;
	}

	/**
	 * Only positive ids count as a chosen receipt.
	 */
	private boolean isChitantaAleasa() {
		int id = -1;
		try {
			id = Integer.parseInt(acIncasari
					.getIdOfSelectedItem());
		} catch (Exception ex) {
		}
		return id > 0;
	}

	private void onEmiteChitanta(ActionEvent evt) {
		emiteChitanta();
	}

	/**
	 * The receipt list depends on the currency, so storno receipts need a rebuild when it changes.
	 */
	private void onMonedaItemChanged(ItemEvent evt) {
		if (isStornoChitanta()) {
			rebuildIncasariPanel();
		}
	}

	private void showSaveHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Salvati factura fara previzualizare. Aceasta poate fi ulterior vizualizata in Raport plati."
				+ "</div>");
	}

	private void showIntroHelpSixth(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showPreviewHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Veti putea previzualiza datele introduse pe factura si apoi o puteti salva in baza de date."
				+ "</div>");
	}

	private void showIntroHelpSeventh(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showSaveHelpOnFocus(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				"Salvati factura fara previzualizare. Aceasta poate fi ulterior vizualizata in Raport plati."
				+ "</div>");
	}

	private void showIntroHelpEighth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showPreviewHelpOnFocus(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Veti putea previzualiza datele introduse pe factura si apoi o puteti salva in baza de date."
				+ "</div>");
	}

	private void showIntroHelpNinth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showNirHelp(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Bifati pentru a emite NIR dupa finalizarea facturii. Se va deschide automat fereastra de emitere NIR in care trebuie adaugate produsele receptionate."
				+ "</div>");
	}

	private void showNirMouseHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Bifati pentru a emite NIR dupa finalizarea facturii. Se va deschide automat fereastra de emitere NIR in care trebuie adaugate produsele receptionate."
				+ "</div>");
	}

	private void showIntroHelpTenth(FocusEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showIntroHelpEleventh(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

	private void showVatRateHelp(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+ "Selectati cota TVA pentru factura."
				+ "</div>");
	}

	private void showIntroHelpTwelfth(MouseEvent evt) {
		helpPane.setText("<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">"
				+
				" In aceasta fereastra puteti introduce facturile primite de la furnizorii dvs.si platile aferente lor. "
				+
				"Facturile rezultate nu reprezinta documente contabile. "
				+
				"Facand click in oricare din campurile din fereastra vi se vor afisa aici informatii ajutatoare despre respectivul camp."
				+ "</div>");
	}

    /**
     * Replaces the receipt selector with one listing incoming, non-cancelled receipts that match
     * the supplier's name and CIF and the selected currency. When editing, a UNION adds the
     * receipt already linked (idIncasare) even if it no longer matches. The selector is shown only
     * while a payment is checked.
     */
    private void rebuildIncasariPanel() {
        serieNrIncasarePanel.remove(acIncasari);
        acIncasari = null;
        // The selected currency must be a Moneda. Its symbol is put into the query between quotes.
        String moneda = ((Moneda) comboMoneda.getSelectedItem()).getSimbol();
        String query = "";
        if (documentEditat) {
            query = " and chitanta = 'y' and tip_incasare_plata = 'i'  and denumire_client LIKE "
                    + Common.likePattern(acFurnizor.getText()) + " and moneda = '" + moneda + "' " + " and cif_client LIKE "
                    + Common.likePattern(campCif.getText()) + " and anulata = 'n' "
                    + " UNION "
                    + " SELECT inc.incasare_id as incasare_id, inc.serie || inc.numar AS numar FROM incasari AS inc "
                    + " WHERE chitanta = 'y' AND inc.incasare_id = " + idIncasare;
        } else {
            query = " and chitanta = 'y' and tip_incasare_plata = 'i'  and denumire_client LIKE "
                    + Common.likePattern(acFurnizor.getText()) + " and cif_client LIKE " + Common.likePattern(campCif.getText())
                    + " and moneda = '" + moneda + "' " + " and anulata = 'n' ";
        }
        // The final false argument is passed to SBACPanel together with the table, shown column,
        // id column and condition.
        acIncasari = new SBACPanel("incasari", "numar", "incasare_id", query, false);
        acIncasari.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                JDialogFacturaAchizitie.this.onIncasariMouseEntered(evt);
            }

            @Override
            public void mouseExited(java.awt.event.MouseEvent evt) {
                JDialogFacturaAchizitie.this.onIncasariMouseExited(evt);
            }
        });
        acIncasari.addFocusListener(new java.awt.event.FocusAdapter() {
            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                JDialogFacturaAchizitie.this.onChitantaFocusLost(evt);
            }
        });
        // The new instance gets the listeners the old one had, plus a document listener that locks
        // the payment inputs while text is present.
        acIncasari.setAlertIfNoMatch(true);
        acIncasari.setPreferredSize(new java.awt.Dimension(116, 22));
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 2, 2, 0);
        gridBagConstraints.weightx = 0.01;
        serieNrIncasarePanel.add(acIncasari, gridBagConstraints);
        if (checkPlata.isSelected()) {
            serieNrIncasarePanel.setVisible(true);
        } else {
            serieNrIncasarePanel.setVisible(false);
        }
        acIncasari.getSbTextField().getDocument().addDocumentListener(new ACDocumentListener());
    }

    /**
     * Needs a receipt series ('c'). Client installations are only told to define it on the server.
     * Otherwise the user can open the configuration dialog. The check is repeated so a series
     * defined just now lets the receipt be issued.
     */
    private void emiteChitanta() {
        if (!Common.isSerieDefinita('c')) {
            if (Common.isClient()) {
                Messages.showWarning(this, "Trebuie sa definiti o serie pentru chitante pe server inainte de a le emite!",
                        "Atentie");
                return;
            } else if (Messages.askYesNo(this,
                    "Trebuie sa definiti o serie pentru chitante inainte de a le emite. \nDoriti sa definiti una acum?",
                    "Atentie ") == JOptionPane.YES_OPTION) {
                new JDialogConfigurare(this, true, 1, 'c');
            }
        }
        if (Common.isSerieDefinita('c')) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            JDialogChitanta jdc = new JDialogChitanta(this, true);
            jdc.setShowNextDocButton(false);
            // furnizor is rebuilt from the shared fields. On the new-supplier tab the suggester
            // text is empty, so the free-text name is used.
            furnizor = readFurnizor(panelFurnizor);
            if (furnizor.getDenumire().isEmpty()) {
                furnizor.setDenumire(campDenumire.getText());
            }
            // An empty rate field (RON chosen again) counts as rate 1, as when the document is saved.
            jdc.fillFromSupplier(
                    furnizor,
                    campValoarePlata.getText(), Common.dateFormat.format(dataIncasarePicker.getDate()).toString(),
                    ((Moneda) comboMoneda.getSelectedItem()).getSimbol(),
                    campCurs.getText().isEmpty() ? BigDecimal.ONE : new BigDecimal(campCurs.getText().replaceAll(",", ".")));

            // The receipt dialog is modal. A non-null incasarePlata means a receipt was issued,
            // and it becomes the payment's receipt.
            jdc.setVisible(true);
            if (jdc.incasarePlata != null) {
                setChitantaSelectata(jdc.incasarePlata.getSerie() + jdc.incasarePlata.getNumar(), jdc.incasarePlata.getValoare() + "",
                        jdc.incasarePlata.getData_incasare(), jdc.incasarePlata.getIncasare_id(), jdc.incasarePlata.getMoneda());
            }
            // The wait cursor is reset only on this path, which is also the only one that sets it.
            setCursor(null);
        }
    }

    /**
     * The selector is rebuilt first so fillChitanta writes into the new instance. The amount and
     * date are then locked to the receipt.
     */
    private void setChitantaSelectata(String serieNumar, String valoare, String data, int id, String moneda) {
        rebuildIncasariPanel();
        fillChitanta(serieNumar, valoare, data, moneda);
        idIncasare = id;
        campValoarePlata.setEnabled(false);
        dataIncasarePicker.setEnabled(false);
    }

    /**
     * Completeaza campurile pentru datele chitantei
     * 
     * @param serieNumar
     *            - seria si numarul chitantei
     * @param valoare
     *            -valoarea chitantei
     * @param data
     *            - data incasarii
     * @param moneda
     *            - moneda in care a fost emisa chitanta
     * 
     */
    private void fillChitanta(String serieNumar, String valoare, String data, String moneda) {
        campSerieNumar.setText(serieNumar);
        if (!valoare.isEmpty()) {
            campValoarePlata.setText(valoare);
        }
        for (int i = 0; i < comboMoneda.getItemCount(); i++) {
            if (comboMoneda.getModel().getElementAt(i).equals(moneda)) {
                comboMoneda.setSelectedIndex(i);
            }
        }
        try {
            dataIncasarePicker.setDate(Common.isoDateFormat.parse(data));
        } catch (PropertyVetoException ex) {
            Logger.getLogger(JDialogFacturaAchizitie.class.getName()).log(Level.SEVERE, null, ex);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        acIncasari.setText(serieNumar);
        acIncasari.getSbTextField().setSelectedItem(serieNumar);
    }

    /**
     * Java evaluates && before ||: the amount is overwritten when forced on a normal document, or
     * on a storno with no receipt chosen. The absolute value is used, so a storno total of -250.00
     * gives a payment of 250.00.
     */
    private void setValoarePlatita(boolean fortat) {
        boolean schimba = fortat && tipDocument != 's' || (tipDocument == 's' && !isChitantaAleasa());
        if (schimba) {
            campValoarePlata.setText(
                    valoareTotala.compareTo(BigDecimal.ZERO) < 0 ? valoareTotala.negate().toString() : valoareTotala.toString());
        }
    }

    /**
     * Refuses without a chosen existing supplier, and for a new supplier, since neither has NIRs
     * to link. The chooser receives the already-linked ids, and its result is added to listaNIRuri
     * or becomes the list.
     */
    private void alegeNIR() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (furnizorId == -1 && !panelFurnizorNou.isShowing()) {
            Messages.showWarning(this, "Alegeti intai furnizorului!", "Atentie");
            setCursor(null);
            return;
        }
        if ((furnizorNou != null) && (panelFurnizorNou.isShowing())) {
            Messages.showWarning(this, "Pentru un Furnizor Nou nu exista documente emise cu Smart Bill!", "Atentie");
            setCursor(null);
            return;
        }
        JDialogAlegeNirFactura dlg = new JDialogAlegeNirFactura(this, true, acFurnizor.getText(), campCif.getText(), furnizorId,
                getListaIdNIRuri());
        dlg.setVisible(true);
        if (listaNIRuri != null && listaNIRuri.size() > 0) {
            listaNIRuri.addAll(dlg.getListaNIRuri());
        } else {
            setListaNIRuri(dlg.getListaNIRuri());
        }
        if (dlg.getListaNIRuri().size() > 0) {
            scrollNIR.setVisible(true);
            editorNIR.setText(buildNIRInfo(listaNIRuri));
        }
        setCursor(null);
    }

    /**
     * Builds an HTML table with the intro text and one cell per NIR as "number, din date". With
     * more than four NIRs the intro gets its own header row; otherwise it is the first cell of the
     * first row.
     */
    private String buildNIRInfo(ArrayList<HashMap> NIRuri) {
        int size = NIRuri.size();
        String text = "Factura este document insotitor pentru:";
        String formatFornt = "<div style=\"color:3C3C3C;font-family:Tahoma;font-size:11;margin:1px;text-align:left;\">";
        String formatRows = "<tr align=\"left\" bottom=\"middle\">";
        String formatTable = "<table table class=\"bottomBorder\"; width=\"100%\";";
        String infoNIR = formatFornt + formatTable + ((size > 4) ? "<tr><th colspan=\"2\">" + formatFornt + text + "</div></th></tr>" : "")
                + formatRows + ((size > 4) ? "" : "<td width=\"30%\"><b>" + text + "</b</td>");
        BigDecimal z = BigDecimal.ONE;
        for (int i = 0; i < size; i++) {
            HashMap nir = NIRuri.get(i);
            infoNIR += " <td><b>" + nir.get("numar") + "</b>," + " din " + nir.get("data") + "</td>";
            // rand nou dupa fiecare 6 NIR-uri
            if (BigDecimal.valueOf(i + 1).divide(new BigDecimal(6), new MathContext(20, RoundingMode.HALF_UP))
                    .compareTo(z) == 0) {
                infoNIR += "</tr> " + formatRows;
                z = z.add(BigDecimal.ONE);
            }
        }
        infoNIR += "</tr> </table> </div>";
        return infoNIR;
    }

    /**
     * Construieste tabelul HTML cu platile facturii
     */
    private void buildPlatiInfo() {
        String randText = "<td><div style=\"font-family:Tahoma;font-size:11;text-align:center;\">";
        String randNumar = "<td><div style=\"font-family:Tahoma;font-size:11;text-align:right;\">";
        String randAlbText = "<td bgcolor=\"#FFFFFF\"><div style=\"font-family:Tahoma;font-size:11;text-align:center;\">";
        String randAlbNumar = "<td bgcolor=\"#FFFFFF\"><div style=\"font-family:Tahoma;font-size:11;text-align:right;\">";
        Color co = Common.greyBlueColor;
        String rand = "</div></td>";
        String infoPlati = "<table table class=\"bottomBorder\"; width=\"100%\";";
        String text = "";
        String textNumar = "";
        for (int i = 0; i < listaPlati.size(); i++) {
            IncasarePlata incasarePlata = listaPlati.get(i);
            if (i % 2 == 1) {
                text = randAlbText;
                textNumar = randAlbNumar;
            } else {
                text = randText;
                textNumar = randNumar;
            }

            // Incoming receipts ('i' with chitanta 'y') show series plus number. Other payments
            // show the number alone.
            String numar = incasarePlata.getTipIncasarePlata() == 'i' && incasarePlata.getChitanta() == 'y'
                    ? incasarePlata.getSerie() + incasarePlata.getNumar()
                    : incasarePlata.getNumar();
            String dataincasare = "";
            try {
                dataincasare = Common.dateFormat.format(Common.isoDateFormat.parse(incasarePlata.getData_incasare()));
            } catch (ParseException e) {
            }

            infoPlati += "<tr align=\"center\" bottom=\"middle\">" + text + (i + 1) + rand + text + incasarePlata.getTipIncasare() + rand
                    + text + numar + rand + text + dataincasare + rand + textNumar + incasarePlata.getValoare() + rand + "</tr>";
        }
        infoPlati += "</table>";
        editorPlati.setText(infoPlati);
        panelInfoPlati.setVisible(true);
    }

    /**
     * Chooses the extra panels for the selected rate. The "cote diferite" entry (id -1) shows
     * both. A reverse-charge rate shows the reverse-charge panel. A non-reverse 0% rate other than
     * id 6 shows the SDD panel. The help strip appears when either panel does.
     */
    private void updateCotaTva(boolean clicked) {
        boolean tInv = true;
        boolean sdd = true;
        CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
        if (c.getTvaId() != -1) {
            tInv = c.isTaxareInversa();
            sdd = !tInv && 0 == c.getProcent() && c.getTvaId() != 6;
        }
        taxareInversaPanel.setVisible(tInv);
        taxareInversaCheckBox.setVisible(tInv);
        panelAjutor.setVisible(tInv || sdd);
        sddPanel.setVisible(sdd);
        checkSDD.setVisible(sdd);
        sddPanel.setVisible(sdd);
        if (tInv) {
            editorPaneTaxareInversa.setText("<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">Bifati si completati valorile corecte pentru produsele carora le-a fost aplicata taxarea inversa pe factura furnizorului. Detalii referitoare la taxarea inversa gasiti <a href=\"http://www.gestiune-stocuri.ro/ajutor/taxare-inversa-SDD_SFDD/?s=5a11/\">aici</a>.</div>");
            // The reverse-charge help is one line shorter, so its strip is 35 px high against 45
            // px for the SDD text.
            panelAjutor.setPreferredSize(new Dimension(385, 35));
        } else {
            if (sdd) {
                editorPaneTaxareInversa.setText("<div style=\"font-family:Tahoma;font-size:9;margin:5px;\">Bifati si completati valorile corecte pentru produsele de pe factura furnizorului carora le corespund cotele SDD/SFDD. Aceste valori nu sunt luate in considerare in Declaratia D394</div>");
                panelAjutor.setPreferredSize(new Dimension(385, 45));
            }
        }
        // The totals panels are updated last, using the clicked flag passed in.
        updateNedeductibilPanel(clicked);
        updateTvaDeductibilPanel(clicked);
    }

    @Override
    public void hyperlinkUpdate(HyperlinkEvent event) {
        // Only activations (clicks) with a resolvable URL are handled. Hover events are ignored.
        if ((event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) && (event.getURL() != null)) {
            openLink(event.getURL().toString());
        }
    }

    /**
     * The address is not used. A fixed local help topic opens whenever the desktop API is
     * supported, and failures are only printed.
     */
    public void openLink(String adresa) {
        if (Desktop.isDesktopSupported()) {
            try {
                Ajutor.showHelp("Taxarea_inversa_si_produse_SDD_SFDD.htm");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs when the supplier suggester loses focus. With a selected id, it loads the full supplier
     * row, fills the fields, sets VAT-payer status and recomputes the totals. It then presets
     * checkLegat from the supplier's latest invoice. An empty selection does nothing.
     */
    private void loadFurnizor(FocusEvent evt) {
        String id = acFurnizor.getIdOfSelectedItem();
        if (!id.equals("")) {
            String query = "SELECT * FROM furnizori WHERE furnizor_id = ? ";
            try {
                Vector<Object> params = new Vector<Object>();
                params.add(new Integer(id));
                ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
                if (rs.next()) {
                    campCif.setText(rs.getString("cif"));
                    campRegCom.setText(rs.getString("reg_com"));
                    campCodFurnizor.setText(rs.getString("cod_furnizor"));
                    areaAdresa.setText(rs.getString("adresa"));
                    campLocalitate.setText(rs.getString("localitate"));
                    acJudet.setText(rs.getString("judet"));
                    campTara.setText(rs.getString("tara"));
                    campBanca.setText(rs.getString("banca"));
                    campIban.setText(rs.getString("IBAN"));
                    campEmail.setText(rs.getString("email"));
                    campPersoanaContact.setText(rs.getString("pers_contact"));
                    campTelefon.setText(rs.getString("telefon"));
                    furnizorId = rs.getInt("furnizor_id");
                    setEditMode(true);
                    try {
                        // The platitor_TVA column is read, but the next assignment replaces it
                        // with the CIF test, so only the CIF decides.
                        platitorTva = (rs.getString("platitor_TVA").charAt(0) == 'y');
                    } catch (SQLException e) {
                    }
                    platitorTva = !SBStringUtils.isEmpty(rs.getString("cif"));
                    configurePlatitorTva(platitorTva);
                    // A non-payer has no net or VAT, so both are zeroed before the totals are
                    // recomputed from the gross.
                    if (!platitorTva) {
                        totalWithoutVat = BigDecimal.ZERO;
                        totalVat = BigDecimal.ZERO;
                        campTotalFaraTva.setText(totalWithoutVat.toString());
                        campTotalTva.setText(totalVat.toString());
                    }
                    recalcFromMode(3);
                    recalcAmounts();
                    // Sets the decimals combo to the current precision. That fires
                    // onZecimaleSchimbate only when the entry actually changes.
                    comboZecimale.setSelectedItem(new Integer(numarZecimale).toString());
                    rs.close();
                    if (isStornoChitanta()) {
                        rebuildIncasariPanel();
                    }
                    // verificam ultimul document al furnizorului pentru a seta sau nu checkbox-ul pentru legatura
                    query = "SELECT IFNULL(leg.leg_id, 0) AS legat FROM documente_achizitii AS d "
                            + "LEFT JOIN legaturi_nir_documente_achizitii_plati AS leg ON(leg.document_achizitie_id = d.document_achizitie_id) WHERE d.furnizor_id = ? "
                            + "ORDER BY d.document_achizitie_id DESC LIMIT 1";
                    // Takes the supplier's newest invoice. A non-zero link id means it was linked
                    // to a NIR, and the option is checked to match. No previous invoice leaves the
                    // checkbox as it is.
                    rs = DBAccess.queryRowsWithParams(query, new Object[] { id });
                    if (rs.next()) {
                        if (rs.getString("legat").equals("0")) {
                            checkLegat.setSelected(false);
                        } else {
                            checkLegat.setSelected(true);
                        }
                    }
                    rs.close();

                    campNumarFactura.requestFocus();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True for a storno paid with a receipt. The type text is compared case-insensitively.
     */
    private boolean isStornoChitanta() {
        return tipDocument == 's' && comboTipIncasare.getSelectedItem().toString().equalsIgnoreCase("chitanta");
    }

    /**
     * Shows or hides the payment inputs for the checkbox state and unlocks amount and date. Storno
     * receipts use refreshPaymentFields. Otherwise any receipt selection is cleared, and a click
     * on a new normal invoice preselects the supplier's last payment type, defaulting to
     * "Chitanta".
     */
    protected void updatePlata(boolean clicked) {
        campValoarePlata.setEnabled(true);
        dataIncasarePicker.setEnabled(true);
        if (isStornoChitanta()) {
            refreshPaymentFields(clicked);
        } else {
            campSerieNumar.setText("");
            acIncasari.setText("");
            acIncasari.getSbTextField().clearSelection();
            if (checkPlata.isSelected()) {
                etichetaValoarePlata.setVisible(true);
                serieNrIncasarePanel.setVisible(false);
                campValoarePlata.setVisible(true);
                etichetaObservatii.setVisible(true);
                observatiiField.setVisible(true);
                comboTipIncasare.setVisible(true);
                setValoarePlatita(false);
                etichetaDataPlata.setVisible(true);
                panelDataIncasare.setVisible(true);
                if (clicked) {
                    if (documentAchizitie == null && tipDocument != 's') {
                        String lastTipIncasare = Client.findTipIncasare(acFurnizor.getText(), campCif.getText(), "", 'p');
                        // Selecting a type fires onTipDocumentSchimbat, which calls
                        // updatePlata(false) again before this call finishes.
                        comboTipIncasare.setSelectedItem((lastTipIncasare != null && !lastTipIncasare.isEmpty()) ? lastTipIncasare
                                : "Chitanta");
                    }
                    etichetaNumarIncasare.setVisible(true);
                    campSerieNumar.setVisible(true);
                } else if (!clicked) {
                    etichetaNumarIncasare.setVisible(true);
                    campSerieNumar.setVisible(true);
                }
            } else {
                etichetaValoarePlata.setVisible(false);
                etichetaNumarIncasare.setVisible(false);
                campValoarePlata.setVisible(false);
                comboTipIncasare.setVisible(false);
                campSerieNumar.setVisible(false);
                etichetaObservatii.setVisible(false);
                observatiiField.setVisible(false);
                etichetaDataPlata.setVisible(false);
                panelDataIncasare.setVisible(false);
                serieNrIncasarePanel.setVisible(false);
            }
        }
    }

    /**
     * With a payment checked and no receipt chosen, the receipt selector is rebuilt for the
     * supplier and currency. With a receipt chosen, its amount and date stay locked. The free
     * series field is hidden because the receipt supplies it.
     */
    private void refreshPaymentFields(boolean clicked) {

        if (checkPlata.isSelected()) {

            if (!isChitantaAleasa()) {
                rebuildIncasariPanel();
            }  else {
                campValoarePlata.setEnabled(false);
                dataIncasarePicker.setEnabled(false);
                serieNrIncasarePanel.setVisible(true);
            }
            campSerieNumar.setVisible(false);
            etichetaNumarIncasare.setVisible(false);
            etichetaValoarePlata.setVisible(true);

            campValoarePlata.setVisible(true);

            comboTipIncasare.setVisible(true);
            etichetaDataPlata.setVisible(true);
            panelDataIncasare.setVisible(true);
            etichetaObservatii.setVisible(true);
            observatiiField.setVisible(true);
        } else {
            serieNrIncasarePanel.setVisible(false);
            campSerieNumar.setVisible(false);
            etichetaValoarePlata.setVisible(false);

            campValoarePlata.setVisible(false);

            comboTipIncasare.setVisible(false);
            etichetaDataPlata.setVisible(false);
            panelDataIncasare.setVisible(false);
            etichetaObservatii.setVisible(false);

            etichetaNumarIncasare.setVisible(false);
            observatiiField.setVisible(false);
        }

    }

    private void onWindowActivated(WindowEvent evt) {

    }

    private void onAdresaKeyPressed(KeyEvent evt) {

    }

    /**
     * Validates the form, then either shows the document preview (when triggered by the preview button)
     * or saves the document in the database. On success the dialog is closed.
     *
     * @param evt - the event whose source selects preview or save
     */
    protected void saveDocument(java.awt.event.ActionEvent evt) {
        // Whether the document is new or edited decides between insert and update ids below.
        boolean editMode = (documentAchizitie != null);
        // This local boolean hides the furnizorNou field for the rest of the method. It is true
        // when the "Nou" tab is selected.
        boolean furnizorNou = (tabbedPane.getSelectedIndex() == 1);

        String denFurnizor = furnizorNou ? campDenumire.getText() : acFurnizor.getText();
        denFurnizor = denFurnizor.trim();


        // The payment is parsed before the header checks because validateDocumentHeader reads
        // emptyAmount for the 5000 RON limit.
        if (! campValoarePlata.getText().isEmpty()) {
            try {
                emptyAmount = new BigDecimal(campValoarePlata.getText().replaceAll(",","."));
            } catch (NumberFormatException ex) {
                Messages.showError(this, "Valoarea introdusa pentru plata trebuie sa fie un numar valid mai mare decat 0!", "Eroare");
                campValoarePlata.requestFocus();
                return;
            }catch (Exception e) {

            }
        }

        // The validators return true to stop the save, after they have shown their message.
        if (validateDocumentHeader()) {
            return;
        }

       if (validateFurnizor(furnizorNou, denFurnizor)) {
           return;
       }

        // Spaces and dashes are removed, so "RO 12-34" becomes "RO1234".
        String cif = campCif.getText().trim();
        cif = cif.replace(" ", "");
        cif = cif.replace("-", "");

        // An existing supplier keeps its id, and an unknown name gets 0. This local variable hides
        // the furnizor field too.
        Furnizor furnizor = Furnizor.findByDenumire(denFurnizor);
        String telefon = campTelefon.getText();
        telefon = telefon.replaceAll("[^\\d]","");
        furnizor = new Furnizor(furnizor == null ? 0 : furnizor.getId(), denFurnizor, cif, campRegCom.getText(), campCodFurnizor.getText(),
                areaAdresa.getText(), campLocalitate.getText(), acJudet.getText(), campTara.getText(), campBanca.getText(), campIban.getText(), campEmail.getText(), campPersoanaContact.getText(), campTelefon.getText(), "n");

        if (comboZecimale.isVisible()) {
            numarZecimale = Integer.parseInt(comboZecimale.getSelectedItem().toString());
        }

        String mon = ((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol();
        Date dataExpedierii = dataDocumentPicker.getDate();
        Date dataScadenta = dataScadentaPicker.getDate();

        String data_expedierii = dataExpedierii != null ? Common.isoDateFormat.format(dataExpedierii) : "";
        String data_scadenta = dataScadenta != null ? Common.isoDateFormat.format(dataScadenta) : "";


        BigDecimal val_totala = BigDecimal.ZERO;
        BigDecimal val_TVA = BigDecimal.ZERO;
        BigDecimal val = BigDecimal.ZERO;

        // verificarea datelor
        try {

            // A zero total is rejected through the same NumberFormatException path as text that is
            // not a number. With 2 decimals, "119,004" is saved as 119.00.
            val = new BigDecimal(campTotalFaraTva.getText().replaceAll(",","."));
            val_TVA = new BigDecimal(campTotalTva.getText().replaceAll(",","."));
            val_totala = new BigDecimal(campTotal.getText().replaceAll(",","."));

            val = val.setScale(numarZecimale, RoundingMode.HALF_UP);
            val_TVA = val_TVA.setScale(numarZecimale, RoundingMode.HALF_UP);
            val_totala = val_totala.setScale(numarZecimale, RoundingMode.HALF_UP);

            if (val_totala.compareTo(BigDecimal.ZERO) == 0) {
                throw (new NumberFormatException());
            }

        } catch (java.lang.NumberFormatException e) {
            Messages.showWarning(this, "Valoarea introdusa pentru total trebuie sa fie un numar valid mai mare decat 0!", "Atentie");
            return;
        }

        // A normal invoice must be positive and a storno negative; zero was already rejected
        // above.
        if (tipDocument != 's' && val_totala.compareTo(BigDecimal.ZERO) < 0) {
            Messages.showError(this, "Valoare facturii trebuie sa fie pozitiva", "Eroare");
            campTotal.requestFocus();
            return;
        }

        if (tipDocument == 's' && val_totala.compareTo(BigDecimal.ZERO) >= 0) {
            Messages.showError(this, "Valoare facturii trebuie sa fie pozitiva", "Eroare");
            campTotal.requestFocus();
            return;
        }


        String mentiuni = areaExplicatie.getText();
        String numarFactura = campNumarFactura.getText();

        String nume_op = "factura furnizor";
        int pro = 0;
        int tva_id = 0;
        // For a non-payer the percent and rate id stay 0. The "cote diferite" entry (id -1) is
        // saved with percent -1.
        if (isFurnizorPlatitorTVA()) {
            CotaTva cota = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
            pro = cota.getTvaId() == -1 ? -1 : cota.getProcent();
            tva_id = cota.getTvaId();
        }

        // An empty rate field, as for RON, means rate 1.
        BigDecimal curs = BigDecimal.ONE;
        if (! this.campCurs.getText().isEmpty()) {
            curs = new BigDecimal(this.campCurs.getText().replaceAll(",", "."));
        }

        DocumentAchizitie doc = new DocumentAchizitie(numarFactura, val_totala, val, val_TVA, pro, tva_id, mon, furnizor, 'n', data_expedierii,
                data_scadenta, mentiuni, nume_op, "plata", tipDocument, curs, numarZecimale);


        // the following is used for detalii document (taxare inversa, sdd...)
        if (areTaxareInversa || areSDD) {
            BigDecimal totFaraTvaTI=BigDecimal.ZERO, totFaraTvaSDD=BigDecimal.ZERO;
            BigDecimal totTvaTI = BigDecimal.ZERO, totTvaSDD = BigDecimal.ZERO;
            if (areTaxareInversa) {
                try {
                    totFaraTvaTI = (new BigDecimal(campTotalFaraTvaTI.getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                    totTvaTI     = (new BigDecimal(campTvaTI         .getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                } catch (Exception ex) {
                    Messages.showError(this, "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor cu taxare inversa!", "Eroare");
                    return;
                }
            }
            if (areSDD) {
                try{
                    totFaraTvaSDD= (new BigDecimal(campTotalFaraTvaSDD.getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                    totTvaSDD    = (new BigDecimal(campTotalTvaSDD.getText().replaceAll(",","."))).setScale(numarZecimale, RoundingMode.HALF_UP);
                } catch (Exception ex) {
                    Messages.showError(this, "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor marcate ca fiind SDD/SFDD!", "Eroare");
                    return;
                }
            }

            BigDecimal vTotFaraTvaTI  = totFaraTvaTI .multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);
            BigDecimal vTotFaraTvaSDD = totFaraTvaSDD.multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);
            BigDecimal vTotTvaTI      = totTvaTI     .multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);
            BigDecimal vTotTvaSDD     = totTvaSDD    .multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);

            DocumentAchizitieDetaliu docDetalii = new DocumentAchizitieDetaliu(-1, totTvaTI, totTvaSDD, totFaraTvaTI, totFaraTvaSDD, vTotTvaTI, vTotTvaSDD, vTotFaraTvaTI, vTotFaraTvaSDD);

            // When editing, the existing detail record and document ids are reused so the save
            // updates them.
            if (editMode) {
                docDetalii.setId(documentAchizitie.getDetaluiId());
                docDetalii.setDocumentAchiziteId(documentAchizitie.getDocumentId());
            }
            doc.setDocDetalii(docDetalii);
        }

        try {

            if (checkPlata.isSelected()) {
                // The series is taken only while its field is shown. For storno receipts it is
                // hidden and the receipt supplies it.
                String serieNum = (campSerieNumar.isVisible()) ? campSerieNumar.getText() : "";
                String dataPlata = "";
                Date dp = dataIncasarePicker.getDate();
                if (dp != null) {
                    dataPlata = Common.isoDateFormat.format(dp);
                }

                emptyAmount = emptyAmount.setScale(numarZecimale, RoundingMode.HALF_UP);
                // The RON value is the payment times the rate, at the document's precision.
                BigDecimal vValoareTotalaPlatita = emptyAmount.multiply(curs).setScale(numarZecimale, RoundingMode.HALF_UP);

                String tipPlata = comboTipIncasare.getSelectedItem().toString();
                Client client = new Client(furnizor.getDenumire(), furnizor.getAdresa(), furnizor.getLocalitate(), furnizor.getJudet(), furnizor.getCif().toUpperCase().replace(" ", ""), numarZecimale, furnizor.getRegCom());
                String text = "";
                String textTradus = "";

                IncasarePlata plata = new IncasarePlata(-1, dataPlata, "", serieNum, doc.getMoneda(), "RO", tipPlata.equals("Chitanta") ? 'y' : 'n',
                        'n', emptyAmount.doubleValue(), vValoareTotalaPlatita.doubleValue(), doc.getCursSchimb().doubleValue(), Common.getLastConfiguratieId(),
                        Common.getLastFlagId(), 0, client, text, textTradus, 0, tipPlata, observatiiField.getText(), furnizor.getEmail(), furnizor.getPers_contact(), furnizor.getTelefon(), IncasarePlata.TIP_PLATA);

                // A storno receipt payment reuses the chosen receipt, with the typed notes,
                // instead of the payment built above. Without a selection the save stops.
                if (isStornoChitanta()) {
                    IncasarePlata incasare = getChitantaAleasa();
                    if (incasare == null) {
                        Messages.showError(this, "Selectati o chitanta pentru plata.", "Eroare");
                        return;
                    }
                    incasare.setObservatii(observatiiField.getText());
                    plata = incasare;
                }

                doc.addPlata(plata);
            } else if(listaPlati!=null){ // keeps the existing payments
                doc.setPlati(listaPlati);
            }

            if (editMode) {
                doc.setDocumentId(documentAchizitie.getDocumentId());
            }

            // The NIR links are sent with the document whether it is saved or previewed.
            doc.setNirIds(getListaIdNIRuri());

            // On the preview path the report window decides whether the document is finalized. No
            // database transaction is opened here.
            if (evt.getSource().equals(previewButton)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                ReportGenerator report = new ReportGenerator(doc);
                report.setShowNextDocButton(closing);

                // Offering "next document" also applies when a NIR is to follow.
                if (this.checkLegat.isVisible() && this.checkLegat.isSelected()) {
                    report.setShowNextDocButton(true);
                }

                report.showFacturaFurnizor(editMode);

                setCursor(null);

                // A finalized preview sets the results and closes the dialog. It then opens a new
                // blank invoice of the same type or, if requested, the NIR dialog for this
                // document.
                if (report.isFinalized()) {
                    this.documentRezultat = doc;
                    closeOption=doc.getDocumentId();
                    confirmed = true;
                    this.dispose();
                    if (report.isNextDocPressed  ()) {

                        if (this.tipDocument == 's') {
                            new JDialogFacturaAchizitie(this, null, null, 's').setVisible(true);
                        } else {
                            new JDialogFacturaAchizitie(this, null).setVisible(true);
                        }

                    } else if (this.checkLegat.isVisible() && this.checkLegat.isSelected()) {
                        new JDialogNIR(this, doc, this.tipDocument == 's').setVisible(true);
                    }

                }
                return;
            }

            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {

                // The save runs in one client transaction, so an OperatiuneException or any other
                // error rolls it back.
                DBAccess.beginClientTransaction();

                try {
                    // saveWithPayments stores the document together with its payments.
                    DocumentAchizitie.saveWithPayments(doc);
                } catch (OperatiuneException ex) {
                    Messages.showError(this, ex.getMessage(), "Atentie!");
                    DBAccess.rollbackClientTransaction();
                    setCursor(null);
                    return;
                }

                DBAccess.commitClientTransaction();
                Messages.showSuccess(this, "Documentul a fost salvat cu succes in baza de date!\nIl puteti vizualiza ulterior in Raport plati.", "Felicitari");
                documentRezultat = doc;
                closeOption=doc.getDocumentId();
                confirmed = true;
                this.dispose();

                // A NIR dialog for the saved document follows when the linked option is visible
                // and checked.
                if (this.checkLegat.isVisible() && this.checkLegat.isSelected()) {
                    new JDialogNIR(this, doc, this.tipDocument == 's').setVisible(true);
                }
            } catch (SQLException e) {
                // Both catch blocks roll back and show the error in an error dialog.
                DBAccess.rollbackClientTransaction();
                JDialogError err = new JDialogError(null, e);
                err.setVisible(true);
                e.printStackTrace();
            } catch (Exception e) {
                DBAccess.rollbackClientTransaction();
                JDialogError err = new JDialogError(null, e);
                err.setVisible(true);
                e.printStackTrace();
            }
            setCursor(null);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the invoice number, the invoice date, the receipt amount and the due date
     *
     * @return false if no errors were found
     */
    private boolean validateDocumentHeader() {
        boolean resultate = false;
        // verificarea datei si a numarului facturii
        String numarFactura = campNumarFactura.getText().trim();

        // Answering no lets the invoice be saved without a number.
        if (numarFactura.equals("") || numarFactura.length() == 0) {
            if (Messages.askYesNo(this, "Nu ati introdus nici un numar de document!\nDoriti sa il introduceti acum?", "Atentie") == JOptionPane.YES_OPTION) {
                mainContentPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                campNumarFactura.requestFocus();
                return true;
            }
        }

        Date data = dataDocumentPicker.getDate();

        if (data == null) {
            Messages.showError(this, "Va rog sa introduceti o data valida!", "Atentie");
            return true;
        }

        if (!Common.isDateNearInstall(data)) {
            Messages.showWarning(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
            return true;
        }

        String mon = ((Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex())).getSimbol();
        // The limit applies only to a checked payment of type "Chitanta" in RON, using the amount
        // parsed in saveDocument.
        if (checkPlata.isSelected() && comboTipIncasare.getSelectedItem().equals("Chitanta") && "RON".equals(mon) && emptyAmount.compareTo(new BigDecimal(5000)) > 0) {
            if (Messages.askYesNo(this, "Valoarea unei chitante nu ar trebui sa depaseasca 5000 RON.\nDoriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
                campValoarePlata.requestFocus();
                return true;
            }
        }

        SimpleDateFormat sdf = Common.dateFormat;

        String data_emiterii = Common.dateFormat.format(data);
        // Without a due date there is nothing to compare, so the header counts as valid.
        if (dataScadentaPicker.getDate()==null) { // prelucram doar daca data scadentei nu este nula.
            return resultate;
        }
        String data_scadentei = sdf.format(this.dataScadentaPicker.getDate());

        try {
            // Both dates are formatted with Common.dateFormat and parsed back before comparing. A
            // due date equal to the issue date passes.
            if (!data_scadentei.equals("") && sdf.parse(data_scadentei).compareTo(sdf.parse(data_emiterii)) < 0) {
                Messages.showError(this, "Data scadentei nu poate fi inaintea datei emiterii!", "Atentie");
                return true;
            }
        } catch (ParseException e) {
            // no date check will be made
            System.err.println("no data_scadentei");
        }
        return resultate;
    }

    /**
     * Validates all supplier relates information
     *
     * @param furnizorNou   - specifies whether we use a new supplier or not
     * @param denFurnizor   - the denumire box value
     * @return false if no errors were found.
     */
    private boolean validateFurnizor(boolean furnizorNou, String denFurnizor) {
        if (denFurnizor.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea furnizorului!", "Atentie");
            if (furnizorNou) {
                campDenumire.requestFocus();
            } else {
                acFurnizor.requestFocus();
            }
            return true;
        }

        // On the existing tab the typed name must match a stored supplier exactly through
        // findByDenumire.
        if (Furnizor.findByDenumire(denFurnizor) == null && !furnizorNou) {
            Messages.showError(this, "Furnizorul nu exista!\nVa rog sa introduceti un furnizor nou din tabul alaturat!", "Atentie");
            return true;
        }

        if (furnizorNou && campDenumire.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti numele furnizorului !",
                    "Eroare date furnizor");
            campDenumire.requestFocus();
            return true;
        }
        if (campCif.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al furnizorului !",
                    "Eroare date furnizor");
            campCif.requestFocus();
            return true;
        }
        if (campLocalitate.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti localitatea furnizorului !",
                    "Eroare date furnizor");
            campLocalitate.requestFocus();
            return true;
        }
        if (acJudet.getText().trim().length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti judetul furnizorului !",
                    "Eroare date furnizor");
            acJudet.requestFocus();
            return true;
        }

        return false;
    }

    /**
     * Closes the dialog.
     * @param evt - ignored
     */
    private void closeDialog(java.awt.event.ActionEvent evt) {
        // Disposes without setting confirmed or the result fields.
        this.dispose();
    }

	/**
	 * Second setup step, after initComponents. It adds the pickers, loads currencies, VAT rates
	 * and payment types, sets the totals to zero, creates the due-date picker and hides the
	 * payment, reverse-charge and SDD inputs. It also attaches the IBAN-to-bank lookup.
	 */
	private void initDialogData() throws Exception {

		panelDataDocument.add(dataDocumentPicker);
		panelDataIncasare.add(dataIncasarePicker);

		// An empty field is written back with its own text and a filled one is cleared, so the
		// invoice number ends empty either way.
		if (campNumarFactura.getText().isEmpty()) {
				String no = campNumarFactura.getText();
				campNumarFactura.setText(no);
		} else {
			campNumarFactura.setText("");
		}

		/* initializare tipuri valuta */
		Moneda[] monede = Common.getMonede();
		// The first currency in the model starts selected. For RON the rate is "1" and hidden;
		// otherwise the current rate is fetched.
		comboMoneda.setModel(new DefaultComboBoxModel<>(monede));
		Moneda mon = (Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex());
		if (mon.getSimbol().equals("RON")) {
			campCurs.setText("1");
			labelCurs.setVisible(false);
			campCurs.setVisible(false);
		} else {
			labelCurs.setVisible(true);
			campCurs.setVisible(true);
			campCurs.setText(Common.getExchangeRate(mon.getSimbol()));
		}

		// Called from the constructor, platitorTva still holds its initial true here, so the rate
		// list is loaded and the net and VAT fields keep their rows.
		if (isFurnizorPlatitorTVA()) {

			// Uses this class's list, which ends with the "cote diferite" entry.
			CotaTva[] cote = getCoteTva();
			comboCotaTva.setModel(new DefaultComboBoxModel<>(cote));

			campTotal.setText("0.00");
			campTotal.setHorizontalAlignment(JTextField.RIGHT);

			campTotalFaraTva.setText("0.00");
			campTotalFaraTva.setHorizontalAlignment(JTextField.RIGHT);

			campTotalTva.setText("0.00");
			campTotalTva.setHorizontalAlignment(JTextField.RIGHT);

			campTotalFaraTvaTI.setText("0.00");
			campTotalFaraTvaTI.setHorizontalAlignment(JTextField.RIGHT);

			campTvaTI.setText("0.00");
			campTvaTI.setHorizontalAlignment(JTextField.RIGHT);

			campTotalFaraTvaSDD.setText("0.00");
			campTotalFaraTvaSDD.setHorizontalAlignment(JTextField.RIGHT);

			campTotalTvaSDD.setText("0.00");
			campTotalTvaSDD.setHorizontalAlignment(JTextField.RIGHT);

		} else {
			// A non-payer keeps only the gross total in the totals grid.
			totaluriPanel.remove(campTotalFaraTva);
			totaluriPanel.remove(campTotalTva);
			totaluriPanel.remove(lblBazaDeductibila);
			totaluriPanel.remove(lblTvaDeductibila);

			campTotal.setText("0.00");
			campTotal.setHorizontalAlignment(JTextField.RIGHT);
		}

		comboCotaTva.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
				}
			}
		});

		// Swaps the placeholder label for "Data scadentei" and adds a due-date picker that starts
		// with no date.
		panelDataScadenta.removeAll();
		panelDataScadenta.add(new JLabel("Data scadentei"));
		dataScadentaPicker = new SBDatePicker(null);
		dataScadentaPickerPanel.add(dataScadentaPicker);

		// "Compensare facturi" is left out. "Chitanta" is moved to the front so it is the default
		// payment type.
		ArrayList<String> tipuriIncasari = Common.queryTipuriIncasari(" WHERE nume <> 'Compensare facturi' ");

		for (int i = 0; i < tipuriIncasari.size(); i++) {
			if (tipuriIncasari.get(i).equals("Chitanta")) {
				tipuriIncasari.remove(i);
				tipuriIncasari.add(0, "Chitanta");
				break;
			}
		}
		// plata in numerar precompletata
		comboTipIncasare.setModel(new DefaultComboBoxModel<>(
				tipuriIncasari.toArray(new String[0])));

		// All payment inputs start hidden. updatePlata shows them when the payment checkbox is
		// ticked.
		etichetaValoarePlata.setVisible(false);
		etichetaNumarIncasare.setVisible(false);
		campValoarePlata.setVisible(false);
		comboTipIncasare.setVisible(false);
		campSerieNumar.setVisible(false);
		etichetaObservatii.setVisible(false);
		observatiiField.setVisible(false);
		etichetaDataPlata.setVisible(false);
		panelDataIncasare.setVisible(false);
		
		// The reverse-charge and SDD totals and their checkboxes stay hidden until a matching rate
		// or stored document needs them.
		panelTvaDeductibil.setVisible(false);
		sddTotalsPanel.setVisible(false);
		
		taxareInversaCheckBox.setVisible(false);
		checkSDD.setVisible(false);

		// keyTyped fires before the character reaches the field, so the lookup is deferred to see
		// the updated text.
		KeyListener keyListener = new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						updateBancaFromIban(e.getSource());
					}
				});
			}
		};
		campIban.addKeyListener(keyListener);
		campBanca.addKeyListener(keyListener);

	}

	/**
	 * Fills the bank name from the bank code inside the IBAN, using the banci table. A code with
	 * no match sets an empty bank name, replacing whatever was typed.
	 */
	public void updateBancaFromIban(Object source) {
		String iban = campIban.getText().replace(" ", "");
		iban = iban.toUpperCase();
				
				// Only runs for edits in campIban. At least 8 characters are needed, because the
				// bank code is characters 5–8. Example: IBAN "RO49AAAA..." gives code "AAAA".
				if (source == campIban && iban.length() > 7) {
				String banca = "";
				String swift = "";
				// codul bancii din IBAN
				iban = iban.substring(4, 8);

				// The query parameter is only the four-character code cut from the IBAN.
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
				campBanca.setText(banca);

			}
	}

	/**
	 * Appends a pseudo-rate with id -1, "cote diferite", 0% and flag 'n' to the configured rates.
	 * With that entry selected, recalcFromMode derives nothing and recalcTvaDeductibila zeroes the
	 * detail values.
	 */
	public static CotaTva[] getCoteTva() {
		CotaTva[] cote = Common.getCoteTva();

		CotaTva c = new CotaTva(-1, "cote diferite", 0, 'n');
		ArrayList<CotaTva> list = new ArrayList<CotaTva>(Arrays.asList(cote));
		list.add(c);
		cote = list.toArray(new CotaTva[0]);
		return cote;
	}

	/**
	 * Stand-alone launcher: switches to the current company first, then shows a blank dialog on
	 * the event thread.
	 */
	public static void main(String[] args) {

		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				JDialogFacturaAchizitie dialog = new JDialogFacturaAchizitie(null, null );
				dialog.setVisible(true);
			}
		});
	}

	/**
	 * Moves the shared supplier panel into the chosen tab and swaps the grid cells of the name and
	 * CIF fields, and of their labels. The CIF comes first on the "Nou" tab and the name on the
	 * "Existent" tab. Each case returns early when the panel is already there, so the swaps always
	 * alternate.
	 */
	private void setModFurnizor(int selectedIndex) {
		boolean furnizorNou = (selectedIndex == 1);

		GridBagConstraints gbc1, gbc2;
		switch (selectedIndex) {
		case 0:
			// reparenting panel
			if (panelFurnizor.getParent() == existingSupplierPanel) {
				return;
			}
			existingSupplierPanel.add(panelFurnizor);
			netButton.setVisible(false);
			// schimba ordinea campurilor
			gbc1 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(campDenumire);
			gbc2 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(campCif);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(campCif, gbc1);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(campDenumire, gbc2);
			gbc1 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(denumireLabel);
			gbc2 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(fiscalCodeLabel);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(fiscalCodeLabel, gbc1);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(denumireLabel, gbc2);

			// With no complete supplier loaded, the existing tab shows read-only empty fields.
			if (furnizor == null || furnizor.getDenumire().isEmpty() || furnizor.getCif().isEmpty()) {
				setEditMode(false);
			}
			break;
		case 1:
			// reparenting panel
			if (panelFurnizor.getParent() == panelFurnizorNou) {
				return;
			}
			// The lookup button is reset to disabled until a CIF is typed.
			netButton.setEnabled(false);
			panelFurnizorNou.add(panelFurnizor);
			netButton.setVisible(true);
			// schimba ordinea campurilor
			gbc1 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(campDenumire);
			gbc2 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(campCif);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(campCif, gbc1);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(campDenumire, gbc2);
			gbc1 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(denumireLabel);
			gbc2 = ((GridBagLayout) supplierIdentityPanel.getLayout()).getConstraints(fiscalCodeLabel);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(fiscalCodeLabel, gbc1);
			((GridBagLayout) supplierIdentityPanel.getLayout()).setConstraints(denumireLabel, gbc2);

			supplierIdentityPanel.revalidate();
			// The new-supplier tab is always editable.
			setEditMode(furnizorNou);
			break;
		default:
			break;
		}

		// Only reached when the panel actually moved: the suggester serves the existing tab and
		// the free-text name field the new one.
		acFurnizor.setVisible(!furnizorNou);
		campDenumire.setVisible(furnizorNou);

	}

	/**
	 * With no results the placeholder panel gets a 55 px preferred height and is shown. Otherwise
	 * it is hidden.
	 */
	public void setResultsVisible(boolean areResults) {
		if (areResults) {
			noResultsPanel.setVisible(false);
		} else {
			noResultsPanel.setPreferredSize(new Dimension(10, 55));
			noResultsPanel.setVisible(true);
		}
	}

	public boolean isFurnizorPlatitorTVA() {
		return platitorTva;
	}

	public void setFurnizorPlatitorTVA(boolean platitorTVA) {
		this.platitorTva = platitorTVA;
	}

	// rotunjeste totalurile si le afiseaza in campuri
	public void recalcAmounts() {
		if (isFurnizorPlatitorTVA()) {

			totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
			totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
			valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);

			campTotalFaraTva.setText(totalWithoutVat.toString());
			campTotalTva.setText(totalVat.toString());
			campTotal.setText(valoareTotala.toString());
			setValoarePlatita(true);
			recalcBazeTva(areTaxareInversa, areSDD);
		} else {
			valoareTotala = new BigDecimal(campTotal.getText().replaceAll(",", "."));
			valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
			campTotal.setText(valoareTotala.toString());
			setValoarePlatita(true);
		}
	}

	/**
	 * Only rounds and shows the reverse-charge and SDD values for the flags passed in.
	 * recalcTvaDeductibila computes them.
	 */
	public void recalcBazeTva(boolean ti, boolean sdd) {
		if (isFurnizorPlatitorTVA()) {
			if(ti) {
				bazaTvaDeductibila = bazaTvaDeductibila.setScale(numarZecimale, RoundingMode.HALF_UP);
				tvaDeductibila = tvaDeductibila.setScale(numarZecimale, RoundingMode.HALF_UP);
				campTotalFaraTvaTI.setText(bazaTvaDeductibila.toString());
				campTvaTI.setText(tvaDeductibila.toString());
			}
			if(sdd) {
				bazaTvaNeexigibila = bazaTvaNeexigibila.setScale(numarZecimale, RoundingMode.HALF_UP);
				tvaNeexigibila = tvaNeexigibila.setScale(numarZecimale, RoundingMode.HALF_UP);
				campTotalFaraTvaSDD.setText(bazaTvaNeexigibila.toString());
				campTotalTvaSDD.setText(tvaNeexigibila.toString());
			}
		}
	}

	/**
	 * Derives the missing totals from the one the user typed: mode 1 from net, mode 2 from VAT,
	 * mode 3 from gross. With the "cote diferite" entry nothing is derived and the values are only
	 * rounded. Any exception is swallowed, leaving the values as they were at that point.
	 */
	public void recalcFromMode(int i) {
		try {
			if (isFurnizorPlatitorTVA()) {
				CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
				int procent = c.getProcent();
				boolean cotaUnica = c.getTvaId() != -1;
				if (cotaUnica) {
					switch (i) {
					case 1:
						totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
						// Net 100.00 at 21% gives VAT 21.00 and total 121.00. The intermediate
						// division keeps 20 significant digits.
						totalVat = totalWithoutVat
								.multiply(BigDecimal.valueOf(procent))
								.divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
						totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
						valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
						break;
					case 2:
						// With a gross already set, net is gross minus the typed VAT: 121.00 minus
						// 21.00 gives 100.00.
						if (valoareTotala.compareTo(BigDecimal.ZERO) != 0) {
							totalWithoutVat = valoareTotala.subtract(totalVat, new MathContext(20, RoundingMode.HALF_UP));
						} else {
							// With no gross and no net, net is worked back from the VAT: 21.00 at
							// 21% gives 100.00 and a total of 121.00. A 0% rate makes this
							// division throw, and the catch swallows it.
							if (totalWithoutVat.compareTo(BigDecimal.ZERO) == 0) {
								totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
								totalWithoutVat = totalVat.multiply(BigDecimal.valueOf(100L)).divide(BigDecimal.valueOf(procent),
										new MathContext(20, RoundingMode.HALF_UP));
								totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
								valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
								break;
							}

							// With no gross but a net, the gross becomes net plus VAT.
							valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
						}
						break;
					case 3:
						valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
						// VAT is taken out of the gross as gross x p / (100 + p), with 10
						// significant digits: 121.00 at 21% gives 21.00 and net 100.00.
						totalVat = valoareTotala
								.multiply(BigDecimal.valueOf(procent))
								.divide(BigDecimal.valueOf(100L).add(BigDecimal.valueOf(procent)),
										new MathContext(10, RoundingMode.HALF_UP));
						totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
						totalWithoutVat = valoareTotala.subtract(totalVat);
						break;
					default:
						break;
					}
				}

				totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
				
				// The reverse-charge and SDD bases follow the new net using the same rate.
				recalcTvaDeductibila(c);
			} else {
				valoareTotala = new BigDecimal(campTotal.getText().replaceAll(",", "."));
				valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
				totalWithoutVat = totalWithoutVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
			}
		} catch (Exception e) {}
	}

	// calculeaza tva din totalFaraTva
	public void recalcTva() {
		try {
			if (isFurnizorPlatitorTVA()) {
				CotaTva c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
				int procent = c.getProcent();
				boolean cotaUnica = c.getTvaId() != -1;
				if (cotaUnica) {
					totalVat = totalWithoutVat
							.multiply(BigDecimal.valueOf(procent))
							.divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
				}
				totalVat = totalVat.setScale(numarZecimale, RoundingMode.HALF_UP);
				valoareTotala = totalWithoutVat.add(totalVat, new MathContext(20, RoundingMode.HALF_UP));
				
				recalcTvaDeductibila(c);
			
			} else {
				valoareTotala = new BigDecimal(campTotal.getText().replaceAll(",", "."));
				valoareTotala = valoareTotala.setScale(numarZecimale, RoundingMode.HALF_UP);
			}
		} catch (Exception e) {}
	}

	/**
	 * Sets the reverse-charge base to the net and its VAT to net x procent_decl / 100: net 1000 at
	 * 21 gives 210. With SDD, only the base follows the net and the SDD VAT is left alone. The
	 * "cote diferite" entry zeroes all four values.
	 */
	public void recalcTvaDeductibila(CotaTva c) {
		
		try {
			if (isFurnizorPlatitorTVA()) {
				// recalculare tva deductibil
				if( c==null )
					c = (CotaTva) comboCotaTva.getItemAt(comboCotaTva.getSelectedIndex());
				
				// taxare inversa si neexigibilitate
				int procent = c.getProcent_decl();
				boolean coteDif = c.getTvaId() == -1;
				
				if( !coteDif ) {
					if( areTaxareInversa ) {
						bazaTvaDeductibila = totalWithoutVat;
						tvaDeductibila = totalWithoutVat
								.multiply(BigDecimal.valueOf(procent))
								.divide(BigDecimal.valueOf(100L), new MathContext(20, RoundingMode.HALF_UP));
					}
					if( areSDD ) {
						bazaTvaNeexigibila = totalWithoutVat;
					}
				} else {
					bazaTvaDeductibila = BigDecimal.ZERO;
					tvaDeductibila = BigDecimal.ZERO;
					bazaTvaNeexigibila = BigDecimal.ZERO;
					tvaNeexigibila = BigDecimal.ZERO;
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Builds a Furnizor from the shared fields with id 0. The name comes from the suggester when
	 * passed panelFurnizor and from the free-text field when passed panelFurnizorNou; any other
	 * panel gives an empty name. A non-empty CIF marks it as VAT payer 'y'.
	 */
	public Furnizor readFurnizor(JPanel fromPanel) {
		try {
			
			Furnizor f = new Furnizor(0, "", campCif.getText(), campRegCom.getText(), campCodFurnizor.getText(),
					areaAdresa.getText(), campLocalitate.getText(), acJudet.getText(), campTara.getText(),
					campBanca.getText(), campIban.getText(), campEmail.getText(), campPersoanaContact.getText(),
					campTelefon.getText(), "");

			String den = "";
			int furnizor_id = 0;

			if (fromPanel == panelFurnizor) {
				den = acFurnizor.getText();
			}
			if (fromPanel == panelFurnizorNou) {
				den = campDenumire.getText();
			}
			f.setDenumire(den);
			f.setId(furnizor_id);

			f.setPlatitorTVA(SBStringUtils.isEmpty(f.getCif()) ? 'n' : 'y');

			return f;

		} catch (Exception e) {

			e.printStackTrace();

			return null;
		}

	}

	/**
	 * The name goes to whichever name field is currently visible, and the remaining fields are
	 * copied one to one.
	 */
	public void fillFurnizor(Furnizor f) {

		try {
			if (acFurnizor.isVisible()) {
				acFurnizor.setText(f.getDenumire());
			} else {
				campDenumire.setText(f.getDenumire());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		campCif.setText(f.getCif());
		campRegCom.setText(f.getRegCom());
		campCodFurnizor.setText(f.getCodFunizor());
		areaAdresa.setText(f.getAdresa());
		campLocalitate.setText(f.getLocalitate());
		acJudet.setText(f.getJudet());
		campTara.setText(f.getTara());
		campBanca.setText(f.getBanca());
		campIban.setText(f.getIban());
		campEmail.setText(f.getEmail());
		campPersoanaContact.setText(f.getPers_contact());
		campTelefon.setText(f.getTelefon());

	}

	/**
	 * The reverse-charge totals panel simply follows areTaxareInversa.
	 */
	protected void updateTvaDeductibilPanel(boolean clicked) {
		panelTvaDeductibil.setVisible(areTaxareInversa);
	}

	/**
	 * A click re-reads the checkbox, and a hidden checkbox counts as unchecked. When loading
	 * (clicked false) areSDD keeps the value the caller set.
	 */
	protected void updateNedeductibilPanel(boolean clicked) {
		if( clicked ) 
			areSDD = checkSDD.isSelected() && checkSDD.isVisible();
		sddTotalsPanel.setVisible(areSDD);
	}

	public boolean isFromNIR() {
		return closing;
	}

	/**
	 * When opened from a NIR, the options to emit or choose a NIR are hidden, and saveDocument
	 * tells the report about it.
	 */
	public void setFromNIR(boolean isFromNIR) {
		closing = isFromNIR;
		checkLegat.setVisible(!isFromNIR);
		btnNIR.setVisible(!isFromNIR);
	}

	/**
	 * Empty text passes. Text that is not a number (commas allowed) is cleared, shown with the
	 * given message, and focus goes back to the field.
	 */
	private void validateNumeric(JFormattedTextField textField, String mesaj) {
		try {
			if (!textField.getText().isEmpty()) {
				new BigDecimal(textField.getText().replaceAll(",", "."));
			}
		} catch (NumberFormatException e) {
			textField.setText("");
			Messages.showError(this, mesaj, "Eroare");
			textField.requestFocus();
		}
	}

	/**
	 * Reads the date and series plus number of a NIR transaction into a map with keys "data" and
	 * "numar". If several rows match, the last one wins; none gives an empty map.
	 */
	@Deprecated
	private HashMap<String, String> getBasicInfoNIR(int tranzactieId){
		HashMap<String, String> map = new HashMap<String, String>();
		
		ResultSet rs = DBAccess.queryRowsWithParams("SELECT data, serie, nr_doc FROM tranzactii WHERE tranzactie_id = ? AND tip_doc = 'NIR'",
				new Object[] {tranzactieId});
		try {
			while(rs.next()) {
				map.put("data", rs.getString("data"));
				map.put("numar", rs.getString("serie") + rs.getString("nr_doc"));
			}
			rs.close();
		} catch (SQLException ex) {
			ex.printStackTrace();
		} 
		
		return map;
	}

    /**
     * Draws rate entries of exactly 19% in grey. Every other entry keeps the default colors.
     */
    public class CoteListCellRenderer extends DefaultListCellRenderer
    {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // e o cota TVA
            if (value != null && value instanceof CotaTva)
            {
                // cota de 19% este afisata cu gri
                if (((CotaTva) value).getProcent() == 19)
                {
                    Color fc = c.getForeground();
                    try
                    {
                        fc = Color.GRAY;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        fc = Color.GRAY;
                    }

                    c.setForeground(fc);
                }
            }

            return c;
        }
    }

	/**
	 * Locks the payment amount, date and currency while the receipt selector has text, and unlocks
	 * them once it is emptied. changedUpdate reports only attribute changes, so it has nothing to
	 * do here.
	 */
	private class ACDocumentListener implements DocumentListener {

		public ACDocumentListener() {
		}

		@Override
		public void changedUpdate(DocumentEvent e) {

		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			if (e.getDocument().getLength() > 0) {
				campValoarePlata.setEnabled(false);
				dataIncasarePicker.setEnabled(false);
				comboMoneda.setEnabled(false);
			}
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			if (e.getDocument().getLength() == 0) {
				campValoarePlata.setEnabled(true);
				dataIncasarePicker.setEnabled(true);
				comboMoneda.setEnabled(true);
			}
		}

	}

}
