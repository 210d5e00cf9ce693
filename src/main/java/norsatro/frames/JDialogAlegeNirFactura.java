/*
 * Builds a table of checkboxes from one SQL query over NIR transactions and their lines. nirs
 * holds one map per table row, in the same order, so row i of the model always describes
 * nirs.get(i). On "Alege", onOk copies the maps of the ticked rows into listaNIRuri and closes the
 * dialog. Closing any other way leaves listaNIRuri empty. The title shows the supplier's name,
 * followed by the CIF in parentheses when one is given.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import norsatro.Common;
import norsatro.db.DBAccess;

/**
 * Lists the valid NIRs of a supplier that no purchase document accompanies yet, so that the user
 * ticks those the supplier invoice accompanies. getListaNIRuri() returns the ticked NIRs as maps
 * with the keys "id", "numar", "data" and "valoare" (the shape of
 * DocumentAchizitie.getListaBasicInfoNIR); it is empty when nothing was chosen.
 */
public class JDialogAlegeNirFactura extends JDialog {

    /**
     * The result of the dialog, filled only by onOk.
     */
    private ArrayList<HashMap> listaNIRuri = new ArrayList<HashMap>();
    /**
     * Parallel to the rows of tableModel; rows are only ever appended, together with their map.
     */
    private ArrayList<HashMap> nirs = new ArrayList<HashMap>();
    private DefaultTableModel tableModel;

    public JDialogAlegeNirFactura(Window parent, boolean modal, String denumireFurnizor, String cif, int furnizorId,
            ArrayList<Integer> idNIRuriDejaLegate) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Alege NIR-uri - " + denumireFurnizor + (cif == null || cif.isEmpty() ? "" : " (" + cif + ")"));

        tableModel = new DefaultTableModel(new Object[] { "Alege", "Numar NIR", "Data", "Valoare" }, 0) {
            @Override
            public Class<?> getColumnClass(int col) {
                // A Boolean class makes JTable draw column 0 as checkboxes, and it is the only
                // editable column.
                return col == 0 ? Boolean.class : String.class;
            }

            @Override
            public boolean isCellEditable(int row, int col) {
                return col == 0;
            }
        };
        // Runs before the border is chosen, so the row count is already known.
        loadNIRuri(furnizorId, idNIRuriDejaLegate);

        JTable table = new JTable(tableModel);
        table.getColumnModel().getColumn(0).setMaxWidth(50);
        JScrollPane scroll = new JScrollPane(table);
        scroll.setPreferredSize(new Dimension(450, 250));
        scroll.setBorder(BorderFactory.createTitledBorder(tableModel.getRowCount() > 0 ? "NIR-uri ale furnizorului"
                : "Furnizorul nu are NIR-uri care sa nu fie legate de un document"));

        JPanel buttonPanel = new JPanel();
        JButton okButton = new JButton("Alege", new ImageIcon("./images/buttons/documents.gif"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onOk();
            }
        });
        buttonPanel.add(okButton);
        JButton backButton = new JButton("Inapoi", new ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPanel.add(backButton);

        getContentPane().add(scroll, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * Valid NIRs (and NIR stornos, with a negative value) of the supplier, newest first, leaving
     * out those linked to a purchase document and those already chosen on the document being
     * edited.
     */
    private void loadNIRuri(int furnizorId, ArrayList<Integer> idNIRuriDejaLegate) {
        try {
            // The LEFT JOINs keep NIRs that have no lines; for them the SQLite TOTAL gives 0.0, so
            // the value is 0.00 and not null. Example: lines of 3 × 10.50 and 2 × 4.25 give 40.00,
            // or -40.00 when tip_operatie is 'Z'.
            ResultSet rs = DBAccess.queryRowsWithParams("SELECT t.tranzactie_id AS id, t.serie AS serie, t.nr_doc AS nr_doc, t.data AS data, "
                    + "ROUND(TOTAL(tdr.cantitate * tdr.pret_intrare) * (CASE WHEN t.tip_operatie = 'Z' THEN -1 ELSE 1 END), 2) AS valoare "
                    + "FROM tranzactii AS t "
                    + "LEFT JOIN tranzactii_detalii AS td ON td.tranzactie_id = t.tranzactie_id "
                    + "LEFT JOIN tranzactii_detalii_reale AS tdr ON tdr.tranzactie_detaliu_id = td.tranzactie_detaliu_id "
                    + "WHERE t.tip_doc = 'NIR' AND t.status = 'v' AND t.furnizor_id = ? "
                    + "AND t.tranzactie_id NOT IN (SELECT nir_id FROM legaturi_nir_documente_achizitii_plati WHERE nir_id IS NOT NULL) "
                    + "GROUP BY t.tranzactie_id ORDER BY t.data DESC, t.tranzactie_id DESC", furnizorId);
            while (rs.next()) {
                // NIRs already chosen on the document being edited are filtered out here in Java
                // rather than in the SQL.
                if (idNIRuriDejaLegate != null && idNIRuriDejaLegate.contains(rs.getInt("id"))) {
                    continue;
                }
                HashMap nir = new HashMap();
                // The id is stored as a String, not an int.
                nir.put("id", rs.getString("id"));
                // The series and the number are joined with no separator.
                nir.put("numar", rs.getString("serie") + rs.getString("nr_doc"));
                try {
                    // The ISO date from the database is reformatted for display; a date that
                    // cannot be parsed is shown as empty.
                    nir.put("data", Common.dateFormat.format(Common.isoDateFormat.parse(rs.getString("data"))));
                } catch (ParseException ex) {
                    nir.put("data", "");
                }
                nir.put("valoare", rs.getString("valoare"));
                nirs.add(nir);
                tableModel.addRow(new Object[] { Boolean.FALSE, nir.get("numar"), nir.get("data"), nir.get("valoare") });
            }
            rs.close();
        } catch (SQLException e) {
            // On failure the table keeps the rows read before the error.
            e.printStackTrace();
        }
    }

    private void onOk() {
        for (int i = 0; i < nirs.size(); i++) {
            // Model row i matches nirs.get(i) because both were filled in the same loop.
            if (Boolean.TRUE.equals(tableModel.getValueAt(i, 0))) {
                listaNIRuri.add(nirs.get(i));
            }
        }
        dispose();
    }

    public ArrayList<HashMap> getListaNIRuri() {
        // Returns the list itself, not a copy.
        return listaNIRuri;
    }
}
