/*
 * Manages employees, with an add form on top and a grid below, built on the JDialogNomenclator
 * base. setupTable binds the grid to table angajati by angajat_id and the three column names. The
 * add form, the edit and delete row actions and the import all go through the base's insertRow,
 * updateRow and deleteRow. insertRow is overridden so that each new employee also gets a gestiune.
 * onAddClicked then keeps the new id in lastAngajatId for callers that read it after the dialog
 * closes. Feedback appears as the base class's HTML messages in a one-line editor pane.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.beans.Angajat;
import norsatro.swingutils.JPanelNoResults;

/**
 * Nomenclatorul angajatilor (tabela angajati): adaugare, modificare, stergere, import si export.
 */
public class JDialogNomenclatorAngajati extends JDialogNomenclator {

    /**
     * Five titles: a row number, the three data columns and an untitled last column; columnWidths
     * gives one width per title in the same order.
     */
    private static String[] columnTitles = { "Nr. crt", "Nume", "Functie", "CNP sau Cod angajat", "" };
    /** The order of the values in insertRow and in the rows of JDialogEditDeleteAngajat. */
    private static String[] columnNames = { "nume", "functie", "cnp" };
    private static int[] columnWidths = { 35, 150, 100, 100, 32 };

    private JTextField nameField;
    private JTextField functionField;
    private JTextField cnpField;
    private JButton addButton;
    private JButton resetButton;
    private JButton importButton;
    private JButton exportButton;
    private JButton exitButton;
    private JPanel addPanel;
    private JPanel resultsPanel;
    private JPanel resultsContainer;
    private JPanelNoResults noResultsPanel;
    private JEditorPane messageEditor;
    /** Id of the last employee added in this dialog, 0 while none was added. */
    private int lastAngajatId = 0;

    public JDialogNomenclatorAngajati(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        if (Versiuni.isAllowed(Facilitate.IMPORT_EXCEL)) {
            importButton.setVisible(false);
        }
        if (Versiuni.isAllowed(Facilitate.EXPORT_EXCEL)) {
            exportButton.setVisible(false);
        }

        // The grid goes into resultsContainer, which setupTable expects in tablePanel.
        tablePanel = resultsContainer;
        // Called after initComponents and after tablePanel is set, because it uses resultsPanel,
        // noResultsPanel and tablePanel.
        setupTable(columnTitles, columnNames, columnWidths, "angajati", "angajat_id", resultsPanel, noResultsPanel);
        // Gives the read-only message pane the dialog's background, so it reads as a status line.
        messageEditor.setBackground(getContentPane().getBackground());
        setLocationRelativeTo(parent);
    }

    private void initComponents() {
        nameField = new JTextField();
        functionField = new JTextField();
        cnpField = new JTextField();
        addPanel = new JPanel(new GridBagLayout());
        resultsPanel = new JPanel(new GridBagLayout());
        resultsContainer = new JPanel();
        noResultsPanel = new JPanelNoResults();
        messageEditor = new JEditorPane();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nomenclator angajati");
        getContentPane().setLayout(new GridBagLayout());

        addPanel.setBorder(BorderFactory.createTitledBorder("Adaugare angajat"));
        // The three fields take form rows 0 to 2, and the buttons row 3.
        addField("Nume", nameField, 0);
        addField("Functie", functionField, 1);
        addField("CNP sau Cod angajat", cnpField, 2);

        JPanel buttonsPanel = new JPanel();
        addButton = button(buttonsPanel, "Adaugare angajat", "client.png");
        resetButton = button(buttonsPanel, "Resetare", "document_plain.png");
        importButton = button(buttonsPanel, "Import", "excel.gif");
        exportButton = button(buttonsPanel, "Export", "excel.gif");
        exitButton = button(buttonsPanel, "Iesire", "arrow_left.gif");
        addPanel.add(buttonsPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onButtonClicked(evt);
            }
        };
        for (JButton b : new JButton[] { addButton, resetButton, importButton, exportButton, exitButton }) {
            b.addActionListener(al);
        }

        getContentPane().add(addPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 3, 10), 0, 0));

        // HTML content type is needed for the styled msgEmployee* strings of the base dialog.
        messageEditor.setContentType("text/html");
        messageEditor.setEditable(false);
        // A height of 20 leaves room for a single line of message.
        messageEditor.setPreferredSize(new Dimension(500, 20));
        getContentPane().add(messageEditor, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 10), 0, 0));

        resultsPanel.setBorder(BorderFactory.createTitledBorder("Angajati"));
        resultsContainer.setLayout(new BoxLayout(resultsContainer, BoxLayout.Y_AXIS));
        resultsPanel.add(resultsContainer, new GridBagConstraints(0, 0, 1, 1, 0.1, 0.1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        getContentPane().add(resultsPanel, new GridBagConstraints(0, 2, 1, 1, 0.1, 0.1, GridBagConstraints.NORTH,
                GridBagConstraints.BOTH, new Insets(10, 10, 3, 10), 0, 0));

        noResultsPanel.setLabel("Nu exista nici un angajat!");
        getContentPane().add(noResultsPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.1, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        pack();
    }

    private void addField(String label, JTextField field, int y) {
        field.setPreferredSize(new Dimension(200, 20));
        addPanel.add(new JLabel(label), new GridBagConstraints(0, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        addPanel.add(field, new GridBagConstraints(1, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
    }

    private static JButton button(JPanel panel, String text, String icon) {
        // The icon path is relative to the working directory.
        JButton b = new JButton(text, new ImageIcon("./images/buttons/" + icon));
        panel.add(b);
        return b;
    }

    private void onButtonClicked(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == addButton) {
            onAddClicked();
        } else if (source == resetButton) {
            // Reset empties the form fields and clears the last message.
            clearFields(addPanel);
            messageEditor.setText("");
        } else if (source == importButton) {
            importFromExcel();
        } else if (source == exportButton) {
            exportToExcel();
        } else {
            // Any other source is the exit button.
            dispose();
        }
    }

    /**
     * The name is required. An employee with the same name and CNP (or the same name, when the
     * CNP is empty) is refused.
     */
    private void onAddClicked() {
        String nume = nameField.getText().trim();
        String cnp = cnpField.getText().trim();
        // The check runs after trimming, so a name of only spaces counts as empty.
        if (nume.isEmpty()) {
            Messages.showError(this, "Va rugam sa introduceti numele angajatului!", "Eroare date angajat");
            return;
        }
        // The trimmed CNP and name are passed to Angajat.find, and any non-null result counts as a
        // duplicate.
        if (Angajat.find(cnp, nume) != null) {
            Messages.showError(this, "Angajatul " + nume + " exista deja!", "Eroare adaugare angajat");
            return;
        }
        // The last slot receives the new id from insertRow.
        Object[] values = new Object[] { nume, functionField.getText().trim(), cnp, null };
        if (insertRow(values)) {
            // columnNames.length is 3, the slot after the three column values, where insertRow
            // leaves the new id on success.
            lastAngajatId = (Integer) values[columnNames.length];
            messageEditor.setText(msgEmployeeAdded);
            // The fields are cleared only on success, so after a failure the user can correct and
            // retry.
            clearFields(addPanel);
        } else {
            // This message also shows when only the gestiune insert in the override failed.
            messageEditor.setText(msgEmployeeNotAdded);
        }
    }

    /**
     * Also from the Excel import: each employee gets its own gestiune (tip 4), which a Proces Verbal
     * Predare Primire hands objects to, as JDialogUtilizatori gives the employee of a new user.
     */
    @Override
    public boolean insertRow(Object[] values) {
        // The base insert runs first to get the new id; if it fails, no gestiune is created.
        if (!super.insertRow(values)) {
            return false;
        }
        try {
            // The gestiune gets the new employee id and the name from values[0].
            Angajat.insertGestiune((Integer) values[columnNames.length], String.valueOf(values[0]));
        } catch (SQLException e) {
            e.printStackTrace();
            // On a gestiune error the method returns false, and onAddClicked then shows
            // msgEmployeeNotAdded and keeps the fields.
            return false;
        }
        return true;
    }

    /** Edit button (or double click) on a row. */
    @Override
    public void onRowDoubleClick(int row) {
        // The row on the current page is mapped by pagingPanel.getRealRow before any lookup;
        // getRow, getRowId and updateRow all receive the mapped index.
        row = pagingPanel.getRealRow(row);
        // The third argument is true here and false in onRowView; both pass the row values and the
        // row's id.
        JDialogEditDeleteAngajat jde = new JDialogEditDeleteAngajat(this, true, true, getRow(row), getRowId(getRow(row)));
        jde.setVisible(true);
        if (jde.isConfirmed()) {
            // The grid row is replaced with the values returned by the edit dialog.
            updateRow(jde.getRow(), row);
            messageEditor.setText(msgEmployeeModified);
        } else {
            messageEditor.setText("");
        }
    }

    /** Delete button on a row. */
    @Override
    public void onRowView(int row) {
        row = pagingPanel.getRealRow(row);
        JDialogEditDeleteAngajat jde = new JDialogEditDeleteAngajat(this, true, false, getRow(row), getRowId(getRow(row)));
        jde.setVisible(true);
        // The && calls deleteRow only after confirmation; a failed delete clears the message just
        // as a cancel does.
        if (jde.isConfirmed() && deleteRow(getRowId(getRow(row)), row)) {
            messageEditor.setText(msgEmployeeDeleted);
        } else {
            messageEditor.setText("");
        }
    }

    /** Whether an employee was added while the dialog was open. */
    public boolean isFinalized() {
        // The field starts at 0 and changes only when onAddClicked stores an id from a successful
        // insert.
        return lastAngajatId > 0;
    }

    public int getLastAngajatId() {
        // After several additions this holds only the id of the last one.
        return lastAngajatId;
    }
}
