/*
 * Shows one record's thirteen values in a form and lets the caller either edit them or confirm
 * their removal, with the mode fixed by the constructor flag. The constructor builds the widgets
 * through initComponents, copies the passed row into them, then relabels the form for editing, or
 * relabels it and locks its inputs for deletion. The OK handler validates only in edit mode, then
 * sets confirmed and hides the dialog. After a modal show returns, the caller reads isConfirmed
 * and then getRow. Back and the window's close button dispose the dialog and leave confirmed
 * false.
 */
package norsatro.frames;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.JTextComponent;

import norsatro.Common;
import norsatro.Messages;
import norsatro.db.beans.Furnizor;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogEditDeleteFurnizor extends JDialog {

    /**
     * Becomes true only when the OK handler gets past its checks; it stays false when the dialog
     * is closed with Back or the window button.
     */
    private boolean confirmed = false;
    /**
     * Chosen once in the constructor: true means the fields stay editable and OK validates them,
     * false means the form is read-only and OK confirms at once.
     */
    private boolean editMode;
    /**
     * Id of the record being shown. It is compared against the CIF lookup result and returned as
     * the last element of getRow.
     */
    private int rowId;
    private JButton backButton;
    private JButton okButton;
    private JLabel messageLabel;
    private JLabel nameLabel;
    private JLabel countryLabel;
    private JLabel emailLabel;
    private JLabel contactPersonLabel;
    private JLabel phoneLabel;
    private JLabel countyLabel;
    private JLabel ibanLabel;
    private JLabel regComLabel;
    private JLabel codeLabel;
    private JLabel cifLabel;
    private JLabel addressLabel;
    private JLabel bankLabel;
    private JLabel localityLabel;
    private JPanel formPanel;
    private JPanel buttonPanel;
    private JScrollPane addressScroll;
    private JScrollPane nameScroll;
    private JTextArea addressArea;
    private JTextArea nameArea;
    private JTextField bankField;
    private JTextField cifField;
    private JTextField codeField;
    private JTextField emailField;
    private JTextField ibanField;
    private SBACPanel countyPanel;
    private JTextField localityField;
    private JTextField contactPersonField;
    private JTextField regComField;
    private JTextField countryField;
    private JTextField phoneField;
    /**
     * Expects row to hold at least 13 elements (indexes 0 to 12), or the copy below throws
     * ArrayIndexOutOfBoundsException. Its order is name, CIF, reg com, code, address, locality,
     * county, country, IBAN, bank, e-mail, contact person, phone.
     */
    public JDialogEditDeleteFurnizor(Dialog parent, boolean modal, boolean isEditDialog, Object[] row, int id) {
        super(parent, modal);
        // Has to run first, because every field dereferenced below is only created inside
        // initComponents.
        initComponents();
        this.setLocationRelativeTo(parent);
        editMode = isEditDialog;
        rowId = id;
        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));

        // Needs addressArea, so it can only be called after initComponents has created it.
        Common.enableTabNavigation(addressArea);

        // A null element becomes an empty string; any other element is shown through its toString.
        nameArea.setText((row[0] == null) ? "" : row[0].toString());
        cifField.setText((row[1] == null) ? "" : row[1].toString());
        regComField.setText((row[2] == null) ? "" : row[2].toString());
        codeField.setText((row[3] == null) ? "" : row[3].toString());
        addressArea.setText((row[4] == null) ? "" : row[4].toString());
        localityField.setText((row[5] == null) ? "" : row[5].toString());
        countyPanel.setText((row[6] == null) ? "" : row[6].toString());
        countryField.setText((row[7] == null) ? "" : row[7].toString());
        ibanField.setText((row[8] == null) ? "" : row[8].toString());
        bankField.setText((row[9] == null) ? "" : row[9].toString());
        emailField.setText((row[10] == null) ? "" : row[10].toString());
        contactPersonField.setText((row[11] == null) ? "" : row[11].toString());
        phoneField.setText((row[12] == null) ? "" : row[12].toString());
        if (isEditDialog) {
            formPanel.setBorder(BorderFactory.createTitledBorder("Editare furnizor"));
            messageLabel.setText("Ati ales sa schimbati datele urmatorului furnizor:");
            okButton.setText("Schimba date");
            okButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
            setTitle("Editare furnizor");
        } else {
            formPanel.setBorder(BorderFactory.createTitledBorder("Stergere furnizor"));
            messageLabel.setText("Ati ales sa stergeti urmatorul furnizor din baza de date:");
            okButton.setText("Sterge furnizor");
            okButton.setIcon(new ImageIcon("./images/buttons/sterge.gif"));
            setTitle("Stergere furnizor");
            // Walks only the direct children of formPanel, which is where every input is added, so
            // the buttons inside buttonPanel are not visited and stay usable.
            for (int i = 0; i < formPanel.getComponents().length; i++) {
                Component c = formPanel.getComponent(i);
                // Plain text fields become read-only, but they stay focusable and their text can
                // still be selected.
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).setEditable(false);
                }
                // The name and address areas sit inside scroll panes, so each view is unwrapped to
                // reach the JTextArea inside.
                if (c instanceof JScrollPane) {
                    Component t = ((JScrollPane) c).getViewport().getView();
                    if (t instanceof JTextComponent) {
                        ((JTextComponent) t).setEditable(false);
                    }
                }
                // The county picker is not a JTextComponent, so it is disabled as a whole rather
                // than made read-only.
                if (c instanceof SBACPanel) {
                    c.setEnabled(false);
                }
            }
        }
        // Packs again because the border title, message and button text were replaced after
        // initComponents packed, which can change the preferred sizes.
        pack();
    }

    /**
     * Meaningful only after the dialog has been hidden or disposed. Before that it is always
     * false.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Returns 14 elements in the same order as the constructor's row, with the current rowId
     * appended at index 13. Every value except the phone is the field text as typed, untrimmed.
     */
    public Object[] getRow() {
        String telefon = phoneField.getText();
        // pastreaza doar cifrele telefonului
        telefon = telefon.replaceAll("[^\\d]", "");
        return new Object[]{nameArea.getText(),
                    cifField.getText(),
                    regComField.getText(),
                    codeField.getText(),
                    addressArea.getText(),
                    localityField.getText(),
                    countyPanel.getText(),
                    countryField.getText(),
                    ibanField.getText(),
                    bankField.getText(),
                    emailField.getText(),
                    contactPersonField.getText(),
                    telefon,
                    rowId
                };
    }

    
    /**
     * Creates every widget and places it on a two-column GridBagLayout: labels go in column 0 and
     * inputs in column 1, on the same gridy. Rows 1 to 13 follow the row-array order, and the
     * buttons sit on row 14.
     */
    private void initComponents() {

        formPanel = new JPanel();
        nameLabel = new JLabel();
        countyLabel = new JLabel();
        ibanField = new JTextField();
        ibanLabel = new JLabel();
        regComLabel = new JLabel();
        regComField = new JTextField();
        codeLabel = new JLabel();
        codeField = new JTextField();
        cifLabel = new JLabel();
        cifField = new JTextField();
        addressLabel = new JLabel();
        bankLabel = new JLabel();
        localityField = new JTextField();
        localityLabel = new JLabel();
        bankField = new JTextField();
        addressScroll = new JScrollPane();
        addressArea = new JTextArea();
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        backButton = new JButton();
        countryLabel = new JLabel();
        countryField = new JTextField();
        nameScroll = new JScrollPane();
        nameArea = new JTextArea();
        emailField = new JTextField();
        emailLabel = new JLabel();
        phoneLabel = new JLabel();
        contactPersonLabel = new JLabel();
        phoneField = new JTextField();
        contactPersonField = new JTextField();
        // The four constructor arguments are handed to SBACPanel unchanged; what it does with them
        // is up to that class.
        countyPanel = new SBACPanel("valori_generale", "value", "id", " and key='judet'");

        // Closing the window disposes the dialog without touching confirmed, so the caller treats
        // that the same as pressing Back.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.LINE_AXIS));

        formPanel.setBorder(BorderFactory.createTitledBorder(""));
        // A fixed preferred size for the whole form, so the outer pack keeps the dialog at about
        // 470 by 520 pixels, whatever the text lengths.
        formPanel.setPreferredSize(new Dimension(470, 520));
        formPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Denumire furnizor");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        formPanel.add(nameLabel, gridBagConstraints);

        countyLabel.setText("Judet");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(countyLabel, gridBagConstraints);

        // Minimum and preferred are both pinned to 150 by 20, so GridBagLayout keeps the field at
        // that width even when the dialog is squeezed. The same pair is repeated for each
        // single-line field below.
        ibanField.setMinimumSize(new Dimension(150, 20));
        ibanField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(ibanField, gridBagConstraints);

        ibanLabel.setText("IBAN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(ibanLabel, gridBagConstraints);

        regComLabel.setText("Reg com");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(regComLabel, gridBagConstraints);

        regComField.setMinimumSize(new Dimension(150, 20));
        regComField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(regComField, gridBagConstraints);

        codeLabel.setText("Cod furnizor");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(codeLabel, gridBagConstraints);

        codeField.setMinimumSize(new Dimension(150, 20));
        codeField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(codeField, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(cifLabel, gridBagConstraints);

        cifField.setMinimumSize(new Dimension(150, 20));
        cifField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(cifField, gridBagConstraints);

        addressLabel.setText("Adresa");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(addressLabel, gridBagConstraints);

        bankLabel.setText("Banca");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(bankLabel, gridBagConstraints);

        localityField.setMinimumSize(new Dimension(150, 20));
        localityField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(localityField, gridBagConstraints);

        localityLabel.setText("Localitate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(localityLabel, gridBagConstraints);

        bankField.setMinimumSize(new Dimension(150, 20));
        bankField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(bankField, gridBagConstraints);

        // Horizontal scrolling is turned off, and together with the word wrap below, long
        // addresses break into lines instead of widening the area.
        addressScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        addressScroll.setMinimumSize(new Dimension(150, 50));
        addressScroll.setPreferredSize(new Dimension(150, 50));

        addressArea.setColumns(20);
        addressArea.setLineWrap(true);
        addressArea.setRows(3);
        addressArea.setWrapStyleWord(true);
        addressScroll.setViewportView(addressArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(addressScroll, gridBagConstraints);

        // This text is only a placeholder. The constructor replaces it in both modes and then
        // packs again.
        messageLabel.setText("Ati ales sa schimbati datele urmatorului furnizor:                     ");
        gridBagConstraints = new GridBagConstraints();
        // No gridx or gridy is set, so the cells keep the RELATIVE defaults and spanning two
        // columns lets the message stretch over both the label and input columns.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 20, 20);
        formPanel.add(messageLabel, gridBagConstraints);

        okButton.setText("Ok");
        // The listener only forwards to okButtonActionPerformed, which holds the validation.
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                backButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(backButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 2;
        // The only component given vertical weight, so any extra height in the form goes to the
        // button row.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 0, 20, 0);
        formPanel.add(buttonPanel, gridBagConstraints);

        countryLabel.setText("Tara");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(countryLabel, gridBagConstraints);

        countryField.setMinimumSize(new Dimension(150, 20));
        countryField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(countryField, gridBagConstraints);

        nameScroll.setMinimumSize(new Dimension(150, 50));
        nameScroll.setPreferredSize(new Dimension(150, 50));

        nameArea.setLineWrap(true);
        nameArea.setWrapStyleWord(true);
        nameScroll.setViewportView(nameArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(nameScroll, gridBagConstraints);

        emailField.setMinimumSize(new Dimension(150, 20));
        emailField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(emailField, gridBagConstraints);

        emailLabel.setText("E-mail");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(emailLabel, gridBagConstraints);

        phoneLabel.setText("Telefon");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(phoneLabel, gridBagConstraints);

        contactPersonLabel.setText("Pers contact");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(contactPersonLabel, gridBagConstraints);

        phoneField.setMinimumSize(new Dimension(150, 20));
        phoneField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(phoneField, gridBagConstraints);

        contactPersonField.setMinimumSize(new Dimension(150, 20));
        contactPersonField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(contactPersonField, gridBagConstraints);

        // Limits the suggestion popup to 400 by 500 pixels. The panel's own preferred size matches
        // the 150 by 20 used by the other fields.
        countyPanel.setMaximumPopupSize(new Dimension(400, 500));
        countyPanel.setName("sbClient");
        countyPanel.setPreferredSize(new Dimension(150, 20));
        // The listener is attached to the panel itself, so these handlers run only when the panel
        // component receives or loses focus.
        countyPanel.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent evt) {
                countyPanelFocusGained(evt);
            }
            @Override
            public void focusLost(FocusEvent evt) {
                countyPanelFocusLost(evt);
            }
        });                

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;        
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        formPanel.add(countyPanel, gridBagConstraints);

        
        getContentPane().add(formPanel);

        pack();
    }

    /**
     * Opens the suggestion list of the picker's inner text field as soon as the panel takes focus,
     * so choices appear before anything is typed.
     */
    private void countyPanelFocusGained(FocusEvent evt) {
        SBAutoSuggesterJTextField jJudet = countyPanel.getSbTextField();        
        jJudet.showSuggestions();
   }

   /**
    * Intentionally left with no body, so focus loss has no effect.
    */
   private void countyPanelFocusLost(FocusEvent evt) {
   }

    /**
     * Disposes the dialog without setting confirmed, so isConfirmed stays false for the caller.
     */
    private void backButtonActionPerformed(ActionEvent evt) {
        dispose();
    }

    /**
     * In edit mode the required fields are checked in this order: name, CIF, locality, county. The
     * first one that is blank after trimming shows an error and returns, leaving the dialog open
     * for correction. Delete mode skips every check.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        Furnizor f;
        if (editMode) {
            String denumire = nameArea.getText().trim();
            if (denumire.length() == 0) {
                // proceseaza eroarea
                Messages.showError(this, "Va rugam sa introduceti numele furnizorului !", "Eroare date furnizor");
                return;
            }
            if (cifField.getText().trim().length() == 0) {
                Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al furnizorului !", "Eroare date furnizor");
                return;
            }
            if (localityField.getText().trim().length() == 0) {
                Messages.showError(this, "Va rugam sa introduceti localitatea furnizorului !", "Eroare date furnizor");
                return;
            }
            if( countyPanel.getText().trim().length() == 0){
                Messages.showError(this, "Va rugam sa introduceti judetul furnizorului !", "Eroare date furnizor");
                return;
            }
            // Spaces and hyphens are removed before the lookup, so "RO 123-45" is searched as
            // "RO12345". Only the lookup and the error text use this form; getRow still returns
            // cifField as typed.
            String cif = cifField.getText().trim();
            cif = cif.replace(" ", "");
            cif = cif.replace("-", "");
            // verifica sa nu existe furnizor cu acelasi cif
            f = Furnizor.findByCif(cif);
            // A match is rejected only when it belongs to a different id, so the record being
            // edited can keep its own CIF. For example, rowId 7 with a match whose id is 7 passes,
            // while a match whose id is 9 is refused.
            if ((f != null) && (f.getId() != rowId)) {
                Messages.showError(this, "Furnizorul cu CIF-ul: " + cif + " exista deja!", "Eroare adaugare furnizor");
                return;
            }
        }
        confirmed = true;
        // Hides rather than disposes, so the widgets remain readable through getRow after a modal
        // show returns.
        setVisible(false);
    }

}
