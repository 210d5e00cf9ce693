/*
 * Shows a report in a dialog as a paged, sortable table whose query, table and summary come from
 * subclasses through buildQuery, initTable and updateSummary. initReport, called with the
 * subclass's PagingModel, wraps the content in a scroll pane, has initTable create the table and
 * starts the first load. Each load runs getQueryResult on a SwingWorker to count rows, maybe run a
 * one-time fallback query and fill the model; updatePagingControls then refreshes the controls on
 * the event thread. Page buttons, page fields and header clicks act on the shared pagingModel, and
 * RaportTable adds merged-cell geometry and copy commands.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.SBConstants;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.excel.Export;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelStocPret;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelBusyTable;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.swingutils.cellspan.CellSpan;

/**
 * Holds the state that every method and inner class shares: pagingModel carries the rows, page
 * size and page offset, table shows them, and the two sets of navigation controls mirror one
 * another. The synchronized methods all lock this dialog, so getQueryResult on the worker thread
 * and loadInBackground, configureTable and updatePagingControls on the event thread never run at
 * the same time.
 */
public abstract class JDialogRaport extends JDialog {

    /**
     * Text of the last report query, taken from buildQuery and suffixed with " order by id desc"
     * when it has no "order"; it is used both inside the count wrapper and for the row fetch.
     */
    protected String sqlQuery;
    /**
     * One-based number of the page on screen, derived in updatePagingControls from the model's
     * zero-based offset; it is 0 when the model has no pages.
     */
    protected Integer currentPage;
    /**
     * Page count copied from the model by updatePagingControls and by the page-size listener.
     */
    protected Integer pageCount;
    protected JLabel titleLabel;
    protected JLabel infoLabel;
    protected JLabel totalPageLabel;
    protected JLabel totalGeneralLabel;
    protected JPanel totalsPanel;
    protected JPanel topNavPanel;
    protected JButton nextButton;
    protected JButton prevButton;
    protected JLabel slashLabel;
    protected JLabel spareLabel;
    protected JButton nextButtonBottom;
    protected JButton prevButtonBottom;
    protected JLabel bottomSlashLabel;
    protected JLabel placeholderLabel;
    protected JLabel pageCountLabel;
    protected JPanel resultsPanel;
    protected JPanel tablePanel;
    protected JPanel topPagingPanel;
    protected JTextField totalPageField;
    protected JTextField totalGeneralField;
    protected JPanelNoResults noResultsPanel;
    /**
     * Model behind the table once configureTable has run; set by initReport and read by every
     * listener, renderer and load, so it must be set before a load starts or an event arrives.
     */
    protected PagingModel pagingModel;
    protected HeaderListener headerListener;
    protected SortButtonRenderer sortRenderer;
    /**
     * Created by the subclass's initTable; initReport and loadInBackground use it right after
     * initTable returns.
     */
    RaportTable table;
    SBACPanel clientPanel;

    /**
     * Targets that fillClientFields fills from the clienti row of the chosen client.
     */
    JTextField cifField, codClientField;
    public JLabel messageLabel;
    /**
     * Added to tablePanel above the header by configureTable; messageLabel inside it is red and
     * shown only when the model reports hasCancelled.
     */
    JPanel messagePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
    JTextField pageSizeField;
    JButton applyButton;

    /**
     * True until getQueryResult first reaches the fallback step; once cleared it is never set
     * again in this class.
     */
    boolean fallbackPending = true;
    SBDatePicker startDatePicker;
    SBDatePicker endDatePicker;
    SBDatePicker startDatePickerSimple;
    SBDatePicker endDatePickerSimple;
    /**
     * Start date that resetDates and resetDatesAll restore; it has no initializer here.
     */
    Date defaultStartDate;
    JLabel pageInfoLabel;

    JPanel bottomNavPanel;
    SBACPanel clientSimplePanel;
    SBACPanel clientAdvancedPanel;
    /**
     * Optional query tried when the main query counts zero rows; it is run without queryParams and
     * must give moneda and start_date columns, the latter in Common.isoDateFormat.
     */
    protected String fallbackQuery;
    /**
     * Set by onFilterChanged when a selection changes and cleared only through setChangedFilter.
     */
    boolean changedFilter = false;
    JButton searchButton;
    JButton resetButton;
    JButton exitButton;
    JPanel extraPanel;
    /**
     * Busy indicator placed first in tablePanel; loadInBackground shows it and the worker's done
     * hides it again.
     */
    JPanelBusyTable busyPanel = new JPanelBusyTable();
    /**
     * Positional parameters bound to the report query in getQueryResult and exportToExcel; the
     * fallback query never receives them.
     */
    protected Object[] queryParams = null;
    /**
     * The frame passed to the constructor.
     */
    protected Window ownerWindow = null;
    protected SwingWorker<Void, ?> loadWorker = null;

    /**
     * Creates pageSizeField and applyButton before buildLayout adds them to a panel, since
     * Container.add throws NullPointerException for a null component. Field initializers,
     * including the busy panel and the five navigation listeners, have already run by the time
     * this body continues after the super call.
     */
    public JDialogRaport(Frame parent, boolean modal) {
        super(parent, modal);
        messageLabel = new JLabel("");
        messageLabel.setForeground(Color.RED);
        messagePanel.add(messageLabel);
        pageSizeField = new JTextField(3);
        applyButton = new JButton("Aplica");

        busyPanel.setOpaque(false);
        // Gives the busy indicator a 200 by 400 size so the results area keeps some height while
        // the table is hidden during a load.
        busyPanel.setPreferredSize(new Dimension(200, 400));
        // construim panoul principal
        ownerWindow = parent;
        buildLayout();
        Common.setMinimumSize(this);

    }

    /**
     * Construieste panoul "Rezultate", cu tabelul si controalele de paginare
     * de sus si de jos.
     */
    private void buildLayout() {
       
        setResizable(false);
        // Size is taken from the whole screen: a 1024-pixel-wide screen gets a fixed 990-pixel
        // width, any other gets 80 percent; height is always 95 percent. On 1920 by 1080 the
        // integer math gives 1536 by 1026.
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024) {
            setPreferredSize(new Dimension(990, dim.height * 95 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        setResizable(true);

        // construieste panoul central "Rezultate"
        resultsPanel = new JPanel();
        titleLabel = new JLabel();
        tablePanel = new JPanel();
        // busyPanel goes in first; configureTable later appends messagePanel, the header and the
        // table below it.
        tablePanel.add(busyPanel);
        topPagingPanel = new JPanel();
        topNavPanel = new JPanel();
        prevButton = new JButton();
        infoLabel = new JLabel();
        spareLabel = new JLabel();

        slashLabel = new JLabel();
        bottomSlashLabel = new JLabel();
        pageCountLabel = new JLabel();
        nextButton = new JButton();
        totalsPanel = new JPanel();
        totalPageLabel = new JLabel();
        totalPageField = new JTextField();
        totalGeneralLabel = new JLabel();
        totalGeneralField = new JTextField();

        // These first, last and page-number controls are declared further down the class but must
        // exist before the navigation panels below are filled.
        firstButton = new JButton();
        lastButton = new JButton();
        currentPageField = new JTextField();

        firstButtonBottom = new JButton();
        lastButtonBottom = new JButton();
        currentPageFieldBottom = new JTextField();

        totalPagesField = new JTextField();
        totalPagesFieldBottom = new JTextField();


        prevButtonBottom = new JButton(" ");
        prevButtonBottom.setIcon(new ImageIcon("./images/buttons/arrowNavLeft.png"));

        nextButtonBottom = new JButton(" ");
        nextButtonBottom.setIcon(new ImageIcon("./images/buttons/arrowNavRight.png"));
        pageInfoLabel = new JLabel("Pagina .../...");
        bottomNavPanel = new JPanel();
        // Bottom navigation row, left-aligned with 10-pixel gaps; it holds copies of the top
        // controls.
        bottomNavPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 5));
        getContentPane().setLayout(new GridBagLayout());

        // Closing the window disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
        resultsPanel.setBorder(BorderFactory.createTitledBorder("Rezultate"));

        resultsPanel.setLayout(new GridBagLayout());
        // tablePanel sits in row 1 of resultsPanel, between the top paging row in row 0 and the
        // bottom row in row 2.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        resultsPanel.add(tablePanel, gridBagConstraints);
        topPagingPanel.setLayout(new GridBagLayout());

        // Row for the rows-per-page setting; although built here, it ends up in column 1 of
        // bottomPanel, beside the bottom navigation.
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEADING, 10, 0));

        p.add(new JLabel("Numarul de inregistrari afisate pe pagina : "));
        p.add(pageSizeField);
        p.add(applyButton);
        GridBagConstraints gcs = new GridBagConstraints();
        gcs.anchor = GridBagConstraints.NORTHWEST;
        gcs.weightx = 0.1;

        // Both navigation rows get the same sequence: first, previous, current page field, slash,
        // total pages, next, last. Every button is 25 by 20 and shows only an icon loaded from
        // ./images/buttons, a path relative to the working directory.
        topNavPanel.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 0));
        firstButton.setText("");
        firstButton.setPreferredSize(new Dimension(25, 20));
        firstButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium-first.png"));
        topNavPanel.add(firstButton);

        firstButtonBottom.setText("");
        firstButtonBottom.setPreferredSize(new Dimension(25, 20));
        firstButtonBottom.setIcon(new ImageIcon("./images/buttons/arrow-180-medium-first.png"));
        bottomNavPanel.add(firstButtonBottom);

        prevButton.setText("");
        prevButton.setPreferredSize(new Dimension(25, 20));
        prevButton.setIcon(new ImageIcon("./images/buttons/arrow-180-medium.png"));
        topNavPanel.add(prevButton);


        prevButtonBottom.setText("");
        prevButtonBottom.setPreferredSize(new Dimension(25, 20));
        prevButtonBottom.setIcon(new ImageIcon("./images/buttons/arrow-180-medium.png"));
        bottomNavPanel.add(prevButtonBottom);



        currentPageField.setText(" ");
        topNavPanel.add(currentPageField);



        currentPageFieldBottom.setText(" ");
        bottomNavPanel.add(currentPageFieldBottom);


        slashLabel.setText("/");
        topNavPanel.add(slashLabel);

        bottomSlashLabel.setText("/");
        bottomNavPanel.add(bottomSlashLabel);

        totalPagesField.setText(" ");
        // Total-page fields are disabled so they show the count without accepting input.
        totalPagesField.setEnabled(false);
        topNavPanel.add(totalPagesField);

        totalPagesFieldBottom.setText(" ");
        totalPagesFieldBottom.setEnabled(false);
        bottomNavPanel.add(totalPagesFieldBottom);


        nextButton.setText("");
        nextButton.setPreferredSize(new Dimension(25, 20));
        nextButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium.png"));
        topNavPanel.add(nextButton);


        nextButtonBottom.setText("");
        nextButtonBottom.setPreferredSize(new Dimension(25, 20));
        nextButtonBottom.setIcon(new ImageIcon("./images/buttons/arrow-000-medium.png"));
        bottomNavPanel.add(nextButtonBottom);

        lastButton.setText("");
        lastButton.setPreferredSize(new Dimension(25, 20));
        lastButton.setIcon(new ImageIcon("./images/buttons/arrow-000-medium-last.png"));
        topNavPanel.add(lastButton);

        lastButtonBottom.setText("");
        lastButtonBottom.setPreferredSize(new Dimension(25, 20));
        lastButtonBottom.setIcon(new ImageIcon("./images/buttons/arrow-000-medium-last.png"));
        bottomNavPanel.add(lastButtonBottom);


        // topNavPanel takes column 0 with weight 1.01, anchored west, and an empty filler panel in
        // column 1 gets weight 0.1, so most spare width sits to the right of the buttons inside
        // column 0.
        gcs.anchor = GridBagConstraints.WEST;
        gcs.weightx = 1.01;
        gcs.gridx = 0;
        gcs.gridy = 0;
        topPagingPanel.add(topNavPanel, gcs);

        gcs.anchor = GridBagConstraints.CENTER;
        gcs.fill = GridBagConstraints.HORIZONTAL;
        gcs.weightx = 0.1;
        gcs.gridx = 1;
        gcs.gridy = 0;
        topPagingPanel.add(new JPanel(), gcs);
        // Two-row grid: labels in column 0, read-only borderless 55-pixel fields in column 1 that
        // stretch horizontally.
        totalsPanel.setLayout(new GridBagLayout());
        totalPageLabel.setText("Total Pagina:");
        totalsPanel.add(totalPageLabel, new GridBagConstraints());
        
        totalPageField.setEditable(false);
        totalPageField.setBorder(null);
        totalPageField.setPreferredSize(new java.awt.Dimension(55, 20));


        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 5, 6);
        totalsPanel.add(totalPageField, gridBagConstraints);


        totalGeneralLabel.setText("Total General:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        totalsPanel.add(totalGeneralLabel, gridBagConstraints);

        totalGeneralField.setEditable(false);
        totalGeneralField.setBorder(null);
        totalGeneralField.setPreferredSize(new java.awt.Dimension(55, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(6, 6, 5, 6);
        totalsPanel.add(totalGeneralField, gridBagConstraints);


        // Row 0 of resultsPanel: the top paging row, with no vertical weight and a 5-pixel gap
        // below it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        resultsPanel.add(topPagingPanel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;



        // bottomPanel puts the bottom navigation in column 0, which takes nearly all the width,
        // and the rows-per-page row in column 1 at its natural size.
        final JPanel bottomPanel=new JPanel(new GridBagLayout());
        bottomPanel.add(bottomNavPanel,gridBagConstraints);
                

         gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.0;
        gridBagConstraints.weightx = 0.001;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.anchor = GridBagConstraints.WEST;

        bottomPanel.add(p,gridBagConstraints); 




        // Row 2 gets a vertical weight of 5 against 0.1 for the table row, so almost all spare
        // height lands in this row and, being anchored north-west, the bottom controls stay right
        // under the table.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.weighty = 5;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;

        resultsPanel.add(bottomPanel, gridBagConstraints);
        // Hidden until updatePagingControls finds at least 25 rows on the page and more than one
        // page.
        bottomNavPanel.setVisible(false);

    }

    /**
     * Finishes building the dialog around the subclass's components and starts the first load.
     * Order matters: both panels are added to the original content pane before it is wrapped in a
     * scroll pane, initTable must create table before refresh touches it, and searchButton must
     * already be set. denumire or cif may be null, which skips the client lookup; the currency
     * combo and label may be null.
     */
    public void initReport(SBACPanel denumire, JTextField cif, JTextField codClient, PagingModel pm, JComboBox jCBMonede,
            JLabel jLabelMoneda) {
        // When Versiuni allows this facility, the currency combo and its label are hidden if they
        // were passed.
        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            if (jCBMonede != null) {
                jCBMonede.setVisible(false);
            }
            if (jLabelMoneda != null) {
                jLabelMoneda.setVisible(false);
            }
        }
        pagingModel = pm;
        clientPanel = denumire;
        // The lookup is wired only when both the client panel and the CIF field are present.
        if (clientPanel != null && cif != null) {
            clientPanel.addFocusListener(new FocusListener() {

                public void focusGained(FocusEvent e) {
                }

                public void focusLost(FocusEvent e) {
                    fillClientFields(e);
                }
            });
        }
        cifField = cif;
        codClientField = codClient;

        // resultsPanel goes in row 2 of the content pane with a vertical weight of 10 and the
        // no-results panel in row 3 with 0.1, so results take nearly all spare height; showResults
        // keeps only one of the two visible.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 10;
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

        // The filled content pane is moved into a scroll pane that becomes the new content pane,
        // so later getContentPane calls return the scroll pane; one scroll-bar unit moves 30
        // pixels.
        final JPanel main = (JPanel) getContentPane();
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        setContentPane(mainJsp);

        // initTable must leave table non-null; refresh uses it immediately.
        this.initTable();

        // Starts the first load. If this method runs on the event thread, the worker's done cannot
        // run before it returns, so the listeners and header renderers below are in place by then.
        refresh();
        ActionListener pageNumberListener = new PageNumberActionListener();
        pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);


        // One SortButtonRenderer becomes the header default and is also set on every column but
        // the last; the column count here comes from the model the table has now, which is not
        // pagingModel until configureTable runs in done.
        sortRenderer = new SortButtonRenderer();
        table.getTableHeader().setDefaultRenderer(sortRenderer);
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
        }
        // Header clicks go to this listener, which keeps the header and renderer for sortByColumn
        // and resetSort.
        headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
        table.getTableHeader().addMouseListener(headerListener);

    }

    // interogarea raportului, implementata in clasa derivata
    protected abstract String buildQuery();

    /**
     * Handles Enter in the rows-per-page field and the Apply button alike. A size above 100 is cut
     * to 100 and written back, so 250 becomes 100, and the value is saved through
     * Common.setRezPePagina. A text of 0 changes nothing.
     */
    class PageNumberActionListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (Integer.parseInt(pageSizeField.getText()) != 0) {
                int ps;
                try {
                    ps = Integer.parseInt(pageSizeField.getText());
                    if (ps > 100) {
                        ps = 100;
                        pageSizeField.setText(ps + "");
                    }
                    Common.setRezPePagina(ps);
                } catch (NumberFormatException ex) {
                    return;
                }
                // A new page size changes the page count, so the count label and the next and
                // previous buttons are reset here; updatePagingControls then recomputes every
                // control from the model and clamps the offset. On page 5 of 6 at 10 rows a page,
                // a size of 100 gives one page and the offset is pulled back to 0.
                pagingModel.setPageSize(ps);
                pageCount = pagingModel.getPageCount();
                pageCountLabel.setText(pageCount.toString());
                if (pagingModel.getPageCount() <= 1) {
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(false);
                    nextButtonBottom.setEnabled(false);
                    prevButtonBottom.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                    prevButton.setEnabled(true);
                    nextButtonBottom.setEnabled(true);
                    prevButtonBottom.setEnabled(true);
                }
                if (pagingModel.getPageCount() > 1) {
                    nextButton.setEnabled(true);
                    nextButtonBottom.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                    nextButtonBottom.setEnabled(false);
                }

                updatePagingControls();

            }
        }
    }

    /**
     * Runs on the SwingWorker thread and works only on the database and the model, leaving widgets
     * to done apart from the header update posted with invokeLater. Exceptions are printed and
     * swallowed, so done still runs updatePagingControls on whatever the model holds.
     */
    protected synchronized void getQueryResult() {
        ResultSet rset = null;
        try {
            sqlQuery = buildQuery();
            // Case-sensitive substring test: a lower-case "order" anywhere in the text suppresses
            // the default sort, and without one the query needs an id column.
            if (sqlQuery.indexOf("order") < 0) {
                sqlQuery += "  order by id desc";
            }
            // get number of records and perform fallback if necessary
            rset = DBAccess.queryRowsWithParams("select count(distinct(moneda)) count_types,moneda,count(*) row_count from (" + sqlQuery + ")", queryParams);
            if (rset.next()) {
                if (rset.getInt("count_types") == 1) {
                    pagingModel.filterText = rset.getString("moneda");
                } else {
                    pagingModel.filterText = "";
                }

                pagingModel.recordCount = rset.getInt("row_count");
                rset.close();
                // perform fall back only for the first time and if there's a fall back query
                if (pagingModel.recordCount == 0 && fallbackPending && fallbackQuery != null) {
                    // The flag is cleared before the fallback runs, so the fallback is tried at
                    // most once for the dialog, even if it fails or later searches also return
                    // nothing.
                    fallbackPending = false;
                    rset = DBAccess.queryRows("select count(distinct(moneda)) count_types,moneda,count(*) row_count,start_date from (" + fallbackQuery + ")");
                    if (rset.next()) {
                        if (rset.getInt("count_types") == 1) {
                            pagingModel.filterText = rset.getString("moneda");
                        } else {
                            pagingModel.filterText = "";
                        }
                        pagingModel.recordCount = rset.getInt("row_count");
                        // The fallback also moves the model's start date to the start_date it
                        // returns, parsed with Common.isoDateFormat; a parse failure lands in the
                        // generic catch.
                        pagingModel.setStartDate(Common.isoDateFormat.parse(rset.getString("start_date")));
                        rset.close();
                    }
                }

            }
            rset.close();

            // get records
            rset = DBAccess.queryRowsWithParams(sqlQuery, queryParams);
            pagingModel.resultSet = rset;
            pagingModel.loadRecords();
            // The header is marked on the event thread, which may still be setting up its renderer.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((SortButtonRenderer) table.getTableHeader().getDefaultRenderer()).setDefaultSortedColumn(pagingModel.defaultSortColumn, true);
                    table.getTableHeader().repaint();
                }
            });
            rset.close();


        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // trebuie implementat in claesa derivata
    protected abstract void initTable();

    /**
     * Every reload goes through here; it returns at once, and the table changes later when the
     * worker's done runs.
     */
    protected void refresh() {
        loadInBackground();
    }

    // la pierderea focusului, completeaza CIF-ul si codul clientului selectat
    protected void fillClientFields(FocusEvent evt) {
        // The event source must be an SBAutoSuggesterJTextField; nothing is queried and focus does
        // not move when its selected id is empty.
        final String id = ((SBAutoSuggesterJTextField) evt.getSource()).getIdOfSelectedItem();
        if (!id.equals("")) {
            // Parameterised lookup by client_id; only the first row is used, and a failed query is
            // printed while focus still moves on below.
            String sql = "SELECT * FROM clienti WHERE client_id = ?";
            try {
                final ResultSet rs = DBAccess.queryRowsWithParams(sql, new Object[]{id});
                if (rs.next()) {
                    cifField.setText(rs.getString("cif"));
                    codClientField.setText(rs.getString("cod_client"));
                }
                rs.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // Focus is placed on the client code field and then passed to the next component in
            // the focus order.
            codClientField.requestFocus();
            codClientField.transferFocus();
        }
    }

    // ==================================================================
    // ====START====Field declaration=========================================
    // ==================================================================
    // dealing with paging
    protected JButton firstButton;
    protected JButton lastButton;
    protected JTextField currentPageField;
    protected JTextField totalPagesField;
    protected JButton firstButtonBottom;
    protected JButton lastButtonBottom;
    protected JTextField currentPageFieldBottom;
    protected JTextField totalPagesFieldBottom;
    /**
     * One instance of each listener serves both the top and bottom copy of its control;
     * configureTable removes each before adding it, so repeated calls never attach it twice.
     */
    protected ActionListener firstListener = new ButtonFirstActionListener();
    protected ActionListener lastListener = new ButtonLastActionListener();
    protected ActionListener nextListener = new ButtonNextActionListener();
    protected ActionListener prevListener = new ButtonPrevActionListener();
    protected ActionListener currentPageListener = new PaginaCurentaActionListener();

    // ==================================================================
    // ====END====Field declaration=========================================
    // ==================================================================
    private synchronized void configureTable() {
        // Called from done only while the table's model is not yet pagingModel. The page size
        // starts at 50 and is replaced by Common.getRezPerPagina when that is positive, so a
        // stored 30 gives 30 rows a page and writes 30 into the size field.
        tablePanel.setLayout(new BoxLayout(tablePanel, BoxLayout.Y_AXIS));
        pagingModel.setPageSize(50);
        currentPageField.setMinimumSize(new java.awt.Dimension(40, 20));
        totalPagesField.setMinimumSize(new java.awt.Dimension(40, 20));
        currentPageField.setPreferredSize(new java.awt.Dimension(40, 20));
        totalPagesField.setPreferredSize(new java.awt.Dimension(40, 20));

        currentPageFieldBottom.setMinimumSize(new java.awt.Dimension(40, 20));
        totalPagesFieldBottom.setMinimumSize(new java.awt.Dimension(40, 20));
        currentPageFieldBottom.setPreferredSize(new java.awt.Dimension(40, 20));
        totalPagesFieldBottom.setPreferredSize(new java.awt.Dimension(40, 20));
        int r = Common.getRezPerPagina();
        if (r > 0) {
            pagingModel.setPageSize(r);
            pageSizeField.setText(r + "");
        }
        table.setModel(pagingModel);
        // The table is put in the panel directly rather than in a JScrollPane, so its header has
        // to be added by hand, above it.
        tablePanel.add(messagePanel);
        tablePanel.add(table.getTableHeader());
        tablePanel.add(table);
        // Initial page total; updatePagingControls, called right after in done, rewrites both
        // total fields.
        int nrPagini = pagingModel.getPageCount();
        totalPagesField.setText(nrPagini + "");
        firstButton.removeActionListener(firstListener);
        firstButton.addActionListener(firstListener);
        firstButtonBottom.removeActionListener(firstListener);
        firstButtonBottom.addActionListener(firstListener);

        lastButton.removeActionListener(lastListener);
        lastButton.addActionListener(lastListener);
        lastButtonBottom.removeActionListener(lastListener);
        lastButtonBottom.addActionListener(lastListener);

        nextButton.removeActionListener(nextListener);
        nextButton.addActionListener(nextListener);
        nextButtonBottom.removeActionListener(nextListener);
        nextButtonBottom.addActionListener(nextListener);

        prevButton.removeActionListener(prevListener);
        prevButton.addActionListener(prevListener);
        prevButtonBottom.removeActionListener(prevListener);
        prevButtonBottom.addActionListener(prevListener);

        currentPageField.removeActionListener(currentPageListener);
        currentPageField.addActionListener(currentPageListener);
        currentPageFieldBottom.removeActionListener(currentPageListener);
        currentPageFieldBottom.addActionListener(currentPageListener);
    }

    /**
     * Stops any cell edit first so the edit is committed to the model before the page changes.
     * After nextPage both fields show the one-based page; with 3 pages, moving from offset 1 to 2
     * reaches count minus 1, so next and last are disabled. Previous and first are enabled in
     * every case.
     */
    class ButtonNextActionListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            pagingModel.nextPage();
            int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
            currentPageField.setText(nrPaginaCurenta + "");
            currentPageFieldBottom.setText(nrPaginaCurenta + "");
            if (pagingModel.getPageOffset() == pagingModel.getPageCount() - 1) {
                nextButton.setEnabled(false);
                lastButton.setEnabled(false);

                nextButtonBottom.setEnabled(false);
                lastButtonBottom.setEnabled(false);

            }
            prevButton.setEnabled(true);
            firstButton.setEnabled(true);

            prevButtonBottom.setEnabled(true);
            firstButtonBottom.setEnabled(true);

        }
    }

    /**
     * Mirrors the next listener: after firstPage the offset is 0, so previous and first are
     * disabled, and next and last are enabled in every case; with a single page
     * updatePagingControls has already hidden the top row.
     */
    class ButtonFirstActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            pagingModel.firstPage();
            int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
            currentPageField.setText(nrPaginaCurenta + "");
            currentPageFieldBottom.setText(nrPaginaCurenta + "");
            if (pagingModel.getPageOffset() == 0) {
                prevButton.setEnabled(false);
                firstButton.setEnabled(false);

                prevButtonBottom.setEnabled(false);
                firstButtonBottom.setEnabled(false);

            }
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);

            nextButtonBottom.setEnabled(true);
            lastButtonBottom.setEnabled(true);
        }
    }

    /**
     * Like the next listener but jumps with lastPage; next and last are disabled once the offset
     * equals the page count minus 1.
     */
    class ButtonLastActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            pagingModel.lastPage();
            int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
            currentPageField.setText(nrPaginaCurenta + "");
            currentPageFieldBottom.setText(nrPaginaCurenta + "");
            if (pagingModel.getPageOffset() == pagingModel.getPageCount() - 1) {
                nextButton.setEnabled(false);
                lastButton.setEnabled(false);


                nextButtonBottom.setEnabled(false);
                lastButtonBottom.setEnabled(false);

            }
            prevButton.setEnabled(true);
            firstButton.setEnabled(true);

            prevButtonBottom.setEnabled(true);
            firstButtonBottom.setEnabled(true);

        }
    }

    /**
     * Like the first listener but steps back one page with previousPage; previous and first are
     * disabled once the offset reaches 0.
     */
    class ButtonPrevActionListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            pagingModel.previousPage();
            int nrPaginaCurenta = pagingModel.getPageOffset() + 1;
            currentPageField.setText(nrPaginaCurenta + "");
            currentPageFieldBottom.setText(nrPaginaCurenta + "");
            if (pagingModel.getPageOffset() == 0) {
                prevButton.setEnabled(false);
                firstButton.setEnabled(false);

                prevButtonBottom.setEnabled(false);
                firstButtonBottom.setEnabled(false);

            }
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);

            nextButtonBottom.setEnabled(true);
            lastButtonBottom.setEnabled(true);

        }
    }

    /**
     * Enter in either page-number field; passing the source lets goToPage correct the field that
     * was typed in.
     */
    class PaginaCurentaActionListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            goToPage((JTextField) e.getSource());
        }
    }

    /**
     * Moves to the one-based page typed into the given field; a 0 does nothing. A number above the
     * page count is replaced by the count and the method runs again on it: with 4 pages, typing 9
     * rewrites the field to 4 and shows page 4. The three branches then set the eight buttons for
     * last, first and middle pages.
     */
    private void goToPage(JTextField jTFNrPaginaCurenta) {
        if (Integer.parseInt(jTFNrPaginaCurenta.getText()) != 0) {
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            int ps;
            try {
                ps = Integer.parseInt(jTFNrPaginaCurenta.getText());
                currentPageFieldBottom.setText(ps + "");
            } catch (NumberFormatException ex) {
                return;
            }

            if (ps > pagingModel.getPageCount()) {
                jTFNrPaginaCurenta.setText(pagingModel.getPageCount() + "");
                goToPage(jTFNrPaginaCurenta);
                return;
            }

            // The model's offset is zero-based, so typed page 3 becomes offset 2.
            pagingModel.setPageOffset(ps - 1);
            if (ps == pagingModel.getPageCount()) {
                nextButton.setEnabled(false);
                lastButton.setEnabled(false);
                firstButton.setEnabled(true);
                prevButton.setEnabled(true);


                nextButtonBottom.setEnabled(false);
                lastButtonBottom.setEnabled(false);
                firstButtonBottom.setEnabled(true);
                prevButtonBottom.setEnabled(true);


            } else if (ps == 1) {
                nextButton.setEnabled(true);
                lastButton.setEnabled(true);
                firstButton.setEnabled(false);
                prevButton.setEnabled(false);


                nextButtonBottom.setEnabled(true);
                lastButtonBottom.setEnabled(true);
                firstButtonBottom.setEnabled(false);
                prevButtonBottom.setEnabled(false);


            } else if (ps > 1 && ps < pagingModel.getPageCount()) {
                nextButton.setEnabled(true);
                lastButton.setEnabled(true);
                firstButton.setEnabled(true);
                prevButton.setEnabled(true);


                nextButtonBottom.setEnabled(true);
                lastButtonBottom.setEnabled(true);
                firstButtonBottom.setEnabled(true);
                prevButtonBottom.setEnabled(true);



            }
            // Only the rows change between pages, so a data change suffices and the column
            // structure is kept.
            pagingModel.fireTableDataChanged();
        }
    }

    /**
     * Updates the current page, the page count fields, the state and
     * visibility of the navigation buttons, the summary and the results panel.
     */
    protected synchronized void updatePagingControls() {
        // Clamps the offset into the range 0 to pageCount minus 1: offset 7 with 5 pages becomes
        // 4. With no pages it ends at -1, so currentPage is 0 and every navigation button below is
        // disabled.
        pageCount = pagingModel.getPageCount();
        if (pagingModel.getPageOffset() < 0) {
            pagingModel.setPageOffset(0);
        }
        pagingModel.setPageOffset(pagingModel.getPageOffset() < pagingModel.getPageCount() - 1
                ? pagingModel.getPageOffset() : pagingModel.getPageCount() - 1);
        currentPage = pagingModel.getPageOffset() + 1;
        totalPagesField.setText(pageCount + "");
        totalPagesFieldBottom.setText(pageCount + "");
        currentPageField.setText(currentPage + "");
        currentPageFieldBottom.setText(currentPage + "");
        // Previous and first are enabled only from page 2 on.
        if (currentPage.intValue() <= 1) {
            prevButton.setEnabled(false);
            firstButton.setEnabled(false);
            prevButtonBottom.setEnabled(false);
            firstButtonBottom.setEnabled(false);
        } else {
            prevButton.setEnabled(true);
            firstButton.setEnabled(true);
            prevButtonBottom.setEnabled(true);
            firstButtonBottom.setEnabled(true);
        }
        // Next and last need a later page: with 4 pages they are on for pages 1 to 3 and off on
        // page 4.
        if (pagingModel.getPageCount() > 1 && currentPage.intValue() < pagingModel.getPageCount()) {
            nextButton.setEnabled(true);
            lastButton.setEnabled(true);
            nextButtonBottom.setEnabled(true);
            lastButtonBottom.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
            lastButton.setEnabled(false);
            nextButtonBottom.setEnabled(false);
            lastButtonBottom.setEnabled(false);
        }
        // One page or none hides the top row; first and last appear only above 5 pages, so 6 pages
        // shows them and 5 does not.
        if (pageCount.intValue() <= 1) {
            topNavPanel.setVisible(false);
        } else {
            topNavPanel.setVisible(true);
            if (pageCount.intValue() > 5) {
                firstButton.setVisible(true);
                lastButton.setVisible(true);
            } else {
                firstButton.setVisible(false);
                lastButton.setVisible(false);
            }
        }
        // the bottom navigation is shown only for long pages
        bottomNavPanel.setVisible(pagingModel.getPageRowCount() >= 25 && pageCount.intValue() > 1);
        if (bottomNavPanel.isVisible()) {
            if (pageCount.intValue() > 5) {
                firstButtonBottom.setVisible(true);
                lastButtonBottom.setVisible(true);
            } else {
                firstButtonBottom.setVisible(false);
                lastButtonBottom.setVisible(false);
            }
        }
        // The structure event makes the table rebuild from the model; the subclass summary, the
        // choice between results and no-results panel, and the column widths follow.
        pagingModel.fireTableStructureChanged();
        updateSummary();
        showResults(pagingModel.getRowCount() > 0);
        Common.autoResizeColumns(table, 2);
    }

    /**
     * With results, messageLabel is shown only when the model reports hasCancelled; without
     * results it is left as it was.
     */
    public void showResults(boolean areResults) {
        if (areResults) {
            // show results
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
            if (pagingModel.hasCancelled()) {
                messageLabel.setVisible(true);
            } else {
                messageLabel.setVisible(false);
            }
        } else {
            // show the no-results panel only
            resultsPanel.setVisible(false);
            noResultsPanel.setVisible(true);
        }
    }

    /**
     * Exports the full result without paging to an .xls file chosen by the user, using a new model
     * of the same class. The model class needs a public no-argument constructor. If it cannot be
     * made, pmExport stays null, and the Export call then hits the catch and shows the save error;
     * if the query fails, a read error is shown and nothing is written.
     */
    public void exportToExcel(String numeRaport) {
        PagingModel pmExport = null;
        try {
            // A fresh model of the same class holds the export rows, so the paged model on screen
            // keeps its page and sort.
            pmExport = pagingModel.getClass().newInstance();
            String q = buildQuery();
            pmExport.resultSet = DBAccess.queryRowsWithParams(q, queryParams);
            // Counted separately with a plain count(*); filterText is copied from the on-screen
            // model instead of being recomputed.
            ResultSet rset = DBAccess.queryRowsWithParams("select count(*) row_count from (" + q + ")", queryParams);
            if (rset.next()) {
                pmExport.recordCount = rset.getInt("row_count");
            }
            pmExport.filterText = pagingModel.filterText;
            // The export flag is set before loadRecords reads the result set, and showAllRecords
            // is called only after loading.
            pmExport.setExporting(true);
            pmExport.loadRecords();
            pmExport.showAllRecords();
        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
            Messages.showError(this, "Eroare la citirea datelor pentru export!", "Export");
            return;
        }
        try {
            // The suggested file name is the report name plus .xls; cancelling the save dialog
            // returns without writing.
            File file = new File(numeRaport + ".xls");
            JFileChooser fc = new JFileChooser();
            fc.setSelectedFile(file);
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = fc.getSelectedFile();
            // A new file is written at once, an existing one only when askYesNo returns 0; any
            // exception from Export or the dialogs shows the save error.
            if (!file.exists()
                    || Messages.askYesNo(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier") == 0) {
                new Export(pmExport, file, new Font("Arial", Font.PLAIN, 10));
                Messages.showSuccess(this, "Exportul a fost realizat cu succes!", "Export");
                return;
            }
            return;
        } catch (Exception e) {
            Messages.showError(this, "Fisierul nu a fost salvat!", "Eroare");
            e.printStackTrace();
            return;
        }
    }

    /**
     * Hides the results on the calling (event) thread, runs getQueryResult on a worker thread,
     * then finishes the update in done on the event thread. searchButton must be set through
     * setJBSearchButton before the first load, or this throws.
     */
    private synchronized void loadInBackground() {
        // The search button stays disabled until done, so a second load cannot start from it while
        // one is running; table and header are hidden so no stale rows show behind the busy
        // indicator.
        searchButton.setEnabled(false);
        messageLabel.setVisible(false);
        busyPanel.setVisible(true);
        bottomNavPanel.setVisible(false);
        table.setVisible(false);
        table.getTableHeader().setVisible(false);
        new SwingWorker<Void, Void>() {

            @Override
            protected Void doInBackground() throws Exception {
                getQueryResult();
                return null;
            }

            @Override
            protected void done() {
                // get rethrows a worker failure as ExecutionException; it is only printed, so the
                // controls, busy panel and search button are still restored.
                try {
                    get();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                } catch (ExecutionException ex) {
                    ex.printStackTrace();
                }
                // The model is installed when the table does not yet show pagingModel; otherwise
                // only the controls are refreshed.
                if (table.getModel() != pagingModel) {
                    configureTable();
                }
                updatePagingControls();
                busyPanel.setVisible(false);
                table.setVisible(true);
                table.getTableHeader().setVisible(true);
                searchButton.setEnabled(true);
            }
        }.execute();
    }

    // overriden by child class to display any necessary summary information.
    public abstract void updateSummary();

    /**
     * Table used for every report: rows selectable, columns not, hand cursor and 30-pixel header,
     * column reordering off so view and model column positions stay equal, and a right-click menu
     * with two copy commands. When its model is a PagingModel with cell attributes, the overrides
     * below treat spanned cells as merged areas.
     */
    public class RaportTable extends SBJTable {

        JPopupMenu popupMenu;

        public RaportTable() {
            super();
            this.setRowSelectionAllowed(true);
            this.setColumnSelectionAllowed(false);
            JTableHeader nheader = this.getTableHeader();

            // Each table gets its own SortButtonRenderer here; initReport later replaces the
            // header default with the dialog's shared one.
            nheader.setDefaultRenderer(new SortButtonRenderer());
            nheader.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            nheader.setPreferredSize(new Dimension(10, 30));
            nheader.setMinimumSize(new Dimension(10, 30));
            nheader.setReorderingAllowed(false);

            popupMenu = new JPopupMenu();
            JMenuItem item = new JMenuItem();
            item.setText("Copiaza celula");

            item.addActionListener(new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    // Copies the text of the single cell recorded at the last right-click,
                    // converted with toString.
                    Clipboard clipboard = RaportTable.this.getToolkit().getSystemClipboard();
                    StringSelection content = new StringSelection(RaportTable.this.getValueAt(selectedRow, selectedColumn).toString());
                    clipboard.setContents(content, null);
                }
            });

            this.popupMenu.add(item);
            item = new JMenuItem();
            item.setText("Copiaza selectia");
            item.addActionListener(new AbstractAction() {

                public void actionPerformed(ActionEvent e) {
                    // Reuses the table's standard "copy" action, which puts the selected cells on
                    // the clipboard through the table's transfer handler.
                    Action copy = RaportTable.this.getActionMap().get("copy");
                    ActionEvent ae = new ActionEvent(RaportTable.this, ActionEvent.ACTION_PERFORMED, "");
                    copy.actionPerformed(ae);
                }
            });

            this.popupMenu.add(item);
        }
        /**
         * Cell under the last right-click; both stay -1 until the first one.
         */
        int selectedRow = -1;
        int selectedColumn = -1;

        /**
         * The default handling runs first, so selection is updated before the menu appears;
         * rowAtPoint and columnAtPoint are the span-aware overrides, so a click inside a merged
         * area records its anchor cell.
         */
        @Override
        protected void processMouseEvent(MouseEvent e) {
            super.processMouseEvent(e);
            if (e.getButton() == MouseEvent.BUTTON3) {
                selectedRow = table.rowAtPoint(e.getPoint());
                selectedColumn = table.columnAtPoint(e.getPoint());
                popupMenu.show(table, e.getPoint().x, e.getPoint().y);
            }
        }

        /**
         * The first matching rule wins: column 1 past getPageRowCount is bold multi-line, other
         * column 1 cells colored multi-line, the model's editableColumn gets the note renderer,
         * other rows past getPageRowCount bold labels, remaining columns except the last colored
         * labels, and the last column the default. With 50 page rows, row index 50 gives 51 > 50,
         * so it is bold. A new renderer is made on each call.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 1 && row + 1 > pagingModel.getPageRowCount()) {
                return new BoldMultiLineCellRenderer(this);
            }
            if (column == 1) {
                return new ColoredMultiLineCellRenderer(this);
            }

            if (column == pagingModel.editableColumn) {
                return new ObservatiiColoredMultiLineCellRenderer(this);
            }
            if (row + 1 > pagingModel.getPageRowCount()) {
                return new BoldCellLabel();
            }



            if (column < pagingModel.getColumnCount() - 1) {
                return new ColoredCellLabel();
            }

            return super.getCellRenderer(row, column);
        }

        /**
         * Without a PagingModel or cell attributes this is the inherited geometry. Otherwise the
         * view row is mapped to its real row, a hidden cell is moved to the first cell of its
         * span, and that cell's frame grows to cover the span, counting only rows visible on the
         * current page. Out-of-range cells keep the inherited rectangle.
         */
        @Override
        public Rectangle getCellRect(int row, int column, boolean includeSpacing) {
            TableModel model = this.getModel();
            if (!(model instanceof PagingModel)) {
                return super.getCellRect(row, column, includeSpacing);
            }

            if (model instanceof PagingModel) {
                if (((PagingModel) model).getCellAttribute() == null) {
                    return super.getCellRect(row, column, includeSpacing);
                }
            }

            Rectangle sRect = super.getCellRect(row, column, includeSpacing);
            if ((row < 0) || (column < 0) || (getRowCount() <= row) || (getColumnCount() <= column)) {
                return sRect;
            }

            // By this point the table model is Paging model
            PagingModel pagingModel = (PagingModel) model;
            CellSpan cellAtt = (CellSpan) pagingModel.getCellAttribute();
            int realRow = pagingModel.getRealRow(row);
            // a hidden cell is moved to the first cell of its span
            if (!cellAtt.isVisible(realRow, column)) {
                int[] n3;
                n3 = cellAtt.getSpan(realRow, column);
                realRow = realRow + n3[0];
                column = column + n3[1];
            }

            // n holds the span of the anchor cell: n[0] rows and n[1] columns.
            int[] n = cellAtt.getSpan(realRow, column);

            int columnMargin = getColumnModel().getColumnMargin();
            // The margin is read and then set to 0, so spanned widths are summed without a column
            // margin.
            columnMargin = 0;

            row = pagingModel.getVisibleRow(realRow);

            // Returns the current first cell based on paging
            Rectangle cellFrame1 = new Rectangle(super.getCellRect(row, column, includeSpacing));

            // widen the frame over the spanned columns
            for (int i = 0; i < n[1] - 1; i++) {

                if (pagingModel.isRealRowVisible(realRow)) {
                    // Only the width of this rectangle is used, so each spanned column adds its
                    // own width.
                    Rectangle sRect1 = super.getCellRect(realRow, column + i + 1, includeSpacing);
                    cellFrame1.width += sRect1.width + columnMargin;
                }

            }

            // heighten the frame over the spanned visible rows
            for (int i = 0; i < n[0] - 1; i++) {
                // Rows of the span on other pages are skipped: a 3-row span whose third row falls
                // on the next page gives the height of 2 rows.
                if (pagingModel.isRealRowVisible(realRow + i + 1)) {
                    row = pagingModel.getVisibleRow(realRow + i + 1);
                    Rectangle sRect1 = super.getCellRect(row, column, includeSpacing);
                    cellFrame1.height += sRect1.height;
                }
            }

            // Without spacing, the frame shrinks by the intercell spacing, half on each side; with
            // 1 by 1 spacing the integer halves are 0, so only width and height drop by 1.
            if (!includeSpacing) {
                Dimension spacing = getIntercellSpacing();
                cellFrame1.setBounds(cellFrame1.x + spacing.width / 2,
                        cellFrame1.y + spacing.height / 2,
                        cellFrame1.width - spacing.width,
                        cellFrame1.height - spacing.height);
            }

            return cellFrame1;
        }

        /**
         * Returns the coordinates { ROW, COLUMN } of the first cell of the span
         * under the given point, or { -1, -1 } if the point is outside the
         * rows.
         */
        private int[] getSpanCoordinates(Point point) {
            int[] retValue = {-1, -1};
            int row = super.rowAtPoint(point);
            if ((row < 0) || (getRowCount() <= row)) {
                return retValue;
            }

            // The column is found from x alone; the row was already checked above.
            int column = getColumnModel().getColumnIndexAtX(point.x);
            PagingModel pagingModel = (PagingModel) getModel();
            CellSpan cellAtt = (CellSpan) pagingModel.getCellAttribute();

            // Block of code that sees if the current cell exists, or it is an off-span cell
            int realRow = pagingModel.getRealRow(row);
            // A visible cell is its own anchor; its real row is converted back to a row on screen.
            if (cellAtt.isVisible(realRow, column)) {
                retValue[1] = column;
                retValue[0] = pagingModel.getValidVisibleRow(realRow);
                return retValue;
            }

            // A hidden cell's span entry gives the offsets to its anchor, which are added before
            // the row is turned back into a screen row.
            int[] span = cellAtt.getSpan(realRow, column);
            retValue[1] = column + span[1];
            retValue[0] = realRow + span[0];
            retValue[0] = pagingModel.getValidVisibleRow(retValue[0]);

            return retValue;
        }

        /**
         * Reports the anchor row of a merged area, so clicks, selection and the copy menu act on
         * the anchor cell.
         */
        @Override
        public int rowAtPoint(Point point) {

            TableModel model = this.getModel();
            if (!(model instanceof PagingModel)) {
                return super.rowAtPoint(point);
            }

            if (model instanceof PagingModel) {
                if (((PagingModel) model).getCellAttribute() == null) {
                    return super.rowAtPoint(point);
                }
            }

            return getSpanCoordinates(point)[0];
        }

        /**
         * The column counterpart of rowAtPoint.
         */
        @Override
        public int columnAtPoint(Point point) {

            TableModel model = this.getModel();
            if (!(model instanceof PagingModel)) {
                return super.columnAtPoint(point);
            }

            if (model instanceof PagingModel) {
                if (((PagingModel) model).getCellAttribute() == null) {
                    return super.columnAtPoint(point);
                }
            }

            return getSpanCoordinates(point)[1];
        }

        /**
         * With spans, a column selection change repaints the whole table, since a merged cell can
         * reach past the changed columns.
         */
        public void columnSelectionChanged(ListSelectionEvent e) {
            TableModel model = this.getModel();
            if (!(model instanceof PagingModel)) {
                super.columnSelectionChanged(e);
                return;
            }

            if (model instanceof PagingModel) {
                if (((PagingModel) model).getCellAttribute() == null) {
                    super.columnSelectionChanged(e);
                    return;
                }
            }

            repaint();
        }

        /**
         * Repaints rows firstIndex and lastIndex across all columns with span-aware rectangles;
         * Rectangle.add makes the union a bounding box, so a change from row 3 to row 7 repaints
         * rows 3 to 7, including merged cells reaching into them.
         */
        @Override
        public void valueChanged(ListSelectionEvent e) {
            TableModel model = this.getModel();
            if (!(model instanceof PagingModel)) {
                super.valueChanged(e);
                return;
            }

            if (model instanceof PagingModel) {
                if (((PagingModel) model).getCellAttribute() == null) {
                    super.valueChanged(e);
                    return;
                }
            }

            int firstIndex = e.getFirstIndex();
            int lastIndex = e.getLastIndex();

            if (firstIndex == -1 && lastIndex == -1) { // Selection cleared.
                repaint();
            }

            Rectangle dirtyRegion = getCellRect(firstIndex, 0, false);
            int numCoumns = getColumnCount();
            int index = firstIndex;
            for (int i = 0; i < numCoumns; i++) {
                dirtyRegion.add(getCellRect(index, i, true));
            }
            index = lastIndex;
            for (int i = 0; i < numCoumns; i++) {
                dirtyRegion.add(getCellRect(index, i, true));
            }
            repaint(dirtyRegion.x, dirtyRegion.y, dirtyRegion.width, dirtyRegion.height);
        }
    }

    /**
     * Label renderer that turns rows flagged by isAnulat red and rows flagged by isSuspendat
     * SBConstants.SUSPENDED_COLOR; the second test runs last, so a row with both flags gets the
     * second color.
     */
    public class ColoredCellLabel extends CellLabel {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int r, int c) {
            CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

            if (pagingModel.isAnulat(r)) {
                cl.setForeground(Color.RED);
            }
            if (pagingModel.isSuspendat(r)) {
                cl.setForeground(SBConstants.SUSPENDED_COLOR);
            }

            return cl;
        }
    }

    public class ColoredMultiLineCellRenderer extends MultiLineCellRenderer {

        /**
         * These values equal StyleConstants.ALIGN_LEFT, ALIGN_CENTER and ALIGN_RIGHT, so alignment
         * can be passed straight to StyleConstants.setAlignment.
         */
        public static final int ALIGN_LEFT = 0;
        public static final int ALIGN_CENTER = 1;
        public static final int ALIGN_RIGHT = 2;
        private int alignment = ALIGN_CENTER;

        public ColoredMultiLineCellRenderer(SBJTable t) {
            // The one-argument form, used by getCellRenderer, left-aligns the text, overriding the
            // field's center default.
            this(t, ALIGN_LEFT);
        }

        public ColoredMultiLineCellRenderer(SBJTable t, int align) {
            super(t);
            alignment = align;
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int r, int c) {
            JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

            if (pagingModel.isAnulat(r)) {
                // The pane's "selected" style gets the color and replaces the attributes of every
                // paragraph.
                Style style = mcr.getStyle("selected");
                StyleConstants.setForeground(style, Color.RED);
                mcr.getStyledDocument().setParagraphAttributes(0, mcr.getDocument().getLength(), style, true);
            }
            if (pagingModel.isSuspendat(r)) {
                Style style = mcr.getStyle("selected");
                StyleConstants.setForeground(style, SBConstants.SUSPENDED_COLOR);
                mcr.getStyledDocument().setParagraphAttributes(0, mcr.getDocument().getLength(), style, true);
            }

            // Alignment is merged with replace set to false, so the color set above stays.
            StyledDocument doc = mcr.getStyledDocument();
            SimpleAttributeSet center = new SimpleAttributeSet();
            StyleConstants.setAlignment(center, alignment);
            doc.setParagraphAttributes(0, doc.getLength(), center, false);
            return mcr;
        }
    }

    /**
     * Renderer for the model's editableColumn: the same colors as the others, applied with length
     * 0 so they reach only the paragraph at offset 0, plus a fixed tooltip.
     */
    public class ObservatiiColoredMultiLineCellRenderer extends MultiLineCellRenderer {

        public ObservatiiColoredMultiLineCellRenderer(SBJTable t) {
            super(t);

        }

        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int r, int c) {
            JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

            if (pagingModel.isAnulat(r)) {
                Style style = mcr.getStyle("selected");
                StyleConstants.setForeground(style, Color.RED);
                mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
            }
            if (pagingModel.isSuspendat(r)) {
                Style style = mcr.getStyle("selected");
                StyleConstants.setForeground(style, SBConstants.SUSPENDED_COLOR);
                mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
            }
            mcr.setToolTipText("Dati click pentru a nota observatiile");
            return mcr;
        }
    }

    /**
     * Bold version of the cell label, keeping font name and size; used for rows past
     * getPageRowCount outside column 1.
     */
    public class BoldCellLabel extends CellLabel {

        @Override
        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int r, int c) {
            CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl.getFont().getSize()));
            return cl;
        }
    }

    /**
     * Multi-line renderer for column 1 rows past getPageRowCount; bold goes on the "selected"
     * style and is applied to the paragraph at offset 0.
     */
    public class BoldMultiLineCellRenderer extends MultiLineCellRenderer {

        public BoldMultiLineCellRenderer(SBJTable t) {
            super(t);
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int r, int c) {
            JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            Style style = mcr.getStyle("selected");
            StyleConstants.setBold(style, true);
            mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);

            return mcr;
        }
    }

    public SBACPanel getSbClientAdvanced() {
        return clientAdvancedPanel;

    }

    public SBACPanel getSbClientSimple() {
        return clientSimplePanel;
    }

    public SBDatePicker getInceputDp() {
        return startDatePicker;

    }

    public SBDatePicker getInceputDpSimplu() {
        return startDatePickerSimple;
    }

    public SBDatePicker getSfarsitDp() {
        return endDatePicker;
    }

    public SBDatePicker getSfarsitDpSimplu() {
        return endDatePickerSimple;
    }

    /**
     * True after a selection change since the last setChangedFilter(false).
     */
    public boolean isChangedFilter() {
        return changedFilter;
    }

    public void setChangedFilter(boolean b) {
        this.changedFilter = b;
    }

    /**
     * Only SELECTED events count, so a combo change, which also fires DESELECTED for the old item,
     * sets the flag once; the flag is never cleared here.
     */
    public void onFilterChanged(ItemEvent evt) {
        if (evt.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        changedFilter = true;
    }

    public JButton getJBSearchButton() {
        return searchButton;
    }

    /**
     * Must be called before the first refresh, because loadInBackground and done switch this
     * button.
     */
    public void setJBSearchButton(JButton jBSearchButton) {
        this.searchButton = jBSearchButton;
    }

    public JButton getJBResetButton() {
        return resetButton;
    }

    public JButton getJBExitButton() {
        return exitButton;
    }

    public void setJBExitButton(JButton jBExitButton) {
        this.exitButton = jBExitButton;
    }

    /**
     * The same start listener goes on both start pickers and the same end listener on both end
     * pickers, for the "date" property only; all four picker fields must be non-null.
     */
    public void addDateListeners(PropertyChangeListener pclstart, PropertyChangeListener pclend) {
        this.startDatePicker.addPropertyChangeListener("date", pclstart);
        this.startDatePickerSimple.addPropertyChangeListener("date", pclstart);
        this.endDatePicker.addPropertyChangeListener("date", pclend);
        this.endDatePickerSimple.addPropertyChangeListener("date", pclend);
    }

    /**
     * Removal needs the same listener instances that were added.
     */
    public void removeDateListeners(PropertyChangeListener pclstart, PropertyChangeListener pclend) {
        this.startDatePicker.removePropertyChangeListener("date", pclstart);
        this.startDatePickerSimple.removePropertyChangeListener("date", pclstart);
        this.endDatePicker.removePropertyChangeListener("date", pclend);
        this.endDatePickerSimple.removePropertyChangeListener("date", pclend);
    }

    /**
     * Sets both start pickers to defaultStartDate and both end pickers to the current time; a veto
     * stops the remaining steps, so a veto on the first call leaves the later pickers unchanged.
     */
    public void resetDatesAll() {
        try {
            startDatePicker.setDate(defaultStartDate);
            startDatePickerSimple.setDate(defaultStartDate);
            endDatePicker.setDate(new Date());
            endDatePickerSimple.setDate(new Date());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as resetDatesAll but only for the startDatePicker and endDatePicker pair.
     */
    public void resetDates() {
        try {
            startDatePicker.setDate(defaultStartDate);
            endDatePicker.setDate(new Date());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sorts on header clicks; a click on column 0 is ignored.
     */
    public class HeaderListener extends MouseAdapter {

        JTableHeader header;
        SortButtonRenderer renderer;

        HeaderListener(JTableHeader header, SortButtonRenderer renderer) {
            this.header = header;
            this.renderer = renderer;
        }

        public void mouseClicked(MouseEvent e) {
            // View column under the click, -1 outside any column.
            int col = header.columnAtPoint(e.getPoint());

            if (col == 0) {
                return;
            }

            sortByColumn(col);
        }

        /**
         * Sorteaza dupa coloana aleasa
         *
         * @param col
         */
        public void sortByColumn(int col) {
            // The renderer is driven by the view index and the model by the converted index. The
            // last column is not sortable except for PagingModelStocPret.
            int sortCol = header.getTable().convertColumnIndexToModel(col);
            if (col == pagingModel.getColumnCount() - 1 && !(pagingModel instanceof PagingModelStocPret)) {
                return;
            }
            renderer.setPressedColumn(col);
            renderer.setSelectedColumn(col);
            header.repaint();

            // A running edit is committed before the rows are reordered.
            if (header.getTable().isEditing()) {
                header.getTable().getCellEditor().stopCellEditing();
            }
            boolean isAscent;
            // A renderer state of 1 for this column means ascending; any other state sorts
            // descending. The whole state from getState() goes to the model with the column and
            // direction.
            if (1 == renderer.getState(col)) {
                isAscent = true;
            } else {
                isAscent = false;
            }
            pagingModel.sortRecords(renderer.getState(), sortCol, isAscent);
            // Rows are reordered in place, so a data change is enough; the pressed look is cleared
            // afterwards.
            pagingModel.fireTableDataChanged();
            renderer.setPressedColumn(-1);
            header.repaint();
        }

        /**
         * Resets only the header display: no pressed or selected column, and the model's
         * defaultSortColumn marked again; the rows are not re-sorted here.
         */
        public void resetSort() {
            renderer.setPressedColumn(-1);
            renderer.setSelectedColumn(-1);
            renderer.setDefaultSortedColumn(pagingModel.defaultSortColumn, true);
            header.revalidate();
            header.repaint();
        }
    }

    /**
     * Starts a report dialog on the event thread after Common.switchFirma is called with
     * Common.getCurrentFirma(); the dialog is a JDialogRaportTabs with no owner.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogRaportTabs(null, 0).setVisible(true);
            }
        });
    }
}
