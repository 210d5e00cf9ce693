/*
 * Dialog that asks for the address and port of the network server, prefilled from the values
 * stored in Config under the keys server and port. The Conectare button, and also closing the
 * window, runs connect, which checks that the port parses as an integer and the address is not
 * blank, writes both back to Config, disposes the dialog and calls Client.resetFactory. The Iesire
 * button ends the whole application. Toolkit modality blocks the application's other windows until
 * one of these paths ends it, and a second constructor hides the red connection-failure label.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import norsatro.Config;
import norsatro.Messages;
import norsatro.xmlrpc.Client;

public class JDialogClientConfig extends JDialog {

    private JButton exitButton;
    private JButton connectButton;
    private JLabel errorLabel;
    private JLabel addressLabel;
    private JLabel portLabel;
    private JPanel buttonPanel;
    private JPanel serverPanel;
    private JTextField portField;
    private JTextField addressField;

    /**
     * Config is read after initComponents, so the stored server and port replace the default 8080
     * put in the port field; the second setTitle call overrides the first.
     */
    public JDialogClientConfig(Window parent) {
        super(parent, Dialog.ModalityType.TOOLKIT_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        Config config = new Config();
        setTitle("Client retea");
        addressField.setText(config.getValue("server"));
        portField.setText(config.getValue("port"));
        setIconImage(new ImageIcon("./images/icons/" + "icon.gif").getImage());
        setTitle("Conectare la server");
    }

    /**
     * Same as the one-argument constructor but with the red failure message hidden.
     */
    public JDialogClientConfig(Window parent, boolean hideLabel) {
        this(parent);
        errorLabel.setVisible(false);
    }

    private void initComponents() {
        serverPanel = new JPanel();
        addressField = new JTextField();
        addressLabel = new JLabel();
        portField = new JTextField();
        portLabel = new JLabel();
        buttonPanel = new JPanel();
        connectButton = new JButton();
        exitButton = new JButton();
        errorLabel = new JLabel();

        // The close is routed through the listener below to connect instead of disposing, so a
        // blank address or bad port keeps the dialog open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        serverPanel.setBorder(BorderFactory.createTitledBorder("Server"));
        serverPanel.setPreferredSize(new Dimension(400, 200));
        serverPanel.setLayout(new GridBagLayout());

        addressField.setPreferredSize(new Dimension(100, 20));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 10, 18, 7);
        serverPanel.add(addressField, gridBagConstraints);

        addressLabel.setText("Adresa");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 2);
        serverPanel.add(addressLabel, gridBagConstraints);

        portField.setText("8080");
        portField.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 9, 18, 8);
        serverPanel.add(portField, gridBagConstraints);

        portLabel.setText("Port");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 20, 0, 0);
        serverPanel.add(portLabel, gridBagConstraints);

        buttonPanel.setBorder(BorderFactory.createTitledBorder(""));
        buttonPanel.setPreferredSize(new Dimension(165, 36));
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));

        connectButton.setText("Conectare");
        connectButton.setIcon(new ImageIcon("./images/buttons/disks.gif"));
        connectButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                connect(evt);
            }
        });
        buttonPanel.add(connectButton);

        exitButton.setText("Iesire din aplicatie");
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
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        serverPanel.add(buttonPanel, gridBagConstraints);

        errorLabel.setForeground(Color.red);
        errorLabel.setText("Legatura cu server-ul nu a reusit!");
        // gridx and gridy stay at RELATIVE, so GridBagLayout places the label relative to the
        // component added before it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        serverPanel.add(errorLabel, gridBagConstraints);

        getContentPane().add(serverPanel);

        pack();
    }

    /**
     * Integer.parseInt is called only for its exception: a port such as "80a", or " 8080" with a
     * space since the text is not trimmed first, jumps to the catch with nothing saved; any whole
     * number that fits an int passes. The address must be non-blank after trimming but is stored
     * as typed, while the port is stored trimmed. Client.resetFactory runs after the dialog is
     * disposed.
     */
    private void connect(ActionEvent evt) {
        try {
            Config config = new Config();
            Integer.parseInt(portField.getText());
            if (addressField.getText().trim().equals("")) {
                Messages.showError(this, "Trebuie sa introduceti o adresa valida!", "Client retea");
                return;
            }
            config.setValue("server", addressField.getText());
            config.setValue("port", portField.getText().trim());
            dispose();
            Client.resetFactory();
        } catch (NumberFormatException nfe) {
            Messages.showError(this, "Portul trebuie sa fie un numar valid intre 1 si 65535", "Eroare setare port");
        }
    }

    /**
     * Ends the JVM with status 0 rather than closing the dialog, so the settings are not saved.
     */
    private void exit(ActionEvent evt) {
        System.exit(0);
    }

    // closing the window tries to save the settings like the connect button
    private void onWindowClosing(WindowEvent evt) {
        // Passing null works because connect never reads its event argument.
        connect(null);
    }

    /**
     * The empty listener is added alongside the dialog's own one, so closing the window still goes
     * through connect.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                JDialogClientConfig dialog = new JDialogClientConfig(null);
                dialog.addWindowListener(new WindowAdapter() {

                    @Override
                    public void windowClosing(WindowEvent e) {
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
}
