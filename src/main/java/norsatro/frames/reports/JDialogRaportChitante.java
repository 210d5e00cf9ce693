/*
 * Shows receipts (rows of `incasari` with `chitanta='y'`) in a paged, filterable report dialog,
 * and offers preview, edit, client-contact, invoicing, Excel export and batch printing per
 * receipt. The constructor creates every widget in `buildLayout` and then hands the filter fields
 * and a `PagingModelChitante` to the inherited `initReport`. The overridden `initTable` sets the
 * default date range and fills the combos. `buildQuery` turns the current widget values into one
 * SQL string for the inherited paging machinery. Each result row gets two buttons: one opens a
 * preview, the other opens a popup menu. That button press stores the row in `selectedRow`, which
 * the edit, client-data and invoice actions then read, so those actions act on the row whose
 * button was last pushed.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import net.sf.jasperreports.engine.JasperPrintManager;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Client;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.JDialogDateContactClienti;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelChitante;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.JDialogPrintAll;
import norsatro.swingutils.MultiButtonCell;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Builds on `JDialogRaport` and uses its inherited state: `pagingModel`, `table`, the date
 * pickers, `topPagingPanel`, `ownerWindow` and `loadWorker`, plus hooks such as `refresh`,
 * `getQueryResult` and `onFilterChanged`.
 */
public class JDialogRaportChitante extends JDialogRaport {

    /**
     * Index of the table row whose button was pushed last, written in `updateSummary`'s button
     * listener. It stays -1 until a button is pushed; `editReceipt`, `showClientData` and
     * `createInvoice` pass it to `getId`.
     */
    int selectedRow = -1;

    /**
     * Creates new form RaportChitante
     */
    public JDialogRaportChitante(java.awt.Window parent, boolean modal) {
        // The superclass gets no owner; the real parent is kept in `ownerWindow`. That window is
        // used to centre this dialog and as the owner of the dialogs opened from the popup menu.
        super(null, modal);
        this.ownerWindow = parent;

        // Must come before `initReport`, because `initReport` receives `advancedClientPanel`,
        // `cifField3`, `clientCodeField`, `currencyCombo` and `currencyLabel`, all of which are
        // created here; called in the other order, it would get nulls. `initTable` likewise uses
        // `searchTabs` and the date panels built here.
        buildLayout();
        initReport(advancedClientPanel, cifField3, clientCodeField, new PagingModelChitante(), currencyCombo, currencyLabel);

        // Text shown when the query returns no rows, and a note telling the user that cancelled
        // receipts are drawn in red and left out of the total.
        noResultsPanel.setLabel("Nu exista nici o chitanta care sa corespunda criteriilor de cautare!");
        messageLabel.setText("* Chitantele anulate sunt marcate cu rosu. Ele nu sunt luate in calcul la total.");

        // The Excel button is always added. The print-all button goes into grid column 5 with a
        // 5-pixel left inset, and only when `Versiuni.isBlocked(PRINT_ALL_DOCUMENTS)` returns
        // true.
        topPagingPanel.add(exportExcelButton);
        if (Versiuni.isBlocked(Facilitate.PRINT_ALL_DOCUMENTS)) {
            topPagingPanel.add(printAllButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        }

        setLocationRelativeTo(parent);
    }

    @Override
    protected String buildQuery() {

        //date de cautare (campul + valoarea introdusa)
        String whereDenumireClient = simpleClientPanel.getText().trim();
        String whereCifClient = cifField3.getText().trim();
        String whereCodClient = clientCodeField.getText().trim();
        String dataInceput = "";
        String dataSfarsit = "";
        // If either picker's date cannot be formatted, for example because one is null, both
        // bounds are cleared, so the query then has no date limit at all, not even a one-sided
        // one.
        try {
            dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
        } catch (Exception e) {
            dataInceput = "";
            dataSfarsit = "";
        }
        // Tab 0 is the simple search. While it is selected, the CIF, client code, currency,
        // receipt number, invoice series and invoice number are ignored even if they hold values
        // from the advanced tab.
        boolean simpleSearch = searchTabs.getSelectedIndex() == 0;
        // The combos hold the string "Toate" at index 0 and real `Moneda`/`Serie` objects after
        // it. The `instanceof` checks map "Toate" to "", which means no filter.
        String whereMoneda = currencyCombo.getSelectedItem() instanceof Moneda ? ((Moneda) currencyCombo.getSelectedItem()).getSimbol() : "";
        String whereSerieChitanta = receiptSerieCombo.getSelectedItem() instanceof Serie ? ((Serie) receiptSerieCombo.getSelectedItem()).getSerie() : "";
        String whereNumarChitanta = receiptNumberField.getText().trim();
        String whereSerieFactura = invoiceSerieCombo.getSelectedItem() instanceof Serie ? ((Serie) invoiceSerieCombo.getSelectedItem()).getSerie() : "";
        String whereNumarFactura = invoiceNumberField.getText().trim();

        // Both joins are LEFT joins, so a receipt with no linked invoice still appears, with null
        // `fac_serie`/`fac_numar`. A receipt linked to several invoices yields one row per
        // invoice. The fixed conditions keep only rows with `tip_incasare_plata='i'`, a positive
        // `serie_id` and the receipt flag set.
        String sqlQuery = "select inc.incasare_id id,inc.*,fac.serie fac_serie,fac.numar fac_numar " +
                "from incasari inc " +
                "LEFT JOIN incasari_facturi inc_fac on inc.incasare_id = inc_fac.incasare_id " +
                "LEFT JOIN facturi fac on inc_fac.factura_id = fac.factura_id " +
                " where inc.tip_incasare_plata = 'i' and inc.serie_id>0 and inc.chitanta='y'";

        if (!whereDenumireClient.equals("")) {
            // The name is matched with LIKE through `Common.likePattern`, so partial names can
            // match.
            sqlQuery += " and inc.denumire_client like " + Common.likePattern(whereDenumireClient);
        }

        if (!whereCifClient.equals("") && !simpleSearch) {
            sqlQuery += " and inc.cif_client like " + Common.likePattern(whereCifClient);
        }

        // A receipt keeps no client code of its own, so the code is matched on the linked invoice.
        if (!whereCodClient.equals("") && !simpleSearch) {
            sqlQuery += " and fac.cod_client like " + Common.likePattern(whereCodClient);
        }

        //vad daca trebuie sa filtrez dupa vreo data
        if (!dataInceput.equals("")) {
            // The bounds compare calendar dates with `date()`, so both ends are inclusive whatever
            // the time stored in `data_incasare`. The literal `2=2`, `3=3`, `22=22` and `33=33`
            // terms are always true and do not change which rows match.
            sqlQuery += " and 2=2 and date(inc.data_incasare) >= date(" + "'" + dataInceput + "'" + ") and 3=3 ";
        }

        if (!dataSfarsit.equals("")) {
            sqlQuery += " and 22=22 and date(inc.data_incasare) <= date(" + "'" + dataSfarsit + "'" + ") and 33=33 ";
        }

        if (!whereMoneda.equals("") && !simpleSearch) {
            // The currency is compared exactly (via `quoteSql`), unlike the LIKE matches used for
            // names and numbers.
            sqlQuery += " and inc.moneda = " + Common.quoteSql(whereMoneda);
        }
        // Tells the paging model whether a single currency was picked. This follows the combo's
        // current selection even while the simple tab, which ignores the currency filter, is
        // active.
        pagingModel.setDontHideMoneda(currencyCombo.getSelectedItem() instanceof Moneda);

        // Applied on both tabs. `simpleSerieCombo` shares its model with `receiptSerieCombo` (see
        // `initTable`), so a series picked on the simple tab is read here too.
        if (!whereSerieChitanta.equals("")) {
            sqlQuery += " and inc.serie = " + Common.quoteSql(whereSerieChitanta);
        }

        if (!whereNumarChitanta.equals("") && !simpleSearch) {
            sqlQuery += " and inc.numar like " + Common.likePattern(whereNumarChitanta);
        }

        if (!whereSerieFactura.equals("") && !simpleSearch) {
            sqlQuery += " and fac.serie=" + Common.quoteSql(whereSerieFactura);
        }

        if (!whereNumarFactura.equals("") && !simpleSearch) {
            sqlQuery += " and fac.numar like" + Common.likePattern(whereNumarFactura);
        }

        return sqlQuery;
    }

    /**
     * Report table whose editable column gets a multi-line editor that writes the edited
     * observation back to `incasari` and into the loaded record.
     */
    public class RaportIncasariTable extends RaportTable {

        public RaportIncasariTable() {
            super();
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {

            MultiLineCellEditor mle = new MultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {
                public void editingStopped(ChangeEvent e) {
                    System.out.println("source: " + e.getSource());
                    MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();

                    // Translates the edited view row into the receipt's `incasare_id`, which is
                    // the key of the UPDATE below.
                    int incasareId = ((PagingModelChitante) pagingModel).getId(mle.getRow());
                    System.out.println("incasare id" + incasareId);
                    try {
                        // The database is updated first and the in-memory record second. On
                        // SQLException the trace is printed and the record is left as it was.
                        DBAccess.fetchUidWithParams("update incasari set observatii = ? where incasare_id = ?",
                                new Object[]{mle.getCellEditorValue().toString(), incasareId});
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        return;
                    }

                    // `getRealRow` maps the displayed row to its index in `records`, and the value
                    // goes into the "Observatii" column. Firing a row update then repaints just
                    // that row without running the query again.
                    pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(pagingModel.getColumnIndex("Observatii"), mle.getCellEditorValue().toString());
                    pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());
                }

                public void editingCanceled(ChangeEvent e) {
                }
            });

            // Only the column the paging model marks as editable uses the multi-line editor.
            if (column == pagingModel.editableColumn) {
                return mle;
            }
            return super.getCellEditor(row, column);
        }
    }

    @Override
    protected void initTable() {
        table = new RaportIncasariTable();
        String today = Common.isoDateFormat.format(new Date());
        // Finds the latest date among non-cancelled receipts up to today, then returns
        // `data_incasare` of the first row on that date. If there is no such row, or the string
        // fails to parse, the handler returns the current date, so the period defaults to the
        // current month.
        Date ds = (Date) DBAccess.queryWithHandler("select data_incasare from incasari where date(data_incasare) = (select max(date(data_incasare)) from incasari where anulata!='y'and chitanta='y' and date(data_incasare)<=date(?))", new Object[]{today}, new ResultSetHandler() {
            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    try {
                        return Common.isoDateFormat.parse(rs.getString(1));
                    } catch (ParseException ex) {
                        System.out.println("no date found " + ex.getMessage());
                    }
                }
                return new Date();
            }
        });
        searchTabs.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        searchTabs.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));

        // Only the day of month is reset to 1; the time of day from `ds` is kept.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(ds);
        gc.set(GregorianCalendar.DAY_OF_MONTH, 1);

        startDatePicker = new SBDatePicker(gc.getTime());
        // The computed first day is also stored as `defaultStartDate` on the superclass.
        defaultStartDate = gc.getTime();
        endDatePicker = new SBDatePicker(new Date());
        advancedFromDatePanel.add(startDatePicker);
        advancedToDatePanel.add(endDatePicker);

        // The simple-search pickers start with the same range but are separate instances;
        // `buildQuery` and `exportExcel` read only the advanced ones.
        startDatePickerSimple = new SBDatePicker(gc.getTime());
        endDatePickerSimple = new SBDatePicker(new Date());
        simpleFromDatePanel.add(startDatePickerSimple);
        simpleToDatePanel.add(endDatePickerSimple);

        Moneda[] monede = Common.getMonede();
        DefaultComboBoxModel monedeCmbModel = new DefaultComboBoxModel(monede);
        // "Toate" is inserted at index 0, so selecting index 0 sends no currency filter.
        monedeCmbModel.insertElementAt("Toate", 0);
        currencyCombo.setModel(monedeCmbModel);
        currencyCombo.setSelectedIndex(0);

        // The 'c' series fill the receipt-series combos and, below, the 'f' series fill the
        // invoice-series combo; each list gets "Toate" first.
        Serie[] serii = Common.getSeries('c');
        DefaultComboBoxModel dcmb = new DefaultComboBoxModel(serii);
        dcmb.insertElementAt("Toate", 0);
        receiptSerieCombo.setModel(dcmb);
        receiptSerieCombo.setSelectedIndex(0);

        // Same model instance as `receiptSerieCombo`. A `DefaultComboBoxModel` holds the selected
        // item, so choosing a series in either combo changes both.
        simpleSerieCombo.setModel(dcmb);
        simpleSerieCombo.setSelectedIndex(0);

        serii = Common.getSeries('f');
        dcmb = new DefaultComboBoxModel(serii);
        dcmb.insertElementAt("Toate", 0);
        invoiceSerieCombo.setModel(dcmb);
        invoiceSerieCombo.setSelectedIndex(0);

        // Aliases so that the superclass code can reach these widgets through its own field names.
        clientSimplePanel = simpleClientPanel;
        clientAdvancedPanel = advancedClientPanel;

        searchButton = filterButton;
        resetButton = resetButton4;
        exitButton = exitButton7;

    }

    /**
     * Creates every widget, wires the listeners to the private handlers, lays out the search tabs
     * above the button panel with `GridBagLayout`, and finally packs. The popup menu built here is
     * only shown from the row button handled in `updateSummary`.
     */
    private void buildLayout() {
        exportExcelButton = new JButton();
        printAllButton = new javax.swing.JButton();
        popupMenu = new javax.swing.JPopupMenu();
        editMenuItem = new javax.swing.JMenuItem();
        clientDataMenuItem = new javax.swing.JMenuItem();
        invoiceMenuItem = new javax.swing.JMenuItem();
        searchTabs = new javax.swing.JTabbedPane();
        simpleSearchTab = new javax.swing.JPanel();
        simpleSearchPanel = new javax.swing.JPanel();
        simpleClientLabel = new javax.swing.JLabel();
        simpleFromDateLabel = new javax.swing.JLabel();
        simpleToDateLabel = new javax.swing.JLabel();
        simpleFromDatePanel = new javax.swing.JPanel();
        simpleToDatePanel = new javax.swing.JPanel();
        simpleSerieLabel = new javax.swing.JLabel();
        simpleSerieCombo = new javax.swing.JComboBox();
        simpleClientPanel = new SBACPanel("clienti", "denumire", "client_id", true);
        advancedSearchPanel = new javax.swing.JPanel();
        advancedClientFieldsPanel = new javax.swing.JPanel();
        clientCodeLabel = new javax.swing.JLabel();
        clientCodeField = new javax.swing.JTextField();
        cifLabel = new javax.swing.JLabel();
        cifField3 = new javax.swing.JTextField();
        advancedClientLabel = new javax.swing.JLabel();
        advancedClientPanel = new SBACPanel("clienti", "denumire", "client_id", true);
        advancedCurrencyPanel = new javax.swing.JPanel();
        advancedToDateLabel = new javax.swing.JLabel();
        advancedFromDateLabel = new javax.swing.JLabel();
        currencyLabel = new javax.swing.JLabel();
        currencyCombo = new javax.swing.JComboBox();
        advancedFromDatePanel = new javax.swing.JPanel();
        advancedToDatePanel = new javax.swing.JPanel();
        advancedReceiptPanel = new javax.swing.JPanel();
        serieReceiptLabel = new javax.swing.JLabel();
        receiptSerieCombo = new javax.swing.JComboBox();
        receiptNumberLabel = new javax.swing.JLabel();
        invoiceSerieLabel = new javax.swing.JLabel();
        invoiceNumberLabel = new javax.swing.JLabel();
        invoiceNumberField = new javax.swing.JTextField();
        invoiceSerieCombo = new javax.swing.JComboBox();
        receiptNumberField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        filterButton = new javax.swing.JButton();
        resetButton4 = new javax.swing.JButton();
        resetButton4.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        exitButton7 = new javax.swing.JButton();

        exportExcelButton.setText("Export Excel");
        exportExcelButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        exportExcelButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportExcel(evt);
            }
        });
        printAllButton.setText("Tipareste toate doc.");
        printAllButton.setIcon(new ImageIcon("./images/buttons/printer.gif"));
        printAllButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printAll(evt);
            }
        });

        // The popup's three items act on `selectedRow`: edit, show client contact data, and create
        // an invoice from the receipt.
        popupMenu.setToolTipText("Click pentru optiuni");

        editMenuItem.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif")); // NOI18N
        editMenuItem.setText("Editare");
        editMenuItem.setName("creeazaBazaAvize"); // NOI18N
        editMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editReceipt(evt);
            }
        });
        popupMenu.add(editMenuItem);

        clientDataMenuItem.setIcon(new javax.swing.ImageIcon("./images/buttons/client.png")); // NOI18N
        clientDataMenuItem.setText("Date client");
        clientDataMenuItem.setName("creeazaBazaBon"); // NOI18N
        clientDataMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showClientData(evt);
            }
        });
        popupMenu.add(clientDataMenuItem);

        invoiceMenuItem.setIcon(new javax.swing.ImageIcon("./images/buttons/document-invoice2-plus.png")); // NOI18N
        invoiceMenuItem.setText("Factureaza chitanta");
        invoiceMenuItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createInvoice(evt);
            }
        });
        popupMenu.add(invoiceMenuItem);

        // Closing the window disposes it, the same as the exit button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport chitante");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        simpleSearchPanel.setLayout(new java.awt.GridBagLayout());

        simpleClientLabel.setText("Client");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleClientLabel, gridBagConstraints);

        simpleFromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleFromDateLabel, gridBagConstraints);

        simpleToDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleToDateLabel, gridBagConstraints);

        simpleFromDatePanel.setMinimumSize(new Dimension(80, 20));
        simpleFromDatePanel.setPreferredSize(new Dimension(180, 20));
        simpleFromDatePanel.setLayout(new BoxLayout(simpleFromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleFromDatePanel, gridBagConstraints);

        simpleToDatePanel.setPreferredSize(new Dimension(180, 20));
        simpleToDatePanel.setLayout(new BoxLayout(simpleToDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleToDatePanel, gridBagConstraints);

        simpleSerieLabel.setText("Serie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleSerieLabel, gridBagConstraints);

        simpleSerieCombo.setForeground(new Color(0, 102, 255));
        simpleSerieCombo.setPreferredSize(new Dimension(180, 20));
        // Every selection change reaches `onFilterChanged` through `onSimpleSerieChanged`.
        simpleSerieCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onSimpleSerieChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleSerieCombo, gridBagConstraints);

        simpleClientPanel.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleClientPanel, gridBagConstraints);

        simpleSearchTab.add(simpleSearchPanel);

        searchTabs.addTab("Cautare simpla", simpleSearchTab);

        advancedSearchPanel.setLayout(new java.awt.GridBagLayout());

        advancedClientFieldsPanel.setLayout(new java.awt.GridBagLayout());

        clientCodeLabel.setText("Cod client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedClientFieldsPanel.add(clientCodeLabel, gridBagConstraints);

        clientCodeField.setForeground(new Color(0, 102, 204));
        clientCodeField.setHorizontalAlignment(SwingConstants.LEFT);
        clientCodeField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedClientFieldsPanel.add(clientCodeField, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedClientFieldsPanel.add(cifLabel, gridBagConstraints);

        cifField3.setForeground(new Color(0, 102, 204));
        cifField3.setHorizontalAlignment(SwingConstants.LEFT);
        cifField3.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedClientFieldsPanel.add(cifField3, gridBagConstraints);

        advancedClientLabel.setText("Client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedClientFieldsPanel.add(advancedClientLabel, gridBagConstraints);

        advancedClientPanel.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedClientFieldsPanel.add(advancedClientPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(advancedClientFieldsPanel, gridBagConstraints);

        advancedCurrencyPanel.setLayout(new java.awt.GridBagLayout());

        advancedFromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedCurrencyPanel.add(advancedFromDateLabel, gridBagConstraints);

        advancedToDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedCurrencyPanel.add(advancedToDateLabel, gridBagConstraints);

        currencyLabel.setText("Moneda");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedCurrencyPanel.add(currencyLabel, gridBagConstraints);

        currencyCombo.setForeground(new Color(0, 102, 255));
        currencyCombo.setPreferredSize(new Dimension(140, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedCurrencyPanel.add(currencyCombo, gridBagConstraints);

        advancedFromDatePanel.setMinimumSize(new Dimension(80, 20));
        advancedFromDatePanel.setPreferredSize(new Dimension(140, 20));
        advancedFromDatePanel.setLayout(new BoxLayout(advancedFromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedCurrencyPanel.add(advancedFromDatePanel, gridBagConstraints);

        advancedToDatePanel.setMinimumSize(new Dimension(80, 20));
        advancedToDatePanel.setPreferredSize(new Dimension(140, 20));
        advancedToDatePanel.setLayout(new BoxLayout(advancedToDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedCurrencyPanel.add(advancedToDatePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(advancedCurrencyPanel, gridBagConstraints);

        advancedReceiptPanel.setLayout(new java.awt.GridBagLayout());

        serieReceiptLabel.setText("Serie chitanta");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(serieReceiptLabel, gridBagConstraints);

        receiptSerieCombo.setForeground(new Color(0, 102, 255));
        receiptSerieCombo.setPreferredSize(new Dimension(150, 20));
        // Same path as the simple combo, through `onReceiptSerieChanged`; the two combos share one
        // model.
        receiptSerieCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onReceiptSerieChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(receiptSerieCombo, gridBagConstraints);

        receiptNumberLabel.setText("Numar chitanta");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(receiptNumberLabel, gridBagConstraints);

        invoiceSerieLabel.setText("Serie factura");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(invoiceSerieLabel, gridBagConstraints);

        invoiceNumberLabel.setText("Numar factura");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(invoiceNumberLabel, gridBagConstraints);

        invoiceNumberField.setForeground(new Color(0, 102, 255));
        invoiceNumberField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(invoiceNumberField, gridBagConstraints);

        invoiceSerieCombo.setForeground(new Color(0, 102, 255));
        invoiceSerieCombo.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(invoiceSerieCombo, gridBagConstraints);

        receiptNumberField.setForeground(new Color(0, 102, 255));
        receiptNumberField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedReceiptPanel.add(receiptNumberField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(advancedReceiptPanel, gridBagConstraints);

        searchTabs.addTab("Cautare avansata", advancedSearchPanel);

        // The tabs sit in row 0 and stretch horizontally; the button panel below gets the vertical
        // weight.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(searchTabs, gridBagConstraints);

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filter(evt);
            }
        });
        buttonPanel.add(filterButton);

        resetButton4.setText("Reseteaza filtru");
        resetButton4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetFilter(evt);
            }
        });
        buttonPanel.add(resetButton4);

        exitButton7.setText("Iesire");
        exitButton7.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton7.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exit(evt);
            }
        });
        buttonPanel.add(exitButton7);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Builds the export title from the advanced pickers in dd-MM-yyyy form, as "Raport chitante
     * <start> - <end>", and passes it to the inherited `exportToExcel`.
     */
    private void exportExcel(java.awt.event.ActionEvent evt) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();
        exportToExcel("Raport chitante " + perioada);
    }

    private void exit(java.awt.event.ActionEvent evt) {
        dispose();
    }

    /**
     * Re-runs the report through the inherited `refresh`, which uses `buildQuery`.
     */
    private void filter(ActionEvent evt) {
        refresh();
    }

    private void onSimpleSerieChanged(ItemEvent evt) {
        onFilterChanged(evt);

    }

    private void onReceiptSerieChanged(ItemEvent evt) {
        onFilterChanged(evt);
    }

    /**
     * Clears both search panels through `Common.clearPanel`. The chain of focus requests ends with
     * focus on the reset button.
     */
    private void resetFilter(java.awt.event.ActionEvent evt) {
        Common.clearPanel(simpleSearchPanel);
        Common.clearPanel(advancedSearchPanel);
        advancedClientPanel.requestFocus();
        simpleClientPanel.requestFocus();
        resetButton4.requestFocus();
    }

    private void printAll(java.awt.event.ActionEvent evt) {

        // Printing goes ahead only when the user answers Yes; any other answer returns at once.
        if (Messages.askYesNo(this, "Ati ales sa printati toate chitantele care corespund filtrarii \n"
                + "efectuate in raport! Doriti sa continuati? ", "Atentie!") != JOptionPane.YES_OPTION) {
            return;
        }

        // The worker is stored in the inherited `loadWorker` and handed to `JDialogPrintAll`.
        loadWorker = new SwingWorker<Void, Void>() {

            protected Void printReceipts() throws Exception {
                // Walks `records` from 0 to `getRealRowCount()`, loading each receipt by id. For
                // each one it fires a "printing" property change carrying a status text, then
                // prints with `printReport(..., false)`, which in JasperReports sends the job
                // straight to the printer without a print dialog. An exception from any receipt
                // ends the loop and leaves `doInBackground`.
                for (int i = 0; i < pagingModel.getRealRowCount(); i++) {
                    IncasarePlata incasare = IncasarePlata.get(pagingModel.records[i].getId());
                    firePropertyChange("printing", "old", "Se tipareste chitanta nr. " + incasare.getSerie() + incasare.getNumar());
                    ReportGenerator generator = new ReportGenerator(incasare);
                    System.out.println("Se tipareste chitanta nr. " + incasare.getSerie() + incasare.getNumar());
                    JasperPrintManager.printReport(generator.getJasperPrint(incasare.getPrint_id()), false);
                }
                return null;
            }

            @Override
            protected Void doInBackground() throws Exception {
                return printReceipts();
            }
        };

        new JDialogPrintAll(this, loadWorker).setVisible(true);
    }

    /**
     * Opens the edit/cancel dialog for the receipt at `selectedRow`. The dialog is modal, so the
     * reload below runs only after it closes. Example: if row 12 was selected and the reload
     * returns 10 rows, no row is re-selected.
     */
    private void editReceipt(java.awt.event.ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);

        IncasarePlata chit = IncasarePlata.get(id);
        new JDialogAnulareEditareStergereEmiteri(ownerWindow, true, chit, false).setVisible(true);

        getQueryResult();

        pagingModel.fireTableDataChanged();
        if (selectedRow < pagingModel.getRowCount()) {
            table.setRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Shows the contact dialog with the client's CIF and the email, contact person and phone
     * stored on the receipt itself, not on the client.
     */
    private void showClientData(java.awt.event.ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);

        IncasarePlata chit = IncasarePlata.get(id);
        Client client = chit.getClient();

        new JDialogDateContactClienti(ownerWindow, true, client.getCif(), chit.getClient_email(), chit.getClient_pers_contact(), chit.getClient_telefon()).setVisible(true);
    }

    /**
     * Requires the logged user's issuing right. A negative uninvoiced remainder stops with an
     * error. Zero or more shows a warning with the suggested minimum invoice value, then opens a
     * modal normal invoice ('n') on tab 0, prefilled with the client and the receipt as an
     * advance, with totals recalculated; after it closes, the data is reloaded.
     */
    private void createInvoice(java.awt.event.ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);
        if (Common.getLoggedUser().isDreptEmitere()) {
            IncasarePlata chit = IncasarePlata.get(id);
            Client client = chit.getClient();

            BigDecimal restDeFacturat = IncasarePlata.getValoareNefacturataIncasare(chit.getIncasare_id());
            // From the popup this branch is reached only with a positive remainder, since
            // `updateSummary` disables the menu item otherwise.
            if (restDeFacturat.compareTo(BigDecimal.ZERO) < 0) {
                Messages.showError(ownerWindow, "Chitanta este facturata in totalitate.", "Atentie!");
                return;
            } else {
                Messages.showWarning(ownerWindow, "Chitanta selectata fi trecuta la rubrica 'Mentiuni'. Dvs. trebuie sa introduceti pe factura produsele sau serviciile achitate cu aceasta chitanta. \n"
                        + " Este recomandat ca valoarea facturii sa nu fie mai mica decat " + restDeFacturat + " " + chit.getMoneda() + ".", "Creare pe baza de chitante");
                JDialogFacturaNormala jdfn = new JDialogFacturaNormala(ownerWindow, true, 'n');
                jdfn.selectTab(0);
                jdfn.fillClient(client);
                jdfn.setIncasareAvans(chit);
                jdfn.recalcTotals();
                jdfn.setVisible(true);
                getQueryResult();
                pagingModel.fireTableDataChanged();
            }
        } else {
            Messages.showError(ownerWindow, "Nu aveti dreptul de a emite documente!", "Atentie");
        }
    }

    @Override
    public void updateSummary() {
        ArrayList<JButton> rb = new ArrayList<>();
        ArrayList<JButton> eb = new ArrayList<>();
        JButton prb = new JButton(new ImageIcon("./images/buttons/preview.gif"));
        prb.setOpaque(false);
        prb.setBorder(null);
        prb.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        prb.setContentAreaFilled(false);
        rb.add(prb);
        JButton peb = new JButton(new ImageIcon("./images/buttons/preview.gif"));
        peb.setBorder(null);
        peb.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        peb.setContentAreaFilled(false);
        eb.add(peb);
        JButton rrb = new JButton(new ImageIcon("./images/buttons/gear-arrow-down.png"));
        rrb.setOpaque(false);
        rrb.setBorder(null);
        rrb.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        rrb.setContentAreaFilled(false);
        rb.add(rrb);
        JButton reb = new JButton(new ImageIcon("./images/buttons/gear-arrow-down.png"));

        reb.setBorder(null);
        reb.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        reb.setContentAreaFilled(false);
        eb.add(reb);
        // the buttons go in the last column
        new MultiButtonCell(table, rb, eb, pagingModel.getColumnCount() - 1);
        table.setSBButtonActionListener(new SBJTable.SBButtonActionListener() {

            // `x` and `y` are offsets inside the pushed cell; they are added to the cell's
            // rectangle below to place the popup.
            public void onButtonPushedAt(int buttonIndex, int row, int x, int y) {
                try {
                    PagingModel tm = (PagingModel) table.getModel();
                    Integer id = tm.getId(row);
                    // Storing the row here is what ties the later menu actions to the row whose
                    // button was pushed.
                    selectedRow = row;

                    IncasarePlata chit = IncasarePlata.get(id);
                    switch (buttonIndex) {
                        case 0:
                            ReportGenerator generator = new ReportGenerator(chit);
                            generator.showIncasarePreview();

                            break;

                        case 1:
                            int col = pagingModel.getColumnCount() - 1;
                            // Invoicing is offered only while part of the receipt is still
                            // uninvoiced and the receipt is not cancelled ('n'). Example: a
                            // remainder of 0 disables the item.
                            if (IncasarePlata.getValoareNefacturataIncasare(id).compareTo(BigDecimal.ZERO) > 0 && chit.getAnulata() == 'n') {
                                invoiceMenuItem.setEnabled(true);
                            } else {
                                invoiceMenuItem.setEnabled(false);
                            }
                            // The rectangle of the last column in the pushed row gives the
                            // table-relative origin for the popup.
                            Rectangle rect = table.getCellRect(selectedRow, col, false);
                            popupMenu.show(table, x + rect.x, y + rect.y);
                            break;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Runs on the Swing event thread, switches to the "de test" company, then opens the dialog
        // with no parent.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                Common.switchFirma("de test");
                new JDialogRaportChitante(null, true).setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    protected JButton resetButton4;
    protected JPanel advancedClientFieldsPanel;
    protected JPanel simpleSearchPanel;
    protected JLabel serieReceiptLabel;
    protected JLabel receiptNumberLabel;
    protected JLabel simpleSerieLabel;
    protected JLabel invoiceSerieLabel;
    protected JLabel invoiceNumberLabel;
    protected JLabel currencyLabel;
    protected JLabel advancedToDateLabel;
    protected JLabel advancedFromDateLabel;
    protected JMenuItem invoiceMenuItem;
    protected JMenuItem clientDataMenuItem;
    protected JMenuItem editMenuItem;
    protected JPanel buttonPanel;
    protected JPanel simpleSearchTab;
    protected JPanel advancedFromDatePanel;
    protected JPanel simpleFromDatePanel;
    protected JPanel advancedToDatePanel;
    protected JPanel simpleToDatePanel;
    protected JPopupMenu popupMenu;
    protected JPanel advancedCurrencyPanel;
    protected JPanel advancedReceiptPanel;
    protected JPanel advancedSearchPanel;
    protected JTabbedPane searchTabs;
    protected JButton filterButton;
    protected JButton exportExcelButton;
    protected JButton printAllButton;
    protected JButton exitButton7;
    /**
     * Index 0 holds the string "Toate"; a `Moneda` selection filters by currency in advanced
     * search and changes the paging model's currency display.
     */
    protected JComboBox currencyCombo;
    /**
     * Shares its model, and therefore its selection, with `simpleSerieCombo`; it is the only
     * series combo that `buildQuery` reads for receipts.
     */
    protected JComboBox receiptSerieCombo;
    protected JComboBox invoiceSerieCombo;
    protected JComboBox simpleSerieCombo;
    protected JLabel cifLabel;
    protected JLabel clientCodeLabel;
    protected JLabel simpleFromDateLabel;
    protected JLabel simpleToDateLabel;
    protected JLabel advancedClientLabel;
    protected JLabel simpleClientLabel;
    /**
     * CIF filter, used only in advanced search and also handed to `initReport`.
     */
    protected JTextField cifField3;
    /**
     * Client code filter; `buildQuery` matches it against the linked invoice.
     */
    protected JTextField clientCodeField;
    protected JTextField receiptNumberField;
    protected JTextField invoiceNumberField;
    protected SBACPanel advancedClientPanel;
    /**
     * Client name source that `buildQuery` uses on both tabs.
     */
    protected SBACPanel simpleClientPanel;
    // End of variables declaration
}
