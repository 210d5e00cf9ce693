/*
 * Shows a dialog that lists payment records from the incasari table for one client, currency and
 * language, lets the user tick rows, and collects the ticked ones for building an invoice. The
 * table model's getData delegates to loadRemainingRows, which reports for each record its value
 * minus the amounts already linked in incasari_facturi and keeps only positive remainders.
 * refreshData must set the language-dependent column layout (offset, names, widths) before the
 * parent reloads rows, because the renderers, editors, getId and generate all locate the checkbox
 * and id columns through that offset. When the user confirms, generate fills selectedChitante and
 * the inherited total, which the caller reads back through getChitante.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Client;
import norsatro.db.beans.IncasarePlata;
import norsatro.db.beans.Limba;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.Serie;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.CheckBoxCellEditor;
import norsatro.swingutils.CheckBoxCellRenderer;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;

public class JDialogCreareBazaChitante extends JDialogCreareBaza {

    /**
     * Default client used by the first constructor; its CIF, with "RO" stripped, drives the client
     * filter in both loading queries.
     */
    Client client = new Client("Firma Demo", "", "", "", "RO12344121", 2, "reg com");
    /**
     * Filled by generate with one IncasarePlata per ticked row and handed out by getChitante.
     */
    ArrayList<IncasarePlata> selectedChitante = new ArrayList<>();
    /**
     * Compared with each record's data_incasare in setValueAt to decide whether the collected-VAT
     * warning appears.
     */
    Date invoiceDate;
    /**
     * HTML text wrapped in a JLabel and shown by setValueAt when the warning condition holds.
     */
    String tvaWarningMessage = "<html><div style=\"font-size:11;margin:5px;\">Data incasarii este anterioara datei facturii pe care o emiteti, "
                + "iar valoarea <b>TVA colectat</b> ar putea sa nu mai corespunda.<br>Va rugam sa verificati valorile "
                + "TVA colectat inainte de finalizare.</div></html>";


    /**
     * The owner passed to super is null, so parent only positions the dialog; the demo client is
     * kept and no currency or language models are supplied.
     */
    public JDialogCreareBazaChitante(Frame parent, boolean modal, Date data) {
        super(null, modal);
        setLocationRelativeTo(parent);

        // refreshData calls tblResults.updateColumnWidths, so the table is built before the model
        // reaches initFilters.
        tblResults = new BazaChitanteTable(pnlTable);
        invoiceDate = data;

        btnSearch.setText("Filtreaza");
        pnlFilters.setBorder(BorderFactory.createTitledBorder("Chitante"));
        setTitle("Creeaza pe baza de chitante");
        pnlCreate.setBorder(BorderFactory.createTitledBorder("Selectati chitantele pe baza carora doriti sa emiteti factura."));
        pnlNoResults.setLabel("Nu exista nici chitanta care sa corespunda criteriilor de cautare!");

        // The dialog is shown only when initFilters reports success; otherwise it is disposed
        // without ever becoming visible.
        if (initFilters(null, null, new BazaChitanteTableModel(), 'c')) {
            setVisible(true);
        } else {
            dispose();
        }
    }

    
    /**
     * Uses the caller's client and the caller's currency and language combo models, so the filters
     * start from the invoice being edited.
     */
    public JDialogCreareBazaChitante(Dialog parent, boolean modal, ComboBoxModel moneda, ComboBoxModel limba, Client client, Date data) {
        super(parent, modal);
        setLocationRelativeTo(parent);

        this.client = client;
        invoiceDate = data;
        tblResults = new BazaChitanteTable(pnlTable);

        btnSearch.setText("Cauta chitante");
        pnlFilters.setBorder(BorderFactory.createTitledBorder("Cautare chitante"));
        setTitle("Creeaza pe baza de chitante");
        pnlCreate.setBorder(BorderFactory.createTitledBorder("Selectati chitantele pe baza carora doriti sa emiteti factura."));
        pnlNoResults.setLabel("Nu exista nici chitanta care sa corespunda criteriilor de cautare!");

        if (initFilters(moneda, limba, new BazaChitanteTableModel(), 'c')) {
            setVisible(true);
        } else {
            dispose();
        }
    }
    
    /**
     * Sets a GridBagLayout, disposal on close, and sizes the window with pack.
     */
    private void initComponents() {
        getContentPane().setLayout(new GridBagLayout());
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        pack();
    }

    /**
     * Chooses renderers and editors per column, shifting the checkbox column by the model's
     * language offset.
     */
    private class BazaChitanteTable extends SBJTable {

        public BazaChitanteTable(JPanel p) {
            super(p);
        }

        /**
         * A new renderer is created on every call: column 0 wraps text over several lines, column
         * 6 + offset draws a checkbox, and every other column uses a plain label.
         */
        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            int offset = ((BazaChitanteTableModel)getModel()).getOffset();

            if (column == 0) // Denumire
                return new MultiLineCellRenderer(this);

            else if (column == 6 + offset) // Checkbox
                return new CheckBoxCellRenderer();
    
            return new CellLabel();
        }

        /**
         * Only the checkbox column gets a checkbox editor; other columns fall back to the default
         * editor, though the model marks them read-only.
         */
        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            int offset = ((BazaChitanteTableModel)getModel()).getOffset();

            if (column == 6 + offset) // Checkbox
                return new CheckBoxCellEditor();
            
            return super.getCellEditor(row, column);
        }
    }
    
    public class BazaChitanteTableModel extends SBAbstractTableModel {
        // 0 for Romanian, 1 when an extra "Text tradus" column is shown
        int offset = 0;

        /**
         * Only the checkbox column is editable: column 6 in Romanian, column 7 when the
         * translated-text column is present.
         */
        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == 6 + offset) 
                return true;
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            if (col == 6 + offset) {
                // The new value is stored before the date lookup, so a failing query or parse
                // never undoes the tick.
                data.get(row)[col] = value;

                Date dataChitanta = null; 
                SimpleDateFormat sqlitedf = Common.isoDateFormat;

                try {
                    // Company settings come from the most recent configuration; the warning
                    // depends on its tva_la_incasare flag being "y".
                    Map<String, String> dateFirma = Common.getDateFirma(Common.getLastConfiguratieId());
                    // The record's date is fetched by its id, read from column 7 + offset of this
                    // row.
                    ResultSet rs = DBAccess.queryRows("select data_incasare from incasari where incasare_id=" + getId(row));
                    if (rs.next()) {
                        dataChitanta = sqlitedf.parse(rs.getString("data_incasare"));

                        // The warning needs the invoice date on or after the payment date (an
                        // invoice on the same day gives compareTo 0 and still qualifies) and the
                        // company flag set; the value's string is also compared with "true".
                        if (value.toString() == "true" && invoiceDate.compareTo(dataChitanta) >= 0 && dateFirma.get("tva_la_incasare").equals("y")) {
                            Messages.showError(tblResults, new JLabel(tvaWarningMessage), "Atentie!");
                        }
                    }
                } catch (Exception ex) {
                    // Any failure is only printed; the tick stays and the update below is still
                    // fired.
                    ex.printStackTrace();
                }
            }

            // Fired for every column, so the table repaints the cell even when no value was
            // stored.
            fireTableCellUpdated(row, col);       
        }

        /**
         * Builds a parameterized query that leaves out any record already linked in
         * incasari_facturi, through the LEFT JOIN and the IS NULL test, and returns rows in the
         * same layout as loadRemainingRows.
         */
        public ArrayList<Object []> loadChitante() {
            String simbolMoneda = (cmbCurrency.getSelectedItem() != null ? 
                    ((Moneda)cmbCurrency.getSelectedItem()).getSimbol() : "RON");
        
            ArrayList<Object []> results = new ArrayList<Object []> ();
            String dataInceput = null;
            String dataSfarsit = null;

            // If either date picker yields null, formatting throws and both bounds are dropped, so
            // the search runs without any date range.
            try {
                dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
                dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
            } catch (Exception e) {
                dataInceput = null;
                dataSfarsit = null;
            }

            String wLimit = "";
            // autoRefresh is consumed here: only the first load after it is set is capped at
            // rowLimit rows.
            if (autoRefresh) {
                autoRefresh = false;
                wLimit = "LIMIT " + rowLimit;
            }
        
            ArrayList<Object> params = new ArrayList<>();
            String query = 
            "SELECT inc.denumire_client, inc.serie, inc.numar, strftime('%d/%m/%Y', inc.data_incasare) AS data," +
            "inc.valoare, inc.text, inc.text_tr, inc.incasare_id FROM incasari AS inc " +
            "LEFT JOIN incasari_facturi AS leg ON(leg.incasare_id = inc.incasare_id) " +  
            "WHERE trim(replace(upper(cif_client),'RO','')) like ? " +
            "AND anulata != 'y' " +
            "AND moneda = ? " +
            "AND cod_limba = ? " + 
            "AND leg.incasari_facturi_id IS NULL ";
                       
            // Example: "RO12344121" becomes "12344121" and then the pattern "%12344121%", matching
            // stored CIFs with or without the prefix.
            params.add("%" + client.getCif().toUpperCase().replace("RO", "").trim() + "%"); 
            params.add(simbolMoneda);
            params.add(codLimba);
            
            if (dataInceput != null) {
                query += " AND date(data_incasare) >= date(?) ";
                params.add(dataInceput);
            }
            if (dataSfarsit != null) {
                query += " AND date(data_incasare) <=date(?)";
                params.add(dataSfarsit);
            }
            // Index 0 is treated as no series filter and -1 as nothing selected; any other index
            // filters by that Serie's id.
            if (cmbSeries.getSelectedIndex() != 0 && cmbSeries.getSelectedIndex() != -1) {
                query += " AND serie_id = ? ";
                params.add(((Serie)cmbSeries.getItemAt(cmbSeries.getSelectedIndex())).getSerieId());
            }
            if (!txtNumber.getText().equals("")) {
                query += " AND numar LIKE ? ";
                params.add("%" + txtNumber.getText() + "%");
            }
        
            query += " " + wLimit;
            int count = 0;

            try {
                ResultSet rs = DBAccess.queryRowsWithParams(query, params.toArray());
                while (rs.next()) {
                    Object [] row;
                    // Romanian rows have 8 cells with the checkbox at 6 and the id at 7; other
                    // languages add text_tr at 6, moving them to 7 and 8.
                    if ("RO".equals(codLimba)) {
                        row = new Object [] {
                            rs.getString("denumire_client"),
                            rs.getString("serie"),
                            rs.getString("numar"),
                            rs.getString("data"),
                            BigDecimal.valueOf(rs.getDouble("valoare")),
                            rs.getString("text"),
                            false,
                            rs.getInt("incasare_id")
                        };
                    } else {
                        row = new Object [] {
                            rs.getString("denumire_client"),
                            rs.getString("serie"),
                            rs.getString("numar"),
                            rs.getString("data"),
                            BigDecimal.valueOf(rs.getDouble("valoare")),
                            rs.getString("text"),
                            rs.getString("text_tr"),
                            false,
                            rs.getInt("incasare_id")
                        };
                    }
                    results.add(row);
                    ++count;
                }
                rs.close();
            } catch(SQLException sqlexc) {
                sqlexc.printStackTrace();
            }
            lblError.setText("");
            // The notice appears only when this load was capped and the cap was reached, meaning
            // more rows may exist.
            if (!wLimit.isEmpty() && count >= rowLimit) {
                lblError.setText("* Sunt afisate primele " + rowLimit + " rezultate");
            }

            return results;
        }

        /**
         * Returns each matching record with its remaining value, the stored amount minus the total
         * already linked to invoices, and keeps only those with something left. SQLite's total
         * returns 0.0 when nothing is linked, so an unlinked 500 shows 500, one with 200 and 150
         * linked shows 150, and a fully linked one gives 0 and is excluded. Text values go through
         * Common.quoteSql, and the series id is appended as a number.
         */
        public ArrayList<Object []> loadRemainingRows() {
            String simbolMoneda = (cmbCurrency.getSelectedItem() != null ? 
                    ((Moneda)cmbCurrency.getSelectedItem()).getSimbol() : "RON");
        
            ArrayList<Object []> results = new ArrayList<Object []> ();
            String dataInceput = null;
            String dataSfarsit = null;

            try {
                dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
                dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
            } catch (Exception e) {
                dataInceput = null;
                dataSfarsit = null;
            }

            String query = 
               "SELECT denumire_client,precizie_client,serie,numar,strftime('%d/%m/%Y',data_incasare) as data,"
                + "valoare - (SELECT total(val_factura) FROM incasari_facturi inf WHERE inf.incasare_id = i.incasare_id) as valoareRamasa, "
                + "text,text_tr, i.incasare_id as incasareId FROM incasari i "
                + "WHERE trim(replace(upper(cif_client),'RO','')) like " + Common.quoteSql(client.getCif().toUpperCase().replace("RO", "").trim()) + " "
                + "AND chitanta = 'y' "
                + "AND anulata != 'y' "
                + "AND moneda = " + "'" + simbolMoneda + "'"
                + " AND cod_limba = " + "'" + codLimba + "' "
                + ((dataInceput != null) ? " AND date(data_incasare) >= date(" + Common.quoteSql(dataInceput) + ") " : " ")
                + ((dataSfarsit != null) ? " AND date(data_incasare) <=date(" + Common.quoteSql(dataSfarsit) + ")" : " ")
                + "AND valoareRamasa > 0"
            ;

            if (cmbSeries.getSelectedIndex() != 0 && cmbSeries.getSelectedIndex() != -1) {
                int serie_id = ((Serie)cmbSeries.getItemAt(cmbSeries.getSelectedIndex())).getSerieId();
                query += " AND serie_id = " + serie_id;
            }
            if (!txtNumber.getText().equals("")) {
                query += " AND numar LIKE " + Common.quoteSql("%" + txtNumber.getText() + "%");
            }

            try{
                ResultSet rs = DBAccess.queryRows(query);
                // Starting value only; each row overwrites it with that client's precision before
                // rounding.
                int precizie = 2;
                while (rs.next()) {
                    precizie = rs.getInt("precizie_client");
                    Object [] row;
                    if ("RO".equals(codLimba)) {
                        row = new Object [] {
                            rs.getString("denumire_client"),
                            rs.getString("serie"),
                            rs.getString("numar"),
                            rs.getString("data"),
                            BigDecimal.valueOf(rs.getDouble("valoareRamasa")).setScale(precizie, RoundingMode.HALF_UP),
                            rs.getString("text"),
                            false,
                            rs.getInt("incasareId")
                        };
                    } else {
                        row = new Object [] {
                            rs.getString("denumire_client"),
                            rs.getString("serie"),
                            rs.getString("numar"),
                            rs.getString("data"),
                            BigDecimal.valueOf(rs.getDouble("valoareRamasa")).setScale(precizie, RoundingMode.HALF_UP),
                            rs.getString("text"),
                            rs.getString("text_tr"),
                            false,
                            rs.getInt("incasareId")
                        };
                    }
                    results.add(row);
                }
                rs.close();
            } catch(SQLException sqlexc) {
                sqlexc.printStackTrace();
            }
            return results;
        }
        
        /**
         * The table is therefore always filled with remaining-value rows from loadRemainingRows.
         */
        @Override
        public ArrayList<Object[]> getData() {
            return loadRemainingRows();
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data.get(row)[col];
        }

        public int getOffset() {
            return offset;
        }

        /**
         * Reads language and currency from the combos, defaulting to "RO" and "RON", and sets the
         * offset and column layout before super.refreshData reloads the rows. codMoneda is later
         * shown in generate's summary.
         */
        @Override
        public void refreshData() {
            codLimba = (cmbLanguage.getSelectedItem() != null ? 
                        ((Limba)cmbLanguage.getSelectedItem()).getCodLimba() : "RO");

            codMoneda = (cmbCurrency.getSelectedItem() != null ? 
                        ((Moneda)cmbCurrency.getSelectedItem()).getSimbol() : "RON");

            // A single extra column, text_tr, is the only difference between layouts, so the
            // offset is 0 or 1.
            offset = "RO".equals(codLimba) ? 0 : 1;

            columnNames = "RO".equals(codLimba) ? 
                    new String[] {"Client", "Serie", "Numar", "Data", "Valoare", "Text", ""} :
                    new String[] {"Client", "Serie", "Numar", "Data", "Valoare", "Text", "Text tradus", ""};

            preferredColumnWidths = "RO".equals(codLimba) ?  
                    new int[] {120, 80, 80, 80, 60, 140, 50} :
                    new int[] {120, 80, 80, 80, 60, 140, 140, 50};

            // The structure change comes first so that column widths, renderers and the checkbox
            // position match the new column count before rows arrive.
            fireTableStructureChanged();
            tblResults.updateColumnWidths();

            super.refreshData();
        }

        @Override
        public int getId(int row) {
            // The id sits after the checkbox: index 7 in Romanian rows, 8 otherwise.
            return (Integer)data.get(row)[7 + offset];
        }
    }

    /**
     * Walks every row, and for each ticked one loads the full IncasarePlata by id and adds column
     * 4, the remaining value, to the inherited valoareTotala. confirmed is set and a summary with
     * the total and codMoneda is shown only when at least one row was ticked; otherwise confirmed
     * is left as it was.
     */
    @Override
    void generate() {
        BazaChitanteTableModel tm = ((BazaChitanteTableModel)tblResults.getModel());
        int offset = tm.getOffset();

        for (int i=0; i<tm.getRowCount(); i++) {
            // Checkbox cells start as Boolean false in both loaders and are replaced through
            // setValueAt when the user ticks them.
            if ((Boolean)(tm.getValueAt(i, 6 + offset))) {
                selectedChitante.add(IncasarePlata.getIncasarePlata(tm.getId(i)));
                valoareTotala = valoareTotala.add((BigDecimal)tm.getValueAt(i, 4));
            }
        }

        if (!selectedChitante.isEmpty()) {
            confirmed = true;
            Messages.showWarning(this, "Chitantele selectate de dvs. vor fi trecute la rubrica 'Mentiuni'. "
              + "Produsele/Serviciile trebuie sa fie introduse insa pe factura. \n"   
              + "Valoarea lor totala nu trebuie fi mai mica decat suma totala de pe chitante.\n"          
              + "Suma totala a chitantelor selectate este de " + valoareTotala + " " + codMoneda + ".", "Creare pe baza de chitante");

        }
    }
    
    /**
     * Returns the dialog's own list, so later changes to it are visible to the caller.
     */
    public ArrayList<IncasarePlata> getChitante() {
        return selectedChitante;
    }
    
    /**
     * Opens the dialog on the Swing event thread with a fresh frame and the current date, using
     * the first constructor and therefore the demo client.
     */
    public static void main(String[] args) {
        java.awt.EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                new JDialogCreareBazaChitante(new javax.swing.JFrame(), true, new Date());
            }
        });
    }
}
