/*
 * A modal dialog collects a subject, a message and an optional reply email, then posts them as a
 * URL-encoded form to the suggestions page on the site named by Common.siteUrl(). The constructor
 * builds the widgets in initComponents and then places and focuses the dialog. The Send button
 * calls sendSuggestion, which validates the input, writes the form and reads the server's reply
 * line by line. Every outcome is reported to the user through Messages, and the dialog closes
 * itself only after an "ok" reply or when Exit is pressed.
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
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import norsatro.Common;
import norsatro.Messages;

public class JDialogSugestii extends JDialog {

    /**
     * Every widget field is null until initComponents has run, so the constructor must call it
     * before touching any of them.
     */
    private JButton exitButton;
    private JButton sendButton;
    private JLabel subjectLabel;
    private JLabel emailLabel;
    private JLabel messageLabel;
    private JPanel mainPanel;
    private JPanel buttonPanel;
    private JScrollPane messageScrollPane;
    private JTextArea infoTextArea;
    private JTextArea messageTextArea;
    private JTextField emailField;
    private JTextField subjectField;

    public JDialogSugestii(Window parent,
            Dialog.ModalityType modality) {
        // The modality type is passed straight to JDialog, so callers choose whether the dialog
        // blocks other windows.
        super(parent, modality);
        initComponents();
        // This runs after initComponents has called pack(), so the dialog already has its final
        // size and can be centered correctly over the parent.
        setLocationRelativeTo(parent);
        // This is called only after initComponents, because messageTextArea does not exist before
        // then.
        Common.enableTabNavigation(messageTextArea);
        subjectField.requestFocus();
    }

    /**
     * Builds a two-column GridBagLayout inside a titled panel. Row 0 holds the info text across
     * both columns, rows 1 to 3 hold subject, message and email with the label in column 0 and the
     * input in column 1, and row 4 holds the buttons. Each component sets explicit gridx and
     * gridy, so the order of the add calls does not affect placement.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        infoTextArea = new JTextArea();
        buttonPanel = new JPanel();
        sendButton = new JButton();
        exitButton = new JButton();
        subjectLabel = new JLabel();
        subjectField = new JTextField();
        emailLabel = new JLabel();
        emailField = new JTextField();
        messageScrollPane = new JScrollPane();
        messageTextArea = new JTextArea();
        messageLabel = new JLabel();

        // Closing the window releases the dialog instead of hiding it, so a fresh instance is
        // needed to show the form again.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Trimteti-ne sugestiile dumneavoastra");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBorder(BorderFactory.createTitledBorder(""));
        mainPanel.setLayout(new GridBagLayout());

        infoTextArea.setColumns(25);
        infoTextArea.setEditable(false);
        // With no border, no background and line wrapping on, the read-only text area reads like a
        // wrapping label.
        infoTextArea.setForeground(new Color(0, 0, 1));
        infoTextArea.setLineWrap(true);
        infoTextArea.setRows(6);
        infoTextArea.setText("Acme Soft pune mare pret pe parerile clientilor sai. Vom imbunatati permanent acest program pe baza sugestiilor dumneavoastra.\n\nDaca aveti conexiune la Internet ne puteti trimite sugestia dumneavoastra folosind formularul de mai jos. Completati campurile si apasati butonul \"Trimite\".");
        infoTextArea.setWrapStyleWord(true);
        infoTextArea.setBorder(null);
        infoTextArea.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(18, 18, 18, 18);
        mainPanel.add(infoTextArea, gridBagConstraints);

        // The button panel keeps its default layout, so both buttons sit side by side in a fixed
        // 500x33 strip.
        buttonPanel.setPreferredSize(new Dimension(500, 33));

        sendButton.setText("Trimite");
        sendButton.setPreferredSize(new Dimension(100, 23));
        // The relative image path is resolved against the process working directory, not the
        // classpath.
        sendButton.setIcon(new ImageIcon("./images/buttons/email.gif"));
        sendButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onSendClicked(evt);
            }
        });

        buttonPanel.add(sendButton);

        exitButton.setText("Iesire");
        exitButton.setPreferredSize(new Dimension(100, 23));
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                onExitClicked(evt);
            }
        });

        buttonPanel.add(exitButton);

        // A new constraints object is created for each component because add copies the current
        // settings, so reusing the old one would carry over values such as gridwidth = 2 and the
        // 18-pixel insets.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(20, 5, 20, 5);
        mainPanel.add(buttonPanel, gridBagConstraints);

        subjectLabel.setText("Subiect:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 80, 5, 5);
        mainPanel.add(subjectLabel, gridBagConstraints);

        subjectField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(subjectField, gridBagConstraints);

        emailLabel.setText("Email pentru raspuns:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 80, 5, 5);
        mainPanel.add(emailLabel, gridBagConstraints);

        emailField.setPreferredSize(new Dimension(250, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(emailField, gridBagConstraints);

        messageScrollPane.setPreferredSize(new Dimension(250, 112));

        messageTextArea.setLineWrap(true);
        messageTextArea.setWrapStyleWord(true);
        messageScrollPane.setViewportView(messageTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(messageScrollPane, gridBagConstraints);

        messageLabel.setText("Mesaj:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 80, 5, 5);
        mainPanel.add(messageLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        // mainPanel uses the default relative cell and fills it in both directions, with a
        // 10-pixel margin from the dialog edge.
        getContentPane().add(mainPanel, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes set above.
        pack();
    }

    private void onExitClicked(ActionEvent evt) {
        dispose();
    }

    private void onSendClicked(ActionEvent evt) {
        this.sendSuggestion();
    }

    /**
     * This is public, so it can be triggered without the button. An empty message only shows a
     * warning. The email must be either empty or accepted by Common.isValidEmail, otherwise
     * nothing is sent. The check compares against "" exactly, so a message of only spaces still
     * goes through.
     */
    public void sendSuggestion() {
        if (!messageTextArea.getText().equals("")) {
            try {
                // openConnection does not contact the server yet. The request is sent when the
                // output and input streams are used below.
                URL url = new URL(Common.siteUrl() + "sugestii/");
                URLConnection conn = url.openConnection();
                // The parameter names, values and separators are each URL-encoded on their own, so
                // an "&" or "=" typed by the user cannot split the form. For example, a subject of
                // "a&b" is sent as subiect=a%26b.
                if (emailField.getText().equals("") || (Common.isValidEmail(emailField.getText()))) {
                    // send data
                    String data = URLEncoder.encode("cif", "UTF-8") + "=" + URLEncoder.encode(Common.getCif(), "UTF-8") + "&" +
                            URLEncoder.encode("firma", "UTF-8") + "=" + URLEncoder.encode(Common.getDenumireFirma(), "UTF-8") + "&" +
                            URLEncoder.encode("subiect", "UTF-8") + "=" + URLEncoder.encode(subjectField.getText(), "UTF-8") + "&" +
                            URLEncoder.encode("mesaj", "UTF-8") + "=" + URLEncoder.encode(messageTextArea.getText(), "UTF-8") + "&" +
                            URLEncoder.encode("email", "UTF-8") + "=" + URLEncoder.encode(emailField.getText(), "UTF-8") + "&" +
                            URLEncoder.encode("versiune", "UTF-8") + "=" + URLEncoder.encode(Common.getVersiune(), "UTF-8") + "&" +
                            URLEncoder.encode("nr_versiune", "UTF-8") + "=" + URLEncoder.encode(Common.getNrVersiune(), "UTF-8") + "&" +
                            URLEncoder.encode("r", "UTF-8") + "=" + URLEncoder.encode(Common.installationSource, "UTF-8");

                    // For an HTTP URL, enabling output makes the request a POST with the form
                    // string as its body.
                    conn.setDoOutput(true);
                    // URL encoding leaves only ASCII characters, so the writer's default charset
                    // does not change the bytes that are sent.
                    OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();

                    // get response (2.5 seconds max)
                    conn.setReadTimeout(2500);
                    // The read timeout only covers reading the response. A silent server makes
                    // readLine throw SocketTimeoutException, which is caught as an IOException.
                    BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line;
                    // Every response line must be exactly "ok". A reply of "ok" shows the success
                    // message and closes the dialog, while any other line throws and ends up in
                    // the general catch. An empty body leaves the loop with no message at all.
                    while ((line = rd.readLine()) != null) {
                        if (line.equals("ok")) {
                            // success
                            Messages.showSuccess(this, "Sugestiile au fost trimise cu succes! ", "Trimitere sugestii");
                            this.dispose();
                        } else {
                            throw new Exception();
                        }
                    }
                    wr.close();
                    rd.close();
                } else {
                    Messages.showError(this, "Adresa de email nu este valida!", "Eroare trimitere sugestii");
                }
            } catch (IOException ex) {
                // This branch covers network failures, timeouts, malformed URLs and, for HTTP,
                // error status codes raised by getInputStream. It must come before the general
                // catch, because IOException is a subclass of Exception.
                Messages.showError(this, "Sugestiile nu au fost trimise! \nVerificati daca sunteti conectat la internet!", "Eroare trimitere sugestii");
                ex.printStackTrace();
            } catch (Exception e) {
                // This branch is reached by a non-"ok" reply line and by any runtime exception
                // from the form-building calls above. Neither case prints a stack trace.
                Messages.showError(this, "Sugestiile nu au fost trimise!", "Eroare trimitere sugestii");
            }
        } else {
            // The dialog stays open so the user can type a message and try again.
            Messages.showWarning(this, "Va rugam sa scrieti un mesaj ", "Atentie");
        }
    }
}
