/*
 * Lists one client's proformas under the chosen filters, lets the user tick some, and turns the
 * ticked proformas' lines into Articol objects for building an invoice. The inner table model's
 * getData builds a SQL query from the filter widgets of JDialogCreareBaza and adds a paid-total
 * column from incasari_proforme. The checkbox column sits one place further right when the company
 * pays VAT, and tvaOffset and columnOffset carry that shift. generate walks the ticked rows and
 * loadArticole takes a single proforma id; both fill articole and valoareTotala and set confirmed.
 * Callers then read the list through getArticole.
 */
package norsatro.frames;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.OneIntegerResultSetHandler;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Client;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.CheckBoxCellEditor;
import norsatro.swingutils.CheckBoxCellRenderer;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;

public class JDialogCreareBazaProforme extends JDialogCreareBaza {

    /**
     * Client used by the parent-frame constructor; the second constructor replaces it. getData
     * filters proformas by this client's CIF, so it must be non-null before any data load.
     */
    Client client = new Client("Firma Demo", "", "", "", "RO00000000",
            2, "");
    /**
     * Filled by generate and loadArticole. generate clears it first and loadArticole only appends.
     * The discount linking also searches it for lines that were already built.
     */
    ArrayList<Articol> articole = new ArrayList<Articol>();

    /**
     * Read once, when the dialog is built; a later change to the company's VAT setting does not
     * move the columns of an open dialog.
     */
    boolean platitorTva = Common.getPlatitorTva() == 'y';
    /**
     * Shifts every column after "Valoare" by one when a VAT column is present. For a VAT payer the
     * checkbox is at 7 and the id at 8; otherwise they are at 6 and 7.
     */
    int tvaOffset = platitorTva ? 1 : 0;

    /**
     * Standalone constructor: passes a null owner to super, only centres on parent, and ignores
     * initFilters' result; the caller must show the dialog, as main does.
     */
    public JDialogCreareBazaProforme(java.awt.Frame parent, boolean modal) {
        super(null, modal);

        setLocationRelativeTo(parent);
        tblResults = new BazaProformeTable(pnlTable);

        btnSearch.setText("Filtreaza");
        pnlFilters.setBorder(javax.swing.BorderFactory.createTitledBorder("Proforme"));
        setTitle("Creeaza pe baza de proforme");
        pnlCreate.setBorder(javax.swing.BorderFactory.createTitledBorder(
                "Selectati proformele pe baza carora doriti sa emiteti factura."));
        pnlNoResults.setLabel("Nu exista nici o proforma care sa corespunda criteriilor de cautare!");

        // No currency or language models are passed in. 'p' is the same proforma code used with
        // getConfiguratieIdForDocument and in the discount_articole filter.
        initFilters(null, null, new BazaProformeTableModel(), 'p');
    }

    /**
     * Constructor for use from another dialog, sharing its currency and language combo models. The
     * dialog is shown only when initFilters returns true and showWindow is set; on false it is
     * disposed at once.
     */
    public JDialogCreareBazaProforme(java.awt.Dialog parent, boolean modal,
            ComboBoxModel moneda, ComboBoxModel limba, Client client, boolean showWindow) {
        super(parent, modal);

        setLocationRelativeTo(parent);
        // Assigned before initFilters, so any query that call triggers filters by this client
        // rather than the default.
        this.client = client;

        tblResults = new BazaProformeTable(pnlTable);

        btnSearch.setText("Cauta proforme");
        pnlFilters.setBorder(javax.swing.BorderFactory.createTitledBorder("Cautare proforme"));
        setTitle("Creeaza pe baza de proforme");
        pnlCreate.setBorder(javax.swing.BorderFactory.createTitledBorder(
                "Selectati proformele pe baza carora doriti sa emiteti factura."));
        pnlNoResults.setLabel("Nu exista nici proforma care sa corespunda criteriilor de cautare!");

        if (initFilters(moneda, limba, new BazaProformeTableModel(), 'p')) {
            setVisible(showWindow);
        } else {
            dispose();
        }
    }

    private void initComponents() {
        getContentPane().setLayout(null);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        pack();
    }

    /**
     * Picks a renderer and editor per column so that the client name can wrap and the selection
     * column works as a checkbox.
     */
    private class BazaProformeTable extends SBJTable {

        public BazaProformeTable(javax.swing.JPanel p) {
            super(p);
        }

        /**
         * Returns a new renderer object on every call. Column 0 holds the client name, and the
         * checkbox column follows the VAT shift.
         */
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0) {
                return new MultiLineCellRenderer(this);
            } else if (column == 6 + tvaOffset) {
                return new CheckBoxCellRenderer();
            } else {
                return new CellLabel();
            }
        }

        /**
         * Only the checkbox column gets a custom editor; any other column falls back to SBJTable's
         * default.
         */
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 6 + tvaOffset) {
                return new CheckBoxCellEditor();
            } else {
                return super.getCellEditor(row, column);
            }
        }
    }

    public class BazaProformeTableModel extends SBAbstractTableModel {

        /**
         * Same shift as tvaOffset, but held by the model so that isCellEditable, setValueAt and
         * getId agree with the row layout built in getData.
         */
        int columnOffset = platitorTva ? 1 : 0;

        public BazaProformeTableModel() {
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the selection checkbox can be edited; every data column is read-only.
            if (col == 6 + columnOffset) {
                return true;
            } else {
                return false;
            }

        }

        @Override

        public void setValueAt(Object value, int row, int col) {
            // The proforma id is fetched before the column check, through the table's current
            // model, which this dialog sets to this class.
            SBAbstractTableModel model = (SBAbstractTableModel) tblResults.getModel();
            int proformaId = ((BazaProformeTableModel) model).getId(row);
            if (col == 6 + columnOffset) {
                // Writes into the row only for the checkbox column; for any other column the row
                // array is left unchanged.
                data.get(row)[col] = value;
            }
            // On ticking, looks up a payment row for this proforma; a positive rowid means at
            // least one payment is recorded, so the user is asked to confirm.
            if ((Boolean) value == true && ((Integer) DBAccess.queryWithHandler("select rowid from incasari_proforme where proforma_id=?", new Object[]{proformaId}, new OneIntegerResultSetHandler())) > 0) {
                if (Messages.askYesNo(JDialogCreareBazaProforme.this, "Aceasta proforma a fost incasata deja.\nDoriti sa continuati?", "Atentie") != JOptionPane.YES_OPTION) {
                    ((BazaProformeTableModel) model).setValueAt(false, row, 6 + columnOffset);
                    return;
                }
            }
            fireTableCellUpdated(row, col);
        }

        @Override
        public ArrayList<Object[]> getData() {
            // Falls back to "RON" when no currency is selected, so the query always has a currency
            // filter.
            String simbolMoneda = cmbCurrency.getSelectedItem() != null ? ((Moneda) cmbCurrency.getSelectedItem()).getSimbol() : "RON";

            ArrayList<Object[]> results = new ArrayList<Object[]>();
            String dataInceput = null;
            String dataSfarsit = null;
            // If formatting either date fails, for example because a date field is empty, both
            // bounds are dropped rather than just the failing one.
            try {
                dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
                dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
            } catch (Exception e) {
                dataInceput = null;
                dataSfarsit = null;
            }

            String wLimit = "";
            // One-shot limit: only the first automatic load is capped at rowLimit. The flag is
            // then cleared, so later searches return every match.
            if (autoRefresh == true) {
                autoRefresh = false;
                wLimit = "LIMIT " + rowLimit;
            }

            // Both sides of the CIF test are uppercased with "RO" stripped, so "RO123" and "123"
            // match. Cancelled proformas are excluded, and currency and language must match
            // exactly; codLimba is set in refreshData before this runs.
            String query = "SELECT client_denumire,serie,numar,strftime('%d/%m/%Y',data_emiterii) as data,moneda,valoare,"
                    + "valoare_tva,proforma_id FROM proforme WHERE trim(replace(upper(client_cif),'RO','')) "
                    + "like "
                    + Common.quoteSql(client.getCif().toUpperCase().replace("RO", "").trim()) + " AND anulata != 'y' AND moneda = '"
                    + simbolMoneda + "'"
                    + " AND cod_limba = '"
                    + codLimba + "'"
                    + (dataInceput != null ? " AND date(data_emiterii) >= date(" + Common.quoteSql(dataInceput) + ") " : " ")
                    + (dataSfarsit != null ? " AND date(data_emiterii) <=date(" + Common.quoteSql(dataSfarsit) + ")" : " ");

            // Index 0 is treated as "all series" and -1 as no selection; only a real series adds
            // the serie_id filter.
            if (cmbSeries.getSelectedIndex() != 0 && cmbSeries.getSelectedIndex() != -1) {
                int serie_id = ((Serie) (cmbSeries.getItemAt(cmbSeries.getSelectedIndex()))).getSerieId();
                query += " AND serie_id = " + serie_id;
            }

            // The number filter is added only when text is entered, using the pattern
            // Common.likePattern builds.
            if (!txtNumber.getText().equals("")) {
                query += " AND numar LIKE " + Common.likePattern(txtNumber.getText());
            }

            // The LIMIT clause must come last, after every optional AND condition has been
            // appended.
            query += " " + wLimit;

            int count = 0;
            try {
                ResultSet rs = DBAccess.queryRows(query);
                while (rs.next()) {
                    int proformaId = rs.getInt("proforma_id");
                    BigDecimal incasat = BigDecimal.ZERO;
                    BigDecimal tva = BigDecimal.ZERO;
                    // SQLite's total() returns 0.0 for a proforma with no payments, so this
                    // aggregate always yields one row and the paid amounts start from zero.
                    ResultSet rsincasat = DBAccess.queryRows("select total(valoare_fara_tva) valoare, total(valoare_tva) tva from incasari_proforme where proforma_id =" + proformaId + " limit 1");
                    if (rsincasat.next()) {
                        incasat = BigDecimal.valueOf(rsincasat.getDouble("valoare"));
                        tva = BigDecimal.valueOf(rsincasat.getDouble("tva"));
                    }
                    rsincasat.close();

                    // For VAT payers the paid column shows payments including VAT, to compare
                    // against value plus VAT; non-payers see only the net part.
                    if (platitorTva) {
                        incasat = incasat.add(tva);
                    }
                    Object[] row;
                    // Row layout for VAT payers: name, series, number, date, value, VAT, paid,
                    // checkbox, id. Non-payers drop the VAT entry, so every later index moves down
                    // by one. Each row starts unticked.
                    if (platitorTva) {
                        row = new Object[]{rs.getString("client_denumire"), rs.getString("serie"), rs.getString("numar"),
                            rs.getString("data"), BigDecimal.valueOf(rs.getDouble("valoare")),
                            BigDecimal.valueOf(rs.getDouble("valoare_tva")),
                            incasat,
                            false, rs.getInt("proforma_id")

                        };
                    } else {
                        row = new Object[]{rs.getString("client_denumire"), rs.getString("serie"), rs.getString("numar"),
                            rs.getString("data"), BigDecimal.valueOf(rs.getDouble("valoare")),
                            incasat,
                            false, rs.getInt("proforma_id")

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

            // The notice appears only when the cap was applied and reached; for example, with
            // rowLimit 50 and 50 rows returned, more may exist.
            if (!wLimit.isEmpty() && count >= rowLimit) {
                lblError.setText("* Sunt afisate primele " + rowLimit + " rezultate");
            }

            return results;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data.get(row)[col];
        }

        @Override
        public void refreshData() {
            // Language and currency codes are stored before super.refreshData so getData and the
            // later Articol constructors use the current choices.
            codLimba = cmbLanguage.getSelectedItem() != null ? ((Limba) cmbLanguage.getSelectedItem()).getCodLimba() : "RO";
            codMoneda = cmbCurrency.getSelectedItem() != null ? ((Moneda) cmbCurrency.getSelectedItem()).getSimbol() : "RON";
            // The header arrays have one entry fewer than each data row; the trailing proforma id
            // has no header and is read only through getId.
            columnNames = platitorTva ? (new String[]{"Client", "Serie", "Numar", "Data emiterii", "Valoare", "Valoare TVA", "Incasat total", ""})
                    : (new String[]{"Client", "Serie", "Numar", "Data emiterii", "Valoare", "Incasat total", ""});
            preferredColumnWidths = platitorTva ? (new int[]{120, 70, 70, 80, 60, 70, 80, 50})
                    : (new int[]{120, 70, 70, 80, 60, 80, 50});
            // The structure is rebuilt before the widths are set, so switching between the
            // 7-column and 8-column layouts takes effect before the new widths apply.
            fireTableStructureChanged();
            tblResults.updateColumnWidths();
            super.refreshData();
        }

        public int getId(int row) {
            // The id is the last element of each row, at 7 plus the VAT shift.
            return (Integer) data.get(row)[7 + columnOffset];
        }
    }

    @Override
    void generate() {
        articole.clear();
        // BigDecimal.valueOf(0, 2) is 0.00, so the running total keeps at least two decimal
        // places.
        valoareTotala = BigDecimal.valueOf(0, 2);
        BazaProformeTableModel tm = (BazaProformeTableModel) tblResults.getModel();
        for (int i = 0; i < tm.getRowCount(); i++) {
            if ((Boolean) tm.getValueAt(i, 6 + tvaOffset)) {
                int proformaId = tm.getId(i);

                // A VAT payer cannot invoice from a proforma issued while it was not a VAT payer.
                // The return leaves confirmed false; lines from proformas handled earlier in the
                // loop stay in articole until the next create clears them.
                if (Common.isPlatitorTva() && !Common.getEraPlatitor(Common.getConfiguratieIdForDocument(proformaId, 'p'))) {
                    Messages.showError(this, "Proforma selectata a fost creata ca neplatitor de TVA. \nNu puteti emite o factura pe baza acesteia.", "Eroare");
                    return;
                }

                try {
                    // Lines are used in the order the query returns them. A discount line can only
                    // link to lines added before it, so the lines it covers must come earlier.
                    ResultSet rs = DBAccess.queryRows("select * from proforme_articole where proforma_id =" + proformaId);
                    while (rs.next()) {
                        int articolId = rs.getInt("articol_id");
                        // Reads the catalog article's cu_tva flag; if the article is missing, the
                        // line keeps 'n'.
                        ResultSet rsarticol = DBAccess.queryRows("select cu_tva from articole where articol_id =" + articolId);
                        char cuTva = 'n';
                        if (rsarticol.next()) {
                            cuTva = rsarticol.getString("cu_tva").charAt(0);
                        }

                        // Price precision defaults to 2 and is replaced by the proforma's
                        // client_precizie only when that column is not NULL. The same value is
                        // re-read for every line.
                        int precizie = 2;
                        try {

                            ResultSet rsprecizie = DBAccess.queryRows("select client_precizie from PROFORME where proforma_id=" + proformaId);
                            if (rsprecizie.next()) {
                                int valPrecizie = rsprecizie.getInt("client_precizie");
                                if (!rsprecizie.wasNull()) {
                                    precizie = valPrecizie;
                                }
                            }
                            rsprecizie.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        rsarticol.close();
                        // Built with cu_tva 'n' and tagged with source "proforma" and the proforma
                        // id; the VAT branches below may switch it to a VAT-inclusive price.
                        Articol art = new Articol(rs.getString("denumire"), rs.getString("um"),
                                rs.getString("articol_tradus"), rs.getString("um_tradus"), codLimba, codMoneda,
                                'n', rs.getInt("tva_id"), -1, BigDecimal.valueOf(rs.getDouble("pret")), BigDecimal.valueOf(rs.getDouble("cantitate")),
                                BigDecimal.valueOf(rs.getDouble("valoare")), BigDecimal.valueOf(rs.getDouble("tva")), 'y',
                                "proforma", -1, proformaId);
                        art.setCod(rs.getString("cod"));
                        art.setGestiunePredatoare(rs.getString("gestiune_predatoare"));
                        art.setIsServiciu(rs.getInt("is_serviciu") == 1);
                        art.setArticol_id(articolId);
                        art.setProformaArticolId(rs.getInt("pa_id"));
                        art.setProcent(rs.getBigDecimal("procent_discount"));
                        /* Pentru articolele cu TVA inclus, pretul se recalculeaza din valorile proformei:
                         pretul_cu_tva = (valoarea_tva + valoare ) / cantitate
                         */

                        Gestiune g = null;
                        if (art.getGestiunePredatoare() != null && !art.getGestiunePredatoare().isEmpty()) {
                            g = Gestiune.findByDenumire(art.getGestiunePredatoare());
                        }

                        // For a VAT payer, a service marked cu_tva 'y' gets price (VAT + value) /
                        // quantity, rounded to the proforma's precision. For example, value 100,
                        // VAT 19 and quantity 2 give 59.50. A zero quantity makes divide throw
                        // ArithmeticException, which the SQLException handler does not catch.
                        if (Common.isPlatitorTva()) {
                            if (art.isServiciu() && cuTva == 'y') {
                                art.setCu_tva(cuTva);

                                BigDecimal pretCuTva = ((art.getValoareTva().add(art.getValoare())).divide(art.getCantitate(), new MathContext(100, RoundingMode.HALF_UP)));
                                art.setPretCuAdaos(pretCuTva);
                                art.setPret(pretCuTva);
                                art.roundToPrecision(precizie);
                            }
                            // When the line names a warehouse of type 1 and is still net-priced
                            // with no VAT-inclusive price, it switches to the same gross unit
                            // price without rounding. With no warehouse, the catalog cu_tva flag
                            // decides instead.
                            if (g != null) {
                                if (g != null && g.getTip() == 1 && art.getCuTva() == 'n') {
                                    if (art.getPret_cu_tva() == null || art.getPret_cu_tva().compareTo(BigDecimal.ZERO) == 0) {
                                        BigDecimal pretCuTva = ((art.getValoareTva().add(art.getValoare())).divide(art.getCantitate(), new MathContext(100, RoundingMode.HALF_UP)));
                                        art.setPret_cu_tva(pretCuTva);
                                        art.setCu_tva('y');
                                        art.setPret(pretCuTva);
                                        art.setPretCuAdaos(pretCuTva);
                                    }
                                }
                            } else if (cuTva == 'y') {
                                if (art.getPret_cu_tva() == null || art.getPret_cu_tva().compareTo(BigDecimal.ZERO) == 0) {
                                    BigDecimal pretCuTva = ((art.getValoareTva().add(art.getValoare())).divide(art.getCantitate(), new MathContext(100, RoundingMode.HALF_UP)));
                                    art.setPret_cu_tva(pretCuTva);
                                    art.setCu_tva('y');
                                    art.setPret(pretCuTva);
                                    art.setPretCuAdaos(pretCuTva);
                                }
                            }
                        } else if (g != null && g.getTip() == 1) {
                            art.setPretCuAdaos(art.getPret());
                        }
                        // A NULL isDiscount marks an ordinary line. "d", in any case, marks a
                        // discount line, and any other value leaves the discount flag as the
                        // constructor set it.
                        if (rs.getString("isDiscount") == null) {
                            art.setDiscount(false);
                        } else {
                            if (rs.getString("isDiscount").equalsIgnoreCase("d")) {
                                ArrayList<Articol> list = new ArrayList<Articol>();
                                // discount_articole rows with tip_doc 'p' map this discount line's
                                // pa_id to the lines it covers. Targets are found by proforma line
                                // id among lines already built, and distributeDiscount spreads the
                                // discount value and VAT across them.
                                ResultSet resultSet = DBAccess.queryRows("SELECT * FROM discount_articole WHERE tip_doc='p' and xa_id_discount = " + rs.getInt("pa_id"));
                                while (resultSet.next()) {
                                    int idArticolAlDiscountului = resultSet.getInt("pt_xa_id");
                                    for (Articol articol : articole) {
                                        if (articol.getProformaArticolId() == idArticolAlDiscountului) {
                                            list.add(articol);
                                        }
                                    }
                                }
                                art.setDiscount(true);
                                art.setArticoleDiscount(list);
                                Articol.distributeDiscount(list, art.getValoare(), art.getValoareTva());
                            }
                        }
                        articole.add(art);
                        // The total adds the stored net line value, not the adjusted price and not
                        // the VAT, so price changes above do not alter it.
                        valoareTotala = valoareTotala.add(BigDecimal.valueOf(rs.getDouble("valoare")));
                    }
                    rs.close();
                } catch (SQLException ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Set even when no row was ticked, leaving articole empty and the total at 0.00.
        confirmed = true;

    }

    /**
     * Loads one proforma's lines with the same rules as generate, but without clearing articole or
     * resetting valoareTotala, so repeated calls accumulate. On the VAT-payer mismatch it returns
     * before setting confirmed.
     */
    void loadArticole(int proformaId) {

        if (Common.isPlatitorTva() && !Common.getEraPlatitor(Common.getConfiguratieIdForDocument(proformaId, 'p'))) {
            Messages.showError(this, "Proforma selectata a fost creata ca neplatitor de TVA. \nNu puteti emite o factura pe baza acesteia.", "Eroare");
            return;
        }

        try {
            ResultSet rs = DBAccess.queryRows("select * from proforme_articole where proforma_id =" + proformaId);
            while (rs.next()) {
                int articolId = rs.getInt("articol_id");
                ResultSet rsarticol = DBAccess.queryRows("select cu_tva from articole where articol_id =" + articolId);
                char cuTva = 'n';
                if (rsarticol.next()) {
                    cuTva = rsarticol.getString("cu_tva").charAt(0);
                }

                int precizie = 2;
                try {

                    ResultSet rsprecizie = DBAccess.queryRows("select client_precizie from PROFORME where proforma_id=" + proformaId);
                    if (rsprecizie.next()) {
                        int valPrecizie = rsprecizie.getInt("client_precizie");
                        if (!rsprecizie.wasNull()) {
                            precizie = valPrecizie;
                        }
                    }
                    rsprecizie.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                rsarticol.close();
                Articol art = new Articol(rs.getString("denumire"), rs.getString("um"),
                        rs.getString("articol_tradus"), rs.getString("um_tradus"), codLimba, codMoneda,
                        'n', rs.getInt("tva_id"), -1, BigDecimal.valueOf(rs.getDouble("pret")), BigDecimal.valueOf(rs.getDouble("cantitate")),
                        BigDecimal.valueOf(rs.getDouble("valoare")), BigDecimal.valueOf(rs.getDouble("tva")), 'y',
                        "proforma", -1, proformaId);
                art.setCod(rs.getString("cod"));
                art.setGestiunePredatoare(rs.getString("gestiune_predatoare"));
                art.setIsServiciu(rs.getInt("is_serviciu") == 1);
                art.setArticol_id(articolId);
                art.setProformaArticolId(rs.getInt("pa_id"));
                art.setProcent(rs.getBigDecimal("procent_discount"));
                /* Pentru articolele cu TVA inclus, pretul se recalculeaza din valorile proformei:
                 pretul_cu_tva = (valoarea_tva + valoare ) / cantitate
                 */

                Gestiune g = null;
                if (art.getGestiunePredatoare() != null && !art.getGestiunePredatoare().isEmpty()) {
                    g = Gestiune.findByDenumire(art.getGestiunePredatoare());
                }

                if (Common.isPlatitorTva()) {
                    if (art.isServiciu() && cuTva == 'y') {
                        art.setCu_tva(cuTva);

                        BigDecimal pretCuTva = ((art.getValoareTva().add(art.getValoare())).divide(art.getCantitate(), new MathContext(100, RoundingMode.HALF_UP)));
                        art.setPretCuAdaos(pretCuTva);
                        art.setPret(pretCuTva);
                        art.roundToPrecision(precizie);
                    }
                    if (g != null) {
                        if (g != null && g.getTip() == 1 && art.getCuTva() == 'n') {
                            if (art.getPret_cu_tva() == null || art.getPret_cu_tva().compareTo(BigDecimal.ZERO) == 0) {
                                BigDecimal pretCuTva = ((art.getValoareTva().add(art.getValoare())).divide(art.getCantitate(), new MathContext(100, RoundingMode.HALF_UP)));
                                art.setPret_cu_tva(pretCuTva);
                                art.setCu_tva('y');
                                art.setPret(pretCuTva);
                                art.setPretCuAdaos(pretCuTva);
                            }
                        }
                    } else if (cuTva == 'y') {
                        if (art.getPret_cu_tva() == null || art.getPret_cu_tva().compareTo(BigDecimal.ZERO) == 0) {
                            BigDecimal pretCuTva = ((art.getValoareTva().add(art.getValoare())).divide(art.getCantitate(), new MathContext(100, RoundingMode.HALF_UP)));
                            art.setPret_cu_tva(pretCuTva);
                            art.setCu_tva('y');
                            art.setPret(pretCuTva);
                            art.setPretCuAdaos(pretCuTva);
                        }
                    }
                } else if (g != null && g.getTip() == 1) {
                    art.setPretCuAdaos(art.getPret());
                }
                if (rs.getString("isDiscount") == null) {
                    art.setDiscount(false);
                } else {
                    if (rs.getString("isDiscount").equalsIgnoreCase("d")) {
                        ArrayList<Articol> list = new ArrayList<Articol>();
                        ResultSet resultSet = DBAccess.queryRows("SELECT * FROM discount_articole WHERE tip_doc='p' and xa_id_discount = " + rs.getInt("pa_id"));
                        while (resultSet.next()) {
                            int idArticolAlDiscountului = resultSet.getInt("pt_xa_id");
                            for (Articol articol : articole) {
                                if (articol.getProformaArticolId() == idArticolAlDiscountului) {
                                    list.add(articol);
                                }
                            }
                        }
                        art.setDiscount(true);
                        art.setArticoleDiscount(list);
                        Articol.distributeDiscount(list, art.getValoare(), art.getValoareTva());
                    }
                }
                articole.add(art);
                valoareTotala = valoareTotala.add(BigDecimal.valueOf(rs.getDouble("valoare")));
            }
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        confirmed = true;
    }

    public ArrayList<Articol> getArticole() {
        // Returns the dialog's own list, so a later generate or loadArticole call changes what the
        // caller holds.
        return articole;
    }

    public static void main(String args[]) {
        // Runs the standalone constructor on the Swing event thread, with a new JFrame only for
        // positioning, then shows the dialog.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JDialogCreareBazaProforme dialog = new JDialogCreareBazaProforme(new javax.swing.JFrame(), true);
                dialog.setVisible(true);
            }
        });
    }
}
