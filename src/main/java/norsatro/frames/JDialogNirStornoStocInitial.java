/*
 * Shows a dialog that lists document type 'SI' entries received into a chosen gestiune, lets the
 * user tick rows and type a quantity to reverse for each, and on Creeaza turns the ticked rows
 * into Articol objects that the caller reads through getListaArticoleSelectate and getPrecizie.
 * The gestiune and product fields feed the table model's getData, which joins those transactions
 * with stock data and keeps one row per article with a positive quantity. A combined
 * checkbox-and-text cell edits one CantitateStornataCellValue per row, checks it against the
 * quantity loaded with it, and reports a rejected entry through the shared editError field. Column
 * positions shift by one depending on whether a code column is shown. That choice is read once
 * from Config, and the table, the model and onCreeaza each branch on it.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import norsatro.Common;
import norsatro.Config;
import norsatro.Messages;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.Gestiune;
import norsatro.db.beans.StocArticol;
import norsatro.db.beans.Tranzactie;
import norsatro.swingutils.CellLabel;
import norsatro.swingutils.JPMainPane;
import norsatro.swingutils.JPanelNoResults;
import norsatro.swingutils.MultiLineCellRenderer;
import norsatro.swingutils.SBAbstractTableModel;
import norsatro.swingutils.SBJTable;
import norsatro.swingutils.autosuggesters.SBACPanel;
import norsatro.swingutils.autosuggesters.SBACPanelProduse;
import norsatro.swingutils.autosuggesters.SBAutoSuggesterJTextField;

public class JDialogNirStornoStocInitial extends javax.swing.JDialog {

    /**
     * Both flags are read once per dialog. If either is true, a code column is added at index 2
     * and the storno cell moves from column 5 to column 6, so every index-based branch in this
     * class tests them together.
     */
    boolean useCodProdus = new Config().getValue("cod_produs").equals("true");
    boolean useCodBare = new Config().getValue("cod_bare").equals("true");

    NirStornoStocInitialTable table;
    NirStornoStocInitialTableModel tableModel;
    /**
     * Set to true by CheckBoxTextFieldCell.getCellEditorValue when a typed quantity is rejected,
     * and to false when one is accepted; onCreeaza clears it, stops editing and stops if the flag
     * comes back raised.
     */
    boolean editError = false;
    String selectedProdusCod = null;
    /**
     * Article picked in the product field, or -1. getData adds an articol_id filter only when this
     * is greater than 0.
     */
    int selectedArticolId = -1;
    /**
     * Filled by onCreeaza with one Articol per ticked row. Nothing in this class clears it.
     */
    ArrayList<Articol> listaArticoleSelectate = new ArrayList<Articol>();
    /**
     * Starts at 2 and is overwritten with the precizie column of every row getData reads, so after
     * a load it holds the last row's value; if no row comes back, the earlier value stays.
     */
    int precision = 2;
    /**
     * Holds the constructor argument only; getData declares its own local gestiuneId, derived from
     * the gestiune field's text, and does not read this field.
     */
    int gestiuneId;
    JPMainPane mainPane = null;

    /**
     * Sizes the dialog, builds the form, fills the gestiune field and only then creates the model,
     * because the model's constructor calls syncData at once and this model's getData filters on
     * the gestiune field's text.
     */
    public JDialogNirStornoStocInitial(java.awt.Dialog parent, boolean modal, int _gestiuneId) {
        super(parent, modal);

        this.gestiuneId = _gestiuneId;

        setResizable(false);
        java.awt.Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // A 1024x768 screen gets 90% of the width, any other screen 80%; height is always 80%.
        // Example: 1024x768 gives 9*1024/10 = 921 by 768*8/10 = 614 (integer division), and
        // 1920x1080 gives 1536 by 864.
        if (dim.width == 1024 && dim.height == 768) {
            this.setPreferredSize(new java.awt.Dimension(9 * dim.width / 10, dim.height * 8 / 10));
        } else {
            this.setPreferredSize(new java.awt.Dimension(8 * dim.width / 10, dim.height * 8 / 10));
        }
        this.setResizable(true);

        // Must run before the gestiune field is touched, since it creates that field. pack()
        // inside it picks up the preferred size set just above.
        initComponents();
        // set gestiune field
        if (_gestiuneId > 0) {
            // use gestiunea trimisa
            try {
                // A positive id is looked up directly; on an SQLException the trace is printed and
                // the field keeps whatever initComponents gave it.
                this.gestiuneField.setText(Gestiune.get(_gestiuneId).getDenumire());
            } catch (SQLException ex) {
                ex.printStackTrace();
            }
        } else {
            // use gestiunea din ultima tranzactie completata
            gestiuneField.setText(Common.getLastTransactionGestiuneName(true));
        }
        // The table is given resultsPanel and then added to it.
        table = new NirStornoStocInitialTable(this.resultsPanel);
        this.resultsPanel.add(table);
        tableModel = new NirStornoStocInitialTableModel();
        // With zero loaded rows the no-results panel is shown instead of the results container.
        setResultsAvailable(tableModel.getRowCount() > 0);
        table.setModel(tableModel);
        table.updateColumnWidths();

        // adding JPMainPane to the frame
        JPanel main = (JPanel) this.getContentPane();

        // Wraps the form's panel in a JPMainPane and makes that the content pane; its help pane is
        // hidden just below.
        mainPane = new JPMainPane(main);
        this.setContentPane(mainPane);

        // hide the help
        mainPane.getHelpPane().setVisible(false);

        setLocationRelativeTo(parent);
    }

    /**
     * Per-row state of the storno cell: ticked flag, quantity to reverse and the upper bound.
     * value starts equal to maxValue, so a row ticked without typing reverses the full loaded
     * quantity.
     */
    public class CantitateStornataCellValue {

        private boolean checked;
        private BigDecimal value;
        /**
         * Fixed at construction to the quantity loaded for the row; getCellEditorValue rejects
         * anything above it.
         */
        private BigDecimal maxValue;

        public CantitateStornataCellValue(boolean checked, BigDecimal value) {
            this.setChecked(checked);
            this.setValue(value);
            this.maxValue = value;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public BigDecimal getValue() {
            return value;
        }

        public void setValue(BigDecimal value) {
            this.value = value;
        }

        public BigDecimal getMaxValue() {
            return maxValue;
        }

    }

    /**
     * One class serves as both renderer and editor, sharing one checkbox, text field and panel. It
     * works on the CantitateStornataCellValue object taken from the model, so ticking and accepted
     * values change the model's object directly. The table creates a new instance on every
     * renderer or editor request, so no instance is shared between cells.
     */
    public class CheckBoxTextFieldCell extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {

        JCheckBox checkBox;
        JTextField textField;
        JPanel panel;
        CantitateStornataCellValue cellValue;

        public CheckBoxTextFieldCell() {
            checkBox = new JCheckBox();

            checkBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // The flag is flipped on the value object instead of being read from the
                    // checkbox, so each click toggles it exactly once.
                    cellValue.setChecked(!cellValue.isChecked());
                    if (cellValue.isChecked()) {
                        textField.setEnabled(true);
                    } else {
                        textField.setEnabled(false);
                    }
                    // table here is the dialog's field, not a method parameter; the repaint covers
                    // the table's currently selected row.
                    int row = table.getSelectedRow();
                    tableModel.fireTableRowsUpdated(row, row);
                    // Focus is requested on a later event so it lands after the click has been
                    // handled; the caret is then moved to position 0.
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run() {
                            textField.requestFocus();
                            textField.moveCaretPosition(0);
                        }
                    });
                }
            });

            textField = new JTextField();
            textField.setPreferredSize(new java.awt.Dimension(60, 20));
            textField.setMaximumSize(new java.awt.Dimension(140, 20));

            panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
            panel.add(checkBox);
            panel.add(textField);

            cellValue = null;
        }

        @Override
        public Object getCellEditorValue() {

            if (!checkBox.isSelected()) {
                return cellValue;
            }

            // validate
            BigDecimal catitateStornata = BigDecimal.ZERO;
            try {
                catitateStornata = new BigDecimal(textField.getText());
                if (catitateStornata.compareTo(BigDecimal.ZERO) <= 0) {
                    Messages.showError(JDialogNirStornoStocInitial.this, "Cantitatea introdusa trebuie sa fie un numar valid mai mare ca 0!",
                            "Eroare cantitate de stornat");
                    editError = true;
                    return cellValue;
                } else {
                    if (catitateStornata.compareTo(cellValue.getMaxValue()) > 0) {
                        Messages.showError(JDialogNirStornoStocInitial.this, "Cantitatea introdusa depaseste cantitatea de pe stoc !",
                                "Eroare cantitate de stornat");
                        editError = true;
                        return cellValue;
                    }
                }
            } catch (NumberFormatException ex) {
                Messages.showError(JDialogNirStornoStocInitial.this, "Valoarea introdusa trebuie sa fie un numar valid mai mare ca 0!",
                        "Eroare cantitate de stornat");
                editError = true;
                return cellValue;
            }
            // Reached only after the typed number passed both bounds.
            editError = false;
            cellValue.setValue(catitateStornata);
            textField.requestFocus();
            return cellValue;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            cellValue = (CantitateStornataCellValue) value;
            checkBox.setSelected(cellValue.isChecked());
            textField.setText(cellValue.getValue().toString());
            textField.setEnabled(cellValue.isChecked());
            checkBox.setBackground(table.getSelectionBackground());
            panel.setBackground(table.getSelectionBackground());

            // check if the cantitate from stoc is negative => checkbox and field disabled
            if (cellValue.getValue().compareTo(BigDecimal.ZERO) < 0) {
                checkBox.setEnabled(false);
                textField.setEnabled(false);
            }

            return panel;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            cellValue = (CantitateStornataCellValue) value;
            checkBox.setSelected(cellValue.isChecked());
            textField.setText(cellValue.getValue().toString());
            textField.setEnabled(cellValue.isChecked());
            if (isSelected) {
                checkBox.setBackground(table.getSelectionBackground());
                panel.setBackground(table.getSelectionBackground());
            } else if (UIManager.get("Table.evenRowColor") instanceof Color
                    && UIManager.get("Table.evenRowColor") instanceof Color) {
                Color rc = row % 2 == 0 ? (Color) UIManager.get("Table.evenRowColor") : (Color) UIManager.get("Table.oddRowColor");
                checkBox.setBackground(rc);
                panel.setBackground(rc);
            } else {
                checkBox.setBackground(table.getBackground());
                panel.setBackground(table.getBackground());
            }

            // check if the cantitate from stoc is negative => checkbox and field disabled
            if (cellValue.getValue().compareTo(BigDecimal.ZERO) < 0) {
                checkBox.setEnabled(false);
                textField.setEnabled(false);
            }

            return panel;
        }

    }

    /**
     * Chooses a renderer and editor per column from the code-column flags: the product name is
     * multi-line and the storno column uses CheckBoxTextFieldCell.
     */
    private class NirStornoStocInitialTable extends SBJTable {

        public NirStornoStocInitialTable(JPanel p) {
            super(p);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (useCodProdus || useCodBare) {
                if (column == 1) {
                    return new MultiLineCellRenderer(this);
                }
                if (column == 6) {
                    return new CheckBoxTextFieldCell();
                }
            } else {
                if (column == 1) {
                    return new MultiLineCellRenderer(this);
                }
                if (column == 5) {
                    return new CheckBoxTextFieldCell();
                }
            }
            return new CellLabel();
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (useCodProdus || useCodBare) {
                if (column == 6) {
                    return new CheckBoxTextFieldCell();
                }
            } else {
                if (column == 5) {
                    return new CheckBoxTextFieldCell();
                }
            }
            return super.getCellEditor(row, column);
        }

    }

    /**
     * Each row is an 11-element array. With a code column it holds nr, articol, cod_produs,
     * pret_intrare, cantitate, UM, storno cell, articol_id, primitor_gestiune_id, adaos_procent,
     * tranzactie_id. Without one it holds nr, articol, pret, cantitate, UM, storno cell,
     * cod_produs, articol_id, primitor_gestiune_id, adaos_procent, tranzactie_id. Only the leading
     * entries have column names; the rest are read by index in onCreeaza.
     */
    public class NirStornoStocInitialTableModel extends SBAbstractTableModel {

        int lastRowIndex = -1;

        public NirStornoStocInitialTableModel() {
            // Data is synced before columnNames is set, so loading must not depend on the column
            // names.
            syncData();
            String textCodColumn = "";
            if (useCodProdus) {
                textCodColumn = "Cod produs";
            }
            // If both flags are true, this later assignment wins and the column is headed "Cod de
            // bare".
            if (useCodBare) {
                textCodColumn = "Cod de bare";
            }
            if (useCodProdus || useCodBare) {
                columnNames = new String[]{"Nr. crt.", "Denumire produs", textCodColumn, "Pret achizitie", "Cantitate", "UM", "Cantitate de stornat"};
                preferredColumnWidths = new int[]{40, 150, 60, 70, 80, 70, 80};
            } else {
                columnNames = new String[]{"Nr. crt.", "Denumire produs", "Pret achizitie", "Cantitate", "UM", "Cantitate de stornat"};
                preferredColumnWidths = new int[]{40, 150, 70, 80, 70, 80};
            }

        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (useCodProdus || useCodBare) {
                if (col == 6) {
                    return true;
                }
            } else {
                if (col == 5) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Reads the raw array by column index, which matches the layout because the named
            // columns come first in each array.
            return data.get(row)[col];
        }

        public int getTranzactieId(int row) {
            // Index 10 holds tranzactie_id in both layouts and is stored as an Integer via getInt.
            return (Integer) data.get(row)[10];
        }

        @Override
        public ArrayList<Object[]> getData() {
            ArrayList<Object[]> results = new ArrayList<Object[]>();
            try {
                String whereClause = " 1=1 ";
                String whereClauseStocArticoleViewQuery = "";
                int gestiuneId;
                try {
                    // Any exception, including no gestiune matching the text, gives 0, and then no
                    // gestiune condition is added to either subquery.
                    gestiuneId = Gestiune.findByDenumire(gestiuneField.getText()).getId();
                } catch (Exception e) {
                    gestiuneId = 0;
                }
                if (gestiuneId != 0) {

                    // The transaction side is limited to entries received into the gestiune; the
                    // stock side to movements where the gestiune gives or receives.
                    whereClause += " and primitor_gestiune_id = " + gestiuneId + " ";

                    whereClauseStocArticoleViewQuery = " AND ( predator_gestiune_id = " + gestiuneId + " OR primitor_gestiune_id = " + gestiuneId + " ) ";
                }
                if (selectedArticolId > 0) {
                    whereClause += " and articol_id = " + selectedArticolId + " ";
                }

                String query = " select tv.*,sav.*  from (";
                query += Tranzactie.buildProfitQuery(whereClause + " and primitor_gestiune_id>0 and tip_doc = 'SI' ");
                query += ") as tv ";
                query += " left join (";
                query += StocArticol.buildStocQuery(whereClauseStocArticoleViewQuery);
                // Rows are matched on article, entry price against stock price, and price with
                // markup. Because this is a left join, transaction rows with no stock match are
                // still returned, with null stock columns.
                query += ") as sav on tv.articol_id=sav.articol_id and pret_intrare=sav.pret and tv.pret_cu_adaos=sav.pret_cu_adaos ";

                // This ordering decides which row per article survives the duplicate check below.
                query += " order by tv.tranzactie_id ";

                Object[] row;
                // i rises only when a row is kept, so Nr. crt. runs 1, 2, 3 without gaps.
                int i = 1;
                ArrayList<Integer> articoleAdaugate = new ArrayList<Integer>();
                ResultSet rs = DBAccess.queryRows(query);
                while (rs.next()) {
                    // set the precision
                    precision = rs.getInt("precizie");
                    if (useCodProdus || useCodBare) {
                        // Code-column layout: price comes from pret_intrare and the code sits at
                        // index 2.
                        row = new Object[]{i, rs.getString("articol"),
                            rs.getString("cod_produs"), rs.getBigDecimal("pret_intrare"), rs.getBigDecimal("cantitate"), rs.getString("UM"), new CantitateStornataCellValue(false, rs.getBigDecimal("cantitate")),
                            rs.getString("articol_id"), rs.getString("primitor_gestiune_id"), rs.getString("adaos_procent"), rs.getInt("tranzactie_id")};
                    } else {
                        // Plain layout: price comes from the pret column and the code is kept at
                        // index 6 for onCreeaza.
                        row = new Object[]{i, rs.getString("articol"),
                            rs.getBigDecimal("pret"), rs.getBigDecimal("cantitate"), rs.getString("UM"), new CantitateStornataCellValue(false, rs.getBigDecimal("cantitate")),
                            rs.getString("cod_produs"), rs.getString("articol_id"), rs.getString("primitor_gestiune_id"), rs.getString("adaos_procent"), rs.getInt("tranzactie_id")};
                    }

                    // chek if the product already exists
                    try {
                        // The article is recorded before the quantity check, so an article whose
                        // first row is dropped for its quantity gets no row from later
                        // transactions either.
                        if (articoleAdaugate.contains(rs.getInt("articol_id"))) {
                            continue;
                        } else {
                            articoleAdaugate.add(rs.getInt("articol_id"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // don't add the products having the cantitate <= 0
                    if (useCodProdus || useCodBare) {
                        // check if the value is bigger than 0
                        if (row[4] != null && ((BigDecimal) row[4]).compareTo(BigDecimal.ZERO) > 0) {
                            results.add(row);
                            i++;
                        }
                    }
                    if (!useCodProdus && !useCodBare) {
                        // check if the value is bigger than 0
                        if (row[3] != null && ((BigDecimal) row[3]).compareTo(BigDecimal.ZERO) > 0) {
                            results.add(row);
                            i++;
                        }
                    }
                }
                rs.close();
            } catch (SQLException ex) {
                // An SQL error is logged and the rows collected so far are returned.
                Logger.getLogger(JDialogNirStornoStocInitial.class.getName()).log(Level.SEVERE, null, ex);
            }
            return results;
        }

        /**
         * Despite the name, this reports whether the row's storno cell is ticked; onCreeaza uses
         * it to pick the rows to turn into Articol objects.
         */
        public boolean isRowEditable(int row) {
            if (useCodProdus || useCodBare) {
                return (((CantitateStornataCellValue) data.get(row)[6]).isChecked());
            } else {
                return (((CantitateStornataCellValue) data.get(row)[5]).isChecked());
            }
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        searchPanel = new JPanel();
        searchFieldsPanel = new JPanel();
        gestiuneLabel = new JLabel();
        gestiuneField = new SBACPanel(new SBAutoSuggesterJTextField("gestiuni", "denumire", "gestiune_id"));
        denumireProdusLabel = new JLabel();
        // The product field is created with an extra SQL condition string; onGestiuneFocusLost
        // later narrows it further with setGestiuneId.
        produsField = new SBACPanelProduse(" and (sav.gestiune_id>1 or sav.gestiune_id is null) ");
        buttonsPanel = new JPanel();
        cautaButton = new JButton();
        resetFilterButton = new JButton();
        iesireButton = new JButton();
        resultsContainerPanel = new JPanel();
        creeazaButton = new JButton();
        resultsPanel = new JPanel();
        noResultsPanel = new JPanelNoResults();

        // Disposing keeps the object, so the caller can still read getListaArticoleSelectate after
        // the dialog closes.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Storno Stoc Initial");
        getContentPane().setLayout(new GridBagLayout());

        searchPanel.setBorder(BorderFactory.createTitledBorder("Cautare"));

        searchFieldsPanel.setLayout(new GridBagLayout());

        gestiuneLabel.setText("Gestiune");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFieldsPanel.add(gestiuneLabel, gridBagConstraints);

        gestiuneField.setPreferredSize(new java.awt.Dimension(200, 20));
        // Leaving the gestiune field re-targets the product suggestions; see onGestiuneFocusLost.
        gestiuneField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                onGestiuneFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFieldsPanel.add(gestiuneField, gridBagConstraints);

        denumireProdusLabel.setText("Denumire Produs");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFieldsPanel.add(denumireProdusLabel, gridBagConstraints);

        // Leaving the product field updates selectedArticolId, which the next load uses as a
        // filter.
        produsField.addFocusListener(new java.awt.event.FocusAdapter() {

            @Override
            public void focusLost(java.awt.event.FocusEvent evt) {
                onProdusFocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchFieldsPanel.add(produsField, gridBagConstraints);

        searchPanel.add(searchFieldsPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(searchPanel, gridBagConstraints);

        buttonsPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 21, 5));

        cautaButton.setText("Cauta");
        cautaButton.setIcon(new ImageIcon("./images/buttons/preview.gif"));
        cautaButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCauta(evt);
            }
        });
        buttonsPanel.add(cautaButton);

        resetFilterButton.setText("Reseteaza filtru");
        resetFilterButton.setIcon(new ImageIcon("./images/buttons/document_plain.png"));
        resetFilterButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onResetFilter(evt);
            }
        });
        buttonsPanel.add(resetFilterButton);

        iesireButton.setText("Iesire");
        iesireButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        iesireButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onIesire(evt);
            }
        });
        buttonsPanel.add(iesireButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(buttonsPanel, gridBagConstraints);

        resultsContainerPanel.setBorder(BorderFactory.createTitledBorder("Selectati produsele"));
        resultsContainerPanel.setLayout(new GridBagLayout());

        creeazaButton.setText("Creeaza");
        creeazaButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));
        creeazaButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCreeaza(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        resultsContainerPanel.add(creeazaButton, gridBagConstraints);

        resultsPanel.setLayout(new BoxLayout(resultsPanel, BoxLayout.Y_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsContainerPanel.add(resultsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(resultsContainerPanel, gridBagConstraints);

        // This panel sits below the results container, and setResultsAvailable shows exactly one
        // of the two.
        noResultsPanel.setLabel("Nu exista nici un articol care sa corespunda criteriilor!");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(noResultsPanel, gridBagConstraints);

        pack();
    }

    /**
     * Commits any open edit first; a rejected value stops the whole action. Each ticked row then
     * becomes an Articol carrying the quantity to reverse, the price, the UM, the code, the ids,
     * the markup and the receiving gestiune name, with the VAT id read from the reversed
     * transaction line.
     */
    private void onCreeaza(ActionEvent evt) {

        // stop editing
        editError = false;
        // stopCellEditing makes JTable fetch getCellEditorValue, so the typed quantity is
        // validated here and editError is updated before the check below.
        if (table.getCellEditor() != null) {
            table.getCellEditor().stopCellEditing();
        }

        if (editError) {
            return;
        }

        Articol art;
        BigDecimal cantitateStornata;
        Gestiune gestiune;

        for (int row = 0; row < tableModel.getRowCount(); row++) {
            if (tableModel.isRowEditable(row)) {
                art = new Articol();

                cantitateStornata = BigDecimal.ZERO;
                if (useCodProdus || useCodBare) {
                    // read the quantity to reverse
                    cantitateStornata = (tableModel.getValueAt(row, 6) instanceof CantitateStornataCellValue ? ((CantitateStornataCellValue) tableModel.getValueAt(row, 6)).getValue() : BigDecimal.ZERO);
                    art.setDenumire(tableModel.getValueAt(row, 1) + "");
                    art.setCod(tableModel.getValueAt(row, 2) + "");
                    // The quantity is rounded to the loaded precision. Example: with precision 2,
                    // 3.456 becomes 3.46 and 3.454 becomes 3.45.
                    art.setCantitateConfDoc(cantitateStornata.setScale(precision,RoundingMode.HALF_UP));
                    art.setCantitate(cantitateStornata.setScale(precision,RoundingMode.HALF_UP));
                    BigDecimal pret = (BigDecimal)tableModel.getValueAt(row, 3);
                    pret.setScale(precision,RoundingMode.HALF_UP);
                    art.setPret(pret);
                    art.setPret_unitar(pret);
                    art.setUM(tableModel.getValueAt(row, 5) + "");
                    // Ids are stored as strings in the row, so they pass through string
                    // concatenation and parseInt.
                    art.setArticol_id(Integer.parseInt(tableModel.getValueAt(row, 7) + ""));
                    // The row holds no VAT id (index 8 is the gestiune), so it is read from the
                    // reversed initial stock line.
                    art.setTva_id(DBAccess.queryInt("select tva_id from tranzactii_detalii where tranzactie_id = ? and articol_id = ?", new Object[]{tableModel.getValueAt(row, 10), art.getArticol_id()}));

                    gestiune = null;
                    try {
                        // Index 8 is primitor_gestiune_id; the lookup gives the name stored as the
                        // receiving gestiune.
                        gestiune = Gestiune.get(Integer.parseInt(tableModel.getValueAt(row, 8) + ""));
                    } catch (SQLException ex) {
                        Logger.getLogger(JDialogNirStornoStocInitial.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // set gestiunea primitoare
                    art.setGestiunePrimitoare(gestiune.getDenumire());
                    // set the remaining fields
                    art.setAdaosProcent(new BigDecimal(tableModel.getValueAt(row, 9) + ""));
                    // Keeps the link to the 'SI' transaction being reversed.
                    art.setTranzactieId(Integer.parseInt(tableModel.getValueAt(row, 10) + ""));
                }

                if (!useCodProdus && !useCodBare) {
                    // read the quantity to reverse
                    cantitateStornata = (tableModel.getValueAt(row, 5) instanceof CantitateStornataCellValue ? ((CantitateStornataCellValue) tableModel.getValueAt(row, 5)).getValue() : BigDecimal.ZERO);
                    art.setDenumire(tableModel.getValueAt(row, 1) + "");
                    art.setPret((BigDecimal) tableModel.getValueAt(row, 2));
                    art.setPret_unitar((BigDecimal) tableModel.getValueAt(row, 2));
                    art.setCantitateConfDoc(cantitateStornata);
                    art.setCantitate(cantitateStornata);
                    art.setUM(tableModel.getValueAt(row, 4) + "");
                    art.setCod(tableModel.getValueAt(row, 6) + "");
                    art.setArticol_id(Integer.parseInt(tableModel.getValueAt(row, 7) + ""));
                    // The row holds no VAT id (index 8 is the gestiune), so it is read from the
                    // reversed initial stock line.
                    art.setTva_id(DBAccess.queryInt("select tva_id from tranzactii_detalii where tranzactie_id = ? and articol_id = ?", new Object[]{tableModel.getValueAt(row, 10), art.getArticol_id()}));

                    // get the gestiunea
                    gestiune = null;
                    try {
                        gestiune = Gestiune.get(Integer.parseInt(tableModel.getValueAt(row, 8) + ""));
                    } catch (SQLException ex) {
                        Logger.getLogger(JDialogNirStornoStocInitial.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    // set gestiunea primitoare
                    art.setGestiunePrimitoare(gestiune.getDenumire());
                    // set the remaining fields
                    art.setAdaosProcent(new BigDecimal(tableModel.getValueAt(row, 9) + ""));
                    art.setTranzactieId(Integer.parseInt(tableModel.getValueAt(row, 10) + ""));
                }

                // add to the list
                listaArticoleSelectate.add(art);

                // if the list isn't empty => close the dialog
                if (!listaArticoleSelectate.isEmpty()) {
                    // dispose() does not leave the method, so the loop keeps collecting the
                    // remaining ticked rows. If no row is ticked, the dialog stays open and the
                    // list is unchanged.
                    this.dispose();
                }
            }
        }
    }

    private void onCauta(ActionEvent evt) {
        // With no gestiune text, no search runs: the no-results panel is shown and an error is
        // reported.
        if (gestiuneField.getText().isEmpty() || gestiuneField.getText().equals("")) {
            this.resultsContainerPanel.setVisible(false);
            this.noResultsPanel.setVisible(true);
            Messages.showError(this, "Trebuie sa selectati o gestiune pentru a executa cautarea!", "Atentie");
        } else {
            // Any open editor is stopped before the model is refreshed; afterwards the results
            // show only if rows exist.
            if (table.getCellEditor() != null) {
                table.getCellEditor().stopCellEditing();
            }
            tableModel.refreshData();
            // disable results if not setted
            setResultsAvailable(tableModel.getRowCount() > 0);
        }
    }

    private void onIesire(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Points the product autocomplete at the gestiune just chosen. A picked suggestion uses its id
     * and moves focus to the product field. Typed text is looked up by name and applied only when
     * found. An empty field sets 0, which the existing comment says lists all products. A product
     * text that does not match stock in that gestiune is then cleared.
     */
    private void onGestiuneFocusLost(java.awt.event.FocusEvent evt) {

        String id = this.gestiuneField.getIdOfSelectedItem();

        Gestiune sg = null;
        // if an autosuggested item was picked => use it
        if (!id.equals("")) {
            // update the gestiunea id for the produs field => in order to select only from this gestiune in the autocomplete
            ((SBACPanelProduse) produsField).setGestiuneId(Integer.parseInt(id));
            // set the next focus on the produs field
            produsField.getSbTextField().requestFocus();
            // get the gestiunea now
            sg = Gestiune.findByDenumire(gestiuneField.getText());
        } else {
            // search for the gestiune
            if (!gestiuneField.getText().isEmpty()) {
                // search for the gestiuen
                sg = Gestiune.findByDenumire(gestiuneField.getText());
                // set the gestiune id
                if (sg != null) {
                    ((SBACPanelProduse) produsField).setGestiuneId(sg.getId());
                }
            } else {
                // set the id to 0 => so it will get all the products
                ((SBACPanelProduse) produsField).setGestiuneId(0);
            }
        }

        // clean the produs field
        if (!Common.hasStocArticolInGestiune(produsField.getText(), gestiuneField.getText())) {
            produsField.setText("");
        }

        // trigger the event
        if (evt != null) {
            ((SBACPanelProduse) produsField).refreshSuggestions();
        }

    }

    /**
     * A missing or non-numeric id gives -1, so the next load has no article filter. In code-column
     * mode the article's code is also stored; lookup failures only print a trace and leave the
     * previous code.
     */
    private void onProdusFocusLost(java.awt.event.FocusEvent evt) {

        String id = this.produsField.getIdOfSelectedItem();

        try {
            selectedArticolId = Integer.parseInt(id);
        } catch (Exception e) {
            selectedArticolId = -1;
        }

        if (useCodProdus || useCodBare) {
            try {
                if (id != null && !id.isEmpty()) {
                    selectedProdusCod = Articol.get(Integer.valueOf(id)).getCod();
                } else {
                    selectedProdusCod = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void onResetFilter(ActionEvent evt) {
        // Clears the search fields, then requests focus on the gestiune field and then on the
        // reset button, so focus ends on the button.
        Common.clearPanel(searchPanel);
        gestiuneField.requestFocus();
        resetFilterButton.requestFocus();
    }

    /**
     * Exactly one of the results container and the no-results panel is visible after each call.
     */
    public void setResultsAvailable(boolean areResults) {
        if (areResults) {
            this.resultsContainerPanel.setVisible(true);
            this.noResultsPanel.setVisible(false);
        } else {
            this.resultsContainerPanel.setVisible(false);
            this.noResultsPanel.setVisible(true);
        }
    }

    public ArrayList<Articol> getListaArticoleSelectate() {
        // Returns the live list, which is empty until Creeaza has collected ticked rows.
        return listaArticoleSelectate;
    }

    public int getPrecizie() {
        // Precision from the last loaded row, or 2 if no row was read; Creeaza rounds with it in
        // code-column mode.
        return precision;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {

        // Standalone launch: switches to the current firm, passes -1 so the gestiune comes from
        // the last completed transaction, and exits the JVM when the window closes.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                Common.switchFirma(Common.getCurrentFirma());
                JDialogNirStornoStocInitial dialog = new JDialogNirStornoStocInitial(null, true, -1);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Created in initComponents. produsField is declared as SBACPanel but built as
     * SBACPanelProduse, which the focus handlers cast it to.
     */
    private JButton cautaButton;
    private JButton creeazaButton;
    private JButton iesireButton;
    private JButton resetFilterButton;
    private JLabel gestiuneLabel;
    private JLabel denumireProdusLabel;
    private JPanel searchPanel;
    private JPanel resultsPanel;
    private JPanel buttonsPanel;
    private JPanel searchFieldsPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel resultsContainerPanel;
    private SBACPanel produsField;
    private SBACPanel gestiuneField;
}
