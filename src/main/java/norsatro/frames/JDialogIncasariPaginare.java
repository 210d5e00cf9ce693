/*
 * Modal dialog that loads invoices with something left to collect, lets the user tick rows and set
 * amount, collection date, payment type and receipt number, then records the collections.
 * IncasariTableModel builds the rows from SQL, the cell classes edit them in place, and
 * IncasareManager keeps each invoice and its stornos in step and numbers the issued receipts.
 * incaseaza turns ticked rows into IncasarePlata objects, may merge several into one receipt, and
 * hands each to salveazaIncasare, which saves the links and marks invoices paid. The static maps
 * and esteCuBon must be filled before the static save methods read them.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.BonECR;
import norsatro.db.beans.Client;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.db.beans.Serie;
import norsatro.db.beans.TipPlataIncasareException;
import norsatro.ecr.AbstractECR;
import norsatro.ecr.ECRFactory;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.PMJPanel;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Model rows are Object[13] arrays: 0 client name, 1 series plus number, 2 issue date as display
 * text, 3 invoice total, 4 remaining BigDecimal, 5 IncaseazaCellValue, 6 GregorianCalendar
 * collection date, 7 payment type, 8 receipt number, 10 invoice id, 11 type code 'n' or 's', 12
 * the ordering id an invoice shares with its stornos. Column 7 holds a TipSerieIncasare in normal
 * mode and a Numerar or Card string in fiscal-receipt mode. Visible table rows are converted to
 * these model rows through panouIncasari before any model access.
 */
public class JDialogIncasariPaginare extends javax.swing.JDialog {

    /**
     * Maps each collection built by incaseaza to the invoice ids it pays, exactly one id per entry
     * when built. Merging into a cumulative receipt removes the absorbed entries so they are not
     * saved twice. Static because the static salveazaIncasare reads it, so incaseaza must fill it
     * before any save.
     */
    static HashMap<IncasarePlata, ArrayList<Integer>> facturiPerIncasare;
    /**
     * Issued-receipt collections that are not part of a storno group, keyed by CIF, language code,
     * ISO collection date and receipt series; any list holding more than one entry is offered to
     * the user as a single receipt.
     */
    static HashMap<String, ArrayList<IncasarePlata>> incasariGrupate;
    /**
     * Invoice ids whose collected amount equals the whole remaining amount; marcheazaFactura sets
     * incasata to 'y' for these and 'p' for every other invoice it is given, so this set must be
     * filled by incaseaza before any save.
     */
    static Vector<Integer> incasateFacturiIds;
    /**
     * Client receipt type, always compared by exact equality; every lower-case prefix test on
     * chitanta elsewhere also matches this text, which is why those tests exclude it explicitly.
     */
    public static String tipChitantaClient = "Chitanta de la client";
    /**
     * Generic receipt entry; its trailing space keeps it unequal to the plain Chitanta used for
     * entries tied to a series. It is listed only when no receipt series exist, and choosing it
     * starts adaugaSerieChitanta instead of changing any row.
     */
    public static String tipChitanta = "Chitanta ";
    /**
     * The SMARTTAG marker is replaced once, in confirmaTvaLaIncasare, with the series and numbers
     * of the affected invoices before the text is shown in a yes/no question.
     */
    String mesajTvaColectat = "<html><div style=\"font-size:11;margin:5px;\">"
            + "Datele unora dintre facturile selectate sunt ulterioare datei incasarii, "
            + "iar valorile <b>TVA colectat</b> de pe urmatoarele facturi ar "
            + "putea sa nu mai corespunda: <SMARTTAG><br>Sunteti sigur ca doriti sa continuati?</div></html>";
    protected static String mesajSelectareFacturi = ""
            + "<div style=\"font-family:Tahoma;font-size:11;\" align=\"center\">"
            + "Va rugam selectati facturile pe care doriti sa le incasati, "
            + "precum si valoarea de incasat a acestora. Dupa selectarea "
            + "lor apasati butonul continua.</div>";
    IncasariTable tabel = new IncasariTable();
    IncasariTableModel modelIncasari;
    /**
     * Set by each constructor according to the mode before the model is built; being static, the
     * values belong to the last dialog constructed.
     */
    private static String[] numeColoane;
    private static int[] latimiColoane;
    /**
     * Payment choices shown by the bulk combo and copied into every TipuriIncasariComboBoxCell
     * when that cell is built: receipt series first, then the client receipt, then the other
     * database types. adaugaSerieChitanta edits this list in place.
     */
    ArrayList<TipSerieIncasare> tipuriSerii = new ArrayList<TipSerieIncasare>();
    SimpleDateFormat formatDataBd = Common.isoDateFormat;
    SimpleDateFormat formatDataAfisare = Common.dateFormat;
    /**
     * Set to true by a cell editor whose value fails validation and to false when one succeeds.
     * incaseaza clears it, stops the current edit, and aborts the run if the editor set it again.
     */
    boolean areEroare = false;
    PMJPanelIncasari panouIncasari;
    JLabel etichetaTip;
    JComboBox comboTip;
    /**
     * Keeps invoice-storno groups and receipt numbering; it stores model row indexes, so it is
     * emptied whenever the data are reloaded.
     */
    IncasareManager incasareManager;
    SBDatePicker dataDe;
    SBDatePicker dataPana;
    /**
     * Fiscal-receipt mode flag. Static so the static salveazaIncasare can read it; each
     * constructor overwrites it, so the value always belongs to the last dialog built.
     */
    static boolean esteCuBon = false;
    /**
     * Shown with the options Continuare and Revenire when the cash register object reports totals
     * that do not validate; any answer other than Continuare rolls the receipt back.
     */
    public static final String mesajPreturiTva = "Deoarece casa de marcat efectueaza calculele folosind "
            + "preturile cu tva inclus, iar Dvs\n"
            + "ati introdus preturile fara TVA inclus vor aparea diferente intre valorile de "
            + "pe bon si cele de pe factura.\n"
            + "Va recomandam, cand emiteti facturi cu bon sa introduceti preturile cu TVA "
            + "inclus.\n"
            + "Doriti sa continuati sau sa reveniti la emitere?";
    HashMap<String, Serie> serii = new HashMap<String, Serie>();
    HashMap<String, String> cacheTexte = new HashMap<String, String>();
    // id-ul facturii ce va fi bifata implicit si pusa prima in lista
    int facturaImplicita = -1;
    /**
     * Replaced in the constructor and again after each collection run; this initializer only gives
     * the field a value before then.
     */
    TipSerieIncasare tipImplicit = new TipSerieIncasare((Client.findTipIncasare("", "", " tip_incasare!= 'Bon' ", 'i')), null);
    /**
     * Fallback type used where a receipt type is rejected by the storno rules and the default type
     * is itself a receipt.
     */
    TipSerieIncasare tipOrdinPlata = new TipSerieIncasare("Ordin plata", null);
    // incasarile cumulate pe aceeasi chitanta, cu facturile aferente
    static HashMap<IncasarePlata, ArrayList<IncasarePerFactura>> incasariCumulate = null;
    /**
     * Column indexes into the model row arrays. IncasareManager receives copies of them through
     * its constructor, with colIncaseaza passed as its valoareIdx.
     */
    private static int colClient = 0;
    private static int colFactura = 1;
    private static int colValoare = 3;
    private static int colDeIncasat = 4;
    private static int colIncaseaza = 5;
    private static int colDataIncasarii = 6;
    private static int colTipIncasare = 7;
    private static int colNrIncasare = 8;
    private static int colTipFactura = 11;
    private static int colOrdine = 12;
    /**
     * Codes read from facturi.tip_factura: 'n' marks a normal invoice and 's' a storno;
     * IncasareManager gets the same two strings.
     */
    private static String tipFacturaNormala = "n";
    private static String tipFacturaStorno = "s";
    //Variabile de componente
    private javax.swing.JButton butonFiltreaza;
    private javax.swing.JButton butonIesire;
    private javax.swing.JButton butonIncaseaza;
    private javax.swing.JCheckBox checkCurs;
    private javax.swing.JComboBox comboMoneda;
    private javax.swing.JComboBox comboSerie;
    private javax.swing.JEditorPane editorMesaj;
    private javax.swing.JLabel etichetaDenumire;
    private javax.swing.JLabel etichetaDeLaData;
    private javax.swing.JLabel etichetaPanaLaData;
    private javax.swing.JLabel etichetaSerie;
    private javax.swing.JLabel etichetaCif;
    private javax.swing.JLabel etichetaNumar;
    private javax.swing.JLabel etichetaMoneda;
    private javax.swing.JLabel etichetaCodClient;
    private javax.swing.JPanel panouCurs;
    private javax.swing.JPanel panouDataDe;
    private javax.swing.JPanel panouDataPana;
    private javax.swing.JPanel panouTabel;
    private javax.swing.JPanel panouSpatiu;
    private javax.swing.JPanel panouFiltruDenumire;
    private javax.swing.JPanel panouFiltruData;
    private javax.swing.JPanel panouFiltruSerie;
    private javax.swing.JPanel panouButoane;
    private javax.swing.JPanel panouFiltrare;
    private norsatro.swingutils.JPanelNoResults panouFaraRezultate;
    private javax.swing.JPanel panouRezultate;
    private javax.swing.JTextField campCif;
    private javax.swing.JTextField campCodClient;
    private javax.swing.JTextField campCurs;
    private SBACPanel campClient;
    private javax.swing.JTextField campNumar;

    /**
     * Creeaza dialogul de incasare a facturilor deja emise.
     *
     * @param parent
     * @param cuBon
     */
    public JDialogIncasariPaginare(java.awt.Frame parent, boolean cuBon) {
        // Empty text filters, null dates and an empty currency; the final -1 means no invoice is
        // pre-ticked.
        this(parent, cuBon, "", "", "", null, null, "", -1);
    }

    /**
     * Creeaza dialogul de incasare a facturilor deja emise, cu filtrele initiale date.
     *
     * @param parent
     * @param cuBon
     */
    public JDialogIncasariPaginare(java.awt.Frame parent, boolean cuBon, String denClient,
            String cif, String codClient, Date dataS, Date dataE, String moneda, int defaultSelfactId) {
        // Modal, so the caller waits until the dialog is disposed.
        super(parent, true);

        facturaImplicita = defaultSelfactId;
        // Stored before initComponents and the table are built, because PMJPanelIncasari and the
        // table's renderer selection read this static flag.
        esteCuBon = cuBon;
        // numele coloanelor
        if (cuBon) {
            // Fiscal-receipt mode shows no receipt number column, since its payment is a cash
            // register receipt rather than a numbered document typed here.
            numeColoane = new String[]{"Client", "Factura", "Data emiterii",
                        "Valoare", "De incasat", "Incaseaza", "Data incasarii",
                        "Tip incasare"
                    };
            latimiColoane = new int[]{120, 35, 53, 35, 35, 50, 60, 60, 90};
        } else {
            numeColoane = new String[]{"Client", "Factura", "Data emiterii",
                        "Valoare", "De incasat", "Incaseaza", "Data incasarii",
                        "Tip incasare", "Serie Nr Incasare"
                    };
            latimiColoane = new int[]{120, 35, 53, 35, 35, 50, 60, 60, 60};
            this.setTitle("Incasare pentru factura deja emisa");
        }
        // Last used payment type excluding Bon; an empty answer falls back to Ordin plata.
        String lastUsedIncasare = Client.findTipIncasare("", "", " tip_incasare!= 'Bon' ", 'i');
        if (lastUsedIncasare.isEmpty()) {
            tipImplicit = new TipSerieIncasare("Ordin plata", null);
        } else {
            tipImplicit = new TipSerieIncasare(lastUsedIncasare, null);
        }
        // Creates the Swing components; the text fields, labels and buttons used from here on are
        // null before this call.
        initComponents();
        if (cuBon) {
            this.setTitle(
                    "Incasare cu bon pentru factura deja emisa");
            butonIncaseaza.setText("Incaseaza cu bon");
        } else {
            this.setTitle(
                    "Incasare pentru factura deja emisa");
        }
        campClient.getSbTextField().setName(
                "denClient");
        campClient.setText(denClient);
        campCif.setText(cif);
        campCodClient.setText(codClient);

        // At exactly 1024x768 the dialog takes 90% of each side, at any other resolution 80%; for
        // 1920x1080 that is 1536 by 864.
        java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024 && dim.height == 768) {
            setPreferredSize(new java.awt.Dimension(90 * dim.width / 100, dim.height * 90 / 100));
        } else {
            setPreferredSize(new java.awt.Dimension(8 * dim.width / 10, dim.height * 8 / 10));
        }

        // When Versiuni allows that facility the currency filter is hidden; aplicaFiltre still
        // uses whatever item the hidden combo holds.
        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            etichetaMoneda.setVisible(false);
            comboMoneda.setVisible(false);
        }

        editorMesaj.setText(mesajSelectareFacturi);
        // Hidden until aplicaFiltre finds rows in a currency other than RON.
        panouCurs.setVisible(false);
        // Without a start date the filter begins on day 1 of the month of the FCT activity date,
        // so an activity date on the 17th gives the 1st of the same month.
        if (dataS == null) {
            GregorianCalendar data1 = new GregorianCalendar();
            data1.setTime(Common.getActivityDate("FCT"));
            data1.set(GregorianCalendar.DAY_OF_MONTH, 1);
            dataDe = new SBDatePicker(data1.getTime());
        } else {
            dataDe = new SBDatePicker(dataS);
        }

        // Without an end date the filter ends at the current day.
        if (dataE == null) {
            GregorianCalendar data2 = new GregorianCalendar();
            dataPana = new SBDatePicker(data2.getTime());
        } else {
            dataPana = new SBDatePicker(dataE);
        }
        panouDataDe.add(dataDe);
        panouDataPana.add(dataPana);

        // populeaza combo-ul cu seriile
        Serie[] serii = Common.getSeries('f');
        // The Toate entry sits at index 0; aplicaFiltre applies a series filter only when the
        // selected item is a Serie, so this entry means no series filter.
        Object[] seriiPT = new Object[serii.length + 1];
        seriiPT[0] = "Toate";
        for (int i = 0; i < serii.length; i++) {
            seriiPT[i + 1] = serii[i];
        }
        comboSerie.setModel(new javax.swing.DefaultComboBoxModel(seriiPT));
        // When no currency symbol matches the requested one, including the empty string from the
        // short constructor, the combo keeps the model's first item.
        Moneda[] monede = Common.getMonede();
        DefaultComboBoxModel model = new DefaultComboBoxModel(monede);
        comboMoneda.setModel(model);
        // alege moneda
        for (int i = 0; i < model.getSize(); i++) {
            Moneda mon = (Moneda) model.getElementAt(i);
            if (mon.getSimbol().equals(moneda)) {
                comboMoneda.setSelectedItem(mon);
                break;
            }
        }

        // Receipt series, type 'c'; each gets its own entry so a receipt is numbered from the
        // series the user chooses.
        Serie[] seriiChit = Common.getSeries('c');
        // se adauga toate seriile de chitante si apoi celelalte tipuri de incasare
        for (Serie serieChit : seriiChit) {
            tipuriSerii.add(new TipSerieIncasare("Chitanta", serieChit));
        }
        // fara serii de chitante se adauga tipul generic de chitanta
        if (seriiChit.length == 0) {
            tipuriSerii.add(new TipSerieIncasare(tipChitanta, null));
        }

        // Always offered, after the receipt entries and before the types read from the database.
        tipuriSerii.add(new TipSerieIncasare(tipChitantaClient, null));

        // Bon and Chitanta are excluded here; receipt entries already come from the series above.
        ArrayList<String> listaIncasari = Common.queryTipuriIncasari(
                " where nume not like 'Bon' and nume not like 'Chitanta'");

        for (String nume : listaIncasari) {
            tipuriSerii.add(new TipSerieIncasare(nume, null));
        }

        // Created before PMJPanelIncasari, whose initComponents places this label and combo in its
        // content panel; reversing the order would add null components.
        etichetaTip = new JLabel("Modifica Tip Incasare : ");
        comboTip = new JComboBox(tipuriSerii.toArray());

        // Built after numeColoane and latimiColoane have been set for the current mode.
        modelIncasari = new IncasariTableModel(numeColoane, latimiColoane);
        tabel.setModel(modelIncasari);
        tabel.setSurrendersFocusOnKeystroke(true);
        // The header is added on its own above the paged panel and pinned to 40 pixels high
        // through its minimum, preferred and maximum sizes.
        panouTabel.add(tabel.getTableHeader());
        tabel.getTableHeader().setMinimumSize(new Dimension(10, 40));
        tabel.getTableHeader().setPreferredSize(new Dimension(10, 40));
        tabel.getTableHeader().setMaximumSize(new Dimension(10000, 40));
        tabel.updateColumnWidths();
        // The panel wraps model and table; later code converts between visible and model rows
        // through its getRealRow and getRowFromRealRow.
        panouIncasari = new PMJPanelIncasari(modelIncasari, tabel);
        panouTabel.add(panouIncasari);
        panouIncasari.revalidate();
        // Stays hidden until setAreRezultate reports rows.
        panouIncasari.setVisible(false);
        tabel.setName("tabelIncasari");

        // Receives this dialog's column indexes and type codes so the manager's own default values
        // are overridden.
        incasareManager = new IncasareManager(tabel, modelIncasari, colFactura,
                colClient, colIncaseaza, colDataIncasarii, colTipIncasare,
                colNrIncasare, colTipFactura, colOrdine,
                tipFacturaNormala, tipFacturaStorno);
        // pune ascultator pe combo-ul cu tipuri de serii
        comboTip.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onTipIncasareChanged(evt);
            }
        });

        // For a Chitanta default, the last used receipt series is matched against each combo
        // entry's HTML text, which contains both type and series; with no stored series found
        // nothing is selected.
        if (tipImplicit.getTipIncasare().equalsIgnoreCase("Chitanta")) {
            String lastSerie = Client.findSerieChitanta("");
            Serie serieChitanta = Serie.findBySerieAndTip(lastSerie, "c");
            if (serieChitanta != null) {
                tipImplicit = new TipSerieIncasare("Chitanta", serieChitanta);
                for (int i = 0; i < comboTip.getItemCount(); i++) {
                    if (comboTip.getItemAt(i).toString().contains(tipImplicit.getTipIncasare())
                            && comboTip.getItemAt(i).toString().contains(tipImplicit.getSerieIncasare().getSerie())) {
                        comboTip.setSelectedIndex(i);
                        break;
                    }
                }
            }
        } else {
            // Selecting here fires the listener registered above; a plain String selection is not
            // a TipSerieIncasare, so onTipIncasareChanged then only restores the row selection.
            comboTip.getModel().setSelectedItem(tipImplicit != null && !tipImplicit.getTipIncasare().isEmpty() ? tipImplicit.getTipIncasare() : new TipSerieIncasare("Ordin plata", null));
        }

        // continutul ferestrei este pus intr-un scroll pane
        JPanel main = (JPanel) getContentPane();
        // The whole content pane is moved into a scroll pane scrolling 30 pixels per unit, so
        // every control stays reachable on small screens.
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);
        // Packed only after the preferred size is set; the first load then runs with the initial
        // filters.
        pack();
        setLocationRelativeTo(parent);
        aplicaFiltre();

    }

    /**
     * Builds the layout: filters in the first grid row, action buttons in row 1, the exchange-rate
     * panel at column 1 of row 2, results in row 3 and the no-results notice in row 4. Listeners
     * only forward their events to the handler methods below.
     */
    private void initComponents() {

        panouButoane = new javax.swing.JPanel();
        butonFiltreaza = new javax.swing.JButton();
        butonIesire = new javax.swing.JButton();
        panouRezultate = new javax.swing.JPanel();
        editorMesaj = new javax.swing.JEditorPane();
        butonIncaseaza = new javax.swing.JButton();
        panouTabel = new javax.swing.JPanel();
        panouSpatiu = new javax.swing.JPanel();
        panouCurs = new javax.swing.JPanel();
        checkCurs = new javax.swing.JCheckBox();
        campCurs = new javax.swing.JTextField();
        panouFiltrare = new javax.swing.JPanel();
        panouFiltruDenumire = new javax.swing.JPanel();
        etichetaDenumire = new javax.swing.JLabel();
        etichetaCif = new javax.swing.JLabel();
        etichetaCodClient = new javax.swing.JLabel();
        campCif = new javax.swing.JTextField();
        campCodClient = new javax.swing.JTextField();
        // Suggests client names from clienti.denumire and remembers the client_id of the chosen
        // suggestion, which onClientFocusGained reads.
        campClient = new SBACPanel("clienti", "denumire", "client_id");
        panouFiltruData = new javax.swing.JPanel();
        etichetaMoneda = new javax.swing.JLabel();
        comboMoneda = new javax.swing.JComboBox();
        etichetaPanaLaData = new javax.swing.JLabel();
        etichetaDeLaData = new javax.swing.JLabel();
        panouDataDe = new javax.swing.JPanel();
        panouDataPana = new javax.swing.JPanel();
        panouFiltruSerie = new javax.swing.JPanel();
        campNumar = new javax.swing.JTextField();
        etichetaNumar = new javax.swing.JLabel();
        etichetaSerie = new javax.swing.JLabel();
        comboSerie = new javax.swing.JComboBox();
        panouFaraRezultate = new JPanelNoResults();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Gestionare incasari");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        panouButoane.setPreferredSize(new java.awt.Dimension(40, 35));
        panouButoane.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 5));

        butonFiltreaza.setText("Filtreaza");
        butonFiltreaza.setName("bFiltreaza");

        butonFiltreaza.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif"));
        butonFiltreaza.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFiltreazaClick(evt);

            }
        });

        panouButoane.add(butonFiltreaza);

        butonIesire.setText("Iesire");
        butonIesire.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));

        butonIesire.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onIesireClick(evt);
            }
        });

        panouButoane.add(butonIesire);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 1, 5);
        getContentPane().add(panouButoane, gridBagConstraints);

        panouRezultate.setBorder(javax.swing.BorderFactory.createTitledBorder("Rezultate"));
        panouRezultate.setLayout(new java.awt.GridBagLayout());

        editorMesaj.setContentType("text/html");
        editorMesaj.setEditable(false);
        editorMesaj.setMinimumSize(new java.awt.Dimension(15, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouRezultate.add(editorMesaj, gridBagConstraints);

        butonIncaseaza.setText("Incaseaza");
        butonIncaseaza.setName("bIncaseaza");

        butonIncaseaza.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_coins_in.png"));
        butonIncaseaza.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onIncaseazaClick(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 15, 20);
        panouRezultate.add(butonIncaseaza, gridBagConstraints);

        panouTabel.setLayout(new javax.swing.BoxLayout(panouTabel, javax.swing.BoxLayout.Y_AXIS));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouRezultate.add(panouTabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouRezultate.add(panouSpatiu, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 2, 5);
        getContentPane().add(panouRezultate, gridBagConstraints);

        panouCurs.setPreferredSize(new java.awt.Dimension(10, 30));
        panouCurs.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 15, 5));

        // Ticked by default: the invoice's own rate is used and the manual rate field stays
        // disabled.
        checkCurs.setSelected(true);
        checkCurs.setText("Foloseste cursul de pe factura          sau cursul:");
        checkCurs.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        checkCurs.setMargin(new java.awt.Insets(0, 0, 0, 0));
        checkCurs.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCursCheckToggled(evt);
            }
        });

        panouCurs.add(checkCurs);

        campCurs.setEnabled(false);
        campCurs.setPreferredSize(new java.awt.Dimension(80, 20));
        panouCurs.add(campCurs);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        getContentPane().add(panouCurs, gridBagConstraints);

        panouFiltrare.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtrare facturi"));
        panouFiltrare.setLayout(new java.awt.GridBagLayout());

        panouFiltruDenumire.setLayout(new java.awt.GridBagLayout());

        etichetaDenumire.setText("Denumire");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruDenumire.add(etichetaDenumire, gridBagConstraints);

        etichetaCif.setText("CIF");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruDenumire.add(etichetaCif, gridBagConstraints);

        etichetaCodClient.setText("Cod client");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruDenumire.add(etichetaCodClient, gridBagConstraints);

        campCif.setPreferredSize(new java.awt.Dimension(180, 20));
        // Entering the CIF field fills CIF and client code from the client picked in the name
        // field.
        campCif.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                onClientFocusGained(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruDenumire.add(campCif, gridBagConstraints);

        campCodClient.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruDenumire.add(campCodClient, gridBagConstraints);

        campClient.setPreferredSize(new java.awt.Dimension(180, 20));
        panouFiltruDenumire.add(campClient, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0;
        panouFiltrare.add(panouFiltruDenumire, gridBagConstraints);

        panouFiltruData.setLayout(new java.awt.GridBagLayout());

        etichetaMoneda.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        etichetaMoneda.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruData.add(etichetaMoneda, gridBagConstraints);

        comboMoneda.setPreferredSize(new java.awt.Dimension(180, 20));
        // A currency change only refills the manual rate field; the table is reloaded only by the
        // filter button.
        comboMoneda.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onMonedaChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruData.add(comboMoneda, gridBagConstraints);

        etichetaPanaLaData.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        etichetaPanaLaData.setText("Pana la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruData.add(etichetaPanaLaData, gridBagConstraints);

        etichetaDeLaData.setText("De la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruData.add(etichetaDeLaData, gridBagConstraints);

        panouDataDe.setMinimumSize(new java.awt.Dimension(80, 20));
        panouDataDe.setPreferredSize(new java.awt.Dimension(180, 20));
        // Moving focus into the date pickers does not first run the previous component's input
        // verifier.
        panouDataDe.setVerifyInputWhenFocusTarget(false);
        panouDataDe.setLayout(new javax.swing.BoxLayout(panouDataDe, javax.swing.BoxLayout.LINE_AXIS));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruData.add(panouDataDe, gridBagConstraints);

        panouDataPana.setMinimumSize(new java.awt.Dimension(80, 20));
        panouDataPana.setPreferredSize(new java.awt.Dimension(180, 20));
        panouDataPana.setVerifyInputWhenFocusTarget(false);
        panouDataPana.setLayout(new javax.swing.BoxLayout(panouDataPana, javax.swing.BoxLayout.LINE_AXIS));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruData.add(panouDataPana, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0;
        gridBagConstraints.weighty = 0.1;
        panouFiltrare.add(panouFiltruData, gridBagConstraints);

        panouFiltruSerie.setLayout(new java.awt.GridBagLayout());

        campNumar.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruSerie.add(campNumar, gridBagConstraints);

        etichetaNumar.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        etichetaNumar.setText("Numar ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruSerie.add(etichetaNumar, gridBagConstraints);

        etichetaSerie.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        etichetaSerie.setText("Serie");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruSerie.add(etichetaSerie, gridBagConstraints);

        comboSerie.setPreferredSize(new java.awt.Dimension(180, 20));
        comboSerie.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSerieChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panouFiltruSerie.add(comboSerie, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0;
        panouFiltrare.add(panouFiltruSerie, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(panouFiltrare, gridBagConstraints);

        // Shown instead of the results whenever a load returns no rows.
        panouFaraRezultate.setLabel(
                "Nu exista nici o factura neincasata care sa corespunda criteriilor!");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(panouFaraRezultate, gridBagConstraints);

        pack();
    }

    /**
     * Applies the bulk combo's type to every model row, subject to existing groups and the storno
     * restrictions, then renumbers issued receipts.
     */
    private void onTipIncasareChanged(java.awt.event.ActionEvent evt) {
        Object selectat = comboTip.getSelectedItem();
        // Saved because fireTableDataChanged clears the table selection; it is restored at the
        // end.
        int rowSelected = tabel.getSelectedRow();
        if (selectat instanceof TipSerieIncasare) {
            TipSerieIncasare val = (TipSerieIncasare) selectat;
            // The generic receipt entry means no series exists yet: the user may define one, the
            // last entry is selected and the list reopened, and no row is changed.
            if (val.getTipIncasare().equals(tipChitanta)) {
                adaugaSerieChitanta(val);
                comboTip.setSelectedIndex(comboTip.getItemCount() - 1);
                comboTip.showPopup();
                return;
            }
            // verifica mai intai daca se contrazice cu vreun grup deja existent.
            String error = incasareManager.validareGrupuri(val);
            // A type that contradicts any existing group stops the whole bulk change before a
            // single row is touched.
            if (error.isEmpty() == false) {
                Messages.showError(JDialogIncasariPaginare.this, error, "Eroare");
                return;
            }
            // se aplica pe fiecare rand din model
            for (int row = 0; row < modelIncasari.getRowCount(); row++) {
                // se sterge numarul de incasare
                modelIncasari.setValueAt("", row, colNrIncasare);
                // randurile storno dintr-un grup nu se valideaza individual
                Integer idFactura = (Integer) modelIncasari.getValueAt(row, colOrdine);
                // Column colOrdine holds the normal invoice id for both the invoice and its
                // stornos, which is the key groups are stored under.
                IncasareManager.GroupInvoices group = incasareManager.getGroup(idFactura);
                // Only storno rows inside a group skip the individual check; the group's normal
                // row is still checked on its own.
                boolean search = true;
                if (group != null) {
                    HashSet<Integer> idxs = group.getStornoIdxs();
                    if (idxs.contains(row)) {
                        search = false;
                    }
                }
                if (search) {
                    String tipFactura = modelIncasari.getValueAt(row, colTipFactura).toString();
                    error = "";
                    // A normal invoice cannot take the client receipt, and a storno cannot take an
                    // issued receipt, meaning any type starting with chitanta except the client
                    // receipt.
                    if (tipFactura.equals(tipFacturaNormala) && val.getTipIncasare().equals(tipChitantaClient)) {
                        error = "O factura emisa nu poate fi incasata cu '" + tipChitantaClient + "'";

                    }
                    if (tipFactura.equals(tipFacturaStorno) && !val.getTipIncasare().equals(tipChitantaClient)
                            && val.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                        error = "O factura storno emisa nu poate fi incasata cu 'Chitanta'";

                    }
                }

                // A rejected row gets Ordin plata when the default is itself a receipt type,
                // otherwise the default; for example a storno row offered Chitanta while the
                // default is a non-receipt type ends up with that default.
                if (error.length() != 0) {
                    if (tipImplicit.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                        modelIncasari.setValueAt(tipOrdinPlata, row, colTipIncasare);
                    } else {
                        modelIncasari.setValueAt(tipImplicit, row, colTipIncasare);
                    }
                } else {
                    modelIncasari.setValueAt(val, row, colTipIncasare);
                }

            }
            // One full refresh instead of per-row events, since any row may have changed.
            modelIncasari.fireTableDataChanged();

            // Deferred to the event queue so numbering runs after the refresh has been processed.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    incasareManager.actualizeazaNumereChitante();
                }
            });
        }
        // Restores the row selected before the refresh, if one was selected.
        if (rowSelected >= 0) {
            tabel.getSelectionModel().setSelectionInterval(rowSelected, rowSelected);
        }
    }

    private void onIncaseazaClick(java.awt.event.ActionEvent evt) {
        incaseaza();
    }

    /**
     * Unticking switches to a manual rate: the field is enabled and focused. Ticking disables it,
     * and incaseaza then ignores its text.
     */
    private void onCursCheckToggled(java.awt.event.ActionEvent evt) {
        if (checkCurs.isSelected()) {
            campCurs.setEnabled(false);
        } else {
            campCurs.setEnabled(true);
            campCurs.requestFocus();
            campCurs.moveCaretPosition(0);

        }
    }

    private void onClientFocusGained(java.awt.event.FocusEvent evt) {

        // An empty id means no suggestion was chosen, so the CIF and code fields are left as
        // typed.
        String strid = campClient.getIdOfSelectedItem();
        if (strid.equals("")) {
            return;
        }
        try {
            // Reads CIF and client code of that client; on an SQL failure the fields stay
            // unchanged and the error is printed.
            ResultSet rs = DBAccess.queryRows(
                    "select cif,cod_client from clienti where client_id = " + strid);
            if (rs.next()) {
                campCif.setText(rs.getString("cif"));
                campCodClient.setText(rs.getString("cod_client"));
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    private void onIesireClick(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Groups hold model row indexes, which a reload invalidates, so they are cleared before
     * filtering.
     */
    private void onFiltreazaClick(java.awt.event.ActionEvent evt) {
        // sterge grupurile de facturi formate pana acum
        incasareManager.goleste();
        aplicaFiltre();
    }

    /**
     * RON needs no rate, so the field is cleared; any other currency gets its current rate from
     * Common.getExchangeRate.
     */
    private void onMonedaChanged(java.awt.event.ActionEvent evt) {
        Moneda mon = (Moneda) comboMoneda.getItemAt(comboMoneda.getSelectedIndex());
        if (mon.getSimbol().equals("RON")) {
            campCurs.setText("");
        } else {
            campCurs.setText(Common.getExchangeRate(mon.getSimbol()));
        }
    }

    private void onSerieChanged(java.awt.event.ActionEvent evt) {
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        try {
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }
        // Standalone start on the event thread: the current company is selected before the dialog
        // opens in normal mode rather than fiscal-receipt mode.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogIncasariPaginare(null, false).setVisible(true);
            }
        });
    }

    /**
     * Clasa pentru definirea cell editor-ului si a cell renderer-ului.
     */
    public class IncasariTable extends SBJTable {

        /**
         * A new renderer is created on each call: multi-line text for the client, checkbox plus
         * amount for Incaseaza, three date fields, the payment type as radio buttons in
         * fiscal-receipt mode or a combo otherwise, and the number field; all other columns are
         * plain labels.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0) {
                return new MultiLineCellRenderer(this);
            }
            if (column == colIncaseaza) {
                return new CheckBoxTextFieldCell();
            }
            if (column == colDataIncasarii) {
                return new DateCell();
            }
            if (column == colTipIncasare) {
                if (esteCuBon) {
                    return new TipPlataIncasareButtonsCell();
                } else {
                    return new TipuriIncasariComboBoxCell();
                }
            }
            if (column == colNrIncasare) {
                return new TextFieldCell();
            }
            return new CellLabel();
        }

        /**
         * Editors mirror the renderers for the editable columns; other columns fall back to
         * SBJTable's editor.
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == colIncaseaza) {
                return new CheckBoxTextFieldCell();
            }
            if (column == colDataIncasarii) {
                return new DateCell();
            }
            if (column == colTipIncasare) {
                if (esteCuBon) {
                    return new TipPlataIncasareButtonsCell();
                } else {
                    return new TipuriIncasariComboBoxCell();
                }
            }
            if (column == colNrIncasare) {
                return new TextFieldCell();
            }
            return super.getCellEditor(row, column);
        }

        /**
         * Takes a visible row, converts it to the model row, and reports whether that row is
         * ticked.
         */
        public boolean isRowEditable(int row) {
            row = panouIncasari.getRealRow(row);
            return modelIncasari.isRowEditable(row);
        }
    }

    /**
     * Loads invoices that still have something to collect and keeps their rows; only the date,
     * type and number columns accept setValueAt.
     */
    private class IncasariTableModel extends SBAbstractTableModel {

        private String numeTabel;
        private String numeCheiePrimara;
        public String clauzaWhere = "";
        public String clauzaTranzactii = "";

        /**
         * The table name and key column are fixed to facturi and factura_id.
         */
        public IncasariTableModel(String[] columnNames, int[] preferredColumnWidths) {
            this.columnNames = columnNames;
            this.numeTabel = "facturi";
            this.numeCheiePrimara = "factura_id";
            this.preferredColumnWidths = preferredColumnWidths;
        }

        /**
         * Column 5 is colIncaseaza and is always editable, so an unticked row can be ticked; date,
         * type and number become editable only once the row is ticked.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == 5) {
                return true;
            }
            if (!this.isRowEditable(row)) {
                return false;
            }
            if (col == colDataIncasarii || col == colTipIncasare || col == colNrIncasare) {
                return true;
            }
            return false;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data.get(row)[col];
        }

        /**
         * Writes to any other column are dropped; the Incaseaza cell changes through its own
         * IncaseazaCellValue, which the editors modify in place.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            if (col == colDataIncasarii) {
                data.get(row)[colDataIncasarii] = value;
            }
            if (col == colTipIncasare) {
                data.get(row)[colTipIncasare] = value;
            }
            if (col == colNrIncasare) {
                data.get(row)[colNrIncasare] = value;
            }
        }

        /**
         * Query-ul pentru facturile ce se pot incasa
         */
        @Override
        public ArrayList<Object[]> getData() {
            // The inner query computes per invoice remaining equals total minus the sum of
            // incasari_facturi.val_factura, skips cancelled invoices and those whose FCT
            // transaction has a status other than 'v', and keeps only a non-zero remaining. The
            // outer join to facturi_articole yields ordine: the invoice id, or for a storno the id
            // it reverses, so ordering by ordine descending then tipFactura places each normal
            // invoice ('n') directly before its stornos ('s'). An invoice without articles gets
            // NULL, which getInt reads back as 0.
            String query = "SELECT vt.*, "
                    + "CASE WHEN fa.storno_pt_factura_id = 0 THEN fa.factura_id "
                    + "ELSE fa.storno_pt_factura_id END AS ordine "
                    + "FROM (SELECT f.factura_id AS facturaId, f.client_precizie AS precizie, "
                    + "f.client_denumire AS denumire, "
                    + "f.serie || f.numar AS document, "
                    + "f.moneda AS moneda, "
                    + "f.data_emiterii AS dataEmiterii, "
                    + "f.valoare_totala AS valoare, "
                    + "(f.valoare_totala - ifnull(sum(inc_f.val_factura), 0)) AS deIncasat, "
                    + "f.tip_factura AS tipFactura "
                    + "FROM facturi f "
                    + "LEFT JOIN incasari_facturi inc_f ON (f.factura_id = inc_f.factura_id) "
                    + "LEFT JOIN ( "
                    + "SELECT status, serie_id, nr_doc, tip_doc "
                    + "FROM tranzactii "
                    + "WHERE tip_doc = 'FCT' "
                    + clauzaTranzactii
                    + " GROUP BY serie_id, nr_doc, tip_doc "
                    + ") AS t ON (t.serie_id = f.serie_id AND t.nr_doc = f.numar) "
                    + "WHERE f.anulata != 'y' and (t.tip_doc isnull or t.tip_doc = 'FCT') and (t.status isnull or t.status = 'v') "
                    + clauzaWhere + " "
                    + "GROUP BY f.factura_id "
                    + "HAVING deIncasat <> 0 "
                    + "ORDER BY f.factura_id DESC) "
                    + "AS vt "
                    + "LEFT JOIN facturi_articole fa ON (vt.facturaId = fa.factura_id) "
                    + "GROUP BY vt.facturaId "
                    + "ORDER BY ordine desc, vt.tipFactura asc ";

            // Cand se lucreaza cu bon fiscal se fac verificarile ca acestea sa fie diferite de tip storno
            String bonQuery = "SELECT vt.* "
                    + "FROM (SELECT f.factura_id as facturaId, f.client_precizie AS precizie, "
                    + "f.client_denumire AS denumire, f.serie || f.numar AS document, "
                    + "f.moneda AS moneda, f.data_emiterii AS dataEmiterii, "
                    + "f.valoare_totala AS valoare, "
                    + "(f.valoare_totala + ifnull(sum(fa.valoare) + sum(fa.tva), 0)) as deIncasat, "
                    + "f.tip_factura AS tipFactura, f.factura_id AS ordine "
                    + "FROM facturi f "
                    + "LEFT JOIN facturi_articole fa ON (f.factura_id = fa.storno_pt_factura_id) "
                    + "LEFT JOIN ( "
                    + "SELECT status, serie_id, nr_doc, tip_doc "
                    + "FROM tranzactii "
                    + "WHERE tip_doc = 'FCT' "
                    + clauzaTranzactii
                    + " GROUP BY serie_id, nr_doc, tip_doc "
                    + ") AS t ON (t.serie_id = f.serie_id AND t.nr_doc = f.numar) "
                    + "WHERE f.factura_id > 0 and f.tip_factura != 's' and (t.tip_doc isnull or t.tip_doc = 'FCT') and (t.status isnull or t.status = 'v') "
                    + clauzaWhere + " "
                    + "GROUP BY f.factura_id "
                    + "HAVING deIncasat <> 0 "
                    + "ORDER BY f.factura_id DESC) as vt "
                    + "LEFT JOIN incasari_facturi inc_fact ON (vt.facturaId = inc_fact.factura_id) "
                    // doar facturile pentru care nu exista nici o incasare
                    + "WHERE inc_fact.incasare_id is null and vt.valoare = vt.deIncasat ";

            // The fiscal-receipt query excludes stornos, adds to each total the value and VAT of
            // storno articles pointing at it, uses the invoice's own id as ordine, and keeps only
            // invoices with no incasari_facturi row whose remaining equals their total.
            ArrayList<Object[]> results = new ArrayList<Object[]>();
            try {
                // On an SQL failure the error is printed and the rows read so far are returned.
                ResultSet rs = DBAccess.queryRows(esteCuBon ? bonQuery : query);
                while (rs.next()) {
                    boolean moveObjFirst = false;

                    // Client precision, used below to round the remaining amount.
                    int precizie = rs.getInt("precizie");
                    Object[] row = new Object[13];
                    int facturaId = rs.getInt("facturaId");
                    row[10] = facturaId;
                    row[JDialogIncasariPaginare.colTipFactura] = rs.getString("tipFactura");
                    row[JDialogIncasariPaginare.colOrdine] = rs.getInt("ordine");
                    row[colClient] = rs.getString("denumire");
                    row[colFactura] = rs.getString("document");
                    Date date = null;
                    // An issue date that fails to parse is shown as an empty string.
                    try {
                        date = formatDataBd.parse(rs.getString("dataEmiterii"));
                    } catch (Exception ex) {
                    }
                    row[2] = date != null ? formatDataAfisare.format(date) : "";
                    row[colValoare] = rs.getDouble("valoare");
                    BigDecimal deIncasat;
                    try {
                        // Rounded HALF_UP to the client's precision: with precision 2, 12.345
                        // becomes 12.35. A value that cannot be read or scaled becomes zero.
                        deIncasat = BigDecimal.valueOf(rs.getDouble("deIncasat"));
                        deIncasat = deIncasat.setScale(precizie, RoundingMode.HALF_UP);
                    } catch (Exception ex) {
                        deIncasat = BigDecimal.ZERO;
                    }
                    // Remainders that round to zero, such as 0.004 at precision 2, are skipped
                    // even though the SQL kept them.
                    if (deIncasat.compareTo(BigDecimal.ZERO) == 0) {
                        continue;
                    }
                    row[JDialogIncasariPaginare.colDeIncasat] = deIncasat;
                    // factura implicita este bifata si mutata prima in lista
                    if (facturaImplicita > 0 && facturaImplicita == facturaId) {
                        // Cleared on the first match, so only one row per dialog is pre-ticked.
                        facturaImplicita = -1;
                        row[colIncaseaza] = new IncaseazaCellValue(true, deIncasat);
                        moveObjFirst = true;
                    } else {
                        row[colIncaseaza] = new IncaseazaCellValue(false, deIncasat);
                    }
                    // Each row starts with the current date and time as its collection date.
                    row[colDataIncasarii] = new GregorianCalendar();
                    if (!esteCuBon) {
                        // A storno row gets Ordin plata when the default is Chitanta, matching the
                        // rule that a storno cannot take an issued receipt; otherwise the default
                        // type, or Ordin plata when that is empty.
                        row[colTipIncasare] =
                                (rs.getString("tipFactura").equals("s") && tipImplicit.tipIncasare.equalsIgnoreCase("Chitanta"))
                                ? JDialogIncasariPaginare.this.tipOrdinPlata
                                : ((tipImplicit != null && !tipImplicit.getTipIncasare().isEmpty())
                                ? tipImplicit
                                : JDialogIncasariPaginare.this.tipOrdinPlata);
                    } else if (esteCuBon) {
                        // Fiscal-receipt rows store the payment as a string that
                        // TipPlataIncasareButtonsCell reads back and incaseaza passes on.
                        row[7] = "Numerar";
                    }
                    row[colNrIncasare] = "";
                    if (moveObjFirst) {
                        results.add(0, row);
                    } else {
                        results.add(row);
                    }
                }
                rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
            return results;
        }

        /**
         * Slot 10 holds the invoice id.
         */
        @Override
        public int getId(int row) {
            return (Integer) data.get(row)[10];
        }

        public String getTableName() {
            return numeTabel;
        }

        public String getIdName() {
            return numeCheiePrimara;
        }

        public void setWhereClause(String wc) {
            clauzaWhere = wc;
        }

        public String getWhereClause() {
            return clauzaWhere;
        }

        public String getTranzactiiWhereClause() {
            return clauzaTranzactii;
        }

        public void setTranzactiiWhereClause(String tranzactiiWhereClause) {
            this.clauzaTranzactii = tranzactiiWhereClause;
        }

        public Object[] getRow(int index) {
            return data.get(index);
        }

        /**
         * Linear search for the model row with that invoice id; returns -1 when no row has it.
         */
        public int getIndex(int id) {
            for (int i = 0; i < data.size(); i++) {
                Object[] row = data.get(i);
                if (((Integer) row[10]).intValue() == id) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Ticked means editable; a row without an IncaseazaCellValue is never editable.
         */
        public boolean isRowEditable(int row) {
            if ((data.get(row)[colIncaseaza] instanceof IncaseazaCellValue) == false) {
                return false;
            }
            return ((IncaseazaCellValue) data.get(row)[colIncaseaza]).isChecked();
        }

        /**
         * The paging panel is told first, then JTable and the other listeners; events fired before
         * panouIncasari exists skip the panel.
         */
        @Override
        public void fireTableChanged(TableModelEvent e) {
            if (panouIncasari != null) {
                panouIncasari.tableModelChanged(e);
            }
            super.fireTableChanged(e);

        }
    }

    /**
     * Paged table panel that, in normal mode only, adds the bulk type label and combo to its
     * content panel.
     */
    public class PMJPanelIncasari extends PMJPanel {

        public PMJPanelIncasari() {
            super();
            initComponents();
        }

        public PMJPanelIncasari(SBAbstractTableModel sbtm, SBJTable jt) {
            super(sbtm, jt);
            initComponents();
        }

        /**
         * Relies on etichetaTip and comboTip already existing, which the dialog constructor
         * ensures by creating them first.
         */
        private void initComponents() {
            if (esteCuBon == false) {
                JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 0));
                panel.add(etichetaTip);
                panel.add(comboTip);
                GridBagConstraints gcs = new GridBagConstraints();
                gcs.anchor = GridBagConstraints.NORTHEAST;
                gcs.weightx = 0.1;
                this.contentPanel.add(panel, gcs);
            }
        }
    }

    /**
     * Value of the Incaseaza cell: ticked state, the current amount and a ceiling fixed at
     * construction. For a storno the ceiling is negative.
     */
    public class IncaseazaCellValue {

        private boolean checked;
        private BigDecimal value;
        private BigDecimal maxValue;

        /**
         * The starting amount is also the ceiling, so a row begins at its full remaining value.
         */
        public IncaseazaCellValue(boolean checked, BigDecimal value) {
            setChecked(checked);
            setValue(value);
            maxValue = value;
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

        public BigDecimal getMaxValue() {
            return maxValue;
        }
    }

    /**
     * Renderer and editor for the Incaseaza column: a checkbox beside an amount field, both bound
     * to the row's IncaseazaCellValue.
     */
    public class CheckBoxTextFieldCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {

        JCheckBox checkBox;
        /**
         * Muted while text is set from the cell value so programmatic updates are not treated as
         * user typing.
         */
        boolean ascultaModificari;
        JTextField campValoare;
        JPanel panou;
        IncaseazaCellValue valoareCelula;

        public CheckBoxTextFieldCell() {
            checkBox = new JCheckBox();

            checkBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Visible row index; every model access below converts it through getRealRow
                    // first.
                    int row = tabel.getSelectedRow();
                    if (!esteCuBon) {

                        // In normal mode unticking asks the manager to dissolve the group, and if
                        // the user refuses the box is re-ticked and nothing changes. Ticking
                        // offers grouping with matching stornos; at that moment the row still
                        // reads as unticked.
                        if (valoareCelula.isChecked()) {
                            if (incasareManager.deselecteazaRand(panouIncasari.getRealRow(row)) == false) {
                                checkBox.setSelected(true);
                                return;
                            }
                        } else {
                            incasareManager.grupeazaCuStorno(panouIncasari.getRealRow(row));
                        }
                        // Deferred so the number is cleared and receipts renumbered after the tick
                        // state has flipped below.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                modelIncasari.setValueAt("", panouIncasari.getRealRow(row), colNrIncasare);
                                modelIncasari.fireTableRowsUpdated(row, row);
                                incasareManager.actualizeazaNumereChitante();
                            }
                        });
                    }

                    // The amount field is editable only for ticked rows in normal mode; fiscal
                    // receipts always collect the full remaining amount.
                    valoareCelula.setChecked(!valoareCelula.isChecked());
                    if (valoareCelula.isChecked() && !esteCuBon) {
                        campValoare.setEnabled(true);
                    } else {
                        campValoare.setEnabled(false);
                    }
                    modelIncasari.fireTableRowsUpdated(row, row);
                    // A fiscal receipt cannot carry a fixed-value discount, detected as a discount
                    // article with zero percent; such an invoice is unticked again with a message.
                    if (esteCuBon && valoareCelula.isChecked()) {
                        int factura_id = modelIncasari.getId(panouIncasari.getRealRow(row));
                        ArrayList<Articol> articole = Articol.getArticoleFactura(factura_id);
                        for (Articol articol : articole) {
                            if (articol.isDiscount() && articol.getProcent().compareTo(BigDecimal.ZERO) == 0) {
                                Messages.showError(JDialogIncasariPaginare.this,
                                        "Nu puteti incasa cu Bon fiscal o factura care are aplicat un discount valoare fixa!",
                                        "Atentie");
                                valoareCelula.setChecked(false);
                                checkBox.setSelected(false);
                                modelIncasari.fireTableRowsUpdated(row, row);
                            }
                        }
                        // Asked only once: the ask flag is set to false before the question, and
                        // the answer sets enable_registru_casa, opening the cash operations dialog
                        // on yes.
                        Config config = new Config();
                        boolean askRegistru = config.getValue("ask_registru_casa").equals("true");
                        if (askRegistru) {
                            config.setValue("ask_registru_casa", "false");
                            if (Messages.askYesNo(JDialogIncasariPaginare.this,
                                    "<html>Doriti ca operatiunile efectuate cu numerar sa fie introduse "
                                    + "automat intr-un <b>Registru de casa </b> generat de program? "
                                    + "<br><br>Bifati <b>DA</b> pentru a activa Registrul de casa "
                                    + "si a adauga <b>soldul initial</b>.</html>\n"
                                    + "<html>Ulterior veti putea modifica starea Registrului de "
                                    + "casa accesand in meniu <b>Configurari generale</b></html>",
                                    "Atentie") == 0) {
                                config.setValue("enable_registru_casa", "true");
                                new JDialogOperatiuniCasa(Common.getMainFrame(), true).setVisible(true);
                            } else {
                                config.setValue("enable_registru_casa", "false");
                            }
                        }
                    }

                    // Focus moves to the amount only after the table finishes handling the click.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            campValoare.requestFocus();
                            campValoare.moveCaretPosition(0);
                        }
                    });

                }
            });

            ascultaModificari = true;
            campValoare = new JTextField();
            campValoare.setPreferredSize(new java.awt.Dimension(60, 20));
            campValoare.setMaximumSize(new java.awt.Dimension(140, 20));
            // Every text change is checked and, when valid, pushed to the manager so group totals
            // follow the typing.
            campValoare.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void removeUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaIncasare();
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaIncasare();
                    }
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaIncasare();
                    }
                }
            });
            panou = new JPanel();
            panou.setLayout(new BoxLayout(panou, BoxLayout.X_AXIS));
            panou.add(checkBox);
            panou.add(campValoare);
            valoareCelula = null;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            valoareCelula = (IncaseazaCellValue) value;
            checkBox.setSelected(valoareCelula.isChecked());
            ascultaModificari = false;
            campValoare.setText(valoareCelula.getValue().toString());
            ascultaModificari = true;
            campValoare.setEnabled(valoareCelula.isChecked());
            if (isSelected) {
                checkBox.setBackground(table.getSelectionBackground());
                panou.setBackground(table.getSelectionBackground());
            } else {
                // Alternating row colours come from the look and feel's even and odd row keys when
                // defined, otherwise the table background.
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = ((row % 2) == 0) ? (Color) UIManager.get("Table.evenRowColor")
                            : (Color) UIManager.get("Table.oddRowColor");
                    checkBox.setBackground(rc);
                    panou.setBackground(rc);
                } else {
                    checkBox.setBackground(table.getBackground());
                    panou.setBackground(table.getBackground());
                }
            }
            return panou;
        }

        /**
         * Rebinds the shared components to the edited row's value; the text is set with listening
         * muted.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            valoareCelula = (IncaseazaCellValue) value;
            checkBox.setSelected(valoareCelula.isChecked());
            ascultaModificari = false;
            campValoare.setText(valoareCelula.getValue().toString());
            ascultaModificari = true;
            campValoare.setEnabled(valoareCelula.isChecked() && !esteCuBon);
            checkBox.setBackground(table.getSelectionBackground());
            panou.setBackground(table.getSelectionBackground());
            return panou;
        }

        /**
         * Validates the typed amount. Normal invoices need 0 < amount ≤ ceiling; stornos need
         * ceiling ≤ amount < 0. With ceiling -150, -200 and 0 are rejected while -100 is accepted.
         * Failures show a message, set areEroare and return the value unchanged; an unticked cell
         * is returned as is.
         */
        @Override
        public Object getCellEditorValue() {
            if (checkBox.isSelected() == false) {
                return valoareCelula;
            }
            BigDecimal incaseaza = BigDecimal.ZERO;
            BigDecimal maxValue = valoareCelula.getMaxValue();
            // The sign of the ceiling decides storno handling here, whereas actualizeazaIncasare
            // uses the invoice type column.
            boolean isStorno = maxValue.signum() == -1;
            try {
                incaseaza = new BigDecimal(campValoare.getText());
                if (isStorno) {
                    if (incaseaza.compareTo(BigDecimal.ZERO) >= 0) {
                        Messages.showError(JDialogIncasariPaginare.this, "Valoarea introdusa "
                                + "trebuie sa fie un numar valid mai mic ca 0!", "Eroare valoare de incasat");
                        areEroare = true;
                        return valoareCelula;
                    }
                    if (incaseaza.compareTo(valoareCelula.getMaxValue()) < 0) {
                        Messages.showError(JDialogIncasariPaginare.this, "Valoarea introdusa "
                                + "depaseste valoarea maxima ce poate fi incasata !", "Eroare valoare de incasat");
                        areEroare = true;
                        return valoareCelula;
                    }
                } else {
                    if (incaseaza.compareTo(BigDecimal.ZERO) <= 0) {
                        Messages.showError(JDialogIncasariPaginare.this, "Valoarea introdusa "
                                + "trebuie sa fie un numar valid mai mare ca 0!", "Eroare valoare de incasat");
                        areEroare = true;
                        return valoareCelula;
                    }
                    if (incaseaza.compareTo(valoareCelula.getMaxValue()) > 0) {
                        Messages.showError(JDialogIncasariPaginare.this, "Valoarea introdusa "
                                + "depaseste valoarea maxima ce poate fi incasata !", "Eroare valoare de incasat");
                        areEroare = true;
                        return valoareCelula;
                    }
                }
            } catch (NumberFormatException ex) {
                Messages.showError(JDialogIncasariPaginare.this, "Valoarea introdusa "
                        + "trebuie sa fie un numar valid mai mare ca 0!", "Eroare valoare de incasat");
                areEroare = true;
                return valoareCelula;
            }
            // Only a valid amount reaches the cell value, and it clears the error flag.
            areEroare = false;
            valoareCelula.setValue(incaseaza);
            campValoare.requestFocus();
            return valoareCelula;
        }

        /**
         * Live check on each keystroke with the same bounds as getCellEditorValue but without
         * messages; invalid or unparsable text is ignored. A valid amount goes to the manager
         * under colIncaseaza so group totals update, while the cell value itself changes only in
         * getCellEditorValue.
         */
        public void actualizeazaIncasare() {
            BigDecimal incaseaza = BigDecimal.ZERO;
            valoareCelula.getMaxValue();
            int row = tabel.getSelectedRow();
            if (row < 0) {
                return;
            }
            // Storno status here comes from the row's type code.
            boolean isStorno = modelIncasari.getValueAt(panouIncasari.getRealRow(row), colTipFactura).toString().equals(tipFacturaStorno);
            try {
                incaseaza = new BigDecimal(campValoare.getText());
                if (isStorno) {
                    if (incaseaza.compareTo(BigDecimal.ZERO) >= 0) {
                        return;
                    }
                    if (incaseaza.compareTo(valoareCelula.getMaxValue()) < 0) {
                        return;
                    }
                } else {
                    if (incaseaza.compareTo(BigDecimal.ZERO) <= 0) {
                        return;
                    }
                    if (incaseaza.compareTo(valoareCelula.getMaxValue()) > 0) {
                        return;
                    }
                }
            } catch (NumberFormatException ex) {
                return;
            }
            incasareManager.onValoareModificata(panouIncasari.getRealRow(row), colIncaseaza, incaseaza);
        }
    }

    /**
     * Renderer and editor for the receipt number. The field is enabled only for ticked rows whose
     * type is not an issued receipt; issued receipts are numbered by actualizeazaNumereChitante.
     */
    public class TextFieldCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {

        JTextField camp;
        boolean ascultaModificari = true;
        JPanel panou;

        public TextFieldCell() {
            camp = new JTextField();
            camp.setPreferredSize(new java.awt.Dimension(60, 20));
            camp.setMaximumSize(new java.awt.Dimension(140, 20));
            camp.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void removeUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaNrIncasare();
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaNrIncasare();
                    }
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaNrIncasare();
                    }
                }
            });
            panou = new JPanel();
            panou.setLayout(new BoxLayout(panou, BoxLayout.X_AXIS));
            panou.add(camp);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            ascultaModificari = false;
            camp.setText(value.toString());
            ascultaModificari = true;
            camp.setEnabled(false);
            // isRowEditable converts the visible row itself, while the manager call needs it
            // converted here.
            if (tabel.isRowEditable(row)
                    && !incasareManager.isTipEmitereChitanta(panouIncasari.getRealRow(row))) {
                camp.setEnabled(true);
            }
            if (isSelected) {
                panou.setBackground(table.getSelectionBackground());
            } else {
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = ((row % 2) == 0) ? (Color) UIManager.get("Table.evenRowColor")
                            : (Color) UIManager.get("Table.oddRowColor");
                    panou.setBackground(rc);
                } else {
                    panou.setBackground(table.getBackground());
                }
            }
            return panou;
        }

        /**
         * A row that is not ticked ends editing at once and returns no component.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            if (tabel.isRowEditable(row) == false) {
                fireEditingStopped();
                return null;
            }
            ascultaModificari = false;
            camp.setText(value.toString());
            ascultaModificari = true;
            camp.setEnabled(false);
            if (tabel.isRowEditable(row)
                    && !incasareManager.isTipEmitereChitanta(panouIncasari.getRealRow(row))) {
                camp.setEnabled(true);
            }
            panou.setBackground(table.getSelectionBackground());
            return panou;
        }

        /**
         * The typed text is what the model stores in colNrIncasare.
         */
        @Override
        public Object getCellEditorValue() {
            return camp.getText();
        }

        /**
         * Each change is forwarded so every row of a group gets the same number.
         */
        public void actualizeazaNrIncasare() {
            int row = tabel.getSelectedRow();
            if (row < 0) {
                return;
            }
            incasareManager.onValoareModificata(panouIncasari.getRealRow(row), colNrIncasare, camp.getText());
        }
    }

    /**
     * Date editor built from day, month and year fields; TAB is bound to move from day to month
     * and from month to year. The calendar it edits is the model's own object, so successful
     * parsing writes straight into the row.
     */
    public class DateCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {

        GregorianCalendar data;
        boolean ascultaModificari = true;
        JTextField campZi;
        JTextField campLuna;
        JTextField campAn;
        JLabel separatorZiLuna;
        JLabel separatorLunaAn;
        JPanel panou;

        public DateCell() {
            campZi = new JTextField();
            campZi.setPreferredSize(new java.awt.Dimension(22, 20));
            campZi.setMaximumSize(new java.awt.Dimension(22, 20));
            campZi.setToolTipText("zi");
            campZi.setAlignmentX(0.5f);
            campZi.addFocusListener(new FocusListener() {

                @Override
                public void focusGained(FocusEvent e) {
                    campZi.selectAll();
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });
            Action tfZiAction = new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    campLuna.requestFocusInWindow();
                }
            };
            campZi.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tfZiAction");
            campZi.getActionMap().put("tfZiAction", tfZiAction);
            campZi.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void removeUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }
            });
            campLuna = new JTextField();
            campLuna.setPreferredSize(new java.awt.Dimension(22, 20));
            campLuna.setMaximumSize(new java.awt.Dimension(22, 20));
            campLuna.setToolTipText("luna");
            campLuna.setAlignmentX(0.5f);
            campLuna.addFocusListener(new FocusListener() {

                @Override
                public void focusGained(FocusEvent e) {
                    campLuna.selectAll();
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });
            Action tfLunaAction = new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    campAn.requestFocusInWindow();
                }
            };
            campLuna.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tfLunaAction");
            campLuna.getActionMap().put("tfLunaAction", tfLunaAction);
            campLuna.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void removeUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }
            });
            campAn = new JTextField();
            campAn.setPreferredSize(new java.awt.Dimension(40, 20));
            campAn.setMaximumSize(new java.awt.Dimension(40, 20));
            campAn.setToolTipText("an");
            campAn.setAlignmentX(0.5f);
            campAn.addFocusListener(new FocusListener() {

                @Override
                public void focusGained(FocusEvent e) {
                    campAn.selectAll();
                }

                @Override
                public void focusLost(FocusEvent e) {
                }
            });
            campAn.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void removeUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    if (ascultaModificari) {
                        actualizeazaData();
                    }
                }
            });
            separatorZiLuna = new JLabel("/");
            separatorZiLuna.setAlignmentX(0.5f);
            separatorLunaAn = new JLabel("/");
            separatorLunaAn.setAlignmentX(0.5f);
            panou = new JPanel();
            panou.setLayout(new BoxLayout(panou, BoxLayout.X_AXIS));
            panou.add(Box.createRigidArea(new Dimension(2, 0)));
            panou.add(campZi);
            panou.add(separatorZiLuna);
            panou.add(campLuna);
            panou.add(separatorLunaAn);
            panou.add(campAn);
            // Focus cycle root, so focus traversal stays among the fields of this cell.
            panou.setFocusCycleRoot(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            campZi.setEnabled(tabel.isRowEditable(row));
            campLuna.setEnabled(tabel.isRowEditable(row));
            campAn.setEnabled(tabel.isRowEditable(row));

            // Keeps a reference to the model's calendar, not a copy.
            data = (GregorianCalendar) value;
            DateFormat zidf = new SimpleDateFormat("dd");
            DateFormat lunadf = new SimpleDateFormat("MM");
            DateFormat andf = new SimpleDateFormat("yyyy");

            ascultaModificari = false;
            campZi.setText(zidf.format(data.getTime()));
            campLuna.setText(lunadf.format(data.getTime()));
            campAn.setText(andf.format(data.getTime()));
            ascultaModificari = true;
            if (isSelected) {
                panou.setBackground(table.getSelectionBackground());
            } else {
                campZi.setForeground(table.getForeground());
                campLuna.setForeground(table.getForeground());
                campAn.setForeground(table.getForeground());
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = ((row % 2) == 0) ? (Color) UIManager.get("Table.evenRowColor")
                            : (Color) UIManager.get("Table.oddRowColor");
                    panou.setBackground(rc);
                } else {
                    panou.setBackground(table.getBackground());
                }
            }
            return panou;
        }

        /**
         * Rows that are not ticked stop editing immediately.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            if (tabel.isRowEditable(row) == false) {
                fireEditingStopped();
                return null;
            }
            data = (GregorianCalendar) value;
            DateFormat zidf = new SimpleDateFormat("dd");
            DateFormat lunadf = new SimpleDateFormat("MM");
            DateFormat andf = new SimpleDateFormat("yyyy");

            ascultaModificari = false;
            campZi.setText(zidf.format(data.getTime()));
            campLuna.setText(lunadf.format(data.getTime()));
            campAn.setText(andf.format(data.getTime()));
            ascultaModificari = true;
            panou.setBackground(table.getSelectionBackground());
            return panou;
        }

        @Override
        public Object getCellEditorValue() {
            // Pattern dd-M-yyyy accepts one- or two-digit months, and a default SimpleDateFormat
            // is lenient, so day 31 of month 2 rolls into month 3. A parse failure reports an
            // error, sets areEroare and keeps the previous date.
            DateFormat df = new SimpleDateFormat("dd-M-yyyy");
            try {
                data.setTime(df.parse(campZi.getText().trim() + "-"
                        + campLuna.getText().trim() + "-" + campAn.getText().trim()));
            } catch (ParseException ex) {
                Messages.showError(JDialogIncasariPaginare.this, "Nu ati introdus o data valida!", "Eroare data");
                areEroare = true;
                return data;
            }
            areEroare = false;
            return data;
        }

        /**
         * Normal mode only: each complete, parsable date goes into the calendar and to the
         * manager, which copies it to the group and renumbers receipts; partial input is ignored.
         */
        public void actualizeazaData() {
            if (!esteCuBon) {
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                try {
                    data.setTime(df.parse(campZi.getText().trim() + "-"
                            + campLuna.getText().trim() + "-" + campAn.getText().trim()));
                } catch (ParseException ex) {
                    return;
                }
                int row = tabel.getSelectedRow();
                if (row < 0) {
                    return;
                }
                incasareManager.onValoareModificata(panouIncasari.getRealRow(row), colDataIncasarii, data);
            }
        }
    }

    /**
     * Yes/no radio pair for Boolean cell values; the editor value is true when Da is selected.
     */
    public class TwoRadioButtonsCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {
        boolean selectat = false;
        JRadioButton butonDa;
        JRadioButton butonNu;
        ButtonGroup grupButoane;
        JPanel panou;

        public TwoRadioButtonsCell() {
            butonDa = new JRadioButton("Da", true);
            butonDa.setBorderPainted(false);
            butonNu = new JRadioButton("Nu", false);
            butonNu.setBorderPainted(false);
            grupButoane = new ButtonGroup();
            grupButoane.add(butonDa);
            grupButoane.add(butonNu);
            panou = new JPanel();
            panou.setLayout(new BoxLayout(panou, BoxLayout.X_AXIS));
            panou.add(butonDa);
            panou.add(butonNu);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            butonDa.setEnabled(tabel.isRowEditable(row));
            butonNu.setEnabled(tabel.isRowEditable(row));

            selectat = ((Boolean) value).booleanValue();
            grupButoane.setSelected(selectat ? butonDa.getModel() : butonNu.getModel(), true);
            if (isSelected) {
                butonDa.setForeground(table.getSelectionForeground());
                butonNu.setForeground(table.getSelectionForeground());
                butonDa.setBackground(table.getSelectionBackground());
                butonNu.setBackground(table.getSelectionBackground());
                panou.setBackground(table.getSelectionBackground());
            } else {
                butonDa.setForeground(table.getForeground());
                butonNu.setForeground(table.getForeground());
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = ((row % 2) == 0) ? (Color) UIManager.get("Table.evenRowColor")
                            : (Color) UIManager.get("Table.oddRowColor");
                    butonDa.setBackground(rc);
                    butonNu.setBackground(rc);
                    panou.setBackground(rc);
                } else {
                    butonDa.setBackground(table.getBackground());
                    butonNu.setBackground(table.getBackground());
                    panou.setBackground(table.getBackground());
                }
            }
            return panou;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            if (tabel.isRowEditable(row) == false) {
                fireEditingStopped();
                return null;
            }
            selectat = ((Boolean) value).booleanValue();
            if (isSelected) {
                butonDa.setForeground(table.getSelectionForeground());
                butonNu.setForeground(table.getSelectionForeground());
            }
            butonDa.setBackground(table.getSelectionBackground());
            butonNu.setBackground(table.getSelectionBackground());
            panou.setBackground(table.getSelectionBackground());
            return panou;
        }

        @Override
        public Object getCellEditorValue() {
            return new Boolean(butonDa.isSelected());
        }
    }

    /**
     * Fiscal-receipt payment choice between cash and card; the value is the string Numerar or
     * Card.
     */
    public class TipPlataIncasareButtonsCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {

        JRadioButton butonNumerar;
        JRadioButton butonCard;
        ButtonGroup grupButoane;
        JPanel panou;

        public TipPlataIncasareButtonsCell() {
            butonNumerar = new JRadioButton("Numerar", true);
            butonCard = new JRadioButton("Card", false);
            grupButoane = new ButtonGroup();
            grupButoane.add(butonNumerar);
            grupButoane.add(butonCard);
            panou = new JPanel();
            panou.setLayout(new BoxLayout(panou, BoxLayout.X_AXIS));
            panou.add(butonNumerar);
            panou.add(butonCard);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            butonNumerar.setEnabled(tabel.isRowEditable(row));
            butonCard.setEnabled(tabel.isRowEditable(row));

            // Any non-null value other than Numerar selects Card; null leaves the previous choice.
            if (value != null) {
                if (((String) value).compareTo("Numerar") == 0) {
                    butonNumerar.setSelected(true);
                } else {
                    butonCard.setSelected(true);
                }
            }
            if (isSelected) {
                butonNumerar.setForeground(table.getSelectionForeground());
                butonCard.setForeground(table.getSelectionForeground());
                butonNumerar.setBackground(table.getSelectionBackground());
                butonCard.setBackground(table.getSelectionBackground());
                panou.setBackground(table.getSelectionBackground());
            } else {
                butonNumerar.setForeground(table.getForeground());
                butonCard.setForeground(table.getForeground());
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = ((row % 2) == 0) ? (Color) UIManager.get("Table.evenRowColor")
                            : (Color) UIManager.get("Table.oddRowColor");
                    butonNumerar.setBackground(rc);
                    butonCard.setBackground(rc);
                    panou.setBackground(rc);
                } else {
                    butonNumerar.setBackground(table.getBackground());
                    butonCard.setBackground(table.getBackground());
                    panou.setBackground(table.getBackground());
                }
            }
            return panou;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            if (tabel.isRowEditable(row) == false) {
                fireEditingStopped();
                return null;
            }
            if (isSelected) {
                butonNumerar.setForeground(table.getSelectionForeground());
                butonCard.setForeground(table.getSelectionForeground());
            }
            butonNumerar.setBackground(table.getSelectionBackground());
            butonCard.setBackground(table.getSelectionBackground());
            panou.setBackground(table.getSelectionBackground());
            return panou;
        }

        /**
         * Returns the empty string only when neither button is selected.
         */
        @Override
        public Object getCellEditorValue() {
            if (butonNumerar.isSelected()) {
                return "Numerar";
            } else if (butonCard.isSelected()) {
                return "Card";
            }
            return "";
        }
    }

    /**
     * Combo editor for the payment type in normal mode; its choices are tipuriSerii as it stood
     * when this cell was built.
     */
    public class TipuriIncasariComboBoxCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {

        TipSerieIncasare tipCurent;
        int randCurent;
        int coloanaCurenta;
        JTable tabelCurent;
        JComboBox comboTip;
        boolean ascultaModificari;
        JPanel panou;

        public TipuriIncasariComboBoxCell() {
            ascultaModificari = true;
            comboTip = new JComboBox(tipuriSerii.toArray());
            comboTip.setPreferredSize(new java.awt.Dimension(100, 20));
            comboTip.setMaximumSize(new java.awt.Dimension(140, 20));
            // Any item change ends editing at once, so the table writes the choice through
            // setValueAt without a separate commit.
            comboTip.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    fireEditingStopped();
                }
            });

            // User choices are handled here; programmatic selection is muted through
            // ascultaModificari.
            comboTip.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (ascultaModificari) {
                        int row = tabel.getSelectedRow();
                        if (row < 0) {
                            return;
                        }
                        TipSerieIncasare tipIncasare = (TipSerieIncasare) comboTip.getSelectedItem();

                        // The generic receipt entry triggers series definition; the row then gets
                        // this combo's last entry and the manager is not called.
                        if (tipIncasare.getTipIncasare().equals(tipChitanta)) {
                            adaugaSerieChitanta(tipIncasare);
                            TipSerieIncasare item0 = (TipSerieIncasare) comboTip.getItemAt(comboTip.getItemCount() - 1);
                            comboTip.setSelectedItem(item0);
                            int realRow = panouIncasari.getRealRow(row);
                            modelIncasari.setValueAt(item0, realRow, colTipIncasare);
                            modelIncasari.fireTableRowsUpdated(realRow, realRow);
                            return;
                        } else {
                            // The first time an issued receipt is chosen the user is asked about
                            // the cash register; the flag is cleared before asking so the question
                            // appears once.
                            Config config = new Config();
                            boolean askRegistru = config.getValue("ask_registru_casa").equals("true");
                            if (askRegistru) {
                                if (!tipIncasare.getTipIncasare().equals(tipChitantaClient) && tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                                    config.setValue("ask_registru_casa", "false");
                                    if (Messages.askYesNo(JDialogIncasariPaginare.this,
                                            "<html>Doriti ca operatiunile efectuate cu numerar sa fie introduse "
                                            + "automat intr-un <b>Registru de casa </b> generat de program? "
                                            + "<br><br>Bifati <b>DA</b> pentru a activa Registrul de casa "
                                            + "si a adauga <b>soldul initial</b>.</html>\n"
                                            + "<html>Ulterior veti putea modifica starea Registrului de "
                                            + "casa accesand in meniu <b>Configurari generale</b></html>",
                                            "Atentie") == 0) {
                                        config.setValue("enable_registru_casa", "true");
                                        new JDialogOperatiuniCasa(Common.getMainFrame(), true).setVisible(true);
                                    } else {
                                        config.setValue("enable_registru_casa", "false");
                                    }
                                }
                            }
                        }
                        // The manager validates the type and spreads it to the row's group.
                        incasareManager.onValoareModificata(panouIncasari.getRealRow(row), colTipIncasare, comboTip.getSelectedItem());
                    }
                }
            });
            panou = new JPanel();
            panou.setLayout(new BoxLayout(panou, BoxLayout.X_AXIS));
            panou.add(Box.createRigidArea(new Dimension(2, 0)));
            panou.add(comboTip);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            randCurent = row;
            coloanaCurenta = column;
            tabelCurent = table;
            comboTip.setEnabled(tabel.isRowEditable(row));
            ascultaModificari = false;
            comboTip.getModel().setSelectedItem(value);
            ascultaModificari = true;
            if (isSelected) {
                panou.setBackground(table.getSelectionBackground());
            } else {
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = ((row % 2) == 0) ? (Color) UIManager.get("Table.evenRowColor")
                            : (Color) UIManager.get("Table.oddRowColor");
                    panou.setBackground(rc);
                } else {
                    panou.setBackground(table.getBackground());
                }
            }
            return panou;
        }

        /**
         * The selection is set before the editability check, with the listener muted, so it
         * triggers no change.
         */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            ascultaModificari = false;
            comboTip.getModel().setSelectedItem(value);
            ascultaModificari = true;
            if (tabel.isRowEditable(row) == false) {
                fireEditingStopped();
                return null;
            }
            panou.setBackground(table.getSelectionBackground());
            return panou;
        }

        @Override
        public Object getCellEditorValue() {
            return comboTip.getSelectedItem();
        }

        public void setCellEditorValue(Object value) {
            comboTip.getModel().setSelectedItem(value);
        }
    }

    /**
     * Builds two extra WHERE fragments from the filter fields, one for invoices under alias f and
     * one for the transactions subquery, reloads the model and shows or hides the result panels.
     */
    public void aplicaFiltre() {

        // A pending edit is committed first so it is not lost in the reload.
        if (tabel.getCellEditor() != null) {
            tabel.getCellEditor().stopCellEditing();
        }
        String denumire = campClient.getText().trim();
        String cif = campCif.getText().trim();
        String codClient = campCodClient.getText().trim();
        Date dateStart = null;
        Date dateEnd = null;

        // If either date cannot be read, both date filters are dropped.
        try {
            dateStart = dataDe.getDate();
            dateEnd = dataPana.getDate();
        } catch (Exception e) {
            dateStart = null;
            dateEnd = null;
        }
        // Toate or any other non-Serie item means no series filter; currency below works the same
        // way.
        Serie serie = comboSerie.getSelectedItem() instanceof Serie
                ? (Serie) comboSerie.getSelectedItem() : null;
        String numar = campNumar.getText().trim();
        Moneda moneda = comboMoneda.getSelectedItem() instanceof Moneda
                ? (Moneda) comboMoneda.getSelectedItem() : null;
        // Text filters use LIKE with % on both sides, so typing pop matches any name containing
        // pop. Values go through Common.quoteSql; dates are formatted with formatDataBd and
        // compared against date(f.data_emiterii); series and currency match exactly.
        String whc = "";
        if (!denumire.equals("")) {
            whc += " and f.client_denumire like "
                    + Common.quoteSql("%" + denumire + "%");
        }
        if (!cif.equals("")) {
            whc += " and f.client_cif like "
                    + Common.quoteSql("%" + cif + "%");
        }
        if (!codClient.equals("")) {
            whc += " and f.cod_client like "
                    + Common.quoteSql("%" + codClient + "%");
        }
        if (dateStart != null) {
            whc += " and date(f.data_emiterii) >= "
                    + Common.quoteSql(formatDataBd.format(dateStart));
        }
        if (dateEnd != null) {
            whc += " and date(f.data_emiterii) <= "
                    + Common.quoteSql(formatDataBd.format(dateEnd));
        }
        if (serie != null) {
            whc += " and f.serie =" + Common.quoteSql(serie.getSerie());
        }
        if (!numar.equals("")) {
            whc += " and f.numar like" + Common.quoteSql("%" + numar + "%");
        }
        if (moneda != null) {
            whc += " and f.moneda =" + Common.quoteSql(moneda.getSimbol());
        }

        modelIncasari.setWhereClause(whc);

        // The transactions fragment filters tranzactii by its own data, serie and nr_doc columns
        // with the same date, series and number values.
        String trWhc = "";
        if (dateStart != null) {
            trWhc += " and date(data) >= "
                    + Common.quoteSql(formatDataBd.format(dateStart));
        }
        if (dateEnd != null) {
            trWhc += " and date(data) <= "
                    + Common.quoteSql(formatDataBd.format(dateEnd));
        }
        if (serie != null) {
            trWhc += " and serie =" + Common.quoteSql(serie.getSerie());
        }
        if (!numar.equals("")) {
            trWhc += " and nr_doc like" + Common.quoteSql("%" + numar + "%");
        }

        modelIncasari.setTranzactiiWhereClause(trWhc);

        // Wait cursor during the reload, always restored in finally; a failure is printed and
        // leaves whatever the model holds.
        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            modelIncasari.refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setCursor(null);
        }
        // The rate panel appears only for a non-RON currency with at least one row; the rate field
        // is refreshed for that currency.
        if (moneda != null && moneda.getSimbol().equals("RON")) {
            panouCurs.setVisible(false);
        } else {
            campCurs.setText(Common.getExchangeRate(moneda.getSimbol()));
            if (modelIncasari.getRowCount() > 0) {
                panouCurs.setVisible(true);
            }
        }
        // The view returns to the first page after each load.
        panouIncasari.resetToFirstPage();
        setAreRezultate(modelIncasari.getRowCount() > 0);
    }

    /**
     * Daca firma aplica TVA la incasare si unele facturi selectate au data
     * emiterii cel putin egala cu data incasarii, cere confirmarea
     * utilizatorului, deoarece TVA-ul colectat s-ar putea sa nu mai corespunda.
     *
     * @return true daca se poate continua incasarea
     */
    public boolean confirmaTvaLaIncasare() {
        // Collects the ticked invoices whose issue date is not before their collection date, as a
        // space-separated list of series plus number.
        String serii_si_numere = "";
        boolean bSerii = false;
        for (int row = 0; row < modelIncasari.getRowCount(); row++) {
            if (modelIncasari.isRowEditable(row)) {
                String numar_factura = "";
                String serie_factura = "";
                Date data_factura = null;
                Date data_incasare = null;
                // Series, number and issue date are read from the database, not from the table
                // row.
                try {
                    ResultSet rs = DBAccess.queryRows(
                            "select numar,serie,data_emiterii from facturi where factura_id="
                            + modelIncasari.getId(row));
                    if (rs.next()) {
                        numar_factura = rs.getString("numar");
                        serie_factura = rs.getString("serie");
                        try {
                            data_factura = formatDataBd.parse(rs.getString("data_emiterii"));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    rs.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                // A row without a calendar is compared against the current time.
                GregorianCalendar gc = modelIncasari.getValueAt(row, colDataIncasarii)
                        instanceof GregorianCalendar
                        ? (GregorianCalendar) modelIncasari.getValueAt(row, colDataIncasarii)
                        : new GregorianCalendar();
                data_incasare = gc.getTime();
                // Equal instants count too; for example invoice FA 12 issued after the collection
                // date adds FA12 with a trailing comma to the list.
                if (data_factura.compareTo(data_incasare) >= 0) {
                    serii_si_numere += " " + serie_factura + numar_factura + ",";
                    bSerii = true;
                }
            }
        }
        // Company settings for the current configuration decide whether the question is asked at
        // all; without tva_la_incasare set to y the method returns true.
        Map<String, String> dateFirma = Common.getDateFirma(Common.getLastConfiguratieId());
        if (bSerii && dateFirma.get("tva_la_incasare").equals("y")) {
            // The trailing comma becomes a full stop: FA12, FA13, turns into FA12, FA13. before
            // the text replaces the marker.
            serii_si_numere = serii_si_numere.substring(0, serii_si_numere.length() - 1) + '.';
            if (Messages.askYesNo(this,
                    new JLabel(mesajTvaColectat.replaceFirst("<SMARTTAG>", serii_si_numere)),
                    "Atentie!") == 0) {
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public void incaseaza() {
        // Cleared first so only an error raised by the stopCellEditing call below stops the run.
        areEroare = false;
        if (tabel.getCellEditor() != null) {
            tabel.getCellEditor().stopCellEditing();
        }
        if (areEroare) {
            return;
        }
        if (!confirmaTvaLaIncasare()) {
            return;
        }

        // Fresh static maps for this run; salveazaIncasare and marcheazaFactura read them.
        facturiPerIncasare = new HashMap<IncasarePlata, ArrayList<Integer>>();
        // Payment method per collection in fiscal-receipt mode, later passed to salveazaIncasare
        // and to the fiscal receipt record.
        HashMap<IncasarePlata, String> listBonuriTipPlata = new HashMap<IncasarePlata, String>();
        // incasari ce se vor face pe aceeasi chitanta
        incasariGrupate = new HashMap<String, ArrayList<IncasarePlata>>();
        // Invoice-storno groups to merge, keyed like incasariGrupate plus the group's hashCode.
        HashMap<String, ArrayList<IncasarePlata>> incasariGroups = new HashMap<String, ArrayList<IncasarePlata>>();

        incasateFacturiIds = new Vector<Integer>();
        // Ends up holding the remaining amount of the last ticked row; it is handed to ECRFactory.
        BigDecimal valoareCard = BigDecimal.ZERO;
        for (int row = 0; row < modelIncasari.getRowCount(); row++) {
            if (modelIncasari.isRowEditable(row)) {
                BigDecimal curs_factura = BigDecimal.ONE;
                String moneda = "";
                String codLimba = "";
                String cif = "";
                String denumire_client = "";
                String adresa_client = "";
                String localitate_client = "";
                String judet_client = "";
                int factura_id = modelIncasari.getId(row);
                int flag_id = Common.getLastFlagId();
                int config_id = Common.getLastConfiguratieId();
                // The first IBAN from Common.getIbans is used for every collection.
                int iban_id = Common.getIbans()[0];
                String numar_factura = "";
                String serie_factura = "";
                Date data_emiterii_factura = null;
                int precizie = 2;
                String reg_com = "";
                String client_email = "";
                String client_pers_contact = "";
                String client_telefon = "";

                BigDecimal deIncasat = BigDecimal.ZERO;
                try {
                    ResultSet rs = DBAccess.queryRows(
                            "SELECT curs_schimb, moneda, cod_limba, client_cif, client_denumire, client_adresa,"
                            + " client_localitate, client_judet, client_precizie, numar, serie, data_emiterii, "
                            + "client_reg_com, client_pers_contact, client_telefon, client_email FROM "
                            + "facturi WHERE factura_id= " + factura_id);
                    if (rs.next()) {
                        try {
                            // The invoice's stored rate; RON invoices use 1 whatever is stored.
                            curs_factura = BigDecimal.valueOf(rs.getDouble("curs_schimb"));
                        } catch (Exception e) {
                            curs_factura = BigDecimal.ONE;
                        }
                        moneda = rs.getString("moneda");
                        if (moneda.equals("RON")) {
                            curs_factura = BigDecimal.ONE;
                        }
                        codLimba = rs.getString("cod_limba");
                        cif = rs.getString("client_cif");
                        denumire_client = rs.getString("client_denumire");
                        adresa_client = rs.getString("client_adresa");
                        localitate_client = rs.getString("client_localitate");
                        judet_client = rs.getString("client_judet");
                        numar_factura = rs.getString("numar");
                        serie_factura = rs.getString("serie");
                        precizie = rs.getInt("client_precizie");
                        // Precision below 2 is raised to 2: 0 becomes 2 while 3 stays 3.
                        precizie = precizie < 2 ? 2 : precizie;
                        reg_com = rs.getString("client_reg_com");

                        client_email = rs.getString("client_email");
                        client_pers_contact = rs.getString("client_pers_contact");
                        client_telefon = rs.getString("client_telefon");
                        try {
                            data_emiterii_factura = formatDataBd.parse(rs.getString("data_emiterii"));
                        } catch (Exception e) {
                        }
                    }
                    rs.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                Object obj = modelIncasari.getValueAt(row, colTipIncasare);

                TipSerieIncasare inc = null;
                if (obj instanceof TipSerieIncasare) {
                    inc = (TipSerieIncasare) obj;
                }

                // A row without a TipSerieIncasare gets an empty type; fiscal-receipt mode always
                // uses Bon.
                String tipIncasare = (inc != null) ? inc.getTipIncasare() : "";
                if (esteCuBon) {
                    tipIncasare = "Bon";
                }

                if (tipIncasare == null) {
                    Messages.showError(this,
                            "Introduceti tipul de incasare aferent facturii selectate.",
                            "Atentie!");
                    return;
                }

                // Series id and name come from the chosen receipt series; they are -1 and empty
                // when the type has none.
                int serieId = (inc != null && inc.getSerieIncasare() != null)
                        ? inc.getSerieIncasare().getSerieId() : -1;
                String serie = (inc != null && inc.getSerieIncasare() != null)
                        ? inc.getSerieIncasare().getSerie() : "";
                GregorianCalendar gc = new GregorianCalendar();
                obj = modelIncasari.getValueAt(row, colDataIncasarii);
                if (obj instanceof GregorianCalendar) {
                    gc = (GregorianCalendar) obj;
                }
                // Formatted and parsed again, so the Date compared next has only the precision of
                // formatDataBd's pattern.
                String dataIncasare = formatDataBd.format(gc.getTime());
                String numar = modelIncasari.getValueAt(row, colNrIncasare).toString();
                Date data;
                try {
                    data = formatDataBd.parse(dataIncasare);
                } catch (ParseException ex) {
                    data = null;
                }
                // A date before the series' latest receipt date asks for confirmation; declining
                // ends the run before anything is saved, since saving starts only after this loop.
                Date maxData = IncasarePlata.getMaxDataIncasare(serie);
                if (data != null && data.compareTo(maxData) < 0) {
                    if (Messages.askYesNo(this,
                            "Incercati sa emiteti o chitanta cu o data " + "anterioara datei cu care a fost emisa ultima chitanta din seria " + serie + ".\n"
                            + "Doriti totusi sa continuati?", "Atentie") != 0) {
                        return;
                    }

                }
                // A chosen series means an issued receipt: the typed number is discarded because
                // the series will assign one; without a series the id becomes -1.
                char emite_chitanta = 'n';
                if (!serie.isEmpty()) {
                    emite_chitanta = 'y';
                    numar = "";
                } else {
                    serieId = -1;
                }

                // The client receipt is also flagged as a receipt but keeps its typed number.
                if (tipIncasare.equals(tipChitantaClient)) {
                    emite_chitanta = 'y';
                }
                char anulata = 'n';
                BigDecimal cursChitanta = BigDecimal.ONE;
                // RON uses rate 1. Other currencies use the invoice rate when the box is ticked,
                // else the typed rate; an invalid typed rate ends the run with a message.
                if (!"RON".equals(moneda)) {
                    try {
                        cursChitanta = checkCurs.isSelected()
                                ? curs_factura : new BigDecimal(campCurs.getText());
                    } catch (NumberFormatException ex) {
                        Messages.showError(this, "Nu ati introdus un curs valid!", "Eroare curs");
                        return;
                    }
                }

                BigDecimal valoare = BigDecimal.ZERO;
                obj = modelIncasari.getValueAt(row, colIncaseaza);
                if (obj instanceof IncaseazaCellValue) {
                    valoare = ((IncaseazaCellValue) obj).getValue();
                }
                // Amount in the company currency: amount times rate, rounded HALF_UP to precision;
                // 33.33 at rate 4.97 gives 165.6501, stored as 165.65.
                BigDecimal v_valoare = valoare.multiply(cursChitanta);
                v_valoare = v_valoare.setScale(precizie, RoundingMode.HALF_UP);

                deIncasat = BigDecimal.ZERO;
                obj = modelIncasari.getValueAt(row, colDeIncasat);
                if (obj instanceof BigDecimal) {
                    deIncasat = (BigDecimal) obj;
                }
                Client client = new Client(denumire_client, adresa_client, localitate_client,
                        judet_client, cif, precizie, reg_com);
                String text = "";
                String text_tr = "";
                BigDecimal valoarePeFactura = new BigDecimal(modelIncasari.getValueAt(row, colValoare).toString());
                String serie_numar_factura = "";
                // Full wording only when the amount equals both the remaining and the invoice
                // total; an earlier partial payment or a lower amount gives the partial wording.
                // Non-RO invoices get a translated prefix in text_tr and series, number and date
                // in serie_numar_factura.
                if (valoare.compareTo(deIncasat) == 0
                        && valoarePeFactura.compareTo(valoare) == 0) {
                    if (!codLimba.equals("RO")) {
                        text_tr = "contravaloarea facturii nr ";
                        text_tr = Common.translate(text_tr, codLimba);
                        text = "contravaloarea facturii nr";
                        serie_numar_factura = serie_factura + " " + numar_factura + " "
                                + formatDataAfisare.format(data_emiterii_factura);
                    } else {
                        text = "contravaloarea facturii seria "
                                + serie_factura + " " + "numarul " + numar_factura + " din data de "
                                + formatDataAfisare.format(data_emiterii_factura);
                    }
                } else {
                    if (!codLimba.equals("RO")) {
                        text_tr = "contravaloarea partiala a facturii nr ";
                        text_tr = Common.translate(text_tr, codLimba);
                        text = "contravaloarea partiala a facturii nr";
                        serie_numar_factura = serie_factura + " " + numar_factura + " " + formatDataAfisare.format(data_emiterii_factura);
                    } else {
                        text = "contravaloarea partiala a facturii seria "
                                + serie_factura + " " + "numarul " + numar_factura + " din data de "
                                + formatDataAfisare.format(data_emiterii_factura);
                        serie_numar_factura = serie_factura + " " + numar_factura + " ";
                    }
                }

                IncasarePlata incasare = new IncasarePlata(
                        serieId, dataIncasare, serie, numar, moneda, codLimba,
                        emite_chitanta, anulata, valoare.doubleValue(),
                        v_valoare.doubleValue(), cursChitanta.doubleValue(), config_id, flag_id,
                        iban_id, client, text, text_tr, serie_numar_factura, 1, tipIncasare, "",
                        client_email, client_pers_contact, client_telefon, IncasarePlata.TIP_INCASARE);

                // Each collection starts with exactly one invoice id; merging below moves extra
                // invoices into IncasarePerFactura lists.
                ArrayList<Integer> idList = new ArrayList<Integer>();
                idList.add(new Integer(factura_id));
                facturiPerIncasare.put(incasare, idList);

                if (esteCuBon) {
                    listBonuriTipPlata.put(incasare, modelIncasari.getValueAt(row, colTipIncasare).toString());
                }
                // Compared with compareTo, which ignores scale, so 12.5 and 12.50 count as equal;
                // a full payment later makes marcheazaFactura set 'y'.
                if (BigDecimal.valueOf(incasare.getValoare()).compareTo(deIncasat) == 0) {
                    incasateFacturiIds.add(new Integer(factura_id));
                }

                // Rows of a storno group go into incasariGroups; other issued receipts go into
                // incasariGrupate.
                Integer idFactura = (Integer) modelIncasari.getValueAt(row, colOrdine);
                IncasareManager.GroupInvoices grup = incasareManager.getGroup(idFactura);
                if (grup != null) {
                    HashSet<Integer> idxs = grup.getStornoIdxs();
                    // getStornoIdxs returns the group's live set; the normal row is added only for
                    // the membership test and removed right after, otherwise the group would later
                    // treat it as a storno.
                    idxs.add(grup.getFacturaIdx());
                    if (idxs.contains(row)) {
                        // se grupeaza incasarile dupa acelasi client, limba, data si serie chitanta
                        String key = cif + codLimba + dataIncasare + serie + grup.hashCode();
                        // The group's hashCode keeps two groups of the same client, language, date
                        // and series in separate lists.
                        ArrayList<IncasarePlata> group = incasariGroups.get(key);
                        if (group == null) {
                            group = new ArrayList<IncasarePlata>();
                            incasariGroups.put(key, group);
                        }
                        group.add(incasare);
                    }
                    idxs.remove(grup.getFacturaIdx());
                } else {
                    String key = cif + codLimba + dataIncasare + serie;

                    // se grupeaza doar chitantele emise, fara cele de la client
                    if (incasare.getChitanta() == 'y' && !incasare.getTipIncasare().equals(tipChitantaClient)) {
                        ArrayList<IncasarePlata> group = incasariGrupate.containsKey(key)
                                ? incasariGrupate.get(key) : new ArrayList<IncasarePlata>();
                        group.add(incasare);
                        if (!incasariGrupate.containsKey(key)) {
                            incasariGrupate.put(key, group);
                        }
                    }
                }
                valoareCard = deIncasat;
            }
        }
        incasariCumulate = new HashMap<IncasarePlata, ArrayList<IncasarePerFactura>>();
        // o factura impreuna cu stornourile ei se incaseaza pe o singura chitanta
        for (ArrayList<IncasarePlata> group : incasariGroups.values()) {
            // Merging happens only for lists with more than one entry, when Versiuni.isBlocked
            // reports true for that facility, and never in fiscal-receipt mode. The first
            // collection absorbs the others.
            if (group.size() > 1 && Versiuni.isBlocked(Facilitate.INCASAREA_MAI_MULTOR_FACTURI_PE_O_SINGURA_CHITANTA)
                    && !esteCuBon) {

                // All merged groups are kept in the single map created before this loop.
                ArrayList<IncasarePerFactura> lista = new ArrayList<IncasarePerFactura>();
                IncasarePlata chitCumul = group.get(0);

                // Its own invoice and amount are recorded before the amount is overwritten by the
                // running sum. Example: normal 1000 and storno -200 give one receipt of 800 whose
                // list holds 1000 and -200.
                lista.add(new IncasarePerFactura(facturiPerIncasare.get(chitCumul).get(0).intValue(), chitCumul.getValoare()));
                for (int i = 1; i < group.size(); i++) {
                    IncasarePlata urmatoare = group.get(i);

                    // Both the amount and the company-currency amount are summed through
                    // BigDecimal and stored back as doubles.
                    chitCumul.setValoare(BigDecimal.valueOf(chitCumul.getValoare()).add(BigDecimal.valueOf(urmatoare.getValoare())).doubleValue());
                    chitCumul.setV_valoare_incasata(BigDecimal.valueOf(chitCumul.getV_valoare_incasata()).
                            add(BigDecimal.valueOf(urmatoare.getV_valoare_incasata())).doubleValue());

                    // Each absorbed text is appended on a new line with the exact phrase
                    // contravaloarea facturii nr and its trailing space removed.
                    chitCumul.setText(chitCumul.getText() + "\n" + urmatoare.getText().
                            replaceAll("contravaloarea facturii nr ", ""));

                    Integer facturaId = facturiPerIncasare.get(urmatoare).get(0);
                    // se sterge din map incasarea care a fost incorporata deja
                    facturiPerIncasare.remove(urmatoare);
                    IncasarePerFactura inc = new IncasarePerFactura();
                    inc.setFacturaId(facturaId);
                    inc.setValoareIncasata(urmatoare.getValoare());
                    lista.add(inc);
                }
                // Only the absorbing collection stays in facturiPerIncasare; salveazaIncasare
                // finds its invoice list in this map.
                incasariCumulate.put(chitCumul, lista);
            }
        }

        boolean allInOne = false;

        // Lists of issued receipts for the same client, language, series and date; the user
        // decides per list whether to merge, and merging works as for storno groups above.
        for (ArrayList<IncasarePlata> group : incasariGrupate.values()) {
            if (group.size() > 1 && Versiuni.isBlocked(Facilitate.INCASAREA_MAI_MULTOR_FACTURI_PE_O_SINGURA_CHITANTA)
                    && !esteCuBon) {
                allInOne = false;
                // utilizatorul alege daca incasarile se fac pe o singura chitanta
                if (Messages.askYesNo(this,
                        "Exista incasari totale cu emitere de chitanta pentru acelasi client ("
                        + group.get(0).getClient().getDenumire()
                        + "), in aceeasi limba, aceeasi serie si pe aceeasi data."
                        + "\nDoriti ca pentru aceste incasari sa fie emisa o singura chitanta?", "Incasari pe aceeasi chitanta") == 0) {
                    allInOne = true;
                }
                if (allInOne && group.size() > 1) {
                    // se va emite doar o singura chitanta cumulata.
                    ArrayList<IncasarePerFactura> lista = new ArrayList<IncasarePerFactura>();

                    IncasarePlata chitCumul = group.get(0);

                    lista.add(new IncasarePerFactura(facturiPerIncasare.get(chitCumul).get(0).intValue(), chitCumul.getValoare()));
                    for (int i = 1; i < group.size(); i++) {
                        IncasarePlata urmatoare = group.get(i);

                        chitCumul.setValoare(
                                BigDecimal.valueOf(chitCumul.getValoare()).add(
                                BigDecimal.valueOf(urmatoare.getValoare())).doubleValue());
                        chitCumul.setV_valoare_incasata(
                                BigDecimal.valueOf(chitCumul.getV_valoare_incasata()).
                                add(BigDecimal.valueOf(urmatoare.getV_valoare_incasata())).doubleValue());

                        chitCumul.setText(chitCumul.getText() + "\n"
                                + urmatoare.getText().replaceAll("contravaloarea facturii nr ", ""));

                        Integer facturaId = facturiPerIncasare.get(urmatoare).get(0);
                        // se sterge din map incasarea care a fost incorporata deja
                        facturiPerIncasare.remove(urmatoare);
                        IncasarePerFactura inc = new IncasarePerFactura();
                        inc.setFacturaId(facturaId);
                        inc.setValoareIncasata(urmatoare.getValoare());
                        lista.add(inc);
                    }
                    incasariCumulate.put(chitCumul, lista);

                }
            }
        }

        // incasarile se proceseaza in ordinea datei
        ListChitanteComparator comparator = new ListChitanteComparator();
        // Ordered by collection date; the comparator never returns 0, so same-date collections are
        // all kept, and the map is only iterated, never searched by key.
        TreeMap<IncasarePlata, ArrayList<Integer>> treeMap = new TreeMap<IncasarePlata, ArrayList<Integer>>(comparator);
        treeMap.putAll(facturiPerIncasare);

        Iterator<Map.Entry<IncasarePlata, ArrayList<Integer>>> it = treeMap.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<IncasarePlata, ArrayList<Integer>> entry = it.next();
            IncasarePlata chitanta = entry.getKey();
            ArrayList<Integer> facturiIds = entry.getValue();

            /* avertizeaza utilizatorul ca emiterea de chitante catre
             * persoane fizice este in general interzisa
             */
            if (chitanta.getChitanta() == 'y' && chitanta.getClient() != null && chitanta.getClient().getCif() != null) {
                // A CIF of - or of 13 characters is treated as a private person; declining skips
                // only this collection.
                if ((chitanta.getClient().getCif().equals("-")
                        || chitanta.getClient().getCif().length() == 13)
                        && Messages.askYesNo(this,
                        "Emiterea de chitante catre persoane fizice (" + chitanta.getClient().getDenumire() + ") este interzisa "
                        + "\n(cu exceptia anumitor profesii/domenii de activitate)"
                        + "\nsi trebuie in schimb sa utilizati o casa de marcat! "
                        + "\nDoriti totusi sa continuati?", "Atentie") != 0) {
                    continue;
                }
            }
            // RON receipts beyond 5000 in either direction ask for confirmation; declining skips
            // this collection.
            if (chitanta.getChitanta() == 'y' && (new BigDecimal(chitanta.getValoare()).
                    compareTo(new BigDecimal(5000)) > 0
                    || new BigDecimal(chitanta.getValoare()).compareTo(new BigDecimal(-5000)) < 0)
                    && "RON".equals(chitanta.getMoneda())) {
                if (Messages.askYesNo(this,
                        "Valoarea unei chitante nu ar trebui sa depaseasca 5000 RON.\n Doriti sa continuati?", "Atentie") != 0) {
                    continue;
                }
            }

            String tipIncasare = chitanta.getTipIncasare();

            // Issued receipts from a series are numbered from the series counter and handed to the
            // report preview; this branch does not call salveazaIncasare.
            if (chitanta.getChitanta() != 'n' && !tipIncasare.equals(tipChitantaClient)) {
                chitanta.setNumar(Common.getNrFactura(chitanta.getSerie_id()));
                ReportGenerator raport = new ReportGenerator(chitanta);
                raport.showIncasarePreview();
            } else {
                // Other collections lose their series and are saved inside a client transaction.
                chitanta.setSerie("");
                try {
                    DBAccess.beginClientTransaction();

                    String tipPlata = "";
                    if (esteCuBon) {
                        tipPlata = listBonuriTipPlata.get(chitanta);
                    }
                    // Card payments save no cash operation: only tipPlata Card makes the flag
                    // false, while Numerar and the empty normal-mode value keep it true.
                    salveazaIncasare(chitanta, tipPlata.compareTo("Card") != 0);

                    // Userul este notificat despre incasarea cu succes
                    if (chitanta.getChitanta() == 'n' && !esteCuBon) {
                        // Success messages only for non-receipt types in normal mode and for the
                        // client receipt.
                        Messages.showSuccess(this,
                                "Incasarea prin " + chitanta.getTipIncasare()
                                + " s-a realizat cu succes!",
                                "Atentie!");
                    } else if (tipIncasare.equals(tipChitantaClient)) {
                        Messages.showSuccess(this,
                                "Plata prin " + chitanta.getTipIncasare()
                                + " s-a realizat cu succes!",
                                "Atentie!");
                    }
                    if (esteCuBon) {
                        Integer facturaId = facturiPerIncasare.get(chitanta).get(0);

                        int lastConfig = 1;
                        // CIF with spaces removed; a lone - becomes empty for the fiscal receipt.
                        String clientCif = chitanta.getClient().getCif().replaceAll(" ", "");
                        if (clientCif.equals("-")) {
                            clientCif = "";
                        }
                        // The fiscal receipt record refers to the collection id read after
                        // salveazaIncasare has saved it.
                        BonECR bon = new BonECR(0, 0, chitanta.getIncasare_id(), lastConfig, new Date(), 'n',
                                tipPlata, clientCif);
                        BonECR.insert(bon);
                        if (Common.getFacturaGestiuneType(facturaId) == 2) {
                            Messages.showWarning(this, "Emiterea de bonuri fiscale din depozite este posibila doar pentru persoane juridice.", "Atentie");
                        }
                        // Every article of the invoice is linked to the new fiscal receipt.
                        DBAccess.fetchUidWithParams(
                                "update facturi_articole set bon_id = ? where factura_id =?",
                                new Object[]{Integer.valueOf(bon.getBon_id()), facturaId});
                        try {
                            // Failed totals with any answer other than Continuare roll back and
                            // move on to the next collection.
                            AbstractECR aecr = ECRFactory.createForBon(bon, null, valoareCard);
                            if (!aecr.validateTotals() && Messages.showOptions(this, mesajPreturiTva, "Atentie", new Object[]{"Continuare", "Revenire"}, "Revenire")
                                    != 0) {
                                DBAccess.rollbackClientTransaction();
                                continue;
                            }
                            aecr.write();
                            // If the user says the receipt did not print, the transaction is
                            // rolled back, the print file removed, and the rest of the run
                            // abandoned.
                            if (Messages.askYesNo(this,
                                    "A fost bonul tiparit cu succes?", "Atentie") != 0) {
                                DBAccess.rollbackClientTransaction();
                                if (aecr.getToPrint() != null && aecr.getToPrint().exists()) {
                                    aecr.getToPrint().delete();
                                }
                                return;
                            }

                        } catch (IOException ex) {
                            ex.printStackTrace();
                            DBAccess.rollbackClientTransaction();
                        } catch (RuntimeException e) {
                            Messages.showError(this, e.getMessage(), "Eroare");
                            DBAccess.rollbackClientTransaction();

                        }
                    }
                    // Reached after the fiscal steps unless one of them returned or continued.
                    DBAccess.commitClientTransaction();

                } catch (SQLException ex) {
                    ex.printStackTrace();
                    DBAccess.rollbackClientTransaction();
                } catch (OperatiuneException e) {
                    DBAccess.rollbackClientTransaction();
                    e.printStackTrace();
                    Messages.showError(this, e.getMessage(), "Eroare");
                } catch (TipPlataIncasareException e) {
                    e.printStackTrace();
                    DBAccess.rollbackClientTransaction();
                    Messages.showError(this, e.getMessage(), "Eroare");
                }
            }

        }
        // Maps reset once every collection has been handled.
        facturiPerIncasare = new HashMap<IncasarePlata, ArrayList<Integer>>();
        incasariGrupate = new HashMap<String, ArrayList<IncasarePlata>>();

        // The default type is recomputed with the constructor's logic, so rows loaded next start
        // from the type just used.
        String lastUsedIncasare = Client.findTipIncasare("", "", " tip_incasare!= 'Bon' ", 'i');
        if (lastUsedIncasare.isEmpty()) {
            tipImplicit = new TipSerieIncasare("Ordin plata", null);
        } else {
            tipImplicit = new TipSerieIncasare(lastUsedIncasare, null);
        }
        if (tipImplicit.getTipIncasare().equalsIgnoreCase("Chitanta")) {
            String lastSerie = Client.findSerieChitanta("");
            Serie serieChitanta = Serie.findBySerieAndTip(lastSerie, "c");
            if (serieChitanta != null) {
                tipImplicit = new TipSerieIncasare("Chitanta", serieChitanta);
                for (int i = 0; i < comboTip.getItemCount(); i++) {
                    if (comboTip.getItemAt(i).toString().contains(tipImplicit.getTipIncasare())
                            && comboTip.getItemAt(i).toString().contains(tipImplicit.getSerieIncasare().getSerie())) {
                        comboTip.setSelectedIndex(i);
                        break;
                    }
                }
            }
        } else {
            comboTip.getModel().setSelectedItem(tipImplicit.getTipIncasare());
        }

        // Groups are cleared before the reload, as row indexes change.
        incasareManager.goleste();
        modelIncasari.refreshData();
        panouIncasari.resetToFirstPage();
        setAreRezultate(modelIncasari.getRowCount() > 0);

    }

    /**
     * Ordoneaza incasarile dupa data; cele cu aceeasi data nu sunt considerate
     * egale, ca sa fie pastrate toate in TreeMap.
     */
    class ListChitanteComparator implements Comparator {

        /**
         * Collection dates are strings produced by formatDataBd and are compared as text; equality
         * yields 1 so no two collections look equal.
         */
        public int comparaDupaData(IncasarePlata o1, IncasarePlata o2) {
            int cmpDate = o1.getData_incasare().compareTo(o2.getData_incasare());
            if (cmpDate == 0) {
                return 1;
            }
            return cmpDate;
        }

        @Override
        public int compare(Object first, Object second) {
            return comparaDupaData((IncasarePlata) first, (IncasarePlata) second);
        }
    }

    /**
     * Saves one collection with its cash operation, journal entry and invoice links inside the
     * caller's transaction. SQL errors are rethrown so the caller can roll back, while date parse
     * errors are only printed.
     */
    public static void salveazaIncasare(IncasarePlata plata, boolean saveOperatiune) throws SQLException, OperatiuneException {
        try {
            Operatiune newop = null;
            // An already saved receipt or fiscal receipt updates its existing cash operation found
            // by fk_id; a new one builds an incasare operation of kind Bon fiscal or Chitanta.
            if (plata.getIncasare_id() > 0 && (plata.getChitanta() == 'y' || esteCuBon)) {
                ArrayList<Operatiune> opl = Operatiune.findOperatiuni("select * from operatiuni_casa where fk_id=? and nume_operatiune like 'chitanta%'", new Object[]{Integer.valueOf(plata.getIncasare_id())});
                if (opl.size() > 0) {
                    IncasarePlata ch = plata;
                    Operatiune op = opl.get(0);
                    op.setCurs(BigDecimal.valueOf(ch.getCurs()));
                    op.setData(Common.isoDateFormat.parse(ch.getData_incasare()));
                    op.setDescriere("");
                    op.setFkId(ch.getIncasare_id());
                    op.setMoneda(ch.getMoneda());
                    op.setNumar_document(ch.getSerie() + ch.getNumar());
                    op.setValoare(BigDecimal.valueOf(ch.getValoare()));
                    op.setV_valoare(BigDecimal.valueOf(ch.getV_valoare_incasata()));
                    Operatiune.update(op);
                }
            } else if (plata.getChitanta() == 'y' || esteCuBon) {
                newop = new Operatiune(0, 0, "", "", "", "incasare",
                        esteCuBon ? "Bon fiscal" : "Chitanta",
                        plata.getSerie() + plata.getNumar(),
                        "", plata.getMoneda(), BigDecimal.valueOf(plata.getValoare()),
                        BigDecimal.valueOf(plata.getV_valoare_incasata()),
                        BigDecimal.valueOf(plata.getCurs()), Common.isoDateFormat.parse(plata.getData_incasare()), 0);
            }
            if (newop != null) {
                newop.setDescriere(Common.buildPaymentExplanation(plata));
            }
            String numeJurnal = "";
            // Journal name: non-receipts and client receipts use Incasare factura plus
            // serie_numar_factura; issued ones use Emitere or Editare plus bon or chitanta, so a
            // new receipt gives Emitere chitanta.
            if (plata.getChitanta() != 'y' || plata.getTipIncasare().equals(tipChitantaClient)) {
                numeJurnal = "Incasare factura " + plata.getSerie_numar_factura();
            } else {
                numeJurnal = plata.getIncasare_id() > 0 ? "Editare" : "Emitere";
                if (esteCuBon) {
                    numeJurnal += " bon";
                } else {
                    numeJurnal += " chitanta";
                }
            }
            // The operation's foreign key is taken from getIncasare_id only after save.
            plata.save();
            if (newop != null) {
                newop.setFkId(plata.getIncasare_id());
                // False for card payments in fiscal mode, so no cash-register operation is
                // inserted.
                if (saveOperatiune) {
                    Operatiune.insert(newop);
                }
            }
            OperatiuneJurnal jurnal = new OperatiuneJurnal(numeJurnal, plata.getSerie() + plata.getNumar(), plata.getTipIncasare(),
                    Common.getServerDate(), Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
            OperatiuneJurnal.insert(jurnal);

            // legatura dintre incasare si facturile incasate
            if (incasariCumulate != null && !incasariCumulate.isEmpty() && incasariCumulate.containsKey(plata)) {
                // Merged receipts get one incasari_facturi row per invoice, each with that
                // invoice's own share; the entry is removed afterwards.
                ArrayList<IncasarePerFactura> listaFacturiIncasate = incasariCumulate.get(plata);
                for (IncasarePerFactura incFact : listaFacturiIncasate) {
                    DBAccess.fetchUid("insert into incasari_facturi(incasare_id,factura_id, document_achizitie_id, val_factura) values("
                            + plata.getIncasare_id() + ","
                            + incFact.getFacturaId() + ", 0, "
                            + incFact.getValoareIncasata()
                            + ")");
                    marcheazaFactura(incFact.getFacturaId());
                }

                incasariCumulate.remove(plata);
            } else if (facturiPerIncasare != null && !facturiPerIncasare.isEmpty()) {
                // Otherwise each invoice id of the collection gets a row with the whole collection
                // value; client receipts leave the invoice's paid flag untouched.
                for (Integer factura_id : facturiPerIncasare.get(plata)) {
                    DBAccess.fetchUid("insert into incasari_facturi(incasare_id,factura_id, document_achizitie_id, val_factura) values("
                            + plata.getIncasare_id() + ","
                            + factura_id + ", 0, "
                            + plata.getValoare()
                            + ")");
                    if (!plata.getTipIncasare().equals(tipChitantaClient)) {
                        marcheazaFactura(factura_id.intValue());
                    }
                }
            }
        } catch (ParseException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * With rows the results and paged panel are shown; without rows the notice is shown and the
     * rate panel hidden too.
     */
    public void setAreRezultate(boolean areResults) {
        if (areResults) {
            panouIncasari.setVisible(true);
            panouRezultate.setVisible(true);
            panouFaraRezultate.setVisible(false);
        } else {
            panouRezultate.setVisible(false);
            panouCurs.setVisible(false);
            panouFaraRezultate.setVisible(true);
        }
    }

    private static void marcheazaFactura(int facturaId) {
        // marcheaza factura ca incasata total sau partial
        try {
            // Full payment means the id is in incasateFacturiIds, so incaseaza must have filled
            // that set before this runs.
            if (incasateFacturiIds.contains(facturaId)) {
                DBAccess.fetchUid("update facturi set incasata='y' where factura_id=" + facturaId);
            } else {
                DBAccess.fetchUid("update facturi set incasata='p' where factura_id=" + facturaId);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clasa care va tine cumulate toate informatiile necesare pentru un item
     * din lista de tipuri de incasare.
     */
    private class TipSerieIncasare {

        private String tipIncasare = "";
        private Serie serieIncasare = null;

        /**
         * A null series means a type without numbering.
         */
        public TipSerieIncasare(String tipIncasare, Serie serieIncasare) {
            this.tipIncasare = tipIncasare;
            this.serieIncasare = serieIncasare;
        }

        public Serie getSerieIncasare() {
            return serieIncasare;
        }

        public void setSerieIncasare(Serie serieIncasare) {
            this.serieIncasare = serieIncasare;
        }

        public String getTipIncasare() {
            return tipIncasare;
        }

        public void setTipIncasare(String tipIncasare) {
            this.tipIncasare = tipIncasare;
        }

        /**
         * HTML label with the type, then the series in grey when its id is positive, such as
         * Chitanta followed by a grey CH; the constructor matches entries by this text. No equals
         * override exists, so list and combo removal match only the same object.
         */
        @Override
        public String toString() {
            return "<html>" + tipIncasare
                    + (serieIncasare != null && (serieIncasare.getSerieId() > 0)
                    ? "<span style='color:#A4A4A4'> " + serieIncasare.getSerie() : "")
                    + "</span></html>";
        }
    }

    /**
     * One invoice's share in a merged receipt, used to write incasari_facturi rows.
     */
    private class IncasarePerFactura {

        private int facturaId;
        private double valoareIncasata;

        public IncasarePerFactura() {
        }

        public IncasarePerFactura(int facturaId, double valoareIncasata) {
            this.facturaId = facturaId;
            this.valoareIncasata = valoareIncasata;
        }

        public int getFacturaId() {
            return facturaId;
        }

        public void setFacturaId(int facturaId) {
            this.facturaId = facturaId;
        }

        public double getValoareIncasata() {
            return valoareIncasata;
        }

        public void setValoareIncasata(double valoareIncasata) {
            this.valoareIncasata = valoareIncasata;
        }
    }

    /**
     * Propune definirea unei serii de chitante si inlocuieste tipul generic de
     * chitanta cu prima serie definita.
     */
    private TipSerieIncasare adaugaSerieChitanta(TipSerieIncasare val) {
        // A client installation cannot define series here: it warns and returns null.
        if (Common.isClient()) {
            Messages.showWarning(this, "Trebuie sa definiti o serie pentru chitante pe server inainte de a le emite!", "Atentie");
            return null;
        }
        if (Messages.askYesNo(this,
                "Trebuie sa definiti o serie pentru chitante inainte de a le emite. \nDoriti sa definiti una acum?",
                "Atentie ") == 0) {
            new JDialogConfigurare(this, true, 1, 'c');
        }
        // Series are read again after the optional configuration dialog.
        Serie[] seriiChit = Common.getSeries('c');
        if (seriiChit.length > 0) {
            comboTip.removeItem(val);
            tipuriSerii.remove(val);
            // The loop returns on its first pass, so only the first series replaces the generic
            // entry, at index 0 of both combo and list.
            for (Serie serieChit : seriiChit) {
                TipSerieIncasare tipSerieIncasare = new TipSerieIncasare("Chitanta", serieChit);
                comboTip.insertItemAt(tipSerieIncasare, 0);
                tipuriSerii.add(0, tipSerieIncasare);
                return tipSerieIncasare;
            }
        } else {
            // With still no series the last combo entry is selected.
            comboTip.setSelectedIndex(comboTip.getItemCount() - 1);
        }
        return null;
    }

    /**
     * Gestioneaza grupurile formate dintr-o factura si stornourile ei, care se
     * incaseaza impreuna, si numerotarea chitantelor din tabel.
     */
    class IncasareManager {
        /**
         * Groups keyed by the normal invoice id from colOrdine; each holds model row indexes,
         * valid only until the next reload.
         */
        HashMap<Integer, GroupInvoices> grupuri = new HashMap<Integer, GroupInvoices>();
        IncasariTable table;
        IncasariTableModel model;
        /**
         * Default indexes, replaced by the constructor's arguments.
         */
        private int facturaIdx = 1;
        private int clientIdx = 2;
        private int valoareIdx = 5;
        private int dataIdx = 6;
        private int tipIncasareIdx = 7;
        private int nrDocIncasareIdx = 8;
        private int tipFacturaIdx = 11;
        private int idFacturaIdx = 12;
        private String tipNormala = "n";
        private String tipStorno = "s";

        public IncasareManager(IncasariTable table, IncasariTableModel itm, int facturaIdx, int clientIdx,
                int valoareIdx, int dataIdx, int tipIncasareIdx, int nrDocIncasareIdx, int tipFacturaIdx,
                int idFacturaIdx, String tipFacturaNormala, String tipFacturaStorno) {
            this.table = table;
            this.model = itm;
            this.facturaIdx = facturaIdx;
            this.clientIdx = clientIdx;
            this.valoareIdx = valoareIdx;
            this.dataIdx = dataIdx;
            this.tipIncasareIdx = tipIncasareIdx;
            this.nrDocIncasareIdx = nrDocIncasareIdx;
            this.tipFacturaIdx = tipFacturaIdx;
            this.idFacturaIdx = idFacturaIdx;
            this.tipNormala = tipFacturaNormala;
            this.tipStorno = tipFacturaStorno;
        }

        public void goleste() {
            grupuri.clear();
        }

        /**
         * La bifarea unui rand propune gruparea facturii normale cu stornourile
         * ei bifate (sau a stornoului cu factura normala bifata).
         */
        public void grupeazaCuStorno(int realRow) {
            // For a normal row, each ticked storno with the same ordine id is offered for
            // grouping; for a storno row, the ticked normal invoice is offered. The row being
            // ticked is not yet flagged ticked here.
            String tipFactura = model.getValueAt(realRow, tipFacturaIdx).toString();
            Integer idFactura = (Integer) model.getValueAt(realRow, idFacturaIdx);
            if (tipFactura.equalsIgnoreCase(tipNormala)) {
                for (int i = 0; i < model.getRowCount(); i++) {
                    Integer idFact = (Integer) model.getValueAt(i, idFacturaIdx);
                    if (i != realRow && model.getValueAt(i, tipFacturaIdx).toString().equalsIgnoreCase(tipStorno) && idFactura.equals(idFact)
                            && model.isRowEditable(i) && Messages.askYesNo(JDialogIncasariPaginare.this,
                            "Ati selectat pentru clientul "
                            + model.getValueAt(i, clientIdx).toString()
                            + " atat factura normala cat si o factura storno\ncorespunzatoare ei. "
                            + "Doriti o singura incasare pentru ele?", "Atentie") == 0) {
                        GroupInvoices group = grupuri.get(idFactura);
                        if (group == null) {
                            group = new GroupInvoices();
                            grupuri.put(idFactura, group);
                        }
                        group.addStorno(i);
                        group.setFacturaIdx(realRow);
                        // The group total is recomputed over all members; then the storno row
                        // copies date, type and number from the normal row.
                        group.setValoare(calculeazaValoare(group, -1));
                        model.setValueAt(model.getValueAt(realRow, dataIdx), i, dataIdx);
                        model.setValueAt(model.getValueAt(realRow, tipIncasareIdx), i, tipIncasareIdx);
                        model.setValueAt(model.getValueAt(realRow, nrDocIncasareIdx), i, nrDocIncasareIdx);
                        int tableRow = panouIncasari.getRowFromRealRow(i);
                        if (tableRow >= 0) {
                            model.fireTableRowsUpdated(tableRow, tableRow);
                        }
                    }
                }
            }
            if (tipFactura.equals(tipStorno)) {
                for (int i = 0; i < model.getRowCount(); i++) {
                    Integer idFact = (Integer) model.getValueAt(i, idFacturaIdx);
                    if (i != realRow && model.getValueAt(i, tipFacturaIdx).toString().equalsIgnoreCase(tipNormala) && idFactura.equals(idFact)
                            && model.isRowEditable(i)) {
                        if (Messages.askYesNo(JDialogIncasariPaginare.this,
                                "Pentru factura storno selectata aveti selectata si factura "
                                + model.getValueAt(i, facturaIdx).toString() + ". Doriti o singura incasare pentru ele?", "Atentie")
                                == 0) {
                            GroupInvoices group = grupuri.get(idFactura);
                            if (group == null) {
                                group = new GroupInvoices();
                                grupuri.put(idFactura, group);
                            }
                            group.addStorno(realRow);
                            group.setFacturaIdx(i);
                            group.setValoare(calculeazaValoare(group, -1));
                            // The normal row's type is checked against the group total; if
                            // rejected, every member switches to Ordin plata. Example: normal 1000
                            // with a receipt series and storno -1200 give -200, so all rows become
                            // Ordin plata.
                            String error = valideazaTipIncasare(i, group);
                            if (error.isEmpty()) {
                                model.setValueAt(model.getValueAt(i, dataIdx), realRow, dataIdx);
                                model.setValueAt(model.getValueAt(i, tipIncasareIdx), realRow, tipIncasareIdx);
                                model.setValueAt(model.getValueAt(i, nrDocIncasareIdx), realRow, nrDocIncasareIdx);
                                int tableRow = panouIncasari.getRowFromRealRow(i);
                                if (tableRow >= 0) {
                                    model.fireTableRowsUpdated(tableRow, tableRow);
                                }
                                return;
                            }
                            // tipul de incasare nu se potriveste grupului: tot grupul trece pe ordin de plata
                            int min = group.getFacturaIdx();
                            int max = group.getFacturaIdx();
                            // min and max bound the members' model rows so one update event covers
                            // them all.
                            model.setValueAt(tipOrdinPlata, group.getFacturaIdx(), tipIncasareIdx);
                            HashSet<Integer> stIdxs = group.getStornoIdxs();
                            for (Integer idx : stIdxs) {
                                model.setValueAt(tipOrdinPlata, idx, tipIncasareIdx);
                                min = Math.min(idx.intValue(), min);
                                max = Math.max(idx.intValue(), max);
                            }
                            int minTableRow = panouIncasari.getRowFromRealRow(min);
                            int maxTableRow = panouIncasari.getRowFromRealRow(max);
                            if (minTableRow >= 0 && maxTableRow >= 0) {
                                model.fireTableRowsUpdated(minTableRow, maxTableRow);
                            }
                            return;
                        }
                        // Declining the grouping leaves the storno alone, so its type is reset to
                        // the same fallback used elsewhere.
                        if (tipImplicit.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                            model.setValueAt(tipOrdinPlata, realRow, tipIncasareIdx);
                        } else {
                            model.setValueAt(tipImplicit, realRow, tipIncasareIdx);
                        }
                    }
                }
            }
        }

        /**
         * La debifarea unui rand scoate factura din grupul ei.
         *
         * @return false daca utilizatorul renunta la debifare
         */
        public boolean deselecteazaRand(int realRow) {
            // Unticking a grouped normal invoice dissolves the whole group after confirmation;
            // unticking a storno only removes it, dropping the group when no storno remains.
            String tipFactura = model.getValueAt(realRow, tipFacturaIdx).toString();
            Integer idFactura = (Integer) model.getValueAt(realRow, idFacturaIdx);
            if (tipFactura.equalsIgnoreCase(tipNormala)) {
                GroupInvoices group = grupuri.get(idFactura);
                if (group != null) {
                    if (Messages.askYesNo(JDialogIncasariPaginare.this,
                            "Pentru factura selectata aveti selectate si facturi storno. Incasarea comuna nu va mai fi posibila. Doriti sa continuati? ",
                            "Atentie") != 0) {
                        return false;
                    }
                    grupuri.remove(idFactura);
                }
            }
            if (tipFactura.equals(tipStorno)) {
                GroupInvoices group = grupuri.get(idFactura);
                if (group != null) {
                    group.removeStorno(realRow);
                    if (group.getStornoSize() == 0) {
                        grupuri.remove(idFactura);
                    } else {
                        group.setValoare(calculeazaValoare(group, -1));
                    }
                }
            }
            return true;
        }

        /**
         * Propaga modificarea unei celule catre celelalte randuri din grupul facturii.
         */
        public void onValoareModificata(int realRow, int col, Object value) {
            // For rows outside any group only type and date changes matter: the type is validated
            // alone and receipts renumbered.
            if (realRow >= 0 && col >= 0) {
                Integer idFactura = (Integer) model.getValueAt(realRow, idFacturaIdx);
                if (!grupuri.containsKey(idFactura)) {
                    if (col == tipIncasareIdx) {
                        String error = valideazaTipIncasare(realRow, null);
                        if (error.length() != 0) {
                            Messages.showError(JDialogIncasariPaginare.this, error, "Eroare");
                            if (tipImplicit.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                                model.setValueAt(tipOrdinPlata, realRow, tipIncasareIdx);
                            } else {
                                model.setValueAt(tipImplicit, realRow, tipIncasareIdx);
                            }
                        }
                        int tableRow = panouIncasari.getRowFromRealRow(realRow);
                        if (tableRow >= 0) {
                            model.fireTableRowsUpdated(tableRow, tableRow);
                        }
                        actualizeazaNumereChitante();
                    }
                    if (col == dataIdx) {
                        actualizeazaNumereChitante();
                    }
                    return;
                }
                GroupInvoices group = grupuri.get(idFactura);
                HashSet<Integer> idxs = group.getStornoIdxs();
                // Temporarily adds the normal row to the live set for the membership test.
                idxs.add(group.getFacturaIdx());
                if (!idxs.contains(realRow)) {
                    idxs.remove(group.getFacturaIdx());
                    // A row sharing the group's id without being a member is checked alone.
                    String error = valideazaTipIncasare(realRow, null);
                    if (error.length() != 0) {
                        Messages.showError(JDialogIncasariPaginare.this, error, "Eroare");
                        model.setValueAt(tipImplicit, realRow, tipIncasareIdx);
                    }
                    int tableRow = panouIncasari.getRowFromRealRow(realRow);
                    if (tableRow >= 0) {
                        model.fireTableRowsUpdated(tableRow, tableRow);
                    }
                    return;
                }
                idxs.remove(group.getFacturaIdx());
                // Amount change: the group total is recomputed with this row's new amount in place
                // of its stored one; members 1000 and -200, with the storno edited to -300, give
                // 700.
                if (col == valoareIdx) {
                    BigDecimal val = calculeazaValoare(group, realRow);
                    val = val.add((BigDecimal) value);
                    group.setValoare(val);
                    String error = valideazaTipIncasare(realRow, group);
                    if (error.length() != 0) {
                        Messages.showError(JDialogIncasariPaginare.this, error, "Eroare");
                        if (tipImplicit.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                            model.setValueAt(tipOrdinPlata, realRow, tipIncasareIdx);
                            // The recursive call spreads the fallback type to the rest of the
                            // group.
                            onValoareModificata(realRow, tipIncasareIdx, tipOrdinPlata);
                        } else {
                            model.setValueAt(tipImplicit, realRow, tipIncasareIdx);
                            onValoareModificata(realRow, tipIncasareIdx, tipImplicit);
                        }
                    }
                }
                // Date change: each other member gets its own copy of the calendar, so a later
                // edit of one row does not move the others' dates.
                if (col == dataIdx) {
                    GregorianCalendar newDate = (GregorianCalendar) value;
                    newDate.getTime();
                    HashSet<Integer> ids = group.getStornoIdxs();
                    ids.add(group.getFacturaIdx());
                    if (!ids.contains(realRow)) {
                        ids.remove(group.getFacturaIdx());
                        return;
                    }
                    for (Integer idx : ids) {
                        if (idx.intValue() != realRow) {
                            GregorianCalendar copie = new GregorianCalendar();
                            copie.setTimeInMillis(newDate.getTimeInMillis());
                            model.setValueAt(copie, idx, dataIdx);
                        }
                    }
                    ids.remove(group.getFacturaIdx());
                    actualizeazaRanduriGrup(group);
                    actualizeazaNumereChitante();
                    int tableRow = panouIncasari.getRowFromRealRow(realRow);
                    tabel.getSelectionModel().setSelectionInterval(tableRow, tableRow);
                }
                // Type change: validated against the group total, then the accepted or fallback
                // type is set on every member.
                if (col == tipIncasareIdx) {
                    Object o = value;
                    if (o instanceof TipSerieIncasare) {
                        TipSerieIncasare tip = (TipSerieIncasare) o;
                        String error = valideazaTipIncasare(realRow, group);
                        if (error.length() != 0) {
                            Messages.showError(JDialogIncasariPaginare.this, error, "Eroare");
                            if (tipImplicit.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                                model.setValueAt(tipOrdinPlata, realRow, tipIncasareIdx);
                                tip = tipOrdinPlata;
                            } else {
                                model.setValueAt(tipImplicit, realRow, tipIncasareIdx);
                                tip = tipImplicit;
                            }
                        }
                        HashSet<Integer> ids = group.getStornoIdxs();
                        ids.add(group.getFacturaIdx());
                        if (!ids.contains(realRow)) {
                            ids.remove(group.getFacturaIdx());
                            return;
                        }
                        for (Integer idx : ids) {
                            if (idx.intValue() != realRow) {
                                model.setValueAt(tip, idx, tipIncasareIdx);
                            }
                        }
                        ids.remove(group.getFacturaIdx());
                        actualizeazaRanduriGrup(group);
                        actualizeazaNumereChitante();
                    }
                }
                // Number change: the same text goes to every member.
                if (col == nrDocIncasareIdx) {
                    String text = (String) value;
                    HashSet<Integer> ids = group.getStornoIdxs();
                    ids.add(group.getFacturaIdx());
                    if (!ids.contains(realRow)) {
                        ids.remove(group.getFacturaIdx());
                        return;
                    }
                    for (Integer idx : ids) {
                        if (idx.intValue() != realRow) {
                            model.setValueAt(new String(text), idx, nrDocIncasareIdx);
                        }
                    }
                    ids.remove(group.getFacturaIdx());
                    actualizeazaRanduriGrup(group);
                    int tableRow = panouIncasari.getRowFromRealRow(realRow);
                    tabel.getSelectionModel().setSelectionInterval(tableRow, tableRow);
                }
            }
        }

        /**
         * Suma valorilor de incasat din grup, fara randul dat.
         */
        private BigDecimal calculeazaValoare(GroupInvoices group, int withoutRealRow) {
            // Sums current amounts, not ceilings; -1 excludes no row.
            BigDecimal val = BigDecimal.ZERO;
            HashSet<Integer> stIdxs = group.getStornoIdxs();
            for (Integer idx : stIdxs) {
                if (idx.intValue() != withoutRealRow) {
                    Object o = model.getValueAt(idx, valoareIdx);
                    if (o instanceof IncaseazaCellValue) {
                        IncaseazaCellValue iv = (IncaseazaCellValue) o;
                        val = val.add(iv.getValue());
                    }
                }
            }
            int factIdx = group.getFacturaIdx();
            if (factIdx != withoutRealRow) {
                Object o = model.getValueAt(factIdx, valoareIdx);
                if (o instanceof IncaseazaCellValue) {
                    IncaseazaCellValue iv = (IncaseazaCellValue) o;
                    val = val.add(iv.getValue());
                }
            }
            return val;
        }

        /**
         * Rows off the current page map to a negative index and fire no event.
         */
        public void actualizeazaRanduriGrup(GroupInvoices group) {
            HashSet<Integer> set = group.getStornoIdxs();
            for (Integer idx : set) {
                int tableRow = panouIncasari.getRowFromRealRow(idx);
                if (tableRow >= 0) {
                    model.fireTableRowsUpdated(tableRow, tableRow);
                }
            }
            int tableRow = panouIncasari.getRowFromRealRow(group.getFacturaIdx());
            if (tableRow >= 0) {
                model.fireTableRowsUpdated(tableRow, tableRow);
            }
        }

        /**
         * Verifica daca tipul de incasare al randului se potriveste facturii
         * sau, pentru un grup, valorii cumulate.
         *
         * @return mesajul de eroare sau sirul vid
         */
        public String valideazaTipIncasare(int realRow, GroupInvoices group) {
            TipSerieIncasare tipIncasare = (TipSerieIncasare) model.getValueAt(realRow, tipIncasareIdx);
            // Alone, a normal invoice with the client receipt or a storno with an issued receipt
            // is rejected. In a group, the client receipt needs a negative total, an issued
            // receipt a positive one, and either receipt type rejects zero.
            if (group == null) {
                String tipFactura = model.getValueAt(realRow, tipFacturaIdx).toString();
                if (tipFactura.equals(tipNormala) && tipIncasare.getTipIncasare().equals(tipChitantaClient)) {
                    return "O factura emisa nu poate fi incasata cu '" + tipChitantaClient + "'";
                }
                if (tipFactura.equals(tipStorno) && !tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        && tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                    return "O factura storno emisa nu poate fi incasata cu 'Chitanta'";
                }
            } else {
                if (tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        && group.getValoare().compareTo(BigDecimal.ZERO) > 0) {
                    return "Valoare cumulata a facturilor este pozitiva. Nu puteti incasa cu '"
                            + tipChitantaClient + "'";
                }
                if (!tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        && tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta")
                        && group.getValoare().compareTo(BigDecimal.ZERO) < 0) {
                    return "Valoare cumulata a facturilor este negativa. Nu puteti incasa cu 'Chitanta'";
                }
                if ((tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        || tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta"))
                        && group.getValoare().compareTo(BigDecimal.ZERO) == 0) {
                    return "Valoare cumulata a facturilor este 0. O chitanta nu poate avea valoarea 0.";
                }
            }
            return "";
        }

        /**
         * Verifica daca tipul de incasare dat se potriveste tuturor grupurilor existente.
         *
         * @return mesajul de eroare sau sirul vid
         */
        public String validareGrupuri(TipSerieIncasare tipIncasare) {
            // Returns the first conflict found; an empty map always passes.
            Iterator<Map.Entry<Integer, GroupInvoices>> it = grupuri.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, GroupInvoices> entry = it.next();
                GroupInvoices group = entry.getValue();
                if (tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        && group.getValoare().compareTo(BigDecimal.ZERO) > 0) {
                    return "Exista un grup de facturi cu valoare cumulata pozitiva. Nu puteti incasa cu '"
                            + tipChitantaClient + "'";
                }
                if (!tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        && tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta")
                        && group.getValoare().compareTo(BigDecimal.ZERO) < 0) {
                    return "Exista un grup de facturi cu valoare cumulata negativa. Nu puteti incasa cu 'Chitanta'";
                }
                if ((tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        || tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta"))
                        && group.getValoare().compareTo(BigDecimal.ZERO) == 0) {
                    return "Exista un grup de facturi cu valoare 0. O chitanta nu poate avea valoare 0.";
                }
            }
            return "";
        }

        /**
         * True for issued receipt types; in fiscal mode the cell holds a string, which counts only
         * if it contains the client receipt text.
         */
        public boolean isTipEmitereChitanta(int realRow) {
            Object o = model.getValueAt(realRow, tipIncasareIdx);
            if (o instanceof TipSerieIncasare) {
                TipSerieIncasare tipIncasare = (TipSerieIncasare) o;
                if (!tipIncasare.getTipIncasare().equals(tipChitantaClient)
                        && tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                    return true;
                }
            } else if (o.toString().contains(tipChitantaClient)) {
                return true;
            }
            return false;
        }

        /**
         * Numeroteaza chitantele bifate, pe fiecare serie, in ordinea datei;
         * un grup primeste un singur numar.
         */
        public void actualizeazaNumereChitante() {
            // Pass one collects ticked rows with an issued receipt, replacing group members by the
            // group's normal row so each group is counted once, per series.
            HashMap<Integer, ArrayList<ChitantaEmisa>> list = new HashMap<Integer, ArrayList<ChitantaEmisa>>();
            ArrayList<Integer> rowsAdded = new ArrayList<Integer>();
            ArrayList<Integer> rowsWithChitanta = new ArrayList<Integer>();
            HashMap<Integer, Integer> numereChitante = new HashMap<Integer, Integer>();
            for (int i = 0; i < model.getRowCount(); i++) {
                if (model.isRowEditable(i)) {
                    GregorianCalendar date = (GregorianCalendar) model.getValueAt(i, dataIdx);
                    Integer idFactura = (Integer) model.getValueAt(i, idFacturaIdx);
                    TipSerieIncasare tipIncasare = (TipSerieIncasare) model.getValueAt(i, tipIncasareIdx);
                    if (!tipIncasare.getTipIncasare().equals(tipChitantaClient)
                            && tipIncasare.getTipIncasare().toLowerCase().startsWith("chitanta")) {
                        GroupInvoices group = grupuri.get(idFactura);
                        int row = i;
                        if (group != null) {
                            Set<Integer> ids = group.getStornoIdxs();
                            if (ids.contains(row) || row == group.getFacturaIdx()) {
                                row = group.getFacturaIdx();
                            }
                        }
                        if (!rowsAdded.contains(row)) {
                            TipSerieIncasare inc = (TipSerieIncasare) model.getValueAt(row, tipIncasareIdx);
                            int serieId = inc.getSerieIncasare().getSerieId();
                            ArrayList<ChitantaEmisa> ch = list.get(serieId);
                            if (ch == null) {
                                ch = new ArrayList<ChitantaEmisa>();
                            }
                            ch.add(new ChitantaEmisa(date, row));
                            list.put(serieId, ch);
                            rowsAdded.add(Integer.valueOf(row));
                        }
                        rowsWithChitanta.add(Integer.valueOf(i));
                    }
                }
            }
            Iterator<Map.Entry<Integer, ArrayList<ChitantaEmisa>>> it = list.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, ArrayList<ChitantaEmisa>> entry = it.next();
                int serieId = entry.getKey().intValue();
                // Next number from the series counter; positions in the sorted list are added to
                // it.
                int lastNr = Integer.parseInt(Common.getNrFactura(serieId));
                numereChitante.put(serieId, lastNr);
                ArrayList<ChitantaEmisa> lista = entry.getValue();
                // Sorted by date, then larger row first: with next number 15, row 7 on an earlier
                // date and rows 5 and 2 on the same later date get 15, 16 and 17.
                Collections.sort(lista, new Comparator<ChitantaEmisa>() {
                    @Override
                    public int compare(ChitantaEmisa o1, ChitantaEmisa o2) {
                        return o1.compara(o2);
                    }
                });
            }
            // Pass two writes each ticked row's number from its group's position, so all members
            // share one number.
            for (Integer i : rowsWithChitanta) {
                Integer idFactura = (Integer) model.getValueAt(i, idFacturaIdx);
                GroupInvoices group = grupuri.get(idFactura);
                int row = i;
                if (group != null) {
                    Set<Integer> ids = group.getStornoIdxs();
                    if (ids.contains(row) || row == group.getFacturaIdx()) {
                        row = group.getFacturaIdx();
                    }
                }
                TipSerieIncasare inc = (TipSerieIncasare) model.getValueAt(i, tipIncasareIdx);
                int serieId = inc.getSerieIncasare().getSerieId();
                ArrayList<ChitantaEmisa> lista = list.get(serieId);
                for (int idx = 0; idx < lista.size(); idx++) {
                    ChitantaEmisa chitanta = lista.get(idx);
                    if (chitanta.getRow() == row) {
                        int lastNr = numereChitante.get(serieId).intValue();
                        model.setValueAt(lastNr + idx, i, nrDocIncasareIdx);
                        int tableRow = panouIncasari.getRowFromRealRow(i);
                        if (tableRow >= 0) {
                            model.fireTableRowsUpdated(tableRow, tableRow);
                        }
                        break;
                    }
                }
            }
        }

        public GroupInvoices getGroup(int idFactura) {
            return grupuri.get(idFactura);
        }

        class ChitantaEmisa {
            GregorianCalendar data;
            int row;

            /**
             * Changes the calendar it receives, which is the model's own cell value, setting hour,
             * minute, second and millisecond to zero.
             */
            public ChitantaEmisa(GregorianCalendar data, int row) {
                this.data = data;
                this.row = row;
                this.data.set(GregorianCalendar.HOUR, 0);
                this.data.set(GregorianCalendar.MINUTE, 0);
                this.data.set(GregorianCalendar.SECOND, 0);
                this.data.set(GregorianCalendar.MILLISECOND, 0);
            }

            /**
             * Compara dupa data; la aceeasi data, randul mai mare este primul.
             */
            public int compara(ChitantaEmisa c1) {
                int compDate = getCalendar().compareTo(c1.getCalendar());
                if (compDate != 0) {
                    return compDate;
                }
                return c1.getRow() - getRow();
            }

            public GregorianCalendar getCalendar() {
                return data;
            }

            public int getRow() {
                return row;
            }
        }

        /**
         * Normal invoice row, storno rows and cumulated amount of one group; getStornoIdxs hands
         * out the live set, so callers that add to it must remove again.
         */
        class GroupInvoices {
            int facturaIdx = 0;
            HashSet<Integer> stornoIdxs = new HashSet<Integer>();
            BigDecimal valoare = BigDecimal.ZERO;
            String text = "";

            public GroupInvoices() {
            }

            public void addStorno(int stornoId) {
                stornoIdxs.add(stornoId);
            }

            public void removeStorno(int stornoId) {
                stornoIdxs.remove(stornoId);
            }

            public int getStornoSize() {
                return stornoIdxs.size();
            }

            public HashSet<Integer> getStornoIdxs() {
                return stornoIdxs;
            }

            public int getFacturaIdx() {
                return facturaIdx;
            }

            public void setFacturaIdx(int facturaIdx) {
                this.facturaIdx = facturaIdx;
            }

            public BigDecimal getValoare() {
                return valoare;
            }

            public void setValoare(BigDecimal valoare) {
                this.valoare = valoare;
            }
        }
    }
}
