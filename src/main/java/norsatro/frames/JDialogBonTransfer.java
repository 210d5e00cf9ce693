/*
 * A modal Swing dialog for entering a transfer note (bon de transfer) that moves products out of
 * one gestiune (the predatoare, whose stock is checked) into another (the primitoare). The user
 * chooses both gestiuni, a series, a date and an optional order number, then adds products one at
 * a time. Each addition is checked against the source stock and split into one row per stock lot,
 * priced at that lot's price. Every row goes into the shared articole list, which the inner table
 * model reads directly and whose values totalGeneral sums. Finalizing validates the header, saves
 * and reloads the document inside a client transaction, rolls that transaction back, and passes
 * the reloaded document to a report preview. The dialog closes only when that preview reports the
 * document as finalized.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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
import norsatro.db.beans.BonTransfer;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.StocException;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.JDialogRaportStocIntrariIesiri;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

@SuppressWarnings("serial")
public class JDialogBonTransfer extends javax.swing.JDialog {
    /**
     * Wraps the original content pane and the buttons panel and owns the help area; every focus
     * handler below writes its HTML help text through mainPane.setText, so it must exist before
     * any field can gain focus.
     */
    JPMainPane mainPane;
    
    /**
     * Default help text, restored by most focus-lost handlers; each field-specific help constant
     * below is shown by that field's focus-gained handler.
     */
    static final String defaultHelp =  "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Facand clic in oricare dintre campurile din fereastra vi se afiseaza aici " +
    	"informatii ajutatoare despre respectivul camp.</div>";
    
    static final String gestiunePredHelp =  "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati gestiunea din care doriti sa predati produsele.</div>";
    
    static final String gestiunePrimHelp =  "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati gestiunea in care doriti sa predati produsele.</div>";
    
    static final String produsHelp =  "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Denumirea Produsului existent.  <br/> " +
	"Pe masura ce scrieti denumirea produsului, vi se sugereaza toate produsele existente in nomenclator a caror " +
	"nume se potriveste cu ce scrieti. <br/>" +
	"Dupa selectarea unui produs, programul <b>completeaza automat</b> denumirea si unitatea de masura ale acestuia.</div>";
    
    static final String cantitateHelp =  "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Introduceti cantitatea pe care o transferati.</div>";
    
    static final String comandaHelp =  "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Optional: " +
    															"Numarul de comanda</div>";
    
    static final String precizieHelp =  "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">Selectati Numarul de Zecimale cu care " +
    		"vor fi atat Calculate cat si Afisate produsele pe document.<br/>" +
    		"Cu cat numarul de zecimale este mai mare, cu atat precizia este mai mare si inexactitatea mai mica.<br/>" +
    		"Recomandat pentru situatii de preturi mici si cantitati mari.</div>";
    
    private static final String title = "Introducere Bon de Transfer";
    /**
     * Decimal scale used whenever the precision combo is hidden or its selection cannot be parsed;
     * every precision read in this class falls back to it.
     */
    private static final int defaultPrecizie =2;
    javax.swing.Icon inainteIcon = new javax.swing.ImageIcon("./images/buttons/inainte.gif");
    norsatro.swingutils.SBDatePicker datePicker = new SBDatePicker(new Date());
    BigDecimal zeroAmount	= BigDecimal.valueOf(0).setScale(2);
    norsatro.swingutils.JPanelNoResults noResultsPanel= new JPanelNoResults();
    BigDecimal cantitateTotala, valoareTotala;
    boolean modificat;
    /**
     * Rows of the document in display order, shared by reference with ArticoleTableModel through
     * getData and getValueAt; deleteSelectedArticol relies on this order, so rows of one product
     * split across lots must stay in the order they were added.
     */
    protected java.util.ArrayList<Articol> articole; 
    /**
     * Running sum of the row values (pret times cantitate); add, merge, delete and precision
     * changes all adjust it, and totalField shows it after each change.
     */
    protected BigDecimal totalGeneral;
    /**
     * Read once from Config in the constructor; together they decide the code field's visibility
     * and label, the table's column layout (seven or eight columns) and whether product lookups
     * use the code.
     */
    boolean codProdusEnabled,
			codBareEnabled;
    
    
    /** Creates new form JDialogBonTransfer */
    public JDialogBonTransfer(java.awt.Window parent) {
        // APPLICATION_MODAL blocks input to every other window of the application until this
        // dialog is disposed.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        noResultsPanel.setLabel("Nu a fost inca adaugat niciun produs.");
        noResultsPanel.setPreferredSize(new Dimension(10, 70));
        noResultsPanel.setIcon(null);
        cantitateTotala = BigDecimal.ZERO;
        valoareTotala = BigDecimal.ZERO;
        modificat = false;
        totalGeneral = BigDecimal.valueOf(0).setScale(2);
        // Only the exact stored string "true" turns an option on; any other value leaves it off.
        codProdusEnabled = new Config().getValue("cod_produs").equals("true");
	    codBareEnabled = new Config().getValue("cod_bare").equals("true");
	    Common.dateFormat.setLenient(false);
	    Common.isoDateFormat.setLenient(false);
        // Must run before any ArticoleTableModel is installed, because the model reads articole
        // directly from its very first repaint.
        initArticole();
        
        setResizable(false);
        // Preferred size by screen: 1024x768 gives 972x729 (95 percent each way), any width above
        // 1280 gives 1088 wide and 55 percent high (1920x1080 gives 1088x594), and anything else
        // gives 85 by 55 percent (1280x800 gives 1088x440).
        Dimension dim =Toolkit.getDefaultToolkit( ).getScreenSize( );
		if (dim.width==1024 && dim.height==768) {
			setPreferredSize(new Dimension(95*dim.width/100,	dim.height*95/100));
		} else if (dim.width>1280) {
			setPreferredSize(new Dimension(1088, dim.height*55/100));
		} else 
			setPreferredSize(new Dimension(dim.width*85/100, dim.height*55/100));
		setResizable(true);
		Common.setMinimumSize(this);
        // Creates every widget field; every statement after this one uses those fields, so none of
        // them can move above it.
        initComponents();
        // The predator and primitor panel is built but kept hidden, so those two fields never take
        // part in entry or validation.
        predatorPanel.setVisible(false);
		((SBJTable) articoleTable).setModel(new ArticoleTableModel());
		// The placeholder panel sits under the table inside tablePanel; showResults switches it
		// between shown and hidden as rows come and go.
		tablePanel.add(noResultsPanel);
        tablePanel.setMinimumSize(new Dimension(20, 415));
        showResults(false);
        ((SBACPanelProduse)produsField).setHideIfZero(true);
        // The precision selector stays visible only when the PRECIZIE_VARIABILA check returns
        // false and the "precizie" config value is "true". Once it is hidden, every precision read
        // falls back to defaultPrecizie because each read tests isVisible() first.
        boolean sP = new Config().getValue("precizie").equals("true");
        if(Versiuni.isAllowed(Facilitate.PRECIZIE_VARIABILA) || !sP) {
        	precizieLabel.setVisible(false);
        	precizieCombo.setVisible(false);
        }
        JPanel main = (JPanel)getContentPane();
        // JPMainPane takes the content pane built by initComponents, so this wrapping has to
        // follow initComponents and precede setContentPane.
        mainPane = new JPMainPane(main, buttonsPanel);
        // The help pane gets 490x100 at 1024x768, 620x100 at 1280x800 and 620x85 at any other
        // resolution.
        if (dim.width==1024 && dim.height==768) {
        	mainPane.setHelpSize(new Dimension(490, 100));
        } else
        if (dim.width==1280 && dim.height==800) {
        	mainPane.setHelpSize(new Dimension(620, 100));
        }
        else 
        	mainPane.setHelpSize(new Dimension(620, 85));
        mainPane.stretchHelpPane();
        setContentPane(mainPane);
        setLocationRelativeTo(parent);
        
        // With codProdusEnabled the code field is shown but stays read-only, because
        // initComponents made it non-editable, and it is only filled by product lookups.
        codField.setVisible(codProdusEnabled);
	    codProdusLabel.setVisible(codProdusEnabled);
	    
	    // Barcode mode overrides the plain code mode. The field becomes editable and white and its
	    // label changes, so a scanner can type into it and end with Enter, which
	    // onCodBareKeyPressed handles.
	    if (codBareEnabled) {
	    	codField.setVisible(true);
	    	codField.setEditable(true);
	    	codField.setBackground(new Color(255,255,255));
	    	codProdusLabel.setVisible(true);
	    	codProdusLabel.setText("Cod de bare");
	    }
	    
	    gestiunePredField.setAlertIfNoMatch(true);
        
        // A failure while loading series or the table model is only printed; the dialog still
        // opens, possibly with an empty series list and number.
        try {
            loadInitialData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Select-all on focus makes each new scan or typed quantity replace the previous text
        // rather than append to it.
        Common.installSelectAllOnFocus(codField);
	    Common.installSelectAllOnFocus(cantitateField);
    }
    
    /**
     * Gives an empty row list and a zero total at scale 2; the constructor calls it before the
     * table exists.
     */
    private void initArticole() {
        articole = new java.util.ArrayList<Articol>();
        totalGeneral = BigDecimal.valueOf(0).setScale(2);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        pretLabel = new javax.swing.JLabel();
        stocPanel = new javax.swing.JPanel();
        stocButton = new javax.swing.JButton();
        pretField = new javax.swing.JTextField();
        bonPanel = new javax.swing.JPanel();
        gridPanel = new javax.swing.JPanel();
        gestiunePanel = new javax.swing.JPanel();
        gestiunePredLabel = new javax.swing.JLabel();
        // Both gestiune suggesters query the gestiuni table, show denumire, key on gestiune_id and
        // add the clause tip == 2, so only gestiuni of that tip are offered. Typed text can still
        // name another gestiune, which onFinalize checks separately.
        gestiunePredField = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip == 2 order by rowid desc ");
        gestiunePrimField = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip== 2 order by rowid desc");
        gestiunePrimLabel = new javax.swing.JLabel();
        dataPanel = new javax.swing.JPanel();
        dataEmiterieLabel = new javax.swing.JLabel();
        precizieLabel = new javax.swing.JLabel();
        precizieCombo = new javax.swing.JComboBox();
        datePanel = new javax.swing.JPanel();
        nrComandaLabel = new javax.swing.JLabel();
        // Suggestions for the order-number field come from the furnizori table's tara column, as
        // the constructor arguments give it.
        comandaField = new SBAutoSuggesterJTextField("furnizori", "tara", true);
        seriePanel = new javax.swing.JPanel();
        serieLabel = new javax.swing.JLabel();
        serieCombo = new javax.swing.JComboBox();
        numarLabel = new javax.swing.JLabel();
        numarField = new javax.swing.JTextField();
        emptyPanel = new javax.swing.JPanel();
        predatorPanel = new javax.swing.JPanel();
        predatorLabel = new javax.swing.JLabel();
        primitorLabel = new javax.swing.JLabel();
        // Both person fields suggest from the tranzactii table's gestionar column; their panel is
        // hidden after construction.
        predatorField = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id", true, ""));
        primitorField = new SBACPanel(new SBAutoSuggesterJTextField("tranzactii", "gestionar", "tranzactie_id", true, ""));
        produsPanel = new javax.swing.JPanel();
        produsLabel = new javax.swing.JLabel();
        umLabel = new javax.swing.JLabel();
        // The unit field is disabled and filled only by product lookups (onProdusFocusLost,
        // onCodBareKeyPressed), so the unit on a row always comes from the nomenclator.
        umField = new SBAutoSuggesterJTextField("articole", "um", true);
        cantitateLabel = new javax.swing.JLabel();
        cantitateField = new javax.swing.JTextField();
        addButton = new javax.swing.JButton();
        // The product suggester is an SBACPanelProduse; the constructor and
        // onGestiunePredFocusLost cast produsField back to that type to set hide-if-zero and the
        // source gestiune.
        produsField = new SBACPanelProduse();
        codField = new javax.swing.JTextField();
        codProdusLabel = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        totalPanel = new javax.swing.JPanel();
        totalField = new javax.swing.JFormattedTextField();
        totalGeneralLabel = new javax.swing.JLabel();
        tablePanel = new javax.swing.JPanel();
        // The table is given tablePanel at construction; it is added to that same panel further
        // down, before the placeholder panel.
        articoleTable = new ArticoleTable(tablePanel);
        buttonsPanel = new javax.swing.JPanel();
        finalizeButton = new javax.swing.JButton();

        pretLabel.setText("Pret ");
        stocPanel.setLayout(new java.awt.GridBagLayout());

        stocButton.setText("Vizualizeaza Stoc");
        stocButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                openStocReport(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 6, 3, 0);
        stocPanel.add(stocButton, gridBagConstraints);

        pretField.setEditable(false);
        pretField.setPreferredSize(new java.awt.Dimension(90, 20));
        pretField.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onPretAction(evt);
            }
        });

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Introducere Bon de Transfer");
        setModal(true);
        addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowActivated(java.awt.event.WindowEvent evt)
            {
                onWindowActivated(evt);
            }
            public void windowClosing(java.awt.event.WindowEvent evt)
            {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        bonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Bon Transfer "));
        bonPanel.setLayout(new java.awt.GridBagLayout());

        gridPanel.setLayout(new java.awt.GridBagLayout());

        gestiunePanel.setLayout(new java.awt.GridBagLayout());

        gestiunePredLabel.setText("Gestiune predatoare");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        gestiunePanel.add(gestiunePredLabel, gridBagConstraints);

        gestiunePredField.setPreferredSize(new java.awt.Dimension(200, 20));
        // Focus listeners pair a help text on gain with a handler on loss, so the order in which
        // the user tabs through the fields drives both the help area and the lookups done in the
        // focus-lost handlers.
        gestiunePredField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showGestiunePredHelp(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                onGestiunePredFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        gestiunePanel.add(gestiunePredField, gridBagConstraints);

        gestiunePrimField.setPreferredSize(new java.awt.Dimension(200, 20));
        gestiunePrimField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showGestiunePrimHelp(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                onGestiunePrimFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        gestiunePanel.add(gestiunePrimField, gridBagConstraints);

        gestiunePrimLabel.setText("Gestiune primitoare  ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        gestiunePanel.add(gestiunePrimLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridPanel.add(gestiunePanel, gridBagConstraints);

        dataPanel.setMinimumSize(new java.awt.Dimension(0, 52));
        dataPanel.setLayout(new java.awt.GridBagLayout());

        dataEmiterieLabel.setText("Data emiterii");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        dataPanel.add(dataEmiterieLabel, gridBagConstraints);

        precizieLabel.setText("Precizie  ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        dataPanel.add(precizieLabel, gridBagConstraints);

        // Only scales 2, 3 and 4 can be chosen; every Integer.parseInt on the selection therefore
        // succeeds while the combo holds this model.
        precizieCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "2", "3", "4" }));
        precizieCombo.setMinimumSize(new java.awt.Dimension(120, 20));
        precizieCombo.setPreferredSize(new java.awt.Dimension(200, 20));
        // Item events arrive for both deselection and selection; onPrecizieChanged acts only on
        // the SELECTED one, so each choice rescales once.
        precizieCombo.addItemListener(new java.awt.event.ItemListener()
        {
            public void itemStateChanged(java.awt.event.ItemEvent evt)
            {
                onPrecizieChanged(evt);
            }
        });

        precizieCombo.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showPrecizieHelp(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                onPrecizieFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        dataPanel.add(precizieCombo, gridBagConstraints);

        datePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        datePanel.setPreferredSize(new java.awt.Dimension(200, 20));
        datePanel.setLayout(new javax.swing.BoxLayout(datePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        dataPanel.add(datePanel, gridBagConstraints);

        nrComandaLabel.setText("Nr.comanda / Cod produs");
        nrComandaLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        dataPanel.add(nrComandaLabel, gridBagConstraints);

        comandaField.setMinimumSize(new java.awt.Dimension(110, 20));
        comandaField.setPreferredSize(new java.awt.Dimension(200, 20));
        comandaField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showComandaHelp(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                onComandaFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        dataPanel.add(comandaField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridPanel.add(dataPanel, gridBagConstraints);

        seriePanel.setLayout(new java.awt.GridBagLayout());

        serieLabel.setText("Serie");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        seriePanel.add(serieLabel, gridBagConstraints);

        serieCombo.setPreferredSize(new java.awt.Dimension(200, 20));
        // Choosing another series asks Common for that series' next number and puts it into the
        // read-only number field.
        serieCombo.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onSerieChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        seriePanel.add(serieCombo, gridBagConstraints);

        numarLabel.setText("Numar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        seriePanel.add(numarLabel, gridBagConstraints);

        // The number cannot be typed; it is set only by loadInitialData and onSerieChanged, and
        // onFinalize refuses an empty one.
        numarField.setToolTipText("Nu puteti modifica aceasta valoare!");
        numarField.setEnabled(false);
        numarField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        seriePanel.add(numarField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridPanel.add(seriePanel, gridBagConstraints);

        emptyPanel.setLayout(new java.awt.GridBagLayout());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridPanel.add(emptyPanel, gridBagConstraints);

        predatorPanel.setLayout(new java.awt.GridBagLayout());

        predatorLabel.setText("Predator");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        predatorPanel.add(predatorLabel, gridBagConstraints);

        primitorLabel.setText("Primitor");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        predatorPanel.add(primitorLabel, gridBagConstraints);

        predatorField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(2, 15, 2, 2);
        predatorPanel.add(predatorField, gridBagConstraints);

        primitorField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 15, 2, 2);
        predatorPanel.add(primitorField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        gridPanel.add(predatorPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        bonPanel.add(gridPanel, gridBagConstraints);

        produsPanel.setLayout(new java.awt.GridBagLayout());

        produsLabel.setText("Produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 1);
        produsPanel.add(produsLabel, gridBagConstraints);

        umLabel.setText("U.M.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 6);
        produsPanel.add(umLabel, gridBagConstraints);

        umField.setEnabled(false);
        umField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 6);
        produsPanel.add(umField, gridBagConstraints);

        cantitateLabel.setText("Cantitate");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsPanel.add(cantitateLabel, gridBagConstraints);

        cantitateField.setPreferredSize(new java.awt.Dimension(80, 20));
        // Enter in the quantity field only moves focus to the Add button; the row is added when
        // that button is activated.
        cantitateField.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                focusAddButton(evt);
            }
        });

        cantitateField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showCantitateHelp(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                onCantitateFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsPanel.add(cantitateField, gridBagConstraints);

        addButton.setMnemonic('a');
        addButton.setText("Adauga");
        addButton.setPreferredSize(new java.awt.Dimension(100, 23));
        addButton.setIcon(new javax.swing.ImageIcon("./images/buttons/add.gif"));
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onAddArticol(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.05;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsPanel.add(addButton, gridBagConstraints);

        produsField.setMaximumPopupSize(new java.awt.Dimension(600, 600));
        produsField.setMinimumPopupSize(new java.awt.Dimension(140, 50));
        produsField.addFocusListener(new java.awt.event.FocusAdapter()
        {
            public void focusGained(java.awt.event.FocusEvent evt)
            {
                showProdusHelp(evt);
            }
            public void focusLost(java.awt.event.FocusEvent evt)
            {
                onProdusFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 15);
        produsPanel.add(produsField, gridBagConstraints);

        codField.setEditable(false);
        codField.setPreferredSize(new java.awt.Dimension(100, 20));
        // Every key press reaches the handler, but it acts only on Enter and only in barcode mode.
        codField.addKeyListener(new java.awt.event.KeyAdapter()
        {
            public void keyPressed(java.awt.event.KeyEvent evt)
            {
                onCodBareKeyPressed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 3);
        produsPanel.add(codField, gridBagConstraints);

        codProdusLabel.setText("Cod produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        produsPanel.add(codProdusLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 3, 4, 10);
        bonPanel.add(produsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
        bonPanel.add(separator, gridBagConstraints);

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
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(4, 0, 4, 0);
        bonPanel.add(totalPanel, gridBagConstraints);

        tablePanel.setToolTipText("Click dreapta pentru alte optiuni");
        tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.Y_AXIS));

        articoleTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_ALL_COLUMNS);
        tablePanel.add(articoleTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        bonPanel.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.25;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(bonPanel, gridBagConstraints);

        finalizeButton.setText("Spre finalizare Bon Transfer");
        finalizeButton.setIcon(inainteIcon);
        finalizeButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                onFinalize(evt);
            }
        });

        buttonsPanel.add(finalizeButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(buttonsPanel, gridBagConstraints);

        // pack() sizes the dialog from the preferred size chosen in the constructor and the
        // preferred sizes of the panels.
        pack();
    }
	
	/**
	 * When a source gestiune was matched, its id is parsed and handed to the product suggester and
	 * focus jumps to the destination field; otherwise focus stays where the user sent it.
	 */
	private void onGestiunePredFocusLost(java.awt.event.FocusEvent evt) {
		String id = gestiunePredField.getIdOfSelectedItem();
		if (!id.equals("")) {
			((SBACPanelProduse)produsField).setGestiuneId(Integer.parseInt(id));
			gestiunePrimField.getSbTextField().requestFocus();
		}
		mainPane.setText(defaultHelp);
	}

	/**
	 * A matched destination moves focus to the product field; the destination's own help text is
	 * left in the help area.
	 */
	private void onGestiunePrimFocusLost(java.awt.event.FocusEvent evt) {
		String id = gestiunePrimField.getIdOfSelectedItem();
		if (!id.equals("")) {
			produsField.getSbTextField().requestFocus();
		}
		mainPane.setText(gestiunePrimHelp);
	}

	/**
	 * Assumes a Serie is selected; the combo's model comes from loadInitialData.
	 */
	private void onSerieChanged(java.awt.event.ActionEvent evt) {
		Serie serie = (Serie) serieCombo.getSelectedItem();
		numarField.setText(Common.getNrFactura(serie.getSerieId()));
	}

	/**
	 * Validates the header in a fixed order and stops at the first failure with a message: date,
	 * install-date check, source gestiune (present, found, tip not 1), destination gestiune (same
	 * checks), equal tips, series, number and at least one row. Only after all of these pass does
	 * it open the client transaction.
	 */
	private void onFinalize(java.awt.event.ActionEvent evt) {
		System.gc();
		
		Date data = null;
		data = datePicker.getDate();
		if (data == null) {
			Messages.showError(this, "Va rugam sa introduceti o data valida!", "Atentie");
			return;
		}
		
		// A date for which Common.isDateNearInstall returns false ends the process here, before
		// any database write.
		if (!Common.isDateNearInstall(data)){
			Messages.showError(this, "Pentru a putea introduce documente la mai mult de 45 zile de la instalare trebuie cumparata o licenta!", "Atentie");
			return;
		}
		
		String denGestPred = gestiunePredField.getText();
		if (denGestPred.length()==0) {
			Messages.showError(this, "Va rugam sa introduceti denumirea gestiunii predatoare!", "Atentie");
			return;
		}
		Gestiune gestiunePred;
		// findByDenumire returns null for an unknown name; that case is reported instead of
		// reaching getTip.
		if ((gestiunePred = Gestiune.findByDenumire(denGestPred))==null) {
			Messages.showError(this, "Gestiunea predatoare nu este corecta!\nVa rugam sa introduceti o gestiune valida!", "Atentie");
			return;
		}
		
		gestiunePred = Gestiune.findByDenumire(denGestPred);
		if (gestiunePred.getTip()==1) {
			Messages.showError(this, "Gestiunea predatoare trebuie sa fie de tip depozit!\nVa rugam sa introduceti o gestiune valida!", "Atentie");
			return;
		}
		
		String denGestPrim = gestiunePrimField.getText();
		if (denGestPrim.length()==0) {
			Messages.showError(this, "Va rugam sa introduceti denumirea gestiunii primitoare!", "Atentie");
			return;
		}
		Gestiune gestiunePrim;
		if ((gestiunePrim = Gestiune.findByDenumire(denGestPrim))==null) {
			Messages.showError(this, "Gestiunea primitoare nu este corecta!\nVa rugam sa introduceti o gestiune valida!", "Atentie");
			return;
		}
		
		gestiunePrim = Gestiune.findByDenumire(denGestPrim);
		if (gestiunePrim.getTip()==1) {
			Messages.showError(this, "Gestiunea primitoare trebuie sa fie de tip depozit!\nVa rugam sa introduceti o gestiune valida!", "Atentie");
			return;
		}
		
		// Both gestiuni have already passed the tip-not-1 checks, and this check also requires
		// their tips to be equal.
		if (gestiunePred.getTip() != gestiunePrim.getTip()) {
			Messages.showError(this, "Tipurile gestiunilor primitoare si predatoare "+
				"trebuie sa coincida! Nu puteti transfera in gestiuni de tipuri diferite!", "Atentie");
			return;
		}
		
		if (serieCombo.getSelectedIndex()==-1) {
            Messages.showError(this, "Va rugam sa selectati o serie pentru bonul de transfer !", "Atentie");
            return;
        }
		
		Serie serie = (Serie)serieCombo.getSelectedItem();
        
        String numar = numarField.getText();
		if (numar.length()==0) {
			Messages.showError(this, "Numarul Bonului nu este introdus!\nVa rugam sa introduceti un numar!", "Atentie");
			return;
		}
		
		if (articole.size()==0) {
			Messages.showError(this, "Va rugam sa introduceti cel putin un produs!", "Atentie");
			return;
		}
		// The hidden combo means defaultPrecizie; a visible one always holds 2, 3 or 4, so the
		// parse succeeds.
		int precizie = defaultPrecizie;
		if (precizieCombo.isVisible())
			precizie = Integer.parseInt(precizieCombo.getSelectedItem().toString());
		// transfer gestiunile pe articole
		for (Articol articol : articole) {
			// Every row is stamped with the final header names, including rows added while another
			// source name was typed.
			articol.setGestiunePredatoare(denGestPred);
			articol.setGestiunePrimitoare(denGestPrim);
		}
		BonTransfer bt = null;
		try {
		    // Everything from the date check to the reload runs inside this client transaction;
		    // each catch below rolls it back.
		    DBAccess.beginClientTransaction();
		    Date maxData = Tranzactie.getMaxDate();
			// A date earlier than the newest stored transaction date needs confirmation; any
			// answer other than 0 ends the transaction with a commit and returns without saving.
			if (data.compareTo(maxData) < 0) {
				if (Messages.askYesNo(this , "Data documentului este mai veche decat a ultimului document introdus!\nDoriti sa continuati?", "Atentie")!=0) {
					DBAccess.commitClientTransaction();
					return;
				}
			}
			
			int gestiunePredId = gestiunePred.getId(),
				gestiunePrimId = gestiunePrim.getId();
			
			// Equal ids reach the StocException handler, which rolls back and shows this text.
			if (gestiunePredId == gestiunePrimId)
				throw new StocException("Gestiune primitoare trebuie sa fie diferita de gestiune predatoare!");
			
			// The header is written with id -1, document type "BT", the series id and text, the
			// chosen number, date and precision, both gestiune ids and the order number typed in
			// comandaField.
			Tranzactie tranzactie =  new Tranzactie(-1, serie.getSerieId(),
					numar, "BT", "I", new java.sql.Date(data.getTime()), 0, 0,
					gestiunePredId, gestiunePrimId, "", comandaField.getText(),
					precizie, 0, 0, "", "", "", "", "", serie.getSerie(), 'a', "v");
            Angajat angajat = new Angajat(0, "", "", "");
            Furnizor furnizor = new Furnizor(-1, "", "", "", "", "", "", "", "", "", "", "", "", "", "y");
			// The Angajat and Furnizor are built with empty fields and fill the BonTransfer
			// constructor's slots; the rows passed in are the live articole list.
			bt = new BonTransfer(tranzactie, articole, null,
					serie.getSerie(), numar, gestiunePred, gestiunePrim, angajat, furnizor, 4);
			bt.save(tranzactie);

			// Reloading by series id, number and series text reads back the saved document; a null
			// result becomes a StocException, which the catch below rolls back and reports.
			if ((bt = BonTransfer.load(serie.getSerieId(),
						bt.getNumar(), serie.getSerie())) == null) {
				throw new StocException("Documentul nu a fost introdus!");
			}
			// The reloaded document gets the in-memory rows for saving, so the rows the user built
			// are what the preview will save.
			bt.setArticoleForSave(articole);
			DBAccess.rollbackClientTransaction();
			// The rollback discards the rows written for the reload; with id -1 the preview saves
			// the document as a new one when it is finalized.
			bt.setId(-1);
			// The preview opens here, after the rollback.
			ReportGenerator report = new ReportGenerator(bt);
			report.showDocumentStocPreview();
			// Only a finalized preview closes this dialog; if the preview's next-document button
			// was pressed, a fresh dialog opens with the same parent.
			if (report.isFinalized()) {
				dispose();
			    if (report.isNextDocPressed())
			        new JDialogBonTransfer((Window)(this.getParent())).setVisible(true);
			}
		} catch (StocException e) {
            // Rolls back whatever the save wrote before the failure; the rows stay in the table so
            // the user can correct the input and try again.
            DBAccess.rollbackClientTransaction();
		    Messages.showError(this, e.getMessage(), "Eroare finalizare");
		} catch (java.sql.SQLException e) {
            // Database errors are rolled back, printed and then shown in a JDialogError.
            DBAccess.rollbackClientTransaction();
		    e.printStackTrace();
		    new JDialogError(this, e).setVisible(true);
		}
	}

	/**
	 * Moving focus lets the next key activate Add, which calls onAddArticol.
	 */
	private void focusAddButton(java.awt.event.ActionEvent evt) {
		addButton.requestFocus();
	}

	/**
	 * Opens the stock report modally for the source gestiune name as typed; the parent is cast to
	 * Frame.
	 */
	private void openStocReport(java.awt.event.ActionEvent evt) {
 	    new JDialogRaportStocIntrariIesiri((Frame) this.getParent(), true, gestiunePredField.getText()).setVisible(true);
	}

	private void onPretAction(java.awt.event.ActionEvent evt) {
		
	}

	/**
	 * JDialog passes windowClosing to its listeners before applying its default close operation,
	 * so the choice made here governs this same close. With rows present, declining keeps the
	 * dialog open; with no rows it always closes.
	 */
	private void onWindowClosing(java.awt.event.WindowEvent evt) {
		if (articole.size() > 0) {
				if (Messages.askYesNo(this,
					"Ati introdus deja produse pe bonul de transfer. Daca inchideti fereastra datele \n" +
					"introduse nu vor fi salvate.\n" +
					"Sunteti sigur ca vreti sa inchideti fereastra?", "Atentie ") != 0) {
					setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
				} else
					this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		} else
			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	/**
	 * In barcode mode, Enter looks the typed code up, fills product, unit and a quantity of 1, and
	 * runs onAddArticol at once. Scanning the same code twice therefore merges the rows into a
	 * quantity of 2.
	 */
	private void onCodBareKeyPressed(java.awt.event.KeyEvent evt) {
		if (codBareEnabled && evt.getKeyCode()==KeyEvent.VK_ENTER) {
		String cb = codField.getText();
		int articolId = Articol.findIdByCod(cb);
		// Ids below 1 mean the code was not found; focus returns to the code field so the next
		// scan replaces the text.
		if (articolId < 1) {
			Messages.showError(this, "Produsul cu codul de bare "+cb+" nu a fost gasit in baza de date!", "Eroare");
			codField.requestFocus();
			return;
		}
		Articol art = Articol.get(articolId);
		produsField.setText(art.getDenumire());
		umField.setText(art.getUM());
		cantitateField.setText("1");
		// doClick runs the Add action synchronously, so onAddArticol has finished, including its
		// own error messages, before the config write below.
		addButton.doClick();
		Config config = new Config();
		// The shared config key is set to "true" after each scan; onProdusFocusLost sets it to
		// "false" when a product is picked by name in barcode mode.
		config.setValue("cod_bare_mode_transfer_depozit", "true");
		codField.requestFocus();
		}
	}

	private void showProdusHelp(java.awt.event.FocusEvent evt) {
		mainPane.setText(produsHelp);
	}

	private void showGestiunePredHelp(java.awt.event.FocusEvent evt) {
		mainPane.setText(gestiunePredHelp);
	}

	private void showGestiunePrimHelp(java.awt.event.FocusEvent evt) {
		mainPane.setText(gestiunePrimHelp);
	}

	private void showComandaHelp(java.awt.event.FocusEvent evt) {
		mainPane.setText(comandaHelp);
	}

	private void onComandaFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(defaultHelp);
	}

	private void showPrecizieHelp(java.awt.event.FocusEvent evt) {
		mainPane.setText(precizieHelp);
	}

	private void onPrecizieFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(defaultHelp);
	}

	private void onCantitateFocusLost(java.awt.event.FocusEvent evt) {
		mainPane.setText(defaultHelp);
	}

	private void showCantitateHelp(java.awt.event.FocusEvent evt) {
		mainPane.setText(cantitateHelp);
	}

	/**
	 * Runs only when the suggester resolved an id. Unit and quantity are cleared first, then unit,
	 * code and price are read from that articole row; if the row is missing, both stay empty and
	 * onAddArticol will reject the entry.
	 */
	private void onProdusFocusLost(java.awt.event.FocusEvent evt) {
		String id = produsField.getIdOfSelectedItem();
		if (id.length()!=0) {
			umField.setText("");
			cantitateField.setText("");
			String query = "SELECT * FROM articole WHERE articol_id = ?";
			try {
				java.sql.ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {id});
				if (rs.next()) {
					umField.setText(rs.getString("um"));
					codField.setText(rs.getString("cod"));
					pretField.setText(rs.getString("pret"));
					((SBAutoSuggesterJTextField) umField).hidePopup();
				}
				
				// Focus moves to quantity even when no row was found; the result set is closed
				// only when the query succeeded.
				cantitateField.requestFocus();
				rs.close();
			} catch (java.sql.SQLException e) {
				e.printStackTrace();
			}
			if (codBareEnabled) {
				Config config = new Config();
				config.setValue("cod_bare_mode_transfer_depozit", "false");
			}
		}
		mainPane.setText(defaultHelp);
	}

	/**
	 * Rescales every row quantity and the total to the new precision with HALF_UP, then redraws
	 * the table. A quantity of 2.125 entered at scale 3 becomes 2.13 when switching to 2. Row
	 * prices and values are left as they are.
	 */
	private void onPrecizieChanged(java.awt.event.ItemEvent evt) {
		if (evt.getStateChange()!=ItemEvent.SELECTED)
            return;
		int precizie = defaultPrecizie;
		if (precizieCombo.isVisible())
			precizie = Integer.parseInt(precizieCombo.getSelectedItem().toString());
		for (Articol art : articole) {
			if(art.getCantitate()!=null)
				art.setCantitate(art.getCantitate().setScale(precizie, RoundingMode.HALF_UP));
		}
		ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
		atm.refreshData();
		totalGeneral = totalGeneral.setScale(precizie, RoundingMode.HALF_UP);
		totalField.setText(totalGeneral.toString());
	}

    private void onWindowActivated(java.awt.event.WindowEvent evt)
    {
        System.gc();
    }
    
    private void onExit(java.awt.event.ActionEvent evt)
    {
        dispose();
    }
  
    /**
     * Turns the product, unit and quantity fields into one or more rows. It checks the inputs,
     * merges earlier rows of the same product in barcode mode, checks the source stock, and then
     * splits the quantity across stock lots. Each early return leaves articole and totalGeneral
     * untouched.
     */
    private void onAddArticol(java.awt.event.ActionEvent evt)
    {
    	try	{
	        String den = produsField.getText();
	        if (den.trim().length()==0) {
	            Messages.showError(this, "Introduceti denumirea articolului!", "Atentie");
	            return;
	        }
	        String um = umField.getText();
	        if (um.trim().length()==0) {
	            Messages.showError(this, "Introduceti unitatea de masura a articolului!", "Atentie");
	            return;
	        }
	        if (cantitateField.getText().trim().length()==0) {
	            Messages.showError(this, "Introduceti cantitatea!", "Atentie");
	            return;
	        }
	        int precizie = defaultPrecizie;
	        if (precizieCombo.isVisible())
	        {
                // An unparsable selection keeps defaultPrecizie.
                try {
                    precizie = Integer.parseInt(precizieCombo.getSelectedItem().toString());
                }
                catch(NumberFormatException e) {
	                
	            }
            }
	        BigDecimal cantitate = BigDecimal.ZERO;
	        try {
	            // A comma is accepted as the decimal separator: "2,5" becomes 2.5, which is then
	            // scaled to 2.50 at precision 2; "1.005" rounds HALF_UP to 1.01.
	            cantitate = new BigDecimal(cantitateField.getText().replaceAll(",", "."));
	            cantitate = cantitate.setScale(precizie, RoundingMode.HALF_UP);
	        } catch (NumberFormatException e) {
	            Messages.showError(this, "Introduceti un numar valid pentru cantitate!", "Atentie");
	            return;
	        }
	        // 'n' is passed into both char slots of every Articol built below.
	        char insert = 'n';
	        
	        String cod = codField.getText().trim();
	        // The code narrows the lookup only when a code option is on; otherwise null is passed
	        // and only the name is used.
	        int articolId = StocArticol.findArticolId(den, (codProdusEnabled || codBareEnabled)?cod:null); //cauta dupa cod daca e activa optiunea
            ArrayList<Articol> merged = new ArrayList<Articol>();
            // Every matching row is merged. With barcodes on, scanning the same product
            // again adds the earlier quantities to the new one and, once the checks below pass,
            // removes those rows, so the whole amount is split across lots again.
            for (Articol articol : articole) {
                if (articol.getArticol_id()==articolId) {
					if (!codBareEnabled) {
						Messages.showError(this, 
                                "Nu puteti adauga acelasi produs de doua ori!", "Eroare");
                        return;
					}
                    cantitate = cantitate.add(articol.getCantitate());
                    merged.add(articol);
                }
            }
	        // Checked after the merge loop: an unknown product (id below 1) matches no row with a
	        // real id, so nothing was merged and returning here changes nothing.
	        if (articolId<1) {
			    Messages.showError(this, "Produsul/Serviciul nu exista in nomenclator!", "Atentie");
	            produsField.getSbTextField().requestFocus();
	            return;
	        }
	        
			String denGestPred = gestiunePredField.getText();
			if (denGestPred.length()==0) {
				Messages.showError(this, "Va rugam sa introduceti denumirea gestiunii predatoare!", "Atentie");
				return;
			}
			Gestiune gestiunePred;
			if ((gestiunePred = Gestiune.findByDenumire(denGestPred))==null) {
				Messages.showError(this, "Gestiunea predatoare nu este corecta!\nVa rugam sa introduceti o gestiune valida!", "Atentie");
				return;
			}
	        
			BigDecimal cantitateStoc;
			try {
				// The id is looked up again within the source gestiune, this time passing the code
				// only when codProdusEnabled, and this id is used for the stock sum and lot
				// listing.
				articolId = StocArticol.findArticolIdInGestiune(den, codProdusEnabled?codField.getText():null, gestiunePred.getId());
				// The summed stock is rounded to the working scale before comparing, so 4.996
				// counts as 5.00 at precision 2.
				cantitateStoc = StocArticol.sumCantitate(gestiunePred.getId(), articolId);
				cantitateStoc = cantitateStoc.setScale(precizie, RoundingMode.HALF_UP);
				// Zero stock resets the quantity to "0" and sends the user back to the product
				// field.
				if (cantitateStoc.compareTo(BigDecimal.ZERO)==0) {
				    Messages.showError(this, "Produsul nu exista pe stoc!", "Atentie");
				    cantitateField.setText(BigDecimal.ZERO.toString());
				    produsField.requestFocus();
				    return;
				}

				// When the request exceeds stock, the field is set to the available quantity.
				if (cantitateStoc.compareTo(cantitate) == -1) {
				    Messages.showError(this, "Cantitatea de pe stoc este mai mica decat cantitatea introdusa!", "Atentie");
				    // Writing the available stock back lets the user press Add again with the
				    // largest amount that passes: with 5.00 in stock and 7 requested, the field
				    // becomes 5.00.
				    cantitateField.setText(cantitateStoc.toString());
					ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
	            	atm.refreshData();
				    return;
				}
				
			} catch (java.sql.SQLException e1) {
				new JDialogError(null, e1).setVisible(true);
				return;
			}
			// Earlier rows of the same product leave the list and their values leave the total
			// only now, after every check passed; their quantities are already inside cantitate
			// and are split again below.
			articole.removeAll(merged);
			for (Articol articol : merged)
			    totalGeneral = totalGeneral.subtract(articol.getValoare());
			
			java.util.Date data = datePicker.getDate();
			// Lots of this product in the source gestiune for the document date, in the order
			// listStocByDate returns them; the loop consumes them in that order.
			Vector<StocArticol> stoc = StocArticol.listStocByDate(gestiunePred.getId(), articolId, data, true);
			BigDecimal cantitateRamasa = cantitate;
			java.util.Iterator<StocArticol> iterator = stoc.iterator();
			// Stops when the request is covered or the lots run out. A zero or negative quantity
			// passes the stock checks but never enters the loop, so no row is added and the fields
			// are still cleared.
			while (iterator.hasNext() && cantitateRamasa.compareTo(BigDecimal.ZERO)>0) {
			    StocArticol stocArticol = iterator.next();
			    cantitateStoc = stocArticol.getCantitate();
			    cantitateStoc = cantitateStoc.setScale(precizie, RoundingMode.HALF_UP);
			    BigDecimal pret = stocArticol.getPret();
			    
			    // A lot smaller than what remains is taken whole. Example at scale 2: requesting
			    // 10 with lots of 4 at 5.00 and 8 at 6.00 gives a row of 4 valued 20.00 here,
			    // leaving 6 to take from the next lot.
			    if (cantitateStoc.compareTo(cantitateRamasa) < 0) {
			        Articol articol =  new Articol(den, um, "", "", "RO", "RON", insert, 0, -1, pret, cantitateStoc,
							pret.multiply(cantitateStoc).setScale(precizie, RoundingMode.HALF_UP),
							BigDecimal.valueOf(0), insert, "articol", -1, BigDecimal.valueOf(0));
			        articol.setArticol_id(articolId);
					articol.setCod(cod);
			        totalGeneral = totalGeneral.add(articol.getValoare());
			        articole.add(articol);
			        cantitateRamasa = cantitateRamasa.subtract(cantitateStoc); 
			        cantitateRamasa = cantitateRamasa.setScale(precizie, RoundingMode.HALF_UP);
			    } else {
			        // The last lot covers the rest: continuing the example, a row of 6 at 6.00
			        // valued 36.00 is added, and the remainder drops to zero, which ends the loop.
			        Articol articol =  new Articol(den, um, "", "", "RO", "RON", insert, 0, -1, pret, cantitateRamasa,
							pret.multiply(cantitateRamasa).setScale(precizie, RoundingMode.HALF_UP),
							BigDecimal.valueOf(0), insert, "articol", -1, BigDecimal.valueOf(0));
			        articol.setArticol_id(articolId);
					articol.setCod(cod);
			        totalGeneral = totalGeneral.add(articol.getValoare());
			        articole.add(articol);
			        BigDecimal cantTmp = cantitateStoc.subtract(cantitateRamasa);
			        cantTmp = cantTmp.setScale(precizie, RoundingMode.HALF_UP);
			        cantitateRamasa = BigDecimal.ZERO;
			    }
			    
			}
			
			// Lots that sum to less than the request leave a remainder. The rows already added
			// stay in the list and the total, and only a warning is shown.
			if (cantitateRamasa.compareTo(BigDecimal.ZERO) > 0) {
			    Messages.showError(this, "Cantitatea de pe stoc nu este suficienta!", "Atentie");
			}
			
	        // The entry fields are cleared and focus goes back to the product field, ready for the
	        // next product.
	        ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
	        atm.refreshData();
	        produsField.setText("");
	        umField.setText("");
	        cantitateField.setText("");
			codField.setText("");
	        totalField.setText(totalGeneral.toString());
	        produsField.requestFocus();
	        // Only when the content pane is a JScrollPane is the top of the form scrolled into
	        // view, queued so it runs after the current layout pass.
	        java.awt.Container cont = getContentPane();
	        if (cont instanceof JScrollPane) {
	        	javax.swing.SwingUtilities.invokeLater(new Runnable() {
	        		public void run() {
	        			gridPanel.scrollRectToVisible(new Rectangle(0, 0, 1, 1));
	        		};
	        	});
	        }
	        
	        showResults(!articole.isEmpty());
	        produsField.getSbTextField().requestFocus();
    	} catch (java.sql.SQLException ex) {
    		// An SQLException thrown while building the rows is printed only; rows added before
    		// the failure stay in articole.
    		ex.printStackTrace();
    	}
    }

    /**
     * Resets the total display, installs the working table model with the delete button column and
     * the date picker, and loads the series for type 't'. With at least one series it shows the
     * first series' next number.
     */
    private void loadInitialData()throws Exception {
    	
    	totalField.setText("0.00");
    	totalField.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    	
        articoleTable.setModel(new ArticoleTableModel());
        // The ButtonColumn goes on the last column, "Sterge" in both layouts, which is also the
        // only column the model reports as editable.
        new ButtonColumn((SBJTable)articoleTable, (articoleTable.getColumnCount()-1));
        datePanel.add(datePicker);
        
        Serie serii[];
        serii = Common.getSeries('t');
        serieCombo.setModel(new DefaultComboBoxModel(serii));
        
        // A DefaultComboBoxModel built from a non-empty array selects its first element, so the
        // index read next is 0.
        if (serieCombo.getItemCount() > 0) {
            int index = serieCombo.getSelectedIndex();
            int serieId = serii[index].getSerieId();
            
            String nrFactura = Common.getNrFactura(serieId);
            numarField.setText(nrFactura);
        } else {
            numarField.setText("");
        }
        
    }
    
    /**
     * Returns the live list, not a copy; changes made through it bypass totalGeneral and the table
     * refresh.
     */
    public java.util.ArrayList<Articol> getArticole() {
        return articole;
    }
    
    /**
     * Switches to the current firma before building the dialog; the null parent makes the dialog
     * ownerless.
     */
    public static void main(String[] args) {
    	java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				Common.switchFirma(Common.getCurrentFirma());
				new JDialogBonTransfer(null).setVisible(true);				
			}
		});
        
    }
    
    /**
     * Table whose name column uses multi-line rendering and editing, and whose row-change hook
     * deletes the selected row.
     */
    private class ArticoleTable extends SBJTable
    {
    	public ArticoleTable(JPanel panel)
    	{
    		super(panel);
    		this.getTableHeader().setToolTipText("Click dreapta pentru alte optiuni");
    	}
    	@Override
    	public TableCellRenderer getCellRenderer(int row, int column)
    	{
    		// Column 1 gets a multi-line renderer, the last column keeps SBJTable's renderer, and
    		// every other column gets a CellLabel; a new renderer is created for each cell.
    		if (column == 1) {
    			return new MultiLineCellRenderer(this);
    		} else if (column == getColumnCount()-1) {
    			return super.getCellRenderer(row, column);
    		} else
    			return new norsatro.swingutils.CellLabel();
    	}
    	
    	@Override
    	public TableCellEditor getCellEditor(int row, int column)
    	{
    		// Only column 1 gets a multi-line editor; since the model makes only the last column
    		// editable, that editor is reached only if the model rules change.
    		if (column == 1) {
    			return new MultiLineCellEditor(this);
    		} else
    			return super.getCellEditor(row, column);
    	}
    	@Override
    	public void onRowChanged() {
    		// SBJTable's onRowChanged hook is answered by deleting the selected row, with the same
    		// ordering rule as a direct call.
    		deleteSelectedArticol();
    	}
    }
    
    /**
     * Deletes the selected row and subtracts its value from the total. A product split across lots
     * occupies consecutive rows, and a row may go only when no later row has the same name: with
     * rows 0 and 1 from two lots, row 1 must go first.
     */
    public void deleteSelectedArticol() {
		if(articoleTable.getSelectedRow() == -1)
			return;
		ArticoleTableModel atm = (ArticoleTableModel) articoleTable.getModel();
		Articol art = articole.get(articoleTable.getSelectedRow());
		// The scan only looks below the selected row, so the last row can always be deleted.
		if (articoleTable.getSelectedRow() < articole.size()-1) {
			for (int i = articoleTable.getSelectedRow() + 1; i < articole.size(); i++) {
				if (articole.get(i).getDenumire().equals(art.getDenumire())) {
					Messages.showError(this,
						"Trebuie sa stergeti intai pozitia corespunzatoare unei " +
								"intrari ulterioare (mai jos in tabel)! ",
								"Atentie");
					return;
				}
			}
		}
		
		// Removal happens only after the ordering check passed; the total and placeholder are then
		// brought in line.
		articole.remove(articoleTable.getSelectedRow());
		totalGeneral = totalGeneral.subtract(art.getValoare());
		totalField.setText(totalGeneral.toString());
		atm.refreshData();
		
		showResults(!articole.isEmpty());
		
	}
    
    /**
     * Column layout depends on the code options: seven columns without a code column, eight with
     * one labelled "Cod produs" or, when barcodes are on, "Cod de bare". getValueAt follows the
     * same two layouts.
     */
    public class ArticoleTableModel extends norsatro.swingutils.SBArticoleTableModel
	{
    	public ArticoleTableModel() {
    		String textCodColumn = "";
			if (codProdusEnabled)
				textCodColumn = "Cod produs";
			if (codBareEnabled)
				textCodColumn = "Cod de bare";
			
			if (!codProdusEnabled && !codBareEnabled) {
				columnNames = new String[]{
		                "Nr. crt.",
		                "Denumire produs/serviciu",
		                "U.M.",
		                "Cantitate",
		                "Pret",
		                "Valoare",
		                "Sterge"
		            };
				preferredColumnWidths = new int[] {
						20, 190, 30, 40, 40, 40, 50};
			} else {
				columnNames = new String[]{
		                "Nr. crt.",
		                "Denumire produs/serviciu",
		                textCodColumn,
		                "U.M.",
		                "Cantitate",
		                "Pret",
		                "Valoare",
		                "Sterge"
		            };
				preferredColumnWidths = new int[] {
						20, 160, 40, 30, 50, 40, 40, 50};
			}
    	}

		/**
		 * Only the last (delete) column reports itself editable; the table edits no other cell.
		 */
		@Override
	    public boolean isCellEditable(int row, int col) {
	    	if (col == getColumnCount()-1)
	            return true;
	        else
	            return false;
	    }
		
	    @Override
	    public void setValueAt(final Object value, final int row, final int col)
	    {
	    	if (col == 0 || col == 4)
	    		return;
	    	
	    	Articol art = articole.get(row);
	    	BigDecimal cantitate = art.getCantitate();
	    	int precizie = defaultPrecizie;
	    	if (precizieCombo.isVisible())
	    	{
                try {
                    precizie = Integer.parseInt(precizieCombo.getSelectedItem().toString());
                }
                catch(NumberFormatException nfe) {
	                
	            }
	        }
	    	
	    	switch (col) {		
				case 1:
					String denArt = value.toString();
					// The typed name is passed unchanged as the LIKE pattern, so any wildcards in
					// it match other names; the first matching row wins.
					String query = "SELECT articol_id, um FROM articole WHERE denumire like ? AND deleted = 'n'";
					int articolId = -1;
					String um = "";
					try {
						java.sql.ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {denArt});
						if (rs.next()) {
							articolId = rs.getInt("articol_id");
							um = rs.getString("um");
						}
						rs.close();
					} catch (java.sql.SQLException e) {
						e.printStackTrace();
						return;
					}
					
					// An unknown name leaves the row unchanged and shows a message; the row is
					// still redrawn below.
					if (articolId!=-1) {
						art.setDenumire(denArt);
						art.setArticol_id(articolId);
						art.setUm(um);
					} else {
						Messages.showError(JDialogBonTransfer.this, "Articolul nu exista in nomenclator!", "Eroare Modificare");
					}
					break;
				case 2:
					art.setUM(value.toString());
					break;
				case 3:
					// compareTo returning 1 means strictly greater than zero; zero, negatives and
					// non-BigDecimal values leave the row unchanged.
					if (value instanceof BigDecimal && ((BigDecimal)value).compareTo(BigDecimal.ZERO)==1) {
						totalGeneral = totalGeneral.subtract(art.getCantitate());
						art.setCantitate(((BigDecimal)value).setScale(precizie, RoundingMode.HALF_UP));
						cantitate = art.getCantitate();
						totalGeneral = totalGeneral.add(cantitate);
						totalField.setText(totalGeneral.toString());
					}
					break;
				
				default:
					break;
			}
	    	// Each call redraws the row, even when the column was ignored or the value rejected.
	    	this.fireTableRowsUpdated(row, row);
	    }
		
	    @Override
	    public ArrayList<Articol> getData() {
	        return articole;
	    }
	    
		@Override
		public Object getValueAt(int row, int col) {
			Articol art = articole.get(row);
			if (!codProdusEnabled && !codBareEnabled) {
		    switch (col)
		    {
				case 0:
					return (row+1)+"";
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
				default:
					break;
			}
	    } else {
	    	switch (col)
		    {
				case 0:
					return (row+1)+"";
				case 1:
					return art.getDenumire();
				case 2:
					return art.getCod();
				case 3:
					return art.getUM();
				case 4:
					return art.getCantitate().stripTrailingZeros().toPlainString();
				case 5:
					return art.getPret();
				case 6:
					return art.getValoare();
				case 7:
					return "";
				default:
					break;
			}
	    }
			// Any column index outside the active layout yields null.
			return null;
		}
	}
	
	// Variables declaration
    protected javax.swing.JButton addButton;
    protected javax.swing.JButton finalizeButton;
    protected javax.swing.JButton stocButton;
    protected javax.swing.JComboBox precizieCombo;
    protected javax.swing.JComboBox serieCombo;
    protected javax.swing.JFormattedTextField totalField;
    protected javax.swing.JLabel cantitateLabel;
    protected javax.swing.JLabel codProdusLabel;
    protected javax.swing.JLabel dataEmiterieLabel;
    protected javax.swing.JLabel produsLabel;
    protected javax.swing.JLabel gestiunePredLabel;
    protected javax.swing.JLabel gestiunePrimLabel;
    protected javax.swing.JLabel numarLabel;
    protected javax.swing.JLabel precizieLabel;
    protected javax.swing.JLabel predatorLabel;
    protected javax.swing.JLabel pretLabel;
    protected javax.swing.JLabel primitorLabel;
    protected javax.swing.JLabel serieLabel;
    protected javax.swing.JLabel nrComandaLabel;
    protected javax.swing.JLabel totalGeneralLabel;
    protected javax.swing.JLabel umLabel;
    protected javax.swing.JPanel tablePanel;
    protected javax.swing.JPanel buttonsPanel;
    protected javax.swing.JPanel datePanel;
    protected javax.swing.JPanel gestiunePanel;
    protected javax.swing.JPanel produsPanel;
    protected javax.swing.JPanel totalPanel;
    protected javax.swing.JPanel seriePanel;
    protected javax.swing.JPanel predatorPanel;
    protected javax.swing.JPanel emptyPanel;
    protected javax.swing.JPanel dataPanel;
    protected javax.swing.JPanel bonPanel;
    protected javax.swing.JPanel gridPanel;
    protected javax.swing.JPanel stocPanel;
    protected javax.swing.JSeparator separator;
    /**
     * Created in initComponents as an ArticoleTable and cast to SBJTable where the table's own
     * methods are needed.
     */
    protected javax.swing.JTable articoleTable;
    protected javax.swing.JTextField cantitateField;
    protected javax.swing.JTextField codField;
    protected SBACPanel produsField;
    protected SBACPanel gestiunePredField;
    protected SBACPanel gestiunePrimField;
    protected javax.swing.JTextField comandaField;
    protected javax.swing.JTextField numarField;
    protected SBACPanel predatorField;
    protected javax.swing.JTextField pretField;
    protected SBACPanel primitorField;
    protected javax.swing.JTextField umField;
    // End of variables declaration
    
    public void showResults(boolean areResults) {
        // With rows present, the placeholder is hidden and the layout recomputed; without rows it
        // is enlarged to 120 pixels high, shown, and the panel repainted.
        if (areResults) {
            noResultsPanel.setVisible(false);
            tablePanel.revalidate();
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 120));
            noResultsPanel.setVisible(true);
            tablePanel.repaint();
            tablePanel.revalidate();
        }
    }

}
