/*
 * Shows a Swing report dialog that lists stock documents of the inventory, price change,
 * consumption voucher and handover protocol types, filtered by date range, gestiune, type, number
 * and product. The constructor builds the two filter tabs in buildLayout, then setPagingModel
 * places the result panels, creates the table through initTable and wires the page-size and
 * sorting listeners. buildQuery turns the selected tab's fields into one parameterised SQLite
 * query and leaves its values in queryParams for getQueryResult to pass on with it. The loaded
 * rows live in a PagingModelAlteDocumente: the inner table writes edited notes back to it and to
 * the database, and the view-button column and the print-all worker read it to load each document
 * for preview or printing. showResults switches between the result and no-result panels and adds
 * notes about cancelled and suspended documents.
 */
package norsatro.frames.reports;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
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
import norsatro.db.beans.BonConsumOB;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.ModificarePret;
import norsatro.db.beans.ProcesVerbalPredarePrimire;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelAlteDocumente;
import norsatro.frames.reports.pm.RecordAlteDocumente;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumn;
import norsatro.swingutils.JDialogPrintAll;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogRaportAlteDocumente extends JDialogRaport {

    // variabile de instanta
    private JComboBox advancedDocTypeCombo;
    /**
     * Each filter exists twice, one set for the simple tab and one for the advanced tab, and
     * buildQuery reads only the set of the selected tab; the number and product fields exist only
     * on the advanced tab and are ignored while the simple tab is selected.
     */
    private JComboBox simpleDocTypeCombo;
    private JPanel advancedFilterPanel;
    private JLabel numberLabel;
    private JLabel advancedDocTypeLabel;
    private JLabel simpleDocTypeLabel;
    private JPanel advancedDatePanel;
    private JPanel advancedPanel;
    private JPanel advancedFromDateBox;
    private JPanel simpleFromDateBox;
    private JPanel advancedToDateBox;
    private JPanel simpleToDateBox;
    private JPanel simplePanel;
    private JPanel simpleFilterPanel;
    private JPanel advancedContainer;
    private JPanel buttonPanel;
    private JPanel advancedNumberPanel;
    /**
     * Declared as a plain JTextField but buildLayout fills it with an SBAutoSuggesterJTextField
     * over articole.denumire; its text becomes a LIKE pattern on article names in buildQuery.
     */
    private JTextField productField;
    /**
     * initTable gives this panel the text document of simpleGestunePanel, so a gestiune typed on
     * either tab shows on both.
     */
    private SBACPanel advancedGestiunePanel;
    private SBACPanel simpleGestunePanel;
    /**
     * Read only on the advanced tab; its text is matched as a substring of the series-and-number
     * column.
     */
    private JTextField numberField;
    private JTabbedPane tabbedPane;
    private JButton filterButton;
    private JButton exportExcelButton;
    private JButton printAllButton;
    private JButton resetButton2;
    private JButton exitButton2;
    private JLabel productLabel;
    private JLabel advancedFromDateLabel;
    private JLabel simpleFromDateLabel;
    private JLabel advancedToDateLabel;
    private JLabel simpleToDateLabel;
    private JLabel simpleGestiuneLabel;
    private JLabel advancedGestiuneLabel;

    /**
     * HTML fragment that showResults appends when the loaded records include cancelled documents;
     * it has no html element of its own because showResults wraps the combined text in one.
     */
    public static final String cancelledDocsNote = "<div style=\"font-family:Verdana;font-size:10;color:#d20202\" align=\"left\">" +
							"* Documente Anulate (nu sunt luate in calcul la total)" +
						"</div>";
    /**
     * Same role as cancelledDocsNote for suspended documents; when both apply, the red note comes
     * first and this grey one follows inside the same html element.
     */
    public static final String suspendedDocsNote = "<div style=\"font-family:Verdana;font-size:10;color:#707070\" align=\"center\">" + 
							"* Documente Suspendate (nu sunt luate in calcul la total)"+
						"</div>";

    /**
     * Creeaza o noua instanta a acestui dialog
     *
     * @param parent fereastra parinte, fata de care este pozitionat dialogul
     * @param modal modalitatea dialogului
     */
    public JDialogRaportAlteDocumente(Window parent, boolean modal) {
        // The dialog is created without an owner; the parent is kept in ownerWindow and is used
        // here only to position the dialog at the end of the constructor.
        super(null, modal);

        ownerWindow = parent;
        // buildLayout must run first, because setPagingModel calls initTable, which puts date
        // pickers into the date boxes and sets icons on tabbedPane, all created by buildLayout.
        buildLayout();
        setJBSearchButton(filterButton);
        // setPagingModel assigns a new noResultsPanel, so its label can only be set after this
        // call.
        setPagingModel(new PagingModelAlteDocumente());

        noResultsPanel.setLabel("Nu exista niciun document care sa corespunda criteriilor de cautare!");
        messageLabel.setText("");

        topPagingPanel.add(exportExcelButton);
        // The print-all button is added to the paging bar only when Versiuni.isBlocked returns
        // true for PRINT_ALL_DOCUMENTS, at grid column 5 with a 5-pixel left gap; otherwise it
        // keeps its listener but is never shown.
        if (Versiuni.isBlocked(Facilitate.PRINT_ALL_DOCUMENTS)) {
            topPagingPanel.add(printAllButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        }

        setLocationRelativeTo(parent);
    }

    /**
     * Besides storing the model, places the results panel at grid row 2 with most of the vertical
     * weight (10.0) and the no-results panel at row 3 (0.1), wraps the whole content pane in a
     * scroll pane, builds the table, hooks the page-size and header-sort listeners and finally
     * calls refresh.
     */
    public void setPagingModel(PagingModel pm) {
        this.pagingModel = pm;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 10.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(resultsPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        noResultsPanel = new JPanelNoResults();
        getContentPane().add(noResultsPanel, gridBagConstraints);

        // The content pane built so far becomes the view of a scroll pane with a 30-pixel scroll
        // step, so a small window scrolls instead of squeezing the filters and results.
        JPanel main = (JPanel) getContentPane();
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setContentPane(mainJsp);

        // initTable replaces table with a RaportAlteDocTable; the header renderer set-up below
        // must come after it so the renderers land on that table.
        initTable();

        // One listener serves both the page-size field (on Enter) and the apply button, so both
        // paths store and apply the size the same way.
        ActionListener pageNumberListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                // A page size of 0 returns here, leaving the stored size, the page count and the
                // navigation buttons unchanged.
                if (Integer.parseInt(pageSizeField.getText()) == 0) {
                    return;
                }
                //try to parse the value in rezultatePagina
                // and fallback to no update/no display if it's invalid
                int ps;
                try {
                    ps = Integer.parseInt(pageSizeField.getText());
                    //update the rezultate_pagina value
                    try {
                        // The size is written to rez_pagina of the flags row with the highest
                        // rowid so it outlasts this dialog; a database error is only printed and
                        // the new size is still applied below.
                        DBAccess.fetchUid("update flags set rez_pagina = " + ps + " where rowid = (select rowid from flags order by rowid desc limit 1)");
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                    }
                } catch (NumberFormatException ex) {
                    return;
                }
                // Example: with ps = 25, setPageSize(25) is followed by getPageCount, whose value
                // goes to pageCountLabel; a count of 1 or less disables both next and previous.
                pm.setPageSize(ps);
                pageCount = pm.getPageCount();
                pageCountLabel.setText(pageCount.toString());
                if (pm.getPageCount() <= 1) {
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                    prevButton.setEnabled(true);
                }
                // After both blocks, next is enabled exactly when there is more than one page and
                // previous follows the same rule from the first block; updatePagingControls runs
                // last.
                if (pm.getPageCount() > 1) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
                updatePagingControls();
            }
        };

        //set the listener of the page size controls
        pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);

        sortRenderer = new SortButtonRenderer();
        table.getTableHeader().setDefaultRenderer(sortRenderer);
        // Every column except the last gets the sort header renderer; the last model column is the
        // one updateSummary turns into the view-button column.
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
        }
        // Clicks on the header go to headerListener, which gets the same renderer the columns use.
        headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
        table.getTableHeader().addMouseListener(headerListener);
        // The same refresh the filter button triggers through applyFilter, so the dialog opens
        // with the default date range already applied.
        refresh();
    }

    /**
     * Builds the SQL from the selected tab, where index 0 is the simple tab added first in
     * buildLayout. Placeholders are appended in the same order as their values go into params (two
     * dates, gestiune twice, type, number, product), and that order must stay matched. The values
     * end up in queryParams, so callers read queryParams only after calling this method.
     */
    @Override
    public String buildQuery() {
        boolean simpleSearch = tabbedPane.getSelectedIndex() == 0;

        //selectam stringul cu data
        String dataInceput, dataSfarsit;
        try {
            // Both bounds come from the same tab's pickers, formatted with Common.isoDateFormat to
            // match the date(t.data) comparisons in the query.
            dataInceput = Common.isoDateFormat.format(simpleSearch ? startDatePickerSimple.getDate() : startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(simpleSearch ? endDatePickerSimple.getDate() : endDatePicker.getDate());
        } catch (Exception e) {
            // When a picker has no date or formatting throws, both bounds become empty strings
            // instead of aborting the build.
            dataInceput = "";
            dataSfarsit = "";
        }

        Vector<Object> params = new Vector<Object>();
        params.add(dataInceput);
        params.add(dataSfarsit);

        String wGestiune = "";
        String gestiune = "";
        // The gestiune is taken as text, so the filter matches gestiune names, not ids.
        gestiune = simpleSearch ? simpleGestunePanel.getText() : advancedGestiunePanel.getText();

        if (gestiune.length() != 0) {
            // The name is matched against either the handing or the receiving gestiune through the
            // select-list aliases, so one value is added twice; one typed name gives params date,
            // date, name, name.
            wGestiune = " AND (gestiune_predatoare = ? OR gestiune_primitoare = ?) ";
            params.add(gestiune);
            params.add(gestiune);
        }

        String wTipDoc = "";
        String tipDoc = "";
        // The type filter is compared with the document label made by the CASE in the query, so
        // the combo strings must stay spelled exactly like the CASE labels; "Toate" means no type
        // filter.
        tipDoc = simpleSearch ? simpleDocTypeCombo.getSelectedItem().toString() : advancedDocTypeCombo.getSelectedItem().toString();
        tipDoc = tipDoc.equals("Toate") ? "" : tipDoc;
        if (tipDoc.length() != 0) {
            wTipDoc = " AND document = ? ";
            params.add(tipDoc);
            ((PagingModelAlteDocumente) pagingModel).showTotals = true;
        } else {
            ((PagingModelAlteDocumente) pagingModel).showTotals = false;
        }

        String wNumar = "";
        String numar = numberField.getText();
        // A substring match on serieNumar (series followed by number); typing 12 matches number 12
        // and also 112. Text left in the advanced field is ignored while the simple tab is
        // selected.
        if (numar.length() != 0 && !simpleSearch) {
            wNumar = "AND serieNumar like ? ";
            params.add("%" + numar + "%");
        }

        String wProdus = "";
        String denProdus = productField.getText();

        // The product is tested in a subquery, so the value still covers every line of a
        // matching document.
        if (denProdus.length() != 0 && !simpleSearch) {
            // The subquery matches any document with at least one article whose name contains the
            // typed text.
            wProdus = "AND t.tranzactie_id IN (SELECT td2.tranzactie_id FROM tranzactii_detalii AS td2 " +
                    "INNER JOIN articole AS a2 ON(a2.articol_id = td2.articol_id) WHERE a2.denumire like ?) ";
            params.add("%" + denProdus + "%");
        }

        // Each transaction row is joined to its detail rows and their real detail rows and then
        // grouped back to one row per transaction, newest id first. The receiving gestiune falls
        // back to that of another transaction with the same tip_doc and nr_doc and tip_operatie
        // 'I' when this row has none; serieNumar is empty whenever nr_doc contains a slash;
        // valoare sums quantity times the markup price, or times the entry price when
        // pret_cu_adaos is 0. Consumption vouchers and handover protocols appear only with a
        // handing gestiune above 0.
        String lquery = "SELECT " +
                "t.tranzactie_id          AS tranzactie_id, " +
                "t.tip_doc                AS tip_doc, " +
                "(CASE WHEN t.tip_doc = 'INV' THEN 'Inventar' " +
                "WHEN t.tip_doc = 'PVMP' THEN 'Modificare pret' " +
                "WHEN t.tip_doc = 'BCOB' THEN 'Bon consum obiecte inventar' " +
                "WHEN t.tip_doc = 'PVPP' THEN 'Proces verbal predare primire' " +
                "ELSE '' END)                     AS document, " +
                "ifnull(gpred.denumire, '')                           AS gestiune_predatoare, " +
                "t.predator_gestiune_id                               AS gestiune_predatoare_id, " +
                "ifnull(gprim.denumire, gprim_extra.denumire)         AS gestiune_primitoare, " +
                "(CASE WHEN t.primitor_gestiune_id >0 THEN t.primitor_gestiune_id ELSE " +
                		"t_extra.primitor_gestiune_id END)                                                 AS gestiune_primitoare_id, " +
                "t.data                   AS data, " +
                "(CASE WHEN t.nr_doc LIKE '%/%' THEN '' ELSE ifnull(t.serie, '') || t.nr_doc END)                     AS serieNumar, " +
                "ifnull(t.observatii, '') AS observatii, " +
                "t.serie_id               AS serieId, " +
                "t.nr_doc                 AS nrDoc, " +
                "(CASE WHEN tdr.pret_cu_adaos <> 0 THEN SUM(tdr.cantitate*tdr.pret_cu_adaos) ELSE sum(tdr.cantitate*tdr.pret_intrare) END)                     AS valoare, " +
                "SUM(td.articol_id)       AS sum_art_ids, " +
                "t.precizie               AS precizie, " +
                "t.status                 AS status " +
                "FROM tranzactii t " +
                "LEFT JOIN gestiuni AS gpred ON (gpred.gestiune_id = t.predator_gestiune_id) " +
                "LEFT JOIN gestiuni AS gprim ON (gprim.gestiune_id = t.primitor_gestiune_id) " +
                "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) " +
                "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
                "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) " +
                "LEFT JOIN  tranzactii t_extra on (t_extra.tip_doc = t.tip_doc and t_extra.nr_doc = t.nr_doc and" +
                		"  t_extra.tip_operatie= 'I') "+
                "LEFT JOIN gestiuni as gprim_extra ON (gprim_extra.gestiune_id = t_extra.primitor_gestiune_id) "+
                "WHERE " +
                "(t.tip_doc = 'INV' OR t.tip_doc = 'PVMP' OR t.tip_doc = 'BCOB' OR t.tip_doc = 'PVPP') " +
                "AND date(t.data) >= ? " +
                "AND date(t.data) <= ? " +
                "AND (CASE WHEN t.tip_doc = 'BCOB' OR t.tip_doc = 'PVPP' THEN t.predator_gestiune_id > 0 " +
                "ELSE 1=1 END) " + wGestiune + wTipDoc + wNumar + wProdus +
                "GROUP BY t.tranzactie_id " +
                "ORDER BY t.tranzactie_id DESC";

        // Stored as an array for getQueryResult, which calls buildQuery() as its first argument
        // before this field is read.
        queryParams = params.toArray();
        return lquery;
    }

    /**
     * Runs the query, gives the open result set to the paging model to read into its records, then
     * closes it; a database error is only printed.
     */
    @Override
    protected void getQueryResult() {
        ResultSet rset = null;
        try {
            // Java evaluates arguments left to right, so buildQuery() refreshes queryParams before
            // the second argument reads it.
            rset = DBAccess.queryRowsWithParams(buildQuery(), queryParams);
            pagingModel.resultSet = rset;
            pagingModel.loadRecords();
            rset.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Table whose editable column gets a multi-line editor that writes the typed note straight to
     * tranzactii when editing stops.
     */
    public class RaportAlteDocTable extends RaportTable {

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // A new editor and listener are built on every call, even for columns where the editor
            // is then dropped in favour of the parent's.
            MultiLineCellEditor mle = new MultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {

                @Override
                public void editingStopped(ChangeEvent ce) {
                    System.out.println("source: " + ce.getSource());
                    MultiLineCellEditor mle = (MultiLineCellEditor) ce.getSource();
                    // The editor's row is used to fetch the transaction id and type from the
                    // paging model before any update.
                    int tranzactieId = ((PagingModelAlteDocumente) pagingModel).getId(mle.getRow());
                    String tipDoc = ((PagingModelAlteDocumente) pagingModel).getRecord(mle.getRow()).getTipDoc();
                    System.out.println("nir id" + tranzactieId);
                    try {
                        // For these two types the note goes to every tranzactii row sharing type,
                        // series id and number; the other types are updated by their transaction
                        // id alone.
                        if(tipDoc.equals("PVPP") || tipDoc.equals("BCOB")) {
                            String nrDoc = ((PagingModelAlteDocumente) pagingModel).getRecord(mle.getRow()).getNrDoc();
                            int serieId = ((PagingModelAlteDocumente) pagingModel).getRecord(mle.getRow()).getSerieId();
                            DBAccess.fetchUidWithParams("update tranzactii set observatii = ? where tip_doc = ? and serie_id = ? and nr_doc = ?", new Object[]{mle.getCellEditorValue().toString(), tipDoc, serieId, nrDoc});
                        }
                        else {
                            DBAccess.fetchUidWithParams("update tranzactii set observatii = ? where tranzactie_id = ?", new Object[]{mle.getCellEditorValue().toString(), tranzactieId});
                        }
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        // On a database error the method returns before the cached record changes,
                        // so the table never shows a note that was not saved.
                        return;
                    }
                    // After the database write, the cached record is updated with the same text so
                    // the table shows it without a reload.
                    pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(pagingModel.getColumnIndex("Observatii"), mle.getCellEditorValue().toString());
                    pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());
                }

                @Override
                public void editingCanceled(ChangeEvent ce) {
                }
            });
            // Only the paging model's editableColumn gets the multi-line editor; all others use
            // the parent's.
            if (column == pagingModel.editableColumn) {
                return mle;
            } else {
                return super.getCellEditor(row, column);
            }

        }
    }

    /**
     * Creates the table and two pairs of date pickers, one pair per tab; each range runs from the
     * first day of the activity date's month to today, so an activity date on the 17th gives a
     * start on the 1st of that month. defaultStartDate keeps that first day.
     */
    @Override
    protected void initTable() {
        table = new RaportAlteDocTable();

        GregorianCalendar gcs = new GregorianCalendar();
        Date lastDate = Common.getActivityDate("");

        gcs.setTime(lastDate);
        // Calendar.DATE is the day of the month; setting it to 1 keeps month and year.
        gcs.set(gcs.DATE, 1); // set day == 1

        startDatePicker = new SBDatePicker(gcs.getTime());
        defaultStartDate = gcs.getTime();

        // The end date is the current system date, not the activity date.
        endDatePicker = new SBDatePicker(new Date());
        advancedFromDateBox.add(startDatePicker);
        advancedToDateBox.add(endDatePicker);

        defaultStartDate = gcs.getTime();

        startDatePickerSimple = new SBDatePicker(gcs.getTime());
        endDatePickerSimple = new SBDatePicker(new Date());
        simpleFromDateBox.add(startDatePickerSimple);
        simpleToDateBox.add(endDatePickerSimple);

        // Icons follow the tab order from buildLayout: index 0 is the simple tab, index 1 the
        // advanced one.
        tabbedPane.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        tabbedPane.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));

        // setam butoanele care ne intereseaza
        searchButton = filterButton;
        // From here the parent's searchButton, exitButton and resetButton refer to the buttons
        // buildLayout created.
        exitButton = exitButton2;
        resetButton = resetButton2;

        // With one shared text document both gestiune fields always hold the same text; init runs
        // on the advanced field only after it has that shared document.
        advancedGestiunePanel.setDocument(simpleGestunePanel.getDocument());
        advancedGestiunePanel.getSbTextField().init();
    }

    @Override
    public void updateSummary() {
        // Each call installs a new ButtonColumnVizualizareDoc on the last model column, giving
        // every row a preview button.
        new ButtonColumnVizualizareDoc(table, pagingModel.getColumnCount() - 1, "", new ImageIcon("./images/buttons/preview.gif"));
    }

    /**
     * Button column that hides its button on rows whose record returns false from
     * isShowViewButton, and whose click opens a preview of that row's document.
     */
    public class ButtonColumnVizualizareDoc extends ButtonColumn {

        public ButtonColumnVizualizareDoc(SBJTable table, int column, String text, ImageIcon icon) {
            super(table, column, text, icon);
        }

        @Override
        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
            // The record is looked up by the row index the table passes in, through the model cast
            // to PagingModelAlteDocumente.
            PagingModelAlteDocumente pm = (PagingModelAlteDocumente) table.getModel();
            RecordAlteDocumente record = pm.getRecord(row);
            // The editor and the renderer apply the same rule, so a hidden button also cannot be
            // clicked through the editor.
            if (record.isShowViewButton()) {
                editButton.setVisible(true);
            } else {
                editButton.setVisible(false);
            }
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            PagingModelAlteDocumente pm = (PagingModelAlteDocumente) table.getModel();
            RecordAlteDocumente record = pm.getRecord(row);
            if (record.isShowViewButton()) {
                renderButton.setVisible(true);
            } else {
                renderButton.setVisible(false);
            }
            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Editing is stopped first so the button editor is released before a preview window
            // opens; the row then comes from the table selection.
            fireEditingStopped();
            //get the current record form the selected row
            int row = table.getSelectedRow();
            PagingModel pm = (PagingModel) table.getModel();
            int id = pm.getId(row);
            // obtine tranzactia selectata
            Tranzactie tranzactie;
            try {
                tranzactie = Tranzactie.get(id);
                
                // Dispatches on the stored tip_doc code; a code other than these four opens
                // nothing.
                if (tranzactie.getTipDoc().equals("INV")) {
                	Inventar inventar = null;
                    try {
                        // A null result from a loader becomes an exception that is caught and
                        // printed, so no preview appears and the dialog stays open.
                        if ((inventar = Inventar.loadInventar(tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getSerie())) == null) {
                            throw new Exception("Documentul nu a fost introdus!");
                        }

                        ReportGenerator generator = new ReportGenerator(inventar);
                        generator.showDocumentStocPreview();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (tranzactie.getTipDoc().equals("PVMP")) {
                	ModificarePret modificarePret = null;
                    try {
                        // Price changes are loaded by transaction id; the other three types are
                        // loaded by series id, number and series.
                        if ((modificarePret = ModificarePret.getForPrint(id)) == null) {
                            throw new Exception("Documentul nu a fost introdus!");
                        }
                        ReportGenerator generator = new ReportGenerator(modificarePret);
                        generator.showDocumentStocPreview();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (tranzactie.getTipDoc().equals("BCOB")) {
                	BonConsumOB bcob = null;
                    try {
                        if ((bcob = BonConsumOB.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getSerie())) == null) {
                            throw new Exception("Documentul nu a fost introdus!");
                        }

                        ReportGenerator generator = new ReportGenerator(bcob);
                        generator.showDocumentStocPreview();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (tranzactie.getTipDoc().equals("PVPP")) {
                	ProcesVerbalPredarePrimire proces = null;
                    try {
                        if ((proces = ProcesVerbalPredarePrimire.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), tranzactie.getSerie())) == null) {
                            throw new Exception("Documentul nu a fost introdus!");
                        }
                        ReportGenerator generator = new ReportGenerator(proces);
                        generator.showDocumentStocPreview();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (SQLException ex) {
                // A failure to read the transaction is only printed; no preview opens.
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void showResults(boolean areResults) {
        if (areResults) {
            //inscriu o nota, pentru a informa userul
            //ca totalul nu a fost calculat pentru a include si documentele anulate
            String text = "";
            messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
            if (pagingModel.hasCancelled()) {
            	text += cancelledDocsNote;
            }
            if (pagingModel.hasSuspended()) {
            	text += suspendedDocsNote;
            }
            // If only suspended documents exist the label shows the grey note; if both kinds exist
            // it shows the red note then the grey one; if neither, the label is hidden.
            if(text.isEmpty()){
            	messageLabel.setVisible(false);
            }else{
            	messageLabel.setText("<html>" + text + "</html>");
            	messageLabel.setVisible(true);
            }
        } else {
            resultsPanel.setVisible(false);
            noResultsPanel.setVisible(true);
        }
    }

    /**
     * Creates every component the constructor and initTable use and lays them out: the button bar
     * at grid row 1 of the content pane, then the tab pane with default constraints, with the
     * simple tab added first so it is index 0 and the advanced tab second, and finally packs. The
     * results and no-results panels are placed later by setPagingModel.
     */
    private void buildLayout() {
        GridBagConstraints gridBagConstraints;

        exportExcelButton = new JButton();
        printAllButton = new JButton();
        buttonPanel = new JPanel();
        filterButton = new JButton();
        resetButton2 = new JButton();
        exitButton2 = new JButton();
        tabbedPane = new JTabbedPane();
        simplePanel = new JPanel();
        simpleFilterPanel = new JPanel();
        simpleFromDateLabel = new JLabel();
        simpleToDateLabel = new JLabel();
        simpleToDateBox = new JPanel();
        simpleFromDateBox = new JPanel();
        simpleDocTypeLabel = new JLabel();
        simpleDocTypeCombo = new JComboBox<>();
        simpleGestiuneLabel = new JLabel();
        // Both gestiune suggesters draw on gestiuni.denumire, and buildQuery compares their text
        // with gestiune names.
        simpleGestunePanel = new SBACPanel("gestiuni", "denumire", "gestiune_id");
        advancedPanel = new JPanel();
        advancedContainer = new JPanel();
        advancedDatePanel = new JPanel();
        advancedFromDateLabel = new JLabel();
        advancedFromDateBox = new JPanel();
        advancedToDateLabel = new JLabel();
        advancedToDateBox = new JPanel();
        advancedFilterPanel = new JPanel();
        advancedGestiuneLabel = new JLabel();
        advancedGestiunePanel = new SBACPanel("gestiuni", "denumire", "gestiune_id");
        advancedDocTypeLabel = new JLabel();
        advancedDocTypeCombo = new JComboBox<>();
        advancedNumberPanel = new JPanel();
        numberLabel = new JLabel();
        numberField = new JTextField();
        productLabel = new JLabel();
        // The product suggester draws on articole.denumire, the same column the product subquery
        // in buildQuery matches.
        productField = new SBAutoSuggesterJTextField("articole", "denumire", "articol_id");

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

        // Closing the window disposes the dialog, the same as the exit button does through
        // exitDialog.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport alte documente");
        getContentPane().setLayout(new GridBagLayout());

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                applyFilter(evt);
            }
        });

        buttonPanel.add(filterButton);

        resetButton2.setText("Reseteaza filtru");
        resetButton2.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetButton2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                resetFilters(evt);
            }
        });

        buttonPanel.add(resetButton2);

        exitButton2.setText("Iesire");
        exitButton2.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                exitDialog(evt);
            }
        });

        buttonPanel.add(exitButton2);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(buttonPanel, gridBagConstraints);

        simplePanel.setLayout(new GridBagLayout());

        simpleFilterPanel.setLayout(new GridBagLayout());

        simpleFromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleFromDateLabel, gridBagConstraints);

        simpleToDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleToDateLabel, gridBagConstraints);

        simpleToDateBox.setPreferredSize(new Dimension(180, 20));
        simpleToDateBox.setLayout(new BoxLayout(simpleToDateBox, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleToDateBox, gridBagConstraints);

        simpleFromDateBox.setMinimumSize(new Dimension(80, 20));
        simpleFromDateBox.setPreferredSize(new Dimension(180, 20));
        simpleFromDateBox.setLayout(new BoxLayout(simpleFromDateBox, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleFromDateBox, gridBagConstraints);

        simpleDocTypeLabel.setText("Tip document");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleDocTypeLabel, gridBagConstraints);

        // These labels must stay identical to the document labels made by the CASE in buildQuery,
        // since the selected one is compared with them; "Toate" is the no-filter entry.
        simpleDocTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Toate", "Inventar", "Modificare pret", "Bon consum obiecte inventar", "Proces verbal predare primire"}));
        simpleDocTypeCombo.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleDocTypeCombo, gridBagConstraints);

        simpleGestiuneLabel.setText("Gestiune");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleGestiuneLabel, gridBagConstraints);

        simpleGestunePanel.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        simpleFilterPanel.add(simpleGestunePanel, gridBagConstraints);

        simplePanel.add(simpleFilterPanel, new GridBagConstraints());

        // Added first, this tab is index 0, which buildQuery treats as the simple search.
        tabbedPane.addTab("Cautare simpla", simplePanel);

        advancedPanel.setLayout(new GridBagLayout());

        advancedContainer.setLayout(new GridBagLayout());

        advancedDatePanel.setLayout(new GridBagLayout());

        advancedFromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(advancedFromDateLabel, gridBagConstraints);

        advancedFromDateBox.setMinimumSize(new Dimension(80, 20));
        advancedFromDateBox.setPreferredSize(new Dimension(180, 20));
        advancedFromDateBox.setLayout(new BoxLayout(advancedFromDateBox, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(advancedFromDateBox, gridBagConstraints);

        advancedToDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(advancedToDateLabel, gridBagConstraints);

        advancedToDateBox.setMinimumSize(new Dimension(80, 20));
        advancedToDateBox.setPreferredSize(new Dimension(180, 20));
        advancedToDateBox.setLayout(new BoxLayout(advancedToDateBox, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedDatePanel.add(advancedToDateBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedContainer.add(advancedDatePanel, gridBagConstraints);

        advancedFilterPanel.setLayout(new GridBagLayout());

        advancedGestiuneLabel.setText("Gestiune");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(advancedGestiuneLabel, gridBagConstraints);

        advancedGestiunePanel.setPreferredSize(new Dimension(180, 20));
        advancedFilterPanel.add(advancedGestiunePanel, new GridBagConstraints());

        advancedDocTypeLabel.setText("Tip document");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(advancedDocTypeLabel, gridBagConstraints);

        // Same list as the simple tab, with the same need to match the CASE labels in buildQuery.
        advancedDocTypeCombo.setModel(new DefaultComboBoxModel<>(new String[]{"Toate", "Inventar", "Modificare pret", "Bon consum obiecte inventar", "Proces verbal predare primire"}));
        advancedDocTypeCombo.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedFilterPanel.add(advancedDocTypeCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedContainer.add(advancedFilterPanel, gridBagConstraints);

        advancedNumberPanel.setLayout(new GridBagLayout());

        numberLabel.setText("Numar");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedNumberPanel.add(numberLabel, gridBagConstraints);

        numberField.setHorizontalAlignment(SwingConstants.LEFT);
        numberField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedNumberPanel.add(numberField, gridBagConstraints);

        productLabel.setText("Contine Produsul");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedNumberPanel.add(productLabel, gridBagConstraints);

        productField.setHorizontalAlignment(SwingConstants.LEFT);
        productField.setPreferredSize(new Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedNumberPanel.add(productField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        advancedContainer.add(advancedNumberPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        advancedPanel.add(advancedContainer, gridBagConstraints);

        // Added second, this tab is index 1; buildQuery treats any index other than 0 as the
        // advanced search.
        tabbedPane.addTab("Cautare avansata", advancedPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(tabbedPane, gridBagConstraints);

        // pack sizes the dialog from the filters and buttons before setPagingModel adds the result
        // panels and wraps the content in a scroll pane.
        pack();
    }

    /**
     * Clears both tab panels through Common.clearPanel, then requests focus for the advanced
     * gestiune field and then for resetButton, which initTable pointed at resetButton2.
     */
    private void resetFilters(ActionEvent evt) {
        Common.clearPanel(simplePanel);
        Common.clearPanel(advancedPanel);
        advancedGestiunePanel.requestFocus();
        resetButton.requestFocus();
    }

    private void exportExcel(ActionEvent evt) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");

        // The period in the title always comes from the advanced tab's pickers, in day-month-year
        // form with dashes, whichever tab filtered the rows.
        String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();

        exportToExcel("Raport Documente " + perioada);
    }

    /**
     * After a Yes answer, builds a SwingWorker that prints, with no print dialog, the detailed
     * report of every loaded record, and hands it to a JDialogPrintAll that is shown at once; any
     * other answer returns without doing anything.
     */
    private void printAll(ActionEvent evt) {
        if (Messages.askYesNo(JDialogRaportAlteDocumente.this, "Ati ales sa printati toate documentele "
                + "care corespund filtrarii \nefectuate in raport! Doriti sa continuati? ", "Atentie!") != JOptionPane.YES_OPTION) {
            return;
        }

        loadWorker = new SwingWorker() {

            protected Void printDocuments() throws Exception {
                PagingModelAlteDocumente model = (PagingModelAlteDocumente) pagingModel;
                // Reads records directly by index up to getRealRowCount, not through the table's
                // visible rows.
                for (int i = 0; i < model.getRealRowCount(); i++) {
                    Tranzactie tranzactie = Tranzactie.get(pagingModel.records[i].getId());
                    ReportGenerator generator;
                    JasperPrint jpDetaliat;
                    HashMap<String, JasperPrint> hashMap;
                    if (tranzactie.getTipDoc().equals("INV")) {
                        // Documents are reloaded with a null series here, while the preview button
                        // passes the transaction's series.
                        Inventar inv = Inventar.loadInventar(tranzactie.getSerieId(), tranzactie.getNrDoc(), null);
                        // Each document fires a "printing" property change with a progress text,
                        // which any listener registered on the worker receives.
                        firePropertyChange("printing", "old", "Se tipareste inventarul nr. " + (inv.getSerie()==null?"":inv.getSerie()) + inv.getNumar());
                        generator = new ReportGenerator(inv);
                        System.out.println("Se tipareste inventarul nr. " + (inv.getSerie()==null?"":inv.getSerie()) + inv.getNumar());
                        hashMap = generator.getJasperPrintDocumentStoc();
                        // Only the "model detaliat" entry is printed; when it is missing the
                        // document is skipped silently. The false argument to printReport means no
                        // print dialog is shown.
                        jpDetaliat = hashMap.get("model detaliat");
                        if (jpDetaliat != null) {
                            // tiparim documentul detaliat
                            JasperPrintManager.printReport(jpDetaliat, false);
                        }
                    }
                    else if (tranzactie.getTipDoc().equals("PVMP")) {
                    	ModificarePret modificarePret = ModificarePret.getForPrint(tranzactie.getId());
                        // Price changes are loaded by transaction id, as in the preview button.
                        firePropertyChange("printing", "old", "Se tipareste modificarea de pret nr. " + modificarePret.getSerie() + modificarePret.getNumar());
                        generator = new ReportGenerator(modificarePret);
                        System.out.println("Se tipareste modificarea de pret nr. " + modificarePret.getSerie() + modificarePret.getNumar());
                        hashMap = generator.getJasperPrintDocumentStoc();
                        jpDetaliat = hashMap.get("model detaliat");
                        if (jpDetaliat != null) {
                            // tiparim documentul detaliat
                            JasperPrintManager.printReport(jpDetaliat, false);
                        }
                    }
                    else if (tranzactie.getTipDoc().equals("PVPP")) {
                        ProcesVerbalPredarePrimire pvpp = ProcesVerbalPredarePrimire.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), null);
                        firePropertyChange("printing", "old", "Se tipareste procesul verbal de predare primire nr. " + pvpp.getSerie() + pvpp.getNumar());
                        generator = new ReportGenerator(pvpp);
                        System.out.println("Se tipareste procesul verbal de predare primire nr. " + pvpp.getSerie() + pvpp.getNumar());
                        hashMap = generator.getJasperPrintDocumentStoc();
                        jpDetaliat = hashMap.get("model detaliat");
                        if (jpDetaliat != null) {
                            // tiparim documentul detaliat
                            JasperPrintManager.printReport(jpDetaliat, false);
                        }
                    } else if (tranzactie.getTipDoc().equals("BCOB")) {
                        // An exception from any loader or printer ends printDocuments, so the
                        // remaining documents are not printed.
                        BonConsumOB bcob = BonConsumOB.load(tranzactie.getSerieId(), tranzactie.getNrDoc(), null);
                        firePropertyChange("printing", "old", "Se tipareste bonul de consum nr. " + bcob.getSerie() + bcob.getNumar());
                        generator = new ReportGenerator(bcob);
                        System.out.println("Se tipareste bonul de consum nr. " + bcob.getSerie() + bcob.getNumar());
                        hashMap = generator.getJasperPrintDocumentStoc();
                        jpDetaliat = hashMap.get("model detaliat");
                        if (jpDetaliat != null) {
                            // tiparim documentul detaliat
                            JasperPrintManager.printReport(jpDetaliat, false);
                        }
                    }
                }

                return null;
            }

            // SwingWorker runs doInBackground off the event thread; it only delegates to
            // printDocuments.
            @Override
            protected Object doInBackground() throws Exception {
                return printDocuments();
            }
        };

        // The worker is handed to JDialogPrintAll along with this dialog as parent.
        JDialogPrintAll dialogPrintAll = new JDialogPrintAll(this, loadWorker);
        dialogPrintAll.setVisible(true);

    }

    private void exitDialog(ActionEvent evt) {
        dispose();
    }

    /**
     * Re-runs the report with the current filters: refresh leads to buildQuery, which reads the
     * fields of the selected tab.
     */
    private void applyFilter(ActionEvent evt) {
        refresh();
    }

    /**
     * Calls Common.switchFirma with Common.getCurrentFirma() before the dialog is built, then
     * opens it without a parent; because it is modal, setVisible blocks until the dialog closes.
     */
    public static void main(String[] args) {
        Common.switchFirma(Common.getCurrentFirma());
        new JDialogRaportAlteDocumente(null, true).setVisible(true);
    }
}
