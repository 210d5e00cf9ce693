/*
 * Shows a modal search dialog that lists validated NIR documents, lets the user tick one, and
 * hands the chosen transaction back to the caller. The constructor rebuilds the inherited filter
 * panel into supplier, date and series groups. The nested table model's getData turns those filter
 * values into one aggregated SQL query whose rows fill the table. Ticking a row goes through the
 * model's isCellEditable and setValueAt, which refuse NIRs used in internal transfers and keep a
 * single box checked. generate then checks the ticked NIR, stores it for getTranzactie, adds its
 * value to valoareTotala and closes the dialog.
 */
package norsatro.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Serie;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.CheckBoxCellEditor;
import norsatro.swingutils.CheckBoxCellRenderer;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;

public class JDialogCreareBazaNir extends JDialogCreareBaza {

    /**
     * Filled by generate and read by the caller through getTranzactie; it is cleared before each
     * add, so after generate it holds at most one transaction.
     */
    private ArrayList<Tranzactie> tranzactiiSelectate = new ArrayList<Tranzactie>();

    /**
     * Picks which NIRs getData lists: true keeps rows with tip_operatie 'I', false keeps rows with
     * 'Z'; the constructor always overwrites this initial value.
     */
    private boolean storno = true;


    private JPanel panelCautare = new JPanel();
    private JPanel panelDate = new JPanel();
    private JPanel panelSerie = new JPanel();
    private JLabel labelDocInsotitor;
    private JLabel labelFurnizor;
    private JPanel panelFurnizor;
    private JTextField fieldDocInsotitor;
    private SBACPanel acpFurnizor;


    /**
     * creeazaNirRetur switches the button captions, title, border text and action alignment
     * between the reversal wording and the create-from-NIR wording, and is copied into storno for
     * the query.
     */
    public JDialogCreareBazaNir(Dialog parent, boolean creeazaNirRetur) {
        super(parent, true);
        this.storno = creeazaNirRetur;
        setLocationRelativeTo(parent);
        // The table is assigned before the model is installed because refreshData calls
        // tblResults.updateColumnWidths, which needs the table to exist.
        this.tblResults = new BazaTranzactiiTable(pnlTable);
        btnSearch.setText("Filtreaza");
        pnlFilters.setBorder(BorderFactory.createTitledBorder("Cautare NIR-uri"));
        btnCreate.setText(creeazaNirRetur ? "Storneaza" : "Creeaza");
        btnCreateMore.setText(creeazaNirRetur ? "Storneaza" : "Creeaza");
        if (!creeazaNirRetur) {
            setTitle("Creeaza pe baza de nir");
        } else {
            setTitle("Alegeti NIR-ul de stornat");
        }
        if (!creeazaNirRetur) {
            pnlCreate.setBorder(BorderFactory.createTitledBorder("Bifati NIR-urile pe baza carora doriti sa emiteti avizul."));
        } else {
            pnlCreate.setBorder(BorderFactory.createTitledBorder("Bifati NIR-ul pe baza caruia doriti sa emiteti NIR-ul retur."));
        }
        pnlNoResults.setLabel("Nu exista niciun NIR care sa corespunda criteriilor de cautare!");
        // The 'n' passed here matches the one given to Common.getSeries below, so the filters and
        // the series list work on the same document kind.
        initFilters(null, null, new BazaTranzactiiTableModel(), 'n');

        //rebuild the filters panel as three grouped panels
        pnlFilters.removeAll();
        // The inherited date, series and number controls are re-added below into three titled-less
        // sub-panels laid out side by side in columns 0, 1 and 2 of pnlFilters.
        panelCautare.setLayout(new GridBagLayout());
        labelFurnizor = new JLabel();
        labelFurnizor.setText("Furnizor");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panelCautare.add(labelFurnizor, gridBagConstraints);
        // The supplier text typed here is matched by getData against f.denumire with a LIKE
        // pattern, not against the supplier id.
        acpFurnizor = new SBACPanel("furnizori", "denumire", "furnizor_id", " and deleted!='y'", true);
        acpFurnizor.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panelCautare.add(acpFurnizor, gridBagConstraints);
        labelDocInsotitor = new JLabel();
        labelDocInsotitor.setText("Doc insotitor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        panelCautare.add(labelDocInsotitor, gridBagConstraints);
        fieldDocInsotitor = new JTextField();
        fieldDocInsotitor.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panelCautare.add(fieldDocInsotitor, gridBagConstraints);

        panelDate.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panelDate.add(lblDateFrom, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panelDate.add(pnlDateFrom, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        panelDate.add(lblDateTo, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panelDate.add(pnlDateTo, gridBagConstraints);

        panelSerie.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        panelSerie.add(lblSeries, gridBagConstraints);


        // A placeholder series with id -1 is put first and selected, and getData skips the series
        // condition for id -1, so the default lists NIRs of every series.
        Serie[] serii = Common.getSeries('n');
        DefaultComboBoxModel model = new DefaultComboBoxModel(serii);
        model.insertElementAt(new Serie("", "Toate", -1, ""), 0);
        cmbSeries.setModel(model);
        cmbSeries.setSelectedIndex(0);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        panelSerie.add(cmbSeries, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        panelSerie.add(lblNumber, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        panelSerie.add(txtNumber, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        pnlFilters.add(panelCautare, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        pnlFilters.add(panelDate, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        pnlFilters.add(panelSerie, gridBagConstraints);

        if (creeazaNirRetur) {
            // center the action buttons when reversing a NIR
            JScrollPane scr = (JScrollPane)this.getContentPane();
            JPanel comp = (JPanel)scr.getViewport().getView();
            // GridBagLayout.getConstraints returns a copy, which is why the changed anchor has to
            // be written back with setConstraints to take effect.
            GridBagConstraints constraints = ((GridBagLayout)comp.getLayout()).getConstraints(this.pnlActions);
            constraints.anchor = GridBagConstraints.CENTER;
            ((GridBagLayout)comp.getLayout()).setConstraints(this.pnlActions,constraints);

        }

        // The warning appears only when initial-stock items still have stock and initComponents
        // finds no NIR with tip_operatie 'Z'.
        if (hasInitialStockItems() && initComponents()) {
            // The message is queued on the event thread rather than shown while the dialog is
            // still being constructed.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    Messages.showWarning(JDialogCreareBazaNir.this, "Aveti pe stoc produse intrate prin import de stoc initial!\nDaca doriti sa le stornati folositi optiunea de Storno Stoc Initial din Nomenclatorul de Gestiuni!", "Atentie!");
                }
            });
        }

    }

    /**
     * Creates new supplier label, autosuggest panel and document field, replacing the instances
     * the constructor placed in panelCautare, and then resets the content pane to a new
     * GridBagLayout and packs the dialog.
     */
    private void initFurnizorPanel() {
        panelFurnizor = new javax.swing.JPanel();
        labelFurnizor = new javax.swing.JLabel();
        // Unlike the constructor, this autosuggest panel is built with the four-argument
        // constructor, without the trailing true flag.
        acpFurnizor = new SBACPanel("furnizori", "denumire", "furnizor_id", " and deleted!='y'");
        fieldDocInsotitor = new javax.swing.JTextField();
        labelDocInsotitor = new javax.swing.JLabel();

        panelFurnizor.setLayout(new java.awt.GridBagLayout());

        labelFurnizor.setText("Furnizor");
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        panelFurnizor.add(labelFurnizor, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 5);
        panelFurnizor.add(acpFurnizor, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        panelFurnizor.add(fieldDocInsotitor, gridBagConstraints);

        labelDocInsotitor.setText("Doc insotitor");
        gridBagConstraints = new java.awt.GridBagConstraints();
        panelFurnizor.add(labelDocInsotitor, gridBagConstraints);

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new java.awt.GridBagLayout());


        pack();
    }

    /**
     * Column 0 gets a multi-line renderer, column 6 a checkbox renderer and editor; every other
     * column is drawn with a CellLabel and edited with the default editor.
     */
    private class BazaTranzactiiTable extends SBJTable {

        public BazaTranzactiiTable(JPanel p) {
            super(p);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 0) { //Nr. crt.
                // allow multiline display
                return new MultiLineCellRenderer(this);
            } else if (column == 6) { //bifa
                return new CheckBoxCellRenderer();
            } else {
                return new CellLabel();
            }
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 6) { //bifa
                return new CheckBoxCellEditor();
            } else {
                return super.getCellEditor(row, column);
            }
        }
    }

    /**
     * Each data row holds eight values: the seven visible columns plus the transaction id at index
     * 7, which has no column name and is read only through getValueAt and getId.
     */
    public class BazaTranzactiiTableModel extends SBAbstractTableModel {

        /**
         * Index of the one row whose box is ticked, or -1 when none is; setValueAt uses it to
         * clear the previous tick.
         */
        int selectedRow = -1;

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the checkbox column can be edited, and each call for it queries
            // transfer_aviz_nir by the row's transaction id, so the check runs against the
            // database every time.
            if (col == 6) { //bifa
                // a NIR used in an internal transfer cannot be selected
                Integer idTranzactie = (Integer) getValueAt(row, 7);
                String query = "SELECT * FROM transfer_aviz_nir WHERE tranzactie_id = ?";
                boolean esteTransfer = false;
                ResultSet rs = DBAccess.queryRowsWithParams(query, new Object[] {
                            idTranzactie});
                try {
                    if (rs.next()) {
                        esteTransfer = true;
                    }
                } catch (SQLException ex) {
                    ex.printStackTrace();
                    new JDialogError(JDialogCreareBazaNir.this, ex).setVisible(true);
                }
                // On a match the NIR number from column 1 is put in the error message and the tick
                // is refused.
                if (esteTransfer) {
                    String extra = (String) getValueAt(row, 1);
                    Messages.showError(JDialogCreareBazaNir.this, "NIR-ul selectat (" + extra + ") a fost utilizat in transferul intern de produse." + "\n" + "Operatiunea de stornare nu este permisa!", "Atentie!");
                    return false;
                }
                return true;
            } else {
                return false;
            }

        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Keeps a single selection: with row 2 ticked, ticking row 5 first resets row 2 to
            // false, then stores true in row 5 and sets selectedRow to 5; unticking row 5 sets it
            // back to -1.
            if (col == 6) { //bifa
                //uncheck other selected boxes
                if (selectedRow >= 0 && selectedRow < data.size()) {
                    data.get(selectedRow)[col] = false;
                }
                //check box
                data.get(row)[col] = value;
                fireTableDataChanged();
                boolean isChecked = (Boolean) value;
                if (isChecked) {
                    selectedRow = row;
                } else {
                    selectedRow = -1;
                }
            }
            fireTableRowsUpdated(row, row);
        }

        @Override
        public ArrayList<Object[]> getData() {
            ArrayList<Object[]> results = new ArrayList<Object[]>();
            String dataInceput = null;
            String dataSfarsit = null;
            // If either date picker yields a value the formatter rejects, both bounds become null
            // and getData adds no date condition at all.
            try {
                dataInceput = Common.isoDateFormat.format(dateFrom.getDate());
                dataSfarsit = Common.isoDateFormat.format(dateTo.getDate());
            } catch (Exception e) {
                dataInceput = null;
                dataSfarsit = null;
            }
            // limit result on auto refresh
            String wLimit = "";
            // The limit applies to one load only: the flag is cleared here, so the next load
            // without a new auto refresh returns every matching row.
            if (autoRefresh) {
                autoRefresh = false;
                wLimit = "LIMIT " + rowLimit;
            }
            String query;
            // The VAT-payer query adds a valoare_tva total; otherwise both queries select the same
            // columns with the same joins and filters.
            if (Common.isPlatitorTva()) {
                // The factura column joins the invoice number and the linked purchase document
                // number with a comma only when both are non-empty: '123' and 'AB 7' give '123, AB
                // 7', '' and 'AB 7' give 'AB 7', and '123' with no linked document gives '123'.
                query = "SELECT IFNULL(f.denumire, '') AS furnizor, "
                        + "(t.numar_factura || "
                        + "(case when (t.numar_factura = '') then (ifnull(docAchiz.serie_numar,'')) else "
                        + "(case when (docAchiz.serie_numar is not null and docAchiz.serie_numar != '') then ', '|| ifnull(docAchiz.serie_numar, '') else ifnull(docAchiz.serie_numar, '') end) "
                        + "end)) AS factura, "
                        + "s.serie||t.nr_doc AS numar_nir, t.data AS data, t.rowid AS id, t.precizie AS precizie, "
                        + "case when gprim.denumire!='' or gprim.denumire is not null then gprim.denumire else gpred.denumire end AS primitor, "
                        + "total(tdr.cantitate * tdr.pret_intrare) AS valoare, "
                        + "total(tdr.cantitate * tdr.pret_intrare * (0.0000 + ifnull(tva.procent, 0)) / 100) AS valoare_tva, "
                        + "t.precizie AS precizie, "
                        + "total (tdr.cantitate) AS cant_nir, "
                        + "total (tdr.cantitate_stornata) AS cant_nir_stornata "
                        + "FROM tranzactii AS t LEFT JOIN furnizori AS f "
                        + "ON(f.furnizor_id = t.furnizor_id) "
                        + "INNER JOIN serii as s ON(s.serie_id = t.serie_id) "
                        + "LEFT JOIN gestiuni as gprim ON(gprim.gestiune_id = t.primitor_gestiune_id) "
                        + "LEFT JOIN gestiuni as gpred ON(gpred.gestiune_id = t.predator_gestiune_id) "
                        + "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) "
                        + "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "
                        + "LEFT JOIN cote_tva AS tva ON(td.tva_id = tva.tva_id) "
                        + "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) "
                        + "LEFT JOIN legaturi_nir_documente_achizitii_plati AS leg ON(t.tranzactie_id = leg.nir_id) "
                        + "LEFT JOIN documente_achizitii AS docAchiz ON (leg.document_achizitie_id = docAchiz.document_achizitie_id) "
                        + "WHERE t.status='v' and t.tip_doc='NIR' " + (storno ? " and t.tip_operatie='I'" : " and t.tip_operatie='Z'");
            } else {
                query = "SELECT IFNULL(f.denumire, '') AS furnizor, "
                        + "(t.numar_factura || "
                        + "(case when (t.numar_factura = '') then (ifnull(docAchiz.serie_numar,'')) else "
                        + "(case when (docAchiz.serie_numar is not null and docAchiz.serie_numar != '') then ', '|| ifnull(docAchiz.serie_numar, '') else ifnull(docAchiz.serie_numar, '') end) "
                        + "end)) AS factura, "
                        + "s.serie||t.nr_doc AS numar_nir, t.data AS data, t.rowid AS id, t.precizie AS precizie, "
                        + "case when gprim.denumire!='' or gprim.denumire is not null then gprim.denumire else gpred.denumire end AS primitor, "
                        + "total(tdr.cantitate * tdr.pret_intrare) AS valoare, "
                        + "t.precizie AS precizie, "
                        + "total (tdr.cantitate) AS cant_nir, "
                        + "total (tdr.cantitate_stornata) AS cant_nir_stornata "
                        + "FROM tranzactii AS t LEFT JOIN furnizori AS f "
                        + "ON(f.furnizor_id = t.furnizor_id) "
                        + "INNER JOIN serii as s ON(s.serie_id = t.serie_id) "
                        + "LEFT JOIN gestiuni as gprim ON(gprim.gestiune_id = t.primitor_gestiune_id) "
                        + "LEFT JOIN gestiuni as gpred ON(gpred.gestiune_id = t.predator_gestiune_id) "
                        + "INNER JOIN tranzactii_detalii AS td ON(t.tranzactie_id = td.tranzactie_id) "
                        + "INNER JOIN tranzactii_detalii_reale AS tdr ON(td.tranzactie_detaliu_id = tdr.tranzactie_detaliu_id) "
                        + "LEFT JOIN articole AS a ON(a.articol_id = td.articol_id) "
                        + "LEFT JOIN legaturi_nir_documente_achizitii_plati AS leg ON(t.tranzactie_id = leg.nir_id) "
                        + "LEFT JOIN documente_achizitii AS docAchiz ON (leg.document_achizitie_id = docAchiz.document_achizitie_id) "
                        + "WHERE t.status='v' and t.tip_doc='NIR' " + (storno ? " and t.tip_operatie='I'" : " and t.tip_operatie='Z'");
            }

            // Extra filters are appended to the WHERE clause before GROUP BY, so they narrow the
            // detail rows that feed the totals.
            Serie serieNir = (Serie) cmbSeries.getSelectedItem();
            if (serieNir != null && serieNir.getSerieId() != -1) {
                query += " AND t.serie_id = " + serieNir.getSerieId();
            }
            if (!txtNumber.getText().equals("")) {
                // numar_nir is the series plus document number alias, so a typed number is matched
                // against that combined text.
                query += " AND numar_nir LIKE " + Common.likePattern(txtNumber.getText());
            }
            if (acpFurnizor != null && !acpFurnizor.getText().isEmpty()) {
                query += " AND f.denumire LIKE " + Common.likePattern(acpFurnizor.getText());
            }
            if (fieldDocInsotitor != null && !fieldDocInsotitor.getText().isEmpty()) {
                String docInsotitor = Common.likePattern(fieldDocInsotitor.getText());
                // The one pattern is tried against the invoice number, the invoice series and the
                // linked purchase document number, so a match on any of them keeps the row.
                query = query + " AND (t.numar_factura like " + docInsotitor + " OR t.serie_factura like " + docInsotitor + " OR docAchiz.serie_numar like " + docInsotitor + ") ";
            }
            // Both date bounds are inclusive, and the ISO text is wrapped in date() to compare it
            // with t.data.
            query += dataInceput != null ? " AND t.data >= date(" + Common.quoteSql(dataInceput) + ") " : " ";
            query += dataSfarsit != null ? " AND t.data <=date(" + Common.quoteSql(dataSfarsit) + ")" : " ";
            // only NIRs that are not fully reversed
            query = query + " group by t.rowid ";
            // With 10 units received and 4 reversed the NIR stays listed; with 10 and 10 it is
            // dropped.
            query = query + " HAVING cant_nir <> cant_nir_stornata ";
            // Newest transactions come first, so with a limit the table shows the most recent
            // NIRs.
            query = query + " ORDER BY t.tranzactie_id desc ";
            query += wLimit;

            int count = 0; // row counter
            try {
                ResultSet rs = DBAccess.queryRows(query);
                // The date column shows this text only when a row's date cannot be parsed.
                String dataEmitere = "-"; // default string in case date is wrong for some reason
                while (rs.next()) {
                    try {
                        // formatted date
                        dataEmitere = Common.dateFormat.format(Common.isoDateFormat.parse(rs.getString("data")));
                    } catch (ParseException ex) {
                        ex.printStackTrace();
                    }
                    // prepare row
                    int precizie = rs.getInt("precizie");
                    // The value is rounded to at least two decimals: precizie 0 becomes 2 and
                    // 12.345 shows as 12.35 with HALF_UP, while precizie 3 keeps three decimals.
                    precizie = precizie < 2 ? 2 : precizie;
                    Object[] row = new Object[]{
                        results.size() + 1,
                        rs.getString("numar_nir"),
                        rs.getString("factura"),
                        rs.getString("furnizor"),
                        dataEmitere,
                        rs.getBigDecimal("valoare").setScale(precizie, RoundingMode.HALF_UP),
                        false,
                        rs.getInt("id")};
                    // append row
                    results.add(row);
                    count++;
                }
                rs.close();
            } catch (SQLException sqlexc) {
                sqlexc.printStackTrace();
            }
            lblError.setText("");
            // The notice shows only on a limited load that filled the limit; with rowLimit 50 and
            // exactly 50 rows it appears even when no further row exists.
            if (!wLimit.isEmpty() && (count >= rowLimit)) {
                lblError.setText("* Sunt afisate primele " + rowLimit + " rezultate");
            }

            return results;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data.get(row)[col];
        }

        /**
         * Prepares the columns of the NIR table
         */
        @Override
        public void refreshData() {
            // update column names and column widths
            columnNames = new String[]{
                "Nr. crt.", "Numar", "Doc insotitor", "Furnizor", "Data",
                "Valoare", ""};
            // The seven widths pair with the seven column names; the hidden id at index 7 gets
            // neither.
            preferredColumnWidths = new int[]{30, 30, 50, 170, 120, 60, 20};
            fireTableStructureChanged();
            //update also table 
            tblResults.updateColumnWidths();

            // Column names and widths are set and the structure event fired before the parent
            // reloads the data.
            super.refreshData();
        }

        @Override
        public int getId(int row) {
            // Returns the transaction id kept at hidden index 7, the value generate uses to look
            // up the NIR.
            return (Integer) data.get(row)[7];
        }
    }

    @Override
    void generate() {
        BazaTranzactiiTableModel tm = (BazaTranzactiiTableModel)tblResults.getModel();
        for (int i = 0; i < tm.getRowCount(); i++) {
            if ((Boolean) tm.getValueAt(i, 6)) {
                try {
                    // a NIR without any VAT rate cannot be reversed by a VAT payer
                    ResultSet rsTvaTotal = DBAccess.queryRows("select total(td.tva_id) tvaTotal from tranzactii t left join tranzactii_detalii td on td.tranzactie_id=t.tranzactie_id where t.tranzactie_id = " + tm.getId(i));
                    if (rsTvaTotal.next()) {
                        // The check stops generation only for a VAT payer, and the early return
                        // leaves the dialog open with nothing confirmed.
                        if (Common.isPlatitorTva() && java.math.BigDecimal.valueOf(rsTvaTotal.getDouble("tvaTotal")).compareTo(BigDecimal.ZERO) <= 0) {
                            Messages.showError(this, "NIR-ul selectat a fost creat ca neplatitor de TVA. \nOperatiunea de stornare nu se poate efectua.", "Eroare");

                            return;
                        }
                    }

                    // Clearing before the add keeps only the last ticked NIR in the list.
                    tranzactiiSelectate.clear();

                    tranzactiiSelectate.add(Tranzactie.get(tm.getId(i)));

                } catch (SQLException ex) {
                    ex.printStackTrace();
                }

                // The row's rounded value from column 5 is added to valoareTotala even if the
                // lookup above threw an SQLException.
                valoareTotala = valoareTotala.add((BigDecimal) tm.getValueAt(i, 5));
            }
        }

        // The dialog closes and reports confirmation only when a transaction was actually stored;
        // otherwise it stays open.
        if (!tranzactiiSelectate.isEmpty()) {
            confirmed = true;
            dispose();
        }
    }

    public ArrayList<Tranzactie> getTranzactie() {
        return tranzactiiSelectate;
    }

    /**
     * Returns true when no NIR with tip_operatie 'Z' exists; any such row sets the result to
     * false, and an SQLException leaves it true.
     */
    public boolean initComponents() {
        boolean rez = true;


        String query = "SELECT * FROM tranzactii where tip_doc='NIR' and tip_operatie='Z'";
        try {
            ResultSet rs = DBAccess.queryRows(query);
            while (rs.next()) {
                rez = false;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rez;
    }

    /**
     * Returns true when an initial-stock document ('SI') still has stock: its article, warehouse,
     * entry price and entry date must match a stock row with a warehouse id above zero and a
     * positive quantity.
     */
    public boolean hasInitialStockItems() {
        try {
            String query = " select sa.articol_id " +
                    " from (" + Tranzactie.buildProfitQuery(" 1=1 and tip_doc='SI' ") + ") tv " +
                    " left join (" + StocArticol.buildStocQuery("") + ") as sa on sa.articol_id=tv.articol_id" +
                    " and tv.primitor_gestiune_id=sa.gestiune_id and tv.pret_intrare=sa.pret and tv.data=sa.data_intrarii " +
                    " where sa.gestiune_id>0 and sa.cantitate>0 order by tv.tranzactie_id ";
            ResultSet rs1 = DBAccess.queryRows(query);
            if (rs1.next()) {
                rs1.close();
                return true;
            }
            rs1.close();
            return false;
        } catch (SQLException ex) {
            // A query failure is reported as having no initial-stock items, so the constructor
            // then shows no warning.
            return false;
        }
    }

    public static void main(String[] args) {

        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Selects the current company before building the dialog, so its queries run
                // against that company's data.
                Common.switchFirma(Common.getCurrentFirma());
                (new JDialogCreareBazaNir(null, true)).setVisible(true);
            }
        });

    }

}
