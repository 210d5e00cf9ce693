/*
 * Modal dialog for recording payments against unpaid supplier purchase documents. applyFilters
 * turns the filter fields into an SQL condition. PlatiTableModel.getData turns each matching
 * document with a nonzero outstanding amount into a 13-slot row array, and PMJPanelPlati pages
 * those rows inside PlatiTable. The table creates a new renderer and editor for each cell, chosen
 * by column, and the cell classes map the table's row to a model row through platiPanel.getRealRow
 * before they read the model. Editors write into the shared row objects and report bad input
 * through hasInputError, which savePayments checks before it writes anything. savePayments then
 * turns each checked row into a payment inside one client transaction, logs it and reloads the
 * table.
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
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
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
import norsatro.db.beans.Client;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Operatiune;
import norsatro.db.beans.OperatiuneException;
import norsatro.db.beans.OperatiuneJurnal;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.PMJPanel;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * All state lives in instance fields that the inner cell classes share: tableModel, platiTable,
 * platiPanel, the currency combo, the rate controls and hasInputError. Those classes are therefore
 * non-static so they can reach the dialog's current filters and rows.
 */
public class JDialogPlatiPaginare extends javax.swing.JDialog {
    /**
     * HTML hint placed in infoPane above the table by the constructor. It is inline-styled because
     * the editor pane is switched to text/html in initComponents.
     */
    private static String infoHtml =
            "<div style=\"font-family:Tahoma;font-size:11;\" align=\"center\">"+
            "Va rugam selectati facturile pe care doriti sa le platiti, precum si valoarea de plata a acestora. "+
            "Dupa selectarea lor apasati butonul continua."+
            "</div>";

    /**
     * Created at field initialisation, before the constructor body runs. Its model is only set
     * later in the constructor, once tableModel exists.
     */
    private PlatiTable platiTable = new PlatiTable();

    /**
     * Holds every loaded row across all pages, not only the visible page. For that reason, model
     * row indexes must come from platiPanel.getRealRow whenever a table row index is used.
     */
    private PlatiTableModel tableModel;
    /**
     * Static, yet it is reassigned in each constructor call, so all open instances share the last
     * assigned header texts. Index positions here match the row-array slots 0 to 8 that the cell
     * classes switch on.
     */
    private static String[] columnNames;
    private static int[] columnWidths;
    private SBDatePicker startDatePicker;
    private SBDatePicker endDatePicker;
    private PMJPanelPlati platiPanel;
    /**
     * Set to true by CheckBoxTextFieldCell and DateCell when getCellEditorValue rejects the typed
     * text, and set back to false on accepted input. savePayments clears it, stops the active edit
     * so the editor can set it again, and aborts if it ends up true.
     */
    private boolean hasInputError = false;
    private JLabel tipPlataLabel;
    private JComboBox tipPlataCombo;
    /**
     * Filled once in the constructor. TipuriIncasariComboBoxCell copies it into its own combo when
     * each cell is created, so it must be filled before the table paints its first row.
     */
    private ArrayList<String> tipuriIncasari = new ArrayList<String> ();
    /**
     * Initial payment type for new rows and for the page-level combo, taken from
     * Client.findTipIncasare with a filter that excludes 'Bon'. It is recomputed at the end of
     * every savePayments call.
     */
    private String defaultTipPlata = Client.findTipIncasare("", "", " tip_incasare!= 'Bon' ", 'p');
    /**
     * Document id to show first and already ticked. Values of zero or below mean none. getData
     * consumes it on its first match and resets it to -1, so later refreshes list that document in
     * normal order.
     */
    int preselectedFacturaId = -1;
    
    /**
     * Opens with empty name, CIF and code filters, default dates, an empty currency symbol (so the
     * currency combo keeps its first entry) and no preselected document.
     */
    public JDialogPlatiPaginare(java.awt.Frame parent) {
        this(parent, "","","",null,null,"",-1);
    }

    /**
     * The string arguments prefill the filters, and dataS or dataE set the date range, with null
     * meaning the default. moneda is a currency symbol matched against Common.getMonede, and
     * defaultSelfactId preselects one document.
     */
    public JDialogPlatiPaginare(java.awt.Frame parent,
                        String denClient, String cif, String codClient,
                        Date dataS, Date dataE, String moneda, int defaultSelfactId) {
        // Passing true makes the dialog modal, so callers block until it is disposed.
        super(parent, true);
        this.preselectedFacturaId = defaultSelfactId;
        columnNames = new String[]{"Furnizor", "Factura", "Data emiterii", "Valoare", "De platit", "Plateste","Data plata", "Tip plata","Serie Nr Plata"};
        columnWidths = new int[]{120, 50, 53, 35, 35, 50, 60, 60, 60};
        setTitle("Plata pentru factura furnizor");
        // Must run first: every Swing field used below, including the filter fields, panels and
        // combos, is only created inside initComponents.
        initComponents();

        furnizorPanel.getSbTextField().setName("denClient");
        furnizorPanel.setText(denClient);
        cifField.setText(cif);
        codClientField.setText(codClient);

        java.awt.Dimension dim=java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The dialog takes 90% of the screen on a 1024x768 display and 80% otherwise. For example,
        // 1920x1080 gives a preferred size of 1536x864.
        if (dim.width==1024 && dim.height == 768)
            setPreferredSize(new java.awt.Dimension(90*dim.width/100,dim.height*90/100));
        else
            setPreferredSize(new java.awt.Dimension(8*dim.width/10,dim.height*8/10));

        // When Versiuni.isAllowed reports this facility, the currency label and combo are hidden.
        // The combo keeps its selection, and applyFilters and savePayments still read it.
        if(Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            monedaLabel.setVisible(false);
            monedaCombo.setVisible(false);
        }

        infoPane.setText(infoHtml);
        // Hidden until applyFilters finds rows in a currency other than RON.
        cursPanel.setVisible(false);

        // Without a start date the range begins on the first day of the month of
        // Common.getActivityDate("FCT"). For example, an activity date of the 17th becomes the 1st
        // of that same month.
        if (dataS == null) {
            GregorianCalendar data1 = new GregorianCalendar();
            data1.setTime(Common.getActivityDate("FCT"));
            data1.set(GregorianCalendar.DATE, 1);
            startDatePicker = new SBDatePicker(data1.getTime());
        } else {
            startDatePicker = new SBDatePicker(dataS);
        }
        // Without an end date the range ends at the current date.
        if (dataE == null) {
            GregorianCalendar data2 = new GregorianCalendar();
            endDatePicker = new SBDatePicker(data2.getTime());
        } else {
            endDatePicker = new SBDatePicker(dataE);
        }

        startDatePanel.add(startDatePicker);
        endDatePanel.add(endDatePicker);

        // The currency selector starts on the first entry of Common.getMonede. The loop moves it
        // to the entry whose symbol equals the moneda argument. If no symbol matches, the first
        // entry stays selected and becomes a currency filter.
        Moneda[] monede = Common.getMonede();

        DefaultComboBoxModel model = new DefaultComboBoxModel(monede);
        monedaCombo.setModel(model);

        for (int i=0;i<model.getSize();i++) {
            Moneda mon = (Moneda) model.getElementAt(i);
            if (mon.getSimbol().equals(moneda)) {
                monedaCombo.setSelectedItem(mon);
                break;
            }
        }

        //inseram in tabel tipuri plata pentru plata furnizor.
        tipuriIncasari = Common.queryTipuriIncasari(" where nume not in ('Bon', 'Compensare facturi')");

        // These two components are placed into the pager by PMJPanelPlati.initComponents, so they
        // must exist before platiPanel is built below.
        tipPlataLabel = new JLabel("Modifica Tip Plata : ");
        tipPlataCombo = new JComboBox(tipuriIncasari.toArray());
        
        // Selects the default payment type if it is one of the loaded types. The line after it
        // then sets the model selection directly, falling back to "Ordin plata" when the default
        // is empty.
        for (int i=0; i<tipPlataCombo.getItemCount(); i++ ) {
        	if (tipPlataCombo.getItemAt(i).equals(defaultTipPlata)) {
				tipPlataCombo.setSelectedIndex(i);
				break;
			}
		}
        
        tipPlataCombo.getModel().setSelectedItem(defaultTipPlata.isEmpty()?"Ordin plata":defaultTipPlata);
        
        // When the starting type is "Chitanta", the cash-register question is asked only while
        // ask_registru_casa is "true". The key is switched to "false" before asking, so it appears
        // at most once. A 0 from askYesNo (yes) enables the register and opens
        // JDialogOperatiuniCasa, and any other answer disables it.
        if(tipPlataCombo.getModel().getSelectedItem().equals("Chitanta")) {
        	Config config = new Config();
        	boolean askRegistru = config.getValue("ask_registru_casa").equals("true");
        	
        	 if(askRegistru) {
        		 config.setValue("ask_registru_casa", "false");
                 if (Messages.askYesNo(this, "<html>Doriti ca operatiunile efectuate cu numerar sa fie introduse automat intr-un <b>Registru de casa </b> generat de program? <br><br>Bifati <b>DA</b> pentru a activa Registrul de casa si a adauga <b>soldul initial</b>.</html>\n"
                 		+ "<html>Ulterior veti putea modifica starea Registrului de casa accesand in meniu <b>Configurari generale</b></html>", "Atentie") == 0) {
                	 config.setValue("enable_registru_casa", "true");
                     new JDialogOperatiuniCasa(Common.getMainFrame(), true).setVisible(true);
                 }else {
                	 config.setValue("enable_registru_casa", "false");
                 }
        	 }
        }
        
        // Registered after the default selection above, so setting the default does not trigger it
        // before tableModel exists.
        tipPlataCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				final String val = JDialogPlatiPaginare.this.tipPlataCombo.getSelectedItem().toString();
				
				// Copies the chosen type into slot 7 of every model row, including rows on other
				// pages. A storno row that becomes "Chitanta" gets an empty ChitantaSerieNumar
				// with id -1 in slot 8, unless it already holds one, so PlatiTable switches that
				// cell to the receipt autosuggester. Rows moving away from "Chitanta" keep
				// whatever slot 8 holds.
				for (int row = 0; row < JDialogPlatiPaginare.this.tableModel.getRowCount(); row ++) {
					JDialogPlatiPaginare.this.tableModel.setValueAt(val, row, 7);
					if (val.equals("Chitanta") && JDialogPlatiPaginare.this.tableModel.isStorno(row)
							&& !(JDialogPlatiPaginare.this.tableModel.getValueAt(row, 8) instanceof ChitantaSerieNumar))
						JDialogPlatiPaginare.this.tableModel.setValueAt(new ChitantaSerieNumar(-1, ""), row, 8);
				}
				
				// setValueAt fires no model events, so a repaint is needed for the new types and
				// cell kinds to show.
				JDialogPlatiPaginare.this.platiTable.repaint();
			}
		});
        tableModel = new PlatiTableModel(columnNames, columnWidths);
        platiTable.setModel(tableModel);
        // Typing on a selected cell moves keyboard focus into the editor component, so the value,
        // date or text fields receive the keystrokes directly.
        platiTable.setSurrendersFocusOnKeystroke(true);
        // The header is added to tablePanel by hand, with its height fixed at 40. A JTable outside
        // a JScrollPane does not show its header by itself.
        tablePanel.add(platiTable.getTableHeader());
        platiTable.getTableHeader().setMinimumSize(new Dimension(10, 40));
        platiTable.getTableHeader().setPreferredSize(new Dimension(10, 40));
        platiTable.getTableHeader().setMaximumSize(new Dimension(10000, 40));
        platiTable.updateColumnWidths();

        // Built after setModel. Until then, PlatiTableModel.fireTableChanged skips the pager
        // because platiPanel is still null.
        platiPanel = new PMJPanelPlati(tableModel, platiTable);
        tablePanel.add(platiPanel);
        platiPanel.revalidate();
        platiPanel.setVisible(false);
        platiTable.setName("tabelIncasari");
        
        // The existing GridBag content pane is wrapped in a scroll pane, so the whole form scrolls
        // on small screens, 30 pixels per wheel step.
        JPanel main = (JPanel) getContentPane();
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setContentPane(mainJsp);
        pack();
        setLocationRelativeTo(parent);
        // Runs the first query. It relies on the date pickers, currency combo and platiPanel all
        // being in place by this point.
        applyFilters();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the static form: filters at the top, the Filtreaza and Iesire buttons, the
        // results panel with the table and Plateste button, the rate panel, and the empty-result
        // message. The date pickers, table and pager are added later by the constructor.
        buttonPanel = new javax.swing.JPanel();
        filterButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        resultsPanel = new javax.swing.JPanel();
        infoPane = new javax.swing.JEditorPane();
        payButton = new javax.swing.JButton();
        tablePanel = new javax.swing.JPanel();
        spacerPanel = new javax.swing.JPanel();
        cursPanel = new javax.swing.JPanel();
        useInvoiceRateCheckBox = new javax.swing.JCheckBox();
        cursField = new javax.swing.JTextField();
        filterPanel = new javax.swing.JPanel();
        denumireFilterPanel = new javax.swing.JPanel();
        denumireLabel = new javax.swing.JLabel();
        cifLabel = new javax.swing.JLabel();
        codFurnizorLabel = new javax.swing.JLabel();
        cifField = new javax.swing.JTextField();
        codClientField = new javax.swing.JTextField();
        // Supplier-name autosuggester built from the "furnizori", "denumire" and "furnizor_id"
        // arguments. Its getIdOfSelectedItem is what the two detail loaders query with.
        furnizorPanel = new norsatro.swingutils.autosuggesters.SBACPanel("furnizori", "denumire", "furnizor_id");
        dateFilterPanel = new javax.swing.JPanel();
        toDateLabel = new javax.swing.JLabel();
        fromDateLabel = new javax.swing.JLabel();
        startDatePanel = new javax.swing.JPanel();
        endDatePanel = new javax.swing.JPanel();
        serieFilterPanel = new javax.swing.JPanel();
        serieNrField = new javax.swing.JTextField();
        serieNrLabel = new javax.swing.JLabel();
        monedaCombo = new javax.swing.JComboBox();
        monedaLabel = new javax.swing.JLabel();
        noResultsPanel = new JPanelNoResults();

        // Closing the window disposes the dialog, just as the Iesire button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Plata pentru Factura Furnizor");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        buttonPanel.setPreferredSize(new java.awt.Dimension(40, 35));
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 3, 5));

        filterButton.setText("Filtreaza");
        filterButton.setName("bFiltreaza");
        filterButton.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFilterAction(evt);
            }
        });

        buttonPanel.add(filterButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExitAction(evt);
            }
        });

        buttonPanel.add(exitButton);

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 1, 5);
        getContentPane().add(buttonPanel, gridBagConstraints1);

        resultsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Rezultate"));
        resultsPanel.setLayout(new java.awt.GridBagLayout());

        infoPane.setContentType("text/html");
        infoPane.setEditable(false);
        infoPane.setMinimumSize(new java.awt.Dimension(15, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsPanel.add(infoPane, gridBagConstraints1);

        payButton.setText("Plateste");
        payButton.setName("bIncaseaza");
        payButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_coins_out.png"));
        payButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPayAction(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints1.weighty = 0.5;
        gridBagConstraints1.insets = new java.awt.Insets(5, 10, 15, 20);
        resultsPanel.add(payButton, gridBagConstraints1);

        tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.Y_AXIS));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 0.5;
        gridBagConstraints1.weighty = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsPanel.add(tablePanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weighty = 0.5;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsPanel.add(spacerPanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.weighty = 0.5;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 2, 5);
        getContentPane().add(resultsPanel, gridBagConstraints1);

        cursPanel.setPreferredSize(new java.awt.Dimension(10, 30));
        cursPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 15, 5));

        // Starts ticked with the rate field disabled, so each payment uses the rate stored on its
        // document until the user unticks it.
        useInvoiceRateCheckBox.setSelected(true);
        useInvoiceRateCheckBox.setText("Foloseste cursul de pe factura          sau cursul:");
        useInvoiceRateCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useInvoiceRateCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        useInvoiceRateCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onUseInvoiceRateChanged(evt);
            }
        });

        cursPanel.add(useInvoiceRateCheckBox);

        cursField.setEnabled(false);
        cursField.setPreferredSize(new java.awt.Dimension(80, 20));
        cursPanel.add(cursField);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        getContentPane().add(cursPanel, gridBagConstraints1);

        filterPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Filtrare facturi"));
        filterPanel.setLayout(new java.awt.GridBagLayout());

        denumireFilterPanel.setLayout(new java.awt.GridBagLayout());

        denumireLabel.setText("Denumire");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.05;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        denumireFilterPanel.add(denumireLabel, gridBagConstraints1);

        cifLabel.setText("CIF");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.05;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        denumireFilterPanel.add(cifLabel, gridBagConstraints1);

        codFurnizorLabel.setText("Cod furnizor");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.05;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        denumireFilterPanel.add(codFurnizorLabel, gridBagConstraints1);

        cifField.setPreferredSize(new java.awt.Dimension(180, 20));
        // Gaining focus in the CIF field refills CIF and supplier code from the supplier chosen in
        // the name autosuggester.
        cifField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                loadClientDetails(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        denumireFilterPanel.add(cifField, gridBagConstraints1);

        codClientField.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        denumireFilterPanel.add(codClientField, gridBagConstraints1);

        furnizorPanel.setPreferredSize(new java.awt.Dimension(180, 20));
        // Leaving the name autosuggester also refills CIF and supplier code, through
        // loadFurnizorDetails.
        furnizorPanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                loadFurnizorDetails(evt);
            }
        });

        denumireFilterPanel.add(furnizorPanel, new java.awt.GridBagConstraints());

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 2.0;
        filterPanel.add(denumireFilterPanel, gridBagConstraints1);

        dateFilterPanel.setLayout(new java.awt.GridBagLayout());

        toDateLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        toDateLabel.setText("Pana la data");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.05;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(toDateLabel, gridBagConstraints1);

        fromDateLabel.setText("De la data");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.05;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(fromDateLabel, gridBagConstraints1);

        startDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        startDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        // Focus can reach the date pickers without first running the input verifier of the
        // component that is losing focus.
        startDatePanel.setVerifyInputWhenFocusTarget(false);
        startDatePanel.setLayout(new javax.swing.BoxLayout(startDatePanel, javax.swing.BoxLayout.LINE_AXIS));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(startDatePanel, gridBagConstraints1);

        endDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        endDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        endDatePanel.setVerifyInputWhenFocusTarget(false);
        endDatePanel.setLayout(new javax.swing.BoxLayout(endDatePanel, javax.swing.BoxLayout.LINE_AXIS));

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        dateFilterPanel.add(endDatePanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 2.0;
        gridBagConstraints1.weighty = 0.1;
        filterPanel.add(dateFilterPanel, gridBagConstraints1);

        serieFilterPanel.setLayout(new java.awt.GridBagLayout());

        serieNrField.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        serieFilterPanel.add(serieNrField, gridBagConstraints1);

        serieNrLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        serieNrLabel.setText("Serie si Numar ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        serieFilterPanel.add(serieNrLabel, gridBagConstraints1);

        monedaCombo.setPreferredSize(new java.awt.Dimension(180, 20));
        // Changing currency refreshes the rate field only. The table is requeried only when the
        // user presses Filtreaza.
        monedaCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onMonedaChanged(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        serieFilterPanel.add(monedaCombo, gridBagConstraints1);

        monedaLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        monedaLabel.setText("Moneda");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        serieFilterPanel.add(monedaLabel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 2.0;
        filterPanel.add(serieFilterPanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(filterPanel, gridBagConstraints1);

        // Shown by showResults in place of the results panel when the query returns no rows.
        noResultsPanel.setLabel("Nu exista nicio factura neplatita care sa corespunda criteriilor!");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints1.weighty = 0.1;
        getContentPane().add(noResultsPanel, gridBagConstraints1);

        pack();
    }

    /**
     * Triggered by the Plateste button. All validation and saving happen in savePayments.
     */
    private void onPayAction(java.awt.event.ActionEvent evt) {
        savePayments();
}

    /**
     * Unticking enables the custom rate field and puts the caret at its start. savePayments reads
     * that field instead of each document's rate whenever the box is unticked and the currency is
     * not RON.
     */
    private void onUseInvoiceRateChanged(java.awt.event.ActionEvent evt) {
        if (useInvoiceRateCheckBox.isSelected()) {
            cursField.setEnabled(false);
        } else {
            cursField.setEnabled(true);
            cursField.requestFocus();
            cursField.moveCaretPosition(0);
        }
}

    private void loadClientDetails(java.awt.event.FocusEvent evt) {
        // This reads supplier details using the supplier id from the autosuggester. They are
        // also loaded on focus loss.
        String strid =furnizorPanel.getIdOfSelectedItem();
        // An empty id means no supplier is chosen in the autosuggester, so the fields are left as
        // typed. Only the first matching row is used.
        if (!strid.equals("")) {
            try {
                ResultSet rs = DBAccess.queryRowsWithParams("select cif,cod_furnizor from furnizori where furnizor_id = ? ", new Object[] {strid});
                if (rs.next()) {
                    cifField.setText(rs.getString("cif"));
                    codClientField.setText(rs.getString("cod_furnizor"));
                }
                rs.close();
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        }        
    }

    private void onExitAction(java.awt.event.ActionEvent evt) {
        dispose();
}

    private void onFilterAction(java.awt.event.ActionEvent evt) {
        applyFilters();
}

    /**
     * RON needs no conversion, so the rate field is cleared. Any other currency gets its current
     * value from Common.getExchangeRate.
     */
    private void onMonedaChanged(java.awt.event.ActionEvent evt) {
        Moneda mon=(Moneda)monedaCombo.getItemAt(monedaCombo.getSelectedIndex());
        if(mon.getSimbol().equals("RON")) cursField.setText("");
        else
            cursField.setText(Common.getExchangeRate(mon.getSimbol()));
}

    /**
     * Same lookup as loadClientDetails, run when the name autosuggester loses focus.
     */
    private void loadFurnizorDetails(java.awt.event.FocusEvent evt) {
        String id = furnizorPanel.getIdOfSelectedItem();
        if (!id.equals("")) {
        	try {
        		String query =  "SELECT cif, cod_furnizor FROM furnizori WHERE furnizor_id = ? ";
        		ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {id});
        		
        		if (rs.next()) {
        			cifField.setText(rs.getString("cif"));
                    codClientField.setText(rs.getString("cod_furnizor"));
        		}
        	}catch (SQLException e) {
				e.printStackTrace();
			}
        }
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (UnsupportedLookAndFeelException ex) {
            ex.printStackTrace();
        }
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogPlatiPaginare(null).setVisible(true);
            }
        });
    }

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JTextField cifField;
    private javax.swing.JLabel cifLabel;
    private javax.swing.JTextField codClientField;
    private javax.swing.JLabel codFurnizorLabel;
    private javax.swing.JPanel cursPanel;
    private javax.swing.JTextField cursField;
    private javax.swing.JPanel dateFilterPanel;
    private javax.swing.JPanel denumireFilterPanel;
    private javax.swing.JLabel denumireLabel;
    private javax.swing.JPanel endDatePanel;
    private javax.swing.JButton exitButton;
    private javax.swing.JButton filterButton;
    private javax.swing.JPanel filterPanel;
    private norsatro.swingutils.autosuggesters.SBACPanel furnizorPanel;
    private javax.swing.JLabel fromDateLabel;
    private javax.swing.JEditorPane infoPane;
    private javax.swing.JComboBox monedaCombo;
    private javax.swing.JLabel monedaLabel;
    private JPanelNoResults noResultsPanel;
    private javax.swing.JButton payButton;
    private javax.swing.JPanel resultsPanel;
    private javax.swing.JPanel serieFilterPanel;
    private javax.swing.JTextField serieNrField;
    private javax.swing.JLabel serieNrLabel;
    private javax.swing.JPanel spacerPanel;
    private javax.swing.JPanel startDatePanel;
    private javax.swing.JPanel tablePanel;
    private javax.swing.JLabel toDateLabel;
    private javax.swing.JCheckBox useInvoiceRateCheckBox;

    
    /**
     * Value held in slot 5 of each row: the tick state and the amount to pay. maxValue is frozen
     * at construction to the starting amount and bounds what the editor accepts. A negative
     * maxValue marks a storno row.
     */
    public class PlatesteCellValue {
        private boolean checked = false;
        private BigDecimal value = null;
        private BigDecimal maxValue = null;

        public PlatesteCellValue(boolean checked, BigDecimal value) {
            setChecked(checked);
            setValue(value);
            this.maxValue = value;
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
     * Creates a new renderer or editor instance on every call, chosen by column. Column 8 depends
     * on the row: a storno row whose type is "Chitanta" gets the receipt autosuggester, and every
     * other row gets a plain text cell.
     */
    public class PlatiTable extends SBJTable {

        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0)
                return new MultiLineCellRenderer(this);
            if (column == 5) {
                return new CheckBoxTextFieldCell();
            }
            if (column == 6) {
                return new DateCell();
            }
            if (column == 7) {
                return new TipuriIncasariComboBoxCell();
            }
            if (column == 8) {
            	// The table passes a row on the current page. getRealRow converts it to the index
            	// into tableModel's full list before the model is read.
            	int realRow = platiPanel.getRealRow(row);
            	if(tableModel.isStorno(realRow) && tableModel.getValueAt(realRow, 7).toString().equals("Chitanta")) {
            		return new AutosuggesterChitantaCell(tableModel.getId(realRow), realRow);
            	}
            	else return new TextFieldCell();
            }
            return new CellLabel();
        }

        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 5) {
                return new CheckBoxTextFieldCell();
            }
            if (column == 6) {
                return new DateCell();
            }
            if (column == 7) {
                return new TipuriIncasariComboBoxCell();
            }
            if (column == 8) {
            	int realRow = platiPanel.getRealRow(row);
            	if(tableModel.isStorno(realRow) && tableModel.getValueAt(realRow, 7).toString().equals("Chitanta"))
            		return new AutosuggesterChitantaCell(tableModel.getId(realRow), realRow);
            	else return new TextFieldCell();
            }
            // Columns 0 to 4 fall through to the default editor, but
            // PlatiTableModel.isCellEditable never allows editing them.
            return super.getCellEditor(row, column);
        }

        /**
         * Editable means ticked and with slot 12 still true. A receipt typed into the
         * autosuggester sets slot 12 to false, which freezes the date and the amount.
         */
        public boolean isRowEditable(int row) {
            row = platiPanel.getRealRow(row);
            return tableModel.isRowEditable(row);
        }

        /**
         * Ticked rows only, regardless of slot 12. Used to enable the type, text and receipt
         * cells.
         */
        public boolean isRowChecked(int row) {
            row = platiPanel.getRealRow(row);
            return tableModel.isRowChecked(row);
        }
    }

    /**
     * Rows are Object[13]: 0 supplier, 1 document, 2 formatted date, 3 total, 4 outstanding, 5
     * PlatesteCellValue, 6 payment date, 7 type, 8 series and number (String or
     * ChitantaSerieNumar), 9 document rate, 10 storno flag, 11 document id, 12 amount and date
     * editable. Slots 9 to 12 are beyond the nine named columns.
     */
    private class PlatiTableModel extends SBAbstractTableModel {
        private String tableName;
        public String whereClause = "";
        public PlatiTableModel(String[] columnNames, int[] preferredColumnWidths) {
            this.columnNames = columnNames;
            tableName = "documente_achizitii";
            this.preferredColumnWidths = preferredColumnWidths;
        }

        /**
         * Columns 5 to 8 are always editable at model level. Their editors then refuse rows that
         * are not ticked by stopping the edit and returning no component. Columns 0 to 4 are never
         * editable, since both remaining branches return false.
         */
        public boolean isCellEditable(int row, int col) {
            if (col >= 5) return true;
            if (!isRowEditable(row)) return false;
            return false;
        }

        public Object getValueAt(int row, int col) {
            return data.get(row)[col];
        }

        /**
         * Only slots 5, 6, 7, 8 and 12 can be written, and any other index is silently ignored. No
         * table event is fired, so callers follow up with fireTableRowsUpdated or a repaint.
         */
        public void setValueAt(Object value, int row, int col) {
            if(col == 7)
            	data.get(row)[7] = value;
            else if (col == 8) data.get(row)[8] = value;
            else if (col == 6) data.get(row)[6] = value;
            else if (col == 5) data.get(row)[5] = value;
            else if (col ==12) data.get(row)[12] = value;
        }

        /**
         * Outstanding amount is the document total minus the sum of val_factura over its
         * incasari_facturi links, with ifnull giving 0 when no link exists. For example, a total
         * of 1000 with links of 300 and 200 gives 500. Annulled documents are excluded,
         * whereClause supplies the filters as " and ..." fragments, and rows are grouped per
         * document with the newest id first.
         */
        public ArrayList<Object[]> getData() {
            String query = "SELECT vt.* FROM ("
                    + "SELECT da.document_achizitie_id AS id, da.precizie AS precizie, da.furnizor_denumire AS denumire,"
                    + " da.serie_numar AS document, da.moneda AS moneda,"
                    + " da.data AS dataEmiterii, da.valoare_totala AS valoare, (da.valoare_totala - ifnull(sum(leg.val_factura), 0)) AS dePlatit,"
                    + " da.tip_document AS tipFactura, da.curs AS curs"
                    + " FROM documente_achizitii da"
                    + " LEFT JOIN incasari_facturi leg"
                    + " ON (da.document_achizitie_id = leg.document_achizitie_id)"
                    + " WHERE da.anulata != 'y' "
                    + whereClause
                    + " " + "GROUP BY da.document_achizitie_id "
                    + "ORDER BY da.document_achizitie_id DESC) "
                    + "AS vt "
                    ;
            ArrayList<Object[]> results = new ArrayList<Object[]>();
            
            try {
                ResultSet rs = DBAccess.queryRows(query);
                while (rs.next()) {
                	// Set only for the preselected document, so it is inserted at index 0 and
                	// lands on the first page.
                	boolean moveObjFirst = false;
                	
                	int precizie = rs.getInt("precizie");
                    Object[] row = new Object[13];
                    int facturaId = rs.getInt("id");
                    row[11] = facturaId;
                    row[0] = rs.getString("denumire");
                    row[1] = rs.getString("document");
                    Date date = null;
                    try {
                        // A date that cannot be parsed from ISO form leaves slot 2 as an empty
                        // string instead of stopping the load.
                        date = Common.isoDateFormat.parse(rs.getString("dataEmiterii"));
                    } catch (Exception e) {}
                    row[2] = (date!=null)?Common.dateFormat.format(date):"";
                    row[3] = rs.getDouble("valoare");

                    BigDecimal deIncasat;
                    try {
                    	// The double difference is rounded half up to the document's own
                    	// precision. For example, 499.995 with precision 2 becomes 500.00. Any
                    	// failure counts as zero.
                    	deIncasat = BigDecimal.valueOf(rs.getDouble("dePlatit"));
                    	deIncasat = deIncasat.setScale(precizie, RoundingMode.HALF_UP);
                    } catch (Exception ex) {
                        deIncasat = BigDecimal.ZERO;
                    }
                    
                    // Fully paid documents are skipped once rounded to zero, while negative
                    // balances stay in the list as storno rows.
                    if(deIncasat.compareTo(BigDecimal.ZERO) == 0) continue;

                    row[4] = deIncasat;
                    // The preselected row starts ticked with its whole outstanding amount, and the
                    // id is reset so that only this first load applies it.
                    if (preselectedFacturaId > 0 && preselectedFacturaId == facturaId) {
                        preselectedFacturaId = -1;
                        row[5] = new PlatesteCellValue(true, deIncasat);
                        moveObjFirst = true;
                    } else {
                        row[5] = new PlatesteCellValue(false, deIncasat);
                    }
                    // Payment date defaults to the moment of loading. DateCell edits this same
                    // calendar object in place.
                    row[6] = new GregorianCalendar();
                    row[7] = defaultTipPlata!=null && !defaultTipPlata.isEmpty()?defaultTipPlata:"Ordin plata";
                    // The storno flag is true when the document type starts with 's'. It decides,
                    // together with the type "Chitanta", whether slot 8 holds a ChitantaSerieNumar
                    // or a plain string.
                    row[10] = rs.getString("tipFactura").charAt(0) == 's';
                    row[8] = (boolean)row[10] && row[7].toString().equals("Chitanta")?new ChitantaSerieNumar(-1, ""):"";
                    // The document's own rate. savePayments uses it when the invoice-rate box is
                    // ticked or the currency is RON.
                    row[9] = rs.getBigDecimal("curs");
                    // Starts true. ACDocumentListener turns it false once a receipt is typed, and
                    // true again when the text is cleared.
                    row[12] = true;

                    if (moveObjFirst) {
                        results.add(0, row);
                    } else {
                        results.add(row);
                    }
                }
                // An SQLException is swallowed, so a failed query gives back whatever rows were
                // read before it, possibly none.
                rs.close();
            } catch (SQLException e) {}
            return results;
        }

        public int getId(int row) {
            return (Integer) data.get(row)[11];
        }
        public boolean isStorno(int row) {
			return (boolean) data.get(row)[10];
		}
        public boolean isInfoEditable(int row) {
            return (boolean) data.get(row)[12];
        }
        
        public String getTableName() {
            return tableName;
        }

        public void setWhereClause(String whereClause) {
            this.whereClause = whereClause;
        }
        
        public String getWhereClause() {
			return whereClause;
		}

        public Object[] getRow(int index) {
            return data.get(index);
        }
        
        /**
         * Linear search on the document id in slot 11. Returns -1 when the id is not loaded.
         */
        public int getIndex(int id) {
            for (int i = 0; i < data.size(); i++) {
                Object[] row = data.get(i);
                if (((Integer) row[11]).intValue() == id) return i;
            }
            return -1;
        }

        /**
         * Rows whose slot 5 is not a PlatesteCellValue count as neither editable nor checked.
         */
        public boolean isRowEditable(int row) {
            if (!(data.get(row)[5] instanceof PlatesteCellValue)) return false;
            if (!isInfoEditable(row)) return false;
            return ((PlatesteCellValue) data.get(row)[5]).isChecked();
        }

        public boolean isRowChecked(int row) {
            if (!(data.get(row)[5] instanceof PlatesteCellValue)) return false;
            return ((PlatesteCellValue) data.get(row)[5]).isChecked();
        }

        /**
         * The pager is told first so its page mapping matches the new data before the table
         * repaints. The null check covers events fired while the constructor has not yet built
         * platiPanel.
         */
        public void fireTableChanged(TableModelEvent e) {
            if (platiPanel != null) platiPanel.tableModelChanged(e);
            super.fireTableChanged(e);
        }
    }

    /**
     * Renderer and editor for column 5: a tick box plus an amount field. cellValue is the
     * PlatesteCellValue object stored in the row, so ticking changes the model directly, without
     * setValueAt.
     */
    public class CheckBoxTextFieldCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {
        JCheckBox checkBox;
        JTextField valueField;
        JPanel panel;
        PlatesteCellValue cellValue;

        public CheckBoxTextFieldCell() {
            checkBox = new JCheckBox();
            checkBox.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // getSelectedRow gives a row on the current page: slot 12 is read through
                    // getRealRow, while the update event uses that page row as is.
                    final int row = platiTable.getSelectedRow();
                    cellValue.setChecked(!cellValue.isChecked());
                    // The amount field is enabled only when the row is now ticked and slot 12
                    // still allows edits, meaning no existing receipt has been chosen.
                    if (cellValue.isChecked() && (Boolean) tableModel.getValueAt(platiPanel.getRealRow(row), 12)) {
                        valueField.setEnabled(true);
                    } else {
                        valueField.setEnabled(false);
                    }
                    tableModel.fireTableRowsUpdated(row, row);
                    // Focus is requested after the current event finishes, so the field is already
                    // enabled and shown when it receives it.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            valueField.requestFocus();
                            valueField.moveCaretPosition(0);
                        }
                    });
                }
            });
            valueField = new JTextField();
            valueField.setPreferredSize(new Dimension(60, 20));
            valueField.setMaximumSize(new Dimension(140, 20));
            panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(checkBox);
            panel.add(valueField);
            cellValue = null;

        }

        /**
         * Each call reloads the shared components from the given value. When the look and feel
         * supplies Table.evenRowColor, unselected rows alternate between the even and odd colors,
         * and otherwise use the table background.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, int column) {
            cellValue = (PlatesteCellValue) value;
            checkBox.setSelected(cellValue.isChecked());
            valueField.setText(cellValue.getValue().toString());
            valueField.setEnabled(cellValue.isChecked() && tableModel.isInfoEditable(platiPanel.getRealRow(row)));
            
            
            if (isSelected) {
                checkBox.setBackground(table.getSelectionBackground());
                panel.setBackground(table.getSelectionBackground());
            } else {
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
                    checkBox.setBackground(rc);
                    panel.setBackground(rc);
                } else {
                    checkBox.setBackground(table.getBackground());
                    panel.setBackground(table.getBackground());
                }
            }
            return panel;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            cellValue = (PlatesteCellValue) value;
            checkBox.setSelected(cellValue.isChecked());
            valueField.setText(cellValue.getValue().toString());
            valueField.setEnabled(cellValue.isChecked() && tableModel.isInfoEditable(platiPanel.getRealRow(row)));
            
            checkBox.setBackground(table.getSelectionBackground());
            panel.setBackground(table.getSelectionBackground());
            return panel;
        }

        /**
         * An unticked cell is returned unchanged without reading the field. A normal row needs 0 <
         * amount <= max, so with max 500, 250 passes while 0 and 600 fail. A storno row, with a
         * negative max, needs max <= amount < 0, so with max -200, -50 passes and -250 fails. On
         * failure an error is shown, hasInputError is set and the old amount is kept.
         */
        public Object getCellEditorValue() {
            if (!checkBox.isSelected()) return cellValue;
            BigDecimal plateste = BigDecimal.ZERO;
            BigDecimal maxValue = cellValue.getMaxValue();
            // Storno is judged from the sign of the frozen maximum, not from slot 10.
            boolean isStorno = (maxValue.signum() == -1);
            try {
                plateste = new BigDecimal(valueField.getText());
                if(isStorno) {
	            	if (plateste.compareTo(BigDecimal.ZERO) >= 0) {
	                    Messages.showError(JDialogPlatiPaginare.this, "Valoarea introdusa trebuie sa fie un numar valid mai mic ca 0!", "Eroare valoare de incasat");
	                    hasInputError = true;
	                    return cellValue;
	                }
	            	if (plateste.compareTo(cellValue.getMaxValue()) < 0) {
	                    Messages.showError(JDialogPlatiPaginare.this, "Valoarea introdusa depaseste valoarea maxima ce poate fi incasata !", "Eroare valoare de incasat");
	                    hasInputError = true;
	                    return cellValue;
	                }
            	} else {
	                if (plateste.compareTo(BigDecimal.ZERO) <= 0) {
	                    Messages.showError(JDialogPlatiPaginare.this, "Valoarea introdusa trebuie sa fie un numar valid mai mare ca 0!", "Eroare valoare de incasat");
	                    hasInputError = true;
	                    return cellValue;
	                }
	                if (plateste.compareTo(cellValue.getMaxValue()) > 0) {
	                    Messages.showError(JDialogPlatiPaginare.this, "Valoarea introdusa depaseste valoarea maxima ce poate fi incasata !", "Eroare valoare de incasat");
	                    hasInputError = true;
	                    return cellValue;
	                }
            	}
            } catch (NumberFormatException ex) {
                Messages.showError(JDialogPlatiPaginare.this, "Valoarea introdusa trebuie sa fie un numar valid mai mare ca 0!", "Eroare valoare de incasat");
                hasInputError = true;
                return cellValue;
            }
            hasInputError = false;
            cellValue.setValue(plateste);
            valueField.requestFocus();
            return cellValue;
        }
    }

    /**
     * Renderer and editor for column 6: separate day, month and year fields over the row's
     * GregorianCalendar.
     */
    public class DateCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {

        GregorianCalendar calendar;
        JTextField dayField;
        JTextField monthField;
        JTextField yearField;
        JLabel dayMonthSeparator;
        JLabel monthYearSeparator;
        JPanel datePanel;

        public DateCell() {
            dayField = new JTextField();
            dayField.setPreferredSize(new Dimension(22, 20));
            dayField.setMaximumSize(new Dimension(22, 20));
            dayField.setToolTipText("zi");
            dayField.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            dayField.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {
                    dayField.selectAll();
                }

                public void focusLost(FocusEvent e) {
                }
            });
            Action tfZiAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    monthField.requestFocusInWindow();

                }
            };
            // Tab in the day field is bound to an action that moves focus to the month field. The
            // month field binds Tab to the year field in the same way.
            dayField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tfZiAction");
            dayField.getActionMap().put("tfZiAction", tfZiAction);

            monthField = new JTextField();
            monthField.setPreferredSize(new Dimension(22, 20));
            monthField.setMaximumSize(new Dimension(22, 20));
            monthField.setToolTipText("luna");
            monthField.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            monthField.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {
                    monthField.selectAll();
                }

                public void focusLost(FocusEvent e) {
                }
            });
            Action tfLunaAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    yearField.requestFocusInWindow();

                }
            };
            monthField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "tfLunaAction");
            monthField.getActionMap().put("tfLunaAction", tfLunaAction);

            yearField = new JTextField();
            yearField.setPreferredSize(new Dimension(40, 20));
            yearField.setMaximumSize(new Dimension(40, 20));
            yearField.setToolTipText("an");
            yearField.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            yearField.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {
                    yearField.selectAll();
                }

                public void focusLost(FocusEvent e) {
                }
            });

            dayMonthSeparator = new JLabel("/");
            dayMonthSeparator.setAlignmentX(JComponent.CENTER_ALIGNMENT);
            monthYearSeparator = new JLabel("/");
            monthYearSeparator.setAlignmentX(JComponent.CENTER_ALIGNMENT);

            datePanel = new JPanel();
            datePanel.setLayout(new BoxLayout(datePanel, BoxLayout.X_AXIS));
            datePanel.add(Box.createRigidArea(new Dimension(2, 0)));
            datePanel.add(dayField);
            datePanel.add(dayMonthSeparator);
            datePanel.add(monthField);
            datePanel.add(monthYearSeparator);
            datePanel.add(yearField);
            // Makes the date panel a focus cycle root, so focus traversal keeps cycling among the
            // three fields.
            datePanel.setFocusCycleRoot(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {

        	// Fields are enabled only for ticked rows whose date is not fixed by a chosen receipt.
        	// platiTable maps the page row itself.
        	dayField.setEnabled(platiTable.isRowEditable(row));
            monthField.setEnabled(platiTable.isRowEditable(row));
            yearField.setEnabled(platiTable.isRowEditable(row));
            calendar = (GregorianCalendar) value;
            DateFormat zidf = new SimpleDateFormat("dd");
            DateFormat lunadf = new SimpleDateFormat("MM");
            DateFormat andf = new SimpleDateFormat("yyyy");

            dayField.setText(zidf.format(calendar.getTime()));
            monthField.setText(lunadf.format(calendar.getTime()));
            yearField.setText(andf.format(calendar.getTime()));
            
            if (isSelected) {
                datePanel.setBackground(table.getSelectionBackground());
            } else {
                dayField.setForeground(table.getForeground());
                monthField.setForeground(table.getForeground());
                yearField.setForeground(table.getForeground());
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
                    datePanel.setBackground(rc);
                } else {
                    datePanel.setBackground(table.getBackground());
                }
            }
            return datePanel;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Rows that are not editable end the edit at once and supply no editor component.
            if (!platiTable.isRowEditable(row)) {
                fireEditingStopped();
                return null;
            }
            // The row's own calendar object is kept, so getCellEditorValue updates the model's
            // date in place.
            calendar = (GregorianCalendar) value;
            DateFormat zidf = new SimpleDateFormat("dd");
            DateFormat lunadf = new SimpleDateFormat("MM");
            DateFormat andf = new SimpleDateFormat("yyyy");
            dayField.setText(zidf.format(calendar.getTime()));
            monthField.setText(lunadf.format(calendar.getTime()));
            yearField.setText(andf.format(calendar.getTime()));

            datePanel.setBackground(table.getSelectionBackground());
            return datePanel;
        }

        public Object getCellEditorValue() {
            // SimpleDateFormat is lenient by default, so overflowing parts roll over. For example,
            // day 31, month 2 and year 2024 become 2 March 2024. Text that does not parse keeps
            // the previous date and sets hasInputError.
            DateFormat df = new SimpleDateFormat("dd-M-yyyy");
            try {
                calendar.setTime(df.parse(dayField.getText().trim() + "-" + monthField.getText().trim() + "-" + yearField.getText().trim()));
            } catch (ParseException ex) {
                Messages.showError(JDialogPlatiPaginare.this, "Nu ati introdus o data valida!", "Eroare data");
                hasInputError = true;
                return calendar;
            }
            hasInputError = false;
            return calendar;
        }
    }
    
    /**
     * Renderer and editor for column 7. row holds the page row from the latest renderer or editor
     * call, and the item listener uses it.
     */
    public class TipuriIncasariComboBoxCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {
        int row, column;
        JTable table;
    	/**
    	 * Copies tipuriIncasari when each cell is created, so every cell offers the types loaded
    	 * by the constructor.
    	 */
    	JComboBox tipCombo = new JComboBox(tipuriIncasari.toArray());
        JPanel panel;
        
        public TipuriIncasariComboBoxCell() {
			tipCombo.setPreferredSize(new Dimension(100, 20));
			tipCombo.setMaximumSize(new Dimension(140, 20));
			tipCombo.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {
					
					// Stopping the edit first lets the table write the chosen type into slot 7.
					// The checks below then read the new type from the model.
					fireEditingStopped();
					int realRow = platiPanel.getRealRow(row);
					// A storno row switched to "Chitanta" gets an empty receipt holder in slot 8
					// if it has none. Any other result sets slot 12 back to true, unlocking the
					// amount and date.
					if(tableModel.getValueAt(realRow, 7).toString().equals("Chitanta") && tableModel.isStorno(realRow)) {
						if(!(tableModel.getValueAt(realRow, 8) instanceof ChitantaSerieNumar))
							tableModel.setValueAt(new ChitantaSerieNumar(-1, ""), realRow, 8);
					}
					else {
						tableModel.setValueAt(true, realRow, 12);
					}
					// The update event makes PlatiTable choose the column 8 cell again, based on
					// the new type.
					tableModel.fireTableRowsUpdated(row, row);
					
				}
			});
			
			tipCombo.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					String tipPlata = tipCombo.getSelectedItem().toString();
					Config config = new Config();
					boolean askRegistru = config.getValue("ask_registru_casa").equals("true");
	                 // Same one-time cash-register question as in the constructor, asked when a
	                 // row is switched to "Chitanta" while ask_registru_casa is still "true".
	                 if(askRegistru && tipPlata.equals("Chitanta")) {
	                	 config.setValue("ask_registru_casa", "false");
	                     if (Messages.askYesNo(JDialogPlatiPaginare.this, "<html>Doriti ca operatiunile efectuate cu numerar sa fie introduse automat intr-un <b>Registru de casa </b> generat de program? <br><br>Bifati <b>DA</b> pentru a activa Registrul de casa si a adauga <b>soldul initial</b>.</html>\n"
	                     		+ "<html>Ulterior veti putea modifica starea Registrului de casa accesand in meniu <b>Configurari generale</b></html>", "Atentie") == 0) {
	                         config.setValue("enable_registru_casa", "true");
	                         new JDialogOperatiuniCasa(Common.getMainFrame(), true).setVisible(true);
	                     }else {
	                    	 config.setValue("enable_registru_casa", "false");
	                     }
	                 }
				}
			});
			
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.add(Box.createRigidArea(new Dimension(2, 0)));
			panel.add(tipCombo);
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, int column) {
        
        	this.row = row;
            this.column = column;
            this.table = table;
        	
            // The type can be changed only on ticked rows.
            tipCombo.setEnabled(platiTable.isRowChecked(row));
        	tipCombo.getModel().setSelectedItem(value);
        	
        	if(isSelected) {
        		panel.setBackground(table.getSelectionBackground());
        	} else {
        		
        		if((UIManager.get("Table.evenRowColor") instanceof Color)
        			&& (UIManager.get("Table.evenRowColor") instanceof Color)) {
        			
        			Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
        			
        			panel.setBackground(rc);
        			
        		} else {
        			panel.setBackground(table.getBackground());
        		}
        	}
        	
        	return panel;
        }
        
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        	
        	this.row = row;
        	this.column = column;
        	this.table = table;
        	// The selection is loaded before the row check, so the combo matches the cell even
        	// when the edit is refused.
        	tipCombo.getModel().setSelectedItem(value);
        	if(!platiTable.isRowChecked(row)) {
        		fireEditingStopped();
        		return null;
        	}
        	panel.setBackground(table.getSelectionBackground());
        	return panel;
        }

        @Override
        public Object getCellEditorValue() {
        	return tipCombo.getSelectedItem();
        }
        
        public void setCellEditorValue(Object value) {
        	tipCombo.getModel().setSelectedItem(value);
        }
    }
    
    /**
     * Value of slot 8 for storno rows paid by receipt: id is the incasari row id, or -1 when none
     * is chosen, and serieNr is the text shown. toString returns serieNr, which is what
     * savePayments reads as the series and number.
     */
    public class ChitantaSerieNumar {
    	private int id;
    	private String serieNr;
    	
    	public ChitantaSerieNumar() {
			
		}
    	
    	public ChitantaSerieNumar(int id, String serieNr) {
			this.id = id;
			this.serieNr = serieNr;
		}
    	
    	public int getId() {
			return id;
		}
    	
    	public void setId(int id) {
			this.id = id;
		}
    	
    	public String getSerieNr() {
			return serieNr;
		}
    	
    	public void setSerieNr(String serieNr) {
			this.serieNr = serieNr;
		}
    	
    	@Override
    	public String toString() {
    		
    		return serieNr;
    	}
    }
    
    /**
     * Column 8 cell for storno rows paid by "Chitanta": a receipt autosuggester plus a button that
     * issues a new receipt. Each instance loads the row's document in its constructor.
     */
    public class AutosuggesterChitantaCell extends AbstractCellEditor
        implements TableCellEditor, TableCellRenderer {

    	private ChitantaSerieNumar chitanta = null;
    	private int row;
    	private DocumentAchizitie document;
    	private SBACPanel chitantaPanel;
    	private JButton addButton = new JButton();
    	private JPanel panel = new JPanel();
    	
    	public AutosuggesterChitantaCell(int idFactura, int realRow) {
    		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    		panel.add(Box.createRigidArea(new Dimension(2, 0)));
    		
    		// Holds a model row index here, while the renderer call below replaces it with the
    		// page row passed by the table.
    		this.row = realRow;
    		try {
				this.document = DocumentAchizitie.getDocument(idFactura);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
    		
    		// Suggests existing incasari receipts (chitanta 'y', tip_incasare_plata 'i', not
    		// annulled) whose client name and CIF match the document's supplier, in the currency
    		// chosen in the dialog's combo.
    		this.chitantaPanel = new SBACPanel(new SBAutoSuggesterJTextField(
					"incasari",
					"serieNr",
					"incasare_id",
					false,
					" and chitanta = 'y' and tip_incasare_plata = 'i' and denumire_client LIKE " + Common.likePattern(document.getFurnizor().getDenumire())
					+ " and cif_client LIKE " + Common.likePattern(document.getFurnizor().getCif())
					+ " and moneda = '" + ((Moneda)monedaCombo.getSelectedItem()).getSimbol() + "' and anulata = 'n' ",
					false
					)
			);
    		
    		chitantaPanel.setAlertIfNoMatch(true);

    		chitantaPanel.setPreferredSize(new Dimension(100, 20));
    		chitantaPanel.setMaximumSize(new Dimension(140, 20));
    		
    		// Typing into the receipt field toggles slot 12 of the row, which locks the amount and
    		// date while text is present.
    		chitantaPanel.getSbTextField().getDocument().addDocumentListener(new ACDocumentListener(realRow));
    		
    		chitantaPanel.addFocusListener(new FocusListener() {

				// When a receipt is chosen, the row gets its value negated as a new ticked amount,
				// its date and its series plus number. For example, a receipt of 150 becomes -150,
				// which also becomes the new limit for storno validation. Otherwise slot 8 becomes
				// an empty holder with id -1.
				@Override
				public void focusLost(FocusEvent e) {
					int id = -1;
					try {
						id = Integer.parseInt(chitantaPanel.getIdOfSelectedItem());
					}catch (Exception ex) {
						id = -1;
					}
					if(id!=-1) {
						IncasarePlata incasare = IncasarePlata.get(id);
						tableModel.setValueAt(new PlatesteCellValue(true, BigDecimal.valueOf(incasare.getValoare()).negate()), row, 5);
						GregorianCalendar data = new GregorianCalendar();
						
						try {
							data.setTime(Common.isoDateFormat.parse(incasare.getData_incasare()));
						}catch (ParseException ex) {
							ex.printStackTrace();
						}
						
						tableModel.setValueAt(data, row, 6);
						chitanta = new ChitantaSerieNumar(id, incasare.getSerie()+incasare.getNumar());
						tableModel.setValueAt(chitanta, row, 8);
					} else {
						chitanta = new ChitantaSerieNumar(id, "");
						tableModel.setValueAt(chitanta, row, 8);
					}
					
					tableModel.fireTableRowsUpdated(row, row);
				}

				@Override
				public void focusGained(FocusEvent e) {}
    			
    		});
    		
    		addButton.setToolTipText("Adauga chitanta");
    		addButton.setFocusable(false);
    		addButton.setPreferredSize(new Dimension(23, 23));
    		addButton.setContentAreaFilled(false);
    		addButton.setBorder(null);
    		addButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    		addButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
    		addButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // Without a receipt series of type 'c', client installations only get a
                    // warning. Otherwise the user may open JDialogConfigurare to define one, after
                    // which the series check runs again.
                    if (!Common.isSerieDefinita('c')) {
                        if (Common.isClient()) {
                            Messages.showWarning(JDialogPlatiPaginare.this,
                                    "Trebuie sa definiti o serie pentru chitante pe server inainte de a le emite!",
                                    "Atentie");
                            return;
                        }
                        if (Messages.askYesNo(JDialogPlatiPaginare.this,
                                "Trebuie sa definiti o serie pentru chitante inainte de a le emite. \nDoriti sa definiti una acum?",
                                "Atentie ") == 0) {
                            new JDialogConfigurare(JDialogPlatiPaginare.this, true, 1, 'c');
                        }
                    }
                    if (Common.isSerieDefinita('c')) {
                        JDialogChitanta jdc = new JDialogChitanta(JDialogPlatiPaginare.this, true);
                        jdc.setShowNextDocButton(false);
                        // The receipt dialog is prefilled with the supplier, the absolute amount
                        // (-200 gives "200"), the row's date, the document currency, and either
                        // the document rate or the custom rate field.
                        jdc.fillFromSupplier(document.getFurnizor(),
                        		(((PlatesteCellValue)tableModel.getValueAt(row, 5)).value).compareTo(BigDecimal.ZERO)<0
                        		?((PlatesteCellValue)tableModel.getValueAt(row, 5)).value.negate()+""
                        		:((PlatesteCellValue)tableModel.getValueAt(row, 5)).value+"",
                                Common.dateFormat.format(((GregorianCalendar) tableModel.getValueAt(row, 6)).getTime()),
                                document.getMoneda(), useInvoiceRateCheckBox.isSelected() ? document.getCursSchimb() : new BigDecimal(cursField.getText()));
                        jdc.setVisible(true);
                        // A receipt saved in the dialog becomes chitanta, which getCellEditorValue
                        // returns when the edit ends.
                        if(jdc.incasarePlata != null) {
                        	chitanta = new ChitantaSerieNumar(jdc.incasarePlata.getIncasare_id(), jdc.incasarePlata.getSerie()+jdc.incasarePlata.getNumar());
                        	chitantaPanel.setText(chitanta.getSerieNr());
	                        tableModel.fireTableRowsUpdated(row, row);	
                        }
                    }
                }
            });
    		
    		panel.add(chitantaPanel);
    		panel.add(addButton);
    	}
    	
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, int column) {
			this.row = row;
			chitanta = (ChitantaSerieNumar)value;
			chitantaPanel.setText(chitanta.getSerieNr());
			addButton.setIcon(new ImageIcon("./images/buttons/add.gif"));
			chitantaPanel.setEnabled(platiTable.isRowChecked(row));
			
			if(isSelected) {
        		panel.setBackground(table.getSelectionBackground());
        	} else {
        		
        		if((UIManager.get("Table.evenRowColor") instanceof Color)
        			&& (UIManager.get("Table.evenRowColor") instanceof Color)) {
        			
        			Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
        			
        			panel.setBackground(rc);
        			
        		} else {
        			panel.setBackground(table.getBackground());
        		}
        	}
			
			return panel;
		}
		
    	@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

    		// Rows that are not ticked refuse the edit. Otherwise the editor shows the row's
    		// current receipt.
    		if(!platiTable.isRowChecked(row)) {
    			fireEditingStopped();
    			return null;
    		}
    		
    		chitanta = (ChitantaSerieNumar)value;
			chitantaPanel.setText(chitanta.getSerieNr());
			panel.setBackground(table.getSelectionBackground());
			
			return panel;
		}
    	
		@Override
		public Object getCellEditorValue() {
			
			return chitanta;
		}
    }
    
    /**
     * Watches the receipt text of one model row. Any text sets slot 12 to false, and clearing the
     * text sets it back to true. changedUpdate reports attribute changes only, so it is ignored.
     */
    private class ACDocumentListener implements DocumentListener {
    	
    	private int row;
    	
    	private ACDocumentListener(int row) {
			this.row = row;
		}
    	
		@Override
		public void changedUpdate(DocumentEvent e) {}
		
		@Override
		public void insertUpdate(DocumentEvent e) {
			if(e.getDocument().getLength()>0)
				tableModel.setValueAt(false, row, 12);
		}
		
		@Override
		public void removeUpdate(DocumentEvent e) {
			if(e.getDocument().getLength()==0)
				tableModel.setValueAt(true, row, 12);
		}
    	
    }
    
    /**
     * Column 8 cell for every row that is not a storno "Chitanta" row: free text stored as a
     * String and used as the payment series and number. It is editable only on ticked rows.
     */
    public class TextFieldCell extends AbstractCellEditor
            implements TableCellEditor, TableCellRenderer {
        JTextField textField;
        JPanel panel;

        public TextFieldCell() {
        	textField = new JTextField();
            textField.setPreferredSize(new Dimension(60, 20));
            textField.setMaximumSize(new Dimension(140, 20));
            panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(textField);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, int column) {
            
        	textField.setText(value.toString());

            textField.setEnabled(platiTable.isRowChecked(row));
            if (isSelected) {
                panel.setBackground(table.getSelectionBackground());
            } else {
                if (UIManager.get("Table.evenRowColor") instanceof Color
                        && UIManager.get("Table.evenRowColor") instanceof Color) {
                    Color rc = (row % 2 == 0) ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
                    panel.setBackground(rc);
                } else {
                    panel.setBackground(table.getBackground());
                }
            }
            return panel;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            
        	if(!platiTable.isRowChecked(row)) {
        		fireEditingStopped();
        		return null;
        	} 
        	
        	textField.setText(value.toString());
        	textField.setEnabled(platiTable.isRowChecked(row));
            panel.setBackground(table.getSelectionBackground());
            
            return panel;
        }

        public Object getCellEditorValue() {
            return textField.getText(); 
        }
    }
    
    /**
     * An open edit is stopped first so its value is stored before the rows are replaced. Each
     * non-empty text filter adds a LIKE '%text%' condition, quoted through Common.quoteSql, and
     * the dates bound date(da.data) inclusively. If either picker throws, both date bounds are
     * dropped.
     */
    public void applyFilters() {
        if (platiTable.getCellEditor() != null) {
            platiTable.getCellEditor().stopCellEditing();
        }
        String denumire = furnizorPanel.getText().trim();
        String cif = cifField.getText().trim();
        String codClient = codClientField.getText().trim();
        Date dateStart = null;
        Date dateEnd = null;
        
        try{
        	dateStart = startDatePicker.getDate();
            dateEnd = endDatePicker.getDate();
        } catch(Exception e){
        	dateStart= null;
        	dateEnd = null;
        }
        String serieNr = serieNrField.getText().trim();
        Moneda moneda = (monedaCombo.getSelectedItem() instanceof Moneda)?(Moneda) monedaCombo.getSelectedItem():null;

        String whc = "";
        if (!denumire.equals("")) {
            whc += " and da.furnizor_denumire like " + Common.quoteSql("%" + denumire + "%");
        }
        if (!cif.equals("")) {
            whc += " and da.furnizor_cif like " + Common.quoteSql("%" + cif + "%");
        }
        if (!codClient.equals("")) {
            whc += " and da.furnizor_cod like " + Common.quoteSql("%" + codClient + "%");
        }
        if (dateStart != null) {
            whc += " and date(da.data) >= " + Common.quoteSql(Common.isoDateFormat.format(dateStart));
        }
        if (dateEnd != null) {
            whc += " and date(da.data) <= " + Common.quoteSql(Common.isoDateFormat.format(dateEnd));
        }
        if (!serieNr.equals("")) {
            whc += " and da.serie_numar like" + Common.quoteSql("%" + serieNr + "%");
        }
        if (moneda != null) {
            whc += " and da.moneda =" + Common.quoteSql(moneda.getSimbol());
        }

        // Stored on the model, which appends it after "WHERE da.anulata != 'y'" in getData.
        tableModel.setWhereClause(whc);

        try {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            tableModel.refreshData();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setCursor(null);
        }

        // RON hides the rate panel. Other currencies reload the current rate, and show the panel
        // only when rows were found.
        if (moneda != null && moneda.getSimbol().equals("RON")) {
            cursPanel.setVisible(false);
        } else {
            cursField.setText(Common.getExchangeRate(moneda.getSimbol()));
            if (tableModel.getRowCount() > 0) {
                cursPanel.setVisible(true);
            }
        }

        // Paging starts again at page one, since the old page may no longer exist.
        platiPanel.resetToFirstPage();

        showResults(tableModel.getRowCount() > 0);
    }
    
    /**
     * Pays every ticked row on all pages in one client transaction. Rows are keyed by document id,
     * so each document gets one payment. New payments (id -1) are saved, logged and linked, while
     * a chosen receipt is only linked and logged. Any exception rolls back and shows the message.
     * Afterwards the default type is recomputed and the table reloaded.
     */
    public void savePayments(){
   	 // Cleared before stopping the edit, so the only error left afterwards comes from the editor
   	 // that was active.
   	 hasInputError = false;
         if (platiTable.getCellEditor() != null) {
             platiTable.getCellEditor().stopCellEditing();
         }

         if (hasInputError) return;
         HashMap<Integer, IncasarePlata> listaPlati = new HashMap<Integer, IncasarePlata>();

         //Lista cu serii, numere chitante emise, destinate pentru plata facturilor storno.
         ArrayList<String> listaChitanteEmiseSelectate = new ArrayList<String>();

         try {
             DBAccess.beginClientTransaction();
             for (int row = 0; row < tableModel.getRowCount(); row++) {
                 if (tableModel.isRowChecked(row)) {
                	 
                     int facturaId = tableModel.getId(row);
                     String dataPlatii = Common.isoDateFormat.format(((GregorianCalendar) tableModel.getValueAt(row, 6)).getTime());
                     String serieNumar = tableModel.getValueAt(row, 8).toString();
                     // Every payment takes the currency chosen in the dialog's combo, which
                     // applyFilters also used to select the rows.
                     String moneda = ((Moneda) monedaCombo.getSelectedItem()).getSimbol();
                     // The document's own rate is used when the invoice-rate box is ticked or the
                     // currency is RON. Otherwise the custom rate typed in cursField is used.
                     double curs = useInvoiceRateCheckBox.isSelected() || moneda.equals("RON") ? ((BigDecimal)tableModel.getValueAt(row, 9)).doubleValue() : new BigDecimal(cursField.getText().trim()).doubleValue();
                     double valoarePlatita = ((PlatesteCellValue) tableModel.getValueAt(row, 5)).value.doubleValue();
                     // The value in the base currency is the paid amount times the rate in
                     // use. For example, 100 at a rate of 4.95 gives 495.
                     double vValoarePlatita = valoarePlatita * curs;
                     int idPlata = -1;

                     String tipPlata = tableModel.getValueAt(row, 7).toString();
                     
                     // Each storno receipt may back only one document. Texts are compared trimmed
                     // and upper-cased, so "ab 12" and "AB 12 " count as the same receipt.
                     if(tableModel.isStorno(row) && tipPlata.equalsIgnoreCase("Chitanta")) {
                    	 //Nu permitem emiterea facturilor storno cu acelasi numar serie chitante emise spre plata. 
                    	 if(listaChitanteEmiseSelectate.contains(serieNumar.trim().toUpperCase())) {
                    		 Messages.showError(JDialogPlatiPaginare.this, "Chitanta " + serieNumar + " este folosita pentru plata mai multor facturi storno.", "Atentie!");
                    		 // The transaction begun above is rolled back, and this return also
                    		 // skips the refresh at the end.
                    		 DBAccess.rollbackClientTransaction();
                    		 return;
                    	 }
                    	 
                    	 listaChitanteEmiseSelectate.add(serieNumar.trim().toUpperCase());
                    	 
                    	 // A storno receipt row must carry a chosen receipt id. An id of -1
                    	 // throws, which sends control to the rollback below.
                    	 idPlata = ((ChitantaSerieNumar)tableModel.getValueAt(row, 8)).id;
                    	 
                    	 if(idPlata == -1)
                    	 	throw new Exception("Chitanta pentru factura storno trebuie sa fie valida.");
                     }
                	 
                	 Furnizor f = DocumentAchizitie.getFurnizor(facturaId);
                     // The supplier's CIF is upper-cased with spaces removed, so "ro 123" becomes
                     // "RO123".
                     Client cl = new Client(f.getDenumire(), f.getAdresa(), f.getLocalitate(),
                                 f.getJudet(), f.getCif().toUpperCase().replace(" ", ""), 2, f.getRegCom());

                     String text = "";
                     String textTradus = "";
                     // The fifth flag is 'y' for receipt payments and 'n' otherwise. The id -1 in
                     // the first argument is replaced just below by the chosen receipt id, or
                     // stays -1 for a new payment.
                     IncasarePlata plata = new IncasarePlata(-1, dataPlatii, "", serieNumar, moneda, "RO",
                             tipPlata.equalsIgnoreCase("Chitanta") ? 'y' : 'n', 'n', valoarePlatita, vValoarePlatita,
                             curs, Common.getLastConfiguratieId(), Common.getLastFlagId(), 0, cl, text, textTradus, 0,
                             tipPlata, "", f.getEmail(), f.getPers_contact(), f.getTelefon(), IncasarePlata.TIP_PLATA);
                     plata.setIncasare_id(idPlata);
                     listaPlati.put(facturaId, plata);
                 }
             }

             for (int id : listaPlati.keySet()) {
                 IncasarePlata plata = listaPlati.get(id);
                 if (plata.getIncasare_id() == -1) {
                     // The new record's id is read through Common.getLastInsertId before the cash
                     // entry and the document link are written.
                     IncasarePlata.saveAndGetId(plata);
                     int idPlata = Common.getLastInsertId();
                     plata.setIncasare_id(idPlata);
                     // A cash-register entry is written only for "Chitanta" or "Bon" types.
                     // Payments tied to an existing receipt only get the journal entry.
                     logPlataOperation(plata, plata.getTipIncasare().equalsIgnoreCase("chitanta") || plata.getTipIncasare().equalsIgnoreCase("bon"));
                     IncasarePlata.insertFacturaLink(0, id, idPlata, BigDecimal.valueOf(plata.getValoare()));
                 } else {
                     IncasarePlata.insertFacturaLink(0, id, plata.getIncasare_id(), BigDecimal.valueOf(plata.getValoare()));
                     logPlataOperation(plata, false);
                 }
             }

             DBAccess.commitClientTransaction();
             // An empty map still commits the empty transaction, then asks the user to select at
             // least one document.
             if (!listaPlati.isEmpty()) {
                 if (listaPlati.size() == 1) {
                     Messages.showSuccess(JDialogPlatiPaginare.this, "Plata a fost emisa cu succes!", "Felicitari!");
                 } else {
                     Messages.showSuccess(JDialogPlatiPaginare.this, "Platile au fost emise cu succes!", "Felicitari!");
                 }
             } else {
                 Messages.showError(JDialogPlatiPaginare.this, "Selectati cel putin o factura pentru a efectua plata!", "Atentie!");
             }
         } catch (Exception ex) {
             ex.printStackTrace();
             DBAccess.rollbackClientTransaction();
             Messages.showError(JDialogPlatiPaginare.this, "Eroare la salvarea platilor!\n" + ex.getMessage(), "Atentie!");
         }
         defaultTipPlata = Client.findTipIncasare("", "", " tip_incasare!= 'Bon' ", 'p');
         // Resetting the page combo to the default type runs its listener, which writes that type
         // into the old rows just before they are reloaded.
         for (int i=0; i<tipPlataCombo.getItemCount(); i++ ) {
         	if (tipPlataCombo.getItemAt(i).equals(defaultTipPlata)) {
				tipPlataCombo.setSelectedIndex(i);
				break;
			}
		}
         tableModel.refreshData();
         platiPanel.resetToFirstPage();
         showResults(tableModel.getRowCount() > 0);
    }
    
    /**
     * Static so other code can log a payment. With saveOpCasa an Operatiune of kind "plata" is
     * inserted with the amounts, rate and parsed date. A journal entry is always added, labelled
     * as storno when the amount is negative. Every failure propagates to the caller's rollback.
     */
    public static void logPlataOperation(IncasarePlata plata, boolean saveOpCasa) throws SQLException, OperatiuneException, ParseException {
        if (saveOpCasa) {
            Operatiune op = new Operatiune(0, 0, "", "", "", "plata",  plata.getTipIncasare(), plata.getNumar(),
                    plata.getObservatii(), plata.getMoneda(), BigDecimal.valueOf(plata.getValoare()), BigDecimal.valueOf(plata.getV_valoare_incasata()),
                    BigDecimal.valueOf(plata.getCurs()), Common.isoDateFormat.parse(plata.getData_incasare()), plata.getIncasare_id());
            Operatiune.insert(op);
        }

        OperatiuneJurnal o = new OperatiuneJurnal("Emitere plata"+(plata.getValoare()<0.0?" (Storno factura furnizor) ":""), plata.getNumar(), plata.getTipIncasare(), Common.getServerDate(),
                Common.getLoggedUser().getUserName(), DBAccess.getCurrentLock(DBAccess.getFirmakey()));
        OperatiuneJurnal.insert(o);
    }

    /**
     * With rows, the results and pager are shown and the rate panel is left as applyFilters set
     * it. Without rows, the results and rate panel are hidden and the empty-result message is
     * shown.
     */
    public void showResults(boolean areResults) {
        if (areResults) {
            platiPanel.setVisible(true);
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
        } else {
            resultsPanel.setVisible(false);
            cursPanel.setVisible(false);
            noResultsPanel.setVisible(true);
        }
    }
    
    /**
     * Pager panel used for the table, extended with the page-level payment-type selector. Both
     * constructors add tipPlataLabel and tipPlataCombo, so these must be created before any
     * PMJPanelPlati is built.
     */
    public class PMJPanelPlati extends PMJPanel {
        public PMJPanelPlati() {
        	initComponents();
        }

        public PMJPanelPlati(SBAbstractTableModel sbtm, SBJTable jt) {
            super(sbtm, jt);
            initComponents();
        }

        private void initComponents() {
            JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 0));
            p.add(tipPlataLabel);
            p.add(tipPlataCombo);

            java.awt.GridBagConstraints gcs = new GridBagConstraints();
            gcs.anchor = GridBagConstraints.NORTHEAST;
            gcs.weightx = 0.1;
            // pagerPanel, inherited from PMJPanel, that holds the pagination controls
            pagerPanel.add(p, gcs);
        }
    }
}
