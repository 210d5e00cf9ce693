/*
 * Edits one consumption-note line's issued and required quantities in a small form, and writes
 * them back into the Articol only when Modifica passes its checks. Quantities are shown as
 * absolute values. On a return they are checked against the remaining quantity from Tranzactie at
 * the line's price, then negated before being stored. Both fields are rounded to precizie decimals
 * with HALF_UP, and the line value is recomputed as price times quantity at the same scale.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import norsatro.Messages;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Tranzactie;

/**
 * Edits the issued and the required quantity of one line of a consumption note (bon consum). On a
 * return the line holds negative quantities; they are shown and typed as positive numbers and may
 * not exceed what is still returnable from the chosen note at that entry price. The line is
 * changed in place on "Modifica"; the caller redoes the FIFO split.
 */
public class JDialogEditareArticolBC extends JDialog {

    private Articol articol;
    /**
     * Decimal places used for both quantities and for the recomputed value.
     */
    private int precizie;
    private boolean retur;
    /**
     * Transaction id passed to the remaining-quantity lookup; it is only read when retur is true.
     */
    private int returTranzactieId;
    private JTextField cantitateField = new JTextField();
    private JTextField cantitateNecesaraField = new JTextField();

    public JDialogEditareArticolBC(Window parent, boolean modal, Articol art, int precizie, boolean retur, int returTranzactieId) {
        super(parent, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
        this.articol = art;
        this.precizie = precizie;
        this.retur = retur;
        this.returTranzactieId = returTranzactieId;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(retur ? "Editare produs returnat" : "Editare produs");

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder(art.getDenumire()));
        JTextField pretField = new JTextField(art.getPret().toString());
        pretField.setEditable(false);
        addRow(mainPanel, 0, "Pret", pretField);
        addRow(mainPanel, 1, retur ? "Cantitate returnata" : "Cantitate eliberata", cantitateField);
        addRow(mainPanel, 2, "Cantitate necesara", cantitateNecesaraField);
        // abs shows a stored return quantity of -3.00 as 3.00, and onModify negates it again.
        cantitateField.setText(art.getCantitate().abs().toPlainString());
        // A null required quantity leaves the field empty, and onModify refuses an empty field, so
        // the user must type one.
        cantitateNecesaraField.setText(art.getCantitateConfDoc() == null ? "" : art.getCantitateConfDoc().abs().toPlainString());

        JPanel buttonPanel = new JPanel();
        JButton modifyButton = new JButton("Modifica", new ImageIcon("./images/buttons/edit.gif"));
        modifyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onModify();
            }
        });
        buttonPanel.add(modifyButton);
        JButton backButton = new JButton("Inapoi", new ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPanel.add(backButton);
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));

        getContentPane().add(mainPanel);
        // Pressing Enter in either field triggers Modifica.
        getRootPane().setDefaultButton(modifyButton);
        pack();
        setLocationRelativeTo(parent);
    }

    private static void addRow(JPanel panel, int y, String label, JTextField field) {
        field.setPreferredSize(new Dimension(120, 20));
        panel.add(new JLabel(label), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        panel.add(field, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
    }

    /** The quantity in the field (a comma is read as the decimal point), or null when it is not a number. */
    private BigDecimal parse(JTextField field) {
        try {
            // Example with precizie 2: "1,255" becomes 1.255 and then 1.26. Empty text, or
            // "1.234,5" (which turns into 1.234.5), throws and gives null.
            return new BigDecimal(field.getText().trim().replaceAll(",", ".")).setScale(precizie, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void onModify() {
        BigDecimal cantitate = parse(cantitateField);
        BigDecimal necesara = parse(cantitateNecesaraField);
        // Zero is refused for the issued or returned quantity, while the required quantity below
        // may be zero.
        if (cantitate == null || cantitate.signum() <= 0) {
            Messages.showError(this, "Introduceti un numar valid pentru cantitate!", "Atentie");
            return;
        }
        if (necesara == null || necesara.signum() < 0) {
            Messages.showError(this, "Introduceti un numar valid pentru cantitate necesara!", "Atentie");
            return;
        }
        if (retur) {
            // The limit is compared before negation, so both sides are positive. With 5.00 left, 6
            // is refused and 3 is stored as -3.00.
            BigDecimal max = Tranzactie.getCantitateRamasaPretIntrare(returTranzactieId, articol.getArticol_id(), articol.getPret())
                    .setScale(precizie, RoundingMode.HALF_UP);
            if (cantitate.compareTo(max) > 0) {
                Messages.showError(this, "Cantitatea returnata nu poate depasi " + max.toPlainString() + "!", "Atentie");
                return;
            }
            cantitate = cantitate.negate();
            necesara = necesara.negate();
        }
        // The Articol is changed in place, so the caller sees the new values once the dialog is
        // disposed. The Inapoi button leaves it untouched.
        articol.setCantitate(cantitate);
        articol.setCantitateConfDoc(necesara);
        // The value uses the signed quantity: price 2.50 times -3.00 gives -7.5000, which is
        // scaled to -7.50.
        articol.setValoare(articol.getPret().multiply(cantitate).setScale(precizie, RoundingMode.HALF_UP));
        dispose();
    }
}
