/*
 * Swing dialog that lists a client's avize that still have value left to invoice (facturat), lets
 * the user tick them, and turns the ticked ones into one merged list of Articol lines.
 * BazaAvizeTableModel runs a three-branch SQL query that subtracts storno positions and already
 * invoiced amounts from each aviz. It builds rows whose trailing entries hold the aviz id, a
 * partial flag and the client precision. The checkbox editor in BazaAvizeTable records choices in
 * selectedAvize, allowing either one partially used aviz or any number of untouched ones.
 * generate, or addAviz for a single Aviz object, then reloads each aviz's articles, reduces
 * quantities by their storno, recomputes values at the client precision and folds equal articles
 * together through addArticolMerged. Callers read the result through getArticole, the
 * series/number and date lists, getMinDataAviz and the confirmed flag.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dimension;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.swing.ComboBoxModel;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.AvizFacturat;
import norsatro.db.beans.Client;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.CheckBoxCellEditor;
import norsatro.swingutils.CheckBoxCellRenderer;
import norsatro.swingutils.MultiLineCellEditor;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.SortButtonRenderer;
import norsatro.swingutils.groupableheaderx.ColumnGroup;
import norsatro.swingutils.groupableheaderx.GroupableTableColumnModel;
import norsatro.swingutils.groupableheaderx.GroupableTableHeader;

public class JDialogCreareBazaAvize extends JDialogCreareBaza {

    /**
     * Client whose CIF drives both aviz queries; the second constructor replaces it with the
     * caller's client, while the first constructor keeps this fixed one.
     */
    Client defaultClient = new Client("Firma Demo", "", "", "", "RO12344121", 2, "123");
    ArrayList<Articol> articole = new ArrayList<>();
    /**
     * Read once when the dialog is built and fixes the row layout: with VAT the checkbox sits at
     * index 9 and id, partial flag and precision at 10, 11 and 12; without VAT they sit at 6, 7, 8
     * and 9.
     */
    boolean cuTva = Common.getPlatitorTva() == 'y';
    boolean codProdus = (new Config()).getValue("cod_produs").equals("true");
    boolean codBare = (new Config()).getValue("cod_bare").equals("true");
    /**
     * generate builds it as one 'SERIE+NUMAR, ' per ticked aviz and cuts the final separator;
     * addAviz overwrites it with a single value.
     */
    String listaSerieNumarAvize = "";
    boolean depozitMode = false;
    boolean magazinMode = false;
    /**
     * Maps aviz_id to whether that aviz was partially stornoed or invoiced. The checkbox editor
     * adds a partial aviz only to an empty map and a non-partial one only when no partial entry
     * exists, so the map holds either exactly one partial aviz or only non-partial ones.
     */
    HashMap<Integer, Boolean> selectedAvize = new HashMap<Integer, Boolean>();
    /**
     * Decimal scale used for every computed value; generate sets it from each ticked row before
     * that aviz's articles are processed, and addAviz sets it from the client.
     */
    int precizie;
    /**
     * Becomes false once more than one aviz is ticked; nothing in this class sets it back to true.
     * Exposed through initComponents.
     */
    private boolean singleAviz = true;
    /**
     * When false, loadFilteredAvize leaves out the BETWEEN date clauses and their six parameters;
     * that method sets it back to true at its end, so the second constructor's false only affects
     * the first load after construction.
     */
    private boolean filterByDate = true;
    String listaDataAvize = "";
    /**
     * Starts at the current time, so a selected aviz date can only pull it earlier; an aviz date
     * later than now leaves it unchanged.
     */
    Date minDataAviz = new Date();

    /**
     * Standalone variant with no preset currency or language models; it keeps defaultClient and
     * filters by date on every load.
     */
    public JDialogCreareBazaAvize(java.awt.Frame parent, boolean modal) {
        // The parent frame is not passed to the superclass; it is only used to position the
        // dialog.
        super(null, modal);
        this.setLocationRelativeTo(parent);
        tblResults = new BazaAvizeTable(pnlTable);
        btnSearch.setText("Filtreaza");
        pnlFilters.setBorder(javax.swing.BorderFactory.createTitledBorder("Avize"));
        setTitle("Creeaza pe baza de avize");
        pnlCreate.setBorder(javax.swing.BorderFactory.createTitledBorder("Selectati avizele pe baza carora doriti sa emiteti factura."));
        pnlNoResults.setLabel("Nu exista nici un aviz care sa corespunda criteriilor de cautare!");
        initFilters(null, null, new BazaAvizeTableModel(), 'a');
    }

    /**
     * Variant opened from another dialog with the caller's currency and language models and
     * client; the first load skips the date range, and the dialog is shown only when initFilters
     * reports success, otherwise it is disposed at once.
     */
    public JDialogCreareBazaAvize(
            java.awt.Dialog parent,
            boolean modal,
            ComboBoxModel moneda,
            ComboBoxModel limba,
            Client client,
            boolean showWindow) {
        super(parent, modal);
        this.setLocationRelativeTo(parent);
        this.defaultClient = client;
        tblResults = new BazaAvizeTable(pnlTable);
        btnSearch.setText("Cauta avize");
        pnlFilters.setBorder(javax.swing.BorderFactory.createTitledBorder("Cautare avize"));
        setTitle("Creeaza pe baza de avize");
        pnlCreate.setBorder(javax.swing.BorderFactory.createTitledBorder("Selectati avizele pe baza carora doriti sa emiteti factura."));
        pnlNoResults.setLabel("Nu exista nici un aviz care sa corespunda criteriilor de cautare!");
        filterByDate = false;
        if (initFilters(moneda, limba, new BazaAvizeTableModel(), 'a')) {
            setVisible(showWindow);
        } else {
            dispose();
        }
    }

    /**
     * Switches the content pane to absolute positioning and sizes the window to its components.
     */
    private void initLayout() {
        getContentPane().setLayout(null);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Results table with a GroupableTableHeader, so the VAT layout can show group captions above
     * the value columns; the 60-pixel height leaves room for a caption row above the column
     * titles.
     */
    private class BazaAvizeTable extends SBJTable {

        public BazaAvizeTable(javax.swing.JPanel panel) {
            this.setRowSelectionAllowed(true);
            this.setColumnSelectionAllowed(false);

            GroupableTableColumnModel columnModel = new GroupableTableColumnModel();
            this.setColumnModel(columnModel);
            GroupableTableHeader tableHeader = new GroupableTableHeader(columnModel, Color.LIGHT_GRAY);
            SortButtonRenderer renderer = new SortButtonRenderer();
            renderer.setBorder(new LineBorder(Color.BLACK));
            tableHeader.setDefaultRenderer(renderer);
            tableHeader.setPreferredSize(new Dimension(10, 60));
            tableHeader.setMinimumSize(new Dimension(10, 60));
            tableHeader.setReorderingAllowed(false);
            panel.add(tableHeader);
            this.setTableHeader(tableHeader);
        }

        /**
         * Columns 0 (client) and 3 (gestiune list, which formatGestiune splits into lines) wrap
         * across lines, and the checkbox column index follows cuTva. Every call builds a new
         * renderer instance.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0 || column == 3) {
                return new MultiLineCellRenderer(this);
            } else if (column == (cuTva ? 9 : 6)) {
                return new CheckBoxCellRenderer();
            }
            return new CellLabel();
        }

        /**
         * The checkbox editor applies the selection rule before the value is committed: a partial
         * aviz may only be chosen alone, and a non-partial aviz cannot join a partial one.
         */
        @Override
        public TableCellEditor getCellEditor(final int row, final int column) {
            if (column == (cuTva ? 9 : 6)) {
                // The row index is captured when the editor is created, so the handler acts on the
                // row that was clicked.
                final int selectedRow = row;
                CheckBoxCellEditor editor = new CheckBoxCellEditor() {
                    @Override
                    public void actionPerformed(java.awt.event.ActionEvent e) {
                        BazaAvizeTableModel tm = (BazaAvizeTableModel) tblResults.getModel();

                        // When checked is false the aviz is recorded in selectedAvize, subject to
                        // the rules below; when true it is removed from the map.
                        if (!checked) {
                            if (tm.isPartial(selectedRow) && selectedAvize.isEmpty()) {
                                // aviz partial si fara avize adaugate
                                selectedAvize.put(tm.getId(selectedRow), tm.isPartial(selectedRow));
                            } else if (tm.isPartial(selectedRow) && !selectedAvize.isEmpty()) {
                                // aviz partial cu avize adaugate
                                Messages.showError(JDialogCreareBazaAvize.this, "Puteti emite o factura pe baza mai multor avize doar daca facturati toate avizele integral.\nNu puteti adauga si avize care au fost partial stornate/ facturate. ", "Atentie");
                                // checked is set to true here instead of recording the aviz, so
                                // selectedAvize stays unchanged after the error.
                                checked = true;
                            } else if (!tm.isPartial(selectedRow)) {
                                // aviz nepartial
                                boolean allFull = true;
                                // The loop does not stop at the first partial entry, but by the
                                // map's rule there is at most one, so the message appears once.
                                for (int avizKey : selectedAvize.keySet()) {
                                    if (selectedAvize.get(avizKey)) {
                                        Messages.showError(JDialogCreareBazaAvize.this, "Ati selectat deja un aviz care a fost partial stornat/ facturat.", "Atentie");
                                        checked = true;
                                        allFull = false;
                                    }
                                }
                                if (allFull) {
                                    selectedAvize.put(tm.getId(selectedRow), tm.isPartial(selectedRow));
                                }
                            }
                        } else {
                            selectedAvize.remove(tm.getId(selectedRow));
                        }
                        // Ends editing so the table reads the editor's value and stores it through
                        // the model's setValueAt.
                        fireEditingStopped();
                    }
                };
                return editor;
            } else if (column == 3) {
                return new MultiLineCellEditor(this);
            } else {

                return super.getCellEditor(row, column);
            }
        }
    }

    /**
     * Row source for the results table: getData loads rows through loadFilteredAvize, and
     * refreshData sets the column names for the current VAT mode. Each row is an Object array
     * whose entries after the named columns hold the aviz id, the partial flag and the client
     * precision.
     */
    public class BazaAvizeTableModel extends SBAbstractTableModel {

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the checkbox column can be edited; its index is 9 with VAT and 6 without.
            if (col == (cuTva ? 9 : 6)) {
                return true;
            }
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Only the checkbox column is written; for any other column the array stays unchanged,
            // but an update event is still fired.
            if (col == (cuTva ? 9 : 6)) {
                data.get(row)[col] = value;
            }
            fireTableCellUpdated(row, col);
        }

        /**
         * Builds one SQL string by concatenation and returns rows with series and number as
         * separate entries, followed by the values, the checkbox flag and aviz_id: eight entries
         * with VAT, seven without.
         */
        public ArrayList<Object[]> loadAvize() {
            // Falls back to RON when no currency is selected.
            String simbolMoneda = (cmbCurrency.getSelectedItem() != null)
                    ? ((Moneda) cmbCurrency.getSelectedItem()).getSimbol()
                    : "RON";

            ArrayList<Object[]> results = new ArrayList<>();

            String dataInceput = null;
            String dataSfarsit = null;

            // If formatting either date fails, both bounds are dropped, and the query then has no
            // date limits at all.
            try {
                dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
                dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
            } catch (Exception e) {
                dataInceput = null;
                dataSfarsit = null;
            }

            // Excludes avize linked in avize_nir, avize of type 'y' and annulled ones. The client
            // match compares CIFs upper-cased with 'RO' removed on both sides, so 'RO123' and
            // '123' match.
            String query = "SELECT "
                    + "client_denumire,serie,numar,strftime('%d/%m/%Y',data_emiterii) as data,moneda,valoare,valoare_tva,aviz_id "
                    + "FROM avize WHERE aviz_id NOT IN (SELECT aviz_id FROM avize_nir) "
                    + "AND tip_factura!='y' "
                    + "AND trim(replace(upper(client_cif),'RO','')) like "
                    + Common.quoteSql(defaultClient.getCif().toUpperCase().replace("RO", "").trim())
                    + " AND anulata != 'y' "
                    + "AND avize.moneda = " + "'" + simbolMoneda + "'"
                    + " AND cod_limba = " + "'" + codLimba + "'"
                    + (dataInceput != null ? " AND date(data_emiterii) >= date(" + Common.quoteSql(dataInceput) + ")" : " ")
                    + (dataSfarsit != null ? " AND date(data_emiterii) <=date(" + Common.quoteSql(dataSfarsit) + ")" : " ");

            // Indexes 0 and -1 add no series filter; only another selected Serie narrows the
            // query.
            if (cmbSeries.getSelectedIndex() != 0 && cmbSeries.getSelectedIndex() != -1) {
                int serieId = ((Serie) cmbSeries.getItemAt(cmbSeries.getSelectedIndex())).getSerieId();
                query += " AND serie_id = " + serieId;
            }

            if (!txtNumber.getText().equals("")) {
                // Common.likePattern builds the LIKE operand from the typed number.
                query += " AND numar LIKE " + Common.likePattern(txtNumber.getText());
            }

            try {
                ResultSet rs = DBAccess.queryRows(query);
                while (rs.next()) {
                    Object[] row;
                    // In stock mode an aviz that already has an AvizFacturat record is left out.
                    if (Common.isStocMode()) {
                        AvizFacturat avf = AvizFacturat.getByAviz(rs.getInt("aviz_id"));
                        if (avf != null) {
                            continue;
                        }
                    }
                    if (cuTva) {
                        row = new Object[]{
                            rs.getString("client_denumire"),
                            rs.getString("serie"),
                            rs.getString("numar"),
                            rs.getString("data"),
                            BigDecimal.valueOf(rs.getDouble("valoare")),
                            BigDecimal.valueOf(rs.getDouble("valoare_tva")),
                            false,
                            rs.getInt("aviz_id")
                        };
                    } else {
                        row = new Object[]{
                            rs.getString("client_denumire"),
                            rs.getString("serie"),
                            rs.getString("numar"),
                            rs.getString("data"),
                            BigDecimal.valueOf(rs.getDouble("valoare")),
                            false,
                            rs.getInt("aviz_id")
                        };
                    }
                    results.add(row);
                }
                rs.close();

            } catch (SQLException sqlexc) {
                // A database error is only printed; any rows read before it are still returned.
                sqlexc.printStackTrace();
            }
            return results;
        }

        /**
         * Builds the table rows. For each matching aviz it sums storno positions and invoiced
         * amounts, drops avize with nothing left, and computes the remaining value, VAT and total
         * together with a partial flag.
         */
        public ArrayList<Object[]> loadFilteredAvize() {

            ArrayList<Object[]> results = new ArrayList<>();

            String dataInceput;
            String dataSfarsit;
            // On a formatting failure the bounds become empty strings, and they are still bound as
            // parameters when filterByDate is true.
            try {
                dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
                dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
            } catch (Exception e) {
                dataInceput = "";
                dataSfarsit = "";
            }
            String moneda = (cmbCurrency.getSelectedItem() != null)
                    ? ((Moneda) cmbCurrency.getSelectedItem()).getSimbol()
                    : "RON";

            // Wrapped in % so the typed text matches anywhere in the number; an empty box gives
            // '%%', which matches every number.
            String numarFact = "%" + txtNumber.getText() + "%";
            // Lower-cased with 'ro' removed and wrapped in %, so a stored CIF matches whether or
            // not it carries the prefix; SQLite LIKE ignores ASCII case.
            String cifClient = "%" + defaultClient.getCif().toLowerCase().replace("ro", "").trim() + "%";
            String wSerie = "";

            // The series id is an int from the combo item, so it is appended to the SQL text and
            // repeated in all three branches.
            if (cmbSeries.getSelectedIndex() > 0) {
                int serieId = ((Serie) cmbSeries.getItemAt(cmbSeries.getSelectedIndex())).getSerieId();
                wSerie += " AND a.serie_id = " + serieId + " ";
            }

            // When a number is typed, the lower date bound is replaced by a fixed timestamp
            // constant, so the From picker no longer limits a number search; the upper bound is
            // kept.
            if (!txtNumber.getText().equals("")) {
                dataInceput = Common.isoDateFormat.format(new Date(Long.parseLong("1199180300390")));
            }

            // autoRefresh is one-shot: the first load that sees it adds LIMIT rowLimit and clears
            // the flag, and later loads are unlimited until it is set again.
            String wLimit = "";
            if (autoRefresh) {
                autoRefresh = false;
                wLimit = "LIMIT " + rowLimit;
            }

            // Three UNION ALL branches give one row per aviz. The first carries the aviz itself
            // with zero amounts. The second sums storno lines from other non-annulled avize
            // pointing to it through storno_pt_aviz_id. The third sums, negated, the matching
            // lines on non-annulled invoices linked through avize_facturate. Branches one and
            // three drop an aviz whose AV transaction exists with a status other than 'v'; branch
            // two applies that check to the storno aviz. The outer query sums the branches per
            // aviz, and HAVING drops avize whose value equals the negated sum of reductions.
            String query = "SELECT "
                    + "vt.aviz_id, "
                    + "a.client_denumire AS client_denumire, "
                    + "a.serie AS serie, "
                    + "a.numar AS numar, "
                    + "ifnull(vt.gestiune, '') AS gestiune, "
                    + "strftime('%d/%m/%Y', a.data_emiterii) as data, "
                    + "a.moneda AS moneda, "
                    + "a.valoare_TVA AS valoare_TVA, "
                    + "a.valoare AS valoare, "
                    + "a.valoare_totala AS valoare_totala, "
                    + "a.cota_TVA AS cota_TVA, "
                    + "a.aviz_id AS aviz_id, "
                    + "a.tip_factura AS tip_factura, "
                    + "a.client_precizie AS client_precizie, "
                    + "a.client_cif AS client_cif, "
                    + "a.client_adresa AS client_adresa, "
                    + "TOTAL(vt.valoare_facturata) AS valoare_facturata_h, "
                    + "TOTAL(vt.tva_facturat_valoric) AS tva_facturat_valoric_h, "
                    + "TOTAL(vt.valoare_stornata_pozitii) AS valoare_stornata_pozitii_h, "
                    + "TOTAL(vt.tva_stornat_pozitii) AS tva_stornat_pozitii_h "
                    + "FROM "
                    + "( "
                    + "SELECT "
                    + "a.aviz_id AS aviz_id, "
                    + "0 AS valoare_facturata, "
                    + "0 AS tva_facturat_valoric, "
                    + "0 AS valoare_stornata_pozitii, "
                    + "0 AS tva_stornat_pozitii, "
                    + "group_concat(distinct '#' || ifnull(aa.gestiune_predatoare, '') || '#') AS gestiune "
                    + "FROM avize AS a "
                    + "LEFT JOIN avize_nir AS an ON(an.aviz_id = a.aviz_id) "
                    + "LEFT JOIN avize_articole aa ON (aa.aviz_id = a.aviz_id)"
                    + "LEFT JOIN ("
                    + "SELECT status, serie_id, nr_doc FROM tranzactii WHERE tip_doc='AV' "
                    + "GROUP BY serie_id, nr_doc, tip_doc"
                    + ") AS t ON(t.serie_id = a.serie_id AND t.nr_doc = a.numar) "
                    + "WHERE a.anulata = 'n' "
                    + "AND CASE WHEN t.status IS NOT NULL THEN (t.status = 'v') ELSE 1=1 END "
                    + "AND a.tip_factura = 'n' "
                    + "AND an.id IS NULL "
                    + "AND a.client_cif LIKE ? "
                    + "AND a.moneda LIKE ? "
                    + "AND a.cod_limba LIKE ? "
                    + "AND a.numar LIKE ? "
                    + wSerie
                    + (filterByDate ? "AND a.data_emiterii BETWEEN date(?) AND date(?) " : "")
                    + "GROUP BY a.aviz_id "
                    + "UNION ALL "
                    + "SELECT "
                    + "a.aviz_id, "
                    + "0 AS valoare_facturata, "
                    + "0 AS tva_facturat_valoric, "
                    + "TOTAL(aa.valoare) AS valoare_stornata_pozitii, "
                    + "TOTAL(aa.tva) AS tva_stornat_pozitii, "
                    + "group_concat(distinct '#' || ifnull(aa.gestiune_predatoare, '') || '#') AS gestiune "
                    + "FROM avize AS a "
                    // daca sunt pozitii stornate/ produse stornate
                    + "INNER JOIN avize_articole AS aa ON(aa.storno_pt_aviz_id = a.aviz_id) "
                    + "INNER JOIN avize AS a_storno ON(aa.aviz_id = a_storno.aviz_id) "
                    + "LEFT JOIN avize_nir AS an ON(an.aviz_id = a.aviz_id) "
                    // daca avizele de storno sunt anulate
                    + "LEFT JOIN ("
                    + "SELECT status, serie_id, nr_doc FROM tranzactii WHERE tip_doc='AV' "
                    + "GROUP BY serie_id, nr_doc, tip_doc"
                    + ") AS t ON(t.serie_id = a_storno.serie_id AND t.nr_doc = a_storno.numar) "
                    + "WHERE a_storno.anulata = 'n' "
                    + "AND CASE WHEN t.status IS NOT NULL THEN (t.status = 'v') ELSE 1=1 END "
                    + "AND a.anulata = 'n' "
                    + "AND a.tip_factura = 'n' "
                    + "AND an.id IS NULL "
                    + "AND a.client_cif LIKE ? "
                    + "AND a.moneda LIKE ? "
                    + "AND a.cod_limba LIKE ? "
                    + "AND a.numar LIKE ? "
                    + wSerie
                    + (filterByDate ? "AND a.data_emiterii BETWEEN date(?) AND date(?) " : "")
                    + "GROUP BY a.aviz_id "
                    + "UNION ALL "
                    + "SELECT "
                    + "a.aviz_id, "
                    + "TOTAL(fa.valoare * -1) AS valoare_facturata, "
                    + "TOTAL(fa.tva * -1) AS tva_facturat_valoric, "
                    + "0 AS valoare_stornata_pozitii, "
                    + "0 AS tva_stornat_pozitii, "
                    + "group_concat(distinct '#' || ifnull(aa.gestiune_predatoare, '') || '#') AS gestiune "
                    + "FROM avize AS a "
                    + "INNER JOIN avize_articole AS aa ON(aa.aviz_id = a.aviz_id) "
                    + "INNER JOIN avize_facturate AS af ON(af.aviz_id=a.aviz_id) "
                    // sume facturate valoric din facturile corespunzatoare avizelor
                    + "INNER JOIN facturi_articole AS fa ON(fa.factura_id=af.factura_id AND fa.articol_id = aa.articol_id) "
                    + "INNER JOIN facturi AS f ON(f.factura_id=fa.factura_id) "
                    + "LEFT JOIN avize_nir AS an ON(an.aviz_id = a.aviz_id) "
                    + "LEFT JOIN ("
                    + "SELECT status, serie_id, nr_doc FROM tranzactii WHERE tip_doc='AV' "
                    + "GROUP BY serie_id, nr_doc, tip_doc"
                    + ") AS t ON(t.serie_id = a.serie_id AND t.nr_doc = a.numar) "
                    + "WHERE a.anulata = 'n' "
                    + "AND CASE WHEN t.status IS NOT NULL THEN (t.status = 'v') ELSE 1=1 END "
                    + "AND a.tip_factura = 'n' "
                    + "AND f.anulata = 'n' "
                    + "AND an.id IS NULL "
                    + "AND a.client_cif LIKE ? "
                    + "AND a.moneda LIKE ? "
                    + "AND a.cod_limba LIKE ? "
                    + "AND a.numar LIKE ? "
                    + wSerie
                    + (filterByDate ? "AND a.data_emiterii BETWEEN date(?) AND date(?) " : "")
                    + "GROUP BY a.aviz_id "
                    + ") AS vt "
                    + "INNER JOIN avize AS a ON(a.aviz_id = vt.aviz_id) "
                    + "WHERE vt.aviz_id IS NOT NULL "
                    + "group by vt.aviz_id "
                    + "HAVING valoare <> (valoare_stornata_pozitii_h+valoare_facturata_h)*-1 "
                    + "ORDER BY vt.aviz_id DESC "
                    + wLimit;

            int count = 0;
            try {
                // Parameters must follow the placeholder order of each branch: CIF, currency,
                // language and number, then From and To only when filterByDate added the BETWEEN
                // clause, giving 18 or 12 values in all.
                ResultSet rs = DBAccess.queryRowsWithParams(query,
                        filterByDate ? new Object[]{
                            cifClient, moneda, codLimba, numarFact, dataInceput, dataSfarsit,
                            cifClient, moneda, codLimba, numarFact, dataInceput, dataSfarsit,
                            cifClient, moneda, codLimba, numarFact, dataInceput, dataSfarsit
                        }
                                : new Object[]{
                                    cifClient, moneda, codLimba, numarFact,
                                    cifClient, moneda, codLimba, numarFact,
                                    cifClient, moneda, codLimba, numarFact
                                }
                );
                while (rs.next()) {
                    Object[] row;

                    boolean isPartial = false;
                    BigDecimal valoare;
                    BigDecimal valoare_tva;

                    // TOTAL yields 0.0 rather than NULL when a branch adds nothing, so the sums
                    // are added without null checks. Example: valoare 100 with invoiced -70 and
                    // storno -30 gives -(-100) = 100, and 100 <= 100 skips the aviz as fully used.
                    valoare = rs.getBigDecimal("valoare");
                    BigDecimal valFacturata = rs.getBigDecimal("valoare_facturata_h");
                    BigDecimal valStornataPozitii = rs.getBigDecimal("valoare_stornata_pozitii_h");
                    if (valoare.compareTo(valFacturata.add(valStornataPozitii).negate()) <= 0) {
                        // sare peste avizele facturate sau stornate integral
                        continue;
                    }
                    // valStornata is the combined reduction; the remaining-value column is valoare
                    // plus it, e.g. 100 + (-30) = 70.
                    BigDecimal valStornata = valFacturata.add(valStornataPozitii);

                    valoare_tva = BigDecimal.valueOf(rs.getDouble("valoare_TVA"));
                    BigDecimal tvaFacturatValoric = rs.getBigDecimal("tva_facturat_valoric_h");
                    BigDecimal tvaStornatPozitii = rs.getBigDecimal("tva_stornat_pozitii_h");
                    BigDecimal tvaStornat = tvaFacturatValoric.add(tvaStornatPozitii);
                    // Repeats the check on value plus VAT, so an aviz is also skipped when its
                    // gross amount is used up, even if the net check above let it through.
                    if (valoare.add(valoare_tva).compareTo(valStornata.add(tvaStornat).negate()) <= 0) {
                        continue;
                    }
                    // Any reduction marks the aviz partial: with reductions of -30 net and -5.70
                    // VAT, -(-35.70) > 0 sets the flag.
                    if (valStornata.add(tvaStornat).negate().compareTo(BigDecimal.ZERO) > 0) {
                        isPartial = true;
                    }
                    // VAT layout: client, series+number, date, gestiune list, original net and
                    // VAT, remaining net, VAT and total, checkbox, id, partial flag, precision.
                    // getId, isPartial and generate read the last entries by index, so these
                    // positions must stay in step with them.
                    if (Common.getPlatitorTva() == 'y') {
                        row = new Object[]{
                            rs.getString("client_denumire"),
                            rs.getString("serie") + rs.getString("numar"),
                            rs.getString("data"),
                            formatGestiune(rs.getString("gestiune")),
                            BigDecimal.valueOf(rs.getDouble("valoare")),
                            BigDecimal.valueOf(rs.getDouble("valoare_TVA")),
                            BigDecimal.valueOf(rs.getDouble("valoare")).add(valStornata),
                            BigDecimal.valueOf(rs.getDouble("valoare_TVA")).add(tvaStornat),
                            BigDecimal.valueOf(rs.getDouble("valoare_totala")).add(valStornata.add(tvaStornat)),
                            false, // selectie (checkbox)
                            rs.getInt("aviz_id"),
                            isPartial,
                            rs.getInt("client_precizie")
                        };
                    } else {
                        // Without VAT the original VAT and the remaining VAT and total are left
                        // out, which moves the checkbox to 6 and the trailing entries to 7, 8 and
                        // 9.
                        row = new Object[]{
                            rs.getString("client_denumire"),
                            rs.getString("serie") + rs.getString("numar"),
                            rs.getString("data"),
                            formatGestiune(rs.getString("gestiune")),
                            BigDecimal.valueOf(rs.getDouble("valoare")),
                            BigDecimal.valueOf(rs.getDouble("valoare")).add(valStornata),
                            false,
                            rs.getInt("aviz_id"),
                            isPartial,
                            rs.getInt("client_precizie")
                        };
                    }
                    results.add(row);
                    count++;
                }
                rs.close();
            } catch (SQLException sqlexc) {
                sqlexc.printStackTrace();
            }

            lblError.setText("");
            // The LIMIT applies in SQL and rows can still be dropped in Java, so count reaches
            // rowLimit only when none of the limited rows was dropped.
            if (!wLimit.isEmpty() && count >= rowLimit) {
                lblError.setText("* Sunt afisate primele " + rowLimit + " rezultate");
            }
            filterByDate = true;
            return results;
        }

        /**
         * Every reload of the table takes its rows from loadFilteredAvize.
         */
        @Override
        public ArrayList<Object[]> getData() {
            return loadFilteredAvize();
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data.get(row)[col];
        }

        /**
         * Reads the current language and currency first, because the queries use codLimba and
         * generate stamps codMoneda on each article. It then swaps the column set for the VAT
         * mode, fires a structure change and resizes columns before delegating to the base
         * refresh. With VAT the net and VAT captions appear twice because loadData groups them
         * under 'Valori Aviz' and 'Valori de facturat'.
         */
        @Override
        public void refreshData() {
            codLimba = (cmbLanguage.getSelectedItem() != null)
                    ? ((Limba) cmbLanguage.getSelectedItem()).getCodLimba()
                    : "RO";

            codMoneda = (cmbCurrency.getSelectedItem() != null)
                    ? ((Moneda) cmbCurrency.getSelectedItem()).getSimbol()
                    : "RON";
            if (Common.getPlatitorTva() == 'y') {
                columnNames
                        = new String[]{"Client", "Document", "Data", "Gestiune", "Valoare fara TVA", "TVA", "Valoare fara TVA", "TVA", "Total", ""};
                preferredColumnWidths
                        = new int[]{140, 60, 70, 60, 70, 80, 100, 70, 80, 10};
            } else {
                columnNames
                        = new String[]{"Client", "Document", "Data", "Gestiune", "Valoare aviz", "Valoare de facturat", ""};
                preferredColumnWidths
                        = new int[]{150, 70, 70, 80, 75, 100, 10};
            }
            fireTableStructureChanged();
            tblResults.updateColumnWidths();
            super.refreshData();
        }

        /**
         * Without VAT the header shrinks to 30 pixels and no groups are set. With VAT the existing
         * groups are cleared first so they are not added twice, and then columns 4-5 and 6-8 get
         * their captions. This needs the ten-column VAT layout in the column model, since
         * getColumn(8) is called.
         */
        @Override
        public void loadData() {
            if (Common.getPlatitorTva() == 'n') {
                SortButtonRenderer renderer = (SortButtonRenderer) tblResults.getTableHeader().getDefaultRenderer();
                renderer.setPreferredSize(new Dimension(10, 30));
                renderer.setMinimumSize(new Dimension(10, 30));
                return;
            }

            GroupableTableColumnModel gh = (GroupableTableColumnModel) tblResults.getColumnModel();
            gh.clearColumnGroups();

            SortButtonRenderer renderer = (SortButtonRenderer) tblResults.getTableHeader().getDefaultRenderer();
            renderer.setPreferredSize(new Dimension(10, 60));
            renderer.setMinimumSize(new Dimension(10, 60));

            ColumnGroup g_doc = new ColumnGroup("Valori Aviz");
            g_doc.add(gh.getColumn(4));
            g_doc.add(gh.getColumn(5));

            ColumnGroup g_inc = new ColumnGroup("Valori de facturat");
            g_inc.add(gh.getColumn(6));
            g_inc.add(gh.getColumn(7));
            g_inc.add(gh.getColumn(8));

            gh.addColumnGroup(g_doc);
            gh.addColumnGroup(g_inc);
        }

        /**
         * Reads aviz_id from index 10 with VAT or 7 without, matching the rows built by
         * loadFilteredAvize.
         */
        @Override
        public int getId(int row) {
            return (int) data.get(row)[(cuTva ? 10 : 7)];
        }

        /**
         * Reads the partial flag from index 11 with VAT or 8 without, as filled by
         * loadFilteredAvize.
         */
        public boolean isPartial(int row) {
            return (boolean) data.get(row)[(cuTva ? 11 : 8)];
        }
    }

    /**
     * Clears the accumulators that generate fills, so a second run does not append to the previous
     * result; valoareTotala restarts at 0.00 with scale 2. selectedAvize and singleAviz are left
     * as they are.
     */
    private void resetState() {
        listaSerieNumarAvize = "";
        listaDataAvize = "";
        minDataAviz = new Date();
        valoareTotala = BigDecimal.valueOf(0, 2);
        articole.clear();
    }

    /**
     * Walks every ticked row in table order. For each aviz it checks VAT status, records its
     * number and date, and loads its articles. It rejects a mix of gestiune types 1 and 2 across
     * all ticked avize, reduces each quantity by its storno, recomputes net and VAT at the row's
     * precision and merges the article into articole. An error returns early, leaves confirmed as
     * it was and keeps the partly filled lists.
     */
    @Override
    void generate() {
        resetState();
        boolean fromDepozit = false;
        boolean fromMagazin = false;
        BazaAvizeTableModel tm = (BazaAvizeTableModel) tblResults.getModel();
        ArrayList<Articol> listaIdArtStornate = new ArrayList<>();
        for (int i = 0; i < tm.getRowCount(); i++) {
            boolean selectat = (boolean) tm.getValueAt(i, cuTva ? 9 : 6);
            if (selectat) {
                int avizId = tm.getId(i);

                // An aviz whose document configuration was not a VAT payer is refused once the
                // company is a VAT payer; if its series and number cannot be read, the message
                // uses 'selectat' in their place.
                if (Common.isPlatitorTva() && !Common.getEraPlatitor(Common.getConfiguratieIdForDocument(avizId, 'z'))) {
                    String serieNumar = "";
                    try {
                        serieNumar = Aviz.getSerieNrAviz(avizId);
                    } catch (SQLException ex) {
                        serieNumar = "selectat";
                    }
                    Messages.showError(this, "Avizul " + serieNumar + " a fost creat ca neplatitor de TVA. \nNu puteti emite o factura pe baza acestuia.", "Eroare");
                    return;
                }
                // Precision comes from index 12 or 9 of the row and applies to this aviz's
                // articles.
                precizie = (int) tm.getValueAt(i, cuTva ? 12 : 9);

                listaSerieNumarAvize += tm.getValueAt(i, 1) + ", ";

                // The date column holds the strftime '%d/%m/%Y' text and is parsed with
                // Common.dateFormat; if parsing fails, newD stays at the current time, which is
                // never earlier than minDataAviz, so the minimum is unchanged.
                String dataAviz = tm.getValueAt(i, 2).toString();
                Date newD = new Date();
                try {
                    newD = Common.dateFormat.parse(dataAviz);
                } catch (ParseException pe) {
                }
                listaDataAvize += dataAviz + ", ";
                if (minDataAviz.compareTo(newD) > 0) {
                    minDataAviz = newD;
                }

                String query = "select * from avize_articole where aviz_id = ?";

                ArrayList<Articol> listaArticole = Articol.queryAvizArticole(query, new Object[]{avizId});

                for (Articol a : listaArticole) {
                    // A gestiune name with no match gives -1 and sets neither flag. The two flags
                    // are not reset between avize, so the mix check spans every ticked aviz.
                    int gestiuneId = (Gestiune.findByDenumire(a.getGestiunePredatoare()) != null) ? Gestiune.findByDenumire(a.getGestiunePredatoare()).getTip() : -1;
                    if (gestiuneId == 2) {
                        fromDepozit = true;
                    }
                    if (gestiuneId == 1) {
                        fromMagazin = true;
                    }

                    if (fromDepozit && fromMagazin) {
                        Messages.showError(this, "Puteti emite o factura pe baza mai multor avize doar daca toate avizele contin produse\ndin acelasi tip de gestiune (numai magazin sau numai depozit). ", "Atentie!");
                        return;
                    }

                    BigDecimal val = BigDecimal.ZERO;
                    BigDecimal val_tva = BigDecimal.ZERO;
                    // Adding cantStornata to the quantity below gives what remains; a value equal
                    // to minus the quantity counts as a full storno.
                    BigDecimal cantStornata = Articol.getCantitateStornataAviz(a.getArticol_id(), a.getPret(), avizId);
                    BigDecimal cota_tva = Common.getProcentCota(a.getTva_id());

                    // First pass tests whether the stored price is net: net = quantity x price at
                    // precision, and VAT = net x rate / 100. Example: 2 x 10 at 19% gives 20.00
                    // and 3.80.
                    val = a.getCantitate().multiply(a.getPret());
                    val = val.setScale(precizie, RoundingMode.HALF_UP);
                    // A negative rate leaves VAT at zero.
                    if (cota_tva.compareTo(BigDecimal.ZERO) >= 0) {
                        val_tva = val.multiply(cota_tva).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    }
                    val_tva = val_tva.setScale(precizie, RoundingMode.HALF_UP);

                    // compareTo ignores scale, so 23.8 and 23.80 are equal. If the stored value
                    // plus VAT is 20.00 instead of 23.80, the price is treated as gross: cu_tva
                    // becomes 'y' and the price becomes 20.00 / 2 = 10.00. The quantity must be
                    // nonzero here, or divide throws ArithmeticException.
                    if (a.getCantitate().multiply(a.getPret()).add(val_tva).compareTo(a.getValoare().add(a.getValoareTva())) != 0) {
                        a.setCu_tva('y');
                        a.setPret(a.getValoare().add(a.getValoareTva()).divide(a.getCantitate(), new MathContext(20, RoundingMode.HALF_UP)));
                        a.setPret(a.getPret()
                                .setScale(precizie, RoundingMode.HALF_UP));
                    }

                    // Takes the markup price from the real transaction detail tied to this aviz
                    // line; it stays null when no transaction detail row exists or the joined
                    // value is NULL.
                    a.setPretCuAdaos((BigDecimal) DBAccess.queryWithHandler(
                            "SELECT tdr.pret_cu_adaos "
                            + "FROM tranzactii_detalii td "
                            + "LEFT JOIN tranzactii_detalii_reale tdr  ON (td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id) "
                            + "WHERE td.aa_id=?",
                             new Object[]{a.getAvizArticolId()},
                             new ResultSetHandler() {
                                 @Override
                                 public Object handle(ResultSet rs) throws SQLException {
                                     if (rs.next()) {
                                         return rs.getBigDecimal(1);
                                     }
                                     return null;
                                 }
                             }));

                    // Discount lines ignore storno quantity, so they are never skipped here and
                    // keep their full quantity.
                    if (a.isDiscount()) {
                        cantStornata = BigDecimal.ZERO;
                    }
                    // A fully stornoed line, such as quantity 5 with storno -5, is left out and
                    // remembered so that discounts tied to it can be dropped afterwards.
                    if (cantStornata.compareTo(a.getCantitate().negate()) == 0) {
                        listaIdArtStornate.add(a);
                        continue;
                    }

                    // Remaining quantity, e.g. 5 + (-2) = 3; net and VAT are rebuilt from it
                    // below.
                    a.setCantitate(a.getCantitate().add(cantStornata));
                    // For a net price, VAT is added on top. For a gross price, VAT is taken out as
                    // total x rate / (100 + rate): 3 x 11.90 = 35.70 at 19% gives 5.70 VAT and
                    // 30.00 net.
                    if (a.getCu_tva() == 'n') {
                        val = a.getCantitate().multiply(a.getPret());
                        val = val.setScale(precizie, RoundingMode.HALF_UP);
                        if (cota_tva.compareTo(BigDecimal.ZERO) >= 0) {
                            val_tva = val.multiply(cota_tva).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                        }
                        val_tva = val_tva.setScale(precizie, RoundingMode.HALF_UP);
                    } else {
                        BigDecimal val_tot_emp = a.getCantitate().multiply(a.getPret());
                        val_tot_emp = val_tot_emp.setScale(precizie, RoundingMode.HALF_UP);
                        if (cota_tva.compareTo(BigDecimal.ZERO) >= 0) {
                            val_tva = val_tot_emp.multiply(cota_tva).divide(BigDecimal.valueOf(100).add(cota_tva), new MathContext(20, RoundingMode.HALF_UP));
                        }
                        val_tva = val_tva.setScale(precizie, RoundingMode.HALF_UP);
                        val = val_tot_emp.subtract(val_tva);
                        val = val.setScale(precizie, RoundingMode.HALF_UP);
                    }

                    a.setValoare(val);
                    a.setValoareTva(val_tva);
                    a.setMoneda(codMoneda);

                    a.setCod_limba(this.codLimba);

                    // Only the net value is added to valoareTotala; VAT is left out of it.
                    addArticolMerged(a, precizie);
                    valoareTotala = valoareTotala.add(val);
                }
            }
        }

        //stergem discountul atunci cand produsul care necesita este sters
        ArrayList<Articol> discounturiToBeRemoved = new ArrayList<>();
        // Discounts whose linked lines were all fully stornoed are collected first and removed in
        // the second loop, since removing from articole inside this for-each would throw
        // ConcurrentModificationException. contains and remove depend on Articol.equals.
        for (Articol a : articole) {
            if (a.isDiscount()) {
                ArrayList<Articol> l = a.getArticoleDiscount();
                for (Articol asf : listaIdArtStornate) {
                    if (l.contains(asf)) {
                        l.remove(asf);
                        if (l.size() > 0) {
                            a.setArticoleDiscount(l);
                        } else {
                            discounturiToBeRemoved.add(a);
                        }
                    }
                }
            }
        }

        for (Articol disc : discounturiToBeRemoved) {
            if (articole.contains(disc)) {
                articole.remove(disc);
            }
        }

        // Counts the checkbox selections in selectedAvize, not the rows processed here.
        if (selectedAvize.size() > 1) {
            singleAviz = false;
        }

        // A non-empty articole means at least one row was processed, so both lists end in ', ' and
        // cutting two characters stays in range: 'A1, B2, ' becomes 'A1, B2'.
        if (articole.size() > 0) {
            listaSerieNumarAvize = listaSerieNumarAvize.substring(0, listaSerieNumarAvize.length() - 2);
            listaDataAvize = listaDataAvize.substring(0, listaDataAvize.length() - 2);
            confirmed = true;
        } else {
            Messages.showError(this, "Nu ati selectat niciun aviz pentru facturare", "Atentie!");
            confirmed = false;
        }
    }

    /**
     * Applies the same article processing as generate to one Aviz object, without the gestiune mix
     * check and without resetState. Articles, the date list and valoareTotala add to whatever is
     * already there, while listaSerieNumarAvize is overwritten. The date is read in ISO form,
     * stored in Common.dateFormat form and appended with no separator.
     */
    void addAviz(Aviz aviz) {
        int avizId = aviz.getaviz_id();
            ArrayList<Articol> listaIdArtStornate = new ArrayList<>();
            
            if (Common.isPlatitorTva() && !Common.getEraPlatitor(Common.getConfiguratieIdForDocument(avizId, 'z'))) {
                String serieNumar = "";
                try {
                    serieNumar = Aviz.getSerieNrAviz(avizId);
                } catch (SQLException ex) {
                    serieNumar = "selectat";
                }
                Messages.showError(this, "Avizul " + serieNumar + " a fost creat ca neplatitor de TVA. \nNu puteti emite o factura pe baza acestuia.", "Eroare");
                return;
            }
            // Precision comes from the aviz's client instead of a table row.
            precizie = aviz.getClient().getPrecizie();

            listaSerieNumarAvize = aviz.getSerie()+aviz.getNumar();

            // If the ISO date does not parse, newD is the current time, and that time is what gets
            // formatted into listaDataAvize.
            String dataAviz = aviz.getData_emiterii();
            Date newD = new Date();
            try {
                newD = Common.isoDateFormat.parse(dataAviz);
            } catch (ParseException pe) {
            }
            String roDate = Common.dateFormat.format(newD);
            listaDataAvize += roDate;
            if (minDataAviz.compareTo(newD) > 0) {
                minDataAviz = newD;
            }

                    String query = "select * from avize_articole where aviz_id = ?";

        ArrayList<Articol> listaArticole = Articol.queryAvizArticole(query, new Object[]{avizId});

        // The same steps as in generate follow; the worked numbers there apply unchanged.
        for (Articol a : listaArticole) {
            
                    BigDecimal val = BigDecimal.ZERO;
                    BigDecimal val_tva = BigDecimal.ZERO;
                    BigDecimal cantStornata = Articol.getCantitateStornataAviz(a.getArticol_id(), a.getPret(), avizId);
                    BigDecimal cota_tva = Common.getProcentCota(a.getTva_id());

                    val = a.getCantitate().multiply(a.getPret());
                    val = val.setScale(precizie, RoundingMode.HALF_UP);
                    if (cota_tva.compareTo(BigDecimal.ZERO) >= 0) {
                        val_tva = val.multiply(cota_tva).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                    }
                    val_tva = val_tva.setScale(precizie, RoundingMode.HALF_UP);

                    if (a.getCantitate().multiply(a.getPret()).add(val_tva).compareTo(a.getValoare().add(a.getValoareTva())) != 0) {
                        a.setCu_tva('y');
                        a.setPret(a.getValoare().add(a.getValoareTva()).divide(a.getCantitate(), new MathContext(20, RoundingMode.HALF_UP)));
                        a.setPret(a.getPret()
                                .setScale(precizie, RoundingMode.HALF_UP));
                    }

                    a.setPretCuAdaos((BigDecimal) DBAccess.queryWithHandler(
                            "SELECT tdr.pret_cu_adaos "
                            + "FROM tranzactii_detalii td "
                            + "LEFT JOIN tranzactii_detalii_reale tdr  ON (td.tranzactie_detaliu_id=tdr.tranzactie_detaliu_id) "
                            + "WHERE td.aa_id=?",
                             new Object[]{a.getAvizArticolId()},
                             new ResultSetHandler() {
                                 @Override
                                 public Object handle(ResultSet rs) throws SQLException {
                                     if (rs.next()) {
                                         return rs.getBigDecimal(1);
                                     }
                                     return null;
                                 }
                             }));

                    if (a.isDiscount()) {
                        cantStornata = BigDecimal.ZERO;
                    }
                    if (cantStornata.compareTo(a.getCantitate().negate()) == 0) {
                        listaIdArtStornate.add(a);
                        continue;
                    }

                    a.setCantitate(a.getCantitate().add(cantStornata));
                    if (a.getCu_tva() == 'n') {
                        val = a.getCantitate().multiply(a.getPret());
                        val = val.setScale(precizie, RoundingMode.HALF_UP);
                        if (cota_tva.compareTo(BigDecimal.ZERO) >= 0) {
                            val_tva = val.multiply(cota_tva).divide(BigDecimal.valueOf(100), new MathContext(20, RoundingMode.HALF_UP));
                        }
                        val_tva = val_tva.setScale(precizie, RoundingMode.HALF_UP);
                    } else {
                        BigDecimal val_tot_emp = a.getCantitate().multiply(a.getPret());
                        val_tot_emp = val_tot_emp.setScale(precizie, RoundingMode.HALF_UP);
                        if (cota_tva.compareTo(BigDecimal.ZERO) >= 0) {
                            val_tva = val_tot_emp.multiply(cota_tva).divide(BigDecimal.valueOf(100).add(cota_tva), new MathContext(20, RoundingMode.HALF_UP));
                        }
                        val_tva = val_tva.setScale(precizie, RoundingMode.HALF_UP);
                        val = val_tot_emp.subtract(val_tva);
                        val = val.setScale(precizie, RoundingMode.HALF_UP);
                    }

                    a.setValoare(val);
                    a.setValoareTva(val_tva);
                    a.setMoneda(codMoneda);

                    a.setCod_limba(this.codLimba);

                    addArticolMerged(a, precizie);
                    valoareTotala = valoareTotala.add(val);
        }

        //stergem discountul atunci cand produsul care necesita este sters
        ArrayList<Articol> discounturiToBeRemoved = new ArrayList<>();
        for (Articol a : articole) {
            if (a.isDiscount()) {
                ArrayList<Articol> l = a.getArticoleDiscount();
                for (Articol asf : listaIdArtStornate) {
                    if (l.contains(asf)) {
                        l.remove(asf);
                        if (l.size() > 0) {
                            a.setArticoleDiscount(l);
                        } else {
                            discounturiToBeRemoved.add(a);
                        }
                    }
                }
            }
        }

        for (Articol disc : discounturiToBeRemoved) {
            if (articole.contains(disc)) {
                articole.remove(disc);
            }
        }

        if (selectedAvize.size() > 1) {
            singleAviz = false;
        }

        // articole is not cleared here, so confirmed can be true because of articles added earlier
        // even when this aviz added none.
        if (articole.size() > 0) {
            confirmed = true;
        } else {
            Messages.showError(this, "Avizul a fost facturat in totalitate.", "Atentie!");
            confirmed = false;
        }
    }

    /**
     * Folds art into an existing entry with the same name, code and price, summing quantity, net
     * and VAT at the given precision and adding art's aviz-line id to that entry's id list;
     * otherwise art joins the list with a one-element id list. Price uses BigDecimal.equals, which
     * also compares scale, so 10.0 and 10.00 do not merge.
     */
    private void addArticolMerged(Articol art, int precizie) {
        boolean esteInLista = false;
        for (Articol a : articole) {
            if (a.getDenumire().equals(art.getDenumire()) && a.getCod().equals(art.getCod()) && a.getPret().equals(art.getPret())) {

                BigDecimal cantitate = a.getCantitate().add(art.getCantitate(), MathContext.DECIMAL64);
                // If either line has a discount id other than -1, the pair is not merged and the
                // computed quantity is discarded.
                if (Articol.getDiscountIdForArticol(a.getAvizArticolId(), 'z') != -1 || Articol.getDiscountIdForArticol(art.getAvizArticolId(), 'z') != -1) {
                    continue;
                }

                esteInLista = true;
                // Appends art's aviz-line id to the ids kept on the existing entry, so the merged
                // line lists every aviz line it covers.
                ArrayList aa_Ids = a.getAvizeArticoleId();
                aa_Ids.add(art.getAvizArticolId());
                a.setAvizeArticoleId(aa_Ids);
                a.setCantitate(cantitate);

                BigDecimal valoareTVA = BigDecimal.ZERO;
                BigDecimal valoare = BigDecimal.ZERO;

                // Net and VAT are summed rather than recomputed from the merged quantity, then
                // rounded to precision, e.g. 16.81 + 16.81 = 33.62.
                valoare = a.getValoare().add(art.getValoare(), MathContext.DECIMAL64);
                valoare = valoare.setScale(precizie, RoundingMode.HALF_UP);
                a.setValoare(valoare);
                valoareTVA = a.getValoareTva().add(art.getValoareTva(), MathContext.DECIMAL64);
                valoareTVA = valoareTVA.setScale(precizie, RoundingMode.HALF_UP);
                a.setValoareTva(valoareTVA);
            }

        }
        if (!esteInLista) {
            ArrayList aa_Ids = new ArrayList<>();
            aa_Ids.add(art.getAvizArticolId());
            art.setAvizeArticoleId(aa_Ids);
            articole.add(art);
        }
    }

    /**
     * Returns the field itself, so callers see and can change the same list.
     */
    public ArrayList<Articol> getArticole() {
        return articole;
    }

    public String getListaSerieNumarAvize() {
        return listaSerieNumarAvize;
    }

    /**
     * Returns singleAviz, which is false once more than one aviz was ticked; it sets up no
     * components.
     */
    public boolean initComponents() {
        return singleAviz;
    }

    public String getListaDataAvize() {
        return listaDataAvize;
    }

    /**
     * The earliest ticked aviz date, or the time of the last reset when no aviz date was earlier.
     */
    public Date getMinDataAviz() {
        return minDataAviz;
    }

    /**
     * Turns the group_concat text of '#name#' items joined by commas into one name per line.
     * Splitting on '#,#' leaves a '#' at the start of the first piece and at the end of the last,
     * and a lone item has both. '#A#' gives 'A', '##' gives an empty string, '#A#,#B#,#C#' gives
     * A, B and C on separate lines, and '#A#,##' gives 'A', since its last piece '#' trims to
     * empty.
     */
    public String formatGestiune(String gestiune) {
        String str = "";
        String[] s = gestiune.split("#,#");
        for (int poz = 0; poz < s.length; poz++) {
            if (!s[poz].isEmpty()) {
                if (s.length == 1) {
                    str = s[poz].substring(1, s[poz].length() - 1);
                    return str;
                }
                if (poz == 0) {
                    str += s[poz].substring(1);
                } else {
                    if (poz == s.length - 1) {
                        String st = s[poz].substring(0, s[poz].length() - 1);
                        str += st.isEmpty() ? "" : "\n" + st;
                    } else {
                        str += "\n" + s[poz];
                    }
                }
            }
        }
        return str;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Opens the standalone variant on the event dispatch thread, with a new frame as parent.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JDialogCreareBazaAvize dialog = new JDialogCreareBazaAvize(new javax.swing.JFrame(), true);
                dialog.setVisible(true);
            }
        });
    }

}
