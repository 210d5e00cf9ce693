/*
 * Implements a Swing dialog for entering a consumption voucher (bon consum). The user picks an
 * issuing warehouse, an employee, a date, a series and a number, then adds products whose released
 * quantity is split across that warehouse's stock lots in list order. Every product row lives in
 * the shared articole list. The table model reads that list directly, and addArticol, the row
 * editor in ArticoleTable, removeSelectedArticol and alegeBonRetur all rewrite it while keeping
 * total in step. A return mode, entered through alegeBonRetur, fills the list with negated rows
 * from an earlier voucher and locks the entry controls until the list is empty again.
 * finalizeBonConsum validates the header, then saves and reloads the document inside a client
 * transaction that it rolls back, and passes the loaded copy to a report preview.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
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
import norsatro.db.beans.BonConsum;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.db.beans.TranzactieDetaliu;
import norsatro.db.beans.TranzactieDetaliuReala;
import norsatro.frames.reports.JDialogRaportStocIntrariIesiri;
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
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * All handlers below run on the Swing event thread and call the database synchronously, so each
 * lookup blocks the dialog until it returns.
 */
public class JDialogBonConsum extends JDialog {

    JPMainPane helpPane;
    /**
     * HTML fragments shown in helpPane. Each input's focus-gained handler loads its own text, and
     * most focus-lost handlers put defaultHelpText back so the pane never keeps a stale hint.
     */
    static final String defaultHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici informatii ajutatoare despre respectivul camp." +
            "</div>";
    static final String gestiuneHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Selectati gestiunea din care doriti sa predati produsele." +
            " Pentru a da in folosinta obiecte de inventar, accesati din meniu <b>Intrari->Transfer produse->Proces Verbal Predare Primire.</b>" +
            "</div>";
    static final String angajatHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Selectati angajatul primitor." +
            "</div>";
    static final String produsHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Denumirea Produsului existent.  <br/> Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in " +
            "nomenclator a caror nume se potriveste cu ce scrieti. <br/>Dupa selectarea unui produs, programul " +
            "<b>cseompleteaza automat</b> denumirea si unitatea de masura ale acestuia." +
            "</div>";
    static final String cantEliberataHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Introduceti cantitatea pe care o eliberati fizic din gestiune." +
            "</div>";
    static final String cantNecesaraHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Introduceti cantitatea necesara." +
            "</div>";
    static final String nrComandaHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Optional: Numarul de comanda" +
            "</div>";
    static final String precizieHelpText = "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Selectati Numarul de Zecimale cu care vor fi atat Calculate cat si Afisate produsele pe document.<br/>" +
            "Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica.<br/>" +
            "Recomandat pentru situatii de preturi mici si cantitati mari." +
            "</div>";

    BonConsum bonConsum = null;

    private static final String TITLE = "Introducere Bon Consum";
    private static final int DEFAULT_PRECISION = 2;
    Icon nextIcon = new ImageIcon("./images/buttons/inainte.gif");
    /**
     * The picker starts on the current date but is only placed into datePanel by
     * initTableAndModels. Its date feeds the stock-lot lookups in addArticol and in the row
     * editor, and it becomes the saved document date in finalizeBonConsum.
     */
    SBDatePicker datePicker = new SBDatePicker(new Date());

    BigDecimal zeroValue = BigDecimal.valueOf(0, 2);
    JPanelNoResults noResultsPanel = new JPanelNoResults();
    BigDecimal zeroAmountA;
    BigDecimal zeroAmountB;
    boolean pendingFlag;
    /**
     * Document rows in table order. One product may occupy several consecutive rows, one per stock
     * lot it was drawn from. Rows whose storno id is not -1 come from an earlier voucher being
     * returned, and the list then holds only such rows: alegeBonRetur runs only on an empty list,
     * and addArticol refuses new products while any return row exists.
     */
    protected ArrayList<Articol> articole;

    /**
     * Sum of the rows' values. addArticol and removeSelectedArticol adjust it step by step, while
     * recalcTotal rebuilds it from the list and rounds it to precision.
     */
    protected BigDecimal total;
    /**
     * Read from Config in the constructor. When either flag is on, the code field takes part in
     * the article lookup and the table gains a code column; useCodBare also enables barcode entry
     * and the merging of a repeated product.
     */
    boolean useCodProdus;

    boolean useCodBare;
    /**
     * Scale used by recalcTotal and by the row editor's re-split. It starts at 2 and only
     * onPrecizieChanged changes it, while addArticol and finalizeBonConsum read the combo directly
     * each time.
     */
    protected int precision;

    /**
     * Return mode. alegeBonRetur sets it from JDialogAlegeBC, and removeSelectedArticol resets it
     * together with returTranzactie once the list is empty. While it is on, the row editor keeps
     * edited rows as they are instead of re-splitting them against stock.
     */
    boolean retur;
    Tranzactie returTranzactie;
    protected JButton addButton;
    protected JButton addAngajatButton;
    protected JButton finalizeButton;
    protected JButton viewStocButton;
    protected JButton alegeBonButton;
    protected JComboBox precisionCombo;
    protected JComboBox serieCombo;
    protected JFormattedTextField totalField;
    protected JLabel angajatLabel;
    protected JLabel codAngajatLabel;
    protected JLabel cantNecesaraLabel;
    protected JLabel cantEliberataLabel;
    protected JLabel codProdusLabel;
    protected JLabel dataLabel;
    protected JLabel produsLabel;
    protected JLabel gestiunePredLabel;
    protected JLabel gestionarLabel;
    protected JLabel numarLabel;
    protected JLabel precizieLabel;
    protected JLabel pretLabel;
    protected JLabel serieLabel;
    protected JLabel nrComandaLabel;
    protected JLabel totalGeneralLabel;
    protected JLabel umLabel;
    protected JMenuItem alegeBonMenuItem;
    protected JPanel tablePanel;
    protected JPanel buttonPanel;
    protected JPanel datePanel;
    protected JPopupMenu popupMenu;
    protected JPanel produsRowPanel;
    protected JPanel totalPanel;
    protected JPanel seriePanel;
    protected JPanel gestionarPanel;
    protected JPanel dataPanel;
    protected JPanel bonConsumPanel;
    protected JPanel gestiuneRowPanel;
    protected JPanel headerPanel;
    protected JPanel stocPanel;

    protected JSeparator separator;
    protected JTable articoleTable;
    protected SBACPanel angajatACPanel;
    protected JTextField codAngajatField;
    protected JTextField cantNecesaraField;
    protected JTextField cantEliberataField;
    protected JTextField codProdusField;
    protected SBACPanel produsACPanel;

    protected SBACPanel gestiuneACPanel;

    protected JTextField furnizorField;
    protected JTextField numarField;
    protected SBACPanel gestionarACPanel;
    protected JTextField pretField;
    protected JTextField umField;

    /**
     * Builds the dialog in a fixed order: the flags from Config, the empty row list, the preferred
     * size, the Swing components, the help-pane wrapper, and finally the table, series and
     * employee defaults. Each later step relies on the components created by initComponents.
     */
    public JDialogBonConsum(Window parent) {
        super(parent, Dialog.DEFAULT_MODALITY_TYPE);
        noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
        noResultsPanel.setPreferredSize(new Dimension(10, 70));
        noResultsPanel.setIcon(null);
        this.zeroAmountA = BigDecimal.ZERO;
        this.zeroAmountB = BigDecimal.ZERO;
        this.pendingFlag = false;
        this.total = BigDecimal.valueOf(0, 2);
        this.useCodProdus = new Config().getValue("cod_produs").equals("true");
        this.useCodBare = new Config().getValue("cod_bare").equals("true");
        this.precision = 2;

        this.retur = false;
        this.returTranzactie = null;


        // Turns off lenient parsing on the shared date formats, so a value with a field out of
        // range, such as month 13, is rejected instead of rolled over into the next year. These
        // are static fields of Common, so the setting also holds for every other user of them.
        Common.dateFormat.setLenient(false);
        Common.isoDateFormat.setLenient(false);

        initArticole();

        setResizable(false);
        // Preferred size depends on the screen. Exactly 1024x768 gives 95% of each side (972x729).
        // Wider than 1280 gives 1088 wide and 55% high. Anything else gives 85% wide and 55% high,
        // for example 1088x440 on 1280x800.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024 && dim.height == 768) {
            setPreferredSize(new Dimension(95 * dim.width / 100, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            setPreferredSize(new Dimension(1088, dim.height * 55 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 85 / 100, dim.height * 55 / 100));
        }
        setResizable(true);
        Common.setMinimumSize(this);
        initComponents();
        // The gestionar row stays hidden, yet onGestiuneFocusLost still fills its text field, and
        // finalizeBonConsum copies that text into the transaction.
        gestionarPanel.setVisible(false);

        ((SBJTable) articoleTable).setModel(new ArticoleTableModel());
        // The placeholder panel sits below the table inside tablePanel's vertical BoxLayout.
        // updateResultsVisibility toggles it, and the call below shows it because the list starts
        // empty.
        tablePanel.add(noResultsPanel);
        tablePanel.setMinimumSize(new java.awt.Dimension(20, 415));
        updateResultsVisibility(false);

        ((SBACPanelProduse) produsACPanel).setHideIfZero(true);
        boolean precizieEnabled = new Config().getValue("precizie").equals("true");
        if (Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || !precizieEnabled) {
            precizieLabel.setVisible(false);
            precisionCombo.setVisible(false);
        }

        // The help pane wraps the content pane that initComponents filled, together with
        // buttonPanel, so it must be built after initComponents. From here on getContentPane
        // returns the wrapper instead of the original panel.
        JPanel main = (JPanel) this.getContentPane();
        helpPane = new JPMainPane(main, buttonPanel);
        // Help-area size is 490x100 on exactly 1024x768, 620x100 on exactly 1280x800, and 620x85
        // on any other screen.
        if (dim.width == 1024 && dim.height == 768) {
            helpPane.setHelpSize(new Dimension(490, 100));
        } else if (dim.width == 1280 && dim.height == 800) {
            helpPane.setHelpSize(new Dimension(620, 100));
        } else {
            helpPane.setHelpSize(new Dimension(620, 85));
        }
        helpPane.stretchHelpPane();
        setContentPane(helpPane);
        setLocationRelativeTo(parent);

        // In product-code mode the code field is visible but stays disabled, as initComponents
        // created it, and is only filled from the chosen product. Barcode mode relabels the field
        // and enables typing, and onCodBareKey handles the Enter key there.
        codProdusField.setVisible(this.useCodProdus);
        codProdusLabel.setVisible(this.useCodProdus);
        angajatACPanel.setAlertIfNoMatch(true);
        gestiuneACPanel.setAlertIfNoMatch(true);

        if (this.useCodBare) {
            codProdusLabel.setVisible(true);
            codProdusLabel.setText("Cod de bare");
            codProdusField.setVisible(true);
            codProdusField.setEnabled(true);
        }


        // Failures while loading the table model, series or employees are only printed. The dialog
        // still opens with whatever parts were set up before the exception.
        try {

            initTableAndModels();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Common.installSelectAllOnFocus(codProdusField);
        Common.installSelectAllOnFocus(cantEliberataField);
        Common.installSelectAllOnFocus(cantNecesaraField);
    }

    /**
     * Resets the document to no rows and a total of 0.00 at scale 2.
     */
    private void initArticole() {
        articole = new ArrayList<>();
        total = BigDecimal.valueOf(0, 2);
    }

    /**
     * Creates every component and lays them out with GridBagLayout on the original content pane:
     * bonConsumPanel in row 0 and buttonPanel in row 1. Inside bonConsumPanel the rows are header
     * (0), separator (1), product entry (3), table (4), and total (5, right column). The popup
     * menu, the return button and the stock button are also created here; the return action is
     * reached through the menu item.
     */
    private void initComponents() {

        pretField = new javax.swing.JTextField();
        pretLabel = new javax.swing.JLabel();
        popupMenu = new javax.swing.JPopupMenu();
        alegeBonMenuItem = new javax.swing.JMenuItem();
        alegeBonButton = new javax.swing.JButton();
        stocPanel = new javax.swing.JPanel();
        viewStocButton = new javax.swing.JButton();

        bonConsumPanel = new javax.swing.JPanel();
        produsRowPanel = new javax.swing.JPanel();
        produsLabel = new javax.swing.JLabel();
        addButton = new javax.swing.JButton();
        codProdusField = new javax.swing.JTextField();
        // U.M. suggestions come from the um column of the articole table; the field is disabled
        // and gets its text from the chosen article.
        umField = new SBAutoSuggesterJTextField("articole", "um", true);
        cantEliberataField = new javax.swing.JTextField();
        codProdusLabel = new javax.swing.JLabel();
        umLabel = new javax.swing.JLabel();
        cantEliberataLabel = new javax.swing.JLabel();
        cantNecesaraLabel = new javax.swing.JLabel();
        produsACPanel = new SBACPanelProduse(" and g.tip!=1");
        cantNecesaraField = new javax.swing.JTextField();
        separator = new javax.swing.JSeparator();
        totalPanel = new javax.swing.JPanel();
        totalField = new javax.swing.JFormattedTextField();
        totalGeneralLabel = new javax.swing.JLabel();
        tablePanel = new javax.swing.JPanel();
        // The table is given tablePanel, the panel it is added to below, next to the empty-table
        // placeholder.
        articoleTable = new ArticoleTable(tablePanel);
        headerPanel = new javax.swing.JPanel();
        gestiuneRowPanel = new javax.swing.JPanel();
        gestiunePredLabel = new javax.swing.JLabel();
        gestiuneACPanel = new SBACPanel(new SBAutoSuggesterJTextField("gestiuni", "denumire", "gestiune_id", false, " and (gestiuni.tip==2) OR gestiuni.gestiune_id IN (1,2) ORDER BY rowid DESC"));
        codAngajatField = new javax.swing.JTextField();
        codAngajatLabel = new javax.swing.JLabel();
        angajatLabel = new javax.swing.JLabel();
        // Employee suggestions exclude rows whose deleted column is 'y', so removed employees
        // cannot be picked.
        angajatACPanel = new SBACPanel("angajati", "nume", "angajat_id", " and deleted!='y'", true);
        addAngajatButton = new javax.swing.JButton();
        dataPanel = new javax.swing.JPanel();
        dataLabel = new javax.swing.JLabel();
        precizieLabel = new javax.swing.JLabel();
        precisionCombo = new javax.swing.JComboBox<>();
        datePanel = new javax.swing.JPanel();
        nrComandaLabel = new javax.swing.JLabel();
        furnizorField = new SBAutoSuggesterJTextField("furnizori", "tara", true);
        seriePanel = new javax.swing.JPanel();
        serieLabel = new javax.swing.JLabel();
        serieCombo = new javax.swing.JComboBox<>();
        numarLabel = new javax.swing.JLabel();
        numarField = new javax.swing.JTextField();
        gestionarPanel = new javax.swing.JPanel();
        gestionarLabel = new javax.swing.JLabel();
        gestionarACPanel = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id", true, ""));
        buttonPanel = new javax.swing.JPanel();
        finalizeButton = new javax.swing.JButton();

        pretField.setEditable(false);
        pretField.setPreferredSize(new java.awt.Dimension(90, 20));
        pretField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPretAction(evt);
            }

        });
        pretLabel.setText("Pret");
        alegeBonMenuItem.setText("Alege bon pentru retur");
        // The popup has a single item, which calls doClick on alegeBonButton so both share the
        // alegeBonRetur handler. doClick fires the button's action listeners even though the
        // button itself is not placed in any panel here.
        alegeBonMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onAlegeBonMenu(evt);
            }

        });
        popupMenu.add(alegeBonMenuItem);

        alegeBonButton.setText("Alege bon pentru retur");
        alegeBonButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                alegeBonRetur(evt);
            }

        });

        stocPanel.setLayout(new java.awt.GridBagLayout());

        viewStocButton.setText("Vizualizeaza Stoc");
        viewStocButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewStoc(evt);
            }

        });

        stocPanel.add(viewStocButton, new java.awt.GridBagConstraints());

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Introducere Bon Consum");
        setModal(true);
        // Window events drive setup and teardown: opening checks that series and employees exist,
        // and closing asks before discarding entered rows.
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowActivated(java.awt.event.WindowEvent evt) {
                onWindowActivated(evt);
            }

            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }

            public void windowOpened(java.awt.event.WindowEvent evt) {
                onWindowOpened(evt);
            }

        });
        java.awt.GridBagConstraints gridBagConstraints;

        getContentPane().setLayout(new java.awt.GridBagLayout());

        bonConsumPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Bon Consum "));
        bonConsumPanel.setMinimumSize(new java.awt.Dimension(401, 243));
        bonConsumPanel.setLayout(new java.awt.GridBagLayout());

        // Product entry grid: labels in row 0 and inputs in row 1. The columns are product (0),
        // code (1), U.M. (2), released quantity (3), needed quantity (4) and the add button (5).
        produsRowPanel.setLayout(new java.awt.GridBagLayout());

        produsLabel.setText("Produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 1);
        produsRowPanel.add(produsLabel, gridBagConstraints);

        addButton.setMnemonic('a');
        addButton.setText("Adauga");
        addButton.setPreferredSize(new java.awt.Dimension(100, 23));
        addButton.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif"));
        addButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addArticol(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsRowPanel.add(addButton, gridBagConstraints);

        // Disabled by default, so in product-code mode it only shows the code of the chosen
        // product; the constructor enables it in barcode mode. Its key listener runs the barcode
        // lookup on Enter.
        codProdusField.setEnabled(false);
        codProdusField.setPreferredSize(new java.awt.Dimension(100, 20));
        codProdusField.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyPressed(java.awt.event.KeyEvent evt) {
                onCodBareKey(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 3);
        produsRowPanel.add(codProdusField, gridBagConstraints);
        umField.setEnabled(false);
        umField.setPreferredSize(new Dimension(80, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 6);
        produsRowPanel.add(umField, gridBagConstraints);

        cantEliberataField.setPreferredSize(new java.awt.Dimension(80, 20));
        // Enter in a quantity field only moves focus to the add button; the row is added when that
        // button fires, so Enter twice adds the product.
        cantEliberataField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCantEliberataAction(evt);
            }

        });
        // Leaving this field runs onCodProdusFocusLost, which copies this field's text into
        // cantNecesaraField; the user can overwrite it afterwards.
        cantEliberataField.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                showCantEliberataHelp(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                onCodProdusFocusLost(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsRowPanel.add(cantEliberataField, gridBagConstraints);

        codProdusLabel.setText("Cod produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsRowPanel.add(codProdusLabel, gridBagConstraints);

        umLabel.setText("U.M.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 6);
        produsRowPanel.add(umLabel, gridBagConstraints);

        cantEliberataLabel.setText("Cant. eliberata");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsRowPanel.add(cantEliberataLabel, gridBagConstraints);

        cantNecesaraLabel.setText("Cant. necesara");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsRowPanel.add(cantNecesaraLabel, gridBagConstraints);

        produsACPanel.setMaximumPopupSize(new java.awt.Dimension(600, 600));
        produsACPanel.setMinimumPopupSize(new java.awt.Dimension(140, 50));
        // Leaving the product field loads the chosen article's U.M., code and price, and moves
        // focus on to the released quantity.
        produsACPanel.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                showProdusHelp(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                onProdusFocusLost(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 15);
        produsRowPanel.add(produsACPanel, gridBagConstraints);

        cantNecesaraField.setPreferredSize(new java.awt.Dimension(90, 20));
        cantNecesaraField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onCantNecesaraAction(evt);
            }

        });
        cantNecesaraField.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                showCantNecesaraHelp(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                showDefaultHelpCodProdus(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsRowPanel.add(cantNecesaraField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 4, 10);
        bonConsumPanel.add(produsRowPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
        bonConsumPanel.add(separator, gridBagConstraints);

        // The total sits in a read-only field; recalcTotal, addArticol and removeSelectedArticol
        // write to it directly.
        totalPanel.setLayout(new java.awt.GridBagLayout());
        totalField.setEditable(false);
        totalField.setPreferredSize(new java.awt.Dimension(86, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        totalPanel.add(totalField, gridBagConstraints);

        totalGeneralLabel.setText("TOTAL GENERAL");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        totalPanel.add(totalGeneralLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
        bonConsumPanel.add(totalPanel, gridBagConstraints);

        tablePanel.setToolTipText("Click dreapta pentru alte optiuni");
        // Right-clicking the empty table area, a table row or the table header opens the same
        // return popup. The panel reacts on mouse-clicked, while the table and header react on
        // mouse-released.
        tablePanel.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                showArticolePopup(evt);
            }

        });

        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
        articoleTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        articoleTable.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseReleased(java.awt.event.MouseEvent evt) {
                showTableHeaderPopup(evt);
            }

        });

        tablePanel.add(articoleTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        bonConsumPanel.add(tablePanel, gridBagConstraints);

        headerPanel.setLayout(new java.awt.GridBagLayout());

        // Header left column: issuing warehouse (row 0), employee with its add button in column 2
        // (row 1), and employee code (row 2).
        gestiuneRowPanel.setLayout(new GridBagLayout());

        gestiunePredLabel.setText("Gestiune predatoare");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        gestiuneRowPanel.add(gestiunePredLabel, gridBagConstraints);

        gestiuneACPanel.setPreferredSize(new Dimension(200, 20));
        gestiuneACPanel.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                showGestiuneHelp(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                onGestiuneFocusLost(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
        gestiuneRowPanel.add(gestiuneACPanel, gridBagConstraints);

        // The employee code cannot be typed; it is filled from the chosen employee, and
        // finalizeBonConsum passes it with the name to Angajat.find.
        codAngajatField.setEnabled(false);
        codAngajatField.setPreferredSize(new Dimension(200, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        gestiuneRowPanel.add(codAngajatField, gridBagConstraints);

        codAngajatLabel.setText("Cod angajat");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        gestiuneRowPanel.add(codAngajatLabel, gridBagConstraints);

        angajatLabel.setText("Angajat");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        gestiuneRowPanel.add(angajatLabel, gridBagConstraints);

        angajatACPanel.setPreferredSize(new Dimension(200, 20));
        angajatACPanel.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                showAngajatHelp(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                onAngajatFocusLost(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        gestiuneRowPanel.add(angajatACPanel, gridBagConstraints);

        addAngajatButton.setMnemonic('a');
        addAngajatButton.setToolTipText("Adauga angajat");
        addAngajatButton.setPreferredSize(new Dimension(23, 23));
        addAngajatButton.setContentAreaFilled(false);
        addAngajatButton.setBorder(null);
        addAngajatButton.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        addAngajatButton.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif"));
        addAngajatButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addAngajat(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        gestiuneRowPanel.add(addAngajatButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 2);
        headerPanel.add(gestiuneRowPanel, gridBagConstraints);

        // Header middle column: date (row 0), order number (row 1) and precision (row 2). The date
        // picker itself joins datePanel later, in initTableAndModels.
        dataPanel.setMinimumSize(new java.awt.Dimension(0, 52));
        dataPanel.setLayout(new java.awt.GridBagLayout());

        dataLabel.setText("Data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        dataPanel.add(dataLabel, gridBagConstraints);

        precizieLabel.setText("Precizie");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        dataPanel.add(precizieLabel, gridBagConstraints);

        // Offered scales are 2, 3 and 4 decimals. Selecting one runs onPrecizieChanged, which
        // rescales the rows already entered.
        precisionCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"2", "3", "4"}));
        precisionCombo.setMinimumSize(new Dimension(120, 20));
        precisionCombo.setPreferredSize(new Dimension(200, 20));
        precisionCombo.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onPrecizieChanged(evt);
            }

        });
        precisionCombo.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                showPrecizieHelp(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                showDefaultHelpPrecizie(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        dataPanel.add(precisionCombo, gridBagConstraints);

        datePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        datePanel.setPreferredSize(new java.awt.Dimension(200, 20));
        datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        dataPanel.add(datePanel, gridBagConstraints);

        nrComandaLabel.setText("Nr.comanda / Cod produs");
        nrComandaLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        // This field suggests from the tara column of the furnizori table, but finalizeBonConsum
        // passes its text to the Tranzactie constructor as entered.
        dataPanel.add(nrComandaLabel, gridBagConstraints);

        furnizorField.setMinimumSize(new Dimension(110, 20));
        furnizorField.setPreferredSize(new Dimension(200, 20));
        furnizorField.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusGained(java.awt.event.FocusEvent evt) {
                showNrComandaHelp(evt);
            }

            public void focusLost(java.awt.event.FocusEvent evt) {
                showDefaultHelpFocus(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        dataPanel.add(furnizorField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        headerPanel.add(dataPanel, gridBagConstraints);

        // Header right column: series combo and the read-only number, which onSerieChanged
        // refreshes when the selected series changes.
        seriePanel.setLayout(new java.awt.GridBagLayout());

        serieLabel.setText("Serie");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        seriePanel.add(serieLabel, gridBagConstraints);

        serieCombo.setPreferredSize(new Dimension(200, 20));
        serieCombo.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSerieChanged(evt);
            }

        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        seriePanel.add(serieCombo, gridBagConstraints);

        numarLabel.setText("Numar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        seriePanel.add(numarLabel, gridBagConstraints);

        numarField.setToolTipText("Nu puteti modifica aceasta valoare!");
        numarField.setEnabled(false);
        numarField.setPreferredSize(new Dimension(200, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 6, 3, 0);
        seriePanel.add(numarField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        headerPanel.add(seriePanel, gridBagConstraints);

        // The gestionar row is laid out here but hidden by the constructor right after
        // initComponents returns.
        gestionarPanel.setLayout(new java.awt.GridBagLayout());

        gestionarLabel.setText("Gestionar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(6, 0, 3, 7);
        gestionarPanel.add(gestionarLabel, gridBagConstraints);

        gestionarACPanel.setPreferredSize(new Dimension(200, 20));

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 3, 0);
        gestionarPanel.add(gestionarACPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 0, 5, 5);
        headerPanel.add(gestionarPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        bonConsumPanel.add(headerPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(bonConsumPanel, gridBagConstraints);

        finalizeButton.setText("Spre finalizare Bon Consum");
        finalizeButton.setIcon(nextIcon);
        finalizeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                finalizeBonConsum(evt);
            }

        });

        buttonPanel.add(finalizeButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        // pack sizes the dialog to the preferred size the constructor set before calling
        // initComponents.
        pack();
    }

    /**
     * Runs when the warehouse field loses focus. When a suggestion has been picked (non-empty id),
     * it limits product suggestions to that warehouse, moves focus to the employee and fills the
     * hidden gestionar field. An empty id, meaning typed text with no match, only resets the help
     * text.
     */
    private void onGestiuneFocusLost(java.awt.event.FocusEvent evt) {
        String id = gestiuneACPanel.getIdOfSelectedItem();

        if (!id.equals("")) {
            int gestiuneId = Integer.parseInt(id);

            // Warehouse id 1 prompts the user toward the inventory transfer document. If askYesNo
            // returns 1, the field is cleared, the product panel's warehouse becomes -1000 and
            // focus returns here. Any other answer disposes this dialog and opens
            // JDialogTransferObiecteInventar for inventory, after which execution continues with
            // the lines below.
            if (gestiuneId == 1) {
                if (Messages.askYesNo(this, "<html>Pentru a da in folosinta obiecte de inventar, va rugam sa accesati din meniu "
                        + "<br><b>Intrari->Transfer produse->Proces Verbal Predare Primire</b>. <br><br>Doriti sa emiteti acum?</html>", "Atentie!") == 1) {

                    gestiuneACPanel.setText("");
                    ((SBACPanelProduse) produsACPanel).setGestiuneId(-1000);
                    gestiuneACPanel.requestFocus();

                    return;
                } else {

                    dispose();
                    JDialogTransferObiecteInventar jdtoi = new JDialogTransferObiecteInventar(this);
                    jdtoi.showForInventory();
                }
            }

            ((SBACPanelProduse) produsACPanel).setGestiuneId(gestiuneId);
            angajatACPanel.getSbTextField().requestFocus();

            gestionarACPanel.setText(Common.getGestionar(Integer.parseInt(id)));
        }

        helpPane.setText(defaultHelpText);
    }

    /**
     * Shows the next number for the selected series as returned by Common.getNrFactura. This
     * expects a selected item, because getSerieId is called on it directly.
     */
    private void onSerieChanged(java.awt.event.ActionEvent evt) {
        Serie serie = (Serie) serieCombo.getSelectedItem();

        numarField.setText(Common.getNrFactura(serie.getSerieId()));
    }

    /**
     * Validates the form in a fixed order and stops with a message at the first failure: date,
     * install window, issuing warehouse (named, found, tip not 1), employee, series, number, at
     * least one row. It then builds a Tranzactie and a BonConsum, saves and reloads them inside a
     * client transaction, rolls back, and previews the loaded document.
     */
    private void finalizeBonConsum(java.awt.event.ActionEvent evt) {
        System.gc();
        String dataText;
        try {
            // The picker's date is formatted to ISO and parsed back with java.sql.Date.valueOf,
            // which accepts only yyyy-[m]m-[d]d. A null or failing date becomes an empty string,
            // which valueOf rejects with IllegalArgumentException, so both cases end in the same
            // message.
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
        if (!Common.isDateNearInstall(data)) {
            Messages.showWarning(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
            return;
        }


        String denGestPred = gestiuneACPanel.getText();

        if (denGestPred.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea gestiunii predatoare!", "Atentie");
            return;
        }

        Gestiune gestiunePred;

        if ((gestiunePred = Gestiune.findByDenumire(denGestPred)) == null) {
            Messages.showError(this, "Gestiunea predatoare nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
            return;
        }

        Gestiune gestiuneP = Gestiune.findByDenumire(denGestPred);
        
        // A warehouse with getTip() equal to 1 is refused as the issuing side; any other tip
        // passes.
        if (gestiuneP.getTip() == 1) {
            Messages.showError(this, "Gestiunea predatoare trebuie sa fie de tip depozit!\nVa rugam sa introduceti o gestiune valida!", "Atentie");
            return;
        }

        String denAngajat = angajatACPanel.getText();

        if (denAngajat.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea unui angajat!", "Atentie");
            return;
        }

        String cnpAngajat = codAngajatField.getText();
        String numeAngajat = angajatACPanel.getText();

        Angajat angajat;
        // The employee must match the name and, when the code field is filled, the code too.
        if ((angajat = Angajat.find(cnpAngajat, numeAngajat)) == null) {
            Messages.showError(this, "Angajatul cu codul specificat nu a fost gasit in baza de date!"
                    + "\nVa rog sa introduceti un angajat valid!", "Atentie");
            return;
        }

        Gestiune gestiunePrim;

        // The receiving side is not chosen on this form; it is a Gestiune built in memory from
        // fixed arguments. Inside the transaction block its id is compared with the issuing
        // warehouse's id, and a match aborts with a StocException.
        gestiunePrim = new Gestiune(0, "", "y", 0);


        if (serieCombo.getSelectedIndex() == -1) {
            Messages.showError(this, "Va rog sa selectati o serie pentru Bon Consum!", "Atentie");
            return;
        }

        Serie serie = (Serie) serieCombo.getSelectedItem();
        String numar = numarField.getText();

        if (numar.length() == 0) {
            Messages.showError(this, "Numarul Bonului nu este introdus!\nVa rog sa introduceti un numar!", "Atentie");
            return;
        }

        if (articole.size() == 0) {
            Messages.showError(this, "Va rog sa introduceti cel putin un produs!", "Atentie");
            return;
        }

        // Scale for the saved document: 2 unless the precision combo is visible, in which case its
        // selected value is used.
        int precizie = DEFAULT_PRECISION;

        if (precisionCombo.isVisible()) {
            precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
        }

        // Everything from here runs inside a client transaction. Every exit path rolls it back: a
        // declined date question, a StocException, an SQLException, and also the normal path once
        // the document has been reloaded.
        try {
            DBAccess.beginClientTransaction();
            //ultima data facturare
            java.sql.Date maxData = Tranzactie.getMaxDate();

            // A date earlier than the newest stored document asks for confirmation. Any answer for
            // which askYesNo does not return 0 rolls back and leaves the form open for editing.
            if (data.compareTo(maxData) < 0) {
                if (Messages.askYesNo(this, "Data documentului este mai veche decat a ultimului document introdus!\nDoriti sa continuati?", "Atentie") != 0) {
                    //revino la neschimbat
                    DBAccess.rollbackClientTransaction();
                    return;
                }
            }

            int gestiunePredId = gestiunePred.getId();
            int gestiunePrimId = gestiunePrim.getId();

            if (gestiunePredId == gestiunePrimId) {
                throw new StocException("Gestiune primitoare trebuie sa fie diferita de gestiune predatoare!");
            }

            String tipOperatie = "";
            int tranzactieId = 0;
            boolean swapped = false;

            // A row with a storno id marks a return. For that row the issuing and receiving
            // warehouses are swapped, and the document is linked to the original transaction. The
            // swap happens only once, on the first return row. The last row decides the operation type.
            for (Articol art : articole) {
                // The list is either all return rows or all normal rows (see articole), so the
                // operation type taken from the last row matches every other row.
                int stornoId = art.getStorno_id();

                if (stornoId != -1) {
                    art.setTip_pozitie("returBC");
                    TranzactieDetaliu td = TranzactieDetaliu.get(stornoId);
                    tranzactieId = td.getTranzactieId();
                    tipOperatie = "R";
                    if (!swapped) {
                        Gestiune gestTemp = gestiunePred;
                        gestiunePred = gestiunePrim;
                        gestiunePrim = gestTemp;
                        swapped = true;
                    }
                } else {
                    tipOperatie = "O";
                }

                // Each row records the issuing warehouse name as typed, even in a return where the
                // two warehouses were swapped above.
                art.setGestiunePredatoare(denGestPred);
            }

            // tranzactieId stays 0 for a normal voucher and points to the returned transaction
            // otherwise. The employee id comes from the Angajat.find check above, and the
            // gestionar text from the hidden field.
            Tranzactie tranzactie = new Tranzactie(-1, serie.getSerieId(),
                    numar, "BC", tipOperatie,
                    data, 0, 0,
                    gestiunePred.getId(), gestiunePrim.getId(),
                    "", furnizorField.getText(),
                    precizie, angajat.getAngajat_id(), tranzactieId,
                    "", "", angajatACPanel.getText(), "", gestionarACPanel.getText(),serie.getSerie(),'a',"v");

            Furnizor furnizor = new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");
            // The document is built from the live articole list. setArticoleForSave is called
            // again after the reload, so the loaded copy carries the same rows for the preview.
            BonConsum bc = new BonConsum(tranzactie, this.articole, null, serie.getSerie(), numar, gestiunePred, gestiunePrim, angajat, furnizor, 4);
            bc.setArticoleForSave(this.articole);
            bc.save(tranzactie);
            // Reloading by series id, number and series returns the document as stored. Null
            // aborts through the StocException branch with a message.
            bc = BonConsum.load(serie.getSerieId(), bc.getNumar(), serie.getSerie());
            
            if (null == bc) {
                throw new StocException("Documentul nu a fost introdus!");
            }
            bc.setArticoleForSave(this.articole);
            // The rollback discards the writes made since beginClientTransaction. Only the
            // in-memory copy, with its id set to -1, reaches ReportGenerator.
            DBAccess.rollbackClientTransaction();
            bc.setId(-1);
            ReportGenerator reportGenerator = new ReportGenerator(bc);
            reportGenerator.showDocumentStocPreview();

            // The dialog closes only if the preview reports the document finalized. If the
            // preview's next-document action was used, a fresh dialog opens with the same parent.
            if (reportGenerator.isFinalized()) {
                dispose();

                if (reportGenerator.isNextDocPressed()) {
                    (new JDialogBonConsum((Window) getParent())).setVisible(true);
                }
            }
        } catch (StocException e) {
            // A StocException carries a message meant for the user, while SQL errors open the
            // error dialog. Both roll back first.
            DBAccess.rollbackClientTransaction();
            Messages.showError(this, e.getMessage(), "Eroare finalizare");
        } catch (SQLException e) {
            DBAccess.rollbackClientTransaction();
            e.printStackTrace();
            new JDialogError(this, e).setVisible(true);
        }
    }

    /**
     * Loads an earlier voucher's rows as a return. It needs a known issuing warehouse and an empty
     * list, so return rows never mix with normal rows. JDialogAlegeBC receives the warehouse,
     * employee and precision, and its choices are read right after setVisible returns.
     */
    private void alegeBonRetur(java.awt.event.ActionEvent evt) {
        //Se face verificare gestiune
        String denGestPred = gestiuneACPanel.getText();

        if (denGestPred.length() == 0) {
            Messages.showError(this, "Va rog sa introduceti denumirea gestiunii predatoare!", "Atentie");
            return;
        }

        if (Gestiune.findByDenumire(denGestPred) == null) {
            Messages.showError(this, "Gestiunea predatoare nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
            return;
        }

        if (articole.size() > 0) {
            Messages.showError(this, "Nu trebuie sa aveti produse selectate!", "Eroare");
            return;
        }

        int precizie = DEFAULT_PRECISION;

        if (precisionCombo.isVisible()) {
            precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
        }

        JDialogAlegeBC alegeBC = new JDialogAlegeBC(this, true, denGestPred, angajatACPanel.getText(), precizie);
        alegeBC.setLocationRelativeTo(this);
        alegeBC.setVisible(true);

        retur = alegeBC.getIsRetur();

        // Return mode locks the warehouse, product entry, series, number and employee controls.
        // removeSelectedArticol unlocks all of them once the list is emptied.
        if (retur) {
            gestiuneACPanel.setEnabled(false);
            produsACPanel.setEnabled(false);
            cantEliberataField.setEnabled(false);
            cantNecesaraField.setEnabled(false);
            addButton.setEnabled(false);
            ArrayList<Articol> articoleAlese = alegeBC.getArticole();

            // Each chosen row is stored with negated quantities and value, so 5 units worth 12.50
            // become -5 and -12.50 and the total drops by the returned amount. recalcTotal
            // rebuilds the total after each row.
            for (Articol articol : articoleAlese) {
                articol.setCantitate(articol.getCantitate().negate());
                articol.setCantitateConfDoc(articol.getCantitateConfDoc().negate());
                articol.setValoare(articol.getValoare().negate());
                articole.add(articol);
                recalcTotal();
            }

            Tranzactie tranzactie = alegeBC.getTranzactie();

            try {
                // The warehouse and employee fields are overwritten with those of the chosen
                // transaction. A failed warehouse lookup is printed and leaves the name already
                // typed.
                gestiuneACPanel.setText(Gestiune.get(tranzactie.getPredatorGestiuneId()).getDenumire());
            } catch (SQLException e) {
                e.printStackTrace();
            }

            serieCombo.setEnabled(false);
            numarField.setEnabled(false);

            angajatACPanel.setText(Angajat.get(tranzactie.getAngajatId()).getNume());
            angajatACPanel.setEnabled(false);
            codAngajatField.setText(Angajat.get(tranzactie.getAngajatId()).getCnp());

            addAngajatButton.setEnabled(false);

            // Kept so the row editor can pass the returned transaction's id to
            // JDialogEditareArticolBC.
            returTranzactie = tranzactie;

            ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
            atm.refreshData();
            
            updateResultsVisibility(!articole.isEmpty());
        }
    }

    /**
     * Rebuilds the total from the rows instead of adjusting it, so it does not depend on earlier
     * step-by-step updates. Example at precision 2: values 10.005 and 2.50 sum to 12.505, which
     * HALF_UP rounds to 12.51.
     */
    public void recalcTotal() {
        total = BigDecimal.ZERO;

        for (Articol articol : articole) {
            total = total.add(articol.getValoare());
        }

        // The total is rounded to the precision field, which follows the combo's precision.
        total = total.setScale(precision, RoundingMode.HALF_UP);

        totalField.setText(total.toString());
    }

    /**
     * Opens the stock report for the warehouse name currently typed. The parent is cast to Frame,
     * so this needs the dialog to have a Frame parent.
     */
    private void viewStoc(java.awt.event.ActionEvent evt) {
        (new JDialogRaportStocIntrariIesiri((Frame) getParent(), true, gestiuneACPanel.getText())).setVisible(true);
    }

    /**
     * With a picked suggestion, and unless the panel's delete button caused the focus change, this
     * fills the code from the stored employee and moves to the product field. In every case it
     * resets the help text.
     */
    private void onAngajatFocusLost(java.awt.event.FocusEvent evt) {

        String id = angajatACPanel.getIdOfSelectedItem();
        boolean deletePressed = angajatACPanel.isDeleteButtonPressed();

        if (!id.equals("") && !deletePressed) {
            Angajat angajat;
            if ((angajat = Angajat.get(Integer.valueOf(id))) != null) {
                codAngajatField.setText(angajat.getCnp());
            }
            produsACPanel.getSbTextField().requestFocus();
        }
        this.helpPane.setText(defaultHelpText);
    }

    private void onAlegeBonMenu(java.awt.event.ActionEvent evt) {
        alegeBonButton.doClick();
    }

    /**
     * Both handlers show the return popup on the right mouse button only; other buttons do
     * nothing.
     */
    private void showArticolePopup(java.awt.event.MouseEvent evt) {
        if (SwingUtilities.isRightMouseButton(evt)) {
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void showTableHeaderPopup(java.awt.event.MouseEvent evt) {
        if (SwingUtilities.isRightMouseButton(evt)) {
            popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
        }
    }

    private void onCantEliberataAction(java.awt.event.ActionEvent evt) {
        addButton.requestFocus();
    }

    private void onPretAction(java.awt.event.ActionEvent evt) {
    }

    /**
     * Reacts only when a product was picked from the suggestions (non-empty id). It clears U.M.,
     * quantity and code first, so a failed query leaves them empty instead of showing the previous
     * product's values, then loads them with a parameterised query.
     */
    private void onProdusFocusLost(java.awt.event.FocusEvent evt) {
        String id = produsACPanel.getIdOfSelectedItem();

        if (id.length() != 0) {
            umField.setText("");
            cantEliberataField.setText("");

            codProdusField.setText("");
            String query = "SELECT * FROM articole WHERE articol_id = ?";

            try {
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{id});
                if (rs.next()) {
                    umField.setText(rs.getString("um"));

                    codProdusField.setText(rs.getString("cod"));

                    pretField.setText(rs.getString("pret"));
                    ((SBAutoSuggesterJTextField) umField).hidePopup();
                }
                cantEliberataField.requestFocus();
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Setting cod_bare_mode_bon_consum to false records that the product came from the
            // name field. addArticol reads the flag to send focus back to the product field
            // instead of the code field.
            Config config = new Config();
            config.setValue("cod_bare_mode_bon_consum", "false");
        }

        helpPane.setText(defaultHelpText);
    }

    private void onCantNecesaraAction(java.awt.event.ActionEvent evt) {
        addButton.requestFocus();
    }

    /**
     * isTemporary is true for focus changes that Swing expects to reverse, such as the window
     * losing activation. The copy therefore happens only when focus moves to another component.
     */
    private void onCodProdusFocusLost(FocusEvent evt) {
        if (!evt.isTemporary()) {
            cantNecesaraField.setText(cantEliberataField.getText());
        }

        helpPane.setText(defaultHelpText);
    }

    /**
     * JDialog runs window listeners before applying its default close operation, so the value set
     * here decides this close. DO_NOTHING keeps the dialog open when the user declines to discard
     * the rows; DISPOSE closes it otherwise.
     */
    private void onWindowClosing(java.awt.event.WindowEvent evt) {
        if (articole.size() > 0) {
            if (Messages.askYesNo(this, "Ati introdus deja produse pe bonul de consum. Daca inchideti fereastra datele \n"
                    + "introduse nu vor fi salvate.\nSunteti sigur ca vreti sa inchideti fereastra?", "Atentie ") != 0) {
                this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
            } else {
                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
            }
        } else {
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        }
    }

    /**
     * Opens the employee list so a new employee can be added, then fills the name and code from
     * the last employee id it reports. A lookup failure is printed and leaves the fields
     * unchanged.
     */
    private void addAngajat(java.awt.event.ActionEvent evt) {
        JDialogNomenclatorAngajati na = new JDialogNomenclatorAngajati(null, true);
        na.setVisible(true);

        int aid = na.getLastAngajatId();
        Angajat angajat = null;
        try {
            angajat = Angajat.get(aid);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        if (angajat != null) {
            angajatACPanel.setText(angajat.getNume());
            codAngajatField.setText(angajat.getCnp());
        }

        angajatACPanel.requestFocus();
    }

    /**
     * Runs when the dialog is first shown. It checks that at least one 'b' series and one employee
     * exist, and offers to create them. The dialog hides itself if the user declines, or if no
     * series exists after JDialogConfigurare. It then reloads the series combo so that a series
     * created just now appears.
     */
    private void onWindowOpened(java.awt.event.WindowEvent evt) {
        if (!Common.isSerieDefinita('b')) {
            if (Messages.askYesNo(this, "Trebuie sa definiti o serie pentru Bonuri Consum inainte de a le introduce.\n"
                    + "Doriti sa definiti una acum?", "Atentie ") != 0) {
                setVisible(false);
                return;
            }

            JDialogConfigurare jd_conf = new JDialogConfigurare(this, true, 1, 'b');

            if (!Common.isSerieDefinita('b')) {
                setVisible(false);
                return;
            }
        }

        // Without employees the voucher cannot pass the employee check in finalizeBonConsum, so
        // the user is offered the employee list first.
        if (!Common.hasAngajati()) {
            if (Messages.askYesNo(this, "Nu aveti definit niciun angajat pentru a-i elibera un bon de consum.\n"
                    + "Doriti sa adaugati unul acum?", "Atentie ") != 0) {
                setVisible(false);
                return;
            }

            JDialogNomenclatorAngajati na = new JDialogNomenclatorAngajati(null, true);
            na.setVisible(true);

            int aid = na.getLastAngajatId();
            Angajat angajat = null;
            try {
                angajat = Angajat.get(aid);
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (angajat != null) {
                angajatACPanel.setText(angajat.getNume());
                codAngajatField.setText(angajat.getCnp());
            }

            gestiuneACPanel.requestFocus();
        }
        //serii

        Serie[] serii = Common.getSeries('b');
        serieCombo.setModel(new javax.swing.DefaultComboBoxModel<>(serii));

        // A DefaultComboBoxModel built from an array selects its first element, so index is 0
        // whenever the combo has items.
        if (serieCombo.getItemCount() > 0) {

            int index = serieCombo.getSelectedIndex();
            int serie_id = serii[index].getSerieId();
            String no = Common.getNrFactura(serie_id);
            numarField.setText(no);
        }
    }

    /**
     * In barcode mode, Enter looks up the typed code, and ids below 1 count as not found. A match
     * fills the name and U.M., sets cod_bare_mode_bon_consum to true so addArticol returns focus
     * here, and moves on to the released quantity.
     */
    private void onCodBareKey(java.awt.event.KeyEvent evt) {
        if (useCodBare && evt.getKeyCode() == KeyEvent.VK_ENTER) {
            String cb = codProdusField.getText();
            int articolId = Articol.findIdByCod(cb);

            if (articolId < 1) {
                Messages.showError(this, "Produsul cu codul de bare " + cb + " nu a fost gasit in baza de date!", "Eroare");
                codProdusField.requestFocus();
                return;
            }

            Articol art = Articol.get(articolId);
            produsACPanel.setText(art.getDenumire());
            umField.setText(art.getUM());

            Config config = new Config();
            config.setValue("cod_bare_mode_bon_consum", "true");
            cantEliberataField.requestFocus();
        }
    }

    /**
     * Help handlers: each focus gain shows that field's text, and the focus-lost variants restore
     * defaultHelpText.
     */
    private void showGestiuneHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(gestiuneHelpText);
    }

    private void showAngajatHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(angajatHelpText);
    }

    private void showDefaultHelpFocus(java.awt.event.FocusEvent evt) {
        helpPane.setText(defaultHelpText);
    }

    private void showNrComandaHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(nrComandaHelpText);
    }

    private void showProdusHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(produsHelpText);
    }

    private void showCantEliberataHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(cantEliberataHelpText);
    }

    private void showDefaultHelpCodProdus(java.awt.event.FocusEvent evt) {
        helpPane.setText(defaultHelpText);
    }

    private void showCantNecesaraHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(cantNecesaraHelpText);
    }

    private void showPrecizieHelp(java.awt.event.FocusEvent evt) {
        helpPane.setText(precizieHelpText);
    }

    private void showDefaultHelpPrecizie(java.awt.event.FocusEvent evt) {
        helpPane.setText(defaultHelpText);
    }

    /**
     * Changing the combo fires a DESELECTED and then a SELECTED event; only the second is handled,
     * so the rows are rescaled once. Each quantity and price is rounded HALF_UP to the new scale,
     * and each value is recomputed from them. Example from 4 to 2: price 1.2350 becomes 1.24,
     * quantity 2.0000 becomes 2.00, value 2.48. Digits dropped by scaling down are not restored by
     * a later scale-up.
     */
    private void onPrecizieChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == evt.DESELECTED) {
            return;
        }

        int precizie = DEFAULT_PRECISION;

        // With the combo hidden, precision falls back to 2 on every call.
        if (precisionCombo.isVisible()) {
            precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
        }

        precision = precizie;

        for (Articol art : articole) {

            if (art.getCantitate() != null) {
                art.setCantitate(art.getCantitate().setScale(precizie, RoundingMode.HALF_UP));
            }

            if (art.getCantitateConfDoc() != null) {
                art.setCantitateConfDoc(art.getCantitateConfDoc().setScale(precizie, RoundingMode.HALF_UP));
            }

            if (art.getPret() != null) {
                art.setPret(art.getPret().setScale(precizie, RoundingMode.HALF_UP));
            }

            if (art.getValoare() != null) {
                // The value is recomputed only for rows that already have one, and it uses the
                // price and quantity rounded just above.
                art.setValoare(art.getPret().multiply(art.getCantitate()).setScale(precizie, RoundingMode.HALF_UP));
            }
        }

        ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
        atm.refreshData();

        recalcTotal();
    }

    private void onWindowActivated(java.awt.event.WindowEvent evt) {
        System.gc();
    }

    private void closeDialog(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Adds one product by splitting its released quantity over the issuing warehouse's stock lots.
     * It validates the inputs and refuses additions in return mode. A second addition of the same
     * product is rejected unless barcode mode merges it into the earlier row. It then checks the
     * summed stock and creates one row for each lot drawn from.
     */
    private void addArticol(java.awt.event.ActionEvent evt) {
        try {
            Config config = new Config();

            String den = produsACPanel.getText();

            if (den.trim().length() == 0) {
                Messages.showError(this, "Introduceti denumirea articolului!", "Atentie");
                return;
            }

            String um = umField.getText();

            if (um.trim().length() == 0) {
                Messages.showError(this, "Introduceti unitatea de masura a articolului!", "Atentie");
                return;
            }

            String el = cantEliberataField.getText();

            if (el.trim().length() == 0) {
                Messages.showError(this, "Introduceti cantitatea!", "Atentie");
                return;
            }

            // Any return row in the list blocks normal additions, which keeps the list all-return
            // or all-normal.
            for (Articol candidate : articole) {
                if (candidate.getStorno_id() != -1) {
                    Messages.showError(this, "Nu puteti adauga produse pentru ca ati selectat un BC pentru retur!", "Eroare");
                    return;
                }
            }

            // A combo value that does not parse leaves the scale at 2.
            int precizie = DEFAULT_PRECISION;

            if (precisionCombo.isVisible()) {
                try {
                    precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
                } catch (NumberFormatException e) {
                }
            }

            // Comma decimals are accepted by replacing every comma with a dot, so 2,5 parses as
            // 2.5 and is scaled to the precision, for example 2.50.
            el = el.replaceAll(",", ".");

            BigDecimal cantitate = BigDecimal.ZERO;

            try {
                cantitate = new BigDecimal(el);
                cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                Messages.showError(this, "Introduceti un numar valid pentru cantitate!", "Atentie");
                return;
            }

            // The needed quantity must parse as well; an empty field fails here with its own
            // message.
            String cn = cantNecesaraField.getText();

            cn = cn.replaceAll(",", ".");

            BigDecimal cantiateNecesara = BigDecimal.ZERO;

            try {
                cantiateNecesara = new BigDecimal(cn);
                cantiateNecesara = cantiateNecesara.setScale(precizie, RoundingMode.HALF_UP);
            } catch (NumberFormatException e) {
                Messages.showError(this, "Introduceti un numar valid pentru cantitate necesara!", "Atentie");
                return;
            }

            BigDecimal pret;
            char insert = 'n';

            pret = BigDecimal.ZERO;

            Iterator it = articole.iterator();
            Articol existent = null;
            // The article id comes from the name plus, when a code column is in use, from the code
            // field. -1 means no match, and it is rejected after the duplicate scan.
            int articolId = StocArticol.findArticolId(den, (useCodProdus || useCodBare) ? codProdusField.getText() : null);

            while (it.hasNext()) {
                Articol art = (Articol) it.next();

                // Barcode mode merges a product already in the list: its first matching row's
                // quantities are added to the new ones, so an existing 3 and a new 2 give 5 to
                // draw again from stock.
                if (art.getArticol_id() == articolId) {
                    if (!useCodBare) {
                        Messages.showError(this, "Nu puteti adauga acelasi produs de doua ori!", "Eroare");
                        return;
                    } else {
                        cantitate = cantitate.add(art.getCantitate());
                        cantiateNecesara = cantiateNecesara.add(art.getCantitateConfDoc());
                        // The existing row is removed only after the stock check passes.
                        existent = art;
                        break;
                    }
                }
            }

            if (articolId == -1) {
                Messages.showError(this, "Produsul/Serviciul nu exista in nomenclator!", "Atentie");
                produsACPanel.getSbTextField().requestFocus();

                return;
            }
            String denGestPred = gestiuneACPanel.getText();

            if (denGestPred.length() == 0) {
                Messages.showError(this, "Va rog sa introduceti denumirea gestiunii predatoare!", "Atentie");
                return;
            }

            Gestiune gestiunePred;

            if ((gestiunePred = Gestiune.findByDenumire(denGestPred)) == null) {
                Messages.showError(this, "Gestiunea predatoare nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
                return;
            }
            //verificam stoc
            BigDecimal cantitateStoc;
            
            try {
                // The id is looked up again within the issuing warehouse before its stock is
                // summed. A zero sum stops with a not-on-stock message and sends focus to the code
                // field in barcode mode, or to the product field otherwise. A sum below the
                // request writes the available amount into the field for the user to accept.
                articolId = StocArticol.findArticolIdInGestiune(den, (useCodProdus || useCodBare) ? codProdusField.getText() : null, gestiunePred.getId());
                cantitateStoc = StocArticol.sumCantitate(gestiunePred.getId(), articolId);
                cantitateStoc = cantitateStoc.setScale(precizie, RoundingMode.HALF_UP);
                
                if (cantitateStoc.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showError(this, "Produsul nu exista pe stoc!", "Atentie");
                    cantEliberataField.setText(BigDecimal.ZERO.toString());
                    produsACPanel.requestFocus();
                    if (config.getValue("cod_bare_mode_bon_consum").compareTo("true") == 0) {
                        codProdusField.requestFocus();
                    }
                    return;
                }
                
                if (cantitateStoc.compareTo(cantitate) == -1) {
                    Messages.showError(this, "Cantitatea de pe stoc este mai mica decat cantitatea introdusa!", "Atentie");
                    cantEliberataField.setText(cantitateStoc.toString());
                    cantEliberataField.requestFocus();
                    
                    return;
                }
            } catch (SQLException e1) {

                new JDialogError(null, e1).setVisible(true);
                return;
            }
            // The merged row is removed, and its value taken off the total, only after the stock
            // checks pass, so a rejected merge leaves the list unchanged.
            if (existent != null) {
                articole.remove(existent);
                total = total.subtract(existent.getValoare());
            }
            Date data = datePicker.getDate();

            // Lots returned for this warehouse, article and document date; the loop consumes them
            // in list order.
            Vector <StocArticol> stoc = StocArticol.listStocByDate(gestiunePred.getId(), articolId, data, true);
            BigDecimal cantitateRamasa = cantitate;
            BigDecimal cantitateNecesaraRamasa = cantiateNecesara;

            // FIFO: consume the stock lots in order until the requested quantity is covered
            for (Iterator<StocArticol> it1 = stoc.iterator(); it1.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0;) {
                StocArticol stocArticol = it1.next();
                cantitateStoc = stocArticol.getCantitate();
                cantitateStoc = cantitateStoc.setScale(precizie, RoundingMode.HALF_UP);
                pret = stocArticol.getPret();
                pret = pret.setScale(precizie, RoundingMode.HALF_UP);

                // A lot smaller than what is still to release is taken whole, and the needed
                // quantity is spread the same way, capped at each lot. Example: release 10 and
                // need 7 against lots of 4 and 8. The first row takes 4 with 4 needed, leaving 6
                // and 3, and the second lot covers the rest in the else branch.
                if (cantitateStoc.compareTo(cantitateRamasa) < 0) {
                    TranzactieDetaliuReala td = new TranzactieDetaliuReala(-1, -1, cantitateStoc,
                            pret, pret, stocArticol.getDataIntrarii(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);

                    // Each row uses its lot's price rounded to the precision, and its value is
                    // price times quantity rounded HALF_UP, for example 2.50 x 4 = 10.00.
                    Articol articol = new Articol(den, um, "", "", "RO", "RON", 'n', 0, -1, pret, cantitateStoc,
                            pret.multiply(cantitateStoc).setScale(precizie, RoundingMode.HALF_UP),
                            BigDecimal.valueOf(0), insert, "articol", -1, BigDecimal.valueOf(0));

                    if (cantitateNecesaraRamasa.compareTo(cantitateStoc) < 0) {
                        articol.setCantitateConfDoc(cantitateNecesaraRamasa);
                        cantitateNecesaraRamasa = BigDecimal.ZERO;
                    } else {
                        articol.setCantitateConfDoc(cantitateStoc);
                        cantitateNecesaraRamasa = cantitateNecesaraRamasa.subtract(cantitateStoc);
                    }
                    articol.setArticol_id(articolId);
                    articol.setCod(codProdusField.getText());

                    articole.add(articol);
                    total = total.add(articol.getValoare());
                    cantitateRamasa = cantitateRamasa.subtract(cantitateStoc);
                    cantitateRamasa = cantitateRamasa.setScale(precizie, RoundingMode.HALF_UP);

                    continue;
                } else {
                    //Facem o pozitie cu restul din cel respectiv
                    TranzactieDetaliuReala td = new TranzactieDetaliuReala(-1, -1, cantitateRamasa,
                            pret, pret, stocArticol.getDataIntrarii(), BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
                    // The lot covers the remainder, so this row takes the remaining quantity and
                    // all of the remaining needed quantity; setting the remainder to zero ends the
                    // loop.
                    Articol articol = new Articol(den, um, "", "", "RO", "RON", 'n', 0, -1, pret, cantitateRamasa,
                            pret.multiply(cantitateRamasa).setScale(precizie, RoundingMode.HALF_UP),
                            BigDecimal.valueOf(0), insert, "articol", -1, BigDecimal.valueOf(0));
                    articol.setArticol_id(articolId);
                    articol.setCantitateConfDoc(cantitateNecesaraRamasa);
                    articol.setCod(codProdusField.getText());
                    articole.add(articol);
                    total = total.add(articol.getValoare());
                    cantitateRamasa = BigDecimal.ZERO;
                }
            }
            // A positive remainder means the listed lots ran out before the requested quantity was
            // covered.
            if (cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                Messages.showError(this, "Cantitatea de pe stoc nu este suficienta!", "Atentie");
            }

            ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
            atm.refreshData();

            // Clears the entry row and shows the running total; focus then goes to the product
            // field, or to the code field when the last product came from a barcode.
            produsACPanel.setText("");
            umField.setText("");
            cantEliberataField.setText("");
            cantNecesaraField.setText("");
            codProdusField.setText("");
            totalField.setText(total.toString());

            produsACPanel.requestFocus();

            // When the content pane is a scroll pane, the view scrolls back to the header after
            // Swing finishes the current layout pass.
            if (getContentPane() instanceof JScrollPane) {
                SwingUtilities.invokeLater(new Runnable() {

                    public void run() {
                        headerPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
                    }

                });
            }
            updateResultsVisibility(!articole.isEmpty());
            produsACPanel.getSbTextField().requestFocus();

            if (useCodBare && config.getValue("cod_bare_mode_bon_consum").compareTo("true") == 0) {
                codProdusField.requestFocus();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Installs the table model and the button cell, places the date picker, fills the series combo
     * along with its next number, wires the header popup, and preselects the employee when exactly
     * one exists. It is called once from the constructor, which prints any exception it throws.
     */
    private void initTableAndModels() throws Exception {

        totalField.setText("0.00");
        totalField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        ArticoleTableModel am = new ArticoleTableModel();

        articoleTable.setModel(am);

        // The button cell is tied to the last column, which both column layouts reserve for
        // deletion and which isCellEditable keeps editable.
        new EditDeleteButtonCell((SBJTable) articoleTable, articoleTable.getColumnCount() - 1, 1);

        datePanel.add(datePicker);

        Serie[] serii = Common.getSeries('b');
        serieCombo.setModel(new javax.swing.DefaultComboBoxModel<>(serii));

        if (serieCombo.getItemCount() > 0) {

            int index = serieCombo.getSelectedIndex();
            int serie_id = serii[index].getSerieId();
            String no = Common.getNrFactura(serie_id);
            numarField.setText(no);
        }

        articoleTable.getTableHeader().addMouseListener(new MouseAdapter() {

            public void mouseReleased(MouseEvent evt) {
                showTableHeaderPopup(evt);
            }

        });

        ArrayList<Angajat> listaAngajati = Angajat.getAngajatiOb();

        // With exactly one employee there is nothing to choose, so the name and code are filled in
        // advance; null or several employees leave the fields empty.
        if (listaAngajati != null && listaAngajati.size() == 1) {
            Angajat angajat = listaAngajati.get(0);
            angajatACPanel.setText(angajat.getNume());
            codAngajatField.setText(angajat.getCnp());
        }

    }

    /**
     * Returns the dialog's own list rather than a copy, so changes made through it show in the
     * table after the next refreshData.
     */
    public ArrayList<Articol> getArticole() {
        return articole;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Stand-alone start: on the event dispatch thread it calls Common.switchFirma with
        // Common.getCurrentFirma(), then opens the dialog without a parent.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                (new JDialogBonConsum(null)).setVisible(true);
            }

        });
    }

    /**
     * Table bound to tablePanel that turns the SBJTable hooks into actions on articole:
     * onRowChanged deletes the selected row, and onAfterLoad edits it and then re-splits the list
     * against stock.
     */
    private class ArticoleTable extends SBJTable {

        public ArticoleTable(JPanel panel) {
            super(panel);
            this.getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");
        }

        @Override
        public void onRowChanged() {
            removeSelectedArticol();
        }

        /**
         * Column 1, the product name, uses a multi-line renderer; the last column keeps the
         * superclass renderer that the button cell relies on; every other column gets a CellLabel.
         * A new renderer object is created on each call.
         */
        @Override
        public javax.swing.table.TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 1) {
                return new MultiLineCellRenderer(this);
            } else if (column == getColumnCount() - 1) {
                return super.getCellRenderer(row, column);
            }

            return new CellLabel();
        }

        @Override
        public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
            if (column == 1) {
                return new MultiLineCellEditor(this);
            }

            return super.getCellEditor(row, column);
        }

        /**
         * Opens JDialogEditareArticolBC for the selected row. Outside return mode it then merges
         * the rows by article and rebuilds them from the stock lots, so the list again follows lot
         * order. Every row is copied into artIni first, and that copy is put back on any failure.
         */
        @Override
        public void onAfterLoad() {
            ArticoleTableModel atm = (ArticoleTableModel) getModel();

            Articol art = articole.get(getSelectedRow());
            art.setGestiunePredatoare(gestiuneACPanel.getText());

            // The copies are new Articol objects with values recomputed at the current precision,
            // because the merge below changes the original row objects in place.
            ArrayList<Articol> artIni = new ArrayList<>();

            for (Articol item : articole) {
                Articol articol = new Articol(item.getDenumire(), item.getUM(), "", "",
                        "RO", "RON", 'n', 0, -1, item.getPret(),
                        item.getCantitate(),
                        item.getPret().multiply(item.getCantitate()).setScale(precision, RoundingMode.HALF_UP),
                        BigDecimal.ZERO, 'n', "articol", -1, BigDecimal.ZERO);
                articol.setCantitateConfDoc(item.getCantitateConfDoc());
                articol.setArticol_id(item.getArticol_id());
                articol.setCod(item.getCod());
                artIni.add(articol);
            }

            //incarcam ecranul de editare articol
            JDialogEditareArticolBC jdeabc = new JDialogEditareArticolBC(JDialogBonConsum.this, true, art,
                        precision, retur, retur ? returTranzactie.getId() : -1);
            jdeabc.setVisible(true);

            // Merge step: rows of one article collapse into its first row object, whose quantities
            // grow in place. For example, rows A 4, A 6 and B 3 become A 10 and B 3.
            if (!retur) {
                //grupam dupa articol_id si adunam
                //sa putem face verificarea cu stocul
                ArrayList<Articol> artModif = new ArrayList<>();

                for (Articol articol : articole) {
                    boolean found = false;

                    for (Articol articolM : artModif) {
                        if (articolM.getArticol_id() == articol.getArticol_id()) {
                            articolM.setCantitate(articolM.getCantitate().add(articol.getCantitate()));
                            articolM.setCantitateConfDoc(articolM.getCantitateConfDoc().add(articol.getCantitateConfDoc()));
                            found = true;
                        }
                    }

                    if (!found) {
                        artModif.add(articol);
                    }
                }
                // From here the list is rebuilt, and each early return below restores artIni
                // first.
                articole.clear();

                String denGestPred = gestiuneACPanel.getText();

                if (denGestPred.length() == 0) {
                    Messages.showError(this, "Va rog sa introduceti denumirea gestiunii predatoare!", "Atentie");
                    // The copy taken before the dialog is restored before returning.
                    articole = artIni;
                    recalcTotal();
                    atm.refreshData();
                    return;
                }

                Gestiune gestiunePred;

                if ((gestiunePred = Gestiune.findByDenumire(denGestPred)) == null) {
                    Messages.showError(this, "Gestiunea predatoare nu este corecta!\nVa rog sa introduceti o gestiune valida!", "Atentie");
                    articole = artIni;
                    recalcTotal();
                    atm.refreshData();
                    return;
                }


                char insert = 'n';

                Date data = datePicker.getDate();
                
                // Each merged article is split over its lots again, as in addArticol, but at the
                // dialog's precision field. Running out of stock for any article throws, and the
                // catch restores the copy taken before the edit.
                try {
                    for (Articol articolList : artModif) {
                        BigDecimal cantitateRamasa = articolList.getCantitate();
                        BigDecimal cantitateNecesaraRamasa = articolList.getCantitateConfDoc();
                        Vector<StocArticol> stoc = StocArticol.listStocByDate(gestiunePred.getId(), articolList.getArticol_id(), data, true);
                        Iterator<StocArticol> it = stoc.iterator();
                        while (it.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                            StocArticol stocArticol = it.next();
                            BigDecimal cantitateStoc = stocArticol.getCantitate();
                            cantitateStoc = cantitateStoc.setScale(precision, RoundingMode.HALF_UP);
                            BigDecimal pret = stocArticol.getPret();
                            pret = pret.setScale(precision, RoundingMode.HALF_UP);

                            if (cantitateStoc.compareTo(cantitateRamasa) < 0) {
                                Articol articol = new Articol(articolList.getDenumire(), articolList.getUM(), "", "",
                                        "RO", "RON", 'n', 0, -1, pret, cantitateStoc,
                                        pret.multiply(cantitateStoc).setScale(precision, RoundingMode.HALF_UP),
                                        BigDecimal.valueOf(0), insert, "articol", -1, BigDecimal.valueOf(0));

                                if (cantitateNecesaraRamasa.compareTo(cantitateStoc) < 0) {
                                    articol.setCantitateConfDoc(cantitateNecesaraRamasa);
                                    cantitateNecesaraRamasa = BigDecimal.ZERO;
                                } else {
                                    articol.setCantitateConfDoc(cantitateStoc);
                                    cantitateNecesaraRamasa = cantitateNecesaraRamasa.subtract(cantitateStoc);
                                }
                                articol.setArticol_id(articolList.getArticol_id());
                                articol.setCod(articolList.getCod());
                                articole.add(articol);
                                // These running additions are superseded by recalcTotal below,
                                // which rebuilds the total from the final list.
                                total = total.add(articol.getValoare());
                                cantitateRamasa = cantitateRamasa.subtract(cantitateStoc);
                                cantitateRamasa = cantitateRamasa.setScale(precision, RoundingMode.HALF_UP);

                                continue;
                            } else {
                                //Facem o pozitie cu restul din cel respectiv
                                Articol articol = new Articol(articolList.getDenumire(), articolList.getUM(), "", "",
                                        "RO", "RON", 'n', 0, -1, pret, cantitateRamasa,
                                        pret.multiply(cantitateRamasa).setScale(precision, RoundingMode.HALF_UP),
                                        BigDecimal.valueOf(0), insert, "articol", -1, BigDecimal.valueOf(0));
                                articol.setArticol_id(articolList.getArticol_id());
                                articol.setCantitateConfDoc(cantitateNecesaraRamasa);
                                articol.setCod(articolList.getCod());
                                articole.add(articol);
                                total = total.add(articol.getValoare());
                                cantitateRamasa = BigDecimal.ZERO;
                            }
                        }
                        if (cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
                            throw new Exception("Cantitatea de pe stoc nu este suficienta la articolul modificat!");
                        }
                    }
                    
                } catch (Exception e) {
                    Messages.showError(this, e.getMessage(), "Atentie");
                    articole = artIni;
                }
            }

            // Runs in both modes; in return mode the row keeps whatever the edit dialog changed.
            recalcTotal();            
            
            atm.refreshData();
            
            updateResultsVisibility(!articole.isEmpty());
        }

        /**
         * Deletes the selected row, but only the last row carrying its product name, since later
         * rows of that product come from later lots. Example: rows 0 and 1 both name product A.
         * Deleting row 0 is refused; deleting row 1 is allowed, after which row 0 can go.
         */
        public void removeSelectedArticol() {
            if (getSelectedRow() == -1) {
                return;
            }

            ArticoleTableModel atm = (ArticoleTableModel) getModel();
            Articol art = articole.get(getSelectedRow());

            if (getSelectedRow() < articole.size() - 1) {
                for (int i = getSelectedRow() + 1; i < articole.size(); i++) {
                    if (articole.get(i).getDenumire().equals(art.getDenumire())) {
                        Messages.showError(JDialogBonConsum.this, "Pentru a respecta regula de descarcare FIFO trebuie sa stergeti mai intai pozitia"
                                + " corespunzatoare \nunei intrari anterioare in stoc (respectiv ultima pozitie pentru acest produs din tabel)!", "Atentie");
                        return;
                    }
                }
            }

            articole.remove(getSelectedRow());
            // The total is adjusted by the removed row's value instead of being rebuilt.
            total = total.subtract(art.getValoare());
            totalField.setText(total.toString());

            //resetare && eliberare gestiune
            if (articole.size() == 0) {
                retur = false;
                gestiuneACPanel.setEnabled(true);
                produsACPanel.setEnabled(true);
                cantEliberataField.setEnabled(true);
                cantNecesaraField.setEnabled(true);
                addButton.setEnabled(true);

                serieCombo.setEnabled(true);
                numarField.setEnabled(true);

                angajatACPanel.setEnabled(true);
                addAngajatButton.setEnabled(true);

                returTranzactie = null;
            }

            atm.refreshData();

            updateResultsVisibility(!articole.isEmpty());
        }

    }

    /**
     * Table model that reads articole through getData and holds no rows of its own, so callers
     * change the list and then call refreshData. The column layout depends on the code settings
     * read when the dialog was created.
     */
    public class ArticoleTableModel extends SBArticoleTableModel {

        boolean editable = true;

        public ArticoleTableModel() {

            String textCodColumn = "";

            if (useCodProdus) {
                textCodColumn = "Cod produs";
            }

            // When both settings are on, the code column is headed Cod de bare because this
            // assignment comes last.
            if (useCodBare) {
                textCodColumn = "Cod de bare";
            }

            // Without a code column there are 8 columns, otherwise 9. The delete column is always
            // last, and the width array matches the column count.
            if (!useCodProdus && !useCodBare) {
                columnNames = new String[]{"Nr. crt.", "Denumire produs/serviciu",
                    "U.M.", "Cant. necesara", "Cant. eliberata", "Pret", "Valoare", "Sterge"};

                preferredColumnWidths = new int[]{20, 190, 30, 50, 40, 40, 40, 50};
            } else {
                columnNames = new String[]{"Nr. crt.", "Denumire produs/serviciu",
                    textCodColumn, "U.M.", "Cant. necesara", "Cant. eliberata",
                    "Pret", "Valoare", "Sterge"};

                preferredColumnWidths = new int[]{20, 160, 40, 30, 50, 50, 40, 40, 50};
            }
        }

        /**
         * Only the last column, which holds the delete action, is editable.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == getColumnCount() - 1) {
                return true;
            }
            
            return false;
        }

        /**
         * Columns 0 and 4 are ignored. Column 1 replaces the product by name when a non-deleted
         * article matches; column 2 sets the U.M.; column 3 takes only BigDecimal values, positive
         * for normal rows and negative for return rows, rounded to the precision. Any other column
         * changes nothing, but the row is still repainted.
         */
        public void setValueAt(Object value, int row, int col) {
            if (col == 0 || col == 4) {
                return;
            }

            Articol art = articole.get(row);

            BigDecimal cantitate = art.getCantitate();

            int precizie = DEFAULT_PRECISION;

            if (precisionCombo.isVisible()) {
                try {
                    precizie = Integer.parseInt(precisionCombo.getSelectedItem().toString());
                } catch (NumberFormatException e) {
                }
            }

            switch (col) {
                case 1: {
                    String denArt = value.toString();
                    // The typed name is used as the LIKE pattern itself, so % or _ in it act as
                    // wildcards and the first matching row supplies the id and U.M.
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

                    if (articolId != -1) {
                        art.setDenumire(denArt);
                        art.setArticol_id(articolId);
                        art.setUm(um);
                    } else {
                        Messages.showError(JDialogBonConsum.this, "Articolul nu exista in nomenclator!", "Eroare Modificare");
                    }

                    break;
                }

                case 2: {
                    art.setUM(value.toString());

                    break;
                }

                case 3: {
                    if (!(value instanceof BigDecimal)) {
                        break;
                    }

                    if (art.getStorno_id() == -1 && ((BigDecimal) value).compareTo(BigDecimal.ZERO) == 1) {
                        total = total.subtract(art.getCantitate());
                        art.setCantitate(((BigDecimal) value).setScale(precizie, RoundingMode.HALF_UP));
                        cantitate = art.getCantitate();
                        total = total.add(cantitate);
                        totalField.setText(total.toString());
                    } else if (art.getStorno_id() != -1 && ((BigDecimal) value).compareTo(BigDecimal.ZERO) == -1) {
                        total = total.subtract(art.getCantitate());
                        art.setCantitate(((BigDecimal) value).setScale(precizie, RoundingMode.HALF_UP));
                        cantitate = art.getCantitate();
                        total = total.add(cantitate);
                        totalField.setText(total.toString());
                    }

                    break;
                }
            }

            fireTableRowsUpdated(row, row);
        }

        @Override
        public ArrayList<Articol> getData() {
            return JDialogBonConsum.this.articole;
        }

        public boolean isEditable() {
            return editable;
        }

        public void setEditable(boolean isEditable) {
            this.editable = isEditable;
        }

        /**
         * The first column shows the 1-based row number, and the delete column shows empty text.
         * Quantities go through stripTrailingZeros and toPlainString, so 2.500 shows as 2.5 and
         * 100.00 as 100 rather than 1E+2. Price and value are returned as BigDecimal at their
         * stored scale.
         */
        public Object getValueAt(int row, int col) {
            Articol art = articole.get(row);

            if (!useCodProdus && !useCodBare) {
                switch (col) {
                    case 0: {
                        return (row + 1) + "";
                    }
                    case 1: {
                        return art.getDenumire();
                    }
                    case 2: {
                        return art.getUM();
                    }
                    case 3: {
                        return art.getCantitateConfDoc().stripTrailingZeros().toPlainString();
                    }
                    case 4: {
                        return art.getCantitate().stripTrailingZeros().toPlainString();
                    }
                    case 5: {
                        return art.getPret();
                    }
                    case 6: {
                        return art.getValoare();
                    }
                    case 7: {
                        return "";
                    }
                    default:
                        break;
                }
            } else {
                switch (col) {
                    case 0: {
                        return (row + 1) + "";
                    }
                    case 1: {
                        return art.getDenumire();
                    }
                    case 2: {
                        return art.getCod();
                    }
                    case 3: {
                        return art.getUM();
                    }
                    case 4: {
                        return art.getCantitateConfDoc().stripTrailingZeros().toPlainString();
                    }
                    case 5: {
                        return art.getCantitate().stripTrailingZeros().toPlainString();
                    }
                    case 6: {
                        return art.getPret();
                    }
                    case 7: {
                        return art.getValoare();
                    }
                    case 8: {
                        return "";
                    }
                    default:
                        break;
                }
            }

            return null;
        }

    }

    /**
     * Shows the empty-table placeholder, resized to 120 pixels high, when there are no rows and
     * hides it otherwise. revalidate makes tablePanel lay out again after the change.
     */
    public void updateResultsVisibility(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            tablePanel.revalidate();
        }
        else {
            noResultsPanel.setPreferredSize(new Dimension(10, 120));
            noResultsPanel.setVisible(true);
            tablePanel.repaint();
            tablePanel.revalidate();
        }
    
    }
    
    /**
     * When drafts are active, this runs prepareDraft and deletes the stored draft whose id
     * bonConsum carries, if that id is above 0; any exception is printed and the dialog carries
     * on.
     */
    protected void saveDraftIfActive() {
        if (Common.isDraftActiv()) {
            try {
                prepareDraft();
                if (bonConsum.getDraftId() > 0) {
                    DocumentDraft.deleteDraft(bonConsum.getDraftId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private void prepareDraft() {
        
    }

}
