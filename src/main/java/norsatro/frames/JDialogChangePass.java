/*
 * Dialog that lets the logged-in user set a new password together with a name and CNP, writing
 * them onto the user object taken from Common when the dialog is built. initComponents lays out a
 * GridBagLayout grid: an info text in row 0, name in row 1, CNP in row 3, password and its repeat
 * in rows 4 and 5, and the button panel in row 6. The Ok button runs save, which checks that both
 * password entries match, copies the three fields onto the user, passes it to User.updateUser and
 * closes the dialog. Iesire only closes it, and callers read isConfirmed afterwards.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.User;

public class JDialogChangePass extends JDialog {

    private boolean confirmed = false;            // true once ok was pressed
    /**
     * Captured once when the dialog is built; save writes the new values into this same object
     * before passing it to User.updateUser, so a later change of the logged-in user in Common is
     * not seen here.
     */
    private User loggedUser = Common.getLoggedUser();
    private JButton exitButton;
    private JButton okButton;
    private JLabel nameLabel;
    private JLabel passwordLabel;
    private JLabel confirmPasswordLabel;
    private JLabel cnpLabel;
    private JPanel buttonPanel;
    private JTextField cnpField;
    private JTextField nameField;
    /**
     * Declared as JTextField but created as JPasswordField in initComponents, which is why save
     * reads it through getText.
     */
    private JTextField passwordField;
    private JTextField confirmPasswordField;
    private JTextArea infoArea;

    /**
     * Components are built and packed before positioning, so setLocationRelativeTo centers a
     * dialog that already has its final size; focus is then asked for the first password field.
     */
    public JDialogChangePass(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        passwordField.requestFocus();
    }

    private void initComponents() {
        passwordLabel = new JLabel();
        confirmPasswordLabel = new JLabel();
        // Both password inputs are JPasswordField instances, so typed characters are masked while
        // the fields keep the JTextField type.
        passwordField = new JPasswordField();
        confirmPasswordField = new JPasswordField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        exitButton = new JButton();
        nameLabel = new JLabel();
        cnpLabel = new JLabel();
        nameField = new JTextField();
        cnpField = new JTextField();
        infoArea = new JTextArea();

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Date administrator");
        getContentPane().setLayout(new GridBagLayout());

        passwordLabel.setText("Parola");
        // Each component gets a fresh GridBagConstraints so no setting such as gridwidth or fill
        // carries over from the previous one.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 28, 5, 0);
        getContentPane().add(passwordLabel, gridBagConstraints);

        confirmPasswordLabel.setText("Reintroduceti parola");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 28, 5, 0);
        getContentPane().add(confirmPasswordLabel, gridBagConstraints);

        passwordField.setMinimumSize(new Dimension(80, 20));
        passwordField.setPreferredSize(new Dimension(120, 20));
        // Selecting the whole content on focus lets the user overwrite an earlier entry just by
        // typing.
        passwordField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                selectAllPassword(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 5, 5);
        getContentPane().add(passwordField, gridBagConstraints);

        confirmPasswordField.setMinimumSize(new Dimension(80, 20));
        confirmPasswordField.setPreferredSize(new Dimension(120, 20));
        confirmPasswordField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                selectAllConfirmPassword(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 5, 5);
        getContentPane().add(confirmPasswordField, gridBagConstraints);

        okButton.setMnemonic('l');
        okButton.setText("Ok");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                save(evt);
            }
        });
        buttonPanel.add(okButton);

        exitButton.setMnemonic('e');
        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exit(evt);
            }
        });
        buttonPanel.add(exitButton);

        // Spans both columns in row 6 and is anchored to the right; as the only row with weighty,
        // it receives any extra vertical space when the dialog grows.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        nameLabel.setText("Nume");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 28, 5, 0);
        getContentPane().add(nameLabel, gridBagConstraints);

        cnpLabel.setText("CNP");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 28, 5, 0);
        getContentPane().add(cnpLabel, gridBagConstraints);

        // Name and CNP fields fill their cells, while the password fields keep the fixed 120x20
        // preferred size set above.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 5, 5);
        getContentPane().add(nameField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 5, 5);
        getContentPane().add(cnpField, gridBagConstraints);

        // Read-only, borderless and non-opaque so the explanation reads like a label, with word
        // wrapping over 5 rows of 20 columns.
        infoArea.setColumns(20);
        infoArea.setEditable(false);
        infoArea.setFont(new java.awt.Font("Tahoma", 0, 11));
        infoArea.setForeground(new java.awt.Color(0, 0, 1));
        infoArea.setLineWrap(true);
        infoArea.setRows(5);
        infoArea.setText("Va rugam sa introduceti datele de administrator. Numele, prenumele si CNP-ul vor fi folosite la"
                + " emiterea documentelor ca si date ale intocmitorului. Aceste date vor putea fi ulterior schimbate din meniul"
                + " Unelte sectiunea Admin.");
        infoArea.setWrapStyleWord(true);
        infoArea.setBorder(null);
        infoArea.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(10, 28, 5, 5);
        getContentPane().add(infoArea, gridBagConstraints);

        pack();
    }

    private void selectAllConfirmPassword(FocusEvent evt) {
        confirmPasswordField.selectAll();
    }

    private void exit(ActionEvent evt) {
        dispose();
    }

    /**
     * Runs on the Ok button. The password is compared with its repeat; on a mismatch an error is
     * shown and the dialog stays open with nothing written. When they match, password, CNP and
     * name replace the values on loggedUser, User.updateUser is called with it, a success message
     * is shown and the dialog is disposed. For example "abc" and "abd" stop at the comparison,
     * while "abc" typed twice is saved.
     */
    private void save(ActionEvent evt) {
        confirmed = true;

        if (passwordField.getText().length() < 0) {
            Messages.showError(this, "Parola trebuie sa fie de minim 0 caractere!", "Schimbare parola");
            return;
        }

        // String.equals compares content exactly, so a difference in case or a trailing space
        // makes the two entries unequal.
        if (!passwordField.getText().equals(confirmPasswordField.getText())) {
            Messages.showError(this, "Nu ati introdus aceeasi parola!", "Schimbare parola");
            return;
        }

        // The in-memory user is changed before the persistence call, so it holds the new values
        // whatever updateUser then does.
        loggedUser.setParola(passwordField.getText());
        loggedUser.setCnp(cnpField.getText());
        loggedUser.setNume(nameField.getText());
        User.updateUser(loggedUser);
        Messages.showSuccess(this, "Parola a fost salvata cu succes!", "Schimbare parola");
        dispose();
    }

    private void selectAllPassword(FocusEvent evt) {
        passwordField.selectAll();
    }

    // true once the user pressed ok, even if validation then failed
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Standalone launcher that builds the dialog on the event dispatch thread with no parent, so
     * setLocationRelativeTo centers it on the screen.
     */
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                new JDialogChangePass(null, true).setVisible(true);
            }
        });
    }
}
