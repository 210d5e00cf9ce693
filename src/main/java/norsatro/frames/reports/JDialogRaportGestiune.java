/*
 * Shows a dialog that lists, for one selected gestiune and a date range, each valid transaction
 * with its inflow (intrare) and outflow (iesire) values, one row per transaction id, with paging,
 * Excel export and a Jasper print preview. The constructor builds the widgets, fills the gestiune
 * field, then showReport adds the date pickers, result panels, table and paging listeners and runs
 * the first refresh. getQueryResult calls buildQuery, which also sets queryParams as a side
 * effect, and passes the ResultSet to pagingModel. printReport reruns the same query into a fresh
 * model for the Jasper template. pagingModel, queryParams and the date pickers come from the
 * parent class and are shared by all these steps.
 */
package norsatro.frames.reports;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.StocArticoleSalvate;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelRaportGestiune;
import norsatro.jasper.JRViewerPlus;
import norsatro.swingutils.ButtonColumnVizualizareDocStocRapGest;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.utils.Ajutor;

/**
 * Report dialog whose filter is the gestiune name in gestiuneSelector plus the start and end date
 * pickers; it relies on JDialogRaport for refresh, paging controls and Excel export.
 */
public class JDialogRaportGestiune extends JDialogRaport {

    private JPanel buttonPanel;
    private JButton helpButton;
    private JButton filterButton;
    /**
     * Exit button; it disposes the dialog through closeDialog.
     */
    private JButton exitButton12;
    private JButton exportExcelButton;
    private JButton resetFilterButton;
    /**
     * Built in buttonPanel by buildLayout, then moved by the constructor into topPagingPanel next
     * to the paging controls.
     */
    private JButton printButton;
    private JPanel criteriaPanel;
    private JPanel spacerPanel;
    private JLabel startDateLabel;
    private JLabel endDateLabel;
    private JPanel startDatePanel;
    private JPanel endDatePanel;
    private JPanel mainFilterPanel;
    /**
     * Free-text field whose text buildQuery looks up by name with Gestiune.findByDenumire; it
     * offers only gestiuni with tip=1.
     */
    private SBACPanel gestiuneSelector;
    private JLabel gestiuneLabel;

    /**
     * The order matters here: buildLayout must create startDatePanel, endDatePanel and
     * gestiuneSelector before showReport uses them. The gestiune text is set before showReport
     * because showReport runs the first query.
     */
    public JDialogRaportGestiune(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        buildLayout();
        setJBSearchButton(filterButton);
        // The inherited resetButton points at this dialog's own reset button, so resetFilter can
        // move focus to it.
        resetButton = resetFilterButton;

        gestiuneSelector.setText(Common.getLastGestiune(1));
        showReport(new PagingModelRaportGestiune());

        // A Swing component has only one parent, so adding printButton and exportExcelButton here
        // removes them from buttonPanel. printButton keeps a copy of its buttonPanel constraints
        // (gridx 6, anchor NORTHEAST, weightx 0.1).
        topPagingPanel.add(printButton,((GridBagLayout)buttonPanel.getLayout()).getConstraints(printButton));
        topPagingPanel.add(exportExcelButton);
        
        // This must follow showReport, because noResultsPanel is only created inside showReport.
        noResultsPanel.setLabel("Nu exista nici un produs care sa corespunda criteriilor de cautare!");

        setLocationRelativeTo(parent);
    }

    /**
     * Runs the full default setup, including a first query for the last used gestiune. It then
     * replaces the name and queries again, so the data shown is for the given gestiune.
     */
    public JDialogRaportGestiune(java.awt.Frame parent, boolean modal,String gestiune) {
        this(parent, modal);
        gestiuneSelector.setText(gestiune);
        refresh();
    }

    /**
     * Must run once per dialog: it adds components to the content pane and then replaces that pane
     * with a scroll pane. It assigns pagingModel first, because refresh and the listeners below
     * read it.
     */
    public void showReport(PagingModel pm) {
        this.pagingModel = pm;

        // the start date defaults to the first day of the month of the date given for NIR
        GregorianCalendar gc = new GregorianCalendar();
        Date ds = Common.getActivityDate("NIR");
        gc.setTime(ds);
        // Example: if the NIR activity date is the 17th of a month, the start picker opens on the
        // 1st of that month. defaultStartDate keeps the same value.
        gc.set(Calendar.DATE, 1);
        startDatePicker = new SBDatePicker(gc.getTime());
        defaultStartDate = gc.getTime();
        // The end date defaults to the current system date, not to the activity date.
        endDatePicker = new SBDatePicker(new Date());
        startDatePanel.add(startDatePicker);
        endDatePanel.add(endDatePicker);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // With weighty 10 here and 0.1 on the no-results panel, extra height is split 100 to 1, so
        // the result table gets almost all of it.
        gridBagConstraints.weighty = 10;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        // The content pane rows are: filter panel at gridy 0, buttons at 1, results at 2 and the
        // no-results message at 3.
        getContentPane().add(resultsPanel, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        noResultsPanel = new JPanelNoResults();
        getContentPane().add(noResultsPanel, gridBagConstraints);

        JPanel main = (JPanel) getContentPane();
        // The existing pane, with all its children, becomes the view of a scroll pane. After
        // setContentPane, getContentPane returns the scroll pane, so every earlier add has to
        // happen before this line.
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setContentPane(mainJsp);

        // The table must exist before refresh below, since the loaded model is shown in it.
        initTable();

        // Shared by Enter in the page-size field and by the apply button. It reads the typed size,
        // recomputes the page count and turns the next/previous buttons on only when there is more
        // than one page.
        ActionListener pageNumberListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A page size of 0 is ignored, so the model never receives a zero size and the
                // page count is not recomputed.
                if(Integer.parseInt(pageSizeField.getText())==0)
                    return;

                int ps;
                try {
                    ps = Integer.parseInt(pageSizeField.getText());
                    // The size is passed to Common.setRezPePagina only after it parses, so text
                    // that is not a number changes nothing.
                    Common.setRezPePagina(ps);
                }
                catch (NumberFormatException e) {
                    return;
                }

                // This uses the pm argument captured by the listener, not the pagingModel field.
                pm.setPageSize(ps);
                pageCount = pm.getPageCount();
                pageCountLabel.setText(pageCount.toString());
                if (pm.getPageCount() <= 1) {
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(false);
                }
                else {
                    nextButton.setEnabled(true);
                    prevButton.setEnabled(true);
                }

                // Example: 45 rows with a page size of 20 give 3 pages, so next is on. 15 rows
                // give 1 page, so both buttons stay off.
                if (pm.getPageCount() > 1) 
                    nextButton.setEnabled(true);
                else
                    nextButton.setEnabled(false);
                updatePagingControls();
            }
        };
        pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);

        // First load of the report with the default dates and the gestiune text already set.
        refresh();

        try
        {
            // Deferred to the event queue so the warning appears after this setup returns. The
            // config key acts as a persistent flag: once it is set to "true", the check no longer
            // warns.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        // warns once, if any gestiune of type 2 exists, that this report only works for shops
                        if(Gestiune.findByQuery("select * from gestiuni where tip=? and deleted!='y'", new Object[] {2})!=null && new Config().getValue("mesaj_raport_gestiune").equals("false"))
                        {
                            Messages.showWarning(JDialogRaportGestiune.this, "Raportul de gestiune zilnic poate fi generat numai pentru gestiuni de tip magazin!\nPentru depozite puteti folosi raportul de evolutie stoc.", "Atentie");
                            new Config().setValue("mesaj_raport_gestiune", "true");
                        }
                    }
                    catch(SQLException exc)
                    {
                        exc.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Puts the caret in the gestiune field so the user can type a name at once.
        gestiuneSelector.requestFocus();
    }
    @Override
    protected void getQueryResult() {
        ResultSet rset = null;

        try {
            sqlQuery = buildQuery();
            rset = DBAccess.queryRowsWithParams(sqlQuery, queryParams);
            pagingModel.resultSet = rset;
            pagingModel.loadRecords();
            rset.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public String buildQuery()
    {
        String lquery="";
        String dataInceput, dataSfarsit;
        try
        {
            // Dates are bound as ISO strings, matching the string comparison with date(t.data) in
            // the SQL. If a picker has no valid date, both bounds become empty strings and the
            // ranges match nothing.
            dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
        }
        catch(Exception e)
        {
            dataInceput = "";
            dataSfarsit = "";
        }

        Gestiune gestiune = Gestiune.findByDenumire(gestiuneSelector.getText());
        // An unknown or empty gestiune name leaves the id at -1. Every branch also requires the id
        // to be greater than 0, so the report then comes back empty.
        int gestiuneId = -1;

        if(gestiune!=null)
            gestiuneId=gestiune.getId();

        Date dataStocSave = null;
        try {
            dataStocSave = StocArticoleSalvate.getMaxDataBefore(new java.sql.Date(startDatePicker.getDate().getTime()));
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        Vector<Object> params = new Vector<Object>();
        // The parameters follow the placeholders in order. Branch 1 takes gestiune, start and end.
        // Branch 2 takes gestiune twice, then start and end. Branch 3 takes gestiune, start and
        // end. Branch 4 takes gestiune twice, then start and end. That makes 3+4+3+4 = 14.
        // Changing any branch's WHERE clause means changing this list too.
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(dataSfarsit);
        params.add(gestiuneId);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(dataSfarsit);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(dataSfarsit);
        params.add(gestiuneId);
        params.add(gestiuneId);
        params.add(dataInceput);
        params.add(dataSfarsit);

        // The four UNION ALL branches below yield these rows. Branch 1: documents received by the
        // gestiune, valued as intrare. Branch 2: 'D' operations sent by the gestiune whose
        // companion document, with the same serie_id, nr_doc and tip_doc, was received by it.
        // Branch 3: documents sent by the gestiune, valued as iesire and rounded to precizie.
        // Branch 4: 'D' operations whose companion was also sent by the gestiune, valued as
        // negative iesire. Branches 2 and 4 label their rows with the companion's id and date. The
        // outer GROUP BY tr_id therefore merges them into the companion's row: for example, a sale
        // with iesire 100 plus a 'D' row of -5 shows as 95. total() is SQLite's sum, which returns
        // 0.0 instead of NULL when there is nothing to add. For columns that are not aggregated,
        // SQLite takes the value from one row of each group.
        lquery = "SELECT vt.data AS data, vt.tr_id AS id, vt.nr_doc AS nr_doc, vt.explicatie AS explicatie, total(vt.intrare) AS intrare, total(vt.iesire) AS iesire," +
        		 "vt.precizie AS precizie, " +
                "date(vt.data) AS data_io, vt.primitor_gestiune_id AS gid," +
                "vt.tip_doc AS tip_doc, SUM(vt.sum_art_ids) AS sum_art_ids " +
                "FROM ( " +
                "SELECT t.data, t.tranzactie_id AS tr_id, " +

                " case when t.tip_doc='BF' then (case when t.tip_operatie='S' then 'Bon fiscal (anulat) nr. '|| t.nr_doc else 'Bon fiscal nr. '|| t.nr_doc end )else t.serie||t.nr_doc end nr_doc, " +

                " case when t.tip_operatie='S' then 'Retur marfuri' when t.tip_operatie='M' then 'Modificare pret' when t.tip_doc = 'INV' then 'Inventar' else 'Intrare marfuri' end explicatie, " +

                " total(tdr.pret_cu_adaos*tdr.cantitate) intrare,  " +
                " 0 iesire, t.precizie, t.primitor_gestiune_id, "+
                "t.tip_doc AS tip_doc, SUM(td.articol_id) AS sum_art_ids " +
                "FROM tranzactii AS t  " +
                " LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                " LEFT JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
                "WHERE (primitor_gestiune_id=? and primitor_gestiune_id>0) AND date(t.data) BETWEEN ? AND ? AND t.status = 'v' " +
                "GROUP BY t.tranzactie_id " +

                "UNION ALL " +

                "SELECT t1.data, t1.tranzactie_id AS tr_id, " +

                " case when t1.tip_doc='BF' then (case when t1.tip_operatie='S' then 'Bon fiscal (anulat) nr. '|| t1.nr_doc else 'Bon fiscal nr. '|| t1.nr_doc end )else t1.serie||t1.nr_doc end nr_doc, " +

                " case when t1.tip_operatie='Z' then 'Retur marfa' when t1.tip_operatie='D' then (case when t1.tip_operatie='O' then 'Discount' else 'Retur discount' end) else 'Vanzare marfuri' end explicatie, total(tdr.cantitate * tdr.pret_cu_adaos) intrare, 0 AS iesire, t1.precizie, "+
                "t.predator_gestiune_id, t.tip_doc AS tip_doc, SUM(td.articol_id) AS sum_art_ids " +
                "FROM tranzactii AS t  " +
                " INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
                "INNER JOIN tranzactii AS t1 ON(t1.tip_operatie<>'D' AND t.serie_id=t1.serie_id AND t.nr_doc=t1.nr_doc AND t.tip_doc=t1.tip_doc AND t1.tranzactie_id<>t.tranzactie_id) "+
                "WHERE (t.predator_gestiune_id=? and t.predator_gestiune_id>0) AND t.tip_operatie IN ('D') AND(t1.primitor_gestiune_id=? and t1.primitor_gestiune_id>0) AND date(t.data) BETWEEN ? AND ? AND t.status = 'v' " +
                "GROUP BY t.tranzactie_id " +

                "UNION ALL " +

                "SELECT t.data, t.tranzactie_id AS tr_id, " +

                 "case when t.tip_doc='BF' then (case when t.tip_operatie='S' then 'Bon fiscal (anulat) nr. '|| t.nr_doc else 'Bon fiscal nr. '|| t.nr_doc end )else t.serie||t.nr_doc end nr_doc, " +

                 " case when t.tip_operatie='Z' then 'Retur marfa' when t.tip_operatie='D' then (case when t1.tip_operatie='O' then 'Discount' else 'Retur discount' end) else 'Vanzare marfuri' end explicatie, 0 instrare, round(total(tdr.cantitate * tdr.pret_cu_adaos), t.precizie) AS iesire, t.precizie, "+
                "t.predator_gestiune_id, t.tip_doc AS tip_doc, SUM(td.articol_id) AS sum_art_ids " +
                "FROM tranzactii AS t  " +
                " LEFT JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                "LEFT JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) " +
                "LEFT JOIN tranzactii AS t1 ON(t1.tip_operatie<>'D' AND t.serie_id=t1.serie_id AND t.nr_doc=t1.nr_doc AND t.tip_doc=t1.tip_doc AND t1.tranzactie_id<>t.tranzactie_id AND t.predator_gestiune_id = t1.predator_gestiune_id) "+
                "WHERE (t.predator_gestiune_id=? and t.predator_gestiune_id>0) AND date(t.data) BETWEEN ? AND ? AND t.status = 'v' " +
                "GROUP BY t.tranzactie_id " +

                "UNION ALL " +

                "SELECT t1.data, t1.tranzactie_id AS tr_id, " +

                 " case when t1.tip_doc='BF' then (case when t1.tip_operatie='S' then 'Bon fiscal (anulat) nr. '|| t1.nr_doc else 'Bon fiscal nr. '|| t1.nr_doc end )else t1.serie||t1.nr_doc end nr_doc, " +

                 " case when t1.tip_operatie='Z' then 'Retur marfa' when t1.tip_operatie='D' then (case when t1.tip_operatie='O' then 'Discount' else 'Retur discount' end) else 'Vanzare marfuri' end explicatie, 0 intrare, total(tdr.cantitate * tdr.pret_cu_adaos*-1) AS iesire, t1.precizie, "+
                "t.predator_gestiune_id, t.tip_doc AS tip_doc, SUM(td.articol_id) AS sum_art_ids " +
                "FROM tranzactii AS t   " +
                "INNER JOIN tranzactii_detalii AS td ON(td.tranzactie_id = t.tranzactie_id) " +
                "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "+
                "INNER JOIN tranzactii AS t1 ON(t1.tip_operatie<>'D' AND t.serie_id=t1.serie_id AND t.nr_doc=t1.nr_doc AND t.tip_doc=t1.tip_doc AND t1.tranzactie_id<>t.tranzactie_id) " +
                "WHERE (t.predator_gestiune_id=? and t.predator_gestiune_id>0) AND t.tip_operatie IN ('D') AND(t1.predator_gestiune_id=? and t1.predator_gestiune_id>0) AND date(t.data) BETWEEN ? AND ? AND t.status = 'v' " +
                "GROUP BY t.tranzactie_id" +
                " ) AS vt " + 
                "GROUP BY vt.tr_id " +
                "ORDER BY vt.data, vt.tr_id";

        // The Vector is copied into the array that DBAccess binds, both here and in printReport.
        queryParams = params.toArray();
        return lquery;
    }

    /**
     * Chooses a renderer for each cell. The tests run in order, and the first match wins.
     */
    class GestiuneRaportTable extends RaportTable {
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {



            // Rows past getPageRowCount are extra rows appended after the page's records. For
            // example, with 20 rows on the page, index 20 is the first extra row and is drawn in
            // bold.
            if (column == 1 && row+1 > pagingModel.getPageRowCount()) {
                return new BoldMultiLineCellRenderer(this);
            }
            // Column 1 always uses a multi-line renderer. For it, the "Total" check below never
            // applies, so a Total row is colored in this column, not bold.
            if (column == 1) {
                return new ColoredMultiLineCellRenderer(this);
            }

            if(row+1>pagingModel.getPageRowCount())
                return new BoldCellLabel();

            // This runs only for rows inside the page, since extra rows returned earlier. Any row
            // whose column 3 text starts with "Total" is drawn in bold.
            if(pagingModel.getValueAt(row,3 ).toString().startsWith("Total"))
                return new BoldCellLabel();

            // All columns except the last get the colored label. Only the last column, the
            // document-preview button column, goes on to the checks below.
            if(column < pagingModel.getColumnCount()-1)
                return new ColoredCellLabel();

           // A row with an id of 0 or less has no document to open, so its last cell is a plain
           // label instead of the inherited button renderer.
           if(column==this.getColumnCount()-1 && pagingModel.getId(row)<=0)
               return new CellLabel();
         
           return super.getCellRenderer(row, column);
        }
    }

    @Override
    protected void initTable()
    {
        // showReport calls this before the first refresh, so the custom renderers apply from the
        // first load.
        table = new GestiuneRaportTable();
    }


    @Override
    public void updateSummary() {
        // Installs the preview-button column on the table's last column, the one that
        // getCellRenderer hands to the inherited renderer for rows with an id.
        new ButtonColumnVizualizareDocStocRapGest(table,pagingModel.getColumnCount()-1,"",new ImageIcon ("./images/buttons/preview.gif"));
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void buildLayout() {
        // Creates every widget field. showReport and the constructor depend on these fields being
        // non-null.
        mainFilterPanel = new JPanel();
        criteriaPanel = new JPanel();
        startDateLabel = new JLabel();
        startDatePanel = new JPanel();
        endDateLabel = new JLabel();
        endDatePanel = new JPanel();
        gestiuneLabel = new JLabel();
        // The autosuggest reads the gestiuni table, shows denumire and keys on gestiune_id. The
        // extra condition limits it to tip=1 rows, newest rowid first.
        gestiuneSelector = new SBACPanel("gestiuni", "denumire", "gestiune_id", " and tip=1 order by rowid desc ");
        spacerPanel = new JPanel();
        buttonPanel = new JPanel();
        filterButton = new JButton();
        exportExcelButton = new JButton();
        resetFilterButton = new JButton();
        exitButton12 = new JButton();
        printButton = new JButton();
        helpButton = new JButton();

        // Closing the window disposes it, the same as the Iesire button.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport gestiune");
        getContentPane().setLayout(new GridBagLayout());

        mainFilterPanel.setBorder(BorderFactory.createTitledBorder(""));
        mainFilterPanel.setLayout(new GridBagLayout());

        criteriaPanel.setLayout(new GridBagLayout());

        startDateLabel.setText("Data inceput ");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 5, 2, 5);
        criteriaPanel.add(startDateLabel, gridBagConstraints);

        startDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        startDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        startDatePanel.setLayout(new BoxLayout(startDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 5, 2, 14);
        criteriaPanel.add(startDatePanel, gridBagConstraints);

        endDateLabel.setText("Data sfarsit ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 5, 2, 5);
        criteriaPanel.add(endDateLabel, gridBagConstraints);

        endDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        endDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        endDatePanel.setLayout(new BoxLayout(endDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 5, 2, 14);
        criteriaPanel.add(endDatePanel, gridBagConstraints);


        gestiuneLabel.setText("Gestiune");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(4, 5, 2, 5);
        criteriaPanel.add(gestiuneLabel, gridBagConstraints);

        gestiuneSelector.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(4, 5, 2, 14);
        criteriaPanel.add(gestiuneSelector, gridBagConstraints);


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        mainFilterPanel.add(criteriaPanel, gridBagConstraints);

        // Empty column to the right of the criteria, kept as a placeholder in the filter panel.
        spacerPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        mainFilterPanel.add(spacerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        // weightx 0.1 lets the filter panel take the horizontal space, since it is the only
        // weighted cell in column 0 of the content pane.
        getContentPane().add(mainFilterPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon ("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyFilter(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(filterButton, gridBagConstraints);

        exportExcelButton.setText("Export Excel");
        exportExcelButton.setIcon(new ImageIcon ("./images/buttons/excel.gif"));
        exportExcelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)  {
                exportExcel(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        // The buttons use grid columns 0, 1, 2, 3, 6 and 7. Empty columns take no width, so the
        // gap only sets their left-to-right order.
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(exportExcelButton, gridBagConstraints);

        resetFilterButton.setText("Reseteaza filtru");
        resetFilterButton.setIcon(new ImageIcon ("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt)  {
                resetFilter(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(resetFilterButton, gridBagConstraints);

        exitButton12.setText("Iesire");
        exitButton12.setIcon(new ImageIcon ("./images/buttons/arrow_left.gif"));
        exitButton12.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(exitButton12, gridBagConstraints);

        printButton.setText("Tipareste");
        printButton.setIcon(new ImageIcon ("./images/buttons/printer.gif"));
        printButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                printReport(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        // While printButton is still in buttonPanel, this weight takes the spare width and pushes
        // print and export to the right edge. The constructor copies these constraints when it
        // moves the button.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        buttonPanel.add(printButton, gridBagConstraints);

        helpButton.setText("Ajutor raport");
        helpButton.setIcon(new ImageIcon ("./images/buttons/help.png"));
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHelp(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        buttonPanel.add(helpButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Row 1 of the content pane, between the filter panel and the results added by showReport.
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

private void resetFilter(java.awt.event.ActionEvent evt)
{
    // Clears the input fields in the filter panel, including the gestiune name. resetDates then
    // restores the date pickers from the parent class's defaults, which showReport set up through
    // defaultStartDate.
    Common.clearPanel( mainFilterPanel);
    resetDates();
    gestiuneSelector.requestFocus();
    resetButton.requestFocus();
}

/**
 * Names the export after the period, as start and end in day-month-year form joined by " - ". The
 * table export itself is done by the inherited exportToExcel.
 */
private void exportExcel(java.awt.event.ActionEvent evt)
{
    DateFormat df = new SimpleDateFormat("dd-MM-yyyy"); 
    String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();

    exportToExcel("Raport gestiune "+perioada);
}
/**
 * Builds a separate, fully loaded model for printing, so the on-screen paging model is left as it
 * is. A new instance of the current model class is created by reflection, which needs a public
 * no-argument constructor.
 */
private void printReport(java.awt.event.ActionEvent evt)
{
    PagingModelRaportGestiune pmExport = null;

    try {
        pmExport = (PagingModelRaportGestiune)(pagingModel.getClass().newInstance());
        // Called again so that queryParams matches q, because buildQuery refreshes both together.
        String q = buildQuery();        
        pmExport.resultSet = DBAccess.queryRowsWithParams(q, queryParams);

        // The same SQL wrapped in count(*) with the same 14 parameters gives recordCount before
        // the records are loaded.
        ResultSet rset = DBAccess.queryRowsWithParams("select count(*) row_count from (" + q + ")", queryParams);

        if(rset.next())
        {
            pmExport.recordCount = rset.getInt("row_count");
        }

        // Both flags are set before loadRecords so the export load follows the model's exporting
        // and Jasper rules. showAllRecords then exposes every row, not just one page.
        pmExport.setExporting(true);
        pmExport.setToJasper(true);
        pmExport.loadRecords();
        pmExport.showAllRecords();
    } catch (InstantiationException ex) {
        ex.printStackTrace();
    } catch (IllegalAccessException ex) {
        ex.printStackTrace();
    } catch (SQLException ex) {
        ex.printStackTrace();
    }

    try {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(startDatePicker.getDate()).toString()
        + " - " + df.format(endDatePicker.getDate()).toString();

        File file = new File("Raport gestiune pentru perioada " + perioada + ".xls");
        JFileChooser fc = new JFileChooser();
        fc.setSelectedFile(file);

        // The template reads these three keys: company name, period text and the model's initial
        // balance (sold_initial).
        HashMap<String, Object> hm = new HashMap<String, Object>();
        String denumire = Common.getDenumireFirma();
        hm.put("nume_firma", denumire);
        hm.put("perioada", perioada);
        hm.put("sold_initial", pmExport.getSoldInitial());

        // Fills the compiled template at ./template/rapgest.jasper, a path relative to the working
        // directory, from the export model's rows through a table-model data source.
        JasperPrint jasperPrint =  JasperFillManager.fillReport("./template/rapgest.jasper", hm,
         new JRTableModelDataSource(pmExport));

        JDialog viewer = new JDialog(Common.getMainFrame(),"Raport gestiune",true);
        // The viewer receives a PDF file name built from the period, passed through
        // Common.sanitizeFileName.
        JRViewerPlus jasperViewer = new JRViewerPlus(jasperPrint, viewer, "raport_gestiune_" + Common.sanitizeFileName(perioada) + ".pdf");

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension viewer_dim = new Dimension(dim.width * 7 / 10, dim.height * 9 / 10);

        viewer.getContentPane().add(jasperViewer);

        // These replace the 70% by 90% size set above: width becomes 95% and height 90% of the
        // screen, using integer division. Example: 1366 by 768 gives 1297 by 691.
        viewer_dim.height = dim.height * 90 / 100;
        viewer_dim.width = dim.width * 95 / 100;

        int maxWidth = 1400;
        int maxHeight = 900;

        // Large screens are capped at 1400 by 900. Example: 1920 by 1080 first gives 1824 by 972,
        // which becomes 1400 by 900.
        viewer_dim.width = viewer_dim.width > maxWidth ? maxWidth :  viewer_dim.width;
        viewer_dim.height = viewer_dim.height > maxHeight ? maxHeight : viewer_dim.height;

        jasperViewer.fitPage();
        viewer.pack();

        viewer.setSize(viewer_dim);
        viewer.setPreferredSize(viewer_dim);
        viewer.setLocationRelativeTo(Common.getMainFrame());
        // The viewer is modal, so this call returns only after the preview window is closed.
        viewer.setVisible(true);
    } catch (JRException ex) {
        ex.printStackTrace();
    }
}
private void showHelp(java.awt.event.ActionEvent evt)
{
    try {
        // Opens the help page for this report. Any failure is printed and the dialog stays open.
        Ajutor.showHelp("Raport_gestiune_zilnic.htm");
    } catch (Exception ex) {
        ex.printStackTrace();
    }
}

private void closeDialog(java.awt.event.ActionEvent evt)
{
    dispose();
}

private void applyFilter(ActionEvent evt)
{
    // The filter values are read when the query is built, so a refresh alone applies the current
    // dates and gestiune.
    refresh();
}

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone launcher: it runs on the event thread, selects the current company through
        // Common.switchFirma, then opens the dialog with no parent frame.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogRaportGestiune(null, true).setVisible(true);
            }
        });
    }
}
