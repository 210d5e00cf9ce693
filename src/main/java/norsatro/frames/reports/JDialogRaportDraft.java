/*
 * Lists the drafts stored in document_draft, a key/value table where one draft id spans many rows.
 * buildQuery pivots these into six rows per id, filtered by the draft date range and, optionally,
 * the document type. getQueryResult then gives PagingModelDraft the draft count and the rows.
 * DraftTable's row buttons resume a draft in its document dialog or delete it, and both paths list
 * the drafts again afterwards. buildLayout must run before initTable, which adds the date pickers
 * to the panels buildLayout creates.
 */
package norsatro.frames.reports;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Aviz;
import norsatro.db.beans.DocumentDraft;
import norsatro.db.beans.Factura;
import norsatro.db.beans.Inventar;
import norsatro.db.beans.NIR;
import norsatro.db.beans.Proforma;
import norsatro.frames.JDialogDraftFactura;
import norsatro.frames.JDialogDraftInventar;
import norsatro.frames.JDialogDraftNir;
import norsatro.frames.reports.pm.PagingModelDraft;
import norsatro.swingutils.EditDeleteButtonCell;
import norsatro.swingutils.SBDatePicker;

/**
 * Drafts report (Rapoarte > Alte rapoarte > Ciorne): lists the documents saved as drafts; a draft
 * is resumed in its document dialog (edit button) or deleted (delete button).
 */
public class JDialogRaportDraft extends JDialogRaport {

    /** Header keys shown by PagingModelDraft, in the order it expects them for each draft. */
    static final String[] KEYS = {"Primitor_Denumire", "data_draft", "utilizator", "ip", "tip_document", "client_denumire"};

    /**
     * These hold the date pickers created in initTable.
     */
    private JPanel fromDatePanel;
    private JPanel toDatePanel;
    /**
     * Index 0 ("Toate") means no type filter; the other entries are the DocumentDraft type names.
     */
    private JComboBox tipCombo;
    private JButton filterButton;
    private JButton exitButtonDraft;

    public JDialogRaportDraft(Frame parent, boolean modal) {
        super(parent, modal);
        buildLayout();
        setJBSearchButton(filterButton);
        setJBExitButton(exitButtonDraft);
        initReport(null, null, null, new PagingModelDraft(), null, null);
        noResultsPanel.setLabel("Nu exista nici o ciorna care sa corespunda criteriilor de cautare!");
        setLocationRelativeTo(parent);
    }

    /**
     * One row per draft and key of KEYS, ordered by draft: PagingModelDraft folds the rows of a
     * draft into one record after its fifth counted key, so every draft must bring each key exactly
     * once (missing ones empty). Supplier names (NIR, inventory) come under client_denumire.
     */
    @Override
    protected String buildQuery() {
        // Each key adds one SELECT grouped by id that takes the matching value, or '' when there
        // is none, tagged with ord = i. UNION ALL keeps all six rows per draft. For i = 0 this
        // reads: SELECT id, 'Primitor_Denumire' AS key, ifnull(max(CASE WHEN key =
        // 'Primitor_Denumire' THEN value END), '') AS value, 0 AS ord FROM document_draft GROUP BY
        // id.
        StringBuilder pivot = new StringBuilder();
        for (int i = 0; i < KEYS.length; i++) {
            String match = i == KEYS.length - 1 ? "key IN ('client_denumire', 'Furnizor_denumire')" : "key = '" + KEYS[i] + "'";
            pivot.append(i > 0 ? " UNION ALL " : "").append("SELECT id, '").append(KEYS[i]).append("' AS key, ifnull(max(CASE WHEN ")
                    .append(match).append(" THEN value END), '') AS value, ").append(i).append(" AS ord FROM document_draft GROUP BY id");
        }
        // Parameters follow the placeholders in order: start date, end date, then the type only
        // when one is selected.
        ArrayList<Object> params = new ArrayList<Object>();
        // Dates go in ISO form and are compared through date(), so both the first and last day are
        // included whole.
        params.add(Common.isoDateFormat.format(startDatePicker.getDate()));
        params.add(Common.isoDateFormat.format(endDatePicker.getDate()));
        String whereTip = "";
        if (tipCombo.getSelectedIndex() > 0) {
            whereTip = " AND id IN (SELECT id FROM document_draft WHERE key = 'tip_document' AND value = ?)";
            params.add(tipCombo.getSelectedItem().toString());
        }
        // Stored so that getQueryResult can run both the count and the row query with the same
        // values.
        queryParams = params.toArray();
        // Highest id comes first, and ord keeps each draft's rows in KEYS order, as the model
        // reads them.
        return "SELECT id, key, value FROM (" + pivot + ") WHERE id IN (SELECT id FROM document_draft "
                + "WHERE key = 'data_draft' AND date(value) BETWEEN date(?) AND date(?))" + whereTip + " order by id DESC, ord";
    }

    /** The model needs the number of drafts, not of rows, before it reads them. */
    @Override
    protected void getQueryResult() {
        // recordCount is set before loadRecords runs; if the count query returns no row it is 0.
        // An SQLException is printed and leaves the model as it was.
        try {
            sqlQuery = buildQuery();
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT count(DISTINCT id) FROM (" + sqlQuery + ")", queryParams);
            pagingModel.recordCount = rs.next() ? rs.getInt(1) : 0;
            rs.close();
            rs = DBAccess.queryRowsWithParams(sqlQuery, queryParams);
            pagingModel.resultSet = rs;
            pagingModel.loadRecords();
            // The result set is closed right after loadRecords, so the model must read everything
            // during that call.
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initTable() {
        table = new DraftTable();
        // The period starts at the oldest draft, so every draft is listed at first.
        Date start = null;
        try {
            // With no drafts, min() gives NULL and the start date falls back to today.
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT min(date(value)) FROM document_draft WHERE key = 'data_draft'");
            if (rs.next() && rs.getString(1) != null) {
                start = Common.isoDateFormat.parse(rs.getString(1));
            }
            rs.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        defaultStartDate = start != null ? start : new Date();
        startDatePicker = new SBDatePicker(defaultStartDate);
        endDatePicker = new SBDatePicker(new Date());
        fromDatePanel.add(startDatePicker);
        toDatePanel.add(endDatePicker);
    }

    @Override
    public void updateSummary() {
        // Attaches the edit/delete button renderer to the model's last column.
        new EditDeleteButtonCell(table, pagingModel.getColumnCount() - 1);
    }

    /** The table whose edit/delete buttons resume or delete the draft on the selected row. */
    public class DraftTable extends RaportTable {

        @Override
        public void onAfterLoad() {
            // In this report the edit callback resumes the selected draft.
            resumeDraft(getSelectedRow());
        }

        @Override
        public void onRowChanged() {
            // Deletes by the selected row's draft id and lists the drafts again only when the
            // deletion succeeds.
            if (DocumentDraft.deleteDraftById(pagingModel.getId(getSelectedRow()))) {
                refresh();
            }
        }
    }

    /** Opens the draft in the dialog of its document type and lists the drafts again afterwards. */
    private void resumeDraft(int row) {
        // Chooses the dialog from the runtime class of the document the model rebuilt; the type
        // string only refines invoices and NIRs.
        PagingModelDraft pm = (PagingModelDraft) pagingModel;
        String tip = pm.getTipDocument(row);
        Object doc = pm.getDocument(row);
        JDialog dialog;
        if (doc instanceof Factura) {
            // Example: a tip equal to DocumentDraft.avans gives 'a'; any Factura whose tip matches
            // none of the three constants gives 'n'.
            char tipFactura = DocumentDraft.facturaStorno.equals(tip) ? 's' : DocumentDraft.avans.equals(tip) ? 'a'
                    : DocumentDraft.bonFiscal.equals(tip) ? 'b' : 'n';
            dialog = new JDialogDraftFactura(this, true, tipFactura, (Factura) doc);
        } else if (doc instanceof Proforma) {
            dialog = new JDialogDraftFactura(this, true, 'p', (Proforma) doc);
        } else if (doc instanceof Aviz) {
            dialog = new JDialogDraftFactura(this, true, 'z', (Aviz) doc);
        } else if (doc instanceof NIR) {
            dialog = new JDialogDraftNir(this, (NIR) doc, DocumentDraft.nirStorno.equals(tip));
        } else if (doc instanceof Inventar) {
            dialog = new JDialogDraftInventar(this, true, (Inventar) doc);
        } else {
            // Unknown document types get a warning and no refresh.
            Messages.showWarning(this, "Ciorna de tip \"" + tip + "\" nu poate fi deschisa.", "Atentie!");
            return;
        }
        // refresh follows setVisible so the list shows what the dialog saved or removed; for the
        // modal dialogs this runs only once they close.
        dialog.setVisible(true);
        refresh();
    }

    /**
     * Each cell has its own constraints: anchored northwest, 5-pixel insets, and no fill or weight
     * unless the caller changes them.
     */
    private static GridBagConstraints cell(int x, int y) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(5, 5, 5, 5);
        return gbc;
    }

    /**
     * The filter panel sits at row 0 and stretches horizontally; the buttons sit at row 1.
     */
    private void buildLayout() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ciorne");
        getContentPane().setLayout(new GridBagLayout());

        JPanel filterPanel = new JPanel(new GridBagLayout());
        filterPanel.setBorder(BorderFactory.createTitledBorder("Filtrare"));
        fromDatePanel = new JPanel();
        fromDatePanel.setLayout(new BoxLayout(fromDatePanel, BoxLayout.LINE_AXIS));
        fromDatePanel.setPreferredSize(new java.awt.Dimension(140, 20));
        toDatePanel = new JPanel();
        toDatePanel.setLayout(new BoxLayout(toDatePanel, BoxLayout.LINE_AXIS));
        toDatePanel.setPreferredSize(new java.awt.Dimension(140, 20));
        tipCombo = new JComboBox(new DefaultComboBoxModel(new String[]{"Toate", DocumentDraft.factura, DocumentDraft.facturaStorno,
            DocumentDraft.avans, DocumentDraft.bonFiscal, DocumentDraft.proforma, DocumentDraft.aviz, DocumentDraft.nir,
            DocumentDraft.nirStorno, DocumentDraft.inventar}));
        filterPanel.add(new JLabel("De la data"), cell(0, 0));
        filterPanel.add(fromDatePanel, cell(1, 0));
        filterPanel.add(new JLabel("Pana la data"), cell(0, 1));
        filterPanel.add(toDatePanel, cell(1, 1));
        filterPanel.add(new JLabel("Tip document"), cell(2, 0));
        filterPanel.add(tipCombo, cell(3, 0));
        GridBagConstraints gbc = cell(0, 0);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.1;
        getContentPane().add(filterPanel, gbc);

        filterButton = new JButton("Filtreaza", new ImageIcon("./images/buttons/preview.gif"));
        exitButtonDraft = new JButton("Iesire", new ImageIcon("./images/buttons/arrow_left.gif"));
        // Filtering calls the inherited refresh, which runs the query again with the current dates
        // and type.
        filterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                refresh();
            }
        });
        exitButtonDraft.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(filterButton);
        buttonPanel.add(exitButtonDraft);
        gbc = cell(0, 1);
        gbc.anchor = GridBagConstraints.NORTH;
        getContentPane().add(buttonPanel, gbc);
        pack();
    }
}
