/*
 * Invoice report dialog: it lays out a simple and an advanced search tab, turns the chosen filters
 * into one SQL query for the inherited paging machinery, and shows the matching invoices in a
 * paged table. The table has a notes column that can be edited in place and a last column with two
 * buttons per row. The constructor must run buildLayout before initReport, because buildLayout
 * creates the fields handed over there; initTable then fills the date pickers and the series and
 * currency combos into panels that buildLayout made. A button press stores the view row in
 * selectedRow, and the popup menu actions read that row to load the invoice and open the edit,
 * client-contact, storno or collection dialogs, reloading the query afterwards. Print-all walks
 * the loaded records in a background worker.
 */
package norsatro.frames.reports;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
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
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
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
import norsatro.db.beans.Factura;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.frames.AnulareEditareStergere.JDialogAnulareEditareStergereEmiteri;
import norsatro.frames.JDialogDateContactClienti;
import norsatro.frames.JDialogFacturaNormala;
import norsatro.frames.JDialogIncaseazaAcum;
import norsatro.frames.reports.pm.PagingModel;
import norsatro.frames.reports.pm.PagingModelGeneral;
import norsatro.frames.reports.pm.RecordGeneral;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.JDialogPrintAll;
import norsatro.swingutils.MultiButtonCell;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Dialog pentru Raport General
 *
 */
public class JDialogRaportGeneral extends JDialogRaport {

    /**
     * View row of the last button press in the table, -1 until the first press. Every popup menu
     * action passes it to the table model's getId, so onButtonPushedAt must have set it before any
     * of those actions run.
     */
    int selectedRow = -1;
    /**
     * Appended by showResults to the message label when the paging model reports cancelled rows;
     * red and left aligned.
     */
    public final static String NOTE_CANCELLED_HTML = "<div style=\"font-family:Verdana;font-size:10;color:#FF0000\" align=\"left\">* Facturi Anulate (nu sunt luate in calcul la total)</div>";
    /**
     * Appended by showResults for suspended rows; grey and centred. When both notes apply, the
     * cancelled note comes first in the same HTML label.
     */
    public final static String NOTE_SUSPENDED_HTML = "<div style=\"font-family:Verdana;font-size:10;color:#707070\" align=\"center\">* Facturi Suspendate (nu sunt luate in calcul la total)</div>";
    private JButton resetFilterButton;
    private JPanel clientSearchPanel;
    private JPanel invoiceTypePanel;
    private JLabel advSerieLabel;
    private JLabel numberLabel;
    private JLabel simpleSerieLabel;
    private JMenuItem clientDataMenuItem;
    private JMenuItem editMenuItem;
    private JMenuItem collectMenuItem;
    private JMenuItem stornoMenuItem;
    private JPanel advancedSearchPanel;
    private JPanel advFromDatePanel;
    private JPanel simpleFromDatePanel;
    private JPanel advToDatePanel;
    private JPanel simpleToDatePanel;
    private JPopupMenu optionsPopupMenu;
    private JPanel simpleSearchPanel;
    private JPanel buttonPanel;
    private JPanel simpleTabPanel;
    private JPanel advDatesPanel;
    private JTabbedPane tabbedPane;
    private JButton filterButton;
    private JButton exportExcelButton;
    private JButton printAllButton;
    private JButton exitButton11;
    private JComboBox currencyCombo;
    private JComboBox serieCombo;
    private JComboBox simpleSerieCombo;
    private JComboBox invoiceTypeCombo;
    private JLabel cifLabel;
    private JLabel clientCodeLabel;
    private JLabel containsProductLabel;
    private JLabel advFromDateLabel;
    private JLabel simpleFromDateLabel;
    private JLabel advToDateLabel;
    private JLabel simpleToDateLabel;
    private JLabel clientLabel;
    private JLabel simpleClientLabel;
    private JLabel currencyLabel;
    private JLabel invoiceTypeLabel;
    private JTextField cifField5;
    private JTextField clientCodeField;
    private JTextField containsProductField;
    private JTextField numberField;
    /**
     * Advanced-tab client name field. buildQuery reads it for the name filter in both search
     * modes, and it is the client field handed to initReport.
     */
    private SBACPanel clientNameField;
    private SBACPanel simpleClientField;

    /**
     * The dialog is created with no Swing owner and the parent is kept in ownerWindow instead. The
     * edit, client, storno and collection dialogs opened later use ownerWindow as their parent.
     */
    public JDialogRaportGeneral(Window parent, boolean modal) {
        super(null, modal);
        super.ownerWindow = parent;
        // Must come before initReport, which receives clientNameField, cifField5, clientCodeField,
        // currencyCombo and currencyLabel; each of these is still null until buildLayout creates
        // it.
        buildLayout();

        // init report
        super.initReport(clientNameField, cifField5, clientCodeField, new PagingModelGeneral(), currencyCombo,
                currencyLabel);
        noResultsPanel.setLabel("Nu exista nici o factura care sa corespunda criteriilor de cautare!");
        // The export button goes into the paging bar inherited from the base report rather than
        // into this dialog's own button panel.
        topPagingPanel.add(exportExcelButton);

        // The print-all button is added only when Versiuni.isBlocked returns true for
        // PRINT_ALL_DOCUMENTS. It goes in grid column 5 of the paging bar with a 5-pixel left gap.
        if (Versiuni.isBlocked(Facilitate.PRINT_ALL_DOCUMENTS)) {
            topPagingPanel.add(printAllButton, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new java.awt.Insets(0, 5, 0, 0), 0, 0));
        }

        // Centred on the given parent rather than on the null Swing owner; with a null parent, as
        // in main, Swing centres the dialog on the screen.
        setLocationRelativeTo(parent);
    }

    /**
     * Construieste cererea SQL pentru incarcarea rapoartelor
     *
     * @return cererea SQL
     */
    @Override
    public String buildQuery() {
        // Each filter adds one predicate, and an inactive filter adds an always-true placeholder
        // such as 1=1, so all the clauses can be joined with "and" without special cases.
        String dataInceput;
        String dataSfarsit;
        // Tab 0 is the simple search. In that tab the CIF, client code, invoice type, currency and
        // product filters are replaced by placeholders.
        boolean simpleSearch = (tabbedPane.getSelectedIndex() == 0);

        //where denumire/client
        String whereDenumireClient;
        // The name filter applies in both tabs and reads the advanced client field; an empty field
        // means no name restriction.
        if (!"".equals(clientNameField.getText())) {
            whereDenumireClient = " A.client_denumire LIKE" + Common.likePattern(clientNameField.getText());
        } else {
            whereDenumireClient = "1=1";
        }

        //where cif client
        String whereCifClient;
        if (!simpleSearch && !"".equals(cifField5.getText())) {
            whereCifClient = " A.client_cif LIKE" + Common.likePattern(cifField5.getText());
        } else {
            whereCifClient = " 1=1 ";
        }

        //where cod client
        String whereCodClient;
        if (!simpleSearch && !"".equals(clientCodeField.getText())) {
            whereCodClient = " A.cod_client LIKE " + Common.likePattern(clientCodeField.getText());
        } else {
            whereCodClient = " 1=1 ";
        }

        // where - interval de timp
        try {
            // If reading or formatting either picker's date throws, both strings are blanked and
            // the range filter is dropped entirely, so the range is never left open at one end.
            dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
        } catch (Exception e) {
            dataInceput = "";
            dataSfarsit = "";
        }

        String whereData;
        if (!"".equals(dataInceput) && !"".equals(dataSfarsit)) {
            // Both bounds are inclusive and compare only the date part of data_emiterii, so an
            // invoice issued late on the end day still matches.
            whereData = "2=2 and date(A.data_emiterii) >= date('" + dataInceput + "') AND date(A.data_emiterii) <= date('"
                    + dataSfarsit + "') and 3=3";
        } else {
            whereData = "5=5";
        }

        //where tip factura
        String whereTipFactura = "1=1";
        // Only the advanced tab filters by type, and each combo label maps to one letter of
        // tip_factura. setDontHideTipFactura tells the paging model whether a single type was
        // chosen.
        String tip = invoiceTypeCombo.getSelectedItem().toString();
        if (!"Toate".equals(tip) && !simpleSearch) {
            if ("Normala".equals(tip)) {
                whereTipFactura = " A.tip_factura like 'n' ";
            }
            if ("Avans".equals(tip)) {
                whereTipFactura = " A.tip_factura like 'a' ";
            }
            if ("Storno".equals(tip)) {
                whereTipFactura = " A.tip_factura like 's' ";
            }
            ((PagingModelGeneral) pagingModel).setDontHideTipFactura(true);
        } else {
            ((PagingModelGeneral) pagingModel).setDontHideTipFactura(false);
        }

        // serie facturi
        String whereSeria = (serieCombo.getSelectedItem() instanceof Serie)
                ? " A.serie = " + sqlLiteral(String.valueOf(((Serie) serieCombo.getSelectedItem()).getSerie())) : " 1=1 ";

        // moneda

        String whereMoneda;
        // The series predicate above applies in both tabs: simpleSerieCombo shares serieCombo's
        // model, so a series picked in either combo is the same selection. Currency is filtered
        // only in the advanced tab, and only when a Moneda object is selected rather than the
        // leading 'Toate' string; its symbol is quoted through sqlLiteral.
        if (!simpleSearch) {
            whereMoneda = (currencyCombo.getSelectedItem() instanceof Moneda)
                    ? " A.moneda =" + sqlLiteral(String.valueOf(((Moneda) currencyCombo.getSelectedItem()).getSimbol())) : "  1=1 ";
        } else {
            whereMoneda = "1=1";
        }

        // Index 0 is the 'Toate' entry placed first by initTable, so an index above 0 means a
        // concrete currency. setDontHideMoneda passes that fact to the paging model.
        if (currencyCombo.getSelectedIndex() > 0 && !simpleSearch) {
            ((PagingModelGeneral) pagingModel).setDontHideMoneda(true);
        } else {
            ((PagingModelGeneral) pagingModel).setDontHideMoneda(false);
        }

        //numar
        String whereNumar;
        if ((!simpleSearch && numberField.getText() != null) || "".equals(numberField.getText())) {
            whereNumar = " A.numar LIKE" + Common.likePattern(numberField.getText());
        } else {
            whereNumar = "1=1";
        }

        //where contine produsul
        String whereContine;
        // B is the facturi_articole row joined once per article, so this predicate keeps an
        // invoice when any of its articles matches. The group by at the end collapses the invoice
        // back to one row.
        if (!simpleSearch && containsProductField.getText() != null) {
            //articolul
            whereContine = " B.denumire LIKE " + Common.likePattern(containsProductField.getText());
        } else {
            whereContine = "1=1";
        }

        // se construieste cu query-ul final
        String sqlQuery
                = "SELECT A.factura_id as id, A.*, "
                + "ifnull(t.status, (case when A.anulata = 'n' then 'v' else 'a' end)) as status "
                + "FROM facturi_articole B, facturi A "
                + "LEFT JOIN tranzactii t ON (A.serie_id = t.serie_id and A.numar = t.nr_doc and date(A.data_emiterii) = date(t.data)) "
                + "WHERE A.factura_id = B.factura_id and "
                + whereDenumireClient + " and "
                + whereCifClient + " and "
                + whereData + " and "
                + whereTipFactura + " and "
                + whereSeria + " and "
                + whereNumar + " and "
                + whereMoneda + " and "
                + whereContine + " and "
                + whereCodClient
                + " group by A.factura_id";

        // The query joins each invoice to its article rows and groups by factura_id, so an invoice
        // with five articles still gives a single row. The status comes from the tranzactii row
        // with the same series, number and issue day. Without such a row it falls back to 'v' when
        // anulata is 'n' and to 'a' otherwise.
        return sqlQuery;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so a series O'X becomes
     * 'O''X' and stays one SQL string literal. It is used for the series and currency predicates;
     * the name, CIF, code, number and product filters use Common.likePattern instead.
     */
    private static String sqlLiteral(String value) {
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Table whose editable column gets a multi-line editor; a committed edit is written to the
     * observatii column in the database and to the loaded record.
     */
    public class RaportGeneralTable extends JDialogRaport.RaportTable {

        public RaportGeneralTable() {
            super();
        }

        /**
         * A new editor and listener are built on every call, but only the one for
         * pagingModel.editableColumn is returned; every other column gets the base table's editor.
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            // create and return editors for the observation column
            final MultiLineCellEditor mle = new MultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {

                @Override
                public void editingStopped(ChangeEvent e) {
                    System.out.println("source: " + e.getSource());

                    // The editor that fired is taken from the event source, and its row is a view
                    // row. getId maps that row to the database key, and getRealRow maps it to the
                    // index in pagingModel.records.
                    MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                    //refresh update in baza de date
                    int facturaId = ((PagingModelGeneral) pagingModel).getId(mle.getRow());
                    System.out.println("factura id" + facturaId);
                    try {
                        // The database is updated before the in-memory record. If the SQL fails,
                        // the exception is printed and the record is left as it was.
                        DBAccess.fetchUidWithParams("update facturi set observatii = ? where factura_id = ?",
                                new Object[]{mle.getCellEditorValue().toString(), facturaId});
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        return;
                    }

                    // The in-memory record is patched directly, so no reload is needed;
                    // fireTableRowsUpdated then repaints just that row.
                    pagingModel.records[pagingModel.getRealRow(mle.getRow())].setValueAt(
                            pagingModel.getColumnIndex("Observatii"), mle.getCellEditorValue().toString());
                    pagingModel.fireTableRowsUpdated(mle.getRow(), mle.getRow());
                }

                // Cancelling leaves both the database and the record untouched.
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

    @Override
    protected void initTable() {

        // The subclass is needed here so that the editable column gets the multi-line editor.
        table = new RaportGeneralTable();

        // data implicita de inceput: prima zi a lunii ultimei facturi emise
        String today = Common.isoDateFormat.format(new Date());
        // Finds the latest issue date, on or before today, among invoices whose anulata is not
        // 'y'. The handler parses it and falls back to the current date when there is no such
        // invoice or the text cannot be parsed.
        Date ds = (Date) DBAccess.queryWithHandler(
                "select data_emiterii from facturi where date(data_emiterii) = (select max(date(data_emiterii)) from facturi where anulata!='y' and date(data_emiterii)<=date(?))",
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

        tabbedPane.setIconAt(0, new ImageIcon("./images/buttons/document_plain.png"));
        tabbedPane.setIconAt(1, new ImageIcon("./images/buttons/documents.gif"));

        // The default start is the first day of that invoice's month. For example, an invoice last
        // issued on the 17th makes both start pickers open on the 1st of the same month, while
        // both end pickers open on today.
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(ds);
        gc.set(GregorianCalendar.DAY_OF_MONTH, 1);

        //date
        startDatePicker = new SBDatePicker(gc.getTime());
        // The same first-of-month date is kept in defaultStartDate, a field of the base report.
        defaultStartDate = gc.getTime();
        endDatePicker = new SBDatePicker(new java.util.Date());

        // The advanced and simple tabs get separate picker pairs; buildQuery and exportExcel read
        // only startDatePicker and endDatePicker.
        advFromDatePanel.add(startDatePicker);
        advToDatePanel.add(endDatePicker);

        startDatePickerSimple = new SBDatePicker(gc.getTime());
        endDatePickerSimple = new SBDatePicker(new java.util.Date());
        simpleFromDatePanel.add(startDatePickerSimple);
        simpleToDatePanel.add(endDatePickerSimple);

        //moneda
        Moneda[] monede = Common.getMonede();
        // Slot 0 holds the string 'Toate' and the Moneda objects follow, each shifted by one, so
        // three currencies give a four-item model. buildQuery relies on this layout through its
        // instanceof Moneda and index > 0 checks.
        Object[] strMonede = new Object[monede.length + 1];
        strMonede[0] /* atentie */ = "Toate";
        for (int i = 1, limit = monede.length + 1/* pt atentie */; i < limit; i++) {
            strMonede[i] = monede[i - 1];
        }
        currencyCombo.setModel(new DefaultComboBoxModel<Object>(strMonede));

        //serii
        Serie[] serii = Common.getSeries('f');
        Object[] strSerii = new Object[serii.length + 1];
        strSerii[0] = "Toate";
        for (int i = 1, limit = serii.length + 1; i < limit; i++) {
            strSerii[i] = serii[i - 1];
        }
        serieCombo.setModel(new DefaultComboBoxModel<Object>(strSerii));
        // Both series combos share one model, and the model also holds the selection, so choosing
        // a series on one tab changes it on the other.
        simpleSerieCombo.setModel(serieCombo.getModel());

        //assign search panels
        clientSimplePanel = simpleClientField;
        clientAdvancedPanel = clientNameField;

        searchButton = filterButton;
        resetButton = resetFilterButton;
        exitButton = exitButton11;
    }

    /**
     * Override - adds new buttons
     */
    @Override
    public void updateSummary() {
        // Builds the last-column button cell from two parallel lists holding the same two icons,
        // preview first and options second; the buttons in the first list are also made
        // non-opaque. The switch in onButtonPushedAt treats index 0 as preview and index 1 as the
        // options menu, which matches the list order.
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

        // The column index is the column count minus one, so the buttons sit in the last column.
        // editInvoice calls this method again when a reload changes the column count.
        new MultiButtonCell(table, rb, eb, pagingModel.getColumnCount() - 1);

        table.setSBButtonActionListener(new SBJTable.SBButtonActionListener() {

            @Override
            public void onButtonPushedAt(int buttonIndex, int row, int x, int y) {
                try {
                        PagingModelGeneral tm = (PagingModelGeneral) table.getModel();
                        Integer id = tm.getId(row);

                        // Stored for the popup menu actions, which run later and read selectedRow
                        // rather than this event.
                        selectedRow = row;
                        // facturi emise
                        Factura factura = Factura.getFactura(id);
                        // The report row's status, looked up through the real row index, is copied
                        // onto the loaded invoice before the preview or the option checks use it.
                        RecordGeneral rg = tm.getRecord(pagingModel.getRealRow(row));
                        factura.setStatus(rg.getStatus());
                        switch (buttonIndex) {
                            case 0:
                                // preview factura
                                ReportGenerator r = new ReportGenerator(factura);
                                r.showPreview();
                                break;

                            case 1:
                                int col = pagingModel.getColumnCount() - 1;
                                Rectangle rect = table.getCellRect(selectedRow, col, false);

                                if (factura.getValoare() < 0 || pagingModel.isSuspendat(row) || pagingModel.isAnulat(row)) {
                                    collectMenuItem.setEnabled(false);
                                } else {
                                    collectMenuItem.setEnabled(true);
                                }

                                // Collecting is offered only when an amount remains to collect.
                                // For example, a total of 100 with 100 already collected leaves 0
                                // and disables the item; suspended and cancelled rows are disabled
                                // by this check as well.
                                if (((factura.getValoare_totala() - Factura.getIncasariFactura(factura.getFactura_id())) <= 0.0) || pagingModel.isSuspendat(row) || pagingModel.isAnulat(row)) {
                                    collectMenuItem.setEnabled(false);
                                } else {
                                    collectMenuItem.setEnabled(true);
                                }

                                // The two amounts from getValoareStornata are added and negated,
                                // so storno amounts of -60 and -40 give 100. That equals a total
                                // of 100 and disables a further storno. Storno is also disabled
                                // for invoices marked stornata 'y', for negative totals and for
                                // suspended or cancelled rows.
                                BigDecimal totalStornat = Common.getValoareStornata(id)[0].add(Common.getValoareStornata(id.intValue())[1]).negate();
                                if (factura.getStornata() == 'y' || factura.getValoare_totala() < 0.0 || totalStornat.compareTo(BigDecimal.valueOf(factura.getValoare_totala())) == 0 || pagingModel.isSuspendat(row) || pagingModel.isAnulat(row)) {
                                    stornoMenuItem.setEnabled(false);
                                } else {
                                    stornoMenuItem.setEnabled(true);
                                }

                                // The rectangle of the last-column cell in the pressed row is
                                // added to x and y before the menu is shown on the table.
                                optionsPopupMenu.show(table, x+rect.x, y+rect.y);
                                break;
                        }
                } catch (Exception ex) {
                    // Any failure while loading the invoice, previewing it or checking the options
                    // is printed, and the press then has no further effect.
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showResults(boolean areResults) {
        // With results, the HTML notes are joined into the message label, which is hidden when
        // there are neither cancelled nor suspended rows. Without results only the no-results
        // panel is shown, and the label keeps its previous state.
        if (areResults) {
            messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);

            String text = "";

            if (pagingModel.hasCancelled()) {
                text += NOTE_CANCELLED_HTML;
            }
            if (pagingModel.hasSuspended()) {
                text += NOTE_SUSPENDED_HTML;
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
     * Creates every component, connects its listener to the private handlers below and places it
     * with GridBagLayout. initTable later fills the date panels and replaces the placeholder combo
     * models, so these components must already exist when it runs.
     */
    private void buildLayout() {

        exportExcelButton = new JButton();
        printAllButton = new JButton();
        optionsPopupMenu = new JPopupMenu();
        editMenuItem = new JMenuItem();
        clientDataMenuItem = new JMenuItem();
        stornoMenuItem = new JMenuItem();
        collectMenuItem = new JMenuItem();
        tabbedPane = new JTabbedPane();
        simpleTabPanel = new JPanel();
        simpleSearchPanel = new JPanel();
        simpleClientLabel = new JLabel();
        simpleFromDateLabel = new JLabel();
        simpleToDateLabel = new JLabel();
        simpleToDatePanel = new JPanel();
        simpleFromDatePanel = new JPanel();
        simpleSerieLabel = new JLabel();
        simpleSerieCombo = new JComboBox();
        simpleClientField = new SBACPanel("clienti", "denumire", "client_id", true);
        advancedSearchPanel = new JPanel();
        clientSearchPanel = new JPanel();
        clientCodeLabel = new JLabel();
        clientNameField = new SBACPanel("clienti", "denumire", "client_id", true);
        cifLabel = new JLabel();
        cifField5 = new JTextField();
        clientLabel = new JLabel();
        clientCodeField = new JTextField();
        advDatesPanel = new JPanel();
        advFromDateLabel = new JLabel();
        advToDateLabel = new JLabel();
        advFromDatePanel = new JPanel();
        advToDatePanel = new JPanel();
        currencyLabel = new JLabel();
        currencyCombo = new JComboBox();
        invoiceTypePanel = new JPanel();
        invoiceTypeLabel = new JLabel();
        invoiceTypeCombo = new JComboBox();
        containsProductLabel = new JLabel();
        containsProductField = new SBAutoSuggesterJTextField("articole", "denumire", "articol_id");
        advSerieLabel = new JLabel();
        serieCombo = new JComboBox();
        numberLabel = new JLabel();
        numberField = new JTextField();
        buttonPanel = new JPanel();
        filterButton = new JButton();
        resetFilterButton = new JButton();
        exitButton11 = new JButton();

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

        // Popup items are added in the order Editare, Date client, Storneaza, Incaseaza;
        // onButtonPushedAt enables or disables only the last two.
        editMenuItem.setIcon(new ImageIcon("./images/buttons/edit.gif"));
        editMenuItem.setText("Editare");
        editMenuItem.setName("creeazaBazaAvize");
        editMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                editInvoice(evt);
            }
        });
        optionsPopupMenu.add(editMenuItem);

        clientDataMenuItem.setIcon(new ImageIcon("./images/buttons/client.png"));
        clientDataMenuItem.setText("Date client");
        clientDataMenuItem.setName("creeazaBazaBon");
        clientDataMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                showClientContact(evt);
            }
        });
        optionsPopupMenu.add(clientDataMenuItem);

        stornoMenuItem.setIcon(new ImageIcon("./images/buttons/document-invoice-storno.png"));
        stornoMenuItem.setText("Storneaza factura");
        stornoMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                stornoInvoice(evt);
            }
        });
        optionsPopupMenu.add(stornoMenuItem);

        collectMenuItem.setIcon(new ImageIcon("./images/buttons/coins.gif"));
        collectMenuItem.setText("Incaseaza factura");
        collectMenuItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                collectInvoice(evt);
            }
        });
        optionsPopupMenu.add(collectMenuItem);

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle("Raport facturi");
        // Modality is switched on here, so the dialog is modal whatever value reached the
        // constructor.
        this.setModal(true);
        this.setName("JDialogRaportGeneral");
        getContentPane().setLayout(new GridBagLayout());

        simpleSearchPanel.setLayout(new GridBagLayout());

        simpleClientLabel.setText("Client");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleClientLabel, gridBagConstraints);

        simpleFromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleFromDateLabel, gridBagConstraints);

        simpleToDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleToDateLabel, gridBagConstraints);

        simpleToDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        simpleToDatePanel.setLayout(new BoxLayout(simpleToDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleToDatePanel, gridBagConstraints);

        simpleFromDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        simpleFromDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        simpleFromDatePanel.setLayout(new BoxLayout(simpleFromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleFromDatePanel, gridBagConstraints);

        simpleSerieLabel.setText("Serie");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleSerieLabel, gridBagConstraints);

        // Placeholder model; initTable replaces it with the model shared with serieCombo.
        simpleSerieCombo.setModel(new DefaultComboBoxModel(new String[]{"(wew)", "Toate"}));
        simpleSerieCombo.setPreferredSize(new java.awt.Dimension(180, 20));
        // Series changes in either tab go to the base report's onFilterChanged.
        simpleSerieCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onSimpleSerieChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleSerieCombo, gridBagConstraints);

        simpleClientField.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        simpleSearchPanel.add(simpleClientField, gridBagConstraints);

        simpleTabPanel.add(simpleSearchPanel);

        // Tab index 0, which buildQuery treats as the simple search.
        tabbedPane.addTab("Cautare simpla", simpleTabPanel);

        advancedSearchPanel.setLayout(new GridBagLayout());

        clientSearchPanel.setLayout(new GridBagLayout());

        clientCodeLabel.setText("Cod client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientSearchPanel.add(clientCodeLabel, gridBagConstraints);

        clientNameField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientSearchPanel.add(clientNameField, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientSearchPanel.add(cifLabel, gridBagConstraints);

        cifField5.setHorizontalAlignment(SwingConstants.LEFT);
        cifField5.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientSearchPanel.add(cifField5, gridBagConstraints);

        clientLabel.setText("Client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientSearchPanel.add(clientLabel, gridBagConstraints);

        clientCodeField.setHorizontalAlignment(SwingConstants.LEFT);
        clientCodeField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientSearchPanel.add(clientCodeField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advancedSearchPanel.add(clientSearchPanel, gridBagConstraints);
        clientSearchPanel.getAccessibleContext().setAccessibleParent(this);

        advDatesPanel.setLayout(new GridBagLayout());

        advFromDateLabel.setText("De la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advDatesPanel.add(advFromDateLabel, gridBagConstraints);

        advToDateLabel.setText("Pana la data");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advDatesPanel.add(advToDateLabel, gridBagConstraints);

        advFromDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        advFromDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        advFromDatePanel.setLayout(new BoxLayout(advFromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advDatesPanel.add(advFromDatePanel, gridBagConstraints);

        advToDatePanel.setPreferredSize(new java.awt.Dimension(150, 20));
        advToDatePanel.setLayout(new BoxLayout(advToDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advDatesPanel.add(advToDatePanel, gridBagConstraints);

        currencyLabel.setText("Moneda");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advDatesPanel.add(currencyLabel, gridBagConstraints);

        // Placeholder model; initTable replaces it with 'Toate' followed by the Moneda objects.
        currencyCombo.setModel(new DefaultComboBoxModel(new String[]{"Toate", "RON"}));
        currencyCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advDatesPanel.add(currencyCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advancedSearchPanel.add(advDatesPanel, gridBagConstraints);

        invoiceTypePanel.setLayout(new GridBagLayout());

        invoiceTypeLabel.setText("Tip Factura");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(invoiceTypeLabel, gridBagConstraints);

        // buildQuery compares these four exact strings; if one is renamed without changing
        // buildQuery, that type is no longer filtered.
        invoiceTypeCombo.setModel(new DefaultComboBoxModel(new String[]{"Toate", "Normala", "Avans", "Storno"}));
        invoiceTypeCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(invoiceTypeCombo, gridBagConstraints);

        containsProductLabel.setText("Contine Produsul");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(containsProductLabel, gridBagConstraints);

        containsProductField.setHorizontalAlignment(SwingConstants.LEFT);
        containsProductField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(containsProductField, gridBagConstraints);

        advSerieLabel.setText("Seria:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(advSerieLabel, gridBagConstraints);
        advSerieLabel.getAccessibleContext().setAccessibleName("jlblSeria");

        // Placeholder model; initTable replaces it with 'Toate' followed by the Serie objects, and
        // simpleSerieCombo shares that model.
        serieCombo.setModel(new DefaultComboBoxModel(new String[]{"(wew)", "Toate"}));
        serieCombo.setPreferredSize(new java.awt.Dimension(150, 20));
        serieCombo.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent evt) {
                onSerieChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(serieCombo, gridBagConstraints);

        numberLabel.setText("Numar:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(numberLabel, gridBagConstraints);
        numberLabel.getAccessibleContext().setAccessibleName("jlblNumar");

        numberField.setHorizontalAlignment(SwingConstants.LEFT);
        numberField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceTypePanel.add(numberField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        advancedSearchPanel.add(invoiceTypePanel, gridBagConstraints);

        // Tab index 1, the advanced search, where every filter in buildQuery is active.
        tabbedPane.addTab("Cautare avansata", advancedSearchPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 0, 10);
        getContentPane().add(tabbedPane, gridBagConstraints);

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                filter(evt);
            }
        });
        buttonPanel.add(filterButton);

        resetFilterButton.setText("Reseteaza filtru");
        resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                resetFilter(evt);
            }
        });
        buttonPanel.add(resetFilterButton);

        exitButton11.setText("Iesire");
        exitButton11.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton11.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                exit(evt);
            }
        });
        buttonPanel.add(exitButton11);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(buttonPanel, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes set above, before the constructor centres
        // it.
        pack();
    }

    /**
     * Disposes the dialog, the same result as the DISPOSE_ON_CLOSE setting gives for the window's
     * close button.
     */
    private void exit(ActionEvent evt) {
        dispose();
    }

    /**
     * The export title carries the period taken from the advanced pickers in day-month-year form:
     * 'Raport general ' followed by the two dates joined by ' - '.
     */
    private void exportExcel(ActionEvent evt) {

        // get optim date pentru perioada
        DateFormat df = new java.text.SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(startDatePicker.getDate()).toString() + " - "
                + df.format(endDatePicker.getDate()).toString();

        exportToExcel("Raport general " + perioada);
    }

    /**
     * Runs the report again with the current filters through the inherited refresh.
     */
    private void filter(ActionEvent evt) {

        refresh();

    }

    /**
     * Both series combos send their changes to the same base-class handler.
     */
    private void onSimpleSerieChanged(ItemEvent evt) {
        onFilterChanged(evt);
    }

    private void onSerieChanged(ItemEvent evt) {
        onFilterChanged(evt);
    }

    /**
     * Clears every field in both tabs through Common.clearPanel. Focus then passes through both
     * client fields and finally rests on the reset button.
     */
    private void resetFilter(ActionEvent evt) {

        // clear al fields
        Common.clearPanel(simpleSearchPanel);
        Common.clearPanel(advancedSearchPanel);

        clientNameField.requestFocus();
        simpleClientField.requestFocus();

        resetFilterButton.requestFocus();

    }

    /**
     * The user is asked first, because this prints every invoice loaded by the current filter; any
     * answer other than yes stops here.
     */
    private void printAll(ActionEvent evt) {
        // ask for confirmation
        int answer = Messages.askYesNo(this, "Ati ales sa printati toate facturile care corespund filtrarii \nefectuate in raport! Doriti sa continuati? ", "Atentie!");
        if (answer != JOptionPane.YES_OPTION) {
            // do not print
            return;
        }

        // wrap in a worker
        loadWorker = new SwingWorker<Void, RecordGeneral>() {

            @Override
            protected Void doInBackground() throws Exception {
                return printDocuments();
            }

            // Walks indexes 0 to getRealRowCount() - 1 of pagingModel.records. Each invoice is
            // reloaded by id, announced through a 'printing' property change and sent to the
            // printer with printReport's dialog flag set to false, so no print dialog appears.
            protected Void printDocuments() throws Exception {
                Factura f;
                for (int i = 0; i < pagingModel.getRealRowCount(); i++) {
                    f = Factura.getFactura(pagingModel.records[i].getId());
                    firePropertyChange("printing", "old", "Se tipareste factura nr. " + f.getSerie() + f.getNumar());
                    ReportGenerator r = new ReportGenerator(f);
                    System.out.println("Se tipareste factura nr. " + f.getSerie() + f.getNumar());
                    JasperPrintManager.printReport(r.generatePrint(f.getPrint_id(), f.getLayout_id()), false);

                }

                return null;
            }
        };
        // The worker is stored in the inherited loadWorker field and handed to JDialogPrintAll
        // instead of being started here.
        new JDialogPrintAll(this, loadWorker).setVisible(true);
    }

    /**
     * Works on the row remembered by the last button press.
     */
    private void editInvoice(ActionEvent evt) {

        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);

        // facturi emise
        Factura factura = norsatro.db.beans.Factura.getFactura(id.intValue());

        JDialogAnulareEditareStergereEmiteri jdaese = new JDialogAnulareEditareStergereEmiteri(ownerWindow, true,
                factura, false);
        jdaese.setVisible(true);

        // The column count is compared before and after the reload, because an edit can change
        // which columns the model shows. When it changes, a structure event, a rebuilt button cell
        // in the new last column and resized columns keep the table consistent.
        int j = ((PagingModelGeneral) table.getModel()).columnNames.length;

        getQueryResult();

        int k = ((PagingModelGeneral) table.getModel()).columnNames.length;

        if (j != k) {
            pagingModel.fireTableStructureChanged();
            updateSummary();
            Common.autoResizeColumns(table, JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        }
        pagingModel.fireTableDataChanged();

        // The previous row is selected again only if it still exists after the reload; for
        // example, row 7 is skipped when only 5 rows remain.
        if (selectedRow < pagingModel.getRowCount()) {
            table.setRowSelectionInterval(selectedRow, selectedRow);
        }
    }

    /**
     * Opens the contact dialog with the CIF and e-mail of the invoice's client and with the
     * contact person and phone stored on the invoice itself.
     */
    private void showClientContact(ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);

        // facturi emise
        Factura factura = Factura.getFactura(id.intValue());
        Client client = factura.getClient();

        JDialogDateContactClienti jddcc = new JDialogDateContactClienti(ownerWindow, true, client.getCif(),
                factura.getClient().getEmail(),
                factura.getClient_pers_contact(), factura.getClient_telefon());
        jddcc.setVisible(true);
    }

    private void stornoInvoice(ActionEvent evt) {
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);

        // Users without the emitting right are stopped before the invoice is loaded.
        if (!Common.getLoggedUser().isDreptEmitere()) {
            Messages.showError(ownerWindow, "Nu aveti dreptul de a emite documente!", "Atentie");
            return;
        }

        Factura factura = Factura.getFactura(id.intValue());

        // A negative value means the invoice is itself a storno; the warning says so and the
        // action stops.
        if (factura.getValoare() < 0.0) {
            Messages.showWarning(ownerWindow, "Aceasta este o factura storno!", "Atentie");
            return;
        }

        // Counts the collections that are not cancelled (anulata 'n') and are linked to this
        // invoice through incasari_facturi. Any count above zero asks for an extra confirmation.
        int r = ((Integer) DBAccess.queryWithHandler(
                "SELECT count(*) FROM incasari_facturi AS inc_f INNER JOIN incasari AS inc ON(inc_f.incasare_id = inc.incasare_id) WHERE inc_f.factura_id = ? AND inc.anulata = ?",
                new Object[]{id, 'n'}, new OneIntegerResultSetHandler())).intValue();

        if (r > 0) {
            if (Messages.askYesNo(this,
                    "Atentie! Exista incasari efectuate pentru aceasta factura.\nSunteti sigur ca doriti sa stornati aceasta factura?", "Stornare factura") == JOptionPane.NO_OPTION) {
                return;
            }
        }

        // A new normal invoice dialog ('n') opens on its first tab with the original invoice's
        // client, currency and language filled in, and addStornare(id) passes it the invoice being
        // reversed.
        JDialogFacturaNormala jdfn = new JDialogFacturaNormala(ownerWindow, true, 'n');
        jdfn.selectTab(0);
        jdfn.fillClient(factura.getClient());
        jdfn.selecteazaMonedaLimba(factura.getMoneda(), factura.getCod_limba());

        jdfn.addStornare(id);
        jdfn.setVisible(true);

        // Reloads the results and paging controls so the table shows the invoice's state after the
        // storno.
        getQueryResult();
        updatePagingControls();
    }

    private void collectInvoice(ActionEvent evt) {
        if (!Common.getLoggedUser().isDreptEmitere()) {
            Messages.showError(this, "Nu aveti dreptul de a emite documente!", "Atentie");
            return;
        }
        PagingModel tm = (PagingModel) table.getModel();
        Integer id = tm.getId(selectedRow);
        Factura factura = Factura.getFactura(id.intValue());

        if (factura.getValoare() < 0.0) {
            Messages.showWarning(ownerWindow, "Nu puteti incasa o factura storno.", "Atentie");
            return;
        }

        // The invoice counts as already reversed when the first amount from getValoareStornata is
        // below zero; the user must then answer yes to continue.
        boolean isStornata = id.intValue() > 0 && Common.getValoareStornata(id.intValue())[0].compareTo(BigDecimal.ZERO) < 0;

        if (isStornata && Messages.askYesNo(this, "Factura " + factura.getSerie() + factura.getNumar()
                + " a fost stornata. Sunteti sigur ca doriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {

            return;
        }

        // se verifica daca factura a mai fost incasata
        double sumatoareIncasari = Factura.getIncasariFactura(factura.getFactura_id());
        factura.setTotalIncasat(sumatoareIncasari);
        // Remaining amount = total minus everything collected so far, rounded HALF_UP to the
        // client's precision. For example, a total of 250 with 249.996 collected leaves 0.004,
        // which rounds to 0.00 at precision 2 and so counts as fully collected.
        BigDecimal restDeIncasat = (new BigDecimal(factura.getValoare_totala())).subtract(new BigDecimal(factura.getTotalIncasat()));
        // aproximare la precizia specificata in conturi client
        restDeIncasat = restDeIncasat.setScale(factura.getClient().getPrecizie(), RoundingMode.HALF_UP);
        factura.setRestDeIncasat(restDeIncasat.doubleValue());

        // Only a positive remainder opens the collection dialog; zero or less gives the
        // fully-collected warning.
        if (factura.getRestDeIncasat() > 0) {
            // se face o noua incasare

            JDialogIncaseazaAcum jdia = new JDialogIncaseazaAcum(ownerWindow, true, factura);
            jdia.setVisible(true);

        } else {
            Messages.showWarning(this, "Factura selectata este incasata in intregime.", "Atentie!");
        }

    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Runs the dialog on its own on the event thread, after switching to the test company,
        // with no parent window.
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {

                // setam o firma de test!
                Common.switchFirma("de test");

                JDialogRaportGeneral rg = new JDialogRaportGeneral(null ,true);
                rg.setVisible(true);
            }
        });
    }
}
