/*
 * Shows a paged, filterable stock-and-price report in a dialog. It reads the stock per article
 * from the database for one gestiune, for an employee's gestiune, or for every gestiune of type 3
 * or 4. The constructor builds the filter form; setPagingModel then places the results table,
 * wires the page-size controls and runs the first refresh. buildQuery turns the filter fields into
 * SQL and fills the shared queryParams array, and getQueryResult runs that query and loads the
 * rows into the paging model. Focus-lost handlers on the gestiune, employee and product fields
 * keep the product suggester limited to the chosen gestiune, and they show the employee row only
 * for a gestiune of type 3.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.StocArticol;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelStocPret;
import norsatro.frames.reports.pm.RecordStocPret;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextFieldAngajati;
import norsatro.swingutils.cellspan.MultiSpanCellTableUI;
import norsatro.utils.Ajutor;

/**
 * Relies on the table, paging model, sort renderer, header listener, sqlQuery and queryParams
 * inherited from the common report dialog; the methods below fill these in and read them.
 */
public class JDialogRaportStocPret extends JDialogRaport {


    /**
     * Both flags are read from the configuration once per dialog and are true only for the exact
     * value "true". onProductFocusLost records an article code only when at least one of them is
     * set.
     */
    boolean codProdusEnabled = new norsatro.Config().getValue("cod_produs").equals("true");
    boolean codBareEnabled = new norsatro.Config().getValue("cod_bare").equals("true");
    /**
     * Code of the article picked in the product field, or null when none is picked. buildQuery
     * passes it, together with the product text, to StocArticol.findArticolId.
     */
    String selectedArticolCod = null;


    /**
     * The order matters: buildLayout creates every field used below, and the gestiune name is
     * filled in before setPagingModel triggers the first refresh.
     */
    public JDialogRaportStocPret(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        buildLayout();
        this.setJBSearchButton(this.filterButton);
        this.resetButton = resetFilterButton;
        gestiunePanel.setText(Common.getLastTransactionGestiuneName(true));


        setPagingModel(new PagingModelStocPret());
        this.sortRenderer = new SortButtonRenderer();


        table.getTableHeader().setDefaultRenderer(sortRenderer);

        // The loop stops before the last column, so that column gets no header renderer of its own
        // and falls back to the header default set just above.
        for (int i = 0; i < table.getColumnCount() - 1; i++) {
            table.getColumnModel().getColumn(i).setHeaderRenderer(sortRenderer);
        }

        // buildQuery detaches this listener for the search by gestiune type and attaches it again
        // for any other search.
        headerListener = new HeaderListener(table.getTableHeader(), sortRenderer);
        table.getTableHeader().addMouseListener(headerListener);


        noResultsPanel.setLabel("Nu exista nici un produs care sa corespunda criteriilor de cautare!");



        topPagingPanel.add(exportExcelButton);





        // A synthetic focus event is passed instead of null, so the handler applies the pre-filled
        // gestiune and, unless that gestiune is of type 3, moves focus into the product field.
        this.onGestiuneFocusLost(new FocusEvent(this, FocusEvent.FOCUS_GAINED, false));
        setLocationRelativeTo(parent);


    }



    /**
     * Must run once and after buildLayout. Afterwards the content pane is the scroll pane created
     * below, not the panel that the components were added to.
     */
    public void setPagingModel(PagingModel pm) {

        this.pagingModel = pm;

        // The results go in grid row 2 and the no-results panel in row 3, below the filter panel.
        // Weights of 10 against 0.1 give almost all extra height to the results.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 10;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        getContentPane().add(resultsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        // Creates a fresh no-results panel; the constructor sets its message only after this
        // method returns.
        noResultsPanel = new JPanelNoResults();
        this.getContentPane().add(noResultsPanel, gridBagConstraints);

        JPanel main = (JPanel) this.getContentPane();

        // Wraps the whole form in a scroll pane, so a small window can still reach every part;
        // each wheel step scrolls 30 pixels.
        JScrollPane mainJsp = new JScrollPane(main);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        setContentPane(mainJsp);


        /**
         * add listeners
         */
        initTable();

        // Runs after initTable has created the table. One listener serves both Enter in the
        // page-size field and the apply button.
        ActionListener pageNumberListener = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {

                // A page size of zero is ignored and leaves the paging untouched.
                if (Integer.parseInt(pageSizeField.getText())==0) {
                    return;
                }

                // A value that is not an integer also returns early. A valid one is saved through
                // Common.setRezPePagina before it reaches the paging model.
                int ps;
                try {

                    ps =  Integer.parseInt(pageSizeField.getText());
                    Common.setRezPePagina(ps);
                } catch (NumberFormatException nfe) {
                    return;
                }

                pm.setPageSize(ps);
                pageCount = pm.getPageCount();
                pageCountLabel.setText(pageCount.toString());
                // Together, the two checks below disable both next and previous when there is one
                // page or none, and enable both when there are two or more; updatePagingControls
                // runs after that.
                if (pm.getPageCount()<=1) {
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                    prevButton.setEnabled(true);
                }
                if (pm.getPageCount()>1) {
                    nextButton.setEnabled(true);

                } else {
                    nextButton.setEnabled(false);
                }
                updatePagingControls();
            }
        };
        pageSizeField.addActionListener(pageNumberListener);
        applyButton.addActionListener(pageNumberListener);


        // Triggers the inherited refresh while the dialog is still being built, using the gestiune
        // name set in the constructor.
        refresh();
        gestiunePanel.requestFocus();
    }



/**
 * Executa interogarea raportului si incarca rezultatele in modelul de paginare.
 */
    @Override
    protected void getQueryResult() {

        ResultSet rset = null;

        try {

            // buildQuery must run first, because it also fills queryParams, and their order must
            // match the placeholders in sqlQuery.
            sqlQuery = buildQuery();

            rset = DBAccess.queryRowsWithParams(sqlQuery, queryParams);

            // The paging model reads its records from this result set inside loadRecords, so the
            // set is closed only after loadRecords returns.
            pagingModel.resultSet = rset;
            pagingModel.loadRecords();


            //ordonare dupa default sort column
            // The header is marked on the event thread, which may still be setting up its renderer.
            SwingUtilities.invokeLater(new Runnable() {
                // Marks the paging model's default sort column on the header. The cast needs the
                // header's default renderer to be the SortButtonRenderer installed in the
                // constructor.
                public void run() {
                    ((SortButtonRenderer) (table.getTableHeader().getDefaultRenderer())).setDefaultSortedColumn(pagingModel.defaultSortColumn, true);
                    table.getTableHeader().repaint();
                }
            });
            rset.close();
        } catch (SQLException ex) {
            // Failures are only printed, so the dialog shows no message to the user when the query
            // fails.
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the SQL and, as a side effect, stores its parameters in queryParams; both depend on
     * which branch the selected gestiune leads to.
     */
    @Override
    public String buildQuery() {
        String lquery = "";
        // A blank or unknown gestiune name leaves gestiuneId at -10 and searchByType false, so the
        // query then filters on gestiune id -10.
        Gestiune gestiune = Gestiune.findByDenumire(gestiunePanel.getText());
        int gestiuneId = -10;
        boolean searchByType = false;

        if (gestiune != null) {
            gestiuneId = gestiune.getId();
            // Only the gestiune whose id is 2 switches the search from a single id to a search by
            // gestiune type.
            searchByType = gestiune.getId() == 2;


            // The employee's gestiune replaces the selected one only while the employee row is
            // visible and has text. Its id comes from the employee suggester's selected item.
            if (employeePanel.isVisible() && !employeePanel.getText().isEmpty()) {
                Gestiune gestiuneAngajat = null;
                try {
                    gestiuneAngajat = Gestiune.get(((SBAutoSuggesterJTextFieldAngajati) employeePanel.getSbTextField()).getGestiuneIdOfSelectedItem());
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }

                if (gestiuneAngajat != null) {
                    gestiuneId = gestiuneAngajat.getId();
                    searchByType = false;
                }
            }
        }

        String whereGestiune = " t.primitor_gestiune_id = ? OR t.predator_gestiune_id = ? ";
        String whereArticol = "";
        String colShowGestName = " 1 AS showGestName ";

        Object[] params = {};

        if (!searchByType) {


            // The header listener is attached again only when it is missing, so repeated filtering
            // never registers it twice.
            MouseListener listeners[] = table.getTableHeader().getMouseListeners();

            if (!Arrays.asList(listeners).contains(headerListener)) {
                table.getTableHeader().addMouseListener(headerListener);
            }

            whereGestiune = " t.primitor_gestiune_id = ? OR t.predator_gestiune_id = ? ";
            colShowGestName = " 0 AS showGestName ";
            // One value for each placeholder, one for the primitor column and one for the predator
            // column.
            params = new Object[]{gestiuneId, gestiuneId};

            int articolId = StocArticol.findArticolId(productPanel.getText().trim(), selectedArticolCod);
            // Example: article 57 in gestiune 12 gives params {57, 12, 12}. The article id comes
            // first because whereArticol comes before whereGestiune in the text passed to
            // buildStocQuery.
            if (articolId > 0) {
                whereArticol = "AND articol_id = ? ";
                params = new Object[] {articolId, gestiuneId, gestiuneId};
            }

        } else {

            // Matches the gestiuni of type 3 or 4, using the predator gestiune's type when the
            // transaction has one and the primitor's type otherwise.
            table.getTableHeader().removeMouseListener(headerListener);
            whereGestiune = " CASE WHEN gpred.tip IS NULL THEN gprim.tip IN ( ?, ? ) ELSE gpred.tip IN ( ?, ? ) END ";
            colShowGestName = " 1 AS showGestName ";
            // The two types are bound twice, because each branch of the CASE has its own IN list.
            params = new Object[]{3, 4, 3, 4};

            int articolId = StocArticol.findArticolId(productPanel.getText().trim(), selectedArticolCod);
            if (articolId > 0) {
                whereArticol = " AND td.articol_id = ? ";
                params = new Object[] {articolId, 3, 4, 3, 4};
            }

        }

        // Shared with getQueryResult, which binds these values to sqlQuery.
        queryParams = params;
        // The outer query adds the gestiune name, drops rows whose quantity is zero, and sorts by
        // gestiune type, gestiune name, article and entry date. The constant showGestName column
        // is 0 for a single gestiune and 1 for the search by type.
        lquery = "SELECT vt.articol as denumire, vt.cantitate, vt.pret, vt.data_intrarii, vt.pret_cu_adaos, vt.gestiune_id, vt.cota_tva, vt.cod_produs, vt.pret_iesire, g.denumire AS den_destiune, " + colShowGestName + "FROM ("
                + StocArticol.buildStocQuery(whereArticol + " AND (" + whereGestiune + ") ")
                + ") AS vt "
                + "LEFT JOIN gestiuni AS g ON(g.gestiune_id = vt.gestiune_id)"
                + "WHERE cantitate <> 0 "
                + "ORDER BY g.tip, g.denumire, vt.articol, vt.data_intrarii";
        return lquery;
    }

    @Override
    protected void initTable() {
    	// Called from setPagingModel, so the table exists before the constructor sets up its
    	// header renderers and listener.
    	table = new RaportTable();

    }

    /**
     * Uses a multi-span cell UI, and picks a renderer per cell from the position of the row on the
     * page and from its record.
     */
    public class RaportTable extends JDialogRaport.RaportTable {

    	public RaportTable() {
    		super();
    		this.setUI(new MultiSpanCellTableUI());
    	}

	    // metoda care asociaza coloanelor celule speciale care permit reprezentari
	    // mai deosebite ale coloanelor
	    @Override
	    public TableCellRenderer getCellRenderer(int row, int column) {


	        // randurile cu nrCrt == -1 se afiseaza cu fundal gri si bold

	        if (column==0) {
	            // getRealRow maps the row on the current page to its index in the paging model's
	            // records array.
	            int realRow = pagingModel.getRealRow(row);
	            RecordStocPret rcp = (RecordStocPret) pagingModel.records[realRow];

	            // Records with any other nrCrt fall through to the rules below.
	            if (rcp.getNrCrt()==-1) {
	                return new GrayBoldColoredCellLabel();
	            }


	        }


	        // Rows at or past the page row count are drawn bold; with 20 rows on the page, row
	        // index 20 is the first of them. Column 1 gets a multi-line renderer and the other
	        // columns a single label. Each call creates a new renderer.
	        if (column == 1 && (row + 1) > pagingModel.getPageRowCount()) {
	            return new BoldMultiLineCellRenderer(this);
	        } else if (column == 1) {
	            return new ColoredMultiLineCellRenderer(this);
	        } else if ((row + 1) > pagingModel.getPageRowCount()) {
	            return new BoldCellLabel();

	        } else {
	            return new ColoredCellLabel();

	        }


	    }





    }

    /**
     * Draws a cell in bold 11-point text, centred both ways, on a light grey background.
     */
    public class GrayBoldColoredCellLabel extends CellLabel {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            CellLabel cl = (CellLabel) (super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c));
            cl.setFont(new java.awt.Font(cl.getFont().getName(), Font.BOLD, 11));
            cl.setBackground(new Color(231, 229, 234));
            cl.setVerticalAlignment(JLabel.CENTER);
            cl.setHorizontalAlignment(JLabel.CENTER);
            return cl;
        }
    }



    @Override
    public void updateSummary() {

        // NU E CAZUL

    }



    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    private void buildLayout() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        exportExcelButton = new javax.swing.JButton();
        mainFilterPanel = new javax.swing.JPanel();
        filterFormPanel = new javax.swing.JPanel();
        gestiuneLabel = new JLabel();
        // Suggests names from the gestiuni table keyed by gestiune_id. The extra clause leaves out
        // type 4 and lists the highest rowid first.
        gestiunePanel = new SBACPanel(
                "gestiuni",
                "denumire",
                "gestiune_id",
                " and tip != 4 order by rowid desc "
        );
        productLabel = new JLabel();
        productPanel = new SBACPanelProduse();
        employeeLabel = new JLabel();
        // Its selected item supplies the gestiune id that buildQuery and onEmployeeFocusLost use.
        employeePanel = new SBACPanel(new SBAutoSuggesterJTextFieldAngajati(SBAutoSuggesterJTextFieldAngajati.DEFAULT_MODE));
        filterButtonPanel = new JPanel();
        filterButton = new JButton();
        resetFilterButton = new JButton();
        helpButton = new JButton();
        exitButton20 = new JButton();

        exportExcelButton.setText("Export Excel");
        exportExcelButton.setIcon(new javax.swing.ImageIcon("./images/buttons/excel.gif"));
        exportExcelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportExcel(evt);
            }
        });

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport Stoc/Pret");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        mainFilterPanel.setBorder(BorderFactory.createTitledBorder(""));
        mainFilterPanel.setLayout(new java.awt.GridBagLayout());

        filterFormPanel.setLayout(new java.awt.GridBagLayout());

        gestiuneLabel.setText("Gestiune");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 55, 5, 5);
        filterFormPanel.add(gestiuneLabel, gridBagConstraints);

        gestiunePanel.setPreferredSize(new Dimension(180,20));
        // Losing focus restricts the product suggester to this gestiune and may show the employee
        // row.
        gestiunePanel.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                onGestiuneFocusLost(evt);
            }
        });

        // With no gridx or gridy set, the panel lands right after its label in row 0.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterFormPanel.add(gestiunePanel, gridBagConstraints);

        productLabel.setText("Produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 55, 5, 5);
        filterFormPanel.add(productLabel, gridBagConstraints);

        // The product suggestion popup can grow from 350 by 30 up to 600 by 600 pixels.
        productPanel.setMaximumPopupSize(new Dimension(600, 600));
        productPanel.setMinimumPopupSize(new Dimension(350, 30));
        productPanel.setPreferredSize(new Dimension(180,20));
        productPanel.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                onProductFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterFormPanel.add(productPanel, gridBagConstraints);

        employeeLabel.setText("Angajat");
        // Hidden until onGestiuneFocusLost finds a gestiune of type 3.
        employeeLabel.setVisible(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The employee row sits in row 1, between the gestiune in row 0 and the product in row 2.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 55, 5, 5);
        filterFormPanel.add(employeeLabel, gridBagConstraints);

        employeePanel.setPreferredSize(new Dimension(180,20));
        employeePanel.setVisible(false);
        employeePanel.addFocusListener(new java.awt.event.FocusAdapter() {

            public void focusLost(java.awt.event.FocusEvent evt) {
                onEmployeeFocusLost(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        filterFormPanel.add(employeePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 10, 0, 10);
        mainFilterPanel.add(filterFormPanel, gridBagConstraints);

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new javax.swing.ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyFilter(evt);
            }
        });
        filterButtonPanel.add(filterButton);

        resetFilterButton.setText("Reseteaza filtru");
        resetFilterButton.setIcon(new javax.swing.ImageIcon("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                resetFilter(evt);
            }
        });
        filterButtonPanel.add(resetFilterButton);


        helpButton.setText("Ajutor raport");
        helpButton.setIcon(new javax.swing.ImageIcon("./images/buttons/help.png"));
        helpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                showHelp(evt);
            }
        });
        filterButtonPanel.add(helpButton);




        exitButton20.setText("Iesire");
        exitButton20.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton20.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });
        filterButtonPanel.add(exitButton20);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        mainFilterPanel.add(filterButtonPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        getContentPane().add(mainFilterPanel, gridBagConstraints);

        pack();
    }//GEN-END:initComponents

    /**
     * Clears the filter form through Common.clearPanel. This method never calls refresh, so the
     * results stay until the filter button is pressed.
     */
    private void resetFilter(java.awt.event.ActionEvent evt) {
        Common.clearPanel(filterFormPanel);
        gestiunePanel.requestFocus();
        resetButton.requestFocus();
    }

    private void exportExcel(java.awt.event.ActionEvent evt) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat df = sdf;
        // The current day in dd-MM-yyyy form becomes the last word of the export title.
        String perioada = df.format(new Date());
        String gestName = gestiunePanel.getText();
        String gestNameAng = employeePanel.getText();
        // A filled-in employee name replaces the gestiune name, so the title is "Raport stoc
        // pret", then the name, then the day.
        if (gestNameAng.length() != 0) {
            gestName = gestNameAng;
        }
        exportToExcel("Raport stoc pret " + gestName + " " + perioada);
    }

    private void onProductFocusLost(FocusEvent evt) {
        try {
            // An empty or missing selection clears the stored code, so a stale code cannot narrow
            // the next search. Lookup errors are only printed.
            if (codProdusEnabled || codBareEnabled) {

                String id = productPanel.getIdOfSelectedItem();
                if (id != null && !id.isEmpty()) {
                    selectedArticolCod = norsatro.db.beans.Articol.get(Integer.valueOf(id)).getCod();
                } else {
                    selectedArticolCod = null;
                }

            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

        // With no gestiune chosen, it is filled with the gestiune found for the selected article,
        // and the suggester's selection is set to match.
        if (gestiunePanel.getText().isEmpty()) {
            gestiunePanel.setText(Common.getGestiuneNameForArticol(productPanel.getIdOfSelectedItem()));
            gestiunePanel.getSbTextField().setSelectedItem(gestiunePanel.getText());
            // Runs the gestiune handler, so the product suggester and the employee row follow the
            // gestiune just filled in.
            this.onGestiuneFocusLost(null);
        }
    }
    
    /**
     * Opens the report's help page; any failure is only printed.
     */
    private void showHelp(java.awt.event.ActionEvent evt) {
    	 try
         {
        	 Ajutor.showHelp("Stoc_Pret.htm");
         }
         catch(Exception ex)
         {
             ex.printStackTrace();
         }
    }

    private void onGestiuneFocusLost(FocusEvent evt) {
        String id = gestiunePanel.getIdOfSelectedItem();
        Gestiune sg = null;
        // An id selected in the suggester is used directly. Failing that, the typed name is looked
        // up. With neither, the product suggester is set to gestiune 0.
        if (!id.equals("")) {
            ((SBACPanelProduse) productPanel).setGestiuneId(Integer.parseInt(id));
            productPanel.getSbTextField().requestFocus();
            sg = Gestiune.findByDenumire(gestiunePanel.getText());
        } else if (!gestiunePanel.getText().isEmpty()) {
            // incerc sa gasesc gestiunea dupa denumire
            sg = Gestiune.findByDenumire(gestiunePanel.getText());
            if (sg != null) {
                ((SBACPanelProduse) productPanel).setGestiuneId(sg.getId());
            }
        } else {
            ((SBACPanelProduse) productPanel).setGestiuneId(0);
        }

        // The product text is cleared when Common.hasStocArticolInGestiune reports no stock of it
        // in the chosen gestiune.
        if (!Common.hasStocArticolInGestiune(productPanel.getText(), gestiunePanel.getText())) {
            productPanel.setText("");
        }


        if (!Common.hasStocArticolInGestiune(productPanel.getText(), gestiunePanel.getText())) {
            productPanel.setText("");
        }
        // Only a gestiune of type 3 shows the employee row, opens its suggestions and moves focus
        // to it.
        if (sg != null && sg.getTip() == 3) {
            setGestiuneAngajatVisible(true);
            employeePanel.getSbTextField().showSuggestions();
            employeePanel.requestFocus();
        } else {
            setGestiuneAngajatVisible(false);
            if (evt != null)   // evt == null cand metoda e apelata din onProductFocusLost; atunci nu se muta focusul in casuta de produs
            {
                ((SBACPanelProduse) productPanel).requestTextFieldFocus();
            }
        }
    }

    private void onEmployeeFocusLost(FocusEvent evt) {
        // The id is the gestiune of the selected employee; a value of 0 or less counts as no
        // employee.
        int id = ((SBAutoSuggesterJTextFieldAngajati) employeePanel.getSbTextField()).getGestiuneIdOfSelectedItem();
        Gestiune sg = null;
        if (id > 0 && !employeePanel.getText().isEmpty()) {
            ((SBACPanelProduse) productPanel).setGestiuneId(id);
        } else {
            // The fallback tries the gestiune panel's selected id and then its name. When both
            // fail, the product suggester keeps its previous gestiune; onGestiuneFocusLost would
            // reset it to 0 instead.
            String gid = gestiunePanel.getIdOfSelectedItem();
            if (!gid.equals("")) {
                ((SBACPanelProduse) productPanel).setGestiuneId(Integer.parseInt(gid));
            } else if (!gestiunePanel.getText().isEmpty() && (sg = Gestiune.findByDenumire(gestiunePanel.getText())) != null) {
                ((SBACPanelProduse) productPanel).setGestiuneId(sg.getId());
            }
        }
    }

    private void closeDialog(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeDialog
        dispose();
    }//GEN-LAST:event_closeDialog

    private void applyFilter(java.awt.event.ActionEvent evt) {
        refresh();
    }

    /**
     * Hiding the employee row also stops buildQuery from using the employee's gestiune, even when
     * the field still has text.
     */
    private void setGestiuneAngajatVisible(boolean visible) {
        employeePanel.setVisible(visible);
        employeeLabel.setVisible(visible);
    }

    //GEN-BEGIN:variables
    private javax.swing.JButton exportExcelButton;
    private JPanel filterButtonPanel;
    private JButton helpButton;
    private JButton filterButton;
    private JButton exitButton20;
    private JButton resetFilterButton;
    private JPanel filterFormPanel;
    private JLabel employeeLabel;
    private JPanel mainFilterPanel;
    private SBACPanel employeePanel;
    private SBACPanel productPanel;
    private SBACPanel gestiunePanel;
    private JLabel productLabel;
    private JLabel gestiuneLabel;

    public static void main(String args[]) {
        // Selects the current firm before the dialog is built; because the dialog is modal,
        // setVisible blocks until it is closed.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogRaportStocPret(null, true).setVisible(true);
            }
        });
    }
}
