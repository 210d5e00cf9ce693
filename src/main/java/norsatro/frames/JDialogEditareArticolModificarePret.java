/*
 * Lets the user change the markup or the new price of one article's price change, keeping the two
 * fields consistent. When either field loses focus, the other is recomputed from the old price
 * using the static helpers of JDialogModificarePret. The constructor reads the ModificarePret bean
 * from the article once and seeds both fields from it. Nothing is written back until onModify,
 * which updates that bean and the article itself and then closes the dialog.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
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
import norsatro.db.beans.ModificarePret;

/**
 * Edits the new price of one line of a price change (PV modificare pret): the markup and the new
 * price follow each other, as on the main form. The line is changed in place on "Modifica".
 */
public class JDialogEditareArticolModificarePret extends JDialog {

    /**
     * Line being edited; onModify sets its price and value on this same object, so the caller sees
     * the change without any return value.
     */
    private Articol articol;
    private ModificarePret modificarePret;
    /**
     * Number of decimals used by parse for rounding and passed to the markup and new-price
     * helpers.
     */
    private int precizie;
    private JTextField adaosField = new JTextField();
    private JTextField pretNouField = new JTextField();

    public JDialogEditareArticolModificarePret(Window parent, Articol art, int precizie) {
        super(parent, ModalityType.APPLICATION_MODAL);
        this.articol = art;
        // Read once here; every later read and write goes through this reference.
        this.modificarePret = art.getModificarePret();
        this.precizie = precizie;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Editare produs");

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder(art.getDenumire()));
        // Quantity and current price are display-only, and readOnly shows a null value as an empty
        // field.
        addRow(mainPanel, 0, "Cantitate", readOnly(modificarePret.getCantitate()));
        addRow(mainPanel, 1, "Pret curent", readOnly(modificarePret.getPretVechi()));
        addRow(mainPanel, 2, "Adaos (%)", adaosField);
        addRow(mainPanel, 3, "Pret nou", pretNouField);
        adaosField.setText(modificarePret.getProcent().toString());
        pretNouField.setText(modificarePret.getPretNou().toString());

        // Leaving one field recomputes the other, from the current price.
        adaosField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                BigDecimal adaos = parse(adaosField);
                if (adaos != null) {
                    // The new price is always derived from the old price, never from the previous
                    // new price, so entering the same markup twice gives the same result.
                    pretNouField.setText(JDialogModificarePret.computeNewPrice(modificarePret.getPretVechi(), adaos, JDialogEditareArticolModificarePret.this.precizie).toString());
                }
            }
        });
        pretNouField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                BigDecimal pretNou = parse(pretNouField);
                // A zero old price gives no meaningful markup, so in that case the markup field is
                // left as typed.
                if (pretNou != null && modificarePret.getPretVechi().signum() != 0) {
                    adaosField.setText(JDialogModificarePret.computeAdaos(modificarePret.getPretVechi(), pretNou, JDialogEditareArticolModificarePret.this.precizie).toString());
                }
            }
        });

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
        mainPanel.add(buttonPanel, new GridBagConstraints(0, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));

        getContentPane().add(mainPanel);
        pack();
        setLocationRelativeTo(parent);
    }

    private static JTextField readOnly(BigDecimal value) {
        JTextField f = new JTextField(value == null ? "" : value.toString());
        f.setEditable(false);
        return f;
    }

    private static void addRow(JPanel panel, int y, String label, JTextField field) {
        field.setPreferredSize(new Dimension(120, 20));
        panel.add(new JLabel(label), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 0), 0, 0));
        panel.add(field, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
    }

    /** The number in the field (a comma is read as the decimal point), or null when it is not one. */
    private BigDecimal parse(JTextField field) {
        try {
            // Example with precizie 2: " 12,345 " is trimmed, the comma becomes a dot, and 12.345
            // is rounded HALF_UP to 12.35. An empty field or text such as "12,3,4" (which becomes
            // "12.3.4") makes BigDecimal throw, and the method returns null.
            return new BigDecimal(field.getText().trim().replaceAll(",", ".")).setScale(precizie, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The new price is taken as typed (the markup is recomputed from it); the line value becomes
     * new price x quantity.
     */
    private void onModify() {
        BigDecimal pretNou = parse(pretNouField);
        BigDecimal adaos = parse(adaosField);
        // A negative price is refused, but zero is accepted.
        if (pretNou == null || pretNou.signum() < 0) {
            Messages.showError(this, "Pretul nou nu este valid!", "Atentie");
            return;
        }
        if (adaos == null) {
            Messages.showError(this, "Adaosul nu este valid!", "Atentie");
            return;
        }
        // When the old price is non-zero, the typed markup is replaced by one recomputed from the
        // new price, so the price wins if the two fields disagree; with a zero old price the typed
        // markup is stored as it is.
        if (modificarePret.getPretVechi().signum() != 0) {
            adaos = JDialogModificarePret.computeAdaos(modificarePret.getPretVechi(), pretNou, precizie);
        }
        modificarePret.setPretNou(pretNou);
        modificarePret.setProcent(adaos);
        articol.setPret(pretNou);
        // The line value uses the article's own quantity, not the bean's: a new price of 12.50 and
        // a quantity of 3 give 37.50 at 2 decimals.
        articol.setValoare(pretNou.multiply(articol.getCantitate()).setScale(precizie, RoundingMode.HALF_UP));
        dispose();
    }
}
