/*
 * Dialog that shows one article, a product or a service, either for editing or for confirming its
 * deletion, and hands the edited values back to the caller. The constructor builds the widgets and
 * fills them from the given Articol, rate list and currency list. It hides controls according to
 * configuration flags, VAT-payer status and article kind, and adds one translation row per
 * language read from the database. Pressing OK in edit mode validates price, code or name, may
 * rewrite the code in stored transaction details, saves translations and then hides the dialog
 * with confirmed set. The caller checks isConfirmed and, for edits, reads getArticol afterwards,
 * because getArticol uses the price that handleOk stored.
 */
package norsatro.frames;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import norsatro.Common;
import norsatro.Config;
import norsatro.Facilitate;
import norsatro.Messages;
import norsatro.Versiuni;
import norsatro.db.DBAccess;
import norsatro.db.beans.Articol;
import norsatro.db.beans.CotaTva;
import norsatro.db.beans.Moneda;
import norsatro.db.beans.StocArticol;
import norsatro.swingutils.balloons.SBBalloonTip;

public class JDialogEditDeleteProdus extends JDialog {
    /**
     * Set to true only at the end of a successful OK; Back and the window close button leave it
     * false, so the caller can tell a confirmed action from a cancel.
     */
    private boolean confirmed = false;

    /**
     * True when the dialog edits the article, false when it only asks to confirm deletion; decides
     * whether handleOk validates input and saves translations.
     */
    private boolean editMode;
    /**
     * Primary key of the article, used in every query this dialog runs and copied into the Articol
     * returned by getArticol.
     */
    private int articolId;
    /**
     * Maps a language code to its stored translated name, loaded once in the constructor;
     * saveTranslations uses the presence of a key to choose an update over an insert.
     */
    private HashMap<String, String> translations = new HashMap<String, String>();
    /**
     * One editable field per non-RO language, keyed by language code; filled only when the
     * constructor adds translation rows, otherwise it stays empty and saveTranslations writes
     * nothing.
     */
    private HashMap<String, JTextField> translationFields;

    /**
     * Pretul validat la confirmarea editarii.
     */
    BigDecimal price;
    /**
     * Both flags are read from Config once per dialog and compared with the exact string "true";
     * the constructor forces both to false for services, which hides the code field.
     */
    boolean useProductCode = new Config().getValue("cod_produs").equals("true");
    boolean useBarCode = new Config().getValue("cod_bare").equals("true");
    /**
     * Tip shown next to the rate box after a reverse-charge rate is picked; kept so that focus
     * loss on the box can hide it.
     */
    private SBBalloonTip balloonTip = null;
    /**
     * Rate list behind the VAT box; replaced by a fresh list from Common.getCoteTva once reverse
     * charge is switched on.
     */
    private CotaTva[] cote = null;


    /**
     * Creates the edit/delete dialog for the given article.
     */
    public JDialogEditDeleteProdus(Dialog parent, boolean modal, boolean isEditDialog, Articol articol, int id, CotaTva[] cote,
            Moneda[] monede, boolean isServiciu) {
        super(parent, modal);
        // The widgets must exist before anything below sets text, visibility or models on them.
        initComponents();

        // Services hide the product code and rename the first label; products instead hide the
        // price and price-includes-VAT rows, so for products handleOk leaves the price at zero.
        if (isServiciu) {
            useProductCode = false;
            useBarCode = false;
            nameLabel.setText("Denumire serviciu");
        } else {
            priceIncludesVatLabel.setVisible(false);
            vatRadioPanel.setVisible(false);
            priceLabel.setVisible(false);
            priceField.setVisible(false);
        }
        
        if (Versiuni.isAllowed(Facilitate.POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE)) {
            currencyLabel.setVisible(false);
            currencyComboBox.setVisible(false);
        }

        setLocationRelativeTo(parent);

        this.editMode = isEditDialog;
        this.articolId = id;
        this.cote = cote;
        backButton.setText("Inapoi");
        backButton.setIcon(new ImageIcon("./images/buttons/arrow_left.gif"));
        nameTextArea.setText(articol.getDenumire());
        nameTextArea.setCaretPosition(0); // Ensure that you see from the beginning of content, when field is not large
        // enough to display whole content
        priceField.setText(articol.getPret().toPlainString());
        // DefaultComboBoxModel selects the first entry of a non-empty array, so both boxes start
        // on their first item until a match below overrides it.
        vatComboBox.setModel(new DefaultComboBoxModel<CotaTva>(cote));
        currencyComboBox.setModel(new DefaultComboBoxModel<Moneda>(monede));

        // The one code field serves either a product code or a bar code; its caption switches to
        // the bar-code text just below when that flag is on.
        if (useProductCode || useBarCode) {
            productCodeField.setText(articol.getCod());
        } else {
            productCodeField.setVisible(false);
            productCodeLabel.setVisible(false);
        }

        if (useBarCode) {
            productCodeLabel.setText("Cod de bare");
        }

        // VAT payers get the rate whose id matches the article; if none matches, the first rate
        // stays selected from the model.
        if (Common.getPlatitorTva() == 'y') {
            for (CotaTva c : cote) {
                if (c.getTvaId() == articol.getTva_id()) {
                    vatComboBox.setSelectedItem(c);
                    break;
                }
            }
        } else {
            // search for implicit rate
            for (int i = 0; i < cote.length; i++) {
                if (cote[i].getImplicit() == 'y') {
                    vatComboBox.setSelectedItem(cote[i]);
                    break;
                }
            }
            // if still nothing selected, set anything
            if (vatComboBox.getSelectedIndex() == -1) {
                // Assumes cote has at least one entry; with an empty array setSelectedIndex(0)
                // throws.
                vatComboBox.setSelectedIndex(0);
            }
        }

        // There is no break, so if several currencies share the article's symbol the last one
        // wins; with no match the first currency stays selected.
        for (int i = 0; i < monede.length; i++) {
            if (monede[i].getSimbol().equals(articol.getMoneda())) {
                currencyComboBox.setSelectedItem(monede[i]);
            }
        }

        unitField.setText(articol.getUM());
        // Non-payers never see the rate or price-includes-VAT controls, and neither radio is
        // selected, so getArticol reports cu_tva as 'n' for them.
        if (Common.getPlatitorTva() != 'y') {
            vatLabel.setVisible(false);
            vatComboBox.setVisible(false);
            priceIncludesVatLabel.setVisible(false);
            vatRadioPanel.setVisible(false);
        } else {
            if (articol.getCuTva() == 'y') {
                vatYesRadio.setSelected(true);
            } else {
                vatNoRadio.setSelected(true);
            }
        }

        // Load existing translations
        try {
            // Reads every stored translation of this article; a failure is only printed and leaves
            // the map empty, so saveTranslations would then take the insert path.
            ResultSet rs = DBAccess.queryRows("select * from traduceri_articole where articol_id=" + id);
            while (rs.next()) {
                translations.put(rs.getString("cod_limba"), rs.getString("denumire"));
            }
            rs.close();
        } catch (SQLException se) {
            se.printStackTrace();
        }

        // One text field for each language code except "RO"
        translationFields = new HashMap<>();
        // GridBagLayout.getConstraints returns a copy, so bumping gridy below shifts these
        // templates without moving vatLabel or vatComboBox.
        GridBagConstraints gbcLabel = ((GridBagLayout) formPanel.getLayout()).getConstraints(vatLabel);
        GridBagConstraints gbcTextField = ((GridBagLayout) formPanel.getLayout()).getConstraints(vatComboBox);
        gbcLabel.gridy++; // Move Translation labels below VAT label
        gbcTextField.gridy++;
        if (Versiuni.isBlocked(Facilitate.FACTURI_EXTERNE)) {
            try {
                ResultSet rs = DBAccess.queryRows("select * from limbi");
                // ct starts at 1 on top of the already incremented gridy, so with the VAT row at 5
                // the first translation lands on row 7, after the price-includes-VAT row at 6;
                // languages EN and DE would take rows 7 and 8.
                int ct = 1;
                while (rs.next()) {
                    String codLimba = rs.getString("cod_limba");
                    // RO is the base name edited in the name area, so it gets no translation row.
                    if (codLimba.equals("RO")) {
                        continue;
                    }
                    JTextField jtf = new JTextField();
                    jtf.setPreferredSize(new Dimension(150, 20));
                    GridBagConstraints gbc = (GridBagConstraints) gbcTextField.clone();
                    gbc.gridy = gbcTextField.gridy + ct;
                    // A language without a stored translation gets null text, which shows as an
                    // empty field.
                    jtf.setText(translations.get(codLimba));
                    formPanel.add(jtf, gbc);
                    translationFields.put(codLimba, jtf);

                    JLabel jlabel = new JLabel("Traducere (" + codLimba + ")");
                    gbc = (GridBagConstraints) gbcLabel.clone();
                    gbc.gridy = gbcLabel.gridy + ct;
                    formPanel.add(jlabel, gbc);
                    ct++;
                }
                // With EN and DE, ct ends at 3, so the filler goes on row 9, directly below the
                // last translation on row 8, and pushes the rows above to the top.
                GridBagConstraints gbc = (GridBagConstraints) gbcLabel.clone();
                gbc.gridy = gbcTextField.gridy + ct; // Filler row below the translations takes the free space
                gbc.weighty = 0.1;
                formPanel.add(new JLabel(), gbc);
                rs.close();
            } catch (SQLException se) {
                se.printStackTrace();
            }
        }
        
        // Edit mode only relabels the dialog; delete mode also locks the form so that the shown
        // data cannot be changed before confirming.
        if (isEditDialog) {
            mainPanel.setBorder(BorderFactory.createTitledBorder("Editare produs/serviciu"));
            formScrollPane.setBorder(BorderFactory.createTitledBorder("Ati ales sa schimbati datele urmatorului produs/serviciu:"));
            okButton.setText("Schimba date");
            okButton.setIcon(new ImageIcon("./images/buttons/documents.gif"));

            if (!isServiciu) {
                this.setTitle("Editare produs");
            } else {
                this.setTitle("Editare serviciu");
            }
        } else {
            mainPanel.setBorder(BorderFactory.createTitledBorder("Stergere produs/serviciu"));
            formScrollPane.setBorder(BorderFactory
                    .createTitledBorder("Ati ales sa stergeti urmatorul produs/serviciu din baza de date:"));
            if (!isServiciu) {
                okButton.setText("Sterge produs");
            } else {
                okButton.setText("Sterge serviciu");
            }
            okButton.setIcon(new ImageIcon("./images/buttons/sterge.gif"));

            if (!isServiciu) {
                this.setTitle("Stergere produs");
            } else {
                this.setTitle("Stergere serviciu");
            }
            // disable all fields
            for (int i = 0; i < formPanel.getComponents().length; i++) {
                // Only direct children of formPanel are visited: text fields, including added
                // translation fields, become read-only, the name area is reached through its
                // scroll pane's viewport, and combo boxes are disabled to block a new selection.
                Component c = formPanel.getComponent(i);
                if (c instanceof JTextComponent) {
                    ((JTextComponent) c).setEditable(false);
                }
                if (c instanceof JScrollPane) {
                    Component t = ((JScrollPane) c).getViewport().getView();
                    if (t instanceof JTextComponent) {
                        ((JTextComponent) t).setEditable(false);
                    }
                }
                if (c instanceof JComboBox) {
                    ((JComboBox) c).setEnabled(false);
                }
            }
        }

        // Installed after the model and selection are set; it only changes how entries are
        // painted.
        vatComboBox.setRenderer(new CoteListCellRenderer());
    }

    /**
     * Keeps the default painting, selection colours included, and changes only the foreground of
     * CotaTva entries whose percentage equals 19.
     */
    public class CoteListCellRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value != null && value instanceof CotaTva && ((CotaTva) value).getProcent() == 19) {
                // Grey out the 19% rate
                Color c_from_cfg = c.getForeground();
                try {
                    c_from_cfg = Color.GRAY;
                } catch (Exception e) {
                    e.printStackTrace();
                    c_from_cfg = Color.GRAY;
                }
                c.setForeground(c_from_cfg);
            }
            return c;
        }
    }

    /**
     * Meaningful once the dialog is hidden: true after OK passed validation in edit mode, or after
     * OK at all in delete mode.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Builds a new Articol from the current widget values instead of changing the one passed in.
     * Call it after a confirmed edit, because the price comes from the field that handleOk filled,
     * not from the price text box.
     */
    public Articol getArticol() {
        Object[] row;
        if (Common.getPlatitorTva() == 'y') {
            if (!useProductCode && !useBarCode) {
                row = new Object[] { nameTextArea.getText(), price, vatYesRadio.isSelected() ? "Da" : "Nu",
                        unitField.getText(), ((Moneda) currencyComboBox.getSelectedItem()).getSimbol(),
                        vatComboBox.getSelectedItem(), articolId };
            } else {
                row = new Object[] { nameTextArea.getText(), productCodeField.getText(), price,
                        vatYesRadio.isSelected() ? "Da" : "Nu", unitField.getText(),
                        ((Moneda) currencyComboBox.getSelectedItem()).getSimbol(), vatComboBox.getSelectedItem(),
                        articolId };
            }
        } else {
            if (!useProductCode && !useBarCode) {
                row = new Object[] { nameTextArea.getText(), new BigDecimal(priceField.getText()), unitField.getText(),
                        ((Moneda) currencyComboBox.getSelectedItem()).getSimbol(), articolId };
            } else {
                row = new Object[] { nameTextArea.getText(), productCodeField.getText(),
                        new BigDecimal(priceField.getText()), unitField.getText(),
                        ((Moneda) currencyComboBox.getSelectedItem()).getSimbol(), articolId };
            }
        }

        Articol art = new Articol();
        art.setDenumire(nameTextArea.getText().trim());
        // When the code field is hidden it was never filled, so the code here is an empty string.
        art.setCod(productCodeField.getText().trim());
        art.setPret(price);
        art.setCu_tva(vatYesRadio.isSelected() ? 'y' : 'n');
        art.setUM(unitField.getText().trim());
        art.setMoneda(((Moneda) currencyComboBox.getSelectedItem()).getSimbol());
        art.setArticol_id(articolId);
        // Only payers carry a rate percentage and rate id; non-payers get tva_id -1 and no
        // percentage.
        if (Common.getPlatitorTva() == 'y') {
            art.setCota_tva(((CotaTva) vatComboBox.getSelectedItem()).getProcent());
            art.setTva_id(((CotaTva) vatComboBox.getSelectedItem()).getTvaId());
        } else {
            // Neplatitor
            art.setTva_id(-1);
        }

        return art;
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Builds the fixed form grid: rows 0 to 6 hold name, code, price, unit, currency, VAT rate
        // and price-includes-VAT, with labels in column 0 and inputs in column 1 behind a 9-pixel
        // left inset; the constructor appends translation rows after row 6.
        vatButtonGroup = new javax.swing.ButtonGroup();
        mainPanel = new javax.swing.JPanel();
        formScrollPane = new javax.swing.JScrollPane();
        formPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        unitLabel = new javax.swing.JLabel();
        unitField = new javax.swing.JTextField();
        priceLabel = new javax.swing.JLabel();
        priceField = new javax.swing.JTextField();
        currencyLabel = new javax.swing.JLabel();
        currencyComboBox = new javax.swing.JComboBox<Moneda>();
        vatLabel = new javax.swing.JLabel();
        vatComboBox = new javax.swing.JComboBox<CotaTva>();
        priceIncludesVatLabel = new javax.swing.JLabel();
        vatRadioPanel = new javax.swing.JPanel();
        vatYesRadio = new javax.swing.JRadioButton();
        vatNoRadio = new javax.swing.JRadioButton();
        nameScrollPane = new javax.swing.JScrollPane();
        nameTextArea = new javax.swing.JTextArea();
        productCodeLabel = new javax.swing.JLabel();
        productCodeField = new javax.swing.JTextField();
        buttonPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        backButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without touching confirmed, the
        // same as Back.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new javax.swing.BoxLayout(getContentPane(), javax.swing.BoxLayout.Y_AXIS));

        mainPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        mainPanel.setLayout(new javax.swing.BoxLayout(mainPanel, javax.swing.BoxLayout.Y_AXIS));

        formScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // With no horizontal scroll bar, the 400x400 pane scrolls only vertically as translation
        // rows are added.
        formScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        formScrollPane.setPreferredSize(new java.awt.Dimension(400, 400));

        formPanel.setLayout(new java.awt.GridBagLayout());

        nameLabel.setText("Denumire articol");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        formPanel.add(nameLabel, gridBagConstraints);

        unitLabel.setText("UM");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        formPanel.add(unitLabel, gridBagConstraints);

        unitField.setMinimumSize(new java.awt.Dimension(150, 20));
        unitField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 4, 0);
        formPanel.add(unitField, gridBagConstraints);

        priceLabel.setText("Pret");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        formPanel.add(priceLabel, gridBagConstraints);

        priceField.setMinimumSize(new java.awt.Dimension(150, 20));
        priceField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 4, 0);
        formPanel.add(priceField, gridBagConstraints);

        currencyLabel.setText("Moneda");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        formPanel.add(currencyLabel, gridBagConstraints);

        currencyComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 4, 0);
        formPanel.add(currencyComboBox, gridBagConstraints);

        vatLabel.setText("Cota TVA");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        formPanel.add(vatLabel, gridBagConstraints);

        vatComboBox.setPreferredSize(new java.awt.Dimension(150, 20));
        // Item events drive the reverse-charge switch; focus loss hides the balloon that switch
        // may have shown.
        vatComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                handleVatChange(evt);
            }
        });
        vatComboBox.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                handleFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 4, 0);
        formPanel.add(vatComboBox, gridBagConstraints);

        priceIncludesVatLabel.setText("Pretul include TVA");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        formPanel.add(priceIncludesVatLabel, gridBagConstraints);

        vatRadioPanel.setPreferredSize(new java.awt.Dimension(100, 20));
        vatRadioPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 1));

        // The group makes Da and Nu mutually exclusive; neither is selected until the constructor
        // picks one for VAT payers.
        vatButtonGroup.add(vatYesRadio);
        vatYesRadio.setText(" Da   ");
        vatYesRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        vatYesRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        vatRadioPanel.add(vatYesRadio);

        vatButtonGroup.add(vatNoRadio);
        vatNoRadio.setText("Nu");
        vatNoRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        vatNoRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        vatRadioPanel.add(vatNoRadio);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 4, 0);
        formPanel.add(vatRadioPanel, gridBagConstraints);

        nameScrollPane.setMinimumSize(new java.awt.Dimension(150, 50));
        nameScrollPane.setPreferredSize(new java.awt.Dimension(150, 50));

        // The name is a multi-line text area inside its own scroll pane, which is why delete mode
        // reaches it through the viewport.
        nameScrollPane.setViewportView(nameTextArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(2, 9, 4, 0);
        formPanel.add(nameScrollPane, gridBagConstraints);

        productCodeLabel.setText("Cod produs");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        formPanel.add(productCodeLabel, gridBagConstraints);

        productCodeField.setMinimumSize(new java.awt.Dimension(150, 20));
        productCodeField.setPreferredSize(new java.awt.Dimension(150, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 9, 4, 0);
        formPanel.add(productCodeField, gridBagConstraints);

        formScrollPane.setViewportView(formPanel);

        mainPanel.add(formScrollPane);

        buttonPanel.setPreferredSize(new java.awt.Dimension(150, 50));

        okButton.setText("Ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleOk(evt);
            }
        });
        buttonPanel.add(okButton);

        backButton.setText("Inapoi");
        backButton.setIcon(new javax.swing.ImageIcon("./images/buttons/arrow_left.gif"));
        backButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                handleBack(evt);
            }
        });
        buttonPanel.add(backButton);

        mainPanel.add(buttonPanel);

        getContentPane().add(mainPanel);

        // pack sizes the dialog from the preferred sizes before the constructor centres it over
        // the parent.
        pack();
    }

    private void handleOk(java.awt.event.ActionEvent evt) {
        // Only edit mode validates; in delete mode the method goes straight to confirming.
        if (editMode) {
            // faza asta valideaza date
            price = BigDecimal.ZERO;
            if (priceField.isVisible()) {
                try {
                    price = new BigDecimal(priceField.getText());
                } catch (NumberFormatException nfe) {
                    Messages.showError(this, "Va rugam sa introduceti un pret valid!", "Eroare date produs/serviciu");
                    return;
                }
            }
            
            // A visible code field means codes identify articles, so the code must be non-empty
            // and unused by any other article; otherwise the else branch requires a unique name.
            if (productCodeField.isVisible()) {
                String codProd = productCodeField.getText().trim();
                if (codProd.isEmpty()) {
                    Messages.showError(this, "Trebuie sa introduceti un cod produs.", "Atentie");
                    productCodeField.requestFocus();
                    return;
                }
                if (Common.hasOtherArticolWithCod(codProd, articolId)) {
                    Messages.showError(this,
                            "Exista deja un produs cu acest cod. Va rugam introduceti un alt cod produs.", "Atentie");
                    productCodeField.requestFocus();
                    return;
                }

                // de aici verifica daca afecteaza stocul editarea cu alt cod produs
                if (!Common.hasArticolWithCod(codProd) && StocArticol.queryStoc(
                        "select * from (" + StocArticol.buildStocQuery(" AND articol_id = ? ") + " ) ",
                        new Object[] { articolId }).size() > 0) {
                    // Reached when no article holds the entered code yet and this article has
                    // stock movements; a return value of 0 rewrites articol_cod in every stored
                    // transaction detail of this article, any other answer aborts the save.
                    if (Messages.askYesNo(this,
                            "Cu acest produs au fost efectuate tranzactii pe stoc.\nCodul produs poate fi modificat doar retroactiv (vor fi afectate si documentele deja emise)!\nDoriti sa continuati?",
                            "Atentie") == 0) {

                        // update la rand in tranzactii detalii
                        try {
                            DBAccess.fetchUidWithParams(
                                    "update tranzactii_detalii set articol_cod=? where articol_id=?",
                                    new Object[] { codProd, articolId });
                        } catch (SQLException ex) {
                            // A failed update is only printed; the edit still goes on to be
                            // confirmed.
                            ex.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }
            } else {
                // Compares the raw, untrimmed name text against all articles other than this one.
                if (Common.hasOtherArticolWithDenumire(nameTextArea.getText(), articolId)) {
                    Messages.showError(this,
                            "Exista deja un produs cu aceasta denumire. Daca doriti sa utilizati articole cu aceeasi denumire,\n folositi cod produs. Va rugam introduceti alta denumire!",
                            "Atentie");
                    nameTextArea.requestFocus();
                    return;
                }
            }

        }

        if (editMode) {
            // Translations are written straight to the database here, before the caller receives
            // the confirmed Articol.
            saveTranslations();
        }

        confirmed = true;
        // Hidden rather than disposed, so after a modal show returns the caller can still read
        // isConfirmed and getArticol.
        setVisible(false);
    }

    private void handleBack(java.awt.event.ActionEvent evt) {
        // Disposing leaves confirmed false, so the caller treats this as a cancel.
        this.dispose();
    }

    private void handleVatChange(java.awt.event.ItemEvent evt) {
        // Ignores deselection events and events fired while the box is not on screen, such as the
        // setSelectedItem calls made during construction.
        if (evt.getStateChange() != java.awt.event.ItemEvent.SELECTED || !vatComboBox.isShowing()) {
            return;
        }
        CotaTva cota = (CotaTva) vatComboBox.getSelectedItem();
        // Picking a reverse-charge rate turns the reverse-charge setting on in the stored config
        // and reloads the rate list; the new model resets the selection to the first rate of that
        // list.
        if (CotaTva.isReverseChargeRate(cota)) {
            // Display balloon tip
            balloonTip = SBBalloonTip.showTip(vatComboBox,
                    "Cotele TVA predefinite pentru TAXAREA INVERSA au fost activate!");
            new Config().setValue("use_taxare_inversa", "true");
            cote = Common.getCoteTva();
            vatComboBox.setModel(new DefaultComboBoxModel<CotaTva>(cote));
            // Deferred so that the popup opens after the current item event and the model swap
            // have finished.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    vatComboBox.showPopup();
                }
            });
        }
    }

    private void handleFocusLost(java.awt.event.FocusEvent evt) {
        // Only hides the tip; the field keeps the instance until a later reverse-charge pick
        // replaces it.
        if (balloonTip != null) {
            balloonTip.setVisible(false);
        }
    }

    /**
     * Called from handleOk in edit mode; writes every translation field, empty ones included, as
     * an update when a translation was loaded in the constructor and as an insert-or-replace
     * otherwise.
     */
    public void saveTranslations() {
        // Save translations to DB
        try {
            Iterator it = translationFields.keySet().iterator();
            while (it.hasNext()) {
                String codLimba = (String) it.next();
                // Matches the constructor's exclusion of RO from the translation fields.
                if (codLimba.equals("RO")) {
                    continue;
                }
                String denumire = translationFields.get(codLimba).getText();
                if (translations.containsKey(codLimba)) {
                    // Update
                    DBAccess.fetchUid("update traduceri_articole set denumire ="
                            + Common.quoteSql(denumire) + " where cod_limba=" + "'"
                            + codLimba + "'" + " and articol_id=" + articolId);
                } else {
                    // Insert
                    DBAccess.fetchUid(
                            "insert or replace into traduceri_articole(denumire,cod_limba,articol_id) values("
                                    + Common.quoteSql(denumire) + ",'" + codLimba + "'"
                                    + "," + articolId + ")");
                }
            }
        } catch (SQLException se) {
            // A failure is printed and stops the remaining languages; handleOk still closes the
            // dialog as confirmed.
            se.printStackTrace();
        }
    }

    /**
     * Widget fields created in initComponents; formPanel also receives the translation rows that
     * the constructor adds.
     */
    private javax.swing.JButton backButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JComboBox<Moneda> currencyComboBox;
    private javax.swing.JLabel currencyLabel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JScrollPane formScrollPane;
    private javax.swing.JPanel mainPanel;
    private javax.swing.JScrollPane nameScrollPane;
    private javax.swing.JTextArea nameTextArea;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JButton okButton;
    private javax.swing.JLabel priceIncludesVatLabel;
    private javax.swing.JTextField priceField;
    private javax.swing.JLabel priceLabel;
    private javax.swing.JTextField productCodeField;
    private javax.swing.JLabel productCodeLabel;
    private javax.swing.JTextField unitField;
    private javax.swing.JLabel unitLabel;
    private javax.swing.JComboBox vatComboBox;
    private javax.swing.JLabel vatLabel;
    private javax.swing.JPanel vatRadioPanel;
    private javax.swing.ButtonGroup vatButtonGroup;
    private javax.swing.JRadioButton vatNoRadio;
    private javax.swing.JRadioButton vatYesRadio;
}
