/*
 * Edits the lines and header of a sales document. The constructor runs initComponents to build the
 * panels and wire the listeners, then loadInitialData to fill the combos and hide what the type
 * does not use. The form is then wrapped in the help pane, and the totals and payment fields are
 * refreshed. Lines are entered through onArticolAles and onAdaugaArticol or copied from storno and
 * base dialogs, and every change to articole is followed by recalcTotals, because the table model
 * reads that list directly. Finalizing calls valideaza, then buildDocuments, then either the
 * report preview or salveazaBonFiscal. precizie, platitorTva and the lists chitanteBaza,
 * bonuriBaza and avize are shared by all these steps.
 */
package norsatro.frames;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Client;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Delegat;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Intocmitor;
import norsatro.db.beans.Limba;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.TipPlataIncasareException;
import norsatro.db.beans.Tranzactie;
import norsatro.ecr.ECRFactory;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.DoubleClickActionListener;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBArticoleTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;

/**
 * Editor of every sales document, chosen by the type char: 'n' invoice, 's' storno invoice, 'z'
 * delivery note (aviz), 'y' aviz storno, 'b' cash sale with a fiscal receipt, 'a' advance invoice
 * and 'p' proforma. The lines live in {@link #articole}; buildDocuments turns the form into the
 * document bean (factura, aviz or proforma), which the preview saves when it is finalized
 * (JRViewerPlus through Common.saveFactura / saveAviz / saveProforma). The cash sale has no
 * printed document: it is saved here (payment, receipt, lines, stock) and sent to the cash
 * register. The 5-argument constructor is for the subclasses that edit an issued document or a
 * draft.
 */
@SuppressWarnings("serial")
public class JDialogFacturaNormala extends JDialog {

    /**
     * Opening tag shared by the help texts. Each HELP_* string closes it with </div>, and the
     * focus listeners pass the string to helpPane.setText.
     */
    static final String DIV = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">";
    static final String HELP_DEFAULT = DIV + "Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici "
            + "informatii ajutatoare despre respectivul camp.</div>";
    static final String HELP_CLIENT = DIV + "Denumirea clientului existent. Pe masura ce scrieti denumirea, vi se sugereaza toti "
            + "clientii din nomenclator a caror nume se potriveste.<br/>Dupa selectarea unui client, programul <b>completeaza "
            + "automat</b> toate datele acestuia.</div>";
    static final String HELP_CLIENT_NOU = DIV + "Denumirea completa a noului client (inclusiv SC / PF etc si SRL / SA etc).</div>";
    static final String HELP_CIF = DIV + "Codul de Identificare Fiscala al clientului (ex: RO12345678) sau CNP-ul pentru persoane fizice.</div>";
    static final String HELP_SERIE = DIV + "Seria documentului. Numarul este dat automat de seria aleasa si se "
            + "stabileste definitiv la finalizarea documentului.</div>";
    static final String HELP_DATA = DIV + "Data emiterii si data scadentei. Completand termenul de plata in zile, data scadentei "
            + "se calculeaza automat.</div>";
    static final String HELP_MONEDA = DIV + "Moneda, cursul si limba documentului. Pentru valute totalurile se calculeaza si in RON, "
            + "cu cursul introdus.</div>";
    static final String HELP_PRECIZIE = DIV + "Numarul de zecimale cu care vor fi atat calculate cat si afisate valorile de pe document.</div>";
    static final String HELP_GESTIUNE = DIV + "Gestiunea din care se descarca produsele. Lista de produse arata stocul din gestiunea "
            + "aleasa.</div>";
    static final String HELP_PRODUS = DIV + "Denumirea produsului sau serviciului. Dupa selectare se completeaza automat unitatea de "
            + "masura, pretul si cota TVA.</div>";
    static final String HELP_CANTITATE = DIV + "Cantitatea si pretul de vanzare. Pentru gestiunile de tip magazin pretul este <b>cu "
            + "TVA</b>, pentru cele de tip depozit este <b>fara TVA</b>.</div>";
    static final String HELP_INCASARE = DIV + "Bifati pentru a incasa documentul, integral sau partial. Pentru chitanta seria si numarul "
            + "se completeaza automat, pentru bon fiscal alegeti plata numerar sau card.</div>";
    static final String HELP_MENTIUNI = DIV + "Mentiunile, delegatul si intocmitorul apar pe documentul tiparit.</div>";
    static final String HELP_STORNO = DIV + "Alegeti documentul pe care doriti sa il stornati. Cantitatile pozitiilor stornate pot fi "
            + "modificate ulterior cu dublu clic pe pozitie.</div>";

    /**
     * One hundred, used for percentages: extracting or adding VAT in calculeazaValori and
     * onArticolAles, and computing the price-change markup in onAdaugaArticol.
     */
    static final BigDecimal O_SUTA = BigDecimal.valueOf(100);

    // Tipul si starea documentului
    protected char tipDocument;
    /** rowid of the edited document (facturi, avize or proforme); -1 for a new one. */
    protected int avizId = -1;
    /** The document was already saved and is edited. */
    protected boolean isSaved;
    /**
     * Catalogue id of the picked client, or -1. buildClient marks the client new when this is not
     * positive, and onClientAles compares against it so the same client is not reloaded.
     */
    protected int clientId = -1;
    /**
     * Decimals for quantities, values and totals. It changes through the Zecimale combo, a
     * client's own precision in fillClient, or the precision of a storno.
     */
    protected int precizie = 2;
    /** Type of the gestiune of the last line taken from stock (1 magazin, 2 depozit). */
    protected int gestiuneTip = 0;
    /**
     * Document lines. ArticoleTableModel.getData returns this very list, so every add, remove or
     * edit must be followed by recalcTotals to refresh the totals, the table and the empty-table
     * panel.
     */
    protected ArrayList<Articol> articole = new ArrayList<Articol>();
    /** Delivery notes invoiced by this invoice. */
    protected ArrayList<Integer> avize = new ArrayList<Integer>();
    /** Id of the payment already stored for the document (0 when none); it is kept, not re-issued. */
    protected int avizeCount = 0;
    /** The invoice was built from exactly one delivery note, whose number fills the aviz field. */
    protected boolean createdFromAviz = false;
    /**
     * VAT-on-collection flag, set by informatiiSuplimentare and loadFactura and passed to the
     * Factura.
     */
    protected boolean areTvaIncasare = false;
    /** The collected base and VAT were typed by the user instead of being the totals. */
    protected boolean activTvaIncasare = false;
    /**
     * Collected base and VAT. recalcTotals copies the totals into them unless activTvaIncasare
     * says the user typed them; buildDocuments converts both to RON for the invoice.
     */
    protected BigDecimal baseAmount = BigDecimal.ZERO;
    protected BigDecimal tvaIncasare = BigDecimal.ZERO;
    /** Delivery date and advance collection date (informatii suplimentare). */
    protected Date collectedFrom;
    protected Date collectedTo;
    /**
     * totalFaraTva plus totalTva from the last recalcTotals. It fills the paid amount, decides the
     * paid status and is compared with subtotal on close.
     */
    protected BigDecimal grandTotal = BigDecimal.ZERO;
    /** Total of the document as loaded; closing without changes then needs no confirmation. */
    protected BigDecimal subtotal;
    /** Shipping date (data_expedierii); the current time for a new document. */
    protected Date issueDate;
    /**
     * Due date set by buildDocuments: the issue date plus the term when a term is typed, otherwise
     * the due date picker.
     */
    protected Date dueDate;
    /**
     * Only the bean matching the current type is rebuilt by each buildDocuments call; the other
     * two keep whatever they held.
     */
    protected Factura factura;
    protected Proforma proforma;
    protected Aviz aviz;
    /** Receipt of the document being built (cash sale or payment "Bon"). */
    protected BonECR bonECR;
    /** Receipt already printed for the edited document. */
    protected BonECR bonCurent;
    /** Stock transaction of the edited document. */
    protected Tranzactie tranzactie;

    /**
     * Payments this invoice is built from: picked receipts and the payments of fiscal receipts.
     * buildIncasari starts every payment list from a copy of these.
     */
    ArrayList<IncasarePlata> chitanteBaza = new ArrayList<IncasarePlata>();
    /**
     * Fiscal receipts invoiced here; duplicates are skipped by bon id. A non-empty list stops a
     * normal invoice from discharging stock.
     */
    ArrayList<BonECR> bonuriBaza = new ArrayList<BonECR>();
    /**
     * Earliest date among the invoiced delivery notes; valideaza refuses an invoice dated before
     * it.
     */
    Date dataMinimaAvize;
    /**
     * Totals from the last recalcTotals, rounded to precizie.
     */
    BigDecimal totalFaraTva = BigDecimal.ZERO;
    BigDecimal totalTva = BigDecimal.ZERO;
    /**
     * Draft the form was loaded from or last saved to, 0 when there is none. saveDrafts deletes it
     * before writing a new one.
     */
    int draftId = 0;
    /**
     * Read once when the object is built. It decides the VAT columns, the visibility of the VAT
     * controls and whether calculeazaValori computes any VAT.
     */
    boolean platitorTva = Common.isPlatitorTva();
    /**
     * Code field shown and used when looking articles up, if either configuration key is "true".
     */
    boolean codProdus = "true".equals(new Config().getValue("cod_produs")) || "true".equals(new Config().getValue("cod_bare"));
    /**
     * Label of each field added through rand or etichetaPentru (plus the VAT rate label), so arata
     * can hide a field and its label together.
     */
    HashMap<Component, JLabel> etichete = new HashMap<Component, JLabel>();
    /**
     * Content pane that wraps the form and the button row; the HELP_* texts are written into it.
     */
    JPMainPane helpPane;

    // Componente
    protected JPanel clientPanel;
    protected JPanel documentPanel;
    protected JPanel produsPanel;
    protected JPanel entryPanel;
    protected JPanel panel1;
    protected JPanel ecrPanel;
    protected JPanel totalPanel;
    protected JPanel mentiuniPanel;
    protected JPanel errorPanel;
    protected JPanel buttonsPanel;
    protected JPanel cardProdus;
    protected JTabbedPane tabClient;
    protected SBACPanel acClient;
    protected SBACPanel acJudet;
    protected SBACPanel acDelegat;
    protected SBACPanel acIntocmitor;
    protected SBACPanel acGestiune;
    protected SBACPanel acServiciu;
    protected SBACPanelProduse acArticol;
    protected JTextField campClientNou;
    protected JTextField campCif;
    protected JTextField campRegCom;
    protected JTextField clientCodField;
    protected JTextArea areaAdresa;
    protected JTextField fieldLocalitate;
    protected JTextField campTara;
    protected JTextField bancaField;
    protected JTextField campIban;
    protected JTextField campEmail;
    protected JTextField campPersoanaContact;
    protected JTextField fieldTelefon;
    protected JComboBox<Serie> comboSerie;
    protected JTextField invoiceNumberField;
    protected SBDatePicker datePicker;
    protected SBDatePicker dueDatePicker;
    protected JTextField fieldTermen;
    protected JComboBox<Moneda> comboMoneda;
    protected JTextField fieldCurs;
    protected JComboBox<Limba> comboLimba;
    protected JComboBox<String> comboPrecizie;
    protected JComboBox<String> cmbTipOperatiune;
    protected JTextField avizField;
    protected JRadioButton rbProdus;
    protected JRadioButton rbServiciu;
    protected JCheckBox cbPermiteProdusNecunoscut;
    protected JButton stornoButton;
    protected JTextField codField;
    protected JTextField umField;
    protected JTextField cantitateField;
    protected JTextField pretField;
    protected JLabel pretLabel;
    protected JComboBox<CotaTva> comboCoteTva;
    protected JCheckBox cbPretCuTva;
    protected JButton addButton;
    protected SBJTable articoleTable;
    protected ArticoleTableModel tableModel;
    protected JPanelNoResults noResultsPanel;
    protected JCheckBox checkBoxIncasareAvans;
    protected JLabel incasareLabel;
    protected JComboBox<String> comboTipIncasare;
    protected JLabel chitantaLabel;
    protected JTextField amountPaidField;
    protected JLabel label4;
    protected JComboBox<Serie> comboSerieChitanta;
    protected JTextField campNumarChitanta;
    protected JLabel label5;
    protected JTextField campRegistru;
    protected JRadioButton bonRadioButton;
    protected JRadioButton bonAltRadioButton;
    protected JTextField campValoareAditionala;
    protected JTextField totalFaraTvaField;
    protected JTextField totalTvaField;
    protected JTextField totalField;
    protected JTextArea areaMentiuni;
    protected JTextField buletinField;
    protected JTextField autoField;
    protected JTextField cnpField;
    protected JLabel errorLabel;
    protected JCheckBox cbDescarcaGestiune;
    protected JButton butonOptiuni;
    protected JButton butonSalvare;
    protected JButton butonCard;
    protected JPopupMenu popupMenu;
    protected JMenuItem articolMenuItem;
    protected JMenuItem discountMenuItem;
    protected JMenuItem stornoAvansMenuItem;
    protected JMenuItem proformeMenuItem;
    protected JMenuItem avizeMenuItem;
    protected JMenuItem chitanteMenuItem;
    protected JMenuItem bonuriMenuItem;
    protected JMenuItem infoMenuItem;

    public JDialogFacturaNormala(Window owner, boolean modal, char tipDocument) {
        // New document: id -1 and not an edit, so isSaved is false and numbers come from the
        // series.
        this(owner, modal, tipDocument, -1, false);
    }

    /**
     * @param id   rowid of the document to edit, -1 for a new one
     * @param edit the subclass fills the form itself (edit of an issued document or of a draft)
     */
    protected JDialogFacturaNormala(Window owner, boolean modal, char tipDocument, int id, boolean edit) {
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.tipDocument = tipDocument;
        this.avizId = id;
        // Only an edit with a positive id counts as saved. A draft opened with id -1 stays
        // unsaved, so it still takes a fresh number and is offered as a draft again on close.
        this.isSaved = edit && id > 0;
        // initComponents must run first, because loadInitialData sets models on the combos it
        // creates and relies on the fields and listeners existing.
        initComponents();
        loadInitialData();
        setTitle(titlu());

        JPanel main = (JPanel) getContentPane();
        // The form built so far becomes the main part of the help pane, and buttonsPanel, which
        // initComponents never added to main, is handed to it separately.
        helpPane = new JPMainPane(main, buttonsPanel);
        helpPane.setHelpSize(new Dimension(620, 85));
        helpPane.stretchHelpPane();
        helpPane.setText(HELP_DEFAULT);
        setContentPane(helpPane);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Width is the smaller of 1150 px and 95% of the screen width; height is 92% of the screen
        // height. On a 1920x1080 screen this gives 1150x993.
        setPreferredSize(new Dimension(Math.min(1150, dim.width * 95 / 100), dim.height * 92 / 100));
        pack();
        Common.setMinimumSize(this);
        setLocationRelativeTo(owner);
        // Done after layout so the totals fields, the empty-table panel and the payment fields
        // match the state loadInitialData left; for a cash sale the payment checkbox is already
        // ticked.
        recalcTotals();
        refreshIncasare(false);
    }

    private String titlu() {
        // Types without a case of their own, including 'n', get the plain invoice title.
        switch (tipDocument) {
            case 's':
                return "Emitere factura storno";
            case 'z':
                return "Emitere aviz de insotire a marfii";
            case 'y':
                return "Emitere aviz storno";
            case 'b':
                return "Emitere bon fiscal fara factura";
            case 'a':
                return "Emitere factura de avans";
            case 'p':
                return "Emitere factura proforma";
            default:
                return "Emitere factura";
        }
    }

    /** Series type of the document: 'f' invoices, 'a' delivery notes, 'p' proformas, 0 for the cash sale. */
    char tipSerie() {
        // Examples: 'z' and 'y' use the delivery-note series 'a', 'p' uses 'p', 'b' gets 0 (no
        // series), and 'n', 's' and the advance invoice 'a' all use invoice series 'f'. The
        // document type 'a' and the series type 'a' are different things.
        return tipDocument == 'z' || tipDocument == 'y' ? 'a' : tipDocument == 'p' ? 'p' : tipDocument == 'b' ? 0 : 'f';
    }

    String tabelDocument() {
        // Table name used in SQL by getLayoutFactura and Common.hasLaterDocuments. Because a cash
        // sale has series type 0, it maps to facturi.
        return tipSerie() == 'a' ? "avize" : tipSerie() == 'p' ? "proforme" : "facturi";
    }

    /** The lines of this document leave the stock of their gestiune. */
    boolean descarcaStoc() {
        // Requires stock mode, and only invoices, delivery notes and cash sales qualify; storno,
        // delivery-note storno, advance invoices and proformas never discharge stock through this
        // test.
        return Common.isStocMode() && (tipDocument == 'n' || tipDocument == 'z' || tipDocument == 'b');
    }

    // ---------------------------------------------------------------------------------------
    // Construirea ferestrei
    // ---------------------------------------------------------------------------------------

    private static GridBagConstraints gbc(int x, int y, int w, double wx) {
        // Base cell constraints: horizontal fill, north-west anchor, 2 px vertical and 3 px
        // horizontal insets. wx is the column's share of extra width.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.gridwidth = w;
        c.weightx = wx;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 3, 2, 3);
        return c;
    }

    /** Adds the pairs (label text, field) of one row; the label is remembered for arata(). */
    private void rand(JPanel p, int y, Object... perechi) {
        // Each pair takes two columns, so pair i/2 sits in columns i and i+1. For example, rand(p,
        // 1, "CIF/CNP", a, "Reg. com.", b, "Cod client", c) puts the labels in columns 0, 2 and 4
        // and the fields in 1, 3 and 5.
        for (int i = 0; i < perechi.length; i += 2) {
            JLabel l = new JLabel((String) perechi[i]);
            Component c = (Component) perechi[i + 1];
            p.add(l, gbc(i, y, 1, 0));
            p.add(c, gbc(i + 1, y, 1, 1));
            etichete.put(c, l);
        }
    }

    /** Shows or hides a field together with its label. */
    void arata(Component c, boolean vizibil) {
        // A field with no registered label simply toggles itself.
        c.setVisible(vizibil);
        JLabel l = etichete.get(c);
        if (l != null) {
            l.setVisible(vizibil);
        }
    }

    /**
     * Only sets the help text when focus is gained. Fields that also need a focus-lost action
     * register their own FocusAdapter instead.
     */
    private void ajutor(Component c, final String text) {
        FocusAdapter fa = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(text);
            }
        };
        c.addFocusListener(fa);
    }

    /**
     * The minimum size stops GridBagLayout from shrinking the field to nothing when space is
     * short.
     */
    private JTextField camp(int coloane) {
        JTextField f = new JTextField(coloane);
        f.setMinimumSize(new Dimension(60, 20));
        return f;
    }

    /**
     * Read-only, right-aligned field used for the three totals.
     */
    private JTextField campTotal() {
        JTextField f = new JTextField(10);
        f.setEditable(false);
        f.setHorizontalAlignment(SwingConstants.RIGHT);
        return f;
    }

    private void initComponents() {
        // The window does not close on its own; onInchidere decides whether to offer a draft, ask
        // for confirmation or close.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                onInchidere();
            }
        });
        JPanel main = new JPanel(new GridBagLayout());
        setContentPane(main);

        // Client
        clientPanel = new JPanel(new GridBagLayout());
        clientPanel.setBorder(BorderFactory.createTitledBorder(" Client "));
        // The last argument is SQL appended to the suggestion query: deleted clients are left out
        // and names are sorted case-insensitively.
        acClient = new SBACPanel("clienti", "denumire", "client_id", " and deleted!='y' order by lower(denumire) asc");
        acClient.setMaximumPopupSize(new Dimension(500, 400));
        // Leaving the picker loads the chosen client's data through onClientAles.
        acClient.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(HELP_CLIENT);
            }

            @Override
            public void focusLost(FocusEvent e) {
                onClientAles();
            }
        });
        campClientNou = camp(25);
        ajutor(campClientNou, HELP_CLIENT_NOU);
        // Tab 0 picks a catalogue client and tab 1 takes a typed new name. numeClient, fillClient
        // and buildClient each read or write the field of the selected tab.
        tabClient = new JTabbedPane();
        JPanel tabExistent = new JPanel(new GridBagLayout());
        tabExistent.add(acClient, gbc(0, 0, 1, 1));
        JPanel tabNou = new JPanel(new GridBagLayout());
        tabNou.add(campClientNou, gbc(0, 0, 1, 1));
        tabClient.addTab("Client existent", tabExistent);
        tabClient.addTab("Client nou", tabNou);
        clientPanel.add(tabClient, gbc(0, 0, 6, 1));
        campCif = camp(12);
        ajutor(campCif, HELP_CIF);
        campRegCom = camp(12);
        clientCodField = camp(8);
        rand(clientPanel, 1, "CIF/CNP", campCif, "Reg. com.", campRegCom, "Cod client", clientCodField);
        areaAdresa = new JTextArea(2, 20);
        areaAdresa.setLineWrap(true);
        Common.enableTabNavigation(areaAdresa);
        clientPanel.add(new JLabel("Adresa"), gbc(0, 2, 1, 0));
        clientPanel.add(new JScrollPane(areaAdresa), gbc(1, 2, 5, 1));
        fieldLocalitate = camp(10);
        acJudet = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
        campTara = camp(8);
        rand(clientPanel, 3, "Localitate", fieldLocalitate, "Judet", acJudet, "Tara", campTara);
        bancaField = camp(10);
        campIban = camp(18);
        rand(clientPanel, 4, "Banca", bancaField, "IBAN", campIban);
        campEmail = camp(12);
        campPersoanaContact = camp(10);
        fieldTelefon = camp(8);
        rand(clientPanel, 5, "E-mail", campEmail, "Pers. contact", campPersoanaContact, "Telefon", fieldTelefon);

        // Document
        documentPanel = new JPanel(new GridBagLayout());
        documentPanel.setBorder(BorderFactory.createTitledBorder(" Document "));
        comboSerie = new JComboBox<Serie>();
        // Every change of series fetches its next number, but only for an unsaved document.
        comboSerie.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSerieSchimbata();
            }
        });
        ajutor(comboSerie, HELP_SERIE);
        invoiceNumberField = camp(8);
        // Not editable: the number comes only from the series.
        invoiceNumberField.setEditable(false);
        rand(documentPanel, 0, "Serie", comboSerie, "Numar", invoiceNumberField);
        datePicker = new SBDatePicker(new Date());
        ajutor(datePicker, HELP_DATA);
        fieldTermen = camp(4);
        // Leaving the term field recomputes the due date as the issue date plus that many days.
        fieldTermen.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(HELP_DATA);
            }

            @Override
            public void focusLost(FocusEvent e) {
                onTermenSchimbat();
            }
        });
        rand(documentPanel, 1, "Data emiterii", datePicker, "Termen (zile)", fieldTermen);
        dueDatePicker = new SBDatePicker(new Date());
        ajutor(dueDatePicker, HELP_DATA);
        // getTipOperatiune and fillClient match these exact strings, so renaming an item changes
        // the operation type stored on documents.
        cmbTipOperatiune = new JComboBox<String>(new String[]{"Intern", "Intracomunitar", "Extracomunitar"});
        rand(documentPanel, 2, "Data scadentei", dueDatePicker, "Tip operatiune", cmbTipOperatiune);
        comboMoneda = new JComboBox<Moneda>();
        comboMoneda.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onMonedaSchimbata();
            }
        });
        ajutor(comboMoneda, HELP_MONEDA);
        fieldCurs = camp(6);
        ajutor(fieldCurs, HELP_MONEDA);
        rand(documentPanel, 3, "Moneda", comboMoneda, "Curs", fieldCurs);
        comboLimba = new JComboBox<Limba>();
        ajutor(comboLimba, HELP_MONEDA);
        comboPrecizie = new JComboBox<String>(new String[]{"2", "3", "4"});
        // Reacts only to SELECTED, because a change also fires DESELECTED for the old item, which
        // would rescale the lines twice.
        comboPrecizie.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    onPrecizieSchimbata();
                }
            }
        });
        ajutor(comboPrecizie, HELP_PRECIZIE);
        rand(documentPanel, 4, "Limba", comboLimba, "Zecimale", comboPrecizie);
        avizField = camp(20);
        // etichetaPentru records the label so arata can hide it along with the aviz field.
        documentPanel.add(etichetaPentru(avizField, "Aviz insotire"), gbc(0, 5, 1, 0));
        documentPanel.add(avizField, gbc(1, 5, 3, 1));

        // Adaugare produse
        produsPanel = new JPanel(new GridBagLayout());
        produsPanel.setBorder(BorderFactory.createTitledBorder(" Produse / servicii "));
        rbProdus = new JRadioButton("Produs", true);
        rbServiciu = new JRadioButton("Serviciu");
        ButtonGroup bg = new ButtonGroup();
        bg.add(rbProdus);
        bg.add(rbServiciu);
        // Both radio buttons share one listener that flips the picker card and the gestiune field.
        ActionListener tipArticol = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTipArticolSchimbat();
            }
        };
        rbProdus.addActionListener(tipArticol);
        rbServiciu.addActionListener(tipArticol);
        cbPermiteProdusNecunoscut = new JCheckBox("Permite produse care nu sunt in stoc (nu se descarca din gestiune)");
        // On documents that discharge stock, allowing products outside the stock also stops the
        // picker from hiding products with zero stock.
        cbPermiteProdusNecunoscut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                acArticol.setHideIfZero(descarcaStoc() && !cbPermiteProdusNecunoscut.isSelected());
            }
        });
        // The label is chosen from the type at construction; addStornare later shows this button
        // on a form that started as another type.
        stornoButton = new JButton(tipDocument == 'y' ? "Alege avizul de stornat" : "Alege factura de stornat");
        stornoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                helpPane.setText(HELP_STORNO);
                if (tipDocument == 'y') {
                    adaugaStornareAvize();
                } else {
                    adaugaStornareFacturi(null);
                }
            }
        });
        butonOptiuni = new JButton("Alte optiuni");
        butonOptiuni.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                popupMenu.show(butonOptiuni, 0, butonOptiuni.getHeight());
            }
        });
        JPanel tipPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        tipPanel.add(rbProdus);
        tipPanel.add(rbServiciu);
        tipPanel.add(cbPermiteProdusNecunoscut);
        tipPanel.add(stornoButton);
        tipPanel.add(butonOptiuni);
        produsPanel.add(tipPanel, gbc(0, 0, 1, 1));

        entryPanel = new JPanel(new GridBagLayout());
        // The extra SQL keeps only gestiuni whose id is above 1. The user is alerted when the
        // typed name matches no suggestion.
        acGestiune = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and gestiune_id>1");
        acGestiune.setAlertIfNoMatch(true);
        acGestiune.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(HELP_GESTIUNE);
            }

            @Override
            public void focusLost(FocusEvent e) {
                onGestiuneAleasa();
            }
        });
        acArticol = new SBACPanelProduse();
        acArticol.setMaximumPopupSize(new Dimension(600, 600));
        // Entering the product picker fills an empty gestiune through completeazaGestiune; leaving
        // it loads the chosen product's unit, code, rate and price.
        acArticol.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(HELP_PRODUS);
                completeazaGestiune();
            }

            @Override
            public void focusLost(FocusEvent e) {
                onArticolAles(acArticol.getIdOfSelectedItem());
            }
        });
        // Services come from the same articole table, filtered on is_serviciu and on not being
        // deleted.
        acServiciu = new SBACPanel("articole", "denumire", "articol_id", " and is_serviciu>0 and deleted!='y'");
        acServiciu.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(HELP_PRODUS);
            }

            @Override
            public void focusLost(FocusEvent e) {
                onArticolAles(acServiciu.getIdOfSelectedItem());
            }
        });
        // CardLayout keeps the product and service pickers in one slot; onTipArticolSchimbat shows
        // one of them by the names given here.
        cardProdus = new JPanel(new CardLayout());
        cardProdus.add(acArticol, "produs");
        cardProdus.add(acServiciu, "serviciu");
        cardProdus.setPreferredSize(new Dimension(260, 22));
        codField = camp(8);
        entryPanel.add(etichetaPentru(acGestiune, "Gestiune"), gbc(0, 0, 1, 0));
        entryPanel.add(new JLabel("Denumire"), gbc(1, 0, 1, 0));
        entryPanel.add(etichetaPentru(codField, "Cod"), gbc(2, 0, 1, 0));
        entryPanel.add(acGestiune, gbc(0, 1, 1, 0.6));
        entryPanel.add(cardProdus, gbc(1, 1, 1, 1));
        entryPanel.add(codField, gbc(2, 1, 1, 0.2));
        umField = camp(5);
        cantitateField = camp(7);
        ajutor(cantitateField, HELP_CANTITATE);
        pretField = camp(8);
        ajutor(pretField, HELP_CANTITATE);
        comboCoteTva = new JComboBox<CotaTva>();
        cbPretCuTva = new JCheckBox("Pretul include TVA");
        addButton = new JButton("Adauga");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onAdaugaArticol();
            }
        });
        // Enter in the quantity or price field acts like pressing Adauga.
        ActionListener enter = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addButton.doClick();
            }
        };
        cantitateField.addActionListener(enter);
        pretField.addActionListener(enter);
        JPanel linie = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        linie.add(new JLabel("U.M."));
        linie.add(umField);
        linie.add(new JLabel("Cantitate"));
        linie.add(cantitateField);
        pretLabel = new JLabel("Pret");
        linie.add(pretLabel);
        linie.add(pretField);
        JLabel cotaLabel = new JLabel("Cota TVA");
        // Registered by hand because this label sits in a FlowLayout row rather than being added
        // by rand or etichetaPentru.
        etichete.put(comboCoteTva, cotaLabel);
        linie.add(cotaLabel);
        linie.add(comboCoteTva);
        linie.add(cbPretCuTva);
        linie.add(addButton);
        entryPanel.add(linie, gbc(0, 2, 3, 1));
        produsPanel.add(entryPanel, gbc(0, 1, 1, 1));

        // Tabela de articole
        panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.Y_AXIS));
        articoleTable = new ArticoleTable(panel1);
        tableModel = new ArticoleTableModel();
        articoleTable.setModel(tableModel);
        // The last column draws a delete button; pressing it reaches ArticoleTable.onRowChanged
        // and then stergeArticol.
        new ButtonColumn(articoleTable, articoleTable.getColumnCount() - 1);
        articoleTable.addDoubleClickListener(new DoubleClickActionListener(-1) {
            public void actionPerformed(ActionEvent e) {
                modificaArticol();
            }
        });
        // On a right click, the row under the pointer is selected when rowAtPoint finds one, and
        // the options menu is then shown at the pointer.
        MouseAdapter meniu = new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    int row = articoleTable.rowAtPoint(e.getPoint());
                    if (row >= 0) {
                        articoleTable.setRowSelectionInterval(row, row);
                    }
                    popupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
        articoleTable.addMouseListener(meniu);
        articoleTable.getTableHeader().addMouseListener(meniu);
        panel1.add(articoleTable);
        // Shown in place of rows while articole is empty, as switched by updateResultsVisibility.
        noResultsPanel = new JPanelNoResults();
        noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs sau serviciu.");
        noResultsPanel.setIcon(null);
        noResultsPanel.setPreferredSize(new Dimension(10, 55));
        panel1.add(noResultsPanel);

        // Incasare
        ecrPanel = new JPanel(new GridBagLayout());
        ecrPanel.setBorder(BorderFactory.createTitledBorder(" Incasare "));
        checkBoxIncasareAvans = new JCheckBox("Incaseaza documentul");
        // A click passes clicked=true, so an empty paid amount is filled with the current total.
        checkBoxIncasareAvans.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                refreshIncasare(true);
            }
        });
        ajutor(checkBoxIncasareAvans, HELP_INCASARE);
        ecrPanel.add(checkBoxIncasareAvans, gbc(0, 0, 2, 0));
        incasareLabel = new JLabel("Tip incasare");
        comboTipIncasare = new JComboBox<String>();
        comboTipIncasare.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    refreshIncasare(true);
                }
            }
        });
        ecrPanel.add(incasareLabel, gbc(2, 0, 1, 0));
        ecrPanel.add(comboTipIncasare, gbc(3, 0, 2, 1));
        chitantaLabel = new JLabel("Valoare incasata");
        amountPaidField = camp(8);
        amountPaidField.setHorizontalAlignment(SwingConstants.RIGHT);
        ecrPanel.add(chitantaLabel, gbc(0, 1, 1, 0));
        ecrPanel.add(amountPaidField, gbc(1, 1, 1, 1));
        label4 = new JLabel("Serie / nr. chitanta");
        comboSerieChitanta = new JComboBox<Serie>();
        // Choosing another receipt series fetches that series' next number.
        comboSerieChitanta.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateNumarDocFields();
            }
        });
        campNumarChitanta = camp(6);
        campNumarChitanta.setEditable(false);
        ecrPanel.add(label4, gbc(2, 1, 1, 0));
        ecrPanel.add(comboSerieChitanta, gbc(3, 1, 1, 0.5));
        ecrPanel.add(campNumarChitanta, gbc(4, 1, 1, 0.5));
        label5 = new JLabel("Nr. document");
        campRegistru = camp(8);
        ecrPanel.add(label5, gbc(2, 2, 1, 0));
        ecrPanel.add(campRegistru, gbc(3, 2, 2, 1));
        bonRadioButton = new JRadioButton("Numerar", true);
        bonAltRadioButton = new JRadioButton("Card");
        ButtonGroup bgBon = new ButtonGroup();
        bgBon.add(bonRadioButton);
        bgBon.add(bonAltRadioButton);
        ecrPanel.add(bonRadioButton, gbc(0, 2, 1, 0));
        ecrPanel.add(bonAltRadioButton, gbc(1, 2, 1, 0));
        campValoareAditionala = camp(20);
        ecrPanel.add(etichetaPentru(campValoareAditionala, "Observatii"), gbc(0, 3, 1, 0));
        ecrPanel.add(campValoareAditionala, gbc(1, 3, 4, 1));

        // Totaluri
        totalPanel = new JPanel(new GridBagLayout());
        totalPanel.setBorder(BorderFactory.createTitledBorder(" Totaluri "));
        totalFaraTvaField = campTotal();
        totalTvaField = campTotal();
        totalField = campTotal();
        totalPanel.add(new JLabel("Total fara TVA"), gbc(0, 0, 1, 0));
        totalPanel.add(totalFaraTvaField, gbc(1, 0, 1, 1));
        totalPanel.add(etichetaPentru(totalTvaField, "Total TVA"), gbc(0, 1, 1, 0));
        totalPanel.add(totalTvaField, gbc(1, 1, 1, 1));
        totalPanel.add(new JLabel("Total de plata"), gbc(0, 2, 1, 0));
        totalPanel.add(totalField, gbc(1, 2, 1, 1));

        // Mentiuni, delegat, intocmitor
        mentiuniPanel = new JPanel(new GridBagLayout());
        mentiuniPanel.setBorder(BorderFactory.createTitledBorder(" Alte informatii "));
        areaMentiuni = new JTextArea(2, 30);
        areaMentiuni.setLineWrap(true);
        Common.enableTabNavigation(areaMentiuni);
        ajutor(areaMentiuni, HELP_MENTIUNI);
        mentiuniPanel.add(new JLabel("Mentiuni"), gbc(0, 0, 1, 0));
        mentiuniPanel.add(new JScrollPane(areaMentiuni), gbc(1, 0, 5, 1));
        acDelegat = new SBACPanel("delegati", "nume", "delegat_id");
        acDelegat.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(HELP_MENTIUNI);
            }

            @Override
            public void focusLost(FocusEvent e) {
                onDelegatAles();
            }
        });
        buletinField = camp(8);
        autoField = camp(8);
        rand(mentiuniPanel, 1, "Delegat", acDelegat, "Buletin", buletinField, "Auto", autoField);
        acIntocmitor = new SBACPanel("intocmitori", "nume", "intocmitor_id");
        acIntocmitor.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                helpPane.setText(HELP_MENTIUNI);
            }

            @Override
            public void focusLost(FocusEvent e) {
                onIntocmitorAles();
            }
        });
        cnpField = camp(12);
        rand(mentiuniPanel, 2, "Intocmit de", acIntocmitor, "CNP", cnpField);

        errorPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        errorLabel = new JLabel(" ");
        errorLabel.setForeground(new Color(160, 0, 0));
        errorPanel.add(errorLabel);

        // Butoane
        buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Shown only for stock-mode invoices. adaugaAvize and creareBazaBonuri untick and lock it,
        // because their stock has already left.
        cbDescarcaGestiune = new JCheckBox("Descarca gestiunea la finalizarea facturii", true);
        butonSalvare = new JButton("Salveaza ca ciorna");
        butonSalvare.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Saves a draft and reports the result; saveDrafts returns false when drafts are
                // off or there are no lines.
                DocumentDraft.showSaveResult(JDialogFacturaNormala.this, saveDrafts(), DocumentDraft.getDocumentTypeName(tipDocument));
            }
        });
        // For a cash sale the button saves and sends the receipt at once; for every other type it
        // opens the report preview.
        butonCard = new JButton(tipDocument == 'b' ? "Finalizeaza bonul" : "Previzualizare",
                new javax.swing.ImageIcon("./images/buttons/inainte.gif"));
        butonCard.setHorizontalTextPosition(SwingConstants.LEFT);
        butonCard.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onFinalizare();
            }
        });
        buttonsPanel.add(cbDescarcaGestiune);
        buttonsPanel.add(butonSalvare);
        buttonsPanel.add(butonCard);

        // Meniul de optiuni
        popupMenu = new JPopupMenu();
        articolMenuItem = meniu("Modifica pozitia selectata", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                modificaArticol();
            }
        });
        discountMenuItem = meniu("Aplica discount", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                aplicaDiscount();
            }
        });
        stornoAvansMenuItem = meniu("Storneaza o factura de avans", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The where clause limits the storno dialog to advance invoices (tip_factura 'a'),
                // and the selection is reversed without the dialog being shown.
                adaugaStornareFacturi(" AND f.tip_factura = 'a' ");
            }
        });
        proformeMenuItem = meniu("Creeaza pe baza de proforme", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog shares the form's currency and language models and receives the
                // client as typed; on confirm its lines are added marked baza_proforma.
                JDialogCreareBazaProforme d = new JDialogCreareBazaProforme(JDialogFacturaNormala.this, true,
                        comboMoneda.getModel(), comboLimba.getModel(), buildClient(), true);
                if (d.isConfirmed()) {
                    adaugaArticoleBaza(d.getArticole(), "baza_proforma");
                }
            }
        });
        avizeMenuItem = meniu("Creeaza pe baza de avize", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JDialogCreareBazaAvize d = new JDialogCreareBazaAvize(JDialogFacturaNormala.this, true,
                        comboMoneda.getModel(), comboLimba.getModel(), buildClient(), true);
                if (d.isConfirmed()) {
                    // The keys of selectedAvize are the ids of the chosen delivery notes; they are
                    // copied so the form's list is separate from the dialog's map.
                    adaugaAvize(d, new ArrayList<Integer>(d.selectedAvize.keySet()));
                }
            }
        });
        chitanteMenuItem = meniu("Creeaza pe baza de chitante", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JDialogCreareBazaChitante d = new JDialogCreareBazaChitante(JDialogFacturaNormala.this, true,
                        comboMoneda.getModel(), comboLimba.getModel(), buildClient(), datePicker.getDate());
                if (d.isConfirmed()) {
                    // Each chosen receipt goes through setIncasareAvans, which skips receipts
                    // already linked and adds a mention.
                    for (IncasarePlata chit : d.getChitante()) {
                        setIncasareAvans(chit);
                    }
                }
            }
        });
        bonuriMenuItem = meniu("Creeaza pe baza de bonuri fiscale", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                creareBazaBonuri();
            }
        });
        infoMenuItem = meniu("Informatii suplimentare (data livrarii, TVA la incasare)", new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                informatiiSuplimentare();
            }
        });

        // Grid: client and document side by side; products across the full width; the lines table
        // takes all extra height (weighty 1); payment next to totals; then mentions and the error
        // line.
        main.add(clientPanel, gbcFill(0, 0, 1, 0.55));
        main.add(documentPanel, gbcFill(1, 0, 1, 0.45));
        main.add(produsPanel, gbcFill(0, 1, 2, 1));
        GridBagConstraints ct = gbcFill(0, 2, 2, 1);
        ct.weighty = 1;
        ct.fill = GridBagConstraints.BOTH;
        main.add(panel1, ct);
        main.add(ecrPanel, gbcFill(0, 3, 1, 0.55));
        main.add(totalPanel, gbcFill(1, 3, 1, 0.45));
        main.add(mentiuniPanel, gbcFill(0, 4, 2, 1));
        main.add(errorPanel, gbcFill(0, 5, 2, 1));
    }

    private static GridBagConstraints gbcFill(int x, int y, int w, double wx) {
        // Same as gbc but fills in both directions with wider insets, for the top-level panels.
        GridBagConstraints c = gbc(x, y, w, wx);
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(3, 5, 3, 5);
        return c;
    }

    private JLabel etichetaPentru(Component c, String text) {
        JLabel l = new JLabel(text);
        etichete.put(c, l);
        return l;
    }

    private JMenuItem meniu(String text, ActionListener al) {
        JMenuItem mi = new JMenuItem(text);
        mi.addActionListener(al);
        return mi;
    }

    /**
     * Fills the combos and the defaults, and shows only the parts the document type uses.
     */
    private void loadInitialData() {
        char ts = tipSerie();
        // A cash sale has no series, so its series combo stays empty and is hidden below.
        if (ts != 0) {
            comboSerie.setModel(new DefaultComboBoxModel<Serie>(Common.getSeries(ts)));
            // Called directly so the number field matches the series the new model selects.
            onSerieSchimbata();
        }
        comboMoneda.setModel(new DefaultComboBoxModel<Moneda>(Common.getMonede()));
        comboLimba.setModel(new DefaultComboBoxModel<Limba>(Common.getLimbi()));
        // Defaults to RON and Romanian; onMonedaSchimbata then sets the rate to 1 and hides the
        // rate field.
        selecteazaMonedaLimba("RON", "RO");
        onMonedaSchimbata();
        if (platitorTva) {
            CotaTva[] cote = Common.getCoteTva();
            comboCoteTva.setModel(new DefaultComboBoxModel<CotaTva>(cote));
            // -1 selects the rate whose implicit flag is 'y'.
            selecteazaCota(-1);
        } else {
            // A non-payer of VAT sees neither the rate combo, the price-with-VAT checkbox nor the
            // VAT total.
            arata(comboCoteTva, false);
            cbPretCuTva.setVisible(false);
            arata(totalTvaField, false);
        }
        ArrayList<String> tipuri = new ArrayList<String>();
        tipuri.add("Chitanta");
        // Bon is offered on a cash sale, and on other types only when
        // Versiuni.isBlocked(CASE_MARCAT) is true.
        if (tipDocument == 'b' || Versiuni.isBlocked(Facilitate.CASE_MARCAT)) {
            tipuri.add("Bon");
        }
        // Remaining payment types from the database, excluding the two added above.
        tipuri.addAll(Common.queryTipuriIncasari(" where nume not like 'Bon' and nume not like 'Chitanta'"));
        comboTipIncasare.setModel(new DefaultComboBoxModel<String>(tipuri.toArray(new String[0])));
        comboSerieChitanta.setModel(new DefaultComboBoxModel<Serie>(Common.getSeries('c')));
        Angajat angajat = Common.getLoggedAngajat();
        // The logged-in employee is the default preparer, with their CNP.
        if (angajat != null) {
            acIntocmitor.setText(angajat.getNume());
            cnpField.setText(angajat.getCnp());
        }
        if ("true".equals(new Config().getValue("precizie")) && !Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA)) {
            comboPrecizie.setSelectedItem(String.valueOf(precizie));
        } else {
            arata(comboPrecizie, false);
        }
        if (Versiuni.isAllowed(Facilitate.FACTURI_EXTERNE) || tipDocument == 'b') {
            arata(comboLimba, false);
        }
        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE) || tipDocument == 'b') {
            arata(comboMoneda, false);
            arata(fieldCurs, false);
        }

        boolean stoc = Common.isStocMode();
        boolean storno = tipDocument == 's' || tipDocument == 'y';
        arata(comboSerie, ts != 0);
        arata(invoiceNumberField, ts != 0);
        // indexOf on a string of type characters tests membership: the due date and term are shown
        // for 'n', 's', 'a' and 'p'.
        boolean scadenta = "nsap".indexOf(tipDocument) >= 0;
        arata(dueDatePicker, scadenta);
        arata(fieldTermen, scadenta);
        arata(cmbTipOperatiune, tipDocument != 'b');
        // The aviz field is shown for 'n', 's' and 'a', and the payment panel for 'n', 'a' and
        // 'b'.
        arata(avizField, "nsa".indexOf(tipDocument) >= 0);
        ecrPanel.setVisible("nab".indexOf(tipDocument) >= 0);
        mentiuniPanel.setVisible(tipDocument != 'b');
        cbDescarcaGestiune.setVisible(tipDocument == 'n' && stoc);
        cbPermiteProdusNecunoscut.setVisible(descarcaStoc());
        stornoButton.setVisible(storno);
        // Storno documents get their lines only from the storno dialogs, so the entry row is
        // hidden.
        entryPanel.setVisible(!storno);
        rbProdus.setVisible(!storno && tipDocument != 'a');
        rbServiciu.setVisible(!storno && tipDocument != 'a');
        arata(acGestiune, stoc && tipDocument != 'a');
        arata(codField, codProdus);
        acArticol.setHideIfZero(descarcaStoc());
        // Advance invoices bill services only, so the service picker is switched in and the
        // product/service choice is hidden.
        if (tipDocument == 'a') {
            rbServiciu.setSelected(true);
            onTipArticolSchimbat();
        }
        // Preselects the gestiune named by Common.getLastTransactionGestiuneName and applies its
        // price rules.
        if (stoc && tipDocument != 'a') {
            acGestiune.setText(Common.getLastTransactionGestiuneName(true));
            onGestiuneAleasa();
        }
        // A cash sale is always collected by Bon for the full total. The controls are locked, and
        // recalcTotals keeps the paid amount equal to the total.
        if (tipDocument == 'b') {
            checkBoxIncasareAvans.setSelected(true);
            checkBoxIncasareAvans.setEnabled(false);
            comboTipIncasare.setSelectedItem("Bon");
            comboTipIncasare.setEnabled(false);
            amountPaidField.setEditable(false);
        }

        // Menu content by type: editing a line is always offered, discount everywhere except
        // storno, base-document options only on invoices, and extra information for 'n', 'a' and
        // 's'.
        popupMenu.add(articolMenuItem);
        if (!storno) {
            popupMenu.add(discountMenuItem);
        }
        if (tipDocument == 'n') {
            popupMenu.addSeparator();
            popupMenu.add(stornoAvansMenuItem);
            popupMenu.add(proformeMenuItem);
            popupMenu.add(avizeMenuItem);
            popupMenu.add(chitanteMenuItem);
            if (Versiuni.isBlocked(Facilitate.CASE_MARCAT)) {
                popupMenu.add(bonuriMenuItem);
            }
        } else if (tipDocument == 'a') {
            popupMenu.add(chitanteMenuItem);
        }
        if ("nas".indexOf(tipDocument) >= 0) {
            popupMenu.add(infoMenuItem);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Client, serie, moneda
    // ---------------------------------------------------------------------------------------

    public void selectTab(int index) {
        tabClient.setSelectedIndex(index);
    }

    /**
     * A client flagged new goes to tab 1, so that the later fillClient puts its name into
     * campClientNou; any other client, or none, selects tab 0.
     */
    protected void selectFacturaClientTab() {
        selectTab(esteClientNou(factura != null ? factura.getClient() : null) ? 1 : 0);
    }

    protected void selectProformaClientTab() {
        selectTab(esteClientNou(proforma != null ? proforma.getClient() : null) ? 1 : 0);
    }

    protected void selectAvizClientTab() {
        selectTab(esteClientNou(aviz != null ? aviz.getClient() : null) ? 1 : 0);
    }

    private boolean esteClientNou(Client c) {
        return c != null && c.getClientNou() == 1;
    }

    /** Puts the client's data in the form; the name goes to the field of the selected tab. */
    public void fillClient(Client c) {
        // A null client leaves the form unchanged.
        if (c == null) {
            return;
        }
        // Kept so that buildClient links the document to this catalogue row.
        clientId = c.getClient_id();
        if (tabClient.getSelectedIndex() == 1) {
            campClientNou.setText(c.getDenumire());
        } else {
            acClient.setText(c.getDenumire());
        }
        campCif.setText(c.getCif());
        campRegCom.setText(c.getReg_com());
        clientCodField.setText(c.getCod_client());
        areaAdresa.setText(c.getAdresa());
        fieldLocalitate.setText(c.getLocalitate());
        acJudet.setText(c.getJudet());
        campTara.setText(c.getTara());
        bancaField.setText(c.getBanca());
        campIban.setText(c.getIBAN());
        campEmail.setText(c.getEmail());
        campPersoanaContact.setText(c.getPers_contact());
        fieldTelefon.setText(c.getTelefon());
        // 'c' and 'x' select the two foreign types; any other value leaves the combo as it was.
        if (c.getTip_operatiune() == 'c') {
            cmbTipOperatiune.setSelectedItem("Intracomunitar");
        } else if (c.getTip_operatiune() == 'x') {
            cmbTipOperatiune.setSelectedItem("Extracomunitar");
        }
        // The client's precision applies only when the precision combo is shown and the value is 2
        // or more; changing the selection rescales the lines through onPrecizieSchimbata.
        if (comboPrecizie.isVisible() && c.getPrecizie() >= 2) {
            comboPrecizie.setSelectedItem(String.valueOf(c.getPrecizie()));
        }
    }

    private void onClientAles() {
        String id = acClient.getIdOfSelectedItem();
        // Skips an empty selection and the client already loaded, so leaving the picker again does
        // not overwrite edits made to the client fields.
        if (!id.isEmpty() && !id.equals(String.valueOf(clientId))) {
            fillClient(Client.findClientById(id));
        }
        helpPane.setText(HELP_DEFAULT);
    }

    String numeClient() {
        return (tabClient.getSelectedIndex() == 1 ? campClientNou.getText() : acClient.getText()).trim();
    }

    /** The client as typed on the form; a client not picked from the catalogue is marked new. */
    Client buildClient() {
        // CIF is uppercased with spaces removed: "ro 123 456" becomes "RO123456". The currency,
        // language, operation type and precizie are taken from the form.
        Client c = new Client(numeClient(), campCif.getText().toUpperCase().replace(" ", ""), campRegCom.getText(),
                clientCodField.getText(), areaAdresa.getText(), fieldLocalitate.getText(), acJudet.getText(), campTara.getText(),
                bancaField.getText(), campIban.getText(), getCodLimba(), getMoneda(), 0, getTipOperatiune(), 'n', precizie,
                campEmail.getText(), campPersoanaContact.getText(), fieldTelefon.getText());
        // A client typed on tab 1, or one never picked from the catalogue, is flagged new;
        // otherwise the picked id is kept even when its fields were edited.
        if (tabClient.getSelectedIndex() == 1 || clientId <= 0) {
            c.setClientNou(1);
        } else {
            c.setClient_id(clientId);
        }
        return c;
    }

    private void onDelegatAles() {
        String id = acDelegat.getIdOfSelectedItem();
        if (!id.isEmpty()) {
            try {
                // The ID card and vehicle of the picked delegate are filled through a
                // parameterized query; when there is no row they stay as typed.
                ResultSet rs = DBAccess.queryRowsWithParams("SELECT buletin, auto FROM delegati WHERE delegat_id = ?", new Object[]{id});
                if (rs.next()) {
                    buletinField.setText(rs.getString("buletin"));
                    autoField.setText(rs.getString("auto"));
                }
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void onIntocmitorAles() {
        String id = acIntocmitor.getIdOfSelectedItem();
        if (!id.isEmpty()) {
            try {
                // Fills the CNP of the picked preparer; when there is no row it stays as typed.
                ResultSet rs = DBAccess.queryRowsWithParams("SELECT cnp FROM intocmitori WHERE intocmitor_id = ?", new Object[]{id});
                if (rs.next()) {
                    cnpField.setText(rs.getString("cnp"));
                }
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    private void onSerieSchimbata() {
        Serie s = (Serie) comboSerie.getSelectedItem();
        // A saved document keeps its number; only a new one takes the series' next number.
        if (s != null && !isSaved) {
            invoiceNumberField.setText(Common.getNrFactura(s.getSerieId()));
        }
    }

    private void onMonedaSchimbata() {
        boolean ron = "RON".equals(getMoneda());
        // The RON rate is always 1; other currencies start from Common.getExchangeRate, which the
        // user can overwrite.
        fieldCurs.setText(ron ? "1" : Common.getExchangeRate(getMoneda()));
        // The rate field is shown only for a foreign currency, and only when the currency combo
        // itself is visible.
        arata(fieldCurs, !ron && comboMoneda.isVisible());
        // Existing lines take the document's new currency.
        for (Articol a : articole) {
            a.setMoneda(getMoneda());
        }
    }

    public void selecteazaMonedaLimba(String moneda, String limba) {
        // Matched by symbol and by language code; an unknown value leaves that combo's selection
        // unchanged.
        for (int i = 0; i < comboMoneda.getItemCount(); i++) {
            if (comboMoneda.getItemAt(i).getSimbol().equals(moneda)) {
                comboMoneda.setSelectedIndex(i);
                break;
            }
        }
        for (int i = 0; i < comboLimba.getItemCount(); i++) {
            if (comboLimba.getItemAt(i).getCodLimba().equals(limba)) {
                comboLimba.setSelectedIndex(i);
                break;
            }
        }
    }

    String getMoneda() {
        Moneda m = (Moneda) comboMoneda.getSelectedItem();
        // With no selection the currency counts as RON.
        return m != null ? m.getSimbol() : "RON";
    }

    String getCodLimba() {
        Limba l = (Limba) comboLimba.getSelectedItem();
        return l != null ? l.getCodLimba() : "RO";
    }

    char getTipOperatiune() {
        Object t = cmbTipOperatiune.getSelectedItem();
        // Any other selection, including none, counts as internal ('i').
        return "Intracomunitar".equals(t) ? 'c' : "Extracomunitar".equals(t) ? 'x' : 'i';
    }

    /** Exchange rate of the document currency; 1 for RON, null when the typed rate is not a number. */
    BigDecimal getCurs() {
        // Any currency other than RON reads the typed rate, so "4,97" is accepted as 4.97.
        return "RON".equals(getMoneda()) ? BigDecimal.ONE : numar(fieldCurs.getText());
    }

    private void onTermenSchimbat() {
        Integer zile = zileTermen();
        Date data = datePicker.getDate();
        // Example: day 10 of a 31-day month plus a term of 30 gives day 9 of the next month. An
        // empty or non-numeric term leaves the due date alone.
        if (zile != null && data != null) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(data);
            gc.add(Calendar.DAY_OF_MONTH, zile);
            seteazaData(dueDatePicker, gc.getTime());
        }
        helpPane.setText(HELP_DEFAULT);
    }

    private Integer zileTermen() {
        try {
            // Returns null for empty or non-integer text. A negative term such as -5 parses and
            // moves the due date earlier; buildDocuments then stores a term of 0.
            return fieldTermen.getText().trim().isEmpty() ? null : Integer.valueOf(fieldTermen.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void onPrecizieSchimbata() {
        try {
            // The combo holds only "2", "3" and "4", so the parse fails only on a null selection,
            // which Integer.parseInt also reports as NumberFormatException.
            precizie = Integer.parseInt((String) comboPrecizie.getSelectedItem());
        } catch (NumberFormatException e) {
            return;
        }
        // Quantities, values and VAT are rescaled HALF_UP, for example 1.005 to 1.01 when going
        // from 3 to 2 decimals; prices are left untouched.
        for (Articol a : articole) {
            if (a.getCantitate() != null) {
                a.setCantitate(a.getCantitate().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (a.getValoare() != null) {
                a.setValoare(a.getValoare().setScale(precizie, RoundingMode.HALF_UP));
            }
            if (a.getValoareTva() != null) {
                a.setValoareTva(a.getValoareTva().setScale(precizie, RoundingMode.HALF_UP));
            }
        }
        recalcTotals();
    }

    private static void seteazaData(SBDatePicker picker, Date data) {
        // A vetoed date leaves the picker's previous value.
        try {
            picker.setDate(data);
        } catch (PropertyVetoException e) {
            e.printStackTrace();
        }
    }

    /** Parses a number typed with a dot or a comma; null when it is not a number. */
    static BigDecimal numar(String text) {
        // Catching RuntimeException also turns null text into null. "1,5" parses as 1.5, but
        // "1.000,5" becomes "1.000.5" and returns null.
        try {
            return new BigDecimal(text.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void adaugaMentiune(String text) {
        // New text goes on its own line after any existing mentions.
        String m = areaMentiuni.getText().trim();
        areaMentiuni.setText(m.isEmpty() ? text : m + "\n" + text);
    }

    // ---------------------------------------------------------------------------------------
    // Adaugarea si modificarea pozitiilor
    // ---------------------------------------------------------------------------------------

    private void onTipArticolSchimbat() {
        boolean serviciu = rbServiciu.isSelected();
        ((CardLayout) cardProdus.getLayout()).show(cardProdus, serviciu ? "serviciu" : "produs");
        // The gestiune is shown only for products in stock mode, never on advance invoices.
        arata(acGestiune, !serviciu && Common.isStocMode() && tipDocument != 'a');
        // Resets the price-with-VAT checkbox; for products, onGestiuneAleasa then sets it again
        // according to the gestiune type.
        cbPretCuTva.setEnabled(true);
        cbPretCuTva.setSelected(false);
        pretLabel.setText("Pret");
        if (!serviciu) {
            onGestiuneAleasa();
        }
    }

    /** An empty gestiune is filled from the edited document, or else from the last transaction. */
    private void completeazaGestiune() {
        // Does nothing when the field is hidden or already filled; only an edited document's stock
        // transaction supplies a gestiune here.
        if (!acGestiune.isVisible() || !acGestiune.getText().trim().isEmpty()) {
            return;
        }
        try {
            if (tranzactie != null && tranzactie.getPredatorGestiuneId() > 0) {
                acGestiune.setText(Gestiune.get(tranzactie.getPredatorGestiuneId()).getDenumire());
                onGestiuneAleasa();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private Gestiune gestiuneAleasa() {
        String den = acGestiune.getText().trim();
        // Looked up by name; empty text gives null without a query.
        return den.isEmpty() ? null : Gestiune.findByDenumire(den);
    }

    private void onGestiuneAleasa() {
        Gestiune g = gestiuneAleasa();
        // Product suggestions are tied to the chosen gestiune's id, or to 0 when none matches.
        acArticol.setGestiuneId(g != null ? g.getId() : 0);
        if (g != null) {
            // For a VAT payer, a magazin sells with VAT (checkbox ticked and locked) and a depozit
            // without VAT (checkbox cleared and locked). Any other type leaves the checkbox free;
            // a non-payer never gets the magazin label.
            boolean magazin = g.getTip() == 1 && platitorTva;
            pretLabel.setText(magazin ? "Pret (cu TVA)" : platitorTva ? "Pret (fara TVA)" : "Pret");
            cbPretCuTva.setSelected(magazin);
            cbPretCuTva.setEnabled(!magazin && g.getTip() != 2);
        }
    }

    private void selecteazaCota(int tvaId) {
        for (int i = 0; i < comboCoteTva.getItemCount(); i++) {
            CotaTva c = comboCoteTva.getItemAt(i);
            // A positive id selects that rate, otherwise the rate flagged implicit; with no match
            // the selection is unchanged.
            if (tvaId > 0 ? c.getTvaId() == tvaId : c.getImplicit() == 'y') {
                comboCoteTva.setSelectedIndex(i);
                return;
            }
        }
    }

    /**
     * Fills unit, code, VAT rate and price of the picked product or service. A product of a
     * magazin gestiune sells at its stock price with VAT; otherwise the catalogue price is used.
     */
    private void onArticolAles(String id) {
        if (id == null || id.isEmpty()) {
            return;
        }
        try {
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT * FROM articole WHERE articol_id = ?", new Object[]{id});
            if (rs.next()) {
                umField.setText(rs.getString("um"));
                codField.setText(rs.getString("cod"));
                selecteazaCota(rs.getInt("tva_id"));
                // The catalogue price is read as a double and becomes the default price.
                BigDecimal pret = BigDecimal.valueOf(rs.getDouble("pret"));
                boolean cuTva = "y".equals(rs.getString("cu_tva"));
                // Stock pricing applies only to products when the gestiune field is visible.
                if (rbProdus.isSelected() && acGestiune.isVisible()) {
                    // An empty gestiune is filled with the one Common.getGestiuneNameForArticol
                    // returns for this article.
                    if (acGestiune.getText().trim().isEmpty()) {
                        acGestiune.setText(Common.getGestiuneNameForArticol(id));
                        onGestiuneAleasa();
                    }
                    Gestiune g = gestiuneAleasa();
                    if (g != null) {
                        BigDecimal pretGestiune = Common.getPretArticolInGestiune(id, g.getDenumire());
                        // A magazin uses its own stock price, which includes VAT. A depozit, for a
                        // VAT payer with a VAT-inclusive catalogue price, removes the VAT: 119 at
                        // 19% gives 119 x 100 / 119 = 100.
                        if (g.getTip() == 1 && pretGestiune != null) {
                            pret = pretGestiune;
                            cuTva = true;
                        } else if (g.getTip() == 2 && cuTva && platitorTva) {
                            // A negative rate counts as 0, which leaves the price unchanged.
                            BigDecimal procent = Common.getProcentCota(rs.getInt("tva_id")).max(BigDecimal.ZERO);
                            pret = pret.multiply(O_SUTA).divide(O_SUTA.add(procent), new MathContext(20, RoundingMode.HALF_UP));
                            cuTva = false;
                        }
                        // Shows the stock at the document date without trailing zeros: 12.500
                        // displays as 12.5, followed by the unit.
                        errorLabel.setText("Stoc disponibil in gestiunea " + g.getDenumire() + ": "
                                + stocLaData(g.getId(), Integer.parseInt(id)).stripTrailingZeros().toPlainString() + " " + umField.getText());
                    }
                }
                // A locked checkbox (magazin or depozit) keeps the state onGestiuneAleasa gave it.
                if (cbPretCuTva.isEnabled()) {
                    cbPretCuTva.setSelected(cuTva && platitorTva);
                }
                // The price is shown at precizie decimals, so 100.0 becomes 100.00; focus then
                // moves to the quantity field.
                pretField.setText(pret.setScale(precizie, RoundingMode.HALF_UP).toPlainString());
                cantitateField.requestFocusInWindow();
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        helpPane.setText(HELP_DEFAULT);
    }

    private static Date zi(Date d) {
        // Today when no date is picked.
        return d != null ? d : new Date();
    }

    /** Stock of the article in the gestiune at the document date: its lots entered up to that day. */
    private BigDecimal stocLaData(int gestiuneId, int articolId) throws SQLException {
        BigDecimal q = BigDecimal.ZERO;
        // Sums the lots listStocByDate returns for the article in that gestiune up to the date:
        // lots of 5 and 7.5 give 12.5, and no lots give 0.
        for (StocArticol s : StocArticol.listStocByDate(gestiuneId, articolId, zi(datePicker.getDate()), true)) {
            q = q.add(s.getCantitate());
        }
        return q;
    }

    /** Quantity of the article already on this document from the same gestiune. */
    private BigDecimal cantitatePeDocument(int articolId, String gestiune) {
        BigDecimal q = BigDecimal.ZERO;
        for (Articol a : articole) {
            // Discount lines and lines from other gestiuni are skipped, so adding the same product
            // twice is checked against what is left.
            if (a.getArticol_id() == articolId && gestiune.equals(a.getGestiunePredatoare()) && !a.isDiscount()) {
                q = q.add(a.getCantitate());
            }
        }
        return q;
    }

    /**
     * Checks the typed line and adds it. A product of a document that leaves stock must come from
     * a gestiune that holds enough of it, unless products outside the stock are allowed.
     */
    private void onAdaugaArticol() {
        boolean serviciu = rbServiciu.isSelected();
        String den = (serviciu ? acServiciu.getText() : acArticol.getText()).trim();
        if (den.isEmpty()) {
            Messages.showError(this, "Introduceti denumirea produsului sau serviciului!", "Atentie");
            return;
        }
        String um = umField.getText().trim();
        if (um.isEmpty()) {
            Messages.showError(this, "Introduceti unitatea de masura!", "Atentie");
            umField.requestFocus();
            return;
        }
        BigDecimal cantitate = numar(cantitateField.getText());
        // Zero and negative quantities are refused.
        if (cantitate == null || cantitate.signum() <= 0) {
            Messages.showError(this, "Introduceti o cantitate valida, mai mare decat 0!", "Atentie");
            cantitateField.requestFocus();
            return;
        }
        // Rounded to precizie: 2,5 becomes 2.50 at 2 decimals.
        cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
        BigDecimal pret = numar(pretField.getText());
        if (pret == null) {
            Messages.showError(this, "Introduceti un pret valid!", "Atentie");
            pretField.requestFocus();
            return;
        }
        // askYesNo returns 0 for yes; any other answer cancels a zero price.
        if (pret.signum() == 0 && Messages.askYesNo(this, "Nu este recomandat sa vindeti produse cu pretul 0.\nDoriti sa continuati?", "Atentie") != 0) {
            return;
        }
        String cod = codField.getText().trim();
        String idAles = serviciu ? acServiciu.getIdOfSelectedItem() : acArticol.getIdOfSelectedItem();
        // Finds the catalogue id by name, and also by code when codes are in use and one is typed.
        int articolId = Articol.findIdByDenumire(den, codProdus && !cod.isEmpty() ? cod : null);
        // Falls back to the picked suggestion only when its catalogue name equals the typed text,
        // so a name retyped after a pick does not keep the old id.
        if (articolId <= 0 && !idAles.isEmpty() && den.equals(Articol.getDenumire(Integer.parseInt(idAles)))) {
            articolId = Integer.parseInt(idAles);
        }
        Gestiune g = null;
        // The stock check applies to products on stock-discharging documents, unless products
        // outside the stock are allowed.
        boolean dinStoc = !serviciu && descarcaStoc() && !cbPermiteProdusNecunoscut.isSelected();
        // A gestiune is required when stock is checked, and is also used for any product whose
        // gestiune is typed. In both cases the product must already exist in the catalogue.
        if (!serviciu && acGestiune.isVisible() && (dinStoc || !acGestiune.getText().trim().isEmpty())) {
            g = gestiuneAleasa();
            if (g == null) {
                Messages.showError(this, "Alegeti o gestiune valida!", "Atentie");
                acGestiune.requestFocus();
                return;
            }
            if (articolId <= 0) {
                Messages.showError(this, "Produsul " + den + " nu exista in nomenclator!", "Atentie");
                return;
            }
        }
        if (dinStoc && g != null) {
            try {
                // Available quantity is the stock at the document date minus what this document
                // already takes from the same gestiune: a stock of 10 with 4 on the document
                // allows up to 6 more.
                BigDecimal disponibil = stocLaData(g.getId(), articolId).subtract(cantitatePeDocument(articolId, g.getDenumire()));
                if (disponibil.compareTo(cantitate) < 0) {
                    errorLabel.setText("Stoc insuficient pentru " + den + " in gestiunea " + g.getDenumire() + ".");
                    Messages.showError(this, "Stocul produsului " + den + " in gestiunea " + g.getDenumire() + " nu este suficient!\n"
                            + "Cantitate disponibila: " + disponibil.stripTrailingZeros().toPlainString() + " " + um, "Atentie");
                    return;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        CotaTva cota = platitorTva ? (CotaTva) comboCoteTva.getSelectedItem() : null;
        Articol art = new Articol(den, um, "", "", getCodLimba(), getMoneda(), 'n', cota != null ? cota.getTvaId() : -1, -1,
                pret, cantitate, BigDecimal.ZERO, BigDecimal.ZERO, 'n', "articol", -1);
        // Articles not found in the catalogue get id 0.
        art.setArticol_id(Math.max(articolId, 0));
        art.setCod(cod);
        art.setIsServiciu(serviciu);
        art.setCota_tva(cota != null ? cota.getProcent() : 0);
        traducere(art, articolId);
        // A line counts as magazin only when it takes a gestiune of type 1.
        boolean magazin = g != null && g.getTip() == 1;
        if (g != null) {
            art.setGestiunePredatoare(g.getDenumire());
            gestiuneTip = g.getTip();
        }
        // Outside a magazin, a line carries VAT in its price only for a VAT payer with the
        // checkbox ticked, and never from a depozit (type 2).
        if (!magazin) {
            art.setCu_tva(platitorTva && cbPretCuTva.isSelected() && (g == null || g.getTip() != 2) ? 'y' : 'n');
        } else if (descarcaStoc()) {
            BigDecimal pretGestiune = Common.getPretArticolInGestiune(String.valueOf(articolId), g.getDenumire());
            if (pretGestiune != null && pretGestiune.signum() > 0 && pretGestiune.compareTo(pret) != 0) {
                if (Messages.askYesNo(this, "Ati modificat pretul de vanzare al produsului " + den + "."
                        + "\nAceasta modificare trebuie insotita de un proces verbal de modificare pret."
                        + "\nDoriti sa continuati?", "Atentie") != 0) {
                    pretField.requestFocus();
                    return;
                }
                // Markup relative to the gestiune price: a sale at 110 against 100 gives 110 x 100
                // / 100 = 110.00, minus 100, so 10.00 at 2 decimals.
                BigDecimal procent = pret.multiply(O_SUTA).divide(pretGestiune, MathContext.DECIMAL32)
                        .setScale(precizie, RoundingMode.HALF_UP).subtract(O_SUTA);
                int tvaArticol = -1;
                try {
                    tvaArticol = Articol.getTvaId(articolId);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // The same VAT id serves as both the old and the new rate, and the record travels
                // with the line.
                art.setModificarePret(new ModificarePret(articolId, cantitate, procent, pretGestiune, pret, -1, tvaArticol, tvaArticol));
            }
        }
        // Runs after the VAT flags are set, because calculeazaValori reads getCuTva.
        calculeazaValori(art, pret, magazin);
        articole.add(art);
        recalcTotals();
        // Entry fields are cleared and focus goes back to the picker for the next line.
        acArticol.setText("");
        acServiciu.setText("");
        umField.setText("");
        codField.setText("");
        cantitateField.setText("");
        pretField.setText("");
        errorLabel.setText(" ");
        if (serviciu) {
            acServiciu.requestFocus();
        } else {
            acArticol.requestFocus();
        }
    }

    /**
     * Value and VAT of a line. A magazin price or a price with VAT is gross: 119 at 19% gives VAT
     * 19.00 and value 100.00; a net price adds the VAT on top. Rates below zero (reverse charge)
     * carry no VAT. A magazin line then keeps its gross price as sale price (pret cu adaos) and
     * its net price as price, like JDialogEditareArticol does.
     */
    private void calculeazaValori(Articol art, BigDecimal pret, boolean magazin) {
        BigDecimal cantitate = art.getCantitate();
        BigDecimal valoare;
        // For a non-payer of VAT the tax stays zero at precizie scale.
        BigDecimal tva = BigDecimal.ZERO.setScale(precizie);
        if (platitorTva) {
            BigDecimal procent = Common.getProcentCota(art.getTva_id()).max(BigDecimal.ZERO);
            if (magazin || art.getCuTva() == 'y') {
                // The gross amount is rounded first and the VAT is extracted from it, so value
                // plus VAT always equals the rounded gross.
                BigDecimal brut = cantitate.multiply(pret).setScale(precizie, RoundingMode.HALF_UP);
                tva = brut.multiply(procent).divide(O_SUTA.add(procent), new MathContext(20, RoundingMode.HALF_UP))
                        .setScale(precizie, RoundingMode.HALF_UP);
                valoare = brut.subtract(tva);
            } else {
                // Net price: 3 x 10.00 = 30.00, and at 19% the VAT is 5.70, for a line total of
                // 35.70.
                valoare = cantitate.multiply(pret).setScale(precizie, RoundingMode.HALF_UP);
                tva = valoare.multiply(procent).divide(O_SUTA, new MathContext(20, RoundingMode.HALF_UP))
                        .setScale(precizie, RoundingMode.HALF_UP);
            }
        } else {
            valoare = cantitate.multiply(pret).setScale(precizie, RoundingMode.HALF_UP);
        }
        art.setValoare(valoare);
        art.setValoareTva(tva);
        // The price is stored exactly as entered, whether gross or net.
        art.setPretFaraTVA(pret);
        // For a magazin line, the rounded entered price becomes the sale price and cu_tva is
        // cleared after the values are computed.
        if (magazin) {
            art.setPretCuAdaos(pret.setScale(precizie, RoundingMode.HALF_UP));
            art.setCu_tva('n');
        }
    }

    private void traducere(Articol art, int articolId) {
        // Romanian documents and articles without a catalogue id keep their own name. Otherwise
        // the translated name and unit for the document language are copied when a translation
        // exists.
        if ("RO".equals(getCodLimba()) || articolId <= 0) {
            return;
        }
        try {
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT denumire, um FROM traduceri_articole WHERE articol_id = ? AND cod_limba = ?",
                    new Object[]{articolId, getCodLimba()});
            if (rs.next()) {
                art.setArticol_tradus(rs.getString("denumire"));
                art.setUm_tradus(rs.getString("um"));
            }
            rs.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** Opens the selected line: a discount in the discount dialog, any other line in the line editor. */
    protected void modificaArticol() {
        int row = articoleTable.getSelectedRow();
        // Also rejects a selected row beyond the list.
        if (row < 0 || row >= articole.size()) {
            Messages.showWarning(this, "Selectati intai o pozitie din tabel!", "Atentie");
            return;
        }
        Articol art = articole.get(row);
        if (art.isDiscount()) {
            // A discount line is replaced at its position by the dialog's new discount lines; an
            // empty result, or a cancel, keeps the old line.
            JDialogAplicaDiscount d = new JDialogAplicaDiscount(this, true, getCodLimba(), getMoneda(), -1, precizie, art, articole);
            d.setVisible(true);
            if (d.isFinalized() && !d.getDisc().isEmpty()) {
                int index = articole.indexOf(art);
                articole.remove(index);
                for (Articol disc : d.getDisc()) {
                    disc.setDiscount(true);
                    articole.add(index++, disc);
                }
            }
        } else {
            // Other lines are edited in place by JDialogEditareArticol.
            new JDialogEditareArticol(this, art, precizie, tipDocument).setVisible(true);
        }
        // Totals are recomputed in every case, including after a cancel.
        recalcTotals();
    }

    /** Deletes the selected line, unless a discount still points at it. */
    private void stergeArticol() {
        int row = articoleTable.getSelectedRow();
        if (row < 0 || row >= articole.size()) {
            return;
        }
        Articol art = articole.get(row);
        for (Articol a : articole) {
            // Any discount line whose list of covered lines contains this line blocks the delete.
            if (a.isDiscount() && a.getArticoleDiscount() != null && a.getArticoleDiscount().contains(art)) {
                Messages.showError(this, "Stergeti intai discountul aplicat acestei pozitii!", "Atentie");
                return;
            }
        }
        articole.remove(row);
        recalcTotals();
    }

    /** Discount on the last product added, through JDialogAplicaDiscount. */
    private void aplicaDiscount() {
        // The last line must be a product or service rather than a discount.
        if (articole.isEmpty() || articole.get(articole.size() - 1).isDiscount()) {
            Messages.showWarning(this, "Adaugati intai produsul sau serviciul caruia ii aplicati discountul!", "Atentie");
            return;
        }
        JDialogAplicaDiscount d = new JDialogAplicaDiscount(this, true, getCodLimba(), getMoneda(), -1, precizie, avizId, articole, tipDocument);
        d.setLocationRelativeTo(this);
        d.setVisible(true);
        if (d.isFinalized()) {
            // The dialog's lines are appended and flagged as discounts.
            for (Articol disc : d.getDisc()) {
                disc.setDiscount(true);
                articole.add(disc);
            }
        }
        recalcTotals();
    }

    private void stergeStornari() {
        // Walks backwards so that removing a line does not skip the next one; every line whose
        // position type starts with "storno" goes.
        for (int i = articole.size() - 1; i >= 0; i--) {
            if (articole.get(i).getTip_pozitie() != null && articole.get(i).getTip_pozitie().startsWith("storno")) {
                articole.remove(i);
            }
        }
    }

    /**
     * Adds the storno lines of invoices picked in JDialogAdaugaStornare. With a where clause the
     * dialog is not shown: the invoices it selects are reversed at once.
     */
    private void adaugaStornareFacturi(String whereFactura) {
        Client c = buildClient();
        JDialogAdaugaStornare d;
        // With no where clause and no client, the dialog offers all invoices; otherwise it is
        // filtered by the typed client and the clause (empty when null).
        if (whereFactura == null && c.getDenumire().isEmpty()) {
            d = new JDialogAdaugaStornare(this, true, getMoneda(), getCodLimba(), precizie);
        } else {
            d = new JDialogAdaugaStornare(this, true, c.getDenumire(), c.getCif(), getMoneda(), getCodLimba(), precizie, c.getAdresa(),
                    whereFactura == null ? "" : whereFactura);
        }
        d.setVisible(true);
        // A cancel leaves the form unchanged.
        if (!d.confirmed || d.isCancelat()) {
            return;
        }
        // When the dialog reports a change of client, earlier storno lines are removed before the
        // new ones are added.
        if (d.getSchimbareClientInitial()) {
            stergeStornari();
        }
        // The dialog's client fills the form when the client changed or none was typed yet.
        if (d.getClient() != null && (d.getSchimbareClientInitial() || numeClient().isEmpty())) {
            selectTab(0);
            fillClient(d.getClient());
        }
        adaugaStornari(d);
    }

    private void adaugaStornari(JDialogAdaugaStornare d) {
        // The document takes the storno's precision when it is 2 or more and differs; setting the
        // combo rescales the existing lines.
        if (d.getPrecizie() >= 2 && d.getPrecizie() != precizie) {
            precizie = d.getPrecizie();
            comboPrecizie.setSelectedItem(String.valueOf(precizie));
        }
        for (Articol a : d.getLista_articole()) {
            a.setMoneda(getMoneda());
            articole.add(a);
        }
        // Only the first advance collection date found is kept.
        if (d.getDataIncasariiAvans() != null && collectedTo == null) {
            collectedTo = d.getDataIncasariiAvans();
        }
        recalcTotals();
    }

    /**
     * Turns the document into a storno invoice of the given invoice (from the invoice report).
     * The storno dialog is built only to compute the lines: it looks from the invoice's date on.
     */
    public void addStornare(Integer facturaId) {
        // Switches type after construction, so the parts loadInitialData prepared for the original
        // type are hidden by hand here.
        tipDocument = 's';
        setTitle(titlu());
        entryPanel.setVisible(false);
        rbProdus.setVisible(false);
        rbServiciu.setVisible(false);
        cbPermiteProdusNecunoscut.setVisible(false);
        stornoButton.setVisible(true);
        ecrPanel.setVisible(false);
        cbDescarcaGestiune.setVisible(false);
        // Removing an item that is not in the menu has no effect, so these calls work whatever
        // type the form started as.
        popupMenu.remove(discountMenuItem);
        popupMenu.remove(stornoAvansMenuItem);
        popupMenu.remove(proformeMenuItem);
        popupMenu.remove(avizeMenuItem);
        popupMenu.remove(chitanteMenuItem);
        popupMenu.remove(bonuriMenuItem);
        Client c = buildClient();
        JDialogAdaugaStornare d = new JDialogAdaugaStornare(this, true, c.getDenumire(), c.getCif(), getMoneda(), getCodLimba(), precizie,
                c.getAdresa(), " AND vt.factura_id = " + facturaId.intValue() + " ");
        try {
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT data_emiterii FROM facturi WHERE factura_id = ?", new Object[]{facturaId});
            if (rs.next()) {
                // The start date is set to the invoice's issue date so the invoice falls inside
                // the dialog's range, and the data is reloaded.
                d.startDatePicker.setDate(Common.isoDateFormat.parse(rs.getString("data_emiterii")));
                d.tableModel.refreshData();
            }
            rs.close();
        } catch (SQLException | ParseException | PropertyVetoException e) {
            e.printStackTrace();
        }
        // storneaza(true) runs without showing the dialog; confirmed then tells whether any storno
        // lines were produced.
        d.storneaza(true);
        if (d.confirmed) {
            adaugaStornari(d);
        }
    }

    /** Adds the storno lines of delivery notes picked in JDialogAdaugaStornareAviz. */
    private void adaugaStornareAvize() {
        Client c = buildClient();
        // Filtered by the typed client when there is one, otherwise all delivery notes are
        // offered.
        JDialogAdaugaStornareAviz d = c.getDenumire().isEmpty()
                ? new JDialogAdaugaStornareAviz(this, true, getMoneda(), getCodLimba(), precizie)
                : new JDialogAdaugaStornareAviz(this, true, c.getDenumire(), c.getCif(), getMoneda(), getCodLimba(), precizie, c.getAdresa());
        d.setVisible(true);
        // A cancel changes nothing; a change of client clears the earlier storno lines, as for
        // invoices.
        if (!d.confirmat || d.isCancelat()) {
            return;
        }
        if (d.getSchimbareClientInitial()) {
            stergeStornari();
        }
        if (d.getClient() != null && (d.getSchimbareClientInitial() || numeClient().isEmpty())) {
            selectTab(0);
            fillClient(d.getClient());
        }
        for (Articol a : d.getLista_articole()) {
            a.setMoneda(getMoneda());
            articole.add(a);
        }
        recalcTotals();
    }

    /** Adds lines taken from earlier documents (proformas, delivery notes). */
    private void adaugaArticoleBaza(ArrayList<Articol> lista, String tipPozitie) {
        for (Articol a : lista) {
            // Lines are marked with their origin (baza_proforma or baza_aviz) and moved to the
            // document's language and currency.
            a.setTip_pozitie(tipPozitie);
            a.setCod_limba(getCodLimba());
            a.setMoneda(getMoneda());
            articole.add(a);
        }
        recalcTotals();
    }

    /** Invoice from one proforma (from the proforma report). */
    public void creareBazaProforme(Integer proformaId) {
        JDialogCreareBazaProforme d = new JDialogCreareBazaProforme(this, true, comboMoneda.getModel(), comboLimba.getModel(), buildClient(), false);
        // Loads the one proforma without showing the dialog, which is disposed straight away; its
        // confirmed state decides whether lines are added.
        d.loadArticole(proformaId.intValue());
        d.dispose();
        if (d.isConfirmed()) {
            adaugaArticoleBaza(d.getArticole(), "baza_proforma");
        }
    }

    /** Invoice from one delivery note (from the aviz report); false when nothing is left to invoice. */
    public boolean creareBazaAvize(int avizIdBaza) {
        Aviz a = Aviz.getAviz(avizIdBaza);
        // Returns false for an unknown note or when the dialog has nothing to confirm; in both
        // cases the form is unchanged.
        if (a == null) {
            return false;
        }
        JDialogCreareBazaAvize d = new JDialogCreareBazaAvize(this, true, comboMoneda.getModel(), comboLimba.getModel(), buildClient(), false);
        d.addAviz(a);
        d.dispose();
        if (!d.isConfirmed()) {
            return false;
        }
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(avizIdBaza);
        adaugaAvize(d, ids);
        return true;
    }

    /**
     * The stock already left with the delivery notes, so the invoice does not discharge it again;
     * the notes are linked to the invoice when it is saved.
     */
    private void adaugaAvize(JDialogCreareBazaAvize d, List<Integer> ids) {
        for (Integer id : ids) {
            // Duplicate note ids are skipped.
            if (!avize.contains(id)) {
                avize.add(id);
            }
        }
        // True only with exactly one note: the aviz field then shows just that note and is locked.
        // With more notes the field stays editable and new numbers are appended after ", ".
        createdFromAviz = avize.size() == 1;
        adaugaArticoleBaza(d.getArticole(), "baza_aviz");
        String lista = d.getListaSerieNumarAvize();
        String vechi = avizField.getText().trim();
        avizField.setText(vechi.isEmpty() || createdFromAviz ? lista : vechi + ", " + lista);
        avizField.setEditable(!createdFromAviz);
        // Keeps the earliest note date for valideaza.
        if (dataMinimaAvize == null || d.getMinDataAviz().before(dataMinimaAvize)) {
            dataMinimaAvize = d.getMinDataAviz();
        }
        // Stock already left with the notes, so discharging is cleared and locked and products
        // outside the stock can no longer be chosen.
        cbDescarcaGestiune.setSelected(false);
        cbDescarcaGestiune.setEnabled(false);
        cbPermiteProdusNecunoscut.setVisible(false);
    }

    /** A receipt already issued is invoiced: it is linked to the invoice and noted in the mentions. */
    public void setIncasareAvans(IncasarePlata chit) {
        if (chit == null) {
            return;
        }
        // A receipt already linked, matched by incasare id, is ignored.
        for (IncasarePlata c : chitanteBaza) {
            if (c.getIncasare_id() == chit.getIncasare_id()) {
                return;
            }
        }
        chitanteBaza.add(chit);
        String data = chit.getData_incasare();
        try {
            // The ISO date is reformatted for display; text that does not parse stays as stored.
            data = Common.dateFormat.format(Common.isoDateFormat.parse(data));
        } catch (ParseException | RuntimeException e) {
            // data ramane in forma in care a fost salvata
        }
        // The mention shows the value at 2 decimals, for example "(150.00 RON)".
        adaugaMentiune("Chitanta seria " + chit.getSerie() + " nr. " + chit.getNumar() + " din " + data + " ("
                + BigDecimal.valueOf(chit.getValoare()).setScale(2, RoundingMode.HALF_UP).toPlainString() + " " + chit.getMoneda() + ")");
        // The form switches to the receipt's currency and language.
        selecteazaMonedaLimba(chit.getMoneda(), chit.getCod_limba());
    }

    /**
     * Invoice from fiscal receipts: their lines come onto the invoice, which does not discharge
     * the stock again, and their payments are linked to it.
     */
    private void creareBazaBonuri() {
        JDialogCreareBazaBonFiscal d = new JDialogCreareBazaBonFiscal(this, true, datePicker.getDate());
        if (!d.isConfirmed()) {
            return;
        }
        for (BonECR bon : d.getBonuri()) {
            boolean exista = false;
            // A receipt already invoiced, matched by bon id, is skipped.
            for (BonECR b : bonuriBaza) {
                exista |= b.getBon_id() == bon.getBon_id();
            }
            if (exista) {
                continue;
            }
            bonuriBaza.add(bon);
            // The receipt's payment, when found, is linked like a receipt, so buildIncasari
            // includes it.
            IncasarePlata inc = IncasarePlata.get(bon.getIncasare_id());
            if (inc != null) {
                chitanteBaza.add(inc);
            }
            // The receipt's lines are copied, marked baza_bon, and moved to the form's language
            // and currency, and a mention names the receipt.
            for (Articol a : Articol.getArticole(bon.getBon_id())) {
                a.setFaId(-1);
                a.setTip_pozitie("baza_bon");
                a.setCod_limba(getCodLimba());
                a.setMoneda(getMoneda());
                articole.add(a);
            }
            adaugaMentiune("Bon fiscal nr. " + bon.getBon_id() + " din " + Common.dateFormat.format(bon.getDataEmitere()));
        }
        // Stock already left with the receipts, so discharging is cleared and locked.
        cbDescarcaGestiune.setSelected(false);
        cbDescarcaGestiune.setEnabled(false);
        recalcTotals();
    }

    private void informatiiSuplimentare() {
        // Totals are refreshed first so the dialog starts from the current base and VAT.
        recalcTotals();
        JDialogInformatiiSuplimentare d = new JDialogInformatiiSuplimentare(Common.getMainFrame(), true, collectedFrom != null,
                collectedTo != null, areTvaIncasare, activTvaIncasare, collectedTo, collectedFrom, baseAmount, tvaIncasare, platitorTva);
        d.setVisible(true);
        if (!d.isModified()) {
            return;
        }
        // A date that is not in use becomes null. Typed base and VAT are taken only when typed
        // values are in use; otherwise recalcTotals resets them to the totals.
        collectedFrom = d.isUseDataLivrarii() ? d.getDataLivrare() : null;
        collectedTo = d.isUseDataIncasarii() ? d.getDataIncasare() : null;
        areTvaIncasare = d.isUseTvaIncasare();
        activTvaIncasare = d.isUseValoriIncasare();
        if (activTvaIncasare) {
            baseAmount = d.getBdBazaIncasare();
            tvaIncasare = d.getBdTvaIncasare();
        }
        recalcTotals();
    }

    // ---------------------------------------------------------------------------------------
    // Totaluri si incasare
    // ---------------------------------------------------------------------------------------

    public void recalcTotals() {
        BigDecimal valoare = BigDecimal.ZERO;
        BigDecimal tva = BigDecimal.ZERO;
        // Lines with a null value or VAT count as zero.
        for (Articol a : articole) {
            if (a.getValoare() != null) {
                valoare = valoare.add(a.getValoare());
            }
            if (a.getValoareTva() != null) {
                tva = tva.add(a.getValoareTva());
            }
        }
        // Sums are rounded to precizie: values 100.00 and 33.33 with VAT 19.00 and 6.33 give
        // 133.33 + 25.33 = 158.66.
        totalFaraTva = valoare.setScale(precizie, RoundingMode.HALF_UP);
        totalTva = tva.setScale(precizie, RoundingMode.HALF_UP);
        grandTotal = totalFaraTva.add(totalTva);
        // The collected base and VAT follow the totals unless typed values are active and present.
        if (!activTvaIncasare || baseAmount == null || tvaIncasare == null) {
            baseAmount = totalFaraTva;
            tvaIncasare = totalTva;
        }
        totalFaraTvaField.setText(totalFaraTva.toPlainString());
        totalTvaField.setText(totalTva.toPlainString());
        totalField.setText(grandTotal.toPlainString() + " " + getMoneda());
        // On a cash sale the paid amount always equals the total.
        if (tipDocument == 'b') {
            amountPaidField.setText(grandTotal.toPlainString());
        }
        tableModel.refreshData();
        updateResultsVisibility(!articole.isEmpty());
    }

    public void updateResultsVisibility(boolean areResults) {
        noResultsPanel.setVisible(!areResults);
        panel1.revalidate();
        panel1.repaint();
        // The draft button shows only when there are lines and drafts are on, and never for storno
        // types.
        butonSalvare.setVisible(areResults && Common.isDraftActiv() && tipDocument != 's' && tipDocument != 'y');
    }

    /** Shows the payment fields when the document is collected, with the parts of its payment type. */
    protected void refreshIncasare(boolean clicked) {
        boolean incasat = checkBoxIncasareAvans.isSelected();
        incasareLabel.setVisible(incasat);
        comboTipIncasare.setVisible(incasat);
        chitantaLabel.setVisible(incasat);
        amountPaidField.setVisible(incasat);
        arata(campValoareAditionala, incasat);
        // Only a click fills an empty paid amount with the total; the constructor passes false.
        if (incasat && clicked && amountPaidField.getText().trim().isEmpty()) {
            amountPaidField.setText(grandTotal.toPlainString());
        }
        // When the document is not collected, an empty type hides every type-specific field.
        refreshIncasarePanel(clicked, incasat && comboTipIncasare.getSelectedItem() != null ? (String) comboTipIncasare.getSelectedItem() : "");
    }

    /** Number fields of the payment type: receipt series and number, or the number of another document. */
    protected void refreshIncasarePanel(boolean clicked, String tipIncasare) {
        boolean chitanta = "Chitanta".equals(tipIncasare);
        // Any other named type counts as "alt" and shows the free document-number field; Bon shows
        // the cash/card choice through selectBon instead.
        boolean alt = !tipIncasare.isEmpty() && !chitanta && !"Bon".equals(tipIncasare);
        label4.setVisible(chitanta);
        comboSerieChitanta.setVisible(chitanta);
        campNumarChitanta.setVisible(chitanta);
        label5.setVisible(alt);
        campRegistru.setVisible(alt);
        selectBon();
        // The receipt number is fetched on a click, or when the number field is still empty.
        if (chitanta && (clicked || campNumarChitanta.getText().isEmpty())) {
            updateNumarDocFields();
        }
        relayoutNumarIncasare();
    }

    protected void relayoutNumarIncasare() {
        ecrPanel.revalidate();
        ecrPanel.repaint();
    }

    /** Next receipt number of the chosen series; a fiscal receipt gets its number from the cash register. */
    protected void updateNumarDocFields() {
        Object tip = comboTipIncasare.getSelectedItem();
        if ("Chitanta".equals(tip)) {
            Serie s = (Serie) comboSerieChitanta.getSelectedItem();
            // The next receipt number comes from Common.getNrFactura, the same call used for
            // document series; for Bon the document-number field is cleared.
            campNumarChitanta.setText(s != null ? Common.getNrFactura(s.getSerieId()) : "");
        } else if ("Bon".equals(tip)) {
            campRegistru.setText("");
        }
    }

    /** Cash or card, shown for a payment by fiscal receipt. */
    protected void selectBon() {
        boolean bon = checkBoxIncasareAvans.isSelected() && "Bon".equals(comboTipIncasare.getSelectedItem());
        bonRadioButton.setVisible(bon);
        bonAltRadioButton.setVisible(bon);
    }

    // ---------------------------------------------------------------------------------------
    // Documentele
    // ---------------------------------------------------------------------------------------

    protected int getLayoutPentruSerie(int serieId, int layoutId) {
        // The layout configured for the series, or layoutId when there is no series.
        return serieId != 0 ? Common.getLayoutSerie(serieId) : layoutId;
    }

    /** Print mode last used in the series: 1-2 with a receipt, 3-6 without. */
    protected int getLayoutFactura(boolean cuChitanta, int serieId) {
        // The series id is written into the SQL text. For an invoice with a receipt in series 7
        // this reads "facturi WHERE serie_id=7 AND (print_id=1 OR print_id=2)".
        return Common.getLastPrintId(tabelDocument() + " WHERE serie_id=" + serieId
                + (cuChitanta ? " AND (print_id=1 OR print_id=2)" : " AND (print_id=3 OR print_id=4 OR print_id=5 OR print_id=6)"));
    }

    /** The payments of the invoice: receipts it was built from, the kept payment or the one typed now. */
    private ArrayList<IncasarePlata> buildIncasari(Client client, String data, BigDecimal curs, int configuratie, int flag, int iban, int printId) {
        // Starts from the linked receipts. bonECR is reset so that a receipt from an earlier build
        // does not carry over.
        ArrayList<IncasarePlata> lista = new ArrayList<IncasarePlata>(chitanteBaza);
        bonECR = null;
        // No new payment is added when the document is not collected, the panel is hidden, or it
        // is a cash sale, which salveazaBonFiscal pays itself.
        if (!checkBoxIncasareAvans.isSelected() || !ecrPanel.isVisible() || tipDocument == 'b') {
            return lista;
        }
        // A document with a stored payment id reuses that payment and its printed receipt.
        if (avizeCount > 0) {
            IncasarePlata inc = IncasarePlata.get(avizeCount);
            if (inc != null) {
                lista.add(inc);
            }
            bonECR = bonCurent;
            return lista;
        }
        String tip = (String) comboTipIncasare.getSelectedItem();
        // A paid amount that does not parse defaults to the total.
        BigDecimal valoare = numar(amountPaidField.getText());
        if (valoare == null) {
            valoare = grandTotal;
        }
        boolean chitanta = "Chitanta".equals(tip);
        Serie s = chitanta ? (Serie) comboSerieChitanta.getSelectedItem() : null;
        // The explanation reads, for example, "Contravaloarea facturii seria X nr. 12".
        String text = "Contravaloarea facturii seria " + serieDocument() + " nr. " + invoiceNumberField.getText();
        // The RON value is the value times the rate at 2 decimals: 100 EUR at 4.97 gives 497.00.
        lista.add(new IncasarePlata(s != null ? s.getSerieId() : -1, data, s != null ? s.getSerie() : "",
                chitanta ? campNumarChitanta.getText() : campRegistru.getText(), getMoneda(), getCodLimba(), chitanta ? 'y' : 'n', 'n',
                valoare.doubleValue(), valoare.multiply(curs).setScale(2, RoundingMode.HALF_UP).doubleValue(), curs.doubleValue(),
                configuratie, flag, iban, client, text, "", printId, tip, campValoareAditionala.getText(), campEmail.getText(),
                campPersoanaContact.getText(), fieldTelefon.getText(), IncasarePlata.TIP_INCASARE));
        // A Bon payment reuses the printed receipt or prepares a new one marked Card or Numerar.
        if ("Bon".equals(tip)) {
            bonECR = bonCurent != null ? bonCurent
                    : new BonECR(0, 0, 0, configuratie, new Date(), 'n', bonAltRadioButton.isSelected() ? "Card" : "Numerar", client.getCif());
        }
        return lista;
    }

    private String serieDocument() {
        Serie s = (Serie) comboSerie.getSelectedItem();
        return s != null ? s.getSerie() : "";
    }

    /**
     * Builds the document bean of the type from the form: factura (invoices and the cash sale),
     * aviz or proforma. Nothing is checked or saved here; an edited document keeps its id and is
     * marked dirty so that the preview offers to save it.
     */
    protected void buildDocuments() {
        // Totals are refreshed first because the beans copy them.
        recalcTotals();
        Date data = zi(datePicker.getDate());
        String dataEmiterii = Common.isoDateFormat.format(data);
        // A typed term wins: the due date is the issue date plus that many days. Otherwise the
        // visible due-date picker is used, or none.
        Integer zile = zileTermen();
        if (zile != null) {
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTime(data);
            gc.add(Calendar.DAY_OF_MONTH, zile);
            dueDate = gc.getTime();
        } else {
            dueDate = dueDatePicker.isVisible() ? dueDatePicker.getDate() : null;
        }
        String dataScadentei = dueDate != null ? Common.isoDateFormat.format(dueDate) : "";
        int termen = 0;
        if (dueDate != null) {
            // The term is the whole number of days between the two midnights, rounded so a
            // daylight-saving hour does not matter, and never negative: day 1 to day 31 gives 30.
            termen = (int) Math.max(0, Math.round((startZi(dueDate) - startZi(data)) / 86400000.0));
        }
        BigDecimal curs = getCurs();
        // An invalid rate falls back to 1 here; valideaza refuses it before any preview.
        if (curs == null || curs.signum() <= 0) {
            curs = BigDecimal.ONE;
        }
        Serie serie = (Serie) comboSerie.getSelectedItem();
        // With no series (cash sale) the id is 0 and the series text and number are empty.
        int serieId = serie != null && tipSerie() != 0 ? serie.getSerieId() : 0;
        String serieText = serieId != 0 ? serie.getSerie() : "";
        String numar = serieId != 0 ? invoiceNumberField.getText() : "";
        char tipOperatiune = getTipOperatiune();
        Client client = buildClient();
        Delegat delegat = new Delegat(client, autoField.getText(), buletinField.getText(), acDelegat.getText());
        Intocmitor intocmitor = new Intocmitor(acIntocmitor.getText(), cnpField.getText());
        boolean discount = false;
        // Lines are aligned to the document's currency and language; the discount flag is set when
        // any line is a discount.
        for (Articol a : articole) {
            a.setMoneda(getMoneda());
            a.setCod_limba(getCodLimba());
            discount |= a.isDiscount();
        }
        // Shallow copy: the bean gets its own list, but the Articol objects are shared with the
        // form.
        ArrayList<Articol> lista = new ArrayList<Articol>(articole);
        double valoare = totalFaraTva.doubleValue();
        double tva = totalTva.doubleValue();
        double total = grandTotal.doubleValue();
        // RON values convert net and VAT separately at 2 decimals and add them: 100.00 and 19.00
        // at 4.97 give 497.00 + 94.43 = 591.43.
        double vValoare = totalFaraTva.multiply(curs).setScale(2, RoundingMode.HALF_UP).doubleValue();
        double vTva = totalTva.multiply(curs).setScale(2, RoundingMode.HALF_UP).doubleValue();
        double vTotal = vValoare + vTva;
        // Indexes 0 to 3 are read, so getIbans must return at least four ids.
        int[] ibans = Common.getIbans();
        int configuratie = Common.getLastConfiguratieId();
        int flag = Common.getLastFlagId();
        int userId = Common.getLoggedUser() != null ? Common.getLoggedUser().getId() : 0;
        String dataExpedierii = Common.isoDateTimeFormat.format(issueDate != null ? issueDate : new Date());
        int layout = getLayoutPentruSerie(serieId, 1);
        // A layout of 0 or less falls back to 1.
        layout = layout > 0 ? layout : 1;

        if (tipDocument == 'p') {
            // Print mode without a receipt for the series; 3 when the series has none.
            int print = getLayoutFactura(false, serieId);
            proforma = new Proforma(configuratie, serieId, flag, layout, print > 0 ? print : 3, userId, ibans[0], ibans[1], ibans[2], ibans[3],
                    numar, serieText, getMoneda(), getCodLimba(), areaMentiuni.getText(), avizField.getText(), valoare, tva, total,
                    vValoare, vTva, vTotal, curs.doubleValue(), termen, discount ? 'y' : 'n', 'n', tipOperatiune, 'n', dataEmiterii,
                    dataScadentei, client, delegat, intocmitor, lista, dataExpedierii, campPersoanaContact.getText(), fieldTelefon.getText());
            proforma.setDraftId(draftId);
            if (isSaved) {
                proforma.setProforma_id(avizId);
                proforma.setDirty(true);
            }
        } else if (tipSerie() == 'a') {
            int print = getLayoutFactura(false, serieId);
            // A delivery-note storno carries Aviz.FLAG_YES, and a normal note carries FLAG_NO.
            aviz = new Aviz(configuratie, serieId, flag, layout, print > 0 ? print : 3, userId, ibans[0], ibans[1], ibans[2], ibans[3],
                    numar, serieText, getMoneda(), getCodLimba(), areaMentiuni.getText(), valoare, tva, total, vValoare, vTva, vTotal,
                    curs.doubleValue(), termen, tipDocument == 'y' ? Aviz.FLAG_YES : Aviz.FLAG_NO, 'n', discount ? 'y' : 'n', 'n',
                    tipOperatiune, 'n', dataEmiterii, dataScadentei, client, delegat, intocmitor, lista, dataExpedierii,
                    campPersoanaContact.getText(), fieldTelefon.getText());
            aviz.setDraftId(draftId);
            if (isSaved) {
                aviz.setaviz_id(avizId);
                aviz.setDirty(true);
            }
        } else {
            // Printed with a receipt only when collected through the visible panel by Chitanta.
            // The defaults are 1 with a receipt and 3 without.
            boolean cuChitanta = checkBoxIncasareAvans.isSelected() && ecrPanel.isVisible() && "Chitanta".equals(comboTipIncasare.getSelectedItem());
            int print = getLayoutFactura(cuChitanta, serieId);
            print = print > 0 ? print : cuChitanta ? 1 : 3;
            ArrayList<IncasarePlata> incasari = buildIncasari(client, dataEmiterii, curs, configuratie, flag, ibans[0], print);
            double incasat = 0;
            for (IncasarePlata inc : incasari) {
                incasat += inc.getValoare();
            }
            // Paid status: 'n' when nothing is paid, 'y' when at least the total is paid, 'p'
            // otherwise. For example, 50 paid on 119 gives 'p'.
            char incasata = incasat <= 0 ? 'n' : incasat >= total ? 'y' : 'p';
            boolean stornoAvans = false;
            for (Articol a : articole) {
                // Any storno_avans line marks the invoice as reversing an advance.
                stornoAvans |= "storno_avans".equals(a.getTip_pozitie());
            }
            // Collected base and VAT in RON at 2 decimals.
            BigDecimal vBaza = baseAmount.multiply(curs).setScale(2, RoundingMode.HALF_UP);
            BigDecimal vTvaColectat = tvaIncasare.multiply(curs).setScale(2, RoundingMode.HALF_UP);
            factura = new Factura(configuratie, serieId, flag, layout, print, userId, ibans[0], ibans[1], ibans[2], ibans[3], numar,
                    serieText, getMoneda(), getCodLimba(), areaMentiuni.getText(), avizField.getText(), valoare, tva, total, vValoare,
                    vTva, vTotal, curs.doubleValue(), termen, tipDocument, 'n', discount ? 'y' : 'n', incasata, tipOperatiune, 'n',
                    dataEmiterii, dataScadentei, client, delegat, intocmitor, lista, incasari, dataExpedierii,
                    campPersoanaContact.getText(), fieldTelefon.getText(), collectedFrom, collectedTo, areTvaIncasare, baseAmount,
                    tvaIncasare, vBaza, vTvaColectat, areTvaIncasare);
            factura.setAvizBazaId(new ArrayList<Integer>(avize));
            factura.setBonuriBaza(bonuriBaza);
            factura.setBon(bonECR);
            factura.setStorneazaAvans(stornoAvans);
            // A storno always discharges. A normal invoice discharges only with the checkbox
            // ticked and no delivery notes or fiscal receipts behind it. Other types never do.
            boolean descarca = tipDocument == 's' || (tipDocument == 'n' && cbDescarcaGestiune.isSelected() && avize.isEmpty() && bonuriBaza.isEmpty());
            if (isSaved && tipDocument == 'n') {
                // O factura editata isi pastreaza starea: se descarca din nou doar daca a fost descarcata.
                try {
                    // A lookup of stock transactions by series id, number and the invoice code
                    // decides; after an SQL error the earlier decision stands.
                    descarca = !Tranzactie.findBySerieIdNrDoc(serieId, numar, Factura.TIP_FACTURA_CODE).isEmpty();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            factura.setDescarcaGestiune(descarca);
            factura.setDraftId(draftId);
            // An edited document keeps its row id and is marked dirty.
            if (isSaved) {
                factura.setFactura_id(avizId);
                factura.setDirty(true);
            }
        }
    }

    private static long startZi(Date d) {
        // Midnight of the date in the default time zone, in milliseconds.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(d);
        gc.set(Calendar.HOUR_OF_DAY, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        return gc.getTimeInMillis();
    }

    /** Checks the form before the preview; a question answered no also stops. */
    private boolean valideaza() {
        if (articole.isEmpty()) {
            Messages.showError(this, "Va rugam sa introduceti cel putin un produs sau serviciu!", "Atentie");
            return false;
        }
        // Only a cash sale may go without a client.
        if (tipDocument != 'b' && numeClient().isEmpty()) {
            Messages.showError(this, "Introduceti denumirea clientului!", "Atentie");
            return false;
        }
        if (tipSerie() != 0 && comboSerie.getSelectedItem() == null) {
            Messages.showError(this, "Trebuie sa definiti o serie pentru acest tip de document inainte de a-l emite!\n"
                    + "Seriile se definesc din Configurare > Emitere documente > Serii.", "Atentie");
            return false;
        }
        Date data = datePicker.getDate();
        if (data == null) {
            Messages.showError(this, "Va rugam sa introduceti o data valida!", "Atentie");
            return false;
        }
        // Without a licence, only dates that Common.isDateNearInstall accepts can be issued.
        if (!Common.isDateNearInstall(data) && !Common.licensed) {
            Messages.showError(this, "Pentru a putea emite documente la distanta mai mare de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
            return false;
        }
        BigDecimal curs = getCurs();
        if (curs == null || curs.signum() <= 0) {
            Messages.showError(this, "Trebuie sa introduceti un curs valid!", "Atentie");
            fieldCurs.requestFocus();
            return false;
        }
        // A typed term must be an integer number of days.
        if (fieldTermen.isVisible() && !fieldTermen.getText().trim().isEmpty() && zileTermen() == null) {
            Messages.showError(this, "Termenul de plata trebuie sa fie un numar de zile!", "Atentie");
            fieldTermen.requestFocus();
            return false;
        }
        // Compared by day, so notes dated the same day pass.
        if (dataMinimaAvize != null && startZi(data) < startZi(dataMinimaAvize)) {
            Messages.showError(this, "Data facturii nu poate fi anterioara datei avizelor facturate!", "Atentie");
            return false;
        }
        // The paid amount is checked only for a new payment: collected, panel visible, no stored
        // payment, and not a cash sale.
        if (checkBoxIncasareAvans.isSelected() && ecrPanel.isVisible() && avizeCount <= 0 && tipDocument != 'b') {
            BigDecimal valoare = numar(amountPaidField.getText());
            if (valoare == null || valoare.signum() <= 0) {
                Messages.showError(this, "Valoarea incasata trebuie sa fie un numar mai mare decat 0!", "Atentie");
                amountPaidField.requestFocus();
                return false;
            }
            if ("Chitanta".equals(comboTipIncasare.getSelectedItem())) {
                if (comboSerieChitanta.getSelectedItem() == null) {
                    Messages.showError(this, "Trebuie sa definiti o serie pentru chitante inainte de a le emite!", "Atentie");
                    return false;
                }
                // A RON receipt above 5000 needs a yes; a foreign-currency receipt is not checked.
                if ("RON".equals(getMoneda()) && valoare.compareTo(BigDecimal.valueOf(5000)) > 0
                        && Messages.askYesNo(this, "Valoarea unei chitante nu ar trebui sa depaseasca 5000 RON.\nDoriti sa continuati?", "Atentie") != 0) {
                    return false;
                }
            }
        }
        // For a new document with a series, the existence of later documents in that series asks
        // for confirmation.
        if (!isSaved && tipSerie() != 0 && Common.hasLaterDocuments(tabelDocument(), data, (Serie) comboSerie.getSelectedItem(), avizId)
                && Messages.askYesNo(this, "Exista documente din aceeasi serie emise la o data ulterioara.\nDoriti totusi sa continuati?", "Atentie") != 0) {
            return false;
        }
        return true;
    }

    /**
     * Preview of the document; its finalize button saves it. A finalized document closes the
     * window, and "document nou" opens an empty one of the same type.
     */
    private void onFinalizare() {
        if (!valideaza()) {
            return;
        }
        buildDocuments();
        // A cash sale is saved directly, with no preview.
        if (tipDocument == 'b') {
            salveazaBonFiscal();
            return;
        }
        ReportGenerator r;
        if (tipDocument == 'p') {
            r = new ReportGenerator(proforma);
        } else if (tipSerie() == 'a') {
            r = new ReportGenerator(aviz);
        } else {
            r = new ReportGenerator(factura);
        }
        r.showPreview();
        // Once finalized, subtotal takes the total and the window closes; "document nou" then
        // opens an empty modal form of the same type with the same owner.
        if (r.isFinalized()) {
            subtotal = grandTotal;
            dispose();
            if (r.isNextDocPressed()) {
                new JDialogFacturaNormala(getOwner(), true, tipDocument).setVisible(true);
            }
        }
    }

    /**
     * Cash sale: the payment (type Bon), the receipt, its lines and the stock leaving through a BF
     * transaction numbered with the receipt id, in one client transaction; then the receipt goes
     * to the cash register.
     */
    private void salveazaBonFiscal() {
        Date data = zi(datePicker.getDate());
        String tipPlata = bonAltRadioButton.isSelected() ? "Card" : "Numerar";
        BigDecimal total = grandTotal;
        int configuratie = Common.getLastConfiguratieId();
        try {
            // Every insert runs in one client transaction. Each caught failure rolls back and
            // returns before the cash register is contacted.
            DBAccess.beginClientTransaction();
            Client client = buildClient();
            // The payment is in RON at rate 1, with the total as both value and RON value and the
            // type Bon.
            IncasarePlata inc = new IncasarePlata(-1, Common.isoDateFormat.format(data), "", "", "RON", "RO", 'n', 'n', total.doubleValue(),
                    total.doubleValue(), 1, configuratie, Common.getLastFlagId(), Common.getIbans()[0], client, "Bon fiscal", "", 0, "Bon",
                    campValoareAditionala.getText(), campEmail.getText(), campPersoanaContact.getText(), fieldTelefon.getText(),
                    IncasarePlata.TIP_INCASARE);
            // Saved first so that its id links the receipt.
            inc.save();
            bonECR = new BonECR(0, 0, inc.getIncasare_id(), configuratie, new Date(), 'n', tipPlata, client.getCif());
            // The insert assigns the bon id, which serves as the receipt number and as the stock
            // transaction's document number.
            BonECR.insert(bonECR);
            String nrBon = String.valueOf(bonECR.getBon_id());
            for (Articol a : articole) {
                a.setBon_id(bonECR.getBon_id());
            }
            // Lines are saved carrying the receipt id.
            Factura.saveArticoleList(articole);
            // The stock-leaving transaction is of type BF and is numbered with the receipt id.
            Tranzactie t = new Tranzactie(-1, 0, nrBon, "BF", "O", new java.sql.Date(data.getTime()), 0, 0, 0, 0, "", "", precizie, 0, 0,
                    "", "", "", "", "", "", 'a', "v");
            Tranzactie.saveArticole(articole, t, true);
            // Discount lines get transactions of their own.
            Tranzactie.createDiscountTransactions(articole, t);
            // Template for the price-change documents of lines carrying a ModificarePret; each
            // document created is logged in the journal.
            Tranzactie modelMP = new Tranzactie(0, 0, "", "PVMP", "M", new java.sql.Date(data.getTime()), 0, 0, 0, 0, "", "", 2, 0, 0,
                    "", "", "", "", "", "", 'a', "v");
            String user = Common.getLoggedUser() != null ? Common.getLoggedUser().getUserName() : "";
            String lock = DBAccess.getCurrentLock(DBAccess.getFirmakey());
            for (String nrDoc : Tranzactie.createPriceChangeDocuments(articole, "", nrBon, modelMP)) {
                OperatiuneJurnal.insert(new OperatiuneJurnal("Emitere modificare pret", modelMP.getSerie() + nrDoc, "modificare pret", new Date(), user, lock));
            }
            // A cash payment records an operation for the logged employee, or with empty employee
            // data when there is none; a card payment does not.
            if (!"Card".equals(tipPlata)) {
                Angajat angajat = Common.getLoggedAngajat();
                Operatiune.insert(new Operatiune(0, angajat != null ? angajat.getAngajat_id() : 0, angajat != null ? angajat.getNume() : "",
                        angajat != null ? angajat.getFunctie() : "", angajat != null ? angajat.getCnp() : "", "incasare", "Bon fiscal", nrBon,
                        Common.buildPaymentExplanation(inc), "RON", total, total, BigDecimal.ONE, data, inc.getIncasare_id()));
            }
            OperatiuneJurnal.insert(new OperatiuneJurnal("Emitere bon fiscal", nrBon, "bon fiscal", new Date(), user, lock));
            DBAccess.commitClientTransaction();
        } catch (StocException e) {
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, e.getMessage(), "Eroare finalizare");
            return;
        } catch (SQLException e) {
            DBAccess.rollbackClientTransaction();
            e.printStackTrace();
            new JDialogError(this, e).setVisible(true);
            return;
        } catch (OperatiuneException | TipPlataIncasareException e) {
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, e.getMessage(), "Eroare finalizare");
            return;
        }
        subtotal = grandTotal;
        // Sent to the cash register only when the ecr setting is not "0", this is not a client
        // install and Versiuni.isBlocked(CASE_MARCAT) is true. A failure there keeps the saved
        // receipt and only reports the error.
        if (!"0".equals(new Config().getValue("ecr")) && !Common.isClient() && Versiuni.isBlocked(Facilitate.CASE_MARCAT)) {
            try {
                ECRFactory.createForBon(bonECR, null, total).write();
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                Messages.showError(this, "Bonul a fost salvat, dar nu a putut fi trimis la casa de marcat:\n" + e.getMessage(), "Eroare tiparire bon");
            }
        }
        Messages.showSuccess(this, "Bonul fiscal nr. " + bonECR.getBon_id() + " a fost salvat.", "Felicitari");
        dispose();
    }

    // ---------------------------------------------------------------------------------------
    // Ciorne
    // ---------------------------------------------------------------------------------------

    /** Saves the form as a draft (document_draft), replacing the draft it was loaded from. */
    protected boolean saveDrafts() {
        if (!Common.isDraftActiv() || articole.isEmpty()) {
            return false;
        }
        buildDocuments();
        // The old draft is deleted before the new one is saved, and draftId then points at the new
        // one.
        if (draftId > 0) {
            DocumentDraft.deleteDraft(draftId);
        }
        if (tipDocument == 'p') {
            draftId = DocumentDraft.saveDraft(proforma.toMap(), proforma.toArticoleMaps());
        } else if (tipSerie() == 'a') {
            draftId = DocumentDraft.saveDraft(aviz.toDraftMap(), aviz.toArticoleMaps());
        } else {
            draftId = DocumentDraft.saveDraft(factura.toDraft(), factura.toArticoleMaps());
        }
        // True when the save returned a positive id.
        return draftId > 0;
    }

    protected void loadFactura() {
        if (factura == null) {
            return;
        }
        incarcaDocument(factura.getClient(), factura.getClient_pers_contact(), factura.getClient_telefon(), factura.getMoneda(),
                factura.getCod_limba(), factura.getSerie(), factura.getData_emiterii(), factura.getData_scadentei(), factura.getMentiuni(),
                factura.getDelegat(), factura.getIntocmitor(), factura.getLista_articole(), factura.getDraftId());
        avizField.setText(factura.getAviz());
        // Note ids are read through toString and stored as Integers.
        if (factura.getAvizBazaId() != null) {
            for (Object id : factura.getAvizBazaId()) {
                avize.add(Integer.valueOf(id.toString()));
            }
        }
        // The invoice's discharge choice, delivery and collection dates and VAT-on-collection flag
        // are restored before the totals are refreshed.
        cbDescarcaGestiune.setSelected(factura.isDescarcaGestiune());
        collectedFrom = factura.getDataLivrarii();
        collectedTo = factura.getDataIncasariiAvans();
        areTvaIncasare = factura.isTvaLaIncasare();
        recalcTotals();
    }

    protected void loadProforma() {
        if (proforma != null) {
            incarcaDocument(proforma.getClient(), proforma.getClient_pers_contact(), proforma.getClient_telefon(), proforma.getMoneda(),
                    proforma.getCod_limba(), proforma.getSerie(), proforma.getData_emiterii(), proforma.getData_scadentei(),
                    proforma.getMentiuni(), proforma.getDelegat(), proforma.getIntocmitor(), proforma.getLista_articole(), proforma.getDraftId());
        }
    }

    protected void loadAviz() {
        if (aviz != null) {
            incarcaDocument(aviz.getClient(), aviz.getClient_pers_contact(), aviz.getClient_telefon(), aviz.getMoneda(), aviz.getCod_limba(),
                    aviz.getSerie(), aviz.getData_emiterii(), aviz.getData_scadentei(), aviz.getMentiuni(), aviz.getDelegat(),
                    aviz.getIntocmitor(), aviz.getLista_articole(), aviz.getDraftId());
        }
    }

    private void incarcaDocument(Client client, String persContact, String telefon, String moneda, String limba, String serie,
            String dataEmiterii, String dataScadentei, String mentiuni, Delegat delegat, Intocmitor intocmitor, ArrayList<Articol> lista,
            int draft) {
        fillClient(client);
        campPersoanaContact.setText(persContact);
        fieldTelefon.setText(telefon);
        selecteazaMonedaLimba(moneda, limba);
        // The series is matched by its text; with no match the current series stays.
        for (int i = 0; i < comboSerie.getItemCount(); i++) {
            if (comboSerie.getItemAt(i).getSerie().equals(serie)) {
                comboSerie.setSelectedIndex(i);
                break;
            }
        }
        // ISO dates are parsed into the pickers; blank ones leave the pickers as they are.
        try {
            if (dataEmiterii != null && !dataEmiterii.trim().isEmpty()) {
                seteazaData(datePicker, Common.isoDateFormat.parse(dataEmiterii));
            }
            if (dataScadentei != null && !dataScadentei.trim().isEmpty()) {
                seteazaData(dueDatePicker, Common.isoDateFormat.parse(dataScadentei));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        areaMentiuni.setText(mentiuni);
        if (delegat != null) {
            acDelegat.setText(delegat.getNume());
            buletinField.setText(delegat.getBuletin());
            autoField.setText(delegat.getAuto());
        }
        if (intocmitor != null) {
            acIntocmitor.setText(intocmitor.getNume());
            cnpField.setText(intocmitor.getCnp());
        }
        if (lista != null) {
            for (Articol a : lista) {
                a.setCod_limba(getCodLimba());
                a.setMoneda(getMoneda());
                // Null translated names and units become empty strings.
                if (a.getArticol_tradus() == null) {
                    a.setArticol_tradus("");
                }
                if (a.getUm_tradus() == null) {
                    a.setUm_tradus("");
                }
                articole.add(a);
            }
        }
        // The draft id is kept so a later draft save replaces it.
        draftId = draft;
        recalcTotals();
    }

    /** Closing with lines offers to keep them as a draft, or asks for confirmation. */
    private void onInchidere() {
        // Counts as modified when there are lines and the document is new, or its total differs
        // from subtotal. An edited document closed with an unchanged total closes without asking.
        boolean modificat = !articole.isEmpty() && (!isSaved || subtotal == null || grandTotal.compareTo(subtotal) != 0);
        if (modificat) {
            String nume = DocumentDraft.getDocumentTypeNamePlural(tipDocument);
            // For new non-storno documents with drafts on: -1 cancels the close and 1 saves a
            // draft first.
            if (Common.isDraftActiv() && !isSaved && tipDocument != 's' && tipDocument != 'y') {
                int r = DocumentDraft.askSaveDraft(this, nume, draftId);
                if (r == -1) {
                    return;
                }
                if (r == 1) {
                    DocumentDraft.showSaveResult(this, saveDrafts(), nume);
                }
            } else if (Messages.askYesNo(this, DocumentDraft.buildCloseWarning(nume, !avize.isEmpty()), "Atentie") != 0) {
                return;
            }
        }
        dispose();
    }

    // ---------------------------------------------------------------------------------------
    // Tabela de pozitii
    // ---------------------------------------------------------------------------------------

    private class ArticoleTable extends SBJTable {

        ArticoleTable(JPanel panel) {
            super(panel);
            getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Column 1 wraps long names, the last column keeps the default renderer for the delete
            // button, and the rest use CellLabel.
            if (column == 1) {
                return new MultiLineCellRenderer(this);
            } else if (column == getColumnCount() - 1) {
                return super.getCellRenderer(row, column);
            }
            return new CellLabel();
        }

        /** The delete button of a row was pressed. */
        @Override
        public void onRowChanged() {
            // Pressing the delete button removes the selected line, unless a discount still covers
            // it.
            stergeArticol();
        }
    }

    public class ArticoleTableModel extends SBArticoleTableModel {

        public ArticoleTableModel() {
            // A non-payer of VAT loses the VAT column, so the later columns shift; getValueAt
            // therefore finds VAT and Gestiune by column name.
            if (platitorTva) {
                columnNames = new String[]{"Nr.", "Denumire produs/serviciu", "U.M.", "Cantitate", "Pret unitar (fara TVA)", "Valoare",
                        "Valoare TVA", "Gestiune", "Sterge"};
                preferredColumnWidths = new int[]{25, 230, 40, 60, 70, 70, 60, 90, 40};
            } else {
                columnNames = new String[]{"Nr.", "Denumire produs/serviciu", "U.M.", "Cantitate", "Pret unitar", "Valoare", "Gestiune",
                        "Sterge"};
                preferredColumnWidths = new int[]{25, 260, 40, 60, 80, 80, 90, 40};
            }
        }

        @Override
        public ArrayList<Articol> getData() {
            // Returns the live list, so the table always shows articole as it stands.
            return articole;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the delete-button column is editable.
            return col == getColumnCount() - 1;
        }

        @Override
        public Class getColumnClass(int c) {
            return Object.class;
        }

        @Override
        public Object getValueAt(int row, int col) {
            Articol a = articole.get(row);
            String coloana = columnNames[col];
            if (col == 0) {
                return String.valueOf(row + 1);
            } else if (col == 1) {
                String tradus = a.getArticol_tradus();
                // The translated name is appended in parentheses unless the name already ends with
                // it: "Masa" with "Table" shows "Masa (Table)".
                return tradus == null || tradus.isEmpty() || a.getDenumire().endsWith("(" + tradus + ")") ? a.getDenumire()
                        : a.getDenumire() + " (" + tradus + ")";
            } else if (col == 2) {
                return a.getUM();
            } else if (col == 3) {
                // Quantities are shown without trailing zeros: 2.50 becomes 2.5.
                return a.getCantitate() != null ? a.getCantitate().stripTrailingZeros().toPlainString() : "";
            } else if (col == 4) {
                return a.getPretFaraTVA();
            } else if (col == 5) {
                return a.getValoare();
            } else if ("Valoare TVA".equals(coloana)) {
                return a.getValoareTva();
            } else if ("Gestiune".equals(coloana)) {
                return a.getGestiunePredatoare() != null ? a.getGestiunePredatoare() : "";
            }
            return "";
        }
    }
}
