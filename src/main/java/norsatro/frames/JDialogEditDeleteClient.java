/*
 * A dialog that shows one client record taken from a table row and lets the user either change it
 * or confirm its deletion. The constructor builds the widgets through initComponents, fills them
 * from the row array by fixed index, then switches the border title, message, OK button text and
 * icon, and the editability of the fields according to the mode flag. The OK button runs
 * confirmAction, which in edit mode checks the required fields and CIF uniqueness before setting
 * confirmed and hiding the dialog. The back button disposes the dialog. Callers then read
 * isConfirmed and getRow.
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
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * 
 * Clasa  ofera o imagine de randul din tabela pe care a fost apasat event-ul 
 * 
 */
public class JDialogEditDeleteClient extends JDialog {

    /**
     * Set to true only by confirmAction once its checks pass; it stays false when the user leaves
     * through the back button or the window's close box, or when an edit-mode check fails.
     */
    private boolean confirmed = false;
    /**
     * Fixed at construction: true keeps the fields editable and turns on the checks in
     * confirmAction, false is delete mode, where every field is locked and OK confirms at once.
     */
    private boolean editMode;
    private Object[] rowData;
    /**
     * Sent with the CIF to Common.existsOtherClientCif and appended as the last element of the
     * array built by getRow.
     */
    private int clientId;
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
    private JLabel cityLabel;
    private JPanel dataPanel;
    private JPanel buttonPanel;
    private JScrollPane addressScrollPane;
    private JScrollPane nameScrollPane;
    private JTextArea addressArea;
    private JTextArea nameArea;
    private JTextField bankField;
    private JTextField cifField;
    private JTextField codeField;
    private JTextField emailField;
    private JTextField ibanField;
    /**
     * Unlike the other inputs, this is an SBACPanel with suggestions rather than a plain
     * JTextField, so the delete-mode loop has to handle it separately.
     */
    private SBACPanel countyField;
    private JTextField cityField;
    private JTextField contactField;
    private JTextField regComField;
    private JTextField countryField;
    private JTextField phoneField;

    /**
     * row must hold at least 13 elements, since indexes 0 to 12 are read; a shorter array throws
     * ArrayIndexOutOfBoundsException. A null element becomes an empty string rather than the text
     * "null".
     */
    public JDialogEditDeleteClient(Dialog parent, boolean modal, boolean isEditDialog, Object[] row, int id) {

        super(parent, modal);
        // Must run before anything below, because every widget field is still null until
        // initComponents creates it.
        initComponents();
        //centrare dialog
        this.setLocationRelativeTo((Component) parent);
        editMode = isEditDialog;
        clientId = id;
        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        Common.enableTabNavigation(addressArea);
        //umple field cu informatiile din row
        nameArea.setText(row[0] == null ? "" :  row[0].toString());
        cifField.setText(row[1] == null ? "" :  row[1].toString());
        regComField.setText(row[2] == null ? "" :  row[2].toString());
        codeField.setText(row[3] == null ? "" :  row[3].toString());
        addressArea.setText(row[4] == null ? "" :  row[4].toString());
        cityField.setText(row[5] == null ? "" :  row[5].toString());
        countyField.setText(row[6] == null ? "" :  row[6].toString());
        // The table's order (bank 7, IBAN 8, country 9) differs from the on-screen order (country
        // row 8, IBAN 9, bank 10); getRow writes each value back at the same index it was read
        // from here, so row[7] goes into bankField and comes back at index 7.
        countryField.setText(row[9] == null ? "" :  row[9].toString());
        ibanField.setText(row[8] == null ? "" :  row[8].toString());
        bankField.setText(row[7] == null ? "" :  row[7].toString());
        emailField.setText(row[10] == null ? "" :  row[10].toString());
        contactField.setText(row[11] == null ? "" :  row[11].toString());
        phoneField.setText(row[12] == null ? "" :  row[12].toString());
        // Edit mode only relabels; delete mode also locks every input so the user sees the record
        // but cannot change it.
        if (isEditDialog == true) {
            dataPanel.setBorder(BorderFactory.createTitledBorder("Editare client"));
            messageLabel.setText("Ati ales sa schimbati datele urmatorului client:");
            okButton.setText("Schimba date");
            okButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
            this.setTitle("Editare client");
        } else {
            dataPanel.setBorder(BorderFactory.createTitledBorder("Stergere client"));
            messageLabel.setText("Ati ales sa stergeti urmatorul client din baza de date:");
            okButton.setText("Sterge client");
            okButton.setIcon(new ImageIcon("./images/buttons/sterge.gif"));
            this.setTitle("Stergere client");

            //edit fields to false if we want to delete data
            for (int i = 0; i < dataPanel.getComponents().length; i++) {
                java.awt.Component c = dataPanel.getComponent(i);
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).setEditable(false);
                }
                if (c instanceof JScrollPane) {
                    java.awt.Component t = ((JScrollPane) c).getViewport().getView();
                    if (t instanceof JTextComponent) {
                        ((JTextComponent) t).setEditable(false);
                    }
                }
                if (c instanceof SBACPanel) {
                    c.setEnabled(false);

                }
            }
        }

        //foloseste metoda pack care pune dimensiunile si pozitia ferestrei ca rezultat al layout-ului
        //managerului
        pack();

    }

    //returnneaza true daca s-a apasat pe ok si false daca pe inapoi sau X
    public boolean isConfirmed() {
        return this.confirmed;
    }

    //returneaza datele din field sub forma de rand
    public Object[] getRow() {
        // Every non-digit is stripped from the phone number, so "+40 (721) 123-456" is returned as
        // "40721123456"; the leading plus and the separators are lost, and a number made only of
        // symbols becomes "".
        String telefon = phoneField.getText();        
        telefon = telefon.replaceAll("[^\\d]", "");
        // Returns 14 elements: the 13 values in the same positions the constructor read them from,
        // then clientId autoboxed at index 13. The text is not trimmed, and an empty field yields
        // "" rather than null.
        return new Object[]{nameArea.getText(), cifField.getText(), regComField.getText(), codeField.getText(),
                    addressArea.getText(), cityField.getText(), countyField.getText(), bankField.getText(), ibanField.getText(), countryField.getText(),
                    emailField.getText(), contactField.getText(), telefon, clientId};
    }

    /**
     * Builds every widget and places it on dataPanel's grid: labels in column 0, inputs in column
     * 1, rows 1 to 13 for the client fields and row 14 for the buttons.
     */
    private void initComponents() {
        dataPanel = new JPanel();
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
        cityField = new JTextField();
        cityLabel = new JLabel();
        bankField = new JTextField();
        addressScrollPane = new JScrollPane();
        addressArea = new JTextArea();
        messageLabel = new JLabel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        backButton = new JButton();
        countryLabel = new JLabel();
        countryField = new JTextField();
        nameScrollPane = new JScrollPane();
        nameArea = new JTextArea();
        emailField = new JTextField();
        emailLabel = new JLabel();
        contactPersonLabel = new JLabel();
        contactField = new JTextField();
        phoneLabel = new JLabel();
        phoneField = new JTextField();
        countyField = new SBACPanel("valori_generale", "value", "id"," and key='judet'");

        // Closing through the title bar disposes the dialog without passing through confirmAction,
        // so isConfirmed then reports false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // The literal 2 is BoxLayout.LINE_AXIS, which lays the content pane's children out in a
        // row; dataPanel is its only child.
        getContentPane().setLayout(new BoxLayout(getContentPane(), 2));

        dataPanel.setBorder(BorderFactory.createTitledBorder(""));
        // A fixed preferred size of 470 by 520 is what the pack calls size the dialog around,
        // whatever the grid itself needs.
        dataPanel.setPreferredSize(new Dimension(470, 520));
        dataPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Denumire client");
        // Each component gets a new GridBagConstraints, so no anchor, inset or span from the one
        // before carries over.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        dataPanel.add(nameLabel, gridBagConstraints);

        countyLabel.setText("Judet");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(countyLabel, gridBagConstraints);

        ibanField.setMinimumSize(new Dimension(150, 20));
        ibanField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        // A bottom inset of 4 pixels adds vertical spacing between input rows; labels get no
        // inset, so each label lines up with the top of its field through its NORTHWEST anchor.
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(ibanField, gridBagConstraints);

        ibanLabel.setText("IBAN");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(ibanLabel, gridBagConstraints);

        regComLabel.setText("Reg com");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(regComLabel, gridBagConstraints);

        regComField.setMinimumSize(new Dimension(150, 20));
        regComField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(regComField, gridBagConstraints);

        codeLabel.setText("Cod client");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(codeLabel, gridBagConstraints);

        codeField.setMinimumSize(new Dimension(150, 20));
        codeField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(codeField, gridBagConstraints);

        cifLabel.setText("CIF");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(cifLabel, gridBagConstraints);

        cifField.setMinimumSize(new Dimension(150, 20));
        cifField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(cifField, gridBagConstraints);

        addressLabel.setText("Adresa");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(addressLabel, gridBagConstraints);

        bankLabel.setText("Banca");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(bankLabel, gridBagConstraints);

        cityField.setMinimumSize(new Dimension(150, 20));
        cityField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(cityField, gridBagConstraints);

        cityLabel.setText("Localitate");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(cityLabel, gridBagConstraints);

        bankField.setMinimumSize(new Dimension(150, 20));
        bankField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(bankField, gridBagConstraints);

        // With horizontal scrolling off and line wrap at word boundaries on, long addresses wrap
        // inside the 150-pixel width and scroll only vertically once they pass the 50-pixel
        // height.
        addressScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        addressScrollPane.setMinimumSize(new Dimension(150, 50));
        addressScrollPane.setPreferredSize(new Dimension(150, 50));

        addressArea.setColumns(20);
        addressArea.setLineWrap(true);
        addressArea.setRows(3);
        addressArea.setWrapStyleWord(true);
        addressScrollPane.setViewportView(addressArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(addressScrollPane, gridBagConstraints);

        // The trailing spaces widen the label at first layout; the constructor replaces this text
        // with a mode-specific message without them. gridwidth 2 lets the message span both
        // columns.
        messageLabel.setText("Ati ales sa schimbati datele urmatorului client:                     ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 20, 20);
        dataPanel.add(messageLabel, gridBagConstraints);

        okButton.setText("Ok");
        // OK goes through confirmAction, which may refuse and keep the dialog open in edit mode.
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                confirmAction(evt);
            }
        });

        buttonPanel.add(okButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        // Back only disposes the dialog, so confirmed keeps its false value.
        backButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                closeDialog(evt);
            }
        });

        buttonPanel.add(backButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 14;
        gridBagConstraints.gridwidth = 2;
        // This is the only component with a nonzero weighty, so any extra vertical space in
        // dataPanel goes to the button row rather than spreading the field rows apart.
        gridBagConstraints.weighty = 0.1D;
        gridBagConstraints.insets = new Insets(5, 0, 20, 0);
        dataPanel.add(buttonPanel, gridBagConstraints);

        countryLabel.setText("Tara");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(countryLabel, gridBagConstraints);

        countryField.setMinimumSize(new Dimension(150, 20));
        countryField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(countryField, gridBagConstraints);

        // The name area shares the 150 by 50 size of the address area, but its horizontal scroll
        // bar is left at the default policy.
        nameScrollPane.setMinimumSize(new Dimension(150, 50));
        nameScrollPane.setPreferredSize(new Dimension(150, 50));

        nameArea.setLineWrap(true);
        nameArea.setWrapStyleWord(true);
        nameScrollPane.setViewportView(nameArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(nameScrollPane, gridBagConstraints);

        emailField.setMinimumSize(new Dimension(150, 20));
        emailField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(emailField, gridBagConstraints);

        emailLabel.setText("E-mail");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(emailLabel, gridBagConstraints);

        contactPersonLabel.setText("Pers contact");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(contactPersonLabel, gridBagConstraints);

        contactField.setMinimumSize(new Dimension(150, 20));
        contactField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(contactField, gridBagConstraints);

        phoneLabel.setText("Telefon");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        dataPanel.add(phoneLabel, gridBagConstraints);

        phoneField.setMinimumSize(new Dimension(150, 20));
        phoneField.setPreferredSize(new Dimension(150, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 13;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(phoneField, gridBagConstraints);

        // Limits how large the suggestion popup of the county picker may grow.
        countyField.setMaximumPopupSize(new Dimension(400, 500));
        countyField.setName("sbClient"); // NOI18N
        countyField.setPreferredSize(new Dimension(150, 20));
        // On focus gain the county suggestions are shown right away; the focus-lost handler does
        // nothing.
        countyField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                onCountyFocusGained(evt);
            }
            public void focusLost(FocusEvent evt) {
                onCountyFocusLost(evt);
            }
        });

      
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 0, 4, 0);
        dataPanel.add(countyField, gridBagConstraints);

        getContentPane().add(dataPanel);
        pack();
    }

    private void closeDialog(java.awt.event.ActionEvent evt) {
        this.dispose();
    }

    /**
     * In delete mode all checks are skipped and the dialog confirms at once. In edit mode the
     * name, CIF, city and county are checked in that order; text that is empty after trimming
     * fails. The first failure shows an error and returns, leaving the dialog open and confirmed
     * false.
     */
    private void confirmAction(java.awt.event.ActionEvent evt) {
        if (editMode == true) {

            if (nameArea.getText().trim().equals("")) {
                Messages.showError(this, "Va rugam sa introduceti numele clientului !", "Eroare date client");
                return;
            }
            if (cifField.getText().trim().equals("")) {
                Messages.showError(this, "Va rugam sa introduceti Codul de Identificare Fiscala (CIF) al clientului !", "Eroare date client");
                return;
            }
            if (cityField.getText().trim().equals("")) {
                Messages.showError(this, "Va rugam sa introduceti localitatea clientului !", "Eroare date client");
                return;
            }
            if (countyField.getText().trim().equals("")) {
                Messages.showError(this, "Va rugam sa introduceti judetul clientului !", "Eroare date client");
                return;
            }
            // Runs last, so the duplicate lookup is only made once the CIF is known to be
            // non-blank; it receives the untrimmed CIF text together with clientId.
            if (Common.existsOtherClientCif(cifField.getText(), clientId)) {
            Messages.showError(this, "Clientul cu CIF-ul: " + cifField.getText() + " exista deja!", "Eroare adaugare client");

            return;
        }
        }


        // The flag is set before hiding so that, when the dialog is modal and setVisible(true)
        // returns to the caller, isConfirmed already reports true.
        confirmed = true;
        // The dialog is hidden rather than disposed, so its fields are still in place for the
        // caller to read through getRow.
        setVisible(false);
    }

    /**
     * The county panel exposes its inner SBAutoSuggesterJTextField, and showing its suggestions on
     * focus lets the user pick a county without typing first.
     */
    private void onCountyFocusGained(FocusEvent evt) {
        SBAutoSuggesterJTextField jJudet = countyField.getSbTextField();
        jJudet.showSuggestions();
    }

    private void onCountyFocusLost(FocusEvent evt) {
    }     

}
