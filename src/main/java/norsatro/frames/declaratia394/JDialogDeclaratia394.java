/*
 * Collects the period, the declarant and an optional representative for a 394 declaration in a
 * Swing dialog, and writes the declaration as a TXT or XML file. On opening, it fills the form
 * from the info_decl394 key/value table and derives a default period from today's date and the
 * chosen payer type. Changing the type rebuilds the month spinner's choices and recomputes that
 * default. Either save button runs generateDeclaration, which validates the form into static
 * InfoDECL fields and hands processing and export to Utils. After a successful write it saves the
 * entered values back to info_decl394, and it may then open JDialogConcluziiDecl394. Whether the
 * representative section is shown is kept in Config and written when the dialog is closed by the
 * exit button or the window close box.
 */
package norsatro.frames.declaratia394;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerListModel;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.frames.JDialogNomenclatorProduse;
import norsatro.utils.Ajutor;

/**
 * Apart from Config and info_decl394, its state lives in the Swing components and in the static
 * InfoDECL fields, which are refilled on every save attempt.
 */
public class JDialogDeclaratia394 extends javax.swing.JDialog {
    /**
     * HTML for the top description pane. It renders as HTML because initComponents sets the pane's
     * content type to text/html before the constructor assigns this text.
     */
    private static String txtHelpHtml = "<html>" +
            "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Din aceasta sectiune puteti genera un fisier cu extensia <span style=\"color:#ff4800; font-weight:bold;\">" +
            ".txt</span> pe care va trebui sa il importati in formularul pdf pe care il puteti regasi accesand link-ul " +
            "de pe site-ul <span style=\"color:#ff4800; font-weight:bold;\">Agentiei Nationale de Administrare Fiscala.</span> " +
            "Puteti de asemenea sa " +
            "generati un fisier complet cu extensia <span style=\"color:#ff4800; font-weight:bold;\">.xml</span>." +
            "</div>" +
            "</html>";

    /**
     * HTML for the second pane, describing what the XML file contains. It is assigned in the
     * constructor once initComponents has created the pane.
     */
    private static String xmlHelpHtml = "<html>" +
            "<div style=\"font-family:Tahoma;font-size:11;margin:5px;\">" +
            "Acest fisier contine atat datele privind Livrarile de bunuri / Prestarile de servicii efectuate " +
            "(L) inclusiv Livrarile de bunuri / Prestarile de servicii efectuate pentru care " +
            "se aplica taxarea inversa (V) (daca este cazul) cat si date privind Achizitii de bunuri / " +
            "Prestari de servicii efectuate (A) inclusiv Achizitii de bunuri / Prestari de servicii efectuate " +
            "pentru care se aplica taxarea inversa (C).<br>" +
            "<span style=\"color:#ff4800; font-weight:bold;\">Nu se aplica detaliere pentru cereale si plante tehnice!</span>" +
            "</div>" +
            "</html>";

    /**
     * One chooser is reused by every generateDeclaration call, so within this dialog it keeps the
     * directory last browsed between saves.
     */
    private JFileChooser fileChooser = new JFileChooser();

    /**
     * The order matters: the components must exist before the help text and the saved values are
     * loaded, and loadSavedInfo runs before positioning so the period fields are already set when
     * the dialog appears.
     */
    public JDialogDeclaratia394(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        txtDescriptionPane.setText(txtHelpHtml);
        xmlDescriptionPane.setText(xmlHelpHtml);
        loadSavedInfo();

        setLocationRelativeTo(parent);

        /**
         * Daca a fost bifata optiunea de reprezentant prima data cand a fost
         * deschisa metoda, atunci trebuie sa dimensionez corespunzator
         * aplicatia.
         */
        if (representativeCheckBox.isSelected()) {
            setBounds(getBounds().x, getBounds().y, 530, 560);
        } else {
            setBounds(getBounds().x, getBounds().y - 50, 530, 350);
        }

        // Resizes the window to the preferred size last set by updateRepresentativeVisibility,
        // replacing the width and height just given; the x and y from setBounds remain.
        pack();

        // A one-time prompt. Both answers set first_entry_to_decl394 to false, so it is asked only
        // until one answer is given, and show_coduri_speciale_cereale records the answer as true
        // or false.
        if (new Config().getValue("first_entry_to_decl394").equals("true")) {
            int select = Messages.askYesNo(this, "Daca ati facturat cereale si plante tehnice pentru care se aplica taxare inversa trebuie\n" +
                    "sa setati codul corespunzator fiecarui articol in parte inainte de a emite Declaratia 394." +
                    "Facturati plante tehnice si cereale?", "Atentie!");
            if (select == JOptionPane.YES_OPTION) {
                // Modal with a null owner, so setVisible blocks until the product list dialog is
                // closed, and only then are the flags below written.
                JDialogNomenclatorProduse jdnp = new JDialogNomenclatorProduse(null, true);
                jdnp.setVisible(true);

                Config config = new Config();
                config.setValue("first_entry_to_decl394", "false");
                config.setValue("show_coduri_speciale_cereale", "true");
            } else {
                Config config = new Config();
                config.setValue("first_entry_to_decl394", "false");
                config.setValue("show_coduri_speciale_cereale", "false");
            }

        }
    }

    /**
     * Builds the widget tree. mainPanel stacks four GridBag rows, 0 to 3: the icon with the TXT
     * text, the XML text, the form and the buttons. The form stacks the period, declarant and
     * representative panels. All listeners are attached here.
     */
    private void initComponents() {
        mainPanel = new JPanel();
        iconPanel = new JPanel();
        txtDescriptionPane = new JEditorPane();
        iconLabel = new JLabel();
        xmlDescriptionPanel = new JPanel();
        xmlDescriptionPane = new JEditorPane();
        formPanel = new JPanel();
        periodPanel = new JPanel();
        taxPayerTypeLabel = new JLabel();
        taxPayerTypeComboBox = new JComboBox<String>();
        periodLabel = new JLabel();
        yearLabel = new JLabel();
        yearField = new JTextField();
        monthLabel = new JLabel();
        monthSpinner = new JSpinner();
        personPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        surnameLabel = new JLabel();
        surnameField = new JTextField();
        functionLabel = new JLabel();
        functionField = new JTextField();
        representativePanel = new JPanel();
        representativeCheckBox = new JCheckBox();
        representativeDetailsPanel = new JPanel();
        cifLabel = new JLabel();
        representativeCifField = new JTextField();
        denominationLabel = new JLabel();
        representativeNameField = new JTextField();
        fiscalDomicileLabel = new JLabel();
        representativeAddressField = new JTextField();
        phoneLabel = new JLabel();
        representativePhoneField = new JTextField();
        faxLabel = new JLabel();
        representativeFaxField = new JTextField();
        emailLabel = new JLabel();
        representativeEmailField = new JTextField();
        buttonPanel = new JPanel();
        helpButton = new JButton();
        saveTxtButton = new JButton();
        saveXmlButton = new JButton();
        exitButton = new JButton();

        // DISPOSE_ON_CLOSE acts after the window listeners run, so onWindowClosing stores the
        // checkbox state before the window goes away.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Declaratia 394");
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        // Only an initial size; updateRepresentativeVisibility, called further down, overwrites it
        // with sizes 530 pixels wide.
        mainPanel.setMinimumSize(new Dimension(720, 500));
        mainPanel.setPreferredSize(new Dimension(720, 500));
        mainPanel.setLayout(new GridBagLayout());

        iconPanel.setBorder(BorderFactory.createTitledBorder(""));
        iconPanel.setLayout(new GridBagLayout());

        txtDescriptionPane.setBorder(null);
        txtDescriptionPane.setContentType("text/html");
        txtDescriptionPane.setEditable(false);
        txtDescriptionPane.setOpaque(false);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        iconPanel.add(txtDescriptionPane, gridBagConstraints);

        iconLabel.setPreferredSize(new Dimension(90, 90));
        // A relative path, resolved against the process working directory, so the icon appears
        // only when the program runs from the folder holding the images directory.
        iconLabel.setIcon(new ImageIcon("./images/buttons/d394_icon.png"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        iconPanel.add(iconLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(iconPanel, gridBagConstraints);

        xmlDescriptionPanel.setLayout(new GridBagLayout());

        xmlDescriptionPane.setBorder(null);
        xmlDescriptionPane.setContentType("text/html");
        xmlDescriptionPane.setEditable(false);
        xmlDescriptionPane.setFont(new java.awt.Font("Verdana", 0, 11));
        xmlDescriptionPane.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        xmlDescriptionPanel.add(xmlDescriptionPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        mainPanel.add(xmlDescriptionPanel, gridBagConstraints);

        formPanel.setLayout(new GridBagLayout());

        periodPanel.setLayout(new GridBagLayout());

        taxPayerTypeLabel.setText("Tip platitor:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        periodPanel.add(taxPayerTypeLabel, gridBagConstraints);

        // The first character of each entry (L, T, S, A) is the code that other methods read
        // through charAt(0), so keep it first when editing labels. Keep the order too, because
        // loadSavedInfo selects by index.
        taxPayerTypeComboBox.setModel(new DefaultComboBoxModel<String>(new String[]{"L - lunar", "T - trimestrial", "S - semestrial", "A - anual"}));
        taxPayerTypeComboBox.setMinimumSize(new Dimension(110, 20));
        taxPayerTypeComboBox.setPreferredSize(new Dimension(110, 20));
        // An ItemListener fires for both deselection and selection, so onTaxPayerTypeChanged can
        // run twice per change; each run reads the current selection and produces the same model
        // and defaults.
        taxPayerTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                onTaxPayerTypeChanged(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 25);
        periodPanel.add(taxPayerTypeComboBox, gridBagConstraints);

        periodLabel.setText("Perioada:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        periodPanel.add(periodLabel, gridBagConstraints);

        yearLabel.setText("Anul");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        periodPanel.add(yearLabel, gridBagConstraints);

        // A placeholder start value; loadSavedInfo always ends with updatePeriodFields, which
        // replaces it before the dialog is shown.
        yearField.setText("2012");
        yearField.setMinimumSize(new Dimension(40, 20));
        yearField.setPreferredSize(new Dimension(40, 20));
        // On focus loss, a parsed year below 2012 is raised to 2012; text that does not parse is
        // left for validateAndLoadInfo to reject.
        yearField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                onYearFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        periodPanel.add(yearField, gridBagConstraints);

        monthLabel.setText("Luna");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        periodPanel.add(monthLabel, gridBagConstraints);

        // Two-digit strings rather than numbers: updatePeriodFields sets values such as "04", and
        // validateAndLoadInfo parses them back with Integer.parseInt.
        monthSpinner.setModel(new SpinnerListModel(new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        periodPanel.add(monthSpinner, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        formPanel.add(periodPanel, gridBagConstraints);

        personPanel.setBorder(BorderFactory.createTitledBorder("Persoana care face declaratia"));
        personPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Nume:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        personPanel.add(nameLabel, gridBagConstraints);

        nameField.setPreferredSize(new Dimension(200, 20));
        nameField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onNameFocusGained(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        personPanel.add(nameField, gridBagConstraints);

        surnameLabel.setText("Prenume:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        personPanel.add(surnameLabel, gridBagConstraints);

        surnameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        personPanel.add(surnameField, gridBagConstraints);

        functionLabel.setText("Functie:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        personPanel.add(functionLabel, gridBagConstraints);

        functionField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        personPanel.add(functionField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        formPanel.add(personPanel, gridBagConstraints);

        representativePanel.setLayout(new GridBagLayout());

        representativeCheckBox.setText("Reprezentant FISCAL / LEGAL / IMPUTERNICIT");
        representativeCheckBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                updateRepresentativeVisibility(evt);
            }
        });
        // Restores the state stored by saveRepresentativeVisible; any stored value other than
        // "true" leaves the box unchecked.
        representativeCheckBox.setSelected(new Config().getValue("show_reprezentant_decl394").equals("true") ? true : false);
        // When the box is set, setSelected(true) above has already fired the listener; this direct
        // call covers the unchecked case, where no item event fires. Null is accepted because the
        // handler never reads its event.
        updateRepresentativeVisibility((ItemEvent) null);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativePanel.add(representativeCheckBox, gridBagConstraints);

        representativeDetailsPanel.setLayout(new GridBagLayout());

        cifLabel.setText("CIF / CNP:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(cifLabel, gridBagConstraints);

        representativeCifField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(representativeCifField, gridBagConstraints);

        denominationLabel.setText("<html>Denumire:<br>(Nume si Prenume)\n" +
                "</html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(denominationLabel, gridBagConstraints);

        representativeNameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(representativeNameField, gridBagConstraints);

        fiscalDomicileLabel.setText("Domiciliu fiscal:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(fiscalDomicileLabel, gridBagConstraints);

        representativeAddressField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(representativeAddressField, gridBagConstraints);

        phoneLabel.setText("Telefon:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(phoneLabel, gridBagConstraints);

        representativePhoneField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(representativePhoneField, gridBagConstraints);

        faxLabel.setText("Fax:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(faxLabel, gridBagConstraints);

        representativeFaxField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(representativeFaxField, gridBagConstraints);

        emailLabel.setText("Email:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(emailLabel, gridBagConstraints);

        representativeEmailField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativeDetailsPanel.add(representativeEmailField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        representativePanel.add(representativeDetailsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        formPanel.add(representativePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        mainPanel.add(formPanel, gridBagConstraints);

        helpButton.setText("Ajutor D394");
        helpButton.setIcon(new ImageIcon("./images/buttons/help.png"));
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showHelp(evt);
            }
        });

        buttonPanel.add(helpButton);

        saveTxtButton.setText("Salveaza TXT");
        saveTxtButton.setIcon(new ImageIcon("./images/icons/document-txt.png"));
        saveTxtButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveTxtAction(evt);
            }
        });
        buttonPanel.add(saveTxtButton);

        saveXmlButton.setText("Salveaza XML");
        saveXmlButton.setIcon(new ImageIcon("./images/icons/document-xml.png"));
        saveXmlButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveXmlAction(evt);
            }
        });
        buttonPanel.add(saveXmlButton);

        exitButton.setText("Iesire");
        exitButton.setPreferredSize(new Dimension(100, 23));
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitAction(evt);
            }
        });
        buttonPanel.add(exitButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 15, 5);
        mainPanel.add(buttonPanel, gridBagConstraints);

        getContentPane().add(mainPanel);

        // Sizes the dialog from mainPanel's preferred size, as last set by
        // updateRepresentativeVisibility.
        pack();
    }

    /**
     * Passing false selects the TXT export and skips the declarant name, surname and function
     * checks in validateAndLoadInfo.
     */
    private void saveTxtAction(ActionEvent evt) {
        generateDeclaration(false);
    }

    /**
     * Does the same as onWindowClosing: stores whether the representative section is shown, then
     * disposes the dialog.
     */
    private void exitAction(ActionEvent evt) {
        saveRepresentativeVisible(representativeCheckBox.isSelected());
        this.dispose();
    }

    /**
     * Shows or hides the representative fields and resizes to match. With fullDim fixed at true,
     * mainPanel gets 530x670 when the fields are shown and 530x480 when hidden. pack then resizes
     * the dialog and revalidate lays out mainPanel's children again.
     */
    private void updateRepresentativeVisibility(ItemEvent evt) {
        boolean fullDim = true;

        if (representativeCheckBox.isSelected()) {
            representativeDetailsPanel.setVisible(true);
            mainPanel.setMinimumSize(new Dimension(530, fullDim ? 670 : 500));
            mainPanel.setPreferredSize(new Dimension(530, fullDim ? 670 : 500));
            pack();
            mainPanel.revalidate();
        } else {
            representativeDetailsPanel.setVisible(false);
            mainPanel.setMinimumSize(new Dimension(530, fullDim ? 480 : 300));
            mainPanel.setPreferredSize(new Dimension(530, fullDim ? 480 : 300));
            pack();
            mainPanel.revalidate();
        }
    }

    /**
     * Runs for the window close box before DISPOSE_ON_CLOSE acts, and stores the checkbox state so
     * the next dialog opens with the section the same way.
     */
    private void onWindowClosing(WindowEvent evt) {
        saveRepresentativeVisible(representativeCheckBox.isSelected());
        this.dispose();
    }

    /**
     * Replaces the spinner model with the months that end a period of the chosen type; for
     * example, T gives 03, 06, 09 and 12. The new model must be in place before updatePeriodFields
     * picks the default, because SpinnerListModel.setValue throws for a value not in its list.
     */
    private void onTaxPayerTypeChanged(ItemEvent evt) {
        if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'L') {
            monthSpinner.setModel(new SpinnerListModel(new String[]{"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"}));
        } else if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'T') {
            monthSpinner.setModel(new SpinnerListModel(new String[]{"03", "06", "09", "12"}));
        } else if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'S') {
            monthSpinner.setModel(new SpinnerListModel(new String[]{"06", "12"}));
        } else if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'A') {
            monthSpinner.setModel(new SpinnerListModel(new String[]{"12"}));
        }

        updatePeriodFields();
    }

    /**
     * Opens the help page through Ajutor. Any exception is only printed to the console, so the
     * user gets no message.
     */
    private void showHelp(ActionEvent evt) {
        try {
            Ajutor.showHelp("Declaratia_394.htm");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A parse failure maps to -1, so the check below leaves non-numeric text untouched. For
     * example, "2010" becomes "2012", while "abc" stays as typed.
     */
    private void onYearFocusLost(FocusEvent evt) {
        int an = -1;
        try {
            an = Integer.parseInt(yearField.getText());
        } catch (Exception ex) {
            an = -1;
        }

        if (an != -1 && an < 2012) {
            yearField.setText("2012");
        }
    }

    /**
     * Passing true selects the XML export and makes validateAndLoadInfo require the declarant
     * name, surname and function.
     */
    private void saveXmlAction(ActionEvent evt) {
        generateDeclaration(true);
    }

    private void onNameFocusGained(FocusEvent evt) {

    }

    /**
     * Shared by both buttons. validateAndLoadInfo fills InfoDECL, then Utils gathers the
     * operations; suspended documents or a lack of operations stop the run before any file dialog.
     * saveInfo runs only after a successful export. The conclusions dialog appears after a save or
     * after cancelling the chooser, but not when the user refuses to overwrite, because that path
     * returns early.
     */
    public void generateDeclaration(boolean isXML) {

        if (!validateAndLoadInfo(isXML))
            return;

        Utils utils = new Utils();
        utils.processOperations();

        if (utils.hasSuspendedDocuments())
            return;

        utils.buildValidCifs();

        if (utils.hasOperations() == false) {
            Messages.showWarning(this, "Nu exista livrari sau achizitii pentru perioada selectata. Va rugam verificati" +
                    "\ndaca perioada pentru care generati declaratia este corecta.", "Atentie!");
            return;
        }

        String platitor = taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) + "";
        // replaceAll takes a regex, but "RO" is matched literally and every occurrence is removed.
        // For example, type T, year 2013 and CIF RO123456 give 394_T_2013_123456.txt.
        String fileName = "394_" + platitor + "_" + InfoDECL.year + "_" + Common.getCif().replaceAll("RO", "") + (isXML ? ".xml" : ".txt");

        fileChooser.setSelectedFile(new File(fileName));

        // The approve button is labelled "Alege". Any other result, including cancel, skips the
        // export but still reaches the conclusions check below.
        if (fileChooser.showDialog(this, "Alege") == JFileChooser.APPROVE_OPTION) {
            File selectedFile = fileChooser.getSelectedFile();

            /* Verific daca fisierul exista deja, si daca exista, se cere confirmarea utilizatorului. */

            if (selectedFile.exists()) {
                if (Messages.askYesNo(this, "Fisierul exista deja.\nDoriti sa suprascrieti fisierul?", "Declaratie 394") != JOptionPane.YES_OPTION) {
                    return;
                }
            }

            /* Si incep sa export facturile */

            if ((isXML ? utils.exportXml(selectedFile) : utils.exportText(selectedFile))) {
                Messages.showWarning(this, "Fisierul a fost salvat cu succes!", "Declaratie 394");
                // Saves the form values only after a successful write, so a failed export leaves
                // info_decl394 unchanged.
                saveInfo();
            }
        }

        /**
         * Dupa ce s-a generat fisierul sau s-a facut click pe cancel,
         * daca se respecta o conditie, atunci deschid dialog-ul de concluziei.
         */

        if (utils.validCifs != null && utils.validCifs.size() > 0
                || (utils.skippedCifs != null && utils.skippedCifs.size() > 0)) {
            // Passed in empty. The period argument joins the unpadded month and the type letter;
            // for example, month 3 with type T gives "3_T", alongside year "2013".
            List actualCifs = new ArrayList();
            // Modal, so generateDeclaration returns only after the conclusions dialog is closed.
            new JDialogConcluziiDecl394(this, true, utils.validCifs, utils.skippedCifs,
                    actualCifs, InfoDECL.year + "", InfoDECL.month + "_" + InfoDECL.declarationType).setVisible(true);
        }
    }

    /**
     * Copies the form into the static InfoDECL fields and stops at the first invalid value with a
     * warning and false. Fields assigned before a failure keep their new values, so InfoDECL can
     * hold a mix of this attempt and an earlier one.
     */
    private boolean validateAndLoadInfo(boolean xmlPressed) {
        // The spinner's values come only from the models built in this class, always two-digit
        // month strings, so this parse succeeds; the range check rejects anything outside 1 to 12.
        InfoDECL.month = Integer.parseInt(monthSpinner.getValue().toString());

        if (InfoDECL.month < 1 || InfoDECL.month > 12) {
            Messages.showWarning(this, "Campul luna trebuie sa contina valori de la 1 - 12", "Atentie");
            return false;
        }


        try {
            InfoDECL.year = Integer.parseInt(yearField.getText());
        } catch (NumberFormatException ex) {
            Messages.showWarning(this, "Campul an trebuie sa contina un numar.", "Atentie");
            return false;
        }

        // Rejects the year rather than correcting it as onYearFocusLost does; 2012 itself is
        // accepted.
        if (InfoDECL.year < 2012) {
            Messages.showWarning(this, "Anul nu poate sa fie mai mic de 2012.", "Atentie");
            return false;
        }

        InfoDECL.declarationType = taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) + "";

        // The declarant fields are read only for XML. For TXT, InfoDECL.declarantName,
        // declarantSurname and declarantFunction keep whatever values they already held, and
        // saveInfo later writes those values.
        if (xmlPressed) {
            InfoDECL.declarantName = nameField.getText();

            // Whitespace-only input counts as empty; all three declarant fields share the same
            // message.
            if (InfoDECL.declarantName.trim().isEmpty()) {
                Messages.showWarning(this, "Pentru a putea genera un fisier complet este necesar sa introduceti datele\n" +
                        "referitoare la persoana care face declaratia.", "Atentie");
                return false;
            }

            InfoDECL.declarantSurname = surnameField.getText();

            if (InfoDECL.declarantSurname.trim().isEmpty()) {
                Messages.showWarning(this, "Pentru a putea genera un fisier complet este necesar sa introduceti datele\n" +
                        "referitoare la persoana care face declaratia.", "Atentie");
                return false;
            }

            InfoDECL.declarantFunction = functionField.getText();

            if (InfoDECL.declarantFunction.trim().isEmpty()) {
                Messages.showWarning(this, "Pentru a putea genera un fisier complet este necesar sa introduceti datele\n" +
                        "referitoare la persoana care face declaratia.", "Atentie");
                return false;
            }
        }

        // Copied whether or not the box is checked, so saveInfo stores typed representative data
        // even when it is unused. Only the CIF, name and address are required, and only when the
        // box is checked; phone, fax and email may stay blank.
        InfoDECL.representativeCif = representativeCifField.getText();
        InfoDECL.representativeName = representativeNameField.getText();
        InfoDECL.representativeAddress = representativeAddressField.getText();
        InfoDECL.representativePhone = representativePhoneField.getText();
        InfoDECL.representativeFax = representativeFaxField.getText();
        InfoDECL.representativeEmail = representativeEmailField.getText();

        if (representativeCheckBox.isSelected()) {
            InfoDECL.hasRepresentative = true;

            if (InfoDECL.representativeCif.trim().isEmpty()) {
                Messages.showWarning(this, "Introduceti CIF-ul/CNP-ul reprezentantului.", "Atentie");
                return false;
            }

            if (InfoDECL.representativeName.trim().isEmpty()) {
                Messages.showWarning(this, "Introduceti denumirea reprezentantului.", "Atentie");
                return false;
            }

            if (InfoDECL.representativeAddress.trim().isEmpty()) {
                Messages.showWarning(this, "Introduceti adresa reprezentantului.", "Atentie");
                return false;
            }
        } else {
            InfoDECL.hasRepresentative = false;
        }

        // Loads the company data of the latest configuration; null means it could not be read, and
        // generation stops.
        InfoDECL.companyData = Common.getDateFirma(Common.getLastConfiguratieId());

        if (InfoDECL.companyData == null) {
            Messages.showWarning(this, "Eroare la citirea datelor firmei dumneavoastra.", "Atentie");
            return false;
        }

        InfoDECL.companyCif = InfoDECL.companyData.get("cif");
        InfoDECL.companyName = InfoDECL.companyData.get("denumire");
        // County, town and address are joined with single spaces; for example, "J", "O" and "A"
        // give "J O A".
        InfoDECL.companyAddress = InfoDECL.companyData.get("judet") + " " + InfoDECL.companyData.get("oras") + " " + InfoDECL.companyData.get("adresa");
        InfoDECL.companyPhone = InfoDECL.companyData.get("telefon");

        // A phone number of exactly 15 characters passes; 16 or more stops generation until the
        // company settings are changed.
        if (InfoDECL.companyPhone.length() > 15) {
            Messages.showWarning(this, "Numarul de telefon pe care l-ati setat pentru firma d-voastra nu poate avea mai mult de 15 caractere." +
                    "\nPentru a putea genera declaratia cu succes, modificati setarile din Configurare->Date firma->Generale.", "Atentie!");
            return false;
        }

        InfoDECL.companyFax = InfoDECL.companyData.get("fax");
        InfoDECL.companyEmail = InfoDECL.companyData.get("email");

        return true;
    }

    /**
     * Fills the form from the key/value rows of info_decl394. Each field takes the value stored
     * under its key; a missing tip_platitor selects the first type (L). Selecting the
     * combo index fires onTaxPayerTypeChanged, which already sets the period; the final call also
     * covers index 0 being selected already, when no change event fires.
     */
    private void loadSavedInfo() {
        HashMap<String, String> map = getSavedInfo();

        if (map != null) {
            nameField.setText(map.get("decl_nume"));
            surnameField.setText(map.get("decl_prenume"));
            functionField.setText(map.get("decl_functie"));

            representativeCifField.setText(map.get("repr_cif"));
            representativeNameField.setText(map.get("repr_denumire"));
            representativeAddressField.setText(map.get("repr_domiciliu"));
            representativePhoneField.setText(map.get("repr_telefon"));
            representativeFaxField.setText(map.get("repr_fax"));
            representativeEmailField.setText(map.get("repr_email"));

            String tip = map.get("tip_platitor");
            // Only the first character counts, so both "T" and "T - trimestrial" select index 1,
            // and any other letter falls back to index 0.
            char tip_platitor = tip != null ? tip.toCharArray()[0] : 'L';

            switch (tip_platitor) {
                case 'L':
                    taxPayerTypeComboBox.setSelectedIndex(0);
                    break;
                case 'T':
                    taxPayerTypeComboBox.setSelectedIndex(1);
                    break;
                case 'S':
                    taxPayerTypeComboBox.setSelectedIndex(2);
                    break;
                case 'A':
                    taxPayerTypeComboBox.setSelectedIndex(3);
                    break;
                default:
                    taxPayerTypeComboBox.setSelectedIndex(0);
            }
        }

        updatePeriodFields();
    }

    /**
     * Sets the spinner and the year to the last complete period before today for the selected
     * type, never moving the year below 2012. Every month set here must be in the spinner's
     * current list, which holds because onTaxPayerTypeChanged installs the matching model before
     * calling this.
     */
    private void updatePeriodFields() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so adding 1 gives 1 for January and 12 for December.
        int month = calendar.get(Calendar.MONTH) + 1;
        int year = calendar.get(Calendar.YEAR);

        if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'L') { /* PENTRU LUNAR */
            // Gives the previous month as two digits: 11 and 12 give "10" and "11", 1 gives "12",
            // and other months get a leading zero, so 5 gives "04".
            monthSpinner.getModel().setValue(month > 10 ?
                    (month - 1) + "" : (month == 1 ? "12" : "0" + (month - 1)));

            // January's default is December, so the year steps back by one, but never below 2012.
            if (month == 1)
                yearField.setText(year > 2012 ? (year - 1) + "" : year + "");
            else
                yearField.setText(year + "");
        } else if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'T') { /* PENTRU TRIMESTRIAL */
            // Picks the quarter before the current one: April to June give 03, July to September
            // give 06 and October to December give 09, all in the current year. January to March
            // give 12 of the previous year.
            if (month > 3 && month <= 6) {
                monthSpinner.getModel().setValue("03");
                yearField.setText(year + "");
            } else if (month > 6 && month <= 9) {
                monthSpinner.getModel().setValue("06");
                yearField.setText(year + "");
            } else if (month > 9 && month <= 12) {
                monthSpinner.getModel().setValue("09");
                yearField.setText(year + "");
            } else if (month <= 3 || month == 12) {
                monthSpinner.getModel().setValue("12");

                if (month == 12)
                    yearField.setText(year + "");
                else
                    yearField.setText(year > 2012 ? (year - 1) + "" : year + "");
            }
        } else if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'S') { /* PENTRU SEMESTRIAL */
            // July to December give 06 of the current year; January to June give 12 of the
            // previous year, unless the year is 2012 or earlier.
            if (month > 6 && month <= 12) {
                monthSpinner.getModel().setValue("06");
                yearField.setText(year + "");
            } else {
                monthSpinner.getModel().setValue("12");

                if (month == 12)
                    yearField.setText(year + "");
                else
                    yearField.setText(year > 2012 ? (year - 1) + "" : year + "");
            }
        } else if (taxPayerTypeComboBox.getSelectedItem().toString().charAt(0) == 'A') { /* PENTRU ANUAL */
            // The annual period always ends in December. In December the current year is offered,
            // otherwise the previous one; for example, March 2015 gives 12 and 2014.
            monthSpinner.getModel().setValue("12");

            if (month == 12)
                yearField.setText(year + "");
            else
                yearField.setText(year > 2012 ? (year - 1) + "" : year + "");
        }
    }

    /**
     * Stores the value that initComponents reads back to restore the checkbox the next time the
     * dialog opens.
     */
    private void saveRepresentativeVisible(boolean visible) {
        Config config = new Config();
        config.setValue("show_reprezentant_decl394", visible ? "true" : "false");
    }

    /**
     * Returns every key/value row of info_decl394. On an SQLException the rows read so far are
     * returned, so the result is never null but may be empty.
     */
    private HashMap getSavedInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        ResultSet rs = null;

        try {
            rs = DBAccess.queryRows("select * from info_decl394");

            while (rs.next()) {
                // If a key appears twice, the later row overwrites the earlier one in the map.
                map.put(rs.getString("key"), rs.getString("value"));
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        return map;
    }

    /**
     * Writes the InfoDECL values back with one UPDATE per key, so a key with no existing row is
     * not created. An SQLException skips the remaining statements and is only printed.
     */
    private void saveInfo() {
        try {
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'tip_platitor'",
                    new Object[]{InfoDECL.declarationType});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'decl_nume'",
                    new Object[]{InfoDECL.declarantName});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'decl_prenume'",
                    new Object[]{InfoDECL.declarantSurname});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'decl_functie'",
                    new Object[]{InfoDECL.declarantFunction});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'repr_denumire'",
                    new Object[]{InfoDECL.representativeName});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'repr_domiciliu'",
                    new Object[]{InfoDECL.representativeAddress});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'repr_cif'",
                    new Object[]{InfoDECL.representativeCif});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'repr_telefon'",
                    new Object[]{InfoDECL.representativePhone});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'repr_fax'",
                    new Object[]{InfoDECL.representativeFax});
            DBAccess.fetchUidWithParams("UPDATE info_decl394 SET value = ? WHERE key = 'repr_email'",
                    new Object[]{InfoDECL.representativeEmail});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // A standalone launcher: it builds the dialog on the event thread with a throwaway frame
        // and exits the JVM when the window is closed.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JDialogDeclaratia394 dialog = new JDialogDeclaratia394(new JFrame(), true);
                dialog.addWindowListener(new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Components created in initComponents. The input fields, combo box, spinner and checkbox are
     * filled when the dialog loads and read by validateAndLoadInfo; the panels and labels only
     * arrange them.
     */
    protected JButton exitButton;
    protected JButton helpButton;
    protected JButton saveTxtButton;
    protected JButton saveXmlButton;
    protected JCheckBox representativeCheckBox;
    /**
     * A raw type; its items are the four strings set in initComponents, read back through
     * toString().charAt(0).
     */
    protected JComboBox taxPayerTypeComboBox;
    protected JEditorPane txtDescriptionPane;
    protected JEditorPane xmlDescriptionPane;
    protected JLabel yearLabel;
    protected JLabel functionLabel;
    protected JLabel iconLabel;
    protected JLabel monthLabel;
    protected JLabel nameLabel;
    protected JLabel periodLabel;
    protected JLabel surnameLabel;
    protected JLabel taxPayerTypeLabel;
    protected JLabel cifLabel;
    protected JLabel denominationLabel;
    protected JLabel fiscalDomicileLabel;
    protected JLabel phoneLabel;
    protected JLabel faxLabel;
    protected JLabel emailLabel;
    protected JPanel personPanel;
    protected JPanel periodPanel;
    protected JPanel representativePanel;
    protected JPanel mainPanel;
    protected JPanel iconPanel;
    protected JPanel xmlDescriptionPanel;
    protected JPanel formPanel;
    /**
     * Shown or hidden as a whole by updateRepresentativeVisibility; the checkbox sits outside it,
     * so it stays visible either way.
     */
    protected JPanel representativeDetailsPanel;
    protected JPanel buttonPanel;
    protected JSpinner monthSpinner;
    protected JTextField yearField;
    protected JTextField representativeCifField;
    protected JTextField representativeNameField;
    protected JTextField representativeAddressField;
    protected JTextField representativeEmailField;
    protected JTextField representativeFaxField;
    protected JTextField functionField;
    protected JTextField nameField;
    protected JTextField surnameField;
    protected JTextField representativePhoneField;
}
