/*
 * Shows a modal dialog over the articole table that works either in product mode or in service
 * mode, with an add tab, a search tab and a paged results table built by the inherited setupTable.
 * The constructor reads the product-code and barcode config flags and sets extraWhereClause before
 * initComponents runs. It then decides which header columns stay hidden and moves or hides form
 * fields depending on VAT-payer status and mode. addProduct either revives an existing row with
 * the same name, code and service flag or goes through insertRow. Double-click edits and row view
 * deletes, both through JDialogEditDeleteProdus, with rowToArticol and articolToRow converting
 * between table rows and Articol. setSearchFilter turns the search-tab inputs into a where clause
 * and reloads the shared nomencTableModel.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.StocArticol;
import norsatro.excel.Export;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.balloons.SBBalloonTip;

public class JDialogNomenclatorProduse extends JDialogNomenclator {

    /**
     * Set from the config keys cod_produs and cod_bare in the constructor and forced to false in
     * service mode. When both are false, header column 2 is always hidden, the code field is not
     * shown and onRowView looks up stock without a code.
     */
    boolean useProductCode = false;
    boolean useBarcode = false;
    /**
     * True when the dialog was built with produseNotServicii false. It picks the is_serviciu
     * filter, the labels and icons, the value written to is_serviciu, and whether incoming rows
     * are remapped from import columns.
     */
    public boolean serviceMode = false;

    /**
     * Nine database columns in table order, without the row-number column. Header index =
     * columnNames index + 1, so "pret" (index 2 here) is header column 3. The last two entries are
     * the aliases computed in the setupTable select, not real articole columns.
     */
    private String[] columnNames;
    /**
     * Static, so building a second dialog overwrites the headers that an earlier instance was
     * built with. It has eleven entries: row number, the nine data columns, then an empty trailing
     * header. columnWidths matches it one to one.
     */
    private static String[] columnHeaders;
    private int[] columnWidths;

    /**
     * Key column and table name handed to setupTable together with the query below.
     */
    private static String idColumnName = "articol_id";

    private static String tableName = "articole";

    /**
     * Kept so that onVatFocusLost can hide the tip that onVatItemChanged shows. It stays null
     * until reverse-charge rates are first switched on from the combo.
     */
    private SBBalloonTip balloonTip = null;

    /**
     * produseNotServicii true opens product mode and false opens service mode. Everything that
     * reads serviceMode, useProductCode, useBarcode or extraWhereClause depends on these first
     * lines running before initComponents.
     */
    public JDialogNomenclatorProduse(java.awt.Frame parent, boolean produseNotServicii) {
        super(parent, true);
        Common.initSession();
        // Only the exact string "true" turns either flag on. Any other value, or a differently
        // cased one, leaves codes off.
        useProductCode = new Config().getValue("cod_produs").equals("true");
        useBarcode = new Config().getValue("cod_bare").equals("true");
        serviceMode = !produseNotServicii;
        // Services never use product codes or barcodes, whatever the config says. extraWhereClause
        // limits both the table and the search suggester to services (is_serviciu > 0) or products
        // (is_serviciu = 0).
        if (serviceMode) {
            useProductCode = false;
            useBarcode = false;
            extraWhereClause = " and articole.is_serviciu>0 ";
        } else {
            extraWhereClause = " and articole.is_serviciu=0 ";
        }
        columnNames = new String[]{"denumire", "cod", "pret", "cu_tva", "um", "moneda", "tva_id", "tdr.pret_vanzare_magazin", "tdr.pret_vanzare_depozit"};
        // Used only to choose the texts of header columns 8 and 9. Both branches of each choice
        // currently give the same text.
        boolean onlyMagazin = !Versiuni.isBlocked(Facilitate.GESTIUNE_DEPOZIT);
        String denCod = "Cod";
        // "Cod produs" takes priority when both flags are set. The barcode label is used only when
        // product codes are off.
        if(useProductCode) {
            denCod = "Cod produs";
        } else if(useBarcode) {
            denCod = "Cod de bare";
        }
        columnHeaders = new String[]{"Nr. crt.", "Denumire " + (!serviceMode ? "produs" : "serviciu"), denCod,
            "Pret", "Pretul contine TVA", "UM", "Moneda", "Cota TVA", onlyMagazin ? "Pret magazin" : "Pret magazin", onlyMagazin ? "Pret achizitie" : "Pret depozit", ""};
        columnWidths = new int[]{15, 140, 40, 60, 80, 60, 60, 80, 40, 40, 30};
        // Indices here are header positions. 4 is "Pretul contine TVA" and 7 is "Cota TVA", so
        // non-VAT payers never see VAT columns.
        if (!Common.isPlatitorTva()) {
            alwaysHiddenColumns.add(4);
            alwaysHiddenColumns.add(7);
        }
    	// Header column 2 is the code column. It is kept visible whenever either kind of code is
    	// enabled.
    	if(!useProductCode && !useBarcode)
    		alwaysHiddenColumns.add(2);
        // Header columns 8 and 9 are the two computed price aliases. The select yields an empty
        // string for them when no price applies, so they are hidden when every row is empty.
        hideIfEmptyColumns.add(8);
        hideIfEmptyColumns.add(9);
        // Must follow the extraWhereClause assignment, because initComponents builds the search
        // suggester with it. Must come before the layout moves and visibility changes below, which
        // use the widgets it creates.
        initComponents();
        Common.enableTabNavigation(nameArea);
        // With no VAT rows and no code row, the UM label and field move from fieldsPanel row 2
        // into detailsPanel row 1, the cell the hidden code row would use.
        // GridBagLayout.getConstraints returns a copy, so each copy is taken before the component
        // is removed and then reused for the new panel.
        if (!Common.isPlatitorTva() && !useProductCode && !useBarcode) {
            GridBagConstraints gc = ((GridBagLayout) fieldsPanel.getLayout()).getConstraints(umLabel);
            gc.gridx = 0;
            gc.gridy = 1;
            fieldsPanel.remove(umLabel);
            detailsPanel.add(umLabel, gc);
            gc = ((GridBagLayout) fieldsPanel.getLayout()).getConstraints(umField);
            gc.gridx = 1;
            gc.gridy = 1;
            fieldsPanel.remove(umField);
            detailsPanel.add(umField, gc);
        }
        // Product mode hides the price and VAT-included header columns (3 and 4) and their form
        // fields. Because priceField is then invisible, addProduct skips parsing it and saves
        // products with a price of zero.
        if (!serviceMode) {
            alwaysHiddenColumns.add(3);
            alwaysHiddenColumns.add(4);
            vatIncludedLabel.setVisible(false);
            vatRadioPanel.setVisible(false);
            priceLabel.setVisible(false);
            priceField.setVisible(false);
        }
        if (Versiuni.isAllowed(Facilitate.IMPORT_EXCEL)) {
            importButton.setVisible(false);
        }
        if (Versiuni.isAllowed(Facilitate.EXPORT_EXCEL)) {
            exportButton.setVisible(false);
        }
        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            currencyLabel.setVisible(false);
            currencyComboBox.setVisible(false);
        }
        tablePanel = resultsPanel;
        // Each article is joined to its transaction details and grouped per article. Rows whose
        // transaction type is 'M' are excluded. The derived columns hold an empty string instead
        // of 0 when there is no markup price or exit price. extraWhereClause and the search clause are
        // appended after "1=1".
        setupTable(columnHeaders, columnNames, columnWidths, tableName, idColumnName, resultsBorderPanel, noResultsPanel, "select *, ifnull(t.tip_operatie, '') AS tipOp, case when max(tdr.pret_cu_adaos)>0  then '' else case when (tdr.pret_iesire)=0 then '' else max(tdr.pret_iesire) end end 'tdr.pret_vanzare_depozit', case when max(tdr.pret_cu_adaos)=0 then '' else (tdr.pret_cu_adaos) end 'tdr.pret_vanzare_magazin' from articole "
                + " left join TRANZACTII_DETALII td on articole.articol_id=td.articol_id left join TRANZACTII_DETALII_REALE  tdr on td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id "
                + " left join tranzactii as t ON(t.tranzactie_id = td.tranzactie_id) "
                + " where articole.deleted!='y' AND tipOp <> 'M' "
                + extraWhereClause + " and 1=1 " + " group by articole.articol_id order by articole.articol_id desc, tdr.rowid desc");
        // Holds the VAT-change button (only for products when the VAT payer flag is 'y') and the
        // export button. It is placed at gridx 2, right-aligned, in the paging panel row.
        JPanel excelPanel = new JPanel();
        excelPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
        if (!serviceMode && Common.getPlatitorTva() == 'y') {
            excelPanel.add(changeVatButton);
        }
        excelPanel.add(exportButton);
        pagingPanel.addComponent(excelPanel, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        setLocationRelativeTo(parent);
        // Giving the read-only HTML pane the dialog background makes status messages read like a
        // label.
        messagePane.setBackground(getContentPane().getBackground());
        // VAT payers get the rate list from coteTva with "Nu" preselected for VAT included. For
        // everyone else the whole VAT group is hidden, some of it for the second time in product
        // mode.
        if (Common.getPlatitorTva() == 'y') {
            vatComboBox.setModel(new DefaultComboBoxModel(coteTva));
            noRadio.setSelected(true);
        } else {
            vatComboBox.setVisible(false);
            vatLabel.setVisible(false);
            vatIncludedLabel.setVisible(false);
            vatRadioPanel.setVisible(false);
        }
        // With both code kinds off, the code field stays empty. addProduct then takes the
        // name-only duplicate check and stores an empty code.
        if (!useProductCode && !useBarcode) {
            codeField.setVisible(false);
        	codeLabel.setVisible(false);
        }
        // Overrides the "Cod produs" text set in initComponents. The product-code case keeps that
        // default.
        if (useBarcode)
        	codeLabel.setText("Cod de bare");
        currencyComboBox.setModel(new DefaultComboBoxModel(monede));
        addFormPanel.setBorder(BorderFactory.createTitledBorder("Adaugare " + (!serviceMode ? "produs" : "serviciu")));
        addButtonsPanel.revalidate();
        setTitle("Nomenclator " + (!serviceMode ? "produse" : "servicii"));
        ((GridBagLayout) searchFieldPanel.getLayout()).getConstraints(searchField);
        // The field created in initComponents is swapped for a narrower one. It is added with
        // default constraints, which places it in the next cell after the Denumire label.
        searchFieldPanel.remove(searchField);
        // Suggestions come from articole.denumire keyed by articol_id and limited by
        // extraWhereClause, so only items of the dialog's own mode are offered.
        searchField = new SBACPanel(new SBAutoSuggesterJTextField("articole", "denumire", "articol_id", false, extraWhereClause));
        searchField.setPreferredSize(new Dimension(175, 20));
        searchFieldPanel.add(searchField);
        searchFormPanel.setBorder(BorderFactory.createTitledBorder("Cautare " + (!serviceMode ? "produs" : "serviciu")));
        // Index 0 is the "Adaugare" tab and index 1 is "Cautare", following the order of the
        // addTab calls in initComponents.
        tabbedPane.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        tabbedPane.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));
        tabbedPane.setBorder(null);
        vatComboBox.setRenderer(new CoteListCellRenderer());
    }

    /**
     * Draws VAT-rate entries in the combo with the default look, except that a rate whose procent
     * is 19 gets a gray foreground.
     */
    public class CoteListCellRenderer extends DefaultListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            // Null entries and anything that is not a CotaTva keep the default rendering
            // unchanged.
            if (value == null || !(value instanceof CotaTva)) {
                return c;
            }
            // Otherwise set color to gray only for 19%
            if (((CotaTva) value).getProcent() == 19) {
                Color fc = c.getForeground();
                try {
                    fc = Color.GRAY;
                } catch (Exception e) {
                    e.printStackTrace();
                    fc = Color.GRAY;
                }
                c.setForeground(fc);
            }
            return c;
        }
    }

    /**
     * In product mode a row whose length is not getColumns().length + 1 is rebuilt before the base
     * update. Each column takes the value found under the same name in getImportColumns(); for
     * example "um", at import position 2, takes row[2]. Columns not found get defaults: "pret"
     * becomes BigDecimal.ZERO, "cu_tva" becomes "n", "cod" becomes an empty string, and any other
     * column becomes null.
     */
    @Override
    public void updateRow(Object[] row, int index) {
        // imported rows only hold the import columns; map them onto the full column set
        if (!serviceMode && row.length != getColumns().length + 1) {
            Object[] newRow = new Object[getColumns().length + 1];
            for (int i = 0; i < getColumns().length; i++) {
                boolean found = false;
                for (int j = 0; j < getImportColumns().length; j++) {
                    if (getColumns()[i].equals(getImportColumns()[j])) {
                        found = true;
                        newRow[i] = row[j];
                        break;
                    }
                }
                if (!found) {
                    if (getColumns()[i].equals("pret")) {
                        newRow[i] = BigDecimal.ZERO;
                    } else if (getColumns()[i].equals("cu_tva")) {
                        newRow[i] = "n";
                    } else if (getColumns()[i].equals("cod")) {
                        newRow[i] = "";
                    } else {
                        newRow[i] = null;
                    }
                }
            }
            // The slot after the data columns is copied from the last element of the incoming row,
            // whatever its length.
            newRow[getColumns().length] = row[row.length - 1];
            row = newRow;
        }
        super.updateRow(row, index);
    }

    /**
     * Does the same import remap as updateRow, then calls the base insert. After that it marks the
     * new article as product or service and queues a reload.
     */
    @Override
    public boolean insertRow(Object[] row) {
        // imported rows only hold the import columns; map them onto the full column set
        if (!serviceMode && row.length != getColumns().length + 1) {
            Object[] newRow = new Object[getColumns().length + 1];
            for (int i = 0; i < getColumns().length; i++) {
                boolean found = false;
                for (int j = 0; j < getImportColumns().length; j++) {
                    if (getColumns()[i].equals(getImportColumns()[j])) {
                        found = true;
                        newRow[i] = row[j];
                        break;
                    }
                }
                if (!found) {
                    if (getColumns()[i].equals("pret")) {
                        newRow[i] = BigDecimal.ZERO;
                    } else if (getColumns()[i].equals("cu_tva")) {
                        newRow[i] = "n";
                    } else if (getColumns()[i].equals("cod")) {
                        newRow[i] = "";
                    } else {
                        newRow[i] = null;
                    }
                }
            }
            newRow[getColumns().length] = row[row.length - 1];
            row = newRow;
        }
        boolean r = super.insertRow(row);
        // Takes the new article's id from the slot at getDBColumnCount(). This requires an Integer
        // there after the base insert, because unboxing a null throws.
        int idartnou = (Integer) row[nomencTableModel.getDBColumnCount()];
        try {
            // Writing 1 for services and 0 for products makes the new row satisfy
            // extraWhereClause, so it shows up after the reload.
            DBAccess.fetchUidWithParams("update articole set is_serviciu=? where articol_id=?", new Object[]{serviceMode ? 1 : 0, idartnou});
            // loadData and resetToFirstPage are queued with invokeLater, so they run after the
            // current event has finished rather than inside the insert.
            Runnable doCloseEditor = new Runnable() {

                public void run() {
                    nomencTableModel.loadData();
                    pagingPanel.resetToFirstPage();
                }
            };
            SwingUtilities.invokeLater(doCloseEditor);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return r;
    }

    /**
     * Only alwaysHiddenColumns is checked here. Columns in hideIfEmptyColumns count as not hidden
     * by this method.
     */
    public boolean isHiddenColumn(int col) {
        return alwaysHiddenColumns.contains(col);
    }

    /**
     * Creates every widget and lays out the content pane in four rows: the tabbed pane, then the
     * message pane at gridy 1, the results border panel at gridy 2 and the no-results panel at
     * gridy 3. In the add form, fieldsPanel holds Denumire, Pret and UM in rows 0–2. detailsPanel
     * holds code in row 1, VAT rate in row 3, currency in row 4 and VAT-included in row 5.
     * serviceMode and extraWhereClause are already set when this runs.
     */
    private void initComponents() {
        priceRangePanel = new JPanel();
        priceRangeLabel = new JLabel();
        andLabel = new JLabel();
        maxPriceField = new JTextField();
        minPriceField = new JTextField();
        vatButtonGroup = new ButtonGroup();
        exportButton = new JButton();
        changeVatButton = new JButton();
        tabbedPane = new JTabbedPane();
        addTabPanel = new JPanel();
        addFormPanel = new JPanel();
        fieldsPanel = new JPanel();
        nameScrollPane = new JScrollPane();
        nameArea = new JTextArea();
        nameLabel = new JLabel();
        priceLabel = new JLabel();
        priceField = new JTextField();
        umLabel = new JLabel();
        umField = new SBAutoSuggesterJTextField("articole", "um", true);
        detailsPanel = new JPanel();
        vatLabel = new JLabel();
        currencyLabel = new JLabel();
        vatIncludedLabel = new JLabel();
        vatRadioPanel = new JPanel();
        yesRadio = new JRadioButton();
        noRadio = new JRadioButton();
        currencyComboBox = new JComboBox();
        vatComboBox = new JComboBox();
        codeLabel = new JLabel();
        codeField = new JTextField();
        spacerPanel = new JPanel();
        addButtonsPanel = new JPanel();
        addButton = new JButton();
        resetButton = new JButton();
        importButton = new JButton();
        exitButton = new JButton();
        searchTabPanel = new JPanel();
        searchSpacerPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        filterButton = new JButton();
        resetFilterButton = new JButton();
        searchExitButton = new JButton();
        searchFormPanel = new JPanel();
        searchFieldPanel = new JPanel();
        searchNameLabel = new JLabel();
        // Built with the extraWhereClause the constructor has already set. The constructor later
        // replaces this field with a narrower one that uses the same arguments.
        searchField = new SBACPanel(new SBAutoSuggesterJTextField("articole", "denumire", "articol_id", false, extraWhereClause));
        messagePane = new JEditorPane();
        resultsBorderPanel = new JPanel();
        reverseChargePanel = new JPanel();
        reverseChargeLabel = new JLabel();
        reverseChargeButton = new JButton();
        resultsPanel = new JPanel();
        noResultsPanel = new JPanelNoResults();
        priceRangePanel.setLayout(new GridBagLayout());
        priceRangeLabel.setText("Pretul intre");
        priceRangeLabel.setPreferredSize(new java.awt.Dimension(80, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        priceRangePanel.add(priceRangeLabel, gridBagConstraints);
        andLabel.setText(" si ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        priceRangePanel.add(andLabel, gridBagConstraints);
        maxPriceField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        priceRangePanel.add(maxPriceField, gridBagConstraints);
        minPriceField.setPreferredSize(new java.awt.Dimension(80, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        priceRangePanel.add(minPriceField, gridBagConstraints);
        exportButton.setText("Export");
        exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        exportButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportToExcel(evt);
            }
        });
        changeVatButton.setText("Modifica cota TVA");
        changeVatButton.setIcon(new ImageIcon("./images/buttons/ico_percentage.png"));
        changeVatButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                changeVat(evt);
            }
        });
        // Closing from the window frame disposes the dialog. The two exit buttons do the same
        // through dispose().
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nomenclator produse");
        addWindowListener(new java.awt.event.WindowAdapter() {

            public void windowOpened(java.awt.event.WindowEvent evt) {
                onWindowOpened(evt);
            }
        });
        getContentPane().setLayout(new GridBagLayout());
        // componentShown fires whenever the add tab becomes visible. onAddTabShown then clears
        // sorting and renames the results border.
        addTabPanel.addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentShown(java.awt.event.ComponentEvent evt) {
                onAddTabShown(evt);
            }
        });
        addTabPanel.setLayout(new GridBagLayout());
        addFormPanel.setBorder(BorderFactory.createTitledBorder("Adaugare produs/serviciu"));
        addFormPanel.setLayout(new java.awt.GridLayout(1, 0));
        fieldsPanel.setLayout(new GridBagLayout());
        nameScrollPane.setMinimumSize(new java.awt.Dimension(150, 50));
        nameScrollPane.setPreferredSize(new java.awt.Dimension(200, 50));
        nameScrollPane.setViewportView(nameArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(nameScrollPane, gridBagConstraints);
        nameLabel.setText("Denumire");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(nameLabel, gridBagConstraints);
        priceLabel.setText("Pret");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(priceLabel, gridBagConstraints);
        priceField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(priceField, gridBagConstraints);
        umLabel.setText("UM");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(umLabel, gridBagConstraints);
        umField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        fieldsPanel.add(umField, gridBagConstraints);
        addFormPanel.add(fieldsPanel);
        detailsPanel.setLayout(new GridBagLayout());
        vatLabel.setText("Cota TVA");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(vatLabel, gridBagConstraints);
        currencyLabel.setText("Moneda");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(currencyLabel, gridBagConstraints);
        vatIncludedLabel.setText("Pretul include TVA");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(vatIncludedLabel, gridBagConstraints);
        vatRadioPanel.setPreferredSize(new java.awt.Dimension(150, 20));
        vatRadioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 1));
        // Both radios share vatButtonGroup, so at most one is selected. addProduct stores "Da"/"y"
        // only when yesRadio is selected and "Nu"/"n" otherwise.
        vatButtonGroup.add(yesRadio);
        yesRadio.setText(" Da   ");
        yesRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        yesRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        vatRadioPanel.add(yesRadio);
        vatButtonGroup.add(noRadio);
        noRadio.setText("Nu");
        noRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        noRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        vatRadioPanel.add(noRadio);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(vatRadioPanel, gridBagConstraints);
        currencyComboBox.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(currencyComboBox, gridBagConstraints);
        vatComboBox.setPreferredSize(new java.awt.Dimension(200, 20));
        // The handler runs for every item event the combo sends, including both deselect and
        // select. Once the use_taxare_inversa config value is "true", later calls find it set and
        // do nothing.
        vatComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onVatItemChanged(evt);
            }
        });
        // Losing focus hides any balloon tip that a reverse-charge selection put up.
        vatComboBox.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                onVatFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(vatComboBox, gridBagConstraints);
        codeLabel.setText("Cod produs");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(codeLabel, gridBagConstraints);
        codeField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(codeField, gridBagConstraints);
        addFormPanel.add(detailsPanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.05;
        addTabPanel.add(addFormPanel, gridBagConstraints);
        spacerPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        addTabPanel.add(spacerPanel, gridBagConstraints);
        addButtonsPanel.setPreferredSize(new java.awt.Dimension(40, 35));
        // serviceMode is final for the dialog by this point, so the icon and the second text
        // assignment both match the mode. The second setText replaces the first.
        addButton.setIcon(!serviceMode ? new ImageIcon("./images/buttons/cart.png") : new ImageIcon("./images/buttons/client.png"));
        addButton.setText("Adaugare produs");
        addButton.setText("Adaugare " + (!serviceMode ? "produs" : "serviciu"));
        addButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addProduct(evt);
            }
        });
        addButtonsPanel.add(addButton);
        resetButton.setText("Resetare");
        resetButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetForm(evt);
            }
        });
        addButtonsPanel.add(resetButton);
        importButton.setText("Import");
        importButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        importButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onImport(evt);
            }
        });
        addButtonsPanel.add(importButton);
        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });
        addButtonsPanel.add(exitButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        addTabPanel.add(addButtonsPanel, gridBagConstraints);
        tabbedPane.addTab("Adaugare", addTabPanel);
        // Selecting the search tab sorts the results by header column 1 and retitles the border
        // through onSearchTabShown.
        searchTabPanel.addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentShown(java.awt.event.ComponentEvent evt) {
                onSearchTabShown(evt);
            }
        });
        searchTabPanel.setLayout(new GridBagLayout());
        searchSpacerPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchTabPanel.add(searchSpacerPanel, gridBagConstraints);
        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyFilter(evt);
            }
        });
        searchButtonsPanel.add(filterButton);
        resetFilterButton.setText("Reseteaza filtru");
        resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetFilter(evt);
            }
        });
        searchButtonsPanel.add(resetFilterButton);
        searchExitButton.setText("Iesire");
        searchExitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        searchExitButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeSearchDialog(evt);
            }
        });
        searchButtonsPanel.add(searchExitButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchTabPanel.add(searchButtonsPanel, gridBagConstraints);
        searchFormPanel.setBorder(BorderFactory.createTitledBorder("Cautare produs/serviciu"));
        searchFormPanel.setLayout(new GridBagLayout());
        searchFieldPanel.setLayout(new GridBagLayout());
        searchNameLabel.setText("Denumire");
        searchNameLabel.setPreferredSize(new java.awt.Dimension(80, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchFieldPanel.add(searchNameLabel, gridBagConstraints);
        searchField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        searchFieldPanel.add(searchField, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchFormPanel.add(searchFieldPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        searchTabPanel.add(searchFormPanel, gridBagConstraints);
        tabbedPane.addTab("Cautare", searchTabPanel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        getContentPane().add(tabbedPane, gridBagConstraints);
        messagePane.setContentType("text/html");
        messagePane.setEditable(false);
        messagePane.setMinimumSize(new java.awt.Dimension(15, 20));
        messagePane.setPreferredSize(new java.awt.Dimension(500, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 10);
        getContentPane().add(messagePane, gridBagConstraints);
        resultsBorderPanel.setBorder(BorderFactory.createTitledBorder("Rezultate"));
        resultsBorderPanel.setLayout(new GridBagLayout());
        reverseChargePanel.setLayout(new GridBagLayout());
        // Shown only when use_taxare_inversa is exactly "true" and
        // CotaTva.is_0_TaxareInversaDeleted() returns false. updateReverseCharge hides the button
        // after a successful update.
        reverseChargePanel.setVisible(new Config().getValue("use_taxare_inversa").equals("true") && !CotaTva.is_0_TaxareInversaDeleted());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        reverseChargePanel.add(reverseChargeLabel, gridBagConstraints);
        reverseChargeButton.setText("Actualizeaza cote Taxare Inversa");
        reverseChargeButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                updateReverseCharge(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        reverseChargePanel.add(reverseChargeButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        resultsBorderPanel.add(reverseChargePanel, gridBagConstraints);
        // resultsPanel stacks its children vertically and becomes tablePanel in the constructor.
        // It sits in row 0 of resultsBorderPanel, above the reverse-charge row.
        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsBorderPanel.add(resultsPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 3, 10);
        getContentPane().add(resultsBorderPanel, gridBagConstraints);
        // The no-results panel has its own content-pane row under the results.
        noResultsPanel.setLabel("Nu exista niciun produs care sa corespunda criteriilor cautarii!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(noResultsPanel, gridBagConstraints);
        pack();
    }

    private void onImport(ActionEvent evt) {
        importFromExcel();
    }

    /**
     * The suggested file name is articole.xls in product mode and servicii.xls in service mode.
     * For an existing file, any answer from askYesNo other than 0 cancels without writing.
     */
    private void exportToExcel(ActionEvent evt) {
        File file = new File((!serviceMode ? "articole" : "servicii") + ".xls");
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(file);
        int r = fc.showSaveDialog(JDialogNomenclatorProduse.this);
        if (r == JFileChooser.APPROVE_OPTION) {
            file = fc.getSelectedFile();
            if (file.exists()) {
                int a = Messages.askYesNo(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier");
                if (a != 0) {
                    return;
                }
            }
            try {
                // The exporting flag is switched on for the Export call and reset in finally, even
                // if Export throws. syncData runs again afterwards so the model returns to its
                // normal state before the success message.
                nomencTableModel.setExporting(true);
                nomencTableModel.syncData();
                Export export = new Export(nomencTableModel, file, new Font("Arial", Font.PLAIN, 10), 1, nomencTableModel.getColumnCount());
            } finally {
                nomencTableModel.setExporting(false);
            }
            nomencTableModel.syncData();
            Messages.showSuccess(JDialogNomenclatorProduse.this, "Exportul a fost realizat cu succes!", "Export");
        }
    }

    /**
     * Price limits are used only when both fields are non-empty and both parse as Integer. For min
     * "10" and max "20.5", plow becomes 10, phigh stays null and the error text is shown.
     * setSearchFilter then skips the price clause and filters by name alone.
     */
    private void applyFilter(ActionEvent evt) {
        Integer plow = null;
        Integer phigh = null;
        messagePane.setText("");
        if (!minPriceField.getText().trim().equals("") && !maxPriceField.getText().trim().equals("")) {
            try {
                plow = new Integer(minPriceField.getText().trim());
                phigh = new Integer(maxPriceField.getText().trim());
            } catch (NumberFormatException nfe) {
                messagePane.setText(msgInvalidPriceLimits);
            }
        }
        setSearchFilter(searchField.getText(), plow, phigh);
    }

    private void closeDialog(ActionEvent evt) {
        dispose();
    }

    /**
     * Validates the form, rejects duplicates, and then either revives and updates the newest
     * matching articole row or inserts a new one. Every early return leaves the form as typed,
     * apart from one case that clears the code.
     */
    private void addProduct(ActionEvent evt) {
        // An empty or whitespace-only name stops here with an error.
        if (nameArea.getText().trim().equals("")) {
            Messages.showError(this, "Va rugam sa introduceti denumirea " + (!serviceMode ? "produsului" : "serviciului") + "!", "Eroare date produs/serviciu");
            return;
        }
        BigDecimal pret = BigDecimal.ZERO;
        // The price is read only when the field is visible, which is service mode. Otherwise pret
        // stays zero.
        if (!priceField.getText().trim().equals("") && priceField.isVisible()) {
            try {
                pret = new BigDecimal(priceField.getText());
                // Rounded to four decimals with half-up, so "12.34565" is stored as 12.3457. Text
                // that BigDecimal cannot parse ends the add with an error.
                pret = pret.setScale(4, RoundingMode.HALF_UP);
            } catch (NumberFormatException nfe) {
                Messages.showError(this, "Va rugam sa introduceti un pret valid!", "Eroare date produs/serviciu");
                return;
            }
        }
        // When codes are in use, an empty code needs confirmation: 0 from askYesNo continues with
        // an empty code, and any other answer clears the field and returns. Name and code are then
        // checked together against existing articles.
        if(codeField.isVisible()) {
        	String codProd = codeField.getText().trim();
        	if(codProd.isEmpty()) {
        		int opt = Messages.askYesNo(this, "Ati ales sa folositi coduri pentru produse, iar pentru produsul ales nu ati completat codul.\nDaca veti continua, nu se va pune cod pentru acest produs.\nDoriti sa continuati?", "Atentie");
        		if(opt != 0) {
        			codeField.setText("");
        			return;
        		}
        	}
        	if(Common.hasArticolByDenumireCod(nameArea.getText().trim(), codProd)) {
        		Messages.showError(this, "Exista deja un produs cu acest cod. " + "Va rugam introduceti un alt cod produs."
        					, "Atentie");
        		codeField.requestFocus();
        		return;
        	}
        } else if(Common.hasArticolByDenumireCod(nameArea.getText().trim(), "")) {
        		Messages.showError(this, "Exista deja un produs cu acesta denumire. " + "Va rugam introduceti un alt produs."
        				, "Atentie");
    		codeField.requestFocus();
    		return;
        }
        // Stores the currency symbol, or an empty string when the selection is not a Moneda, for
        // example when nothing is selected.
        String moneda = currencyComboBox.getSelectedItem() instanceof Moneda ? ((Moneda) currencyComboBox.getSelectedItem()).getSimbol() : "";
        Object[] row = null;
        Object[] rowUpdate = null;
        // row is the table form: "Da"/"Nu", the CotaTva object, then null for the two computed
        // prices and 0 in the trailing slot. rowUpdate is the database form: "y"/"n", the tva_id
        // and the is_serviciu flag. Non-payers store -1 in place of a rate.
        if (Common.isPlatitorTva()) {
            row = new Object[]{nameArea.getText(), codeField.getText(), pret, yesRadio.isSelected() ? "Da" : "Nu", umField.getText(), moneda, vatComboBox.getSelectedItem(), null, null, 0};
            // For VAT payers a rate must be selected, because the selection is cast and getTvaId
            // is called on it.
            rowUpdate = new Object[]{nameArea.getText(), codeField.getText(), pret, yesRadio.isSelected() ? "y" : "n", umField.getText(), moneda, ((CotaTva) vatComboBox.getSelectedItem()).getTvaId(),  serviceMode ? 1 : 0 };
        } else {
            row = new Object[]{nameArea.getText(), codeField.getText(), pret, yesRadio.isSelected() ? "Da" : "Nu", umField.getText(), moneda, -1, null, null, 0};
            rowUpdate = new Object[]{nameArea.getText(), codeField.getText(), pret, yesRadio.isSelected() ? "y" : "n", umField.getText(), moneda, -1,  serviceMode ? 1 : 0 };
        }
        int id = 0;
        try {
            // Looks for the newest article with the same name, code and service flag. There is no
            // deleted filter, so a soft-deleted match is found and revived by the update below.
            Object[] rowSearch = new Object[] {nameArea.getText(), codeField.getText(), serviceMode ? 1 : 0};
            String query = "SELECT articol_id FROM articole WHERE denumire = ? AND cod = ? AND is_serviciu = ? ORDER BY articol_id DESC LIMIT 1";
            ResultSet rs = DBAccess.queryRowsWithParams(query, rowSearch);
            if (rs.next()) {
                id = rs.getInt("articol_id");
            }
            if (id > 0) {
                // The id is an int, so concatenating it adds only digits, while every other value
                // is bound as a parameter. Setting deleted to 'n' brings a removed article back
                // instead of inserting a second row.
                DBAccess.fetchUidWithParams("UPDATE articole SET denumire = ?, cod = ?, pret = ?, cu_tva = ?, um = ?, moneda = ?, tva_id = ?, is_serviciu = ?, deleted = 'n' WHERE articol_id = " + id, rowUpdate);
                messagePane.setText(msgProductAdded);
                // The reload and jump to the first page are queued to run after this handler
                // returns. The fields are cleared straight away.
                Runnable doCloseEditor = new Runnable() {

                    public void run() {
                        JDialogNomenclatorProduse.this.nomencTableModel.loadData();
                        JDialogNomenclatorProduse.this.pagingPanel.resetToFirstPage();
                    }
                };
                SwingUtilities.invokeLater(doCloseEditor);
                clearFields(addTabPanel);
                return;
            }
        } catch (SQLException se) {
            se.printStackTrace();
            JDialogError err = new JDialogError(this, se);
            err.setVisible(true);
        }
        // Success clears the add form and shows the added message. A false result keeps the typed
        // values and shows the not-added message.
        if (insertRow(row)) {
            messagePane.setText(msgProductAdded);
            SwingUtilities.invokeLater(nomencTable);
            clearFields(addTabPanel);
        } else {
            messagePane.setText(msgProductNotAdded);
        }
    }

    /**
     * Empties the fields of the search tab and the message pane. The table keeps its current
     * filter until the next filter click.
     */
    private void resetFilter(ActionEvent evt) {
        clearFields(searchTabPanel);
        messagePane.setText("");
    }

    /**
     * Empties the add-tab fields and the message pane.
     */
    private void resetForm(ActionEvent evt) {
        clearFields(addTabPanel);
        messagePane.setText("");
    }

    private void closeSearchDialog(ActionEvent evt) {
        dispose();
    }

    /**
     * The null checks cover events that arrive before setupTable has created the model and header
     * listener. Unless isSortPushed is set, the sort is cleared with column -1, the header state
     * is reset and the table is redrawn. The flag is then set back to false.
     */
    private void onAddTabShown(ComponentEvent evt) {
        if (nomencTableModel != null && !nomencTableModel.isSortPushed() && headerListener != null) {
            nomencTableModel.sortByColumn(-1, false);
            headerListener.clearPressedState();
            nomencTableModel.fireTableDataChanged();
            nomencTableModel.setSortPushed(false);
            resultsBorderPanel.setBorder(BorderFactory.createTitledBorder("Articole/servicii"));
        }
    }

    /**
     * Sorts by header column 1, the name column, under the same isSortPushed guard. The flag is
     * then reset, so the add tab can later clear the sort again.
     */
    private void onSearchTabShown(ComponentEvent evt) {
        if (nomencTableModel != null && !nomencTableModel.isSortPushed() && headerListener != null) {
            headerListener.sortColumn(1);
            nomencTableModel.setSortPushed(false);
            resultsBorderPanel.setBorder(BorderFactory.createTitledBorder("Rezultatele cautarii"));
        }
    }

    private void onWindowOpened(WindowEvent evt) {
    }

    /**
     * The dialog is modal, so isUpdated is read only after it closes. On success the rates are
     * reloaded and reindexed, the combo gets a fresh model (which drops its selection) and the
     * table reloads so rate cells show the new objects.
     */
    private void updateReverseCharge(ActionEvent evt) {
        JDialogActiveazaTaxareInversa jdati = new JDialogActiveazaTaxareInversa(this, true);
        jdati.setVisible(true);
        if (jdati.isUpdated()) {
            reverseChargeButton.setVisible(false);
            coteTva = Common.getCoteTva();
            indexTvaRates();
            vatComboBox.setModel(new DefaultComboBoxModel<CotaTva>(coteTva));
            nomencTableModel.loadData();
        }
    }

    /**
     * Picking a reverse-charge rate while reverse charge is off switches it on in the config and
     * reloads the rate list. The popup is reopened on the next event-queue turn so the user can pick again from the
     * new list. Replacing the model also drops the current selection.
     */
    private void onVatItemChanged(ItemEvent evt) {
        CotaTva cota = (CotaTva) vatComboBox.getSelectedItem();
        if (CotaTva.isReverseChargeRate(cota) && !"true".equals(new Config().getValue("use_taxare_inversa"))) {
            balloonTip = SBBalloonTip.showTip(vatComboBox, "Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
            new Config().setValue("use_taxare_inversa", "true");
            coteTva = Common.getCoteTva();
            indexTvaRates();
            vatComboBox.setModel(new DefaultComboBoxModel<CotaTva>(coteTva));
            Runnable doPopupEditor = new Runnable() {
                public void run() {
                    vatComboBox.showPopup();
                }
            };
            SwingUtilities.invokeLater(doPopupEditor);
        }
    }

    /**
     * balloonTip stays null until onVatItemChanged first shows a tip, hence the check.
     */
    private void onVatFocusLost(FocusEvent evt) {
        if (balloonTip != null) {
            balloonTip.setVisible(false);
        }
    }

    /**
     * The VAT-change dialog blocks until closed. doClick then reruns applyFilter with the current
     * search inputs, so changed rates show up in the table.
     */
    private void changeVat(ActionEvent evt) {
        new JDialogSchimbaCotaTVA(this).setVisible(true);
        filterButton.doClick();
    }

    /**
     * getRealRow maps the clicked row to its model index, and the edit dialog opens with true as
     * its third argument. Stock is summed with SQLite TOTAL, which returns 0.0 rather than null
     * when no rows qualify, and only rows with primitor_gestiune_id above -1 count. If the edit is
     * confirmed and stock is positive, a yes answer (0) also rewrites the name, UM, code and rate
     * on that article's tranzactii_detalii rows.
     */
    @Override
    public void onRowDoubleClick(int row) {
        row = pagingPanel.getRealRow(row);
        JDialogEditDeleteProdus jde = new JDialogEditDeleteProdus(this, true, true, rowToArticol(getRow(row)), getRowId(getRow(row)), coteTva, monede, serviceMode);
        jde.setVisible(true);
        String q = "SELECT TOTAL(cantitate) cantitate FROM (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + ") WHERE primitor_gestiune_id > -1";
        ResultSet rs = DBAccess.queryRowsWithParams(q, new Object[] {getRowId(getRow(row))});
        BigDecimal cantitateStoc = BigDecimal.ZERO;
        try {
            if (rs.next()) {
                cantitateStoc = rs.getBigDecimal("cantitate");
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (jde.isConfirmed()) {
            if (cantitateStoc.compareTo(BigDecimal.ZERO) > 0) {
                int q1 = Messages.askYesNo(JDialogNomenclatorProduse.this, "Aveti acest produs pe stoc. Doriti actualizarea lui si acolo?", "Atentie!");
                if (q1 == 0) {
                    Articol a = jde.getArticol();
                    String query = "UPDATE tranzactii_detalii SET articol_denumire = ?, articol_um = ?, articol_cod = ?, cota_tva = ? WHERE articol_id = ?";
                    try {
                        DBAccess.fetchUidWithParams(query, new Object[] {a.getDenumire(), a.getUM(), a.getCod(), a.getCota_tva(), a.getArticol_id()});
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // articolToRow keeps the old computed price columns and trailing slot, so only the
            // edited fields change in the table.
            updateRow(articolToRow(jde.getArticol(), getRow(row)), row);
            messagePane.setText(msgProductModified);
        } else {
            messagePane.setText("");
        }
    }

    /**
     * Deletion path: it is refused while the article has positive stock. For stock 5, name X and
     * product code A1, the error reads "... exista 5 din produsul X cu codul produs A1!". With an
     * empty code, the code suffix is left out.
     */
    @Override
    public void onRowView(int row) {
        row = pagingPanel.getRealRow(row);
        String cod = null;
        // Header column 2 holds the code only when a code kind is enabled. Otherwise cod stays
        // null and the stock lookup uses the name alone.
        if(useProductCode || useBarcode) {
        	cod = nomencTableModel.getValueAt(row, 2).toString();
        }
        BigDecimal stoc = Common.getCantitateTotalaArticol(nomencTableModel.getValueAt(row, 1).toString(), cod);
        if (stoc.compareTo(BigDecimal.ZERO) > 0) {
        	String denumireArticol = "din produsul " + nomencTableModel.getValueAt(row, 1).toString();
        	if(useProductCode && cod.length() != 0)
        		denumireArticol += " cu codul produs " + cod;
        	if(useBarcode && cod.length() != 0)
        		denumireArticol += " cu codul de bare " + cod;
			
            Messages.showError(this, "Acest articol nu poate fi sters! Pe stoc exista " + stoc +" " + denumireArticol + "!", "Atentie");
            return;
        }
        // The same dialog opens with false as its third argument. Only a confirmation there
        // deletes the row by its id.
        JDialogEditDeleteProdus jde = new JDialogEditDeleteProdus(this, true, false, rowToArticol(getRow(row)), getRowId(getRow(row)), coteTva, monede, serviceMode);
        jde.setVisible(true);
        if (jde.isConfirmed()) {
            deleteRow(getRowId(getRow(row)), row);
            messagePane.setText(msgProductDeleted);
        } else {
            messagePane.setText("");
        }
    }

    /**
     * Reads the data row without the row-number column, so index 0 is the name and index 6 is the
     * VAT rate. cu_tva becomes 'y' only for the exact string "Da".
     */
    Articol rowToArticol(Object[] row) {
        Articol art = new Articol();
        art.setDenumire(row[0].toString());
        art.setCod(row[1].toString());
        art.setPret((BigDecimal) row[2]);
        art.setCu_tva("Da".equals(row[3]) ? 'y' : 'n');
        art.setUm((String) row[4]);
        art.setMoneda((String) row[5]);
        // The rate is read only for VAT payers. Non-payer rows hold -1 at index 6, which would
        // fail the CotaTva cast.
        if (Common.isPlatitorTva()) {
            CotaTva cota = (CotaTva) row[6];
            if (cota != null) {
                art.setCota_tva(cota.getProcent());
                art.setTva_id(cota.getTvaId());
            }
        }
        return art;
    }

    /**
     * Finds the CotaTva in coteTva whose tva_id matches the article. If none matches, a new empty
     * CotaTva goes into the row. Indices 7–9 are copied from oldRow because the edit dialog does
     * not change the computed prices or the trailing slot.
     */
    Object[] articolToRow(Articol art, Object[] oldRow) {
        CotaTva cota = new CotaTva();
        for (CotaTva c : coteTva) {
            if (c.getTvaId() == art.getTva_id()) {
                cota = c;
                break;
            }
        }
        if (Common.isPlatitorTva()) {
            return new Object[]{art.getDenumire(), art.getCod(), art.getPret(), art.getCuTva() == 'y' ? "Da" : "Nu", art.getUM(), art.getMoneda(), cota, oldRow[7], oldRow[8], oldRow[9]};
        } else {
            return new Object[]{art.getDenumire(), art.getCod(), art.getPret(), art.getCuTva() == 'y' ? "Da" : "Nu", art.getUM(), art.getMoneda(), -1, oldRow[7], oldRow[8], oldRow[9]};
        }
    }

    /**
     * An empty name and null limits give an empty clause, which clears any earlier filter. With
     * plow 10 and phigh 20 the clause becomes " and (tdr.pret_vanzare_magazin between 10 and 20 or
     * tdr.pret_vanzare_depozit between 10 and 20)", inclusive at both ends. The Integers are
     * concatenated directly.
     */
    public void setSearchFilter(String denumire, Integer plow, Integer phigh) {
        String whc = "";
        if (!denumire.equals("")) {
            // The name is wrapped in % on both sides and passed through Common.quoteSql, matching
            // it anywhere in denumire.
            whc = " and denumire like " + Common.quoteSql("%" + denumire + "%");
        }
        if (plow != null && phigh != null) {
            whc = whc + " and (tdr.pret_vanzare_magazin between " + plow + " and " + phigh;
            whc = whc + " or tdr.pret_vanzare_depozit between " + plow + " and " + phigh+")";
        }
        nomencTableModel.setSearchWhereClause(whc);
        nomencTableModel.loadData();
    }

    /**
     * In product mode these five names decide which values insertRow and updateRow copy from
     * incoming rows. Every other column gets a default there.
     */
    @Override
    public String[] getImportColumns() {
        if (!serviceMode) {
            return new String[]{"denumire", "cod", "um", "moneda", "tva_id"};
        } else {
            return super.getImportColumns();
        }
    }

    /**
     * Starts the dialog in product mode on the Swing event thread, after switching to the current
     * firm.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogNomenclatorProduse(null, true).setVisible(true);
            }
        });
    }
    /**
     * Widget fields created in initComponents. The constructor later replaces searchField and can
     * move umLabel and umField into detailsPanel.
     */
    private ButtonGroup vatButtonGroup;
    private JButton addButton;
    private JButton filterButton;
    private JButton resetFilterButton;
    private JButton exportButton;
    private JButton exitButton;
    private JButton searchExitButton;
    private JButton importButton;
    private JButton resetButton;
    private JButton changeVatButton;
    private JButton reverseChargeButton;
    private JComboBox vatComboBox;
    private JComboBox currencyComboBox;
    private JEditorPane messagePane;
    private JLabel codeLabel;
    private JLabel vatLabel;
    private JLabel nameLabel;
    private JLabel currencyLabel;
    private JLabel searchNameLabel;
    private JLabel andLabel;
    private JLabel priceRangeLabel;
    private JLabel vatIncludedLabel;
    private JLabel reverseChargeLabel;
    private JLabel umLabel;
    private JLabel priceLabel;
    private JPanel addTabPanel;
    private JPanel searchTabPanel;
    private JPanel resultsPanel;
    private JPanel reverseChargePanel;
    private JPanel addFormPanel;
    private JPanel detailsPanel;
    private JPanel searchFormPanel;
    private JPanel vatRadioPanel;
    private JPanel spacerPanel;
    private JPanel addButtonsPanel;
    private JPanel searchFieldPanel;
    private JPanel priceRangePanel;
    private JPanel searchSpacerPanel;
    private JPanel searchButtonsPanel;
    private JPanel fieldsPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel resultsBorderPanel;
    private JRadioButton yesRadio;
    private JRadioButton noRadio;
    private JScrollPane nameScrollPane;
    private JTextArea nameArea;
    private JTextField codeField;
    private JTextField maxPriceField;
    private JTextField minPriceField;
    private JTextField priceField;
    private JTextField umField;
    private JTabbedPane tabbedPane;
    private SBACPanel searchField;
}
