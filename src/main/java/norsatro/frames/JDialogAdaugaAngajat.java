/*
 * Modal form that collects a name, a function and a CNP or employee code. On "Adauga angajat", or
 * on Enter, it checks the name and looks for a duplicate. It then inserts the employee and, right
 * after it, an employee gestiune tied to the new id. The name is kept for the caller only when
 * both inserts succeed.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Angajat;

/**
 * Adds one employee (table angajati) from a document dialog; the caller reads the name with
 * getLastAngajatAdded() after the modal dialog closes.
 */
public class JDialogAdaugaAngajat extends JDialog {

    private JTextField nameField = new JTextField();
    private JTextField functionField = new JTextField();
    private JTextField cnpField = new JTextField();
    /** Name of the employee added, null while none was added. */
    private String lastAngajatAdded = null;

    public JDialogAdaugaAngajat(Window parent) {
        super(parent, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Adaugare angajat");

        JPanel mainPanel = new JPanel(new GridBagLayout());
        mainPanel.setBorder(BorderFactory.createTitledBorder("Adaugare angajat"));
        // labels and fields are parallel arrays: row i of the grid shows labels[i] in column 0 and
        // fields[i] in column 1.
        String[] labels = { "Nume", "Functie", "CNP sau Cod angajat" };
        JTextField[] fields = { nameField, functionField, cnpField };
        for (int i = 0; i < fields.length; i++) {
            fields[i].setPreferredSize(new Dimension(180, 20));
            mainPanel.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 10, 5, 5), 0, 0));
            mainPanel.add(fields[i], new GridBagConstraints(1, i, 1, 1, 0.0, 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 10), 0, 0));
        }

        JPanel buttonPanel = new JPanel();
        JButton addButton = new JButton("Adauga angajat", new ImageIcon("./images/buttons/client.png"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddClicked();
            }
        });
        buttonPanel.add(addButton);
        JButton backButton = new JButton("Inapoi", new ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        buttonPanel.add(backButton);
        // The buttons go in the row after the last field and span both columns.
        mainPanel.add(buttonPanel, new GridBagConstraints(0, fields.length, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));

        getContentPane().add(mainPanel);
        // Enter in any field acts as the add button.
        getRootPane().setDefaultButton(addButton);
        pack();
        setLocationRelativeTo(parent);
    }

    /**
     * The name is required; an employee with the same name and CNP (or the same name, when the
     * CNP is empty) is refused.
     */
    private void onAddClicked() {
        String nume = nameField.getText().trim();
        // The CNP may be empty, and the function is not checked at all.
        String cnp = cnpField.getText().trim();
        if (nume.isEmpty()) {
            Messages.showError(this, "Va rugam sa introduceti numele angajatului!", "Eroare date angajat");
            return;
        }
        if (Angajat.find(cnp, nume) != null) {
            Messages.showError(this, "Angajatul " + nume + " exista deja!", "Eroare adaugare angajat");
            return;
        }
        try {
            // The id passed as 0 is not used as the new key. insertGestiune reads the id of the
            // employee just inserted through getLastInsertId, so nothing may insert in between.
            Angajat.insertAngajat(new Angajat(0, nume, functionField.getText().trim(), cnp));
            Angajat.insertGestiune(Common.getLastInsertId(), nume);
        } catch (SQLException e) {
            e.printStackTrace();
            Messages.showError(this, "Angajatul nu a fost adaugat in baza de date!", "Eroare adaugare angajat");
            return;
        }
        // On any error the dialog stays open with the entered data so the user can correct it. It
        // closes only after a successful add.
        lastAngajatAdded = nume;
        dispose();
    }

    /**
     * Null when the dialog was closed through "Inapoi" or the window's close button.
     */
    public String getLastAngajatAdded() {
        return lastAngajatAdded;
    }
}
