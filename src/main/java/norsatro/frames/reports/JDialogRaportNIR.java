/*
 * Shows a filterable, paged report of NIR transactions in a dialog, along with the actions for
 * each row: preview, print all, edit, supplier contact data, editing remarks, and issuing or
 * viewing the linked supplier invoice. The constructor builds the Swing widgets with buildLayout.
 * bindPagingModel then wires a PagingModelNIR, the table, the paging controls and sorting, and
 * runs a first refresh. Each load goes through getQueryResult, which calls buildQuery to get the
 * SQL and the matching positional values in queryParams, then fills the paging model. showResults
 * chooses between the results panel and the no-results panel. The row button cell and the row
 * listener set the selectedRow field, and the popup menu actions read it.
 */
package norsatro.frames.reports;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperPrintManager;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.Furnizor;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Serie;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.JDialogDateContactFurnizori;
import norsatro.frames.JDialogFacturaAchizitie;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelNIR;
import norsatro.frames.reports.pm.RecordNIR;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.JDialogPrintAll;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiButtonCell;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Extends JDialogRaport and uses the paging model, table, date pickers, paging buttons and refresh
 * cycle that it does not declare itself. This class supplies the NIR query, the table type, the
 * two-button row cell and the popup actions.
 */
public class JDialogRaportNIR extends JDialogRaport {
    /**
     * Table row index of the NIR that the popup actions work on. It is -1 until the options button
     * or onRowChanged sets it. editNir, showSupplierContact and createInvoiceForNir all read it,
     * so those actions depend on one of the setters having run first.
     */
    private int selectedRow = -1;

    /**
     * HTML notes that showResults appends to messageLabel when hasCancelled or hasSuspended
     * reports such rows. Both fragments are wrapped in a single html element, so each div keeps
     * its own colour and alignment.
     */
    public final static String cancelledNote = "<div style=\"font-family:Verdana;font-size:10;color:#d20202\" align=\"left\">" +
            "* NIR-uri Anulate (nu sunt luate in calcul la total)</div>";
    public final static String suspendedNote = "<div style=\"font-family:Verdana;font-size:10;color:#707070\" align=\"center\">" +
            "* NIR-uri Suspendate (nu sunt luate in calcul la total)</div>";

    private javax.swing.JPanel panelSupplierFilter;
    private javax.swing.JLabel labelNumber;
    private javax.swing.JLabel labelSerie;
    private javax.swing.JLabel labelAccompanyingDoc;
    private javax.swing.JLabel labelSerieSimple;
    private javax.swing.JMenuItem menuItemSupplierData;
    private javax.swing.JMenuItem menuItemEdit;
    private javax.swing.JMenuItem menuItemCreateInvoice;
    private javax.swing.JPanel panelDates;
    private javax.swing.JPanel panelAdvancedSearch;
    private javax.swing.JPanel panelStartDate;
    private javax.swing.JPanel panelFromDate;
    private javax.swing.JPanel panelEndDate;
    private javax.swing.JPanel panelToDate;
    private javax.swing.JPopupMenu popupMenuOptions;
    private javax.swing.JPanel panelSimpleSearch;
    private javax.swing.JPanel panelSimpleFields;
    private javax.swing.JPanel panelAdvancedFields;
    private javax.swing.JPanel panelButtons;
    private javax.swing.JPanel panelDocumentFilters;
    private javax.swing.JTextField fieldAccompanyingDoc;
    private SBACPanel autoSuggestGestiuneAdvanced;
    private SBACPanel autoSuggestGestiune;
    private javax.swing.JTabbedPane tabbedSearch;
    private javax.swing.JButton buttonFilter;
    private javax.swing.JButton buttonExportExcel;
    private javax.swing.JButton buttonPrintAll;
    private javax.swing.JButton buttonResetFilter;
    private javax.swing.JButton buttonExit;
    private javax.swing.JComboBox comboSerieAdvanced;
    private javax.swing.JComboBox comboSerieSimple;
    private javax.swing.JLabel labelSupplierCif;
    private javax.swing.JLabel labelSupplierCode;
    private javax.swing.JLabel labelContainsProduct;
    private javax.swing.JLabel labelStartDate;
    private javax.swing.JLabel labelFromDate;
    private javax.swing.JLabel labelEndDate;
    private javax.swing.JLabel labelToDate;
    private javax.swing.JLabel labelSupplier;
    private javax.swing.JLabel labelReceivingWarehouse;
    private javax.swing.JLabel labelReceivingWarehouseAdv;

    private javax.swing.JTextField fieldSupplierCif;
    private javax.swing.JTextField fieldSupplierCode;
    private javax.swing.JTextField fieldProduct;
    /**
     * buildLayout creates fieldSupplier and fieldProduct as SBAutoSuggesterJTextField.
     * fillClientFields casts fieldSupplier back to that type to read the id of the picked
     * supplier.
     */
    private javax.swing.JTextField fieldSupplier;
    private javax.swing.JTextField fieldNumber;

    /** Creates new form JDialogRaportNIR */
    public JDialogRaportNIR(Window parent, boolean modal) {
        // The dialog is created with no owner, and the given parent is kept in ownerWindow
        // instead. The edit, contact and invoice dialogs opened later use ownerWindow as their
        // owner; here the parent is only used to centre this dialog.
        super(null, modal);
        this.ownerWindow = parent;
        // buildLayout must run first, because bindPagingModel and initTable add to panels and read
        // fields that exist only after it.
        buildLayout();

        setJBSearchButton(buttonFilter);

        // bindPagingModel creates noResultsPanel, so its label can only be set after this call.
        // bindPagingModel also ends with refresh, so the first query runs inside the constructor.
        bindPagingModel(new PagingModelNIR());
        noResultsPanel.setLabel("Nu exista nici un NIR care sa corespunda criteriilor de cautare!");

        messageLabel.setText("");

        // Both buttons go into the paging bar held by the base dialog. Print-all is placed at grid
        // column 5, and only when the facility check passes.
        topPagingPanel.add(buttonExportExcel);

        // isBlocked is true when the edition has the facility (the naming is inverted), as in the other tabs.
        if(Versiuni.isBlocked(Facilitate.PRINT_ALL_DOCUMENTS)){
            topPagingPanel.add(buttonPrintAll, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        }

        setLocationRelativeTo(parent);
    }

    /**
     * Wires the given paging model into the dialog and finishes the layout. It adds the results
     * and no-results panels, wraps the whole content pane in a scroll pane, creates the table
     * through initTable, hooks the page-size controls and column sorting, and finally loads data.
     * Each call adds the panels and listeners again, so it is called once, after buildLayout.
     */
    public void bindPagingModel(PagingModel pm){
        this.pagingModel = pm;

        // When the supplier field loses focus, fillClientFields copies the chosen supplier's CIF
        // and code into the two fields beside it.
        if(fieldSupplier != null){
            fieldSupplier.addFocusListener(new FocusListener() {
                @Override
                public void focusGained(FocusEvent e) {}

                @Override
                public void focusLost(FocusEvent e) {
                    fillClientFields(e);
                }
            });
        }

        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();

        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 10;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        // Results go in grid row 2 with weighty 10, against 0.1 for the no-results panel in row 3,
        // so the table takes almost all spare height. showResults keeps only one of the two
        // visible.
        getContentPane().add(resultsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        noResultsPanel = new JPanelNoResults();
        getContentPane().add(noResultsPanel, gridBagConstraints);

        // The content pane built so far becomes the view of a scroll pane, which then replaces it.
        // The whole dialog, filters included, scrolls when the window is smaller than its content,
        // with a vertical unit step of 30 pixels.
        final JPanel main = (JPanel)getContentPane();
        final JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setContentPane(mainJsp);

        // Creates the table that the sorting setup below works on, and the date pickers that
        // buildQuery reads.
        initTable();

        // Shared by Enter in the page size field and by the apply button. A non-zero size is
        // written to rez_pagina in the flags row with the highest rowid, so it is stored in the
        // database. A failed update only prints the stack trace, and the new size is still applied
        // to the model.
        ActionListener pageNumberListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // A page size of 0 is ignored and leaves the current paging untouched.
                if (Integer.parseInt(pageSizeField.getText()) != 0) {
                    int ps = 0;
                    try {
                        ps = Integer.parseInt(pageSizeField.getText());
                        // persist the chosen page size
                        try{
                            DBAccess.fetchUid("update flags set rez_pagina = " + ps + " where rowid = " +
                                    "(select rowid from flags order by rowid desc limit 1)");
                        }catch (SQLException ex){
                            ex.printStackTrace();
                        }
                    } catch (NumberFormatException ex) {
                        return;
                    }
                    // After the model takes the new size, the page count is read back from it and
                    // shown in pageCountLabel.
                    pm.setPageSize(ps);
                    pageCount = pm.getPageCount();
                    pageCountLabel.setText(pageCount.toString());
                    // Between the two checks below, Next ends up enabled only when there is more
                    // than one page, while Previous follows the first check alone.
                    // updatePagingControls runs afterwards.
                    if (pm.getPageCount() <= 1) {
                        nextButton.setEnabled(false);
                        prevButton.setEnabled(false);
                    } else {
                        nextButton.setEnabled(true);
                        prevButton.setEnabled(true);
                    }

                    if (pm.getPageCount() > 1) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }

                    updatePagingControls();
                }
            }
        };

        pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);

        // Every column except the last gets the sort renderer. The last column holds the row
        // buttons from updateSummary and is left out. HeaderListener receives the mouse clicks on
        // the header.
        sortRenderer = new SortButtonRenderer();
        table.getTableHeader().setDefaultRenderer(sortRenderer);
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
        }
        headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
        table.getTableHeader().addMouseListener(headerListener);

        // First load, using the default filters and the dates set in initTable.
        refresh();

    }

    /**
     * Fills the supplier CIF and code from the supplier picked in fieldSupplier. An empty id means
     * nothing was picked, so both fields are cleared. Otherwise the supplier is loaded by its
     * numeric id and, if found, its CIF and supplier code are copied. A database error only prints
     * the trace and leaves the fields as they were.
     */
    @Override
    protected void fillClientFields(FocusEvent evt){
        String id = ((SBAutoSuggesterJTextField)fieldSupplier).getIdOfSelectedItem();
        if(!id.equals("")){
            try {
                Furnizor f = Furnizor.get(Integer.parseInt(id));
                if(f != null){
                    fieldSupplierCif.setText(f.getCif());
                    fieldSupplierCode.setText(f.getCodFunizor());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // Focus goes to the code field and is then passed on from it, which moves the cursor
            // past the fields just filled.
            fieldSupplierCode.requestFocus();
            fieldSupplierCode.transferFocus();
        }else{
            fieldSupplierCif.setText("");
            fieldSupplierCode.setText("");
        }
    }

    /**
     * Builds the report SQL from the current filters and, as a side effect, replaces queryParams
     * with the matching positional values. The SQL and the values are rebuilt together and must
     * stay in step. Supplier, product, number and accompanying-document filters apply only on the
     * advanced tab. The series and warehouse filters apply on both tabs, because their widgets
     * share state across tabs.
     */
    @Override
    public String buildQuery(){
        String lquery = "";

        // Tab 0 is the simple search, tab 1 the advanced one.
        boolean simpleSearch = tabbedSearch.getSelectedIndex() == 0;

        String dataInceput,dataSfarsit;
        // The date range is read from startDatePicker and endDatePicker whichever tab is selected.
        // If either date cannot be formatted, both bounds become empty strings and are still bound
        // to the BETWEEN test.
        try{
            dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
        }catch(Exception e){
            dataInceput = "";
            dataSfarsit = "";
        }
        // Values are added in the same order as the placeholders they fill: two dates, then name,
        // CIF, code, product, series, number, three document values and two warehouse values, each
        // only when its filter is present. Adding or moving a filter means putting its params.add
        // at the matching position.
        Vector<Object> params = new Vector<Object>();

        params.add(dataInceput);
        params.add(dataSfarsit);

        String wDenFurnizor = "";
        String denFurnizor = fieldSupplier.getText();
        // Supplier name, CIF and code must match exactly; they are not substring searches.
        if (denFurnizor.length() != 0 && !simpleSearch) {
            wDenFurnizor = " AND f.denumire = ? ";
            params.add(denFurnizor);
        }


        String wCifFurnizor = "";
        String cifFurnizor = fieldSupplierCif.getText();
        if (cifFurnizor.length() != 0 && !simpleSearch) {
            wCifFurnizor = " AND f.cif = ? ";
            params.add(cifFurnizor);
        }

        String wCodFurnizor = "";
        String codFurnizor = fieldSupplierCode.getText();
        if (codFurnizor.length() != 0 && !simpleSearch) {
            wCodFurnizor = " AND f.cod_furnizor = ? ";
            params.add(codFurnizor);
        }

        // The product filter is a substring match. For example, "lapte" becomes "%lapte%" and
        // matches any NIR that has at least one line whose article name contains it. It is tested
        // in a subquery, so the sums still cover every line of a matching NIR.
        String wProdus = "";
        String denProdus = fieldProduct.getText();
        if (denProdus.length() != 0 && !simpleSearch) {
            wProdus = "AND t.tranzactie_id IN (SELECT td2.tranzactie_id FROM tranzactii_detalii AS td2 " +
                    "INNER JOIN articole AS a2 ON(a2.articol_id = td2.articol_id) WHERE a2.denumire like ?) ";
            params.add("%" + denProdus + "%");
        }

        String wSerie = "";
        // Index 0 of the combo is the String Toate, which fails the instanceof test, so choosing
        // it adds no series filter. Any Serie selection filters on its serie text.
        final Object s = comboSerieAdvanced.getSelectedItem();
        if (s instanceof Serie) {
            wSerie = "AND s.serie = ? ";
            params.add(((Serie) s).getSerie());
        }

        String wNumar = "";
        // Number matching is a substring search: typing 12 binds %12%, which also matches 112 or
        // 120.
        final String numar = fieldNumber.getText();
        if (numar.length() != 0  && !simpleSearch) {
            wNumar = "AND t.nr_doc like ? ";
            params.add("%" + numar + "%");
        }

        // The typed text is compared with the invoice number, the invoice series and the linked
        // purchase document's serie_numar, so the same %text% value is bound three times. The
        // factura column in the SELECT joins these fields. With numar_factura empty and
        // serie_numar AB 12 it shows AB 12. With 123 and AB 12 it shows 123, AB 12. With 123 and
        // no linked document it shows 123.
        String wDocInsotitor = "";
        final String docInsotitor = fieldAccompanyingDoc.getText();
        if (docInsotitor.length() != 0 && !simpleSearch) {
            wDocInsotitor = "AND (t.numar_factura like ? OR t.serie_factura like ? " +
                    "OR docAchiz.serie_numar like ?) ";
            params.add("%" + docInsotitor + "%");
            params.add("%" + docInsotitor + "%");
            params.add("%" + docInsotitor + "%");
        }
        String wGestiune = "";
        // A NIR matches when the warehouse joined through either primitor_gestiune_id or
        // predator_gestiune_id has exactly this name, so the value is bound twice. The primitor
        // column in the SELECT shows the first of these names and falls back to the second when
        // the first is null.
        String gestiune = autoSuggestGestiuneAdvanced.getText();
        if (gestiune.length() != 0) {
            wGestiune = "AND (gprim.denumire = ? OR gpred.denumire= ?)";
            params.add(gestiune);
            params.add(gestiune);
        }



        // Grouping by tranzactie_id gives one row per NIR, newest id first, with valoare summing
        // quantity times entry price over its real detail rows. valoare_tva uses the line's VAT
        // rate only when CAST(f.cif AS INTEGER) is 0. In SQLite a CIF starting with letters casts
        // to 0 and a missing supplier gives null; both fall to ELSE and get the rate. A CIF of
        // plain digits gets none. The 0.0000 term keeps the division real: 10 units at 5 with rate
        // 19 give 9.5.
        lquery = "SELECT " +
                "IFNULL(f.denumire, '') AS furnizor, " +
                "(t.numar_factura || (case when (t.numar_factura = '') then (ifnull(docAchiz.serie_numar,'')) else" +
                " (case when (docAchiz.serie_numar is not null and docAchiz.serie_numar != '') then ', '|| ifnull(docAchiz.serie_numar, '') else ifnull(docAchiz.serie_numar, '') end) end)) AS factura, " +
                " ifnull(docAchiz.document_achizitie_id, -1) AS factura_achizitie_id, " +
                "s.serie AS serie_nir, " +
                "t.nr_doc AS numar_nir, " +
                "ifnull(t.observatii, '') AS observatii_nir, " +
                "t.data AS data, " +
                "t.status AS status, " +
                "case when gprim.denumire is null then gpred.denumire else gprim.denumire end AS primitor, " +
                "SUM(tdr.cantitate * tdr.pret_intrare) AS valoare, " +
                "SUM( " +
                "tdr.cantitate * tdr.pret_intrare * ( 0.0000 " +
                "+ CASE CAST(f.cif AS INTEGER) <> 0 WHEN 1 THEN 0 ELSE ifnull( tva.procent, 0 ) " +
                "END " +
                " ) / 100 ) AS valoare_tva, " +
                "t.precizie AS precizie, " +
                "t.tip_operatie AS tip_operatie," +
                "t.tranzactie_id as id " +
                "FROM tranzactii AS t " +
                "LEFT JOIN furnizori AS f ON(f.furnizor_id = t.furnizor_id) " +
                "INNER JOIN serii as s ON(s.serie_id = t.serie_id) " +
                "LEFT JOIN gestiuni as gprim ON(gprim.gestiune_id = t.primitor_gestiune_id) " +
                "LEFT JOIN gestiuni as gpred ON(gpred.gestiune_id = t.predator_gestiune_id) " +
                "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
                "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
                "LEFT JOIN cote_tva AS tva ON(td.tva_id = tva.tva_id) " +
                "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) " +
                "LEFT JOIN legaturi_nir_documente_achizitii_plati AS leg ON(t.tranzactie_id = leg.nir_id) " +
                "LEFT JOIN documente_achizitii AS docAchiz ON (leg.document_achizitie_id = docAchiz.document_achizitie_id) " +
                "WHERE  t.tip_doc = 'NIR' " +
                "AND t.data BETWEEN ? AND ? " + wDenFurnizor + wCifFurnizor + wCodFurnizor + wProdus + wSerie + wNumar + wDocInsotitor + wGestiune +
                " GROUP BY t.tranzactie_id" +
                " ORDER BY t.tranzactie_id desc ";

        // queryParams is replaced on each call rather than appended to, so values from an earlier
        // search never carry over into the next.
        queryParams = params.toArray();
        return lquery;
    }

    /**
     * Runs the report query and loads its rows into the paging model. buildQuery() is the first
     * argument, and Java evaluates arguments left to right, so queryParams is already rebuilt when
     * it is read as the second. The result set is closed once loadRecords has read it. On a
     * database error the stack trace is printed and nothing else is done here.
     */
    @Override
    protected void getQueryResult(){
        ResultSet rset = null;

        try{
            rset = DBAccess.queryRowsWithParams(buildQuery(), queryParams);
            pagingModel.resultSet = rset;
            pagingModel.loadRecords();
            rset.close();
        }catch(SQLException ex){
            ex.printStackTrace();
        }
    }

    /**
     * Table used by this report. The editable remarks column gets a multi-line editor that saves
     * to the database, and a row change opens the options menu near the mouse.
     */
    public class RaportNirTable extends RaportTable{
        @Override
        public TableCellEditor getCellEditor(int row, int column){
            final MultiLineCellEditor mle = new MultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener(){
                @Override
                public void editingStopped(ChangeEvent e){

                    System.out.println("source: " + e.getSource());
                    // The event source is the editor whose edit ended. Its row is a table row: it
                    // becomes a NIR id through getId for the database update, and a record index
                    // through getRealRow for the in-memory update.
                    MultiLineCellEditor mle = (MultiLineCellEditor)e.getSource();
                    int tranzactieNirId = ((PagingModelNIR) pagingModel).getId(mle.getRow());
                    System.out.println("nir id" + tranzactieNirId);

                    // store the edited remarks of the NIR
                    try{
                        // The edited text is saved to tranzactii.observatii right away. If the
                        // save fails, the stack trace is printed and the in-memory record is left
                        // as it was.
                        DBAccess.fetchUidWithParams("update tranzactii set observatii = ? where tranzactie_id = ?",
                                new Object[] {mle.getCellEditorValue().toString(), tranzactieNirId});
                    }catch (SQLException ex){
                        ex.printStackTrace();
                        return;
                    }

                    // This point is reached only after a successful save, so the record and the
                    // database hold the same remarks. Firing a row update repaints just that row.
                    pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(pagingModel.getColumnIndex("Observatii"), mle.getCellEditorValue().toString());
                    pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());
                }

                @Override
                public void editingCanceled(ChangeEvent e){
                }
            });
            if (column == pagingModel.editableColumn) {
                return mle;
            } else {
                return super.getCellEditor(row, column);
            }
        }

        @Override
        public void onRowChanged() {
            selectedRow = getSelectedRow();
            popupMenuOptions.show(table, getMousePosition().x + 10, getMousePosition().y);
        }
    }

    /**
     * Creates the NIR table, both pairs of date pickers, the tab icons and the series combo model,
     * and links the simple-tab widgets to the advanced ones. It is called from bindPagingModel and
     * relies on the panels that buildLayout made.
     */
    @Override
    protected void initTable(){
        table = new RaportNirTable();

        // The start date is the first day of the month of the date Common.getActivityDate returns
        // for NIR: a date on the 17th of a month gives the 1st of that month. The end date is
        // today.
        GregorianCalendar gcs = new GregorianCalendar();
        Date ds = Common.getActivityDate("NIR");
        gcs.setTime(ds);
        gcs.set(GregorianCalendar.DAY_OF_MONTH, 1);

        startDatePicker = new SBDatePicker(gcs.getTime());
        // defaultStartDate holds the same first-of-month value; the second assignment below stores
        // it again unchanged.
        defaultStartDate = gcs.getTime();
        endDatePicker = new SBDatePicker(new Date());
        panelStartDate.add(startDatePicker);
        panelEndDate.add(endDatePicker);
        defaultStartDate = gcs.getTime();

        // The simple tab has its own pickers with the same initial dates. They are separate
        // objects from the advanced pickers.
        startDatePickerSimple = new SBDatePicker(gcs.getTime());
        endDatePickerSimple = new SBDatePicker(new Date());
        panelFromDate.add(startDatePickerSimple);
        panelToDate.add(endDatePickerSimple);

        tabbedSearch.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        tabbedSearch.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));

        //ComboBox for receipt note series
        final Serie[] serii = Common.getSeries('n');
        Object[] strSerii = new Object[serii.length + 1];
        int k = 0;
        strSerii[k] = "Toate";
        for (k++; k < serii.length + 1; k++) {
            strSerii[k] = serii[k - 1];
        }

        comboSerieAdvanced.setModel(new DefaultComboBoxModel(strSerii));
        // DefaultComboBoxModel holds the selected item, so sharing one model shares the selection
        // too. buildQuery therefore reads only comboSerieAdvanced, and the series filter applies
        // on both tabs.
        comboSerieSimple.setModel(comboSerieAdvanced.getModel());

        // Points the inherited search, exit and reset fields at this dialog's own buttons.
        searchButton = buttonFilter;
        exitButton = buttonExit;
        resetButton = buttonResetFilter;

        // Both warehouse panels now edit the same document, so text typed on either tab appears on
        // both. buildQuery reads it from the advanced panel whichever tab is active. init then
        // runs on the advanced panel's text field after the swap.
        autoSuggestGestiuneAdvanced.setDocument(autoSuggestGestiune.getDocument());
        autoSuggestGestiuneAdvanced.getSbTextField().init();
    }

    /**
     * Installs the two-button cell in the last column and the handler for its clicks. rb holds the
     * buttons drawn by the renderer and eb those used by the editor. In each list, index 0 is the
     * preview button and index 1 the options button, and onButtonPushedAt receives that index.
     */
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

        new MultiButtonCell(table, rb, eb, pagingModel.getColumnCount() - 1);

        table.setSBButtonActionListener(new SBJTable.SBButtonActionListener() {
            @Override
            public void onButtonPushedAt(int buttonIndex, int row, int x, int y) {
                try {
                    PagingModel tm = (PagingModel) table.getModel();
                    Integer id = tm.getId(row);

                    selectedRow = row;
                    ReportGenerator r = null;
                    switch (buttonIndex) {
                        case 0:
                            // Preview: the row's id gives the transaction, and its series id and
                            // number load the NIR for the stock document preview.
                            Tranzactie nir = Tranzactie.get(id);
                            r = new ReportGenerator(NIR.load(nir.getSerieId(), nir.getNrDoc(), null));
                            r.showDocumentStocPreview();
                            break;
                        case 1:
                            // For a suspended or cancelled NIR the invoice item is disabled, so no
                            // supplier invoice can be issued or viewed from such a row.
                            if (pagingModel.isSuspendat(row) || pagingModel.isAnulat(row)) {
                                menuItemCreateInvoice.setEnabled(false);
                            } else {
                                menuItemCreateInvoice.setEnabled(true);
                            }
                            int col = pagingModel.getColumnCount() - 1;
                            Rectangle rect = table.getCellRect(selectedRow, col, false);

                            // The query returns factura_achizitie_id as -1 when no purchase
                            // document is linked. A positive id here switches the item to viewing
                            // the invoice; createInvoiceForNir makes the same test to choose its
                            // action.
                            RecordNIR record = ((PagingModelNIR) pagingModel).getRecord(row);
                            if(record.getFacturaAchizitieId() > 0){
                                menuItemCreateInvoice.setIcon(new ImageIcon("./images/buttons/preview.gif"));
                                menuItemCreateInvoice.setText("Vizualizeaza factura furnizor");
                            }else{
                                menuItemCreateInvoice.setIcon(new ImageIcon("./images/buttons/document-invoice2-plus.png"));
                                menuItemCreateInvoice.setText("Emite factura furnizor");
                            }

                            // x and y are added to the cell rectangle of selectedRow in the button
                            // column, so they are used as offsets inside that cell.
                            popupMenuOptions.show(table, x + rect.x, y + rect.y);

                            break;
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Button column that previews a NIR found by its series and number instead of by id. It reads
     * values 9 and 10 of the record as series text and document number, turns the series text into
     * a series id for type 'n', and uses the first NIR transaction with that id and number.
     */
    public class ButtonColumnVizualizareNIR extends ButtonColumn {
        public ButtonColumnVizualizareNIR(SBJTable table, int column, String text, ImageIcon icon){
            super(table, column, text, icon);
        }

        @Override
        public void actionPerformed(ActionEvent e){
            // Stops the cell edit before doing anything else, so the button cell is no longer
            // editing when the preview opens.
            fireEditingStopped();

            int row = table.getSelectedRow();
            PagingModelNIR pm = (PagingModelNIR)table.getModel();
            RecordNIR rec = pm.getRecord(row);

            Object serie = rec.getValueAt(9);
            Object nrDoc = rec.getValueAt(10);

            try {
                Tranzactie t = Tranzactie.findBySerieIdNrDoc(Common.getSerieId('n', serie.toString()), nrDoc.toString(), "NIR").get(0);
                try{
                    NIR nir;
                    // A null NIR throws an exception that is caught just below, so a document that
                    // cannot be loaded only prints a stack trace.
                    if((nir = NIR.load(t.getSerieId(), t.getNrDoc(), serie.toString())) != null){
                        ReportGenerator r = new ReportGenerator(nir);
                        r.showDocumentStocPreview();
                    }else{
                        throw new Exception("Documentul nu a fost introdus!");
                    }
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }

        }
    }

    /**
     * With results, the results panel replaces the no-results panel, and the cancelled and
     * suspended notes are shown only when the loaded model has such rows. With neither,
     * messageLabel is hidden. With no results only the two panels are swapped, and messageLabel
     * keeps its state.
     */
    @Override
    public void showResults(boolean areResults) {
        if (areResults) {
            messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
            String text = "";
            if (pagingModel.hasCancelled()) {
                text += cancelledNote;
            }

            if (pagingModel.hasSuspended()) {
                text += suspendedNote;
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
     * Creates every Swing component, sets texts, icons and action handlers, and lays out both
     * search tabs, the button bar and the tab pane on the GridBagLayout content pane, then packs.
     * It only builds widgets; the table, date pickers, combo model and data come later from
     * bindPagingModel and initTable.
     */
    private void buildLayout() {

        buttonExportExcel = new javax.swing.JButton();
        buttonPrintAll = new javax.swing.JButton();
        popupMenuOptions = new javax.swing.JPopupMenu();
        menuItemEdit = new javax.swing.JMenuItem();
        menuItemSupplierData = new javax.swing.JMenuItem();
        menuItemCreateInvoice = new javax.swing.JMenuItem();
        panelButtons = new javax.swing.JPanel();
        buttonFilter = new javax.swing.JButton();
        buttonResetFilter = new javax.swing.JButton();
        buttonExit = new javax.swing.JButton();
        tabbedSearch = new javax.swing.JTabbedPane();
        panelSimpleSearch = new javax.swing.JPanel();
        panelSimpleFields = new javax.swing.JPanel();
        labelFromDate = new javax.swing.JLabel();
        labelToDate = new javax.swing.JLabel();
        panelFromDate = new javax.swing.JPanel();
        panelToDate = new javax.swing.JPanel();
        labelSerieSimple = new javax.swing.JLabel();
        comboSerieSimple = new javax.swing.JComboBox();
        labelReceivingWarehouse = new javax.swing.JLabel();

        // Both warehouse suggesters read denumire from gestiuni, keyed by gestiune_id and limited
        // by the extra condition tip IN (1,2).
        autoSuggestGestiune = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip IN (1,2)");


        panelAdvancedSearch = new javax.swing.JPanel();
        panelAdvancedFields = new javax.swing.JPanel();
        panelDates = new javax.swing.JPanel();
        labelStartDate = new javax.swing.JLabel();
        panelStartDate = new javax.swing.JPanel();
        labelEndDate = new javax.swing.JLabel();
        panelEndDate = new javax.swing.JPanel();
        panelSupplierFilter = new javax.swing.JPanel();
        labelSupplierCode = new javax.swing.JLabel();
        fieldSupplierCode = new javax.swing.JTextField();
        labelSupplierCif = new javax.swing.JLabel();
        fieldSupplierCif = new javax.swing.JTextField();
        labelSupplier = new javax.swing.JLabel();
        // The supplier and product fields suggest names from the furnizori and articole tables.
        // fillClientFields reads the selected supplier's id from the first.
        fieldSupplier = new SBAutoSuggesterJTextField("furnizori", "denumire", "furnizor_id");
        labelReceivingWarehouseAdv = new javax.swing.JLabel();

        autoSuggestGestiuneAdvanced = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip IN (1,2)");


        panelDocumentFilters = new javax.swing.JPanel();
        comboSerieAdvanced = new javax.swing.JComboBox();
        labelSerie = new javax.swing.JLabel();
        labelNumber = new javax.swing.JLabel();
        fieldNumber = new javax.swing.JTextField();
        labelContainsProduct = new javax.swing.JLabel();
        fieldProduct = new SBAutoSuggesterJTextField("articole", "denumire", "articol_id");
        labelAccompanyingDoc = new javax.swing.JLabel();
        fieldAccompanyingDoc = new javax.swing.JTextField();

        buttonExportExcel.setText("Export Excel");
        buttonExportExcel.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        buttonExportExcel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportExcel(evt);
            }
        });

        buttonPrintAll.setText("Tipareste toate doc.");
        buttonPrintAll.setIcon(new ImageIcon("./images/buttons/printer.gif"));
        buttonPrintAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printAllDocuments(evt);
            }
        });

        popupMenuOptions.setToolTipText("Click pentru optiuni");

        // The three popup items act on selectedRow. The options button sets the third item's text
        // and icon before showing the menu, which replaces the empty text set here.
        menuItemEdit.setIcon(new javax.swing.ImageIcon("./images/buttons/edit.gif")); // NOI18N
        menuItemEdit.setText("Editare");
        menuItemEdit.setName("creeazaBazaAvize"); // NOI18N
        menuItemEdit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editNir(evt);
            }
        });
        popupMenuOptions.add(menuItemEdit);

        menuItemSupplierData.setIcon(new javax.swing.ImageIcon("./images/buttons/client.png"));
        menuItemSupplierData.setText("Date furnizor");
        menuItemSupplierData.setName("creeazaBazaBon");
        menuItemSupplierData.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showSupplierContact(evt);
            }
        });
        popupMenuOptions.add(menuItemSupplierData);

        menuItemCreateInvoice.setIcon(new javax.swing.ImageIcon("./images/buttons/document-invoice2-plus.png"));
        menuItemCreateInvoice.setText("");
        menuItemCreateInvoice.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createInvoiceForNir(evt);
            }
        });
        popupMenuOptions.add(menuItemCreateInvoice);

        // Closing the window disposes the dialog, the same as the exit button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport NIR-uri");
        getContentPane().setLayout(new java.awt.GridBagLayout());
        buttonFilter.setText("Filtreaza");
        buttonFilter.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        buttonFilter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyFilter(evt);
            }
        });
        panelButtons.add(buttonFilter);

        buttonResetFilter.setText("Reseteaza filtru");
        buttonResetFilter.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        buttonResetFilter.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetFilter(evt);
            }
        });
        panelButtons.add(buttonResetFilter);


        buttonExit.setText("Iesire");
        buttonExit.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        buttonExit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exit(evt);
            }
        });
        panelButtons.add(buttonExit);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The button bar takes grid row 1; bindPagingModel later puts the results in row 2 and the
        // no-results panel in row 3.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(panelButtons, gridBagConstraints);

        panelSimpleSearch.setLayout(new java.awt.GridBagLayout());

        panelSimpleFields.setLayout(new java.awt.GridBagLayout());

        labelFromDate.setText("De la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(labelFromDate, gridBagConstraints);

        labelToDate.setText("Pana la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(labelToDate, gridBagConstraints);

        panelToDate.setPreferredSize(new java.awt.Dimension(180, 20));
        panelToDate.setLayout(new javax.swing.BoxLayout(panelToDate, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(panelToDate, gridBagConstraints);

        panelFromDate.setMinimumSize(new java.awt.Dimension(80, 20));
        panelFromDate.setPreferredSize(new java.awt.Dimension(180, 20));
        panelFromDate.setLayout(new javax.swing.BoxLayout(panelFromDate, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(panelFromDate, gridBagConstraints);

        labelSerieSimple.setText("Serie");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(labelSerieSimple, gridBagConstraints);

        comboSerieSimple.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(comboSerieSimple, gridBagConstraints);

        labelReceivingWarehouse.setText("Gestiune primitoare");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(labelReceivingWarehouse, gridBagConstraints);

        autoSuggestGestiune.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // With no gridx or gridy set, GridBagLayout places the warehouse panel right after the
        // last component added, the label in row 0.
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSimpleFields.add(autoSuggestGestiune, gridBagConstraints);

        panelSimpleSearch.add(panelSimpleFields, new java.awt.GridBagConstraints());

        tabbedSearch.addTab("Cautare simpla", panelSimpleSearch);

        panelAdvancedSearch.setLayout(new java.awt.GridBagLayout());

        panelAdvancedFields.setLayout(new java.awt.GridBagLayout());

        panelDates.setLayout(new java.awt.GridBagLayout());

        labelStartDate.setText("Data inceput");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDates.add(labelStartDate, gridBagConstraints);

        panelStartDate.setMinimumSize(new java.awt.Dimension(80, 20));
        panelStartDate.setPreferredSize(new java.awt.Dimension(180, 20));
        panelStartDate.setLayout(new javax.swing.BoxLayout(panelStartDate, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDates.add(panelStartDate, gridBagConstraints);

        labelEndDate.setText("Data sfarsit");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDates.add(labelEndDate, gridBagConstraints);

        panelEndDate.setMinimumSize(new java.awt.Dimension(80, 20));
        panelEndDate.setPreferredSize(new java.awt.Dimension(180, 20));
        panelEndDate.setLayout(new javax.swing.BoxLayout(panelEndDate, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDates.add(panelEndDate, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdvancedFields.add(panelDates, gridBagConstraints);

        panelSupplierFilter.setLayout(new java.awt.GridBagLayout());

        labelSupplierCode.setText("Cod furnizor");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSupplierFilter.add(labelSupplierCode, gridBagConstraints);

        fieldSupplierCode.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        fieldSupplierCode.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSupplierFilter.add(fieldSupplierCode, gridBagConstraints);

        labelSupplierCif.setText("CIF furnizor");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSupplierFilter.add(labelSupplierCif, gridBagConstraints);

        fieldSupplierCif.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        fieldSupplierCif.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSupplierFilter.add(fieldSupplierCif, gridBagConstraints);

        labelSupplier.setText("Furnizor");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSupplierFilter.add(labelSupplier, gridBagConstraints);

        fieldSupplier.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        fieldSupplier.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSupplierFilter.add(fieldSupplier, gridBagConstraints);

        labelReceivingWarehouseAdv.setText("Gestiune primitoare");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelSupplierFilter.add(labelReceivingWarehouseAdv, gridBagConstraints);

        autoSuggestGestiuneAdvanced.setPreferredSize(new java.awt.Dimension(180, 20));
        // As on the simple tab, the warehouse panel has no grid position, so it lands right of the
        // label added just before it, with no insets.
        panelSupplierFilter.add(autoSuggestGestiuneAdvanced, new java.awt.GridBagConstraints());

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdvancedFields.add(panelSupplierFilter, gridBagConstraints);

        panelDocumentFilters.setLayout(new java.awt.GridBagLayout());

        comboSerieAdvanced.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(comboSerieAdvanced, gridBagConstraints);

        labelSerie.setText("Seria:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(labelSerie, gridBagConstraints);

        labelNumber.setText("Numar:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(labelNumber, gridBagConstraints);

        fieldNumber.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        fieldNumber.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(fieldNumber, gridBagConstraints);

        labelContainsProduct.setText("Contine Produsul");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(labelContainsProduct, gridBagConstraints);

        fieldProduct.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        fieldProduct.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(fieldProduct, gridBagConstraints);

        labelAccompanyingDoc.setText("Document insotitor");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(labelAccompanyingDoc, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelDocumentFilters.add(fieldAccompanyingDoc, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelAdvancedFields.add(panelDocumentFilters, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        // The advanced fields sit side by side in three groups: supplier filters in column 0,
        // dates in column 1 and document filters in column 2.
        panelAdvancedSearch.add(panelAdvancedFields, gridBagConstraints);

        tabbedSearch.addTab("Cautare avansata", panelAdvancedSearch);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(tabbedSearch, gridBagConstraints);

        pack();
    }

    /**
     * Clears the fields of both tab panels through Common.clearPanel, then moves focus first to
     * the advanced warehouse panel and then to the reset button.
     */
    private void resetFilter(ActionEvent evt) {
        Common.clearPanel(panelSimpleSearch);
        Common.clearPanel(panelAdvancedSearch);

        autoSuggestGestiuneAdvanced.requestFocus();
        resetButton.requestFocus();
    }

    /**
     * Names the export after the period in the advanced date pickers, each date written as
     * day-month-year with dashes and the two joined by a spaced dash.
     */
    private void exportExcel(ActionEvent evt) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();
        exportToExcel("Raport NIR-uri " + perioada);
    }

    /**
     * After a yes or no confirmation, prints the detailed stock document of each paging model
     * record from index 0 up to getRealRowCount, on a SwingWorker. The worker is not started here;
     * it is passed to JDialogPrintAll, which is then shown.
     */
    private void printAllDocuments(ActionEvent evt){
        if(Messages.askYesNo(this, "Ati ales sa printati toate facturile care corespund filtrarii" +
                " \nefectuate in raport! Doriti sa continuati? ", "Atentie!") != JOptionPane.YES_OPTION){
            return;
        }

        loadWorker = new SwingWorker(){
            @Override
            protected Object doInBackground() throws Exception {
                // Runs off the event thread. Before each NIR is printed, its series and number are
                // announced through a printing property change.
                return printDocuments();
            }

            protected Void printDocuments() throws Exception{
                PagingModelNIR pm = (PagingModelNIR) pagingModel;
                for(int i = 0; i < pm.getRealRowCount(); i++){
                    Tranzactie t = Tranzactie.get(pagingModel.records[i].getId());

                    NIR nir = NIR.load(t.getSerieId(), t.getNrDoc(), null);
                    firePropertyChange("printing", "old", "Se tipareste nir-ul nr. " + nir.getSerie() + nir.getNumar());
                    ReportGenerator r =
                        new ReportGenerator(nir);

                    System.out.println("Se tipareste nir-ul nr. " + nir.getSerie() + nir.getNumar());

                    final HashMap<String, JasperPrint> hashMap = r.getJasperPrintDocumentStoc();
                    final JasperPrint jpDetaliat = hashMap.get("model detaliat");
                    if(jpDetaliat != null){
                        // Only the model detaliat print is sent, straight to the printer without a
                        // print dialog because the second argument is false. A NIR whose map has
                        // no such entry is skipped.
                        JasperPrintManager.printReport(jpDetaliat, false);
                    }
                }

                return null;
            }


        };

        JDialogPrintAll dial = new JDialogPrintAll(this, loadWorker);
        dial.setVisible(true);

    }

    /**
     * Opens the edit dialog for the NIR at selectedRow, loaded by series id and number. After
     * setVisible returns, the query runs again, the table is told all data changed, and the same
     * row index is reselected if it still exists: row 5 stays selected only while the model has at
     * least 6 rows.
     */
    private void editNir(ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);
        try {
            Tranzactie nir = Tranzactie.get(id);
            JDialogAnulareEditareStergereEmiteri jdaes = new JDialogAnulareEditareStergereEmiteri(ownerWindow, true, NIR.load(nir.getSerieId(), nir.getNrDoc(), null), false);
            jdaes.setVisible(true);

            getQueryResult();
            pagingModel.fireTableDataChanged();
            if (selectedRow < pagingModel.getRowCount()) {
                table.setRowSelectionInterval(selectedRow, selectedRow);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up the supplier of the NIR at selectedRow and shows its CIF, e-mail, contact person
     * and phone in a dialog owned by ownerWindow.
     */
    private void showSupplierContact(ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);
        try {
            Tranzactie nir = Tranzactie.get(id);
            Furnizor furnizor = Furnizor.get(nir.getFurnizorId());
            new JDialogDateContactFurnizori(ownerWindow, true, furnizor.getCif(), furnizor.getEmail(),
                    furnizor.getPers_contact(), furnizor.getTelefon()).setVisible(true);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Action of the popup's invoice item. It previews the linked supplier invoice when the row has
     * one; otherwise a user with issuing rights can create an invoice from this NIR, which is then
     * linked to it.
     */
    private void createInvoiceForNir(ActionEvent evt) {
        final PagingModel tm = (PagingModel) table.getModel();
        final Integer id = tm.getId(selectedRow);
        try {
            Tranzactie nir = Tranzactie.get(id);
            RecordNIR record = ((PagingModelNIR) pagingModel).getRecord(selectedRow);
            if(record.getFacturaAchizitieId() > 0){
                try {
                    // Errors while loading or previewing the linked document are caught and
                    // printed here, so they do not reach the outer handler.
                    final ReportGenerator r = new ReportGenerator(DocumentAchizitie.getDocument(record.getFacturaAchizitieId()));
                    r.showFacturaFurnizor(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else{
                // Without issuing rights only an error message is shown. With them, the dialog's
                // last argument is 's' when the NIR has a positive getTranzactieStornataId and 'n'
                // otherwise.
                if(Common.getLoggedUser().isDreptEmitere()){
                    // Create a supplier's invoice for this NIR
                    JDialogFacturaAchizitie jdfp = new JDialogFacturaAchizitie(ownerWindow, null,
                        norsatro.db.beans.Furnizor.get(nir.getFurnizorId()),
                        (nir.getTranzactieStornataId() > 0 ? 's' : 'n'));

                    // For a VAT payer, table columns 8, 7 and 6 are passed in that order;
                    // otherwise column 6 is passed with two zero strings. These indexes follow
                    // PagingModelNIR's column layout, so reordering its columns means updating
                    // them.
                    if(Common.getPlatitorTva() == 'y'){
                        jdfp.setValori(tm.getValueAt(selectedRow, 8).toString(), tm.getValueAt(selectedRow, 7).toString(),
                                tm.getValueAt(selectedRow, 6).toString());
                    }else{
                        jdfp.setValori(tm.getValueAt(selectedRow, 6).toString(), "0", "0");
                    }
                    jdfp.setFromNIR(true);
                    jdfp.setVisible(true);
                    // Only a confirmed dialog creates a link, storing its closeOption as
                    // document_achizitie_id against this NIR id. refresh then reloads the rows, so
                    // the row reports a linked invoice and the menu item switches to viewing it.
                    if(jdfp.confirmed){
                        DBAccess.fetchUidWithParams("INSERT INTO legaturi_nir_documente_achizitii_plati " +
                            "(document_achizitie_id, nir_id) VALUES (?,?)", new Object[] {jdfp.closeOption, id});

                        refresh();
                    }
                }else{
                    Messages.showError(ownerWindow, "Nu aveti dreptul de a emite documente!", "Atentie");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void exit(ActionEvent evt) {
        dispose();
    }

    /**
     * The filter button simply reloads through the inherited refresh, which picks up the current
     * filter values.
     */
    private void applyFilter(ActionEvent evt) {
        refresh();
    }

    /**
     * Switches to the current company before anything else, then opens the dialog with no parent
     * and modal set to true.
     */
    public static void main(String[] args) {
        Common.switchFirma(Common.getCurrentFirma());
        new JDialogRaportNIR(null, true).setVisible(true);

    }


}
