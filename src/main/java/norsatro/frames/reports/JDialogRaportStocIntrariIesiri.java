/*
 * Shows a per-article stock report for one store: opening stock, entries, exits and closing stock,
 * in both quantity and value, plus profit on exits. The report covers either a chosen date range
 * or all movements up to a single date. The constructor builds the widgets, then setPagingModel
 * creates the date pickers, places the result panels, builds the table, wires the page-size
 * controls and runs the first refresh. buildQuery produces the SQL and stores its positional
 * parameters in queryParams, which getQueryResult passes to DBAccess right away. The focus
 * handlers on the store, employee and product fields keep the product suggester limited to the
 * chosen store and fill articolCod, which both the query and the preview column read.
 */
package norsatro.frames.reports;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.beans.PropertyVetoException;
import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import norsatro.Common;
import norsatro.Config;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelStocIntrariIesiri;
import norsatro.swingutils.ButtonColumnVizualizareEvolutieStoc;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldAngajati;
import norsatro.utils.Ajutor;

/**
 * Many fields used here, such as table, pagingModel, startDatePicker, endDatePicker, queryParams
 * and the paging buttons, are inherited from JDialogRaport and are not declared in this class.
 */
public class JDialogRaportStocIntrariIesiri extends JDialogRaport {

    /**
     * Replaced by a new instance on every updateSummary call, so onFilter must adjust it after the
     * refresh that recreates it.
     */
    ButtonColumnVizualizareEvolutieStoc previewColumn;
    /**
     * Both flags are read from Config once, at construction, and only decide whether
     * onProductFocusLost looks up the article code.
     */
    boolean codProdusEnabled = (new Config().getValue("cod_produs").equals("true"));
    boolean codBareEnabled = (new Config().getValue("cod_bare").equals("true"));
    /**
     * Holds the code of the selected article. It is null when no item is selected, and it keeps
     * its previous value if the lookup throws. buildQuery passes it to StocArticol.findArticolId,
     * and updateSummary passes it to the preview column.
     */
    String articolCod = null;
    /**
     * End date used in stock-at-date mode; in that mode buildQuery uses it as the upper bound for
     * every transaction.
     */
    SBDatePicker singleDatePicker = null;
    /**
     * Fixed start date of 1 January 2009 (month 0 is January). It is handed to the preview column
     * only in stock-at-date mode and is not added to any panel here.
     */
    SBDatePicker fromDatePicker = null;

    /**
     * buildLayout must run first, because setPagingModel adds the pickers to startDatePanel,
     * endDatePanel and singleDatePanel, which buildLayout creates. The store text is set before
     * setPagingModel, so the refresh at the end of setPagingModel already uses the last
     * transaction's store.
     */
    public JDialogRaportStocIntrariIesiri(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        buildLayout();
        setJBSearchButton(filterButton);
        resetButton = resetButton11;
        gestiunePanel.setText(Common.getLastTransactionGestiuneName(true));
        this.setPagingModel(new PagingModelStocIntrariIesiri());
        sortRenderer = new SortButtonRenderer();
        table.getTableHeader().setDefaultRenderer(sortRenderer);
        // Every column except the last gets the sort renderer explicitly. The last column, which
        // updateSummary turns into the preview button column, falls back to the header default set
        // just above.
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
        }
        headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
        table.getTableHeader().addMouseListener(headerListener);

        // This runs after setPagingModel, which replaces noResultsPanel with a new
        // JPanelNoResults, so the label lands on the panel that is actually shown.
        noResultsPanel.setLabel("Nu exista nici un produs care sa corespunda criteriilor de cautare!");
        this.topPagingPanel.add(exportExcelButton);
        // A synthetic non-temporary event lets onGestiuneFocusLost pass its isTemporary check.
        // Because the event is non-null, that handler also refreshes the product suggestions for
        // the restored store.
        this.onGestiuneFocusLost(new FocusEvent(this, FocusEvent.FOCUS_GAINED, false));
        setLocationRelativeTo(parent);
    }

    /**
     * The delegated constructor has already run one query with the last transaction's store. This
     * one swaps in the given store and queries again.
     */
    public JDialogRaportStocIntrariIesiri(java.awt.Frame parent, boolean modal, String gestiune) {
        this(parent, modal);
        gestiunePanel.setText(gestiune);
        this.refresh();
    }

    /**
     * Does much more than store the model. It builds every date picker, restores the saved mode,
     * adds the results and no-results panels below the rows from buildLayout, wraps the content in
     * a scroll pane, builds the table, wires the page-size controls and runs the first refresh.
     * The default start is the first day of the activity date's month: an activity date on the
     * 17th gives a start on the 1st of that month, and the end is today.
     */
    public void setPagingModel(PagingModel pm) {
        this.pagingModel = pm;

        GregorianCalendar gcs = new GregorianCalendar();
        Date ds = Common.getActivityDate(null);
        gcs.setTime(ds);
        gcs.set(GregorianCalendar.DATE, 1);

        startDatePicker = new SBDatePicker(gcs.getTime());
        defaultStartDate = gcs.getTime();
        endDatePicker = new SBDatePicker(new java.util.Date());

        startDatePanel.add(startDatePicker);
        endDatePanel.add(endDatePicker);

        //single date picker
        singleDatePicker = new SBDatePicker(new Date());
        singleDatePanel.add(singleDatePicker);
        fromDatePicker = new SBDatePicker(new GregorianCalendar(2009, 0, 1).getTime());

        // The key rap_io_show_all is true when the dialog was last left in stock-at-date mode,
        // because onPeriodChanged writes it on each change. The dialog therefore reopens in the
        // last mode used.
        boolean rb = "true".equals(new Config().getValue("rap_io_show_all")) ? true : false;
        periodRadio.setSelected(!rb);
        stockDateRadio.setSelected(rb);
        // Called directly because setSelected fires no ItemEvent when periodRadio keeps its state.
        // Without this call, the pickers' enabled state could disagree with the selected mode. The
        // null argument is fine, since onPeriodChanged does not read it.
        onPeriodChanged((ItemEvent) null);
        // The zero-stock box is selected but hidden. Its selected state drops the condition on
        // stoc_final from the outer HAVING in getMiscariFaraStoc.
        includeNoMovementCheckBox.setSelected(true);
        includeZeroStockCheckBox.setSelected(true);
        includeZeroStockCheckBox.setVisible(false);

        // Rows 0 and 1 already hold the options and button panels from buildLayout. The results go
        // in row 2 with weight 10 and the no-results panel in row 3 with weight 0.1, so the
        // results take almost all extra height.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 10.0D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);


        getContentPane().add(resultsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);

        noResultsPanel = new JPanelNoResults();
        getContentPane().add(noResultsPanel, gridBagConstraints);

        // A JDialog's default content pane is a JPanel, so this cast holds. The whole form is
        // placed in a scroll pane that moves 30 pixels per scroll step.
        JPanel main = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);

        // Now build the table and initialize the paging
        this.initTable();
        // Runs on Enter in the page-size field and on the apply button. A size of zero is ignored.
        // A parsed size is saved with Common.setRezPePagina and applied to the model, the page
        // count label is updated, and next and previous are enabled only when there is more than
        // one page. The listener captures the pm argument, so it acts on the model passed to this
        // call.
        ActionListener pageNumberListener = new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                if (Integer.parseInt(pageSizeField.getText()) == 0) {
                    return;
                }

                int ps;

                try {
                    ps = Integer.parseInt(pageSizeField.getText());
                    Common.setRezPePagina(ps);
                } catch (NumberFormatException ex) {
                    return;
                }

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

                if (pm.getPageCount() > 1) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

                updatePagingControls();
            }
        };

        pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);
        // The first query runs here, while the constructor is still executing.
        refresh();
        gestiunePanel.requestFocus();
    }

    /**
     * Builds the SQL, runs it with the parameters buildQuery has just stored in queryParams, and
     * hands the result set to the paging model to load. Errors are only printed to the console,
     * and no message is shown to the user.
     */
    @Override
    protected void getQueryResult() {
        java.sql.ResultSet rset = null;

        try {
            sqlQuery = buildQuery();
            rset = DBAccess.queryRowsWithParams(sqlQuery, this.queryParams);

            pagingModel.resultSet = rset;
            pagingModel.loadRecords();

            // The header is marked on the event thread, which may still be setting up its renderer.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((SortButtonRenderer) table.getTableHeader().getDefaultRenderer()).setDefaultSortedColumn(pagingModel.defaultSortColumn, true);
                    table.getTableHeader().repaint();
                }
            });

            // Closed only after loadRecords has read the rows.
            rset.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the SQL and, as a side effect, sets queryParams. The placeholders are positional, so
     * the parameters are added in the order they appear in the text: nine start dates for the CASE
     * columns, then the end date and the store id twice for the inner filter, an optional article
     * id, and optionally the start and end dates for the HAVING clause. Adding a placeholder
     * anywhere means inserting its value at the matching position.
     */
    @Override
    public String buildQuery() {
        String lquery = "";
        String dataInceput;
        String dataSfarsit;

        // In period mode the range comes from the two pickers. If formatting fails, both bounds
        // become empty strings.
        if (periodRadio.isSelected()) {
            try {
                dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
                dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
            } catch (Exception e) {
                dataInceput = "";
                dataSfarsit = "";
            }
        } else {
            // In stock-at-date mode the start is the epoch date. Opening stock then only counts
            // rows dated before it, and everything up to the chosen date is counted as entries and
            // exits.
            dataInceput = Common.isoDateFormat.format(new Date(0));
            dataSfarsit = Common.isoDateFormat.format(singleDatePicker.getDate());
        }

        Gestiune gestiune = Gestiune.findByDenumire(gestiunePanel.getText());
        // Stays -1 when the typed name matches no store, and the query is then filtered on store
        // id -1.
        int gestiuneId = -1;

        if (gestiune != null) {
            gestiuneId = gestiune.getId();
            // The employee panel is visible only for stores of type 3 (see onGestiuneFocusLost).
            // When it is visible and filled, the employee's own store replaces the selected one.
            // This happens only if the typed store name was found.
            if (employeePanel.isVisible() && !employeePanel.getText().isEmpty()) {
                //Gestiune valabila pentru angajatul trimis.
                Gestiune gestiuneAngajat = null;
                try {
                    gestiuneAngajat = Gestiune.get(((SBAutoSuggesterJTextFieldAngajati) employeePanel.getSbTextField()).getGestiuneIdOfSelectedItem());
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
                if (gestiuneAngajat != null) {
                    gestiuneId = gestiuneAngajat.getId();
                }
            }
        }

        // Only a positive id adds the article filter. Otherwise all articles of the store are
        // reported.
        int articolId = StocArticol.findArticolId(productPanel.getText().trim(), articolCod);

        java.util.Vector<Object> params = new java.util.Vector<Object>();

        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataInceput);
        params.add(dataSfarsit);
        // The same id fills both the receiver and the giver placeholder, so the inner query takes
        // every transaction in which the store is on either side.
        params.add(gestiuneId);
        params.add(gestiuneId);

        String wArticolId1 = "";

        if (articolId > 0) {
            wArticolId1 = "AND td.articol_id = ? ";
            params.add(articolId);
        }

        // This condition must stay the exact negation of the one in getMiscariFaraStoc. The two
        // dates are needed only when that method emits the HAVING with two placeholders: period
        // mode with "include no movement" unchecked. If the two conditions drift apart, the
        // parameter count no longer matches the SQL.
        if (stockDateRadio.isSelected() || includeNoMovementCheckBox.isSelected()) {
        } else {
            params.add(dataInceput);
            params.add(dataSfarsit);
        }
        // Uses three levels. tv holds the transaction rows from
        // Tranzactie.buildProfitWithDiscountQuery, excluding operation type M and articles with id
        // 0 or less, up to the end date. The middle level groups tv by article and splits each
        // amount with a 0/1 factor: dated before the start goes to opening stock, on or after it
        // goes to the period. The outer level rounds to 4 decimals (profit to 2) and derives the
        // closing figures. Example: before the start, 10 in and 3 out; in the period, 5 in and 4
        // out, gives opening 7, in 5, out 4, closing 8.
        lquery = "SELECT  vt.articol_id AS articol_id, vt.articol AS articol, vt.cod_produs AS cod_produs, " +
                "ROUND(SUM(stoc_initial_intrari - stoc_initial_iesiri), 4) AS stoc_initial, " +
                "ROUND(SUM(intrari), 4) AS intrari, " +
                "ROUND(SUM(iesiri), 4) AS iesiri, " +
                "ROUND(SUM(stoc_initial_intrari - stoc_initial_iesiri + intrari - iesiri), 4) AS stoc_final, " +
                "ROUND(SUM(stoc_initial_intrari_valoric - stoc_initial_iesiri_valoric), 4) AS stoc_initial_valoric, " +
                "ROUND(SUM(intrari_valoric), 4) AS intrari_valoric, " +
                "ROUND(SUM(iesiri_valoric), 4) AS iesiri_valoric, " +
                "ROUND(SUM(profit_iesiri_valoric), 2) AS profit_iesiri_valoric, " +
                "ROUND(SUM(stoc_initial_intrari_valoric - stoc_initial_iesiri_valoric + intrari_valoric - iesiri_valoric), 4) AS stoc_final_valoric " +
                "FROM ( SELECT tv.articol_id AS articol_id, " +
                "IFNULL(tv.articol, '') AS articol, " +
                "SUM( CASE(tv.data < ?) WHEN 1 THEN 1 ELSE 0 END * tv.intrari ) AS stoc_initial_intrari, " +
                "SUM( CASE(tv.data < ?) WHEN 1 THEN 1 ELSE 0 END * tv.iesiri ) AS stoc_initial_iesiri, " +
                "SUM( CASE(tv.data >= ?) WHEN 1 THEN 1 ELSE 0 END * tv.intrari ) AS intrari, " +
                "SUM( CASE(tv.data >= ?) WHEN 1 THEN 1 ELSE 0 END * tv.iesiri ) AS iesiri, " +
                "SUM( CASE(tv.data < ?) WHEN 1 THEN 1 ELSE 0 END * intrari_valoric ) AS stoc_initial_intrari_valoric, " +
                "SUM( CASE(tv.data < ?) WHEN 1 THEN 1 ELSE 0 END * iesiri_valoric ) AS stoc_initial_iesiri_valoric, " +
                "SUM( CASE(tv.data >= ?) WHEN 1 THEN 1 ELSE 0 END * (intrari_valoric) ) AS intrari_valoric, " +
                "SUM( CASE(tv.data >= ?) WHEN 1 THEN 1 ELSE 0 END * (iesiri_valoric) ) AS iesiri_valoric, " +
                "SUM( CASE(tv.data >= ?) WHEN 1 THEN 1 ELSE 0 END * profit_iesiri_valoric ) AS profit_iesiri_valoric, " +
                "cod_produs " +
                "FROM (" + Tranzactie.buildProfitWithDiscountQuery(" 1 = 1" +
                " AND data<=? AND (primitor_gestiune_id = ? OR predator_gestiune_id = ?) AND td.articol_id>0 AND t.tip_operatie <> 'M' " +
                wArticolId1) + ") AS tv " +
                getMiscariFaraStoc();
        // getQueryResult reads this array right after calling buildQuery, so it must be set before
        // the method returns.
        this.queryParams = params.toArray();
        return lquery;
    }

    /**
     * Returns the tail of the query and closes the middle subquery as vt, so the SQL from
     * buildQuery is incomplete without it. In period mode with the box unchecked, the inner HAVING
     * keeps only articles whose latest row falls on or after the start. Since tv holds only rows
     * up to the end date, this means articles that moved in the period. With the box checked, the
     * outer HAVING keeps articles with any nonzero figure. In stock-at-date mode the box stays
     * selected but disabled, so that first branch normally applies there too.
     */
    private String getMiscariFaraStoc() {
        return "GROUP BY tv.articol_id " +
                (stockDateRadio.isSelected() ? "" : (includeNoMovementCheckBox.isSelected() ? "" : " having (max(date(tv.data)) >= date(?) AND min(date(tv.data)) <= date(?))")) +
                ") AS vt " +
                "GROUP BY articol_id " +
                (includeNoMovementCheckBox.isSelected() ? " HAVING stoc_initial<>0 OR intrari<>0 OR iesiri<>0 " + (includeZeroStockCheckBox.isSelected() ? " " : "OR  stoc_final<>0 ") + "OR stoc_initial_valoric<>0 OR intrari_valoric<>0 OR iesiri_valoric<>0 OR profit_iesiri_valoric<>0 OR stoc_final_valoric<>0" : (stockDateRadio.isSelected() ? "HAVING stoc_initial<>0 OR intrari<>0 OR iesiri<>0 OR stoc_final<>0 OR stoc_initial_valoric<>0 OR intrari_valoric<>0 OR iesiri_valoric<>0 OR profit_iesiri_valoric<>0 OR stoc_final_valoric<>0" : ""));

    }

    /**
     * Called from setPagingModel, before the constructor installs the sort renderers on this
     * table's header.
     */
    @Override
    protected void initTable() {
        table = new RaportTable();

    }

    /**
     * Puts a new preview button column in the last column of the table. Period mode gives it the
     * range pickers, and stock-at-date mode gives it the fixed 2009 start and the single-date
     * picker. The store name and article code are captured at this call, and onFilter updates them
     * afterwards.
     */
    @Override
    public void updateSummary() {
        previewColumn = (periodRadio.isSelected() ? new ButtonColumnVizualizareEvolutieStoc(table, pagingModel.getColumnCount() - 1, "", new ImageIcon("./images/buttons/preview.gif"), startDatePicker, endDatePicker, gestiunePanel.getText(), articolCod) : new ButtonColumnVizualizareEvolutieStoc(table, pagingModel.getColumnCount() - 1, "", new ImageIcon("./images/buttons/preview.gif"), fromDatePicker, singleDatePicker, gestiunePanel.getText(), articolCod));

    }

    /**
     * Creates every widget and places the options panel in row 0 and the buttons in row 1 of the
     * content pane. The result rows are added later by setPagingModel. The export button is
     * created here but is placed in topPagingPanel by the constructor.
     */
    private void buildLayout() {

        exportExcelButton = new javax.swing.JButton();
        periodGroup = new javax.swing.ButtonGroup();
        optionsPanel = new javax.swing.JPanel();
        datePanel = new javax.swing.JPanel();
        startDateLabel = new javax.swing.JLabel();
        startDatePanel = new javax.swing.JPanel();
        endDateLabel = new javax.swing.JLabel();
        endDatePanel = new javax.swing.JPanel();
        stockDateRadio = new javax.swing.JRadioButton();
        filterPanel = new javax.swing.JPanel();
        gestiuneLabel = new javax.swing.JLabel();
        // The arguments give the gestiuni table, its name and id columns, and a clause that leaves
        // out stores with tip 4 and orders by gestiune_id descending.
        gestiunePanel = new norsatro.swingutils.autosuggesters.SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip != 4 order by gestiune_id desc ");
        employeeLabel = new javax.swing.JLabel();
        // The employee suggester is built on SBAutoSuggesterJTextFieldAngajati, which buildQuery
        // and onEmployeeFocusLost cast back to read the employee's store id.
        employeePanel = new norsatro.swingutils.autosuggesters.SBACPanel(new SBAutoSuggesterJTextFieldAngajati(SBAutoSuggesterJTextFieldAngajati.DEFAULT_MODE));
        productLabel = new javax.swing.JLabel();
        productPanel = new norsatro.swingutils.autosuggesters.SBACPanelProduse();
        includeNoMovementCheckBox = new javax.swing.JCheckBox();
        includeZeroStockCheckBox = new javax.swing.JCheckBox();
        periodRadio = new javax.swing.JRadioButton();
        periodPanel = new javax.swing.JPanel();
        singleDatePanel = new javax.swing.JPanel();
        periodLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        filterButton = new javax.swing.JButton();
        resetButton11 = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        exitButton19 = new javax.swing.JButton();

        exportExcelButton.setText("Export Excel");
        exportExcelButton.setIcon(new javax.swing.ImageIcon("./images/buttons/excel.gif")); // NOI18N
        exportExcelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportExcel(evt);
            }
        });

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport Intrari/Iesiri");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        optionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        optionsPanel.setLayout(new java.awt.GridBagLayout());

        datePanel.setLayout(new java.awt.GridBagLayout());

        startDateLabel.setText("Data inceput ");
        GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 5);
        datePanel.add(startDateLabel, gridBagConstraints);

        startDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        startDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        startDatePanel.setLayout(new javax.swing.BoxLayout(startDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 2, 14);
        datePanel.add(startDatePanel, gridBagConstraints);

        endDateLabel.setText("Data sfarsit ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 10, 5);
        datePanel.add(endDateLabel, gridBagConstraints);

        endDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        endDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        endDatePanel.setLayout(new javax.swing.BoxLayout(endDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 2, 14);
        datePanel.add(endDatePanel, gridBagConstraints);

        // The date range sits beside periodRadio (column 1, row 0), and periodPanel with the
        // single date sits beside stockDateRadio (column 1, row 1).
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        optionsPanel.add(datePanel, gridBagConstraints);

        periodGroup.add(stockDateRadio);
        stockDateRadio.setText("Afiseaza stocul la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        optionsPanel.add(stockDateRadio, gridBagConstraints);

        filterPanel.setLayout(new java.awt.GridBagLayout());

        gestiuneLabel.setText("Gestiune");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 55, 10, 5);
        filterPanel.add(gestiuneLabel, gridBagConstraints);

        gestiunePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        gestiunePanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onGestiuneFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        filterPanel.add(gestiunePanel, gridBagConstraints);

        employeeLabel.setText("Angajat");
        // The employee row starts hidden. setGestiuneAngajatVisible shows it only for stores of
        // type 3.
        employeeLabel.setVisible(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 55, 10, 5);
        filterPanel.add(employeeLabel, gridBagConstraints);

        employeePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        employeePanel.setVisible(false);
        employeePanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onEmployeeFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        filterPanel.add(employeePanel, gridBagConstraints);

        productLabel.setText("Produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 55, 10, 5);
        filterPanel.add(productLabel, gridBagConstraints);

        productPanel.setMaximumPopupSize(new java.awt.Dimension(600, 600));
        productPanel.setMinimumPopupSize(new java.awt.Dimension(350, 30));
        productPanel.setPreferredSize(new java.awt.Dimension(180, 20));
        productPanel.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onProductFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 0, 0);
        filterPanel.add(productPanel, gridBagConstraints);

        includeNoMovementCheckBox.setText("Include articole fara miscare");
        includeNoMovementCheckBox.setIconTextGap(10);
        includeNoMovementCheckBox.setMargin(new java.awt.Insets(2, 0, 2, 2));
        includeNoMovementCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onIncludeNoMovementChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 5);
        filterPanel.add(includeNoMovementCheckBox, gridBagConstraints);

        includeZeroStockCheckBox.setText("Include articole cu stoc zero");
        includeZeroStockCheckBox.setActionCommand("Include articole cu stoc zero");
        includeZeroStockCheckBox.setIconTextGap(10);
        includeZeroStockCheckBox.setMargin(new java.awt.Insets(2, 0, 2, 2));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 5);
        filterPanel.add(includeZeroStockCheckBox, gridBagConstraints);

        // The filter block takes column 2 and spans both radio rows.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        optionsPanel.add(filterPanel, gridBagConstraints);

        periodGroup.add(periodRadio);
        periodRadio.setText("Afiseaza intrarile si iesirile\n");
        periodRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Both radios share periodGroup, so selecting stockDateRadio deselects periodRadio and
        // fires this listener too. stockDateRadio needs no listener of its own.
        periodRadio.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onPeriodChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        optionsPanel.add(periodRadio, gridBagConstraints);

        periodPanel.setLayout(new java.awt.GridBagLayout());

        singleDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        singleDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        singleDatePanel.setLayout(new javax.swing.BoxLayout(singleDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 2, 14);
        periodPanel.add(singleDatePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        optionsPanel.add(periodPanel, gridBagConstraints);

        periodLabel.setText("pentru perioada");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The label shares cell (0,0) with periodRadio, and its 30-pixel top inset places it under
        // the radio's text.
        gridBagConstraints.insets = new java.awt.Insets(30, 19, 0, 0);
        optionsPanel.add(periodLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(optionsPanel, gridBagConstraints);

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif")); // NOI18N
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFilter(evt);
            }
        });
        buttonPanel.add(filterButton);

        resetButton11.setText("Reseteaza filtru");
        resetButton11.setIcon(new javax.swing.ImageIcon("./images/buttons/document_plain.png")); // NOI18N
        resetButton11.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onResetFilter(evt);
            }
        });
        buttonPanel.add(resetButton11);

        helpButton.setText("Ajutor raport");
        helpButton.setIcon(new javax.swing.ImageIcon("./images/buttons/help.png")); // NOI18N
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHelp(evt);
            }
        });
        buttonPanel.add(helpButton);

        exitButton19.setText("Iesire");
        exitButton19.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif")); // NOI18N
        exitButton19.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExit(evt);
            }
        });
        buttonPanel.add(exitButton19);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Clears the option fields, restores the default dates and sets the single date to today. A
     * vetoed date change is logged. Focus is requested on the store panel and then on the reset
     * button. When focus leaves the store panel, its focus-lost handler can run and rescope the
     * product suggester to the cleared store.
     */
    private void onResetFilter(java.awt.event.ActionEvent evt) {
        Common.clearPanel(optionsPanel);
        this.resetDates();
        try {
            singleDatePicker.setDate(new Date());
        } catch (PropertyVetoException ex) {
            java.util.logging.Logger.getLogger(JDialogRaportStocIntrariIesiri.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        gestiunePanel.requestFocus();
        resetButton.requestFocus();
}

    /**
     * Names the export after the store, or after the employee when that field is filled, followed
     * by the period in dd-MM-yyyy form: one date in stock-at-date mode, or "start - end"
     * otherwise.
     */
    private void exportExcel(ActionEvent evt) {
        java.text.DateFormat df = new java.text.SimpleDateFormat("dd-MM-yyyy");
        String perioada = stockDateRadio.isSelected() ? df.format(singleDatePicker.getDate()).toString() : (df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString());
        String gestName = gestiunePanel.getText();
        String gestNameAng = employeePanel.getText();
        if (gestNameAng.length() != 0) {
            gestName = gestNameAng;
        }
        exportToExcel("Raport stoc intrari iesiri " + gestName + " " + perioada);
    }

    /**
     * Opens the report's help page by file name. Failures are only printed.
     */
    private void showHelp(java.awt.event.ActionEvent evt) {
        try {
            Ajutor.showHelp("Intrari-Iesiri.htm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When product codes or barcodes are enabled, stores the selected article's code in
     * articolCod, or null if nothing is selected. If the store field is empty, the store is filled
     * from the product and the store logic is rerun. That call passes a null event, so it does not
     * refresh the product suggestions.
     */
    private void onProductFocusLost(java.awt.event.FocusEvent evt) {

        if (codProdusEnabled || codBareEnabled) {
            try {
                String id = productPanel.getIdOfSelectedItem();
                if (id != null && !id.isEmpty()) {
                    articolCod = Articol.get(Integer.valueOf(id)).getCod();
                } else {
                    articolCod = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (gestiunePanel.getText().isEmpty()) {
            gestiunePanel.setText(Common.getGestiuneNameForArticol(productPanel.getIdOfSelectedItem()));
            gestiunePanel.getSbTextField().setSelectedItem(gestiunePanel.getText());
            onGestiuneFocusLost((FocusEvent) null);
        }
        
}

    /**
     * Temporary focus loss, such as switching windows, is ignored. A selected store id scopes the
     * product suggester and moves focus to the product field. Without an id, the typed name is
     * looked up, and an empty field sets the scope to 0. A product with no stock in the store is
     * cleared. A store of type 3 shows the employee row and its suggestions.
     */
    private void onGestiuneFocusLost(java.awt.event.FocusEvent evt) {

        if (evt != null && evt.isTemporary()) {
            return;
        }

        String id = gestiunePanel.getIdOfSelectedItem();
        Gestiune sg = null;
        if (!id.equals("")) {
            ((SBACPanelProduse) productPanel).setGestiuneId(Integer.parseInt(id));
            productPanel.getSbTextField().requestFocus();
            sg = Gestiune.findByDenumire(gestiunePanel.getText());
        } else {
            if (!gestiunePanel.getText().isEmpty()) {
                if ((sg = Gestiune.findByDenumire(gestiunePanel.getText())) != null) {
                    ((SBACPanelProduse) productPanel).setGestiuneId(sg.getId());
                }
            } else {
                ((SBACPanelProduse) productPanel).setGestiuneId(0);
            }
        }

        if (!Common.hasStocArticolInGestiune(productPanel.getText(), gestiunePanel.getText())) {
            productPanel.setText("");
        }

        // gestiune de tip angajat
        if (sg != null && sg.getTip() == 3) {
            setGestiuneAngajatVisible(true);
            employeePanel.getSbTextField().showSuggestions();
            employeePanel.requestFocus();
        } else {
            setGestiuneAngajatVisible(false);
            if (evt != null) {
                ((SBACPanelProduse) productPanel).refreshSuggestions();
            }
        }

}

    /**
     * The argument is not read. The mode decides which pickers and checkboxes are editable, and it
     * is saved to Config on each call, so setPagingModel restores it the next time the dialog
     * opens.
     */
    private void onPeriodChanged(java.awt.event.ItemEvent evt) {
        startDatePicker.setEnabled(periodRadio.isSelected());
        endDatePicker.setEnabled(periodRadio.isSelected());
        singleDatePicker.setEnabled(!periodRadio.isSelected());
        new Config().setValue("rap_io_show_all", !periodRadio.isSelected() ? "true" : "false");
        includeZeroStockCheckBox.setEnabled(periodRadio.isSelected());
        includeNoMovementCheckBox.setEnabled(periodRadio.isSelected());
    }

    /**
     * An employee with a positive store id scopes the product suggester to that store. Otherwise
     * the scope falls back to the selected store id, or to a store found by the typed name. If
     * neither applies, the scope is left unchanged.
     */
    private void onEmployeeFocusLost(java.awt.event.FocusEvent evt) {

        int id = ((SBAutoSuggesterJTextFieldAngajati) employeePanel.getSbTextField()).getGestiuneIdOfSelectedItem();
        Gestiune sg = null;
        if (id > 0 && !employeePanel.getText().isEmpty()) {
            ((SBACPanelProduse) productPanel).setGestiuneId(id);
        } else {
            String gid = gestiunePanel.getIdOfSelectedItem();
            if (!gid.equals("")) {
                ((SBACPanelProduse) productPanel).setGestiuneId(Integer.parseInt(gid));
            } else if (!gestiunePanel.getText().isEmpty() && (sg = Gestiune.findByDenumire(gestiunePanel.getText())) != null) {
                ((SBACPanelProduse) productPanel).setGestiuneId(sg.getId());
            }
        }

    }

    /**
     * Does nothing itself. The checkbox state is read when buildQuery and getMiscariFaraStoc build
     * the next query.
     */
    private void onIncludeNoMovementChanged(java.awt.event.ActionEvent evt) {
}

    private void onExit(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

    /**
     * The report is rebuilt first, because refresh recreates previewColumn through updateSummary.
     * The column then receives the pickers for the current mode and the store.
     */
    private void onFilter(java.awt.event.ActionEvent evt) {
        this.refresh();
        previewColumn.setDataStart(periodRadio.isSelected() ? startDatePicker : fromDatePicker);
        previewColumn.setDataEnd(periodRadio.isSelected() ? endDatePicker : singleDatePicker);
        previewColumn.setGestiune(gestiunePanel.getText());
    }

    /**
     * The label and field are toggled together. buildQuery checks employeePanel.isVisible, so
     * hiding the row also drops the employee filter.
     */
    private void setGestiuneAngajatVisible(boolean visible) {
        employeePanel.setVisible(visible);
        employeeLabel.setVisible(visible);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            // The current firma is switched in before construction, because the constructor
            // already queries the database.
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                JDialogRaportStocIntrariIesiri dialog = new JDialogRaportStocIntrariIesiri(null, true);
                dialog.setVisible(true);
            }
        });
    }

    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel datePanel;
    private javax.swing.JLabel endDateLabel;
    private javax.swing.JPanel endDatePanel;
    private javax.swing.JLabel employeeLabel;
    /**
     * Its visibility gates the employee filter in buildQuery, as well as the employee name used in
     * the export title.
     */
    private norsatro.swingutils.autosuggesters.SBACPanel employeePanel;
    private javax.swing.JButton exitButton19;
    private javax.swing.JButton exportExcelButton;
    private javax.swing.JPanel filterPanel;
    private javax.swing.JButton filterButton;
    private javax.swing.JLabel gestiuneLabel;
    private norsatro.swingutils.autosuggesters.SBACPanel gestiunePanel;
    private javax.swing.JButton helpButton;
    /**
     * Read by buildQuery and getMiscariFaraStoc. Its state changes both the SQL text and the
     * number of parameters.
     */
    private javax.swing.JCheckBox includeNoMovementCheckBox;
    private javax.swing.JCheckBox includeZeroStockCheckBox;
    private javax.swing.JPanel optionsPanel;
    private javax.swing.JLabel periodLabel;
    private javax.swing.ButtonGroup periodGroup;
    private javax.swing.JPanel periodPanel;
    private javax.swing.JRadioButton periodRadio;
    private javax.swing.JLabel productLabel;
    /**
     * Declared as SBACPanel but created as SBACPanelProduse in buildLayout, which the casts in the
     * focus handlers rely on.
     */
    private norsatro.swingutils.autosuggesters.SBACPanel productPanel;
    private javax.swing.JButton resetButton11;
    private javax.swing.JPanel singleDatePanel;
    private javax.swing.JRadioButton stockDateRadio;
    private javax.swing.JLabel startDateLabel;
    private javax.swing.JPanel startDatePanel;
}
