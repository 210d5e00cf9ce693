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

/**
 * Dialog for entering or editing a supplier invoice (and its storno form) with its payments. It
 * also handles hyperlink events, such as the link in the reverse-charge hint.
 */
public class JDialogFacturaAchizitie extends JDialog implements HyperlinkListener {

    /**
     * Tooltip and help strings are HTML snippets with the same div styling, so they render alike
     * in the help pane; keep the wrapper when adding new ones.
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
     * Plain text with no HTML wrapper, unlike the other hints, so it renders unstyled wherever it
     * is shown.
     */
    static final String TIP_NEPLATITOR_TVA = "Pentru un furnizor neplatitor de TVA nu puteti selecta o cota TVA.";
    static final String TIP_DEBIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Debifati daca nu mai doriti sa platiti aceasta factura.</div>";
    static final String TIP_BIFARE_PLATA = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Bifati daca doriti sa adaugati o plata pentru factura. Plata poate sa acopere integral sau partial valoarea facturii." +
            "<br/> Selectati din lista metoda de plata dorita si completati valoarea.</div>";
    /**
     * The hint only advises the limits (not above the invoice value, receipts up to 5000 lei); the
     * string by itself does not enforce them.
     */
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
    /**
     * Uses font size 9 instead of the usual 11, like tipSddNotes, and holds an anchor whose clicks
     * reach this class as a HyperlinkListener.
     */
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
     * Shown when the payment amount does not parse as a number or is not above zero.
     */
    static final String invalidPaymentMessage = "Valoarea introdusa pentru plata trebuie sa fie un numar valid mai mare decat 0!";
    /**
     * Same rule as for payments, applied to the invoice total.
     */
    static final String invalidTotalMessage = "Valoarea introdusa pentru total trebuie sa fie un numar valid mai mare decat 0!";
    static final String invalidSddTotalMessage = "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor marcate ca fiind SDD/SFDD!";
    static final String invalidReverseChargeMessage = "Trebuie sa introduceti un numar valid pentru valorile totale ale produselor cu taxare inversa!";
    private static final String titleNewInvoice = "Introducere factura furnizor";
    private static final String titleEditInvoice = "Editare factura furnizor";
    /**
     * Protected, unlike the other titles, so subclasses can set the storno title for a new
     * document.
     */
    protected static final String stornoInvoiceTitle = "Introducere factura storno furnizor";
    private static final String titleEditStornoInvoice = "Editare factura storno furnizor";

    /**
     * Relative paths are resolved against the process working directory, so the icons load only
     * when the program starts from the folder that holds images.
     */
    Icon forwardIcon = new ImageIcon("./images/buttons/document_letter_forward_green.png");
    Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
    /**
     * Both pickers take the current time when the dialog object is built, not when it is shown, so
     * a dialog kept open across midnight still shows the earlier date.
     */
    SBDatePicker dataDocumentPicker = new SBDatePicker(new Date());
    SBDatePicker dataIncasarePicker = new SBDatePicker(new Date());
    /**
     * Left null, unlike the document and payment date pickers, which start at the current date;
     * code that reads it must check for null first.
     */
    SBDatePicker dataScadentaPicker = null;
    /**
     * Scale 2 means the value is zero with two fraction digits (0.00), so it prints and compares
     * by scale as an amount of money, unlike BigDecimal.ZERO, whose scale is 0.
     */
    BigDecimal emptyAmount = BigDecimal.valueOf(0, 2);
    JPanelNoResults noResultsPanel = new JPanelNoResults();
    /**
     * -1 marks that no existing supplier is selected yet; any valid id is expected to differ from
     * it.
     */
    int furnizorId = -1;
    boolean platitorTva = true;
    /**
     * The totals start as 0.00 with scale 2, matching the default of numarZecimale;
     * BigDecimal.equals treats 0.00 and 0 as different, so comparisons against these should use
     * compareTo.
     */
    protected BigDecimal totalWithoutVat = BigDecimal.valueOf(0, 2);
    protected BigDecimal totalVat = BigDecimal.valueOf(0, 2);
    protected BigDecimal valoareTotala = BigDecimal.valueOf(0, 2);
    protected BigDecimal bazaTvaDeductibila = BigDecimal.valueOf(0, 2);
    protected BigDecimal reverseChargeBase = BigDecimal.valueOf(0, 2);
    protected BigDecimal bazaTvaNeexigibila = BigDecimal.valueOf(0, 2);
    protected BigDecimal remainingAmount = BigDecimal.valueOf(0, 2);
    /**
     * Totals are in RON by default; for another currency the moneda hint says totals show both in
     * that currency and in RON.
     */
    private String currencyCode = "RON";
    /**
     * Number of decimals used both to compute and to display the invoice totals, as the
     * tipDecimals hint describes; 2 keeps it in line with the scale of the initial amounts above.
     */
    protected int numarZecimale = 2;
    private boolean areTaxareInversa = false;
    private boolean areSDD = false;
    /**
     * Set while the dialog is shutting down, so handlers can skip work that would otherwise run
     * during close.
     */
    private boolean closing = false;
    JPMainPane helpPane;
    Furnizor furnizor;
    Furnizor furnizorNou;
    /**
     * -1 means no payment record is bound to this dialog yet.
     */
    int idIncasare = -1;
    /**
     * Stays -1 until the dialog is closed through one of its options, so callers can tell a window
     * that was simply dismissed from a chosen action.
     */
    public int closeOption = -1;
    /**
     * Public so the code that opened the dialog can read the outcome after a modal dialog returns.
     */
    public boolean confirmed = false;
    DocumentAchizitie documentAchizitie = null;
    /**
     * Single-character code for the document kind; 'n' is the starting value before any other kind
     * is set.
     */
    char tipDocument = 'n';
    ArrayList<IncasarePlata> listaPlati;
    private ArrayList<HashMap> listaNIRuri;
    /**
     * Blank supplier, used as a neutral value when the supplier fields are cleared.
     */
    Furnizor emptySupplier = new Furnizor();
    SwingWorker worker;
    DocumentAchizitie documentRezultat = null;
    boolean documentEditat = false;
    private SBBalloonTip balloonTip = null;
    protected ButtonGroup buttonGroup1;
    protected JButton jButton1;
    protected JButton jButton2;
    protected JButton jButton3;
    protected JButton jButton4;
    protected JButton jButton5;
    protected JButton jButton6;
    protected JComboBox jComboBox1;
    protected JCheckBox jCheckBox1;
    protected JComboBox jComboBox2;
    protected JComboBox jComboBox3;
    protected JComboBox jComboBox4;
    protected JCheckBox jCheckBox2;
    protected JCheckBox jCheckBox3;
    protected JCheckBox jCheckBox4;
    protected JEditorPane jEditorPane1;
    protected JEditorPane jEditorPane2;
    protected JEditorPane jEditorPane3;
    protected JFormattedTextField jFormattedTextField1;
    protected JFormattedTextField jFormattedTextField2;
    protected JFormattedTextField jFormattedTextField3;
    protected JFormattedTextField jFormattedTextField4;
    protected JFormattedTextField jFormattedTextField5;
    protected JFormattedTextField jFormattedTextField6;
    protected JFormattedTextField jFormattedTextField7;
    protected JLabel jLabel1;
    protected JLabel jLabel2;
    protected JLabel jLabel3;
    protected JLabel jLabel4;
    protected JLabel jLabel5;
    protected JLabel jLabel6;
    protected JLabel jLabel7;
    protected JLabel jLabel8;
    protected JLabel jLabel9;
    protected JLabel jLabel10;
    protected JLabel jLabel11;
    protected JLabel jLabel12;
    protected JLabel jLabel13;
    protected JLabel jLabel14;
    protected JLabel jLabel15;
    protected JLabel jLabel16;
    protected JLabel jLabel17;
    protected JLabel jLabel18;
    protected JLabel jLabel19;
    protected JLabel jLabel20;
    protected JLabel jLabel21;
    protected JLabel jLabel22;
    protected JLabel jLabel23;
    protected JLabel jLabel24;
    protected JLabel jLabel25;
    protected JLabel jLabel26;
    protected JLabel jLabel27;
    protected JLabel jLabel28;
    protected JLabel jLabel29;
    protected JLabel jLabel30;
    protected JLabel jLabel31;
    protected JLabel jLabel32;
    protected JTextField jTextField1;
    protected JLabel jLabel33;
    protected JPanel jPanel1;
    protected JPanel jPanel2;
    protected JPanel jPanel3;
    protected JPanel jPanel4;
    protected JPanel jPanel5;
    protected JPanel jPanel6;
    protected JPanel jPanel7;
    protected JPanel jPanel8;
    protected JPanel jPanel9;
    protected JPanel jPanel10;
    protected JPanel jPanel11;
    protected JPanel jPanel12;
    protected JPanel jPanel13;
    protected JPanel jPanel14;
    protected JPanel jPanel15;
    protected JPanel jPanel16;
    protected JPanel jPanel17;
    protected JPanel jPanel18;
    protected JPanel jPanel19;
    protected JPanel jPanel20;
    protected JPanel jPanel21;
    protected JPanel jPanel22;
    protected JPanel jPanel23;
    protected JPanel jPanel24;
    protected JPanel jPanel25;
    protected JPanel jPanel26;
    protected JPanel jPanel27;
    protected JPanel jPanel28;
    protected JPanel jPanel29;
    protected JPanel jPanel30;
    protected JPanel jPanel31;
    protected JPanel jPanel32;
    protected JScrollPane jScrollPane1;
    protected JScrollPane jScrollPane2;
    protected JScrollPane jScrollPane3;
    protected JScrollPane jScrollPane4;
    protected JTextArea jTextArea1;
    protected JTextArea jTextArea2;
    protected JTextField jTextField2;
    protected JTextField jTextField3;
    protected SBACPanel sbacPanel1;
    protected JTextField jTextField4;
    protected JTextField jTextField5;
    protected SBACPanel sbacPanel2;
    protected JTextField jTextField6;
    protected JTextField jTextField7;
    protected JTextField jTextField8;
    protected SBACPanel sbacPanel3;
    protected JTextField jTextField9;
    protected JTextField jTextField10;
    protected JTextField jTextField11;
    protected JTextField jTextField12;
    protected JTextField jTextField13;
    protected JTextField jTextField14;
    protected JTextField jTextField15;
    protected JTextField jTextField16;
    protected JTextField jTextField17;
    protected JPanel jPanel33;
    protected JTabbedPane jTabbedPane1;
    protected JPanel jPanel34;

    /**
     * Both arguments are ignored: the call forwards only the parent and passes null as the second
     * argument of the two-argument constructor, so the modal flag given here never reaches the
     * dialog.
     */
    public JDialogFacturaAchizitie(java.awt.Frame parent, boolean modal) {
        this(parent, null);
    }

}
