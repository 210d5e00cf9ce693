/*
 * Builds a stock-movement report dialog that lists, for one gestiune and an optional article, the
 * opening stock before the start date followed by each grouped transaction in the period, with
 * quantities and values. The constructor builds the form, installs a PagingModelEvolutieStoc and
 * the sortable header, then syncs the filter fields. Each refresh goes through getQueryResult,
 * which calls buildQuery; buildQuery also stores the positional parameters in queryParams, so
 * these two must always be used together. The two print buttons rerun the same query into a fresh
 * paging model holding every row and fill a Jasper template from it. Focus-lost handlers keep the
 * product and employee suggesters limited to the chosen gestiune.
 */
package norsatro.frames.reports;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelEvolutieStoc;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.ButtonColumnVizualizareDocStoc;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldAngajati;
import norsatro.utils.Ajutor;

public class JDialogRaportEvolutieStoc extends JDialogRaport {
    /**
     * Read once per dialog from Config; when either option is on, produsFocusLost records the
     * chosen article's code in selectedCod.
     */
    boolean useCodProdus = new Config().getValue("cod_produs").equals("true");
    boolean useCodBare = new Config().getValue("cod_bare").equals("true");
    /**
     * Article code passed to StocArticol.findArticolId next to the product text; null means only
     * the text is used for the lookup.
     */
    String selectedCod = null;

    private JPanel toolbarPanel, datePanel, filterPanel, dataInceputPanel, dataSfarsitPanel, criteriaPanel;
    private JButton filterButton, exportExcelButton, exitButton9, resetFilterButton, fisaMagazieButton, helpButton, balantaStocButton;
    private JLabel dataSfarsitLabel, dataInceputLabel, produsLabel, gestiuneLabel, emptyLabel, angajatLabel;
    /**
     * angajatPanel starts hidden and is shown only for a gestiune whose tip is 3; while hidden,
     * buildQuery ignores it.
     */
    private SBACPanel gestiunePanel, produsPanel, angajatPanel;

    /**
     * startSearch decides whether initPaging runs the query at once; the delegating constructor
     * passes false so it can fill in the filters first.
     */
    public JDialogRaportEvolutieStoc(Frame parent, boolean modal, boolean startSearch) {
        super(parent, modal);

        // buildLayout must run before initPaging, because initPaging puts the date pickers into
        // dataInceputPanel and dataSfarsitPanel, which buildLayout creates.
        this.buildLayout();
        this.setJBSearchButton(this.filterButton);
        // Prefills the gestiune with the one from the last transaction, so an unfiltered search is
        // not the default.
        this.gestiunePanel.setText(Common.getLastTransactionGestiuneName(true));

        this.initPaging(new PagingModelEvolutieStoc(), startSearch);

        this.sortRenderer = new SortButtonRenderer();
        this.table.getTableHeader().setDefaultRenderer(this.sortRenderer);

        // The last column is skipped: updateSummary turns it into a button column, so it gets no
        // sort header.
        for(int i = 0; i < this.table.getColumnCount() - 1; i++) {
            this.table.getColumnModel().getColumn(i).setHeaderRenderer(this.sortRenderer);
        }

        this.headerListener = new JDialogRaport.HeaderListener(this.table.getTableHeader(), this.sortRenderer);
        this.table.getTableHeader().addMouseListener(this.headerListener);
        this.noResultsPanel.setLabel("Nu exista nici un produs care sa corespunda criteriilor de cautare!");

        // A Swing component has one parent, so adding exportExcelButton here moves it out of
        // toolbarPanel, where buildLayout placed it.
        this.topPagingPanel.add(this.exportExcelButton);

        this.resetButton = this.resetFilterButton;
        // 1004 is FocusEvent.FOCUS_GAINED; the event is created as non-temporary, so
        // gestiuneFocusLost runs its whole body for the prefilled gestiune. This sets the product
        // suggester's gestiune and shows or hides the employee row.
        this.gestiuneFocusLost(new FocusEvent(this, 1004, false));
        this.setLocationRelativeTo(parent);
    }
    /**
     * Opens the report with no article code; see the constructor below.
     */
    public JDialogRaportEvolutieStoc(Frame parent, boolean modal, SBDatePicker dataStart, SBDatePicker dataEnd, String gestiune, String articol) {
        this(parent, modal, dataStart, dataEnd, gestiune, articol, null);
    }
    public JDialogRaportEvolutieStoc(Frame parent, boolean modal, SBDatePicker dataStart, SBDatePicker dataEnd, String gestiune, String articol, String selectedCod) {
        // Runs the base constructor without a search, so the query below runs once, with the
        // copied dates and filters, not first with the defaults.
        this(parent, modal, false);
        try {
            this.startDatePicker.setDate(dataStart.getDate());
            this.endDatePicker.setDate(dataEnd.getDate());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        gestiunePanel.setText(gestiune);
        produsPanel.setText(articol);
        this.selectedCod = selectedCod;
        refresh();
    }

    /**
     * Creates the date pickers, adds the results and no-results panels, wraps everything in a
     * scroll pane and wires the page-size controls. pm must be the same model later read through
     * this.pagingModel.
     */
    public void initPaging(PagingModel pm, boolean startSearch) {
        this.pagingModel = pm;
        GregorianCalendar gcs = new GregorianCalendar();
        Date ds = Common.getActivityDate("NIR");
        gcs.setTime(ds);
        // Calendar field 5 is DAY_OF_MONTH, so the default start is the first day of the month of
        // the "NIR" activity date.
        gcs.set(5, 1);
        this.startDatePicker = new SBDatePicker(gcs.getTime());
        this.defaultStartDate = gcs.getTime();
        // The end date defaults to the current moment.
        this.endDatePicker = new SBDatePicker(new Date());

        this.dataInceputPanel.add(this.startDatePicker);
        this.dataSfarsitPanel.add(this.endDatePicker);

        this.defaultStartDate = gcs.getTime();

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // fill 1 is BOTH and anchor 11 is NORTH. The results panel gets weighty 10 against 0.1 for
        // the no-results panel, so it takes almost all the extra height.
        gridBagConstraints.fill = 1;
        gridBagConstraints.anchor = 11;
        gridBagConstraints.weighty = 10.0D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().add(this.resultsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = 1;
        gridBagConstraints.anchor = 11;
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        this.noResultsPanel = new JPanelNoResults();
        this.getContentPane().add(this.noResultsPanel, gridBagConstraints);

        // All grid additions must happen before this wrap: afterwards getContentPane returns the
        // scroll pane, not the GridBagLayout panel.
        JPanel main = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        // 30 is HORIZONTAL_SCROLLBAR_AS_NEEDED; vertical scrolling moves 30 pixels per unit step.
        mainJsp.setHorizontalScrollBarPolicy(30);
        this.setContentPane(mainJsp);
        this.initTable();

        // Shared by the page-size field and the apply button. A page size of 0 is ignored. Any
        // other number is passed to Common.setRezPePagina and the model, and the page count and
        // navigation buttons are recalculated.
        ActionListener pageNumberListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {

                if(Integer.parseInt(JDialogRaportEvolutieStoc.this.pageSizeField.getText()) != 0) {
                    int ps;
                    try {
                        ps = Integer.parseInt(JDialogRaportEvolutieStoc.this.pageSizeField.getText());
                        Common.setRezPePagina(ps);
                    } catch (NumberFormatException ex) {
                        return;
                    }

                    pm.setPageSize(ps);
                    JDialogRaportEvolutieStoc.this.pageCount = pm.getPageCount();
                    JDialogRaportEvolutieStoc.this.pageCountLabel.setText(JDialogRaportEvolutieStoc.this.pageCount.toString());
                    // With one page or none, both navigation buttons are disabled. With more
                    // pages, both are enabled before updatePagingControls adjusts them.
                    if(pm.getPageCount() <= 1) {
                        JDialogRaportEvolutieStoc.this.nextButton.setEnabled(false);
                        JDialogRaportEvolutieStoc.this.prevButton.setEnabled(false);
                    } else {
                        JDialogRaportEvolutieStoc.this.nextButton.setEnabled(true);
                        JDialogRaportEvolutieStoc.this.prevButton.setEnabled(true);
                    }

                    if(pm.getPageCount() > 1) {
                        JDialogRaportEvolutieStoc.this.nextButton.setEnabled(true);
                    } else {
                        JDialogRaportEvolutieStoc.this.nextButton.setEnabled(false);
                    }

                    JDialogRaportEvolutieStoc.this.updatePagingControls();
                }

            }
        };
        this.pageSizeField.addActionListener(pageNumberListener);
        this.applyButton.addActionListener(pageNumberListener);

        // Focus starts in the gestiune field; leaving it fires gestiuneFocusLost.
        this.gestiunePanel.requestFocus();
        if(startSearch) {
            this.refresh();
        }

    }

    @Override
    protected void getQueryResult() {
        ResultSet rset = null;

        try {
            this.sqlQuery = this.buildQuery();
            rset = DBAccess.queryRowsWithParams(this.sqlQuery, this.queryParams);
            // loadRecords must read rset before the close further down.
            this.pagingModel.resultSet = rset;
            this.pagingModel.loadRecords();
            // The header is marked on the event thread, which may still be setting up its renderer.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((SortButtonRenderer) table.getTableHeader().getDefaultRenderer()).setDefaultSortedColumn(pagingModel.defaultSortColumn, true);
                    table.getTableHeader().repaint();
                }
            });
            // The invokeLater task only touches the header, so it does not matter that the set is
            // already closed when the task runs.
            rset.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public String buildQuery() {
        String lquery = "";
        String dataInceput, dataSfarsit;
        // If a picker yields no date, the format call throws and both bounds become empty strings,
        // which are then bound as the date parameters.
        try{
            dataInceput = Common.isoDateFormat.format(this.startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(this.endDatePicker.getDate());
        } catch (Exception e){
            dataInceput = "";
            dataSfarsit = "";
        }
        Gestiune gestiune = Gestiune.findByDenumire(this.gestiunePanel.getText());
        // Stays -10 when no gestiune matches the typed name, and is bound into the query as is.
        int gestiuneId = -10;
        if(gestiune != null) {
            gestiuneId = gestiune.getId();
            // A visible employee with text replaces the gestiune id with the employee's own
            // gestiune. If that lookup fails or returns null, the panel's gestiune is kept.
            if(this.angajatPanel.isVisible() && !this.angajatPanel.getText().isEmpty()) {
                Gestiune gestiuneAngajat = null;

                try {
                    gestiuneAngajat = Gestiune.get(((SBAutoSuggesterJTextFieldAngajati)this.angajatPanel.getSbTextField()).getGestiuneIdOfSelectedItem());
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }

                if(gestiuneAngajat != null) {
                    gestiuneId = gestiuneAngajat.getId();
                }
            }
        }
        String whereArticol = "";
        Object[] params = new Object[0];
        // The parameters follow the placeholders in the two fragments below: start date plus two
        // gestiune ids for the opening-stock part, then start, end and two gestiune ids for the
        // period part. That gives 7 values.
        params = new Object[]{dataInceput, gestiuneId, gestiuneId, dataInceput, dataSfarsit, gestiuneId, gestiuneId};

        // If the text and selectedCod resolve to an article, each fragment gets a leading article
        // filter. articolId then comes first in each group, giving 9 parameters: id, start, gid,
        // gid, id, start, end, gid, gid.
        int articolId = StocArticol.findArticolId(this.produsPanel.getText().trim(), selectedCod);
        if(articolId > 0) {
            whereArticol = " td.articol_id = ? ";
            params = new Object[]{articolId, dataInceput, gestiuneId, gestiuneId, articolId, dataInceput,
                                    dataSfarsit, gestiuneId, gestiuneId};
        }

        // The outer select rounds each figure to the row's precizie. stoc_final is stoc_initial +
        // intrari - iesiri for that row. For example, an opening row summing 10 in and 4 out gives
        // stoc_initial 6 and stoc_final 6, while a period row with 5 in and 2 out gives stoc_final
        // 3.
        lquery = "SELECT " +
                    " vt.articol AS articol, " +
                    "vt.cod_produs AS cod_produs, " +
                    "vt.um AS um, " +
                    "vt.articol_id AS articol_id, " +
                    "vt.data AS data, " +
                    "vt.serie AS serie, " +
                    "vt.nr_doc AS nr_doc, " +
                    "vt.tip_doc AS tip_doc, " +
                    "vt.pret_intrare AS pret_intrare, " +
                    //Cantitati
                    "ROUND(stoc_initial_intrari - stoc_initial_iesiri, precizie) AS stoc_initial, " +
                    "ROUND(intrari, precizie) AS intrari, " +
                    "ROUND(iesiri, precizie) AS iesiri, " +
                    "ROUND(stoc_initial_intrari - stoc_initial_iesiri + intrari - iesiri, precizie) AS stoc_final, " +
                    //valori
                    "ROUND(stoc_initial_intrari_valoric - stoc_initial_iesiri_valoric, precizie) AS stoc_initial_valoric, " +
                    "ROUND(intrari_valoric, precizie) AS intrari_valoric, " +
                    "ROUND(iesiri_valoric, precizie) AS iesiri_valoric, " +
                    "ROUND(profit_iesiri_valoric, precizie) AS profit_iesiri_valoric, " +
                    "ROUND(stoc_initial_intrari_valoric - stoc_initial_iesiri_valoric + intrari_valoric - iesiri_valoric, precizie) AS stoc_final_valoric " +
                    "FROM " +
                    "( " +
                    //Stocul de la inceputul perioadei
                    "SELECT " +
                            "tv.tranzactie_id AS tr_id, " +
                            "tv.articol AS articol, " +
                            "tv.cod_produs AS cod_produs, " +
                            "tv.um AS um, " +
                            "tv.articol_id AS articol_id, " +
                            "'' AS data, " +
                            "'' AS serie, " +
                            "'_.SI._' AS nr_doc, " +
                            "tv.pret_intrare pret_intrare," +
                            "SUM(tv.intrari) AS stoc_initial_intrari, " +
                            "SUM(tv.iesiri) AS stoc_initial_iesiri, " +
                            "0 AS intrari, " +
                            "0 AS iesiri, " +
                            "SUM(tv.intrari_valoric) AS stoc_initial_intrari_valoric, " +
                            "SUM(tv.iesiri_valoric) AS stoc_initial_iesiri_valoric, " +
                            "0 AS intrari_valoric, " +
                            "0 AS iesiri_valoric, " +
                            "0 AS profit_iesiri_valoric ," +
                            "tv.tip_doc AS tip_doc, " +
                            "MAX(tv.precizie) AS precizie " + //cea mai mare precizie pentru totaluri
                        "FROM (" +
                            Tranzactie.buildProfitWithDiscountQuery(
                                    whereArticol + (whereArticol.isEmpty() ? "" : " AND") +
                                            " t.data < ? " +
                                            "AND (t.primitor_gestiune_id = ? OR t.predator_gestiune_id = ?) " ) +
                        ") AS tv " +
                        "WHERE " +
                            " tv.articol_id>0 AND tv.tip_operatie <> 'M' " +
                        "GROUP BY tv.articol_id,tv.pret_intrare " +
                        "UNION ALL " +
                    //Tranzactiile de pe perioada
                    "SELECT " +
                            "tv.tranzactie_id AS tr_id, " +
                            "tv.articol AS articol, " +
                            "tv.cod_produs AS cod_produs, "+
                            "tv.um AS um, " +
                            "tv.articol_id AS articol_id, " +
                            "tv.data, " +
                            "tv.serie AS serie, " +
                            "tv.nr_doc, " +
                            "tv.pret_intrare pret_intrare, " +
                            "0 AS stoc_initial_intrari, " +
                            "0 AS stoc_initial_iesiri, " +
                            "SUM(tv.intrari) AS intrari, " +
                            "SUM(tv.iesiri) AS iesiri, " +
                            "0 AS stoc_initial_intrari_valoric, " +
                            "0 AS stoc_initial_iesiri_valoric, " +
                            "SUM(tv.intrari_valoric) AS intrari_valoric, " +
                            "SUM(tv.iesiri_valoric) AS iesiri_valoric, " +
                            "SUM(tv.profit_iesiri_valoric) AS profit_iesiri_valoric ," +
                            "tv.tip_doc AS tip_doc, " +
                            "MAX(tv.precizie) AS precizie " +
                        "FROM (" +
                            Tranzactie.buildProfitWithDiscountQuery(
                                    whereArticol + (whereArticol.isEmpty() ? "" : " AND") +
                                            "(t.data BETWEEN ? AND ?) " +
                                            "AND (t.primitor_gestiune_id = ? OR t.predator_gestiune_id = ?) ") +
                        ") AS tv " +
                        "WHERE " +
                            " tv.articol_id>0 AND tv.tip_operatie <> 'M' " +
                        "GROUP BY tv.articol_id,tv.pret_intrare, tv.data, tv.serie, tv.nr_doc,tv.tip_operatie " +
                ") AS vt " +
                "WHERE stoc_initial<>0 OR intrari<>0 OR iesiri<>0 OR stoc_final<>0 " +
                "OR stoc_initial_valoric<>0 OR intrari_valoric<>0 OR iesiri_valoric<>0 " +
                "OR profit_iesiri_valoric<>0 OR stoc_final_valoric<>0 " +
                " ORDER BY lower(articol) asc,pret_intrare,data asc,vt.tr_id asc " ;
        // Stored only after the SQL is complete, so queryParams always matches the string returned
        // last.
        this.queryParams = params;
        return lquery;
    }

    @Override
    protected void initTable() {
        this.table = new JDialogRaport.RaportTable();
    }

    @Override
    public void updateSummary() {
        new ButtonColumnVizualizareDocStoc(this.table, this.pagingModel.getColumnCount() - 1, "", new ImageIcon("./images/buttons/preview.gif"));
    }

    /**
     * Any count below 1, including negatives, counts as empty and shows a warning before true is
     * returned.
     */
    private boolean hasNoResults(int rowCount) {
        boolean result = !(rowCount >= 1);
        if(result) {
            Messages.showWarning(this,"Nu exista date pentru a putea fi afisate!","Avertisment");
        }
        return  result;
    }

    /**
     * Builds the static form. The content pane grid has the filters in row 0 and the toolbar in
     * row 1; initPaging later fills rows 2 and 3. Inside datePanel, the date pickers sit on the
     * left and the gestiune, employee and product filters on the right.
     */
    private void buildLayout(){
        this.datePanel = new JPanel();
        this.criteriaPanel = new JPanel();
        this.dataInceputLabel = new JLabel();
        this.dataInceputPanel = new JPanel();
        this.dataSfarsitLabel = new JLabel();
        this.dataSfarsitPanel = new JPanel();
        this.filterPanel = new JPanel();
        this.produsLabel = new JLabel();
        this.gestiuneLabel = new JLabel();
        // Suggests gestiuni from the gestiuni table by denumire, returns gestiune_id as the item
        // id, leaves out tip 4 and lists the highest rowid first.
        this.gestiunePanel = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip != 4 order by rowid desc");
        this.produsPanel = new SBACPanelProduse();
        this.angajatPanel = new SBACPanel(new SBAutoSuggesterJTextFieldAngajati(SBAutoSuggesterJTextFieldAngajati.DEFAULT_MODE));
        this.angajatLabel = new JLabel();
        this.emptyLabel = new JLabel();
        this.toolbarPanel = new JPanel();
        this.filterButton = new JButton();
        this.exportExcelButton = new JButton();
        this.resetFilterButton = new JButton();
        this.exitButton9 = new JButton();
        this.fisaMagazieButton = new JButton();
        this.helpButton = new JButton();
        this.balantaStocButton = new JButton();


        this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        this.setTitle("Raport evolutie stoc");
        this.getContentPane().setLayout(new GridBagLayout());

        this.datePanel.setBorder(BorderFactory.createTitledBorder(""));
        this.datePanel.setLayout(new GridBagLayout());

        this.criteriaPanel.setLayout(new GridBagLayout());

        this.dataInceputLabel.setText("Data inceput");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // anchor 18 is NORTHWEST; the right inset of 14 separates the date column from the filter
        // column.
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(4, 5, 2, 5);
        this.criteriaPanel.add(this.dataInceputLabel, gridBagConstraints);

        this.dataInceputPanel.setMinimumSize(new Dimension(80, 20));
        this.dataInceputPanel.setPreferredSize(new Dimension(150, 20));
        // BoxLayout axis 2 is LINE_AXIS, so the picker added later fills the panel horizontally.
        this.dataInceputPanel.setLayout(new BoxLayout(this.dataInceputPanel, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(4, 5, 2, 14);
        this.criteriaPanel.add(this.dataInceputPanel, gridBagConstraints);

        this.dataSfarsitLabel.setText("Data sfarsit ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(4, 5, 2, 5);
        this.criteriaPanel.add(this.dataSfarsitLabel, gridBagConstraints);

        this.dataSfarsitPanel.setMinimumSize(new Dimension(80, 20));
        this.dataSfarsitPanel.setPreferredSize(new Dimension(150, 20));
        this.dataSfarsitPanel.setLayout(new BoxLayout(this.dataSfarsitPanel, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(4, 5, 2, 14);
        this.criteriaPanel.add(this.dataSfarsitPanel, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        this.datePanel.add(this.criteriaPanel, gridBagConstraints);

        this.filterPanel.setLayout(new GridBagLayout());

        this.produsLabel.setText("Produs");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The filter rows are: 0 gestiune, 1 employee (hidden by default), 2 product, 3 spacer
        // label.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(5, 55, 5, 5);
        this.filterPanel.add(this.produsLabel, gridBagConstraints);

        this.gestiuneLabel.setText("Gestiune");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(5, 55, 5, 5);
        this.filterPanel.add(this.gestiuneLabel, gridBagConstraints);

        this.gestiunePanel.setPreferredSize(new Dimension(180, 20));
        this.gestiunePanel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                JDialogRaportEvolutieStoc.this.gestiuneFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        this.filterPanel.add(this.gestiunePanel, gridBagConstraints);

        this.produsPanel.setMaximumPopupSize(new Dimension(600, 600));
        this.produsPanel.setMinimumPopupSize(new Dimension(350, 30));
        this.produsPanel.setPreferredSize(new Dimension(180, 20));
        this.produsPanel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                JDialogRaportEvolutieStoc.this.produsFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        this.filterPanel.add(this.produsPanel, gridBagConstraints);

        this.angajatPanel.setPreferredSize(new Dimension(180, 20));
        this.angajatPanel.setVisible(false);
        this.angajatPanel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                JDialogRaportEvolutieStoc.this.angajatFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        this.filterPanel.add(this.angajatPanel, gridBagConstraints);

        this.angajatLabel.setText("Angajat");
        this.angajatLabel.setVisible(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(5, 55, 5, 5);
        this.filterPanel.add(this.angajatLabel, gridBagConstraints);

        // Spacer that setGestiuneAngajatVisible shows while the employee row is hidden.
        this.emptyLabel.setText("            ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        this.filterPanel.add(this.emptyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // fill 2 is HORIZONTAL, so the filter column stretches across the width left by the date
        // column.
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        this.datePanel.add(this.filterPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = 2;
        gridBagConstraints.anchor = 11;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        this.getContentPane().add(this.datePanel, gridBagConstraints);

        this.toolbarPanel.setLayout(new GridBagLayout());
        this.filterButton.setText("Filtreaza");
        this.filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        this.filterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JDialogRaportEvolutieStoc.this.filter(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // anchor 12 is NORTHEAST. The toolbar columns are: filter 0, reset 1, help 2, exit 3,
        // balanta 5, fisa 6, export 7. Export is later moved to the paging panel.
        gridBagConstraints.anchor = 12;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        this.toolbarPanel.add(this.filterButton, gridBagConstraints);

        this.exportExcelButton.setText("Export Excel");
        this.exportExcelButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        this.exportExcelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JDialogRaportEvolutieStoc.this.exportExcel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 12;
        gridBagConstraints.insets = new Insets(0, 4, 0, 5);
        this.toolbarPanel.add(this.exportExcelButton, gridBagConstraints);

        this.resetFilterButton.setText("Reseteaza filtru");
        this.resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        this.resetFilterButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JDialogRaportEvolutieStoc.this.resetFilter(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        this.toolbarPanel.add(this.resetFilterButton, gridBagConstraints);

        this.exitButton9.setText("Iesire");
        this.exitButton9.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        this.exitButton9.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JDialogRaportEvolutieStoc.this.exit(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 18;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        this.toolbarPanel.add(this.exitButton9, gridBagConstraints);

        this.fisaMagazieButton.setText("Fisa magazie");
        this.fisaMagazieButton.setIcon(new ImageIcon("./images/buttons/printer.gif"));
        this.fisaMagazieButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JDialogRaportEvolutieStoc.this.openFisaMagazie(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 12;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        this.toolbarPanel.add(this.fisaMagazieButton, gridBagConstraints);

        this.helpButton.setText("Ajutor raport");
        this.helpButton.setIcon(new ImageIcon("./images/buttons/help.png"));
        this.helpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JDialogRaportEvolutieStoc.this.showHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        this.toolbarPanel.add(this.helpButton, gridBagConstraints);

        this.balantaStocButton.setText("Balanta analitica a stocurilor");
        this.balantaStocButton.setIcon(new ImageIcon("./images/buttons/printer.gif"));
        this.balantaStocButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                JDialogRaportEvolutieStoc.this.openBalantaStoc(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = 12;
        gridBagConstraints.weightx = 0.1D;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        this.toolbarPanel.add(this.balantaStocButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = 2;
        this.getContentPane().add(this.toolbarPanel, gridBagConstraints);

        // pack sizes the dialog before initPaging adds the results panels and wraps the content
        // pane.
        this.pack();
    }

    /**
     * Empties every field inside datePanel, restores the default dates, then moves focus to the
     * gestiune field and away again. The second request lets the gestiune focus-lost handler run
     * for the cleared text.
     */
    private void resetFilter(ActionEvent evt) {
        Common.clearPanel(this.datePanel);
        this.resetDates();
        this.gestiunePanel.requestFocus();
        this.resetButton.requestFocus();
    }

    /**
     * The export title is the gestiune name, or the employee text when it is not empty, followed
     * by the period as dd-MM-yyyy - dd-MM-yyyy.
     */
    private void exportExcel(ActionEvent evt) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(this.startDatePicker.getDate()).toString() + " - "
                + df.format(this.endDatePicker.getDate()).toString();

        String gestName = this.gestiunePanel.getText();
        String gestNameAng = this.angajatPanel.getText();

        if(gestNameAng.length() != 0) {
            gestName = gestNameAng;
        }

        this.exportToExcel("Raport evolutie stoc " + gestName + " " + perioada);
    }

    /**
     * Prints the stock card for one article. The query is rerun into a separate model, so the
     * report holds all rows and not just the visible page.
     */
    private void openFisaMagazie(ActionEvent evt) {
        Gestiune gestiune = Gestiune.findByDenumire(gestiunePanel.getText());
        // only a warning: the report is still shown
        if(gestiune == null || gestiune.getTip() == 1) {
            Messages.showWarning(this,"Ati selectat o gestiune de tip magazin.\n" +
                    "Fisa de magazie trebuie scoasa pentru o gestiune de tip depozit.", "Atentie");
        }
        int articolId =StocArticol.findArticolId(this.produsPanel.getText().trim(),selectedCod);
        // An article is required; 0 or a negative id from the lookup stops here.
        if(articolId <= 0){
            Messages.showWarning(this, "Trebuie sa selectati un produs dintr-o gestiune de tip\n depozit inainte de a putea vizualiza fisa de magazie!", "Atentie");
            return;
        }
        PagingModelEvolutieStoc pmExport = null;

        try{
            // A fresh instance of the current model class keeps the on-screen model and its paging
            // untouched.
            pmExport = (PagingModelEvolutieStoc) this.pagingModel.getClass().newInstance();
            String q = this.buildQuery();
            pmExport.resultSet = DBAccess.queryRowsWithParams(q, this.queryParams);
            // The same query wrapped in a count gives recordCount before loading, with the same
            // parameters bound.
            ResultSet rset = DBAccess.queryRowsWithParams("select count(*) row_count from (" + q +")", this.queryParams);
            if(rset.next()) {
                pmExport.recordCount = rset.getInt("row_count");
            }
            pmExport.setExporting(true);
            pmExport.setToJasper(true);
            pmExport.loadRecords();
            // showAllRecords makes the model expose every loaded row, so JRTableModelDataSource
            // iterates the whole result.
            pmExport.showAllRecords();

            if(hasNoResults(pmExport.recordCount)) {
                return;
            }
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        JasperPrint jasperPrint;
        try {
            Date data = new Date();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            String denumireArticol = this.produsPanel.getText();
            // The period printed runs from the start date to the current date, not to the chosen
            // end date.
            String perioada = df.format(this.startDatePicker.getDate()).toString() + " - " + df.format(data).toString();

            File file = new File("Fisa magazie pentru " + denumireArticol + ".xls");

            JFileChooser fc = new JFileChooser();
            fc.setSelectedFile(file);

            HashMap<String, Object> hm = new HashMap<>();

            String denumire = Common.getDenumireFirma();

            hm.put("nume_firma", denumire);
            hm.put("perioada", perioada);
            hm.put("denumire_produs", denumireArticol);
            hm.put("um", pmExport.getUm());
            // The gestiune name goes into the template parameters next to the company name,
            // period, product and unit of measure.
            hm.put("gestiune",gestiune.getDenumire());
            hm.put("pret_unitar", "");

            // Fills the fisamag template with those parameters and the model's rows, then shows
            // them in a JRViewerPlus inside a modal dialog.
            jasperPrint = JasperFillManager.fillReport("./template/fisamag.jasper", hm, new JRTableModelDataSource(pmExport));
            JDialog viewer = new JDialog(Common.getMainFrame(), "Fisa magazie", true);
            JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, viewer, "fisa_magazie_" + Common.sanitizeFileName(denumireArticol)+ "_" + perioada + ".pdf");

            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension viewer_dim = new Dimension(dim.width * 7 / 10, dim.height * 9/10);


            viewer.getContentPane().add(jasperViewer);
            // The starting 70% width is replaced: 990 pixels on a 1024-wide screen, otherwise
            // 1000. Height is 95% of the screen; on 1920x1080 the viewer becomes 1000x1026.
            if(dim.width == 1024){
                viewer_dim.width = 990;
            }else{
                viewer_dim.width = 1000;
            }
            viewer_dim.height = dim.height * 95/100;

            jasperViewer.setZoomRatio(1);

            viewer.pack();
            viewer.setSize(viewer_dim);
            viewer.setPreferredSize(viewer_dim);
            viewer.setLocationRelativeTo(Common.getMainFrame());
            // The viewer is modal, so this call blocks until it is closed.
            viewer.setVisible(true);
        } catch (JRException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Keeps the product suggester and employee row in line with the gestiune text. With a null
     * event, only the lookup runs and nothing else changes. Temporary focus losses, such as
     * switching windows, are also ignored.
     */
    private void gestiuneFocusLost(FocusEvent evt) {
        Gestiune sg = null;

        sg = Gestiune.findByDenumire(this.gestiunePanel.getText());

        if(evt != null) {
            if(evt.isTemporary()) {
                return;
            }

            String id = this.gestiunePanel.getIdOfSelectedItem();
            // A picked suggestion gives the id directly, and focus moves on to the product. Typed
            // text is resolved by name instead. Empty text sets gestiune id 0 on the product
            // suggester.
            if(!id.equals("")) {
                ((SBACPanelProduse)this.produsPanel).setGestiuneId(Integer.parseInt(id));
                this.produsPanel.getSbTextField().requestFocus();
                sg = Gestiune.findByDenumire(this.gestiunePanel.getText());
            } else if(!this.gestiunePanel.getText().isEmpty()) {
                sg = Gestiune.findByDenumire(this.gestiunePanel.getText());
                if(sg != null) {
                    ((SBACPanelProduse)this.produsPanel).setGestiuneId(sg.getId());
                }
            } else {
                ((SBACPanelProduse)this.produsPanel).setGestiuneId(0);
            }

            // Clears the product when it has no stock record in the chosen gestiune, so a stale
            // product does not filter the next query.
            if(!Common.hasStocArticolInGestiune(this.produsPanel.getText(), this.gestiunePanel.getText())) {
                this.produsPanel.setText("");
            }

            // gestiunile de tip 3 cer si alegerea angajatului
            if (sg != null && sg.getTip() == 3) {
                this.setGestiuneAngajatVisible(true);
                this.angajatPanel.getSbTextField().showSuggestions();
                this.angajatPanel.requestFocus();
            } else {
                this.setGestiuneAngajatVisible(false);
                if(evt != null)((SBACPanelProduse)this.produsPanel).refreshSuggestions();
            }
        }

    }

    /**
     * Prints the valued stock balance for the whole gestiune and period. A matching gestiune is
     * required; the product filter, if set, still applies through buildQuery.
     */
    private void openBalantaStoc(ActionEvent evt) {
        Gestiune gestiune = Gestiune.findByDenumire(gestiunePanel.getText());
        if(gestiune == null) {
            Messages.showWarning(this,"Trebuie sa selectati o gestiune pentru \na putea vizualiza balanta analitica a stocurilor!" , "Atentie");
            return;
        }

        PagingModelEvolutieStoc pmExport = null;

        try{
            pmExport = (PagingModelEvolutieStoc) this.pagingModel.getClass().newInstance();
            String q = this.buildQuery();
            pmExport.resultSet = DBAccess.queryRowsWithParams(q, this.queryParams);
            ResultSet rset = DBAccess.queryRowsWithParams("select count(*) row_count from (" + q +")", this.queryParams);
            if(rset.next()) {
                pmExport.recordCount = rset.getInt("row_count");
            }
            // TYPE_VALUE is set before loading, so the rows are produced in the model's value
            // mode.
            pmExport.setType(PagingModelEvolutieStoc.TYPE_VALUE);
            pmExport.setExporting(true);
            pmExport.setToJasper(true);
            pmExport.loadRecords();
            pmExport.showAllRecords();

            if(hasNoResults(pmExport.recordCount)) {
                return;
            }
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        JasperPrint jasperPrint;
        try {
            Date data = new Date();
            DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            // Start and end are compared as Date values to the millisecond. Only an exact match
            // prints the single-date wording "la data"; otherwise the range is printed.
            String perioada = this.startDatePicker.getDate().equals(this.endDatePicker.getDate())?
                    "la data " + df.format(this.startDatePicker.getDate()).toString()
                    :
                    "pe perioada " + df.format(this.startDatePicker.getDate()).toString() + " - " + df.format(this.endDatePicker.getDate()).toString()
                    ;

            File file = new File("Balanta stoc " + perioada + ".xls");

            JFileChooser fc = new JFileChooser();
            fc.setSelectedFile(file);

            HashMap<String, Object> hm = new HashMap<>();

            String denumire = Common.getDenumireFirma();

            hm.put("nume_firma", denumire);
            hm.put("perioada", perioada);
            hm.put("denumire_produs", "");
            hm.put("um", pmExport.getUm());
            hm.put("gestiune",gestiune.getDenumire());
            hm.put("pret_unitar", "");
            // Reread from Config here, not taken from the useCodProdus field.
            hm.put("showCod", new Config().getValue("cod_produs").equals("true"));

            jasperPrint = JasperFillManager.fillReport("./template/balstoc.jasper", hm, new JRTableModelDataSource(pmExport));
            JDialog viewer = new JDialog(Common.getMainFrame(), "Balanta analitica a stocurilor", true);
            JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, viewer, "balanta_stoc_" + Common.sanitizeFileName(perioada) + "_" + perioada + ".pdf");

            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            // Viewer size is 85% by 90% of the screen, for example 1632x972 on 1920x1080.
            Dimension viewer_dim = new Dimension(dim.width * 85 / 100, dim.height * 9/10);

            viewer.getContentPane().add(jasperViewer);

            viewer.pack();
            viewer.setSize(viewer_dim);
            viewer.setPreferredSize(viewer_dim);
            viewer.setLocationRelativeTo(Common.getMainFrame());
            viewer.setVisible(true);
        } catch (JRException ex) {
            ex.printStackTrace();
        }
    }

    private void produsFocusLost(FocusEvent evt) {
        // Only with code options enabled: the picked article's code is kept so findArticolId can
        // tell apart articles sharing a name. With no selection, selectedCod becomes null. A
        // failed lookup or a non-numeric id is only printed.
        if(useCodProdus || useCodBare) {
            try {
                String id = this.produsPanel.getIdOfSelectedItem();
                if(id == null || id.isEmpty()) {
                    selectedCod = null;
                } else {
                    selectedCod = Articol.get(Integer.valueOf(id)).getCod();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With no gestiune yet, the product's own gestiune is filled in and selected. The
        // follow-up call passes null, so gestiuneFocusLost does only its lookup.
        if(this.gestiunePanel.getText().isEmpty()) {
            this.gestiunePanel.setText(Common.getGestiuneNameForArticol(this.produsPanel.getIdOfSelectedItem()));
            this.gestiunePanel.getSbTextField().setSelectedItem(this.gestiunePanel.getText());
            this.gestiuneFocusLost((FocusEvent)null);

        }
    }

    private void showHelp(ActionEvent evt) {
        try {
            Ajutor.showHelp("Evolutie_stoc.htm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Limits product suggestions to the employee's gestiune when one is chosen. Otherwise it falls
     * back to the gestiune panel's selected id, then to a lookup by its typed name. If neither
     * gives an id, the previous setting stays.
     */
    private void angajatFocusLost(FocusEvent evt) {
        int id = ((SBAutoSuggesterJTextFieldAngajati)this.angajatPanel.getSbTextField()).getGestiuneIdOfSelectedItem();
        Gestiune sg = null;
        if(id > 0 && !this.angajatPanel.getText().isEmpty()) {
            ((SBACPanelProduse)this.produsPanel).setGestiuneId(id);
        } else {
            String gid = this.gestiunePanel.getIdOfSelectedItem();
            if(!gid.equals("")) {
                ((SBACPanelProduse)this.produsPanel).setGestiuneId(Integer.parseInt(gid));
            } else if(!this.gestiunePanel.getText().isEmpty()) {
                sg = Gestiune.findByDenumire(this.gestiunePanel.getText());
                if(sg != null) {
                    ((SBACPanelProduse)this.produsPanel).setGestiuneId(sg.getId());
                }
            }
        }

    }

    private void exit(ActionEvent evt) {
        this.dispose();
    }

    private void filter(ActionEvent evt) {
        this.refresh();
    }

    /**
     * Shows the employee row and hides the spacer, or the reverse, so the filter panel always has
     * three visible rows.
     */
    private void setGestiuneAngajatVisible(boolean visible) {
        this.angajatLabel.setVisible(visible);
        this.angajatPanel.setVisible(visible);
        this.emptyLabel.setVisible(!visible);
    }

    /**
     * Standalone entry point: on the event thread, it switches to the current company and opens
     * the dialog modal, with no parent, searching right away.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                (new JDialogRaportEvolutieStoc(null, true, true)).setVisible(true);
            }
        });
    }

}
