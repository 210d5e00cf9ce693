/*
 * Builds a report dialog that lists aviz records matching a simple or advanced search, with a
 * preview button and an options menu on each row for editing, client contact data and invoicing.
 * buildLayout creates every widget before the constructor hands the search fields, a
 * PagingModelAvize and the currency controls to initReport. initTable fills the date pickers and
 * the series and currency combos that buildQuery later reads. buildQuery turns the filter widgets
 * into one SQL string whose rows carry a status column, and showResults and updateSummary then
 * present the rows, note cancelled or suspended ones and wire the row buttons. The row picked with
 * a button is kept in selectedRow for the popup menu actions, and edits to the observations column
 * are written to the avize table and copied into the in-memory records.
 */
package norsatro.frames.reports;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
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
import norsatro.db.beans.Aviz;
import norsatro.db.beans.Client;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.JDialogDateContactClienti;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelAvize;
import norsatro.frames.reports.pm.RecordAvize;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.JDialogPrintAll;
import norsatro.swingutils.MultiButtonCell;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Supplies the aviz-specific hooks of JDialogRaport: buildQuery, initTable, updateSummary and
 * showResults are overrides, and the remaining members are widgets, their handlers and the actions
 * reached from the per-row options menu.
 */
public class JDialogRaportAvize extends JDialogRaport {

    /**
     * View row of the last row whose preview or gear button was pushed. It stays -1 until a button
     * is pushed, and the edit, client data and invoice menu actions use it as the row to act on.
     */
    int selectedRow = -1;
    /**
     * HTML fragment that showResults puts in messageLabel when the page model reports cancelled
     * rows. It can be joined with suspendedNoteHtml inside one html label.
     */
    public static final String cancelledNoteHtml = "<div style=\"font-family:Verdana;font-size:10;color:#FF0000\" align=\"left\">"
            + "* Avize anulate (nu sunt luate in calcul la total)"
            + "</div>";

    /**
     * Counterpart shown when suspended rows are present. When both apply it follows the cancelled
     * note.
     */
    public static final String suspendedNoteHtml = "<div style=\"font-family:Verdana;font-size:10;color:#707070\" align=\"center\">"
            + "* Avize suspendate (nu sunt luate in calcul la total)"
            + "</div>";

    /**
     * The dialog is created with no owner, and parent is kept in ownerWindow, which the edit,
     * client data and invoice dialogs opened from the menu use as their owner.
     */
    public JDialogRaportAvize(Window parent, boolean modal) {
        super(null, modal);
        ownerWindow = parent;
        // Must run before initReport, because every component passed to initReport is created
        // here. Calling it later would pass nulls.
        buildLayout();

        // Hands the client, CIF and client-code fields, a fresh PagingModelAvize and the currency
        // combo with its label to the shared report setup in the base class.
        initReport(clientAdvancedSearch,
                cifField2,
                codClientField2,
                new PagingModelAvize(),
                monedaComboBox, monedaLabel);
        noResultsPanel.setLabel("Nu exista nici un aviz care sa corespunda criteriilor de cautare!");
        // The export button always sits on the paging bar. The print-all button is added only when
        // Versiuni.isBlocked returns true for PRINT_ALL_DOCUMENTS, at grid column 5 with a 5-pixel
        // left gap.
        topPagingPanel.add(exportExcelButton);
        if (Versiuni.isBlocked(Facilitate.PRINT_ALL_DOCUMENTS)) {
            topPagingPanel.add(printAllButton,
                    new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                            GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        }
        // Runs after buildLayout has called pack, so the packed size is used when centring on
        // parent.
        setLocationRelativeTo(parent);
    }

    /**
     * Assembles the report SQL from the current widget values. Each filter starts as a tautology
     * such as 1=1, so the fixed chain of " and " joins stays valid SQL when a filter is unused.
     * Most filters apply only on the advanced tab.
     */
    @Override
    public String buildQuery() {

        // Tab 0 is the simple search. The CIF, client code, currency, number and product filters
        // are ignored there.
        boolean simpleSearch = searchTabbedPane.getSelectedIndex() == 0;

        // The client name filter reads clientAdvancedSearch on either tab. Common.likePattern
        // builds the LIKE operand from the typed text.
        String whereDenumireClient = "1=1";
        if (!"".equals(clientAdvancedSearch.getText())) {
            whereDenumireClient = " A.client_denumire LIKE " + Common.likePattern(clientAdvancedSearch.getText());
        }
        String whereCifClient = " 1=1 ";
        if (!"".equals(cifField2.getText())
                && (!simpleSearch)) {
            whereCifClient = " A.client_cif LIKE " + Common.likePattern(cifField2.getText());
        }
        String whereCodClient = " 1=1 ";
        if (!"".equals(codClientField2.getText())
                && (!simpleSearch)) {
            whereCodClient = " A.cod_client LIKE " + Common.likePattern(codClientField2.getText());
        }

        String dataInceput;
        String dataSfarsit;
        // If formatting either picker's date throws, both bounds are blanked. The date filter
        // below is then dropped entirely rather than applied on one side only.
        try {
            dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
        } catch (Exception e) {
            dataInceput = "";
            dataSfarsit = "";
        }

        String whereData = "1=1";
        if (!dataInceput.equals("")
                && !dataSfarsit.equals("")) {
            // Both bounds are inclusive and compared as calendar days through date(), so the time
            // part of data_emiterii never excludes a row issued on the end day.
            whereData = "2=2 and date(A.data_emiterii) >= date('" + dataInceput + "') AND date(A.data_emiterii) <= date('" + dataSfarsit + "') and 3=3";
        }

        // Reading only the advanced combo also covers the simple tab, because initTable gives both
        // series combos the same model. The leading "Toate" entry is a String, so it fails the
        // instanceof test and leaves the series unfiltered.
        String whereSeria = "  1=1 ";
        if (advancedSerieComboBox.getSelectedItem() instanceof Serie) {
            whereSeria = " A.serie = " + Common.quoteSql(((Serie) advancedSerieComboBox.getSelectedItem()).getSerie());
        }
        String whereMoneda = "1=1";
        // setDontHideMoneda is only called on the advanced tab, so a simple search keeps the value
        // the last advanced search set. It is true exactly when a specific currency is selected.
        if (!simpleSearch) {
            if (monedaComboBox.getSelectedItem() instanceof Moneda) {
                whereMoneda = " A.moneda =" + Common.quoteSql(((Moneda) monedaComboBox.getSelectedItem()).getSimbol());
            } else {
                whereMoneda = "  1=1 ";
            }
            pagingModel.setDontHideMoneda(monedaComboBox.getSelectedItem() instanceof Moneda);
        }

        String whereNumar = "1=1";
        if (!"".equals(numarField.getText())
                && (!simpleSearch)) {
            whereNumar = " A.numar LIKE " + Common.likePattern(numarField.getText());
        }

        // The product filter matches article names in avize_articole, which is why line items are
        // joined. An aviz matches if any one of its lines matches.
        String whereContine = "1=1";
        if (!produsField.getText().equals("")
                && (!simpleSearch)) {
            whereContine = " B.denumire LIKE " + Common.likePattern(produsField.getText());
        }

        // 0 = any, 1 = only invoiced avize, 2 = only avize not invoiced yet
        String whereAvFact;
        if (facturatComboBox.getSelectedIndex() > 0) {
            if (facturatComboBox.getSelectedIndex() == 1) {
                // avize_facturate lists invoiced avize by aviz_id, and this test compares it with
                // A.rowid.
                whereAvFact = "A.rowid in (select aviz_id from avize_facturate)";
            } else {
                whereAvFact = "A.rowid not in (select aviz_id from avize_facturate)";
            }
        } else {
            whereAvFact = "1=1";
        }

        // An aviz appears only if it has at least one avize_articole row, since B is joined
        // through the WHERE clause. The left join to tranzactii matches on series, number and
        // emission day. When no transaction matches, status falls back to 'v' for anulata = 'n'
        // and to 'a' for any other value.
        String sqlQuery
                = "SELECT A.rowid id,A.*, ifnull(t.status, (case when A.anulata = 'n' then 'v' else 'a' end)) as status "
                + "FROM avize A, avize_articole B "
                + "LEFT JOIN tranzactii t ON (A.serie_id = t.serie_id and A.numar = t.nr_doc and date(A.data_emiterii) = date(t.data)) "
                + "WHERE A.aviz_id=B.aviz_id and "
                + whereDenumireClient + " and " + whereCifClient + " and " + whereCodClient + " and " + whereData + " and " + whereSeria + " and "
                + whereNumar + " and " + whereMoneda + " and " + whereContine + " and " + whereAvFact
                + " group by A.aviz_id";

        // group by is to prevent displaying the same aviz twice..
        // an aviz can appear twice when there are two products with the same 'denumire'

        return sqlQuery;

    }

    /**
     * Table that gives the editable column a multi-line editor. The text committed in that editor
     * is saved as the aviz's observatii.
     */
    public class RaportAvizeTable extends RaportTable {

        public RaportAvizeTable() {
            super();
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // A new editor and listener are built on every call for any column, but only the one
            // for pagingModel.editableColumn is returned. Other columns fall through to
            // RaportTable's editor.
            MultiLineCellEditor mle = new MultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {

                // mle.getRow() is the view row of the edited cell. getId turns it into the aviz_id
                // used by the UPDATE, and getRealRow turns it into an index into
                // pagingModel.records.
                @Override
                public void editingStopped(ChangeEvent e) {
                    System.out.println("source: " + e.getSource());
                    MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                    int avizId = ((PagingModelAvize) pagingModel).getId(mle.getRow());
                    System.out.println("aviz id" + avizId);
                    try {
                        // The database update runs first. If it throws, the trace is printed and
                        // the in-memory record is left as it was.
                        DBAccess.fetchUidWithParams("update avize set observatii = ? where aviz_id = ?",
                                new Object[]{mle.getCellEditorValue().toString(), avizId});
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        return;
                    }

                    // The record's cell is located by the "Observatii" column name rather than a
                    // fixed index. Only the edited view row is then repainted.
                    pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(pagingModel.getColumnIndex("Observatii"), mle.getCellEditorValue().toString());
                    pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());

                }

                // Cancelling an edit changes neither the database nor the record.
                @Override
                public void editingCanceled(ChangeEvent e) {
                }
            });

            if (column == pagingModel.editableColumn) {
                return mle;
            } else {
                return super.getCellEditor(row, column);
            }
        }
    }

    /**
     * Creates the table and the data-dependent search widgets: date pickers opened at the start of
     * the latest active month, and currency and series lists headed by "Toate". It also points the
     * base class's generic fields at this dialog's panels and buttons.
     */
    @Override
    protected void initTable() {

        table = new RaportAvizeTable();

        String today = Common.isoDateFormat.format(new Date());
        // Finds the emission value on the latest day, up to today, that has a non-cancelled aviz.
        // The handler reads the first row only. With no such aviz, or a value isoDateFormat cannot
        // parse, it returns the current date instead.
        Date ds = (Date) DBAccess.queryWithHandler("select data_emiterii from avize where date(data_emiterii) = (select max(date(data_emiterii)) from avize where anulata!='y' and date(data_emiterii)<=date(?))",
                new Object[]{today}, new ResultSetHandler() {
                    @Override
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

        searchTabbedPane.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        searchTabbedPane.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));

        // The start is moved to day 1 of that month. If the last active aviz was issued on the
        // 17th, the report opens from the 1st of that month to today, and defaultStartDate keeps
        // that start.
        GregorianCalendar gcs = new GregorianCalendar();
        gcs.setTime(ds);
        gcs.set(GregorianCalendar.DAY_OF_MONTH, 1);
        startDatePicker = new SBDatePicker(gcs.getTime());
        defaultStartDate = gcs.getTime();
        endDatePicker = new SBDatePicker(new Date());
        advancedFromDatePanel.add(startDatePicker);
        advancedToDatePanel.add(endDatePicker);

        // The simple tab gets its own pair of pickers with the same starting values.
        startDatePickerSimple = new SBDatePicker(gcs.getTime());
        endDatePickerSimple = new SBDatePicker(new Date());
        simpleFromDatePanel.add(startDatePickerSimple);
        simpleToDatePanel.add(endDatePickerSimple);

        // Index 0 holds the String "Toate" and each currency moves up one slot. With three
        // currencies the array has four entries and monede[0] sits at index 1. buildQuery tells
        // "all" apart from a real currency by the instanceof Moneda check.
        Moneda[] monede = Common.getMonede();
        Object[] strMonede = new Object[monede.length + 1];
        int i = 0;
        strMonede[i] = "Toate";
        i++;
        int limit = monede.length + 1;
        for (; i < limit; i++) {
            strMonede[i] = monede[i - 1];
        }

        monedaComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(strMonede));

        // Series use the same layout, taken from Common.getSeries('a'). An empty series list still
        // yields the single "Toate" entry.
        Serie[] serii = Common.getSeries('a');
        Object[] strSerii = new Object[serii.length + 1];
        int k = 0;
        strSerii[k] = "Toate";
        k++;
        int slimit = serii.length + 1;
        for (; k < slimit; k++) {
            strSerii[k] = serii[k - 1];
        }

        advancedSerieComboBox.setModel(new javax.swing.DefaultComboBoxModel(strSerii));
        // Sharing the model keeps both series combos on the same selection, which buildQuery
        // relies on when it reads only the advanced one.
        simpleSerieComboBox.setModel(advancedSerieComboBox.getModel());

        // Maps this dialog's widgets onto the generic fields the base report class works with.
        clientSimplePanel = clientSimpleSearch;
        clientAdvancedPanel = clientAdvancedSearch;
        searchButton = filterButton;
        resetButton = resetFilterButton;
        exitButton = exitButton3;

    }

    /**
     * Installs the action column. MultiButtonCell draws the render buttons and reacts through the
     * edit buttons in the last model column. The listener receives the position of the pushed
     * button in the lists: 0 for preview and 1 for the gear menu.
     */
    @Override
    public void updateSummary() {

        // Both lists must stay in the same order, because the button index the table reports is
        // the position in these lists.
        ArrayList<JButton> renderButtons = new ArrayList<>();
        ArrayList<JButton> editButtons = new ArrayList<>();

        {

            JButton previewRenderButton = new JButton(new ImageIcon("./images/buttons/preview.gif"));
            previewRenderButton.setOpaque(false);
            previewRenderButton.setBorder(null);
            previewRenderButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            previewRenderButton.setContentAreaFilled(false);
            renderButtons.add(previewRenderButton);

            JButton previewEditButton = new JButton(new ImageIcon("./images/buttons/preview.gif"));
            previewEditButton.setBorder(null);
            previewEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            previewEditButton.setContentAreaFilled(false);
            editButtons.add(previewEditButton);
        }

        {
            JButton gearRenderButton = new JButton(new ImageIcon("./images/buttons/gear-arrow-down.png"));
            gearRenderButton.setOpaque(false);
            gearRenderButton.setBorder(null);
            gearRenderButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            gearRenderButton.setContentAreaFilled(false);
            renderButtons.add(gearRenderButton);

            JButton gearEditButton = new JButton(new ImageIcon("./images/buttons/gear-arrow-down.png"));
            gearEditButton.setBorder(null);
            gearEditButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            gearEditButton.setContentAreaFilled(false);
            editButtons.add(gearEditButton);
        }

        // The buttons go in the last column, pagingModel.getColumnCount() - 1. The popup
        // positioning below uses the same column.
        new MultiButtonCell(table, renderButtons, editButtons, pagingModel.getColumnCount() - 1);

        table.setSBButtonActionListener(new SBJTable.SBButtonActionListener() {
            @Override
            public void onButtonPushedAt(int buttonIndex, int row, int x, int y) {
                try {
                    PagingModelAvize tm = (PagingModelAvize) table.getModel();
                    Integer id = tm.getId(row);
                    // Remembered so the popup menu handlers, which run after this call returns,
                    // know which row to act on.
                    selectedRow = row;
                    switch (buttonIndex) {
                        case 0:
                            // Preview reloads the full aviz, then copies the status that the
                            // report query computed from the page record. That status comes from
                            // the joined tranzactii and anulata fallback, not from the avize row
                            // alone.
                            Aviz aviz = Aviz.loadByQuery("select * from avize where aviz_id=?", new Object[]{id});
                            RecordAvize ra = tm.getRecord(pagingModel.getRealRow(row));
                            aviz.setStatus(ra.getStatus());

                            ReportGenerator report = new ReportGenerator(aviz);
                            report.showPreview();

                            break;
                        case 1:
                            // Invoicing is offered only for rows that are neither suspended nor
                            // cancelled. Edit and client data stay enabled for every row.
                            if (pagingModel.isSuspendat(row) || pagingModel.isAnulat(row)) {
                                invoiceMenuItem.setEnabled(false);
                            } else {
                                invoiceMenuItem.setEnabled(true);
                            }
                            // The cell's rectangle origin is added to x and y, so the menu is
                            // placed in table coordinates next to the pushed button.
                            int col = pagingModel.getColumnCount() - 1;
                            Rectangle rect = table.getCellRect(selectedRow, col, false);
                            optionsPopupMenu.show(table, x + rect.x, y + rect.y);
                            break;
                        default:
                            break;
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Switches between the results panel and the no-results panel. With results, the message label
     * shows whichever of the cancelled and suspended notes apply and is hidden when neither does.
     */
    @Override
    public void showResults(boolean areResults) {
        if (areResults) {
            messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
            String text = "";
            if (pagingModel.hasCancelled()) {
                text += cancelledNoteHtml;
            }
            if (pagingModel.hasSuspended()) {
                text += suspendedNoteHtml;
            }
            if (text.isEmpty()) {
                messageLabel.setVisible(false);
            } else {
                messageLabel.setText("<html>" + text + "</html>");
                messageLabel.setVisible(true);
            }
        } else {
            resultsPanel.setVisible(false);
            noResultsPanel.setVisible(true);
        }

    }

    /**
     * Creates and places every widget: the simple tab, the advanced tab with client, date and
     * currency, and filter blocks, the tabbed pane above the button row, and the options popup. It
     * ends with pack, so the size is settled before the constructor centres the dialog.
     */
    private void buildLayout() {
        exportExcelButton = new JButton();
        printAllButton = new JButton();
        optionsPopupMenu = new JPopupMenu();
        editMenuItem = new JMenuItem();
        clientDataMenuItem = new JMenuItem();
        invoiceMenuItem = new JMenuItem();
        searchTabbedPane = new JTabbedPane();
        simpleSearchTab = new JPanel();
        simpleSearchPanel = new JPanel();
        simpleClientLabel = new JLabel();
        simpleFromDateLabel = new JLabel();
        simpleToDateLabel = new JLabel();
        simpleToDatePanel = new JPanel();
        simpleFromDatePanel = new JPanel();
        simpleSerieLabel = new JLabel();
        simpleSerieComboBox = new JComboBox<>();
        // Client name autosuggest panel for the simple tab, built on the clienti table's denumire
        // column with client_id, like the advanced one.
        clientSimpleSearch = new SBACPanel("clienti", "denumire", "client_id", true);
        advancedSearchTab = new JPanel();
        dateMonedaPanel = new JPanel();
        advancedToDateLabel = new JLabel();
        advancedFromDateLabel = new JLabel();
        monedaLabel = new JLabel();
        monedaComboBox = new JComboBox<>();
        advancedFromDatePanel = new JPanel();
        advancedToDatePanel = new JPanel();
        clientAdvancedPanel2 = new JPanel();
        codClientLabel = new JLabel();
        codClientField2 = new JTextField();
        cifLabel = new JLabel();
        cifField2 = new JTextField();
        advancedClientLabel = new JLabel();
        clientAdvancedSearch = new SBACPanel("clienti", "denumire", "client_id", true);

        advancedSearchPanel = new JPanel();
        produsLabel = new JLabel();
        advancedSerieLabel = new JLabel();
        numarLabel = new JLabel();
        numarField = new JTextField();
        advancedSerieComboBox = new JComboBox<>();
        // Product field that suggests from articole.denumire. Its text feeds the B.denumire LIKE
        // filter.
        produsField = new norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField("articole", "denumire", "articol_id");
        facturatLabel = new JLabel();
        facturatComboBox = new JComboBox<>();
        buttonsPanel = new JPanel();
        filterButton = new JButton();
        resetFilterButton = new JButton();
        exitButton3 = new JButton();

        exportExcelButton.setText("Export Excel");
        exportExcelButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        exportExcelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exportExcel(evt);
            }
        });

        printAllButton.setText("Tipareste toate doc.");
        printAllButton.setIcon(new ImageIcon("./images/buttons/printer.gif"));
        printAllButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                printAll(evt);
            }
        });

        optionsPopupMenu.setToolTipText("Click pentru optiuni");

        editMenuItem.setIcon(new ImageIcon("./images/buttons/edit.gif")); // NOI18N
        editMenuItem.setText("Editare");
        editMenuItem.setName("creeazaBazaAvize"); // NOI18N
        // Each menu item acts on selectedRow, which was set when the gear button opened the menu.
        editMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                editAviz(evt);
            }
        });

        optionsPopupMenu.add(editMenuItem);

        clientDataMenuItem.setIcon(new ImageIcon("./images/buttons/client.png")); // NOI18N
        clientDataMenuItem.setText("Date client");
        clientDataMenuItem.setName("creeazaBazaBon"); // NOI18N

        clientDataMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                showClientData(evt);
            }
        });

        optionsPopupMenu.add(clientDataMenuItem);

        // Its enabled state is set again for each row every time the gear menu opens.
        invoiceMenuItem.setIcon(new ImageIcon("./images/buttons/document-invoice2-plus.png")); // NOI18N
        invoiceMenuItem.setText("Factureaza avizul");
        invoiceMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                invoiceAviz(evt);
            }
        });
        optionsPopupMenu.add(invoiceMenuItem);

        // Closing the window disposes the dialog, the same as the Iesire button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport Avize");
        getContentPane().setLayout(new GridBagLayout());

        simpleSearchPanel.setLayout(new GridBagLayout());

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

        simpleToDatePanel.setPreferredSize(new Dimension(180, 20));
        simpleToDatePanel.setLayout(new BoxLayout(simpleToDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleToDatePanel, gridBagConstraints);

        simpleFromDatePanel.setMinimumSize(new Dimension(80, 20));
        simpleFromDatePanel.setPreferredSize(new Dimension(180, 20));
        simpleFromDatePanel.setLayout(new BoxLayout(simpleFromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleFromDatePanel, gridBagConstraints);

        simpleSerieLabel.setText("Serie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleSerieLabel, gridBagConstraints);

        simpleSerieComboBox.setPreferredSize(new Dimension(180, 20));
        simpleSerieComboBox.addItemListener(new java.awt.event.ItemListener() {
            @Override
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onSimpleSerieChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleSerieComboBox, gridBagConstraints);

        // Placed without gridx or gridy, so GridBagLayout positions it relative to the previously
        // added component.
        clientSimpleSearch.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleSearchPanel.add(clientSimpleSearch, gridBagConstraints);
        simpleSearchTab.add(simpleSearchPanel);

        searchTabbedPane.addTab("Cautare simpla", simpleSearchTab); // NOI18N

        advancedSearchTab.setLayout(new GridBagLayout());

        dateMonedaPanel.setLayout(new GridBagLayout());

        advancedToDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        dateMonedaPanel.add(advancedToDateLabel, gridBagConstraints);

        advancedFromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        dateMonedaPanel.add(advancedFromDateLabel, gridBagConstraints);

        monedaLabel.setText("Moneda");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        dateMonedaPanel.add(monedaLabel, gridBagConstraints);

        monedaComboBox.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        dateMonedaPanel.add(monedaComboBox, gridBagConstraints);

        advancedFromDatePanel.setMinimumSize(new Dimension(80, 20));
        advancedFromDatePanel.setPreferredSize(new Dimension(150, 20));
        advancedFromDatePanel.setLayout(new BoxLayout(advancedFromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        dateMonedaPanel.add(advancedFromDatePanel, gridBagConstraints);

        advancedToDatePanel.setMinimumSize(new Dimension(80, 20));
        advancedToDatePanel.setPreferredSize(new Dimension(150, 20));
        advancedToDatePanel.setLayout(new BoxLayout(advancedToDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        dateMonedaPanel.add(advancedToDatePanel, gridBagConstraints);

        // The date and currency block goes in column 1 of the advanced tab, between the client
        // block at column 0 and the filter block at column 2.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchTab.add(dateMonedaPanel, gridBagConstraints);

        clientAdvancedPanel2.setLayout(new GridBagLayout());

        codClientLabel.setText("Cod client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientAdvancedPanel2.add(codClientLabel, gridBagConstraints);

        codClientField2.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        codClientField2.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientAdvancedPanel2.add(codClientField2, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientAdvancedPanel2.add(cifLabel, gridBagConstraints);

        cifField2.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        cifField2.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientAdvancedPanel2.add(cifField2, gridBagConstraints);

        advancedClientLabel.setText("Client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientAdvancedPanel2.add(advancedClientLabel, gridBagConstraints);

        clientAdvancedSearch.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        clientAdvancedPanel2.add(clientAdvancedSearch, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchTab.add(clientAdvancedPanel2, gridBagConstraints);

        advancedSearchPanel.setLayout(new GridBagLayout());

        produsLabel.setText("Contine produsul");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(produsLabel, gridBagConstraints);

        advancedSerieLabel.setText("Serie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(advancedSerieLabel, gridBagConstraints);

        numarLabel.setText("Numar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(numarLabel, gridBagConstraints);

        numarField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        numarField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(numarField, gridBagConstraints);

        advancedSerieComboBox.setPreferredSize(new Dimension(150, 20));
        advancedSerieComboBox.addItemListener( (java.awt.event.ItemEvent evt) -> {
            onAdvancedSerieChanged(evt);
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(advancedSerieComboBox, gridBagConstraints);

        produsField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        produsField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(produsField, gridBagConstraints);

        facturatLabel.setText("Facturat");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(facturatLabel, gridBagConstraints);

        // The order of entries matters: buildQuery treats index 1 as invoiced and index 2 as not
        // invoiced.
        facturatComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"Nu conteaza", "Avize Facturate", "Avize Nefacturate"}));
        facturatComboBox.setPreferredSize(new Dimension(150, 20));
        facturatComboBox.addItemListener( (java.awt.event.ItemEvent evt) -> {
            onFacturatChanged(evt);
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchPanel.add(facturatComboBox, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedSearchTab.add(advancedSearchPanel, gridBagConstraints);

        searchTabbedPane.addTab("Cautare avansata", advancedSearchTab); // NOI18N

        // The tabbed pane stretches across the width. The button row below takes the extra
        // vertical space through weighty.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(searchTabbedPane, gridBagConstraints);

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onFilter(evt);
            }
        });
        buttonsPanel.add(filterButton);

        resetFilterButton.setText("Reseteaza filtru");
        resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                resetFilter(evt);
            }
        });
        buttonsPanel.add(resetFilterButton);

        exitButton3.setText("Iesire");
        exitButton3.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                closeDialog(evt);
            }
        });
        buttonsPanel.add(exitButton3);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(buttonsPanel, gridBagConstraints);

        pack();
    }

    private void closeDialog(ActionEvent evt) {
        dispose();
    }

    /**
     * Names the export after the advanced pickers' range in day-month-year form, with the two ends
     * joined by " - ".
     */
    private void exportExcel(ActionEvent evt) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();
        exportToExcel("Raport avize " + perioada);

    }

    /**
     * Rebuilds the results from the current filter values through the base class's refresh.
     */
    private void onFilter(ActionEvent evt) {
        refresh();
    }

    /**
     * Both series combos forward their changes to onFilterChanged. Because they share one model, a
     * single selection change fires item events on both combos.
     */
    private void onAdvancedSerieChanged(ItemEvent evt) {
        onFilterChanged(evt);
    }

    private void onSimpleSerieChanged(ItemEvent evt) {
        onFilterChanged(evt);
    }

    /**
     * Clears the simple panel and the whole advanced tab, then moves focus through both client
     * panels and leaves it on the reset button.
     */
    private void resetFilter(ActionEvent evt) {
        Common.clearPanel(simpleSearchPanel);
        Common.clearPanel(advancedSearchTab);
        clientAdvancedSearch.requestFocus();
        clientSimpleSearch.requestFocus();
        resetFilterButton.requestFocus();
    }

    private void onFacturatChanged(ItemEvent evt) {
    }

    /**
     * Asks first, and any answer other than 0 stops here. The printing itself runs in a
     * SwingWorker stored in loadWorker and given to a JDialogPrintAll, so the event thread stays
     * free while each aviz prints.
     */
    private void printAll(ActionEvent evt) {
        if (Messages.askYesNo(this,
                "Ati ales sa printati toate avizele care corespund filtrarii \n"
                + "efectuate in raport! "
                + "Doriti sa continuati? ",
                "Atentie!") != 0) {
            return;
        }
        loadWorker = new SwingWorker() {
            protected Void printAllRecords() throws Exception {
                // Loops over getRealRowCount, so every aviz matching the filter is printed, not
                // just the visible page. Each one is reloaded from the database by its id in
                // records, which span all pages.
                for (int i = 0; i < pagingModel.getRealRowCount(); i++) {
                    Aviz aviz = Aviz.loadByQuery("select * from avize where aviz_id=?", new Object[]{pagingModel.records[i].getId()});
                    // The "printing" property change carries a status line with series and number
                    // to any listeners on the worker.
                    firePropertyChange("printing", "old", "Se tipareste avizul nr. " + aviz.getSerie() + aviz.getNumar());
                    ReportGenerator report = new ReportGenerator(aviz);
                    System.out.println("Se tipareste avizul nr. " + aviz.getSerie() + aviz.getNumar());
                    // Passing false asks JasperPrintManager for no print dialog, so each report
                    // goes straight to printing without a prompt.
                    JasperPrintManager.printReport(report.generatePrint(
                            aviz.getPrint_id(),
                            aviz.getLayout_id()), false);
                }
                return null;
            }

            // Delegates to printAllRecords, so the loop is the whole background job. An exception
            // thrown by any aviz ends the remaining prints.
            @Override
            protected Object doInBackground() throws Exception {
                return printAllRecords();
            }

        };

        (new JDialogPrintAll(this, loadWorker)).setVisible(true);

    }

    /**
     * Opens the edit dialog for the aviz on selectedRow, then reloads the query and redraws the
     * table. The edit dialog is created modal, so the reload happens only after it closes.
     */
    private void editAviz(ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);
        Aviz aviz = Aviz.loadByQuery("select * from avize where aviz_id=?", new Object[]{id});
        (new JDialogAnulareEditareStergereEmiteri(ownerWindow, true, aviz, false)).setVisible(true);
        getQueryResult();
        pagingModel.fireTableDataChanged();
        // The same view row is selected again only if it still exists. With selectedRow 5 and only
        // five rows left (0 to 4), the selection is skipped.
        if (selectedRow < pagingModel.getRowCount()) {
            table.setRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Reloads the aviz and shows its client's CIF and email together with the contact person and
     * phone stored on the aviz itself.
     */
    private void showClientData(ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);
        Aviz aviz = Aviz.loadByQuery("select * from avize where aviz_id=?", new Object[]{id});
        Client client = aviz.getClient();

        (new JDialogDateContactClienti(ownerWindow, true, 
                client.getCif(), aviz.getClient().getEmail(), aviz.getClient_pers_contact(), aviz.getClient_telefon())).setVisible(true);
    }

    /**
     * Only users for whom isDreptEmitere is true may invoice. Others get an error message and
     * nothing is loaded.
     */
    private void invoiceAviz(ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);
        if (Common.getLoggedUser().isDreptEmitere()) {
            Aviz aviz = Aviz.loadByQuery("select * from avize where aviz_id=?", new Object[]{id});
            Client client = aviz.getClient();

            // Opens a JDialogFacturaNormala of type 'n' on its first tab, with the aviz's client
            // filled in.
            JDialogFacturaNormala jdfn = new JDialogFacturaNormala(ownerWindow, true, 'n');
            jdfn.selectTab(0);
            jdfn.fillClient(client);
            // creareBazaAvize builds the invoice from this aviz id. If it returns false, the
            // dialog is never shown and the report is not reloaded. Otherwise totals are
            // recalculated before display, and the report reloads after the modal dialog closes so
            // the invoiced state is current.
            if (jdfn.creareBazaAvize(id.intValue())) {
                jdfn.recalcTotals();
                jdfn.setVisible(true);
                getQueryResult();
                pagingModel.fireTableDataChanged();
            }
        } else {
            Messages.showError(ownerWindow, "Nu aveti dreptul de a emite documente!", "Atentie");
        }
    }

    /**
     * Standalone launch on the event dispatch thread. Common.switchFirma is called with the
     * current firm before the dialog is built.
     */
    public static void main(String args[]) {
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                JDialogRaportAvize dialog = new JDialogRaportAvize(null, true);
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify
    private JButton resetFilterButton;
    private JPanel clientAdvancedPanel2;
    private JPanel simpleSearchPanel;
    private JPanel dateMonedaPanel;
    private JLabel advancedSerieLabel;
    private JLabel numarLabel;
    private JLabel simpleSerieLabel;
    private JLabel facturatLabel;
    private JMenuItem invoiceMenuItem;
    private JMenuItem clientDataMenuItem;
    private JMenuItem editMenuItem;
    private JPanel advancedFromDatePanel;
    private JPanel simpleFromDatePanel;
    private JPanel advancedToDatePanel;
    private JPanel simpleToDatePanel;
    private JPopupMenu optionsPopupMenu;
    private JPanel buttonsPanel;
    private JPanel simpleSearchTab;
    private JPanel advancedSearchPanel;
    private JPanel advancedSearchTab;
    private JTabbedPane searchTabbedPane;
    private JButton filterButton;
    private JButton exportExcelButton;
    private JButton printAllButton;
    private JButton exitButton3;
    private JComboBox facturatComboBox;
    /**
     * Holds the "Toate" String followed by the Moneda objects set up in initTable.
     */
    private JComboBox monedaComboBox;
    private JComboBox advancedSerieComboBox;
    /**
     * Shares its model with advancedSerieComboBox, so both always show the same series.
     */
    private JComboBox simpleSerieComboBox;
    private JLabel cifLabel;
    private JLabel codClientLabel;
    private JLabel produsLabel;
    private JLabel advancedFromDateLabel;
    private JLabel simpleFromDateLabel;
    private JLabel advancedToDateLabel;
    private JLabel simpleToDateLabel;
    private JLabel advancedClientLabel;
    private JLabel simpleClientLabel;
    private JLabel monedaLabel;
    /**
     * CIF and client code filters apply only on the advanced tab.
     */
    private JTextField cifField2;
    private JTextField codClientField2;
    private JTextField produsField;
    private JTextField numarField;
    /**
     * Source of the client name filter on both search tabs.
     */
    private SBACPanel clientAdvancedSearch;
    private SBACPanel clientSimpleSearch;
    // End of variables declaration
}
