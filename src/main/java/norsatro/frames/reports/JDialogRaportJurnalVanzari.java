/*
 * Builds the sales-journal dialog: a filter panel with a date range and a client name, buttons to
 * filter, reset, export and exit, and a paged table fed by PagingModelJurnalVanzari. The
 * constructor lays out the components first, then gives the filter, exit and reset buttons to the
 * base report and starts it with the paging model. buildQuery turns the current filter values into
 * the SQL and its queryParams. updateSummary adds a preview button column to the table.
 */
package norsatro.frames.reports;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import norsatro.Common;
import norsatro.frames.reports.pm.PagingModelJurnalVanzari;
import norsatro.swingutils.ButtonColumnVizualizareJurnalVanzari;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Sales journal: the issued invoices of a period, one row per invoice and VAT rate, with the
 * taxable base, the VAT and the total in RON. Cancelled invoices are left out.
 */
public class JDialogRaportJurnalVanzari extends JDialogRaport {

    private JPanel filterPanel;
    private JPanel fromDatePanel;
    private JPanel toDatePanel;
    /**
     * Free text; a non-blank value limits the journal to invoices whose client name contains it.
     */
    private SBACPanel clientField;
    private JButton filterButton;
    private JButton resetFilterButton;
    /**
     * Not in the button panel; the constructor puts it on the paging bar instead.
     */
    private JButton exportButton;
    private JButton exitButtonJV;

    public JDialogRaportJurnalVanzari(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first, because it creates the buttons and date panels that the following lines
        // and initTable use.
        buildLayout();
        setJBSearchButton(filterButton);
        setJBExitButton(exitButtonJV);
        resetButton = resetFilterButton;
        initReport(null, null, null, new PagingModelJurnalVanzari(), null, null);
        noResultsPanel.setLabel("Nu exista nici un document care sa corespunda criteriilor de cautare!");
        topPagingPanel.add(exportButton);
        setLocationRelativeTo(parent);
    }

    @Override
    protected String buildQuery() {
        // Parameters go in placeholder order: start date, end date, and then the client pattern,
        // which is added only when the LIKE clause is.
        ArrayList<Object> params = new ArrayList<Object>();
        params.add(Common.isoDateFormat.format(startDatePicker.getDate()));
        params.add(Common.isoDateFormat.format(endDatePicker.getDate()));
        String whereClient = "";
        // Blank or whitespace-only text adds no client condition. Otherwise " abc " is trimmed and
        // becomes "%abc%", which matches any client name that contains abc.
        if (!clientField.getText().trim().isEmpty()) {
            whereClient = "AND f.client_denumire LIKE ? ";
            params.add("%" + clientField.getText().trim() + "%");
        }
        // Stored as a side effect for the base report to bind, so it must match the placeholders
        // of the returned SQL. The grouping gives one row per invoice and VAT rate, so an invoice
        // with two rates yields two rows, and a missing rate shows as 0. Rounding follows the
        // conversion: 100.00 at a rate of 4.975 gives 497.50.
        queryParams = params.toArray();
        // Amounts are taken in RON: the lines hold the invoice currency, so they are converted
        // with the invoice's exchange rate.
        return "SELECT f.factura_id AS id, f.data_emiterii AS data_emiterii, 'Factura' AS tip_document, "
                + "f.client_denumire AS client, f.client_cif AS cif, f.serie || f.numar AS numar, "
                + "ifnull(fa.cota_tva, 0) AS cota_tva, 'RON' AS moneda, "
                + "round(sum(fa.valoare) * f.curs_schimb, 2) AS baza, round(sum(fa.tva) * f.curs_schimb, 2) AS tva, "
                + "round(sum(fa.valoare + fa.tva) * f.curs_schimb, 2) AS val_tot "
                + "FROM facturi AS f INNER JOIN facturi_articole AS fa ON(fa.factura_id = f.factura_id) "
                + "WHERE f.anulata != 'y' AND date(f.data_emiterii) BETWEEN date(?) AND date(?) " + whereClient
                + "GROUP BY f.factura_id, fa.cota_tva "
                + "order by date(f.data_emiterii), f.serie, f.numar";
    }

    @Override
    protected void initTable() {
        table = new RaportTable();
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(Common.getActivityDate("FCT"));
        // The default start is the first day of the month of the "FCT" activity date, so a 17th
        // becomes the 1st of that month.
        gc.set(Calendar.DAY_OF_MONTH, 1);
        defaultStartDate = gc.getTime();
        startDatePicker = new SBDatePicker(defaultStartDate);
        // The end date defaults to the current day. Because the query compares with date(), times
        // are ignored and both ends are included.
        endDatePicker = new SBDatePicker(new Date());
        // These panels come from buildLayout, which the constructor runs before anything else.
        fromDatePanel.add(startDatePicker);
        toDatePanel.add(endDatePicker);
    }

    @Override
    public void updateSummary() {
        // The preview button goes in the model's last column, so its index follows whatever column
        // count the paging model reports.
        new ButtonColumnVizualizareJurnalVanzari(table, pagingModel.getColumnCount() - 1, "",
                new ImageIcon("./images/buttons/preview.gif"));
    }

    /**
     * Gives every filter cell the same top-left anchor and 5-pixel margins; callers change the
     * anchor or fill where needed.
     */
    private static GridBagConstraints cell(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        return gbc;
    }

    private void buildLayout() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Jurnal vanzari");
        getContentPane().setLayout(new GridBagLayout());

        filterPanel = new JPanel(new GridBagLayout());
        filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare"));
        fromDatePanel = new JPanel();
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        fromDatePanel.setPreferredSize(new java.awt.Dimension(140, 20));
        toDatePanel = new JPanel();
        toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
        toDatePanel.setPreferredSize(new java.awt.Dimension(140, 20));
        clientField = new SBACPanel("clienti", "denumire", "client_id");
        clientField.setPreferredSize(new java.awt.Dimension(220, 20));
        filterPanel.add(new JLabel("De la data"), cell(0, 0));
        filterPanel.add(fromDatePanel, cell(1, 0));
        filterPanel.add(new JLabel("Pana la data"), cell(0, 1));
        filterPanel.add(toDatePanel, cell(1, 1));
        filterPanel.add(new JLabel("Client"), cell(2, 0));
        filterPanel.add(clientField, cell(3, 0));
        // The filter panel spans the width at row 0 of the content pane, and the button panel sits
        // centred below it at row 1.
        GridBagConstraints gbc = cell(0, 0);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.1;
        getContentPane().add(filterPanel, gbc);

        filterButton = new JButton("Filtreaza", new ImageIcon("./images/buttons/preview.gif"));
        resetFilterButton = new JButton("Reseteaza filtru", new ImageIcon("./images/buttons/document_plain.png"));
        exportButton = new JButton("Export Excel", new ImageIcon("./images/buttons/excel.gif"));
        exitButtonJV = new JButton("Iesire", new ImageIcon("./images/buttons/arrow_left.gif"));
        filterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refresh();
            }
        });
        resetFilterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                clientField.setText("");
                resetDates();
            }
        });
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The export title carries the two picker dates in day-month-year form, separated
                // by " - ".
                DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                exportToExcel("Jurnal vanzari " + df.format(startDatePicker.getDate()) + " - " + df.format(endDatePicker.getDate()));
            }
        });
        exitButtonJV.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(filterButton);
        buttonPanel.add(resetFilterButton);
        buttonPanel.add(exitButtonJV);
        gbc = cell(0, 1);
        gbc.anchor = GridBagConstraints.NORTH;
        getContentPane().add(buttonPanel, gbc);
        // Sizes the dialog to its components' preferred sizes, including the fixed 140- and
        // 220-pixel filter fields.
        pack();
    }
}
