/*
 * Dialog that performs a one-time change of the VAT rates. It offers the positive percentages of
 * the rates that are neither deleted nor reverse-charge, with the declared percentage of rate 5
 * preselected. activeaza then runs everything inside one client transaction: it first creates any
 * missing reverse-charge rate, then moves the products, then marks rate 5 deleted. The config flag
 * and the updated flag are set only after the commit succeeds.
 */
package norsatro.frames;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;

/**
 * Replaces the single 0% "Taxare inversa" VAT rate (tva_id 5) by one reverse-charge rate for each
 * VAT percentage in use ("24% T Inversa"...): the missing rates are added, the products on rate 5
 * move to the reverse-charge rate of the percentage chosen here, and rate 5 is marked deleted
 * (CotaTva.is_0_TaxareInversaDeleted then reports the change as done).
 */
public class JDialogActiveazaTaxareInversa extends JDialog {

    private static final int TVA_ID_TAXARE_INVERSA = 5;

    /**
     * Read by the caller through isUpdated after the dialog closes; it stays false on cancel or on
     * failure.
     */
    private boolean updated = false;
    private JComboBox<Integer> procentCombo;

    public JDialogActiveazaTaxareInversa(Window owner, boolean modal) {
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        initComponents();
        setLocationRelativeTo(owner);
    }

    /** True once the reverse-charge rates were activated. */
    public boolean isUpdated() {
        return updated;
    }

    private void initComponents() {
        setTitle("Activare cote taxare inversa");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JPanel panel = new JPanel(new BorderLayout(5, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JTextArea info = new JTextArea("Cota unica \"Taxare inversa\" (0%) va fi inlocuita cu cote de taxare inversa pentru fiecare "
                + "cota TVA folosita (de ex. 24% T Inversa). Produsele care au acum cota \"Taxare inversa\" vor primi cota de "
                + "taxare inversa aleasa mai jos.", 4, 40);
        info.setEditable(false);
        info.setLineWrap(true);
        info.setWrapStyleWord(true);
        info.setOpaque(false);
        panel.add(info, BorderLayout.NORTH);

        // The percentages of the standard rates; the declared percentage of rate 5 comes first selected.
        Vector<Integer> procente = new Vector<Integer>();
        // If this percentage is not among the combo items, the non-editable combo rejects the
        // selection and keeps its first item selected.
        int procentVechi = DBAccess.queryInt("select procent_decl from cote_tva where tva_id = ?", new Object[]{TVA_ID_TAXARE_INVERSA});
        try {
            // Distinct percentages in descending order, for example 24, 19, 9, 5. If the query
            // fails, the combo is left with whatever was read so far, possibly nothing, and
            // activeaza then reports that no rate is available.
            ResultSet rs = DBAccess.queryRowsWithParams("select distinct procent from cote_tva where deleted != ? and taxare_inversa != ? "
                    + "and procent > 0 order by procent desc", new Object[]{"y", "y"});
            while (rs != null && rs.next()) {
                procente.add(rs.getInt(1));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        procentCombo = new JComboBox<Integer>(procente);
        procentCombo.setSelectedItem(procentVechi);
        JPanel choice = new JPanel(new FlowLayout(FlowLayout.LEFT));
        choice.add(new JLabel("Cota TVA (%) pentru produsele cu \"Taxare inversa\""));
        choice.add(procentCombo);
        panel.add(choice, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton("Activeaza", new ImageIcon("./images/buttons/disks.gif"));
        okButton.addActionListener(e -> activeaza());
        buttons.add(okButton);
        JButton exitButton = new JButton("Renunta", new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(e -> dispose());
        buttons.add(exitButton);
        panel.add(buttons, BorderLayout.SOUTH);

        getContentPane().add(panel);
        pack();
    }

    private void activeaza() {
        Integer ales = (Integer) procentCombo.getSelectedItem();
        // A null selection means the combo is empty.
        if (ales == null) {
            Messages.showError(this, "Nu exista nicio cota TVA la care sa fie trecute produsele!", "Atentie");
            return;
        }
        // Looks for an existing reverse-charge rate with a given declared percentage. tva_id 5 is
        // excluded, so the rate being replaced is never picked even if it matches.
        String inversa = "select tva_id from cote_tva where taxare_inversa = ? and deleted != ? and procent_decl = ? and tva_id != ? "
                + "order by tva_id limit 1";
        try {
            DBAccess.beginClientTransaction();
            for (int i = 0; i < procentCombo.getItemCount(); i++) {
                Integer p = procentCombo.getItemAt(i);
                // A result of 0 is taken to mean that no such rate exists. The new rate gets
                // procent 0, the declared percentage p, and is neither implicit nor deletable.
                if (DBAccess.queryInt(inversa, new Object[]{"y", "y", p, TVA_ID_TAXARE_INVERSA}) == 0) {
                    DBAccess.fetchUidWithParams("insert into cote_tva (denumire, procent, procent_decl, implicit, taxare_inversa, deletable, deleted) "
                            + "values (?, ?, ?, ?, ?, ?, ?)", new Object[]{"Taxare inversa", 0, p, "n", "y", "n", "n"});
                }
            }
            // This lookup has to come after the loop, which guarantees that a rate exists for the
            // chosen percentage. For example, with 19 chosen, every product on rate 5 moves to the
            // "Taxare inversa" rate whose procent_decl is 19.
            int tvaId = DBAccess.queryInt(inversa, new Object[]{"y", "y", ales, TVA_ID_TAXARE_INVERSA});
            DBAccess.fetchUidWithParams("update articole set tva_id = ? where tva_id = ?", new Object[]{tvaId, TVA_ID_TAXARE_INVERSA});
            DBAccess.fetchUidWithParams("update cote_tva set deleted = ? where tva_id = ?", new Object[]{"y", TVA_ID_TAXARE_INVERSA});
            DBAccess.commitClientTransaction();
        } catch (SQLException e) {
            // Rolls back the inserts and updates together, so no partial change is left behind and
            // the flags below stay unset.
            DBAccess.rollbackClientTransaction();
            e.printStackTrace();
            Messages.showError(this, "Cotele de taxare inversa nu au putut fi activate!", "Eroare");
            return;
        }
        // Written outside the transaction and only after a successful commit.
        new Config().setValue(Config.USE_TAXARE_INVERSA, "true");
        updated = true;
        Messages.showSuccess(this, "Cotele TVA pentru taxarea inversa au fost activate.", "Taxare inversa");
        dispose();
    }
}
