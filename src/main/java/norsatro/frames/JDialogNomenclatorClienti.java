/*
 * Manages the clients table in a Swing dialog. The dialog has two tabs, one with an add form and
 * one with a search form, and below them a message line, the results table and a no-results panel.
 * Every button reports to one listener, and onButtonClicked dispatches on the event source. Adding
 * a client checks the required fields, normalizes the CIF and the phone number, refuses duplicates
 * found by Client.findClient, and passes a value array to the inherited insertRowWithPlatitorTva.
 * The buttons on each result row first map the view row to the real row through pagingPanel, then
 * open JDialogEditDeleteClient (to edit or delete) or JDialogDateContactClienti (for contact
 * data).
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.beans.Client;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.autosuggesters.SBACPanel;

/**
 * Nomenclatorul clientilor (tabela clienti): adaugare, cautare, modificare, stergere, date de
 * contact, import si export.
 */
public class JDialogNomenclatorClienti extends JDialogNomenclator {

    /**
     * The order of the row values, as JDialogEditDeleteClient and JDialogDateContactClienti read
     * them (banca, IBAN, tara at 7, 8, 9).
     */
    private static String[] columnNames = { "denumire", "cif", "reg_com", "cod_client", "adresa", "localitate",
            "judet", "banca", "IBAN", "tara", "email", "pers_contact", "telefon" };
    /**
     * Fifteen titles against thirteen column names: the leading "Nr. crt" is the row number and
     * the empty trailing title heads the last column.
     */
    private static String[] columnTitles = { "Nr. crt", "Denumire client", "CIF", "Reg com", "Cod client", "Adresa",
            "Localitate", "Judet", "Banca", "IBAN", "Tara", "E-mail", "Pers contact", "Telefon", "" };
    /**
     * One width per title, so this array must keep the same length and order as columnTitles.
     */
    private static int[] columnWidths = { 10, 110, 60, 50, 53, 100, 30, 20, 42, 42, 40, 70, 40, 40, 32 };

    private JTextField cifField = new JTextField();
    private JTextField nameField = new JTextField();
    private JTextField regComField = new JTextField();
    private JTextField codeField = new JTextField();
    private JTextArea addressArea = new JTextArea(2, 20);
    private JTextField cityField = new JTextField();
    /**
     * Suggests counties from the valori_generale rows whose key is 'judet', showing value and
     * keeping id.
     */
    private SBACPanel countySuggester = new SBACPanel("valori_generale", "value", "id", " and key='judet'");
    /**
     * Starts as "Romania"; both the reset button and a successful add put this default back.
     */
    private JTextField countryField = new JTextField("Romania");
    private JTextField ibanField = new JTextField();
    private JTextField bankField = new JTextField();
    private JTextField emailField = new JTextField();
    private JTextField contactField = new JTextField();
    private JTextField phoneField = new JTextField();
    /**
     * Suggests client names from clienti.denumire, keyed by client_id.
     */
    private SBACPanel searchNameSuggester = new SBACPanel("clienti", "denumire", "client_id", true);
    private JTextField searchCifField = new JTextField();
    private JTextField searchCodeField = new JTextField();
    private JTextField searchEmailField = new JTextField();
    private JTextField searchContactField = new JTextField();
    private JTextField searchPhoneField = new JTextField();
    private JPanel addTabPanel = new JPanel(new GridBagLayout());
    private JPanel searchTabPanel = new JPanel(new GridBagLayout());
    private JPanel resultsPanel = new JPanel(new GridBagLayout());
    /**
     * Vertical box inside resultsPanel; the constructor hands it to the base dialog as tablePanel.
     */
    private JPanel resultsContainer = new JPanel();
    private JPanelNoResults noResultsPanel = new JPanelNoResults();
    private JEditorPane messageEditor = new JEditorPane();
    private JButton addButton;
    private JButton resetButton;
    private JButton importButton;
    private JButton exportButton;
    private JButton exitButton;
    private JButton searchButton;
    private JButton resetSearchButton;
    private JButton exitSearchButton;

    /**
     * initComponents must run first: it creates the buttons and panels that setupTable and
     * pagingPanel receive here.
     */
    public JDialogNomenclatorClienti(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        if (Versiuni.isAllowed(Facilitate.IMPORT_EXCEL)) {
            importButton.setVisible(false);
        }
        if (Versiuni.isAllowed(Facilitate.EXPORT_EXCEL)) {
            exportButton.setVisible(false);
        }

        // Model columns (shifted by the row number): cod client and e-mail are hidden when empty on
        // every row; localitate, judet, banca, IBAN and tara are never shown (the address cell
        // shows the locality and county).
        hideIfEmptyColumns.add(4);
        hideIfEmptyColumns.add(11);
        for (int c = 6; c <= 10; c++) {
            alwaysHiddenColumns.add(c);
        }

        // resultsContainer becomes the inherited tablePanel before setupTable is called.
        tablePanel = resultsContainer;
        setupTable(columnTitles, columnNames, columnWidths, "clienti", "client_id", resultsPanel, noResultsPanel);
        // The export button is not in any tab; it sits at column 2 of the paging panel's first
        // row, anchored east.
        pagingPanel.addComponent(exportButton, new GridBagConstraints(2, 0, 1, 1, 0.1, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        // Giving the editor the content pane's background makes the message line blend into the
        // dialog.
        messageEditor.setBackground(getContentPane().getBackground());
        setLocationRelativeTo(parent);
    }

    /**
     * Stacks four rows in the content pane: the tabs at 0, the message line at 1, the results at 2
     * and the no-results panel at 3. pack() at the end sizes the dialog from the preferred sizes
     * set here.
     */
    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nomenclator clienti");
        getContentPane().setLayout(new GridBagLayout());

        // Word wrapping with no horizontal scrollbar makes a long address grow downwards inside a
        // fixed 200x50 viewport.
        addressArea.setLineWrap(true);
        addressArea.setWrapStyleWord(true);
        JScrollPane addressScroll = new JScrollPane(addressArea, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        addressScroll.setPreferredSize(new Dimension(200, 50));

        // GridLayout(1, 0) puts every added form in one row of equal-width columns, three here.
        JPanel addFormPanel = new JPanel(new GridLayout(1, 0));
        addFormPanel.setBorder(BorderFactory.createTitledBorder("Adaugare client"));
        addFormPanel.add(form(new String[] { "CIF", "Denumire", "Reg com", "Cod client" },
                new JComponent[] { cifField, nameField, regComField, codeField }));
        addFormPanel.add(form(new String[] { "Adresa", "Localitate", "Judet", "Tara" },
                new JComponent[] { addressScroll, cityField, countySuggester, countryField }));
        addFormPanel.add(form(new String[] { "IBAN", "Banca", "E-mail", "Pers contact", "Telefon" },
                new JComponent[] { ibanField, bankField, emailField, contactField, phoneField }));
        JPanel addButtons = new JPanel();
        addButton = button(addButtons, "Adaugare client", "client.png");
        resetButton = button(addButtons, "Resetare", "document_plain.png");
        importButton = button(addButtons, "Import", "excel.gif");
        exitButton = button(addButtons, "Iesire", "arrow_left.gif");
        // Only created here, not added to addButtons; the constructor places it in pagingPanel.
        exportButton = new JButton("Export", new ImageIcon("./images/buttons/excel.gif"));
        addTab(addTabPanel, addFormPanel, addButtons);

        JPanel searchFormPanel = new JPanel(new GridLayout(1, 0));
        searchFormPanel.setBorder(BorderFactory.createTitledBorder("Cautare client"));
        searchFormPanel.add(form(new String[] { "Denumire", "CIF" }, new JComponent[] { searchNameSuggester, searchCifField }));
        searchFormPanel.add(form(new String[] { "Cod client", "E-mail" }, new JComponent[] { searchCodeField, searchEmailField }));
        searchFormPanel.add(form(new String[] { "Pers contact", "Telefon" }, new JComponent[] { searchContactField, searchPhoneField }));
        JPanel searchButtons = new JPanel();
        searchButton = button(searchButtons, "Cautare client", "preview.gif");
        resetSearchButton = button(searchButtons, "Resetare", "document_plain.png");
        exitSearchButton = button(searchButtons, "Iesire", "arrow_left.gif");
        addTab(searchTabPanel, searchFormPanel, searchButtons);

        // One listener serves every button; onButtonClicked tells them apart by the event source.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onButtonClicked(evt);
            }
        };
        for (JButton b : new JButton[] { addButton, resetButton, importButton, exportButton, exitButton, searchButton,
                resetSearchButton, exitSearchButton }) {
            b.addActionListener(al);
        }
        Common.enableTabNavigation(addressArea);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.addTab("Adaugare client", new ImageIcon("./images/buttons/document_plain.png"), addTabPanel);
        tabbedPane.addTab("Cautare client", new ImageIcon("./images/buttons/documents.gif"), searchTabPanel);
        // Weightx 1.0 with horizontal fill stretches the tabs across the width, and weighty 0
        // keeps them from taking extra height.
        getContentPane().add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 3, 10), 0, 0));

        // HTML content type is needed for the styled msgClient* strings of the base dialog.
        messageEditor.setContentType("text/html");
        messageEditor.setEditable(false);
        // A 500x20 preferred size keeps the message area to a single line strip.
        messageEditor.setPreferredSize(new Dimension(500, 20));
        getContentPane().add(messageEditor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        resultsPanel.setBorder(BorderFactory.createTitledBorder("Rezultatele cautarii"));
        resultsContainer.setLayout(new BoxLayout(resultsContainer, BoxLayout.Y_AXIS));
        resultsPanel.add(resultsContainer, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The results panel's nonzero weights let it absorb most of the spare space when the
        // dialog is resized.
        getContentPane().add(resultsPanel, new GridBagConstraints(0, 2, 1, 1, 0.1, 0.1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(10, 10, 3, 10), 0, 0));

        noResultsPanel.setLabel("Nu exista nici un client care sa corespunda criteriilor de cautare!");
        getContentPane().add(noResultsPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.1, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        pack();
    }

    /** A column of label / field pairs. */
    private static JPanel form(String[] labels, JComponent[] fields) {
        // Each label and field pair goes on row i, with labels in column 0 and fields in column 1.
        // fields must have at least labels.length entries; any extra entries are ignored.
        JPanel p = new JPanel(new GridBagLayout());
        for (int i = 0; i < labels.length; i++) {
            // Every field except a scroll pane gets 200x20, so the address scroll pane keeps its
            // 50-pixel height.
            if (!(fields[i] instanceof JScrollPane)) {
                fields[i].setPreferredSize(new Dimension(200, 20));
            }
            p.add(new JLabel(labels[i]), new GridBagConstraints(0, i, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            // Only the last field gets weighty 0.1, which pushes the rows to the top. With four
            // labels, rows 0 to 3 are filled and only row 3 carries the weight.
            p.add(fields[i], new GridBagConstraints(1, i, 1, 1, 0.0, i == labels.length - 1 ? 0.1 : 0.0,
                    GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        }
        return p;
    }

    /**
     * The form fills the width at row 0. The buttons at row 1 take weighty 0.1, so any spare
     * height goes below them.
     */
    private static void addTab(JPanel tab, JPanel form, JPanel buttons) {
        tab.add(form, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        tab.add(buttons, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.1, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
    }

    private static JButton button(JPanel panel, String text, String icon) {
        // The icon path is relative to the working directory, under ./images/buttons/.
        JButton b = new JButton(text, new ImageIcon("./images/buttons/" + icon));
        panel.add(b);
        return b;
    }

    /**
     * Any source that matches no other branch, which here means exitButton and exitSearchButton,
     * closes the dialog.
     */
    private void onButtonClicked(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == addButton) {
            onAddClicked();
        } else if (source == resetButton) {
            // After the add tab is cleared, the default country is set again and the message line
            // is emptied.
            clearFields(addTabPanel);
            countryField.setText("Romania");
            messageEditor.setText("");
        } else if (source == importButton) {
            importFromExcel();
        } else if (source == exportButton) {
            exportToExcel();
        } else if (source == searchButton) {
            // Passes the six search texts as typed, without trimming, to the inherited
            // applySearchFilter.
            applySearchFilter(searchNameSuggester.getText(), searchCifField.getText(), searchCodeField.getText(),
                    searchEmailField.getText(), searchContactField.getText(), searchPhoneField.getText());
            messageEditor.setText("");
        } else if (source == resetSearchButton) {
            clearFields(searchTabPanel);
            messageEditor.setText("");
        } else {
            dispose();
        }
    }

    /**
     * Name, city and county are required. The CIF is stored without spaces and dashes, in upper
     * case; a client found by Client.findClient (same CIF, or same name and address when there is
     * no CIF) is refused.
     */
    private void onAddClicked() {
        String denumire = nameField.getText().trim();
        // Example: " ro 123-45 " becomes "RO12345". The CIF may stay empty, because only name,
        // city and county are required.
        String cif = cifField.getText().trim().replace(" ", "").replace("-", "").toUpperCase();
        // The checks run in order (name, city, county); the first failure shows its error and
        // stops.
        if (denumire.isEmpty()) {
            Messages.showError(this, "Va rugam sa introduceti numele clientului !", "Eroare date client");
            return;
        }
        if (cityField.getText().trim().isEmpty()) {
            Messages.showError(this, "Va rugam sa introduceti localitatea clientului !", "Eroare date client");
            return;
        }
        if (countySuggester.getText().trim().isEmpty()) {
            Messages.showError(this, "Va rugam sa introduceti judetul clientului !", "Eroare date client");
            return;
        }
        // The error names the client by CIF when there is one, and by name otherwise.
        if (Client.findClient(cif, denumire, addressArea.getText().trim()) != null) {
            Messages.showError(this, "Clientul " + (cif.isEmpty() ? denumire : "cu CIF-ul: " + cif) + " exista deja!",
                    "Eroare adaugare client");
            return;
        }
        // In columnNames order; the last slot receives the new id.
        Object[] values = new Object[] { denumire, cif, regComField.getText().trim(), codeField.getText().trim(),
                addressArea.getText().trim(), cityField.getText().trim(), countySuggester.getText().trim(),
                bankField.getText().trim(), ibanField.getText().trim(), countryField.getText().trim(),
                emailField.getText().trim(), contactField.getText().trim(),
                phoneField.getText().replaceAll("[^\\d]", ""), null };
        // The phone number keeps only digits, so "+40 721-000" is stored as "40721000". On success
        // the form is cleared and Romania is restored; on failure the typed values stay so the
        // user can retry.
        if (insertRowWithPlatitorTva(values)) {
            messageEditor.setText(msgClientAdded);
            clearFields(addTabPanel);
            countryField.setText("Romania");
        } else {
            messageEditor.setText(msgClientNotAdded);
        }
    }

    /** Edit button (or double click) on a row. */
    @Override
    public void onRowDoubleClick(int row) {
        // The view row is translated once, and the real index is used both for getRow and for
        // updateRow.
        row = pagingPanel.getRealRow(row);
        // The third argument is true here and false in onRowView; it selects between the two uses
        // of the same dialog.
        JDialogEditDeleteClient jde = new JDialogEditDeleteClient(this, true, true, getRow(row), getRowId(getRow(row)));
        jde.setVisible(true);
        // The table takes the row returned by the dialog, not the one passed in.
        if (jde.isConfirmed()) {
            updateRow(jde.getRow(), row);
            messageEditor.setText(msgClientModified);
        } else {
            messageEditor.setText("");
        }
    }

    /** Delete button on a row. */
    @Override
    public void onRowView(int row) {
        row = pagingPanel.getRealRow(row);
        JDialogEditDeleteClient jde = new JDialogEditDeleteClient(this, true, false, getRow(row), getRowId(getRow(row)));
        jde.setVisible(true);
        // Short-circuit: deleteRow runs only after confirmation, and the deleted message appears
        // only if deleteRow returns true.
        if (jde.isConfirmed() && deleteRow(getRowId(getRow(row)), row)) {
            messageEditor.setText(msgClientDeleted);
        } else {
            messageEditor.setText("");
        }
    }

    /** Contact data button on a row. */
    @Override
    public void onRowEdit(int row) {
        // The contact dialog only receives the row; the table and the message line are left
        // unchanged.
        row = pagingPanel.getRealRow(row);
        new JDialogDateContactClienti(this, true, getRow(row)).setVisible(true);
    }
}
