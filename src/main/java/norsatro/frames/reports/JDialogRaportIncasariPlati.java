/*
 * Swing dialog that reports customer invoices with their receipts and supplier purchase documents
 * with their payments, in one of three modes chosen by tab. Switching mode through applyMode
 * relabels the filter area, shows or hides the widgets that mode uses, moves the single shared
 * contentPanel into the selected tab and can trigger a refresh. buildQuery turns the filter
 * widgets into one parameterised SQL statement and, as a side effect, fills queryParams in the
 * same order as its placeholders; getQueryResult and exportToExcel run it through DBAccess and
 * load the rows into a PagingModelIncasariPlati. Renderers and row actions read each record's
 * operation sign, 1 for invoices and -1 for purchase documents, to pick row colours and which
 * viewer or entry dialog to open. currentMode is the state that layout, query, messages and
 * actions all read.
 */
package norsatro.frames.reports;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.DocumentAchizitie;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.excel.Export;
import norsatro.frames.JDialogIncasariPaginare;
import norsatro.frames.JDialogPlatiPaginare;
import norsatro.frames.reports.pm.PagingModelIncasariPlati;
import norsatro.frames.reports.pm.RecordIncasariPlati;
import norsatro.jasper.ReportGenerator;
import norsatro.swingutils.ButtonColumnVizualizareFacturi;
import norsatro.swingutils.ButtonColumnVizualizareIncasariPlati;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.DoubleClickActionListener;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBDatePicker;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;
import norsatro.utils.SBComboBoxUtils;

/**
 * Extends JDialogRaport and supplies its hooks; pagingModel, table, queryParams, the date pickers
 * and the result panels used below are inherited from it.
 */
public class JDialogRaportIncasariPlati extends JDialogRaport {

    /**
     * Mode codes kept in currentMode; the constructor argument and main's literal 3 use these
     * values, and any other value makes setMode do nothing.
     */
    public static final int MODE_INCASARI = 1;
    public static final int MODE_PLATI = 2;
    public static final int MODE_INCASARI_PLATI = 3;
    
    /**
     * HTML fragments for messageLabel; callers wrap them in html tags, and the combined mode
     * concatenates two fragments so both notes appear one under the other.
     */
    public static final String NOTE_NEINCASATE = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">* Facturile neincasate a caror scadenta a trecut "
                    + "sunt marcate cu rosu.</div>";
    public static final String NOTE_NEPLATITE = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">* Facturile neplatite a caror scadenta a trecut "
                    + "sunt marcate cu rosu.</div>";
    public static final String NOTE_NEINCASATE_NEPLATITE = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">* Facturile neincasate/neplatite a caror scadenta a trecut "
                + "sunt marcate cu rosu.</div>" ;
    /**
     * Describes the pink background the renderers give to rows whose operation sign is negative,
     * that is, purchase documents.
     */
    public static final String NOTE_FURNIZORI = "<div style=\"font-family:Tahoma;font-size:12;color:#000000;background-color:#FBEDEE;\" align=\"center\">"
                    + "* Facturile de la furnizori sunt pe fundal roz.</div>";
    
    /** Creates the receipts/payments report dialog opened in the given mode. */
    public JDialogRaportIncasariPlati(Frame parent, boolean modal, int mode) {
        super(parent, modal);
        // Assigned after super returns, so it replaces the field initializer's MODE_INCASARI_PLATI
        // before buildLayout and setMode read it.
        currentMode = mode;        
        
        // Components must exist before the sizing code and setMode touch them.
        buildLayout();
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        // Exactly 1024 px wide screens get a fixed 990 px width, exactly 1280 px get 95% of both
        // dimensions plus the same minimum size, and any other width gets 80% width by 95% height;
        // for example 1920x1080 gives 1536x1026.
        if (dim.width == 1024) {
            setPreferredSize(new Dimension(990, dim.height * 95 / 100));
        } else if (dim.width == 1280) {
            setMinimumSize(new Dimension(dim.width * 95 / 100, dim.height * 95 / 100));
            setPreferredSize(new Dimension(dim.width * 95 / 100, dim.height * 95 / 100));
        } else {
            setPreferredSize(new Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
                
        // Selects the tab and lays out the widgets without refreshing; the tab listener is
        // attached further down, so this selection cannot trigger a refresh before initReport has
        // run.
        setMode(mode, false);

        setJBSearchButton(filterButton);

        // buildQuery, the renderers and performRowAction cast pagingModel to
        // PagingModelIncasariPlati, and this is the model handed to the base class here together
        // with the code field and the currency controls.
        initReport(null, null, codField, new PagingModelIncasariPlati(), currencyCombo, monedaLabel);
        noResultsPanel.setLabel("Nu exista nici o factura care sa corespunda criteriilor de cautare!");

        setLocationRelativeTo(parent);
        
        // Widens only the drop-down list beyond the combo's 220 px so the longer status texts fit.
        SBComboBoxUtils.setPopupWidth(statusCombo, 260);

        // Added after the initial setMode, so only later tab changes re-run applyMode with a
        // refresh and re-query under the new mode.
        tabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                Component c = tabbedPane.getSelectedComponent();
                // Maps the tab now showing to its mode; a selection that matches none of the three
                // tabs changes nothing.
                if (c.equals(incasariTab)) {
                    applyMode(JDialogRaportIncasariPlati.MODE_INCASARI, true);
                } else if (c.equals(platiTab)) {
                    applyMode(JDialogRaportIncasariPlati.MODE_PLATI, true);
                } else if (c.equals(incasariPlatiTab)) {
                    applyMode(JDialogRaportIncasariPlati.MODE_INCASARI_PLATI, true);
                }
            }
        });
    }

    /**
     * Selects the tab for the mode and then applies it; an unknown mode leaves both the tab and
     * currentMode as they were.
     */
    private void setMode(int mode, boolean refresh) {
        switch (mode) {
            case MODE_INCASARI:
                tabbedPane.setSelectedComponent(incasariTab);
                applyMode(mode, refresh);
                break;
            case MODE_PLATI:
                tabbedPane.setSelectedComponent(platiTab);
                applyMode(mode, refresh);
                break;
            case MODE_INCASARI_PLATI:
                tabbedPane.setSelectedComponent(incasariPlatiTab);
                applyMode(mode, refresh);
                break;
            default:
                break;
        }
    }
    
    /**
     * Records the mode and reconfigures the filter area. Receipts mode shows invoice series,
     * number and receipt status; payments mode shows the series-number label and payment status;
     * combined mode shows both status combos and no series. Hidden widgets keep their values, and
     * buildQuery still reads the number field and both status combos whatever is visible.
     */
    private void applyMode(int mode, boolean refresh) {
        switch (mode) {
            case MODE_INCASARI:
                currentMode = MODE_INCASARI;
                
                filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare incasari"));
                
                codClientLabel.setText("Cod client");
                // Same preferred size in every mode so the label column keeps its width whichever
                // text is set.
                codClientLabel.setPreferredSize(new Dimension(70, 10));
                
                serieLabel.setVisible(true);
                serieCombo.setVisible(true);
                numarLabel.setVisible(true);
                statusLabel.setVisible(true);
                statusCombo.setVisible(true);

                serieNumarLabel.setVisible(false);
                paymentStatusLabel.setVisible(false);
                paymentStatusCombo.setVisible(false);
                
                clientSuggest.setVisible(true);
                // Exactly one of the three name suggesters is visible per mode, and buildQuery
                // reads the one belonging to currentMode.
                supplierSuggest.setVisible(false);
                clientSupplierSuggest.setVisible(false);
            
                // Container.add detaches contentPanel from the tab that held it, so the one
                // filter-and-results panel moves into the receipts tab.
                incasariTab.add(contentPanel);
            
                // Initial note for the mode; showResults later replaces or hides it depending on
                // the loaded rows.
                messageLabel.setText("<html>" + NOTE_NEINCASATE + "</html>");
            
                setTitle("Raport incasari");
                
                break;
            case MODE_PLATI:
                currentMode = MODE_PLATI;
                
                filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare plati"));
                
                codClientLabel.setText("Cod furnizor");
                codClientLabel.setPreferredSize(new Dimension(70, 10));
                
                serieLabel.setVisible(false);
                serieCombo.setVisible(false);
                // Index 0 of serieCombo holds a String, not a Serie, so this reset removes the
                // series condition from buildQuery while the combo is hidden.
                serieCombo.setSelectedIndex(0);
                numarLabel.setVisible(false);
                statusLabel.setVisible(false);
                statusCombo.setVisible(false);

                serieNumarLabel.setVisible(true);
                paymentStatusLabel.setVisible(true);
                paymentStatusCombo.setVisible(true);
                
                clientSuggest.setVisible(false);
                supplierSuggest.setVisible(true);
                clientSupplierSuggest.setVisible(false);
                
                // Moves the shared contentPanel into the payments tab.
                platiTab.add(contentPanel);
            
                messageLabel.setText("<html>" + NOTE_NEPLATITE + "</html>");
                
                setTitle("Raport plati");
                
                break;
            case MODE_INCASARI_PLATI:
                currentMode = MODE_INCASARI_PLATI;
                
                filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare incasari si plati"));
                
                codClientLabel.setText("Cod");
                codClientLabel.setPreferredSize(new Dimension(70, 10)); 
                
                serieLabel.setVisible(false);
                serieCombo.setVisible(false);
                // Same reset as in payments mode: with the series combo hidden, no invoice series
                // filter applies in the combined report.
                serieCombo.setSelectedIndex(0);
                numarLabel.setVisible(false);
                statusLabel.setVisible(true);
                statusCombo.setVisible(true);

                serieNumarLabel.setVisible(true);
                paymentStatusLabel.setVisible(true);
                paymentStatusCombo.setVisible(true);
                
                clientSuggest.setVisible(false);
                supplierSuggest.setVisible(false);
                clientSupplierSuggest.setVisible(true);
                
                // Moves the shared contentPanel into the combined tab.
                incasariPlatiTab.add(contentPanel);

                // Combined mode shows both the overdue note and the pink-background note.
                messageLabel.setText("<html>" + NOTE_NEINCASATE_NEPLATITE 
                        + NOTE_FURNIZORI + "</html>");
                
                setTitle("Raport incasari/plati");
                
                break;
        }
        
        // Only the tab listener passes true; the constructor passes false because the report is
        // not initialised at that point.
        if (refresh) {
            refresh();
        }
    }

    /**
     * Builds both the invoice half and the purchase half, returns the one for currentMode and
     * stores its positional parameters in queryParams, so callers must run it before executing the
     * query. Each optional filter adds a clause with placeholders and appends its values to
     * paramsI or paramsP in exactly the order those placeholders occur in the assembled text; an
     * unused clause stays an empty string and adds nothing.
     */
    @Override
    public String buildQuery() {

        String sqlQuery = "";
        String sqlQueryI = "";
        String sqlQueryP = "";
        String dataInceput = "";
        String dataSfarsit = "";
        String whereDenumireClientI = "";
        String whereCifClientI = "";
        String whereCodClientI = "";
        String whereDataI = "";
        String whereDataISS = "";
        String whereSeriaI = "";
        String whereMonedaI = "";
        String whereNumarI = "";
        String whereNrZileI = "";
        String havingTipFacturaI = "";
        String whereDenumireP = "";
        String whereCifP = "";
        String whereCodP = "";
        String whereDataP = "";
        String whereSeriaNumarP = "";
        String whereMonedaP = "";
        String whereNrZileP = "";
        String havingTipFacturaP = "";
        ArrayList<Object> paramsP = new ArrayList<>();
        ArrayList<Object> paramsI = new ArrayList<>();

        // Any failure formatting the picker dates, for instance a null date, clears both bounds so
        // none of the date clauses is added.
        try {
            dataInceput = Common.isoDateFormat.format(startDatePicker.getDate());
            dataSfarsit = Common.isoDateFormat.format(endDatePicker.getDate());
        } catch (Exception e) {
            dataInceput = "";
            dataSfarsit = "";
        }
        
        // These two values go first in paramsI because whereDataISS sits in the tranzactii
        // subquery, which comes before every WHERE placeholder of the invoice query.
        if (!"".equals(dataInceput) && !"".equals(dataSfarsit)) {
            // Limits the tranzactii rows consulted by the invoice status join to the chosen
            // period; the unqualified column data belongs to tranzactii.
            whereDataISS = " AND date(data) BETWEEN date(?) AND date(?) ";
            paramsI.add(dataInceput);
            paramsI.add(dataSfarsit);
        }
        
        // The name filter depends on the mode; combined mode binds the same text to both the
        // client and the supplier clause. An empty text gives the pattern '%%', which matches any
        // non-null name.
        switch (currentMode) {
            case MODE_INCASARI:
                whereDenumireClientI = " AND f.client_denumire LIKE ? ";
                paramsI.add("%" + clientSuggest.getText() + "%");
                break;
            case MODE_PLATI:
                whereDenumireP = " AND da.furnizor_denumire LIKE ? ";
                paramsP.add("%" + supplierSuggest.getText() + "%");
                break;
            case MODE_INCASARI_PLATI:
                whereDenumireClientI = " AND f.client_denumire LIKE ? ";
                paramsI.add("%" + clientSupplierSuggest.getText() + "%");
                
                whereDenumireP = " AND da.furnizor_denumire LIKE ? ";
                paramsP.add("%" + clientSupplierSuggest.getText() + "%");
                break;
        }
        
        // CIF and code filters are added only when their field has text and match as substrings,
        // so '123' matches any CIF containing 123.
        if (!((cifField7.getText() == null) || "".equals(cifField7.getText()))) {
            whereCifClientI = " AND f.client_cif LIKE ? ";
            paramsI.add("%" + cifField7.getText() + "%");
        }
        
        if (!((codField.getText() == null) || "".equals(codField.getText()))) {
            whereCodClientI = " AND f.cod_client LIKE ? ";
            paramsI.add("%" + codField.getText() + "%");
        }

        // Same period applied to the invoice issue date, with its own pair of parameters in the
        // position of whereDataI.
        if (!"".equals(dataInceput) && !"".equals(dataSfarsit)) {
            whereDataI = " AND date(f.data_emiterii) BETWEEN date(?) AND date(?) ";
            paramsI.add(dataInceput);
            paramsI.add(dataSfarsit);
        }
        // Only an actual Serie object filters; the 'Toate' entry is a plain String.
        if (serieCombo.getSelectedItem() instanceof Serie) {
            whereSeriaI = " AND f.serie = ? ";
            paramsI.add(((Serie) serieCombo.getSelectedItem()).getSerie());
        }
        
        // The clause is added whenever the field returns text; an empty field binds '%%'.
        if ((numarField.getText() != null) || "".equals(numarField.getText())) {
            whereNumarI = " AND f.numar LIKE ? ";
            paramsI.add("%" + numarField.getText() + "%");
        }

        // A chosen Moneda filters by its symbol and sets dontHideMoneda false on the model; with
        // 'Toate' the flag is set true.
        if (currencyCombo.getSelectedItem() instanceof Moneda) {
            whereMonedaI = " AND f.moneda = ? ";
            paramsI.add(((Moneda) currencyCombo.getSelectedItem()).getSimbol());
            pagingModel.setDontHideMoneda(false);
        } else {
            pagingModel.setDontHideMoneda(true);
        }

        // -1 stands for no due window: an empty or non-numeric days field fails to parse and
        // leaves it, and a typed -1 is treated the same way.
        int daysNumber = -1;
        try {
            daysNumber = Integer.parseInt(daysField.getText());
        } catch (NumberFormatException e) {
        }
        if (daysNumber != -1) {
            // Keeps invoices whose due date lies between today and today plus N days, using
            // SQLite's date modifier argument; the due-date column is marked to stay visible.
            whereNrZileI = " AND date(data_scadentei) BETWEEN date('now') "
                        + "AND date('now', ?) ";
            // Bound as a modifier string, so 30 becomes '+30 day' and date('now', ?) means 30 days
            // from today.
            paramsI.add("+" + daysNumber + " day");
            ((PagingModelIncasariPlati) pagingModel).setDontHideScadenta(true);
        }

        // Indices follow statusCombo's item order: 0 unpaid, 1 collected, 2 unpaid and overdue, 3
        // unpaid and not yet due, 4 no due date, 5 any, which adds no HAVING. Rounding de_ip to
        // the document's precision first means a leftover such as 0.004 at precision 2 counts as
        // settled and drops out of the unpaid lists.
        switch (statusCombo.getSelectedIndex()) {
            case 0://neincasate
                havingTipFacturaI = " HAVING ROUND(de_ip, precizie) <> 0 ";
                break;
            case 1://incasate
                havingTipFacturaI = " HAVING ROUND(ip, precizie) <> 0 ";
                break;
            case 2://neincasate cu termen scadent depasit
                havingTipFacturaI = " HAVING ROUND(de_ip, precizie) <> 0 AND date(data_scadentei) < date('now') ";
                break;
            case 3://neincasate cu termen scadent neexpirat
                havingTipFacturaI = " HAVING ROUND(de_ip, precizie) <> 0 AND date(data_scadentei) >= date('now') ";
                break;
            case 4://fara termen scadent
                // Selects invoices without a due date whatever their paid state.
                havingTipFacturaI = " having date(data_scadentei) IS NULL ";
                break;
            case 5://toate
                break;
        }

        // The inner select gives one row per non-cancelled invoice, left-joined to its receipt
        // links so an invoice without receipts still appears with ip 0 and de_ip equal to its
        // total; cancelled receipts add 0 to sums and '' to lists, and group_concat joins
        // per-receipt values with the '~@#~' separator. Example: total 1000 with live receipts 300
        // and 200 and a cancelled 100 gives ip 500, de_ip 500. Invoices pass the tranzactii join
        // when their status is 'v' or no transaction row exists. The outer level adds
        // semn_operatie 1 and ordine: the invoice id, or the id named in storno_pt_factura_id, so
        // a reversal sorts next to its original.
        sqlQueryI = "SELECT vt.*, CASE WHEN fa.storno_pt_factura_id = 0 THEN fa.factura_id ELSE fa.storno_pt_factura_id END AS ordine, " +
                    "1 AS semn_operatie " +
                    "FROM (" +
                    "SELECT f.factura_id AS factura_id, f.client_denumire AS denumire, "
                    + "f.serie || f.numar AS serie_numar, "
                    + "f.client_precizie AS precizie, "
                    + "f.client_cif AS cif, "
                    + "f.client_adresa AS adresa, "
                    + "f.client_localitate AS localitate, "
                    + "f.client_judet AS judet, "
                    + "ifnull(group_concat(CASE WHEN i.anulata=='y' THEN '' ELSE i.serie || ' ' || i.numar END, '~@#~'), '') AS ip_serie_numar, "
                    + "ifnull(group_concat(CASE WHEN i.chitanta = 'y' THEN i.incasare_id ELSE '' END, '~@#~'), '') AS ids_ip, "
                    + "f.data_emiterii AS data_emiterii, "
                    + "ifnull(group_concat(CASE WHEN i.anulata=='y' THEN '' ELSE i.data_incasare END, '~@#~'), '') AS data_ip, "
                    + "f.data_scadentei AS data_scadentei, "
                    + "f.moneda AS moneda, "
                    + "f.valoare_totala AS valoare_totala, "
                    + "sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE incf.val_factura END, 0)) AS ip, "
                    + "f.valoare_totala - sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE incf.val_factura END, 0)) AS de_ip, "
                    + "ifnull(group_concat(CASE WHEN i.anulata=='y' THEN '' ELSE i.tip_incasare END, '~@#~'), '') AS tip_ip, "
                    + "f.v_valoare_totala AS v_valoare_totala, "
                    + "round(sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE incf.val_factura END, 0) * f.curs_schimb), f.client_precizie) AS v_valoare_ip, "
                    + "round(f.v_valoare_totala - sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE incf.val_factura END, 0) * f.curs_schimb), "
                    + "f.client_precizie) AS de_ip_ron, "
                    + "f.tip_factura AS tip_doc "
                    + "FROM facturi AS f "
                    + " LEFT JOIN incasari_facturi AS incf ON(incf.factura_id = f.factura_id)"
                    + " LEFT JOIN incasari AS i ON(i.incasare_id = incf.incasare_id)"
                    + " LEFT JOIN ("
                    + " SELECT status, serie_id, nr_doc, tip_doc FROM tranzactii "
                    + "WHERE tip_doc = 'FCT' " + whereDataISS
                    + " GROUP BY serie_id, nr_doc, tip_doc "
                    + ") AS t ON (t.serie_id = f.serie_id AND t.nr_doc = f.numar) "
                    + "WHERE f.anulata!='y' AND ifnull(t.status, 'v') = 'v' "
                    + whereDenumireClientI + whereCifClientI + whereCodClientI
                    + whereDataI + whereSeriaI + whereNumarI
                    + whereMonedaI + whereNrZileI
                    + "GROUP BY f.factura_id " + havingTipFacturaI + "ORDER BY f.factura_id DESC"
                    + ") AS vt " +
                    "LEFT JOIN facturi_articole fa ON (vt.factura_id = fa.factura_id) " +
                    "GROUP BY vt.factura_id ";

        // adaugam din plati ...
        
        if (!((cifField7.getText() == null) || "".equals(cifField7.getText()))) {
            // Purchase-side filters mirror the invoice ones on the furnizor columns and are
            // appended to paramsP in placeholder order: name, CIF, code, date, series-number,
            // currency, due window.
            whereCifP = " AND da.furnizor_cif LIKE ? ";
            paramsP.add("%" + cifField7.getText() + "%");
        }

        if (!((codField.getText() == null) || "".equals(codField.getText()))) {
            whereCodP = " AND da.furnizor_cod LIKE ? ";
            paramsP.add("%" + codField.getText() + "%");
        }

        if (!"".equals(dataInceput) && !"".equals(dataSfarsit)) {
            // Purchase documents are filtered on their single date column with the same period.
            whereDataP = " AND date(da.data) BETWEEN date(?) AND date(?) ";
            paramsP.add(dataInceput);
            paramsP.add(dataSfarsit);
        }

        if ((numarField.getText() != null) || "".equals(numarField.getText())) {
            // Purchase documents keep series and number in one column, so the same number text is
            // matched against serie_numar.
            whereSeriaNumarP = " AND da.serie_numar LIKE ? ";
            paramsP.add("%" + numarField.getText() + "%");
        }

        // Repeats the invoice-side decision with the same selection, so the flag ends with the
        // same value.
        if (currencyCombo.getSelectedItem() instanceof Moneda) {
            whereMonedaP = " AND da.moneda = ? ";
            paramsP.add(((Moneda) currencyCombo.getSelectedItem()).getSimbol());
            pagingModel.setDontHideMoneda(false);
        } else {
            pagingModel.setDontHideMoneda(true);
        }

        // Parsed again for the purchase clause, which uses the column data_scadenta rather than
        // data_scadentei.
        daysNumber = -1;
        try {
            daysNumber = Integer.parseInt(daysField.getText());
        } catch (NumberFormatException e) {
        }
        if (daysNumber != -1) {
            whereNrZileP = " AND date(data_scadenta) BETWEEN date('now') "
                        + "AND date('now', ?) ";
            paramsP.add("+" + daysNumber + " day");
            ((PagingModelIncasariPlati) pagingModel).setDontHideScadenta(true);
        }

        // Indices follow paymentStatusCombo: 0 unpaid, 1 paid, 2 unpaid and overdue, 3 any, which
        // adds no HAVING. The HAVING names columns by their aliases, which match the invoice
        // query's names.
        switch (paymentStatusCombo.getSelectedIndex()) {
            case 0://neplatite
                havingTipFacturaP = " HAVING ROUND(de_ip, precizie) <> 0 ";
                break;
            case 1://platite
                havingTipFacturaP = " HAVING ROUND(ip, precizie) <> 0 ";
                break;
            case 2://neplatite cu termen scadent depasit
                havingTipFacturaP = " HAVING ROUND(de_ip, precizie) <> 0 AND date(data_scadentei) < date('now') ";
                break;
            case 3://toate
                break;
        }
        
        // Produces the same column names in the same order as the invoice query so UNION ALL can
        // stack the two; semn_operatie -1 marks purchase rows and ordine is the document's own id.
        // ids_ip keeps only links flagged as chitanta with tip_incasare_plata 'i', other links
        // giving ''. v_valoare_ip converts the settled sum with da.curs and rounds to da.precizie,
        // so 500 settled at curs 4.95 with precision 2 gives 2475.00.
        sqlQueryP = "SELECT da.document_achizitie_id AS factura_id, da.furnizor_denumire AS denumire, "
            + "da.serie_numar AS serie_numar, "
            + "da.precizie AS precizie, "
            + "da.furnizor_cif AS cif, "
            + "da.furnizor_adresa AS adresa, "
            + " da.furnizor_localitate AS localitate, "
            + "da.furnizor_judet AS judet, "
            + " ifnull(group_concat(CASE WHEN i.anulata=='y' THEN '' ELSE i.serie || ' ' || i.numar END, '~@#~'), '') AS ip_serie_numar, "
            + "ifnull(group_concat(CASE WHEN i.chitanta = 'y' "
            + "AND i.tip_incasare_plata = 'i' THEN i.incasare_id ELSE '' END, "
            + "'~@#~'), '') AS ids_ip, "
            + "da.data AS data_emiterii, "
            + "ifnull(group_concat(CASE WHEN i.anulata=='y' THEN '' ELSE i.data_incasare END, '~@#~'), '') AS data_ip, "
            + "da.data_scadenta AS data_scadentei, da.moneda AS moneda, da.valoare_totala AS valoare_totala, "
            + "sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE leg.val_factura END, 0)) AS ip, "
            + "da.valoare_totala - sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE leg.val_factura END, 0)) AS de_ip, "
            + "ifnull(group_concat(CASE WHEN i.anulata=='y' THEN '' ELSE i.tip_incasare END, '~@#~'), '') AS tip_ip, "
            + "da.v_valoare_totala AS v_valoare_totala,  "
            + "round(sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE leg.val_factura END, 0) * da.curs), da.precizie) AS v_valoare_ip, "
            + "round(da.v_valoare_totala - sum(ifnull(CASE WHEN i.anulata=='y' THEN 0 ELSE leg.val_factura END, 0) * da.curs), "
            + "da.precizie) AS de_ip_ron, da.tip_document AS tip_doc, da.document_achizitie_id AS ordine, -1 AS semn_operatie "
            + "FROM documente_achizitii AS da "
            + "LEFT JOIN incasari_facturi AS leg ON(leg.document_achizitie_id = da.document_achizitie_id) "
            + "LEFT JOIN incasari AS i ON(i.incasare_id = leg.incasare_id) "
            + "WHERE da.anulata != 'y' "
            + whereDenumireP + whereCifP + whereCodP + whereDataP + whereSeriaNumarP
            + whereMonedaP + whereNrZileP + "GROUP BY da.document_achizitie_id" + havingTipFacturaP;

        // Both halves are always built, but only the one for the current mode is returned together
        // with its own parameter list.
        switch (currentMode) {
            case MODE_INCASARI:
                // ordine DESC lists the newest documents first with reversals beside their
                // originals, and tip_doc ASC orders rows sharing an ordine.
                sqlQuery = sqlQueryI + " ORDER BY ordine DESC, vt.tip_doc ASC ";
                queryParams = paramsI.toArray();
                break;
            case MODE_PLATI:
                sqlQuery = sqlQueryP + " ORDER BY ordine DESC, tip_doc ASC ";
                queryParams = paramsP.toArray();
                break;
            case MODE_INCASARI_PLATI:
                // Wrapping the UNION in an outer select lets one ORDER BY sort invoice and
                // purchase rows together on their shared ordine and tip_doc columns.
                sqlQuery = "SELECT * FROM ( " + sqlQueryI
                        + "UNION ALL " + sqlQueryP + ") AS vt1 "
                        + "ORDER BY vt1.ordine DESC, vt1.tip_doc ASC ";
                // Invoice parameters must precede purchase ones because sqlQueryI comes first in
                // the text. With only the dates, a name and an empty number set: [start, end,
                // name, start, end, '%%'] followed by [name, start, end, '%%'], ten values in all.
                paramsI.addAll(paramsP);
                queryParams = paramsI.toArray();
                break;
        }
        
        ((PagingModelIncasariPlati) pagingModel).setMode(currentMode);

        // Besides the SQL, the call has set queryParams, the model's mode and its currency and
        // due-date visibility flags.
        return sqlQuery;
    }

    @Override
    protected synchronized void updatePagingControls() {
        // After the base class update, applies the model's preferred width to the table's first
        // column, provided the model supplies widths and the table has at least one column.
        super.updatePagingControls();

        PagingModelIncasariPlati tableModel = (PagingModelIncasariPlati) pagingModel;
        if (tableModel.getPreferredColumnWidths() != null) {
            int i = 0;
            if (i < table.getColumnCount()) {
                table.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getPreferredColumnWidths()[i]);
            }
        }
    }

    @Override
    protected void getQueryResult() {
        ResultSet rset = null;
        try {
            // buildQuery must run first because it also fills queryParams, which the next call
            // binds.
            sqlQuery = buildQuery();
            rset = DBAccess.queryRowsWithParams(sqlQuery, queryParams);
            pagingModel.resultSet = rset;
            // loadRecords reads the open result set, so the set is closed only after loading.
            pagingModel.loadRecords();

            // The header is marked on the event thread, which may still be setting up its renderer.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    ((SortButtonRenderer) table.getTableHeader().getDefaultRenderer()).setDefaultSortedColumn(pagingModel.defaultSortColumn, true);
                    table.getTableHeader().repaint();
                }
            });

            // Reached only when the query and loading succeed.
            rset.close();
        } catch (SQLException ex) {
            // A failed query is only printed to the console; no message reaches the user.
            ex.printStackTrace();
        }
    }

    @Override
    public void exportToExcel(String numeRaport) {

        // Uses a separate model so the on-screen page stays as it is; buildQuery re-runs the
        // current filters and also resets queryParams and the live model's mode and flags.
        PagingModelIncasariPlati pmExport = new PagingModelIncasariPlati();
        String q = buildQuery();
        pmExport.resultSet = DBAccess.queryRowsWithParams(q, queryParams);
        // Record count, filter text and both visibility flags are copied from the on-screen model
        // so the exported columns match what is displayed.
        pmExport.recordCount = pagingModel.getDataLength();
        pmExport.filterText = pagingModel.filterText;
        pmExport.setDontHideMoneda(pagingModel.isDontHideMoneda());
        pmExport.setDontHideScadenta(((PagingModelIncasariPlati) pagingModel).isDontHideScadenta());
        pmExport.setMode(currentMode);
        pmExport.setExporting(true);
        pmExport.loadRecords();
        pmExport.showAllRecords();

        try {
            // The suggested file name is the report title passed in plus the .xls extension.
            File file = new File(numeRaport + ".xls");
            JFileChooser fc = new JFileChooser();
            fc.setSelectedFile(file);
            // Cancelling the chooser returns without writing; the query has already run at this
            // point.
            if (fc.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
                return;
            }
            file = fc.getSelectedFile();
            // JFileChooser does not ask about overwriting on its own, so an existing file needs an
            // explicit Yes before it is replaced.
            if (file.exists()) {
                int option = Messages.askYesNo(this, "Fiserul exista deja! Doriti sa suprascrieti?", "Salvare fisier");
                if (option != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Constructing Export writes the file; an exception from it or from the chooser ends
            // in the error message below.
            new Export(pmExport, file, new Font("Arial", Font.PLAIN, 10));
            Messages.showSuccess(this, "Exportul a fost realizat cu succes!", "Export");
        } catch (Exception e) {
            Messages.showError(this, "Fisierul nu a fost salvat!", "Eroare");
            e.printStackTrace();
        }
    }


    @Override
    protected void initTable() {
        // The report-specific table is created before anything else so its renderers and row
        // actions are in place.
        table = new IncasariPlatiRaportTable();
        String today = Common.isoDateFormat.format(new Date());
        // Looks up the issue date of the latest non-cancelled invoice dated on or before today,
        // with today bound as an ISO date string.
        Date ds = (Date) DBAccess.queryWithHandler("select data_emiterii from "
                + "facturi where date(data_emiterii) = (select "
                + "max(date(data_emiterii)) from facturi "
                + "where anulata!='y' and date(data_emiterii)<=date(?))", 
                new Object[]{today}, new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet rs) throws SQLException {
                        // No row comes back when there is no such invoice, because the max
                        // subquery then yields null and the equality matches nothing.
                        if (rs.next()) {
                            try {
                                return Common.isoDateFormat.parse(rs.getString(1));
                            } catch (ParseException ex) {
                                System.out.println("no date found " + ex.getMessage());
                            }
                        }
                        // Reached with no row or after a parse failure, so the default range then
                        // starts in the current month.
                        return new Date();
                    }
                });
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(ds);
        // Moves the start to the 1st of the fetched invoice's month and year; the end picker shows
        // today, so the default range runs from that month's start to today.
        gc.set(GregorianCalendar.DAY_OF_MONTH, 1);
        startDatePicker = new SBDatePicker(gc.getTime());
        endDatePicker = new SBDatePicker(new Date());

        fromDatePanel.add(startDatePicker);
        toDatePanel.add(endDatePicker);

        Moneda[] monede = Common.getMonede();
        // Index 0 holds the String 'Toate' and the currencies follow shifted by one; buildQuery
        // filters only when the selection is a Moneda.
        Object[] strMonede = new Object[monede.length + 1];

        strMonede[0] = "Toate";
        // Copies monede[i - 1] into slot i, so n currencies fill slots 1 to n.
        for (int i = 1, limit = monede.length + 1; i < limit; i++) {
            strMonede[i] = monede[i - 1];
        }

        currencyCombo.setModel(new DefaultComboBoxModel<>(strMonede));

        Serie[] serii = Common.getSeries('f');
        // Same layout for series: 'Toate' first, then each Serie returned by Common.getSeries,
        // shifted by one slot.
        Object[] strSerii = new Object[serii.length + 1];

        strSerii[0] = "Toate";
        for (int i = 1, limit = serii.length + 1; i < limit; i++) {
            strSerii[i] = serii[i - 1];
        }

        serieCombo.setModel(new DefaultComboBoxModel<>(strSerii));

        // The export button built in buildLayout is placed in the base class's paging panel.
        topPagingPanel.add(exportButton);
    }

    @Override
    public void updateSummary() {
        // Cleared first so a repeated call does not leave the previous call's double-click
        // listeners attached alongside the two new ones.
        table.clearDoubleClickListeners();

        // Puts the button column on the model's last column with icons and tooltips for both
        // invoice rows and purchase rows, and gives it the paging model to look rows up.
        final ButtonColumnVizualizareIncasariPlati bcvi = new ButtonColumnVizualizareIncasariPlati(
                table,
                pagingModel.getColumnCount() - 1,
                new ImageIcon("./images/buttons/previewfact.gif"),
                new ImageIcon("./images/buttons/previewchit.gif"),
                new ImageIcon("./images/buttons/ico_coins_in.png"),
                new ImageIcon("./images/buttons/ico_coins_out.png"),
                "Vizualizare factura",
                "Vizualizare chitante",
                "Incaseaza",
                "Vizualizare factura",
                "Vizualizare plati",
                "Plateste",
                (PagingModelIncasariPlati) pagingModel,
                2);

        // A double-click is forwarded to the button column as if its view-document button had been
        // pressed.
        table.addDoubleClickListener(new DoubleClickActionListener(2) {

            public void actionPerformed(ActionEvent e) {
                bcvi.actionPerformed(new ActionEvent(bcvi.getViewFacturaButton(), 0, ""));
            }
        });
        // The second listener forwards to the view receipts/payments button in the same way.
        table.addDoubleClickListener(new DoubleClickActionListener(3) {

            public void actionPerformed(ActionEvent e) {
                bcvi.actionPerformed(new ActionEvent(bcvi.getViewIncasPlataButton(), 0, ""));
            }
        });
    }

    /**
     * Table whose renderer depends on row position and column name, and whose row actions open
     * viewers or entry dialogs according to the row's operation sign.
     */
    public class IncasariPlatiRaportTable extends RaportTable {

        public IncasariPlatiRaportTable() {
            super();
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // Checks run in priority order and a new renderer is created on every call. The last
            // two rows always use the total style, and the third from last does too when there is
            // more than one page: 23 rows on a 2-page result make rows 20, 21 and 22 totals.
            int pageCount = pagingModel.getPageCount();
            if ((row == getRowCount() - 1) || (row == getRowCount() - 2) || ((row == getRowCount() - 3) && (pageCount > 1))) {
                return new IPTotalColoredCellLabel();
            } else if ((column == 1) && (row + 1 > pagingModel.getPageRowCount())) {
                return new IPBoldMultiLineCellRenderer(this);
            } else if (column == 1) {
                return new IPColoredMultiLineCellRenderer(this);
            } else if (getColumnName(column).equals("Chitanta") 
                    || getColumnName(column).equals("Nr. incasare") 
                    || getColumnName(column).equals("Nr. plata") 
                    || getColumnName(column).equals("Incasare/plata")
                    || getColumnName(column).equals("Data incasarii") 
                    || getColumnName(column).equals("Data platii") 
                    || getColumnName(column).equals("Data incasarii/platii")
                    || getColumnName(column).startsWith("Tip ")) {
                return new IPColoredMultiLineCellRenderer(this, 1);
            } else if (row + 1 > pagingModel.getPageRowCount()) {
                return new IPBoldCellLabel();
            } else if (column < pagingModel.getColumnCount() - 1) {
                return new IPColoredCellLabel();
            }
            return super.getCellRenderer(row, column);
        }

        /**
         * buttonId 0 views the document, 1 previews its receipts or payments and 2 opens the entry
         * dialog. The record is found by mapping the selected view row through getRealRow, and for
         * actions 0 and 2 a positive sign means invoice handling, a negative one purchase handling
         * and 0 does nothing.
         */
        public void performRowAction(int buttonId) {
            int current = table.getSelectedRow();
            PagingModelIncasariPlati tm = (PagingModelIncasariPlati) table.getModel();
            int semnOperatie = tm.getRecord(pagingModel.getRealRow(current)).getSemnOperatie();
            switch (buttonId) {
                case 0:
                    if (semnOperatie > 0) {
                        Integer id = tm.getId(current);
                        ButtonColumnVizualizareFacturi.viewInvoice(id);
                    } else if (semnOperatie < 0) {
                        Integer id = tm.getId(current);
                        try {
                            // Failures loading or showing the purchase document are only printed.
                            ReportGenerator r = new ReportGenerator(DocumentAchizitie.getDocument(id));
                            r.showFacturaFurnizor(false);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    // The id list can contain empty strings, since links that are not receipts
                    // contribute '' to ids_ip; those are skipped and each remaining id opens its
                    // own preview.
                    String[] idsIncas = tm.getRecord(pagingModel.getRealRow(current)).getIdsIncasari();
                    for (String id : idsIncas) {
                        if (!id.isEmpty()) {
                            try {
                                IncasarePlata i = IncasarePlata.get(Integer.valueOf(id));
                                ReportGenerator r = new ReportGenerator(i);
                                r.showIncasarePreview();
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    break;
                case 2:
                    String moneda = "";
                    if (currencyCombo.getSelectedItem() instanceof Moneda) {
                        Moneda m = (Moneda) (currencyCombo.getSelectedItem());
                        moneda = m.getDenumire();
                    }
                    String denClient = "";
                    switch (currentMode) {
                        case MODE_INCASARI:
                            denClient = clientSuggest.getText();
                            break;
                        case MODE_PLATI:
                            denClient = supplierSuggest.getText();
                            break;
                        case MODE_INCASARI_PLATI:
                            denClient = clientSupplierSuggest.getText();
                            break;
                    }
                    Integer id = tm.getId(current);
                    RecordIncasariPlati r = tm.getRecord(pagingModel.getRealRow(current));

                    // Both entry dialogs get the row's party name, CIF and currency plus the
                    // current code filter, date range and document id; the receipts dialog also
                    // takes a modal argument of false.
                    if (semnOperatie > 0) {
                        new JDialogIncasariPaginare(Common.getMainFrame(), false, 
                                r.getClient(), 
                                r.getCif(), 
                                codField.getText(), 
                                startDatePicker.getDate(), 
                                endDatePicker.getDate(), 
                                r.getMoneda(), 
                                id).setVisible(true);
                        // Re-queries once setVisible returns so newly recorded amounts and
                        // statuses show in the report.
                        JDialogRaportIncasariPlati.this.refresh();
                    } else if (semnOperatie < 0) {
                        new JDialogPlatiPaginare(Common.getMainFrame(), 
                                r.getClient(), 
                                r.getCif(), 
                                codField.getText(), 
                                startDatePicker.getDate(), 
                                endDatePicker.getDate(), 
                                r.getMoneda(), 
                                id).setVisible(true);
                        JDialogRaportIncasariPlati.this.refresh();
                    }
                    break;
            }
        }
    }


    /**
     * Multi-line renderer that colours unselected data rows by operation sign: the even-row colour
     * for invoices, pink for purchase documents.
     */
    public class IPColoredMultiLineCellRenderer extends ColoredMultiLineCellRenderer {

        public IPColoredMultiLineCellRenderer(IncasariPlatiRaportTable t, int align) {
            super(t, align);
        }

        public IPColoredMultiLineCellRenderer(IncasariPlatiRaportTable t) {
            super(t);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            // The super call prepares text and default colours; only the background is adjusted
            // here.
            JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            int realRow = pagingModel.getRealRow(r);

            // Rows at or past getDataLength, the total rows, keep the base colouring and are never
            // passed to getRecord; selected rows keep the selection colour.
            if ((!isSelected) && (realRow < ((PagingModelIncasariPlati) pagingModel).getDataLength())) {
                int sign = ((PagingModelIncasariPlati) pagingModel).getRecord(realRow).getSemnOperatie();
                if (sign > 0) {
                    mcr.setBackground((Color) UIManager.get("Table.evenRowColor"));
                } else if (sign < 0) {
                    mcr.setBackground(Common.pinkBackground);
                }
            }
            return mcr;
        }
    }

    /**
     * Same sign-based colouring as the coloured multi-line renderer, with bold text for the whole
     * cell.
     */
    public class IPBoldMultiLineCellRenderer extends MultiLineCellRenderer {

        public IPBoldMultiLineCellRenderer(SBJTable t) {
            super(t);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            Style style = mcr.getStyle("selected");
            // setBold changes the Style object the text pane keeps under 'selected', and
            // setParagraphAttributes with replace true applies it to the paragraph at offset 0.
            StyleConstants.setBold(style, true);
            mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
            
            int realRow = pagingModel.getRealRow(r);

            if ((!isSelected) && (realRow < ((PagingModelIncasariPlati) pagingModel).getDataLength())) {
                int sign = ((PagingModelIncasariPlati) pagingModel).getRecord(realRow).getSemnOperatie();
                if (sign > 0) {
                    mcr.setBackground((Color) UIManager.get("Table.evenRowColor"));
                } else if (sign < 0) {
                    mcr.setBackground(Common.pinkBackground);
                }
            }
            return mcr;
        }
    }

    /**
     * Bold label with the same sign-based background as the other renderers.
     */
    public class IPBoldCellLabel extends CellLabel {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
            CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            // Builds a bold font from the current font's name and size rather than changing the
            // shared font object.
            cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl.getFont().getSize()));
            
            int realRow = pagingModel.getRealRow(r);

            if ((!isSelected) && (realRow < ((PagingModelIncasariPlati) pagingModel).getDataLength())) {
                int sign = ((PagingModelIncasariPlati) pagingModel).getRecord(realRow).getSemnOperatie();
                if (sign > 0) {
                    cl.setBackground((Color) UIManager.get("Table.evenRowColor"));
                } else if (sign < 0) {
                    cl.setBackground(Common.pinkBackground);
                }
            }
            return cl;
        }
    }
    

    /**
     * Plain label for ordinary data columns: text colour from the cancelled flag and the paid
     * amount, background from the operation sign.
     */
    public class IPColoredCellLabel extends CellLabel {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // Cancelled rows get red text.
            if ((pagingModel.isAnulat(row))) {
                cl.setForeground(Color.RED);
            }
            // In the column named 'Incasat', a non-zero BigDecimal at position 17 of the record
            // turns the text green, replacing the red set above.
            Object v = pagingModel.records[row].getValueAt(17);
            if ((pagingModel.getColumnName(column).compareTo("Incasat") == 0) && (v instanceof BigDecimal) && (((BigDecimal) v).compareTo(BigDecimal.ZERO) != 0)) {
                cl.setForeground(Common.greenColor);
            }
            
            int realRow = pagingModel.getRealRow(row);

            if ((!isSelected) && (realRow < ((PagingModelIncasariPlati) pagingModel).getDataLength())) {
                int sign = ((PagingModelIncasariPlati) pagingModel).getRecord(realRow).getSemnOperatie();
                if (sign > 0) {
                    cl.setBackground((Color) UIManager.get("Table.evenRowColor"));
                } else if (sign < 0) {
                    cl.setBackground(Common.pinkBackground);
                }
            }
            return cl;
        }
    }

    /**
     * Renderer for the total rows: bold text on a fixed light grey whatever the selection or row
     * sign.
     */
    public class IPTotalColoredCellLabel extends CellLabel {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl.getFont().getSize()));
            cl.setBackground(new Color(231, 229, 234));
            return cl;
        }
    }

    /**
     * Swaps between the results panel and the no-results panel; with results, the note depends on
     * mode and on whether the model reports cancelled rows.
     */
    @Override
    public void showResults(boolean areResults) {
        if (areResults) {
            resultsPanel.setVisible(true);
            noResultsPanel.setVisible(false);
            
            switch (currentMode) {
                case MODE_INCASARI:
                    // Receipts and payments modes show their overdue note only when hasCancelled
                    // is true and hide the label otherwise.
                    if (pagingModel.hasCancelled()) {
                        messageLabel.setText("<html>" + NOTE_NEINCASATE + "</html>");
                        messageLabel.setVisible(true);
                    } else {
                        messageLabel.setVisible(false);
                    }
                    break;
                case MODE_PLATI:
                    if (pagingModel.hasCancelled()) {
                        messageLabel.setText("<html>" + NOTE_NEPLATITE + "</html>");
                        messageLabel.setVisible(true);
                    } else {
                        messageLabel.setVisible(false);
                    }
                    break;
                case MODE_INCASARI_PLATI:
                    // Combined mode always shows the pink-background note and adds the overdue
                    // note when hasCancelled is true.
                    if (pagingModel.hasCancelled()) {
                        messageLabel.setText("<html>" + NOTE_NEINCASATE_NEPLATITE 
                                + NOTE_FURNIZORI + "</html>");
                    } else {
                        messageLabel.setText("<html>" + NOTE_FURNIZORI + "</html>");
                    }
                    messageLabel.setVisible(true);
                    break;
            }
        } else {
            resultsPanel.setVisible(false);
            noResultsPanel.setVisible(true);
        }
    }

    /** Creates the dialog's components and lays them out. */
    private void buildLayout() {
        java.awt.GridBagConstraints gridBagConstraints;

        exportButton = new JButton();
        tabbedPane = new JTabbedPane();
        incasariPlatiTab = new JPanel();
        contentPanel = new JPanel();
        buttonPanel = new JPanel();
        filterButton = new JButton();
        resetFilterButton = new JButton();
        exitButton14 = new JButton();
        filterPanel = new JPanel();
        datePanel = new JPanel();
        fromDatePanel = new JPanel();
        toDatePanel = new JPanel();
        fromDateLabel = new JLabel();
        toDateLabel = new JLabel();
        monedaLabel = new JLabel();
        currencyCombo = new JComboBox<>();
        clientPanel4 = new JPanel();
        denumireLabel = new JLabel();
        cifLabel = new JLabel();
        codClientLabel = new JLabel();
        // The three name suggesters share one grid slot; applyMode shows one of them at a time.
        clientSuggest = new SBACPanel("clienti", "denumire", "client_id", true);
        supplierSuggest = new SBACPanel(new SBAutoSuggesterJTextField(
                "furnizori", "denumire",
                "furnizor_id", true, "", true));
        clientSupplierSuggest = new SBACPanel("clienti+furnizori", 
                "denumire", "id", false);
        cifField7 = new JTextField();
        codField = new JTextField();
        statusPanel = new JPanel();
        statusLabel = new JLabel();
        paymentStatusLabel = new JLabel();
        statusCombo = new JComboBox<>();
        paymentStatusCombo = new JComboBox<>();
        numarLabel = new JLabel();
        serieNumarLabel = new JLabel();
        numarField = new JTextField();
        serieCombo = new JComboBox<>();
        zileLabel = new JLabel();
        daysField = new JTextField();
        serieLabel = new JLabel();
        scadentaLabel = new JLabel();
        incasariTab = new JPanel();
        platiTab = new JPanel();

        // Not added to any panel here; initTable puts it in the paging panel.
        exportButton.setText("ExportExcel");
        exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExport(evt);
            }
        });

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Raport incasari");
        // Makes the dialog modal whatever modal value the constructor received.
        setModal(true);
        setName("JDialogRaportIncasari");
        // The content pane's grid holds only the tabbed pane.
        getContentPane().setLayout(new java.awt.GridBagLayout());

        incasariPlatiTab.setLayout(new BoxLayout(incasariPlatiTab, BoxLayout.LINE_AXIS));

        contentPanel.setLayout(new java.awt.GridBagLayout());

        filterButton.setText("Filtreaza");
        filterButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        filterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onFilter(evt);
            }
        });

        buttonPanel.add(filterButton);

        resetFilterButton.setText("Reseteaza filtru");
        resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onReset(evt);
            }
        });

        buttonPanel.add(resetFilterButton);

        exitButton14.setText("Iesire");
        exitButton14.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton14.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.add(exitButton14);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        // Button bar in row 1 of contentPanel, below the filter panel in row 0.
        contentPanel.add(buttonPanel, gridBagConstraints);

        filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare incasari"));
        filterPanel.setLayout(new java.awt.GridBagLayout());

        datePanel.setLayout(new java.awt.GridBagLayout());

        fromDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        fromDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datePanel.add(fromDatePanel, gridBagConstraints);

        toDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        toDatePanel.setPreferredSize(new java.awt.Dimension(180, 20));
        toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datePanel.add(toDatePanel, gridBagConstraints);

        fromDateLabel.setText("De la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datePanel.add(fromDateLabel, gridBagConstraints);

        toDateLabel.setText("Pana la data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datePanel.add(toDateLabel, gridBagConstraints);

        monedaLabel.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datePanel.add(monedaLabel, gridBagConstraints);

        // initTable replaces this model with 'Toate' plus the configured currencies.
        currencyCombo.setModel(new DefaultComboBoxModel<>(new String[] { "Toate", "RON" }));
        currencyCombo.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datePanel.add(currencyCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0;
        // Dates and currency form the middle column of the filter grid.
        filterPanel.add(datePanel, gridBagConstraints);

        clientPanel4.setLayout(new java.awt.GridBagLayout());

        denumireLabel.setText("Denumire");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(denumireLabel, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(cifLabel, gridBagConstraints);

        codClientLabel.setText("Cod client");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(codClientLabel, gridBagConstraints);

        clientSuggest.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(clientSuggest, gridBagConstraints);

        supplierSuggest.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(supplierSuggest, gridBagConstraints);

        clientSupplierSuggest.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(clientSupplierSuggest, gridBagConstraints);

        cifField7.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        cifField7.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(cifField7, gridBagConstraints);

        codField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        codField.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel4.add(codField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0;
        // Party fields form the left column of the filter grid.
        filterPanel.add(clientPanel4, gridBagConstraints);

        clientPanel4.getAccessibleContext().setAccessibleParent(this);

        statusPanel.setLayout(new java.awt.GridBagLayout());

        statusLabel.setText("Alegeti facturile care sunt");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        statusPanel.add(statusLabel, gridBagConstraints);

        paymentStatusLabel.setText("Alegeti facturile care sunt");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        statusPanel.add(paymentStatusLabel, gridBagConstraints);

        // buildQuery's status switch and onStatusChanged depend on this item order; inserting or
        // reordering items shifts every case.
        statusCombo.setModel(new DefaultComboBoxModel<>(new String[] 
                { "Neincasate", "Incasate", "Neincasate cu termen scadent expirat", 
                    "Neincasate cu termen scadent neexpirat", "Fara termen de scadenta", "Oricare" }));
        statusCombo.setPreferredSize(new java.awt.Dimension(220, 20));
        // ItemListener fires for both the deselected and the selected item, so onStatusChanged can
        // run twice per change; it only reads the selected index, so the result is the same.
        statusCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onStatusChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        statusPanel.add(statusCombo, gridBagConstraints);

        // buildQuery's payment status switch and onPaymentStatusChanged depend on this item order.
        paymentStatusCombo.setModel(new DefaultComboBoxModel<>(new String[] 
                { "Neplatite", "Platite", "Neplatite cu termen scadent expirat", "Oricare" }));
        paymentStatusCombo.setPreferredSize(new java.awt.Dimension(220, 20));
        paymentStatusCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onPaymentStatusChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        statusPanel.add(paymentStatusCombo, gridBagConstraints);

        // numarLabel and serieNumarLabel share this cell beside numarField, and applyMode shows
        // exactly one of them in each mode.
        numarLabel.setText("Numar:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        statusPanel.add(numarLabel, gridBagConstraints);
        numarLabel.getAccessibleContext().setAccessibleName("jlblNumar");

        serieNumarLabel.setText("Serie Numar:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        statusPanel.add(serieNumarLabel, gridBagConstraints);

        numarField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        numarField.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        statusPanel.add(numarField, gridBagConstraints);

        // initTable replaces this model with 'Toate' plus the invoice series.
        serieCombo.setModel(new DefaultComboBoxModel<>(new String[] { "(wew)", "Toate" }));
        serieCombo.setPreferredSize(new java.awt.Dimension(180, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        statusPanel.add(serieCombo, gridBagConstraints);

        zileLabel.setText("zile");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(7, 5, 5, 0);
        statusPanel.add(zileLabel, gridBagConstraints);

        // Read by buildQuery as a whole number of days for the due-date window.
        daysField.setHorizontalAlignment(javax.swing.JTextField.LEFT);
        daysField.setPreferredSize(new java.awt.Dimension(50, 20));
        daysField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDaysAction(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        statusPanel.add(daysField, gridBagConstraints);

        serieLabel.setText("Seria:");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        statusPanel.add(serieLabel, gridBagConstraints);
        serieLabel.getAccessibleContext().setAccessibleName("jlblSeria");

        scadentaLabel.setText("Scadenta in urmatoarele ");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        statusPanel.add(scadentaLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 2.0;
        // Status fields form the right column of the filter grid.
        filterPanel.add(statusPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        contentPanel.add(filterPanel, gridBagConstraints);
        
        // contentPanel starts in the combined tab, which is the first tab added.
        incasariPlatiTab.add(contentPanel);

        // Tab order: combined first, then receipts, then payments; the change listener matches
        // tabs by component, not by index.
        tabbedPane.addTab(" Incasari si Plati ", incasariPlatiTab);

        incasariTab.setLayout(new BoxLayout(incasariTab, BoxLayout.LINE_AXIS));

        tabbedPane.addTab("     Incasari      ", incasariTab);

        platiTab.setLayout(new BoxLayout(platiTab, BoxLayout.LINE_AXIS));
        
        tabbedPane.addTab("      Plati        ", platiTab);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.01;
        getContentPane().add(tabbedPane, gridBagConstraints);

        pack();
    }

    /**
     * Closes the dialog
     */
    private void closeDialog(java.awt.event.ActionEvent evt) {
        // Same effect as the DISPOSE_ON_CLOSE set for the window's close button.
        dispose();
    }

    /**
     * Builds the file name from the mode's title and the picker range formatted as day-month-year.
     */
    private void onExport(java.awt.event.ActionEvent evt) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String perioada = df.format(startDatePicker.getDate()).toString() + " - " + df.format(endDatePicker.getDate()).toString();

        switch (currentMode) {
            case MODE_INCASARI:
                exportToExcel("Raport incasari " + perioada);
                break;
            case MODE_PLATI:
                exportToExcel("Raport plati " + perioada);
                break;
            case MODE_INCASARI_PLATI:
                exportToExcel("Raport incasari-plati " + perioada);
                break;
        }
    }

    private void onFilter(java.awt.event.ActionEvent evt) {
        // Re-queries through the base class using the current filters.
        refresh();
    }

    private void onReset(java.awt.event.ActionEvent evt) {
        // Clearing is delegated to Common.clearPanel; no query runs until Filtreaza is pressed.
        Common.clearPanel(filterPanel);
    }

    private void onDaysAction(java.awt.event.ActionEvent evt) {
    }

    /**
     * For collected, already overdue and no-due-date statuses the days field is cleared and
     * disabled, so buildQuery's parse fails and no due window is added; any other choice
     * re-enables it.
     */
    private void onStatusChanged(ItemEvent evt) {
        switch (statusCombo.getSelectedIndex()) {
            case 1: // incasate
            case 2: // neincasate cu termen scadent expirat
            case 4: // fara termen de scadenta
                daysField.setEnabled(false);
                daysField.setText("");
                break;
            default:
                daysField.setEnabled(true);
                break;
        }
    }

    /**
     * Only the overdue payment status disables the days field; both status combos drive the same
     * field, so whichever changed last decides its state.
     */
    private void onPaymentStatusChanged(ItemEvent evt) {
        switch (paymentStatusCombo.getSelectedIndex()) {
            case 2: // neplatite cu termen scadent expirat
                daysField.setEnabled(false);
                daysField.setText("");
                break;
            default:
                daysField.setEnabled(true);
                break;
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Runs the dialog standalone in combined mode on the event thread, after calling
        // Common.switchFirma with Common.getCurrentFirma().
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                new JDialogRaportIncasariPlati(null, true, 3).setVisible(true);
            }
        });
    }

    // Variables declaration
    private int currentMode = MODE_INCASARI_PLATI;
    private JButton resetFilterButton;
    /**
     * Selection is read by index in buildQuery and onStatusChanged, never by item text.
     */
    private JComboBox statusCombo;
    private JComboBox paymentStatusCombo;
    private JPanel clientPanel4;
    private JPanel datePanel;
    private JLabel numarLabel;
    private JLabel serieLabel;
    private JLabel serieNumarLabel;
    private JPanel fromDatePanel;
    private JPanel toDatePanel;
    private JPanel buttonPanel;
    private JPanel filterPanel;
    private JPanel statusPanel;
    private JPanel incasariPlatiTab;
    private JPanel contentPanel;
    private JPanel incasariTab;
    private JPanel platiTab;
    private JTextField daysField;
    private JTabbedPane tabbedPane;
    private JButton filterButton;
    private JButton exportButton;
    private JButton exitButton14;
    /**
     * Holds 'Toate' or Moneda objects; buildQuery and performRowAction test the selection with
     * instanceof Moneda.
     */
    private JComboBox currencyCombo;
    /**
     * Holds 'Toate' or Serie objects; only a Serie selection adds the series clause.
     */
    private JComboBox serieCombo;
    private JLabel cifLabel;
    private JLabel codClientLabel;
    private JLabel zileLabel;
    private JLabel scadentaLabel;
    private JLabel fromDateLabel;
    private JLabel toDateLabel;
    private JLabel denumireLabel;
    private JLabel monedaLabel;
    private JLabel statusLabel;
    private JLabel paymentStatusLabel;
    /**
     * Its text filters CIF as a substring on both the invoice and the purchase side.
     */
    private JTextField cifField7;
    /**
     * Its text filters the party code as a substring on both sides and is passed to the entry
     * dialogs opened from a row.
     */
    private JTextField codField;
    private JTextField numarField;
    /**
     * Name source for receipts mode.
     */
    private SBACPanel clientSuggest;
    /**
     * Name source for combined mode, bound to both the client and the supplier name clauses.
     */
    private SBACPanel clientSupplierSuggest;
    /**
     * Name source for payments mode.
     */
    private SBACPanel supplierSuggest;
}
