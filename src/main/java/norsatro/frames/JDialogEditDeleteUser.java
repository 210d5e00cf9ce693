/*
 * Shows a modal dialog that either edits or deletes one application user and, on request, carries
 * the change over to the employee linked to that user. The constructor fills the form from the
 * given User. Edit mode leaves the fields open, while delete mode locks them. The confirm button
 * runs onSave, which writes through User.updateUser or User.deleteUser and then, after a yes/no
 * prompt, updates or removes the linked rows in the angajati, angajat_user and intocmitori tables
 * through DBAccess. The three rights check boxes keep each other consistent through their
 * listeners, and callers read isConfirmed and getModifiedUser once the dialog is hidden.
 */
package norsatro.frames;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Angajat;
import norsatro.db.beans.User;

public class JDialogEditDeleteUser extends JDialog {
    /**
     * Set true when onSave starts and false by the back button; it stays false when the window is
     * simply closed, so callers can tell a cancel apart.
     */
    private boolean confirmed = false;
    /**
     * True shows the form for editing, false for deletion; fixed in the constructor and read again
     * by onSave to pick its branch.
     */
    private boolean editMode;
    /**
     * The same User object the caller passed in; getModifiedUser writes the form values back onto
     * it rather than building a new one, so the caller's instance changes too.
     */
    private User user;
    private JButton backButton;
    private JButton okButton;
    private JCheckBox adminCheckBox;
    private JCheckBox editRightCheckBox;
    private JCheckBox issueRightCheckBox;
    private JLabel editRightLabel;
    private JLabel issueRightLabel;
    private JLabel messageLabel;
    private JLabel userLabel;
    private JLabel adminLabel;
    private JLabel passwordLabel;
    private JLabel nameLabel;
    private JLabel cnpLabel;
    private JLabel confirmPasswordLabel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JTextField cnpField;
    private JTextField nameField;
    private JTextField passwordField;
    private JTextField confirmPasswordField;
    private JTextField usernameField;
    /**
     * The user must be non-null because its getters are read right away, and initComponents has to
     * run first because every widget field used below is created there.
     */
    public JDialogEditDeleteUser(java.awt.Window parent, boolean editMode, User user) {
        super(parent, ModalityType.APPLICATION_MODAL);
        this.editMode = editMode;
        this.user = user;
        initComponents();
        this.setLocationRelativeTo(parent);
        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        // The user name field is read-only in both modes.
        usernameField.setEditable(false);
        usernameField.setText(user.getUserName());
        nameField.setText(user.getNume());
        cnpField.setText(user.getCnp());
        // Both password fields start with the stored password, so a form left untouched passes the
        // equality check in onSave.
        passwordField.setText(user.getParola());
        confirmPasswordField.setText(user.getParola());
        adminCheckBox.setSelected(user.isAdmin());
        issueRightCheckBox.setSelected(user.isDreptEmitere());
        editRightCheckBox.setSelected(user.isDreptEditare());
        if (editMode == true) {
            formPanel.setBorder(BorderFactory.createTitledBorder("Editare utilizator"));
            messageLabel.setText("Ati ales sa schimbati datele urmatorului utilizator:");
            okButton.setText("Salveaza");
            okButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
            this.setTitle("Editare utilizator");
        } else {
            formPanel.setBorder(BorderFactory.createTitledBorder("Stergere utilizator"));
            messageLabel.setText("Ati ales sa stergeti urmatorul utilizator din baza de date:");
            okButton.setText("Sterge utilizator");
            okButton.setIcon(new ImageIcon("./images/buttons/sterge.gif"));
            this.setTitle("Stergere utilizator");
            // Only direct children of formPanel are visited; the buttons sit inside buttonPanel,
            // which is neither a text component nor a check box, so they stay usable. Example: the
            // user name, name, CNP and both password fields become read-only, and the three check
            // boxes are disabled.
            for (int i = 0; i < formPanel.getComponents().length; i++) {
                Component c = formPanel.getComponent(i);
                if (c instanceof JTextComponent)
                    ((JTextComponent)c).setEditable(false);
                if (c instanceof JCheckBox)
                    ((JCheckBox)c).setEnabled(false);
            }
        }
    }
    public boolean isConfirmed() {
        return confirmed;
    }
    /**
     * Copies every form value onto the stored user and returns that same object; calling it again
     * just copies the same values once more.
     */
    public User getModifiedUser() {
        user.setUserName(usernameField.getText());
        user.setParola(passwordField.getText());
        user.setNume(nameField.getText());
        user.setCnp(cnpField.getText());
        user.setAdmin(adminCheckBox.isSelected());
        user.setDreptEmitere(issueRightCheckBox.isSelected());
        user.setDreptEditare(editRightCheckBox.isSelected());
        return user;
    }
    /**
     * Builds every widget and lays out formPanel as a two-column GridBagLayout grid, labels in
     * column 0 and inputs in column 1. The rows used are 1 user, 2 name, 4 CNP, 5 password, 6
     * confirmation, 7 admin, 8 issue right, 9 edit right and 10 the button panel. The constructor
     * later overrides the titles, texts and border set here.
     */
    private void initComponents() {

        formPanel = new JPanel();
        userLabel = new JLabel();
        usernameField = new JTextField();
        issueRightLabel = new JLabel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        nameLabel = new JLabel();
        nameField = new JTextField();
        confirmPasswordField = new JPasswordField();
        confirmPasswordLabel = new JLabel();
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        backButton = new JButton();
        issueRightCheckBox = new JCheckBox();
        cnpLabel = new JLabel();
        cnpField = new JTextField();
        editRightLabel = new JLabel();
        editRightCheckBox = new JCheckBox();
        adminLabel = new JLabel();
        adminCheckBox = new JCheckBox();

        // Closing the window disposes the dialog without touching confirmed, so the result reads
        // as cancelled.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Utilizator");
        getContentPane().setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 10, 10));

        formPanel.setBorder(BorderFactory.createTitledBorder(""));
        formPanel.setPreferredSize(new java.awt.Dimension(400, 350));
        formPanel.setLayout(new java.awt.GridBagLayout());

        userLabel.setText("Utilizator");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(userLabel, gridBagConstraints);

        usernameField.setMinimumSize(new java.awt.Dimension(150, 20));
        usernameField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Each input uses an 18-pixel left gap from the label column and 4 pixels below it.
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(usernameField, gridBagConstraints);

        issueRightLabel.setText("Drept emitere documente");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(issueRightLabel, gridBagConstraints);

        passwordLabel.setText("Parola");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(passwordLabel, gridBagConstraints);

        passwordField.setMinimumSize(new java.awt.Dimension(150, 20));
        passwordField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(passwordField, gridBagConstraints);

        nameLabel.setText("Nume");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(nameLabel, gridBagConstraints);

        nameField.setMinimumSize(new java.awt.Dimension(150, 20));
        nameField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(nameField, gridBagConstraints);

        confirmPasswordField.setMinimumSize(new java.awt.Dimension(150, 20));
        confirmPasswordField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(confirmPasswordField, gridBagConstraints);

        confirmPasswordLabel.setText("Reintroduceti parola");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(confirmPasswordLabel, gridBagConstraints);

        messageLabel.setText("Ati ales sa schimbati datele urmatorului utilizator:                     ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 20, 20);
        // Left at the default relative grid position, so GridBagLayout places it after the
        // components added before it; gridwidth 2 lets it span both columns.
        formPanel.add(messageLabel, gridBagConstraints);

        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSave(evt);
            }
        });

        buttonPanel.add(okButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onBack(evt);
            }
        });
        buttonPanel.add(backButton);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        // The button panel is the only component with a vertical weight, so it receives all spare
        // height of the fixed 400 by 350 panel.
        gridBagConstraints.weighty = 0.1;
        formPanel.add(buttonPanel, gridBagConstraints);
        issueRightCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        issueRightCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // A ChangeListener fires on every button model change, including rollover and press, not
        // only when the tick changes; onIssueRightChanged only sets states, so repeated calls
        // leave the same result.
        issueRightCheckBox.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                onIssueRightChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(issueRightCheckBox, gridBagConstraints);

        cnpLabel.setText("CNP");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(cnpLabel, gridBagConstraints);

        cnpField.setMinimumSize(new java.awt.Dimension(150, 20));
        cnpField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(cnpField, gridBagConstraints);
        editRightLabel.setText("Drept editare/stergere documente");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(editRightLabel, gridBagConstraints);

        editRightCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        editRightCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        // Item listeners fire only when the selection really changes, including changes made in
        // code by the other handlers, so the three rights handlers call into each other.
        editRightCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onEditRightChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(editRightCheckBox, gridBagConstraints);

        adminLabel.setText("Drept administrator");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(adminLabel, gridBagConstraints);

        adminCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        adminCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        adminCheckBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onAdminChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 18, 4, 0);
        formPanel.add(adminCheckBox, gridBagConstraints);

        getContentPane().add(formPanel);

        // Sizes the dialog to its preferred size before the constructor centres it on the parent.
        pack();
    }
    /**
     * Marks the dialog as not confirmed and disposes it.
     */
    private void onBack(java.awt.event.ActionEvent evt) {
        confirmed = false;
        dispose();
    }
    /**
     * In edit mode this checks the passwords, saves the user and optionally updates the linked
     * employee. In delete mode it deletes the user and optionally the employee. On the normal path
     * it ends by hiding the dialog, which returns control to the code that opened this modal
     * dialog.
     */
    private void onSave(java.awt.event.ActionEvent evt) {
        confirmed = true;
        if (editMode == true) {
            if (passwordField.getText().length() < 0) {
                Messages.showError(this, "Parola trebuie sa fie de minim 0 caractere!", "Salvare utilizator");
                return;
            } else if (passwordField.getText().equals(confirmPasswordField.getText()) == false) {
                Messages.showError(this, "Nu ati introdus aceeasi parola!", "Salvare utilizator");
                return;
            }
            // The user row is written before the linked employee is looked up, so the employee
            // steps below run only after the user save.
            User.updateUser(getModifiedUser());
            Angajat angajat = User.getAngajat(getModifiedUser().getId());
            if (angajat !=null) {
                int result = Messages.askYesNo(this, "Doriti sa se actualizeze si datele angajatului aferent acestui user?", "Atentie!");
                // Only a return value of 0 from askYesNo continues to the employee update; any
                // other answer goes straight to the success message.
                if (result == 0) {
                    try {
                        // an empty name means the linked employee is removed as well
                        if (nameField.getText().isEmpty() || nameField.getText().equals("")) {
                            Messages.showWarning(this, "Deoarece ati ales sa stergeti numele utilizatorului, angajatul aferent va fi sters.", "Atentie!");
                            // The employee is only flagged with deleted = 'y', while its user link
                            // and its intocmitori row are removed outright.
                            DBAccess.fetchUidWithParams("UPDATE angajati SET deleted = ? WHERE angajat_id=?", new Object[]{'y', angajat.getAngajat_id()});
                            DBAccess.fetchUidWithParams("DELETE FROM angajat_user WHERE angajat_id=?", new Object[]{angajat.getAngajat_id()});
                            // When the employee has no CNP, intocmitori rows are matched by name
                            // alone, so every row with that name is removed; otherwise name and
                            // CNP must both match.
                            if (angajat.getCnp().isEmpty()) {
                                DBAccess.fetchUidWithParams("DELETE FROM intocmitori WHERE nume=?", new Object[]{angajat.getNume()});
                            } else {
                                DBAccess.fetchUidWithParams("DELETE FROM intocmitori WHERE nume=? and cnp =?", new Object[]{angajat.getNume(), angajat.getCnp()});
                            }
                            return;
                        }
                        // The employee row is renamed first, but the lookup below still uses the
                        // name and CNP held in the angajat object read before this update, so it
                        // finds the intocmitori row under its old values.
                        DBAccess.fetchUidWithParams("UPDATE angajati SET nume=?, cnp=? WHERE angajat_id=?", new Object[]{getModifiedUser().getNume(), getModifiedUser().getCnp(), angajat.getAngajat_id()});
                        // Stays -1 when no intocmitori row matches, and that value is then passed
                        // to the update below.
                        int intocmitorId = -1;
                        ResultSet rs;
                        if (!cnpField.getText().isEmpty())
                            rs = DBAccess.queryRowsWithParams("SELECT intocmitor_id FROM intocmitori WHERE nume = ? and cnp =?", new Object[]{angajat.getNume(), angajat.getCnp()});
                        else
                            rs = DBAccess.queryRowsWithParams("SELECT intocmitor_id FROM intocmitori WHERE nume = ?", new Object[]{angajat.getNume()});
                        // Only the first matching row is used when several share the same name and
                        // CNP.
                        if (rs.next())
                            intocmitorId = rs.getInt("intocmitor_id");
                        rs.close();
                        DBAccess.fetchUidWithParams("UPDATE intocmitori SET nume=?, cnp=? WHERE intocmitor_id = ?", new Object[]{getModifiedUser().getNume(), getModifiedUser().getCnp(), intocmitorId});
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        Messages.showError(this, "Datele angajatului nu au putut fi actualizate!", "Salvare date");
                        return;
                    }
                }
            }
            Messages.showSuccess(this, "Datele au fost salvate cu succes!", "Salvare date");
        } else {
            // The user is deleted by the constructor's id before any prompt, so this removal
            // happens whether the employee step is declined, succeeds or fails.
            User.deleteUser(user.getId());
            // getModifiedUser only copies form values onto the same object, so the id passed here
            // is the id of the user just deleted.
            Angajat angajat = User.getAngajat(getModifiedUser().getId());
            // The prompt appears only when a linked employee is found, and the cleanup runs only
            // when askYesNo returns 0.
            if (angajat !=null && Messages.askYesNo(this, "Doriti sa stergeti si angajatul aferent acestui user?", "Atentie!") == 0) {
                try {
                    // Same steps as the empty-name case in edit mode: flag the employee as
                    // deleted, drop the user link, then remove the intocmitori row by name, or by
                    // name and CNP when a CNP is present.
                    DBAccess.fetchUidWithParams("UPDATE angajati SET deleted=? WHERE angajat_id=?", new Object[]{'y', angajat.getAngajat_id()});
                    DBAccess.fetchUidWithParams("DELETE FROM angajat_user WHERE angajat_id=?", new Object[]{angajat.getAngajat_id()});
                    if (angajat.getCnp().isEmpty())
                        DBAccess.fetchUidWithParams("DELETE FROM intocmitori WHERE nume=?", new Object[]{angajat.getNume()});
                    else
                        DBAccess.fetchUidWithParams("DELETE FROM intocmitori WHERE nume=? and cnp =?", new Object[]{angajat.getNume(), angajat.getCnp()});
                    Messages.showSuccess(this, "Angajatul a fost sters cu succes!", "Stergere date!");
                } catch (SQLException ex) {
                    // A failure here shows an error but still falls through to the user-deleted
                    // message and hides the dialog, because the user row was already removed
                    // above.
                    ex.printStackTrace();
                    Messages.showError(this, "Angajatul nu a putut fi sters!", "Stergere date");
                }
            }
            Messages.showSuccess(this, "Utilizatorul a fost sters cu succes!", "Stergere date");
        }
        // Hiding rather than disposing keeps the components alive, so the caller can still call
        // getModifiedUser after the modal wait returns.
        this.setVisible(false);
    }
    /**
     * Editing rights need issuing rights: ticking issue only enables the edit box, while unticking
     * it clears and disables edit and clears admin. Example: a user with all three boxes ticked
     * who loses issue ends with all three cleared and the edit box greyed out, since clearing edit
     * also clears admin through onEditRightChanged.
     */
    private void onIssueRightChanged(javax.swing.event.ChangeEvent evt) {
        if (issueRightCheckBox.isSelected()) {
            editRightCheckBox.setEnabled(true);
        } else {
            editRightCheckBox.setSelected(false);
            editRightCheckBox.setEnabled(false);
            adminCheckBox.setSelected(false);
        }
    }
    /**
     * Ticking admin forces issue and edit on; unticking admin leaves them as they are.
     */
    private void onAdminChanged(java.awt.event.ItemEvent evt) {
        // the user with id 1 always keeps administrator rights
        if (user.getId() == 1 && !adminCheckBox.isSelected()) {
            Messages.showError(this, "Nu puteti sa luati acest drept acestui utilizator!", "Atentie");
            // Re-ticking the box fires this handler again with the box selected, which then also
            // ticks issue and edit.
            adminCheckBox.setSelected(true);
            return;
        }
        boolean b = adminCheckBox.isSelected();
        if (!b) return;
        // Selecting issue fires onIssueRightChanged, which re-enables the edit box, so an admin
        // never ends up with a greyed-out edit box.
        issueRightCheckBox.setSelected(b);
        editRightCheckBox.setSelected(b);
    }
    /**
     * Losing edit rights also removes admin, so admin stays only with users who hold both rights;
     * ticking edit changes nothing else.
     */
    private void onEditRightChanged(java.awt.event.ItemEvent evt) {
        if (!editRightCheckBox.isSelected())
            adminCheckBox.setSelected(false);
    }
}
