/*
 * Collects a user name and password and checks them through Common.login. Closing the window leads
 * to the same exit confirmation as the exit button, because the default close operation does
 * nothing. A correct login disposes the dialog and fires loggedIn from false to true. That event
 * reaches the owner only if the owner implements PropertyChangeListener, which the constructor
 * checks before registering it. A wrong login clears the password and focuses that field for
 * another try.
 */
package norsatro.frames;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;

/**
 * Asks for the user name and password, checked against the users table by Common.login. The
 * program cannot run without a logged user, so leaving the dialog ends the program (after a
 * confirmation). A successful login fires the "loggedIn" property to an owner that listens.
 */
public class JDialogLogin extends JDialog {

    private JLabel userLabel;
    private JLabel passwordLabel;
    private JTextField userField;
    private JPasswordField passwordField;
    private JPanel buttonPanel;
    private JButton okButton;
    private JButton exitButton;

    public JDialogLogin(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The owner is registered only for the loggedIn property, and only when it can listen.
        if (parent instanceof PropertyChangeListener) {
            addPropertyChangeListener("loggedIn", (PropertyChangeListener) parent);
        }
        // Enter in either field presses okButton, which runs login.
        getRootPane().setDefaultButton(okButton);
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        userLabel = new JLabel();
        passwordLabel = new JLabel();
        userField = new JTextField();
        passwordField = new JPasswordField();
        buttonPanel = new JPanel();
        okButton = new JButton();
        exitButton = new JButton();

        // The close button does nothing by itself; the windowClosing handler below asks before
        // ending the program.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle("Autentificare");
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                // exit ignores its argument, so null stands in for the missing button event.
                exit(null);
            }
        });
        getContentPane().setLayout(new GridBagLayout());

        userLabel.setText("Utilizator");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(15, 20, 5, 5);
        getContentPane().add(userLabel, gridBagConstraints);

        userField.setColumns(15);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(15, 5, 5, 20);
        getContentPane().add(userField, gridBagConstraints);

        passwordLabel.setText("Parola");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 20, 5, 5);
        getContentPane().add(passwordLabel, gridBagConstraints);

        passwordField.setColumns(15);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 5, 5, 20);
        getContentPane().add(passwordField, gridBagConstraints);

        okButton.setText("Intrare");
        okButton.setIcon(new ImageIcon("./images/buttons/key.gif"));
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                login(evt);
            }
        });
        buttonPanel.add(okButton);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                exit(evt);
            }
        });
        buttonPanel.add(exitButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 10, 15);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * With the one-user setting on, the user is remembered so that the next start logs in
     * without this dialog.
     */
    private void login(ActionEvent evt) {
        // The name is trimmed but the password is passed as typed, spaces included; the third
        // argument passes the one-user setting on to Common.login.
        if (Common.login(userField.getText().trim(), new String(passwordField.getPassword()), Common.isOneUserNoLogin())) {
            dispose();
            // The dialog is disposed first, so listeners run with it already closed.
            firePropertyChange("loggedIn", false, true);
        } else {
            Messages.showError(this, "Utilizatorul sau parola nu sunt corecte!", "Autentificare");
            // Only the password is cleared; the user name stays for another try.
            passwordField.setText("");
            passwordField.requestFocus();
        }
    }

    private void exit(ActionEvent evt) {
        if (Messages.askYesNo(this, "Sunteti sigur ca vreti sa inchideti programul?", "Atentie") == JOptionPane.YES_OPTION) {
            // Answering yes ends the whole JVM with status 0; any other answer leaves the dialog
            // open.
            System.exit(0);
        }
    }
}
