/*
 * Lets the user add, search, edit and delete gestiuni records in a Swing dialog built on
 * JDialogNomenclator, whose inherited table model, paging panel and row helpers do the database
 * work. initComponents lays out an add form, a search form, an HTML message line and a results
 * area, and the constructor then hands the column setup to setupTable. Adding checks that the name
 * is not blank and not a duplicate before calling insertRow. Searching turns the name into a
 * where-clause fragment and reloads from the first page. Editing and deleting first check stock
 * through StocArticol, then open JDialogEditDeleteGestiune and apply its result only when it is
 * confirmed, and Excel import runs through Import and reports how many rows were added or updated.
 */
package norsatro.frames;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import norsatro.Common;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.StocArticol;
import norsatro.excel.Import;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

/**
 * Dialog clase Gestiuni
 *
 */
public class JDialogNomenclatorGestiuni extends JDialogNomenclator {

    /**
     * HTML snippets shown in the text/html messageEditor after each operation; all four share the
     * same red, centred Tahoma style, so switching between them changes only the text.
     */
    protected static String msgAddSuccess = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Gestiunea a fost adaugata cu succes" +
            " in baza de date.</div>";
    protected static String msgAddFailed = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Gestiunea nu a fost adaugata" +
            " in baza de date!</div>";
    protected static String msgEditSuccess = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Datele gestiunii au fost modificate" +
            "</div>";
    protected static String msgDeleteSuccess = "<div style=\"font-family:Tahoma;font-size:12;color:red\" align=\"center\">Gestiunea a fost stersa" +
            " din baza de date!</div>";
    /**
     * Lists only denumire, matching the single filter that search builds.
     */
    private static String[] searchColumns = { "denumire" };
    /**
     * Headers and widths pair up by index, so "Nr. crt" gets 35, the name 95 and the blank third
     * column 32; both arrays must keep the same length.
     */
    private static String[] columnHeaders = { "Nr. crt", "Denumire gestiune", "" };
    private static int[] columnWidths = { 35, 95, 32 };
    /**
     * Table and key column handed to setupTable together with the header, search and width arrays
     * above.
     */
    private static String idColumnName = "gestiune_id";
    private static String tableName = "gestiuni";
    private JButton addButton;
    private JButton searchButton;
    private JButton resetSearchButton;
    private JButton exportButton;
    private JButton exitButton;
    private JButton importButton;
    private JButton resetButton;
    private JEditorPane messageEditor;
    private JLabel addLabel;
    private JLabel searchLabel;
    private JPanel addPanel;
    private JPanel searchPanel;
    private JPanel resultsBoxPanel;
    private JPanel addFieldsPanel;
    private JPanel addButtonsPanel;
    private JPanel searchFieldsPanel;
    private JPanel searchButtonsPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel resultsPanel;
    private JScrollPane tableScrollPane;
    private JTextArea denumireArea;
    private JTextField searchField;

    public JDialogNomenclatorGestiuni(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();

        // The import button is hidden when Versiuni.isAllowed returns true for IMPORT_EXCEL; the
        // export check below works the same way for EXPORT_EXCEL.
        if (Versiuni.isAllowed(Facilitate.IMPORT_EXCEL)) {
            importButton.setVisible(false);
        }

        if (Versiuni.isAllowed(Facilitate.EXPORT_EXCEL)) {
            exportButton.setVisible(false);
        }

        // Set before setupTable is called, so the inherited tablePanel already refers to the box
        // panel nested inside resultsPanel when that call runs.
        tablePanel = resultsBoxPanel;

        setupTable(columnHeaders, searchColumns, columnWidths, tableName, idColumnName, resultsPanel, noResultsPanel);
        // Gives the read-only HTML message pane the dialog's background, so messages look like
        // plain text on the form.
        messageEditor.setBackground(getContentPane().getBackground());
        Common.enableTabNavigation(denumireArea);

        // Centres the dialog relative to parent after layout; with the null parent used in main,
        // Swing centres it on the screen.
        setLocationRelativeTo(parent);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // All components are created first, so the layout code below can refer to any of them
        // regardless of the order they are placed in.
        addPanel = new JPanel();
        addFieldsPanel = new JPanel();
        addLabel = new JLabel();
        tableScrollPane = new JScrollPane();
        denumireArea = new JTextArea();
        addButtonsPanel = new JPanel();
        resetButton = new JButton();
        addButton = new JButton();
        exitButton = new JButton();
        exportButton = new JButton();
        importButton = new JButton();
        searchPanel = new JPanel();
        searchFieldsPanel = new JPanel();
        searchLabel = new JLabel();
        // Search field whose suggestions come from the denumire column of the gestiuni table,
        // keyed by gestiune_id.
        searchField = new SBAutoSuggesterJTextField("gestiuni", "denumire", "gestiune_id");
        searchButtonsPanel = new JPanel();
        resetSearchButton = new JButton();
        searchButton = new JButton();
        messageEditor = new JEditorPane();
        resultsPanel = new JPanel();
        resultsBoxPanel = new JPanel();
        noResultsPanel = new JPanelNoResults();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Nomenclator gestiuni");
        // Content pane grid: add panel in row 0, search panel in row 1, message line in row 2,
        // results in row 3 and the no-results panel in row 4.
        getContentPane().setLayout(new GridBagLayout());

        addPanel.setBorder(BorderFactory.createTitledBorder("Adaugare gestiune"));
        addPanel.setPreferredSize(new Dimension(800, 310));
        addPanel.setLayout(new GridBagLayout());

        addFieldsPanel.setPreferredSize(new Dimension(200, 130));
        addFieldsPanel.setLayout(new GridBagLayout());

        addLabel.setText("Denumire");
        // gridx and gridy are left at RELATIVE, so the label lands in column 0 and the scroll pane
        // is placed explicitly at column 1.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addFieldsPanel.add(addLabel, gridBagConstraints);

        // This scroll pane wraps the name entry area and is fixed at 150 by 50 pixels, so a long
        // name scrolls instead of making the form grow.
        tableScrollPane.setMinimumSize(new Dimension(150, 50));
        tableScrollPane.setPreferredSize(new Dimension(150, 50));
        tableScrollPane.setViewportView(denumireArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addFieldsPanel.add(tableScrollPane, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addPanel.add(addFieldsPanel, gridBagConstraints);

        addButtonsPanel.setPreferredSize(new Dimension(40, 35));
        addButtonsPanel.setLayout(new GridBagLayout());

        resetButton.setText("Resetare");
        resetButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        // Each button forwards its event to a private handler below; none of the handlers read the
        // event object.
        resetButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onResetClicked(evt);
                }
            });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addButtonsPanel.add(resetButton, gridBagConstraints);

        addButton.setText("Adaugare gestiune");
        addButton.setIcon(new ImageIcon("./images/buttons/client.png"));
        addButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onAddClicked(evt);
                }
            });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addButtonsPanel.add(addButton, gridBagConstraints);

        exitButton.setText("Iesire");
        exitButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onExitClicked(evt);
                }
            });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addButtonsPanel.add(exitButton, gridBagConstraints);

        exportButton.setText("Export");
        exportButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        exportButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onExportClicked(evt);
                }
            });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addButtonsPanel.add(exportButton, gridBagConstraints);

        importButton.setText("Import");
        importButton.setIcon(new ImageIcon("./images/buttons/excel.gif"));
        importButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onImportClicked(evt);
                }
            });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addButtonsPanel.add(importButton, gridBagConstraints);

        // The button row sits under the fields in row 1, spans three columns and stretches
        // horizontally.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        addPanel.add(addButtonsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(addPanel, gridBagConstraints);

        searchPanel.setBorder(BorderFactory.createTitledBorder("Cautare gestiune"));
        searchPanel.setLayout(new GridBagLayout());

        searchFieldsPanel.setPreferredSize(new Dimension(150, 40));
        searchFieldsPanel.setLayout(new GridBagLayout());

        searchLabel.setText("Denumire");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFieldsPanel.add(searchLabel, gridBagConstraints);

        // Added with default constraints, so the field takes the next relative column after the
        // label with no insets.
        searchField.setPreferredSize(new Dimension(150, 20));
        searchFieldsPanel.add(searchField, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.3;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(searchFieldsPanel, gridBagConstraints);

        searchButtonsPanel.setPreferredSize(new Dimension(40, 35));
        // Unlike the add buttons, which use GridBagLayout, the search buttons use a right-aligned
        // FlowLayout.
        searchButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

        resetSearchButton.setText("Resetare");
        resetSearchButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetSearchButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onResetSearchClicked(evt);
                }
            });

        searchButtonsPanel.add(resetSearchButton);

        searchButton.setText("Cautare gestiune");
        searchButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        searchButton.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    onSearchClicked(evt);
                }
            });

        searchButtonsPanel.add(searchButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchPanel.add(searchButtonsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 3, 10);
        getContentPane().add(searchPanel, gridBagConstraints);

        // The HTML content type is needed for the msg strings to render their styling instead of
        // showing raw tags.
        messageEditor.setContentType("text/html");
        messageEditor.setEditable(false);
        messageEditor.setMinimumSize(new Dimension(15, 20));
        messageEditor.setPreferredSize(new Dimension(500, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        getContentPane().add(messageEditor, gridBagConstraints);

        resultsPanel.setBorder(BorderFactory.createTitledBorder("Rezultatele cautarii"));
        resultsPanel.setLayout(new GridBagLayout());

        // A vertical BoxLayout stacks this panel's children from top to bottom.
        resultsBoxPanel.setLayout(new BoxLayout(resultsBoxPanel, BoxLayout.Y_AXIS));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.15;
        gridBagConstraints.weighty = 0.1;
        resultsPanel.add(resultsBoxPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 3, 10);
        getContentPane().add(resultsPanel, gridBagConstraints);

        // Text shown by the no-results panel, which sits in row 4 below the results.
        noResultsPanel.setLabel("Nu exista nici un furnizor care sa corespunda criteriilor de cautare!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(noResultsPanel, gridBagConstraints);

        // pack sizes the dialog from the preferred sizes set above, such as 800 by 310 for the add
        // panel.
        pack();
    }

    private void onImportClicked(ActionEvent evt) {
        importFromExcel();
    }

    private void onExportClicked(ActionEvent evt) {
        exportToExcel();
    }

    /**
     * Functie ce se apeleaza atunci cand se apasa pe butonul de cautare
     * @param evt ActionEvent
     */
    private void onSearchClicked(ActionEvent evt) {
        // Runs the search with the raw field text, then clears any earlier add, edit or delete
        // message.
        search(searchField.getText());
        messageEditor.setText("");
    }

    /**
     * Functie pentru iesirea din pagina
     * @param evt ActionEvent
     */
    private void onExitClicked(ActionEvent evt) {
        // Disposes rather than hides, matching DISPOSE_ON_CLOSE, so this button closes the window
        // the same way the title-bar close does.
        dispose();
    }

    /**
     * Functie pentru apasarea butonului de adaugare
     * @param evt ActionEvent
     */
    private void onAddClicked(ActionEvent evt) {
        // Trimmed, so a name made only of spaces counts as empty and is rejected.
        String denumire = denumireArea.getText().trim();
        if (denumire.length() == 0) {
            Messages.showError(this, "Va rugam sa introduceti numele gestiunii !",
                "Eroare date gestiune");
            return;
        } else {
            // The duplicate check uses the trimmed name; a match shows an error and nothing is
            // inserted.
            if (Gestiune.findByDenumire(denumire) != null) {
                Messages.showError(this, "Gestiunea " + denumire +
                        " exista deja!", "Eroare adaugare gestiune");
                return;
            }
        }

        // The inserted row holds the trimmed name and the character 'n'; insertRow's boolean
        // result decides which message is shown.
        if (insertRow(new Object[] { denumireArea.getText().trim(), Character.valueOf('n') })) {
            messageEditor.setText(msgAddSuccess);
            // nomencTable is a Runnable queued to run on the event thread after this handler
            // returns. The form is cleared only on success, so a failed entry stays in place and
            // can be retried.
            SwingUtilities.invokeLater(nomencTable);

            clearFields(addPanel);
        } else {
            messageEditor.setText(msgAddFailed);
        }
    }

    /**
     * Se apeleaza atunci cand se apasa pe butonul de resetare al parametrilor de cautare
     * @param evt ActionEvent
     */
    private void onResetSearchClicked(ActionEvent evt) {
        // Clears only the search inputs; the results stay as last loaded until the next search.
        clearFields(searchPanel);
        messageEditor.setText("");
    }

    /**
     * Functie pentru reset formular introducere
     * @param evt ActionEvent
     */
    private void onResetClicked(ActionEvent evt) {
        // Clears the add form and the message line, then fires a tableBusyLoading property change
        // from false to true to any registered listeners.
        clearFields(addPanel);
        messageEditor.setText("");
        firePropertyChange("tableBusyLoading", false, true);
    }

    /**
     * Se apeleaza atunci cand se apasa pe o linie a tabelului de rezultate
     * @param row int
     */
    @Override
    public void onRowDoubleClick(int row) {
        try {
            // The clicked view row is mapped through pagingPanel before its id is read. This edit
            // check passes false and the delete check in onRowView passes true. Their messages
            // refuse editing a gestiune that has or had stock, and refuse deleting one that has
            // stock now.
            if (StocArticol.existsStoc(getRowId(getRow(pagingPanel.getRealRow(row))), false)) {
                Messages.showError(this, "Nu puteti edita o gestiune care a avut sau are stoc in ea!", "Atentie");
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();

            return;
        }

        // row is replaced by the mapped index here and every later getRow uses it; mapping it a
        // second time would pick the wrong row.
        row = pagingPanel.getRealRow(row);

        // The third argument is true here and false in onRowView, so one dialog class serves both
        // edit and delete. The dialog is modal, so setVisible blocks until it closes.
        JDialogEditDeleteGestiune jde = new JDialogEditDeleteGestiune(this,
                true, true, getRow(row), getRowId(getRow(row)));
        jde.setVisible(true);

        if (jde.isConfirmed()) {
            // The edited row from the dialog replaces the table row at the mapped index only when
            // the dialog is confirmed; cancelling just clears the message.
            updateRow(jde.getRow(), row);

            messageEditor.setText(msgEditSuccess);
        } else {
            messageEditor.setText("");
        }
    }

    /**
     * Se apeleaza atunci cand se apasa pe butonul de stergere
     * @param row int
     */
    @Override
    public void onRowView(int row) {
        try {
            // Same guard as in onRowDoubleClick, but with the flag set to true.
            if (StocArticol.existsStoc(getRowId(getRow(pagingPanel.getRealRow(row))), true)) {
                Messages.showError(this, "Nu puteti sterge o gestiune care are stoc in ea!", "Atentie");
                return;
            }
        } catch (SQLException e) {
            e.printStackTrace();

            return;
        }

        row = pagingPanel.getRealRow(row);

        JDialogEditDeleteGestiune jde = new JDialogEditDeleteGestiune(this,
                true, false, getRow(row), getRowId(getRow(row)));
        jde.setVisible(true);

        if (jde.isConfirmed()) {
            // Deletes using the id of the row at the mapped index; the id is read before the row
            // is removed, so the index still matches.
            deleteRow(getRowId(getRow(row)), row);

            messageEditor.setText(msgDeleteSuccess);
        } else {
            messageEditor.setText("");
        }
    }

    /**
     * Builds a filter fragment from the name and reloads the table. For "abc" the clause is " and
     * denumire like " followed by Common.quoteSql of "%abc%", matching names that contain abc
     * anywhere. An empty string gives an empty clause, so the unfiltered list loads.
     */
    public void search(String denumire) {
        String whc = "";

        if (denumire.length() != 0) {
            // The leading " and " lets the fragment follow another condition, and quoteSql is
            // applied to the whole pattern, wildcards included.
            whc += " and denumire like " + Common.quoteSql("%" + denumire + "%");
        }

        nomencTableModel.setSearchWhereClause(whc);

        // The page is reset before loading, so the new results start at page one rather than at a
        // page a shorter result may not have.
        pagingPanel.resetToFirstPage();
        nomencTableModel.loadData();
    }

    /**
     * Functia de import din excel
     */
    @Override
    public void importFromExcel() {
        // Shows the modal file dialog; once it closes, getFile and isConfirmed describe what the
        // user chose.
        JDialogImportExcelEx ie = new JDialogImportExcelEx(this, 4);
        ie.setVisible(true);

        File f = ie.getFile();

        // A confirmed dialog with no file is an error; an unconfirmed dialog fails both checks, so
        // the method does nothing.
        if (ie.isConfirmed() && (f == null)) {
            Messages.showError(this,
                "Va rugam sa introduceti un fisier excel valid!",
                "Eroare import fisier");

            return;
        }

        if (ie.isConfirmed()) {
            try {
                // Constructing Import performs the whole import, and its counters then feed the
                // summary message.
                Import im = new Import(f, this);

                Messages.showSuccess(this,
                    "Au fost modificate/suprascrise " + im.getCountRowsUpdated() +
                    " inregistrari si au fost adaugate " + im.getCountRowsAdded() +
                    " inregistrari.", "Import fisier excel");

                // The table is refreshed only when rows were added; when rows were only updated,
                // no refresh is scheduled.
                if (im.getCountRowsAdded() > 0) {
                    SwingUtilities.invokeLater(nomencTable);
                }
            } catch (IOException e) {
                Messages.showError(this,
                    "Va rugam sa alegeti un fisier excel valid!",
                    "Eroare import fisier");

                return;
            } catch (Exception e) {
                String m = (e.getMessage() == null || e.getMessage().equals(""))
                    ? "Fisierul nu este valid!" : e.getMessage();

                Messages.showError(this, m, "Eroare import fisier");

                return;
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // Standalone start on the event thread: Common.switchFirma is called with the current
        // value before the dialog is built with no parent and as modal.
        EventQueue.invokeLater(new Runnable() {

                @Override
                public void run() {
                    Common.switchFirma(Common.getCurrentFirma());
                    new JDialogNomenclatorGestiuni(null, true).setVisible(true);
                }
            });
    }
}
