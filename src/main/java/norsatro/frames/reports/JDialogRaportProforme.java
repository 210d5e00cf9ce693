/*
 * Builds a Swing dialog that searches, pages and acts on the rows of the proforme table. The
 * constructor first lays out the simple and advanced search tabs, then hands the filter components
 * and a PagingModelProforme to the base class through initReport. For each search, buildQuery
 * turns the current field and combo values into one SQL text over proforme joined with
 * proforme_articole, grouped so that each proforma appears once. updateSummary puts a preview
 * button and an options button in the last table column; the options button stores the clicked row
 * in selectedRow, which the edit, client data and invoice menu actions then read. The observations
 * column is edited in place and written straight back to the database, and a print-all action
 * reloads and prints every matching proforma on a background worker.
 */
package norsatro.frames.reports;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Client;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Proforma;
import norsatro.db.beans.Serie;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.JDialogDateContactClienti;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelProforme;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.JDialogPrintAll;
import norsatro.swingutils.MultiButtonCell;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Report dialog for proforme. The table, paging model, date pickers and search buttons it works
 * with are inherited from JDialogRaport; initTable and buildLayout create them, and buildQuery and
 * updateSummary supply the parts that are specific to proforme.
 */
public class JDialogRaportProforme extends JDialogRaport {

    /**
     * Row index of the last row whose cell button was pressed; it stays -1 until the first press.
     * The edit, client data and invoice menu actions all read it, so each of them acts on the row
     * that opened the menu.
     */
    int selectedRow=-1;
    /**
     * HTML note in red Verdana stating that annulled proforme are not counted in the total.
     */
    public static final String ANULATE_NOTE = "<div style=\"font-family:Verdana;font-size:10;color:#d20202\" "
                + "align=\"left\">* Proforme Anulate (nu sunt luate in calcul la total)</div>";
    
    /**
     * parent is kept in ownerWindow and is not passed to super, which gets null; positioning and
     * the child dialogs opened from the menu use ownerWindow. buildLayout must run before
     * initReport, because the client, CIF, client code and currency components passed to
     * initReport are created in buildLayout.
     */
    public JDialogRaportProforme(Window parent, boolean modal) {
        super(null, modal);
        ownerWindow=parent;
        buildLayout();
        
        initReport(advancedClientField,cifField9,clientCodeField,new PagingModelProforme() ,
                currencyCombo,currencyLabel);

        noResultsPanel.setLabel("Nu exista nici o proforma care sa corespunda criteriilor de cautare!");
        messageLabel.setText("* Proformele anulate sunt marcate cu rosu. Ele nu sunt luate in calcul la total.");
        // The Excel export button sits in the paging bar above the table.
        topPagingPanel.add(exportButton);
        // The print-all button is added only when Versiuni.isBlocked returns true for
        // PRINT_ALL_DOCUMENTS. It goes into the sixth column of the bar, with a 5-pixel gap on the
        // left.
        if(Versiuni.isBlocked(Facilitate.PRINT_ALL_DOCUMENTS)) {
            topPagingPanel.add(printAllButton,new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));

        }
        setLocationRelativeTo(parent);
    }

    /**
     * Builds the search SQL from the widgets. Each filter gives either a real condition or an
     * always-true placeholder such as 1=1, so the parts can be joined with "and" in a fixed order
     * without tracking which ones are active. The first tab (index 0) is the simple search: CIF,
     * client code, currency, number and product are ignored there, while the client name, the
     * series and the dates apply in both tabs.
     */
    @Override
    public String buildQuery() {
        String dataInceput = "";
        String dataSfarsit = "";
        boolean simpleSearch = tabbedPane.getSelectedIndex() ==0;
        //construim partile cererii SQL
        final String inc;
        final String serie;
        final String whereCifClient;
        final String contine;
        final String where;
        final String whereData;
        String whereIncasata;
        final String whereMoneda;
        final String whereNumar;
        final String whereDenumireClient;
        final String whereCodClient;
        if(advancedClientField.getText()== null && "".equals(advancedClientField.getText())) {
            whereDenumireClient = "1=1";
        } else {
            // This branch runs in both tabs and matches A.client_denumire against the
            // advancedClientField text, using the pattern built by Common.likePattern.
            whereDenumireClient = " A.client_denumire LIKE " + Common.likePattern(advancedClientField.getText());
        }

        //mai intai cifra
        if (!simpleSearch && !"".equals(cifField9.getText())) {
            // CIF and client code are matched with LIKE only in the advanced tab and only when the
            // field has text.
            whereCifClient = " A.client_cif LIKE " + Common.likePattern(cifField9.getText());
        }else {
            whereCifClient = " 1=1 ";
        }
        //apoi codul de client
        if(!simpleSearch && !"".equals(clientCodeField.getText())) {
            whereCodClient = " A.cod_client LIKE " + Common.likePattern(clientCodeField.getText());
        } else {
            whereCodClient = " 1=1 ";
        }
        //apoi datele
        try {
            // Both tabs read the range from startDatePicker and endDatePicker, formatted with
            // Common.isoDateFormat. Any exception while reading or formatting empties both
            // strings, and the date filter then drops out.
            dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
        } catch (Exception e) {
            dataInceput = "";
            dataSfarsit = "";
        }
        if (!"".equals(dataInceput) && !"".equals(dataSfarsit)) {
            // The range is inclusive at both ends because both sides are compared as date()
            // values. The 2=2 and 3=3 terms are always true and do not change the result.
            whereData = "2=2 and date(A.data_emiterii) >= date('" + dataInceput + "') AND date(A.data_emiterii) <= date('" + dataSfarsit + "') and 3=3";
        } else {
            whereData = "5=5";

        }


        //apoi incasata sau neincasata
        inc = paidCombo.getSelectedItem().toString();
        if (!inc.equals("Nu conteaza") && !simpleSearch) {
            if (inc.equals("Nu")) {
                whereIncasata = " A.incasata = 'n' ";
            }
            if (inc.equals("Da")) {
                whereIncasata = " A.incasata = 'y' ";
            } else {
                whereIncasata = "1=1";
            }
        } else {
            whereIncasata = "1=1";
        }
        //apoi seria
        if ((advancedSerieCombo.getSelectedItem() instanceof norsatro.db.beans.Serie )) {
            serie = "  A.serie =" + sqlLiteral(((Serie) advancedSerieCombo.getSelectedItem()).getSerie());
        } else {
            serie = "  1=1 ";
        }
        //apoi moneda
        if (!simpleSearch) {
            if ((currencyCombo.getSelectedItem() instanceof norsatro.db.beans.Moneda)) {
                // Currency is matched on the symbol of the chosen Moneda, quoted through
                // sqlLiteral.
                whereMoneda = "  A.moneda =" + sqlLiteral(((Moneda) currencyCombo.getSelectedItem()).getSimbol());
            } else {
                whereMoneda = "  1=1 ";
            }
            // The paging model is told whether a single currency is chosen. This is set only from
            // the advanced tab, so a simple search leaves the last value in place.
            pagingModel.setDontHideMoneda(currencyCombo.getSelectedItem() instanceof norsatro.db.beans.Moneda);
        } else {
            whereMoneda = "1=1";
        }
        //apoi numarul
        if (!simpleSearch && !"".equals(numberField.getText())) {
            whereNumar = " A.numar LIKE " + Common.likePattern(numberField.getText());
        } else {
            whereNumar = "1=1";
        }
        where = "SELECT A.proforma_id id,A.*, (case when A.anulata = 'y' then 'a' else 'v' end) as status FROM proforme A, proforme_articole B WHERE A.proforma_id=B.proforma_id and ";
        //apoi articole
        if (!productField.getText().equals("") && !simpleSearch) {
            contine = " B.denumire LIKE " + Common.likePattern(productField.getText());
        } else {
            contine = "1=1";
        }
        // "group by A.proforma_id" collapses the one-row-per-article join back to one row per
        // proforma. For example, a proforma with three articles, two of which match the product
        // text, gives two joined rows and one result row.
        final String sqlQuery = where + whereDenumireClient + " and " + whereCifClient + " and "
                + whereData + " and " + serie + " and "
                + whereNumar + " and " + whereMoneda + " and "
                + contine + " and "+whereCodClient+" group by A.proforma_id ";


        // The paid choice reaches the paging model as the combo index: 0 for "Nu conteaza", 1 for
        // "Da" and 2 for "Nu", in the order set in buildLayout.
        pagingModel.setIncasata(paidCombo.getSelectedIndex());
        return sqlQuery;
    }

    /**
     * Wraps the text form of value in single quotes and doubles any quote inside it, as SQL string
     * literals require; for example, a'b becomes 'a''b'. A null value becomes the literal 'null'.
     */
    private static String sqlLiteral(Object value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Table whose editable column uses a multi-line editor that saves each finished edit straight
     * to the observatii column of proforme.
     */
    public class RaportProformeTable extends JDialogRaport.RaportTable {

        public RaportProformeTable() {
            super();
        }

        /**
         * A new MultiLineCellEditor with its listener is built on every call. It is returned only
         * for pagingModel.editableColumn; every other column gets the inherited editor.
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            MultiLineCellEditor mle = new MultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {

                public void editingStopped(ChangeEvent e) {
                    System.out.println("source: " + e.getSource());
                    MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                    // The paging model turns the edited row index into the proforma id used by the
                    // update.
                    int proformaId = ((PagingModelProforme)pagingModel).getId(mle.getRow());
                    System.out.println("proforma id" + proformaId);
                    try {
                        // The database is updated first. If the update throws, the exception is
                        // printed and the table model is left as it was.
                        DBAccess.fetchUidWithParams("update proforme set observatii = ? where proforma_id = ?", new Object[]{mle.getCellEditorValue().toString(), proformaId});
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        return;
                    }
                    // After a successful update, the cached record at the index from getRealRow is
                    // changed in place, so the table shows the new text without running the query
                    // again. The row event that follows repaints only that row.
                    pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(pagingModel.getColumnIndex("Observatii"), mle.getCellEditorValue().toString());
                    pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());
                }

                public void editingCanceled(ChangeEvent e) {
                }
            });
            if (column == pagingModel.editableColumn) {
                return mle;
            }
            return super.getCellEditor(row, column);
        }
    }

    /**
     * Creates the table, the date pickers and the currency and series choices. The start date is
     * the first day of the month of the latest non-annulled proforma, or of the current month if
     * none is found; the end date is today.
     */
    @Override
    protected void initTable() {
        
        table = new RaportProformeTable();
        Common.isoDateFormat.format(new Date());
        // The inner select finds the latest issue day among non-annulled rows, and the outer
        // select fetches a data_emiterii value on that day; only the first row returned is read.
        Date ds = (Date) DBAccess.queryWithHandler("select data_emiterii from proforme where date(data_emiterii) = (select max(date(data_emiterii)) from proforme "
                + "where anulata!='y' and date(data_emiterii))",  null, new ResultSetHandler() {

            public Object handle(ResultSet rs) throws SQLException {
                if (rs.next()) {
                    try {
                        return Common.isoDateFormat.parse(rs.getString(1));
                    } catch (ParseException ex) {
                        System.out.println("no date found " + ex.getMessage());
                    }
                }
                // The handler returns today when there is no row or the text does not parse.
                return new Date();
            }
        });


        tabbedPane.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        tabbedPane.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));

        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(ds);
        // For example, if the latest proforma was issued on the 17th of a month, both start
        // pickers open on the 1st of that month.
        gc.set(Calendar.DAY_OF_MONTH, 1);
        startDatePicker = new SBDatePicker(gc.getTime());
        defaultStartDate = gc.getTime();
        endDatePicker = new SBDatePicker(new Date());
        fromDatePanel.add(startDatePicker);
        toDatePanel.add(endDatePicker);

        // The simple-tab pickers get the same start and end.
        startDatePickerSimple = new SBDatePicker(gc.getTime());
        endDatePickerSimple = new SBDatePicker(new Date());
        simpleFromDatePanel.add(startDatePickerSimple);
        simpleToDatePanel.add(endDatePickerSimple);

        Moneda[] monede = Common.getMonede();
        // Index 0 holds the String "Toate" and index i holds monede[i - 1]; buildQuery tells the
        // two kinds apart with instanceof Moneda. With three currencies, the model has four
        // entries.
        Object[] strMonede = new Object[monede.length + 1];
        strMonede[0] = "Toate";
        for (int i = 1; i < monede.length + 1; i++) {
            strMonede[i] = monede[i - 1];
        }
        currencyCombo.setModel(new DefaultComboBoxModel(strMonede));

        // Series are loaded with the 'p' type code and laid out the same way, with "Toate" first.
        Serie[] serii = Common.getSeries('p');
        Object[] strSerii = new Object[serii.length + 1];
        strSerii[0] = "Toate";
        for (int k = 1; k < serii.length + 1; k++) {
            strSerii[k] = serii[k - 1];
        }
        advancedSerieCombo.setModel(new DefaultComboBoxModel(strSerii));
        // Sharing one model keeps both series combos on the same selected item, and a change made
        // in either one reaches the item listeners of both.
        simpleSerieCombo.setModel(advancedSerieCombo.getModel());
        
        // These assignments point the base-class references at the components created in
        // buildLayout.
        clientSimplePanel = simpleClientField;
        clientAdvancedPanel = advancedClientField;
        searchButton = filterButton;
        resetButton = resetButton10;
        exitButton = exitButton18;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void buildLayout() {
        // All components are created before any listener or constraint is set, so the steps below
        // can refer to any of them.
        exportButton = new JButton();
        printAllButton = new JButton();
        optionsMenu = new JPopupMenu();
        editItem = new JMenuItem();
        clientDataItem = new JMenuItem();
        invoiceItem = new JMenuItem();
        tabbedPane = new JTabbedPane();
        simpleTab = new JPanel();
        simplePanel = new JPanel();
        simpleClientLabel = new JLabel();
        simpleFromDateLabel = new JLabel();
        simpleToDateLabel = new JLabel();
        simpleFromDatePanel = new JPanel();
        simpleToDatePanel = new JPanel();
        simpleSerieLabel = new JLabel();
        simpleClientField = new SBACPanel("clienti","denumire","client_id",true);
        simpleSerieCombo = new JComboBox();
        advancedPanel = new JPanel();
        clientPanel5 = new JPanel();
        clientCodeLabel = new JLabel();
        clientCodeField = new JTextField();
        cifLabel = new JLabel();
        cifField9 = new JTextField();
        clientLabel = new JLabel();
        advancedClientField = new SBACPanel("clienti","denumire","client_id",true);
        advancedDatePanel = new JPanel();
        advancedToDateLabel = new JLabel();
        advancedFromDateLabel = new JLabel();
        currencyLabel = new JLabel();
        currencyCombo = new JComboBox();
        fromDatePanel = new JPanel();
        toDatePanel = new JPanel();
        advancedFilterPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        advancedSerieCombo = new JComboBox();
        productField = new SBAutoSuggesterJTextField("articole", "denumire", "articol_id");
        productLabel = new JLabel();
        paidLabel = new JLabel();
        paidCombo = new JComboBox();
        advancedSerieLabel = new JLabel();
        buttonPanel = new JPanel();
        filterButton = new JButton();
        resetButton10 = new JButton();
        exitButton18 = new JButton();

        exportButton.setText("Export Excel");
        exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        // Each button, menu item and combo listener here forwards to a private method of this
        // class.
        exportButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                exportExcel(evt);
            }
        });

        printAllButton.setText("Tipareste toate doc.");
        printAllButton.setIcon(new ImageIcon("./images/buttons/printer.gif"));
        printAllButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                printAllProforme(evt);
            }
        });

        // The popup is opened by the options button in the last table column; see updateSummary.
        optionsMenu.setToolTipText("Click pentru optiuni");
        editItem.setIcon(new ImageIcon("./images/buttons/edit.gif"));
        editItem.setText("Editare");
        editItem.setName("creeazaBazaAvize");
        editItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                editProforma(evt);
            }
        });
        optionsMenu.add(editItem);

        clientDataItem.setIcon(new ImageIcon("./images/buttons/client.png"));
        clientDataItem.setText("Date client");
        clientDataItem.setName("creeazaBazaBon");
        clientDataItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                showClientData(evt);
            }
        });

        optionsMenu.add(clientDataItem);



        invoiceItem.setIcon(new ImageIcon("./images/buttons/document-invoice2-plus.png"));
        invoiceItem.setText("Factureaza proforma");
        // updateSummary disables this item for annulled rows before showing the menu.
        invoiceItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                invoiceProforma(evt);
            }
        });

        optionsMenu.add(invoiceItem);

        // Closing the window disposes the dialog, as the exit button does.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Raport Proforme");
        getContentPane().setLayout(new GridBagLayout());

        simplePanel.setLayout(new GridBagLayout());

        simpleClientLabel.setText("Client");
        // One GridBagConstraints object is reused for several components, and each field is set
        // again before every add. GridBagLayout copies the constraints when a component is added,
        // so later changes do not affect components already placed.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleClientLabel, gridBagConstraints1);

        simpleFromDateLabel.setText("De la data");
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleFromDateLabel, gridBagConstraints1);

        simpleToDateLabel.setText("Pana la data");
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleToDateLabel, gridBagConstraints1);

        simpleToDatePanel.setPreferredSize(new Dimension(180, 20));
        simpleToDatePanel.setLayout(new BoxLayout(simpleToDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleToDatePanel, gridBagConstraints1);

        simpleFromDatePanel.setMinimumSize(new Dimension(80, 20));
        simpleFromDatePanel.setPreferredSize(new Dimension(180, 20));
        simpleFromDatePanel.setLayout(new BoxLayout(simpleFromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleFromDatePanel, gridBagConstraints1);

        simpleSerieLabel.setText("Serie");
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleSerieLabel, gridBagConstraints1);

        // Placeholder model; initTable replaces it with the shared series model loaded from
        // Common.getSeries.
        simpleSerieCombo.setModel(new DefaultComboBoxModel(new String[]{"(wew)", "Toate"}));
        simpleSerieCombo.setPreferredSize(new Dimension(180, 20));
        // A change of series calls the inherited onFilterChanged.
        simpleSerieCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onSimpleSerieChanged(evt);
            }
        });

        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleSerieCombo, gridBagConstraints1);

        simpleClientField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        simplePanel.add(simpleClientField, gridBagConstraints1);

        simpleTab.add(simplePanel);

        tabbedPane.addTab("Cautare simpla", simpleTab);

        advancedPanel.setLayout(new GridBagLayout());

        clientPanel5.setLayout(new GridBagLayout());

        clientCodeLabel.setText("Cod client");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        clientPanel5.add(clientCodeLabel, gridBagConstraints1);

        clientCodeField.setHorizontalAlignment(JTextField.LEFT);
        clientCodeField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        clientPanel5.add(clientCodeField, gridBagConstraints1);

        cifLabel.setText("CIF");
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        clientPanel5.add(cifLabel, gridBagConstraints1);

        cifField9.setHorizontalAlignment(JTextField.LEFT);
        cifField9.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        clientPanel5.add(cifField9, gridBagConstraints1);

        clientLabel.setText("Client");
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        clientPanel5.add(clientLabel, gridBagConstraints1);

        advancedClientField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        clientPanel5.add(advancedClientField, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedPanel.add(clientPanel5, gridBagConstraints1);

        advancedDatePanel.setLayout(new GridBagLayout());

        advancedToDateLabel.setText("Pana la data");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(advancedToDateLabel, gridBagConstraints1);

        advancedFromDateLabel.setText("De la data");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(advancedFromDateLabel, gridBagConstraints1);

        currencyLabel.setText("Moneda");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(currencyLabel, gridBagConstraints1);

        // Placeholder model; initTable replaces it with "Toate" followed by the loaded currencies.
        currencyCombo.setModel(new DefaultComboBoxModel(new String[]{"Toate", "RON"}));
        currencyCombo.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(currencyCombo, gridBagConstraints1);

        fromDatePanel.setMinimumSize(new Dimension(80, 20));
        fromDatePanel.setPreferredSize(new Dimension(150, 20));
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(fromDatePanel, gridBagConstraints1);

        toDatePanel.setMinimumSize(new Dimension(80, 20));
        toDatePanel.setPreferredSize(new Dimension(150, 20));
        toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(toDatePanel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTH;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedPanel.add(advancedDatePanel, gridBagConstraints1);

        advancedFilterPanel.setLayout(new GridBagLayout());

        numberLabel.setText("Numar");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(numberLabel, gridBagConstraints1);

        numberField.setHorizontalAlignment(JTextField.LEFT);
        numberField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(numberField, gridBagConstraints1);

        // Placeholder model; initTable installs the series model here, and that same model is then
        // shared with simpleSerieCombo.
        advancedSerieCombo.setModel(new DefaultComboBoxModel(new String[]{"(wew)", "Toate"}));
        advancedSerieCombo.setPreferredSize(new Dimension(150, 20));
        advancedSerieCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                onAdvancedSerieChanged(evt);
            }
        });
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(advancedSerieCombo, gridBagConstraints1);

        productField.setHorizontalAlignment(JTextField.LEFT);
        productField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(productField, gridBagConstraints1);

        productLabel.setText("Contine produsul");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(productLabel, gridBagConstraints1);

        paidLabel.setText("Incasata");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(paidLabel, gridBagConstraints1);

        // The order of these three entries sets the index that buildQuery passes to setIncasata.
        paidCombo.setModel(new DefaultComboBoxModel(new String[]{"Nu conteaza", "Da", "Nu"}));
        paidCombo.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(paidCombo, gridBagConstraints1);

        advancedSerieLabel.setText("Serie");
        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(advancedSerieLabel, gridBagConstraints1);

        gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints1.weightx = 0.1;
        gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
        advancedPanel.add(advancedFilterPanel, gridBagConstraints1);

        tabbedPane.addTab("Cautare avansata", advancedPanel);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The tabs stretch horizontally across the dialog, while the button panel below them takes
        // the extra vertical space.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(tabbedPane, gridBagConstraints);

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                applyFilter(evt);
            }
        });

        buttonPanel.add(filterButton);

        resetButton10.setText("Reseteaza filtru");
        resetButton10.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetButton10.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                resetFilter(evt);
            }
        });

        buttonPanel.add(resetButton10);

        exitButton18.setText("Iesire");
        exitButton18.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton18.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.add(exitButton18);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    private void closeDialog(ActionEvent evt) {
        dispose();
    }

    private void exportExcel(ActionEvent evt) {
        // The title carries the advanced picker range as dd-MM-yyyy - dd-MM-yyyy. A null date
        // makes format throw, so both pickers must hold a date.
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();
        exportToExcel("Raport proforme " + perioada);
    }

    private void applyFilter(ActionEvent evt) {
        refresh();
    }

    private void onSimpleSerieChanged(java.awt.event.ItemEvent evt) {
        onFilterChanged(evt);
    }

    private void onAdvancedSerieChanged(java.awt.event.ItemEvent evt) {
        onFilterChanged(evt);
    }

    private void resetFilter(ActionEvent evt) {
        // Common.clearPanel empties both search panels. Focus then passes to the two client fields
        // in turn and ends on the reset button.
        Common.clearPanel(simplePanel);
        Common.clearPanel(advancedPanel);
        advancedClientField.requestFocus();
        simpleClientField.requestFocus();
        resetButton10.requestFocus();
    }

    private void printAllProforme(java.awt.event.ActionEvent evt) {
        // Asks for confirmation first, then builds a SwingWorker that prints and hands it to
        // JDialogPrintAll.
        if (Messages.askYesNo(this, "Ati ales sa printati toate proformele care corespund filtrarii \n"
                + "efectuate in raport! Doriti sa continuati? ", "Atentie!") != JOptionPane.YES_OPTION) {
            return;
        }
        loadWorker = new SwingWorker() {  //cream thread
            protected Void printRecords() throws Exception {
                // The loop runs over getRealRowCount() and loads each proforma again by its id
                // before printing it. The ids are read from records, which span all pages.
                for (int i = 0; i < pagingModel.getRealRowCount(); i++) {
                    Proforma p = Proforma.load("select * from proforme where proforma_id=?", new Object[]{pagingModel.records[i].getId()});
                    // Each step reports the series and number being printed as a "printing"
                    // property change on the worker.
                    firePropertyChange("printing", "old", "Se tipareste proforma nr. " + p.getSerie() + p.getNumar());
                    ReportGenerator r = new ReportGenerator(p);
                    System.out.println("Se tipareste proforma nr. " + p.getSerie() + p.getNumar());
                    // printReport is called with false, so JasperReports prints without showing a
                    // print dialog.
                    JasperPrintManager.printReport(r.generatePrint(p.getPrint_id(), p.getLayout_id()), false);
                }
                return null;
            }

            @Override
            protected Object doInBackground() throws Exception {
                return printRecords();
            }
        };

        JDialogPrintAll jda = new JDialogPrintAll(this, loadWorker);
        jda.setVisible(true);

    }

    private void editProforma(java.awt.event.ActionEvent evt) {
        // Reloads the proforma behind selectedRow and passes it to
        // JDialogAnulareEditareStergereEmiteri. After setVisible returns, the search is run again
        // and the table is told that all data changed.
        PagingModel tm = (PagingModel)table.getModel();
        Integer id = tm.getId(selectedRow);
        Proforma p = Proforma.load("select * from proforme where proforma_id =?", new Object[]{id});
        JDialogAnulareEditareStergereEmiteri jda = new JDialogAnulareEditareStergereEmiteri(ownerWindow, true, p, false);
        jda.setVisible(true);
        getQueryResult();
        pagingModel.fireTableDataChanged();
        // The previous row is selected again only if it still exists. For example, with
        // selectedRow 4 and only 4 rows left after the reload, nothing is selected.
        if (selectedRow < pagingModel.getRowCount()) {
            table.setRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    private void showClientData(java.awt.event.ActionEvent evt) {
        // Loads the proforma for selectedRow. The CIF and email come from its Client, while the
        // contact person and phone come from the proforma itself.
        PagingModel tm = (PagingModel)table.getModel();
        Integer id = tm.getId(selectedRow);
        Proforma p = Proforma.load("select * from proforme where proforma_id =?", new Object[]{id});
        Client client = p.getClient();
        JDialogDateContactClienti dateClient = new JDialogDateContactClienti(ownerWindow,
                true, client.getCif(), p.getClient().getEmail(), p.getClient_pers_contact(), p.getClient_telefon());
        dateClient.setVisible(true);
    }

    private void invoiceProforma(java.awt.event.ActionEvent evt) {
        PagingModel tm = (PagingModel)table.getModel();
        Integer id = tm.getId(selectedRow);
        // Only users whose isDreptEmitere is true can invoice; all others get an error message.
        if (Common.getLoggedUser().isDreptEmitere()) {
            Proforma p = Proforma.load("select * from proforme where proforma_id =?", new Object[]{id});
            Client client = p.getClient();
            // A row in incasari_proforme for this id means the proforma has already been invoiced,
            // and the user must confirm before another invoice is started.
            if (((Integer) DBAccess.queryWithHandler("select rowid from incasari_proforme where proforma_id=?", new Object[]{id}, new OneIntegerResultSetHandler())) > 0) {
                if (Messages.askYesNo(ownerWindow, "Aceasta proforma a fost facturata deja.\nDoriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
                    return;
                }

            }
            // The invoice dialog opens on its first tab with the proforma's client.
            // creareBazaProforme fills it from the id, and recalcTotals then updates the totals
            // before it is shown.
            JDialogFacturaNormala jdfn = new JDialogFacturaNormala(ownerWindow, true, 'n');
            jdfn.selectTab(0);
            jdfn.fillClient(client);
            jdfn.creareBazaProforme(id);
            jdfn.recalcTotals();
            jdfn.setVisible(true);
            // After setVisible returns, the search is run again and the table is told that all
            // data changed.
            getQueryResult();
            pagingModel.fireTableDataChanged();
        } else {
            Messages.showError(ownerWindow, "Nu aveti dreptul de a emite documente!", "Atentie");

        }
    }

    @Override
    public void updateSummary() {

        ArrayList<JButton> rb = new ArrayList<JButton>();
        ArrayList<JButton> eb = new ArrayList<JButton>();
        JButton prb = new JButton(new ImageIcon("./images/buttons/preview.gif"));
        prb.setOpaque(false);
        prb.setBorder(null);
        prb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        prb.setContentAreaFilled(false);
        rb.add(prb);
        JButton peb = new JButton(new ImageIcon("./images/buttons/preview.gif"));
        peb.setBorder(null);
        peb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        peb.setContentAreaFilled(false);
        eb.add(peb);
        JButton rrb = new JButton(new ImageIcon("./images/buttons/gear-arrow-down.png"));
        rrb.setOpaque(false);
        rrb.setBorder(null);
        rrb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        rrb.setContentAreaFilled(false);
        rb.add(rrb);
        JButton reb = new JButton(new ImageIcon("./images/buttons/gear-arrow-down.png"));
        reb.setBorder(null);
        reb.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        reb.setContentAreaFilled(false);
        eb.add(reb);

        // The cell covers the last column, the same column whose bounds are used to place the
        // popup menu.
        MultiButtonCell mbc2 = new MultiButtonCell(table, rb, eb, pagingModel.getColumnCount() - 1);

        table.setSBButtonActionListener(new SBJTable.SBButtonActionListener() {

            @Override
            public void onButtonPushedAt(int buttonIndex, int row, int x, int y) {
                try {
                    final PagingModel tm = (PagingModel)table.getModel();
                    Integer id = tm.getId(row);
                    // Storing the row here is what lets the menu actions reach this proforma once
                    // the menu is shown.
                    selectedRow = row;
                    switch (buttonIndex) {
                        // Preview reloads the proforma by id and opens a ReportGenerator preview
                        // of it.
                        case 0:
                            Proforma p = Proforma.load("select * from proforme where proforma_id =?", new Object[]{id});
                            ReportGenerator r = new ReportGenerator(p);
                            r.showPreview();
                            break;
                        case 1:
                            // Annulled rows still get the menu, but with invoicing disabled.
                            if(pagingModel.isAnulat(row)) {
                                invoiceItem.setEnabled(false);
                            } else {
                                invoiceItem.setEnabled(true);
                            }
                            int col = pagingModel.getColumnCount() - 1;
                            // x and y are shifted by the bounds of the last-column cell of the
                            // row, so the menu opens where the click landed.
                            Rectangle rect = table.getCellRect(selectedRow, col, false);
                            optionsMenu.show(table, x + rect.x, y + rect.y);
                            break;
                        default:
                    }
                } catch (Exception ex) {
                    // Any failure while loading or previewing is printed, and the click has no
                    // further effect.
                    ex.printStackTrace();
                }
            }
        });
    }

    public static void main(String args[]) {
        // Runs the dialog on the event dispatch thread, with no parent, after Common.switchFirma
        // selects "de test".
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                Common.switchFirma("de test");
                new JDialogRaportProforme(null, true).setVisible(true);
            }
        });
    }
    /**
     * Components created in buildLayout; several are also handed to the base class in the
     * constructor or in initTable.
     */
    private JButton resetButton10;    
    private javax.swing.JPanel clientPanel5;
    private javax.swing.JPanel advancedDatePanel;
    private javax.swing.JLabel advancedSerieLabel;
    private javax.swing.JLabel numberLabel;
    private javax.swing.JLabel simpleSerieLabel;
    private javax.swing.JMenuItem invoiceItem;
    private javax.swing.JMenuItem clientDataItem;
    private javax.swing.JMenuItem editItem;
    private javax.swing.JPanel advancedPanel;
    private javax.swing.JPanel fromDatePanel;
    private javax.swing.JPanel simpleFromDatePanel;
    private javax.swing.JPanel toDatePanel;
    private javax.swing.JPanel simpleToDatePanel;
    private javax.swing.JPopupMenu optionsMenu;
    private javax.swing.JPanel simplePanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel simpleTab;
    private javax.swing.JPanel advancedFilterPanel;
    private javax.swing.JTabbedPane tabbedPane;
    private javax.swing.JButton filterButton;
    private javax.swing.JButton exportButton;
    private javax.swing.JButton printAllButton;
    private javax.swing.JButton exitButton18;
    private javax.swing.JComboBox paidCombo;
    private javax.swing.JComboBox currencyCombo;
    private javax.swing.JComboBox advancedSerieCombo;
    private javax.swing.JComboBox simpleSerieCombo;
    private javax.swing.JLabel cifLabel;
    private javax.swing.JLabel clientCodeLabel;
    private javax.swing.JLabel productLabel;
    private javax.swing.JLabel advancedFromDateLabel;
    private javax.swing.JLabel simpleFromDateLabel;
    private javax.swing.JLabel advancedToDateLabel;
    private javax.swing.JLabel simpleToDateLabel;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JLabel simpleClientLabel;
    private javax.swing.JLabel paidLabel;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JTextField cifField9;
    private javax.swing.JTextField clientCodeField;
    private javax.swing.JTextField productField;
    private javax.swing.JTextField numberField;
    private SBACPanel advancedClientField;
    private SBACPanel simpleClientField;

}
