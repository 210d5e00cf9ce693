/*
 * Swing dialog that finds the goods-receipt (NIR) documents of one supplier and turns the chosen
 * one's lines into negated Articol items for a return. The constructor stores the supplier,
 * currency, language, precision and VAT flag and builds the form. initData then fills the filters
 * and runs a first search through NIRTableModel, whose getData queries the database and nets each
 * NIR against the transactions that reverse it. onSearch re-runs that query from the current
 * filter values. selectNir loads the selected NIR's lines, folds in per-line adjustments, negates
 * quantities and values, appends them to articles and disposes the dialog, after which callers
 * read the list through getArticole.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;

/**
 * Filters are read straight from the Swing fields each time a query runs, so the inner table model
 * and the dialog share state through this instance rather than through parameters.
 */
public class JDialogAlegeNIR extends javax.swing.JDialog {

    /**
     * Exact supplier name matched against furnizori.denumire in the NIR query; it must be set
     * before initData, which runs the first search.
     */
    private String supplierName;
    /**
     * Stored by the constructor and exposed through getCif; none of the queries in this dialog
     * read it.
     */
    private String cif;
    /**
     * Currency symbol copied into every Articol built by selectNir; initData, onSearch and
     * selectNir overwrite it from currencyCombo, so the constructor value is replaced before any
     * item is built.
     */
    private String currencySymbol;
    /**
     * The constructor value picks the initially selected entry of languageCombo; afterwards it is
     * overwritten with the selected entry's code and copied into each Articol.
     */
    private String languageCode;
    /**
     * Decides whether selectNir passes the line's VAT id and computed VAT into each Articol or 0
     * and zero VAT; the table layout follows Common.getPlatitorTva() instead.
     */
    private boolean vatPayer = false;

    NIRTable table;
    NIRTableModel tableModel;
    /**
     * Number of decimal places used with HALF_UP rounding for quantities, values and VAT in
     * selectNir, e.g. 2 turns 4.005 into 4.01.
     */
    int precision;
    /**
     * Both pickers are created in initData before the table model, because getData reads their
     * dates.
     */
    SBDatePicker startDatePicker;
    SBDatePicker endDatePicker;

    /**
     * Output of the dialog: selectNir appends one negated Articol per remaining NIR line; it stays
     * empty when the dialog is closed without a selection.
     */
    ArrayList<Articol> articles = new ArrayList<Articol>();

    /**
     * Creates new form JDialogAlegeNIR
     */

    public JDialogAlegeNIR(java.awt.Dialog parent, boolean modal, String denumireFurnizor, String cif, String simbol, String codLimba, int precizie, boolean isPlatitorTVA) {
        // Sizing runs before initComponents so that its final pack() uses the preferred size
        // chosen here.
        super(parent, modal);

        this.setResizable(false);
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // An 800x600 screen gets a 780-pixel-wide dialog, any other screen 820; height is 70% of
        // the screen with integer division, e.g. 1080 * 7 / 10 = 756.
        if (dim.width == 800 && dim.height == 600) {
            this.setPreferredSize(new Dimension(780, dim.height * 7 / 10));
        } else {
            this.setPreferredSize(new Dimension(820, dim.height * 7 / 10));
        }
        this.setResizable(true);

        Common.setMinimumSize(this);
        initComponents();
        // The table is created after initComponents because it needs tablePanel to exist; single
        // selection lets selectNir resolve exactly one row.
        table = new NIRTable(tablePanel);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tablePanel.add(table);

        // When this facility check passes, the currency label and combo are hidden; the combo
        // still holds its entry and is still read for the currency symbol.
        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            currencyLabel.setVisible(false);
            currencyCombo.setVisible(false);
        }

        // These values must be in place before initData, because its first search filters on the
        // supplier name and its language loop compares against the language code.
        this.setDenumireFurnizor(denumireFurnizor);
        this.setCif(cif);
        this.setSimbol(simbol);
        this.setCodLimba(codLimba);
        this.precision = precizie;
        this.vatPayer = isPlatitorTVA;

        initData();

        //add scrollBar to this panel
        JPanel main = (JPanel) getContentPane();
        // The already laid-out content pane becomes the view of a scroll pane, keeping the form
        // reachable when the window is smaller than its contents.
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);

        // Placed after the content pane swap so the dialog is positioned over its parent with its
        // final setup.
        this.setLocationRelativeTo(parent);
    }

    /**
     * Fills the filter controls with defaults and only then builds the table model, because the
     * model's construction runs the first query and getData reads the pickers, series combo and
     * number field.
     */
    private void initData() {
        GregorianCalendar gc = new GregorianCalendar();
        // Start date is the first day of the current month, keeping the current time of day; end
        // date is now, so a search on the 15th covers the 1st through the 15th.
        gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
        startDatePicker = new SBDatePicker(gc.getTime());
        endDatePicker = new SBDatePicker(new Date());
        startDatePanel.add(startDatePicker);
        endDatePanel.add(endDatePicker);

        // The real series are shifted one slot up behind a leading entry with id -1: two series s0
        // and s1 become [Toate, s0, s1]. getData treats id -1 as no series filter.
        Serie serii[] = Common.getSeries('n');
        Serie[] lista_serii = new Serie[serii.length + 1];
        Serie s = new Serie("", "Toate", -1, "");

        for (int i = serii.length; i >= 1; i--) {
            lista_serii[i] = serii[i - 1];
        }
        lista_serii[0] = s;

        serieCombo.setModel(new DefaultComboBoxModel(lista_serii));
        
        // This is the only entry the currency combo receives, so its selected index is 0 whenever
        // a currency is read.
        currencyCombo.addItem(new Moneda("Leu","RON"));

        //completeaza combo-box-ul cu limbile
        Limba[] limbi = Common.getLimbi();
        languageCombo.setModel(new DefaultComboBoxModel(limbi));
        // Selects the language whose code equals the one passed to the constructor; with no match,
        // the model's default selection of the first entry stays.
        for (int i = 0; i < languageCombo.getItemCount(); i++) {
            if ((((Limba) languageCombo.getItemAt(i)).getCodLimba()).equals(this.getCodLimba())) {
                languageCombo.setSelectedItem((Limba) languageCombo.getItemAt(i));
            }
        }

        // Both values are replaced by the current combo selections, so later Articol objects carry
        // what the controls show rather than the constructor arguments.
        this.setSimbol(((Moneda) currencyCombo.getItemAt(this.currencyCombo.getSelectedIndex())).getSimbol());
        this.setCodLimba(((Limba) languageCombo.getItemAt(this.languageCombo.getSelectedIndex())).getCodLimba());

        // The model's constructor already calls syncData; this call runs the same query again with
        // the same filters now that the model exists.
        tableModel = new NIRTableModel();
        tableModel.syncData();
        table.setModel(tableModel);
        table.updateColumnWidths();
        
        // Shows either the results panel or the no-results panel depending on whether the first
        // search returned rows.
        this.setResultsVisible(table.getRowCount() > 0);
    }

    /**
     * Thin subclass of SBJTable bound to the panel it is placed in; it adds no behaviour of its
     * own.
     */
    private class NIRTable extends SBJTable {

        public NIRTable(JPanel p) {
            super(p);
        }
    }

    /**
     * Table model for the NIR search; each row carries one value beyond the named columns, the
     * transaction id, which getValueAt still returns and selectNir reads by index.
     */
    public class NIRTableModel extends SBAbstractTableModel {

        public NIRTableModel() {
            syncData();

            // Column set follows the global VAT-payer flag: 9 named columns with a separate VAT
            // column for payers, 8 without. getData builds rows by the same flag so the hidden id
            // lands at index 9 or 8.
            if (Common.getPlatitorTva() == 'y') {
                columnNames = new String[]{"Furnizor", "Seria", "Numar", "Seria Factura", "Numar Factura", "Data", "Valoare", "Valoare TVA", "Valoare totala"};
                preferredColumnWidths = new int[]{140, 65, 65, 70, 70, 70, 70, 80, 70};
            } else {
                columnNames = new String[]{"Client", "Seria", "Numar", "Seria Factura", "Numar Factura", "Data", "Valoare", "Valoare totala"};
                preferredColumnWidths = new int[]{150, 70, 70, 70, 70, 80, 75, 100};
            }
        }

        @Override
        public ArrayList<Object[]> getData() {
            ArrayList<Object[]> results = new ArrayList<Object[]>();
            String dataInceput;
            String dataSfarsit;
            try
            {
                // Dates are sent as ISO-formatted strings for BETWEEN; if either picker's date
                // cannot be formatted, both bounds fall back to empty strings together.
                dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
                dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
            }
            catch(Exception e)
            {
                dataInceput = "";
                dataSfarsit = "";
            }
            
            Serie seria = (Serie)serieCombo.getSelectedItem();
            String numar = numberField.getText().trim();

            // Parameters are appended in placeholder order: supplier, start, end, then the series
            // id only when a real series is chosen, then the number only when the field is
            // non-blank.
            Vector<Object> params = new Vector<Object>();
            params.add(getDenumireFurnizor());
            params.add(dataInceput);
            params.add(dataSfarsit);

            String whereSerie = "";
            // -1 is the id of the leading entry added in initData, so choosing it searches all
            // series.
            if (seria.getSerieId() != -1) {
                whereSerie = "AND t.serie_id = ?";
                params.add(seria.getSerieId());
            }

            String whereNumar = "";
            // The number is trimmed first, so a field holding only spaces adds no filter.
            if (numar.length() != 0) {
                whereNumar = "AND t.nr_doc = ?";
                params.add(numar);
            }

            // Per transaction, Valoare sums quantity*price, Valoare TVA sums
            // quantity*price*rate/100 and Total adds both; a line with no matching VAT rate counts
            // as 0%. Example: 10 units at 5.50 with 19% give 55.00, 10.45 and 65.45. Only
            // transactions with tranzactie_stornata_id 0 are listed, newest first.
            String query = "SELECT t.tranzactie_id AS tranz_id,f.denumire AS 'Furnizor', s.serie AS 'Serie', t.nr_doc AS 'Nr Doc', t.serie_factura AS 'Serie Factura', t.numar_factura AS 'Nr Factura', t.data AS 'Data', " +
                                        "SUM(td.cantitate*td.pret) AS 'Valoare', " +
                                        "SUM(td.cantitate*td.pret*(0.0000 + ifnull(ctva.procent, 0))/100) AS 'Valoare TVA', " +
                                        "SUM((td.cantitate*td.pret) + (td.cantitate*td.pret*(0.0000 + ifnull(ctva.procent, 0))/100)) AS 'Total' " +
                            "FROM furnizori AS f " +
                            " INNER JOIN tranzactii AS t ON(f.furnizor_id = t.furnizor_id) " +
                            "INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                            "LEFT JOIN cote_tva AS ctva ON(ctva.tva_id = td.tva_id) " +
                            "INNER JOIN serii AS s ON(s.serie_id = t.serie_id) " +
                            "WHERE tip_doc='NIR' " +
                            "AND f.denumire = ? " +
                            "AND t.data BETWEEN ? AND ? " +
                            "AND t.tranzactie_stornata_id = 0 " + 
                            whereSerie +
                            whereNumar +
                            "GROUP BY t.tranzactie_id " +
                            "ORDER BY t.data DESC ";
            try {
                
                ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
                while (rs.next()) {
                    String furnizor = rs.getString("Furnizor");
                    String serieDoc = rs.getString("Serie");
                    String nrDoc = rs.getString("Nr Doc");
                    String serieFact = rs.getString("Serie Factura");
                    String nrFact = rs.getString("Nr Factura");
                    String data = rs.getString("Data");
                    // Sums arrive as doubles and BigDecimal.valueOf builds each value from the
                    // double's canonical string form.
                    BigDecimal valoare = BigDecimal.valueOf(rs.getDouble("Valoare"));
                    BigDecimal valoareTVA = BigDecimal.valueOf(rs.getDouble("Valoare TVA"));
                    BigDecimal total = BigDecimal.valueOf(rs.getDouble("Total"));
                    int tranzactieId = rs.getInt("tranz_id");
                    
                    //immi caut in tranzactii stornarile
                    String queryStorno = 
                             "SELECT t.tranzactie_id AS tranz_id,f.denumire AS 'Furnizor', s.serie AS 'Serie', t.nr_doc AS 'Nr Doc', t.serie_factura AS 'Serie Factura', t.numar_factura AS 'Nr Factura', t.data AS 'Data', " +
                                           "SUM(td.cantitate*td.pret) AS 'Valoare', " +
                                           "SUM(td.cantitate*td.pret*(0.0000 + ifnull(ctva.procent, 0))/100) AS 'Valoare TVA', " +
                                           "SUM((td.cantitate*td.pret) + (td.cantitate*td.pret*(0.0000 + ifnull(ctva.procent, 0))/100)) AS 'Total' " +
                                    "FROM furnizori AS f " +
                                    " INNER JOIN tranzactii AS t ON(f.furnizor_id = t.furnizor_id) " +
                                    "INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                                    "LEFT JOIN cote_tva AS ctva ON(ctva.tva_id = td.tva_id) " +
                                    "INNER JOIN serii AS s ON(s.serie_id = t.serie_id) " +
                                    "WHERE t.tranzactie_stornata_id = ? " +
                                    "GROUP BY t.tranzactie_id " +
                                    "ORDER BY t.data DESC ";
                    // One extra query per listed NIR selects the transactions whose
                    // tranzactie_stornata_id points at it, each grouped into its own sums.
                    ResultSet rsStorno = DBAccess.queryRowsWithParams(queryStorno, new Object[] {tranzactieId});
                    while(rsStorno.next())
                    {
                        // Each reversing transaction's sums are added to the original's, so the
                        // row shows what remains; e.g. 55.00 with a reversal summing -20.00 leaves
                        // 35.00.
                        valoare = valoare.add(BigDecimal.valueOf(rsStorno.getDouble("Valoare")));
                        valoareTVA = valoareTVA.add(BigDecimal.valueOf(rsStorno.getDouble("Valoare TVA")));
                        total = total.add(BigDecimal.valueOf(rsStorno.getDouble("Total")));
                    }
                    rsStorno.close();
                    //daca documentul a ajuns valoare 0, nu il mai afisez
                    if(valoare.compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    
                    // The zero test above uses compareTo, which ignores scale, so 0.00 and 0 both
                    // skip the row. In both layouts the transaction id is appended after the
                    // visible columns.
                    Object[] row;
                    if (Common.getPlatitorTva() == 'y') {
                        row = new Object[]{furnizor, serieDoc, nrDoc, serieFact, nrFact, data, valoare, valoareTVA, total, tranzactieId};
                    } else {
                        row = new Object[]{furnizor, serieDoc, nrDoc, serieFact, nrFact, data, valoare, total, tranzactieId};
                    }
                    results.add(row);
                }
                rs.close();
            } catch (SQLException sqlexc) {
                sqlexc.printStackTrace();
            }
            return results;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Reads straight from the inherited data list, so col may also be the id index one
            // past the named columns.
            return data.get(row)[col];
        }
    }

    /**
     * Read by getData as the supplier filter of every search.
     */
    public String getDenumireFurnizor() {
        return supplierName;
    }

    public void setDenumireFurnizor(String denumireFurnizor) {
        this.supplierName = denumireFurnizor;
    }

    public String getCif() {
        return cif;
    }

    public void setCif(String cif) {
        this.cif = cif;
    }

    public String getSimbol() {
        return currencySymbol;
    }

    public void setSimbol(String simbol) {
        this.currencySymbol = simbol;
    }

    public String getCodLimba() {
        return this.languageCode;
    }

    public void setCodLimba(String codLimba) {
        this.languageCode = codLimba;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Lays out four rows in the content pane's grid: search panel at row 0, search and exit
        // buttons at row 1, results panel at row 2, no-results panel at row 3. The search panel
        // uses four columns, labels in columns 0 and 2 and their inputs in columns 1 and 3.
        java.awt.GridBagConstraints gridBagConstraints;

        searchPanel = new javax.swing.JPanel();
        startDateLabel = new javax.swing.JLabel();
        serieLabel = new javax.swing.JLabel();
        endDateLabel = new javax.swing.JLabel();
        numberLabel = new javax.swing.JLabel();
        numberField = new javax.swing.JTextField();
        currencyLabel = new javax.swing.JLabel();
        currencyCombo = new javax.swing.JComboBox();
        languageLabel = new javax.swing.JLabel();
        languageCombo = new javax.swing.JComboBox();
        startDatePanel = new javax.swing.JPanel();
        endDatePanel = new javax.swing.JPanel();
        serieCombo = new javax.swing.JComboBox();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        resultsPanel = new javax.swing.JPanel();
        selectButton = new javax.swing.JButton();
        tablePanel = new javax.swing.JPanel();
        noResultsPanel = new norsatro.swingutils.JPanelNoResults();

        // Closing the window disposes it, the same as the exit button, leaving articles unchanged.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alegeti NIR-ul pentru retur");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        searchPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Cautati NIR-ul pt retur"));
        searchPanel.setPreferredSize(new java.awt.Dimension(700, 108));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        startDateLabel.setText("Data inceput (zz/ll/aaaa)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 5);
        searchPanel.add(startDateLabel, gridBagConstraints);

        serieLabel.setText("Seria");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 5);
        searchPanel.add(serieLabel, gridBagConstraints);

        endDateLabel.setText("Data sfarsit (zz/ll/aaaa)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 15, 2, 15);
        searchPanel.add(endDateLabel, gridBagConstraints);

        numberLabel.setText("Numar");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 15, 2, 15);
        searchPanel.add(numberLabel, gridBagConstraints);

        numberField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 5);
        searchPanel.add(numberField, gridBagConstraints);

        currencyLabel.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 5);
        searchPanel.add(currencyLabel, gridBagConstraints);

        currencyCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 14);
        searchPanel.add(currencyCombo, gridBagConstraints);

        languageLabel.setText("Limba");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 15, 2, 15);
        searchPanel.add(languageLabel, gridBagConstraints);

        languageCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 5);
        searchPanel.add(languageCombo, gridBagConstraints);

        // The date panels only reserve space; initData adds the actual pickers into them.
        startDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        startDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        startDatePanel.setLayout(new javax.swing.BoxLayout(startDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 14);
        searchPanel.add(startDatePanel, gridBagConstraints);

        endDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        endDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        endDatePanel.setLayout(new javax.swing.BoxLayout(endDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 14);
        searchPanel.add(endDatePanel, gridBagConstraints);

        serieCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(4, 5, 2, 14);
        searchPanel.add(serieCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The search panel fills horizontally and takes a share of extra width, but not of extra
        // height.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(searchPanel, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 21, 5));

        searchButton.setText("Cauta NIR-uri");
        // ImageIcon with a file name loads from a path relative to the process's working
        // directory.
        searchButton.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif"));
        // Each listener only forwards the event to its handler method below.
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSearch(evt);
            }
        });

        buttonPanel.add(searchButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.add(exitButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        getContentPane().add(buttonPanel, gridBagConstraints);

        resultsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Selectati NIR-ul pentru retur"));
        resultsPanel.setLayout(new java.awt.GridBagLayout());

        selectButton.setText("Storneaza");
        // selectNir ignores the event, so this action command has no effect on what it does.
        selectButton.setActionCommand("Alege NIR");
        selectButton.setIcon(new javax.swing.ImageIcon("./images/buttons/documents.gif"));
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNir(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        resultsPanel.add(selectButton, gridBagConstraints);

        // Vertical BoxLayout that will hold the table the constructor adds after this method
        // returns.
        tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.Y_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsPanel.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(resultsPanel, gridBagConstraints);

        noResultsPanel.setLabel("Nu exista nici o factura care sa corespunda criteriilor de cautare!");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        getContentPane().add(noResultsPanel, gridBagConstraints);

        // pack sizes the dialog from the preferred size the constructor set before calling this
        // method.
        pack();
    }//GEN-END:initComponents

    /**
     * Converts the selected NIR into negated Articol entries: for each line it computes rounded
     * value and VAT, folds in the first adjustment row linked to that line, negates the result and
     * skips lines whose quantity nets to zero. With no row selected the dialog just closes; on an
     * SQLException the trace is printed and the dialog stays open with whatever items were already
     * added.
     */
    private void selectNir(ActionEvent evt)//GEN-FIRST:event_selectNir
    {//GEN-HEADEREND:event_selectNir
        try {
            int selRow = table.getSelectedRow();
            if (selRow != -1) {
                // Currency and language are re-read so the items use the controls' current
                // selections.
                this.setSimbol(((Moneda) currencyCombo.getItemAt(this.currencyCombo.getSelectedIndex())).getSimbol());
                this.setCodLimba(((Limba) languageCombo.getItemAt(this.languageCombo.getSelectedIndex())).getCodLimba());
                int tranzactieId = -1;
                // The hidden id sits right after the named columns, at index 9 with the VAT column
                // and 8 without; the flag checked here must match the one used when the rows were
                // built.
                if (Common.getPlatitorTva() == 'y') {
                    tranzactieId = (Integer) table.getModel().getValueAt(selRow, 9);
                } else {
                    tranzactieId = (Integer) table.getModel().getValueAt(selRow, 8);
                }
                
                //caut detaliile produselor din tranzactie
                String query = "SELECT td.tranzactie_detaliu_id, td.articol_id AS articolId, td.articol_denumire AS denumireProdus, td.articol_um AS um, td.tva_id AS tva_id, ctva.procent AS procentTVA, " +
                        "td.pret AS pret, td.cantitate "
                        + "FROM tranzactii_detalii AS td "
                        + "INNER JOIN articole AS a ON(a.articol_id = td.articol_id) "
                        + "INNER JOIN cote_tva AS ctva ON(ctva.tva_id = td.tva_id) "
                        + "WHERE td.tranzactie_id = ?";
                // The inner joins drop any line whose article row or VAT rate row is missing.
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[]{tranzactieId});
                while (rs.next()) {
                    // This detail id is what adjustment rows reference through td_id, and it is
                    // also passed into the Articol.
                    int stornoId = rs.getInt("tranzactie_detaliu_id");
                    BigDecimal pret = BigDecimal.valueOf(rs.getDouble("pret"));
                    BigDecimal cantitate = BigDecimal.valueOf(rs.getDouble("cantitate"));
                    BigDecimal valoare = cantitate.multiply(pret);
                    // Value is rounded before VAT is computed from it: 3 x 1.335 = 4.005 becomes
                    // 4.01 at precision 2, and 19% of that is 0.7619, rounded to 0.76.
                    valoare = valoare.setScale(this.precision, RoundingMode.HALF_UP);
                    int procentTVA = rs.getInt("procentTVA");
                    // The rate is read as an int; the division uses a 20-digit HALF_UP context and
                    // the result is then rounded to precision.
                    BigDecimal valoareTva = valoare.multiply(BigDecimal.valueOf(procentTVA)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    valoareTva = valoareTva.setScale(this.precision, RoundingMode.HALF_UP);
                    
                    //caut eventuale modificari(de pret sau cantitate) la factura care se fac prin TD
                    String queryStorno = "SELECT td.pret AS pret, td.cantitate "
                                         + "FROM tranzactii_detalii AS td "
                                         + "WHERE td.td_id = ? ";
                    // Only the first row with td_id equal to this line's id is applied, even if
                    // more exist.
                    ResultSet rsStorno = DBAccess.queryRowsWithParams(queryStorno, new Object[] {stornoId});
                    if(rsStorno.next())
                    {
                        // The adjustment's value is added unrounded, while its VAT is rounded to
                        // precision before being added.
                        BigDecimal cantitateStorno = BigDecimal.valueOf(rsStorno.getDouble("cantitate"));
                        BigDecimal pretStorno = BigDecimal.valueOf(rsStorno.getDouble("pret"));
                        BigDecimal valoareStorno = cantitateStorno.multiply(pretStorno);
                        BigDecimal valoareTvaStorno = valoareStorno.multiply(BigDecimal.valueOf(procentTVA)).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                        valoareTvaStorno = valoareTvaStorno.setScale(this.precision, RoundingMode.HALF_UP);
                        
                        // Example: an original quantity of 10 with an adjustment of -4 leaves 6,
                        // which becomes -6 after negation.
                        cantitate = cantitate.add(cantitateStorno);
                        valoare = valoare.add(valoareStorno);
                        valoareTva = valoareTva.add(valoareTvaStorno);
                    }
                    rsStorno.close();
                    
                    // Quantity is rounded only after the adjustment is added, so the zero test
                    // sees the combined figure; an adjustment of -10 against 10 gives 0 and the
                    // line is skipped.
                    cantitate = cantitate.setScale(this.precision, RoundingMode.HALF_UP);
                    //acum le fac "negativ" pentru ca fac storno
                    cantitate = cantitate.negate();
                    valoare = valoare.negate();
                    valoareTva = valoareTva.negate();
                    
                    //nu mai includ in lista produsele care au cantitatea 0
                    if(cantitate.compareTo(BigDecimal.ZERO) == 0)
                        continue;
                    
                    // This default instance is always replaced by one of the two constructor calls
                    // below.
                    Articol articol = new Articol();

                    // The VAT-payer branch passes the line's VAT id and computed VAT, the other
                    // passes 0 and zero VAT; both keep the negated quantity and value and pass the
                    // unit price in two positions.
                    if (vatPayer == true) {
                        articol = new Articol(rs.getString("denumireProdus"), rs.getString("um"), "", "", languageCode, this.currencySymbol, 'n', rs.getInt("tva_id"),
                                stornoId, pret, cantitate, valoare, valoareTva, 'n', "articol", -1, pret);
                    } else {
                        articol = new Articol(rs.getString("denumireProdus"), rs.getString("um"), "", "", languageCode, this.currencySymbol, 'n', 0,
                                stornoId, pret, cantitate, valoare, BigDecimal.valueOf(0), 'n', "articol", -1, pret);
                    }
                    // The article id comes from the detail row and is set after construction,
                    // since neither constructor call carries it.
                    articol.setArticol_id(rs.getInt("articolId"));
                    articles.add(articol);
                }
                rs.close();
            }
            // Also reached when no row is selected, so this button closes the dialog unless a
            // query throws.
            dispose();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }//GEN-LAST:event_selectNir

    private void closeDialog(ActionEvent evt)//GEN-FIRST:event_closeDialog
    {//GEN-HEADEREND:event_closeDialog
        // Leaves articles untouched, so a caller sees whatever it held, an empty list unless
        // setArticole replaced it.
        dispose();
    }//GEN-LAST:event_closeDialog

    private void onSearch(ActionEvent evt)//GEN-FIRST:event_onSearch
    {//GEN-HEADEREND:event_onSearch
        // Any cell edit in progress is stopped first so the table is not left editing a row that
        // is about to be replaced.
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }
        this.setSimbol(((Moneda) currencyCombo.getItemAt(this.currencyCombo.getSelectedIndex())).getSimbol());
        this.setCodLimba(((Limba) languageCombo.getItemAt(this.languageCombo.getSelectedIndex())).getCodLimba());
        // The model is taken from the table and re-synced, then its listeners are told that all
        // rows changed.
        tableModel = (NIRTableModel) table.getModel();
        tableModel.syncData();
        tableModel.fireTableDataChanged();
        // Toggles between the table and the no-results message based on the new row count.
        setResultsVisible(table.getRowCount() > 0);
        // The table itself is posted to the event queue as a Runnable, so its run method executes
        // after this handler returns.
        SwingUtilities.invokeLater(table);
    }//GEN-LAST:event_onSearch

    /**
     * After any call exactly one of the two panels is visible.
     */
    public void setResultsVisible(boolean areResults) {
        if (areResults) {
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
        } else {
            resultsPanel.setVisible(false);
            noResultsPanel.setVisible(true);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
            }
        });
    }
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JPanel buttonPanel;
    /**
     * Holds only the single entry added in initData.
     */
    private javax.swing.JComboBox currencyCombo;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JLabel endDateLabel;
    private javax.swing.JPanel endDatePanel;
    private javax.swing.JButton exitButton;
    /**
     * Filled from Common.getLimbi in initData; its selection supplies the language code for each
     * Articol.
     */
    private javax.swing.JComboBox languageCombo;
    private javax.swing.JLabel languageLabel;
    private norsatro.swingutils.JPanelNoResults noResultsPanel;
    private javax.swing.JTextField numberField;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JPanel resultsPanel;
    /**
     * Element 0 is the all-series entry with id -1; the real series follow in their original
     * order.
     */
    private javax.swing.JComboBox serieCombo;
    private javax.swing.JLabel serieLabel;
    private javax.swing.JButton searchButton;
    private javax.swing.JPanel searchPanel;
    private javax.swing.JButton selectButton;
    private javax.swing.JLabel startDateLabel;
    private javax.swing.JPanel startDatePanel;
    private javax.swing.JPanel tablePanel;
    // End of variables declaration//GEN-END:variables

    public ArrayList<Articol> getArticole() {
        // Returns the list object itself, so changes made by the caller are seen by this dialog.
        return articles;
    }

    public void setArticole(ArrayList<Articol> articole) {
        // Replaces the list that selectNir appends to; a later selection adds to the list passed
        // here.
        this.articles = articole;
    }
}
