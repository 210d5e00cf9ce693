/*
 * Shows one supplier's details in thirteen read-only label and field rows, with an OK button that
 * closes the dialog. One constructor fills the first ten fields from the furnizori row whose cif
 * matches and the last three from its arguments. The other copies a ready row array into all
 * thirteen fields. Both build the layout through initComponents before writing any text, since the
 * fields array is empty until then.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import norsatro.db.DBAccess;

/**
 * Read-only view of a supplier's data (table furnizori), the counterpart of
 * JDialogDateContactClienti.
 */
public class JDialogDateContactFurnizori extends javax.swing.JDialog {

    /** Labels in the order of the furnizori columns in the supplier list rows. */
    private static final String[] LABELS = { "Denumire furnizor", "CIF", "Reg com", "Cod furnizor", "Adresa",
            "Localitate", "Judet", "Tara", "IBAN", "Banca", "E-mail", "Pers contact", "Telefon" };
    /**
     * Only the first ten labels have a column here, matched by index. The e-mail, contact person
     * and phone rows (indexes 10 to 12) are filled from constructor arguments instead.
     */
    private static final String[] COLUMNS = { "denumire", "cif", "reg_com", "cod_furnizor", "adresa", "localitate",
            "judet", "tara", "IBAN", "banca" };

    /**
     * Indexed like LABELS. initComponents creates each entry, so nothing may call setText on it
     * before that.
     */
    private JTextComponent[] fields = new JTextComponent[LABELS.length];

    /**
     * Looks the supplier up by CIF; the e-mail, contact person and phone come from the caller.
     */
    public JDialogDateContactFurnizori(Window parent, boolean modal, String cif, String email, String persContact,
            String telefon) {
        super(parent, ModalityType.APPLICATION_MODAL);
        initComponents();
        // Runs after initComponents has packed the dialog, so centring on the parent uses the
        // final size.
        setLocationRelativeTo(parent);
        try {
            ResultSet rs = DBAccess.queryRowsWithParams("select * from furnizori where cif = ?", cif);
            // Only the first matching row is read. With no match, fields 0 to 9 stay empty while
            // the caller's contact values are still shown.
            if (rs.next()) {
                for (int i = 0; i < COLUMNS.length; i++) {
                    fields[i].setText(rs.getString(COLUMNS[i]));
                }
            }
            rs.close();
        } catch (SQLException e) {
            // A query failure is only printed. The dialog still opens with whatever was filled,
            // plus the three contact values set below.
            e.printStackTrace();
        }
        fields[10].setText(email);
        fields[11].setText(persContact);
        fields[12].setText(telefon);
    }

    /**
     * Shows a row of the supplier list: denumire, cif, reg_com, cod_furnizor, adresa, localitate,
     * judet, tara, IBAN, banca, email, pers_contact, telefon.
     */
    public JDialogDateContactFurnizori(Dialog parent, boolean modal, Object[] row) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        // The row must hold at least thirteen values in the LABELS order, or indexing throws. A
        // null value shows as an empty field.
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(row[i] == null ? "" : row[i].toString());
        }
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Date Furnizor");
        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder("Vizualizare date furnizor"));

        for (int i = 0; i < LABELS.length; i++) {
            JComponent view;
            // Name and address wrap in grey read-only areas; the rest are read-only fields.
            if (i == 0 || i == 4) {
                JTextArea area = new JTextArea(3, 20);
                area.setBackground(new Color(240, 240, 240));
                area.setLineWrap(true);
                area.setWrapStyleWord(true);
                fields[i] = area;
                // With no horizontal scrollbar the area keeps its width, and word wrapping breaks
                // long names and addresses over several lines.
                view = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                view.setPreferredSize(new Dimension(150, 50));
            } else {
                fields[i] = new JTextField();
                view = fields[i];
                view.setPreferredSize(new Dimension(150, 20));
            }
            fields[i].setEditable(false);
            // Setting the minimum to the preferred size keeps GridBagLayout from shrinking a field
            // below it when the window is smaller.
            view.setMinimumSize(view.getPreferredSize());
            mainPanel.add(new JLabel(LABELS[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
            mainPanel.add(view, new GridBagConstraints(1, i, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
        }

        JButton okButton = new JButton("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        // Row LABELS.length, which is 13, puts the button under the last field. Its vertical
        // weight lets it absorb any extra height.
        mainPanel.add(okButton, new GridBagConstraints(1, LABELS.length, 1, 1, 0.0, 0.1,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(20, 0, 15, 0), 0, 0));

        getContentPane().add(mainPanel);
        pack();
    }
}
