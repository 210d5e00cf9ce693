/*
 * Runs a modal Swing form that moves inventory objects between stock locations (gestiuni) and
 * produces either a handover report (PVPP, ProcesVerbalPredarePrimire) or an inventory consumption
 * voucher (BCOB, BonConsumOB), chosen by the static isPvMode flag. The constructor lays out the
 * controls, wraps them in a help pane and calls loadDefaults. From then on, focus listeners on the
 * giver, receiver, product and manager fields switch the mode, refill the series and number, and
 * fill the product and CNP fields as the user moves through the form. addArticle checks stock in
 * the giver location and splits each requested quantity into one line per stock lot, keeping the
 * shared articole list and the running totalGeneral in step; the table model reads that same list.
 * finalizeDocument validates the header, saves and reloads the document inside a client
 * transaction, rolls the transaction back, and passes the reloaded document to a report preview.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.Articol;
import norsatro.db.beans.BonConsumOB;
import norsatro.db.beans.DocumentStoc;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.ProcesVerbalPredarePrimire;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.JDialogRaportStocIntrariIesiri;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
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
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldAngajati;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldGestionar;
import norsatro.swingutils.balloons.SBBalloonTip;

public class JDialogTransferObiecteInventar extends JDialog {

    /**
     * Window titles for the two modes; applyGestiuneSettings also uses the text after "Introducere
     * " as the title of documentPanel's border, so each title must keep that prefix.
     */
    private static final String pvTitle = "Introducere Proces Verbal Predare Primire";
    private static final String bonTitle = "Introducere Bon Consum Obiecte Inventar";
    /**
     * Captions of the finalize button in each mode; the button starts with the PV caption and
     * applyGestiuneSettings swaps them.
     */
    private static final String pvNextLabel = "Spre finalizare Proces Verbal";
    private static final String bonNextLabel = "Spre finalizare Bon Consum ";
    /**
     * Scale used for quantities and totals whenever the precision combo is hidden, and the
     * smallest scale to which getValueAt pads prices and values.
     */
    private static final int defaultPrecision = 2;
    /**
     * Chooses the document kind: true writes a "PVPP" transaction through
     * ProcesVerbalPredarePrimire, false a "BCOB" transaction through BonConsumOB. Because the
     * field is static, every instance of the dialog shares it, including the one opened again from
     * finalizeDocument. loadDefaults, showForInventory, updateReceiverMode and
     * applyGestiuneSettings all overwrite it.
     */
    private static boolean isPvMode = false;
    /**
     * Wraps the form and the button panel. Each help string below is shown in it when its field
     * gains focus, and helpDefault is put back when the field loses focus.
     */
    JPMainPane helpPane;
    static final String helpDefault = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp."+ "</div>";
    static final String helpGiver = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Selectati Gestiunea predatoare."+ "<br/>Daca alegeti 'Obiecte inventar' veti putea da in folosinta obiecte de inventar."+ "<br/>Daca alegeti 'Obiecte inventar in folosinta' veti putea emite un proces verbal de predare primire pentru un angajat."+ "<br/>Daca alegeti un angajat veti putea emite un proces verbal de predare primire spre gestiunea 'Obiecte inventar in folosinta'."+ "</div>";
    /**
     * Shown for the receiver field when isPvMode is false. finalizeDocument enforces a related
     * rule by id: a giver with id 1 may only give to the gestiune with id 2.
     */
    static final String helpObiecteInventar = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Din gestiunea <b>Obiecte inventar</b> nu puteti transfera produse decat in <b>Obiecte inventar in folosinta</b>!<br>" + "Daca doriti sa dati produsele in folosinta unui angajat, transferati-le in gestiunea <b>Obiecte inventar<br>in folosinta</b> si apoi emiteti un <b>Proces Verbal Predare Primire</b> spre angajat.</div>";
    static final String helpReceiver = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Selectati Gestiunea primitoare."+ "<br/>Daca doriti sa adaugati un angajat nou apasati pe butonul cu semnul plus verde care va deschide fereastra de adaugare angajati."+ "</div>";
    static final String helpProduct = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Denumirea Produsului existent."+ "<br/>Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator ale caror nume se potrivesc cu ce scrieti."+ "<br/>Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea, codul produsului si unitatea de masura."+ "</div>";
    static final String helpManager = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Selectati sau introduceti numele Gestionarului</div>";
    static final String helpCnp = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Acest camp afiseaza CNP-ul gestionarului selectat. Pentru un gestionar nou adaugat puteti introduce si CNP-ul acestuia.</div>";
    static final String helpNotes = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Introduceti mentiunile referitoare la acest document</div>";
    static final String helpQuantity = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" + "Introduceti cantitatea</div>";
    Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
    /**
     * Starts at the current date; loadDefaults adds it to datePanel. addArticle passes its date to
     * StocArticol.listStocByDate, and finalizeDocument stores it in the transaction.
     */
    SBDatePicker datePicker = new SBDatePicker(new Date());
    BigDecimal zeroValue = BigDecimal.valueOf(0L, defaultPrecision);
    /**
     * Placeholder shown below the table in articlesPanel while articole is empty;
     * setResultsVisible toggles it.
     */
    JPanelNoResults noResultsPanel = new JPanelNoResults();
    BigDecimal previousTotal;
    BigDecimal lastTotal;
    boolean dataLoaded;
    /**
     * Lines of the document being built. The table model's getData returns this same list and
     * getValueAt indexes into it, so table row i is articole.get(i). addArticle,
     * removeSelectedArticle and restoreArticole are the methods that change it.
     */
    protected ArrayList<Articol> articole;
    /**
     * Running sum of the Valoare of every line in articole. It is kept in step on each add, merge,
     * restore and delete, and its string form is written to totalField.
     */
    protected BigDecimal totalGeneral;
    /**
     * Both flags are read once from Config in the constructor. Either flag adds a code column to
     * the table and lets the typed code narrow the article lookup in addArticle; codBareEnabled
     * also turns on scanning in onBarcodeEntered and the merging of repeated products.
     */
    boolean codProdusEnabled;
    boolean codBareEnabled;

    /**
     * Constructor
     *
     * @param parent
     */
    public JDialogTransferObiecteInventar(Window parent) {
        // Application-modal: while the dialog is shown, input to the other windows of the
        // application is blocked, and setVisible(true) does not return until the dialog closes.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);

        noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
        noResultsPanel.setPreferredSize(new Dimension(10, 70));
        noResultsPanel.setIcon(null);

        previousTotal = BigDecimal.ZERO;
        lastTotal = BigDecimal.ZERO;
        dataLoaded = false;
        totalGeneral = BigDecimal.valueOf(0L, defaultPrecision);
        // A flag is on only when the config value equals the string "true" exactly; any other text
        // turns it off.
        codProdusEnabled = (new Config().getValue("cod_produs").equals("true")) ? true : false;
        codBareEnabled = (new Config().getValue("cod_bare").equals("true")) ? true : false;
        balloonTip = null;
        // Strict parsing for the shared date formats, so an impossible date such as 31.02 is
        // rejected rather than rolled over into March. The formats are static in Common, so this
        // applies to every user of them.
        Common.dateFormat.setLenient(false);
        Common.isoDateFormat.setLenient(false);
        // Gives articole and totalGeneral fresh values before initComponents runs, because the
        // table model built there and below reads articole.
        initArticole();
        setResizable(false);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Sizing by screen. Exactly 1024x768 gets 95% of each side, 972x729. A width over 1280,
        // for example 1920x1080, gets a fixed width of 1088 and 95% of the height, 1026. Any other
        // screen, for example 1280x1024, gets 85% of the width and 55% of the height, 1088x563.
        // Integer division truncates each result.
        if (dim.width == 1024 && dim.height == 768) {
            setPreferredSize(new Dimension((95 * dim.width) / 100, (dim.height * 95) / 100));
        } else if (dim.width > 1280) {
            setPreferredSize(new Dimension(1088, (dim.height * 95) / 100));
        } else {
            setPreferredSize(new Dimension((dim.width * 85) / 100, (dim.height * 55) / 100));
        }
        setResizable(true);
        Common.setMinimumSize(this);
        // Everything after this line touches components that initComponents creates, so it must
        // run first.
        initComponents();
        // Turns off the no-match alert on the manager field; helpCnp says a newly added manager
        // can be entered here along with a CNP.
        managerSuggester.getSbTextField().setAlertIfNoMatch(false);
        ((SBJTable) articlesTable).setModel(new ArticoleTableModel());
        // The placeholder goes into articlesPanel's vertical box under the table.
        // setResultsVisible(false) just below shows it, since no line exists yet.
        articlesPanel.add(noResultsPanel);
        articlesPanel.setMinimumSize(new Dimension(20, 415));
        setResultsVisible(false);
        ((SBACPanelProduse) productSuggester).setHideIfZero(true);
        boolean sP = (new Config().getValue("precizie").equals("true")) ? true : false;
        JPanel main = (JPanel) getContentPane();
        // The help pane takes both the form panel and the button panel and then becomes the
        // content pane, so from here on getContentPane() returns the help pane rather than the
        // GridBag form.
        helpPane = new JPMainPane(main, buttonPanel);
        // Help-area size by resolution: 490x100 on 1024x768, 620x100 on 1280x800, and 620x85 on
        // every other screen.
        if (dim.width == 1024 && dim.height == 768) {
            helpPane.setHelpSize(new Dimension(490, 100));
        } else if (dim.width == 1280 && dim.height == 800) {
            helpPane.setHelpSize(new Dimension(620, 100));
        } else {
            helpPane.setHelpSize(new Dimension(620, 85));
        }
        helpPane.stretchHelpPane();
        setContentPane(helpPane);
        // The precision controls are hidden when the variable-precision facility check passes or
        // the "precizie" config flag is not "true". Every reader of the precision tests
        // precisionCombo.isVisible(), so a hidden combo fixes the precision at defaultPrecision,
        // 2.
        if (Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || sP == false) {
            precisionLabel.setVisible(false);
            precisionCombo.setVisible(false);
        }
        setLocationRelativeTo(parent);
        // The code column shows when product codes are on. Barcode mode shows it as well, relabels
        // it "Cod de bare" and gives it a white background.
        codeField.setVisible(codProdusEnabled);
        codeLabel.setVisible(codProdusEnabled);
        if (codBareEnabled) {
            codeField.setVisible(true);
            codeField.setBackground(new Color(255, 255, 255));
            codeLabel.setVisible(true);
            codeLabel.setText("Cod de bare");
        }
        // A failure in loadDefaults is only printed. The dialog still opens, with whatever
        // defaults were set before the exception.
        try {
            loadDefaults();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Common.installSelectAllOnFocus(codeField);
        Common.installSelectAllOnFocus(quantityField);
    }

    /**
     * Prepares the dialog for moving goods out of "Obiecte inventar" and then shows it. The giver
     * lists every kind of entry and has that name selected, the receiver lists gestiuni only, and
     * when the gestiune exists the product suggester is limited to its id.
     */
    public void showForInventory() {
        ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_GESTIUNI);
        ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_TOATE);
        ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).setSelectedItem("Obiecte inventar");
        Gestiune g = Gestiune.findByDenumire("Obiecte inventar");
        if (g != null) {
            ((SBACPanelProduse) productSuggester).setGestiuneId(g.getId());
            isPvMode = true;
        }
        // Whatever the lookup above found, isPvMode is false from this point.
        // applyGestiuneSettings therefore takes its voucher branch: it fixes the receiver to
        // "Obiecte inventar in folosinta" and loads the 'b' series.
        isPvMode = false;
        SBAutoSuggesterJTextFieldAngajati sbasa = (SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField();
        // Reads back the id of the giver just selected by name. Gestiune.get errors are only
        // printed, and in that case the mode-dependent controls keep their previous state.
        int gestiune_id = sbasa.getGestiuneIdOfSelectedItem();
        try {
            Gestiune gest = Gestiune.get(gestiune_id);
            if (gest != null) {
                applyGestiuneSettings(gest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The balloon repeats the helpObiecteInventar rule next to the receiver field; its handle
        // is kept in balloonTip.
        balloonTip = SBBalloonTip.showTip(receiverSuggester, "<html>Din gestiunea <b>Obiecte inventar</b> nu puteti transfera produse decat in <b>Obiecte inventar in folosinta</b>!<br>Daca doriti sa dati produsele in folosinta unui angajat, transferati-le in gestiunea <b>Obiecte inventar<br>in folosinta</b> si apoi emiteti un <b>Proces Verbal Predare Primire</b> spre angajat.</html>");
        // The dialog is modal, so setVisible blocks until it closes; all presetting must come
        // before this line.
        setVisible(true);
    }

    /**
     * Resets the lines and the total to an empty list and 0.00 at scale 2.
     */
    private void initArticole() {
        articole = new ArrayList<Articol>();
        totalGeneral = BigDecimal.valueOf(0L, defaultPrecision);
    }
    private SBBalloonTip balloonTip;
    protected JButton addButton;
    protected JButton addReceiverButton;
    protected JButton finalizeButton;
    protected JButton viewStockButton;
    protected JComboBox precisionCombo;
    protected JComboBox serieCombo;
    protected JFormattedTextField totalField;
    protected JLabel quantityLabel;
    protected JLabel codeLabel;
    protected JLabel dateLabel;
    protected JLabel nameLabel;
    protected JLabel managerLabel;
    protected JLabel cnpLabel;
    protected JLabel giverLabel;
    protected JLabel receiverLabel;
    protected JLabel notesLabel;
    protected JLabel numberLabel;
    protected JLabel precisionLabel;
    protected JLabel priceLabel;
    protected JLabel serieLabel;
    protected JLabel orderLabel;
    protected JLabel totalLabel;
    protected JLabel umLabel;
    protected JLabel spacerLabel;
    protected JLabel gapLabel;
    protected JPanel articlesPanel;
    protected JPanel detailsPanel;
    protected JPanel buttonPanel;
    protected JPanel datePanel;
    protected JPanel managerPanel;
    protected JPanel giverPanel;
    protected JPanel notesPanel;
    protected JPanel productFieldsPanel;
    protected JPanel productsPanel;
    protected JPanel totalPanel;
    protected JPanel seriePanel;
    protected JPanel spacerPanel;
    protected JPanel emptyPanel;
    protected JPanel generalPanel;
    protected JPanel documentPanel;
    protected JPanel headerPanel;
    protected JPanel stockPanel;
    protected JScrollPane notesScroll;
    protected JSeparator separator;
    protected JTextArea notesArea;
    protected JTable articlesTable;
    protected JTextField quantityField;
    protected JTextField codeField;
    protected SBACPanel productSuggester;
    protected SBACPanel managerSuggester;
    protected JTextField cnpField;
    protected SBACPanel giverSuggester;
    protected SBACPanel receiverSuggester;
    protected JTextField orderSuggester;
    protected JTextField numberField;
    protected JTextField priceField;
    protected JTextField umField;

    /**
     * Creates every control, connects each listener to a handler method below, and lays everything
     * out with GridBagLayout. headerPanel holds three columns: giver and receiver, then date,
     * order and precision, then series and number. Below it come a separator, the products panel
     * with the entry row, table and total, and the details panel with manager, CNP and notes. No
     * data is loaded here; loadDefaults and applyGestiuneSettings fill the selections, series and
     * numbers afterwards.
     */
    private void initComponents() {

        priceLabel = new JLabel();
        stockPanel = new JPanel();
        viewStockButton = new JButton();
        priceField = new JTextField();
        documentPanel = new JPanel();
        headerPanel = new JPanel();
        giverPanel = new JPanel();
        giverLabel = new JLabel();
        // Both party fields start in MODE_TOATE. The receiver is later switched between
        // MODE_GESTIUNI and MODE_ANGAJATI by loadDefaults, updateReceiverMode, showForInventory
        // and addEmployee.
        giverSuggester = new SBACPanel(new SBAutoSuggesterJTextFieldAngajati(SBAutoSuggesterJTextFieldAngajati.MODE_TOATE));
        receiverSuggester = new SBACPanel(new SBAutoSuggesterJTextFieldAngajati(SBAutoSuggesterJTextFieldAngajati.MODE_TOATE));
        receiverLabel = new JLabel();
        addReceiverButton = new JButton();
        spacerLabel = new JLabel();
        generalPanel = new JPanel();
        dateLabel = new JLabel();
        precisionLabel = new JLabel();
        precisionCombo = new JComboBox<String>();
        datePanel = new JPanel();
        orderLabel = new JLabel();
        // Hidden at first; applyGestiuneSettings shows it only for vouchers, and finalizeDocument
        // stores its text in the transaction in either mode.
        orderSuggester = new SBAutoSuggesterJTextField("furnizori", "tara", true);
        seriePanel = new JPanel();
        serieLabel = new JLabel();
        serieCombo = new JComboBox<Serie>();
        numberLabel = new JLabel();
        numberField = new JTextField();
        gapLabel = new JLabel();
        emptyPanel = new JPanel();
        separator = new JSeparator();
        productsPanel = new JPanel();
        productFieldsPanel = new JPanel();
        nameLabel = new JLabel();
        umLabel = new JLabel();
        umField = new SBAutoSuggesterJTextField("articole", "um", true);
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        addButton = new JButton();
        productSuggester = new SBACPanelProduse();
        codeField = new JTextField();
        codeLabel = new JLabel();
        articlesPanel = new JPanel();
        // The table is built on articlesPanel, which is also where it is added further down. The
        // constructor and loadDefaults each replace its model after this.
        articlesTable = new ArticoleTable(articlesPanel);
        totalPanel = new JPanel();
        totalField = new JFormattedTextField();
        totalLabel = new JLabel();
        detailsPanel = new JPanel();
        managerPanel = new JPanel();
        managerLabel = new JLabel();
        managerSuggester = new SBACPanel(new SBAutoSuggesterJTextFieldGestionar(""));
        cnpLabel = new JLabel();
        cnpField = new JTextField();
        notesPanel = new JPanel();
        notesLabel = new JLabel();
        notesScroll = new JScrollPane();
        // The notes suggester is given the "tranzactii" and "mentiuni" names and the extra clause
        // " AND tip_doc = 'PVPP' ". PVPP is the same type that finalizeDocument writes for
        // handover reports.
        notesArea = new SBAutoSuggesterJTextArea("tranzactii", "mentiuni", "tranzactie_id", true, false, " AND tip_doc = 'PVPP' ");
        Common.enableTabNavigation(notesArea);
        spacerPanel = new JPanel();
        buttonPanel = new JPanel();
        finalizeButton = new JButton();

        priceLabel.setText("Pret ");

        stockPanel.setLayout(new java.awt.GridBagLayout());

        viewStockButton.setText("Vizualizeaza Stoc");
        viewStockButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openStockReport(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        stockPanel.add(viewStockButton, gridBagConstraints);

        priceField.setEditable(false);
        priceField.setPreferredSize(new Dimension(90, 20));
        priceField.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPriceAction(evt);
            }
        });

        // Closing the window disposes the dialog; onWindowClosing adds nothing to that.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(pvTitle);
        setModal(true);
        addWindowListener(new java.awt.event.WindowAdapter() {

            @Override
            public void windowActivated(java.awt.event.WindowEvent evt) {
                onWindowActivated(evt);
            }

            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        documentPanel.setBorder(BorderFactory.createTitledBorder("Proces Verbal Predare Primire"));
        documentPanel.setLayout(new GridBagLayout());
        headerPanel.setLayout(new GridBagLayout());
        giverPanel.setLayout(new GridBagLayout());

        giverLabel.setText("Predator     ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        giverPanel.add(giverLabel, gridBagConstraints);

        giverSuggester.setPreferredSize(new java.awt.Dimension(200, 20));
        // Leaving the giver field is what switches the mode: updateReceiverMode reads the selected
        // giver and reconfigures the receiver list, series, number and product filter.
        giverSuggester.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                showGiverHelp(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                updateReceiverMode(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        giverPanel.add(giverSuggester, gridBagConstraints);

        receiverSuggester.setPreferredSize(new java.awt.Dimension(200, 20));
        // Leaving the receiver field sends focus on to the product field, so the user moves from
        // header to products without extra tabbing.
        receiverSuggester.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                showReceiverOrGiverHelp(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                onReceiverFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        giverPanel.add(receiverSuggester, gridBagConstraints);

        receiverLabel.setText("Primitor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        giverPanel.add(receiverLabel, gridBagConstraints);

        // The add-employee button sits in column 2 of the receiver row. applyGestiuneSettings
        // hides it whenever the receiver is fixed to "Obiecte inventar in folosinta".
        addReceiverButton.setPreferredSize(new java.awt.Dimension(23, 23));
        addReceiverButton.setContentAreaFilled(false);
        addReceiverButton.setBorder(null);
        addReceiverButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        addReceiverButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
        addReceiverButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addEmployee(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        giverPanel.add(addReceiverButton, gridBagConstraints);

        // Empty label the same size as the add button. It holds column 2 of the giver row so both
        // rows line up whether or not the button is visible.
        spacerLabel.setPreferredSize(new java.awt.Dimension(23, 23));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        giverPanel.add(spacerLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(giverPanel, gridBagConstraints);

        generalPanel.setMinimumSize(new Dimension(0, 52));
        generalPanel.setLayout(new GridBagLayout());

        dateLabel.setText("Data emiterii  ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        generalPanel.add(dateLabel, gridBagConstraints);

        precisionLabel.setText("Precizie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        generalPanel.add(precisionLabel, gridBagConstraints);

        // Offered scales are "2", "3" and "4"; every reader of the precision turns the selected
        // item back into a number with Integer.parseInt.
        precisionCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"2", "3", "4"}));
        precisionCombo.setMinimumSize(new Dimension(120, 20));
        precisionCombo.setPreferredSize(new java.awt.Dimension(200, 20));
        precisionCombo.addItemListener(new java.awt.event.ItemListener() {

            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onPrecisionChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        generalPanel.add(precisionCombo, gridBagConstraints);

        datePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        datePanel.setPreferredSize(new java.awt.Dimension(200, 20));
        datePanel.setLayout(new javax.swing.BoxLayout(datePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        generalPanel.add(datePanel, gridBagConstraints);

        orderLabel.setText("<html>\nNr.comanda /<br>\nCod produs\n</html>");
        orderLabel.setVerticalAlignment(SwingConstants.TOP);
        orderLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        generalPanel.add(orderLabel, gridBagConstraints);

        orderSuggester.setMinimumSize(new java.awt.Dimension(110, 20));
        orderSuggester.setPreferredSize(new java.awt.Dimension(200, 20));
        orderSuggester.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        generalPanel.add(orderSuggester, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(generalPanel, gridBagConstraints);

        seriePanel.setLayout(new GridBagLayout());
        serieLabel.setText("Serie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        seriePanel.add(serieLabel, gridBagConstraints);

        serieCombo.setPreferredSize(new java.awt.Dimension(200, 20));
        // Choosing another series recomputes the document number through updateNumber.
        serieCombo.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateNumber(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        seriePanel.add(serieCombo, gridBagConstraints);

        numberLabel.setText("Numar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        seriePanel.add(numberLabel, gridBagConstraints);

        // Disabled so the user cannot change the number. It is filled from Common.getNrFactura for
        // the selected series, and finalizeDocument reads it as the document number.
        numberField.setToolTipText("Nu puteti modifica aceasta valoare!");
        numberField.setEnabled(false);
        numberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        seriePanel.add(numberField, gridBagConstraints);

        gapLabel.setText("  ");
        gapLabel.setMinimumSize(new java.awt.Dimension(10, 25));
        gapLabel.setPreferredSize(new java.awt.Dimension(10, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        seriePanel.add(gapLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(seriePanel, gridBagConstraints);

        emptyPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(emptyPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        documentPanel.add(headerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(4, 0, 4, 0);
        documentPanel.add(separator, gridBagConstraints);

        productsPanel.setBorder(BorderFactory.createTitledBorder("Produse"));
        productsPanel.setLayout(new GridBagLayout());

        productFieldsPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Denumire");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 1);
        productFieldsPanel.add(nameLabel, gridBagConstraints);

        umLabel.setText("U.M.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 6);
        productFieldsPanel.add(umLabel, gridBagConstraints);

        // Disabled; it is filled from the chosen product by loadProductDetails or
        // onBarcodeEntered, and addArticle refuses a line while it is blank.
        umField.setEnabled(false);
        umField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 6);
        productFieldsPanel.add(umField, gridBagConstraints);

        quantityLabel.setText("Cantitate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        productFieldsPanel.add(quantityLabel, gridBagConstraints);

        quantityField.setPreferredSize(new java.awt.Dimension(80, 20));
        // Enter in the quantity field moves focus to the Adauga button instead of adding the line
        // directly.
        quantityField.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                focusAddButton(evt);
            }
        });
        quantityField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                showQuantityHelp(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                clearQuantityHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        productFieldsPanel.add(quantityField, gridBagConstraints);

        addButton.setMnemonic('a');
        addButton.setText("Adauga");
        addButton.setPreferredSize(new java.awt.Dimension(100, 23));
        addButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
        addButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addArticle(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        productFieldsPanel.add(addButton, gridBagConstraints);

        productSuggester.setMaximumPopupSize(new java.awt.Dimension(600, 600));
        productSuggester.setMinimumPopupSize(new java.awt.Dimension(140, 50));
        // Leaving the product field runs loadProductDetails, which fills U.M., code and price from
        // the selected article and moves focus to the quantity.
        productSuggester.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                showProductHelp(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                loadProductDetails(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 0, 0, 15);
        productFieldsPanel.add(productSuggester, gridBagConstraints);

        // Read-only. The key listener still receives Enter, which onBarcodeEntered uses when
        // barcodes are enabled.
        codeField.setEditable(false);
        codeField.setPreferredSize(new java.awt.Dimension(100, 20));
        codeField.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
                onBarcodeEntered(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 3);
        productFieldsPanel.add(codeField, gridBagConstraints);

        codeLabel.setText("Cod produs");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 0, 0);
        productFieldsPanel.add(codeLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 3, 4, 10);
        productsPanel.add(productFieldsPanel, gridBagConstraints);

        articlesPanel.setToolTipText("");
        articlesPanel.setLayout(new BoxLayout(articlesPanel, BoxLayout.Y_AXIS));
        articlesTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Only the table is added here; the constructor adds noResultsPanel after it, so the
        // placeholder sits below the table in the vertical box.
        articlesPanel.add(articlesTable);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        productsPanel.add(articlesPanel, gridBagConstraints);

        totalPanel.setLayout(new GridBagLayout());
        totalField.setEditable(false);
        totalField.setPreferredSize(new java.awt.Dimension(86, 20));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        totalPanel.add(totalField, gridBagConstraints);

        totalLabel.setText("TOTAL GENERAL");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        totalPanel.add(totalLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 0, 4, 0);
        productsPanel.add(totalPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        documentPanel.add(productsPanel, gridBagConstraints);

        detailsPanel.setBorder(BorderFactory.createTitledBorder(""));
        detailsPanel.setLayout(new GridBagLayout());

        managerPanel.setLayout(new GridBagLayout());

        managerLabel.setText("Gestionar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        managerPanel.add(managerLabel, gridBagConstraints);

        managerSuggester.setMinimumPopupSize(new java.awt.Dimension(200, 60));
        managerSuggester.setPreferredSize(new java.awt.Dimension(200, 20));
        // Leaving the manager field copies the CNP of a manager picked from the suggestions into
        // cnpField.
        managerSuggester.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                showManagerHelp(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                updateManagerCnp(evt);
            }
        });
        managerSuggester.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                onManagerKeyTyped(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        managerPanel.add(managerSuggester, gridBagConstraints);

        cnpLabel.setText("CNP");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        managerPanel.add(cnpLabel, gridBagConstraints);

        cnpField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                showCnpHelp(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                clearCnpHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        managerPanel.add(cnpField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(managerPanel, gridBagConstraints);

        notesPanel.setLayout(new GridBagLayout());

        notesLabel.setText("Mentiuni  ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 30, 5, 5);
        notesPanel.add(notesLabel, gridBagConstraints);

        notesScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        notesScroll.setPreferredSize(new java.awt.Dimension(500, 40));

        notesArea.setRows(1);
        // Default notes text. loadDefaults replaces the dd.mm.yyyy placeholder once, with the date
        // picker's date at that moment.
        notesArea.setText("Prezentul Proces Verbal s-a incheiat astazi, dd.mm.yyyy, in doua exemplare originale, cate unul pentru fiecare parte.");

        notesArea.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusGained(java.awt.event.FocusEvent evt) {
                showNotesHelp(evt);
            }

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                clearNotesHelp(evt);
            }
        });
        notesArea.addInputMethodListener(new java.awt.event.InputMethodListener() {

            @Override
            public void caretPositionChanged(java.awt.event.InputMethodEvent evt) {
            }

            @Override
            public void inputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
                onNotesInputChanged(evt);
            }
        });
        notesArea.addKeyListener(new java.awt.event.KeyAdapter() {

            @Override
            public void keyTyped(java.awt.event.KeyEvent evt) {
                onNotesKeyTyped(evt);
            }
        });
        notesScroll.setViewportView(notesArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.01;
        gridBagConstraints.insets = new Insets(5, 11, 5, 0);
        notesPanel.add(notesScroll, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(notesPanel, gridBagConstraints);

        spacerPanel.setMinimumSize(new Dimension(10, 50));
        spacerPanel.setPreferredSize(new Dimension(10, 50));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        detailsPanel.add(spacerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        documentPanel.add(detailsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.25;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(documentPanel, gridBagConstraints);

        // The finalize button starts with the PV caption; applyGestiuneSettings sets the caption
        // for each mode.
        finalizeButton.setText(pvNextLabel);
        finalizeButton.setPreferredSize(new java.awt.Dimension(220, 23));
        finalizeButton.setIcon(nextIcon);
        finalizeButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                finalizeDocument(evt);
            }
        });
        // buttonPanel is placed in the form here and is also passed to JPMainPane in the
        // constructor.
        buttonPanel.add(finalizeButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 35, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Reconfigures the form after the giver changes. It picks the receiver list and the mode,
     * applies the giver's settings, filters products by the giver's id, and then moves focus to
     * the receiver.
     */
    private void updateReceiverMode(FocusEvent evt) {
        // Temporary focus loss, such as switching to another window or opening a popup, leaves
        // everything as it is; only a real move away from the field reconfigures the form.
        if (evt.isTemporary()) {
            return;
        }
        SBAutoSuggesterJTextFieldAngajati sbasa = (SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField();
        char tip = sbasa.getTipSelectedItem();
        int gestiune_id = sbasa.getGestiuneIdOfSelectedItem();
        // Three cases. A giver with id 1 lists gestiuni as receivers and sets voucher mode. A
        // giver whose type char is 'a' and whose id is not 1 also lists gestiuni but sets PV mode.
        // Any other giver lists employees (MODE_ANGAJATI) and sets PV mode.
        if (tip == 'a' || gestiune_id == 1) {
            ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_GESTIUNI);
            isPvMode = (gestiune_id != 1);
        } else {
            ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_ANGAJATI);
            isPvMode = true;
        }
        // The settings are applied after isPvMode is set, because applyGestiuneSettings branches
        // on it. A lookup error is only printed.
        try {
            Gestiune gest = Gestiune.get(gestiune_id);
            if (gest != null) {
                applyGestiuneSettings(gest);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        ((SBACPanelProduse) productSuggester).setGestiuneId(gestiune_id);
        receiverSuggester.getSbTextField().requestFocus();
        helpPane.setText(helpDefault);
    }

    /**
     * Recomputes the document number for the newly chosen series.
     */
    private void updateNumber(java.awt.event.ActionEvent evt) {
        Serie s = (Serie) serieCombo.getSelectedItem();
        numberField.setText(Common.getNrFactura(s.getSerieId()));
    }

    /**
     * Validates the date, both parties, the series, the number and the lines, stopping with a
     * message at the first failure. It then builds the transaction and the document for the
     * current mode, saves and reloads it inside a client transaction, rolls that transaction back,
     * and opens the report preview on the reloaded document.
     */
    private void finalizeDocument(java.awt.event.ActionEvent evt) {
        System.gc();

        Date data = null;
        data = datePicker.getDate();
        if (data == null) {
            Messages.showError(this, "Va rugam sa introduceti o data valida!", "Atentie");
            return;
        }
        // Common.isDateNearInstall decides whether the date is allowed; the message says that
        // documents more than 45 days after installation need a licence.
        if (!Common.isDateNearInstall(data)) {
            Messages.showError(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
            return;
        }

        String denGestPred = giverSuggester.getText();
        if (denGestPred.length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti denumirea gestiunii predatoare!", "Atentie");
            return;
        }
        Gestiune gestiunePred = null;
        try {
            // A database error is only printed and leaves gestiunePred null, which the next check
            // reports as an invalid giver.
            gestiunePred = Gestiune.get(((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).getGestiuneIdOfSelectedItem());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (gestiunePred == null) {
            Messages.showError(this, "Gestiunea predatoare nu este corecta!\n" + "Va rugam sa introduceti o gestiune valida!", "Atentie");
            return;
        }
        // Type 1 is always refused, and type 2 is accepted only for id 1. For example, a type-2
        // gestiune with id 5 is refused, a type-2 gestiune with id 1 passes, and every other type
        // passes.
        if (gestiunePred.getTip() == 1
                || (gestiunePred.getTip() == 2
                && gestiunePred.getId() != 1)) {
            Messages.showError(this, "Gestiunea predatoare trebuie sa fie de tip obiecte de inventar!\n" + "Va rugam sa introduceti o gestiune valida!", "Atentie");
            return;
        }
        String denGestPrim = receiverSuggester.getText();
        if (denGestPrim.length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti denumirea gestiunii primitoare!", "Atentie");
            return;
        }
        Gestiune gestiunePrim = null;
        try {
            gestiunePrim = Gestiune.get(((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).getGestiuneIdOfSelectedItem());
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        if (gestiunePrim == null) {
            Messages.showError(this, "Gestiunea primitoare nu este corecta!\n" + "Va rugam sa introduceti o gestiune valida!", "Atentie");
            return;
        }
        if (gestiunePrim.getTip() == 1
                || (gestiunePrim.getTip() == 2
                && gestiunePrim.getId() != 1)) {
            Messages.showError(this, "Gestiunea primitoare trebuie sa fie de tip obiecte de inventar!\n" + "Va rugam sa introduceti o gestiune valida!", "Atentie");
            return;
        }
        // Giver id 1 may only hand over to id 2; any other receiver stops here and focus goes back
        // to the receiver field.
        if (gestiunePred.getId() == 1 && gestiunePrim.getId() != 2) {
            Messages.showError(this, "<html>Din gestiunea <b>Obiecte inventar</b> nu puteti transfera produse "
                    + "decat in <b>Obiecte inventar in folosinta</b>!<br>Daca doriti sa dati produsele in folosinta "
                    + "unui angajat, transferati-le in gestiunea Obiecte inventar<br>in folosinta si apoi emiteti un <b>Proces Verbal "
                    + "Predare Primire</b> spre angajat.</html>", "Atentie");
            receiverSuggester.getSbTextField().requestFocus();
            return;
        }
        if (serieCombo.getSelectedIndex() == -1) {
            Messages.showError(this, "Va rugam sa selectati o serie valida !", "Atentie");
            return;
        }
        Serie serie = (Serie) serieCombo.getSelectedItem();

        String numar = numberField.getText();
        if (numar.length() == 0) {
            Messages.showError(this, "Numarul documentului nu este introdus!\n" + "Va rugam sa introduceti un numar!", "Atentie");
            return;
        }

        // An empty list is refused before any database work starts.
        if (articole.size() == 0) {
            Messages.showError(this, "Va rugam sa introduceti cel putin un produs!", "Atentie");
            return;
        }

        // Uses the combo's scale only while the combo is visible; otherwise 2. It is stored in the
        // transaction.
        int precizie = defaultPrecision;

        if (precisionCombo.isVisible()) {
            precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
        }

        // Stamps both gestiune names on every line before the document is built, so the saved and
        // previewed lines carry them.
        for (Articol a : articole) {
            a.setGestiunePredatoare(gestiunePred.getDenumire());
            a.setGestiunePrimitoare(gestiunePrim.getDenumire());
        }
        DocumentStoc document = null;

        try {
            // Each path out of this block, including the successful one, calls
            // rollbackClientTransaction. The database is therefore left as it was before the
            // block.
            DBAccess.beginClientTransaction();
            // Verificam ca document sa aiba data mai mare sau egala cu data
            // ultimului
            Date maxData = Tranzactie.getMaxDate();
            // An earlier date than the newest existing transaction is allowed only if the user
            // answers Yes; otherwise the transaction is rolled back and nothing else happens.
            if (data.compareTo(maxData) < 0) {
                if (Messages.askYesNo(this, "Data documentului este mai veche decat a ultimului document introdus!\n" + "Doriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
                    DBAccess.rollbackClientTransaction();
                    return;
                }

            }
            int gestiunePredId = gestiunePred.getId();
            int gestiunePrimId = gestiunePrim.getId();
            // Same giver and receiver raises StocException, which the catch below rolls back and
            // shows as "Eroare finalizare".
            if (gestiunePredId == gestiunePrimId) {
                throw new StocException("Gestiune primitoare trebuie sa fie diferita de gestiune predatoare!");
            }
            // The transaction type is "PVPP" or "BCOB" by mode, and notes are stored only in PV
            // mode. In PV mode the manager text is saved as the name, then "~##~", then the CNP,
            // or as an empty string when no name is typed; in voucher mode only the name is saved.
            Tranzactie t = new Tranzactie(-1, serie.getSerieId(), numar, isPvMode ? "PVPP" : "BCOB", "I",
                    new java.sql.Date(data.getTime()), 0, 0, gestiunePredId, gestiunePrimId, "",
                    orderSuggester.getText(), precizie, 0, 0, "", "", "", isPvMode ? notesArea.getText() : "",
                    isPvMode ? managerSuggester.getText().isEmpty() ? ""
                            : managerSuggester.getText() + "~##~" + cnpField.getText() : managerSuggester.getText(),
                    serie.getSerie(), 'a', "v");
            Angajat a = new Angajat(0, "", "", "");
            Furnizor f = new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");
            // The document class follows isPvMode; every cast below relies on the same flag, which
            // stays unchanged while this method runs.
            document = isPvMode ? new ProcesVerbalPredarePrimire(t, articole, null, serie.getSerie(), numar, gestiunePred, gestiunePrim, a, f, 4) : new BonConsumOB(t, articole, null, serie.getSerie(), numar, gestiunePred, gestiunePrim, a, f, 4);
            if (isPvMode) {
                ((ProcesVerbalPredarePrimire) document).save(t);
            } else {
                ((BonConsumOB) document).save(t);
            }
            // Reloads the saved document by series id, number and series text. A null result means
            // the save did not produce a findable document and is reported as a StocException.
            document = isPvMode ? ProcesVerbalPredarePrimire.load(serie.getSerieId(), ((ProcesVerbalPredarePrimire) document).getNumar(), serie.getSerie()) : BonConsumOB.load(serie.getSerieId(), ((BonConsumOB) document).getNumar(), serie.getSerie());
            if (document == null) {
                throw new StocException("Documentul nu a fost introdus!");
            }
            // The reloaded document is given the in-memory lines, the ones carrying the gestiune
            // names stamped above.
            if (isPvMode) {
                ((ProcesVerbalPredarePrimire) document).setArticoleForSave(articole);
            } else {
                ((BonConsumOB) document).setArticoleForSave(articole);
            }
            // The save is undone here, before the preview opens. The previewed document therefore
            // keeps id -1, and nothing from this method stays in the database.
            DBAccess.rollbackClientTransaction();
            if (isPvMode) {
                ((ProcesVerbalPredarePrimire) document).setId(-1);
            } else {
                ((BonConsumOB) document).setId(-1);
            }
            ReportGenerator r = new ReportGenerator(document);
            r.showDocumentStocPreview();
            // Only a finalized preview closes the dialog. If the preview's next-document button
            // was pressed, a fresh dialog opens on the same parent.
            if (r.isFinalized()) {
                dispose();
                if (r.isNextDocPressed()) {
                    new JDialogTransferObiecteInventar((Window) getParent()).setVisible(true);
                }
            }
        } catch (StocException e) {
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, e.getMessage(), "Eroare finalizare");
        } catch (SQLException e) {
            DBAccess.rollbackClientTransaction();
            e.printStackTrace();
            new JDialogError(JDialogTransferObiecteInventar.this, e).setVisible(true);
        }
    }

    private void focusAddButton(java.awt.event.ActionEvent evt) {
        addButton.requestFocus();
    }

    private void openStockReport(java.awt.event.ActionEvent evt) {
        // Opens the stock in/out report for the giver's name; the parent is cast to Frame.
        new JDialogRaportStocIntrariIesiri((Frame) getParent(), true, giverSuggester.getText()).setVisible(true);
    }

    private void onPriceAction(java.awt.event.ActionEvent evt) {
    }

    private void onWindowClosing(java.awt.event.WindowEvent evt) {
    }

    /**
     * Adds a scanned product in one step when barcodes are enabled. On Enter it looks up the
     * article by the code in codeField, fills name, U.M. and a quantity of 1, and presses Adauga.
     */
    private void onBarcodeEntered(java.awt.event.KeyEvent evt) {
        if (!codBareEnabled) {
            return;
        }
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            String cb = codeField.getText();
            int articolId = Articol.findIdByCod(cb);
            // An id below 1 means no article has this code; the field keeps its text and focus so
            // the user can scan again.
            if (articolId < 1) {
                Messages.showError(this, "Produsul cu codul de bare " + cb + " nu a fost gasit in baza de date!", "Eroare");
                codeField.requestFocus();
            } else {
                Articol art = Articol.get(articolId);
                productSuggester.setText(art.getDenumire());
                umField.setText(art.getUM());
                quantityField.setText("1");
                // doClick runs addArticle at once on this thread, reading the fields just filled
                // and the code still in codeField. In barcode mode, a repeat scan of the same
                // product is merged into one line with a higher quantity.
                addButton.doClick();
                // Records in the config that the last product came from a scan; loadProductDetails
                // sets the same key to "false" when a product is picked by name.
                Config c = new Config();
                c.setValue("cod_bare_mode_transfer_depozit", "true");
                codeField.requestFocus();
            }
        }
    }

    private void showProductHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpProduct);
    }

    /**
     * Opens the add-employee dialog later on the event thread. After its setVisible returns, the
     * receiver is switched to the employee list and the name returned by getLastAngajatAdded is
     * selected. The two println calls only log the giver's ids.
     */
    private void addEmployee(final java.awt.event.ActionEvent evt) {
        System.out.println("Angajat id " + ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).getAngajatIdOfSelectedItem());
        System.out.println("Gestiune id " + ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).getGestiuneIdOfSelectedItem());
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JDialogAdaugaAngajat jdaga = new JDialogAdaugaAngajat(JDialogTransferObiecteInventar.this);
                jdaga.setVisible(true);
                String s = jdaga.getLastAngajatAdded();
                ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_ANGAJATI);
                ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setSelectedItem(s);
            }
        });
    }

    private void showManagerHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpManager);
    }

    /**
     * Fills the CNP only when the manager field holds a Gestionar picked from the suggestions. A
     * typed name that matches none leaves cnpField as it was, so a CNP typed by hand is kept.
     */
    private void updateManagerCnp(FocusEvent evt) {
        if (evt.isTemporary()) {
            return;
        }
        Object o = ((SBAutoSuggesterJTextFieldGestionar) managerSuggester.getSbTextField()).getSelectedItem();
        if (o instanceof SBAutoSuggesterJTextFieldGestionar.Gestionar) {
            SBAutoSuggesterJTextFieldGestionar.Gestionar g = (SBAutoSuggesterJTextFieldGestionar.Gestionar) o;
            cnpField.setText(g.getCnp());
        }
        helpPane.setText(helpDefault);
    }

    private void onManagerKeyTyped(java.awt.event.KeyEvent evt) {
    }

    private void showNotesHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpNotes);
    }

    private void clearNotesHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpDefault);
    }

    private void onNotesInputChanged(java.awt.event.InputMethodEvent evt) {
    }

    private void onNotesKeyTyped(java.awt.event.KeyEvent evt) {
    }

    /**
     * On a permanent focus loss, focus jumps to the product field. The help text is reset in every
     * case.
     */
    private void onReceiverFocusLost(java.awt.event.FocusEvent evt) {
        if (!evt.isTemporary()) {
            productSuggester.getSbTextField().requestFocus();
        }
        helpPane.setText(helpDefault);
    }

    private void showGiverHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpGiver);
    }

    /**
     * PV mode shows how to pick or add a receiver; voucher mode shows the "Obiecte inventar"
     * transfer rule instead.
     */
    private void showReceiverOrGiverHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(isPvMode ? helpReceiver : helpObiecteInventar);
    }

    private void showCnpHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpCnp);
    }

    private void clearCnpHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpDefault);
    }

    private void showQuantityHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpQuantity);
    }

    private void clearQuantityHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(helpDefault);
    }

    /**
     * When a product is selected, loads its U.M., code and price with a parameterised query by id
     * and moves focus to the quantity. If nothing is selected (empty id), only the help text is
     * reset.
     */
    private void loadProductDetails(java.awt.event.FocusEvent evt) {
        String id = productSuggester.getIdOfSelectedItem();
        if (id.length() != 0) {
            // U.M. and quantity are cleared before the query, so an id with no row leaves both
            // empty. codeField and priceField keep their old values in that case.
            umField.setText("");
            quantityField.setText("");
            String query = "SELECT * FROM articole WHERE articol_id = ?";
            try {
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{id});
                if (rs.next()) {
                    umField.setText(rs.getString("um"));
                    codeField.setText(rs.getString("cod"));
                    priceField.setText(rs.getString("pret"));
                    ((SBAutoSuggesterJTextField) umField).hidePopup();
                }
                quantityField.requestFocus();

                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // A product picked by name clears the scan flag that onBarcodeEntered sets.
            if (codBareEnabled) {
                Config c = new Config();
                c.setValue("cod_bare_mode_transfer_depozit", "false");
            }
        }
        helpPane.setText(helpDefault);
    }

    /**
     * Rescales every line quantity and the total to the newly chosen precision with HALF_UP
     * rounding. Line prices and values are not recomputed.
     */
    private void onPrecisionChanged(java.awt.event.ItemEvent evt) {
        // A combo selection change fires a DESELECTED event for the old item and a SELECTED event
        // for the new one; handling only SELECTED rescales once per change.
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        int precizie = defaultPrecision;

        if (precisionCombo.isVisible()) {
            precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
        }
        for (Articol art : articole) {
            if (art.getCantitate() != null) {
                // For example, a quantity of 2.5055 becomes 2.51 at scale 2, and then 2.510 if the
                // scale goes back to 3; the digit lost in rounding does not come back.
                art.setCantitate(art.getCantitate().setScale(precizie, RoundingMode.HALF_UP));
            }
        }
        ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
        atm.refreshData();
        // The total is rescaled in the same way, so it can show more decimals than the values it
        // sums.
        totalGeneral = totalGeneral.setScale(precizie, RoundingMode.HALF_UP);
        totalField.setText(totalGeneral.toString());
    }

    private void onWindowActivated(java.awt.event.WindowEvent evt) {
        System.gc();
    }

    private void closeDialog(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Validates the entry row, checks stock in the giver location, and adds the requested quantity
     * as one line per stock lot returned by listStocByDate, each line at its lot's price. In
     * barcode mode, earlier lines for the same product are first taken out and their quantity is
     * added to the request. Every failure after that puts those lines back through
     * restoreArticole.
     */
    private void addArticle(java.awt.event.ActionEvent evt) {
        try {
            String den;
            String um;
            BigDecimal cantitate;
            // Passed unchanged as the insert flag of every line built below.
            char insert = 'n';
            int articolId;

            den = productSuggester.getText();
            if (den.trim().length() == 0) {
                Messages.showError(this, "Introduceti denumirea articolului!", "Atentie");
                return;
            }

            um = umField.getText();
            if (um.trim().length() == 0) {
                Messages.showError(this, "Introduceti unitatea de masura a articolului!", "Atentie");
                return;
            }

            if (quantityField.getText().trim().length() == 0) {
                Messages.showError(this, "Introduceti cantitatea!", "Atentie");
                return;
            }

            int precizie = defaultPrecision;
            if (precisionCombo.isVisible()) {
                try {
                    precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
                } catch (NumberFormatException e) {/* nu facem nimic */

                }
            }
            try {
                // A comma is accepted as the decimal separator: "1,5" becomes 1.5, which is scaled
                // to 1.50 at precision 2. Text such as "abc" raises NumberFormatException and is
                // reported.
                cantitate = new BigDecimal(quantityField.getText().replaceAll(",", "."));
                cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                Messages.showError(this, "Introduceti un numar valid pentru cantitate!", "Atentie");
                return;
            }
            String cod = codeField.getText().trim();
            // The typed code narrows the lookup only when codes or barcodes are enabled; otherwise
            // the lookup goes by name alone.
            articolId = StocArticol.findArticolId(den, codProdusEnabled || codBareEnabled ? cod : null);

            Articol artRemoved = null;
            int indexArtRemoved = 0;
            ArrayList<Articol> articoleRemoved = new ArrayList<Articol>();
            // A product already in the list is handled in one of two ways. Barcode mode merges:
            // every matching row is removed, its quantity is added to the new one, and its
            // value is subtracted from the total, so two scans of 1 give one quantity of 2.
            // Otherwise a repeat is refused.
            for (Iterator<Articol> itArt = articole.iterator(); itArt.hasNext();) {
                Articol a = itArt.next();
                if (a.getArticol_id() == articolId) {
                    if (codBareEnabled) {
                        // Stergem toate aparitiile acestui produs, pentru a evita double entry
                        cantitate = cantitate.add(a.getCantitate());
                        if (artRemoved == null) {
                            artRemoved = a;
                            indexArtRemoved = articole.indexOf(a);
                        }
                        // Every removed row is collected, but only the first one's position is
                        // remembered. restoreArticole puts them all back as one block at that
                        // position.
                        articoleRemoved.add(a);
                        itArt.remove();
                        totalGeneral = totalGeneral.subtract(a.getValoare());
                    } else {
                        Messages.showError(this, "Nu puteti adauga acelasi produs de doua ori!", "Eroare");
                        return;
                    }
                }
            }

            // Checked after the merge loop; any rows the loop removed for an id below 1 are not
            // put back before this return.
            if (articolId < 1) {
                Messages.showError(this, "Produsul/Serviciul nu exista in nomenclator!", "Atentie");
                productSuggester.getSbTextField().requestFocus();
                return;
            }

            String denGestPred = giverSuggester.getText();

            if (denGestPred.length() == 0) {
                Messages.showError(this, "Va rugam sa introduceti denumirea gestiunii predatoare!", "Atentie");
                // Each early return from this point puts the merged-out rows back, so a refused
                // add leaves the list and the total as they were.
                restoreArticole(indexArtRemoved, articoleRemoved);
                return;
            }
            int gId = ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).getGestiuneIdOfSelectedItem();
            Gestiune gestiunePred;
            if ((gestiunePred = Gestiune.get(gId)) == null) {
                Messages.showError(this, "Gestiunea predatoare nu este corecta!\n" + "Va rugam sa introduceti o gestiune valida!", "Atentie");
                restoreArticole(indexArtRemoved, articoleRemoved);
                return;
            }

            BigDecimal cantitateStoc;
            try {
                // The id is looked up again inside the giver's gestiune. Only the product code
                // (codProdusEnabled) narrows this lookup, not the barcode.
                articolId = StocArticol.findArticolIdInGestiune(den, codProdusEnabled ? codeField.getText() : null, gestiunePred.getId());
                cantitateStoc = StocArticol.sumCantitate(gestiunePred.getId(), articolId);
                cantitateStoc = cantitateStoc.setScale(precizie, RoundingMode.HALF_UP);
                // Daca qtty == 0
                if (cantitateStoc.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showError(this, "Produsul nu exista pe stoc!", "Atentie");
                    quantityField.setText(BigDecimal.ZERO.toString());
                    restoreArticole(indexArtRemoved, articoleRemoved);
                    productSuggester.requestFocus();
                    return;
                }
                //	Daca qtty < qtty_introdusa
                if (cantitateStoc.compareTo(cantitate) == -1) {
                    Messages.showError(this, "Cantitatea de pe stoc este mai mica decat cantitatea introdusa!", "Atentie");
                    quantityField.setText(cantitateStoc.toString());
                    if (artRemoved != null) {
                        restoreArticole(indexArtRemoved, articoleRemoved);
                    }
                    ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
                    atm.refreshData();
                    return;
                }
            } catch (SQLException e1) {
                new JDialogError(null, e1).setVisible(true);
                return;
            }
            Date data = datePicker.getDate();
            // Stock lots of this article in the giver gestiune are read for the picker's date.
            // Lines are taken from them in the order returned, until the requested quantity is
            // used up.
            Vector<StocArticol> stoc = StocArticol.listStocByDate(gestiunePred.getId(), articolId, data, true);
            BigDecimal cantitateRamasa = cantitate;
            // The loop stops at the end of the lots or as soon as nothing remains to place, so the
            // lots left over are never read.
            for (Iterator<StocArticol> it = stoc.iterator(); it.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0;) {
                StocArticol stocArticol = it.next();
                cantitateStoc = stocArticol.getCantitate();
                cantitateStoc = cantitateStoc.setScale(precizie, RoundingMode.HALF_UP);
                BigDecimal pret = stocArticol.getPret();
                if (cantitateStoc.compareTo(cantitateRamasa) < 0) {
                    Articol articol = new Articol(den, um, "", "", "RO", "RON", 'n', 0, -1, pret, cantitateStoc,
                            pret.multiply(cantitateStoc).setScale(precizie, RoundingMode.HALF_UP), BigDecimal.valueOf(0L), insert, "articol", -1,
                            BigDecimal.valueOf(0L));
                    articol.setArticol_id(articolId);
                    articol.setCod(cod);
                    totalGeneral = totalGeneral.add(articol.getValoare());
                    articole.add(articol);
                    cantitateRamasa = cantitateRamasa.subtract(cantitateStoc);
                    cantitateRamasa = cantitateRamasa.setScale(precizie, RoundingMode.HALF_UP);
                } else {
                    Articol articol = new Articol(den, um, "", "", "RO", "RON", 'n', 0, -1, pret, cantitateRamasa,
                            pret.multiply(cantitateRamasa).setScale(precizie, RoundingMode.HALF_UP), BigDecimal.valueOf(0L), insert, "articol", -1,
                            BigDecimal.valueOf(0L));
                    articol.setArticol_id(articolId);
                    articol.setCod(cod);
                    totalGeneral = totalGeneral.add(articol.getValoare());
                    articole.add(articol);
                    BigDecimal cantTmp = cantitateStoc.subtract(cantitateRamasa);
                    cantTmp = cantTmp.setScale(precizie, RoundingMode.HALF_UP);
                    cantitateRamasa = BigDecimal.ZERO;
                }
            }
            // If the lots together held less than requested, the user is warned, but the lines
            // already added stay in the list and in the total.
            if (cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                Messages.showError(this, "Cantitatea de pe stoc nu este suficienta!", "Atentie");
            }
            ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
            atm.refreshData();

            productSuggester.setText("");
            umField.setText("");
            quantityField.setText("");
            codeField.setText("");
            totalField.setText(totalGeneral.toString());
            productSuggester.requestFocus();

            // Scrolls back to the header only when the content pane is a JScrollPane; it runs
            // later so the layout has been updated first.
            if (getContentPane() instanceof JScrollPane) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        headerPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                    }
                });
            }
            // Hides the placeholder as soon as the list holds at least one line.
            setResultsVisible(articole.isEmpty() ? (Boolean) false : (Boolean) true);
            productSuggester.getSbTextField().requestFocus();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the form's starting state: zero total, table model with a delete button in its last
     * column, date picker and dated notes text. It preselects "Obiecte inventar in folosinta" as
     * giver in PV mode when that gestiune exists, lists employees as receivers, and numbers the
     * document from the first 'v' series. It does not call applyGestiuneSettings.
     */
    private void loadDefaults() throws Exception {
        totalField.setText("0.00");
        totalField.setHorizontalAlignment(JTextField.RIGHT);
        articlesTable.setModel(new ArticoleTableModel());
        // The delete button column goes on the last column, "Sterge", and works with
        // ArticoleTable.onRowChanged. The model must already be set so that getColumnCount
        // reflects the code column.
        new ButtonColumn((SBJTable) articlesTable, articlesTable.getColumnCount() - 1);
        datePanel.add(datePicker);
        // The date is written into the notes text here only once; a later change of date does not
        // update the text.
        notesArea.setText(notesArea.getText().replace("dd.mm.yyyy", Common.dateFormat.format(datePicker.getDate())));
        Gestiune g = Gestiune.findByDenumire("Obiecte inventar in folosinta");
        if (g != null) {
            ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).setSelectedItem(g.getDenumire());
            ((SBACPanelProduse) productSuggester).setGestiuneId(g.getId());
            // PV mode is set only when the gestiune is found; otherwise isPvMode keeps its static
            // value from before.
            isPvMode = true;
        }
        ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_ANGAJATI);

        Serie[] serii = Common.getSeries('v');
        serieCombo.setModel(new DefaultComboBoxModel<Serie>(serii));
        if (serieCombo.getItemCount() > 0) {
            // A DefaultComboBoxModel built from a non-empty array selects its first item, so index
            // is 0 here and serii[index] matches the combo's selection.
            int index = serieCombo.getSelectedIndex();
            int serie_id = serii[index].getSerieId();

            String no = Common.getNrFactura(serie_id);
            numberField.setText(no);
        } else {
            numberField.setText("");
        }
        receiverSuggester.requestFocus();
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller show up in the table and in
     * finalizeDocument.
     */
    public ArrayList<Articol> getArticole() {
        return articole;
    }

    /**
     * Puts back the rows addArticle took out for a merge, as one block starting at index, adds
     * their values back to the total, and refreshes the total field and the table.
     */
    private void restoreArticole(int index, ArrayList<Articol> removed) {
        articole.addAll(index, removed);
        for (Articol a : removed) {
            totalGeneral = totalGeneral.add(a.getValoare());
        }
        totalField.setText(totalGeneral.toString());
        ((ArticoleTableModel) articlesTable.getModel()).refreshData();
    }

    /**
     * Starts the dialog on its own for the current company, on the event thread and with no parent
     * window.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogTransferObiecteInventar(null).setVisible(true);
            }
        });
    }

    /**
     * Table for the lines: column 1 (the name) gets a multi-line renderer and editor, the last
     * column keeps the base class renderer that ButtonColumn relies on, and every other column is
     * drawn with CellLabel.
     */
    private class ArticoleTable extends SBJTable {

        public ArticoleTable(JPanel panel) {
            super(panel);
            getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 1) {
                // A new renderer is created on every call, once for each cell painted.
                return new MultiLineCellRenderer(this);
            } else if (column == getColumnCount() - 1) {
                return super.getCellRenderer(row, column);
            }
            return new CellLabel();
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 1) {
                return new MultiLineCellEditor(this);
            }
            return super.getCellEditor(row, column);
        }

        /**
         * Row-change hook of SBJTable; here it deletes the selected line.
         */
        @Override
        public void onRowChanged() {
            removeSelectedArticle();
        }
    }

    /**
     * Deletes the selected line and subtracts its value from the total. A line is refused while a
     * later line has the same name: addArticle splits one product into several lot lines, and the
     * later ones must go first.
     */
    public void removeSelectedArticle() {
        if (articlesTable.getSelectedRow() == -1) {
            return;
        }
        ArticoleTableModel atm = (ArticoleTableModel) articlesTable.getModel();
        Articol art = articole.get(articlesTable.getSelectedRow());
        // For example, with rows 1 and 2 both holding the same product, deleting row 1 is refused,
        // deleting row 2 is allowed, and after that row 1 can go. Only the names are compared, not
        // the article ids.
        if (articlesTable.getSelectedRow() < articole.size() - 1) {
            for (int i = articlesTable.getSelectedRow() + 1; i < articole.size(); i++) {
                if (articole.get(i).getDenumire().equals(art.getDenumire())) {
                    Messages.showError(JDialogTransferObiecteInventar.this, "Trebuie sa stergeti intai pozitia corespunzatoare unei intrari ulterioare " + "(mai jos in tabel)! ", "Atentie");
                    return;
                }
            }
        }
        articole.remove(articlesTable.getSelectedRow());
        totalGeneral = totalGeneral.subtract(art.getValoare());
        totalField.setText(totalGeneral.toString());
        atm.refreshData();
        setResultsVisible(articole.isEmpty() ? (Boolean) false : (Boolean) true);
    }

    /**
     * Table model over articole. The column sets differ by code mode: 8 columns with a code column
     * at index 2, or 7 without it; getValueAt switches on the same flags, so the indexes stay in
     * step.
     */
    public class ArticoleTableModel extends SBArticoleTableModel {

        public ArticoleTableModel() {
            String textCodColumn = "";
            if (codProdusEnabled) {
                textCodColumn = "Cod produs";
            }
            if (codBareEnabled) {
                textCodColumn = "Cod de bare";
            }
            if (codProdusEnabled || codBareEnabled) {
                columnNames = new String[]{"Nr. crt.", "Denumire produs/serviciu", textCodColumn, "U.M.", "Cantitate", "Pret", "Valoare", "Sterge"};
                preferredColumnWidths = new int[]{20, 160, 40, 30, 50, 40, 40, 50};
            } else {
                columnNames = new String[]{"Nr. crt.", "Denumire produs/serviciu", "U.M.", "Cantitate", "Pret", "Valoare", "Sterge"};
                preferredColumnWidths = new int[]{20, 190, 30, 40, 40, 40, 50};
            }
        }

        /**
         * Only the last column, the delete button, is editable; every other cell is read-only in
         * the table.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == getColumnCount() - 1) {
                return true;
            }
            return false;
        }

        /**
         * Because isCellEditable allows only the last column, table edits reach this method only
         * for that column, which matches no case below and just fires a row update. Column 0 and
         * column 4 return before anything happens.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            if (col == 0 || col == 4) {
                return;
            }

            Articol art = articole.get(row);
            BigDecimal cantitate = art.getCantitate();

            int precizie = defaultPrecision;

            if (precisionCombo.isVisible()) {
                try {
                    precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
                } catch (NumberFormatException e) {/* nu facem nimic */

                }
            }

            switch (col) {
                case 1:
                    String denArt = value.toString();
                    // Testez sa vad daca exista articolul si analog cu cel din addArticol
                    String query = "SELECT articol_id, um FROM articole WHERE denumire like ? AND deleted = 'n'";
                    int articolId = -1;
                    String um = "";
                    try {
                        ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{denArt});
                        if (rs.next()) {
                            articolId = rs.getInt("articol_id");
                            um = rs.getString("um");
                        }
                        rs.close();
                    } catch (SQLException e) {
                        e.printStackTrace();
                        return;
                    }

                    // The line is renamed only when the article exists; otherwise it keeps its old
                    // name, id and U.M.
                    if (articolId != -1) {
                        art.setDenumire(denArt);
                        art.setArticol_id(articolId);
                        art.setUm(um);
                    } else {
                        Messages.showError(JDialogTransferObiecteInventar.this, "Articolul nu exista in nomenclator!", "Eroare Modificare");
                    }
                    break;
                case 2:
                    art.setUM(value.toString());
                    break;
                case 3:
                    if (value instanceof BigDecimal) {
                        // Only a BigDecimal above zero is applied; zero, negative numbers and
                        // values of other types leave the line unchanged.
                        if (((BigDecimal) value).compareTo(BigDecimal.ZERO) == 1) {
                            totalGeneral = totalGeneral.subtract(art.getCantitate());
                            art.setCantitate(((BigDecimal) value).setScale(precizie, RoundingMode.HALF_UP));
                            cantitate = art.getCantitate();
                            totalGeneral = totalGeneral.add(cantitate);
                            totalField.setText(totalGeneral.toString());
                        }
                    }
                    break;
            }
            fireTableRowsUpdated(row, row);
        }

        @Override
        public ArrayList<Articol> getData() {
            return articole;
        }

        /**
         * Builds the cell text for each column and pads price and value to at least scale 2 on
         * every read. For example, a price of 10 is shown as 10.00, and 10.125 keeps its three
         * decimals. Raising the scale never rounds, so the pad loses no digits.
         */
        @Override
        public Object getValueAt(int row, int col) {
            Articol art = articole.get(row);
            art.setPret(art.getPret().setScale(art.getPret().scale() > defaultPrecision ? art.getPret().scale() : defaultPrecision, RoundingMode.HALF_UP));
            art.setValoare(art.getValoare().setScale(art.getValoare().scale() > defaultPrecision ? art.getValoare().scale() : defaultPrecision, RoundingMode.HALF_UP));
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
                        // The quantity is shown without trailing zeros and in plain notation: 1.50
                        // shows as "1.5", and 100.00 shows as "100" rather than "1E+2".
                        return art.getCantitate().stripTrailingZeros().toPlainString();
                    case 5:
                        return art.getPret();
                    case 6:
                        return art.getValoare();
                    case 7:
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
                        return art.getCantitate().stripTrailingZeros().toPlainString();
                    case 4:
                        return art.getPret();
                    case 5:
                        return art.getValoare();
                    case 6:
                        return "";
                }
            }

            // Reached only for a column index outside the current layout.
            return null;
        }
    }

    /**
     * Shows the table alone when there are lines, or the placeholder at 120 pixels high when there
     * are none, and then revalidates the panel so the layout updates.
     */
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            articlesPanel.revalidate();
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 120));
            noResultsPanel.setVisible(true);
            articlesPanel.repaint();
            articlesPanel.revalidate();
        }
    }

    /**
     * Applies the mode in isPvMode to the form, given the giver's gestiune. It sets the receiver's
     * selected item, shows or hides the add-employee button, the notes and the order fields, loads
     * the matching series ('v' for PV, 'b' for vouchers), sets the captions and titles, and
     * recomputes the number.
     */
    private void applyGestiuneSettings(Gestiune gestiunePredatoare) {

        Serie[] serii = null;
        if (isPvMode) {
            // A giver of type 4 can only hand over to "Obiecte inventar in folosinta", so that
            // receiver is fixed and the add-employee button is hidden. Any other giver clears the
            // receiver for an employee to be picked or added.
            if (gestiunePredatoare.getTip() == 4) {
                ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setSelectedItem("Obiecte inventar in folosinta");
                addReceiverButton.setVisible(false);
            } else {
                ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setSelectedItem("");
                addReceiverButton.setVisible(true);
            }
            serii = Common.getSeries('v');
            // Without a 'v' series no handover report can be numbered. The user may open the
            // configuration dialog to define one, after which the series are read again.
            if (serii == null || serii.length == 0) {
                int raspuns = Messages.askYesNo(this, "Trebuie sa definiti o serie pentru Procesele Verbale Predare Primire inainte de a le emite. \n" + "Doriti sa definiti una acum?", "Atentie ");
                if (raspuns == JOptionPane.YES_OPTION) {
                    new JDialogConfigurare(this, true, 1, 'v');
                    serii = Common.getSeries('v');
                }
                // If still no 'v' series is defined, the form falls back to voucher mode: giver
                // "Obiecte inventar", receiver "Obiecte inventar in folosinta" from the gestiuni
                // list, and the add-employee button hidden. The method returns before the series
                // combo and captions are updated.
                if (!Common.isSerieDefinita('v')) {
                    ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_TOATE);
                    ((SBAutoSuggesterJTextFieldAngajati) giverSuggester.getSbTextField()).setSelectedItem("Obiecte inventar");
                    ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setMode(SBAutoSuggesterJTextFieldAngajati.MODE_GESTIUNI);
                    ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setSelectedItem("Obiecte inventar in folosinta");
                    addReceiverButton.setVisible(false);
                    isPvMode = false;
                    giverSuggester.getSbTextField().requestFocus();
                    return;
                }
                // Runs the whole setup again with the new series. Control then comes back here,
                // and the rest of this branch runs once more with the refreshed serii array.
                applyGestiuneSettings(gestiunePredatoare);
            }
            serieCombo.setModel(new javax.swing.DefaultComboBoxModel<Serie>(serii));
            notesLabel.setVisible(true);
            notesScroll.setVisible(true);
            notesArea.setVisible(true);
            orderLabel.setVisible(false);
            orderSuggester.setVisible(false);
            finalizeButton.setText(pvNextLabel);
            ((TitledBorder) documentPanel.getBorder()).setTitle(pvTitle.substring(("Introducere ").length()));
            documentPanel.repaint();
            setTitle(pvTitle);
        } else {
            ((SBAutoSuggesterJTextFieldAngajati) receiverSuggester.getSbTextField()).setSelectedItem("Obiecte inventar in folosinta");
            serii = Common.getSeries('b');
            serieCombo.setModel(new javax.swing.DefaultComboBoxModel<Serie>(serii));
            notesLabel.setVisible(false);
            notesScroll.setVisible(false);
            notesArea.setVisible(false);
            addReceiverButton.setVisible(false);
            orderLabel.setVisible(true);
            orderSuggester.setVisible(true);
            finalizeButton.setText(bonNextLabel);
            ((TitledBorder) documentPanel.getBorder()).setTitle(bonTitle.substring(("Introducere ").length()));
            documentPanel.repaint();
            setTitle(bonTitle);
        }

        // The number is computed from the combo's selected series through the serii array the
        // model was built from; with no series the number is cleared, which finalizeDocument then
        // refuses.
        if (serieCombo.getItemCount() > 0) {
            int index = serieCombo.getSelectedIndex();
            int serie_id = serii[index].getSerieId();

            String no = Common.getNrFactura(serie_id);
            numberField.setText(no);
        } else {
            numberField.setText("");
        }
    }
}
